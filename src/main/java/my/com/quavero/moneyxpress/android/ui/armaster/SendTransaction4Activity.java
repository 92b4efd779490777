/*
 * Shows the last step of a remittance: it reads the sender's KYC details, beneficiary, payout and
 * amount data passed in the launching Intent, shows a summary, and lets the user pick how the
 * agent pays and enter a transaction PIN. On submit it checks every carried value, then runs
 * SubmitTask off the UI thread. That task verifies the PIN, looks up the wallet for the chosen pay
 * mode, checks its balance and sends the transaction through ArmasterBLL. The task reports
 * outcomes by writing message fields on the activity, which onPostExecute reads in a fixed
 * priority order to choose a toast and a button state.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.RemittanceMainActivity;

/**
 * Holds all transaction data as activity fields, so the validation in submit and the background
 * task read the same values without passing them around.
 */
public class SendTransaction4Activity extends SherlockActivity 
{
	/**
	 * Summary views filled once in onCreate from the Intent values; only the pay mode spinner and
	 * the PIN field take user input.
	 */
	protected TextView _kycFullNameTextView;
	protected TextView _beneficiaryFullNameTextView;
	protected TextView _beneficiaryRemitCountryTextView;
	protected TextView _currencyRateTextView;
	protected TextView _remitAmountTextView;
	protected TextView _balanceTextView;
	protected TextView _forexAmountTextView;
	protected TextView _forexAmountTitleTextView;
	protected Spinner _agentPaymentModeSpinner;
	protected TextView _agentPaymentPinTitleTextView;
	protected EditText _agentPaymentPinEditText;
	
	/**
	 * Shown while SubmitTask runs and hidden again in onPostExecute, whatever the outcome.
	 */
	protected ProgressBar _searchProgressBar;
	protected RelativeLayout _mainViewGroup;
	
	/**
	 * Retry and back-to-main start disabled and are enabled only after the server returns a
	 * non-success message, so a failed send can be resubmitted or abandoned.
	 */
	protected Button btnSubmit;
	protected Button btnBack;
	protected Button btnRetry;
	protected Button btnBackToMain;
	/**
	 * Gates the action bar handlers; this class sets it to true and never changes it, and with it
	 * false every menu item would be consumed without action.
	 */
	protected Boolean _actionBarEnabled = true;
	
	/**
	 * Each of these is overwritten in onCreate by getStringExtra, which gives null for a missing
	 * extra, so after onCreate these may be null rather than empty.
	 */
	protected String _kycID = "";
	protected String _kycNo = "";
	protected String _phoneCountryCode = "";
	protected String _phone = "";
	protected String _firstName = "";
	protected String _middleName = "";
	protected String _lastName = "";
	protected String _fullName = "";
	protected String _kycGender = "";
	protected String _add = "";
	protected String _state = "";
	protected String _country = "";
	protected String _city = "";
	protected String _postcode = "";
	protected String _passportNo = "";
	protected String _passportIssuePlace = "";
	protected String _passportIssueDate = "";
	protected String _passportExpiryDate = "";
	protected String _nationality = "";
	protected String _birthDate = "";
	protected String _remittancePurpose = "";
	protected String _beneficiarySno = "";
	protected String _beneficiaryFirstName = "";
	protected String _beneficiaryMiddleName = "";
	protected String _beneficiaryLastName = "";
	protected String _beneficiaryFullName = "";
	protected String _beneficiaryAddress = "";
	protected String _beneficiaryCountry = "";
	protected String _beneficiaryPhone = "";
	protected String _relationship = "";
	protected String _paymentMode = "";
	protected String _bankAccountNo = "";
	protected String _payoutAgentID = "";
	protected String _locationID = "";
	protected String _bankName = "";
	protected String _bankBranch = "";
	protected String _bankBranchID = "";
	protected String _bankID = "";
	protected String _occupation = "";
	protected String _customerType = "";
	protected String _employerType = "";
	protected String _employerName = "";
	protected String _fundSource = "";
	protected String _userId = "";
	/**
	 * Numeric values kept as text; they are displayed as is and parsed to double only when checked
	 * in submit and again in SubmitTask.
	 */
	protected String _currencyRate = "";
	protected String _currencyCode = "";
	protected String _serviceCharge = "";
	protected String _adminCharge = "";
	protected String _amount = "";
	protected String _forexAmount = "";
	protected String _gst = "";
	protected String _balance = "";
	
