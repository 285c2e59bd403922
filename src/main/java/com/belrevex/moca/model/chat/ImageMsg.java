/*
 * Image chat message whose content holds a local file path before sending and a JSON object with
 * name and size once sent. toJSONObject packs name and size into content before the parent
 * serializes it, and fromJSONObject unpacks them after the parent parse.
 */
package com.belrevex.moca.model.chat;

import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.PathCache;
import com.belrevex.moca.util.Md5Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMsg extends ChatMsg {

	/**
	 * The name of the image. equals to content's name field
	 */
	private String name;

	/**
	 * The size of the image. equals to content's size field
	 */
	private String size;

	public String getSize() {
		return size;
	}
	
	/**
	 * Size is kept as text such as "{640,480}"; the braces are cut off and the part before the
	 * comma parsed, giving 640; a null size or a space after the comma makes this throw.
	 */
	public int getWidth(){
		String[] size = this.size.substring(1, this.size.length()-1).split(",");
		return Integer.parseInt(size[0]);
	}
	
	public int getHeight(){
		String[] size = this.size.substring(1, this.size.length()-1).split(",");
		return Integer.parseInt(size[1]);
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public JSONObject toJSONObject() {
		try {

			JSONObject object = new JSONObject();
			object.put("name", name);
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
		if(this.content == null) {
			return;
		}
		
		// A sent message's content is JSON; missing keys become empty strings via optString.
		if (msgState==MessageState.SUCESSED) {
			/**消息发送成功后才需要处理的**/

		
			try {
				JSONObject object = new JSONObject(getContent());
				setName(object.optString("name"));
				setSize(object.optString("size"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			/**尚未发送的各种信息，只是本地调用**/
			
			String url = this.content;
			
			// Unsent: content is a local path, so the file's MD5 becomes the name and the path is
			// cached under that name for later lookup.
			setName(Md5Utils.fileMd5(new File(url)));
			setSize(BitmapUtil.getImageSize(url));
			
			PathCache.putPath(getName(), url);
		}
	}

	@Override
	public String toString() {
		return "ImageMsg [size=" + size + ", name=" + name + ", msgId=" + msgId
				+ ", userId=" + userId + ", chatUserId=" + chatUserId
				+ ", content=" + content + ", chatTime=" + chatTime
				+ ", fromOrTo=" + fromOrTo + ", msgType=" + msgType
				+ ", msgState=" + msgState + ", replyState=" + replyState
				+ ", chatUserName=" + chatUserName + ", chatUserAvatar="
				+ chatUserAvatar + ", dateEncode=" + dateEncode + ", keyEncode="
				+ keyEncode + "]";
	}

}
