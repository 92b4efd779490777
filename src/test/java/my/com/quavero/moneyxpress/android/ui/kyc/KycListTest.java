/*
 * Tests the KYC customer list that the Remittance menu opens for adding or editing beneficiaries.
 * Both actions open the same KycListActivity from different menu rows, and the row decides which
 * registration screen follows a click. The retail user's customer is used to show that the
 * beneficiary limit is enforced.
 */
package my.com.quavero.moneyxpress.android.ui.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.RemittanceMainActivity;

public class KycListTest extends AppTest {

	@Test
	public void registerMoreBeneficiary() {
		MainActivity main = signIn("60123450003", "agent123");
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		KycListActivity list = openRow(remittance, R.string.registerBeneficiaryTitle, KycListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.endlessListView);
		// The agent sees one customer, KYC000901 in the checks below.
		assertEquals(1, rows.getAdapter().getCount());

		clickRow(rows, 0);
		RegisterKYCNew3Activity new3 = next(list, RegisterKYCNew3Activity.class);
		// RegisterKycTest.fillBeneficiary is reused to get from the beneficiary screen to the last
		// one; the new beneficiary is then looked up as serial 2 of KYC000901.
		RegisterKYCNew4Activity new4 = RegisterKycTest.fillBeneficiary(new3);

		assertEquals(text(new4, R.string.beneficiaryRegisterSaveSuccessMessage), toast());
		next(new4, RemittanceMainActivity.class);
		assertEquals("Budi", server.select("beneficiary", b -> b.get("_kyc_no").equals("KYC000901") && b.get("beneficiary_sno").equals("2")).get(0).get("beneficiary_firstname"));
	}

	@Test
	public void beneficiaryLimitIsKept() {
		MainActivity main = signIn("60123450004", "retail123");
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		KycListActivity list = openRow(remittance, R.string.registerBeneficiaryTitle, KycListActivity.class);
		clickRow((ListView) list.findViewById(R.id.endlessListView), 0);

		// A customer already at the limit gets a toast and no screen opens.
		assertEquals(text(list, R.string.exceedBeneficiaryLimit), toast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void editKycAndBeneficiary() {
		MainActivity main = signIn("60123450003", "agent123");
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		KycListActivity list = openRow(remittance, R.string.editKycBeneficiaryTitle, KycListActivity.class);
		clickRow((ListView) list.findViewById(R.id.endlessListView), 0);

		// Editing walks all four KYC screens, and fields left alone keep their stored values, such
		// as passport C1234567.
		RegisterKYCNew1Activity new1 = next(list, RegisterKYCNew1Activity.class);
		type(new1, R.id.addressEditText, "21 Jalan Dahlia");
		click(new1, R.id.btnNext);
		RegisterKYCNew2Activity new2 = next(new1, RegisterKYCNew2Activity.class);
		type(new2, R.id.employerNameEditText, "Bina Jaya");
		click(new2, R.id.btnNext);
		RegisterKYCNew3Activity new3 = next(new2, RegisterKYCNew3Activity.class);
		type(new3, R.id.beneficiaryAddressEditText, "Jl. Kamboja 9, Jakarta");
		click(new3, R.id.btnNext);
		RegisterKYCNew4Activity new4 = next(new3, RegisterKYCNew4Activity.class);
		click(new4, R.id.btnRegister);

		assertEquals(text(new4, R.string.beneficiaryRegisterSaveSuccessMessage), toast());
		assertEquals("21 Jalan Dahlia", server.find("kyc", "kyc_no", "KYC000901").get("add"));
		assertEquals("Bina Jaya", server.find("kyc", "kyc_no", "KYC000901").get("employer_name"));
		assertEquals("C1234567", server.find("kyc", "kyc_no", "KYC000901").get("passport_no"));
		assertEquals("Jl. Kamboja 9, Jakarta", server.find("beneficiary", "_kyc_no", "KYC000901").get("beneficiary_add"));
	}

}
