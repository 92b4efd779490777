/*
 * Collects a remittance's sender, beneficiary, payout and amount details from the launching Intent
 * and asks the user for a transaction PIN before sending it. onCreate copies every value into
 * activity fields. submit() checks them in a fixed order and starts SubmitTask only when all
 * checks pass. The task first verifies the PIN through ArmasterBLL and only then calls
 * sendTransactionNewAPI with those fields. The task reports the outcome through its return value,
 * a stored exception and the _checkAgentRemittanceTopUpPin field, which onPostExecute reads on the
 * UI thread to show a toast or return to MainActivity.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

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
import com.rensano.android.common.util.Util;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;

/**
 * Holds the whole transaction as String fields. They are filled once in onCreate and later read
 * from SubmitTask's worker thread, so they must be set before submit() can run.
 */
public class SendTransaction5Activity extends SherlockActivity {

	protected Button btnSubmit;
	protected Button btnBack;
	/**
	 * The only value the user types on this screen; its trimmed text becomes SubmitTask's single
	 * parameter.
	 */
	protected EditText _remittanceTopUpPinEditText;
	/**
	 * Made visible in onPreExecute and hidden again in onPostExecute, so it is showing only while
	 * a submission is running.
	 */
	protected ProgressBar _searchProgressBar;
	
	protected RelativeLayout _mainViewGroup;

	/**
	 * Gates onOptionsItemSelected. It starts true and nothing in this class changes it; when
	 * false, every menu item is reported as handled but nothing happens.
	 */
	protected Boolean _actionBarEnabled = true;

	/**
	 * Each empty default is overwritten in onCreate by the intent extra with the matching key, so
	 * "" only lasts until then.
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
	/**
	 * The agent payment mode and pin come from extras, are checked for blanks in submit(), and are
	 * passed to sendTransactionNewAPI unchanged.
	 */
	protected String _agentPaymentMode = "";
	protected String _agentPaymentPin = "";
	/**
	 * Sent to both the PIN check and the transaction call to identify the user.
	 */
	protected String _userId = "";
	/**
	 * Amounts stay as text until needed: submit() parses some of them for zero checks, and
	 * doInBackground parses them again into Doubles for the API.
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
	 * Written on the worker thread: "Incorrect trx. pin." after a failed PIN check, "" after a
	 * passed one. onPostExecute tests only whether it is empty and shows its own resource string.
	 */
	protected String _checkAgentRemittanceTopUpPin = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read from stored preferences rather than the intent; it is used later by the background
		// task.
		_userId = Prefs.getUserUid(this);

		// Set the content view.
		setContentView(R.layout.remittance_topup_pin);
		// The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected by
		// finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		 _mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
		 
		 _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
		 // INVISIBLE, unlike GONE, keeps the bar's space in the layout, so showing it later does
		 // not shift the other views.
		 _searchProgressBar.setVisibility(View.INVISIBLE);

		// Get transaction details from passed intent.
		Intent intent = getIntent();

