/*
 * Implements the account-related remote calls of the user service. Each public method packs its
 * arguments into parallel key and value arrays, posts them through HttpHelper to a URL from
 * ApiEndpoints, and then does one of three things: discards the reply, returns the raw or
 * URL-decoded body, or parses JSON into model objects. The login and register paths share
 * parseUser. Besides building a User, it writes session values into PreferenceStore and refills
 * the per-user blacklist and blocked-notice-group caches. The only instance state is the CacheKeys
 * given to setCache, which must be called before getLabelList or getCachedLabelList. Most parse
 * failures become MCException code 4, while checkExist and getExchangeList return defaults
 * instead.
 */
package com.belrevex.moca.api;

import android.text.TextUtils;
import android.util.Log;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.cache.BlacklistCache;
import com.belrevex.moca.cache.BlockNoticeGroupCache;
import com.belrevex.moca.cache.CheckCodeMap;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.BannerInfo;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.user.AccountInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.model.user.UserExchange;
import com.belrevex.moca.model.user.UserService;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.DeviceUtil;
import com.belrevex.moca.view.account.RegisterUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request here relies on a keys array and a values array of equal length, paired by index.
 * Adding or removing a field means editing both arrays at the same position, or the server
 * receives values under the wrong names.
 */
public class UserApiImpl implements UserService {
    /**
     * Null until setCache runs. parseUser checks it before persisting lists, but getLabelList and
     * getCachedLabelList use it without a check.
     */
    private CacheKeys cache;

    @Override
    public void sendFeedback(String uid, String content) throws MCException {
        // The response body is discarded, so the caller learns nothing beyond whether the post
        // threw an MCException.
        HttpHelper.postArrays(ApiEndpoints.getFeedbackAddUrl(), new String[] { "uid", "content" }, new String[] { uid, content }, true);
    }

    @Override
    public void updateGanggingSettings(String uid, int msg, int gift, int atte, int notice, int system, int pushMsgType) throws MCException {
        String url = ApiEndpoints.getUserConfigUrl();
        String[] keys = { "uid", "msg", "gift", "atte", "notice", "system", "push_msg_type" };
        // Each int flag is turned into its decimal text in the same order as the keys, so
        // push_msg_type must stay last in both arrays.
        String[] values = { uid, String.valueOf(msg), String.valueOf(gift), String.valueOf(atte), String.valueOf(notice), String.valueOf(system),
                String.valueOf(pushMsgType) };
        HttpHelper.postArrays(url, keys, values, true);
    }

    @Override
    public void updateLocation(String uid, double lat, double lng, String address, String cityCode) throws MCException {
        String url = ApiEndpoints.getUpdateCoordinateUrl();
        String[] keys = { "uid", "lat", "lng", "address", "city_code" };
        // String.valueOf(double) gives Java's shortest round-trip form, for example 31.2304
        // becomes "31.2304" and 0 becomes "0.0". address and cityCode go through as given.
        String[] values = { uid, String.valueOf(lat), String.valueOf(lng), address, cityCode };
        HttpHelper.postArrays(url, keys, values, true);
    }

    @Override
    public void sendCaptcha(String phone, int resendNum, String type) throws MCException {
        String url = ApiEndpoints.getSendCaptchaUrl();
        String[] keys = { "phone", "resend_num", "type" };
        String[] values = { phone, String.valueOf(resendNum), type };
        HttpHelper.postArrays(url, keys, values, true);
    }

    @Override
    public void sendCaptcha(String phone) throws MCException {
        String url = ApiEndpoints.getSendCaptchaUrl();
        String[] keys = { "phone", "type" };
        // This overload sends no resend_num at all, and type is fixed at "2".
        String[] values = { phone, "2" + "" };
        HttpHelper.postArrays(url, keys, values, true);
    }

    @Override
    public void sendCaptcha(String phone, int resendNum) throws MCException {
        String url = ApiEndpoints.getSendCaptchaUrl();
        String[] keys = { "phone", "resend_num", "type" };
        // resend_num is sent as decimal text with type fixed at "1"; for example resendNum 3 gives
        // values {phone, "3", "1"}.
        String[] values = { phone, resendNum + "", "1" + "" };
        HttpHelper.postArrays(url, keys, values, true);
    }

