package com.belrevex.moca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.moca.model.chat.ChatHistory;
import com.belrevex.moca.model.chat.ChatHistoryDao;
import com.belrevex.moca.model.chat.FlowerMsg;
import com.belrevex.moca.model.chat.NewActGroupRecommend;
import com.belrevex.moca.model.chat.NewAnnouncement;
import com.belrevex.moca.model.chat.NewGroupInfo;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The conversation list (table chathistory, created by DatabaseHelper): one row per owning user
 * and chat partner, group or box, with the latest message, its time and the unread count.
 * <p>
 * Several interface parameters carry other values than their names say; the callers in
 * ChatMediator are followed here and each method says what it takes.
 */
public class SqliteChatHistoryDao extends BaseDao implements ChatHistoryDao {

    public static final String TABLE_NAME = "chathistory";

    public static final String ID = "id";
    public static final String USER_ID = "userid";
    public static final String CHAT_USER_ID = "chatuserid";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String AUTH = "auth";
    public static final String LATEST_MESSAGE = "latestmessage";
    public static final String LATEST_TIME = "latesttime";
    public static final String UNREAD_COUNT = "unreadcount";
    public static final String CREDITS_UNCLAIMED = "creditsunclaimed";
    public static final String FLOWER_EXCHANGED = "flowerexachange";
    public static final String VIP = "vip";
    public static final String IS_GROUP = "isgroup";
    public static final String HX_ID = "hxid";
    public static final String IS_NOTICE = "new_group_is_notice";
    public static final String GROUP_ID = "new_group_id";
    public static final String GROUP_AVATAR = "new_group_avatar";
    public static final String ANN_TYPE = "new_group_type";
    public static final String ANN_CONTENT = "new_group_content";
    public static final String TOP_STATE = "message_to_state";
    public static final String DATE = "new_group_date";
    public static final String ACT_NAME = "act_name";
    public static final String NOTI_COUNT = "noti_count";
    public static final String MESSAGE_NOTI = "is_message_noti";
    public static final String MESSAGE_STATE = "new_message_state";
    public static final String IS_LOCK = "is_lock";
    public static final String TYPE_ANN_STATE = "type_ann_state";
    public static final String FLOWER_TYPE = "flower_type";

    /** message_to_state of a pinned conversation (ChatHistory.MessagetTopStart). */
    public static final String TOP = "top";
    public static final String NO_TOP = "no_top";
    /** is_message_noti when notifications of a conversation are on; the list adapter checks it. */
    public static final String MESSAGE_NOTI_ON = "is_message_to_noti";
    public static final String MESSAGE_NOTI_OFF = "is_message_no_noti";
    /** new_message_state once the partner has read the latest message. */
    public static final String MESSAGE_STATE_READ = "read";
    /** Chat id of the group-activity recommendations row (ChatMediator.ACT_RECOMMEND). */
    private static final String ACT_RECOMMEND = "act_recommend";

    /** Pinned rows first, then newest first. */
    private static final String ORDER_TOP_THEN_TIME = "(" + TOP_STATE + "='" + TOP + "') desc, "
            + LATEST_TIME + " desc";

    public SqliteChatHistoryDao(SQLiteDatabase readDb, SQLiteDatabase writeDb, Context context) {
        super(readDb, writeDb, context);
    }

    /**
     * The user's conversations, newest first.
     */
    @Override
    public synchronized List<ChatHistory> GetListByUserIdOrderBy(String userId) {
        return query(buildSelection(USER_ID), new String[]{userId}, LATEST_TIME + " desc");
    }

    /**
     * The user's conversations, pinned ones first, each part newest first.
     */
    @Override
    public synchronized List<ChatHistory> GetListByUserIdOrderByTime(String userId) {
        return query(buildSelection(USER_ID), new String[]{userId}, ORDER_TOP_THEN_TIME);
    }

    /**
     * A message arrived or was sent: sets the latest message, its time (when given) and the lock
     * value; addUnread adds one to the unread count. The last int is the message's is_Lock, as
     * every caller passes.
     */
    @Override
    public synchronized void updateChatHistoryByReceive(String userId, String chatUserId, String latestMsg,
            boolean addUnread, Date latestTime, int isLock) {
        updateByReceive(userId, chatUserId, latestMsg, addUnread, latestTime, isLock, null);
    }

    /**
     * As the overload above, also storing the flower type of the latest message.
     */
    @Override
    public synchronized void updateChatHistoryByReceive(String userId, String chatUserId, String latestMsg,
            boolean addUnread, Date latestTime, int isLock, FlowerSendViewDimBg.FlowerType flowerType) {
        updateByReceive(userId, chatUserId, latestMsg, addUnread, latestTime, isLock, flowerType);
    }

