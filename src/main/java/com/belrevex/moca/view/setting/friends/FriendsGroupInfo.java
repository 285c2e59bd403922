/*
 * Describes one row of the friends and groups lists, where dataType decides which fields describe
 * the row: person for a friend, the group_ fields for a group, title for a section header. The
 * class holds getters and setters only, and nothing in it ties the filled fields to the type.
 */
package com.belrevex.moca.view.setting.friends;

import com.belrevex.moca.model.Person;
import java.io.Serializable;

/**
 * One row of the friends and my-groups lists: dataType 0 a friend (person), 1 a group, 2 a
 * section title.
 */
public class FriendsGroupInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0 friend, 1 group, 2 section title.
     */
    private int dataType;
    private Person person;
    private String title;
    /**
     * Group fields describe the group of a dataType 1 row.
     */
    private String group_id;
    private String group_name;
    private String group_avatar;
    /** 0 under review, 1 passed, -1 unknown */
    private int group_status;
    private int groupType;
    /**
     * Creation time held as text, as received.
     */
    private String group_createTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_avatar() {
        return group_avatar;
    }

    public void setGroup_avatar(String group_avatar) {
        this.group_avatar = group_avatar;
    }

    public int getGroup_status() {
        return group_status;
    }

    public void setGroup_status(int group_status) {
        this.group_status = group_status;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroup_createTime() {
        return group_createTime;
    }

    public void setGroup_createTime(String group_createTime) {
        this.group_createTime = group_createTime;
    }
}
