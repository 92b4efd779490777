/*
 * Shows the per-telco commission settings for the record whose code arrives as the "dbcode" intent
 * extra, on a fixed grid of sixteen rows. Each row holds a telco name, a rate field, a unit label
 * and an image. On creation every row is hidden and a background search loads the stored list
 * through ArmasterBLL; list positions 0 to 15 fill and reveal rows 1 to 16, skipping null entries.
 * The save path reads all sixteen rows back into a 48-string array of name, rate and unit triples,
 * and a second background task parses the rates and sends them with the user id and code. Both
 * tasks disable the form through setEnabled and share one progress bar while they run.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.telco.TelcoCommInfo.TelcoComm;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

/**
 * All state lives in protected fields so the two inner AsyncTask classes can reach the views, the
 * code and the user id directly; the number in every field group names the same screen row, so
 * _telco3TextView, _commRate3EditText and _commRateUOM3TextView all belong to row 3.
 */
public class DefineTelcoCommActivity extends SherlockActivity {
	
	// Controls.
	protected RelativeLayout _mainViewGroup;
	/**
	 * Shared by both background tasks: each shows it in onPreExecute and hides it in
	 * onPostExecute.
	 */
	protected ProgressBar _searchProgressBar;
	/**
	 * Rate inputs, one per row. They are disabled in onCreate and filled only by the search; on
	 * save their trimmed text becomes the rate, parsed as a double with empty text meaning 0.00.
	 */
	protected EditText _commRate1EditText, _commRate2EditText, _commRate3EditText, _commRate4EditText,
		_commRate5EditText, _commRate6EditText, _commRate7EditText, _commRate8EditText, _commRate9EditText, _commRate10EditText,
		_commRate11EditText, _commRate12EditText, _commRate13EditText, _commRate14EditText, _commRate15EditText, _commRate16EditText;
	/**
	 * Unit labels beside each rate; the search writes comm_rate_uom into them and the save sends
	 * their trimmed text without any parsing.
	 */
	protected TextView _commRateUOM1TextView, _commRateUOM2TextView, _commRateUOM3TextView, _commRateUOM4TextView,
		_commRateUOM5TextView, _commRateUOM6TextView, _commRateUOM7TextView, _commRateUOM8TextView, _commRateUOM9TextView, _commRateUOM10TextView,
		_commRateUOM11TextView, _commRateUOM12TextView, _commRateUOM13TextView, _commRateUOM14TextView, _commRateUOM15TextView, _commRateUOM16TextView;
	/**
	 * Telco name labels, written by the search and read back as the name of each row on save.
	 */
	protected TextView _telco1TextView, _telco2TextView, _telco3TextView, _telco4TextView,
		_telco5TextView, _telco6TextView, _telco7TextView, _telco8TextView, _telco9TextView, _telco10TextView,
		_telco11TextView, _telco12TextView, _telco13TextView, _telco14TextView, _telco15TextView, _telco16TextView;
	/**
	 * Row containers. All start GONE, and a row becomes VISIBLE only when the search returns a
	 * non-null entry at the matching list position.
	 */
	protected RelativeLayout _telco1ViewGroup, _telco2ViewGroup, _telco3ViewGroup, _telco4ViewGroup,
		_telco5ViewGroup, _telco6ViewGroup, _telco7ViewGroup, _telco8ViewGroup, _telco9ViewGroup, _telco10ViewGroup,
		_telco11ViewGroup, _telco12ViewGroup, _telco13ViewGroup, _telco14ViewGroup, _telco15ViewGroup, _telco16ViewGroup;
	/**
	 * btnDefine is hidden in onCreate; a click on it runs defineTelcoComm, while btnBack only
	 * closes the screen.
	 */
	protected Button btnDefine, btnBack;
	/**
	 * Gate read by onOptionsItemSelected: false while a task runs so action bar presses are
	 * swallowed, true again once a task completes.
	 */
	protected Boolean _actionBarEnabled = true;
	
	// Variables.
	protected String _dbcode = "";
	protected String _fullName = "";
	/**
	 * Read from Prefs in onCreate and used only as the first argument of defineArTelcoComm.
	 */
	protected String _userId = "";
	
	// Background task for pulling control data.
	protected SearchTask _searchTask = null;
	
	// Implementation.
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Order matters here: the user id and layout come first, then views are looked up, hidden
		// or disabled, and only after the listeners are wired does search start the background
		// load, since the search task writes into these views.
		super.onCreate(savedInstanceState);
		
		_userId = Prefs.getUserUid(this);
		
		setContentView(R.layout.define_telco_comm);
		
