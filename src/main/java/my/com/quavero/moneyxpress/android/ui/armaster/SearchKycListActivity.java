/*
 * Shows a searchable list of KYC records for the current user. A tap passes the chosen record and
 * its beneficiary details to the send-transaction screen. A search resets shared fields and runs
 * one SearchTask at a time through doSearch; the task queries KycBLL in the background and fills
 * the EndlessListView through SearchKYCListAdapter. The fields _newSearch, _searchTask and
 * _listPreloadFreqCurr are shared between the activity and the task; they decide whether a result
 * replaces the list, whether another search may start and whether controls get disabled. An empty
 * result closes this screen and opens KYC registration instead.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;
import com.rensano.android.ui.EndlessListView;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.kyc.KycBLL;
import my.com.quavero.moneyxpress.android.info.kyc.KycInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.kyc.RegisterKYCNew1Activity;

/**
 * Registered as the list's listener in onCreate, which makes loadData the list's callback.
 */
public class SearchKycListActivity extends SherlockActivity
    implements
    	EndlessListView.EndlessListener
{
	/**
	 * Cleared while a search runs; while it is false onOptionsItemSelected ignores every menu
	 * item, including Up.
	 */
	protected Boolean _actionBarEnabled = true;
	protected int _parentKycListAction = 0;
	protected String _keywordSearch = "";
	
	/**
	 * True when the next finished task should clear the list and install a new adapter; loadData
	 * and the follow-up chain set it to false.
	 */
	protected Boolean _newSearch = true;
	protected String _prevKyc = "";
    protected String _currDateTimeString = "";
    protected String _listMode = "";
	protected int _listBatchCount = 10;
    /**
     * _listPreloadFreq caps how many follow-up searches onPostExecute chains after a non-empty
     * result, and _listPreloadFreqCurr counts them; while the count is above zero, setEnabled
     * ignores requests to disable the controls.
     */
    protected int _listPreloadFreq = 10;
	protected int _listPreloadFreqCurr = 0;
	
    protected EditText _searchEditText;
    protected ImageButton _searchButton;
    protected EndlessListView<KycInfo.Kyc> _kycListView;
    protected ProgressBar _searchProgressBar;
    
    /**
     * The running task, or null. doSearch and loadData treat null as meaning a search may start;
     * onPostExecute and onCancelled clear it.
     */
    protected SearchTask _searchTask = null;

    
    protected String _userId = "";

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        _userId = Prefs.getUserUid(this);

        setContentView(R.layout.search_kyc_list);
        
        _listMode = Prefs.getLayoutCardHolderListItem(this);
        _listBatchCount = Prefs.getCaCardHolderListBatchCount(this);
        
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
        _searchEditText = (EditText) findViewById(R.id.searchEditText);
        _searchButton = (ImageButton) findViewById(R.id.searchButton);
        _kycListView = (EndlessListView<KycInfo.Kyc>) findViewById(R.id.endlessListView);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        
        _kycListView.setListener(this);
        _kycListView.setLoadingView(R.layout.endless_list_loading);
        _kycListView.setOnItemClickListener(
    		new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    			{
    				onListItemClick(parent, view, position, id);
    			}
    		}
    	);
       
    
        // Hidden first; the initial search's onPreExecute shows it again because that search is
        // new.
        _searchProgressBar.setVisibility(View.INVISIBLE);
        
        _searchEditText.requestFocus();
        // The View argument is not used, so null is passed; the first search runs with the text
        // box still empty.
        search(null);
    }

    
    /**
     * Starts a fresh search with the box text: it marks the search as new, resets the follow-up
     * counter and calls doSearch, which cancels any running task first. Errors from doSearch
     * appear as a toast.
     */
    public void search(final View view)
    {
    	_keywordSearch = _searchEditText.getText().toString();
    	_newSearch = true;
    	_prevKyc = "";
        _currDateTimeString = Util.GetCurrentDateTimeString();
        _listMode = Prefs.getLayoutCardHolderListItem(this);
        _listPreloadFreqCurr = 0;
        
        try
        {
        	doSearch();
        }
    	catch (Exception e)
    	{
            Toast.makeText(
        		SearchKycListActivity.this, e.getMessage(), Toast.LENGTH_LONG
    		).show();
    	}
    }
    
    
    /**
     * Keeps one task at a time: a new search cancels the running one, while a follow-up or page
     * load returns at once if a task is still set. cancelSearch does not clear the field. It is
     * overwritten below, and the old task's onCancelled then leaves it alone because that task is
     * no longer current.
     */
    private void doSearch() throws Exception
    {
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
    	
        // With no connection a message is shown and the progress bar hidden; any running task has
        // already been cancelled by this point.
        if (!NetUtil.checkNetworkConnection(
        		this, NetUtil.ConnectionPreference.ANY
    		)
        )
        {
            Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
            _searchProgressBar.setVisibility(View.INVISIBLE);
        }
        else
        {
        	_searchTask = new SearchTask();
        	// Both values are passed as parameters, but doInBackground reads _userId and
        	// _keywordSearch from the fields instead.
        	_searchTask.execute(Integer.toString(_parentKycListAction), _keywordSearch);
        }
    }
    
    
    /**
     * Requests cancellation with interruption; a cancelled AsyncTask finishes through onCancelled
     * rather than onPostExecute, so its result is never shown.
     */
    private void cancelSearch()
    {
    	if (_searchTask != null)
    	{
    		_searchTask.cancel(true);
    	}
    }


    /**
     * Runs with _newSearch false, so the finished task keeps the current adapter instead of
     * replacing it.
     */
    @Override
    public void loadData()
    {
    	// A page load is skipped while a search is still running.
    	if (_searchTask != null) {
    		return;
    	}
    	// Shown here because onPreExecute only shows the bar for new searches.
    	_searchProgressBar.setVisibility(View.VISIBLE);
    	_newSearch = false;
    	
        try
        {
        	doSearch();
        }
    	catch (Exception e)
    	{
            Toast.makeText(
            	SearchKycListActivity.this, e.getMessage(), Toast.LENGTH_LONG
        	).show();
    	}
    }
    
    
    /**
     * Taps are ignored while the progress bar is visible, that is during a new search or a page
     * load. Otherwise any running task is cancelled and the record is checked for a blank KYC id,
     * then for a blank beneficiary serial number, each with its own toast. Only a record with both
     * opens SendTransaction2Activity.
     */
    public void onListItemClick(
    	final AdapterView<?> parent,
    	final View view,
    	final int position,
    	final long id
	)
    {
        KycInfo.Kyc kyc;

        if (_searchProgressBar.getVisibility() != View.VISIBLE)
        {
	        cancelSearch();
	        
            EndlessListView<KycInfo.Kyc> kycListView = (EndlessListView<KycInfo.Kyc>) findViewById(R.id.endlessListView);
            kyc = (KycInfo.Kyc) kycListView.getItemAtPosition(position);
            
        	if ("".equals(kyc.kyc_id.trim()))
        	{
	            Toast.makeText(
	            	SearchKycListActivity.this, getString(R.string.searchKYCKYCIDBlank), Toast.LENGTH_LONG
	        	).show();
        	}
        	else if ("".equals(kyc.beneficiary_sno.trim()))
        	{
	            Toast.makeText(
        		SearchKycListActivity.this, getString(R.string.sendTransactionBeneficiarySnoBlank), Toast.LENGTH_LONG
        		).show();
        	}
            else
            {
            	// Each field that is trimmed must be non-null because trim is called on it; the
            	// three date strings are passed unchanged.
            	Intent intent = new Intent(this, SendTransaction2Activity.class);
        		intent.putExtra("kycID", kyc.kyc_id.trim());
        		intent.putExtra("kycNo", kyc.kyc_no.trim());
        		intent.putExtra("kycFirstName", kyc.first_name.trim());
        		intent.putExtra("kycMiddleName", kyc.middle_name.trim());
        		intent.putExtra("kycLastName", kyc.last_name.trim());
        		intent.putExtra("kycFullName", kyc.fullname.trim());
        		intent.putExtra("kycGender", kyc.gender.trim());
        		intent.putExtra("kycAddress", kyc.add.trim());
        		intent.putExtra("kycState", kyc.state.trim());
        		intent.putExtra("kycCountry", kyc.country.trim());
        		intent.putExtra("kycCity", kyc.city.trim());
        		intent.putExtra("kycPostcode", kyc.postcode.trim());
        		intent.putExtra("kycPhoneCountryCode", kyc.phone_country_code.trim());
        		intent.putExtra("kycPhone", kyc.phone.trim());
        		intent.putExtra("kycPassportNo", kyc.passport_no.trim());
        		intent.putExtra("kycPassportIssuePlace", kyc.passport_issue_country.trim());
        		intent.putExtra("kycPassportIssueDateString", kyc.passport_issue_date_string);
        		intent.putExtra("kycPassportExpiryDateString", kyc.passport_expiry_date_string);
        		intent.putExtra("kycNationality", kyc.nationality.trim());
        		intent.putExtra("kycDateOfBirthString", kyc.birth_date_string);
        		intent.putExtra("remittancePurpose", kyc.remittance_purpose.trim());
        		intent.putExtra("beneficiarySno", kyc.beneficiary_sno.trim());
        		intent.putExtra("beneficiaryFirstName", kyc.beneficiary_firstname.trim());
        		intent.putExtra("beneficiaryMiddleName", kyc.beneficiary_middlename.trim());
        		intent.putExtra("beneficiaryLastName", kyc.beneficiary_lastname.trim());
        		intent.putExtra("beneficiaryFullName", kyc.beneficiary_fullname.trim());
        		intent.putExtra("beneficiaryAddress", kyc.beneficiary_add.trim());
        		// The beneficiary country extra carries beneficiary_nationality, the same value
        		// the list row shows as the country to remit.
        		intent.putExtra("beneficiaryCountry", kyc.beneficiary_nationality.trim());
        		intent.putExtra("beneficiaryPhone", kyc.beneficiary_phone.trim());
        		intent.putExtra("relationship", kyc.beneficiary_relationship.trim());
        		intent.putExtra("paymentMode", kyc.payment_mode.trim());
        		intent.putExtra("bankAccountNo", kyc.bank_acct_no.trim());
        		intent.putExtra("payoutAgentID", kyc.payout_agent_id.trim());
        		intent.putExtra("locationID", kyc.locationid.trim());
        		intent.putExtra("bankBranch", kyc.beneficiary_bank_branch.trim());
        		intent.putExtra("bankBranchID", kyc.beneficiary_bank_branch_id.trim());
        		intent.putExtra("bankID", kyc.beneficiary_bank_id.trim());
        		intent.putExtra("bankName", kyc.beneficiary_bank_name.trim());
        		intent.putExtra("agentName", kyc.beneficiary_agent_name.trim());
        		intent.putExtra("occupation", kyc.occupation.trim());
        		intent.putExtra("customerType", kyc.customer_type.trim());
        		intent.putExtra("employerName", kyc.employer_name.trim());
        		intent.putExtra("employerType", kyc.employer_type.trim());
        		intent.putExtra("fundSource", kyc.fund_source.trim());
        		startActivity(intent);
            }
        }
    }

    
    /**
     * Enabling always applies, but disabling applies only while no follow-up chain is counting.
     * For example, after the first result the counter is 1, so the next task's setEnabled(false)
     * changes nothing and the box, button and menu stay usable.
     */
    private void setEnabled(final Boolean enabled)
    {
        if ((_listPreloadFreqCurr <= 0) || enabled)
        {
            _searchEditText.setEnabled(enabled);
        	_searchButton.setEnabled(enabled);

        	_actionBarEnabled = enabled; 
        }
    }

    
    /**
     * Runs one KYC query in the background and applies its result on the main thread; its
     * callbacks read and write the activity's fields directly.
     */
    private class SearchTask extends AsyncTask<String, Integer, List<KycInfo.Kyc>>
    {

        /**
         * Set by doInBackground on failure and checked first in onPostExecute, so an error
         * outranks the null result it leaves behind.
         */
        private Exception _exception = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            setEnabled(false);
            if (_newSearch)
            {
            	_searchProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<KycInfo.Kyc> doInBackground(final String... params)
        {
            List<KycInfo.Kyc> result;

            try
            {
                KycBLL kycBLL = new KycBLL(SearchKycListActivity.this);
                // Any exception is stored rather than thrown so that onPostExecute can report it
                // on the main thread.
                result = kycBLL.searchKYC(_userId, _keywordSearch);
            }
            catch (Exception e)
            {
                _exception = e;
                result = null;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(final Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled()
        {
            // A newer task may already have replaced the field after doSearch cancelled this one;
            // clearing it then would let a second search start beside the running one.
            if (_searchTask == this)
            {
                _searchTask = null;
            }
        }

        @Override
        protected void onPostExecute(final List<KycInfo.Kyc> result)
        {
            Context context;

            super.onPostExecute(result);

            // Cleared first so that the follow-up doSearch below is not blocked by this finished
            // task.
            _searchTask = null;
            
            if (_newSearch)
            {
	            // A new search clears the old rows before any branch runs, so an error or a null
	            // result leaves the list empty.
	            Common.clearListView(_kycListView);
            }

            // Re-enables even during a chain, because setEnabled never ignores enabling.
            setEnabled(true);
    		_searchProgressBar.setVisibility(View.INVISIBLE);

            context = SearchKycListActivity.this;
            if (_exception != null)
            {
                Common.handleException(context, _exception);
            }
            else if (result == null)
            {
                Toast.makeText(
            		context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG
                ).show();
            }
            else if (result.size() <= 0)
            {
            	// No match: go straight to KYC registration for remittance
            	context = SearchKycListActivity.this;
            	// This branch also runs when a follow-up search in the chain comes back empty.
            	// finish removes this screen, so going back from registration does not return
            	// here.
            	Intent intent = new Intent(SearchKycListActivity.this, RegisterKYCNew1Activity.class);
            	intent.putExtra("action", "Register KYC");
        		intent.putExtra("remittance", "True");
            	finish();
    			startActivity(intent);
            }
            else
            {
	            // Only a new search installs an adapter; rows from follow-up searches and page
	            // loads are not added to the existing one.
	            if (_newSearch)
	            {
	                int layoutId = R.layout.search_kyc_list_item;
	                SearchKYCListAdapter searchKYCListAdapter = new SearchKYCListAdapter(
	            		SearchKycListActivity.this, layoutId,
	            		result
	        		);
	                _kycListView.setAdapter(searchKYCListAdapter);
	            }
	            
            	// With _listPreloadFreq at its initial 10, the first non-empty result moves the
            	// counter from 0 to 1 and starts a follow-up. Each follow-up that returns rows
            	// does the same until the counter reaches 10; the comparison then fails and
            	// control falls to the reset, giving at most ten follow-ups per new search.
            	if (_listPreloadFreqCurr < _listPreloadFreq)
            	{
            		_listPreloadFreqCurr += 1;
            		_newSearch = false;
                    try
                    {
                    	// Errors are dropped here; with no connection, doSearch has already shown
                    	// its own toast.
                    	doSearch();
                    }
                	catch (Exception e)
                	{
                        // No action needed
                	}
                    // Returning skips the reset below, so the counter keeps counting across the
                    // chain.
                    return;
            	}
            }

            // Reached after an error, a null or empty result, or the end of the chain; a zero
            // counter lets the next search disable the controls again.
            _listPreloadFreqCurr = 0;
        }
    }
    

    /**
     * Keeps its own reference to the result list and uses it for the count, the item ids and the
     * row text.
     */
    private class SearchKYCListAdapter extends ArrayAdapter<KycInfo.Kyc>
    {

        private int _layoutResourceId;
        private List<KycInfo.Kyc> _kycList;
        
        
        public SearchKYCListAdapter(
        	final Context context,
        	final int layoutResourceId,
        	final List<KycInfo.Kyc> kycList
        )
        {
            super(context, layoutResourceId, kycList);
            _layoutResourceId = layoutResourceId;
            _kycList = kycList;
        }

        
        @Override
        public int getCount()
        {
            return _kycList.size();
        }
        
        @Override
        public long getItemId(final int position)
        {
            // The id comes from the record's hashCode, not from its position.
            return _kycList.get(position).hashCode();
        }

        @Override
        public View getView(
    		final int position,
    		final View convertView,
    		final ViewGroup parent
		)
        {
            View view;
            LayoutInflater layoutInflater;
            KycInfo.Kyc kyc;
            TextView kycIDTextView;
            
            TextView fullNameTextView;
        	TextView passportNoTextView;
        	TextView phoneTextView;
        	TextView beneficiaryDetailsTextView;
        	TextView beneficiarySnoTextView;
        	TextView beneficiaryFullNameTextView;
        	TextView beneficiaryRemitCountryTextView;
            
            
            view = convertView;
            
            // A recycled row is reused; otherwise a row is inflated without being attached to
            // parent, since the list attaches it itself.
            if (view == null)
            {
                layoutInflater = LayoutInflater.from(getContext());
                view = layoutInflater.inflate(_layoutResourceId, parent, false);
            }
            
            kyc = _kycList.get(position);
            // For a null record the row keeps whatever text a recycled view already had.
            if (kyc != null)
            {
            	kycIDTextView = (TextView) view.findViewById(R.id.kycIdTextView);
                kycIDTextView.setText("KYC ID                      : " + kyc.kyc_id.trim());
                
                fullNameTextView = (TextView) view.findViewById(R.id.fullNameTextView);
                fullNameTextView.setText("Full Name                : " + kyc.fullname.trim());
                
                passportNoTextView = (TextView) view.findViewById(R.id.passportNoTextView);
                passportNoTextView.setText("Passport No.           : " + kyc.passport_no.trim());
                
                phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
                // Country code and number are joined with no separator, so "60" and "123456" give
                // "60123456".
                phoneTextView.setText("Contact No.             : " + kyc.phone_country_code.trim() + kyc.phone.trim());
                
                beneficiaryDetailsTextView = (TextView) view.findViewById(R.id.beneficiaryDetailsTextView);
                beneficiaryDetailsTextView.setText("Beneficiary Details");
                
                beneficiarySnoTextView = (TextView) view.findViewById(R.id.beneficiarySnoTextView);
                beneficiarySnoTextView.setText("Beneficiary Sno       : " + kyc.beneficiary_sno.trim());
                
                beneficiaryFullNameTextView = (TextView) view.findViewById(R.id.beneficiaryFullNameTextView);
                beneficiaryFullNameTextView.setText("Full Name                  : " + kyc.beneficiary_fullname.trim());
                
                beneficiaryRemitCountryTextView = (TextView) view.findViewById(R.id.beneficiaryRemitCountryTextView);
                beneficiaryRemitCountryTextView.setText("Country To Remit    : " + kyc.beneficiary_nationality.trim());
            }

            return view;
        }
    }

    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getSupportMenuInflater().inflate(
    		R.menu.credit_log_list_actionbar, menu
		);
        
        return true;
    }

    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // Returns true with no changes, so the menu is shown as inflated.
        return true;
    }
    
    
    /**
     * While _actionBarEnabled is false, every item, including Up, is consumed with true and
     * nothing happens. Otherwise any running search is cancelled first. Then Up closes the screen,
     * refresh starts a new search with the current box text, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result;

        result = true;
        if (_actionBarEnabled)
        {
        	cancelSearch();
        	
            switch (item.getItemId())
            {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.refreshMenu:
                    search(null);
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        
        return result;
    }   
}
