/*
 * Collects beneficiary details as one step of a multi-screen KYC registration flow. onCreate reads
 * the customer and beneficiary values handed over in the launching Intent, then starts two
 * background loads that fill the country and relationship spinners from catalogue lookups. next()
 * checks the entered beneficiary fields, packs the carried-over values and the new ones into an
 * Intent, and starts RegisterKYCNew4Activity for a result. When that screen returns RESULT_OK, the
 * kyc number it sends back is passed on to this activity's own caller and this screen closes. The
 * "action" extra selects edit mode, which pre-fills and locks most beneficiary fields, or sets the
 * "Register More Beneficiary" title.
 */
package my.com.quavero.moneyxpress.android.ui.kyc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.kyc.KycBLL;
import my.com.quavero.moneyxpress.android.info.kyc.CatalogueInfo.Catalogue;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

/**
 * Activity for the beneficiary step; all state lives in the fields below and is carried forward
 * through Intent extras rather than saved locally.
 */
public class RegisterKYCNew3Activity extends SherlockActivity{
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected Button btnNext, btnBack;
	/**
	 * Read only in onOptionsItemSelected; while false, menu selections are consumed without
	 * closing the screen.
	 */
	protected Boolean _actionBarEnabled = true;
	protected TextView _fullNameTextView;

	/**
	 * These empty defaults are replaced in onCreate by getStringExtra, which returns null for any
	 * extra the caller did not supply, so each of these values may be null.
	 */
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
	protected String _occupation = "";
	protected String _customerType = "";
	protected String _employerType = "";
	protected String _employerName = "";
	protected String _fundSource = "";
	protected String _userId = "";

	/**
	 * Arrives from the caller and is overwritten by the "kyc_no" value the next screen returns on
	 * success.
	 */
	protected String _kycNo = "";
	protected String _kycId = "";
	protected Spinner _countryToRemitSpinner, _beneficiaryRelationshipSpinner;
	/**
	 * Backing data for the two spinner adapters: index 0 holds the "Please select" placeholder,
	 * followed by catalogue values; edit mode also looks up stored values in them with indexOf.
	 */
	protected List<String> _countryToRemitList = new ArrayList<String>();
	protected List<String> _beneficiaryRelationshipList = new ArrayList<String>();
	/**
	 * Hold the running load tasks; each is cleared to null when its task finishes or is cancelled.
	 */
	protected GetCountryTask _getCountryTask = null;
	protected GetRelationshipTask _getRelationshipTask = null;

	//	Beneficiary
	protected EditText _beneficiaryFirstNameEditText, _beneficiaryMiddleNameEditText, _beneficiaryFamilyNameEditText, _beneficiaryAddressEditText, _beneficiaryPhoneEditText;
	protected String _countryToRemit = "";
	protected String _beneficiaryFirstName = "";
	protected String _beneficiaryMiddleName = "";
	protected String _beneficiaryFamilyName = "";
	protected String _beneficiaryFullName = "";
	protected String _beneficiarySno = "";
	protected String _beneficiaryAddress = "";
	protected String _beneficiaryPhone = "";
	protected String _beneficiaryRelationship = "";
	protected String _locationID = "";
	protected String _payoutAgentID = "";
	
	protected String _bankBranchID = "";
	protected String _bankID = "";
	protected String _paymentMode = "";
	protected String _bankAccountNo = "";
	protected String _bankBranch = "";
	protected String _bankName = "";
	protected String _agentName = "";
	protected String _agentAddress = "";
	
//	Action
	protected String _action = "";
	protected String _remittance = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The user id comes from stored preferences, not from the Intent like the other values.
		_userId = Prefs.getUserUid(RegisterKYCNew3Activity.this);

		setContentView(R.layout.register_kyc_new3);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// Stays hidden until one of the catalogue tasks starts.
		_searchProgressBar.setVisibility(View.INVISIBLE);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);

		Intent intent=getIntent();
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

