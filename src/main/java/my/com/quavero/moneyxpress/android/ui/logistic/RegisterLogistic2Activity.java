/*
 * Shows the second step of a logistic registration form: company and shipping addresses, phones,
 * an account id and an email, alongside company and contact details carried over in the launching
 * intent. onCreate binds the views and reads every value from the intent extras. A non-empty
 * status makes the screen read-only and fills it with those values, while an empty status leaves
 * the fields editable. The Register button or the save menu item runs registerLogistic, which
 * checks the input and hands six strings to RegisterLogisticTask. That task sends them, with the
 * carried-over fields, through LogisticBLL off the main thread, locks part of the UI while it
 * runs, and on success returns RESULT_OK and closes.
 */
package my.com.quavero.moneyxpress.android.ui.logistic;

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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.logistic.LogisticBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class RegisterLogistic2Activity extends SherlockActivity {
	/**
	 * Checked by onOptionsItemSelected; setEnabled clears it while the save task runs, so menu and
	 * home taps are ignored during that time.
	 */
	protected Boolean _actionBarEnabled = true;
	
	/**
	 * Values from the first step, read from intent extras in onCreate and only passed on to
	 * LogisticBLL; this screen has no inputs for them.
	 */
	protected String _compName = "";
	protected String _compBrn = "";
	protected String _goodsCat = "";
	protected String _shippingContactPerson = "";
	protected String _shippingContactPersonMobile = "";
	protected String _billingContactPerson = "";
	protected String _billingContactPersonMobile = "";
	
	/**
	 * Set from Prefs in onCreate and sent first in the register call. The fields below it hold the
	 * intent values used to fill the edit texts when viewing an existing registration.
	 */
	protected String _userId = "";
	protected String _compAddress1 = "";
	protected String _compAddress2 = "";
	protected String _compAddress3 = "";
	protected String _compPhone = "";
	protected String _shippingAddress1 = "";
	protected String _shippingAddress2 = "";
	protected String _shippingAddress3 = "";
	protected String _shippingPhone = "";
	protected String _mbiO2OAcctId = "";
	protected String _email = "";
	/**
	 * An empty string means a new registration. Any other value, including null when the extra is
	 * absent, shows the passed-in data read-only.
	 */
	protected String _status = "";
	
    protected ProgressBar _searchProgressBar;
    protected RelativeLayout _mainViewGroup;
    protected EditText _compAddress1EditText;
    protected EditText _compAddress2EditText;
    protected EditText _compAddress3EditText;
    protected EditText _compPhoneEditText;
	protected EditText _shippingAddress1EditText;
	protected EditText _shippingAddress2EditText;
    protected EditText _shippingAddress3EditText;
    protected EditText _shippingPhoneEditText;
    protected EditText _mbiO2OAcctIdEditText;
    protected EditText _emailEditText;
    protected Button btnRegister;
    protected Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_userId = Prefs.getUserUid(this);
		
		setContentView(R.layout.register_logistic2);
		
		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow; its taps arrive as android.R.id.home in onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		_mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
		
        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        _compAddress1EditText = (EditText)findViewById(R.id.compAddress1EditText);
        _compAddress2EditText = (EditText)findViewById(R.id.compAddress2EditText);
	    _compAddress3EditText = (EditText)findViewById(R.id.compAddress3EditText);
	    _compPhoneEditText = (EditText)findViewById(R.id.compPhoneEditText);
        _shippingAddress1EditText = (EditText)findViewById(R.id.shippingAddress1EditText);
        _shippingAddress2EditText = (EditText)findViewById(R.id.shippingAddress2EditText);
        _shippingAddress3EditText = (EditText)findViewById(R.id.shippingAddress3EditText);
        _shippingPhoneEditText = (EditText)findViewById(R.id.shippingPhoneEditText);
        _mbiO2OAcctIdEditText = (EditText)findViewById(R.id.mbiO2OAcctIdEditText);
        _emailEditText = (EditText)findViewById(R.id.emailEditText);
	    
	    // Hide progress bar
	    _searchProgressBar.setVisibility(View.INVISIBLE);

		// Get references to our other UI stuff
		btnRegister = (Button)findViewById(R.id.btnRegister);
		btnBack = (Button)findViewById(R.id.btnBack);
		
        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, so these assignments replace the
        // empty-string defaults with null when the caller omits an extra.
        _compName = intent.getStringExtra("compName");
        _compBrn = intent.getStringExtra("compBrn");
        _goodsCat = intent.getStringExtra("goodsCat");
        _shippingContactPerson = intent.getStringExtra("shippingContactPerson");
        _shippingContactPersonMobile = intent.getStringExtra("shippingContactPersonMobile");
        _billingContactPerson = intent.getStringExtra("billingContactPerson");
        _billingContactPersonMobile = intent.getStringExtra("billingContactPersonMobile");

        _compAddress1 = intent.getStringExtra("compAddress1");
        _compAddress2 = intent.getStringExtra("compAddress2");
        _compAddress3 = intent.getStringExtra("compAddress3");
        _compPhone = intent.getStringExtra("compPhone");
        // The shipping extras are read under keys with a ship prefix, not the shipping prefix used
        // by the fields.
        _shippingAddress1 = intent.getStringExtra("shipAddress1");
        _shippingAddress2 = intent.getStringExtra("shipAddress2");
        _shippingAddress3 = intent.getStringExtra("shipAddress3");
        _shippingPhone = intent.getStringExtra("shipPhone");
        _mbiO2OAcctId = intent.getStringExtra("mbiO2OAcctId");
        _email = intent.getStringExtra("email");
        _status = intent.getStringExtra("status");
        // Read-only branch: the fields are disabled and the Register button is hidden, so the
        // screen only displays the values passed in.
        if (!"".equals(_status)) {
        	setLogisticEnabled(false);
        	btnRegister.setEnabled(false);
        	btnRegister.setVisibility(View.GONE);
        	
        	_compAddress1EditText.setText(_compAddress1);
        	_compAddress2EditText.setText(_compAddress2);
        	_compAddress3EditText.setText(_compAddress3);
    	    _compPhoneEditText.setText(_compPhone);
        	_shippingAddress1EditText.setText(_shippingAddress1);
        	_shippingAddress2EditText.setText(_shippingAddress2);
        	_shippingAddress3EditText.setText(_shippingAddress3);
    	    _shippingPhoneEditText.setText(_shippingPhone);
    	    _mbiO2OAcctIdEditText.setText(_mbiO2OAcctId);
    	    _emailEditText.setText(_email);
        } else {
        	setLogisticEnabled(true);
        	btnRegister.setEnabled(true);
        	btnRegister.setVisibility(View.VISIBLE);
        }
		
		btnRegister.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				registerLogistic();
			}
		} );
		
		btnBack.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Closes without calling setResult, so the caller gets the default cancelled
				// result.
				finish();
			}
		} );
	}
	
	/**
	 * Toggles the ten address, phone, account id and email inputs together; the buttons are
	 * handled separately by the callers.
	 */
	private void setLogisticEnabled(Boolean enabled)
	{
    	_compAddress1EditText.setEnabled(enabled);
    	_compAddress2EditText.setEnabled(enabled);
    	_compAddress3EditText.setEnabled(enabled);
	    _compPhoneEditText.setEnabled(enabled);
    	_shippingAddress1EditText.setEnabled(enabled);
    	_shippingAddress2EditText.setEnabled(enabled);
    	_shippingAddress3EditText.setEnabled(enabled);
	    _shippingPhoneEditText.setEnabled(enabled);
	    _mbiO2OAcctIdEditText.setEnabled(enabled);
	    _emailEditText.setEnabled(enabled);
	}
	
    /**
     * Shared by the Register button and the save menu item. With no network it only shows a toast.
     * Otherwise it reads and trims each field, runs the blank checks in a fixed order and stops at
     * the first one that fails, so one message shows per attempt.
     */
    private void registerLogistic() {
        if(!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            //Show toast that we have no internet connection
        	Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        } else {
        	String compAddress1 = _compAddress1EditText.getText().toString().trim();
        	String compAddress2 = _compAddress2EditText.getText().toString().trim();
        	String compAddress3 = _compAddress3EditText.getText().toString().trim();
        	// Lines are joined with line breaks even when blank, so the lines Lot 5, empty and
        	// empty give Lot 5 followed by two line breaks. The three parts are sent as one
        	// string.
        	String compAddress = compAddress1 + "\n" + compAddress2 + "\n" + compAddress3;
        	
        	String compPhone = _compPhoneEditText.getText().toString().trim();
        	
        	String shippingAddress1 = _shippingAddress1EditText.getText().toString().trim();
        	String shippingAddress2 = _shippingAddress2EditText.getText().toString().trim();
        	String shippingAddress3 = _shippingAddress3EditText.getText().toString().trim();
        	String shippingAddress = shippingAddress1 + "\n" + shippingAddress2 + "\n" + shippingAddress3;
        	
        	String shippingPhone = _shippingPhoneEditText.getText().toString().trim();
        	
        	String mbiO2OAcctId = _mbiO2OAcctIdEditText.getText().toString().trim();
        	
        	String email = _emailEditText.getText().toString().trim();
        	
        	// The joined address always holds the line breaks, so trim them before the blank check
        	if ("".equals(compAddress.trim())) {
                Toast.makeText(this, getString(R.string.registerLogisticCompAddressBlank), Toast.LENGTH_LONG).show();
        	}
        	else if ("".equals(compPhone)) {
                Toast.makeText(this, getString(R.string.registerLogisticCompPhoneBlank), Toast.LENGTH_LONG).show();
        	}
        	else if ("".equals(shippingPhone)) {
                Toast.makeText(this, getString(R.string.registerLogisticShippingPhoneBlank), Toast.LENGTH_LONG).show();
        	}
        	else if ("".equals(mbiO2OAcctId)) {
                Toast.makeText(this, getString(R.string.registerLogisticMBIO2OAcctIdBlank), Toast.LENGTH_LONG).show();
        	}
        	else if ("".equals(email)) {
                Toast.makeText(this, getString(R.string.registerLogisticEmailBlank), Toast.LENGTH_LONG).show();
        	}
        	else {
        		// A new task is created on each attempt, since an AsyncTask instance can run only
        		// once. The argument order must match doInBackground, which reads these values as
        		// params[0] to params[5].
        		RegisterLogisticTask registerLogisticTask = new RegisterLogisticTask();
        		registerLogisticTask.execute( 	compAddress, 
        										compPhone, 
        										shippingAddress, 
        										shippingPhone, 
        										mbiO2OAcctId, 
        										email);
        	}
        }
    }
	 /**
	  * Called with false before the task starts and with true when it finishes, both times on the
	  * main thread.
	  */
	 private void setEnabled( Boolean enabled ) {
		  // Ensure our UI is disabled or enabled
		  _mainViewGroup.setEnabled( enabled );
		  btnRegister.setEnabled( enabled );
		  // This flag is the only gate on the action bar while the task runs. The Back button
		  // stays clickable during that time.
		  _actionBarEnabled = enabled;
		}
	 
		 @Override
		    public boolean onCreateOptionsMenu(Menu menu) {
		        // Inflates a menu whose cancelMenu and saveMenu items are handled in
		        // onOptionsItemSelected.
		        getSupportMenuInflater().inflate(R.menu.register_kyc_actionbar, menu);
		        return true;
		    }
	 
		 @Override
		 public boolean onOptionsItemSelected( MenuItem item ) {
		     // Starts as true, so while _actionBarEnabled is false every item, including home, is
		     // reported as handled and does nothing.
		     boolean handled = true;
		     
		     if (_actionBarEnabled) {
			     switch( item.getItemId() ) {
				     case android.R.id.home: {
				    	 finish();
				         break;
				     }
			     	case R.id.cancelMenu: {
			     		finish();
			     		break;
			     	}
					case R.id.saveMenu: {
						// Save only registers in editable mode. In read-only mode the item goes to
						// the superclass, like an unknown item.
						if ("".equals(_status)){
							registerLogistic();
						} else {
							handled = super.onOptionsItemSelected(item);
						}
						break;
					}
					default: {
						handled = super.onOptionsItemSelected(item);
						break;
					}
		     	}
		     }
	
		     return handled;
		}
		
	/**
	 * Runs the save off the main thread. The six form values come in through execute, and the
	 * remaining values are read from the activity fields inside doInBackground.
	 */
	private class RegisterLogisticTask extends AsyncTask<String, Integer, Boolean> {
    	/**
    	 * Written on the background thread and read in onPostExecute; an exception from
    	 * LogisticBLL is stored here and the task still completes.
    	 */
    	private Exception _exception = null;
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Disable our UI here
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
        @Override
        protected Boolean doInBackground(String... params) {
        	// Stays null when an exception is caught, and onPostExecute treats null as a failure,
        	// the same as false.
        	Boolean result = null;
    		
    		try {
        		// Built with the activity as its context, on the worker thread.
        		LogisticBLL logisticBLL = new LogisticBLL(RegisterLogistic2Activity.this);
        		result = logisticBLL.registerLogistic(	_userId, 
        												_compName, 
        												_compBrn, 
        												_goodsCat, 
        												_shippingContactPerson, 
        												_shippingContactPersonMobile, 
        												_billingContactPerson, 
        												_billingContactPersonMobile, 
        												params[0], 
        												params[1], 
        												params[2], 
        												params[3], 
        												params[4], 
        												params[5]);
			} catch (Exception e) {
				result = null;
				_exception = e;
			}
    		
        	return result;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
      	  super.onProgressUpdate(values);
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
        	// Enable our ui
            setEnabled(true);
            
            // Hide progress bar
            _searchProgressBar.setVisibility(View.INVISIBLE);
            
            // Use the activity as context, since "this" is the task here
      	  	Context context = RegisterLogistic2Activity.this;
      	  
      	  	// If we have an ex, show the message
      	  	if (_exception != null) {
      	  		// This branch is checked first, so an exception message takes priority over the
      	  		// cancelled and result checks.
      	  		Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
      	  	} else if (isCancelled()) {
      	  		Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
      	  	} else if (result != null && result) {
                // Only a true result reaches this point. RESULT_OK with an empty intent tells the
                // launching screen the save worked, and finish then closes this one.
                Toast.makeText(context, R.string.registerLogisticSaveSuccessMessage, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                RegisterLogistic2Activity.this.setResult(RESULT_OK, intent);
                finish();
            } else {
                // Covers both a false result and a null result that came without an exception.
                Toast.makeText(context, R.string.registerLogisticSaveFailMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
