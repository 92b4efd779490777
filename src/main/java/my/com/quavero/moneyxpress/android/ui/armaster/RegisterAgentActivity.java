/*
 * Collects a new agent's name, IC number, phone, email and top-up PIN, and registers the agent on
 * a background task. The save item in the action bar calls registerAgent. It checks the network
 * and that no field is blank, then starts a RegisterAgentTask with the five trimmed values. While
 * the task runs the action bar is disabled. A true result shows a success toast and closes the
 * screen, while an exception shows its message and keeps the form open for another try.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;

public class RegisterAgentActivity extends SherlockActivity {

    /* UI Variables */
    protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;

    protected EditText _nameEditText;
    protected EditText _icNoEditText;
    protected EditText _phoneEditText;
    protected EditText _emailEditText;
    protected EditText _topUpPinEditText;

    /* Other Variables */
    protected Boolean _actionBarEnabled = true;
    protected ArmasterInfo.Armaster _armaster = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.register_agent);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);

        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        // Hidden until a task starts; the task shows it in onPreExecute and hides it in
        // onPostExecute.
        _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

        _nameEditText = (EditText)findViewById(R.id.nameEditText);
        _icNoEditText = (EditText)findViewById(R.id.icNoEditText);
        _phoneEditText = (EditText)findViewById(R.id.phoneEditText);
        _emailEditText = (EditText)findViewById(R.id.emailEditText);
        _topUpPinEditText = (EditText)findViewById(R.id.topUpPinEditText);
    }

    /**
     * Runs on the UI thread from the save menu item. Fields are checked in screen order and only
     * the first blank one is reported, so with both name and email empty the user sees only the
     * name message.
     */
    private void registerAgent() {


        // lets check for network connection first
        if(!NetUtil.checkNetworkConnection(RegisterAgentActivity.this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(RegisterAgentActivity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        }
        else {
            //Validation
            String name = _nameEditText.getText().toString().trim();
            String icNo = _icNoEditText.getText().toString().trim();
            String phoneNo = _phoneEditText.getText().toString().trim();
            String email = _emailEditText.getText().toString().trim();
            String topUpPin = _topUpPinEditText.getText().toString().trim();

            if("".equals(name)) {
                Toast.makeText(RegisterAgentActivity.this, getString(R.string.registerAgentNameBlank), Toast.LENGTH_LONG).show();
            }
            else if("".equals(icNo)) {
                Toast.makeText(RegisterAgentActivity.this, getString(R.string.registerAgentIcNoBlank), Toast.LENGTH_LONG).show();
            }
            else if("".equals(phoneNo)) {
                Toast.makeText(RegisterAgentActivity.this, getString(R.string.registerAgentPhoneBlank), Toast.LENGTH_LONG).show();
            }
            else if("".equals(email)) {
                Toast.makeText(RegisterAgentActivity.this, getString(R.string.registerAgentEmailBlank), Toast.LENGTH_LONG).show();
            }
            else if("".equals(topUpPin)) {
                Toast.makeText(RegisterAgentActivity.this, getString(R.string.registerAgentTopUpPinBlank), Toast.LENGTH_LONG).show();
            }
            else {
                //execute async
                RegisterAgentTask registerAgentTask = new RegisterAgentTask();
                // The order here must match the params indices read in doInBackground: name, IC
                // number, phone, email, PIN.
                registerAgentTask.execute(name, icNo, phoneNo, email, topUpPin);
            }
        }
    }

    /**
     * There is no button to disable on this screen. Clearing the action-bar flag alone stops the
     * save item from starting a second task while one runs.
     */
    private void setEnabled(Boolean enabled) {

        _mainViewGroup.setEnabled(enabled);
        _actionBarEnabled = enabled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.register_agent_actionbar, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean output = true;

        // While a task runs, every item, home included, is swallowed by returning true.
        if(_actionBarEnabled) {

            switch(item.getItemId()) {

                case android.R.id.home:
                case R.id.cancelMenu:
                    finish();
                    break;

                case R.id.saveMenu:
                    registerAgent();
                    break;

                default:
                    output = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return(output);
    }

    private class RegisterAgentTask extends AsyncTask<String, Integer, Boolean> {
        private Exception _exception = null;

        public RegisterAgentTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setEnabled(false);
            _searchProgressBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A Boolean rather than a boolean so that null can mark a failure.
            Boolean output = null;

            try {
                ArmasterBLL armasterBll = new ArmasterBLL(RegisterAgentActivity.this);
                // Runs on the worker thread. Any exception from the registration call is kept in
                // _exception for onPostExecute to report on the UI thread.
                output = armasterBll.registerAgent(params[0], params[1], params[2], params[3], params[4]);
            }
            catch(Exception e) {
                _exception = e;
                output = null;
            }

            return(output);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Re-enabled in every outcome, so the user can retry after an error.
            setEnabled(true);
            _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

            Context context = RegisterAgentActivity.this;

            // The screen stays open on error with the exception's message shown.
            if(_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            else if(this.isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }
            else if(result != null && result) {
                // Only a true result with no exception gets here. A false or null result without
                // an exception shows nothing and leaves the form open.
                Toast.makeText(context, R.string.agentRegisterSaveSuccessMessage, Toast.LENGTH_LONG).show();
                // Finishes without setResult, so the caller receives the default canceled result
                // even on success.
                finish();
            }
        }
    }
}
