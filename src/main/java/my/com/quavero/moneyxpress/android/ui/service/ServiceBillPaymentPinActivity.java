/*
 * Lets an agent confirm a bill payment by entering a transaction PIN, then runs the payment off
 * the UI thread. A tap on Next or the save menu item checks the network and the PIN field, then
 * starts ServiceBillPaymentTask. In the background the task checks the PIN, then distributor
 * airtime, then agent airtime, and only then asks ArmasterBLL to top up the subscriber. Each
 * failed check writes a message field of the activity. onPostExecute reads those fields in the
 * same order to choose one toast. A successful payment returns to MainActivity.
 */
package my.com.quavero.moneyxpress.android.ui.service;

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
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.distributor.DistributorBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;

public class ServiceBillPaymentPinActivity extends SherlockActivity {

	protected EditText _mobileTopUpPinEditText;
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected TextView _statusTextView;
	protected Button btnBack, btnNext;
	protected Boolean _actionBarEnabled = true;
	/**
	 * Set to a non-empty message when the PIN check fails. onPostExecute only tests whether it is
	 * empty and shows its own string resource, not this text.
	 */
	protected String _checkAgentMobileTopUpPin = "";
	protected String _userId = "";

	protected String _parentServiceAcctNo = "";
	protected String _parentAcctUid = "";
	protected String _parentAcctPwd = "";
	protected String _parentAcctNo = "";
	protected String _parentAmount = "";
	protected String _parentTelco = "";
	/**
	 * Like _checkAgentMobileTopUpPin, these hold failure text set by the background task. A stage
	 * clears its own field to "" only when it runs, so a field keeps its last value until that
	 * stage runs again.
	 */
	protected String _isAgentAirtimeSufficient = "";
	protected String _isDistributorAirtimeSufficient = "";
	protected String _status = "";
	protected String  _statusMsg = "";
	/**
	 * Last value returned by topUpSubscriberAirtime, which is also the task's result when the
	 * top-up step is reached.
	 */
	protected Boolean _result = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Identifies the agent in every BLL call made by the task.
		_userId = Prefs.getUserUid(this);
		setContentView(R.layout.service_bill_payment_pin);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);

		Intent intent = getIntent();

		// ServiceBillPaymentPreviewActivity.next() puts these extras, with parentAmount already
		// stripped of its "RM" prefix. parentAcctUid and parentAcctPwd are read here but not used
		// by the shown code.
		_parentServiceAcctNo = intent.getStringExtra("parentServiceAcctNo");
		_parentAcctUid = intent.getStringExtra("parentAcctUid");
		_parentAcctPwd = intent.getStringExtra("parentAcctPwd");
		_parentAcctNo = intent.getStringExtra("parentAcctNo");
		_parentAmount = intent.getStringExtra("parentAmount");
		_parentTelco = intent.getStringExtra("parentTelco");

		_searchProgressBar.setVisibility(View.INVISIBLE);

		_statusTextView = (TextView) findViewById(R.id.statusTextView);
		_mobileTopUpPinEditText = (EditText) findViewById(R.id.mobileTopUpPinEditText);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);

		// Stays hidden until onPreExecute shows "Processing".
		_statusTextView.setVisibility(View.GONE);

		setTitle(_parentTelco);

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				serviceBillPayment();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * No task starts when there is no connection or when the trimmed PIN is empty. A PIN of only
	 * spaces therefore counts as blank.
	 */
	private void serviceBillPayment() {
		if (!NetUtil.checkNetworkConnection(ServiceBillPaymentPinActivity.this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(ServiceBillPaymentPinActivity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			String mobileTopUpPin = _mobileTopUpPinEditText.getText().toString().trim();

			if ("".equals(mobileTopUpPin)) {
				Toast.makeText(ServiceBillPaymentPinActivity.this, getString(R.string.mobileTopupPinBlank), Toast.LENGTH_LONG).show();
			} else {
				ServiceBillPaymentTask serviceBillPaymentTask = new ServiceBillPaymentTask();
				serviceBillPaymentTask.execute(mobileTopUpPin);
			}
		}
	}

	/**
	 * Also drives _actionBarEnabled, so menu actions are switched off together with the buttons
	 * while a payment runs.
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
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.service_bill_payment_actionbar, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		// While disabled, every item, including home, is consumed with true and does nothing, so a
		// running payment cannot be resubmitted from the menu.
		if(_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
				
			case R.id.cancelMenu:
				finish();
				break;
				
			case R.id.saveMenu:
				serviceBillPayment();
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}
	
	private class ServiceBillPaymentTask extends
	AsyncTask<String, Integer, Boolean> {

		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_statusTextView.setVisibility(View.VISIBLE);
			_statusTextView.setText("Processing");
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Stays null for a wrong PIN, for too little airtime or after an exception. Only the
			// top-up step sets true or false.
			Boolean result = null;
			
			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(ServiceBillPaymentPinActivity.this);
				DistributorBLL distributorBLL = new DistributorBLL(ServiceBillPaymentPinActivity.this);
				
				String mobileTopUpPin = params[0];
				// The PIN is checked first, and a wrong PIN skips every airtime check and the
				// top-up.
				Boolean checkAgentMobileTopUpPin = armasterBLL.checkAgentMobileTopUpPin(_userId, mobileTopUpPin);
				
				if(checkAgentMobileTopUpPin == false) {
					_checkAgentMobileTopUpPin = "Incorrect trx. pin.";
				} else {
					_checkAgentMobileTopUpPin = "";
					
					// The amount is parsed only for the airtime checks. For example "50.00"
					// becomes 50.0, and a null or empty amount checks 0.0.
					Double reloadAmount = 0.0d;
					
					if(Util.StringIsNullOrEmpty(_parentAmount) == false) {
						reloadAmount = Double.parseDouble(_parentAmount);
					}
					
					// Distributor airtime is checked before agent airtime. Either one being too
					// low stops the payment before the top-up.
					Boolean isDistributorAirtimeSufficient = distributorBLL.isDistributorAirtimeSufficient(_userId, reloadAmount);
					
					if(isDistributorAirtimeSufficient == false) {
						_isDistributorAirtimeSufficient = "The distributor does not have enough airtime. Not allowed to perform bill payment.";
						result = null;
					} else {
						_isDistributorAirtimeSufficient = "";
						Boolean isAgentAirtimeSufficient = armasterBLL.isAgentAirtimeSufficient(_userId, reloadAmount);
						
						if(isAgentAirtimeSufficient == false) {
							_isAgentAirtimeSufficient = "This agent does not have enough airtime. Not allowed to perform bill payment.";
							result = null;
						} else {
							_isAgentAirtimeSufficient = "";
							
							// The top-up is given the original amount string, not the parsed
							// reloadAmount.
							_result = armasterBLL.topUpSubscriberAirtime(_userId, _parentAcctNo, _parentTelco, _parentAmount, _parentServiceAcctNo);
							result = _result;
						}
					}
				}
			} catch (Exception ex) {
				// Any failure in the BLL calls or in parseDouble ends up here. result stays null
				// and onPostExecute shows the exception message.
				_exception = ex;
			}
				
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Re-enables input on every outcome, so the agent can retry or go back.
			setEnabled(true);
			
			_searchProgressBar.setVisibility(View.INVISIBLE);
			_statusTextView.setVisibility(View.GONE);
			
			Context context = ServiceBillPaymentPinActivity.this;
			
			// The checks run in the same order as the background steps, so the first failing stage
			// decides the toast.
			if (_exception != null) {
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			} else if(this.isCancelled() == true) {
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			} else if("".equals(_checkAgentMobileTopUpPin) == false) {
				Toast.makeText(context, R.string.topUpCardHolderIncorrectTopUpPin, Toast.LENGTH_LONG).show();
			} else if("".equals(_isDistributorAirtimeSufficient) == false) {
				Toast.makeText(context, R.string.serviceBillPaymentDistributorAirtimeNotSufficient, Toast.LENGTH_LONG).show();
			} else if("".equals(_isAgentAirtimeSufficient) == false) {
				Toast.makeText(context, R.string.serviceBillPaymentAgentAirtimeNotSufficient, Toast.LENGTH_LONG).show();
			} else if(result != null && result == true) {
				Toast.makeText(context, R.string.serviceBillPaymentSaveSuccessMessage, Toast.LENGTH_LONG).show();
				
				Intent nextIntent = new Intent(ServiceBillPaymentPinActivity.this, MainActivity.class);
				nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(nextIntent);
			} else if(result != null && result == false) {
				_statusTextView.setVisibility(View.VISIBLE);
				_statusTextView.setText("Not allowed to pay bill for same account number with same amount within 10 minutes. "
						+ "Please try again after 10 minutes.");
			}
		}
	}
}
