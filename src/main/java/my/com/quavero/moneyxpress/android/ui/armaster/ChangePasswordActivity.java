/*
 * Runs the first step of setting or changing the user's password, using the user id, phone and
 * password stored in Prefs. requestOTP checks the input and starts RequestOTPTask. On a background
 * thread, the task compares the typed current password with the stored one and, on a match, keeps
 * the code returned by ArmasterBLL in _otp. next compares the typed code with _otp and opens
 * ChangePassword2Activity with request code 2. onActivityResult closes this screen with RESULT_OK
 * once that step succeeds.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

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
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class ChangePasswordActivity extends SherlockActivity
{
	protected RelativeLayout _mainViewGroup;
	protected RelativeLayout _currentPasswordTitleViewGroup;
	protected RelativeLayout _currentPasswordViewGroup;
	protected EditText _currentPasswordEditText;
	protected EditText _otpEditText;
	protected Button btnRequestOTP;
	protected Button btnNext;
	protected Button btnBack;
	/**
	 * While false, onOptionsItemSelected consumes every menu item without acting on it, so the
	 * screen can't be left from the action bar while RequestOTPTask runs.
	 */
	protected Boolean _actionBarEnabled = true;
	protected ProgressBar _searchProgressBar;
	protected String _userId = "";
	protected String _phone = "";
	/**
	 * Holds the error text set by RequestOTPTask when the typed current password differs from the
	 * stored one. Empty means the last check passed; onPostExecute shows the text as a toast when
	 * it is non-empty.
	 */
	protected String _isCurrentPasswordMatch = "";
	/**
	 * Code returned by the last successful request, which next compares with the user's entry. It
	 * starts empty and a blank entry is rejected first, so next can't pass before a request has
	 * filled it.
	 */
	protected String _otp = "";
	/**
	 * Stored password from Prefs. Empty selects set-password mode; non-empty selects
	 * change-password mode and is compared with the typed current password.
	 */
	protected String _password = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
		// Get userId, phone and password
        _userId = Prefs.getUserUid(this);
        _phone = Prefs.getUserPhone(this);
        _password = Prefs.getUserPwd(this);
        
        setContentView(R.layout.change_password);
        /* Sherlock Action Bar */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Link controllers
        _mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
        _currentPasswordTitleViewGroup = (RelativeLayout)findViewById(R.id.currentPasswordTitleViewGroup);
        _currentPasswordViewGroup = (RelativeLayout)findViewById(R.id.currentPasswordViewGroup);
        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(View.INVISIBLE);
        // If password is empty, then meaning its set password, else its change password
        if ("".equals(_password))
        {
        	_currentPasswordTitleViewGroup.setVisibility(View.GONE);
        	_currentPasswordViewGroup.setVisibility(View.GONE);
            setTitle("Set Password");
        }
        else
        {
        	_currentPasswordTitleViewGroup.setVisibility(View.VISIBLE);
        	_currentPasswordViewGroup.setVisibility(View.VISIBLE);
            setTitle("Change Password");
        }
        btnRequestOTP = (Button)findViewById(R.id.btnRequestOTP);
        btnNext = (Button)findViewById(R.id.btnNext);
        btnBack = (Button)findViewById(R.id.btnBack);
        
        _currentPasswordEditText = (EditText)findViewById(R.id.currentPasswordEditText);
		_otpEditText = (EditText)findViewById(R.id.otpEditText);
		
        // RequestOTP button event
        btnRequestOTP.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	requestOTP();
            }
        });
        // Next button event
        btnNext.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	next();
            }
        });
        // Back button event
        btnBack.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	finish();
            }
        });
	}

	/**
	 * Request OTP
	 */
	private void requestOTP()
	{
        // Check network connection
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) 
        {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        }
        else
        {
            // Get CurrentPassword text
            String currentPassword = _currentPasswordEditText.getText().toString().trim();
            // Check if current password is blank if not a new password
            if (!"".equals(_password) && "".equals(currentPassword))
            {
           	    Toast.makeText(this, getString(R.string.currentPasswordBlank), Toast.LENGTH_LONG).show();
            }
            // Check if phone is blank
            else if ("".equals(_phone))
            {
           	    Toast.makeText(this, getString(R.string.phoneBlank), Toast.LENGTH_LONG).show();
            }
            else
            {                
                // Execute RequestOTPTask
                RequestOTPTask requestOTPTask = new RequestOTPTask();
                // Passes the trimmed current password as params[0]; the comparison with the stored
                // password happens inside the task, not here.
                requestOTPTask.execute(currentPassword);
            }
        }
	}
	/**
	 * Go to the next screen
	 */
	private void next()
	{
        // Check network connection
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) 
        {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        }
        else
        {
	        // Get OTP
	        String otpText = _otpEditText.getText().toString().trim();
	        // Check if OTP is blank
	        if ("".equals(otpText))
	        {
	       	    Toast.makeText(this, getString(R.string.otpBlank), Toast.LENGTH_LONG).show();
	        }
	        // Check if OTP is match
	        else if (!otpText.equals(_otp))
	        {
	       	    Toast.makeText(this, getString(R.string.otpNotMatch), Toast.LENGTH_LONG).show();
	        }
	        else
	        {
	        	Intent intent = new Intent(this, ChangePassword2Activity.class);
	        	// Hands the stored password to the next screen, so it gets the same value this
	        	// screen checked against.
	        	intent.putExtra("password", _password);
	        	// Request code 2 must match the check in onActivityResult, the only place that
	        	// reacts to this screen's result.
	        	startActivityForResult(intent, 2);
	        }
        }
	}
	/**
	 * When the next screen finishes successfully, finish with success too
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Check which request we're responding to
		if (requestCode == 2) 
		{
			// Make sure the request was successful
			if (resultCode == RESULT_OK) 
			{
				Intent intent	= new Intent();
				// Passes success back to the screen that started this one, then closes, so both
				// steps leave the stack together.
				setResult(RESULT_OK, intent);
				
				finish();
			}
		}
	}
	/**
	 * Enabled just the main screen
	 * 
	 * @param enabled
	 */
	private void setEnabled(Boolean enabled)
	{			
		// Enabled controllers
		_mainViewGroup.setEnabled(enabled);
		
		// The main layout view's own enabled state is set above; this flag also makes
		// onOptionsItemSelected ignore menu items while disabled.
		_actionBarEnabled = enabled;
	}
	
	/* Create Sherlock Action Bar menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
	    
	    return true;
	}
	// Create Sherlock Action Bar event
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// When disabled, returns true so the item counts as handled and the base class never sees
		// it.
		if (_actionBarEnabled)
		{
		    switch (item.getItemId()) 
		    {
	            case R.id.cancelMenu:
	            // Cancel and the Up arrow both close the screen without setting a result, so the
	            // caller receives no RESULT_OK.
	            case android.R.id.home:
	            	finish();
	                return true;
		    }
		    
		    return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	

	/* Request OTP task */
	private class RequestOTPTask extends AsyncTask<String, Integer, Boolean> 
	{
		private Exception _exception = null;

		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// Disables the screen and shows the spinner before the background work starts;
			// onPostExecute undoes both.
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
			
		}

		// input parameter indicate string param passed in execute() parameter
		// return value is passed to onPostExecute
		@Override
		protected Boolean doInBackground(String... params) 
		{
			try 
			{
				// Init business layer
				ArmasterBLL armasterBLL = new ArmasterBLL(ChangePasswordActivity.this);
				
				// Check if current password is match
				if (!_password.equals(params[0]))
				{
					_isCurrentPasswordMatch = "Current password not match. Not allowed to change password.";
					
					return null;
				}
				else
				{
					_isCurrentPasswordMatch = "";
					
					// Request OTP
					_otp = armasterBLL.requestPasswordOTP(_phone);
				}
			}
			catch (Exception ex) 
			{
				_exception = ex;
				
				return null;
			}
			
			return true;
		}
		
		// Update the UI or controls
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{			
			// Enabled controllers
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			
			Context context = ChangePasswordActivity.this;
			
			// The cases are tested in order, so an exception message takes precedence over the
			// cancel, mismatch and result checks. A true result with an empty _otp is reported as
			// a failed request.
			if (_exception != null)
			{
				// Display exception
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();				
			}
			else if (isCancelled())
			{
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();				
			}
			else if (!"".equals(_isCurrentPasswordMatch))
			{
				Toast.makeText(context, _isCurrentPasswordMatch, Toast.LENGTH_LONG).show();
			}
			else if (result != null && result && !"".equals(_otp))
			{
				Toast.makeText(context, R.string.otpRequestSuccessMessage, Toast.LENGTH_LONG).show();
			}
			else if (result != null && result && "".equals(_otp))
			{
				Toast.makeText(context, R.string.otpRequestFailMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
