/*
 * Builds and caches the app's mediator objects by name, wiring each one to the data-access
 * objects, REST clients and services it needs. getInstance hands out one shared manager. init must
 * run before getMediator, because init creates the mediator map and the DaoManager, RestManager
 * and ServiceMediator that createMediator draws from, and it also starts the push service.
 * getMediator looks a name up in the map and calls createMediator only on a miss, so each mediator
 * is built once and reused by every caller. reset drops the shared instance, and close shuts the
 * DaoManager.
 */
package com.belrevex.moca.mediator;

import android.content.Context;
import android.util.Log;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.model.account.AccountService;
import com.belrevex.moca.model.auth.AuthService;
import com.belrevex.moca.model.bankcard.BankRepository;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.callback.ResultCallback;
import com.belrevex.moca.model.chat.ChatHistoryDao;
import com.belrevex.moca.model.chat.ChatMsgDao;
import com.belrevex.moca.model.chat.ChatUserDao;
import com.belrevex.moca.model.chat.IMChating;
import com.belrevex.moca.model.chat.MessageRest;
import com.belrevex.moca.model.chat.MessageVerifyDao;
import com.belrevex.moca.model.chat.ReportRest;
import com.belrevex.moca.model.dynamic.DynamicPublisher;
import com.belrevex.moca.model.dynamic.DynamicRepository;
import com.belrevex.moca.model.find.FindDataSource;
import com.belrevex.moca.model.findvideo.FindVideoApi;
import com.belrevex.moca.model.friend.FriendApi;
import com.belrevex.moca.model.friendRing.FriendRingRest;
import com.belrevex.moca.model.group.GroupService;
import com.belrevex.moca.model.nearby.NearbyDataSource;
import com.belrevex.moca.model.network.NetStateManager;
import com.belrevex.moca.model.prefs.PrefStore;
import com.belrevex.moca.model.recommend.RecommendService;
import com.belrevex.moca.model.recommend.RecommendStore;
import com.belrevex.moca.model.user.UserService;
import com.belrevex.moca.model.user.UserStore;
import com.belrevex.moca.push.MiPushManager;

import java.util.HashMap;
import java.util.Map;

public class MediatorManager<T> {

	/**
	 * Mediator names are the keys of the mediators map and the only values createMediator
	 * recognises. The match is an exact, case-sensitive equals, so callers should pass these
	 * constants rather than retyped strings.
	 */
	public static final String nearByMediatorName = "NearByMediator";
	public static final String userMediatorName = "UserMediator";
	public static final String findVideoMediatorName = "FindVideoMediator";
	public static final String friendMediatorName = "FriendMediator";
	public static final String systemMediatorName = "SystemMediator";
	public static final String transactionMediatorName = "TransactionMediator";
	public static final String authMediatorName = "AuthMediator";
	public static final String dynamicMediatorName = "DynamicMediator";
	public static final String friendRingMediatorName = "FriendRingMediator";
	public static final String chatMediatorName = "ChatMediator";
	public static final String viewImagetMediatorName = "ViewImagetMediator";
	public static final String settingMediatorName = "SettingMediator";
	public static final String mapLocMediatorName = "MapLocMediator";
	public static final String netStateMediatorName = "NetStateMediator";
	public static final String reportMediatorName = "ReportMediator";
	// 群相关
	public static final String groupMediatorName = "GroupMediator";
	
	// 识人
	public static final String findMediatorName = "FindMediator";
	
	/**
	 * The stored value is "RecommentMediator", and createMediator compares against exactly that
	 * string, so lookups must use this constant.
	 */
	public static final String recommendMediatorName="RecommentMediator";

	public String tag = "MediatorManager";

	private DaoManager daoManager;
	private RestManager restManager;
	/**
	 * Despite the field name, this holds the ServiceMediator that supplies the named services
	 * "TempCache", "IMChating", "PushManager" and "NetConnectionState" to the mediators built
	 * below.
	 */
	private ServiceMediator cacheManager;

	// 保存所有已初始化的Mediator
	private Map<String, Object> mediators;

	private Context context;

