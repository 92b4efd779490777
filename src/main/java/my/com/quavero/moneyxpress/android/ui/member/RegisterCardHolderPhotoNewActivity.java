/*
 * Collects up to eight camera photos for a card-holder registration and passes them, with the
 * member details from the previous screen, to the next registration step. Each of eight slots
 * pairs a button and an image button that launch the camera with request code 1 to 8 and a fresh
 * file under a "V2U" folder in the public Pictures directory. The planned file is kept in a field
 * and saved in the instance state, so it survives the activity being recreated while the camera
 * runs. When the camera returns OK, the file is rewritten as a greyscale JPEG, its path is stored
 * for that slot and a 150x150 thumbnail is shown. Next forwards all details and the eight paths,
 * and when that step returns OK, this screen hands its member number back to its own caller and
 * finishes.
 */
package my.com.quavero.moneyxpress.android.ui.member;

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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import my.com.quavero.moneyxpress.android.R;

public class RegisterCardHolderPhotoNewActivity extends SherlockActivity {

	/**
	 * One capture button per photo slot (1 to 8), plus navigation; slot numbers match the request
	 * codes used when launching the camera.
	 */
	protected Button btnTakePhoto1, btnTakePhoto2, btnTakePhoto3, btnTakePhoto4, btnTakePhoto5, btnTakePhoto6,
			btnTakePhoto7, btnTakePhoto8, btnBack, btnNext;

	protected RelativeLayout _mainViewGroup;

	protected ProgressBar _searchProgressBar;

	/**
	 * File the camera is told to write into for slot 1 (and likewise 2 to 8 below); null until
	 * that slot's camera is first launched, and read back in onActivityResult because the result
	 * is located through this field, not through the returned intent.
	 */
	protected File _cameraPhotoPath1;
	protected File _cameraPhotoPath2;
	protected File _cameraPhotoPath3;
	protected File _cameraPhotoPath4;
	protected File _cameraPhotoPath5;
	protected File _cameraPhotoPath6;
	protected File _cameraPhotoPath7;
	protected File _cameraPhotoPath8;
	/**
	 * Thumbnail holders for slots 1 to 8; tapping one relaunches that slot's capture, so it
	 * doubles as a retake control.
	 */
	protected ImageButton viewImage1;
	protected ImageButton viewImage2;
	protected ImageButton viewImage3;
	protected ImageButton viewImage4;
	protected ImageButton viewImage5;
	protected ImageButton viewImage6;
	protected ImageButton viewImage7;
	protected ImageButton viewImage8;
	protected TextView _fullNameTextView;

	/**
	 * Gates all menu handling in onOptionsItemSelected; it is only assigned here, so menu items
	 * are always handled.
	 */
	protected Boolean _actionBarEnabled = true;

