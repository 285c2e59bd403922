/*
 * Declares the account operations the app calls: registration and login by phone or third-party
 * ids, captcha sending and checking, password changes, profile and location updates, online
 * status, banners, labels, VIP and exchange queries, and a signed-request helper. Results come
 * back as User, RegisterUserInfo, a UserExchange list, a boolean, or a String whose format is left
 * to the implementation.
 */
package com.belrevex.moca.model.user;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.BannerInfo;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.view.account.RegisterUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method except setCache declares MCException, so callers of the rest must handle
 * it.
 */
public interface UserService {
    void sendFeedback(String uid, String content) throws MCException;

    /**
     * The flags are ints named like User's message, gift, atte, notice and systemNotice fields,
     * plus pushMsgType; nothing here ties them together.
     */
    void updateGanggingSettings(String uid, int msg, int gift, int atte, int notice, int system, int pushMsgType) throws MCException;

    /**
     * Takes latitude and longitude as double, while User keeps them as String, so callers convert
     * between the two.
     */
    void updateLocation(String uid, double lat, double lng, String address, String cityCode) throws MCException;

    /**
     * The two shorter overloads differ from this one by the fixed type each is documented to use.
     */
    void sendCaptcha(String phone, int resendNum, String type) throws MCException;

    /** Captcha for resetting the password (type 2). */
    void sendCaptcha(String phone) throws MCException;

    /** Captcha for registering (type 1). */
    void sendCaptcha(String phone, int resendNum) throws MCException;

    void verifyCode(String phone, String validateCode) throws MCException;

    /**
     * Same arguments as fetchRegisterInfo plus validateCode at the end.
     */
    RegisterUserInfo fetchRegisterInfoWithCode(String from, String authId, String openId, String phone, String password, String validateCode) throws MCException;

    RegisterUserInfo fetchRegisterInfo(String from, String authId, String openId, String phone, String password) throws MCException;

    /**
     * Takes both the third-party fields (from, authId, openId) and phone and password in one call;
     * which set is used is up to the implementation.
     */
    User loginUser(String from, String authId, String openId, String avail, String phone, String password, String platformId, String uid) throws MCException;

    void modifyPassword(String uid, String oldPassword, String newPassword) throws MCException;

    void resetPassword(String phone, String password, String validateCode) throws MCException;

    String updateUserInfo(String uid, String signature, String nickname, String birthday, String region, String career, String label) throws MCException;

    /**
     * Most parameters are String, so swapping two of them still compiles. Keep the declared order
     * exact.
     */
    User registerUser(String deviceInfo, String phone, String password, int regFrom, String platformId, int sex, String vcode, String nickname, String country,
            String headUrl, String city, String birthday, String openId, String authId) throws MCException;

    /**
     * The order differs from registerUser: vcode comes before password, and region and device are
     * extra.
     */
    User registerUserWithProfile(String deviceInfo, String phone, String vcode, String password, int regFrom, String platformId, int sex, String nickname, String country, String region,
            String headUrl, String birthday, String device, String openId, String authId) throws MCException;

    /**
     * validateCode comes last here and in loginByPhone, and from sits fifth, unlike
     * fetchRegisterInfo where it is first.
     */
    User loginByThirdParty(String deviceInfo, String openId, String authId, String phone, String from, String platformId, String validateCode) throws MCException;

    User loginByPhone(String deviceInfo, String phone, String password, String serverUrl, String platformId, String validateCode) throws MCException;

    void logoutUser(String uid) throws MCException;

    String wakeUser(String uid, String platformId) throws MCException;

    String updateOnline(String uid, int onlineStatus, String deviceInfo) throws MCException;

    ArrayList<BannerInfo> getBannerList(String uid) throws MCException;

    String getUserInfo(String uid) throws MCException;

    void reportActive(String deviceInfo) throws MCException;

    String getAwardShare(String uid, int type) throws MCException;

    String getUserVip(String uid) throws MCException;

    String getLabelList(String uid, int sex) throws MCException;

    void setCache(CacheKeys cache);

    /**
     * Takes only uid, unlike getLabelList, which also takes sex.
     */
    String getCachedLabelList(String uid) throws MCException;

    void validateDevice(String code) throws MCException;

    String isBinding(String from, String authId, String openId) throws MCException;

    String checkExist(String phone, String code, String device) throws MCException;

    String updateGroupRole(String uid, String groupId) throws MCException;

    void modifySessionId(String uid) throws MCException;

    boolean deleteAlbumFile(String uid, String fileName) throws MCException;

    /**
     * Takes no uid, so the list is not tied to a caller-chosen user.
     */
    List<UserExchange> getExchangeList() throws MCException;

    String postSignedRequest(String url, Map<String, String> params) throws MCException;
}
