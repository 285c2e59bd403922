package com.belrevex.moca.model;

/**
 * Banner data. type decides which action is taken. extra holds the id of the group, activity or
 * dynamic, or the link address to open.
 */
public class BannerInfo {

	/**
	 * The comment above DYNAMIC covers only DYNAMIC; VIDEO, declared on the same line, has none of
	 * its own.
	 */
	public enum Type {
		/**
		 * 打开
		 */
		WEBVIEW,
		/**
		 * 打开某个群
		 */
		GROUP,
		/**
		 * 打开某个活动
		 */
		ACTIVITY,
		/**
		 * 打开某个坊间
		 */
		DYNAMIC, VIDEO,
		/**
		 * 打开某个页面
		 */
		CLASSNAME,
		/**
		 * 打开某个用户的个人信息
		 */
		PERSONAL,
	}

	/**
	 * banner id
	 */
	private String id;

	/**
	 * banner 图片
	 */
	private String imageUrl;

	/**
	 * banner 标题
	 */
	private String title;

	private String subtitle;
	
	/**banner跳转地址*/
	private String link;

	/**
	 * 启动何种类型
	 */
	private Type type;

	/**
	 * activity类名
	 */
	private String name;

	/**
	 * 传入参数
	 */
	private String target;
	/**
	 * 需要跳转的坊间、群、活动的id,或者是跳转的链接地址
	 */
	private String extra;
	/**
	 * Kept apart from name, which the comment above calls the activity class name.
	 */
	private String className;
	private String icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}


	// Fields of the banner list answer (UserApiImpl): the server's image, url, group_id,
	// act_id / class_name / uid (kept in target), dynamic_id, dynamic_type, uid, share_url and
	// share_text.
	private String groupId;
	private String dynamicId;
	private String dynamicType;
	private String uid;
	private String shareUrl;
	private String shareText;

	/** Same as setImageUrl. */
	public void setImage(String image) {
		this.imageUrl = image;
	}

	/** The page a WEBVIEW banner opens; read back through getLink. */
	public void setUrl(String url) {
		this.link = url;
	}

	/** The ACTIVITY, CLASSNAME or PERSONAL banner's target; read back through getTarget. */
	public void setTargetId(String targetId) {
		this.target = targetId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDynamicId() {
		return dynamicId;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}

	public String getDynamicType() {
		return dynamicType;
	}

	public void setDynamicType(String dynamicType) {
		this.dynamicType = dynamicType;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
}
