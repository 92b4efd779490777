/*
 * Fetches every exchange rate on a background task and shows them in a simple list, one text row
 * per rate. onCreate binds the views and calls search. search checks for a network connection
 * through doSearch and then starts SearchTask. The task turns the screen's enabled flag off while
 * it runs. On the UI thread it then reports an error, a null result or an empty result with a
 * toast, or installs an ExchangeRateListAdapter over the returned list. _searchTask holds the task
 * in flight, and menu actions cancel it before they refresh or leave.
 */
package my.com.quavero.moneyxpress.android.ui.currency;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.text.SimpleDateFormat;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.currency.CurrencyBLL;
import my.com.quavero.moneyxpress.android.info.currency.ExchangeRateInfo;
import my.com.quavero.moneyxpress.android.info.currency.ExchangeRateInfo.ExchangeRate;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class ExchangeRateListActivity extends SherlockListActivity {

    /**
     * Toggled by setEnabled together with the action bar flag, so the view group and menu handling
     * are switched off and on as a pair.
     */
    protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;

    /**
     * False while a search task runs; onOptionsItemSelected then ignores every item but still
     * returns true, consuming the selection.
     */
    protected Boolean _actionBarEnabled = true;

    /**
     * The task currently in flight, or null; onPostExecute and onCancelled reset it to null.
     */
    protected ExchangeRateListActivity.SearchTask _searchTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exchange_rate_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        _mainViewGroup = (RelativeLayout) this.findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) this.findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

        // The first fetch starts as soon as the screen is created, so the list fills without user
        // action.
        search();
    }

    /**
     * Any exception thrown while starting a search is shown as a long toast with its message
     * instead of propagating to onCreate or the menu handler.
     */
    public void search() {
        try {
            doSearch();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With no connection of any kind, only a toast is shown and no task starts. Otherwise a fresh
     * task replaces the field, because an AsyncTask instance can be executed only once.
     */
    private void doSearch() throws Exception {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.cardHolderSearchNoConnection,
                    Toast.LENGTH_LONG).show();
        } else {
            _searchTask = new ExchangeRateListActivity.SearchTask();
            // The empty-string argument is passed to doInBackground, which does not read its
            // parameters.
            _searchTask.execute("");
        }
    }

    /**
     * cancel(true) may interrupt the worker thread; a cancelled task gets onCancelled instead of
     * onPostExecute, which clears the field.
     */
    private void cancelSearch() {
        if (_searchTask != null) {
            _searchTask.cancel(true);
        }
    }

    private void setEnabled(Boolean value) {
        _mainViewGroup.setEnabled(value);
        _actionBarEnabled = value;
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.exchange_rate_list_actionbar, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Every item first cancels any pending search, so refresh restarts the fetch and home leaves
     * without a late result arriving. Items not handled here go to the superclass. While the flag
     * is off, nothing is done and true is returned.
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
                    search();
                    break;
                default:
                    retValue = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return retValue;
    }

    /**
     * Holds its own reference to the list passed in, which getCount and getView read directly.
     */
    private class ExchangeRateListAdapter extends ArrayAdapter<ExchangeRateInfo.ExchangeRate> {
        private int _layoutResourceId;
        private List<ExchangeRate> _exchangeRateList;

        public ExchangeRateListAdapter(Context context, int resourceID, List<ExchangeRate> objects) {
            super(context, resourceID, objects);

            _layoutResourceId = resourceID;
            _exchangeRateList = objects;
        }

        @Override
        public int getCount() {
            return _exchangeRateList.size();
        }

        public long getItemId(int position) {
            // Ids come from the item's hashCode, so two items with equal hashes report the same
            // id.
            return _exchangeRateList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is and inflated only when the list has none to give, so
            // every field below must be overwritten on each bind.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                row = inflater.inflate(_layoutResourceId, parent, false);
            }

            ExchangeRateInfo.ExchangeRate exchangeRate = _exchangeRateList.get(position);

            if (exchangeRate != null) {
                TextView nameTextView = (TextView) row.findViewById(R.id.nameTextView);
                // name, currency_desc and currency must be non-null here, since trim() is called
                // on each of them.
                String name = exchangeRate.name.trim();
                nameTextView.setText(name);

                TextView currencyDescTextView = (TextView) row.findViewById(R.id.currencyDescTextView);
                String currencyDesc = exchangeRate.currency_desc.trim();
                currencyDescTextView.setText(currencyDesc);

                TextView currencyTextView = (TextView) row.findViewById(R.id.currencyTextView);
                String currency = exchangeRate.currency.trim();
                currencyTextView.setText(currency);

                TextView sellRateTextView = (TextView) row.findViewById(R.id.sellRateTextView);
                // Four decimal places in the default locale, e.g. 3.1 is shown as "3.1000".
                sellRateTextView.setText(String.format("%.4f", exchangeRate.sell_cur_rate));


                // Formatting Date Strings
                String curTranstamp = "";
                if (exchangeRate.cur_transtamp != null) {
                    // Day, month and four-digit year separated by dashes, each day and month
                    // padded to two digits.
                    SimpleDateFormat curTranstampFormat = new SimpleDateFormat("dd-MM-yyyy");
                    curTranstamp = curTranstampFormat.format(exchangeRate.cur_transtamp);
                }

                // With no timestamp the field is cleared, so a recycled row does not keep the date
                // of an earlier item.
                if (!Util.StringIsNullOrEmpty(curTranstamp)) {
                    TextView curTranstampTextView = (TextView) row.findViewById(R.id.rateAsAtTextView);
                    curTranstampTextView.setText(curTranstamp);
                } else {
                    ((TextView) row.findViewById(R.id.rateAsAtTextView)).setText("");
                }

            }

            return row;
        }
    }

    /**
     * Does the network fetch off the UI thread. A failure is stored in _exception because
     * doInBackground must not touch views, and onPostExecute reads it on the UI thread.
     */
    private class SearchTask extends AsyncTask<String, Integer, List<ExchangeRateInfo.ExchangeRate>> {
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background work, so menu items are ignored from the
            // moment the task starts.
            setEnabled(false);
        }

        @Override
        protected List<ExchangeRateInfo.ExchangeRate> doInBackground(String... params) {

            List<ExchangeRateInfo.ExchangeRate> retValue = null;

            try {
                CurrencyBLL bll = new CurrencyBLL(ExchangeRateListActivity.this);

                retValue = bll.getAllExchangeRate("");
            } catch (Exception ex) {
                _exception = ex;
            }

            // Null when the call threw, in which case _exception is set, or when the call itself
            // returned null.
            return retValue;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clearing the field lets a later cancelSearch or search see that no task is running.
            _searchTask = null;
        }


        @Override
        protected void onPostExecute(List<ExchangeRateInfo.ExchangeRate> result) {
            super.onPostExecute(result);

            // The task is finished, so it is dropped before the UI is updated.
            _searchTask = null;

            setEnabled(true);

            _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

            Context context = ExchangeRateListActivity.this;
            // The checks run in order: an exception wins, then a null result, then an empty list
            // (size 0), and only a non-empty list reaches the adapter.
            if (_exception != null) {
                Common.handleException(context, _exception);
            } else if (result == null) {
                Toast.makeText(context, R.string.cardHolderSearchNullMessage,
                        Toast.LENGTH_LONG).show();
            } else if (result.size() <= 0) {
                Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage,
                        Toast.LENGTH_LONG).show();
            } else {
                int exchangeRateListItemResourceId = R.layout.exchange_rate_list_item;

                ExchangeRateListActivity.ExchangeRateListAdapter exchangeRateListAdapter = new ExchangeRateListAdapter(ExchangeRateListActivity.this, exchangeRateListItemResourceId, result);
                // Replaces any previous adapter, so a refresh shows only the newly fetched list.
                setListAdapter(exchangeRateListAdapter);
            }
        }
    }
}
