/*
 * Plays one video, picking its source by the FROM extra. Chat videos play from a cached local path
 * when one exists; every other case streams from a URL. For streamed playback, a main-thread poll
 * every 500 ms compares playback positions to show or hide a spinner, and onDestroy removes those
 * callbacks. The position is saved in onPause and restored, paused, in onStart. The more button
 * reports the video's owner on a background thread, which posts the result to ReportHanler to
 * toast, end the chat and finish.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LongDef;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.FindVideoMediator;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.ReportMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.mediator.ViewImageMediator;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.PathCache;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;

public class VideoPlayActivity extends NoRunwayAbstractActivity {
	/**
	 * Compared with the FROM extra; any other value, including the default 0, takes the
	 * dynamic-video branch in initVideoView.
	 */
	public static final int FROM_CHAT = 0x01;
	public static final int FROM_PROFILE_AUTH = 0x02;
	public static final int FROM_PROFILE_AUTH_LOCAL = 0x03;
	private String TAG = "VideoPlayActivity";
	private Context context = this;

	private static final int MSG_REPORT = 1;
	private static final int MSG_SAVE = 2;
	public final static int MORE_REQUEST = 241;
	public final static int REPORT_REQUEST = 242;
	public static String USERID = "USERID";
	public static String DID = "DID";
	public static String VIDEO = "VIDEO";
	public static String VIDEO_URl = "VIDEO_URl";
	public static String FROM = "FROM";
	private int from;
	/**
	 * Playback position seen at the previous poll, used to spot stalled playback.
	 */
	private int old_duration = 0;
	/**
	 * Zero means there is nothing to restore in onStart.
	 */
	private int videoPosition = 0;

	@LongDef(value = { 1L, 2L, 3L })
	public @interface VideoPlayType {

	}

	private VideoView videoView;
	private ProgressBar progressBar;
	private Button moreButton;
	private FindVideoMediator findVideoMediator;
	private ReportMediator reportMediator;
	private ViewImageMediator viewImageMediator;
	private UserMediator userMediator;
	private FriendMediator friendMediator;
	private ChatMediator chatMediator;
	private String videoName;
	private String videoUrl;
	private String did;
	private String userid;

	private boolean isPlayComplate = false;

	/**
	 * Runs on the main thread: arg1 0 means the report succeeded, and arg1 1 carries the error
	 * text in obj; the wait dialog is dismissed in both cases.
	 */
	Handler ReportHanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case MSG_REPORT:
					ToastUtil.showToast("举报成功", VideoPlayActivity.this);
					chatMediator.finishChatting();
					finish();
					break;
				}
			} else {
				if (msg.obj != null) {
					ToastUtil.showToast(msg.obj.toString(), context);
				}
			}
			ProgressDialogHelper.dismiss();
		}
	};
	private boolean isLocal;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		// Mediators must exist before initView, which uses userMediator. initView must run before
		// initVideoView, which reads the from and videoName values it stores.
		initMediator();
		initView();
		initVideoView();

	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		videoPosition = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On return from the background, playback jumps to the saved spot but stays paused until
		// the user resumes it.
		if (videoPosition != 0) {
			videoView.seekTo(videoPosition);
			videoView.pause();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
		// Read after pausing, so the saved value is where playback stopped.
		videoPosition = videoView.getCurrentPosition();
	}

	private void initVideoView() {
		// For chat, the cached file is preferred; without one, the URL built from the video name
		// is streamed.
		if (from==FROM_CHAT) {
			videoUrl = ImageUrlUtil.getVideoUrl(videoName);
			String path = PathCache.getPath(videoName);
			if (path != null) {
				this.isLocal = true;
				videoView.setVideoPath(path);
				progressBar.setVisibility(View.GONE);
				LogUtil.debug(TAG, "videoUrl  local--->" + path);
			} else {
				this.isLocal = false;
				videoView.setVideoURI(Uri.parse(videoUrl));
			}
		} else if(from==FROM_PROFILE_AUTH_LOCAL){
			// In both profile cases the VIDEO extra is itself the path or URL that gets played.
			findVideoMediator.reportPlayAsync(videoName);
			this.isLocal = true;
			videoUrl = videoName;
			videoView.setVideoURI(Uri.parse(videoUrl));
		}  else if(from==FROM_PROFILE_AUTH){
			findVideoMediator.reportPlayAsync(videoName);
			this.isLocal = false;
			videoUrl = videoName;
			videoView.setVideoURI(Uri.parse(videoUrl));
		} else {
			this.isLocal = false;
			findVideoMediator.reportPlayAsync(videoName);
			videoUrl = ImageUrlUtil.getDynamicVideoUrl(userid, videoName);
			videoView.setVideoURI(Uri.parse(videoUrl));
			LogUtil.debug(TAG, "videoUrl--->" + videoUrl);
		}
		videoView.start();
		videoView.requestFocus();
		// Only streamed videos get buffering logs and the stall spinner; local playback hides the
		// spinner at once.
		if (!this.isLocal) {

			videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(final MediaPlayer mp) {
							mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

								@Override
								public void onBufferingUpdate(MediaPlayer mp,
										int percent) {
									LogUtil.error(TAG, "buffering : " + percent);
								}
							});
						}
					});
			handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					int duration = videoView.getCurrentPosition();
					// The spinner shows when the position has not moved between polls while
					// playing (e.g. 4000 ms twice in a row, i.e. buffering), or when nothing has
					// played yet and playback has not completed. Otherwise it is hidden;
					// isPlayComplate keeps it hidden after the end.
					if (old_duration == duration && videoView.isPlaying()) {
						progressBar.setVisibility(View.VISIBLE);
					} else if (!videoView.isPlaying() && duration == 0
							&& !isPlayComplate) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}
					old_duration = duration;
					// Reschedules itself every 500 ms until onDestroy clears the handler.
					handler.postDelayed(this, 500);
				}
			}, 0);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void initMediator() {
		findVideoMediator = (FindVideoMediator) MediatorManager.getInstance()
				.getMediator("FindVideoMediator");
		reportMediator = (ReportMediator) MediatorManager.getInstance()
				.getMediator("ReportMediator");
		viewImageMediator = (ViewImageMediator) MediatorManager.getInstance()
				.getMediator("ViewImagetMediator");
		friendMediator = (FriendMediator) MediatorManager.getInstance()
				.getMediator("FriendMediator");
		userMediator = (UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator");
		chatMediator = (ChatMediator) MediatorManager.getInstance()
				.getMediator("ChatMediator");
	}

	private void initView() {
		isPlayComplate = false;
		moreButton = (Button) findViewById(R.id.moreButton);
		videoView = (VideoView) findViewById(R.id.video);
		final MediaController mediaConteoller = new MediaController(this);
		videoView.setMediaController(mediaConteoller);
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						isPlayComplate = true;
						// Keeps the playback controls on screen for 60 seconds after the video
						// ends.
						mediaConteoller.show(60000);
					}
				});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		from = getIntent().getIntExtra(FROM, 0);
		userid = getIntent().getStringExtra(USERID);
		videoName = getIntent().getStringExtra(VIDEO);
		did = getIntent().getStringExtra(DID);
		videoUrl = getIntent().getStringExtra(VIDEO_URl);
		// The more button is hidden when viewing your own video; a missing USERID extra compares
		// unequal, so the button stays visible.
		if (userMediator.getCurrentUserId().equalsIgnoreCase(userid)) {
			moreButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.VISIBLE);
		}
	}

	public void onMoreButtonClick(View view) {
		ProgressDialogHelper.show(getResources().getString(
				R.string.common_wait_commit), this);
		// Report type 0 is the only type sent from this screen.
		new ReportThread(0).start();
	}

	public class ReportThread extends Thread {
		private int type;

		public ReportThread(int type) {
			super();
			this.type = type;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_REPORT;
			try {
				msg.arg1 = 0;
				// Report source code: 4 for chat, 5 for profile auth, and 3 for everything else,
				// including FROM_PROFILE_AUTH_LOCAL.
				int fromType = 3;
				if (from == FROM_CHAT){
					fromType = 4;
				} else if (from == FROM_PROFILE_AUTH){
					fromType = 5;
				}
				reportMediator.reportUser(userid, did, type, videoUrl,
						String.valueOf(fromType));
				// Chat history with the reported user is deleted only when reportUser does not
				// throw.
				chatMediator.deleteChatHistory(
						userMediator.getCurrentUserId(), userid, false);
			} catch (MCException e) {
				// The exception message becomes the toast text in ReportHanler.
				msg.arg1 = 1;
				msg.obj = e.getMessage().toString();
				e.printStackTrace();
			}
			ReportHanler.sendMessage(msg);
		}
	}

}
