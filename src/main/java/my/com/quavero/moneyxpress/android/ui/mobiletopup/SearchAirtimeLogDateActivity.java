/*
 * Lets the user pick a from-date and a to-date for the airtime log, typed as separate year, month
 * and day fields that start at two days ago and today. On Next it checks for a network, then
 * validates each date by parsing the joined fields. If both dates pass, it opens
 * AirtimeLogListActivity with them as "dateFrom" and "dateTo" extras. Back and the action bar home
 * or cancel items close the screen.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import android.content.Intent;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import my.com.quavero.moneyxpress.android.R;

public class SearchAirtimeLogDateActivity extends SherlockActivity {

	// activity methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.airtime_log_date_range);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout )this.findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) this.findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
		
		btnNext = (Button )this.findViewById(R.id.btnNext);
		btnBack = (Button )this.findViewById(R.id.btnBack);

		_dateFromYearEditText = (EditText )this.findViewById(R.id.dateFromYearEditText);
		_dateFromMonthEditText = (EditText )this.findViewById(R.id.dateFromMonthEditText);
		_dateFromDayEditText = (EditText )this.findViewById(R.id.dateFromDayEditText);

		_dateToYearEditText = (EditText )this.findViewById(R.id.dateToYearEditText);
		_dateToMonthEditText = (EditText )this.findViewById(R.id.dateToMonthEditText);
		_dateToDayEditText = (EditText )this.findViewById(R.id.dateToDayEditText);
		
		btnNext.requestFocus();

        // Both calendars start at the current time; only dateFrom is moved back.
        Calendar dateFrom = Calendar.getInstance();
        Calendar dateTo = Calendar.getInstance();

        // Near a month start the default range crosses months, so on the 1st of a month the
        // from-month and from-day come from the previous month, and the year can differ too in
        // early January.
        dateFrom.add(Calendar.DATE, -2);

        SimpleDateFormat dateYearFormat = new SimpleDateFormat("yyyy");
        _dateFromYearEditText.setText(dateYearFormat.format(dateFrom.getTime()));
        _dateToYearEditText.setText(dateYearFormat.format(dateTo.getTime()));
        SimpleDateFormat dateMonthFormat = new SimpleDateFormat("MM");
        _dateFromMonthEditText.setText(dateMonthFormat.format(dateFrom.getTime()));
        _dateToMonthEditText.setText(dateMonthFormat.format(dateTo.getTime()));
        SimpleDateFormat dateDayFormat = new SimpleDateFormat("dd");
        _dateFromDayEditText.setText(dateDayFormat.format(dateFrom.getTime()));
        _dateToDayEditText.setText(dateDayFormat.format(dateTo.getTime()));
		
		
		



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

	private void next() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			Boolean isValid = true;
			String dateFromYear = _dateFromYearEditText.getText().toString().trim();
			String dateFromMonth = _dateFromMonthEditText.getText().toString().trim();
			String dateFromDay = _dateFromDayEditText.getText().toString().trim();
			// The fields are joined exactly as typed after trimming, so a month typed as "5" stays
			// "5" rather than "05".
			String dateFrom = dateFromYear + "/" + dateFromMonth + "/" + dateFromDay;

			String dateToYear = _dateToYearEditText.getText().toString().trim();
			String dateToMonth = _dateToMonthEditText.getText().toString().trim();
			String dateToDay = _dateToDayEditText.getText().toString().trim();
			String dateTo = dateToYear + "/" + dateToMonth + "/" + dateToDay;

			// A blank-date message appears only when all three fields are empty.
			if (("".equals(dateFromYear)) && ("".equals(dateFromMonth)) && ("".equals(dateFromDay))) {
				isValid = false;
				Toast.makeText(this, this.getString(R.string.searchTransactionDateFromBlank), Toast.LENGTH_LONG).show();	
			} else if ((!"".equals(dateFromYear)) || (!"".equals(dateFromMonth)) || (!"".equals(dateFromDay))) {
				String format = "yyyy/MM/dd";
				SimpleDateFormat df = new SimpleDateFormat(format);
				try {
					// The parsed value is discarded and only the exception matters.
					// SimpleDateFormat is lenient by default, so month 13 rolls into the next
					// year. parse(String) also ignores any text after the day.
					df.parse(dateFrom);
				} catch (ParseException ex) {
					isValid = false;
					Toast.makeText(this, this.getString(R.string.searchTransactionInvalidDateFrom), Toast.LENGTH_LONG).show();	
				}
			}
			
			// The to-date is checked only if the from-date passed, so at most one error toast is
			// shown per tap.
			if (isValid) {
				if (("".equals(dateToYear)) && ("".equals(dateToMonth)) && ("".equals(dateToDay))) {
					isValid = false;
					Toast.makeText(this, this.getString(R.string.searchTransactionDateToBlank), Toast.LENGTH_LONG).show();	
				} else if ((!"".equals(dateToYear)) || (!"".equals(dateToMonth)) || (!"".equals(dateToDay))) {
					String format = "yyyy/MM/dd";
					SimpleDateFormat df = new SimpleDateFormat(format);
					try {
						df.parse(dateTo);
					} catch (ParseException ex) {
						isValid = false;
						Toast.makeText(this, this.getString(R.string.searchTransactionInvalidDateTo), Toast.LENGTH_LONG).show();	
					}
				}
			}
			
			if (isValid) {
				Intent intent = new Intent(this, AirtimeLogListActivity.class);
				// The raw joined strings are passed on, not the parsed dates. The order of the two
				// dates is not checked here.
				intent.putExtra("dateFrom", dateFrom);
				intent.putExtra("dateTo", dateTo);
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    boolean result = true;

	    // While the flag is false, all menu taps are swallowed with a true result.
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


	protected Button btnNext;
	protected Button btnBack;
	protected EditText _dateFromYearEditText;
	protected EditText _dateFromMonthEditText;
	protected EditText _dateFromDayEditText;
	protected EditText _dateToYearEditText;
	protected EditText _dateToMonthEditText;
	protected EditText _dateToDayEditText;

	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;

	protected Boolean _actionBarEnabled = true;
	protected Exception _exception = null;

}
