package com.belrevex.moca.util.audio;

import android.app.Activity;
import android.net.Uri;

import com.belrevex.moca.util.volume.AudioPlayer;

/**
 * Older names for volume keys and media lengths; hands on to {@link AudioPlayer}.
 */
public class AudioUtils {

	public static void setMediaVolumeUp(Activity activity) {
		AudioPlayer.increaseVolume(activity);
	}

	public static void setMediaVolumeDown(Activity activity) {
		AudioPlayer.decreaseVolume(activity);
	}

	/** Length in whole seconds, as text. */
	public static String getDurationStr(Uri uri) {
		return AudioPlayer.getUriString(uri);
	}
}
