package my.com.quavero.moneyxpress.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import my.com.quavero.moneyxpress.android.ui.armaster.SponsorAgentListActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.mobiletopup.PackageListActivity;
import my.com.quavero.moneyxpress.android.ui.mobiletopup.RequestAirtimeActivity;
import my.com.quavero.moneyxpress.android.ui.mobiletopup.TelcoListActivity;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

/**
 * Airtime menu screen: a list of actions, a background image taken from the armaster photo path,
 * and a notification alert item in the action bar.
 */
public class AirtimeMainActivity extends SherlockListActivity {
	
	protected RelativeLayout _mainViewGroup;
	protected LinearLayout _menuViewGroup;
	/**
	 * False while GetAppBackgroundTask runs; while false, options menu taps are consumed without
	 * acting.
	 */
	protected Boolean _actionBarEnabled = true;
	protected String _userId = "";
	protected MenuItem _notificationAlertMenu;
	protected List<MainAction> _mainActionList;
	protected ProgressBar _searchProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airtime_main);
		
		// Set the actionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		
		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);
		
		// Create the list of menu items (types: 12 mobile topup list, 19 sponsor agent list)
		_mainActionList = new ArrayList<MainAction>();
		// The type numbers chosen here must match the cases in onListItemClick. Only 12 and 19 are
		// listed, so cases 15 and 29 are never reached from this list.
		_mainActionList.add(
				new MainAction(getString(R.string.mobileTopupListTitle), R.drawable.ic_mobile_topup, 12));
		_mainActionList.add(
				new MainAction(getString(R.string.transferAgentAirtimeListTitle), R.drawable.ic_transfer, 19));
		
		// Create the menu item list adapter
		MainActionListAdapter mainActionListAdapter = new MainActionListAdapter();
		setListAdapter(mainActionListAdapter);
		
		// Get the app background
		getAppBackground();
			
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Set the notification alert menu
		if (_notificationAlertMenu != null) {
			// The menu item exists only after onCreateOptionsMenu, so on the first resume it may
			// still be null and this step is skipped.
			if (Prefs.getNotiPendCount(this) > 0) {
				_notificationAlertMenu.setVisible(true);
			}
			else {
				_notificationAlertMenu.setVisible(false);
			}
		}
	}
	
	/**
     * Get App Background
     */
	public void getAppBackground() {
		// Only continue if the company uid is not empty
		if (Util.StringIsNullOrEmpty(Prefs.getCaUid(this)) == false) {
			// Get the network connection
            if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            	Toast.makeText(this, R.string.companyNoConnection, Toast.LENGTH_LONG).show();
    			return;
            }
            
            // Do not continue if the userId is empty
    		if (Util.StringIsNullOrEmpty(Prefs.getUserUid(this)) == true) {
    			// A missing user uid silently skips the fetch, unlike the no-network case, which
    			// shows a toast.
    			return;
    		}
    		
    		// Execute GetAppBackgroundTask
    		GetAppBackgroundTask getAppBackgroundTask = new GetAppBackgroundTask();
    		getAppBackgroundTask.execute();
		}
	}
	
	/**
	 * Get App Background on ImageView
	 * @param context: Context
	 * @param armaster: Armaster
	 */
	private void getAppBackgroundShow (Context context, ArmasterInfo.Armaster armaster) {
		// Get the n0ImageUri
		String n0ImageUri = "";
        if (Util.StringIsNullOrEmpty(armaster.app_background_photo_path) == false) {
        	String token = "[n0ImageUri]";
        	String[] pathLines = armaster.app_background_photo_path.split("\r?\n|\r");
	        for (int i = 0; i < pathLines.length; i++) {
	        	if (pathLines[i].startsWith(token)) {
	        		n0ImageUri = pathLines[i].substring(token.length());
	        		break;
	        	}
	        }
        }
        
        // Get the background ImageView
        ImageView mainImageView = (ImageView)findViewById(R.id.mainImageView);
        
        // Display the n0ImageUri
        getAppBackgroundImageShow(n0ImageUri, mainImageView);
	}
	
	/**
	 * Get App Background Image Show
	 * @param n0ImageUri: String
	 * @param imageView: ImageView
	 */
	private void getAppBackgroundImageShow(String n0ImageUri, ImageView imageView) {
		// Do not continue if the n0ImageUri is null or empty
		if (Util.StringIsNullOrEmpty(n0ImageUri) == true) {
			// An empty URI is still passed to the loader so the view gets reset instead of keeping
			// an old image.
			ImageLoader.getInstance().displayImage(n0ImageUri, imageView);
			return;
		}
		
		// Get the list of image memory cache bitmaps from the n0ImageUri
		List<Bitmap> imageMemCache = MemoryCacheUtil.findCachedBitmapsForImageUri(n0ImageUri, ImageLoader.getInstance().getMemoryCache());
		if ((imageMemCache != null) && (imageMemCache.isEmpty() == false)) {
			// Display the image on UI
			imageView.setImageBitmap(imageMemCache.get(0));
			return;
		}
		
		// Get the image disk cache file from the n0ImageUri
		File imageFile = DiscCacheUtil.findInCache(n0ImageUri, ImageLoader.getInstance().getDiscCache());
		if (imageFile != null && imageFile.exists()) {
			// Decode the file into bitmap, and then display the image on UI
			Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			imageView.setImageBitmap(imageBitmap);
			return;
		}
		
		// Display the n0ImageUri
		ImageLoader.getInstance().displayImage(n0ImageUri, imageView);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Do not continue if the userUid is empty
		if (Util.StringIsNullOrEmpty(Prefs.getUserUid(this)) == true) {
			Toast.makeText(this, R.string.userIdEmpty, Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent;
		MainAction mainAction = _mainActionList.get(position);

		// An unknown type opens nothing.
		switch (mainAction.getType()) {
			case 15:
				intent = new Intent(this, RequestAirtimeActivity.class);
				startActivity(intent);
				break;
			case 19:
				intent = new Intent(this, SponsorAgentListActivity.class);
				startActivity(intent);
				break;
			case 12:
				intent = new Intent(this, TelcoListActivity.class);
				startActivity(intent);
				break;
			case 29:
				intent = new Intent(this, PackageListActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	class MainActionListAdapter extends ArrayAdapter<MainAction> {		  
		  
		MainActionListAdapter() {
		    super(AirtimeMainActivity.this, R.layout.remittance_main_action_list_item, _mainActionList);
		}
		  
		/**
		 * Each row is inflated fresh and convertView is not reused, so any row state is rebuilt
		 * every time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Find the main action at this position
			MainAction mainAction = _mainActionList.get(position);		    	  
			
			// Inflate your custom row layout as convertView
			LayoutInflater li = getLayoutInflater(); // getting the layout inflater
			convertView = li.inflate(R.layout.remittance_main_action_list_item, parent, false);
			
			// Find the text view
			TextView labelTextView = (TextView) convertView.findViewById(R.id.labelTextView);
		    // Sets the label field to the correct label with setText()
			labelTextView.setText(mainAction.getLabel());
		    	
			// Find the image view
			ImageView mainIconImageView = (ImageView) convertView.findViewById(R.id.mainIconImageView);
			// Sets the icon with setImageResource()
			mainIconImageView.setImageResource(mainAction.getImageResId());
			
			return (convertView);
		}
	}
	
	private void setEnabled(Boolean enabled) {
		_actionBarEnabled = enabled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			getSupportMenuInflater().inflate(R.menu.main_actionbar, menu);

			// Prepare the notification alert menu
	        _notificationAlertMenu = menu.findItem(R.id.notificationAlertMenu);
	        _notificationAlertMenu.setVisible(Prefs.getNotiPendCount(this) > 0);
	        return(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;

		// Check if the action bar is enabled
		if (_actionBarEnabled == false) {
			// Returns true so the tap counts as handled, even home, while the background task is
			// running.
			return result;
		}
		
		switch (item.getItemId()) {
			// Redirect to the activity
			case android.R.id.home:
				// Close this activity
				finish();
				break;
			case R.id.notificationAlertMenu:
				Intent notificationListIntent = new Intent(this, NotificationListActivity.class);
				startActivity(notificationListIntent);
				break;
			case R.id.prefsMenu:
				Intent prefsActivity = new Intent(this, PrefsActivity.class);
				startActivity(prefsActivity);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
     * GetAppBackgroundTask
     */
	private class GetAppBackgroundTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>> {

		/**
		 * Set on the worker thread and read in onPostExecute; it takes priority over the cancel,
		 * null and empty checks.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Disable the action bar
			setEnabled(false);
			
			// Start showing the progress bar
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<ArmasterInfo.Armaster> doInBackground(String... params) {
			List<ArmasterInfo.Armaster> armasterAppPhoto = null;
			
			try {				
				ArmasterBLL armasterBLL = new ArmasterBLL(AirtimeMainActivity.this);
				// Fetched for the current user uid; only the first record in the result is used.
				armasterAppPhoto = armasterBLL.getArmasterAppPhoto(
						Prefs.getUserUid(AirtimeMainActivity.this));
			} catch (Exception e) {
				_exception = e;
			}
			
			return armasterAppPhoto;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(List<ArmasterInfo.Armaster> result) {
			// Enable the action bar
			setEnabled(true);
			
			// Stop showing the progress bar
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = AirtimeMainActivity.this;
			// The order of these checks matters: an error first, then cancellation, then a null
			// result, then an empty result, and only then is the image shown.
			if (_exception != null) {
				// Display the error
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
				// Show the app background from the armaster app photo result
				getAppBackgroundShow(context, result.get(0));
			}
		}
	}
}
