/*
 * Lets the user compose and publish a post that is either a set of local images or one video, then
 * hands the work to DynamicIssueService and closes. The "type" extra picks the image grid or the
 * video preview. For images, imagePathList holds real paths plus a trailing "camera_default"
 * placeholder that shows as the add tile. That placeholder is stripped in place before the list is
 * passed on, and added back after pickers return. Save turns the text, the list or the video path
 * and the current user into a TLDynamic and starts the service with it, without waiting for the
 * upload.
 */
package com.belrevex.moca.view.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.viewimage.ViewImagesLocalActivity;

import java.util.ArrayList;
import java.util.Date;

public class DynamicIssueActivity extends AbstractDynamicIssueActivity {

    public final static int REQUEST_IMAGE = 1;
    public final static int REQUEST_ALBUM = 2;
    public final static int REQUEST_PICK_VIDEO_FACE = 3;
    public final static int REQUEST_VIEWIMAGE = 4;
    /**
     * Caps the grid at eight entries, placeholder included: with 7 images the placeholder is added
     * for 8 tiles, with 8 images it is not.
     */
    public final static int MAX_PIC_COUNT = 8;

    public static final String PUBLISH_ADD_PICTURE = "publishAddPicture";

    public static final int TYPE_IMAGE = 1;

    public static final int TYPE_VIDEO = 2;

    private static final int MSG_ISSUE_SUCCESS = 1;
    private static final int MSG_ISSUE_ERROR = 2;

    private Context context = this;

    private EditText contentView;
    private TextView contentTipView;
    private FullHeightGridView attachView;
    private ImageView videoView;

    private TextView pickVideoImageTextView;

    private RelativeLayout videoLayout;

    private UserMediator userMediator;

    private GridImageAdapter imageAdapter;

    /**
     * Holds TYPE_IMAGE or TYPE_VIDEO from the launching intent. genDynamic maps it to post type 2
     * or 3.
     */
    private int type; // 1--图片 2--视频

    private String from;



    private ArrayList<String> imagePathList = new ArrayList<String>();

    /**
     * Frame time chosen in PickVideoThumbActivity. It stays 0 until a result arrives and is copied
     * into the post for video uploads.
     */
    private long thumbTime = 0;

