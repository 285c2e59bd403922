/*
 * Drives a video-capture screen: it previews the camera, records one or more clips through
 * RecorderManager, and merges them with mp4parser into a single video.mp4 in the recorder's
 * folder. A launch mode read from the intent flags sets the minimum and maximum clip length and
 * decides where the merged file goes: to the issue screen, to an upload, or back to the caller. A
 * 10 ms ProgressRunnable on the main-thread handler advances the progress bar and timer, and stops
 * recording once the maximum is reached. The isRecording and isRun flags are shared by the click
 * handlers, the ticker and the lifecycle methods.
 */
package com.belrevex.moca.view.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.UserAuthMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.util.ClickFilter;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.volume.AudioPlayer;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.dynamic.DynamicIssueActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoRecorderActivity extends NoRunwayAbstractActivity {

    /**
     * Static and reassigned by initData for each launch, so the limits persist across instances
     * until the next launch overwrites them.
     */
    public static long MAX_TIME = 60 * 1000L;
    public static long MIN_TIME = 0;

    private static final String TAG = "VideoRecorderActivity";
    /**
     * Progress ticks use this code, with the elapsed milliseconds as a Long in obj; the upload
     * codes come from the background upload thread.
     */
    private static final int MSG_RECORDER = 1;
    private static final int MSG_UPLOAD_SUCCESS = 2;
    private static final int MSG_UPLOAD_ERROR = -2;

    /**
     * Launch modes are compared against getIntent().getFlags() rather than an extra, so a caller
     * must pass one of these values as the whole flags value.
     */
    public static final int FLAG_DYNAMIC = 1;
    public static final int FLAG_AUTH = 2;
    public static final int FLAG_CHAT = 3;

    private RecorderManager recorderManager;
    private CameraManager cameraManager;
    /**
     * isRun gates whether ProgressRunnable reports elapsed time; isRecording decides whether a
     * click on the record button starts or stops.
     */
    private boolean isRun = false;
    private boolean isRecording = false;
    /**
     * Set only after the merge in onClickFinish, and it lets a tap on the thumbnail start
     * playback.
     */
    private boolean isFinish = false;
    private ProgressRunnable progressRunnable;
    private PowerManager.WakeLock mWakeLock;

    private SurfaceView surfaceView;
    private VideoView videoView;
    private ImageView videoImageView;
    private ImageButton swithButton;
    private TextView timeView;
    private Button finishButton;
    private Button recordButton;
    private ProgressView progressView;
    private Context context = this;
    private UserAuthMediator authMediator;
    private UserMediator userMediator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.recorder_layout);
        // Order matters: views must exist before RecorderManager receives the SurfaceView, and
        // initData needs cameraManager to pick the front camera.
        initMediator();
        initView();
        initManager();
        initData();
        bindListener();
        // Screen-bright wake lock keeps the display on while recording; onPause releases it and
        // onResume recreates it.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        mWakeLock.acquire();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the lock from onCreate is still held, so this branch only runs after
        // a pause has released and cleared it.
        if (mWakeLock == null) {
            mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
        try {
            cameraManager.openCamera();
        } catch (MCException e) {
            e.printStackTrace();
            // Code 12 from the camera layer brings up the permission tips dialog; any other code
            // is only logged.
            if (e.getCode() == 12) {
                showTipsDialog();
            }
        }
        // The ticker is created once and reposted on every resume; it reposts itself every 10 ms
        // from then on.
        if (progressRunnable == null) {
            progressRunnable = new ProgressRunnable();
            handler.post(progressRunnable);
        } else {
            handler.post(progressRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        // Stopping goes through performClick so it takes the same path as a user tap, including
        // the minimum-length check and the button state.
        if (isRecording) {
            recordButton.performClick();
        }
        cameraManager.releaseCamera();
    }

    private void initData() {
        // Example: FLAG_AUTH gives MIN_TIME = MAX_TIME = 8000, so only an eight-second clip
        // enables finishing, and it forces the front camera; unknown flags keep the previous
        // static values.
        switch (getIntent().getFlags()) {
            case FLAG_DYNAMIC:
                MIN_TIME = 1000;
                MAX_TIME = 60 * 1000;
                break;
            case FLAG_AUTH:
                MIN_TIME = 8 * 1000;
                MAX_TIME = 8 * 1000;
                cameraManager.useFrontCamera();
                break;
            case FLAG_CHAT:
                MIN_TIME = 1000;
                MAX_TIME = 60 * 1000;
                break;
            default:
                break;
        }
    }

    private void initMediator() {
        authMediator = (UserAuthMediator) mediatorManager.getMediator("AuthMediator");
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
    }

    private void bindListener() {
        // Once prepared, the merged video plays on a loop until stopPlay is called.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        videoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinish) {
                    startPlay();
                }
            }
        });
    }

    private void initManager() {
        cameraManager = CameraManager.getInstance();
        // RecorderManager takes the preview surface and owns the temporary clip files and the
        // folder used for the merged output.
        recorderManager = new RecorderManager(surfaceView);
    }

    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoImageView = (ImageView) findViewById(R.id.image_view);
        swithButton = (ImageButton) findViewById(R.id.button_switchcamera);
        progressView = (ProgressView) findViewById(R.id.progress);
        finishButton = (Button) findViewById(R.id.button_next);
        recordButton = (Button) findViewById(R.id.button_record);
        timeView = (TextView) findViewById(R.id.text_time);
        // The finish button stays hidden until a stopped clip passes the minimum-length check.
        finishButton.setVisibility(View.GONE);
    }

    private void refreshLayout() {
        progressView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoImageView.setVisibility(View.VISIBLE);
        // Shows a 96x96 micro thumbnail of the merged file over the player; tapping it calls
        // startPlay.
        videoImageView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.createVideoThumbnail(getFinalVideoFileName(), 96, 96, MediaStore.Video.Thumbnails.MICRO_KIND)));
        finishButton.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the value of every public static int field whose name starts with STREAM_ on
     * AudioManager, found through reflection; fields that cannot be read are skipped.
     */
    public void muteAll() {
        List<Integer> STREAMS = new ArrayList<Integer>();
        for (Field field : AudioManager.class.getFields()) {
            if (field.getName().startsWith("STREAM_") && Modifier.isStatic(field.getModifiers())
                    && field.getType() == Integer.TYPE) {
                try {
                    STREAMS.add((Integer) field.get(null));
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * The button's label acts as its state: the first label merges the clips and switches the
     * label to the second, and the second label hands off the merged file according to the launch
     * mode.
     */
    public void onClickFinish(View v) {
        if (!ClickFilter.isFastClick()) {
            Button button = (Button) v;
            if (button.getText().equals("下一步")) {
                isFinish = true;
                ProgressDialogHelper.show(getResources().getString(R.string.common_wait), context);
                // Any recording in progress is stopped first, so the current clip is closed before
                // its file is merged.
                if (isRecording) {
                    recordButton.performClick();
                }
                combineFiles();
                recorderManager.reset();
                // combineFiles deletes the output when writing fails, so a missing file here means
                // the merge failed; the screen then returns RESULT_CANCELED.
                if (!new File(getFinalVideoFileName()).exists()) {
                    ProgressDialogHelper.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                refreshLayout();
                finishButton.setText("完成");
                ProgressDialogHelper.dismiss();
            } else if (button.getText().equals("完成")) {
                stopPlay();
                switch (getIntent().getFlags()) {
                    case FLAG_DYNAMIC:
                        // Dynamic mode opens the issue screen with the path and closes this one
                        // without setting a result.
                        Intent intent = new Intent(this, DynamicIssueActivity.class);
                        Bundle bundle = new Bundle();
                        // The issue screen receives TYPE_VIDEO with the merged file's path.
                        bundle.putInt("type", DynamicIssueActivity.TYPE_VIDEO);
                        bundle.putString("path", getFinalVideoFileName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        break;
                    case FLAG_AUTH:
                        // Auth mode uploads first, and the handler finishes the activity once the
                        // upload result arrives.
                        uploadVideo();
                        break;
                    case FLAG_CHAT:
                        // Chat mode returns the path to the caller in a result intent; the class
                        // in the intent is not used to start anything.
                        Intent i = new Intent(this, DynamicIssueActivity.class);
                        i.putExtra("path", getFinalVideoFileName());
                        setResult(RESULT_OK, i);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Toggles between starting and stopping based on isRecording; ClickFilter drops rapid repeat
     * taps, including calls made through performClick.
     */
    public void onClickRecord(View v) {
        if (!ClickFilter.isFastClick()) {
            if (isRecording) {
                // 停止录像
                try {
                    recorderManager.stopRecord();
                } catch (MCException e) {
                    e.printStackTrace();
                    if (e.getCode() == 12) {
                        showTipsDialog();
                    }
                } finally {
                    muteAll();
                }
                isRecording = false;
                isRun = false;
                ((Button) v).setBackgroundResource(R.drawable.video_buton_record);
                // checkIfMin gets the current time and MIN_TIME; when it returns true the clip is
                // long enough to offer finishing.
                if (recorderManager.checkIfMin(System.currentTimeMillis(), MIN_TIME)) {
                    finishButton.setVisibility(View.VISIBLE);
                } else {
                    finishButton.setVisibility(View.INVISIBLE);
                }
            } else {
                // 开始录像
                try {
                    // Camera switching is hidden while recording; the handler's tick keeps it
                    // hidden for as long as isRecording is true.
                    swithButton.setVisibility(View.GONE);
                    recorderManager.startRecord();
                } finally {
                    muteAll();
                }
                isRecording = true;
                isRun = true;
                ((Button) v).setBackgroundResource(R.drawable.video_buton_stop);
                finishButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void uploadVideo() {
        ProgressDialogHelper.show(getString(R.string.common_wait), context);
        // Encoding and submission run off the main thread; results come back through handler
        // messages, and the handler dismisses the progress dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = AudioPlayer.encodeUri(Uri.parse(getFinalVideoFileName()));
                    boolean success = authMediator.submitVideoAuth(userMediator.getCurrentUser().getUid(), getFinalVideoFileName(), result);
                    if (success) {
                        // The success message carries the merged path in obj, but the handler
                        // reads the path again from getFinalVideoFileName.
                        handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_SUCCESS, getFinalVideoFileName()));
                    } else {
                        handler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                    }
                } catch (MCException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_UPLOAD_ERROR);
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isRecording) {
            recordButton.performClick();
        }
        // Leaving discards every recorded clip and any merged file in the recorder's folder.
        CacheUtils.deleteFilesIn(new File(recorderManager.getVideoParentpath()));
        finish();
    }

    public void onClickCancel(View v) {
        if (isRecording) {
            recordButton.performClick();
        }
        CacheUtils.deleteFilesIn(new File(recorderManager.getVideoParentpath()));
        finish();
    }

    /**
     * Camera errors with code 12 show the same tips dialog as opening the camera.
     */
    public void onClickCameraSwitch(View v) {
        if (!ClickFilter.isFastClick()) {
            try {
                cameraManager.changeCamera(surfaceView.getHolder());
            } catch (MCException e) {
                e.printStackTrace();
                if (e.getCode() == 12) {
                    showTipsDialog();
                }
            }
        }
    }

    /**
     * Hides the thumbnail and the preview surface so the VideoView is the only visible content;
     * the prepared listener then loops playback.
     */
    public void startPlay() {
        videoImageView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(getFinalVideoFileName());
        videoView.start();
    }

    private void combineFiles() {
        try {
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();
            Movie movie = null;

            // Each temporary clip is parsed in recording order; a clip that fails to parse is
            // logged and left out instead of aborting the merge.
            for (String name : recorderManager.getVideoTempFiles()) {
                try {
                    Movie builderMovie = MovieCreator.build(name);
                    for (Track t : builderMovie.getTracks()) {
                        // mp4parser marks tracks by handler type, "soun" for audio and "vide" for
                        // video; other track types are dropped.
                        if (t.getHandler().equals("soun")) {
                            audioTracks.add(t);
                        }
                        if (t.getHandler().equals("vide")) {
                            videoTracks.add(t);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            movie = new Movie();
            // AppendTrack joins same-type tracks end to end, so three clips yield one audio and
            // one video track covering all three; a type with no tracks is not added.
            if (audioTracks.size() > 0) {
                movie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                movie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(movie);
            String filePath = getFinalVideoFileName();
            File outfileDes = new File(filePath);
            // An older merged file is removed so the new container fully replaces it.
            if (outfileDes.exists()) {
                outfileDes.delete();
            }
            FileChannel fc = new RandomAccessFile(String.format(filePath), "rw").getChannel();

            try {
                out.writeContainer(fc);
            } finally {
                fc.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure the partial output is deleted, which signals the failure to
            // onClickFinish through the existence check.
            new File(getFinalVideoFileName()).delete();
        }
    }

    public String getFinalVideoFileName() {
        // The file name is appended straight to the parent path with no separator added, so the
        // resulting path depends on how getVideoParentpath ends.
        return recorderManager.getVideoParentpath() + "video.mp4";
    }

    private void stopPlay() {
        try {
            // Errors from stopping playback are logged and not passed on, so finishing still goes
            // ahead.
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        muteAll();
        recorderManager.reset();
        // Removing the ticker stops its 10 ms self-reposting after the activity is destroyed.
        handler.removeCallbacks(progressRunnable);
        progressRunnable = null;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message dismisses the progress dialog, including each progress tick.
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
                case MSG_UPLOAD_SUCCESS:
                    ToastUtil.showToast(R.string.upload_success, context);
                    setResult(RESULT_OK, new Intent().putExtra("path", getFinalVideoFileName()));
                    finish();
                    break;
                case MSG_UPLOAD_ERROR:
                    ToastUtil.showToast(R.string.upload_error, context);
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case MSG_RECORDER:
                    ViewGroup parent = (ViewGroup) progressView.getParent();
                    int width = parent.getMeasuredWidth();
                    long time = (Long) msg.obj;
                    // When elapsed time reaches MAX_TIME an active recording is stopped through
                    // the record button; the bar is still drawn below.
                    if (time >= MAX_TIME) {
                        if (isRecording) {
                            recordButton.performClick();
                        }
                    }
                    // Example: with a parent width of 1080 px, 30000 ms elapsed and MAX_TIME
                    // 60000, the proportion is 0.5 and the bar is set to 540 px.
                    double proportion = time * 1.0 / MAX_TIME;
                    int changed = (int) (width * proportion);
                    progressView.setWidth(changed);
                    progressView.invalidate();
                    timeView.setText(DateUtil.formatDuration(time));
                    if (isRecording) {
                        swithButton.setVisibility(View.INVISIBLE);
                    } else {
                        swithButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            // The next tick is scheduled before the work, so the loop keeps running even while
            // isRun is false or checkIfMax throws.
            handler.postDelayed(this, 10);
            if (isRun) {
                try {
                    // checkIfMax receives the current time and MAX_TIME and returns the elapsed
                    // milliseconds that drive the bar and the timer.
                    long time = recorderManager.checkIfMax(System.currentTimeMillis(), MAX_TIME);
                    handler.sendMessage(handler.obtainMessage(MSG_RECORDER, Long.valueOf(time)));
                    LogUtil.error(TAG, "recorder--time--->" + time);
                } catch (MCException e) {
                    e.printStackTrace();
                    if (e.getCode() == 12) {
                        showTipsDialog();
                    }
                }
            }
        }
    }

    private void showTipsDialog() {
        // The dialog has a single confirm button, which only closes it.
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", "您的摄像头已被禁用，请手动开启相机权限或重启手机", "确定", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
