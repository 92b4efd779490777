/*
 * Collects and validates the first page of a customer identity record (names, passport number,
 * phone, nationality, birth date, gender and address). It then passes that page, together with
 * every value received from the caller, to the next screen. Country, state and city choices come
 * from KycBLL through background tasks chained by spinner selection: loading countries fills both
 * the country and nationality spinners, choosing a country loads its states, and choosing a state
 * loads its cities. Typing a passport number runs a lookup whose answer is kept in a flag that the
 * Next button checks. An action of "Edit KYC And Beneficiary" prefills and partly locks the form;
 * when the next screen returns OK, the returned number is shown and the form is disabled.
 */
package my.com.quavero.moneyxpress.android.ui.kyc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.kyc.KycBLL;
import my.com.quavero.moneyxpress.android.info.kyc.CatalogueInfo;
import my.com.quavero.moneyxpress.android.info.kyc.CityInfo;
import my.com.quavero.moneyxpress.android.info.kyc.StateInfo;
import my.com.quavero.moneyxpress.android.ui.RemittanceMainActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;

/**
 * Holds the form widgets, the three spinner backing lists, the passport-exists flag and one string
 * per value carried between screens; most strings are overwritten from the intent in onCreate and
 * forwarded by next(), which replaces only the values the form edits.
 */
public class RegisterKYCNew1Activity extends SherlockActivity {
	/** ActionBar Related Fields Start */
	protected Boolean _actionBarEnabled = true;
	/** ActionBar Related Fields End */
	protected RelativeLayout _mainViewGroup;
	/**
	 * Shown only in edit mode or after the next screen returns a record number.
	 */
	protected RelativeLayout _kycNoViewGroup;
	protected TextView _kycNoTextView;
	protected EditText _firstNameEditText;
	protected EditText _middleNameEditText;
	protected EditText _familyNameEditText;
	protected EditText _passportNoEditText;
	protected EditText _phoneCountryCodeEditText;
	protected EditText _phoneEditText;
	protected Spinner _nationalitySpinner;
	protected EditText _dateOfBirthYearEditText;
	protected EditText _dateOfBirthMonthEditText;
	protected EditText _dateOfBirthDayEditText;
	protected RadioButton _maleRadio;
	protected RadioButton _femaleRadio;
	protected EditText _addressEditText;
	protected EditText _postcodeEditText;
	protected Spinner _citySpinner;
	protected Spinner _stateSpinner;
	protected Spinner _countrySpinner;
	protected Button btnNext;
	protected Button btnBack;
	protected ProgressBar _searchProgressBar;
	/**
	 * Backing list shared by the nationality and country spinners; once the country task has
	 * started its work, index 0 holds the "Please select" placeholder.
	 */
	protected List<String> _countryList = new ArrayList<String>();
	/**
	 * The state and city lists are reset to the single placeholder before each fetch and then
	 * filled with distinct names, so index 0 is always the placeholder.
	 */
	protected List<String> _stateList = new ArrayList<String>();
	protected List<String> _cityList = new ArrayList<String>();
	/**
	 * Written by the passport lookup task and read by next(); reset to false when the passport
	 * field is blanked.
	 */
	protected Boolean _isKYCPassportNoExist = false;
	protected Exception _exception = null;
	/**
	 * Each task field holds the most recently started task and is set back to null when that task
	 * finishes or is cancelled.
	 */
	protected GetCountryTask _getCountryTask = null;
	protected GetStateTask _getStateTask = null;
	protected GetCityTask _getCityTask = null;
	protected GetKYCByPassportNoTask _getKYCByPassportNoTask = null;
	// Parameters passed in through the intent
	protected String _firstName = "";
	protected String _middleName = "";
	protected String _familyName = "";
	protected String _passportNo = "";
	protected String _phoneCountryCode = "";
	protected String _phone = "";
	protected String _nationality = "";
	protected String _dateOfBirth = "";
	protected String _gender = "";
	protected String _fullAddress = "";
	protected String _postcode = "";
	protected String _city = "";
	protected String _state = "";
	protected String _country = "";
	protected String _photoPath1 = "";
	protected String _photoPath2 = "";
	protected String _passportIssueDate = "";
	protected String _passportExpiryDate = "";
	protected String _passportIssuePlace = "";
	protected String _remittancePurpose = "";
	protected String _countryToRemit = "";
	protected String _beneficiaryFirstName = "";
	protected String _beneficiaryMiddleName = "";
	protected String _beneficiaryFamilyName = "";
	protected String _beneficiaryFullName = "";
	protected String _beneficiarySno = "";
	protected String _beneficiaryAddress = "";
	protected String _beneficiaryPhone = "";
	protected String _beneficiaryRelationship = "";
	protected String _userId = "";
	protected String _kycNo = "";
	protected String _kycId = "";	
	protected String _locationID = "";
	protected String _payoutAgentID = "";
	protected String _bankBranchID = "";
	protected String _bankID = "";
	protected String _occupation = "";
	protected String _customerType = "";
	protected String _employerType = "";
	protected String _employerName = "";
	protected String _fundSource = "";
	protected String _paymentMode= "";
	protected String _bankAccountNo = "";
	protected String _bankBranch = "";
	protected String _bankName = "";
	protected String _agentName = "";
	protected String _agentAddress = "";
	protected String _action = "";
	protected String _remittance = "";

