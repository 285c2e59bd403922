/*
 * Plain Serializable holder filled field by field through setters; register and binding are ints
 * whose values are not interpreted anywhere in this class.
 */
package com.belrevex.moca.model.user;

import java.io.Serializable;

/**
 * Binding state of a third-party login: whether the account is registered and bound to a phone.
 */
public class LoginInfo implements Serializable {
    /**
     * A fixed version number, so serialized copies stay readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private int register;
    private int binding;
    private String phone;
    private String uid;
    private String avatar;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getRegister() {
        return register;
    }

    public void setRegister(int register) {
        this.register = register;
    }

    public int getBinding() {
        return binding;
    }

    public void setBinding(int binding) {
        this.binding = binding;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
}
