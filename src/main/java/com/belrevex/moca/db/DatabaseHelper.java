/*
 * Creates and upgrades the app's SQLite file. onCreate builds all eight tables with their current
 * columns. onUpgrade takes a file at any version from 1 to 13 up to 14 by running, in version
 * order, each migrate step from the file's old version onward. Each step adds the columns or
 * tables belonging to one version. A few steps check columnExists first because an earlier step
 * may already have created the column. The version 5 step also rewrites stored flower messages,
 * and the version 8 step also writes to the userId preference.
 */
package com.belrevex.moca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.model.chat.FlowerMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	private static final String CREATE_TABLE_PREFIX = "CREATE TABLE IF NOT EXISTS "; 
	private static final String DB_NAME = "moca.db";
	/**
	 * SQLiteOpenHelper stores this number in the file and calls onUpgrade with it as newVersion
	 * when it is higher than the file's version. onUpgrade only acts when newVersion is 14, so
	 * raising this number needs a matching change there.
	 */
	private static final int DB_VERSION = 14;
	
	private Context context;
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Runs only for a file with no schema yet. Each create builds the full current column set, so
	 * no migrate step runs after it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createSettingTable(db);
		createUserTable(db);
		createChatHistoryTable(db);
		createChatMsgTable(db);
		createMsgVerifyTable(db);
		createDynamicTable(db);
		createChatUserTable(db);
        createRecomentTable(db);
	}
	
	//升级数据库版本时，请写好升级脚本即可
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DB_VERSION is 14, so this check always holds for this helper. Each case lists every step
        // from its old version up to 14 in version order. For example, a version 10 file runs
        // migrateRankColumns, then migrateManagerUid, then migrateReadTagAndGroupNum, which itself
        // ends by calling migrateSexBirthday.
        if(newVersion == 14){
            switch (oldVersion){
                case 1:
                    migrateToDynamicTable(db);
                    migrateAddAuth(db);
                    migrateAddSending(db);
                    migrateUserColumns(db);
                    migrateDynamicThumbtime(db);
                    migrateUserAndChatColumns(db);
                    migrateLabelColumns(db);
                    migrateGroupColumns(db);
                    migrateNewGroupColumns(db);
                    migrateRankColumns(db);
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 2:
                    migrateAddAuth(db);
                    migrateAddSending(db);
                    migrateUserColumns(db);
                    migrateDynamicThumbtime(db);
                    migrateUserAndChatColumns(db);
                    migrateLabelColumns(db);
                    migrateGroupColumns(db);
                    migrateNewGroupColumns(db);
                    migrateRankColumns(db);
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 3:
                    migrateAddSending(db);
                    migrateUserColumns(db);
                    migrateDynamicThumbtime(db);
                    migrateUserAndChatColumns(db);
                    migrateLabelColumns(db);
                    migrateGroupColumns(db);
                    migrateNewGroupColumns(db);
                    migrateRankColumns(db);
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 4:
                    migrateUserColumns(db);
                    migrateDynamicThumbtime(db);
                    migrateUserAndChatColumns(db);
                    migrateLabelColumns(db);
                    migrateGroupColumns(db);
                    migrateNewGroupColumns(db);
                    migrateRankColumns(db);
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 5:
                    migrateDynamicThumbtime(db);
                    migrateUserAndChatColumns(db);
                    migrateLabelColumns(db);
                    migrateGroupColumns(db);
                    migrateNewGroupColumns(db);
                    migrateRankColumns(db);
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 6:
                    migrateUserAndChatColumns(db);
                    migrateLabelColumns(db);
                    migrateGroupColumns(db);
                    migrateNewGroupColumns(db);
                    migrateRankColumns(db);
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 7:
                    migrateLabelColumns(db);
                    migrateGroupColumns(db);
                    migrateNewGroupColumns(db);
                    migrateRankColumns(db);
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 8:
                    migrateGroupColumns(db);
                    // falls through
                case 9:
                    migrateNewGroupColumns(db);
                    migrateRankColumns(db);
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 10:
                    migrateRankColumns(db);
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 11:
                    migrateManagerUid(db);
                    migrateReadTagAndGroupNum(db);
                    break;
                case 12:
                    migrateReadTagAndGroupNum(db);
                    break;
                // A version 13 file only needs migrateSexBirthday, the last part of
                // migrateReadTagAndGroupNum that every earlier path also reaches.
                case 13:
                    migrateSexBirthday(db);
                    break;
                // Any other old version leaves the file unchanged.
                default:
            }
        }
	}
	/**
	 * A column appended here for a new version also needs a matching ALTER in a new migrate step,
	 * or files that were upgraded rather than freshly created would not have it.
	 */
	private void createUserTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder(CREATE_TABLE_PREFIX);
		sql.append("user");
		sql.append("(");
		sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("userid VARCHAR,");
		sql.append("phone VARCHAR,");
		sql.append("is_auth INTEGER,");
		sql.append("sex INTEGER,");
		sql.append("nickname VARCHAR,");
		sql.append("avatar VARCHAR,");
		sql.append("region VARCHAR,");//地区
		sql.append("signature VARCHAR,");
		sql.append("age INTEGER,");
		sql.append("integral INTEGER,");//积分
		sql.append("background_img VARCHAR,");
		sql.append("birthday VARCHAR,");
		sql.append("rmb INTEGER,");
		sql.append("shareCnt INTEGER,");
		sql.append("password VARCHAR,");
		sql.append("vipArr VARCHAR,");
		
		sql.append("message INTEGER,");
		sql.append("gift INTEGER,");
		sql.append("interest VARCHAR,");
		sql.append("career VARCHAR,");
		sql.append("album VARCHAR,");
		sql.append("dynamic_num INTEGER,");
		sql.append("attention_num INTEGER,");//我的关注数
		sql.append("fans_num INTEGER,");//我的粉丝数
		sql.append("atte INTEGER,");
		
		sql.append("notice INTEGER,");
		//添加视频展示(viplevel  video_name)
		sql.append("viplevel INTEGER,");
		sql.append("video_name VARCHAR,");
		sql.append("gangging_time INTEGER,");//港币
        sql.append("label VARCHAR,");
        sql.append("grouplevel VARCHAR,");//用户权限
        sql.append("hxid VARCHAR,");//环信ID
        sql.append("system_notice INTEGER,");//通知计数
        sql.append("push_msg_type INTEGER,");
        sql.append("friends_num INTEGER,");//好友数量
        sql.append("group_num INTEGER");//群组数量
        sql.append(")");
		
		db.execSQL(sql.toString());
	}

	private void createSettingTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder(CREATE_TABLE_PREFIX);
		sql.append("setting");
		sql.append("(");
		sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("userid VARCHAR,");
		sql.append("key VARCHAR,");
		sql.append("value VARCHAR");
		sql.append(")");
		
		db.execSQL(sql.toString());
	}

    /**
     * Called here for fresh installs and also by migrateNewGroupColumns for upgraded files. IF NOT
     * EXISTS leaves an existing recoment table as it is.
     */
    private void createRecomentTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder(CREATE_TABLE_PREFIX);
        sql.append("recoment");
        sql.append("(");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("login_uid VARCHAR,");
        sql.append("like VARCHAR,");
        sql.append("dislike VARCHAR");
        sql.append(")");

        db.execSQL(sql.toString());

    }

	/**
	 * latesttime uses the type name long and unreadcount uses int. Under SQLite's affinity rules,
	 * "int" gives INTEGER affinity and "long" gives NUMERIC, and both keep millisecond times as
	 * integers.
	 */
	private void createChatHistoryTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder(CREATE_TABLE_PREFIX);
		sql.append("chathistory");
		sql.append("(");
		sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("userid VARCHAR,");
		sql.append("chatuserid VARCHAR,");
		sql.append("nickname VARCHAR,");
		sql.append("avatar VARCHAR,");
		sql.append("auth INTEGER,");
		sql.append("latestmessage VARCHAR,");
		sql.append("latesttime long,");
		sql.append("unreadcount int,");
		sql.append("creditsunclaimed int,");
		sql.append("flowerexachange int,");
		sql.append("vip INTEGER,");
		sql.append("isgroup INTEGER,");//是否是群组发的消息
		sql.append("hxid VARCHAR,");//环信ID
		sql.append("new_group_is_notice INTEGER,");
		sql.append("new_group_type_uid VARCHAR,");
		sql.append("new_group_id VARCHAR,");
		sql.append("new_group_name VARCHAR,");
		sql.append("new_group_avatar VARCHAR,");
		sql.append("new_group_hx_id VARCHAR,");
		sql.append("new_group_type VARCHAR,");
		sql.append("new_group_content VARCHAR,");
		sql.append("message_to_state VARCHAR,");
		sql.append("new_group_date VARCHAR,");
		sql.append("act_id VARCHAR,");
		sql.append("act_name VARCHAR,");
		sql.append("act_time VARCHAR,");
		sql.append("noti_count VARCHAR,");
		sql.append("is_message_noti VARCHAR,");
		sql.append("new_message_state VARCHAR,");
		sql.append("is_lock VARCHAR,");
		sql.append("type_ann_state VARCHAR,");
		sql.append("flower_type VARCHAR,");
		sql.append("manager_uid VARCHAR");
		sql.append(")"); 
		db.execSQL(sql.toString());
	}
	/**
	 * Also created by migrateGroupColumns, so files upgraded from version 8 or lower gain this
	 * table during the upgrade.
	 */
	private void createChatUserTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder(CREATE_TABLE_PREFIX);
		sql.append("chatuser");
		sql.append("(");
		sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("userid VARCHAR,");
		sql.append("nickname VARCHAR,");
		sql.append("avatar VARCHAR,");
		sql.append("grouplevel VARCHAR,");
		sql.append("authstate INTEGER,");
		sql.append("viplevel INTEGER,");
		sql.append("hxid VARCHAR");//环信ID
		sql.append(")");
		db.execSQL(sql.toString());
	}	
	/**
	 * convertFlowerMessages reads id and content and filters on msgtype, so those three columns
	 * must keep their names for the version 5 step to work.
	 */
	private void createChatMsgTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder(CREATE_TABLE_PREFIX);
		sql.append("chatmsg");
		sql.append("(");
		sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("userid VARCHAR,");
		sql.append("chatuserid VARCHAR,");
		sql.append("content VARCHAR,");
		sql.append("birthday VARCHAR,");//新增信息存入生日和性别
		sql.append("sex INTEGER,");//新增信息存入生日和性别
		sql.append("chattime long,");
		sql.append("fromorto INTEGER,");
		sql.append("msgtype INTEGER,");
		sql.append("msgState INTEGER,");
		sql.append("replyState INTEGER,");
		sql.append("chatUserAvatar VARCHAR,");
		sql.append("chatUserNickname VARCHAR,");
		sql.append("chatUserAuthstate INTEGER,");
		
		sql.append("vipcolumn INTEGER,");
        sql.append("sendboxTypecolumn INTEGER,");
        //群组广播新增
        sql.append("location VARCHAR,");
        sql.append("isgroup INTEGER,");
        sql.append("groupid VARCHAR,");
        //排行新增
        sql.append("group_avatar VARCHAR,");
        sql.append("match_status VARCHAR,");
        sql.append("rank_city_code VARCHAR,");
        sql.append("rank_rank VARCHAR,");
        sql.append("rank_type VARCHAR,");
        sql.append("rank_change VARCHAR,");
        sql.append("owner_level VARCHAR,");
        sql.append("owner_uid VARCHAR,");
        sql.append("owner_avatar VARCHAR,");
        sql.append("owner_nickname VARCHAR,");
        sql.append("is_lock VARCHAR,");
		sql.append("message_read_tag VARCHAR,");
		sql.append("manager_uid VARCHAR,");
		sql.append("send_flower_to_name VARCHAR,");
		sql.append("acquire_flower_nickname VARCHAR,");
		sql.append("acquire_flower_uid VARCHAR,");

		sql.append("win_info VARCHAR,");
		sql.append("owner_is_auth VARCHAR");

		sql.append(")");
		db.execSQL(sql.toString());
	}
	/**
	 * Holds one string per row; MessageVerifyDaoImpl looks rows up by keyValue.
	 */
	private void createMsgVerifyTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder(CREATE_TABLE_PREFIX);
		sql.append("msgverify");
		sql.append("(");
		sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("keyValue VARCHAR");
		sql.append(")");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Already includes sending and thumbtime. A version 1 file gets this whole table from
	 * migrateToDynamicTable before the steps that add those two columns run, which is why those
	 * steps check columnExists first.
	 */
	private void createDynamicTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder(CREATE_TABLE_PREFIX);
		sql.append("dynamic");
		sql.append("(");
		sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("userid VARCHAR,");
		sql.append("auth INTEGER,");
		sql.append("nickname VARCHAR,");
		sql.append("avatar VARCHAR,");
		sql.append("content VARCHAR,");
		sql.append("fileNames VARCHAR,");
		sql.append("inputTime long,");
		sql.append("sendto INTEGER,");
		sql.append("sending INTEGER,");
		sql.append("type INTEGER,");
		sql.append("thumbtime VARCHAR");
		sql.append(")");
		db.execSQL(sql.toString());
	}

	/**
	 * Has no columnExists check, so chathistory must not have an auth column yet; otherwise SQLite
	 * rejects the duplicate column and execSQL throws.
	 */
	private void addChatHistoryAuthColumn(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "auth" + " integer");
	}
	
	private void addDynamicSendingColumn(SQLiteDatabase db){
		// For a version 1 file, migrateToDynamicTable has just created sending, so the ALTER is
		// skipped; it runs only on an older dynamic table without the column.
		if(!columnExists(db,"dynamic","sending")){
			db.execSQL(" ALTER TABLE dynamic ADD COLUMN " + "sending" + " integer");
		}
	}
	
	/**
	 * Has the same precondition as the other unguarded steps: none of these six user columns may
	 * exist yet.
	 */
	private void addUserColumns(SQLiteDatabase db){
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "interest" + " VARCHAR");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "career" + " VARCHAR");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "album" + " VARCHAR");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "dynamic_num" + " INTEGER");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "attention_num" + " INTEGER");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "fans_num" + " INTEGER");		
	}
	
	/**
	 * Rewrites every chatmsg row with msgtype 1. The old content is handed to FlowerMsg and
	 * extractMediaInfo is called before the count is read, and the content is then replaced by a
	 * JSON object holding only color, count and costid. Only id and content are fetched, so the
	 * step works on the version 5 chatmsg columns.
	 */
	private void convertFlowerMessages(SQLiteDatabase db){
		String [] msgColumns = { "id", "content" };
		// The argument is bound as the string "1". SQLite applies the column's INTEGER affinity
		// when comparing it, so it matches rows storing the number 1.
		Cursor cursor = db.query("chatmsg", msgColumns, "msgtype =? ",
				new String[] { "1" }, null, null, null, null);
		while (cursor.moveToNext()) {
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String id = cursor
					.getString(cursor.getColumnIndex("id"));
			FlowerMsg msg = new FlowerMsg();
			msg.setContent(content);
			msg.extractMediaInfo();
			// Scales the count by ten, so a count of 3 is stored as 30. Running this again on
			// converted rows would multiply the counts again.
			msg.setCount(msg.getCount()*10);
			// Every converted message gets color 0, regardless of what was parsed.
			msg.setColor(0);
			JSONObject obj = new JSONObject();
			try {
				obj.put("color", msg.getColor());
				obj.put("count", msg.getCount());
				obj.put("costid", msg.getCostId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String value = obj.toString();
			ContentValues values = new ContentValues();
			values.put("content", value);
			// Each row is updated by its own id, which is read as a string and bound as the where
			// argument.
			db.update("chatmsg", values, "id=? ",  new String[]{id});
		}
		cursor.close();
	}
	
	/**
	 * Called only in case 1; it creates the dynamic table with its full current column set,
	 * including sending and thumbtime.
	 */
	private void migrateToDynamicTable(SQLiteDatabase db) {
		this.createDynamicTable(db);
	}
	
	private void migrateAddAuth(SQLiteDatabase db){/* => version 2 */
		this.addChatHistoryAuthColumn(db);
	}
	
	private void migrateAddSending(SQLiteDatabase db){/* => version 3 */
		this.addDynamicSendingColumn(db);
	}
	
	void migrateUserColumns(SQLiteDatabase db){/* => version 4 */
		this.addUserColumns(db);
	}
	
	/**
	 * The flower conversion runs on the db handle passed to onUpgrade, inside the upgrade
	 * transaction, and has finished when this method returns.
	 */
	void migrateDynamicThumbtime(final SQLiteDatabase db){/* => version 5 */
		// A version 1 file already got thumbtime from migrateToDynamicTable, so the ALTER runs
		// only when the column is missing.
		if(!columnExists(db,"dynamic","thumbtime")){
			db.execSQL(" ALTER TABLE dynamic ADD COLUMN " + "thumbtime" + " VARCHAR");
		}
		// Cases 1 through 5 each reach this conversion exactly once; files at version 6 or later
		// never run it.
		convertFlowerMessages(db);
	}
	
	/**
	 * All ten ALTERs across user, chatmsg and chathistory are unguarded, so each column must be
	 * absent or the step throws.
	 */
	void migrateUserAndChatColumns(SQLiteDatabase db) {/*=> version 6*/
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "atte" + " INTEGER");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "notice" + " INTEGER");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "chatUserAvatar" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "chatUserNickname" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "chatUserAuthstate" + " INTEGER");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "viplevel" + " INTEGER");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "video_name" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "vip" + " INTEGER");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "vipcolumn" + " INTEGER");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "gangging_time" + " INTEGER");
	}

    void migrateLabelColumns(SQLiteDatabase db) {/* => version 7*/
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "label" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "sendboxTypecolumn" + " INTEGER");
	}
	
	/**
	 * Adds chatmsg columns location, isgroup and groupid; chathistory columns isgroup and hxid;
	 * and user columns grouplevel, hxid and system_notice. None of these has an existence check.
	 */
	void migrateGroupColumns(SQLiteDatabase db) {/* => version 8*/
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "location" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "isgroup" + " INTEGER");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "groupid" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "isgroup" + " INTEGER");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "hxid" + " VARCHAR");

        db.execSQL(" ALTER TABLE user ADD COLUMN " + "grouplevel" + " VARCHAR");
        db.execSQL(" ALTER TABLE user ADD COLUMN " + "hxid" + " VARCHAR");
        db.execSQL(" ALTER TABLE user ADD COLUMN " + "system_notice" + " INTEGER");

		// chatuser is first created at this step. The userId preference is then overwritten with
		// an empty string outside the database, so that write stays even if a later step throws
		// and the upgrade transaction rolls back.
		createChatUserTable(db);
		//修改数据库之后，清空数据
		PreferenceStore.putString("userId","");
	}
	/**
	 * Adds two user columns, seventeen chathistory columns and two chatmsg columns, all unguarded,
	 * then creates recoment.
	 */
	void migrateNewGroupColumns(SQLiteDatabase db) {/* => version 9*/
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "push_msg_type" + " INTEGER");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "friends_num" + " INTEGER");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_group_is_notice" + " INTEGER");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_group_type_uid" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_group_id" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_group_name" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_group_avatar" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_group_hx_id" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_group_type" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_group_content" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_group_date" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "new_message_state" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "message_to_state" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "act_id" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "act_name" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "act_time" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "is_message_noti" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "noti_count" + " VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "type_ann_state" + " VARCHAR");
		//群组广播新增
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "group_avatar" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "match_status" + " VARCHAR");
		createRecomentTable(db);
	}
	
	/**
	 * Also adds chathistory.manager_uid. Files at version 10 or lower run both this step and
	 * migrateManagerUid, which is why that step checks before adding the column again.
	 */
	void migrateRankColumns(SQLiteDatabase db) {/* => version 10*/
		//排行新增
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "rank_change" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "rank_city_code" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "rank_rank" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "rank_type" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "owner_avatar" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "owner_is_auth" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "owner_level" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "owner_nickname" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "owner_uid" + " VARCHAR");
        db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "is_lock" + " VARCHAR");
        db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "manager_uid" + " VARCHAR");
        db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "is_lock" + " VARCHAR");
	}
	
	/**
	 * Both ALTERs are guarded. For files that already got chathistory.manager_uid from
	 * migrateRankColumns, only chatmsg gains the column. Each add first logs an error-level
	 * marker.
	 */
	void migrateManagerUid(SQLiteDatabase db) {/* => version 11*/
        if(!columnExists(db,"chatmsg","manager_uid")){
            LogUtil.error(getClass(),"数据库升级------------------------------------");
            db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "manager_uid" + " VARCHAR");
        }
        if(!columnExists(db,"chathistory","manager_uid")){
            LogUtil.error(getClass(),"数据库升级------------------------------------");
            db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "manager_uid" + " VARCHAR");
        }
	}

	/**
	 * Takes a version 12 file to version 13, then on to version 14.
	 */
	void migrateReadTagAndGroupNum(SQLiteDatabase db) {
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "message_read_tag" + " VARCHAR");
		db.execSQL(" ALTER TABLE user ADD COLUMN " + "group_num" + " INTEGER");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN " + "flower_type" + " INTEGER");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "win_info" + " VARCHAR");
		// Ends with migrateSexBirthday, so cases 1 to 12 and case 13 share the same final step,
		// and each path runs it exactly once.
		migrateSexBirthday(db);
	}

	/**
	 * Adds five chatmsg columns, unguarded, so chatmsg must lack all of them.
	 */
	void migrateSexBirthday(SQLiteDatabase db){
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "sex" + " INTEGER");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "birthday" + " VARCHAR");
		//添加其它用户信息
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "send_flower_to_name" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "acquire_flower_nickname" + " VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN " + "acquire_flower_uid" + " VARCHAR");
	}

	/**
	 * SELECT * with LIMIT 0 returns no rows but still carries the table's column names, so
	 * getColumnIndex gives -1 only for a missing column. For example, checking "dynamic" and
	 * "thumbtime" is true on a table built by createDynamicTable. Any error, such as a missing
	 * table, is logged and reported as absent. The table name is concatenated into the SQL, and
	 * every caller here passes a literal.
	 */
	private boolean columnExists(SQLiteDatabase db, String tableName, String fieldName){
		boolean result = false;
		Cursor cur = null;
		String SQL = "SELECT * FROM " + tableName + " LIMIT 0";
		try {
			cur = db.rawQuery(SQL, null);
			if((cur != null) && (cur.getColumnIndex(fieldName) != -1)){
				result = true;
			}
		} catch (Exception e) {
			LogUtil.error(getClass(),"checkColumnExists1..." + e.getMessage());
		} finally{
			// Closing in finally releases the cursor on the error path as well.
			if((cur != null) && !cur.isClosed()) {
				cur.close();
			}
		}
		return result;
	}
}
