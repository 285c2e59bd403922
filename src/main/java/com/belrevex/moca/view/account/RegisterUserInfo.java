package com.belrevex.moca.view.account;

import com.belrevex.moca.model.user.AccountInfo;
import com.belrevex.moca.model.user.User;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of a phone binding: status "0".."3", the accounts the phone is bound to (status "1") or
 * the user (status "2" and "3").
 */
public class RegisterUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private ArrayList<AccountInfo> accountInfoList;
    private User user;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<AccountInfo> getAccountInfoList() {
        return accountInfoList;
    }

    public void setAccountInfoList(ArrayList<AccountInfo> accountInfoList) {
        this.accountInfoList = accountInfoList;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
