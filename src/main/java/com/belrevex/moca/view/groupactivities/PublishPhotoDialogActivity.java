/*
 * Lets the user take a camera photo or pick one from the gallery, reads its shooting time, GPS
 * position and camera model from EXIF, and hands everything to GroupSceneReleaseActivity. Both
 * flows come back through onActivityResult, which routes them to handleCameraPhoto or
 * handleLocalPhoto. Each of these calls convertPhotoTime to fill the shootDate and exif fields,
 * then starts the release screen with request code 0x64. When that screen returns OK, its result
 * Intent is passed to this dialog's caller and the dialog closes. The camera flow depends on
 * createImageFile running first, because that is where mCurrentPhotoPath gets the target file
 * path.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.AbstractActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发布照片对话框
 */
public class PublishPhotoDialogActivity extends AbstractActivity {

    private static final String TAG = PublishPhotoDialogActivity.class.getSimpleName();

    private Context context = this;

    /** 照相的返回码 */
    public static final int REQUEST_CAMERA = 0x0B;
    /** 相册的返回码 */
    public static final int REQUEST_LOCAL = 0x16;
    /** 截图的返回码 */
    public static final int REQUEST_ZOOM = 0x21;
    /** 图片类型 */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /** 当前相片路径 */
    private String mCurrentPhotoPath = null;
    /** 相机图片拍摄时间 **/
    private String shootDate;

    /**
     * JSON text built from the Exif class by convertPhotoTime. It stays empty until a photo has
     * been read and is reset to empty when reading the EXIF data fails.
     */
    private String exif = "";

    /**
     * Activity id received under the "act_id" extra and forwarded as "ACT_ID" to every release
     * screen started here.
     */
    private String actId;

    /**
     *
     * android生命周期
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_photo_dialog);

        actId = getIntent().getStringExtra("act_id");
    }

    /**
     * 相机拍摄照片
     *
     * @param view
     */
    public void OnClickImageCapture(View view) {
        dispatchTakePictureIntent();
    }

