/*
 * Collects the name, phone and user type of a person to be sponsored, checks online whether that
 * phone is already registered, and if not, opens Sponsoring2Activity with the collected values.
 * onCreate fills the user-type spinner from the current user's type stored in Prefs. next()
 * validates the inputs and starts GetAgentByPhoneTask, which looks the phone up on a background
 * thread. onPostExecute then reads the values that next() copied into the activity fields and
 * forwards them, sending empty strings for the remaining extras.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.content.Intent;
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.ArrayList;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.user.UserBLL;
import my.com.quavero.moneyxpress.android.info.user.UserInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class Sponsoring1Activity extends SherlockActivity
{
	protected EditText	_fullNameEditText;
	protected EditText	_phoneCountryCodeEditText;
	protected EditText	_phoneEditText;
	protected Spinner	_userTypeSpinner;
	protected RelativeLayout	_mainViewGroup;
	protected ProgressBar	_searchProgressBar;
	protected Boolean	_actionBarEnabled	= true;
	protected Button	btnNext;
	protected Button	btnBack;
	/**
	 * Holds the "registerNow" intent extra. onCreate uses it to choose the title, and it is
	 * forwarded unchanged to the next step.
	 */
	protected String	_registerNow		= "";
	protected String	_fullName			= "";
	protected String	_phoneCountryCode	= "";
	protected String	_phone				= "";
	protected String	_userType			= "";
	/**
	 * The user type picked in the spinner for the new person. This differs from _userType, which
	 * is the signed-in user's own type.
	 */
	protected String	_sponsoringUserType	= "";
	protected List<String>	_userTypeList			= new ArrayList<String>();
	protected Exception _exception = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sponsoring1);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Upper-cased and trimmed so that the comparisons against "MEMBER", "AGENT" and the other
		// literals below ignore case and surrounding spaces.
		_userType = Prefs.getUserType(this).toUpperCase().trim();

		// get the layout widget views
		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);

		_searchProgressBar.setVisibility(View.INVISIBLE);

		_registerNow = this.getIntent().getStringExtra("registerNow");

		// layout components
		btnNext = (Button) findViewById(R.id.btnNext);
		btnBack = (Button) findViewById(R.id.btnBack);
		_fullNameEditText = (EditText) findViewById(R.id.fullNameEditText);
		_phoneCountryCodeEditText = (EditText) findViewById(R.id.phoneCountryCodeEditText);
		_phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		_userTypeSpinner = (Spinner) findViewById(R.id.userTypeSpinner);
		// A missing extra yields null, and null does not equal "", so only an explicitly empty
		// extra gives the "Invite Friends" title.
		if( !"".equals(_registerNow) )
		{
			setTitle("Register Now");
		}
		else
		{
			setTitle("Invite Friends");
		}

		_fullNameEditText.requestFocus();
		// Pre-fills the country code from a string resource so the user normally only types the
		// local number.
		_phoneCountryCodeEditText.setText(R.string.countryCode);
		
		// Each branch below offers the types ranked beneath the current user's type, plus Member.
		// For example, "MASTER AGENT" yields Agent, Retailer and Member. A type matching no branch
		// leaves the list empty, and next() then rejects the form with sponsoringUserTypeBlank.
		_userTypeList.clear();
		
		// user types the current user may sponsor
		if("MEMBER".equals(_userType) || "RETAILER".equals(_userType) || "".equals(_userType))
		{
			_userTypeList.add("Member");
		}
		else if("AGENT".equals(_userType))
		{
			_userTypeList.add("Retailer");
			_userTypeList.add("Member");
		}
		else if("MASTER AGENT".equals(_userType))
		{
			_userTypeList.add("Agent");
			_userTypeList.add("Retailer");
			_userTypeList.add("Member");
		}
		else if("DISTRIBUTOR".equals(_userType))
		{
			_userTypeList.add("Master Agent");
			_userTypeList.add("Agent");
			_userTypeList.add("Retailer");
			_userTypeList.add("Member");
		}
		
		final ArrayAdapter<String> userTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _userTypeList);
		userTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_userTypeSpinner.setAdapter(userTypeAdapter);
		
		// next button
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				next();
			}
		});

		// back button
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void next()
	{
		// if no connection then return
		if (!NetUtil.checkNetworkConnection(Sponsoring1Activity.this, NetUtil.ConnectionPreference.ANY))
		{
			Toast.makeText(Sponsoring1Activity.this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		}
		else
		{
			// get input
			String fullName = _fullNameEditText.getText().toString().trim();
			// The trimmed inputs are also kept in fields because onPostExecute builds the next
			// intent from these fields rather than from the task parameters.
			this._fullName = _fullNameEditText.getText().toString().trim();
			String phoneCountryCode = _phoneCountryCodeEditText.getText().toString().trim();
			this._phoneCountryCode = _phoneCountryCodeEditText.getText().toString().trim();
			String phone = _phoneEditText.getText().toString().trim();
			this._phone = _phoneEditText.getText().toString().trim();
			String userType = "";
			// An empty adapter has no selected item, so the spinner is read only when the list has
			// entries. Otherwise userType stays "" and fails the check below.
			if(_userTypeList.size() > 0)
			{
				userType = _userTypeSpinner.getSelectedItem().toString().trim();
				this._sponsoringUserType = userType; 
			}

			// validation on client side
			if ("".equals(fullName))
			{
				Toast.makeText(Sponsoring1Activity.this, getString(R.string.generalRegisterFullNameBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(phoneCountryCode))
			{
				Toast.makeText(Sponsoring1Activity.this, getString(R.string.generalRegisterCountryCodeBlank), Toast.LENGTH_LONG).show();
			}
			else if ("".equals(phone))
			{
				Toast.makeText(Sponsoring1Activity.this, getString(R.string.generalRegisterPhoneBlank), Toast.LENGTH_LONG).show();
			}
			else if("".equals(userType))
			{
				Toast.makeText(Sponsoring1Activity.this, getString(R.string.sponsoringUserTypeBlank), Toast.LENGTH_LONG).show();
			}
			else
			{
				GetAgentByPhoneTask getAgentByPhoneTask = new GetAgentByPhoneTask();
				// Only params[1] and params[2] are used by the task. The other entries are passed
				// but ignored.
				getAgentByPhoneTask.execute(new String[] { fullName, phoneCountryCode, phone, userType });
			}
		}
	}

	/*
	 * Action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		// While this flag is false, any menu selection is consumed: the method returns true and
		// does nothing.
		if (_actionBarEnabled)
		{
			switch (item.getItemId())
			{
				case android.R.id.home:
					finish();
					result = true;
					break;
				// The cancel menu item behaves like the home button and simply closes the screen.
				case R.id.cancelMenu:
					finish();
					result = true;
					break;
				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}

		return result;
	}

	private class GetAgentByPhoneTask extends AsyncTask<String, Integer, List<UserInfo.User>>
	{
		/**
		 * Set on the background thread when the lookup throws, and read in onPostExecute on the UI
		 * thread to choose the message.
		 */
		private Exception	_exception		= null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<UserInfo.User> doInBackground(String... params)
		{
			List<UserInfo.User> result = null;

			try
			{
				UserBLL user = new UserBLL(Sponsoring1Activity.this);
				// Looks up users by the full number, which is the country code followed by the
				// local phone. For example, code "12" and phone "345" query "12345".
				result = user.getUserByUserPhone(params[1]+params[2]);
			}
			catch (Exception e)
			{
				_exception = e;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... prog)
		{
			super.onProgressUpdate(prog);
		}

		@Override
		protected void onPostExecute(List<UserInfo.User> result)
		{
			// Hidden before branching so the progress bar clears on every outcome.
			_searchProgressBar.setVisibility(View.INVISIBLE);

			final Context context = Sponsoring1Activity.this;

			// An exception takes precedence over the other outcomes, and its message is shown
			// directly.
			if (_exception != null)
			{
				Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			else if (isCancelled())
			{
				Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				// the phone number is not registered yet, continue to the next step
				if(result.size() == 0)
				{
					Intent intent = new Intent(Sponsoring1Activity.this, Sponsoring2Activity.class);
					intent.putExtra("fullName", _fullName);
					intent.putExtra("icNo", "");
					intent.putExtra("passportNo", "");
					intent.putExtra("phoneCountryCode", _phoneCountryCode);
					intent.putExtra("phone", _phone);
					intent.putExtra("nationality", "");
					intent.putExtra("dateOfBirth", "");
					intent.putExtra("gender", "");
					intent.putExtra("fullAddress", "");
					intent.putExtra("postcode", "");
					intent.putExtra("state", "");
					intent.putExtra("country", "");
					intent.putExtra("registerNow", _registerNow);
					intent.putExtra("userType", _sponsoringUserType);
					
					Sponsoring1Activity.this.startActivity(intent);
				}
				else
				{
					Toast.makeText(context, R.string.sponsoringDuplicatePhone, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
