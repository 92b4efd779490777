/*
 * Shows the signed-in agent's profile. On creation it fetches the agent's airtime balance and
 * profile record in the background, keyed by the user id stored in preferences, and fills
 * read-only fields while keeping bank, card, mobile and pin values in fields. The Edit button
 * switches between view mode and edit mode: in edit mode the name, email and two remark fields
 * unlock, and the next press (now labelled Save) checks the name and saves four values through a
 * background task. Other buttons open child screens and pass the stored values as extras, and an
 * OK result for request code 1 reloads the profile so those values stay current. Each background
 * task disables the root layout and action bar handling and shows the progress bar while it runs.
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterCreditInfo;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class AgentProfile1Activity extends SherlockActivity{
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	
	protected Button btnEdit;
	protected Button btnBankCreditCard;
	protected Button btnTakePhoto;
	protected Button btnSetMobileInfo;
	protected Button btnChangeMobileTopUpPin;
	protected Button btnChangePassword;
	protected Button btnBack;
	
	protected EditText _airtimeBalanceEditText;
	protected EditText _dbcodeEditText;
	protected EditText _phoneEditText;
	protected EditText _fullNameEditText;
	protected EditText _emailEditText;
	protected EditText _remark1EditText;
	protected EditText _remark2EditText;
	protected EditText _remark3EditText;
	protected EditText _userTypeEditText;
	
	/**
	 * Checked in onOptionsItemSelected: while false, home and cancel selections are consumed
	 * without finishing the screen. The background tasks set it through setEnabled.
	 */
	protected Boolean _actionBarEnabled = true;
	
	/**
	 * Read once in onCreate; every background task sends it to the data layer as the dbcode key.
	 */
	protected String _userId = "";
	/**
	 * These values are filled by GetAgentProfileTask.onPostExecute and forwarded as extras to
	 * child screens; until the profile loads they hold the empty strings set here.
	 */
	protected String _mobileTopUpPin = "";
	protected String _mobilePlan = "";
	protected String _telco = "";
	protected String _bankName = "";
	protected String _bankAccountNo = "";
	protected String _creditCardNo = "";
	protected String _creditCardName = "";
	protected String _creditCardIssuerBank = "";
	protected String _creditCardCV = "";
	protected String _creditCardExpiryDateYear = "";
	protected String _creditCardExpiryDateMonth = "";
	protected String _creditCardExpiryDateDay = "";
	
	/**
	 * Set when a fetch starts and set back to null in that task's onPostExecute; nothing in this
	 * class cancels them.
	 */
	protected GetAirtimeBalanceTask _getAirtimeBalanceTask = null;
	protected GetAgentProfileTask _getAgentProfileTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById call below, or every lookup would return
		// null.
		setContentView(R.layout.agent_profile1);
	
		// Read before the tasks start because their doInBackground methods read it.
		_userId = Prefs.getUserUid(this);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
		
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnBankCreditCard = (Button) findViewById(R.id.btnBankCreditCard);
		btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
		btnSetMobileInfo = (Button) findViewById(R.id.btnSetMobileInfo);
		btnChangeMobileTopUpPin = (Button) findViewById(R.id.btnChangeMobileTopUpPin);
		btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
		btnBack = (Button) findViewById(R.id.btnBack);
		
		// Five buttons start gone; setAgentProfileEnabled changes only their enabled state, never
		// their visibility.
		btnBankCreditCard.setVisibility(View.GONE); // hide first
		btnTakePhoto.setVisibility(View.GONE); // hide first
		btnSetMobileInfo.setVisibility(View.GONE); // hide first
		btnChangeMobileTopUpPin.setVisibility(View.GONE); // hide first
		btnChangePassword.setVisibility(View.GONE); // hide first
		
		_airtimeBalanceEditText = (EditText) findViewById(R.id.airtimeBalanceEditText);
		_dbcodeEditText = (EditText) findViewById(R.id.dbcodeEditText);
		_phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		_fullNameEditText = (EditText) findViewById(R.id.fullNameEditText);
		_emailEditText = (EditText) findViewById(R.id.emailEditText);
		_remark1EditText = (EditText) findViewById(R.id.remark1EditText);
		_remark2EditText = (EditText) findViewById(R.id.remark2EditText);
		_remark3EditText = (EditText) findViewById(R.id.remark3EditText);
		_userTypeEditText = (EditText) findViewById(R.id.userTypeEditText);
		
		// Kept invisible until a task's onPreExecute shows it.
		_searchProgressBar.setVisibility(View.INVISIBLE);
		
		// Both fetches are started here, and each task shows and hides the shared progress bar and
		// layout state on its own.
		getAirtimeBalance();
		getAgentProfile();
		
		// These five fields stay disabled for the life of the screen, because
		// setAgentProfileEnabled never touches them.
		_airtimeBalanceEditText.setEnabled(false);
		_dbcodeEditText.setEnabled(false);
		_phoneEditText.setEnabled(false);
		_remark3EditText.setEnabled(false);
		_userTypeEditText.setEnabled(false);
		
		// Starts in view mode: the editable profile fields are locked and the child-screen buttons
		// are enabled.
		setAgentProfileEnabled(false);
		
		btnEdit.requestFocus();
		
		//###############################################################################
		// btnEdit
		//###############################################################################
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label acts as the mode flag. "Edit" means view mode; any other label,
				// such as the "Save" set by editAgentProfile, triggers a save.
				if ("Edit".equals(btnEdit.getText())) {
					editAgentProfile();
				}
				else {
					saveAgentProfile();
				}
			}
        });
		
		//###############################################################################
		// btnSetMobileInfo
		//###############################################################################
		btnSetMobileInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMobileInfo();
			}
        });
		
		//###############################################################################
		// btnBankCreditCard
		//###############################################################################
		btnBankCreditCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bankCreditCard();
			}
        });
		
		//###############################################################################
		// btnTakePhoto
		//###############################################################################
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
        });
		
		//###############################################################################
		// btnChangeMobileTopUpPin
		//###############################################################################
		btnChangeMobileTopUpPin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMobileTopUpPin();
			}
        });
		
		//###############################################################################
		// btnChangePassword
		//###############################################################################
		btnChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
        });
		
		//###############################################################################
		// btnBack
		//###############################################################################
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen without saving any unsaved edits.
				finish();
			}
        });
	}
	
	/**
	 * When value is true (edit mode), the four profile fields unlock and the four child-screen
	 * buttons are disabled; false reverses both. btnSetMobileInfo and btnEdit are left untouched
	 * in either mode.
	 */
	private void setAgentProfileEnabled(Boolean value) {
		_fullNameEditText.setEnabled(value);
		_emailEditText.setEnabled(value);
		_remark1EditText.setEnabled(value);
		_remark2EditText.setEnabled(value);
		
		btnBankCreditCard.setEnabled(!value);
		btnTakePhoto.setEnabled(!value);
		btnChangeMobileTopUpPin.setEnabled(!value);
		btnChangePassword.setEnabled(!value);
	}
	
	private void editAgentProfile() {
		setAgentProfileEnabled(true);
		// After the label change, the next click on btnEdit calls saveAgentProfile instead of this
		// method.
		btnEdit.setText("Save");
	}
	
	/**
	 * Checks connectivity first, then trims the four inputs. Only the full name is required, so a
	 * blank email or remark is sent as an empty string. The order of the execute arguments must
	 * match params[0] to params[3] in SaveAgentProfileTask.
	 */
	private void saveAgentProfile() {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
        	Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        }
        else {
        	String fullName = _fullNameEditText.getText().toString().trim();
        	String email = _emailEditText.getText().toString().trim();
        	String remark1 = _remark1EditText.getText().toString().trim();
        	String remark2 = _remark2EditText.getText().toString().trim();

        	// The name is trimmed first, so a name made only of spaces counts as blank and nothing
        	// is sent.
        	if ("".equals(fullName)) {
        		Toast.makeText(this, getString(R.string.agentProfileFullNameBlank), Toast.LENGTH_LONG).show();
        	}
        	else {
        		SaveAgentProfileTask saveAgentProfileTask = new SaveAgentProfileTask();
        		saveAgentProfileTask.execute(fullName, email, remark1, remark2);
        	}
        }
	}
    
    public void getAirtimeBalance() {
        // Without a connection only a toast shows, and no balance is loaded, so the balance field
        // keeps its layout text.
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
        	Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
        }
        else {
			_getAirtimeBalanceTask = new GetAirtimeBalanceTask();
			// The empty string argument is ignored, because doInBackground reads _userId instead.
			_getAirtimeBalanceTask.execute("");
        }
    }
    
    public void getAgentProfile() {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
        	Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
        }
        else {
        	_getAgentProfileTask = new GetAgentProfileTask();
        	_getAgentProfileTask.execute("");
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK reloads the profile. The bank and card, mobile info
		// and top-up pin screens use code 1, the password screen uses code 2, and the photo screen
		// is started without a result, so those last two never trigger a reload.
		if ((resultCode == RESULT_OK) && (requestCode == 1)) {
			getAgentProfile();
		}
	}
    
	private void bankCreditCard() {
    	// Forwards the values stored by the last profile load; if the load has not finished, the
    	// extras are the initial empty strings.
    	Intent intent = new Intent(this, AgentProfile2Activity.class);
    	intent.putExtra("bankName", _bankName);
    	intent.putExtra("bankAccountNo", _bankAccountNo);
    	intent.putExtra("creditCardNo", _creditCardNo);
    	intent.putExtra("creditCardName", _creditCardName);
    	intent.putExtra("creditCardExpiryDateYear", _creditCardExpiryDateYear);
    	intent.putExtra("creditCardExpiryDateMonth", _creditCardExpiryDateMonth);
    	intent.putExtra("creditCardExpiryDateDay", _creditCardExpiryDateDay);
    	intent.putExtra("creditCardIssuerBank", _creditCardIssuerBank);
    	intent.putExtra("creditCardCV", _creditCardCV);
        startActivityForResult(intent, 1);
	}
	
	private void setMobileInfo() {
    	Intent intent = new Intent(this, SetMobileInfoActivity.class);
    	intent.putExtra("mobilePlan", _mobilePlan);
    	intent.putExtra("telco", _telco);
        startActivityForResult(intent, 1);
	}
	
	private void takePhoto() {
    	Intent intent = new Intent(this, AgentAddPhotoActivity.class);
        startActivity(intent);
	}
	
	private void changeMobileTopUpPin() {
    	Intent intent = new Intent(this, ChangeMobileTopUpPinActivity.class);
    	// The stored pin is passed on. Its empty or non-empty value also decides the button
    	// caption set in GetAgentProfileTask.
    	intent.putExtra("mobileTopUpPin", _mobileTopUpPin);
        startActivityForResult(intent, 1);
	}
	
	private void changePassword() {
    	Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivityForResult(intent, 2);
	}
	
    /**
     * Disables the root layout and records the flag that onOptionsItemSelected checks. The tasks
     * call this with false before work and with true afterwards.
     */
    private void setEnabled(Boolean enabled){
        _mainViewGroup.setEnabled(enabled);
        
        _actionBarEnabled = enabled;
    };

	//###############################################################################
	// ACTION BAR
	//###############################################################################
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the cancelMenu item handled in onOptionsItemSelected.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.add_photo_actionbar, menu);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Defaults to true, so a selection made while the action bar is disabled is reported as
    	// handled and super is not called.
    	boolean result = true;
    	
	    if (_actionBarEnabled) {
	    	switch(item.getItemId()){
	            case android.R.id.home:{
	            	finish();
	            	break;
	            }
	            case R.id.cancelMenu:{
	            	finish(); 
	                break;
	            }
	            default:{ 
	                result = super.onOptionsItemSelected(item);
	            }
	        }
	    }
   	
        return result; 
    }
	
	//###############################################################################
	// Task
	//###############################################################################
	private class GetAgentProfileTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>> {
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
	   	@Override
		protected List<ArmasterInfo.Armaster> doInBackground(String... param) {
			// Stays null when the data-layer call throws, which onPostExecute tells apart through
			// _exception.
			List<ArmasterInfo.Armaster> result = null;

			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(AgentProfile1Activity.this);
				result = armasterBLL.getArmasterByDbcode(_userId);
			}
			catch (Exception e) {
				_exception = e;
			}
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onCancelled() {
			_getAirtimeBalanceTask = null;
		}

		@Override
		protected void onPostExecute(List<ArmasterInfo.Armaster> result) {
			super.onPostExecute(result);

			_getAgentProfileTask = null;
			
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context ctx = AgentProfile1Activity.this;
			
			if (_exception != null) {
				Common.handleException(ctx, _exception);
			}
			else { 
	        	if (result == null) {
	        		Toast.makeText(ctx, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
	        	}
	        	else {
					if (result.size() <= 0) {
						Toast.makeText(ctx, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
					}
					else if (result.size() > 0) {
						ArmasterInfo.Armaster armaster = result.get(0);
						
						if (armaster != null) {
					    	_dbcodeEditText.setText(armaster.dbcode);
					    	// The country code and number are joined with no separator, for
					    	// example "60" and "123456789" give "60123456789".
					    	_phoneEditText.setText(armaster.phone_country_code + armaster.phone);
					    	_fullNameEditText.setText(armaster.name);
					    	_emailEditText.setText(armaster.e_mail);
					    	_userTypeEditText.setText(armaster.user_type);
					    	
					    	// Each remark is written only when non-null, so a null remark leaves
					    	// whatever text the field already held from the layout or an earlier
					    	// load.
					    	if (armaster.remark1 != null) {
					    		_remark1EditText.setText(armaster.remark1);
					    	}
					    	
					    	if (armaster.remark2 != null) {
					    		_remark2EditText.setText(armaster.remark2);
					    	}
					    	
					    	if (armaster.remark3 != null) {
					    		_remark3EditText.setText(armaster.remark3);
					    	}
					    	
					    	_mobileTopUpPin = armaster.mobile_topup_pin;
					    	
					    	// Adjust caption of 'Change Mobile Top Up Pin' button
							if ("".equals(_mobileTopUpPin)) {
								btnChangeMobileTopUpPin.setText(R.string.setMobileTopUpPin);
							}
							else {
								btnChangeMobileTopUpPin.setText(R.string.changeMobileTopUpPin);
							}
					    	
					    	_mobilePlan = armaster.mobile_plan;
					    	_telco = armaster.telco;
					    	_bankName = armaster.bank_name;
					    	_bankAccountNo = armaster.bank_acc_no;
					    	_creditCardNo = armaster.credit_card_no;
					    	_creditCardName = armaster.credit_card_name;
					    	
					    	// The expiry date is split into three zero-padded strings for the bank
					    	// and card screen, for example 5 March 2027 gives "2027", "03" and
					    	// "05". A null date resets all three, so an expiry from an earlier
					    	// load is not passed on.
					    	if (armaster.credit_card_expiry_date != null) {
					    		SimpleDateFormat dateYearSdf = new SimpleDateFormat("yyyy");
					    		_creditCardExpiryDateYear = dateYearSdf.format(armaster.credit_card_expiry_date);
					    		
					    		SimpleDateFormat dateMonthSdf = new SimpleDateFormat("MM");
					    		_creditCardExpiryDateMonth = dateMonthSdf.format(armaster.credit_card_expiry_date);
					    		
					    		SimpleDateFormat dateDaySdf = new SimpleDateFormat("dd");
					    		_creditCardExpiryDateDay = dateDaySdf.format(armaster.credit_card_expiry_date);
					    	}
					    	else {
					    		_creditCardExpiryDateYear = "";
					    		_creditCardExpiryDateMonth = "";
					    		_creditCardExpiryDateDay = "";
					    	}
					    	
					    	_creditCardIssuerBank = armaster.credit_card_issue_bank;
					    	_creditCardCV = armaster.credit_card_cv;
						}				
					}
	        	}
			}
		}
	}

	/**
	 * Loads the agent's credit record by dbcode using the same pattern as GetAgentProfileTask: the
	 * worker thread stores any exception and the UI thread reports it.
	 */
	private class GetAirtimeBalanceTask extends AsyncTask<String, Integer, List<ArmasterCreditInfo.ArmasterCredit>> {
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
	   	@Override
		protected List<ArmasterCreditInfo.ArmasterCredit> doInBackground(String... param) {
			List<ArmasterCreditInfo.ArmasterCredit> result = null;

			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(AgentProfile1Activity.this);
				result = armasterBLL.getArmasterCreditByDbcode(_userId);
			}
			catch (Exception e) {
				_exception = e;
			}
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onCancelled() {
			_getAirtimeBalanceTask = null;
		}

		@Override
		protected void onPostExecute(List<ArmasterCreditInfo.ArmasterCredit> result) {
			super.onPostExecute(result);

			_getAirtimeBalanceTask = null;
			
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context ctx = AgentProfile1Activity.this;
			
			if (_exception != null) {
				Common.handleException(ctx, _exception);
			}
			else { 
	        	if (result == null) {
	        		Toast.makeText(ctx, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
	        	}
	        	else {
					// An empty list is shown as a zero balance, not as a not-found message.
					if (result.size() <= 0) {
						_airtimeBalanceEditText.setText("0.00");
					}
					else if (result.size() > 0) {
						ArmasterCreditInfo.ArmasterCredit armasterCredit = result.get(0);
						
						if (armasterCredit != null) {
							// Formats to two decimals, for example 12.5 gives "12.50".
							// String.format uses the default locale, so the decimal separator can
							// be a comma on some devices.
							String airmasterCreditString = String.format("%.2f", armasterCredit.airtime_onhand);
					    	_airtimeBalanceEditText.setText(airmasterCreditString);
						}				
					}
	        	}
			}
		}
	}
	
	/**
	 * Sends the trimmed name, email and two remarks in that parameter order. The result is the
	 * data layer's Boolean, or null when the call throws.
	 */
	private class SaveAgentProfileTask extends AsyncTask<String, Integer, Boolean> {
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
	   	@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = null;

			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(AgentProfile1Activity.this);
				result = armasterBLL.saveAgentProfile(_userId, params[0], params[1], params[2], params[3]);
			}
			catch (Exception e) {
				_exception = e;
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
            
            Context ctx = AgentProfile1Activity.this;
            
            if (_exception != null) { // Exception
                Toast.makeText(ctx, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            else if (isCancelled()) {
            	Toast.makeText(ctx, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }
            else if ((result != null) && (result)) {
               	Toast.makeText(ctx, R.string.agentProfileSaveSuccessMessage, Toast.LENGTH_LONG).show();
				
				btnEdit.setText("Edit");
				setAgentProfileEnabled(false);
            }
            else {
            	Toast.makeText(ctx, "Agent profile was not saved.", Toast.LENGTH_LONG).show();
            }
        }
	}
}
