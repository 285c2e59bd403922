/*
 * Represents one chat message, holding its ids, content, time, direction, send and reply state,
 * partner display data, group data and group notification fields. toJSONObject builds the outgoing
 * payload, and msgType decides whether content goes out as plain text, as a placeholder label with
 * a parsed media object, or as a flower object. fromJSONObject does the reverse for an incoming
 * payload: it picks the key that feeds content by type, then fills the group fields and derives
 * is_Lock. That derivation reads ownerName and loca_group_id, so both must be set before
 * fromJSONObject is called. Three nested enums map states to int codes, and each has a
 * valueOf(int) reverse lookup.
 */
package com.belrevex.moca.model.chat;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.IntDef;

import com.belrevex.moca.db.ChatMsgDaoImpl;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息实体
 */

public class ChatMsg implements Serializable {
    private static final long serialVersionUID = -2503898657308914400L;

    /**
     * Set only by fromJSONObject, and only for group messages, to 0, 1 or 2 from the mention check
     * and the local group id comparison. Non-group messages leave it unchanged.
     */
    public int is_Lock;

    public static final int TO_LOVE_ME = 1;// 爱我的人
    public static final int ME_LOVE_TO = 2;// 我爱的人

    /**
     * Restricts setMatch_status to the two constants above so lint can check callers.
     */
    @IntDef(value = { ME_LOVE_TO, TO_LOVE_ME })
    public @interface IsPriorLove {

    }

    /** 消息id */
    protected long msgId;
    /** 该消息属于哪个用户 */
    protected String userId;
    /** 对方id */
    protected String chatUserId;
    /** 对方头像 */
    protected transient String chatUserAvatar;
    /** 对方名字 */
    protected transient String chatUserName;
    /** 对方-Vip级别 */
    protected transient int chatUserVipLevel;
    /** 对方-Video-认证状态 */
    protected transient int chatUserAuth;
    /** 消息内容 */
    protected String content;
    /** 聊天时间 */
    protected Date chatTime;
    /** 消息状态,表示是否是已读 **/
    private String chatMessageReadState;
    /** 消息key */
    protected String msgKey;

    public String getLoca_group_id() {
        return loca_group_id;
    }

    public String getGroupSendFlowerContent() {
        return groupSendFlowerContent;
    }

    public void setGroupSendFlowerContent(String groupSendFlowerContent) {
        this.groupSendFlowerContent = groupSendFlowerContent;
    }

    public String getWin_info() {
        return win_info;
    }

    public void setWin_info(String win_info) {
        this.win_info = win_info;
    }

    /**
     * Filled only by fromJSONObject for GROUP_ACT_MESSAGE, from the group_info key.
     */
    public String stringGroup_info;// 群动态

    /**
     * Must be called before fromJSONObject to have any effect on is_Lock, because that method
     * compares this id with the incoming group id.
     */
    public void setLoca_group_id(String loca_group_id) {
        this.loca_group_id = loca_group_id;
    }

    /**
     * 本地群聊id
     */
    public String loca_group_id;

    private String rankContent;// 排名变化情况
    private String ownerContent;// 盟主变化情况
    private String groupSendFlowerContent;// 红花通知
    private String win_info;// 竞猜中奖
    /**
     * getMessageHeadName searches content for this name, so it must be set before fromJSONObject
     * handles a group message.
     */
    public String ownerName;// 盟主的名字；
    private String manager_uid;// 圈主uid
    /**
     * Starts at -1, which lies outside the IsPriorLove codes 1 and 2, so an unset status differs
     * from either match value.
     */
    private int match_status = -1;
    private boolean getRankDatad;

    private String to_uid;
    private String to_nickname;

    protected int sex;
    protected String birthday;

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public boolean isGetRankDatad() {
        return getRankDatad;
    }

