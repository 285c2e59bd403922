/*
 * Implements IMChating on the chat SDK. login registers a new-message broadcast receiver,
 * enterChating sets the current peer, and sendMessage builds a text message to that peer. Incoming
 * messages and send results go to the ChatingMessageHandler given to setMessageReceiver.
 * sendMessage needs a peer and an SDK login; exitChating clears the peer.
 */
package com.belrevex.moca.chatSmack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.chat.ChatingMessageHandler;
import com.belrevex.moca.model.chat.IMChating;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HXChat implements IMChating {
	
	private final static String TAG = "HXChat";
	private Context context;
	private String curUserId;
	private String curChatUserId;
	private String curChatHxId;
	private boolean isGroupChat;
	private EMMessage pendingMessage;
	private ChatingMessageHandler messageReceiver;
	/**
	 * Changed by the login callbacks and setLoggedIn, not by querying the SDK.
	 */
	private boolean loggedIn;
	
	public boolean enabled;

	public HXChat(Context context) {
		this.context = context;
	}
	
	@Override
	public String getCurUserId() {
		return curUserId;
	}
	
	@Override
	public String getCurChatUserId() {
		return curChatUserId;
	}

	@Override
	public boolean sendMessage(final long msgId, String body, int flowerNum, int flowerImg) {
		LogUtil.debug(TAG, "sendMessage curChatHxId : " + curChatHxId);
		if (this.curChatHxId == null)
			return false;
		
		if (!EMChat.getInstance().isLoggedIn()) {
			return false;
		}
		
		EMConversation conversation = EMChatManager.getInstance().getConversation(curChatHxId);
		
		pendingMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
		
		if (isGroupChat) {
			pendingMessage.setChatType(EMMessage.ChatType.GroupChat);
			LogUtil.debug(TAG, "sendMessage 群聊 : userId" + curChatHxId);
		}
		
		// The whole body is kept in the "body" attribute, which the receiver reads back; the text
		// body is its "content" field. Example: {"content":"hi"} gives "hi", while a non-JSON body
		// such as "hi" throws JSONException and leaves "".
		pendingMessage.setAttribute("body", body);
		String chatContent = "";
		try {
			JSONObject chatJsonObject = new JSONObject(body);
			chatContent = chatJsonObject.optString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextMessageBody msgBody = new TextMessageBody(chatContent);
		pendingMessage.addBody(msgBody);
		pendingMessage.setReceipt(curChatHxId);
		
		// With flowerNum 3 and flowerImg 1, a second text body with the count is added and
		// notification is forced; any other flowerImg sets ignore-notification. Group chats also
		// get ignore-notification, so a group flower message with flowerImg 1 carries both flags.
		if (flowerNum > 0) {
			if (flowerImg == 1) {
				TextMessageBody flowerBody = new TextMessageBody(String.format("送给你%s朵鲜花", flowerNum));
				pendingMessage.addBody(flowerBody);
				pendingMessage.setReceipt(curChatHxId);
				pendingMessage.setAttribute("em_force_notification", true);
			} else {
				pendingMessage.setAttribute("em_ignore_notification", true);
			}
			
			if (isGroupChat) {
				pendingMessage.setAttribute("em_ignore_notification", true);
			}
		}
		
		// Added to the local conversation before sending, so it stays there whatever the send
		// result.
		conversation.addMessage(pendingMessage);
		
			EMChatManager.getInstance().sendMessage(pendingMessage, new EMCallBack(){
				@Override
				public void onSuccess() {
					LogUtil.debug(TAG, "sendMessage onSuccess");
					if (messageReceiver != null) {
								messageReceiver.onMessageSendResult(msgId, true);
								LogUtil.debug(TAG, "messageReceiver.onMessageSendResult(msgId, true)");
					}
				}

				@Override
				public void onError(int arg0, String arg1) {
					LogUtil.debug(TAG, "sendMessage onError");
					if (messageReceiver != null) {
								messageReceiver.onMessageSendResult(msgId, false);
					}
				}

				@Override
				public void onProgress(int arg0, String arg1) {
					LogUtil.debug(TAG, "sendMessage onProgress");
				}});
		return true;
	}

	@Override
	public void reSendMessage(long msgId, String body, int flowerNum, int flowerImg) {
		// Builds and sends a new message; the same msgId is reported in the result.
		sendMessage(msgId, body, flowerNum, flowerImg);
	}

	@Override
	public void setMessageReceiver(ChatingMessageHandler receiver){
		messageReceiver = receiver;
	}
	
	@Override
	public void enterChating(String chatUserId, String chatHxId, boolean group, String chatUserIdCopy, String chatUserName  ) {
		curChatUserId = chatUserId;
		isGroupChat = group;
		
		curChatHxId = chatHxId;
		this.chatUserIdCopy = chatUserIdCopy;
		this.chatUserName = chatUserName;
	}

	@Override
	public void logout() {
		
		EMChatManager.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			
			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}
	
	@Override
	public void exitChating() {
		// Sends return false until enterChating sets a peer again.
		curChatUserId = null;
		curChatHxId = null;
		isGroupChat = false;
	}
	
	@Override
	public boolean getCurChatIsGroup() {
		return isGroupChat;
	}
	
	public String getCurChatHxId() {
		return curChatHxId;
	}
	
	@Override
	public void login(String userId, String password) {
		LogUtil.debug(TAG, "login : curUserId : " + userId);
		
		EMChatManager.getInstance().login(userId,password, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				LogUtil.debug(TAG, "onSuccess");
				loggedIn = true;
				// Each successful login replaces the earlier receiver, so repeated logins keep one
				// registered.
				if (receiver != null) context.unregisterReceiver(receiver);
				receiver = new NewMessageBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
						.getNewMessageBroadcastAction());
				intentFilter.setPriority(5);
				context.registerReceiver(receiver, intentFilter);
				// Once the receiver is in place, the SDK is told the app is ready and stored
				// conversations are loaded.
				EMChat.getInstance().setAppInited();
				EMChatManager.getInstance().loadAllConversations();
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				LogUtil.debug(TAG, "onProgress");
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				LogUtil.debug(TAG, "onError : "+arg0);
				// On failure only the flag changes; no receiver is registered.
				loggedIn = false;
			}
		});
	}
	
	private NewMessageBroadcastReceiver					receiver;
	private String										chatUserIdCopy;
	private String										chatUserName;
	
	public class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String change = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");
			// Looked up by the broadcast's msgid; when not found, nothing is forwarded.
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			// group messages are reported under the group id
			if (null != message && message.getChatType() == EMMessage.ChatType.GroupChat) {
				change = message.getTo();
				LogUtil.debug("NewMessageBroadcastReceiver", "onReceive 群聊消息 : " + change);
			}
			
			if (null != message) {
				try {
					// Reads the attribute set by sendMessage; an EaseMobException is printed and
					// the message is not forwarded.
					String body = message.getStringAttribute("body");
					LogUtil.debug("NewMessageBroadcastReceiver", "新消息来了 : " + body);
					
					if(messageReceiver == null){
						LogUtil.error("NewMessageBroadcastReceiver", "messageReceiver==null");
					}
					if (messageReceiver != null) {
						// change is the sender id, or the group id for group chats; the date comes
						// from the message time in milliseconds.
						messageReceiver.onMessageReceive(body, new Date(message.getMsgTime()),
								false, change);
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Local flag; it can differ from EMChat.isLoggedIn, which sendMessage checks.
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
}
