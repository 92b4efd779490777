/*
 * Final step of a card-holder registration form. It combines personal details and up to eight
 * photo paths, received as intent extras, with the employment details typed here, and submits them
 * on a background AsyncTask through MemberBLL. When the action is "View Card Holder", the same
 * screen shows the passed-in employment values read-only, and its main button only opens
 * RegisterCardHolderPdfNewActivity for the existing member. After a successful registration the
 * task opens that PDF screen with the returned member number, sets this activity's result and
 * finishes. onActivityResult forwards a member number from a child that returns RESULT_OK.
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
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.member.MemberBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class RegisterCardHolderNew3Activity extends SherlockActivity {
	protected RelativeLayout _mainViewGroup;
	/**
	 * Set to false by setEnabled while the registration task runs; onOptionsItemSelected then
	 * handles no item and simply returns true.
	 */
	protected Boolean _actionBarEnabled = true;
	protected ProgressBar _searchProgressBar;
	/**
	 * The "" initial values do not survive onCreate: each field is reassigned from getStringExtra,
	 * which yields null rather than "" when an extra is absent.
	 */
	protected String _fullName = "", _icNo = "", _passportNo = "", _phoneCountryCode = "", _phone = "", _nationality = "",
			_dateOfBirth = "", _gender = "", _fullAddress = "", _postcode = "", _state = "", _country = "",
			_photoPath1 = "", _photoPath2 = "", _photoPath3 = "", _photoPath4 = "", _photoPath5 = "", _photoPath6 = "",
			_photoPath7 = "", _photoPath8 = "", _cardNo = "", _title = "", _others = "", _email = "",
			_motherMaidenName = "", _userId = "", _memberNo = "", _action = "", _occupationType = "", _position = "",
			_compName = "", _officeAddress = "", _officePostcode = "", _officeState = "", _officeCountry = "",
			_officePhoneCountryCode = "", _officePhone = "", _officePhoneExt = "", _businessNature = "";
	/**
	 * Employment inputs, read and trimmed in registerCardHolder and filled and locked by
	 * setCardHolder in view mode.
	 */
	protected EditText _compNameEditText, _compAddressEditText, _compPostcodeEditText, _compStateEditText,
			_compCountryEditText, _officePhoneEditText, _officePhoneCountryCodeEditText, _officePhoneExtEditText,
			_businessNatureEditText, _positionEditText;
	protected Button btnRegister, btnBack;
	protected TextView _fullNameTextView;
	protected CheckBox _employedCheck, _selfEmployedCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The logged-in user's id is sent both with the registration and with every photo save.
		this._userId = Prefs.getUserUid(this);

		// Every id looked up below must exist in this layout, since the casts and later calls
		// assume non-null views.
		setContentView(R.layout.register_card_holder2);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this._mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		this._searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// Kept hidden until the task's onPreExecute shows it, and hidden again in onPostExecute.
		this._searchProgressBar.setVisibility(View.INVISIBLE);
		this.btnRegister = (Button) findViewById(R.id.btnRegister);
		this.btnBack = (Button) findViewById(R.id.btnBack);

		Intent intent = getIntent();
		// The extra keys must match exactly those put by the preceding registration steps, or the
		// fields end up null.
		this._memberNo = intent.getStringExtra("memberNo");
		this._action = intent.getStringExtra("action");
		this._fullName = intent.getStringExtra("fullName");
		this._icNo = intent.getStringExtra("icNo");
		this._passportNo = intent.getStringExtra("passportNo");
		this._phoneCountryCode = intent.getStringExtra("phoneCountryCode");
		this._phone = intent.getStringExtra("phone");
		this._nationality = intent.getStringExtra("nationality");
		this._dateOfBirth = intent.getStringExtra("dateOfBirth");
		this._gender = intent.getStringExtra("gender");
		this._fullAddress = intent.getStringExtra("fullAddress");
		this._postcode = intent.getStringExtra("postcode");
		this._state = intent.getStringExtra("state");
		this._country = intent.getStringExtra("country");

		// An empty path means that photo slot has no image; doInBackground reads only the slots
		// whose path is not "".
		this._photoPath1 = intent.getStringExtra("photoPath1");
		this._photoPath2 = intent.getStringExtra("photoPath2");
		this._photoPath3 = intent.getStringExtra("photoPath3");
		this._photoPath4 = intent.getStringExtra("photoPath4");
		this._photoPath5 = intent.getStringExtra("photoPath5");
		this._photoPath6 = intent.getStringExtra("photoPath6");
		this._photoPath7 = intent.getStringExtra("photoPath7");
		this._photoPath8 = intent.getStringExtra("photoPath8");

		this._cardNo = intent.getStringExtra("cardNo");
		this._title = intent.getStringExtra("title");
		this._others = intent.getStringExtra("others");
		this._email = intent.getStringExtra("email");
		this._motherMaidenName = intent.getStringExtra("motherMaidenName");
		// Employment extras matter only in view mode; in register mode the values sent come from
		// the edit texts, not from these fields.
		this._occupationType = intent.getStringExtra("occupationType");
		this._position = intent.getStringExtra("position");
		this._compName = intent.getStringExtra("compName");
		this._officeAddress = intent.getStringExtra("officeAddress");
		this._officePostcode = intent.getStringExtra("officePostcode");
		this._officeState = intent.getStringExtra("officeState");
		this._officeCountry = intent.getStringExtra("officeCountry");
		this._officePhoneCountryCode = intent.getStringExtra("officePhoneCountryCode");
		this._officePhone = intent.getStringExtra("officePhone");
		this._officePhoneExt = intent.getStringExtra("officePhoneExt");
		this._businessNature = intent.getStringExtra("businessNature");

		this._fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
		this._employedCheck = (CheckBox) findViewById(R.id.employedCheck);
		this._selfEmployedCheck = (CheckBox) findViewById(R.id.selfEmployedCheck);
		this._positionEditText = (EditText) findViewById(R.id.positionEditText);
		this._compNameEditText = (EditText) findViewById(R.id.compNameEditText);
		this._compAddressEditText = (EditText) findViewById(R.id.addressEditText);
		this._compPostcodeEditText = (EditText) findViewById(R.id.postcodeEditText);
		this._compStateEditText = (EditText) findViewById(R.id.stateEditText);
		this._compCountryEditText = (EditText) findViewById(R.id.countryEditText);
		this._officePhoneEditText = (EditText) findViewById(R.id.phoneEditText);
		this._officePhoneCountryCodeEditText = (EditText) findViewById(R.id.phoneCountryCodeEditText);
		this._officePhoneExtEditText = (EditText) findViewById(R.id.phoneExtEditText);
		this._businessNatureEditText = (EditText) findViewById(R.id.businessNatureEditText);

		this._fullNameTextView.setText(this._fullName);

		// A default country code from resources; in view mode setCardHolder later overwrites it
		// with the passed-in value.
		this._officePhoneCountryCodeEditText.setText(R.string.countryCode);

		this.btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// View mode submits nothing and just moves on to the PDF screen for the member
				// already identified by _memberNo.
				if ("View Card Holder".equals(_action)) {
					Intent intent = new Intent(RegisterCardHolderNew3Activity.this,
							RegisterCardHolderPdfNewActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing PDF activity in the task
					// instead of stacking a new copy, and removes activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("member_no", _memberNo);
					intent.putExtra("fullName", _fullName);
					startActivity(intent);
				} else {
					registerCardHolder();
				}
			}
		});

		this.btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The title, the read-only fields and the "Next" label mark this screen as navigation-only
		// when viewing an existing card holder.
		if ("View Card Holder".equals(this._action)) {
			setTitle(R.string.viewCardHolderTitle);
			setCardHolder();
			this.btnRegister.setText("Next");
		}
	}

	/**
	 * Any occupation type other than the two exact strings "Employed" and "Self-employed" leaves
	 * both checkboxes as the layout defines them.
	 */
	public void setCardHolder() {
		this._fullNameTextView.setText(this._fullName);
		if ("Employed".equals(this._occupationType)) {
			this._employedCheck.setChecked(true);
			this._selfEmployedCheck.setChecked(false);

		} else if ("Self-employed".equals(this._occupationType)) {
			this._employedCheck.setChecked(false);
			this._selfEmployedCheck.setChecked(true);

		}
		this._positionEditText.setText(this._position);
		this._compNameEditText.setText(this._compName);
		this._compAddressEditText.setText(this._officeAddress);
		this._compPostcodeEditText.setText(this._officePostcode);
		this._compStateEditText.setText(this._officeState);
		this._compCountryEditText.setText(this._officeCountry);
		// For an empty office phone the hint is cleared, so the disabled field shows blank instead
		// of the prompt text.
		if (!"".equals(this._officePhone)) {
			this._officePhoneEditText.setText(this._officePhone);
		} else {
			this._officePhoneEditText.setHint("");
		}
		this._officePhoneCountryCodeEditText.setText(this._officePhoneCountryCode);
		this._officePhoneExtEditText.setText(this._officePhoneExt);
		this._businessNatureEditText.setText(this._businessNature);

		// Every input is disabled, so nothing can be edited in view mode; the save menu is also
		// ignored there.
		this._fullNameTextView.setEnabled(false);
		this._employedCheck.setEnabled(false);
		this._selfEmployedCheck.setEnabled(false);
		this._positionEditText.setEnabled(false);
		this._compNameEditText.setEnabled(false);
		this._compAddressEditText.setEnabled(false);
		this._compPostcodeEditText.setEnabled(false);
		this._compStateEditText.setEnabled(false);
		this._compCountryEditText.setEnabled(false);
		this._officePhoneEditText.setEnabled(false);
		this._officePhoneCountryCodeEditText.setEnabled(false);
		this._officePhoneExtEditText.setEnabled(false);
		this._businessNatureEditText.setEnabled(false);
	}

	private void registerCardHolder() {
		// With no connection of any kind, only a toast is shown and no task is started.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
			// If both boxes were somehow checked, "Self-employed" wins because it is tested
			// second; with neither checked, the empty string is sent.
			String occupationType = "";
			if (this._employedCheck.isChecked()) {
				occupationType = "Employed";
			}
			if (this._selfEmployedCheck.isChecked()) {
				occupationType = "Self-employed";
			}
			String position = this._positionEditText.getText().toString().trim();
			String compName = this._compNameEditText.getText().toString().trim();
			String compAddress = this._compAddressEditText.getText().toString().trim();
			String compPostcode = this._compPostcodeEditText.getText().toString().trim();
			String compState = this._compStateEditText.getText().toString().trim();
			String compCountry = this._compCountryEditText.getText().toString().trim();
			String officePhone = this._officePhoneEditText.getText().toString().trim();
			String officePhoneCountryCode = this._officePhoneCountryCodeEditText.getText().toString().trim();
			String officePhoneExt = this._officePhoneExtEditText.getText().toString().trim();
			String businessNature = this._businessNatureEditText.getText().toString().trim();

			// A new task is created on each call because an AsyncTask instance can execute only
			// once. The eleven arguments travel in this order and are read positionally as
			// params[0] to params[10] in doInBackground.
			RegisterCardHolderTask registerCardHolderTask = new RegisterCardHolderTask();
			registerCardHolderTask.execute(occupationType, position, compName, compAddress, compPostcode, compState,
					compCountry, officePhone, officePhoneCountryCode, officePhoneExt, businessNature);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code is ignored and this screen stays open; on RESULT_OK the returned
		// member_no is passed on to this activity's own caller.
		if (resultCode == RESULT_OK) {
			this._memberNo = data.getStringExtra("member_no");

			Intent intent = new Intent();
			intent.putExtra("member_no", this._memberNo);

			setResult(RESULT_OK, intent);

			finish();
		}
	}

	/**
	 * This disables the root layout and the register button and gates the options menu.
	 */
	private void setEnabled(Boolean enabled) {
		this._mainViewGroup.setEnabled(enabled);
		this.btnRegister.setEnabled(enabled);
		this._actionBarEnabled = enabled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.register_kyc_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// While the task runs, every item, home included, is swallowed, so the screen cannot be
		// left through the menu mid-submission.
		if (this._actionBarEnabled) {
			switch (item.getItemId()) {
			case R.id.cancelMenu:
				finish();
				break;
			case R.id.saveMenu:
				// Save does nothing in view mode, matching the main button, which there only
				// navigates.
				if (!"View Card Holder".equals(this._action)) {
					registerCardHolder();
				}
				break;
			case android.R.id.home:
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
	 * Keeps the two checkboxes mutually exclusive: checking one unchecks the other, while
	 * unchecking leaves both clear, so "no occupation" stays possible.
	 */
	public void onCheckBoxClicked(View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.employedCheck:
			if (checked) {
				this._selfEmployedCheck.setChecked(false);
			}
			break;
		case R.id.selfEmployedCheck:
			if (checked) {
				this._employedCheck.setChecked(false);
			}
			break;
		}
	}

	/**
	 * Takes the eleven trimmed employment strings as its parameters and returns the member number
	 * from registration, or null if the call threw before it returned.
	 */
	private class RegisterCardHolderTask extends AsyncTask<String, Integer, String> {
		/**
		 * Written on the background thread and read in onPostExecute on the UI thread, so the
		 * error can be shown as a toast.
		 */
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Disabling the register button and the menu stops a second submission from starting
			// while this one is in flight.
			setEnabled(false);
			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {
				MemberBLL memberBLL = new MemberBLL(RegisterCardHolderNew3Activity.this);
				// Slots with an empty path stay null, and that null is still passed to
				// saveCardHolderPhoto below for all eight slots.
				byte[] photo1 = null, photo2 = null, photo3 = null, photo4 = null, photo5 = null, photo6 = null, photo7 = null, photo8 = null;

				if (!"".equals(_photoPath1)) {
					File file = new File(_photoPath1);
					// The whole file is read with one read call into an array sized from its
					// length cast to int.
					int size = (int) file.length();
					InputStream is = new FileInputStream(file);
					photo1 = new byte[size];
					is.read(photo1);
					is.close();
				}
				if (!"".equals(_photoPath2)) {
					File file = new File(_photoPath2);
					int size = (int) file.length();
					InputStream is = new FileInputStream(file);
					photo2 = new byte[size];
					is.read(photo2);
					is.close();
				}
				if (!"".equals(_photoPath3)) {
					File file = new File(_photoPath3);
					int size = (int) file.length();
					InputStream is = new FileInputStream(file);
					photo3 = new byte[size];
					is.read(photo3);
					is.close();
				}
				if (!"".equals(_photoPath4)) {
					File file = new File(_photoPath4);
					int size = (int) file.length();
					InputStream is = new FileInputStream(file);
					photo4 = new byte[size];
					is.read(photo4);
					is.close();
				}
				if (!"".equals(_photoPath5)) {
					File file = new File(_photoPath5);
					int size = (int) file.length();
					InputStream is = new FileInputStream(file);
					photo5 = new byte[size];
					is.read(photo5);
					is.close();
				}
				if (!"".equals(_photoPath6)) {
					File file = new File(_photoPath6);
					int size = (int) file.length();
					InputStream is = new FileInputStream(file);
					photo6 = new byte[size];
					is.read(photo6);
					is.close();
				}
				if (!"".equals(_photoPath7)) {
					File file = new File(_photoPath7);
					int size = (int) file.length();
					InputStream is = new FileInputStream(file);
					photo7 = new byte[size];
					is.read(photo7);
					is.close();
				}
				if (!"".equals(_photoPath8)) {
					File file = new File(_photoPath8);
					int size = (int) file.length();
					InputStream is = new FileInputStream(file);
					photo8 = new byte[size];
					is.read(photo8);
					is.close();
				}

				// The personal details come from the activity's fields and the employment details
				// from params; a non-empty return is taken as the new member number.
				result = memberBLL.registerCardHolder(_userId, _fullName, _icNo, _passportNo, _phoneCountryCode, _phone,
						_nationality, _dateOfBirth, _gender, _fullAddress, _postcode, _state, _country, _cardNo, _title,
						_others, _email, _motherMaidenName, params[0], params[1], params[2], params[3], params[4],
						params[5], params[6], params[7], params[8], params[9], params[10]);

				// Photos are saved against the returned member number only after registration
				// produced one, one call per slot, in slot order.
				if (!"".equals(result)) {
					memberBLL.saveCardHolderPhoto(_userId, result, photo1);
					memberBLL.saveCardHolderPhoto(_userId, result, photo2);
					memberBLL.saveCardHolderPhoto(_userId, result, photo3);
					memberBLL.saveCardHolderPhoto(_userId, result, photo4);
					memberBLL.saveCardHolderPhoto(_userId, result, photo5);
					memberBLL.saveCardHolderPhoto(_userId, result, photo6);
					memberBLL.saveCardHolderPhoto(_userId, result, photo7);
					memberBLL.saveCardHolderPhoto(_userId, result, photo8);
				}
			} catch (Exception e) {
				// Any failure, whether reading a photo or in either remote call, is kept here and
				// reported by onPostExecute. A member number already issued stays in result.
				this._exception = e;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Nothing in doInBackground publishes progress, so this override only delegates.
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// The UI is re-enabled on every outcome, so the user can retry after a failure.
			setEnabled(true);
			_searchProgressBar.setVisibility(View.INVISIBLE);

			Context activity = RegisterCardHolderNew3Activity.this;

			// This toast is independent of the branch below: if registration returned a number but
			// a photo save then threw, both the error and the success toasts appear.
			if (this._exception != null) {
				Toast.makeText(activity, this._exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			// On cancellation only a message is shown, and no navigation or result is set.
			if (this.isCancelled()) {
				Toast.makeText(activity, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			} else {
				// A null or empty result leaves the user on this screen with the inputs intact.
				if (result != null && !"".equals(result)) {
					Toast.makeText(activity, R.string.cardHolderRegisterSaveSuccessMessage, Toast.LENGTH_LONG).show();

					Intent intent = new Intent(RegisterCardHolderNew3Activity.this,
							RegisterCardHolderPdfNewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("member_no", result);
					intent.putExtra("fullName", _fullName);

					// The same intent serves as this activity's result for its caller, carrying
					// member_no, and as the launch intent for the PDF screen.
					setResult(RESULT_OK, intent);
					startActivityForResult(intent, 0);

					// This screen closes right after starting the PDF activity, so back navigation
					// from there skips this form.
					finish();
				}
			}
		}
	}
}
