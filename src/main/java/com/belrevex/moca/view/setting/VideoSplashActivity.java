/*
 * Shows the user's video verification status as a step bar and lets them record a clip and upload
 * it for review. onCreate looks up the auth and user mediators, binds the views, draws a first
 * layout from any cached auth info, wires the buttons and then fetches fresh auth info on the
 * shared executor. Background work and the recorder's result reach the views through mHandler,
 * whose messages call bindData. bindData turns the real-name state, the video state or a
 * just-recorded clip into one state code, which refresh lays out. Uploads go through the auth
 * mediator on the executor and, on success, mark the per-user daily update record and fetch the
 * status again.
 */
package com.belrevex.moca.view.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.VideoUpdateRecord;
import com.belrevex.moca.mediator.UserAuthMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.auth.MocaAuthInfo;
import com.belrevex.moca.util.FileUploader;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ImageViewUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.util.volume.AudioPlayer;
import com.belrevex.moca.util.volume.ThumbnailUtil;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.video.FastVideoAuthRecorderActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Also registers itself as the FileUploader progress listener, so setSize is called with the byte
 * count sent so far.
 */
public class VideoSplashActivity extends NoRunwayAbstractActivity implements FileUploader.UploadProgressListener {

    /**
     * Message codes for mHandler. Worker threads, the upload listener and onActivityResult post
     * these codes instead of touching views themselves, so every view change runs on the main
     * thread.
     */
    private static final int MSG_GET_SUCCESS = 1;

    private static final int MSG_DEL_SUCCESS = 2;

    private static final int MSG_ADD_SUCCESS = 3;

    private static final int MSG_GET_ERROR = -1;

    /**
     * Posted from the upload worker just before the submit call, so the wait dialog appears only
     * once the worker has started.
     */
    private static final int MSG_ADD_PREGRS = 100;

    private static final int MSG_ADD_ERROR = -3;

    private static final int MSG_UPLOAD_SUCCESS = 22;

    private static final int MSG_UPLOAD_ERROR = -22;

    /**
     * Posted after the recorder returns a non-empty path. Its handler sets isUserSure, which makes
     * bindData pick state code 10.
     */
    private static final int MSG_RECORD_VIDEO_SUCCESS = 10;

    /**
     * Posted by setSize for each progress report from the uploader.
     */
    private static final int SEND_TXET_VIEW = 200;

    private UserAuthMediator authMediator;

    private UserMediator userMediator;

    private Button unAuthButton;

    private Button againButton;

    private Button againRecordVideo;

    private Button upVideo2Server;

    private TextView dataTextView;

    private TextView resutText;

    private TextView rejectText;

    private ImageView lian1Imag;

    private ImageView pp1Imag;

    private ImageView lian2Imag;

    private ImageView pp2Imag;

    private ImageView lian3Imag;

    private ImageView pp3Imag;

    private ImageView lian4Imag;

    private ImageView videoView;

    private TextView passText;

    private TextView watiText;

    private TextView uploadStepText;

    private RelativeLayout splashRelative;

    private RelativeLayout upadatRelative;

    private RelativeLayout videoRelative;

    private RelativeLayout vieoBar;

    private TextView passFinishText;

    private LinearLayout beforeUpVideo;

    private TextView again_tip_text;

    private LinearLayout ll_again_layout;

    private Dialog dialog;

    /**
     * Request code passed to startActivityForResult by all three record buttons; onActivityResult
     * reads only results that carry this code.
     */
    public static final int REQUEST_VIDEO = 1;

    private FileUploader util;

    private String videoUrl;

    private TextView tipTextView;

    private int uploadLen;

    /**
     * Holds the activity itself, so inner classes can pass it to toasts, dialogs and intents
     * without qualifying this.
     */
    private Context context = this;

    /**
     * Set when a recording has just come back and cleared by bindData once it has a path to show.
     * While it is true, the fetched auth state is ignored and state 10 is used instead.
     */
    private boolean isUserSure = false; 

    /**
     * Selects which of the two switch tables refresh uses. bindData sets it only when it reads
     * fetched auth state, so on the just-recorded path it keeps the value from the previous fetch.
     */
    private boolean isLastAuthOK = false;

    /** 更新时间 */
    private String update;