	/**
	 * Finds the views, copies the caller's values, starts the country load and wires the
	 * listeners. The listeners are in place before any task result arrives, because onPostExecute
	 * runs on this same main thread only after onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_kyc_new1);
		
		// Enables the home item that onOptionsItemSelected handles as android.R.id.home.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// Each task shows the bar in onPreExecute and hides it again in onPostExecute.
		_searchProgressBar.setVisibility(View.INVISIBLE);
		
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);
		
		// Retrieve the parameters passed in the intent
		Intent intent = getIntent();
		// A missing action is null, which never equals the edit string, so the screen then behaves
		// as a new registration.
		_action = intent.getStringExtra("action");
		_remittance = intent.getStringExtra("remittance");
		_kycId = intent.getStringExtra("kycId");
		_kycNo = intent.getStringExtra("kycNo");
		_firstName = intent.getStringExtra("firstName");
		_middleName = intent.getStringExtra("middleName");
		_familyName = intent.getStringExtra("familyName");
		_passportNo = intent.getStringExtra("passportNo");
		_phoneCountryCode = intent.getStringExtra("phoneCountryCode");
		_phone = intent.getStringExtra("phone");
		_nationality = intent.getStringExtra("nationality");
		_dateOfBirth = intent.getStringExtra("dateOfBirth");
		_gender = intent.getStringExtra("gender");
		_fullAddress = intent.getStringExtra("fullAddress");
		_postcode = intent.getStringExtra("postcode");
		_city = intent.getStringExtra("city");
		_state = intent.getStringExtra("state");
		_country = intent.getStringExtra("country");
		_photoPath1 = intent.getStringExtra("photoPath1");
		_photoPath2 = intent.getStringExtra("photoPath2");
		_passportIssueDate = intent.getStringExtra("passportIssueDate");
		_passportExpiryDate = intent.getStringExtra("passportExpiryDate");
		_passportIssuePlace = intent.getStringExtra("passportIssuePlace");
		_remittancePurpose = intent.getStringExtra("remittancePurpose");
		_occupation = intent.getStringExtra("occupation");
		_customerType = intent.getStringExtra("customerType");
		_employerType = intent.getStringExtra("employerType");
		_employerName = intent.getStringExtra("employerName");
		_fundSource = intent.getStringExtra("fundSource");
		_beneficiarySno = intent.getStringExtra("beneficiarySno");
		_beneficiaryFirstName = intent.getStringExtra("beneficiaryFirstName");
		_beneficiaryMiddleName = intent.getStringExtra("beneficiaryMiddleName");
		// The beneficiary family name travels under the key beneficiaryLastName and the remittance
		// country under beneficiaryCountry; next() writes them back under the same keys.
		_beneficiaryFamilyName = intent.getStringExtra("beneficiaryLastName");
		_beneficiaryFullName = intent.getStringExtra("beneficiaryFullName");
		_beneficiaryAddress = intent.getStringExtra("beneficiaryAddress");
		_countryToRemit = intent.getStringExtra("beneficiaryCountry");
		_beneficiaryPhone = intent.getStringExtra("beneficiaryPhone");
		_beneficiaryRelationship = intent.getStringExtra("relationship");
		_paymentMode = intent.getStringExtra("paymentMode");
		_bankAccountNo = intent.getStringExtra("bankAccountNo");
		_payoutAgentID = intent.getStringExtra("payoutAgentID");
		_locationID = intent.getStringExtra("locationID");
		_bankBranch = intent.getStringExtra("bankBranch");
		_bankBranchID = intent.getStringExtra("bankBranchID");
		_bankID = intent.getStringExtra("bankID");
		_bankName = intent.getStringExtra("bankName");
		_agentName = intent.getStringExtra("agentName");
		_agentAddress = intent.getStringExtra("agentAddress");

		_kycNoViewGroup = (RelativeLayout) findViewById(R.id.kycNoViewGroup);
		_kycNoTextView = (TextView) findViewById(R.id.kycNoTextView);
		_firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
		_middleNameEditText = (EditText) findViewById(R.id.middleNameEditText);
		_familyNameEditText = (EditText) findViewById(R.id.familyNameEditText);
		_passportNoEditText = (EditText) findViewById(R.id.passportNoEditText);
		_phoneCountryCodeEditText = (EditText) findViewById(R.id.phoneCountryCodeEditText);
		_phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		_nationalitySpinner = (Spinner) findViewById(R.id.nationalitySpinner);
		_dateOfBirthYearEditText = (EditText) findViewById(R.id.dateOfBirthYearEditText);
		_dateOfBirthMonthEditText = (EditText) findViewById(R.id.dateOfBirthMonthEditText);
		_dateOfBirthDayEditText = (EditText) findViewById(R.id.dateOfBirthDayEditText);
		_maleRadio = (RadioButton) findViewById(R.id.radioMale);
		_femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
		_addressEditText = (EditText) findViewById(R.id.addressEditText);
		_postcodeEditText = (EditText) findViewById(R.id.postcodeEditText);
		_citySpinner = (Spinner) findViewById(R.id.citySpinner);
		_stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
		_countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
		
		_firstNameEditText.requestFocus();
		// Default dialling code; in edit mode setKYC replaces it with the saved code.
		_phoneCountryCodeEditText.setText(R.string.countryCode);
		
		// Starts the chain: the country result sets the country spinner's adapter, whose selection
		// event runs getState, whose result in turn runs getCity.
		getCountry();
		
		// Every edit of the passport field calls getKYCByPassportNo, so a lookup can start on each
		// keystroke.
		_passportNoEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getKYCByPassportNo();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Fires when an adapter is set and on each user choice, reloading the states for the
		// chosen country.
		_countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	getState();
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        	
	        }
	    });
		
		// Fires when the state adapter is set and on each user choice, reloading the cities for
		// the chosen state.
		_stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	getCity();
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        	
	        }
	    });
		
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
			
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Outside a remittance flow the screen just closes; inside one it returns to the
				// existing RemittanceMainActivity, clearing the activities above it instead of
				// creating a second copy.
				if(!"True".equals(_remittance)) {
					finish();
				}else{
					Intent intent = new Intent(RegisterKYCNew1Activity.this, RemittanceMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
			
		});
		
		// Edit mode shows the record number and prefills the form; otherwise the identifiers are
		// blanked so next() forwards empty values instead of any the caller supplied.
		if("Edit KYC And Beneficiary".equals(_action)) {
			_kycNoTextView.setText(" " + _kycNo);
			_kycNoViewGroup.setVisibility(View.VISIBLE);
			setTitle("Edit KYC And Beneficiary");
			// setKYC sets the passport text, which fires the watcher, but getKYCByPassportNo skips
			// the lookup in this mode.
			setKYC();
		}else{
			_kycNoViewGroup.setVisibility(View.GONE);
			_kycNo = "";
			_kycId = "";
			_beneficiarySno = "";
		}
	}
	
	/**
	 * Copies the saved values into the fields and locks the identity fields. _dateOfBirth must be
	 * non-null and at least 10 characters in yyyy/MM/dd layout: for example "1985/07/23" splits
	 * into 1985, 07 and 23 at positions 0-4, 5-7 and 8-10.
	 */
	public void setKYC() {
		_firstNameEditText.setText(_firstName);
		_middleNameEditText.setText(_middleName);
		_familyNameEditText.setText(_familyName);
		_passportNoEditText.setText(_passportNo);
		_phoneCountryCodeEditText.setText(_phoneCountryCode);
		_phoneEditText.setText(_phone);
		_addressEditText.setText(_fullAddress);
		_postcodeEditText.setText(_postcode);
		_dateOfBirthYearEditText.setText(_dateOfBirth.substring(0, 4));
		_dateOfBirthMonthEditText.setText(_dateOfBirth.substring(5, 7));
		_dateOfBirthDayEditText.setText(_dateOfBirth.substring(8, 10));
		// Any gender value other than exactly "Male", including null, checks Female.
		if("Male".equals(_gender)) {
			_maleRadio.setChecked(true);
		}else{
			_femaleRadio.setChecked(true);
		}
			
		_firstNameEditText.setEnabled(false);
		_middleNameEditText.setEnabled(false);
		_familyNameEditText.setEnabled(false);
		_passportNoEditText.setEnabled(false);
		_phoneCountryCodeEditText.setEnabled(false);
		_phoneEditText.setEnabled(false);
		// Address, postcode and the three location spinners stay editable in edit mode, unlike the
		// identity fields.
		_addressEditText.setEnabled(true);
		_postcodeEditText.setEnabled(true);
		_countrySpinner.setEnabled(true);
		_stateSpinner.setEnabled(true);
		_citySpinner.setEnabled(true);
		_dateOfBirthYearEditText.setEnabled(false);
		_dateOfBirthMonthEditText.setEnabled(false);
		_dateOfBirthDayEditText.setEnabled(false);
		_maleRadio.setEnabled(false);
		_femaleRadio.setEnabled(false);
		_nationalitySpinner.setEnabled(false);
		btnNext.setEnabled(true);
	}
	
