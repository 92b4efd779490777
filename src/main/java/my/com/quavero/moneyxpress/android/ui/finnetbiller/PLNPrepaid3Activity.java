/*
 * Collects the transaction PIN for a prepaid bill payment whose product, bill and amount details
 * arrive as string extras from the previous screen, then submits it on a background task. Clicking
 * Next or choosing the save menu item runs the same network and blank-PIN checks before starting
 * the task. The task converts the amounts to doubles and, in order, verifies the PIN, the
 * distributor's airtime and the agent's airtime against the total local amount. Only if all three
 * pass does it save the payment. The task leaves a message in a shared field for each failed
 * check, and onPostExecute reads those fields in the same order to pick one toast.
 */
package my.com.quavero.moneyxpress.android.ui.finnetbiller;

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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.util.Locale;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.distributor.DistributorBLL;
import my.com.quavero.moneyxpress.android.bll.finnetbiller.FinnetBillerBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;

public class PLNPrepaid3Activity extends SherlockActivity {
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected Button btnNext;
	protected Button btnBack;
	protected EditText _mobileTopUpPinEditText;
	/**
	 * Read by onOptionsItemSelected, so menu actions are ignored while a payment task has the
	 * screen disabled.
	 */
	protected Boolean _actionBarEnabled = true;

	/**
	 * Set on every run to a non-empty text when the PIN check fails, and cleared when it passes;
	 * onPostExecute only tests whether it is empty.
	 */
	protected String _checkAgentMobileTopUpPin = "";

	protected String _productCode = "";
	protected String _title = "";
	protected String _userId = "";
	protected String _billNo = "";
	protected String _transactionID = "";
	protected String _bit61 = "";
	protected String _feeAmount = "";
	protected String _currencyRate = "";
	protected String _amount = "";
	protected String _totalForexAmount = "";
	protected String _totalLocalAmount = "";
	protected String _commForexAmount = "";
	protected String _commLocalAmount = "";
	protected String _commRate = "";
	protected String _commRateUOM = "";

	/**
	 * These two are assigned only when the checks before them pass, and each is cleared when its
	 * own check passes. A stale value from an earlier run is never shown ahead of a newer failure,
	 * because onPostExecute tests the earlier checks first.
	 */
	protected String _isAgentAirtimeSufficient = "";
	protected String _isDistributorAirtimeSufficient = "";

	protected Boolean _result = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The logged-in user's id is passed to each PIN, airtime and save call in the task.
		_userId = Prefs.getUserUid(this);

		setContentView(R.layout.pln_prepaid3);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// Each amount stays a string here and is parsed only inside the task, so a malformed value
		// surfaces as the task's exception toast rather than crashing onCreate.
		Intent intent = this.getIntent();
		_productCode = intent.getStringExtra("productCode");
		_title = intent.getStringExtra("title");
		_billNo = intent.getStringExtra("billNo");
		_transactionID = intent.getStringExtra("transactionID");
		_bit61 = intent.getStringExtra("bit61");
		_feeAmount = intent.getStringExtra("feeAmount");
		_amount = intent.getStringExtra("amount");
		_currencyRate = intent.getStringExtra("currencyRate");
		_totalForexAmount = intent.getStringExtra("totalForexAmount");
		_totalLocalAmount = intent.getStringExtra("totalLocalAmount");
		_commForexAmount = intent.getStringExtra("commForexAmount");
		_commLocalAmount = intent.getStringExtra("commLocalAmount");
		_commRate = intent.getStringExtra("commRate");
		_commRateUOM = intent.getStringExtra("commRateUOM");

		setTitle(_title);

		_searchProgressBar.setVisibility(View.INVISIBLE);
		_mobileTopUpPinEditText = (EditText) findViewById(R.id.mobileTopUpPinEditText);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				billPaymentPayment();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * Shared by the Next button and the save menu item. It starts a new task each time, so every
	 * task has its own _exception.
	 */
	private void billPaymentPayment() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			// The PIN is trimmed, so a PIN of only spaces counts as blank and never reaches the
			// server check.
			String mobileTopUpPin = _mobileTopUpPinEditText.getText().toString().trim();

