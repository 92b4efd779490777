/*
 * Drives the agent's My Account screens through the AppTest UI helpers and checks each result
 * twice, in the toast the screen shows and in the test server's rows or the BLL classes. Each test
 * signs in as 60123450003 through myAccount() and opens one menu row, and the stored changes are
 * then read back for agent A0001. The PIN and password tests need an OTP to be requested before
 * one is typed, because lastOtp() reads the code from the SMS the server records.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.user.UserBLL;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.MyAccountMainActivity;
import my.com.quavero.moneyxpress.android.ui.PayModeMainActivity;

public class MyAccountTest extends AppTest {

	private MyAccountMainActivity myAccount() {
		MainActivity main = signIn("60123450003", "agent123");
		return openRow(main, R.string.mainActionViewAgentProfile, MyAccountMainActivity.class);
	}

	/**
	 * Takes the text of the last row in the sms table and keeps only its digits, so an SMS reading
	 * "OTP 482913" gives "482913"; at least one SMS row must already exist.
	 */
	private static String lastOtp() {
		return server.rows("sms").get(server.rows("sms").size() - 1).get("text").replaceAll("\\D", "");
	}

	@Test
	public void editAndSaveTheProfile() {
		AgentProfile1Activity profile = openRow(myAccount(), R.string.profile, AgentProfile1Activity.class);
		// The form opens filled from the server; trim ignores padding around the name, and
		// contains lets the balance carry other text around 500.00.
		assertEquals("Adam Agent", ((EditText) profile.findViewById(R.id.fullNameEditText)).getText().toString().trim());
		assertTrue(((EditText) profile.findViewById(R.id.airtimeBalanceEditText)).getText().toString().contains("500.00"));

		// btnEdit toggles: the first click unlocks the fields and relabels the button Save, and
		// later clicks try to save.
		click(profile, R.id.btnEdit);
		assertEquals("Save", ((Button) profile.findViewById(R.id.btnEdit)).getText().toString());
		// A blank full name must be refused with its toast, and the form stays editable, so the
		// next btnEdit click saves again.
		type(profile, R.id.fullNameEditText, "");
		click(profile, R.id.btnEdit);
		assertEquals(text(profile, R.string.agentProfileFullNameBlank), toast());

		type(profile, R.id.fullNameEditText, "Adam bin Ali");
		type(profile, R.id.emailEditText, "adam.ali@example.com");
		click(profile, R.id.btnEdit);
		assertEquals(text(profile, R.string.agentProfileSaveSuccessMessage), toast());
		Map<String, String> agent = server.find("armaster", "dbcode", "A0001");
		assertEquals("Adam bin Ali", agent.get("name"));
		assertEquals("adam.ali@example.com", agent.get("e_mail"));
	}

	@Test
	public void uploadPhotos() throws Exception {
		AgentAddPhotoActivity photos = openRow(myAccount(), R.string.passportPhoto, AgentAddPhotoActivity.class);
		takePhoto(photos, R.id.btnTakePhoto1);
		takePhoto(photos, R.id.btnTakePhoto2);
		click(photos, R.id.btnUpload);

		assertEquals(text(photos, R.string.agentProfilePhotoSaveSuccessMessage), toast());
		assertEquals(2, server.select("armaster_photo", p -> p.get("dbcode").equals("A0001")).size());
	}

	@Test
	public void changeTheTransactionPinWithAnOtp() throws Exception {
		ChangeMobileTopUpPinActivity current = openRow(myAccount(), R.string.setTrxPin, ChangeMobileTopUpPinActivity.class);
		type(current, R.id.currentMobileTopUpPinEditText, "333333");
		click(current, R.id.btnRequestOTP);
		assertEquals(text(current, R.string.otpRequestSuccessMessage), toast());
		// Types a code that must differ from the real OTP: 111111 when the real one is 000000,
		// otherwise 000000, so the mismatch toast is expected.
		type(current, R.id.otpEditText, "000000".equals(lastOtp()) ? "111111" : "000000");
		click(current, R.id.btnNext);
		assertEquals(text(current, R.string.otpNotMatch), toast());
		type(current, R.id.otpEditText, lastOtp());
		click(current, R.id.btnNext);

		ChangeMobileTopUpPin2Activity change = next(current, ChangeMobileTopUpPin2Activity.class);
		// The cases show the check order: a 4-digit PIN fails the length check, then 654321
		// against 654320 fails the confirmation check, and 654321 twice is saved.
		type(change, R.id.newMobileTopUpPinEditText, "6543");
		type(change, R.id.newMobileTopUpPin2EditText, "6543");
		click(change, R.id.btnChangeMobileTopUpPin);
		assertEquals(text(change, R.string.newMobileTopUpPinLessThan6Digits), toast());
		type(change, R.id.newMobileTopUpPinEditText, "654321");
		type(change, R.id.newMobileTopUpPin2EditText, "654320");
		click(change, R.id.btnChangeMobileTopUpPin);
		assertEquals(text(change, R.string.newMobileTopUpPinNotMatch), toast());
		type(change, R.id.newMobileTopUpPin2EditText, "654321");
		click(change, R.id.btnChangeMobileTopUpPin);

		assertEquals(text(change, R.string.mobileTopUpPinSaveSuccessMessage), toast());
		// The change is checked through ArmasterBLL: the new PIN must verify and the old one must
		// not.
		ArmasterBLL armaster = new ArmasterBLL(change);
		assertTrue(armaster.checkAgentMobileTopUpPin("A0001", "654321"));
		assertTrue(!armaster.checkAgentMobileTopUpPin("A0001", "333333"));
	}

	@Test
	public void changeThePasswordWithAnOtp() throws Exception {
		ChangePasswordActivity current = openRow(myAccount(), R.string.setPassword, ChangePasswordActivity.class);
		type(current, R.id.currentPasswordEditText, "agent123");
		click(current, R.id.btnRequestOTP);
		assertEquals(text(current, R.string.otpRequestSuccessMessage), toast());
		type(current, R.id.otpEditText, lastOtp());
		click(current, R.id.btnNext);

		ChangePassword2Activity change = next(current, ChangePassword2Activity.class);
		type(change, R.id.newPasswordEditText, "agent456");
		type(change, R.id.newPassword2EditText, "agent456");
		click(change, R.id.btnChangePassword);
		assertEquals(text(change, R.string.passwordSaveSuccessMessage), toast());

		// loginByPhone returns the agent code on success and the error text on failure, so the old
		// password must now give the invalid-login message.
		UserBLL users = new UserBLL(change);
		assertEquals("A0001", users.loginByPhone("60123450003", "agent456"));
		assertEquals("Invalid user phone/password.", users.loginByPhone("60123450003", "agent123"));
	}

	@Test
	public void setAPayModeAndCheckItsBalance() {
		PayModeMainActivity payModes = openRow(myAccount(), R.string.setPayMode, PayModeMainActivity.class);
		SetPayModeActivity hotWallet = openRow(payModes, R.string.hotWallet, SetPayModeActivity.class);
		click(hotWallet, R.id.btnNext);
		// Month 01 and year 29 are stored together as hot_wallet_expdt 012029, with the month
		// first and the year widened to four digits.
		type(hotWallet, R.id.walletIDEditText, "HW3000001");
		type(hotWallet, R.id.expiryDateMonthEditText, "01");
		type(hotWallet, R.id.expiryDateYearEditText, "29");
		click(hotWallet, R.id.btnNext);
		assertEquals(text(hotWallet, R.string.agentProfileSaveSuccessMessage), toast());
		assertEquals("HW3000001", server.find("armaster", "dbcode", "A0001").get("hot_wallet_id"));
		assertEquals("012029", server.find("armaster", "dbcode", "A0001").get("hot_wallet_expdt"));

		// The balance is fetched for the wallet ID just saved.
		click(hotWallet, R.id.btnCheckBalance);
		assertEquals("Balance (RM): 100.00", ((TextView) hotWallet.findViewById(R.id.balanceTextView)).getText().toString());
	}

	@Test
	public void ownTelcoCommissionIsShown() {
		// The agent's own commission opens the same DefineTelcoCommActivity used after sponsoring,
		// and rates show as stored, 3 and 1.5 rather than 3.00 and 1.50.
		DefineTelcoCommActivity comm = openRow(myAccount(), R.string.viewMyTelcoCommission, DefineTelcoCommActivity.class);
		assertEquals("DIGI", ((TextView) comm.findViewById(R.id.telco1TextView)).getText().toString());
		assertEquals("3", ((EditText) comm.findViewById(R.id.commRate1EditText)).getText().toString());
		assertEquals("1.5", ((EditText) comm.findViewById(R.id.commRate3EditText)).getText().toString());
	}

}