	/**
	 * Switches every input and the Next button together; the Back button is left untouched, so the
	 * user can still leave a disabled form.
	 */
	public void setEnabled(Boolean isEnabled) {
		_firstNameEditText.setEnabled(isEnabled);
		_middleNameEditText.setEnabled(isEnabled);
		_familyNameEditText.setEnabled(isEnabled);
		_passportNoEditText.setEnabled(isEnabled);
		_phoneCountryCodeEditText.setEnabled(isEnabled);
		_phoneEditText.setEnabled(isEnabled);
		_addressEditText.setEnabled(isEnabled);
		_postcodeEditText.setEnabled(isEnabled);
		_citySpinner.setEnabled(isEnabled);
		_stateSpinner.setEnabled(isEnabled);
		_dateOfBirthYearEditText.setEnabled(isEnabled);
		_dateOfBirthMonthEditText.setEnabled(isEnabled);
		_dateOfBirthDayEditText.setEnabled(isEnabled);
		_maleRadio.setEnabled(isEnabled);
		_femaleRadio.setEnabled(isEnabled);
		_nationalitySpinner.setEnabled(isEnabled);
		_countrySpinner.setEnabled(isEnabled);
		btnNext.setEnabled(isEnabled);
	}

	/**
	 * Without a connection only a toast is shown and no adapter is set, so the state and city
	 * chain never starts.
	 */
	public void getCountry() {
		Boolean isConnected = NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY);
		
