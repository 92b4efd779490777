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
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.mobiletopup.TransferAgentAirtimeActivity;

/**
 * Shows the agents sponsored by the current user and opens the airtime transfer screen for the one
 * tapped. Batches arrive through the EndlessListener callback and after each finished search.
 */
public class SponsorAgentListActivity extends SherlockActivity implements com.rensano.android.ui.EndlessListView.EndlessListener
{

	protected EndlessListView<ArmasterInfo.Armaster>	_armasterListView;
	protected ImageButton	_searchButton;
	protected EditText	_searchEditText;
	protected ProgressBar	_searchProgressBar;
	protected Boolean	_actionBarEnabled		= true;
	protected int _parentCardHolderListAction = 0;
	protected String	_keywordSearch		= "";
	protected Boolean	_newSearch		= true;
	protected String	_prevStkCode		= "";
	protected String	_currDateTimeString	= "";
	protected String	_specialHeaderString	= "";
	protected String	_listMode		= "";
	protected int	_listBatchCount		= 10;
	protected int	_listPreloadFreq		= 10;
	protected int	_listPreloadFreqCurr			= 0;
	protected SearchTask _searchTask		= null;
	protected String _userId = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// get user id
		_userId = Prefs.getUserUid(this);

		// set the layout
		setContentView(R.layout.sponsor_agent_list);

		// get list mode
		_listMode = Prefs.getLayoutCardHolderListItem(this);
		_listBatchCount = Prefs.getCaCardHolderListBatchCount(this);

		// setup the action bar to be displayed
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// get search edit text view, search button, and list view
		_searchEditText = (EditText) findViewById(R.id.searchEditText);
		_searchButton = (ImageButton) findViewById(R.id.searchButton);
		_armasterListView = (EndlessListView<ArmasterInfo.Armaster>) findViewById(R.id.endlessListView);

