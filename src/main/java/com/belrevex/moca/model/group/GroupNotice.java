/*
 * Models one group system notice, such as an application, invitation, role change or dissolution.
 * It ties a type and an apply status to the group involved and up to three users: the subject as a
 * Person, the inviting or acting user as a User, and a further acting user as a Person. It also
 * carries the read state and an unread count. The creation time is already a Date here, unlike the
 * text times in GroupInfo and GroupApplicationInfo.
 */
package com.belrevex.moca.model.group;

import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.user.User;
import java.io.Serializable;
import java.util.Date;

/**
 * A group system notice (application, invitation, role change, dissolution ...).
 */
public class GroupNotice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The read state is an int flag, not a boolean. It is 0 when never set.
     */
    private int isRead;
    /**
     * The type is an enum, so its values are limited to the GroupNoticeType constants. It is null
     * when unset.
     */
    private GroupNoticeType type;
    private String content;
    private GroupApplyStatus status;
    /**
     * The creation time is held as a Date. Callers format it themselves.
     */
    private Date createTime;
    private GroupInfo group;
    /** the applicant or the user the notice is about */
    private Person user;
    /** the inviting or acting user */
    private User toUser;
    /**
     * A third user, typed Person. It is set separately from user and toUser, and any of the three
     * may be null.
     */
    private Person actUser;
    /**
     * The unread count is stored separately from isRead. Nothing here keeps the two consistent.
     */
    private int unReadNum;
    /**
     * Defaults to false, so a notice is shown in the system box unless this is set to true.
     */
    private boolean notShowInSystemBox;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public GroupNoticeType getType() {
        return type;
    }

    public void setType(GroupNoticeType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public GroupApplyStatus getStatus() {
        return status;
    }

    public void setStatus(GroupApplyStatus status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public Person getUser() {
        return user;
    }

    public void setUser(Person user) {
        this.user = user;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public Person getActUser() {
        return actUser;
    }

    public void setActUser(Person actUser) {
        this.actUser = actUser;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public boolean isNotShowInSystemBox() {
        return notShowInSystemBox;
    }

    public void setNotShowInSystemBox(boolean notShowInSystemBox) {
        this.notShowInSystemBox = notShowInSystemBox;
    }
}
