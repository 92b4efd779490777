/*
 * Collects the payment details for one send transaction (amount, bank-in date split across year,
 * month, day, hour and minute fields, bank-in destination and reference number), checks them, and
 * passes them on to PaymentPhotoActivity as intent extras. The name, id and status come from the
 * launching intent. When the status is "Paid", the fields are disabled and filled by a background
 * lookup by id; otherwise they stay editable and are prefilled with the current date and time.
 * next() runs the checks in a fixed order and stops at the first one that fails, showing a toast.
 * GetSendTransactionPaymentTask does the lookup on a worker thread and writes the result back to
 * the fields on the UI thread.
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.SendTransactionInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class SendTransactionPaymentActivity extends SherlockActivity {
	protected Boolean _actionBarEnabled = true;
	protected String _userId = "";
	protected String _fullName = "";
	/**
	 * Transaction id from the intent; it is the lookup key for the background task and is
	 * forwarded unchanged by next().
	 */
	protected String _id = "";
	/**
	 * Only the exact, case-sensitive value "Paid" switches the screen to read-only; the value is
	 * forwarded to the next screen as received.
	 */
	protected String _status = "";
	protected RelativeLayout _mainViewGroup;
	protected TextView _fullNameTextView;
	protected EditText _amountEditText;
	protected EditText _bankInDateYearEditText;
	protected EditText _bankInDateMonthEditText;
	protected EditText _bankInDateDayEditText;
	protected EditText _bankInDateHourEditText;
	protected EditText _bankInDateMinuteEditText;
	protected EditText _bankInToEditText;
	protected EditText _referenceNoEditText;
	protected ProgressBar _searchProgressBar;
	protected Button btnNext;
	protected Button btnBack;
	protected Exception _exception = null;
	/**
	 * Holds the running lookup; onPostExecute and onCancelled reset it to null.
	 */
	protected GetSendTransactionPaymentTask _getSendTransactionPaymentTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_transaction_payment);
		this._userId = Prefs.getUserUid(this);
		
		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);		
		
		this._mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		this._searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		this._searchProgressBar.setVisibility(View.INVISIBLE);
		
		Intent intent = this.getIntent();
		this._fullName = intent.getStringExtra("fullName");
		this._id = intent.getStringExtra("id");
		this._status = intent.getStringExtra("status");
		this._fullNameTextView = (TextView)findViewById(R.id.fullNameTextView);
		// A leading space separates the name from the label text placed before it in the layout.
		this._fullNameTextView.setText(" " + this._fullName);
		this.btnNext = (Button) findViewById(R.id.btnNext);
		this.btnBack = (Button) findViewById(R.id.btnBack);		
		this._amountEditText = (EditText)findViewById(R.id.amountEditText);
		this._bankInDateDayEditText = (EditText)findViewById(R.id.bankInDateDayEditText);
		this._bankInDateMonthEditText = (EditText)findViewById(R.id.bankInDateMonthEditText);
		this._bankInDateYearEditText = (EditText)findViewById(R.id.bankInDateYearEditText);
		this._bankInDateMinuteEditText = (EditText)findViewById(R.id.bankInDateMinuteEditText);
		this._bankInDateHourEditText = (EditText)findViewById(R.id.bankInDateHourEditText);
		this._bankInToEditText = (EditText)findViewById(R.id.bankInToEditText);
		this._referenceNoEditText = (EditText)findViewById(R.id.referenceNoEditText);
		
		// The literal is the receiver of equals, so a missing "status" extra (null) falls into the
		// editable branch instead of throwing.
		if("Paid".equals(this._status)) {
			setSendTransactionPaymentEnabled(false);
			// The fields are disabled first; their values arrive later, when the task's
			// onPostExecute runs.
			getSendTransactionPayment();
		} else {
			setSendTransactionPaymentEnabled(true);
			
			//Get Date and Time
			Calendar cal1 = Calendar.getInstance();			
			// Every field is formatted from the same Calendar instant with the default locale and
			// zero-padded patterns, so a time of 9:05 fills hour "09" and minute "05".
			SimpleDateFormat dateYearFormat = new SimpleDateFormat("yyyy");
			this._bankInDateYearEditText.setText(dateYearFormat.format(cal1.getTime()));
			SimpleDateFormat dateMonthFormat = new SimpleDateFormat("MM");
			this._bankInDateMonthEditText.setText(dateMonthFormat.format(cal1.getTime()));
			SimpleDateFormat dateDayFormat = new SimpleDateFormat("dd");
			this._bankInDateDayEditText.setText(dateDayFormat.format(cal1.getTime()));
			SimpleDateFormat dateHourFormat = new SimpleDateFormat("HH");
			this._bankInDateHourEditText.setText(dateHourFormat.format(cal1.getTime()));
			SimpleDateFormat dateMinuteFormat = new SimpleDateFormat("mm");
			this._bankInDateMinuteEditText.setText(dateMinuteFormat.format(cal1.getTime()));
		}
		this._amountEditText.requestFocus();

		btnNext.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
        		next();
        	}            	
    	});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
        		SendTransactionPaymentActivity.this.finish();
        	}            	
    	});
	}
	
	/**
	 * Toggles only the eight input fields; the Next and Back buttons stay enabled in both modes.
	 */
	private void setSendTransactionPaymentEnabled(Boolean enabled) {
		this._amountEditText.setEnabled(enabled);
		this._bankInDateDayEditText.setEnabled(enabled);
		this._bankInDateMonthEditText.setEnabled(enabled);
		this._bankInDateYearEditText.setEnabled(enabled);
		this._bankInDateMinuteEditText.setEnabled(enabled);
		this._bankInDateHourEditText.setEnabled(enabled);
		this._bankInToEditText.setEnabled(enabled);
		this._referenceNoEditText.setEnabled(enabled);
	}

	
	public void getSendTransactionPayment() {
		// When offline, no task starts and the read-only fields stay empty.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection,
					Toast.LENGTH_LONG).show();
			return;
		}
		this._getSendTransactionPaymentTask = new GetSendTransactionPaymentTask();
		// The "" argument is never read by doInBackground, which uses _id instead.
		this._getSendTransactionPaymentTask.execute("");
	}
	
	/**
	 * The checks run in this order: connectivity; amount non-empty, numeric and non-zero; date not
	 * entirely blank; hour and minute numeric and within 23 and 59; strict parse of the whole
	 * date; bank-in destination; reference number. Each failure shows a toast and nothing is
	 * launched.
	 */
	private void next() {
		if (!NetUtil.checkNetworkConnection(this,
				NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}
		
		//Get Data From Layout
		String amountString = this._amountEditText.getText().toString().trim();
		String bankInDateYear = this._bankInDateYearEditText.getText().toString().trim();
		String bankInDateMonth = this._bankInDateMonthEditText.getText().toString().trim();
		String bankInDateDay = this._bankInDateDayEditText.getText().toString().trim();
		String bankInDateHour = this._bankInDateHourEditText.getText().toString().trim();
		String bankInDateMinute = this._bankInDateMinuteEditText.getText().toString().trim();
		// The fields are joined as typed into the "yyyy/MM/dd HH:mm" shape, with no padding added,
		// and this exact text is forwarded as "bankInDate".
		String bankInDate = bankInDateYear + "/" + bankInDateMonth + "/" + bankInDateDay + " " + bankInDateHour + ":" + bankInDateMinute;
		String bankInTo = this._bankInToEditText.getText().toString().trim();
		String referenceNo =  this._referenceNoEditText.getText().toString().trim();
		
		Double amountValue = 0.0d;
		
		// An empty amount reaches the final else and gets the same "amount zero" message as a zero
		// value.
		if(!"".equals(amountString)) {
			try {
				amountValue = Double.valueOf(amountString);
			} catch (NumberFormatException exception) {
				Toast.makeText(this, this.getString(R.string.sendTransactionPaymentAmountZero), Toast.LENGTH_LONG).show();
				return;
			}
			// Only a value equal to zero is rejected here; for example "0.00" parses to 0.0 and is
			// stopped.
			if(amountValue == 0) {
				Toast.makeText(this, this.getString(R.string.sendTransactionPaymentAmountZero), Toast.LENGTH_LONG).show();
			} else {								
				// This branch applies only when all five date parts are blank; a partly filled
				// date goes on to the parse checks below.
				if("".equals(bankInDateYear) && "".equals(bankInDateMonth) && "".equals(bankInDateDay) && "".equals(bankInDateHour) && "".equals(bankInDateMinute)) {
					Toast.makeText(this, this.getString(R.string.requestAirtimeBankInDateBlank), Toast.LENGTH_LONG).show();
				} else {
					
					//Validate If Bank In Date Not Blank
					if(!"".equals(bankInDateYear) || !"".equals(bankInDateMonth) || !"".equals(bankInDateDay) || !"".equals(bankInDateHour) || !"".equals(bankInDateMinute)) {
						int bankInDateHourValue;
						int bankInDateMinuteValue;
						try {
							bankInDateHourValue = Integer.parseInt(bankInDateHour);
							bankInDateMinuteValue = Integer.parseInt(bankInDateMinute);
						} catch (NumberFormatException exception) {
							Toast.makeText(this, this.getString(R.string.requestAirtimeInvalidBankInDate), Toast.LENGTH_LONG).show();
							return;
						}
						// Only the upper bounds of hour and minute are tested here; the strict
						// parse below handles the year, month and day parts.
						if(bankInDateHourValue > 23 || bankInDateMinuteValue > 59) {
							Toast.makeText(this, this.getString(R.string.requestAirtimeInvalidBankInDate), Toast.LENGTH_LONG).show();
							return;
						} else {
							//Check If Bank In Date Is In Correct Format.
					        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
					        // With leniency off, values such as month 13 throw ParseException
					        // instead of rolling over into the next year; the parsed Date itself
					        // is discarded.
					        df.setLenient(false);
					        try {	
					             df.parse(bankInDate);
					        } catch (ParseException exception) {
					        	Toast.makeText(this, this.getString(R.string.requestAirtimeInvalidBankInDate), Toast.LENGTH_LONG).show();
					        	return;
					        }
						}
					}
					
					if("".equals(bankInTo)) {
						Toast.makeText(this, this.getString(R.string.requestAirtimeBankInToBlank), Toast.LENGTH_LONG).show();
					} else {
						if("".equals(referenceNo)) {
							Toast.makeText(this, this.getString(R.string.sendTransactionReferenceNoBlank), Toast.LENGTH_LONG).show();
						} else {
							// The trimmed amount text is forwarded, not the parsed double, so
							// "150.50" arrives exactly as typed.
							Intent myIntent = new Intent(SendTransactionPaymentActivity.this, PaymentPhotoActivity.class);
							myIntent.putExtra("fullName", this._fullName);
							myIntent.putExtra("id", this._id);
							myIntent.putExtra("status", this._status);
							myIntent.putExtra("amount", amountString);
							myIntent.putExtra("bankInDate", bankInDate);
							myIntent.putExtra("bankInTo", bankInTo);
							myIntent.putExtra("referenceNo", referenceNo);
							startActivity(myIntent);
						}
					}
				}
			}
		} else {
			Toast.makeText(this, this.getString(R.string.sendTransactionPaymentAmountZero), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the transaction by _id off the UI thread. Any exception is kept in a field and
	 * reported in onPostExecute, because UI calls cannot be made from doInBackground.
	 */
	private class GetSendTransactionPaymentTask extends AsyncTask<String, Integer, List<SendTransactionInfo.SendTransaction>> {
				
		private Exception exception = null;
		
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<SendTransactionInfo.SendTransaction> doInBackground(String... params) {
			List<SendTransactionInfo.SendTransaction> result = null;

			try {
				ArmasterBLL aDBbll = new ArmasterBLL(
						SendTransactionPaymentActivity.this);
		
				result = aDBbll.getSendTransactionByID(SendTransactionPaymentActivity.this._id);
			} catch (Exception e) {
				// After a failure, result stays null; onPostExecute checks the exception before
				// the result, so the error is reported instead of the null message.
				this.exception = e;

			}

			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onCancelled() {
			_getSendTransactionPaymentTask = null;
		}
		
		@Override
		protected void onPostExecute(List<SendTransactionInfo.SendTransaction> result) {
			super.onPostExecute(result);
			
			// Clearing the reference before updating the UI marks the lookup as finished, even if
			// a later step throws.
			_getSendTransactionPaymentTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = SendTransactionPaymentActivity.this;
			
			if (this.exception != null) {
				Common.handleException(context, this.exception);
			} else {
				// A null result with no exception shows a message; an empty list shows nothing and
				// leaves the fields blank.
				if (result == null) {
					Toast.makeText(context, R.string.cardHolderSearchNullMessage,
							Toast.LENGTH_LONG).show();
				} else {
					if (result.size() > 0) {
						// Only the first match is used; any further rows are ignored.
						SendTransactionInfo.SendTransaction sendTransaction = result.get(0);
						if (sendTransaction != null) {
							// Formatted with six decimals in the default locale, so an amount of
							// 150.5 is shown as "150.500000".
							_amountEditText.setText(String.format("%.6f", sendTransaction.payment_amount));
							_bankInToEditText.setText(sendTransaction.bank_in_to);
							_referenceNoEditText.setText(sendTransaction.ref_no);
							// With no payment date, the five date fields keep empty text and their
							// hints are cleared as well.
							if(sendTransaction.payment_date != null) {
								SimpleDateFormat dateYearFormat = new SimpleDateFormat("yyyy");
								_bankInDateYearEditText.setText(dateYearFormat.format(sendTransaction.payment_date));
								SimpleDateFormat dateMonthFormat = new SimpleDateFormat("MM");
								_bankInDateMonthEditText.setText(dateMonthFormat.format(sendTransaction.payment_date));
								SimpleDateFormat dateDayFormat = new SimpleDateFormat("dd");
								_bankInDateDayEditText.setText(dateDayFormat.format(sendTransaction.payment_date));
								SimpleDateFormat dateHourFormat = new SimpleDateFormat("HH");
								_bankInDateHourEditText.setText(dateHourFormat.format(sendTransaction.payment_date));
								SimpleDateFormat dateMinuteFormat = new SimpleDateFormat("mm");
								_bankInDateMinuteEditText.setText(dateMinuteFormat.format(sendTransaction.payment_date));
							} else {
								_bankInDateYearEditText.setHint("");
								_bankInDateMonthEditText.setHint("");
								_bankInDateDayEditText.setHint("");
								_bankInDateHourEditText.setHint("");
								_bankInDateMinuteEditText.setHint("");
							}
						}
					}
				}
			}
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While _actionBarEnabled is false, every menu item is consumed and nothing happens.
		if(this._actionBarEnabled) {
			switch (item.getItemId()) {
				case android.R.id.home:
					// This is called when the Home (Up) button is pressed
					// in the action bar.
					finish();
					return true;
				case R.id.cancelMenu:
					finish();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		} else {
			return true;
		}		
		
	}

}
