/*
 * Second screen of a send-transaction flow. It takes the customer, beneficiary and payout details
 * from the launching Intent as string extras and shows a summary of them. It then fetches the
 * exchange rate and charges for the beneficiary country in the background. The user types an
 * amount or picks a preset, and Next passes every received extra plus the rate, charges and amount
 * on to SendTransaction3Activity. The background task's result handler and next() share the rate
 * and charge fields. If Next is pressed before the fetch succeeds, those fields are still empty
 * strings when they are forwarded.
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.currency.CurrencyBLL;
import my.com.quavero.moneyxpress.android.info.currency.ExchangeRateInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

/**
 * Holds the whole transaction state as plain string fields, so the next screen gets it all again
 * through Intent extras rather than from shared storage.
 */
public class SendTransaction2Activity extends SherlockActivity {
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected Button btnNext, btnBack;
	protected Button btnRM100, btnRM300, btnRM500, btnRM800, btnRM1000, btnRM1300, btnRM1500, btnRM1800, 
					btnRM2000, btnRM2500, btnRM3000, btnRM5000;
	protected EditText _amountEditText;
	/**
	 * Gates every action-bar item. When false, onOptionsItemSelected returns true for each item
	 * without finishing or delegating.
	 */
	protected Boolean _actionBarEnabled = true;
	protected TextView _kycIdTextView, _fullNameTextView, _paymentModeTextView, _agentNameTextView, _branchTextView;
	protected TextView _phoneTextView;
	protected TextView _beneficiaryFullNameTextView, _remitCountryTextView; 
	protected TextView _currencyRateTextView;
	
	/**
	 * The empty-string defaults do not last: onCreate replaces each field with
	 * Intent.getStringExtra, which yields null for a missing key. Such nulls are shown in the
	 * views and passed unchanged to the next screen.
	 */
	protected String _kycID = "", _kycNo = "", _phoneCountryCode = "", _phone = "", _firstName = "", _middleName = "", _lastName = "", _fullName = "", _kycGender = "", _add = "", _state = "", _country = "", _city = "", _postcode = "", _passportNo = "", _passportIssuePlace = "", _passportIssueDate = "", _passportExpiryDate = "", _nationality = "", _birthDate = "", _remittancePurpose = "", _beneficiarySno = "", _beneficiaryFirstName = "", _beneficiaryMiddleName = "", _beneficiaryLastName = "", _beneficiaryFullName = "", _beneficiaryAddress = "", _beneficiaryCountry = "", _beneficiaryPhone = "", _relationship = "", _paymentMode = "", _bankAccountNo = "", _payoutAgentID = "", _locationID = "", _agentName = "", _bankName = "", _bankBranch = "", _bankBranchID = "", _bankID = "", _occupation = "", _customerType = "", _employerType = "", _employerName = "", _fundSource = "";
	protected String _userId = "";
	/**
	 * These four are set only in GetExchangeRateTask.onPostExecute, and only when a non-empty rate
	 * list comes back. Otherwise they stay empty and next() forwards them empty.
	 */
	protected String _currencyRate = "", _currencyCode = "", _serviceCharge = "", _adminCharge = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _userId = Prefs.getUserUid(this);
        