		// Shows the up arrow; its press arrives as android.R.id.home in onOptionsItemSelected,
		// which closes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Get the controls.
		_mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
		// The sixteen row containers are looked up once so the search can reveal them later
		// without another lookup.
		_telco1ViewGroup = (RelativeLayout)findViewById(R.id.telco1ViewGroup);
		_telco2ViewGroup = (RelativeLayout)findViewById(R.id.telco2ViewGroup);
		_telco3ViewGroup = (RelativeLayout)findViewById(R.id.telco3ViewGroup);
		_telco4ViewGroup = (RelativeLayout)findViewById(R.id.telco4ViewGroup);
		_telco5ViewGroup = (RelativeLayout)findViewById(R.id.telco5ViewGroup);
		_telco6ViewGroup = (RelativeLayout)findViewById(R.id.telco6ViewGroup);
		_telco7ViewGroup = (RelativeLayout)findViewById(R.id.telco7ViewGroup);
		_telco8ViewGroup = (RelativeLayout)findViewById(R.id.telco8ViewGroup);
		_telco9ViewGroup = (RelativeLayout)findViewById(R.id.telco9ViewGroup);
		_telco10ViewGroup = (RelativeLayout)findViewById(R.id.telco10ViewGroup);
		_telco11ViewGroup = (RelativeLayout)findViewById(R.id.telco11ViewGroup);
		_telco12ViewGroup = (RelativeLayout)findViewById(R.id.telco12ViewGroup);
		_telco13ViewGroup = (RelativeLayout)findViewById(R.id.telco13ViewGroup);
		_telco14ViewGroup = (RelativeLayout)findViewById(R.id.telco14ViewGroup);
		_telco15ViewGroup = (RelativeLayout)findViewById(R.id.telco15ViewGroup);
		_telco16ViewGroup = (RelativeLayout)findViewById(R.id.telco16ViewGroup);
		
		// Hidden until a task's onPreExecute shows it; INVISIBLE keeps its layout space so the
		// form does not shift when it appears.
		_searchProgressBar.setVisibility(View.INVISIBLE);
		
		// Every row starts GONE and takes no space, so a code with three stored telcos ends up
		// showing exactly three rows.
		_telco1ViewGroup.setVisibility(View.GONE);
		_telco2ViewGroup.setVisibility(View.GONE);
		_telco3ViewGroup.setVisibility(View.GONE);
		_telco4ViewGroup.setVisibility(View.GONE);
		_telco5ViewGroup.setVisibility(View.GONE);
		_telco6ViewGroup.setVisibility(View.GONE);
		_telco7ViewGroup.setVisibility(View.GONE);
		_telco8ViewGroup.setVisibility(View.GONE);
		_telco9ViewGroup.setVisibility(View.GONE);
		_telco10ViewGroup.setVisibility(View.GONE);
		_telco11ViewGroup.setVisibility(View.GONE);
		_telco12ViewGroup.setVisibility(View.GONE);
		_telco13ViewGroup.setVisibility(View.GONE);
		_telco14ViewGroup.setVisibility(View.GONE);
		_telco15ViewGroup.setVisibility(View.GONE);
		_telco16ViewGroup.setVisibility(View.GONE);
		
		btnDefine = (Button)findViewById(R.id.btnDefine);
		btnBack = (Button)findViewById(R.id.btnBack);
		
		// Get Intent parameters.
		_dbcode = getIntent().getStringExtra("dbcode");
		