    @Override
    public void verifyCode(String phone, String validateCode) throws MCException {
        String url = ApiEndpoints.getValidateCodeUrl();
        String[] keys = { "phone", "validate_code" };
        String[] values = { phone, validateCode };
        // Only the absence of an exception tells the caller the code matched, because the response
        // is ignored.
        HttpHelper.postArrays(url, keys, values, true);
    }

    @Override
    public RegisterUserInfo fetchRegisterInfoWithCode(String from, String authId, String openId, String phone, String password, String validateCode) throws MCException {
        // This binding variant carries validate_code. fetchRegisterInfo below uses a separate URL
        // and omits the code, and both feed the decoded body into parseRegisterResult.
        String url = ApiEndpoints.getLogPBindingUrl();
        String[] keys = { "from", "auth_id", "open_id", "phone", "password", "validate_code" };
        String[] values = { from, authId, openId, phone, password, validateCode };
        String result = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        return parseRegisterResult(result);
    }

    @Override
    public RegisterUserInfo fetchRegisterInfo(String from, String authId, String openId, String phone, String password) throws MCException {
        String url = ApiEndpoints.getAbroadLogPBindingUrl();
        String[] keys = { "from", "auth_id", "open_id", "phone", "password" };
        String[] values = { from, authId, openId, phone, password };
        String result = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        return parseRegisterResult(result);
    }