    private void updateByReceive(String userId, String chatUserId, String latestMsg, boolean addUnread,
            Date latestTime, int isLock, FlowerSendViewDimBg.FlowerType flowerType) {
        StringBuilder sql = new StringBuilder("update ").append(TABLE_NAME).append(" set ")
                .append(LATEST_MESSAGE).append("=?, ").append(IS_LOCK).append("=?, ")
                .append(UNREAD_COUNT).append("=ifnull(").append(UNREAD_COUNT).append(",0)+?");
        List<Object> args = new ArrayList<Object>();
        args.add(latestMsg);
        args.add(String.valueOf(isLock));
        args.add(addUnread ? 1 : 0);
        if (latestTime != null) {
            sql.append(", ").append(LATEST_TIME).append("=?");
            args.add(latestTime.getTime());
        }
        if (flowerType != null) {
            sql.append(", ").append(FLOWER_TYPE).append("=?");
            args.add(String.valueOf(flowerType.value()));
        }
        sql.append(" where ").append(buildSelection(USER_ID, CHAT_USER_ID));
        args.add(userId);
        args.add(chatUserId);
        getWritableDb().execSQL(sql.toString(), args.toArray());
    }

    /**
     * Refreshes a box or system row. Takes, as ChatMediator passes them: the row's display name,
     * the owning user, the chat id, the latest message, the unread count to set and the time.
     */
    @Override
    public synchronized void updateChatHistoryByUnread(String nickName, String userId, String chatUserId,
            String latestMsg, int unreadCount, Date latestTime) {
        ContentValues values = new ContentValues();
        values.put(NICKNAME, nickName);
        values.put(LATEST_MESSAGE, latestMsg);
        values.put(UNREAD_COUNT, unreadCount);
        if (latestTime != null) {
            values.put(LATEST_TIME, latestTime.getTime());
        }
        getWritableDb().update(TABLE_NAME, values, buildSelection(USER_ID, CHAT_USER_ID),
                new String[]{userId, chatUserId});
    }

    /**
     * The shown message was deleted: delete true drops the row, otherwise the row shows
     * newTopMsg and, when given, its time.
     */
    @Override
    public synchronized void updateChatHistoryByDelete(String userId, String chatUserId, String newTopMsg,
            boolean delete, Date latestTime) {
        if (delete) {
            deleteChatHistory(userId, chatUserId);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(LATEST_MESSAGE, newTopMsg);
        if (latestTime != null) {
            values.put(LATEST_TIME, latestTime.getTime());
        }
        getWritableDb().update(TABLE_NAME, values, buildSelection(USER_ID, CHAT_USER_ID),
                new String[]{userId, chatUserId});
    }

    /**
     * Sum of the unread counts of the user's conversations.
     */
    @Override
    public synchronized int getUnreadCount(String userId) {
        return sum(UNREAD_COUNT, buildSelection(USER_ID), new String[]{userId});
    }

    /**
     * Stores a conversation. When the user already has a row for the same chat id, that row is
     * overwritten instead, so a conversation is listed once. Returns the row id.
     */
    @Override
    public synchronized long AddChatHistory(ChatHistory chatHistory) {
        ContentValues values = toValues(chatHistory);
        Cursor cursor = getReadableDb().query(TABLE_NAME, new String[]{ID},
                buildSelection(USER_ID, CHAT_USER_ID),
                new String[]{chatHistory.getUid(), chatHistory.getChatUserId()}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                getWritableDb().update(TABLE_NAME, values, buildSelection(ID),
                        new String[]{String.valueOf(id)});
                return id;
            }
        } finally {
            cursor.close();
        }
        return getWritableDb().insert(TABLE_NAME, null, values);
    }

    @Override
    public synchronized boolean IsChatHistoryExisted(String userId, String chatUserId) {
        return count(buildSelection(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId}) > 0;
    }

    /**
     * True once the user has sent flowers in this conversation.
     */
    @Override
    public synchronized boolean IsSendFlowered(String userId, String chatUserId) {
        Cursor cursor = getReadableDb().query(TABLE_NAME, new String[]{FLOWER_EXCHANGED},
                buildSelection(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId}, null, null, null);
        try {
            return cursor.moveToNext() && cursor.getInt(0) == ChatHistory.FLOWER_EXCHANGED;
        } finally {
            cursor.close();
        }
    }

