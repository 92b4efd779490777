/*
 * Serves as the last step of a sponsoring flow. It takes a person's details and up to eight photo
 * paths from the launching Intent, asks for an email and three remarks, and submits them through
 * ArmasterBLL. The Sponsor button and the save menu item both call recruitAgent. recruitAgent
 * checks the network and the email, then starts RecruitAgentTask. That task reads the photo files,
 * registers the person, uploads the photos, and then either returns to user login or locks the
 * form. setEnabled and the shared _actionBarEnabled flag decide which controls respond at each
 * stage.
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.io.File;
import java.io.FileInputStream;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.UserLoginByPhoneActivity;

/**
 * Has two modes, chosen from the registerNow extra. Register mode returns to user login after a
 * success. Invite mode stays on screen and opens the telco commission screen using the dbcode it
 * was given.
 */
public class Sponsoring3Activity extends SherlockActivity {

    protected Button btnSponsor;

    protected Button btnBack;

    protected Button btnBackMain;

    protected Button btnDefineTelcoComm;

    protected ProgressBar _searchProgressBar;

    protected EditText _emailEditText;

    protected EditText _remark1EditText;

    protected EditText _remark2EditText;

    protected EditText _remark3EditText;

    /**
     * Read by onOptionsItemSelected. While false, every menu item, including Up, is consumed and
     * does nothing.
     */
    protected Boolean _actionBarEnabled = true;

    protected RelativeLayout _mainViewGroup;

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

    protected String _sponsoringUserType = "";

    protected String _photoPath1 = "";
    protected String _photoPath2 = "";
    protected String _photoPath3 = "";
    protected String _photoPath4 = "";
    protected String _photoPath5 = "";
    protected String _photoPath6 = "";
    protected String _photoPath7 = "";
    protected String _photoPath8 = "";

    protected String _userId = "";
    /**
     * Holds "" until a RecruitAgentTask succeeds. It is then set to the returned code, which
     * btnDefineTelcoComm passes on.
     */
    protected String _dbcode = "";
    /**
     * Only compared with "". Any other value, including null, selects register mode.
     */
    protected String _registerNow = "";

    protected TextView _fullNameTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from stored preferences, not from the Intent. It is sent with the recruit call and
        // with every photo upload.
        _userId = Prefs.getUserUid(this);

        setContentView(R.layout.sponsoring3);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(View.INVISIBLE);

        btnSponsor = (Button) findViewById(R.id.btnSponsor);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBackMain = (Button) findViewById(R.id.btnBackMain);
        btnDefineTelcoComm = (Button) findViewById(R.id.btnDefineTelcoComm);

        Intent intent = this.getIntent();

        // getStringExtra returns null for an absent key. Because "".equals(null) is false, a
        // missing registerNow extra also selects register mode below.
        _registerNow = intent.getStringExtra("registerNow");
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

        _sponsoringUserType = intent.getStringExtra("userType");

        // Slots left as "" are skipped when RecruitAgentTask reads files, and they are uploaded as
        // null arrays.
        _photoPath1 = intent.getStringExtra("photoPath1");
        _photoPath2 = intent.getStringExtra("photoPath2");
        _photoPath3 = intent.getStringExtra("photoPath3");
        _photoPath4 = intent.getStringExtra("photoPath4");
        _photoPath5 = intent.getStringExtra("photoPath5");
        _photoPath6 = intent.getStringExtra("photoPath6");
        _photoPath7 = intent.getStringExtra("photoPath7");
        _photoPath8 = intent.getStringExtra("photoPath8");

        _fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
        _emailEditText = (EditText) findViewById(R.id.emailEditText);
        _remark1EditText = (EditText) findViewById(R.id.remark1EditText);
        _remark2EditText = (EditText) findViewById(R.id.remark2EditText);
        _remark3EditText = (EditText) findViewById(R.id.remark3EditText);

        // The button labels set here are also the keys btnBackMain's listener matches on. Changing
        // this text without changing those comparisons leaves the button doing nothing.
        if (! "".equals(_registerNow)) {
            setTitle("Register Now");
            btnDefineTelcoComm.setVisibility(View.GONE);
            btnBackMain.setText("Back To User Login");
        } else {
            setTitle("Invite Friends");
            btnDefineTelcoComm.setVisibility(View.VISIBLE);
            btnBackMain.setText("Back To Main Menu");
        }

        _fullNameTextView.setText(_fullName);

        // The form fields, Back and Sponsor become usable, and Back To Main/Login and Define Telco
        // Comm are disabled until a success in invite mode.
        setEnabled(true);

