/*
 * Second step of a card holder registration flow. It takes the personal details and photo paths
 * from the launching Intent, collects a card number entered twice, a title, an email and a
 * mother's maiden name, and checks them in a fixed order. If all pass, it forwards the received
 * extras plus the new fields to RegisterCardHolder2Activity using request code 1. When that screen
 * returns RESULT_OK, its member_no is passed back to this screen's caller and this screen closes.
 * onCheckBoxClicked makes the four title checkboxes behave like a single choice and unlocks the
 * free-text field only for Others.
 */
package my.com.quavero.moneyxpress.android.ui.member;

import android.content.Intent;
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
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class RegisterCardHolderActivity extends SherlockActivity
{
	/**
	 * When false, onOptionsItemSelected still returns true for every item but never finishes, so
	 * Home and Cancel stop working.
	 */
	protected Boolean _actionBarEnabled = true;
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected Button btnNext;
	protected Button btnBack;
	/**
	 * These empty defaults last only until onCreate, which overwrites each field with
	 * getStringExtra; that returns null for a missing key, so these fields can be null and are
	 * passed on unchanged.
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
	protected String _userId = "";
	protected String _memberNo = ""; //set in onActivityResult after member registeration SUCCESS
	protected TextView _fullNameTextView;
	protected EditText _cardNoEditText;
	protected EditText _cardNo2EditText;
	protected CheckBox _mrCheck;
	protected CheckBox _msCheck;
	protected CheckBox _mrsCheck;
	protected CheckBox _othersCheck;
	protected EditText _othersEditText;
	protected EditText _emailEditText;
	protected EditText _motherMaidenNameEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_userId = Prefs.getUserUid(this);
		
		setContentView(R.layout.register_card_holder);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_mainViewGroup = (RelativeLayout)findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
		// Hidden from the start; nothing in this screen shows it again.
		_searchProgressBar.setVisibility(View.INVISIBLE);
		btnNext = (Button)findViewById(R.id.btnNext);
		btnBack = (Button)findViewById(R.id.btnBack);
		
		// The keys read here match the keys written in next(), so the values pass through to the
		// next screen unchanged.
		Intent intent = getIntent();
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
		_cardNoEditText = (EditText)findViewById(R.id.cardNoEditText);
		_cardNo2EditText = (EditText)findViewById(R.id.cardNo2EditText);
		_mrCheck = (CheckBox)findViewById(R.id.mrCheck);
		_msCheck = (CheckBox)findViewById(R.id.msCheck);
		_mrsCheck = (CheckBox)findViewById(R.id.mrsCheck);
		_othersCheck = (CheckBox)findViewById(R.id.othersCheck);
		_othersEditText = (EditText)findViewById(R.id.othersEditText);
		_emailEditText = (EditText)findViewById(R.id.emailEditText);
		_motherMaidenNameEditText = (EditText)findViewById(R.id.motherMaidenNameEditText);
		
		_fullNameTextView.setText(_fullName);
		// Stays disabled until Others is ticked in onCheckBoxClicked.
		_othersEditText.setEnabled(false);
		
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				next();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				finish();
			}
		});
	}
	
	private void next()
	{		
		// The connection is checked before any field is checked, so with no network the user sees
		// only the connection toast, even if fields are blank.
		if(!NetUtil.checkNetworkConnection(RegisterCardHolderActivity.this, NetUtil.ConnectionPreference.ANY))
		{
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else
		{
			// Both values are trimmed, so whitespace-only input counts as blank and " 1234"
			// matches "1234 ".
			String cardNo = _cardNoEditText.getText().toString().trim();
			String cardNo2 = _cardNo2EditText.getText().toString().trim();
			
			// Only the first failed check shows a toast, in this order: card number, confirmation,
			// match, title, Others text, email, mother's maiden name.
			if("".equals(cardNo))
			{
				Toast.makeText(RegisterCardHolderActivity.this, getString(R.string.registerCardHolderCardNoBlank), Toast.LENGTH_LONG).show();
			}
			else if("".equals(cardNo2))
			{
				Toast.makeText(RegisterCardHolderActivity.this, getString(R.string.registerCardHolderCardNo2Blank), Toast.LENGTH_LONG).show();
			}
			else if(!cardNo2.equals(cardNo))
			{
				Toast.makeText(RegisterCardHolderActivity.this, getString(R.string.registerCardHolderCardNoNotEqual), Toast.LENGTH_LONG).show();
			}
			else
			{
				// If several boxes are ticked, the last matching check wins, so Others beats Mrs,
				// Mrs beats Ms, and Ms beats Mr; with Mr and Mrs both ticked the title is "Mrs".
				String title = "";
				if(_mrCheck.isChecked()) title = "Mr";
				if(_msCheck.isChecked()) title = "Ms";
				if(_mrsCheck.isChecked()) title = "Mrs";
				if(_othersCheck.isChecked()) title = "Others";
				
				// Read even when Others is not ticked; in that case onCheckBoxClicked has normally
				// cleared it, so "" is forwarded.
				String others = _othersEditText.getText().toString().trim();

				// Unticking the only ticked box leaves no title selected, and this check catches
				// that case.
				if(_mrCheck.isChecked()==false && _msCheck.isChecked()==false && _mrsCheck.isChecked()==false
						&& _othersCheck.isChecked()==false)
				{
					Toast.makeText(this, getString(R.string.registerCardHolderTitleBlank), Toast.LENGTH_LONG).show();
				}
				else if( _othersCheck.isChecked()==true && "".equals(others))
				{
					Toast.makeText(this, getString(R.string.registerKYCOthersBlank), Toast.LENGTH_LONG).show();
				}
				else
				{
					// Email is checked only for being non-blank; its format is not checked.
					String email = _emailEditText.getText().toString().trim();
					String motherMaidenName = _motherMaidenNameEditText.getText().toString().trim();
					
					if("".equals(email))
					{
						Toast.makeText(RegisterCardHolderActivity.this, getString(R.string.registerCardHolderEmailBlank), Toast.LENGTH_LONG).show();
					}
					else if("".equals(motherMaidenName))
					{
						Toast.makeText(RegisterCardHolderActivity.this, getString(R.string.registerCardHolderMotherMaidenNameBlank), Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(RegisterCardHolderActivity.this, RegisterCardHolder2Activity.class);
						intent.putExtra("fullName", _fullName);
						intent.putExtra("icNo", _icNo);
						intent.putExtra("passportNo", _passportNo);
						intent.putExtra("phoneCountryCode", _phoneCountryCode);
						intent.putExtra("phone", _phone);
						intent.putExtra("nationality", _nationality);
						intent.putExtra("dateOfBirth", _dateOfBirth);
						intent.putExtra("gender", _gender);
						intent.putExtra("fullAddress", _fullAddress);
						intent.putExtra("postcode", _postcode);
						intent.putExtra("state", _state);
						intent.putExtra("country", _country);
						intent.putExtra("photoPath1", _photoPath1);
						intent.putExtra("photoPath2", _photoPath2);
						intent.putExtra("photoPath3", _photoPath3);
						intent.putExtra("photoPath4", _photoPath4);
						intent.putExtra("photoPath5", _photoPath5);
						intent.putExtra("photoPath6", _photoPath6);
						intent.putExtra("photoPath7", _photoPath7);
						intent.putExtra("photoPath8", _photoPath8);
						// Only the first entry is sent, since it equals cardNo2 by this point.
						intent.putExtra("cardNo", cardNo);
						intent.putExtra("title", title);
						intent.putExtra("others", others);
						intent.putExtra("email", email);
						intent.putExtra("motherMaidenName", motherMaidenName);
						// The request code 1 must match the check in onActivityResult, or the
						// result is ignored and this screen stays open.
						startActivityForResult(intent, 1);
					}
				}
			}
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// Other request codes and any result other than RESULT_OK are ignored, so the user comes
		// back to this form with their entries kept and can try again.
		if (requestCode == 1) { 
			if(resultCode == RESULT_OK){
				// The member number from the next screen is copied into a new result Intent, so
				// each screen in the chain can close back to the one that started registration.
				_memberNo = data.getStringExtra("member_no");
				Intent intent = new Intent();
				intent.putExtra("member_no", _memberNo);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflates the registration action bar menu, which holds the Cancel item handled below.
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(_actionBarEnabled)
		{
			switch(item.getItemId())
			{
				// Both Home and Cancel close without calling setResult, so the caller gets the
				// platform default RESULT_CANCELED.
				case android.R.id.home:
					finish();
					return true;
				case R.id.cancelMenu:
					finish();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		
		return true;
	}
	
	public void onCheckBoxClicked(View view) 
	{
	    // The handler reads the checkbox's state after the click has toggled it.
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    switch(view.getId())
	    {
	    	case R.id.mrCheck:
	    		// Ticking one title clears the other three; unticking does nothing to them, which
	    		// can leave no title selected.
	    		if (checked)
	    	    {
	    			_msCheck.setChecked(false);
	    			_mrsCheck.setChecked(false);
	    			_othersCheck.setChecked(false);
	    			_othersEditText.setEnabled(false);
	    			// Clearing the text stops an earlier Others entry from being forwarded with a
	    			// fixed title.
	    			_othersEditText.setText("");
	    	    }
	    	    break;
	    	case R.id.msCheck:
	    		if (checked)
	    	    {
	    			_mrCheck.setChecked(false);
	    			_mrsCheck.setChecked(false);
	    			_othersCheck.setChecked(false);
	    			_othersEditText.setEnabled(false);
	    			_othersEditText.setText("");
	    		}
	    	    break;
	    	case R.id.mrsCheck:
	    		if (checked)
	    	    {
	    			_mrCheck.setChecked(false);
	    			_msCheck.setChecked(false);
	    			_othersCheck.setChecked(false);
	    			_othersEditText.setEnabled(false);
	    			_othersEditText.setText("");
	    		}
	    	    break;
	    	case R.id.othersCheck:
	    		// Ticking Others enables its text field and clears the three fixed titles.
	    		if (checked)
	    	    {
	    			_othersEditText.setEnabled(true);
	    			_mrCheck.setChecked(false);
		    		_msCheck.setChecked(false);
		    		_mrsCheck.setChecked(false);
	    		}
	    		else
	    		{
	    			// Unticking Others disables and empties the field, so next() does not send
	    			// stale text.
	    			_othersEditText.setEnabled(false);
	    			_othersEditText.setText("");
	    		}
	    	    break;
	    }
	}
}
