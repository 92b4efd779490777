/*
 * Second step of setting or changing the user's password: it takes the current password from the
 * intent extra "password", asks for a new one twice and validates both. A background task saves it
 * through UserBLL for the user id held in Prefs. When that returns true the new password is also
 * written to Prefs, RESULT_OK goes back to the caller and the screen closes.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.user.UserBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class ChangePassword2Activity extends SherlockActivity {

	protected Button btnChangePassword;
	protected Button btnBack;
	protected EditText _newPasswordEditText;
	protected EditText _newPassword2EditText;
	protected ProgressBar _searchProgressBar;
	protected RelativeLayout _mainViewGroup;
	
	protected Boolean _actionBarEnabled = true;
	protected String _userId = "";
	/**
	 * From the launching intent; empty selects the set wording, anything else, including a missing
	 * extra that yields null, selects the change wording.
	 */
	protected String _password = "";
	/**
	 * Kept so onPostExecute stores in Prefs exactly the value that was passed to saveUserPassword.
	 */
	protected String _newPassword = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        _userId = Prefs.getUserUid(this);
        
		setContentView(R.layout.change_password2);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_password = this.getIntent().getStringExtra("password");
		
        _mainViewGroup = (RelativeLayout) this.findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) this.findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(View.INVISIBLE);
        
        btnChangePassword = (Button) this.findViewById(R.id.btnChangePassword);
        btnBack = (Button) this.findViewById(R.id.btnBack);
        _newPassword2EditText = (EditText) this.findViewById(R.id.newPassword2EditText);
        _newPasswordEditText = (EditText) this.findViewById(R.id.newPasswordEditText);
		
		if ("".equals(_password))
		{
			btnChangePassword.setText(R.string.setPassword);
			setTitle("Set Password");
		}
		else
		{
			btnChangePassword.setText(R.string.changePassword);
			setTitle("Change Password");
		}
		
		btnChangePassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				ChangePassword2Activity.this.changePassword();
			}
        });
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChangePassword2Activity.this.finish();
			}
        });
    }
	
	/**
	 * Reached from both the button and the save menu item. Checks run in order: network, new
	 * password blank, shorter than 6, confirmation blank, mismatch. Both entries are trimmed
	 * first, so "  abc12 " becomes "abc12", length 5, and is rejected as too short, while "abcdef"
	 * passes.
	 */
	private void changePassword()
	{
		if (NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY) == false)
		{
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else
		{
			String password = _newPasswordEditText.getText().toString().trim();
			String password2 = _newPassword2EditText.getText().toString().trim();
			
			if ("".equals(password))
			{
				Toast.makeText(this, this.getString(R.string.newPasswordBlank), Toast.LENGTH_LONG).show();
			}
			else if (password.length() < 6)
			{
				Toast.makeText(this, this.getString(R.string.newPasswordLessThan6Digits), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(password2))
			{
				Toast.makeText(this, this.getString(R.string.newPassword2Blank), Toast.LENGTH_LONG).show();
			}
			else if (password.equals(password2) == false)
			{
				Toast.makeText(this, this.getString(R.string.newPasswordNotMatch), Toast.LENGTH_LONG).show();
			}
			else
			{
				_newPassword = password;
				ChangePasswordTask task = new ChangePasswordTask();
				task.execute(password);
			}
		}
	}
	
	/**
	 * Also disables the change button, so a second tap cannot start another save while one is
	 * running; the flag blocks the menu the same way.
	 */
	private void setEnabled(Boolean isEnabled)
	{
		_mainViewGroup.setEnabled(isEnabled);
		btnChangePassword.setEnabled(isEnabled);
		_actionBarEnabled = isEnabled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) 
	{
		com.actionbarsherlock.view.MenuInflater inflater = this.getSupportMenuInflater();
	    inflater.inflate(R.menu.general_register_actionbar, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Stays true while disabled, so menu taps are consumed without acting.
		boolean retValue = true;
		
		if (_actionBarEnabled)
		{
			switch (item.getItemId()) 
			{    
		        case android.R.id.home:
		        {
		        	this.finish();
		        	break;
		        }
		        
		        case R.id.cancelMenu:			        
		        {
		        	this.finish();
		        	break;
		        }
		        
		        case R.id.saveMenu:			        
		        {
		        	this.changePassword();
		        	break;
		        }
			
		        default:
		        {
		        	retValue = super.onOptionsItemSelected(item);
		        }
		    }
		}
		
		return retValue;
	}
	
	/**
	 * Saves params[0], the validated new password, for _userId.
	 */
	private class ChangePasswordTask extends AsyncTask<String, Integer, Boolean>
    {
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			ChangePassword2Activity.this.setEnabled(false);
			ChangePassword2Activity.this._searchProgressBar.setVisibility(View.VISIBLE);
		}
			
		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean retVal = null;
			
			try
			{
				UserBLL bll = new UserBLL(ChangePassword2Activity.this);
				retVal = bll.saveUserPassword(_userId, params[0]);
			}
			catch (Exception ex)
			{
				// Stored for onPostExecute, which shows its message on the UI thread.
				_exception = ex;
			}
			
			return retVal;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			ChangePassword2Activity.this.setEnabled(true);
			ChangePassword2Activity.this._searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = ChangePassword2Activity.this;
			
			// A false or null result without an exception falls through to the fixed failure
			// message.
			if (_exception != null)
			{
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			else if (this.isCancelled())
			{
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			}
			else if (result != null && result)
			{
				Toast.makeText(context, R.string.passwordSaveSuccessMessage, Toast.LENGTH_LONG).show();
				// The locally stored password is replaced only after saveUserPassword returned
				// true.
				Prefs.setUserPwd(ChangePassword2Activity.this, _newPassword);
				
				Intent intent = new Intent(); 
				ChangePassword2Activity.this.setResult(Activity.RESULT_OK, intent); 
				ChangePassword2Activity.this.finish();
			}
			else
			{
				Toast.makeText(context, "Password could not be saved.", Toast.LENGTH_LONG).show();
			}
		}
    }
	
}
