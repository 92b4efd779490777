/*
 * Shows the chosen top-up amount, phone number and telco image for confirmation, then passes the
 * details on to MobileTopUpPinActivity. onCreate reads the extras and prefixes the amount with
 * "RM" for display. mobileTopupPreview fills the views only when a network connection exists.
 * next() strips the prefix again before forwarding, so the PIN screen receives the bare amount: an
 * extra of "30" shows as "RM30" and is sent on as "30". Save in the action bar acts as Next, while
 * cancel and home close the screen like Back.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import my.com.quavero.moneyxpress.android.R;

public class MobileTopUpPreviewActivity extends SherlockActivity {

	protected Button btnNext;
	protected Button btnBack;
	protected TextView _mobileTopUpPackageTextView;
	protected TextView _mobileTopUpPhoneTextView;	
	protected ImageView _telcoImageView;
	protected RelativeLayout _mainViewGroup;	
	protected ProgressBar _searchProgressBar;
	/**
	 * Gates the action bar handlers, and nothing in this class sets it to false.
	 */
	protected Boolean _actionBarEnabled = true;

	protected String _parentTelco = "";
	protected String _parentPackage = "";
	protected String _parentPhone = "";
	protected String _parentAcctUid = "";
	protected String _parentAcctPwd = "";
	protected String _parentAcctNo = "";
	/**
	 * Used only to load the telco image on this screen.
	 */
	protected String _parentImageUri = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setContentView(R.layout.mobile_topup_preview);
	  
	  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
      _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
      _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
    
      Intent intent = getIntent();
      _parentAcctUid = intent.getStringExtra("parentAcctUid");
      _parentAcctPwd = intent.getStringExtra("parentAcctPwd");
      _parentAcctNo = intent.getStringExtra("parentAcctNo");
      // Stored with the display prefix, so this field does not hold the bare amount until next()
      // removes the prefix.
      _parentPackage = "RM" + intent.getStringExtra("parentPackage");
      _parentTelco = intent.getStringExtra("parentTelco");
      _parentPhone = intent.getStringExtra("parentPhone");
      _parentImageUri = intent.getStringExtra("parentImageUri");
      
      // hide the progress bar
      _searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
      
      _telcoImageView = (ImageView) findViewById(R.id.telcoImageView);
      _mobileTopUpPackageTextView = (TextView) findViewById(R.id.packageTextView);
      _mobileTopUpPhoneTextView = (TextView) findViewById(R.id.phoneTextView);
      btnNext = (Button)findViewById(R.id.btnNext);
      btnBack = (Button)findViewById(R.id.btnBack);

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
      
      // Runs after every view is bound, because it writes into the text and image views.
      mobileTopupPreview();
      
	}

	private void mobileTopupPreview() {


    	// With no connection a toast is shown and the views keep their layout content. Next still
    	// works because it reads only the fields.
    	if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
    		Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show(); 
    	}
    	else {

        	_mobileTopUpPackageTextView.setText(_parentPackage);
        	_mobileTopUpPhoneTextView.setText(_parentPhone);
        	ImageLoader.getInstance().displayImage(_parentImageUri, _telcoImageView);
    	}
	}
	
	private void next() {
		Intent intent = new Intent(this, MobileTopUpPinActivity.class);
		
		// replace removes every "RM" in the string and trim drops surrounding spaces, turning
		// "RM30" back into "30".
		intent.putExtra("parentPackage", _parentPackage.replace("RM", "").trim());
		intent.putExtra("parentAcctUid", _parentAcctUid);
		intent.putExtra("parentAcctPwd", _parentAcctPwd);
		intent.putExtra("parentAcctNo", _parentAcctNo);
		intent.putExtra("parentPhone", _parentPhone);
		intent.putExtra("parentTelco", _parentTelco);

		startActivity(intent);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.mobile_topup_pin_actionbar, menu);
	    return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	Boolean result = true;
 
    	// Items are consumed without effect when the flag is false. Otherwise save runs next(),
    	// while cancel and home finish the screen.
    	if (_actionBarEnabled) {
    		
	        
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
