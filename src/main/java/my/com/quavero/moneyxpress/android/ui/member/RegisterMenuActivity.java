/*
 * Shows a menu for one person whose details arrive as intent extras. It passes those same extras
 * on to the KYC, card-holder and agent registration screens, each started for a result.
 * onActivityResult stores the KYC number, member number or dbcode that comes back, shows its
 * label, turns off the finished registration button and turns on the reports that need that value.
 * The three report tasks call MemberBLL off the main thread with the stored numbers and open the
 * returned string in a PDF viewer. Most button actions first check for a network connection and
 * stop with a toast when there is none.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.net.NetUtil.ConnectionPreference;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.member.MemberBLL;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.DefineTelcoCommActivity;
import my.com.quavero.moneyxpress.android.ui.armaster.RecruitAgentActivity;
import my.com.quavero.moneyxpress.android.ui.kyc.RegisterKYCActivity;

/**
 * Keeps the person's details as copied fields so every registration launch can re-send the same
 * twenty extras. It also keeps the numbers returned by those registrations so the report buttons
 * can use them later.
 */
public class RegisterMenuActivity extends SherlockActivity {
	
	protected RelativeLayout _mainViewGroup;
	/**
	 * Shared by all three report tasks: shown in their onPreExecute and hidden again in their
	 * onPostExecute.
	 */
	protected ProgressBar _searchProgressBar;
	/**
	 * These three label groups stay GONE until onActivityResult receives the value each one shows.
	 */
	protected RelativeLayout _dbcodeViewGroup;
	protected TextView _dbcodeTextView;
	protected RelativeLayout _kycNoViewGroup;
	protected TextView _kycNoTextView;
	protected RelativeLayout _memberNoViewGroup;
	protected TextView _memberNoTextView;
	protected Button btnRegisterKYC;
	protected Button btnRegisterMAACardHolder;
	protected Button btnRecruitAgent;
	protected Button btnKYCReport;
	protected Button btnSIReport;
	protected Button btnCardHolderReport;
	/**
	 * Unlike most other actions, Back does not check the network; it only finishes this activity.
	 */
	protected Button btnNewRegistration;
	protected Button btnBackToMainMenu;
	protected Button btnBack;
	/**
	 * Gates onOptionsItemSelected: while false, every menu item is consumed by returning true
	 * without finishing or delegating.
	 */
	protected Boolean _actionBarEnabled = true;

	/**
	 * These empty defaults are overwritten in onCreate by getStringExtra, which returns null for
	 * any missing key, so after onCreate a field may hold null rather than "".
	 */
	protected String _fullName = "";
	protected String _icNo = "";
	protected String _passportNo = "";
	protected String _phoneCountryCode = "";
	protected String _phone = "";
	protected String _nationality = "";
	protected String _dateOfBirth = "";
	protected String _gender = "";
	protected String _fullAddress = "";
	protected String _postcode = "";
	protected String _state = "";
	protected String _country = "";
	/**
	 * The eight photo paths are never read here; they are only passed through to the registration
	 * screens.
	 */
	protected String _photoPath1 = "";
	protected String _photoPath2 = "";
	protected String _photoPath3 = "";
	protected String _photoPath4 = "";
	protected String _photoPath5 = "";
	protected String _photoPath6 = "";
	protected String _photoPath7 = "";
	protected String _photoPath8 = "";
	/**
	 * Filled by onActivityResult. _kycNo feeds both the KYC and SI reports, _memberNo feeds the
	 * card-holder report, and _dbcode is sent to DefineTelcoCommActivity. newRegistration and
	 * backToMainMenu clear all three before leaving.
	 */
	protected String _dbcode = "";
	protected String _kycNo = "";
	protected String _memberNo = "";
	protected Exception _exception = null;