        setContentView(R.layout.send_transaction2);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        _mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
        
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar); 
        // Stays hidden until GetExchangeRateTask.onPreExecute shows it, and is hidden again when
        // the task finishes.
        _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
        
        // These extra keys must match the ones the previous screen writes, and next() writes them
        // out again under the same names for SendTransaction3Activity.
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
        _agentName = intent.getStringExtra("agentName");
        _bankName = intent.getStringExtra("bankName");
        _bankBranch = intent.getStringExtra("bankBranch");
        _bankBranchID = intent.getStringExtra("bankBranchID");
        _bankID = intent.getStringExtra("bankID");
        _occupation = intent.getStringExtra("occupation");
        _customerType = intent.getStringExtra("customerType");
        _employerType = intent.getStringExtra("employerType");
        _employerName = intent.getStringExtra("employerName");
        _fundSource = intent.getStringExtra("fundSource");
        
        btnNext = (Button) findViewById(R.id.btnNext);
        btnBack = (Button) findViewById(R.id.btnBack);
        // Preset amount buttons; each listener below only writes a fixed value into the amount
        // field.
        btnRM100 = (Button) findViewById(R.id.btnRM100);
        btnRM300 = (Button) findViewById(R.id.btnRM300);
        btnRM500 = (Button) findViewById(R.id.btnRM500);
        btnRM800 = (Button) findViewById(R.id.btnRM800);
        btnRM1000 = (Button) findViewById(R.id.btnRM1000);
        btnRM1300 = (Button) findViewById(R.id.btnRM1300);
        btnRM1500 = (Button) findViewById(R.id.btnRM1500);
        btnRM1800 = (Button) findViewById(R.id.btnRM1800);
        btnRM2000 = (Button) findViewById(R.id.btnRM2000);
        btnRM2500 = (Button) findViewById(R.id.btnRM2500);
        btnRM3000 = (Button) findViewById(R.id.btnRM3000);
        btnRM5000 = (Button) findViewById(R.id.btnRM5000);
        
        _amountEditText = (EditText) findViewById(R.id.amountEditText);
        
        
        
        _kycIdTextView = (TextView) findViewById(R.id.kycIdTextView);
        _kycIdTextView.setText(_kycID);
        
        _fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
        _fullNameTextView.setText(_fullName);
        
        _paymentModeTextView = (TextView) findViewById(R.id.paymentModeTextView);
        _paymentModeTextView.setText(_paymentMode);
        
        _agentNameTextView = (TextView) findViewById(R.id.agentNameTextView);
        // Exact, case-sensitive match on the payment mode text. With the literal on the left, a
        // null mode falls to the else branch and shows the bank name.
        if ("Cash Pay".equals(_paymentMode)) {
        	_agentNameTextView.setText(_agentName);
        } else {
        	_agentNameTextView.setText(_bankName);
        }
        
        _branchTextView = (TextView) findViewById(R.id.branchTextView);
        _branchTextView.setText(_bankBranch);
        
        _phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        _phoneTextView.setText(_phoneCountryCode + _phone);
        
        _beneficiaryFullNameTextView = (TextView) findViewById(R.id.beneficiaryFullNameTextView);
        _beneficiaryFullNameTextView.setText(_beneficiaryFullName);
        
        // Filled only after the exchange-rate lookup succeeds, because its text includes the
        // currency code from that result.
        _remitCountryTextView = (TextView) findViewById(R.id.beneficiaryRemitCountryTextView);
        
        _currencyRateTextView = (TextView) findViewById(R.id.currencyRateTextView);
        
        // Starts the asynchronous rate lookup once per onCreate. The listeners below are attached
        // right away, so Next can run before any rate has arrived.
        getExchangeRate();
        
        btnNext.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		next();
        	}
        });
        
        btnBack.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		finish();
        	}
        });
        
        // Presets only overwrite the text. The value is checked when Next is pressed, the same as
        // a typed amount.
        btnRM100.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("100");
        	}
        });
        
        btnRM300.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("300");
        	}
        });
        
        btnRM500.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("500");
        	}
        });
        
        btnRM800.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("800");
        	}
        });
        
        btnRM1000.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("1000");
        	}
        });
        
        btnRM1300.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("1300");
        	}
        });
        
        btnRM1500.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("1500");
        	}
        });
        
        btnRM1800.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("1800");
        	}
        });
        
        btnRM2000.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("2000");
        	}
        });
        
        btnRM2500.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("2500");
        	}
        });
        
        btnRM3000.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("3000");
        	}
        });
        
        btnRM5000.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		setAmount("5000");
        	}
        });
	}

	/**
	 * Runs on Next: it checks connectivity, then validates the amount, then launches the next
	 * screen. For example, " 500 " is trimmed to "500", parses to 500.0, and is forwarded as the
	 * string "500", not as the parsed number.
	 */
	private void next() {
		// With no connection of any type, the user only sees a toast and stays on this screen.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			int msgId = R.string.registerCardHolderNoConnection;
			Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
		} else {
			String amount = _amountEditText.getText().toString().trim();
			// Zero reference for the blank check. parseAmount also returns this value for
			// unparsable text, so both cases give the same toast.
			double amt = 0.00d;
    		// An empty field, any value that parses to zero, and input that does not parse, such as
    		// "abc" or "1,000", all count as blank.
    		if ("".equals(amount) || parseAmount(amount) == amt) {
    			Toast.makeText(this, getString(R.string.sendTransactionAmountBlank), Toast.LENGTH_LONG).show();
	    	} else {
	    		// Carries over every extra received in onCreate, plus the fetched rate data and
	    		// the amount.
	    		Intent intent = new Intent(this, SendTransaction3Activity.class);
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
				intent.putExtra("currencyRate", _currencyRate);
				intent.putExtra("currencyCode", _currencyCode);
				intent.putExtra("serviceCharge", _serviceCharge);
				intent.putExtra("adminCharge", _adminCharge);
				intent.putExtra("amount", amount);
		        // Request code 1 identifies this launch in any result that
		        // SendTransaction3Activity returns.
		        startActivityForResult(intent, 1);
	    	}
		}
	}
	
	/**
	 * Checks connectivity before starting the lookup. Offline, only a toast is shown, no task
	 * runs, and the rate fields keep their empty defaults.
	 */
	public void getExchangeRate() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			int msgId = R.string.cardHolderSearchNoConnection;
			Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
		} else {
			GetExchangeRateTask getExchangeRateTask = new GetExchangeRateTask();
			getExchangeRateTask.execute();
		}
	}
	
	/**
	 * Runs the currency lookup off the UI thread and hands the result back for display. An
	 * exception thrown in the background is stored in _exception rather than shown there, because
	 * views may only be touched on the UI thread in onPostExecute.
	 */
	private class GetExchangeRateTask extends AsyncTask<String, Integer, List<ExchangeRateInfo.ExchangeRate>> {
        
        /**
         * Set only by doInBackground, and read in onPostExecute to choose the error branch over
         * the result branches.
         */
        private Exception _exception = null;
        
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	
            _searchProgressBar.setVisibility(ProgressBar.VISIBLE);
        }
        
        @Override
        protected List<ExchangeRateInfo.ExchangeRate> doInBackground(String... params) {
            
            // Remains null when the lookup throws, so onPostExecute must check _exception first.
            List<ExchangeRateInfo.ExchangeRate> retExchangeRate = null;
            
            try {
            	CurrencyBLL currencyBLL = new CurrencyBLL(SendTransaction2Activity.this);
            	// The lookup is keyed by the beneficiary country name exactly as it came from the
            	// Intent.
            	retExchangeRate = currencyBLL.getExchangeRateByCountryName(_beneficiaryCountry);
            } catch (Exception e) {
                this._exception = e;
            }
            
            return retExchangeRate;
        }
        
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        
        /**
         * Runs on the UI thread. It has three outcomes: an exception gives a toast with its
         * message; a non-empty list fills the rate fields from its first entry; an empty list
         * shows the undefined-rate text. A null result with no exception changes nothing on
         * screen.
         */
        protected void onPostExecute(List<ExchangeRateInfo.ExchangeRate> result) {
        	_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
        	
            Context context = SendTransaction2Activity.this;
            
            if (this._exception != null) {
                Toast.makeText(context, this._exception.getMessage(), Toast.LENGTH_LONG).show();
            } else if (result != null && result.size() > 0) {
            	// Only the first entry is used; any later entries for the same country are
            	// ignored.
            	ExchangeRateInfo.ExchangeRate tmpExchangeRate = result.get(0); 
            	_currencyCode = tmpExchangeRate.currency.trim();
            	// Keeps six decimals, so a rate of 3.4567891 becomes "3.456789". String.format
            	// uses the default locale, so the decimal separator follows the device settings.
            	_currencyRate = String.format("%.6f", tmpExchangeRate.sell_cur_rate);
            	_currencyRateTextView.setText(_currencyRate);
            	// For country "X" and code "ABC" this shows "X (ABC)". If the code trims to empty,
            	// only the country name is shown.
            	if (!"".equals(_currencyCode)) {
            		_remitCountryTextView.setText(_beneficiaryCountry + " (" + _currencyCode + ")");
            	} else {
            		_remitCountryTextView.setText(_beneficiaryCountry);
            	}
            	
            	// Charges keep two decimals, so 5 becomes "5.00". They are stored only for
            	// forwarding and are not shown on this screen.
            	_serviceCharge = String.format("%.2f", tmpExchangeRate.serv_chrg);
            	_adminCharge = String.format("%.2f", tmpExchangeRate.admin_chrg);
            	
            } else if (result != null && result.size() <= 0) {
            	// Only the rate view changes here. The remit country view stays blank, and the
            	// code and charge fields keep their previous values.
            	_currencyRateTextView.setText(R.string.sendTransactionCurrencyRateUndefine);
            }
        }
    }
	
	/**
	 * Replaces the whole field text rather than adding to it, so choosing a second preset discards
	 * the first.
	 */
	private void setAmount(String amount) {
		_amountEditText.setText(amount);
	}
	
	/**
	 * Turns any NumberFormatException into 0.0, which next() then treats as a blank amount. For
	 * example, "abc" and "0" both give 0.0, while "250.5" gives 250.5.
	 */
	private double parseAmount(String amount) {
		try {
			return Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			return 0.00d;
		}
	}
	
	/**
	 * Returning true makes the inflated items appear in the action bar.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.general_register_actionbar, menu);
        
        return true;
    }

    /**
     * Both the home arrow and the cancel item close this screen and go back to the previous one.
     * Any other item goes to the superclass, and its return value is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventHandled = true;
        
        if (_actionBarEnabled) {
            switch (item.getItemId()) {
	            case android.R.id.home:
	        		finish();
	        		break;
	        	case R.id.cancelMenu:
	        		finish();
	        		break;
	            default:
	                eventHandled = super.onOptionsItemSelected(item);
	                break;
            }
        }
         
        return eventHandled;
    }
}
