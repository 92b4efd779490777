/*
 * Collects passport issue and expiry dates, company details and purpose-of-transaction choices,
 * and adds them to the identity, address and photo values that arrive as extras on the launching
 * Intent. onCreate copies those extras into fields and wires the buttons. next() checks
 * connectivity, validates the new input in a fixed order and forwards every value to
 * RegisterKYC2Activity with request code 1. When that activity returns RESULT_OK, onActivityResult
 * passes its "kyc_no" back to this activity's caller and closes, so the KYC number travels back up
 * the chain. The Others text box is editable only while its checkbox is ticked; onCheckBoxClicked
 * does the toggling.
 */
package my.com.quavero.moneyxpress.android.ui.kyc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class RegisterKYCActivity extends SherlockActivity {
	/**
	 * Gates onOptionsItemSelected: while false, every menu item is consumed with no action.
	 * Nothing in this class sets it to false.
	 */
	protected Boolean _actionBarEnabled = true;
	
    // Input Controls
	protected RelativeLayout _mainViewGroup;
	/**
	 * Starts invisible in onCreate.
	 */
	protected ProgressBar _searchProgressBar;
	protected Button btnNext;
	protected Button btnBack;
	protected TextView _fullNameTextView;
	protected EditText _passportIssueDateYearEditText;
	protected EditText _passportIssueDateMonthEditText;
	protected EditText _passportIssueDateDayEditText;
	protected EditText _passportExpiryDateYearEditText;
	protected EditText _passportExpiryDateMonthEditText;
	protected EditText _passportExpiryDateDayEditText;
	protected EditText _compNameEditText;
	protected EditText _compAddressEditText;
	protected CheckBox _familyMaintenanceCheck;
	protected CheckBox _educationCheck;
	protected CheckBox _savingsCheck;
	protected CheckBox _travellingCheck;
	protected CheckBox _medicalCheck;
	protected CheckBox _businessCheck;
	protected CheckBox _othersCheck;
	protected EditText _othersEditText;
	
    // Values
    protected String _fullName = "";
    /**
     * Values from the previous step. They are not edited here, only carried through to the next
     * activity. The "" defaults are overwritten in onCreate, and getStringExtra returns null for
     * any missing key.
     */
    protected String _icNo = "";
    protected String _passportNo = "";
    protected String _phoneCountryCode = "";
	protected String _phone = "";
	protected String _nationality = "";
	protected String _dateOfBirth = "";
	protected String _gender = "";
	protected String _fullAddress = "";
	protected String _postcode = "";
	protected String _state = "";
	protected String _country = "";
	/**
	 * Eight photo paths, passed through untouched.
	 */
	protected String _photoPath1 = "";
	protected String _photoPath2 = "";
	protected String _photoPath3 = "";
	protected String _photoPath4 = "";
	protected String _photoPath5 = "";
	protected String _photoPath6 = "";
	protected String _photoPath7 = "";
	protected String _photoPath8 = "";
	protected String _userId = "";
	/**
	 * Filled only in onActivityResult, from the next step's result.
	 */
	protected String _kycNo = "";
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The user id is read from preferences, not from the Intent.
        _userId = Prefs.getUserUid(this);
        
		setContentView(R.layout.register_kyc);
		
		// The up arrow is handled as android.R.id.home in onOptionsItemSelected and closes the
		// screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);

		btnNext = (Button)findViewById(R.id.btnNext);
		btnBack = (Button)findViewById(R.id.btnBack);
		        
		// Get data from previous intent
		Intent intent = getIntent();
		// A key absent from the Intent leaves null here, and that null is forwarded as-is in
		// next().
		_fullName = intent.getStringExtra("fullName");
		_icNo = intent.getStringExtra("icNo");
		_passportNo = intent.getStringExtra("passportNo");
		_phoneCountryCode = intent.getStringExtra("phoneCountryCode");
		_phone = intent.getStringExtra("phone");
		_nationality = intent.getStringExtra("nationality");
		_dateOfBirth = intent.getStringExtra("dateOfBirth");
		_gender = intent.getStringExtra("gender");
		_fullAddress = intent.getStringExtra("fullAddress");
		_postcode = intent.getStringExtra("postcode");
		_state = intent.getStringExtra("state");
		_country = intent.getStringExtra("country");
		_photoPath1 = intent.getStringExtra("photoPath1");
		_photoPath2 = intent.getStringExtra("photoPath2");
		_photoPath3 = intent.getStringExtra("photoPath3");
		_photoPath4 = intent.getStringExtra("photoPath4");
		_photoPath5 = intent.getStringExtra("photoPath5");
		_photoPath6 = intent.getStringExtra("photoPath6");
		_photoPath7 = intent.getStringExtra("photoPath7");
		_photoPath8 = intent.getStringExtra("photoPath8");
		
		_fullNameTextView = (TextView)findViewById(R.id.fullNameTextView);		
		_passportIssueDateYearEditText = (EditText)findViewById(R.id.passportIssueDateYearEditText);
		_passportIssueDateMonthEditText = (EditText)findViewById(R.id.passportIssueDateMonthEditText);
		_passportIssueDateDayEditText = (EditText)findViewById(R.id.passportIssueDateDayEditText);
		_passportExpiryDateYearEditText = (EditText)findViewById(R.id.passportExpiryDateYearEditText);
		_passportExpiryDateMonthEditText = (EditText)findViewById(R.id.passportExpiryDateMonthEditText);
		_passportExpiryDateDayEditText = (EditText)findViewById(R.id.passportExpiryDateDayEditText);
		_compNameEditText = (EditText)findViewById(R.id.compNameEditText);
		_compAddressEditText = (EditText)findViewById(R.id.compAddressEditText);
		_familyMaintenanceCheck = (CheckBox)findViewById(R.id.familyMaintenanceCheck);
		_educationCheck = (CheckBox)findViewById(R.id.educationCheck);
		_savingsCheck = (CheckBox)findViewById(R.id.savingsCheck);
		_travellingCheck = (CheckBox)findViewById(R.id.travellingCheck);
		_medicalCheck = (CheckBox)findViewById(R.id.medicalCheck);
		_businessCheck = (CheckBox)findViewById(R.id.businessCheck);
		_othersCheck = (CheckBox)findViewById(R.id.othersCheck);
		_othersEditText = (EditText)findViewById(R.id.othersEditText);		
		
		_fullNameTextView.setText(_fullName);		
		_passportIssueDateYearEditText.requestFocus();		
		// Others starts disabled. Only onCheckBoxClicked enables it.
		_othersEditText.setEnabled(false);
		
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				next();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back finishes without calling setResult, so the caller sees RESULT_CANCELED and
				// no kyc_no.
				finish();
			}
		});
	}
    
    /**
	 * Called when next button is clicked.
	 */
	private void next()
	{
		// Check for Internet connection first
  		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY))
  		{
  			// The network check comes before validation, so with no connection the user gets this
  			// message even if the form has errors.
  			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
  			return;
  		}
  		
  		// Validate input
		String passportIssueDateYear = _passportIssueDateYearEditText.getText().toString().trim();
		String passportIssueDateMonth = _passportIssueDateMonthEditText.getText().toString().trim();
		String passportIssueDateDay = _passportIssueDateDayEditText.getText().toString().trim();
		// The three parts are joined with slashes exactly as typed, not normalised. For example,
		// "7" for the day stays one digit in the forwarded string. All parts blank gives "//".
		String passportIssueDate = passportIssueDateYear + "/" + passportIssueDateMonth + "/" + passportIssueDateDay;
		
		String passportExpiryDateYear = _passportExpiryDateYearEditText.getText().toString().trim();
		String passportExpiryDateMonth = _passportExpiryDateMonthEditText.getText().toString().trim();
		String passportExpiryDateDay = _passportExpiryDateDayEditText.getText().toString().trim();
		String passportExpiryDate = passportExpiryDateYear + "/" + passportExpiryDateMonth + "/" + passportExpiryDateDay;
		
		String compName = _compNameEditText.getText().toString().trim();
		String compAddress = _compAddressEditText.getText().toString().trim();		
		// Checkbox states travel as the strings "true" and "false", not as booleans.
		String familyMaintenanceCheck = _familyMaintenanceCheck.isChecked() ? "true" : "false";
		String educationCheck = _educationCheck.isChecked() ? "true" : "false";
		String savingsCheck = _savingsCheck.isChecked() ? "true" : "false";
		String travellingCheck = _travellingCheck.isChecked() ? "true" : "false";
		String medicalCheck = _medicalCheck.isChecked() ? "true" : "false";
		String businessCheck = _businessCheck.isChecked() ? "true" : "false";
		String othersCheck = _othersCheck.isChecked() ? "true" : "false";
		String others = _othersEditText.getText().toString().trim();
		
		// Passport Issue Date
  		if ("".equals(passportIssueDateYear) && "".equals(passportIssueDateMonth) && "".equals(passportIssueDateDay)) {			
			// All three parts blank is reported as missing rather than invalid.
			Toast.makeText(this, getString(R.string.registerKYCPassportIssueDateBlank), Toast.LENGTH_LONG).show();
			return;
		}
		
		// This is reached only when at least one part is filled. A partly filled date, such as a
		// year alone, reaches the parser and is rejected.
		if (!"".equals(passportIssueDateYear) || !"".equals(passportIssueDateMonth) || !"".equals(passportIssueDateDay)) {	
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			// With leniency off, a month of 13 or a day 31 in a 30-day month throws
			// ParseException. A lenient parse would instead roll it into the next year or month.
			df.setLenient(false);
			try {
				df.parse(passportIssueDate);
			} catch (ParseException e) {
				Toast.makeText(this, getString(R.string.registerKYCInvalidPassportIssueDate), Toast.LENGTH_LONG).show();
				return;
			}
		}
  		
  		// Passport Expiry Date
  		if ("".equals(passportExpiryDateYear) && "".equals(passportExpiryDateMonth) && "".equals(passportExpiryDateDay)) {			
			Toast.makeText(this, getString(R.string.registerKYCPassportExpiryDateBlank), Toast.LENGTH_LONG).show();
			return;
		}
		
		// The expiry date follows the same rules as the issue date. No check is made that expiry
		// comes after issue.
		if (!"".equals(passportExpiryDateYear) || !"".equals(passportExpiryDateMonth) || !"".equals(passportExpiryDateDay)) {	
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			df.setLenient(false);
			try {
				df.parse(passportExpiryDate);
			} catch (ParseException e) {
				Toast.makeText(this, getString(R.string.registerKYCInvalidPassportExpiryDate), Toast.LENGTH_LONG).show();
				return;
			}
		}
  		
  		// Purpose of transaction
  		if (!_familyMaintenanceCheck.isChecked() && !_educationCheck.isChecked() && !_savingsCheck.isChecked() && !_travellingCheck.isChecked() && !_medicalCheck.isChecked() && !_businessCheck.isChecked() && !_othersCheck.isChecked()) {			
			Toast.makeText(this, getString(R.string.registerKYCPurposeOfTransactionBlank), Toast.LENGTH_LONG).show();
			return;
		}
  		
  		// Text is required only when Others is ticked.
  		if (_othersCheck.isChecked() && "".equals(others)) {			
			Toast.makeText(this, getString(R.string.registerKYCOthersBlank), Toast.LENGTH_LONG).show();
			return;
		}
  		
  		// These extra keys are the contract with RegisterKYC2Activity. Renaming a key here without
  		// renaming it where it is read drops that value.
  		Intent intent = new Intent(this, RegisterKYC2Activity.class);
		intent.putExtra("fullName", _fullName);
		intent.putExtra("icNo", _icNo);
		intent.putExtra("passportNo", _passportNo);
		intent.putExtra("phoneCountryCode", _phoneCountryCode);
		intent.putExtra("phone", _phone);
		intent.putExtra("nationality", _nationality);
		intent.putExtra("dateOfBirth", _dateOfBirth);
		intent.putExtra("gender", _gender);
		intent.putExtra("fullAddress", _fullAddress);
		intent.putExtra("postcode", _postcode);
		intent.putExtra("state", _state);
		intent.putExtra("country", _country);
		intent.putExtra("photoPath1", _photoPath1);
		intent.putExtra("photoPath2", _photoPath2);
		intent.putExtra("photoPath3", _photoPath3);
		intent.putExtra("photoPath4", _photoPath4);
		intent.putExtra("photoPath5", _photoPath5);
		intent.putExtra("photoPath6", _photoPath6);
		intent.putExtra("photoPath7", _photoPath7);
		intent.putExtra("photoPath8", _photoPath8);
		intent.putExtra("passportIssueDate", passportIssueDate);
		intent.putExtra("passportExpiryDate", passportExpiryDate);
		intent.putExtra("compName", compName);
		intent.putExtra("compAddress", compAddress);
		intent.putExtra("familyMaintenanceCheck", familyMaintenanceCheck);
		intent.putExtra("savingsCheck", savingsCheck);
		intent.putExtra("travellingCheck", travellingCheck);
		intent.putExtra("medicalCheck", medicalCheck);
		intent.putExtra("businessCheck", businessCheck);
		intent.putExtra("educationCheck", educationCheck);
		intent.putExtra("othersCheck", othersCheck);
		intent.putExtra("others", others);
		
		// Request code 1 is the value onActivityResult matches.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Any other request code, and any non-OK result, is ignored. This screen then stays open
	  // with its input intact, so the user can edit and press Next again.
	  if (requestCode == 1) {	  
	     if(resultCode == RESULT_OK) {      
	    	 // This expects the next step to return an Intent along with RESULT_OK. A null data
	    	 // here would throw a NullPointerException.
	    	 _kycNo = data.getStringExtra("kyc_no");
	    	 
	    	 Intent intent = new Intent();
	    	 intent.putExtra("kyc_no", _kycNo);
	    	 // The kyc_no is passed on unchanged under the same key, then this step closes, so the
	    	 // chain unwinds back to whoever started it.
	    	 setResult(RESULT_OK, intent);
	    	 finish();
	     }
	  }
	}
    
    /**
	 * Initialize the contents of the Activity's standard options menu.
	 * 
	 * @param menu
	 *            The options menu in which you place your items.
	 * 
	 * @return True
	 */
    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
		return true;
	}
	
	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * 
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 */
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Starts true so that, while the action bar is disabled, every item is consumed and
		// nothing else handles it.
		boolean result = true;
		
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				// Up behaves like Back: it closes the screen with no result.
				finish();
				break;

			case R.id.cancelMenu:
				// Cancel also closes without a result, leaving the caller with RESULT_CANCELED.
				finish();
				break;
				
			default:
				// Unknown items go to the superclass, which decides whether they are consumed.
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Reacts to a checkbox click and keeps the Others text box in step with its checkbox.
	 */
	public void onCheckBoxClicked(View view) {
	    // Is the view now checked?
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    // Check which checkbox was clicked
	    switch(view.getId()) {	        
	        // Only the Others checkbox is handled. Clicks on any other checkbox id fall through
	        // with no effect.
	        case R.id.othersCheck:
	            if (checked) {
	            	_othersEditText.setEnabled(true);
	            }
	            else {
	            	_othersEditText.setEnabled(false);
	            	// Unticking also clears the text, so text typed earlier is not sent as
	            	// "others" once the box is unticked.
	            	_othersEditText.setText("");
	            }
	            break;
	    }
	}
}
