/*
 * Runs the first step of logistics registration. On creation a background task loads the signed-in
 * user's existing logistic record while the form is disabled. If a record is found, the task fills
 * the seven fields, shows a pending-approval status, leaves the form disabled, and keeps the
 * address lines, phones, account id and email that are not shown. With no record, the form is
 * enabled for entry. next() checks that all seven fields are non-blank and then sends them, the
 * kept values and the status text to RegisterLogistic2Activity, and an OK result from there
 * reloads the record.
 */
package my.com.quavero.moneyxpress.android.ui.logistic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.logistic.LogisticBLL;
import my.com.quavero.moneyxpress.android.info.logistic.LogisticInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

/**
 * Logistic Registration Screen
 */

public class RegisterLogistic1Activity extends SherlockActivity {

    protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;
    /**
     * When false, onOptionsItemSelected returns true for every item without acting on it.
     */
    protected Boolean _actionBarEnabled = true;

    protected EditText _compNameEditText;
    protected EditText _compBrnEditText;
    protected EditText _goodsCatEditText;
    protected EditText _shippingContactPersonEditText;
    protected EditText _shippingContactPersonMobileEditText;
    protected EditText _billingContactPersonEditText;
    protected EditText _billingContactPersonMobileEditText;

    protected Button btnNext;
    protected Button btnBack;

    protected Exception _exception = null;
    /**
     * Read from preferences in onCreate and used by GetLogisticTask as the search key.
     */
    protected String _userId = "";
    /**
     * Filled only from a loaded record and "" otherwise. The next step gets them without the user
     * seeing or editing them here.
     */
    protected String _compAddress1 = "";
    protected String _compAddress2 = "";
    protected String _compAddress3 = "";
    protected String _compPhone = "";
    protected String _shippingAddress1 = "";
    protected String _shippingAddress2 = "";
    protected String _shippingAddress3 = "";
    protected String _shippingPhone = "";
    protected String _mbiO2OAcctId = "";
    protected String _email = "";

    /**
     * Shown with the pending-approval text when a record is found, and hidden and emptied
     * otherwise. next() forwards the text as "status".
     */
    protected RelativeLayout _statusViewGroup;
    protected TextView _statusTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _userId = Prefs.getUserUid(this);

