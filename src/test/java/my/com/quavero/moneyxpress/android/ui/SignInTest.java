/*
 * Covers the two stages of signing in. The first is the company login, which stores the company
 * uid, registers the device and returns to MainActivity. MainActivity then asks for the user login
 * by phone. Other tests check the menus each user type gets, the local and server-side refusals, a
 * password reset by SMS, and the older login by user id.
 */
package my.com.quavero.moneyxpress.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Map;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.device.DeviceActivity;

public class SignInTest extends AppTest {

	@Test
	public void companyLoginRegistersTheDeviceAndAsksForTheUser() {
		// With nothing stored, a plain ACTION_MAIN start hands on to the company login screen.
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.loginUidEditText, "demo");
		click(login, R.id.loginButton);

		// The typed "demo" is stored upper-cased as "DEMO".
		assertEquals("DEMO", Prefs.getCaUid(login));
		DeviceActivity device = next(login, DeviceActivity.class);
		// Registration leaves a non-empty registration id in Prefs, and the server holds a
		// device_profile row pairing DEMO with that same id.
		String regId = Prefs.getGcmRegId(device);
		assertFalse(regId.isEmpty());
		assertFalse(server.select("device_profile", r -> r.get("acct_uid").equals("DEMO") && r.get("reg_id").equals(regId)).isEmpty());

		MainActivity again = next(device, MainActivity.class);
		// Once the company is set, MainActivity asks for the user's phone login instead of the
		// company login.
		next(again, UserLoginByPhoneActivity.class);
	}

	@Test
	public void blankCompanyUidIsRefused() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.loginButton);

		assertEquals(text(login, R.string.loginNullMessage), toast());
		// A blank uid shows the toast and starts no other screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void userLoginByPhoneOpensTheMenuOfThatUserType() {
		MainActivity main = signIn("60123450003", "agent123");

		assertEquals("A0001", Prefs.getUserUid(main));
		assertEquals("AGENT", Prefs.getUserType(main));
		// An agent's main menu has nine rows; the member test below expects eight.
		assertEquals(9, main.getListAdapter().getCount());
	}

	@Test
	public void memberMenuHasNoCardHolderList() {
		MainActivity member = signIn("123450005", "member123");
		assertEquals("MEMBER", Prefs.getUserType(member));
		assertEquals(8, member.getListAdapter().getCount());
	}

	@Test
	public void userLoginRefusals() {
		UserLoginByPhoneActivity login = start(UserLoginByPhoneActivity.class, new Intent());
		// The blank phone and blank password checks come before any server call; the service URL
		// is only set after them.
		click(login, R.id.loginButton);
		assertEquals(text(login, R.string.userLoginUserPhoneBlank), toast());

		type(login, R.id.loginPhoneEditText, "60123450003");
		click(login, R.id.loginButton);
		assertEquals(text(login, R.string.userLoginUserPwdBlank), toast());

		Prefs.setCaCarserWsUrl(login, server.baseUrl() + "/carserws/1_0");
		type(login, R.id.loginPwdEditText, "wrong");
		click(login, R.id.loginButton);
		// The server's refusal message is shown as the toast word for word.
		assertEquals("Invalid user phone/password.", toast());

		type(login, R.id.loginPhoneEditText, "60123450006");
		type(login, R.id.loginPwdEditText, "alia123");
		click(login, R.id.loginButton);
		// A phone shared by two users is refused, and no user uid is stored.
		assertEquals("This phone no. registered under more than 1 user. Not allowed to login.", toast());
		assertTrue(Prefs.getUserUid(login).isEmpty());

		Prefs.setUserPhone(login, "60123450003");
		Prefs.setUserPwd(login, "wrong");
		// With refreshLogin the screen signs in at once with the stored phone and password; a
		// failure shows the server's error and leaves the login button visible for retry.
		UserLoginByPhoneActivity refresh = start(UserLoginByPhoneActivity.class, new Intent().putExtra("refreshLogin", true));
		assertEquals("Invalid user phone/password.", toast());
		assertEquals(View.VISIBLE, refresh.findViewById(R.id.loginButton).getVisibility());
	}

	@Test
	public void resetPasswordTextsANewOneThatSignsIn() {
		UserLoginByPhoneActivity login = start(UserLoginByPhoneActivity.class, new Intent());
		Prefs.setCaCarserWsUrl(login, server.baseUrl() + "/carserws/1_0");
		type(login, R.id.loginPhoneEditText, "60123450004");
		click(login, R.id.resetPasswordTextView);
		assertEquals(text(login, R.string.resetPasswordSuccess), toast());

		// The last SMS row the server recorded is the reset message.
		Map<String, String> sms = server.rows("sms").get(server.rows("sms").size() - 1);
		assertEquals("60123450004", sms.get("phone"));
		// Keeps only the digits of the SMS text as the new password, so this relies on the message
		// holding no other digits.
		String password = sms.get("text").replaceAll("\\D", "");
		type(login, R.id.loginPwdEditText, password);
		click(login, R.id.loginButton);
		// The new password signs in user R0001.
		assertEquals("R0001", Prefs.getUserUid(login));
	}

	@Test
	public void userIdLoginStoresTheUser() {
		UserLoginActivity login = start(UserLoginActivity.class, new Intent());
		Prefs.setCaCarserWsUrl(login, server.baseUrl() + "/carserws/1_0");
		type(login, R.id.loginUidEditText, "M0001");
		type(login, R.id.loginPwdEditText, "bad");
		click(login, R.id.loginButton);
		assertEquals("Invalid user id/password.", toast());

		type(login, R.id.loginPwdEditText, "master123");
		click(login, R.id.loginButton);
		assertEquals("M0001", Prefs.getUserUid(login));
		// A successful login by user id stores the uid and closes the screen.
		assertTrue(login.isFinishing());
	}

}