		// Each row's name, rate and unit views are looked up as a triple. The search later looks
		// up the same ids again with findViewById, so these fields and its local variables refer
		// to the same views.
		_telco1TextView = (TextView)findViewById(R.id.telco1TextView); 
		_commRate1EditText = (EditText)findViewById(R.id.commRate1EditText);
		_commRateUOM1TextView = (TextView)findViewById(R.id.commRateUOM1TextView);
		_telco2TextView = (TextView)findViewById(R.id.telco2TextView); 
		_commRate2EditText = (EditText)findViewById(R.id.commRate2EditText);
		_commRateUOM2TextView = (TextView)findViewById(R.id.commRateUOM2TextView);
		_telco3TextView = (TextView)findViewById(R.id.telco3TextView); 
		_commRate3EditText = (EditText)findViewById(R.id.commRate3EditText);
		_commRateUOM3TextView = (TextView)findViewById(R.id.commRateUOM3TextView);
		_telco4TextView = (TextView)findViewById(R.id.telco4TextView); 
		_commRate4EditText = (EditText)findViewById(R.id.commRate4EditText);
		_commRateUOM4TextView = (TextView)findViewById(R.id.commRateUOM4TextView);
		_telco5TextView = (TextView)findViewById(R.id.telco5TextView); 
		_commRate5EditText = (EditText)findViewById(R.id.commRate5EditText);
		_commRateUOM5TextView = (TextView)findViewById(R.id.commRateUOM5TextView);
		_telco6TextView = (TextView)findViewById(R.id.telco6TextView); 
		_commRate6EditText = (EditText)findViewById(R.id.commRate6EditText);
		_commRateUOM6TextView = (TextView)findViewById(R.id.commRateUOM6TextView);
		_telco7TextView = (TextView)findViewById(R.id.telco7TextView); 
		_commRate7EditText = (EditText)findViewById(R.id.commRate7EditText);
		_commRateUOM7TextView = (TextView)findViewById(R.id.commRateUOM7TextView);
		_telco8TextView = (TextView)findViewById(R.id.telco8TextView); 
		_commRate8EditText = (EditText)findViewById(R.id.commRate8EditText);
		_commRateUOM8TextView = (TextView)findViewById(R.id.commRateUOM8TextView);
		_telco9TextView = (TextView)findViewById(R.id.telco9TextView); 
		_commRate9EditText = (EditText)findViewById(R.id.commRate9EditText);
		_commRateUOM9TextView = (TextView)findViewById(R.id.commRateUOM9TextView);
		_telco10TextView = (TextView)findViewById(R.id.telco10TextView); 
		_commRate10EditText = (EditText)findViewById(R.id.commRate10EditText);
		_commRateUOM10TextView = (TextView)findViewById(R.id.commRateUOM10TextView);
		_telco11TextView = (TextView)findViewById(R.id.telco11TextView); 
		_commRate11EditText = (EditText)findViewById(R.id.commRate11EditText);
		_commRateUOM11TextView = (TextView)findViewById(R.id.commRateUOM11TextView);
		_telco12TextView = (TextView)findViewById(R.id.telco12TextView); 
		_commRate12EditText = (EditText)findViewById(R.id.commRate12EditText);
		_commRateUOM12TextView = (TextView)findViewById(R.id.commRateUOM12TextView);
		_telco13TextView = (TextView)findViewById(R.id.telco13TextView); 
		_commRate13EditText = (EditText)findViewById(R.id.commRate13EditText);
		_commRateUOM13TextView = (TextView)findViewById(R.id.commRateUOM13TextView);
		_telco14TextView = (TextView)findViewById(R.id.telco14TextView); 
		_commRate14EditText = (EditText)findViewById(R.id.commRate14EditText);
		_commRateUOM14TextView = (TextView)findViewById(R.id.commRateUOM14TextView);
		_telco15TextView = (TextView)findViewById(R.id.telco15TextView); 
		_commRate15EditText = (EditText)findViewById(R.id.commRate15EditText);
		_commRateUOM15TextView = (TextView)findViewById(R.id.commRateUOM15TextView);
		_telco16TextView = (TextView)findViewById(R.id.telco16TextView); 
		_commRate16EditText = (EditText)findViewById(R.id.commRate16EditText);
		_commRateUOM16TextView = (TextView)findViewById(R.id.commRateUOM16TextView);
		
		// Set input types.
		_commRate1EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		// Set visibilities.
		btnDefine.setVisibility(View.GONE);
		
		// All sixteen rate fields are disabled, so loaded rates are shown read-only; only the
		// first field was given a decimal number input type above.
		_commRate1EditText.setEnabled(false); 
		_commRate2EditText.setEnabled(false); 
		_commRate3EditText.setEnabled(false); 
		_commRate4EditText.setEnabled(false); 
		_commRate5EditText.setEnabled(false); 
		_commRate6EditText.setEnabled(false); 
		_commRate7EditText.setEnabled(false); 
		_commRate8EditText.setEnabled(false); 
		_commRate9EditText.setEnabled(false); 
		_commRate10EditText.setEnabled(false); 
		_commRate11EditText.setEnabled(false); 
		_commRate12EditText.setEnabled(false); 
		_commRate13EditText.setEnabled(false); 
		_commRate14EditText.setEnabled(false); 
		_commRate15EditText.setEnabled(false); 
		_commRate16EditText.setEnabled(false); 
		
