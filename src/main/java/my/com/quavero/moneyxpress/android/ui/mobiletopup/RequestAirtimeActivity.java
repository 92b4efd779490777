/*
 * Collects an airtime request (amount, bank-in date as separate year, month and day fields,
 * bank-in destination, payment mode and reference number) and passes it as string extras to
 * RequestAirtimePaymentPhotoActivity. onCreate fills the date fields with today's date and wires
 * Next to next() and Back to finish(). next() checks the network, amount, date, destination and
 * payment mode in that order, showing a toast and stopping at the first failure.
 * onRadioButtonClicked unchecks the other payment buttons so that at most one stays checked. The
 * reference number is forwarded without any check.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class RequestAirtimeActivity extends SherlockActivity {

	protected Boolean _actionBarEnabled = true;
	protected RelativeLayout _mainViewGroup;

	protected ProgressBar _searchProgressBar;
	protected EditText _airtimeEditText;
	protected EditText _bankInDateYearEditText, _bankInDateMonthEditText, _bankInDateDayEditText;
	protected EditText _bankInToEditText;
	protected EditText _referenceNoEditText;
	
	protected RadioButton _radioCheque;
	protected RadioButton _radioCash;
	protected RadioButton _radioOnlineBanking;
	
	protected Button btnNext;
	protected Button btnBack;
	
	protected String _userId = "";
	
	// Error
	protected Exception _exception = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_request_airtime);
		
		_userId = Prefs.getUserUid(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);
		
		_airtimeEditText = (EditText) findViewById(R.id.airtimeEditText);
		_bankInDateDayEditText = (EditText) findViewById(R.id.bankInDateDayEditText);
		_bankInDateMonthEditText = (EditText) findViewById(R.id.bankInDateMonthEditText);
		_bankInDateYearEditText = (EditText) findViewById(R.id.bankInDateYearEditText);
		_bankInToEditText = (EditText) findViewById(R.id.bankInToEditText);
		_radioCheque = (RadioButton) findViewById(R.id.radioCheque);
		_radioCash = (RadioButton) findViewById(R.id.radioCash);
		_radioOnlineBanking = (RadioButton) findViewById(R.id.radioOnlineBanking);
		_referenceNoEditText = (EditText) findViewById(R.id.referenceNoEditText);
		
		// Get current system year..
		SimpleDateFormat dateYearFormat = new SimpleDateFormat("yyyy");
		// The date fields start at the device's current date in the default time zone: a
		// four-digit year and a zero-padded two-digit month and day, which the user can then edit.
		_bankInDateYearEditText.setText(dateYearFormat.format(new Date()));
		
		// Get current system month..
		SimpleDateFormat dateMonthFormat = new SimpleDateFormat("MM");
		_bankInDateMonthEditText.setText(dateMonthFormat.format(new Date()));
		
		// Get current system date..
		SimpleDateFormat dateDayFormat = new SimpleDateFormat("dd");
		Calendar cal = Calendar.getInstance();
		_bankInDateDayEditText.setText(dateDayFormat.format(cal.getTime()));
		
		_airtimeEditText.requestFocus();
		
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
	}
	
	/**
	 * Validate the input and go on to the payment photo screen.
	 */
	private void next() {

		// Offline, none of the form is validated; only the connection toast appears.
		if (!NetUtil.checkNetworkConnection(RequestAirtimeActivity.this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(RequestAirtimeActivity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else {
			// Get all value
			_radioCheque = (RadioButton) findViewById(R.id.radioCheque);
			_radioCash = (RadioButton) findViewById(R.id.radioCash);
			_radioOnlineBanking = (RadioButton) findViewById(R.id.radioOnlineBanking);
			String airtimeString = _airtimeEditText.getText().toString().trim();
			String bankInDateYear = _bankInDateYearEditText.getText().toString().trim();
			String bankInDateMonth = _bankInDateMonthEditText.getText().toString().trim();
			String bankInDateDay = _bankInDateDayEditText.getText().toString().trim();
			String bankInDate = bankInDateYear + "/" + bankInDateMonth + "/" + bankInDateDay;
			String bankInTo = _bankInToEditText.getText().toString().trim();
			String referenceNo = _referenceNoEditText.getText().toString().trim();
			
			// Stays 0.0 for an empty field, which falls through to the zero-amount toast at the
			// end of the method.
			Double airtime = 0.0;
			
			// At least amount
			
			if (!"".equals(airtimeString)) {
				// Non-numeric input makes parseDouble throw NumberFormatException, which is
				// rejected here; an empty field is rejected below with the same zero-amount message.
				try {
					// A string such as "0.00" parses to zero and gets the zero message below; "10"
					// passes on to the date checks.
					airtime = Double.valueOf(Double.parseDouble(airtimeString));
				} catch (NumberFormatException e) {
					Toast.makeText(RequestAirtimeActivity.this, getString(R.string.requestAirtimeAirtimeZero), Toast.LENGTH_LONG).show();
					return;
				}
				if (airtime.doubleValue() == 0) {
					Toast.makeText(RequestAirtimeActivity.this, getString(R.string.requestAirtimeAirtimeZero), Toast.LENGTH_LONG).show();
				}
				else {
					// At least bankInDate + month + year
					if ("".equals(bankInDateYear) && "".equals(bankInDateMonth) && "".equals(bankInDateDay)) {
						// This branch is taken only when all three date fields are blank; a partly
						// blank date goes on to parsing and fails there. For example, an empty day
						// gives "yyyy/MM/" and the invalid-date toast.
						Toast.makeText(RequestAirtimeActivity.this, getString(R.string.requestAirtimeBankInDateBlank), Toast.LENGTH_LONG).show();
					}
					else {
						if (!"".equals(bankInDateYear) || !"".equals(bankInDateMonth) || !"".equals(bankInDateDay)) {
							// Validate the date format
							SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
							// Strict parsing rejects out-of-range parts, such as month 13 or day
							// 32, instead of rolling them into a later date.
							// DateFormat.parse(String) needs only a valid prefix, so trailing
							// characters after the day are ignored.
							df.setLenient(false);
							try {
								df.parse(bankInDate);
							} catch (ParseException e) {
								Toast.makeText(RequestAirtimeActivity.this, getString(R.string.requestAirtimeInvalidBankInDate), Toast.LENGTH_LONG).show();
								return;
							}
						}
						
						// At least 1 bankInTo should fill up
						if ("".equals(bankInTo) ) {
							Toast.makeText(RequestAirtimeActivity.this, getString(R.string.requestAirtimeBankInToBlank), Toast.LENGTH_LONG).show();
						}
						else {
							// At least paymentMode must be checked..
							String paymentMode = "";
							// The first checked button wins, in the order Cash, Cheque, Online
							// Banking; these literal strings are what the next screen receives as
							// paymentMode.
							if (_radioCash.isChecked()) 
								paymentMode = "Cash";
							else if (_radioCheque.isChecked()) 
								paymentMode = "Cheque";
							else if (_radioOnlineBanking.isChecked())
								paymentMode = "Online Banking";
							else if (_radioCash.isChecked() == false && _radioCheque.isChecked() == false && _radioOnlineBanking.isChecked() == false) {
								// The previous branches already cover every checked case, so this
								// runs exactly when no payment mode is chosen.
								Toast.makeText(RequestAirtimeActivity.this, getString(R.string.requestAirtimePaymentModeBlank), Toast.LENGTH_LONG).show();
								return;
							}
							
							// Go to RequestAirtimePaymentPhoto Activity
							Intent intent = new Intent(RequestAirtimeActivity.this, RequestAirtimePaymentPhotoActivity.class);
							// The amount is forwarded as the trimmed text the user typed, not as
							// the parsed Double, so "010" is sent as "010".
							intent.putExtra("airtime", airtimeString);
							intent.putExtra("bankInDate", bankInDate);
							intent.putExtra("bankInTo", bankInTo);
							intent.putExtra("paymentMode", paymentMode);
							intent.putExtra("referenceNo", referenceNo);

							// This activity is not finished, so going back returns to the
							// filled-in form.
							startActivity(intent);
						}
					}
				}
			}
			else {
				// Reached when the amount field is empty after trimming.
				Toast.makeText(RequestAirtimeActivity.this, getString(R.string.requestAirtimeAirtimeZero), Toast.LENGTH_LONG).show();
			}

		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean didHandle = true;

		// Home and Cancel both just finish the activity; nothing typed is kept.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
			case R.id.cancelMenu:
				finish();
				break;
			default:
				didHandle = super.onOptionsItemSelected(item);
				break;
			}
		}

		return didHandle;
	}

	/**
	 * Takes the clicked View so it can serve as a click handler. When one of the three buttons
	 * becomes checked, it unchecks the other two by hand, so they behave as one exclusive choice
	 * even though they are separate fields.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Views with any other id fall through the switch and change nothing.
	    switch(view.getId()) {
	        case R.id.radioCheque:
	            if (checked) {
	            	_radioCash.setChecked(false);
	            	_radioOnlineBanking.setChecked(false);
	            }
	            break;
	        case R.id.radioCash:
	            if (checked) {
	            	_radioCheque.setChecked(false);
	            	_radioOnlineBanking.setChecked(false);
	            }
	            break;
	        case R.id.radioOnlineBanking:
	            if (checked) {
	            	_radioCash.setChecked(false);
	            	_radioCheque.setChecked(false);
	            }
	            break;
		}
	}
}
