/*
 * Builds the full request URLs the client uses by joining a changeable base address with a fixed
 * endpoint path, so each getter is a plain string concatenation done at call time. Most endpoints
 * append to activeApiUrl, either through pathPrefix or with a literal "group/" or "moca/" segment.
 * Media endpoints such as avatar, album, dynamic publishing and file upload append to the CDN base
 * instead. initEndpoints picks the bases from the debug flag and SystemConfig and should run
 * before the getters, because each getter reads its base at that moment. All state is static and
 * shared by every caller in the process.
 */
package com.belrevex.moca.core.endpoints;

import android.text.TextUtils;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.SystemConfig;
import com.belrevex.moca.util.StringUtil;

/**
 * All members are static, so every caller shares one set of base addresses and one set of host
 * fields.
 */
public class ApiEndpoints {
	/**
	 * 接口路径前缀
	 */
	public static final String pathPrefix = "moca/";
	
	/**
	 * 客户端版本号
	 */
	public static int apiVersion = 104;

	/**
	 * Returns the public, mutable apiVersion field, so any value assigned to it is what this
	 * returns; it is separate from getClientVersion, which never reads it.
	 */
	public static int getApiVersion() {
		return apiVersion;
	}
	
	/**
	 * Null until setUploadBaseUrl stores a value or getUploadBaseUrl fills in a fallback; when set
	 * through this class it ends with a slash, so paths can be appended directly.
	 */
	public static String uploadBaseUrl;
	/**
	 * Base for every getter that goes through getMediaUrl; null until setCdnBaseUrl stores a value
	 * or getCdnBaseUrl fills in a fallback on first use.
	 */
	public static String cdnBaseUrl;

    /**
     * Held as a string rather than an int, so comparisons against it need string equality.
     */
    public static String serverErrorCode = "500";

    /**
     * Production base. Outside debug mode initEndpoints copies it into activeApiUrl, and getFaqUrl
     * reads it directly, so changing it after initEndpoints moves the FAQ link but not the other
     * API getters.
     */
    public static volatile String apiBaseUrl = "https://api.server.example/";
    public static String testBaseUrl = "http://test.server.example/";
    public static String testBaseUrlAlt = "http://test.server.example/";
    /**
     * Starting value of activeApiUrl, so any getter called before initEndpoints builds its URL on
     * this base.
     */
    public static String appUrlPort8080 = "http://app.server.example:8080/";
    public static String appUrlPort80 = "http://app.server.example:80/";
    public static String appUrlPort9009 = "http://app.server.example:9009/";
    public static String appUrlPort9008 = "http://app.server.example:9008/";
    public static String appUrlPort9007 = "http://app.server.example:9007/";
    public static String appUrlPort9999 = "http://app.server.example:9999/";
    public static String ipBaseUrl = "http://203.0.113.36/";
    /**
     * Static initializers run top to bottom, so this copies ipBaseUrl's value once; reassigning
     * ipBaseUrl later does not change it. In debug mode initEndpoints points all three active
     * bases here, and the CDN and upload fallbacks use it too.
     */
    public static String defaultBaseUrl = ipBaseUrl;
    /**
     * Release fallback for cdnBaseUrl and uploadBaseUrl, and the release value that initEndpoints
     * gives activeImageUrl and activeUploadUrl.
     */
    public static String imageBaseUrl = "http://images.server.example/";
    public static String videoBaseUrl = "http://video.server.example/";

	/**
	 * 实际在用的API地址，根据当前环境配置
	 */
    public static volatile String activeApiUrl = appUrlPort8080;
    /**
     * Set together with activeUploadUrl by initEndpoints; the media getters in this class build on
     * getMediaUrl, which reads cdnBaseUrl rather than this field.
     */
    public static volatile String activeImageUrl = imageBaseUrl;
    public static volatile String activeUploadUrl = imageBaseUrl;

	/**
	 * Group endpoints such as this one skip pathPrefix and put a literal "group/" segment right
	 * after the base, so changing pathPrefix leaves them unchanged.
	 */
	public static String getOutGroupNewUrl() {
		return getActiveApiUrl() + "group/Chat/OutGroupNew";
	}

	/**
	 * 修改session id
	 */
	public static String getModifySessionIdUrl() {
		// The literal "moca/" has the same text as pathPrefix but is written out, so it would not
		// follow a change to pathPrefix.
		return getActiveApiUrl() + "moca/session/ModiSessid";
	}

	/**
	 * 标签列表
	 * 
	 * @return
	 */
	public static String getLabelListUrl() {
		// Typical shape is base + pathPrefix + controller/action. Before initEndpoints this yields
		// the port 8080 base followed by "moca/Label/List"; in release it is apiBaseUrl followed
		// by the same path.
		return getActiveApiUrl() + pathPrefix + "Label/List";
	}

	/**
	 * 用户反馈
	 * 
	 * @return
	 */
	public static String getOptChatAddUrl() {
		return getActiveApiUrl() + pathPrefix + "OptChat/Add";
	}

