/*
 * Presents the remittance main menu: a fixed list of actions, each opening another screen, with
 * one action first checking the server before it proceeds. onCreate builds _mainActionList, which
 * MainActionListAdapter renders and onListItemClick reads by position, switching on each action's
 * type code. Every click first requires a stored user uid. The register action reloads _userId and
 * runs SearchTask, which searches KYC records for that user off the main thread and opens the
 * registration screen only if none are found. The options menu handles home, notifications and
 * preferences, and its notification alert follows the stored pending count.
 */
package my.com.quavero.moneyxpress.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.util.Util;

import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.kyc.KycBLL;
import my.com.quavero.moneyxpress.android.info.kyc.KycInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.preferences.PrefsActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SearchKycListActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SearchPayoutAgentActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SearchTransactionDateActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.WalletTransferActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.currency.ExchangeRateListNewActivity;
import my.com.quavero.moneyxpress.android.ui.kyc.KycListActivity;
import my.com.quavero.moneyxpress.android.ui.kyc.RegisterKYCNew1Activity;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

public class RemittanceMainActivity extends SherlockListActivity {
    protected Boolean _actionBarEnabled = true;

    protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;
    protected LinearLayout _menuViewGroup;
    protected ImageView _mainImageView;
    /**
     * The order of the adds is both the display order and the position lookup used by
     * onListItemClick; the third MainAction argument is the type code that the click switch
     * matches.
     */
    protected List<MainAction> _mainActionList;
    /**
     * Null until onCreateOptionsMenu runs, which can be after the first onResume.
     */
    protected MenuItem _notificationAlertMenu;

