/*
 * Second step of a card-holder registration flow. It takes the applicant's details as Intent
 * string extras and shows a form for the card number (typed twice), a title, an email and the
 * mother's maiden name. It checks those inputs and starts RegisterCardHolderNew3Activity with
 * every carried-in extra plus the new values. When that screen returns RESULT_OK, it passes the
 * member number back to its own caller and closes. With the "View Card Holder" action it fills the
 * form from the extras and locks it.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.preferences.Prefs;

public class RegisterCardHolderNew2Activity extends SherlockActivity {

	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;
	protected Button btnNext, btnBack;
	protected Boolean _actionBarEnabled = true;
	/**
	 * Values carried between wizard steps. The "" initialisers are replaced in onCreate by
	 * getStringExtra, which gives null for any key the caller did not send.
	 */
	protected String _fullName = "", _icNo = "", _passportNo = "",
			_phoneCountryCode = "", _phone = "", _nationality = "",
			_dateOfBirth = "", _gender = "", _fullAddress = "", _postcode = "",
			_state = "", _country = "", _photoPath1 = "", _photoPath2 = "",
			_photoPath3 = "", _photoPath4 = "", _photoPath5 = "",
			_photoPath6 = "", _photoPath7 = "", _photoPath8 = "", _userId = "",
			_memberNo = "", _action = "", _cardNo = "", _title = "",
			_others = "", _email = "", _motherMiddleName = "",
			_occupationType = "", _position = "", _compName = "",
			_officeAddress = "", _officePostcode = "", _officeState = "",
			_officeCountry = "", _officePhoneCountryCode = "", _officePhone = "",
			_officePhoneExt = "", _businessNature = "";
	protected CheckBox _mrCheck, _msCheck, _mrsCheck, _othersCheck;
	protected EditText _cardNoEditText, _cardNo2EditText, _othersEditText,
			_emailEditText, _motherMaidenNameEditText;
	protected TextView _fullNameTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_userId = Prefs.getUserUid(this);
		setContentView(R.layout.register_card_holder);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);

		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// The progress bar starts hidden.
		_searchProgressBar.setVisibility(View.INVISIBLE);

		btnNext = (Button) findViewById(R.id.btnNext);

		btnBack = (Button) findViewById(R.id.btnBack);

		// Extras are copied into fields so next() can forward them unchanged to the following
		// step.
		Intent myIntent = getIntent();
		_memberNo = myIntent.getStringExtra("memberNo");
		_action = myIntent.getStringExtra("action");
		_fullName = myIntent.getStringExtra("fullName");
		_icNo = myIntent.getStringExtra("icNo");
		_passportNo = myIntent.getStringExtra("passportNo");
		_phoneCountryCode = myIntent.getStringExtra("phoneCountryCode");
		_phone = myIntent.getStringExtra("phone");
		_nationality = myIntent.getStringExtra("nationality");
		_dateOfBirth = myIntent.getStringExtra("dateOfBirth");
		_gender = myIntent.getStringExtra("gender");
		_fullAddress = myIntent.getStringExtra("fullAddress");
		_postcode = myIntent.getStringExtra("postcode");
		_state = myIntent.getStringExtra("state");
		_country = myIntent.getStringExtra("country");
		_photoPath1 = myIntent.getStringExtra("photoPath1");
		_photoPath2 = myIntent.getStringExtra("photoPath2");
		_photoPath3 = myIntent.getStringExtra("photoPath3");
		_photoPath4 = myIntent.getStringExtra("photoPath4");
		_photoPath5 = myIntent.getStringExtra("photoPath5");
		_photoPath6 = myIntent.getStringExtra("photoPath6");
		_photoPath7 = myIntent.getStringExtra("photoPath7");
		_photoPath8 = myIntent.getStringExtra("photoPath8");

		// These keys hold this step's own form values. They come filled only when the caller
		// already has them, as in view mode.
		_cardNo = myIntent.getStringExtra("cardNo");
		_title = myIntent.getStringExtra("title");
		_others = myIntent.getStringExtra("others");
		_email = myIntent.getStringExtra("email");
		_motherMiddleName = myIntent.getStringExtra("motherMiddleName");
		_occupationType = myIntent.getStringExtra("occupationType");
		_position = myIntent.getStringExtra("position");
		_compName = myIntent.getStringExtra("compName");
		_officeAddress = myIntent.getStringExtra("officeAddress");
		_officePostcode = myIntent.getStringExtra("officePostcode");
		_officeState = myIntent.getStringExtra("officeState");
		_officeCountry = myIntent.getStringExtra("officeCountry");
		_officePhoneCountryCode = myIntent
				.getStringExtra("officePhoneCountryCode");
		_officePhone = myIntent.getStringExtra("officePhone");
		_officePhoneExt = myIntent.getStringExtra("officePhoneExt");
		_businessNature = myIntent.getStringExtra("businessNature");

		_fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
		_cardNoEditText = (EditText) findViewById(R.id.cardNoEditText);
		_cardNo2EditText = (EditText) findViewById(R.id.cardNo2EditText);
		_mrCheck = (CheckBox) findViewById(R.id.mrCheck);
		_msCheck = (CheckBox) findViewById(R.id.msCheck);
		_mrsCheck = (CheckBox) findViewById(R.id.mrsCheck);
		_othersCheck = (CheckBox) findViewById(R.id.othersCheck);
		_othersEditText = (EditText) findViewById(R.id.othersEditText);
		_emailEditText = (EditText) findViewById(R.id.emailEditText);
		_motherMaidenNameEditText = (EditText) findViewById(R.id.motherMaidenNameEditText);

		_fullNameTextView.setText(_fullName);

		// The free-text title box stays disabled until the Others checkbox is ticked;
		// onCheckBoxClicked switches it on and off.
		_othersEditText.setEnabled(false);

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				next();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Only this exact action string turns on view mode. Any other value, null included, leaves
		// the form editable, because equals is called on the literal.
		if ("View Card Holder".equals(_action)) {

			setTitle(R.string.viewCardHolderTitle);
			setCardHolder();
		}
	}

	/**
	 * Copies the carried-in values onto the form, with the card number in both boxes. It ticks the
	 * one title box that matches _title; a title matching none of the four leaves the boxes
	 * untouched. It then disables every input but keeps Next enabled, so the user can still step
	 * through the wizard in read-only mode.
	 */
	public void setCardHolder() {

		_fullNameTextView.setText(_fullName);
		_cardNoEditText.setText(_cardNo);
		_cardNo2EditText.setText(_cardNo);
		if ("Mr".equals(_title)) {

			_mrCheck.setChecked(true);
			_msCheck.setChecked(false);
			_mrsCheck.setChecked(false);
			_othersCheck.setChecked(false);
			_othersEditText.setText("");
		} else if ("Ms".equals(_title)) {

			_mrCheck.setChecked(false);
			_msCheck.setChecked(true);
			_mrsCheck.setChecked(false);
			_othersCheck.setChecked(false);
			_othersEditText.setText("");
		} else if ("Mrs".equals(_title)) {

			_mrCheck.setChecked(false);
			_msCheck.setChecked(false);
			_mrsCheck.setChecked(true);
			_othersCheck.setChecked(false);
			_othersEditText.setText("");
		} else if ("Others".equals(_title)) {

			_mrCheck.setChecked(false);
			_msCheck.setChecked(false);
			_mrsCheck.setChecked(false);
			_othersCheck.setChecked(true);
			_othersEditText.setText(_others);
		}
		_emailEditText.setText(_email);
		_motherMaidenNameEditText.setText(_motherMiddleName);

		_fullNameTextView.setEnabled(false);
		_cardNoEditText.setEnabled(false);
		_cardNo2EditText.setEnabled(false);
		_mrCheck.setEnabled(false);
		_msCheck.setEnabled(false);
		_mrsCheck.setEnabled(false);
		_othersCheck.setEnabled(false);
		_othersEditText.setEnabled(false);
		_emailEditText.setEnabled(false);
		_motherMaidenNameEditText.setEnabled(false);

		// Next stays usable in view mode.
		btnNext.setEnabled(true);
	}

	/**
	 * Runs the checks in a fixed order: network, card number, confirmation, match, title, Others
	 * text, email, maiden name. The first failure shows a long Toast and stops without leaving the
	 * screen. Values are trimmed before comparing, so "1234 " and "1234" both become "1234" and
	 * pass the match check.
	 */
	private void next() {

		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection,
					Toast.LENGTH_LONG).show();
		} else {

			String cardNo = _cardNoEditText.getText().toString().trim();
			String cardNo2 = _cardNo2EditText.getText().toString().trim();
			if ("".equals(cardNo)) {

				Toast.makeText(this,
						getString(R.string.registerCardHolderCardNoBlank),
						Toast.LENGTH_LONG).show();
			} else if ("".equals(cardNo2)) {

				Toast.makeText(this,
						getString(R.string.registerCardHolderCardNo2Blank),
						Toast.LENGTH_LONG).show();
			} else if (!cardNo2.equals(cardNo)) {

				Toast.makeText(this,
						getString(R.string.registerCardHolderCardNoNotEqual),
						Toast.LENGTH_LONG).show();
			} else {
				// Each later tick overwrites the earlier one, so if several boxes were ticked the
				// last in the order Mr, Ms, Mrs, Others would win. onCheckBoxClicked normally
				// leaves at most one ticked.
				String title = "";
				if (_mrCheck.isChecked()) {
					title = "Mr";
				}
				if (_msCheck.isChecked()) {
					title = "Ms";
				}
				if (_mrsCheck.isChecked()) {
					title = "Mrs";
				}
				if (_othersCheck.isChecked()) {
					title = "Others";
				}

				// Read whatever box is ticked. Picking Mr, Ms or Mrs clears this text through
				// onCheckBoxClicked, so it is normally "" unless Others is chosen.
				String others = _othersEditText.getText().toString().trim();
				if (!_mrCheck.isChecked() && !_msCheck.isChecked()
						&& !_mrsCheck.isChecked() && !_othersCheck.isChecked()) {

					Toast.makeText(
							this,
							getString(R.string.registerCardHolderTitleBlank),
							Toast.LENGTH_LONG).show();
				} else if (_othersCheck.isChecked() && "".equals(others)) {
					Toast.makeText(
							this,
							getString(R.string.registerKYCOthersBlank),
							Toast.LENGTH_LONG).show();
				} else {

					String email = _emailEditText.getText().toString().trim();
					String motherMaidenName = _motherMaidenNameEditText
							.getText().toString().trim();
					if ("".equals(email)) {

						Toast.makeText(
								this,
								getString(R.string.registerCardHolderEmailBlank),
								Toast.LENGTH_LONG).show();
					} else if ("".equals(motherMaidenName)) {

						Toast.makeText(
								this,
								getString(R.string.registerCardHolderMotherMaidenNameBlank),
								Toast.LENGTH_LONG).show();
					} else {

						// Builds the next step's Intent. Every field received in onCreate is
						// passed on under its own key, except that this form's trimmed card
						// number, title, Others text, email and maiden name replace the carried
						// values. The card number is sent once, since both boxes matched.
						Intent myIntent = new Intent(this,
								RegisterCardHolderNew3Activity.class);
						myIntent.putExtra("memberNo", _memberNo);
						myIntent.putExtra("action", _action);
						myIntent.putExtra("fullName", _fullName);
						myIntent.putExtra("icNo", _icNo);
						myIntent.putExtra("passportNo", _passportNo);
						myIntent.putExtra("phoneCountryCode", _phoneCountryCode);
						myIntent.putExtra("phone", _phone);
						myIntent.putExtra("nationality", _nationality);
						myIntent.putExtra("dateOfBirth", _dateOfBirth);
						myIntent.putExtra("gender", _gender);
						myIntent.putExtra("fullAddress", _fullAddress);
						myIntent.putExtra("postcode", _postcode);
						myIntent.putExtra("state", _state);
						myIntent.putExtra("country", _country);
						myIntent.putExtra("photoPath1", _photoPath1);
						myIntent.putExtra("photoPath2", _photoPath2);
						myIntent.putExtra("photoPath3", _photoPath3);
						myIntent.putExtra("photoPath4", _photoPath4);
						myIntent.putExtra("photoPath5", _photoPath5);
						myIntent.putExtra("photoPath6", _photoPath6);
						myIntent.putExtra("photoPath7", _photoPath7);
						myIntent.putExtra("photoPath8", _photoPath8);
						myIntent.putExtra("cardNo", cardNo);
						myIntent.putExtra("title", title);
						myIntent.putExtra("others", others);
						myIntent.putExtra("email", email);
						myIntent.putExtra("motherMaidenName", motherMaidenName);
						myIntent.putExtra("occupationType", _occupationType);
						myIntent.putExtra("position", _position);
						myIntent.putExtra("compName", _compName);
						myIntent.putExtra("officeAddress", _officeAddress);
						myIntent.putExtra("officePostcode", _officePostcode);
						myIntent.putExtra("officeState", _officeState);
						myIntent.putExtra("officeCountry", _officeCountry);
						myIntent.putExtra("officePhoneCountryCode",
								_officePhoneCountryCode);
						myIntent.putExtra("officePhone", _officePhone);
						myIntent.putExtra("officePhoneExt", _officePhoneExt);
						myIntent.putExtra("businessNature", _businessNature);

						// Request code 0. onActivityResult does not check it and acts only on the
						// result code.
						startActivityForResult(myIntent, 0);
					}
				}
			}
		}
	}

	/**
	 * Passes a finished registration back down the chain. The next step's "member_no" extra is
	 * returned to this activity's caller under the same key, and then this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Any other result, such as the user backing out of the next step, keeps this screen open
		// with its entries, so they can be changed and resubmitted.
		if (resultCode == RESULT_OK) {

			_memberNo = intent.getStringExtra("member_no");
			Intent myIntent = new Intent();
			myIntent.putExtra("member_no", _memberNo);
			setResult(RESULT_OK, myIntent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// Adds the register menu, whose cancel item onOptionsItemSelected handles.
		inflater.inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// When _actionBarEnabled is false, the switch is skipped and true is returned. Every menu
		// item, Up included, is then consumed without effect.
		boolean retVal = true;

		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up and cancel both just finish with no result set, so the caller sees a
				// cancelled result and no member number.
				finish();
				break;
			case R.id.cancelMenu:

				finish();
				break;
			default:
				// Item ids not listed here fall through to the default handling.
				retVal = super.onOptionsItemSelected(item);
				break;
			}
		}
		return retVal;
	}

	/**
	 * Makes the four title checkboxes act like a radio group: ticking one clears the other three.
	 * It casts the view, so it must be given one of these CheckBoxes. Unticking Mr, Ms or Mrs
	 * changes nothing else, so no title may end up ticked, and next() reports that case.
	 */
	public void onCheckBoxClicked(View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.mrCheck:
			if (checked) {

				_msCheck.setChecked(false);
				_mrsCheck.setChecked(false);
				_othersCheck.setChecked(false);
				// Choosing a fixed title also empties and locks the Others text, so an old custom
				// title is not sent by next().
				_othersEditText.setEnabled(false);
				_othersEditText.setText("");
			}
			break;
		case R.id.msCheck:
			if (checked) {

				_mrCheck.setChecked(false);
				_mrsCheck.setChecked(false);
				_othersCheck.setChecked(false);
				_othersEditText.setEnabled(false);
				_othersEditText.setText("");
			}
			break;
		case R.id.mrsCheck:
			if (checked) {

				_mrCheck.setChecked(false);
				_msCheck.setChecked(false);
				_othersCheck.setChecked(false);
				_othersEditText.setEnabled(false);
				_othersEditText.setText("");
			}
			break;
		case R.id.othersCheck:
			if (checked) {

				// Only a ticked Others box unlocks the free-text field. Unticking it in the else
				// branch clears and locks the field again.
				_othersEditText.setEnabled(true);
				_mrCheck.setChecked(false);
				_msCheck.setChecked(false);
				_mrsCheck.setChecked(false);
			} else {

				_othersEditText.setEnabled(false);
				_othersEditText.setText("");
			}
			break;
		}
	}
}