	/**
	 * Set once by getInstance and cleared by reset. getInstance does not call init, so a freshly
	 * created instance has no mediators or managers until init is called.
	 */
	private static MediatorManager<?> instance;

	private MediatorManager() {

	}

	/**
	 * Falls back to a ServiceMediator built on MainApplication's context when init has not yet
	 * run. A later init call replaces it with one built on the context passed there.
	 */
	public ServiceMediator getCacheManager() {
		if (this.cacheManager == null) {
			this.cacheManager = new ServiceMediator(MainApplication.getContext());
		}
		return this.cacheManager;
	}

	/**
	 * The unlocked null test avoids taking the class lock on every call. The second test inside
	 * the lock stops two threads that both saw null from each building a manager.
	 */
	public static MediatorManager<?> getInstance() {
		if (instance == null) {
			synchronized (MediatorManager.class) {
				if (instance == null) {
					MediatorManager<?> manager = new MediatorManager<>();
					instance = manager;
				}
			}
		}
		return instance;
	}

	/**
	 * Each call replaces the mediator map and all three managers, so mediators built before a
	 * repeated init are dropped. The push service is started by casting the "PushManager" service
	 * to MiPushManager, and that service is also handed to UserMediator as its ResultCallback.
	 */
	public void init(Context context) {
		this.context = context;
		mediators = new HashMap<String, Object>();
		daoManager = new DaoManager(context);
		restManager = new RestManager(context);
		cacheManager = new ServiceMediator(context);
		((MiPushManager) (cacheManager.getService("PushManager"))).begin();
	}

	/**
	 * Only the DaoManager is closed, and the null check covers a close before init. Cached
	 * mediators and REST clients are left in place.
	 */
	public void close() {
		if (daoManager != null) {
			daoManager.close();
		}
	}

	/**
	 * Example: the first getMediator(chatMediatorName) builds a ChatMediator and stores it, and
	 * later calls return that same object. For an unknown name, createMediator returns null and
	 * null is stored. Because a stored null looks like a miss, the build is retried and the error
	 * logged on every call.
	 */
	public Object getMediator(String mediatorName) {
		Object med = mediators.get(mediatorName);
		if (med == null) {
			med = createMediator(mediatorName);
			mediators.put(mediatorName, med);
		}
		return med;
	}

