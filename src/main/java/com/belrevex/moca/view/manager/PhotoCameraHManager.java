/*
 * Lets an activity set an avatar picture from the gallery or the camera, then sends the chosen
 * file path to CropActivity. onUploadAvatar shows a two-item choice dialog. The gallery result
 * comes back through handleLocalPhoto. The camera branch first creates a file and remembers its
 * path in mCurrentPhotoPath, then handleCameraPhoto reads that path back. The host activity must
 * route its REQUEST_LOCAL and REQUEST_CAMERA results to these two handlers, and both of them start
 * the crop screen under REQUEST_ZOOM.
 */
package com.belrevex.moca.view.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.view.setting.crop.CropActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCameraHManager {
    private Activity mActivity;
    /**
     * Request codes the host activity matches in onActivityResult to tell gallery, camera and crop
     * results apart.
     */
    public static final int REQUEST_CAMERA = 11;
    public static final int REQUEST_LOCAL = 22;
    public static final int REQUEST_ZOOM = 33;
    private static final int REQUEST_LOCATION = 400;

    public static final String IMAGE_UNSPECIFIED = "image/*";

    public PhotoCameraHManager(Activity activity) {
        this.mActivity = activity;
    }

    public void onUploadAvatar(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(R.array.upload_avatar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Item 0 opens an image picker over external media; the picked image returns
                    // later through handleLocalPhoto.
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        mActivity.startActivityForResult(intent, REQUEST_LOCAL);
                        break;
                    // Item 1 starts the camera with a file already prepared for its output.
                    case 1:
                        dispatchTakePictureIntent();
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Returns the DATA column of the first row, or null when the resolver returns no cursor, no
     * such column or no row.
     */
    private String getPathFromUri(Uri uri) {
        String selectedImagePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                selectedImagePath = cursor.getString(column_index);
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return selectedImagePath;
    }

    public void handleLocalPhoto(Intent intent) {
        Uri uri = intent.getData();

        String path = null;
        if (uri != null) {
            path = getPathFromUri(uri);
        }

        // Falls back to the raw URI path when the media query found no DATA value.
        if (path == null && uri != null) {
            path = uri.getPath();
        }

        // A missing URI or path ends here with a toast, and no crop screen opens.
        if (path == null) {
            ToastUtil.showToast("文件未找到", mActivity);
        } else {
            Intent zoomPhotoIntent = new Intent(mActivity, CropActivity.class);
            zoomPhotoIntent.putExtra("path", path);
            mActivity.startActivityForResult(zoomPhotoIntent, REQUEST_ZOOM);
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Does nothing when no installed app can handle the capture intent.
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Log.e("dispatchTakePictureIntent", e.getMessage());
            }

            // If creating the file failed, only the log entry remains and the camera is not
            // started.
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                mActivity.startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Set by createImageFile and read by handleCameraPhoto; it stays null until a capture has been
     * prepared, so a camera result before that opens nothing.
     */
    String mCurrentPhotoPath;

    private File createImageFile() throws IOException {
        // The name is the prefix JPEG plus a yyyyMMdd_HHmmss timestamp. createTempFile appends its
        // own unique digits and the .jpg suffix, so two shots in the same second still get
        // separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    public void handleCameraPhoto() {
        if (mCurrentPhotoPath != null) {
            Intent zoomPhotoIntent = new Intent(mActivity, CropActivity.class);
            zoomPhotoIntent.putExtra("path", mCurrentPhotoPath);
            mActivity.startActivityForResult(zoomPhotoIntent, REQUEST_ZOOM);
        }
    }
}