    protected String _userId = "";
    protected SearchTask _searchTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remittance_main);

        // Read here and again before each search, and used by SearchTask as the search key.
        // onListItemClick reads the preference again for its own check.
        _userId = Prefs.getUserUid(this);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);

        // Get the layouts
        _mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);

        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        _mainImageView = (ImageView)findViewById(R.id.mainImageView);

        // The header image is a fixed drawable; nothing in this class replaces it later.
        _mainImageView.setImageResource(R.drawable.ic_incentive_remit);
        _searchProgressBar.setVisibility(View.INVISIBLE);

        // Set up main action list
        _mainActionList = new ArrayList<MainAction>();
        // Types 17, 30 and 50 share one icon; only the label and the type code tell them apart.
        _mainActionList.add(new MainAction(getString(R.string.mainActionRegisterKYC), R.drawable.ic_card_holder, 17));
        _mainActionList.add(new MainAction(getString(R.string.registerBeneficiaryTitle), R.drawable.ic_card_holder, 30));
        _mainActionList.add(new MainAction(getString(R.string.editKycBeneficiaryTitle), R.drawable.ic_card_holder, 50));
        _mainActionList.add(new MainAction(getString(R.string.mainActionViewExchangeRateList), R.drawable.ic_exchange_rate, 6));
        _mainActionList.add(new MainAction(getString(R.string.mainActionPayoutAgentList), R.drawable.ic_log, 53));
        _mainActionList.add(new MainAction(getString(R.string.mainActionSendTransaction), R.drawable.ic_send_transaction, 9));
        _mainActionList.add(new MainAction(getString(R.string.mainActionViewSendTransactionList), R.drawable.ic_log, 10));
        _mainActionList.add(new MainAction(getString(R.string.finnetBiller), R.drawable.ic_product_category, 37));
        _mainActionList.add(new MainAction(getString(R.string.walletTransfer), R.drawable.ic_send_transaction, 49));

        // Bind adapter
        MainActionListAdapter mainActionListAdapter = new MainActionListAdapter();
        setListAdapter(mainActionListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the alert on each resume, for example after the notification list has been
        // viewed; skipped while the menu is not created yet.
        if (_notificationAlertMenu != null) {
            Boolean hasPendingNotification = Prefs.getNotiPendCount(this) > 0;
            if (hasPendingNotification) {
                _notificationAlertMenu.setVisible(true);
            }
            else {
                _notificationAlertMenu.setVisible(false);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A user id is required before any action
        if (Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
            Toast.makeText(this, R.string.userIdEmpty, Toast.LENGTH_LONG).show();
            return;
        }

        // Get action type
        MainAction action = _mainActionList.get(position);
        // Each case starts one screen directly, except 17, which first checks for existing KYC
        // records in the background.
        switch (action.getType()) {
            case 17:
                // Refreshed before the search because SearchTask reads this field, and the uid may
                // have changed since onCreate stored it.
                _userId = Prefs.getUserUid(this);
                SearchTask initRegisterTask = new SearchTask();
                // A new task is created per click, so repeated clicks each start their own search.
                initRegisterTask.execute();
                break;
            case 50:
                // Types 50 and 30 open the same list screen; the "action" extra string is what
                // distinguishes the two flows.
                Intent editKycBeneficiaryIntent = new Intent(this, KycListActivity.class);
                editKycBeneficiaryIntent.putExtra("action", "Edit KYC And Beneficiary");
                startActivity(editKycBeneficiaryIntent);
                break;
            case 30:
                Intent kycListIntent = new Intent(this, KycListActivity.class);
                kycListIntent.putExtra("action", "Register More Beneficiary");
                startActivity(kycListIntent);
                break;
            case 9:
                Intent sendTransactionInitIntent = new Intent(this, SearchKycListActivity.class);
                startActivity(sendTransactionInitIntent);
                break;
            case 6:
                Intent viewExchangeRateListIntent = new Intent(this, ExchangeRateListNewActivity.class);
                startActivity(viewExchangeRateListIntent);
                break;
            case 10:
                Intent sendTransactionListIntent = new Intent(this, SearchTransactionDateActivity.class);
                startActivity(sendTransactionListIntent);
                break;
            case 53:
                Intent payoutListIntent = new Intent(this, SearchPayoutAgentActivity.class);
                startActivity(payoutListIntent);
                break;
            case 37:
                // Type 37 goes to a further menu screen rather than to a single task.
                Intent organisation = new Intent(this, OtherServiceMainActivity.class);
                startActivity(organisation);
                break;
            case 49:
                Intent initFT = new Intent(this, WalletTransferActivity.class);
                startActivity(initFT);
                break;
        }
    }

    private void setEnabled(Boolean val) {
        _actionBarEnabled = val;
    }

    /**
     * Backed by _mainActionList, one row per action showing its label and icon.
     */
    class MainActionListAdapter extends ArrayAdapter<MainAction> {
        MainActionListAdapter() {
            super(RemittanceMainActivity.this, R.layout.remittance_main_action_list_item, _mainActionList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MainAction item = _mainActionList.get(position);

            // Prepare view
            View view = getLayoutInflater().inflate(R.layout.remittance_main_action_list_item, parent, false);

            // Set field data
            TextView labelTextView = (TextView)view.findViewById(R.id.labelTextView);
            labelTextView.setText(item.getLabel());

            ImageView iconImageView = (ImageView)view.findViewById(R.id.mainIconImageView);
            iconImageView.setImageResource(item.getImageResId());

            return view;
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_actionbar, menu);

        // Keep reference to some menu items
        _notificationAlertMenu = menu.findItem(R.id.notificationAlertMenu);
        _notificationAlertMenu.setVisible(Prefs.getNotiPendCount(this) > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;

        // When _actionBarEnabled is false, every item is swallowed and reported as handled, since
        // result stays true.
        if (_actionBarEnabled) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.notificationAlertMenu:
                    Intent notificationList = new Intent(this, NotificationListActivity.class);
                    startActivity(notificationList);
                    break;
                case R.id.prefsMenu:
                    Intent prefs = new Intent(this, PrefsActivity.class);
                    startActivity(prefs);
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    /**
     * Runs the KYC search off the main thread; any exception is stored in _exception and reported
     * from onPostExecute on the main thread instead of escaping the worker.
     */
    private class SearchTask extends AsyncTask<String, Integer, List<KycInfo.Kyc>> {

        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<KycInfo.Kyc> doInBackground(String... params) {
            List<KycInfo.Kyc> kycList = null;

            try {
                KycBLL bll = new KycBLL(RemittanceMainActivity.this);
                // Uses the _userId that the click refreshed just before calling execute.
                kycList = bll.searchKYC(_userId, "");
            } catch (Exception e) {
                _exception = e;
            }

            return kycList;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clears the shared task reference when cancelled, as onPostExecute does on normal
            // completion.
            _searchTask = null;
        }

        @Override
        protected void onPostExecute(List<KycInfo.Kyc> result) {
            super.onPostExecute(result);

            _searchTask = null;
            // Progress is hidden in every outcome, before the branches below.
            _searchProgressBar.setVisibility(View.INVISIBLE);
            // Registration is only allowed when no KYC exists yet
            final Context context = RemittanceMainActivity.this;

            // Exception first: when the search failed, the result is not inspected. A non-empty
            // list means the user already has KYC records, so a toast refuses; an empty list opens
            // the registration screen.
            if (_exception != null) {
                Common.handleException(context, _exception);
            }
            else if (result.size() > 0) {

                Toast.makeText(context, R.string.registerKYCNotAllow, Toast.LENGTH_LONG).show();

            }
            else if (result.size() == 0) {
                RemittanceMainActivity activity = RemittanceMainActivity.this;
                Intent registerKYCIntent = new Intent(RemittanceMainActivity.this, RegisterKYCNew1Activity.class);
                // Uses the same "action" extra key as the list screens, here with its own value
                // for this flow.
                registerKYCIntent.putExtra("action", "Register KYC");
                RemittanceMainActivity.this.startActivity(registerKYCIntent);
            }
        }
    }
}
