/*
 * Moves airtime from the logged-in user to a collector whose name, phone and dbcode arrive as
 * intent extras. onCreate shows the collector and starts GetAgentAirtimeBalanceTask, which shows
 * the user's balance only when a low-credit alert applies and hides the label otherwise. The Next
 * button or save menu runs transferAgent, which checks the connection and input on the UI thread.
 * It then starts TransferAgentTask, which checks the PIN, distributor airtime and agent airtime,
 * in that order, before transferring. The background checks report failures through string fields
 * that onPostExecute tests in the same order; on success the screen returns to MainActivity.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.rensano.android.common.net.NetUtil.ConnectionPreference;
import com.rensano.android.common.util.Util;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.distributor.DistributorBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterCreditInfo;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;

public class TransferAgentAirtimeActivity extends SherlockActivity {

	protected Button btnBack;
	protected Button btnNext;

	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;

	protected EditText _transferAirtimeEditText;
	protected TextView _agentToPhoneNoTitleTextView;
	protected TextView _agentToFullNameTitleTextView;
	protected TextView _agentAirtimeBalanceTextView;

	protected EditText _mobileTopUpPinEditText;

	protected Boolean _actionBarEnabled = true;

	/**
	 * Status strings written by TransferAgentTask. An empty string means the check passed, and a
	 * non-empty one means it failed. They stay on the activity between runs.
	 */
	protected String _checkAgentMobileTopUpPin = "";
	protected String _agentToFullName = "";
	protected String _agentToDbcode = "";
	protected String _agentToPhoneNo = "";
	protected String _isAgentAirtimeSufficient = "";
	protected String _isDistributorAirtimeSufficient = "";
	protected String _userId = "";
	/**
	 * Filled only when the balance is below the user's low-credit alert.
	 */
	protected String _agentAirtimeBalance = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		_userId =  Prefs.getUserUid(this);

		setContentView(R.layout.transfer_agent_airtime);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		_agentToFullName = intent.getStringExtra("name");
		_agentToPhoneNo = intent.getStringExtra("phone");
		_agentToDbcode = intent.getStringExtra("dbcode");

		_agentAirtimeBalanceTextView = (TextView) findViewById(R.id.agentAirtimeBalanceTextView);
		_agentToPhoneNoTitleTextView = (TextView) findViewById(R.id.agentToPhoneTitleTextView);
		_agentToFullNameTitleTextView = (TextView) findViewById(R.id.agentToFullNameTitleTextView);

		_transferAirtimeEditText = (EditText) findViewById(R.id.transferAirtimeEditText);

		_mobileTopUpPinEditText = (EditText) findViewById(R.id.mobileTopUpPinEditText);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnNext = (Button) findViewById(R.id.btnNext);

		_agentToPhoneNoTitleTextView.setText("Collector Phone No. : "+_agentToPhoneNo);
		_agentToFullNameTitleTextView.setText("Collector Full Name : "+_agentToFullName);

		btnNext.setOnClickListener(new OnClickListener() {
	 		@Override
			public void onClick(View arg0) {
	 			transferAgent();
		}
	 	});

		btnBack.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
				finish();
		}});

		// The balance lookup runs on every create, independent of any transfer.
		getAgentAirtimeBalance();
	}

	private void getAgentAirtimeBalance() {

		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else {
			GetAgentAirtimeBalanceTask getAgentAirtimeBalanceTask = new GetAgentAirtimeBalanceTask();
			getAgentAirtimeBalanceTask.execute();
		}

	}

	private void transferAgent() {

		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else {

			String transferAirtimeString = _transferAirtimeEditText.getText().toString().trim();

			// Checks run in order: collector phone, collector dbcode, blank amount, unparsable
			// amount, zero, negative, blank PIN. The first failure shows a toast and stops. For
			// example, "0" gives the zero toast, "-5" the negative toast, and "12.50" with a PIN
			// starts the task.
			if ("".equals(_agentToPhoneNo)) {
				Toast.makeText(this, getString(R.string.transferAgentAgentToPhoneBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(_agentToDbcode)) {
				Toast.makeText(this, getString(R.string.transferAgentAgentToFullNameBlank), Toast.LENGTH_LONG).show();
			}
			else {
				Double transferAirtime = 0.00;
				if ("".equals(transferAirtimeString)) {
					Toast.makeText(this, getString(R.string.transferAgenttransferAirtimeBlank), Toast.LENGTH_LONG).show();
				}
				else { 
					// Text that is not a number, such as "1.2.3" or a lone ".", is refused here.
					try {
						transferAirtime = Double.parseDouble(transferAirtimeString);
					}
					catch (NumberFormatException ex) {
						Toast.makeText(this, "Please enter a valid transfer amount.", Toast.LENGTH_LONG).show();
						return;
					}
					if (transferAirtime == 0.00) {
						Toast.makeText(this, getString(R.string.transferAgenttransferAirtimeZero), Toast.LENGTH_LONG).show();
					}
					else if (transferAirtime < 0) {
						Toast.makeText(this, getString(R.string.transferAgenttransferCreditNegative), Toast.LENGTH_LONG).show();
					}
					else {

						String mobileTopUpPin = _mobileTopUpPinEditText.getText().toString().trim();
						if ("".equals(mobileTopUpPin)) {
							Toast.makeText(this, getString(R.string.mobileTopupPinBlank), Toast.LENGTH_LONG).show();
						}
						else {
							TransferAgentTask transferAgentTask = new TransferAgentTask();
							// The trimmed amount text is passed, not the parsed value; the task
							// parses params[0] again and reads the PIN from params[1].
							transferAgentTask.execute(transferAirtimeString, mobileTopUpPin);
						}

					}
				}
			}
		}
	}

	/**
	 * Only the main group, Next and the menu are disabled; the Back button still works during a
	 * task.
	 */
	private void setEnabled(Boolean enabled) {
		_mainViewGroup.setEnabled(enabled);
		btnNext.setEnabled(enabled);
		_actionBarEnabled = enabled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.transfer_agent_actionbar, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		// While disabled, home and cancel are ignored as well, so the screen cannot be left
		// through the menu mid-task.
		if (_actionBarEnabled) {

			switch (item.getItemId()) {

				case android.R.id.home:
				case R.id.cancelMenu:
					finish();
					break;

				case R.id.saveMenu:
					transferAgent();
					break;

				default:
					result = super.onOptionsItemSelected(item);
			}

		}

		return result;
	}

	private class GetAgentAirtimeBalanceTask extends AsyncTask<String, Integer, Boolean> {

		private Exception _exception;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			_exception = null;

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean result = null;

			try {

				ArmasterBLL armasterBLL = new ArmasterBLL(TransferAgentAirtimeActivity.this);
				// The result is null only when an exception occurs; false means the label should
				// be hidden.
				result = false;
				List<ArmasterInfo.Armaster> myArmaster = armasterBLL.getArmasterByDbcode(_userId);
				if (myArmaster.size() > 0) {
					// The balance is shown only if remind_airtime_alert is positive and
					// low_credit_alert exceeds airtime_onhand. For example, alert 100 and on-hand
					// 40 gives "Airtime Balance: 40.0", while on-hand 150 returns false and hides
					// the label.
					if (myArmaster.get(0).remind_airtime_alert > 0.00) {
						List<ArmasterCreditInfo.ArmasterCredit> myArmasterCredit = armasterBLL.getArmasterCreditByDbcode(_userId);
						if (myArmasterCredit.size() > 0) {
							Double creditAlert =  myArmaster.get(0).low_credit_alert;
							Double creditBalance =  myArmasterCredit.get(0).airtime_onhand;
							if (creditAlert > creditBalance) { 
								_agentAirtimeBalance = Double.toString(myArmasterCredit.get(0).airtime_onhand);
								result = true;
							}
						}
					}
				}
			}
			catch (Exception ex) {
				_exception = ex;
				result = null;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = TransferAgentAirtimeActivity.this;

			if (_exception != null) {

				// The exception's own message is shown as the toast text.
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			else if (this.isCancelled()) {
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			}
			else {

				if ((result != null) && (result == true)) {
					_agentAirtimeBalanceTextView.setText("Airtime Balance: "+_agentAirtimeBalance);
				}
				else {
					_agentAirtimeBalanceTextView.setVisibility(View.GONE);
				}
			}

		}

	}

	private class TransferAgentTask extends AsyncTask<String, Integer, Boolean> {

		private Exception _exception;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			_exception = null;

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(String... params) {

			// This stays null unless every check passes and transferAgentAirtime is actually
			// called.
			Boolean result = null;

			try {

				ArmasterBLL armasterBLL = new ArmasterBLL(TransferAgentAirtimeActivity.this);
				DistributorBLL distributorBLL = new DistributorBLL(TransferAgentAirtimeActivity.this);

				// The PIN is checked first; a wrong PIN stops the task before any airtime check or
				// transfer.
				boolean checkAgentMobileTopUpPin = armasterBLL.checkAgentMobileTopUpPin(_userId, params[1]);

				if (checkAgentMobileTopUpPin == false) {
					_checkAgentMobileTopUpPin = "Incorrect trx. pin.";
				}
				else {
					_checkAgentMobileTopUpPin = "";
					Double transferAirtime = 0.00;
										
					// transferAgent has already refused a blank amount, so the 0.00 default
					// applies only if this task is started some other way.
					if (!Util.StringIsNullOrEmpty(params[0])) {
						transferAirtime = Double.parseDouble(params[0]);
					}
					
					// Distributor airtime is checked before the agent's own, so a shortfall in
					// both reports the distributor.
					boolean isDistributorAirtimeSufficient = distributorBLL.isDistributorAirtimeSufficient(_userId, transferAirtime);
					
					if (isDistributorAirtimeSufficient == false) {
						_isDistributorAirtimeSufficient = "The distributor does not have enough airtime. Not allowed to transfer airtime.";
					}
					else {
						_isDistributorAirtimeSufficient = "";

						boolean isAgentAirtimeSufficient = armasterBLL.isAgentAirtimeSufficient(_userId, transferAirtime);
						if (isAgentAirtimeSufficient == false) {
							_isAgentAirtimeSufficient = "This collector does not have enough airtime. Not allowed to transfer airtime.";
						}
						else {
							_isAgentAirtimeSufficient = "";
							// A false here is read by onPostExecute as a repeat transfer within
							// ten minutes.
							result = armasterBLL.transferAgentAirtime(_userId, _agentToDbcode, transferAirtime);
						}
					}
				}
			}
			catch (Exception ex) {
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

			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = TransferAgentAirtimeActivity.this;

			if (_exception != null) {
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			else if (this.isCancelled()) {
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			}
			else {
				
				// Each run resets every check it passes before setting the one that fails, so the
				// first non-empty field is the check that failed in this run, even if later fields
				// still hold text from an earlier run. Toasts use string resources, not the field
				// text.
				if (!"".equals(_checkAgentMobileTopUpPin)) {
					Toast.makeText(context, R.string.topUpCardHolderIncorrectTopUpPin, Toast.LENGTH_LONG).show();
				}
				else if (!"".equals(_isDistributorAirtimeSufficient)) {
					Toast.makeText(context, R.string.transferAgentDistributorAirtimeNotSufficient, Toast.LENGTH_LONG).show();
				}
				else if (!"".equals(_isAgentAirtimeSufficient)) {
					Toast.makeText(context, R.string.transferAgentAgentAirtimeNotSufficient, Toast.LENGTH_LONG).show();
				}
				else {
					if ((result != null) && (result == true)) {
						Toast.makeText(context, R.string.transferAgentTransferAirtimeSaveSuccessMessage, Toast.LENGTH_LONG).show();
						
						// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
						// MainActivity in the task, including this one, and hands the intent to
						// that instance instead of creating a new one.
						TransferAgentAirtimeActivity.this.startActivity(new Intent(
							TransferAgentAirtimeActivity.this,MainActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
					}
					// not allowed to transfer same agent with same transfer airtime within 10 mins.
					else if ((result != null) && (result == false)) {
						Toast.makeText(context, "Not allowed to transfer same collector with same transfer amount within 10 minutes. Please try again after 10 minutes.", Toast.LENGTH_LONG).show();
					}
									
				}

			}
		}
	}
}
