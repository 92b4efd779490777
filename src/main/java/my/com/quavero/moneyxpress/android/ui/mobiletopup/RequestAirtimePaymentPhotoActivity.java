/*
 * Collects a photo of an airtime payment slip and then sends an airtime request for it. The
 * payment details come in as intent extras. The camera button and the preview both launch the
 * camera app, which writes to a fresh file in the public Pictures folder. When the camera returns,
 * that file is overwritten with a low-quality greyscale JPEG and shown as a small preview. The
 * request button checks for a network and a photo, then starts a background task. The task posts
 * the request first and uploads the photo bytes only if the request succeeded.
 */
package my.com.quavero.moneyxpress.android.ui.mobiletopup;

import android.content.Context;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.telco.TelcoBLL;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;

public class RequestAirtimePaymentPhotoActivity extends SherlockActivity {

	// activity methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may run long enough for this activity to be recreated, so the target file
		// path saved in onSaveInstanceState is restored here for onActivityResult to use.
		if (savedInstanceState != null) {
			String cameraPhotoPath1 = savedInstanceState.getString("cameraPhotoPath1");
			if (cameraPhotoPath1 != null) {
				_cameraPhotoPath1 = new File(cameraPhotoPath1);
			}
		}
        _userId = Prefs.getUserUid(this);