	/**
	 * 打招呼忽略
	 * 
	 * @return
	 */
	public static String getSayHiIgnoreUrl() {
		return getActiveApiUrl() + pathPrefix + "sayhi/ignore";
	}

	/**
	 * 广告
	 * 
	 * @return
	 */
	public static String getAdvertActiveUrl() {
		return getActiveApiUrl() + pathPrefix + "Advert/Active";
	}

	/**
	 * 群聊送花
	 * 
	 * @return
	 */
	public static String getGroupSendFlowersUrl() {
		return getActiveApiUrl() + "group/Chat/SendFlowers";
	}

	/**
	 * 客户端首页
	 * 
	 * @return
	 */
	public static String getClientIndexUrl() {
		return getActiveApiUrl() + pathPrefix + "Client/index";
	}

	/**
	 * Chooses its base from the debug flag on every call instead of reading activeApiUrl. It
	 * therefore ignores initEndpoints and any later change to activeApiUrl, and appends the same
	 * page path in both branches.
	 */
	public static String getFaqUrl() {
		if(MainApplication.isDebugMode()){
			return defaultBaseUrl + "faq/faq-mobile1.html";
		} else {
			return apiBaseUrl + "faq/faq-mobile1.html";
		}
	}

	/**
	 * 附近的人
	 * 
	 * @return
	 */
	public static String getNearbyIndexUrl() {
		return getActiveApiUrl() + pathPrefix + "Nearby/index";
	}
	
	public static String getNeighboursUrl(){
		// Another literal "moca/" segment, independent of pathPrefix like the one in
		// getModifySessionIdUrl.
		return getActiveApiUrl() + "moca/Neighbour/Neighbours";
	}
	
	/**
	 * 获取附近的人位置
	 */
	public static String getNearbyMapUserUrl(){
		return getActiveApiUrl() + pathPrefix + "Nearby/mapuser";
	}

	/**
	 * 获取验证码
	 * 
	 * @return
	 */
	public static String getSendCaptchaUrl() {
		return getActiveApiUrl() + pathPrefix + "Register/SendCaptcha";
	}

	/**
	 * 注册
	 * 
	 * @return
	 */
	public static String getRegisterUrl() {
		return getActiveApiUrl() + pathPrefix + "Register/Reg";
	}
	
	/**
	 * 海外注册
	 * 
	 * @return
	 */
	public static String getAbroadRegisterUrl() {
		return getActiveApiUrl() + pathPrefix + "Register/AbroadReg";
	}

	/**
	 * 邀请码验证
	 * 
	 * @return
	 */
	public static String getValidateCodeUrl() {
		return getActiveApiUrl() + pathPrefix + "Register/ValidateCode";
	}

	/**
	 * 第三方登录绑定手机
	 * 
	 * @return
	 */
	public static String getLogPBindingUrl() {
		return getActiveApiUrl() + pathPrefix + "Login/LogPBinding";
	}
	
	/**
	 * 海外第三方登录绑定手机
	 * 
	 * @return
	 */
	public static String getAbroadLogPBindingUrl() {
		return getActiveApiUrl() + pathPrefix + "Login/AbroadLogPBinding";
	}
	/**
	 * 根据手机和密码绑定第三方登录方式
	 * 
	 * @return
	 */
	public static String getBindingLoginUrl() {
		return getActiveApiUrl() + pathPrefix + "Login/BindingLogin";
	}

	/**
	 * 修改密码
	 * 
	 * @return
	 */
	public static String getModifyPasswordUrl() {
		return getActiveApiUrl() + pathPrefix + "Register/ModifyPassword";
	}

	/**
	 * 短信验证码
	 * 
	 * @return
	 */
	public static String getSendPVailUrl() {
		return getActiveApiUrl() + pathPrefix + "Register/SendPVail";
	}

	/**
	 * 验证验证码
	 * 
	 * @return
	 */
	public static String getValidPvcUrl() {
		return getActiveApiUrl() + pathPrefix + "Register/VaildPVC";
	}