    private String mCurrentPhotoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_activity);

        initMediator();
        initView();

        initData();
        bindListener();

    }

    private void initData() {
        // A missing "type" extra falls back to the image layout.
        type = getIntent().getIntExtra("type", TYPE_IMAGE);
        from = getIntent().getStringExtra("from");
        switch (type) {
            case TYPE_IMAGE:

                attachView.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                pickVideoImageTextView.setVisibility(View.GONE);
                // The incoming list may be null. handleImagePathList then adds no placeholder, and
                // the adapter is built over null.
                imagePathList = getIntent().getStringArrayListExtra("dataList");

                handleCameraPhoto();

                break;
            case TYPE_VIDEO:

                final String filePath = getIntent().getStringExtra("path");

                videoView = (ImageView) findViewById(R.id.image_video);
                videoLayout.setVisibility(View.VISIBLE);
                pickVideoImageTextView.setVisibility(View.VISIBLE);
                attachView.setVisibility(View.GONE);
                // The initial preview uses frame time 3. A later pick from PickVideoThumbActivity
                // replaces it with the chosen time.
                videoView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getVideoThumbnail(filePath, 96, 96, 3)));
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PickVideoThumbActivity.class);
                        intent.putExtra("path", filePath);
                        ((Activity) context).startActivityForResult(intent, REQUEST_PICK_VIDEO_FACE);
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_ALBUM also receives results from ViewImagesLocalActivity, because
        // onClickViewImage uses that code too.
        switch (requestCode) {
            case REQUEST_IMAGE:

                if (imagePathList == null) {
                    // With no list yet, the captured photo path starts a fresh list built by
                    // intentArraylist.
                    imagePathList = intentArraylist(mCurrentPhotoPath);
                } else {

                    // Strips the placeholder first so the new photo goes before it.
                    // handleCameraPhoto then appends the placeholder at the end again.
                    imagePathList = getIntentArrayList(imagePathList);
                    imagePathList.add(mCurrentPhotoPath);
                }
                handleCameraPhoto(); // 发表动态时候的拍照
                break;

            case REQUEST_PICK_VIDEO_FACE:
                if (RESULT_OK == resultCode) {
                    thumbTime = data.getLongExtra("time", 0);
                    String path = data.getStringExtra("path");
                    videoView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getVideoThumbnail(path, 100, 100, thumbTime)));
                }
                break;

            case REQUEST_ALBUM:

                // Both AlbumActivity and the image viewer had the placeholder removed from
                // imagePathList in place before launch. A cancelled result therefore only needs
                // the placeholder re-added and the grid refreshed.
                if (RESULT_OK == resultCode) {
                    handleAlbumList(data);
                } else {

                    handleImagePathList();
                    imageAdapter.notifyDataSetChanged();
                }

                break;

            default:
                break;
        }

    }

    private void handleAlbumList(Intent data) {
        Bundle bundle = data.getExtras();
        ArrayList<String> dataList = bundle.getStringArrayList("dataList");
        String add = bundle.getString("add");

        // When the picker was opened with PUBLISH_ADD_PICTURE, the returned paths are appended to
        // the current list. Otherwise they replace it.
        if (!StringUtil.isEmpty(add) && PUBLISH_ADD_PICTURE.equals(add)) {
            // 添加图片
        } else {

            imagePathList.clear();
        }

        imagePathList.addAll(bundle.getStringArrayList("dataList"));

        if (imagePathList == null) {
            imagePathList = new ArrayList<String>();
            imagePathList.add("camera_default");
        } else if (imagePathList.size() < 8) {
            imagePathList.add("camera_default");
        }

        // Builds the adapter on first use. Later calls only refresh it, because the adapter holds
        // this same list instance.
        if (imageAdapter == null) {
            imageAdapter = new GridImageAdapter(context, imagePathList, attachView);
            attachView.setAdapter(imageAdapter);
        } else {

            imageAdapter.notifyDataSetChanged();
        }
    }

    private void handleCameraPhoto() {

        handleImagePathList(); // 往集合加入用于添加的一张图片

        if (imageAdapter == null) {
            imageAdapter = new GridImageAdapter(context, imagePathList, attachView);
            attachView.setAdapter(imageAdapter);
        } else {

            imageAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Does nothing on a null list or once MAX_PIC_COUNT entries exist. Otherwise it appends the
     * add tile at the end.
     */
    private void handleImagePathList() {
        if (imagePathList != null && imagePathList.size() < MAX_PIC_COUNT) {
            imagePathList.add("camera_default");
        }

    }

    private void initMediator() {

        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
    }

    private void bindListener() {
        // 获得GridView的OnItemClickListener事件
        attachView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Any item containing "default" is treated as the add tile.
                String item = (String) ((Adapter) parent.getAdapter()).getItem(position);

                if (item.contains("default")) // 加号
                {
                    onClickAdd();
                } else {
                    // The placeholder is always last, so stripping it leaves every real image at
                    // the same index as its grid position. The tapped position can then go
                    // straight to the viewer. This call also removes the placeholder from
                    // imagePathList itself.
                    String[] ImageAttaArray = getIntentFileNames(imagePathList);
                    onClickViewImage(ImageAttaArray, position);
                }

            }
        });
    }

    public void onClickViewImage(String[] urls, int showDex) {
        Intent intent = new Intent(context, ViewImagesLocalActivity.class);
        intent.putExtra("images", urls);
        intent.putExtra("showIndex", showDex);
        intent.putExtra("from", ViewImagesLocalActivity.FROM_DYNAMIC_ISSUE);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void initView() {
        pickVideoImageTextView = (TextView) findViewById(R.id.pickVideoImageTextView);
        contentView = (EditText) findViewById(R.id.edittext_content);
        contentTipView = (TextView) findViewById(R.id.edittext_tip);
        attachView = (FullHeightGridView) findViewById(R.id.gridview_attach);
        videoView = (ImageView) findViewById(R.id.image_video);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        contentView.addTextChangedListener(textWatcher);

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length against 140, for example "12/140" after twelve characters.
            // The count is displayed, not enforced.
            contentTipView.setText(new StringBuilder().append(s.length()).append("/140").toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void onClickCancel(View view) {
        finish();
    }

    public void onClickAdd() {

        Intent intent = new Intent(context, AlbumActivity.class);
        // Value 2 is Intent.FLAG_GRANT_WRITE_URI_PERMISSION.
        intent.setFlags(2);
        Bundle mbundle = new Bundle();
        // Sends the real paths only. This strips the placeholder from imagePathList in place, and
        // onActivityResult restores it.
        mbundle.putStringArrayList("dataList", getIntentArrayList(imagePathList));
        mbundle.putString("add", PUBLISH_ADD_PICTURE);
        intent.putExtras(mbundle);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Removes every entry containing "default" from the given list and returns that same list, not
     * a copy. Null stays null and an empty list comes back unchanged. Callers see imagePathList
     * lose its placeholder.
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {

        ArrayList<String> defaultImage = new ArrayList<String>();

        if (dataList != null && dataList.size() > 0) {

            for (String item : dataList) {

                if (item.contains("default")) {
                    defaultImage.add(item);
                }
            }

            dataList.removeAll(defaultImage);

            return dataList;

        }

        return dataList;

    }

    /**
     * Returns null when there are no real paths, for example when the list holds only the
     * placeholder. Otherwise it returns the paths in list order.
     */
    private String[] getIntentFileNames(ArrayList<String> dataList) {
        ArrayList<String> realDataList = getIntentArrayList(dataList);
        String[] fileNames = null;
        if (realDataList != null && realDataList.size() > 0) {

            fileNames = new String[realDataList.size()];
            realDataList.toArray(fileNames);
        }

        return fileNames;
    }

    /**
     * 发布动态，关闭界面
     *
     * @param v
     */
    public void onClickSave(View v) {
        String content = contentView.getText().toString();

        if (type == TYPE_IMAGE) {

            // Because getIntentArrayList works in place, imageList is imagePathList. Adding the
            // placeholder back on the empty case brings back the add tile that this check removed.
            ArrayList<String> imageList = getIntentArrayList(imagePathList);
            if (imageList == null || imageList.size() == 0) {
                ToastUtil.showToast("请至少选择一张图片", context);
                if (imageList != null) {
                    imageList.add("camera_default");
                }
                return;
            }
        }

        // Read from the launching intent. genDynamic only uses it for video posts.
        String videoPath = getIntent().getExtras().getString("path");

        // The dialog is dismissed by DynamicIssueService when it starts handling the intent. This
        // activity finishes right after starting it.
        ProgressDialogHelper.show(getString(R.string.common_wait), context);
        TLDynamic tLDynamic = genDynamic(content, type, getIntentArrayList(imagePathList), videoPath);
        Intent intent = new Intent(context, DynamicIssueService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("dynamic", tLDynamic);
        intent.putExtras(bundle);
        startService(intent);
        finish();
    }

    /**
     * Fills a local-only post from the current user's id, avatar, nickname and auth flag, stamped
     * with the current time. Images are stored as file names; a video is stored as a one-element
     * array with thumbTime. Empty image lists or blank video paths leave the file names unset.
     */
    private TLDynamic genDynamic(String content, int type, ArrayList<String> imgList, String path) {
        User localUser = userMediator.getCurrentUser();
        TLDynamic dynamic = new TLDynamic();
        dynamic.setLocal(true);
        dynamic.setIsAuth(localUser.getVideoAuth());
        dynamic.setUid(localUser.getUid());
        dynamic.setAvatar(localUser.getAvatar());
        dynamic.setNickname(localUser.getNickName());
        dynamic.setContent(content);
        dynamic.setInputTime(new Date());
        switch (type) {
            case TYPE_IMAGE:
                dynamic.setType(2);
                if (imgList != null && imgList.size() > 0) {
                    dynamic.setFileNames(getIntentFileNames(imgList));
                }
                break;
            case TYPE_VIDEO:
                dynamic.setType(3);
                if (!TextUtils.isEmpty(path)) {
                    dynamic.setFileNames(new String[]{path});
                    dynamic.setThumbTime(thumbTime);
                }
                break;
            default:
                break;
        }
        return dynamic;
    }

    @Override
    protected void onDestroy() {
        imagePathList = null;
        imageAdapter = null;
        Runtime.getRuntime().gc();
        super.onDestroy();
        // Drops any queued issue messages so none are handled after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * On success it broadcasts SELF_DYNAMIC_ADDED_ACTION, sending a second one when launched with
     * from "fastPublish", and then finishes. On error, code -17 opens the video-auth dialog, and
     * any other non-zero arg1 shows its error toast.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
                case MSG_ISSUE_SUCCESS:

                    Intent intent = new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
                    context.sendBroadcast(intent);
                    ToastUtil.showToast("发布成功", context);
                    if (!StringUtil.isEmpty(from) && "fastPublish".equals(from)) {

                        Intent faceIntent = new Intent();
                        faceIntent.setAction(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
                        context.sendBroadcast(faceIntent);
                    }
                    finish();
                    break;
                case MSG_ISSUE_ERROR:
                    if (msg.arg1 == -17) {
                        MyTipsDialog.showVideoAuthTipsDialog(context);
                    } else if (msg.arg1 != 0) {
                        ToastUtil.showErrorToast(msg.arg1, context);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
