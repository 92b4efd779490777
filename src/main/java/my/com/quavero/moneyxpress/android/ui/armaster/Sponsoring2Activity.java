/*
 * Second step of a sponsoring flow. It takes personal details from the previous screen as Intent
 * extras, lets the user capture up to eight photos with the device camera, and passes everything
 * on to Sponsoring3Activity. Each of the eight slots pairs a button and a thumbnail, and both call
 * takePhotoN. That method picks a new file under the public Pictures folder, stores it in
 * _cameraPhotoPathN and launches the camera with request code N. When the camera returns OK,
 * onActivityResult sends the code through useImage, which greys the file in place, records it in
 * _photoPathN and shows a 150x150 thumbnail.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import my.com.quavero.moneyxpress.android.R;

/**
 * Slot number N is used throughout as field suffix, listener target, request code and extra key
 * suffix. Adding a slot means touching every numbered group, both useImage methods, the save and
 * restore keys, next(), and the 1 to 8 range check in onActivityResult.
 */
public class Sponsoring2Activity extends SherlockActivity {


	protected TextView _fullNameTextView;
	
	protected Button btnBack;
	protected Button btnNext;

	/**
	 * Thumbnails for the eight slots; each is also clickable and starts a new capture for its
	 * slot.
	 */
	protected ImageButton viewImage1;
	protected ImageButton viewImage2;
	protected ImageButton viewImage3;
	protected ImageButton viewImage4;
	protected ImageButton viewImage5;
	protected ImageButton viewImage6;
	protected ImageButton viewImage7;
	protected ImageButton viewImage8;
	
	protected Button btnTakePhoto1;
	protected Button btnTakePhoto2;
	protected Button btnTakePhoto3;
	protected Button btnTakePhoto4;
	protected Button btnTakePhoto5;
	protected Button btnTakePhoto6;
	protected Button btnTakePhoto7;
	protected Button btnTakePhoto8;

	/**
	 * Files the camera app was told to write into. Each is assigned just before launch, so after a
	 * cancelled capture it names a file that may not exist.
	 */
	protected File _cameraPhotoPath1;
	protected File _cameraPhotoPath2;
	protected File _cameraPhotoPath3;
	protected File _cameraPhotoPath4;
	protected File _cameraPhotoPath5;
	protected File _cameraPhotoPath6;
	protected File _cameraPhotoPath7;
	protected File _cameraPhotoPath8;

	// Main view group of this screen
	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;

	// Actionbar enabled
	protected Boolean _actionBarEnabled = true;

	/**
	 * Stay "" until convertToGrey succeeds for that slot, and are forwarded unchanged by next().
	 */
	protected String _photoPath1 = "";
	protected String _photoPath2 = "";
	protected String _photoPath3 = "";
	protected String _photoPath4 = "";
	protected String _photoPath5 = "";
	protected String _photoPath6 = "";
	protected String _photoPath7 = "";
	protected String _photoPath8 = "";

