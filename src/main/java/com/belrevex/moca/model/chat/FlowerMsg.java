/*
 * Models a flower-gift chat message whose payload sits in the parent's content string as JSON with
 * color, count, costid, recipient and type keys. Outgoing messages build that JSON in toJSONObject
 * before handing off to the parent's serialization. Incoming ones go through fromJSONObject, which
 * lets the parent fill content and then unpacks it in extractMediaInfo. The integer type and the
 * flowerType enum are kept side by side, and both are read from the same type key.
 */
package com.belrevex.moca.model.chat;

import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerMsg extends ChatMsg implements Serializable {
	
	private static final long serialVersionUID = 6126881603706702999L;
	public static final int ColorKind = 6;
	// 颜色
	private int color;
	// 数量
	private int count;
	// 花,要操作的id
	private String costId;
	// 花的类型，0为普通花，1为新花
	private int type;
	private FlowerSendViewDimBg.FlowerType flowerType;
	
	private int draw_flower;
	//花瓶花束
	private String win_hx_info;
	private String win_alert_info;
	//当送礼是为群消息时发给某人花瓶+花束用此字段表示发给谁
	private String flower_to_nickname;

	
	public String getFlower_to_nickname() {
		return flower_to_nickname;
	}

	public void setFlower_to_nickname(String flower_to_nickname) {
		this.flower_to_nickname = flower_to_nickname;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	public FlowerSendViewDimBg.FlowerType getFlowerType() {
		return flowerType;
	}

	public void setFlowerType(FlowerSendViewDimBg.FlowerType flowerType) {
		// A null argument is ignored and the previous flowerType stays, so this setter can never
		// clear the field.
		if(flowerType == null) return;
		this.flowerType = flowerType;
	}

	public int getDraw_flower() {
		return draw_flower;
	}

	public void setDraw_flower(int draw_flower) {
		this.draw_flower = draw_flower;
	}

	public String getWin_hx_info() {
		return win_hx_info;
	}

	public void setWin_hx_info(String win_hx_info) {
		this.win_hx_info = win_hx_info;
	}

	public String getWin_alert_info() {
		return win_alert_info;
	}

	public void setWin_alert_info(String win_alert_info) {
		this.win_alert_info = win_alert_info;
	}

	/**
	 * Missing keys read as 0 or "" through optInt and optString. to_nickname and to_uid
	 * are not read here, unlike extractMediaInfo. Invalid JSON is only printed, and the
	 * fields keep their defaults.
	 */
	public FlowerMsg(String chatContent) {
		super();
		// The message type is fixed before parsing, so it is set even when the JSON is invalid.
		setMsgType(MessageType.FLOWER_MESSAGE);

		try {
			JSONObject json = new JSONObject(chatContent);
			setColor(json.optInt("color"));
			setCount(json.optInt("count"));
			setCostId(json.optString("costid"));
			setType(json.optInt("type"));
			setFlowerType(FlowerSendViewDimBg.FlowerType.valueOf(json.optInt("type")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public FlowerMsg() {
		super();
		setMsgType(MessageType.FLOWER_MESSAGE);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCostId() {
		return costId;
	}

	public void setCostId(String costId) {
		this.costId = costId;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("color", getColor());
			json.put("count", getCount());
			json.put("costid", getCostId());
			json.put("to_nickname", getTo_nickname());
			json.put("to_uid", getTo_uid());
			// Only NORMAL_FLOWER writes type "0"; every other value, including a null flowerType,
			// writes "1". The code is written as a string, and the readers use optInt, which also
			// parses a numeric string.
			if (flowerType == FlowerSendViewDimBg.FlowerType.NORMAL_FLOWER) {
				json.put("type", "0");
			} else {
				//新花
				json.put("type", "1");
			}
			// The local json is not returned itself. It is stored as content, and the parent's
			// serialization of the whole message is returned, so this call must come before the
			// return.
			setContent(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return super.toJSONObject();
	}

	@Override
	public void fromJSONObject(String str) {
		// The parent's parsing fills content first; extractMediaInfo then reads the flower fields
		// out of it.
		super.fromJSONObject(str);
		extractMediaInfo();
	}
	
	@Override
	public void extractMediaInfo() {
		// With no content there is nothing to unpack, and the fields keep their current values.
		if (content == null) {
			return;
		}

		try {
			JSONObject json = new JSONObject(getContent());
			setColor(json.optInt("color"));
			setCount(json.optInt("count"));
			setCostId(json.optString("costid"));
			// Unlike the String constructor, this also restores the recipient fields, so a message
			// round-tripped through toJSONObject keeps to_nickname and to_uid.
			setTo_nickname(json.optString("to_nickname"));
			setTo_uid(json.optString("to_uid"));
			setType(json.optInt("type"));
			setFlowerType(FlowerSendViewDimBg.FlowerType.valueOf(json.optInt("type")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// Lists color, count and costId plus the inherited message fields; type, flowerType, the
		// recipient and the draw and win fields are left out.
		return "FlowerMsg [color=" + color + ", count=" + count + ", costId="
				+ costId + ", msgId=" + msgId + ", userId=" + userId
				+ ", chatUserId=" + chatUserId + ", content=" + content
				+ ", chatTime=" + chatTime + ", fromOrTo=" + fromOrTo
				+ ", msgType=" + msgType + ", msgState=" + msgState
				+ ", replyState=" + replyState + ", chatUserName="
				+ chatUserName + ", chatUserAvatar=" + chatUserAvatar
				+ ", dateEncode=" + dateEncode + ", keyEncode=" + keyEncode
				+ "]";
	}
}
