/*
 * Shows the telcos offered for mobile top-up and opens PackageListActivity for the one tapped.
 * onCreate calls getTelcoList, which runs GetTelcoListTask in the background. The task finds the
 * user's armaster record, then the record of that user's distributor, and loads telcos through
 * TelcoBLL with the distributor's acct_uid and acct_pwd, passing _telcoFromWs as the source flag.
 * onPostExecute fills the list through TelcoListAdapter or shows a toast. If a run made with the
 * flag false yields no rows, it sets the flag to true and loads again. The credentials the task
 * stores are passed on to the package screen when a row is clicked.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.net.NetUtil.ConnectionPreference;
import com.rensano.android.common.util.Util;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.telco.TelcoBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo.Armaster;
import my.com.quavero.moneyxpress.android.info.telco.TelcoInfo.Telco;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class TelcoListActivity extends SherlockListActivity {

	protected ListView _telcoListView;
	protected ProgressBar _searchProgressBar;

	protected Boolean _actionBarEnabled = true;

	/**
	 * Message set by the task when the agent has no usable top-up account; when it is non-empty,
	 * onPostExecute shows it instead of the generic null-result toast.
	 */
	protected String _noAcctUid = "";
	protected String _acctUid = "";
	protected String _acctPwd = "";
	protected String _acctNo = "";
	
	/**
	 * Source flag handed to TelcoBLL.getAllTelco. When true, getTelcoList first needs a network
	 * connection and an empty result shows a not-found toast.
	 */
	private boolean _telcoFromWs = true;	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.telco_list);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		_telcoListView = this.getListView();
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);

		getTelcoList();
	}
	
	// get telco list; a network connection is only required when fetching from ws.
	public void getTelcoList() {
		
		boolean telcoFromWs = _telcoFromWs;
		
		// With no connection while fetching from ws, only a toast is shown; no task starts and the
		// list keeps whatever it already showed.
		if (telcoFromWs == true) {
			if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
				Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
			}
			else {
				GetTelcoListTask getTelcoListTask = new GetTelcoListTask();
				getTelcoListTask.execute("");
			}
		}
		else {
			GetTelcoListTask getTelcoListTask = new GetTelcoListTask();
			getTelcoListTask.execute("");
		}
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		
		// Rows are Telco objects because the adapter set in onPostExecute is a TelcoListAdapter
		// over the task's result list.
		final Telco telco = (Telco) getListView().getItemAtPosition(position);
		
		Intent intent = new Intent(this, PackageListActivity.class);

		intent.putExtra("parentTelco", telco.topup_display_name);
		intent.putExtra("parentPackage5", telco.topup_package_5);
		intent.putExtra("parentPackage10", telco.topup_package_10);
		intent.putExtra("parentPackage15", telco.topup_package_15);
		intent.putExtra("parentPackage30", telco.topup_package_30);
		intent.putExtra("parentPackage50", telco.topup_package_50);
		intent.putExtra("parentPackage100", telco.topup_package_100);
		// Account uid and password are the distributor's, stored by GetTelcoListTask; if no run
		// has reached that step they are still empty strings.
		intent.putExtra("parentAcctUid", _acctUid);
		intent.putExtra("parentAcctPwd", _acctPwd);
		// The account number comes from the tapped telco row, not from an activity field.
		intent.putExtra("parentAcctNo", telco.acct_no);
		intent.putExtra("parentImageUri", telco.topup_display_image_uri);
		intent.putExtra("parentPrepaidAccessMenu", telco.prepaid_access_menu);

		startActivity(intent);
	}

	/**
	 * Disabling also makes onOptionsItemSelected ignore menu items, so refresh cannot start a
	 * second load while a task is running.
	 */
	private void setEnabled(Boolean enabled) {
		_telcoListView.setEnabled(enabled);
		_actionBarEnabled = enabled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.telco_list_actionbar, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		// While disabled, every item is consumed by returning true without any action.
		if (_actionBarEnabled) {

			switch (item.getItemId()) {

				case android.R.id.home:
					NavUtils.navigateUpFromSameTask(this);
					break;

				case R.id.refreshMenu:
					// Refresh always forces the ws source, even if a later fallback would have
					// done so anyway.
					_telcoFromWs = true;
					getTelcoList();
					break;

				default:
					result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	private class GetTelcoListTask extends AsyncTask<String, Integer, List<Telco>> {

		private Exception _exception;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			_exception = null;

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);

		}

		/**
		 * Two lookups chain the accounts: the user uid gives the first armaster row, whose
		 * distributor code gives a second row. That row's acct_uid must be non-blank. For example,
		 * user A with distributor D, where D has acct_uid set, gets telcos fetched with D's uid
		 * and password. An empty lookup or a blank acct_uid leaves the result null and sets
		 * _noAcctUid. An exception is kept in _exception and also returns null.
		 */
		protected List<Telco> doInBackground(String... parames) {

			List<Telco> result = null;

			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(TelcoListActivity.this);
				List<Armaster> myArmaster = armasterBLL.getArmasterByDbcode(Prefs.getUserUid(TelcoListActivity.this));
				if (myArmaster.size() > 0) {
					Armaster armaster = myArmaster.get(0);
					myArmaster = armasterBLL.getArmasterByDbcode(armaster.distributor);
					if (myArmaster.size() > 0) {
						Armaster masterArmaster = myArmaster.get(0);
						if (masterArmaster != null) {
							if (!Util.StringIsNullOrEmpty(masterArmaster.acct_uid)) {
								// These fields are written on the background thread and read later
								// by onListItemClick.
								_acctUid = masterArmaster.acct_uid;
								_acctPwd = masterArmaster.acct_pwd;

								TelcoBLL telcoBLL = new TelcoBLL(TelcoListActivity.this);
								result = telcoBLL.getAllTelco(_telcoFromWs, TelcoListActivity.this, _acctUid, _acctPwd, "TELCO");								
							}
							else {
								_noAcctUid = "Mobile Top Up feature is not available for this agent.";
							}
						}
						else {
							_noAcctUid = "Mobile Top Up feature is not available for this agent.";
						}
					}
					else {
						_noAcctUid = "Mobile Top Up feature is not available for this agent.";
					}
				}
				else {
					_noAcctUid = "Mobile Top Up feature is not available for this agent.";
				}
			}
			catch (Exception ex) {
				this._exception = ex;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<Telco> result) {

			// The list is cleared before the outcome is known, so a failed reload leaves it empty
			// rather than showing stale rows.
			Common.clearListView(_telcoListView);

			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
			boolean gotData = false;
			
			Context context = TelcoListActivity.this;

			// Exceptions win over cancellation, and cancellation wins over the result.
			if (_exception != null) {
				Common.handleException(context, _exception);
			}
			else if (this.isCancelled()) {
				Toast.makeText(context, R.string.viewCardHolderSearchCancelMessage, Toast.LENGTH_LONG).show();
			}
			else {
				// A null result covers both a thrown exception and an agent with no top-up
				// account; such an agent is told that the feature is not available.
				if (result == null) {								
					// An empty _noAcctUid means the null came from the lookup path and not from a
					// missing account, so a generic message is used.
					if (!"".equals(_noAcctUid))
						Toast.makeText(context, _noAcctUid, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(context, R.string.viewCardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
				}
				else {
		
					if (result.size() > 0) {
						gotData = true;
						TelcoListAdapter listAdapter = new TelcoListAdapter(TelcoListActivity.this, R.layout.telco_list_item, result);
						TelcoListActivity.this.setListAdapter(listAdapter);
					}
					else {
						// An empty list from the non-ws source gets no toast, because the fallback
						// below reloads from ws.
						if (_telcoFromWs) {
							Toast.makeText(context, R.string.viewCardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			
			// no data without ws? fetch fresh data from ws.
			if ((gotData == false) && (_telcoFromWs == false)) {
				// The flag is set before reloading, so an empty ws result cannot trigger yet
				// another reload; the condition needs the flag to be false.
				_telcoFromWs = true;
				getTelcoList();
			}
		}
	}

	// custom array adapter
	private class TelcoListAdapter extends ArrayAdapter<Telco> {

		private List<Telco> _telcoList;
		private int _layoutResourceId;

		public TelcoListAdapter(Context context, int layoutResourceId, List<Telco> telcoList) {

			super(context, layoutResourceId, telcoList);

			this._layoutResourceId = layoutResourceId;
			this._telcoList = telcoList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			
			// A recycled row is reused; a new one is inflated only when none is given.
			if (row == null) {

				LayoutInflater inflater = LayoutInflater.from(getContext());
				row = inflater.inflate(_layoutResourceId, parent, false);
			}

			final Telco telco = _telcoList.get(position);
			
			if (telco != null) {

				// telco_logo - Start
				String imageUri = "";

				// A null or empty URI becomes an empty string, so displayImage always receives a
				// non-null value for this row.
				if (!Util.StringIsNullOrEmpty(telco.topup_display_image_uri)) {
					imageUri = telco.topup_display_image_uri;
				}

				ImageView telcoImageView = (ImageView) row.findViewById(R.id.telcoImageView);
				ImageLoader.getInstance().displayImage(imageUri, telcoImageView);

				// telco_logo - End

				// telco name
				TextView telcoTextView = (TextView) row.findViewById(R.id.telcoTextView);
				telcoTextView.setText(telco.topup_display_name);

			}

			return row;
		}
	}

}
