package my.com.quavero.moneyxpress.android.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;
import com.rensano.android.device.DeviceHelper;
import com.rensano.android.device.MsgOutboxInfo.MsgOutbox;

import java.text.SimpleDateFormat;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;
import my.com.quavero.moneyxpress.android.ui.common.device.DeviceActivity;

/**
 * Lists the device's most recent sent outbox messages, shown only when the device is registered
 * and has a GCM registration id; rows are highlighted while the pending count lasts.
 */
public class NotificationListActivity extends SherlockListActivity {
	protected ListView _notificationListView;
	protected ProgressBar _searchProgressBar;
	
	protected Boolean _actionBarEnabled = true;
	protected int _notiPendCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		_notificationListView = getListView();
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);

		// Each failing check finishes the activity, so the list is only fetched on the last
		// branch.
		if (!Prefs.getCaRegDevice(this)) {
			Toast.makeText(this, R.string.notificationNotAvailable, Toast.LENGTH_LONG).show();
			this.finish();
		}
		else if (Util.StringIsNullOrEmpty(Prefs.getGcmRegId(this))) {
			Intent intent = new Intent(this, DeviceActivity.class);
			// CLEAR_TOP brings an existing DeviceActivity forward instead of stacking another; the
			// "showError" extra tells it why it was opened.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); 
			intent.putExtra("showError", true);
			startActivity(intent);
			this.finish();
		}
		else {
			getNotificationList();
		}
	}

	public void getNotificationList() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.notificationSearchNoConnection, Toast.LENGTH_LONG).show();
		}
		else {
			// The pending count is read before the fetch so the adapter can highlight that many
			// rows; it drives highlighting only for this load.
			_notiPendCount = Prefs.getNotiPendCount(this);
			GetNotificationListTask getNotificationListTask = new GetNotificationListTask();
			getNotificationListTask.execute();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
	
	/**
	 * Disabling the list and the action bar together stops a refresh or back tap from landing
	 * while a fetch is running.
	 */
	private void setEnabled(Boolean enabled) {
		_notificationListView.setEnabled(enabled);
		_actionBarEnabled = enabled;
	}

	// MENU ACTION BAR
	// ===============
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.notification_list_actionbar, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// While a task runs, every menu item including Up is swallowed and reported as handled.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.refreshMenu:
				getNotificationList();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}

		return result;
	}

	// ASYNC TASK
	// ==========

	private class GetNotificationListTask extends AsyncTask<String, Integer, List<MsgOutbox>> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<MsgOutbox> doInBackground(String... params) {
			List<MsgOutbox> notificationList = null;

			try {
				Context context = NotificationListActivity.this;
				DeviceHelper deviceHelper = new DeviceHelper(NotificationListActivity.this, Common.getAppId(context), Prefs.getAppVersionName(context), Prefs.getCaUid(context));
				// Asks for at most 50 "sent" messages; any failure is kept in _exception and
				// reported on the UI thread.
				notificationList = deviceHelper.getLastMsgOutbox("sent", 50);
			}
			catch (Exception ex) {
				_exception = ex;
			}

			return notificationList;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(List<MsgOutbox> result) {
			// The list is cleared before the result is checked, so an error, null or empty result
			// leaves it empty.
			Common.clearListView(_notificationListView);
			
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = NotificationListActivity.this;
			// An exception takes priority over the cancel, null and empty checks.
			if (null != _exception) {
				Common.handleException(context, _exception);
			}
			else {
				if (isCancelled()) {
					Toast.makeText(context, R.string.notificationSearchCancelMessage, Toast.LENGTH_LONG).show();
				}
				else if (null == result) {
					Toast.makeText(context, R.string.notificationSearchNullMessage, Toast.LENGTH_LONG).show();
				}
				else if (result.size() <= 0) {
					Toast.makeText(context, R.string.notificationSearchNotFoundMessage, Toast.LENGTH_LONG).show();
				}
				else {
					NotificationListAdapter notificationListAdapter = new NotificationListAdapter(NotificationListActivity.this, R.layout.notification_list_item, result);
					setListAdapter(notificationListAdapter);

					// The stored pending count is reset only once a non-empty list is shown, so
					// failed loads keep the unread count.
					Prefs.setNotiPendCount(context, 0);
				}
			}
		}
	}

	private class NotificationListAdapter extends ArrayAdapter<MsgOutbox> {
		private int _layoutResourceId;
		private List<MsgOutbox> _notificationList;

		public NotificationListAdapter(Context context, int layoutResourceId, List<MsgOutbox> notificationList) {
			super(context, layoutResourceId, notificationList);

			_layoutResourceId = layoutResourceId;
			_notificationList = notificationList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = convertView;
			if (null == result) {
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());
				result = layoutInflater.inflate(_layoutResourceId, parent, false);
			}

			MsgOutbox notificationData = _notificationList.get(position);
			if (null != notificationData) {
				TextView messageTextView = (TextView) result.findViewById(R.id.messageTextView);
				messageTextView.setText(notificationData.send_msg.trim());
				
				String inDateStr = "";
				if (null != notificationData.in_date) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					inDateStr = dateFormat.format(notificationData.in_date);
				}
				
				if (!Util.StringIsNullOrEmpty(inDateStr)) {
					TextView inDateTimeTextView = (TextView) result.findViewById(R.id.inDateTimeTextView); 
					// in_time is used only when in_date is set; a date of 01-02-2024 with time
					// "10:30 " shows as "01-02-2024 10:30".
					inDateTimeTextView.setText(inDateStr + " " + notificationData.in_time.trim());
				}
				
				// highlight the still pending (unread) notifications
				if (_notiPendCount > 0) {
					View notificationImageView = result.findViewById(R.id.notificationImageView);
					notificationImageView.setBackgroundColor(getResources().getColor(R.color.Beige));
					
					View notificationViewGroup = result.findViewById(R.id.notificationViewGroup);
					notificationViewGroup.setBackgroundColor(getResources().getColor(R.color.Beige));
					
					_notiPendCount--;
				}
			}

			return result;
		}
	}
}