    /**
     * Time of the latest message, or null when there is no row or no time.
     */
    @Override
    public synchronized Date GetLatestTime(String userId, String chatUserId) {
        Cursor cursor = getReadableDb().query(TABLE_NAME, new String[]{LATEST_TIME},
                buildSelection(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId}, null, null, null);
        try {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return new Date(cursor.getLong(0));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized long deleteChatHistory(String userId, String chatUserId) {
        return getWritableDb().delete(TABLE_NAME, buildSelection(USER_ID, CHAT_USER_ID),
                new String[]{userId, chatUserId});
    }

    /**
     * Empties a conversation row (no latest message, nothing unread, no unclaimed credits) but
     * keeps it listed.
     */
    @Override
    public synchronized long resetChatHistory(String userId, String chatUserId) {
        ContentValues values = new ContentValues();
        values.put(LATEST_MESSAGE, "");
        values.put(UNREAD_COUNT, 0);
        values.put(CREDITS_UNCLAIMED, 0);
        return update(values, userId, chatUserId);
    }

    @Override
    public synchronized ChatHistory getChatHistory(String userId, String chatUserId) {
        List<ChatHistory> list = query(buildSelection(USER_ID, CHAT_USER_ID),
                new String[]{userId, chatUserId}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * A flower message passed: a received one (flowerMsg given) adds one unclaimed reply credit,
     * a sent one (null) marks the conversation as having had flowers sent.
     */
    @Override
    public synchronized void updateFlowerExchanged(String userId, String chatUserId, FlowerMsg flowerMsg) {
        if (flowerMsg != null) {
            getWritableDb().execSQL("update " + TABLE_NAME + " set " + CREDITS_UNCLAIMED + "=ifnull("
                            + CREDITS_UNCLAIMED + ",0)+1 where " + buildSelection(USER_ID, CHAT_USER_ID),
                    new Object[]{userId, chatUserId});
        } else {
            ContentValues values = new ContentValues();
            values.put(FLOWER_EXCHANGED, ChatHistory.FLOWER_EXCHANGED);
            update(values, userId, chatUserId);
        }
    }

    @Override
    public synchronized int getCreditsUnClaimed(String userId, String chatUserId) {
        return sum(CREDITS_UNCLAIMED, buildSelection(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId});
    }

    @Override
    public synchronized long resetCreditsUnclaimed(String userId, String chatUserId) {
        ContentValues values = new ContentValues();
        values.put(CREDITS_UNCLAIMED, 0);
        return update(values, userId, chatUserId);
    }

    /**
     * The announcement was seen: the row no longer shows it as a notice.
     */
    @Override
    public synchronized long resetAnn(String userId, String chatUserId) {
        ContentValues values = new ContentValues();
        values.putNull(TYPE_ANN_STATE);
        values.put(IS_NOTICE, 0);
        return update(values, userId, chatUserId);
    }

    @Override
    public synchronized long enableMessageTopState(String userId, String chatUserId) {
        ContentValues values = new ContentValues();
        values.put(TOP_STATE, TOP);
        return update(values, userId, chatUserId);
    }

    @Override
    public synchronized long enableMessageNoti(String userId, String chatUserId) {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_NOTI, MESSAGE_NOTI_ON);
        return update(values, userId, chatUserId);
    }

    @Override
    public synchronized long disableMessageTopState(String userId, String chatUserId) {
        ContentValues values = new ContentValues();
        values.put(TOP_STATE, NO_TOP);
        return update(values, userId, chatUserId);
    }

    @Override
    public synchronized long disableMessageNoti(String userId, String chatUserId) {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_NOTI, MESSAGE_NOTI_OFF);
        return update(values, userId, chatUserId);
    }

    /**
     * Number of the user's conversations whose partner name or latest message contains keyWord.
     */
    @Override
    public synchronized int searchMessage(String userId, String keyWord) {
        String like = "%" + (keyWord == null ? "" : keyWord) + "%";
        return count(USER_ID + "=? and (" + NICKNAME + " like ? or " + LATEST_MESSAGE + " like ?)",
                new String[]{userId, like, like});
    }

    /**
     * Drops conversations that have no latest message and nothing unread.
     */
    @Override
    public synchronized long deleteEmptyChatHistory() {
        return getWritableDb().delete(TABLE_NAME, "(" + LATEST_MESSAGE + " is null or " + LATEST_MESSAGE
                + "=?) and ifnull(" + UNREAD_COUNT + ",0)=?", new String[]{"", "0"});
    }

    /**
     * Marks everything of the user as read.
     */
    @Override
    public synchronized long ignoreUnReadMsg(String userId) {
        ContentValues values = new ContentValues();
        values.put(UNREAD_COUNT, 0);
        return getWritableDb().update(TABLE_NAME, values, buildSelection(USER_ID), new String[]{userId});
    }

    /**
     * Takes, as ChatMediator passes them: the group id, its name, its avatar, the auth state and
     * the VIP level; updates every row of that group.
     */
    @Override
    public synchronized long updateChatGroupInfo(String groupId, String groupName, String avatar, int authState,
            int vipLevel) {
        return updatePartner(groupId, groupName, avatar, authState, vipLevel);
    }

    /**
     * Takes, as ChatMediator passes them: the partner's id, name, avatar, auth state and VIP
     * level; updates every row with that partner.
     */
    @Override
    public synchronized long updateChatUserInfo(String chatUserId, String nickName, String avatar, int authState,
            int vipLevel) {
        return updatePartner(chatUserId, nickName, avatar, authState, vipLevel);
    }

    private long updatePartner(String chatUserId, String nickName, String avatar, int authState, int vipLevel) {
        ContentValues values = new ContentValues();
        if (nickName != null) {
            values.put(NICKNAME, nickName);
        }
        if (avatar != null) {
            values.put(AVATAR, avatar);
        }
        values.put(AUTH, authState);
        values.put(VIP, vipLevel);
        return getWritableDb().update(TABLE_NAME, values, buildSelection(CHAT_USER_ID), new String[]{chatUserId});
    }

    @Override
    public synchronized long resetNotiCount(String chatUserId) {
        ContentValues values = new ContentValues();
        values.put(NOTI_COUNT, 0);
        return getWritableDb().update(TABLE_NAME, values, buildSelection(CHAT_USER_ID), new String[]{chatUserId});
    }

    /**
     * Avatar stored for the partner, or null.
     */
    @Override
    public synchronized String getChatUserAvatar(String chatUserId) {
        Cursor cursor = getReadableDb().query(TABLE_NAME, new String[]{AVATAR}, buildSelection(CHAT_USER_ID),
                new String[]{chatUserId}, null, null, LATEST_TIME + " desc", "1");
        try {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized int getNotiCount(String userId) {
        return sum(NOTI_COUNT, buildSelection(USER_ID), new String[]{userId});
    }

    /**
     * Unread group-activity recommendations of the user.
     */
    @Override
    public synchronized int getActivityCount(String userId) {
        return sum(UNREAD_COUNT, buildSelection(USER_ID, CHAT_USER_ID), new String[]{userId, ACT_RECOMMEND});
    }

    @Override
    public synchronized long resetActivityCount(String userId) {
        ContentValues values = new ContentValues();
        values.put(UNREAD_COUNT, 0);
        return update(values, userId, ACT_RECOMMEND);
    }

    /**
     * The partner read the latest message of this conversation.
     */
    @Override
    public synchronized void updateChatHistoryMessageState(String userId, String chatUserId) {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_STATE, MESSAGE_STATE_READ);
        update(values, userId, chatUserId);
    }

    private long update(ContentValues values, String userId, String chatUserId) {
        return getWritableDb().update(TABLE_NAME, values, buildSelection(USER_ID, CHAT_USER_ID),
                new String[]{userId, chatUserId});
    }

    private int count(String selection, String[] args) {
        Cursor cursor = getReadableDb().query(TABLE_NAME, new String[]{"count(*)"}, selection, args,
                null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private int sum(String column, String selection, String[] args) {
        Cursor cursor = getReadableDb().query(TABLE_NAME, new String[]{"sum(ifnull(" + column + ",0))"},
                selection, args, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<ChatHistory> query(String selection, String[] args, String orderBy) {
        List<ChatHistory> list = new ArrayList<ChatHistory>();
        Cursor cursor = getReadableDb().query(TABLE_NAME, null, selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private ContentValues toValues(ChatHistory h) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, h.getUid());
        values.put(CHAT_USER_ID, h.getChatUserId());
        values.put(NICKNAME, h.getNickName());
        values.put(AVATAR, h.getAvatar());
        values.put(AUTH, h.getAuthState());
        values.put(LATEST_MESSAGE, h.getLatestMessage());
        if (h.getLatestTime() != null) {
            values.put(LATEST_TIME, h.getLatestTime().getTime());
        }
        values.put(UNREAD_COUNT, h.getUnreadMsgCount());
        values.put(CREDITS_UNCLAIMED, h.getCreditsUnclaimed());
        values.put(FLOWER_EXCHANGED, h.getFlowerExchanged());
        values.put(VIP, h.getVipLevel());
        values.put(IS_GROUP, h.isGroup() ? 1 : 0);
        values.put(HX_ID, h.getHxId());
        values.put(IS_NOTICE, h.is_notice() ? 1 : 0);
        NewGroupInfo groupInfo = h.getGroup_info();
        if (groupInfo != null) {
            values.put(GROUP_ID, groupInfo.getId());
            values.put(GROUP_AVATAR, groupInfo.getAvatar());
        }
        NewAnnouncement announcement = h.getNewAnnouncement();
        if (announcement != null) {
            values.put(ANN_TYPE, String.valueOf(announcement.getType()));
            values.put(ANN_CONTENT, announcement.getContent());
        }
        NewActGroupRecommend recommend = h.getAct_recommend();
        if (recommend != null) {
            values.put(ACT_NAME, recommend.getAct_name());
        }
        values.put(TOP_STATE, h.getMessage_top_state());
        values.put(DATE, h.getDate());
        values.put(NOTI_COUNT, String.valueOf(h.getNoti_count()));
        values.put(MESSAGE_NOTI, h.getIsMessageNoti());
        values.put(MESSAGE_STATE, h.getNew_message_state());
        values.put(IS_LOCK, String.valueOf(h.getIs_Lock()));
        values.put(TYPE_ANN_STATE, h.getAnnType());
        if (h.getFlower_type() != null) {
            values.put(FLOWER_TYPE, String.valueOf(h.getFlower_type().value()));
        }
        return values;
    }

    private ChatHistory read(Cursor c) {
        ChatHistory h = new ChatHistory();
        h.setId(getInt(c, ID));
        h.setUid(getString(c, USER_ID));
        h.setChatUserId(getString(c, CHAT_USER_ID));
        h.setNickName(getString(c, NICKNAME));
        h.setAvatar(getString(c, AVATAR));
        h.setAuthState(getInt(c, AUTH));
        h.setLatestMessage(getString(c, LATEST_MESSAGE));
        int timeIndex = c.getColumnIndex(LATEST_TIME);
        if (timeIndex >= 0 && !c.isNull(timeIndex)) {
            h.setLatestTime(new Date(c.getLong(timeIndex)));
        }
        h.setUnreadMsgCount(getInt(c, UNREAD_COUNT));
        h.setCreditsUnclaimed(getInt(c, CREDITS_UNCLAIMED));
        h.setFlowerExchanged(getInt(c, FLOWER_EXCHANGED));
        h.setVipLevel(getInt(c, VIP));
        h.setGroup(getInt(c, IS_GROUP) == 1);
        h.setHxId(getString(c, HX_ID));
        h.setIs_notice(getInt(c, IS_NOTICE) == 1);
        NewGroupInfo groupInfo = new NewGroupInfo();
        groupInfo.setId(getString(c, GROUP_ID));
        groupInfo.setAvatar(getString(c, GROUP_AVATAR));
        h.setGroup_info(groupInfo);
        NewAnnouncement announcement = new NewAnnouncement();
        announcement.setType(getInt(c, ANN_TYPE));
        announcement.setContent(getString(c, ANN_CONTENT));
        announcement.setGroup_info(groupInfo);
        h.setNewAnnouncement(announcement);
        NewActGroupRecommend recommend = new NewActGroupRecommend();
        recommend.setAct_name(getString(c, ACT_NAME));
        h.setAct_recommend(recommend);
        h.setMessage_top_state(getString(c, TOP_STATE));
        h.setDate(getString(c, DATE));
        h.setNoti_count(getInt(c, NOTI_COUNT));
        String noti = getString(c, MESSAGE_NOTI);
        // The list adapter compares this without a null check.
        h.setIsMessageNoti(noti == null ? "" : noti);
        h.setNew_message_state(getString(c, MESSAGE_STATE));
        h.setIs_Lock(getInt(c, IS_LOCK));
        h.setAnnType(getString(c, TYPE_ANN_STATE));
        // The list adapter reads the flower type without a null check; NORMAL_FLOWER is 0.
        h.setFlower_type(FlowerSendViewDimBg.FlowerType.valueOf(getInt(c, FLOWER_TYPE)));
        return h;
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return 0;
        }
        try {
            return Integer.parseInt(c.getString(index).trim());
        } catch (NumberFormatException e) {
            return c.getInt(index);
        }
    }
}
