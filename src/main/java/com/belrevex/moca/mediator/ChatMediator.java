package com.belrevex.moca.mediator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.cache.BlacklistCache;
import com.belrevex.moca.cache.BlockNoticeGroupCache;
import com.belrevex.moca.core.AppState;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.MCLog;
import com.belrevex.moca.emoji.EmojiMap;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.chat.AudioMsg;
import com.belrevex.moca.model.chat.ChatHistory;
import com.belrevex.moca.model.chat.ChatHistoryDao;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.ChatMsg.FromOrTo;
import com.belrevex.moca.model.chat.ChatMsg.MessageState;
import com.belrevex.moca.model.chat.ChatMsg.ReplyState;
import com.belrevex.moca.model.chat.ChatMsgDao;
import com.belrevex.moca.model.chat.ChatSayHiBean;
import com.belrevex.moca.model.chat.ChatUser;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.chat.ChatUserDao;
import com.belrevex.moca.model.chat.ChatingMessageHandler;
import com.belrevex.moca.model.chat.FlowerMsg;
import com.belrevex.moca.model.chat.GroupActMsg;
import com.belrevex.moca.model.chat.GroupActivityMsg;
import com.belrevex.moca.model.chat.GroupFlowerMsg;
import com.belrevex.moca.model.chat.GroupTopSellingMsg;
import com.belrevex.moca.model.chat.IMChating;
import com.belrevex.moca.model.chat.ImageMsg;
import com.belrevex.moca.model.chat.LocationMsg;
import com.belrevex.moca.model.chat.MessageRest;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.model.chat.MessageVerifyDao;
import com.belrevex.moca.model.chat.NewNoticeCallback;
import com.belrevex.moca.model.chat.NoreadMsgCountChanged;
import com.belrevex.moca.model.chat.VideoMsg;
import com.belrevex.moca.model.flower.ChatFlowerListener;
import com.belrevex.moca.model.flower.CommentFlowerListener;
import com.belrevex.moca.model.friendRing.NewNotice;
import com.belrevex.moca.model.friendRing.NewNotice.NoticeType;
import com.belrevex.moca.model.group.GroupApplyStatus;
import com.belrevex.moca.model.group.GroupCreateStatus;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupNotice;
import com.belrevex.moca.model.group.GroupRole;
import com.belrevex.moca.model.lovemsg.LoveMsg;
import com.belrevex.moca.model.paodao.RPCModle;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.model.user.UserStore;
import com.belrevex.moca.paodao.PaoDaoWindow;
import com.belrevex.moca.push.PushType;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.CryptoUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.MediaDownloader;
import com.belrevex.moca.util.Md5Utils;
import com.belrevex.moca.util.PathCache;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.volume.AudioPlayer;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.chat.ChatListAdapter;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the ChatingMessageHandler registered in the constructor, this object is called back by the IM
 * client through onMessageReceive and onMessageSendResult, while the public methods drive sending
 * and local bookkeeping.
 */
public class ChatMediator implements ChatingMessageHandler {

    private ChatUserDao chatUserDao;
    /**
     * IM connection; its current chat user id, set by enterChatting, is read by addSecureKey,
     * sendFlower, replyFlowers, getReportContent and saveReceivedMsg, so those calls assume a chat
     * has been entered.
     */
    private IMChating imClient;
    private ChatHistoryDao chatHistoryDao;
    private NoreadMsgCountChanged unreadListener;
    private NewNoticeCallback newNoticeListener;
    private UserStore userManager;
    private MessageRest messageRest;
    /**
     * Open chat screen; when set, saveReceivedMsg hands messages of the current chat to it instead
     * of counting them unread, and parseChatMsg reads its group id when it is a ChattingActivity.
     */
    private ChattingListener chattingListener;
    public ActivityItemListener activityItemListener;
    private MessageVerifyDao messageVerifyDao;
    private ChatMsgDao chatMsgDao;
    /**
     * Receives every non-null message passed to notifyMsgChanged.
     */
    private MsgReceiveListener msgReceiveListener;
    private ChatFlowerListener chatFlowerListener;
    /**
     * Fetched lazily by the first showNotification and reused afterwards.
     */
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    /**
     * Set to 1 each time showNotification runs with a user store present.
     */
    private int notifyFlag = 0;
    private Gson gson = new Gson();
    public ChattingActivity chattingActivity;
    /**
     * Partner of the chat last entered through enterChatting; createChatMsg, createFlowerMsg,
     * createGroupFlowerMsg and createMediaMsg read it, so it must be set before any of them runs.
     */
    private ChatUserBean chatUserBean;
    private CommentFlowerListener commentFlowerListener;
    private String pendingData = null;
    private GroupFlowerSendListener groupFlowerListener;
    /**
     * Shared with messageRest in the constructor; clearSayHiCache writes into it directly.
     */
    private CacheKeys tempCache;
    /**
     * Id of the chat the UI shows, set by setCurChatHxId and cleared by leaveChat; saveReceivedMsg
     * marks a foreground message as read only when its chat user id equals this value. It is kept
     * apart from the IM client's current chat user id.
     */
    public String currentChatUserId;

    /**
     * Chat user ids with a fixed meaning: they key history rows for notices and boxes instead of a
     * real user. ANNOUNCEMENT and ACT_RECOMMEND are also matched against an incoming "uid" by
     * parseHistoryNotice.
     */
    public static final String ANNOUNCEMENT = "announcement";
    public static final String ACT_RECOMMEND = "act_recommend";
    /**
     * INBOX and INBOX_TYPE hold the same text; incoming messages whose chat user id equals it only
     * update the receive box through handleInboxMsg.
     */
    public static final String INBOX = "inbox";
    /**
     * Messages whose chat user id equals SYSTEM are dropped by onMessageReceive and skipped by
     * handleInboxMsg.
     */
    public static final String SYSTEM = "system";
    public static final String RECEIVE_BOX = "receiveBox";
    public static final String SEND_BOX = "sendBox";
    public static final String ACTIVITY_BOX = "activityBox";
    public static final String SYSTEM_BOX = "systemBox";
    public static final String GROUP_ACTIVITY_BOX = "groupActivityBox";
    public static final String INBOX_TYPE = "inbox";
    /**
     * Same text as the literal uid that parseDynamicNotice looks for.
     */
    public static final String DYNAMIC = "dynamic";
    public static final String GROUP = "group";

    private static final String LOG_TAG = "----------------ChatMediator---------";

	/**
	 * Wires the collaborators and registers this object as the IM client's receiver; tempCache
	 * reaches messageRest before any REST call can be made through this class.
	 */
	public ChatMediator(IMChating chatClient, MessageRest chatRest, UserStore userManager,
                        ChatHistoryDao chatHistoryDao, ChatMsgDao chatMsgDao, MessageVerifyDao msgVerifyDao, ChatUserDao chatUserDao,
			CacheKeys tempCache) {
		this.imClient = chatClient;
		this.userManager = userManager;
		this.messageRest = chatRest;
		this.messageRest.setTempCache(tempCache);
		this.tempCache = tempCache;
		this.chatHistoryDao = chatHistoryDao;
		this.chatMsgDao = chatMsgDao;
		this.messageVerifyDao = msgVerifyDao;
		this.chatUserDao = chatUserDao;
		// From here on, incoming IM messages arrive in onMessageReceive and send results in
		// onMessageSendResult.
		chatClient.setMessageReceiver(this);
        MCLog.debug("MC", "init ChatMediator");
	}
	
	/**
	 * Closes the chat screen stored in the public chattingActivity field, if one is there.
	 */
	public void finishChatting()
	{
		if(this.chattingActivity != null)
		{
			this.chattingActivity.finish();
		}
	}

    public String getCurrentChatUserId() {
        return currentChatUserId;
    }

    /**
     * The value stored here is compared with msg.getChatUserId() in saveReceivedMsg, so callers
     * pass a chat user id.
     */
    public void setCurChatHxId(String id) {
        this.currentChatUserId = id;
    }

    public void setActivityItemListener(ActivityItemListener listener) {
        this.activityItemListener = listener;
    }

	public void setMsgReceiveListener(MsgReceiveListener listener) {
		this.msgReceiveListener = listener;
	}
	
	public void setChattingListener(ChattingListener listener) {
		this.chattingListener = listener;
	}

    public void setUnreadListener(NoreadMsgCountChanged listener) {
        this.unreadListener = listener;
    }
    public void setNewNoticeListener(NewNoticeCallback listener) {
        this.newNoticeListener = listener;
    }

   public void setChatFlowerListener(ChatFlowerListener listener) {
       this.chatFlowerListener = listener;
   }

    public void setGroupFlowerListener(GroupFlowerSendListener listener) {
        this.groupFlowerListener = listener;
    }

    /**
     * Total unread count over every history row of the logged-in user, or 0 when nobody is logged
     * in.
     */
    public int getUnreadMsgCount() {
        if(userManager.getCurrentUser() != null) {
            return chatHistoryDao.getUnreadCount(userManager.getCurrentUser()
                    .getUid());
        } else {
            return 0;
        }
    }

    /**
     * The group's notices were seen: resets the announcement count of that chat.
     */
    public long checkGroupNotice(String uid, String chatUserId) {
        return chatHistoryDao.resetAnn(uid, chatUserId);
    }

    /**
     * Activity count of the logged-in user, or 0 without one.
     */
    public int getActivityCount() {
        if(userManager.getCurrentUser() != null) {
            return chatHistoryDao.getActivityCount(userManager.getCurrentUser().getUid());
        } else {
            return 0;
        }
    }

	public int getUnreadMessageCount(String uid, String chatUserId, boolean group) {
	    return chatMsgDao.getChatNotReadMessage(uid, chatUserId, group);
	}

	/**
	 * Loads one page of a conversation; as a side effect, when that page holds no unanswered
	 * flower, the chat's unclaimed credits are reset.
	 */
	public List<ChatMsg> loadMessages(String uid, String chatUserId,
			int page, int offset, boolean group) {
        List<ChatMsg> list = chatMsgDao.getListByUserId(uid, chatUserId, page,
                offset, group);

        // Only the returned page is checked: a page with one NOREPLY flower keeps the credits, a
        // page with none clears them through resetCreditsUnclaimed.
        int flowerCount = 0;
        for (ChatMsg msg : list) {
            if ((msg.getMsgType() == MessageType.FLOWER_MESSAGE)
                    && ((FlowerMsg) msg).getReplyState() == ReplyState.NOREPLY) {
                flowerCount++;
            }
        }
        if (flowerCount == 0) {
            chatHistoryDao.resetCreditsUnclaimed(uid, chatUserId);
        }
        return list;
    }

    public int getMessageCount(String uid, String chatUserId, boolean group) {
        return chatMsgDao.getTotalCountByUserId(uid, chatUserId, group);
    }

