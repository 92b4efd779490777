/*
 * Collects the phone number for a prepaid top-up of an already chosen package, then hands the
 * values to MobileTopUpPreviewActivity. onCreate reads the telco, package, account details, image
 * URI and dial hint from the launching intent and shows them. next(), reached from the Next button
 * or the save menu item, normalizes the phone number and forwards the values. For MEMBER users the
 * phone field is filled with their stored number and disabled.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class MobileTopUpActivity extends SherlockActivity {

    // controls
    protected ImageView _telcoImageView;
    protected TextView _mobileTopUpPackageTextView;
    protected TextView _prepaidAccessMenuTextView;
    protected EditText _phoneEditText;
    protected Button btnNext, btnBack;
    protected ProgressBar _searchProgressBar;
    protected RelativeLayout _mainViewGroup;
    protected Boolean _actionBarEnabled = true;
    /**
     * _parentPackage holds the package with an "RM" prefix for display, and next() strips the
     * prefix before forwarding.
     */
    protected String _parentPackage= "", _parentAcctUid = "", _parentAcctPwd = "", _parentAcctNo = "",
    		_parentPhone= "", _parentTelco= "", _parentPrepaidAccessMenu= "", _parentImageUri= "", _userType= "", _userPhone="";

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        // ui
        setContentView(R.layout.mobile_topup);
                
        // user preferences
        this._userType = Prefs.getUserType(this).toUpperCase().trim();
         this._userPhone = Prefs.getUserPhone(this).trim();
        // actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // init
        this._mainViewGroup 	 = (RelativeLayout)findViewById(R.id.mainViewGroup);
        this._searchProgressBar  = (ProgressBar)findViewById(R.id.searchProgressBar);        
        btnNext                  = (Button) findViewById(R.id.btnNext);
        btnBack                  = (Button) findViewById(R.id.btnBack);
 
        Intent i = getIntent();
        this._parentTelco  = i.getStringExtra("parentTelco");
        // An extra of "10" is stored and shown as "RM10".
        this._parentPackage = "RM"+i.getStringExtra("parentPackage");      
        this._parentAcctUid = i.getStringExtra("parentAcctUid");
        this._parentAcctPwd = i.getStringExtra("parentAcctPwd");
        this._parentAcctNo  = i.getStringExtra("parentAcctNo");       
        this._parentImageUri = i.getStringExtra("parentImageUri");
        this._parentPrepaidAccessMenu = i.getStringExtra("parentPrepaidAccessMenu");        

        btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next();
			}
		});
        
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        this._searchProgressBar.setVisibility(View.INVISIBLE);
        
        // init UI
        this._telcoImageView             = (ImageView)findViewById(R.id.telcoImageView);
        this._mobileTopUpPackageTextView = (TextView)findViewById(R.id.packageTextView);
        this._prepaidAccessMenuTextView  = (TextView)findViewById(R.id.prepaidAccessMenuTextView);
        this._phoneEditText 		     = (EditText)findViewById(R.id.phoneEditText);

        this._mobileTopUpPackageTextView.setText(this._parentPackage);
        // An empty dial code clears the hint, and any other value is placed in the sentence.
        if(!"".equals(this._parentPrepaidAccessMenu))
        	this._prepaidAccessMenuTextView.setText("Please dial "+ this._parentPrepaidAccessMenu + " to check your phone number.");
        else
        	this._prepaidAccessMenuTextView .setText("");
        
        // Members get their stored phone filled in, and the field cannot be edited.
        if("MEMBER".equals(this._userType)){
        	this._phoneEditText.setEnabled(false);
        	this._phoneEditText.setText(this._userPhone);
        }
        
        // load image
        ImageLoader
            .getInstance()
            .displayImage(this._parentImageUri, this._telcoImageView);
    }   
    
    /**
     * Strips dashes and spaces, so " 012-345 6789 " becomes "0123456789". A number left empty
     * shows a toast and stays on this screen.
     */
    private void next() {
        // get phone
        this._parentPhone = this._phoneEditText.getText().toString().trim();
        this._parentPhone = this._parentPhone.replace("-", "").trim();
        this._parentPhone = this._parentPhone.replace(" ", "").trim();
        if ("".equals(_parentPhone)){
            Toast.makeText(this, getString(R.string.mobileTopupPhoneBlank), Toast.LENGTH_LONG).show();
        }else{  
        	// The dial hint is not passed on. The preview receives the telco, the bare package,
        	// the account values, the phone and the image URI.
        	Intent i = new Intent(this, MobileTopUpPreviewActivity.class);
        	i.putExtra("parentTelco", this._parentTelco);
        	// Removes every "RM" in the value, so "RM10" goes on as "10".
        	i.putExtra("parentPackage", this._parentPackage.replace("RM", "").trim());
        	i.putExtra("parentAcctUid", this._parentAcctUid);
        	i.putExtra("parentAcctPwd", this._parentAcctPwd);
        	i.putExtra("parentAcctNo", this._parentAcctNo);
        	i.putExtra("parentPhone", this._parentPhone);
        	i.putExtra("parentImageUri", this._parentImageUri);

            startActivity(i);
        }                    
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	getSupportMenuInflater().inflate(R.menu.mobile_topup_actionbar, menu);               
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        boolean ret = true;
        
        // Home and Cancel both close the screen, and Save runs the same check as the Next button.
        // When _actionBarEnabled is false, every item is consumed without effect.
        if (this._actionBarEnabled){
            switch (item.getItemId()) {
                case android.R.id.home:                  
                     finish();
                    break;    
                    case R.id.cancelMenu:                  
                        finish();
                       break;    
                case R.id.saveMenu:
                	next();
                    break;  
                default:
                    ret = super.onOptionsItemSelected(item);
            }
        }

        return ret;
    }
}
