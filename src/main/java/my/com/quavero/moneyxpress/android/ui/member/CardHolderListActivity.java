/*
 * Lists the card holders that match a keyword and opens the chosen one for viewing. search resets
 * the paging state and marks a new search, while loadData (the EndlessListener callback) marks a
 * follow-on fetch. Both go through doSearch, which starts a SearchTask unless one is already
 * running. The task fetches members through MemberBLL in the background and, on a new search,
 * installs a fresh list adapter; it then chains further fetches until _listPreloadFreqCurr reaches
 * _listPreloadFreq. The fields _searchTask, _newSearch and _listPreloadFreqCurr are shared between
 * the activity and the task's UI-thread callbacks, and decide whether a call cancels, skips or
 * chains.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.rensano.android.common.net.NetUtil.ConnectionPreference;
import com.rensano.android.common.util.Util;
import com.rensano.android.ui.EndlessListView;
import com.rensano.android.ui.EndlessListView.EndlessListener;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.member.MemberBLL;
import my.com.quavero.moneyxpress.android.info.member.MemberInfo;
import my.com.quavero.moneyxpress.android.info.member.MemberInfo.Member;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class CardHolderListActivity extends SherlockActivity implements EndlessListener
{
	//GUI
	protected TextView _specialHeaderTextView;
	protected EndlessListView<Member> _memberListView;
	protected EditText _searchEditText;
	protected ImageButton _searchButton;
	protected ProgressBar _searchProgressBar;
	
	//attribute
	protected Boolean _actionBarEnabled = true;
	/**
	 * Nothing in this activity assigns it, so the task always receives the text "0" as its first
	 * argument.
	 */
	protected int _parentCardHolderListAction = 0;
	protected String _keywordSearch = "";
	/**
	 * True for a user-started search, false for endless-list and preload fetches; it decides
	 * whether doSearch cancels a running task or backs off, and whether onPostExecute replaces the
	 * list and shows the not-found toast.
	 */
	protected Boolean _newSearch = true;
	protected String _prevStkCode = "";
	protected String _currDateTimeString = "";
	protected String _specialHeaderString = "";
	protected String _listMode = "";
	protected int _listBatchCount = 10;
	/**
	 * Upper bound on preload fetches chained after a search; with 10, onPostExecute chains while
	 * _listPreloadFreqCurr runs 0 to 9, so up to ten extra fetches follow one search.
	 */
	protected int _listPreloadFreq = 10;
	/**
	 * Counts the chained fetches; while it is above zero, setEnabled ignores disable requests.
	 */
	protected int _listPreloadFreqCurr = 0;
	
	//task
	protected SearchTask _searchTask = null;
	/**
	 * Passed to getCardHolderByKeyword together with _keywordSearch on every fetch.
	 */
	protected String _userId = "";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_holder_list);
        
        // These preferences are read once here; _listMode is read again on each search.
        _userId = Prefs.getUserUid(CardHolderListActivity.this);
        _listMode = Prefs.getLayoutCardHolderListItem(CardHolderListActivity.this);
        _listBatchCount = Prefs.getCaCardHolderListBatchCount(CardHolderListActivity.this);
        
        //setup actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
        
        //configure GUI objects
        _searchEditText = (EditText) findViewById(R.id.searchEditText);
        _searchButton = (ImageButton) findViewById(R.id.searchButton);
        _specialHeaderTextView = (TextView) findViewById(R.id.specialHeaderTextView);
        _memberListView = (EndlessListView<Member>) findViewById(R.id.endlessListView);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        
        // Registers this activity as the list's EndlessListener, whose loadData callback starts a
        // follow-on fetch.
        _memberListView.setListener(this);  
        _memberListView.setLoadingView(R.layout.endless_list_loading);
        _searchProgressBar.setVisibility(View.INVISIBLE);
        _specialHeaderTextView.setVisibility(View.GONE);
        
        //configure GUI events
        _memberListView.setOnItemClickListener(new OnItemClickListener() 
		{
    		@Override
    		public void onItemClick(AdapterView<?> adapter, View v, int position, long arg) 
    		{
    			onListItemClick(adapter, v, position, arg);   			
    		}	
		});  
        
        //first load
        search(null);
        
        TextView parentDbcodeTextView = (TextView)findViewById(R.id.parentDbcodeTextView);
        parentDbcodeTextView.setVisibility(View.GONE);
    }
    
    /**
     * The View argument is unused, so onCreate and the refresh menu call it with null.
     */
    public void search(View v)
    {
    	//init params
    	_keywordSearch = _searchEditText.getText().toString();
    	_newSearch = true;
    	_prevStkCode = "";
    	_currDateTimeString = Util.GetCurrentDateTimeString();
    	_specialHeaderString = "";
    	_listMode = Prefs.getLayoutCardHolderListItem(CardHolderListActivity.this); //refresh list display type
    	_listPreloadFreqCurr = 0;
        
        //run task
        try
        {
        	// Any exception from doSearch is shown as a toast carrying the exception message.
        	doSearch();
        }    	        	
        catch (Exception ex)
        {
        	Toast.makeText(CardHolderListActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * A running task is replaced only for a new search; a follow-on fetch returns without starting
     * anything while one is in flight.
     */
    private void doSearch() throws Exception
    {
    	if(_searchTask != null)
    	{
    		if(_newSearch)
    			cancelSearch();//force cancel
    		else
    			return;
    	}
    	
    	// Without a network no task starts, and the spinner that loadData may have shown is hidden
    	// again.
    	if (!NetUtil.checkNetworkConnection(CardHolderListActivity.this, ConnectionPreference.ANY))
		{
			Toast.makeText(CardHolderListActivity.this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();//send error message
			_searchProgressBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			// The field is replaced before the cancelled task's onCancelled runs, so that
			// callback's identity check leaves this new task in place.
			_searchTask = new SearchTask();
    		String cardHolderListActionParam = Integer.toString(_parentCardHolderListAction);
			
			//proceed execute task, launch search
			_searchTask.execute(cardHolderListActionParam, _keywordSearch);
		}
    }
        
    /**
     * cancel(true) may interrupt the running thread; _searchTask is cleared later by onCancelled,
     * not here.
     */
    private void cancelSearch()
    {
    	if(_searchTask != null)
    		_searchTask.cancel(true);      		
    }
    
    @Override
	public void loadData() 
    {
    	// A page load is skipped while a search is still running.
    	if (_searchTask != null) {
    		return;
    	}
    	_searchProgressBar.setVisibility(View.VISIBLE);
		// Marks a follow-on fetch, so doSearch cancels nothing and onPostExecute keeps the current
		// adapter.
		_newSearch = false;
        
        //run task
        try
        {
        	doSearch();
        }    	        	
        catch (Exception ex)
        {
        	Toast.makeText(CardHolderListActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }		
	}
    
	public void onListItemClick(AdapterView<?> parent, View v, int position, long id) 
	{  
		// The progress bar serves as the busy flag: it is visible while a new search or a loadData
		// fetch runs.
		if(_searchProgressBar.getVisibility()==View.VISIBLE)
			return;//avoid click search in progress
		
		cancelSearch();
		
		EndlessListView<Member> memberListView = (EndlessListView<Member>)findViewById(R.id.endlessListView);
		// The position from the click listener is looked up through the list view's adapter.
		Member member = (Member)memberListView.getItemAtPosition(position);
		
		// Passes the fixed action "View Card Holder" plus each Member field under its own string
		// key.
		Intent activity = new Intent(this, RegisterCardHolderNew1Activity.class);
		activity.putExtra("action",  "View Card Holder");
		activity.putExtra("memberNo",  member.member_no);
		activity.putExtra("fullName",  member.fullname);
		activity.putExtra("passportNo",  member.passport_no);
		activity.putExtra("phoneCountryCode",  member.phone_country_code);
		activity.putExtra("phone",  member.phone);
		activity.putExtra("nationality",  member.nationality);
		activity.putExtra("dateOfBirth",  member.birth_date_string);
		activity.putExtra("gender",  member.gender);
		activity.putExtra("fullAddress",  member.add);
		activity.putExtra("postcode",  member.postcode);
		activity.putExtra("city",  member.city);
		activity.putExtra("state",  member.state);
		activity.putExtra("country",  member.country);
		activity.putExtra("cardNo",  member.card_no);
		activity.putExtra("title",  member.title);
		activity.putExtra("others",  member.other_title);
		activity.putExtra("email",  member.e_mail);
		activity.putExtra("motherMiddleName",  member.mother_middle_name);
		activity.putExtra("occupationType",  member.occupation_type);
		activity.putExtra("position",  member.position);
		activity.putExtra("compName",  member.comp_name);
		activity.putExtra("officeAddress",  member.off_add);
		activity.putExtra("officePostcode",  member.off_postcode);
		activity.putExtra("officeState",  member.off_state);
		activity.putExtra("officeCountry",  member.off_country);
		activity.putExtra("officePhoneCountryCode",  member.off_phone_country_code);
		activity.putExtra("officePhone",  member.off_phone);
		activity.putExtra("officePhoneExt",  member.off_phone_ext);
		activity.putExtra("businessNature",  member.business_nature);
		startActivity(activity);
	}
	
	/**
	 * Enabling always applies; disabling applies only when no preload is in progress. Example: a
	 * first search disables at count 0, then the chained fetch at count 1 leaves the controls
	 * enabled.
	 */
	private void setEnabled(Boolean enabled)
	{
		if(_listPreloadFreqCurr <= 0 || enabled)//force enable on preload count is 0
		{
			_searchEditText.setEnabled(enabled);
			_searchButton.setEnabled(enabled);
			_actionBarEnabled = enabled;
		}
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
		//create the menu from resource
		getSupportMenuInflater().inflate(R.menu.card_holder_list_actionbar, menu);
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
		// While disabled, menu taps are consumed and do nothing.
		if(_actionBarEnabled==false) //avoid full click
			return true;
		
		// Any running search is cancelled first, even for items handed to the superclass.
		cancelSearch(); //forced cancel search on menu click
		
		switch (item.getItemId()) 
		{
			case android.R.id.home: //up button
		        finish();
		        return true;
		        
			case R.id.refreshMenu:
		        search(null); //search again
		        return true;
			
			default:
		        return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches the member list off the UI thread; progress is unused, and the result is the list,
	 * or null on failure.
	 */
	private class SearchTask extends AsyncTask<String, Integer, List<Member>> 
	{
		/**
		 * Holds any exception from doInBackground so that onPostExecute can report it on the UI
		 * thread.
		 */
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// setEnabled skips the disable during preloading; the spinner is shown here only for
			// new searches, because loadData shows it itself.
			setEnabled(false);						
			if(_newSearch)
				_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Member> doInBackground(String... args) 
		{						
			List<Member> result = null;			
			try
			{
				MemberBLL memberBLL = new MemberBLL(CardHolderListActivity.this);
				// Reads the activity fields directly; only search reassigns _keywordSearch, so
				// follow-on fetches reuse the last keyword.
				result = memberBLL.getCardHolderByKeyword(_userId, _keywordSearch);
			}
			catch(Exception ex)
			{
				// Leaves result null; onPostExecute checks _exception first, so the failure is not
				// reported as a null result.
				_exception = ex;
			}
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);					
		}
		
		@Override
		protected void onCancelled() 
		{						
			// Clears the field only if no newer task has replaced this one.
			if(_searchTask == this)
				_searchTask = null;
		}

		@Override
		protected void onPostExecute(List<Member> result) 
		{
			super.onPostExecute(result);
			
			// Cleared first so that the chained doSearch below is not blocked by this finished
			// task.
			_searchTask = null;
			// A new search wipes the header and list before any outcome is shown, so an error or
			// empty result leaves the list empty.
			if(_newSearch)
			{
				Common.clearTextView(_specialHeaderTextView);
				Common.clearListView(_memberListView);
			}
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = CardHolderListActivity.this;
			// Outcomes are checked in order: exception, null, empty, then results; an empty
			// follow-on fetch shows nothing.
			if(_exception!=null)
			{
				Common.handleException(context, _exception);
			}
			else if(result==null)
			{
				Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
			}
			else if(result.size()<=0)
			{
				if(_newSearch)
					Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
			}
			else
			{				
				if(_newSearch)
				{
					//set the special header
					if(!Util.StringIsNullOrEmpty(_specialHeaderString))
					{
						_specialHeaderTextView.setVisibility(View.VISIBLE);
						_specialHeaderTextView.setText(_specialHeaderString);
					}
					else
					{
						_specialHeaderTextView.setVisibility(View.GONE);
					}
					
					int layoutResourceId = R.layout.card_holder_list_item;
					CardHolderListAdapter cardHolderListAdapter = new CardHolderListAdapter(
							CardHolderListActivity.this, 
							layoutResourceId, 
							result);
					
					// Only a new search sets an adapter.
					_memberListView.setAdapter(cardHolderListAdapter);
				}	
				
				//preload next batch
				if(_listPreloadFreqCurr<_listPreloadFreq)
				{
					_listPreloadFreqCurr++;
					_newSearch = false;
					
					// Failures of the chained call are dropped without a toast.
					try
			        {
			        	doSearch();
			        }    	        	
			        catch (Exception ex)
			        {
			        }
					// Returns before the reset so the count carries into the next completion.
					return;
				}					
			}
			
			// Reached after the last chained fetch, or after any error, null or empty result, so
			// the next search starts preloading from zero.
			_listPreloadFreqCurr = 0; //reset preload count
		}
	}

	/**
	 * Binds each Member to a card_holder_list_item row, showing labelled, trimmed fields.
	 */
	private class CardHolderListAdapter extends ArrayAdapter<MemberInfo.Member> 
	{
		private List<Member> _memberList;
		private int _layoutResourceId;

		public CardHolderListAdapter(Context context, int layoutResourceId, List<Member> memberList)
		{
			super(context, layoutResourceId, memberList);
			_layoutResourceId = layoutResourceId;
			_memberList = memberList;
		}
		
		@Override
		public int getCount() 
		{
			// Counts the list it was given, which is the same list handed to the superclass.
			return _memberList.size();
		}

		@Override
		public long getItemId(int position) 
		{		
			// Row ids come from each Member's hashCode, not from its position.
			return _memberList.get(position).hashCode();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			// A recycled row is reused; a fresh one is inflated without attaching it, because the
			// list attaches it.
			if (view == null)
			{
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());				
				view = layoutInflater.inflate(_layoutResourceId, parent, false);
			}
						
			Member card = _memberList.get(position); 
			// A null entry leaves the row showing whatever a recycled view last held.
			if (card != null)
			{
				TextView cardNoTextView = (TextView) view.findViewById(R.id.cardNoTextView);
				String cardNoString = card.card_no.trim();
				cardNoTextView.setText("Card No.          : " + cardNoString);
				
				TextView fullNameTextView = (TextView) view.findViewById(R.id.fullNameTextView);
				String fullNameString = card.fullname.trim();
				fullNameTextView.setText("Name               : " + fullNameString);
				
				TextView passportNoTextView = (TextView) view.findViewById(R.id.passportNoTextView);
				String passportNoString = card.passport_no.trim();
				passportNoTextView.setText("Passport No. : " + passportNoString);
				
				TextView phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
				String phoneString = card.phone.trim();
				phoneTextView.setText("Handphone    : " + phoneString);
				
				TextView emailTextView = (TextView) view.findViewById(R.id.emailTextView);
				String emailString = card.e_mail.trim();
				emailTextView.setText("Email                : " + emailString);
				
				TextView addressTextView = (TextView) view.findViewById(R.id.addressTextView);
				String addressString = card.add.trim();
				addressTextView.setText("Address          : " + addressString);
				
				TextView nationalityTextView = (TextView) view.findViewById(R.id.nationalityTextView);
				String nationalityString = card.nationality.trim();
				nationalityTextView.setText("Nationality      : " + nationalityString);
			}
			
			return view;
		}
	}   
}
