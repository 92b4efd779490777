/*
 * Collects a top-up amount for a telco chosen on an earlier screen and passes it on to
 * MobileTopUpActivity. onCreate copies the incoming extras into fields, shows the telco image and
 * wires the Next and Back buttons. next() reads the typed amount, rounds it to a whole number and,
 * if the result is above zero, starts the next screen with that amount and the other extras. The
 * action bar's save, cancel and home items do the same as Next and Back.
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensano.android.common.util.Util;

import my.com.quavero.moneyxpress.android.R;

public class MobileTopUpAmountActivity extends SherlockActivity {

	protected Button btnNext;
	protected Button btnBack;
	protected EditText _amountEditText;
	protected ImageView _telcoImageView;
	protected RelativeLayout _mainViewGroup;	
	protected ProgressBar _searchProgressBar;
	/**
	 * Gates the action bar handlers. Nothing in this class sets it to false, so menu items always
	 * act here.
	 */
	protected Boolean _actionBarEnabled = true;
	/**
	 * Each parent field holds an extra from the launching intent. getStringExtra yields null for
	 * an absent key, which replaces the empty default.
	 */
	protected String _parentPackage = "";
	protected String _parentAcctUid = "";
	protected String _parentAcctPwd = "";
	protected String _parentAcctNo = "";
	protected String _parentPhone = "";
	protected String _parentTelco = "";	
	protected String _parentPrepaidAccessMenu = "";
	protected String _parentImageUri = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setContentView(R.layout.mobile_topup_amount);
	  
	  // Enabling up makes the home item arrive as android.R.id.home, which onOptionsItemSelected
	  // handles by finishing.
	  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
      _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
      _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
      btnNext = (Button)findViewById(R.id.btnNext);
      btnBack = (Button)findViewById(R.id.btnBack);
      
      Intent intent = getIntent();
      _parentTelco					= intent.getStringExtra("parentTelco");
      _parentPackage				= intent.getStringExtra("parentPackage");
      _parentAcctUid				= intent.getStringExtra("parentAcctUid");
      _parentAcctPwd				= intent.getStringExtra("parentAcctPwd");
      _parentAcctNo					= intent.getStringExtra("parentAcctNo");
      _parentImageUri				= intent.getStringExtra("parentImageUri");
      _parentPrepaidAccessMenu		= intent.getStringExtra("parentPrepaidAccessMenu");	  
      

      btnNext.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
             next();
          }
      });
      
      btnBack.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
             finish();
          }
      });      
      
      // hide the progress bar
      _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);      
      
      _telcoImageView = (ImageView) findViewById(R.id.telcoImageView);
      _amountEditText = (EditText) findViewById(R.id.amountEditText);
      // The image URI arrives from the previous screen, and the loader fills the view
      // asynchronously.
      ImageLoader.getInstance().displayImage(_parentImageUri, _telcoImageView);
      
	}
	
	/**
	 * Validates the typed amount and hands over to MobileTopUpActivity. The entered value replaces
	 * the parentPackage extra received in onCreate.
	 */
	private void next() {

        /* Check for top up amount. */
        String amount = _amountEditText.getText().toString().trim();
        // Stays zero for blank input, which the check below then rejects.
        double amount2 = 0;

        if (!Util.StringIsNullOrEmpty(amount)) {
        	// A non-numeric entry is left as zero so it is refused below.
        	try {
        		amount2 = Double.parseDouble(amount);
        	} catch (NumberFormatException e) {
        		amount2 = 0;
        	}
        }

        // Rounds to a whole number with no decimals. For example, 10.6 becomes "11", 10.4 becomes
        // "10", and 0.4 becomes "0", which is then refused.
        _parentPackage = String.format("%.0f", amount2);

        // Refuses zero, negatives and anything that rounds to "0". For example, 0.3 passes the
        // numeric tests but formats to "0", while -0.2 formats to "-0" but is caught by the
        // negative test.
        if ((amount2 == 0) || (amount2 < 0) || ("".equals(_parentPackage)) || ("0".equals(_parentPackage))) {
    			
    			Toast.makeText(this, getString(R.string.mobileTopupAmountBlank), Toast.LENGTH_LONG).show();     			
    	} else {
    		
			// Forwards the rounded amount as parentPackage along with the account, telco, menu and
			// image extras received in onCreate.
			Intent intent = new Intent(this, MobileTopUpActivity.class);
			
			intent.putExtra("parentPackage", _parentPackage);
			intent.putExtra("parentAcctUid", _parentAcctUid);
			intent.putExtra("parentAcctPwd", _parentAcctPwd);
			intent.putExtra("parentAcctNo", _parentAcctNo);
			intent.putExtra("parentTelco", _parentTelco);
			intent.putExtra("parentPrepaidAccessMenu", _parentPrepaidAccessMenu);
			intent.putExtra("parentImageUri", _parentImageUri);
			
			startActivity(intent);    		
    	}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.mobile_topup_actionbar, menu);
	    return true;
	}

    /**
     * Menu items are handled only while _actionBarEnabled is true. Otherwise true is returned, so
     * the item is consumed without effect.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	Boolean result = true;
 
    	if (_actionBarEnabled) {
    		
	        
	    	// Save runs the same validation as Next, while cancel and home close this screen like
	    	// Back.
	    	switch (item.getItemId()) {
	        
	    		case R.id.saveMenu:
	        	{
	    			next();
	        		break;
	        	}       	
	    		case R.id.cancelMenu: 
	            {
	    			finish();
	                break;
	            }
	    		case android.R.id.home: 
	            {
	    			finish();
	                break;
	            }      			
	            default:
	            {
	                result = super.onOptionsItemSelected(item);
	                break;
	            }
	        }
    	}
        
        return result;
    }
}
