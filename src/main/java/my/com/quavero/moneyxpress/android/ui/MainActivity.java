/*
 * Serves as the app's home screen. On creation it checks stored preferences and sends the user to
 * a login screen when the company uid or user credentials are missing, or when the saved app
 * version differs from the running one. Otherwise it builds a menu of MainAction entries, shown
 * through MainActionListAdapter, and selecting an entry dispatches on the entry's type code to
 * start another screen. GetAppBackgroundTask fetches the agent record in the background, and
 * getAppBackgroundShow pulls an image URI from it for the main image view. Both tasks share the
 * progress bar, and the background task also toggles _actionBarEnabled so action bar items are
 * ignored while it runs.
 */
package my.com.quavero.moneyxpress.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import my.com.quavero.moneyxpress.android.bll.member.MemberBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.info.member.MemberInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.preferences.PrefsActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.CreditLogListActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.RegisterAgentActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SearchKycListActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SearchTransactionDateActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SponsorAgentListActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.Sponsoring1Activity;
import my.com.quavero.moneyxpress.android.ui.armaster.TransferAgentActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.currency.ExchangeRateListActivity;
import my.com.quavero.moneyxpress.android.ui.kyc.RegisterKYCNew1Activity;
import my.com.quavero.moneyxpress.android.ui.logistic.ComingSoonActivity;
import my.com.quavero.moneyxpress.android.ui.logistic.RegisterLogistic1Activity;
import my.com.quavero.moneyxpress.android.ui.member.CardHolderListActivity;
import my.com.quavero.moneyxpress.android.ui.member.OCRActivity;
import my.com.quavero.moneyxpress.android.ui.member.RegisterCardHolderActivity;
import my.com.quavero.moneyxpress.android.ui.member.RegisterCardHolderNew1Activity;
import my.com.quavero.moneyxpress.android.ui.member.TopUpCardHolderActivity;
import my.com.quavero.moneyxpress.android.ui.mobiletopup.RequestAirtimeActivity;
import my.com.quavero.moneyxpress.android.ui.mobiletopup.SearchAirtimeLogDateActivity;
import my.com.quavero.moneyxpress.android.ui.mobiletopup.TelcoListActivity;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

public class MainActivity extends SherlockListActivity {
	
	/**
	 * Entries in display order. The adapter and onListItemClick both index this list by position,
	 * so it must not change after the adapter is set.
	 */
	protected List<MainAction> _mainActionList;
	protected RelativeLayout _mainViewGroup;
	protected LinearLayout _menuViewGroup;

