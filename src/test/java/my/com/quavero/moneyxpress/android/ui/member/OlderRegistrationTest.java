/*
 * Runs the older registration path: a general details screen with plain text fields, a photo
 * screen, then a menu from which a KYC, a card holder or an agent is registered. toRegisterMenu
 * signs in as the agent and brings a new person to that menu. Each test follows one menu button
 * through its screens, then hands results back up to the menu. It then reads the new number off
 * the menu and checks the stored row, and for KYC and card holder also the report buttons.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;


import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.RecruitAgentActivity;
import my.com.quavero.moneyxpress.android.ui.kyc.RegisterKYC2Activity;
import my.com.quavero.moneyxpress.android.ui.kyc.RegisterKYCActivity;

/** The older registration loop, which no menu opens, started as the host would start it. */
public class OlderRegistrationTest extends AppTest {

	/**
	 * Unlike on the newer screens, nationality, state and country are typed as text and the IC
	 * number is filled with "-". The photo screen is passed without taking a photo.
	 */
	private RegisterMenuActivity toRegisterMenu() {
		MainActivity main = signIn("60123450003", "agent123");
		GeneralRegisterActivity general = start(GeneralRegisterActivity.class, new Intent(main, GeneralRegisterActivity.class));
		type(general, R.id.fullNameEditText, "Joko Widodo");
		type(general, R.id.icNoEditText, "-");
		type(general, R.id.passportNoEditText, "J7788990");
		type(general, R.id.phoneEditText, "112223344");
		type(general, R.id.nationalityEditText, "INDONESIA");
		type(general, R.id.dateOfBirthYearEditText, "1985");
		type(general, R.id.dateOfBirthMonthEditText, "2");
		type(general, R.id.dateOfBirthDayEditText, "3");
		click(general, R.id.radioMale);
		type(general, R.id.addressEditText, "1 Jalan Sena");
		type(general, R.id.postcodeEditText, "43000");
		type(general, R.id.stateEditText, "Selangor");
		type(general, R.id.countryEditText, "MALAYSIA");
		click(general, R.id.btnNext);
		PhotoRegisterActivity photos = next(general, PhotoRegisterActivity.class);
		click(photos, R.id.btnNext);
		return next(photos, RegisterMenuActivity.class);
	}

	@Test
	public void registerKycFromTheMenuAndOpenItsReports() throws Exception {
		RegisterMenuActivity menu = toRegisterMenu();
		click(menu, R.id.btnRegisterKYC);
		RegisterKYCActivity kyc = next(menu, RegisterKYCActivity.class);
		type(kyc, R.id.passportIssueDateYearEditText, "2020");
		type(kyc, R.id.passportIssueDateMonthEditText, "1");
		type(kyc, R.id.passportIssueDateDayEditText, "1");
		type(kyc, R.id.passportExpiryDateYearEditText, "2030");
		type(kyc, R.id.passportExpiryDateMonthEditText, "1");
		type(kyc, R.id.passportExpiryDateDayEditText, "1");
		type(kyc, R.id.compNameEditText, "Sena Builders");
		type(kyc, R.id.compAddressEditText, "2 Jalan Sena");
		// Family maintenance is a check box here, yet the stored row spells the purpose out as
		// "Family Maintenance", which is asserted below.
		click(kyc, R.id.familyMaintenanceCheck);
		click(kyc, R.id.btnNext);
		RegisterKYC2Activity kyc2 = next(kyc, RegisterKYC2Activity.class);
		type(kyc2, R.id.countryToRemitEditText, "INDONESIA");
		type(kyc2, R.id.beneficiaryNameEditText, "Sri Widodo");
		type(kyc2, R.id.beneficiaryIcNoEditText, "3201010101");
		type(kyc2, R.id.beneficiaryAddressEditText, "Solo");
		type(kyc2, R.id.beneficiaryPhoneEditText, "628111222");
		type(kyc2, R.id.beneficiaryRelationshipEditText, "Spouse");
		click(kyc2, R.id.cashPickUpCheck);
		type(kyc2, R.id.agentNameEditText, "Pos Indonesia");
		type(kyc2, R.id.districtEditText, "Solo");
		click(kyc2, R.id.btnRegister);

		assertEquals(text(kyc2, R.string.kycRegisterSaveSuccessMessage), toast());
		// Results go back innermost first, the second KYC screen to the first and then the first
		// to the menu, after which the menu shows the KYC number read below.
		returnResult(kyc, kyc2);
		returnResult(menu, kyc);
		String kycNo = ((TextView) menu.findViewById(R.id.kycNoTextView)).getText().toString().trim();
		assertEquals("Family Maintenance", server.find("kyc", "kyc_no", kycNo).get("remittance_purpose"));
		// Both the KYC report button and the SI report button on the menu must open a PDF.
		assertPdfOpened(menu, R.id.btnKYCReport);
		assertPdfOpened(menu, R.id.btnSIReport);
	}

	@Test
	public void registerACardHolderFromTheMenu() throws Exception {
		RegisterMenuActivity menu = toRegisterMenu();
		click(menu, R.id.btnRegisterMAACardHolder);
		RegisterCardHolderActivity card = next(menu, RegisterCardHolderActivity.class);
		type(card, R.id.cardNoEditText, "4000111122223333");
		type(card, R.id.cardNo2EditText, "4000111122223333");
		click(card, R.id.mrCheck);
		type(card, R.id.emailEditText, "joko@example.com");
		type(card, R.id.motherMaidenNameEditText, "Sudjiatmi");
		click(card, R.id.btnNext);
		RegisterCardHolder2Activity card2 = next(card, RegisterCardHolder2Activity.class);
		click(card2, R.id.selfEmployedCheck);
		click(card2, R.id.btnRegister);

		assertEquals(text(card2, R.string.cardHolderRegisterSaveSuccessMessage), toast());
		returnResult(card, card2);
		// The same two-step hand-back brings the member number to memberNoTextView on the menu.
		returnResult(menu, card);
		String memberNo = ((TextView) menu.findViewById(R.id.memberNoTextView)).getText().toString().trim();
		assertEquals("4000111122223333", server.find("member", "member_no", memberNo).get("card_no"));
		assertPdfOpened(menu, R.id.btnCardHolderReport);
	}

	@Test
	public void recruitAnAgentFromTheMenu() {
		RegisterMenuActivity menu = toRegisterMenu();
		click(menu, R.id.btnRecruitAgent);
		RecruitAgentActivity recruit = next(menu, RecruitAgentActivity.class);
		type(recruit, R.id.emailEditText, "joko@example.com");
		click(recruit, R.id.btnRecruit);

		assertEquals(text(recruit, R.string.recruitAgentSaveSuccessMessage), toast());
		// Recruiting is only one screen deep, so a single returnResult brings the new dbcode to
		// the menu.
		returnResult(menu, recruit);
		String dbcode = ((TextView) menu.findViewById(R.id.dbcodeTextView)).getText().toString().trim();
		// The recruit's sponsor is the signed-in agent A0001. Its phone only has to end with the
		// number typed on the general screen, so any prefix the stored phone carries still passes.
		assertEquals("A0001", server.find("armaster", "dbcode", dbcode).get("sponsor"));
		assertTrue(server.find("armaster", "dbcode", dbcode).get("phone").endsWith("112223344"));
	}

}