		// get search progress bar
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);

		// set the listener for the list view
		_armasterListView.setListener(this);

		_armasterListView.setLoadingView(R.layout.endless_list_loading);

		_searchProgressBar.setVisibility(View.INVISIBLE);

		_armasterListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg)
			{
				onListItemClick(adapter, view, position, arg);
			}
		});

		// call search out of convenience to fill the list on start
		search(null);
	}

	/**
	 * Starts a fresh search: the keyword is re-read, the preload counter is reset to zero and
	 * _newSearch is set so the list will be cleared and re-bound. It can be called with null, as
	 * onCreate and the refresh menu do.
	 */
	public void search(View v)
	{
		_keywordSearch = _searchEditText.getText().toString();

		_newSearch = true;

		_prevStkCode = "";

		_currDateTimeString = Util.GetCurrentDateTimeString();
		_specialHeaderString = "";

		_listMode = Prefs.getLayoutCardHolderListItem(this);

		_listPreloadFreqCurr = 0;

		// execute search
		try
		{
			doSearch();
		}
		catch (Exception e)
		{
			Toast.makeText(SponsorAgentListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void doSearch() throws Exception
	{
		// Only one SearchTask may exist at a time. A new search cancels the running one, while a
		// batch request made during a running task is dropped.
		if (_searchTask != null)
		{
			// No search task is allowed to run in parallel
			// If current search is for loading new batch, just return and forget
			// else if new search, cancel currently running search and proceed with the new search

			if (_newSearch)
			{
				// User specifies a new search, cancel currently running search task
				cancelSearch();
			}
			else
			{
				return;
			}
		}

		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY))
		{
			Toast.makeText(SponsorAgentListActivity.this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
			_searchProgressBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			_searchTask = new SearchTask();
			// The first argument is ignored by doInBackground, which reads _userId and
			// _keywordSearch from the activity fields instead.
			_searchTask.execute(new String[] { Integer.toString(_parentCardHolderListAction), _keywordSearch });
		}
	}

	private void cancelSearch()
	{
		if (_searchTask != null)
		{
			_searchTask.cancel(true);
		}
	}

	/**
	 * Called automatically by the list view
	 */
	@Override
	public void loadData()
	{
		// A page load is skipped while a search is still running.
		if (_searchTask != null) {
			return;
		}
		_searchProgressBar.setVisibility(View.VISIBLE);
		_newSearch = false;

		// execute search
		try
		{
			doSearch();
		}
		catch (Exception e)
		{
			Toast.makeText(SponsorAgentListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void onListItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Taps are ignored while the progress bar is visible, which covers a new search and any
		// batch load started from loadData.
		if (_searchProgressBar.getVisibility() != View.VISIBLE)
		{
			// cancel currently running search task if any
			cancelSearch();

			EndlessListView<ArmasterInfo.Armaster> armasterListView = ((EndlessListView<ArmasterInfo.Armaster>) findViewById(R.id.endlessListView));
			ArmasterInfo.Armaster armaster = (ArmasterInfo.Armaster) armasterListView.getItemAtPosition(position);

			Intent intent = new Intent(this, TransferAgentAirtimeActivity.class);
			intent.putExtra("name", armaster.name.trim());
			// The country code and number are joined with no separator, matching what the row
			// shows.
			intent.putExtra("phone", armaster.phone_country_code + armaster.phone);
			intent.putExtra("dbcode", armaster.dbcode);
			startActivity(intent);
		}
	}

	/**
	 * Disabling is skipped once a preload chain has begun (_listPreloadFreqCurr above 0), so each
	 * chained task does not disable the controls again. Enabling always goes through.
	 */
	private void setEnabled(Boolean enabled)
	{
		// while preloading further batches, the controls stay disabled
		if ((_listPreloadFreqCurr <= 0) || enabled)
		{
			_searchEditText.setEnabled(enabled);
			_searchButton.setEnabled(enabled);

			_actionBarEnabled = enabled;
		}
	}

	/*
	 * Action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.credit_log_list_actionbar, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		// While a search is running every menu item, including Up, is swallowed and reports as
		// handled.
		if (_actionBarEnabled)
		{
			cancelSearch();

			switch (item.getItemId())
			{
				case android.R.id.home:
					finish();
					result = true;
					break;
				case R.id.refreshMenu:
					search(null);
					result = true;
					break;
				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}

		return result;
	}

	/**
	 * Shows each Armaster as two text rows. Item ids come from the element hashCode, so equal
	 * elements share an id.
	 */
	private class ArmasterListAdapter extends ArrayAdapter<ArmasterInfo.Armaster>
	{
		private int									_layoutResourceId;
		private List<ArmasterInfo.Armaster>			_armasterList;

		public ArmasterListAdapter(Context context, int layoutResourceId, List<ArmasterInfo.Armaster> armasterList)
		{
			super(context, layoutResourceId, armasterList);

			_layoutResourceId = layoutResourceId;
			_armasterList = armasterList;
		}

		@Override
		public int getCount()
		{
			return _armasterList.size();
		}

		@Override
		public long getItemId(int position)
		{
			return _armasterList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			// first check to see if the view is null. if so, we have to inflate it.
			// to inflate it basically means to render, or show, the view.
			if (view == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(_layoutResourceId, parent, false);
			}

			// get the armaster for this row
			ArmasterInfo.Armaster armaster = _armasterList.get(position);

			// A null element in the list still returns the row view, which keeps any text from the
			// recycled view.
			if (armaster != null)
			{
				// get the UI widgets.
				TextView phoneNoTextView = (TextView) view.findViewById(R.id.phoneNoTextView);
				phoneNoTextView.setText("Phone No. : " + armaster.phone_country_code + armaster.phone + "  Nick Name : " + armaster.nick_name);

				TextView fullNameTextView = (TextView) view.findViewById(R.id.fullNameTextView);
				fullNameTextView.setText("Full Name : " + armaster.name);
			}

			return view;
		}

	}

	private class SearchTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>>
	{
		private Exception	_exception				= null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			setEnabled(false);

			// only show progress bar for a new search
			if (_newSearch)
			{
				_searchProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<ArmasterInfo.Armaster> doInBackground(String... searchInputs)
		{
			List<ArmasterInfo.Armaster> result = null;

			try
			{
				ArmasterBLL _armasterBLL = new ArmasterBLL(SponsorAgentListActivity.this);
				result = _armasterBLL.getArmasterBySponsorCode(_userId, _keywordSearch);
			}
			catch (Exception e)
			{
				_exception = e;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		/**
		 * Once cancelled the task clears the slot, so doSearch can start another one.
		 * onPostExecute does not run for a cancelled task.
		 */
		@Override
		protected void onCancelled()
		{
			// called with _searchTask.cancel()
			// only when _searchTask is executing, cancel has any effect

			if (_searchTask == this)
			{
				_searchTask = null;
			}
		}

		@Override
		protected void onPostExecute(List<ArmasterInfo.Armaster> armasterList)
		{
			super.onPostExecute(armasterList);

			// The slot is cleared before the preload below calls doSearch. Otherwise that call
			// would find a task present with _newSearch false and return.
			_searchTask = null;

			// only clear view for a new search
			if (_newSearch)
			{
				// A continuation keeps the existing rows, but its result is not added to the
				// adapter. Only a new search binds an adapter.
				Common.clearListView(_armasterListView);
			}

			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			final Context context = SponsorAgentListActivity.this;

			if (_exception != null)
			{
				Common.handleException(context, _exception);
			}
			else if (armasterList == null)
			{
				Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
			}
			else if (armasterList.size() <= 0)
			{
				// An empty batch after the first one is silent and ends the preload chain through
				// the reset below.
				if (_newSearch)
				{
					Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				// set the adapter to the list view
				if (_newSearch)
				{
					int listItemLayout = R.layout.sponsor_agent_list_item;
					ArmasterListAdapter armasterAdapter = new ArmasterListAdapter(SponsorAgentListActivity.this, listItemLayout, armasterList);
					_armasterListView.setAdapter(armasterAdapter);
				}

				// After a non-empty result up to _listPreloadFreq more searches (10) are chained
				// on their own. The early return keeps the counter, and it is reset only when the
				// chain stops.
				if (_listPreloadFreqCurr < _listPreloadFreq)
				{
					_listPreloadFreqCurr++;
					_newSearch = false;

					try
					{
						doSearch();
					}
					catch (Exception e)
					{
						// a failed preload just ends the preload chain
					}

					return;
				}
			}

			// This is reached on an error, a null or empty result, or when the preload limit is
			// hit.
			_listPreloadFreqCurr = 0;
		}
	}
}
