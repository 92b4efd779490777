/*
 * Lets the signed-in user move credit to another agent account, and shows the user's own credit
 * balance when it has fallen below their low-credit alert. onCreate reads the user id from
 * preferences, binds the views and starts GetAgentCreditBalanceTask. The save menu item runs
 * transferAgent, which validates the inputs on the UI thread and hands the agent code and amount
 * text to TransferAgentTask. Both tasks disable the screen and show the progress bar before
 * running, then re-enable it when they finish. TransferAgentTask reports its outcome through the
 * three message fields: it writes them in the background and its onPostExecute reads them on the
 * UI thread.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterCreditInfo;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class TransferAgentActivity extends SherlockActivity {

	/**
	 * Gate read by onOptionsItemSelected; it is false while a task runs, so menu taps are ignored
	 * until the task ends.
	 */
	protected Boolean _actionBarEnabled = true;
	protected RelativeLayout _mainViewGroup;

	protected EditText _agentToEditText;
	protected EditText _transferCreditEditText;
	protected ProgressBar _searchProgressBar;
	protected TextView _agentCreditBalanceTextView;

	/**
	 * Set in TransferAgentTask's background work to a non-empty text when the entered agent code
	 * has no account, and reset to empty when one is found; onPostExecute only tests for emptiness
	 * and shows its own string resource.
	 */
	protected String _duplicateAgent = "";
	/**
	 * Written only after both the agent lookup and the distributor check pass; it is non-empty
	 * when the user's agent credit cannot cover the amount.
	 */
	protected String _isAgentCreditSufficient = "";
	protected String _isDistributorCreditSufficient = "";

	protected String _userId = "";
	/**
	 * Balance text built by GetAgentCreditBalanceTask, with a trailing ".0" removed, and shown by
	 * its onPostExecute.
	 */
	protected String _agentCreditBalance = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The user id keys the account lookups and credit checks in both tasks, so it is read
		// before any task starts.
		_userId = Prefs.getUserUid(this);
		setContentView(R.layout.transfer_agent);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// Stays hidden until a task's onPreExecute shows it; INVISIBLE keeps its layout space so
		// the form does not shift.
		_searchProgressBar.setVisibility(View.INVISIBLE);
		_agentCreditBalanceTextView = (TextView) findViewById(R.id.agentCreditBalanceTextView);
		_agentToEditText = (EditText) findViewById(R.id.agentToEditText);		
		_transferCreditEditText = (EditText) findViewById(R.id.transferCreditEditText);

		// Runs last because the task's callbacks use the views bound above.
		getAgentCreditBalance();
	}

    /**
     * Starts the balance lookup only when some network connection is present; otherwise it shows a
     * toast and the balance view stays as it is.
     */
    private void getAgentCreditBalance() {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        }
        else {
            GetAgentCreditBalanceTask getAgentCreditBalanceTask = new GetAgentCreditBalanceTask();
            getAgentCreditBalanceTask.execute();        	
        }
    }

    /**
     * Validates the form before any network work: the agent code must be non-blank, and the amount
     * must parse, be above zero, be at least 100 and be a multiple of 10. For example 150 passes
     * (150 % 10 is 0), 95 fails the minimum, and 105 fails the multiple check (105 % 10 is 5).
     * Each failure shows one toast and starts nothing.
     */
    private void transferAgent() {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();        	
        }
        else {
			String agentTo = _agentToEditText.getText().toString().trim();
			String transferCreditString = _transferCreditEditText.getText().toString().trim();

            if ("".equals(agentTo)) {
                Toast.makeText(this, getString(R.string.transferAgentAgentToBlank), Toast.LENGTH_LONG).show();
            }
			else {
				// Starts at zero and is replaced only when the amount text is non-blank and
				// parses.
				Double transferCredit = 0.00;

				if (!"".equals(transferCreditString)) {
					try {
						transferCredit = Double.parseDouble(transferCreditString);
					}
					catch (NumberFormatException ex) {
						Toast.makeText(this, "Please enter a valid transfer amount.", Toast.LENGTH_LONG).show();
						return;
					}
					if (transferCredit == 0.00) {
						Toast.makeText(this, getString(R.string.transferAgenttransferCreditZero), Toast.LENGTH_LONG).show();						
					}
					else if (transferCredit < 0.00) {
						Toast.makeText(this, getString(R.string.transferAgenttransferCreditNegative), Toast.LENGTH_LONG).show();
					}
					else if (transferCredit < 100.00) {
						Toast.makeText(this, getString(R.string.transferAgenttransferCredit100Min), Toast.LENGTH_LONG).show();
					}
					else if (transferCredit % 10 != 0) {
						Toast.makeText(this, getString(R.string.transferAgenttransferCredit10Multiple), Toast.LENGTH_LONG).show();
					}
					else {
		                TransferAgentTask transferAgentTask = new TransferAgentTask();
		                // Passes the trimmed text rather than the parsed double, and the task
		                // parses it again; the agent code must stay at index 0 and the amount at
		                // index 1.
		                transferAgentTask.execute(agentTo, transferCreditString);									
					}
				}
	            else {
	                Toast.makeText(this, getString(R.string.transferAgenttransferCreditBlank), Toast.LENGTH_LONG).show();												
				}
			}
        }    	
    }

	/**
	 * Disables the root layout and blocks action-bar items together; it is called with false
	 * before each task and with true when the task finishes.
	 */
	private void setEnabled(Boolean enabled) {
		_mainViewGroup.setEnabled(enabled);
		_actionBarEnabled = enabled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.transfer_agent_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// While disabled, every item, including home and the default case, is swallowed and
		// reported as handled by returning true.
		if (_actionBarEnabled) {
			switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					break;
				case R.id.cancelMenu:
					finish();
					break;
				case R.id.saveMenu:
					transferAgent();
					break;

				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}

		return result;
	}

    /**
     * Decides whether to show the user's balance. It returns true only when an account exists, its
     * low_credit_alert is above zero and the current credit_onhand is below that alert. For
     * example, an alert of 100 with 80 on hand gives true and shows "80"; with 120 on hand it
     * gives false and the balance view is removed.
     */
    private class GetAgentCreditBalanceTask extends AsyncTask<String, Integer, Boolean> {
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);        	
        }

        @Override
        protected Boolean doInBackground(String... param) {
            Boolean result = false;

            try {
                ArmasterBLL armasterBLL = new ArmasterBLL(TransferAgentActivity.this);
                
            	// Get this agent's account.
            	List<ArmasterInfo.Armaster> armasterList = armasterBLL.getArmasterByDbcode(_userId);
                if (armasterList.size() > 0) {
                	// See if the agent has set a low credit alert for his account.
                	if (armasterList.get(0).low_credit_alert > 0) {
                		// Get the amount of credit for this agent account.
		            	List<ArmasterCreditInfo.ArmasterCredit> ArmasterCreditList = armasterBLL.getArmasterCreditByDbcode(_userId);
		                if (ArmasterCreditList.size() > 0) {
		                	// Check if it is below the alert set by the agent.
		                	if (armasterList.get(0).low_credit_alert > ArmasterCreditList.get(0).credit_onhand) {
		                		// Strip a trailing ".0" from whole amounts.
		                		String balance = Double.toString(ArmasterCreditList.get(0).credit_onhand);
		                		// Double.toString(50.0) gives "50.0", which is shown as "50"; 50.5
		                		// stays "50.5".
		                		if (balance.endsWith(".0"))
		                			balance = balance.substring(0, balance.length() - 2);
		                        _agentCreditBalance = balance;

		                		// Allow to show alert.
		                        result = true;
		                	}
		                }
                	}
                }
            }
            catch (Exception ex) {
                _exception = ex;
                // null marks failure; onPostExecute checks _exception first and also null-checks
                // result before testing it.
                result = null;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = TransferAgentActivity.this;

            // An exception message takes priority over cancellation and over the balance outcome.
            if (_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            else if (isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }
            else {
            	if (result != null && result) {
            		_agentCreditBalanceTextView.setText("Agent Credit Balance: " + _agentCreditBalance);            		
            	}
            	else {
            		// Uses GONE rather than INVISIBLE, so the view stops taking layout space when
            		// no alert applies.
            		_agentCreditBalanceTextView.setVisibility(View.GONE);
            	}
            }
        }
    }

	/**
	 * Runs three checks in order and stops at the first that fails: the target agent code must
	 * have an account, the distributor must hold enough credit, and the user's agent credit must
	 * cover the amount. Only then is transferAgentCredit called with the user id, target code and
	 * amount, and its Boolean becomes the result; null means the run stopped early or threw.
	 */
	private class TransferAgentTask extends AsyncTask<String, Integer, Boolean> {
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... param) {
            Boolean result = null;

            try {
                ArmasterBLL armasterBLL = new ArmasterBLL(TransferAgentActivity.this);
                DistributorBLL distributorBLL = new DistributorBLL(TransferAgentActivity.this);
                
                Double transferCredit = 0.00;
                // The amount text has already passed transferAgent's validation, so this parse
                // repeats that work rather than guarding against bad input.
                if (!Util.StringIsNullOrEmpty(param[1]))
                	transferCredit = Double.parseDouble(param[1]);
            	
            	// See if user has entered a correct agent.
            	List<ArmasterInfo.Armaster> armasterList = armasterBLL.getArmasterByDbcode(param[0]);
                if (armasterList.size() <= 0)
                    _duplicateAgent = "This agent code not yet registered. Not allowed to transfer credit.";
                else {
                	_duplicateAgent = "";
                	
            		// The distributor and agent credit checks both use the user's own id; only the
            		// account lookup and the transfer target use the entered agent code.
            		boolean isDistributorCreditSufficient = distributorBLL.isDistributorCreditSufficient(_userId, transferCredit);
            		if (!isDistributorCreditSufficient)
            			_isDistributorCreditSufficient = "The distributor does not have enough credit. Not allowed to transfer credit.";
            		else {
            			_isDistributorCreditSufficient = "";
            			
                		boolean isAgentCreditSufficient = armasterBLL.isAgentCreditSufficient(_userId, transferCredit);
                		if (!isAgentCreditSufficient)
                			_isAgentCreditSufficient = "This agent does not have enough credit. Not allowed to transfer credit.";
                		else {
                			_isAgentCreditSufficient = "";
                			result = armasterBLL.transferAgentCredit(_userId, param[0], transferCredit);
                		}
            		}
	            }
            }
            catch (Exception ex) {
                _exception = ex;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = TransferAgentActivity.this;

            if (_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            else if (isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }
            else {
            	// Messages are tested in the same order as the background checks; the texts stored
            	// in the fields are never shown, only the string resources.
            	if (!"".equals(_duplicateAgent))
                    Toast.makeText(context, R.string.topUpCardHolderAgentNotFound, Toast.LENGTH_LONG).show();
            	else if (!"".equals(_isDistributorCreditSufficient))
                    Toast.makeText(context, R.string.transferAgentDistributorCreditNotSufficient, Toast.LENGTH_LONG).show();
            	else if (!"".equals(_isAgentCreditSufficient))
                    Toast.makeText(context, R.string.transferAgentAgentCreditNotSufficient, Toast.LENGTH_LONG).show();                    	
            	else {
            		// A false or null result with no message set shows nothing and keeps the
            		// screen open for another try; only a true result finishes the activity.
            		if (result != null && result) {
                        Toast.makeText(context, R.string.transferAgentTransferSaveSuccessMessage, Toast.LENGTH_LONG).show();
                        finish();
            		}
            	}
            }
        }
    }	
}