	/**
	 * Outcome messages written by SubmitTask on its worker thread and read in onPostExecute; an
	 * empty string means that check passed.
	 */
	protected String _checkAgentRemittanceTopUpPin = "";
	protected String _checkWalletIDBlank = "";
	protected String _checkExpiryDateBlank = "";
	/**
	 * Wallet id and expiry chosen for the selected pay mode; they are the inputs to the balance
	 * lookup, and the wallet id is also sent with the transaction.
	 */
	protected String _walletID = "";
	protected String _expiryDate = "";
	/**
	 * _checkBalance holds the insufficient-balance text shown to the user, while _walletBalance
	 * keeps the raw balance string returned by the lookup.
	 */
	protected String _checkBalance = "";
	protected String _walletBalance = "";
	
	/**
	 * Spinner entries; index 0 is a prompt that submit treats as no choice, and the other labels
	 * are matched by exact text in SubmitTask, so renaming one here needs the same change there.
	 */
	private static final String[] _payMode = {	"Please select", "FelmoPay", "Finexus Visa Prepaid", "Hot Wallet", "Cash"};
	
	/**
	 * Reads the user id from preferences, copies every Intent extra into fields, fills the summary
	 * and wires the buttons. No network work happens here; it all waits for submit.
	 */
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _userId = Prefs.getUserUid(this);
        setContentView(R.layout.send_transaction4);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);	
		
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// Hidden until a submit starts; INVISIBLE keeps its layout space, so the screen does not
		// shift when it appears.
		_searchProgressBar.setVisibility(View.INVISIBLE);
		
		// These keys must match those put by the previous step; a key spelled differently here
		// leaves its field null.
		Intent i = getIntent();
		_kycID = i.getStringExtra("kycID");
		_kycNo = i.getStringExtra("kycNo");
		_phoneCountryCode = i.getStringExtra("kycPhoneCountryCode");
		_phone = i.getStringExtra("kycPhone");
		_firstName = i.getStringExtra("kycFirstName");
		_middleName = i.getStringExtra("kycMiddleName");
		_lastName = i.getStringExtra("kycLastName");
		_fullName = i.getStringExtra("kycFullName");
		_kycGender = i.getStringExtra("kycGender");
		_add = i.getStringExtra("kycAddress");
		_state = i.getStringExtra("kycState");
		_country = i.getStringExtra("kycCountry");
		_city = i.getStringExtra("kycCity");
		_postcode = i.getStringExtra("kycPostcode");
		_passportNo = i.getStringExtra("kycPassportNo");
		_passportIssuePlace = i.getStringExtra("kycPassportIssuePlace");
		_passportIssueDate = i.getStringExtra("kycPassportIssueDateString");
		_passportExpiryDate = i.getStringExtra("kycPassportExpiryDateString");
		_nationality = i.getStringExtra("kycNationality");
		_birthDate = i.getStringExtra("kycDateOfBirthString");
		_remittancePurpose = i.getStringExtra("remittancePurpose");
		_beneficiarySno = i.getStringExtra("beneficiarySno");
		_beneficiaryFirstName = i.getStringExtra("beneficiaryFirstName");
		_beneficiaryMiddleName = i.getStringExtra("beneficiaryMiddleName");
		_beneficiaryLastName = i.getStringExtra("beneficiaryLastName");
		_beneficiaryFullName = i.getStringExtra("beneficiaryFullName");
		_beneficiaryAddress = i.getStringExtra("beneficiaryAddress");
		_beneficiaryCountry = i.getStringExtra("beneficiaryCountry");
        _beneficiaryPhone = i.getStringExtra("beneficiaryPhone");
		_relationship = i.getStringExtra("relationship");
		_paymentMode = i.getStringExtra("paymentMode");
		_bankAccountNo = i.getStringExtra("bankAccountNo");
		_payoutAgentID = i.getStringExtra("payoutAgentID");
		_locationID = i.getStringExtra("locationID");
		_bankName = i.getStringExtra("bankName");
		_bankBranch = i.getStringExtra("bankBranch");
		_bankBranchID = i.getStringExtra("bankBranchID");
		_bankID = i.getStringExtra("bankID");
		_occupation = i.getStringExtra("occupation");
		_customerType = i.getStringExtra("customerType");
		_employerType = i.getStringExtra("employerType");
		_employerName = i.getStringExtra("employerName");
		_fundSource = i.getStringExtra("fundSource");
		_currencyRate = i.getStringExtra("currencyRate");
		_currencyCode = i.getStringExtra("currencyCode");
		_serviceCharge = i.getStringExtra("serviceCharge");
		_adminCharge = i.getStringExtra("adminCharge");
		_gst = i.getStringExtra("gst");
		_balance = i.getStringExtra("balance");
		_amount = i.getStringExtra("amount");
		_forexAmount = i.getStringExtra("forexAmount");
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnBackToMain = (Button) findViewById(R.id.btnBackToMain);
		
		// Nothing has failed yet, so only Submit and Back are usable at first.
		btnRetry.setEnabled(false);
		btnBackToMain.setEnabled(false);
		
		_kycFullNameTextView = (TextView) findViewById(R.id.kycFullNameTextView);	
		_kycFullNameTextView.setText(_fullName); 
		
		_beneficiaryFullNameTextView = (TextView) findViewById(R.id.beneficiaryFullNameTextView);	
		_beneficiaryFullNameTextView.setText(_beneficiaryFullName); 
		
		_beneficiaryRemitCountryTextView = (TextView) findViewById(R.id.beneficiaryRemitCountryTextView);	
		_beneficiaryRemitCountryTextView.setText(_beneficiaryCountry); 
		
		_currencyRateTextView = (TextView) findViewById(R.id.currencyRateTextView);	
		_currencyRateTextView.setText(_currencyRate); 
		
		_remitAmountTextView = (TextView) findViewById(R.id.remitAmountTextView);	
		_remitAmountTextView.setText(_amount); 
		
		_balanceTextView = (TextView) findViewById(R.id.balanceTextView);	
		_balanceTextView.setText(_balance); 
		
		_forexAmountTextView = (TextView) findViewById(R.id.forexAmountTextView);	
		_forexAmountTextView.setText(_forexAmount); 
		
		_forexAmountTitleTextView = (TextView) findViewById(R.id.forexAmountTitleTextView);	
		// The title carries the target currency, for example a code of USD gives Forex Amount
		// (USD).
		_forexAmountTitleTextView.setText("Forex Amount (" + _currencyCode + ")"); 
		
		_agentPaymentModeSpinner = (Spinner) findViewById(R.id.agentPaymentModeSpinner);		
		// The adapter shows _payMode in order, so the spinner starts on the prompt at position 0.
		ArrayAdapter<String> adapter_purpose = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _payMode);
		adapter_purpose.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_agentPaymentModeSpinner.setAdapter(adapter_purpose);
		
		_agentPaymentPinTitleTextView = (TextView) findViewById(R.id.agentPaymentPinTitleTextView);
		_agentPaymentPinEditText = (EditText) findViewById(R.id.agentPaymentPinEditText);	
		
		// Any selection, including the prompt, updates the PIN label; the listener also fires once
		// when the spinner is first laid out with its initial item.
		_agentPaymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	getAgentPaymentPinTitle(); 
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
		btnSubmit.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				// Retry runs the same checks and starts a new SubmitTask, reading the same fields
				// plus the current spinner and PIN values.
				submit();							
			}
        });
		
		btnRetry.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				submit();							
			}
        });
		
		btnBack.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				// Back only finishes this screen and returns to the previous step with its own
				// state.
				SendTransaction4Activity.this.finish();							
			}
        });
		
		btnBackToMain.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				backToMainMenu();							
			}
        });
    }
	
	private void backToMainMenu()
	{
		// Returns to the remittance menu only when some network is available; otherwise the user
		// stays here and sees a toast.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY))
		{
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else
		{
			Intent i = new Intent(SendTransaction4Activity.this, RemittanceMainActivity.class);

			// CLEAR_TOP with SINGLE_TOP reuses an existing RemittanceMainActivity in the task,
			// finishing every activity above it, including this one, instead of stacking a new
			// copy.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);	 
		}
	}
	
	/**
	 * Called on each spinner selection; with a connection it sets the PIN label to the same fixed
	 * text for every pay mode, and without one it leaves the label unchanged and shows a toast.
	 */
	public void getAgentPaymentPinTitle()
	{
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY))
		{
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		}
		else
		{
			_agentPaymentPinTitleTextView.setText("Trx. Pin: *");
		}
	}
	
	/**
	 * Validates on the UI thread in a fixed order and stops at the first failed check with its own
	 * toast, so at most one message shows per tap; only when all pass does it start SubmitTask.
	 */
	private void submit()
	{
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY))
		{
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else
		{
			String message;
        	// Zero references for the numeric checks below; each parsed value is compared with
        	// them after unboxing, so the test is numeric and "0", "0.00" and "-0" all count as
        	// zero.
        	Double amount = 0.0;
        	Double dblCharRate = 0.0;
        	Double dblForexAmount = 0.0;
        	Double dblBalance =  0.0;
			
			// Only an exact empty string fails these checks; a field that is null because its
			// extra was missing passes them.
			if ("".equals(_kycID))
	        {
				message = this.getString(R.string.searchKYCKYCIDBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
			else if ("".equals(_firstName))
	        {
				message = this.getString(R.string.sendTransactionFirstNameBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        }
	        else if ("".equals(_lastName))
	        {
	        	message = this.getString(R.string.sendTransactionLastNameBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_kycGender))
	        {
	        	message = this.getString(R.string.sendTransactionGenderBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_add))
	        {
	        	message = this.getString(R.string.sendTransactionAddressBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        }
	        else if ("".equals(_country))
	        {
	        	message = this.getString(R.string.sendTransactionCountryBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_state))
	        {
	        	message = this.getString(R.string.sendTransactionStateBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_city))
	        {
	        	message = this.getString(R.string.sendTransactionCityBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        }
	        else if ("".equals(_postcode))
	        {
	        	message = this.getString(R.string.sendTransactionPostcodeBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_phoneCountryCode)&&"".equals(_phone))
	        {
	        	message = this.getString(R.string.sendTransactionContactNoBlank);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();	        	
	        } 
	        else if ("".equals(_passportNo))
	        {
	        	message = this.getString(R.string.sendTransactionPassportNoBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_passportIssuePlace))
	        {
	        	message = this.getString(R.string.sendTransactionPassportIssuePlaceBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_passportIssueDate))
	        {
	        	message = this.getString(R.string.sendTransactionPassportIssueDateBlank);
	        	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_passportExpiryDate))
	        {
	        	message = this.getString(R.string.sendTransactionPassportExpiryDateBlank);
	        	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_nationality))
	        {
	        	message = this.getString(R.string.sendTransactionNationalityBlank);
	        	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        }
	        else if ("".equals(_birthDate))
	        {
	        	message = this.getString(R.string.sendTransactionBirthDateBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_remittancePurpose))
	        {
	        	message = this.getString(R.string.sendTransactionRemittancePurposeBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_customerType))
	        {
	        	message = this.getString(R.string.registerKYCCustomerTypeBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_employerType))
	        {
	        	message = this.getString(R.string.registerKYCEmployerTypeBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_employerName))
	        {
	        	message = this.getString(R.string.registerKYCEmployerNameBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_fundSource))
	        {
	        	message = this.getString(R.string.registerKYCFundSourceBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_beneficiarySno))
	        {
	        	message = this.getString(R.string.sendTransactionBeneficiarySnoBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_beneficiaryFirstName))
	        {
	        	message = this.getString(R.string.sendTransactionBeneficiaryFirstNameBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_beneficiaryLastName))
	        {
	        	message = this.getString(R.string.sendTransactionBeneficiaryLastNameBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_beneficiaryAddress))
	        {
	        	message = this.getString(R.string.sendTransactionBeneficiaryAddressBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_beneficiaryCountry))
	        {
	        	message = this.getString(R.string.sendTransactionRemitCountryBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_beneficiaryPhone))
	        {
	        	message = this.getString(R.string.sendTransactionBeneficiaryContactNoBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_relationship))
	        {
	        	message = this.getString(R.string.sendTransactionRelationshipBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_paymentMode))
	        {
	        	message = this.getString(R.string.sendTransactionPaymentModeBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_payoutAgentID))
	        {
	        	message = this.getString(R.string.sendTransactionPayoutAgentIDBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_locationID))
	        {
	        	message = this.getString(R.string.sendTransactionLocationIDBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if ("".equals(_currencyCode))
	        {
	        	message = this.getString(R.string.sendTransactionCurrencyCodeBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if (Double.parseDouble(_amount) == amount)
	        {
            	message = this.getString(R.string.sendTransactionRemitAmountBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if (Double.parseDouble(_currencyRate) == dblCharRate)
	        {
            	message = this.getString(R.string.sendTransactionCurrencyRateBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if (Double.parseDouble(_balance) == dblBalance)
	        {
	        	message = this.getString(R.string.sendTransactionBalanceBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        } 
	        else if (Double.parseDouble(_forexAmount) == dblForexAmount)
	        {
            	message = this.getString(R.string.sendTransactionForexAmountBlank);
            	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	        }
	        else
	        {				
				// The spinner label itself is sent to SubmitTask as the pay mode, so its exact
				// text decides which wallet is used.
				String selectAgentPaymentMode = "";
				String str_agentPaymentPin = null;
				
				if (_payMode.length > 0)
				{
					selectAgentPaymentMode = _agentPaymentModeSpinner.getSelectedItem().toString().trim();
				}
				// Trimmed, so a PIN of only spaces counts as blank.
				str_agentPaymentPin = _agentPaymentPinEditText.getText().toString().trim();	
				
				// The prompt entry counts the same as no selection.
				if ("".equals(selectAgentPaymentMode) || "Please select".equals(selectAgentPaymentMode)) 
		        {		        	
	            	Toast.makeText(SendTransaction4Activity.this, getString(R.string.sendTransactionAgentPaymentModeBlank), Toast.LENGTH_LONG).show();
		        }
				else if("".equals(str_agentPaymentPin))
				{
					if (!"".equals(selectAgentPaymentMode) && !"Please select".equals(selectAgentPaymentMode))
					{
						Toast.makeText(SendTransaction4Activity.this, getString(R.string.sendTransactionAgentTrxPinBlank), Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(SendTransaction4Activity.this, getString(R.string.sendTransactionAgentPaymentPinBlank), Toast.LENGTH_LONG).show();
					}
				}				
				else 
				{				
					// A new task is built on every tap because an AsyncTask instance runs only
					// once; the pay mode and PIN travel as data[0] and data[1].
					SubmitTask submitTask = new SubmitTask();
					submitTask.execute(selectAgentPaymentMode, str_agentPaymentPin);				
				}
	        }
		}
	}
	
	/**
	 * Runs the PIN check, wallet lookup, balance check and send off the UI thread. It returns the
	 * server's transaction result, or null when a check stops it, and signals which check through
	 * the activity's message fields.
	 */
	private class SubmitTask extends AsyncTask<String, Integer, String>
    {

        /**
         * Any exception from the background work is kept here and shown in onPostExecute ahead of
         * every other outcome.
         */
        private Exception _exception = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... data)
        {
        	// Stays null on every early return and on an exception, so onPostExecute only sees a
        	// value when the send itself ran.
        	String trxNo = null;
            try
            {        		
            	ArmasterBLL _abll = new ArmasterBLL(SendTransaction4Activity.this); 
            	
            	// Null or empty strings become 0.0 here instead of throwing; non-numeric text
            	// still throws and ends up in _exception.
            	Double charAmount = 0.0;
            	Double charServiceCharge = 0.0;
            	Double charAdminCharge = 0.0;
            	Double charGST = 0.0;
            	Double charBalance = 0.0;
            	Double charCurrencyRate = 0.0;
            	Double charForexAmount = 0.0;
            		
            	if(!Util.StringIsNullOrEmpty(_amount))
            	{
            		charAmount = Double.parseDouble(_amount);
            	}

            	if(!Util.StringIsNullOrEmpty(_serviceCharge))
            	{
            		charServiceCharge = Double.parseDouble(_serviceCharge);
            	}
            		
            	if(!Util.StringIsNullOrEmpty(_adminCharge))
            	{
            		charAdminCharge = Double.parseDouble(_adminCharge);
            	}
            		
            	if(!Util.StringIsNullOrEmpty(_gst))
            	{
            		charGST = Double.parseDouble(_gst);
            	}
            		
            	if(!Util.StringIsNullOrEmpty(_balance))
            	{
            		charBalance = Double.parseDouble(_balance);
            	}
            		
            	if(!Util.StringIsNullOrEmpty(_currencyRate))
            	{
            		charCurrencyRate = Double.parseDouble(_currencyRate);
            	}
            		
            	if(!Util.StringIsNullOrEmpty(_forexAmount))
            	{
            		charForexAmount = Double.parseDouble(_forexAmount);
            	}
            		
            	// The PIN check runs before any wallet lookup; a wrong PIN sets only its flag and
            	// returns null, and onPostExecute shows a fixed string resource for it rather than
            	// this text.
            	boolean hasTransactionPin = _abll.checkAgentRemittanceTopUpPin(_userId, data[1]);
            	if (!hasTransactionPin)
            	{
            		_checkAgentRemittanceTopUpPin = "Incorrect Trx. Pin.";
            		return null;
            	}
            	else
            	{
            		// Cleared on a correct PIN, because each retry reuses these activity fields and
            		// a previous result would otherwise still be reported.
            		_checkAgentRemittanceTopUpPin = "";
            		_checkWalletIDBlank = "";
            		_checkExpiryDateBlank = "";
            		_checkBalance = "";
            		
            		// Only the first record returned for the user is read; an empty list ends the
            		// task with the no pay mode message.
            		List<ArmasterInfo.Armaster> armaster = _abll.getArmasterByDbcode(_userId);
            		if (armaster.size() > 0)
        			{
            			// Each wallet branch needs both a wallet id and an expiry date on the
            			// record; the first missing one sets its message and stops. For Cash none
            			// of these branches run, so the _walletID sent below is whatever the field
            			// already holds, empty on a first run.
            			if("FelmoPay".equals(data[0]))
            			{
            				if("".equals(armaster.get(0).felmo_wallet_id))
            				{
            					_checkWalletIDBlank = "FelmoPay - URN/ Wallet ID/ Visa Card No. is empty. Please define under My Account.";
                        		return null;
            				}
            				else
            				{
            					// The chosen wallet's id and expiry are stored on the activity so
            					// the single balance check after these branches works for any
            					// wallet type.
            					_walletID = armaster.get(0).felmo_wallet_id;
            					
            					if("".equals(armaster.get(0).felmo_wallet_expdt))
                				{
                					_checkExpiryDateBlank = "FelmoPay - Expiry Date is empty. Please define under My Account.";
                            		return null;
                				}
            					else
            					{
            						_expiryDate = armaster.get(0).felmo_wallet_expdt;
            					}
            				}
            			}
            			else if("Finexus Visa Prepaid".equals(data[0]))
                		{
            				if("".equals(armaster.get(0).finexus_wallet_id))
                			{
            					_checkWalletIDBlank = "Finexus Visa Prepaid - URN/ Visa Card No. is empty. Please define under My Account.";
                        		return null;
                			}
            				else
            				{
            					_walletID = armaster.get(0).finexus_wallet_id;
            					
            					if("".equals(armaster.get(0).finexus_wallet_expdt))
                				{
                					_checkExpiryDateBlank = "Finexus Visa Prepaid - Expiry Date is empty. Please define under My Account.";
                            		return null;
                				}
            					else
            					{
            						_expiryDate = armaster.get(0).finexus_wallet_expdt;
            					}
            				}
                		}
                		else if("Hot Wallet".equals(data[0]))
                		{
                			if("".equals(armaster.get(0).hot_wallet_id))
                			{
                				_checkWalletIDBlank = "Hot Wallet - Wallet ID is empty. Please define under My Account.";
                        		return null;
                			}
                			else
                			{
                				_walletID = armaster.get(0).hot_wallet_id;
                				
                				if("".equals(armaster.get(0).hot_wallet_expdt))
                				{
                					_checkExpiryDateBlank = "Hot Wallet - Expiry Date is empty. Please define under My Account.";
                            		return null;
                				}
            					else
            					{
            						_expiryDate = armaster.get(0).hot_wallet_expdt;
            					}
                			}
                		}
            			
            			// Cash payments skip the wallet balance check
            			if(!"Cash".equals(data[0]))
                		{
            				// The lookup returns the balance as text or the marker "No Record
            				// Found"; the marker ends the task with the no-balance message.
            				String walletBalance = _abll.checkBalance(_walletID, _expiryDate);
            				if (!"No Record Found".equals(walletBalance))
            				{
            					_walletBalance = walletBalance;
								// An empty balance string skips the comparison and lets the send
								// go ahead.
								if(!Util.StringIsNullOrEmpty(_walletBalance))
								{
									double walletBalanceValue = Double.parseDouble(_walletBalance);
									// Compared with the remit amount only, without charges.
									// Example: balance "50.00" and amount 100.0 give 50.0 < 100.0,
									// so the task stops with a message naming RM50.00.
									if(walletBalanceValue < charAmount)
									{
										_checkBalance = "Your wallet/ prepaid card balance (RM"+_walletBalance+") is not sufficient. Unable to proceed transaction.";
										return null;
									}
								}
            				}
            				else
            				{
            					if("No Record Found".equals(walletBalance))
        						{
            						_checkBalance = "Your wallet/ prepaid card has no balance. Unable to proceed transaction.";
        							return null;
        						}
            				}
                		}	
                		
            			// Sends every KYC, beneficiary and payout field plus the chosen pay mode
            			// label and wallet id; the numeric arguments are the doubles parsed above,
            			// and the returned string becomes the task's result.
            			trxNo = _abll.sendTransactionNewAPI(
                    			_userId,
                    			_kycID,
                    			_firstName,
                    	        _middleName,
                    	        _lastName,
                    	        _kycGender,
                    	        _add,
                    	        _city,
                    			_state,
                    			_country,
                    			_postcode,
                    			_phoneCountryCode,
                    			_phone,
                    			_passportNo,
                    			_passportIssuePlace,
                    			_passportIssueDate,
                    			_passportExpiryDate,
                    			_nationality,
                    			_birthDate,
                    			_remittancePurpose,
                    			_beneficiarySno,
                    			_beneficiaryFirstName,
                    			_beneficiaryMiddleName,
                    			_beneficiaryLastName,
                    			_beneficiaryAddress,
                    			_beneficiaryCountry,
                    			_beneficiaryPhone,
                    			_relationship,
                    			_paymentMode,
                    			_bankName,
                    			_bankBranch,
                    			_bankBranchID,
                    			_bankID,
                    			_bankAccountNo,
                    			_payoutAgentID,
                    			_locationID,
                    			_customerType,    			
                    			_fundSource,
                    			data[0],	
                    			_walletID,
                    			charAmount, 
                    			charServiceCharge, 
                    			charAdminCharge, 
                    			charGST, 
                    			charBalance, 
                    			charCurrencyRate,         			
                    			charBalance, 
                    			_currencyCode);
            		}
            		else
        			{
            			// Reuses the wallet-id message field, so onPostExecute shows this text in
            			// the same slot as a missing wallet id.
            			_checkWalletIDBlank = "No pay mode information found. Please define under My Account.";
                    	return null;
        			}
        		}
            }
            catch(Exception ex)
            {
                // Caught so the worker ends normally; trxNo stays null and onPostExecute shows the
                // exception's message instead.
                _exception = ex;
			}
            return trxNo;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String trxNo)
        {
            // Hidden first so every branch below leaves the progress bar off.
            _searchProgressBar.setVisibility(View.INVISIBLE);

            // Priority is exception, cancellation, PIN, wallet id, expiry, balance, then the
            // server result; only the first matching one is shown.
            if (_exception != null)
            {
                Toast.makeText(SendTransaction4Activity.this, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            else
            {
                if (isCancelled())
                {
                    Toast.makeText(SendTransaction4Activity.this, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
                }
                else if(!"".equals(_checkAgentRemittanceTopUpPin))
                {
                	Toast.makeText(SendTransaction4Activity.this, R.string.topUpCardHolderIncorrectTopUpPin, Toast.LENGTH_LONG).show();
                }
                else if(!"".equals(_checkWalletIDBlank))
                {
                	Toast.makeText(SendTransaction4Activity.this, _checkWalletIDBlank, Toast.LENGTH_LONG).show();
                }
                else if(!"".equals(_checkExpiryDateBlank))
                {
                	Toast.makeText(SendTransaction4Activity.this, _checkExpiryDateBlank, Toast.LENGTH_LONG).show();
                }
                else if(!"".equals(_checkBalance))
                {
                	Toast.makeText(SendTransaction4Activity.this, _checkBalance, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // A result of "0" means success: every button is disabled so the transaction
                    // cannot be sent again, and the app returns to MainActivity, clearing the
                    // screens above it.
                    if (trxNo != null && "0".equals(trxNo))
                    {
                        Toast.makeText(SendTransaction4Activity.this, R.string.sendTransactionSuccessMessage, Toast.LENGTH_LONG).show();
                        
                        btnSubmit.setEnabled(false);
                		btnRetry.setEnabled(false);
        				btnBack.setEnabled(false);
        				btnBackToMain.setEnabled(false);
                        Intent i = new Intent(SendTransaction4Activity.this, MainActivity.class);
						
        				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        				startActivity(i);
                    } 
                    else if (trxNo != null && !"".equals(trxNo))
    				{
    					Toast.makeText(SendTransaction4Activity.this, trxNo, Toast.LENGTH_LONG).show();
    					
    	        		btnSubmit.setEnabled(false);
    	        		btnRetry.setEnabled(true);
        				btnBack.setEnabled(false);
        				btnBackToMain.setEnabled(true);	        		
    				}
                }
            }
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflates the register action bar menu, which supplies the cancel item handled in
		// onOptionsItemSelected.
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.general_register_actionbar, menu);
		return true;
	}
	
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	if(_actionBarEnabled)
    	{
	        // Home and cancel both just finish this screen like the Back button; any other item
	        // goes to the superclass.
	        switch (item.getItemId())
	        {
	            case android.R.id.home:
	            	SendTransaction4Activity.this.finish();
	            	return true;
	            	
	            case R.id.cancelMenu:
	            	SendTransaction4Activity.this.finish();
	            	return true;
	            	
	            default:
	                return super.onOptionsItemSelected(item);
	        }
    	}
    	else
    	{
    		return true;
    	}
    }
}
