package com.belrevex.moca.model.user;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.BannerInfo;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.view.account.RegisterUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method except setStateListener declares MCException, so callers of the rest must handle
 * it.
 */
public interface UserService {
    /**
     * Apart from userId, all parameters are String in the order account, sessionId, password,
     * deviceId, phoneOS. The compiler cannot catch a swapped pair.
     */
    User  loginUser(String userId,
                  String account,
                  String sessionId,
                  String password,
                  String deviceId,
                  String phoneOS,
                  String code,
                  String extraInfo) throws MCException;
    RegisterUserInfo fetchRegisterInfoWithCode(String userId,
                           String cacheData,
                           String inviteCode,
                           String action,
                           String sessionId) throws MCException;
    RegisterUserInfo fetchRegisterInfo(String userId,
                                       String cacheData,
                                       String action,
                                       String option,
                                       String sessionId,
                                       String extraInfo) throws MCException;
    /**
     * Most parameters are String, so swapping two of them (cacheData, deviceId, extraInfo through
     * extraInfo5) still compiles. Keep the declared order exact.
     */
    User registerUser(String userId,
                    String sessionId,
                    String relatedData,
                    int action,
                    String extraInfo,
                    int statusCode,
                    String code,
                    String cacheData,
                    String deviceId,
                    String extraInfo2,
                    String extraInfo3,
                    String extraInfo4,
                    String extraInfo5,
                    String refererId) throws MCException;
    /**
     * The order differs from registerUser. payload and extra come before sessionId, code precedes
     * statusCode here but follows it there, and extraInfo sits after deviceId instead of before
     * statusCode.
     */
    User registerUserWithProfile(String userId,
                                       String payload,
                                       String extra,
                                       String sessionId,
                                       int action,
                                       String code,
                                       int statusCode,
                                       String cacheData,
                                       String deviceId,
                                       String extraInfo,
                                       String extraInfo2,
                                       String extraInfo3,
                                       String extraInfo4,
                                       String extraInfo5,
                                       String refererId) throws MCException;

    User registerByThirdParty(String userId,
                              String accessToken,
                              String platform,
                              String sessionId,
                              String avatarUrl,
                              String extraInfo,
                              String refererId) throws MCException;
    User loginByThirdParty(String userName,
                           String password,
                           String flag,
                           String sessionId,
                           String osUsers,
                           String extraInfo) throws MCException;
    void updateVipLevel(String userId,
                        int gangingFilterControl) throws MCException;

    void logoutUser(String userId) throws MCException;

    String getUserBadge(String userId) throws MCException;

    String getUserSetting(String userId,
                          String sessionId) throws MCException;

    String getUserSettingWithDefault(String userId,
                                     String sessionId,
                                     String defaultUrl) throws MCException;

    List<UserExchange> getExchangeList() throws MCException;

    void setStateListener(CacheKeys cacheKeys);

    String getFieldByType(String userId,
                          int updateList) throws MCException;

    String getAvatarUrl(String userId) throws MCException;

    void updateLocation(String userId,
                        double socialProxyFilter,
                        double userDistance,
                        String action,
                        String filterData) throws MCException;

    String getCachedUserInfo(String userId,
                             String requestData,
                             String uploadProof) throws MCException;

    void blockUser(String userId) throws MCException;

    String getUserExtra(String userId) throws MCException;

    String getTokenByType(String userId,
                          int updateList) throws MCException;

    String getTokenByTypeAndKey(String userId,
                                int updateList,
                                String defaultUrl) throws MCException;

    void resetUserState(String userId) throws MCException;

    /**
     * All seven arguments are int, so the compiler cannot catch a transposed pair. Pass them in
     * the declared order.
     */
    void updateGanggingSettings(String userId,
                                int ganggingMaxBoost,
                                int ganggingLimitControl,
                                int ganggingFilterControl,
                                int createTimestamp,
                                int notificationLevel,
                                int isHiddenOnline) throws MCException;

    void refreshUserInfo(String userId) throws MCException;

    void bindAccount(String userId,
                     String sessaionId,
                     String platform) throws MCException;

    void updateNoticeSetting(String userId,
                             int operationType,
                             String newNum) throws MCException;

    /**
     * Returns ArrayList, the same type User.setBannerInfos takes, so the result can be stored
     * there without conversion.
     */
    ArrayList<BannerInfo> getBannerList(String userId) throws MCException;

    boolean isUserFollowed(String userId,
                           String targetUserId) throws MCException;

    void saveDeviceInfo(String userId,
                        String userName,
                        String badgeUrl) throws MCException;

    void deleteUser(String userId) throws MCException;

    void sendFeedback(String userId,
                      String text) throws MCException;

    void updateUserField(String userId,
                         String subject) throws MCException;

    String postSignedRequest(String requestId,
                       Map<String,String> sessaionId) throws MCException;

    /**
     * Seven String parameters. A swapped argument compiles silently, so follow the declared order.
     */
    String buildSignedParams(String userId,
                           String account,
                           String sessionId,
                           String os,
                           String deviceId,
                           String channel,
                           String extraInfo) throws MCException;

    String getNicknameByUid(String userId,
                            String defaultNickName) throws MCException;
}