	/**
	 * 登录
	 * 
	 * @return
	 */
	public static String getLoginUrl() {
		// Each call rereads activeApiUrl, so a base switched after startup redirects login and
		// every other API getter from the next call on.
		return getActiveApiUrl() + pathPrefix + "Login/Login";
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public static String getUserInfoUrl() {
		return getActiveApiUrl() + pathPrefix + "User/GetUserInfo";
	}

	/**
	 * 退出登录
	 * 
	 * @return
	 */
	public static String getLogoutUrl() {
		return getActiveApiUrl() + pathPrefix + "Login/Logout";
	}

	/**
	 * 唤醒
	 * 
	 * @return
	 */
	public static String getWakeUrl() {
		return getActiveApiUrl() + pathPrefix + "Login/Wake";
	}

	/**
	 * 是否绑定
	 * 
	 * @return
	 */
	public static String getIsBindingUrl() {
		return getActiveApiUrl() + pathPrefix + "Login/IsBinding";
	}

	/**
	 * 是否存在
	 * 
	 * @return
	 */
	public static String getIsExistUrl() {
		return getActiveApiUrl() + pathPrefix + "Login/IsExist";
	}

	/**
	 * 修改用户信息
	 * 
	 * @return
	 */
	public static String getUpdateUserInfoUrl() {
		return getActiveApiUrl() + pathPrefix + "User/UpUserInfo";
	}

	/**
	 * 修改头像
	 * 
	 * @return
	 */
	public static String getUpdateAvatarUrl() {
		// Avatar upload uses the CDN base through getMediaUrl. Before any setCdnBaseUrl call it
		// lands on imageBaseUrl in release or defaultBaseUrl in debug, chosen the first time any
		// media getter runs.
		return getMediaUrl() + pathPrefix + "User/UpAvatar";
	}

	/**
	 * 相册列表
	 * 
	 * @return
	 */
	public static String getAlbumIndexUrl() {
		// Album listing, deletion and the background image share the media base with the uploads,
		// so they follow setCdnBaseUrl and not activeApiUrl.
		return getMediaUrl() + pathPrefix + "Album/index";
	}

	/**
	 * 删除照片
	 * 
	 * @return
	 */
	public static String getAlbumDeleteUrl() {
		return getMediaUrl() + pathPrefix + "Album/delete";
	}

	/**
	 * 修改背影
	 * 
	 * @return
	 */
	public static String getBackgroundImgUrl() {
		return getMediaUrl() + pathPrefix + "User/BackgroundImg";
	}

	/**
	 * 用户通用设置接口
	 * 
	 * @return
	 */
	public static String getUserConfigUrl() {
		return getActiveApiUrl() + pathPrefix + "User/UserConfig";
	}

	/**
	 * 转换记录
	 * 
	 * @return
	 */
	public static String getConvertRecordUrl() {
		return getActiveApiUrl() + pathPrefix + "User/ConvertRecord";
	}

	/**
	 * 上传坐标
	 * 
	 * @return
	 */
	public static String getUpdateCoordinateUrl() {
		return getActiveApiUrl() + pathPrefix + "User/UpCoordinate";
	}

	/**
	 * 修改在线时长
	 * 
	 * @return
	 */
	public static String getUpdateOnlineUrl() {
		return getActiveApiUrl() + pathPrefix + "User/UpOnline";
	}

	/**
	 * 访客、被关注
	 * 
	 * @return
	 */
	public static String getFansListUrl() {
		return getActiveApiUrl() + pathPrefix + "Fans/List";
	}

	/**
	 * 好友列表(互相关注的人)
	 * 
	 * @return
	 */
	public static String getFriendListUrl() {
		return getActiveApiUrl() + pathPrefix + "Focus/FriendList";
	}

	/**
	 * 粉丝排行榜数据
	 * 
	 * @return
	 */
	public static String getFansBoardDataUrl() {
		return getActiveApiUrl() + pathPrefix + "LeaderBoard/GetFansBoardData";
	}

	/**
	 * 关注列表设置
	 * 
	 * @return
	 */
	public static String getFriendListNewUrl() {
		return getActiveApiUrl() + pathPrefix + "Focus/FriendListNew";
	}

	/**
	 * 是否关注别人
	 * 
	 * @return
	 */
	public static String getIsFocusUrl() {
		return getActiveApiUrl() + pathPrefix + "Focus/IsFocus";
	}
	
	/**
	 * 删除聊天记录
	 * */
	public static String getClearRelationUrl() {
		return getActiveApiUrl() + pathPrefix + "Focus/ClearRelation";
	}

	/**
	 * 关注列表
	 * 
	 * @return
	 */
	public static String getFocusListUrl() {
		return getActiveApiUrl() + pathPrefix + "Focus/List";
	}

	/**
	 * 删除关注
	 * 
	 * @return
	 */
	public static String getFocusDeleteUrl() {
		return getActiveApiUrl() + pathPrefix + "Focus/Del";
	}

	/**
	 * 关注
	 * 
	 * @return
	 */
	public static String getFocusAddUrl() {
		return getActiveApiUrl() + pathPrefix + "Focus/Add";
	}

	/**
	 * 银行信息
	 * 
	 * @return
	 */
	public static String getBankInfoUrl() {
		return getActiveApiUrl() + pathPrefix + "Bank/Info";
	}
	
	
	/**
	 * 检测是否能创建群
	 */
	public static String getCheckCreateGroupUrl() {
		// Group chat endpoints from here on follow the "group/" pattern with no pathPrefix.
		return getActiveApiUrl() + "group/Chat/CheckCreateGroup";
	}
	
	/**
	 * 创建群
	 */
	public static String getCreateGroupUrl() {
		return getActiveApiUrl() + "group/Chat/Create";
	}
	
	/**
	 * 发送修改群信息消息
	 */
	public static String getUpdateGroupInfoUrl() {
		return getActiveApiUrl() + "group/Chat/UpdateInfo";
	}
	

	/**
	 * 群消息列表
	 */
	public static String getGroupMessageListUrl() {
		return getActiveApiUrl() + "group/Message/List";
	}

	/**
	 * 群消息忽略
	 */
	public static String getGroupMessageIgnoreUrl() {
		return getActiveApiUrl() + "group/Message/Ignore";
	}

	public static String getGroupMessageDeleteAllUrl() {
		return getActiveApiUrl() + "group/Message/DelAll";
	}

	public static String getGroupOperateUrl() {
		return getActiveApiUrl() + "group/Chat/Operate";
	}

	public static String getGroupInviteOperateUrl() {
		return getActiveApiUrl() + "group/Chat/InviteOperate";
	}
	
	/**
	 * 群消息删除
	 */
	public static String getGroupMessageDeleteUrl() {
		return getActiveApiUrl() + "group/Message/Del";
	}

	/**
	 * 群活动-参与活动
	 */
	public static String getStatJoinActUrl() {
		return getActiveApiUrl() + "group/Activity/StatJoinAct";
	}

	/**
	 * 群活动-全部活动
	 */
	public static String getAllActivitiesUrl() {
		return getActiveApiUrl() + "group/Activity/GetAllAct";
	}

	/**
	 * 群活动-报名参加活动
	 */
	public static String getActivityApplyUrl() {
		return getActiveApiUrl() + "group/Activity/ActAppl";
	}
	
	/**
	 * 群活动-活动详情
	 */
	public static String getActivityInfoUrl() {
		return getActiveApiUrl() + "group/Activity/GetActInfo";
	}
	
	/**
	 * 银行编辑
	 * 
	 * @return
	 */
	public static String getBankEditUrl() {
		return getActiveApiUrl() + pathPrefix + "Bank/Edit";
	}

	/**
	 * 提现
	 * 
	 * @return
	 */
	public static String getWithdrawalUrl() {
		return getActiveApiUrl() + pathPrefix + "Integral/Withdrawal";
	}

	/**
	 * 兑换
	 * 
	 * @return
	 */
	public static String getExchangeUrl() {
		return getActiveApiUrl() + pathPrefix + "Integral/Exchange";
	}

	/**
	 * 手机充值
	 * 
	 * @return
	 */
	public static String getTelRechargeUrl() {
		return getActiveApiUrl() + pathPrefix + "Integral/TelRecharge";
	}

	public static String getShareMighUrl() {
		return getActiveApiUrl() + pathPrefix + "Share/Migh";
	}

	public static String getShareFlowerUrl() {
		return getActiveApiUrl() + pathPrefix + "Share/GetFlower";
	}

	public static String getTaskUrl() {
		return getActiveApiUrl() + pathPrefix + "Task/GetTask";
	}

	public static String getTaskFlowerUrl() {
		return getActiveApiUrl() + pathPrefix + "Task/GetFlower";
	}

	public static String getSearchUrl() {
		return getActiveApiUrl() + pathPrefix + "Common/Search";
	}

	public static String getVideoListUrl() {
		return getActiveApiUrl() + pathPrefix + "Auth/VideoList";
	}
	public static String getDynamicDetailUrl() {
		return getActiveApiUrl() + pathPrefix + "Moment/DynamicDetail";
	}
	
	public static String getFindIndexUrl(){
		return getActiveApiUrl() + pathPrefix + "Find/Index";
	}
	public static String getMomentCircleUrl(){
		return getActiveApiUrl() + pathPrefix + "Moment/Circle";
	}
	
	public static String getDynamicListUrl(){
		return getActiveApiUrl() + pathPrefix + "Moment/DynamicList";
	}
	public static String getPartGroupUrl(){
		return getActiveApiUrl() + pathPrefix + "User/PartGroup";
	}
	public static String getPartActUrl(){
		return getActiveApiUrl() + pathPrefix + "User/PartAct";
	}
	public static String getCommentMoreUrl(){
		return getActiveApiUrl() + pathPrefix + "Moment/CommentMore";
	}
	
	public static String getAddCommentUrl(){
		return getActiveApiUrl() + pathPrefix + "Moment/AddComment";
	}
	
	public static String getFriendRingCommentNumUrl(){
		// The "friendRing" segments keep the casing written here, which differs from the
		// capitalized controllers around them; the string is sent exactly as given.
		return getActiveApiUrl() + pathPrefix + "friendRing/Commentnum";
	}
	
	public static String getNoReadCommentListUrl(){
		return getActiveApiUrl() + pathPrefix + "Moment/NoReadCommentList";
	}
	
	public static String getFriendRingNewNoticeUrl(){
		return getActiveApiUrl() + pathPrefix + "friendRing/newnotice";
	}
	
	public static String getFriendRingMyCommentUrl(){
		return getActiveApiUrl() + pathPrefix + "friendRing/Mycomment";
	}
	
	public static String getMyCommentListUrl(){
		return getActiveApiUrl() + pathPrefix + "Moment/MyCommentList";
	}
	
	public static String getDeleteDynamicCommentUrl(){
		return getActiveApiUrl() + pathPrefix + "Moment/DelDynamicComment";
	}
	
	public static String getFriendRingDeleteDynamicUrl(){
		return getActiveApiUrl() + pathPrefix + "friendRing/DeleteDynamic";
	}
	
	public static String getFriendRingIgnoreCommentUrl(){
		return getActiveApiUrl() + pathPrefix + "friendRing/IgnoreComment";
	}
	
	public static String getFriendRingGangingUrl(){
		return getActiveApiUrl() + pathPrefix + "friendRing/ganging";
	}
	
	public static String getGangingListUrl(){
		return getActiveApiUrl() + pathPrefix + "Ganging/list";
	}
	
	public static String getGangingAddUrl(){
		return getActiveApiUrl() + pathPrefix + "Ganging/add";
	}
	
	/**
	 * 发布动态
	 */
	public static String getAddNewDynamicUrl(){
		// Publishing goes to the media base while deletion at Dynamic/Del goes to activeApiUrl, so
		// the two requests can reach different hosts.
		return getMediaUrl() + pathPrefix + "Dynamic/addNew";
	}
	
	/**
	 * 删除动态
	 */
	public static String getDeleteDynamicUrl(){
		return getActiveApiUrl() + pathPrefix + "Dynamic/Del";
	}
	
	/**
	 * 反馈
	 */
	public static String getFeedbackAddUrl(){
		return getActiveApiUrl() + pathPrefix + "Feedback/add";
	}
	
	/**
	 * 系统信息
	 */
	public static String getSystemInfoUrl(){
		return getActiveApiUrl() + pathPrefix + "System/Info";
	}
	
	/**
	 * 广告点击量
	 */
	public static String getAddPlayUrl(){
		return getActiveApiUrl() + pathPrefix + "System/AddPlay";
	}
	
	/**
	 * 获取openfire的ip地址
	 */
	public static String getOpenfireIpUrl(){
		// Lowercase "system" here while nearby getters use "System"; each path is sent exactly as
		// written.
		return getActiveApiUrl() + pathPrefix + "system/getOpenfireIp";
	}
	
	/**
	 * 获取域
	 */
	public static String getDomainInfoUrl(){
		return getActiveApiUrl() + pathPrefix + "System/GetDomainInfo";
	}
	
	/**
	 * 更新用户资料
	 */
	public static String getUpdateCommonInfoUrl(){
		return getActiveApiUrl() + pathPrefix + "Common/UpInfo";
	}
	
	/**
	 * 添加视频
	 */
	public static String getAuthAddUrl(){
		// Adding a video uses the media base, while cancelling it and reading its info go to
		// activeApiUrl.
		return getMediaUrl() + pathPrefix + "Auth/Add";
	}
	
	/**
	 * 取消视频
	 */
	public static String getCancelAuthUrl(){
		return getActiveApiUrl() + pathPrefix + "Auth/CancelAuth";
	}
	
	/**
	 * 认证信息
	 */
	public static String getAuthInfoUrl(){
		return getActiveApiUrl() + pathPrefix + "Auth/Info";
	}
	
	/**
	 * 通用文件上传
	 */
	public static String getUploadFileUrl(){
		// The generic upload endpoint also builds on getMediaUrl, so setCdnBaseUrl redirects it
		// along with the other media getters.
		return getMediaUrl() + pathPrefix + "Dynamic/uploadFile";
	}


	/**
	 * 消息中心
	 */
	public static String getMessageIndexUrl(){
		return getActiveApiUrl() + pathPrefix + "Message/Index";
	}
	
	/**
	 * 回复消息
	 */
	public static String getMessageReplayUrl(){
		return getActiveApiUrl() + pathPrefix + "Message/Replay";
	}
	
	/**
	 * 消息中心，好友送花
	 */
	public static String getFlowerStatusUrl(){
		return getActiveApiUrl() + pathPrefix + "Message/FlowerStatus";
	}
	
	/**
	 * 举报
	 */
	public static String getMessageReportUrl(){
		return getActiveApiUrl() + pathPrefix + "Message/Report";
	}
	
	public static String getOrderAddUrl(){
		// The pay endpoints all use pathPrefix with a lowercase "pay" controller and the active
		// API base.
		return getActiveApiUrl() + pathPrefix + "pay/orderadd";
	}
	
	public static String getPayNotifyUrl(){
		return getActiveApiUrl() + pathPrefix + "pay/notify";
	}
	
	public static String getPaySecretUrl(){
		return getActiveApiUrl() + pathPrefix + "pay/getsecret";
	}
	
	public static String getPayUserInfoUrl(){
		return getActiveApiUrl() + pathPrefix + "pay/getuinfo";
	}
	
	public static String getBannerInfoUrl() {
		return getActiveApiUrl() + pathPrefix + "Banner/Info";
	}
	
	public static String getVisitorsInfoUrl(){
		return getActiveApiUrl() + pathPrefix + "Visitor/VisitorsInfo";
	}
	
	public static String getWeiboUploadUrl(){
		// Returns a fixed absolute address that reads none of the base fields, so initEndpoints,
		// the debug flag and the setters have no effect on it.
		return  " https://upload.api.weibo.com/2/statuses/upload.json";
	}
	
	public static String getErrorIndexUrl(){
		return getActiveApiUrl() + pathPrefix + "Error/Index";
	}
	/*
	 * 是否打过招呼的接口
	 */
	public static String getIsSayHiUrl(){
		return getActiveApiUrl() + pathPrefix + "sayhi/IsSayHi";
	}
	/*
	 * 打招呼的接口
	 */
	public static String getSayHiAddUrl(){
		return getActiveApiUrl() + pathPrefix + "sayhi/add";
	}
	/*
	 * 打招呼列表
	 */
	public static String getSayHiListUrl(){
		return getActiveApiUrl() + pathPrefix + "sayhi/list";
	}
	
	/*
	 * 删除打招呼数据
	 */
	public static String getSayHiDeleteUrl(){
		return getActiveApiUrl() + pathPrefix + "sayhi/del";
	}
	
	
	/*
	 * 删除打招呼数据全部
	 */
	public static String getSayHiDeleteAllUrl(){
		return getActiveApiUrl() + pathPrefix + "sayhi/delall";
	}
	
	public static String getAwardShareUrl() {
		return getActiveApiUrl() + pathPrefix + "Award/Share";
	}
	
	public static String getUserVipUrl() {
		return getActiveApiUrl() + pathPrefix + "UserVip/get";
	}
	
	/**
	 * 修改群角色
	 */
	public static String getUpdateGroupRoleUrl(){
		// "group/Focus" here and "group/focus" in the two getters below differ only in case; each
		// is sent as written.
		return getActiveApiUrl() + "group/Focus/UpGroupRole";
	}
	
	public static String getGroupApplyUrl() {
		return getActiveApiUrl() + "group/Chat/Apply";
	}
	/**
	 * 群成员关注添加
	 * */
	public static String  getGroupFocusAddUrl(){
		return getActiveApiUrl() + "group/focus/add";
	}
	/**
	 * 群成员关注删除
	 * */
	public static String  getGroupFocusDeleteUrl(){
		return getActiveApiUrl() + "group/focus/del";
	}
	
	/**
	 * 解散群
	 * */
	public static String  getGroupBreakUrl(){
		return getActiveApiUrl() + "group/Chat/Break";
	}
	
	/**
	 * 退出群
	 * */
	public static String  getGroupQuitUrl(){
		return getActiveApiUrl() + "group/Chat/Quit";
	}
	
	/**
	 * 群公告
	 * */
	public static String  getGroupNoticeUrl(){
		return getActiveApiUrl() + "group/Chat/Notice";
	}
	
	/**
	 * 群成员
	 * */
	public static String  getGroupMemberListUrl(){
		return getActiveApiUrl() + "group/Chat/MemberList";
	}
	
	/**
	 * 同意入群
	 * */
	public static String  getGroupAgreeApplyUrl(){
		return getActiveApiUrl() + "group/Chat/AgreeApply";
	}
	
	/**
	 * 删除我的群系统消息
	 * */
	public static String  getDeleteMyGroupSystemMsgUrl(){
		return getActiveApiUrl() + "group/Message/DelMyGroupSystemMsg";
	}
	
	/**
	 * 群系统消息
	 * */
	public static String  getGroupSystemMsgListUrl(){
		return getActiveApiUrl() + "group/Message/GroupSystemMsgList";
	}
	
	/**
	 * 踢人
	 * */
	public static String  getOutGroupUrl(){
		return getActiveApiUrl() + "group/Chat/OutGroup";
	}
	
	/**
	 * 更改群管理
	 * */
	public static String  getUpdateAdminUrl(){
		return getActiveApiUrl() + "group/Chat/UpdateAdmin";
	}
	
	/**
	 * 获取群信息
	 * */
	public static String  getGroupInfoUrl(){
		return getActiveApiUrl() + "group/Chat/GroupInfo";
	}
	
	/**
	 * 创建群活动
	 * */
	public static String  getCreateActivityUrl(){
		return getActiveApiUrl() + "group/Activity/CreateAct";
	}
	
	/**
	 * 判断群管理员
	 * */
	public static String  getGroupCheckUrl(){
		return getActiveApiUrl() + "group/Chat/Check";
	}
	
	/**
	 * 邀请好友参与群活动
	 * */
	public static String getActivityInviteUrl(){
		return getActiveApiUrl() + "group/Activity/ActInv";
	}
	
	/**
	 * 群成员邀请
	 * */
	public static String getGroupInviteUrl(){
		return getActiveApiUrl() + "group/Chat/Invite";
	}
	
	/**
	 * 查看群活动信息
	 * */
	public static String getActivityByGroupIdUrl(){
		return getActiveApiUrl() + "group/Activity/GetActByGId";
	}
	
	/**
	 * 查看群活动图片
	 * */
	public static String getActivityPicUrl(){
		return getActiveApiUrl() + "group/Activity/GetActPic";
	}
	
	/**
	 * 查看群关注列表
	 * */
	public static String getGroupFocusListUrl(){
		return getActiveApiUrl() + "group/Focus/List";
	}
	
	/**
	 * 查看活动参与列表
	 * */
	public static String getActivityAppListUrl(){
		return getActiveApiUrl() + "group/Activity/GetAppList";
	}
	
	/**
	 * 活动添加评论
	 * */
	public static String getActivityAddCommentUrl(){
		return getActiveApiUrl() + "group/ActOperation/AddComment";
	}
	
	/**
	 * 活动删除评论
	 * */
	public static String getActivityDeleteCommentUrl(){
		return getActiveApiUrl() + "group/ActOperation/DelComment";
	}
	
	/**
	 * 点赞
	 * */
	public static String getActivityPraiseUrl(){
		return getActiveApiUrl() + "group/ActOperation/Praise";
	}
	
	/**
	 * 照片墙
	 * */
	public static String getFindNeighborsPhotoUrl(){
		// Photo wall paths spell out "moca/" instead of using pathPrefix, and the controller is
		// "PhotoWall" here but "photoWall" in the next two getters.
		return getActiveApiUrl() + "moca/PhotoWall/FindNeighbors";
	}
	
	/**
	 * 查看该火图片
	 * */
	public static String getGradePhotoUrl(){
		return getActiveApiUrl() + "moca/photoWall/GradePhoto";
	}
	
	/**
	 * 查看该火图片
	 * */
	public static String getGradePhotosUrl(){
		return getActiveApiUrl() + "moca/photoWall/GradePhotos";
	}
	
	/**
	 * 查看视频权限
	 * */
	public static String getVideoCostFlowerUrl(){
		// Video permission checks return to the pathPrefix pattern on the active API base.
		return getActiveApiUrl() + pathPrefix + "Auth/VideoCostFlower";
	}
	
	/**
	 * 检测视频权限
	 * */
	public static String getVideoCheckFlowerUrl(){
		return getActiveApiUrl() + pathPrefix + "Auth/VideoCheckFlower";
	}
	
	/**
	 * 点赞
	 * */
	public static String getLikeOperateUrl(){
		return getActiveApiUrl() + pathPrefix + "Moment/LikeOperate";
	}
	
	/**
	 * 进入群统计
	 * */
	public static String getIntoGroupUrl(){
		return getActiveApiUrl() + "group/Chat/IntoGroup";
	}
	
	/**
	 * Input that StringUtil.isEmpty reports as empty is ignored, so the current value stays. A
	 * later initEndpoints call overwrites whatever is set here.
	 */
	public static void setRpcDomainName(String domain){
    	if(!StringUtil.isEmpty(domain)){
    		rpcDomainName = domain;
    	}
    }
	
	/**
	 * Same rule as setRpcDomainName: empty input keeps the current value, and initEndpoints
	 * replaces it on its next call.
	 */
	public static void setUploadLogName(String name){
		if(!StringUtil.isEmpty(name)){
			uploadLogName = name;
		}
	}
    
    /**
     * Sets every active base and both host fields from the debug flag. Calling it again reapplies
     * the same choice and discards values set earlier through setRpcDomainName or
     * setUploadLogName. It never touches cdnBaseUrl or uploadBaseUrl.
     */
    public static void initEndpoints() {
		if (MainApplication.isDebugMode() == false) {
			// Release: all API getters move to apiBaseUrl, and both image and upload bases take
			// imageBaseUrl.
			activeApiUrl = apiBaseUrl;
			activeImageUrl = imageBaseUrl;
			activeUploadUrl = imageBaseUrl;
			// SystemConfig is read on every call; an empty entry falls back to a built-in
			// host:port string, and that value has no scheme, unlike the URL bases.
			SystemConfig systemConfig = SystemConfig.getInstance(MainApplication.appContext);
			rpcDomainName = systemConfig.getString("rpc_domain_name");
			if(StringUtil.isEmpty(rpcDomainName)){
				rpcDomainName = "203.0.113.245:1238";
			}
			uploadLogName = systemConfig.getString("upload_log_name");
			if(StringUtil.isEmpty(uploadLogName)){
				uploadLogName = "api.server.example:1236";
			}
			// The three feature flags are copied into MainApplication only on this release branch;
			// the debug branch leaves them at whatever values they already hold.
			MainApplication.flagSixteenEnabled = systemConfig.isFlagSixteenSet();
			MainApplication.flagEightEnabled = systemConfig.isFlagEightSet();
			MainApplication.flagOneTwentyEightEnabled = systemConfig.isFlagOneTwentyEightSet();
		} else {
			//debug模式都读defaultBaseUrl
			activeApiUrl = defaultBaseUrl;
			activeImageUrl = defaultBaseUrl;
			activeUploadUrl = defaultBaseUrl;
			// Debug copies the debug fields as they are, with no empty check, unlike the release
			// branch.
			rpcDomainName = debugRpcDomain;
			uploadLogName = debugUploadLogName;
		}
	}
    
    /**
     * Single read point for activeApiUrl. Because the field is volatile, a value written on
     * another thread is seen by the next getter call.
     */
    private static String getActiveApiUrl(){
    	return activeApiUrl;
    }
    
	/**
	 * Fills cdnBaseUrl lazily when it is null or empty, choosing by the debug flag at that moment.
	 * Once filled the value is kept, so flipping debug mode later does not change it; only
	 * setCdnBaseUrl replaces it.
	 */
	public static String getCdnBaseUrl(){
		if(cdnBaseUrl == null || TextUtils.isEmpty(cdnBaseUrl)){
			if (MainApplication.isDebugMode() == false) {
				cdnBaseUrl = imageBaseUrl;
			}else{
				cdnBaseUrl = defaultBaseUrl;
			}
		}
		return cdnBaseUrl;
	}

	/**
	 * Routes every media getter through the CDN base, and also triggers its lazy fill on first
	 * use.
	 */
	private static String getMediaUrl() {
		return getCdnBaseUrl();
	}
	
	public static void setCdnBaseUrl(String cdnUrl){
		if(cdnUrl != null && !TextUtils.isEmpty(cdnUrl)){
			if(cdnUrl.startsWith("http")){
				cdnBaseUrl = cdnUrl + "/";
			}else{
				cdnBaseUrl = "http://" + cdnUrl + "/";
			}
		}
	}
	
	/**
	 * Same normalization as setCdnBaseUrl, but it writes uploadBaseUrl, which getUploadBaseUrl
	 * returns.
	 */
	public static void setUploadBaseUrl(String uploadUrl){
		if(uploadUrl != null && !TextUtils.isEmpty(uploadUrl)){
			if(uploadUrl.startsWith("http")){
				uploadBaseUrl = uploadUrl + "/";
			}else{
				uploadBaseUrl = "http://" + uploadUrl + "/";
			}
		}
	}

	/**
	 * Same lazy fallback as getCdnBaseUrl, kept in a separate field, so the two bases can diverge
	 * after either setter runs.
	 */
	public static String getUploadBaseUrl(){
		if(uploadBaseUrl == null || TextUtils.isEmpty(uploadBaseUrl)){
			if (MainApplication.isDebugMode() == false) {
				uploadBaseUrl = imageBaseUrl;
			}else{
				uploadBaseUrl = defaultBaseUrl;
			}
		}
		return uploadBaseUrl;
	}

	/**
	 * 客户端版本
	 * 
	 * @return
	 */
	public static int getClientVersion() {
		// Picks between two fixed values using MainApplication.isNewVersion on each call; it does
		// not read apiVersion, so the two can differ.
		if (MainApplication.isNewVersion == true){
			return 105;
		}
		return 100;
	}

	/**
	 * 群活动-活动类型列表
	 */
	public static String getActivityTypeUrl() {
		// Activity type and picture upload endpoints use the group pattern on activeApiUrl, not
		// the media base.
		return getActiveApiUrl() + "group/Activity/GetActType";
	}

	/**
	 * 群活动-上传活动图片
	 */
	public static String getUploadActivityPicUrl() {
		return getActiveApiUrl() + "group/Activity/UploadPic";
	}
	
	/**
	 * 获取附近的群
	 */
	public static String getNearGroupsUrl(){
		return getActiveApiUrl() + "moca/Neighbour/NearGroups";
	}
	
	
	/**
	 * 分享动态
	 * */
	public static String getAddShareDynamicUrl(){
		// Lowercase "dynamic" after a literal "moca/", unlike the "Dynamic" controller used
		// through pathPrefix elsewhere; sent as written.
		return getActiveApiUrl() + "moca/dynamic/AddShareDynamic";
	}
	
	/**
	 * 分享活动
	 * */
	public static String getShareActivityUrl(){
		return getActiveApiUrl() + "group/Activity/ShareAct";
	}
	/**
	 * 添加点赞
	 * */
	public static String getAddLikeUrl(){
		return getActiveApiUrl() + "moca/Moment/AddLike";
	}
	/**
	 * 删除活动图片
	 * */
	public static String getDeleteActivityPicUrl(){
		return getActiveApiUrl() + "group/Activity/DelActPic";
	}
	
	/**
	 * 点赞列表
	 * */
	public static String getActivityPraiseListUrl(){
		return getActiveApiUrl() + "group/ActOperation/PraiseList";
	}

	/**
	 * Declared after the methods but initialized during class loading, before any static method
	 * body here runs. The debug branch of initEndpoints copies these two into rpcDomainName and
	 * uploadLogName.
	 */
	public static volatile String debugRpcDomain = "";
	public static volatile String debugUploadLogName = "";
	/**
	 * Set by initEndpoints or setRpcDomainName; in the release fallback it holds a host:port
	 * string with no scheme.
	 */
	public static volatile String rpcDomainName = "";
	public static volatile String uploadLogName = "";
}