    /**
     * Asks the server for the current state of every unanswered flower in the chat with chatUserId
     * and writes the new reply state back; returns at once when there is none.
     */
    public void refreshFlowerMessageStatus(String chatUserId) throws MCException {
        List<ChatMsg> list = chatMsgDao.getListByUserIdAndMessageType(chatUserId, MessageType.FLOWER_MESSAGE, ReplyState.NOREPLY);
        if(list == null || list.size() <= 0) {
            return;
        }
        List<String> flowerIds = new ArrayList<>();
        Map<String, FlowerMsg> maps = new HashMap<>();
        for(ChatMsg msg : list) {
            FlowerMsg flowerMsg = (FlowerMsg)msg;
            // Key is "userId_costId"; the lookup below builds "chatUserId_id", so a stored flower
            // is only updated when its userId equals chatUserId.
            maps.put(flowerMsg.getUserId() + "_" + flowerMsg.getCostId(), flowerMsg);
            flowerIds.add(flowerMsg.getCostId());
        }
        // The reply is a JSON array of {id, status}; an MCException from the REST call propagates
        // to the caller.
        String ret = messageRest.getFlowerMessageStatus(chatUserId, flowerIds.toArray(new String[flowerIds.size()]));
        try {
            JSONArray array = new JSONArray(ret);
            for(int i =0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String flowerId = jsonObject.optString("id");
                int status = jsonObject.optInt("status");
                FlowerMsg flowerMsg = maps.get(chatUserId + "_" + flowerId);
                if(flowerMsg != null) {
                    // Server status 0 means still unreplied, 1 collected, 2 overdue; any other
                    // value leaves the state as it was, but the row is still written.
                    switch (status) {
                        case 0:
                            flowerMsg.setReplyState(ReplyState.NOREPLY);
                            break;
                        case 1:
                            flowerMsg.setReplyState(ReplyState.COLLECTED);
                            break;
                        case 2:
                            flowerMsg.setReplyState(ReplyState.OVERDUE);
                            break;
                    }
                    chatMsgDao.updateFlowerStatus(flowerMsg);
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; flowers processed before the error keep their new
            // state.
            e.printStackTrace();
        }
    }

    /**
     * Deletes the history row and all messages of a chat or group, then refreshes the unread
     * total; the two box ids get extra cleanup.
     */
    public long deleteChatHistory(String uid, String chatUserId, boolean group) {
        long rtn = chatHistoryDao.deleteChatHistory(uid, chatUserId);
        chatMsgDao.deleteChatMsgByChatId(uid, chatUserId, group);
        // A null message means only the unread listener fires; msgReceiveListener is skipped.
        notifyMsgChanged((ChatMsg) null, false);
        // Sent say-hi rows live apart from chat messages and are removed by deleteSendBoxAll.
        if (chatUserId.equalsIgnoreCase(SEND_BOX)) {
            chatMsgDao.deleteSendBoxAll(uid);
        }
        if (chatUserId.equalsIgnoreCase(RECEIVE_BOX)) {
            // Clearing the receive box also clears the say-hi list on the server, in a separate
            // thread.
            new DeleteSayHiThread().start();
        }
        return rtn;
    }

    /**
     * Deletes the messages and the history of a one-to-one chat of the current user.
     */
    public boolean deleteChatHistory(String chatUserId) throws MCException {
        // Same work as deleteChat; the chat is treated as one-to-one.
        return deleteChatMessages(chatUserId);
    }

    /**
     * Removes one-to-one messages and history of the current user; deleteChatMessages always
     * reports true.
     */
    public boolean deleteChat(String chatUserId) throws MCException {
        return deleteChatMessages(chatUserId);
    }

    /** tells the chat list that histories changed */
    public void refreshChats() {
        notifyMsgChanged((ChatMsg) null, false);
    }

	public List<ChatHistory> getChatHistoryList(
			String uid) {
        // Only logs when called on the main thread; the query itself still runs.
        MCLog.checkMainThread(this.getClass(), "getChatHistoryListByUserIdOrderByTime");
        return chatHistoryDao.GetListByUserIdOrderByTime(uid);
    }

	/**
	 * This reader is the only method synchronized on the mediator; the other DAO calls are not.
	 */
	public synchronized ChatHistory getChatHistory(String uid, String chatUserId) {
		return chatHistoryDao.getChatHistory(uid, chatUserId);
	}

    /**
     * Clears unread locally first so the list updates at once, then tells the server in a
     * background thread.
     */
    public void ignoreUnreadMessages(String chatUserId) {
        chatHistoryDao.ignoreUnReadMsg(chatUserId);
        notifyMsgChanged((ChatMsg) null, false);
        new IgnoreHistoryThread(chatUserId).start();
    }
	
	/**
	 * Must run before outgoing messages are created: stores the bean that the create methods read
	 * and tells the IM client which chat is current, which addSecureKey and sendFlower then use.
	 * The chat user id is passed in two argument positions, as taken from the bean.
	 */
	public void enterChatting(ChatUserBean chatUserBean)
	{
        this.chatUserBean = chatUserBean;
		this.imClient.enterChating(chatUserBean.getCurChatUserId(), chatUserBean.getCurChatHxId(), chatUserBean.isGroup(), chatUserBean.getCurChatUserId(), chatUserBean.getCurChatUserName());
	}

    public void resetChatHistory(String uid, String chatUserId) {
        chatHistoryDao.resetChatHistory(uid, chatUserId);
        notifyMsgChanged((ChatMsg) null, false);
    }

    /**
     * Setting the bean also enters the chat on the IM client.
     */
    public void setChatUserBean(ChatUserBean chatUserBean) {
        enterChatting(chatUserBean);
    }

    /** the chat is open: its unread count is reset */
    public void enterChat(String uid, String chatUserId) {
        resetChatHistory(uid, chatUserId);
    }

    /** the box (e.g. receiveBox) is open: its unread count is reset */
    public void resetBoxUnread(String uid, String boxId) {
        resetChatHistory(uid, boxId);
    }

    /**
     * Tells the IM client no chat is open; chatUserBean stays as it was.
     */
    public void exitChatting() {
        imClient.exitChating();
    }

    /**
     * Also clears currentChatUserId, so later foreground messages are stored as not read.
     */
    public void leaveChat() {
        exitChatting();
        setCurChatHxId(null);
    }

    /**
     * Pays for a group flower on the server, then copies the server's reply into msg so it can be
     * signed and sent. The recipient is only passed when both to_uid and to_nickname are set;
     * otherwise null goes to the server.
     */
    public GroupFlowerMsg setupGroupFlowerMsg(GroupFlowerMsg msg, String op_uids) throws MCException {
        String rpcModel = null;
        if(msg.getTo_uid() != null && msg.getTo_nickname() != null){
            rpcModel = messageRest.groupSendFlower(userManager.getCurrentUser().getUid(), msg.getGroupId(), msg.getTo_uid(), msg.getCount(), msg.getColor(), op_uids);
        }else {
            rpcModel = messageRest.groupSendFlower(this.userManager.getCurrentUser().getUid(), msg.getGroupId(), null, msg.getCount(), msg.getColor(), op_uids);
        }
        // Large gifts go to PaoDaoWindow: a count of 11 or more, or the reply's rpc part with
        // getL() above 11. E.g. 9 flowers with getL() 12 are passed on, 9 with getL() 5 are not.
        if(msg.isGroup() && rpcModel != null){
            RPCModle rpc = gson.fromJson(rpcModel, RPCModle.class);
            if(msg.getCount() >=11 ||(rpc != null && rpc.getRpc()!= null && rpc.getRpc().getL() > 11)){
                PaoDaoWindow.handleRpcMessage(rpcModel);
            }else if(rpc != null && rpc.getRpc()!= null &&  rpc.getRpc().getL() > 11){
                PaoDaoWindow.handleRpcMessage(rpcModel);
            }
        }
        // Logged at error level, so the raw reply is always visible in the log.
        MCLog.error(getClass(), "group send flower data print :" + rpcModel);
        try {
            // Reply fields: num becomes the user's new rmb balance, msgid the cost id, rsa_key the
            // encrypted key, is_force_gift the force flag and draw_flower the gift-back value; a
            // missing field gives 0 or an empty string.
            JSONObject jsonObject = new JSONObject(rpcModel);
            int rmb = jsonObject.optInt("num");
            String costId = jsonObject.optString("msgid");
            String keyEncode = jsonObject.optString("rsa_key");
            int forcePush = jsonObject.optInt("is_force_gift");
            int giftback = jsonObject.optInt("draw_flower");
            String win_alert_info = jsonObject.optString("win_alert_info");
            String win_hx_info = jsonObject.optString("win_hx_info");
            // The balance is saved before msg is filled, so it is kept even if the later send
            // fails.
            User currentUser = userManager.getCurrentUser();
            currentUser.setRmb(rmb);
            userManager.saveUser(currentUser);
            // The server's to_uid replaces the one set by createGroupFlowerMsg.
            msg.setTo_uid(jsonObject.optString("to_uid"));
            msg.setCostId(costId);
            msg.setKeyEncode(keyEncode);
            msg.setForcePush(forcePush);
            // The date inside the decrypted rsa_key becomes the message's date, so addSecureKey
            // later signs with the server's date instead of the local clock.
            msg.setDateEncode(extractDate(keyEncode));
            msg.setDraw_flower(giftback);
            msg.setWin_alert_info(win_alert_info);
            msg.setWin_hx_info(win_hx_info);
            // win_info is only overwritten when the server sent win_hx_info.
            if(StringUtil.isNotEmpty(win_hx_info)){
                msg.setWin_info(win_hx_info);
            }
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
            // Code 4 is what this class throws for any server reply it cannot parse, here and in
            // sendFlower and replyFlowers.
            throw new MCException(4);
        }
    }

    /** registers the flower with the server before it is sent as a chat message */
    public FlowerMsg setupFlowerMsg(FlowerMsg msg, String op_uids) throws MCException {
        // Shares sendFlower's path, so the recipient is the IM client's current chat user.
        return sendFlower(msg, op_uids);
    }

	/**
	 * One-to-one variant: the recipient is the IM client's current chat user and msg's to_uid is
	 * left untouched; the reply is read the same way as in setupGroupFlowerMsg.
	 */
	public FlowerMsg sendFlower(FlowerMsg msg, String op_uids) throws MCException {
        String cache = messageRest.sendFlower(userManager.getCurrentUser().getUid(), imClient.getCurChatUserId(), msg.getCount(), msg.getColor(), op_uids);
        // PaoDaoWindow is only consulted when a reply came back.
        if (cache != null) {
            RPCModle rpcModel = gson.fromJson(cache, RPCModle.class);
            if (msg.getCount() >= 11 || (rpcModel != null && rpcModel.getRpc() != null && rpcModel.getRpc().getL() > 11)) {
                PaoDaoWindow.handleRpcMessage(cache);
            } else if (rpcModel != null && rpcModel.getRpc() != null && rpcModel.getRpc().getL() > 11) {
                PaoDaoWindow.handleRpcMessage(cache);
            }
        }
        // A reply that is not a JSON object ends in MCException(4), and the balance is then left
        // as it was.
        try {
            JSONObject jsonObject = new JSONObject(cache);
            int rmb = jsonObject.optInt("num");
            String costId = jsonObject.optString("msgid");
            String keyEncode = jsonObject.optString("rsa_key");
            int forcePush = jsonObject.optInt("is_force_gift");
            int giftback = jsonObject.optInt("draw_flower");
            String win_alert_info = jsonObject.optString("win_alert_info");
            String win_hx_info = jsonObject.optString("win_hx_info");

            User currentUser = userManager.getCurrentUser();
            currentUser.setRmb(rmb);
            userManager.saveUser(currentUser);
            msg.setCostId(costId);
            msg.setKeyEncode(keyEncode);
            msg.setForcePush(forcePush);
            msg.setDateEncode(extractDate(keyEncode));
            msg.setDraw_flower(giftback);
            msg.setWin_alert_info(win_alert_info);
            msg.setWin_hx_info(win_hx_info);
            if(StringUtil.isNotEmpty(win_hx_info)){
                msg.setWin_info(win_hx_info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return msg;
    }

    /**
     * Decrypts the server key and returns its last "_" segment, e.g. "a_b_c_123" gives "123"; with
     * no "_" the whole decrypted text comes back.
     */
    private String extractDate(String keyEncode) {
        String[] secureKey = CryptoUtil.decrypt(keyEncode)
                .split("_");
        return secureKey[secureKey.length - 1];
    }

    /**
     * Registers a media upload on the server, then signs, stores and sends the message; on failure
     * a FAILED copy is still stored so the chat can show it.
     */
    public ChatMsg sendMediaMessage(ChatMsg msg, MessageType type, String content)
			throws MCException {
        boolean result;
        try {
            result = messageRest.sendMediaMessage(userManager.getCurrentUser()
                    .getUid(), imClient.getCurChatUserId(), content, type);
        } catch (MCException e) {
            // Stored as FAILED before rethrowing, so the caller's UI finds the row.
            msg.setMsgState(MessageState.FAILED);
            saveReceivedMsg(msg, false);
            throw e;
        }
		// A false reply stores FAILED and returns null, so callers must expect null.
		if (!result) {
			msg.setMsgState(MessageState.FAILED);
            saveReceivedMsg(msg, false);
			msg = null;
		} else {
            // Media messages use cost id "0" and a fresh timestamp in their key.
            JSONObject json = addUserInfo(msg.toJSONObject());
            JSONObject secureJson = addSecureKey(json, "0", null);
			msg.setMsgState(MessageState.SENDING);
            // Saving first yields the local row id that the IM client later returns to
            // onMessageSendResult.
            long id = saveReceivedMsg(msg, false);
            // If the IM client refuses at once, the row is marked FAILED here; otherwise the
            // outcome comes later through onMessageSendResult.
            if(!imClient.sendMessage(id, secureJson.toString(), 0, 0)) {
                updateMessageState(id, MessageState.FAILED);
            }
		}
		return msg;
	}

    /**
     * Collects the flowers of the current chat on the server and returns the integral_single
     * score; the new balance and total integral are stored on the user.
     */
    public int replyFlowers() throws MCException {
        String rtn = messageRest.replyMessage(userManager.getCurrentUser()
                .getUid(), imClient.getCurChatUserId());
        int score = 0;
        try {
            JSONObject json = new JSONObject(rtn);
            int rmb = json.optInt("rmb");
            int itf = json.optInt("integral");
            score = json.optInt("integral_single");
            User user = userManager.getCurrentUser();
            user.setRmb(rmb);
            user.setIntegral(itf);
            userManager.saveUser(user);
            // Only after the reply parsed, every flower of the chat is marked COLLECTED locally
            // and the unclaimed credits are reset.
            chatHistoryDao.resetCreditsUnclaimed(userManager.getCurrentUser()
                    .getUid(), imClient.getCurChatUserId());
            chatMsgDao.updateFlowerReplyed(userManager.getCurrentUser()
                            .getUid(), imClient.getCurChatUserId(),
                    ChatMsg.ReplyState.COLLECTED);
        } catch (JSONException e) {
            // The score is reset but the exception still propagates, so the caller never receives
            // it.
            score = 0;
            e.printStackTrace();
            throw new MCException(4);
        }
        return score;
    }

    /** the latest messages received in the current chat, sent along with a report */
    public String getReportContent() {
        return chatMsgDao.getLatestReveiverContents(userManager.getCurrentUser().getUid(), imClient.getCurChatUserId(), imClient.getCurChatIsGroup());
    }

    /**
     * Latest received contents of the given chat, for reports.
     */
    public String getLatestReceiverContents(boolean isGroup, String chatUserId) {
        return chatMsgDao.getLatestReveiverContents(userManager
                .getCurrentUser().getUid(), chatUserId, isGroup);
    }

    public String getGroupReportContent(boolean isGroup, String chatUserId) {
        return getLatestReceiverContents(isGroup, chatUserId);
    }

    /**
     * Deletes only one-to-one messages (group false) and the history row, then rebuilds the send
     * box summary in case a sent say-hi was among them; always returns true.
     */
    public boolean deleteChatMessages(String chatUserId) throws MCException {
        chatMsgDao.deleteChatMsgByChatId(userManager
                .getCurrentUser().getUid(), chatUserId, false);
        chatHistoryDao.deleteChatHistory(userManager.getCurrentUser().getUid(),
                chatUserId);
        refreshSendBoxHistory();
        return true;
    }

    /**
     * Resets the system box row to an empty summary, zero unread and the current time, creating
     * the row if missing.
     */
    public void refreshSystemBoxHistory() {
        ChatHistory chatHistory = createBaseHistory();
        chatHistory.setChatUserId(SYSTEM_BOX);
        chatHistory.setNickName(MainApplication.getInstance().getResources()
                .getString(R.string.chat_systembox));
        chatHistory.setUnreadMsgCount(0);
        chatHistory.setLatestMessage("");
        chatHistory.setLatestTime(new Date());
        if (!chatHistoryDao.IsChatHistoryExisted(chatHistory.getUid(),
                SYSTEM_BOX)) {
            chatHistoryDao.AddChatHistory(chatHistory);
        } else {
            chatHistoryDao.updateChatHistoryByUnread(chatHistory.getNickName(),
                    chatHistory.getUid(), SYSTEM_BOX,
                    chatHistory.getLatestMessage(), 0,
                    chatHistory.getLatestTime());
        }
    }

    /**
     * Rebuilds the send box summary from the first stored entry; an empty list clears it. The row
     * is only updated here, never created.
     */
    private void refreshSendBoxHistory() {
        List<ChatSayHiBean> chatSayHiBeans = chatMsgDao
                .getSendBoxList(MessageType.SENDBOX_MESSAGE.value());

        ChatHistory chatHistory = createBaseHistory();
        chatHistory.setChatUserId(SEND_BOX);
        chatHistory.setNickName(MainApplication.getInstance().getResources()
                .getString(R.string.chat_sendbox));
        chatHistory.setUnreadMsgCount(0);
        if (chatSayHiBeans != null && chatSayHiBeans.size() > 0) {
            ChatSayHiBean bean = chatSayHiBeans.get(0);
            // Type 1 entries are video verification invitations; any other type is a greeting.
            if (bean.getType() == 1) {
                chatHistory.setLatestMessage("你邀请了" + bean.getNickname()
                        + "进行视频认证");
            } else {
                chatHistory.setLatestMessage("你给" + bean.getNickname() + "打了个招呼~");
            }
            chatHistory.setLatestTime(bean.getCreate_time());
        } else {
            chatHistory.setLatestMessage("");
            chatHistory.setLatestTime(new Date());
        }
        if (chatHistoryDao.IsChatHistoryExisted(chatHistory.getUid(), SEND_BOX)) {
            chatHistoryDao.updateChatHistoryByUnread(chatHistory.getNickName(),
                    chatHistory.getUid(), SEND_BOX,
                    chatHistory.getLatestMessage(), 0,
                    chatHistory.getLatestTime());
        }
    }

    /** the credits of the current chat's flowers that are not replied to yet */
    public int getUnrepliedFlowerCount() {
        return chatHistoryDao.getCreditsUnClaimed(userManager.getCurrentUser().getUid(), imClient.getCurChatUserId());
    }

    /**
     * Resends a stored message from its JSON: refreshes the sender info and signs it again before
     * handing it to the IM client under the same row id.
     */
    public void resendMessage(long id, String json) {
        JSONObject content = null;
        try {
            content = new JSONObject(json);
            content = addUserInfo(content);
            // Flowers keep their original cost id and rsa_key, so the key's date comes from the
            // server key and matches the first send; other messages get cost id "0" and a new
            // time.
            if (content.optInt("type") == MessageType.FLOWER_MESSAGE.value()) {
                JSONObject flower = content.optJSONObject("flower");
                String costId = flower.optString("costid");
                String key = content.optString("rsa_key");
                content = addSecureKey(content, costId, key);
            } else {
                content = addSecureKey(content, "0", null);
            }
            imClient.reSendMessage(id, content.toString(), 0, 0);
        } catch (JSONException e) {
            // Invalid JSON is only logged and nothing is resent.
            e.printStackTrace();
        }

    }

    /**
     * Sends a media message whose content is still a local file path: the matching fill method
     * recomputes the MD5 name, size or duration, the chat time is renewed and sendMediaMessage
     * does the rest.
     */
    public void sendChatMsg(ChatMsg msg) {
        try {
            switch (msg.getMsgType()) {
                case IMAGE_MESSAGE:
                    ImageMsg imsg = (ImageMsg) msg;
                    String imageName = msg.getContent();
                    fillImageMsg(imsg, imageName);
                    break;
                case AUDIO_MESSAGE:
                    AudioMsg amsg = (AudioMsg) msg;
                    String audioName = msg.getContent();
                    fillAudioMsg(amsg, audioName);
                    break;
                case VIDEO_MESSAGE:
                    VideoMsg vmsg = (VideoMsg) msg;
                    String videoName = msg.getContent();
                    fillVideoMsg(vmsg, videoName);
                    break;
                case LOCATION_MESSAGE:
                    LocationMsg lmsg = (LocationMsg) msg;
                    String locationName = msg.getContent();
                    fillLocationMsg(lmsg, locationName);
                    break;
                // Other types are sent with their content as it is.
                default:
                    break;
            }
            msg.setChatTime(new Date());
            sendMediaMessage(msg, msg.getMsgType(), msg.getContent());
        } catch (MCException e) {
            // Server errors are only logged here; sendMediaMessage has already stored the FAILED
            // row.
            e.printStackTrace();
        }
    }

    /**
     * All resend methods route through sendChatMsg, which refills the media fields from the local
     * file.
     */
    public void resendImageMessage(ImageMsg msg) {
        sendChatMsg(msg);
    }

    public void resendAudioMessage(AudioMsg msg) {
        sendChatMsg(msg);
    }

    public void resendVideoMessage(VideoMsg msg) {
        sendChatMsg(msg);
    }

    public void resendLocationMessage(LocationMsg msg) {
        sendChatMsg(msg);
    }

    /**
     * Group flowers are sent through sendMessage after setupGroupFlowerMsg has filled cost id and
     * key.
     */
    public ChatMsg sendGroupFlowerMessage(String value, GroupFlowerMsg msg) {
        return sendMessage(value, msg);
    }

    /**
     * Without cachMsg a text message is built from value; otherwise cachMsg, a prepared flower, is
     * signed with its server cost id and key and sent.
     */
    public ChatMsg sendMessage(String value, FlowerMsg cachMsg) {
        ChatMsg msg;
        if (cachMsg == null) {
            msg = createChatMsg();
            msg.setMsgType(MessageType.NORMAL_MESSAGE);
            // Emoji keys in the typed text are replaced before it is stored and sent.
            msg.setContent(EmojiMap.replaceEmojiKeys(value));
        } else {
            msg = cachMsg;
        }
        JSONObject json = addUserInfo(msg.toJSONObject());
        JSONObject secureJson;
        // A flower type needs a non-null cachMsg here, since its cost id and key are read.
        if (msg.getMsgType() == MessageType.FLOWER_MESSAGE || msg.getMsgType() == MessageType.GROUP_FLOWER_MESSAGE) {
            secureJson = addSecureKey(json, cachMsg.getCostId(), cachMsg.getKeyEncode());
        } else {
            secureJson = addSecureKey(json, "0", null);
        }
        MCLog.debug(LOG_TAG, "sendMessage : " + secureJson.toString());
        msg.setMsgState(MessageState.SENDING);
        // Saved before sending so its row id can be passed to the IM client.
        long id = saveReceivedMsg(msg, false);
        MCLog.debug(LOG_TAG, "sendMessage addChatMsg");

        boolean result;
        if (msg.getMsgType() == MessageType.FLOWER_MESSAGE || msg.getMsgType() == MessageType.GROUP_FLOWER_MESSAGE) {
            FlowerMsg fmsg = (FlowerMsg) msg;
            // Flowers pass their count and force flag to the IM client; other messages pass zeros.
            result = imClient.sendMessage(id, secureJson.toString(), fmsg.getCount(), fmsg.getForcePush());
        } else {
            result = imClient.sendMessage(id, secureJson.toString(), 0, 0);
        }
        if(!result)
        {
        	updateMessageState(id, MessageState.FAILED);
        }
        return msg;
    }

	/**
	 * Turns raw IM text into a message object of the matching subclass, or null when the text is
	 * not a JSON object.
	 */
	private ChatMsg parseChatMsg(String message, String chatUserHxId) {
        ChatMsg msg = null;
        try {
            JSONObject jsonobj = new JSONObject(message);
            msg = createMsgByType(jsonobj);
            // Incoming messages start in SUCESSED state.
            msg.setMsgState(MessageState.SUCESSED);
        } catch (JSONException e) {
        }
        if (msg != null) {
            // When the open chat is a ChattingActivity, its current group id is copied into the
            // message.
            if(chattingListener != null && chattingListener instanceof ChattingActivity) {
                msg.setLoca_group_id(((ChattingActivity)chattingListener).getBebeingChatGroupId());
            }
            msg.setOwnerName(userManager.getCurrentUser().getNickName());
            // The same text is parsed twice: once above to choose the class, then by the message
            // itself for its fields.
            msg.fromJSONObject(message);
            msg.setChatUserHxId(chatUserHxId);
       }
        return msg;
    }

	/**
	 * Chooses the subclass from the numeric "type" field; the plain text kinds and any type not
	 * listed fall back to ChatMsg.
	 */
	private ChatMsg createMsgByType(JSONObject jsonobj) {
		int type = jsonobj.optInt("type");
		ChatMsg msg = null;
		switch (MessageType.valueOf(type)) {
		case FLOWER_MESSAGE:
			msg = new FlowerMsg();
			break;
		case IMAGE_MESSAGE:
			msg = new ImageMsg();
			break;
		case AUDIO_MESSAGE:
			msg = new AudioMsg();
			break;
		case VIDEO_MESSAGE:
			msg = new VideoMsg();
			break;
		case LOCATION_MESSAGE:
			msg = new LocationMsg();
			break;
		case GROUP_ACT_MESSAGE:
			msg = new GroupActMsg();
			break;
		case GROUP_ACTIVITY_MESSAGE:
			msg = new GroupActivityMsg();
			break;
            case LOVE_MESSAGE:
                msg = new LoveMsg();
                break;
            case GROUP_FLOWER_MESSAGE:
                msg = new GroupFlowerMsg();
                break;
            case GROUP_TOP_SELLING_MESSAGE:
                msg = new GroupTopSellingMsg();
            break;
        case NORMAL_MESSAGE:
        case RECEIVE_MESSAGE:
        case SENDBOX_MESSAGE:
        case THANKS_MESSAGE:
        case GROUP_SYSTEM_MESSAGE:
        default:
            msg = new ChatMsg();
            break;
		}
		return msg;
	}

    /**
     * Same as updateChatUser.
     */
    public void saveUserInfo(String chatUserHxid, String chatUserId, String chatUserName, String chatUserAvatar, int authstate, int isVip) {
        updateChatUser(chatUserHxid, chatUserId, chatUserName, chatUserAvatar, authstate, isVip);
    }

    /**
     * Writes name, avatar, auth and vip to the history rows; the chat user record is only
     * rewritten when it already exists, and then with an empty group id and role 0.
     */
    public void updateChatUser(String chatUserHxid, String chatUserId, String chatUserName, String chatUserAvatar, int authstate, int isVip) {
        chatHistoryDao.updateChatUserInfo(chatUserId, chatUserName, chatUserAvatar, authstate, isVip);
        if(chatUserDao.getChatUserInfo(chatUserId) != null) {
            addChatUser(chatUserHxid, chatUserId, chatUserName, chatUserAvatar, authstate, isVip, "", 0);
        }
    }

    /**
     * Group details are only written when the current user already has a history row for that
     * group.
     */
    public void updateGroup(String chatUserId, String groupName, String chatUserAvatar, int authstate, int isVip) {
        if(chatHistoryDao.IsChatHistoryExisted(userManager.getCurrentUser().getUid(), chatUserId))
            chatHistoryDao.updateChatGroupInfo(chatUserId, groupName,chatUserAvatar, authstate, isVip);
    }

    public void saveChatUserInfo(String chatUserId, String groupName, String chatUserAvatar, int authstate, int isVip) {
        updateGroup(chatUserId, groupName, chatUserAvatar, authstate, isVip);
    }

    public void saveGroupChatInfo(String chatUserId, String groupName, String chatUserAvatar, int authstate, int isVip) {
        updateGroup(chatUserId, groupName, chatUserAvatar, authstate, isVip);
    }

    /**
     * With a missing id only an error is logged and nothing is written.
     */
    public void updateHistoryMessageState(String receiverId, String chatUserId) {
        if(receiverId == null || chatUserId == null) {
            MCLog.error("----------------ChatMediator---------", "userId and chatUserId null");
        }else {
            chatHistoryDao.updateChatHistoryMessageState(receiverId, chatUserId);
        }
    }

    /**
     * A null uid returns 0 without touching the DAO.
     */
    public long resetActivityCount(String uid) {
        if(uid == null) {
            return 0;
        }
        return chatHistoryDao.resetActivityCount(uid);
    }

	/**
	 * Entry point for every incoming IM message. A message that does not parse, or whose chat user
	 * is SYSTEM, is dropped; otherwise it is tried in turn as an announcement, a dynamic notice
	 * and finally a verified chat message.
	 */
	@Override
	public void onMessageReceive(String message, Date timestamp,
			boolean isOfflineMessage, String fromHxId) {
		ChatMsg msg = parseChatMsg(message, fromHxId);
		boolean ischatRecord = true;
		if(msg == null || (msg.getChatUserId() != null && msg.getChatUserId().equals(SYSTEM)))
		{
			ischatRecord = false;
		}
		if(ischatRecord)
		{

			// parseHistoryNotice may already store a type 2 announcement as a group message,
			// before the key below is recorded.
			ChatHistory notice = parseHistoryNotice(message);
			if(notice !=null)//公告，话题
			{
				//avoid receive repeated
				if(notice.getKey() != null && messageVerifyDao.IsExisted(notice.getKey())){
					MCLog.debug(LOG_TAG,("重复消息============"));
				}else{
					messageVerifyDao.AddKeyValue(notice.getKey());
					chatHistoryDao.AddChatHistory(notice);
					if(activityItemListener != null)
                	{
                        activityItemListener.updateMessageActivityItem();
                	}
				}
			}
            else
            {
                // Dynamic notices update the notice counts, pass through the receive box path, and
                // reach the comment flower listener when their last comment carries flowers.
                NewNotice dynotie = parseDynamicNotice(message);
                if (dynotie != null) {
                    if(dynotie.getKey() != null && messageVerifyDao.IsExisted(dynotie.getKey())){
                    }else{
                        if(dynotie.getKey() != null){
                            messageVerifyDao.AddKeyValue(dynotie.getKey());
                        }
                        notifyNewNotice(dynotie, false);
                        handleInboxMsg(msg, isOfflineMessage);
                        // handle flower
                        if (dynotie.getLastComment() != null
                                && commentFlowerListener != null
                                && dynotie.getLastComment().getNum() > 0) {
                            commentFlowerListener.onCommentsFlowerReceived(dynotie.getLastComment());
                        }
                    }
                }
				else if( msg !=null && verifyReceivedMsg(msg))
				{
				    msg.setFromOrTo(FromOrTo.FROM_MSG);
                    msg.setMsgState(MessageState.SUCESSED);
                    // Incoming messages are stored under the current user's uid.
                    msg.setUserId(userManager.getCurrentUser().getUid());

                    MCLog.debug(LOG_TAG, "收到消息=========" + msg.getContent());

                    // The IM timestamp replaces the chat time; an offline message without a
                    // timestamp therefore gets a null chat time.
                    if (isOfflineMessage || timestamp != null) {
                        msg.setChatTime(timestamp);
                        if (timestamp != null)
                        {
                            MCLog.debug(LOG_TAG, "离线消息时间=========" + timestamp.getTime());
                        }
                        if(msg.getMsgKey() == null) {
                            MCLog.debug(LOG_TAG, "离线消息=========key is null,discard:" + msg);
                        }
                    }

                    // The sender's latest name, avatar, auth and VIP level are written to history
                    // before the blacklist check, so a blocked sender's details are still updated.
                    chatHistoryDao.updateChatUserInfo(msg.getChatUserId(), msg.getChatUserName(),
                            msg.getChatUserAvatar(), msg.getChatUserAuth(), msg.getChatUserVipLevel());
                    // Only the open chat's header is refreshed.
                    if(chattingListener != null && imClient.getCurChatUserId()
                            .equalsIgnoreCase(msg.getChatUserId())) {
                        chattingListener.updateNameandAvatar(msg.getChatUserName(), msg.getChatUserAvatar()
                                , msg.getChatUserAuth());
                    }

                    // Messages from a blacklisted sender are neither stored nor announced; a null
                    // blacklist lets every message through.
                    String[] blockUsers = BlacklistCache.getBlacklist(userManager.getCurrentUser().getUid(), false);
                    if(blockUsers!= null) {
                        boolean block = false;
                        for(String str : blockUsers) {
                            if(msg.getChatUserId().equalsIgnoreCase(str)) {
                                block=true;
                                break;
                            }
                        }
                        if(block) {
                            MCLog.debug(LOG_TAG,("黑名单消息========="));
                            return;
                        }
                    }

                    // Inbox messages only update the receive box; all others are stored by
                    // saveReceivedMsg.
                    if(!msg.getChatUserId().equalsIgnoreCase(ChatMediator.SYSTEM)) {
                        if(msg.getChatUserId().equalsIgnoreCase(ChatMediator.INBOX)) {
                            handleInboxMsg(msg, isOfflineMessage);
                        }else {
                            saveReceivedMsg(msg, isOfflineMessage);
                        }
                    }
                }
            }
		}
    }

    /**
     * Returns a history row for announcement and act_recommend messages and null for anything
     * else; Gson maps the whole message onto ChatHistory, which is then bound to the current user.
     */
    private ChatHistory parseHistoryNotice(String message) {
        String uid = null;
        try {
            JSONObject jsonobj = new JSONObject(message);
            uid = jsonobj.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A message without "uid" only logs the JSON error and yields null.
        if( uid != null && uid.equals(ANNOUNCEMENT)||
            uid != null && uid.equals(ACT_RECOMMEND))
        {
            Gson gson = new Gson();
            ChatHistory chatHistory = gson.fromJson(message, ChatHistory.class);
            chatHistory.setUid(userManager.getCurrentUser().getUid());
            // Announcements share one row with chat user id "announcement", marked as group.
            if(uid.equals(ANNOUNCEMENT)) {
                chatHistory.setIsGroup(true);
                chatHistory.setChatUserId(ANNOUNCEMENT);
            }
            // Type 2 announcements are also shown as a group system message.
            if (chatHistory.getNewAnnouncement().getType() == 2) {
                saveAnnouncementMsg(chatHistory, false);
            }
            return chatHistory;
        }

        return null;
    }

    /**
     * Stores the announcement as a GROUP_SYSTEM_MESSAGE under chat user id "group" unless its key
     * is already known, and shows it in the open chat; the key itself is not recorded here.
     */
    private void saveAnnouncementMsg(ChatHistory chatHistory, boolean isOfflineMessage) {
        if (!messageVerifyDao.IsExisted(chatHistory.getKey())) {
            ChatMsg msg = new ChatMsg();
            msg.setUserId(chatHistory.getUid());
            msg.setChatUserId("group");
            msg.setContent(chatHistory.getNewAnnouncement().getContent());
            msg.setGroupId(chatHistory.getGroup_info().getId());
            msg.setGroupAvatar(chatHistory.getGroup_info().getAvatar());
            msg.setFromOrTo(FromOrTo.FROM_MSG);
            msg.setMsgType(MessageType.GROUP_SYSTEM_MESSAGE);
            msg.setMsgState(MessageState.SUCESSED);
            msg.setGroup(true);
            msg.setChatTime(new Date(new Date().getTime()));
            // The announcement's own group info replaces the group id taken from the history's
            // group_info.
            msg.setGroupId(chatHistory.getNewAnnouncement().getGroup_info().getId());
            chatMsgDao.addChatMsg(msg);
            if (chattingListener != null) {
                chattingListener.onMsgReceiver(msg);
            }
        }
    }

    /**
     * Stores without touching history or listeners.
     */
    public void saveChatMsg(ChatMsg msg) {
        chatMsgDao.addChatMsg(msg);
    }

    /**
     * Pins or unpins a chat in the history list.
     */
    public void setMessageTop(String uid, String chatUserId, boolean isMessageTop) {
        if(isMessageTop) {
            chatHistoryDao.enableMessageTopState(uid, chatUserId);
        }else {
            chatHistoryDao.disableMessageTopState(uid, chatUserId);
        }
    }

    /** false once the group's notice banner was closed */
    public void setGroupNoticeFlag(String uid, String chatUserId, boolean notify) {
        if(notify) {
            chatHistoryDao.enableMessageNoti(uid, chatUserId);
        }else {
            chatHistoryDao.disableMessageNoti(uid, chatUserId);
        }
    }

    /**
     * Wraps raw JSON under a "data" key, e.g. "[1]" becomes {"data":[1]}.
     */
    private String wrapDataJson(String message) {
        return "{\"data\":" + message + "}";
    }

    /**
     * Builds a NewNotice from a message whose uid is "dynamic" and whose is_notice is true; other
     * messages give null. A JSON error, including a missing uid or is_notice, is only logged and
     * the notice built so far is returned rather than null.
     */
    private NewNotice parseDynamicNotice(String message) {
        NewNotice notice = new NewNotice();
        try {
            JSONObject jsonobj = new JSONObject(message);
            if (jsonobj.getString("uid").equals("dynamic") && jsonobj.getBoolean("is_notice")) {
                MCLog.error("----------------ChatMediator---------", "Notice ----------------------------start");

                // Type 0 is a comment notice; any other type is a dynamic notice.
                if(0 == jsonobj.optInt("type")){
                    notice.setType(NoticeType.COMMENT);
                }else{
                    notice.setType(NoticeType.DYNAMIC);
                }

                notice.setCount(jsonobj.optInt("num"));
                notice.setUid(jsonobj.optString("uid"));
                notice.setFansNotice(jsonobj.optInt("fans_notice"));
                notice.setVisitorNum(jsonobj.optInt("visitor_notice"));
                // The "date" field is stored through setData.
                notice.setData(jsonobj.optString("date"));
                notice.setKey(jsonobj.optString("key"));
                notice.setRsaKey(jsonobj.optString("rsa_key"));
                // A "dynamic" object must carry a "flower" object, whose cid, nickname and count
                // become the last comment, tied to the dynamic's id and type.
                if (jsonobj.has("dynamic")) {
                    JSONObject dJson = jsonobj.getJSONObject("dynamic");
                    if (dJson != null) {
                        notice.initDynamic();
                        notice.dynamic.setOperationType(dJson.getInt("operation_type"));
                        notice.dynamic.setUid(dJson.getString("uid"));
                        notice.dynamic.setAvatar(dJson.getString("avatar"));
                        notice.dynamic.setDid(dJson.getString("did"));
                        notice.dynamic.setType(dJson.getInt("type"));

                        JSONObject fJson = dJson.getJSONObject("flower");
                        notice.getLastComment().setCid(fJson.getInt("cid"));
                        notice.getLastComment().setNickname(fJson.getString("nickname"));
                        notice.getLastComment().setNum(fJson.getInt("num"));
                        notice.getLastComment().setDynamicId(notice.dynamic.getDid());
                        notice.getLastComment().setTarget_type(notice.dynamic.getType());
                    }
                }
            } else {
                notice = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notice;
    }

    /**
     * Updates the receive box for inbox messages and, when online, refreshes the listeners; the
     * listener flag is true only for inbox messages while the user's notice setting is 1.
     */
    private void handleInboxMsg(ChatMsg msg, boolean isOffline) {
        boolean bFlag = false;
        User user = userManager.getCurrentUser();
        if(!msg.getChatUserId().equalsIgnoreCase(ChatMediator.SYSTEM)
                && msg.getChatUserId().equalsIgnoreCase(ChatMediator.INBOX))
        {
            updateReceiveBox(msg.getNum(), msg.getContent());
            if(user.getNotice() != 1) {
                bFlag = false;
            }else {
                bFlag = true;
            }
        }

        // Offline messages update the box but wake no listener.
        if(!isOffline) {
            notifyMsgChanged(msg, bFlag);
        }
    }

	/**
	 * Called by the IM client with the local row id that was handed to sendMessage; stores the
	 * final state and tells the open chat.
	 */
	@Override
	public void onMessageSendResult(long id, boolean result) {
		MessageState newState = null;
		if(result)
		{
			newState = MessageState.SUCESSED;
		}
		else
		{
			newState = MessageState.FAILED;
		}
		chatMsgDao.updateMessageState(id, newState);
		// The chat screen gets only the row id and the new state.
		if(chattingListener != null){
			MCLog.debug(LOG_TAG, "onChatMsgReceiver");
			chattingListener.updateSendResult(id, newState);
		}
	}

    /**
     * Stores a message as it is; null gives -1.
     */
    public long addChatMsg(ChatMsg msg) {
        if(msg != null) {
            return chatMsgDao.addChatMsg(msg);
        }
        return -1;
    }

    /**
     * Deletes one stored message and, if it was the chat's latest summary, moves the summary to
     * the newest remaining message or blanks it; returns the DAO's result, or -1 for null.
     */
    public long deleteChatMsg(ChatMsg msg) {
        if(msg != null) {
            String chatUserId;
            if(msg.isGroup()) {
                chatUserId = msg.getGroupId();
            }else {
                chatUserId = msg.getChatUserId();
            }
            long ret = chatMsgDao.deleteChatMsgById((int)msg.getMsgId());
            ChatHistory chatHistory = chatHistoryDao
                    .getChatHistory(msg.getUserId(), chatUserId);
            // The match is on content text, so deleting an older message with the same text also
            // refreshes the summary.
            if (chatHistory != null && msg.getContent().equals(chatHistory.getLatestMessage())) {
                ChatMsg latestMsg = chatMsgDao.latestChatMsgByChatId(msg.getUserId(), chatUserId, msg.isGroup());
                if (latestMsg != null) {
                    chatHistoryDao.updateChatHistoryByDelete(msg.getUserId(), chatUserId, latestMsg.getContent(),
                            false, latestMsg.getChatTime());
                } else {
                    chatHistoryDao.updateChatHistoryByDelete(msg.getUserId(), chatUserId, "", false, null);
                }
            }
            return ret;
        }
        return -1;
    }

	/**
	 * Store step for both directions. Incoming messages may go to the open chat, raise an in-app
	 * or system alert and count as unread; the message is then stored, its history row is created
	 * or updated with a summary, and flower bookkeeping runs. Returns the local row id, or -1 when
	 * an incoming message has no resolvable sender.
	 */
	private long saveReceivedMsg(ChatMsg msg, boolean isOffline) {
        User user = userManager.getCurrentUser();
        boolean bNotify = false;
        boolean bFlag = false;
        // bFlag means "counts as unread"; only incoming messages can set it.
        if(msg.getFromOrTo() == FromOrTo.FROM_MSG) {
            bFlag = true;
            String chatUserId = null;
            // Group messages are keyed by group id, others by sender id.
            if(!msg.isGroup()){
                chatUserId = msg.getChatUserId();
            }else {
                chatUserId = msg.getGroupId();
            }
            // A message for the chat open on the IM client goes straight to the screen and is not
            // counted unread.
            if (imClient.getCurChatUserId() != null
                    && chatUserId.equalsIgnoreCase(imClient.getCurChatUserId())
                    && chattingListener != null) {
                chattingListener.onMsgReceiver(msg);
                bFlag = false;
            }else if (AppState.isForeground && ( msg.getMsgType() == MessageType.FLOWER_MESSAGE ||msg.getMsgType() == MessageType.GROUP_FLOWER_MESSAGE )
                    && chatFlowerListener != null) {
                chatFlowerListener.onChatFlowerReceived(msg);
            }

            // flag means "stay silent"; offline messages never alert.
            if(!isOffline) {
                boolean flag = false;
                if(msg.isGroup()) {
                    // For groups, message setting 0 silences every group message; otherwise groups
                    // on the block list are silenced.
                    if(user.getMessage() == 0) {
                        flag = true;
                    }else {
                        String[] blockGroups = BlockNoticeGroupCache.getBlocks(userManager.getCurrentUser().getUid(), false);
                        if(blockGroups!= null) {
                            for(String str : blockGroups) {
                                if(msg.getGroupId().equalsIgnoreCase(str)) {
                                    MCLog.debug(LOG_TAG,("关闭群组消息========="));
                                    flag = true;
                                }
                            }
                        }
                    }
                }else {
                    // One-to-one: message setting 0 silences, but gift setting 1 lets flowers
                    // through anyway; e.g. message 0, gift 1 and a flower still alert.
                    if(user.getMessage() == 0) {
                        flag = true;
                    }
                    if (msg.getMsgType() == MessageType.FLOWER_MESSAGE
                            && user.getGift() == 1) {
                        flag = false;
                    }else if(msg.getMsgType() == MessageType.GROUP_FLOWER_MESSAGE
                            && user.getGift() == 1){
                        flag = false;
                    }
                }

                // Group system messages never alert.
                if(msg.isGroup() && msg.getMsgType() == MessageType.GROUP_SYSTEM_MESSAGE) {
                    flag = true;
                }

                // In the foreground only bNotify is set for the listeners; in the background a
                // system notification is posted.
                if(!flag) {
                    if(AppState.isForeground) {
                        bNotify = true;
                    }else {
                        showNotification(msg);
                    }
                }
            }
        }

        // An incoming message without a chat user id is matched to a known user by name and
        // avatar, and dropped with -1 when none matches; if either is empty it is stored without
        // an id.
        if(msg.getChatUserId() == null
                && msg.getFromOrTo() == FromOrTo.FROM_MSG) {
            if(StringUtil.isNotEmpty(msg.getChatUserAvatar()) &&
                    StringUtil.isNotEmpty(msg.getChatUserName())) {
                String chatUserId = chatUserDao.findChatUserId(msg.getChatUserName(), msg.getChatUserAvatar());
                if(chatUserId != null) {
                    msg.setChatUserId(chatUserId);
                }else {
                    return -1;
                }
            }
        }else {
            // Every other message refreshes the stored chat user record, including group id and
            // role.
            chatUserDao.addChatUser(msg.getChatUserHxId(), msg.getChatUserId(), msg.getChatUserName(),
                    msg.getChatUserAvatar(), msg.getChatUserAuth(), msg.getChatUserVipLevel(), msg.getGroupId(), msg.getGroupRole());
        }

        MCLog.debug(LOG_TAG, "addChatMsg===");
        // Built before storing; for audio and video this also starts the media download.
        String summary = buildMsgSummary(msg);
        // A match status other than -1 and 0 is reported, status 1 as 1 and any other as 2;
        // newNoticeListener must be set on this path.
        if (msg instanceof LoveMsg) {
            if (msg.getMatch_status() != -1 && msg.getMatch_status() != 0) {
                newNoticeListener.notiLove(msg.getMatch_status() == 1? 1 : 2, msg);
            }
        }
        // The stored read state is null (read) only when the app is in the foreground and the
        // message's chat user id equals currentChatUserId; otherwise "message_not_read".
        if(currentChatUserId != null && AppState.isForeground) {
            if(currentChatUserId.equals(msg.getChatUserId())) {
                msg.setChatMsgReadState(null);
            }else {
                msg.setChatMsgReadState("message_not_read");
            }
        }else {
            msg.setChatMsgReadState("message_not_read");
        }
        long id = chatMsgDao.addChatMsg(msg);
        String chatUserId;
        if(!msg.isGroup()) {
            chatUserId = msg.getChatUserId();
        }else {
            chatUserId = msg.getGroupId();
        }

        // Rank change messages get their own summary: owner name, board, a rise text for a
        // positive change and a fall text otherwise, then the absolute change; e.g. change -3 on
        // the local wealth board reads as a fall of 3 places.
        if (msg.getMsgType() == MessageType.GROUP_TOP_SELLING_MESSAGE) {
            GroupTopSellingMsg topSellingMsg = (GroupTopSellingMsg) msg;
            int chang = topSellingMsg.getRank().getChange();
            String swap = null;
            if (chang > 0) {
                swap = "上升了";
            } else {
                swap = "下降了";
            }

            String rank = null;
            switch (topSellingMsg.getRank().getType()) {
                case RANK_WEALTH_LOCAL:
                    rank = "本地财富榜";
                    break;
                case RANK_WEALTH_WORLD:
                    rank = "全球财富榜";
                    break;
                case RANK_CHARM_LOCAL:
                    rank = "本地魅力榜";
                    break;
                case RANK_CHARM_WORLD:
                    rank = "全球魅力榜";
                    break;
                default:
                    break;
            }

            int absChange = Math.abs(topSellingMsg.getRank().getChange());
            summary = new StringBuilder(String.valueOf(topSellingMsg.getOwner().getNickname()))
                    .append(rank).append(swap).append(absChange).append("名").toString();
        }
        // Announcement messages carry lock value 2 into their history row.
        if(chatUserId.equals(ANNOUNCEMENT)) {
            msg.setIs_Lock(2);
        }

        // The first message of a chat creates its history row; group rows take the group name and
        // avatar, with no auth and no VIP level.
        if(!chatHistoryDao.IsChatHistoryExisted(userManager.getCurrentUser().getUid(), chatUserId)) {
			ChatHistory chatHistory = new ChatHistory();
			chatHistory.setHxId(msg.getChatUserHxId());
			chatHistory.setUid(userManager.getCurrentUser().getUid());
			chatHistory.setChatUserId(chatUserId);
			chatHistory.setLatestMessage(summary);
			chatHistory.setLatestTime(msg.getChatTime());
            if(msg instanceof FlowerMsg) {
                chatHistory.setFlower_type(((FlowerMsg) msg).getFlowerType());
            }
			if(msg.isGroup()) {
				chatHistory.setGroup(true);
				chatHistory.setAvatar(msg.getGroupAvatar());
				chatHistory.setNickName(msg.getGroupName());
				chatHistory.setAuthState(0);
				chatHistory.setVipLevel(VIPLevel.NOTVIP.value());
                chatHistory.setIs_Lock(msg.getIs_Lock());
            }else {
				chatHistory.setGroup(false);
				chatHistory.setAvatar(msg.getChatUserAvatar());
				chatHistory.setNickName(msg.getChatUserName());
				chatHistory.setAuthState(msg.getChatUserAuth());
                chatHistory.setVipLevel(msg.getChatUserVipLevel());
            }
			// A new row starts with 1 unread for an incoming message and 0 for an outgoing one.
			if(msg.getFromOrTo() == FromOrTo.FROM_MSG) {
			    chatHistory.setUnreadMsgCount(1);
            }else {
            	chatHistory.setUnreadMsgCount(0);
            }
			chatHistoryDao.AddChatHistory(chatHistory);
		}else {
            // Group system messages do not add to the unread count
            if(msg.getMsgType().value() == MessageType.GROUP_SYSTEM_MESSAGE.value()) {
            	bFlag = false;
            }
            // Existing rows get the summary, time, lock value and unread flag; flowers also pass
            // their flower type, other messages NORMAL_FLOWER.
            if (msg instanceof FlowerMsg) {
                chatHistoryDao.updateChatHistoryByReceive(
                        msg.getUserId(),
                        chatUserId,
                        summary,
                        bFlag,
                        msg.getChatTime(),
                        msg.is_Lock, ((FlowerMsg) msg).getFlowerType());
            } else {
                chatHistoryDao.updateChatHistoryByReceive(
                        msg.getUserId(),
                        chatUserId,
                        summary,
                        bFlag,
                        msg.getChatTime(),
                        msg.is_Lock, FlowerSendViewDimBg.FlowerType.NORMAL_FLOWER);
            }

        }

        // A group flower addressed to the current user is reported to groupFlowerListener while
        // the app is in the foreground.
        if (msg instanceof GroupFlowerMsg
                && AppState.isForeground
                && msg.getTo_uid() != null
                && userManager.getCurrentUser().getUid().equals(msg.getTo_uid())
                && msg.isGroup()
                && groupFlowerListener != null) {
            groupFlowerListener.onCallbackGroupSend((GroupFlowerMsg) msg);
        }

        // One-to-one flowers whose type value is not 1 update the exchange record: incoming ones
        // pass the flower, outgoing ones null.
        if (msg.getMsgType() == MessageType.FLOWER_MESSAGE
                && ((FlowerMsg) msg).getFlowerType().value() != 1) {
            if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
                FlowerMsg flowerMsg = (FlowerMsg)msg;
                chatHistoryDao.updateFlowerExchanged(msg.getUserId(), msg.getChatUserId(), flowerMsg);
            } else {
                chatHistoryDao.updateFlowerExchanged(msg.getUserId(), msg.getChatUserId(), null);
            }
        }
        MCLog.debug(LOG_TAG, "messageReadedOrReceive===");
        // bNotify reaches notifyMsgChanged as its second argument; offline messages skip the
        // listeners completely.
        if(!isOffline) {
            notifyMsgChanged(msg, bNotify);
        }
        return id;
    }

    /**
     * Short text for history rows and notifications: fixed labels for image, audio, video and
     * location, texts with the count for flowers, the content for text. Audio and video also queue
     * a media download by name, so each call has that side effect.
     */
    private String buildMsgSummary(ChatMsg msg) {
        String summary;
        switch (msg.getMsgType()) {
            case FLOWER_MESSAGE:
                FlowerMsg flowerMsg = (FlowerMsg) msg;
                if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
                    // Incoming and outgoing flowers use opposite wording, e.g. 3 incoming flowers
                    // read as "TA gave you 3 flowers".
                    summary = "TA送给你了" + flowerMsg.getCount() + "朵花";
                } else {
                    summary = "你送给TA了" + flowerMsg.getCount() + "朵花";
                }
                break;
            case IMAGE_MESSAGE:
                summary = "[图片]";
                break;
            case AUDIO_MESSAGE:
                AudioMsg audioMsg = (AudioMsg) msg;
                String name = audioMsg.getName();
                MediaDownloader.loadMediaAsync(name, ImageUrlUtil.getVoiceUrl(name));

                summary = "[语音]";
                break;
            case VIDEO_MESSAGE:
                VideoMsg videoMsg = (VideoMsg) msg;
                String videoName = videoMsg.getName();
                MediaDownloader.loadMediaAsync(videoName, ImageUrlUtil.getVideoUrl(videoName));
                summary = "[视频]";
                break;
            case LOCATION_MESSAGE:
                summary = "[位置]";
                break;
            case GROUP_ACT_MESSAGE:
                summary = msg.getContent();
                break;
            case GROUP_ACTIVITY_MESSAGE:
                summary = msg.getGroupAInviteContent();
                break;
            case GROUP_FLOWER_MESSAGE:
                // In groups the sender name is shown only for an incoming flower whose manager_uid
                // is the current user, as name:[5 flowers]; otherwise just [5 flowers].
                if(msg.isGroup()) {
                    GroupFlowerMsg flower = (GroupFlowerMsg) msg;
                    if(msg.getFromOrTo() == FromOrTo.FROM_MSG && flower.getManager_uid() != null && flower.getManager_uid().equals(userManager.getCurrentUser().getUid())){
                        summary = new StringBuilder(String.valueOf(flower.getChatUserName())).append(":[").append(flower.getCount()).append("朵花]").toString();
                    }else{
                        summary = new StringBuilder("[").append(flower.getCount()).append("朵花]").toString();
                    }
                }else {
                    FlowerMsg flowerMsg2 = (FlowerMsg) msg;
                    if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
                        summary = "TA送给你了" + flowerMsg2.getCount() + "朵花";
                    } else {
                        summary = "你送给TA了" + flowerMsg2.getCount() + "朵花";
                    }
                }
                break;
            case NORMAL_MESSAGE:
            case RECEIVE_MESSAGE:
            case SENDBOX_MESSAGE:
            case THANKS_MESSAGE:
            case GROUP_SYSTEM_MESSAGE:
            default:
                summary = msg.getContent();
                break;
        }

        // Other group messages get "sender: " in front, with the current user's nickname for
        // outgoing ones; group system and group flower texts stay as they are.
        if(msg.isGroup() && msg.getMsgType() != MessageType.GROUP_SYSTEM_MESSAGE
                && msg.getMsgType() != MessageType.GROUP_FLOWER_MESSAGE) {
            if(msg.getFromOrTo() == FromOrTo.FROM_MSG) {
                summary = new StringBuilder(String.valueOf(msg.getChatUserName())).append(": ")
                        .append(summary).toString();
            }else {
                summary = new StringBuilder(String.valueOf(userManager.getCurrentUser().getNickName())).append(": ")
                        .append(summary).toString();
            }
        }
        return summary;
    }

    /**
     * Posts the system notification for a message. With the user's show-detail setting 1 it shows
     * the chat or group name and the summary; otherwise a generic text under the app's fixed
     * title.
     */
    private void showNotification(ChatMsg msg) {
		String content = null;
		int showDetail = 1;
		if (null != userManager) {
			notifyFlag = 1;
			showDetail = userManager.getCurrentUser().getShowDetail();
			if (1 != showDetail)
                content = "您收到了一条新消息";
		}
        Intent intent = new Intent(MainApplication.getInstance(), MainActivity.class);
		Bundle bundle = new Bundle();
		// The extras tell MainActivity the launch came from a message and which chat to open.
		bundle.putInt("FROM", PushType.MESSAGE.value());
        if(msg.isGroup()) {
            bundle.putString("from_uid", msg.getGroupId());
            bundle.putString("from_nickname", msg.getGroupName());
            bundle.putString("hx_id", msg.getChatUserHxId());
            bundle.putBoolean("is_group", msg.isGroup());
        }else {
            bundle.putString("from_uid", msg.getChatUserId());
            bundle.putString("from_nickname", msg.getChatUserName());
            bundle.putString("hx_id", msg.getChatUserHxId());
            bundle.putBoolean("is_group", msg.isGroup());
        }
        intent.putExtras(bundle);
		// Request code 0 with FLAG_UPDATE_CURRENT and notification id 5 mean each new message
		// replaces the previous notification and its extras.
		pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String title = "摩擦";
		// With details on, the summary is built here, which for audio and video also starts a
		// download.
		if (1 == showDetail)
			content = buildMsgSummary(msg);
		String alertTicketStr;
        if (msg.isGroup()) {
            title = (1 == showDetail ? msg.getGroupName() : "摩擦");
            alertTicketStr = content;
		} else {
			title = (1 == showDetail ? msg.getChatUserName() : "摩擦");
            // One-to-one tickers put the sender name in front; group tickers show the content
            // only.
            alertTicketStr = msg.getChatUserName() + ":" + content;
		}
        Notification notification = new NotificationCompat.Builder(MainApplication.getInstance())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.setContentText(content)
				.setContentTitle(title)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setLargeIcon(BitmapUtil.decodeResource(MainApplication.getInstance(), R.drawable.ic_launcher))
				.setOngoing(false).setUsesChronometer(false)
                .setTicker(alertTicketStr).setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_launcher, 0).build();
		// Looked up once and kept for later notifications.
		if (notificationManager == null)
			notificationManager = (NotificationManager) MainApplication.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(5, notification);
	}

	/**
	 * Outgoing text message template with current user info, TO_MSG, SENDING and the chat from
	 * chatUserBean, so enterChatting must have run first.
	 */
	public ChatMsg createChatMsg() {
		ChatMsg msg = new ChatMsg();
		msg.setUserId(userManager.getCurrentUser().getUid());
        msg.setSex(userManager.getCurrentUser().getSex());
        msg.setBirthday(userManager.getCurrentUser().getBirthDay());
		msg.setChatTime(new Date());
		msg.setFromOrTo(FromOrTo.TO_MSG);
		msg.setMsgState(MessageState.SENDING);
		msg.setReplyState(ReplyState.NONE);
        msg.setChatUserInfo(chatUserBean);
        User user = userManager.getCurrentUser();
        // The sender's role is only attached in group chats.
        if(chatUserBean.isGroup()){
            msg.setGroupRole(user.getGroupLevel(chatUserBean.getCurChatUserId()));
        }
        return msg;
	}

    /**
     * Outgoing one-to-one flower template; a single flower gets a random color from 1 to 5
     * (nextInt(5) + 1), any other count color 0. It starts as NOREPLY and still needs
     * setupFlowerMsg for cost id and key.
     */
    public FlowerMsg createFlowerMsg(int countFlower) {
		FlowerMsg msg = new FlowerMsg();
        int flower_color = 0;
        if (countFlower == 1) {
            flower_color = new Random().nextInt(5) + 1;
        }
        msg.setCount(countFlower);
        msg.setColor(flower_color);
        msg.setSex(userManager.getCurrentUser().getSex());
        msg.setBirthday(userManager.getCurrentUser().getBirthDay());
        msg.setUserId(userManager.getCurrentUser().getUid());
		msg.setChatTime(new Date());
		msg.setFromOrTo(FromOrTo.TO_MSG);
		msg.setMsgState(MessageState.SENDING);
		msg.setReplyState(ChatMsg.ReplyState.NOREPLY);
		msg.setChatUserInfo(chatUserBean);
        msg.setTo_nickname(chatUserBean.getCurChatUserName());
        msg.setTo_uid(chatUserBean.getCurChatUserId());
        // Unlike the group variant, the group level is looked up even outside groups.
        msg.setGroupRole(userManager.getCurrentUser().getGroupLevel(chatUserBean.getCurChatUserId()));
        return msg;
	}

    /**
     * Group flower template with the same color rule as createFlowerMsg, reply state NONE and the
     * role only inside groups.
     */
    public GroupFlowerMsg createGroupFlowerMsg(int countFlower) {
        GroupFlowerMsg msg = new GroupFlowerMsg();
        int flower_color = 0;
        if (countFlower == 1) {
            flower_color = new Random().nextInt(5) + 1;
        }
        msg.setSex(userManager.getCurrentUser().getSex());
        msg.setBirthday(userManager.getCurrentUser().getBirthDay());
        msg.setCount(countFlower);
        msg.setColor(flower_color);
        msg.setUserId(userManager.getCurrentUser().getUid());
        msg.setChatTime(new Date());
        msg.setFromOrTo(FromOrTo.TO_MSG);
        msg.setMsgState(MessageState.SENDING);
        msg.setReplyState(ChatMsg.ReplyState.NONE);
        msg.setChatUserInfo(chatUserBean);
        msg.setTo_nickname(chatUserBean.getCurChatUserName());
        msg.setTo_uid(chatUserBean.getCurChatUserId());
        User user = userManager.getCurrentUser();
        if(chatUserBean.isGroup()){
            msg.setGroupRole(user.getGroupLevel(chatUserBean.getCurChatUserId()));
        }
        return msg;
    }

    public ChatMsg createMediaMessage(MessageType type, String content, String locationContent) {
        return createMediaMsg(type, content, locationContent);
    }

    /**
     * Builds an outgoing media message from a local file path; the fill method names it by the
     * file's MD5 and records the path in PathCache. The content stays the local path, which
     * sendChatMsg reads again on resend.
     */
    public ChatMsg createMediaMsg(MessageType type, String content,
			String locationContent) {
        ChatMsg msg;
		switch (type) {
		case IMAGE_MESSAGE:
            msg = new ImageMsg();
            fillImageMsg((ImageMsg) msg, content);
            break;
		case AUDIO_MESSAGE:
            msg = new AudioMsg();
            fillAudioMsg((AudioMsg) msg, content);
            break;
		case VIDEO_MESSAGE:
            msg = new VideoMsg();
            fillVideoMsg((VideoMsg) msg, content);
            break;
		case LOCATION_MESSAGE:
            msg = new LocationMsg();
            // Must precede fillLocationMsg, which reads the coordinates from it.
            msg.setLocationInfo(locationContent);
            fillLocationMsg((LocationMsg) msg, content);
            break;
        default:
            msg = new ChatMsg();
        }
        msg.setSex(userManager.getCurrentUser().getSex());
        msg.setBirthday(userManager.getCurrentUser().getBirthDay());
        msg.setUserId(userManager.getCurrentUser().getUid());
		msg.setChatTime(new Date());
		msg.setMsgType(type);
		msg.setFromOrTo(FromOrTo.TO_MSG);
		msg.setMsgState(MessageState.SENDING);
		msg.setReplyState(ReplyState.NONE);
		msg.setChatUserInfo(chatUserBean);
        User user = userManager.getCurrentUser();
        if(chatUserBean.isGroup()){
            msg.setGroupRole(user.getGroupLevel(chatUserBean.getCurChatUserId()));
        }
        msg.setContent(content);
        return msg;
	}

    /**
     * The image name is the file's MD5, and PathCache maps that name back to the local file.
     */
    private void fillImageMsg(ImageMsg imsg, String imageName) {
        File imageFile = new File(imageName);
        String md5 = Md5Utils.fileMd5(imageFile);
        imsg.setName(md5); // md5 file
        imsg.setSize(BitmapUtil.getImageSize(imageName));
        PathCache.putPath(imsg.getName(), imageName);
    }

    /**
     * The file at locationName is named by its MD5 like an image; lat, lng and name come from the
     * location JSON, and a missing number gives NaN.
     */
    private void fillLocationMsg(LocationMsg msg, String locationName) {
        File imageFile = new File(locationName);
        String md5 = Md5Utils.fileMd5(imageFile);
        msg.setName(md5); // md5 file

        if (msg.getLocationInfo() != null) {
            JSONObject jsonobj;
            try {
                jsonobj = new JSONObject(msg.getLocationInfo());
                msg.setLatitude(jsonobj.optDouble("lat"));
                msg.setLongitude(jsonobj.optDouble("lng"));
                msg.setLocationName(jsonobj.optString("name"));
            } catch (JSONException e) {
                // Bad location JSON is only logged; the name and path are still set.
                e.printStackTrace();
            }
        }
        PathCache.putPath(msg.getName(), locationName);
    }

    private void fillAudioMsg(AudioMsg amsg, String audioName) {
        File audioFile = new File(audioName);
        String md5 = Md5Utils.fileMd5(audioFile);
        amsg.setName(md5); // md5 file
        PathCache.putPath(amsg.getName(), audioName);
        Uri uri = Uri.parse(audioName);
        if(uri != null) {
            // AudioPlayer's milliseconds are cut to whole seconds, e.g. 2500 gives "2".
            long i = AudioPlayer.getDuration(uri) / 1000L;
            amsg.setDuration(String.valueOf(i));
        }
    }

    /**
     * Reads size and duration with MediaPlayer; if it cannot open the file, the size stays 100x100
     * and the duration 0.
     */
    private void fillVideoMsg(VideoMsg vmsg, String videoName) {
        File videoFile = new File(videoName);
        String md5 = Md5Utils.fileMd5(videoFile);
        vmsg.setName(md5); // md5 file
        PathCache.putPath(vmsg.getName(), videoName);
        Uri uri = Uri.parse(videoName);

        int width = 100;
        int height = 100;
        long duration = 0;
        MediaPlayer player = MediaPlayer.create(MainApplication.getInstance(), uri);
        if (player != null) {
            width = player.getVideoWidth();
            height = player.getVideoHeight();
            duration = player.getDuration();
        }
        // The size text reads like "{640,480}".
        String size = String.format("{%d,%d}", width, height);
        vmsg.setSize(size); // w,h
        String time = DateUtil.formatDuration(duration);
        vmsg.setDuration(time);
        // The player is released only after every value was read.
        if (player != null) {
            player.release();
        }
    }

	/**
	 * Adds the sender's name, avatar, video auth state and VIP level to the outgoing JSON; a
	 * missing VIP level is sent as 0.
	 */
	private JSONObject addUserInfo(JSONObject json) {
		try {
			User currentUser = userManager.getCurrentUser();
			json.put("name", currentUser.getNickName());
			json.put("avatar", currentUser.getAvatar());
			json.put("authStatus", currentUser.getVideoAuth());
			if (currentUser.getVipLevel() != null) {
				json.put("level", currentUser.getVipLevel().value());
			} else {
				json.put("level", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

    /**
     * Signs an outgoing message: "key" is the MD5 hex of "myUid_chatUserId_costId_date" plus a
     * fixed suffix. The date is the current time in ms, or the date inside keyEncode when one is
     * given, and is also sent as "date" so the receiver can rebuild the key.
     */
    private JSONObject addSecureKey(JSONObject json, String costId, String keyEncode) {
        String date = String.valueOf(System.currentTimeMillis());
        // chatUserId comes from the IM client, so the target chat must already be entered; e.g.
        // uid "u1", chat "u2", cost id "0" and date "123" give "u1_u2_0_123" before the suffix.
        StringBuilder secureKey = new StringBuilder()
                .append(userManager.getCurrentUser().getUid()).append("_").append(imClient.getCurChatUserId()).append("_")
                .append(costId).append("_");
        if (StringUtil.isNotEmpty(keyEncode)) {
            date = extractDate(keyEncode);
        }
        secureKey.append(date);
        secureKey.append("_KEY_SALT_PLACEHOLDER");
        try {
            json.put("key", Md5Utils.md5HexString(secureKey.toString()));
            // rsa_key is only attached when a server key was given, as for flowers.
            if (StringUtil.isNotEmpty(keyEncode)) {
                json.put("rsa_key", keyEncode);
                json.put("date", date);
            } else {
                json.put("date", date);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Accepts an incoming message only if its key matches and was not seen before; flower and
     * group system messages must first pass verifyFlowerKey.
     */
    private boolean verifyReceivedMsg(ChatMsg msg) {
		String costId = "0";
        if (msg.getMsgType() == MessageType.FLOWER_MESSAGE) {
            // The cost id is read from a FlowerMsg built from the content.
            costId = new FlowerMsg(msg.getContent()).getCostId();
            if (!verifyFlowerKey(msg, costId)) {
                MCLog.error(LOG_TAG, "鲜花验证失败");
                return false;
            }
        } else if (msg.getMsgType() == MessageType.GROUP_SYSTEM_MESSAGE) {
            costId = "0";
            if (!verifyFlowerKey(msg, costId)) {
                MCLog.error(LOG_TAG, "群组消息验证失败");
                return false;
            }
        } else if(msg.getMsgType() == MessageType.GROUP_FLOWER_MESSAGE) {
            if(msg.isGroup()){
                costId = ((GroupFlowerMsg)msg).getCostId();
            } else {
                costId = ((FlowerMsg)msg).getCostId();
            }
            if(!verifyFlowerKey(msg, costId)) {
                MCLog.error(LOG_TAG, "群鲜花验证失败");
                return false;
            }
        }

        // Rebuilds "senderId_(groupId or myUid)_costId_dateEncode" plus the fixed suffix and
        // compares its MD5 with the message key.
        StringBuilder secureKey = new StringBuilder();

        secureKey.append(msg.getChatUserId());
        secureKey.append("_");
        if (msg.isGroup()) {
            secureKey.append(msg.getGroupId());
        } else {
            secureKey.append(userManager.getCurrentUser().getUid());
        }
        secureKey.append("_");
        secureKey.append(costId);
        secureKey.append("_");
        secureKey.append(msg.getDateEncode());

        MCLog.debug("MC", "===" + secureKey.toString());

        secureKey.append("_KEY_SALT_PLACEHOLDER");

        boolean result;
		// A matching key is recorded at once, so the same message arriving twice is rejected the
		// second time.
		if (Md5Utils.md5HexString(secureKey.toString())
				.equals(msg.getMsgKey())
				&& !messageVerifyDao.IsExisted(msg.getMsgKey())) {
			result = true;
			messageVerifyDao.AddKeyValue(msg.getMsgKey());
		}else {
            result = false;
        }
		return result;
	}

    /**
     * Compares the decrypted rsa key with "costId_senderId_(groupId or myUid)_dateEncode",
     * ignoring case.
     */
    private boolean verifyFlowerKey(ChatMsg msg, String costId) {
        StringBuilder sb = new StringBuilder();
        sb.append(costId).append("_").append(msg.getChatUserId()).append("_");
        if (msg.isGroup()) {
            sb.append(msg.getGroupId());
        } else {
            sb.append(userManager.getCurrentUser().getUid());
        }
        sb.append("_").append(msg.getDateEncode());

       String finalStr = CryptoUtil.decrypt(msg.getKeyEncode());

        MCLog.debug("MC", msg.getKeyEncode());
        MCLog.debug("MC", "decrypt : "+ finalStr);
        MCLog.debug("MC", "local : "+ sb.toString());
        MCLog.debug("MC", "local : "+ sb.length());

        // A longer decrypted text is cut to its tail of the same length, e.g. "x_5_a_b_9" against
        // "5_a_b_9" compares only "5_a_b_9"; a shorter one must match in full.
        if(finalStr.length() > sb.length()) {
            finalStr = finalStr.substring(finalStr.length() - sb.length(), finalStr.length());
        }
        MCLog.debug("MC", "finalStr : "+ finalStr);
        MCLog.debug("MC", "sb.toString() : "+ sb.toString());
        MCLog.debug("MC", "finalStr.equalsIgnoreCase(sb.toString()) : "+ finalStr.equalsIgnoreCase(sb.toString()));

        return finalStr.equalsIgnoreCase(sb.toString());
    }

    /**
     * Forwarded only when newNoticeListener is set.
     */
    public void notifyNewNotice(NewNotice notice, boolean isOffline) {
        if(newNoticeListener != null) {
            newNoticeListener.onNewNoticeCountCallback(notice, isOffline);
        }
    }

	public void setCommentFlowerListener(CommentFlowerListener commentFlowerListener){
		this.commentFlowerListener = commentFlowerListener;
	}

	/**
	 * Recounts the user's unread total from the DAO on each call; msgReceiveListener only hears
	 * non-null messages.
	 */
	public void notifyMsgChanged(ChatMsg msg, boolean isOffline) {
        if(unreadListener != null) {
            unreadListener.onNoreadMsgCountChanged(chatHistoryDao.getUnreadCount(userManager.getCurrentUser()
                            .getUid()), isOffline);
        }
        if(msgReceiveListener != null && msg != null) {
            msgReceiveListener.onMsgReceiver(msg);
        }
	}

    /**
     * Server first: if addSayHi throws, nothing is stored locally. Type 0 marks a greeting.
     */
    public void sendSayHi(String chatUserHxId, String fromUid, String chatUserId, String chatUserAvatar, String chatUserName, int chatUserAuth, int vipLevel) throws MCException{
        messageRest.addSayHi(fromUid, chatUserId);
        saveSentSayHi(chatUserHxId, chatUserId, chatUserAvatar, chatUserName, chatUserAuth, vipLevel, 0);
        updateSendBox(chatUserName, 0);
    }

    /**
     * Same flow with type 1, the video verification invitation.
     */
    public void sendSayHiVideoInvite(String chatUserHxId, String fromUid, String chatUserId, String chatUserAvatar, String chatUserName, int chatUserAuth, int vipLevel) throws MCException {
        messageRest.addSayHiVideoInvite(fromUid, chatUserId);
        saveSentSayHi(chatUserHxId, chatUserId, chatUserAvatar, chatUserName, chatUserAuth, vipLevel, 1);
        updateSendBox(chatUserName, 1);
    }

    /**
     * Fetches one page of the receive box; parsing also refreshes the receive box row.
     */
    public List<ChatSayHiBean> getSayHiList(String uid,int page, int pageSize) throws MCException{
        String result = messageRest.getChatReceiveBoxList(uid, page, pageSize);
        return parseSayHiList(result);
    }

    /**
     * Same as getSayHiList but read from the REST client's cache.
     */
    public List<ChatSayHiBean> getCachedSayHiList(String uid){
        String result = messageRest.getChatReceiveBoxListFromCache(uid);
        return parseSayHiList(result);
    }

    /** forgets the say-hi list kept by the REST client (key RECEIVEBOX) */
    public void clearSayHiCache(String uid) {
        tempCache.putCacheValue(uid, "RECEIVEBOX", "", null);
    }

    public Date getReceiveBoxRefreshTime(String uid){
        return messageRest.getChatReceiveBoxListRefreshTime(uid);
    }

    public Date getSystemBoxRefreshTime(String uid){
        return messageRest.getChatSystemBoxListRefreshTime(uid);
    }

    /**
     * Parses say-hi JSON into beans; a JSON or date error stops parsing and returns the entries
     * read so far.
     */
    private List<ChatSayHiBean> parseSayHiList(String result) {
        List<ChatSayHiBean> sayHiBeans = new ArrayList<>();
        if(!StringUtil.isEmpty(result)) {
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            try {
                jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    ChatSayHiBean sayHiBean = new ChatSayHiBean();
                    sayHiBean.setUid(jsonObject.optString("uid"));
                    sayHiBean.setHxId(jsonObject.optString("hx_id"));
                    sayHiBean.setTo_uid(jsonObject.optString("to_uid"));
                    sayHiBean.setIs_read(jsonObject.optInt("is_read"));
                    // create_time must match "yyyy-MM-dd HH:mm:ss".
                    sayHiBean.setCreate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.optString("create_time")));
                    sayHiBean.setSex(jsonObject.optInt("sex"));
                    sayHiBean.setAvatar(jsonObject.optString("avatar"));
                    sayHiBean.setNickname(jsonObject.optString("nickname"));
                    sayHiBean.setIs_auth(jsonObject.optInt("is_auth"));
                    sayHiBean.setIs_vip(jsonObject.optInt("level"));
                    sayHiBean.setType(jsonObject.optInt("type"));
                    sayHiBeans.add(sayHiBean);
                    if (i == 0) {
                        // 用第一条记录更新收信箱信息
                        updateReceiveBox(0, jsonObject.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return sayHiBeans;
    }

    /**
     * Writes the receive box row from one say-hi JSON and the given unread count, creating the row
     * if missing; if the JSON does not parse the row is left alone, but the unread total is still
     * pushed to the listener.
     */
    public void updateReceiveBox(int mUnReadMessageCount, String result) {
        ChatHistory chatHistory = createBaseHistory();
        chatHistory.setGroup(false);
        chatHistory.setChatUserId(RECEIVE_BOX);
        chatHistory.setNickName(MainApplication.getInstance().getResources().getString(R.string.chat_receivebox));
        ChatSayHiBean bean = parseSayHiBean(result);
        chatHistory.setUnreadMsgCount(mUnReadMessageCount);
        if (bean != null) { // 更新最近消息，更新时间
            if (bean.getType() == 1) {
                chatHistory.setLatestMessage(
                        new StringBuilder(String.valueOf(bean.getNickname()))
                                .append("邀请了你进行视频认证")
                                .toString());
            } else {
                chatHistory.setLatestMessage(
                        new StringBuilder(String.valueOf(bean.getNickname()))
                                .append("给你打了个招呼~")
                                .toString());
            }
            chatHistory.setLatestTime(bean.getCreate_time());
            if (!chatHistoryDao.IsChatHistoryExisted(chatHistory.getUid(), RECEIVE_BOX)) {
                chatHistoryDao.AddChatHistory(chatHistory);
            } else {
                chatHistoryDao.updateChatHistoryByUnread(chatHistory.getNickName(),
                        chatHistory.getUid(), RECEIVE_BOX,
                        chatHistory.getLatestMessage(), mUnReadMessageCount,
                        chatHistory.getLatestTime());
            }
        }
        if (unreadListener != null && userManager.getCurrentUser() != null) {
            unreadListener.onNoreadMsgCountChanged(chatHistoryDao.getUnreadCount(userManager
                    .getCurrentUser().getUid()), false);
        }
    }

    /**
     * Stores a received say-hi as a RECEIVE_MESSAGE through addInBoxMsg and records the sender; an
     * existing history row of that sender is updated without raising unread, and none is created.
     */
    public void saveSayHi(String chatUserHxId, String chatUserId, String chatUserAvatar, String chatUserName, int chatUserAuth, Date chatTime, int type, int sex) {
        ChatMsg msg = new ChatMsg();
        msg.setUserId(userManager.getCurrentUser().getUid());
        msg.setSex(sex);
        msg.setChatUserId(chatUserId);
        msg.setChatUserAvatar(chatUserAvatar);
        msg.setChatUserName(chatUserName);
        msg.setChatUserAuth(chatUserAuth);
        msg.setChatTime(chatTime);
        msg.setFromOrTo(FromOrTo.FROM_MSG);
        msg.setMsgState(MessageState.SUCESSED);
        msg.setReplyState(ReplyState.NONE);
        msg.setMsgType(MessageType.RECEIVE_MESSAGE);
        msg.setType(type);
        msg.setGroup(false);
        if (type == 1) { // 视频认证邀请
            msg.setContent("Ta邀请了你进行视频认证");
        } else {
            msg.setContent("Hi~");
        }
        chatMsgDao.addInBoxMsg(msg);
        addChatUser(chatUserHxId, chatUserId, chatUserName, chatUserAvatar, chatUserAuth, 0, "", 0);
        if (chatHistoryDao.IsChatHistoryExisted(userManager.getCurrentUser().getUid(), msg.getChatUserId())) {
            if (msg instanceof FlowerMsg) {
                chatHistoryDao.updateChatHistoryByReceive(userManager.getCurrentUser().getUid(),
                        msg.getChatUserId(), msg.getContent(), false, msg.getChatTime(), msg.getIs_Lock(), ((FlowerMsg) msg).getFlowerType());
            } else {
                chatHistoryDao.updateChatHistoryByReceive(userManager.getCurrentUser().getUid(),
                        msg.getChatUserId(), msg.getContent(), false, msg.getChatTime(), msg.getIs_Lock(), FlowerSendViewDimBg.FlowerType.NORMAL_FLOWER);
            }
        }
    }

    /**
     * Returns null for an empty string or any JSON or date error.
     */
    private ChatSayHiBean parseSayHiBean(String result){
        JSONObject sayHiBeanObj = null;
        ChatSayHiBean sayHiBean = null;
        if (StringUtil.isNotEmpty(result)) {
            try {
                sayHiBeanObj = new JSONObject(result);
                sayHiBean = new ChatSayHiBean();
                sayHiBean.setUid(sayHiBeanObj.optString("uid"));
                sayHiBean.setTo_uid(sayHiBeanObj.optString("to_uid"));
                sayHiBean.setIs_read(sayHiBeanObj.optInt("is_read"));
                sayHiBean.setCreate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(sayHiBeanObj.optString("create_time")));
                sayHiBean.setAvatar(sayHiBeanObj.optString("avatar"));
                sayHiBean.setNickname(sayHiBeanObj.optString("nickname"));
                sayHiBean.setIs_auth(sayHiBeanObj.optInt("is_auth"));
                sayHiBean.setType(sayHiBeanObj.optInt("type"));
            } catch (JSONException e) {
                e.printStackTrace();
                sayHiBean = null;
            } catch (ParseException e) {
                e.printStackTrace();
                sayHiBean = null;
            }
        }
        return sayHiBean;
    }

    /**
     * Stores a sent say-hi as a SENDBOX_MESSAGE with the partner's vip level, records the partner,
     * and updates an existing history row without raising unread.
     */
    public void saveSentSayHi(String chatUserHxId, String chatUserId, String chatUserAvatar, String chatUserName,
                               int chatUserAuth, int vipLevel, int type) {
        ChatMsg msg = new ChatMsg();
        msg.setUserId(userManager.getCurrentUser().getUid());
        msg.setSex(userManager.getCurrentUser().getSex());
        msg.setBirthday(userManager.getCurrentUser().getBirthDay());
        msg.setChatUserId(chatUserId);
        msg.setChatUserHxId(chatUserHxId);
        msg.setChatUserAvatar(chatUserAvatar);
        msg.setChatUserName(chatUserName);
        msg.setChatUserAuth(chatUserAuth);
        msg.setChatTime(new Date());
        msg.setFromOrTo(FromOrTo.TO_MSG);
        msg.setMsgState(MessageState.SUCESSED);
        msg.setReplyState(ReplyState.NONE);
        msg.setMsgType(MessageType.SENDBOX_MESSAGE);
        msg.setType(type);
        if (type == 1) { // 视频认证邀请
            msg.setContent("你邀请了Ta进行视频认证");
        } else {
            msg.setContent("Hi~");
        }
        msg.setChatUserVipLevel(vipLevel);
        chatMsgDao.addInBoxMsg(msg);
        addChatUser(chatUserHxId, chatUserId, chatUserName, chatUserAvatar, chatUserAuth, 0, "", 0);
        if (chatHistoryDao.IsChatHistoryExisted(userManager.getCurrentUser().getUid(), msg.getChatUserId())) {
            chatHistoryDao.updateChatHistoryByReceive(userManager.getCurrentUser().getUid(),
                    msg.getChatUserId(), msg.getContent(), false, msg.getChatTime(), msg.is_Lock);
        }
    }

    /**
     * Sets the send box summary to the latest greeting or invitation at the current time, creating
     * the row if missing.
     */
    public void updateSendBox(String chatUserName, int type) {
        ChatHistory chatHistory = createBaseHistory();
        chatHistory.setChatUserId(SEND_BOX);
        chatHistory.setGroup(false);
        chatHistory.setNickName(MainApplication.getInstance().getResources().getString(R.string.chat_sendbox));
        if (type == 1) {
            chatHistory.setLatestMessage("你邀请了" + chatUserName + "进行视频认证");
        } else {
            chatHistory.setLatestMessage("你给" + chatUserName + "打了个招呼~");
        }
        chatHistory.setUnreadMsgCount(0);
        if (!chatHistoryDao.IsChatHistoryExisted(chatHistory.getUid(), SEND_BOX)) {
            chatHistoryDao.AddChatHistory(chatHistory);
        } else {
            chatHistoryDao.updateChatHistoryByUnread(chatHistory.getNickName(),
                    chatHistory.getUid(), SEND_BOX,
                    chatHistory.getLatestMessage(), 0,
                    new Date());
        }
    }
    public List<ChatSayHiBean> getSendBoxList(int type) {
        return chatMsgDao.getSendBoxList(type);
    }

    /**
     * Blank history row for the current user, or for "VISITOR_ID" when nobody is logged in.
     */
    private ChatHistory createBaseHistory() {
        ChatHistory chatHistory = new ChatHistory();
        if (userManager.getCurrentUser() != null) {
            chatHistory.setUid(userManager.getCurrentUser().getUid());
        } else {
            chatHistory.setUid("VISITOR_ID");
        }
        chatHistory.setAvatar("");
        chatHistory.setAuthState(0);
        chatHistory.setLatestMessage("");
        chatHistory.setUnreadMsgCount(0);
        return chatHistory;
    }

    public void delSayHiAll(String userId) throws MCException {
        messageRest.delSayHiAll(userId);
    }

    public void deleteSayHi(String userId, String uId, int type) throws MCException {
        messageRest.delSayHi(userId, uId, type);
    }

    public void replySayHi(String userId, String uId) throws MCException {
        messageRest.replySayHi(userId, uId);
    }

    /**
     * Deletes by row id and refreshes the send box summary.
     */
    public void deleteChatMsgById(int id) {
        chatMsgDao.deleteChatMsgById(id);
        refreshSendBoxHistory();
    }

    /** the thank-you message that answers received flowers */
    public ChatMsg sendTeachingMessage() {
        // Stored and shown locally through saveReceivedMsg as an outgoing message; the IM client
        // is not called here.
        ChatMsg msg = createChatMsg();
        msg.setContent("谢谢你的花~");
        msg.setMsgType(MessageType.THANKS_MESSAGE);
        saveReceivedMsg(msg, false);
        return msg;
    }

    public void updateMessageState(long id, MessageState newState) {
        chatMsgDao.updateMessageState(id, newState);
    }

    public String getChatUserAvatar(String chatUserId){
        return chatHistoryDao.getChatUserAvatar(chatUserId);
    }

    public String getAvatar(String chatUserId) {
        return getChatUserAvatar(chatUserId);
    }

    /** the chat partner as the server knows it (name, avatar, follow state, hx id) */
    public ChatUserBean getChatUserInfo(String myUid, String chatUserId) throws MCException{
        // A reply that is not JSON gives null after logging; otherwise the bean is built and its
        // values are written to history and the chat user store.
        String result = messageRest.getChatUserBeanInfo(myUid, chatUserId);
        JSONObject chatObjJson = null;
        ChatUserBean chatUserBean = null;
        try {
            chatObjJson = new JSONObject(result);
            chatUserBean = new ChatUserBean();
            chatUserBean.setCurChatUserName(chatObjJson.optString("nickname"));
            chatUserBean.setCurChatUserAvatar(chatObjJson.optString("avatar"));
            chatUserBean.setCurChatUserAuthState(chatObjJson.optInt("is_auth"));
            // The numeric level is mapped through VIPLevel.valueOf.
            chatUserBean.setCurChatUserVipLevel(VIPLevel.valueOf(chatObjJson.optInt("level")));
            chatUserBean.setFav(chatObjJson.optInt("isFav"));
            chatHistoryDao.updateChatUserInfo(chatUserId, chatUserBean.getCurChatUserName(), chatUserBean.getCurChatUserAvatar(),
                    chatUserBean.getCurChatUserAuthState(), chatUserBean.getCurChatUserVipLevel().value());
            chatUserBean.setCurChatHxId(chatObjJson.optString("hx_id"));
            addChatUser(chatUserBean.getCurChatHxId(), chatUserId, chatUserBean.getCurChatUserName(), chatUserBean.getCurChatUserAvatar(), chatUserBean.getCurChatUserAuthState(),
                    chatUserBean.getCurChatUserVipLevel().value(), "", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatUserBean;
    }

    public ChatUser getChatUserInfo(String chatUserId) {
        return chatUserDao.getChatUserInfo(chatUserId);
    }
    public void addChatUser(String chatUserHxId, String chatUserId, String chatUserName,
                            String chatUserAvatar, int chatUserAuth, int vip, String groupId, int groupRole) {
        chatUserDao.addChatUser(chatUserHxId, chatUserId, chatUserName, chatUserAvatar, chatUserAuth,
                vip, groupId, groupRole);
    }

    /**
     * Writes the system box row with the notice text, the notice's unread count and its time, then
     * pushes the new unread total; a null notice does nothing.
     */
    public void saveGroupNotice(GroupNotice notice, boolean isOffline) {
        if(notice != null) {
            ChatHistory chatHistory = createBaseHistory();
            chatHistory.setChatUserId(SYSTEM_BOX);
            chatHistory.setNickName(MainApplication.getInstance().getResources().getString(R.string.chat_systembox));
            chatHistory.setUnreadMsgCount(notice.getUnReadNum());
            chatHistory.setLatestMessage(buildGroupNoticeText(notice, isOffline));
            chatHistory.setLatestTime(notice.getCreateTime());
            if (!chatHistoryDao.IsChatHistoryExisted(chatHistory.getUid(),
                    SYSTEM_BOX)) {
                chatHistoryDao.AddChatHistory(chatHistory);
            } else {
                chatHistoryDao.updateChatHistoryByUnread(chatHistory.getNickName(),
                        chatHistory.getUid(), SYSTEM_BOX,
                        chatHistory.getLatestMessage(), notice.getUnReadNum(),
                        chatHistory.getLatestTime());
            }
            if (unreadListener != null && userManager.getCurrentUser() != null) {
                unreadListener.onNoreadMsgCountChanged(chatHistoryDao.getUnreadCount(userManager
                        .getCurrentUser().getUid()), false);
            }
        }
    }

    /**
     * Text of a group notice for the system box; some types also delete the group's chat. Notices
     * flagged not to show give an empty text.
     */
    private String buildGroupNoticeText(GroupNotice notice, boolean isOffline) {
        String groupNoticeText = "";
        if(notice == null || notice.isNotShowInSystemBox()) {
            return "";
        }
        GroupInfo group = notice.getGroup();
        Person appliction = notice.getUser();
        // The notice's to-user supplies the name for manager changes and the create status checked
        // below.
        User inviter = notice.getToUser();
        switch (notice.getType()){
            case APPLY:
                groupNoticeText = String.format("%s申请加入群组%s", appliction.getNickName(),group.getNickname());
                break;
            case QUIT:
                groupNoticeText = String.format("%s已退出群组%s", appliction.getNickName(),group.getNickname());
                // When the current user left or was removed while offline, the group's chat is
                // deleted locally.
                if(isOffline && appliction.getUid().equalsIgnoreCase(userManager.getCurrentUser().getUid())) {
                    deleteChatHistory(userManager.getCurrentUser().getUid(), group.getGroupID(), true);
                }
                break;
            case KICKEDOUT:
                groupNoticeText = String.format("%s已被移出群组%s", appliction.getNickName(),group.getNickname());
                if(isOffline && appliction.getUid().equalsIgnoreCase(userManager.getCurrentUser().getUid())) {
                    deleteChatHistory(userManager.getCurrentUser().getUid(), group.getGroupID(), true);
                }
                break;
            case SET_MANAGER:
                // For role MANAGER the named user is the to-user, for MASTER the acting user; any
                // other role leaves the text empty.
                if (group.getRole() == GroupRole.MANAGER.value()) {
                    groupNoticeText = String.format("%s已被设置为群组%s的管理员", inviter.getNickName(), group.getNickname());
                }
                if (group.getRole() == GroupRole.MASTER.value()) {
                    groupNoticeText = String.format("%s已被设置为群组%s的管理员", appliction.getNickName(), group.getNickname());
                }
                break;
            case REMOVE_MANAGER:
                if (group.getRole() == GroupRole.MANAGER.value()) {
                    groupNoticeText = String.format("%s已被取消群组%s的管理员权限", inviter.getNickName(), group.getNickname());
                }
                if (group.getRole() == GroupRole.MASTER.value()) {
                    groupNoticeText = String.format("%s已被取消群组%s的管理员权限", appliction.getNickName(), group.getNickname());
                }
                break;
            case INVITE:
                groupNoticeText = String.format("%s邀请你加入群组 %s", appliction.getNickName(),group.getNickname());
                break;
            case INVITE_APPLY:
                groupNoticeText = String.format("%s受邀申请加入群组%s", appliction.getNickName(),group.getNickname());
                break;
            case NETER:
                // The join status picks the agree, reject or pending text; other statuses give an
                // empty text.
                if(notice.getStatus() == GroupApplyStatus.APPLY_AGREE){
                    groupNoticeText = String.format("%s已加入群组%s", appliction.getNickName(),group.getNickname());
                } else if(notice.getStatus() == GroupApplyStatus.APPLY_REJECT){
                    groupNoticeText = String.format("%s申请加入群组 %s 被拒绝了，再去逛逛其他群组吧",appliction.getNickName(), group.getNickname());
                } else if(notice.getStatus() == GroupApplyStatus.APPLY_DISPOSE){
                    groupNoticeText = String.format("%s邀请你加入群组 %s", appliction.getNickName(),group.getNickname());
                }
                break;
            case FULL:
                groupNoticeText = String.format("群组 %s已满", group.getNickname());
                // falls through: the group status text may replace it
            case GROUP_STATUS:
                if(inviter.getCurrentGroupStatus() == GroupCreateStatus.AGREE) {
                    groupNoticeText = String.format("创建的群组%s已审核通过啦", group.getNickname());
                } else if(inviter.getCurrentGroupStatus() == GroupCreateStatus.AUDIT) {
                    groupNoticeText = String.format("创建的群组：%s正在审核中， 预计需要 1 个工作日，请耐心等候", group.getNickname());
                } else if(inviter.getCurrentGroupStatus() == GroupCreateStatus.REJECT) {
                    groupNoticeText = String.format("您创建的群组审核未通过，可重新进行创建", group.getNickname());
                } else if(inviter.getCurrentGroupStatus() == GroupCreateStatus.DISSOLVE) {
                    groupNoticeText = String.format("%s已解散群组%s", inviter.getNickName(), group.getNickname()) ;
                    // A dissolved or blocked group has its chat deleted whatever the offline flag.
                    deleteChatHistory(userManager.getCurrentUser().getUid(), group.getGroupID(), true);
                } else if(inviter.getCurrentGroupStatus() == GroupCreateStatus.BLOCK) {
                    groupNoticeText = String.format("群组%s已被封", group.getNickname());
                    deleteChatHistory(userManager.getCurrentUser().getUid(), group.getGroupID(), true);
                } else if(inviter.getCurrentGroupStatus() == GroupCreateStatus.OPEN) {
                    groupNoticeText = String.format("群组%s已解封", group.getNickname());
                }
                break;
            default:
                break;
        }
        return groupNoticeText;
    }

    /**
     * Makes sure the send and receive box rows exist for a logged-in user; visitors get none, and
     * a current user must exist.
     */
    public void ensureDefaultBoxes() {
        if (!userManager.getCurrentUser().getUid().equals("VISITOR_ID")) {
            if (!chatHistoryDao.IsChatHistoryExisted(userManager
                    .getCurrentUser().getUid(), SEND_BOX)) {
                ChatHistory sendBox = createBaseHistory();
                sendBox.setChatUserId(SEND_BOX);
                sendBox.setNickName(MainApplication.getInstance()
                        .getResources().getString(R.string.chat_sendbox));
                chatHistoryDao.AddChatHistory(sendBox);
            }
            if (!chatHistoryDao.IsChatHistoryExisted(userManager
                    .getCurrentUser().getUid(), RECEIVE_BOX)) {
                ChatHistory receiveBox = createBaseHistory();
                receiveBox.setChatUserId(RECEIVE_BOX);
                receiveBox.setNickName(MainApplication.getInstance()
                        .getResources().getString(R.string.chat_receivebox));
                chatHistoryDao.AddChatHistory(receiveBox);
            }
        }
    }

    /**
     * Forwards the image held in ChatListAdapter.chatMsgTransportImage to the given chat: enters
     * that chat first so the key is signed for it, copies content, type and key into a new
     * outgoing message, stores it and sends it.
     */
    public void transpondImage(ChatUserBean chatUserBean) {

        if(ChatListAdapter.chatMsgTransportImage != null) {
            final ChatMsg chatMsgTransportImage = ChatListAdapter.chatMsgTransportImage;
            enterChatting(chatUserBean);
            final ChatMsg msg =new ChatMsg();
            msg.setChatUserName(userManager.getCurrentUser()
                    .getNickName());
            msg.setChatUserVipLevel(userManager.getCurrentUser()
                    .getVipLevel().value());
            msg.setContent(chatMsgTransportImage.getContent());
            msg.setChatUserId(chatUserBean.getCurChatUserId());
            msg.setChatUserHxId(chatUserBean.getCurChatHxId());
            msg.setMsgType(chatMsgTransportImage.getMsgType());
            msg.setChatUserAvatar(userManager.getCurrentUser().getAvatar());
            msg.setGroup(chatUserBean.isGroup());
            msg.setGroupRole(chatUserBean.getGroup_role());
            msg.setMsgKey(chatMsgTransportImage.getMsgKey());
            // Auth is sent as 1 for VIP or verified users.
            msg.setChatUserAuth(userManager.getCurrentUser().isVipOrAuth() ? 1 : 0);
            msg.setFromOrTo(FromOrTo.TO_MSG);
            msg.setChatTime(new Date());
            msg.setUserId(userManager.getCurrentUser().getUid());
            msg.setSex(userManager.getCurrentUser().getSex());
            msg.setBirthday(userManager.getCurrentUser().getBirthDay());
            msg.setMsgState(MessageState.SENDING);
            msg.setReplyState(ReplyState.NONE);
            msg.setChatUserInfo(chatUserBean);
            JSONObject json = addUserInfo(msg.toJSONObject());
            JSONObject secureJson = addSecureKey(json, "0", null);
            msg.setMsgState(MessageState.SENDING);
            long id = saveReceivedMsg(msg, false);
            // Same pattern as sendMessage: the row is saved first and its id passed to the IM
            // client.
            imClient.sendMessage(id, secureJson.toString(), 0, 0);
        }
    }

    /**
     * Sends a local image to the given chat; null arguments do nothing, and the chat is only
     * entered when it has a user id.
     */
    public void transpondLocalImage(ChatUserBean currentChatUser, String imageName) {
        if(currentChatUser == null) {
            return;
        }
        if(imageName == null) {
            return;
        }

        if(StringUtil.isNotEmpty(currentChatUser.getCurChatUserId())) {
            enterChatting(currentChatUser);
        }

        // Built like a picked image, so the file MD5 names it and the path goes to PathCache.
        ChatMsg imageMsg = createMediaMsg(MessageType.IMAGE_MESSAGE, imageName, null);
        imageMsg.setMsgState(MessageState.SENDING);
        try {
            sendMediaMessage(imageMsg, MessageType.IMAGE_MESSAGE, imageName);
        } catch (MCException e) {
            e.printStackTrace();
        }
    }

    public void updatePersons(List<Person> persons) {

    }

    /**
     * Clears the server side say-hi list of the current user; errors are only logged.
     */
    private class DeleteSayHiThread extends Thread{

        @Override
        public void run() {
            super.run();
            try {
                delSayHiAll(userManager.getCurrentUser().getUid());
            } catch (MCException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the server to ignore say-hi and system messages for userId; if the first call throws,
     * the second is skipped.
     */
    public class IgnoreHistoryThread extends Thread {

        private String userId;

        public IgnoreHistoryThread(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            super.run();
            try {
                messageRest.sendHiIgnore(userId);
                messageRest.systemMessageIgnore(userId);
            } catch (MCException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Implemented by the open chat screen; updateSendResult receives the local row id used in
	 * sendMessage.
	 */
	public interface ChattingListener 
	{
		public void onMsgReceiver(ChatMsg msg);
		public void updateNameandAvatar(String chatUserName, String chatUserAvatar, int authState);
		public void updateSendResult(long msgDbId, MessageState msgState);
	}
	
	/**
	 * Hears each non-null message passed to notifyMsgChanged.
	 */
	public interface MsgReceiveListener 
	{
		public void onMsgReceiver(ChatMsg msg);
	}
	/**
	 * Told when a group flower addressed to the current user arrives in the foreground.
	 */
	public interface GroupFlowerSendListener
    {
        public void onCallbackGroupSend(GroupFlowerMsg msg);
    }

	/**
	 * Told after a new announcement or activity row was added.
	 */
	public interface ActivityItemListener
	{
		public void updateMessageActivityItem();
	}
}
