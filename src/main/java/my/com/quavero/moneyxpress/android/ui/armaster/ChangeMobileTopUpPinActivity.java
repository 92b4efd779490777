/*
 * Lets the signed-in agent set or change the transaction pin after confirming a one-time code.
 * onCreate starts a background load of the agent's profile, and once it arrives the stored pin
 * decides whether the current-pin rows appear and whether the title reads set or change.
 * Requesting a code first checks the typed current pin through ArmasterBLL when a pin exists, then
 * keeps the returned code in _otp. next compares the typed code with it and opens
 * ChangeMobileTopUpPin2Activity, whose RESULT_OK is passed back to this screen's caller.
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

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class ChangeMobileTopUpPinActivity extends SherlockActivity {

	protected Button btnRequestOTP;
	protected Button btnNext;
	protected Button btnBack;
	protected EditText _currentMobileTopUpPinEditText;
	protected EditText _otpEditText;
	protected ProgressBar _searchProgressBar;
	protected RelativeLayout _mainViewGroup;
	protected RelativeLayout _currentMobileTopUpPinTitleViewGroup;
	protected RelativeLayout _currentMobileTopUpPinViewGroup;
	
	/**
	 * Read by onOptionsItemSelected; setEnabled clears it while a background task runs, so menu
	 * items are consumed without acting.
	 */
	protected Boolean _actionBarEnabled = true;
	protected String _userId = "";
	protected String _phone = "";
	/**
	 * Non-empty only after checkAgentMobileTopUpPin rejected the typed current pin;
	 * RequestOTPTask.onPostExecute shows it as the toast text.
	 */
	protected String _isCurrentMobileTopUpPinMatch = "";
	/**
	 * Code returned by the last successful request; next() requires the typed code to equal it, so
	 * with no request made it stays empty and any typed code is rejected.
	 */
	protected String _otp = "";
	/**
	 * Pin from the agent's profile; empty means the set flow with no current-pin check, otherwise
	 * the change flow that asks for the current pin.
	 */
	protected String _mobileTopUpPin = "";
	/**
	 * Set true only when the profile load yields a non-null first record; until then requestOTP
	 * starts a new load instead of requesting a code.
	 */
	protected Boolean _profileLoaded = false;
	/**
	 * Non-null while a profile load is in flight; cleared in onPostExecute so requestOTP can start
	 * another load.
	 */
	protected GetAgentProfileTask _getAgentProfileTask = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        _userId = Prefs.getUserUid(this);
        _phone = Prefs.getUserPhone(this);
        
		setContentView(R.layout.change_mobile_topup_pin);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        // These groups and the progress bar must be bound before getAgentProfile, because execute
        // runs onPreExecute on this thread and it uses them.
        _mainViewGroup = (RelativeLayout) this.findViewById(R.id.mainViewGroup);
        _currentMobileTopUpPinTitleViewGroup = (RelativeLayout) this.findViewById(R.id.currentMobileTopUpPinTitleViewGroup);
        _currentMobileTopUpPinViewGroup = (RelativeLayout) this.findViewById(R.id.currentMobileTopUpPinViewGroup);
        _searchProgressBar = (ProgressBar) this.findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(View.INVISIBLE);
        
        // The pin is still empty here, so the following call hides the current-pin rows and shows
        // the set title; the profile task calls it again once the real pin is known.
        getAgentProfile();
        getMobileTopUpPin();
        
        btnRequestOTP = (Button) this.findViewById(R.id.btnRequestOTP);
        btnNext = (Button) this.findViewById(R.id.btnNext);
        btnBack = (Button) this.findViewById(R.id.btnBack);
        _currentMobileTopUpPinEditText = (EditText) this.findViewById(R.id.currentMobileTopUpPinEditText);
        _otpEditText = (EditText) this.findViewById(R.id.otpEditText);
		
		btnRequestOTP.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChangeMobileTopUpPinActivity.this.requestOTP();
			}
        });
		
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChangeMobileTopUpPinActivity.this.next();
			}
        });
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChangeMobileTopUpPinActivity.this.finish();
			}
        });
		
    }
	
	/**
	 * Fetches nothing: it only shows or hides the current-pin rows and sets the title from
	 * _mobileTopUpPin as it stands.
	 */
	public void getMobileTopUpPin()
	{
		if ("".equals(_mobileTopUpPin))
		{
			_currentMobileTopUpPinTitleViewGroup.setVisibility(View.GONE);
			_currentMobileTopUpPinViewGroup.setVisibility(View.GONE);
			setTitle("Set Trx. Pin");
		}
		else
		{
			_currentMobileTopUpPinTitleViewGroup.setVisibility(View.VISIBLE);
			_currentMobileTopUpPinViewGroup.setVisibility(View.VISIBLE);
			setTitle("Change Trx. Pin");
		}
	}
	
	public void getAgentProfile()
	{
		if (NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY) == false)
		{
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		}
		else
		{
			_getAgentProfileTask = new GetAgentProfileTask();
			_getAgentProfileTask.execute("");
		}
	}
	
	/**
	 * Guards run in order: network, profile loaded, current pin given when one exists, phone
	 * present; only then is a code requested.
	 */
	private void requestOTP()
	{
		if (NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY) == false)
		{
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else if (_profileLoaded == false)
		{
			// If a load is already running nothing happens, so taps during loading are ignored;
			// otherwise an earlier load that failed or found nothing is retried.
			if (_getAgentProfileTask == null)
			{
				getAgentProfile();
			}
		}
		else
		{
			String currentMobileTopUpPin = _currentMobileTopUpPinEditText.getText().toString().trim();
			
			// Only the change flow needs the current pin; in the set flow an empty entry is passed
			// on and the task never reads it.
			if ("".equals(_mobileTopUpPin) == false && "".equals(currentMobileTopUpPin))
			{
				Toast.makeText(this, this.getString(R.string.currentMobileTopUpPinBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(_phone))
			{
				Toast.makeText(this, this.getString(R.string.phoneBlank), Toast.LENGTH_LONG).show();
			}
			else
			{
				RequestOTPTask task = new RequestOTPTask();
				task.execute(currentMobileTopUpPin);
			}
		}
	}
	
	/**
	 * Example: after a request stored _otp as 4821, typing 4812 shows otpNotMatch and typing 4821
	 * opens the next screen.
	 */
	private void next()
	{
		if (NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY) == false)
		{
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else
		{
			String otp = _otpEditText.getText().toString().trim();
			
			if ("".equals(otp))
			{
				Toast.makeText(this, this.getString(R.string.otpBlank), Toast.LENGTH_LONG).show();
			}
			else if (otp.equals(_otp) == false)
			{
				Toast.makeText(this, this.getString(R.string.otpNotMatch), Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent = new Intent(this, ChangeMobileTopUpPin2Activity.class);
				// Passes the existing pin, empty in the set flow; request code 1 is matched in
				// onActivityResult.
				intent.putExtra("mobileTopUpPin", _mobileTopUpPin);
		    	this.startActivityForResult(intent, 1);				
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only request code 1 is handled; on RESULT_OK this screen reports success to its own
        // caller and closes, so the flow unwinds in one step, while any other result leaves it
        // open for another try.
        switch (requestCode) 
        {
	        case 1:
	        {
	            if (resultCode == Activity.RESULT_OK) 
	            {
	        		Intent intent = new Intent();
	        		this.setResult(Activity.RESULT_OK, intent);
	        		this.finish();
	            }

	            break;
	        }
	        
        }
	}
	
	/**
	 * Each task turns this off in onPreExecute and back on in onPostExecute.
	 */
	private void setEnabled(Boolean isEnabled)
	{
		_mainViewGroup.setEnabled(isEnabled);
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
		// Starts true so that, while disabled, every item is reported as handled without doing
		// anything.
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
			
		        default:
		        {
		        	retValue = super.onOptionsItemSelected(item);
		        }
		    }
		}
		
		return retValue;
	}
	
	/**
	 * Loads the agent records for _userId off the UI thread and keeps the first record's pin.
	 */
	private class GetAgentProfileTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>>
    {
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			ChangeMobileTopUpPinActivity.this.setEnabled(false);
			ChangeMobileTopUpPinActivity.this._searchProgressBar.setVisibility(View.VISIBLE);
		}
			
		@Override
		protected List<ArmasterInfo.Armaster> doInBackground(String... params)
		{
			List<ArmasterInfo.Armaster> retVal = null;
			
			try
			{
				ArmasterBLL bll = new ArmasterBLL(ChangeMobileTopUpPinActivity.this);
				retVal = bll.getArmasterByDbcode(_userId);
			}
			catch (Exception ex)
			{
				// Kept for onPostExecute, which reports it through Common.handleException on the
				// UI thread.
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
		protected void onCancelled() 
		{

		}
		
		@Override
		protected void onPostExecute(List<ArmasterInfo.Armaster> result)
		{
			super.onPostExecute(result);
			// Cleared first, even on failure, so a later requestOTP can start a fresh load.
			_getAgentProfileTask = null;
			ChangeMobileTopUpPinActivity.this.setEnabled(true);
			ChangeMobileTopUpPinActivity.this._searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = ChangeMobileTopUpPinActivity.this;
			
			if (_exception != null)
			{
				Common.handleException(context, _exception);
			}
			else
			{
				if (result == null)
				{
					Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
				}
				else if (result.size() <= 0)
				{
					Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
				}
				else if (result.size() > 0)
				{
					// only the first record is used
					
					ArmasterInfo.Armaster armaster = result.get(0);
					
					// A null first record leaves _profileLoaded false and shows no message.
					if (armaster != null)
					{
						_mobileTopUpPin = armaster.mobile_topup_pin;
						_profileLoaded = true;
						// Re-renders the rows and title now that the real pin is known.
						ChangeMobileTopUpPinActivity.this.getMobileTopUpPin();
					}
				}
			}
		}
    }
	
	/**
	 * Checks the current pin when one exists, then requests a code; params[0] is the trimmed
	 * current pin from requestOTP.
	 */
	private class RequestOTPTask extends AsyncTask<String, Integer, Boolean>
    {
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			ChangeMobileTopUpPinActivity.this.setEnabled(false);
			ChangeMobileTopUpPinActivity.this._searchProgressBar.setVisibility(View.VISIBLE);
		}
			
		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean retVal = null;
			
			try
			{
				ArmasterBLL bll = new ArmasterBLL(ChangeMobileTopUpPinActivity.this);
				Boolean valid = false;
				
				// Set flow: there is no current pin to check, so the code is requested straight
				// away.
				if ("".equals(_mobileTopUpPin))
				{
					_otp = bll.requestOTP(_userId);
					retVal = true;
				}
				else
				{
					valid = bll.checkAgentMobileTopUpPin(_userId, params[0]);
					
					// On a mismatch retVal stays null and no code is requested; the message field
					// carries the reason to onPostExecute.
					if (valid == false)
					{
						_isCurrentMobileTopUpPinMatch = "Current trx. pin not match. Not allowed to change mobile trx. pin.";
					}
					else
					{
						// Cleared before the request so a rejection from an earlier attempt is not
						// shown again.
						_isCurrentMobileTopUpPinMatch = "";
						_otp = bll.requestOTP(_userId);
						retVal = true;
					}
				}
			}
			catch (Exception ex)
			{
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
			ChangeMobileTopUpPinActivity.this.setEnabled(true);
			ChangeMobileTopUpPinActivity.this._searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = ChangeMobileTopUpPinActivity.this;
			
			// Checks run in priority: exception, cancellation, pin mismatch, then success or
			// failure depending on whether the returned code is empty.
			if (_exception != null)
			{
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			else if (this.isCancelled())
			{
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			}
			else if (!"".equals(_isCurrentMobileTopUpPinMatch))
			{
				Toast.makeText(context, _isCurrentMobileTopUpPinMatch, Toast.LENGTH_LONG).show();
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
