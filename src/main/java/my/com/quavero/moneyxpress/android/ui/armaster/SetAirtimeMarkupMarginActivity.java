/*
 * Shows the agent's airtime markup margin and lets the agent edit and save it. onCreate starts
 * GetAgentProfileTask, which fetches the agent record by the stored user uid, formats its markup
 * rate into _airtimeMarkupMargin and copies it into the read-only field. The Edit button uses its
 * own label as the mode: "Edit" unlocks the field and relabels the button "Save"; the next press
 * validates the text and runs SaveAgentAirtimeMarkupMarginTask, which returns RESULT_OK and closes
 * the screen when the save reports true. While either task runs, setEnabled disables the button
 * and the action bar.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.util.List;
import java.util.Locale;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class SetAirtimeMarkupMarginActivity extends SherlockActivity {
	protected Boolean _actionBarEnabled = true;
	protected String _userId = "";
	protected String _airtimeMarkupMargin = "";
	protected RelativeLayout _mainViewGroup;
	protected Button btnEdit;
	protected Button btnBack;
	protected EditText _airtimeMarkupMarginEditText;
	protected ProgressBar _searchProgressBar;
	protected GetAgentProfileTask _getAgentProfileTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this._userId = Prefs.getUserUid(this);
		
		setContentView(R.layout.set_airtime_markup_margin);
		
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		this._mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		this._searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		this._airtimeMarkupMarginEditText = (EditText) findViewById(R.id.airtimeMarkupMarginEditText);
		this._searchProgressBar.setVisibility(View.INVISIBLE);
		
		this.btnEdit = (Button) findViewById(R.id.btnEdit);
		this.btnBack = (Button) findViewById(R.id.btnBack);
		
		getAgentProfile();
		// The profile task has not finished at this point, so _airtimeMarkupMargin is still "" and
		// this call leaves the field untouched; onPostExecute calls it again once the value
		// exists.
		getAirtimeMarkupMargin();
		
		// The field starts locked and is unlocked only by the Edit press.
		setAgentAirtimeMarkupMarginEnabled(false);
		this.btnEdit.requestFocus();

		this.btnEdit.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Any label other than exactly "Edit" is treated as save mode;
	        	// editAgentAirtimeMarkupMargin makes the switch by relabelling the button.
	        	if("Edit".equals(SetAirtimeMarkupMarginActivity.this.btnEdit.getText())) {
	        		editAgentAirtimeMarkupMargin();
	        	} else {
	        		save();
	        	}
        	}            	
    	});
		
		this.btnBack.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
        	}            	
    	});
	}
	
	public void getAirtimeMarkupMargin() {
		// An empty string means no value has loaded yet, so the field keeps whatever it already
		// shows.
		if(!"".equals(this._airtimeMarkupMargin)) {
			this._airtimeMarkupMarginEditText.setText(this._airtimeMarkupMargin);
		}
	}
	
	public void getAgentProfile() {
		// When offline, the profile is not loaded and the field stays empty.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection,
					Toast.LENGTH_LONG).show();
			return;
		}
		this._getAgentProfileTask = new GetAgentProfileTask();
		this._getAgentProfileTask.execute("");		
	}
	
	private void setAgentAirtimeMarkupMarginEnabled(Boolean enabled) {
		this._airtimeMarkupMarginEditText.setEnabled(enabled);
	}
	
	private void editAgentAirtimeMarkupMargin() {
		setAgentAirtimeMarkupMarginEnabled(true);
		// The label stays "Save" from here on; after a successful save the activity finishes.
		this.btnEdit.setText("Save");
	}
	
	/**
	 * The text must be non-empty, numeric and not negative; zero is accepted. The trimmed text,
	 * not the parsed value, is handed to the task, which parses it again.
	 */
	private void save() {
		if (!NetUtil.checkNetworkConnection(this,
				NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}
		
		String airtimeMarkupMarginString = this._airtimeMarkupMarginEditText.getText().toString().trim();
		
		Double airtimeMarkupMarginValue = 0.0d;
		
		if(!"".equals(airtimeMarkupMarginString)) {
			try {
				airtimeMarkupMarginValue = Double.valueOf(airtimeMarkupMarginString);
			} catch (NumberFormatException e) {
				Toast.makeText(this, this.getString(R.string.airtimeMarkupMarginBlank), Toast.LENGTH_LONG).show();
				return;
			}
			// For example, "-0.5" is rejected with the negative message, while "0" goes on to
			// save.
			if(airtimeMarkupMarginValue < 0) {
				Toast.makeText(this, this.getString(R.string.airtimeMarkupMarginNegative), Toast.LENGTH_LONG).show();
			} else {								
				SaveAgentAirtimeMarkupMarginTask saveAgentAirtimeMarkupMarginTask = new SaveAgentAirtimeMarkupMarginTask();		
				saveAgentAirtimeMarkupMarginTask.execute(airtimeMarkupMarginString);
			}
		} else {
			Toast.makeText(this, this.getString(R.string.airtimeMarkupMarginBlank), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Besides the button, this also flips _actionBarEnabled, so Up and Cancel in the action bar
	 * are ignored while a task is running.
	 */
	private void setEnabled(Boolean enabled) {
		this._mainViewGroup.setEnabled(enabled);
		this.btnEdit.setEnabled(enabled);
		this._actionBarEnabled = enabled;
	}
	
	private class GetAgentProfileTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>> {
		
		private Exception exception = null;
		
		protected void onPreExecute() {
			super.onPreExecute();
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<ArmasterInfo.Armaster> doInBackground(String... params) {
			
			List<ArmasterInfo.Armaster> result = null;
			try {
				ArmasterBLL aDBbll = new ArmasterBLL(SetAirtimeMarkupMarginActivity.this);
		
				// The record is looked up by the user uid read from Prefs in onCreate.
				result = aDBbll.getArmasterByDbcode(SetAirtimeMarkupMarginActivity.this._userId);
			} catch (Exception e) {
				this.exception = e;
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onCancelled() {
		}
		
		@Override
		protected void onPostExecute(List<ArmasterInfo.Armaster> result) {
			super.onPostExecute(result);
			
			// The controls are re-enabled before the result is inspected, so they unlock on error,
			// null and empty results too.
			_getAgentProfileTask = null;
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = SetAirtimeMarkupMarginActivity.this;
			
			if (this.exception != null) {
				Common.handleException(context, this.exception);
			} else {
				if (result == null) {
					Toast.makeText(context, R.string.cardHolderSearchNullMessage,
							Toast.LENGTH_LONG).show();
				} else {
					// A non-null but empty list means no agent record matched the uid.
					if (result.size() <= 0) {
						Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage,
								Toast.LENGTH_LONG).show();
					} else {
						if (result.size() > 0) {
							ArmasterInfo.Armaster armaster = result.get(0);
							if (armaster != null) {
								// Two decimals with a dot separator, e.g. 1.5 becomes "1.50".
								// This text is what Save sends back if the user does not edit it.
								_airtimeMarkupMargin = String.format(Locale.US, "%.2f", armaster.airtime_markup_rate);
								getAirtimeMarkupMargin();
							}
						}
					}
				}
			}
		}	
	}
	
	private class SaveAgentAirtimeMarkupMarginTask extends AsyncTask<String, Integer, Boolean> {
		
		private Exception exception = null;
		
		protected void onPreExecute() {
			super.onPreExecute();
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			Boolean result = null;
			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(SetAirtimeMarkupMarginActivity.this);
				Double airtimeMarkupMarginValue = 0.0d;
				// Empty or null text would save 0.0, although save() already stops blank input
				// before this task starts.
				if (!Util.StringIsNullOrEmpty(params[0])) {
					airtimeMarkupMarginValue = Double.parseDouble(params[0]);
				}
				// Any exception leaves result as null, and onPostExecute reports the exception
				// instead of treating it as a failed save.
				result = armasterBLL.saveAgentAirtimeMarkupMargin(SetAirtimeMarkupMarginActivity.this._userId, airtimeMarkupMarginValue);				
			} catch (Exception e) {
				this.exception = e;
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {			
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
			Context context = SetAirtimeMarkupMarginActivity.this;
			// Save errors show the raw exception message, unlike the load task, which passes its
			// error to Common.handleException.
			if (this.exception != null) {
				Toast.makeText(context, this.exception.getMessage(),
						Toast.LENGTH_LONG).show();
			} else {
				if (this.isCancelled()) {
					Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage,
							Toast.LENGTH_LONG).show();
				} else {
					// A false or null result with no exception shows no message; the screen is
					// simply re-enabled with the label still "Save".
					if (result != null && result) {
						Toast.makeText(
								context,
								R.string.agentProfileSaveSuccessMessage,
								Toast.LENGTH_LONG)
								.show();

						// An empty intent with RESULT_OK tells the calling activity that the
						// margin was saved.
						Intent output = new Intent();
						setResult(RESULT_OK, output);
						finish();
					}
				}
			}
		}	
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The flag is cleared by setEnabled while a task runs, so Up and Cancel are swallowed
		// until the task completes.
		if(this._actionBarEnabled) {
			switch (item.getItemId()) {
				case android.R.id.home:
					// This is called when the Home (Up) button is pressed
					// in the action bar.
					finish();
					return true;
				case R.id.cancelMenu:
					finish();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		} else {
			return true;
		}		
		
	}

}
