/*
 * Collects the payout side of a KYC registration: payment mode, bank or payout agent, branch,
 * address and account number. It then sends them together with the holder and beneficiary details,
 * which arrive as intent extras from earlier screens, in one registration call. onCreate copies
 * the extras and starts GetPaymentModeTask, whose result fills the payment mode spinner and chains
 * into getAgent; GetAgentTask then loads the agent rows into _agentList and fills the bank or
 * agent spinner. Spinner listeners cascade from there: a bank or agent choice rebuilds branches
 * through getBranch, and a branch choice rebuilds addresses through getAddress, both filtering
 * _agentList. registerKYC validates the selections and runs RegisterKYCTask, which maps them back
 * to an agent row for its IDs before calling the server.
 */
package my.com.quavero.moneyxpress.android.ui.kyc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.kyc.KycBLL;
import my.com.quavero.moneyxpress.android.info.kyc.AgentInfo;
import my.com.quavero.moneyxpress.android.info.kyc.CatalogueInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.RemittanceMainActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.SearchKycListActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;

/**
 * 
 * Activity to register KYC
 *
 */
public class RegisterKYCNew4Activity extends SherlockActivity{
	/**
	 * Read by onOptionsItemSelected; while false, every menu item, including Up, is swallowed.
	 * setEnabled sets it false for the duration of a RegisterKYCTask run.
	 */
	protected Boolean _actionBarEnabled = true;
	protected ProgressBar _searchProgressBar;
	protected RelativeLayout _mainViewGroup;
	protected EditText _bankAccountNoEditText;
	protected TextView _fullNameTextView;
	/**
	 * The bank name spinner and the agent name spinner are both filled from the shared _agent
	 * list, and setVisible shows only one of them at a time, chosen by payment mode.
	 */
	protected Spinner _paymentModeSpinner,_bankNameSpinner,_agentNameSpinner,_branchSpinner,_addressSpinner;
	protected Button btnBack,btnRegister;
	//PersonA
	protected String _firstName = "",_middleName = "",_familyName = "",_passportNo = "",_phoneCountryCode = "",_phone ="",_nationality = "";
	/**
	 * Card holder fields are overwritten in onCreate with getStringExtra, which returns null for
	 * an absent key, so the "" defaults only survive if the caller supplies every extra; they are
	 * forwarded unchanged to registerKYCNewAPI.
	 */
	protected String _dateOfBirth = "",_gender = "",_fullAddress = "",_postcode = "",_city = "",_state = "",_country = "";
	protected String _photoPath1 = "",_photoPath2 = "",_passportIssueDate = "",_passportExpiryDate = "",_passportIssuePlace = "";
	protected String _remittancePurpose = "",_countryToRemit = "";
	//Beneficiary
	protected String _beneficiaryFirstName = "",_beneficiaryMiddleName = "",_beneficiaryFamilyName = "";
	protected String _beneficiaryAddress = "",_beneficiaryPhone = "",_beneficiaryRelationship = "";
	/**
	 * The four payout IDs (_locationID, _payoutAgentID, _bankBranchID, _bankID) are cleared and
	 * re-resolved from the matching agent row inside RegisterKYCTask, so the intent values for
	 * them are never sent.
	 */
	protected String _userId = "",_kycNo = "",_kycId = "",_locationID = "",_payoutAgentID = "",_bankBranchID = "",_bankID = "";
	protected String _occupation = "",_customerType = "",_employerType = "",_employerName = "",_fundSource = "";
	/**
	 * Catalogue values backing the payment mode spinner; the size() > 0 checks across the class
	 * use it as a sign that the spinner already has an adapter and a selected item.
	 */
	protected List<String> _paymentModeList=new ArrayList<String>();
	/**
	 * Distinct agent (or bank) names taken from _agentList, with "Please select" at index 0.
	 */
	protected List<String> _agent=new ArrayList<String>();
	protected List<String> _addressList=new ArrayList<String>();
	protected List<String> _branchList=new ArrayList<String>();
	/**
	 * Task handles are set to null again in onPostExecute and onCancelled of their tasks.
	 */
	protected GetPaymentModeTask _getPaymentModeTask = null;
	protected GetAgentTask _getAgentTask = null;
	/**
	 * Raw rows from the last successful GetAgentTask, one per agent, branch and address
	 * combination with their IDs; getAgent sets it to null before each fetch, so getBranch and
	 * getAddress find nothing while a fetch is pending.
	 */
	protected List<AgentInfo.Agent> _agentList = null;
	/**
	 * Containers shown or hidden by setVisible according to the selected payment mode.
	 */
	protected ViewGroup _bankNameViewGroup,_bankAccountNoViewGroup,_agentNameViewGroup,_branchViewGroup;
	/**
	 * _action "Edit KYC And Beneficiary" makes each list loader preselect the saved values;
	 * _remittance "True" sends the user to the KYC search list after a successful save.
	 */
	protected String _beneficiarySno = "",_action = "",_remittance = "";
	/**
	 * Payout values from an earlier save; used only to preselect spinners and fill the account
	 * number in edit mode.
	 */
	protected String _paymentMode = "",_bankAccountNo = "",_bankBranch = "",_bankName="",_agentName="",_agentAddress="";
	