    /**
     * 从相册中选择照片
     *
     * @param view
     */
    public void OnClickPick(View view) {
        Intent intentSelectPhoto = new Intent(Intent.ACTION_PICK, null);
        intentSelectPhoto.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intentSelectPhoto, REQUEST_LOCAL);
    }

    /**
     * 取消操作
     *
     * @param view
     */
    public void OnClickCancel(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns at once, and of the remaining result codes only RESULT_OK is
        // acted on below.
        if (resultCode != RESULT_CANCELED) {

        } else {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // 拍照完成
            case REQUEST_CAMERA:
                handleCameraPhoto();
                break;
            // 从相册中获取完成
            case REQUEST_LOCAL:
                handleLocalPhoto(data);
                break;
            // 裁剪完成
            case REQUEST_ZOOM:
                // The crop result carries a file path in the "path" extra, and a missing or empty
                // path starts nothing. shootDate and exif keep whatever the last convertPhotoTime
                // call stored.
                String path = data.getStringExtra("path");
                if (!StringUtil.isEmpty(path)) {
                    Intent intent = new Intent(this, GroupSceneReleaseActivity.class);
                    intent.putExtra("ACT_ID", actId);
                    intent.putExtra("SHOOT_DATE", shootDate);
                    intent.putExtra("EXIF", exif);
                    intent.putExtra("PHOTO_PATH", path);
                    startActivityForResult(intent, 0x64);
                }
                break;
            // Result of GroupSceneReleaseActivity, which every branch above starts with this
            // request code. Its data is handed back unchanged to whoever opened this dialog, and
            // the dialog then closes.
            case 0x64:

                setResult(RESULT_OK, data);
                finish();
                break;

            default:
                break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // 回退键
        case KeyEvent.KEYCODE_BACK:
            // Back closes the dialog without setting a result, so the caller sees it as cancelled.
            finish();
            return true;

        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 根据Uri转化成为Path
     *
     * @return 文件路径，查询失败时为null
     */
    private String getPathFromUri(Uri uri) {
        // Reads the DATA column for the Uri. It returns null when the resolver gives no cursor,
        // the cursor is empty or it lacks the DATA column.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
        if (actualimagecursor != null) {
            int actual_image_column_index = actualimagecursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            String img_path = null;
            // getColumnIndex gives -1 when the column is missing, and moveToFirst is false on an
            // empty cursor. Either case leaves img_path null.
            if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
                img_path = actualimagecursor.getString(actual_image_column_index);
            }
            if (actualimagecursor != null) {
                actualimagecursor.close();
            }
            return img_path;
        }
        return null;
    }

    /**
     * 处理本地获取
     *
     * @param data
     *            数据
     */
    private void handleLocalPhoto(Intent data) {
        String path = null;
        Uri uri = data.getData();
        // 通过Uri获取绝对路径
        if (uri != null) {
            path = getPathFromUri(uri);
        }

        // Fallback for providers that have no DATA column, such as a file Uri, where the Uri's own
        // path is used as the file path.
        if (path == null && uri != null) {
            path = uri.getPath();
        }

        if (path == null) {
            // 文件未找到
            ToastUtil.showToast("文件未找到", this);
        } else {
            if (!StringUtil.isEmpty(path)) {
                // This call must come before the extras are filled, because it sets the shootDate
                // and exif fields that the following lines read.
                convertPhotoTime(path);

                Intent intent = new Intent(this, GroupSceneReleaseActivity.class);
                intent.putExtra("ACT_ID", actId);
                intent.putExtra("SHOOT_DATE", shootDate);
                intent.putExtra("EXIF", exif);
                intent.putExtra("PHOTO_PATH", path);
                startActivityForResult(intent, 0x64);
            }
        }

    }

    /**
     * 转换图片拍摄时间
     *
     * @param path
     * @return
     */
    private String convertPhotoTime(String path) {
        try {
            if (!StringUtil.isEmpty(path)) {
                ExifInterface exif = new ExifInterface(path);
                // The date tag is reformatted by DateUtil.formatExifDate. The GPS tags are degree,
                // minute and second rational triples that dms2Dbl turns into decimal degrees,
                // which are then formatted to six decimals.
                String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                String lng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                String camera = exif.getAttribute(ExifInterface.TAG_MODEL);
                shootDate = DateUtil.formatExifDate(dateTime);
                this.exif = new Gson().toJson(new Exif(StringUtil.formatDecimal6(dms2Dbl(lat)),
                        StringUtil.formatDecimal6(dms2Dbl(lng)), camera == null ? null : camera.trim()));

            }
        } catch (IOException e) {
            // On a read failure, shootDate and exif are cleared.
            shootDate = null;
            this.exif = "";
            e.printStackTrace();
        }
        return shootDate;
    }

    /**
     * Gson serialises this class by field name, so the EXIF extra is JSON with the keys lat, lng
     * and camera. A default Gson instance leaves a null camera out.
     */
    class Exif {

        String lat;
        String lng;
        String camera;

        public Exif(String lat, String lng, String camera) {
            this.lat = lat;
            this.lng = lng;
            this.camera = camera;
        }

    }

    /**
     * 经纬度格式化
     *
     * @param value
     * @return
     */
    private String dms2Dbl(String value) {

        String[] str1 = null;

        double lat = 999;

        try {

            // Example: "30/1,15/1,36/1" gives 30 + 15/60 + 36/3600 = 30.26. A null value or a
            // malformed first part throws inside the try and "999.0" is returned. A failure in a
            // later part keeps the degrees summed so far.
            String[] latArray = value.split(",", 3);

            // degrees

            str1 = latArray[0].split("/", 2);

            lat = new Double(str1[0]) / new Double(str1[1]);

            // minutes

            str1 = latArray[1].split("/", 2);

            lat += (new Double(str1[0]) / new Double(str1[1])) / 60;

            // seconds

            str1 = latArray[2].split("/", 2);

            lat += (new Double(str1[0]) / new Double(str1[1])) / 3600;

        } catch (Exception e) {

            // 解析失败时保留已计算的值

        }

        // String concatenation yields Double's toString form, for example "30.26".
        return lat + "";

    }

    /**
     * 处理拍照结果
     */
    private void handleCameraPhoto() {

        // mCurrentPhotoPath is set by createImageFile just before the camera is launched. While it
        // is null, nothing is started.
        if (mCurrentPhotoPath != null && !StringUtil.isEmpty(mCurrentPhotoPath)) {
            convertPhotoTime(mCurrentPhotoPath);
            Intent intent = new Intent(this, GroupSceneReleaseActivity.class);
            intent.putExtra("ACT_ID", actId);
            intent.putExtra("SHOOT_DATE", shootDate);
            intent.putExtra("EXIF", exif);
            intent.putExtra("PHOTO_PATH", mCurrentPhotoPath);
            startActivityForResult(intent, 0x64);
        }
    }

    /**
     * 自动相机拍照过程
     */

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if ((takePictureIntent.resolveActivity(getPackageManager())) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("dispatchTakePictureIntent", ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera app write the full image into photoFile, so the
                // camera branch reads the file path rather than the result Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * 保存图片路径及相关信息
     *
     * @return
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeFormat = "yyyyMMdd_HHmmss";
        String timeStamp = new SimpleDateFormat(timeFormat).format(new Date());
        // The prefix is "JPEG" followed by the yyyyMMdd_HHmmss timestamp of the moment of capture.
        String imageFileName = "JPEG" + timeStamp;
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // 目录不存在时创建
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // createTempFile puts a generated number between the prefix and the ".jpg" suffix, so two
        // captures within the same second still get different files.
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        // Stored so that handleCameraPhoto can find the written file after the camera returns.
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;

    }
}
