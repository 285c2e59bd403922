/*
 * Opens the app's SQLite database once and hands out data access objects by string id. Each object
 * is created on its first request and cached. Every object shares the same readable and writable
 * connections and the same context. Objects obtained earlier keep the handles that close shuts, so
 * close belongs at the end of the manager's life.
 */
package com.belrevex.moca.mediator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrevex.moca.db.BaseDao;
import com.belrevex.moca.db.ChatMsgDaoImpl;
import com.belrevex.moca.db.DatabaseHelper;
import com.belrevex.moca.db.DynamicDao;
import com.belrevex.moca.db.MessageVerifyDaoImpl;
import com.belrevex.moca.db.RecommendDao;
import com.belrevex.moca.db.SettingDao;
import com.belrevex.moca.db.SqliteChatHistoryDao;
import com.belrevex.moca.db.SqliteChatUserDao;
import com.belrevex.moca.db.UserDao;

import java.util.HashMap;
import java.util.Map;

public class DaoManager {
	
    public static final String SETTING_DAO = "SettingDao";
    public static final String USER_DAO = "UserDao";
    public static final String CHAT_HISTORY_DAO = "ChatHistoryDao";
    public static final String CHAT_MSG_DAO = "ChatMsgDao";
    public static final String MESSAGE_VERIFY_DAO = "MessageVerifyDao";
    public static final String DYNAMIC_DAO = "DynamicDao";
    public static final String CHAT_USER_DAO = "ChatUserDao";
    public static final String RECOMENT_DAO = "RecomentDao";

	public String tag = "MediatorManager";
	/**
	 * Keyed by the id constants above. The values are BaseDao instances stored as Object, so
	 * callers must cast to the type that matches the id.
	 */
	Map<String, Object> daoCache = new HashMap<String, Object>();
	private DatabaseHelper dbHelper;
	private SQLiteDatabase readDb;
	private SQLiteDatabase writeDb;
	private Context context;

	public DaoManager(Context context) {
		Log.i(tag, "DaoManager");
		this.context = context;
		dbHelper = new DatabaseHelper(context);
		// Both handles are opened once here and shared by every object made by createDao.
		readDb = dbHelper.getReadableDatabase();
		writeDb = dbHelper.getWritableDatabase();
	}

	public void close() {
		Log.i(tag, "closeDB");
		readDb.close();
		writeDb.close();
		dbHelper.close();
	}
	public Object getDao(String identifier) {
		// For an unknown id createDao returns null and null is stored. The next lookup finds null
		// again, calls createDao again, and logs another error.
		Object result = daoCache.get(identifier);
		if (result == null) {
			result = createDao(identifier);
			daoCache.put(identifier, result);
		}
		return result;
	}

	/**
	 * Ids are compared with equals on the identifier, so a null identifier throws
	 * NullPointerException here.
	 */
	private Object createDao(String identifier) {
		BaseDao result = null;
		if (identifier.equals(SETTING_DAO))
			result = new SettingDao(readDb, writeDb, context);
		else if (identifier.equals(USER_DAO))
			result = new UserDao(readDb, writeDb, context);
		else if (identifier.equals(CHAT_HISTORY_DAO))
			result = new SqliteChatHistoryDao(readDb, writeDb,context);
		else if (identifier.equals(CHAT_MSG_DAO))
			result = new ChatMsgDaoImpl(readDb, writeDb, context);
		else if (identifier.equals(MESSAGE_VERIFY_DAO))
			result = new MessageVerifyDaoImpl(readDb, writeDb, context);
		else if (identifier.equals(DYNAMIC_DAO))
			result = new DynamicDao(readDb, writeDb, context);
		else if (identifier.equals(CHAT_USER_DAO))
			result = new SqliteChatUserDao(readDb, writeDb, context);
		else if (identifier.equals(RECOMENT_DAO))
			result = new RecommendDao(readDb, writeDb, context);
		else
			Log.e(tag, "cann't initMediator" +identifier);
		// Returns null when no branch matched.
		return result;
	}
}
