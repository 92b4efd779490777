/*
 * Collects the second page of a KYC registration: the destination country, the beneficiary's
 * details and how the money is paid out. This page is added to the personal, passport, employer,
 * purpose and photo-path values that arrive in the launching Intent. The register button or the
 * save action-bar item calls registerKYC, which checks connectivity and then the required fields
 * in a fixed order, stopping at the first gap with a toast. Once the checks pass, it starts
 * RegisterKYCTask. The task reads each photo file into memory and sends the Intent values plus the
 * twelve form values to KycBLL.registerKYC, then uploads the photos under the KYC number it gets
 * back. On a non-empty number the activity hands that number back with RESULT_OK and finishes;
 * while the task runs, the register button and the action bar are blocked.
 */
package my.com.quavero.moneyxpress.android.ui.kyc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.io.File;
import java.io.FileInputStream;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.kyc.KycBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class RegisterKYC2Activity extends SherlockActivity {
    protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;
    protected Button btnRegister;
    protected Button btnBack;

    /**
     * Gate read by onOptionsItemSelected; setEnabled(false) clears it while the task runs, so
     * action-bar taps are swallowed until onPostExecute sets it back to true.
     */
    protected Boolean _actionBarEnabled = true;

    /**
     * These empty defaults do not survive onCreate: each is overwritten by getStringExtra, which
     * returns null for any extra the launching Intent did not supply.
     */
    protected String _fullName = "";
    protected String _icNo = "";
    protected String _passportNo = "";
    protected String _phoneCountryCode = "";
    protected String _phone = "";
    protected String _nationality = "";
    protected String _dateOfBirth = "";
    protected String _gender = "";
    protected String _fullAddress = "";
    protected String _postcode = "";
    protected String _state = "";
    protected String _country = "";
    /**
     * An empty path marks an unused photo slot; doInBackground skips that slot and leaves its byte
     * array null.
     */
    protected String _photoPath1 = "";
    protected String _photoPath2 = "";
    protected String _photoPath3 = "";
    protected String _photoPath4 = "";
    protected String _photoPath5 = "";
    protected String _photoPath6 = "";
    protected String _photoPath7 = "";
    protected String _photoPath8 = "";
    protected String _passportIssueDate = "";
    protected String _passportExpiryDate = "";
    protected String _compName = "";
    protected String _compAddress = "";
    protected String _familyMaintenanceCheck = "";
    protected String _educationCheck = "";
    protected String _savingsCheck = "";
    protected String _travellingCheck = "";
    protected String _medicalCheck = "";
    protected String _businessCheck = "";
    protected String _othersCheck = "";
    protected String _others = "";
    /**
     * Read from Prefs in onCreate and passed as the first argument to registerKYC and to every
     * saveKYCPhoto call.
     */
    protected String _userId = "";

    protected TextView _fullNameTextView;
    protected EditText _countryToRemitEditText;
    protected EditText _beneficiaryNameEditText;
    protected EditText _beneficiaryIcNoEditText;
    protected EditText _beneficiaryAddressEditText;
    protected EditText _beneficiaryPhoneEditText;
    protected EditText _beneficiaryRelationshipEditText;
    protected CheckBox _accountCreditingCheck;
    protected EditText _bankNameEditText;
    protected EditText _bankAccountNoEditText;
    protected CheckBox _cashPickUpCheck;
    protected EditText _agentNameEditText;
    protected EditText _districtEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _userId = Prefs.getUserUid(this);

        setContentView(R.layout.register_kyc2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        // Stays hidden until the task's onPreExecute shows it, and is hidden again in
        // onPostExecute.
        _searchProgressBar.setVisibility(View.INVISIBLE);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnBack = (Button) findViewById(R.id.btnBack);

        // The extra keys below must match the ones the launching screen writes; a key with a
        // different spelling arrives here as null.
        Intent intent = getIntent();
        _fullName = intent.getStringExtra("fullName");
        _icNo = intent.getStringExtra("icNo");
        _passportNo = intent.getStringExtra("passportNo");
        _phoneCountryCode = intent.getStringExtra("phoneCountryCode");
        _phone = intent.getStringExtra("phone");
        _nationality = intent.getStringExtra("nationality");
        _dateOfBirth = intent.getStringExtra("dateOfBirth");
        _gender = intent.getStringExtra("gender");
        _fullAddress = intent.getStringExtra("fullAddress");
        _postcode = intent.getStringExtra("postcode");
        _state = intent.getStringExtra("state");
        _country = intent.getStringExtra("country");
        _photoPath1 = intent.getStringExtra("photoPath1");
        _photoPath2 = intent.getStringExtra("photoPath2");
        _photoPath3 = intent.getStringExtra("photoPath3");
        _photoPath4 = intent.getStringExtra("photoPath4");
        _photoPath5 = intent.getStringExtra("photoPath5");
        _photoPath6 = intent.getStringExtra("photoPath6");
        _photoPath7 = intent.getStringExtra("photoPath7");
        _photoPath8 = intent.getStringExtra("photoPath8");
        _passportIssueDate = intent.getStringExtra("passportIssueDate");
        _passportExpiryDate = intent.getStringExtra("passportExpiryDate");
        _compName = intent.getStringExtra("compName");
        _compAddress = intent.getStringExtra("compAddress");
        // The read order here does not matter, but doInBackground passes the purpose flags as
        // family maintenance, savings, medical, business, education, travelling and then others,
        // which is a different order from the field declarations.
        _familyMaintenanceCheck = intent.getStringExtra("familyMaintenanceCheck");
        _savingsCheck = intent.getStringExtra("savingsCheck");
        _travellingCheck = intent.getStringExtra("travellingCheck");
        _medicalCheck = intent.getStringExtra("medicalCheck");
        _businessCheck = intent.getStringExtra("businessCheck");
        _educationCheck = intent.getStringExtra("educationCheck");
        _othersCheck = intent.getStringExtra("othersCheck");
        _others = intent.getStringExtra("others");

        _fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
        _countryToRemitEditText = (EditText) findViewById(R.id.countryToRemitEditText);
        _beneficiaryNameEditText = (EditText) findViewById(R.id.beneficiaryNameEditText);
        _beneficiaryIcNoEditText = (EditText) findViewById(R.id.beneficiaryIcNoEditText);
        _beneficiaryAddressEditText = (EditText) findViewById(R.id.beneficiaryAddressEditText);
        _beneficiaryPhoneEditText = (EditText) findViewById(R.id.beneficiaryPhoneEditText);
        _beneficiaryRelationshipEditText = (EditText) findViewById(R.id.beneficiaryRelationshipEditText);
        _accountCreditingCheck = (CheckBox) findViewById(R.id.accountCreditingCheck);
        _bankNameEditText = (EditText) findViewById(R.id.bankNameEditText);
        _bankAccountNoEditText = (EditText) findViewById(R.id.bankAccountNoEditText);
        _cashPickUpCheck = (CheckBox) findViewById(R.id.cashPickUpCheck);
        _agentNameEditText = (EditText) findViewById(R.id.agentNameEditText);
        _districtEditText = (EditText) findViewById(R.id.districtEditText);

        // Only the full name from the first page is shown; every other extra is held in fields
        // purely for the submission.
        _fullNameTextView.setText(_fullName);

        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                registerKYC();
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
     * Reads the form, validates it and starts the background task; it is reached from both the
     * register button and the save menu item.
     */
    private void registerKYC() {
        // The connectivity check runs before any validation, so when offline the user sees only
        // the no-connection toast, whatever the form holds.
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
            return;
        }

        String countryToRemit = _countryToRemitEditText.getText().toString().trim();
        String beneficiaryName = _beneficiaryNameEditText.getText().toString().trim();
        String beneficiaryIcNo = _beneficiaryIcNoEditText.getText().toString().trim();
        String beneficiaryAddress = _beneficiaryAddressEditText.getText().toString().trim();
        String beneficiaryPhone = _beneficiaryPhoneEditText.getText().toString().trim();
        String beneficiaryRelationship = _beneficiaryRelationshipEditText.getText().toString().trim();
        // The checkbox states become the literal strings "true" and "false" because the task
        // accepts only String parameters.
        String accountCreditingCheck = _accountCreditingCheck.isChecked() ? "true" : "false";
        String cashPickUpCheck = _cashPickUpCheck.isChecked() ? "true" : "false";
        String bankName = _bankNameEditText.getText().toString().trim();
        String bankAccountNo = _bankAccountNoEditText.getText().toString().trim();
        String agentName = _agentNameEditText.getText().toString().trim();
        String district = _districtEditText.getText().toString().trim();

        // The nested checks stop at the first blank field, so only one message appears per tap;
        // for example, with both the country and the beneficiary name blank, only the country
        // message is shown.
        if ("".equals(countryToRemit)) {
            Toast.makeText(this, getString(R.string.registerKYCCountryToRemitBlank), Toast.LENGTH_LONG).show();
        }
        else {
            if ("".equals(beneficiaryName)) {
                Toast.makeText(this, getString(R.string.registerKYCBeneficiaryNameBlank), Toast.LENGTH_LONG).show();
            }
            else {
                if ("".equals(beneficiaryIcNo)) {
                    Toast.makeText(this, getString(R.string.registerKYCBeneficiaryIcNoBlank), Toast.LENGTH_LONG).show();
                }
                else {
                    if ("".equals(beneficiaryAddress)) {
                        Toast.makeText(this, getString(R.string.registerKYCBeneficiaryAddressBlank), Toast.LENGTH_LONG).show();
                    }
                    else {
                        if ("".equals(beneficiaryPhone)) {
                            Toast.makeText(this, getString(R.string.registerKYCBeneficiaryPhoneBlank), Toast.LENGTH_LONG).show();
                        }
                        else {
                            if ("".equals(beneficiaryRelationship)) {
                                Toast.makeText(this, getString(R.string.registerKYCBeneficiaryRelationshipBlank), Toast.LENGTH_LONG).show();
                            }
                            else {
                                // At least one payout method must be chosen, and both may be
                                // chosen; with both checked, the bank fields and the district are
                                // all required.
                                if (!_accountCreditingCheck.isChecked() && !_cashPickUpCheck.isChecked()) {
                                    Toast.makeText(this, getString(R.string.registerKYCAccountCreditingCashPickUpBlank), Toast.LENGTH_LONG).show();
                                }
                                else {
                                    // Bank name and account number are required only for account
                                    // crediting; the early returns keep a missing bank field from
                                    // also reaching the district check below.
                                    if (_accountCreditingCheck.isChecked()) {
                                        if ("".equals(bankName)) {
                                            Toast.makeText(this, getString(R.string.registerKYCAccountBankNameBlank), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        else if ("".equals(bankAccountNo)) {
                                            Toast.makeText(this, getString(R.string.registerKYCAccountBankAccountNoBlank), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }

                                    // For cash pick-up only the district is required; the agent
                                    // name is sent even when it is empty.
                                    if (_cashPickUpCheck.isChecked() && "".equals(district)) {
                                        Toast.makeText(this, getString(R.string.registerKYCAccountDistrictBlank), Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        // A new task object is built on each valid tap because an
                                        // AsyncTask instance can be executed only once.
                                        RegisterKYCTask registerKYCTask = new RegisterKYCTask();
                                        // The array order fixes the meaning of each index in
                                        // doInBackground: 0 country, 1 to 5 the beneficiary's
                                        // name, IC number, address, phone and relationship, 6 the
                                        // account-crediting flag, 7 bank name, 8 account number, 9
                                        // the cash pick-up flag, 10 agent name, 11 district.
                                        registerKYCTask.execute(new String[] {
                                            countryToRemit,
                                            beneficiaryName,
                                            beneficiaryIcNo,
                                            beneficiaryAddress,
                                            beneficiaryPhone,
                                            beneficiaryRelationship,
                                            accountCreditingCheck,
                                            bankName,
                                            bankAccountNo,
                                            cashPickUpCheck,
                                            agentName,
                                            district
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Disabling the root view group does not disable its children, so input fields and the back
     * button stay usable; the register button is disabled directly and the action bar is blocked
     * through _actionBarEnabled.
     */
    private void setEnabled(Boolean enabled) {
        _mainViewGroup.setEnabled(enabled);
        btnRegister.setEnabled(enabled);
        _actionBarEnabled = enabled;
    }

    /**
     * Inflates the action-bar items whose ids cancelMenu and saveMenu are handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.register_kyc_actionbar, menu);
        return true;
    }

    /**
     * While _actionBarEnabled is false, every item, including home, is consumed by returning true
     * without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (_actionBarEnabled) {
            switch (item.getItemId()) {
                // Home and cancel both finish without calling setResult, so the starting activity
                // receives the default RESULT_CANCELED.
                case android.R.id.home:
                    finish();
                    break;
                case R.id.cancelMenu:
                    finish();
                    break;
                // Save runs the same validation path as the register button.
                case R.id.saveMenu:
                    registerKYC();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    /**
     * The public void (View) signature is the form a layout's onClick attribute requires; no
     * listener for it is set in this class.
     */
    public void onCheckBoxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Ids other than the two payout checkboxes fall through with no effect.
        switch(view.getId()) {
            case R.id.accountCreditingCheck:
                if (checked) {
                    _bankNameEditText.setEnabled(true);
                    _bankAccountNoEditText.setEnabled(true);
                }
                else {
                    // Unchecking also clears the text, because registerKYC reads these fields
                    // whether or not they are enabled; without the clear, stale bank details would
                    // be sent with the account-crediting flag set to "false".
                    _bankNameEditText.setEnabled(false);
                    _bankAccountNoEditText.setEnabled(false);
                    _bankNameEditText.setText("");
                    _bankAccountNoEditText.setText("");
                }

                break;
            case R.id.cashPickUpCheck:
                if (checked) {
                    _agentNameEditText.setEnabled(true);
                    _districtEditText.setEnabled(true);
                }
                else {
                    // The same clearing applies to the cash pick-up fields, so an agent name or
                    // district typed earlier is not submitted once the option is unchecked.
                    _districtEditText.setEnabled(false);
                    _agentNameEditText.setEnabled(false);
                    _districtEditText.setText("");
                    _agentNameEditText.setText("");
                }

                break;
        }
    }

    /**
     * Takes the twelve form values as String parameters and returns the KYC number as the result;
     * the Integer progress type is declared but no progress is published.
     */
    private class RegisterKYCTask extends AsyncTask<String, Integer, String> {
        /**
         * Set on the background thread when registration or an upload throws, and read afterwards
         * in onPostExecute on the UI thread.
         */
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The controls are disabled before the background work begins, so a second tap on
            // register cannot start another task while this one is running.
            setEnabled(false);
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... params) {
            // Stays null when registerKYC throws, so onPostExecute then has no number to report
            // and the activity stays open.
            String kycNo = null;

            try {
                KycBLL kycBLL = new KycBLL(RegisterKYC2Activity.this);

                byte[] c1 = null;
                byte[] c2 = null;
                byte[] c3 = null;
                byte[] c4 = null;
                byte[] c5 = null;
                byte[] c6 = null;
                byte[] c7 = null;
                byte[] c8 = null;

                // Each slot follows the same steps: an empty path is skipped; otherwise an array
                // is sized from the file length cast to int and filled with a single read, then
                // the stream is closed.
                if (!"".equals(_photoPath1)) {
                    File file = new File(_photoPath1);

                    int size = (int) file.length();
                    // If opening or reading any photo throws, the catch is reached before
                    // registerKYC is called, so nothing is submitted.
                    FileInputStream photoStream = new FileInputStream(file);

                    c1 = new byte[size];
                    photoStream.read(c1);

                    photoStream.close();
                }

                if (!"".equals(_photoPath2)) {
                    File file = new File(_photoPath2);

                    int size = (int) file.length();
                    FileInputStream photoStream = new FileInputStream(file);

                    c2 = new byte[size];
                    photoStream.read(c2);

                    photoStream.close();
                }

                if (!"".equals(_photoPath3)) {
                    File file = new File(_photoPath3);

                    int size = (int) file.length();
                    FileInputStream photoStream = new FileInputStream(file);

                    c3 = new byte[size];
                    photoStream.read(c3);

                    photoStream.close();
                }

                if (!"".equals(_photoPath4)) {
                    File file = new File(_photoPath4);

                    int size = (int) file.length();
                    FileInputStream photoStream = new FileInputStream(file);

                    c4 = new byte[size];
                    photoStream.read(c4);

                    photoStream.close();
                }

                if (!"".equals(_photoPath5)) {
                    File file = new File(_photoPath5);

                    int size = (int) file.length();
                    FileInputStream photoStream = new FileInputStream(file);

                    c5 = new byte[size];
                    photoStream.read(c5);

                    photoStream.close();
                }

                if (!"".equals(_photoPath6)) {
                    File file = new File(_photoPath6);

                    int size = (int) file.length();
                    FileInputStream photoStream = new FileInputStream(file);

                    c6 = new byte[size];
                    photoStream.read(c6);

                    photoStream.close();
                }

                if (!"".equals(_photoPath7)) {
                    File file = new File(_photoPath7);

                    int size = (int) file.length();
                    FileInputStream photoStream = new FileInputStream(file);

                    c7 = new byte[size];
                    photoStream.read(c7);

                    photoStream.close();
                }

                if (!"".equals(_photoPath8)) {
                    File file = new File(_photoPath8);

                    int size = (int) file.length();
                    FileInputStream photoStream = new FileInputStream(file);

                    c8 = new byte[size];
                    photoStream.read(c8);

                    photoStream.close();
                }

                // Register KYC
                kycNo = kycBLL.registerKYC(
                        _userId,
                        _fullName,
                        _icNo,
                        _passportNo,
                        _phoneCountryCode,
                        _phone,
                        _nationality,
                        _dateOfBirth,
                        _gender,
                        _fullAddress,
                        _postcode,
                        _state,
                        _country,
                        _passportIssueDate,
                        _passportExpiryDate,
                        _compName,
                        _compAddress,
                        _familyMaintenanceCheck,
                        _savingsCheck,
                        _medicalCheck,
                        _businessCheck,
                        _educationCheck,
                        _travellingCheck,
                        _othersCheck,
                        _others,
                        params[0],
                        params[1],
                        params[2],
                        params[3],
                        params[4],
                        params[5],
                        params[6],
                        params[7],
                        params[8],
                        params[9],
                        params[10],
                        params[11]
                );

                // Photos are uploaded only after registration because each upload needs the KYC
                // number; an exception in one upload skips the remaining ones.
                if (!"".equals(kycNo)) {
                    // All eight calls are made in slot order, including for slots whose array was
                    // left null.
                    kycBLL.saveKYCPhoto(_userId, kycNo, c1);
                    kycBLL.saveKYCPhoto(_userId, kycNo, c2);
                    kycBLL.saveKYCPhoto(_userId, kycNo, c3);
                    kycBLL.saveKYCPhoto(_userId, kycNo, c4);
                    kycBLL.saveKYCPhoto(_userId, kycNo, c5);
                    kycBLL.saveKYCPhoto(_userId, kycNo, c6);
                    kycBLL.saveKYCPhoto(_userId, kycNo, c7);
                    kycBLL.saveKYCPhoto(_userId, kycNo, c8);
                }
            }
            catch (Exception ex) {
                // Any failure, in registration or in a later photo upload, lands here. A KYC
                // number already issued is still returned to the caller.
                _exception = ex;
            }

            // The number is returned even when _exception was set during an upload, so a partly
            // finished upload can still count as a success.
            return kycNo;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // The controls are re-enabled before any message appears, so after a failure the user
            // can correct the form and submit again.
            setEnabled(true);
            _searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = RegisterKYC2Activity.this;
            
            // An exception's message is shown as is and may be null; a KYC number already issued
            // still counts as a success.
            if (_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            // If the task was cancelled, the cancel message is shown and the result is ignored.
            if (isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }
            else {
                // A null or empty result shows no success toast and leaves the activity open with
                // the form still filled in.
                if (result != null && !"".equals(result)) {
                    Toast.makeText(context, R.string.kycRegisterSaveSuccessMessage, Toast.LENGTH_LONG).show();

                    Intent intent = new Intent();
                    // The number goes back under the extra key "kyc_no" to the activity that
                    // started this one for a result.
                    intent.putExtra("kyc_no", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }
}
