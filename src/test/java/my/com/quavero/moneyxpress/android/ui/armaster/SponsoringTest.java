/*
 * Tests sponsoring new users, both by a signed-in user and through register-now on the login
 * screen. sponsor() fills the three sponsoring screens in order (details, photo, then email and
 * remark) and clicks sponsor, leaving the toast and the next screen to the caller. The user types
 * offered depend on who opens the form: three for the master user and one for self-registration.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.UserLoginByPhoneActivity;

public class SponsoringTest extends AppTest {

	/** Fills the three sponsoring screens from the first one and sponsors. */
	private static Sponsoring3Activity sponsor(Sponsoring1Activity first, String name, String phone, String userType) throws Exception {
		type(first, R.id.fullNameEditText, name);
		// The phone is typed without the 60 prefix; the later sign-in uses 60145550002 for
		// 145550002 typed here.
		type(first, R.id.phoneEditText, phone);
		select(first, R.id.userTypeSpinner, userType);
		click(first, R.id.btnNext);
		Sponsoring2Activity photos = next(first, Sponsoring2Activity.class);
		takePhoto(photos, R.id.btnTakePhoto1);
		click(photos, R.id.btnNext);
		Sponsoring3Activity last = next(photos, Sponsoring3Activity.class);
		type(last, R.id.emailEditText, "new@example.com");
		type(last, R.id.remark1EditText, "Met at the branch");
		click(last, R.id.btnSponsor);
		return last;
	}

	@Test
	public void sponsorAnAgentWithPhotosAndOpenItsCommission() throws Exception {
		MainActivity main = signIn("60123450002", "master123");
		Sponsoring1Activity first = openRow(main, R.string.sponsoringTitle, Sponsoring1Activity.class);
		Spinner types = (Spinner) first.findViewById(R.id.userTypeSpinner);
		assertEquals("Agent", types.getItemAtPosition(0).toString());
		assertEquals(3, types.getCount());

		Sponsoring3Activity last = sponsor(first, "Hafiz Hamdan", "135550001", "Agent");
		assertEquals(text(last, R.string.sponsorSaveSuccessMessage), toast());
		// The new agent is found by the phone as typed, and the save fills in sponsor M0001 and
		// distributor D0001 although the form asks for neither.
		Map<String, String> agent = server.find("armaster", "phone", "135550001");
		assertEquals("AGENT", agent.get("user_type"));
		assertEquals("M0001", agent.get("sponsor"));
		assertEquals("D0001", agent.get("distributor"));
		assertNotNull(server.find("armaster_photo", "dbcode", agent.get("dbcode")));

		// After sponsoring, the last screen can go straight to the new agent's telco commission.
		click(last, R.id.btnDefineTelcoComm);
		DefineTelcoCommActivity comm = next(last, DefineTelcoCommActivity.class);
		assertEquals("DIGI", ((TextView) comm.findViewById(R.id.telco1TextView)).getText().toString());
	}

	@Test
	public void phoneAlreadyUsedIsRefused() {
		MainActivity main = signIn("60123450003", "agent123");
		Sponsoring1Activity first = openRow(main, R.string.sponsoringTitle, Sponsoring1Activity.class);
		type(first, R.id.fullNameEditText, "Copy Cat");
		// 123450004 is the phone of the existing retail user who signs in as 60123450004, so the
		// first screen refuses it and starts nothing.
		type(first, R.id.phoneEditText, "123450004");
		select(first, R.id.userTypeSpinner, "Member");
		click(first, R.id.btnNext);

		assertEquals(text(first, R.string.sponsoringDuplicatePhone), toast());
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void registerNowThenSignIn() throws Exception {
		// A cold start goes through company login with uid demo, then the device and main screens,
		// before reaching phone login; next is chained once for each hop.
		MainActivity start = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		my.com.quavero.moneyxpress.android.ui.LoginActivity company = next(start, my.com.quavero.moneyxpress.android.ui.LoginActivity.class);
		type(company, R.id.loginUidEditText, "demo");
		click(company, R.id.loginButton);
		UserLoginByPhoneActivity login = next(next(next(company, my.com.quavero.moneyxpress.android.ui.common.device.DeviceActivity.class), MainActivity.class), UserLoginByPhoneActivity.class);

		click(login, R.id.registerNowTextView);
		Sponsoring1Activity first = next(login, Sponsoring1Activity.class);
		// Self-registration offers only one user type.
		assertEquals(1, ((Spinner) first.findViewById(R.id.userTypeSpinner)).getCount());
		Sponsoring3Activity last = sponsor(first, "Lina Baru", "145550002", "Member");
		assertEquals(text(last, R.string.sponsorSaveSuccessMessage), toast());
		UserLoginByPhoneActivity back = next(last, UserLoginByPhoneActivity.class);

		// The password is the last word of the last SMS: the greedy .* up to the final space is
		// removed, so "... is pw12" leaves "pw12".
		String password = server.rows("sms").get(server.rows("sms").size() - 1).get("text").replaceAll(".* ", "");
		type(back, R.id.loginPhoneEditText, "60145550002");
		type(back, R.id.loginPwdEditText, password);
		click(back, R.id.loginButton);
		// Signing in with it stores user type MEMBER and a uid that starts with M.
		assertEquals("MEMBER", Prefs.getUserType(back));
		assertTrue(Prefs.getUserUid(back).startsWith("M"));
	}

}
