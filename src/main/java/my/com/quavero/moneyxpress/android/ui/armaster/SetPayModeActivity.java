/*
 * Lets an agent view, edit, save and check the balance of the wallet behind one pay mode, chosen
 * by the "payMode" intent extra. On creation it starts a background fetch of the agent record
 * keyed by the stored user ID. When that returns, the three stored wallet ID and expiry pairs are
 * copied into fields and getPayMode fills the form for the current mode. The form starts
 * read-only; pressing Next while it reads "Edit" unlocks it, and pressing it again as "Save"
 * validates the input and saves it through a background task. Each of the three tasks disables the
 * main view and action bar handling through setEnabled while it runs and restores them afterwards.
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

/**
 * The inner AsyncTask classes share this activity's fields: _userId and _payMode are read on the
 * background thread, while the wallet fields and views are touched only in onPreExecute and
 * onPostExecute.
 */
public class SetPayModeActivity extends SherlockActivity {

	//Variable Setup
	protected Boolean _actionBarEnabled = true;
	/**
	 * Agent key read from preferences in onCreate; passed as the lookup code when fetching the
	 * agent record and when saving the pay mode.
	 */
	protected String _userId = "";
	/**
	 * Expected to be one of the three mode names tested in getPayMode; any other value leaves the
	 * wallet ID field blank and the labels as laid out.
	 */
	protected String _payMode = "";
	/**
	 * Stored wallet data per mode, empty until the agent record arrives; an expiry is shown only
	 * when at least 6 characters long, month in the first two and two-digit year at positions 4
	 * and 5.
	 */
	protected String _felmoEPayWalletID = "";
	protected String _felmoEPayExpiryDate = "";
	protected String _finexusVisaPrepaidWalletID = "";
	protected String _finexusVisaPrepaidExpiryDate = "";
	protected String _hotWalletWalletID = "";
	protected String _hotWalletExpiryDate = "";
	
	//Asynctask Setup
	protected GetAgentProfileTask _getAgentProfileTask = null;

	//Control Setup	
	protected RelativeLayout _mainViewGroup;
	/**
	 * Made visible by getPayMode for each recognised pay mode.
	 */
	protected RelativeLayout _poweredByTitleViewGroup;
	protected RelativeLayout _poweredByViewGroup;
	
	protected Button btnNext;
	protected Button btnBack;
	protected Button btnCheckBalance;
	
	/**
	 * Shown in each task's onPreExecute and hidden again in its onPostExecute.
	 */
	protected ProgressBar _searchProgressBar;
	
	protected TextView _poweredByTextView;
	protected TextView _walletIDTextView;
	protected TextView _balanceTextView;
	
	/**
	 * Shows the provider for the current pay mode; disabled in onCreate so it is display only.
	 */
	protected EditText _poweredByEditText;
	protected EditText _walletIDEditText;
	protected EditText _expiryDateYearEditText;
	protected EditText _expiryDateMonthEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_userId = Prefs.getUserUid(this);

