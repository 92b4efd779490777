/*
 * Lets the signed-in user move money from a wallet or prepaid card held on their own account to
 * another wallet, choosing the source through a pay-mode spinner. The Next button or the save menu
 * item runs walletTransfer, which validates pay mode, destination, amount and PIN on the UI thread
 * and passes them to TransferWalletTask. The task checks the PIN, reads the wallet id and expiry
 * date stored for the chosen pay mode, checks the wallet balance and then asks ArmasterBLL to
 * transfer. Its outcome reaches the UI thread through the message fields it writes, which
 * onPostExecute reads in a fixed priority order.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class WalletTransferActivity extends SherlockActivity {

	/**
	 * Spinner entries. The first is a placeholder that walletTransfer rejects; the selected text
	 * is passed on as is, so the other three must match exactly the pay-mode strings compared in
	 * TransferWalletTask.
	 */
	private static final String[] _payMode = new String[] {
        "Please select", "FelmoPay", "Finexus Visa Prepaid", "Hot Wallet" };

	protected Button btnNext;
	protected Button btnBack;	
	protected Boolean _actionBarEnabled = true;
	protected RelativeLayout _mainViewGroup;

	protected Spinner _paymentModeSpinner;
	protected EditText _walletToEditText;
	protected EditText _transferAmountEditText;
	protected EditText _trxPinEditText;

	protected ProgressBar _searchProgressBar;

	protected String _userId = "";
	/**
	 * Set to a message by the background PIN check and tested first by onPostExecute.
	 */
	protected String _checkAgentRemittanceTopUpPin = "";
	protected String _checkWalletIDBlank = "";
	protected String _checkExpiryDateBlank = "";
	/**
	 * Wallet id and expiry date copied from the user's account for the chosen pay mode; both feed
	 * the balance check and the transfer call.
	 */
	protected String _walletID = "";
	protected String _expiryDate = "";
	protected String _checkBalance = "";
	/**
	 * Raw balance text returned by checkBalance; it is parsed as a double for the comparison and
	 * quoted as is in the insufficient-balance message.
	 */
	protected String _walletBalance = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_userId = Prefs.getUserUid(this);
		setContentView(R.layout.wallet_transfer);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);

		_paymentModeSpinner = (Spinner) findViewById(R.id.paymentModeSpinner);
		// Binds the fixed pay-mode array to the spinner, so the placeholder is the selection at
		// start and must be changed before a transfer can begin.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, _payMode);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_paymentModeSpinner.setAdapter(dataAdapter);
		_walletToEditText = (EditText) findViewById(R.id.walletToEditText);
		_transferAmountEditText = (EditText) findViewById(R.id.transferAmountEditText);
		_trxPinEditText = (EditText) findViewById(R.id.trxPinEditText);
		
        btnBack = (Button) findViewById(R.id.btnBack);
        btnNext = (Button) findViewById(R.id.btnNext);
        // The Next button and the save menu item both lead to walletTransfer, so both paths get
        // the same validation.
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                walletTransfer();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	/**
	 * Checks the inputs in order: a real pay mode, a non-blank destination, an amount that parses
	 * and is above zero, and a non-blank PIN. Unlike the agent transfer, no minimum or multiple
	 * applies, so 0.5 is accepted. Each failure shows a toast, and a non-numeric amount shows the
	 * same blank-amount message as an empty one.
	 */
	private void walletTransfer() {
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else {
			String walletTo = _walletToEditText.getText().toString().trim();
			String transferAmountString = _transferAmountEditText.getText().toString().trim();
			String paymentMode = "";
			if (_payMode.length > 0)
				paymentMode = _paymentModeSpinner.getSelectedItem().toString().trim();

			if ("".equals(paymentMode) || "Please select".equals(paymentMode)) {
				Toast.makeText(this, getString(R.string.sendTransactionAgentPaymentModeBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(walletTo))
				Toast.makeText(this, getString(R.string.walletTransferWalletToBlank), Toast.LENGTH_LONG).show();
			else {
				Double transferAmount = 0.00;

				if (!"".equals(transferAmountString)) {
					try {
						transferAmount = Double.parseDouble(transferAmountString);
					}
					catch (NumberFormatException e) {
						Toast.makeText(this, getString(R.string.walletTransferAmountBlank), Toast.LENGTH_LONG).show();
						return;
					}

					if (transferAmount == 0.00) {
						Toast.makeText(this, getString(R.string.walletTransferAmountBlank), Toast.LENGTH_LONG).show();
					}
					else if (transferAmount < 0.00) {
						Toast.makeText(this, getString(R.string.walletTransferTransferAmountNegative), Toast.LENGTH_LONG).show();
					}				
					else {
						String trxPin = _trxPinEditText.getText().toString().trim();

						if ("".equals(trxPin)) {
							if ("".equals(paymentMode) || "Please select".equals(paymentMode)) {
								Toast.makeText(this, getString(R.string.walletTransferTrxPinBlank), Toast.LENGTH_LONG).show();
							}
							else {
								Toast.makeText(this, getString(R.string.walletTransferTrxPinBlank), Toast.LENGTH_LONG).show();																	
							}
						}
						else {
							TransferWalletTask transferWalletTask = new TransferWalletTask();
							// The parameter order is fixed: pay mode at index 0, destination at 1,
							// amount text at 2 and PIN at 3. TransferWalletTask reads them by
							// those indexes.
							transferWalletTask.execute(paymentMode, walletTo, transferAmountString, trxPin);									
						}
					}
				}
	            else {
	                Toast.makeText(this, getString(R.string.walletTransferAmountBlank), Toast.LENGTH_LONG).show();												
				}
			}
        }
	}

	/**
	 * Also disables the Next button, so a second tap cannot start another task while one is
	 * running; the Back button stays active.
	 */
	private void setEnabled(Boolean enabled) {
		_mainViewGroup.setEnabled(enabled);
		btnNext.setEnabled(enabled);
		_actionBarEnabled = enabled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		// Reuses the agent transfer screen's menu, so its cancel and save items work here too.
		inflater.inflate(R.menu.transfer_agent_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		if (_actionBarEnabled) {
			switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					break;
				case R.id.cancelMenu:
					finish();
					break;
				case R.id.saveMenu:
					walletTransfer();
					break;

				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}

		return result;
	}

	/**
	 * Returns the String from transferWallet, or null when a check stops the run or an exception
	 * is thrown. Each failed check writes its own message field before the run ends, and
	 * onPostExecute uses those fields to choose the toast.
	 */
	private class TransferWalletTask extends AsyncTask<String, Integer, String> {
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... param) {
            String result = null;

            try {
                ArmasterBLL armasterBLL = new ArmasterBLL(WalletTransferActivity.this);
                
				Double transferAmount = 0.00;
				// walletTransfer has already checked that this text parses, so the parse here
				// repeats that work.
				if (!Util.StringIsNullOrEmpty(param[2]))
					transferAmount = Double.parseDouble(param[2]);

                // The PIN is checked before any account or balance lookup; when it fails, nothing
                // else runs and result stays null.
                boolean checkAgentRemittanceTopUpPin = armasterBLL.checkAgentRemittanceTopUpPin(_userId, param[3]);
                if (!checkAgentRemittanceTopUpPin)
                	_checkAgentRemittanceTopUpPin = "Incorrect Security Pin.";
                else {
                	_checkAgentRemittanceTopUpPin = "";
                	// Cleared here so a message from an earlier attempt does not block this one.
                	_checkBalance = "";
                	_checkWalletIDBlank = "";
                	_checkExpiryDateBlank = "";

                	// Only the first account returned is used for the wallet fields.
                	List<ArmasterInfo.Armaster> armaster = armasterBLL.getArmasterByDbcode(_userId);
                    if (armaster.size() > 0) {
                    	// Each pay mode reads its own pair of id and expiry fields; an empty id or
                    	// expiry date stops the run with a message naming that pay mode.
                    	if ("FelmoPay".equals(param[0])) {
                    		if ("".equals(armaster.get(0).felmo_wallet_id)) {
                            	_checkWalletIDBlank = "FelmoPay - URN/ Wallet ID/ Visa Card No. is empty. Please define under My Account.";
                            	return result;
                        	}
                        	_walletID = armaster.get(0).felmo_wallet_id;

                        	if ("".equals(armaster.get(0).felmo_wallet_expdt)) {
                            	_checkExpiryDateBlank = "FelmoPay - Expiry Date is empty. Please define under My Account.";
                            	return result;
                        	}
                        	_expiryDate = armaster.get(0).felmo_wallet_expdt;                    		
                    	}
                    	else if ("Finexus Visa Prepaid".equals(param[0])) {
                    		if ("".equals(armaster.get(0).finexus_wallet_id)) {
                            	_checkWalletIDBlank = "Finexus Visa Prepaid - URN/ Visa Card No. is empty. Please define under My Account.";
                            	return result;
                        	}
                        	_walletID = armaster.get(0).finexus_wallet_id;

                        	if ("".equals(armaster.get(0).finexus_wallet_expdt)) {
                            	_checkExpiryDateBlank = "Finexus Visa Prepaid - Expiry Date is empty. Please define under My Account.";
                            	return result;
                        	}
                        	_expiryDate = armaster.get(0).finexus_wallet_expdt;                    		                    		
                    	}
                    	else if ("Hot Wallet".equals(param[0])) {
                    		if ("".equals(armaster.get(0).hot_wallet_id)) {
                            	_checkWalletIDBlank = "Hot Wallet - Wallet ID is empty. Please define under My Account.";
                            	return result;
                        	}
                        	_walletID = armaster.get(0).hot_wallet_id;

                        	if ("".equals(armaster.get(0).hot_wallet_expdt)) {
                            	_checkExpiryDateBlank = "Hot Wallet - Expiry Date is empty. Please define under My Account.";
                            	return result;
                        	}
                        	_expiryDate = armaster.get(0).hot_wallet_expdt;                    		                    		
                    	}
                    	
	        			// Get wallet amount.
						String walletBalance = armasterBLL.checkBalance(_walletID, _expiryDate);
						// checkBalance answers with the text "No Record Found" when there is no
						// balance record; any other text is taken as the balance.
						if (!"No Record Found".equals(walletBalance)) {
							_walletBalance = walletBalance;
							
							// An empty balance text skips the comparison and lets the transfer go
							// ahead.
							if (!Util.StringIsNullOrEmpty(_walletBalance)) {
								double walletValue = Double.parseDouble(_walletBalance);

								// Check if walletValue is less than requested transfer amount.
								if (walletValue < transferAmount) {
									// For example, a balance text of "50.00" against an amount of
									// 80 gives 50.0 < 80, so the run stops with this message
									// quoting the raw text "50.00".
									_checkBalance = "Your wallet/ prepaid card balance (RM" + _walletBalance + ") is not sufficient. Unable to proceed transaction.";
									return result;											
								}
							}
							
						}
						else if ("No Record Found".equals(walletBalance)) {
							_checkBalance = "Your wallet/ prepaid card has no balance. Unable to proceed transaction.";
							return result;
						}
						
                    	// The destination goes through as the entered text and the amount as the
                    	// parsed double; the wallet id and expiry come from the fields set above.
                    	result = armasterBLL.transferWallet(_userId, param[0], _walletID, _expiryDate, param[1], transferAmount);
                    }
                    else {
                    	_checkWalletIDBlank = "No pay mode information found. Please define under My Account.";
                    	return result;
                    }                	
                }
            }
            catch (Exception ex) {
                // result stays null here, and onPostExecute shows the exception's message instead
                // of any check message.
                _exception = ex;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = WalletTransferActivity.this;

            // An exception's message outranks every check message, and cancellation comes next.
            if (_exception != null) {
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            else if (isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }
            else {
            	// The PIN message takes priority over the wallet and balance messages.
            	if (!"".equals(_checkAgentRemittanceTopUpPin))
                    Toast.makeText(context, _checkAgentRemittanceTopUpPin, Toast.LENGTH_LONG).show();
            	else if (!"".equals(_checkWalletIDBlank))
                    Toast.makeText(context, _checkWalletIDBlank, Toast.LENGTH_LONG).show();
            	else if (!"".equals(_checkExpiryDateBlank))
                    Toast.makeText(context, _checkExpiryDateBlank, Toast.LENGTH_LONG).show();
            	else if (!"".equals(_checkBalance)) {
                    Toast.makeText(context, _checkBalance, Toast.LENGTH_LONG).show();        		
            	}
            	else {
            		// Any non-null result other than "Fail" counts as success. Both success and
            		// "Fail" close the screen, while a null result with no message set leaves it
            		// open.
            		if (result != null && !"Fail".equals(result)) {
                        Toast.makeText(context, R.string.walletTransferSaveSuccessMessage, Toast.LENGTH_LONG).show();
                        finish();
            		}
            		else if (result != null && "Fail".equals(result)) {
                        Toast.makeText(context, R.string.walletTransferSaveFailMessage, Toast.LENGTH_LONG).show();
                        finish();            		
            		}
            	}
            }
        }
    }	
}
