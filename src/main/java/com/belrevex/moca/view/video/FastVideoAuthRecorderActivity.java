/*
 * Runs a front-camera recording flow: a five-second on-screen countdown, then a recording capped
 * at MAX_TIME. The recorded segments are then merged into one MP4 whose path is returned to the
 * caller. A main-thread Handler drives both stages by posting its next message one second later,
 * and each step checks isVisible, so pausing freezes the chain and onResume picks it up from
 * countDown. RecorderManager owns the temporary files and the output directory. Cancel or the Home
 * key deletes them, and an I/O failure while merging deletes the output.
 */
package com.belrevex.moca.view.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.mediator.UserAuthMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FastVideoAuthRecorderActivity extends NoRunwayAbstractActivity {
	private static final int MSG_RECORDER = 0x01;
	private static final int MSG_REC_START_COUNTDOWN = 0x03;
	private static final String TAG = "FastVideoAuthRecorderActivity";
	/**
	 * Both limits are 3000 ms, and the timer label counts down from 3 seconds to match.
	 */
	public static long MAX_TIME = 3000;
	public static long MIN_TIME = 3000;
	/**
	 * Decremented as each countdown message is built, so it reaches 0 when the last countdown
	 * message is posted.
	 */
	public int countDown = 5;

	private UserAuthMediator authMediator;
	private CameraManager cameraManager;

	private RecorderManager recorderManager;

	private SurfaceView surfaceView;
	private TextView timeCountView;

	private boolean isRun = false;
	private boolean isVisible = false;
	private boolean isFirst = true;
	private Context context = this;
	private UserMediator userMediator;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes any progress dialog on every message, whatever its type.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
				case MSG_RECORDER://拍摄
					if (isVisible) {//可视
						long time = (Long) msg.obj;
						LogUtil.error(TAG, "recorder--milliseconds--->" + time);
						// The value from checkIfMax is shown as milliseconds: 1200 displays "2秒",
						// since 3 - 1200 / 1000 = 2.
						timeCountView.setText(String.format("%s秒", 3 - time / 1000));
						// Recording stops at the limit, and the result is delivered only if the
						// countdown had reached 0. Setting isFirst makes the next onResume begin a
						// fresh 5-second countdown.
						if (time >= MAX_TIME) {//最大
							stopRecord();
							if (countDown == 0)
								onClickFinish();
							isFirst = true;
						} else {
							//递归
							try {
								time = recorderManager.checkIfMax(System.currentTimeMillis(), MAX_TIME);
								handler.sendMessageDelayed(handler.obtainMessage(MSG_RECORDER, time), 1000);
							} catch (MCException e) {
							}
						}
					}
					break;
				case MSG_REC_START_COUNTDOWN:
					// The label updates even while hidden, but the next step is posted only while
					// visible.
					timeCountView.setText(String.format("%s秒后自动拍照", msg.arg1));
					LogUtil.error(TAG, "recorder--countDown--->" + msg.arg1);
					if (isVisible) {//可视
						//倒数结束
						if (msg.arg2 == 0) {
							try {
								long time = recorderManager.checkIfMax(System.currentTimeMillis(), MAX_TIME);
								handler.sendMessageDelayed(handler.obtainMessage(MSG_RECORDER, time), 1000);
								startRecord();
							} catch (MCException e) {
							}
						} else {
							LogUtil.error(TAG, "recorder--countDown---> " + "next " + countDown);
							// Arguments evaluate left to right, so arg1 gets the current countDown
							// and arg2 the decremented value.
							handler.sendMessageDelayed(handler.obtainMessage(MSG_REC_START_COUNTDOWN, countDown--, countDown), 1000);
						}
					}

					break;
			}

		};
	};

	private ProgressRunnable progressRunnable;
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A CLOSE_SYSTEM_DIALOGS broadcast with reason homekey is the Home key; the partial
			// recording is deleted and the screen closes.
			if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					CacheUtils.deleteFilesIn(new File(recorderManager.getVideoParentpath()));
					finish();
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_fast_auth_layout);
		initMediator();
		initView();
		// initManager needs the SurfaceView that initView looks up, so initView must run first.
		initManager();

		// setup for listen home key
		registerReceiver(this.mHomeKeyEventReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
	}

	private void stopRecord() {
		try {
			recorderManager.stopRecord();
		} catch (MCException e) {
			e.printStackTrace();
			// 12 is the code CameraManager throws when the camera cannot be opened.
			if (e.getCode() == 12) {
				showTipsDialog();
			}
		} finally {
			muteAll();
		}
		// Cleared even when stopping fails, so ProgressRunnable stops sending timer ticks.
		isRun = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		//open camera
		try {
			// The front camera is chosen again on each resume because onPause releases the shared
			// camera.
			cameraManager.useFrontCamera();
			cameraManager.openCamera();
		} catch (MCException e) {
			e.printStackTrace();
			if (e.getCode() == 12) {
				showTipsDialog();
			}
		}
		//very first
		if (isFirst) {
			countDown = 5;
			handler.sendMessageDelayed(handler.obtainMessage(MSG_REC_START_COUNTDOWN, countDown--, countDown), 1000);
			isFirst = false;
		} else {
			//倒数
			if (countDown > 0)
				handler.sendMessageDelayed(handler.obtainMessage(MSG_REC_START_COUNTDOWN, countDown--, countDown), 1000);
			else {//开始录像
				startRecord();
				try {
					long time;
					time = recorderManager.checkIfMax(System.currentTimeMillis(), MAX_TIME);
					handler.sendMessage(handler.obtainMessage(MSG_RECORDER, time));
				} catch (MCException e) {
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Cleared first so queued handler messages find the screen hidden and stop posting further
		// steps.
		isVisible = false;
		super.onPause();
		stopRecord();
		cameraManager.releaseCamera();
	}

	private void initMediator() {
		authMediator = (UserAuthMediator)mediatorManager.getMediator("AuthMediator");
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
	}

	private void initManager() {
		cameraManager = CameraManager.getInstance();
		recorderManager = new RecorderManager(surfaceView);
	}

	private void initView() {
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		timeCountView = (TextView) findViewById(R.id.timeCountTextView);
	}

	public void muteAll() {
		// Uses reflection to collect the values of AudioManager's public static int fields named
		// STREAM_*; fields that cannot be read are skipped.
		List<Integer> list = new ArrayList<>();
		for (Field f : AudioManager.class.getFields()) {
	        if (f.getName().startsWith("STREAM_") && Modifier.isStatic(f.getModifiers()) &&
	            f.getType() == int.class) {
	            try {
	                list.add((Integer) f.get(null));
	            } catch (IllegalArgumentException e) {
	            } catch (IllegalAccessException e) {
	            }
	        }
	    }
	}

	@SuppressWarnings("deprecation")
	public void onClickFinish() {

		// combineFiles reads the recorder's temporary file list, so it runs before reset.
		combineFiles();
		recorderManager.reset();

		// combineFiles deletes the output after an I/O error, so a missing file means no video
		// could be written and the caller gets RESULT_CANCELED.
		if (!new File(getFinalVideoFileName()).exists()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Intent mIntent = new Intent();
		mIntent.putExtra("path", getFinalVideoFileName());
		setResult(RESULT_OK, mIntent);

		finish();
	}

	private void startRecord() {
		try {
			// There is no catch here: an exception still runs muteAll, then propagates with isRun
			// left false.
			recorderManager.startRecord();
		} finally {
			muteAll();
		}

		isRun = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onClickCancel();
	}

	public void onClickCancel() {
		stopRecord();
		// The final MP4 sits in this same directory, so it is removed too.
		CacheUtils.deleteFilesIn(new File(recorderManager.getVideoParentpath()));
		finish();
	}

	private void combineFiles() {
		try {
			// 添加文件
			List<Track> clips = new LinkedList<Track>(); // 文件集
			List<Track> audios = new LinkedList<Track>();
			List<String> videoFiles = recorderManager.getVideoTempFiles(); // 待合成视频文件集
			// A segment that cannot be parsed is logged and skipped, and the merge uses the rest.
			for (String video : videoFiles) {
				try {
					Movie movie = MovieCreator.build(video);
					List<Track> tracks = movie.getTracks();
					for (Track track : tracks) {
						// Tracks are sorted by MP4 handler type (soun for audio, vide for video);
						// tracks of any other type are dropped.
						if (track.getHandler().equals("soun")) {
							audios.add(track);
						}
						if (track.getHandler().equals("vide")) {
							clips.add(track);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Movie movie = new Movie();
			// Each AppendTrack joins same-type tracks end to end in temp-file order, giving one
			// audio track and one video track.
			if (audios.size() > 0) {
				movie.addTrack(new AppendTrack(audios.toArray(new Track[audios.size()])));
			}
			if (clips.size() > 0) {
				movie.addTrack(new AppendTrack(clips.toArray(new Track[clips.size()])));
			}

			Container out = new DefaultMp4Builder().build(movie);

			String recordFile = getFinalVideoFileName();

			File file = new File(recordFile);// 如果文件存在，删除它
			// The old file is deleted first because opening it with "rw" would not cut off bytes
			// left from a longer earlier file.
			if (file.exists())
				file.delete();

			FileChannel fc = new RandomAccessFile(String.format(recordFile), "rw").getChannel();
			try {
				out.writeContainer(fc);
			} finally {
				fc.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			new File(getFinalVideoFileName()).delete();
		}
	}

	public String getFinalVideoFileName() {
		// Plain concatenation, so the parent path must end with a separator for the file to land
		// inside that directory.
		return recorderManager.getVideoParentpath() + "video.mp4";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		muteAll();
		recorderManager.reset();
		unregisterReceiver(mHomeKeyEventReceiver);

		// Stops the ProgressRunnable loop if it is running.
		handler.removeCallbacks(progressRunnable);
		progressRunnable = null;
	}

	private class ProgressRunnable implements Runnable {
		@Override
		public void run() {
			// Re-posts itself before anything else, so the loop keeps running every 10 ms and
			// sends ticks only while isRun is true.
			handler.postDelayed(this, 10);
			if (isRun) {
				long time;
				try {
					time = recorderManager.checkIfMax(System.currentTimeMillis(), MAX_TIME);
					handler.sendMessage(handler.obtainMessage(MSG_RECORDER, time));
					LogUtil.error(TAG, "recorder--time--->" + time);
				} catch (MCException e1) {
					e1.printStackTrace();
					if (e1.getCode() == 12) {
						showTipsDialog();
					}
				}

			}
		}
	}
	
	private void showTipsDialog() {
		final MyTipsDialog dialog = new MyTipsDialog(context,R.style.my_tips_dialog);
		dialog.show("提示", "您的摄像头已被禁用，请手动开启相机权限或重启手机", "确定", "", 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
}