		setContentView(R.layout.set_pay_mode);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_poweredByTitleViewGroup = (RelativeLayout) findViewById(R.id.poweredByTitleViewGroup);
		_poweredByViewGroup = (RelativeLayout) findViewById(R.id.poweredByViewGroup);
		
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);
		
		//Button
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnCheckBalance = (Button) findViewById(R.id.btnCheckBalance);
		
		//TextView
		_poweredByTextView = (TextView) findViewById(R.id.poweredByTextView);
		_walletIDTextView = (TextView) findViewById(R.id.walletIDTextView);
		
		
		//EditText
		_poweredByEditText = (EditText) findViewById(R.id.poweredByEditText);
		_walletIDEditText = (EditText) findViewById(R.id.walletIDEditText);
		_expiryDateYearEditText = (EditText) findViewById(R.id.expiryDateYearEditText);
		_expiryDateMonthEditText = (EditText) findViewById(R.id.expiryDateMonthEditText);
		
		_balanceTextView = (TextView) findViewById(R.id.balanceTextView);
		// Stays hidden until a balance check returns.
		_balanceTextView.setVisibility(View.GONE);
		
		_payMode = getIntent().getStringExtra("payMode");
		if(!"".equals(_payMode)){
			setTitle(_payMode);
		}
		// The fetch is asynchronous, so the getPayMode call below runs before the record arrives
		// and fills the form with empty wallet values; the task's onPostExecute calls getPayMode
		// again once the fields are set.
		getAgentProfile();
		getPayMode();
		// Starts in view mode: wallet and expiry inputs locked, balance check allowed.
		setPayModeEnabled(false);
		
		_poweredByEditText.setEnabled(false);
	
		_walletIDEditText.requestFocus();
		btnNext.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The button label doubles as the mode flag: "Edit" unlocks the form, and any
				// other label, set to "Save" by editPayMode, triggers save.
				if("Edit".equals(btnNext.getText())){
					editPayMode();//Edit Pay Mode
				}else{
					save();//Save Pay Mode
				}
			}
		});
		
		btnCheckBalance.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				checkBalance();//check pay mode balance
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});		
	}
	
	/**
	 * Can run more than once, since it clears the provider and wallet ID before filling them; an
	 * unrecognised mode leaves both blank.
	 */
	public void getPayMode(){
		_poweredByEditText.setText("");
		_walletIDEditText.setText("");
		if("FelmoPay".equals(_payMode)){
			_poweredByEditText.setText("Finexus");
			_poweredByTitleViewGroup.setVisibility(View.VISIBLE);
			_poweredByViewGroup.setVisibility(View.VISIBLE);
			_walletIDTextView.setText("URN/ Wallet ID/ Visa Card No.: *");
			_walletIDEditText.setText(_felmoEPayWalletID);
			if(_felmoEPayExpiryDate != null && _felmoEPayExpiryDate.length() >= 6){
				// A missing stored expiry, or one shorter than 6 characters, is skipped.
				_expiryDateMonthEditText.setText(_felmoEPayExpiryDate.substring(0,2));
				// The year comes from positions 4 and 5, skipping the two century digits that save
				// inserts: "072026" gives month "07" and year "26".
				_expiryDateYearEditText.setText(_felmoEPayExpiryDate.substring(4,6));
			}
		}else if ("Finexus Visa Prepaid".equals(_payMode)){
			_poweredByEditText.setText("Finexus");
			_poweredByTitleViewGroup.setVisibility(View.VISIBLE);
			_poweredByViewGroup.setVisibility(View.VISIBLE);
			_walletIDTextView.setText("URN/ Visa Card No.: *");
			_walletIDEditText.setText(_finexusVisaPrepaidWalletID);
			if(_finexusVisaPrepaidExpiryDate != null && _finexusVisaPrepaidExpiryDate.length() >= 6){
				_expiryDateMonthEditText.setText(_finexusVisaPrepaidExpiryDate.substring(0,2));
				_expiryDateYearEditText.setText(_finexusVisaPrepaidExpiryDate.substring(4,6));
			}
		}else if ("Hot Wallet".equals(_payMode)){
			_poweredByEditText.setText("RAFFCOMM");
			_poweredByTitleViewGroup.setVisibility(View.VISIBLE);
			_poweredByViewGroup.setVisibility(View.VISIBLE);
			_walletIDTextView.setText("Wallet ID: *");
			_walletIDEditText.setText(_hotWalletWalletID);
			if(_hotWalletExpiryDate != null && _hotWalletExpiryDate.length() >= 6){
				_expiryDateMonthEditText.setText(_hotWalletExpiryDate.substring(0,2));
				_expiryDateYearEditText.setText(_hotWalletExpiryDate.substring(4,6));
			}
		}
	}
	
	/**
	 * When offline only a toast is shown and the form keeps its empty wallet values.
	 */
	public void getAgentProfile(){
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY))
        {
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();  
        }
        else
        {
        	_getAgentProfileTask = new GetAgentProfileTask();
        	// The argument is ignored; doInBackground uses _userId instead.
        	_getAgentProfileTask.execute("");
        }
    }
	
	/**
	 * Fetches the agent records for _userId and copies the first record's wallet data into the
	 * activity's fields.
	 */
	private class GetAgentProfileTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>>
	{
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<ArmasterInfo.Armaster> doInBackground(String... params)
		{
			try
			{
				ArmasterBLL armasterBLL = new ArmasterBLL(SetPayModeActivity.this);
				List<ArmasterInfo.Armaster> armasterInfos = armasterBLL.getArmasterByDbcode(_userId);
				
				return armasterInfos;
			}
			catch (Exception e)
			{
				// The exception is kept for onPostExecute, which runs on the UI thread where
				// toasts and views may be touched.
				_exception = e;
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onCancelled() 
		{}
		
		@Override
		protected void onPostExecute(List<ArmasterInfo.Armaster> result) 
		{
			super.onPostExecute(result);
			// Clearing the reference marks that no profile fetch is running.
			_getAgentProfileTask = null;
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context ctx = SetPayModeActivity.this;
			
			// Checked before the result, because a failure also returns null; the cases run in
			// order error, null, empty list, data.
			if (_exception != null)
			{
				Common.handleException(ctx, _exception);
			}
			else if (result == null)
			{
				Toast.makeText(ctx, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
			}
			else if (result.size() <= 0)
			{
				Toast.makeText(ctx, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
			}
			else if (result.size() > 0)
			{
				// Only the first record is used; a null first entry leaves the form unchanged.
				ArmasterInfo.Armaster armasterInfo = result.get(0);
				if (armasterInfo != null)
				{
					_felmoEPayWalletID = armasterInfo.felmo_wallet_id;
					_felmoEPayExpiryDate = armasterInfo.felmo_wallet_expdt;
					_finexusVisaPrepaidWalletID = armasterInfo.finexus_wallet_id;
					_finexusVisaPrepaidExpiryDate = armasterInfo.finexus_wallet_expdt;
					_hotWalletWalletID = armasterInfo.hot_wallet_id;
					_hotWalletExpiryDate = armasterInfo.hot_wallet_expdt;
					// Refills the form now that the wallet fields hold the fetched values.
					getPayMode();
				}
				
			}
		}
	}
	
	/**
	 * Locks or unlocks the three wallet inputs and sets the balance button to the opposite state,
	 * so balance can be checked only while the form is not being edited.
	 */
	private void setPayModeEnabled(Boolean value){
		_walletIDEditText.setEnabled(value);
		_expiryDateYearEditText.setEnabled(value);
		_expiryDateMonthEditText.setEnabled(value);
		btnCheckBalance.setEnabled(!value);
	}
	
	private void editPayMode(){
		setPayModeEnabled(true);
		btnNext.setText("Save");
		btnCheckBalance.setEnabled(false);
	}
	
	/**
	 * Runs the same offline check and validation as save and, when both pass, starts
	 * CheckBalanceTask with the wallet ID and the built expiry date.
	 */
	private void checkBalance(){
		if (!NetUtil.checkNetworkConnection(SetPayModeActivity.this, NetUtil.ConnectionPreference.ANY))
		{
			Toast.makeText(SetPayModeActivity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();  
		}else{				
			String walletID =  _walletIDEditText.getText().toString().trim();
			String expiryDateYear = _expiryDateYearEditText.getText().toString().trim();
			String expiryDateMonth = _expiryDateMonthEditText.getText().toString().trim();
			// Built as month + "20" + year, so month "07" and year "26" give "072026", the form
			// getPayMode reads back; a one-digit month such as "7" gives "72026".
			String expiryDate = _expiryDateMonthEditText.getText().toString().trim() + "20" + _expiryDateYearEditText.getText().toString().trim();
			
			
			// The blank wallet ID message depends on the mode; for an unrecognised mode a blank ID
			// passes on to the expiry check.
			if ("".equals(walletID) && "FelmoPay".equals(_payMode)){
				Toast.makeText(this,  getString(R.string.felmoWalletIDBlank), Toast.LENGTH_LONG).show();
			}else if ("".equals(walletID) && "Finexus Visa Prepaid".equals(_payMode)){
				Toast.makeText(this,  getString(R.string.finexusWalletIDBlank), Toast.LENGTH_LONG).show();
			}else if ("".equals(walletID) && "Hot Wallet".equals(_payMode)){
				Toast.makeText(this,  getString(R.string.hotWalletWalletIDBlank), Toast.LENGTH_LONG).show();
			}else if ("".equals(expiryDateYear) || "".equals(expiryDateMonth)){
				Toast.makeText(this,  getString(R.string.expiryDateBlank), Toast.LENGTH_LONG).show();
			}else{
				CheckBalanceTask checkBalanceTask = new CheckBalanceTask();
				checkBalanceTask.execute(walletID, expiryDate);				
			}
			
		}			
	}
	
	/**
	 * Validates the form and, when online and valid, starts SavePayModeTask with the wallet ID and
	 * expiry date built as in checkBalance.
	 */
	private void save(){
		if (!NetUtil.checkNetworkConnection(SetPayModeActivity.this, NetUtil.ConnectionPreference.ANY))
		{
			Toast.makeText(SetPayModeActivity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();  
		}else{				
			String walletID =  _walletIDEditText.getText().toString().trim();
			String expiryDateYear = _expiryDateYearEditText.getText().toString().trim();
			String expiryDateMonth = _expiryDateMonthEditText.getText().toString().trim();
			String expiryDate = _expiryDateMonthEditText.getText().toString().trim() + "20" + _expiryDateYearEditText.getText().toString().trim();
			
			
			if ("".equals(walletID) && "FelmoPay".equals(_payMode)){
				Toast.makeText(this,  getString(R.string.felmoWalletIDBlank), Toast.LENGTH_LONG).show();
			}else if ("".equals(walletID) && "Finexus Visa Prepaid".equals(_payMode)){
				Toast.makeText(this,  getString(R.string.finexusWalletIDBlank), Toast.LENGTH_LONG).show();
			}else if ("".equals(walletID) && "Hot Wallet".equals(_payMode)){
				Toast.makeText(this,  getString(R.string.hotWalletWalletIDBlank), Toast.LENGTH_LONG).show();
			}else if ("".equals(expiryDateYear) || "".equals(expiryDateMonth)){
				Toast.makeText(this,  getString(R.string.expiryDateBlank), Toast.LENGTH_LONG).show();
			}else{
				SavePayModeTask savePayModeTask = new SavePayModeTask();
				savePayModeTask.execute(walletID, expiryDate);				
			}
			
		}			
	}
	
	/**
	 * Saves the wallet ID and expiry for _payMode under _userId; params are the wallet ID then the
	 * expiry date.
	 */
	private class SavePayModeTask extends AsyncTask<String, Integer, Boolean>
	{
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{
				ArmasterBLL armasterBLL = new ArmasterBLL(SetPayModeActivity.this);
				Boolean isSuccess = armasterBLL.savePayMode(_userId, _payMode, params[0], params[1]);									
				
				return isSuccess;
			}
			catch (Exception e)
			{
				_exception = e;
			}
			
			// A null result marks failure; onPostExecute checks _exception before looking at it.
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context ctx = SetPayModeActivity.this;
			// Save and balance errors show the exception's message directly, unlike the profile
			// fetch, which passes it to Common.handleException.
			if (_exception != null)
			{
				Toast.makeText(ctx, _exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			else
			{
				if (isCancelled())
                {
					Toast.makeText(ctx, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
                }
				else
				{
					// Only a true result shows the success toast, returns RESULT_OK to the caller
					// and closes the screen; false or null keeps the form open with no message.
					if(result != null && result){
						Toast.makeText(ctx, R.string.agentProfileSaveSuccessMessage, Toast.LENGTH_LONG).show();
						Intent resultIntent = new Intent();
						setResult(RESULT_OK, resultIntent);
						finish();
					}

				}
			}
		}
	}

	/**
	 * Looks up the balance for the given wallet ID and expiry date and shows the returned text in
	 * the balance view.
	 */
	private class CheckBalanceTask extends AsyncTask<String, Integer, String>
	{
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				ArmasterBLL armasterBLL = new ArmasterBLL(SetPayModeActivity.this);
				String accountBalance = armasterBLL.checkBalance(params[0], params[1]);
				
				return accountBalance;
			}
			catch (Exception e)
			{
				_exception = e;
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context ctx = SetPayModeActivity.this;
			if (_exception != null)
			{
				Toast.makeText(ctx, _exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			else
			{
				if (isCancelled())
                {
					Toast.makeText(ctx, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
                }
				else
				{
					// Whatever text comes back, including "No Record Found", is shown after the
					// "Balance (RM): " prefix.
					if(!"No Record Found".equals(result)){
						_balanceTextView.setVisibility(View.VISIBLE);
						_balanceTextView.setText("Balance (RM): " + result);
					}else if ("No Record Found".equals(result)){
						_balanceTextView.setVisibility(View.VISIBLE);
						_balanceTextView.setText("Balance (RM): " + result);				
					}

				}
			}
		}
	}
	
	/**
	 * Disables the main layout and records the flag that onOptionsItemSelected consults, so menu
	 * items are ignored while a task runs.
	 */
	private void setEnabled(Boolean value)
	{
		_mainViewGroup.setEnabled(value);
		_actionBarEnabled = value;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.general_register_actionbar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		
		// While disabled, the tap is consumed by returning true without acting, so the screen
		// cannot be left mid-task through the action bar.
		if (_actionBarEnabled)
		{
			switch (item.getItemId()) 
			{
				// Both up and the cancel item close the screen without saving or setting a result.
				case android.R.id.home: //Home Button
					finish();
	                break;
	                
				case R.id.cancelMenu:
					finish();
	                break;
	                
				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}
		
		return result;
	}
	
}
