/*
 * Collects a card holder's employment details as a second registration screen, joins them with the
 * personal details and up to eight photo paths passed in the launching Intent, and registers the
 * card holder on a background thread. onCreate copies the Intent extras into fields and wires the
 * buttons. The register button or the save menu item calls registerCardHolder, which reads the
 * form and starts RegisterCardHolderTask. The task reads the photos, registers through MemberBLL,
 * then saves each photo under the returned member number. On success the activity finishes with
 * RESULT_OK and that number; setEnabled and _actionBarEnabled block repeat submissions while a
 * task runs.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.io.File;
import java.io.FileInputStream;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.member.MemberBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class RegisterCardHolder2Activity extends SherlockActivity 
{
	public void onCreate(Bundle savedInstanceState) 
	{
		Intent intent;
		
		super.onCreate(savedInstanceState);

		// The user id is read once here and later passed to both registerCardHolder and every
		// saveCardHolderPhoto call in the task.
		_userId = Prefs.getUserUid(this);
	    setContentView(R.layout.register_card_holder2);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	    _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
	    _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
	    // The bar stays hidden until onPreExecute shows it and onPostExecute hides it again.
	    _searchProgressBar.setVisibility(View.INVISIBLE);
	    
	    btnRegister = (Button) findViewById(R.id.btnRegister);
	    btnBack = (Button) findViewById(R.id.btnBack);
	    
	    intent = getIntent();
	    // getStringExtra gives null for an absent extra, replacing the "" default. A photo slot is
	    // skipped only when its extra is exactly "", so the caller must send "" for each unused
	    // slot of the eight.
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
	    
	    _cardNo = intent.getStringExtra("cardNo");
	    _title = intent.getStringExtra("title");
	    _others = intent.getStringExtra("others");
	    _email = intent.getStringExtra("email");
	    _motherMaidenName = intent.getStringExtra("motherMaidenName");
	    
	    _fullNameTextView = (TextView)findViewById(R.id.fullNameTextView);
	    _employedCheck = (CheckBox)findViewById(R.id.employedCheck);
	    _selfEmployedCheck = (CheckBox)findViewById(R.id.selfEmployedCheck);
	    _positionEditText = (EditText)findViewById(R.id.positionEditText);
	    _compNameEditText = (EditText)findViewById(R.id.compNameEditText);
	    _compAddressEditText = (EditText)findViewById(R.id.addressEditText);
	    _compPostcodeEditText = (EditText)findViewById(R.id.postcodeEditText);
	    _compStateEditText = (EditText)findViewById(R.id.stateEditText);
	    _compCountryEditText = (EditText)findViewById(R.id.countryEditText);
	    _officePhoneEditText = (EditText)findViewById(R.id.phoneEditText);
	    _officePhoneCountryCodeEditText = (EditText)findViewById(R.id.phoneCountryCodeEditText);
	    _officePhoneExtEditText = (EditText)findViewById(R.id.phoneExtEditText);
	    _businessNatureEditText = (EditText)findViewById(R.id.businessNatureEditText);
	    
	    _fullNameTextView.setText(_fullName);
	    // The office phone country code is prefilled from a string resource and can still be
	    // edited before it is trimmed and sent.
	    _officePhoneCountryCodeEditText.setText(R.string.countryCode);
	    
	    btnRegister.setOnClickListener(new View.OnClickListener() 
	    {
            public void onClick(View v) 
            {
            	registerCardHolder();
            }
        });
	    
	    // Back finishes without calling setResult, so the caller receives the default
	    // RESULT_CANCELED and no member number.
	    btnBack.setOnClickListener(new View.OnClickListener() 
	    {
            public void onClick(View v) 
            {
            	finish();
            }
        });
	}
	
    /**
     * Runs only with a network connection; otherwise it shows a toast and starts no task. Each
     * call starts a new task; setEnabled(false) in onPreExecute blocks the action bar items and
     * btnRegister until the task finishes.
     */
    private void registerCardHolder()
	{
		Boolean hasConnection;
		String occupationType, position;
		String companyName, companyAddress, companyPostcode;
		String companyState, companyCountry, officePhone;
		String officePhoneCountryCode, officePhoneExt, businessNature;
		
		// Any connection type is accepted; with none, only the toast is shown and the form keeps
		// its input.
		hasConnection = NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY);
		if (!hasConnection)
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		else
		{
			// Occupation is "" when neither box is checked. If both were checked, "Self-employed"
			// wins because it is tested last, though onCheckBoxClicked keeps them exclusive.
			occupationType = "";
			if (_employedCheck.isChecked())
				occupationType = "Employed";
				
			if (_selfEmployedCheck.isChecked())
				occupationType = "Self-employed";
			
			// Every field is trimmed, and an empty field is sent as "" rather than being rejected
			// here.
			position = _positionEditText.getText().toString().trim();
			companyName = _compNameEditText.getText().toString().trim();
			companyAddress = _compAddressEditText.getText().toString().trim();
			companyPostcode = _compPostcodeEditText.getText().toString().trim();
			companyState = _compStateEditText.getText().toString().trim();
			companyCountry = _compCountryEditText.getText().toString().trim();
			officePhone = _officePhoneEditText.getText().toString().trim();
			officePhoneCountryCode = _officePhoneCountryCodeEditText.getText().toString().trim();
			officePhoneExt = _officePhoneExtEditText.getText().toString().trim();
			businessNature = _businessNatureEditText.getText().toString().trim();
		
			RegisterCardHolderTask registerCardHolderTask;
			
			registerCardHolderTask = new RegisterCardHolderTask();
			// The argument order defines params[0] to params[10] in doInBackground: params[0] is
			// occupationType and params[10] is businessNature. Reordering here requires the same
			// change in the MemberBLL call.
			registerCardHolderTask.execute(occupationType, position, companyName, companyAddress, companyPostcode, companyState, companyCountry, officePhone, officePhoneCountryCode, officePhoneExt, businessNature);
		}
	}
	
	/**
	 * btnRegister is disabled on its own because a parent's enabled state does not reach its child
	 * views; btnBack is left untouched.
	 */
	private void setEnabled(Boolean enabled)
	{
		_mainViewGroup.setEnabled(enabled);
		btnRegister.setEnabled(enabled);
		// onOptionsItemSelected reads this flag, so menu items are ignored while a task runs.
		_actionBarEnabled = enabled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getSupportMenuInflater();
        // The inflated menu supplies the cancelMenu and saveMenu items handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.register_kyc_actionbar, menu);
        
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		
		// While disabled, every item, home included, returns true: the tap is consumed and does
		// nothing.
		if (_actionBarEnabled)
		{
	        switch (item.getItemId()) 
	        {
				case android.R.id.home:
					finish();
					break;
                case R.id.cancelMenu:
        			finish();
                    break;
		        case R.id.saveMenu:
		        	registerCardHolder();
		            break;
		        default:
		        	result = super.onOptionsItemSelected(item);
		            break;
		    }
		}

		return result;
	}
	
    /**
     * Keeps the two occupation boxes mutually exclusive. Checking one clears the other, while
     * unchecking does not touch the other box, so both can end up unchecked and occupationType is
     * then "".
     */
    public void onCheckBoxClicked(View view) 
    {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        
        // Check which checkbox was clicked
        switch(view.getId()) 
        {
        	case R.id.employedCheck:
        		 if (checked)
        			 _selfEmployedCheck.setChecked(false);
                 break;

        	case R.id.selfEmployedCheck:
        		 if (checked)
        			 _employedCheck.setChecked(false);
                break;
        }
    }
	
	/**
	 * Returns the new member number, or null when an exception was caught before one was issued.
	 * _exception carries the error to onPostExecute on the UI thread, where toasts can be shown.
	 */
	private class RegisterCardHolderTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Written by doInBackground on the worker thread and read by onPostExecute on the UI
		 * thread. A fresh task object starts with it null.
		 */
		private Exception _exception = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Disabling happens before doInBackground starts, so a second tap on register or save
			// cannot start another task in parallel.
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			MemberBLL memberBLL;
			String result, memberNo;
			File imageFile1, imageFile2, imageFile3, imageFile4, imageFile5, imageFile6, imageFile7, imageFile8;
			FileInputStream fis;
			int size;
			byte[] photo1, photo2, photo3, photo4, photo5, photo6, photo7, photo8;
			
			// Stays null when an exception occurs before registerCardHolder returns, which
			// onPostExecute uses to tell a failed registration apart.
			result = null;		
			try
			{
				memberBLL = new MemberBLL(RegisterCardHolder2Activity.this);

				photo1 = null;
				photo2 = null;
				photo3 = null;
				photo4 = null;
				photo5 = null;
				photo6 = null;
				photo7 = null;
				photo8 = null;
				
				// Each slot reads its whole file into an array sized from File.length(). All
				// photos are read before registering, so a missing or unreadable file fails the
				// task before any member number is issued.
				if (!"".equals(_photoPath1))
				{
					imageFile1 = new File(_photoPath1);
					
					size = (int) imageFile1.length();
					fis = new FileInputStream (imageFile1);
					photo1 = new byte[size];
					fis.read(photo1);					
					fis.close();		
				}
				
				// Same steps as slot 1; a slot whose path is "" keeps its array null.
				if (!"".equals(_photoPath2))
				{
					imageFile2 = new File(_photoPath2);
					
					size = (int) imageFile2.length();
					fis = new FileInputStream (imageFile2);
					photo2 = new byte[size];
					fis.read(photo2);					
					fis.close();		
				}

				if (!"".equals(_photoPath3))
				{
					imageFile3 = new File(_photoPath3);
					
					size = (int) imageFile3.length();
					fis = new FileInputStream (imageFile3);
					photo3 = new byte[size];
					fis.read(photo3);					
					fis.close();		
				}

				if (!"".equals(_photoPath4))
				{
					imageFile4 = new File(_photoPath4);
					
					size = (int) imageFile4.length();
					fis = new FileInputStream (imageFile4);
					photo4 = new byte[size];
					fis.read(photo4);					
					fis.close();		
				}

				if (!"".equals(_photoPath5))
				{
					imageFile5 = new File(_photoPath5);
					
					size = (int) imageFile5.length();
					fis = new FileInputStream (imageFile5);
					photo5 = new byte[size];
					fis.read(photo5);					
					fis.close();		
				}

				if (!"".equals(_photoPath6))
				{
					imageFile6 = new File(_photoPath6);
					
					size = (int) imageFile6.length();
					fis = new FileInputStream (imageFile6);
					photo6 = new byte[size];
					fis.read(photo6);					
					fis.close();		
				}

				if (!"".equals(_photoPath7))
				{
					imageFile7 = new File(_photoPath7);
					
					size = (int) imageFile7.length();
					fis = new FileInputStream (imageFile7);
					photo7 = new byte[size];
					fis.read(photo7);					
					fis.close();		
				}

				if (!"".equals(_photoPath8))
				{
					imageFile8 = new File(_photoPath8);
					
					size = (int) imageFile8.length();
					fis = new FileInputStream (imageFile8);
					photo8 = new byte[size];
					fis.read(photo8);					
					fis.close();		
				}

				// The 18 stored fields come first, then the 11 form values in the order
				// registerCardHolder passed them to execute.
				memberNo = memberBLL.registerCardHolder(_userId, _fullName, _icNo, _passportNo, _phoneCountryCode, _phone, _nationality, 
						_dateOfBirth, _gender, _fullAddress, _postcode, _state, _country, _cardNo, _title, _others, _email, _motherMaidenName,
						params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10]);   
				
				// The number is stored before the uploads, so onPostExecute still gets it if a
				// later photo save throws.
				result = memberNo;
				
				// An empty member number skips all eight uploads, and onPostExecute then neither
				// shows success nor finishes.
				if (!"".equals(memberNo))
				{
					// Uploads run in order from slot 1 to slot 8, null slots included. The first
					// one that throws stops the rest, and the later photos are not sent.
					memberBLL.saveCardHolderPhoto(_userId, memberNo, photo1);
					memberBLL.saveCardHolderPhoto(_userId, memberNo, photo2);
					memberBLL.saveCardHolderPhoto(_userId, memberNo, photo3);
					memberBLL.saveCardHolderPhoto(_userId, memberNo, photo4);
					memberBLL.saveCardHolderPhoto(_userId, memberNo, photo5);
					memberBLL.saveCardHolderPhoto(_userId, memberNo, photo6);
					memberBLL.saveCardHolderPhoto(_userId, memberNo, photo7);
					memberBLL.saveCardHolderPhoto(_userId, memberNo, photo8);
				}
			}
			catch (Exception ex)
			{
				// Any failure, in file reading, registration or a photo upload, lands here. A
				// failure during the photo uploads keeps the member number already issued in result.
				_exception = ex;
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// The form is re-enabled on every outcome, so the user can retry after an error or an
			// empty result.
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Intent intent;
			Context context = RegisterCardHolder2Activity.this;
			
			// An error is shown first, with the exception's own message as is; a member number
			// already issued is still returned to the caller.
			if (_exception != null)
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			// Cases: an exception with a null result shows only the error toast and keeps the
			// screen open. No exception with "" shows nothing. An exception after a number was
			// issued shows the error, then the success toast, and finishes.
			if (_exception == null || result != null)
			{
				if (isCancelled())
					Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
				else
				{
					if ((result != null) && !"".equals(result))
					{
						Toast.makeText(context, R.string.cardHolderRegisterSaveSuccessMessage, Toast.LENGTH_LONG).show();

						intent = new Intent();
						// The caller reads the new member number from this extra, under the key
						// "member_no".
						intent.putExtra("member_no", result);
						RegisterCardHolder2Activity.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		}
	}

	/**
	 * Starts true so menu items work until the first task disables them.
	 */
	protected Boolean _actionBarEnabled = true;
	protected EditText _businessNatureEditText;
	/**
	 * These "" defaults hold only until onCreate overwrites them from the Intent extras.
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
	 * Eight photo slots, each read in doInBackground and uploaded as its own saveCardHolderPhoto
	 * call.
	 */
	protected String _photoPath1 = "";
	protected String _photoPath2 = "";
	protected String _photoPath3 = "";
	protected String _photoPath4 = "";
	protected String _photoPath5 = "";
	protected String _photoPath6 = "";
	protected String _photoPath7 = "";
	protected String _photoPath8 = "";
	protected String _cardNo = "";
	protected String _title = "";
	protected String _others = "";
	protected String _email = "";
	protected String _motherMaidenName = "";
	protected String _userId = "";
	protected EditText _compCountryEditText;
	protected EditText _compStateEditText;
	protected EditText _compPostcodeEditText;
	protected EditText _compAddressEditText;
	protected EditText _compNameEditText;
	protected EditText _officePhoneEditText;
	protected EditText _officePhoneCountryCodeEditText;
	protected EditText _officePhoneExtEditText;
	protected TextView _fullNameTextView;
	protected CheckBox _employedCheck;
	protected CheckBox _selfEmployedCheck;
	protected Button btnRegister;
	protected Button btnBack;
	protected String _memberNo = "";
	protected RelativeLayout _mainViewGroup;
	protected EditText _positionEditText;
	protected ProgressBar _searchProgressBar;		
}
