/*
 * Keeps the signed-in user's session and profile in step between the server API, the local user
 * store, the preference store, the push service and the chat connection. Login, registration and
 * binding calls hash the password, call the UserService, save the returned User and then call
 * saveLoginSession. saveLoginSession clears visitor mode, writes the uid and token to preferences,
 * starts the online report and banner refresh threads, begins push and starts the chat login.
 * getCurrentUserId and getCurrentUser fall back to loadLocalUser, which can restore that session
 * from preferences as a side effect. The logout methods undo these steps and return to visitor
 * mode.
 */
package com.belrevex.moca.mediator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.emoji.EmojiMap;
import com.belrevex.moca.model.BannerInfo;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.TitledItems;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.NamedFlag;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.callback.ResultCallback;
import com.belrevex.moca.model.chat.IMChating;
import com.belrevex.moca.model.NamedFlagList;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupRole;
import com.belrevex.moca.model.prefs.PrefStore;
import com.belrevex.moca.model.user.LoginInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.model.user.UserExchange;
import com.belrevex.moca.model.user.UserService;
import com.belrevex.moca.model.user.UserStore;
import com.belrevex.moca.cache.BlockNoticeGroupCache;
import com.belrevex.moca.util.FileUploader;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.DeviceUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.Md5Utils;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.account.LoginMainActivity;
import com.belrevex.moca.view.account.RegisterUserBean;
import com.belrevex.moca.view.account.RegisterUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unified mediator providing user-facing API operations to UI layer
 */
public class UserMediator {
    /**
     * Public constant with value 0; nothing in this class reads it.
     */
    public static final int defaultCode = 0;
    private static final String logTag = UserMediator.class.getSimpleName();
    /**
     * Sentinel uid for a session with no logged-in user. getCurrentUserId returns it in visitor
     * mode or when no user can be found, and the visitor checks compare against it ignoring case.
     */
    public static final String visitorId = "VISITOR_ID";
    public static final String sendLuckDrawAction = "SendLuckDraw";
    public static final String shareSuccessAction = "com.belrevex.moca.SHARE_SUCCESS";
    public static final String wxPaySuccessAction = "com.belrevex.moca.WxPay_SUCCESS";
    public static final String taskSuccessAction = "com.belrevex.moca.TASK_SUCCESS";

    public static final String userInfoUpdateAction = "com.belrevex.moca.USERINFO_UPDATE_SUCCESS";
    public static final String userLoginAction = "com.belrevex.moca.ACTION_USER_LOGIN";
    public static final String userInfoUpdateFlowerAction = "com.belrevex.moca.USERINFO_UPDATE_PERSONAL_FLOWER";
    public static final String qqPlatform = "qq";
    public static final String weiboPlatform = "weibo";
    public static final String thirdLoginKey = "THIRDLOGIN";

    /**
     * When true, getCurrentUserId returns visitorId without looking at storage. It starts false,
     * logout and enterVisitorMode set it, and only saveLoginSession clears it.
     */
    private boolean visitorMode;
    private Context context;
    private UserStore userStorage;
    private PrefStore sessionStore;
    private UserService userApi;
    private IMChating imChat;
    /**
     * Push service handle: saveLoginSession calls beginWith on it with the uid, and both logout
     * methods call finishWith before the user is cleared.
     */
    private ResultCallback pushManager;
    /**
     * The same cache object that the constructor hands to userApi. saveLoginSession passes it to
     * BlockNoticeGroupCache.loadFrom.
     */
    private CacheKeys tempCache;
    /**
     * Set true after a successful phone or third-party login and by saveLoginSession when a chat
     * id is present. Set false on logout. isReady and isLoggedIn report it.
     */
    private boolean readyFlag = false;
    /**
     * buildDeviceInfo returns this string when it is non-empty. Otherwise it builds the device
     * JSON fresh on each call.
     */
    private String cachedDeviceJson;
    /**
     * Stays null until saveDistrictList is called.
     */
    private ArrayList<TitledItems> districtList;
    /**
     * One-shot flag set by saveLoginSession and read-and-cleared by consumeLoginFlag.
     */
    private boolean loginJustDone;
    public static String messageNoticeAction = "com.belrevex.moca.MESSAGE_NOTICE";
    public static String dynamicNoticeAction = "com.belrevex.moca.DYNAMIC_NEW_NOTICE";
    public static String fansAddNoticeAction = "com.belrevex.moca.FANS_ADD_NOTICE";
    public static String fansDelNoticeAction = "com.belrevex.moca.FANS_DEL_NOTICE";
    public static String updateTabTipsAction = "com.belrevex.moca.UPDATE_TAB_TIPS";
    public static String receivePushAction = "com.belrevex.moca.RECEIVE_PUSH";
    /** held only by apps signed as this one: the push broadcasts go to and come from them alone */
    public static String receivePushPermission = "com.belrevex.moca.permission.RECEIVE_PUSH";
    public static String receiveLogoutAction = "com.belrevex.moca.RECEIVE_LOGOUT";
    /** the unread feedback count is announced with the message notice broadcast */
    public static final String ACTION_FEEDBACK_COUNT = "com.belrevex.moca.MESSAGE_NOTICE";

    /**
     * All collaborators are supplied by the caller. The cache is given to both the service and
     * this mediator, so the service and BlockNoticeGroupCache work on the same instance.
     */
    public UserMediator(Context ctx, CacheKeys cache, IMChating im, UserStore store, PrefStore prefs, UserService service, ResultCallback callback) {

        this.context = ctx;
        this.imChat = im;
        this.userStorage = store;
        this.sessionStore = prefs;
        this.userApi = service;
        this.userApi.setCache(cache);
        this.pushManager = callback;
        this.tempCache = cache;
    }