	/**
	 * Initialised to "", but onCreate overwrites them with getStringExtra, which yields null for
	 * any extra the caller did not send.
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
	protected String _sponsoringUserType = "";

	protected Exception _exception = null;
	/**
	 * Empty string selects the "Invite Friends" title; any other value, including null from a
	 * missing extra, selects "Register Now".
	 */
	protected String _registerNow = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set up screen
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsoring2);

		// The bundle is null on first launch. It is non-null when the activity is rebuilt, for
		// example after the camera app was in the foreground, and the restored files let
		// onActivityResult find the captured image.
		if (savedInstanceState != null) {
			_cameraPhotoPath1 = (File) savedInstanceState.getSerializable("cameraPhotoPath1");
			_cameraPhotoPath2 = (File) savedInstanceState.getSerializable("cameraPhotoPath2");
			_cameraPhotoPath3 = (File) savedInstanceState.getSerializable("cameraPhotoPath3");
			_cameraPhotoPath4 = (File) savedInstanceState.getSerializable("cameraPhotoPath4");
			_cameraPhotoPath5 = (File) savedInstanceState.getSerializable("cameraPhotoPath5");
			_cameraPhotoPath6 = (File) savedInstanceState.getSerializable("cameraPhotoPath6");
			_cameraPhotoPath7 = (File) savedInstanceState.getSerializable("cameraPhotoPath7");
			_cameraPhotoPath8 = (File) savedInstanceState.getSerializable("cameraPhotoPath8");
		}

		ActionBar actionBar = getSupportActionBar();
		// The up arrow arrives in onOptionsItemSelected as android.R.id.home and closes this
		// screen.
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Screen elements
		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// INVISIBLE hides the bar but keeps its space in the RelativeLayout, so sibling views do
		// not shift.
		_searchProgressBar.setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		// Every extra is copied into a field here because next() re-sends them all to the
		// following screen.
		_registerNow = intent.getStringExtra("registerNow");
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
		_sponsoringUserType = intent.getStringExtra("userType");

		_fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
		// A leading space separates the name from whatever label sits beside it in the layout; a
		// null name would display as " null".
		_fullNameTextView.setText(" " + _fullName);

		btnTakePhoto1 = (Button) findViewById(R.id.btnTakePhoto1);
		viewImage1 = (ImageButton) findViewById(R.id.viewImage1);
		btnTakePhoto2 = (Button) findViewById(R.id.btnTakePhoto2);
		viewImage2 = (ImageButton) findViewById(R.id.viewImage2);
		btnTakePhoto3 = (Button) findViewById(R.id.btnTakePhoto3);
		viewImage3 = (ImageButton) findViewById(R.id.viewImage3);
		btnTakePhoto4 = (Button) findViewById(R.id.btnTakePhoto4);
		viewImage4 = (ImageButton) findViewById(R.id.viewImage4);
		btnTakePhoto5 = (Button) findViewById(R.id.btnTakePhoto5);
		viewImage5 = (ImageButton) findViewById(R.id.viewImage5);
		btnTakePhoto6 = (Button) findViewById(R.id.btnTakePhoto6);
		viewImage6 = (ImageButton) findViewById(R.id.viewImage6);
		btnTakePhoto7 = (Button) findViewById(R.id.btnTakePhoto7);
		viewImage7 = (ImageButton) findViewById(R.id.viewImage7);
		btnTakePhoto8 = (Button) findViewById(R.id.btnTakePhoto8);
		viewImage8 = (ImageButton) findViewById(R.id.viewImage8);		

		btnBack = (Button) findViewById(R.id.btnBack); 
		btnNext = (Button) findViewById(R.id.btnNext); 

		// The yoda-style comparison avoids calling equals on a possibly null _registerNow.
		if(!"".equals(_registerNow)) {
			setTitle("Register Now");
		} else {
			setTitle("Invite Friends");
		}

		btnTakePhoto1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto1();
			}
		});

		// Tapping the thumbnail retakes the photo through the same method as the button.
		viewImage1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto1();
			}
		});

		btnTakePhoto2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto2();
			}
		});

		viewImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto2();
			}
		});

		btnTakePhoto3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto3();
			}
		});

		viewImage3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto3();
			}
		});

		btnTakePhoto4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto4();
			}
		});

		viewImage4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto4();
			}
		});

		btnTakePhoto5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto5();
			}
		});

		viewImage5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto5();
			}
		});

		btnTakePhoto6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto6();
			}
		});

		viewImage6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto6();
			}
		});

		btnTakePhoto7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto7();
			}
		});

		viewImage7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto7();
			}
		});

		btnTakePhoto8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto8();
			}
		});

		viewImage8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto8();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the previous screen. Photos taken here are not kept once this
				// activity finishes.
				finish();
			}
		});


		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});

	}

	/**
	 * Forwards the details from the previous screen plus the eight photo paths. A slot never
	 * photographed sends "", and one whose grey save failed keeps its earlier value. The registerNow flag is
	 * passed through so the next screen keeps the same mode.
	 */
	private void next() {

		Intent intent = new Intent(Sponsoring2Activity.this, Sponsoring3Activity.class);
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
		intent.putExtra("userType", _sponsoringUserType);
		intent.putExtra("photoPath1", _photoPath1);
		intent.putExtra("photoPath2", _photoPath2);
		intent.putExtra("photoPath3", _photoPath3);
		intent.putExtra("photoPath4", _photoPath4);
		intent.putExtra("photoPath5", _photoPath5);
		intent.putExtra("photoPath6", _photoPath6);
		intent.putExtra("photoPath7", _photoPath7);
		intent.putExtra("photoPath8", _photoPath8);
		intent.putExtra("registerNow", _registerNow);

		// This activity is not finished, so backing out of the next screen returns here with the
		// slots still filled.
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		// Items from this menu with id cancelMenu are handled in onOptionsItemSelected.
		inflater.inflate(R.menu.general_register_actionbar, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retVal = true;

		// When _actionBarEnabled is false every item is swallowed: nothing runs and true is still
		// returned.
		if(_actionBarEnabled) {
			switch (item.getItemId()) {
			case R.id.cancelMenu:
				finish();
				break;

			case android.R.id.home:
				finish();
				break;

			default:
				// Unknown items go to the superclass, which decides whether they count as handled.
				retVal = super.onOptionsItemSelected(item);
				break;
			}
		}

		return retVal;

	}


	private void takePhoto1() {
		Intent intent = new Intent();
		// The millisecond clock gives a new name per capture, for example 12345 gives
		// "V2U-12345.jpg", so a retake never overwrites an earlier file.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String imageFileName = "V2U-" + timeStamp + ".jpg";

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		// Photos go in a subfolder of the shared Pictures directory, so they can be seen by other
		// apps.
		File dir = new File(path, "V2U");
		// If the folder cannot be created the method returns silently; no camera opens and the
		// slot keeps its current state.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}

		// Assigned before launching so the result handler and onSaveInstanceState can find the
		// file.
		_cameraPhotoPath1 = new File(dir, imageFileName);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri outputFileUri = Uri.fromFile(_cameraPhotoPath1);
		// With EXTRA_OUTPUT the camera writes the full-size image to this file, which is why
		// onActivityResult never reads the returned Intent data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		// Request code 1 ties the result back to slot 1 in onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * Same steps as takePhoto1; only the target field _cameraPhotoPath2 and request code 2 differ.
	 */
	private void takePhoto2() {
		Intent intent = new Intent();
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String imageFileName = "V2U-" + timeStamp + ".jpg";

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File dir = new File(path, "V2U");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}

		_cameraPhotoPath2 = new File(dir, imageFileName);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri outputFileUri = Uri.fromFile(_cameraPhotoPath2);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 2);
	}

	/**
	 * Slot 3 copy of takePhoto1, writing _cameraPhotoPath3 and using request code 3.
	 */
	private void takePhoto3() {
		Intent intent = new Intent();
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String imageFileName = "V2U-" + timeStamp + ".jpg";

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File dir = new File(path, "V2U");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}

		_cameraPhotoPath3 = new File(dir, imageFileName);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri outputFileUri = Uri.fromFile(_cameraPhotoPath3);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 3);
	}

	/**
	 * Slot 4 copy of takePhoto1, writing _cameraPhotoPath4 and using request code 4.
	 */
	private void takePhoto4() {
		Intent intent = new Intent();
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String imageFileName = "V2U-" + timeStamp + ".jpg";

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File dir = new File(path, "V2U");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}

		_cameraPhotoPath4 = new File(dir, imageFileName);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri outputFileUri = Uri.fromFile(_cameraPhotoPath4);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 4);
	}

	/**
	 * Slot 5 copy of takePhoto1, writing _cameraPhotoPath5 and using request code 5.
	 */
	private void takePhoto5() {
		Intent intent = new Intent();
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String imageFileName = "V2U-" + timeStamp + ".jpg";

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File dir = new File(path, "V2U");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}

		_cameraPhotoPath5 = new File(dir, imageFileName);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri outputFileUri = Uri.fromFile(_cameraPhotoPath5);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 5);
	}

	/**
	 * Slot 6 copy of takePhoto1, writing _cameraPhotoPath6 and using request code 6.
	 */
	private void takePhoto6() {
		Intent intent = new Intent();
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String imageFileName = "V2U-" + timeStamp + ".jpg";

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File dir = new File(path, "V2U");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}

		_cameraPhotoPath6 = new File(dir, imageFileName);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri outputFileUri = Uri.fromFile(_cameraPhotoPath6);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 6);
	}

	/**
	 * Slot 7 copy of takePhoto1, writing _cameraPhotoPath7 and using request code 7.
	 */
	private void takePhoto7() {
		Intent intent = new Intent();
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String imageFileName = "V2U-" + timeStamp + ".jpg";

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File dir = new File(path, "V2U");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}

		_cameraPhotoPath7 = new File(dir, imageFileName);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri outputFileUri = Uri.fromFile(_cameraPhotoPath7);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 7);
	}

	/**
	 * Slot 8 copy of takePhoto1, writing _cameraPhotoPath8 and using request code 8.
	 */
	private void takePhoto8() {
		Intent intent = new Intent();
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String imageFileName = "V2U-" + timeStamp + ".jpg";

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File dir = new File(path, "V2U");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return;
			}
		}

		_cameraPhotoPath8 = new File(dir, imageFileName);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri outputFileUri = Uri.fromFile(_cameraPhotoPath8);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, 8);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The superclass call comes first so the standard view state is stored along with the
		// extra entries.
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate. Only the camera files are saved;
		// _photoPathN and the thumbnails are not written to the bundle here.
		outState.putSerializable("cameraPhotoPath1", _cameraPhotoPath1);
		outState.putSerializable("cameraPhotoPath2", _cameraPhotoPath2);
		outState.putSerializable("cameraPhotoPath3", _cameraPhotoPath3);
		outState.putSerializable("cameraPhotoPath4", _cameraPhotoPath4);
		outState.putSerializable("cameraPhotoPath5", _cameraPhotoPath5);
		outState.putSerializable("cameraPhotoPath6", _cameraPhotoPath6);
		outState.putSerializable("cameraPhotoPath7", _cameraPhotoPath7);
		outState.putSerializable("cameraPhotoPath8", _cameraPhotoPath8);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed captures are ignored, so the slot keeps its previous _photoPathN and
		// thumbnail.
		if (resultCode == RESULT_OK) {
			// Only the eight slot codes are handled here; any other request code goes to the
			// superclass.
			if (1 <= requestCode && requestCode <= 8) {
				useImage(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * Maps request codes 1 to 8 to their camera file. The matching _cameraPhotoPathN is set in
	 * takePhotoN before the camera is launched, and restored from saved state if the activity is
	 * recreated while the camera app is open.
	 */
	private void useImage(int requestCode) {

		// Separate ifs rather than else-if; since the codes are distinct, exactly one branch runs
		// for each code from 1 to 8.
		if(requestCode == 1) {
			String path = _cameraPhotoPath1.getAbsolutePath();
			useImage(path, requestCode);
		}

		if(requestCode == 2) {
			String path = _cameraPhotoPath2.getAbsolutePath();
			useImage(path, requestCode);
		}

		if(requestCode == 3) {
			String path = _cameraPhotoPath3.getAbsolutePath();
			useImage(path, requestCode);
		}

		if(requestCode == 4) {
			String path = _cameraPhotoPath4.getAbsolutePath();
			useImage(path, requestCode);
		}

		if(requestCode == 5) {
			String path = _cameraPhotoPath5.getAbsolutePath();
			useImage(path, requestCode);
		}

		if(requestCode == 6) {
			String path = _cameraPhotoPath6.getAbsolutePath();
			useImage(path, requestCode);
		}

		if(requestCode == 7) {
			String path = _cameraPhotoPath7.getAbsolutePath();
			useImage(path, requestCode);
		}

		if(requestCode == 8) {
			String path = _cameraPhotoPath8.getAbsolutePath();
			useImage(path, requestCode);
		}


	}

	private void useImage(String realPath, int requestCode) {	

		// Conversion happens before any field changes, so a null result leaves both the stored
		// path and the thumbnail as they were.
		String newPath = convertToGrey(realPath);
		if (newPath == null) {
			return;
		}
		
		if(requestCode == 1) {
			_photoPath1 = newPath;
		}

		if(requestCode == 2) {
			_photoPath2 = newPath;
		}

		if(requestCode == 3) {
			_photoPath3 = newPath;
		}

		if(requestCode == 4) {
			_photoPath4 = newPath;
		}

		if(requestCode == 5) {
			_photoPath5 = newPath;
		}

		if(requestCode == 6) {
			_photoPath6 = newPath;
		}

		if(requestCode == 7) {
			_photoPath7 = newPath;
		}

		if(requestCode == 8) {
			_photoPath8 = newPath;
		}

		// The drawable is decoded from the greyed file, so the thumbnail shows what was actually
		// saved.
		Drawable image = BitmapDrawable.createFromPath(newPath);

		ImageView imvImage = null;

		if(requestCode == 1) {
			imvImage = viewImage1;
		}

		if(requestCode == 2) {
			imvImage = viewImage2;
		}

		if(requestCode == 3) {
			imvImage = viewImage3;
		}

		if(requestCode == 4) {
			imvImage = viewImage4;
		}

		if(requestCode == 5) {
			imvImage = viewImage5;
		}

		if(requestCode == 6) {
			imvImage = viewImage6;
		}

		if(requestCode == 7) {
			imvImage = viewImage7;
		}

		if(requestCode == 8) {
			imvImage = viewImage8;
		}

		// The cast assumes createFromPath returned a BitmapDrawable. A null drawable, for example
		// when the file could not be decoded, ends in a NullPointerException here.
		Bitmap bitmapOrg = ((BitmapDrawable) image).getBitmap();
		// Always 150x150 whatever the source shape, so a 3264x2448 photo is squashed to a square.
		// Passing false skips filtering, which is cheaper but gives a coarser thumbnail.
		Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOrg, 150, 150, false);
		// Passing the resources lets the drawable take the display density into account.
		Drawable resizedImage = new BitmapDrawable(this.getResources(), bitmapResized);		
		imvImage.setImageDrawable(resizedImage);

	}

	/**
	 * Overwrites the captured JPEG in place with a desaturated copy and returns that same path. On
	 * an IOException it returns null, and useImage then keeps the earlier photo path.
	 * decodeFile returning null, for example when the camera wrote nothing, returns null too.
	 */
	private String convertToGrey(String path) {

		// The output path is the input path, so the colour original is replaced by the grey
		// version.
		String pathOfNewImage = path;

		// Decodes at full resolution with no downsampling.
		Bitmap myBitMap = BitmapFactory.decodeFile(path);
		if (myBitMap == null) {
			return null;
		}

		// A blank canvas the same size as the source. At four bytes per pixel in ARGB_8888, a
		// 3264x2448 image needs about 32 MB, on top of the decoded original.
		Bitmap greyFaceBitmap = Bitmap.createBitmap(myBitMap.getWidth(),
				myBitMap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(greyFaceBitmap);

		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();

		// Saturation 0 turns each pixel into its luminance-weighted grey, keeping alpha.
		cm.setSaturation(0.0F);

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);

		// Drawing at the origin with the same dimensions covers the whole target with the filtered
		// pixels.
		c.drawBitmap(myBitMap, 0.0F, 0.0F, paint);
		try {
			// Opening the stream truncates the original file before the new data is written.
			FileOutputStream fos = new FileOutputStream(pathOfNewImage);
			// JPEG quality runs from 0 to 100; 30 gives much smaller files at visibly lower
			// quality.
			int quality = 30;
			greyFaceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (IOException e) {
			// Null tells useImage to leave the slot's path and thumbnail unchanged.
			pathOfNewImage = null;
		}
		return pathOfNewImage;
	}



}
