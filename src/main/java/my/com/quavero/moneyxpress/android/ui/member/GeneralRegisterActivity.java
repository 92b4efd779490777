/*
 * Collects a new card holder's personal details and, once they pass checks, forwards them to
 * PhotoRegisterActivity. onCreate binds the form, hides the dbcode, KYC and member number rows,
 * and fills the phone country code from a string resource. next() runs when Next is tapped: it
 * requires a network, trims every field and checks the fields in a fixed order, stopping at the
 * first problem with a toast. The three date-of-birth boxes are joined as year/month/day and
 * parsed strictly, and only then are gender and the address fields checked.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.net.NetUtil.ConnectionPreference;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import my.com.quavero.moneyxpress.android.R;

public class GeneralRegisterActivity extends SherlockActivity
{
	//GUI
	protected RelativeLayout _mainViewGroup;
	protected TextView _dbcodeTextView;
	protected RelativeLayout _dbcodeViewGroup;
	protected TextView _kycNoTextView;
	protected RelativeLayout _kycNoViewGroup;
	protected TextView _memberNoTextView;
	protected RelativeLayout _memberNoViewGroup;
	protected EditText _fullNameEditText;
	protected EditText _icNoEditText;
	protected EditText _passportNoEditText;
	protected EditText _phoneCountryCodeEditText;
	protected EditText _phoneEditText;
	protected EditText _nationalityEditText;
	protected EditText _dateOfBirthYearEditText;
	protected EditText _dateOfBirthMonthEditText;
	protected EditText _dateOfBirthDayEditText;
	protected RadioButton _maleRadio;
	protected RadioButton _femaleRadio;
	protected EditText _addressEditText;
	protected EditText _postcodeEditText;
	protected EditText _stateEditText;
	protected EditText _countryEditText;
	protected ProgressBar _searchProgressBar;
	protected Button btnNext;
	protected Button btnBack;
	
	//attribute
	protected Boolean _actionBarEnabled = true;
	protected String _dbcode = "";
	protected String _kycNo = "";
	protected String _memberNo = "";
	
	//task
	protected Exception _exception = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);              
        setContentView(R.layout.general_register);
        
        //setup actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
        
        //configure GUI objects
        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        btnNext = (Button)findViewById(R.id.btnNext);
        btnBack = (Button)findViewById(R.id.btnBack);
        
        _searchProgressBar.setVisibility(View.INVISIBLE);
        
        _dbcodeViewGroup = (RelativeLayout) findViewById(R.id.dbcodeViewGroup);
        _dbcodeTextView = (TextView) findViewById(R.id.dbcodeTextView);
        _kycNoViewGroup = (RelativeLayout) findViewById(R.id.kycNoViewGroup);
        _kycNoTextView = (TextView) findViewById(R.id.kycNoTextView);
        _memberNoViewGroup = (RelativeLayout) findViewById(R.id.memberNoViewGroup);
        _memberNoTextView = (TextView) findViewById(R.id.memberNoTextView);
        
        // The three read-only number rows are hidden, and nothing in this class shows them again.
        _dbcodeViewGroup.setVisibility(View.GONE);
        _kycNoViewGroup.setVisibility(View.GONE);
        _memberNoViewGroup.setVisibility(View.GONE);
        
        _fullNameEditText = (EditText)findViewById(R.id.fullNameEditText);
        _icNoEditText = (EditText)findViewById(R.id.icNoEditText);
        _passportNoEditText = (EditText)findViewById(R.id.passportNoEditText);
        _phoneCountryCodeEditText = (EditText)findViewById(R.id.phoneCountryCodeEditText);
        _phoneEditText = (EditText)findViewById(R.id.phoneEditText);
        _nationalityEditText = (EditText)findViewById(R.id.nationalityEditText);
        _dateOfBirthYearEditText = (EditText)findViewById(R.id.dateOfBirthYearEditText);
        _dateOfBirthMonthEditText = (EditText)findViewById(R.id.dateOfBirthMonthEditText);
        _dateOfBirthDayEditText = (EditText)findViewById(R.id.dateOfBirthDayEditText);
        _maleRadio = (RadioButton)findViewById(R.id.radioMale);
        _femaleRadio = (RadioButton)findViewById(R.id.radioFemale);
        _addressEditText = (EditText)findViewById(R.id.addressEditText);
        _postcodeEditText = (EditText)findViewById(R.id.postcodeEditText);
        _stateEditText = (EditText)findViewById(R.id.stateEditText);
        _countryEditText = (EditText)findViewById(R.id.countryEditText);        
        
        //configure GUI events
        _fullNameEditText.requestFocus();
        // The country code starts from a resource value; the user can edit it, and next() rejects
        // it if cleared.
        _phoneCountryCodeEditText.setText(R.string.countryCode);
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
				// Back closes this screen and returns to the previous activity in the stack.
				GeneralRegisterActivity.this.finish();
			}
        });
    }
    
    /**
     * Only the first failing check shows its toast and nothing later runs; only full success
     * starts PhotoRegisterActivity.
     */
    private void next()
    {
    	// Without a connection no field is read or validated.
    	if (!NetUtil.checkNetworkConnection(GeneralRegisterActivity.this, ConnectionPreference.ANY))
    	{
			Toast.makeText(GeneralRegisterActivity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();//send error message
		}
		else
		{
			String fullName = _fullNameEditText.getText().toString().trim();
			String icNo = _icNoEditText.getText().toString().trim();
			String passportNo = _passportNoEditText.getText().toString().trim();
			String phoneCountryCode = _phoneCountryCodeEditText.getText().toString().trim();
			String phone = _phoneEditText.getText().toString().trim();
			String nationality = _nationalityEditText.getText().toString().trim();	
			String dateOfBirthYear = _dateOfBirthYearEditText.getText().toString().trim();	
			String dateOfBirthMonth = _dateOfBirthMonthEditText.getText().toString().trim();
			String dateOfBirthDay = _dateOfBirthDayEditText.getText().toString().trim();
			// The parts are joined before validation, so one blank part gives text such as
			// "1990//15".
			String dateOfBirth = dateOfBirthYear + "/" + dateOfBirthMonth + "/" + dateOfBirthDay;
			String address = _addressEditText.getText().toString().trim();
			String postcode = _postcodeEditText.getText().toString().trim();
			String state = _stateEditText.getText().toString().trim();
			String country = _countryEditText.getText().toString().trim();
			
			if ("".equals(fullName)) {
			    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterFullNameBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(icNo) && "".equals(passportNo)) {
			    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterIcNoBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(phoneCountryCode)) {
			    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterCountryCodeBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(phone)) {
			    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterPhoneBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(nationality)) {
			    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterNationalityBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(dateOfBirthYear) && "".equals(dateOfBirthMonth) && "".equals(dateOfBirthDay)) {
			    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterDOBBlank), Toast.LENGTH_LONG).show();
			} else {
				if(!"".equals(dateOfBirthYear) || !"".equals(dateOfBirthMonth) || !"".equals(dateOfBirthDay)) {
					// Leniency is turned off, so a value like "1990/13/40" is rejected rather than
					// rolled over, and any text left after the day is rejected too.
					SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
					df.setLenient(false);
					try {
			   			ParsePosition pos = new ParsePosition(0);
			   			// parse with a ParsePosition returns null instead of throwing, and on
			   			// failure the index stays at 0.
			   			df.parse(dateOfBirth, pos);
			   			// Any index short of the full length, whether 0 from a failed parse or a
			   			// stop before trailing text, becomes a ParseException. Example:
			   			// "1990/02/15x" stops at 10 of 11 characters.
			   			if (pos.getIndex() != dateOfBirth.length())
			   				throw new ParseException(dateOfBirth, pos.getIndex());
			   		} catch (ParseException ex) {
					    // Returns so that an invalid date ends the flow before gender is checked.
					    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterInvalidDOB), Toast.LENGTH_LONG).show();
					    return;
					}
				}
				
				// Gender is sent as the literal "Male" or "Female".
				String gender = "";
				if(_maleRadio.isChecked())
				{
					gender = "Male";
				} else if(_femaleRadio.isChecked()) {
					gender = "Female";
				} else if(!_maleRadio.isChecked() && !_femaleRadio.isChecked()) {
					// With neither button checked, the flow stops here with a toast.
					Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterGenderBlank), Toast.LENGTH_LONG).show();
					return;
				}
				
				// The second group of required fields is checked only after the date and gender
				// pass.
				if("".equals(address)) {
				    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterAddressBlank), Toast.LENGTH_LONG).show();
				} else if ("".equals(postcode)) {
				    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterPostcodeBlank), Toast.LENGTH_LONG).show();
				} else if ("".equals(state)) {
				    Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterStateBlank), Toast.LENGTH_LONG).show();
				} else if ("".equals(country)) {
					Toast.makeText(GeneralRegisterActivity.this, getString(R.string.generalRegisterCountryBlank), Toast.LENGTH_LONG).show();
					
				} else {
					// Extras carry the trimmed text; dateOfBirth is the joined string as typed,
					// not reformatted by df, so "1990/2/5" is sent unpadded.
					Intent intent = new Intent(GeneralRegisterActivity.this, PhotoRegisterActivity.class);
			    	
			    	intent.putExtra("fullName", fullName);
			    	intent.putExtra("icNo", icNo);
			    	intent.putExtra("passportNo", passportNo);
			    	intent.putExtra("phoneCountryCode", phoneCountryCode);
			    	intent.putExtra("phone", phone);
			    	intent.putExtra("nationality", nationality);
			    	intent.putExtra("dateOfBirth", dateOfBirth);
			    	intent.putExtra("gender", gender);
			    	intent.putExtra("fullAddress", address);
			    	intent.putExtra("postcode", postcode);
			    	intent.putExtra("state", state);
			    	intent.putExtra("country", country);
			        
			    	// This activity is not finished, so returning from the photo step shows the
			    	// filled form again.
			    	startActivity(intent);
				}
			}
		}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	//create the menu from resource
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
    	// A false flag makes every menu tap a no-op that still reports it as handled.
    	if(_actionBarEnabled==false) //avoid full/quick click bug
			return true;
    	
    	switch (item.getItemId())
		{
			case android.R.id.home: //up button
				GeneralRegisterActivity.this.finish();
				return true;
				
			// Cancel behaves exactly like Up: both just close the form.
			case R.id.cancelMenu:
				GeneralRegisterActivity.this.finish();
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
    
    /**
     * Unchecks the other gender button when one becomes checked, so at most one of the two is
     * selected; view must be a RadioButton or the cast throws.
     */
    public void onRadioButtonClicked(View view)
    {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        // Check which radio button was clicked
        switch(view.getId()) 
        {
	        case R.id.radioMale:
	            if (checked)
	                _femaleRadio.setChecked(false);
	            break;
	            
	        case R.id.radioFemale:
	            if (checked)
	                _maleRadio.setChecked(false);
	            break;
        }
    }
}
