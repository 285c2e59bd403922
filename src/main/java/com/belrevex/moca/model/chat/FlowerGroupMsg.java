/*
 * Group form of a flower message. Both constructors tag it with the group flower message type.
 * Serialization first packs the group's identity fields into the group send-flower content, then
 * hands off to the parent's JSON.
 */
package com.belrevex.moca.model.chat;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerGroupMsg extends FlowerMsg implements Serializable{

	public FlowerGroupMsg() {
		super();
		setMsgType(MessageType.GROUP_FLOWER_MESSAGE);
	}

	public FlowerGroupMsg(String jsonString) {
		super(jsonString);
		setMsgType(MessageType.GROUP_FLOWER_MESSAGE);
	}

	@Override
	public org.json.JSONObject toJSONObject() {

		JSONObject json = new JSONObject();
		try {
			json.put("id", getChatUserId());
			json.put("role", getGroupRole());
			json.put("manager_uid", getUserId());
			json.put("avatar", getGroupAvatar());
			json.put("name", getGroupName());
			// The object built here is never returned. Only its string form is stored, and the
			// result comes from super.toJSONObject().
			setGroupSendFlowerContent(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toJSONObject();
	}

}
