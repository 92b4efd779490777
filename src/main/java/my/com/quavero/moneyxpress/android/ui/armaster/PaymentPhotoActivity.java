/*
 * Shows the payment photo for one send transaction and, for unpaid ones, lets the user capture and
 * upload a new photo. A status extra of "Paid" makes the screen read-only: the capture and upload
 * controls are disabled and GetSendTransactionPhotoTask loads the stored photo into the image
 * button. Otherwise the camera app writes to _cameraPhotoPath1, useImage turns that file to
 * greyscale in place and previews it, and only then does _photoPath1 hold a path.
 * UploadPaymentTask reads that file and sends it to savePayment with the amount, bank-in date,
 * bank-in account and reference number, then returns to MainActivity when the save succeeds.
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensano.android.common.net.NetUtil;
import com.rensano.android.common.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.SendTransactionInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.MainActivity;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class PaymentPhotoActivity extends SherlockActivity {
	/**
	 * When false, onOptionsItemSelected skips every menu action and still reports the item as
	 * handled; nothing in this class sets it to false.
	 */
	protected Boolean _actionBarEnabled = true;

	protected RelativeLayout _mainViewGroup;
	protected ProgressBar _searchProgressBar;

	protected TextView _fullNameTextView;

	protected Button btnTakePhoto1;
	protected ImageButton viewImage1;
	protected Button btnBack;
	protected Button btnUpload;
	
	/**
	 * File the camera app is told to write into; it is kept in the saved-instance bundle so
	 * onActivityResult can still find it if the activity was recreated while the camera ran.
	 */
	protected File _cameraPhotoPath1;
	/**
	 * Path of the greyscale file to upload; it stays empty until a capture has been converted, and
	 * uploadPayment will not start while it is empty.
	 */
	protected String _photoPath1 = "";
	
	protected String _userId = "";
	
	/**
	 * These are filled from intent extras in onCreate, and getStringExtra gives null for an absent
	 * extra, replacing the empty default.
	 */
	protected String _fullName = "";
	protected String _id = "";
	protected String _status = "";
	protected String _amount = "";
	protected String _bankInDate = "";
	protected String _bankInTo = "";
	protected String _referenceNo = "";

	protected Exception _exception = null;
	protected GetSendTransactionPhotoTask _getSendTransactionPhotoTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_userId = Prefs.getUserUid(this);

		// Restores the pending camera target before any result for the capture is delivered.
		if (savedInstanceState != null && savedInstanceState.getString("cameraPhotoPath1") != null) {
			_cameraPhotoPath1 = new File(savedInstanceState.getString("cameraPhotoPath1"));
		}
		
		setContentView(R.layout.payment_photo);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		_mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
		_searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
		_searchProgressBar.setVisibility(View.INVISIBLE);

		Intent intent = this.getIntent();
		_fullName = intent.getStringExtra("fullName");
		_id = intent.getStringExtra("id");
		_status = intent.getStringExtra("status");
		_amount = intent.getStringExtra("amount");
		_bankInDate = intent.getStringExtra("bankInDate");
		_bankInTo = intent.getStringExtra("bankInTo");
		_referenceNo = intent.getStringExtra("referenceNo");
		
		_fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
		_fullNameTextView.setText(" " + _fullName);
		
		btnTakePhoto1 = (Button) findViewById(R.id.btnTakePhoto1);
		viewImage1 = (ImageButton) findViewById(R.id.viewImage1);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnUpload = (Button) findViewById(R.id.btnUpload);

		// Only the exact string "Paid" selects read-only mode; any other status, null included,
		// allows a new capture.
		if ("Paid".equals(_status)) {
			setPaymentPhotoEnabled(false);
			getSendTransactionPhoto();
		} else {
			setPaymentPhotoEnabled(true);
		}

		btnTakePhoto1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				takePhoto1();
			}
		});

		// Tapping the preview retakes the photo, the same as the capture button.
		viewImage1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				takePhoto1();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PaymentPhotoActivity.this.finish();
			}
		});
		
		btnUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				uploadPayment();
			}
		});
	}

	private void setPaymentPhotoEnabled(Boolean enabled) {
		btnTakePhoto1.setEnabled(enabled);
		viewImage1.setEnabled(enabled);
		btnUpload.setEnabled(enabled);
	}

	public void getSendTransactionPhoto() {

		if (!NetUtil.checkNetworkConnection(this,
				NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(
					PaymentPhotoActivity.this,
					PaymentPhotoActivity.this
							.getString(R.string.cardHolderSearchNoConnection),
					Toast.LENGTH_LONG).show();
		} else {
			_getSendTransactionPhotoTask = new GetSendTransactionPhotoTask();
			// The "" argument is ignored, since doInBackground takes the transaction id from _id.
			_getSendTransactionPhotoTask.execute("");
		}
	}
	
	private void uploadPayment() {
		if (!NetUtil.checkNetworkConnection(this,
				NetUtil.ConnectionPreference.ANY)) {
			Toast.makeText(
					PaymentPhotoActivity.this,
					PaymentPhotoActivity.this
							.getString(R.string.registerCardHolderNoConnection),
					Toast.LENGTH_LONG).show();
		} else {			
			// Checks run in order: connection, then transaction id, then captured photo; the first
			// failure shows its toast and nothing is sent.
			if ("".equals(_id)) {
				Toast.makeText(
						PaymentPhotoActivity.this,
						PaymentPhotoActivity.this
								.getString(R.string.paymentPhotoIDBlank),
						Toast.LENGTH_LONG).show();
			
			} else if ("".equals(_photoPath1)) {
				Toast.makeText(
						PaymentPhotoActivity.this,
						PaymentPhotoActivity.this
								.getString(R.string.paymentPhotoCameraPhotoPathBlank),
						Toast.LENGTH_LONG).show();
			
			} else {			
				UploadPaymentTask uploadPaymentTask = new UploadPaymentTask();
				uploadPaymentTask.execute();		
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.payment_photo_actionbar, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (_actionBarEnabled) {
			switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				handled = true;
				break;

			// Cancel closes the screen the same way as the up button.
			case R.id.cancelMenu:
				this.finish();
				handled = true;

				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}

		return handled;
	}
	
	/**
	 * Loads the stored payment photo for _id in the background and shows the progress bar while it
	 * runs.
	 */
	private class GetSendTransactionPhotoTask
			extends
			AsyncTask<String, Integer, List<SendTransactionInfo.SendTransaction>> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<SendTransactionInfo.SendTransaction> doInBackground(
				String... params) {
			List<SendTransactionInfo.SendTransaction> result = null;

			try {
				ArmasterBLL armasterBLL = new ArmasterBLL(
						PaymentPhotoActivity.this);
				result = armasterBLL.getSendTransactionPhoto(_id);
			} catch (Exception ex) {
				_exception = ex;
				result = null;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			_getSendTransactionPhotoTask = null;
		}

		@Override
		protected void onPostExecute(
				List<SendTransactionInfo.SendTransaction> result) {
			super.onPostExecute(result);

			// Clears the task reference so that later code can tell no fetch is running.
			_getSendTransactionPhotoTask = null;
			_searchProgressBar.setVisibility(View.INVISIBLE);

			PaymentPhotoActivity context = PaymentPhotoActivity.this;

			// An exception goes to the shared handler, a null list shows the not-found message,
			// and an empty list shows nothing at all.
			if (_exception != null) {
				Common.handleException(context, _exception);
			} else if (result == null) {
				Toast.makeText(
						context,
						context.getString(R.string.cardHolderSearchNullMessage),
						Toast.LENGTH_LONG).show();
			} else if (result.size() > 0) {
				if (result.size() > 0) {					
					SendTransactionInfo.SendTransaction sendTransactionInfo = result
							.get(0);

					if (sendTransactionInfo != null) {
						String imageUri = "";

						if (!Util.StringIsNullOrEmpty(sendTransactionInfo.payment_photo_path)) {
							// The photo URI is on the line tagged with the image type prefix
							String imageType = "[t0ImageUri]";
							// Splitting on \r\n, \n or \r handles all three line-ending styles.
							String s[] = sendTransactionInfo.payment_photo_path
									.split("\r?\n|\r");

							for (int i = 0; i < s.length; i++) {
								if (s[i].startsWith(imageType)) {
									// The URI is whatever follows the tag on that line, so
									// "[t0ImageUri]abc" yields "abc"; only the first tagged line
									// is used.
									imageUri = s[i].substring(imageType
											.length());
									break;
								}
							}
						}

						// When the path is empty or has no tagged line, imageUri is still "" at
						// this point.
						ImageLoader.getInstance().displayImage(imageUri,
								viewImage1);
					}
				}
			}
		}
	}

	/**
	 * Reads the captured file and sends the payment in the background; the returned string decides
	 * what the user sees.
	 */
	private class UploadPaymentTask extends AsyncTask<String, Integer, String> {
		private Exception _exception = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_searchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {				
				ArmasterBLL armasterBLL = new ArmasterBLL(PaymentPhotoActivity.this);
				byte[] photoPath1Bytes = null;
				Double dAmount = new Double(0);
								
				// A null or empty amount is sent as 0; text that does not parse throws
				// NumberFormatException, which is caught below and shown as a toast.
				if (!Util.StringIsNullOrEmpty(_amount)) {
					dAmount = Double.parseDouble(_amount);
				}
				
				if (!"".equals(_photoPath1)) {
					File file = new File(_photoPath1);
					// The buffer is sized from the file length, cast to int.
					int size = (int) file.length();
					FileInputStream fis = new FileInputStream(file);
					photoPath1Bytes = new byte[size];
					fis.read(photoPath1Bytes);
					fis.close();
				}
				
				result = armasterBLL.savePayment(_userId, _id, dAmount, _bankInDate, _bankInTo, _referenceNo, photoPath1Bytes);
			} catch (Exception ex) {
				_exception = ex;
				result = null;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			_searchProgressBar.setVisibility(View.INVISIBLE);

			PaymentPhotoActivity context = PaymentPhotoActivity.this;

			// Unlike the photo fetch, an exception here shows its raw message instead of going
			// through Common.handleException.
			if (_exception != null) {
				Toast.makeText(context, _exception.getMessage(),
						Toast.LENGTH_LONG).show();
			} else if (isCancelled()) {
				Toast.makeText(
						context,
						context
								.getString(R.string.registerCardHolderProcessCancelMessage),
						Toast.LENGTH_LONG).show();
			} else if (result == null) {
			} else if ("Payment saved successfully".equals(result)) {
				Toast.makeText(
						context,
						context.getString(R.string.paymentPhotoSaveSuccessMessage),
						Toast.LENGTH_LONG).show();
				
				context = PaymentPhotoActivity.this;							
				Intent intent = new Intent(PaymentPhotoActivity.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back the MainActivity already in the task,
				// finishing every activity above it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				
			} else if (!"".equals(result)) {
				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			}
		}
	}
	
    private void takePhoto1() {
        Intent intent = new Intent();
		// The file name includes the current time in milliseconds, so each capture gets its own
		// file in the V2U pictures folder.
		String newGuid = "V2U-" + System.currentTimeMillis() + ".jpg";
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, "V2U");
		
		// If the folder neither exists nor can be created, the tap does nothing and no camera is
		// launched.
		if (file.exists() || file.mkdirs()) {
			
			_cameraPhotoPath1 = new File(file, newGuid);

			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(_cameraPhotoPath1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			// Request code 1 is the only code that useImage acts on.
			startActivityForResult(intent, 1);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture is ignored, leaving any earlier photo and _photoPath1 as
        // they were.
        if (resultCode == RESULT_OK) {
            if (requestCode >= 1) {
                useImage(requestCode);
            } else {
            	super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void useImage(int requestCode) {        
        if (requestCode == 1) {
            // Uses the path set in takePhoto1 or restored in onCreate.
            useImage(_cameraPhotoPath1.getAbsolutePath(), requestCode);
        }
    }

    private void useImage(String photoPath, int requestCode) {
    	// When decoding or rewriting fails, this returns early, so _photoPath1 and the preview
    	// keep their previous values.
    	String pathOfNewImageWithGrey = convertToGrey(photoPath);
    	if (pathOfNewImageWithGrey == null) {
    		return;
    	}
    	    	
        if (requestCode == 1) {
            _photoPath1 = pathOfNewImageWithGrey;    
        }

        // Reloads the converted file, so the preview shows the same greyscale image that will be
        // uploaded.
        Drawable image = BitmapDrawable.createFromPath(pathOfNewImageWithGrey);        
        ImageView imvImage = null;
        
        if (requestCode == 1) {
            imvImage = viewImage1;
        }

        // The preview is forced to a square without keeping the aspect ratio.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), 150, 150, false);
        Drawable imageToDisplay = new BitmapDrawable(getResources(), scaledBitmap);
        imvImage.setImageDrawable(imageToDisplay);
    }
    
    // Overwrites the image file with a desaturated, compressed JPEG copy
    private String convertToGrey(String pathOfImage) {
    	// Output goes to the input path itself, so the colour capture is replaced and not kept.
    	String pathOfNewImage = pathOfImage;
    	    	
    	Bitmap bmpOriginal = BitmapFactory.decodeFile(pathOfImage);
    	if (bmpOriginal == null) {
    		return null;
    	}
    	// ARGB_8888 takes 4 bytes per pixel, so a 3000x4000 photo needs about 48 MB for this copy
    	// alone.
    	Bitmap bmpFinal = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bmpFinal);
    	Paint paint = new Paint();
    	
    	ColorMatrix colorMatrix = new ColorMatrix();
    	// Saturation 0 drops all colour, so every pixel is drawn in grey.
    	colorMatrix.setSaturation(0);
    	ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter (colorMatrix);
    	paint.setColorFilter(colorMatrixFilter);
    	canvas.drawBitmap(bmpOriginal, 0, 0, paint);
    	
    	try {
    		FileOutputStream fos = new FileOutputStream(pathOfNewImage);
    		// Quality 30 on the 0–100 JPEG scale trades image detail for a smaller upload.
    		bmpFinal.compress(Bitmap.CompressFormat.JPEG, 30, fos);
    		fos.close();
    	} catch (FileNotFoundException e) {
    		// Null tells useImage to drop this capture; on a write failure the stream is not
    		// closed here.
    		pathOfNewImage = null;
    	} catch (IOException e) {
    		pathOfNewImage = null;
    	}

    	return pathOfNewImage;
    }
}
