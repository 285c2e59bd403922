/*
 * Stores chat messages of many kinds in one SQLite table and rebuilds typed message objects from
 * its rows. Writers such as addChatMsg and addInBoxMsg copy message fields into ContentValues, and
 * the update methods rewrite single columns. Readers filter by owner and by chat partner or group:
 * the IS_GROUP flag decides whether the partner id is matched against CHAT_USER_ID or GROUP_ID.
 * Every row turned into a ChatMsg goes through readMsg, which uses createMsg to pick the subclass
 * from the stored type and then fills the shared and type-specific fields. Read and write handles
 * come from BaseDao through getReadableDb and getWritableDb.
 */
package com.belrevex.moca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.LongDef;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.chat.AudioMsg;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.ChatMsgDao;
import com.belrevex.moca.model.chat.ChatSayHiBean;
import com.belrevex.moca.model.chat.FlowerMsg;
import com.belrevex.moca.model.chat.GroupActMsg;
import com.belrevex.moca.model.chat.GroupActivityMsg;
import com.belrevex.moca.model.chat.GroupFlowerMsg;
import com.belrevex.moca.model.chat.GroupTopSellingMsg;
import com.belrevex.moca.model.chat.ImageMsg;
import com.belrevex.moca.model.chat.LocationMsg;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.model.chat.RankType;
import com.belrevex.moca.model.chat.VideoMsg;
import com.belrevex.moca.model.lovemsg.LoveMsg;
import com.belrevex.moca.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天数据的数据库操作类
 */
public class ChatMsgDaoImpl extends BaseDao implements ChatMsgDao {

    /**
     * Holds every message kind, including one-to-one, group, ranking, flower and send-box rows,
     * told apart by MSG_TYPE, IS_GROUP and SENDBOX_TYPE_COLUMN.
     */
    public static final String TABLE_NAME = "chatmsg";
    public static final String ID = "id";
    public static final String USER_ID = "userid";
    public static final String CHAT_USER_ID = "chatuserid";  //聊天对象ID
    public static final String CONTENT = "content";     //消息内容
    public static final String SEX = "sex";
    public static final String BIRTHDAY = "birthday";

    public static final String CHAT_TIME = "chattime";  //消息时间
    /**
     * Stores the integer value of ChatMsg.FromOrTo. In getLatestReveiverContents, TO_MSG rows are
     * credited to the owner and all other rows to the chat partner.
     */
    public static final String FROM_OR_TO = "fromorto";
    public static final String MSG_TYPE = "msgtype";    //消息类型
    public static final String MSG_STATE = "msgState";
    public static final String REPLY_STATE = "replyState";
    public static final String CHAT_USER_AVATAR = "chatUserAvatar";
    public static final String CHAT_USER_NICKNAME = "chatUserNickname";
    public static final String CHAT_USER_AUTH_STATE = "chatUserAuthstate";
    public static final String VIP_COLUMN = "vipcolumn";
    public static final String SENDBOX_TYPE_COLUMN = "sendboxTypecolumn";
    public static final String LOCATION = "location";//地理位置数据
    /**
     * Stored as 1 for group rows and 0 for one-to-one rows. Almost every query binds it so that a
     * group id and a user id with the same text never match each other's rows.
     */
    public static final String IS_GROUP = "isgroup";//是否群聊
    public static final String GROUP_ID = "groupid";//群ID
    public static final String GROUP_AVATAR = "group_avatar";
    //排行榜类型
    public static final String RANK_TYPE = "rank_type";
    public static final String RANK_RANK = "rank_rank";
    public static final String RANK_CITY_CODE = "rank_city_code";
    public static final String RANK_CHANGE = "rank_change";
    public static final String OWNER_UID = "owner_uid";
    public static final String OWNER_LEVEL = "owner_level";
    public static final String OWNER_IS_AUTH = "owner_is_auth";
    public static final String OWNER_AVATAR = "owner_avatar";
    public static final String OWNER_NICKNAME = "owner_nickname";
    public static final String MANAGER_UID = "manager_uid";
    public static final String WIN_INFO = "win_info";

    public static final String SEND_FLOWER_TO_NAME = "send_flower_to_name";

    public static final String ACQUIRE_FLOWER_NICKNAME = "acquire_flower_nickname";
    public static final String ACQUIRE_FLOWER_UID = "acquire_flower_uid";



    /**
     * Part of the projection in ALL_COLUMNS, but neither addChatMsg nor readMsg touches this
     * column.
     */
    public static final String IS_LOCK = "is_lock";