	/**
	 * Only the static reference is cleared; the old manager's DaoManager is not closed here. The
	 * next getInstance returns a new manager that needs init again.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Matches the name against each constant in turn and constructs the mediator with dependencies
	 * fetched by key. REST clients come from restManager, which caches them per name; DAOs come
	 * from daoManager and services from cacheManager. A name that matches no branch returns null
	 * after an error is logged.
	 */
	private Object createMediator(String mediatorName) {
		Object mediator = null;
		if (mediatorName.equals(nearByMediatorName)) {
			mediator = new NearbyMediator((NearbyDataSource) restManager
					.getRest(RestManager.nearByRestName),
					(CacheKeys) cacheManager.getService("TempCache"));

		} else if (mediatorName.equals(userMediatorName)) {
			// The REST client is fetched with the literal "UserRest", which equals
			// RestManager.userRestName, so this mediator shares the client cached under that key.
			mediator = new UserMediator(context,
					(CacheKeys) cacheManager.getService("TempCache"),
					(IMChating) cacheManager.getService("IMChating"),
					(UserStore) daoManager.getDao("UserDao"),
					(PrefStore) daoManager.getDao("SettingDao"),
					(UserService) restManager.getRest("UserRest"),
					(ResultCallback) cacheManager.getService("PushManager"));
		} else if (mediatorName.equals(findVideoMediatorName)) {
			mediator = new FindVideoMediator(
					(FindVideoApi) restManager
							.getRest(RestManager.findVideoRestName),
					(CacheKeys) cacheManager.getService("TempCache"));
		} else if (mediatorName.equals(friendMediatorName)) {
			mediator = new FriendMediator((FriendApi) restManager
					.getRest(RestManager.friendRestName),
					(CacheKeys) cacheManager.getService("TempCache"));
		} else if (mediatorName.equals(systemMediatorName)) {
			mediator = new SystemMediator((AccountService) restManager
					.getRest(RestManager.systemRestName),
					(CacheKeys) cacheManager.getService("TempCache"));
		} else if (mediatorName.equals(transactionMediatorName)) {
			// The transaction name builds a FlowerTaskService on the transaction REST client and
			// the temp cache.
			mediator = new FlowerTaskService(
					(BankRepository) restManager
							.getRest(RestManager.transactionRestName),
					(CacheKeys) cacheManager.getService("TempCache"));
		} else if (mediatorName.equals(authMediatorName)) {
			mediator = new UserAuthMediator(
					(AuthService) restManager.getRest(RestManager.authRestName),
					(UserStore) daoManager.getDao("UserDao"));
		} else if (mediatorName.equals(dynamicMediatorName)) {
			mediator = new DynamicMediator((DynamicPublisher) restManager
					.getRest(RestManager.dynamicRestName),
					(DynamicRepository) daoManager.getDao("DynamicDao"));
		} else if (mediatorName.equals(friendRingMediatorName)) {
			mediator = new FriendRingFacade(
					(FriendRingRest) restManager
							.getRest(RestManager.friendRingRestName),
					(CacheKeys) cacheManager.getService("TempCache"),
					(PrefStore) daoManager.getDao("SettingDao"));
		} else if (mediatorName.equals(chatMediatorName)) {
			mediator = new ChatMediator(
					(IMChating) cacheManager.getService("IMChating"),
					(MessageRest) restManager
							.getRest(RestManager.messageRestName),
					(UserStore) daoManager.getDao("UserDao"),
					(ChatHistoryDao) daoManager.getDao("ChatHistoryDao"),
					(ChatMsgDao) daoManager.getDao("ChatMsgDao"),
					(MessageVerifyDao) daoManager.getDao("MessageVerifyDao"),
					(ChatUserDao) daoManager.getDao("ChatUserDao"),
					(CacheKeys) cacheManager.getService("TempCache"));

		} else if (mediatorName.equals(viewImagetMediatorName)) {
			// ViewImageMediator and LocationMediator below take no dependencies.
			mediator = new ViewImageMediator();
		} else if (mediatorName.equals(settingMediatorName)) {
			mediator = new SettingMediator(
					(PrefStore) daoManager.getDao("SettingDao"));
		} else if (mediatorName.equals(mapLocMediatorName)) {
			mediator = new LocationMediator();
		} else if (mediatorName.equals(netStateMediatorName)) {
			// NetStateMediator registers itself as a listener on the "NetConnectionState" service
			// in its constructor. Building it once through this cache keeps that to a single
			// registration.
			mediator = new NetStateMediator(
					(NetStateManager) cacheManager
							.getService("NetConnectionState"),
					(IMChating) cacheManager.getService("IMChating"));

		} else if (mediatorName.equals(reportMediatorName)) {
			mediator = new ReportMediator(
					(ReportRest) restManager.getRest(RestManager.reportRestName),
					(UserStore) daoManager.getDao("UserDao"),
					(CacheKeys) cacheManager.getService("TempCache"));
		} else if (mediatorName.equals(groupMediatorName)) {
			mediator = new GroupFacade(
					(GroupService) restManager
							.getRest(RestManager.groupRestName),
					(CacheKeys) cacheManager.getService("TempCache"),
					(ChatUserDao) daoManager.getDao("ChatUserDao"));
		} else if (mediatorName.equals(findMediatorName)) {
			mediator = new IdentificationMediator(
					(FindDataSource) restManager
							.getRest(RestManager.findRestName),
					(CacheKeys) cacheManager.getService("TempCache"));
		} else if (mediatorName.equals(recommendMediatorName)) {
			// The DAO key here is "RecomentDao", and daoManager is looked up with exactly this
			// string.
			mediator = new RecommendMediator(
					(RecommendService)restManager.getRest(RestManager.recommendRestName), 
					(RecommendStore) daoManager.getDao("RecomentDao"));
		} else {
			Log.e(tag, "cann't initMediator" + mediatorName);
		}
		return mediator;
	}

}