    @Override
    public User loginUser(String from, String authId, String openId, String avail, String phone, String password, String platformId, String uid) throws MCException {
        // The default of "0" means the request still carries a device_token when no push
        // registration id has been stored yet.
        String registerId = PreferenceStore.getString("jpushRegId", "0"); // 极光推送注册ID
        String url = ApiEndpoints.getBindingLoginUrl();
        String[] keys = { "from", "auth_id", "open_id", "avail", "phone", "password", "platform_id", "device_token", "uid" };
        String[] values = { from, authId, openId, avail, phone, password, platformId, registerId, uid };
        String result = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        try {
            // parseUser has side effects here: session preferences and the per-user caches are
            // rewritten before userId is stored. userId is saved only when parsing succeeds.
            User u = parseUser(new JSONObject(result));
            PreferenceStore.putString("userId", u.getUid());
            return u;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached only after a JSONException, because the try block returns on success.
        throw new MCException(4);
    }

    /**
     * 解析注册验证结果
     */
    private RegisterUserInfo parseRegisterResult(String result) throws MCException {
        // The returned object always carries the raw status string, which is empty when the key is
        // missing. Only statuses "1", "2" and "3" add a payload.
        RegisterUserInfo registerUserInfo = new RegisterUserInfo();
        try {
            JSONObject object = new JSONObject(result);
            String status = object.optString("status");
            registerUserInfo.setStatus(status);
            if ("0".endsWith(status)) {
                // 状态 0 时无需解析 result
            } else if ("1".equals(status)) {
                // optString returns the JSON text of a nested array as well as a plain string, so
                // re-parsing with new JSONArray works for either form of "result".
                String resultStr = object.optString("result");
                JSONArray accountArray = new JSONArray(resultStr);
                // For status "1" the result is a list of candidate accounts. Each entry becomes an
                // AccountInfo in server order.
                ArrayList<AccountInfo> accountInfoList = new ArrayList<AccountInfo>();
                for (int i = 0; i < accountArray.length(); i++) {
                    AccountInfo accountInfo = parseAccountInfo(accountArray.optJSONObject(i));
                    accountInfoList.add(accountInfo);
                }
                registerUserInfo.setAccountInfoList(accountInfoList);
            } else if ("2".equals(status)) {
                String resultStr = object.optString("result");
                // Statuses "2" and "3" are parsed the same way. Through parseUser they also
                // overwrite the stored session id, check code and push-chat password, and reset
                // the caches for this uid.
                User u = parseUser(new JSONObject(resultStr));
                registerUserInfo.setUser(u);
            } else if ("3".equals(status)) {
                String resultStr = object.optString("result");
                User u = parseUser(new JSONObject(resultStr));
                registerUserInfo.setUser(u);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed outer JSON and a malformed nested result both end here as code 4.
            throw new MCException(4);
        }
        return registerUserInfo;
    }

    /**
     * 解析账号信息
     */
    private AccountInfo parseAccountInfo(JSONObject object) {
        // The opt getters never throw. Missing string fields become empty strings and missing
        // counts become 0.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUid(object.optString("uid"));
        accountInfo.setAvatar(object.optString("avatar"));
        accountInfo.setNickname(object.optString("nickname"));
        accountInfo.setDynamic(object.optInt("dynamic"));
        accountInfo.setFans(object.optInt("fans"));
        accountInfo.setFocus(object.optInt("focus"));
        accountInfo.setKey(object.optString("key"));
        return accountInfo;
    }

    @Override
    public void modifyPassword(String uid, String oldPassword, String newPassword) throws MCException {
        String url = ApiEndpoints.getModifyPasswordUrl();
        String[] keys = { "type", "uid", "old_password", "new_password" };
        // The shared password URL is switched by "type". "modify" authenticates with uid and old
        // password, while resetPassword's "retrieve" uses phone and validation code.
        String[] values = { "modify", uid, oldPassword, newPassword };
        HttpHelper.postArrays(url, keys, values, true);
    }

    @Override
    public void resetPassword(String phone, String password, String validateCode) throws MCException {
        String url = ApiEndpoints.getModifyPasswordUrl();
        String[] keys = { "type", "phone", "password", "validate_code" };
        String[] values = { "retrieve", phone, password, validateCode };
        HttpHelper.postArrays(url, keys, values, true);
    }

    @Override
    public String updateUserInfo(String uid, String signature, String nickname, String birthday, String region, String career, String label) throws MCException {
        String url = ApiEndpoints.getUpdateUserInfoUrl();
        String[] keys = { "uid", "signature", "nickname", "birthday", "region", "career", "label" };
        String[] values = { uid, signature, nickname, birthday, region, career, label };
        // The decoded body is returned as is, and the caller has to interpret it.
        return HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
    }

    @Override
    public User registerUser(String deviceInfo, String phone, String password, int regFrom, String platformId, int sex, String vcode, String nickname, String country,
            String headUrl, String city, String birthday, String openId, String authId) throws MCException {
        // A null or empty platformId is sent as "0"; TextUtils.isEmpty treats both the same.
        String portId = "0";
        if(!TextUtils.isEmpty(platformId)) {
            portId = platformId;
        }
        String registerId = PreferenceStore.getString("jpushRegId", "0"); // 极光推送注册ID
        String url = ApiEndpoints.getRegisterUrl();
        String[] keys = { "device_token", "phone", "password", "platform_id", "reg_from", "sex", "validate_code", "nickname", "country", "head_url", "city", "birthday",
                "open_id", "auth_id", "device_info" };
        // Each value must sit at the same index as its key. The stored push id goes out as
        // device_token.
        String[] values = { registerId, phone, password, portId, regFrom + "", sex + "", vcode, nickname, country, headUrl, city, birthday, openId, authId, deviceInfo };
        String result = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        User u = null;
        try {
            // On malformed JSON this throws code 4, so u is never null when setSex runs below.
            u = parseUser(new JSONObject(result));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        // The sex chosen at registration overrides whatever sex value parseUser read from the
        // response.
        u.setSex(sex);
        switch (regFrom) {
        default:
            break;
        }
        return u;
    }

    @Override
    public User registerUserWithProfile(String deviceInfo, String phone, String vcode, String password, int regFrom, String platformId, int sex, String nickname, String country, String region,
            String headUrl, String birthday, String device, String openId, String authId) throws MCException {
        String portId = "0";
        if(!TextUtils.isEmpty(platformId)) {
            portId = platformId;
        }
        String registerId = PreferenceStore.getString("jpushRegId", "0"); // 极光推送注册ID
        // This variant uses a different register URL and adds region and device, which
        // registerUser lacks. Its values follow a different key order than registerUser's.
        String url = ApiEndpoints.getAbroadRegisterUrl();
        String[] keys = { "device_token", "phone", "validate_code", "password", "platform_id", "reg_from", "sex", "nickname", "country", "region", "head_url", "birthday",
                "device", "open_id", "auth_id", "device_info" };
        // The values follow the keys one-to-one; the stored push id goes out as device_token.
        String[] values = { registerId, phone, vcode, password, portId, regFrom + "", sex + "", nickname, country, region, headUrl, birthday, device, openId, authId, deviceInfo };
        String result = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        JSONObject object = null;
        try {
            // The response is parsed in two guarded steps, first into a JSONObject and then into a
            // User. Both steps report failure as code 4.
            object = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        User u = null;
        try {
            u = parseUser(object);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        u.setSex(sex);
        switch (regFrom) {
        default:
            break;
        }
        return u;
    }

    @Override
    public User loginByThirdParty(String deviceInfo, String openId, String authId, String phone, String from, String platformId, String validateCode) throws MCException {
        if (TextUtils.isEmpty(platformId)) {
            // The parameter is reassigned so a blank platform id goes out as "0", matching the
            // other login paths.
            platformId = "0";
        }
        String registerId = PreferenceStore.getString("jpushRegId", "0"); // 极光推送注册ID
        String result = null;
        // A request is only sent for the two "from" values matched here. The phone travels as
        // real_phone alongside the validation code.
        if ("qq".equals(from) || "weibo".equals(from)) {
            String url = ApiEndpoints.getLoginUrl();
            String[] keys = { "device_token", "open_id", "auth_id", "platform_id", "device_info", "validate_code", "from", "real_phone" };
            String[] values = { registerId, openId, authId, platformId, deviceInfo, validateCode, from, phone };
            result = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        }
        User u;
        try {
            JSONObject object = new JSONObject(result);
            // optString yields an empty string when "code" is absent, so any response without code
            // "500" is treated as a full user record. Only the "500" branch sets a code on the
            // User.
            if ("500".equals(object.optString("code"))) {
                u = new User();
                u.setPhone(object.optString("phone"));
                u.setCode(object.optString("code"));
            } else {
                u = parseUser(object);
                // userId is stored only for a full login, after parseUser has already updated the
                // session preferences.
                PreferenceStore.putString("userId", u.getUid());
            }
            return u;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        throw new MCException(4);
    }

    @Override
    public User loginByPhone(String deviceInfo, String phone, String password, String serverUrl, String platformId, String validateCode) throws MCException {
        if (TextUtils.isEmpty(platformId)) {
            platformId = "0";
        }
        String registerId = PreferenceStore.getString("jpushRegId", "0"); // 极光推送注册ID
        // This uses the same login URL as the third-party path, but authenticates with phone and
        // password instead of open_id and auth_id.
        String url = ApiEndpoints.getLoginUrl();
        String[] keys = { "device_token", "phone", "password", "platform_id", "device_info", "validate_code" };
        String[] values = { registerId, phone, password, platformId, deviceInfo, validateCode };
        String result = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        User u;
        try {
            JSONObject object = new JSONObject(result);
            // Same "500" handling as loginByThirdParty. A partial User with only phone and code
            // is returned, and the stored userId is not touched.
            if ("500".equals(object.optString("code"))) {
                u = new User();
                u.setPhone(object.optString("phone"));
                u.setCode(object.optString("code"));
            } else {
                u = parseUser(object);
                PreferenceStore.putString("userId", u.getUid());
            }
            return u;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        throw new MCException(4);
    }

    @Override
    public void logoutUser(String uid) throws MCException {
        String url = ApiEndpoints.getLogoutUrl();
        String[] keys = { "uid" };
        String[] values = { uid + "" };
        HttpHelper.postArrays(url, keys, values, true);
    }

    @Override
    public String wakeUser(String uid, String platformId) throws MCException {
        String url = ApiEndpoints.getWakeUrl();
        String[] keys = { "uid", "platform_id" };
        String[] values = { uid, platformId };
        // Unlike most calls here, the body is returned without urlDecode.
        return HttpHelper.postArrays(url, keys, values, true);
    }

    /**
     * Every field is read with an opt getter, so absent keys give "", 0 or 0L instead of an
     * exception. Several JSON keys differ from the setter names, for example "hobby" feeds
     * setInterest, "file_name" feeds setVideo_name and "ganging_time" feeds setGanggingLimit.
     */
    private User parseUser(JSONObject object) throws JSONException {
        User u = new User();
        u.setUid(object.optString("uid"));
        u.setHxId(object.optString("hx_id"));
        u.setVideoAuth(object.optInt("is_auth"));
        u.setNickName(object.optString("nickname"));
        u.setSex(object.optInt("sex"));
        u.setAvatar(object.optString("avatar"));
        u.setRegion(object.optString("region"));
        u.setSignature(object.optString("signature"));
        u.setAge(object.optInt("age"));
        u.setIntegral(object.optInt("integral"));
        u.setBackground_img(object.optString("background_img"));
        u.setBirthDay(object.optString("birthday"));
        u.setRmb(object.optLong("rmb"));
        u.setShareCnt(object.optLong("shareCnt"));
        u.setVipArr(object.optString("vipArr"));
        u.setMessage(object.optInt("message"));
        u.setGift(object.optInt("gift"));
        u.setUserToken(object.optString("usertoken"));
        u.setCareer(object.optString("career"));
        u.setInterest(object.optString("hobby"));
        u.setVideo_name(object.optString("file_name"));
        u.setVipLevel(VIPLevel.valueOf(object.optInt("level")));
        u.setGanggingLimit(object.optInt("ganging_time"));
        u.setNotice(object.optInt("notice"));
        u.setAtte(object.optInt("atte"));
        u.setLabels(object.optString("label"));
        u.setSystemNotice(object.optInt("system"));
        // These three preferences are overwritten on every parse and are set to empty strings if
        // the response lacks them. Any caller of parseUser therefore replaces the stored session.
        PreferenceStore.putString("hxPsd", object.optString("hx_password"));
        PreferenceStore.putString("sessionId", object.optString("sessid"));
        PreferenceStore.putString("checkCode", object.optString("checkcode"));

        // 解析相册
        JSONArray album = object.optJSONArray("album");
        ArrayList<String> fileList = new ArrayList<String>();
        // The file list is set only when "album" is present. Otherwise the User keeps whatever
        // list it was created with.
        if (album != null) {
            for (int i = 0; i < album.length(); i++) {
                fileList.add(album.optString(i));
            }
            u.setFileList(fileList);
        }

        // The in-memory list is cleared even when the response has no black_list. In that case
        // nothing is saved, so the stored copy keeps its previous entries.
        BlacklistCache.clear(u.getUid());
        JSONArray blacklist = object.optJSONArray("black_list");
        if (blacklist != null) {
            for (int i = 0; i < blacklist.length(); i++) {
                // Each id is added as a one-element array, one add call per entry.
                BlacklistCache.add(u.getUid(), new String[] { blacklist.optString(i) });
            }
            // The lists are persisted only after setCache has supplied a CacheKeys.
            // Without it they exist only in memory. After saving, the in-memory list is reloaded
            // from the stored copy.
            if (cache != null) {
                BlacklistCache.saveTo(cache, u.getUid());
                BlacklistCache.loadFrom(cache, u.getUid());
            }
        }

        // This follows the same clear, add, save and reload pattern as the blacklist, with the
        // same gap: no save happens when close_notice_group is absent.
        BlockNoticeGroupCache.clear(u.getUid());
        JSONArray closenoticelist = object.optJSONArray("close_notice_group");
        if (closenoticelist != null) {
            for (int i = 0; i < closenoticelist.length(); i++) {
                BlockNoticeGroupCache.add(u.getUid(), new String[] { closenoticelist.optString(i) });
            }
            if (cache != null) {
                BlockNoticeGroupCache.saveTo(cache, u.getUid());
                BlockNoticeGroupCache.loadFrom(cache, u.getUid());
            }
        }

        return u;
    }

    @Override
    public String updateOnline(String uid, int onlineStatus, String deviceInfo) throws MCException {
        String url = ApiEndpoints.getUpdateOnlineUrl();
        String result;
        // device_info is sent only when going online (status 1). Every other status posts just uid
        // and online, and the raw body is returned.
        if (onlineStatus == 1) {
            String[] keys = { "uid", "online", "device_info" };
            String[] values = { uid, onlineStatus + "", deviceInfo };
            result = HttpHelper.postArrays(url, keys, values, true);
        } else {
            String[] keys = { "uid", "online" };
            String[] values = { uid, onlineStatus + "" };
            result = HttpHelper.postArrays(url, keys, values, true);
        }
        return result;
    }

    @Override
    public ArrayList<BannerInfo> getBannerList(String uid) throws MCException {
        String url = ApiEndpoints.getBannerInfoUrl();
        String[] keys = { "uid" };
        String[] values = { uid };
        String result = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        return parseBanners(result);
    }

    /**
     * 解析横幅信息
     */
    private ArrayList<BannerInfo> parseBanners(String result) throws MCException {
        ArrayList<BannerInfo> list = new ArrayList<BannerInfo>();
        // When StringUtil reports the body as empty, parsing is skipped and an empty list is
        // returned instead of an error.
        boolean flag = StringUtil.isNotEmpty(result);
        try {
            if (flag) {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    BannerInfo info = new BannerInfo();
                    info.setTitle(obj.optString("title"));
                    info.setImage(obj.optString("image"));

                    // The numeric type picks both the enum and which key fills the target. For
                    // example {"type":2,"group_id":"77"} gives GROUP with groupId "77". Types 3, 5
                    // and 6 all fill targetId, from act_id, class_name and uid respectively. An
                    // unknown type leaves the type unset but the banner is still added.
                    switch (obj.optInt("type")) {
                    case 1:
                        info.setType(BannerInfo.Type.WEBVIEW);
                        info.setUrl(obj.optString("url"));
                        break;
                    case 2:
                        info.setType(BannerInfo.Type.GROUP);
                        info.setGroupId(obj.optString("group_id"));
                        break;
                    case 3:
                        info.setType(BannerInfo.Type.ACTIVITY);
                        info.setTargetId(obj.optString("act_id"));
                        break;
                    case 4:
                        info.setType(BannerInfo.Type.DYNAMIC);
                        info.setDynamicId(obj.optString("dynamic_id"));
                        info.setDynamicType(obj.optString("dynamic_type"));
                        info.setUid(obj.optString("uid"));
                        break;
                    case 5:
                        info.setType(BannerInfo.Type.CLASSNAME);
                        info.setTargetId(obj.optString("class_name"));
                        break;
                    case 6:
                        info.setType(BannerInfo.Type.PERSONAL);
                        info.setTargetId(obj.optString("uid"));
                        break;
                    default:
                        break;
                    }
                    // Share text and URL are copied for every banner whatever its type.
                    info.setShareUrl(obj.optString("share_url"));
                    info.setShareText(obj.optString("share_text"));
                    list.add(info);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached only after a JSONException, because the try block returns the list on
        // success.
        throw new MCException(4);
    }

    @Override
    public String getUserInfo(String uid) throws MCException {
        // This reuses the common-info URL with type "user_info" and returns the decoded body
        // without parsing it.
        String url = ApiEndpoints.getUpdateCommonInfoUrl();
        String[] keys = { "uid", "type" };
        String[] values = { uid, "user_info" };
        return HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
    }

    @Override
    public void reportActive(String deviceInfo) throws MCException {
        // Unlike the other methods, the default here is null, so nothing is posted until a push
        // registration id has been stored.
        String registerId = PreferenceStore.getString("jpushRegId", null);
        if (registerId != null) {
            String activeUrl = ApiEndpoints.getAdvertActiveUrl();
            String[] keys = { "regid", "device_info" };
            String[] values = { registerId, deviceInfo };
            HttpHelper.postArrays(activeUrl, keys, values, true);
            // The "active" flag is written only after the post returns. If the post throws, the
            // flag stays unset and a later call will report again.
            PreferenceStore.putBoolean("active", true);
        }
    }

    @Override
    public String getAwardShare(String uid, int type) throws MCException {
        String url = ApiEndpoints.getAwardShareUrl();
        String[] keys = { "uid", "type" };
        // type carries the share count.
        String[] values = { uid, type + "" };
        return HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
    }

    @Override
    public String getUserVip(String uid) throws MCException {
        String url = ApiEndpoints.getUserVipUrl();
        String[] keys = { "uid" };
        String[] values = { uid };
        return HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
    }

    @Override
    public String getLabelList(String uid, int sex) throws MCException {
        String url = ApiEndpoints.getLabelListUrl();
        String[] keys = { "uid", "sex" };
        String[] values = { uid, sex + "" };
        String result = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        // This requires setCache to have been called first. The value is stored under
        // "LABELLIST" with an empty sub-key, and getCachedLabelList reads the same pair, so both
        // keys must change together.
        cache.putCacheValue(uid, "LABELLIST", "", result);
        return result;
    }

    @Override
    public void setCache(CacheKeys cache) {
        this.cache = cache;
    }

    @Override
    public String getCachedLabelList(String uid) throws MCException {
        // No request is made. The value is whatever an earlier getLabelList stored for this uid.
        return cache.getCacheValue(uid, "LABELLIST", "");
    }

    @Override
    public void validateDevice(String code) throws MCException {
        String url = ApiEndpoints.getValidPvcUrl();
        String[] keys = { "code", "device" };
        // The device id comes from the application instance, not from the caller.
        String[] values = { code, DeviceUtil.getDeviceId(MainApplication.getInstance()) };
        // The decoded response is discarded, so only an exception from the post signals rejection.
        HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
    }

    @Override
    public String isBinding(String from, String authId, String openId) throws MCException {
        String url = ApiEndpoints.getIsBindingUrl();
        String[] keys = { "from", " auth_id", "open_id" };
        String[] values = { from, authId, openId };
        return HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
    }

    @Override
    public String checkExist(String phone, String code, String device) throws MCException {
        String url = ApiEndpoints.getIsExistUrl();
        String[] keys = { "phone", "code", "device" };
        String[] values = { phone, code, device };
        // "0" is returned when the body is not valid JSON. A JSON body without "status" returns an
        // empty string.
        String status = "0";
        String response = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        try {
            JSONObject object = new JSONObject(response);
            status = object.optString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public String updateGroupRole(String uid, String groupId) throws MCException {
        String url = ApiEndpoints.getUpdateGroupRoleUrl();
        String[] keys = { "uid", "group_id" };
        String[] values = { uid, groupId };
        return HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
    }

    @Override
    public void modifySessionId(String uid) throws MCException {
        String url = ApiEndpoints.getModifySessionIdUrl();
        String[] keys = { "uid" };
        String[] values = { uid };
        // This is the only call in the class that passes false as the last HttpHelper argument;
        // all others pass true.
        String response = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, false));
        try {
            JSONObject jo = new JSONObject(response);
            PreferenceStore.putString("sessionId", jo.optString("sessid"));

            // sessionId is stored before CheckCodeMap.loadCodes runs and checkCode after it. Keep
            // this order if either step is moved.
            String checkCode = jo.optString("checkcode");
            CheckCodeMap.loadCodes();
            PreferenceStore.putString("checkCode", checkCode);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    @Override
    public boolean deleteAlbumFile(String uid, String fileName) throws MCException {
        // 删除相册功能
        String url = ApiEndpoints.getAlbumDeleteUrl();
        String[] keys = { "uid", "filename" };
        String[] values = { uid, fileName };
        String response = HttpHelper.urlDecode(HttpHelper.postArrays(url, keys, values, true));
        // The result is true only when the decoded body equals "success" exactly. Any other text,
        // including extra whitespace, gives false.
        boolean isDeleteSuccess = true;
        // The raw decoded body is logged under the "profile" tag for every call.
        Log.i("profile", "--------------data:" + response);
        if (response.equals("success")) {
            isDeleteSuccess = true;
        } else {
            isDeleteSuccess = false;
        }
        return isDeleteSuccess;
    }

    @Override
    public List<UserExchange> getExchangeList() throws MCException {
        // 兑换记录列表
        List<UserExchange> exList = new ArrayList<UserExchange>();
        String url = ApiEndpoints.getConvertRecordUrl();
        // This request carries no form fields, only the URL.
        String response = HttpHelper.urlDecode(HttpHelper.postRequest(url, true));
        // An empty body yields an empty list without any parsing.
        if (!StringUtil.isEmpty(response)) {
            try {
                JSONArray array = new JSONArray(response);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    UserExchange exchange = new UserExchange();
                    exchange.setId(obj.optString("id"));
                    exchange.setUid(obj.optString("uid"));
                    exchange.setNickname(obj.optString("nickname"));
                    // count_num is read as a double, and a missing value becomes NaN through
                    // optDouble.
                    exchange.setCountNum(obj.optDouble("count_num"));
                    exchange.setAvatar(obj.optString("avatar"));
                    exchange.setTime(obj.optString("time"));
                    exchange.setType(obj.optInt("type"));

                    exList.add(exchange);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return exList;
    }

    @Override
    public String postSignedRequest(String url, Map<String, String> params) throws MCException {
        // Unlike the array-based calls, parameters come from a caller-built map and go through
        // postForm, so their order is whatever the map iterates.
        return HttpHelper.urlDecode(HttpHelper.postForm(url, params, true));
    }
}