		// Sender extras use a "kyc" prefix that the field names drop. The date fields read the
		// keys ending in "String", so the dates arrive already formatted as text.
		_kycID = intent.getStringExtra("kycID");
		_kycNo = intent.getStringExtra("kycNo");
		_phoneCountryCode = intent.getStringExtra("kycPhoneCountryCode");
		_phone = intent.getStringExtra("kycPhone");
		_firstName = intent.getStringExtra("kycFirstName");
		_middleName = intent.getStringExtra("kycMiddleName");
		_lastName = intent.getStringExtra("kycLastName");
		_fullName = intent.getStringExtra("kycFullName");
		_kycGender = intent.getStringExtra("kycGender");
		_add = intent.getStringExtra("kycAddress");
		_state = intent.getStringExtra("kycState");
		_country = intent.getStringExtra("kycCountry");
		_city = intent.getStringExtra("kycCity");
		_postcode = intent.getStringExtra("kycPostcode");
		_passportNo = intent.getStringExtra("kycPassportNo");
		_passportIssuePlace = intent.getStringExtra("kycPassportIssuePlace");
		_passportIssueDate = intent.getStringExtra("kycPassportIssueDateString");
		_passportExpiryDate = intent.getStringExtra("kycPassportExpiryDateString");
		_nationality = intent.getStringExtra("kycNationality");
		_birthDate = intent.getStringExtra("kycDateOfBirthString");
		_remittancePurpose = intent.getStringExtra("remittancePurpose");
		_beneficiarySno = intent.getStringExtra("beneficiarySno");
		_beneficiaryFirstName = intent.getStringExtra("beneficiaryFirstName");
		_beneficiaryMiddleName = intent.getStringExtra("beneficiaryMiddleName");
		_beneficiaryLastName = intent.getStringExtra("beneficiaryLastName");
		_beneficiaryFullName = intent.getStringExtra("beneficiaryFullName");
		_beneficiaryAddress = intent.getStringExtra("beneficiaryAddress");
		_beneficiaryCountry = intent.getStringExtra("beneficiaryCountry");
		_beneficiaryPhone = intent.getStringExtra("beneficiaryPhone");
		_relationship = intent.getStringExtra("relationship");
		_paymentMode = intent.getStringExtra("paymentMode");
		_bankAccountNo = intent.getStringExtra("bankAccountNo");
		_payoutAgentID = intent.getStringExtra("payoutAgentID");
		_locationID = intent.getStringExtra("locationID");
		_bankName = intent.getStringExtra("bankName");
		_bankBranch = intent.getStringExtra("bankBranch");
		_bankBranchID = intent.getStringExtra("bankBranchID");
		_bankID = intent.getStringExtra("bankID");
		_occupation = intent.getStringExtra("occupation");
		_customerType = intent.getStringExtra("customerType");
		_employerType = intent.getStringExtra("employerType");
		_employerName = intent.getStringExtra("employerName");
		_fundSource = intent.getStringExtra("fundSource");
		// The money values are read as strings here and parsed only in submit() and in the task.
		_currencyRate = intent.getStringExtra("currencyRate");
		_currencyCode = intent.getStringExtra("currencyCode");
		_serviceCharge = intent.getStringExtra("serviceCharge");
		_adminCharge = intent.getStringExtra("adminCharge");
		_gst = intent.getStringExtra("gst");
		_balance = intent.getStringExtra("balance");
		_amount = intent.getStringExtra("amount");
		_forexAmount = intent.getStringExtra("forexAmount");
		_agentPaymentMode = intent.getStringExtra("agentPaymentMode");
		_agentPaymentPin = intent.getStringExtra("agentPaymentPin");

		// Register button event handler.
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnBack = (Button) findViewById(R.id.btnBack);
		
		_remittanceTopUpPinEditText = (EditText)findViewById(R.id.remittanceTopUpPinEditText);
		
