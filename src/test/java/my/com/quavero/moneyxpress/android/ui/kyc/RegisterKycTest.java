/*
 * Drives the five-screen KYC registration through the app's screens against the test server, then
 * checks what lands in the server's tables. registerKyc goes from the menu rows to the customer
 * details, a photo, and the passport and work details, then calls fillBeneficiary for the
 * beneficiary and payout screens. After the success toast it hands each screen's result back to
 * its parent, innermost first, so the first screen ends up showing the new KYC number. The tests
 * read that number off the screen and look up the stored rows. Further tests check that
 * registration is refused for a half-loaded address, a second KYC by one user and a reused
 * passport.
 */
package my.com.quavero.moneyxpress.android.ui.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.RemittanceMainActivity;

public class RegisterKycTest extends AppTest {

	/** Fills the first KYC screen for a customer with the given passport no. */
	static void fillCustomer(Activity new1, String passportNo) {
		type(new1, R.id.firstNameEditText, "Siti");
		type(new1, R.id.familyNameEditText, "Aminah");
		type(new1, R.id.passportNoEditText, passportNo);
		settle();
		type(new1, R.id.phoneEditText, "198765432");
		select(new1, R.id.nationalitySpinner, "INDONESIA");
		type(new1, R.id.dateOfBirthYearEditText, "1990");
		type(new1, R.id.dateOfBirthMonthEditText, "4");
		type(new1, R.id.dateOfBirthDayEditText, "9");
		click(new1, R.id.radioFemale);
		type(new1, R.id.addressEditText, "12 Jalan Mawar");
		type(new1, R.id.postcodeEditText, "40000");
		// Country, state and city are picked top-down because a new pick above empties the list
		// below it, as aNewCountryOrStateEmptiesTheListsBelowItWhileTheyLoad shows, so a city
		// picked first would be lost.
		select(new1, R.id.countrySpinner, "MALAYSIA");
		select(new1, R.id.stateSpinner, "Selangor");
		select(new1, R.id.citySpinner, "Shah Alam");
	}

	/** Fills the beneficiary screen and the payout screen, and registers. */
	static RegisterKYCNew4Activity fillBeneficiary(RegisterKYCNew3Activity new3) {
		select(new3, R.id.countryToRemitSpinner, "INDONESIA");
		type(new3, R.id.beneficiaryFirstNameEditText, "Budi");
		type(new3, R.id.beneficiaryFamilyNameEditText, "Santoso");
		type(new3, R.id.beneficiaryAddressEditText, "Jl. Melati 3, Jakarta");
		type(new3, R.id.beneficiaryPhoneEditText, "6281234567");
		select(new3, R.id.beneficiaryRelationshipSpinner, "Sibling");
		click(new3, R.id.btnNext);
		// The payout screen is the one started by Next on the beneficiary screen; it is returned
		// so the caller can compare the success toast against its resources.
		RegisterKYCNew4Activity new4 = next(new3, RegisterKYCNew4Activity.class);
		select(new4, R.id.paymentModeSpinner, "Cash Pay");
		select(new4, R.id.agentNameSpinner, "Pos Indonesia");
		select(new4, R.id.branchSpinner, "Jakarta Pusat");
		select(new4, R.id.addressSpinner, "Jl. Lapangan Banteng 1");
		click(new4, R.id.btnRegister);
		return new4;
	}

	/** Registers a KYC customer with one beneficiary through the five screens; returns the first. */
	static RegisterKYCNew1Activity registerKyc(MainActivity main, String passportNo) throws Exception {
		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		RegisterKYCNew1Activity new1 = openRow(remittance, R.string.mainActionRegisterKYC, RegisterKYCNew1Activity.class);
		fillCustomer(new1, passportNo);
		click(new1, R.id.btnNext);

		RegisterKYCPhotoActivity photo = next(new1, RegisterKYCPhotoActivity.class);
		takePhoto(photo, R.id.btnTakePhoto1);
		click(photo, R.id.btnNext);

		RegisterKYCNew2Activity new2 = next(photo, RegisterKYCNew2Activity.class);
		type(new2, R.id.passportIssueDateYearEditText, "2022");
		type(new2, R.id.passportIssueDateMonthEditText, "1");
		type(new2, R.id.passportIssueDateDayEditText, "15");
		type(new2, R.id.passportExpiryDateYearEditText, "2032");
		type(new2, R.id.passportExpiryDateMonthEditText, "1");
		type(new2, R.id.passportExpiryDateDayEditText, "14");
		type(new2, R.id.passportIssuePlaceEditText, "Jakarta");
		select(new2, R.id.remittancePurposeSpinner, "Family Maintenance");
		select(new2, R.id.occupationSpinner, "Factory Worker");
		select(new2, R.id.customerTypeSpinner, "Non-Resident");
		select(new2, R.id.employerTypeSpinner, "Employed");
		type(new2, R.id.employerNameEditText, "Maju Electronics");
		select(new2, R.id.fundSourceSpinner, "Salary");
		click(new2, R.id.btnNext);

		RegisterKYCNew3Activity new3 = next(new2, RegisterKYCNew3Activity.class);
		RegisterKYCNew4Activity new4 = fillBeneficiary(new3);
		assertEquals(text(new4, R.string.kycRegisterSaveSuccessMessage), toast());
		// Results go back innermost first: new4 to new3, new3 to new2, and so on up to new1, which
		// is the screen the test later reads the KYC number from.
		returnResult(new3, new4);
		returnResult(new2, new3);
		returnResult(photo, new2);
		returnResult(new1, photo);
		return new1;
	}

