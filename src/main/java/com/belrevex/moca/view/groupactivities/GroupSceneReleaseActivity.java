/*
 * Lets the user add text to a photo passed in by the starting intent and publish it as a scene for
 * a group activity. onCreate resolves the mediators, binds the views, then reads the intent extras
 * and shows a 120x120 thumbnail. onClickSave starts uploadAlive on a plain background thread,
 * which posts a multipart upload with the current location and hands the outcome to mHandler. The
 * handler is created with the activity on the main thread. It dismisses the progress dialog, then
 * either toasts the error or returns the uploaded file URL under ALIVE_URL with RESULT_OK and
 * finishes.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.FileUploader;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.dynamic.AbstractDynamicIssueActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSceneReleaseActivity extends AbstractDynamicIssueActivity {

    private Context context = this;

    private EditText contentView;

    private ImageView photo;

    private TextView contentTipView;

    private UserMediator userMediator;

    private LocationMediator mapLocMediator;

    private GroupFacade groupMediator;

    private long thumbTime = 0l;

    private String mCurrentPhotoPath = null;

    private String exif = "";
    public static final String ALIVE_URL = "alive_url";

    private String photoPath;
    private String actId;
    private String uid;
    private String content;
    private String photoURL;
    private String photoSize;
    private long shootDate;

    public static final int REQUEST_IMAGE = 1;
    public static final int REQUEST_ALBUM = 2;
    public static final int TYPE_IMAGE = 1;
    public static final int REQUEST_VIEWIMAGE = 4;
    public static final int PUBLISH_SUCCESS = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_release);
        // Order matters: initData uses userMediator and writes into the photo view, so
        // initMediator and initView must both run before it.
        initMediator();
        initView();
        initData();
    }

    private void initData() {
        User user = userMediator.getCurrentUser();
        if (user != null) {
            uid = user.getUid();
        }

        Intent intent = getIntent();
        photoPath = intent.getStringExtra("PHOTO_PATH");
        actId = intent.getStringExtra("ACT_ID");
        shootDate = intent.getLongExtra("SHOOT_DATE", 0);
        exif = intent.getStringExtra("EXIF").trim();

        // Without a photo path, photoSize stays null and onClickSave later does nothing.
        if (!StringUtil.isEmpty(photoPath)) {
            Bitmap bitmap = BitmapUtil.decodeBitmap(photoPath, 120, 120);
            photo.setImageBitmap(bitmap);
            // The size is measured from the file on disk, not from the reduced thumbnail decoded
            // above.
            photoSize = calculatePhoto(photoPath);
        }
    }

    /**
     * Returns the stored image's pixel size as "widthxheight", so a 4000 by 3000 photo gives
     * "4000x3000". With inJustDecodeBounds set, decodeFile only reads the header into options and
     * allocates no pixels. If the file cannot be decoded, the out fields are -1, giving "-1x-1".
     */
    private String calculatePhoto(String photoFilePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFilePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        return width + "x" + height;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled camera request is handled. The photo file's current length is compared
        // with fileLastLength, and when they match, the file is marked for deletion at VM exit and
        // the path is cleared.
        if (resultCode == RESULT_CANCELED && requestCode == REQUEST_IMAGE) {
            File mCurrentPhotoFile = new File(mCurrentPhotoPath);
            fileCurrLength = mCurrentPhotoFile.length();
            if (fileLastLength == fileCurrLength) {
                mCurrentPhotoFile.deleteOnExit();
                mCurrentPhotoPath = null;
            }
        }
    }

    private void initMediator() {
        // Mediators are looked up by string key. Each cast throws ClassCastException if a key maps
        // to a different type.
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        mapLocMediator = (LocationMediator) mediatorManager.getMediator("MapLocMediator");
        groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
    }

    private void initView() {
        contentView = (EditText) findViewById(R.id.edittext_content);
        contentTipView = (TextView) findViewById(R.id.edittext_tip);
        contentView.addTextChangedListener(textWatcher);

        photo = (ImageView) findViewById(R.id.photo);
    }

    /**
     * Updates the counter under the input on every edit, so 37 characters shows "37/140". It only
     * displays the count and does not cut the text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            contentTipView.setText(s.length() + "/140");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Reads the typed text at click time. With no photo path, nothing is uploaded and no message
     * is shown.
     */
    public void onClickSave(View view) {
        this.content = this.contentView.getText().toString();
        if (!StringUtil.isEmpty(photoPath)) {
            uploadAlive(this.uid, this.actId, this.content, photoPath, this.photoSize, this.shootDate, this.exif);
        }
    }

    /**
     * Shows the progress dialog, then does the network work off the main thread. Every exit path
     * of the worker sends exactly one message to mHandler, and that message is what dismisses the
     * dialog.
     */
    private void uploadAlive(final String uid, final String actId, final String content, final String photoPath, final String photoSize, final long shootDate,
            final String exif) {
        ProgressDialogHelper.show(getString(R.string.common_wait), this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 上传图片
                 */
                String accessUrl = ApiEndpoints.getUploadActivityPicUrl();
                String response = null;
                // Without a known location, city, lat and lng are sent as empty strings rather
                // than left out.
                LocationInfo locationInfo = mapLocMediator.getLocation();
                String city = "";
                String lat = "";
                String lng = "";
                if (locationInfo != null) {
                    city = locationInfo.getCity();
                    lat = String.valueOf(locationInfo.getLatitude());
                    lng = String.valueOf(locationInfo.getLongitude());
                }
                try {
                    // The two arrays are matched by index, so a field name and its value must be
                    // added or moved together. shootDate goes up as its decimal string, for
                    // example "0" when the extra was absent.
                    response = FileUploader.upload(accessUrl, photoPath, new String[] { "uid", "act_id", "content", "img_size", "shoot_date", "location", "lat", "lng", "exif" },
                            new String[] { uid, actId, content, photoSize, shootDate + "", city, lat, lng, exif });
                } catch (MCException e) {
                    e.printStackTrace();
                    // The exception message becomes the toast text. A null message falls through
                    // to the generic failure toast, because the handler checks obj for null.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_UPLOAD_ERROR, e.getMessage()));
                    return;
                }
                if (response == null) {
                    mHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);

                } else {
                    // A response that parses but yields no file_url counts as a failure, the same
                    // as no response.
                    photoURL = jsonPhotoURl(response);
                    if (!StringUtil.isEmpty(photoURL)) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPLOAD_SUCCESS, photoURL));
                    } else {
                        mHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                    }
                }
            }
        }).start();
    }

    /**
     * Extracts data.file_url from the upload response. The data field is read as a string and its
     * first and last characters are dropped before parsing, so a value like [{"file_url":"x"}]
     * yields the single object inside. Any JSONException is printed and null is returned.
     */
    private String jsonPhotoURl(String response) {
        JSONObject object;
        String photoUrl = null;
        try {
            object = new JSONObject(response);
            String data = object.getString("data");
            JSONObject dataObject = new JSONObject(data.substring(1, data.length() - 1));
            photoUrl = dataObject.getString("file_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photoUrl;
    }

    public void onClickCancel(View view) {
        finish();
    }

    private static final int MSG_UPLOAD_ERROR = 0;
    private static final int MSG_UPLOAD_SUCCESS = 1;
    /**
     * Runs on the main thread, so it can touch dialogs and finish the activity. msg.what selects
     * error or success; on success, obj is the photo URL.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
            case MSG_UPLOAD_ERROR:
                if (msg.obj != null) {
                    ToastUtil.showToast(msg.obj.toString(), GroupSceneReleaseActivity.this);
                } else {
                    ToastUtil.showToast("发布失败", GroupSceneReleaseActivity.this);
                }
                break;
            case MSG_UPLOAD_SUCCESS:
            	ToastUtil.showToast("发布成功", GroupSceneReleaseActivity.this);
                Intent intent = new Intent();
                // The worker sends success only with a non-empty URL, so this concatenation always
                // yields that URL as a string.
                intent.putExtra(ALIVE_URL, (msg.obj+""));
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removes results still queued when the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
