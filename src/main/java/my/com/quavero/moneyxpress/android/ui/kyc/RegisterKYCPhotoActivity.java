/*
 * Runs one step of a KYC registration: it takes the customer's details from intent extras, shows
 * the full name, and lets the user capture two photos with the device camera app. Each capture
 * targets a new timestamped JPEG in a "V2U" folder under the public Pictures directory. On return
 * the file is rewritten in place as greyscale, its path is kept for the next step, and a 150x150
 * thumbnail is shown. The camera target files are kept across activity recreation through
 * onSaveInstanceState and onCreate. next() forwards everything to RegisterKYCNew2Activity, and an
 * OK result from it is relayed to this screen's caller before finishing.
 */
package my.com.quavero.moneyxpress.android.ui.kyc;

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
import java.io.FileOutputStream;
import java.io.IOException;

import my.com.quavero.moneyxpress.android.R;

public class RegisterKYCPhotoActivity extends SherlockActivity {


    protected RelativeLayout _mainViewGroup;
    /**
     * When false, onOptionsItemSelected returns true for every item without acting on it.
     */
    protected Boolean _actionBarEnabled = true;


    protected Button btnTakePhoto1;
    protected ImageButton viewImage1;
    protected Button btnTakePhoto2;
    protected ImageButton viewImage2;
    protected ProgressBar _searchProgressBar;

    protected Button btnBack;
    protected Button btnNext;


    /**
     * Target file given to the camera for each slot. takePhoto1/takePhoto2 set it before launching
     * the camera, and useImage(int) reads it when the result arrives, so it must still be set when
     * the result comes back.
     */
    protected File _cameraPhotoPath1;
    protected File _cameraPhotoPath2;
    /**
     * Path of the greyscale file for each slot, sent to the next screen. It stays "" until a
     * conversion succeeds for that slot.
     */
    protected String _photoPath1 = "";
    protected String _photoPath2 = "";
    protected TextView _fullNameTextView;

    /**
     * Overwritten in onCreate by getStringExtra, which returns null for an absent extra, so these
     * "" initial values do not hold after onCreate.
     */
    protected String _firstName = "";
    protected String _middleName = "";
    protected String _familyName = "";
    protected String _passportNo = "";
    protected String _phoneCountryCode = "";
    protected String _phone = "";
    protected String _nationality = "";
    protected String _dateOfBirth = "";
    protected String _gender = "";
    protected String _fullAddress = "";
    protected String _postcode = "";
    protected String _city = "";
    protected String _state = "";
    protected String _country = "";

