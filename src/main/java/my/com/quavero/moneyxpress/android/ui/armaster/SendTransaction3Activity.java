/*
 * Shows a remittance summary for sender and beneficiary details handed in by the previous screen,
 * fetches the rate and charges for the entered amount, and forwards everything to
 * SendTransaction4Activity. Intent extras are copied into fields, and the amount text goes to
 * GetExchangeRateTask, whose result fills the rate and charge views. refresh() then recomputes
 * GST, balance and forex amount from whatever the views hold. Pressing Next never forwards the
 * current screen directly: it starts a fresh fetch, and _rateRequestId, _nextRequestId and
 * _nextReady let that fetch's completion call next() again to build the outgoing intent.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.List;
import java.util.Locale;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.currency.CurrencyBLL;
import my.com.quavero.moneyxpress.android.info.currency.ExchangeRateInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class SendTransaction3Activity extends SherlockActivity
{
	/**
	 * Several of these views double as the source of truth for numbers: refresh() and next() read
	 * their text back, so everything written into them is formatted with Locale.US to stay
	 * parseable.
	 */
	protected TextView _fullNameTextView, _beneficiaryRemitCountryTextView, _remitAmountTextView, _serviceChargeTextView, _adminChargeTextView, _gstTextView, _balanceTextView, _forexAmountTitleTextView, _forexAmountTextView, _currencyRateTextView;
	protected EditText _amountEditText;
	protected ProgressBar _searchProgressBar;
	protected RelativeLayout _mainViewGroup;
	
	protected Boolean _actionBarEnabled = true;
	/**
	 * _currencyRate, _serviceCharge and _adminCharge hold the formatted strings from the last
	 * non-empty rate response and are forwarded as-is by next(); _currencyCode starts from the
	 * intent and is replaced by the response's currency.
	 */
	protected String _userId = "", _currencyRate = "", _currencyCode = "", _serviceCharge = "", _adminCharge = "", _amount = "";
	/**
	 * Read from the incoming intent in onCreate and copied unchanged into the outgoing intent in
	 * next(); a missing extra leaves the field null rather than the empty default.
	 */
	protected String _kycID = "", _kycNo = "", _phoneCountryCode = "", _phone = "", _firstName = "", _middleName = "", _lastName = "", _fullName = "", _kycGender = "", _add = "", _state = "", _country = "", _city = "", _postcode = "", _passportNo = "", _passportIssuePlace = "", _passportIssueDate = "", _passportExpiryDate = "", _nationality = "", _birthDate = "", _remittancePurpose = "", _beneficiarySno = "", _beneficiaryFirstName = "", _beneficiaryMiddleName = "", _beneficiaryLastName = "", _beneficiaryFullName = "", _beneficiaryAddress = "", _beneficiaryCountry = "", _beneficiaryPhone = "", _relationship = "", _paymentMode = "", _bankAccountNo = "", _payoutAgentID = "", _locationID = "", _bankName = "", _bankBranch = "", _bankBranchID = "", _bankID = "", _occupation = "", _customerType = "", _employerType = "", _employerName = "", _fundSource = "";
	protected Button btnNext, btnBack;
	/**
	 * _rateRequestId counts created rate tasks, so ids start at 1 and 0 never names a task;
	 * _nextRequestId is the id of the task a Next press is waiting for, with 0 meaning no press is
	 * pending.
	 */
	private int _rateRequestId = 0, _nextRequestId = 0;
	/**
	 * True only while onPostExecute handles the task a Next press waited for, which is the one
	 * window in which next() builds and starts the intent.
	 */
	private boolean _nextReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _userId = Prefs.getUserUid(this);
        setContentView(R.layout.send_transaction3);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        _mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();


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
        _currencyCode = intent.getStringExtra("currencyCode");
        _amount = intent.getStringExtra("amount");


        btnNext = (Button)findViewById(R.id.btnNext);
        btnBack = (Button)findViewById(R.id.btnBack);

        _amountEditText = (EditText)findViewById(R.id.amountEditText);

        _fullNameTextView = (TextView)findViewById(R.id.fullNameTextView);
        _fullNameTextView.setText(_fullName);

        _beneficiaryRemitCountryTextView = (TextView)findViewById(R.id.beneficiaryRemitCountryTextView);
        _beneficiaryRemitCountryTextView.setText(_beneficiaryCountry);

        _remitAmountTextView = (TextView)findViewById(R.id.remitAmountTextView);

        _serviceChargeTextView = (TextView)findViewById(R.id.serviceChargeTextView);
        // The charge and rate views are seeded with zeros so refresh() can parse them before any
        // rate response arrives.
        _serviceChargeTextView.setText("0.00");

        _adminChargeTextView = (TextView)findViewById(R.id.adminChargeTextView);
        _adminChargeTextView.setText("0.00");

        _gstTextView = (TextView)findViewById(R.id.gstTextView);
        _balanceTextView = (TextView)findViewById(R.id.balanceTextView);

        _forexAmountTitleTextView = (TextView)findViewById(R.id.forexAmountTitleTextView);
        _forexAmountTextView = (TextView)findViewById(R.id.forexAmountTextView);
        _currencyRateTextView = (TextView)findViewById(R.id.currencyRateTextView);
        _currencyRateTextView.setText("0.000000");
        _forexAmountTitleTextView.setText("Forex Amount (" + _currencyCode + "):");

        // The "amount" extra must be numeric text, or parsing throws here; Locale.US keeps a dot
        // as the decimal separator so refresh() can parse the field again.
        Double amount = Double.parseDouble(_amount);
        _amountEditText.setText(String.format(Locale.US, "%.2f", amount));

        setEditTextGetRefreshListener(_amountEditText);

        // The fetch completes asynchronously after onCreate returns, so the refresh() below first
        // runs with zero charges and rate: for an amount of 100 it shows balance 100.00 and forex
        // 0.00 until the response triggers another refresh().
        getExchangeRate();

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                next();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        refresh();
    }

    public void getExchangeRate() {
        // Without a connection no task is created, so _rateRequestId stays unchanged; next()
        // relies on this to tell whether a request actually started.
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
        }
        else {
            GetExchangeRateTask getExchangeRateTask = new GetExchangeRateTask();
            getExchangeRateTask.execute(_amountEditText.getText().toString().trim());
        }
    }
    
    private class GetExchangeRateTask extends AsyncTask<String, Integer, List<ExchangeRateInfo.ExchangeRate>>
    {
        private Exception _exception = null;
        /**
         * The field initializer runs when the task is constructed on the UI thread, giving each
         * task a distinct id before it starts.
         */
        private final int _requestId = ++_rateRequestId;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ExchangeRateInfo.ExchangeRate> doInBackground(String... arg0)
        {
        	List<ExchangeRateInfo.ExchangeRate> exchangeRateList = null;
            try
            {
            	// The request is priced on the amount as it was in the field when the task started.
            	// That is why every edit path triggers a new fetch.
            	String remitAmount = arg0[0];

                // The lookup runs off the UI thread; any exception is only stored, because views
                // may be touched only in onPostExecute.
                CurrencyBLL currencyBLL = new CurrencyBLL(SendTransaction3Activity.this);
                exchangeRateList = currencyBLL.getExchangeRateServiceChargeByCountryName(remitAmount, _paymentMode, _locationID, _payoutAgentID, _beneficiaryCountry);

            }
            catch (Exception e)
            {
            	_exception = e;
            }

            return exchangeRateList;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<ExchangeRateInfo.ExchangeRate> result)
        {
        	_searchProgressBar.setVisibility(View.INVISIBLE);
        	
            Context context = SendTransaction3Activity.this;
            // Only the task recorded by next() counts as the Next request; tasks started by focus
            // loss, Done or onCreate just update the screen.
            boolean forNext = (_requestId == _nextRequestId);
            if (forNext) {
                // Cleared before the outcome is checked, so a failed or empty response does not
                // block later Next presses; in those cases the pending Next is dropped and the
                // user must press it again.
                _nextRequestId = 0;
            }
            if (_exception != null)
            {
            	Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            else
            {
            	if (result != null && result.size() > 0)
            	{
            		// Only the first entry of the response is used for the rate and charges.
            		ExchangeRateInfo.ExchangeRate tmpExchangeRate = result.get(0);
            		_currencyCode = tmpExchangeRate.currency.trim();
            		_currencyRate = String.format(Locale.US, "%.6f", tmpExchangeRate.sell_cur_rate);
            		_currencyRateTextView.setText(_currencyRate);
            		_serviceCharge = String.format(Locale.US, "%.2f", tmpExchangeRate.serv_chrg);
            		_serviceChargeTextView.setText(_serviceCharge);
            		_adminCharge = String.format(Locale.US, "%.2f", tmpExchangeRate.admin_chrg);
                    _adminChargeTextView.setText(_adminCharge);
                    // refresh() resets _nextReady to false when the amount field no longer parses,
                    // which cancels the forward; after next() the flag is cleared so later calls
                    // go back to requesting a fresh rate.
                    _nextReady = forNext;
                    refresh();
                    if (_nextReady) {
                        next();
                    }
                    _nextReady = false;
            	}
            	else if (result != null && result.size() <= 0)
            	{
            		// An empty list puts a text message into the rate view and leaves the charges
            		// and totals as they were.
            		_currencyRateTextView.setText(R.string.sendTransactionCurrencyRateUndefine);
            	}
            }
        }
    }

    private void refresh() {

        // Without a connection the totals are left unchanged and, unlike the unparseable-amount
        // case, _nextReady is not touched.
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        }
        else {
            // All inputs are read back from the views rather than from the fields. So each view
            // must hold text that Double.parseDouble accepts, and an amount that does not parse
            // leaves the totals as they were.
            String remitAmount = _amountEditText.getText().toString().trim();
            String serviceCharge = _serviceChargeTextView.getText().toString().trim();
            String adminCharge = _adminChargeTextView.getText().toString().trim();
            String currencyRate = _currencyRateTextView.getText().toString().trim();

            Double gst = 0.0;
            Double balance = 0.0;
            Double forexAmount = 0.0;
            Double amount = 0.0;
            Double charges = 0.0;
            Double adminCharges = 0.0;
            Double exchangeRate = 0.0;

            try {
                amount = Double.parseDouble(remitAmount);
            } catch (NumberFormatException e) {
                // Clearing the flag stops onPostExecute from forwarding a screen whose amount
                // could not be read.
                _nextReady = false;
                return;
            }
            charges = Double.parseDouble(serviceCharge);
            adminCharges = Double.parseDouble(adminCharge);
            exchangeRate = Double.parseDouble(currencyRate);

            // Takes 6/106 of the combined charges, the part that a 6 percent addition makes up of
            // a total that already includes it; for service charge 10.00 and admin charge 0.60 the
            // sum is 10.60, and 10.60 × 6 / 106 gives 0.60.
            gst = ((charges + adminCharges) * 6) / 106;
            // Continuing the example, an amount of 100.00 leaves a balance of 89.40, and a rate of
            // 3.250000 turns that into a forex amount of 290.55.
            balance = amount - charges - adminCharges;
            forexAmount = balance * exchangeRate;

        	_remitAmountTextView.setText(String.format(Locale.US, "%.2f", amount));
        	_gstTextView.setText(String.format(Locale.US, "%.2f", gst));
        	_balanceTextView.setText(String.format(Locale.US, "%.2f", balance));
        	_forexAmountTextView.setText(String.format(Locale.US, "%.2f", forexAmount));
        }
    }


    // Re-fetch the exchange rate when the amount field loses focus or Done is pressed
    private void setEditTextGetRefreshListener(EditText editText) {
        // Only losing focus triggers a fetch; gaining focus does nothing.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    getExchangeRate();
                }

            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getExchangeRate();
                }

                // Returning false leaves the Done action unconsumed, so the editor's default Done
                // handling still runs after the fetch starts.
                return handled;
            }
        });
    }

    private void next() {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        }
        else
        {
            // This starts a fresh rate request, and the intent below is only filled once it has
            // finished and the values on screen have been recomputed.
            if (!_nextReady) {
                // While a Next request is already pending, further presses do nothing, so repeated
                // taps start only one fetch.
                if (_nextRequestId == 0) {
                    int lastRequestId = _rateRequestId;
                    getExchangeRate();
                    // The counter moves only if getExchangeRate created a task, so a press made
                    // without a connection records nothing to wait for.
                    if (_rateRequestId != lastRequestId) {
                        _nextRequestId = _rateRequestId;
                    }
                }
                // The actual forward happens when onPostExecute for the recorded task calls next()
                // again with _nextReady set.
                return;
            }
            Intent intent = new Intent(this, SendTransaction4Activity.class);
            intent.putExtra("kycID", _kycID);
            intent.putExtra("kycNo", _kycNo);
            intent.putExtra("kycFirstName", _firstName);
            intent.putExtra("kycMiddleName", _middleName);
            intent.putExtra("kycLastName", _lastName);
            intent.putExtra("kycFullName", _fullName);
            intent.putExtra("kycGender", _kycGender);
            intent.putExtra("kycAddress", _add);
            intent.putExtra("kycState", _state);
            intent.putExtra("kycCountry", _country);
            intent.putExtra("kycCity", _city);
            intent.putExtra("kycPostcode", _postcode);
            intent.putExtra("kycPhoneCountryCode", _phoneCountryCode);
            intent.putExtra("kycPhone", _phone);
            intent.putExtra("kycPassportNo", _passportNo);
            intent.putExtra("kycPassportIssuePlace", _passportIssuePlace);
            intent.putExtra("kycPassportIssueDateString", _passportIssueDate);
            intent.putExtra("kycPassportExpiryDateString", _passportExpiryDate);
            intent.putExtra("kycNationality", _nationality);
            intent.putExtra("kycDateOfBirthString", _birthDate);
            intent.putExtra("remittancePurpose", _remittancePurpose);
            intent.putExtra("beneficiarySno", _beneficiarySno);
            intent.putExtra("beneficiaryFirstName", _beneficiaryFirstName);
            intent.putExtra("beneficiaryMiddleName", _beneficiaryMiddleName);
            intent.putExtra("beneficiaryLastName", _beneficiaryLastName);
            intent.putExtra("beneficiaryFullName", _beneficiaryFullName);
            intent.putExtra("beneficiaryAddress", _beneficiaryAddress);
            intent.putExtra("beneficiaryCountry", _beneficiaryCountry);
            intent.putExtra("beneficiaryPhone", _beneficiaryPhone);
            intent.putExtra("relationship", _relationship);
            intent.putExtra("paymentMode", _paymentMode);
            intent.putExtra("bankAccountNo", _bankAccountNo);
            intent.putExtra("bankName", _bankName);
            intent.putExtra("bankBranch", _bankBranch);
            intent.putExtra("bankBranchID", _bankBranchID);
            intent.putExtra("bankID", _bankID);
            intent.putExtra("payoutAgentID", _payoutAgentID);
            intent.putExtra("locationID", _locationID);
            intent.putExtra("occupation", _occupation);
            intent.putExtra("customerType", _customerType);
            intent.putExtra("employerName", _employerName);
            intent.putExtra("employerType", _employerType);
            intent.putExtra("fundSource", _fundSource);

            // Rate, currency and charges are the formatted strings from the response that set
            // _nextReady.
            intent.putExtra("currencyRate", _currencyRate);
            intent.putExtra("currencyCode", _currencyCode);
            intent.putExtra("serviceCharge", _serviceCharge);
            intent.putExtra("adminCharge", _adminCharge);
            // GST, balance, amount and forex amount are taken from the views, so they are the
            // two-decimal strings refresh() just wrote; "amount" therefore comes from the
            // formatted remit view, not from the edit field.
            intent.putExtra("gst", _gstTextView.getText().toString().trim());
            intent.putExtra("balance", _balanceTextView.getText().toString().trim());
            intent.putExtra("amount", _remitAmountTextView.getText().toString().trim());
            intent.putExtra("forexAmount", _forexAmountTextView.getText().toString().trim());

            // The request code is 1; this class does not override onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.general_register_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled = true;
        // When _actionBarEnabled is false, every item is reported as handled and nothing happens.
        if( _actionBarEnabled ) {
            switch (item.getItemId()) {
                // Up and the cancel menu item both just close this screen, returning to whichever
                // activity started it.
                case android.R.id.home:
                    finish();
                    break;
                case R.id.cancelMenu:
                    finish();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }

}
