/*
 * Keeps chat users and seen message keys in two in-memory concurrent maps and mirrors each into a
 * string dictionary stored through IPreferenceManager. User entries are stored as JSON keyed by
 * uid, and message keys as millisecond timestamps. startService must run first: it loads or
 * creates both preferences and only then registers the service, so callers reach it with data
 * already loaded. Adds update the map, then clone the stored dictionary, add one entry and put the
 * whole dictionary back; lookups read only the maps.
 */
package com.belrevex.moca.service.impl;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.mobile.android.preference.DictionaryUtils;
import com.belrevex.mobile.core.config.api.IPreferenceManager;
import com.belrevex.mobile.core.log.api.Trace;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;
import com.belrevex.mobile.core.util.StringUtils;
import com.belrevex.moca.IMocaAppContext;
import com.belrevex.moca.service.IChatUserInfoManagementService;
import com.belrevex.moca.model.chat.ChatUser;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default service implementation.
 * 
 */
public class ChatUserInfoManagermentServiceImpl extends AbstractModule<IMocaAppContext> implements
		IChatUserInfoManagementService {

	private static final Trace log = Trace.register(ChatUserInfoManagermentServiceImpl.class);

	private static final String USER_PREF_KEY = "chat_user_data";

	private static final String MSG_PREF_KEY = "chat_msg_data";

	private Map<String, ChatUser> users;
	
	/**
	 * Maps each message key to the millisecond time it was first added; existsMsgKey answers only
	 * from this map.
	 */
	private Map<String,Long> msgKeys;
	
	/**
	 * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000.
	 */
	private static final long MIS_IN_WEEK=7*24*60*60*1000L;

	public ChatUserInfoManagermentServiceImpl() {
		this.users = new ConcurrentHashMap<String, ChatUser>();
		this.msgKeys = new ConcurrentHashMap<String, Long>();
	}

	/**
	 * Scans every user and returns the uid of the first entry whose nickname and avatar both equal
	 * the arguments, or null if none matches. If several users share the pair, which uid comes
	 * back depends on the map's iteration order.
	 */
	@Override
	public String findUserId(String nick, String avatar) {

		if (nick == null || avatar == null) {
			throw new IllegalArgumentException("NickName or avatar is null");
		}
		if (users.size() > 0) {
			Iterator<Map.Entry<String, ChatUser>> it = users.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<String, ChatUser> enty = it.next();
				ChatUser p = enty.getValue();

				if (nick.equals(p.getNickName()) && avatar.equals(p.getAvatar())) {
					return enty.getKey();
				}
			}
		}
		return null;
	}

	@Override
	public void addUserInfo(String uid, String nickName, String avatar) {
		if(log.isDebugEnabled()){
			log.debug(String.format("Add chat user info:%s %s %s",uid,nickName,avatar));
		}
		if (StringUtils.isBlank(uid)) {
			throw new IllegalArgumentException("uid is null");
		}
		ChatUser p = users.get(uid);
		// Only a uid not seen before is stored and persisted; a later call with the same uid and a
		// new nickname or avatar leaves the stored user unchanged.
		if (p == null) {
			p = new ChatUser();
			p.setAvatar(avatar);
			p.setNickName(nickName);
			p.setUid(uid);
			users.put(uid, p);
			
			// Relies on startService having created the USER_PREF_KEY preference.
			Dictionary<String, String> userDic=DictionaryUtils.clone(AppUtils.getService(IPreferenceManager.class).getPreference(USER_PREF_KEY));
			userDic.put(uid, p.toJsonObject());
			AppUtils.getService(IPreferenceManager.class).putPreference(USER_PREF_KEY, userDic);
			
			if(log.isDebugEnabled()){
				log.debug(String.format("Add a chat user info:%s", p));
			}
		}
	}

	@Override
	public ChatUser getUserInfoById(String uid) {
		ChatUser p = null;
		if (uid != null) {
			p = users.get(uid);
		}
		return p;
	}

	/**
	 * Rebuilds each ChatUser from the JSON string stored under its uid; a null or empty dictionary
	 * adds nothing.
	 */
	private void loadData(Dictionary<String, String> data) {
		if (data == null || data.size() == 0) {
			return;
		}

		Enumeration<String> e = data.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			ChatUser p = new ChatUser();
			p.fromJsonString(data.get(key));
			users.put(key, p);
		}
	}
	
	/**
	 * Expiry is applied only here, at start. Keys whose value parses and is at most a week old go
	 * into msgKeys; the rest are removed from the copy that is saved back. Example: a key stored 8
	 * days ago gives 691,200,000 > 604,800,000 and is dropped. A non-numeric value leaves tt null
	 * and is dropped too.
	 */
	private void loadMsgKeyData(Dictionary<String, String> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		Dictionary<String, String> data2save=DictionaryUtils.clone(data);

		Enumeration<String> e = data.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			String timetag=data.get(key);
			Long tt=null;
			try {
				tt=Long.valueOf(timetag);
			} catch (Exception e2) {
			}
			// A timestamp later than now gives a negative difference and is kept.
			if(tt!=null && System.currentTimeMillis()-tt<=MIS_IN_WEEK){
				msgKeys.put(key,tt);
			}else{
				data2save.remove(key);
			}
		}
		
		AppUtils.getService(IPreferenceManager.class).putPreference(MSG_PREF_KEY, data2save);
	}

	@Override
	protected void initServiceDependency() {
		addRequiredService(IPreferenceManager.class);
	}

	@Override
	protected void startService() {

		// Creating an empty preference when none exists lets addUserInfo and addMessageKey later
		// read and extend it.
		if (context.getService(IPreferenceManager.class).hasPreference(USER_PREF_KEY)) {
			loadData(context.getService(IPreferenceManager.class).getPreference(USER_PREF_KEY));
		} else {
			context.getService(IPreferenceManager.class).newPreference(USER_PREF_KEY, new Hashtable<String, String>());
		}
		
		if (context.getService(IPreferenceManager.class).hasPreference(MSG_PREF_KEY)) {
			loadMsgKeyData(context.getService(IPreferenceManager.class).getPreference(MSG_PREF_KEY));
		} else {
			context.getService(IPreferenceManager.class).newPreference(MSG_PREF_KEY, new Hashtable<String, String>());
		}

		context.registerService(IChatUserInfoManagementService.class, this);
	}

	@Override
	protected void stopService() {
		context.unregisterService(IChatUserInfoManagementService.class, this);
	}

	@Override
	public void addMessageKey(String key) {
		if(log.isDebugEnabled()){
			log.debug(String.format("Add chat user info:%s ",key));
		}
		// Blank or already known keys are ignored, so a key keeps its first timestamp. The value
		// is saved as a decimal string that loadMsgKeyData parses back with Long.valueOf.
		if (!StringUtils.isBlank(key) && !msgKeys.containsKey(key)) {
			msgKeys.put(key,System.currentTimeMillis());
			Dictionary<String, String> data=DictionaryUtils.clone(AppUtils.getService(IPreferenceManager.class).getPreference(MSG_PREF_KEY));
			data.put(key, msgKeys.get(key).toString());
			AppUtils.getService(IPreferenceManager.class).putPreference(MSG_PREF_KEY, data);
		}
	}

	@Override
	public boolean existsMsgKey(String key) {
		boolean exists=false;
		// Blank keys report false without consulting the map.
		if (StringUtils.isBlank(key)){
			exists=false;
		}else{
			exists=msgKeys.containsKey(key);
		}
		return exists;
	}

}
