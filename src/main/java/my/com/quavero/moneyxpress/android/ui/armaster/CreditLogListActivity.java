/*
 * Shows the signed-in user's credit log as a list and reloads it on demand. search resets the
 * shared search state and calls doSearch, which starts SearchTask. The task fetches entries
 * through CreditLogBLL using _userId and _keywordSearch, and on a new search onPostExecute
 * installs a CreditLogListAdapter. After a non-empty result, onPostExecute chains further doSearch
 * calls with _newSearch false, up to _listPreloadFreq times; loadData starts the same kind of
 * follow-up when the list reaches its end. A non-null _searchTask marks a running task: a new
 * search cancels it, while a follow-up is skipped.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;
import com.rensano.android.ui.EndlessListView;

import java.text.SimpleDateFormat;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.CreditLogBLL;
import my.com.quavero.moneyxpress.android.info.armaster.CreditLogInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class CreditLogListActivity extends SherlockActivity implements EndlessListView.EndlessListener
{
	protected EditText _searchEditText;
	protected TextView _specialHeaderTextView;
	protected EndlessListView<CreditLogInfo.CreditLog> _creditLogListView;
	protected ProgressBar _searchProgressBar;
	protected ImageButton _searchButton;
	/**
	 * While false, onOptionsItemSelected consumes every menu item without acting, so refresh and
	 * Up do nothing while controls are disabled.
	 */
	protected Boolean _actionBarEnabled = true;
	/**
	 * Sent as the first execute argument, but doInBackground reads its query from fields rather
	 * than from params.
	 */
	protected int _parentCardHolderListAction = 0;
	protected String _keywordSearch = "";
	/**
	 * True for a search started from search and false for follow-up loads. When true,
	 * onPostExecute clears the list and installs a fresh adapter; when false, it leaves the list
	 * as it is.
	 */
	protected Boolean _newSearch = true;
	protected String _prevStkCode = "";
	protected String _currDateTimeString = "";
	protected String _specialHeaderString = "";
	protected String _listMode = "";
	protected int _listBatchCount = 10;
	/**
	 * Caps the chained follow-up searches after a non-empty result. With 10, the counter climbs
	 * from 0 to 10 over ten follow-ups, and the next non-empty result resets it to 0.
	 */
	protected int _listPreloadFreq = 10;
	/**
	 * Counts follow-ups in the current chain. While it is above zero, setEnabled ignores requests
	 * to disable, so the controls stay usable during preloading.
	 */
	protected int _listPreloadFreqCurr = 0;
	/**
	 * Non-null while a task is running. onPostExecute or onCancelled clears it, and doSearch and
	 * loadData check it to avoid overlapping loads.
	 */
	protected SearchTask _searchTask = null;
	protected String _userId = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
		// Get userId
        _userId = Prefs.getUserUid(this);
        
        setContentView(R.layout.credit_log_list);
        
        // Get list settings
        _listMode = Prefs.getLayoutCardHolderListItem(this);
        _listBatchCount = Prefs.getCaCardHolderListBatchCount(this);
        
		// Sherlock Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        // Link to controls
        _searchEditText = (EditText)findViewById(R.id.searchEditText);
        _searchButton = (ImageButton)findViewById(R.id.searchButton);
        _specialHeaderTextView = (TextView)findViewById(R.id.specialHeaderTextView);
        _creditLogListView = (EndlessListView<CreditLogInfo.CreditLog>)findViewById(R.id.endlessListView);
        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        
        // Setup listener
        _creditLogListView.setListener(this);
        // Setup loding view
        _creditLogListView.setLoadingView(R.layout.endless_list_loading);
        
        // Hide searchProgressBar
        _searchProgressBar.setVisibility(View.INVISIBLE);
        // Hide specialHeaderTextView
        _specialHeaderTextView.setVisibility(View.GONE);
        
        // Search credit log list
        search(null);
        
        // Hide parentDbcodeTextView
        TextView parentDbcodeTextView = (TextView)findViewById(R.id.parentDbcodeTextView);
        parentDbcodeTextView.setVisibility(View.GONE);
	}
	

	/**
	 * Search credit log list
	 * 
	 * @param view
	 */
	public void search(View view) 
	{			
		// Save the search setting first
		_keywordSearch = _searchEditText.getText().toString();
		_newSearch = true;
		_prevStkCode = "";
		_currDateTimeString = Util.GetCurrentDateTimeString();
		_specialHeaderString = "";
		_listMode = Prefs.getLayoutCardHolderListItem(this);
		_listPreloadFreqCurr = 0;
				
		try 
		{
			doSearch();
		}			
		catch (Exception e) 
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();				
		}
	}
	/**
	 * Do search
	 * @throws Exception
	 */
	private void doSearch()
			throws Exception
	{					
		// For a new search a running task is cancelled, but a follow-up just returns and nothing
		// is queued. cancelSearch leaves _searchTask set; the field is replaced a few lines below.
		if (_searchTask != null)
		{
			if (_newSearch)
			{
				cancelSearch();				
			}
			else
			{
				return;
			}
		}
		
		// Check network connection
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) 
        {
            // Hides the spinner that loadData may have shown. _searchTask stays null, so a later
            // loadData can retry.
            Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
            _searchProgressBar.setVisibility(View.INVISIBLE);
        }
        else
        {
			_searchTask = new SearchTask();
			_searchTask.execute(Integer.toString(_parentCardHolderListAction), _keywordSearch);
        }
	}
	/**
	 * Cancel previous search if running
	 */
	private void cancelSearch() 
	{
		if (_searchTask != null)
		{
			// cancel(true) may interrupt the background work. onCancelled then clears _searchTask
			// only if it still points at this task, so a newer task assigned in doSearch is left
			// alone.
			_searchTask.cancel(true);
		}
	}	

	/**
	 * Called when user has scrolled to then end of list.
	 * 
	 * Can be called on the UI thread, but should create a background thread to interact with I/O.
	 */
	@Override
	public void loadData() 
	{
		// Skip when a search is already running
		if (_searchTask != null) return;
		
		// The spinner is shown here because onPreExecute shows it only for new searches.
		_searchProgressBar.setVisibility(View.VISIBLE);
		
		_newSearch = false;
		try 
		{
			doSearch();
		}			
		catch (Exception e) 
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();				
		}
	}
	/**
	 * Enabled just the main screen
	 * 
	 * @param enabled
	 */
	private void setEnabled(Boolean enabled)
	{
		// Skip when loading data is running
		if (_listPreloadFreqCurr > 0 && !enabled) return;
		
		// Enabled controllers
		_searchEditText.setEnabled(enabled);
		_searchButton.setEnabled(enabled);
		
		_actionBarEnabled = enabled;
	}
	

	/* Create Sherlock Action Bar menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    getSupportMenuInflater().inflate(R.menu.credit_log_list_actionbar, menu);
	    
	    return true;
	}
	
	/* Create Sherlock Action Bar prepare menu */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
	{
		
	    return true;
	}
	
	// Create Sherlock Action Bar event
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (_actionBarEnabled)
		{
			// Cancel current search if running
			cancelSearch();
			
		    switch (item.getItemId()) 
		    {
	            case R.id.refreshMenu:
	               	search(null);
	                return true;	                
	            case android.R.id.home:
	            	finish();
	                return true;
		    }
		    
		    return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

				
	/* CreditLog list adapter */
	private class CreditLogListAdapter extends ArrayAdapter<CreditLogInfo.CreditLog> 
	{
	    private int _layoutResourceId;
	    private List<CreditLogInfo.CreditLog> _creditLogList;
	    
	    public CreditLogListAdapter(Context context, int layoutResourceId, List<CreditLogInfo.CreditLog> creditLogList)
	    {
	        super(context, layoutResourceId, creditLogList);
	        _layoutResourceId = layoutResourceId;
		    _creditLogList = creditLogList;
	    }
	    
	    @Override
	    public int getCount() 
	    {
	   	 return _creditLogList.size();
	   	}

	    @Override
	    public long getItemId(int position) 
	    {
	   		// The item id is the entry's hashCode, so ids depend on how CreditLog defines it.
	   		return _creditLogList.get(position).hashCode();
	   	}
	   	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {	        
	    	// Reuses a recycled row when one is given and inflates the layout only when
	    	// convertView is null.
	    	View view = convertView;	        
	        
	        if (view == null)
	        {
	            LayoutInflater inflater = LayoutInflater.from(getContext());
	    	        
	            view = inflater.inflate(_layoutResourceId, parent, false);
	        }
	        
	        CreditLogInfo.CreditLog creditLog = _creditLogList.get(position);
	        
	        if (creditLog != null) 
	        {
	            TextView actionTextView = (TextView)view.findViewById(R.id.actionTextView);
	            String action = creditLog.action.trim();
	            actionTextView.setText("Action              : " + action);
	            
	        	String createDate = "";
	            if (creditLog.create_date != null)
	            {
		            // Pattern gives a two-digit day, month and four-digit year, then a 12-hour
		            // clock with minutes and an AM/PM marker directly after. A missing date shows
		            // the label alone.
		            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mma");
		            createDate = "Date                  : " + sdf.format(creditLog.create_date);
	            }
	            else
	            {
		            createDate = "Date                  : ";
	            }
	            
	            if (!Util.StringIsNullOrEmpty(createDate))
	            {
		            TextView createDateTextView = (TextView)view.findViewById(R.id.createDateTextView);
		            createDateTextView.setText(createDate);	 
	            }
	            
	            TextView amountTextView = (TextView)view.findViewById(R.id.amountTextView);
	            amountTextView.setText("Amount (RM) : " + creditLog.amount2.trim());
	            
	            TextView creditTextView = (TextView)view.findViewById(R.id.creditTextView);
	            creditTextView.setText("Credit               : " + creditLog.credit2.trim());
	            
	            TextView dbcodeMemberToTextView = (TextView)view.findViewById(R.id.dbcodeMemberToTextView);
	            String dbcodeMemberTo = creditLog.dbcode_member_to.trim();
	            // If action is TOPUP CARD show the receiving member
	            if ("TOPUP CARD".equals(action))
	            {
	            	dbcodeMemberToTextView.setText("To                     : " + dbcodeMemberTo);
	            }
	            // If DbcodeFrom is my userId, show the receiving member
	            else if (_userId.equals(creditLog.dbcode_from))
	            {
		            dbcodeMemberToTextView.setText("To                     : " + dbcodeMemberTo);	            	
	            }
	            else 
	            {
		            dbcodeMemberToTextView.setText("From                : " + creditLog.dbcode_from);	            	
	            }
	            
	            TextView creditBeforeTextView = (TextView)view.findViewById(R.id.creditOnhandBeforeTextView);
	            TextView creditAfterTextView = (TextView)view.findViewById(R.id.creditOnhandAfterTextView);
	            // Balances follow the same side: entries sent from this user show the sender's
	            // balances before and after, and others show the receiver's.
	            if (_userId.equals(creditLog.dbcode_from))
	            {
		            creditBeforeTextView.setText("Credit Before : " + creditLog.dbcode_from_credit_before2.trim());
		            creditAfterTextView.setText("Credit After    : " + creditLog.dbcode_from_credit_after2.trim());
	            }
	            else
	            {
	            	creditBeforeTextView.setText("Credit Before : " + creditLog.dbcode_to_credit_before2.trim());
		            creditAfterTextView.setText("Credit After    : " + creditLog.dbcode_to_credit_after2.trim());	            	
	            }
	        }
	        
	        return view;
	    }
	}
	

	/* Search credit log list task */
	private class SearchTask extends AsyncTask<String, Integer, List<CreditLogInfo.CreditLog>> 
	{
		private Exception _exception = null;

		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// setEnabled ignores this disable while a preload chain is running.
			setEnabled(false);
			if (_newSearch) 
			{
				_searchProgressBar.setVisibility(View.VISIBLE);
			}
		}

		// input parameter indicate string param passed in execute() parameter
		// return value is passed to onPostExecute
		@Override
		protected List<CreditLogInfo.CreditLog> doInBackground(String... params) 
		{
			List<CreditLogInfo.CreditLog> creditLogList = null;
			
			try 
			{
				// Init business layer
				CreditLogBLL creditLogBLL = new CreditLogBLL(CreditLogListActivity.this);
				
				// Reads the query from the activity's fields, so it uses whatever _keywordSearch
				// holds when the background thread runs.
				creditLogList = creditLogBLL.getCreditLogByCode(_userId, _keywordSearch);
			}
			catch (Exception ex) 
			{
				_exception = ex;
			}
			
			return creditLogList;
		}
		
		// Update the UI or controls
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() 
		{
			// Clears the field only if no newer task has replaced this one.
			if (_searchTask == this)
			{
				_searchTask = null;
			}
		}

		@Override
		protected void onPostExecute(List<CreditLogInfo.CreditLog> result) 
		{
			super.onPostExecute(result);
			
			// Cleared first, so the doSearch call further down can start a follow-up instead of
			// returning early.
			_searchTask = null;
			// Only a new search clears the header and list; follow-up results leave both
			// untouched.
			if (_newSearch) 
			{
				// Clear last search
				Common.clearTextView(_specialHeaderTextView);
				Common.clearListView(_creditLogListView);
			}
			
			// Enabled controllers
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = CreditLogListActivity.this;
			
			if (_exception != null)
			{
				// An error, a null result and an empty result all fall through to the counter
				// reset at the end, which ends any preload chain.
				Common.handleException(context, _exception);
			}	
			else if (result == null)
			{
				Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
			}
			else if (result.size() > 0)
			{
				// Setup data for adapter
				if (_newSearch)
				{
					// The header is shown only when _specialHeaderString holds text.
					if (!Util.StringIsNullOrEmpty(_specialHeaderString))
					{
						_specialHeaderTextView.setVisibility(View.VISIBLE);
						_specialHeaderTextView.setText(_specialHeaderString);
					}
					else
					{
						_specialHeaderTextView.setVisibility(View.GONE);
					}
					
					int layoutResourceId = R.layout.credit_log_list_item;
						
					CreditLogListAdapter creditLogListAdapter = new CreditLogListAdapter(CreditLogListActivity.this, layoutResourceId, result);
					_creditLogListView.setAdapter(creditLogListAdapter);
				}
				
				// Preload new data if the number not yet reach ListPreloadFreq
				if (_listPreloadFreqCurr < _listPreloadFreq)
				{
					_listPreloadFreqCurr++;
					_newSearch = false;
					
					try 
					{
						doSearch();
					}
					catch (Exception ex) 
					{
						// Preload failures are ignored
					}
					
					// Returns before the reset at the end, so the counter carries over into the
					// next task.
					return;
				}				
				else
				{
					_listPreloadFreqCurr = 0;
				}
			}
			else if (_newSearch)
			{
				Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();				
			}
			
			_listPreloadFreqCurr = 0;
		}
	}
}