	/**
	 * Binds views, copies all extras into fields, starts the payment mode fetch and attaches the
	 * listeners that drive the mode, then agent, then branch, then address cascade.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The stored user ID is sent as the first argument of the registration call.
		_userId = Prefs.getUserUid(this);
		setContentView(R.layout.register_kyc_new4);
		//get the action bar
		ActionBar actionBar=getSupportActionBar();
		// Enabling Up / Back navigation
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		this._mainViewGroup=(RelativeLayout)findViewById(R.id.mainViewGroup);
		this._bankNameViewGroup=(RelativeLayout)findViewById(R.id.bankNameViewGroup);
		this._branchViewGroup=(RelativeLayout)findViewById(R.id.branchViewGroup);
		this._bankAccountNoViewGroup=(RelativeLayout)findViewById(R.id.bankAccountNoViewGroup);
		this._agentNameViewGroup=(RelativeLayout)findViewById(R.id.agentNameViewGroup);
		this._searchProgressBar=(ProgressBar)findViewById(R.id.searchProgressBar);
		// Hidden until a task starts; each task shows it in onPreExecute and hides it again in
		// onPostExecute.
		this._searchProgressBar.setVisibility(View.INVISIBLE);
		this.btnRegister = (Button) findViewById(R.id.btnRegister);
		this.btnBack = (Button) findViewById(R.id.btnBack);
		
		
		
		Intent intent=this.getIntent();
		//Main action and edit action
		this._action=intent.getStringExtra("action");
		this._remittance = intent.getStringExtra("remittance");
		//Extra information for check current register page
		this._kycId = intent.getStringExtra("kycId");
		this._kycNo = intent.getStringExtra("kycNo");
		//For Card Holder
		this._firstName=intent.getStringExtra("firstName");
		this._middleName=intent.getStringExtra("middleName");
		this._familyName=intent.getStringExtra("familyName");
		this._passportNo=intent.getStringExtra("passportNo");
		this._phoneCountryCode = intent.getStringExtra("phoneCountryCode");
		this._phone=intent.getStringExtra("phone");
		this._nationality=intent.getStringExtra("nationality");
		this._dateOfBirth=intent.getStringExtra("dateOfBirth");
		this._gender=intent.getStringExtra("gender");
		this._fullAddress=intent.getStringExtra("fullAddress");
		this._postcode=intent.getStringExtra("postcode");
		this._city=intent.getStringExtra("city");
		this._state=intent.getStringExtra("state");
		this._country=intent.getStringExtra("country");
		this._photoPath1=intent.getStringExtra("photoPath1");
		this._photoPath2=intent.getStringExtra("photoPath2");
		this._passportIssueDate=intent.getStringExtra("passportIssueDate");
		this._passportExpiryDate=intent.getStringExtra("passportExpiryDate");
		this._passportIssuePlace=intent.getStringExtra("passportIssuePlace");
		this._remittancePurpose=intent.getStringExtra("remittancePurpose");
		this._occupation=intent.getStringExtra("occupation");
		this._customerType=intent.getStringExtra("customerType");
		this._employerType=intent.getStringExtra("employerType");
		this._employerName=intent.getStringExtra("employerName");
		this._fundSource=intent.getStringExtra("fundSource");

		//For Card Beneficary Holder
		this._beneficiarySno = intent.getStringExtra("beneficiarySno");
		this._countryToRemit=intent.getStringExtra("countryToRemit");
		this._beneficiaryFirstName=intent.getStringExtra("beneficiaryFirstName");
		this._beneficiaryMiddleName = intent.getStringExtra("beneficiaryMiddleName");
		this._beneficiaryFamilyName=intent.getStringExtra("beneficiaryFamilyName");
		this._beneficiaryAddress=intent.getStringExtra("beneficiaryAddress");
		this._beneficiaryPhone=intent.getStringExtra("beneficiaryPhone");
		this._beneficiaryRelationship=intent.getStringExtra("beneficiaryRelationship");
		this._paymentMode = intent.getStringExtra("paymentMode");
		this._bankAccountNo = intent.getStringExtra("bankAccountNo");
		this._payoutAgentID = intent.getStringExtra("payoutAgentID");
		this._locationID = intent.getStringExtra("locationID");
		this._bankBranch = intent.getStringExtra("bankBranch");
		this._bankBranchID = intent.getStringExtra("bankBranchID");
		this._bankID = intent.getStringExtra("bankID");
		this._bankName = intent.getStringExtra("bankName");
		this._agentName = intent.getStringExtra("agentName");
		this._agentAddress = intent.getStringExtra("agentAddress");

		this._fullNameTextView=(TextView)findViewById(R.id.fullNameTextView);
		this._paymentModeSpinner=(Spinner)findViewById(R.id.paymentModeSpinner);
		this._bankNameSpinner=(Spinner)findViewById(R.id.bankNameSpinner);
		this._bankAccountNoEditText=(EditText)findViewById(R.id.bankAccountNoEditText);
		this._agentNameSpinner=(Spinner)findViewById(R.id.agentNameSpinner);
		this._addressSpinner=(Spinner)findViewById(R.id.addressSpinner);
		this._branchSpinner=(Spinner)findViewById(R.id.branchSpinner);
		
		// Heading text gets a leading space and skips an empty middle name; for first name "F",
		// middle "", family "L" it shows " F L".
		if(!"".equals(_middleName))
		{
			this._fullNameTextView.setText(" "+this._firstName+" "+this._middleName+" "+this._familyName);
		}
		else
		{
			this._fullNameTextView.setText(" "+this._firstName+" "+this._familyName);
		}
		
		// The fetch runs asynchronously, so the adapter arrives in onPostExecute after these
		// listeners are attached.
		this.getPaymentMode();
		//payment mode change
		this._paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				setVisible();
				getAgent();
			}
			public void onNothingSelected(AdapterView<?> parent){
			}
		});
		//bank name changed
		this._bankNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				getBranch();
			}
			public void onNothingSelected(AdapterView<?> parent){
			}
		});
		//agent name changed
		this._agentNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				getBranch();
			}
			public void onNothingSelected(AdapterView<?> parent){
			}
		});
		
		//branch changed
		this._branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				getAddress();
			}
			public void onNothingSelected(AdapterView<?> parent){
			}
		});
		
		// Same validation and save path as the save menu item.
		this.btnRegister.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				registerKYC();
			}
		});
		
		this.btnBack.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
				finish();
			}
		});
 		
		// In edit mode the saved account number is filled in here; spinner preselection is
		// repeated in each loader once its list arrives.
		if("Edit KYC And Beneficiary".equals(_action))
		{
			setTitle("Edit KYC And Beneficiary");
			setKYC();
		}
		else if("Register More Beneficiary".equals(_action))
		{
			setTitle("Register More Beneficiary");
		}
	}
	
	/**
	 * Puts the saved payout values into the widgets; spinner positions come from indexOf on
	 * whatever the backing lists hold at call time. It also enables the register button.
	 */
	public void setKYC()
	{
		this._addressSpinner=(Spinner)findViewById(R.id.addressSpinner);
		this._bankAccountNoEditText.setText(_bankAccountNo);
		this._paymentModeSpinner.setSelection(_paymentModeList.indexOf(_paymentMode));
		if(!"".equals(_bankName))
			this._bankNameSpinner.setSelection(_agent.indexOf(_bankName));
		if(!"".equals(_agentName))
			this._agentNameSpinner.setSelection(_agent.indexOf(_agentName));
		if(!"".equals(_bankBranch))
			this._branchSpinner.setSelection(_branchList.indexOf(_bankBranch));
		if(!"".equals(_agentAddress))
			this._addressSpinner.setSelection(_addressList.indexOf(_agentAddress));
		
		btnRegister.setEnabled(true);
	}

