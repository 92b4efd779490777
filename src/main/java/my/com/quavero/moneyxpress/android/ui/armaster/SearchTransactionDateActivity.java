/*
 * Collects a transaction date range and a payment-status filter, then opens
 * SendTransactionListActivity with them. onCreate fills the from-date with the date two days back
 * and the to-date with today, each split into separate year, month and day fields, and loads the
 * fixed status labels into a spinner. next() joins each date's fields as year/month/day and checks
 * that neither date is fully blank and that each one parses strictly. It then passes both strings
 * and the chosen status label as Intent extras.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import my.com.quavero.moneyxpress.android.R;

public class SearchTransactionDateActivity extends SherlockActivity {

	/**
	 * Labels shown in the status spinner; the selected label text itself, not its index, is sent
	 * as the "paymentStatus" extra.
	 */
	private static final String[] _paymentStatus = { "Outstanding Only",
			"In Progress Only", "Paid Only", "Fail Only", "All" };

	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected EditText _dateFromYearEditText;
	protected EditText _dateFromMonthEditText;
	protected EditText _dateFromDayEditText;
	protected EditText _dateToYearEditText;
	protected EditText _dateToMonthEditText;
	protected EditText _dateToDayEditText;
	protected Spinner _paymentStatusSpinner;

	protected Button btnBack;
	protected Button btnNext;

	protected Boolean _actionBarEnabled = true;

	protected Exception _exception = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_transaction_date_range);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);

		_dateFromYearEditText = (EditText) findViewById(R.id.dateFromYearEditText);
		_dateFromMonthEditText = (EditText) findViewById(R.id.dateFromMonthEditText);
		_dateFromDayEditText = (EditText) findViewById(R.id.dateFromDayEditText);
		_dateToYearEditText = (EditText) findViewById(R.id.dateToYearEditText);
		_dateToMonthEditText = (EditText) findViewById(R.id.dateToMonthEditText);
		_dateToDayEditText = (EditText) findViewById(R.id.dateToDayEditText);
		_paymentStatusSpinner = (Spinner) findViewById(R.id.paymentStatusSpinner);

		btnNext.requestFocus();

		// Each date comes from one Calendar, so when moving back two days crosses a month or year
		// boundary, the from-month and from-year change along with the day.
		Calendar calDateFrom = Calendar.getInstance();
		Calendar calDateTo = Calendar.getInstance();
		calDateFrom.add(Calendar.DATE, -2);
		// The patterns "yyyy", "MM" and "dd" produce zero-padded four-, two- and two-digit text in
		// the default locale.
		SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
		_dateFromYearEditText.setText(simpleDateFormatYear.format(calDateFrom
				.getTime()));
		_dateToYearEditText.setText(simpleDateFormatYear.format(calDateTo
				.getTime()));

		SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MM");
		_dateFromMonthEditText.setText(simpleDateFormatMonth
				.format(calDateFrom.getTime()));
		_dateToMonthEditText.setText(simpleDateFormatMonth.format(calDateTo
				.getTime()));

		SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd");
		_dateFromDayEditText.setText(simpleDateFormatDay.format(calDateFrom
				.getTime()));
		_dateToDayEditText.setText(simpleDateFormatDay.format(calDateTo
				.getTime()));

		ArrayAdapter< String> arrayAdapter = new ArrayAdapter< String>(this,
				android.R.layout.simple_spinner_item, _paymentStatus);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_paymentStatusSpinner.setAdapter(arrayAdapter);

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
	}

	private void next() {
		boolean isConnected = NetUtil.checkNetworkConnection(this,
				NetUtil.ConnectionPreference.ANY);
		if (!isConnected) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection,
					Toast.LENGTH_LONG).show();
		} else {

			String dateFromYear = _dateFromYearEditText.getText().toString()
					.trim();
			String dateFromMonth = _dateFromMonthEditText.getText().toString()
					.trim();
			String dateFromDay = _dateFromDayEditText.getText().toString()
					.trim();
			// The date is the raw field text joined with "/", not a reformatted value, so a month
			// typed as "3" stays unpadded in the extra.
			String dateFrom = dateFromYear + "/" + dateFromMonth + "/"
					+ dateFromDay;

			String dateToYear = _dateToYearEditText.getText().toString().trim();
			String dateToMonth = _dateToMonthEditText.getText().toString()
					.trim();
			String dateToDay = _dateToDayEditText.getText().toString().trim();
			String dateTo = dateToYear + "/" + dateToMonth + "/" + dateToDay;

			String paymentStatus = _paymentStatusSpinner.getSelectedItem()
					.toString().trim();

			// A date counts as blank only when all three of its fields are empty. A partly filled
			// date goes on to parsing; for example, an empty year gives "/03/05", which fails and
			// shows the invalid-date toast.
			if (("".equals(dateFromYear)) && ("".equals(dateFromMonth))
					&& ("".equals(dateFromDay))) {

				// dateFrom blank
				Toast.makeText(this,
						getString(R.string.searchTransactionDateFromBlank),
						Toast.LENGTH_LONG).show();

			} else {

				if (!(("".equals(dateFromYear)) && ("".equals(dateFromMonth)) && ("".equals(dateFromDay)))) {
					// Parsing is strict, so an out-of-range value such as "2024/13/40" or text
					// left over after the day is rejected.
					SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
					df.setLenient(false);

					try {

						ParsePosition pos = new ParsePosition(0);
						// parse(String, ParsePosition) returns null on failure instead of
						// throwing, so both that case and unparsed trailing text are turned into a
						// ParseException to share one catch. For example, day 31 in month 04 fails
						// under strict parsing.
						if (df.parse(dateFrom, pos) == null || pos.getIndex() < dateFrom.length()) {
							throw new ParseException(dateFrom, pos.getIndex());
						}

					} catch (ParseException e) {

						// invalid dateFrom
						Toast.makeText(this,
								getString(R.string.searchTransactionInvalidDateFrom),
								Toast.LENGTH_LONG).show();
						
						// Returning here stops before the to-date is checked, so only the first
						// invalid date is reported.
						return;
					}
				}

				// The same all-empty blank rule applies as for the from-date.
				if (("".equals(dateToYear)) && ("".equals(dateToMonth))
						&& ("".equals(dateToDay))) {

					// dateTo blank
					Toast.makeText(this,
							getString(R.string.searchTransactionDateToBlank),
							Toast.LENGTH_LONG).show();

				} else {

					if (!(("".equals(dateToYear)) && ("".equals(dateToMonth)) && ("".equals(dateToDay)))) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						df.setLenient(false);

						try {

							ParsePosition pos = new ParsePosition(0);
							if (df.parse(dateTo, pos) == null || pos.getIndex() < dateTo.length()) {
								throw new ParseException(dateTo, pos.getIndex());
							}

						} catch (ParseException e) {

							// invalid dateTo
							Toast.makeText(this,
									getString(R.string.searchTransactionInvalidDateTo),
									Toast.LENGTH_LONG).show();
							
							return;
						}
					}

					// Reached only when both dates are non-blank and parse strictly; the extras
					// are keyed "dateFrom", "dateTo" and "paymentStatus".
					Intent intent = new Intent(this,
							SendTransactionListActivity.class);
					intent.putExtra("dateFrom", dateFrom); // format: yyyy/MM/dd
					intent.putExtra("dateTo", dateTo);
					intent.putExtra("paymentStatus", paymentStatus);
					startActivity(intent);
					
				}

			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar,
				menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		boolean result = true;

		// While _actionBarEnabled is true, Home and the cancel item close the screen; otherwise
		// every item is reported as handled and nothing happens.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.cancelMenu:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

}
