/*
 * Video chat message whose content is a local file path until sent and a JSON object with name,
 * thumb, duration and size afterwards. toJSONObject writes those four fields into content before
 * the parent serializes; fromJSONObject runs the parent parse and then extractMediaInfo, which
 * reads them back or, for an unsent file, derives them from the file itself.
 */
package com.belrevex.moca.model.chat;

import android.media.MediaPlayer;
import android.net.Uri;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.PathCache;
import com.belrevex.moca.util.Md5Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMsg extends ChatMsg {

	/**
	 * 名字
	 */
	private String name;
	/**
	 * 时间
	 */
	private String duration;
	
	/**
	 * 缩略图
	 */
	private String thumb;
	
	/**
	 * 视频尺寸 格式：{宽,高}
	 */
	private String size;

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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			JSONObject object = new JSONObject();
			object.put("name", name);
			object.put("thumb", thumb);
			object.put("duration", duration);
			object.put("size", size);
			setContent(object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toJSONObject();
	}

	@Override
	public void fromJSONObject(String object) {
		super.fromJSONObject(object);
		this.extractMediaInfo();
	}

	@Override
	public void extractMediaInfo() {
		if(this.content  == null) return;
		
		// Sent messages read their fields from JSON; optString turns a missing key into an empty
		// string.
		if (msgState==MessageState.SUCESSED) {
			/**消息发送成功后才需要处理的**/
			try {
				JSONObject object = new JSONObject(getContent());
				setName(object.optString("name"));
				setSize(object.optString("size"));
				setDuration(object.optString("duration"));
				setThumb(object.optString("thumb"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else {
			/**尚未发送的各种信息，只是本地调用**/
		
			String url = this.content;
		
		
			// The file's MD5 serves as the name and the local path is cached under it; thumb is
			// not set on this path, so it keeps any earlier value.
			setName(Md5Utils.fileMd5(new File(url)));
			
			PathCache.putPath(getName(), url);
			
			Uri uri = Uri.parse(url); 
		    // MediaPlayer.create returns null when the file cannot be opened, so size falls back
		    // to {0,0} and duration to a zero formatting.
		    MediaPlayer mediaPlayer = MediaPlayer.create(MainApplication.appContext(), uri);
		    if(mediaPlayer == null){
		    	setSize(String.format("{%d,%d}", 0, 0));
		    	setDuration(DateUtil.formatDuration(0L));
		    }else{
			    int width = mediaPlayer.getVideoWidth();  
			    int height = mediaPlayer.getVideoHeight(); 
			    // getDuration is in milliseconds; a 640x360 clip lasting 5000 ms gives size
			    // "{640,360}" and formatDuration(5000).
			    long duration = mediaPlayer.getDuration(); 
			    
			    setSize(String.format("{%d,%d}", width, height));
			    setDuration(DateUtil.formatDuration(duration));
			    

				// Released once read, since the player holds native resources.
				mediaPlayer.release();
		    }
		}
	}

	@Override
	public String toString() {
		return "VideoMsg [name=" + name + ", duration=" + duration + ", thumb="
				+ thumb + ", size=" + size + ", msgId=" + msgId + ", userId="
				+ userId + ", chatUserId=" + chatUserId + ", content="
				+ content + ", chatTime=" + chatTime + ", fromOrTo=" + fromOrTo
				+ ", msgType=" + msgType + ", msgState=" + msgState
				+ ", replyState=" + replyState + ", chatUserName=" + chatUserName
				+ ", chatUserAvatar=" + chatUserAvatar + ", dateEncode="
				+ dateEncode + ", keyEncode=" + keyEncode + "]";
	}

}
