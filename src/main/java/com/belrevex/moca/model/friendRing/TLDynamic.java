/*
 * Models one feed post as a Serializable bean, together with fields for group activity posts,
 * shared activities, video posts and news items, most of them read and written through plain
 * accessors. A few accessors do more. The counter setters take -1 and -2 as increment and
 * decrement codes. Comma-joined strings such as img_size and file_name are split into arrays.
 * send_time and begin_time are parsed from text into Date. The praise and comment lists are
 * created on first read. The praise helpers keep the praise list and praise_num in step, and
 * isSelfDynamic compares a uid taken from either the uid field or user_info.
 */
package com.belrevex.moca.model.friendRing;

import com.belrevex.moca.model.find.UserInfo;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.groupactivity.ActivityLivePic;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TLDynamic implements Serializable {
    /**
     * A fixed value keeps previously serialized instances readable after compatible field changes;
     * changing it makes Java serialization reject older streams with InvalidClassException.
     */
    private static final long serialVersionUID = -6182163547140322867L;
    private String id;
    private String uid;
    private String content;
    private int type;
    private String[] fileNames;
    private Date sendTime;
    private int comment_num;
    private int praise_num;
    private double lng;
    private double lat;
    private int giftNum;
    private String nickname;        //昵称
    private String avatar;            //头像
    private int sex;
    private int vip_level;
    /**
     * May be null until getPraiseList or setPraiseList runs. getPraisedby and removePraised read
     * this field directly instead of going through the lazy getter.
     */
    private List<TLPraise> praise;
    private List<TLComment> commentList;
    private boolean isPublicComplete;
    private String location;// 地址
    private Date inputTime;// 返回数据的处理时间
    private boolean isLocal;
    private int sendStatus;
    private boolean isSending;
    private int sendto;
    private long thumbTime;
    private String[] imageSizes;
    /**
     * 群动态
     */
    private String actId;
    private String actName;
    private String groupId;
    private String role;
    private String actType;
    private boolean isAppl;
    private String circleActRecommend; //推荐详情
    private String circleActNickname;//推荐人昵称
    private String avatarCircleActRd;//推荐人头像
    private String nickNameCircleActRd; //昵称
    private String dateCircleActRd;   //推荐日期
    private String timeCircleActRd;  //推荐时间
    private String locationCircleActRd; //地址
    private String checkActLivePicTv;  //检查更多看热闹
    private String circleActRdUpTime;  //上次修改时间
    /**
     * 视频评论
     */
    private List<List<TLComment>> comment;
    private GroupInfo group;
    private String examine;
    private String operating_time;
    private String video_time;
    private int report_num;
    private UserInfo user_info;
    private String did;
    /**
     * simpleNewsMessage
     */
    private String file_name;
    private int is_deleted;
    private String send_time;
    private String video_url;
    /**
     * 活动的一些字段
     */
    private String act_desc;
    /**
     * These snake_case activity fields are distinct from the camelCase actId, actName, actType and
     * isAppl fields above. Each set has its own accessors, and setting one never changes the
     * other.
     */
    private String act_name;
    private String act_id;
    private String act_type;
    private boolean is_appl;
    private String create_uid;
    private int pic_count;
    private String file_name_big; // 大图字段
    private String file_name_small; // 小图字段
    private int isBeing;//是否是主办方
    private int re_status;
    /**
     * re_status and reStatus are two separate fields with separate accessors.
     */
    private int reStatus;//举报的状态

    /**
     * Kept as a comma-joined string; getImg_size splits it on demand.
     */
    private String img_size;
    private List<ActivityLivePic> act_pic;
    private String replace_name;
    private String replace_desc;
    private String begin_time;
    private int isAuth;
    private String birthday;
    /**
     * 动态分享的活动的字段
     */
    private String dShareIcon;   //分享活动的头像
    private String dsActivityName;//分享活动的名称
    private String dsActivityContent;//分享活动的内容
    private String dsshareactId;//分享活动的id

    private String replace_content;
    private String fromActivityLive;

    /**
     * Builds a new array on each call, so changes to the result are not stored back. A null string
     * gives an empty array, and "a,b" gives two entries. String.split drops trailing empty pieces,
     * so "a,b," also gives two.
     */
    public String[] getImg_size() {
        if (img_size == null) {
            return new String[0];
        }
        return img_size.split(",");
    }

    public void setImg_size(String img_size) {
        this.img_size = img_size;
    }

    public String getFile_name_small() {
        return file_name_small;
    }

    public void setFile_name_small(String file_name_small) {
        this.file_name_small = file_name_small;
    }

    public String getFile_name_big() {
        return file_name_big;
    }

    public void setFile_name_big(String file_name_big) {
        this.file_name_big = file_name_big;
    }

    public boolean isPublicComplete() {
        return isPublicComplete;
    }

    public void setPublicComplete(boolean isPublicComplete) {
        this.isPublicComplete = isPublicComplete;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public List<ActivityLivePic> getAct_pic() {
        return act_pic;
    }

    public void setAct_pic(List<ActivityLivePic> act_pic) {
        this.act_pic = act_pic;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public String getAct_type() {
        return act_type;
    }

    public void setAct_type(String act_type) {
        this.act_type = act_type;
    }

    public String getAct_id() {
        return act_id;
    }

    public void setAct_id(String act_id) {
        this.act_id = act_id;
    }

    public String getReplace_name() {
        return replace_name;
    }

    public void setReplace_name(String replace_name) {
        this.replace_name = replace_name;
    }

    public String getReplace_desc() {
        return replace_desc;
    }

    public void setReplace_desc(String replace_desc) {
        this.replace_desc = replace_desc;
    }

    /**
     * Building the SimpleDateFormat inside each call means no formatter is shared between threads.
     * The text must follow yyyy-MM-dd HH:mm:ss in the default time zone, and any extra text after
     * the seconds is ignored by DateFormat.parse. Null text, or text that fails to parse, gives
     * null, and the parse error is only printed.
     */
    public Date getBegin_time() {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        if (begin_time != null) {
            try {
                date = formatter.parse(begin_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public int getIsBeing() {
        return isBeing;
    }

    public void setIsBeing(int isBeing) {
        this.isBeing = isBeing;
    }

    public int getRe_status() {
        return re_status;
    }

    public void setRe_status(int re_status) {
        this.re_status = re_status;
    }

    public String getCreate_uid() {
        return create_uid;
    }

    public void setCreate_uid(String create_uid) {
        this.create_uid = create_uid;
    }

    public int getPic_count() {
        return pic_count;
    }

    public void setPic_count(int pic_count) {
        this.pic_count = pic_count;
    }

    public String getAct_desc() {
        return act_desc;
    }

    public void setAct_desc(String act_desc) {
        this.act_desc = act_desc;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public int getReStatus() {
        return reStatus;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public void setReStatus(int reStatus) {
        this.reStatus = reStatus;
    }

    public String getActId() {

        return actId;
    }

    public String getFromActivityLive() {
        return fromActivityLive;
    }

    public void setFromActivityLive(String fromActivityLive) {
        this.fromActivityLive = fromActivityLive;
    }

    public String getDsshareactId() {
        return dsshareactId;
    }

    public void setDsshareactId(String dsshareactId) {
        this.dsshareactId = dsshareactId;
    }

    public String getdShareIcon() {
        return dShareIcon;
    }

    public void setdShareIcon(String dShareIcon) {
        this.dShareIcon = dShareIcon;
    }

    public String getDsActivityName() {
        return dsActivityName;
    }

    public void setDsActivityName(String dsActivityName) {
        this.dsActivityName = dsActivityName;
    }

    public String getDsActivityContent() {
        return dsActivityContent;
    }

    public void setDsActivityContent(String dsActivityContent) {
        this.dsActivityContent = dsActivityContent;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public List<ActivityLivePic> getActPicS() {
        return actPicS;
    }

    public void setActPicS(List<ActivityLivePic> actPicS) {
        this.actPicS = actPicS;
    }

    /**
     * Separate from act_pic; the two lists have independent accessors.
     */
    private List<ActivityLivePic> actPicS;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    public boolean isAppl() {
        return isAppl;
    }

    public void setAppl(boolean appl) {
        isAppl = appl;
    }

    public String getCircleActRecommend() {
        return circleActRecommend;
    }

    public void setCircleActRecommend(String circleActRecommend) {
        this.circleActRecommend = circleActRecommend;
    }

    public String getCircleActNickname() {
        return circleActNickname;
    }

    public void setCircleActNickname(String circleActNickname) {
        this.circleActNickname = circleActNickname;
    }

    public String getAvatarCircleActRd() {
        return avatarCircleActRd;
    }

    public void setAvatarCircleActRd(String avatarCircleActRd) {
        this.avatarCircleActRd = avatarCircleActRd;
    }

    public String getNickNameCircleActRd() {
        return nickNameCircleActRd;
    }

    public void setNickNameCircleActRd(String nickNameCircleActRd) {
        this.nickNameCircleActRd = nickNameCircleActRd;
    }

    public String getDateCircleActRd() {
        return dateCircleActRd;
    }

    public void setDateCircleActRd(String dateCircleActRd) {
        this.dateCircleActRd = dateCircleActRd;
    }

    public String getTimeCircleActRd() {
        return timeCircleActRd;
    }

    public void setTimeCircleActRd(String timeCircleActRd) {
        this.timeCircleActRd = timeCircleActRd;
    }

    public String getLocationCircleActRd() {
        return locationCircleActRd;
    }

    public void setLocationCircleActRd(String locationCircleActRd) {
        this.locationCircleActRd = locationCircleActRd;
    }

    public String getCheckActLivePicTv() {
        return checkActLivePicTv;
    }

    public void setCheckActLivePicTv(String checkActLivePicTv) {
        this.checkActLivePicTv = checkActLivePicTv;
    }

    public String getCircleActRdUpTime() {
        return circleActRdUpTime;
    }

    public void setCircleActRdUpTime(String circleActRdUpTime) {
        this.circleActRdUpTime = circleActRdUpTime;
    }

    /**
     * Codes for the kinds of post, 1 through 8. The static getters at the end of the class return
     * these same values.
     */
    public static final int TEXT_TYPE = 1;
    public static final int IMAGE_TYPE = 2;
    public static final int VIDEO_TYPE = 3;
    public static final int dynamic_scene = 4;//现场
    public static final int dynamic_activity = 5;//活动
    public static final int dynamic_auth = 6;//[动态]认证
    public static final int dynamic_share = 7;//[动态]分享
    public static final int DYNAMIC_HOT = 8;//[动态]热门

    /**
     * Send-state codes in the order sending, success, failure.
     */
    public static final int SEND_ING = 0;
    public static final int SEND_SUCCESS = 1;
    public static final int SEND_FAIL = 2;

    public int getComment_num() {
        return comment_num;
    }

    /**
     * Because -1 and -2 are codes, the count can never be set to -1 or -2 directly. With
     * comment_num at 5, setComment_num(-1) gives 6, setComment_num(-2) gives 4, and
     * setComment_num(0) gives 0. There is no lower bound, so repeated -2 calls can push the count
     * below zero.
     */
    public void setComment_num(int num) {
        // -1 表示加一，-2 表示减一，其他值直接赋值
        if (num == -1) {
            this.comment_num++;
        } else if (num == -2) {
            this.comment_num--;
        } else {
            this.comment_num = num;
        }
    }

    public int getPraise_num() {
        return praise_num;
    }

    /**
     * Uses the same coding as setComment_num. addPraised passes -1 and removePraised passes -2,
     * which keeps praise_num in step with the praise list; for example, 3 becomes 4 after
     * addPraised.
     */
    public void setPraise_num(int num) {
        // -1 表示加一，-2 表示减一，其他值直接赋值
        if (num == -1) {
            this.praise_num++;
        } else if (num == -2) {
            this.praise_num--;
        } else {
            this.praise_num = num;
        }
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(int auth) {
        this.isAuth = auth;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getInputTime() {
        return inputTime;
    }

    public void setInputTime(Date inputTime) {
        this.inputTime = inputTime;
    }

    /**
     * Creates and stores an empty list on the first read, so the result is never null and items
     * added to it persist in this object.
     */
    public List<TLPraise> getPraiseList() {
        if (praise == null) {
            praise = new ArrayList<TLPraise>();
        }
        return praise;
    }

    public void setPraiseList(List<TLPraise> praise) {
        this.praise = praise;
    }

    /**
     * Uses the same lazy creation as getPraiseList, so added comments stay in commentList.
     */
    public List<TLComment> getCommentsList() {
        if (commentList == null) {
            commentList = new ArrayList<TLComment>();
        }
        return commentList;
    }

    public void setCommentsList(List<TLComment> commentList) {
        this.commentList = commentList;
    }

    /**
     * Compares uids ignoring case. It returns false without creating the list when none has been
     * set. Every stored TLPraise needs a non-null uid, because getUid() is dereferenced.
     */
    public boolean getPraisedby(String key) {
        if (praise != null) {
            for (TLPraise p : praise) {
                if (p.getUid().equalsIgnoreCase(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends through getPraiseList, so it works even when no list exists yet, then raises
     * praise_num by one with the -1 code. There is no duplicate check: adding the same uid twice
     * stores two entries and counts two. The result is always false.
     */
    public boolean addPraised(String key, String avatar) {
        TLPraise praise = new TLPraise();
        praise.setUid(key);
        praise.setAvatar(avatar);
        getPraiseList().add(praise);
        setPraise_num(-1);
        return false;
    }

    /**
     * Removes only the first uid that matches ignoring case, and lowers praise_num by one.
     * Returning right after remove stops the for-each loop from advancing over the changed list,
     * which would throw ConcurrentModificationException. The list must already exist, because the
     * field is read directly. If no uid matches, it returns false and leaves the count unchanged.
     */
    public boolean removePraised(String key) {
        for (TLPraise p : praise) {
            if (p.getUid().equalsIgnoreCase(key)) {
                praise.remove(p);
                setPraise_num(-2);
                return true;
            }
        }
        return false;
    }

    /**
     * The uid field decides whenever it is non-null, even if user_info holds a different uid;
     * user_info's uid is consulted only when uid is null. If neither is present, the answer is
     * false.
     */
    public boolean isSelfDynamic(String key) {
        if (uid != null) {
            return uid.equalsIgnoreCase(key);
        }
        if (getUser_info() != null) {
            if (getUser_info().getUid() != null) {
                return getUser_info().getUid().equalsIgnoreCase(key);
            }
        }
        return false;
    }

    /**
     * Unlike isSelfDynamic, this reads only user_info and expects both user_info and its uid to be
     * non-null.
     */
    public boolean isSelfVideo(String key) {
        return user_info.getUid().equalsIgnoreCase(key);
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean isSending) {
        this.isSending = isSending;
    }

    public int getSendto() {
        return sendto;
    }

    public void setSendto(int sendto) {
        this.sendto = sendto;
    }

    public long getThumbTime() {
        return thumbTime;
    }

    public void setThumbTime(long thumbTime) {
        this.thumbTime = thumbTime;
    }

    public String[] getImageSizes() {
        return imageSizes;
    }

    public void setImageSizes(String[] imageSizes) {
        this.imageSizes = imageSizes;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public String getExamine() {
        return examine;
    }

    public void setExamine(String examine) {
        this.examine = examine;
    }

    public String getOperating_time() {
        return operating_time;
    }

    public void setOperating_time(String operating_time) {
        this.operating_time = operating_time;
    }

    public String getVideo_time() {
        return video_time;
    }

    public void setVideo_time(String video_time) {
        this.video_time = video_time;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    /**
     * Splits the same way as getImg_size: null gives an empty array, otherwise there is one entry
     * per comma-separated piece.
     */
    public String[] getFile_name() {
        if (file_name == null) {
            return new String[0];
        }
        return file_name.split(",");
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getReport_num() {
        return report_num;
    }

    public void setReport_num(int report_num) {
        this.report_num = report_num;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    /**
     * Parses send_time the same way getBegin_time parses its text. This is separate from the
     * sendTime Date field, which has its own accessors. Null or malformed text gives null.
     */
    public Date getSend_time() {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        if (send_time != null) {
            try {
                date = formatter.parse(send_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public List<List<TLComment>> getComment() {
        return comment;
    }

    public void setComment(List<List<TLComment>> comment) {
        this.comment = comment;
    }

    /**
     * These static accessors return the compile-time constants declared above, with the same
     * values as reading the fields directly.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public static int getTextType() {
        return TEXT_TYPE;
    }

    public static int getImageType() {
        return IMAGE_TYPE;
    }

    public static int getVideoType() {
        return VIDEO_TYPE;
    }

    public static int getDynamicScene() {
        return dynamic_scene;
    }

    public static int getDynamicActivity() {
        return dynamic_activity;
    }

    public static int getDynamicAuth() {
        return dynamic_auth;
    }

    public static int getDynamicShare() {
        return dynamic_share;
    }
}