		// Set event listeners.
		btnDefine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The save button delegates to defineTelcoComm, which checks the network before
				// reading the form.
				defineTelcoComm();
				
			}
			
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Back closes the screen without saving anything.
				finish();

			}
			
		});
		
		// Call search.
		search();

	}
	
	
	// Search.
	public void search() {
		
		// Any exception thrown while checking the network or creating and starting the task is
		// shown as a toast with its message instead of escaping onCreate; failures inside the
		// background work are handled by SearchTask itself.
		try {
			
			doSearch();
			
		} catch (Exception ex) {
			
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			
		}
		
	}
	
	/**
	 * Starts the load only when NetUtil reports a connection of any kind; otherwise the user gets
	 * a no-connection toast, no task runs and every row stays hidden.
	 */
	private void doSearch() throws Exception {
		
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			
			Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
			
		} else {
		
			// Start the task for search.
			_searchTask = new SearchTask();
			// The single empty-string argument is never read; SearchTask takes the code from
			// _dbcode instead.
			_searchTask.execute(new String[] { "" });
		
		}
		
	}
	
	
	// Telco comm definition.
	private void defineTelcoComm() {
		
		// Same connection guard as doSearch with its own message; without a connection nothing is
		// read from the form and nothing is sent.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
			
		} else {
		
			// Get the form values; the "Telco:" placeholder label counts as empty.
			String telcoName1 = _telco1TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName1))
				telcoName1 = "";
			// Rate text is only trimmed here, not validated: " 1.5 " becomes "1.5" and parses
			// later, while text that is not a number fails inside the task.
			String commRate1 = _commRate1EditText.getText().toString().trim();
			// The unit comes from a label rather than an input, so it is sent exactly as the
			// search set it.
			String commRateUOM1 = _commRateUOM1TextView.getText().toString().trim();
			String telcoName2 = _telco2TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName2))
				telcoName2 = "";
			String commRate2 = _commRate2EditText.getText().toString().trim();
			String commRateUOM2 = _commRateUOM2TextView.getText().toString().trim();
			String telcoName3 = _telco3TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName3))
				telcoName3 = "";
			String commRate3 = _commRate3EditText.getText().toString().trim();
			String commRateUOM3 = _commRateUOM3TextView.getText().toString().trim();
			String telcoName4 = _telco4TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName4))
				telcoName4 = "";
			String commRate4 = _commRate4EditText.getText().toString().trim();
			String commRateUOM4 = _commRateUOM4TextView.getText().toString().trim();
			String telcoName5 = _telco5TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName5))
				telcoName5 = "";
			String commRate5 = _commRate5EditText.getText().toString().trim();
			String commRateUOM5 = _commRateUOM5TextView.getText().toString().trim();
			String telcoName6 = _telco6TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName6))
				telcoName6 = "";
			String commRate6 = _commRate6EditText.getText().toString().trim();
			String commRateUOM6 = _commRateUOM6TextView.getText().toString().trim();
			String telcoName7 = _telco7TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName7))
				telcoName7 = "";
			String commRate7 = _commRate7EditText.getText().toString().trim();
			String commRateUOM7 = _commRateUOM7TextView.getText().toString().trim();
			String telcoName8 = _telco8TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName8))
				telcoName8 = "";
			String commRate8 = _commRate8EditText.getText().toString().trim();
			String commRateUOM8 = _commRateUOM8TextView.getText().toString().trim();
			String telcoName9 = _telco9TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName9))
				telcoName9 = "";
			String commRate9 = _commRate9EditText.getText().toString().trim();
			String commRateUOM9 = _commRateUOM9TextView.getText().toString().trim();
			String telcoName10 = _telco10TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName10))
				telcoName10 = "";
			String commRate10 = _commRate10EditText.getText().toString().trim();
			String commRateUOM10 = _commRateUOM10TextView.getText().toString().trim();
			String telcoName11 = _telco11TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName11))
				telcoName11 = "";
			String commRate11 = _commRate11EditText.getText().toString().trim();
			String commRateUOM11 = _commRateUOM11TextView.getText().toString().trim();
			String telcoName12 = _telco12TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName12))
				telcoName12 = "";
			String commRate12 = _commRate12EditText.getText().toString().trim();
			String commRateUOM12 = _commRateUOM12TextView.getText().toString().trim();
			String telcoName13 = _telco13TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName13))
				telcoName13 = "";
			String commRate13 = _commRate13EditText.getText().toString().trim();
			String commRateUOM13 = _commRateUOM13TextView.getText().toString().trim();
			String telcoName14 = _telco14TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName14))
				telcoName14 = "";
			String commRate14 = _commRate14EditText.getText().toString().trim();
			String commRateUOM14 = _commRateUOM14TextView.getText().toString().trim();
			String telcoName15 = _telco15TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName15))
				telcoName15 = "";
			String commRate15 = _commRate15EditText.getText().toString().trim();
			String commRateUOM15 = _commRateUOM15TextView.getText().toString().trim();
			String telcoName16 = _telco16TextView.getText().toString().trim();
			if ("Telco:".equals(telcoName16))
				telcoName16 = "";
			String commRate16 = _commRate16EditText.getText().toString().trim();
			String commRateUOM16 = _commRateUOM16TextView.getText().toString().trim();
			
			// Invoke the task to save data.
			DefineTelcoCommTask defineTelcoCommTask = new DefineTelcoCommTask();
			
			// Packs the rows as fixed triples: row n sits at indices 3(n-1), 3(n-1)+1 and 3(n-1)+2
			// for name, rate and unit, so row 5 uses 12, 13 and 14 and row 16 uses 45, 46 and 47.
			// doInBackground reads the array by these exact positions, so the order must not
			// change.
			defineTelcoCommTask.execute(new String[] { telcoName1, commRate1, commRateUOM1, telcoName2, commRate2, commRateUOM2,
													   telcoName3, commRate3, commRateUOM3, telcoName4, commRate4, commRateUOM4,
													   telcoName5, commRate5, commRateUOM5, telcoName6, commRate6, commRateUOM6,
													   telcoName7, commRate7, commRateUOM7, telcoName8, commRate8, commRateUOM8,
													   telcoName9, commRate9, commRateUOM9, telcoName10, commRate10, commRateUOM10,
													   telcoName11, commRate11, commRateUOM11, telcoName12, commRate12, commRateUOM12,
													   telcoName13, commRate13, commRateUOM13, telcoName14, commRate14, commRateUOM14,
													   telcoName15, commRate15, commRateUOM15, telcoName16, commRate16, commRateUOM16 });
			
		}
		
	}
	
	/**
	 * Runs the save off the UI thread and returns the Boolean from defineArTelcoComm. Any
	 * exception is kept in _exception instead of escaping, so onPostExecute, back on the UI
	 * thread, decides which message to show.
	 */
	private class DefineTelcoCommTask extends AsyncTask<String, Integer, Boolean> {
		
		/**
		 * Written only by doInBackground; when set it takes precedence over the returned result in
		 * onPostExecute.
		 */
		private Exception _exception = null;
		
		// MAIN EVENTS.
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// Disables the main view group and the action bar items before the work starts;
			// onPostExecute turns both back on.
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
		
			Boolean result = null;
			
			try {
				
				// A new ArmasterBLL is built for each run from the activity context.
				ArmasterBLL bll = new ArmasterBLL(DefineTelcoCommActivity.this);
				
				// Every rate defaults to 0.00, so an empty rate field is sent as zero rather than
				// left out.
				Double commRate1 = 0.00, commRate2 = 0.00, commRate3 = 0.00, commRate4 = 0.00,
					   commRate5 = 0.00, commRate6 = 0.00, commRate7 = 0.00, commRate8 = 0.00,
					   commRate9 = 0.00, commRate10 = 0.00, commRate11 = 0.00, commRate12 = 0.00,
					   commRate13 = 0.00, commRate14 = 0.00, commRate15 = 0.00, commRate16 = 0.00;
		
				// Rates sit at every third index starting at 1 (1, 4, 7 up to 46). "2.50" becomes
				// 2.5, while "abc" makes parseDouble throw NumberFormatException; the catch below
				// stores it, no save call is made and the result stays null.
				if (!Util.StringIsNullOrEmpty(params[1]))
					commRate1 = Double.parseDouble(params[1]);
				if (!Util.StringIsNullOrEmpty(params[4]))
					commRate2 = Double.parseDouble(params[4]);
				if (!Util.StringIsNullOrEmpty(params[7]))
					commRate3 = Double.parseDouble(params[7]);
				if (!Util.StringIsNullOrEmpty(params[10]))
					commRate4 = Double.parseDouble(params[10]);
				if (!Util.StringIsNullOrEmpty(params[13]))
					commRate5 = Double.parseDouble(params[13]);
				if (!Util.StringIsNullOrEmpty(params[16]))
					commRate6 = Double.parseDouble(params[16]);
				if (!Util.StringIsNullOrEmpty(params[19]))
					commRate7 = Double.parseDouble(params[19]);
				if (!Util.StringIsNullOrEmpty(params[22]))
					commRate8 = Double.parseDouble(params[22]);
				if (!Util.StringIsNullOrEmpty(params[25]))
					commRate9 = Double.parseDouble(params[25]);
				if (!Util.StringIsNullOrEmpty(params[28]))
					commRate10 = Double.parseDouble(params[28]);
				if (!Util.StringIsNullOrEmpty(params[31]))
					commRate11 = Double.parseDouble(params[31]);
				if (!Util.StringIsNullOrEmpty(params[34]))
					commRate12 = Double.parseDouble(params[34]);
				if (!Util.StringIsNullOrEmpty(params[37]))
					commRate13 = Double.parseDouble(params[37]);
				if (!Util.StringIsNullOrEmpty(params[40]))
					commRate14 = Double.parseDouble(params[40]);
				if (!Util.StringIsNullOrEmpty(params[43]))
					commRate15 = Double.parseDouble(params[43]);
				if (!Util.StringIsNullOrEmpty(params[46]))
					commRate16 = Double.parseDouble(params[46]);
								
				// Sends the user id, the code and the sixteen triples in row order, with names and
				// units taken straight from the array and the parsed rates between them.
				result = bll.defineArTelcoComm(_userId,
												_dbcode,
												params[0], commRate1, params[2],
												params[3], commRate2, params[5],
												params[6], commRate3, params[8],
												params[9], commRate4, params[11],
												params[12], commRate5, params[14],
												params[15], commRate6, params[17],
												params[18], commRate7, params[20],
												params[21], commRate8, params[23],
												params[24], commRate9, params[26],
												params[27], commRate10, params[29],
												params[30], commRate11, params[32],
												params[33], commRate12, params[35],
												params[36], commRate13, params[38],
												params[39], commRate14, params[41],
												params[42], commRate15, params[44],
												params[45], commRate16, params[47]);
				
			} catch (Exception ex) {
				
				// Storing the exception lets the worker thread finish normally; its message is
				// shown later on the UI thread.
				_exception = ex;
				
			}
			
			// Null when an exception occurred, otherwise whatever the business layer returned.
			return result;
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			// doInBackground never publishes progress, so this only forwards to the base class.
			super.onProgressUpdate(values);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// Re-enabled before any branch runs, so the form is usable again whatever the outcome.
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			final Context context = DefineTelcoCommActivity.this;

			// An exception wins over every other outcome: its message is shown as a toast and the
			// screen stays open for another attempt.
			if (_exception != null) {
				
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
				
			}
			else if (isCancelled()) {

				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();

			}
			else
			{

				// Only a true result shows the success message and closes the screen; a false
				// result leaves the form open without any message.
				if (result) {

					Toast.makeText(context, R.string.defineTelcoCommSaveSuccessMessage, Toast.LENGTH_LONG).show();
					
					finish();
					
				}

			}

		}

	}
	
	
	// SEARCH EXECUTION.
	private class SearchTask extends AsyncTask<String, Integer, List<TelcoComm>> {
		
		/**
		 * Loads the stored telco commission list for _dbcode off the UI thread and fills the rows
		 * in onPostExecute. Like the save task it keeps a failure in _exception rather than
		 * throwing, and it clears the activity's _searchTask reference when it ends or is
		 * cancelled.
		 */
		private Exception _exception = null;
		
		// MAIN EVENTS.
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// The form and action bar stay disabled until the list is shown or the failure is
			// reported.
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected List<TelcoComm> doInBackground(String... params) {
		
			List<TelcoComm> result = null;
			
			try {
				
				ArmasterBLL bll = new ArmasterBLL(DefineTelcoCommActivity.this);
								
				// The only input is _dbcode, copied from the intent extra in onCreate.
				result = bll.getArTelcoCommByCode(_dbcode);
				
			} catch (Exception ex) {
				
				_exception = ex;
				
			}
			
			return result;
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			super.onProgressUpdate(values);
			
		}

		@Override
		protected void onCancelled() {
			
			// AsyncTask calls this instead of onPostExecute after a cancel, so the shared
			// reference is cleared here as well.
			_searchTask = null;
			
		}

		@Override
		protected void onPostExecute(List<TelcoComm> result) {
			
			super.onPostExecute(result);
			
			// Clearing the reference marks that no search is running any more.
			_searchTask = null;
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			final Context context = DefineTelcoCommActivity.this;

			// Failures go through Common.handleException rather than a plain toast; null and empty
			// lists each get their own message, and all three cases leave every row hidden.
			if (_exception != null) {
				
				Common.handleException(context, _exception);
				
			} else if (result == null) {

				Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
			
			} else if (result.size() <= 0) {

				Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
		
			} else {

				// List position i always maps to row i+1: a list of 3 reveals rows 1 to 3, and a
				// list of 20 fills all sixteen rows and ignores the last four entries.
				TelcoComm telcoComm;
				
				// Always true here, because empty lists were handled by the branch above.
				if (result.size() > 0) {
					
					telcoComm = result.get(0);
					
					// A null entry leaves its row GONE while later positions are still read, so a
					// null at position 0 with entries at 1 and 2 shows rows 2 and 3 only.
					if (telcoComm != null) {
					
						_telco1ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco1TextView);
						// Name, rate and unit are trimmed before display, so a later save sends
						// these trimmed values back.
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate1EditText = (EditText)findViewById(R.id.commRate1EditText);
						value = telcoComm.comm_rate.trim();
						commRate1EditText.setText(value);
						
						TextView commRateUOM1TextView = (TextView)findViewById(R.id.commRateUOM1TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM1TextView.setText(value);
						
						// A null or empty image URI becomes an empty string before it reaches
						// ImageLoader, so displayImage is called for every filled row, with or
						// without an image.
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						// Image views are looked up only here, by the telco1ImageView to
						// telco16ImageView ids, and are not kept in fields.
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco1ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}
				
				// Row 2 repeats the row 1 steps for position 1. Every later block differs only in
				// the list index and the view ids, so a change to one row's handling must be made
				// in all sixteen blocks.
				if (result.size() > 1) {
					
					telcoComm = result.get(1);
					
					if (telcoComm != null) {

						_telco2ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco2TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate2EditText = (EditText)findViewById(R.id.commRate2EditText);
						value = telcoComm.comm_rate.trim();
						commRate2EditText.setText(value);
						
						TextView commRateUOM2TextView = (TextView)findViewById(R.id.commRateUOM2TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM2TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco2ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 2) {
					
					telcoComm = result.get(2);
					
					if (telcoComm != null) {

						_telco3ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco3TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate3EditText = (EditText)findViewById(R.id.commRate3EditText);
						value = telcoComm.comm_rate.trim();
						commRate3EditText.setText(value);
						
						TextView commRateUOM3TextView = (TextView)findViewById(R.id.commRateUOM3TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM3TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco3ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 3) {
					
					telcoComm = result.get(3);
					
					if (telcoComm != null) {

						_telco4ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco4TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate4EditText = (EditText)findViewById(R.id.commRate4EditText);
						value = telcoComm.comm_rate.trim();
						commRate4EditText.setText(value);
						
						TextView commRateUOM4TextView = (TextView)findViewById(R.id.commRateUOM4TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM4TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco4ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 4) {
					
					telcoComm = result.get(4);
					
					if (telcoComm != null) {

						_telco5ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco5TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate5EditText = (EditText)findViewById(R.id.commRate5EditText);
						value = telcoComm.comm_rate.trim();
						commRate5EditText.setText(value);
						
						TextView commRateUOM5TextView = (TextView)findViewById(R.id.commRateUOM5TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM5TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco5ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 5) {
					
					telcoComm = result.get(5);
					
					if (telcoComm != null) {

						_telco6ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco6TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate6EditText = (EditText)findViewById(R.id.commRate6EditText);
						value = telcoComm.comm_rate.trim();
						commRate6EditText.setText(value);
						
						TextView commRateUOM6TextView = (TextView)findViewById(R.id.commRateUOM6TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM6TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco6ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 6) {
					
					telcoComm = result.get(6);
					
					if (telcoComm != null) {

						_telco7ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco7TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate7EditText = (EditText)findViewById(R.id.commRate7EditText);
						value = telcoComm.comm_rate.trim();
						commRate7EditText.setText(value);
						
						TextView commRateUOM7TextView = (TextView)findViewById(R.id.commRateUOM7TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM7TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco7ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 7) {
					
					telcoComm = result.get(7);
					
					if (telcoComm != null) {

						_telco8ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco8TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate8EditText = (EditText)findViewById(R.id.commRate8EditText);
						value = telcoComm.comm_rate.trim();
						commRate8EditText.setText(value);
						
						TextView commRateUOM8TextView = (TextView)findViewById(R.id.commRateUOM8TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM8TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco8ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				// Position 8 fills row 9; the index in result.get is always one less than the row
				// number in the view ids.
				if (result.size() > 8) {
					
					telcoComm = result.get(8);
					
					if (telcoComm != null) {

						_telco9ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco9TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate9EditText = (EditText)findViewById(R.id.commRate9EditText);
						value = telcoComm.comm_rate.trim();
						commRate9EditText.setText(value);
						
						TextView commRateUOM9TextView = (TextView)findViewById(R.id.commRateUOM9TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM9TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco9ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 9) {
					
					telcoComm = result.get(9);
					
					if (telcoComm != null) {

						_telco10ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco10TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate10EditText = (EditText)findViewById(R.id.commRate10EditText);
						value = telcoComm.comm_rate.trim();
						commRate10EditText.setText(value);
						
						TextView commRateUOM10TextView = (TextView)findViewById(R.id.commRateUOM10TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM10TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco10ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 10) {
					
					telcoComm = result.get(10);
					
					if (telcoComm != null) {

						_telco11ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco11TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate11EditText = (EditText)findViewById(R.id.commRate11EditText);
						value = telcoComm.comm_rate.trim();
						commRate11EditText.setText(value);
						
						TextView commRateUOM11TextView = (TextView)findViewById(R.id.commRateUOM11TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM11TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco11ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 11) {
					
					telcoComm = result.get(11);
					
					if (telcoComm != null) {

						_telco12ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco12TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate12EditText = (EditText)findViewById(R.id.commRate12EditText);
						value = telcoComm.comm_rate.trim();
						commRate12EditText.setText(value);
						
						TextView commRateUOM12TextView = (TextView)findViewById(R.id.commRateUOM12TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM12TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco12ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 12) {
					
					telcoComm = result.get(12);
					
					if (telcoComm != null) {

						_telco13ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco13TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate13EditText = (EditText)findViewById(R.id.commRate13EditText);
						value = telcoComm.comm_rate.trim();
						commRate13EditText.setText(value);
						
						TextView commRateUOM13TextView = (TextView)findViewById(R.id.commRateUOM13TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM13TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco13ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 13) {
					
					telcoComm = result.get(13);
					
					if (telcoComm != null) {

						_telco14ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco14TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate14EditText = (EditText)findViewById(R.id.commRate14EditText);
						value = telcoComm.comm_rate.trim();
						commRate14EditText.setText(value);
						
						TextView commRateUOM14TextView = (TextView)findViewById(R.id.commRateUOM14TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM14TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco14ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				if (result.size() > 14) {
					
					telcoComm = result.get(14);
					
					if (telcoComm != null) {

						_telco15ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco15TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate15EditText = (EditText)findViewById(R.id.commRate15EditText);
						value = telcoComm.comm_rate.trim();
						commRate15EditText.setText(value);
						
						TextView commRateUOM15TextView = (TextView)findViewById(R.id.commRateUOM15TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM15TextView.setText(value);
						
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco15ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}

				// Position 15 is the last one read, because the layout has no seventeenth row.
				if (result.size() > 15) {
					
					telcoComm = result.get(15);
					
					if (telcoComm != null) {

						_telco16ViewGroup.setVisibility(View.VISIBLE);
						
						TextView telcoNameTextView = (TextView)findViewById(R.id.telco16TextView);
						String value = telcoComm.telco_name.trim();
						telcoNameTextView.setText(value);
	
						EditText commRate16EditText = (EditText)findViewById(R.id.commRate16EditText);
						value = telcoComm.comm_rate.trim();
						commRate16EditText.setText(value);
						
						TextView commRateUOM16TextView = (TextView)findViewById(R.id.commRateUOM16TextView);
						value = telcoComm.comm_rate_uom.trim();
						commRateUOM16TextView.setText(value);
						
						// Same image rule as the other rows: an empty URI still goes to
						// displayImage for this row's view.
						value = "";
						if (!Util.StringIsNullOrEmpty(telcoComm.telco_image_uri))
							value = telcoComm.telco_image_uri;
						ImageView telcoImageView = (ImageView)findViewById(R.id.telco16ImageView);
						ImageLoader.getInstance().displayImage(value, telcoImageView);

					}
				
				}
				
			}

		}

	}
	
	
	/**
	 * Both tasks call this with false in onPreExecute and with true in onPostExecute; it changes
	 * only the root layout's enabled state and the action bar flag.
	 */
	private void setEnabled(Boolean enabled) {
		
		_mainViewGroup.setEnabled(enabled);
		
		// Read by onOptionsItemSelected to ignore action bar presses while a task runs.
		_actionBarEnabled = enabled;
		
	}
	
	
	// ACTION BAR MENU
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflates the add_photo_actionbar menu, whose cancelMenu and saveMenu items are handled
		// in onOptionsItemSelected; returning true makes the menu show.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.add_photo_actionbar, menu);
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Starts as true so that while _actionBarEnabled is false every press is reported as
		// handled and nothing else happens.
		boolean result = true;
		
		if (_actionBarEnabled) {
			
			switch (item.getItemId()) {
			// The up arrow enabled in onCreate closes the screen just like Back.
			case android.R.id.home:
				finish();
				break;
			
			// Cancel closes the screen the same way, without saving.
			case R.id.cancelMenu:
				
				finish();
	
				break;
	
			// Save is consumed here without any action; saving runs only through btnDefine and
			// defineTelcoComm.
			case R.id.saveMenu:
				break;
	
			default:
				// Items not listed go to SherlockActivity, whose answer is returned unchanged.
				result = super.onOptionsItemSelected(item);
				break;
	
			}
			
		}
		
		// True for handled or blocked items, otherwise the base class answer.
		return result;
		
	}
	
}
