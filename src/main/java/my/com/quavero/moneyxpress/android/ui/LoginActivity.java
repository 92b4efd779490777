/*
 * Signs a user in to a client account service and saves the returned account settings in Prefs
 * before handing over to DeviceActivity. onCreate binds the views, and a refreshLogin extra makes
 * it hide the form and log in at once with the stored credentials. login checks for a network
 * connection and then starts LoginTask, which makes the account call off the UI thread. Its
 * onPostExecute restores the form, then either reports the error or stores the results and opens
 * the next screen.
 */
package my.com.quavero.moneyxpress.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import my.com.quavero.clientaccthelper.android.bll.ClientAcctBLL;
import my.com.quavero.clientaccthelper.android.info.ClientAcctInfo;
import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.preferences.PrefsActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.common.device.DeviceActivity;

public class LoginActivity extends SherlockActivity {

	/**
	 * Bound once in onCreate and shared with LoginTask, whose callbacks change their enabled state
	 * and visibility.
	 */
	protected EditText _loginUidEditText;
	protected EditText _loginPwdEditText;
	protected Button _loginButton;
	protected ProgressBar _loginProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		_loginUidEditText = (EditText) findViewById(R.id.loginUidEditText);
		_loginPwdEditText = (EditText) findViewById(R.id.loginPwdEditText);
		_loginButton = (Button) findViewById(R.id.loginButton);
		_loginProgressBar = (ProgressBar) findViewById(R.id.loginProgressBar);
		// Hidden at start and shown only while LoginTask is running.
		_loginProgressBar.setVisibility(View.INVISIBLE);

