/*
 * Logs in by phone number and password. When the reply is not a rejection, it is taken as the user
 * id. LoginTask calls UserBLL.loginByPhone in the background, and on a usable reply fetches the
 * user type through ArmasterBLL. The UI thread then saves phone, uid, password and type through
 * Prefs, finishes and starts MainActivity. The refreshLogin extra triggers the same hidden
 * auto-login as the id screen, using the saved phone. The Reset Password link runs
 * ResetPasswordTask, which sends the phone with an empty password and shows the reply. The
 * Register Now link opens Sponsoring1Activity. Both tasks disable the same form and show the same
 * progress bar.
 */
package my.com.quavero.moneyxpress.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.user.UserBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.preferences.PrefsActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.Sponsoring1Activity;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class UserLoginByPhoneActivity extends SherlockActivity {

	protected EditText _loginPhoneEditText;
	protected EditText _loginPwdEditText;
	protected Button _loginButton;
	protected ProgressBar _loginProgressBar;

	/**
	 * Clickable text links; they are underlined via HTML in onCreate and get their click listeners
	 * at the end of onCreate.
	 */
	protected TextView _resetPasswordTextView;
	protected TextView _registerNowTextView;

	/**
	 * _loginPhone is set by both login() and resetPassword(), so it holds whichever ran last.
	 * _userType is written in doInBackground and read in onPostExecute, which AsyncTask runs after
	 * the background work completes.
	 */
	protected String _loginPhone = "";
	protected String _loginUid = "";
	protected String _loginPwd = "";
	protected String _userType = "";
	/**
	 * Refers to the running reset task and is set back to null when that task finishes or is
	 * cancelled.
	 */
	protected ResetPasswordTask _resetPasswordTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_login_by_phone);

		_loginPhoneEditText = (EditText) this
				.findViewById(R.id.loginPhoneEditText);
		_loginPwdEditText = (EditText) this.findViewById(R.id.loginPwdEditText);
		_loginButton = (Button) this.findViewById(R.id.loginButton);
		_loginProgressBar = (ProgressBar) this
				.findViewById(R.id.loginProgressBar);
		_resetPasswordTextView = (TextView) this
				.findViewById(R.id.resetPasswordTextView);
		_registerNowTextView = (TextView) this
				.findViewById(R.id.registerNowTextView);

		_loginProgressBar.setVisibility(View.INVISIBLE);

		_resetPasswordTextView.setText(Html.fromHtml("<u>Reset Password</u>"));
		_registerNowTextView.setText(Html.fromHtml("<u>Register Now</u>"));

		boolean refreshLogin = this.getIntent().getBooleanExtra(
				"refreshLogin", false);

		// Unlike the id screen, refresh mode fills in the saved phone rather than a user id.
		if (refreshLogin) {
			_loginPhoneEditText.setText(Prefs.getUserPhone(this));
			_loginPwdEditText.setText(Prefs.getUserPwd(this));

			_loginPhoneEditText.setVisibility(View.INVISIBLE);
			_loginPwdEditText.setVisibility(View.INVISIBLE);
			_loginButton.setVisibility(View.INVISIBLE);

			this.findViewById(R.id.loginImageView)
					.setVisibility(View.INVISIBLE);
			this.findViewById(R.id.loginRefreshTextView)
					.setVisibility(View.VISIBLE);

			// onCreate cannot throw checked exceptions, so a failure from login is shown as a
			// toast here.
			try {
				this.login(null);
			}
			catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		// The listeners are attached after the refresh branch, but the links stay usable in either
		// mode.
		_resetPasswordTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				resetPassword();
			}
		});
		
		_registerNowTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				registerNow();
			}
		});

	}
	
	/**
	 * Starts Sponsoring1Activity with a "registerNow" extra, whose key and value are the same
	 * string.
	 */
	public void registerNow() {
		Intent intent = new Intent(this, Sponsoring1Activity.class);
		intent.putExtra("registerNow","registerNow");
		startActivity(intent);
	}
	
	/**
	 * Only the phone is required; the password field is ignored. The connectivity toast uses a
	 * string resource from the card holder search texts.
	 */
	public void resetPassword() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this,
					R.string.cardHolderSearchNoConnection,
					Toast.LENGTH_LONG).show();
			return;
		}

		_loginPhone = _loginPhoneEditText.getText().toString();

		if ("".equals(_loginPhone)) {
			Toast.makeText(this,
					getString(R.string.userLoginUserPhoneBlank),
					Toast.LENGTH_LONG).show();
		}else{
			// A new task is created on each click, replacing the previous reference.
			_resetPasswordTask = new ResetPasswordTask();
			_resetPasswordTask.execute(new String[] { _loginPhone });
		}

	}

	private void setEnabled(Boolean enabled) {

		_loginPhoneEditText.setEnabled(enabled);
		_loginPwdEditText.setEnabled(enabled);
		_loginButton.setEnabled(enabled);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.main_actionbar, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch (item.getItemId()) {
		case R.id.prefsMenu:
			Intent intent = new Intent(this, PrefsActivity.class);
			this.startActivity(intent);
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void onBackPressed() {
		// Go to the home screen instead of leaving the login page
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The View argument is not read, so onCreate passes null. The phone is checked before the
	 * password, so at most one blank-field toast appears.
	 */
	public void login(View view) throws Exception {

		try {

			if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
				Toast.makeText(this, R.string.loginNoConnection,
						Toast.LENGTH_LONG).show();
				return;
			}

		}
		catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			throw e;
		}

		_loginPhone = _loginPhoneEditText.getText().toString();
		_loginPwd = _loginPwdEditText.getText().toString();

		if ("".equals(_loginPhone)) {
			Toast.makeText(this,
					getString(R.string.userLoginUserPhoneBlank),
					Toast.LENGTH_LONG).show();
		}
		else if ("".equals(_loginPwd)) {
			Toast.makeText(this,
					getString(R.string.userLoginUserPwdBlank),
					Toast.LENGTH_LONG).show();
		}
		else {
			LoginTask loginTask = new LoginTask();
			loginTask.execute(new String[] { _loginPhone, _loginPwd });
		}
	}

	/**
	 * The params are {phone, pwd}. The string result is either a rejection message, an empty
	 * string, or a value stored as the user id on success.
	 */
	private class LoginTask extends AsyncTask<String, Integer, String> {

		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			UserLoginByPhoneActivity.this.setEnabled(false);
			UserLoginByPhoneActivity.this._loginProgressBar
					.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			try {
				UserBLL userBLL = new UserBLL(UserLoginByPhoneActivity.this);
				ArmasterBLL armasterBLL = new ArmasterBLL(
						UserLoginByPhoneActivity.this);
				result = userBLL.loginByPhone(params[0], params[1]);

				// The user type is fetched only for a reply that matches neither rejection message
				// and is not empty; that reply is passed as the user id.
				if (!"Invalid user phone/password.".equals(result)
						&& !"This phone no. registered under more than 1 user. Not allowed to login."
								.equals(result) && !"".equals(result))
					_userType = armasterBLL.getUserType(result);

			}
			catch (Exception e) {
				// Any failure, including in getUserType, is kept for onPostExecute and clears the
				// result.
				_exception = e;
				result = null;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {

			UserLoginByPhoneActivity.this.setEnabled(true);
			UserLoginByPhoneActivity.this._loginProgressBar
					.setVisibility(View.INVISIBLE);

			Context context = UserLoginByPhoneActivity.this;

			// Branches are checked in order: exception, cancellation, the three rejection replies,
			// then success.
			if (_exception != null) {
				Common.handleException(context, _exception);
			}
			else if (this.isCancelled()) {
				Toast.makeText(context, R.string.loginCancelMessage,
						Toast.LENGTH_LONG).show();
			}
			else if ("Invalid user phone/password.".equals(result)
					|| "This phone no. registered under more than 1 user. Not allowed to login."
							.equals(result) || "".equals(result)) {
				// An empty reply is shown as the loginNullMessage resource, and a rejection
				// message is shown verbatim. The form is then unhidden for retyping.
				Toast.makeText(context, "".equals(result) ? getString(R.string.loginNullMessage) : result,
						Toast.LENGTH_LONG).show();
				_loginPhoneEditText.setVisibility(View.VISIBLE);
				_loginPwdEditText.setVisibility(View.VISIBLE);
				_loginButton.setVisibility(View.VISIBLE);
				UserLoginByPhoneActivity.this.findViewById(R.id.loginImageView)
						.setVisibility(View.VISIBLE);
				UserLoginByPhoneActivity.this.findViewById(R.id.loginRefreshTextView)
						.setVisibility(View.INVISIBLE);
			}
			else {
				Prefs.setUserPhone(context, _loginPhone);
				// The reply itself is stored as the user id.
				Prefs.setUserUid(context, result);
				Prefs.setUserPwd(context, _loginPwd);
				
				// The type is saved upper-cased and trimmed, so " abc " becomes "ABC".
				Prefs.setUserType(context,_userType.toUpperCase().trim());

				UserLoginByPhoneActivity.this.finish();
				
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
				// removes activities above it, instead of stacking a new one.
				startActivity(new Intent(UserLoginByPhoneActivity.this,
						MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		}
	}
	
	/**
	 * Reuses loginByPhone with an empty password as the reset request. The reply text decides
	 * which message is shown.
	 */
	private class ResetPasswordTask extends AsyncTask<String, Integer, String> {

		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			UserLoginByPhoneActivity.this.setEnabled(false);
			UserLoginByPhoneActivity.this._loginProgressBar
					.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			try {
				UserBLL userBLL = new UserBLL(UserLoginByPhoneActivity.this);
				result = userBLL.loginByPhone(params[0], "");
			}
			catch (Exception e) {
				_exception = e;
				result = null;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			_resetPasswordTask = null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			_resetPasswordTask = null;
			UserLoginByPhoneActivity.this.setEnabled(true);
			UserLoginByPhoneActivity.this._loginProgressBar
					.setVisibility(View.INVISIBLE);

			Context context = UserLoginByPhoneActivity.this;
			
			// Branches are checked in order: exception, null reply, the exact success text mapped
			// to resetPasswordSuccess, then any other non-empty reply shown as is. An empty reply
			// shows nothing.
			if (_exception != null) {
				Common.handleException(context, _exception);
			}
			else if (result == null) {
				Toast.makeText(context, R.string.cardHolderSearchNullMessage,
						Toast.LENGTH_LONG).show();
			} else if (result != null && "Reset Password Success".equals(result)) {
				Toast.makeText(context, R.string.resetPasswordSuccess,
						Toast.LENGTH_LONG).show();
			} else if(result != null && !"".equals(result)){
				Toast.makeText(context, result,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
