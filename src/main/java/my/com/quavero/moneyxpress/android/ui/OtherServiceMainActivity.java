/*
 * Shows the other-services menu, a list with a single action that opens
 * IndonesiaServiceMainActivity. The adapter and onListItemClick share _mainActionList, so a row
 * position picks an action and its type code picks the screen. When created, the screen may fetch
 * a background record in GetAppBackgroundTask, disabling action bar items until the task finishes.
 * The notification menu item is captured in onCreateOptionsMenu and its visibility is refreshed in
 * onResume.
 */
package my.com.quavero.moneyxpress.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.preferences.PrefsActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

public class OtherServiceMainActivity extends SherlockListActivity {

    /**
     * Rows shown by the adapter and indexed by position in onListItemClick. onCreate adds one
     * entry, with type 24.
     */
    protected List<MainAction> _mainActionList;

    protected RelativeLayout _mainViewGroup;
    protected LinearLayout _menuViewGroup;
    protected ProgressBar _searchProgressBar;

    protected MenuItem _notificationAlertMenu;

    /**
     * Gates onOptionsItemSelected. It is false only while GetAppBackgroundTask is running.
     */
    protected Boolean _actionBarEnabled = true;

    protected String _userId = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_main);

        // Enable the actionbar home button
        getSupportActionBar().setHomeButtonEnabled(true);

        // Initialize objects
        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (android.widget.ProgressBar) findViewById(R.id.searchProgressBar);

        // Shown by GetAppBackgroundTask while it runs and hidden again when it finishes.
        _searchProgressBar.setVisibility(View.INVISIBLE);

        // Initialize the main actions.
        _mainActionList = new ArrayList<MainAction>();
        // Type 24 is the code onListItemClick matches in order to open
        // IndonesiaServiceMainActivity.
        _mainActionList.add(new MainAction(getString(R.string.otherServiceIndonesia), R.drawable.ic_indonesia_flag, 24));

        // Bind the adapter to the ListView
        MainActionListAdapter mainActionListAdapter = new MainActionListAdapter();
        setListAdapter(mainActionListAdapter);

        // Called after the adapter is set, so the list is usable while the background loads.
        getAppBackground();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is null until onCreateOptionsMenu has run. On later resumes the badge follows the
        // pending notification count stored in preferences.
        if (_notificationAlertMenu != null) {
            if (Prefs.getNotiPendCount(OtherServiceMainActivity.this) > 0) {
                _notificationAlertMenu.setVisible(true);
            } else {
                _notificationAlertMenu.setVisible(false);
            }
        }
    }

    /**
     * Three guards run in order: stored CA uid, any network connection, stored user uid. Only the
     * network failure shows a toast before returning.
     */
    public void getAppBackground() {

        if (Util.StringIsNullOrEmpty(Prefs.getCaUid(OtherServiceMainActivity.this))) {
            return;
        }

        if (!NetUtil.checkNetworkConnection(OtherServiceMainActivity.this, NetUtil.ConnectionPreference.ANY)) {

            Toast.makeText(OtherServiceMainActivity.this, R.string.companyNoConnection, Toast.LENGTH_LONG).show();
            return;
        }

        if (Util.StringIsNullOrEmpty(Prefs.getUserUid(OtherServiceMainActivity.this))) {
            return;
        }

        GetAppBackgroundTask getAppBackgroundTask = new GetAppBackgroundTask();
        getAppBackgroundTask.execute();
    }

    private void getAppBackgroundShow(Context context, ArmasterInfo.Armaster armaster) {

        String n0ImageUri = "";

        // Takes the text after the tag on the first tagged line; for example "[n0ImageUri]bg.png"
        // gives "bg.png". Otherwise the URI stays empty.
        if (!Util.StringIsNullOrEmpty(armaster.app_background_photo_path)) {

            String n0ImageUriTag = "[n0ImageUri]";
            // The pattern accepts CRLF, LF or a lone CR as the line separator.
            String[] armasterExtraInfoArray = armaster.app_background_photo_path.split("\r?\n|\r");
            for (int i = 0; i < armasterExtraInfoArray.length; i++) {
                if (armasterExtraInfoArray[i].startsWith(n0ImageUriTag)) {
                    n0ImageUri = armasterExtraInfoArray[i].substring(n0ImageUriTag.length());
                    break;
                }
            }
        }

        ImageView mainImageView = (ImageView) findViewById(R.id.mainImageView);
        getAppBackgroundImageShow(n0ImageUri, mainImageView);
    }

    /**
     * Lookup order is memory cache, then disc cache, then a loader request. An empty URI skips
     * both caches.
     */
    private void getAppBackgroundImageShow(String n0ImageUri, ImageView imageView) {
        if (Util.StringIsNullOrEmpty(n0ImageUri)) {
            ImageLoader.getInstance().displayImage(n0ImageUri, imageView);
        } else {
            // Get from memory cache.
            List<Bitmap> cachedBitmapList = MemoryCacheUtil.findCachedBitmapsForImageUri(n0ImageUri, ImageLoader.getInstance().getMemoryCache());
            if (cachedBitmapList == null || cachedBitmapList.isEmpty()) {

                // Get from disc cache.
                File imageFile = DiscCacheUtil.findInCache(n0ImageUri, ImageLoader.getInstance().getDiscCache());
                if (imageFile != null && imageFile.exists()) {

                    // Show the image.
                    Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    imageView.setImageBitmap(imageBitmap);
                } else {
                    // Load image.
                    ImageLoader.getInstance().displayImage(n0ImageUri, imageView);
                }
            } else {
                // Show the image.
                imageView.setImageBitmap(cachedBitmapList.get(0));
            }
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {

        // With no user uid stored, the tap only shows a toast and no screen opens.
        if (Util.StringIsNullOrEmpty(Prefs.getUserUid(OtherServiceMainActivity.this))) {

            Toast.makeText(OtherServiceMainActivity.this, R.string.userIdEmpty, Toast.LENGTH_LONG).show();
        } else {
            // Get the action
            MainAction mainAction = _mainActionList.get(position);

            switch (mainAction.getType()) { // Navigate to the screen based on type.
                case 24: {
                    Intent intent = new Intent(OtherServiceMainActivity.this, IndonesiaServiceMainActivity.class);
                    startActivity(intent);
                }
                break;
            } // END switch
        }
    }

    /**
     * Background fetch of app photo records. onPreExecute locks the action bar and shows the
     * progress bar, and onPostExecute undoes both.
     */
    private class GetAppBackgroundTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>> {

        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setEnabled(false);
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        protected List<ArmasterInfo.Armaster> doInBackground(String... params) {

            List<ArmasterInfo.Armaster> armasterList = null;

            try {
                // Get the app background photo info from the web service.
                ArmasterBLL armasterTnxBLL = new ArmasterBLL(OtherServiceMainActivity.this);
                armasterList = armasterTnxBLL.getArmasterAppPhoto(Prefs.getUserUid(OtherServiceMainActivity.this));
            } catch (Exception ex) {
                // Kept so the UI-thread callback can pass it to Common.handleException.
                _exception = ex;
            }

            return armasterList;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(List<ArmasterInfo.Armaster> armasterList) {
            // Restores the action bar and progress bar before deciding which outcome to show.
            setEnabled(true);
            _searchProgressBar.setVisibility(View.INVISIBLE);

            final Context context = (Context) OtherServiceMainActivity.this;
            // Checks run as exception, cancellation, null list, empty list. Only the first record
            // of a non-empty list is used.
            if (_exception != null) {

                Common.handleException(context, _exception);
            } else if (isCancelled()) {

                Toast.makeText(context, R.string.mainSearchCancelMessage, Toast.LENGTH_LONG).show();
            } else if (armasterList == null) {

                Toast.makeText(context, R.string.mainSearchNullMessage, Toast.LENGTH_LONG).show();
            } else if (armasterList.size() <= 0) {

                Toast.makeText(context, R.string.mainSearchNotFoundMessage, Toast.LENGTH_LONG).show();
            } else {
                getAppBackgroundShow(context, armasterList.get(0));
            }
        }
    }

    /**
     * Uses the same row layout as the MyAccountMainActivity list and inflates a new row for each
     * position.
     */
    class MainActionListAdapter extends ArrayAdapter<MainAction> {

        MainActionListAdapter() {
            super(OtherServiceMainActivity.this,
                    R.layout.remittance_main_action_list_item,
                    _mainActionList);
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {

            MainAction mainAction = _mainActionList.get(position);

            View view = getLayoutInflater().inflate(R.layout.remittance_main_action_list_item, parent, false);

            TextView labelTV = (TextView) view.findViewById(R.id.labelTextView);
            labelTV.setText(mainAction.getLabel());

            ImageView imageView = (ImageView) view.findViewById(R.id.mainIconImageView);
            imageView.setImageResource(mainAction.getImageResId());

            return (view);
        }
    }

    private void setEnabled(Boolean value) {
        _actionBarEnabled = value;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_actionbar, menu);

        _notificationAlertMenu = menu.findItem(R.id.notificationAlertMenu);
        // Visible only when the pending notification count stored in preferences is positive.
        _notificationAlertMenu.setVisible(Prefs.getNotiPendCount(this) > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // While the fetch runs, selections are ignored but still return true.
        if (_actionBarEnabled) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.notificationAlertMenu:
                    Intent intent01 = new Intent(this, NotificationListActivity.class);
                    startActivity(intent01);
                    break;
                case R.id.prefsMenu:
                    Intent intent = new Intent(this, PrefsActivity.class);
                    startActivity(intent);
                    break;
                default:
                    // Items not matched above are delegated to the superclass.
                    result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }
}
