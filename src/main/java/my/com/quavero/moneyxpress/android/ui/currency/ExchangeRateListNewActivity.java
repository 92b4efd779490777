/*
 * Lists exchange rates with a country photo and labelled fields in an EndlessListView, fetching
 * them on background tasks. search resets the paging state and starts a "new" fetch. The list
 * calls loadData when it wants more, which starts a fetch with _newSearch false. Only a new fetch
 * clears the list and installs an ExchangRateListAdapter over its result. After each non-empty
 * result, onPostExecute chains further fetches while _listPreloadFreqCurr is below
 * _listPreloadFreq. _searchTask, _newSearch and _listPreloadFreqCurr are shared by these UI-thread
 * callbacks and decide whether a request starts, cancels the running one or is dropped.
 */
package my.com.quavero.moneyxpress.android.ui.currency;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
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
import my.com.quavero.moneyxpress.android.bll.currency.CurrencyBLL;
import my.com.quavero.moneyxpress.android.info.currency.ExchangeRateInfo;
import my.com.quavero.moneyxpress.android.info.currency.ExchangeRateInfo.ExchangeRate;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class ExchangeRateListNewActivity extends SherlockActivity implements EndlessListView.EndlessListener {
    protected EndlessListView<ExchangeRate> _exchangeRateListView;
    protected ProgressBar _searchProgressBar;

    protected Boolean _actionBarEnabled = true;

    protected int _parentCardHolderListAction = 0;
    protected String _keywordSearch = "";
    /**
     * True for a fetch begun by search, false for one begun by loadData or the preload chain. It
     * decides whether a running task may be cancelled, and whether the list is cleared, the
     * adapter replaced, the spinner shown and the not-found toast raised.
     */
    protected Boolean _newSearch = true;
    protected String _prevStkCode = "";
    protected String _currDateTimeString = "";
    protected String _specialHeaderString = "";

    protected String _listMode = "";
    protected int _listBatchCount = 10;

    // For Pre-Loading
    protected int _listPreloadFreq = 10;
    /**
     * Number of fetches chained in the current preload run. search resets it to 0, and so does the
     * end of a chain. While it is above 0, setEnabled refuses to disable the menu.
     */
    protected int _listPreloadFreqCurr = 0;

    /**
     * The task in flight, or null; doSearch and loadData both test it to decide whether to start
     * another.
     */
    protected SearchTask _searchTask = null;

    protected String _userId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _userId = Prefs.getUserUid(ExchangeRateListNewActivity.this);

        setContentView(R.layout.exchange_rate_list_new);

        _listMode = Prefs.getLayoutCardHolderListItem(this);
        _listBatchCount = Prefs.getCaCardHolderListBatchCount(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        _exchangeRateListView = (EndlessListView) this.findViewById(R.id.endlessListView);
        _searchProgressBar = (ProgressBar) this.findViewById(R.id.searchProgressBar);
        // Registers this activity so the list calls loadData when it needs more rows.
        _exchangeRateListView.setListener(this);
        _exchangeRateListView.setLoadingView(R.layout.endless_list_loading);
        _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

        // The View argument is not read by search, so null is passed when it is called from code.
        search(null);
    }

    /**
     * Resets the paging state so that the next completed fetch counts as a new search.
     * _listPreloadFreqCurr returns to 0 so the menu is disabled while this fetch runs.
     */
    public void search(View v) {
        _newSearch = true;
        _prevStkCode = "";
        _currDateTimeString = Util.GetCurrentDateTimeString();
        _specialHeaderString = "";
        _listMode = Prefs.getLayoutCardHolderListItem(this);
        _listPreloadFreqCurr = 0;

        try {
            doSearch();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A running task blocks a page load (non-new) but is cancelled for a new search. Example:
     * refresh during a fetch leaves _searchTask non-null with _newSearch true, so the old task is
     * cancelled and a new one replaces the field.
     */
    private void doSearch() throws Exception {
        if (_searchTask != null) {
            if (!_newSearch) return;
            cancelSearch();
        }

        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.cardHolderSearchNoConnection,
                    Toast.LENGTH_LONG).show();
            // Hides the spinner that loadData shows before calling here, since no task will run to
            // hide it.
            _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
        } else {
            _searchTask = new SearchTask();
            _searchTask.execute(Integer.toString(_parentCardHolderListAction), _keywordSearch);
        }
    }

    private void cancelSearch() {
        if (_searchTask != null) {
            _searchTask.cancel(true);
        }
    }

    /**
     * Shows the spinner itself because onPreExecute shows it only for new searches. _newSearch is
     * set to false so the completed fetch keeps the current adapter.
     */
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
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Enabling always applies, but disabling applies only when no preload chain is running.
     * Example: the first fetch disables the menu with the count at 0. onPostExecute re-enables it
     * and raises the count to 1. The chained fetch's setEnabled(false) is then ignored, so refresh
     * stays usable during preloading.
     */
    private void setEnabled(Boolean value) {
        if (_listPreloadFreqCurr <= 0
                || value == true)
            _actionBarEnabled = value;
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

    /**
     * Any running task is cancelled first. Refresh then calls search, whose doSearch sees the
     * cancelled task still stored with _newSearch true and cancels it again before starting a new
     * one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        if (_actionBarEnabled) {
            cancelSearch();

            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.refreshMenu:
                    search(null);
                    break;
                default:
                    retValue = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return retValue;
    }

    /**
     * Draws one row per rate: a photo resolved from a marker line plus five labelled text fields.
     * A recycled row is reused, so every view is set on each bind.
     */
    private class ExchangRateListAdapter extends ArrayAdapter<ExchangeRate> {
        private int _layoutResourceId;
        private List<ExchangeRateInfo.ExchangeRate> _exchangeRateList;

        public ExchangRateListAdapter(Context context, int resourceID, List<ExchangeRate> objects) {
            super(context, resourceID, objects);

            _layoutResourceId = resourceID;
            _exchangeRateList = objects;
        }

        @Override
        public int getCount() {
            return _exchangeRateList.size();
        }

        public long getItemId(int position) {
            return _exchangeRateList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                row = inflater.inflate(_layoutResourceId, parent, false);
            }

            ExchangeRate exchangeRate = _exchangeRateList.get(position);

            if (exchangeRate != null) {
                // country_photo_filename may hold several lines; the photo URI is the text after
                // this marker on the first line that begins with it.
                final String imageMarker = "[t0ImageUri]";

                String skuPhotoUri = "";

                // 1) Getting Country Photo URL
                if (!Util.StringIsNullOrEmpty(exchangeRate.country_photo_filename)) {
                    // The photo URI is on the line that starts with the marker
                    String[] itemCsvDataArray = exchangeRate.country_photo_filename.split("\r?\n|\r");
                    // The first matching line wins, e.g. "[t0ImageUri]abc.png" yields "abc.png";
                    // with no match the URI stays empty.
                    for (int i = 0; i < itemCsvDataArray.length; i++) {
                        if (itemCsvDataArray[i].startsWith(imageMarker)) {
                            skuPhotoUri = itemCsvDataArray[i].substring(imageMarker.length());
                            break;
                        }
                    }
                }

                // 2) Country Photo
                ImageView countryPhotoView = (ImageView) row.findViewById(R.id.countryPhotoView);
                // Called on every bind, even with an empty URI, so a recycled ImageView is always
                // pointed at this row's value.
                ImageLoader.getInstance().displayImage(skuPhotoUri, countryPhotoView);


                // 3) Country Name
                TextView countryNameTextView = (TextView) row.findViewById(R.id.countryNameTextView);
                // Labels are fixed strings padded with spaces. Fields are concatenated untrimmed,
                // so a null field shows as "null" through string concatenation.
                String prefix = "Country Name   : ";
                String name = exchangeRate.name;
                countryNameTextView.setText(prefix + name);

                // 4) Currency Name
                TextView currencyNameTextView = (TextView) row.findViewById(R.id.currencyNameTextView);
                prefix = "Currency Name : ";
                String currencyDesc = exchangeRate.currency_desc;
                currencyNameTextView.setText(prefix + currencyDesc);

                // 5) Currency Code
                TextView currencyCodeTextView = (TextView) row.findViewById(R.id.currencyCodeTextView);
                prefix = "Currency Code  : ";
                String currency = exchangeRate.currency;
                currencyCodeTextView.setText(prefix + currency);

                // 6) Sell Rate
                TextView sellRateTextView = (TextView) row.findViewById(R.id.sellRateTextView);
                prefix = "Sell Rate              : ";
                // Four decimal places in the default locale, e.g. 3.1 becomes "3.1000".
                String sellRate = String.format("%.4f", exchangeRate.sell_cur_rate);
                sellRateTextView.setText(prefix + sellRate);

                // 7) Rate As At
                String curTranstamp = "";
                if (exchangeRate.cur_transtamp != null) {
                    // Uses a 12-hour clock with an AM/PM marker, e.g. a time of 14:05 is written
                    // as 02:05 followed by the locale's PM marker.
                    SimpleDateFormat curTranstampFormat = new SimpleDateFormat("dd-MM-yyyy hh:mma");
                    String dateTimePrefix = "Rate As At           : ";
                    curTranstamp = dateTimePrefix + curTranstampFormat.format(exchangeRate.cur_transtamp);
                }
                else {
                    // Without a timestamp the label alone is written, which clears a date left by
                    // a recycled row.
                    String dateTimePrefix = "Rate As At           : ";
                    curTranstamp = dateTimePrefix;
                }

                // Both branches above produce at least the label, so this test always passes and
                // the text is always set.
                if (!Util.StringIsNullOrEmpty(curTranstamp)) {
                    TextView rateAsAtTextView = (TextView) row.findViewById(R.id.rateAsAtTextView);
                    rateAsAtTextView.setText(curTranstamp);
                }
            }

            return row;
        }
    }

    private class SearchTask extends AsyncTask<String, Integer, List<ExchangeRate>> {
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Subject to the preload guard in setEnabled, so it takes effect only for the first
            // fetch of a run.
            setEnabled(false);

            // A page load has already shown the spinner in loadData, so it is shown here only for
            // a new search.
            if (_newSearch)
                _searchProgressBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected List<ExchangeRate> doInBackground(String... params) {

            List<ExchangeRate> retValue = null;

            try {
                CurrencyBLL bll = new CurrencyBLL(ExchangeRateListNewActivity.this);
                // Each fetch, new or chained, requests the full set of rates rather than a page.
                retValue = bll.getAllExchangeRate("");
            } catch (Exception ex) {
                _exception = ex;
            }

            return retValue;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clears the field only if it still points at this task. After a refresh the field
            // already holds the replacement task, which must not be lost.
            if (_searchTask == this)
                _searchTask = null;
        }


        @Override
        protected void onPostExecute(List<ExchangeRate> result) {
            super.onPostExecute(result);

            // Cleared before any chaining below, so the chained doSearch starts a task instead of
            // returning early.
            _searchTask = null;

            // A new search clears the list even when the fetch failed, leaving it empty in that
            // case.
            if (_newSearch)
                Common.clearListView(_exchangeRateListView);

            setEnabled(true);

            _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

            Context context = ExchangeRateListNewActivity.this;
            if (_exception != null) {
                Common.handleException(context, _exception);
            } else if (result == null) {
                Toast.makeText(context, R.string.cardHolderSearchNullMessage,
                        Toast.LENGTH_LONG).show();
            } else if (result.size() <= 0) {
                // An empty page load or preload ends silently; only a new search reports that
                // nothing was found.
                if (_newSearch) {
                    Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // Set the adapter on a new search
                if (_newSearch) {
                    int exchangeRateListItemResourceIdNew = R.layout.exchange_rate_list_item_new;

                    ExchangeRateListNewActivity.ExchangRateListAdapter itemListAdapter = new ExchangRateListAdapter(ExchangeRateListNewActivity.this, exchangeRateListItemResourceIdNew, result);
                    _exchangeRateListView.setAdapter(itemListAdapter);
                }

                // For Pre Loading
                if (_listPreloadFreqCurr < _listPreloadFreq) {
                    _listPreloadFreqCurr++;

                    // The chained fetch runs as a page load: no spinner, no list clearing, no
                    // adapter change and no not-found toast.
                    _newSearch = false;

                    try {
                        doSearch();
                    } catch (Exception ex) {
                        // Preloading errors are ignored
                    }

                    // Returning here skips the reset, so the count keeps growing across the chain.
                    return;
                }
            }

            // Ending a chain or failing resets the count, so the next fetch started by loadData
            // disables the menu again.
            _listPreloadFreqCurr = 0;
        }
    }
}
