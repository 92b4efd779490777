/*
 * Shows a prospective agent's name, collects an email, and submits the recruitment on a background
 * task. The applicant details and up to eight photo file paths arrive as intent extras in
 * onCreate. They are held in fields that the task reads later, off the UI thread. The Recruit
 * button or the save action-bar item calls recruitAgent, which checks the network and that the
 * email is not blank before starting a RecruitAgentTask. The task disables input, reads each
 * non-empty photo path into bytes, sends the recruit call and uploads the photos under the
 * returned code. On success it finishes with RESULT_OK and that code in the "dbcode" extra.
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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.io.File;
import java.io.FileInputStream;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class RecruitAgentActivity extends SherlockActivity {

    /* UI Variables */
    protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;

    protected TextView _fullNameTextView;
    protected EditText _emailEditText;

    protected Button btnRecruit;
    protected Button btnBack;

    /* Other Variables */
    protected Boolean _actionBarEnabled = true;

    /**
     * Applicant details. Each is overwritten in onCreate by the matching intent extra, so the
     * empty default lasts only until then. A missing extra makes the field null rather than empty.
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
     * Local file paths of up to eight photos. The task reads each non-empty path into a byte array
     * and uploads it after the recruit call succeeds.
     */
    protected String _photoPath1 = "";
    protected String _photoPath2 = "";
    protected String _photoPath3 = "";
    protected String _photoPath4 = "";
    protected String _photoPath5 = "";
    protected String _photoPath6 = "";
    protected String _photoPath7 = "";
    protected String _photoPath8 = "";

    /**
     * Taken from the stored preferences in onCreate and passed as the first argument to both the
     * recruit call and every photo-save call.
     */
    protected String _userId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        _userId = Prefs.getUserUid(this);
        setContentView(R.layout.recruit_agent);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);

        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        // Hidden until a task starts. onPreExecute shows it and onPostExecute hides it again.
        _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

        btnRecruit = (Button) findViewById(R.id.btnRecruit);
        btnBack = (Button) findViewById(R.id.btnBack);

        // Extras are read by fixed key names, so the launching screen must put its values under
        // exactly these keys.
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

        _fullNameTextView = (TextView)findViewById(R.id.fullNameTextView);
        _emailEditText = (EditText)findViewById(R.id.emailEditText);

        // Only the name is shown. The other details stay in fields and are sent without being
        // displayed.
        _fullNameTextView.setText(_fullName);


        btnRecruit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recruitAgent();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult hands the caller the default canceled result.
                finish();
            }
        });
    }

    /**
     * Runs on the UI thread, from either the Recruit button or the save menu item. With no
     * connection or a blank email it only shows a toast and starts no task.
     */
    private void recruitAgent() {


        // lets check for network connection first
        if(!NetUtil.checkNetworkConnection(RecruitAgentActivity.this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(RecruitAgentActivity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        }
        else {
            //Validation
            String email = _emailEditText.getText().toString().trim();

            if("".equals(email)) {
                Toast.makeText(RecruitAgentActivity.this, getString(R.string.registerCardHolderEmailBlank), Toast.LENGTH_LONG).show();
            }
            else {
                //execute async
                RecruitAgentTask recruitAgentTask = new RecruitAgentTask();
                // A new task is created on every click, because an AsyncTask instance can be
                // executed only once. The task reads three remarks after the email; this screen
                // collects none.
                recruitAgentTask.execute(email, "", "", "");
            }
        }
    }

    /**
     * Called with false while a task runs and with true when it ends. Disabling the Recruit button
     * and clearing the flag checked in onOptionsItemSelected keeps either control from starting a
     * second task meanwhile.
     */
    private void setEnabled(Boolean enabled) {

        _mainViewGroup.setEnabled(enabled);
        btnRecruit.setEnabled(enabled);
        _actionBarEnabled = enabled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.recruit_agent_actionbar, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While _actionBarEnabled is false, every item, home included, is consumed and ignored
        // because true is still returned.
        boolean output = true;

        if(_actionBarEnabled) {

            switch(item.getItemId()) {

                // Home and cancel both close the screen without setting a result.
                case android.R.id.home:
                case R.id.cancelMenu:
                    finish();
                    break;

                case R.id.saveMenu:
                    recruitAgent();
                    break;

                default:
                    output = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return(output);
    }

    /**
     * Runs the recruit call off the UI thread. The result is the code returned by the recruit
     * call; null means the recruit call threw, and an empty string means no record was returned.
     * A photo save failure is reported as an exception while the code is still returned.
     */
    private class RecruitAgentTask extends AsyncTask<String, Integer, String> {
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute on the UI
         * thread. AsyncTask runs onPostExecute only after doInBackground returns.
         */
        private Exception _exception = null;

        public RecruitAgentTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground starts, so input is already disabled
            // when the background work begins.
            setEnabled(false);
            _searchProgressBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if anything throws before the recruit call returns a value.
            String output = null;

            try {
                ArmasterBLL armasterBll = new ArmasterBLL(RecruitAgentActivity.this);

                //get photo bytes
                byte[] photo1Bytes = null;
                byte[] photo2Bytes = null;
                byte[] photo3Bytes = null;
                byte[] photo4Bytes = null;
                byte[] photo5Bytes = null;
                byte[] photo6Bytes = null;
                byte[] photo7Bytes = null;
                byte[] photo8Bytes = null;

                // Shared by all eight photo blocks below; each block reassigns them for its own
                // file.
                File imageFile;
                int imageSize;
                FileInputStream imageInStream;


                // An empty path leaves the matching array null. Otherwise the array is sized from
                // the file length, cast to int, and passed to a single read call. The same pattern
                // repeats for paths 2 to 8.
                if(!"".equals(_photoPath1)) {
                    imageFile = new File(_photoPath1);
                    imageSize = (int)imageFile.length();
                    imageInStream = new FileInputStream(imageFile);
                    photo1Bytes = new byte[imageSize];
                    imageInStream.read(photo1Bytes);

                    imageInStream.close();
                }


                if(!"".equals(_photoPath2)) {
                    imageFile = new File(_photoPath2);
                    imageSize = (int)imageFile.length();
                    imageInStream = new FileInputStream(imageFile);
                    photo2Bytes = new byte[imageSize];
                    imageInStream.read(photo2Bytes);

                    imageInStream.close();
                }


                if(!"".equals(_photoPath3)) {
                    imageFile = new File(_photoPath3);
                    imageSize = (int)imageFile.length();
                    imageInStream = new FileInputStream(imageFile);
                    photo3Bytes = new byte[imageSize];
                    imageInStream.read(photo3Bytes);

                    imageInStream.close();
                }

                if(!"".equals(_photoPath4)) {
                    imageFile = new File(_photoPath4);
                    imageSize = (int)imageFile.length();
                    imageInStream = new FileInputStream(imageFile);
                    photo4Bytes = new byte[imageSize];
                    imageInStream.read(photo4Bytes);

                    imageInStream.close();
                }


                if(!"".equals(_photoPath5)) {
                    imageFile = new File(_photoPath5);
                    imageSize = (int)imageFile.length();
                    imageInStream = new FileInputStream(imageFile);
                    photo5Bytes = new byte[imageSize];
                    imageInStream.read(photo5Bytes);

                    imageInStream.close();
                }


                if(!"".equals(_photoPath6)) {
                    imageFile = new File(_photoPath6);
                    imageSize = (int)imageFile.length();
                    imageInStream = new FileInputStream(imageFile);
                    photo6Bytes = new byte[imageSize];
                    imageInStream.read(photo6Bytes);

                    imageInStream.close();
                }

                if(!"".equals(_photoPath7)) {
                    imageFile = new File(_photoPath7);
                    imageSize = (int)imageFile.length();
                    imageInStream = new FileInputStream(imageFile);
                    photo7Bytes = new byte[imageSize];
                    imageInStream.read(photo7Bytes);

                    imageInStream.close();
                }


                if(!"".equals(_photoPath8)) {
                    imageFile = new File(_photoPath8);
                    imageSize = (int)imageFile.length();
                    imageInStream = new FileInputStream(imageFile);
                    photo8Bytes = new byte[imageSize];
                    imageInStream.read(photo8Bytes);

                    imageInStream.close();
                }


                // The email from params[0] follows the country, then come two empty strings,
                // params[1] to params[3], and a final empty string. The caller must therefore pass
                // four strings, or indexing params throws and the outer catch yields null.
                output = armasterBll.recruitAgent(_userId, _fullName, _icNo, _passportNo, _phoneCountryCode, _phone
                        , _nationality, _dateOfBirth, _gender, _fullAddress, _postcode, _state, _country, params[0], "", "", params[1]
                        , params[2], params[3], "");


                // A non-empty code means a record was created. Photos are then saved under that
                // code in order 1 to 8, and the first save that throws skips the remaining ones.
                if(!"".equals(output)) {
                    try {
                        //save photos
                        armasterBll.saveAgentPhoto(_userId, output, photo1Bytes);
                        armasterBll.saveAgentPhoto(_userId, output, photo2Bytes);
                        armasterBll.saveAgentPhoto(_userId, output, photo3Bytes);
                        armasterBll.saveAgentPhoto(_userId, output, photo4Bytes);
                        armasterBll.saveAgentPhoto(_userId, output, photo5Bytes);
                        armasterBll.saveAgentPhoto(_userId, output, photo6Bytes);
                        armasterBll.saveAgentPhoto(_userId, output, photo7Bytes);
                        armasterBll.saveAgentPhoto(_userId, output, photo8Bytes);
                    }
                    catch(Exception e) {
                        // Caught here rather than in the outer catch so output keeps the returned
                        // code. onPostExecute can then still pass it back even though the photo
                        // upload failed.
                        _exception = e;
                    }
                }

            }
            catch(Exception e) {
                // A failed photo read or a failed recruit call both end here and force a null
                // result.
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
        protected void onPostExecute(String result) {
            // Re-enabled first, in every outcome, including errors and an empty result.
            setEnabled(true);
            _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

            Context context = RecruitAgentActivity.this;

            // The error message is always shown. If a code came back anyway, the failure was in
            // the photo upload after recruiting, and the screen still finishes with that code so
            // the caller learns of the new record.
            if(_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();

                if(result != null && !"".equals(result)) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("dbcode", result);
                    setResult(RESULT_OK, resultIntent);

                    finish();
                }
            }
            else if(this.isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }
            else if(result != null && !"".equals(result)) {
                Toast.makeText(context, R.string.recruitAgentSaveSuccessMessage, Toast.LENGTH_LONG).show();

                //return the dbcode
                Intent resultIntent = new Intent();
                // The caller reads the new record's code from this "dbcode" extra.
                resultIntent.putExtra("dbcode", result);
                setResult(RESULT_OK, resultIntent);

                finish();
            }
        }
    }
}
