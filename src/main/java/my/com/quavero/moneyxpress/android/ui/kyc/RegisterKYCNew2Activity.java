/*
 * Collects the second page of a KYC registration: passport issue and expiry dates, issue place,
 * employer name and five spinner choices, while carrying every value received from the previous
 * screen. onCreate reads the incoming extras, wires the two fixed spinners from static arrays and
 * starts three background tasks that fill the purpose, occupation and fund-source spinners from
 * catalogue calls. In edit mode setKYC prefills the form and locks the passport inputs, and each
 * task re-applies its stored selection once its list arrives. next() validates the inputs in a
 * fixed order, stopping at the first failure with a toast, then forwards everything to
 * RegisterKYCNew3Activity with request code 1; a successful reply there hands its kyc_no back to
 * this screen's caller and closes this screen.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.kyc.KycBLL;
import my.com.quavero.moneyxpress.android.info.kyc.CatalogueInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

/**
 * Extends the ActionBarSherlock activity so that getSupportActionBar and getSupportMenuInflater,
 * used in onCreate and onCreateOptionsMenu, are available.
 */
public class RegisterKYCNew2Activity extends SherlockActivity {

	/**
	 * Position in this array is the spinner index that setKYC selects for a stored customer type,
	 * so reordering or inserting entries needs matching changes to the index chain there; index 0
	 * is the placeholder that next() refuses.
	 */
	private static final String[] _customerTypeList = { "Please select", "Company Employee", "Dependent", "Non-Resident", "Permanent Resident", "Resident", "Student Visa", "Training" };
	/**
	 * Same rule as the customer types: setKYC hard-codes these positions 1 to 3, and the
	 * placeholder at 0 is refused by next().
	 */
	private static final String[] _employerTypeList = { "Please select", "Employed", "Self-Employed", "Unemployed" };

	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected Button btnNext, btnBack;

	/**
	 * When false, onOptionsItemSelected ignores every item but still reports it as consumed.
	 */
	protected Boolean _actionBarEnabled = true;
	protected TextView _fullNameTextView;
	protected EditText _passportIssueDateYearEditText, _passportIssueDateMonthEditText, _passportIssueDateDayEditText;
	protected EditText _passportExpiryDateYearEditText, _passportExpiryDateMonthEditText, _passportExpiryDateDayEditText;
	protected EditText _passportIssuePlaceEditText, _employerNameEditText;

	/**
	 * The defaults are replaced in onCreate by the incoming extras, and next() forwards these
	 * values unchanged to the next screen.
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
	protected String _userId = "";
	protected String _kycNo = "";

	protected Spinner _remittancePurposeSpinner;
	protected Spinner _occupationSpinner;
	protected Spinner _customerTypeSpinner;
	protected Spinner _employerTypeSpinner;
	protected Spinner _fundSourceSpinner;

	/**
	 * Backing lists for the three catalogue spinners, shared with their tasks: onPreExecute resets
	 * each to the placeholder alone and onPostExecute appends the fetched values, so a value's
	 * position here equals its spinner row, which the indexOf lookups in setKYC and the tasks
	 * depend on.
	 */
	protected List<String> _remittancePurposeList = new ArrayList<String>();
	protected List<String> _occupationList = new ArrayList<String>();
	protected List<String> _fundSourceList = new ArrayList<String>();
	/**
	 * Handle to each running task, set when it starts and cleared when it completes or is
	 * cancelled.
	 */
	protected GetRemittancePurposeTask _getRemittancePurposeTask = null;
	protected GetOccupationTask _getOccupationTask = null;
	protected GetFundSourceTask _getFundSourceTask = null;


