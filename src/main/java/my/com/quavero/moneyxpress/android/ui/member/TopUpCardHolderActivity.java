/*
 * Runs the screen where an agent tops up a card holder's credit from a card number, a transaction
 * PIN and a gross amount. On create it reads the user id from preferences, binds the views, and
 * starts a background task that shows the agent's credit balance only when it has fallen below the
 * agent's low-credit alert. Leaving the gross amount field, or pressing Done in it, starts three
 * independent background tasks that fill the credit, commission and GST labels. The save menu item
 * validates the inputs and runs a top-up task, which checks the PIN, then distributor credit, then
 * agent credit before it submits. Every task calls setEnabled(false) before it works and
 * setEnabled(true) when it finishes, and that call gates the action bar menu.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.bll.distributor.DistributorBLL;
import my.com.quavero.moneyxpress.android.bll.member.MemberBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterCreditInfo;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class TopUpCardHolderActivity extends SherlockActivity {
	
	/**
	 * Read by onOptionsItemSelected: while false, every menu item, including home, is ignored but
	 * still reported as handled.
	 */
	protected Boolean _actionBarEnabled = true;
	protected TextView _agentCreditBalanceTextView;
	/**
	 * This and the next two fields are written by TopUpCardHolderTask on its background thread and
	 * read in its onPostExecute. An empty string means the check passed or did not run. Any other
	 * text means that check failed.
	 */
	protected String _isAgentCreditSufficient = "";
	protected String _isDistributorCreditSufficient = "";
	protected String _checkAgentTopUpPin = "";
	/**
	 * Used both as the dbcode for the armaster lookups and as the user id passed to the
	 * distributor and member top-up calls.
	 */
	protected String _userId = "";
	/**
	 * Filled by GetAgentCreditBalanceTask only when the balance is below the alert level. Whole
	 * amounts have their ".0" dropped.
	 */
	protected String _agentCreditBalance = "";
	protected EditText _cardNoEditText;
	protected EditText _cardNo2EditText;
	protected EditText _topUpPinEditText;
	protected EditText _grossAmountEditText;
	protected TextView _creditTextView;
	protected TextView _commissionTextView;
	protected TextView _gstTextView;
	protected ProgressBar _searchProgressBar;
	protected RelativeLayout _mainViewGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        _userId = Prefs.getUserUid(this);

		setContentView(R.layout.topup_card_holder);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
	    
	    _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
	    // The value 4 is View.INVISIBLE, so the bar still takes up its layout space while hidden.
	    _searchProgressBar.setVisibility(4);
	    
	    _agentCreditBalanceTextView = (TextView) findViewById(R.id.agentCreditBalanceTextView);
	    
	    _cardNoEditText = (EditText) findViewById(R.id.cardNoEditText);
	    
	    _cardNo2EditText = (EditText) findViewById(R.id.cardNo2EditText);
	    
	    _topUpPinEditText = (EditText) findViewById(R.id.topUpPinEditText);
	    
	    _grossAmountEditText = (EditText) findViewById(R.id.grossAmountEditText);
	    
	    _creditTextView = (TextView) findViewById(R.id.creditTextView);
	    
	    _commissionTextView = (TextView) findViewById(R.id.commissionTextView);
	    
	    _gstTextView = (TextView) findViewById(R.id.gstTextView);
	    
	    // Gross amount is the only input whose edits trigger the credit, commission and GST
	    // lookups.
	    setEditTextGetCreditByVisaCommRateListener(_grossAmountEditText);
	    
	    // The labels hold "0.00" until a lookup fills them. topUpCardHolder later reads them as
	    // fallback values.
	    _creditTextView.setText("0.00");
	    _commissionTextView.setText("0.00");
	    _gstTextView.setText("0.00");
	    
	    // Runs on every onCreate. If there is no connection, only a toast is shown and the balance
	    // label keeps its layout text.
	    getAgentCreditBalance();
	}
	
	private void getAgentCreditBalance() {
		// Checks the network connection first.
		if (! NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			GetAgentCreditBalanceTask getAgentCreditBalanceTask = new GetAgentCreditBalanceTask();
			getAgentCreditBalanceTask.execute();
		}
	}
	
	private class GetAgentCreditBalanceTask extends AsyncTask<String, Integer, Boolean> {
		private Exception _exception = null;

	 	@Override
	 	protected void onPreExecute() {
	 		super.onPreExecute();
	 		
	 		setEnabled(false);
	 		
			_searchProgressBar.setVisibility(View.VISIBLE);
	 	}
		
	    @Override
	    protected Boolean doInBackground(String... args) {
	       	try {
	       		ArmasterBLL armasterBLL = new ArmasterBLL(TopUpCardHolderActivity.this);
	       		
	       		List<ArmasterInfo.Armaster> armasterList = armasterBLL.getArmasterByDbcode(_userId);
	       		// Only agents with at least one armaster record and a positive low_credit_alert
	       		// are considered. Otherwise the label ends up hidden.
	       		if (armasterList.size() > 0 
	       				&& armasterList.get(0).low_credit_alert > 0.0) {
	       			List<ArmasterCreditInfo.ArmasterCredit> armasterCreditList = armasterBLL.getArmasterCreditByDbcode(_userId);
	       			if (armasterCreditList.size() > 0) {
	       				// The balance is shown only when it is strictly below the alert. For
	       				// example, with an alert of 500 and credit_onhand of 320.5, the label
	       				// shows "320.5". With 320.0, Double.toString gives "320.0", which is
	       				// trimmed to "320". With 600, the task returns false and the label is
	       				// hidden.
	       				if (armasterList.get(0).low_credit_alert > armasterCreditList.get(0).credit_onhand) {
	       					_agentCreditBalance = Double.toString(armasterCreditList.get(0).credit_onhand);
	       					// Drop a trailing ".0" from whole amounts.
	       					if (_agentCreditBalance.endsWith(".0")) {
	       						_agentCreditBalance = _agentCreditBalance.substring(0, _agentCreditBalance.length() - 2);
	       					}
	       					return true;
	       				} else {
	       					return false;
	       				}
	       			} else {
	       				return false;
	       			}
	       		} else {
	       			return false;
	       		}
	       	} catch (Exception ex) {
	       		_exception = ex;
	       		// A null result always comes with _exception set here, and onPostExecute checks
	       		// _exception first.
	       		return null;
	       	}
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	 		setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
	 		
	 		Context context = TopUpCardHolderActivity.this;
	 		// An exception message takes priority over cancellation, and cancellation over the
	 		// result. A false or null result without an exception hides the balance label
	 		// entirely.
	 		if (_exception != null) {
	 			Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
	        }
	 		else if (isCancelled()) {
	 			Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
	        }
	 		else if (result != null && result) {
				_agentCreditBalanceTextView.setText("Agent Credit Balance: " + _agentCreditBalance);
	 		}
			else {
				_agentCreditBalanceTextView.setVisibility(View.GONE);
			}
    	}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its toast and stops: connection,
	 * both card numbers present, card numbers equal, PIN present, then the gross amount rules. The
	 * task starts only when every check passes.
	 */
	private void topUpCardHolder() {
		// Checks the network connection first.
		if (! NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			String cardNo = _cardNoEditText.getText().toString().trim();
			String cardNo2 = _cardNo2EditText.getText().toString().trim();
			
			String topUpPin = _topUpPinEditText.getText().toString().trim();
			
			String grossAmountString = _grossAmountEditText.getText().toString().trim();
			
			// Credit and GST come from the labels, so they are "0.00" or the last value a lookup
			// returned. The task prefers fresh server values and uses these only as a fallback.
			String creditString = _creditTextView.getText().toString().trim();
			String gstString = _gstTextView.getText().toString().trim();
			
			if ("".equals(cardNo)) {
				Toast.makeText(this, getString(R.string.registerCardHolderCardNoBlank), Toast.LENGTH_LONG).show();
			} else if ("".equals(cardNo2)) {
				Toast.makeText(this, getString(R.string.registerCardHolderCardNo2Blank), Toast.LENGTH_LONG).show();
			} else if (! cardNo2.equals(cardNo)) {
				Toast.makeText(this, getString(R.string.registerCardHolderCardNoNotEqual), Toast.LENGTH_LONG).show();
			} else if ("".equals(topUpPin)) {
				Toast.makeText(this, getString(R.string.registerCardHolderTopUpPinBlank), Toast.LENGTH_LONG).show();
			} else {
				Double grossAmount = 0.0;
				// Text that does not parse becomes 0.0, so "abc" shows the zero-amount message
				// rather than a format error.
				if (!"".equals(grossAmountString)) {
					try {
						grossAmount = Double.parseDouble(grossAmountString);
					} catch (NumberFormatException ex) {
						grossAmount = 0.0;
					}
					if (grossAmount == 0.0) {
						Toast.makeText(this, getString(R.string.topUpCardHolderGrossAmountZero), Toast.LENGTH_LONG).show();
					} else if (grossAmount < 0.0) {
						Toast.makeText(this, getString(R.string.topUpCardHolderGrossAmountNegative), Toast.LENGTH_LONG).show();
					} else if (grossAmount < 100.0) {
						Toast.makeText(this, getString(R.string.topUpCardHolderGrossAmount100Min), Toast.LENGTH_LONG).show();
					} else if (grossAmount % 10.0 != 0) {
						Toast.makeText(this, getString(R.string.topUpCardHolderGrossAmount10Multiple), Toast.LENGTH_LONG).show();
					} else {
						TopUpCardHolderTask topUpCardHolderTask = new TopUpCardHolderTask();
						// The argument order is fixed and doInBackground indexes it: [0] card
						// number, [1] gross amount text, [2] credit text, [3] GST text, [4] PIN.
						topUpCardHolderTask.execute(cardNo, grossAmountString, creditString, gstString, topUpPin);
					}
				} else {
					Toast.makeText(this, getString(R.string.topUpCardHolderGrossAmountBlank), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	private class TopUpCardHolderTask extends AsyncTask<String, Integer, Boolean> {
		private Exception _exception = null;

	 	@Override
	 	protected void onPreExecute() {
	 		super.onPreExecute();
	 		
	 		setEnabled(false);
	 		
			_searchProgressBar.setVisibility(View.VISIBLE);
	 	}
		
	    @Override
	    protected Boolean doInBackground(String... args) {
	       	try {
	       		MemberBLL memberBLL = new MemberBLL(TopUpCardHolderActivity.this);
	       		ArmasterBLL armasterBLL = new ArmasterBLL(TopUpCardHolderActivity.this);
	       		DistributorBLL distributorBLL = new DistributorBLL(TopUpCardHolderActivity.this);
	       		
	       		// The PIN is checked before any amount work. On failure, the other two messages
	       		// are cleared so that only the PIN toast is chosen in onPostExecute.
	       		boolean checkAgentTopUpPin = armasterBLL.checkAgentTopUpPin(_userId, args[4]);
	       		if (!checkAgentTopUpPin) {
	       			_checkAgentTopUpPin = "Incorrect trx. pin.";
	       			_isDistributorCreditSufficient = "";
	       			_isAgentCreditSufficient = "";
	       			return null;
	       		} else {
	       			// Clearing the message here keeps a PIN failure from a previous run from being
	       			// shown after a successful PIN check.
	       			_checkAgentTopUpPin = "";
	       			
	       			Double grossAmount = 0.0;
	    			Double credit = 0.0;
	    			Double gst = 0.0;
	    			// Commas are stripped before parsing, so "1,234.50" becomes 1234.5. An empty
	    			// or null string leaves the value at 0.0.
	    			if (!Util.StringIsNullOrEmpty(args[1])) {
	    				grossAmount = Double.parseDouble(args[1].replace(",", ""));
	    			}
	    			if (!Util.StringIsNullOrEmpty(args[2])) {
	    				credit = Double.parseDouble(args[2].replace(",", ""));
	    			}
	    			if (!Util.StringIsNullOrEmpty(args[3])) {
	    				gst = Double.parseDouble(args[3].replace(",", ""));
	    			}
	    			// The server's credit and GST for this gross amount replace the label values
	    			// whenever the server returns a non-empty string. The label values remain only
	    			// if a call returns empty.
	    			String creditResult = memberBLL.getCreditByVisaCommRate(grossAmount);
	    			if (!Util.StringIsNullOrEmpty(creditResult)) {
	    				credit = Double.parseDouble(creditResult.replace(",", ""));
	    			}
	    			String gstResult = memberBLL.getGST(grossAmount);
	    			if (!Util.StringIsNullOrEmpty(gstResult)) {
	    				gst = Double.parseDouble(gstResult.replace(",", ""));
	    			}
	    			
	    			// Both credit checks use the computed credit, not the gross amount. The
	    			// distributor is checked before the agent, and the agent check is reached only
	    			// if the distributor has enough credit.
	    			boolean isDistributorCreditSufficient = distributorBLL.isDistributorCreditSufficient(_userId, credit);
		    		if (! isDistributorCreditSufficient) {
		    			_isDistributorCreditSufficient = "The distributor does not have enough credit. Not allowed to top up credit.";
		    			return null;
		    		} else {
		    			_isDistributorCreditSufficient = "";
		    			boolean isAgentCreditSufficient = armasterBLL.isAgentCreditSufficient(_userId, credit);
		    			if (! isAgentCreditSufficient) {
		    				_isAgentCreditSufficient = "This agent does not have enough credit. Not allowed to top up credit.";
		    				return null;
		    			} else {
		    				_isAgentCreditSufficient = "";
		    				// The Boolean from the member top-up goes straight to onPostExecute.
		    				// True means success, and false leads to the generic failure toast.
		    				return memberBLL.topUpCardHolder(_userId, args[0], grossAmount, credit, gst);
		    			}
		    		}
	       		}
	       	} catch (Exception ex) {
	       		_exception = ex;
	       		return null;
	       	}
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	 		setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
	 		
	 		Context context = TopUpCardHolderActivity.this;
	 		// Messages are chosen in this order: exception, cancellation, distributor credit,
	 		// agent credit, PIN, success, failure. The toasts use string resources, not the
	 		// message text stored in the fields.
	 		if (_exception != null) {
	 			Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
	        }
	 		else if (isCancelled()) {
	 			Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
	        }
			else if (! "".equals(_isDistributorCreditSufficient)) {
				Toast.makeText(context, R.string.topUpCardHolderDistributorCreditNotSufficient, Toast.LENGTH_LONG).show();
			}
			else if (! "".equals(_isAgentCreditSufficient)) {
				Toast.makeText(context, R.string.topUpCardHolderAgentCreditNotSufficient, Toast.LENGTH_LONG).show();
			}
			else if (! "".equals(_checkAgentTopUpPin)) {
				Toast.makeText(context, R.string.topUpCardHolderIncorrectTopUpPin, Toast.LENGTH_LONG).show();
			}
	 		else if (result != null && result) {
        		Toast.makeText(context, R.string.cardHolderTopUpSaveSuccessMessage, Toast.LENGTH_LONG).show();
	    	    // The screen closes only after a successful top-up. On any failure it stays open
	    	    // with the inputs kept for a retry.
	    	    finish();
	 		}
	 		else if (result != null) {
	 			Toast.makeText(context, "Top up failed.", Toast.LENGTH_LONG).show();
	 		}
    	}
	}
	
	/**
	 * Skips the lookup quietly when the gross amount is blank or does not parse. No toast is
	 * shown, and the credit label keeps its previous value.
	 */
	private void GetCreditByVisaCommRate() {
		// Checks the network connection first.
		if (! NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			// Nothing to calculate while the gross amount is blank.
			if ("".equals(_grossAmountEditText.getText().toString().trim())) {
				return;
			}
			GetCreditByVisaCommRateTask getCreditByVisaCommRateTask = new GetCreditByVisaCommRateTask();
	    	double grossAmount;
	    	try {
	    		grossAmount = Double.parseDouble(_grossAmountEditText.getText().toString());
	    	} catch (NumberFormatException ex) {
	    		return;
	    	}
	    	// The parsed double is passed to the task, so the lookup uses the field's value at the
	    	// moment it started.
	    	getCreditByVisaCommRateTask.execute(grossAmount);
		}
	}
	
	private class GetCreditByVisaCommRateTask extends AsyncTask<Double, Integer, String> {
		private Exception _exception = null;

	 	@Override
	 	protected void onPreExecute() {
	 		super.onPreExecute();
	 		
	 		setEnabled(false);
	 		
			_searchProgressBar.setVisibility(View.VISIBLE);
	 	}
		
	    @Override
	    protected String doInBackground(Double... args) {
	       	try {
	       		MemberBLL memberBLL = new MemberBLL(TopUpCardHolderActivity.this);
	       		
	       		return memberBLL.getCreditByVisaCommRate(args[0]);
	       	} catch (Exception ex) {
	       		_exception = ex;
	       		return null;
	       	}
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	// Resetting to "0.00" first means an exception or a cancellation leaves zero rather
	    	// than a stale credit figure.
	    	_creditTextView.setText("0.00");
	    	
	 		setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
	 		
	 		Context context = TopUpCardHolderActivity.this;
	 		if (_exception != null) {
	 			Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
	        }
	 		else if (isCancelled()) {
	 			Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
	        }
	 		else if (result != null) {
	 			_creditTextView.setText(String.valueOf(result));
	 		}
    	}
	}
	
	/**
	 * Focus loss and the Done action both start the same three lookups in the same order, each
	 * guarded by its own connection and blank checks.
	 */
	private void setEditTextGetCreditByVisaCommRateListener(EditText editText) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Firing only when focus is lost avoids a lookup for each keystroke and runs once
				// when the user leaves the field.
				if (! hasFocus) {
					GetCreditByVisaCommRate();
					GetCommission();
					GetGST();
				}
			}
		});
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					GetCreditByVisaCommRate();
					GetCommission();
					GetGST();
				}
				// Returning false leaves the Done action unconsumed, so the keyboard's default
				// Done handling still runs.
				return false;
			}
		});
	}
	
	/**
	 * Mirrors GetCreditByVisaCommRate for the commission label: a missing connection shows a
	 * toast, and blank or unparsable input returns quietly.
	 */
	private void GetCommission() {
		// Checks the network connection first.
		if (! NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			// Nothing to calculate while the gross amount is blank.
			if ("".equals(_grossAmountEditText.getText().toString().trim())) {
				return;
			}
			GetCommissionTask getCommissionTask = new GetCommissionTask();
	    	double grossAmount;
	    	try {
	    		grossAmount = Double.parseDouble(_grossAmountEditText.getText().toString());
	    	} catch (NumberFormatException ex) {
	    		return;
	    	}
	    	getCommissionTask.execute(grossAmount);
		}
	}
	
	private class GetCommissionTask extends AsyncTask<Double, Integer, String> {
		private Exception _exception = null;

	 	@Override
	 	protected void onPreExecute() {
	 		super.onPreExecute();
	 		
	 		setEnabled(false);
	 		
			_searchProgressBar.setVisibility(View.VISIBLE);
	 	}
		
	    @Override
	    protected String doInBackground(Double... args) {
	       	try {
	       		MemberBLL memberBLL = new MemberBLL(TopUpCardHolderActivity.this);
	       		
	       		return memberBLL.getCommission(args[0]);
	       	} catch (Exception ex) {
	       		_exception = ex;
	       		return null;
	       	}
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	// Reset before the result is applied, so a failed lookup shows "0.00" instead of a
	    	// previous commission.
	    	_commissionTextView.setText("0.00");
	    	
	 		setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
	 		
	 		Context context = TopUpCardHolderActivity.this;
	 		if (_exception != null) {
	 			Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
	        }
	 		else if (isCancelled()) {
	 			Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
	        }
	 		else if (result != null) {
	 			_commissionTextView.setText(String.valueOf(result));
	 		}
    	}
	}
	
	/**
	 * Mirrors the other two lookups but fills the GST label. The GST shown here is replaced by a
	 * fresh server value inside TopUpCardHolderTask.
	 */
	private void GetGST() {
		// Checks the network connection first.
		if (! NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			// Nothing to calculate while the gross amount is blank.
			if ("".equals(_grossAmountEditText.getText().toString().trim())) {
				return;
			}
			GetGSTTask getGSTTask = new GetGSTTask();
	    	double grossAmount;
	    	try {
	    		grossAmount = Double.parseDouble(_grossAmountEditText.getText().toString());
	    	} catch (NumberFormatException ex) {
	    		return;
	    	}
	    	getGSTTask.execute(grossAmount);
		}
	}
	
	private class GetGSTTask extends AsyncTask<Double, Integer, String> {
		private Exception _exception = null;

	 	@Override
	 	protected void onPreExecute() {
	 		super.onPreExecute();
	 		
	 		setEnabled(false);
	 		
			_searchProgressBar.setVisibility(View.VISIBLE);
	 	}
		
	    @Override
	    protected String doInBackground(Double... args) {
	       	try {
	       		MemberBLL memberBLL = new MemberBLL(TopUpCardHolderActivity.this);
	       		
	       		return memberBLL.getGST(args[0]);
	       	} catch (Exception ex) {
	       		_exception = ex;
	       		return null;
	       	}
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	// Reset before the result is applied, so a failed lookup shows "0.00" instead of a
	    	// previous GST.
	    	_gstTextView.setText("0.00");
	    	
	 		setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
	 		
	 		Context context = TopUpCardHolderActivity.this;
	 		if (_exception != null) {
	 			Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
	        }
	 		else if (isCancelled()) {
	 			Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
	        }
	 		else if (result != null) {
	 			_gstTextView.setText(String.valueOf(result));
	 		}
    	}
	}
	
	/**
	 * Used as a busy flag by every task: it sets the main view group's enabled state and the menu
	 * gate together.
	 */
	private void setEnabled(Boolean enabled) {
		_mainViewGroup.setEnabled(enabled);
		_actionBarEnabled = enabled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.topup_card_holder_actionbar, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// While a task is running, the menu handler returns true without acting, so home, save and
		// cancel taps are dropped rather than queued.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
				case android.R.id.home:
					// app icon in action bar clicked; close this activity.
					finish();
					break;
				case R.id.saveMenu:
		    	    // This is the only entry point to the top-up: validation and the task both
		    	    // start from here.
		    	    topUpCardHolder();
					break;
				case R.id.cancelMenu:
					finish();
					break;
				default:
					// Unknown items go to the superclass, and its return value is passed back.
					result = super.onOptionsItemSelected(item);
					break;
			}
		}
		
	    return result;
	}
}