	protected TextView _fullNameTextView;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_menu);

        // The home/up item this enables is handled in onOptionsItemSelected by finishing, like the
        // cancel item.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
     	
        _mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
        // Kept INVISIBLE rather than GONE, so the layout space is kept while no report task is
        // running.
        _searchProgressBar.setVisibility(View.INVISIBLE);
        _dbcodeViewGroup = (RelativeLayout)findViewById(R.id.dbcodeViewGroup);
        _dbcodeTextView = (TextView)findViewById(R.id.dbcodeTextView);
        _kycNoViewGroup = (RelativeLayout)findViewById(R.id.kycNoViewGroup);
        _kycNoTextView = (TextView)findViewById(R.id.kycNoTextView);
        _memberNoViewGroup = (RelativeLayout)findViewById(R.id.memberNoViewGroup);
        _memberNoTextView = (TextView)findViewById(R.id.memberNoTextView);
        // Hidden until a registration returns its number, so no empty labels show on first entry.
        _dbcodeViewGroup.setVisibility(View.GONE);
        _kycNoViewGroup.setVisibility(View.GONE);
        _memberNoViewGroup.setVisibility(View.GONE);
        btnRegisterKYC = (Button)findViewById(R.id.btnRegisterKYC);
        btnRegisterMAACardHolder = (Button)findViewById(R.id.btnRegisterMAACardHolder);
        btnRecruitAgent = (Button)findViewById(R.id.btnRecruitAgent);
        btnKYCReport = (Button)findViewById(R.id.btnKYCReport);
        btnSIReport = (Button)findViewById(R.id.btnSIReport);
        btnCardHolderReport = (Button)findViewById(R.id.btnCardHolderReport);
        btnNewRegistration = (Button)findViewById(R.id.btnNewRegistration);
        btnBackToMainMenu = (Button)findViewById(R.id.btnBackToMainMenu);
        btnBack = (Button)findViewById(R.id.btnBack);
        
        // Every extra read here is copied back out by registerKYC, registerMAACardHolder and
        // recruitAgent under the same key names. Those screens must therefore read the same keys.
        final Intent intent = getIntent();
        _fullName = intent.getStringExtra("fullName");
        _icNo = intent.getStringExtra("icNo");
        _passportNo = intent.getStringExtra("passportNo");
        _phoneCountryCode = intent.getStringExtra("phoneCountryCode");
        _phone = intent.getStringExtra("phone");
        _nationality = intent.getStringExtra("nationality");
        _dateOfBirth = intent.getStringExtra("dateOfBirth");
        _gender = intent.getStringExtra("gender");
        _fullAddress = intent.getStringExtra("fullAddress");
        _postcode = intent.getStringExtra("postcode");
        _state = intent.getStringExtra("state");
        _country = intent.getStringExtra("country");
        _photoPath1 = intent.getStringExtra("photoPath1");
        _photoPath2 = intent.getStringExtra("photoPath2");
        _photoPath3 = intent.getStringExtra("photoPath3");
        _photoPath4 = intent.getStringExtra("photoPath4");
        _photoPath5 = intent.getStringExtra("photoPath5");
        _photoPath6 = intent.getStringExtra("photoPath6");
        _photoPath7 = intent.getStringExtra("photoPath7");
        _photoPath8 = intent.getStringExtra("photoPath8");
        
        _fullNameTextView = (TextView)findViewById(R.id.fullNameTextView);
        // The leading space separates the value from its caption. If the extra is missing, Java
        // string concatenation renders the word "null".
        _fullNameTextView.setText(" "+_fullName);

        // The report buttons start disabled because each report needs a number that only exists
        // after its registration returns RESULT_OK.
        btnKYCReport.setEnabled(false);
        btnSIReport.setEnabled(false);
        btnCardHolderReport.setEnabled(false);
        
        this.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        this.btnNewRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newRegistration();
			}
		});

        this.btnBackToMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMainMenu();
			}
		});
        
        this.btnRegisterKYC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerKYC();
			}
		});

        this.btnRegisterMAACardHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerMAACardHolder();
			}
		});

        this.btnRecruitAgent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // The button text doubles as state. Once onActivityResult handles request code 3,
		        // the text becomes "Define Telco Commission". Later clicks then open
		        // DefineTelcoCommActivity with the name and returned dbcode instead of starting
		        // recruitment again. This branch makes no network check.
		        if("Define Telco Commission".equals(btnRecruitAgent.getText())) {
					final Intent intent = new Intent(RegisterMenuActivity.this, DefineTelcoCommActivity.class);
					intent.putExtra("fullName",_fullName);
					intent.putExtra("dbcode",_dbcode);	
					startActivity(intent);
		        }else{
		        	recruitAgent();
		        }
			}
		});

        this.btnKYCReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getKYCReport();
			}
		});

        this.btnSIReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSIReport();
			}
		});

        this.btnCardHolderReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCardHolderReport();
			}
		});
        
    }

	/**
	 * Checks connectivity, clears the three returned numbers and opens GeneralRegisterActivity.
	 * With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is brought forward and the
	 * activities above it, including this one, are finished.
	 */
	private void newRegistration() {
		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}
		_kycNo ="";
		_memberNo ="";
		_dbcode ="";

	    Intent intent = new Intent(this, GeneralRegisterActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}

	private void backToMainMenu() {
		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}
		_kycNo ="";
		_memberNo ="";
		_dbcode ="";

	    Intent intent = new Intent(this, MainActivity.class);
	    // CLEAR_TOP together with SINGLE_TOP keeps an existing MainActivity instance. It receives
	    // the intent through onNewIntent instead of being recreated, and everything above it is
	    // closed.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);
	}

	/**
	 * Forwards all twenty person extras unchanged. Request code 1 must match the KYC branch in
	 * onActivityResult, which reads "kyc_no" from the reply.
	 */
	private void registerKYC() {
		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}
		
        final Intent intent = new Intent(this, RegisterKYCActivity.class);
		intent.putExtra("fullName",_fullName);
		intent.putExtra("icNo",_icNo);
		intent.putExtra("passportNo",_passportNo);
		intent.putExtra("phoneCountryCode",_phoneCountryCode);
		intent.putExtra("phone",_phone);
		intent.putExtra("nationality",_nationality);
		intent.putExtra("dateOfBirth",_dateOfBirth);
		intent.putExtra("gender",_gender);
		intent.putExtra("fullAddress",_fullAddress);
		intent.putExtra("postcode",_postcode);
		intent.putExtra("state",_state);
		intent.putExtra("country",_country);
		intent.putExtra("photoPath1",_photoPath1);
		intent.putExtra("photoPath2",_photoPath2);
		intent.putExtra("photoPath3",_photoPath3);
		intent.putExtra("photoPath4",_photoPath4);
		intent.putExtra("photoPath5",_photoPath5);
		intent.putExtra("photoPath6",_photoPath6);
		intent.putExtra("photoPath7",_photoPath7);
		intent.putExtra("photoPath8",_photoPath8);
		// Started for a result so the returned KYC number can unlock the KYC and SI reports.
		startActivityForResult(intent, 1);
	}

	/**
	 * Same extras as registerKYC, but request code 2 routes the reply to the branch that reads
	 * "member_no".
	 */
	private void registerMAACardHolder() {
		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}
	    
        final Intent intent = new Intent(this, RegisterCardHolderActivity.class);
		intent.putExtra("fullName",_fullName);
		intent.putExtra("icNo",_icNo);
		intent.putExtra("passportNo",_passportNo);
		intent.putExtra("phoneCountryCode",_phoneCountryCode);
		intent.putExtra("phone",_phone);
		intent.putExtra("nationality",_nationality);
		intent.putExtra("dateOfBirth",_dateOfBirth);
		intent.putExtra("gender",_gender);
		intent.putExtra("fullAddress",_fullAddress);
		intent.putExtra("postcode",_postcode);
		intent.putExtra("state",_state);
		intent.putExtra("country",_country);
		intent.putExtra("photoPath1",_photoPath1);
		intent.putExtra("photoPath2",_photoPath2);
		intent.putExtra("photoPath3",_photoPath3);
		intent.putExtra("photoPath4",_photoPath4);
		intent.putExtra("photoPath5",_photoPath5);
		intent.putExtra("photoPath6",_photoPath6);
		intent.putExtra("photoPath7",_photoPath7);
		intent.putExtra("photoPath8",_photoPath8);
        startActivityForResult(intent, 2);
	}

	/**
	 * Same extras again. Request code 3 routes the reply to the branch that reads "dbcode" and
	 * switches this button to the telco-commission action.
	 */
	private void recruitAgent() {
		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}
	    
        final Intent intent = new Intent(this, RecruitAgentActivity.class);
		intent.putExtra("fullName",_fullName);
		intent.putExtra("icNo",_icNo);
		intent.putExtra("passportNo",_passportNo);
		intent.putExtra("phoneCountryCode",_phoneCountryCode);
		intent.putExtra("phone",_phone);
		intent.putExtra("nationality",_nationality);
		intent.putExtra("dateOfBirth",_dateOfBirth);
		intent.putExtra("gender",_gender);
		intent.putExtra("fullAddress",_fullAddress);
		intent.putExtra("postcode",_postcode);
		intent.putExtra("state",_state);
		intent.putExtra("country",_country);
		intent.putExtra("photoPath1",_photoPath1);
		intent.putExtra("photoPath2",_photoPath2);
		intent.putExtra("photoPath3",_photoPath3);
		intent.putExtra("photoPath4",_photoPath4);
		intent.putExtra("photoPath5",_photoPath5);
		intent.putExtra("photoPath6",_photoPath6);
		intent.putExtra("photoPath7",_photoPath7);
		intent.putExtra("photoPath8",_photoPath8);
        startActivityForResult(intent, 3);
	}
	
	/**
	 * Acts only on RESULT_OK; a cancelled screen leaves the menu unchanged. The code expects data
	 * to be non-null whenever the result is OK. For example, if RegisterKYCActivity returns kyc_no
	 * "K100", the label shows " K100", Register KYC is disabled, and the KYC and SI reports are
	 * enabled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {
	    	if (requestCode == 1) {
	    		_kycNo = data.getStringExtra("kyc_no");
	    		_kycNoTextView.setText(" "+_kycNo);
	    		_kycNoViewGroup.setVisibility(View.VISIBLE);
	    		// Disabling the button stops a second KYC registration for the same person from
	    		// this menu.
	    		btnRegisterKYC.setEnabled(false);
	            btnKYCReport.setEnabled(true);
	            btnSIReport.setEnabled(true);
	    	}
	    	
	    	if (requestCode == 2) {
	    		_memberNo = data.getStringExtra("member_no");
	    		_memberNoTextView.setText(" "+_memberNo);
	    		_memberNoViewGroup.setVisibility(View.VISIBLE);
	    		// The card-holder report becomes available only here, because it is generated from
	    		// _memberNo.
	    		btnRegisterMAACardHolder.setEnabled(false);
	            btnCardHolderReport.setEnabled(true);
	    	}
	    	
	    	if (requestCode == 3) {
	    		_dbcode = data.getStringExtra("dbcode");
	    		_dbcodeTextView.setText(" "+_dbcode);
	    		_dbcodeViewGroup.setVisibility(View.VISIBLE);
	    		// The button stays enabled but changes meaning; its click listener compares
	    		// against this exact text, so the two strings must stay identical.
	    		btnRecruitAgent.setText("Define Telco Commission");
	    	}
	    }
	}

	/**
	 * A new task is built on every click because an AsyncTask instance can be executed only once.
	 */
	private void getKYCReport() {
		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		// The task reads _kycNo from the outer activity on its background thread, so the value
		// used is whatever the field holds when doInBackground runs.
		GetKYCReportTask getKYCReportTask = new GetKYCReportTask();
		getKYCReportTask.execute();
	}

	private void getSIReport() {
		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		// The SI report is generated from _kycNo as well, which is why it is enabled by the KYC
		// result rather than by a separate registration.
		GetSIReportTask getSIReportTask = new GetSIReportTask();
		getSIReportTask.execute();
	}

	/**
	 * Uses _memberNo, which is set only by the request-code-2 result.
	 */
	private void getCardHolderReport() {
		if (!NetUtil.checkNetworkConnection(this, ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			return;
		}

		GetCardHolderReportTask getCardHolderReportTask = new GetCardHolderReportTask();
		getCardHolderReportTask.execute();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
        // Returning true makes the inflated action bar menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;

    	// When disabled, result stays true, so the event counts as handled even though nothing
    	// happens.
    	if(_actionBarEnabled){
	        switch (item.getItemId()) {
		        case R.id.cancelMenu:
		        	finish();
		            break;
		        // The up arrow finishes this screen, returning to the previous one instead of
		        // navigating to a parent activity.
		        case android.R.id.home:
		        	finish();
		            break;
		        default:
		            // Unrecognised items go to the superclass, and its return value is passed
		            // back.
		            result = super.onOptionsItemSelected(item);
	        }
    	}
        return result;
    }
    
    /**
     * Generates the card-holder report for the stored member number and opens it. Its own
     * _exception field shadows the activity's field of the same name. doInBackground sets it and
     * onPostExecute reads it on the UI thread.
     */
    private class GetCardHolderReportTask extends AsyncTask<String, Integer, String> {
    	private Exception _exception = null;
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
        	// Stays null when the MemberBLL call throws, so onPostExecute must check _exception
        	// before looking at the result.
        	String result = null;
        	
        	try {
                MemberBLL memberBLL = new MemberBLL(RegisterMenuActivity.this);
                // Any exception from the MemberBLL call is caught and stored, not thrown, so
                // doInBackground always returns normally.
                result = memberBLL.generateCardHolderReport(_memberNo);        		
        	}catch (Exception e) {
        		_exception = e;
    		}
        	
        	return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            _searchProgressBar.setVisibility(View.INVISIBLE);
            Context context = RegisterMenuActivity.this;
            
            // The checks run in order: a stored exception shows its message first, then
            // cancellation, then a non-empty result opens the viewer. Anything else, such as null
            // or "", falls through to the fail toast.
            if(_exception != null){
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }else if(this.isCancelled()){
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }else if(result != null && !"".equals(result)) {
            	 Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
   			     // The result is taken as a URI string; if no installed app handles
   			     // application/pdf, startActivity throws ActivityNotFoundException, which is
   			     // caught below and shown as the fail message.
   			     intent.setDataAndType(Uri.parse(result), "application/pdf");
   			     // CLEAR_TOP is set on the viewer intent so that, if the viewer activity already
   			     // sits in this task, the activities above it are cleared.
   			     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 try {
                     startActivity(intent);
                 } catch (ActivityNotFoundException e) {
                     Toast.makeText(context, R.string.cardHolderReportFailMessage, Toast.LENGTH_LONG).show();
                 }
            }else{
                // Covers a null or empty string from MemberBLL that was not caused by an
                // exception.
                Toast.makeText(context, R.string.cardHolderReportFailMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same flow as the card-holder task, but it calls generateKYCReport with _kycNo and uses the
     * KYC fail message in both failure paths.
     */
    private class GetKYCReportTask extends AsyncTask<String, Integer, String> {
    	private Exception _exception = null;
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
        	String result = null;
        	
        	try {
                MemberBLL memberBLL = new MemberBLL(RegisterMenuActivity.this);
                // _kycNo is non-empty only after a KYC registration returns OK, which is also when
                // this button is enabled.
                result = memberBLL.generateKYCReport(_kycNo);        		
        	}catch (Exception e) {
        		_exception = e;
    		}
        	
        	return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            _searchProgressBar.setVisibility(View.INVISIBLE);
            Context context = RegisterMenuActivity.this;
            
            if(_exception != null){
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }else if(this.isCancelled()){
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }else if(result != null && !"".equals(result)) {
            	 // An empty result never reaches this point, because "" is screened out above
            	 // along with null.
            	 Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
   			     intent.setDataAndType(Uri.parse(result), "application/pdf");
   			     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 try {
                     startActivity(intent);
                 } catch (ActivityNotFoundException e) {
                     // A missing PDF viewer shows the same KYC fail message as an empty result, so
                     // the user cannot tell the two cases apart.
                     Toast.makeText(context, R.string.kycReportFailMessage, Toast.LENGTH_LONG).show();
                 }
            }else{
                Toast.makeText(context, R.string.kycReportFailMessage, Toast.LENGTH_LONG).show();
            }
        }        
    }

    /**
     * Mirrors GetKYCReportTask, including the input _kycNo, but calls generateSIReport and reports
     * failures with the SI fail message.
     */
    private class GetSIReportTask extends AsyncTask<String, Integer, String> {
    	private Exception _exception = null;
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
        	String result = null;
        	
        	try {
                MemberBLL memberBLL = new MemberBLL(RegisterMenuActivity.this);
                // The SI report shares its input with the KYC report; only the MemberBLL method
                // differs.
                result = memberBLL.generateSIReport(_kycNo);        		
        	}catch (Exception e) {
        		_exception = e;
    		}
        	
        	return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            _searchProgressBar.setVisibility(View.INVISIBLE);
            Context context = RegisterMenuActivity.this;
            
            if(_exception != null){
                // The exception message is shown as given, so the text the user sees depends on
                // what MemberBLL throws.
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }else if(this.isCancelled()){
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }else if(result != null && !"".equals(result)) {
            	 Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
   			     intent.setDataAndType(Uri.parse(result), "application/pdf");
   			     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 try {
                     startActivity(intent);
                 } catch (ActivityNotFoundException e) {
                     // Both failure paths below use the SI fail message, matching the pattern of
                     // the other two tasks.
                     Toast.makeText(context, R.string.siReportFailMessage, Toast.LENGTH_LONG).show();
                 }
            }else{
                Toast.makeText(context, R.string.siReportFailMessage, Toast.LENGTH_LONG).show();
            }
        }        
    }
	
}
