/*
 * Collects a service account number and a payment amount for a bill payment, checks them, and
 * passes them, along with the account details received from the launching intent, to
 * ServiceBillPaymentPreviewActivity. onCreate reads the caller's extras, wires the buttons and,
 * for users whose stored type is MEMBER, starts a background lookup that pre-fills the account
 * number from the latest airtime log for this user and telco. The task reference is shared with
 * onDestroy, which cancels it, and is cleared when the task finishes or is cancelled. The Next
 * button and the save menu item both run next().
 */
package my.com.quavero.moneyxpress.android.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensano.android.common.net.NetUtil;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.telco.TelcoBLL;
import my.com.quavero.moneyxpress.android.info.telco.AirtimeLogInfo.AirtimeLog;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class ServiceBillPaymentActivity extends SherlockActivity {
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected ImageView _telcoImageView;

	protected EditText _acctNoEditText;
	protected EditText _amountEditText;

	protected Button btnNext;
	protected Button btnBack;
	
	/**
	 * When false, onOptionsItemSelected skips every item, including home, and still returns true.
	 */
	protected Boolean _actionBarEnabled = true;
	
	/**
	 * These defaults are overwritten in onCreate by getStringExtra, which yields null for any
	 * extra the caller did not supply.
	 */
	protected String _parentAcctUid = "";
	protected String _parentAcctPwd = "";
	protected String _parentAcctNo = "";
	protected String _parentTelco = "";
	protected String _parentImageUri = "";
	protected String _parentServiceAcctNo = "";
	protected String _parentAmount = "";

	protected String _userType = "";
	protected String _userId = "";
	
	/**
	 * Non-null only while a lookup is running, so onDestroy knows whether there is anything to
	 * cancel.
	 */
	protected GetLatestAccountNoTask _getLatestAccountNoTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_bill_payment);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		_userId = Prefs.getUserUid(this);
		// Upper-cased and trimmed so that " member" still matches the "MEMBER" check at the end of
		// onCreate.
		_userType = Prefs.getUserType(this).toUpperCase().trim();

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		btnNext = (Button) findViewById(R.id.btnNext); 
		btnBack = (Button) findViewById(R.id.btnBack); 
		
        Intent callIntent = getIntent();
        _parentTelco = callIntent.getStringExtra("parentTelco");
        _parentAcctUid = callIntent.getStringExtra("parentAcctUid");
        _parentAcctPwd = callIntent.getStringExtra("parentAcctPwd");
        _parentAcctNo = callIntent.getStringExtra("parentAcctNo");
        _parentImageUri = callIntent.getStringExtra("parentImageUri");
        
        // Setting title
		setTitle(_parentTelco);
        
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
		
		// Stays hidden until the lookup task shows it in onPreExecute.
		_searchProgressBar.setVisibility(View.INVISIBLE);

		_telcoImageView = (ImageView) findViewById(R.id.telcoImageView);
		_acctNoEditText = (EditText) findViewById(R.id.acctNoEditText);
		_amountEditText = (EditText) findViewById(R.id.amountEditText);
		
		ImageLoader.getInstance().displayImage(_parentImageUri, _telcoImageView);
		
		if("MEMBER".equals(_userType)){
        	getLatestAccountNo();
        }
	}
	
	public void getLatestAccountNo() {
		// With no connection only a message is shown, and the account number is left for the user
		// to type.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		}
		else {
			_getLatestAccountNoTask = new GetLatestAccountNoTask();
			// The "" argument is never read by doInBackground.
			_getLatestAccountNoTask.execute("");
		}
	}
	
	private void next() {
		// Dashes and spaces are then stripped, so "12-34 56" is sent on as "123456".
		_parentServiceAcctNo = _acctNoEditText.getText().toString().trim();
		_parentAmount = _amountEditText.getText().toString().trim();
		
		// remove dashes and spaces from the account number
		_parentServiceAcctNo =_parentServiceAcctNo.replace("-", "").trim();
		_parentServiceAcctNo =_parentServiceAcctNo.replace(" ", "").trim();
		
		if ("".equals(_parentServiceAcctNo)) {
			Toast.makeText(this, getString(R.string.serviceBillPaymentAcctNoBlank), Toast.LENGTH_LONG).show();
		}
		else {
			// A blank amount keeps this 0 and is rejected by the check below.
			Double amount = Double.valueOf(0);
			
			// A non-numeric amount is rejected with the same message as a blank one.
			if(!"".equals(_parentAmount)) {
				try {
					amount = Double.parseDouble(_parentAmount);
				}
				catch (NumberFormatException ex) {
					Toast.makeText(this, getString(R.string.serviceBillPaymentAmountBlank), Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			// Rounds to two decimals before the zero check, so "12.5" becomes "12.50" and "0.001"
			// becomes "0.00", which is rejected even though the parsed value is above zero.
			_parentAmount = String.format("%.2f", amount);
			
			if (amount == 0 || amount < 0 || "".equals(_parentAmount) || "0.00".equals(_parentAmount)) {
				Toast.makeText(this, getString(R.string.serviceBillPaymentAmountBlank), Toast.LENGTH_LONG).show();
			}	
			else {
				// The amount goes forward as the formatted string, not the parsed number.
				Intent intent = new Intent(this, ServiceBillPaymentPreviewActivity.class);
				intent.putExtra("parentTelco", _parentTelco);
				intent.putExtra("parentAcctUid", _parentAcctUid);
				intent.putExtra("parentAcctPwd", _parentAcctPwd);
				intent.putExtra("parentAcctNo", _parentAcctNo);
				intent.putExtra("parentServiceAcctNo", _parentServiceAcctNo);
				intent.putExtra("parentAmount", _parentAmount);
				intent.putExtra("parentImageUri", _parentImageUri);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt the background thread, and AsyncTask then calls onCancelled
		// instead of onPostExecute, so no views are touched after the activity is gone.
		if (_getLatestAccountNoTask != null) {
			_getLatestAccountNoTask.cancel(true);
			_getLatestAccountNoTask = null;
		}
		super.onDestroy();
	}
	
	// MENU ACTION BAR
	// ===============
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.service_bill_payment_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// The home and cancel items close the screen, while the save item goes through the same
		// validation as the Next button.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.cancelMenu:
				finish();
				break;
			case R.id.saveMenu:
				next();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}

		return result;
	}
	
	// ASYNC TASK
	// ==========
	
	private class GetLatestAccountNoTask extends AsyncTask<String, Integer, List<AirtimeLog>> {
		/**
		 * Set on the background thread and read in onPostExecute on the UI thread, because
		 * doInBackground must not show any messages itself.
		 */
		private Exception _exception = null; 
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
	
		@Override
		protected List<AirtimeLog> doInBackground(String... params) {
			List<AirtimeLog> airtimeLogList = null;
			
			try {
				TelcoBLL telcoBLL = new TelcoBLL(ServiceBillPaymentActivity.this);
				// Uses the stored user id and the telco name from the intent as the lookup key.
				airtimeLogList = telcoBLL.getLatestAirtimeLogByKeyword(_userId, _parentTelco);
			}
			catch(Exception ex) {
				_exception = ex;
			}
			
			return airtimeLogList;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onCancelled() {
			// Clearing the reference here as well keeps onDestroy from cancelling a task that has
			// already stopped.
			_getLatestAccountNoTask = null;
			
		}
	
		@Override
		protected void onPostExecute(List<AirtimeLog> result) {
			super.onPostExecute(result);
			_getLatestAccountNoTask = null;
			
			_searchProgressBar.setVisibility(View.INVISIBLE);
	
			Context context = ServiceBillPaymentActivity.this;
			// A captured exception takes priority over the result. A null result without an
			// exception shows the null message, and an empty list leaves the field as it is.
			// Otherwise only the first entry is used, and its subscriber number replaces whatever
			// the user may already have typed.
			if (null != _exception) {
				Common.handleException(context, _exception);
			}
			else {
				if (null == result) {
					Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
				}
				else {
					if (result.size() > 0) {
						if(result.size() > 0) {
							AirtimeLog airtimeLog = result.get(0);
							
							if(airtimeLog != null) {
								_acctNoEditText.setText(airtimeLog.dbcode_subscriber_to);
							}
							
						}
					}
				}
			}
		}
	}
}