		if(!isConnected) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		}else{
			_getCountryTask = new GetCountryTask();
			_getCountryTask.execute(new String[]{""});
		}
	}
	
	/**
	 * When no real country is chosen, fills the state and city spinners with just the placeholder;
	 * otherwise fetches the states in the background.
	 */
	public void getState() {
		Boolean isConnected = NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY);
		
		if(!isConnected) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		}else{
			String country = "";
			
			// An empty country list means no country adapter exists yet, so the spinner selection
			// is not read.
			if(_countryList.size() > 0) {
				country = _countrySpinner.getSelectedItem().toString().trim();
			}
			
			if("".equals(country) || "Please select".equals(country)) {
				_stateList.clear();
				_stateList.add("Please select");
				ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _stateList);
				stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_stateSpinner.setAdapter(stateAdapter);
				_stateSpinner.setSelection(0);
				if("Edit KYC And Beneficiary".equals(_action) && _stateList.indexOf(_state) >= 0) {
					_stateSpinner.setSelection(_stateList.indexOf(_state));
				}
				
				// Cities are reset as well, because they depend on the state that was just
				// cleared.
				_cityList.clear();
				_cityList.add("Please select");
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _cityList);
				cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_citySpinner.setAdapter(cityAdapter);
				_citySpinner.setSelection(0);
				if("Edit KYC And Beneficiary".equals(_action) && _cityList.indexOf(_city) >= 0) {
					_citySpinner.setSelection(_cityList.indexOf(_city));
				}
			} else{
				_getStateTask = new GetStateTask();
				_getStateTask.execute(new String[]{""});
			}
		}
	}
	
	/**
	 * Needs both a real country and a real state. If either is missing or left at the placeholder,
	 * the city spinner is reset to the placeholder; otherwise the cities are fetched.
	 */
	public void getCity() {
		Boolean isConnected = NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY);
		
		if(!isConnected) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		}else{
			String country = "";
			String state = "";
			
			if(_countryList.size() > 0) {
				country = _countrySpinner.getSelectedItem().toString().trim();
			}
			
			if(_stateList.size() > 0) {
				// The state selection is read only when its list has items, matching the guard
				// used for the country.
				state = _stateSpinner.getSelectedItem().toString().trim();
			}
			
			if("".equals(country) || "Please select".equals(country)
					|| "".equals(state) || "Please select".equals(state)) {
				_cityList.clear();
				_cityList.add("Please select");
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _cityList);
				cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_citySpinner.setAdapter(cityAdapter);
				_citySpinner.setSelection(0);
				if("Edit KYC And Beneficiary".equals(_action) && _cityList.indexOf(_city) >= 0) {
					_citySpinner.setSelection(_cityList.indexOf(_city));
				}
			} else{
				_getCityTask = new GetCityTask();
				_getCityTask.execute(new String[]{""});
			}
		}
	}
	
	/**
	 * Runs only for new registrations; in edit mode the passport field is locked and no lookup is
	 * made.
	 */
	public void getKYCByPassportNo() {
		if(!"Edit KYC And Beneficiary".equals(_action)) {
			Boolean isConnected = NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY);
			
			if(!isConnected) {
				Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
			}else{
				String passportNo = _passportNoEditText.getText().toString().trim();
				// A blank field clears the flag without a network call; next() then stops at the
				// blank-passport check instead.
				if("".equals(passportNo)) {
					_isKYCPassportNoExist = false;
				} else{
					_getKYCByPassportNoTask = new GetKYCByPassportNoTask();
					_getKYCByPassportNoTask.execute(new String[]{""});
				}
			}
		}
	}
	
	/**
	 * Checks the fields in a fixed order, shows a toast for the first failure and stops there.
	 * Only when every check passes does it start the next screen with request code 1, the code
	 * that onActivityResult matches.
	 */
	private void next() {
		Boolean isConnected = NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY);
		
		if(!isConnected) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}else{
			String firstName = _firstNameEditText.getText().toString().trim();
			String middleName = _middleNameEditText.getText().toString().trim();
			String familyName = _familyNameEditText.getText().toString().trim();
			String passportNo = _passportNoEditText.getText().toString().trim();
			String phoneCountryCode = _phoneCountryCodeEditText.getText().toString().trim();
			String phone = _phoneEditText.getText().toString().trim();
			String dateOfBirthYear = _dateOfBirthYearEditText.getText().toString().trim();
			String dateOfBirthMonth = _dateOfBirthMonthEditText.getText().toString().trim();
			String dateOfBirthDay = _dateOfBirthDayEditText.getText().toString().trim();
			// Joins the parts with slashes, e.g. year 1990, month 05 and day 07 give "1990/05/07".
			// The same string is both parsed below and forwarded.
			String dateOfBirth = dateOfBirthYear + "/" + dateOfBirthMonth + "/" + dateOfBirthDay;
			String tmpDateOfBirth = dateOfBirthYear + "/" + dateOfBirthMonth + "/" + dateOfBirthDay;
			String address = _addressEditText.getText().toString().trim();
			String postcode = _postcodeEditText.getText().toString().trim();
			String city = "";
			String state = "";
			String country = "";
			String nationality = "";
			
			// Each spinner value is read only when its list has items and a selection exists;
			// otherwise it stays empty and fails its check below.
			if(_cityList.size() > 0 && _citySpinner.getSelectedItem() != null) {
				city = _citySpinner.getSelectedItem().toString().trim();
			}
			
			if(_stateList.size() > 0 && _stateSpinner.getSelectedItem() != null) {
				state = _stateSpinner.getSelectedItem().toString().trim();
			}
			
			if(_countryList.size() > 0 && _countrySpinner.getSelectedItem() != null) {
				country = _countrySpinner.getSelectedItem().toString().trim();
				// The nationality spinner shares the country list, so it is read under the same
				// guard.
				nationality = _nationalitySpinner.getSelectedItem().toString().trim();
			}
			
			// The checks follow the screen order; the passport-exists flag is tested right after
			// the passport number itself.
			if("".equals(firstName)) {
				Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.registerKYCFirstNameBlank), Toast.LENGTH_LONG).show();
			}else if("".equals(familyName)) {
				Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.registerKYCFamilyNameBlank), Toast.LENGTH_LONG).show();
			}else if("".equals(passportNo)) {
				Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.registerKYCPassportNoBlank), Toast.LENGTH_LONG).show();
			}else if(_isKYCPassportNoExist){
				Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.registerKYCPassportNoExist), Toast.LENGTH_LONG).show();
			}else if("".equals(phoneCountryCode)) {
				Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterCountryCodeBlank), Toast.LENGTH_LONG).show();
			}else if("".equals(phone)) {
				Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterPhoneBlank), Toast.LENGTH_LONG).show();			
			}else if("".equals(nationality) || "NO DATA FOUND".equals(nationality.toUpperCase()) ||
					"Please select".equals(nationality)) {
				Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterNationalityBlank), Toast.LENGTH_LONG).show();
			} else if("".equals(dateOfBirthYear) && "".equals(dateOfBirthMonth) && "".equals(dateOfBirthDay)) {
				Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterDOBBlank), Toast.LENGTH_LONG).show();			
			}else{		
				if(!"".equals(dateOfBirthYear) || !"".equals(dateOfBirthMonth) || !"".equals(dateOfBirthDay)) {
					// The parse checks the yyyy/MM/dd shape. Leniency is turned off, so out-of-range
					// values such as "2000/13/01" fail instead of rolling over.
					SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
					df.setLenient(false);
					try {
						df.parse(tmpDateOfBirth);
					} catch (ParseException e) {
						Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterInvalidDOB), Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				String gender = "";
				// A gender is required; with neither radio checked, a toast is shown and the
				// method returns before the address checks.
				if(_maleRadio.isChecked()) {
					gender = "Male";
				}else if(_femaleRadio.isChecked()) {
					gender = "Female";
				}else if(!_maleRadio.isChecked() && !_femaleRadio.isChecked()) {
					Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterGenderBlank), Toast.LENGTH_LONG).show();
					return;
				}
				
				if("".equals(address)) {
					Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterAddressBlank), Toast.LENGTH_LONG).show();
				}else if("".equals(postcode)) {
					Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterPostcodeBlank), Toast.LENGTH_LONG).show();
				}else if("".equals(country) || "NO DATA FOUND".equals(country.toUpperCase()) ||
						"Please select".equals(country)) {
					Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterCountryBlank), Toast.LENGTH_LONG).show();
				}else if("".equals(state) || "Please select".equals(state)) {
					Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.generalRegisterStateBlank), Toast.LENGTH_LONG).show();
				}else if("".equals(city) || "Please select".equals(city)) {
					Toast.makeText(RegisterKYCNew1Activity.this, getString(R.string.registerKYCCityBlank), Toast.LENGTH_LONG).show();
				}else{
					Intent intent;
					
					// New registrations go on to the photo screen; edits skip it and go straight
					// to RegisterKYCNew2Activity.
					if(!"Edit KYC And Beneficiary".equals(_action)) {
						intent = new Intent(this, RegisterKYCPhotoActivity.class);						
					} else {
						intent = new Intent(this, RegisterKYCNew2Activity.class);
					}
					
					// Values edited on this screen come from the locals just read; all others are
					// forwarded as received, so later screens get the full record.
					intent.putExtra("action", _action);
					intent.putExtra("remittance", _remittance);
					intent.putExtra("kycId", _kycId);
					intent.putExtra("kycNo", _kycNo);
					intent.putExtra("firstName", firstName);
					intent.putExtra("middleName", middleName);
					intent.putExtra("familyName", familyName);
					intent.putExtra("passportNo", passportNo);
					intent.putExtra("phoneCountryCode", phoneCountryCode);
					intent.putExtra("phone", phone);
					intent.putExtra("nationality", nationality);
					intent.putExtra("dateOfBirth", dateOfBirth);
					intent.putExtra("gender", gender);
					intent.putExtra("fullAddress", address);
					intent.putExtra("postcode", postcode);
					intent.putExtra("city", city);
					intent.putExtra("state", state);
					intent.putExtra("country", country);
					intent.putExtra("passportIssuePlace", _passportIssuePlace);
					intent.putExtra("passportIssueDate", _passportIssueDate);
					intent.putExtra("passportExpiryDate", _passportExpiryDate);
					intent.putExtra("remittancePurpose", _remittancePurpose);
					intent.putExtra("beneficiarySno", _beneficiarySno);
					intent.putExtra("beneficiaryFirstName", _beneficiaryFirstName);
					intent.putExtra("beneficiaryMiddleName", _beneficiaryMiddleName);
					intent.putExtra("beneficiaryLastName", _beneficiaryFamilyName);
					intent.putExtra("beneficiaryFullName", _beneficiaryFullName);
					intent.putExtra("beneficiaryAddress", _beneficiaryAddress);
					intent.putExtra("beneficiaryCountry", _countryToRemit);
					intent.putExtra("beneficiaryPhone", _beneficiaryPhone);
					intent.putExtra("relationship", _beneficiaryRelationship);
					intent.putExtra("paymentMode", _paymentMode);
					intent.putExtra("bankAccountNo", _bankAccountNo);
					intent.putExtra("payoutAgentID", _payoutAgentID);
					intent.putExtra("locationID", _locationID);
					intent.putExtra("bankBranch", _bankBranch);
					intent.putExtra("bankBranchID", _bankBranchID);
					intent.putExtra("bankID", _bankID);
					intent.putExtra("bankName", _bankName);
					intent.putExtra("agentName", _agentName);
					intent.putExtra("agentAddress", _agentAddress);					
					intent.putExtra("occupation", _occupation);
					intent.putExtra("customerType", _customerType);
					intent.putExtra("employerName", _employerName);
					intent.putExtra("employerType", _employerType);
					intent.putExtra("fundSource", _fundSource);
					// Photo paths are always sent empty, so any paths received in the intent are
					// not passed on.
					intent.putExtra("photoPath1", "");
					intent.putExtra("photoPath2", "");
					
					startActivityForResult(intent, 1);
				}
			}
		}
	}

	/**
	 * On success for request 1, shows the returned kyc_no and disables the form so the submitted
	 * values cannot be changed; any other result leaves the form as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// data is dereferenced directly, so the called screen must supply an intent
				// whenever it returns RESULT_OK.
				_kycNo = data.getStringExtra("kyc_no");
				_kycNoTextView.setText(" " + _kycNo);
				_kycNoViewGroup.setVisibility(View.VISIBLE);
				setEnabled(false);
			}
		}
	}


	/** ActionBar Related Method Start */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.general_register_actionbar, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and cancel behave like the Back button: they finish outside a remittance flow and
		// otherwise return to the existing RemittanceMainActivity.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				if(!"True".equals(_remittance)) {
					finish();
				}else{
					Intent intent = new Intent(this, RemittanceMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				return true;
			case R.id.cancelMenu:
				if(!"True".equals(_remittance)) {
					finish();
				}else{
					Intent intent = new Intent(this, RemittanceMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}else{
			// With the action bar disabled, every item is consumed and nothing happens.
			return true;
		}
	}
	/** ActionBar Related Method End */

	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		// Unchecks the other radio so that only one gender stays checked; the view must be a
		// RadioButton for the cast above.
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

	/**
	 * Loads the country catalogue with code CTY and puts it into one adapter shared by the
	 * nationality and country spinners.
	 */
	private class GetCountryTask extends
			AsyncTask<String, Integer, List<CatalogueInfo.Catalogue>> {
		/**
		 * Each task keeps its own error, which shadows the activity field; an AsyncTask instance
		 * can run only once, so it never carries an error from an earlier run.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<CatalogueInfo.Catalogue> doInBackground(String... param) {
			List<CatalogueInfo.Catalogue> getCountryResp = null;
			try {
				KycBLL inquiryBLL = new KycBLL(RegisterKYCNew1Activity.this);
				
				// The list is reset in the background before the fetch, so index 0 is the
				// placeholder whether or not the fetch succeeds.
				_countryList.clear();
				_countryList.add("Please select");
				getCountryResp = inquiryBLL.getCatalogue("CTY", "", "", "");
			} catch (Exception e) {
				_exception = e;
			}
			return getCountryResp;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onCancelled() {
			_getCountryTask = null;
		}

		@Override
		protected void onPostExecute(List<CatalogueInfo.Catalogue> result) {
			super.onPostExecute(result);
			_getCountryTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);

			// On error the result is null, so the error goes to Common.handleException and neither
			// spinner gets an adapter.
			if (_exception != null) {
				Common.handleException(RegisterKYCNew1Activity.this, _exception);
			} else {
				// Null entries are skipped; an empty result leaves only the placeholder.
				if (result.size() > 0) {					
					for (int i = 0; i < result.size(); i++) {
						CatalogueInfo.Catalogue catalogue = result.get(i);
						if (catalogue != null) {
							_countryList.add(catalogue.value);
						}
					}
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterKYCNew1Activity.this, android.R.layout.simple_spinner_item, _countryList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_nationalitySpinner.setAdapter(adapter);
				_nationalitySpinner.setSelection(0);
				// Setting the country adapter raises a selection event that runs getState; the
				// nationality spinner has no listener.
				_countrySpinner.setAdapter(adapter);
				_countrySpinner.setSelection(0);
				// The saved country and nationality are restored only when they appear in the
				// loaded list; otherwise the placeholder stays selected and next() reports them as
				// blank.
				if("Edit KYC And Beneficiary".equals(_action)) {
					if(_countryList.indexOf(_country) >= 0) {
						_countrySpinner.setSelection(_countryList.indexOf(_country));
					}
					if(_countryList.indexOf(_nationality) >= 0) {
						_nationalitySpinner.setSelection(_countryList.indexOf(_nationality));
					}
				}					
			}
		}
	}
	
	/**
	 * Fetches the states of the selected country and fills the state spinner; setting its adapter
	 * triggers the city load.
	 */
	private class GetStateTask extends
			AsyncTask<String, Integer, List<StateInfo.State>> {
		private Exception _exception = null;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
			// Shows only the placeholder while loading, so no state from the previous country can
			// be read in the meantime.
			_stateList.clear();
			_stateList.add("Please select");
			_stateSpinner.setAdapter(new ArrayAdapter<String>(RegisterKYCNew1Activity.this, android.R.layout.simple_spinner_item, _stateList));
		}
	
		@Override
		protected List<StateInfo.State> doInBackground(String... param) {
			List<StateInfo.State> getCountryResp = null;
			try {
				KycBLL inquiryBLL = new KycBLL(RegisterKYCNew1Activity.this);
				
				// The country is read from the spinner when the task runs rather than passed in as
				// a parameter.
				String country = "";
				if(_countryList.size() > 0) {
					country = _countrySpinner.getSelectedItem().toString().trim();
				}
				getCountryResp = inquiryBLL.getState(country);
			} catch (Exception e) {
				_exception = e;
			}
			return getCountryResp;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
	
		}
	
		@Override
		protected void onCancelled() {
			_getStateTask = null;
		}
	
		@Override
		protected void onPostExecute(List<StateInfo.State> result) {
			super.onPostExecute(result);
			_getStateTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			if (_exception != null) {
				Common.handleException(RegisterKYCNew1Activity.this, _exception);
			} else {
				if (result.size() > 0) {					
					for (int i = 0; i < result.size(); i++) {
						StateInfo.State state = result.get(i);
						// Names already in the list are skipped, so two entries with the same name
						// add a single item.
						if (state != null && !_stateList.contains(state.name)) {
							_stateList.add(state.name);
						}
					}
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterKYCNew1Activity.this, android.R.layout.simple_spinner_item, _stateList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_stateSpinner.setAdapter(adapter);
				_stateSpinner.setSelection(0);
				// In edit mode the saved state is restored if present, and that selection in turn
				// loads its cities.
				if("Edit KYC And Beneficiary".equals(_action) && _stateList.indexOf(_state) >= 0) {
					_stateSpinner.setSelection(_stateList.indexOf(_state));
				} 
			}
		}
	}

	/**
	 * Fetches the cities for the selected country and state pair and fills the city spinner.
	 */
	private class GetCityTask extends
			AsyncTask<String, Integer, List<CityInfo.City>> {
		private Exception _exception = null;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
			// Shows only the placeholder while loading, so no city from the previous state can be
			// read in the meantime.
			_cityList.clear();
			_cityList.add("Please select");
			_citySpinner.setAdapter(new ArrayAdapter<String>(RegisterKYCNew1Activity.this, android.R.layout.simple_spinner_item, _cityList));
		}
	
		@Override
		protected List<CityInfo.City> doInBackground(String... param) {
			List<CityInfo.City> getCountryResp = null;
			try {
				KycBLL inquiryBLL = new KycBLL(RegisterKYCNew1Activity.this);
				String country = "";
				String state = "";
				if(_countryList.size() > 0) {
					country = _countrySpinner.getSelectedItem().toString().trim();
				}
				if(_stateList.size() > 0) {
					state = _stateSpinner.getSelectedItem().toString().trim();
				}
				
				getCountryResp = inquiryBLL.getCity(country, state);
			} catch (Exception e) {
				_exception = e;
			}
			return getCountryResp;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
	
		}
	
		@Override
		protected void onCancelled() {
			_getCityTask = null;
		}
	
		@Override
		protected void onPostExecute(List<CityInfo.City> result) {
			super.onPostExecute(result);
			_getCityTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
	
			if (_exception != null) {
				Common.handleException(RegisterKYCNew1Activity.this, _exception);
			} else {
				if (result.size() > 0) {					
					for (int i = 0; i < result.size(); i++) {
						CityInfo.City city = result.get(i);
						// Duplicate and null city names are skipped, so each name appears once
						// after the placeholder.
						if (city != null && !_cityList.contains(city.name)) {
							_cityList.add(city.name);
						}
					}
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterKYCNew1Activity.this, android.R.layout.simple_spinner_item, _cityList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_citySpinner.setAdapter(adapter);
				_citySpinner.setSelection(0);
				// In edit mode the saved city is restored only if the loaded list contains it;
				// otherwise next() stops at the blank-city check.
				if("Edit KYC And Beneficiary".equals(_action) && _cityList.indexOf(_city) >= 0) {
					_citySpinner.setSelection(_cityList.indexOf(_city));
				}
			}
		}
	}

	/**
	 * Asks KycBLL whether the typed passport number already has a record and stores the answer in
	 * the activity flag.
	 */
	private class GetKYCByPassportNoTask extends
			AsyncTask<String, Integer, Boolean> {
		private Exception _exception = null;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
	
		@Override
		protected Boolean doInBackground(String... param) {
			Boolean isKYCPassportNoExist = null;
			try {
				KycBLL kycBLL = new KycBLL(RegisterKYCNew1Activity.this);
				
				// Reads the field when the task runs, so it uses the current text rather than the
				// text at the keystroke that started it.
				String passportNo = _passportNoEditText.getText().toString().trim();
				// The flag is written here, in the background; on an exception it keeps its
				// previous value, and next() uses whatever value it holds when pressed.
				_isKYCPassportNoExist = kycBLL.isKYCPassportNoExist(passportNo);
				
				isKYCPassportNoExist = _isKYCPassportNoExist; 
			} catch (Exception e) {
				_exception = e;
			}
			return isKYCPassportNoExist;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
	
		}
	
		@Override
		protected void onCancelled() {
			_getKYCByPassportNoTask = null;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			_getKYCByPassportNoTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
	
			// Only errors need handling here, since the answer was already stored in
			// doInBackground.
			if (_exception != null) {
				Common.handleException(RegisterKYCNew1Activity.this, _exception);
			}
		}
	}
}
