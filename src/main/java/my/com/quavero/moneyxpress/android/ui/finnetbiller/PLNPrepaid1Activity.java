/*
 * Runs the first screen of a prepaid bill payment: the user enters a bill number, and an inquiry
 * then runs off the UI thread. onCreate reads the product code and title from the calling Intent.
 * Next checks the network and that the bill number is not blank, then runs a
 * BillPaymentInquiryTask. That task asks FinnetBillerBLL for the inquiry using the stored user id
 * and product code. When the first result carries result code "0", its transaction id, bill
 * number, bit61, fee and amount go to PLNPrepaid2Activity together with the product code and
 * title.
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
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.finnetbiller.FinnetBillerBLL;
import my.com.quavero.moneyxpress.android.info.finnetbiller.BillPaymentInquiryInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class PLNPrepaid1Activity extends SherlockActivity {

	// VARIABLES
	protected Boolean _actionBarEnabled = true;
	protected Exception _exception = null;
	protected String _userId = "";
	protected String _productCode = "";
	protected String _title = "";
	protected Button btnNext;
	protected Button btnBack;
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected EditText _billNoEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pln_prepaid1);

		// The user id comes from preferences and is passed to the inquiry as its first argument.
		_userId = Prefs.getUserUid(this);
		
		// Display the 'Home' button in the Action Bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);
		_billNoEditText = (EditText) findViewById(R.id.billNoEditText);
		// Default Focus to _billNoEditText.
		_billNoEditText.requestFocus();

		// Retrieving data from the calling Activity.
		Intent intent = getIntent();
		// Product code and title are passed on unchanged to the next screen; getStringExtra
		// returns null when the caller did not set an extra.
		_productCode = intent.getStringExtra("productCode");
		_title = intent.getStringExtra("title");
		setTitle(_title);

		// ******************************
		// Button Listener
		// ******************************
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				billPaymentInquiry();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// ******************************
	// Procedure: billPaymentInquiry
	// ******************************
	private void billPaymentInquiry() {

		// Network - PreCheck
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			// Checking the network first means no background task is started while offline.
			Toast.makeText(PLNPrepaid1Activity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		// Bill No. - PreCheck
		String billNo = _billNoEditText.getText().toString().trim();
		// The text was trimmed, so input made only of spaces also counts as blank.
		if ("".equals(billNo)) {
			Toast.makeText(this, getString(R.string.plnPrepaidBillNoBlank), Toast.LENGTH_LONG).show();
			return;
		}

		// SUCCESS - Passed.!!!
		BillPaymentInquiryTask billPaymentInquiryTask = new BillPaymentInquiryTask();
		// A new task is created per click; Next stays disabled until it finishes, so taps
		// cannot start overlapping inquiries.
		btnNext.setEnabled(false);
		// The bill number becomes params[0] in doInBackground.
		billPaymentInquiryTask.execute( new String[] { billNo } );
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
			// While the action bar is disabled, every item, including Home, is consumed with true
			// and does nothing.
			return retVal;
		}

		// Home and Cancel both close this screen, returning to whatever started it.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.cancelMenu:
				finish();
				break;
			default:
				// Items not handled here get the superclass's default handling.
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}

	// 
	// ASYNCHRONOUS - TASKS
	//

	// Asynchronous Task:
	// BillPaymentInquiryTask [BEGIN]
	private class BillPaymentInquiryTask extends AsyncTask<String, Integer, List<BillPaymentInquiryInfo.BillPaymentInquiry>> {
		/**
		 * The task keeps its own exception, hiding the activity's field. It is set on the
		 * background thread and read in onPostExecute, which AsyncTask runs on the UI thread after
		 * doInBackground returns.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Show Progressbar.
			_searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected List<BillPaymentInquiryInfo.BillPaymentInquiry> doInBackground(String... params) {
			List<BillPaymentInquiryInfo.BillPaymentInquiry> pinBillPaymentInquiry = null;

			try {
				FinnetBillerBLL finnetBillerBLL = new FinnetBillerBLL(PLNPrepaid1Activity.this);

				// The background thread reads the activity's _userId and _productCode fields here.
				pinBillPaymentInquiry = finnetBillerBLL.getBillPaymentInquiry( _userId, _productCode, params[0]);
			} catch (Exception ex) {
				// On failure the result stays null and the stored exception makes onPostExecute
				// show its message instead of reading the list.
				_exception = ex;
			}

			return pinBillPaymentInquiry;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<BillPaymentInquiryInfo.BillPaymentInquiry> results) {

			// Hide Progressbar.
			_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
			// Next is re-enabled before any branch, so it comes back on in every outcome.
			btnNext.setEnabled(true);

			// Instantiating 'Get Context'.
			Context context = PLNPrepaid1Activity.this;

			if (_exception != null) {
				Toast.makeText( context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			} else if (this.isCancelled()) {
				Toast.makeText( context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			} else if (results.size() > 0) {
				// Only the first result is used.
				BillPaymentInquiryInfo.BillPaymentInquiry billPaymentInquiry = results.get(0);

				if (billPaymentInquiry != null) {
					// Only result code "0" moves on to the next screen; any other code, including
					// null, shows the failure message.
					if ("0".equals(billPaymentInquiry.return_result_code)) {
						String transactionID = billPaymentInquiry.return_tran_id;
						String billNo = billPaymentInquiry.return_bill_no;
						String bit61 = billPaymentInquiry.return_bit61;
						String feeAmount = billPaymentInquiry.return_fee_amount;
						String amount = billPaymentInquiry.return_amount;

						Context ctx = PLNPrepaid1Activity.this;
						Intent intent = new Intent( PLNPrepaid1Activity.this, PLNPrepaid2Activity.class);
						intent.putExtra("productCode", _productCode);
						intent.putExtra("title", _title);
						intent.putExtra("transactionID", transactionID);
						intent.putExtra("billNo", billNo);
						intent.putExtra("bit61", bit61);
						intent.putExtra("feeAmount", feeAmount);
						// The amount is trimmed because PLNPrepaid2Activity compares it exactly
						// with "" and "0" to decide whether the user may edit it.
						intent.putExtra("amount", amount.toString().trim());

						// This screen is not finished, so Back on the next screen returns here
						// with the bill number still entered.
						startActivity(intent);
						return;
					} else {
						Toast.makeText( context, R.string.plnPrepaidInquiryFailMessage, Toast.LENGTH_LONG).show();
						return;
					}
				}
			} else {
				// An empty result list is reported as a failed inquiry.
				Toast.makeText( context, R.string.plnPrepaidInquiryFailMessage, Toast.LENGTH_LONG).show();
				return;
			}
		}
	}
	// END [BillPaymentInquiryTask]
	// END [ASYNCHRONOUS TASK]	
}