	/**
	 * "Cash Pay" shows only the agent section; any other entry, including the "Please select"
	 * placeholder, shows the bank name and account number sections. The size check avoids reading
	 * the selection before an adapter exists.
	 */
	public void setVisible()
	{
		if(_paymentModeList.size() > 0)
		{
			String paymentModeStr = _paymentModeSpinner.getSelectedItem().toString().trim();
			if("Cash Pay".equals(paymentModeStr))
			{
				_bankNameViewGroup.setVisibility(View.GONE);
				_bankAccountNoViewGroup.setVisibility(View.GONE);
				_agentNameViewGroup.setVisibility(View.VISIBLE);
			}
			else
			{
				_bankNameViewGroup.setVisibility(View.VISIBLE);
				_bankAccountNoViewGroup.setVisibility(View.VISIBLE);
				_agentNameViewGroup.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Without a connection it only shows a toast and the payment mode spinner stays empty; the ""
	 * argument is not read by the task.
	 */
	public void getPaymentMode(){
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)){
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		}
		else{
			_getPaymentModeTask = new GetPaymentModeTask();
			_getPaymentModeTask.execute("");
		}
	}
	
	/**
	 * For a placeholder mode both name spinners share one single-entry "Please select" adapter.
	 * Otherwise the agent, branch and address lists are reset to the placeholder, _agentList is
	 * dropped, and the agents for that mode are fetched.
	 */
	public void getAgent(){
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)){
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
		}
		else{
			String paymentModeStr = "";
			if(_paymentModeList.size() > 0)
			{
				paymentModeStr = _paymentModeSpinner.getSelectedItem().toString().trim();
			}
			// toUpperCase makes the "NO DATA FOUND" test case-insensitive, so "No data found" is
			// also treated as no selection.
			if("".equals(paymentModeStr) || "Please select".equals(paymentModeStr) || "NO DATA FOUND".equals(paymentModeStr.toUpperCase())){
				this._agent.clear();
				this._agent.add("Please select");
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,this._agent);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				this._agentNameSpinner.setAdapter(adapter);
				this._bankNameSpinner.setAdapter(adapter);
				this._agentNameSpinner.setSelection(0);
				this._bankNameSpinner.setSelection(0);
			}
			else{
				this._agent.clear();
				this._agent.add("Please select");
				this._addressList.clear();
				this._addressList.add("Please select");
				this._branchList.clear();
				this._branchList.add("Please select");
				this._agentList = null;
				this._getAgentTask = new GetAgentTask();
				this._getAgentTask.execute(paymentModeStr);
			}
		}
	}
	
	/**
	 * Rebuilds _branchList from _agentList rows whose trimmed agent name equals the selected bank
	 * (non-cash) or agent (Cash Pay). For example, rows (X, B1, a1), (X, B1, a2) and (X, B2, a3)
	 * with X selected give ["Please select", "B1", "B2"]. Branches are stored untrimmed and
	 * without duplicates.
	 */
	public void getBranch(){
		this._branchList.clear();
		this._branchList.add("Please select");
		
		if(this._paymentModeList.size() > 0)
		{
			String paymentModeStr = this._paymentModeSpinner.getSelectedItem().toString().trim();			
			String agentName = "";
			if("Cash Pay".equals(paymentModeStr))
			{
				if(this._agent.size() > 0)
				{
					agentName = _agentNameSpinner.getSelectedItem().toString().trim();
				}
			}
			else
			{
				if(this._agent.size() > 0)
				{
					agentName = _bankNameSpinner.getSelectedItem().toString().trim();
				}
			}
			
			if(_agentList != null)
			{
				for(int i=0; i<_agentList.size(); i++)
				{
					AgentInfo.Agent agent = _agentList.get(i);
					if(agent != null)
					{
						if(agentName.equals(agent.agent.trim()))
						{ 
							if(!_branchList.contains(agent.branch))
								_branchList.add(agent.branch);
						}
					}
				}
			}
		}

		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,_branchList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this._branchSpinner.setAdapter(adapter);
		this._branchSpinner.setSelection(0);
		
		// In edit mode the saved branch is reselected after the list is rebuilt.
		if("Edit KYC And Beneficiary".equals(_action))
		{
			_branchSpinner.setSelection(_branchList.indexOf(_bankBranch));
		}
	}
	
	/**
	 * Rebuilds _addressList from rows matching the selected agent or bank name. A row qualifies
	 * when its trimmed branch equals the chosen branch, or when no branch is chosen ("" or "Please
	 * select"). With the rows above, branch B1 gives ["Please select", "a1", "a2"], and the
	 * placeholder branch lists a1, a2 and a3.
	 */
	public void getAddress(){
		this._addressList.clear();
		this._addressList.add("Please select");
		
		if(this._paymentModeList.size() > 0)
		{
			String paymentModeStr = this._paymentModeSpinner.getSelectedItem().toString().trim();			
			
			String agentName = "";
			String branch="";
			
			if("Cash Pay".equals(paymentModeStr))
			{
				if(this._agent.size() > 0)
				{
					agentName = _agentNameSpinner.getSelectedItem().toString().trim();
				}
			}
			else
			{
				if(this._agent.size() > 0)
				{
					agentName = _bankNameSpinner.getSelectedItem().toString().trim();
				}				
			}
			
			if(_branchList.size() > 0)
			{
				branch=_branchSpinner.getSelectedItem().toString().trim();
			}
			
			if(_agentList != null)
			{
				for(int i=0; i<_agentList.size(); i++)
				{
					AgentInfo.Agent agent = _agentList.get(i);
					if(agent != null)
					{
						if(agentName.equals(agent.agent.trim()) && (("".equals(branch) || branch.equals(agent.branch.trim())) || "".equals(branch) || "Please select".equals(branch)))
						{ 
							if(!_addressList.contains(agent.address))
								_addressList.add(agent.address);
						}
					}
				}
			}
		}

		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,_addressList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this._addressSpinner.setAdapter(adapter);
		this._addressSpinner.setSelection(0);
		
		// In edit mode the saved address is reselected after the list is rebuilt.
		if("Edit KYC And Beneficiary".equals(_action))
		{
			_addressSpinner.setSelection(_addressList.indexOf(_agentAddress));
		}
	}
	
	/**
	 * Reads the selections, turns branch and address placeholders into "", and checks in order:
	 * payment mode, then bank name and account number or agent name, then branch, then address.
	 * The first failing check shows a toast and stops. Only when all pass is RegisterKYCTask run
	 * with mode, bank name, account number, agent name, address and branch in that order.
	 */
	private void registerKYC(){
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)){
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else{
			String paymentModeStr = "";
			String bankName = "";
			String branch = "";
			String bankAccountNo = "";
			String agentName = "";
			String address = "";
			
			if(this._paymentModeList.size() > 0 && _paymentModeSpinner.getSelectedItem() != null)
			{
				paymentModeStr = _paymentModeSpinner.getSelectedItem().toString().trim();
			}
			
			// For Cash Pay, bankName and bankAccountNo stay ""; for any other mode, agentName
			// stays "".
			if("Cash Pay".equals(paymentModeStr))
			{
				if(this._agent.size() > 0)
				{
					agentName = _agentNameSpinner.getSelectedItem().toString().trim();
				}
			}
			else
			{
				if(this._agent.size() > 0)
				{
					bankName = _bankNameSpinner.getSelectedItem().toString().trim();
				}
				bankAccountNo = _bankAccountNoEditText.getText().toString().trim();
			}	
			
			if(this._branchList.size() > 0)
			{
				branch = _branchSpinner.getSelectedItem().toString().trim(); 
			}
			
			// An empty branch is what RegisterKYCTask compares against the row's branch when
			// resolving IDs.
			if("Please select".equals(branch))
			{
				branch = "";
			}
			
			
			if(this._addressList.size() > 0)
			{
				address = _addressSpinner.getSelectedItem().toString().trim(); 
			}
			
			if("Please select".equals(address))
			{
				address = "";
			}

			if("".equals(paymentModeStr) || "NO DATA FOUND".equals(paymentModeStr.toUpperCase()) || "Please select".equals(paymentModeStr)){
				Toast.makeText(this, getString(R.string.registerKYCPaymentModeBlank), Toast.LENGTH_LONG).show();
				return;
			}
			else if("Cash Pay".equals(paymentModeStr))
			{
				if("".equals(agentName) || "NO DATA FOUND".equals(agentName.toUpperCase()) || "Please select".equals(agentName))
				{
					Toast.makeText(this, getString(R.string.registerKYCAccountAgentNameBlank), Toast.LENGTH_LONG).show();
					return;
				}
			}
			else
			{
				if("".equals(bankName) || "NO DATA FOUND".equals(bankName.toUpperCase()) || "Please select".equals(bankName))
				{
					Toast.makeText(this, getString(R.string.registerKYCAccountBankNameBlank), Toast.LENGTH_LONG).show();
					return;
				}
				if("".equals(bankAccountNo)){
					Toast.makeText(this, getString(R.string.registerKYCAccountBankAccountNoBlank), Toast.LENGTH_LONG).show();
					return;
				}
			}

			// A branch is required only when the list holds a real entry after the placeholder.
			// For example, ["Please select"] skips the check, while ["Please select", "B1"] with
			// branch "" shows the branch toast.
			if(_branchList.size() > 1 && !"".equals(_branchList.get(1)))
			{
				if("".equals(branch) || "NO DATA FOUND".equals(branch.toUpperCase()) || "Please select".equals(branch))
				{
					Toast.makeText(this, getString(R.string.registerKYCBranchBlank), Toast.LENGTH_LONG).show();
				}
				else if(_addressList.size() > 1 && !"".equals(_addressList.get(1)))
				{
					if("".equals(address) || "NO DATA FOUND".equals(address.toUpperCase()) || "Please select".equals(address))
					{
						Toast.makeText(this, getString(R.string.registerKYCAccountAddressBlank), Toast.LENGTH_LONG).show();
					}
					else
					{
						// doInBackground reads these arguments by position, so their order must
						// match the params indexes used there.
						RegisterKYCTask registerKYCTask = new RegisterKYCTask();
						registerKYCTask.execute(paymentModeStr, bankName, bankAccountNo, agentName, address, branch);
					}
				}
				else
				{
					RegisterKYCTask registerKYCTask = new RegisterKYCTask();
					registerKYCTask.execute(paymentModeStr, bankName, bankAccountNo, agentName, address, branch);
				}
			}
			else
			{
				if(_addressList.size() > 1 && !"".equals(_addressList.get(1)))
				{
					if("".equals(address) || "NO DATA FOUND".equals(address.toUpperCase()) || "Please select".equals(address))
					{
						Toast.makeText(this, getString(R.string.registerKYCAccountAddressBlank), Toast.LENGTH_LONG).show();
					}
					else
					{
						RegisterKYCTask registerKYCTask = new RegisterKYCTask();
						registerKYCTask.execute(paymentModeStr, bankName, bankAccountNo, agentName, address, branch);
					}
				}
				else
				{
					RegisterKYCTask registerKYCTask = new RegisterKYCTask();
					registerKYCTask.execute(paymentModeStr, bankName, bankAccountNo, agentName, address, branch);
				}
			}
		}
	}

	//Enables or disables the form and the action bar; disabled while saving.
	private void setEnabled(Boolean value){
		this._mainViewGroup.setEnabled(value);
		this.btnRegister.setEnabled(value);
		// onOptionsItemSelected consults this flag before handling any menu item.
		this._actionBarEnabled = value;
	}

	/**
	 * Runs the registration off the UI thread: it disables the form, reads the photos, builds the
	 * full names, resolves payout IDs from _agentList and calls registerKYCNewAPI. onPostExecute
	 * then chooses the next screen from _remittance and _kycId.
	 */
	private class RegisterKYCTask extends AsyncTask<String, Integer, String>{
		/**
		 * Captured in doInBackground and reported in onPostExecute, because toasts need the UI
		 * thread.
		 */
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();

			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params){
			String result = null;
			
			try{
				KycBLL kycBLL=new KycBLL(RegisterKYCNew4Activity.this);
				byte[] imageData1=null,imageData2=null;
				FileInputStream imageStream;

				// An empty path sends null image data; otherwise one read() call fills a buffer
				// sized from File.length().
				if(!"".equals(_photoPath1))
				{
					File photo1File=new File(_photoPath1);
					int fileSize=(int)photo1File.length();
					imageStream=new FileInputStream(photo1File);
					imageData1 = new byte[fileSize];
					imageStream.read(imageData1);
					imageStream.close();
				}
				
				if(!"".equals(_photoPath2))
				{
					File photo2File=new File(_photoPath2);
					int fileSize=(int)photo2File.length();
					imageStream=new FileInputStream(photo2File); 
					imageData2 = new byte[fileSize];
					imageStream.read(imageData2);   
					imageStream.close();
				}

				// icNo is never assigned, so the call always receives an empty IC number.
				String icNo="";
				String fullName = "";
				// Same name-joining rule as the heading, without the leading space.
				if(!"".equals(_middleName))
				{
					fullName = _firstName + " " + _middleName + " " + _familyName;
				}
				else
				{
					fullName = _firstName + " " + _familyName;
				}
				String beneficiaryFullName = "";
				if(!"".equals(_beneficiaryMiddleName))
				{
					beneficiaryFullName = _beneficiaryFirstName + " " + _beneficiaryMiddleName + " " + _beneficiaryFamilyName;
				}
				else
				{
					beneficiaryFullName = _beneficiaryFirstName + " " + _beneficiaryFamilyName;
				}

				// Cleared first so that if no row matches, empty IDs are sent rather than the
				// values from the intent.
				_locationID = "";
				_payoutAgentID = "";
				_bankBranchID = "";
				_bankID = "";

				if(_agentList != null)
				{
					//Get Agent
					for(int i=0; i<_agentList.size(); i++)
					{
						AgentInfo.Agent agent = _agentList.get(i);

						if(agent != null)
						{
							// Cash Pay matches the agent name (params[3]); other modes match the
							// bank name (params[1]). Both also require exact, untrimmed equality
							// of address (params[4]) and branch (params[5]), and the first
							// matching row wins. An empty branch or address therefore only matches
							// a row whose own value is "".
							if("Cash Pay".equals(params[0]))
							{
								if(params[3].equals(agent.agent) && params[4].equals(agent.address) && params[5].equals(agent.branch))
								{ 
									_locationID = agent.locationid;
									_payoutAgentID = agent.payout_agent_id;
									_bankBranchID = agent.bank_branchid;
									_bankID = agent.bankid;
									break;
								}
							}
							else
							{
								if(params[1].equals(agent.agent) && params[4].equals(agent.address) && params[5].equals(agent.branch))
								{
									_locationID = agent.locationid;
									_payoutAgentID = agent.payout_agent_id;
									_bankBranchID = agent.bank_branchid;
									_bankID = agent.bankid;
									break;
								}
							}
						}
					}
				}

				// Argument mapping from params: [0] payment mode, [1] bank name, [5] branch, [2]
				// account number, [3] agent name, [4] address.
				result=kycBLL.registerKYCNewAPI(_userId,_kycNo,_kycId,_beneficiarySno,_firstName,_middleName,_familyName
						,fullName,_gender,_fullAddress,_city,_state,_country,_postcode,_phoneCountryCode,_phone,icNo,_passportNo,_passportIssuePlace,_passportIssueDate,_passportExpiryDate,_nationality,_dateOfBirth,_remittancePurpose,imageData1, imageData2
						, _beneficiaryFirstName, _beneficiaryMiddleName, _beneficiaryFamilyName, beneficiaryFullName
						, _beneficiaryAddress, _countryToRemit, _beneficiaryPhone, _beneficiaryRelationship, params[0], params[1], params[5], _bankBranchID, _bankID, params[2], params[3], params[4], _locationID, _payoutAgentID
						,_occupation,_customerType,_employerName,_employerType,_fundSource);
				
			}
			catch(Exception ex){
				// Any failure, including a photo read error, ends here and its message is shown as
				// a toast.
				_exception = ex;
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values){
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result){
			// The form is re-enabled in every outcome. An exception or cancellation shows a toast;
			// a null or empty result leaves the screen open with no message.
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);
			Context context = RegisterKYCNew4Activity.this;
			if(_exception != null){
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			else if(isCancelled()){
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			}
			else if(result == null || "".equals(result)){
			}
			else{
				// When not in remittance mode, an existing KYC (non-empty _kycId) means a
				// beneficiary was added and the user returns to RemittanceMainActivity. A new KYC
				// returns its number to the caller as "kyc_no" with RESULT_OK.
				if(!"True".equals(_remittance))
				{
					if(!"".equals(_kycId))
					{
						Toast.makeText(context, R.string.beneficiaryRegisterSaveSuccessMessage, Toast.LENGTH_LONG).show();
						//Intent to remittance page
						Context remittanceMainActivityContext = RegisterKYCNew4Activity.this;
						Intent remittanceMainActivityIntent = new Intent(remittanceMainActivityContext, RemittanceMainActivity.class);
						// CLEAR_TOP with SINGLE_TOP reuses an existing RemittanceMainActivity
						// instance and finishes the activities above it.
						remittanceMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(remittanceMainActivityIntent);
					}
					else
					{
						Toast.makeText(context, R.string.kycRegisterSaveSuccessMessage, Toast.LENGTH_LONG).show();

						//return the new KYC number to the caller
						Intent data=new Intent();
						data.putExtra("kyc_no", result);

						setResult(RESULT_OK, data);
						finish();
					}
				}
				else
				{
					//Intent to kyc page
					Context remittanceMainActivityContext = RegisterKYCNew4Activity.this;
					Intent remittanceMainActivityIntent = new Intent(remittanceMainActivityContext, SearchKycListActivity.class);
					remittanceMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(remittanceMainActivityIntent);
				}
			}
		}
	}
	
	/**
	 * Loads the "PTY" catalogue for _countryToRemit into _paymentModeList after the placeholder.
	 * On success it attaches the adapter, preselects the saved mode in edit mode, then calls
	 * setVisible and getAgent directly so the agents for the shown mode load.
	 */
	private class GetPaymentModeTask extends AsyncTask<String, Integer, List<CatalogueInfo.Catalogue>>{
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<CatalogueInfo.Catalogue> doInBackground(String... params){
			List<CatalogueInfo.Catalogue> result = null;
			
			try{
				KycBLL kycBLL=new KycBLL(RegisterKYCNew4Activity.this);
				
				// The list is reset before the request so entries from an earlier load are not
				// kept.
				_paymentModeList.clear();
				_paymentModeList.add("Please select");
				
				result=kycBLL.getCatalogue("PTY", _countryToRemit, "", "");
			}
			catch(Exception ex){
				_exception = ex;
			}

			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values){
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onCancelled(){
			_getPaymentModeTask = null;
		}
		
		@Override
		protected void onPostExecute(List<CatalogueInfo.Catalogue> result){
			super.onPostExecute(result);
			
			_getPaymentModeTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = RegisterKYCNew4Activity.this;
			
			// On failure Common.handleException reports the error and no adapter is attached.
			if(_exception != null){
				Common.handleException(context, _exception);
			}
			else{
				if(result.size() > 0)
				{
					for(int i=0; i<result.size(); i++)
					{
						CatalogueInfo.Catalogue catalogue = result.get(i);
						if(catalogue != null)
						{
							// Null entries are skipped; unlike agent names, duplicate values are
							// kept.
							_paymentModeList.add(catalogue.value);
						}
					}
				}
				
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(RegisterKYCNew4Activity.this,android.R.layout.simple_spinner_item,_paymentModeList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_paymentModeSpinner.setAdapter(adapter);
				_paymentModeSpinner.setSelection(0);
				
				if("Edit KYC And Beneficiary".equals(_action))
				{
					_paymentModeSpinner.setSelection(_paymentModeList.indexOf(_paymentMode));
				}
				
				setVisible();
				getAgent();
			}
		}
	}
	
	/**
	 * Fetches agent rows for the given payment mode and _countryToRemit. Rows are kept in
	 * _agentList only when the result is non-empty, and distinct names go into _agent. The adapter
	 * is attached to whichever name spinner matches the current mode.
	 */
	private class GetAgentTask extends AsyncTask<String, Integer, List<AgentInfo.Agent>>{
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<AgentInfo.Agent> doInBackground(String... params){
			List<AgentInfo.Agent> result = null;
			
			try{
				KycBLL kycBLL=new KycBLL(RegisterKYCNew4Activity.this);
				
				// params[0] is the payment mode read on the UI thread in getAgent.
				result=kycBLL.getAgent(params[0], _countryToRemit);
			}
			catch(Exception ex){
				_exception = ex;
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values){
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onCancelled(){
			_getAgentTask = null;
		}
		
		@Override
		protected void onPostExecute(List<AgentInfo.Agent> result){
			super.onPostExecute(result);
			
			_getAgentTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context context = RegisterKYCNew4Activity.this;
			
			if(_exception != null){
				Common.handleException(context, _exception);
			}
			else{
				if(result.size() > 0)
				{
					// On an empty result _agentList stays null from getAgent, so branch and
					// address lists keep only their placeholder.
					_agentList = result;
					for(int i=0; i<result.size(); i++)
					{
						AgentInfo.Agent agent = result.get(i);
						
						if(agent != null)
						{	
							// Several rows share one agent name, one row per branch and address,
							// so names are de-duplicated.
							if(!_agent.contains(agent.agent))
							{
								_agent.add(agent.agent);
							}
						}
					}
				}

				ArrayAdapter<String> adapter=new ArrayAdapter<String>(RegisterKYCNew4Activity.this,android.R.layout.simple_spinner_item,_agent);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				// The mode is read again at completion, so the adapter goes to the spinner for the
				// mode selected now rather than the one the fetch was started with.
				String PaymentMode = "";
				
				if(_paymentModeList.size() > 0)
				{
					PaymentMode = _paymentModeSpinner.getSelectedItem().toString().trim();
				}
				
				if("Cash Pay".equals(PaymentMode))
				{
					_agentNameSpinner.setAdapter(adapter);
					_agentNameSpinner.setSelection(0);
					if("Edit KYC And Beneficiary".equals(_action))
					{
						_agentNameSpinner.setSelection(_agent.indexOf(_agentName));
					}
				}
				else
				{
					_bankNameSpinner.setAdapter(adapter);
					_bankNameSpinner.setSelection(0);
					if("Edit KYC And Beneficiary".equals(_action))
					{
						_bankNameSpinner.setSelection(_agent.indexOf(_bankName));
					}
				}
			}
		}
	}
	/**
	 * MENU - add the menu items to the menu.
	**/
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Adds the save and cancel actions; returning true makes the menu show.
		this.getSupportMenuInflater().inflate(R.menu.register_kyc_actionbar, menu);
		return true;
	}
	
	/**
	 * MENU - Implement the Option Handlers for each menu item
	**/
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Returning true consumes the item; while _actionBarEnabled is false every item, including
		// Up, is consumed and nothing happens.
		boolean result = true;
		
		if(_actionBarEnabled){
			switch(item.getItemId()){
				// Up and cancel both close the screen without saving; save runs the same path as
				// the register button.
				case android.R.id.home:
					this.finish();
					break;
					
				case R.id.saveMenu:
					registerKYC();
					break;
				
				case R.id.cancelMenu:
					this.finish();
					break;
					
				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}
		
		return result;
	}
}
