/*
 * Runs the second screen of a prepaid bill payment: it shows the amount, fee, exchange rate and
 * totals, then passes everything to PLNPrepaid3Activity. onCreate reads the inquiry data from the
 * Intent and starts GetExchangeRateTask. Only on success does that task store the rate in
 * _currencyRate and start GetFeeAmountTask. The fee task may compute a commission-based fee into
 * the _comm* and _totalFeeAmount fields, shows a fee, and calls refresh. refresh recomputes the
 * forex and local totals from the displayed fee, the entered amount and _currencyRate. next reads
 * those totals back from the views, rejects zero values and forwards them.
 */
package my.com.quavero.moneyxpress.android.ui.finnetbiller;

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
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.List;
import java.util.Locale;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.currency.CurrencyBLL;
import my.com.quavero.moneyxpress.android.info.currency.ExchangeRateInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class PLNPrepaid2Activity extends SherlockActivity {

	// VARIABLES
	protected Boolean _actionBarEnabled = true;
	protected Exception _exception = null;
	protected Button btnNext;
	protected Button btnBack;
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected EditText _amountEditText;
	protected TextView _feeAmountTextView;
	protected TextView _totalForexAmountTextView;
	protected TextView _currencyRateTextView;
	protected TextView _totalLocalAmountTextView;

	protected String _productCode = "";
	protected String _title = "";
	protected String _userId = "";
	protected String _billNo = "";
	protected String _transactionID = "";
	protected String _bit61 = "";
	protected String _feeAmount = "";
	protected String _amount = "";
	/**
	 * This field is empty until GetExchangeRateTask succeeds and then holds the rate as a
	 * whole-number string. While it is empty, refresh uses a rate of zero and the local total
	 * stays 0.
	 */
	protected String _currencyRate = "";
	/**
	 * The commission rate and its unit come from the commission lookup and are forwarded unchanged
	 * to the payment screen.
	 */
	protected String _commRate = "";
	protected String _commRateUOM = "";
	/**
	 * This stays "" unless a ringgit commission was computed, and the fee task then shows the
	 * inquiry fee instead.
	 */
	protected String _totalFeeAmount = "";
	/**
	 * The commission amounts stay "" until the fee task computes them, and are forwarded as they
	 * are.
	 */
	protected String _commForexAmount = "";
	protected String _commLocalAmount = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pln_prepaid2);

		// The user id is used only by the commission lookup in GetFeeAmountTask.
		_userId = Prefs.getUserUid(this);
		
		// Display the 'Home' button in the Action Bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);
		_amountEditText = (EditText) findViewById(R.id.amountEditText);
		_feeAmountTextView = (TextView) findViewById(R.id.feeAmountTextView);
		_totalForexAmountTextView = (TextView) findViewById(R.id.totalForexAmountTextView);
		_currencyRateTextView = (TextView) findViewById(R.id.currencyRateTextView);
		_totalLocalAmountTextView = (TextView) findViewById(R.id.totalLocalAmountTextView);

		// Retrieving data from 'pln-prepaid1' Activity.
		Intent intent = getIntent();
		_productCode = intent.getStringExtra("productCode");
		_title = intent.getStringExtra("title");
		_billNo = intent.getStringExtra("billNo");
		_transactionID = intent.getStringExtra("transactionID");
		_bit61 = intent.getStringExtra("bit61");
		_feeAmount = intent.getStringExtra("feeAmount");
		// These extras come from PLNPrepaid1Activity; the amount decides below whether the amount
		// field can be edited.
		_amount = intent.getStringExtra("amount");
		setTitle(_title);

		// Without an inquiry amount the user enters it; otherwise the amount is shown locked.
		if( "".equals(_amount) || "0".equals(_amount) ) {
			_amountEditText.requestFocus();
			_amountEditText.setEnabled(true);
		} else {
			_amountEditText.setFocusable(false);
			_amountEditText.setText(_amount);
			_amountEditText.setEnabled(false);

		}

		// Get Exchange Rate
		getExchangeRate();

		// ******************************
		// Focus Listener
		// ******************************
		setEditTextGetRefreshListener( _amountEditText );

		// ******************************
		// Button Listener
		// ******************************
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

		// ******************************
		// Sub-Routine
		// ******************************
		refresh();
	}

	// ******************************
	// Sub-Routine: getExchangeRate
	// ******************************
	public void getExchangeRate() {

		// Network - PreCheck
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			// Offline, neither the rate nor the fee lookup runs, because the fee lookup is started
			// only from the rate task's success path.
			Toast.makeText( PLNPrepaid2Activity.this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		// SUCCESS - Passed!!!
		GetExchangeRateTask getExchangeRateTask = new GetExchangeRateTask();
		// The empty parameter array is not read by the task; the country is fixed inside
		// doInBackground.
		getExchangeRateTask.execute(new String[] {});
	}

	// ******************************
	// Sub-Routine: getFeeAmount
	// ******************************
	public void getFeeAmount() {

		// Network - PreCheck
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText( PLNPrepaid2Activity.this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		// SUCCESS - Passed!!!
		GetFeeAmountTask getFeeAmountTask = new GetFeeAmountTask();
		// The fee task reads the product code and user id from fields, so no parameters are
		// passed.
		getFeeAmountTask.execute(new String[] {});
	}

	// ******************************
	// Sub-Routine: refresh
	// ******************************
	private void refresh() {

		// Network - PreCheck
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			// Returning early offline leaves the totals showing their previous text.
			Toast.makeText( PLNPrepaid2Activity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		// Read the fee and amount currently shown, and the fetched currency rate.
		String feeAmountString = _feeAmountTextView.getText().toString().trim();
		String amountString = _amountEditText.getText().toString().trim();
		String currRateString = _currencyRate.trim();

		Double totalForexAmount = 0.0;
		Double totalLocalAmount = 0.0;

		Double feeAmount = 0.0;
		Double amount = 0.0;
		Double currencyRate = 0.0;

		// Calculate the Total Amount.
		if( ! "".equals(amountString) ) {
			// Text that is not a number, such as a lone ".", counts as no amount.
			try {
				amount = Double.parseDouble(amountString);
			} catch (NumberFormatException e) {
				amount = 0.0;
			}
		}

		// The exact texts "XXXXXXXX" and "#.######" are treated like empty, so the fee or rate
		// stays 0.0; other text is parsed.
		if( ! "".equals(feeAmountString) && ! "XXXXXXXX".equals(feeAmountString) ) {
			feeAmount = Double.parseDouble(feeAmountString);
		}

		if( ! "".equals(currRateString) && ! "#.######".equals(currRateString) ) {
			currencyRate = Double.parseDouble(currRateString);
		}

		// Example: amount 100000 and fee 2500 give a forex total of 102500; with rate 3300 the
		// local total is 102500 / 3300 = 31.06.
		totalForexAmount = amount + feeAmount;

		//Perform Calculation - Converted Local Amount.
		if(currencyRate > 0.0) {
			// The division runs only for a positive rate; otherwise the local total stays 0.0,
			// which next rejects.
			totalLocalAmount = totalForexAmount / currencyRate;
		}

		//Set Formatted value.
		_totalForexAmountTextView.setText(String.format("%.0f", totalForexAmount));
		_totalLocalAmountTextView.setText(String.format(Locale.US, "%.2f", totalLocalAmount.doubleValue()));
	}

	// ******************************
	// Sub-Routine: Focus Listener
	// ******************************
	private void setEditTextGetRefreshListener(EditText editText) {
		// Losing focus recomputes the totals, so leaving the amount field updates them without
		// pressing Next.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Update Master-Data for 'Total Forex Amount', 'Total Local Amount'.
					refresh();
				}
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Update Master-Data for 'Total Forex Amount', 'Total Local Amount'.
					refresh();
				}
				// Returning false leaves the action unconsumed, so the editor's default Done
				// handling still runs after the refresh.
				return false;
			}
		});
	}

	// ******************************
	// Procedure: next
	// ******************************
	private void next() {

		// Network - PreCheck
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText( PLNPrepaid2Activity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		// Perform @refresh(), to recalculate 'Total Forex Amount' and 'Total Local Amount'.
		refresh();

		// These are read after refresh, so the totals match the amount now entered.
		String amountString = _amountEditText.getText().toString().trim();
		String totalForexAmountString = _totalForexAmountTextView.getText().toString().trim();
		String totalLocalAmountString = _totalLocalAmountTextView.getText().toString().trim();
		String currencyRateString = _currencyRate.trim();

		Double amount = 0.0;
		Double totalForexAmount = 0.0;
		Double totalLocalAmount = 0.0;
		Double currencyRate = 0.0;	

		if( ! "".equals(amountString) ) {
			// Text that is not a number, such as a lone ".", counts as no amount.
			try {
				amount = Double.parseDouble(amountString);
			} catch (NumberFormatException e) {
				amount = 0.0;
			}
		}

		// The totals are parsed back from their views rather than recomputed, so next depends on
		// the formats refresh writes.
		if( ! "".equals(totalForexAmountString) && ! "XXXXXXXX".equals(totalForexAmountString) ) {
			totalForexAmount = Double.parseDouble(totalForexAmountString);
		}

		if( ! "".equals(totalLocalAmountString) && ! "XXXXXXXX".equals(totalLocalAmountString) ) {
			totalLocalAmount = Double.parseDouble(totalLocalAmountString);
		}

		if( ! "".equals(currencyRateString) && ! "#.######".equals(currencyRateString) ) {
			currencyRate = Double.parseDouble(currencyRateString);
		}

		// Message - PreCheck.

		// The amount must not be zero.
		if( amount.doubleValue() == 0.0) {
			Toast.makeText(this, getString(R.string.plnPrepaidAmountBlank), Toast.LENGTH_LONG).show();
			return;
		}

		// The total forex amount must not be zero.
		if( totalForexAmount.doubleValue() == 0.0) {
			Toast.makeText(this, getString(R.string.plnPrepaidTotalForexAmountBlank), Toast.LENGTH_LONG).show();
			return;
		}

		// The total local amount must not be zero.
		if( totalLocalAmount.doubleValue() == 0.0) {
			// A missing or zero exchange rate leaves the local total at 0, so it is caught here.
			Toast.makeText(this, getString(R.string.plnPrepaidTotalLocalAmountBlank), Toast.LENGTH_LONG).show();
			return;
		}

		// SUCCESS - Passed.!!!
		// Go to PLN Prepaid Payment - "PLNPrepaid3Activity".
		Intent intent = new Intent( PLNPrepaid2Activity.this, PLNPrepaid3Activity.class);
		intent.putExtra("productCode", _productCode);
		intent.putExtra("title", _title);
		intent.putExtra("transactionID", _transactionID);
		intent.putExtra("billNo", _billNo);
		intent.putExtra("bit61", _bit61);
		// The original inquiry fee is forwarded, not the commission total shown on screen.
		intent.putExtra("feeAmount", _feeAmount);
		// The amount, rate and totals are sent as Double.toString text, e.g. 100000 becomes
		// "100000.0".
		intent.putExtra("amount", amount.toString().trim());
		intent.putExtra("currencyRate", currencyRate.toString().trim());
		intent.putExtra("totalForexAmount", totalForexAmount.toString().trim());
		intent.putExtra("totalLocalAmount", totalLocalAmount.toString().trim());
		// These hold "" if the fee task has not finished or found no ringgit commission.
		intent.putExtra("commForexAmount", _commForexAmount);
		intent.putExtra("commLocalAmount", _commLocalAmount);
		intent.putExtra("commRate", _commRate);
		intent.putExtra("commRateUOM", _commRateUOM);

		// This screen stays in the back stack beneath the payment screen.
		startActivity(intent);		
	}

	// ******************************
	// OPTIONS MENU
	// ******************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retVal = true;

		// If actionBarEnabled is not TRUE, then do nothing.
		if( ! _actionBarEnabled ) {
			// As on the first screen, a disabled action bar consumes every item without acting.
			return retVal;
		}

		// Home and Cancel both close this screen; other items go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.cancelMenu:
				finish();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}

	// 
	// ASYNCHRONOUS - TASKS
	//

	// Asynchronous Task:
	// GetExchangeRateTask [BEGIN]
	private class GetExchangeRateTask extends AsyncTask<String, Integer, List<ExchangeRateInfo.ExchangeRate>> {
		/**
		 * Each task records its own failure, so a failed rate lookup does not affect a fee lookup.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Show Progressbar.
			_searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected List<ExchangeRateInfo.ExchangeRate> doInBackground(String... params) {
			List<ExchangeRateInfo.ExchangeRate> arServiceComm = null;

			try {
				CurrencyBLL currencyBLL = new CurrencyBLL(PLNPrepaid2Activity.this);

				// The rate is always looked up for the fixed country name "INDONESIA".
				arServiceComm = currencyBLL.getExchangeRateByCountryName( "INDONESIA");
			} catch (Exception ex) {
				_exception = ex;
			}

			return arServiceComm;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<ExchangeRateInfo.ExchangeRate> results) {

			// Hide Progressbar.
			_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

			// Instantiating 'Get Context'.
			Context context = PLNPrepaid2Activity.this;

			if (_exception != null) {
				Toast.makeText( context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			} else if (results != null &&  results.size() > 0) {
				// Only the first result is used.
				ExchangeRateInfo.ExchangeRate tmpExchangeRate = results.get(0);

				// The buy rate is parsed and rounded to a whole number, e.g. 3300.6 becomes
				// "3301". refresh, next and the fee task parse this text back.
				_currencyRate = String.format("%.0f", Double.valueOf(tmpExchangeRate.buy_cur_rate));
				_currencyRateTextView.setText(_currencyRate);

				// The fee lookup starts only here, after _currencyRate is set, so the commission
				// calculation has a rate.
				getFeeAmount();
			} else if (results != null &&  results.size() <= 0) {
				// With an empty list the rate stays empty and the fee lookup never runs; a null
				// list with no exception changes nothing.
				_currencyRateTextView.setText(R.string.sendTransactionCurrencyRateUndefine);
			}
		}
	}
	// END [GetExchangeRateTask]

	// Asynchronous Task:
	// GetFeeAmountTask [BEGIN]
	private class GetFeeAmountTask extends AsyncTask<String, Integer, List<my.com.quavero.moneyxpress.android.info.telco.ArTelcoCommInfo.ArTelcoComm>> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Show Progressbar.
			_searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected List<my.com.quavero.moneyxpress.android.info.telco.ArTelcoCommInfo.ArTelcoComm> doInBackground(String... params) {
			List<my.com.quavero.moneyxpress.android.info.telco.ArTelcoCommInfo.ArTelcoComm> arServiceComm = null;

			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(PLNPrepaid2Activity.this);

				// The background thread reads the activity's _userId and _productCode fields.
				arServiceComm = armasterBLL.getArServiceCommByCode(_userId, _productCode);
			} catch (Exception ex) {
				_exception = ex;
			}

			return arServiceComm;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<my.com.quavero.moneyxpress.android.info.telco.ArTelcoCommInfo.ArTelcoComm> results) {

			// Hide Progressbar.
			_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

			// Instantiating 'Get Context'.
			Context context = PLNPrepaid2Activity.this;

			if (_exception != null) {
				Toast.makeText( context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			} else if (results != null &&  results.size() > 0) {
				// Only the first result is used.
				my.com.quavero.moneyxpress.android.info.telco.ArTelcoCommInfo.ArTelcoComm tmpArTelcoComm = results.get(0);
				// Commission rate and unit are stored even when no commission is computed, so next
				// always forwards what was found.
				_commRate = tmpArTelcoComm.comm_rate;
				_commRateUOM = tmpArTelcoComm.comm_rate_uom;

				if( ! "".equals(_commRate) ) {
					// Commission is converted only for ringgit units; other units leave
					// _totalFeeAmount as "" and the inquiry fee is then shown.
					if("RM".equals(_commRateUOM) || "MYR".equals(_commRateUOM)) {
						double commForexAmount = 0.0;
						double feeAmount = 0.0;
						double currencyRate = 0.0;
						double commRate = 0.0;	
						double totalFeeAmount = 0.0;
						double commLocalAmount = 0.0;

						commRate = Double.parseDouble(_commRate);
						if(commRate > 0.0) {
							if( ! "".equals(_currencyRate) ) {
								currencyRate = Double.parseDouble(_currencyRate);
							}

							if( ! "".equals(_feeAmount) ) {
								feeAmount = Double.parseDouble(_feeAmount);
							}

							// Example: commission rate 2.5, currency rate 3300 and inquiry fee
							// 2500 give a total fee of 8250, a forex commission of 8250 - 2500 =
							// 5750 and a local commission of 5750 / 3300 = 1.74.
							totalFeeAmount = commRate * currencyRate;

							commForexAmount = commRate * currencyRate - feeAmount;

							// The currency rate here was set by the rate task before it started
							// this task.
							commLocalAmount = commForexAmount / currencyRate;

							_totalFeeAmount = String.format("%.0f", totalFeeAmount);
							_commForexAmount = String.format("%.0f", commForexAmount);
							_commLocalAmount = String.format(Locale.US, "%.2f", commLocalAmount);
						}
					}
				}					

				// If no commission was computed, the inquiry fee from the previous step is shown.
				_feeAmountTextView.setText("".equals(_totalFeeAmount) ? _feeAmount : _totalFeeAmount);
			} else if (results != null &&  results.size() <= 0) {
				// An empty commission list shows the inquiry fee. In every outcome the task then
				// calls refresh, so the totals use whichever fee is shown.
				_feeAmountTextView.setText(_feeAmount);
			}

			// Perform @refresh(), to recalculate 'Total Forex Amount' and 'Total Local Amount'.
			refresh();
		}
	}
	// END [GetFeeAmountTask]
	// END [ASYNCHRONOUS TASK]	
}
