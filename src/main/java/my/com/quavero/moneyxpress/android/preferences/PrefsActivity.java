/*
 * Shows the settings screen on either of two preference APIs. When the header methods are found
 * and report headers, onBuildHeaders loads the header list, and each header opens a PrefsFragment
 * that inflates the XML named in its arguments. Otherwise onCreate stacks the four preference
 * files onto one flat screen. Both paths then pass the logoutButton and versionNameTextView
 * preferences to the same two static helpers. Clicking logout clears the stored company and user
 * settings, deletes the telco data and starts MainActivity.
 */
package my.com.quavero.moneyxpress.android.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.telco.TelcoBLL;
import my.com.quavero.moneyxpress.android.ui.MainActivity;

public class PrefsActivity extends SherlockPreferenceActivity {
	
	// Header methods looked up by reflection; only present on v11 or above.
	protected Method mLoadHeaders = null;
	protected Method mHasHeaders = null;

	/**
	 * Returns true only when both reflected methods were found and hasHeaders reports true; a
	 * reflection failure is swallowed and counts as false, which selects the flat layout.
	 */
	public boolean isNewV11Prefs() {
		if (mHasHeaders != null && mLoadHeaders != null) {
			try {
				return (Boolean) mHasHeaders.invoke(this);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle aSavedState) {
		// Set the actionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		try {
			// getMethod finds these public methods only where the platform has them; otherwise
			// both fields stay null. The lookups run before super.onCreate because on the header
			// path that call runs onBuildHeaders, which uses mLoadHeaders, and hasHeaders is
			// checked only afterwards.
			mLoadHeaders = getClass().getMethod("loadHeadersFromResource", int.class, List.class);
			mHasHeaders = getClass().getMethod("hasHeaders");
		} catch (NoSuchMethodException e) {
		}

		super.onCreate(aSavedState);

		// Without headers, all four preference files are added in this order onto one flat screen. A
		// screen showing one header's fragment hides its headers, but is not a flat screen.
		if (!isNewV11Prefs() && getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT) == null) {
			// One of the older preference API fragments.
			addPreferencesFromResource(R.xml.prefs_cat1);
			addPreferencesFromResource(R.xml.prefs_cat2);
			addPreferencesFromResource(R.xml.prefs_user);
			addPreferencesFromResource(R.xml.prefs_about);
			
			Context context = this;
			SetLogoutButton(context, findPreference("logoutButton"));
			SetVersionNameTextView(context, findPreference("versionNameTextView"));
		}
	}

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> aTarget) {
		try {
			// Fills aTarget from the prefs_headers XML; a failed call leaves the list unchanged.
			mLoadHeaders.invoke(this, R.xml.prefs_headers, aTarget);
		} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			
		}
	}
	
	/**
	 * SetLogoutButton
	 * @param context
	 * @param logoutButton
	 */
	public static void SetLogoutButton(final Context context, Preference logoutButton) {
		// findPreference returns null when the loaded XML lacks the key, and then this helper does
		// nothing.
		if (logoutButton != null) {
			
			// Set the logoutButton title
			if ("".equals(Prefs.getUserPhone(context))) {
				// With no stored phone the title switches to the login text; otherwise the title
				// from the XML stays.
				logoutButton.setTitle(context.getString(R.string.prefsUserIdLoginTitle));
			}
			
			// Set the logoutButton summary
			logoutButton.setSummary(new StringBuilder(context.getString(R.string.prefsCompanyIdLogoutSummary)).append(" ").append(Prefs.getCaUid(context)).append("\n")
				.append(context.getString(R.string.prefsUserIdLogoutSummary)).append(" ").append(Prefs.getUserUid(context)).append("\n")
				.append(context.getString(R.string.prefsUserPhoneLogoutSummary)).append(" ").append(Prefs.getUserPhone(context)).append("\n")
				.append(context.getString(R.string.prefsUserTypeLogoutSummary)).append(" ").append(Prefs.getUserType(context))
				.toString());
			
			// Click listener
			logoutButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				// Empties each company and user setting listed below; the batch count resets to -1
				// and the encryption flag to false instead of to an empty string.
				@Override
				public boolean onPreferenceClick(Preference preference) {
					/* Reset the company and user preferences */
					Prefs.setCaUid(context, "");
					Prefs.setCaEncKey(context, "");
					Prefs.setCaEncIv(context, "");
					Prefs.setCaEncData(context, false);
					Prefs.setCaCarserWsUrl(context, "");
					Prefs.setCaStockListBatchCount(context, -1);
					Prefs.setCaGcmWsUrl(context, "");
					Prefs.setGcmRegId(context, "");
					Prefs.setAppVersionName(context, "");
					Prefs.setUserPhone(context, "");
					Prefs.setUserUid(context, "");
					Prefs.setUserPwd(context, "");
					Prefs.setUserType(context, "");
					
					/* Delete all telco */
					try {
						// A failure here is swallowed, so logout still goes on to start
						// MainActivity.
						TelcoBLL telcoBLL = new TelcoBLL(context);
						telcoBLL.deleteAllTelco();
					} catch (Exception e) {
						
					}
					
					/* Launch Main activity */
					Intent intent = new Intent(context, MainActivity.class);
					// NEW_TASK is needed because PrefsFragment passes the application context, not
					// an Activity; CLEAR_TOP removes the activities above an existing
					// MainActivity.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					
					return true;
				}
			});
		}
	}
	
	/**
	 * SetVersionNameTextView
	 * @param context
	 * @param versionNameTextView
	 */
	public static void SetVersionNameTextView(final Context context, Preference versionNameTextView) {
		if (versionNameTextView != null) {
			// Set the versionNameTextView summary
			String versionName = "";
			try {
				// If the lookup fails, the summary is set to the empty string.
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;
			} catch (Exception e) {
				
			}
			versionNameTextView.setSummary(versionName);
		}
	}

	/*
	 * PrefsFragment
	 */
	@SuppressLint("NewApi")
	public static class PrefsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle aSavedState) {
			super.onCreate(aSavedState);
			
			Context anAct = getActivity().getApplicationContext();
			
			// Resolves the xml resource id by name from the fragment's pref-resource argument, so
			// this one fragment class serves every header.
			int thePrefRes = anAct.getResources().getIdentifier(getArguments().getString("pref-resource"), "xml", anAct
					.getPackageName());
			addPreferencesFromResource(thePrefRes);
			
			Context context = anAct;
			SetLogoutButton(context, findPreference("logoutButton"));
			SetVersionNameTextView(context, findPreference("versionNameTextView"));
		}
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		
		switch (item.getItemId()) {
			
			// Close this activity
			case android.R.id.home:
				// The up button only closes this screen.
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
}
