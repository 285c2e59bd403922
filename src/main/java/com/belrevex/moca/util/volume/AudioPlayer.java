package com.belrevex.moca.util.volume;

import java.io.File;
import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.util.StoragePaths;

/**
 * Voice messages: recording (AMR), playing one clip at a time through the loudspeaker or the
 * earpiece, volume keys, media lengths and the new-message ring. util.audio.AudioPlayer and
 * util.media.AudioPlayer are this class under the names other screens use.
 */
public class AudioPlayer {
	private static final String TAG = "AudioPlayer";

	/** Called when a clip has played to its end. */
	public interface CompletionListener {
		void onCompletion();
	}

	private static MediaPlayer player = null;
	private static boolean speakerOn = true;

	private static MediaRecorder recorder = null;
	private static String recordPath = null;

	private static Context context() {
		return MainApplication.getContext();
	}

	private static AudioManager audioManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	// ------------------------------------------------------------------ playing

	/**
	 * Plays a local file or URL, stopping any clip already playing. The listener is told when the
	 * clip ends (not when it is stopped).
	 */
	public static synchronized void play(String url, final CompletionListener listener) {
		stop();
		if (url == null || url.length() == 0) {
			return;
		}
		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setAudioStreamType(speakerOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
			mp.setDataSource(url);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer p) {
					p.start();
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer p) {
					synchronized (AudioPlayer.class) {
						if (player == p) {
							player = null;
						}
					}
					p.release();
					if (listener != null) {
						listener.onCompletion();
					}
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer p, int what, int extra) {
					LogUtil.error(TAG, "play error " + what + "/" + extra);
					return false;
				}
			});
			player = mp;
			mp.prepareAsync();
		} catch (IOException e) {
			LogUtil.error(TAG, "cannot play " + url + ": " + e);
			mp.release();
			player = null;
		} catch (RuntimeException e) {
			LogUtil.error(TAG, "cannot play " + url + ": " + e);
			mp.release();
			player = null;
		}
	}

	/**
	 * Stops the clip playing; false when nothing was playing.
	 */
	public static synchronized boolean stop() {
		if (player == null) {
			return false;
		}
		MediaPlayer mp = player;
		player = null;
		try {
			mp.stop();
		} catch (IllegalStateException e) {
			// not started yet
		}
		mp.release();
		return true;
	}

	public static void stopPlaying() {
		stop();
	}

	public static synchronized boolean isPlaying() {
		if (player == null) {
			return false;
		}
		try {
			return player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public static boolean isSpeakerOn() {
		return speakerOn;
	}

	/**
	 * Loudspeaker (true) or earpiece (false) for voice clips; true when the audio route took the
	 * change.
	 */
	public static synchronized boolean setSpeakerOn(boolean on) {
		try {
			AudioManager am = audioManager(context());
			if (on) {
				am.setMode(AudioManager.MODE_NORMAL);
				am.setSpeakerphoneOn(true);
			} else {
				am.setSpeakerphoneOn(false);
				am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
			speakerOn = on;
			return true;
		} catch (RuntimeException e) {
			LogUtil.error(TAG, "cannot switch speaker: " + e);
			return false;
		}
	}

	// ------------------------------------------------------------------ volume keys

	private static void adjust(Context context, int direction) {
		int stream = speakerOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
		audioManager(context).adjustStreamVolume(stream, direction, AudioManager.FLAG_SHOW_UI);
	}

	public static void increaseVolume(Activity activity) {
		adjust(activity, AudioManager.ADJUST_RAISE);
	}

	public static void decreaseVolume(Activity activity) {
		adjust(activity, AudioManager.ADJUST_LOWER);
	}

	public static void raiseVolume(Activity activity) {
		increaseVolume(activity);
	}

	public static void lowerVolume(Activity activity) {
		decreaseVolume(activity);
	}

	// ------------------------------------------------------------------ recording

	/**
	 * Starts recording a voice message into a new AMR file of the voice folder.
	 */
	public static synchronized void startRecord() {
		stopRecord();
		recordPath = StoragePaths.getVoiceDir() + "voice_" + System.currentTimeMillis() + ".amr";
		MediaRecorder mr = new MediaRecorder();
		try {
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setOutputFile(recordPath);
			mr.prepare();
			mr.start();
			recorder = mr;
		} catch (IOException e) {
			LogUtil.error(TAG, "cannot record: " + e);
			mr.release();
		} catch (RuntimeException e) {
			LogUtil.error(TAG, "cannot record: " + e);
			mr.release();
		}
	}

	public static synchronized void stopRecord() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped at once after starting: nothing was recorded
			LogUtil.info(TAG, "empty recording: " + e);
		}
		recorder.release();
		recorder = null;
	}

	public static synchronized boolean isRecording() {
		return recorder != null;
	}

	/** The file of the last recording. */
	public static synchronized String getRecordPath() {
		return recordPath;
	}

	/**
	 * Loudness of the recording now, 0 (silence) to 8.
	 */
	public static synchronized int getVolume() {
		if (recorder == null) {
			return 0;
		}
		try {
			int amplitude = recorder.getMaxAmplitude();
			return Math.min(8, amplitude * 8 / 32768 + (amplitude > 0 ? 1 : 0));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ lengths

	/**
	 * Length of a media file in milliseconds, 0 when it cannot be read.
	 */
	public static long getDuration(Uri uri) {
		if (uri == null) {
			return 0;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			String scheme = uri.getScheme();
			if (scheme == null || "file".equals(scheme)) {
				String path = uri.getPath();
				if (path == null || !new File(path).isFile()) {
					return 0;
				}
				retriever.setDataSource(path);
			} else {
				retriever.setDataSource(context(), uri);
			}
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return value == null ? 0 : Long.parseLong(value);
		} catch (RuntimeException e) {
			LogUtil.info(TAG, "no length for " + uri + ": " + e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Length of a media file in whole seconds (rounded), as text: the "video_time" of uploads.
	 */
	public static String getUriString(Uri uri) {
		return String.valueOf((getDuration(uri) + 500) / 1000);
	}

	public static String encodeUri(Uri uri) {
		return getUriString(uri);
	}

	// ------------------------------------------------------------------ ring

	/**
	 * Plays the system notification sound once.
	 */
	public static void playRingtone(Context context) {
		try {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
			if (ringtone != null) {
				ringtone.play();
			}
		} catch (RuntimeException e) {
			LogUtil.error(TAG, "cannot ring: " + e);
		}
	}
}