//		Beneficiary	
		_beneficiarySno = intent.getStringExtra("beneficiarySno");
		_beneficiaryFirstName = intent.getStringExtra("beneficiaryFirstName");
		_beneficiaryMiddleName = intent.getStringExtra("beneficiaryMiddleName");
		// The incoming key is "beneficiaryLastName", but next() forwards this value under
		// "beneficiaryFamilyName".
		_beneficiaryFamilyName = intent.getStringExtra("beneficiaryLastName");
		_beneficiaryFullName = intent.getStringExtra("beneficiaryFullName");
		_beneficiaryAddress = intent.getStringExtra("beneficiaryAddress");
		// Read from "beneficiaryCountry" here; the value forwarded by next() goes under
		// "countryToRemit" and comes from the spinner.
		_countryToRemit = intent.getStringExtra("beneficiaryCountry");
		_beneficiaryPhone = intent.getStringExtra("beneficiaryPhone");
		// Read from "relationship" but forwarded as "beneficiaryRelationship".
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
		
		_fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);

//		Beneficiary
		_countryToRemitSpinner = (Spinner) findViewById(R.id.countryToRemitSpinner);
		_beneficiaryFirstNameEditText = (EditText) findViewById(R.id.beneficiaryFirstNameEditText);
		_beneficiaryMiddleNameEditText = (EditText) findViewById(R.id.beneficiaryMiddleNameEditText);
		_beneficiaryFamilyNameEditText = (EditText) findViewById(R.id.beneficiaryFamilyNameEditText);		
		_beneficiaryAddressEditText = (EditText) findViewById(R.id.beneficiaryAddressEditText);
		_beneficiaryPhoneEditText = (EditText) findViewById(R.id.beneficiaryPhoneEditText);
		_beneficiaryRelationshipSpinner = (Spinner) findViewById(R.id.beneficiaryRelationshipSpinner);

		// Builds the header name with a leading space; for example first "Ali", middle "", family
		// "Tan" gives " Ali Tan", while a non-empty middle name is placed between the two. A null
		// middle name does not equal "", so it takes the first branch.
		if(!"".equals(_middleName)) {
			_fullNameTextView.setText(" " + _firstName + " " + _middleName+ " " + _familyName);
		}else {
			_fullNameTextView.setText(" " + _firstName + " " + _familyName);
		}

		// Both loads share one progress bar: each shows it on start and hides it when it finishes,
		// so the first to finish hides it even if the other is still running.
		getCountry();
		getRelationship();
		
		btnNext.setOnClickListener(new View.OnClickListener() {             

			@Override
			public void onClick(View v) {
				next();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {             

			@Override
			public void onClick(View v) {
				// Closes without calling setResult, so the caller receives RESULT_CANCELED.
				finish();
			}
		});

		// setKYC runs before the catalogue lists are filled, so its spinner selections can miss;
		// each task re-applies the stored selection in onPostExecute once its list holds the
		// catalogue values.
		if("Edit KYC And Beneficiary".equals(_action)){
			this.setTitle("Edit KYC And Beneficiary");
			setKYC();
		}else if("Register More Beneficiary".equals(_action)){
			this.setTitle("Register More Beneficiary");
		}
	}

	/**
	 * Copies the carried-over beneficiary values into the form for edit mode and locks names,
	 * phone and country; only address and relationship stay editable.
	 */
	public void setKYC(){
		_beneficiaryFirstNameEditText.setText(_beneficiaryFirstName);
		_beneficiaryMiddleNameEditText.setText(_beneficiaryMiddleName);
		_beneficiaryFamilyNameEditText.setText(_beneficiaryFamilyName);
		_beneficiaryAddressEditText.setText(_beneficiaryAddress);
		_beneficiaryPhoneEditText.setText(_beneficiaryPhone);

		// indexOf returns -1 when the stored value is not in the list, for example while the list
		// still holds only the placeholder.
		_countryToRemitSpinner.setSelection(_countryToRemitList.indexOf(_countryToRemit));
		_beneficiaryRelationshipSpinner.setSelection(_beneficiaryRelationshipList.indexOf(_beneficiaryRelationship));

		_beneficiaryFirstNameEditText.setEnabled(false);
		_beneficiaryMiddleNameEditText.setEnabled(false);
		_beneficiaryFamilyNameEditText.setEnabled(false);
		_beneficiaryAddressEditText.setEnabled(true);
		_beneficiaryPhoneEditText.setEnabled(false);
		_countryToRemitSpinner.setEnabled(false);
		_beneficiaryRelationshipSpinner.setEnabled(true);
		btnNext.setEnabled(true);
	}

	/**
	 * Get Country
	 */

	public void getCountry() {
		// With no connection the task is never started and the spinner gets no adapter;
		// getSelectedItem then returns null, so next() treats the country as blank and shows the
		// country toast.
		if (!NetUtil.checkNetworkConnection(RegisterKYCNew3Activity.this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(RegisterKYCNew3Activity.this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		_getCountryTask = new GetCountryTask();
		// The string argument is not read by doInBackground.
		_getCountryTask.execute("");

	}

	/**
	 * Fetches the country catalogue off the UI thread and, on the UI thread, fills
	 * _countryToRemitList and binds it to the country spinner.
	 */
	private class GetCountryTask extends AsyncTask<String, Integer, List<Catalogue>> {
		private Exception _exception = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);				
		}

		@Override
		protected List<Catalogue> doInBackground(String... param) {
			try {
				KycBLL kycBLL = new KycBLL(RegisterKYCNew3Activity.this);

				// The list is reset to just the placeholder before the fetch, so a repeated load
				// does not duplicate entries; catalogue values are appended later in
				// onPostExecute.
				_countryToRemitList.clear();
				_countryToRemitList.add("Please select");
				// Requests the catalogue selected by the first code, with the other three
				// arguments left empty.
				return kycBLL.getCatalogue("CTY", "", "", "");				

			} catch (Exception e) {
				// The exception is kept so onPostExecute, on the UI thread, can report it; the
				// method then returns null.
				_exception = e;
			}

			return null;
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
		protected void onPostExecute(final List<Catalogue> result) {
			super.onPostExecute(result);

			_getCountryTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = RegisterKYCNew3Activity.this;

			// After a failure, result is null and this branch reports the error instead of reading
			// it; the list keeps only the placeholder and the spinner gets no adapter.
			if (_exception != null) {
				Common.handleException(context, _exception);
			}else{
				// Null entries are skipped; an empty result leaves a list of just "Please select",
				// which next() rejects as no selection.
				if (result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						Catalogue catalogue = (Catalogue) result.get(i);
						if (catalogue != null) {							
							_countryToRemitList.add(catalogue.value);
						}
					}					
				}

				// adapter
				ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
						RegisterKYCNew3Activity.this, android.R.layout.simple_spinner_item,
						_countryToRemitList);

				countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				_countryToRemitSpinner.setAdapter(countryAdapter);	
				// The placeholder is selected first; in edit mode the stored country then replaces
				// it.
				_countryToRemitSpinner.setSelection(0);	
				
				if("Edit KYC And Beneficiary".equals(_action)){_countryToRemitSpinner.setSelection(_countryToRemitList.indexOf(_countryToRemit));}
			}			
		}
	}

	/**
	 * Get Beneficiary Relationship
	 */

	public void getRelationship() {
		if (!NetUtil.checkNetworkConnection(RegisterKYCNew3Activity.this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(RegisterKYCNew3Activity.this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		_getRelationshipTask = new GetRelationshipTask();
		_getRelationshipTask.execute("");

	}

	/**
	 * Same flow as GetCountryTask, but for the relationship catalogue, filling
	 * _beneficiaryRelationshipList and its spinner.
	 */
	private class GetRelationshipTask extends AsyncTask<String, Integer, List<Catalogue>> {
		private Exception _exception = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);				
		}

		@Override
		protected List<Catalogue> doInBackground(String... param) {
			try {
				KycBLL kycBLL = new KycBLL(RegisterKYCNew3Activity.this);

				// Resets to the placeholder before the fetch so repeated loads do not stack
				// entries.
				_beneficiaryRelationshipList.clear();
				_beneficiaryRelationshipList.add("Please select");
				return kycBLL.getCatalogue("REL", "", "", "");				

			} catch (Exception e) {
				_exception = e;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			_getRelationshipTask = null;
		}

		@Override
		protected void onPostExecute(final List<Catalogue> result) {
			super.onPostExecute(result);

			_getRelationshipTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = RegisterKYCNew3Activity.this;

			// On failure the exception is reported, and the relationship list keeps only the
			// placeholder with no adapter bound.
			if (_exception != null) {
				Common.handleException(context, _exception);
			}else{
				if (result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						Catalogue catalogue = (Catalogue) result.get(i);
						if (catalogue != null) {							
							_beneficiaryRelationshipList.add(catalogue.value);
						}
					}					
				}

				// adapter
				ArrayAdapter<String> relationshipAdapter = new ArrayAdapter<String>(
						RegisterKYCNew3Activity.this, android.R.layout.simple_spinner_item,
						_beneficiaryRelationshipList);

				relationshipAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				_beneficiaryRelationshipSpinner.setAdapter(relationshipAdapter);
				_beneficiaryRelationshipSpinner.setSelection(0);	
				
				// Re-applies the stored relationship now that the list holds catalogue values; -1
				// results when the value is absent.
				if("Edit KYC And Beneficiary".equals(_action)){_beneficiaryRelationshipSpinner.setSelection(_beneficiaryRelationshipList.indexOf(_beneficiaryRelationship));}
			}			
		}
	}

	/**
	 * Checks the form in a fixed order and stops at the first failure with a single toast; only
	 * when all checks pass does it forward everything to the next screen.
	 */
	private void next(){
		if (!NetUtil.checkNetworkConnection(RegisterKYCNew3Activity.this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(RegisterKYCNew3Activity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}else{	
			// Stays "" when the spinner has no adapter or selection, which the first check below
			// treats as not chosen.
			String countryToRemit = "";
			// The size and selection checks avoid reading the spinner before it has an adapter
			// with content.
			if(_countryToRemitList.size() > 0 && _countryToRemitSpinner.getSelectedItem() != null)
				countryToRemit = _countryToRemitSpinner.getSelectedItem().toString().trim();

			// Values are trimmed, so input of only spaces counts as blank; the middle name is the
			// only field allowed to be empty.
			String beneficiaryFirstName = _beneficiaryFirstNameEditText.getText().toString().trim();
			String beneficiaryMiddleName = _beneficiaryMiddleNameEditText.getText().toString().trim();
			String beneficiaryFamilyName = _beneficiaryFamilyNameEditText.getText().toString().trim();
			String beneficiaryAddress = _beneficiaryAddressEditText.getText().toString().trim();
			String beneficiaryPhone = _beneficiaryPhoneEditText.getText().toString().trim();
			String beneficiaryRelationship = "";
			if(_beneficiaryRelationshipList.size() > 0 && _beneficiaryRelationshipSpinner.getSelectedItem() != null)
				beneficiaryRelationship = _beneficiaryRelationshipSpinner.getSelectedItem().toString().trim();		

			// Rejects an empty value, a "NO DATA FOUND" entry in any letter case, and the
			// placeholder; for example, leaving the spinner on index 0 yields "Please select" and
			// shows the country-blank toast.
			if("".equals(countryToRemit) || "NO DATA FOUND".equals(countryToRemit.toUpperCase()) || "Please select".equals(countryToRemit))
				Toast.makeText(RegisterKYCNew3Activity.this, getString(R.string.registerKYCCountryToRemitBlank), Toast.LENGTH_LONG).show();
			else if("".equals(beneficiaryFirstName))
				Toast.makeText(RegisterKYCNew3Activity.this, getString(R.string.registerKYCBeneficiaryFirstNameBlank), Toast.LENGTH_LONG).show();
			else if("".equals(beneficiaryFamilyName))
				Toast.makeText(RegisterKYCNew3Activity.this, getString(R.string.registerKYCBeneficiaryFamilyNameBlank), Toast.LENGTH_LONG).show();
			else if("".equals(beneficiaryAddress))
				Toast.makeText(RegisterKYCNew3Activity.this, getString(R.string.registerKYCBeneficiaryAddressBlank), Toast.LENGTH_LONG).show();
			else if("".equals(beneficiaryPhone))
				Toast.makeText(RegisterKYCNew3Activity.this, getString(R.string.registerKYCBeneficiaryPhoneBlank), Toast.LENGTH_LONG).show();
			else if("".equals(beneficiaryRelationship) || "NO DATA FOUND".equals(beneficiaryRelationship.toUpperCase()) || "Please select".equals(beneficiaryRelationship))
				Toast.makeText(RegisterKYCNew3Activity.this, getString(R.string.registerKYCBeneficiaryRelationshipBlank), Toast.LENGTH_LONG).show();
			else{
				// Each carried-over value is forwarded unchanged, while the beneficiary fields
				// come from the form, so the next screen sees the edited values.
				Intent intent = new Intent(this, RegisterKYCNew4Activity.class);

				//KYC

				intent.putExtra("action", _action);
				intent.putExtra("remittance", _remittance);
				intent.putExtra("kycId", _kycId);
				intent.putExtra("kycNo", _kycNo);

				intent.putExtra("firstName",_firstName);
				intent.putExtra("middleName",_middleName);
				intent.putExtra("familyName",_familyName);
				intent.putExtra("passportNo",_passportNo);
				intent.putExtra("phoneCountryCode",_phoneCountryCode);
				intent.putExtra("phone",_phone);
				intent.putExtra("nationality",_nationality);
				intent.putExtra("dateOfBirth",_dateOfBirth);
				intent.putExtra("gender",_gender);
				intent.putExtra("fullAddress",_fullAddress);
				intent.putExtra("postcode",_postcode);
				intent.putExtra("city",_city);
				intent.putExtra("state",_state);
				intent.putExtra("country",_country);

				intent.putExtra("photoPath1",_photoPath1);
				intent.putExtra("photoPath2",_photoPath2);

				intent.putExtra("passportIssueDate",_passportIssueDate);
				intent.putExtra("passportExpiryDate",_passportExpiryDate);
				intent.putExtra("passportIssuePlace",_passportIssuePlace);

				intent.putExtra("remittancePurpose",_remittancePurpose);
				intent.putExtra("occupation",_occupation);
				intent.putExtra("customerType",_customerType);

				intent.putExtra("employerType",_employerType);
				intent.putExtra("employerName",_employerName);
				intent.putExtra("fundSource",_fundSource);

				//Beneficiary
				intent.putExtra("beneficiarySno",_beneficiarySno);
				// The spinner selection is sent here, not the _countryToRemit value received in
				// onCreate.
				intent.putExtra("countryToRemit", countryToRemit);
				intent.putExtra("beneficiaryFirstName",beneficiaryFirstName);
				intent.putExtra("beneficiaryMiddleName",beneficiaryMiddleName);
				intent.putExtra("beneficiaryFamilyName",beneficiaryFamilyName);
				intent.putExtra("beneficiaryAddress",beneficiaryAddress);
				intent.putExtra("beneficiaryPhone",beneficiaryPhone);
				intent.putExtra("beneficiaryRelationship",beneficiaryRelationship);
				intent.putExtra("paymentMode",_paymentMode);
				intent.putExtra("bankAccountNo",_bankAccountNo);
				intent.putExtra("payoutAgentID",_payoutAgentID);
				intent.putExtra("locationID",_locationID);
				
				intent.putExtra("bankBranch", _bankBranch);		
				intent.putExtra("bankBranchID", _bankBranchID);
				intent.putExtra("bankID", _bankID);
				intent.putExtra("bankName", _bankName);				
				intent.putExtra("agentName", _agentName);
				intent.putExtra("agentAddress", _agentAddress);
				
				// Request code 1 is the one onActivityResult checks; any other code is ignored
				// there.
				startActivityForResult(intent,1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply for request 1 acts; a cancelled next screen leaves this screen
		// open for further edits.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The kyc number from the next screen replaces the incoming one and is sent back
				// under the same "kyc_no" key.
				_kycNo = data.getStringExtra("kyc_no");

				Intent intent = new Intent();           	
				intent.putExtra("kyc_no", _kycNo);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared registration action bar menu; returning true makes it shown.
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		// When disabled, every selection returns true, consuming the event without closing the
		// screen.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			// Up navigation and the cancel item both close without setting a result, so the caller
			// receives RESULT_CANCELED.
			case android.R.id.home:
				finish();
				break;
			case R.id.cancelMenu:
				finish();
				break;
			default:
				// Items not handled here go to the base class, whose return value is passed back.
				ret = super.onOptionsItemSelected(item);
				break;
			}
		}

		return ret;
	}

}
