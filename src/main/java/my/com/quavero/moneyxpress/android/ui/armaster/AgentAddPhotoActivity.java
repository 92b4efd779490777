/*
 * Lets the signed-in user view and replace up to two photos on one screen. On start it restores
 * any pending camera file targets, then GetAgentPhotoTask fetches the user's existing photos,
 * keeps their IDs and loads their images into the two image buttons. Tapping a slot's button or
 * image opens the camera with a new file; the result is turned grey, recompressed over the same
 * file, shown as a thumbnail and its path stored. UploadTask reads the stored files and updates or
 * saves each slot, then finishes the activity on success. A slot number ties together the request
 * code, camera file, path, ID and view.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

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
import java.io.InputStream;
import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterPhotoInfo;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterPhotoInfo.ArmasterPhoto;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class AgentAddPhotoActivity extends SherlockActivity {

    /**
     * When false, onOptionsItemSelected ignores every item and still returns true.
     */
    protected Boolean _actionBarEnabled = true;

    /*************** Main View Group **************/
    protected RelativeLayout _mainViewGroup;

    /*************** Controls **************/
    protected ProgressBar _searchProgressBar;
    /**
     * The image button and the take-photo button of each slot both start the camera for that slot.
     */
    protected ImageButton viewImage1;
    protected Button btnTakePhoto1;
    protected ImageButton viewImage2;
    protected Button btnTakePhoto2;
    protected Button btnUpload;
    protected Button btnBack;

    /**
     * Target files handed to the camera. They are saved in onSaveInstanceState so that
     * onActivityResult can still find them if the activity is recreated while the camera is open.
     */
    protected File _cameraPhotoPath1;
    protected File _cameraPhotoPath2;

    /*************** Variables **************/
    protected String _photoPath1 = "";
    /**
     * Paths of the greyscale photos ready for upload; an empty string means that slot has no new
     * photo. upload() refuses to run when both are empty.
     */
    protected String _photoPath2 = "";
    /**
     * Server IDs of existing photos, filled by GetAgentPhotoTask. A non-empty ID makes UploadTask
     * update that photo; an empty one makes it save a new one.
     */
    protected String _id1 = "";
    protected String _id2 = "";

    /**
     * Read from Prefs in onCreate and passed to every ArmasterBLL call.
     */
    protected String _userId = "";

    protected Exception _exception = null;

    /*************** Tasks **************/
    protected GetAgentPhotoTask _getAgentPhotoTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_agent_photo);

        // Only set when the activity is being recreated; both values may be null if the camera was
        // never opened.
        if (savedInstanceState != null) {
            _cameraPhotoPath1 = (File) savedInstanceState.getSerializable("cameraPhotoPath1");
            _cameraPhotoPath2 = (File) savedInstanceState.getSerializable("cameraPhotoPath2");
        }

        _userId = Prefs.getUserUid(this);

        /*************** Action Bar **************/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*************** Main View Group **************/
        _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);

        /*************** Controls **************/
        _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        // Kept hidden until a background task starts.
        _searchProgressBar.setVisibility(View.INVISIBLE);
        btnTakePhoto1 = (Button) findViewById(R.id.btnTakePhoto1);
        viewImage1 = (ImageButton) findViewById(R.id.viewImage1);
        btnTakePhoto2 = (Button) findViewById(R.id.btnTakePhoto2);
        viewImage2 = (ImageButton) findViewById(R.id.viewImage2);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnUpload = (Button) findViewById(R.id.btnUpload);

        // Runs before the listeners are attached, so loading begins as soon as the views are
        // found.
        getAgentPhoto();

        btnTakePhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto1();
            }
        });

        viewImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto1();
            }
        });

        btnTakePhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto2();
            }
        });

        viewImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto2();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Upload checks connectivity and photo presence before starting a task.
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });

    }

    /**
     * Without a network connection it only shows a toast and starts no task. Otherwise it keeps a
     * reference to the task, and the task clears that reference when it finishes or is cancelled.
     */
    public void getAgentPhoto() {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
        } else {
            _getAgentPhotoTask = new GetAgentPhotoTask();
            // The string argument is never read by doInBackground.
            _getAgentPhotoTask.execute("");
        }
    }

    /**
     * The checks run in order: network first, then whether at least one slot has a photo; only
     * when both pass is an UploadTask started.
     */
    private void upload() {
        if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
            Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
        } else if ("".equals(_photoPath1) && "".equals(_photoPath2)) {
            Toast.makeText(this, getString(R.string.agentProfileCameraPhotoPathBlank), Toast.LENGTH_LONG).show();
        } else {
            AgentAddPhotoActivity.UploadTask uploadTask = new AgentAddPhotoActivity.UploadTask();
            uploadTask.execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so each target can be stored as is; a null value is stored as
        // null.
        outState.putSerializable("cameraPhotoPath1", _cameraPhotoPath1);
        outState.putSerializable("cameraPhotoPath2", _cameraPhotoPath2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.general_register_actionbar, menu);
        return true;
    }

    /**
     * Both the home (up) item and the cancel item close the screen; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (_actionBarEnabled) {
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
     * The file name uses the current time in milliseconds, as in "V2U-<millis>.jpg", inside a
     * "V2U" folder under the public Pictures directory. If that folder neither exists nor can be
     * created, nothing happens and no camera is started.
     */
    private void takePhoto1() {
        Intent captureImage = new Intent();
        String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
        File pictureRoot = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File picturePath = new File(pictureRoot, "V2U");
        if ((picturePath.exists() || picturePath.mkdirs())) {
            _cameraPhotoPath1 = new File(picturePath, fileName);

            captureImage.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri newPictureUri = Uri.fromFile(_cameraPhotoPath1);
            // EXTRA_OUTPUT makes the camera write the full image to this file, so the result
            // Intent's data is never read.
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, newPictureUri);
            startActivityForResult(captureImage, 1);
        }
    }

    /**
     * Same as takePhoto1, but fills slot 2 and uses request code 2.
     */
    private void takePhoto2() {
        Intent captureImage = new Intent();
        String fileName = "V2U-" + System.currentTimeMillis() + ".jpg";
        File pictureRoot = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File picturePath = new File(pictureRoot, "V2U");
        if ((picturePath.exists() || picturePath.mkdirs())) {
            _cameraPhotoPath2 = new File(picturePath, fileName);

            captureImage.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri newPictureUri = Uri.fromFile(_cameraPhotoPath2);
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, newPictureUri);
            startActivityForResult(captureImage, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user cancelling the camera, is dropped
        // without calling the superclass.
        if (resultCode == RESULT_OK) {
            // Codes 1 to 8 are handled here, but useImage acts only on 1 and 2; any other code in
            // that range does nothing.
            if (requestCode >= 1 && requestCode <= 8) {
                useImage(requestCode);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Maps the request code to the slot's camera file and passes its absolute path on.
     */
    private void useImage(int requestCode) {
        // Use actual camera
        if (requestCode == 1) {
            useImage(_cameraPhotoPath1.getAbsolutePath(), requestCode);
        }
        if (requestCode == 2) {
            useImage(_cameraPhotoPath2.getAbsolutePath(), requestCode);
        }
    }

    /**
     * On success convertToGrey returns the same path it was given, because it overwrites the
     * camera file in place. On failure the method returns early, so the slot keeps its earlier
     * path and thumbnail.
     */
    private void useImage(String realPath, int requestCode) {
        String newPath = convertToGrey(realPath);
        if (newPath == null) {
            return;
        }

        if (requestCode == 1) {
            _photoPath1 = newPath;
        }
        if (requestCode == 2) {
            _photoPath2 = newPath;
        }

        // Decodes again from disk, so the thumbnail shows the recompressed grey image rather than
        // the camera original.
        Drawable d = BitmapDrawable.createFromPath(newPath);
        ImageView imvImage = null;

        if (requestCode == 1) {
            imvImage = viewImage1;
        }
        if (requestCode == 2) {
            imvImage = viewImage2;
        }

        // Show a 150x150 thumbnail of the saved photo
        Bitmap b = Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), 150, 150, false);
        // The scaled bitmap ignores the aspect ratio; for example, a 3000x2000 photo is stretched
        // to a 150x150 square.
        Drawable dw = new BitmapDrawable(getResources(), b);
        imvImage.setImageDrawable(dw);
    }

    /**
     * Draws the photo through a zero-saturation colour filter onto a new bitmap of the same size,
     * then writes it as JPEG over the original file. It returns the path, or null if decoding or
     * writing fails.
     */
    private String convertToGrey(String path) {
        String pathOfNewImage = path;
        Bitmap bmpMonochrome = null;
        // Decodes the full-size camera image into memory in one go; a null result (unreadable or
        // missing file) returns null, so the slot keeps its earlier photo.
        Bitmap originalBmp = BitmapFactory.decodeFile(path);
        if (originalBmp == null) {
            return null;
        }
        int width = originalBmp.getWidth();
        int height = originalBmp.getHeight();
        // A new mutable ARGB_8888 bitmap is needed because the canvas draws into it; the decoded
        // source stays as it was.
        bmpMonochrome = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpMonochrome);
        Paint paint = new Paint();
        ColorMatrix ma = new ColorMatrix();
        // With saturation 0, the colour matrix maps each pixel to a weighted mix of its red, green
        // and blue, which gives a grey image.
        ma.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(ma);
        paint.setColorFilter(f);
        canvas.drawBitmap(originalBmp, 0, 0, paint);

        try {
            FileOutputStream out = new FileOutputStream(pathOfNewImage);
            // Quality 30 out of 100 gives a much smaller file for upload, at some loss of detail.
            bmpMonochrome.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.close();
        } catch (FileNotFoundException e) {
            // A missing or unwritable target is treated like any other write failure.
            pathOfNewImage = null;
        } catch (IOException e) {
            // A null path here makes useImage keep the earlier photo.
            pathOfNewImage = null;
        }
        return pathOfNewImage;
    }

    /**
     * Loads the user's existing photos off the main thread and fills both slots with their IDs and
     * images.
     */
    private class GetAgentPhotoTask extends AsyncTask<String, Integer, List<ArmasterPhotoInfo.ArmasterPhoto>> {

        // Variables
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ArmasterPhotoInfo.ArmasterPhoto> doInBackground(String... params) {
            List<ArmasterPhotoInfo.ArmasterPhoto> agentPhotos =  null;
            try {
                ArmasterBLL armasterBLL = new ArmasterBLL(AgentAddPhotoActivity.this);
                agentPhotos = armasterBLL.getAgentPhoto(_userId);
            }
            catch (Exception e) {
                // The exception is kept for onPostExecute, which checks it before the null result.
                _exception = e;
            }
            return agentPhotos;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // Clears the activity's reference so that it does not point to a finished task.
            _getAgentPhotoTask = null;
        }

        @Override
        protected void onPostExecute(List<ArmasterPhotoInfo.ArmasterPhoto> photos) {
            super.onPostExecute(photos);

            _getAgentPhotoTask = null;
            _searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = AgentAddPhotoActivity.this;

            if (_exception != null) {
                Common.handleException(context, _exception);
            }
            else if (photos == null) {
                // Handle null response
                Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG)
                        .show();
            }
            else if (photos.size() > 0) {

                if (photos.size() > 0) {

                    // The first element fills slot 1 and the second fills slot 2; any further
                    // elements are ignored.
                    ArmasterPhoto photo1 = photos.get(0);

                    if (photo1 != null) {

                        _id1 = photo1.ID;

                        String photo1Path = "";

                        if (!(Util.StringIsNullOrEmpty(photo1.dbcode_photo_path))) {

                            String prefix = "[t0ImageUri]";
                            // The stored text is split on CRLF, LF or CR. The first line that
                            // starts with the prefix gives the rest of that line as the image URI.
                            // For example, "a=1\r\n[t0ImageUri]img/p.jpg" yields "img/p.jpg".
                            String[] lines = photo1.dbcode_photo_path.split("\r?\n|\r");

                            for (int i = 0; i < lines.length; i++) {
                                if (lines[i].startsWith(prefix)) {

                                    photo1Path =  lines[i].substring(prefix.length());
                                    break;
                                }

                            }
                        }

                        // If no line has the prefix, an empty URI is passed to ImageLoader.
                        ImageLoader.getInstance().displayImage(photo1Path, viewImage1);
                    }
                }

                if (photos.size() > 1) {

                    ArmasterPhoto photo2 = photos.get(1);

                    if (photo2 != null) {

                        // Set as soon as the element is non-null, even when no image URI is found.
                        _id2 = photo2.ID;

                        String photo2Path = "";

                        if (!(Util.StringIsNullOrEmpty(photo2.dbcode_photo_path))) {

                            String prefix = "[t0ImageUri]";
                            String[] lines = photo2.dbcode_photo_path.split("\r?\n|\r");

                            for (int i = 0; i < lines.length; i++) {
                                if (lines[i].startsWith(prefix)) {

                                    photo2Path =  lines[i].substring(prefix.length());
                                    break;
                                }

                            }
                        }

                        ImageLoader.getInstance().displayImage(photo2Path, viewImage2);
                    }
                }
            }
        }
    }

    /**
     * Uploads each slot that has a new photo, choosing update or save per slot, and reports the
     * combined result.
     */
    private class UploadTask extends AsyncTask<String, Integer, Boolean> {

        // Variables
        private Exception _exception = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _searchProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean result = null;

            try {

                ArmasterBLL armasterBLL = new ArmasterBLL(AgentAddPhotoActivity.this);

                byte[] photo1Bytes = null;
                byte[] photo2Bytes = null;

                if (!"".equals(_photoPath1))
                {
                    File photo1File = new File(_photoPath1);
                    // The buffer is sized to the file length, and the whole file is read in a
                    // single read call.
                    int photo1Size = (int) photo1File.length();

                    InputStream photo1AgentIC = new FileInputStream(photo1File);
                    photo1Bytes = new byte[photo1Size];
                    photo1AgentIC.read(photo1Bytes);
                    photo1AgentIC.close();
                }

                if (!"".equals(_photoPath2))
                {
                    File photo2File = new File(_photoPath2);
                    int photo2Size = (int) photo2File.length();

                    InputStream photo2AgentIC = new FileInputStream(photo2File);
                    photo2Bytes = new byte[photo2Size];
                    photo2AgentIC.read(photo2Bytes);
                    photo2AgentIC.close();
                }

                Boolean result1 = false;
                Boolean result2 = false;

                // For each slot, a path plus an ID means update, and a path with no ID means save,
                // with the user ID passed as both arguments. With no path the slot is skipped and
                // its result stays false.
                if (!"".equals(_id1) && !"".equals(_photoPath1))
                {
                    result1 = armasterBLL.updateAgentPhoto(_userId, _id1, photo1Bytes);
                }
                else if ("".equals(_id1) && !"".equals(_photoPath1)) {
                    result1 = armasterBLL.saveAgentPhoto(_userId, _userId, photo1Bytes);
                }

                if (!"".equals(_id2) && !"".equals(_photoPath2)) {

                    result2 = armasterBLL.updateAgentPhoto(_userId, _id2, photo2Bytes);
                }
                else if ("".equals(_id2) && !"".equals(_photoPath2)) {

                    result2 = armasterBLL.saveAgentPhoto(_userId, _userId, photo2Bytes);
                }

                // Succeeds if either slot succeeded; for example, slot 1 updated (true) and slot 2
                // skipped (false) gives true.
                result = (result1 || result2);
            }
            catch (Exception e) {
                _exception = e;
            }

            // Null when an exception was caught, which onPostExecute reports through the exception
            // branch.
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            _searchProgressBar.setVisibility(View.INVISIBLE);

            Context context = AgentAddPhotoActivity.this;

            if (_exception != null) {
                // The raw exception message is shown as is; this differs from GetAgentPhotoTask,
                // which passes its exception to Common.handleException.
                Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
            }
            else if (isCancelled()) {
                Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
            }
            else if (result != null) {

                if (result) {
                    Toast.makeText(context, R.string.agentProfilePhotoSaveSuccessMessage, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }
}
