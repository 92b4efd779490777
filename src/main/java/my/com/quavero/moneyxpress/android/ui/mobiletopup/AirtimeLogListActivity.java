/*
 * Lists the signed-in user's airtime transaction log for the date range in the launching intent,
 * filtered by the search box text. search() resets paging state and calls doSearch(), which starts
 * a SearchTask unless one is already running. The task fetches rows through TelcoBLL off the UI
 * thread, then fills the EndlessListView through AirtimeLogListAdapter on the UI thread. The
 * activity and the task share _searchTask, _newSearch and _listPreloadFreqCurr, which decide
 * whether a fetch starts, whether the list is rebuilt and how many follow-up fetches are chained.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import android.content.Context;
import android.content.Intent;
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
import my.com.quavero.moneyxpress.android.bll.telco.TelcoBLL;
import my.com.quavero.moneyxpress.android.info.telco.AirtimeLogInfo.AirtimeLog;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class AirtimeLogListActivity extends SherlockActivity implements EndlessListView.EndlessListener  {

    protected EditText _searchEditText;
    protected ImageButton _searchButton;     
    protected EndlessListView<AirtimeLog> _airtimeLogListView;
    protected ProgressBar _searchProgressBar;
    
    /**
     * _actionBarEnabled gates every action bar item in onOptionsItemSelected. _newSearch is true
     * for a fresh search, where the list is cleared, the adapter replaced and an empty result
     * reported, and false for a continuation.
     */
    protected Boolean _actionBarEnabled = true, _newSearch = true;
    /**
     * _listPreloadFreq caps how many follow-up fetches onPostExecute chains after a non-empty
     * result, and _listPreloadFreqCurr counts them. _listBatchCount is read from preferences.
     */
    protected int _parentCardHolderListAction = 0, _listPreloadFreq = 10, _listPreloadFreqCurr = 0, _listBatchCount = 10;
    protected String _keywordSearch = "", _listMode = "", _prevStkCode = "", _currDateTimeString= "", _specialHeaderString = "";
    /**
     * Holds the running task, or null. A non-null value makes loadData skip and makes a
     * continuation in doSearch return without fetching.
     */
    protected SearchTask _searchTask = null;    

    /**
     * _dateFrom and _dateTo come from the intent extras "dateFrom" and "dateTo". Together with
     * _userId they are passed unchanged to the background query.
     */
    protected String _userId = "", _dateFrom = "", _dateTo = "" ;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);              
        // The user id scopes the query and, in the adapter, decides whether a row is shown from
        // the sender's or the receiver's side.
        this._userId = Prefs.getUserUid(this);
        
        // UI
        setContentView(R.layout.airtime_log_list);        
        
        // user preferences
        this._listMode = Prefs.getLayoutCardHolderListItem(this);
        this._listBatchCount = Prefs.getCaCardHolderListBatchCount(this);
        
        // action bar        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        
        // init UI
        Intent i = getIntent();
        
        this._dateFrom = i.getStringExtra("dateFrom");
        this._dateTo = i.getStringExtra("dateTo");
        
        this._searchEditText = (EditText)findViewById(R.id.searchEditText);
        this._searchButton = (ImageButton)findViewById(R.id.searchButton);
        this._airtimeLogListView = (EndlessListView<AirtimeLog>)findViewById(R.id.endlessListView);
        this._searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        
        // end less loading
        this._airtimeLogListView.setListener(this);
        // This activity is the list's listener, so the list's loadData() callback continues the
        // current search.
        this._airtimeLogListView.setLoadingView(R.layout.endless_list_loading);        
        this._searchProgressBar.setVisibility(View.INVISIBLE);

        // search
        search(null);
        
    }  
    
    /**
     * Starts a fresh search. It records the keyword and a new timestamp, marks the search as new
     * and zeroes the preload counter, so the next result replaces the list and may begin a new
     * preload chain. Exceptions from doSearch become a toast instead of propagating.
     */
    public void search(View view){
        // reset state
        this._keywordSearch        = this._searchEditText.getText().toString();
        this._newSearch            = true;
        this._prevStkCode          = "";
        this._currDateTimeString   = Util.GetCurrentDateTimeString();
        this._specialHeaderString  = "";
        this._listMode = Prefs.getLayoutCardHolderListItem(this);
                
        this._listPreloadFreqCurr = 0;
        
        try{
            // search
            doSearch();
        }catch(Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }        
    }
    
    /**
     * A continuation (_newSearch false) is dropped while a task exists, whereas a new search
     * cancels the running task and starts its own.
     */
    private void doSearch() throws Exception {
        if (this._searchTask != null){            
            if (!this._newSearch){
                return;
            }else{
                // cancel current search first
                cancelSearch();
            }            
        }
        
        // With no connection no task is created; the progress bar is hidden and _searchTask stays
        // unchanged.
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)){            
            Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
            this._searchProgressBar.setVisibility(View.INVISIBLE);
        }else{
            this._searchTask = new SearchTask();
            this._searchTask.execute(new String[] {Integer.toString(this._parentCardHolderListAction), this._keywordSearch });       
        }
    }
    
    /**
     * cancel(true) leaves _searchTask set. The cancelled task's onCancelled clears the field only
     * if it is still the current task, so a replacement stored right after in doSearch is kept.
     */
    private void cancelSearch(){
        if (this._searchTask != null){
            this._searchTask.cancel(true);
        }
    }

    @Override
    public void loadData() {
        // A page load is skipped while a search is still running.
        if (this._searchTask != null) {
            return;
        }
        this._searchProgressBar.setVisibility(View.VISIBLE);
        // Marks this fetch as a continuation, so its result does not clear the list and an empty
        // page shows no toast.
        this._newSearch = false;    // continue search

        try {
            doSearch();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Enabling is always applied, but disabling happens only when no preload is in progress.
     * Example: the first fetch (counter 0) disables the search box, the button and the action bar,
     * and onPostExecute re-enables them. Chained fetches (counter 1 to 10) then leave them
     * enabled.
     */
    private void setEnabled(Boolean value) {
        if (_listPreloadFreqCurr <= 0 || value){
            this._searchEditText.setEnabled(value);
            this._searchButton.setEnabled(value);
            this._actionBarEnabled = value;
        }
    }    

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getSupportMenuInflater().inflate(R.menu.credit_log_list_actionbar, menu);                
        return true;
    }
      
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){       
             
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // While _actionBarEnabled is false, every item is consumed without effect. Otherwise any
        // running search is cancelled before Up finishes the activity or Refresh starts a fresh
        // search.
        if (this._actionBarEnabled){
            cancelSearch();
            switch (item.getItemId()) {
            case android.R.id.home:                  
                 finish();
                break;
            case R.id.refreshMenu:
                search(null);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
            }
        }

        return ret;
    }
    
    /**
     * Binds AirtimeLog rows to the item layout. Labels and fields are chosen per row from
     * business_type, action and whether the current user is the sender.
     */
    private class AirtimeLogListAdapter extends ArrayAdapter<AirtimeLog> {
        private int _layoutResourceId;
        private List<AirtimeLog> _airtimeLogList;

        public AirtimeLogListAdapter(Context context, int layoutResourceId, List<AirtimeLog> data) {
            super(context, layoutResourceId, data);
            this._layoutResourceId = layoutResourceId;            
            this._airtimeLogList = data; 
        }

        @Override
        public int getCount() {
            return _airtimeLogList.size();
        }

        @Override
        public long getItemId(int position) {
            // The row object's hash code serves as its id.
            return _airtimeLogList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            View view = convertView;
            // Inflates only when no recycled view is offered. For a non-null row, every text field
            // of a recycled view is rewritten below.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(this._layoutResourceId, parent, false);
            }

            AirtimeLog airtimeLog = this._airtimeLogList.get(position);
            SimpleDateFormat df2;
            String datetime="";
            
            if (airtimeLog != null) {
                TextView transactionIDTextView = (TextView) view.findViewById(R.id.transactionIDTextView);                
               
                // The ID is right-aligned in 10 characters and the padding spaces are turned into
                // zeros, so ID 4521 becomes "0000004521".
                transactionIDTextView.setText("Transaction ID     : "+String.format("%10s",Integer.toString(airtimeLog.ID)).replace(' ', '0'));                      
                
                if(airtimeLog.create_date != null){
                    // Uses a 12-hour clock followed by the AM/PM marker. A missing create_date
                    // leaves only the label.
                    df2 = new SimpleDateFormat("dd-MM-yyyy hh:mma");
                    datetime ="Transaction Date : "+ df2.format(airtimeLog.create_date);
                }else 
                    datetime = "Transaction Date : ";
                if (!Util.StringIsNullOrEmpty(datetime)) {
                    TextView transactionDateTextView = (TextView) view.findViewById(R.id.transactionDateTextView);                
                    transactionDateTextView.setText(datetime);                    
                }
                
                TextView actionTextView = (TextView) view.findViewById(R.id.actionTextView);                
                actionTextView.setText("Action                     : "+airtimeLog.action);               
                

                TextView telcoTextView = (TextView) view.findViewById(R.id.telcoTextView);                
                // Finnet rows map two product codes to fixed service names and show a blank
                // service for any other code. Other rows show the telco, labelled Service for a
                // "PAY BILL" action (compared upper-cased and trimmed) and Telco otherwise.
                if("finnet".equals(airtimeLog.business_type) && "070002".equals(airtimeLog.prod_code))
                    telcoTextView.setText("Service                       : PLN Prepaid");                
                else if("finnet".equals(airtimeLog.business_type) && "080003".equals(airtimeLog.prod_code))
                    telcoTextView.setText("Service                       : BPJS Kesehatan VA Keluarga");
                else if("finnet".equals(airtimeLog.business_type))
                    telcoTextView.setText("Service                       : ");                
                else if ("PAY BILL".equals(airtimeLog.action.toUpperCase().trim())) 
                    telcoTextView.setText("Service                       : "+airtimeLog.telco);                
                else
                    telcoTextView.setText("Telco                       : "+airtimeLog.telco);        

                
                TextView airtimeTextView = (TextView) view.findViewById(R.id.airtimeTextView);
                // Finnet rows show local_amount, while other rows show airtime, labelled Amount
                // for a bill payment and Package otherwise. Values use two decimals, so 5.0 shows
                // as RM5.00.
                if("finnet".equals(airtimeLog.business_type))
                    airtimeTextView.setText("Amount                 : RM"+String.format("%.2f", airtimeLog.local_amount));             
                else if ("PAY BILL".equals(airtimeLog.action.toUpperCase().trim())) 
                    airtimeTextView.setText("Amount                 : RM"+String.format("%.2f", airtimeLog.airtime));
                else
                    airtimeTextView.setText("Package                 : RM"+String.format("%.2f", airtimeLog.airtime));

                TextView dbcodeSubscriberToTextView = (TextView) view.findViewById(R.id.dbcodeSubscriberToTextView);                
                String strSubscriberto = airtimeLog.dbcode_subscriber_to.trim();
                
                TextView commAmountTextView = (TextView) view.findViewById(R.id.commAmountTextView);                
                // Finnet rows take the commission from local_comm_amount, and all other rows from
                // comm_amount.
                if("finnet".equals(airtimeLog.business_type))
                    commAmountTextView.setText("Commission          : RM"+String.format("%.2f", airtimeLog.local_comm_amount)); 
                else
                    commAmountTextView.setText("Commission          : RM"+String.format("%.2f", airtimeLog.comm_amount));
                
                // The counterparty line shows bill_no for finnet rows. An exact "TOPUP SUBSCRIBER"
                // action, or a row sent by the current user, shows the trimmed subscriber. Any
                // other row is shown as received from dbcode_from.
                if("finnet".equals(airtimeLog.business_type))
                    dbcodeSubscriberToTextView.setText("To                             : "+airtimeLog.bill_no); 
                else if ("TOPUP SUBSCRIBER".equals(airtimeLog.action)){
                    dbcodeSubscriberToTextView.setText("To                             : "+strSubscriberto);
                }else if ((_userId.equals(airtimeLog.dbcode_from))) {
                    dbcodeSubscriberToTextView.setText("To                             : "+strSubscriberto);
                }else{
                    dbcodeSubscriberToTextView.setText("From                        : "+airtimeLog.dbcode_from);
                }

                TextView airtimeBeforeTextView = (TextView) view.findViewById(R.id.airtimeOnhandBeforeTextView);
                TextView airtimeAfterTextView = (TextView) view.findViewById(R.id.airtimeOnhandAfterTextView);
                // Balances come from the sender-side fields when the current user is dbcode_from,
                // and from the receiver-side fields otherwise.
                if (_userId.equals(airtimeLog.dbcode_from)){
                    airtimeBeforeTextView.setText("Credit Before         : "+airtimeLog.dbcode_from_airtime_before2.trim());
                    airtimeAfterTextView.setText("Credit After            : "+airtimeLog.dbcode_from_airtime_after2.trim());                  
                }else {
                    airtimeBeforeTextView.setText("Credit Before         : "+airtimeLog.dbcode_to_airtime_before2.trim());
                    airtimeAfterTextView.setText("Credit After            : "+airtimeLog.dbcode_to_airtime_after2.trim());
                }
                
            }
            return view;
        }
    }

    /**
     * Fetches one batch of log rows off the UI thread, applies it on the UI thread and may chain
     * the next fetch.
     */
    private class SearchTask extends AsyncTask<String, Integer, List<AirtimeLog>> {

        // the error object if exception occured
        // set in doInBackground()
        private Exception _exception = null;  

        // pre task execution
        @Override
        protected void onPreExecute() {
            super.onPreExecute();       
            // Disabling has no effect during a preload chain; see setEnabled.
            setEnabled(false);
            
            // Only a new search shows the bar here, because loadData shows it itself before a
            // continuation.
            if (_newSearch == true){
                _searchProgressBar.setVisibility(View.VISIBLE);
            }
        }

        // background task
        @Override
        protected List<AirtimeLog> doInBackground(String... params) {

            List<AirtimeLog> airtimeLogByDateKeyword= null;     
            try {  
                TelcoBLL telcoBLL = new TelcoBLL(AirtimeLogListActivity.this);                
                // Reads the activity fields at run time, so the query uses the keyword and range
                // that are current when the task runs.
                airtimeLogByDateKeyword = telcoBLL.getAirtimeLogByDateKeyword(_dateFrom,_dateTo,_keywordSearch, _userId);
            }catch(Exception ex){  

                // store exception
                this._exception = ex;

            }  

            // Returns null when the call failed. onPostExecute checks _exception first, so a
            // failure is reported as an error, not as a null result.
            return airtimeLogByDateKeyword;
        }

        // progress report
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        // task cancelled
        @Override
        protected void onCancelled(){

            // A task cancelled by a new search finds the newer task already stored and leaves that
            // field alone.
            if (_searchTask == this){
                _searchTask = null;
            }
        }

        // task execution result
        @Override
        protected void onPostExecute(List<AirtimeLog> result) {  

            super.onPostExecute(result);                

            // Cleared first so that the doSearch chained below, and later loadData calls, are not
            // blocked by this finished task.
            _searchTask = null;

            if (_newSearch == true){
                Common.clearListView(_airtimeLogListView);
            }

            // enable back controls
            setEnabled(true);        

            // hide progressbar
            _searchProgressBar.setVisibility(View.INVISIBLE);

            // show result
            Context ctx = AirtimeLogListActivity.this;            

            if (this._exception != null){   // on exception
                Common.handleException(ctx, this._exception);
            } else if (result == null){     // on null result
                Toast.makeText(ctx, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
            } else if (result.size() <= 0){ // no airtime log found
                // An empty continuation page stays silent; only a new search reports that nothing
                // was found.
                if (_newSearch == true){
                    Toast.makeText(ctx, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
                }
            } else {               

                if (_newSearch == true){ 
                    // airtime log list adapter
                    int resource = R.layout.airtime_log_list_item;

                    // Only a new search installs an adapter, built on the list just returned.
                    AirtimeLogListAdapter cardHolderListAdapter = new AirtimeLogListAdapter(AirtimeLogListActivity.this, 
                            resource, result);
                    _airtimeLogListView.setAdapter(cardHolderListAdapter);
                }


                // list preloading
                boolean endless = false;                        
                // Another continuation is started while fewer than _listPreloadFreq follow-ups
                // have run. With the default of 10, a search makes one fetch plus up to 10 chained
                // ones. The 11th result finds the counter at 10, falls through and resets it.
                if (_listPreloadFreqCurr < _listPreloadFreq){
                    endless = true;
                }

                if (endless){ // preload all contents

                    // increase frequency
                    _listPreloadFreqCurr++;

                    // endless loading
                    _newSearch = false;                                    
                    // Exceptions from starting the chained fetch are discarded, and the return
                    // below keeps the counter instead of resetting it.
                    try {
                        doSearch();
                    } catch (Exception e) {}
                    return;
                }                       
            }
            
            // Reached after an error, a null or empty result, or a completed chain, so the next
            // search counts from zero.
            _listPreloadFreqCurr = 0;
        }   
    }
    
    
    
}
