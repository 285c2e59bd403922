/*
 * Shared string constants for third-party login and sharing (app ids, keys, redirect address and
 * permission scopes), followed by preference key names and five key segments. Instances carry no
 * state; every member is a static final field.
 */
package com.belrevex.moca;

public class AppConstants {
    /**
     * QQ登录appid和appkey
     */

    public static final String tencentAppId = "YOUR_TENCENT_APP_ID";
    public static final String tencentAppKey = "YOUR_TENCENT_APP_KEY";
    public static final String oauthScopeAll = "all";
    /**
     * 新浪微博
     */
    public static final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    public static final String weiboRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    /**
     * A single comma-separated scope list built by concatenating literals; no spaces are inserted
     * between entries.
     */
    public static final String weiboScopes = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * 微信
     */
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    
    public static final String secondaryAppId = "YOUR_SECONDARY_APP_ID";

    /**
     * Preference key names rather than values; flagsKey is the key SystemConfig reads its feature
     * bit mask from.
     */
    public static final String openfireDomainNameKey = "openfire_domain_name";
    public static final String downDomainNameKey = "down_domain_name";
    public static final String uploadDomainNameKey = "upload_domain_name";
    public static final String rpcDomainNameKey = "rpc_domain_name";
    public static final String uploadLogNameKey = "upload_log_name";
    public static final String spreadServiceKey = "spread_service";
    public static final String flagsKey = "flags";

    /**
     * Shared empty-string constant.
     */
    public static final String emptyString = "";

    public static final String segment1 = "YOUR_KEY_SEGMENT_1";
    public static final String segment2 = "YOUR_KEY_SEGMENT_2";
    public static final String segment3 = "YOUR_KEY_SEGMENT_3";
    public static final String segment4 = "YOUR_KEY_SEGMENT_4";
    public static final String segment5 = "YOUR_KEY_SEGMENT_5";

}