    //恋爱脸消息匹配状态
    public static final String MATCH_STATUS = "match_status";


    public static final int MSG_TYPE_FLOWER = 2;
    public static final int MSG_TYPE_NORMAL = 1;
    /**
     * 聊天界面消息是否已读标志
     * @see ChatMsg#getChatMessageReadState()
     */
    public static final String MESSAGE_READ_TAG = "message_read_tag";
    /**
     * 聊天界面消息未读
     */
    public static final String MESSAGE_NOT_READ = "message_not_read";
    /**
     * The projection used for full-row queries. readMsg looks columns up by name, so their order
     * here does not matter to it.
     */
    public static final String[] ALL_COLUMNS;
    public static final int MSG_TYPE_GROUP_ACTIVITY = 10;

    static {
        // A column written by a method must appear here or readMsg cannot find it. For example,
        // CHAT_USER_AVATAR is listed because getSendBoxList reads it by name.
        ALL_COLUMNS = new String[]{ID, USER_ID, CHAT_USER_ID, CONTENT, SEX, BIRTHDAY, CHAT_TIME, FROM_OR_TO, MSG_TYPE,
                MSG_STATE, REPLY_STATE, CHAT_USER_AVATAR, CHAT_USER_NICKNAME, CHAT_USER_AUTH_STATE, VIP_COLUMN, SENDBOX_TYPE_COLUMN,
                LOCATION, IS_GROUP, GROUP_ID, MATCH_STATUS, GROUP_AVATAR, RANK_TYPE, RANK_RANK, RANK_CITY_CODE, RANK_CHANGE,
                OWNER_NICKNAME, OWNER_LEVEL, OWNER_IS_AUTH, OWNER_AVATAR, OWNER_UID, IS_LOCK, MANAGER_UID, WIN_INFO, MESSAGE_READ_TAG, ACQUIRE_FLOWER_NICKNAME, ACQUIRE_FLOWER_UID};
    }

    /**
     * 构造方法
     */
    public ChatMsgDaoImpl(SQLiteDatabase readDb, SQLiteDatabase writeDb, Context context) {
        // The read and write handles are kept by BaseDao. Every method here reaches them through
        // getReadableDb and getWritableDb.
        super(readDb, writeDb, context);
    }

    /**
     * Returns the whole conversation in ascending CHAT_TIME order. It is synchronized on this DAO,
     * like the other synchronized methods here, so these calls never run at the same time.
     */
    @Override
    synchronized public List<ChatMsg> getListByUserId(String userId, String chatUserId, boolean isGroup) {
        Cursor cursor = null;
        List<ChatMsg> msgList = new ArrayList<>();
        try {
            // A group conversation is keyed by GROUP_ID and a private one by CHAT_USER_ID. The
            // bind values follow the same order as the columns passed to buildSelection, so the
            // isGroup flag goes last here.
            if (isGroup) {
                //群聊
                cursor = getReadableDb().query(TABLE_NAME, ALL_COLUMNS, buildSelection(USER_ID, GROUP_ID, IS_GROUP), new String[]{userId, chatUserId, String.valueOf(1)}, null, null, CHAT_TIME);
            } else {
                //单聊
                cursor = getReadableDb().query(TABLE_NAME, ALL_COLUMNS, buildSelection(USER_ID, CHAT_USER_ID, IS_GROUP), new String[]{userId, chatUserId, String.valueOf(0)}, null, null, CHAT_TIME);
            }
            while (cursor.moveToNext()) {

                msgList.add(readMsg(cursor));
            }
        } finally {
            // The cursor is closed even when readMsg throws, so the query never leaks a cursor.
            if (cursor != null)
                cursor.close();
        }
        return msgList;
    }

