/*
 * Signs in and walks the menu tree with openRow, which taps the row with the given string and
 * expects the given screen, checking each menu's row count. A second test signs in as the master
 * agent and opens preferences on the user page. It checks that the logout row summarises the
 * sign-in, and that logout clears both stored uids and restarts the app at the login screen.
 */
package my.com.quavero.moneyxpress.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import my.com.quavero.moneyxpress.android.AppTest;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.preferences.PrefsActivity;
import my.com.quavero.moneyxpress.android.ui.finnetbiller.PhoneCreditVoucherServiceMainActivity;

public class MenuTest extends AppTest {

	@Test
	public void mainMenuAndSubMenusOpenWithTheirRows() throws Exception {
		MainActivity main = signIn("60123450003", "agent123");
		// imageShown checks that the menu's header image is actually displayed.
		assertTrue(imageShown((ImageView) main.findViewById(R.id.mainImageView)));

		RemittanceMainActivity remittance = openRow(main, R.string.remittanceListTitle, RemittanceMainActivity.class);
		// An agent's remittance menu has nine rows.
		assertEquals(9, remittance.getListAdapter().getCount());
		// The finnetBiller row of the remittance menu leads into the other-service menu, and from
		// there to the Indonesia services.
		OtherServiceMainActivity other = openRow(remittance, R.string.finnetBiller, OtherServiceMainActivity.class);
		IndonesiaServiceMainActivity indonesia = openRow(other, R.string.otherServiceIndonesia, IndonesiaServiceMainActivity.class);
		assertEquals(3, indonesia.getListAdapter().getCount());
		PhoneCreditVoucherServiceMainActivity voucher = openRow(indonesia, R.string.indonesiaPhoneCreditVoucher, PhoneCreditVoucherServiceMainActivity.class);
		assertEquals(1, voucher.getListAdapter().getCount());

		// Each top-level row is opened again from the main menu, not from the sub-menus above.
		assertEquals(2, openRow(main, R.string.airtimeListTitle, AirtimeMainActivity.class).getListAdapter().getCount());
		assertEquals(1, openRow(main, R.string.billPayment, BillPaymentMainActivity.class).getListAdapter().getCount());
		MyAccountMainActivity account = openRow(main, R.string.mainActionViewAgentProfile, MyAccountMainActivity.class);
		assertEquals(6, account.getListAdapter().getCount());
		PayModeMainActivity payMode = openRow(account, R.string.setPayMode, PayModeMainActivity.class);
		assertEquals(4, payMode.getListAdapter().getCount());
		assertTrue(imageShown((ImageView) payMode.findViewById(R.id.mainImageView)));
	}

	@Test
	public void preferencesShowTheSignInAndLogoutClearsIt() {
		MainActivity main = signIn("60123450002", "master123");
		chooseMenu(main, R.id.prefsMenu);
		// The prefs menu item's intent is captured here and launched below with extra arguments.
		Intent prefsIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), prefsIntent.getComponent().getClassName());

		// Makes PreferenceActivity open PrefsFragment directly, with prefs_user passed under
		// pref-resource, instead of a header list.
		Bundle args = new Bundle();
		args.putString("pref-resource", "prefs_user");
		prefsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PrefsActivity.PrefsFragment.class.getName());
		prefsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
		PrefsActivity prefs = start(PrefsActivity.class, prefsIntent);
		PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
		Preference logout = fragment.findPreference("logoutButton");
		String summary = logout.getSummary().toString();
		// The summary must name the company DEMO, the user M0001, the user's phone and the user
		// type MASTER AGENT; the summary itself is the failure message.
		assertTrue(summary, summary.contains("DEMO") && summary.contains("M0001") && summary.contains("60123450002") && summary.contains("MASTER AGENT"));

		// Calls the logout row's click listener directly instead of tapping it on screen.
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		assertEquals("", Prefs.getCaUid(prefs));
		assertEquals("", Prefs.getUserUid(prefs));
		// Logout starts MainActivity from the application context, so the intent is read from the
		// application's shadow, not the activity's.
		Intent restart = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// With both uids cleared, the restarted MainActivity hands on to LoginActivity again.
		next(start(MainActivity.class, restart), LoginActivity.class);
	}

}
