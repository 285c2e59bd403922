/*
 * Carries one user's sign-in or sign-up data from screen to screen as a Serializable bean of plain
 * getters and setters with no checks; a field nobody has set is null, 0 or false.
 */
package com.belrevex.moca.view.account;

import com.belrevex.moca.model.user.AccountInfo;
import com.belrevex.moca.model.user.LoginInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the login and registration screens collect and hand to each other: phone and password,
 * the third-party identity (from, openId, authID, token), the profile and the accounts a phone
 * is bound to.
 */
public class RegisterUserBean implements Serializable {
    /**
     * A fixed stream id; Java serialization rejects a stream whose id differs from the class's, so
     * change it only when old serialized forms must no longer load.
     */
    private static final long serialVersionUID = 1L;

    private String telephone;
    private String password;
    private String captcha;
    private String countryCode;
    /** "qq", "weibo" ... for a third-party login */
    private String from;
    /** 1 QQ, 2 Weibo, 0 phone */
    private int fromFlag;
    /**
     * openId, authID and accessToken are plain strings filled from a third-party login; nothing
     * here ties them to from or fromFlag, so callers must keep them consistent.
     */
    private String openId;
    private String authID;
    private String accessToken;
    /** "from_register" or "from_bind" on the abroad screens */
    private String abroadFrom;
    private String nickName;
    private String avatarUrl;
    /** 1 male, 0 female */
    private int sex;
    private String birthday;
    private String city;
    /** the user accepted the terms */
    private boolean agree;
    /**
     * Serializing the bean also writes loginInfo and every AccountInfo in the list, so those types
     * must be Serializable too or writing fails.
     */
    private LoginInfo loginInfo;
    /**
     * Declared as ArrayList rather than List so the field's own type is Serializable.
     */
    private ArrayList<AccountInfo> accountInfoList;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Reads 0 (phone) until set, because an unset int field is 0.
     */
    public int getFromFlag() {
        return fromFlag;
    }

    public void setFromFlag(int fromFlag) {
        this.fromFlag = fromFlag;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAuthID() {
        return authID;
    }

    public void setAuthID(String authID) {
        this.authID = authID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAbroadFrom() {
        return abroadFrom;
    }

    public void setAbroadFrom(String abroadFrom) {
        this.abroadFrom = abroadFrom;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Likewise reads 0, female, until setSex is called.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * False until the user accepts, as an unset boolean is false.
     */
    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Returns the stored list itself, not a copy: changes made through it change the bean.
     */
    public ArrayList<AccountInfo> getAccountInfoList() {
        return accountInfoList;
    }

    /**
     * Keeps the caller's list by reference; later edits to it show up here.
     */
    public void setAccountInfoList(ArrayList<AccountInfo> accountInfoList) {
        this.accountInfoList = accountInfoList;
    }
}