    /**
     * Switch to visitor browsing mode, session without login
     */
    public void enterVisitorMode() {
        // Removes the entry stored under the visitor id key in the session prefs. The user store
        // and the preference keys are left alone here.
        visitorMode = true;
        sessionStore.remove(visitorId);
    }

    /**
     * getCurrentUserId may be called twice here, and each call can fall back to loadLocalUser and
     * so restore a stored session before the comparison runs.
     */
    public boolean isVisitor() {
        return (getCurrentUserId() == null || getCurrentUserId().equalsIgnoreCase(visitorId));
    }

    public void setRegisterUserBean(RegisterUserBean bean) {
    }

    /**
     * Read-and-clear: only the first call after a login returns true, and later calls return false
     * until saveLoginSession runs again.
     */
    public boolean consumeLoginFlag() {
        boolean justLoggedIn = loginJustDone;
        loginJustDone = false;
        return justLoggedIn;
    }

    /**
     * send the user's feedback to the server
     *
     * @param content
     * @throws MCException
     */
    public void sendFeedback(String content) throws MCException {
        // Needs a current user in userStorage; otherwise getUid is called on null.
        userApi.sendFeedback(userStorage.getCurrentUser().getUid(), content);
    }

    /**
     * apply the settings to the server
     *
     * @throws MCException
     */
    public void updateNotificationSettings(int type, int show_num, int show_sound, int can_video,
            int can_speak) throws MCException {
        // Arguments map onto saveSettings by position: type becomes message, show_num becomes
        // gift, show_sound becomes notice, can_video becomes systemNotice and can_speak becomes
        // showDetail. The stored atte value is passed through unchanged as can_hide.
        User currentUser = userStorage.getCurrentUser();
        saveSettings(type, show_num, currentUser.getAtte(), show_sound, can_video, can_speak);

    }

    /**
     * Re-sends every current setting unchanged except can_hide, which takes the given value.
     */
    public void reloadSettings(int can_hide) throws MCException {
        User currentUser = userStorage.getCurrentUser();
        saveSettings(currentUser.getMessage(), currentUser.getGift(), can_hide, currentUser
                .getNotice(), currentUser.getSystemNotice(), currentUser.getShowDetail());

    }

    /**
     * The server is updated first. If updateGanggingSettings throws MCException, the local user is
     * neither changed nor saved, so local settings only follow accepted server changes.
     */
    public void saveSettings(int message, int gift, int can_hide, int notice, int systemNotice,
            int showDetail) throws MCException {
        User currentUser = userStorage.getCurrentUser();
        userApi.updateGanggingSettings(currentUser.getUid(), message, gift, can_hide, notice,
                systemNotice, showDetail);
        currentUser.setMessage(message);
        currentUser.setGift(gift);
        // can_hide is stored in the user's atte field, which is where updateNotificationSettings
        // reads it back from.
        currentUser.setAtte(can_hide);
        currentUser.setNotice(notice);
        currentUser.setSystemNotice(systemNotice);
        currentUser.setShowDetail(showDetail);
        userStorage.saveUser(currentUser);
    }

    /**
     * update user accoridng to location
     *
     * @throws MCException
     */
    public void updateLocation(double lat, double lng, String address, String cityCode)
            throws MCException {
        // Sends the current user's uid with the coordinates; the local user is not updated.
        userApi.updateLocation(userStorage.getCurrentUser().getUid(), lat, lng, address,
                cityCode);

    }

    /**
     * Runs the online report on a new thread so the network call stays off the caller's thread.
     * Errors are only printed.
     */
    public void startOnlineUpdate(int mode) {
        new OnlineUpdateThread(mode).start();
    }

    /** 1 when the app comes to the front, 0 when it leaves: reported as the online state */
    public void setForegroundState(int state) {
        startOnlineUpdate(state);
    }