    /**
     * Local file path returned by the recorder. It feeds the thumbnail in bindData and is the file
     * the upload button sends.
     */
    private String mPath;

    /**
     * Parses the server's send and operating times. The pattern must match those strings exactly,
     * or fomatTime yields an empty string. Only the main thread uses it, through the handler and
     * refresh paths.
     */
    private SimpleDateFormat mSim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Its public signature, taking a View, is the form a layout's android:onClick attribute can
     * bind to.
     */
    public void onClickBack(View v) {

        this.finish();
    }

    /**
     * Built while the activity is constructed on the main thread, so with no Looper argument it
     * binds to the main looper, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message closes any wait dialog first. MSG_ADD_PREGRS then opens it again, so a
            // late GET or progress message can hide a dialog that is still needed.
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
                case MSG_DEL_SUCCESS:
                    bindData();
                    break;
                case MSG_GET_SUCCESS:
                    bindData();
                    break;
                case MSG_ADD_SUCCESS:
                    bindData();
                    break;
                // 上传视频成功
                case MSG_UPLOAD_SUCCESS:
                    ToastUtil.showToast("上传成功", context);
                    ProgressDialogHelper.dismiss();
                    // Shows the send time from the auth info currently held, before initData
                    // replaces it with freshly fetched state.
                    setSentTime(dataTextView);
                    passFinishText.setText("预计1个工作日内"); 
                    // Fetches again so the step bar moves from the just-recorded layout to
                    // whatever review state the server now reports.
                    initData();
                    break;
                case MSG_GET_ERROR:
                    // The object is the exception message attached by initData's worker.
                    ToastUtil.showToast(msg.obj.toString(), context);
                    break;
                case MSG_ADD_PREGRS:
                    ProgressDialogHelper.show(getString(R.string.common_wait),context);
                    break;
                case SEND_TXET_VIEW:
                    // Needs both the file being uploaded and a label to write into. Progress is
                    // worked out in kilobytes from uploadLen against videoFile's length.
                    if (videoFile != null && tipTextView != null) {
                        long p1 = uploadLen / 1024;
                        long p2 = videoFile.length() / 1024;
                        long p3 = p1 / p2 * 100;
                        tipTextView.setText(p3 + "%");
                    }
                    break;
                case MSG_ADD_ERROR:
                    ToastUtil.showToast("上传失败", context);
                    // Resets every bar and node to the unfinished drawables, so the step bar shows
                    // no completed steps after a failed upload.
                    lian1Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    lian2Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);

                    pp1Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    pp2Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);

                    resutText.setText("上传失败请重新上传");
                    watiText.setBackgroundResource(R.color.transparent);
                    watiText.setTextColor(Color.WHITE);
                    uploadStepText.setBackgroundResource(R.color.transparent);
                    uploadStepText.setTextColor(Color.WHITE);
                    break;

                case MSG_RECORD_VIDEO_SUCCESS:
                    // Must be set before bindData runs, because bindData reads it to choose state
                    // code 10 and the recorded thumbnail.
                    isUserSure = true;
                    bindData();
                    break;

                case MSG_UPLOAD_ERROR:
                    ToastUtil.showToast("上传失败", context);
                    ProgressDialogHelper.dismiss();
                    finish();
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Derives the state code that refresh lays out and sets up the tap-to-play target. For
     * example, real-name ordinal 1 with video ordinal 1 gives code 2 and the pass table. Real-name
     * ordinal 2 gives code 2 in the other table, which is the in-review layout. A just-recorded
     * clip always gives 10.
     */
    private void bindData() {

        MocaAuthInfo authInfo = authMediator.authInfo;
        // Built before the branches so that each branch can add its own extras. The click listener
        // below starts this same intent with whatever extras were added.
        final Intent intent = new Intent(context, VideoPlayActivity.class);
        if (authInfo == null) {
            if (mPath != null) {
            }
            return;
        }
        int authvideostate;
        // Relies on the enum's declaration order. Reordering the real-name or video state
        // constants changes which layout each state gets.
        int realName = authInfo.getRealNameState().ordinal();
        if(isUserSure){
            authvideostate = 10;
            if(!TextUtils.isEmpty(mPath)){
                // A local recording is passed as a file path with FROM set to 3. A server video is
                // passed as user id plus file name in the branch below.
                intent.putExtra(VideoPlayActivity.FROM, 3);
                intent.putExtra(VideoPlayActivity.VIDEO, mPath);
                videoView.setImageBitmap(ThumbnailUtil.createVideoThumbnail(mPath, 100, 100, 3));
                // Cleared only when a path exists. With an empty path the flag stays set, and the
                // next bindData call takes this branch again.
                isUserSure = false;
            } 
        } else {
            if (1 == realName) {
                // 实名认证已通过时，按视频认证状态显示
                isLastAuthOK = true;
                // Adding one shifts the video states into the 2 to 4 range that refresh's pass
                // table expects, kept apart from the raw real-name codes used in its other table.
                authvideostate = authInfo.getVideoAuthState().ordinal() + 1;
            } else {
                isLastAuthOK = false;
                authvideostate = realName;
            }

            String videoName = authInfo.getFileName();
            if (!TextUtils.isEmpty(videoName)) {
                // Builds the thumbnail URL from the current user's uid and the stored file name.
                // ImageManager loads it into videoView and shows the default background until the
                // load finishes.
                String videoUrl = ImageUrlUtil.getDynamicThumbUrl(userMediator.getCurrentUser().getUid(), videoName);
                ImageManager.getInstance().displayImageAt(videoUrl, videoView, R.drawable.default_image_bg);
                intent.putExtra(VideoPlayActivity.USERID, userMediator.getCurrentUser().getUid());
                intent.putExtra(VideoPlayActivity.VIDEO, videoName);
            }
        }
        
        // refresh must run before the listener is set, but both depend on the intent only through
        // its extras.
        refresh(authvideostate);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(intent);
            }
        });
    }

    // 获取认证信息
    private void initData() {
        // Shows the wait dialog and then fetches auth info for the current user on the shared
        // executor. Either outcome posts a message, and handleMessage closes the dialog for both.
        // On success the fetched data is read back through authMediator.authInfo in bindData.
        ProgressDialogHelper.show(getString(R.string.common_wait), context);
        MainApplication.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    authMediator.fetchAuthInfo(userMediator.getCurrentUserId());
                    mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
                } catch (MCException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_ERROR, e.getMessage()));
                }
            }
        });
    }

    /**
     * Lays out the step bar for a state code. Two tables are used because the codes mean different
     * things: with isLastAuthOK the codes are 2 passed, 3 in review and 4 failed; without it they
     * are 1 passed, 2 in review and 3 failed. Code 10 means a recording is waiting to be uploaded.
     * Bars lian1 to lian4 and nodes pp1 to pp3 switch to the finsh drawables for each step that is
     * complete.
     */
    @SuppressLint("NewApi")
    private void refresh(int realName) {
        
        if (isLastAuthOK) {
            switch (realName) {
                case 2:// 审核通过
                    splashRelative.setVisibility(View.GONE);
                    upadatRelative.setVisibility(View.VISIBLE);
                    beforeUpVideo.setVisibility(View.GONE);
                    ll_again_layout.setVisibility(View.VISIBLE);

                    // The re-record button is enabled only when the per-user update record says a
                    // new upload is due. Otherwise it is grayed out and the tip explaining the
                    // limit is shown.
                    if (VideoUpdateRecord.isVideoUpdateDue(userMediator.getCurrentUserId())){
                        again_tip_text.setVisibility(View.GONE);
                        againButton.setClickable(true);
                        againButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_button_blue));
                    } else {
                        again_tip_text.setVisibility(View.VISIBLE);
                        againButton.setClickable(false);
                        againButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gray_drawable));
                    }
                    videoRelative.setVisibility(View.VISIBLE);
                    resutText.setTextColor(Color.BLACK);
                    rejectText.setVisibility(View.GONE);
                    // Passed state: every bar and node uses the finished drawable, so the whole
                    // bar reads as complete.
                    pp3Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian4Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);

                    lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian2Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp2Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian3Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    passText.setTextColor(Color.WHITE);
                    passText.setText("通过");
                    passText.setBackgroundResource(R.drawable.bg_wait);
                    resutText.setText("您的视频已认证通过，想修改请重新上传视频");
                    watiText.setText("等待审核中");
                    watiText.setTextColor(Color.WHITE);
                    watiText.setBackgroundResource(R.drawable.bg_update_down);
                    setSentTime(dataTextView);
                    // Shows the review's operating time under the final step. This needs
                    // authMediator.authInfo to be set, which holds whenever bindData reached
                    // refresh.
                    setOpreatingTime(passFinishText);
                    vieoBar.setBackgroundResource(R.color.main_bg);
                    uploadStepText.setBackgroundResource(R.drawable.bg_updata);
                    uploadStepText.setTextColor(Color.WHITE);
                    break;
                // Recording ready: only the first bar and node are finished, the upload panel
                // (beforeUpVideo) is visible and the later step labels are greyed out.
                case 10:// 选择视频后
                    splashRelative.setVisibility(View.GONE);
                    upadatRelative.setVisibility(View.VISIBLE);
                    beforeUpVideo.setVisibility(View.VISIBLE);
                    ll_again_layout.setVisibility(View.GONE);
                    videoRelative.setVisibility(View.VISIBLE);
                    pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);

                    lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian2Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    pp2Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    dataTextView.setText("");
                    resutText.setText("");
                    passFinishText.setText("预计1个工作日内");
                    vieoBar.setBackgroundResource(R.color.main_bg);
                    uploadStepText.setBackgroundResource(R.drawable.bg_updata);
                    uploadStepText.setTextColor(Color.WHITE);
                    uploadStepText.setText("上传视频");
                    watiText.setText("等待审核中");
                    watiText.setTextColor(context.getResources().getColor(R.color.grey_video));
                    watiText.setBackgroundResource(R.color.transparent);
                    passText.setText("通过");
                    passText.setTextColor(context.getResources().getColor(R.color.grey_video));
                    passText.setBackgroundResource(R.color.transparent);
                    if (!isLastAuthOK) {
                        resutText.setText("视频认证每天只能通过一次，请先确认您的录制视频满意后上传\n（审核期间不能重新提交视频认证）");
                    } else {
                        resutText.setText("请先确认您的录制视频，满意后上传\n（新视频审核期间不会影响您之前的视频认证）");
                    }
                    resutText.setTextColor(Color.BLACK);
                    rejectText.setVisibility(View.GONE);
                    break;
                // In review: the first two bars and nodes are finished, and the rest stay
                // unfinished until a decision arrives.
                case 3:// 审核中
                    splashRelative.setVisibility(View.GONE);
                    upadatRelative.setVisibility(View.VISIBLE);
                    beforeUpVideo.setVisibility(View.GONE);
                    ll_again_layout.setVisibility(View.GONE);
                    videoRelative.setVisibility(View.VISIBLE);
                    pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);

                    resutText.setText("您的视频正在认证中，预计1个工作日内完成");
                    lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian2Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp2Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    passFinishText.setText("预计1个工作日内");
                    resutText.setTextColor(Color.BLACK);
                    rejectText.setVisibility(View.GONE);
                    uploadStepText.setText("上传视频");
                    uploadStepText.setTextColor(Color.WHITE);
                    uploadStepText.setBackgroundResource(R.drawable.bg_updata);
                    vieoBar.setBackgroundResource(R.color.main_bg);
                    passText.setText("通过");
                    passText.setTextColor(context.getResources().getColor(R.color.grey_video));
                    passText.setBackgroundResource(R.color.transparent);
                    watiText.setText("等待审核中");
                    watiText.setTextColor(Color.WHITE);
                    watiText.setBackgroundResource(R.drawable.bg_update_down);
                    setSentTime(dataTextView);

                    break;
                // Rejected: the bar is drawn fully finished but the last label reads failed, the
                // reason line is shown in red and the re-record row is visible.
                case 4:// 信息审核失败，允许用户进行操作重新上传视频
                    splashRelative.setVisibility(View.GONE);
                    upadatRelative.setVisibility(View.VISIBLE);
                    beforeUpVideo.setVisibility(View.GONE);
                    ll_again_layout.setVisibility(View.VISIBLE);
                    videoRelative.setVisibility(View.VISIBLE);
                    pp3Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian4Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian2Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp2Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian3Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    resutText.setText("您的视频审核未通过，请重新进行认证");
                    resutText.setTextColor(Color.RED);
                    watiText.setText("等待审核中");
                    watiText.setTextColor(Color.WHITE);
                    watiText.setBackgroundResource(R.drawable.bg_update_down);
                    passText.setText("失败");
                    passText.setTextColor(Color.WHITE);
                    passText.setBackgroundResource(R.drawable.bg_wait);
                    uploadStepText.setBackgroundResource(R.drawable.bg_wait);
                    uploadStepText.setTextColor(Color.WHITE);
                    rejectText.setVisibility(View.VISIBLE);
                    rejectText.setText("(账号性别与视频中人物不符，将被拒绝)");
                    setSentTime(dataTextView);
                    vieoBar.setBackgroundResource(R.color.main_bg);
                    setOpreatingTime(passFinishText);
                    break;
                default:
                    break;
            }
            
        } else {
            // Codes here are the raw real-name ordinals from bindData, or 10 after a recording, so
            // every case sits one lower than in the table above.
            switch (realName) {
                case 1:// 审核通过
                    splashRelative.setVisibility(View.GONE);
                    upadatRelative.setVisibility(View.VISIBLE);
                    beforeUpVideo.setVisibility(View.GONE);
                    ll_again_layout.setVisibility(View.VISIBLE);
                    
                    if (VideoUpdateRecord.isVideoUpdateDue(userMediator.getCurrentUserId())){
                        again_tip_text.setVisibility(View.GONE);
                        againButton.setClickable(true);
                        againButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_button_blue));
                    } else {
                        again_tip_text.setVisibility(View.VISIBLE);
                        againButton.setClickable(false);
                        againButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gray_drawable));
                    }
                    videoRelative.setVisibility(View.VISIBLE);
                    resutText.setTextColor(Color.BLACK);
                    rejectText.setVisibility(View.GONE);
                    pp3Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian4Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);

                    lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian2Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp2Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian3Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    passText.setTextColor(Color.WHITE);
                    passText.setText("通过");
                    passText.setBackgroundResource(R.drawable.bg_wait);
                    resutText.setText("您的视频已认证通过，想修改请重新上传视频");
                    watiText.setText("等待审核中");
                    watiText.setTextColor(Color.WHITE);
                    watiText.setBackgroundResource(R.drawable.bg_update_down);
                    setSentTime(dataTextView);
                    setOpreatingTime(passFinishText);
                    vieoBar.setBackgroundResource(R.color.main_bg);
                    uploadStepText.setBackgroundResource(R.drawable.bg_updata);
                    uploadStepText.setTextColor(Color.WHITE);
                    break;
                case 10:// 选择视频后
                    splashRelative.setVisibility(View.GONE);
                    upadatRelative.setVisibility(View.VISIBLE);
                    beforeUpVideo.setVisibility(View.VISIBLE);
                    ll_again_layout.setVisibility(View.GONE);
                    videoRelative.setVisibility(View.VISIBLE);
                    pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);

                    lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian2Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    pp2Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    dataTextView.setText("");
                    resutText.setText("");
                    passFinishText.setText("预计1个工作日内");
                    vieoBar.setBackgroundResource(R.color.main_bg);
                    uploadStepText.setBackgroundResource(R.drawable.bg_updata);
                    uploadStepText.setTextColor(Color.WHITE);
                    uploadStepText.setText("上传视频");
                    watiText.setText("等待审核中");
                    watiText.setTextColor(context.getResources().getColor(R.color.grey_video));
                    watiText.setBackgroundResource(R.color.transparent);
                    passText.setText("通过");
                    passText.setTextColor(context.getResources().getColor(R.color.grey_video));
                    passText.setBackgroundResource(R.color.transparent);
                    if (!isLastAuthOK) {
                        resutText.setText("视频认证每天只能通过一次，请先确认您的录制视频满意后上传\n（审核期间不能重新提交视频认证）");
                    } else {
                        resutText.setText("请先确认您的录制视频，满意后上传\n（新视频审核期间不会影响您之前的视频认证）");
                    }
                    resutText.setTextColor(Color.BLACK);
                    rejectText.setVisibility(View.GONE);
                    break;
                case 2:// 审核中
                    splashRelative.setVisibility(View.GONE);
                    upadatRelative.setVisibility(View.VISIBLE);
                    beforeUpVideo.setVisibility(View.GONE);
                    ll_again_layout.setVisibility(View.GONE);
                    videoRelative.setVisibility(View.VISIBLE);
                    pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);

                    resutText.setText("您的视频正在认证中，预计1个工作日内完成");
                    lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian2Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp2Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    passFinishText.setText("预计1个工作日内");
                    resutText.setTextColor(Color.BLACK);
                    rejectText.setVisibility(View.GONE);
                    uploadStepText.setText("上传视频");
                    uploadStepText.setTextColor(Color.WHITE);
                    uploadStepText.setBackgroundResource(R.drawable.bg_updata);
                    vieoBar.setBackgroundResource(R.color.main_bg);
                    passText.setText("通过");
                    passText.setTextColor(context.getResources().getColor(R.color.grey_video));
                    passText.setBackgroundResource(R.color.transparent);
                    watiText.setText("等待审核中");
                    watiText.setTextColor(Color.WHITE);
                    watiText.setBackgroundResource(R.drawable.bg_update_down);
                    setSentTime(dataTextView);

                    break;
                case 3:// 信息审核失败，允许用户进行操作重新上传视频
                    splashRelative.setVisibility(View.GONE);
                    upadatRelative.setVisibility(View.VISIBLE);
                    beforeUpVideo.setVisibility(View.GONE);
                    ll_again_layout.setVisibility(View.VISIBLE);
                    videoRelative.setVisibility(View.VISIBLE);
                    pp3Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian4Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian2Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    pp2Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
                    lian3Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
                    resutText.setText("您的视频审核未通过，请重新进行认证");
                    resutText.setTextColor(Color.RED);
                    watiText.setText("等待审核中");
                    watiText.setTextColor(Color.WHITE);
                    watiText.setBackgroundResource(R.drawable.bg_update_down);
                    passText.setText("失败");
                    passText.setTextColor(Color.WHITE);
                    passText.setBackgroundResource(R.drawable.bg_wait);

                    uploadStepText.setBackgroundResource(R.drawable.bg_wait);
                    uploadStepText.setTextColor(Color.WHITE);
                    rejectText.setVisibility(View.VISIBLE);
                    rejectText.setText("(账号性别与视频中人物不符，将被拒绝)");
                    setSentTime(dataTextView);
                    vieoBar.setBackgroundResource(R.color.main_bg);
                    setOpreatingTime(passFinishText);
                    break;
                default:
                    // Any other code, such as real-name ordinal 0, shows the splash entry with the
                    // first-time record button and resets every step to unfinished.
                    splashRelative.setVisibility(View.VISIBLE);
                    upadatRelative.setVisibility(View.GONE);
                    ll_again_layout.setVisibility(View.GONE);
                    videoRelative.setVisibility(View.GONE);
                    pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);

                    lian1Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    pp1Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    lian2Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    pp2Imag.setBackgroundResource(R.drawable.img_progress_pp);
                    lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
                    resutText.setText("");
                    vieoBar.setBackgroundResource(R.drawable.bg_video_splash);
                    break;
            }
        }
        
    }

    /**
     * Must run before initView and bindData, which read both mediators. The mediators are looked
     * up by string key from the inherited mediatorManager, and each cast fails if a different type
     * is registered under that key.
     */
    private void initMediator() {
        // videoUrl is read here, but bindData declares a local of the same name, so this field is
        // not the value used for the thumbnail.
        videoUrl = getIntent().getStringExtra(VideoPlayActivity.VIDEO_URl);
        authMediator = (UserAuthMediator)mediatorManager.getMediator("AuthMediator");
        userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
    }

    /**
     * Formats the review's operating time into the given label. The label parameter has the same
     * name as the dataTextView field but can be a different view, as refresh passes
     * passFinishText.
     */
    private void setOpreatingTime(TextView dataTextView) {
        MocaAuthInfo authInfo = authMediator.authInfo;
        String opreating = authInfo.getOperatingTime();

        String time = fomatTime(opreating);
        dataTextView.setText(time);
    }

    // 时间
    private void setSentTime(TextView dataTextView) {
        // When no auth info is held, the previous value of the update field is formatted again, so
        // the label keeps the last known send time.
        MocaAuthInfo authInfo = authMediator.authInfo;
        if (authInfo != null) {
            update = authInfo.getSendTime();
        }
        //计算时间
        String time = fomatTime(update);
        dataTextView.setText(time);
    }

    /**
     * Turns a server timestamp into a month, day and hour:minute label. Calendar.MONTH counts from
     * zero, hence the plus one, and minutes are not zero-padded: month 5, day 4, hour 9 and minute
     * 7 give 5月4日9:7. A string that does not match the pattern yields an empty string.
     */
    private String fomatTime(String update) {
        String oriDate = "";
        try {
            Date date = mSim.parse(update);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            StringBuilder timeSB = new StringBuilder();
            timeSB.append(cal.get(Calendar.MONTH)+1);
            timeSB.append("月");
            timeSB.append(cal.get(Calendar.DAY_OF_MONTH));
            timeSB.append("日");
            timeSB.append(cal.get(Calendar.HOUR_OF_DAY));
            timeSB.append(":");
            timeSB.append(cal.get(Calendar.MINUTE));
            oriDate = timeSB.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return oriDate;
    }

    /**
     * The order matters: the mediators are needed by initView, the views must be bound before they
     * are laid out or given listeners, and the fetch runs last so its handler callback finds
     * everything in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_splash);
        initMediator();
        findView();
        initView();
        setClickListener();
        initData();

    }

    /**
     * Binds every field the handler and refresh touch. A view missing from activity_video_splash
     * leaves its field null, and the first layout call on it fails.
     */
    private void findView() {
        splashRelative = (RelativeLayout)findViewById(R.id.splash_bar);
        upadatRelative = (RelativeLayout)findViewById(R.id.updata_rlative_layout_bar);
        videoRelative = (RelativeLayout)findViewById(R.id.video_rlative_layout_bar);
        againButton = (Button)findViewById(R.id.again_up_video_button);
        unAuthButton = (Button)findViewById(R.id.unauth_button);
        videoView = (ImageView)findViewById(R.id.image_video);
        rejectText = (TextView)findViewById(R.id.resut_textview_2);
        lian1Imag = (ImageView)findViewById(R.id.text_view_lian1);
        pp1Imag = (ImageView)findViewById(R.id.text_view_pp1);
        lian2Imag = (ImageView)findViewById(R.id.text_view_lian2);
        pp2Imag = (ImageView)findViewById(R.id.text_view_pp2);
        lian3Imag = (ImageView)findViewById(R.id.text_view_lian3);
        pp3Imag = (ImageView)findViewById(R.id.text_view_pp3);
        lian4Imag = (ImageView)findViewById(R.id.text_view_lian4);
        passText = (TextView)findViewById(R.id.text_word2);
        watiText = (TextView)findViewById(R.id.text_wait);
        uploadStepText = (TextView)findViewById(R.id.text_word1);

        resutText = (TextView)findViewById(R.id.resut_textview);
        dataTextView = (TextView)findViewById(R.id.text_data);
        vieoBar = (RelativeLayout)findViewById(R.id.video_splash_bar);
        passFinishText = (TextView)findViewById(R.id.text_finish);
        beforeUpVideo = (LinearLayout)findViewById(R.id.before_up_vedio);
        again_tip_text = (TextView)findViewById(R.id.again_tip_text);
        ll_again_layout = (LinearLayout)findViewById(R.id.ll_again_layout);
        againRecordVideo = (Button)findViewById(R.id.again_record_video);
        upVideo2Server = (Button)findViewById(R.id.up_video_2_server);
    }

    /**
     * Draws a first layout from auth info the mediator may already hold, before the fetch
     * finishes. With none held, realName stays 0 and the splash entry is shown. Ordinals 1 to 3
     * show the status panel, and bindData later refines it.
     */
    private void initView() {
        int realName = 0;
        if (authMediator.authInfo != null) {
            realName = authMediator.authInfo.getRealNameState().ordinal();
        }
        if (realName == 1 || realName == 2 || realName == 3) {
            splashRelative.setVisibility(View.GONE);
            upadatRelative.setVisibility(View.VISIBLE);
            ll_again_layout.setVisibility(View.VISIBLE);
           // Uses the same daily gate as refresh, so the button looks the same before and after
           // the fetch.
           if (VideoUpdateRecord.isVideoUpdateDue(userMediator.getCurrentUserId())){
               again_tip_text.setVisibility(View.GONE);
               againButton.setClickable(true);
               againButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_button_blue));
           } else {
               again_tip_text.setVisibility(View.VISIBLE);
               againButton.setClickable(false);
               againButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gray_drawable));
           }
            videoRelative.setVisibility(View.VISIBLE);
            vieoBar.setBackgroundResource(R.color.main_bg);
        } else {
            splashRelative.setVisibility(View.VISIBLE);
            upadatRelative.setVisibility(View.GONE);
            ll_again_layout.setVisibility(View.GONE);
            videoRelative.setVisibility(View.GONE);
        }

    }

    /**
     * Also creates the FileUploader and registers this activity for its progress callbacks through
     * setSize.
     */
    private void setClickListener() {
        util = new FileUploader();
        util.setUploadListener(this);
        unAuthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoSplashActivity.this, FastVideoAuthRecorderActivity.class);
                // Opens the recorder for a first-time verification. The result arrives in
                // onActivityResult under REQUEST_VIDEO.
                startActivityForResult(intent, REQUEST_VIDEO);

            }
        });
        // 重新认证按钮
        againButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check is repeated at click time so the once-a-day limit holds whatever the
                // button's clickable state. setOnClickListener itself marks a view clickable, and
                // it runs after initView.
                if (VideoUpdateRecord.isVideoUpdateDue(userMediator.getCurrentUserId())){
                    Intent intent = new Intent(VideoSplashActivity.this, FastVideoAuthRecorderActivity.class);
                    startActivityForResult(intent, REQUEST_VIDEO);
                } else {
                    Toast.makeText(VideoSplashActivity.this, "修改视频认证时1天只能改1次", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 重新录制视频
        againRecordVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-records from the upload panel without the daily check. The new path replaces
                // mPath when it comes back.
                Intent intent = new Intent(VideoSplashActivity.this, FastVideoAuthRecorderActivity.class);
                startActivityForResult(intent, REQUEST_VIDEO);
            }
        });

        upVideo2Server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sends whatever mPath currently holds, that is, the most recent recording
                // returned to this activity.
                uploadVideo(mPath);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this screen's request code is read, and the recorder is
        // expected to return the file under the "path" extra.
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK) {
            mPath = data.getStringExtra("path");
            if (StringUtil.isNotEmpty(mPath)) {
                // Goes through the handler rather than calling bindData directly, so the flag and
                // the layout change follow the same path as the other state updates.
                mHandler.sendEmptyMessage(MSG_RECORD_VIDEO_SUCCESS);
            }
        }
    }

    @Override
    public void setSize(int finish) {
        uploadLen = finish;
        Message msg = new Message();
        msg.what = SEND_TXET_VIEW;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Closes any wait dialog the helper still shows, and releases the thumbnail held by
        // videoView, before the activity's window goes away.
        ProgressDialogHelper.dismiss();
        ImageViewUtil.recycle(videoView);
        super.onDestroy();
    }

    /** 审核使用的视频 */
    private File videoFile;

    /**
     * Keeps the File so the progress message can read its length, then submits on the executor.
     * The mediator call gets the user's uid, the path and a URI string derived from the path. A
     * false return and an MCException both lead to MSG_UPLOAD_ERROR.
     */
    private void uploadVideo(final String path) {
        videoFile = new File(path);
        MainApplication.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String uriString = AudioPlayer.getUriString(Uri.parse(path));
                    mHandler.sendEmptyMessage(MSG_ADD_PREGRS);
                    if (authMediator.submitVideoAuth(userMediator.getCurrentUser().getUid(), path, uriString)) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPLOAD_SUCCESS, path));
                        // Recording the update for this user is what makes isVideoUpdateDue
                        // disable the re-record button on later layouts. It happens only after a
                        // successful submit.
                        VideoUpdateRecord.markVideoUpdated(userMediator.getCurrentUserId());
                    } else {
                        mHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                    }
                } catch (MCException e1) {
                    e1.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                }
            }
        });
    }
}
