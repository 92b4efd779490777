/*
 * Registration step that collects up to eight camera photos, rewrites each as a low-quality
 * greyscale JPEG in place, shows it as a thumbnail, and passes the member details and photo paths
 * on to RegisterMenuActivity. Slot n (1 to 8) ties together a take-photo button, a thumbnail
 * button, a target file in _cameraPhotoPathN, request code n, and the converted path in
 * _photoPathN. takePhotoN must set its target file before the camera starts, because
 * onActivityResult later reads that field through useImage(int), and useImage(String, int) then
 * calls convertToGrey and updates the thumbnail. Of this state, only the target files are kept
 * across activity recreation, through the saved-state bundle.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import my.com.quavero.moneyxpress.android.R;

public class PhotoRegisterActivity extends SherlockActivity {
	protected RelativeLayout _mainViewGroup;
	
	protected ProgressBar _searchProgressBar;
	protected TextView _fullNameTextView;
	
	protected Button btnTakePhoto1;
	protected Button btnTakePhoto2;
	protected Button btnTakePhoto3;
	protected Button btnTakePhoto4;
	protected Button btnTakePhoto5;
	protected Button btnTakePhoto6;
	protected Button btnTakePhoto7;
	protected Button btnTakePhoto8;
	
	protected ImageButton viewImage1;
	protected ImageButton viewImage2;
	protected ImageButton viewImage3;
	protected ImageButton viewImage4;
	protected ImageButton viewImage5;
	protected ImageButton viewImage6;
	protected ImageButton viewImage7;
	protected ImageButton viewImage8;
	
	protected Button btnBack;
	protected Button btnNext;

	/**
	 * Gates onOptionsItemSelected: when false, every action bar item is swallowed without effect.
	 */
	protected Boolean _actionBarEnabled = true;

	/**
	 * Target files handed to the camera app, one per slot, and set just before that slot's capture
	 * starts. useImage(int) dereferences them, so they are carried through onSaveInstanceState in
	 * case the activity is recreated while the camera is open.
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
	 * Paths of the converted greyscale photos, forwarded by next(). An empty string means that
	 * slot has no converted photo yet.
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
	 * Member details received from the previous screen and passed through unchanged to
	 * RegisterMenuActivity. The "" defaults are replaced by whatever getStringExtra returns, which
	 * is null for a missing extra.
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
	
	protected Exception _exception = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_register);

		// savedInstanceState is non-null only when the activity is being recreated. If a slot's
		// file was never set, getSerializable gives null back for it, matching the field's initial
		// state.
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

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		
		_searchProgressBar = (ProgressBar)findViewById(R.id.searchProgressBar);
		
		_searchProgressBar.setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		// Each field is overwritten here even when the extra is absent, so a missing key ends up
		// as null rather than "" and is forwarded that way by next().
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
		// Java string concatenation turns a null name into the text " null" rather than throwing.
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

		// Each slot's text button and thumbnail both start the same capture, so tapping a
		// thumbnail retakes that slot's photo and overwrites its earlier target file reference.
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
		
		// Back only finishes this screen; photos already written to disk stay there.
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
	 * Only the camera target files are stored. _photoPathN values, the member details and the
	 * thumbnails are not, so after recreation the details come back from the intent, while earlier
	 * converted paths and thumbnails are lost.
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
	 * Forwards all twelve detail extras and all eight photo paths. Slots never converted are sent
	 * as empty strings, so the next screen receives eight photoPath extras every time.
	 */
	private void next() {
		Intent intent = new Intent(this, RegisterMenuActivity.class);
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

		// This activity is not finished here, so going back from RegisterMenuActivity returns to
		// this screen with its fields intact.
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.general_register_actionbar, menu);
		return true;
	}

	/**
	 * Returns true for home and cancel, which both finish the screen. Any other item goes to the
	 * superclass. When _actionBarEnabled is false, the method still returns true, so the item
	 * counts as handled without any action.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		if (_actionBarEnabled == true) {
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
	 * Capture for slot 1. It builds the Pictures/V2U folder on public external storage, names a
	 * new file from the current time in milliseconds, records it in _cameraPhotoPath1, and asks
	 * the camera app to write the full-size image there under request code 1. takePhoto2 to
	 * takePhoto8 repeat these steps with only their field and request code changed.
	 */
	private void takePhoto1() {
		Intent takePictureIntent = new Intent();
		
		// Names look like V2U-<currentTimeMillis>.jpg, so each capture gets its own file instead
		// of overwriting the previous one, unless two captures start within the same millisecond.
		String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
		File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File photoPath = new File(photoDirectory, "V2U");

		boolean canWriteToDisk = false;
		
		// canWriteToDisk only records whether the folder already existed or mkdirs created it.
		// mkdirs returns false both on failure and when another caller has just created the
		// folder.
		if (photoPath.exists() == true) {
			canWriteToDisk = true;
		} else {
			if (photoPath.mkdirs() == true) {
				canWriteToDisk = true;
			}
		}
		
		// If the folder could not be made, no camera app is started and the user sees no message.
		if (canWriteToDisk == true) {
			_cameraPhotoPath1 = new File(photoPath, fileName);
			
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = Uri.fromFile(_cameraPhotoPath1);
		    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		    // The request code equals the slot number; onActivityResult and both useImage methods
		    // depend on that match.
		    startActivityForResult(takePictureIntent, 1);
		}
	}

	/**
	 * Slot 2 capture, the same steps as takePhoto1 with _cameraPhotoPath2 and request code 2.
	 */
	private void takePhoto2() {
		Intent takePictureIntent = new Intent();
		
		String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
		File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File photoPath = new File(photoDirectory, "V2U");

		boolean canWriteToDisk = false;
		
		if (photoPath.exists() == true) {
			canWriteToDisk = true;
		} else {
			if (photoPath.mkdirs() == true) {
				canWriteToDisk = true;
			}
		}
		
		if (canWriteToDisk == true) {
			_cameraPhotoPath2 = new File(photoPath, fileName);
			
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = Uri.fromFile(_cameraPhotoPath2);
		    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		    startActivityForResult(takePictureIntent, 2);
		}
	}
	
	/**
	 * Slot 3 capture, the same steps as takePhoto1 with _cameraPhotoPath3 and request code 3.
	 */
	private void takePhoto3() {
		Intent takePictureIntent = new Intent();
		
		String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
		File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File photoPath = new File(photoDirectory, "V2U");

		boolean canWriteToDisk = false;
		
		if (photoPath.exists() == true) {
			canWriteToDisk = true;
		} else {
			if (photoPath.mkdirs() == true) {
				canWriteToDisk = true;				
			}
		}
		
		if (canWriteToDisk == true) {
			_cameraPhotoPath3 = new File(photoPath, fileName);
			
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = Uri.fromFile(_cameraPhotoPath3);
		    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		    startActivityForResult(takePictureIntent, 3);
		}
	}
	
	/**
	 * Slot 4 capture, the same steps as takePhoto1 with _cameraPhotoPath4 and request code 4.
	 */
	private void takePhoto4() {
		Intent takePictureIntent = new Intent();
		
		String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
		File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File photoPath = new File(photoDirectory, "V2U");

		boolean canWriteToDisk = false;
		
		if (photoPath.exists() == true) {
			canWriteToDisk = true;
		} else {
			if (photoPath.mkdirs() == true) {
				canWriteToDisk = true;
			}
		}
		
		if (canWriteToDisk == true) {
			_cameraPhotoPath4 = new File(photoPath, fileName);
			
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = Uri.fromFile(_cameraPhotoPath4);
		    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		    startActivityForResult(takePictureIntent, 4);
		}
	}
	
	/**
	 * Slot 5 capture, the same steps as takePhoto1 with _cameraPhotoPath5 and request code 5.
	 */
	private void takePhoto5() {
		Intent takePictureIntent = new Intent();
		
		String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
		File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File photoPath = new File(photoDirectory, "V2U");

		boolean canWriteToDisk = false;
		
		if (photoPath.exists() == true) {
			canWriteToDisk = true;
		} else {
			if (photoPath.mkdirs() == true) {
				canWriteToDisk = true;
			}
		}
		
		if (canWriteToDisk == true) {
			_cameraPhotoPath5 = new File(photoPath, fileName);
			
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = Uri.fromFile(_cameraPhotoPath5);
		    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		    startActivityForResult(takePictureIntent, 5);
		}
	}
	
	/**
	 * Slot 6 capture, the same steps as takePhoto1 with _cameraPhotoPath6 and request code 6.
	 */
	private void takePhoto6() {
		Intent takePictureIntent = new Intent();
		
		String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
		File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File photoPath = new File(photoDirectory, "V2U");

		boolean canWriteToDisk = false;
		
		if (photoPath.exists() == true) {
			canWriteToDisk = true;
		} else {
			if (photoPath.mkdirs() == true) {
				canWriteToDisk = true;
			}
		}
		
		if (canWriteToDisk == true) {
			_cameraPhotoPath6 = new File(photoPath, fileName);
			
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = Uri.fromFile(_cameraPhotoPath6);
		    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		    startActivityForResult(takePictureIntent, 6);
		}
	}
	
	/**
	 * Slot 7 capture, the same steps as takePhoto1 with _cameraPhotoPath7 and request code 7.
	 */
	private void takePhoto7() {
		Intent takePictureIntent = new Intent();
		
		String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
		File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File photoPath = new File(photoDirectory, "V2U");

		boolean canWriteToDisk = false;
		
		if (photoPath.exists() == true) {
			canWriteToDisk = true;
		} else {
			if (photoPath.mkdirs() == true) {
				canWriteToDisk = true;
			}
		}
		
		if (canWriteToDisk == true) {
			_cameraPhotoPath7 = new File(photoPath, fileName);
			
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = Uri.fromFile(_cameraPhotoPath7);
		    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		    startActivityForResult(takePictureIntent, 7);
		}
	}
	
	/**
	 * Slot 8 capture, the same steps as takePhoto1 with _cameraPhotoPath8 and request code 8.
	 */
	private void takePhoto8() {
		Intent takePictureIntent = new Intent();
		
		String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
		File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File photoPath = new File(photoDirectory, "V2U");

		boolean canWriteToDisk = false;
		
		if (photoPath.exists() == true) {
			canWriteToDisk = true;
		} else {
			if (photoPath.mkdirs() == true) {
				canWriteToDisk = true;
			}
		}
		
		if (canWriteToDisk == true) {
			_cameraPhotoPath8 = new File(photoPath, fileName);
			
			takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = Uri.fromFile(_cameraPhotoPath8);
		    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		    startActivityForResult(takePictureIntent, 8);
		}
	}
	
	/**
	 * Results other than RESULT_OK are dropped entirely, including for codes outside 1 to 8. A
	 * cancelled capture leaves the slot's previous photo path and thumbnail as they were.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			// Codes 1 to 8 are this screen's camera slots. Only other codes reach the superclass.
			if ((requestCode >= 1) && (requestCode <= 8)) {
				useImage(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}

	/**
	 * Maps the request code to the file chosen before the camera started; that field is restored
	 * from saved state if the activity was recreated in between.
	 */
	private void useImage(int requestCode) {
		// These checks are independent ifs, but the code can equal only one value, so exactly one
		// branch runs for 1 to 8 and none for any other code.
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
	
	/**
	 * Converts the camera file, then records the path and updates the thumbnail for the slot that
	 * requestCode names. If conversion returns null, the method stops before touching either, so
	 * the slot keeps its earlier photo.
	 */
	private void useImage(String realPath, int requestCode) {
		String newPath = convertToGrey(realPath);
		if (newPath == null) {
			return;
		}
		
		// newPath is the same path the camera wrote to, since convertToGrey rewrites that file in
		// place.
		if (requestCode == 1) {
			_photoPath1 = newPath;
		}
		
		if (requestCode == 2) {
			_photoPath2 = newPath;
		}
		
		if (requestCode == 3) {
			_photoPath3 = newPath;
		}
		
		if (requestCode == 4) {
			_photoPath4 = newPath;
		}
		
		if (requestCode == 5) {
			_photoPath5 = newPath;
		}
		
		if (requestCode == 6) {
			_photoPath6 = newPath;
		}
		
		if (requestCode == 7) {
			_photoPath7 = newPath;
		}
		
		if (requestCode == 8) {
			_photoPath8 = newPath;
		}

		// Reads the greyscale JPEG back from disk rather than reusing the bitmap from
		// convertToGrey, so the thumbnail shows the compressed result that will be forwarded.
		Drawable imageDrawable = BitmapDrawable.createFromPath(newPath);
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
		
		Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap(); 
		// Scales to exactly 150 by 150 without keeping the aspect ratio, and with filtering off it
		// samples the nearest pixels. For example, a 3264 by 2448 photo shrinks about 21.8 times
		// across and 16.3 times down, so a 4:3 image is squashed into a square.
		Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
		Drawable drawable = new BitmapDrawable(getResources(), bitmapResized); 

		imvImage.setImageDrawable(drawable);
	}

	// Overwrites the photo at the given path with a greyscale JPEG; returns null if it can't be read or written
	private String convertToGrey(String path) {
		// The output path is the input path, so the camera's colour original is replaced by the
		// greyscale version on success.
		String pathOfNewImage = path;
        // decodeFile returns null when the file is missing or cannot be decoded, and the method
        // then returns null, which useImage treats as "leave this slot unchanged".
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
        	return null;
        }
        // The grey copy has the same size as the photo at 4 bytes per pixel. A 3264 by 2448 image
        // takes 3264 × 2448 × 4 = 31,961,088 bytes here, in addition to the decoded original.
        Bitmap bitmapGrey = Bitmap.createBitmap(
        		bitmap.getWidth(), 
        		bitmap.getHeight(), 
        		Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(bitmapGrey);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 makes the colour matrix map each pixel to a weighted mix of its red, green
        // and blue, so all three channels come out equal and the image draws as grey.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(pathOfNewImage);
            // JPEG quality is 30 out of 100, which trades detail for a small upload file; the
            // stream is closed below.
            bitmapGrey.compress(Bitmap.CompressFormat.JPEG, 30, out);
        } catch (FileNotFoundException e) {
            // Returning null tells useImage that conversion failed. The file on disk is then still
            // the camera's colour original.
            pathOfNewImage = null;
        } finally {
            if (out != null) {
                try {
                    // A failure on close is ignored, so the path is still returned even if the
                    // JPEG may not have been fully written.
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // On success this is the original path, now holding the greyscale JPEG.
        return pathOfNewImage;
    }
}
