/*
 * Runs the final step of a mobile top-up. It takes the agent's transaction PIN and, on a
 * background thread, checks it and both airtime balances before requesting the subscriber top-up.
 * mobileTopup() requires a network connection and a non-empty PIN, then starts MobileTopupTask.
 * The task locks the screen through setEnabled and runs the PIN check, the distributor balance
 * check, the agent balance check and the top-up in that order, stopping at the first failure and
 * recording it in a string field. onPostExecute unlocks the screen and shows one message chosen
 * from those fields and the returned result. On success it returns to MainActivity.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.distributor.DistributorBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;

public class MobileTopUpPinActivity extends SherlockActivity {

	protected Button btnNext;
	protected Button btnBack;
	protected EditText _mobileTopUpPinEditText;	
	protected TextView _statusTextView;
	protected RelativeLayout _mainViewGroup;	
	protected ProgressBar _searchProgressBar;
	protected Boolean _actionBarEnabled = true;
	/**
	 * This field and the two sufficiency fields act as failure flags, where non-empty means that
	 * check failed. Their text is never displayed, because onPostExecute shows string resources
	 * instead. Each flag is cleared only when its own check passes on a later run.
	 */
	protected String _checkAgentMobileTopUpPin = "";	
	protected String _userId = "";	
	protected String _parentPackage = "";
	protected String _parentAcctUid = "";
	protected String _parentAcctPwd = "";
	protected String _parentAcctNo = "";
	protected String _parentPhone = "";
	protected String _parentTelco = "";
	protected String _isAgentAirtimeSufficient = "";
	protected String _isDistributorAirtimeSufficient = "";
	protected String _status = "";
	protected String _statusMsg = "";	
	/**
	 * Result of the top-up request, set only when every check has passed.
	 */
	protected Boolean _result = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
      
	  // The logged-in user's id, used as the agent id for every check and for the top-up request.
	  _userId = Prefs.getUserUid(this);
	  
	  setContentView(R.layout.mobile_topup_pin);
	  
	  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
      _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
      _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
    
      Intent intent = getIntent();
      // parentPackage carries the amount without the currency prefix, for example "30", and the
      // task parses it as a double.
      _parentPackage	= intent.getStringExtra("parentPackage");  
      _parentAcctUid	= intent.getStringExtra("parentAcctUid");
      _parentAcctPwd	= intent.getStringExtra("parentAcctPwd");
      _parentAcctNo		= intent.getStringExtra("parentAcctNo");
      _parentPhone = intent.getStringExtra("parentPhone");
      _parentTelco = intent.getStringExtra("parentTelco");          
      
      // hide the progress bar until a top up runs
      _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
      
      _statusTextView = (TextView) findViewById(R.id.statusTextView);
	  _mobileTopUpPinEditText = (EditText) findViewById(R.id.mobileTopUpPinEditText);	  
      btnNext = (Button)findViewById(R.id.btnNext);
      btnBack = (Button)findViewById(R.id.btnBack);
      
      // initialise the status text view
      _statusTextView.setVisibility(View.GONE);     

      btnNext.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
             mobileTopup();
          }
      });
      
      btnBack.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
             finish();
          }
      });      
	}
	
	
	private void mobileTopup() {

    	// Without a connection nothing else happens, not even the PIN check.
    	if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
    		Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show(); 
    	}
    	else {

    		String mobileTopUpPin = this._mobileTopUpPinEditText.getText().toString().trim();
    		
    		if ("".equals(mobileTopUpPin))
        	{
    			Toast.makeText(this, getString(R.string.mobileTopupPinBlank), Toast.LENGTH_LONG).show();     			
        	} else {

	    		MobileTopupTask task = new MobileTopupTask();
	    		// Each tap creates a new task because an AsyncTask can execute only once.
	    		// onPreExecute runs inside execute on the UI thread and disables the controls, so
	    		// a second run cannot start while one is in flight.
	    		task.execute(mobileTopUpPin);
        	}
    	}
	}
	
	/**
	 * Locks or unlocks input around a top-up. Clearing _actionBarEnabled also makes
	 * onOptionsItemSelected ignore menu items, so the menu cannot start another task either.
	 */
	private void setEnabled(Boolean value) {
		
		_mainViewGroup.setEnabled(value);
		_actionBarEnabled = value;
		_mobileTopUpPinEditText.setEnabled(value);
		btnBack.setEnabled(value);
		btnNext.setEnabled(value);
	}	
	
	private class MobileTopupTask extends AsyncTask<String, Integer, Boolean> {
		
		/**
		 * Set only when doInBackground throws, and onPostExecute checks it before anything else.
		 */
		private Exception _exception = null;
		
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
	      	
	      	// update the UI before the top up
	      	_statusTextView.setVisibility(View.VISIBLE);
	      	_statusTextView.setText("Processing");
	      	setEnabled(false);    
	      	_searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
		
		@Override
        protected Boolean doInBackground(String... values) {

			ArmasterBLL _allBLL = null;
			DistributorBLL _distributorBLL = null;
			Boolean result = false;
			Double packageAmount = 0.00;
			
			try
			{
				_allBLL = new ArmasterBLL(MobileTopUpPinActivity.this);
				_distributorBLL = new DistributorBLL(MobileTopUpPinActivity.this);
				
	           	// Each check runs only after the one before it has passed, so a wrong PIN never
	           	// queries any balance.
	           	result = _allBLL.checkAgentMobileTopUpPin(_userId, values[0]);
	           	
	           	if (result) {
	           		_checkAgentMobileTopUpPin = "";
	           		
	           		// A blank amount leaves packageAmount at 0.00. A non-numeric one throws
	           		// NumberFormatException, which is caught below and shown as a toast.
	           		if (!Util.StringIsNullOrEmpty(_parentPackage))
	           			packageAmount = Double.parseDouble(_parentPackage);
	           		
	           		result = _distributorBLL.isDistributorAirtimeSufficient(_userId, packageAmount);
	           		
	           		if (result) {
	           			_isDistributorAirtimeSufficient = "";
	           			
	           			result = _allBLL.isAgentAirtimeSufficient(_userId, packageAmount);
	           			
	               		if (result) {
	               			_isAgentAirtimeSufficient = "";
	               			
	               			// The amount is sent as the original string, not the parsed double,
	               			// and the outcome is also kept in _result.
	               			_result = _allBLL.topUpSubscriberAirtime(_userId, _parentAcctNo, _parentTelco, _parentPackage, _parentPhone);
	               			result = _result;
		            	}  else {
		            		_isAgentAirtimeSufficient = "This agent does not have enough airtime. Not allowed to top up airtime to subscriber.";
		            		// null marks a failed check, so onPostExecute skips both the true and
		            		// the false branches.
		            		result = null;
		            	}	           			
	           		} else {
	           			_isDistributorAirtimeSufficient = "The distributor does not have enough airtime. Not allowed to top up airtime to subscriber.";
	           			result = null;
	           		}	           		
	           	} else {
	           		_checkAgentMobileTopUpPin = "Incorrect trx. pin.";
	           		result = null;
	           	}
			}
			catch (Exception ex)
			{
				// Any failure ends here, including one from the BLL constructors, and the
				// exception's message becomes the toast text.
				result = null;
				_exception = ex;
			}

			return result;
        }
		
		@Override
        protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
        }		
		
		/**
		 * Messages are tried in a fixed order: exception, cancellation, wrong PIN, distributor
		 * balance, agent balance, and finally the returned value. Only the first match is shown.
		 */
		@Override
        protected void onPostExecute(Boolean result) {			
			// Lastly, stop showing progress and enable control
			
			setEnabled(true);
			_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
			_statusTextView.setVisibility(View.GONE);
						
			Context context = MobileTopUpPinActivity.this;
			
			if (_exception != null) {
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();				
			}
			else if (isCancelled()) {
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show(); 	
			} else if (!"".equals(_checkAgentMobileTopUpPin)) {
				Toast.makeText(context, R.string.topUpCardHolderIncorrectTopUpPin, Toast.LENGTH_LONG).show(); 						
			} else if (!"".equals(_isDistributorAirtimeSufficient)) {
				Toast.makeText(context, R.string.mobileTopUpDistributorAirtimeNotSufficient, Toast.LENGTH_LONG).show(); 					
			} else if (!"".equals(_isAgentAirtimeSufficient)) {
				Toast.makeText(context, R.string.mobileTopUpAgentAirtimeNotSufficient, Toast.LENGTH_LONG).show(); 					
			} else if ((result != null) && (result == true)) {
				// topup successful
				Toast.makeText(context, R.string.mobileTopupSaveSuccessMessage, Toast.LENGTH_LONG).show(); 									
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and closes the
				// top-up screens above it instead of stacking a new instance.
				startActivity(new Intent(MobileTopUpPinActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP));
			} else if ((result != null) && (result == false)) {
				_statusTextView.setVisibility(View.VISIBLE);
				_statusTextView.setText("Not allowed to topup same phone number with same package amount within 10 minutes. Please try again after 10 minutes.");
			}
		}
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.mobile_topup_pin_actionbar, menu);
	    return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	Boolean result = true;
 
    	// While a task runs, setEnabled(false) clears this flag, so items are consumed without
    	// effect.
    	if (_actionBarEnabled) {
    		
	        
	    	switch (item.getItemId()) {
	        
	    		case R.id.saveMenu:
	        	{
	    			mobileTopup();
	        		break;
	        	}       	
	    		case R.id.cancelMenu: 
	            {
	    			finish();
	                break;
	            }
	    		case android.R.id.home: 
	            {
	    			finish();
	                break;
	            }      			
	            default:
	            {
	                result = super.onOptionsItemSelected(item);
	                break;
	            }
	        }
    	}
        
        return result;
    }
}
