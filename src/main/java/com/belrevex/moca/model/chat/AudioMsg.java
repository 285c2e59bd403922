/*
 * Audio chat message whose inherited content field holds one of two forms. Once msgState is
 * SUCESSED it holds JSON with name and duration; otherwise it holds a local file path.
 * extractMediaInfo fills name and duration from whichever form is present, and fromJSONObject runs
 * it after the parent has parsed. toJSONObject goes the other way, packing name and duration into
 * content before the parent serializes.
 */
package com.belrevex.moca.model.chat;

import android.net.Uri;

import com.belrevex.moca.util.PathCache;
import com.belrevex.moca.util.Md5Utils;
import com.belrevex.moca.util.audio.AudioPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMsg extends ChatMsg {
	private String name;
	private String duration; // 音频时长
	
	public AudioMsg() {
		super();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	
	@Override
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("duration", duration);
			// Content is overwritten with this JSON before super.toJSONObject reads it, so a file
			// path held there is replaced. If put throws, content keeps its old value.
			setContent(json.toString());
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toJSONObject();
	}
	@Override
	public void fromJSONObject(String string) {
		super.fromJSONObject(string);
		extractMediaInfo();
	}
	
	@Override
	public void extractMediaInfo() {
		if (content != null) {
			if (msgState == MessageState.SUCESSED) {
				try {
					JSONObject object = new JSONObject(getContent());
					setName(object.optString("name"));
					// optString yields an empty string, not null, when a key is missing.
					setDuration(object.optString("duration"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				String path = content;
				// The name is the file's MD5, and PathCache maps that name back to the path.
				setName(Md5Utils.fileMd5(new File(path)));
				PathCache.putPath(getName(), path);
				Uri uri = Uri.parse(path);
				if (uri != null) {
					// The duration is divided by 1000 with integer division, so 4500 becomes "4".
					setDuration(String.valueOf(AudioPlayer.getDuration(uri) / 1000L));
				}
			}
		}
		
	}

	@Override
	public String toString() {
		return "AudioMsg [name=" + name + ", duration=" + duration + ", msgId=" + msgId + ", userId=" + userId + ", chatUserId=" + chatUserId + ", content=" + content + ", chatTime="
				+ chatTime + ", fromOrTo=" + fromOrTo + ", msgType=" + msgType + ", msgState=" + msgState + ", replyState=" + replyState + ", chatUserName=" + chatUserName + ", chatUserAvatar="
				+ chatUserAvatar + ", dateEncode=" + dateEncode + ", keyEncode=" + keyEncode + "]";
	}
	
	
}