        setContentView(R.layout.register_logistic1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(View.INVISIBLE);

        btnNext = (Button) findViewById(R.id.btnNext);
        btnBack = (Button) findViewById(R.id.btnBack);

        _statusViewGroup = (RelativeLayout) findViewById(R.id.statusViewGroup);
        _statusTextView = (TextView) findViewById(R.id.statusTextView);

        _compNameEditText = (EditText) findViewById(R.id.compNameEditText);
        _compBrnEditText = (EditText) findViewById(R.id.compBrnEditText);
        _goodsCatEditText = (EditText) findViewById(R.id.goodsCatEditText);
        _shippingContactPersonEditText = (EditText) findViewById(R.id.shippingContactPersonEditText);
        _shippingContactPersonMobileEditText = (EditText) findViewById(R.id.shippingContactPersonMobileEditText);
        _billingContactPersonEditText = (EditText) findViewById(R.id.billingContactPersonEditText);
        _billingContactPersonMobileEditText = (EditText) findViewById(R.id.billingContactPersonMobileEditText);


        // execute() runs onPreExecute at once on this thread, so the form is already disabled when
        // the listeners below are attached. The result arrives later.
        getLogistic();


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * Toggles all seven input fields together. The status views and buttons are not affected.
     */
    private void setLogisticEnabled(Boolean enabled) {
        _compNameEditText.setEnabled(enabled);
        _compBrnEditText.setEnabled(enabled);
        _goodsCatEditText.setEnabled(enabled);
        _shippingContactPersonEditText.setEnabled(enabled);
        _shippingContactPersonMobileEditText.setEnabled(enabled);
        _billingContactPersonEditText.setEnabled(enabled);
        _billingContactPersonMobileEditText.setEnabled(enabled);
    }

    /**
     * Starts a new task on each call. onActivityResult calls it again to refresh the form after
     * the next step.
     */
    private void getLogistic() {
        GetLogisticTask getLogisticTask = new GetLogisticTask();
        getLogisticTask.execute();
    }

    /**
     * Checks the network first, then checks the fields in form order and shows only the first
     * blank one. For example, if both name and BRN are blank, only the name message appears.
     * Disabled fields are still read, so a loaded record's values are forwarded unchanged.
     */
    private void next() {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        } else {
            String compName = _compNameEditText.getText().toString().trim();
            String compBrn = _compBrnEditText.getText().toString().trim();
            String goodsCat = _goodsCatEditText.getText().toString().trim();
            String shippingContactPerson = _shippingContactPersonEditText.getText().toString().trim();
            String shippingContactPersonMobile = _shippingContactPersonMobileEditText.getText().toString().trim();
            String billingContactPerson = _billingContactPersonEditText.getText().toString().trim();
            String billingContactPersonMobile = _billingContactPersonMobileEditText.getText().toString().trim();

            if ("".equals(compName)) {
                Toast.makeText(this, getString(R.string.registerLogisticCompNameBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(compBrn)) {
                Toast.makeText(this, getString(R.string.registerLogisticCompBrnBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(goodsCat)) {
                Toast.makeText(this, getString(R.string.registerLogisticGoodsCatBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(shippingContactPerson)) {
                Toast.makeText(this, getString(R.string.registerLogisticShippingContactPersonBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(shippingContactPersonMobile)) {
                Toast.makeText(this, getString(R.string.registerLogisticShippingContactPersonMobileBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(billingContactPerson)) {
                Toast.makeText(this, getString(R.string.registerLogisticBillingContactPersonBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(billingContactPersonMobile)) {
                Toast.makeText(this, getString(R.string.registerLogisticBillingContactPersonMobileBlank), Toast.LENGTH_LONG).show();

            } else {
                Intent intent = new Intent(RegisterLogistic1Activity.this, RegisterLogistic2Activity.class);

                intent.putExtra("compName", compName);
                intent.putExtra("compBrn", compBrn);
                intent.putExtra("goodsCat", goodsCat);
                intent.putExtra("shippingContactPerson", shippingContactPerson);
                intent.putExtra("shippingContactPersonMobile", shippingContactPersonMobile);
                intent.putExtra("billingContactPerson", billingContactPerson);
                intent.putExtra("billingContactPersonMobile", billingContactPersonMobile);
                intent.putExtra("compAddress1", _compAddress1);
                intent.putExtra("compAddress2", _compAddress2);
                intent.putExtra("compAddress3", _compAddress3);
                intent.putExtra("compPhone", _compPhone);
                intent.putExtra("shipAddress1", _shippingAddress1);
                intent.putExtra("shipAddress2", _shippingAddress2);
                intent.putExtra("shipAddress3", _shippingAddress3);
                intent.putExtra("shipPhone", _shippingPhone);
                intent.putExtra("mbiO2OAcctId", _mbiO2OAcctId);
                intent.putExtra("email", _email);
                // Empty when no record was found and the pending-approval text when one was, so
                // the next step receives that difference.
                intent.putExtra("status", _statusTextView.getText().toString().trim());
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1 reloads. Fields are not cleared first, so they keep
        // their text until the task fills or re-enables them.
        if(resultCode == RESULT_OK) {
            if(requestCode == 1) {
                getLogistic();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (_actionBarEnabled == true) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    result = true;
                    break;
                case R.id.cancelMenu:
                    finish();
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
     * The String parameters are never read. The search uses the activity's _userId, and execute()
     * is called without arguments.
     */
    private class GetLogisticTask extends AsyncTask<String, Integer, List<LogisticInfo.Logistic>> {
        /**
         * The task's own error slot, set in doInBackground and checked first in onPostExecute.
         */
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setLogisticEnabled(false);
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<LogisticInfo.Logistic> doInBackground(String... userId) {
            List<LogisticInfo.Logistic> result = null;

            // Any exception from building the BLL or from the search is stored, and the result
            // stays null.
            try {
                LogisticBLL logisticBLL = new LogisticBLL(RegisterLogistic1Activity.this);
                result = logisticBLL.searchLogistic(_userId);
            } catch (Exception e) {
                _exception = e;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(List<LogisticInfo.Logistic> result) {
            // The form is disabled here, and only the final branch enables it. An error therefore
            // leaves the fields locked, with only a toast shown.
            setLogisticEnabled(false);
            _searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = RegisterLogistic1Activity.this;
            if (_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            } else if (isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            } else if(result != null && result.size() > 0) {
                setLogisticEnabled(false);
                LogisticInfo.Logistic logistic =  result.get(0);
                if(logistic != null) {
                    _statusViewGroup.setVisibility(View.VISIBLE);
                    _statusTextView.setText(R.string.registerLogisticPendingApproval);

                    _compNameEditText.setText(logistic.comp_name);
                    _compBrnEditText.setText(logistic.comp_brn);
                    _goodsCatEditText.setText(logistic.goods_cat);
                    _shippingContactPersonEditText.setText(logistic.ship_to_ptc);
                    _shippingContactPersonMobileEditText.setText(logistic.ship_to_ptc_mobile);
                    _billingContactPersonEditText.setText(logistic.bill_to_ptc);
                    _billingContactPersonMobileEditText.setText(logistic.bill_to_ptc_mobile);

                    // Splitting on "\n" gives up to three address fields. For example, "Line
                    // A\nLine B" yields two parts, so the third field keeps its previous value,
                    // and any lines after the third are dropped.
                    String[] compAddress = logistic.comp_add.split("\n");
                    String[] shippingAddress = logistic.ship_add.split("\n");

                    if(compAddress.length > 0) {
                        _compAddress1 = compAddress[0];
                    }
                    if(compAddress.length > 1) {
                        _compAddress2 = compAddress[1];
                    }
                    if(compAddress.length > 2) {
                        _compAddress3 = compAddress[2];
                    }
                    // Copied unchanged for the next step. The phone, account id and email have no
                    // visible field on this screen.
                    _compPhone = logistic.comp_phone;

                    if(shippingAddress.length > 0) {
                        _shippingAddress1 = shippingAddress[0];
                    }
                    if(shippingAddress.length > 1) {
                        _shippingAddress2 = shippingAddress[1];
                    }
                    if(shippingAddress.length > 2) {
                        _shippingAddress3 = shippingAddress[2];
                    }
                    _shippingPhone = logistic.ship_phone;
                    _mbiO2OAcctId = logistic.mbi_o2o_acct_id;
                    _email = logistic.e_mail;
                }

            } else {
                // No record: the status is hidden and emptied, so next() sends an empty status,
                // and the fields open for entry.
                _statusViewGroup.setVisibility(View.GONE);
                _statusTextView.setText("");
                setLogisticEnabled(true);
            }
        }
    }
}
