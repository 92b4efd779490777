/*
 * Shows the top-up amounts passed in as intent extras as a tappable list, then forwards the chosen
 * amount and the account extras to the next top-up screen. onCreate copies every extra into fields
 * and calls getPackageList. getPackageList checks the network, loads the telco image and starts
 * GetPackageListTask, which builds the row strings from those fields off the UI thread and
 * installs a PackageListAdapter in onPostExecute. While the task runs, setEnabled(false) disables
 * the list and makes onOptionsItemSelected swallow menu taps; onPostExecute turns both back on.
 * onListItemClick strips the "RM" prefix from the tapped row to get the value it sends on.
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class PackageListActivity extends SherlockListActivity {

	protected ListView _packageListView;
	protected ProgressBar _searchProgressBar;
	/**
	 * Read by onOptionsItemSelected; it is false only while GetPackageListTask runs, so home and
	 * refresh taps are ignored until the list is back.
	 */
	protected Boolean _actionBarEnabled = true;

	protected ImageView _telcoImageView;

	/**
	 * These "" defaults are overwritten in onCreate, and getStringExtra returns null for an absent
	 * key, so a missing extra leaves null here, not "".
	 */
	protected String _parentTelco = "";
	protected String _parentPackage5 = "";
	protected String _parentPackage10 = "";
	protected String _parentPackage15 = "";
	protected String _parentPackage30 = "";
	protected String _parentPackage50 = "";
	protected String _parentPackage100 = "";
	protected String _parentPrepaidAccessMenu = "";
	protected String _parentAcctUid = "";
	protected String _parentAcctPwd = "";
	protected String _parentAcctNo = "";
	protected String _parentImageUri = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_list);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		_packageListView = getListView();
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);
		_telcoImageView = (ImageView) findViewById(R.id.telcoImageView);


		Intent intent = getIntent();
		// Each package extra becomes one list row only if Util.StringIsNullOrEmpty rejects it; the
		// account, telco, access menu and image values are only passed through to the next screen.
		_parentTelco = intent.getStringExtra("parentTelco");
		_parentPackage5 = intent.getStringExtra("parentPackage5");
		_parentPackage10 = intent.getStringExtra("parentPackage10");
		_parentPackage15 = intent.getStringExtra("parentPackage15");
		_parentPackage30 = intent.getStringExtra("parentPackage30");
		_parentPackage50 = intent.getStringExtra("parentPackage50");
		_parentPackage100 = intent.getStringExtra("parentPackage100");
		_parentPrepaidAccessMenu = intent.getStringExtra("parentPrepaidAccessMenu");
		_parentAcctUid = intent.getStringExtra("parentAcctUid");
		_parentAcctPwd = intent.getStringExtra("parentAcctPwd");
		_parentAcctNo = intent.getStringExtra("parentAcctNo");
		_parentImageUri = intent.getStringExtra("parentImageUri");

		// Display information..
		setTitle(_parentTelco);
		
		getPackageList();
	}

	/**
	 * Try to get package list.  If there is no network connection, show error.
	 */
	public void getPackageList() {
		// When offline only a toast is shown: no image load and no task, so the list keeps
		// whatever adapter it already had.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		}
		else {
			ImageLoader.getInstance().displayImage(_parentImageUri, _telcoImageView);
			
			GetPackageListTask getPackageListTask = new GetPackageListTask();
			// The "" argument is not read by doInBackground, which works only from the activity's
			// fields.
			getPackageListTask.execute("");
		}
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		Intent intent = null;
		// Rows look like "RM  10", so replacing "RM" and trimming gives "10"; the "OTHER" row has
		// no prefix and passes through unchanged. Every "RM" in the text is removed, not just the
		// leading one.
		String packageCode = getListView().getItemAtPosition(position).toString().replace("RM", "").trim();
		
		// To handle other package
		if ("OTHER".equals(packageCode)) {
			// Both targets get the same extras; only the chosen code differs, so the individual
			// package amounts are not passed on.
			intent = new Intent(this, MobileTopUpAmountActivity.class);
		}
		else {
			// Show  top up
			intent = new Intent(this, MobileTopUpActivity.class);
		}
		
		intent.putExtra("parentPackage", packageCode);
		intent.putExtra("parentAcctUid", _parentAcctUid);
		intent.putExtra("parentAcctPwd", _parentAcctPwd);
		intent.putExtra("parentAcctNo", _parentAcctNo);
		intent.putExtra("parentTelco", _parentTelco);
		intent.putExtra("parentPrepaidAccessMenu", _parentPrepaidAccessMenu);
		intent.putExtra("parentImageUri", _parentImageUri);
		startActivity(intent);
	}

	/**
	 * Disables list clicks and menu handling together; it is called with false in onPreExecute and
	 * with true in onPostExecute, so a second load can't start from the UI mid-run.
	 */
	private void setEnabled(Boolean enabled) {
		_packageListView.setEnabled(enabled);
		_actionBarEnabled = enabled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.package_list_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean didHandle = true;

		// When disabled, didHandle stays true, so the tap counts as consumed with no action taken.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;

			case R.id.refreshMenu:
				// Refresh repeats the whole load, including the network check and the image fetch.
				getPackageList();
				break;

			default:
				didHandle = super.onOptionsItemSelected(item);
				break;
			}
		}

		return didHandle;
	}

	/**
	 * Runs one list load; its _exception field carries a failure from doInBackground to
	 * onPostExecute, which checks it first.
	 */
	private class GetPackageListTask extends AsyncTask<String, Integer, List<String>> {

		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<String> doInBackground(String... param) {
			List<String> resultList = null;

			try {
				// Rows come out in a fixed order (5, 10, 15, 30, 50, 100, then OTHER). The spaces
				// after "RM" differ by slot (four, two or none), but onListItemClick trims them,
				// so they only change what is displayed.
				resultList = new ArrayList<String>();
				
				// Add packageList
				if (!Util.StringIsNullOrEmpty(_parentPackage5))
					resultList.add("RM    " + _parentPackage5);
				if (!Util.StringIsNullOrEmpty(_parentPackage10))
					resultList.add("RM  " + _parentPackage10);
				if (!Util.StringIsNullOrEmpty(_parentPackage15))
					resultList.add("RM  " + _parentPackage15);
				if (!Util.StringIsNullOrEmpty(_parentPackage30))
					resultList.add("RM  " + _parentPackage30);
				if (!Util.StringIsNullOrEmpty(_parentPackage50))
					resultList.add("RM  " + _parentPackage50);
				if (!Util.StringIsNullOrEmpty(_parentPackage100))
					resultList.add("RM" + _parentPackage100);
				
				// To add other package option..
				resultList.add("OTHER");
			}
			catch (Exception e) {
				_exception = e;
				resultList = null;
			}

			return resultList;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// The list is cleared before the outcome is checked, so every error branch leaves it
			// empty.
			Common.clearListView(_packageListView);

			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context context = PackageListActivity.this;

			// Checks run in this order: exception, cancellation, null result, empty result. Only a
			// non-empty result gets a new adapter.
			if (_exception != null) {
				Common.handleException(context, _exception);
			}
			else if (isCancelled()) {
				Toast.makeText(context, R.string.viewCardHolderSearchCancelMessage, Toast.LENGTH_LONG).show();
			}
			else if (result == null) {
				Toast.makeText(context, R.string.viewCardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
			}
			else if (result.size() <= 0) {
				Toast.makeText(context, R.string.viewCardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
			}
			else {
				PackageListAdapter packageListAdapter = new PackageListAdapter(PackageListActivity.this, 
						R.layout.package_list_item, result);
				setListAdapter(packageListAdapter);
			}
		}
	}

	/**
	 * Keeps its own reference to the row list so getView can read the entry text by position.
	 */
	private class PackageListAdapter extends ArrayAdapter<String> {

		private int _layoutResourceId;
		private List<String> _packageList;

		public PackageListAdapter(Context context, int layoutResourceId, List<String> packageList ) {
			super(context, layoutResourceId, packageList);
			_layoutResourceId = layoutResourceId;
			_packageList = packageList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A recycled convertView is reused; a row is inflated only when none is given.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(_layoutResourceId, parent, false);
			}

			String packageCode = _packageList.get(position);

			// For an empty entry the text is not set, so a recycled row keeps the text it showed
			// before.
			if (!Util.StringIsNullOrEmpty(packageCode)) {
				TextView packageTextView = (TextView) view.findViewById(R.id.packageTextView);
				packageTextView.setText(packageCode);
			}

			return view;
		}
	}
}
