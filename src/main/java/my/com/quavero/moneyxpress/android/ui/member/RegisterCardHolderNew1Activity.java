/*
 * Collects and checks the first page of a card holder's personal details. It then passes them,
 * with every other detail received in the launching intent, to the next registration screen.
 * onCreate binds the views, copies intent extras into the data fields and starts GetCountryTask,
 * whose result fills one shared list behind both the nationality and country spinners. A country
 * selection runs getState, whose GetStateTask refills the state spinner. With the action "View
 * Card Holder" the inputs show stored values read-only and the tasks reselect the stored country,
 * nationality and state as lists arrive; next validates inputs in a fixed order and starts the
 * following screen for a result.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class RegisterCardHolderNew1Activity extends SherlockActivity {

	protected EditText _fullNameEditText;																		// SCREEN
	protected EditText _passportNoEditText;																		// SCREEN
	protected EditText _phoneCountryCodeEditText;																// SCREEN
	protected EditText _phoneEditText;																			// SCREEN
	protected Spinner _nationalitySpinner;																		// SCREEN
	protected EditText _dateOfBirthYearEditText;																// SCREEN
	protected EditText _dateOfBirthMonthEditText;																// SCREEN
	protected EditText _dateOfBirthDayEditText;																	// SCREEN
	protected RadioButton _maleRadio;																			// SCREEN
	protected RadioButton _femaleRadio;																			// SCREEN												
	protected EditText _addressEditText;																		// SCREEN
	protected EditText _postcodeEditText;																		// SCREEN
	protected Spinner _countrySpinner;																			// SCREEN																		
	protected Spinner _stateSpinner;																			// SCREEN
	protected Button btnNext;																					// SCREEN
	protected Button btnBack;																					// SCREEN

	protected Boolean _actionBarEnabled = true;																	// internal
	/**
	 * Backing list shared by the nationality and country spinners; after GetCountryTask runs,
	 * index 0 holds the "Please select" placeholder, followed by catalogue values in the order the
	 * service returned them.
	 */
	protected List<String> _countryList = new ArrayList<String>();												// internal
	/**
	 * Backing list for the state spinner, rebuilt by getState or GetStateTask with "Please select"
	 * at index 0 and unique state names after it.
	 */
	protected List<String> _stateList = new ArrayList<String>();												// internal
	protected ProgressBar _searchProgressBar;																	// internal
	protected Exception _exception = null;																		// internal
	protected RelativeLayout _mainViewGroup;																	// internal
																  
	/**
	 * Each task field holds the running task and is set back to null in that task's onPostExecute
	 * or onCancelled.
	 */
	protected GetCountryTask _getCountryTask = null;															// Background Task
	protected GetStateTask _getStateTask = null;																// Background Task
	protected GetCityTask _getCityTask = null;																	// Background Task
	
	/**
	 * Values received as intent extras in onCreate; details this screen does not edit, such as
	 * office and occupation data, are forwarded unchanged by next, while edited details are sent
	 * from the current inputs.
	 */
	protected String _fullName = "";																			// Data
	protected String _passportNo = "";																			// Data
	protected String _phoneCountryCode = "";																	// Data
	protected String _phone = "";																				// Data
	protected String _nationality = "";																			// Data
	protected String _dateOfBirth = "";																			// Data
	protected String _gender = "";																				// Data
	protected String _fullAddress = "";																			// Data
	protected String _postcode = "";																			// Data
	protected String _city = "";																				// Data
	protected String _state = "";																				// Data
	protected String _country = "";																				// Data
	/**
	 * Decides the mode: "View Card Holder" shows stored data read-only and routes next to
	 * RegisterCardHolderNew2Activity; any other value routes to
	 * RegisterCardHolderPhotoNewActivity.
	 */
	protected String _action = "";																				// Data
	protected String _memberNo = "";																			// Data
	protected String _cardNo = "";																				// Data
	protected String _title = "";																				// Data
	protected String _others = "";																				// Data
	protected String _email = "";																				// Data
	protected String _motherMiddleName = "";																	// Data
	protected String _occupationType = "";																		// Data
	protected String _position = "";																			// Data
	protected String _compName = "";																			// Data
	protected String _officeAddress = "";																		// Data
	protected String _officePostcode = "";																		// Data
	protected String _officeState = "";																			// Data
	protected String _officeCountry = "";																		// Data
	protected String _officePhoneCountryCode = "";																// Data
	protected String _officePhone = "";																			// Data
	protected String _officePhoneExt = "";																		// Data
	protected String _businessNature = "";																		// Data

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_card_holder_new1);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this._mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		this._searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// Hidden at start; each background task shows it in onPreExecute and hides it again in
		// onPostExecute.
		this._searchProgressBar.setVisibility(View.INVISIBLE);
		this.btnNext = (Button) findViewById(R.id.btnNext);
		this.btnBack = (Button) findViewById(R.id.btnBack);
		
		// getStringExtra returns null for a missing key, so each field below loses its "" default
		// when the launching intent omits that extra.
		Intent intent = getIntent();
		this._memberNo = intent.getStringExtra("memberNo");
		this._action = intent.getStringExtra("action");
		this._fullName = intent.getStringExtra("fullName");
		this._passportNo = intent.getStringExtra("passportNo");
		this._phoneCountryCode = intent.getStringExtra("phoneCountryCode");
		this._phone = intent.getStringExtra("phone");
		this._nationality = intent.getStringExtra("nationality");
		this._dateOfBirth = intent.getStringExtra("dateOfBirth");
		this._gender = intent.getStringExtra("gender");
		this._fullAddress = intent.getStringExtra("fullAddress");
		this._postcode = intent.getStringExtra("postcode");
		this._city = intent.getStringExtra("city");
		this._state = intent.getStringExtra("state");
		this._country = intent.getStringExtra("country");
		this._cardNo = intent.getStringExtra("cardNo");
		this._title = intent.getStringExtra("title");
		this._others = intent.getStringExtra("others");
		this._email = intent.getStringExtra("email");
		this._motherMiddleName = intent.getStringExtra("motherMiddleName");
		this._occupationType = intent.getStringExtra("occupationType");
		this._position = intent.getStringExtra("position");
		this._compName = intent.getStringExtra("compName");
		this._officeAddress = intent.getStringExtra("officeAddress");
		this._officePostcode = intent.getStringExtra("officePostcode");
		this._officeState = intent.getStringExtra("officeState");
		this._officeCountry = intent.getStringExtra("officeCountry");
		this._officePhoneCountryCode = intent.getStringExtra("officePhoneCountryCode");
		this._officePhone = intent.getStringExtra("officePhone");
		this._officePhoneExt = intent.getStringExtra("officePhoneExt");
		this._businessNature = intent.getStringExtra("businessNature");

		this._fullNameEditText = (EditText) findViewById(R.id.fullNameEditText);
		this._passportNoEditText = (EditText) findViewById(R.id.passportNoEditText);
		this._phoneCountryCodeEditText = (EditText) findViewById(R.id.phoneCountryCodeEditText);
		this._phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		this._nationalitySpinner = (Spinner) findViewById(R.id.nationalitySpinner);
		this._dateOfBirthYearEditText = (EditText) findViewById(R.id.dateOfBirthYearEditText);
		this._dateOfBirthMonthEditText = (EditText) findViewById(R.id.dateOfBirthMonthEditText);
		this._dateOfBirthDayEditText = (EditText) findViewById(R.id.dateOfBirthDayEditText);
		this._maleRadio = (RadioButton) findViewById(R.id.radioMale);
		this._femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
		this._addressEditText = (EditText) findViewById(R.id.addressEditText);
		this._postcodeEditText = (EditText) findViewById(R.id.postcodeEditText);
		this._stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
		this._countrySpinner = (Spinner) findViewById(R.id.countrySpinner);

		this._fullNameEditText.requestFocus();
		
		// Prefills the phone country code from a string resource; in view mode setCardHolder
		// replaces it with the stored code.
		this._phoneCountryCodeEditText.setText(R.string.countryCode);
		
		// The spinners get adapters only when this task finishes on the UI thread, which happens
		// after onCreate returns, so the listeners below are already attached by then.
		getCountry();

		// Every country selection, including the one made when GetCountryTask installs the
		// adapter, reloads the state list for the selected country.
		this._countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getState();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// State selections trigger no reload; only the country listener starts a fetch.
		this._stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		this.btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();				
			}
		});
		
		this.btnBack.setOnClickListener(new View.OnClickListener() {									
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		// The constant is compared first, so a null action from a missing extra counts as a new
		// registration instead of throwing.
		if ("View Card Holder".equals(this._action)) {
			this.setTitle(R.string.viewCardHolderTitle);
			this.setCardHolder();
		}	
	}
	

	// SET CARD HOLDER
	public void setCardHolder() {
		// Copies stored values into the inputs and locks them; country, state and nationality are
		// not set here because their lists arrive later, so the tasks reselect them by position.
		this._fullNameEditText.setText(this._fullName);
		this._passportNoEditText.setText(this._passportNo);
		this._phoneCountryCodeEditText.setText(this._phoneCountryCode);
		this._phoneEditText.setText(this._phone);
		this._addressEditText.setText(this._fullAddress);
		this._postcodeEditText.setText(this._postcode);		
		// dateOfBirth must be non-null and at least 10 characters with year, month and day at
		// fixed offsets, e.g. "1985/06/21" gives "1985", "06" and "21"; a shorter string throws
		// StringIndexOutOfBoundsException.
		this._dateOfBirthYearEditText.setText(this._dateOfBirth.substring(0, 4));
		this._dateOfBirthMonthEditText.setText(this._dateOfBirth.substring(5, 7));
		this._dateOfBirthDayEditText.setText(this._dateOfBirth.substring(8, 10));
		
		// Any gender other than exactly "Male", including null, checks the female button.
		if ("Male".equals(this._gender))
			this._maleRadio.setChecked(true);
		else
			this._femaleRadio.setChecked(true);		
		
		this._fullNameEditText.setEnabled(false);
		this._passportNoEditText.setEnabled(false);
		this._phoneCountryCodeEditText.setEnabled(false);
		this._phoneEditText.setEnabled(false);
		this._addressEditText.setEnabled(false);
		this._postcodeEditText.setEnabled(false);
		this._countrySpinner.setEnabled(false);
		this._stateSpinner.setEnabled(false);		
		this._dateOfBirthYearEditText.setEnabled(false);
		this._dateOfBirthMonthEditText.setEnabled(false);
		this._dateOfBirthDayEditText.setEnabled(false);
		this._maleRadio.setEnabled(false);
		this._femaleRadio.setEnabled(false);
		this._nationalitySpinner.setEnabled(false);
		// Next stays enabled so a viewer can still move on to the following screen, where next
		// validates the locked values as usual.
		this.btnNext.setEnabled(true);
	}
	
	
	// SET ENABLED
	public void setEnabled(Boolean enabled) {		
		// Applies one flag to every input and to Next, unlike setCardHolder, which leaves Next
		// enabled; the Back button is left out so it keeps its state.
		this._fullNameEditText.setEnabled(enabled);
		this._passportNoEditText.setEnabled(enabled);
		this._phoneCountryCodeEditText.setEnabled(enabled);
		this._phoneEditText.setEnabled(enabled);
		this._addressEditText.setEnabled(enabled);
		this._postcodeEditText.setEnabled(enabled);
		this._stateSpinner.setEnabled(enabled);		
		this._dateOfBirthYearEditText.setEnabled(enabled);
		this._dateOfBirthMonthEditText.setEnabled(enabled);
		this._dateOfBirthDayEditText.setEnabled(enabled);
		this._maleRadio.setEnabled(enabled);
		this._femaleRadio.setEnabled(enabled);
		this._nationalitySpinner.setEnabled(enabled);
		this._countrySpinner.setEnabled(enabled);
		this.btnNext.setEnabled(enabled);
	}
	

	// GET COUNTRY
	public void getCountry() {
		// Without a connection only a toast is shown and no retry is scheduled, so _countryList
		// stays empty and next treats country and nationality as blank.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			_getCountryTask = new GetCountryTask();
			// The empty string argument is passed through, but the task never reads its params.
			_getCountryTask.execute("");
		}
	}

	// GET STATE
	public void getState() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			String country = "";
			// getSelectedItem is read only when the country list has entries; before countries
			// load, the country stays empty and the placeholder path below runs.
			if (this._countryList.size() > 0) {
				country = this._countrySpinner.getSelectedItem().toString().trim();
			}

			// With no real country chosen, the state list is reset locally to the single
			// placeholder instead of calling the service.
			if ("".equals(country) || "Please select".equals(country)) {
				_stateList.clear();
				_stateList.add("Please select");
				ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this._stateList);
				stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_stateSpinner.setAdapter(stateAdapter);
				_stateSpinner.setSelection(0);
				
				if ("View Card Holder".equals(this._action)) {
					if (this._stateList.indexOf(this._state) >= 0)
						_stateSpinner.setSelection(this._stateList.indexOf(this._state));
				}
			} else {
				// GetStateTask reads the selected country itself on its worker thread rather than
				// receiving it as a parameter.
				_getStateTask = new GetStateTask();
				_getStateTask.execute("");
			}
		}
	}

	// GET CITY
	public void getCity() {
		// Like getState, this needs a connection; GetCityTask rereads both spinners itself in the
		// background.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			String country = "";
			if (this._countryList.size() > 0) {
				country = this._countrySpinner.getSelectedItem().toString().trim();
			}

			String state = "";
			if (this._stateList.size() > 0) {
				state = this._stateSpinner.getSelectedItem().toString().trim();
			}

			_getCityTask = new GetCityTask();
			_getCityTask.execute("");
		}
	}
	
	private void next() {
		// A missing connection stops the step before any input is read.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			String fullName = this._fullNameEditText.getText().toString().trim();
			String passportNo = this._passportNoEditText.getText().toString().trim();
			String phoneCountryCode = this._phoneCountryCodeEditText.getText().toString().trim();
			String phone = this._phoneEditText.getText().toString().trim();
			String dateOfBirthYear = this._dateOfBirthYearEditText.getText().toString().trim();
			String dateOfBirthMonth = this._dateOfBirthMonthEditText.getText().toString().trim();
			String dateOfBirthDay = this._dateOfBirthDayEditText.getText().toString().trim();
			// The parts are joined with slashes and no padding, so year 1985, month 6 and day 21
			// give "1985/6/21"; this joined string is what the next screen receives as
			// dateOfBirth.
			String dateOfBirth = dateOfBirthYear + "/" + dateOfBirthMonth + "/" + dateOfBirthDay;
			String tmpDateOfBirth = dateOfBirthYear + "/" + dateOfBirthMonth + "/" + dateOfBirthDay;
			String address = this._addressEditText.getText().toString().trim();
			String postcode = this._postcodeEditText.getText().toString().trim();
			String city = "";
			String state = "";
			String country = "";
			String nationality = "";
			
			// The spinner is read only when its list has entries and it has an adapter, because
			// getSelectedItem returns null otherwise and toString would then throw.
			if (this._stateList.size() > 0 && this._stateSpinner.getSelectedItem() != null) {
				state = this._stateSpinner.getSelectedItem().toString().trim();
			}

			if (this._countryList.size() > 0 && this._countrySpinner.getSelectedItem() != null) {
				country = this._countrySpinner.getSelectedItem().toString().trim();
				// Nationality shares _countryList with the country spinner, so both are read under
				// the same guard; until countries load, both stay empty and validation stops at
				// nationality.
				nationality = this._nationalitySpinner.getSelectedItem().toString().trim();
			}
					
			// Checks run in a fixed order and only the first failure is shown as a toast; nothing
			// is sent on until every check passes.
			if ("".equals(fullName)) {
				Toast.makeText(this, getString(R.string.registerCardHolderFullNameBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(passportNo)) {
				Toast.makeText(this, getString(R.string.registerKYCPassportNoBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(phoneCountryCode)) {
				Toast.makeText(this, getString(R.string.generalRegisterCountryCodeBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(phone)) {
				Toast.makeText(this, getString(R.string.generalRegisterPhoneBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(nationality) || "NO DATA FOUND".equals(nationality.toUpperCase()) || "Please select".equals(nationality)) {
				Toast.makeText(this, getString(R.string.generalRegisterNationalityBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(dateOfBirthYear) && "".equals(dateOfBirthMonth) && "".equals(dateOfBirthDay)) {
				Toast.makeText(this, getString(R.string.generalRegisterDOBBlank), Toast.LENGTH_LONG).show();
			} else {
				if (!("".equals(dateOfBirthYear) && "".equals(dateOfBirthMonth) && "".equals(dateOfBirthDay))) {
			        // The pattern must keep the same slash order as the joined string above, or
			        // every date fails to parse. Leniency is turned off, so an input such as
			        // 1985/13/40 raises ParseException instead of rolling over into a later date.
			        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			        df.setLenient(false);
			        
			        try {
			            // Example: "1985/2/30" fails because February has no day 30 in non-lenient
			            // mode; the toast is followed by return, so no later checks or navigation
			            // run.
			            df.parse(tmpDateOfBirth);
			        } catch (ParseException pe) {
			        	Toast.makeText(this, getString(R.string.generalRegisterInvalidDOB), Toast.LENGTH_LONG).show();
			        	return;
			        }
		        }
				
				String gender = "";	

				// onRadioButtonClicked keeps the two radios exclusive; when neither is checked,
				// the method returns after the toast.
				if (this._maleRadio.isChecked()) {
					gender = "Male";
				} else if (this._femaleRadio.isChecked()) {
					gender = "Female";
				} else if (!this._maleRadio.isChecked() && !this._femaleRadio.isChecked()) {
					Toast.makeText(this, getString(R.string.generalRegisterGenderBlank), Toast.LENGTH_LONG).show();
					return;
				}

				if ("".equals(address)) {
					Toast.makeText(this, getString(R.string.generalRegisterAddressBlank), Toast.LENGTH_LONG).show();
				} else if ("".equals(postcode)) {
					Toast.makeText(this, getString(R.string.generalRegisterPostcodeBlank), Toast.LENGTH_LONG).show();
				} else if ("".equals(country) || "NO DATA FOUND".equals(country.toUpperCase()) || "Please select".equals(country)) {
					Toast.makeText(this, getString(R.string.generalRegisterCountryBlank), Toast.LENGTH_LONG).show();
				} else if ("".equals(state)|| "Please select".equals(state)) {
					Toast.makeText(this, getString(R.string.generalRegisterStateBlank), Toast.LENGTH_LONG).show();
				} else {
					Intent intent;
									
					// View mode goes straight to RegisterCardHolderNew2Activity; any other action
					// goes to the photo screen first.
					if (!"View Card Holder".equals(this._action))
						intent = new Intent(this, RegisterCardHolderPhotoNewActivity.class);
					else
						intent = new Intent(this, RegisterCardHolderNew2Activity.class);	
					
					// The keys mirror those read in onCreate; member number, card number and the
					// later-page details are forwarded as received, while personal details come
					// from the validated inputs.
					intent.putExtra("memberNo", this._memberNo);
					intent.putExtra("action", this._action);
					intent.putExtra("fullName", fullName);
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
					intent.putExtra("cardNo", this._cardNo);
					intent.putExtra("title", this._title);
					intent.putExtra("others", this._others);
					intent.putExtra("email", this._email);
					intent.putExtra("motherMiddleName", this._motherMiddleName);
					intent.putExtra("occupationType", this._occupationType);
					intent.putExtra("position", this._position);
					intent.putExtra("compName", this._compName);
					intent.putExtra("officeAddress", this._officeAddress);
					intent.putExtra("officePostcode", this._officePostcode);
					intent.putExtra("officeState", this._officeState);
					intent.putExtra("officeCountry", this._officeCountry);
					intent.putExtra("officePhoneCountryCode", this._officePhoneCountryCode);
					intent.putExtra("officePhone", this._officePhone);
					intent.putExtra("officePhoneExt", this._officePhoneExt);
					intent.putExtra("businessNature", this._businessNature);

					// Request code 0 is not checked in onActivityResult, so any child result
					// reaches that handler.
					startActivityForResult(intent, 0);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on: the child's "member_no" is stored and returned to this
		// screen's caller with RESULT_OK before finishing. Any other result, such as Back from the
		// child, leaves this screen open with its inputs intact.
		if (resultCode == RESULT_OK) {
			this._memberNo = data.getStringExtra("member_no");		
			
			Intent intent = new Intent();
			intent.putExtra("member_no", this._memberNo);
			setResult(RESULT_OK, intent);			
			finish();
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the action bar menu whose cancel item is handled in onOptionsItemSelected;
		// returning true makes the menu show.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean result = true;
		
		// While _actionBarEnabled is true, Up and the cancel item both close this screen without
		// setting a result; when it is false, every item is consumed because result stays true.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
	    		break;
	    		
			case R.id.cancelMenu:
				finish();
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		
		return result;
	}
	
	
	public void onRadioButtonClicked(View view) {		
		// Unchecks the other gender button whenever one becomes checked, so at most one is checked
		// when next reads male before female.
		boolean checked = ((RadioButton) view).isChecked();

		switch (view.getId()) {
			case R.id.radioMale:
				if (checked)
					this._femaleRadio.setChecked(false);
				break;
			case R.id.radioFemale:
				if (checked)
					this._maleRadio.setChecked(false);
				break;
		}
	}
	
	/**
	 * Fetches cities for the currently selected country and state; onPostExecute only clears the
	 * task field, hides the progress bar and reports a failure.
	 */
	private class GetCityTask extends AsyncTask<String, Integer, List<CityInfo.City>> {
		/**
		 * Holds a failure caught in doInBackground so that onPostExecute, on the UI thread, can
		 * report it; the returned list stays null in that case.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<CityInfo.City> doInBackground(String... params) {
			List<CityInfo.City> list = null;
			try {
				KycBLL bll = new KycBLL(RegisterCardHolderNew1Activity.this);
				String country = "";
				String state = "";
				
				if (_countryList.size() > 0) {
					// The spinners are read on the worker thread, so the values are those selected
					// when the task starts running, not when getCity was called.
					country = _countrySpinner.getSelectedItem().toString().trim();
				}
				
				if (_stateList.size() > 0) {
					state = _stateSpinner.getSelectedItem().toString().trim();
				}
				
				list = bll.getCity(country, state);				
			} catch (Exception e) {
				this._exception = e;
			}
			return list;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onCancelled() {
			// The field is cleared on cancel as well as on completion, so a non-null field means a
			// task is still in flight.
			_getCityTask = null;
		}

		@Override
		protected void onPostExecute(final List<CityInfo.City> result) {
			super.onPostExecute(result);
			_getCityTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
			if (this._exception != null) {
				Common.handleException(RegisterCardHolderNew1Activity.this, this._exception);
			}
		}
	}
	

	private class GetCountryTask extends AsyncTask<String, Integer, List<CatalogueInfo.Catalogue>> {
		/**
		 * Same role as in GetCityTask: a caught failure is kept here and reported instead of the
		 * list being used.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<CatalogueInfo.Catalogue> doInBackground(String... params) {
			List<CatalogueInfo.Catalogue> list = null;
			try {
				KycBLL bll = new KycBLL(RegisterCardHolderNew1Activity.this);
				// The list is reset to the placeholder before the fetch, so a repeated run does
				// not append duplicates, and a failed call leaves only "Please select".
				_countryList.clear();
				_countryList.add("Please select");
				// Requests the "CTY" catalogue with the other filters empty; each returned entry's
				// value becomes one list item.
				list = bll.getCatalogue("CTY", "", "", "");
			} catch (Exception e) {
				this._exception = e;
			}
			return list;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onCancelled() {
			_getCountryTask = null;
		}

		@Override
		protected void onPostExecute(final List<CatalogueInfo.Catalogue> result) {
			super.onPostExecute(result);
			_getCountryTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
			if (this._exception != null) {
				Common.handleException(RegisterCardHolderNew1Activity.this, this._exception);
			} else {
				// Null entries are skipped; a service returning three non-null entries gives a
				// four-item list with the placeholder at index 0.
				if (result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						CatalogueInfo.Catalogue catalogue = result.get(i);
						if (catalogue != null)
							_countryList.add(catalogue.value);
					}
				}
				// One adapter backs both spinners, so nationality and country offer the same
				// choices from the same list.
				ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(RegisterCardHolderNew1Activity.this, 
						android.R.layout.simple_spinner_item, _countryList);
				countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				_nationalitySpinner.setAdapter(countryAdapter);
				_nationalitySpinner.setSelection(0);
				_countrySpinner.setAdapter(countryAdapter);
				// Setting the country selection fires the country listener from onCreate, which
				// runs getState; at index 0 that resets the states to the placeholder.
				_countrySpinner.setSelection(0);
				
				// In view mode the stored names are reselected by position, e.g. a stored country
				// at index 2 selects item 2. That selection change runs getState for that country,
				// whose task then reselects the stored state; a name not in the list leaves the
				// placeholder selected.
				if ("View Card Holder".equals(_action)) {
					if (_countryList.indexOf(_country) >= 0)
						_countrySpinner.setSelection(_countryList.indexOf(_country));
					
					if (_countryList.indexOf(_nationality) >= 0)
						_nationalitySpinner.setSelection(_countryList.indexOf(_nationality));
				}
			}
		}
	}
	
	private class GetStateTask extends AsyncTask<String, Integer, List<StateInfo.State>> {
		/**
		 * Same role as in GetCityTask: a caught failure is kept here so onPostExecute skips the
		 * list rebuild and reports it.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<StateInfo.State> doInBackground(String... params) {
			List<StateInfo.State> list = null;
			try {
				KycBLL bll = new KycBLL(RegisterCardHolderNew1Activity.this);
				String country = "";
				if (_countryList.size() > 0) {
					country = _countrySpinner.getSelectedItem().toString().trim();
				}				
				list = bll.getState(country);
			} catch (Exception e) {
				this._exception = e;
			}
			
			return list;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onCancelled() {
			_getStateTask = null;
		}

		@Override
		protected void onPostExecute(final List<StateInfo.State> result) {
			super.onPostExecute(result);
			_getStateTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
			if (this._exception != null) {
				Common.handleException(RegisterCardHolderNew1Activity.this, this._exception);
			} else {
				// The list is rebuilt only on success; after a failure the state spinner keeps its
				// previous adapter and items.
				_stateList.clear();
				_stateList.add("Please select");
				if (result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						StateInfo.State state = result.get(i);
						// Names already present are skipped, so service entries A, A, B produce
						// "Please select", A, B.
						if (state != null)
							if (!_stateList.contains(state.name))
							_stateList.add(state.name);
					}
				}
				
				ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(RegisterCardHolderNew1Activity.this, 
						android.R.layout.simple_spinner_item, _stateList);
				stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_stateSpinner.setAdapter(stateAdapter);
				_stateSpinner.setSelection(0);
				
				// In view mode the stored state is reselected by position once the list for the
				// stored country has arrived; a name not found leaves index 0 selected.
				if ("View Card Holder".equals(_action)) {
					if (_stateList.indexOf(_state) >= 0)
						_stateSpinner.setSelection(_stateList.indexOf(_state));
				}
			}
		}
	}
}
