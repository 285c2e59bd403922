// Stand-in for the EaseMob chat SDK: a chat message. On the wire (see EMChatManager) it is one XMPP
// <message> whose <body> is the first text body and whose envelope extension holds the JSON of
// toJson(): id, type, chatType, to, time, bodies and the string/boolean/int attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private String msgId;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private long msgTime;
	private final List<MessageBody> bodies = new ArrayList<MessageBody>();
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	EMMessage(Type type) {
		this.type = type;
	}

	/** A new outgoing message from the logged-in user, stamped now. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.msgId = UUID.randomUUID().toString().replace("-", "");
		String user = EMChatManager.getInstance().getCurrentUser();
		message.from = user != null ? user : "";
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public void addBody(MessageBody body) {
		bodies.add(body);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	/** Throws when the message has no string attribute of that name. */
	public String getStringAttribute(String name) throws EaseMobException {
		Object value = attributes.get(name);
		if (!(value instanceof String)) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return (String) value;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	/** The receiver: a user id for a chat, a group id for a group chat. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getMsgId() {
		return msgId;
	}

	Type getType() {
		return type;
	}

	/** Text of the first text body, or "" (becomes the XMPP body). */
	String firstText() {
		for (MessageBody body : bodies) {
			if (body instanceof TextMessageBody && ((TextMessageBody) body).getMessage() != null) {
				return ((TextMessageBody) body).getMessage();
			}
		}
		return "";
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", msgId);
		json.put("type", type.name());
		json.put("chatType", chatType.name());
		json.put("to", to);
		json.put("time", msgTime);
		JSONArray array = new JSONArray();
		for (MessageBody body : bodies) {
			JSONObject item = new JSONObject();
			item.put("type", body.wireType());
			if (body instanceof TextMessageBody) {
				item.put("msg", ((TextMessageBody) body).getMessage());
			}
			array.put(item);
		}
		json.put("bodies", array);
		JSONObject attrs = new JSONObject();
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			attrs.put(e.getKey(), e.getValue());
		}
		json.put("attrs", attrs);
		return json;
	}

	/**
	 * A received message. json may be null (a plain XMPP message: one text body, no attributes);
	 * from, to and chatType are what the XMPP addressing says, unless the envelope names a group
	 * (then "to" is the group and "from" the member who sent it).
	 */
	static EMMessage received(String packetId, JSONObject json, String text, String from, String to,
			ChatType chatType, long time) {
		Type type = Type.TXT;
		if (json != null) {
			for (Type t : Type.values()) {
				if (t.name().equals(json.optString("type"))) {
					type = t;
				}
			}
		}
		EMMessage message = new EMMessage(type);
		message.from = from;
		message.to = to;
		message.chatType = chatType;
		message.msgTime = time;
		message.msgId = packetId;
		if (json == null) {
			message.bodies.add(new TextMessageBody(text != null ? text : ""));
		} else {
			if (json.optString("id", "").length() > 0) {
				message.msgId = json.optString("id");
			}
			if (json.has("time")) {
				message.msgTime = json.optLong("time", time);
			}
			if (ChatType.GroupChat.name().equals(json.optString("chatType")) && json.optString("to", "").length() > 0) {
				message.chatType = ChatType.GroupChat;
				message.to = json.optString("to");
				message.from = json.optString("from", from);
			}
			JSONArray array = json.optJSONArray("bodies");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null && "txt".equals(item.optString("type"))) {
					message.bodies.add(new TextMessageBody(item.optString("msg", "")));
				}
			}
			JSONObject attrs = json.optJSONObject("attrs");
			if (attrs != null) {
				for (Iterator<String> keys = attrs.keys(); keys.hasNext();) {
					String key = keys.next();
					Object value = attrs.opt(key);
					if (value instanceof String || value instanceof Boolean || value instanceof Integer) {
						message.attributes.put(key, value);
					} else if (value instanceof Number) {
						message.attributes.put(key, ((Number) value).intValue());
					}
				}
			}
		}
		if (message.msgId == null || message.msgId.length() == 0) {
			message.msgId = UUID.randomUUID().toString().replace("-", "");
		}
		return message;
	}
}
