/*
 * Starts agent screens that no menu opens directly with explicit intents, after signing in through
 * AppTest. Each test types into fields by id, saves through a button or the save menu, and checks
 * the toast and the server rows. The tests cover registering an agent and topping up a card. They
 * also cover a credit transfer and its credit log, saving bank, card, mobile and markup details,
 * and the older last step of sending a remittance.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.info.armaster.CreditLogInfo;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.member.TopUpCardHolderActivity;

/** The agent screens that no menu opens, started as the host would start them. */
public class HostStartedAgentScreensTest extends AppTest {

	@Test
	public void registerAnAgent() {
		// Signs in with the distributor's phone; the agent it registers is stored with user_type
		// AGENT.
		MainActivity main = signIn("60123450001", "dist123");
		RegisterAgentActivity register = start(RegisterAgentActivity.class, new Intent(main, RegisterAgentActivity.class));
		type(register, R.id.nameEditText, "Kamal Kassim");
		type(register, R.id.icNoEditText, "900101105555");
		type(register, R.id.phoneEditText, "60178889999");
		type(register, R.id.emailEditText, "kamal@example.com");
		type(register, R.id.topUpPinEditText, "121212");
		// Saving goes through the options-menu item rather than a button.
		chooseMenu(register, R.id.saveMenu);

		assertEquals(text(register, R.string.agentRegisterSaveSuccessMessage), toast());
		assertEquals("AGENT", server.find("armaster", "phone", "60178889999").get("user_type"));
	}

