/*
 * Turns a group-invite chat message into display data. It reads the group id, name and avatar from
 * the parent's group info JSON rather than from content, then composes the invite text that is
 * shown.
 */
package com.belrevex.moca.model.chat;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群活动消息
 */
public class GroupActMsg extends ChatMsg implements Serializable {
	
	private static final long serialVersionUID = 1226881603706702999L;
	
	private String act_id;
	// 群id
	private String act_Group_Id;
	// 群名称
	private String act_Group_Name;
	// 群头像
	private String act_Group_Avatar;

	@Override
	public String getAct_id() {
		return act_id;
	}

	@Override
	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

	public String getAct_Group_Id() {
		return act_Group_Id;
	}


	public void setAct_Group_Id(String act_Group_Id) {
		this.act_Group_Id = act_Group_Id;
	}

	public String getAct_Group_Name() {
		return act_Group_Name;
	}


	public void setAct_Group_Name(String act_Group_Name) {
		this.act_Group_Name = act_Group_Name;
	}

	public String getAct_Group_Avatar() {
		return act_Group_Avatar;
	}

	public void setAct_Group_Avatar(String act_Group_Avatar) {
		this.act_Group_Avatar = act_Group_Avatar;
	}
	@Override
	public void fromJSONObject(String str) {
		super.fromJSONObject(str);
		extractMediaInfo();
	}

	@Override
	public void extractMediaInfo() {
		// This reads stringGroup_info, not content; when it is null, every field stays as it was.
		if (stringGroup_info == null) {
			return;
		}

		try {
			JSONObject json = new JSONObject(getStringGroup_info());
			setAct_Group_Id(json.optString("id"));
			setAct_Group_Name(json.optString("name"));
			setAct_Group_Avatar(json.optString("avatar"));
			// Overwrites content with the readable invite sentence. String.valueOf turns a null
			// sender name into the text "null" instead of failing.
			setContent(String.valueOf(getChatUserName()) + "邀请你加入群组" + "\"" + getAct_Group_Name()
					+ "\"" + "进入可查看详情...");
			// act_id is taken from the chat user id, not from the JSON.
			setAct_id(getChatUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