    public void setGetRankDatad(boolean getRankDatad) {
        this.getRankDatad = getRankDatad;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * 设置聊天消息的读取状态
     */
    public void setChatMsgReadState(String msgState) {
        this.chatMessageReadState = msgState;
    }

    /**
     * 获取聊天消息的读取状态
     */
    public String getChatMessageReadState() {
        return chatMessageReadState;
    }

    /**
     * Stored as the text given; nothing in this class counts messages.
     */
    public void setNotReadMessageCount(String notReadMessageCount) {
        this.notReadMessageCount = notReadMessageCount;
    }

    /**
     * 获取未读消息数目
     */
    public String getNotReadMessageCount() {
        return notReadMessageCount;
    }

    // 消息未读计数
    private String notReadMessageCount;

    /** 接收或发送,from,to */
    protected FromOrTo fromOrTo;
    /** 消息类型 */
    protected MessageType msgType;
    /** 消息发送状态 */
    protected MessageState msgState;
    /** 经纬度信息 */
    protected String locationInfo;
    /** 回复状态 */
    protected ReplyState replyState = ReplyState.NONE;

    /** 群组ID */
    protected String groupId;
    /** 群组名称 */
    protected String groupName;
    /** 群组头像 */
    protected String groupAvatar;
    /** 是否是群组发的消息 */
    private boolean isGroup;
    /** 群组角色 */
    protected int groupRole;
    /** 聊天User在环信服务器的Id */
    private String chatUserHxId;
    /** Json编码串 */
    protected String dateEncode;
    /** Json编码密钥 */
    protected String keyEncode;

    /** 集合数量 */
    private int num;

    /** 群动态 **/
    private String groupComment;

    /** 群组活动通知 */
    private String groupAInviteContent;

    /** 是否强制消息 */
    private int forcePush;
    /** 是否系统消息 */
    private boolean isNotice;
    /** 若是活动，网络对应活动ID */
    private String act_id;

    /**
     * A separate int from msgType, read and written only through setType and getType.
     */
    private int type;

    /**
     * Json
     * 
     * @return JSONObject
     */
    public JSONObject toJSONObject() {
        // All puts share one try block, so a JSONException stops filling but the partly filled
        // root is still returned. For example, an IMAGE_MESSAGE whose content is not JSON object
        // text keeps uid through content but has no media key.
        JSONObject root = new JSONObject();
        try {
            // The sender's own userId goes under uid. fromJSONObject on the receiving side reads
            // this key into chatUserId, so the sender becomes the partner there.
            root.put("uid", getUserId());
            root.put("sex", getSex());
            root.put("birthday", getBirthday());
            // msgType must be set before calling, because its value() code is read here and the
            // switch below runs on it.
            root.put("type", getMsgType().value());
            root.put("win_info", getWin_info());
            // The group block uses the same keys that fromJSONObject reads back from the group
            // object.
            if (isGroup) {
                JSONObject group = new JSONObject();
                group.put("id", groupId);
                group.put("name", groupName);
                group.put("avatar", groupAvatar);
                group.put("role", groupRole);
                group.put("manager_uid", manager_uid);
                root.put("group", group);
            }
            switch (getMsgType()) {
                case NORMAL_MESSAGE:// 文本消息
                    root.put("content", getContent());
                    break;
                // Media types send a fixed label as content, while the stored content string,
                // which must be JSON object text, is parsed into media.
                case IMAGE_MESSAGE:
                    root.put("content", "[图片]");
                    root.put("media", new JSONObject(getContent()));
                    break;
                case AUDIO_MESSAGE:
                    root.put("content", "[语音]");
                    root.put("media", new JSONObject(getContent()));
                    break;
                case VIDEO_MESSAGE:
                    root.put("content", "[视频]");
                    root.put("media", new JSONObject(getContent()));
                    break;
                // Location also carries locationInfo as plain text next to the media object.
                case LOCATION_MESSAGE:
                    root.put("content", "[位置]");
                    root.put("media", new JSONObject(getContent()));
                    root.put("location", getLocationInfo());
                    break;
                // Flower messages send no content key, and the receiver reads flower back into
                // content.
                case FLOWER_MESSAGE:
                    root.put("flower", new JSONObject(getContent()));
                    break;
                case GROUP_FLOWER_MESSAGE:
                    root.put("flower", new JSONObject(getContent()));
                    break;
                case GROUP_ACTIVITY_MESSAGE:
                    root.put("content", "[群组活动邀请]");
                    break;

                // Any other type sends no content key at all.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * json to ChatMsg
     * 
     * @param json
     */
    public void fromJSONObject(String json) {
        try {
            // Missing keys yield defaults through the opt methods (an empty string, 0 or false),
            // so these reads never hand null to the setters.
            JSONObject root = new JSONObject(json);
            this.setChatUserId(root.optString("uid"));
            this.setSex(root.optInt("sex"));
            this.setBirthday(root.optString("birthday"));
            this.setMsgKey(root.optString("key"));
            // The date key is kept as dateEncode text, while chatTime is set below from the local
            // clock.
            this.setDateEncode(root.optString("date"));
            this.setMsgType(MessageType.valueOf(root.optInt("type")));
            this.setKeyEncode(root.optString("rsa_key"));
            this.setNotice(root.optBoolean("is_notice"));
            this.setWin_info(root.optString("win_info"));
            // Chooses by type which key feeds content and which reply state the message starts
            // with.
            switch (getMsgType()) {
                case IMAGE_MESSAGE:
                case AUDIO_MESSAGE:
                case VIDEO_MESSAGE:
                    this.setContent(root.optString("media"));
                    this.setReplyState(ReplyState.NONE);
                    break;
                case LOCATION_MESSAGE:
                    this.setContent(root.optString("media"));
                    this.setLocationInfo(root.optString("location"));
                    this.setReplyState(ReplyState.NONE);
                    break;
                // Flower messages start as NOREPLY, while the media, location, activity and system
                // branches start as NONE.
                case FLOWER_MESSAGE:
                    this.setContent(root.optString("flower"));
                    this.setReplyState(ReplyState.NOREPLY);
                    break;
                case GROUP_FLOWER_MESSAGE:
                    this.setContent(root.optString("flower"));
                    this.setReplyState(ReplyState.NOREPLY);
                    break;
                // This branch and GROUP_TOP_SELLING_MESSAGE leave content and replyState with
                // whatever values they already had.
                case GROUP_ACT_MESSAGE:
                    this.setStringGroup_info(root.optString("group_info"));
                    break;
                case GROUP_TOP_SELLING_MESSAGE:
                    this.setRankContent(root.optString("rank"));
                    this.setOwnerContent(root.optString("owner"));
                    break;
                // The activity text is parsed and the invite text is merged into it under
                // invite_content, so content holds one JSON string. For example, activity
                // {"id":"7"} with content hi becomes {"id":"7","invite_content":"hi"}. If activity
                // is missing, parsing the empty string throws, and the rest of the method,
                // including chat time, names and group fields, is skipped.
                case GROUP_ACTIVITY_MESSAGE:
                    this.setGroupAInviteContent(root.optString("content"));
                    JSONObject jsonAct = new JSONObject(root.optString("activity"));
                    jsonAct.put("invite_content", root.optString("content"));
                    this.setContent(jsonAct.toString());
                    this.setReplyState(ReplyState.NONE);
                    break;
                case GROUP_SYSTEM_MESSAGE:
                    this.setContent(root.optString("content"));
                    this.setReplyState(ReplyState.NONE);
                    break;
                // For other types the partner id decides the key. A partner id of system or inbox,
                // in any letter case, reads content from the key of the same name plus a num
                // count, and anything else reads the content key.
                default:
                    if(this.getChatUserId().equalsIgnoreCase("system")){
                        this.setContent(root.optString("system"));
                        num=root.optInt("num");
                    }else if(this.getChatUserId().equalsIgnoreCase("inbox")){
                        this.setContent(root.optString("inbox"));
                        num=root.optInt("num");
                    }else {
                        this.setContent(root.optString("content"));
                    }
                    this.setReplyState(ReplyState.NONE);
                    break;
            }
            /** 聊天时间 */
            this.setChatTime(new Date());
            this.setChatUserName(root.optString("name"));
            this.setChatUserAvatar(root.optString("avatar"));
            this.setChatUserAuth(root.optInt("authStatus"));
            this.setChatUserVipLevel(root.optInt("level"));
            // A group object marks the message as a group message. Without it, isGroup is reset to
            // false and is_Lock is not touched.
            JSONObject jChannel = root.optJSONObject("group");
            if (jChannel != null) {
                isGroup = true;
                this.setGroupId(jChannel.optString("id"));
                this.setGroupName(jChannel.optString("name"));
                this.setGroupAvatar(jChannel.optString("avatar"));
                this.setGroupRole(jChannel.optInt("role"));
                this.setManager_uid(jChannel.optString("manager_uid"));
                String headName = this.getMessageHeadName(this.getContent()); // 被@时不为null
                // Outcomes are as follows. A mention with a local id equal to the group id gives
                // 0. Any other mention gives 1. No mention with an equal local id gives 2. No
                // mention and no local id gives 0. No mention with a different local id leaves
                // is_Lock unchanged.
                if (headName != null) {
                    if (this.getLoca_group_id() != null) {
                        if (this.getGroupId().equals(this.getLoca_group_id())) {
                            this.setIs_Lock(0);
                        } else {
                            this.setIs_Lock(1);
                        }
                    } else {
                        this.setIs_Lock(1);
                    }

                } else {
                    if (this.getLoca_group_id() != null) {
                        if (this.getGroupId().equals(this.getLoca_group_id())) {
                            this.setIs_Lock(2);
                        }
                    } else {
                        this.setIs_Lock(0);
                    }
                }
            } else {
                isGroup = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getMessageHeadName(String messageBody) {
        String finalHead = null;
        if (messageBody != null) {
            int atMeIndex = messageBody.indexOf(getOwnerName());
            if (atMeIndex == 1) {
                String key1 = "@";
                finalHead = key1 + getChatUserName();
            }
        }
        return finalHead;
    }

    public void extractMediaInfo() {
    }

    /**
     * Lists only the core message fields; group, notification and partner detail fields beyond
     * name and avatar are left out.
     */
    @Override
    public String toString() {
        return "ChatMsg [msgId=" + msgId + ",msgKey=" + msgKey + ", userId="
                + userId + ", chatUserId=" + chatUserId + ", content="
                + content + ", chatTime=" + chatTime + ", fromOrTo="
                + fromOrTo + ", msgType=" + msgType + ", msgState=" + msgState
                + ", replyState=" + replyState + ", chatUserName="
                + chatUserName + ", chatUserAvatar=" + chatUserAvatar
                + ", dateEncode=" + dateEncode + ", keyEncode=" + keyEncode+"]";
    }

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    /**
     * 消息-发送状态
     * 
     */
    public enum MessageState {
        /**
         * The int codes are the stored form of the state, and valueOf(int) turns them back into
         * constants.
         */
        SENDING(0), SUCESSED(1), FAILED(2);
        private  MessageState(int value) {
            this.value = value;
        }

        private int value = 0;

        /**
         * Maps codes 0 to 2 back to constants and returns null for any other code, for example
         * valueOf(5).
         */
        public static  MessageState valueOf(int value) {
        	MessageState ms = null;
        	switch (value) {
        	case 0:
        		ms = SENDING;
        		break;
        	case 1:
        		ms = SUCESSED;
        		break;
        	case 2:
        		ms = FAILED;
        		break;
        	}
            return ms;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * 回复状态
     */
    public enum ReplyState {
        NONE(0), NOREPLY(1), COLLECTED(2), OVERDUE(3), READ(4);

        private ReplyState(int value) {
            this.value = value;
        }

        private int value = 0;

        /**
         * Maps codes 0 to 4 back to constants and returns null for any other code, so callers must
         * handle null.
         */
        public static ReplyState valueOf(int value) {
            ReplyState replyState = null;
            switch (value) {
                case 0:
                    replyState = NONE;
                    break;
                case 1:
                    replyState = NOREPLY;
                    break;
                case 2:
                    replyState = COLLECTED;
                    break;
                case 3:
                    replyState = OVERDUE;
                    break;
                case 4:
                    replyState = READ;
                    break;
            }
            return replyState;
        }

        public int value() {
            return this.value;
        }
    }

    public ReplyState getReplyState() {
        return replyState;
    }

    public void setReplyState(ReplyState replyState) {
        this.replyState = replyState;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * 获取消息归属用户id
     * 
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置消息归属用户id
     * 
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取聊天对象id
     * 
     * @return
     */
    public String getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }

    public FromOrTo getFromOrTo() {
        return fromOrTo;
    }

    public void setFromOrTo(FromOrTo fromOrTo) {
        this.fromOrTo = fromOrTo;
    }

    public MessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(MessageType msgType) {
        this.msgType = msgType;
    }

    public MessageState getMsgState() {
        return msgState;
    }

    public void setMsgState(MessageState msgState) {
        this.msgState = msgState;
    }

    public String getDateEncode() {
        return dateEncode;
    }

    public void setDateEncode(String dateEncode) {
        this.dateEncode = dateEncode;
    }

    public String getKeyEncode() {
        return keyEncode;
    }

    public void setKeyEncode(String keyEncode) {
        this.keyEncode = keyEncode;
    }

    /**
     * 聊天对象信息
     * 
     * @param chatUserBean
     */
    public void setChatUserInfo(ChatUserBean chatUserBean) {
        // Copies the display fields from the bean and calls value() on its VIP level, so that
        // level must be non-null.
        chatUserName = chatUserBean.getCurChatUserName();
        chatUserAvatar = chatUserBean.getCurChatUserAvatar();
        chatUserAuth = chatUserBean.getCurChatUserAuthState();
        chatUserVipLevel = chatUserBean.getCurChatUserVipLevel().value();
        // For a group, the bean's id also fills groupId and its name and avatar fill the group
        // fields, so a group chat uses the group id as its partner id. Both branches copy the hx
        // id.
        if (chatUserBean.isGroup()) {
            isGroup = true;
            groupName = chatUserBean.getCurChatUserName();
            groupAvatar = chatUserBean.getCurChatUserAvatar();
            groupId = chatUserBean.getCurChatUserId();
            chatUserId = chatUserBean.getCurChatUserId();
            chatUserHxId = chatUserBean.getCurChatHxId();
        } else {
            isGroup = false;
            chatUserId = chatUserBean.getCurChatUserId();
            chatUserHxId = chatUserBean.getCurChatHxId();
        }
    }

    /**
     * 发送(来自我);接收(发送给我)标记
     */
    public enum FromOrTo {
        FROM_MSG(1), TO_MSG(2);
        private FromOrTo(int value) {
            this.value = value;
        }

        private int value = 0;

        /**
         * Maps 1 to FROM_MSG and 2 to TO_MSG; any other code, including 0, returns null.
         */
        public static FromOrTo valueOf(int value) {
        	FromOrTo fromorto = null;
        	switch (value) {
        	case 1:
        		fromorto = FROM_MSG;
        		break;
        	case 2:
        		fromorto = TO_MSG;
        		break;
        	}

            return fromorto;
        }

        public int value() {
            return this.value;
        }
    }

    /** The partner's avatar: same as getChatUserAvatar. */
    public String getAvatarUrl() {
        return getChatUserAvatar();
    }

    /** The partner's sex: same as getSex. */
    public int getGender() {
        return getSex();
    }

    /** The partner's VIP level code: same as getChatUserVipLevel. */
    public int getVipLevel() {
        return getChatUserVipLevel();
    }

    public int getChatUserVipLevel() {
        return chatUserVipLevel;
    }

    public void setChatUserVipLevel(int chatUserVipLevel) {
        this.chatUserVipLevel = chatUserVipLevel;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public int getType() {
        return type;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    // ===== 群聊
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    /**
     * 获得聊天User在环信服务器的Id
     * 
     * @return
     */
    public String getChatUserHxId() {
        return chatUserHxId;
    }

    /**
     * 设置聊天User在环信服务器的Id
     * 
     * @param hxId
     */
    public void setChatUserHxId(String hxId) {
        this.chatUserHxId = hxId;
    }

    /**
     * 获取是否强制消息
     */
    public int getForcePush() {
        return forcePush;
    }

    /**
     * 设置是否是强制消息
     * 
     * @param forcePush
     */
    public void setForcePush(int forcePush) {
        this.forcePush = forcePush;
    }

    public boolean isNotice() {
        return isNotice;
    }

    public void setNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }

    public String getChatUserName() {
        return chatUserName;
    }

    public void setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public String getChatUserAvatar() {
        return chatUserAvatar;
    }

    public void setChatUserAvatar(String chatUserAvatar) {
        this.chatUserAvatar = chatUserAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getChatTime() {
        return chatTime;
    }

    public void setChatTime(Date chatTime) {
        this.chatTime = chatTime;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getChatUserAuth() {
        return chatUserAuth;
    }

    public void setChatUserAuth(int chatUserAuth) {
        this.chatUserAuth = chatUserAuth;
    }

    public String getStringGroup_info() {
        return stringGroup_info;
    }

    public void setStringGroup_info(String stringGroup_info) {
        this.stringGroup_info = stringGroup_info;
    }

    public String getGroupComment() {
        return groupComment;
    }

    public void setGroupComment(String groupComment) {
        this.groupComment = groupComment;
    }

    public String getGroupAInviteContent() {
        return groupAInviteContent;
    }

    public void setGroupAInviteContent(String groupAInviteContent) {
        this.groupAInviteContent = groupAInviteContent;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public int getIs_Lock() {
        return is_Lock;
    }

    public void setIs_Lock( @ChatMsgDaoImpl.SupportedVersions  int is_Lock) {
        this.is_Lock = is_Lock;
    }

    public String getManager_uid() {
        return manager_uid;
    }

    public void setManager_uid(String manager_uid) {
        this.manager_uid = manager_uid;
    }

    public String getRankContent() {
        return rankContent;
    }

    public void setRankContent(String rankContent) {
        this.rankContent = rankContent;
    }

    public String getOwnerContent() {
        return ownerContent;
    }

    public void setOwnerContent(String ownerContent) {
        this.ownerContent = ownerContent;
    }

    public String getAct_id() {
        return act_id;
    }

    public void setAct_id(String act_id) {
        this.act_id = act_id;
    }

    public int getMatch_status() {
        return match_status;
    }

    public void setMatch_status(@IsPriorLove int match_status) {
        this.match_status = match_status;
    }
}