	@Test
	public void registerKycWithItsFirstBeneficiary() throws Exception {
		MainActivity main = signIn("60123450001", "dist123");
		RegisterKYCNew1Activity new1 = registerKyc(main, "B7001234");

		// The number is trimmed before it is used as the lookup key for the kyc table.
		String kycNo = ((TextView) new1.findViewById(R.id.kycNoTextView)).getText().toString().trim();
		Map<String, String> kyc = server.find("kyc", "kyc_no", kycNo);
		// The row belongs to the signed-in distributor D0001, and a single-digit month and day are
		// stored zero-padded, so the typed 4 and 9 become 1990/04/09.
		assertEquals("D0001", kyc.get("_user_id"));
		assertEquals("1990/04/09", kyc.get("birth_date_string"));
		assertEquals("2032/01/14", kyc.get("passport_expiry_date_string"));
		// The photo from btnTakePhoto1 is stored under the KYC number plus "-photo1.jpg".
		assertNotNull(server.files.get(kycNo + "-photo1.jpg"));
		Map<String, String> beneficiary = server.find("beneficiary", "_kyc_no", kycNo);
		assertEquals("Budi", beneficiary.get("beneficiary_firstname"));
		// The location id is not typed anywhere in the flow, so it can only come from the choices
		// made on the payout screen.
		assertEquals("LOC-ID-001", beneficiary.get("locationid"));
	}

	/** Picks a spinner entry and lets the list task it starts run, but hands its result to no screen yet. */
	static void selectWhileItLoads(Activity activity, int id, String text) throws Exception {
		// The held task is queued before pick, so the executor has unfinished work while the main
		// looper idles for 100 ms. After countDown, the loop waits until every queued task has
		// completed, the list task included, without idling the main looper again. Whatever that
		// task posts back to the main thread therefore has not run yet.
		CountDownLatch held = new CountDownLatch(1);
		background.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		pick(activity, id, text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		held.countDown();
		while (background.getCompletedTaskCount() < background.getTaskCount()) {
			Thread.sleep(5);
		}
	}

	@Test
	public void aNewCountryOrStateEmptiesTheListsBelowItWhileTheyLoad() throws Exception {
		signIn("60123450001", "dist123");
		// The first screen is started directly with the "action" extra, without going through the
		// main and remittance rows.
		RegisterKYCNew1Activity new1 = start(RegisterKYCNew1Activity.class, new android.content.Intent().putExtra("action", "Register KYC"));
		fillCustomer(new1, "B7009876");

		// A new state is picked while its city list is still loading, which leaves the city
		// spinner empty, so Next is refused with the city-blank toast. settle() then lets the
		// held-back results arrive before the next step.
		selectWhileItLoads(new1, R.id.stateSpinner, "Kuala Lumpur");
		new1.findViewById(R.id.btnNext).performClick();
		assertEquals(text(new1, R.string.registerKYCCityBlank), toast());
		settle();

		// A new country empties the state list as well as the city list, so the refusal moves up
		// to the state-blank message.
		selectWhileItLoads(new1, R.id.countrySpinner, "INDONESIA");
		new1.findViewById(R.id.btnNext).performClick();
		assertEquals(text(new1, R.string.generalRegisterStateBlank), toast());
		settle();
	}

	@Test
	public void secondKycOfTheUserAndKnownPassportAreRefused() throws Exception {
		MainActivity main = signIn("60123450002", "master123");
		// The master user registers once. After that, row 0 of the remittance list is refused with
		// the not-allowed toast and starts no screen.
		registerKyc(main, "M5550001");

		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		remittance.getListView().performItemClick(null, 0, 0);
		settle();
		assertEquals(text(remittance, R.string.registerKYCNotAllow), toast());
		assertNull(shadowOf(remittance).getNextStartedActivity());

		// A fresh first screen that reuses the already registered passport number is stopped at
		// Next with the passport-exists toast.
		RegisterKYCNew1Activity other = start(RegisterKYCNew1Activity.class, new android.content.Intent().putExtra("action", "Register KYC"));
		fillCustomer(other, "M5550001");
		click(other, R.id.btnNext);
		assertEquals(text(other, R.string.registerKYCPassportNoExist), toast());
	}

}
