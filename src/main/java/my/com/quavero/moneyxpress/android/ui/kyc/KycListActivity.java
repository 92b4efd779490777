/*
 * Searches KYC records by keyword, lists them, and when a row is picked opens a registration
 * screen prefilled with that customer's and beneficiary's data. SearchTask runs each search on a
 * background thread, and _searchTask holds the running task: a new search cancels it, and a page
 * load from the endless list waits for it. After a non-empty result the task chains further
 * searches, counted by _listPreloadFreqCurr up to _listPreloadFreq. Tapping a row runs
 * CheckBeneficiaryLimitTask, which asks KycBLL about the beneficiary limit only for the "Register
 * More Beneficiary" action and then builds the Intent. The shared flags _newSearch and
 * _actionBarEnabled decide whether the list is cleared and whether menu items do anything.
 */
package my.com.quavero.moneyxpress.android.ui.kyc;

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
import com.actionbarsherlock.view.MenuInflater;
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

public class KycListActivity extends SherlockActivity implements EndlessListView.EndlessListener {
	
	/**
	 * Set false while a search is running; onOptionsItemSelected then ignores menu taps.
	 */
	protected Boolean _actionBarEnabled = true;
	
	/**
	 * Sent as the first task parameter, but SearchTask.doInBackground reads the _userId and
	 * _keywordSearch fields rather than its params.
	 */
	protected int _parentKycListAction = 0;
	protected String _keywordSearch = "";
	/**
	 * True for a search started by the user, which clears and refills the list; false for page
	 * loads and chained preloads, which leave the adapter in place.
	 */
	protected Boolean _newSearch = true;
	protected String _prevKyc = "";
	protected String _currDateTimeString = "";
	protected String _listMode = "";
	protected int _listBatchCount = 10;	
	/**
	 * Upper bound on chained follow-up searches after one successful result; _listPreloadFreqCurr
	 * counts how many have run.
	 */
	protected int _listPreloadFreq = 10;
	protected int _listPreloadFreqCurr = 0;
	
	protected EditText _searchEditText;
	protected ImageButton _searchButton;
	protected EndlessListView<KycInfo.Kyc> _kycListView;
	protected ProgressBar _searchProgressBar;
	
	protected SearchTask _searchTask = null;
	
	protected String _userId = "";
	
	protected String _isExceedBeneficiaryLimit = "";
	protected String _action = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        _userId = Prefs.getUserUid(KycListActivity.this);
		
        setContentView(R.layout.search_kyc_list);
        