	@Test
	public void topUpACardAndTransferCreditAppearInTheCreditLog() {
		MainActivity main = signIn("60123450003", "agent123");
		TopUpCardHolderActivity topUp = start(TopUpCardHolderActivity.class, new Intent(main, TopUpCardHolderActivity.class));
		type(topUp, R.id.cardNoEditText, "4000555566667777");
		type(topUp, R.id.cardNo2EditText, "4000555566667777");
		type(topUp, R.id.topUpPinEditText, "333333");
		// The done action below makes the screen compute the credit, and settle lets that finish:
		// a gross of 200 shows a credit of 196.00, which is 4.00 below the gross.
		type(topUp, R.id.grossAmountEditText, "200");
		((EditText) topUp.findViewById(R.id.grossAmountEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertEquals("196.00", ((TextView) topUp.findViewById(R.id.creditTextView)).getText().toString().trim());
		chooseMenu(topUp, R.id.saveMenu);
		assertEquals(text(topUp, R.string.cardHolderTopUpSaveSuccessMessage), toast());
		// After saving, the agent's balance is 804.00 and the card's member row holds 200.00, the
		// full gross.
		assertEquals("804.00", server.find("armaster_credit", "dbcode", "A0001").get("credit_onhand"));
		assertEquals("200.00", server.find("member", "card_no", "4000555566667777").get("credit_onhand"));

		TransferAgentActivity transfer = start(TransferAgentActivity.class, new Intent(main, TransferAgentActivity.class));
		type(transfer, R.id.agentToEditText, "R0001");
		type(transfer, R.id.transferCreditEditText, "105");
		// 105 is refused with the 10Multiple message and nothing is saved; 100 then goes through.
		chooseMenu(transfer, R.id.saveMenu);
		assertEquals(text(transfer, R.string.transferAgenttransferCredit10Multiple), toast());
		type(transfer, R.id.transferCreditEditText, "100");
		chooseMenu(transfer, R.id.saveMenu);
		assertEquals(text(transfer, R.string.transferAgentTransferSaveSuccessMessage), toast());
		// The receiving agent R0001 ends with 300.00 on hand.
		assertEquals("300.00", server.find("armaster_credit", "dbcode", "R0001").get("credit_onhand"));

		CreditLogListActivity log = start(CreditLogListActivity.class, new Intent(main, CreditLogListActivity.class));
		ListView rows = (ListView) log.findViewById(R.id.endlessListView);
		// Both actions above appear in the log, newest first: the transfer at 0 and the card
		// top-up at 1.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("TRANSFER CREDIT", ((CreditLogInfo.CreditLog) rows.getAdapter().getItem(0)).action);
		assertEquals("TOPUP CARD", ((CreditLogInfo.CreditLog) rows.getAdapter().getItem(1)).action);
	}

	@Test
	public void saveBankCardMobileAndMarkupDetails() {
		MainActivity main = signIn("60123450003", "agent123");
		AgentProfile2Activity bank = start(AgentProfile2Activity.class, new Intent(main, AgentProfile2Activity.class));
		// The first click opens the fields for editing; the second click on the same button saves
		// them.
		click(bank, R.id.btnEdit);
		type(bank, R.id.bankNameEditText, "Maybank");
		type(bank, R.id.bankAccountNoEditText, "114411441144");
		type(bank, R.id.creditCardNoEditText, "5111222233334444");
		type(bank, R.id.creditCardNameEditText, "ADAM AGENT");
		// The expiry date is typed as day, month and year, and saved as year/month/day:
		// "2029/12/31".
		type(bank, R.id.creditCardExpiryDateDayEditText, "31");
		type(bank, R.id.creditCardExpiryDateMonthEditText, "12");
		type(bank, R.id.creditCardExpiryDateYearEditText, "2029");
		type(bank, R.id.creditCardIssuerBankEditText, "Maybank");
		type(bank, R.id.creditCardCVEditText, "123");
		click(bank, R.id.btnEdit);
		assertEquals(text(bank, R.string.agentProfileSaveSuccessMessage), toast());
		// The mobile and markup checks below reuse this same map without calling find again.
		Map<String, String> agent = server.find("armaster", "dbcode", "A0001");
		assertEquals("114411441144", agent.get("bank_acc_no"));
		assertEquals("2029/12/31", agent.get("credit_card_expiry_date"));

		SetMobileInfoActivity mobile = start(SetMobileInfoActivity.class, new Intent(main, SetMobileInfoActivity.class));
		// Clicked once before choosing the spinner values and once after; the second click saves
		// them.
		click(mobile, R.id.btnNext);
		select(mobile, R.id.mobilePlanSpinner, "Postpaid");
		select(mobile, R.id.telcoSpinner, "MAXIS");
		click(mobile, R.id.btnNext);
		assertEquals("Postpaid", agent.get("mobile_plan"));
		assertEquals("MAXIS", agent.get("telco"));

		SetAirtimeMarkupMarginActivity markup = start(SetAirtimeMarkupMarginActivity.class, new Intent(main, SetAirtimeMarkupMarginActivity.class));
		click(markup, R.id.btnEdit);
		type(markup, R.id.airtimeMarkupMarginEditText, "-1");
		click(markup, R.id.btnEdit);
		// A negative margin is refused with a toast before anything is stored.
		assertEquals(text(markup, R.string.airtimeMarkupMarginNegative), toast());
		type(markup, R.id.airtimeMarkupMarginEditText, "2.5");
		click(markup, R.id.btnEdit);
		// The accepted margin is stored as the text "2.5".
		assertEquals("2.5", agent.get("airtime_markup_rate"));
	}

	@Test
	public void olderSendStepSendsWithThePin() {
		MainActivity main = signIn("60123450003", "agent123");
		// Flat key/value pairs for every value the earlier send steps would pass on; all values
		// are strings.
		String[] extras = { "kycID", "ID000901", "kycNo", "KYC000901", "kycPhoneCountryCode", "60", "kycPhone", "187654321", "kycFirstName", "Rahmat",
				"kycMiddleName", "", "kycLastName", "Hidayat", "kycFullName", "Rahmat Hidayat", "kycGender", "Male", "kycAddress", "8 Jalan Kenanga",
				"kycState", "Selangor", "kycCountry", "MALAYSIA", "kycCity", "Petaling Jaya", "kycPostcode", "43000", "kycPassportNo", "C1234567",
				"kycPassportIssuePlace", "Surabaya", "kycPassportIssueDateString", "2021/05/10", "kycPassportExpiryDateString", "2031/05/09",
				"kycNationality", "INDONESIA", "kycDateOfBirthString", "1988/11/02", "remittancePurpose", "Family Maintenance", "beneficiarySno", "1",
				"beneficiaryFirstName", "Dewi", "beneficiaryMiddleName", "", "beneficiaryLastName", "Lestari", "beneficiaryFullName", "Dewi Lestari",
				"beneficiaryAddress", "Jl. Anggrek 5, Jakarta", "beneficiaryCountry", "INDONESIA", "beneficiaryPhone", "6281111111", "relationship", "Spouse",
				"paymentMode", "Cash Pay", "bankAccountNo", "", "payoutAgentID", "PA-ID-01", "locationID", "LOC-ID-001", "bankName", "", "bankBranch", "Jakarta Pusat",
				"bankBranchID", "", "bankID", "", "occupation", "Construction Worker", "customerType", "Non-Resident", "employerType", "Employed",
				"employerName", "Bina Bangun", "fundSource", "Salary", "currencyRate", "3350.5", "currencyCode", "IDR", "serviceCharge", "10",
				"adminCharge", "2", "gst", "0.68", "balance", "288", "amount", "300", "forexAmount", "964944", "agentPaymentMode", "Cash", "agentPaymentPin", "333333" };
		Intent intent = new Intent(main, SendTransaction5Activity.class);
		// Steps by two through the pairs, so the array must have an even length or extras[i + 1]
		// throws.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		SendTransaction5Activity pin = start(SendTransaction5Activity.class, intent);
		type(pin, R.id.remittanceTopUpPinEditText, "333333");
		// The submit sends with the typed PIN; the server stores the transaction as a new row with
		// ID 4.
		click(pin, R.id.btnSubmit);

		assertEquals(text(pin, R.string.sendTransactionSuccessMessage), toast());
		assertNotNull(server.find("send_transaction", "ID", "4"));
	}

}
