/*
 * Shows a preview of a bill payment before the PIN step: the service account number, the telco
 * image and the amount with its service charge. onCreate reads the payment details from the intent
 * and starts GetBillPaymentChargeTask, which loads the charges for the telco in the background.
 * The task's onPostExecute uses the first charge to show either a flat RM charge or a percentage
 * charge together with the nett amount. next() forwards the base amount and the account details to
 * ServiceBillPaymentPinActivity. The amount is kept here with an "RM" prefix for display and
 * stripped again before any arithmetic or forwarding.
 */
package my.com.quavero.moneyxpress.android.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensano.android.common.net.NetUtil;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.telco.TelcoBLL;
import my.com.quavero.moneyxpress.android.info.telco.BillPaymentChargeInfo.BillPaymentCharge;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class ServiceBillPaymentPreviewActivity extends SherlockActivity {

	protected TextView _acctNoTextView, _serviceChargeTextView, _amountTextView;
	protected ImageView _telcoImageView;
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected Button btnBack, btnNext;
	protected Boolean _actionBarEnabled = true;
	
	protected String _parentTelco = "";
	protected String _parentServiceAcctNo = "";
	protected String _parentAmount = "";
	protected String _parentAcctUid = "";
	protected String _parentAcctPwd = "";
	protected String _parentAcctNo = "";
	protected String _parentImageUri = "";

	/**
	 * Holds the running charge lookup and is reset to null when the task finishes or is cancelled.
	 */
	protected GetBillPaymentChargeTask _getBillPaymentChargeTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.service_bill_payment_preview);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);

		Intent intent = getIntent();

		_parentAcctUid = intent.getStringExtra("parentAcctUid");
		_parentAcctPwd = intent.getStringExtra("parentAcctPwd");
		_parentAcctNo = intent.getStringExtra("parentAcctNo");
		// Prefixed for display, so an extra of "50" is stored as "RM50".
		_parentAmount = "RM" + intent.getStringExtra("parentAmount");
		_parentTelco = intent.getStringExtra("parentTelco");
		_parentServiceAcctNo = intent.getStringExtra("parentServiceAcctNo");
		_parentImageUri = intent.getStringExtra("parentImageUri");
		
		_searchProgressBar.setVisibility(View.INVISIBLE);

		_telcoImageView = (ImageView) findViewById(R.id.telcoImageView);
		_acctNoTextView = (TextView) findViewById(R.id.acctNoTextView);
		_amountTextView = (TextView) findViewById(R.id.amountTextView);
		_serviceChargeTextView = (TextView) findViewById(R.id.serviceChargeTextView);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);

		setTitle(_parentTelco);
		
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

		// Without a connection both calls show a toast, and the account number and image are not
		// filled in.
		getBillPaymentCharge();
		serviceBillPaymentPreview();
	}
	
	/**
	 * The account number and telco image are set only once a connection is confirmed. The ""
	 * argument is not read by doInBackground.
	 */
	public void getBillPaymentCharge() {
		if (!NetUtil.checkNetworkConnection(ServiceBillPaymentPreviewActivity.this,
				NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(ServiceBillPaymentPreviewActivity.this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			_acctNoTextView.setText(_parentServiceAcctNo);
			ImageLoader.getInstance().displayImage(_parentImageUri, _telcoImageView);
			
			_getBillPaymentChargeTask = new GetBillPaymentChargeTask();
			_getBillPaymentChargeTask.execute("");
		}
	}
	
	/**
	 * Only checks connectivity and shows a toast when there is none.
	 */
	private void serviceBillPaymentPreview() {
		if (!NetUtil.checkNetworkConnection(
				ServiceBillPaymentPreviewActivity.this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(ServiceBillPaymentPreviewActivity.this,
					R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Forwards the base amount, not the nett amount: "RM50" becomes "50". The image URI is not
	 * passed on.
	 */
	private void next() {
		Intent nextIntent = new Intent(ServiceBillPaymentPreviewActivity.this,
				ServiceBillPaymentPinActivity.class);
		
		nextIntent.putExtra("parentAmount", _parentAmount.replace("RM", "").trim());
		nextIntent.putExtra("parentAcctUid", _parentAcctUid);
		nextIntent.putExtra("parentAcctPwd", _parentAcctPwd);
		nextIntent.putExtra("parentAcctNo", _parentAcctNo);
		nextIntent.putExtra("parentServiceAcctNo", _parentServiceAcctNo);
		nextIntent.putExtra("parentTelco", _parentTelco);
		startActivity(nextIntent);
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
		
		// _actionBarEnabled is never set to false in this class, so menu items always act here.
		if(_actionBarEnabled) {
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
			}
		}

		return result;
	}
	
	private class GetBillPaymentChargeTask
		extends AsyncTask<String, Integer, List<BillPaymentCharge>> {
	
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
	
		@Override
		protected List<BillPaymentCharge> doInBackground(String... params) {
			List<BillPaymentCharge> result = null;
	
			try {
				TelcoBLL telcoBLL = new TelcoBLL(ServiceBillPaymentPreviewActivity.this);
				// The charges are looked up by telco name alone.
				result = telcoBLL.getBillPaymentChargeByTelco(_parentTelco);
			} catch (Exception ex) {
				_exception = ex;
			}
	
			return result;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		/**
		 * Clears the task reference also on cancellation, so it does not point at a finished task.
		 */
		@Override
		protected void onCancelled() {
			_getBillPaymentChargeTask = null;
		}
		
		@Override
		protected void onPostExecute(List<BillPaymentCharge> result) {
			super.onPostExecute(result);
	
			_getBillPaymentChargeTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
	
			Context context = ServiceBillPaymentPreviewActivity.this;
	
			// An exception goes to Common.handleException. A null list gets the no-result toast,
			// and an empty list shows the amount with no charge.
			if (_exception != null) {
				Common.handleException(context, _exception);
			} else if(result == null) {
				Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG)
					.show();
			} else if(result.size() <= 0) {
				_serviceChargeTextView.setText("");
				_amountTextView.setText("Amount : " + _parentAmount);
			} else if(result.size() > 0) {
				// Only the first charge is used. A null entry leaves both views unchanged.
				BillPaymentCharge billPaymentCharge = result.get(0);
				
				if(billPaymentCharge != null) {
					// The unit is upper-cased and trimmed before matching, so " rm " counts as RM.
					// An empty unit shows the plain amount.
					if("".equals(billPaymentCharge.serv_chrg_uom.toUpperCase().trim()) == false) {
						if("RM".equals(billPaymentCharge.serv_chrg_uom.toUpperCase().trim()) == true) {
							_serviceChargeTextView.setText("Service Charge : RM" + 
									String.format("%.2f", billPaymentCharge.tl_serv_chrg));
							
							Double nettAmount = 0.00d;
							// A flat charge is added to the base amount. For example, RM50 with a
							// charge of 1.5 shows "Nett Amount : RM51.50".
							nettAmount = Double.parseDouble(_parentAmount.replace("RM", "").trim()) + billPaymentCharge.tl_serv_chrg;
							_amountTextView.setText("Nett Amount : RM" + String.format("%.2f", nettAmount));
						} else if("%".equals(billPaymentCharge.serv_chrg_uom.toUpperCase().trim()) == true) {
							_serviceChargeTextView.setText("Service Charge : " + 
									String.format("%.2f", billPaymentCharge.tl_serv_chrg) + "%");
							
							Double nettAmount = 0.00d;
							// For example, RM50 with a charge of 2 gives 50 + 50 × 2 / 100, shown
							// as "Nett Amount : RM51.00".
							double baseAmount = Double.parseDouble(_parentAmount.replace("RM", "").trim());
							// Nett amount is the base amount plus the percentage charge on it
							nettAmount = baseAmount + baseAmount * billPaymentCharge.tl_serv_chrg / 100;
							_amountTextView.setText("Nett Amount : RM" + String.format("%.2f", nettAmount));
						}
					} else {
						_serviceChargeTextView.setText("");
						_amountTextView.setText("Amount : " + _parentAmount);
					}
				}
			}
		}
	}
}
