/*
 * Tracks, per suffix, when videos were last updated and whether another update is due.
 * markVideoUpdated stores the current time in SharedPreferences, and isVideoUpdateDue reads it
 * back and asks TimeUtil.isOutdated about it.
 */
package com.belrevex.moca.core;

import android.app.Activity;
import android.content.SharedPreferences;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.util.TimeUtil;

public class VideoUpdateRecord {
	public static final String VIDEO_PREFS_PREFIX = "update_video_time";
	public static final String KEY_VIDEO_TIME = "key_video_time";
	
	public static boolean isVideoUpdateDue(String suffix){
		SharedPreferences shared = MainApplication.getInstance().getSharedPreferences(
				VIDEO_PREFS_PREFIX+suffix, Activity.MODE_PRIVATE);
		long last = shared.getLong(KEY_VIDEO_TIME, 0l);
		// A stored 0 counts as due, and 0 is also the default when no time was ever written.
		if(last==0l){
			return true;
		}else{
			return TimeUtil.isOutdated(last);
		}
		
	}
	
	public static boolean markVideoUpdated(String suffix){
		SharedPreferences shared = MainApplication.getInstance().getSharedPreferences(
				VIDEO_PREFS_PREFIX+suffix, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// The return value is commit()'s result, which is false if the write did not persist.
		editor.putLong(KEY_VIDEO_TIME, TimeUtil.getCurrentTime());
		return editor.commit();
	}
}
