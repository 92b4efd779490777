/*
 * Lists payout agents for the country and payment mode passed in the intent. search() resets the
 * paging state and calls doSearch, which starts a SearchTask; the task asks KycBLL.getAgent for
 * those two values only. A new search puts an AgentListAdapter into the EndlessListView, and the
 * next search replaces it. After a non-empty result the task chains further doSearch calls with
 * _newSearch false, and EndlessListView's loadData can start such loads too; these results do not
 * change the adapter. _searchTask holds the one running task and is cleared when that task ends or
 * is cancelled.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;
import com.rensano.android.ui.EndlessListView;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.kyc.KycBLL;
import my.com.quavero.moneyxpress.android.info.kyc.AgentInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class PayoutAgentListActivity extends SherlockActivity implements
		EndlessListView.EndlessListener {

	/**
	 * Gates every menu action; setEnabled turns it off while a search runs.
	 */
	protected Boolean _actionBarEnabled = true;

	protected int _parentCardHolderListAction = 0;
	protected String _keywordSearch = "";

	/**
	 * True means results replace the list and show the progress bar; false marks chained or
	 * scrolled follow-up loads.
	 */
	protected Boolean _newSearch = true;
	protected String _prevStkCode = "";
	protected String _currDateTimeString = "";
	protected String _specialHeaderString = "";

	protected String _listMode = "";
	protected int _listBatchCount = 10;
	/**
	 * Maximum number of follow-up searches chained after a non-empty result; _listPreloadFreqCurr
	 * counts them. With 10, one new search runs 11 requests in all, and the counter then returns
	 * to 0.
	 */
	protected int _listPreloadFreq = 10;
	protected int _listPreloadFreqCurr = 0;

	protected EndlessListView<AgentInfo.Agent> _agentListView;
	protected ProgressBar _searchProgressBar;

	protected SearchTask _searchTask = null;

	protected String _userId = "";
	
	protected String _country = "";
	protected String _paymentMode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_userId = Prefs.getUserUid(this);
		
		setContentView(R.layout.payout_agent_list);

		_listMode = Prefs.getLayoutCardHolderListItem(this);
		// Read from preferences, but nothing in this class uses it to size a request.
		_listBatchCount = Prefs.getCaCardHolderListBatchCount(this);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Intent intent = this.getIntent();
		_country = intent.getStringExtra("country");
		_paymentMode = intent.getStringExtra("paymentMode");

		_agentListView = (EndlessListView) findViewById(R.id.endlessListView);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);

		_agentListView.setListener(this);
		_agentListView.setLoadingView(R.layout.endless_list_loading);

		_searchProgressBar.setVisibility(View.INVISIBLE);

		this.search(null);
	}

	public void search(View v) {
		_newSearch = true;
		_prevStkCode = "";
		_currDateTimeString = Util.GetCurrentDateTimeString();
		_specialHeaderString = "";
		_listMode = Prefs.getLayoutCardHolderListItem(this);
		_listPreloadFreqCurr = 0;

		try {
			// Exceptions from starting the search appear as a toast, not as a crash.
			doSearch();
		} catch (Exception ex) {
			Toast.makeText(PayoutAgentListActivity.this, ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private void doSearch() throws Exception {
		if (_searchTask != null) {
			if (!_newSearch) {
				return;
			}

			cancelSearch();
		}

		if (!NetUtil.checkNetworkConnection(this,
				NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(
					PayoutAgentListActivity.this,
					PayoutAgentListActivity.this
							.getString(R.string.cardHolderSearchNoConnection),
					Toast.LENGTH_LONG).show();
			// Hides the bar that loadData may already have shown.
			_searchProgressBar.setVisibility(View.INVISIBLE);
		} else {
			_searchTask = new SearchTask();
			_searchTask.execute(_parentCardHolderListAction + "", _keywordSearch);
		}
	}

	private void cancelSearch() {
		if (_searchTask != null) {
			_searchTask.cancel(true);
		}
	}

	@Override
	public void loadData() {
		if (_searchTask != null) {
			return;
		}

		_searchProgressBar.setVisibility(View.VISIBLE);
		_newSearch = false;

		try {
			doSearch();
		} catch (Exception ex) {
			Toast.makeText(PayoutAgentListActivity.this, ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private void setEnabled(Boolean condition) {
		// Disabling only takes effect when no chained load is under way, while enabling always
		// does. If a chain is at step 3, setEnabled(false) leaves the menu usable, so refresh can
		// still start a new search.
		if (_listPreloadFreqCurr <= 0 || condition) {
			_actionBarEnabled = condition;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.credit_log_list_actionbar, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (_actionBarEnabled) {
			// Every menu tap, including up, cancels any running search before it acts.
			cancelSearch();

			switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				handled = true;
				break;

			case R.id.refreshMenu:
				this.search(null);
				handled = true;

				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}

		return handled;
	}

	private class SearchTask extends
			AsyncTask<String, Integer, List<AgentInfo.Agent>> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setEnabled(false);

			if (_newSearch) {
				_searchProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<AgentInfo.Agent> doInBackground(String... params) {
			List<AgentInfo.Agent> result = null;

			try {
				KycBLL kycBLL = new KycBLL(PayoutAgentListActivity.this);
				result = kycBLL.getAgent(_paymentMode, _country);
			} catch (Exception ex) {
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
		protected void onCancelled() {
			// A cancelled task clears the reference only if a newer search has not already
			// replaced it; otherwise the new task would be forgotten.
			if (_searchTask == this) {
				_searchTask = null;
			}
		}

		@Override
		protected void onPostExecute(List<AgentInfo.Agent> result) {
			super.onPostExecute(result);

			// Cleared before the chained doSearch below, which would otherwise return without
			// starting.
			_searchTask = null;

			if (_newSearch) {
				// The old rows are removed only for a new search, and this happens even if the
				// search then fails.
				Common.clearListView(_agentListView);
			}

			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			PayoutAgentListActivity context = PayoutAgentListActivity.this;

			if (_exception != null) {
				Common.handleException(context, _exception);
			} else if (result == null) {
				Toast.makeText(
						context,
						context.getString(R.string.cardHolderSearchNullMessage),
						Toast.LENGTH_LONG).show();
			} else if (result.size() <= 0) {
				// For follow-up loads an empty result is silent.
				if (_newSearch) {
					Toast.makeText(
							context,
							context.getString(R.string.cardHolderSearchNotFoundMessage),
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (_newSearch) {

					int layoutResourceId = -1;
					AgentListAdapter agentListAdapter = null;

					
						// Only one row layout is used, whatever _listMode holds.
						layoutResourceId = R.layout.payout_agent_list_item;

					agentListAdapter = new AgentListAdapter(context,
							layoutResourceId, result);

					_agentListView.setAdapter(agentListAdapter);
				}

				if (_listPreloadFreqCurr < _listPreloadFreq) {
					_listPreloadFreqCurr++;
					_newSearch = false;

					try {
						doSearch();
					}
					catch (Exception ex) {}

					return;
				}
			}

			// Reached when the chain limit is hit or a result is null, empty or failed, so the
			// next chain starts counting from 0.
			_listPreloadFreqCurr = 0;
		}
	}

	/**
	 * Binds agents to rows; the row layout is inflated once per row and reused for recycled rows.
	 */
	private class AgentListAdapter extends
			ArrayAdapter<AgentInfo.Agent> {
		private int _layoutResourceId;
		private List<AgentInfo.Agent> _agentList;

		public AgentListAdapter(Context context, int layoutResourceId,
				List<AgentInfo.Agent> agentList) {
			super(context, layoutResourceId, agentList);
			_layoutResourceId = layoutResourceId;
			_agentList = agentList;
		}

		@Override
		public int getCount() {
			return _agentList.size();
		}

		@Override
		public long getItemId(int position) {
			// The row id comes from the agent's hashCode.
			return _agentList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				rowView = inflater.inflate(_layoutResourceId, parent, false);
			}

			AgentInfo.Agent agent = _agentList.get(position);

			if (agent != null) {				
				TextView countryTextView = (TextView) rowView.findViewById(R.id.countryTextView);
				// Country and payment mode come from the activity's extras, so every row shows the
				// same values; only the last three fields differ from agent to agent.
				countryTextView.setText("Country                     : " + _country);
				
				TextView paymentModeTextView = (TextView) rowView.findViewById(R.id.paymentModeTextView);
				paymentModeTextView.setText("Payment Mode       : " + _paymentMode);
				
				TextView agentBankNameTextView = (TextView) rowView.findViewById(R.id.agentBankNameTextView);
				agentBankNameTextView.setText("Agent/Bank Name : " + agent.agent);
								
				TextView branchTextView = (TextView) rowView.findViewById(R.id.branchTextView);
				branchTextView.setText("Branch                        : " + agent.branch);
				
				TextView addressTextView = (TextView) rowView.findViewById(R.id.addressTextView);
				addressTextView.setText("Address                      : " + agent.address);
			}

			return rowView;
		}
	}

}
