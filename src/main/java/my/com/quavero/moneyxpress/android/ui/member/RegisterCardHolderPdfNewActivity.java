/*
 * Shows a member's name and member number taken from the launching intent, and lets the user build
 * that member's report as a PDF and open it in a viewer. onCreate reads every intent extra, fills
 * the two labels and wires both buttons. The report button checks for a network connection before
 * starting GetCardHolderReportTask. The task shows the progress bar, calls
 * MemberBLL.generateCardHolderReport with _memberNo off the UI thread, then hides the bar. It then
 * either shows a toast or hands the returned path to a PDF viewer chooser. The Back button returns
 * to MainActivity instead of the previous screen.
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.member.MemberBLL;
import my.com.quavero.moneyxpress.android.ui.MainActivity;

public class RegisterCardHolderPdfNewActivity extends SherlockActivity {
	
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	
    protected RelativeLayout _cardHolderNoViewGroup;
    protected TextView _cardHolderNoTextView;
	
	protected Button btnCardHolderReport;
	protected Button btnBack;
	
	/**
	 * Gates onOptionsItemSelected: while false, every item is reported as handled (result stays
	 * true) but nothing happens.
	 */
	protected Boolean _actionBarEnabled = true;
	
	protected TextView _fullNameTextView;
	/**
	 * These empty-string defaults last only until onCreate, which replaces each one with
	 * getStringExtra's result, so a missing extra leaves null here rather than "".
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
	protected String _photoPath1 = "";
	protected String _photoPath2 = "";
	protected String _photoPath3 = "";
	protected String _photoPath4 = "";
	protected String _photoPath5 = "";
	protected String _photoPath6 = "";
	protected String _photoPath7 = "";
	protected String _photoPath8 = "";
	protected String _dbcode = "";
	protected String _memberNo = "";
	
	protected Exception _exception = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_card_holder_pdf_new);
     
       /* Menggunakan Actionbar */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(View.INVISIBLE);
        
        _cardHolderNoViewGroup = (RelativeLayout) findViewById(R.id.cardHolderNoViewGroup);
        _cardHolderNoTextView = (TextView) findViewById(R.id.cardHolderNoTextView);
        
        btnCardHolderReport = (Button) findViewById(R.id.btnCardHolderReport);
        btnBack = (Button) findViewById(R.id.btnBack);
        
        Intent intent = getIntent();
        
        // _memberNo is the only extra the report request uses; it is passed unchanged to
        // generateCardHolderReport in the background task.
        _memberNo = (intent.getStringExtra("member_no"));
        
        _fullName = (intent.getStringExtra("fullName"));
        _icNo = intent.getStringExtra("icNo");
        _passportNo = (intent.getStringExtra("passportNo"));
        _phoneCountryCode = (intent.getStringExtra("phoneCountryCode"));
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
        
        _fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
        // The leading space separates the value from its label; string concatenation turns a
        // missing extra into the text "null".
        _fullNameTextView.setText(" " + _fullName);
        btnCardHolderReport.setEnabled(true);
        
        _cardHolderNoTextView.setText(" " + _memberNo);
		
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(RegisterCardHolderPdfNewActivity.this, MainActivity.class);
				// With CLEAR_TOP and SINGLE_TOP, if MainActivity is already in the back stack,
				// every activity above it is removed and the existing instance is reused instead
				// of a new one being created; finish() then drops this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		btnCardHolderReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getCardHolderReport();
			}
		});
	}
	
	private void getCardHolderReport(){		
		// Without a connection no task starts and only a toast is shown; each click with a
		// connection builds a new task, because an AsyncTask instance can execute only once.
		if (NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			GetCardHolderReportTask getCardHolderReportTask = new GetCardHolderReportTask();
			getCardHolderReportTask.execute();
		} 
		else {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();			
		}
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {    
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.general_register_actionbar, menu);
        // Returning true makes the inflated items appear in the action bar.
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        if (_actionBarEnabled) {        	
	        // Both the up arrow and the cancel item just close this screen; unknown items go to
	        // the superclass so its default handling still applies.
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; close this screen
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
	
	/**
	 * The String result is whatever generateCardHolderReport returns, used as a URI; it stays null
	 * when that call throws.
	 */
	private class GetCardHolderReportTask extends AsyncTask<String, Integer, String> {		
		/**
		 * Written on the background thread and read in onPostExecute on the UI thread; AsyncTask
		 * runs doInBackground before onPostExecute, so the value is set by the time it is read.
		 */
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			 
			MemberBLL memberBLL;
			String reportFilePath = null;
			
			try {				
				// The BLL is built inside the try, so a failure while constructing it is reported
				// the same way as a failure while generating the report.
				memberBLL = new MemberBLL(RegisterCardHolderPdfNewActivity.this);
				reportFilePath = memberBLL.generateCardHolderReport(_memberNo);
			} 
			catch (Exception e) {							
				// Catching every Exception keeps the task from crashing; the message is shown
				// later as a toast and reportFilePath stays null.
				_exception = e;
			}
			
			return reportFilePath;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
				
		}

		@Override
		protected void onPostExecute(String result) {
			// The bar is hidden before any branch runs, so it disappears on success, failure and
			// cancellation alike.
			_searchProgressBar.setVisibility(View.INVISIBLE);
			
			Context appContext = RegisterCardHolderPdfNewActivity.this;
			
			// The checks run in order: a stored exception wins over cancellation, and only then is
			// the result inspected.
			if(_exception != null) {
				Toast.makeText(appContext, _exception.getMessage(), Toast.LENGTH_LONG).show();
			} 
			else if(isCancelled()) {			
				Toast.makeText(appContext, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			}
			else if (result != null && !"".equals(result)) {
				// Open Viewer
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        // The string is parsed as a URI and tagged as application/pdf, so the chooser
		        // offers only apps registered for PDFs.
		        intent.setDataAndType(Uri.parse(result), "application/pdf");
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        
		        // The chooser makes the user pick a viewer each time; if no app can handle the
		        // intent, the exception is caught and nothing is shown.
		        Intent choose = Intent.createChooser(intent, "Open File");
		        try {		              
		          startActivity(choose);
		        } 
		        catch (ActivityNotFoundException e) {
		          // no PDF viewer available; ignore
		        }
			}
			else {				
				// Reached when generation returned null or "" without throwing.
				Toast.makeText(appContext, R.string.cardHolderReportFailMessage, Toast.LENGTH_LONG).show();
			}
		}			
		
	}
	
}
