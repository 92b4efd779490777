/*
 * Runs a user id and password login off the UI thread. On success it saves the credentials through
 * Prefs and closes the screen. login() checks connectivity and blank fields on the UI thread, then
 * starts LoginTask. LoginTask disables the form, calls UserBLL.login in the background and handles
 * the reply in onPostExecute. When started with the refreshLogin extra, the screen fills in the
 * saved credentials, hides the form and logs in at once. The form comes back only if the reply is
 * the invalid-credentials message.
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

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.user.UserBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.preferences.PrefsActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class UserLoginActivity extends SherlockActivity {
	
	/**
	 * Bound in onCreate; setEnabled toggles all three while a LoginTask runs.
	 */
	protected EditText _loginUidEditText;
	protected EditText _loginPwdEditText;
	protected Button _loginButton;
	protected ProgressBar _loginProgressBar;
	
	/**
	 * Captured in login() just before the task starts; onPostExecute saves these values rather
	 * than re-reading the fields.
	 */
	protected String _loginUid = "";
	protected String _loginPwd = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_login);
        
        _loginUidEditText = (EditText)this.findViewById(R.id.loginUidEditText);
        _loginPwdEditText = (EditText)this.findViewById(R.id.loginPwdEditText);
        _loginButton = (Button)this.findViewById(R.id.loginButton);
        _loginProgressBar = (ProgressBar)this.findViewById(R.id.loginProgressBar);
        
        _loginProgressBar.setVisibility(View.INVISIBLE);
        
        boolean refreshLogin = this.getIntent().getBooleanExtra("refreshLogin", false);
        
        // Refresh mode shows only the refresh text while the saved credentials are submitted
        // without user input.
        if(refreshLogin) {
        	_loginUidEditText.setText(Prefs.getUserUid(this));
	    	_loginPwdEditText.setText(Prefs.getUserPwd(this));
	    	
	    	_loginUidEditText.setVisibility(View.INVISIBLE);
	    	_loginPwdEditText.setVisibility(View.INVISIBLE);
	    	_loginButton.setVisibility(View.INVISIBLE);
	    	
	    	((ImageView)this.findViewById(R.id.loginImageView)).setVisibility(View.INVISIBLE);
	    	((TextView)this.findViewById(R.id.loginRefreshTextView)).setVisibility(View.VISIBLE);
	    	
	    	 // onCreate cannot declare checked exceptions, so any exception from login is caught
	    	 // here and shown as a toast.
	    	 try {
	    		 this.login(null);
	    	 }
	    	 catch(Exception e) {
	    		 Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	    	 }
        }
        
    }
    
    private void setEnabled(Boolean enabled) {
    	
    	_loginUidEditText.setEnabled(enabled);
        _loginPwdEditText.setEnabled(enabled);
        _loginButton.setEnabled(enabled);
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = this.getSupportMenuInflater();
    	menuInflater.inflate(R.menu.main_actionbar, menu);
    	return true;
    }
    
    /**
     * Only prefsMenu is handled here, by opening PrefsActivity; other items go to the superclass,
     * whose return value is passed back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    
    	boolean result = false;
    	
    	switch(item.getItemId()) {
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
    
    /**
     * super.onBackPressed is not called, so this activity is not finished and stays in its task
     * behind the home screen.
     */
    public void onBackPressed() {
    	// Go to the home screen instead of leaving the login page
    	Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);     
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    /**
     * The View argument is never read, so null works as in onCreate. Every exit before the task
     * starts leaves the form enabled.
     */
    public void login(View view) throws Exception {
        
        try {
        	
        	if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            	Toast.makeText(this, R.string.loginNoConnection, Toast.LENGTH_LONG).show();
            	return;
            }
        	
        }
        catch (Exception e) {
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        	// The exception is rethrown after its toast, so the caller also sees it.
        	throw e;
        }
        
        _loginUid = _loginUidEditText.getText().toString();
        _loginPwd = _loginPwdEditText.getText().toString();
        
        // The user id is checked first, so at most one blank-field message is shown per attempt.
        if("".equals(_loginUid)) {
        	Toast.makeText(this, getString(R.string.userLoginUserIdBlank), Toast.LENGTH_LONG).show();
        }
        else if("".equals(_loginPwd)) {
        	Toast.makeText(this, getString(R.string.userLoginUserPwdBlank), Toast.LENGTH_LONG).show();
        }
        else {
        	LoginTask loginTask = new LoginTask();
			loginTask.execute(new String[] { _loginUid, _loginPwd });
        }
    }
    
    /**
     * The params are {uid, pwd}. _exception carries a background failure to onPostExecute, which
     * runs on the UI thread.
     */
    private class LoginTask extends AsyncTask<String, Integer, String> {
		
    	private Exception _exception = null;
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			UserLoginActivity.this.setEnabled(false);
			UserLoginActivity.this._loginProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String result = null;
			
			try {
				UserBLL userBLL = new UserBLL(UserLoginActivity.this);
				result = userBLL.login(params[0], params[1]);
			}
			catch(Exception e) {
				_exception = e;
				// A failed call leaves result null; onPostExecute checks _exception before looking
				// at the result.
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
			
			// The form is re-enabled before branching, so every outcome leaves the inputs usable.
			UserLoginActivity.this.setEnabled(true);
			UserLoginActivity.this._loginProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = UserLoginActivity.this;
			
			// Branches are checked in order: exception, cancellation, the exact
			// invalid-credentials text, then success for any other result.
			if(_exception != null) {
				Common.handleException(context, _exception);
			}
			else if(this.isCancelled()) {
				Toast.makeText(context, R.string.loginCancelMessage, Toast.LENGTH_LONG).show();
			}
			else if("Invalid user id/password.".equals(result)) {
				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
				UserLoginActivity.this._loginUidEditText.setVisibility(View.VISIBLE);
				UserLoginActivity.this._loginPwdEditText.setVisibility(View.VISIBLE);
				UserLoginActivity.this._loginButton.setVisibility(View.VISIBLE);
				((ImageView)UserLoginActivity.this.findViewById(R.id.loginImageView)).setVisibility(View.VISIBLE);
				((TextView)UserLoginActivity.this.findViewById(R.id.loginRefreshTextView)).setVisibility(View.INVISIBLE);
			}
			else {
				// Saves the values captured in login(), then finish() closes the screen.
				Prefs.setUserUid(context, _loginUid);
		    	Prefs.setUserPwd(context, _loginPwd);
		    	
		    	UserLoginActivity.this.finish();
			}
		}
	}
}
