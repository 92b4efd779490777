/*
 * Screen that registers the device through DeviceHelper, if preferences allow it, before handing
 * over to MainActivity. onCreate reads the showError extra and a preference. If registration is
 * enabled it calls register, which checks connectivity and Google Play services and then starts
 * RegisterTask on a background thread. The task takes the registration id from the first device
 * profile and stores it in preferences on success. Whatever the task's outcome, it ends by
 * starting MainActivity and finishing this screen. The showError flag decides whether most
 * failures are shown to the user.
 */
package my.com.quavero.moneyxpress.android.ui.common.device;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.device.DeviceHelper;
import com.rensano.android.device.DeviceProfileInfo;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.preferences.PrefsActivity;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class DeviceActivity extends SherlockActivity
{
    /**
     * Request code passed to the Play services error dialog, so that a result coming back from it
     * can be told apart from other requests.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    protected ProgressBar _registerProgressBar;
    /**
     * Read from the showError extra, which defaults to true. When false, the missing Play services
     * message, the onCreate exception, the cancel message and the null-result message are
     * suppressed. The no-connection toast and the task's exception toast are still shown.
     */
    protected boolean _showError;

    /**
     * Points to this activity, so the inner RegisterTask can use it as a Context.
     */
    private Context _context = this;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_register);

        _registerProgressBar = (ProgressBar) findViewById(R.id.deviceRegisterProgressBar);
        _showError = getIntent().getBooleanExtra("showError", true);

        _registerProgressBar.setVisibility(View.INVISIBLE);

        // When device registration is turned off in preferences, the screen is skipped and control
        // goes straight to MainActivity.
        if (!Prefs.getCaRegDevice(_context))
        {
            GotoMainActivity();
        }
        else
        {
            try
            {
                // Passing a null view is fine because register never reads its argument. register
                // only starts the task, so an exception caught here comes from the synchronous
                // checks, not from the network registration, which reports through RegisterTask.
                register(null);
            }
            catch (Exception ex)
            {
                if (_showError)
                {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                GotoMainActivity();
            }
        }
    }

    // enable or disable controls; there is nothing to toggle on this screen.
    private void setEnabled(Boolean enabled) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.main_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle item selection

        switch (item.getItemId()) {
            case R.id.prefsMenu:
                Intent intent = new Intent(this, PrefsActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // on-click: register
    public void register(View view) throws Exception
    {
        // With no network connection of any kind, only a toast is shown and no task is started, so
        // no move to MainActivity happens from this path.
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY))
        {
            Toast.makeText(this, R.string.deviceNoConnection, Toast.LENGTH_LONG).show();
        }
        else
        {
            // Registration still goes ahead when Play services are missing; this result only
            // decides whether DeviceHelper is asked to register for GCM.
            boolean registerGcm = checkPlayServices();

            RegisterTask registerTask = new RegisterTask();
            // AsyncTask parameters here are Strings, so the flag travels as the text true or false
            // and is parsed back with Boolean.valueOf in doInBackground.
            registerTask.execute(String.valueOf(registerGcm));

        }
    }

    // check the Google Play services.
    private boolean checkPlayServices()
    {
        boolean retVal = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Any status other than SUCCESS makes the method return false; the dialog or toast appears
        // only when _showError is set.
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (_showError)
            {
                // A status the user can resolve, such as Play services needing an update, gets the
                // platform dialog that lets them fix it; other statuses only get a toast.
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                else
                {
                    Toast.makeText(this, R.string.goolglePlayServiceUnavailable, Toast.LENGTH_LONG).show();
                }
            }

            retVal = false;
        }

        return retVal;
    }

    // go to main activity.
    private void GotoMainActivity()
    {
        // start main activity
        Intent intent = new Intent(this, MainActivity.class);
        // clear the activity stack and finish current activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task,
        // and finish removes this screen, so Back from MainActivity does not return here.
        startActivity(intent);
        finish();
    }

    // register
    private class RegisterTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Set on the worker thread and read in onPostExecute on the UI thread, where the error can
         * be shown; AsyncTask runs those two steps in that order.
         */
        private Exception _exception = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            setEnabled(false);
            _registerProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params)
        {
            String retVal = null;

            try
            {
                // Built from the app id in manifest meta-data, plus the version name and account
                // uid kept in preferences.
                DeviceHelper deviceHelper = new DeviceHelper(_context, Common.getAppId(_context), Prefs.getAppVersionName(_context), Prefs.getCaUid(_context));

                boolean registerGcm = Boolean.valueOf(params[0]);
                // Only the first profile returned is used. An empty list makes get(0) throw
                // IndexOutOfBoundsException, which is stored like any other failure.
                DeviceProfileInfo.DeviceProfile deviceProfile = deviceHelper.register(registerGcm).get(0);

                retVal = deviceProfile.reg_id;
            }
            catch (Exception ex)
            {
                // On failure retVal stays null, so onPostExecute checks _exception before it looks
                // at the result.
                _exception = ex;
            }

            return retVal;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result)
        {
            setEnabled(true);
            _registerProgressBar.setVisibility(View.INVISIBLE);

            // The prefixed exception message is shown whatever the value of _showError.
            if (_exception != null)
            {
                Toast.makeText(_context, getString(R.string.deviceErrorMessagePrefix) + _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            else
            {
                if (this.isCancelled())
                {
                    if (_showError)
                    {
                        Toast.makeText(_context, R.string.deviceCancelMessage, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // A null result with no exception means the first profile had no reg_id, so
                    // nothing is saved.
                    if (result == null)
                    {
                        if (_showError)
                        {
                            Toast.makeText(_context, R.string.deviceNullMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        // The registration id is kept in preferences so it is still available
                        // after this screen has finished.
                        Prefs.setGcmRegId(_context, result);
                    }
                }
            }

            // Reached after an error, a cancel, a null id or success alike, so the screen moves on
            // to MainActivity once the task ends.
            GotoMainActivity();
        }
    }

}
