/*
 * Lists three payment services, each shown with the ic_indonesia_flag icon, and loads a company
 * background image behind them. onCreate fills _mainActionList with entries typed 25, 26 and 27,
 * binds it through MainActionListAdapter, then calls getAppBackground. getAppBackground starts
 * GetAppBackgroundTask, which fetches records in the background and passes the first to
 * getAppBackgroundShow. That method extracts an image URI for getAppBackgroundImageShow.
 * _actionBarEnabled is cleared while the task runs, so onOptionsItemSelected ignores all action
 * bar items. Tapping a row requires a stored user id and routes by the entry's type; two types
 * open the same payment screen with different intent extras.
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
import com.actionbarsherlock.view.MenuInflater;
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
import my.com.quavero.moneyxpress.android.ui.finnetbiller.PLNPrepaid1Activity;
import my.com.quavero.moneyxpress.android.ui.finnetbiller.PhoneCreditVoucherServiceMainActivity;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

public class IndonesiaServiceMainActivity extends SherlockListActivity {
    // Variable
    protected Boolean _actionBarEnabled = true;
    protected String _userId = "";
    // Menu
    protected LinearLayout _menuViewGroup;
    protected MenuItem _notificationAlertMenu;
    protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;
    // MainAction
    protected List<MainAction> _mainActionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_main);

        getSupportActionBar().setHomeButtonEnabled(true);

        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        // Hidden until GetAppBackgroundTask's onPreExecute shows it, and hidden again in
        // onPostExecute.
        _searchProgressBar.setVisibility(View.INVISIBLE);
        // Entries must be added before the adapter is built, because the adapter wraps this same
        // list. The type numbers 25, 26 and 27 must match the cases in onListItemClick, since a
        // type without a case makes its row do nothing when tapped.
        _mainActionList = new ArrayList<>();

        // Create Main Actions
        _mainActionList.add(new MainAction(getString(R.string.indonesiaPLNPrepaid), R.drawable.ic_indonesia_flag, 25));
        _mainActionList.add(new MainAction(getString(R.string.indonesiaPhoneCreditVoucher), R.drawable.ic_indonesia_flag, 26));
        _mainActionList.add(new MainAction(getString(R.string.indonesiaBPJS), R.drawable.ic_indonesia_flag, 27));

        // Assign Adapter
        MainActionListAdapter mainActionListAdapter = new MainActionListAdapter();
        setListAdapter(mainActionListAdapter);

        // Get Company Background
        getAppBackground();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateOptionsMenu is the only place this item is assigned, and it may run after the
        // first onResume, so the check skips the update until then. Later resumes re-read the
        // pending count, e.g. 2 shows the alert item and 0 hides it.
        if (_notificationAlertMenu != null) {
            if (Prefs.getNotiPendCount(this) > 0) {
                _notificationAlertMenu.setVisible(true);
            } else {
                _notificationAlertMenu.setVisible(false);
            }
        }
    }

    /**
     * Nothing is fetched unless a company id is stored. No network gives a toast; a network
     * without a stored user id does nothing, and mainImageView keeps whatever it already shows.
     */
    public void getAppBackground() {
        if (!Util.StringIsNullOrEmpty(Prefs.getCaUid(this))) {
            if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
                Toast.makeText(this, R.string.companyNoConnection, Toast.LENGTH_LONG).show();
            } else if (!Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
                GetAppBackgroundTask getAppBackgroundTask = new GetAppBackgroundTask();
                getAppBackgroundTask.execute();
            }
        }
    }

    /**
     * app_background_photo_path may contain several lines, split on \n, \r\n or \r. The first line
     * beginning with [n0ImageUri] yields the text after that tag: "x" then "[n0ImageUri]bg.png"
     * yields "bg.png". No tagged line, or an empty path, leaves imageUri empty, which selects the
     * default branch of getAppBackgroundImageShow.
     */
    private void getAppBackgroundShow(Context context, ArmasterInfo.Armaster armaster) {
        // Check App Background Photo
        String imageUri = "";
        if (!Util.StringIsNullOrEmpty(armaster.app_background_photo_path)) {
            String imageType = "[n0ImageUri]";
            String[] imageUriLines = armaster.app_background_photo_path.split("\r?\n|\r"); // Delimited by newline (\n) on Linux, carriage-return (\r) on Mac, and carriage-return (\r) + line-feed (\n) on Windows.
            for (int i = 0; i < imageUriLines.length; i++) {
                if (imageUriLines[i].startsWith(imageType)) {
                    int imageTypeIndex = imageType.length();
                    imageUri = imageUriLines[i].substring(imageTypeIndex);
                    break;
                }
            }
        }

        ImageView mainImageView = (ImageView) findViewById(R.id.mainImageView);
        getAppBackgroundImageShow(imageUri, mainImageView);
    }

    /**
     * Checks sources in order. First the loader's memory cache, whose bitmap is set at once. Next
     * its disc cache, whose file is decoded with BitmapFactory on the calling thread. Only after
     * both miss does it ask ImageLoader to load and display the URI.
     */
    private void getAppBackgroundImageShow(String imageUri, ImageView imageView) {
        if (Util.StringIsNullOrEmpty(imageUri)) {
            // Default Image
            ImageLoader.getInstance().displayImage(imageUri, imageView);
        } else {
            // Custom Image
            List<Bitmap> imageMemCache = MemoryCacheUtil.findCachedBitmapsForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());
            // Any bitmap cached under this URI is acceptable; the first entry of the list is used.
            if (imageMemCache != null && !imageMemCache.isEmpty()) {
                // Android Image Loader Cache
                imageView.setImageBitmap(imageMemCache.get(0));
            } else {
                File imageFile = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
                if (imageFile != null && imageFile.exists()) {
                    // Image File
                    Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    imageView.setImageBitmap(imageBitmap);
                } else {
                    // Show New Image
                    ImageLoader.getInstance().displayImage(imageUri, imageView);
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        // A stored user id is required before any service opens; otherwise only a toast is shown.
        // The row position selects the MainAction, and its type number decides which screen
        // starts.
        if (Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
            Toast.makeText(this, R.string.userIdEmpty, Toast.LENGTH_LONG).show();
        } else {
            MainAction action = _mainActionList.get(position);
            switch (action.getType()) {
                case 25: { // PLN Prepaid
                    Intent intent = new Intent(this, PLNPrepaid1Activity.class);
                    // PLNPrepaid1Activity receives the product code and title as extras. Case 27
                    // starts the same activity, so these two extras are all that tell the two
                    // services apart.
                    intent.putExtra("productCode", "070002");
                    intent.putExtra("title", "PLN Prepaid");
                    startActivity(intent);
                    break;
                }
                case 26: { // Phone Credit Voucher
                    // No extras are added for this entry; PhoneCreditVoucherServiceMainActivity is
                    // started as is.
                    Intent intent = new Intent(this, PhoneCreditVoucherServiceMainActivity.class);
                    startActivity(intent);
                    break;
                }
                case 27: { // BPJS Kesehatan VA Keluarga
                    Intent intent = new Intent(this, PLNPrepaid1Activity.class);
                    intent.putExtra("productCode", "080003");
                    intent.putExtra("title", "BPJS Kesehatan VA Keluarga");
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Only the action bar is gated by this flag; list taps still work while it is false.
     */
    private void setEnabled(Boolean enabled) {
        _actionBarEnabled = enabled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.main_actionbar, menu);

        // The item is kept in a field so that onResume can show or hide it again when the pending
        // notification count changes.
        _notificationAlertMenu = menu.findItem(R.id.notificationAlertMenu);
        _notificationAlertMenu.setVisible(Prefs.getNotiPendCount(this) > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // When disabled, every item including Home returns true without acting, so action bar
        // navigation is suppressed while the background fetch is in flight.
        if (_actionBarEnabled) {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    finish();
                    break;
                }
                case R.id.notificationAlertMenu: {
                    Intent i = new Intent(this, NotificationListActivity.class);
                    startActivity(i);
                    break;
                }
                case R.id.prefsMenu: {
                    Intent intent = new Intent(this, PrefsActivity.class);
                    startActivity(intent);
                    break;
                }
                default: {
                    handled = super.onOptionsItemSelected(item);
                    break;
                }
            }
        }

        return handled;
    }

    /**
     * Inflates a new row on each call and fills it with the entry's label and icon resource. The
     * adapter and the activity share _mainActionList, so list order defines row order.
     */
    class MainActionListAdapter extends ArrayAdapter<MainAction> {
        MainActionListAdapter() {
            super(IndonesiaServiceMainActivity.this, R.layout.remittance_main_action_list_item, _mainActionList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MainAction action = _mainActionList.get(position);

            View rowView = getLayoutInflater().inflate(R.layout.remittance_main_action_list_item, parent, false);

            TextView textViewLabel = (TextView) rowView.findViewById(R.id.labelTextView);
            textViewLabel.setText(action.getLabel());

            ImageView mainIconImageView = (ImageView) rowView.findViewById(R.id.mainIconImageView);
            mainIconImageView.setImageResource(action.getImageResId());

            return rowView;
        }
    }

    /**
     * The network call runs in doInBackground with the stored user id. A thrown exception is
     * captured in _exception and surfaced later on the UI thread instead of crashing the
     * background thread.
     */
    private class GetAppBackgroundTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>> {
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Blocks action bar handling until onPostExecute restores it.
            setEnabled(false);
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ArmasterInfo.Armaster> doInBackground(String... params) {
            List<ArmasterInfo.Armaster> armasterAppPhoto = null;
            try {
                // Network
                ArmasterBLL armasterBLL = new ArmasterBLL(IndonesiaServiceMainActivity.this);
                armasterAppPhoto = armasterBLL.getArmasterAppPhoto(Prefs.getUserUid(IndonesiaServiceMainActivity.this));
            } catch (Exception ex) {
                // The method then returns null, but onPostExecute tests _exception first, so the
                // error handler is used rather than the null-result toast.
                _exception = ex;
            }

            return armasterAppPhoto;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<ArmasterInfo.Armaster> result) {
            // Restored before any outcome is examined, so a failed or empty fetch still leaves the
            // action bar usable.
            setEnabled(true);
            _searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = IndonesiaServiceMainActivity.this;
            // Branches are tried in order: exception, cancellation, null list, empty list,
            // success. Success shows the background from the first record only; e.g. with three
            // records, records two and three are ignored.
            if (_exception != null) {
                Common.handleException(context, _exception);
            } else if (isCancelled()) {
                // Task cancelled, unlikely to get here
                Toast.makeText(context, R.string.mainSearchCancelMessage, Toast.LENGTH_LONG).show();
            } else if (result == null) {
                Toast.makeText(context, R.string.mainSearchNullMessage, Toast.LENGTH_LONG).show();
            } else if (0 >= result.size()) {
                Toast.makeText(context, R.string.mainSearchNotFoundMessage, Toast.LENGTH_LONG).show();
            } else {
                getAppBackgroundShow(context, result.get(0));
            }
        }
    }
}
