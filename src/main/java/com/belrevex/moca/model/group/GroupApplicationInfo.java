/*
 * Describes an application to join a group: when it was made, its message, its id, type and
 * status, whether the current user may agree to it, and the applicant as a Person. It stores
 * values only and performs no status checks or transitions.
 */
package com.belrevex.moca.model.group;

import com.belrevex.moca.model.Person;
import java.io.Serializable;

/**
 * An application to join a group, with the applicant.
 */
public class GroupApplicationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The creation time is kept as text, not parsed into a Date.
     */
    private String createTime;
    private String content;
    private String id;
    /**
     * The type is free text from the server. No values are checked here.
     */
    private String type;
    /** "0" pending, "1" agreed, as sent by the server */
    private String status;
    /** canAgree: 1 when the current user may agree to it */
    private int acnAgree;
    /**
     * The applicant. It may be null when the data carried none.
     */
    private Person person;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAcnAgree() {
        return acnAgree;
    }

    public void setAcnAgree(int acnAgree) {
        this.acnAgree = acnAgree;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }
}