	/**
	 * Cleared while GetAppBackgroundTask runs. While it is false, onOptionsItemSelected ignores
	 * every action bar item and returns true.
	 */
	protected Boolean _actionBarEnabled = true;
	/**
	 * Set in onCreateOptionsMenu and null until the menu exists, which is why onResume checks it
	 * before use.
	 */
	protected MenuItem _notificationAlertMenu;
	protected ProgressBar _searchProgressBar;
	/**
	 * Filled by SearchTask on its worker thread with the stored user uid just before the lookup.
	 */
	protected String _userId="";
	/**
	 * Reset to null when a SearchTask finishes or is cancelled; onListItemClick starts its task
	 * through a local variable.
	 */
	protected SearchTask _searchTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Two gates, in order. A missing company uid or a version mismatch goes to LoginActivity;
		// otherwise a missing phone or user uid goes to UserLoginByPhoneActivity. A version
		// mismatch is always caught by the first gate.
		if(Util.StringIsNullOrEmpty(Prefs.getCaUid(this)) || !Prefs.getAppVersionName(this).equals(Common.getAppVersionName(this))) {
			
			// The stored user phone and uid are cleared only when the company uid is missing; a
			// version mismatch alone keeps them.
			if(Util.StringIsNullOrEmpty(Prefs.getCaUid(this))) {
				Prefs.setUserPhone(this, "");
				Prefs.setUserUid(this, "");
			}
			
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP with NEW_TASK, followed by finish(), puts the login screen in place of
			// this one, so Back does not return to the menu.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// The company uid can be present here only on the version-mismatch path, so
			// refreshLogin marks that case.
			if(!Util.StringIsNullOrEmpty(Prefs.getCaUid(this))) {
				intent.putExtra("refreshLogin", true);
			}
			startActivity(intent);
			finish();
		}
		else if(Util.StringIsNullOrEmpty(Prefs.getUserPhone(this)) || Util.StringIsNullOrEmpty(Prefs.getUserUid(this)) || !Prefs.getAppVersionName(this).equals(Common.getAppVersionName(this))) {
			Intent intent =  new Intent(this, UserLoginByPhoneActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			if(!Util.StringIsNullOrEmpty(Prefs.getUserPhone(this)) && !Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
				intent.putExtra("refreshLogin", true);
			}
			startActivity(intent);
			finish();
			
		}
		else {
		
			// Logged-in path: the layout is set and the menu is built.
			setContentView(R.layout.main);
			
			ActionBar actionBar = getSupportActionBar();
			actionBar.setHomeButtonEnabled(true);
			
			_mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
			_searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
			// INVISIBLE keeps the bar's space in the layout until a background task shows it.
			_searchProgressBar.setVisibility(View.INVISIBLE);

			// Each MainAction pairs a label, an icon and a type code. onListItemClick dispatches
			// on the code, not the position, so entries can be reordered freely.
			_mainActionList = new ArrayList<MainAction>();

            // The notification entry (type 7) appears only when the company device is registered.
            if(Prefs.getCaRegDevice(this))
			    _mainActionList.add(new MainAction(getString(R.string.mainActionNotificationList), R.drawable.ic_talk, 7));
			_mainActionList.add(new MainAction(getString(R.string.mainActionGeneralRegistration), R.drawable.ic_agent_register, 11));
			// The user type is upper-cased and trimmed before matching, so " agent " counts as
			// AGENT. Only these four roles see the card holder list (type 2). A null user type
			// would throw here.
			if("DISTRIBUTOR".equals(Prefs.getUserType(this).toUpperCase().trim()) || "MASTER AGENT".equals(Prefs.getUserType(this).toUpperCase().trim()) || "AGENT".equals(Prefs.getUserType(this).toUpperCase().trim()) || "RETAILER".equals(Prefs.getUserType(this).toUpperCase().trim())) {
				_mainActionList.add(new MainAction(getString(R.string.mainActionViewCardHolderList), R.drawable.ic_card_holder, 2));
			}
			_mainActionList.add(new MainAction(getString(R.string.sponsoringTitle), R.drawable.ic_agent_register, 16));
			_mainActionList.add(new MainAction(getString(R.string.remittanceListTitle), R.drawable.ic_send_transaction, 20));
			_mainActionList.add(new MainAction(getString(R.string.airtimeListTitle), R.drawable.ic_mobile_topup, 21));

		    _mainActionList.add(new MainAction(getString(R.string.billPayment), R.drawable.ic_send_transaction, 48));

			_mainActionList.add(new MainAction(getString(R.string.mainActionViewAirtimeLogList), R.drawable.ic_log, 13));
			_mainActionList.add(new MainAction(getString(R.string.mainActionViewAgentProfile), R.drawable.ic_card_holder_register, 14));

			MainActionListAdapter mainActionListAdapter = new MainActionListAdapter();
			setListAdapter(mainActionListAdapter);

			// Called after the progress bar is looked up, because the task's callbacks use
			// _searchProgressBar.
			getAppBackground();
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The pending notification count may have changed while another screen was open, so the
	    // alert item's visibility is refreshed on every resume once the menu exists.
	    if(_notificationAlertMenu != null) {
		    if(Prefs.getNotiPendCount(this) > 0) {
		    	_notificationAlertMenu.setVisible(true);
		    }
		    else {
		    	_notificationAlertMenu.setVisible(false);
		    }
	    }
	    
	}
	
    /**
     * Starts the fetch only when a company uid is stored, a network is available and a user uid is
     * stored. With no connection it shows a toast; with no user uid it does nothing.
     */
    public void getAppBackground() {
    	if(!Util.StringIsNullOrEmpty(Prefs.getCaUid(this))) {
			if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
				Toast.makeText(this, R.string.companyNoConnection, Toast.LENGTH_LONG).show();
			} else if (!Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
				GetAppBackgroundTask getAppBackgroundTask = new GetAppBackgroundTask();
				getAppBackgroundTask.execute();
			}
    	}
	}
    
	/**
	 * Fetches agent records for the current user. Only the first record is used, and it supplies
	 * the background photo path.
	 */
	private class GetAppBackgroundTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>> {