    @Override
    public int getChatNotReadMessage(String uid, String chatId, boolean isGroup) {
        Cursor cursor = null;
        try {
            if (isGroup) {
                cursor = getReadableDb().query(TABLE_NAME, new String[]{"count(*)"}, buildSelection(IS_GROUP, USER_ID, GROUP_ID, MESSAGE_READ_TAG), new String[]{String.valueOf(1), uid, chatId, MESSAGE_NOT_READ}, null, null, null);
            } else {
                cursor = getReadableDb().query(TABLE_NAME, new String[]{"count(*)"}, buildSelection(IS_GROUP, USER_ID, CHAT_USER_ID, MESSAGE_READ_TAG), new String[]{String.valueOf(0), uid, chatId, MESSAGE_NOT_READ}, null, null, null);
            }
            // count(*) always yields exactly one row. The moveToNext guard is only a fallback that
            // returns 0.
            return cursor != null && cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    synchronized public List<ChatMsg> getListByUserId(String userId, String chatUserId, int offset, int limit, boolean isGroup) {
        Cursor cursor = null;
        List<ChatMsg> msgList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(TABLE_NAME).append(" where ");
        if (isGroup) {
            sb.append(buildSelection(IS_GROUP, USER_ID, GROUP_ID));
        } else {
            sb.append(buildSelection(IS_GROUP, USER_ID, CHAT_USER_ID));
        }

        sb.append(" order by ");
        sb.append(CHAT_TIME);
        // SQLite reads "limit ?,?" as skip-count then row-count. The first bind is the start
        // computed below, and the second is the reused offset variable.
        sb.append(" limit ?,?");
        // 在前offset条记录中只取最后limit条
        int start;
        // Example: offset 50, limit 20 gives start 30 and count 20, which is rows 30 to 49.
        // Example: offset 10, limit 20 gives start 0 and count 10, so the page near the oldest end
        // is shorter.
        if (offset <= limit) {
            start = 0;
        } else {
            start = offset - limit;
            offset = limit;
        }

        try {
            // The bind order is the flag, the owner, then the partner or group id, to match the
            // buildSelection column order above.
            cursor = getReadableDb().rawQuery(sb.toString(), new String[]{String.valueOf(isGroup ? 1 : 0), userId, chatUserId, String.valueOf(start),
                    String.valueOf(offset)});
            while (cursor.moveToNext()) {
                msgList.add(readMsg(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return msgList;
    }

    @Override
    public String getLatestReveiverContents(String userId, String chatUserId, boolean isGroup) {
        Cursor cursor;
        List<ChatMsg> msgList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ")
                .append(TABLE_NAME)
                .append(" where ");
        if (isGroup) {
            // The rows are fetched newest-first so that the limit keeps the latest messages. The
            // list is reversed afterwards to restore chronological order.
            sb.append(buildSelection(IS_GROUP, USER_ID, GROUP_ID)).append(" order by ").append(CHAT_TIME).append(" desc limit 0,30");
            cursor = getReadableDb().rawQuery(sb.toString(), new String[]{String.valueOf(isGroup ? 1 : 0), userId, chatUserId});
        } else {
            sb.append(buildSelection(IS_GROUP, USER_ID, CHAT_USER_ID)).append(" order by ").append(CHAT_TIME).append(" desc limit 0,10");
            cursor = getReadableDb().rawQuery(sb.toString(), new String[]{String.valueOf(isGroup ? 1 : 0), userId, chatUserId});
        }

        while (cursor.moveToNext()) {
            msgList.add(readMsg(cursor));
        }
        // The cursor is closed once every row has been read into msgList. This happens before the
        // JSON is built.
        cursor.close();
        Collections.reverse(msgList);
        JSONArray array = new JSONArray();
        for (ChatMsg msg : msgList) {
            JSONObject object = new JSONObject();
            try {
                object.put("msg", getMsgContent(msg));
                object.put("type", msg.getMsgType().value());
                // TO_MSG rows are attributed to the owner's uid, and every other direction to
                // chatUserId. For a group, that other uid is the group id that was passed in.
                if (msg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG) {
                    object.put("uid", userId);
                } else {
                    object.put("uid", chatUserId);
                }
            } catch (JSONException e) {
                // If one field fails to serialize, the object is still added to the array with
                // whatever fields were already put.
                e.printStackTrace();
            }
            array.put(object);
        }
        return array.toString();
    }


    /**
     * Chooses the text sent as "msg" for each entry. Flowers become the fixed "//flower" marker,
     * and image, audio, video and location messages become URLs built by ImageUrlUtil from the
     * media name. Other types keep the stored content.
     */
    private String getMsgContent(ChatMsg msg) {

        String msgCont = null;

        switch (msg.getMsgType()) {
            case FLOWER_MESSAGE:
                // The instanceof checks guard the casts. A row whose type says media but whose
                // object is not that subclass gets null content.
                if (msg instanceof FlowerMsg) {
                    msgCont = "//flower";
                }
                break;
            case IMAGE_MESSAGE:
                if (msg instanceof ImageMsg) {
                    msgCont = ImageUrlUtil.getDynamicImageUrl(((ImageMsg) msg).getName(), false);
                }
                break;
            case AUDIO_MESSAGE:
                if (msg instanceof AudioMsg) {
                    msgCont = ImageUrlUtil.getVoiceUrl(((AudioMsg) msg).getName());
                }
                break;
            case VIDEO_MESSAGE:
                if (msg instanceof VideoMsg) {
                    msgCont = ImageUrlUtil.getVideoUrl(((VideoMsg) msg).getName());
                }
                break;
            case LOCATION_MESSAGE:
                if (msg instanceof LocationMsg) {
                    msgCont = ImageUrlUtil.getDynamicImageUrl(((LocationMsg) msg).getName(), false);
                }
                break;
            default:
                msgCont = msg.getContent();
                break;
        }
        return msgCont;
    }

    @Override
    public int updateFlowerReplyed(String userId, String chatId, ChatMsg.ReplyState replyState) {
        ContentValues values = new ContentValues();
        values.put(REPLY_STATE, replyState.value());
        return getWritableDb().update(TABLE_NAME, values, buildSelection(USER_ID, CHAT_USER_ID, MSG_TYPE, REPLY_STATE), new String[]{
                userId, chatId, String.valueOf(MessageType.FLOWER_MESSAGE.value()), String.valueOf(ChatMsg.ReplyState.NOREPLY.value())});
    }

    @Override
    synchronized public int getTotalCountByUserId(String userId, String chatId, boolean isGroup) {
        Cursor cursor = null;
        int total = 0;
        try {
            if (isGroup) {
                cursor = getReadableDb()
                        .query(TABLE_NAME, new String[]{"count(*)"}, buildSelection(IS_GROUP, USER_ID, GROUP_ID), new String[]{String.valueOf(1), userId, chatId}, null, null, null);
            } else {
                cursor = getReadableDb().query(TABLE_NAME, new String[]{"count(*)"}, buildSelection(IS_GROUP, USER_ID, CHAT_USER_ID), new String[]{String.valueOf(0), userId, chatId}, null, null, null);
            }
            if (cursor.moveToNext()) {
                total = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return total;
    }

    @Override
    public ChatMsg getListByMsgId(long msgId) {
        Cursor cursor;
        cursor = getReadableDb().query(TABLE_NAME, ALL_COLUMNS, buildSelection(ID), new String[]{String.valueOf(msgId)}, null, null, null);
        ChatMsg msg = null;
        if (cursor.moveToNext()) {
            msg = readMsg(cursor);
        }
        cursor.close();
        return msg;
    }

    @Override
    public long updateMessageState(long msgId, ChatMsg.MessageState msgState) {
        ContentValues values = new ContentValues();
        values.put(MSG_STATE, msgState.value());
        values.put(CHAT_TIME, new Date().getTime());
        // Returns the number of rows updated, which is 0 when the id is absent.
        return getWritableDb().update(TABLE_NAME, values, buildSelection(ID), new String[]{String.valueOf(msgId)});
    }

    @Override
    public long deleteChatMsgByChatId(String userId, String chatId, boolean isGroup) {
        if (isGroup) {
            //删除与指定群的聊天记录
            return getWritableDb().delete(TABLE_NAME, buildSelection(IS_GROUP, USER_ID, GROUP_ID), new String[]{String.valueOf(1), userId, chatId});
        } else {
            //删除指定用户id的聊天记录
            return getWritableDb().delete(TABLE_NAME, buildSelection(IS_GROUP, USER_ID, CHAT_USER_ID), new String[]{String.valueOf(0), userId, chatId});
        }


    }

    @Override
    public long deleteChatMsgById(int id) {

        // The id is bound as text. SQLite's type affinity still lets it match the integer primary
        // key.
        return getWritableDb().delete(TABLE_NAME, buildSelection(ID), new String[]{String.valueOf(id)});
    }

    @Override
    synchronized public long addChatMsg(ChatMsg msg) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, msg.getUserId());
        values.put(CHAT_USER_ID, msg.getChatUserId());
        values.put(CONTENT, msg.getContent());
        values.put(SEX, msg.getSex());
        values.put(BIRTHDAY, msg.getBirthday());
        values.put(FROM_OR_TO, msg.getFromOrTo().value());
        values.put(MSG_TYPE, msg.getMsgType().value());
        values.put(MSG_STATE, msg.getMsgState().value());
        values.put(REPLY_STATE, msg.getReplyState().value());
        //地理位置
        values.put(LOCATION, msg.getLocationInfo());

        //群聊信息ID与管理者ID
        values.put(GROUP_ID, msg.getGroupId());
        // The shared columns are written for every message type. The type-specific blocks below
        // only add to, or override, these values.
        values.put(MANAGER_UID, msg.getManager_uid());
        values.put(VIP_COLUMN, msg.getChatUserVipLevel());
        values.put(MESSAGE_READ_TAG, msg.getChatMessageReadState());
        values.put(WIN_INFO, msg.getWin_info());
        // Ranking fields are written only for GroupTopSellingMsg. readMsg reads them back only
        // when MSG_TYPE is GROUP_TOP_SELLING_MESSAGE, so both sides depend on that type and class
        // going together.
        if (msg instanceof GroupTopSellingMsg) {
            GroupTopSellingMsg topSellingMsg = (GroupTopSellingMsg) msg;
            values.put(RANK_CHANGE, topSellingMsg.getRank().getChange());
            values.put(RANK_CITY_CODE, topSellingMsg.getRank().getCity_code());
            values.put(RANK_RANK, topSellingMsg.getRank().getRank());
            values.put(RANK_TYPE, topSellingMsg.getRank().getType().value());
            values.put(OWNER_AVATAR, topSellingMsg.getOwner().getAvatar());
            values.put(OWNER_IS_AUTH, topSellingMsg.getOwner().getIs_auth());
            values.put(OWNER_LEVEL, topSellingMsg.getOwner().getLevel());
            values.put(OWNER_NICKNAME, topSellingMsg.getOwner().getNickname());
            values.put(OWNER_UID, topSellingMsg.getOwner().getUid());
        }
        values.put(ACQUIRE_FLOWER_NICKNAME, msg.getTo_nickname());
        values.put(ACQUIRE_FLOWER_UID, msg.getTo_uid());
        //群聊信息ID与群聊图像
        if (msg instanceof GroupActMsg) {
            // For GroupActMsg this replaces the GROUP_ID written above with the activity's group
            // id.
            values.put(GROUP_ID, ((GroupActMsg) msg).getAct_Group_Id());
            values.put(GROUP_AVATAR, ((GroupActMsg) msg).getAct_Group_Avatar());
        }
        /**
         * 恋爱脸消息匹配状态
         */
        if (msg instanceof LoveMsg) {
            values.put(MATCH_STATUS, msg.getMatch_status());
        }
        /**
         * 是否群聊的标记
         */
        if (msg.isGroup()) {
            // Stored as 1 or 0 because every read query binds this column as "1" or "0".
            values.put(IS_GROUP, 1);
        } else {
            values.put(IS_GROUP, 0);
        }
        /**
         * 聊天时间
         */
        if (msg.getChatTime() == null) {
            // A missing chat time falls back to now. Rows therefore always have a CHAT_TIME for
            // the time-ordered queries.
            values.put(CHAT_TIME, new Date().getTime());
        } else {
            values.put(CHAT_TIME, msg.getChatTime().getTime());
        }
        long msgId = msg.getMsgId();
        if (msgId > 0) {
            // 更新
            getWritableDb().update(TABLE_NAME, values, buildSelection(ID), new String[]{String.valueOf(msgId)});
            LogUtil.error(getClass(), "更新聊天数据库");
        } else {
            // 插入新的条目
            msgId = getWritableDb().insert(TABLE_NAME, null, values);
            msg.setMsgId(msgId);
            LogUtil.error(getClass(), "插入新的条目");
        }
        return msgId;
    }

    /**
     * @param userId
     * @param groupId
     * @return 群组是否拥有聊天内容
     */
    public boolean hasMessages(String userId, String groupId) {
        boolean ret = false;
        if (userId != null && groupId != null) {
            Cursor cursor = getReadableDb().query(TABLE_NAME, new String[]{"count(*)"}, buildSelection(USER_ID, GROUP_ID),
                    new String[]{userId, groupId}, null, null, null);
            int count = 0;
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            if (count > 0) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * Turns the current cursor row into a ChatMsg. The object is created first from the stored
     * type so that subclass-only fields can be set, and the shared columns are filled after that.
     */
    private ChatMsg readMsg(Cursor cursor) {

        ChatMsg msg = createMsg(MessageType.valueOf(cursor.getInt(cursor.getColumnIndex(MSG_TYPE))));
        // The id is read with getInt, so values beyond int range would be truncated before they
        // are widened back to long.
        msg.setMsgId(cursor.getInt(cursor.getColumnIndex(ID)));
        msg.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        msg.setChatUserId(cursor.getString(cursor.getColumnIndex(CHAT_USER_ID)));
        msg.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
        msg.setSex(cursor.getInt(cursor.getColumnIndex(SEX)));
        msg.setBirthday(cursor.getString(cursor.getColumnIndex(BIRTHDAY)));
        msg.setFromOrTo(ChatMsg.FromOrTo.valueOf(cursor.getInt(cursor.getColumnIndex(FROM_OR_TO))));
        msg.setMsgType(MessageType.valueOf(cursor.getInt(cursor.getColumnIndex(MSG_TYPE))));
        msg.setMsgState(ChatMsg.MessageState.valueOf(cursor.getInt(cursor.getColumnIndex(MSG_STATE))));
        msg.setReplyState(ChatMsg.ReplyState.valueOf(cursor.getInt(cursor.getColumnIndex(REPLY_STATE))));
        msg.setChatTime(new Date(cursor.getLong(cursor.getColumnIndex(CHAT_TIME))));
        msg.setManager_uid(cursor.getString(cursor.getColumnIndex(MANAGER_UID)));
        msg.setChatUserVipLevel(cursor.getInt(cursor.getColumnIndex(VIP_COLUMN)));
        // These casts are valid because createMsg returns GroupTopSellingMsg for exactly this
        // type. The ranking and owner columns are only read back for that type.
        if (msg.getMsgType() == MessageType.GROUP_TOP_SELLING_MESSAGE) {
            ((GroupTopSellingMsg) msg).getRank().setCity_code(cursor.getInt(cursor.getColumnIndex(RANK_CITY_CODE)));
            ((GroupTopSellingMsg) msg).getRank().setRank(cursor.getInt(cursor.getColumnIndex(RANK_RANK)));
            ((GroupTopSellingMsg) msg).getRank().setChange(cursor.getInt(cursor.getColumnIndex(RANK_CHANGE)));
            ((GroupTopSellingMsg) msg).getRank().setType(RankType.valueOf(cursor.getInt(cursor.getColumnIndex(RANK_TYPE))));
            ((GroupTopSellingMsg) msg).getOwner().setLevel(cursor.getInt(cursor.getColumnIndex(OWNER_LEVEL)));
            ((GroupTopSellingMsg) msg).getOwner().setIs_auth(cursor.getInt(cursor.getColumnIndex(OWNER_IS_AUTH)));
            ((GroupTopSellingMsg) msg).getOwner().setNickname(cursor.getString(cursor.getColumnIndex(OWNER_NICKNAME)));
            ((GroupTopSellingMsg) msg).getOwner().setAvatar(cursor.getString(cursor.getColumnIndex(OWNER_AVATAR)));
            ((GroupTopSellingMsg) msg).getOwner().setUid(cursor.getString(cursor.getColumnIndex(OWNER_UID)));
        }
        msg.setTo_nickname(cursor.getString(cursor.getColumnIndex(ACQUIRE_FLOWER_NICKNAME)));
        msg.setTo_uid(cursor.getString(cursor.getColumnIndex(ACQUIRE_FLOWER_UID)));
        msg.setWin_info(cursor.getString(cursor.getColumnIndex(WIN_INFO)));
        msg.setGroupAvatar(cursor.getString(cursor.getColumnIndex(GROUP_AVATAR)));
        // getColumnIndex returns -1 for a missing column. Each guarded field here keeps its
        // default when its column is not in the projection.
        int index = cursor.getColumnIndex(IS_GROUP);
        if (index > 0) {
            msg.setGroup(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex(GROUP_ID);
        if (index > 0) {
            msg.setGroupId(cursor.getString(index));
        }
        // 地理位置
        index = cursor.getColumnIndex(LOCATION);
        if (index > 0) {
            msg.setLocationInfo(cursor.getString(index));
        }
        // 提取多媒体信息
        msg.extractMediaInfo();
        return msg;
    }

    /**
     * Maps a stored MessageType to the subclass that readMsg fills. Any type without a case, such
     * as plain text, becomes a base ChatMsg.
     */
    private ChatMsg createMsg(MessageType messageType) {
        ChatMsg msg;

        switch (messageType) {
            case FLOWER_MESSAGE:  //鲜花
                msg = new FlowerMsg();
                break;
            case IMAGE_MESSAGE:   //图片
                msg = new ImageMsg();
                break;
            case AUDIO_MESSAGE:   //语音
                msg = new AudioMsg();
                break;
            case VIDEO_MESSAGE:  //视频
                msg = new VideoMsg();
                break;
            case LOCATION_MESSAGE:    //地理位置
                msg = new LocationMsg();
                break;
            case GROUP_ACTIVITY_MESSAGE: //群活动消息
                msg = new GroupActivityMsg();
                break;
            case GROUP_FLOWER_MESSAGE:  //群聊鲜花
                msg = new GroupFlowerMsg();
                break;
            case GROUP_TOP_SELLING_MESSAGE: //排行榜
                msg = new GroupTopSellingMsg();
                break;
            default: //其他
                msg = new ChatMsg();
                break;
        }
        return msg;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.belrevex.moca.model.chat.ChatMsgDao#getListByUserIdAndMessageType(java
     * .lang.String, com.belrevex.moca.model.chat.MessageType,
     * com.belrevex.moca.model.chat.ChatMsg.ReplyState)
     */
    @Override
    public List<ChatMsg> getListByUserIdAndMessageType(String userId, MessageType messageType, ChatMsg.ReplyState state) {
        List<ChatMsg> msgList = new ArrayList<>();
        Cursor cursor = getReadableDb().query(TABLE_NAME, ALL_COLUMNS, buildSelection(USER_ID, MSG_TYPE, REPLY_STATE),
                new String[]{userId, String.valueOf(messageType.value()), String.valueOf(state.value())}, null, null, CHAT_TIME);
        while (cursor.moveToNext()) {
            msgList.add(readMsg(cursor));
        }
        cursor.close();
        return msgList;
    }

    @Override
    public int updateFlowerStatus(ChatMsg msg) {
        ContentValues values = new ContentValues();
        values.put(REPLY_STATE, msg.getReplyState().value());
        return getWritableDb().update(TABLE_NAME, values, buildSelection(ID), new String[]{String.valueOf(msg.getMsgId())});
    }

    @Override
    public ChatMsg latestChatMsgByChatId(String userId, String chatId, boolean isGroup) {
        Cursor cursor;
        if (isGroup) {
            // The query sorts ascending and jumps to the last row. Every matching row is therefore
            // included in the cursor, but only the last one is read.
            cursor = getReadableDb().query(TABLE_NAME, ALL_COLUMNS, buildSelection(IS_GROUP, USER_ID, GROUP_ID), new String[]{String.valueOf(1), userId, chatId}, null, null, CHAT_TIME);
        } else {
            cursor = getReadableDb().query(TABLE_NAME, ALL_COLUMNS, buildSelection(IS_GROUP, USER_ID, CHAT_USER_ID), new String[]{String.valueOf(0), userId, chatId}, null, null, CHAT_TIME);
        }
        ChatMsg latestMsg = null;
        if (cursor.moveToLast()) {
            latestMsg = readMsg(cursor);
        }
        cursor.close();
        if (latestMsg != null) {
            switch (latestMsg.getMsgType()) {
                case FLOWER_MESSAGE:
                    if (latestMsg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG) {
                        // The cast relies on createMsg mapping FLOWER_MESSAGE to FlowerMsg. The
                        // text depends on direction: a sent flower and a received flower get
                        // different sentences, each with the count.
                        latestMsg.setContent(String.format("你送给了TA%s朵花", ((FlowerMsg) latestMsg).getCount()));
                    } else {
                        latestMsg.setContent(String.format("TA送给了你%s朵花", ((FlowerMsg) latestMsg).getCount()));
                    }
                    break;
                case IMAGE_MESSAGE:
                    latestMsg.setContent("[图片]");
                    break;
                case AUDIO_MESSAGE:
                    latestMsg.setContent("[语音]");
                    break;
                case VIDEO_MESSAGE:
                    latestMsg.setContent("[视频]");
                    break;
                case LOCATION_MESSAGE:
                    latestMsg.setContent("[位置]");
                    break;
                default:
                    break;
            }
        }
        return latestMsg;
    }

    @Override
    public long addInBoxMsg(ChatMsg msg) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, msg.getUserId());
        values.put(CHAT_USER_ID, msg.getChatUserId());
        values.put(CONTENT, msg.getContent());
        values.put(FROM_OR_TO, msg.getFromOrTo().value());
        values.put(MSG_TYPE, msg.getMsgType().value());
        values.put(MSG_STATE, msg.getMsgState().value());
        values.put(REPLY_STATE, msg.getReplyState().value());
        values.put(BIRTHDAY, msg.getBirthday());
        values.put(SEX, msg.getSex());
        // Avatar, nickname and auth state are written only by this method. getSendBoxList reads
        // them back, but readMsg does not.
        values.put(CHAT_USER_AVATAR, msg.getChatUserAvatar());
        values.put(CHAT_USER_NICKNAME, msg.getChatUserName());
        values.put(CHAT_USER_AUTH_STATE, msg.getChatUserAuth());
        values.put(VIP_COLUMN, msg.getChatUserVipLevel());
        values.put(SENDBOX_TYPE_COLUMN, msg.getType());
        values.put(IS_GROUP, 0);

        if (msg.getChatTime() == null) {
            values.put(CHAT_TIME, new Date().getTime());
        } else {
            values.put(CHAT_TIME, msg.getChatTime().getTime());
        }


        // The lookup and the update below use MessageType.ordinal() for MSG_TYPE, while the values
        // written above use MessageType.value().
        Cursor cursor = getReadableDb().query(TABLE_NAME, ALL_COLUMNS, buildSelection(MSG_TYPE, CHAT_USER_ID, SENDBOX_TYPE_COLUMN),
                new String[]{String.valueOf(msg.getMsgType().ordinal()), msg.getChatUserId(),
                        String.valueOf(msg.getType())}, null, null, null);
        long resId;
        // resId is a row count on the update path and a new row id on the insert path, so callers
        // get different meanings from the same return value.
        if (cursor.getCount() > 0) {
            resId = getWritableDb().update(TABLE_NAME, values, buildSelection(MSG_TYPE, CHAT_USER_ID, SENDBOX_TYPE_COLUMN),
                    new String[]{String.valueOf(msg.getMsgType().ordinal()), msg.getChatUserId(),
                            String.valueOf(msg.getType())});
        } else {
            resId = getWritableDb().insert(TABLE_NAME, null, values);
        }

        cursor.close();
        return resId;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belrevex.moca.model.chat.ChatMsgDao#getSendBoxList(int)
     */
    @Override
    public List<ChatSayHiBean> getSendBoxList(int type) {
        Cursor cursor = getReadableDb().query(TABLE_NAME, ALL_COLUMNS, buildSelection(MSG_TYPE),
                new String[]{String.valueOf(type)},
                null, null, "chattime desc");
        List<ChatSayHiBean> chatSayHiBeans = new ArrayList<>();
        while (cursor.moveToNext()) {
            ChatSayHiBean chatSayHiBean = new ChatSayHiBean();
            chatSayHiBean.setAvatar(cursor.getString(cursor.getColumnIndex(CHAT_USER_AVATAR)));
            chatSayHiBean.setNickname(cursor.getString(cursor.getColumnIndex(CHAT_USER_NICKNAME)));
            chatSayHiBean.setIs_auth(cursor.getInt(cursor.getColumnIndex(CHAT_USER_AUTH_STATE)));
            // "chattime" is the literal value of CHAT_TIME. The stored milliseconds become the
            // bean's create time.
            long time = cursor.getLong((cursor.getColumnIndex("chattime")));
            chatSayHiBean.setCreate_time(new Date(time));
            chatSayHiBean.setUid(cursor.getString(cursor.getColumnIndex(USER_ID)));
            chatSayHiBean.setTo_uid(cursor.getString(cursor.getColumnIndex(CHAT_USER_ID)));
            chatSayHiBean.setIs_vip(cursor.getInt(cursor.getColumnIndex(VIP_COLUMN)));
            chatSayHiBean.setType(cursor.getInt(cursor.getColumnIndex(SENDBOX_TYPE_COLUMN)));
            chatSayHiBean.setMsgId(cursor.getInt(cursor.getColumnIndex(ID)));
            chatSayHiBeans.add(chatSayHiBean);
        }
        // The cursor is already non-null here, since moveToNext was called on it above. It is
        // closed once the list is built.
        if (cursor != null) {
            cursor.close();
        }
        return chatSayHiBeans;
    }


    /**
     * 删除指定用户的所有发件箱消息
     **/
    @Override
    public long deleteSendBoxAll(String userId) {
        // Deletes only the owner's SENDBOX_MESSAGE rows, matched by MessageType.value(). Other
        // messages with that user are kept.
        return getWritableDb().delete(TABLE_NAME, buildSelection(USER_ID, MSG_TYPE), new String[]{userId, String.valueOf(MessageType.SENDBOX_MESSAGE.value())});
    }


    /**
     * Android's LongDef lets lint restrict values annotated with SupportedVersions to 1L or 2L.
     */
    @LongDef({1L, 2L})
    public @interface SupportedVersions {

    }


}