	/**
	 * Path of the accepted greyscale photo for each slot; stays an empty string until a capture
	 * succeeds, and empty strings are forwarded to the next step for slots never filled.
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
	 * Member details copied from the incoming intent; getStringExtra returns null for a missing
	 * extra, so these defaults are replaced by null when the caller omits a key.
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
	 * Member number returned by the next registration step and relayed to this screen's caller.
	 */
	protected String _memberNo = "";
	protected Exception _exception = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated, for example after the system
		// destroyed it while the camera was in front; restoring the planned files here lets a
		// later camera result still find its file.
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
		setContentView(R.layout.photo_register);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);

		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		// The progress bar starts hidden on this screen.
		_searchProgressBar.setVisibility(View.INVISIBLE);

		// Details arrive under the same keys that next() later uses to forward them, so the keys
		// must stay in step on both sides.
		Intent intent = this.getIntent();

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

		_fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
		// The leading space separates the name from the label drawn before it in the layout.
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

		// Both the text button and the thumbnail of a slot start the same capture, so a second tap
		// replaces that slot's earlier photo with a new file.
		btnTakePhoto1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto1();
			}
		});
		viewImage1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto1();
			}
		});

		btnTakePhoto2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto2();
			}
		});
		viewImage2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto2();
			}
		});

		btnTakePhoto3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto3();
			}
		});
		viewImage3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto3();
			}
		});

		btnTakePhoto4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto4();
			}
		});
		viewImage4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto4();
			}
		});

		btnTakePhoto5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto5();
			}
		});
		viewImage5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto5();
			}
		});

		btnTakePhoto6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto6();
			}
		});
		viewImage6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto6();
			}
		});

		btnTakePhoto7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto7();
			}
		});
		viewImage7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto7();
			}
		});

		btnTakePhoto8.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto8();
			}
		});
		viewImage8.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				takePhoto8();
			}
		});

		// Finishing without setResult leaves this screen's result as cancelled for its caller.
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				next();
			}
		});

	}

	/**
	 * File is Serializable, so each planned file is stored directly; slots not yet launched store
	 * null and come back as null in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cameraPhotoPath1", _cameraPhotoPath1);
		outState.putSerializable("cameraPhotoPath2", _cameraPhotoPath2);
		outState.putSerializable("cameraPhotoPath3", _cameraPhotoPath3);
		outState.putSerializable("cameraPhotoPath4", _cameraPhotoPath4);
		outState.putSerializable("cameraPhotoPath5", _cameraPhotoPath5);
		outState.putSerializable("cameraPhotoPath6", _cameraPhotoPath6);
		outState.putSerializable("cameraPhotoPath7", _cameraPhotoPath7);
		outState.putSerializable("cameraPhotoPath8", _cameraPhotoPath8);
	}

	/**
	 * Request code 0 keeps this step's result apart from the camera codes 1 to 8 in
	 * onActivityResult.
	 */
	private void next() {
		Intent intent = new Intent(this, RegisterCardHolderNew2Activity.class);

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

		startActivityForResult(intent, 0);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	/**
	 * Up and the cancel item both close the screen without a result; any other item goes to the
	 * superclass, whose answer is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.cancelMenu:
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
	 * The file name uses the current time in milliseconds, so two captures in the same slot get
	 * different files. If the folder neither exists nor can be created, no camera starts and the
	 * slot keeps its previous file and photo.
	 */
	private void takePhoto1() {
		Intent cameraIntent = new Intent();
		String photoPath = "V2U-" + System.currentTimeMillis() + ".jpg";
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(sdCard, "V2U");
		if (dir.exists() || dir.mkdirs()) {
			_cameraPhotoPath1 = new File(dir, photoPath);
			// EXTRA_OUTPUT asks the camera app to write the full-size image to this file URI
			// instead of returning a small preview in the result intent.
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mPhotoUri = Uri.fromFile(_cameraPhotoPath1);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(cameraIntent, 1);
		}
	}

	/**
	 * Same steps as slot 1, storing the file in the slot 2 field and using request code 2 so the
	 * result is routed back to slot 2.
	 */
	private void takePhoto2() {
		Intent cameraIntent = new Intent();
		String photoPath = "V2U-" + System.currentTimeMillis() + ".jpg";
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(sdCard, "V2U");
		if (dir.exists() || dir.mkdirs()) {
			_cameraPhotoPath2 = new File(dir, photoPath);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mPhotoUri = Uri.fromFile(_cameraPhotoPath2);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(cameraIntent, 2);
		}
	}

	private void takePhoto3() {
		Intent cameraIntent = new Intent();
		String photoPath = "V2U-" + System.currentTimeMillis() + ".jpg";
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(sdCard, "V2U");
		if (dir.exists() || dir.mkdirs()) {
			_cameraPhotoPath3 = new File(dir, photoPath);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mPhotoUri = Uri.fromFile(_cameraPhotoPath3);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(cameraIntent, 3);
		}
	}

	private void takePhoto4() {
		Intent cameraIntent = new Intent();
		String photoPath = "V2U-" + System.currentTimeMillis() + ".jpg";
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(sdCard, "V2U");
		if (dir.exists() || dir.mkdirs()) {
			_cameraPhotoPath4 = new File(dir, photoPath);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mPhotoUri = Uri.fromFile(_cameraPhotoPath4);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(cameraIntent, 4);
		}
	}

	private void takePhoto5() {
		Intent cameraIntent = new Intent();
		String photoPath = "V2U-" + System.currentTimeMillis() + ".jpg";
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(sdCard, "V2U");
		if (dir.exists() || dir.mkdirs()) {
			_cameraPhotoPath5 = new File(dir, photoPath);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mPhotoUri = Uri.fromFile(_cameraPhotoPath5);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(cameraIntent, 5);
		}
	}

	private void takePhoto6() {
		Intent cameraIntent = new Intent();
		String photoPath = "V2U-" + System.currentTimeMillis() + ".jpg";
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(sdCard, "V2U");
		if (dir.exists() || dir.mkdirs()) {
			_cameraPhotoPath6 = new File(dir, photoPath);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mPhotoUri = Uri.fromFile(_cameraPhotoPath6);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(cameraIntent, 6);
		}
	}

	private void takePhoto7() {
		Intent cameraIntent = new Intent();
		String photoPath = "V2U-" + System.currentTimeMillis() + ".jpg";
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(sdCard, "V2U");
		if (dir.exists() || dir.mkdirs()) {
			_cameraPhotoPath7 = new File(dir, photoPath);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mPhotoUri = Uri.fromFile(_cameraPhotoPath7);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(cameraIntent, 7);
		}
	}

	/**
	 * Last slot; request code 8 marks the upper bound checked in onActivityResult.
	 */
	private void takePhoto8() {
		Intent cameraIntent = new Intent();
		String photoPath = "V2U-" + System.currentTimeMillis() + ".jpg";
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(sdCard, "V2U");
		if (dir.exists() || dir.mkdirs()) {
			_cameraPhotoPath8 = new File(dir, photoPath);
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri mPhotoUri = Uri.fromFile(_cameraPhotoPath8);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(cameraIntent, 8);
		}
	}

	/**
	 * Any non-OK result, whether from the camera or the next step, is ignored, leaving slot state
	 * and this screen unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			// Codes 1 to 8 are camera slots; the only other code started here is 0 from next(),
			// whose member number is passed back before this screen closes.
			if (requestCode >= 1 && requestCode <= 8)
				useImage(requestCode);
			else if (resultCode == RESULT_OK) {

				_memberNo = data.getStringExtra("member_no");

				Intent intent = new Intent();
				intent.putExtra("member_no", _memberNo);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Maps the request code to the file that takePhoto1 to takePhoto8 set before launching;
	 * exactly one branch matches for codes 1 to 8.
	 */
	private void useImage(int requestCode) {
		if (requestCode == 1) {
			useImage(_cameraPhotoPath1.getAbsolutePath(), requestCode);
		}
		if (requestCode == 2) {
			useImage(_cameraPhotoPath2.getAbsolutePath(), requestCode);
		}
		if (requestCode == 3) {
			useImage(_cameraPhotoPath3.getAbsolutePath(), requestCode);
		}
		if (requestCode == 4) {
			useImage(_cameraPhotoPath4.getAbsolutePath(), requestCode);
		}
		if (requestCode == 5) {
			useImage(_cameraPhotoPath5.getAbsolutePath(), requestCode);
		}
		if (requestCode == 6) {
			useImage(_cameraPhotoPath6.getAbsolutePath(), requestCode);
		}
		if (requestCode == 7) {
			useImage(_cameraPhotoPath7.getAbsolutePath(), requestCode);
		}
		if (requestCode == 8) {
			useImage(_cameraPhotoPath8.getAbsolutePath(), requestCode);
		}
	}

	private void useImage(String realPath, int requestCode) {

		// Greyscale conversion runs first; a null result means the file could not be decoded or
		// rewritten, so the slot keeps its previous path and thumbnail.
		realPath = convertToGrey(realPath);
		if (realPath == null) {
			return;
		}

		if (requestCode == 1) {
			_photoPath1 = realPath;
		}
		if (requestCode == 2) {
			_photoPath2 = realPath;
		}
		if (requestCode == 3) {
			_photoPath3 = realPath;
		}
		if (requestCode == 4) {
			_photoPath4 = realPath;
		}
		if (requestCode == 5) {
			_photoPath5 = realPath;
		}
		if (requestCode == 6) {
			_photoPath6 = realPath;
		}
		if (requestCode == 7) {
			_photoPath7 = realPath;
		}
		if (requestCode == 8) {
			_photoPath8 = realPath;
		}

		// The path is that of the rewritten greyscale file, so the thumbnail shows the same image
		// that will be forwarded.
		Drawable d = Drawable.createFromPath(realPath);

		ImageView imvImage = null;

		if (requestCode == 1) {
			imvImage = viewImage1;
		}
		if (requestCode == 2) {
			imvImage = viewImage2;
		}
		if (requestCode == 3) {
			imvImage = viewImage3;
		}
		if (requestCode == 4) {
			imvImage = viewImage4;
		}
		if (requestCode == 5) {
			imvImage = viewImage5;
		}
		if (requestCode == 6) {
			imvImage = viewImage6;
		}
		if (requestCode == 7) {
			imvImage = viewImage7;
		}
		if (requestCode == 8) {
			imvImage = viewImage8;
		}

		// createFromPath decodes the file into a bitmap-backed drawable, which is why the cast to
		// BitmapDrawable is made.
		Bitmap bitmapOrg = ((BitmapDrawable) d).getBitmap();
		// The thumbnail is forced to 150x150 regardless of aspect ratio, and filter false means no
		// smoothing; a 3000x4000 photo is squeezed to a square.
		Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOrg, 150, 150, false);
		Drawable dResized = new BitmapDrawable(getResources(), bitmapResized);

		imvImage.setImageDrawable(dResized);
	}

	// Overwrites the image at the given path with a desaturated JPEG copy
	private String convertToGrey(String pathOfNewImage) {

		// Decoding returns null when the file is missing or is not a readable image, and that null
		// is passed back so useImage stops.
		Bitmap bmpOriginal = BitmapFactory.decodeFile(pathOfNewImage);
		if (bmpOriginal == null) {
			return null;
		}

		// A blank bitmap of the same width and height receives the filtered drawing.
		Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bmpGrayscale);

		Paint paint = new Paint();

		ColorMatrix cm = new ColorMatrix();

		// Saturation 0 makes the colour matrix turn each pixel into a grey of matching brightness
		// while keeping alpha.
		cm.setSaturation(0);

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

		paint.setColorFilter(f);

		// Drawing through the filtered paint at 0,0 copies the whole original into the blank
		// bitmap in grey.
		c.drawBitmap(bmpOriginal, 0, 0, paint);

		try {

			// The output stream opens the original path, so the colour file is replaced and the
			// returned path equals the one passed in.
			FileOutputStream out = new FileOutputStream(pathOfNewImage);

			// Quality 30 out of 100 gives a much smaller file at the cost of visible detail.
			bmpGrayscale.compress(Bitmap.CompressFormat.JPEG, 30, out);

			out.close();

		} catch (FileNotFoundException e) {

			// Failing to open or write the file returns null, which makes useImage skip this slot.
			pathOfNewImage = null;

		} catch (IOException e) {

			pathOfNewImage = null;

		}

		return pathOfNewImage;

	}

}