        _listMode = Prefs.getLayoutCardHolderListItem(this);
		_listBatchCount = Prefs.getCaCardHolderListBatchCount(this);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);   
        
        // The "action" extra picks both the title here and, on row tap, whether the limit is
        // checked and which screen opens.
        _action = getIntent().getStringExtra("action");
        
        if ("Register More Beneficiary".equals(_action))
        {
        	setTitle("Register More Beneficiary");
        }
        else
        {
        	setTitle("Edit KYC And Beneficiary");
        }
        
        _searchEditText = (EditText)findViewById(R.id.searchEditText);
        _searchButton = (ImageButton)findViewById(R.id.searchButton);
        _kycListView = (EndlessListView<KycInfo.Kyc>)findViewById(R.id.endlessListView);
        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        
        // The activity is the EndlessListView listener, so the list calls loadData() when it wants
        // more rows.
        _kycListView.setListener(this); 		
		_kycListView.setLoadingView(R.layout.endless_list_loading);
		
		_kycListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {        	 
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	KycListActivity.this.onListItemClick(parent, view, position, id);			        	
		    }
		});
		
		_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
		_searchEditText.requestFocus();
		
		// Runs an initial search with whatever the search box holds when the screen opens.
		search(null);
	}
    
	/**
	 * The View argument is not read; onCreate and the refresh menu item pass null. Resets the
	 * paging state so the next result replaces the list.
	 */
	public void search(View v)
	{
		_keywordSearch = _searchEditText.getText().toString();
		
		_newSearch = true;
		_prevKyc = "";
		
		_currDateTimeString = Util.GetCurrentDateTimeString();
		_listMode = Prefs.getLayoutCardHolderListItem(this);
		_listPreloadFreqCurr = 0;
		
		try {
			doSearch();
		} catch (Exception e) {
			Toast.makeText(KycListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void doSearch() throws Exception {
		// A running task blocks page loads (_newSearch false) but is cancelled by a new search, so
		// the latest keyword always wins.
		if (_searchTask != null) {
			if (!_newSearch)
				return;
			cancelSearch();
		}

		// With no connection a toast is shown, the progress bar is hidden and _searchTask stays null.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
			_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
		} else {
			_searchTask = new SearchTask();
			_searchTask.execute(new String[] { Integer.toString(_parentKycListAction), _keywordSearch });
		}
	}
	
	private void cancelSearch()	{
		if (_searchTask != null)
			_searchTask.cancel(true);
	}	
	
	@Override
	public void loadData() {
		// A page load is skipped while a search is still running.
		if (_searchTask != null) {
			return;
		}
		_searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		_newSearch = false;	
		
		try {
			doSearch();
		} catch (Exception e) {
			Toast.makeText(KycListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Taps are ignored while the progress bar is visible, which covers both a first search and a
	 * limit check in progress.
	 */
	public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (_searchProgressBar.getVisibility() != ProgressBar.VISIBLE) {
			// Cancels any page load or preload so it cannot touch the list while the tap is
			// handled.
			cancelSearch();

			EndlessListView<KycInfo.Kyc> kycListView = (EndlessListView<KycInfo.Kyc>)findViewById(R.id.endlessListView);
	    	KycInfo.Kyc kyc = (KycInfo.Kyc) kycListView.getItemAtPosition(position);			
			
			// Rows with a blank KYC ID are rejected before any network call.
			if ("".equals(kyc.kyc_id.trim()))
				Toast.makeText(KycListActivity.this, getString(R.string.searchKYCKYCIDBlank), Toast.LENGTH_LONG).show();
			else
			{
				checkBeneficiaryLimit(kyc);
			}
		}      	
	}	
	
	private void checkBeneficiaryLimit(KycInfo.Kyc kyc) {
		if (!NetUtil.checkNetworkConnection(KycListActivity.this, NetUtil.ConnectionPreference.ANY))
			Toast.makeText(KycListActivity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		else {
			CheckBeneficiaryLimitTask checkBeneficiaryLimitTask = new CheckBeneficiaryLimitTask();
			checkBeneficiaryLimitTask.execute(kyc);
		}
	}
	
	/**
	 * Disabling is skipped while a preload chain is running (_listPreloadFreqCurr > 0), so the
	 * search box and menu stay usable during background preloads; enabling always applies.
	 * Example: at _listPreloadFreqCurr = 3, setEnabled(false) changes nothing.
	 */
	private void setEnabled(Boolean enabled) {
		if (!(_listPreloadFreqCurr > 0 && !enabled)) {
			_searchEditText.setEnabled(enabled);
			_searchButton.setEnabled(enabled);	
			_actionBarEnabled = enabled;
		}
	}
	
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
		boolean return_value = true;
		// While disabled, every menu tap is consumed and returns true without acting.
		if (_actionBarEnabled) {
			// Any menu action first stops the running search, so refresh starts fresh and going up
			// leaves no task behind.
			cancelSearch();
			
			switch (item.getItemId()) {
				case android.R.id.home:
					finish();				
					break;
				case R.id.refreshMenu:					
					search(null);
					break;
				default:    
			    	return_value = super.onOptionsItemSelected(item);
					break;    		
			}
		}
		
		return return_value;
	}
	
	private class SearchTask extends AsyncTask<String, Integer, List<KycInfo.Kyc>> {
		Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			
			KycListActivity.this.setEnabled(false);
			// Only a new search shows the progress bar here; page loads show it in loadData().
			if (_newSearch)
				_searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
		
		@Override
		protected List<KycInfo.Kyc> doInBackground(String... params) {
			List<KycInfo.Kyc> kyc_list;
			
			try {   
				KycBLL kycBLL = new KycBLL(KycListActivity.this);
				// Any exception is kept in _exception and a null list is returned, so
				// onPostExecute reports it on the UI thread.
				kyc_list = kycBLL.searchKYC(_userId, _keywordSearch);				
			} catch (Exception e) {
				kyc_list = null;
				_exception = e;
			}
			
			return kyc_list;
		}
		
		@Override
        protected void onProgressUpdate(Integer... values) {
		    super.onProgressUpdate(values);
		}
		
		@Override
		protected void onCancelled() {
			// A new search cancels the old task and then assigns its replacement before this
			// callback runs, so the identity check stops the old task from clearing the new one.
			if (_searchTask == this)
				_searchTask = null;
		}
		
		@Override
		protected void onPostExecute(List<KycInfo.Kyc> result) {			
			super.onPostExecute(result);
			// Cleared first so the chained doSearch() below sees no running task and starts a new
			// one.
			_searchTask = null;
			
			if (_newSearch)
				Common.clearListView(_kycListView);
			
			KycListActivity.this.setEnabled(true);
			_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

			Context context = KycListActivity.this;
	    	
	    	// Checked in order: exception, null list, empty list (reported only for a new search),
	    	// then a filled list.
	    	if (_exception != null) {
	    		Common.handleException(context, _exception);
	    	} else if (result == null) {
	    		Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
	    	} else if (result.size() <= 0) {
	    		if (_newSearch)
	    			Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
	    	} else {	    		
	    		// Only a new search replaces the adapter; chained and page-load results leave the
	    		// shown list as it is.
	    		if (_newSearch) {
	    			int listItem = R.layout.search_kyc_list_item;			
	    			
					SearchKYCListAdapter adapter = new SearchKYCListAdapter(KycListActivity.this, listItem, result);
	    			_kycListView.setAdapter(adapter);
				}
	    		
	    		// Keep preloading until the preload count is reached
	    		if (_listPreloadFreqCurr < _listPreloadFreq)
	    		{
	    			// Trace with _listPreloadFreq = 10: results at counts 0 to 9 each start one
	    			// more search, the result at count 10 falls through, so a run of non-empty
	    			// results gives one search plus ten follow-ups.
	    			_listPreloadFreqCurr++;
	    			_newSearch = false;
	    			
	    			try {
						// Failures of chained searches are swallowed so a preload never shows an
						// error for a search the user did not start.
						doSearch();
					} catch (Exception e) {}
	    			
	    			return;
	    		}
	    	}
	    	
	    	// Reached after an error, an empty list or the last preload, so the next search starts
	    	// a new chain.
	    	_listPreloadFreqCurr = 0;
		}
	}
	
	private class SearchKYCListAdapter extends ArrayAdapter<KycInfo.Kyc> {
		private List<KycInfo.Kyc> _kycList;
		private int _layoutResourceId;		
		
		public SearchKYCListAdapter(Context context, int layoutResourceId, List<KycInfo.Kyc> kycList) {
			super(context, layoutResourceId, kycList);
			_layoutResourceId = layoutResourceId;			
			_kycList = kycList;
		}
		
		@Override
		public int getCount() {
			return _kycList.size();
		}
		
		@Override
		public long getItemId(int position) {
			// Item IDs come from each record's hashCode, not its position.
			return _kycList.get(position).hashCode();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Reuses a recycled row view when one is given and inflates the layout only otherwise.
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				v = inflater.inflate(_layoutResourceId, parent, false);
			}
			
	    	final KycInfo.Kyc kyc = _kycList.get(position);
	    	
	    	// A null entry returns the row with whatever text it last held.
	    	if (kyc != null) {
	    		TextView kycIdTextView = (TextView)v.findViewById(R.id.kycIdTextView);
	    		kycIdTextView.setText("KYC ID                      : " + kyc.kyc_id.trim());
	    		
	    		TextView fullNameTextView = (TextView)v.findViewById(R.id.fullNameTextView);
	    		fullNameTextView.setText("Full Name                : " + kyc.fullname.trim());
	    		
	    		TextView passportNoTextView = (TextView)v.findViewById(R.id.passportNoTextView);
	    		passportNoTextView.setText("Passport No.           : " + kyc.passport_no.trim());
	    		
	    		TextView phoneTextView = (TextView)v.findViewById(R.id.phoneTextView);
	    		phoneTextView.setText("Contact No.             : " + kyc.phone_country_code.trim() + kyc.phone.trim());
	    		
	    		TextView beneficiaryDetailsTextView = (TextView)v.findViewById(R.id.beneficiaryDetailsTextView);
	    		beneficiaryDetailsTextView.setText("Beneficiary Details");
	    		
	    		TextView beneficiarySnoTextView = (TextView)v.findViewById(R.id.beneficiarySnoTextView);
	    		beneficiarySnoTextView.setText("Beneficiary Sno       : " + kyc.beneficiary_sno.trim());
	    		
	    		TextView beneficiaryFullNameTextView = (TextView)v.findViewById(R.id.beneficiaryFullNameTextView);
	    		beneficiaryFullNameTextView.setText("Full Name                  : " + kyc.beneficiary_fullname.trim());
	    		
	    		TextView beneficiaryRemitCountryTextView = (TextView)v.findViewById(R.id.beneficiaryRemitCountryTextView);
	    		beneficiaryRemitCountryTextView.setText("Country To Remit    : " + kyc.beneficiary_nationality.trim());
	    	}
			
			return v;
		}
	}
	
	private class CheckBeneficiaryLimitTask extends AsyncTask<KycInfo.Kyc, Integer, KycInfo.Kyc> {
		Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			KycListActivity.this._searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
		
		@Override
		protected KycInfo.Kyc doInBackground(KycInfo.Kyc... params) {
			KycInfo.Kyc kyc;
			
			try {   
				KycBLL kycBLL = new KycBLL(KycListActivity.this);
				kyc = params[0];
				
				boolean isExceedBeneficiaryLimit = false;
				
				// Only the "Register More Beneficiary" action checks the limit; for any other
				// action the flag stays false and the message is cleared.
				if ("Register More Beneficiary".equals(_action))
				{
					isExceedBeneficiaryLimit = kycBLL.isExceedBeneficiaryLimit(_userId, kyc.kyc_no);
				}
				
				if (isExceedBeneficiaryLimit)
				{
					// The message string doubles as a flag: non-empty means the limit is exceeded,
					// and onPostExecute only tests it for emptiness.
					_isExceedBeneficiaryLimit = "Not allow to register more than 4 beneficiaries.";
				}
				else
				{
					_isExceedBeneficiaryLimit = "";
				}
			} catch (Exception e) {
				// A null result with _exception set makes onPostExecute show the exception message
				// instead of opening a screen.
				kyc = null;
				_exception = e;
			}
			
			return kyc;
		}
		
		@Override
        protected void onProgressUpdate(Integer... values) {
		    super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(KycInfo.Kyc result) {			
			KycListActivity.this._searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
			Context context = KycListActivity.this;
	    	
	    	// Checked in order: exception, cancellation, limit exceeded, then open the details
	    	// screen; a set limit message blocks navigation.
	    	if (_exception != null) {
	    		Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
	    	} 
	    	else if (isCancelled()) {	    		
	    		Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
	    	}
	    	else if (!"".equals(_isExceedBeneficiaryLimit)) {
	    		Toast.makeText(context, getString(R.string.exceedBeneficiaryLimit), Toast.LENGTH_LONG).show();
	    	}
	    	else if ("".equals(_isExceedBeneficiaryLimit)) {
	    		KycInfo.Kyc kyc = result;
	    		
	    		Intent detailsIntent;
	    		
	    		// Registering another beneficiary opens the later step with a blank beneficiary
	    		// serial number, so a new beneficiary is created; editing opens the first step
	    		// with the existing serial number.
	    		if ("Register More Beneficiary".equals(_action))
				{
	    			detailsIntent = new Intent(context, RegisterKYCNew3Activity.class);
				}
	    		else
	    		{
	    			detailsIntent = new Intent(context, RegisterKYCNew1Activity.class);
	    		}
	    		
	    		detailsIntent.putExtra("action", _action);
				detailsIntent.putExtra("kycId", kyc.kyc_id.trim());
				detailsIntent.putExtra("kycNo", kyc.kyc_no.trim());
				detailsIntent.putExtra("firstName", kyc.first_name.trim());
				detailsIntent.putExtra("middleName", kyc.middle_name.trim());
				detailsIntent.putExtra("familyName", kyc.last_name.trim());				
				detailsIntent.putExtra("fullName", kyc.fullname.trim());
				detailsIntent.putExtra("gender", kyc.gender.trim());
				
				detailsIntent.putExtra("fullAddress", kyc.add.trim());
				detailsIntent.putExtra("state", kyc.state.trim());
				detailsIntent.putExtra("country", kyc.country.trim());
				detailsIntent.putExtra("city", kyc.city.trim());
				detailsIntent.putExtra("postcode", kyc.postcode.trim());
				detailsIntent.putExtra("phoneCountryCode", kyc.phone_country_code.trim());
				detailsIntent.putExtra("phone", kyc.phone.trim());
				
				detailsIntent.putExtra("passportNo", kyc.passport_no.trim());
				detailsIntent.putExtra("passportIssuePlace", kyc.passport_issue_country.trim());
				// The date strings are passed untrimmed, unlike the other text fields.
				detailsIntent.putExtra("passportIssueDate", kyc.passport_issue_date_string);
				detailsIntent.putExtra("passportExpiryDate", kyc.passport_expiry_date_string);
				detailsIntent.putExtra("nationality", kyc.nationality.trim());
				detailsIntent.putExtra("dateOfBirth", kyc.birth_date_string);
				detailsIntent.putExtra("remittancePurpose", kyc.remittance_purpose.trim());
				
				if ("Register More Beneficiary".equals(_action))
				{
					detailsIntent.putExtra("beneficiarySno", "");
				}
				else
				{
					detailsIntent.putExtra("beneficiarySno", kyc.beneficiary_sno.trim());
				}
				detailsIntent.putExtra("beneficiaryFirstName", kyc.beneficiary_firstname.trim());
				detailsIntent.putExtra("beneficiaryMiddleName", kyc.beneficiary_middlename.trim());
				detailsIntent.putExtra("beneficiaryLastName", kyc.beneficiary_lastname.trim());				
				detailsIntent.putExtra("beneficiaryFullName", kyc.beneficiary_fullname.trim());
				detailsIntent.putExtra("beneficiaryAddress", kyc.beneficiary_add.trim());
				
				detailsIntent.putExtra("beneficiaryCountry", kyc.beneficiary_nationality.trim());
				detailsIntent.putExtra("beneficiaryPhone", kyc.beneficiary_phone.trim());
				detailsIntent.putExtra("relationship", kyc.beneficiary_relationship.trim());
				detailsIntent.putExtra("paymentMode", kyc.payment_mode.trim());
				detailsIntent.putExtra("bankAccountNo", kyc.bank_acct_no.trim());
				detailsIntent.putExtra("payoutAgentID", kyc.payout_agent_id.trim());
				detailsIntent.putExtra("locationID", kyc.locationid.trim());
				detailsIntent.putExtra("bankBranch", kyc.beneficiary_bank_branch.trim());
				detailsIntent.putExtra("bankBranchID", kyc.beneficiary_bank_branch_id.trim());
				
				detailsIntent.putExtra("bankID", kyc.beneficiary_bank_id.trim());
				detailsIntent.putExtra("bankName", kyc.beneficiary_bank_name.trim());
				detailsIntent.putExtra("agentName", kyc.beneficiary_agent_name.trim());
				detailsIntent.putExtra("agentAddress", kyc.address.trim());
				detailsIntent.putExtra("occupation", kyc.occupation.trim());
				detailsIntent.putExtra("customerType", kyc.customer_type.trim());
				detailsIntent.putExtra("employerName", kyc.employer_name.trim());
				detailsIntent.putExtra("employerType", kyc.employer_type.trim());
				detailsIntent.putExtra("fundSource", kyc.fund_source.trim());
				
				// Both photo paths start empty; the opened screen does not receive any stored
				// photo from here.
				detailsIntent.putExtra("photoPath1", "");
				detailsIntent.putExtra("photoPath2", "");

				startActivity(detailsIntent);
	    	}
		}
	}

}
