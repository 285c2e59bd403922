/*
 * A flower message sent in a group. Before the flower content is built, it packs the group's id,
 * role, manager uid, avatar and name into a JSON string stored through setGroupSendFlowerContent,
 * then defers to FlowerMsg.
 */
package com.belrevex.moca.model.chat;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFlowerMsg extends FlowerMsg implements Serializable {

	public GroupFlowerMsg(String chatContent) {
		super(chatContent);
		// Replaces the FLOWER_MESSAGE type that the parent constructor set.
		setMsgType(MessageType.GROUP_FLOWER_MESSAGE);
	}

	public GroupFlowerMsg() {
		super();
		setMsgType(MessageType.GROUP_FLOWER_MESSAGE);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jso = new JSONObject();
		try {
			// The group id is the chat user id, and manager_uid is the message's user id.
			jso.put("id", getChatUserId());
			jso.put("role", getGroupRole());
			jso.put("manager_uid", getUserId());
			jso.put("avatar", getGroupAvatar());
			jso.put("name", getGroupName());
			setGroupSendFlowerContent(jso.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toJSONObject();
	}

}
