/*
 * Holds a summary of pending notices: a notice type, an unread count, the last commenter's uid and
 * avatar, visitor, fan and inbox counts, a group system notice, and an inner Dynamic for the
 * related post. Plain setters and getters fill it. The Parcelable pair writeToParcel and
 * CREATOR.createFromParcel carry it between Android components, and they must write and read the
 * same fields in the same order. Only type, count, uid, avatar, visitorNum and the Dynamic's
 * avatar and uid cross a parcel; every other field arrives at its default. NoticeType converts the
 * notice kind to and from the int stored in the parcel.
 */
package com.belrevex.moca.model.friendRing;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrevex.moca.model.group.GroupNotice;
import com.belrevex.moca.util.StringUtil;

public class NewNotice implements Parcelable {
    private String data;
    private int count;
    private NoticeType type;
    private String uid; //最后评论人的id
    private String avatar; //最后评论人的头像
    private String rsaKey;
    private String key;
    private boolean is_notice;
    private int visitorNum; //访问者数量
    /**
     * Public, so it can be read directly as well as through getDynamic. It is null until
     * setDynamic, initDynamic or unparcelling sets it.
     */
    public Dynamic dynamic;
    /**
     * Starts as an empty CommentInfo, so getLastComment returns non-null until
     * setLastComment(null) is called.
     */
    private CommentInfo lastComment = new CommentInfo();//最后收到的评论
    private int inboxNoReadNum;//私信的未读数
    private String inboxLastMsg;//最后一个的私信
    private int fansNotice;
    private GroupNotice systemNotice;//群系统通知

    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    /**
     * Replaces any existing Dynamic with an empty one whose fields are null or zero.
     */
    public void initDynamic(){
        dynamic = new Dynamic();
    }
    public void setRsaKey(String rsaKey) {
        this.rsaKey = rsaKey;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIs_notice(boolean is_notice) {
        this.is_notice = is_notice;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRsaKey() {
        return rsaKey;
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }

    /**
     * is_notice() and isNotice() read the same flag, and setIs_notice and setIsNotice both write
     * it, so the two naming pairs can be used interchangeably.
     */
    public boolean is_notice() {
        return is_notice;
    }

    public boolean isNotice() {
        return is_notice;
    }

    public void setIsNotice(boolean is_notice) {
        this.is_notice = is_notice;
    }

    public int getVisitorNum() {
        return visitorNum;
    }

    public void setVisitorNum(int visitorNum) {
        this.visitorNum = visitorNum;
    }

    public NoticeType getType() {
        return type;
    }

    public void setType(NoticeType type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public static final Creator<NewNotice> CREATOR = new Creator<NewNotice>() {
        @Override
        public NewNotice createFromParcel(Parcel in) {
            NewNotice notice = new NewNotice();
            // Reads must mirror writeToParcel exactly: the type code, count, uid, avatar,
            // visitorNum, then the Dynamic's avatar and uid. Any type code other than 1 or 2
            // leaves the type null.
            notice.setType(NoticeType.valueOf(in.readInt()));
            notice.setCount(in.readInt());
            notice.setUid(in.readString());
            notice.setAvatar(in.readString());
            notice.setVisitorNum(in.readInt());
            try {
                // Dynamic is an inner, non-static class, so it has to be created through an
                // existing NewNotice instance. A Dynamic is attached here even when the sender's
                // dynamic was null; its avatar and uid are then simply null.
                Dynamic dy = notice.new Dynamic();
                dy.setAvatar(in.readString());
                dy.setUid(in.readString());
                notice.setDynamic(dy);
            }catch (Exception e){
                e.printStackTrace();
            }

            return notice;
        }

        @Override
        public NewNotice[] newArray(int size) {
            return new NewNotice[size];
        }
    };
    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written as its int code through value(), so type must be set before the
        // notice is parcelled.
        dest.writeInt(this.type.value());
        dest.writeInt(this.count);
        dest.writeString(this.uid);
        dest.writeString(this.avatar);
        dest.writeInt(this.visitorNum);
        try {
            // When dynamic is null, two null strings are still written, so the reader, which reads
            // two strings here in every case, stays aligned with the stream.
            if(this.dynamic!=null) {
                dest.writeString(this.dynamic.getAvatar());
                dest.writeString(this.dynamic.getUid());
            } else {
                dest.writeString(null);
                dest.writeString(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each constant carries the int code stored in a parcel: COMMENT is 1 and DYNAMIC is 2.
     */
    public enum NoticeType {
        COMMENT(1),
        DYNAMIC(2);

        private int value = 0;

        private NoticeType(int value) {
            this.value = value;
        }

        /**
         * This int overload sits beside the enum's built-in valueOf(String). For any code other
         * than 1 or 2, such as 0 or 3, it returns null instead of throwing.
         */
        public static NoticeType valueOf(int value) {
            switch (value) {
                case 1:
                    return COMMENT;
                case 2:
                    return DYNAMIC;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    public CommentInfo getLastComment() {
        return lastComment;
    }

    public void setLastComment(CommentInfo lastComment) {
        this.lastComment = lastComment;
    }

    public int getFansNotice() {
        return fansNotice;
    }

    public void setFansNotice(int fansNotice) {
        this.fansNotice = fansNotice;
    }

    public int getInboxNoReadNum() {
        return inboxNoReadNum;
    }

    public void setInboxNoReadNum(int inboxNoReadNum) {
        this.inboxNoReadNum = inboxNoReadNum;
    }

    public String getInboxLastMsg() {
        return inboxLastMsg;
    }

    public void setInboxLastMsg(String inboxLastMsg) {
        this.inboxLastMsg = inboxLastMsg;
    }

    public GroupNotice getSystemNotice() {
        return systemNotice;
    }

    public void setSystemNotice(GroupNotice systemNotice) {
        this.systemNotice = systemNotice;
    }

    /**
     * Describes the post a notice refers to. Only its uid and avatar are parcelled, so type, did
     * and operationType are lost when a NewNotice crosses a parcel.
     */
    public class Dynamic{
        private String uid;
        private String avatar;
        private int type;
        private String did; //动态ID
        private int operationType;
        public void setOperationType(int operationType) {
            this.operationType = operationType;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public int getOperationType() {
            return operationType;
        }

        public String getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDid() {
            return did;
        }

        public int getType() {
            return type;
        }
    }
}