		/**
		 * Written in doInBackground and read in onPostExecute, which runs after doInBackground
		 * returns.
		 */
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks action bar items until onPostExecute enables them again.
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<ArmasterInfo.Armaster> doInBackground(String... params) {
			List<ArmasterInfo.Armaster> result = null;
			try {
				
				ArmasterBLL armasterBLL = new ArmasterBLL(MainActivity.this);
				// Any exception is kept for onPostExecute, and result stays null.
				result = armasterBLL.getArmasterAppPhoto(Prefs.getUserUid(MainActivity.this));
				
			} 
			catch (Exception e) {
				_exception = e;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<ArmasterInfo.Armaster> result) {
			// Re-enabled before the outcome checks, so every path restores the action bar and
			// hides the bar.
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
   	
			Context context = MainActivity.this;

			// Outcomes are checked in order: error, cancellation, null, empty, then the first
			// record. Later records are ignored.
			if(_exception != null) {
				Common.handleException(context, _exception);
			}
			else if (isCancelled()) {
				Toast.makeText(context, R.string.mainSearchCancelMessage,Toast.LENGTH_LONG).show();
			} 
			else if (result == null) {
				Toast.makeText(context, R.string.mainSearchNullMessage,Toast.LENGTH_LONG).show();
			} 
			else {
				if (result.size() <= 0) {
					Toast.makeText(context,
							R.string.mainSearchNotFoundMessage,
							Toast.LENGTH_LONG).show();
				} 
				else {
					getAppBackgroundShow(context, result.get(0));
				}
			}
		}
	}


	/**
	 * Example: a path of two lines whose second is "[n0ImageUri]img/a.png" splits into two
	 * entries, and imageUri becomes "img/a.png". Lines match only at their start, so leading
	 * spaces prevent a match. With no match, or no path, imageUri stays empty.
	 */
	private void getAppBackgroundShow(Context context, ArmasterInfo.Armaster armaster) {
		String imageUri = "";
		if (!Util.StringIsNullOrEmpty(armaster.app_background_photo_path)) {
			// The photo path holds tagged lines; the image URI follows the key on its line
			String nameKey = "[n0ImageUri]";
			// Splits on CRLF, LF or a lone CR, so each line-ending style gives the same lines.
			String[] nameLines = armaster.app_background_photo_path.split("\r?\n|\r");
			for(int iLine = 0; iLine < nameLines.length; iLine++) {
				if(nameLines[iLine].startsWith(nameKey)){
					imageUri = nameLines[iLine].substring(nameKey.length());
					// The first matching line wins.
					break;
				}
			}
		}
		ImageView mainImageView = (ImageView)findViewById(R.id.mainImageView);
		getAppBackgroundImageShow(imageUri, mainImageView);
	}

