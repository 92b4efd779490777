/*
 * Shows the bill-payment services open to the signed-in agent and opens a payment screen for the
 * entry the user taps. Both onCreate and the refresh menu go through getTelcoList, which starts
 * GetTelcoListTask. The task disables the list, finds the agent's distributor account in the
 * background and fetches services with that account's credentials. It then fills the list through
 * TelcoListAdapter or shows a toast. The task fills in _acctUid, _acctPwd and _noAcctUid on a
 * worker thread, and the UI thread reads them after it finishes.
 */
package my.com.quavero.moneyxpress.android.ui.service;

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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.telco.TelcoBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo.Armaster;
import my.com.quavero.moneyxpress.android.info.telco.TelcoInfo;
import my.com.quavero.moneyxpress.android.info.telco.TelcoInfo.Telco;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class ServiceListActivity extends SherlockListActivity {
	protected Boolean _actionBarEnabled = true;
	protected String _noAcctUid = "";
	protected String _acctUid = "";
	protected String _acctPwd = "";
	protected String _acctNo = "";
	/**
	 * Passed to getAllTelco as its first argument. While it is true, loading needs a network
	 * connection, and an empty result shows a not-found toast.
	 */
	private boolean _telcoFromWs = true;
	
	protected ListView _telcoListView;
	protected ProgressBar _searchProgressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.telco_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
		
		_telcoListView = getListView();
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);
		
		getTelcoList();
	}
	
	public void getTelcoList() {
		// The connection check applies only to web-service loads; when it fails no task starts and
		// the current list is left as it is.
		if (_telcoFromWs && !NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		} else {
			GetTelcoListTask getTelcoListTask = new GetTelcoListTask();
			getTelcoListTask.execute("");
		}
	}
	
	
	@Override 
	public void onListItemClick(ListView parent, View view, int position, long id) {
		// The item is a Telco because the list's adapter is a TelcoListAdapter built from the
		// task's result.
		TelcoInfo.Telco telco = (TelcoInfo.Telco) getListView().getItemAtPosition(position);
		
		// switch to the next activity
		Intent intent = new Intent(this, ServiceBillPaymentActivity.class);
		intent.putExtra("parentTelco", telco.topup_display_name);
		intent.putExtra("parentAcctUid", _acctUid);
		intent.putExtra("parentAcctPwd", _acctPwd);
		// The account number sent on comes from the tapped entry, while the uid and password come
		// from the distributor account found by the task.
		intent.putExtra("parentAcctNo", telco.acct_no);
		intent.putExtra("parentImageUri", telco.topup_display_image_uri);
		startActivity(intent);
	}
	
	/**
	 * Besides the list, this gates onOptionsItemSelected, so menu taps do nothing while a load is
	 * running.
	 */
	private void setEnabled(Boolean enabled) {
		_telcoListView.setEnabled(enabled);		
		_actionBarEnabled = enabled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.telco_list_actionbar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    	boolean result = true;
    	// When disabled, every item, home included, is consumed as handled without any action.
    	if (_actionBarEnabled) {
            switch (item.getItemId()) {
	            case android.R.id.home:
	            	NavUtils.navigateUpFromSameTask(this);
	            	break;
	            	
	            case R.id.refreshMenu:
	            	_telcoFromWs = true;
					getTelcoList();
	            	break;
	            	
	    		default:
	            	result = super.onOptionsItemSelected(item);
                	break;
             }
    	}
    	
        return result;
	}
	
	private class GetTelcoListTask extends AsyncTask<String, Integer, List<Telco>> {
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			setEnabled(false);			
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Telco> doInBackground(String... params) {
			List<Telco> result = null;
			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(ServiceListActivity.this);
				
				// The lookup is a chain: user uid to agent record, then agent.distributor to
				// distributor record. Services are fetched only when the distributor has a
				// non-empty acct_uid. Each other branch sets _noAcctUid and leaves result null.
				List<Armaster> armasterList = armasterBLL.getArmasterByDbcode(Prefs.getUserUid(ServiceListActivity.this));
				if(armasterList.size() <= 0) {
					_noAcctUid = "Bill Payment feature is not available for this agent.";
				}else{
					Armaster agent = armasterList.get(0);
					
					armasterList = armasterBLL.getArmasterByDbcode(agent.distributor);
					
					if(armasterList.size() <= 0) {
						_noAcctUid = "Bill Payment feature is not available for this agent.";
					}else{
						Armaster dist = armasterList.get(0);
						
						if(dist == null){
							_noAcctUid = "Bill Payment feature is not available for this agent.";
						}else{
							if(!Util.StringIsNullOrEmpty(dist.acct_uid)) {
								// Stored on the activity so that onListItemClick can pass these
								// credentials to ServiceBillPaymentActivity.
								_acctUid = dist.acct_uid;
								_acctPwd = dist.acct_pwd;
								
								TelcoBLL telcoBLL = new TelcoBLL(ServiceListActivity.this);
								result = telcoBLL.getAllTelco(_telcoFromWs, ServiceListActivity.this, _acctUid, _acctPwd, "SERVICE");
							}else{
								_noAcctUid = "Bill Payment feature is not available for this agent.";
							}
						}
					}
				}				
			} catch (Exception e) {
				// Any failure, from the lookups or from getAllTelco, is kept for onPostExecute and
				// the result stays null.
				_exception = e;
			}
			return result;
		}		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<Telco> result) {
			// The old rows are cleared before any outcome is checked, so a failed refresh leaves
			// the list empty.
			Common.clearListView(_telcoListView);
			
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			boolean gotData = false;
			Context context = ServiceListActivity.this;
			// The checks run in a fixed order: exception, cancellation, stored message, null
			// result, empty result, then data. For example, an agent with no distributor record
			// gives a null result with a non-empty _noAcctUid, so that message is shown.
			if (_exception != null) {
				Common.handleException(context, _exception);
			} else if (isCancelled()) {
				Toast.makeText(context, R.string.viewCardHolderSearchCancelMessage, Toast.LENGTH_LONG).show();
			} else if (result == null && !"".equals(_noAcctUid)) {
				Toast.makeText(context, _noAcctUid, Toast.LENGTH_LONG).show();
			} else if (result == null) {
				Toast.makeText(context, R.string.viewCardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
			} else if (result.size() <= 0) {
				// An empty result shows a toast only for web-service loads; otherwise it falls
				// through to the reload below.
				if (_telcoFromWs)
					Toast.makeText(context, R.string.viewCardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
			} else {				
				gotData = true;
				TelcoListAdapter telcoListAdapter = new TelcoListAdapter(ServiceListActivity.this, R.layout.telco_list_item, result);
				setListAdapter(telcoListAdapter);
			}

			// A load that was not from the web service and produced no rows is repeated once
			// against the web service. The flag is set first so the retry cannot loop.
			if (!gotData && !_telcoFromWs) {
				_telcoFromWs = true;
				getTelcoList();
			}
		}

	}
	
	/**
	 * Binds each Telco to a row showing its image and display name, and keeps its own reference to
	 * the list so it can read entries by position.
	 */
	private class TelcoListAdapter extends ArrayAdapter<Telco> {

		private int _layoutResourceId;
		private List<Telco> _telcoList;

		public TelcoListAdapter(Context context, int layoutResourceId, List<Telco> telcoList) {
			super(context, layoutResourceId, telcoList);

			_layoutResourceId = layoutResourceId;
			_telcoList = telcoList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Rows are inflated only when no recycled view is supplied, so every bound field must
			// be reset for each position.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(_layoutResourceId, parent, false);
			}

			Telco telco = _telcoList.get(position);
			if (telco != null) {
				
				// displayImage is called for every non-null entry, even one without a URI, so a
				// recycled row's image view always gets a fresh request.
				String imageUri = "";
				if (!Util.StringIsNullOrEmpty(telco.topup_display_image_uri)) {
	    			imageUri = telco.topup_display_image_uri;
	            }
				
		    	ImageView telcoImageView = (ImageView) view.findViewById(R.id.telcoImageView);
		    	ImageLoader.getInstance().displayImage(imageUri, telcoImageView);
				
				TextView telcoTextView = (TextView) view.findViewById(R.id.telcoTextView);
				telcoTextView.setText(telco.topup_display_name);
			}

			return view;
		}
	}
}