    /**
     * kycNo, kycId and beneficiarySno are read from the intent in onCreate but reset to "" at its
     * end. Only onActivityResult sets _kycNo again.
     */
    protected String _kycNo = "";
    protected Exception _exception = null;
    protected String _action = "";
    protected String _kycId = "";
    protected String _beneficiarySno = "";
    protected String _remittance = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_kyc_new_photo);

        // Only the camera target files are restored. _photoPath1 and _photoPath2 are not saved, so
        // after recreation they go back to "" until a new photo is processed.
        if (savedInstanceState != null) {
            _cameraPhotoPath1 = (File) savedInstanceState.getSerializable("cameraPhotoPath1");
            _cameraPhotoPath2 = (File) savedInstanceState.getSerializable("cameraPhotoPath2");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        _searchProgressBar.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();

        _action = intent.getStringExtra("action");
        _remittance = intent.getStringExtra("remittance");
        _kycId = intent.getStringExtra("kycId");
        _kycNo = intent.getStringExtra("kycNo");
        _firstName = intent.getStringExtra("firstName");
        _middleName = intent.getStringExtra("middleName");
        _familyName = intent.getStringExtra("familyName");
        _passportNo = intent.getStringExtra("passportNo");
        _phoneCountryCode = intent.getStringExtra("phoneCountryCode");
        _phone = intent.getStringExtra("phone");
        _nationality = intent.getStringExtra("nationality");
        _dateOfBirth = intent.getStringExtra("dateOfBirth");
        _gender = intent.getStringExtra("gender");
        _fullAddress = intent.getStringExtra("fullAddress");
        _postcode = intent.getStringExtra("postcode");
        _city = intent.getStringExtra("city");
        _state = intent.getStringExtra("state");
        _country = intent.getStringExtra("country");
        _beneficiarySno = intent.getStringExtra("beneficiarySno");


        _fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
        // The middle name is included only when it is not exactly "". Example: "Ali", "", "Tan"
        // gives " Ali Tan", and "Ali", "B", "Tan" gives " Ali B Tan", each with a leading space.
        if(!"".equals(_middleName)) {

            _fullNameTextView.setText(" " + _firstName + " " + _middleName + " " + _familyName);
        } else {
            _fullNameTextView.setText(" " + _firstName + " " + _familyName);
        }


        btnTakePhoto1 = (Button) findViewById(R.id.btnTakePhoto1);
        viewImage1 = (ImageButton) findViewById(R.id.viewImage1);

        btnTakePhoto2 = (Button) findViewById(R.id.btnTakePhoto2);
        viewImage2 = (ImageButton) findViewById(R.id.viewImage2);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnNext = (Button) findViewById(R.id.btnNext);

        // The button and the thumbnail for a slot both start the same capture, so tapping a
        // thumbnail retakes that photo.
        btnTakePhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto1();

            }
        });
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


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        // Runs after the extras are read, so these three values from the intent are discarded and
        // next() forwards whatever the fields hold at that time.
        _kycNo = "";
        _kycId = "";
        _beneficiarySno = "";
    }


    /**
     * Passes everything on to the next screen under request code 3. onActivityResult depends on
     * that code to relay the returned kyc_no. Both photo paths stay "" if no photo was taken.
     */
    private void next()
    {
        Intent intent = new Intent(RegisterKYCPhotoActivity.this, RegisterKYCNew2Activity.class);
        intent.putExtra("action", _action);
        intent.putExtra("remittance", _remittance);
        intent.putExtra("kycId", _kycId);
        intent.putExtra("kycNo", _kycNo);
        intent.putExtra("firstName", _firstName);
        intent.putExtra("middleName", _middleName);
        intent.putExtra("familyName", _familyName);
        intent.putExtra("passportNo", _passportNo);
        intent.putExtra("phoneCountryCode", _phoneCountryCode);
        intent.putExtra("phone", _phone);
        intent.putExtra("nationality", _nationality);
        intent.putExtra("dateOfBirth", _dateOfBirth);
        intent.putExtra("gender", _gender);
        intent.putExtra("fullAddress", _fullAddress);
        intent.putExtra("postcode", _postcode);
        intent.putExtra("city", _city);
        intent.putExtra("state", _state);
        intent.putExtra("country", _country);
        intent.putExtra("beneficiarySno", _beneficiarySno);
        intent.putExtra("photoPath1", _photoPath1);
        intent.putExtra("photoPath2", _photoPath2);
        startActivityForResult(intent, 3);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
        return true;

    }

    /**
     * Up and the cancel item both finish without calling setResult, so the caller receives
     * RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (_actionBarEnabled == true) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    result = true;
                    break;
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

    /**
     * Request code 1 ties the camera result to slot 1. If the V2U folder is missing and cannot be
     * created, the method returns without launching the camera and leaves _cameraPhotoPath1
     * unchanged.
     */
    private void takePhoto1() {
        Intent intent = new Intent();

        // The name is "V2U-" plus the current epoch milliseconds and ".jpg", so each capture gets
        // a new file unless two captures start in the same millisecond.
        String timeStamp = "V2U-" + System.currentTimeMillis();
        String fileName = timeStamp + ".jpg";
        File dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imagePath = new File(dcimPath, "V2U");

        if (!imagePath.exists()) {
            if (imagePath.mkdirs() == false) {
                {
                    return;
                }
            }
        }

        // Assigned before the camera starts because onActivityResult reads this field, not the
        // returned intent, to find the image.
        _cameraPhotoPath1 = new File(imagePath, fileName);

        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(_cameraPhotoPath1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, 1);
    }

    /**
     * Same as takePhoto1 but uses slot 2 and request code 2. Both slots share the V2U folder and
     * are told apart only by their millisecond names.
     */
    private void takePhoto2() {
        Intent intent = new Intent();

        String timeStamp = "V2U-" + System.currentTimeMillis();
        String fileName  = timeStamp + ".jpg";
        File dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imagePath = new File(dcimPath, "V2U");

        if(!imagePath.exists()) {
            if(imagePath.mkdirs() == false) {
                {return;}
            }
        }

        _cameraPhotoPath2 = new File(imagePath, fileName);

        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(_cameraPhotoPath2);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, 2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so each path survives in the bundle. Either value may be null if
        // that slot was never started.
        outState.putSerializable("cameraPhotoPath1", _cameraPhotoPath1);
        outState.putSerializable("cameraPhotoPath2", _cameraPhotoPath2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK is ignored, so a cancelled capture keeps the previous
        // photo, path and thumbnail.
        if(resultCode == RESULT_OK) {
            // Request code 3 relays kyc_no from the next screen to this screen's caller and
            // finishes. Execution then continues to the range check, where 3 goes to useImage and
            // matches neither slot.
            if(requestCode == 3 && resultCode == RESULT_OK) {
                _kycNo = data.getStringExtra("kyc_no");
                Intent intent = new Intent();
                intent.putExtra("kyc_no", _kycNo);
                this.setResult(RESULT_OK, intent);
                finish();
            }
            // Codes 1 to 8 go to useImage, which handles only 1 and 2. Codes outside this range go
            // to the superclass.
            if(requestCode >= 1 && requestCode <= 8) {
                useImage(requestCode);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Picks the camera file for the slot given by the request code. Codes other than 1 and 2 do
     * nothing.
     */
    private void useImage(int requestCode) {
        if(requestCode == 1) {
            useImage(_cameraPhotoPath1.getAbsolutePath(), requestCode);
        }
        if(requestCode == 2) {
            useImage(_cameraPhotoPath2.getAbsolutePath(), requestCode);
        }
    }

    /**
     * The photo is converted first. If conversion fails, the method returns and leaves the slot's
     * earlier path and thumbnail as they were.
     */
    private void useImage(String realPath, int requestCode) {
        //resize picture and set in imageview
        String newPath = convertToGrey(realPath);
        if (newPath == null) {
            return;
        }
        // convertToGrey writes back to its input path, so the stored path is the camera file, now
        // holding the greyscale JPEG.
        if(requestCode == 1) { _photoPath1 = newPath; }
        if(requestCode == 2) { _photoPath2 = newPath; }

        // Reads the file again from disk so the thumbnail shows the compressed greyscale result,
        // not the original capture.
        Drawable drawable = BitmapDrawable.createFromPath(newPath);
        ImageView imvImage = null;
        if(requestCode == 1) { imvImage = viewImage1; }
        if(requestCode == 2) { imvImage = viewImage2; }
        // Scales to a fixed 150x150 with filtering off, without keeping the aspect ratio. For
        // example, a 3000x4000 photo is squeezed into a square.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 150, 150, false);
        //Put bitmap into imageview
        Drawable drawable1 = new BitmapDrawable(getResources(), bitmapResized);
        imvImage.setImageDrawable(drawable1);
    }

    /**
     * Redraws the photo with saturation 0, which gives a greyscale image, and overwrites the
     * original file as JPEG at quality 30. It returns the same path, or null if the file cannot be
     * opened for writing or decodeFile returns null for an unreadable image.
     */
    private String convertToGrey(String path) {
        // Output path equals input path, so the original colour photo is replaced.
        String pathOfNewImage = path;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Full-size ARGB_8888 copy at 4 bytes per pixel. For example, a 4000x3000 photo needs
        // 48,000,000 bytes on top of the decoded original.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 collapses each pixel's colour to a single grey level. Drawing through this
        // filter produces the greyscale bitmap.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);

        //Save BitMap into path
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(pathOfNewImage);
            bmpGrayscale.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            pathOfNewImage = null;
        }

        return pathOfNewImage;
    }
}