		setContentView(R.layout.request_airtime_payment_photo);
	
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout )this.findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) this.findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
		
		Intent intent = this.getIntent();
		// Missing extras come back as null and replace the "" defaults; only the airtime value is
		// parsed later.
		_airtime = intent.getStringExtra("airtime");
		_bankInDate = intent.getStringExtra("bankInDate");
		_bankInTo = intent.getStringExtra("bankInTo");
		_referenceNo = intent.getStringExtra("referenceNo");
		_paymentMode = intent.getStringExtra("paymentMode");
		
		btnTakePhoto1 = (Button )this.findViewById(R.id.btnTakePhoto1);
		viewImage1 = (ImageButton )this.findViewById(R.id.viewImage1);

		btnBack = (Button )this.findViewById(R.id.btnBack);
		btnRequest = (Button )this.findViewById(R.id.btnRequest);

		btnTakePhoto1.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				takePhoto1();
			}

		});


		// Tapping the preview retakes the photo, replacing the previous one.
		viewImage1.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				takePhoto1();
			}

		});

		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				finish();
			}

		});

		btnRequest.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				requestAirtime();
			}

		});

	}

	private void requestAirtime() {
		// The network is checked before the photo, so with no connection only the connection
		// message is shown.
		if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
		} else {
				// _photoPath1 starts as "" and only changes after a photo is taken. If the
				// greyscale file could not be written it keeps its earlier value.
				if ("".equals(_photoPath1)) {
					Toast.makeText(this, this.getString(R.string.paymentPhotoCameraPhotoPathBlank), Toast.LENGTH_LONG).show();	
				} else {
					RequestAirtimeTask requestAirtimeTask = new RequestAirtimeTask();
					requestAirtimeTask.execute();
				}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (_cameraPhotoPath1 != null) {
			outState.putString("cameraPhotoPath1", _cameraPhotoPath1.getAbsolutePath());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getSupportMenuInflater().inflate(R.menu.payment_photo_actionbar, menu);
	    return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    boolean result = true;

	    // When the flag is false, every menu tap is consumed and returns true without doing
	    // anything.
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
	    	}
	    }
	    return result;
	}

	private void takePhoto1(){
		// The current time in milliseconds makes each capture a new file rather than overwriting
		// the last one.
		String _imageFileName = "V2U-" + System.currentTimeMillis() + ".jpg";
		File _imagePath1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "V2U");
		// If the folder is missing and cannot be created, the camera is not launched and no
		// message is shown.
		if(!_imagePath1.exists() && !_imagePath1.mkdirs()){
		} else {
			_cameraPhotoPath1 = new File(_imagePath1, _imageFileName);
	
			Intent cameraIntent = new Intent();
			cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full-size image to this file, so
			// onActivityResult reads the file instead of the returned intent.
			Uri outputFileUri = Uri.fromFile(_cameraPhotoPath1);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			// Request code 1 is passed on as the photo index that useImage matches.
			startActivityForResult(cameraIntent, 1);
		}
	}   

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture is ignored, so any earlier photo path and preview stay as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode >= 1) {
				useImage(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void useImage(int index) {
		if (index == 1) {
			// This relies on _cameraPhotoPath1 having been set by takePhoto1 or restored in
			// onCreate.
			useImage(_cameraPhotoPath1.getAbsolutePath(), index);
		}
	}

	private void useImage(String imagePath, int index){
		// When conversion fails, the method returns before the path or the preview change.
		String path = convertToGrey(imagePath);
		if (path == null) {
			return;
		}
		if (index == 1) {
			_photoPath1 = path;
		}
		Drawable d = BitmapDrawable.createFromPath(path);
		ImageView imvImage = null;
		if (index == 1) {
			imvImage = viewImage1;
		}
		// The cast assumes createFromPath decoded the file into a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
		int imageWidth = 150;
		int imageHeight = 150;
	    // The preview is forced to 150x150 whatever the source size, so a 3000x4000 photo is
	    // squashed to a square and loses its aspect ratio.
	    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
        Drawable dResized = new BitmapDrawable(getResources(), bitmapResized);
	    imvImage.setImageDrawable(dResized);
	}


	// Overwrites the image file with a desaturated copy; returns null if it cannot be read or written
	private String convertToGrey(String imagePath){
		Bitmap bmpOriginal = BitmapFactory.decodeFile(imagePath);
		if (bmpOriginal == null) {
			return null;
		}
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();    

		// A blank bitmap of the same size is drawn through a colour matrix with saturation 0,
		// which leaves only luminance.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f1 = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f1);
		c.drawBitmap(bmpOriginal, 0, 0, paint);



		FileOutputStream out;
		try {
			out = new FileOutputStream(imagePath);
			// Quality 30 keeps the upload small; the camera's original file is replaced, not
			// copied.
			bmpGrayscale.compress(Bitmap.CompressFormat.JPEG, 30, out);
			out.close();
		} catch (IOException e) {
			imagePath = null;
		}
		return imagePath;
	}

	/**
	 * The task returns true when both calls succeed, false when either reports failure, and null
	 * when an exception is caught.
	 */
	private class RequestAirtimeTask extends AsyncTask<String, Integer, Boolean> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean returnVar = false;

			try {
		        TelcoBLL telcoBLL = new TelcoBLL(RequestAirtimePaymentPhotoActivity.this);



		        byte[] fileBytes1 = null;
		        
		        // The whole file is read in a single read call into a buffer sized from the file
		        // length cast to int.
		        if (!"".equals(_photoPath1)) {
				    File imageFile = new File(_photoPath1);
				    int size = (int) imageFile.length();
				    FileInputStream fis = new FileInputStream(imageFile);
				    fileBytes1 = new byte[(int) size];
				    fis.read(fileBytes1);
				    fis.close();	        	
		        }

		        // An empty airtime becomes 0.0; non-numeric text throws NumberFormatException,
		        // which the catch below turns into a toast.
		        Double airtime = 0.0;
		        if (!Util.StringIsNullOrEmpty(_airtime)) {
		        	airtime = Double.parseDouble(_airtime);
		        }
		        
		        returnVar = telcoBLL.requestAirtime(_userId, airtime, _bankInDate, _bankInTo, _referenceNo, _paymentMode);
		        // The photo is uploaded only after the request call returns true, so a rejected
		        // request sends no photo.
		        if (returnVar) {
		        	returnVar = telcoBLL.saveRequestAirtimePhoto(_userId, fileBytes1);
		        }
				
			} catch (Exception ex) {
				// Any failure, including a file read error, is stored so that onPostExecute can
				// show its message.
				_exception = ex;
				returnVar = null;
			}

			return returnVar;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}


		@Override
		protected void onPostExecute(Boolean result) {

			_searchProgressBar.setVisibility(ProgressBar.INVISIBLE);

			Context activity = RequestAirtimePaymentPhotoActivity.this;
			// The exception is checked first, so a failed run never reaches the cancel or success
			// branches.
			if (this._exception != null) {
				Toast.makeText(activity, _exception.getMessage(), Toast.LENGTH_LONG).show();
			} else if (isCancelled()) {
				Toast.makeText(activity, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
			} else if ((result != null) && (result)) {
				Toast.makeText(activity, R.string.paymentPhotoSaveSuccessMessage, Toast.LENGTH_LONG).show();

				activity = RequestAirtimePaymentPhotoActivity.this;
				Intent intent = new Intent(RequestAirtimePaymentPhotoActivity.this, MainActivity.class);
		        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and finishes every
		        // activity above it, including this one.
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        RequestAirtimePaymentPhotoActivity.this.startActivity(intent);
				
			} else if ((result != null) && (!result)) {
				// False can come from either the request call or the photo upload.
				Toast.makeText(activity, R.string.requestAirtimeSaveFailMessage, Toast.LENGTH_LONG).show();				
			}


		}
	}	

	protected String _photoPath1 = "";	

	protected Button btnTakePhoto1;

	protected Button btnBack;
	protected Button btnRequest;
	protected ImageButton viewImage1;

	/**
	 * This is where the camera writes, while _photoPath1 is only set after greyscale conversion
	 * succeeds; only this path is kept in the saved instance state.
	 */
	protected File _cameraPhotoPath1;

	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;

	protected Boolean _actionBarEnabled = true;
	protected Exception _exception = null;

    protected String _userId = "";
    protected String _airtime = "";
    protected String _bankInDate = "";
    protected String _bankInTo = "";
    protected String _referenceNo = "";
    protected String _paymentMode = "";

}
