/*
 * Shows an agent's stored bank and credit card details in read-only fields, lets the user make
 * them editable, then checks and saves them. onCreate fills the fields from the launching intent's
 * extras and starts in read-only mode. A single button toggles between entering edit mode and
 * saving, and its own label records which mode the screen is in. saveAgentProfile checks
 * connectivity and each field in turn, then hands the values to SaveAgentProfileTask, which calls
 * ArmasterBLL off the UI thread while setEnabled locks the screen. On a true result the activity
 * returns RESULT_OK to its caller and closes.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class AgentProfile2Activity extends SherlockActivity {
    
    protected Button btnEdit;
    protected Button btnBack;
    protected EditText _bankNameEditText;
    protected EditText _bankAccountNoEditText;
    protected EditText _creditCardNoEditText;
    protected EditText _creditCardNameEditText;
    protected EditText _creditCardExpiryDateYearEditText;
    protected EditText _creditCardExpiryDateMonthEditText;
    protected EditText _creditCardExpiryDateDayEditText;
    protected EditText _creditCardIssuerBankEditText;
    protected EditText _creditCardCVEditText;
    protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;
    
    /**
     * Cleared while a save is running; onOptionsItemSelected then ignores menu taps until it is
     * set back to true.
     */
    protected Boolean _actionBarEnabled = true;
    
    /**
     * Read from Prefs in onCreate and passed to ArmasterBLL with every save, together with the
     * edited values.
     */
    protected String _userId = "";
    /**
     * Copies of the intent extras as they were passed in; the save path reads the edit fields, not
     * these.
     */
    protected String _bankName = "";
    protected String _bankAccountNo = "";
    protected String _creditCardNo = "";
    protected String _creditCardName = "";
    protected String _creditCardIssuerBank = "";
    protected String _creditCardCV = "";
    protected String _creditCardExpiryDateYear = "";
    protected String _creditCardExpiryDateMonth = "";
    protected String _creditCardExpiryDateDay = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.agent_profile2);
        
        _userId = Prefs.getUserUid(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        
        Intent intent = getIntent();
        // getStringExtra returns null for any key the caller did not put, so these fields can hold
        // null rather than an empty string.
        _bankName = intent.getStringExtra("bankName");
        _bankAccountNo = intent.getStringExtra("bankAccountNo");
        _creditCardNo = intent.getStringExtra("creditCardNo");
        _creditCardName = intent.getStringExtra("creditCardName");
        _creditCardExpiryDateYear = intent.getStringExtra("creditCardExpiryDateYear");
        _creditCardExpiryDateMonth = intent.getStringExtra("creditCardExpiryDateMonth");
        _creditCardExpiryDateDay = intent.getStringExtra("creditCardExpiryDateDay");
        _creditCardIssuerBank = intent.getStringExtra("creditCardIssuerBank");
        _creditCardCV = intent.getStringExtra("creditCardCV");
        
        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnBack = (Button) findViewById(R.id.btnBack);
        _bankNameEditText = (EditText) findViewById(R.id.bankNameEditText);
        _bankAccountNoEditText = (EditText) findViewById(R.id.bankAccountNoEditText);
        _creditCardNoEditText = (EditText) findViewById(R.id.creditCardNoEditText);
        _creditCardNameEditText = (EditText) findViewById(R.id.creditCardNameEditText);
        _creditCardExpiryDateDayEditText = (EditText) findViewById(R.id.creditCardExpiryDateDayEditText);
        _creditCardExpiryDateMonthEditText = (EditText) findViewById(R.id.creditCardExpiryDateMonthEditText);
        _creditCardExpiryDateYearEditText = (EditText) findViewById(R.id.creditCardExpiryDateYearEditText);
        _creditCardIssuerBankEditText = (EditText) findViewById(R.id.creditCardIssuerBankEditText);
        _creditCardCVEditText = (EditText) findViewById(R.id.creditCardCVEditText);
        
        _bankNameEditText.setText(_bankName);
        _bankAccountNoEditText.setText(_bankAccountNo);
        _creditCardNoEditText.setText(_creditCardNo);
        _creditCardNameEditText.setText(_creditCardName);
        // The expiry parts are shown only when all three differ from the empty string, and a null
        // part also passes this test. Otherwise the three hints are blanked, so read-only mode
        // shows empty expiry fields with no hint text.
        if (!"".equals(_creditCardExpiryDateYear) && !"".equals(_creditCardExpiryDateMonth) && !"".equals(_creditCardExpiryDateDay)) {
            _creditCardExpiryDateYearEditText.setText(_creditCardExpiryDateYear);
            _creditCardExpiryDateMonthEditText.setText(_creditCardExpiryDateMonth);
            _creditCardExpiryDateDayEditText.setText(_creditCardExpiryDateDay);
        } else {
            _creditCardExpiryDateYearEditText.setHint("");
            _creditCardExpiryDateMonthEditText.setHint("");
            _creditCardExpiryDateDayEditText.setHint("");
        }
        _creditCardIssuerBankEditText.setText(_creditCardIssuerBank);
        _creditCardCVEditText.setText(_creditCardCV);
        
        // Hidden until a save starts; SaveAgentProfileTask shows it and hides it again.
        _searchProgressBar.setVisibility(View.INVISIBLE);
        
        // The screen opens read-only; the fields unlock only after the first tap on the edit
        // button.
        setAgentProfileEnabled(false);
        
        btnEdit.requestFocus();
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label acts as the mode flag: "Edit" means read-only, so a tap unlocks
                // the fields and relabels the button "Save"; any other label runs the save.
                // Nothing sets the label back to "Edit", and a successful save closes the screen.
                if ("Edit".equals(btnEdit.getText())) {
                    editAgentProfile(); 
                } else
                    saveAgentProfile();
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
     * Switches every editable field together. It touches hints only for expiry parts whose text is
     * empty: example hints are set while editing and cleared when locked. Parts that hold text
     * keep it unchanged.
     */
    private void setAgentProfileEnabled(Boolean enabled) {
        _bankNameEditText.setEnabled(enabled);
        _bankAccountNoEditText.setEnabled(enabled);
        _creditCardNoEditText.setEnabled(enabled);
        _creditCardNameEditText.setEnabled(enabled);
        _creditCardExpiryDateDayEditText.setEnabled(enabled);
        _creditCardExpiryDateMonthEditText.setEnabled(enabled);
        _creditCardExpiryDateYearEditText.setEnabled(enabled);
        _creditCardIssuerBankEditText.setEnabled(enabled);
        _creditCardCVEditText.setEnabled(enabled);
        if (enabled) {
            if ("".equals(_creditCardExpiryDateYearEditText.getText().toString().trim())) {
                _creditCardExpiryDateYearEditText.setHint("1900");
            }
            if ("".equals(_creditCardExpiryDateMonthEditText.getText().toString().trim())) {
                _creditCardExpiryDateMonthEditText.setHint("01");
            }
            if ("".equals(_creditCardExpiryDateDayEditText.getText().toString().trim())) {
                _creditCardExpiryDateDayEditText.setHint("31");
            }
        } else {
            if ("".equals(_creditCardExpiryDateYearEditText.getText().toString().trim())) {
                _creditCardExpiryDateYearEditText.setHint("");
            }
            if ("".equals(_creditCardExpiryDateMonthEditText.getText().toString().trim())) {
                _creditCardExpiryDateMonthEditText.setHint("");
            }
            if ("".equals(_creditCardExpiryDateDayEditText.getText().toString().trim())) {
                _creditCardExpiryDateDayEditText.setHint("");
            }
        }
    }
    
    private void editAgentProfile() {
        setAgentProfileEnabled(true);
        btnEdit.setText("Save");
    }
    
    /**
     * Validation stops at the first failing check and shows one toast for it; nothing is sent
     * until every check passes. The order is network, bank name, account number, card number, card
     * name, expiry date, issuer bank, then CV.
     */
    private void saveAgentProfile() {

        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        } else {
            String bankName = _bankNameEditText.getText().toString().trim();
            String bankAccountNo = _bankAccountNoEditText.getText().toString().trim();
            String creditCardNo = _creditCardNoEditText.getText().toString().trim();
            String creditCardName = _creditCardNameEditText.getText().toString().trim();
           
            String creditCardExpiryDateYear = _creditCardExpiryDateYearEditText.getText().toString().trim();
            String creditCardExpiryDateMonth = _creditCardExpiryDateMonthEditText.getText().toString().trim();
            String creditCardExpiryDateDay = _creditCardExpiryDateDayEditText.getText().toString().trim();
            // Built as year/month/day so it has the same shape as the yyyy/MM/dd pattern parsed
            // below. This joined string is the only expiry value sent to the task, and it is built
            // even when some parts are empty.
            String creditCardExpiryDate = creditCardExpiryDateYear + "/" + creditCardExpiryDateMonth + "/" + creditCardExpiryDateDay;
            
            String creditCardIssuerBank = _creditCardIssuerBankEditText.getText().toString().trim();
            String creditCardCV = _creditCardCVEditText.getText().toString().trim();
            
            if ("".equals(bankName)) {
                Toast.makeText(this, getString(R.string.agentProfileBankNameBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(bankAccountNo)) {
                Toast.makeText(this, getString(R.string.agentProfileBankAccountNoBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(creditCardNo)) {
                Toast.makeText(this, getString(R.string.agentProfileCreditCardNoBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(creditCardName)) {
                Toast.makeText(this, getString(R.string.agentProfileCreditCardNameBlank), Toast.LENGTH_LONG).show();
            } else if ("".equals(creditCardExpiryDateYear) && "".equals(creditCardExpiryDateMonth) && "".equals(creditCardExpiryDateDay)) {
                Toast.makeText(this, getString(R.string.agentProfileCreditCardExpiryDateBlank), Toast.LENGTH_LONG).show();
            } else {
                if (!"".equals(creditCardExpiryDateYear) || !"".equals(creditCardExpiryDateMonth) || !"".equals(creditCardExpiryDateDay)) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                    df.setLenient(false);
                    try {
                        // Leniency is turned off, so values such as month 13 fail instead of
                        // rolling over; they, and text that is not numeric or is missing a
                        // part, raise ParseException.
                        df.parse(creditCardExpiryDate);
                    } catch (ParseException ex) {
                        Toast.makeText(this, getString(R.string.agentProfileInvalidCreditCardExpiryDate), Toast.LENGTH_LONG).show();
                        // Returning here stops both the issuer bank and CV checks and the save.
                        return;
                    }
                }
                
                if ("".equals(creditCardIssuerBank)) {
                    Toast.makeText(this, getString(R.string.agentProfileCreditCardIssuerBankBlank), Toast.LENGTH_LONG).show();
                } else if ("".equals(creditCardCV)) {
                    Toast.makeText(this, getString(R.string.agentProfileCreditCardCVBlank), Toast.LENGTH_LONG).show();
                } else {
                    SaveAgentProfileTask saveAgentProfileTask = new SaveAgentProfileTask();
                    // The array order is the positional contract with doInBackground. Indexes 0 to
                    // 6 are bank name, account number, card number, card name, expiry date, issuer
                    // bank and CV.
                    saveAgentProfileTask.execute(new String[] {bankName, bankAccountNo, creditCardNo, creditCardName, creditCardExpiryDate, creditCardIssuerBank, creditCardCV});
                }
            }            
        }
    }
    
    /**
     * Locks the screen for the length of a save. It disables the edit button, so a second save
     * cannot be started from it, and turns off menu handling through _actionBarEnabled.
     */
    private void setEnabled(Boolean enabled) {
        _mainViewGroup.setEnabled(enabled);
        btnEdit.setEnabled(enabled);
        _actionBarEnabled = enabled;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.add_photo_actionbar, menu);
        
        return true;
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true; 
        
        // While a save runs, the tap is consumed and true is returned without doing anything, so
        // the screen cannot be closed from the menu mid-save.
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
                default: {
                    result = super.onOptionsItemSelected(item);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Runs the save on a background thread. onPreExecute and onPostExecute run on the UI thread
     * and wrap it with the screen lock and the progress bar.
     */
    private class SaveAgentProfileTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Written in doInBackground and read in onPostExecute, so a failure from the background
         * call reaches the UI thread as a toast.
         */
        private Exception _exception = null;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            setEnabled(false);
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays null if the call throws, so in that case onPostExecute relies on _exception
            // rather than on the result.
            Boolean success = null;

            try {
                ArmasterBLL armasterBLL = new ArmasterBLL(AgentProfile2Activity.this);
                success = armasterBLL.saveAgentProfileBankCreditCard(_userId, params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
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
            // Unlocks before any outcome is handled, so the screen is usable again whether the
            // save worked or not.
            setEnabled(true);
            _searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = AgentProfile2Activity.this;

            // Outcomes are checked in order: exception message, then cancellation, then result. A
            // false or null result shows no message and leaves the screen open in edit mode.
            if (_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            } else if (isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            } else if (result != null) {
                if (result) {
                    Toast.makeText(context, R.string.agentProfileSaveSuccessMessage, Toast.LENGTH_LONG).show();
                    
                    Intent data = new Intent();
                    // The intent carries no data, so the caller gets only the RESULT_OK code.
                    setResult(RESULT_OK, data);
                    
                    finish();                    
                }
            }
        }
    }
    
}
