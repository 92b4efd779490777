/*
 * Shows a one-entry list of phone credit voucher services, and opening that entry starts the bill
 * flow with a fixed product code and title. While the screen is being created, a background task
 * fetches the user's record through ArmasterBLL. The task pulls an image URI out of a tagged line
 * in that record and shows the image behind the list, drawing it from the image loader's memory
 * cache, its disc cache or a fresh load. The notification menu item is shown only while the stored
 * pending-notification count is above zero, and that is checked both when the menu is built and on
 * each resume.
 */
package my.com.quavero.moneyxpress.android.ui.finnetbiller;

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
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo.Armaster;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.preferences.PrefsActivity;
import my.com.quavero.moneyxpress.android.ui.MainAction;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.notification.NotificationListActivity;

public class PhoneCreditVoucherServiceMainActivity extends SherlockListActivity {
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected LinearLayout _menuViewGroup;
	/**
	 * Stays null until onCreateOptionsMenu runs, so onResume has to check it first.
	 */
	protected MenuItem _notificationAlertMenu;
	protected Boolean _actionBarEnabled = true;
	protected String _userId = "";
	/**
	 * Backs the list adapter directly: entries must be added before the adapter is created, and
	 * getView and onListItemClick index into it by position.
	 */
	protected List<MainAction> _mainActionList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_main);
		getSupportActionBar().setHomeButtonEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);

		_mainActionList = new ArrayList<MainAction>();
		_mainActionList.add(new MainAction(
				this.getString(R.string.kartuasPhoneCreditVoucher), R.drawable.ic_indonesia_flag, 28));

		MainActionListAdapter mainActionListAdapter = new MainActionListAdapter();
		setListAdapter(mainActionListAdapter);

		getAppBackground();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the alert icon when returning from other screens, since the pending count in
		// Prefs may have changed while this screen was hidden.
		if (_notificationAlertMenu != null) {
			int notiPendCount = Prefs.getNotiPendCount(this);

			if (notiPendCount > 0) {
				_notificationAlertMenu.setVisible(true);
			} else {
				_notificationAlertMenu.setVisible(false);
			}
		}
	}

	/**
	 * The fetch needs a non-empty CaUid, a network connection and a non-empty user id. Only the
	 * network failure shows a toast; a missing id skips the fetch silently.
	 */
	public void getAppBackground() {
		if (!Util.StringIsNullOrEmpty(Prefs.getCaUid(this))) {
			if (!NetUtil.checkNetworkConnection(PhoneCreditVoucherServiceMainActivity.this, NetUtil.ConnectionPreference.ANY)) {
				Toast.makeText(PhoneCreditVoucherServiceMainActivity.this, R.string.companyNoConnection, Toast.LENGTH_LONG).show();
			} else {
				if (!Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
					GetAppBackgroundTask task = new GetAppBackgroundTask();
					task.execute();
				}
			}
		}
	}

	private void getAppBackgroundShow(Context context, Armaster armaster) {
		String imageUri = "";

		// The path field holds lines, and only the first line starting with the tag is used, minus
		// the tag. For example, "[n0ImageUri]bg.png" gives "bg.png". If there is no such line,
		// imageUri stays empty.
		if (!Util.StringIsNullOrEmpty(armaster.app_background_photo_path)) {
			String tag = "[n0ImageUri]";
			// The pattern splits on CRLF, LF or a lone CR, so records with any line-ending style
			// are scanned line by line.
			String[] lines = armaster.app_background_photo_path.split("\r?\n|\r");
			boolean isFound = false;

			for (int i = 0; i < lines.length && !isFound; i++) {
				String line = lines[i];

				if (line.startsWith(tag)) {
					isFound = true;
					imageUri = line.substring(tag.length());
				}
			}
		}

		ImageView mainImageView = (ImageView) PhoneCreditVoucherServiceMainActivity.this.findViewById(R.id.mainImageView);

		getAppBackgroundImageShow(imageUri, mainImageView);
	}

	/**
	 * A non-empty URI tries the memory cache first, then decodes a file from the disc cache, and
	 * only then asks ImageLoader to load it. An empty URI goes straight to ImageLoader.
	 */
	private void getAppBackgroundImageShow(String imageUri, ImageView imageView) {
		if (Util.StringIsNullOrEmpty(imageUri)) {
			ImageLoader.getInstance().displayImage(imageUri, imageView);
		} else {
			List<Bitmap> imageMemCache = MemoryCacheUtil.findCachedBitmapsForImageUri(imageUri,
					ImageLoader.getInstance().getMemoryCache());

			if (imageMemCache != null && !imageMemCache.isEmpty()) {
				// Only the first cached bitmap found for the URI is shown.
				Bitmap imageBitmap = imageMemCache.get(0);

				imageView.setImageBitmap(imageBitmap);
			} else {
				File imageFile = DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache());

				if (imageFile != null && imageFile.exists()) {
					Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					imageView.setImageBitmap(imageBitmap);
				} else {
					ImageLoader.getInstance().displayImage(imageUri, imageView);
				}
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A missing user id blocks every entry, since the next screen needs a logged-in user.
		if (Util.StringIsNullOrEmpty(Prefs.getUserUid(this))) {
			Toast.makeText(this, R.string.userIdEmpty, Toast.LENGTH_LONG).show();
		} else {
			MainAction selectedAction = _mainActionList.get(position);

			switch (selectedAction.getType()) {
			// The only type handled. The product code and title extras go to PLNPrepaid1Activity,
			// the first step of the flow this bill payment follows.
			case 28:
				Intent intent = new Intent(PhoneCreditVoucherServiceMainActivity.this, PLNPrepaid1Activity.class);
				intent.putExtra("productCode", "777090");
				intent.putExtra("title", "Kartu AS");
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Only gates the menu handling; the list itself stays clickable while the background fetch
	 * runs.
	 */
	private void setEnabled(Boolean enabled) {
		_actionBarEnabled = enabled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.main_actionbar, menu);
		_notificationAlertMenu = menu.findItem(R.id.notificationAlertMenu);

		// Sets the initial visibility here because this runs after the first onResume, when the
		// menu item was still null.
		_notificationAlertMenu.setVisible(Prefs.getNotiPendCount(this) > 0);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Handle item selection
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.notificationAlertMenu:
				Intent intent = new Intent(PhoneCreditVoucherServiceMainActivity.this, NotificationListActivity.class);
				startActivity(intent);
				break;
			case R.id.prefsMenu:
				// Reuses the intent variable declared in the earlier case, since all cases share
				// one switch scope.
				intent = new Intent(PhoneCreditVoucherServiceMainActivity.this, PrefsActivity.class);
				startActivity(intent);
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	private class GetAppBackgroundTask extends AsyncTask<String, Integer, List<Armaster>> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Armaster> doInBackground(String... params) {
			List<Armaster> arDt = null;

			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(PhoneCreditVoucherServiceMainActivity.this);

				// Requests the record for the current user id. onPostExecute treats null and empty
				// results as separate outcomes.
				arDt = armasterBLL.getArmasterAppPhoto(Prefs.getUserUid(PhoneCreditVoucherServiceMainActivity.this));
			} catch (Exception e) {
				_exception = e;
			}

			return arDt;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(List<Armaster> arDt) {
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = PhoneCreditVoucherServiceMainActivity.this;

			if (_exception != null) {
				// Exceptions go to the shared Common handler here rather than straight to a toast
				// of their message.
				Common.handleException(context, _exception);
			} else if (isCancelled()) {
				Toast.makeText(context, R.string.mainSearchCancelMessage, Toast.LENGTH_LONG).show();
			} else if (arDt == null) {
				Toast.makeText(context, R.string.mainSearchNullMessage, Toast.LENGTH_LONG).show();
			} else if (arDt.size() <= 0) {
				Toast.makeText(context, R.string.mainSearchNotFoundMessage, Toast.LENGTH_LONG).show();
			} else {
				// Only the first record returned is used for the background.
				getAppBackgroundShow(context, arDt.get(0));
			}
		}
	}

	/**
	 * Each row shows the entry's label and icon resource. A new row view is inflated from the
	 * layout on every call.
	 */
	class MainActionListAdapter extends ArrayAdapter<MainAction> {
		MainActionListAdapter() {
			super(PhoneCreditVoucherServiceMainActivity.this, R.layout.remittance_main_action_list_item, _mainActionList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MainAction mainAction = _mainActionList.get(position);
			LayoutInflater layoutInflater = getLayoutInflater();
			View viewGrpMainActionItem = layoutInflater.inflate(R.layout.remittance_main_action_list_item, parent, false);
			TextView mainTextView = (TextView) viewGrpMainActionItem.findViewById(R.id.labelTextView);

			mainTextView.setText(mainAction.getLabel());

			ImageView mainIconImageView = (ImageView) viewGrpMainActionItem.findViewById(R.id.mainIconImageView);

			mainIconImageView.setImageResource(mainAction.getImageResId());

			return viewGrpMainActionItem;
		}
	}

}