        btnSponsor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recruitAgent();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnBackMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is chosen by comparing the button's current text, not by reading
                // _registerNow again. Only the two exact labels set in onCreate lead anywhere.
                if ("Back To Main Menu".equals(btnBackMain.getText())) {
                    //go back to main menu
                    Intent intent = new Intent(Sponsoring3Activity.this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and closes
                    // the activities above it on the back stack, including this one, instead of
                    // stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else if ("Back To User Login".equals(btnBackMain.getText())) {
                    //go back to user login
                    Intent intent = new Intent(Sponsoring3Activity.this, UserLoginByPhoneActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });

        btnDefineTelcoComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Sponsoring3Activity.this, DefineTelcoCommActivity.class);
                // It is reachable only after setEnabled(false) has enabled this button. In
                // practice that is while a task runs or after an invite-mode success, so _dbcode
                // may still be "" if it is pressed mid-task.
                intent.putExtra("dbcode", _dbcode);
                startActivity(intent);
            }
        });

    }// onCreate

    private void recruitAgent() {
        // With no connection of any type it shows a toast and sends nothing, so the user can
        // retry.
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        } else {
            String email = _emailEditText.getText().toString().trim();
            String remark1 = _remark1EditText.getText().toString().trim();
            String remark2 = _remark2EditText.getText().toString().trim();
            String remark3 = _remark3EditText.getText().toString().trim();

            // Email is the only required field. The remarks may be blank, and surrounding
            // whitespace is trimmed, so an email of only spaces counts as blank.
            if ("".equals(email)) {
                Toast.makeText(this, getString(R.string.registerCardHolderEmailBlank), Toast.LENGTH_LONG).show();
            } else {
                RecruitAgentTask recruitAgentTask = new RecruitAgentTask();
                // Arguments are positional: params[0] is the email and params[1..3] are remarks
                // 1–3, matching their use in doInBackground. A new task is created on each call
                // because an AsyncTask can run only once.
                recruitAgentTask.execute(email, remark1, remark2, remark3);
            }
        }
    }

    /**
     * Splits the controls into two groups that are always in opposite states. The form inputs,
     * Back, Sponsor and the menu follow enabled. Back To Main/Login and Define Telco Comm follow
     * !enabled.
     */
    private void setEnabled(Boolean enabled) {
        _mainViewGroup.setEnabled(enabled);
        _actionBarEnabled = enabled;

        _emailEditText.setEnabled(enabled);
        _remark1EditText.setEnabled(enabled);
        _remark2EditText.setEnabled(enabled);
        _remark3EditText.setEnabled(enabled);

        btnBack.setEnabled(enabled);
        btnSponsor.setEnabled(enabled);
        // Inverted on purpose. When the form is locked, after an invite-mode success or while a
        // task runs, these navigation buttons are the way forward.
        btnBackMain.setEnabled(! enabled);
        btnDefineTelcoComm.setEnabled(! enabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.recruit_agent_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean handled = true;

        // handled stays true when disabled, so items are swallowed rather than passed to the
        // superclass.
        if (_actionBarEnabled) {
            switch (item.getItemId()) {
                case R.id.cancelMenu:
                    finish();
                    break;
                case R.id.saveMenu:
                    recruitAgent();
                    break;
                case android.R.id.home:
                    finish();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;

    }// onOptionsItemSelected

    /**
     * Runs the recruit call and photo uploads off the UI thread. It returns the dbcode, or null when
     * an exception came before one was issued. The exception is kept in _exception for onPostExecute.
     */
    private class RecruitAgentTask extends AsyncTask<String, Integer, String> {

        /**
         * Set only on the background thread and read in onPostExecute. AsyncTask runs these one
         * after the other, so no other synchronisation is used.
         */
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Locks the form and menu before the background work starts, so a second Sponsor tap
            // or save press cannot start another submission.
            setEnabled(false);
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if anything throws before bll.recruitAgent returns. onPostExecute treats
            // null the same as "": no success message and no navigation.
            String dbcode = null;

            try {
                ArmasterBLL bll = new ArmasterBLL(Sponsoring3Activity.this);

                byte[] photoBytes1 = null;
                byte[] photoBytes2 = null;
                byte[] photoBytes3 = null;
                byte[] photoBytes4 = null;
                byte[] photoBytes5 = null;
                byte[] photoBytes6 = null;
                byte[] photoBytes7 = null;
                byte[] photoBytes8 = null;

                File photoFile = null;
                int size;
                FileInputStream fis;

                // Each slot follows the same pattern. If its path is not "", it sizes a buffer to
                // the file length and reads the file in one read call. All photos are read before
                // the recruit call, so a file error means no registration is sent.
                if (! "".equals(_photoPath1)) {
                    photoFile = new File(_photoPath1);
                    // The cast keeps only the low 32 bits of the length. Files over
                    // Integer.MAX_VALUE bytes would give a wrong or negative size.
                    size = (int) photoFile.length();
                    fis = new FileInputStream(photoFile);
                    photoBytes1 = new byte[size];
                    fis.read(photoBytes1);
                    fis.close();
                }

                if (! "".equals(_photoPath2)) {
                    photoFile = new File(_photoPath2);
                    size = (int) photoFile.length();
                    fis = new FileInputStream(photoFile);
                    photoBytes2 = new byte[size];
                    fis.read(photoBytes2);
                    fis.close();
                }

                if (! "".equals(_photoPath3)) {
                    photoFile = new File(_photoPath3);
                    size = (int) photoFile.length();
                    fis = new FileInputStream(photoFile);
                    photoBytes3 = new byte[size];
                    fis.read(photoBytes3);
                    fis.close();
                }

                if (! "".equals(_photoPath4)) {
                    photoFile = new File(_photoPath4);
                    size = (int) photoFile.length();
                    fis = new FileInputStream(photoFile);
                    photoBytes4 = new byte[size];
                    fis.read(photoBytes4);
                    fis.close();
                }

                if (! "".equals(_photoPath5)) {
                    photoFile = new File(_photoPath5);
                    size = (int) photoFile.length();
                    fis = new FileInputStream(photoFile);
                    photoBytes5 = new byte[size];
                    fis.read(photoBytes5);
                    fis.close();
                }

                if (! "".equals(_photoPath6)) {
                    photoFile = new File(_photoPath6);
                    size = (int) photoFile.length();
                    fis = new FileInputStream(photoFile);
                    photoBytes6 = new byte[size];
                    fis.read(photoBytes6);
                    fis.close();
                }

                if (! "".equals(_photoPath7)) {
                    photoFile = new File(_photoPath7);
                    size = (int) photoFile.length();
                    fis = new FileInputStream(photoFile);
                    photoBytes7 = new byte[size];
                    fis.read(photoBytes7);
                    fis.close();
                }

                if (! "".equals(_photoPath8)) {
                    photoFile = new File(_photoPath8);
                    size = (int) photoFile.length();
                    fis = new FileInputStream(photoFile);
                    photoBytes8 = new byte[size];
                    fis.read(photoBytes8);
                    fis.close();
                }

                // params[0] goes in the email position. The two literal "" arguments are sent
                // unchanged, followed by remarks 1–3 and the sponsoring user type from the Intent.
                dbcode = bll.recruitAgent(_userId, _fullName, _icNo, _passportNo, _phoneCountryCode, _phone,
                                          _nationality, _dateOfBirth, _gender, _fullAddress, _postcode,
                                          _state, _country, params[0], "", "", params[1], params[2],
                                          params[3], _sponsoringUserType);

                // Photos are uploaded only after a non-empty dbcode is returned, since each one is
                // stored against that code. Unused slots pass null arrays. If one upload throws,
                // the later ones are skipped; the error is reported and the dbcode still returned.
                if (! "".equals(dbcode)) {
                    bll.saveAgentPhoto(_userId, dbcode, photoBytes1);
                    bll.saveAgentPhoto(_userId, dbcode, photoBytes2);
                    bll.saveAgentPhoto(_userId, dbcode, photoBytes3);
                    bll.saveAgentPhoto(_userId, dbcode, photoBytes4);
                    bll.saveAgentPhoto(_userId, dbcode, photoBytes5);
                    bll.saveAgentPhoto(_userId, dbcode, photoBytes6);
                    bll.saveAgentPhoto(_userId, dbcode, photoBytes7);
                    bll.saveAgentPhoto(_userId, dbcode, photoBytes8);
                }

            } catch (Exception exception) {
                // This records the first failure only. Later steps in the try block do not run,
                // and dbcode keeps whatever value it had when the exception was thrown.
                _exception = exception;
            }

            return dbcode;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // The form and menu are re-enabled in every outcome before the result is checked, so a
            // failed attempt can be retried. The invite-mode success branch below locks them
            // again.
            setEnabled(true);
            _searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = Sponsoring3Activity.this;

            // An exception's message text is shown directly; a dbcode already issued still counts
            // as a success.
            if (_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            // This is checked independently of _exception. A run that failed during photo upload
            // can show both the error toast and the success toast.
            if (isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            } else if (result == null || "".equals(result)) {
            } else {
                Toast.makeText(context, R.string.sponsorSaveSuccessMessage, Toast.LENGTH_LONG).show();
                // _dbcode is stored before the branch, so Define Telco Comm uses the new code in
                // invite mode.
                _dbcode = result;
                
                // In register mode, a success goes straight back to an existing
                // UserLoginByPhoneActivity, clearing the activities above it. In invite mode, the
                // form stays on screen but is locked, leaving only Back To Main Menu and Define
                // Telco Comm enabled.
                if (! "".equals(_registerNow)) {
                    Intent intent = new Intent(Sponsoring3Activity.this, UserLoginByPhoneActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    //invite friends
                    setEnabled(false);
                }
            }
        }

    }// RecruitAgentTask class

}// Sponsoring3Activity class