			if ("".equals(mobileTopUpPin)) {
				Toast.makeText(this, this.getString(R.string.mobileTopupPinBlank), Toast.LENGTH_LONG).show();
			} else {
				BillPaymentPaymentTask billPaymentPaymentTask = new BillPaymentPaymentTask();
				billPaymentPaymentTask.execute(mobileTopUpPin);
			}

		}
	}

	/**
	 * Turned off in onPreExecute and back on in onPostExecute, so the PIN cannot be edited or
	 * resubmitted while a payment is in flight.
	 */
	private void setEnabled(Boolean enabled) {
		_mainViewGroup.setEnabled(enabled);
		_actionBarEnabled = enabled;

		_mobileTopUpPinEditText.setEnabled(enabled);
		btnBack.setEnabled(enabled);
		btnNext.setEnabled(enabled);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.mobile_topup_pin_actionbar, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While _actionBarEnabled is false, the method skips the switch and returns true, which
		// consumes the tap and does nothing.
		boolean result = true;

		// Handle item selection
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.cancelMenu:
				finish();
				break;
			// Takes the same path as the Next button.
			case R.id.saveMenu:
				billPaymentPayment();
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	private class BillPaymentPaymentTask extends AsyncTask<String, Integer, String> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the controls are disabled before any
			// network call starts.
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(PLNPrepaid3Activity.this);
				DistributorBLL distributorBLL = new DistributorBLL(PLNPrepaid3Activity.this);
				FinnetBillerBLL finnetBillerBLL = new FinnetBillerBLL(PLNPrepaid3Activity.this);

				// Each value stays 0 when its extra is absent or empty; a zero rate also skips the
				// fee conversion below.
				double d_currencyRate = 0;
				double d_fee = 0;
				double d_fee_c = 0;
				double d_amt = 0;
				double d_totalForexAmt = 0;
				double d_totalLocalAmt = 0;
				double d_commForexAmt = 0;
				double d_commLocalAmt = 0;
				double d_commRate = 0;

				if (!Util.StringIsNullOrEmpty(_currencyRate)) {
					d_currencyRate = Double.parseDouble(_currencyRate);
				}

				if (!Util.StringIsNullOrEmpty(_feeAmount)) {
					d_fee = Double.parseDouble(_feeAmount);
				}
				// The fee converts from d_fee, so an empty fee gives a zero local fee. Example: fee
				// 2500 at rate 3000 gives 0.833..., formatted to "0.83", so d_fee_c is 0.83.
				// Locale.US keeps the decimal point a dot, so parseDouble can read it back.
				if (d_currencyRate != 0) {
					// fee in local currency, rounded to two decimals
					d_fee_c = Double.parseDouble(
							String.format(Locale.US, "%.2f", d_fee / d_currencyRate));
				}

				if (!Util.StringIsNullOrEmpty(_amount)) {
					d_amt = Double.parseDouble(_amount);
				}

				if (!Util.StringIsNullOrEmpty(_totalForexAmount)) {
					d_totalForexAmt = Double.parseDouble(_totalForexAmount);
				}
				if (!Util.StringIsNullOrEmpty(_totalLocalAmount)) {
					d_totalLocalAmt = Double.parseDouble(_totalLocalAmount);
				}
				if (!Util.StringIsNullOrEmpty(_commForexAmount)) {
					d_commForexAmt = Double.parseDouble(_commForexAmount);
				}
				if (!Util.StringIsNullOrEmpty(_commLocalAmount)) {
					d_commLocalAmt = Double.parseDouble(_commLocalAmount);
				}
				if (!Util.StringIsNullOrEmpty(_commRate)) {
					d_commRate = Double.parseDouble(_commRate);
				}
				// params[0] is the trimmed PIN passed to execute(). The later checks and the save
				// are nested so that each runs only after the one before it succeeds.
				boolean isCorrect = armasterBLL.checkAgentMobileTopUpPin(_userId, params[0]);
				if (!isCorrect) {
					_checkAgentMobileTopUpPin = "Incorrect trx. pin.";
				} else {
					_checkAgentMobileTopUpPin = "";
					// The distributor check comes first, against the total local amount rather
					// than the bare amount.
					boolean isDistributorAirtimeSufficient = distributorBLL.isDistributorAirtimeSufficient(_userId,
							d_totalLocalAmt);
					if (!isDistributorAirtimeSufficient) {
						_isDistributorAirtimeSufficient = "The distributor does not have enough airtime. Not allowed to top up.";
					} else {
						_isDistributorAirtimeSufficient = "";

						boolean isAgentAirtimeSufficient = armasterBLL.isAgentAirtimeSufficient(_userId, d_totalLocalAmt);
						if (!isAgentAirtimeSufficient) {
							_isAgentAirtimeSufficient = "This agent does not have enough airtime. Not allowed to top up.";
						} else {
							_isAgentAirtimeSufficient = "";

							// Returns the server's outcome text; onPostExecute treats "Approve" as
							// success and shows any other non-null text as an error.
							result = finnetBillerBLL.saveBillPaymentPayment(_userId, _productCode, _billNo,
									_transactionID, _bit61, d_currencyRate, d_commRate, _commRateUOM, d_fee, d_fee_c,
									d_commForexAmt, d_commLocalAmt, d_amt, d_totalForexAmt, d_totalLocalAmt);
						}
					}

				}

			} catch (Exception e) {
				// Any failure, including a NumberFormatException from an amount extra, is kept for
				// onPostExecute, and result stays null.
				_exception = e;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			// Re-enables the controls on every outcome before the message is chosen, so the user
			// can retry.
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = PLNPrepaid3Activity.this;

			// Only the first matching branch shows a toast. If every check passed but result is
			// null, no toast appears.
			if (_exception != null) {
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			} else if (isCancelled()) {
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			} else if (!"".equals(_checkAgentMobileTopUpPin)) {
				Toast.makeText(context, R.string.topUpCardHolderIncorrectTopUpPin, Toast.LENGTH_LONG).show();
			} else if (!"".equals(_isDistributorAirtimeSufficient)) {
				Toast.makeText(context, R.string.mobileTopUpDistributorAirtimeNotSufficient, Toast.LENGTH_LONG).show();
			} else if (!"".equals(_isAgentAirtimeSufficient)) {
				Toast.makeText(context, R.string.mobileTopUpAgentAirtimeNotSufficient, Toast.LENGTH_LONG).show();
			} else if (result != null && "Approve".equals(result)) {
				Toast.makeText(context, R.string.mobileTopupSaveSuccessMessage, Toast.LENGTH_LONG).show();

				context = PLNPrepaid3Activity.this;

				Intent intent = new Intent(PLNPrepaid3Activity.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes the
				// payment screens above it from the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (result != null && !"Approve".equals(result)) {
				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			}
		}
	}

}