	/**
	 * An empty URI goes straight to the loader. Otherwise the memory cache and then the disc cache
	 * are tried, and the loader is called only when both miss.
	 */
	private void getAppBackgroundImageShow(String imageUri, ImageView imageView) {
		if(Util.StringIsNullOrEmpty(imageUri)) {
			ImageLoader.getInstance().displayImage(imageUri, imageView);
		}
		else {
			// Prefer the memory cache, then the disc cache, before loading the image
			List<Bitmap> imageMemCache = MemoryCacheUtil.findCachedBitmapsForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());
			if (imageMemCache != null && !imageMemCache.isEmpty()) {
				// The memory cache can hold several bitmaps for one URI; the first one found is
				// used.
				Bitmap imageBitmap = imageMemCache.get(0);
				imageView.setImageBitmap(imageBitmap);
			}
			else {
				File imageFile = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());
				if(imageFile != null && imageFile.exists()) {
					// Decoding runs on the UI thread. decodeFile returns null for an unreadable
					// image, and a null bitmap leaves the view empty.
					Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					imageView.setImageBitmap(imageBitmap);	
				}
				else {
					// The loader fetches asynchronously and fills its caches, so the next call can
					// take the cached path.
					ImageLoader.getInstance().displayImage(imageUri, imageView);
				}
			}
		}
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		// No entry works without a stored user uid; a toast is shown instead.
		if(Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
			Toast.makeText(this, R.string.userIdEmpty, Toast.LENGTH_LONG).show();
		}
		else {
			
			// The position maps straight into _mainActionList because the adapter shows that same
			// list in the same order.
			MainAction action = _mainActionList.get(position);
			
			// Dispatch is on the type code. A code with no branch below does nothing.
			if(action.getType() == 0) {
				Intent intent = new Intent(this, RegisterAgentActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 1) {
				Intent intent = new Intent(this, RegisterCardHolderActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 11) {
				if("MEMBER".equals(Prefs.getUserType(this).toUpperCase().trim())) {
					SearchTask searchTask = new SearchTask();
					searchTask.execute();
				}
				else {
					Intent intent = new Intent(this, RegisterCardHolderNew1Activity.class);
					intent.putExtra("action", "Register Card Holder");
					startActivity(intent);
				}
			}
			else if(action.getType() == 2) {
				Intent intent = new Intent(this, CardHolderListActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 3) {
				Intent intent = new Intent(this, TopUpCardHolderActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 4) {
				Intent intent = new Intent(this, TransferAgentActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 5) {
				Intent intent = new Intent(this, CreditLogListActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 6) {
				Intent intent = new Intent(this, ExchangeRateListActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 13) {
				Intent intent = new Intent(this, SearchAirtimeLogDateActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 12) {
				Intent intent = new Intent(this, TelcoListActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 7) {
				Intent intent = new Intent(this, NotificationListActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 9) {
				Intent intent = new Intent(this, SearchKycListActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 10) {
				Intent intent = new Intent(this, SearchTransactionDateActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 14) {
				Intent intent = new Intent(this, MyAccountMainActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 15) {
				Intent intent = new Intent(this, RequestAirtimeActivity.class);
				startActivity(intent);
			}
			
			else if(action.getType() == 16) {
				Intent intent = new Intent(this, Sponsoring1Activity.class);
				// registerNow is passed as an empty string.
				intent.putExtra("registerNow", "");
				startActivity(intent);

			}
			else if(action.getType() == 17) {
				Intent intent = new Intent(this, RegisterKYCNew1Activity.class);
				startActivity(intent);
			}
			else if(action.getType() == 18) {
				Intent intent = new Intent(this, OCRActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 19) {
				Intent intent = new Intent(this, SponsorAgentListActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 20) {
				Intent intent = new Intent(this, RemittanceMainActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 21) {
				Intent intent = new Intent(this, AirtimeMainActivity.class);
				startActivity(intent);
			}
			// Logistic
			else if(action.getType() == 31) {
				Intent intent = new Intent(this, RegisterLogistic1Activity.class);
				startActivity(intent);
			}
			else if(action.getType() == 32) {
				String url = "https://portal.example/legal/terms";
				// The address is opened by whatever app handles ACTION_VIEW for it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			else if(action.getType() == 33) {
				String url = "https://portal.example/help/rates";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
			else if(action.getType() == 34) {
				// Types 34 to 36 all open the same placeholder screen.
				Intent intent = new Intent(this, ComingSoonActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 35) {
				Intent intent = new Intent(this, ComingSoonActivity.class);
				startActivity(intent);
			}
			else if(action.getType() == 36) {
				Intent intent = new Intent(this, ComingSoonActivity.class);
				startActivity(intent);
			}
		    else if(action.getType() == 48) {
			    Intent intent = new Intent(this, BillPaymentMainActivity.class);
			    startActivity(intent);
		    }
		}
	}

	/**
	 * Only records the flag; onOptionsItemSelected reads it when an item is chosen.
	 */
	private void setEnabled(Boolean enabled) {
	    _actionBarEnabled = enabled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.main_actionbar, menu);
    	// The item is kept so onResume can update its visibility later.
    	_notificationAlertMenu = menu.findItem(R.id.notificationAlertMenu);
    	// Same rule as onResume: the item is shown only while the pending count is above zero.
    	_notificationAlertMenu.setVisible(Prefs.getNotiPendCount(this) > 0);
    	return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    // While disabled, every item, Home included, is swallowed, and true is returned so nothing
	    // else handles it.
	    if (_actionBarEnabled) {
	        switch (item.getItemId()) {
	            case android.R.id.home: {
	            	// Home closes this screen rather than going up to a parent.
	            	finish();
	                break;
	            }
	            case R.id.prefsMenu: {
					Intent intent = new Intent(this, PrefsActivity.class);
					startActivity(intent);
	                break;
	            }
	            case R.id.notificationAlertMenu: {
	            	Intent intent = new Intent(this, NotificationListActivity.class);
					startActivity(intent);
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
	 * Backed by _mainActionList. getView inflates a fresh row on every call without reusing
	 * convertView, and reads the entry from the list by position.
	 */
	class MainActionListAdapter extends ArrayAdapter<MainAction> {
		MainActionListAdapter() {
			super(MainActivity.this, R.layout.main_action_list_item, _mainActionList);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MainAction action = _mainActionList.get(position);
        
			View view = getLayoutInflater().inflate(R.layout.main_action_list_item, parent, false);
	        
			TextView labelTextView = (TextView)view.findViewById(R.id.labelTextView);
			labelTextView.setText(action.getLabel());
        
			ImageView mainIconImageView = (ImageView)view.findViewById(R.id.mainIconImageView);
			mainIconImageView.setImageResource(action.getImageResId());
        
			return view;
		}
	}
	
	/**
	 * Looks up card holder records for the stored user uid. The first record opens the card holder
	 * screen in view mode with its fields as extras; an empty result opens it in register mode.
	 */
	private class SearchTask extends AsyncTask<String, Integer, List<MemberInfo.Member>> {
	
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<MemberInfo.Member> doInBackground(String... params) {
			List<MemberInfo.Member> result = null;
			try {
				
				MemberBLL searchBLL = new MemberBLL(MainActivity.this);
				// _userId is written on the worker thread, just before the lookup.
				_userId = Prefs.getUserUid(MainActivity.this);
				result = searchBLL.getCardHolderByUserID(_userId);
			} 
			catch (Exception e) {
				_exception = e;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// Clearing the field on cancel matches the reset in onPostExecute.
			_searchTask = null;
		}
		
		@Override
		protected void onPostExecute(List<MemberInfo.Member> result) {
			super.onPostExecute(result);
			_searchTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
   	
			Context context = MainActivity.this;

			// An exception takes priority, and result is read only when none was recorded.
			if(_exception != null) {
				Common.handleException(context, _exception);
			} 
			else if(result.size() > 0) {
				Intent intent = new Intent(MainActivity.this, RegisterCardHolderNew1Activity.class);
				// The action extra selects the screen's mode: "View Card Holder" here, "Register
				// Card Holder" below and in onListItemClick.
				intent.putExtra("action", "View Card Holder");
				// Only the first record is shown. Each field travels under its own extra key, so
				// the receiving screen must read exactly these names.
				MemberInfo.Member searchCardHolder = result.get(0);
				intent.putExtra("memberNo", searchCardHolder.member_no);
				intent.putExtra("fullName", searchCardHolder.fullname);
				intent.putExtra("passportNo", searchCardHolder.passport_no);
				intent.putExtra("phoneCountryCode", searchCardHolder.phone_country_code);
				intent.putExtra("phone", searchCardHolder.phone);
				intent.putExtra("nationality", searchCardHolder.nationality);
				intent.putExtra("dateOfBirth", searchCardHolder.birth_date_string);
				intent.putExtra("gender", searchCardHolder.gender);
				intent.putExtra("fullAddress", searchCardHolder.add);
				intent.putExtra("postcode", searchCardHolder.postcode);
				intent.putExtra("city", searchCardHolder.city);
				intent.putExtra("state", searchCardHolder.state);
				intent.putExtra("country", searchCardHolder.country);
				intent.putExtra("cardNo", searchCardHolder.card_no);
				intent.putExtra("title", searchCardHolder.title);
				intent.putExtra("others", searchCardHolder.other_title);
				intent.putExtra("email", searchCardHolder.e_mail);
				intent.putExtra("motherMiddleName", searchCardHolder.mother_middle_name);
				intent.putExtra("occupationType", searchCardHolder.occupation_type);
				intent.putExtra("position", searchCardHolder.position);
				intent.putExtra("compName", searchCardHolder.comp_name);
				intent.putExtra("officeAddress", searchCardHolder.off_add);
				intent.putExtra("officePostcode", searchCardHolder.off_postcode);
				intent.putExtra("officeState", searchCardHolder.off_state);
				intent.putExtra("officeCountry", searchCardHolder.off_country);
				intent.putExtra("officePhoneCountryCode", searchCardHolder.off_phone_country_code);
				intent.putExtra("officePhone", searchCardHolder.off_phone);
				intent.putExtra("officePhoneExt", searchCardHolder.off_phone_ext);
				intent.putExtra("businessNature", searchCardHolder.business_nature);
				startActivity(intent);

			} 
			else if(result.size() == 0){
				Intent intent = new Intent(context, RegisterCardHolderNew1Activity.class);
				intent.putExtra("action", "Register Card Holder");
				startActivity(intent);

			}
		}
	}

}
