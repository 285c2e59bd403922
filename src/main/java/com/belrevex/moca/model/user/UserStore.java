/*
 * Saves, looks up and clears locally kept User objects, including the current user.
 */
package com.belrevex.moca.model.user;

public interface UserStore {
    long saveUser(User user);
    User  findUserByUid(String uid);
    User findUserByAccount(String userName,String passWord);
    User getCurrentUser();
    void clearCurrentUser();
}