	/**
	 * Edit-mode values from the incoming intent, used to prefill the form; next() sends the form's
	 * current values in the outgoing intent and leaves these fields as received.
	 */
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
	protected String _paymentMode = "";
	protected String _bankAccountNo = "";
	protected String _bankBranch = "";
	protected String _bankName = "";
	protected String _agentName = "";
	protected String _agentAddress = "";
	protected String _action = "";
	protected String _remittance = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_userId = Prefs.getUserUid(this);
		setContentView(R.layout.register_kyc_new2);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) this.findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) this.findViewById(R.id.searchProgressBar);
		// Kept hidden until a catalogue task's onPreExecute shows it.
		_searchProgressBar.setVisibility(View.INVISIBLE);
		btnNext = (Button) this.findViewById(R.id.btnNext);
		btnBack = (Button) this.findViewById(R.id.btnBack);

		// getStringExtra returns null for a missing key, so these fields can become null instead
		// of their empty-string defaults. Keys mostly match the field names, except
		// beneficiaryLastName, beneficiaryCountry and relationship, which next() writes back under
		// the same keys.
		Intent intent = getIntent();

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

        _fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
        _passportIssueDateYearEditText = (EditText) findViewById(R.id.passportIssueDateYearEditText);
		_passportIssueDateMonthEditText = (EditText) findViewById(R.id.passportIssueDateMonthEditText);
		_passportIssueDateDayEditText = (EditText) findViewById(R.id.passportIssueDateDayEditText);
		_passportExpiryDateYearEditText = (EditText) findViewById(R.id.passportExpiryDateYearEditText);
		_passportExpiryDateMonthEditText = (EditText) findViewById(R.id.passportExpiryDateMonthEditText);
		_passportExpiryDateDayEditText = (EditText) findViewById(R.id.passportExpiryDateDayEditText);
		_passportIssuePlaceEditText = (EditText) findViewById(R.id.passportIssuePlaceEditText);
		_employerNameEditText = (EditText) findViewById(R.id.employerNameEditText);
		_remittancePurposeSpinner = (Spinner) findViewById(R.id.remittancePurposeSpinner);
		_occupationSpinner = (Spinner) findViewById(R.id.occupationSpinner);
		_customerTypeSpinner = (Spinner) findViewById(R.id.customerTypeSpinner);
		_employerTypeSpinner = (Spinner) findViewById(R.id.employerTypeSpinner);
		_fundSourceSpinner = (Spinner) findViewById(R.id.fundSourceSpinner);

		// The two fixed spinners get their adapters here, so their getSelectedItem is non-null by
		// the time next() can run; the three catalogue spinners get adapters only when their tasks
		// finish.
		ArrayAdapter<String> customerTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _customerTypeList);
		customerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_customerTypeSpinner.setAdapter(customerTypeAdapter);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _employerTypeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_employerTypeSpinner.setAdapter(adapter);

		// Builds the display name with a leading space: first "Ann", middle "" and family "Lee"
		// shows " Ann Lee", while middle "Marie" shows " Ann Marie Lee".
		if(!"".equals(_middleName)){
			_fullNameTextView.setText(" " + _firstName + " " + _middleName + " " + _familyName);
		} else {
			_fullNameTextView.setText(" " + _firstName + " " + _familyName);
		}

		_passportIssueDateYearEditText.requestFocus();

		// execute() runs each task's onPreExecute at once on this thread, so all three lists hold
		// just the placeholder before setKYC runs below; fetched values are appended later on the
		// UI thread, after onCreate has returned.
		getRemittancePurpose();
		getOccupation();
		getFundSource();

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				next();
			}
		});

		// Back closes the screen without setting a result, so the caller receives RESULT_CANCELED.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				finish();
			}
		});

		// Only this exact action string enables edit mode; any other value, including null, leaves
		// the form blank and editable.
		if ("Edit KYC And Beneficiary".equals(_action)) {
			setTitle("Edit KYC And Beneficiary");

			setKYC();
		}
	}

	/**
	 * Prefills the form from the intent values, then locks the passport dates and issue place
	 * while leaving employer name, all spinners and Next enabled. It runs during onCreate, before
	 * the catalogue spinners have adapters, so each task's onPostExecute repeats the indexOf
	 * selection for its own spinner.
	 */
	public void setKYC() {

		// Stored dates are laid out as yyyy?MM?dd
		_passportIssueDateYearEditText.setText(_passportIssueDate.substring(0, 4));
		// Month at indices 5 to 6 and day at 8 to 9 skip the separators at 4 and 7; "2015/03/09"
		// yields "2015", "03" and "09".
		_passportIssueDateMonthEditText.setText(_passportIssueDate.substring(5, 7));
		_passportIssueDateDayEditText.setText(_passportIssueDate.substring(8, 10));
		_passportExpiryDateYearEditText.setText(_passportExpiryDate.substring(0, 4));
		_passportExpiryDateMonthEditText.setText(_passportExpiryDate.substring(5, 7));
		_passportExpiryDateDayEditText.setText(_passportExpiryDate.substring(8, 10));
		_passportIssuePlaceEditText.setText(_passportIssuePlace);
		_employerNameEditText.setText(_employerName);

		// The lookup is by exact string equality against the fetched catalogue text.
		_remittancePurposeSpinner.setSelection(_remittancePurposeList.indexOf(_remittancePurpose));
		_occupationSpinner.setSelection(_occupationList.indexOf(_occupation));
		// Maps the stored type to its position in _customerTypeList, e.g. "Resident" selects 5;
		// anything unrecognised, including null, falls back to the placeholder at 0.
		if ("Company Employee".equals(_customerType)) {
			_customerTypeSpinner.setSelection(1);
		} else if ("Dependent".equals(_customerType)) {
			_customerTypeSpinner.setSelection(2);
		} else if ("Non-Resident".equals(_customerType)) {
			_customerTypeSpinner.setSelection(3);
		} else if ("Permanent Resident".equals(_customerType)) {
			_customerTypeSpinner.setSelection(4);
		} else if ("Resident".equals(_customerType)) {
			_customerTypeSpinner.setSelection(5);
		} else if ("Student Visa".equals(_customerType)) {
			_customerTypeSpinner.setSelection(6);
		} else if ("Training".equals(_customerType)) {
			_customerTypeSpinner.setSelection(7);
		} else {
			_customerTypeSpinner.setSelection(0);
		}
		// Same mapping for _employerTypeList: "Unemployed" selects 3, and unknown or null values
		// select the placeholder.
		if ("Employed".equals(_employerType)) {
			_employerTypeSpinner.setSelection(1);
		} else if ("Self-Employed".equals(_employerType)) {
			_employerTypeSpinner.setSelection(2);
		} else if ("Unemployed".equals(_employerType)) {
			_employerTypeSpinner.setSelection(3);
		} else {
			_employerTypeSpinner.setSelection(0);
		}
		_fundSourceSpinner.setSelection(_fundSourceList.indexOf(_fundSource));

		// In edit mode the passport details stay read-only; only employment and remittance choices
		// can change.
		_passportIssueDateYearEditText.setEnabled(false);
		_passportIssueDateMonthEditText.setEnabled(false);
		_passportIssueDateDayEditText.setEnabled(false);
		_passportExpiryDateYearEditText.setEnabled(false);
		_passportExpiryDateMonthEditText.setEnabled(false);
		_passportExpiryDateDayEditText.setEnabled(false);
		_passportIssuePlaceEditText.setEnabled(false);
		_employerNameEditText.setEnabled(true);
		_remittancePurposeSpinner.setEnabled(true);
		_occupationSpinner.setEnabled(true);
		_customerTypeSpinner.setEnabled(true);
		_employerTypeSpinner.setEnabled(true);
		_fundSourceSpinner.setEnabled(true);
		btnNext.setEnabled(true);
	}

	/**
	 * Starts the fetch only when some network is available; otherwise it shows a toast and the
	 * list stays empty with no adapter, so next() later reads no selection and reports the purpose
	 * as blank.
	 */
	public void getRemittancePurpose() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			_getRemittancePurposeTask = new RegisterKYCNew2Activity.GetRemittancePurposeTask();
			// The string argument is ignored by doInBackground.
			_getRemittancePurposeTask.execute("");
		}
	}

	/**
	 * Same network gate as getRemittancePurpose, for the occupation catalogue.
	 */
	public void getOccupation() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			_getOccupationTask = new RegisterKYCNew2Activity.GetOccupationTask();
			_getOccupationTask.execute("");
		}
	}

	/**
	 * Same network gate again, for the fund-source catalogue.
	 */
	public void getFundSource() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			_getFundSourceTask = new RegisterKYCNew2Activity.GetFundSourceTask();
			_getFundSourceTask.execute("");
		}
	}

	/**
	 * Reads the form, validates it and starts the next screen. Checks run in this order and the
	 * first failure shows a toast and stops: network, issue date blank or unparseable, expiry date
	 * blank or unparseable, issue place, purpose, occupation, customer type, employer type,
	 * employer name, fund source.
	 */
	private void next() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			String passportIssueDateYear = _passportIssueDateYearEditText.getText().toString().trim();
			String passportIssueDateMonth = _passportIssueDateMonthEditText.getText().toString().trim();
			String passportIssueDateDay = _passportIssueDateDayEditText.getText().toString().trim();
			// Parts are joined with "/" to match the yyyy/MM/dd pattern parsed below and are sent
			// on in that form; year "2020", month "2" and day "9" give "2020/2/9", which parses
			// because numeric fields accept fewer digits.
			String passportIssueDate = passportIssueDateYear + "/" + passportIssueDateMonth + "/" + passportIssueDateDay;
			String tmpPassportIssueDate = passportIssueDateYear + "/" + passportIssueDateMonth + "/" + passportIssueDateDay;
			String passportExpiryDateYear = _passportExpiryDateYearEditText.getText().toString().trim();
			String passportExpiryDateMonth = _passportExpiryDateMonthEditText.getText().toString().trim();
			String passportExpiryDateDay = _passportExpiryDateDayEditText.getText().toString().trim();
			String passportExpiryDate = passportExpiryDateYear + "/" + passportExpiryDateMonth + "/" + passportExpiryDateDay;
			String tmpPassportExpiryDate = passportExpiryDateYear + "/" + passportExpiryDateMonth + "/" + passportExpiryDateDay;
			String passportIssuePlace = _passportIssuePlaceEditText.getText().toString().trim();
			String employerName = _employerNameEditText.getText().toString().trim();

			String remittancePurpose = "";
			String occupation = "";
			String customerType = "";
			String employerType = "";
			String fundSource = "";

			// A catalogue choice is read only when the list has entries and the spinner has a
			// selection; before the task finishes, or after it fails, the spinner has no adapter,
			// getSelectedItem is null and the value stays empty, which the checks below report as
			// blank.
			if (_remittancePurposeList.size() > 0 && _remittancePurposeSpinner.getSelectedItem() != null) {
				remittancePurpose = _remittancePurposeSpinner.getSelectedItem().toString().trim();
			}

			if (_occupationList.size() > 0 && _occupationSpinner.getSelectedItem() != null) {
				occupation = _occupationSpinner.getSelectedItem().toString().trim();
			}

			// The fixed spinners are read without a null check because onCreate gave them adapters
			// over non-empty arrays.
			if (_customerTypeList.length > 0) {
				customerType = _customerTypeSpinner.getSelectedItem().toString().trim();
			}

			if (_employerTypeList.length > 0) {
				employerType = _employerTypeSpinner.getSelectedItem().toString().trim();
			}

			if (_fundSourceList.size() > 0 && _fundSourceSpinner.getSelectedItem() != null) {
				fundSource = _fundSourceSpinner.getSelectedItem().toString().trim();
			}

			// Only all three parts blank counts as missing; a partly filled date goes on to the
			// parse, e.g. year "2020" with month and day empty gives "2020//", which fails at the
			// month.
			if ("".equals(passportIssueDateYear) && "".equals(passportIssueDateMonth) && "".equals(passportIssueDateDay)) {
				Toast.makeText(this, getString(R.string.registerKYCPassportIssueDateBlank), Toast.LENGTH_LONG).show();
			} else {
				if (!"".equals(passportIssueDateYear) || !"".equals(passportIssueDateMonth) || !"".equals(passportIssueDateDay)) {
					// Leniency is turned off, so an out-of-range value such as month 13 raises
					// ParseException just like non-numeric or missing parts.
					SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
					df.setLenient(false);

					try {
						// For "2021/02/30" the non-lenient calendar rejects the day, so the
						// invalid-date toast shows and nothing is sent.
						df.parse(tmpPassportIssueDate);
					} catch (ParseException e) {
						Toast.makeText(this, getString(R.string.registerKYCInvalidPassportIssueDate), Toast.LENGTH_LONG).show();
						return;
					}
				}

				// The expiry date is checked only after the issue date passes, with the same blank
				// and parse rules.
				if ("".equals(passportExpiryDateYear) && "".equals(passportExpiryDateMonth) && "".equals(passportExpiryDateDay)) {
					Toast.makeText(this, getString(R.string.registerKYCPassportExpiryDateBlank), Toast.LENGTH_LONG).show();
				} else {
					if (!"".equals(passportExpiryDateYear) || !"".equals(passportExpiryDateMonth) || !"".equals(passportExpiryDateDay)) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						df.setLenient(false);

						try {
							df.parse(tmpPassportExpiryDate);
						} catch (ParseException e) {
							Toast.makeText(this, getString(R.string.registerKYCInvalidPassportExpiryDate), Toast.LENGTH_LONG).show();
							return;
						}
					}

					if ("".equals(passportIssuePlace)) {
						Toast.makeText(this, getString(R.string.registerKYCPassportIssuePlaceBlank), Toast.LENGTH_LONG).show();
					} else if ("".equals(remittancePurpose) || "NO DATA FOUND".equals(remittancePurpose.toUpperCase()) || "Please select".equals(remittancePurpose)) {
						Toast.makeText(this, getString(R.string.registerKYCRemittancePurposeBlank), Toast.LENGTH_LONG).show();
					} else if ("".equals(occupation) || "NO DATA FOUND".equals(occupation.toUpperCase()) || "Please select".equals(occupation)) {
						Toast.makeText(this, getString(R.string.registerKYCOccupationBlank), Toast.LENGTH_LONG).show();
					} else if ("".equals(customerType) || "Please select".equals(customerType)) {
						Toast.makeText(this, getString(R.string.registerKYCCustomerTypeBlank), Toast.LENGTH_LONG).show();
					} else if ("".equals(employerType) || "Please select".equals(employerType)) {
						Toast.makeText(this, getString(R.string.registerKYCEmployerTypeBlank), Toast.LENGTH_LONG).show();
					} else if ("".equals(employerName)) {
						Toast.makeText(this, getString(R.string.registerKYCEmployerNameBlank), Toast.LENGTH_LONG).show();
					} else if ("".equals(fundSource) || "NO DATA FOUND".equals(fundSource.toUpperCase()) || "Please select".equals(fundSource)) {
						Toast.makeText(this, getString(R.string.registerKYCFundSourceBlank), Toast.LENGTH_LONG).show();
					} else {
						// The outgoing intent repeats every incoming key, with the passport,
						// purpose, occupation, type, employer and fund-source values taken from
						// the form, so the next screen receives the same key set this one did.
						Intent intent = new Intent(this, RegisterKYCNew3Activity.class);
						intent.putExtra("action", _action);
						intent.putExtra("remittance", _remittance);
						intent.putExtra("kycNo", _kycNo);
						intent.putExtra("kycId", _kycId);
						intent.putExtra("firstName", _firstName);
						intent.putExtra("middleName", _middleName);
						intent.putExtra("familyName", _familyName);
						intent.putExtra("passportNo", _passportNo);
						intent.putExtra("phoneCountryCode", _phoneCountryCode);
						intent.putExtra("phone", _phone);
						intent.putExtra("nationality", _nationality);
						intent.putExtra("dateOfBirth", _dateOfBirth);
						intent.putExtra("gender", _gender);
						intent.putExtra("fullAddress", _fullAddress);
						intent.putExtra("postcode", _postcode);
						intent.putExtra("city", _city);
						intent.putExtra("state", _state);
						intent.putExtra("country", _country);
						intent.putExtra("photoPath1", _photoPath1);
						intent.putExtra("photoPath2", _photoPath2);
						intent.putExtra("passportIssueDate", passportIssueDate);
						intent.putExtra("passportExpiryDate", passportExpiryDate);
						intent.putExtra("passportIssuePlace", passportIssuePlace);
						intent.putExtra("remittancePurpose", remittancePurpose);
						intent.putExtra("occupation", occupation);
						intent.putExtra("customerType", customerType);
						intent.putExtra("employerType", employerType);
						intent.putExtra("employerName", employerName);
						intent.putExtra("fundSource", fundSource);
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

		                // Request code 1 is the one onActivityResult matches.
		                startActivityForResult(intent, 1);
					}
				}
			}
		}
	}

	/**
	 * Only a RESULT_OK reply to request code 1 is handled: the kyc_no from the next screen is
	 * stored, returned to this screen's caller under the same key, and this screen closes, so a
	 * completed flow unwinds through each screen. Any other reply leaves the user on this form
	 * with its inputs intact.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			_kycNo = data.getStringExtra("kyc_no");
			Intent intent = new Intent();
			intent.putExtra("kyc_no", _kycNo);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared registration action bar, which supplies the cancel item handled in
		// onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	/**
	 * Home, the up arrow enabled in onCreate, and cancel both close the screen without a result;
	 * other items go to the superclass, whose return value is passed back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventConsumed = true;

		if (_actionBarEnabled) {
			switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					break;

				case R.id.cancelMenu:
					finish();
					break;

				default:
					eventConsumed = super.onOptionsItemSelected(item);
			}
		}
		return eventConsumed;
	}

	/**
	 * Fetches the remittance-purpose catalogue off the UI thread and rebuilds the spinner from it.
	 * Any exception from the call is stored in _exception and dealt with in onPostExecute, so that
	 * it is reported on the UI thread. The other two tasks follow the same structure with a
	 * different catalogue code, list and spinner.
	 */
	private class GetRemittancePurposeTask extends AsyncTask<String, Integer, List<CatalogueInfo.Catalogue>> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
			// The list is cleared and reseeded with "Please select" on the UI thread, before the
			// catalogue call, so a failed call still leaves the placeholder at index 0;
			// onPostExecute appends to this same list on the UI thread.
			_remittancePurposeList.clear();
			_remittancePurposeList.add("Please select");
		}

		@Override
		protected List<CatalogueInfo.Catalogue> doInBackground(String... pP) {
			// Null stays the result when the call throws; onPostExecute then takes the exception
			// branch and leaves the list untouched.
			List<CatalogueInfo.Catalogue> returnValue = null;

			try {
				KycBLL kycBLL = new KycBLL(RegisterKYCNew2Activity.this);

				// The first argument selects the catalogue; the remaining three are passed empty.
				returnValue = kycBLL.getCatalogue("POR", "", "", "");
			} catch (Exception ex) {
				_exception = ex;
			}

			return returnValue;
		}

		@Override
		protected void onProgressUpdate(Integer... pValues) {
			super.onProgressUpdate(pValues);
		}

		@Override
		protected void onCancelled() {
			// Clearing the handle on cancellation as well as on completion keeps it non-null only
			// while the task runs.
			_getRemittancePurposeTask = null;
		}

		@Override
		protected void onPostExecute(List<CatalogueInfo.Catalogue> pPurposeList) {
			super.onPostExecute(pPurposeList);
			_getRemittancePurposeTask = null;
			// The progress bar is shared with the other two tasks, so whichever task finishes
			// first hides it.
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = RegisterKYCNew2Activity.this;

			// On failure the list keeps only the placeholder and the spinner gets no adapter, so
			// next() reads no selection and reports the purpose as blank.
			if (_exception != null) {
				Common.handleException(context, _exception);
			} else {
				if (pPurposeList.size() > 0) {
					for (int i = 0; i < pPurposeList.size(); i++) {
						CatalogueInfo.Catalogue purpose = pPurposeList.get(i);

						// Null entries are skipped so list positions stay aligned with spinner
						// rows: catalogue values A, null, B give the list placeholder, A, B.
						if (purpose != null) {
							_remittancePurposeList.add(purpose.value);
						}
					}
				}

				// A new adapter is built over the shared list; selection 0 shows the placeholder,
				// and in edit mode the stored purpose is then found by its exact text.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterKYCNew2Activity.this, android.R.layout.simple_spinner_item, _remittancePurposeList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_remittancePurposeSpinner.setAdapter(adapter);
				_remittancePurposeSpinner.setSelection(0);

				if ("Edit KYC And Beneficiary".equals(_action)) {
					_remittancePurposeSpinner.setSelection(_remittancePurposeList.indexOf(_remittancePurpose));
				}
			}
		}
	}

	/**
	 * Same flow as the remittance-purpose task, filling _occupationList and _occupationSpinner
	 * from another catalogue.
	 */
	private class GetOccupationTask extends AsyncTask<String, Integer, List<CatalogueInfo.Catalogue>> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
			_occupationList.clear();
			_occupationList.add("Please select");
		}

		@Override
		protected List<CatalogueInfo.Catalogue> doInBackground(String... pP) {
			List<CatalogueInfo.Catalogue> returnValue = null;

			try {
				KycBLL kycBLL = new KycBLL(RegisterKYCNew2Activity.this);

				// Only the catalogue code differs from the remittance-purpose call.
				returnValue = kycBLL.getCatalogue("OCC", "", "", "");
			} catch (Exception ex) {
				_exception = ex;
			}

			return returnValue;
		}

		@Override
		protected void onProgressUpdate(Integer... pValues) {
			super.onProgressUpdate(pValues);
		}

		@Override
		protected void onCancelled() {
			_getOccupationTask = null;
		}

		@Override
		protected void onPostExecute(List<CatalogueInfo.Catalogue> pOccupationList) {
			super.onPostExecute(pOccupationList);
			_getOccupationTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = RegisterKYCNew2Activity.this;

			// On failure the occupation spinner gets no adapter, so next() reports occupation as
			// blank.
			if (_exception != null) {
				Common.handleException(context, _exception);
			} else {
				if (pOccupationList.size() > 0) {
					for (int i = 0; i < pOccupationList.size(); i++) {
						CatalogueInfo.Catalogue occupation = pOccupationList.get(i);

						if (occupation != null) {
							_occupationList.add(occupation.value);
						}
					}				
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterKYCNew2Activity.this, android.R.layout.simple_spinner_item, _occupationList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_occupationSpinner.setAdapter(adapter);
				_occupationSpinner.setSelection(0);
				// Re-applies the stored occupation now that the list is filled, since setKYC ran
				// before the spinner had an adapter.
				if ("Edit KYC And Beneficiary".equals(_action)) {
					_occupationSpinner.setSelection(_occupationList.indexOf(_occupation));
				}
			}
		}
	}

	/**
	 * Same flow again, filling _fundSourceList and _fundSourceSpinner from the fund-source
	 * catalogue.
	 */
	private class GetFundSourceTask extends AsyncTask<String, Integer, List<CatalogueInfo.Catalogue>> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
			_fundSourceList.clear();
			_fundSourceList.add("Please select");
		}

		@Override
		protected List<CatalogueInfo.Catalogue> doInBackground(String... pP) {
			List<CatalogueInfo.Catalogue> returnValue = null;

			try {
				KycBLL kycBLL = new KycBLL(RegisterKYCNew2Activity.this);

				returnValue = kycBLL.getCatalogue("SOF", "", "", "");
			} catch (Exception ex) {
				_exception = ex;
			}

			return returnValue;
		}

		@Override
		protected void onProgressUpdate(Integer... pValues) {
			super.onProgressUpdate(pValues);
		}

		@Override
		protected void onCancelled() {
			_getFundSourceTask = null;
		}

		@Override
		protected void onPostExecute(List<CatalogueInfo.Catalogue> pSofList) {
			super.onPostExecute(pSofList);
			_getFundSourceTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = RegisterKYCNew2Activity.this;

			// On failure the fund-source spinner gets no adapter, so next() reports the fund
			// source as blank.
			if (_exception != null) {
				Common.handleException(context, _exception);
			} else {
				if (pSofList.size() > 0) {
					for (int i = 0; i < pSofList.size(); i++) {
						CatalogueInfo.Catalogue purpose = pSofList.get(i);

						if (purpose != null) {
							_fundSourceList.add(purpose.value);
						}
					}
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterKYCNew2Activity.this, android.R.layout.simple_spinner_item, _fundSourceList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_fundSourceSpinner.setAdapter(adapter);
				_fundSourceSpinner.setSelection(0);
				// Re-applies the stored fund source by exact text once the list is filled.
				if ("Edit KYC And Beneficiary".equals(_action)) {
					_fundSourceSpinner.setSelection(_fundSourceList.indexOf(_fundSource));
				}
			}
		}
	}
}
