/*
 * Shows a searchable list of send transactions limited to the date range and payment status passed
 * in the launching intent, fetched in the background and drawn row by row. onCreate reads
 * preferences and extras, wires the endless list and runs search, which resets paging state and
 * hands off to doSearch. doSearch starts a SearchTask, whose onPostExecute fills the list and may
 * chain further doSearch calls as preloading. The _searchTask field is shared state: while it is
 * non-null a fetch is in flight and endless-list loads are refused. Tapping a row opens the
 * payment screen unless the send failed or progress is showing.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;
import com.rensano.android.ui.EndlessListView;

import java.text.SimpleDateFormat;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.SendTransactionInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class SendTransactionListActivity extends SherlockActivity implements
		EndlessListView.EndlessListener {

	// Member variables
	protected EditText _searchEditText;
	protected EndlessListView<SendTransactionInfo.SendTransaction> _sendTransactionListView;
	protected ImageButton _searchButton;
	protected ProgressBar _searchProgressBar;
	/**
	 * Read by onOptionsItemSelected; cleared by setEnabled(false) while a search runs, so menu
	 * taps are swallowed.
	 */
	protected Boolean _actionBarEnabled = true;
	protected int _parentCardHolderListAction = 0;
	protected String _keywordSearch = "";
	/**
	 * True for a fresh search, which clears the list, installs a new adapter and may toast "not
	 * found"; false for continuations, which do none of these.
	 */
	protected Boolean _newSearch = true;
	protected String _prevStkCode = "";
	protected String _currDateTimeString = "";
	protected String _specialHeaderString = "";
	protected String _listMode = "";
	protected int _listBatchCount = 10;
	/**
	 * Preload budget: each non-empty result while _listPreloadFreqCurr is below this triggers
	 * another fetch, so the default of 10 allows ten chained fetches after the first.
	 */
	protected int _listPreloadFreq = 10;
	protected int _listPreloadFreqCurr = 0;
	/**
	 * Non-null while a task is in flight; cleared in onPostExecute, or in onCancelled if it is
	 * still the current task.
	 */
	protected SearchTask _searchTask = null;
	protected String _userId = "";
	protected String _dateFrom = "";
	protected String _dateTo = "";
	protected String _paymentStatus = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_userId = Prefs.getUserUid(this);
		setContentView(R.layout.send_transaction_list);
		_listMode = Prefs.getLayoutCardHolderListItem(this);
		_listBatchCount = Prefs.getCaCardHolderListBatchCount(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		// Missing extras come back null and are passed to the BLL as they are.
		_dateFrom = intent.getStringExtra("dateFrom");
		_dateTo = intent.getStringExtra("dateTo");
		_paymentStatus = intent.getStringExtra("paymentStatus");

		// Get Controls
		_searchEditText = (EditText) findViewById(R.id.searchEditText);
		_searchButton = (ImageButton) findViewById(R.id.searchButton);
		_sendTransactionListView = (EndlessListView) findViewById(R.id.endlessListView);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);

		// Set Listeners
		_sendTransactionListView.setListener(this);

		// Set Properties
		_sendTransactionListView.setLoadingView(R.layout.endless_list_loading);
		// Visibility doubles as a busy flag: onListItemClick ignores taps while the bar is
		// visible.
		_searchProgressBar.setVisibility(View.INVISIBLE);
		_sendTransactionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onListItemClick(parent, view, position, id);
					}
				});

		// Perform Search
		this.search(null);
	}

	/**
	 * The View parameter is ignored, so this can serve as a click handler and also be called with
	 * null.
	 */
	public void search(View view) {
		_keywordSearch = this._searchEditText.getText().toString();
		_newSearch = true;
		_prevStkCode = "";
		_currDateTimeString = Util.GetCurrentDateTimeString();
		_specialHeaderString = "";
		_listMode = Prefs.getLayoutCardHolderListItem(this);

		// Restores the full preload budget for the new search.
		_listPreloadFreqCurr = 0;
		try {
			this.doSearch();
		} catch (Exception err) {
			Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A running task blocks continuations outright, while a new search cancels it and starts over.
	 */
	private void doSearch() throws Exception {
		if (_searchTask != null) {
			if (!_newSearch) {
				return;
			} else {
				cancelSearch();
			}
		}

		// Without a connection no task is started and the progress bar is hidden again.
		if (!NetUtil.checkNetworkConnection(this,
				NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection,
					Toast.LENGTH_LONG).show();
			_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
		} else {
			// Replacing the field right away means the cancelled task's onCancelled sees a
			// different task and leaves this one alone.
			this._searchTask = new SearchTask();
			this._searchTask.execute(Integer
					.toString(_parentCardHolderListAction), _keywordSearch);
		}
	}

	/**
	 * cancel(true) may interrupt the worker; the field is cleared later in onCancelled, not here.
	 */
	private void cancelSearch() {
		if (this._searchTask != null) {
			this._searchTask.cancel(true);
		}
	}

	// This is the Endless List Callback listener
	@Override
	public void loadData() {
		// The bar is shown even when a task is already running and the call returns early.
		_searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		if (this._searchTask != null) {
			return;
		}
		// Marks a continuation so doSearch returns instead of cancelling a task in flight.
		this._newSearch = false;
		try {
			// Get more data
			this.doSearch();
		} catch (Exception err) {
			Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// Async Search Task
	private class SearchTask extends
			AsyncTask<String, Integer, List<SendTransactionInfo.SendTransaction>> {
		/**
		 * Set on the worker thread and reported on the UI thread in onPostExecute.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Ignored during preloading, since setEnabled skips disabling once
			// _listPreloadFreqCurr is above zero.
			setEnabled(false);
			if (_newSearch) {
				_searchProgressBar.setVisibility(ProgressBar.VISIBLE);
			}
		}

		@Override
		protected List<SendTransactionInfo.SendTransaction> doInBackground(
				String... params) {
			List<SendTransactionInfo.SendTransaction> transactions = null;
			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(SendTransactionListActivity.this);
				transactions = armasterBLL.getSendTransactionByDateKeyword(_dateFrom,
						 _dateTo, _keywordSearch, _userId,
						_paymentStatus);
			} catch (Exception err) {
				_exception = err;
			}
			return transactions;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onCancelled() {
			// Guards against a stale task clearing the reference to a newer one started by
			// doSearch.
			if (_searchTask == this) {
				_searchTask = null;
			}
		}

		@Override
		protected void onPostExecute(
				List<SendTransactionInfo.SendTransaction> result) {
			super.onPostExecute(result);

			// Cleared before the chained doSearch below, which would otherwise return at its
			// running-task check.
			_searchTask = null;

			if (_newSearch) {
				Common.clearListView(_sendTransactionListView);
			}
			setEnabled(true);
			_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
			// Draw UI
			final Context context = SendTransactionListActivity.this;
			// Checked in order: exception, null result, empty result, data; the empty-result toast
			// appears only for a new search.
			if (_exception != null) {
				Common.handleException(context, _exception);
			} else if (result == null) {
				Toast.makeText(context, R.string.cardHolderSearchNullMessage,
						Toast.LENGTH_LONG).show();
			} else if (result.size() <= 0) {
				if (_newSearch) {
					Toast.makeText(context,
							R.string.cardHolderSearchNotFoundMessage,
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (_newSearch) {
					int layoutResourceId = R.layout.send_transaction_list_item;
					SendTransactionListAdapter adapter = new SendTransactionListAdapter(
							SendTransactionListActivity.this, layoutResourceId,
							result);
					_sendTransactionListView.setAdapter(adapter);

				}

				// Preloading
				if (_listPreloadFreqCurr < _listPreloadFreq) {
					_listPreloadFreqCurr++;
					_newSearch = false;
					try {
						doSearch();
					} catch (Exception err) {

					}
					return; // Preload..
				}
			}

			// Reached on error, null or empty results, or once the preload budget is used up.
			_listPreloadFreqCurr = 0;
		}
	}

	/**
	 * Does nothing while the progress bar is visible; otherwise cancels any search before acting.
	 */
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Check if progressbar hidden
		if (_searchProgressBar.getVisibility() != ProgressBar.VISIBLE) {
			// Cancel Search
			this.cancelSearch();

			// Get list view
			EndlessListView<SendTransactionInfo.SendTransaction> listView = (EndlessListView) findViewById(R.id.endlessListView);

			// Get selected send transaction
			SendTransactionInfo.SendTransaction selectedValue = (SendTransactionInfo.SendTransaction) listView
					.getItemAtPosition(position);

			// Check status
			if ("FAIL".equals(selectedValue.send_status)) {
				// Only the exact status "FAIL" blocks navigation; other non-success statuses still
				// open the payment screen.
				Toast.makeText(this,
						getString(R.string.searchTransactionSendStatusFail),
						Toast.LENGTH_LONG).show();
			} else {
				// Goto next screen
				Intent i = new Intent(this,
						SendTransactionPaymentActivity.class);
				i.putExtra("fullName", selectedValue.sender_first_name.trim());
				i.putExtra("id", Integer.toString(selectedValue.ID));
				i.putExtra("status", selectedValue.payment_status);

				startActivity(i);
			}
		}
	}

	private void setEnabled(Boolean isEnabled) {
		// Disabling is skipped while preloading so controls stay usable; enabling always applies.
		if (_listPreloadFreqCurr > 0 && !isEnabled)
			return;
		_searchEditText.setEnabled(isEnabled);
		_searchButton.setEnabled(isEnabled);
		_actionBarEnabled = isEnabled;
	}

	// Region Action Bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.credit_log_list_actionbar, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bSelected = true;
		// When disabled every item, Up included, is consumed without effect; when enabled any
		// search is cancelled before the item is handled.
		if (_actionBarEnabled) {
			this.cancelSearch();
			switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			case R.id.refreshMenu:
				this.search(null);
				break;
			default:
				bSelected = super.onOptionsItemSelected(item);
			}
		}
		return bSelected;
	}

	// Region Custom List Adapter
	private class SendTransactionListAdapter extends
			ArrayAdapter<SendTransactionInfo.SendTransaction> {
		private int _layoutResourceId;
		private List<SendTransactionInfo.SendTransaction> _sendTransactionList;

		public SendTransactionListAdapter(Context context,
				int layoutResourceId,
				List<SendTransactionInfo.SendTransaction> objects) {
			super(context, layoutResourceId, objects);

			_layoutResourceId = layoutResourceId;
			_sendTransactionList = objects;
		}

		@Override
		public int getCount() {
			// Counts the list passed at construction, which onPostExecute supplies.
			return _sendTransactionList.size();
		}

		@Override
		public long getItemId(int index) {
			// The id comes from the item's hashCode rather than its position.
			return _sendTransactionList.get(index).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when given one, so every field below must be set on each
			// call.
			View view = convertView;
			if (view == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(_layoutResourceId, parent, false);
			}

			// Get corresponding data
			SendTransactionInfo.SendTransaction sendTransaction = _sendTransactionList
					.get(position);

			if (sendTransaction != null) {

				String imageUri = "";

				// Set payment photo
				if (!Util
						.StringIsNullOrEmpty(sendTransaction.payment_photo_path)) {

					// Split Multi Line To Array
					String tmp = "[t0ImageUri]";
					// The path may hold several lines; the first starting with the marker supplies
					// the URI, e.g. a line "[t0ImageUri]photo1.jpg" yields "photo1.jpg". With no
					// match the loader receives an empty string.
					String[] lines = sendTransaction.payment_photo_path
							.split("\r?\n|\r");
					for (int i = 0; i < lines.length; i++) {
						if (lines[i].startsWith(tmp)) {
							imageUri = lines[i].substring(tmp.length());
							break;
						}
					}
				}
				ImageView paymentPhotoImageView = (ImageView) view
						.findViewById(R.id.paymentPhotoView);
				ImageLoader.getInstance().displayImage(imageUri,
						paymentPhotoImageView);

				TextView transactionIDTextView = (TextView) view
						.findViewById(R.id.transactionIDTextView);
				// Zero-pads the ID to ten digits: 42 becomes "        42" through %10s, then
				// "0000000042".
				transactionIDTextView.setText("Trx. ID            : "
						+ String.format("%10s", Integer.toString(sendTransaction.ID))
								.replace(' ', '0'));

				String transactionDate = "";
				if (sendTransaction.create_date != null) {
					// hh with a gives 12-hour time with an AM/PM marker, formatted in the default
					// locale.
					SimpleDateFormat df = new SimpleDateFormat(
							"dd-MM-yyyy hh:mma");
					transactionDate = df.format(sendTransaction.create_date);

					transactionDate = "Trx. Date       : " + transactionDate;
				} else {
					transactionDate = "Trx. Date       : ";
				}
				// Always true here, since both branches above set the label prefix.
				if (!Util.StringIsNullOrEmpty(transactionDate)) {
					TextView transactionLastUpdFromTextView = (TextView) view
							.findViewById(R.id.transactionDateTextView);
					transactionLastUpdFromTextView.setText(transactionDate);
				}
				
				TextView sendStatusTextView = (TextView) view
						.findViewById(R.id.sendStatusTextView);
				sendStatusTextView.setText("Trx. Status   : "
						+ sendTransaction.send_status);


				// Set custom full name

				String fullName = "";
				// Only an exactly empty middle name is left out; any other value, null included,
				// goes into the three-part name.
				if (!"".equals(sendTransaction.sender_middle_name)) {
					fullName = sendTransaction.sender_first_name + " "
							+ sendTransaction.sender_middle_name + " "
							+ sendTransaction.sender_last_name;
				} else {
					fullName = sendTransaction.sender_first_name + " "
							+ sendTransaction.sender_last_name;
				}
				TextView nameTextView = (TextView) view
						.findViewById(R.id.nameTextView);
				fullName = "Name             : " + fullName;
				nameTextView.setText(fullName);
				
				TextView sendLogTextView = (TextView) view
						.findViewById(R.id.sendLogTextView);
				TextView paymentStatusTextView = (TextView) view
						.findViewById(R.id.paymentStatusTextView);
				TextView forexAmountTextView = (TextView) view
						.findViewById(R.id.forexAmountTextView);

				// Failed sends show the reason, successful ones the payment details
				if (!"SUCCESS".equals(sendTransaction.send_status)) {
					sendStatusTextView.setTextColor(getResources().getColor(R.color.Red));
					sendLogTextView.setVisibility(View.VISIBLE);
					sendLogTextView.setText("Fail Reason : " + sendTransaction.send_log);
					paymentStatusTextView.setVisibility(View.GONE);
					forexAmountTextView.setVisibility(View.GONE);
				}
				else
				{
					// Resets the colour because a recycled row may still be red from a failed
					// transaction.
					sendStatusTextView.setTextColor(nameTextView.getTextColors());
					sendLogTextView.setVisibility(View.GONE);
					paymentStatusTextView.setVisibility(View.VISIBLE);
					paymentStatusTextView.setText("Payment       : "
							+ sendTransaction.payment_status);
					forexAmountTextView.setVisibility(View.VISIBLE);
					Double amount = 0.0;
					// parseDouble throws on a null or non-numeric amount; "12.5" is shown as
					// "12.5000".
					amount = Double.parseDouble(sendTransaction.return_payout_amount);
					forexAmountTextView.setText("Amt. (" +sendTransaction.return_payout_currency+ ")    : "
							+ String.format("%.4f", amount));
				}
			}

			return view;

		}

	}
}
