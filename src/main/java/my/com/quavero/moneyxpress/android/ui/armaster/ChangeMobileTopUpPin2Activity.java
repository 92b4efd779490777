/*
 * Lets the user set or change the mobile top-up PIN by typing a new PIN twice. onCreate uses the
 * mobileTopUpPin extra only to choose between set and change wording. The button and the save menu
 * item both run the same checks in changeMobileTopUpPin. Once the checks pass,
 * ChangeMobileTopUpPinTask sends the new PIN and the user id from Prefs through ArmasterBLL on a
 * background thread, with menu handling locked meanwhile. On success the activity returns
 * RESULT_OK and closes.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class ChangeMobileTopUpPin2Activity extends SherlockActivity {
    
    protected Button btnBack;
    protected Button btnChangeMobileTopUpPin;
    protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;

    protected EditText _newMobileTopUpPinEditText;
    protected EditText _newMobileTopUpPin2EditText;
    
    /**
     * Cleared while the task runs, so onOptionsItemSelected ignores every menu item, including
     * save, until the task finishes.
     */
    protected Boolean _actionBarEnabled = true;
    
    protected String _userId = "";
    /**
     * The caller's current PIN; it only decides which button label and title are shown.
     */
    protected String _mobileTopUpPin = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        _userId = Prefs.getUserUid(this);
        
        setContentView(R.layout.change_mobile_topup_pin2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        Intent intent = getIntent();
        _mobileTopUpPin = intent.getStringExtra("mobileTopUpPin");
        
        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(View.INVISIBLE);        
        
        btnChangeMobileTopUpPin = (Button) findViewById(R.id.btnChangeMobileTopUpPin);
        btnBack = (Button) findViewById(R.id.btnBack);
        _newMobileTopUpPin2EditText = (EditText) findViewById(R.id.newMobileTopUpPin2EditText);
        _newMobileTopUpPinEditText = (EditText) findViewById(R.id.newMobileTopUpPinEditText);
        
        // An empty extra gets the set wording. A missing extra is null, fails this equality test
        // and gets the change wording.
        if ("".equals(_mobileTopUpPin)) {
            btnChangeMobileTopUpPin.setText(R.string.setMobileTopUpPin);
            setTitle("Set Trx. Pin");
        } else {
            btnChangeMobileTopUpPin.setText(R.string.changeMobileTopUpPin);
            setTitle("Change Trx. Pin");
        }
        
        btnChangeMobileTopUpPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMobileTopUpPin();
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
     * Checks stop at the first failure, each with its own toast: network, blank PIN, fewer than 6
     * characters, blank confirmation, then mismatch. For example, "12345" has length 5 and is
     * rejected before the confirmation is looked at.
     */
    private void changeMobileTopUpPin() {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        } else {
            String newMobileTopUpPin = _newMobileTopUpPinEditText.getText().toString().trim();
            String newMobileTopUpPin2 = _newMobileTopUpPin2EditText.getText().toString().trim();
            
            if ("".equals(newMobileTopUpPin)) {
                Toast.makeText(this, getString(R.string.newMobileTopUpPinBlank), Toast.LENGTH_LONG).show();
            } else if (newMobileTopUpPin.length() < 6) {
                Toast.makeText(this, getString(R.string.newMobileTopUpPinLessThan6Digits), Toast.LENGTH_LONG).show();
            } else if ("".equals(newMobileTopUpPin2)) {
                Toast.makeText(this, getString(R.string.newMobileTopUpPin2Blank), Toast.LENGTH_LONG).show();
            } else if (!newMobileTopUpPin.equals(newMobileTopUpPin2)) {
                Toast.makeText(this, getString(R.string.newMobileTopUpPinNotMatch), Toast.LENGTH_LONG).show();
            } else {
                ChangeMobileTopUpPinTask changeMobileTopUpPinTask = new ChangeMobileTopUpPinTask();
                // Only the new PIN is sent; it becomes params[0] in doInBackground.
                changeMobileTopUpPinTask.execute(new String[] {newMobileTopUpPin});
            }
        }
    }
    
    /**
     * Disables the main layout and turns off menu handling for as long as the task runs.
     */
    private void setEnabled(Boolean enabled) {
        _mainViewGroup.setEnabled(enabled);
        _actionBarEnabled = enabled;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.general_register_actionbar, menu);
        
        return true;
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true; 
        
        if (_actionBarEnabled) {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    finish();
                    break;
                }
                case R.id.cancelMenu: {
                    finish();
                    break;
                }
                // Saving from the action bar goes through the same checks as the button.
                case R.id.saveMenu: {
                    changeMobileTopUpPin();
                    break;
                }
                default: {
                    result = super.onOptionsItemSelected(item);
                }
            }
        }
        
        return result;
    }
    
    private class ChangeMobileTopUpPinTask extends AsyncTask<String, Integer, Boolean> {
        private Exception _exception = null;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            setEnabled(false);
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean success = null;

            try {
                ArmasterBLL armasterBLL = new ArmasterBLL(ChangeMobileTopUpPin2Activity.this);
                // success stays null if this throws; the exception is kept in _exception for
                // onPostExecute to report.
                success = armasterBLL.saveAgentMobileTopUpPin(_userId, params[0]);
            } catch (Exception e) {
                _exception = e;
            } 
            
            return success;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            setEnabled(true);
            _searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = ChangeMobileTopUpPin2Activity.this;

            // Outcomes are checked in order: exception message, then cancellation, then result. A
            // false or null result shows nothing and keeps the screen open for another try.
            if (_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            } else if (isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            } else if (result != null) {
                if (result) {
                    Toast.makeText(context, R.string.mobileTopUpPinSaveSuccessMessage, Toast.LENGTH_LONG).show();
                    
                    Intent data = new Intent();
                    // The intent carries no data, so the caller learns only that the PIN was
                    // saved.
                    setResult(RESULT_OK, data);
                    
                    finish();                    
                }
            }
        }
    }    
    
}