		// With the refreshLogin extra, the stored credentials are loaded, the whole form is hidden
		// behind the refresh text, and the login starts with no button press; a failed network
		// check brings the form back through showLoginForm inside login.
		if (getIntent().getBooleanExtra("refreshLogin", false)) {
			_loginUidEditText.setText(Prefs.getCaUid(this));
			_loginPwdEditText.setText(Prefs.getCaPwd(this));

			_loginUidEditText.setVisibility(View.INVISIBLE);
			_loginPwdEditText.setVisibility(View.INVISIBLE);
			_loginButton.setVisibility(View.INVISIBLE);

			ImageView imgView = (ImageView) findViewById(R.id.loginImageView);
			imgView.setVisibility(View.INVISIBLE);

			TextView txtView = (TextView) findViewById(R.id.loginRefreshTextView);
			txtView.setVisibility(View.VISIBLE);

			try {
				login(null);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		// Runs in both modes: the password field stays gone and is filled from Prefs, so login
		// always sends the stored password.
		_loginPwdEditText.setVisibility(View.GONE);
		_loginPwdEditText.setText(Prefs.getCaPwd(this));
	}

	/**
	 * Locks or unlocks all inputs together; the task disables them before the call and enables
	 * them again afterwards.
	 */
	private void setEnabled(Boolean enabled) {
		_loginUidEditText.setEnabled(enabled);
		_loginPwdEditText.setEnabled(enabled);
		_loginButton.setEnabled(enabled);
	}

	/**
	 * Undoes the refresh-mode hiding; the password field is left out, so it stays gone.
	 */
	private void showLoginForm() {
		_loginUidEditText.setVisibility(View.VISIBLE);
		_loginButton.setVisibility(View.VISIBLE);
		findViewById(R.id.loginImageView).setVisibility(View.VISIBLE);
		findViewById(R.id.loginRefreshTextView).setVisibility(View.INVISIBLE);
	}

	// --- ActionBar menu creation
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.prefsMenu:
			Intent intent = new Intent(this, PrefsActivity.class);
			startActivity(intent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	// --- login button click
	public void login(View view) throws Exception {
		try {
			if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
				Toast.makeText(this, R.string.loginNoConnection, Toast.LENGTH_LONG).show();
				showLoginForm();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			showLoginForm();
			// Rethrown after the toast, so the caller also sees the failure.
			throw e;
		}

		String loginUid = _loginUidEditText.getText().toString();
		String loginPwd = _loginPwdEditText.getText().toString();
		String loginType = "carserws";

		LoginTask task = new LoginTask();
		// The arguments go in the order doInBackground reads them by index: an empty first value,
		// user id, password, then login type.
		task.execute("", loginUid, loginPwd, loginType);
	}

	// --- LoginTask
	private class LoginTask extends AsyncTask<String, Integer, ClientAcctInfo> {

		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
		 * UI thread after doInBackground returns.
		 */
		private Exception _exception = null;

		// Before
		protected void onPreExecute() {
			super.onPreExecute();
			setEnabled(false);
			_loginProgressBar.setVisibility(View.VISIBLE);
		}

		// During
		protected ClientAcctInfo doInBackground(String... name) {
			ClientAcctInfo info = null;
			try {
				ClientAcctBLL clientAcctBLL = new ClientAcctBLL();
				info = clientAcctBLL.login(name[0], name[1], name[2], name[3]);
			} catch (Exception e) {
				_exception = e;
			}

			return info;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		// After
		protected void onPostExecute(ClientAcctInfo result) {
			setEnabled(true);
			// The form is restored on every outcome; on success the activity finishes right after.
			showLoginForm();
			_loginProgressBar.setVisibility(View.INVISIBLE);
			Context context = LoginActivity.this;
			if (_exception != null) {
				Common.handleException(context, _exception);
			} else if (isCancelled()) {
				Toast.makeText(context, R.string.loginCancelMessage, Toast.LENGTH_LONG).show();
			} else if (result == null) {
				Toast.makeText(context, R.string.loginNullMessage, Toast.LENGTH_LONG).show();
			} else {
				// The id is stored upper-cased as the credential but unchanged as the merchant
				// number.
				Prefs.setCaUid(context, result.acct_uid.toUpperCase());
				Prefs.setCaPwd(context, result.acct_pwd);
				Prefs.setCaEncKey(context, result.getEncKey());
				Prefs.setCaEncIv(context, result.getEncIv());
				Prefs.setCaEncData(context, result.getEncData());

				Prefs.setMerchantNo(context, result.acct_uid);

				// The _wsver_ placeholder in the returned URL becomes the app's web service
				// version with dots turned into underscores, so version 1.2 is stored as 1_2.
				String wsUrl = result.getTbsErpWsUrl().replace("_wsver_", Common.getCarserWsVersion(context).replace(".", "_"));
				Prefs.setCaCarserWsUrl(context,wsUrl );
				Prefs.setCaGcmWsUrl(context, result.getTbsMsgrWsUrl());

				// A missing or empty StockListBatchCount falls back to 30 before parsing.
				String batchCount = result.getLoginMiscKeyValue("StockListBatchCount");
				if (Util.StringIsNullOrEmpty(batchCount)) {
					batchCount = "30";
				}
				Prefs.setCaStockListBatchCount(context, Integer.parseInt(batchCount));

				// A missing RegDevice value defaults to true; Boolean.valueOf treats any text
				// other than "true", in any letter case, as false.
				String regDevice = result.getLoginMiscKeyValue("RegDevice");
				if (Util.StringIsNullOrEmpty(regDevice)) {
					regDevice = "true";
				}
				Prefs.setCaRegDevice(context, Boolean.valueOf(regDevice));

				Prefs.setAppVersionName(context, Common.getAppVersionName(context));

				// The device registration id and the company list are cleared on each successful
				// login.
				Prefs.setGcmRegId(context, "");
				Prefs.setCompanyList(context, null);

				Intent intent = new Intent(LoginActivity.this, DeviceActivity.class);
				// Clearing the top and then finishing this activity keeps the login screen off the
				// back stack once DeviceActivity opens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("showError", false);
				context.startActivity(intent);

				LoginActivity.this.finish();
			}
		}

	}
}
