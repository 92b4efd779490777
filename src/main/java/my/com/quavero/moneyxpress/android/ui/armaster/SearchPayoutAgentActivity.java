/*
 * Lets the user pick a country and then a payment mode, then opens PayoutAgentListActivity with
 * both choices. On creation the activity wires the buttons and the country spinner, then starts
 * GetCountryTask, which fetches the "CTY" catalogue and fills the country spinner behind a "Please
 * select" row. Each country selection stores the trimmed text in _country and calls
 * getPaymentMode. That method cancels any running GetPaymentModeTask and starts a new one, which
 * fetches "PTY" entries for _country. next() reads both spinners, rejects placeholder values and
 * passes the rest on as Intent extras.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.kyc.KycBLL;
import my.com.quavero.moneyxpress.android.info.kyc.CatalogueInfo;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class SearchPayoutAgentActivity extends SherlockActivity {

	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected Spinner _countrySpinner;
	protected Spinner _paymentModeSpinner;

	protected Button btnBack;
	protected Button btnNext;

	/**
	 * While true, the Home and cancel menu items close the screen; while false,
	 * onOptionsItemSelected reports every item as handled without acting on it.
	 */
	protected Boolean _actionBarEnabled = true;
	protected GetCountryTask _getCountryTask = null;
	protected GetPaymentModeTask _getPaymentModeTask = null;
	/**
	 * Both lists back the spinner adapters, so index 0 holds the "Please select" row once a task
	 * has filled them; next() treats an empty list as no selection.
	 */
	protected List<String> _countryList = new ArrayList<String>();
	protected List<String> _paymentModeList = new ArrayList<String>();

	/**
	 * Country text used as the filter for the payment-mode lookup; it is set by the country
	 * spinner listener and read by GetPaymentModeTask on its worker thread.
	 */
	protected String _country = "";

	protected Exception _exception = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_payout_agent);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);

		_countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
		_paymentModeSpinner = (Spinner) findViewById(R.id.paymentModeSpinner);

		btnNext.requestFocus();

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

		_countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView< ?> adapter, View v, int position, long id) {

				// The size check skips the read while no country data is loaded. Every selection,
				// including the placeholder at position 0, refreshes the payment modes, so
				// choosing "Please select" runs a lookup with that text as the country.
				if (_countryList.size() > 0) {
					_country = _countrySpinner.getSelectedItem().toString().trim();
				}
				
				getPaymentMode();
			}

			@Override
			public void onNothingSelected(AdapterView< ?> arg0) {
			}
		});

		getCountry();
	}

	public void getCountry() {
		// Without a connection only a toast is shown and no task starts, so the country spinner
		// stays empty.
		boolean isConnected = NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY);
		if (!isConnected) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			_getCountryTask = new GetCountryTask();
			_getCountryTask.execute("");
		}
	}

	public void getPaymentMode() {
		boolean isConnected = NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY);
		if (!isConnected) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			// Cancelling the earlier task stops its onPostExecute from running, so a slow reply
			// for a previous country cannot overwrite the list for the new one.
			if (_getPaymentModeTask != null) {
				_getPaymentModeTask.cancel(true);
			}
			_getPaymentModeTask = new GetPaymentModeTask();
			_getPaymentModeTask.execute("");
		}
	}

	private void next() {
		boolean isConnected = NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY);
		if (!isConnected) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {

			String country = "";
			String paymentMode = "";

			// The size check keeps a list that was never filled from being read; getSelectedItem
			// can still return null, which is why both conditions are tested.
			if (_countryList.size() > 0 && _countrySpinner.getSelectedItem() != null) {
				country = _countrySpinner.getSelectedItem().toString().trim();
			}

			if (_paymentModeList.size() > 0 && _paymentModeSpinner.getSelectedItem() != null) {
				paymentMode = _paymentModeSpinner.getSelectedItem().toString().trim();
			}

			// A country passes only if it is not blank, not "NO DATA FOUND" in any letter case,
			// and not exactly "Please select". For example, the default row "Please select" shows
			// the country-blank toast, and the payment mode is then not checked at all.
			if (("".equals(country)) || ("NO DATA FOUND".equals(country.toUpperCase()))
					|| ("Please select".equals(country))) {

				Toast.makeText(this, getString(R.string.generalRegisterCountryBlank), Toast.LENGTH_LONG).show();

			} else if (("".equals(paymentMode)) || ("NO DATA FOUND".equals(paymentMode.toUpperCase()))
					|| ("Please select".equals(paymentMode))) {

				Toast.makeText(this, getString(R.string.registerKYCPaymentModeBlank), Toast.LENGTH_LONG).show();

			} else {

				// move to payout agent list activity by passing the country and payment mode value
				Intent intent = new Intent(this, PayoutAgentListActivity.class);
				// The extras "country" and "paymentMode" carry the trimmed spinner text, not a
				// catalogue code.
				intent.putExtra("country", country);
				intent.putExtra("paymentMode", paymentMode);
				startActivity(intent);

			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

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

	/**
	 * Fetches the "CTY" catalogue off the UI thread and rebuilds the country spinner from it,
	 * showing the progress bar while it runs.
	 */
	private class GetCountryTask extends AsyncTask<String, Integer, List<CatalogueInfo.Catalogue>> {

		/**
		 * Set in doInBackground and read in onPostExecute; it shadows the activity's own
		 * _exception field of the same name.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<CatalogueInfo.Catalogue> doInBackground(String... params) {
			List<CatalogueInfo.Catalogue> lstCatalogue = null;

			try {

				KycBLL kycBLL = new KycBLL(SearchPayoutAgentActivity.this);

				// The list is reset and given its placeholder before the lookup, so "Please
				// select" stays at index 0 and the catalogue values follow in fetch order.
				_countryList.clear();
				_countryList.add("Please select");

				lstCatalogue = kycBLL.getCatalogue("CTY", "", "", "");

			} catch (Exception e) {
				_exception = e;
			}

			return lstCatalogue;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

		}

		protected void onCancelled() {
			_getCountryTask = null;
		}

		@Override
		protected void onPostExecute(List<CatalogueInfo.Catalogue> lstCatalogue) {
			super.onPostExecute(lstCatalogue);

			_getCountryTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);

			// On failure the error goes to Common.handleException and no new adapter is set.
			if (_exception != null) {
				Common.handleException(SearchPayoutAgentActivity.this, _exception);
			} else {

				if (lstCatalogue.size() > 0) {
					for (int r = 0; r < lstCatalogue.size(); r++) {
						CatalogueInfo.Catalogue catalogue = lstCatalogue.get(r);

						// Null entries are skipped, and each kept entry contributes its value
						// field as the row text.
						if (catalogue != null) {
							_countryList.add(catalogue.value);
						}
					}
				}

				ArrayAdapter< String> arrayAdapter = new ArrayAdapter< String>(SearchPayoutAgentActivity.this,
						android.R.layout.simple_spinner_item, _countryList);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_countrySpinner.setAdapter(arrayAdapter);
				// Position 0 is the placeholder, so a fresh load always starts at "Please select".
				_countrySpinner.setSelection(0);

			}
		}
	}

	/**
	 * Loads the payment modes ("PTY") for _country. Each new country selection starts a new task
	 * and cancels a task started earlier, so only the latest task fills _paymentModeList.
	 */
	private class GetPaymentModeTask extends AsyncTask<String, Integer, List<CatalogueInfo.Catalogue>> {

		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<CatalogueInfo.Catalogue> doInBackground(String... params) {
			List<CatalogueInfo.Catalogue> lstCatalogue = null;

			try {

				KycBLL kycBLL = new KycBLL(SearchPayoutAgentActivity.this);

				// _country is read when the worker runs, so the lookup uses the value current at
				// that moment.
				lstCatalogue = kycBLL.getCatalogue("PTY", _country, "", "");

			} catch (Exception e) {
				_exception = e;
			}

			return lstCatalogue;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

		}

		protected void onCancelled() {
			// getPaymentMode has already stored the replacement task in the field before this
			// cancelled task's callback runs, so clearing the field unconditionally would drop the
			// newer task's reference.
			if (_getPaymentModeTask == this) {
				_getPaymentModeTask = null;
			}
		}

		@Override
		protected void onPostExecute(List<CatalogueInfo.Catalogue> lstCatalogue) {
			super.onPostExecute(lstCatalogue);

			_getPaymentModeTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);

			// The list is reset before the error check, so after a failure it holds only the
			// placeholder; entries are added only on success.
			_paymentModeList.clear();
			_paymentModeList.add("Please select");

			if (_exception != null) {
				Common.handleException(SearchPayoutAgentActivity.this, _exception);
			} else {

				if (lstCatalogue.size() > 0) {
					for (int r = 0; r < lstCatalogue.size(); r++) {
						CatalogueInfo.Catalogue catalogue = lstCatalogue.get(r);

						if (catalogue != null) {
							_paymentModeList.add(catalogue.value);
						}
					}
				}

				ArrayAdapter< String> arrayAdapter = new ArrayAdapter< String>(SearchPayoutAgentActivity.this,
						android.R.layout.simple_spinner_item, _paymentModeList);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_paymentModeSpinner.setAdapter(arrayAdapter);
				_paymentModeSpinner.setSelection(0);

			}
		}
	}

}