    /**
     * Skips the report when no user is stored or the id is the visitor id. getCurrentUserId
     * returns the visitor id while visitorMode is true, so saveLoginSession must clear that flag
     * before starting this thread.
     */
    private void updateOnlineStatus(int onlineStatus) throws MCException {
        if (userStorage.getCurrentUser() == null
                || getCurrentUserId().equalsIgnoreCase(visitorId)) {
            return;
        }

        // The device JSON from buildDeviceInfo is sent with every online report.
        String response = userApi.updateOnline(userStorage.getCurrentUser().getUid(), onlineStatus,
                buildDeviceInfo());
        // A null or empty reply leaves the local user untouched.
        if (response == null || response.equals("")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json != null) {
                User currentUser = getCurrentUser();
                if (currentUser != null) {
                    // Read before the user is saved so that the session id change request can run
                    // after the refreshed user is stored.
                    int isModiSessid = json.optInt("is_modisessid");
                    JSONObject video = json.optJSONObject("video");
                    if (video != null) {
                        currentUser.setVideoAuth(video.optInt("is_auth"));
                        currentUser.setVideo_name(video.optString("file_name"));
                    }
                    // optInt returns 0 for a missing key, so an absent level is passed to
                    // VIPLevel.valueOf as 0. The gangging fields default to 0 in the same way.
                    currentUser.setVipLevel(VIPLevel.valueOf(json.optInt("level")));
                    currentUser.setGanggingLimit(json.optInt("ganging_time"));
                    currentUser.setGanggingLimitControl(json.optInt("ganging_limit"));
                    currentUser.setGanggingFilterControl(json.optInt("ganging_type"));

                    JSONObject task = json.optJSONObject("task");
                    if (task != null) {
                        currentUser.setFreeFlowerNum(task.optInt("flower_num"));
                        currentUser.setFreeFlowerStatus(task.optInt("status"));
                        currentUser.setFreeFlowerType(task.optInt("type"));
                        // The news ids are kept as the JSON array's text, for example ["a","b"],
                        // not as a list.
                        JSONArray newsIds = task.optJSONArray("news_ids");
                        if (newsIds != null) {
                            currentUser.setNews_id(newsIds.toString());
                        }
                    }

                    userStorage.saveUser(currentUser);
                    // A value of 1 asks for a new session id, which modifySessionId requests for
                    // the stored user's uid.
                    if (isModiSessid == 1) {
                        modifySessionId(userStorage.getCurrentUser().getUid());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the online state (1 or 0 as used by saveLoginSession and setForegroundState) to
     * updateOnlineStatus on a background thread.
     */
    private class OnlineUpdateThread extends Thread {
        int mode;

        public OnlineUpdateThread(int mode) {
            this.mode = mode;
            Log.i("UpOnlineThread", String.valueOf(mode));
        }

        @Override
        public void run() {
            try {
                updateOnlineStatus(mode);
            } catch (MCException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a JSON object describing the OS, the hardware identifiers, the network, the screen
     * ratio, the client version and the stored push registration id. It is sent with login,
     * registration, the online report and the activity report.
     */
    public String buildDeviceInfo() {
        // StringUtil.isEmpty decides whether to build, so a cached value is used only when it
        // holds text.
        if (StringUtil.isEmpty(cachedDeviceJson)) {

            JSONObject dev = new JSONObject();
            try {
                dev.put("os", "android");
                dev.put("os_version", DeviceUtil.getOsVersion());
                dev.put("os_version_code", DeviceUtil.getOsVersionCode());
                dev.put("mac", DeviceUtil.getMacAddress(MainApplication.getContext()));
                dev.put("ip", DeviceUtil.getIpAddress());
                dev.put("imsi", DeviceUtil.getImsi(MainApplication.getContext()));
                dev.put("imei", DeviceUtil.getImei(MainApplication.getContext()));
                dev.put("imei_orginal", DeviceUtil.getOriginalImei(MainApplication.getContext()));
                dev.put("product", Build.PRODUCT);
                dev.put("model", Build.MODEL);
                dev.put("device", Build.DEVICE);
                dev.put("network", DeviceUtil.getNetworkType(MainApplication.getContext()));
                dev.put("operator", DeviceUtil.getOperator(MainApplication.getContext()));
                dev.put("ratio", DeviceUtil.getScreenRatio(MainApplication.getContext()));
                dev.put("client_version", DeviceUtil.getVersionName(MainApplication.getContext()));
                dev.put("client_version_code", DeviceUtil.getVersionCode(MainApplication.getContext()));
                // Reads the push registration id stored under jpushRegId, defaulting to an empty
                // string when none is saved.
                dev.put("mi_regid", PreferenceStore.getString("jpushRegId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a put throws, the keys added before it are still returned.
            return dev.toString();
        }
        return cachedDeviceJson;
    }

    /** sends a captcha to the phone (Register/SendCaptcha) */
    public void requestCaptcha(String phone, int resendNum, String type) throws MCException {
        userApi.sendCaptcha(phone, resendNum, type);
    }

    /**
     * Overloads that pass fewer arguments through to the service; the service applies its own
     * defaults.
     */
    public void sendCaptcha(String phone) throws MCException {
        userApi.sendCaptcha(phone);
    }

    public void sendCaptcha(String phone, int resendNum) throws MCException {
        userApi.sendCaptcha(phone, resendNum);
    }

    /**
     * Verification failure is reported by the service as MCException; nothing is stored locally.
     */
    public void verifyCaptcha(String phone, String validateCode) throws MCException {
        userApi.verifyCode(phone, validateCode);
    }

    /**
     * Status "2" or "3" means the bind produced a logged-in user. Only then, and only when a user
     * came back, is it saved and the session started. Other statuses just return the response for
     * the caller to inspect.
     */
    public RegisterUserInfo bindPhone(String from, String authId, String openId,
            String phone, String password) throws MCException {

        // The password is sent as its MD5 hash; the other bind and login calls do the same.
        RegisterUserInfo response = userApi.fetchRegisterInfo(from, authId, openId, phone,
                Md5Utils.md5(password));
        if (response.getStatus().equals("2") || response.getStatus().equals("3")) {
            User user = response.getUser();
            if (user != null) {
                userStorage.saveUser(user);
                saveLoginSession(user.getHxId(), user.getUid(), user.getUserToken());
            }
        }

        return response;
    }

    /**
     * Same as the overload above, but it also sends the captcha code to the service.
     */
    public RegisterUserInfo bindPhone(String from, String authId, String openId,
            String phone, String password, String validateCode) throws MCException {

        RegisterUserInfo response = userApi.fetchRegisterInfoWithCode(from, authId, openId,
                phone, Md5Utils.md5(password), validateCode);
        if (response.getStatus().equals("2") || response.getStatus().equals("3")) {
            User user = response.getUser();
            if (user != null) {
                userStorage.saveUser(user);
                saveLoginSession(user.getHxId(), user.getUid(), user.getUserToken());
            }
        }

        return response;
    }

    /**
     * Unlike bindPhone, every successful reply is saved and starts a session; failures surface
     * only as MCException from loginUser.
     */
    public void bindAccount(String from, String authId, String openId, String avail,
            String phone, String password, String uid) throws MCException {
        String imei = DeviceUtil.getImei(context);
        User usr = userApi.loginUser(from, authId, openId, avail, phone, Md5Utils.md5(password),
                imei, uid);
        userStorage.saveUser(usr);
        saveLoginSession(usr.getHxId(), usr.getUid(), usr.getUserToken());

    }

    /**
     * Both the account argument and the new password are MD5-hashed before they are sent. The
     * local user is updated only after the server call returns without throwing.
     */
    public void changePassword(String account, String password) throws MCException {
        User user = userStorage.getCurrentUser();
        userApi.modifyPassword(user.getUid(), Md5Utils.md5(account), Md5Utils.md5(password));
        user.setPassWord(password);
        userStorage.saveUser(user);

    }

    /**
     * Works without a logged-in user; only the phone and captcha identify the account.
     */
    public void resetPassword(String phone, String password, String validateCode) throws MCException {
        userApi.resetPassword(phone, Md5Utils.md5(password), validateCode);
    }

    /**
     * nickName goes to the server with emoji keys replaced, and the server's JSON reply overwrites
     * the avatar, signature, birthday, region, career and labels. A reply that is not JSON throws
     * MCException(4) before anything is saved.
     */
    public void updateProfile(String uid, String avatar, String nickName, String signature,
            String birthday, String region, String label) throws MCException {
        String s = userApi.updateUserInfo(uid, avatar, EmojiMap.replaceEmojiKeys(nickName),
                signature, birthday, region, label);
        LogUtil.info("RESULT", "修改个人信息:" + s);
        User user = userStorage.getCurrentUser();
        // optString gives an empty string for any key missing from the reply, so a missing field
        // clears that local value.
        try {
            JSONObject obj = new JSONObject(s);
            user.setAvatar(obj.optString("avatar"));
            user.setSignature(obj.optString("signature"));
            user.setBirthDay(obj.optString("birthday"));
            user.setRegion(obj.optString("region"));
            user.setCareer(obj.optString("career"));
            user.setLabels(obj.optString("label"));
        } catch (JSONException je) {
            je.printStackTrace();
            throw new MCException(4);
        }
        // The nickname is set locally as passed in, before emoji replacement, and only when it is
        // non-empty, since the reply is not read for it.
        if (StringUtil.isNotEmpty(nickName)) {
            user.setNickName(nickName);
        }
        userStorage.saveUser(user);

    }

    public void updateUserInfo(String uid, String signature, String nickName, String birthday,
            String region, String career, String label) throws MCException {
        updateProfile(uid, signature, nickName, birthday, region, career, label);
    }

    /**
     * The IMEI and the full device JSON are both sent. On success the returned user is saved and
     * becomes the session user; a failure throws before anything is stored.
     */
    public void registerWithProfile(String phone, String password, int regFrom, String vcode,
            int sex, String nickname, String country, String headUrl, String birthday,
            String openId, String authId) throws MCException {
        String dev_inf = DeviceUtil.getImei(context);
        // The literal empty string fills one argument position of registerUser.
        User usr = userApi.registerUser(buildDeviceInfo(), phone, Md5Utils.md5(password), regFrom,
                dev_inf, sex, vcode, nickname, country, headUrl, "", birthday,
                openId, authId);
        userStorage.saveUser(usr);
        saveLoginSession(usr.getHxId(), usr.getUid(), usr.getUserToken());
    }

    /**
     * Same flow as registerWithProfile, but it also passes region and a caller-supplied device
     * string.
     */
    public void registerDetailed(String phone, String password, int regFrom, int sex,
            String vcode, String nickname, String country, String region, String headUrl,
            String birthday, String device, String openId, String authId) throws MCException {
        String dev_inf = DeviceUtil.getImei(context);
        User usr = userApi.registerUserWithProfile(buildDeviceInfo(), phone, vcode,
                Md5Utils.md5(password), regFrom, dev_inf,
                sex, nickname, country, region,
                headUrl, birthday, device, openId, authId);
        userStorage.saveUser(usr);
        saveLoginSession(usr.getHxId(), usr.getUid(), usr.getUserToken());
    }

    /**
     * Returns 0 on success and 500 when the returned user carries code "500". In that case nothing
     * is saved and no session starts.
     */
    public int loginByPhone(String phone, String password, String validateCode) throws MCException {
        String dev_inf = DeviceUtil.getImei(context);
        User usr = userApi.loginByPhone(buildDeviceInfo(), phone, Md5Utils.md5(password), "1",
                dev_inf, validateCode);
        // Only the string "500" counts as failure; any other code, null included, is treated as a
        // successful login.
        if (!"500".equals(usr.getCode()))
        {
            userStorage.saveUser(usr);
            setReady(true);
            saveLoginSession(usr.getHxId(), usr.getUid(), usr.getUserToken());
            return 0;
        } else {
            return 500;
        }
    }

    /**
     * login and loginWithCaptcha both delegate to loginByPhone with the same arguments.
     */
    public int login(String phone, String pwd, String captcha) throws MCException {
        return loginByPhone(phone, pwd, captcha);
    }

    public int loginWithCaptcha(String phone, String pwd, String captcha) throws MCException {
        return loginByPhone(phone, pwd, captcha);
    }

    /**
     * Returns the user whatever its code is, so callers can read a "500" failure from it. Only
     * non-"500" replies are saved and start a session.
     */
    public User loginThirdParty(String from, String authId, String openId, String validateCode, String phone)
            throws MCException {
        String dev_inf = DeviceUtil.getImei(context);
        User usr = userApi.loginByThirdParty(buildDeviceInfo(), openId, authId, phone, from,
                dev_inf, validateCode);
        if (!"500".equals(usr.getCode()))
        {
            userStorage.saveUser(usr);
            setReady(true);
            saveLoginSession(usr.getHxId(), usr.getUid(), usr.getUserToken());
        }
        return usr;
    }

    public User loginByThirdParty(String from, String openId, String authId, String captcha,
            String phone) throws MCException {
        return loginThirdParty(from, openId, authId, captcha, phone);
    }

    public User thirdPartyLoginWithCaptcha(String from, String openId, String authId,
            String captcha, String phone) throws MCException {
        return loginThirdParty(from, openId, authId, captcha, phone);
    }

    /**
     * Order matters: push is finished and the server logout is sent while getCurrentUserId still
     * resolves the real uid. If logoutUser throws, the rest is skipped and the local session stays
     * in place.
     */
    public void logout() throws MCException {
        pushManager.finishWith(getCurrentUserId());

        if (userStorage.getCurrentUser() != null)
            userStorage.getCurrentUser().setBannerInfos(null);
        userApi.logoutUser(getCurrentUserId());
        // The stored user is cleared before the preference keys are emptied. After that, a
        // fallback to loadLocalUser finds no userId and cannot restore the old session.
        userStorage.clearCurrentUser();
        setReady(false);
        PreferenceStore.putString("userId", "");
        PreferenceStore.putString("userToken", "");
        PreferenceStore.putString("hxPsd", "");
        PreferenceStore.putString("sessionId", "");
        visitorMode = true;
        imChat.exitChating();
        imChat.logout();
        // enterVisitorMode sets visitorMode again and also removes the visitor entry from the
        // session prefs.
        enterVisitorMode();
    }

    /**
     * Same teardown as logout without the server call, so it cannot fail on the network.
     */
    public void logoutLocal() throws MCException {
        pushManager.finishWith(getCurrentUserId());

        if (userStorage.getCurrentUser() != null)
            userStorage.getCurrentUser().setBannerInfos(null);
        userStorage.clearCurrentUser();
        setReady(false);
        PreferenceStore.putString("userId", "");
        PreferenceStore.putString("userToken", "");
        PreferenceStore.putString("hxPsd", "");
        PreferenceStore.putString("sessionId", "");
        visitorMode = true;
        imChat.exitChating();
        imChat.logout();
        enterVisitorMode();
    }

    /**
     * Sends the uid and IMEI and returns the raw server reply; a current user is required.
     */
    public String wake() throws MCException {
        String dev_inf = DeviceUtil.getImei(context);
        return userApi.wakeUser(userStorage.getCurrentUser().getUid(), dev_inf);
    }

    /**
     * Resolution order: visitor mode gives visitorId, then the user in userStorage, then
     * loadLocalUser. A restored user returns its uid, and if none is found the result is
     * visitorId. A fallback to loadLocalUser may start a whole login session.
     */
    public String getCurrentUserId() {
        if (visitorMode) {
            return visitorId;
        }
        User user = userStorage.getCurrentUser();
        // When preferences hold no uid, loadLocalUser saves a user whose uid is the visitor id, so
        // the result is still visitorId.
        if (user == null) {
            user = loadLocalUser();
        }
        return user != null ? user.getUid() : visitorId;
    }

    /**
     * Unlike getCurrentUserId, this ignores visitorMode and may return the user loadLocalUser
     * builds for visitors, or null when a stored uid has no matching user.
     */
    public User getCurrentUser() {
        User user = userStorage.getCurrentUser();
        if (user == null) {
            user = loadLocalUser();
        }
        return user;
    }

    public String getCurrentUid() {
        return getCurrentUserId();
    }

    public String getUid() {
        return getCurrentUserId();
    }

    public String getUserId() {
        return getCurrentUserId();
    }

    /**
     * getCurrentUid, getUid and getUserId all return getCurrentUserId, and getUser returns
     * getCurrentUser.
     */
    public User getUser() {
        return getCurrentUser();
    }

    /** true when the current user has passed the video verification */
    public boolean isVerified() {
        User user = getCurrentUser();
        return user != null && user.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED;
    }

    /**
     * Updates the local user only, with no server call. mch is stored as the video auth state and
     * floralTip as the background image. Needs a user already in userStorage.
     */
    public void updateProfileFields(int mch, String signature, String name, String avatar,
            String floralTip) {
        User user = userStorage.getCurrentUser();
        user.setVideoAuth(mch);
        user.setNickName(name);
        user.setSignature(signature);
        user.setAvatar(avatar);
        user.setBackground_img(floralTip);
        userStorage.saveUser(user);
    }

    /**
     * This and the following update methods change only the locally stored user and need one to be
     * present.
     */
    public void updateAvatar(String url) {
        User user = userStorage.getCurrentUser();
        user.setAvatar(url);
        userStorage.saveUser(user);
    }

    public void updateBackgroundImage(String url) {
        User user = userStorage.getCurrentUser();
        user.setBackground_img(url);
        userStorage.saveUser(user);
    }

    /**
     * 更新个人的积分和人民币
     */
    public void updateIntegralAndRmb(long integralno, long rmb) {
        User user = userStorage.getCurrentUser();
        user.setIntegral(integralno);
        user.setRmb(rmb);
        userStorage.saveUser(user);
    }

    /**
     * 更新个人的人民币
     */
    public void updateRmb(long rmb) {
        User user = userStorage.getCurrentUser();
        user.setRmb(rmb);
        userStorage.saveUser(user);
    }

    /**
     * 更新个人的积分
     */
    public void updateIntegral(long integralno) {
        User user = userStorage.getCurrentUser();
        user.setIntegral(integralno);
        userStorage.saveUser(user);
    }

    /**
     * The share count is stored locally only.
     */
    public void updateShareCount(long shareno) {
        User user = userStorage.getCurrentUser();
        user.setShareCnt(shareno);
        userStorage.saveUser(user);
    }

    /** the district list parsed from citylist.plist */
    public ArrayList<TitledItems> getDistrictList() {
        return districtList;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void saveDistrictList(ArrayList<TitledItems> list) {
        districtList = list;
    }

    /**
     * username is the chat (hx) id. Callers save the user to userStorage first, because the
     * block-notice cache below takes its uid from the stored user, not from the uid argument.
     */
    private void saveLoginSession(String username, String uid, String uToken) {
        // Cleared first so that the online thread and the banner thread started below resolve the
        // real uid instead of the visitor id.
        visitorMode = false;
        // Removes the session-prefs entry stored under this uid.
        sessionStore.remove(uid);
        PreferenceStore.putString("userId", uid);
        PreferenceStore.putString("userToken", uToken);
        // Reports online state 1 and fetches banners on background threads, so both may finish
        // after this method returns.
        startOnlineUpdate(1);
        new StatusRefreshThread().start();
        pushManager.beginWith(uid);
        loginJustDone = true;

        // The chat password is read from preferences. It is never written here, so the chat login
        // only happens once some other code has stored hxPsd.
        String hxPsd = PreferenceStore.getString("hxPsd", "");
        if (StringUtil.isNotEmpty(username)) {
            setReady(true);
            connectChatServer(username, hxPsd);
            // Runs only when a chat id is present, as do setReady and the chat connection.
            BlockNoticeGroupCache.loadFrom(tempCache, userStorage.getCurrentUser().getUid());
        }
    }

    /**
     * The chat login runs on its own thread and is skipped when either the id or the password is
     * empty.
     */
    private void connectChatServer(final String username, final String hxPsd) {
        new Thread(new Runnable() {
            public void run() {
                if (StringUtil.isNotEmpty(username) && StringUtil.isNotEmpty(hxPsd))
                    imChat.login(username, hxPsd);
            }
        }).start();
    }

    /**
     * The banners are attached to the in-memory current user but not saved, and the list is
     * returned as well.
     */
    public ArrayList<BannerInfo> fetchBannerInfos(String uid) throws MCException {
        ArrayList<BannerInfo> s = userApi.getBannerList(uid);
        if (userStorage.getCurrentUser() != null)
            userStorage.getCurrentUser().setBannerInfos(s);
        return s;
    }

    public void saveUser(User p_user) {
        userStorage.saveUser(p_user);
    }

    /**
     * 带图片分享
     * 
     * @param p_Token
     * @throws MCException
     */
    public void shareToQq(String p_Token) throws MCException {
        // Uploads the bundled share icon as a multipart post to the upload URL from ApiEndpoints,
        // with the source, access token and status fields filled in pairwise from the two arrays.
        FileUploader.upload(ApiEndpoints.getWeiboUploadUrl(), R.drawable.share_icon,
                new String[] { "source", "access_token", "status" }, new String[] { "YOUR_WEIBO_APP_KEY",
                        p_Token, "摩擦-随时随地 想聊就聊http://app.example/download/index.html" });

    }

    public void shareToWeibo(String p_Token) throws MCException {
        // Posts a text-only status to the Weibo statuses/update endpoint with the app key, the
        // caller's access token and a fixed message.
        HttpHelper.request(
                "https://api.weibo.com/2/statuses/update.json", new String[] { "source",
                        "access_token", "status" }, new String[] { "YOUR_WEIBO_APP_KEY",
                        p_Token, "摩擦-随时随地 想聊就聊" },
                true);
    }

    /**
     * Sends the device JSON with no user id, so it works in visitor mode.
     */
    public void syncDeviceInfo() throws MCException {
        String jsonInfo = buildDeviceInfo();
        userApi.reportActive(jsonInfo);
    }

    /**
     * Fetches the profile for getCurrentUserId and copies counts, level, balances and hobby onto
     * the current user object, then saves it.
     */
    public void refreshUserInfo() throws MCException {
        User p_user = getCurrentUser();
        String response = userApi.getUserInfo(getCurrentUserId());
        try {
            JSONObject json = new JSONObject(response);
            p_user.setNickName(json.optString("nickname"));
            p_user.setVipLevel(VIPLevel.valueOf(json.optInt("level")));
            p_user.setSignature(json.optString("signature"));
            p_user.setIntegral(json.optLong("integral"));
            p_user.setRmb(json.optLong("rmb"));
            p_user.setCount(json.optInt("dynamic_num"));
            p_user.setFollowNum(json.optInt("attr_num"));
            p_user.setFansNum(json.optInt("fans_num"));
            p_user.setGroup_num(json.optInt("group_num"));
            p_user.setInterest(json.optString("hobby"));
            p_user.setFriendsNum(json.optInt("friends_num"));

            // getJSONArray throws when album is missing. The fields above are then already changed
            // on the in-memory user, but saveUser is skipped and MCException(4) is thrown.
            JSONArray file_list = json.getJSONArray("album");
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < file_list.length(); i++) {
                list.add(file_list.getString(i));
            }
            p_user.setFileList(list);
            userStorage.saveUser(p_user);
        } catch (JSONException je) {
            je.printStackTrace();
            throw new MCException(4);
        }

    }

    public void awardShare(String uid, int type) throws MCException {
        userApi.getAwardShare(uid, type);
    }

    /**
     * Updates the VIP level and returns expire_time as text; a missing value comes back as an
     * empty string.
     */
    public String refreshVipExpireTime() throws MCException {
        String result = null;
        User user = getCurrentUser();
        String response = userApi.getUserVip(getCurrentUserId());
        try {
            JSONObject json = new JSONObject(response);
            user.setVipLevel(VIPLevel.valueOf(json.optInt("level")));
            result = json.optString("expire_time");
            userStorage.saveUser(user);
        } catch (JSONException je) {
            je.printStackTrace();
            throw new MCException(4);
        }
        return result;
    }

    /**
     * Both loaders share parseContactGroups: one uses the service's cached list, the other
     * requests a list filtered by sex.
     */
    public List<NamedFlagList> loadContactGroups(String uid) throws MCException {
        return parseContactGroups(userApi.getCachedLabelList(uid));
    }

    public List<NamedFlagList> loadGroupContacts(String uid, int sex) throws MCException {
        return parseContactGroups(userApi.getLabelList(uid, sex));
    }

    /**
     * Turns a JSON array of {title, content:[strings]} into named groups. For example,
     * [{"title":"A","content":["x","y"]}] gives one group A with two flags. Empty input gives an
     * empty list. A JSON error keeps the groups parsed before it.
     */
    private List<NamedFlagList> parseContactGroups(String respone) {
        List<NamedFlagList> result = new ArrayList<NamedFlagList>();
        if (!StringUtil.isEmpty(respone)) {
            JSONArray list;
            try {
                list = new JSONArray(respone);
                // The result keeps the order of the server array.
                for (int i = 0; i < list.length(); i++) {
                    NamedFlagList item = new NamedFlagList();
                    JSONObject object = list.optJSONObject(i);
                    item.setName(object.optString("title"));
                    JSONArray array = object.optJSONArray("content");
                    ArrayList<NamedFlag> namedFlagList = new ArrayList<NamedFlag>();
                    for (int j = 0; j < array.length(); j++) {
                        NamedFlag namedFlag = new NamedFlag();
                        namedFlag.setName(array.optString(j));
                        namedFlagList.add(namedFlag);
                    }
                    item.setFlags(namedFlagList);
                    result.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Fetches banners once, using "0" as the uid in visitor mode and the current uid otherwise.
     */
    private class StatusRefreshThread extends Thread {
        @Override
        public void run() {
            try {
                // visitorMode is read when the thread runs, not when it is created.
                if (visitorMode) {
                    fetchBannerInfos("0");
                } else {
                    fetchBannerInfos(getCurrentUserId());
                }
            } catch (MCException mce) {
                mce.printStackTrace();
            }
        }
    }

    public boolean isReady() {
        return readyFlag;
    }

    /**
     * Public setter, so other code can change the flag that isLoggedIn reports.
     */
    public void setReady(boolean p_flag) {
        this.readyFlag = p_flag;
    }

    /** true once a login session has been set up and the chat login started */
    public boolean isLoggedIn() {
        return isReady();
    }

    /**
     * True only for a logged-in session whose uid matches the argument exactly; a null uid gives
     * false.
     */
    public boolean checkLogin(String uid) {
        return !isVisitor() && uid != null && uid.equals(getCurrentUserId());
    }

    /** sets the session of the locally stored user up again, chat login included */
    public void login() {
        loadLocalUser();
    }

    /**
     * Passes the code straight to the service's device validation.
     */
    public void validatePvc(String code) throws MCException {
        userApi.validateDevice(code);
    }

    /**
     * Parses the binding check reply into a LoginInfo. optInt and optString default missing fields
     * to 0 and empty text, and only a reply that is not JSON throws MCException(4).
     */
    public LoginInfo fetchLoginInfo(String from, String authId, String openId) throws MCException {
        String response = userApi.isBinding(from, authId, openId);
        LoginInfo info = new LoginInfo();
        try {
            JSONObject jsonObject = new JSONObject(response);
            info.setCode(jsonObject.optString("code"));
            info.setRegister(jsonObject.optInt("register"));
            info.setBinding(jsonObject.optInt("binding"));
            info.setPhone(jsonObject.optString("phone"));
            info.setUid(jsonObject.optString("uid"));
            info.setAvatar(jsonObject.optString("avatar"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return info;
    }

    /**
     * Returns the raw server reply for the caller to interpret.
     */
    public String checkAccountExists(String phone, String code, String device) throws MCException {
        return userApi.checkExist(phone, code, device);
    }

    /**
     * 重置个人任务免费送花状态
     */
    public void resetFreeFlower() {
        // Changes the in-memory user only; nothing is saved, so a later load from the store brings
        // back the stored values.
        User user = getCurrentUser();
        if (user != null) {
            user.setFreeFlowerNum(0);
            user.setFreeFlowerStatus(1);
        }
    }

    /**
     * Delegates to resetFreeFlower.
     */
    public void markLoginTaskDone() {
        resetFreeFlower();
    }

    /** 同步后台的花朵数量 */
    public void updateFlower() throws MCException {
        // The flower count is refreshed by a full refreshUserInfo call.
        refreshUserInfo();
    }

    /**
     * Returns null when the reply is null, or when it has neither an owner nor an act object.
     * Otherwise it returns activity info built from whichever of the two are present.
     */
    public GroupActivityInfo updateGroupRole(String p_groupId) throws MCException {
        GroupActivityInfo result = null;
        String response = userApi.updateGroupRole(getCurrentUserId(), p_groupId);
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                int ganggingLevel = obj.optInt("role");
                User p_user = getCurrentUser();
                HashMap<String, Integer> map = p_user.getGroupLevelMap();
                if (map == null) {
                    map = new HashMap<String, Integer>();
                }
                // The role is saved into the user's per-group level map before the owner and act
                // parsing. A later JSON error still leaves this role saved.
                map.put(p_groupId, ganggingLevel);
                p_user.setGroupLevelMap(map);
                saveUser(p_user);
                JSONObject jsonOwner = obj.optJSONObject("owner");
                // The owner block uses strict getters, so a missing key throws and becomes
                // MCException(4).
                if (jsonOwner != null) {
                    result = new GroupActivityInfo();
                    result.setAct(obj.getString("act"));
                    result.setRole(GroupRole.valueOf(obj.getInt("role")));
                    result.setName(obj.getString("name"));
                    result.getOwner().setUid(jsonOwner.getString("uid"));
                    result.getOwner().setAvatar(jsonOwner.getString("avatar"));
                    result.getOwner().setNickname(jsonOwner.getString("nickname"));
                    result.getOwner().setIs_auth(jsonOwner.getInt("is_auth"));
                    result.getOwner().setFav(jsonOwner.getInt("fav"));
                    result.getOwner().setLevel(jsonOwner.getInt("level"));
                }
                // The act block can create the result on its own or add to the one the owner block
                // made.
                JSONObject jsonAct = obj.optJSONObject("act");
                if (jsonAct != null) {
                    if (result == null) {
                        result = new GroupActivityInfo();
                    }
                    result.setActID(jsonAct.optString("act_id"));
                    result.setAvatar(jsonAct.optString("avatar"));
                    result.setBeginTime(DateUtil.parseDate(jsonAct.optString("begin_time"))
                            .getTime());
                    result.setCreateUid(jsonAct.optString("create_uid"));
                    result.setGroupID(jsonAct.optString("group_id"));
                    result.setAddress(jsonAct.optString("location"));
                    result.setActName(jsonAct.optString("replace_name"));
                }

            } catch (JSONException je) {
                je.printStackTrace();
                throw new MCException(4);
            }
        }
        return result;
    }

    public void modifySessionId(String uid) throws MCException {
        userApi.modifySessionId(uid);
    }

    public boolean deleteAlbumFile(String uid, String fileName) throws MCException {
        return userApi.deleteAlbumFile(uid, fileName);
    }

    public List<UserExchange> getExchangeRecords() throws MCException {
        return userApi.getExchangeList();
    }

    /**
     * Restores the user named by the saved userId preference and starts a full session for it with
     * the saved token. That session start includes threads, push and chat. Returns null when the
     * uid has no stored user.
     */
    public User loadLocalUser() {
        String uid = PreferenceStore.getString("userId", null);
        String token = PreferenceStore.getString("userToken", null);
        User usr = null;
        // With no saved uid, a User is built from fixed literal arguments, given the visitor id as
        // uid and a fixed hx id, and saved to userStorage. Every other part of this class then
        // resolves the visitor id.
        if (StringUtil.isEmpty(uid)) {
            usr = new User("String phone", "String passWord", "String region", "String signature",
                    0, 0, 0, "String vipArr", 0, 0, 0, 0, 0, 0, null, "String latitude",
                    "String longitude", "String userToken", 0, 0, 0, 0, 0, 0, null,
                    "String news_id", "String code");
            usr.setHxId("hxId");
            usr.setUid(visitorId);
            userStorage.saveUser(usr);
        } else {
            // A null user here starts no session, and the method returns null.
            usr = userStorage.findUserByUid(uid);
            if (usr != null) {
                saveLoginSession(usr.getHxId(), usr.getUid(), token);
            }
        }
        return usr;
    }

    /**
     * isGuest and isOffline use the same visitor test as isVisitor, with the same possible
     * loadLocalUser side effect.
     */
    public boolean isGuest() {
        return (getCurrentUserId() == null || getCurrentUserId().equalsIgnoreCase(visitorId));
    }

    public boolean isOffline() {
        return isGuest();
    }
    
    /**
     * For visitors, broadcasts userLoginAction without opening any screen and returns true;
     * logged-in users get false.
     */
    public boolean requireLogin() {
        if (getCurrentUserId() == null || getCurrentUserId().equalsIgnoreCase(visitorId)) {
            Intent report = new Intent();
            report.setAction(userLoginAction);
            context.sendBroadcast(report);
            return true;
        }
        return false;
    }

    /**
     * For visitors, opens the login screen with a slide-in animation and returns true. The cast
     * means the context passed in must be an Activity.
     */
    public boolean navigateToLogin(Context context) {
        if (getCurrentUserId() == null || getCurrentUserId().equalsIgnoreCase(visitorId)) {
            // Records on MainActivity which click to replay once the login screen is dealt with.
            MainActivity.SPerformClick = MainActivity.PERFORMCLICK.ClickComeAcross;
            Intent intent = new Intent();
            intent.setClass(context, LoginMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fragment_show_in_bottom,
                    R.anim.fragment_hide);
            return true;
        }
        return false;
    }

    /** true when a visitor was sent to the login screen instead of doing the action */
    public boolean isActionIntercepted(Context context) {
        return navigateToLogin(context);
    }

    /**
     * Passes the URL and parameters to the service's signed POST and returns its raw reply.
     */
    public String postRequest(String url, Map<String, String> params) throws MCException {
        return userApi.postSignedRequest(url, params);
    }
}