		// Submitting only starts the checks; nothing is sent unless every check in submit()
		// passes.
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				submit();
			}
		});
		
		// Back finishes this activity without sending, returning to whatever screen launched it.
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});		
	}

	/**
	 * Checks the network first, then tests the fields one at a time in a fixed order. It shows a
	 * toast for the first failing field and stops there, so each tap reports at most one problem.
	 * Only when every check passes does it read the PIN, disable the button and start SubmitTask.
	 */
	private void submit() {
		
		// With no connection of any type, the field checks are skipped entirely and only the
		// no-connection toast appears.
		if(!NetUtil.checkNetworkConnection(this,
				NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this,
					R.string.registerCardHolderNoConnection,
					Toast.LENGTH_LONG).show();
		}
		else {
			// Middle names, bank details, occupation and the service, admin and GST charges are
			// not checked anywhere in this chain.
			if ("".equals(this._kycID)) {
				Toast.makeText(this, getString(R.string.searchKYCKYCIDBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._firstName)) {
				Toast.makeText(this, getString(R.string.sendTransactionFirstNameBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._lastName)) {
				Toast.makeText(this, getString(R.string.sendTransactionLastNameBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._kycGender)) {
				Toast.makeText(this, getString(R.string.sendTransactionGenderBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._add)) {
				Toast.makeText(this, getString(R.string.sendTransactionAddressBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._country)) {
				Toast.makeText(this, getString(R.string.sendTransactionCountryBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._state)) {
				Toast.makeText(this, getString(R.string.sendTransactionStateBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._city)) {
				Toast.makeText(this, getString(R.string.sendTransactionCityBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._postcode)) {
				Toast.makeText(this, getString(R.string.sendTransactionPostcodeBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._phoneCountryCode) && "".equals(this._phone)) {
				Toast.makeText(this, getString(R.string.sendTransactionContactNoBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._passportNo)) {
				Toast.makeText(this, getString(R.string.sendTransactionPassportNoBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._passportIssuePlace)) {
				Toast.makeText(this, getString(R.string.sendTransactionPassportIssuePlaceBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._passportIssueDate)) {
				Toast.makeText(this, getString(R.string.sendTransactionPassportIssueDateBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._passportExpiryDate)) {
				Toast.makeText(this, getString(R.string.sendTransactionPassportExpiryDateBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._nationality)) {
				Toast.makeText(this, getString(R.string.sendTransactionNationalityBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._birthDate)) {
				Toast.makeText(this, getString(R.string.sendTransactionBirthDateBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._remittancePurpose)) {
				Toast.makeText(this, getString(R.string.sendTransactionRemittancePurposeBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._customerType)) {
				Toast.makeText(this, getString(R.string.registerKYCCustomerTypeBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._employerType)) {
				Toast.makeText(this, getString(R.string.registerKYCEmployerTypeBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._employerName)) {
				Toast.makeText(this, getString(R.string.registerKYCEmployerNameBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._fundSource)) {
				Toast.makeText(this, getString(R.string.registerKYCFundSourceBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._beneficiarySno)) {
				Toast.makeText(this, getString(R.string.sendTransactionBeneficiarySnoBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._beneficiaryFirstName)) {
				Toast.makeText(this, getString(R.string.sendTransactionBeneficiaryFirstNameBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._beneficiaryLastName)) {
				Toast.makeText(this, getString(R.string.sendTransactionBeneficiaryLastNameBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._beneficiaryAddress)) {
				Toast.makeText(this, getString(R.string.sendTransactionBeneficiaryAddressBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._beneficiaryCountry)) {
				Toast.makeText(this, getString(R.string.sendTransactionRemitCountryBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._beneficiaryPhone)) {
				Toast.makeText(this, getString(R.string.sendTransactionBeneficiaryContactNoBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._relationship)) {
				Toast.makeText(this, getString(R.string.sendTransactionRelationshipBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._paymentMode)) {
				Toast.makeText(this, getString(R.string.sendTransactionPaymentModeBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._payoutAgentID)) {
				Toast.makeText(this, getString(R.string.sendTransactionPayoutAgentIDBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._locationID)) {
				Toast.makeText(this, getString(R.string.sendTransactionLocationIDBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._agentPaymentMode)) {
				Toast.makeText(this, getString(R.string.sendTransactionAgentPaymentModeBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._agentPaymentPin)) {
				Toast.makeText(this, getString(R.string.sendTransactionAgentPaymentPinBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(this._currencyCode)) {
				Toast.makeText(this, getString(R.string.sendTransactionCurrencyCodeBlank), Toast.LENGTH_LONG).show();
			}
			else if (Util.StringIsNullOrEmpty(this._amount) || Double.valueOf(Double.parseDouble(this._amount)).doubleValue() == 0.00) {
				Toast.makeText(this, getString(R.string.sendTransactionRemitAmountBlank), Toast.LENGTH_LONG).show();
			}
			else if (Util.StringIsNullOrEmpty(this._currencyRate) || Double.valueOf(Double.parseDouble(this._currencyRate)).doubleValue() == 0.00) {
				Toast.makeText(this, getString(R.string.sendTransactionCurrencyRateBlank), Toast.LENGTH_LONG).show();
			}
			else if (Util.StringIsNullOrEmpty(this._balance) || Double.valueOf(Double.parseDouble(this._balance)).doubleValue() == 0.00) {
				Toast.makeText(this, getString(R.string.sendTransactionBalanceBlank), Toast.LENGTH_LONG).show();
			}
			else if (Util.StringIsNullOrEmpty(this._forexAmount) || Double.valueOf(Double.parseDouble(this._forexAmount)).doubleValue() == 0.00) {
				Toast.makeText(this, getString(R.string.sendTransactionForexAmountBlank), Toast.LENGTH_LONG).show();
			}
			else {
				
				// Trimming makes a PIN of only spaces count as blank.
				String remittanceTopUpPin = this._remittanceTopUpPinEditText.getText().toString().trim();
				
				if ("".equals(remittanceTopUpPin)) {
					Toast.makeText(this, getString(R.string.mobileTopupPinBlank), Toast.LENGTH_LONG).show();
				}
				else {
					// Disabling the button before execute stops a second tap from starting a
					// parallel submission; onPostExecute enables it again.
					btnSubmit.setEnabled(false);
					SubmitTask submitTask = new SubmitTask();
					submitTask.execute(remittanceTopUpPin);
				}
		    }
		}
	}
	
	/**
	 * Takes the PIN as its one String parameter and returns the API's reply text, or null when the
	 * PIN check fails or an exception occurs.
	 */
	private class SubmitTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Holds any failure from doInBackground so that onPostExecute, which runs on the UI
		 * thread, can show its message.
		 */
		private Exception _exception = null;
		
		protected void onPreExecute()
		{
			super.onPreExecute();

			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) 
		{
			try
			{
				ArmasterBLL armasterBLL = new ArmasterBLL(SendTransaction5Activity.this);
				
				// Each value keeps its 0.0 default when its string is null or empty. For example,
				// a _gst of "" is sent as 0.0.
				Double amountDouble = Double.valueOf(0.00);
				Double serviceChargeDouble = Double.valueOf(0.00);
				Double adminChargeDouble = Double.valueOf(0.00);
				Double gstDouble = Double.valueOf(0.00);
				Double balanceDouble = Double.valueOf(0.00);
				Double currencyRateDouble = Double.valueOf(0.00);
				Double beneAmountDouble = Double.valueOf(0.00);
				Double forexAmountDouble = Double.valueOf(0.00);

				if (!Util.StringIsNullOrEmpty(SendTransaction5Activity.this._amount)) {
					amountDouble = Double.parseDouble(SendTransaction5Activity.this._amount);
				}
				if (!Util.StringIsNullOrEmpty(SendTransaction5Activity.this._serviceCharge)) {
					serviceChargeDouble = Double.parseDouble(SendTransaction5Activity.this._serviceCharge);
				}
				if (!Util.StringIsNullOrEmpty(SendTransaction5Activity.this._adminCharge)) {
					adminChargeDouble = Double.parseDouble(SendTransaction5Activity.this._adminCharge);
				}
				if (!Util.StringIsNullOrEmpty(SendTransaction5Activity.this._gst)) {
					gstDouble = Double.parseDouble(SendTransaction5Activity.this._gst);
				}
				if (!Util.StringIsNullOrEmpty(SendTransaction5Activity.this._balance)) {
					balanceDouble = Double.parseDouble(SendTransaction5Activity.this._balance);
				}
				if (!Util.StringIsNullOrEmpty(SendTransaction5Activity.this._currencyRate)) {
					currencyRateDouble = Double.parseDouble(SendTransaction5Activity.this._currencyRate);
				}
				// This parses _amount, the same field as amountDouble, so both API arguments carry
				// the same number.
				if (!Util.StringIsNullOrEmpty(SendTransaction5Activity.this._amount)) {
					beneAmountDouble = Double.parseDouble(SendTransaction5Activity.this._amount);
				}
				if (!Util.StringIsNullOrEmpty(SendTransaction5Activity.this._forexAmount)) {
					forexAmountDouble = Double.parseDouble(SendTransaction5Activity.this._forexAmount);
				}
				
				String remittanceTopUpPin = params[0];
				
				// The PIN is verified before anything is sent; a false result ends the task
				// without calling the transaction API.
				boolean checkAgentRemittanceTopUpPinResult = armasterBLL.checkAgentRemittanceTopUpPin(SendTransaction5Activity.this._userId, remittanceTopUpPin);
				
				if (!checkAgentRemittanceTopUpPinResult) {
					
					// Returning null here leaves the non-empty field as the only sign of the
					// failure; onPostExecute turns it into the incorrect-PIN toast.
					SendTransaction5Activity.this._checkAgentRemittanceTopUpPin = "Incorrect trx. pin.";

					return null;
				}
				else {
					
					// The field outlives each task, so it is cleared here; otherwise a failed
					// earlier attempt would still be reported after a correct PIN.
					SendTransaction5Activity.this._checkAgentRemittanceTopUpPin = "";
					
					// Arguments are matched by position to the BLL method. The order is user,
					// sender KYC, beneficiary, payout and bank details, customer type, fund source
					// and agent payment, then seven Doubles and finally the currency code.
					// Reordering them here would silently send values to the wrong parameters.
					String sendTransactionNewAPIResult = armasterBLL.sendTransactionNewAPI(SendTransaction5Activity.this._userId, 
												  SendTransaction5Activity.this._kycID, 
												  SendTransaction5Activity.this._firstName, 
												  SendTransaction5Activity.this._middleName,
												  SendTransaction5Activity.this._lastName, 
												  SendTransaction5Activity.this._kycGender, 
												  SendTransaction5Activity.this._add, 
												  SendTransaction5Activity.this._city, 
												  SendTransaction5Activity.this._state, 
												  SendTransaction5Activity.this._country, 
												  SendTransaction5Activity.this._postcode, 
												  SendTransaction5Activity.this._phoneCountryCode, 
												  SendTransaction5Activity.this._phone, 
												  SendTransaction5Activity.this._passportNo, 
												  SendTransaction5Activity.this._passportIssuePlace, 
												  SendTransaction5Activity.this._passportIssueDate, 
												  SendTransaction5Activity.this._passportExpiryDate, 
												  SendTransaction5Activity.this._nationality, 
												  SendTransaction5Activity.this._birthDate, 
												  SendTransaction5Activity.this._remittancePurpose, 
												  SendTransaction5Activity.this._beneficiarySno, 
												  SendTransaction5Activity.this._beneficiaryFirstName, 
												  SendTransaction5Activity.this._beneficiaryMiddleName, 
												  SendTransaction5Activity.this._beneficiaryLastName, 
												  SendTransaction5Activity.this._beneficiaryAddress, 
												  SendTransaction5Activity.this._beneficiaryCountry, 
												  SendTransaction5Activity.this._beneficiaryPhone, 
												  SendTransaction5Activity.this._relationship, 
												  SendTransaction5Activity.this._paymentMode, 
												  SendTransaction5Activity.this._bankName,
												  SendTransaction5Activity.this._bankBranch,
		                                          SendTransaction5Activity.this._bankBranchID,
												  SendTransaction5Activity.this._bankID,
												  SendTransaction5Activity.this._bankAccountNo,
												  SendTransaction5Activity.this._payoutAgentID,
												  SendTransaction5Activity.this._locationID,
												  SendTransaction5Activity.this._customerType, 
												  SendTransaction5Activity.this._fundSource,
												  SendTransaction5Activity.this._agentPaymentMode,
												  SendTransaction5Activity.this._agentPaymentPin,
												  amountDouble, 
												  serviceChargeDouble, 
												  adminChargeDouble, 
												  gstDouble, 
												  balanceDouble, 
												  currencyRateDouble,
												  beneAmountDouble, 
												  SendTransaction5Activity.this._currencyCode);
					// onPostExecute treats "0" as success and shows any other non-empty text to
					// the user as a message.
					return sendTransactionNewAPIResult;
				}
			}
			catch (Exception e) {
				// Any exception from the BLL calls or the parsing lands here, and the method then
				// returns null.
				this._exception = e;
			}

			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Outcomes are tested in priority order: stored exception, cancellation, PIN flag, "0",
		 * then any other non-empty text. A null or empty result with none of the others set shows
		 * no toast at all.
		 */
		protected void onPostExecute(String result)
		{
			Context context = SendTransaction5Activity.this;
			_searchProgressBar.setVisibility(View.INVISIBLE);
			// The button is enabled again in every outcome, so the user can retry after a wrong
			// PIN or an error.
			btnSubmit.setEnabled(true);

			if (this._exception != null) {

				Toast.makeText(context, this._exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			else if (isCancelled()){

				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			}
			else if (!"".equals(SendTransaction5Activity.this._checkAgentRemittanceTopUpPin)) {
				Toast.makeText(context, R.string.topUpCardHolderIncorrectTopUpPin, Toast.LENGTH_LONG).show();
			}
			else if (result != null && "0".equals(result)) {

				Toast.makeText(context, R.string.sendTransactionSuccessMessage, Toast.LENGTH_LONG).show();

				// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity
				// in the task, including this one, and hands this intent to that MainActivity
				// instance instead of creating a new one.
				Intent intent = new Intent(SendTransaction5Activity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				SendTransaction5Activity.this.startActivity(intent);
			}
			else if (result != null && !"".equals(result)) {

				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Returning true makes the inflated items appear in the action bar.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
    {
		getSupportMenuInflater().inflate(R.menu.send_transaction_actionbar, menu);
		return true;
    }
    
    /**
     * Both the up arrow and the cancel item just finish this screen; any other item goes to the
     * superclass, and its answer is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	
    	if(this._actionBarEnabled){    	
	    	switch (item.getItemId()) {
	    		case android.R.id.home:
	    			finish(); // Finish the activity.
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
}
