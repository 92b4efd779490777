/*
 * Shows the account menu as a list of actions and opens the matching settings screen when a row is
 * tapped. Each MainAction carries a label, an icon and an integer type code. The adapter and
 * onListItemClick share _mainActionList, so a row's position picks its action and the type code
 * picks the screen. At creation a GetAppBackgroundTask may fetch the user's background record;
 * while it runs, _actionBarEnabled is false so action bar items do nothing. The notification menu
 * item is captured in onCreateOptionsMenu and its visibility is refreshed in onResume.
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
import my.com.quavero.moneyxpress.android.ui.armaster.AgentAddPhotoActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.AgentProfile1Activity;
import my.com.quavero.moneyxpress.android.ui.armaster.ChangeMobileTopUpPinActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.ChangePasswordActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.DefineTelcoCommActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SetAirtimeMarkupMarginActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SetMobileInfoActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

public class MyAccountMainActivity extends SherlockListActivity {

    /**
     * Ordered menu entries. The adapter renders this same list and onListItemClick indexes it by
     * row position, so list order is row order.
     */
    protected List<MainAction> _mainActionList;

    protected RelativeLayout _mainViewGroup;
    protected LinearLayout _menuViewGroup;
    protected ProgressBar _searchProgressBar;
    protected ImageView _mainImageView;
    protected MenuItem _notificationAlertMenu;

    /**
     * When false, onOptionsItemSelected ignores every action bar item. GetAppBackgroundTask clears
     * it while it runs and sets it again when it finishes.
     */
    protected Boolean _actionBarEnabled = true;

    protected String _userId = "";
    protected String _userType = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remittance_main);

        _userId = Prefs.getUserUid(MyAccountMainActivity.this);
        // Upper-cased and trimmed so the MEMBER check below ignores case and surrounding spaces;
        // for example " member " becomes "MEMBER".
        _userType = Prefs.getUserType(MyAccountMainActivity.this).toUpperCase().trim();

        // Enable the actionbar home button
        getSupportActionBar().setHomeButtonEnabled(true);

        // Initialize objects
        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (android.widget.ProgressBar) findViewById(R.id.searchProgressBar);
        _mainImageView = (ImageView) findViewById(R.id.mainImageView);

        // Stays hidden until GetAppBackgroundTask shows it in onPreExecute.
        _searchProgressBar.setVisibility(View.INVISIBLE);

        // Initialize the main actions.
        _mainActionList = new ArrayList<MainAction>();
        // The third argument is the type code that onListItemClick switches on. The label and icon
        // are displayed; the code is not.
        _mainActionList.add(new MainAction(getString(R.string.profile), R.drawable.ic_card_holder_register, 38));
        _mainActionList.add(new MainAction(getString(R.string.passportPhoto), R.drawable.ic_card_holder_register, 39));
        _mainActionList.add(new MainAction(getString(R.string.setTrxPin), R.drawable.ic_card_holder_register, 41));
        _mainActionList.add(new MainAction(getString(R.string.setPassword), R.drawable.ic_card_holder_register, 42));
        _mainActionList.add(new MainAction(getString(R.string.setPayMode), R.drawable.ic_card_holder_register, 43));

        // Only users whose type is not MEMBER get the telco commission entry (type 52), so members
        // see five rows and everyone else sees six.
        if (!"MEMBER".equals(_userType)) {
            _mainActionList.add(new MainAction(getString(R.string.viewMyTelcoCommission), R.drawable.ic_card_holder_register, 52));
        }

        // Bind the adapter to the ListView
        MainActionListAdapter mainActionListAdapter = new MainActionListAdapter();
        // This must come after the list is filled, because the adapter wraps _mainActionList
        // itself.
        setListAdapter(mainActionListAdapter);

        // Runs after the list is bound. The fetch is asynchronous, and list rows stay clickable
        // while it loads because onListItemClick does not check _actionBarEnabled.
        getAppBackground();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The menu item only exists after onCreateOptionsMenu, so it can still be null on the
        // first resume. Later resumes refresh it after returning from other screens, showing it
        // only while the pending count is above zero.
        if (_notificationAlertMenu != null) {
            if (Prefs.getNotiPendCount(MyAccountMainActivity.this) > 0) {
                _notificationAlertMenu.setVisible(true);
            } else {
                _notificationAlertMenu.setVisible(false);
            }
        }
    }

    /**
     * Starts the background fetch only when a CA uid is stored, a network connection of any kind
     * is available and a user uid is stored, checked in that order. Only a missing connection is
     * reported to the user; the other two checks return silently.
     */
    public void getAppBackground() {

        if (Util.StringIsNullOrEmpty(Prefs.getCaUid(MyAccountMainActivity.this))) {
            return;
        }

        if (!NetUtil.checkNetworkConnection(MyAccountMainActivity.this, NetUtil.ConnectionPreference.ANY)) {

            Toast.makeText(MyAccountMainActivity.this, R.string.companyNoConnection, Toast.LENGTH_LONG).show();
            return;
        }

        if (Util.StringIsNullOrEmpty(Prefs.getUserUid(MyAccountMainActivity.this))) {
            return;
        }

        GetAppBackgroundTask getAppBackgroundTask = new GetAppBackgroundTask();
        getAppBackgroundTask.execute();
    }

    private void getAppBackgroundShow(Context context, ArmasterInfo.Armaster armaster) {

        String n0ImageUri = "";

        // app_background_photo_path holds tagged lines, and the URI is the rest of the first line
        // that starts with the tag. For example, the line "[n0ImageUri]bg.png" gives "bg.png". If
        // the field is empty or no line matches, the URI stays empty.
        if (!Util.StringIsNullOrEmpty(armaster.app_background_photo_path)) {

            String n0ImageUriTag = "[n0ImageUri]";
            // Splits on CRLF, LF or a lone CR, so every line-ending style parses the same way.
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
     * Tries the loader's memory cache first, then its disc cache, and asks the loader to fetch the
     * image only if both miss. An empty URI is handed straight to the loader without any cache
     * lookup.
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

        // Every action needs a logged-in user, so when no user uid is stored nothing opens and a
        // toast is shown instead.
        if (Util.StringIsNullOrEmpty(Prefs.getUserUid(MyAccountMainActivity.this))) {

            Toast.makeText(MyAccountMainActivity.this, R.string.userIdEmpty, Toast.LENGTH_LONG).show();
        } else {
            // Get the action
            MainAction mainAction = _mainActionList.get(position);

            switch (mainAction.getType()) { // Navigate to the screen based on type.
                case 38: {
                    Intent intent = new Intent(MyAccountMainActivity.this, AgentProfile1Activity.class);
                    startActivity(intent);
                }
                break;
                case 39: {
                    Intent intent = new Intent(MyAccountMainActivity.this, AgentAddPhotoActivity.class);
                    startActivity(intent);
                }
                break;
                case 40: {
                    Intent intent = new Intent(MyAccountMainActivity.this, SetMobileInfoActivity.class);
                    startActivity(intent);
                }
                break;
                case 41: {
                    Intent intent = new Intent(MyAccountMainActivity.this, ChangeMobileTopUpPinActivity.class);
                    startActivity(intent);
                }
                break;
                case 42: {
                    Intent intent = new Intent(MyAccountMainActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);
                }
                break;
                case 43: {
                    Intent intent = new Intent(MyAccountMainActivity.this, PayModeMainActivity.class);
                    startActivity(intent);
                }
                break;
                case 51: {
                    Intent intent = new Intent(MyAccountMainActivity.this, SetAirtimeMarkupMarginActivity.class);
                    startActivity(intent);
                }
                break;
                case 52: {
                    Intent intent = new Intent(MyAccountMainActivity.this, DefineTelcoCommActivity.class);
                    // The uid is read again from preferences rather than taken from onCreate, and
                    // it is passed to the commission screen as the "dbcode" extra.
                    _userId = Prefs.getUserUid(MyAccountMainActivity.this);
                    intent.putExtra("dbcode", _userId);
                    startActivity(intent);
                }
                break;
            } // END switch
        }
    }

    /**
     * Fetches the app background records off the UI thread. The action bar stays locked for the
     * whole run, and any failure in doInBackground is carried to onPostExecute through _exception.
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
                ArmasterBLL armasterTnxBLL = new ArmasterBLL(MyAccountMainActivity.this);
                armasterList = armasterTnxBLL.getArmasterAppPhoto(Prefs.getUserUid(MyAccountMainActivity.this));
            } catch (Exception ex) {
                // Stored rather than thrown, so that onPostExecute can report it on the UI thread
                // through Common.handleException.
                _exception = ex;
            }

            return armasterList;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(List<ArmasterInfo.Armaster> armasterList) {
            // Unlocks the action bar and hides the progress bar before the result checks, so every
            // outcome, including failure, restores the screen.
            setEnabled(true);
            _searchProgressBar.setVisibility(View.INVISIBLE);

            final Context context = (Context) MyAccountMainActivity.this;
            // Outcomes are checked in this order: exception, cancellation, null result, empty
            // list. Only a non-empty list shows an image, taken from its first record.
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
     * Backed by _mainActionList. Each call inflates a new row and fills it with the label and icon
     * of the action at that position.
     */
    class MainActionListAdapter extends ArrayAdapter<MainAction> {

        MainActionListAdapter() {
            super(MyAccountMainActivity.this,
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
        // Visible only while the stored count of pending notifications is above zero; onResume
        // keeps it in sync afterwards.
        _notificationAlertMenu.setVisible(Prefs.getNotiPendCount(this) > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // While disabled, every selection, including home, is swallowed and reported as handled by
        // returning true.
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
                    // Items not matched above go to the superclass, and its result is returned.
                    result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }
}
