/*
 * Drives card holder registration and lookup as two kinds of user against the test server. An
 * agent fills the details, photo, card and work screens, is refused once for mismatched card
 * numbers, then registers and opens the report. A member walks through its own pre-filled record,
 * and an agent lists and searches its card holders. The registration tests read the member number
 * from the final screen, and the agent's registration is then checked against its stored member
 * and photo rows.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.ui.MainActivity;

public class CardHolderTest extends AppTest {

	@Test
	public void registerACardHolderAndOpenTheReport() throws Exception {
		MainActivity main = signIn("60123450003", "agent123");
		RegisterCardHolderNew1Activity new1 = openRow(main, R.string.mainActionGeneralRegistration, RegisterCardHolderNew1Activity.class);
		type(new1, R.id.fullNameEditText, "Farah Aziz");
		type(new1, R.id.passportNoEditText, "F4455667");
		type(new1, R.id.phoneEditText, "162223333");
		select(new1, R.id.nationalitySpinner, "MALAYSIA");
		type(new1, R.id.dateOfBirthYearEditText, "1995");
		type(new1, R.id.dateOfBirthMonthEditText, "6");
		type(new1, R.id.dateOfBirthDayEditText, "30");
		click(new1, R.id.radioFemale);
		type(new1, R.id.addressEditText, "7 Jalan Orkid");
		type(new1, R.id.postcodeEditText, "43000");
		select(new1, R.id.countrySpinner, "MALAYSIA");
		select(new1, R.id.stateSpinner, "Selangor");
		click(new1, R.id.btnNext);

		RegisterCardHolderPhotoNewActivity photos = next(new1, RegisterCardHolderPhotoNewActivity.class);
		takePhoto(photos, R.id.btnTakePhoto1);
		click(photos, R.id.btnNext);
		RegisterCardHolderNew2Activity new2 = next(photos, RegisterCardHolderNew2Activity.class);
		type(new2, R.id.cardNoEditText, "4000999988887777");
		// The confirmation differs from the card number only in its last digit (…7777 against
		// …7770), so Next is refused with the not-equal toast and no screen is started. Retyping
		// the confirmation to match lets the flow continue.
		type(new2, R.id.cardNo2EditText, "4000999988887770");
		click(new2, R.id.msCheck);
		type(new2, R.id.emailEditText, "farah@example.com");
		type(new2, R.id.motherMaidenNameEditText, "Rohana");
		click(new2, R.id.btnNext);
		assertEquals(text(new2, R.string.registerCardHolderCardNoNotEqual), toast());
		assertNull(shadowOf(new2).getNextStartedActivity());

		type(new2, R.id.cardNo2EditText, "4000999988887777");
		click(new2, R.id.btnNext);
		RegisterCardHolderNew3Activity new3 = next(new2, RegisterCardHolderNew3Activity.class);
		click(new3, R.id.employedCheck);
		type(new3, R.id.compNameEditText, "Orkid Florist");
		click(new3, R.id.btnRegister);

		assertEquals(text(new3, R.string.cardHolderRegisterSaveSuccessMessage), toast());
		RegisterCardHolderPdfNewActivity pdf = next(new3, RegisterCardHolderPdfNewActivity.class);
		String memberNo = ((TextView) pdf.findViewById(R.id.cardHolderNoTextView)).getText().toString().trim();
		Map<String, String> member = server.find("member", "member_no", memberNo);
		// The stored card number is the confirmed one, the birth date is zero-padded (6 and 30
		// become 1995/06/30), and _create_user is the signed-in agent A0001.
		assertEquals("4000999988887777", member.get("card_no"));
		assertEquals("1995/06/30", member.get("birth_date_string"));
		assertEquals("A0001", member.get("_create_user"));
		// A member_photo row keyed by the member number shows that the photo taken on the photo
		// screen was saved.
		assertNotNull(server.find("member_photo", "member_no", memberNo));
		assertPdfOpened(pdf, R.id.btnCardHolderReport);
	}

	@Test
	public void memberViewsTheOwnRecord() throws Exception {
		MainActivity main = signIn("60123450005", "member123");
		// Row 1 of the main list opens the member's own record. Its fields come pre-filled and the
		// name field is disabled, so Next and Register pass on each screen without typing
		// anything.
		main.getListView().performItemClick(null, 1, 1);
		settle();
		RegisterCardHolderNew1Activity new1 = next(main, RegisterCardHolderNew1Activity.class);
		assertEquals("Ben Member", ((EditText) new1.findViewById(R.id.fullNameEditText)).getText().toString());
		assertFalse(new1.findViewById(R.id.fullNameEditText).isEnabled());
		click(new1, R.id.btnNext);
		RegisterCardHolderNew2Activity new2 = next(new1, RegisterCardHolderNew2Activity.class);
		click(new2, R.id.btnNext);
		RegisterCardHolderNew3Activity new3 = next(new2, RegisterCardHolderNew3Activity.class);
		click(new3, R.id.btnRegister);
		RegisterCardHolderPdfNewActivity pdf = next(new3, RegisterCardHolderPdfNewActivity.class);
		// The check only needs MB000001 to appear somewhere in the text, not to be the whole text.
		assertTrue(((TextView) pdf.findViewById(R.id.cardHolderNoTextView)).getText().toString().contains("MB000001"));
		assertPdfOpened(pdf, R.id.btnCardHolderReport);
	}

	@Test
	public void agentFindsItsCardHolders() {
		MainActivity main = signIn("60123450003", "agent123");
		CardHolderListActivity list = openRow(main, R.string.mainActionViewCardHolderList, CardHolderListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.endlessListView);
		// The agent has exactly one card holder. Row 0 opens that holder in the first registration
		// screen, pre-filled with the holder's name.
		assertEquals(1, rows.getAdapter().getCount());
		clickRow(rows, 0);
		RegisterCardHolderNew1Activity new1 = next(list, RegisterCardHolderNew1Activity.class);
		assertEquals("Nora Card", ((EditText) new1.findViewById(R.id.fullNameEditText)).getText().toString());

		// A search text that matches no holder gives the not-found toast on the list screen.
		type(list, R.id.searchEditText, "nobody");
		click(list, R.id.searchButton);
		assertEquals(text(list, R.string.cardHolderSearchNotFoundMessage), toast());
	}

}
