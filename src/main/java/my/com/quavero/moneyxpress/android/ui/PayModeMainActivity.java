/*
 * Shows a list of pay-mode actions and, in the background, loads the app background image for the
 * signed-in user. onCreate builds the fixed MainAction list that both MainActionListAdapter and
 * onListItemClick index by position, then calls getAppBackground. getAppBackground starts
 * GetAppBackgroundTask only when a company uid, a network connection and a user uid are all
 * present. The task fetches records off the main thread and hands the first one to
 * getAppBackgroundShow, which extracts an image URI and resolves it through the memory cache, the
 * disc cache or a fresh ImageLoader load. While the task runs, _actionBarEnabled is false, so
 * action-bar items are ignored.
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

import com.actionbarsherlock.app.ActionBar;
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
import my.com.quavero.moneyxpress.android.ui.armaster.SetPayModeActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

public class PayModeMainActivity  extends SherlockListActivity {
	/**
	 * Set false by GetAppBackgroundTask while it runs; onOptionsItemSelected ignores every
	 * action-bar item while it is false.
	 */
	protected Boolean _actionBarEnabled = true;
	
	protected RelativeLayout _mainViewGroup;
    protected ProgressBar _searchProgressBar;
    protected LinearLayout _menuViewGroup;
    protected ImageView _mainImageView;
    /**
     * Shared by the adapter and onListItemClick, so a list position maps to the same MainAction in
     * both: the order of the adds is the order shown and the order clicked.
     */
    protected List<MainAction> _mainActionList;
    /**
     * Null until onCreateOptionsMenu runs; onResume checks for that before touching it.
     */
    protected MenuItem _notificationAlertMenu;

    protected String _userId = "";

    
	
	@Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remittance_main);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);

        // Get the layouts
        _mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);

        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        _mainImageView = (ImageView)findViewById(R.id.mainImageView);

        // Hidden at start; GetAppBackgroundTask shows it while fetching and hides it again when it
        // finishes.
        _searchProgressBar.setVisibility(View.INVISIBLE);

        // Set up main action list
        _mainActionList = new ArrayList<MainAction>();
        // The third argument is the action type that onListItemClick switches on; the row's label
        // and icon come from the first two.
        _mainActionList.add(new MainAction(getString(R.string.felmoEPay), R.drawable.ic_felmo, 44));
        _mainActionList.add(new MainAction(getString(R.string.finexusVisaPrepaid), R.drawable.ic_finexus, 45));
        _mainActionList.add(new MainAction(getString(R.string.hotWallet), R.drawable.ic_hot_wallet, 46));        
        _mainActionList.add(new MainAction(getString(R.string.fpx), R.drawable.ic_fpx, 47));        
        

        // Bind adapter
        MainActionListAdapter mainActionListAdapter = new MainActionListAdapter();
        setListAdapter(mainActionListAdapter);

        // Get App background
        getAppBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // On first launch onResume can run before the options menu exists, so the null check
        // avoids touching an item not yet created; on later resumes it refreshes the alert, for
        // example after returning from the notification list.
        if (_notificationAlertMenu != null) {
	        Boolean hasPendingNotification = Prefs.getNotiPendCount(this) > 0;
	        if (hasPendingNotification) {
	        	_notificationAlertMenu.setVisible(true);
	        }
	        else {
	        	_notificationAlertMenu.setVisible(false);
	        }
        }
    }
    
    // Load the app background image
    public void getAppBackground() {
        // Three gates in order: a company uid must be set, else nothing happens; then a network
        // connection, else a toast; then a user uid, else nothing happens. Only when all three
        // pass is a new task started.
        if (!Util.StringIsNullOrEmpty(Prefs.getCaUid(this))) {
            if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
                Toast.makeText(this, R.string.companyNoConnection, Toast.LENGTH_LONG).show();
            }
            else {
                if (!Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
                    GetAppBackgroundTask getAppBackgroundTask = new GetAppBackgroundTask();
                    getAppBackgroundTask.execute();
                }
            }
        }
    }

    /**
     * Scans the stored path field line by line for the first line starting with the marker and
     * takes the rest of that line as the URI; for example "x\n[n0ImageUri]img/bg.jpg" yields
     * "img/bg.jpg". With an empty field or no matching line the URI stays empty. The context
     * argument is not read.
     */
    private void getAppBackgroundShow(Context context, ArmasterInfo.Armaster armaster) {
        String imageUri = "";

        if (!Util.StringIsNullOrEmpty(armaster.app_background_photo_path)) {
            String imageUriPrefix = "[n0ImageUri]";
            // Splits on CRLF, LF or a lone CR, so text saved with any of these line endings is
            // handled.
            String[] imageUriLines = armaster.app_background_photo_path.split("\r?\n|\r");

            for (int i = 0; i < imageUriLines.length; i++) {
                if (imageUriLines[i].startsWith(imageUriPrefix)) {
                    imageUri = imageUriLines[i].substring(imageUriPrefix.length());
                    break;
                }
            }
        }

        ImageView mainImageView = (ImageView)findViewById(R.id.mainImageView);
        getAppBackgroundImageShow(imageUri, mainImageView);
    }

    /**
     * Tries the cheapest source first: a bitmap already in ImageLoader's memory cache, then a file
     * in its disc cache decoded directly, and only then a normal displayImage load, which may
     * fetch over the network.
     */
    private void getAppBackgroundImageShow(String imageUri, ImageView imageView) {
        if (Util.StringIsNullOrEmpty(imageUri)) {
            // An empty URI is still handed to ImageLoader rather than skipped, leaving what the
            // view shows to the loader.
            ImageLoader.getInstance().displayImage(imageUri, imageView);
        }
        else {
            List<Bitmap> imageMemCache = MemoryCacheUtil.findCachedBitmapsForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());

            if (imageMemCache == null || imageMemCache.isEmpty()) {
                File imageFile = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
                if (imageFile != null && imageFile.exists()) {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    imageView.setImageBitmap(imageBitmap);
                }
                else {
                    ImageLoader.getInstance().displayImage(imageUri, imageView);
                }
            }
            else {
                // More than one cached bitmap can exist for one URI, for example at different
                // sizes; the first one found is used.
                imageView.setImageBitmap(imageMemCache.get(0));
            }
        }
    }

    /**
     * Runs the record lookup off the main thread; _exception carries any failure from
     * doInBackground to onPostExecute, which runs on the main thread.
     */
    private class GetAppBackgroundTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>> {
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Disables action-bar handling for the duration of the request; onPostExecute
            // re-enables it before checking any outcome.
            setEnabled(false);
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ArmasterInfo.Armaster> doInBackground(String... params) {
            List<ArmasterInfo.Armaster> armasterList = null;

            try {
                ArmasterBLL bll = new ArmasterBLL(PayModeMainActivity.this);
                armasterList = bll.getArmasterAppPhoto(Prefs.getUserUid(PayModeMainActivity.this));

            } catch (Exception e) {
                // The exception is caught so the task still completes; the null list returned
                // afterwards is not inspected, because onPostExecute checks _exception first.
                _exception = e;
            }

            return armasterList;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<ArmasterInfo.Armaster> result) {
            setEnabled(true);
            _searchProgressBar.setVisibility(View.INVISIBLE);

            final Context context = PayModeMainActivity.this;

            // Branches in priority order: failure, cancellation, no list, empty list. Only a
            // non-empty list reaches the display step, and only its first record is used.
            if (_exception != null) {
                Common.handleException(context, _exception);
            }
            else if (isCancelled()) {
                Toast.makeText(context, R.string.mainSearchCancelMessage, Toast.LENGTH_LONG).show();
            }
            else if (result == null) {
                Toast.makeText(context, R.string.mainSearchNullMessage, Toast.LENGTH_LONG).show();
            }
            else if (result.size() <= 0) {
                Toast.makeText(context, R.string.mainSearchNotFoundMessage, Toast.LENGTH_LONG).show();
            }
            else {
                getAppBackgroundShow(context, result.get(0));
            }
        }

    }

    /**
     * Backed by the same _mainActionList as the activity, one row per action.
     */
    class MainActionListAdapter extends ArrayAdapter<MainAction> {
        MainActionListAdapter() {
            super(PayModeMainActivity.this, R.layout.remittance_main_action_list_item, _mainActionList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MainAction item = _mainActionList.get(position);

            // Prepare view
            View view = getLayoutInflater().inflate(R.layout.remittance_main_action_list_item, parent, false);

            // Set field data
            TextView labelTextView = (TextView)view.findViewById(R.id.labelTextView);
            labelTextView.setText(item.getLabel());

            ImageView iconImageView = (ImageView)view.findViewById(R.id.mainIconImageView);
            iconImageView.setImageResource(item.getImageResId());

            return view;
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A user id is required before any action
        if (Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
            Toast.makeText(this, R.string.userIdEmpty, Toast.LENGTH_LONG).show();
            return;
        }

        // Get action type
    	MainAction action = _mainActionList.get(position);
        // Each handled type opens SetPayModeActivity; the cases differ only in the "payMode"
        // string extra passed to it.
        switch (action.getType()) {
            case 44:
                Intent viewExchangeRateListIntent = new Intent(this, SetPayModeActivity.class);
                viewExchangeRateListIntent.putExtra("payMode", "FelmoPay");      
                startActivity(viewExchangeRateListIntent);
                break;           
            case 45:
                Intent sendTransactionInit2Intent = new Intent(this, SetPayModeActivity.class);
                sendTransactionInit2Intent.putExtra("payMode", "Finexus Visa Prepaid");
                startActivity(sendTransactionInit2Intent);
                break;
            case 46:
                Intent sendTransactionInit3Intent = new Intent(this, SetPayModeActivity.class);
                sendTransactionInit3Intent.putExtra("payMode", "Hot Wallet");
                startActivity(sendTransactionInit3Intent);
                break;
        }
    }
	
	private void setEnabled(Boolean val) {
        _actionBarEnabled = val;
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_actionbar, menu);

        // Keep reference to some menu items
        _notificationAlertMenu = menu.findItem(R.id.notificationAlertMenu);
        // Visible only when the stored pending-notification count is positive; onResume repeats
        // this check later.
        _notificationAlertMenu.setVisible(Prefs.getNotiPendCount(this) > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;

        // While disabled, every item, including home, is swallowed: result stays true, so the
        // click counts as handled without any action.
        if (_actionBarEnabled) {
            switch (item.getItemId()) {
                case android.R.id.home:
                	finish();
                	break;
                case R.id.notificationAlertMenu:
                    Intent notificationList = new Intent(this, NotificationListActivity.class);
                    startActivity(notificationList);
                    break;
                case R.id.prefsMenu:
                    Intent prefs = new Intent(this, PrefsActivity.class);
                    startActivity(prefs);
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

}
