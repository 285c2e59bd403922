/*
 * Holds a chat participant's id, nickname, avatar, hx id, video auth state, VIP level and
 * per-group levels. Only uid, nickName and avatar take part in the JSON round trip through
 * toJsonObject and fromJsonString. The other fields are set and read only through their accessors,
 * though Java serialization keeps all of them.
 */
package com.belrevex.moca.model.chat;

import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天用户信息
 */
public class ChatUser implements Serializable {

    private static final long serialVersionUID = 2093647882744266507L;
    /** 用户id */
    private String uid;
    /** 用户昵称 */
    private String nickName;
    /** 用户头像 */
    private String avatar;
    /** 群组等级 groupId => level */
    private HashMap<String, Integer> groupLevelMap;
    /** 视频认证状态 */
    private int videoAuth;
    /** 当前用户的VIP级别 */
    private VIPLevel vipLevel;
    /** 聊天用户的环信id */
    private String hxId;
    
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a null nickname produces no nickName key rather than a
            // null entry.
            json.putOpt("uid", uid);
            json.putOpt("nickName", nickName);
            json.putOpt("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void fromJsonString(String str) {
        // Input that StringUtil.isEmpty reports as empty changes nothing. A malformed string
        // throws before any setter runs, so earlier values stay, while missing keys overwrite
        // fields with empty strings from optString.
        if (!StringUtil.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                this.setUid(json.optString("uid"));
                this.setNickName(json.optString("nickName"));
                this.setAvatar(json.optString("avatar"));
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public String toString() {
        return "ChatUser [uid=" + uid + ", nickName=" + nickName + ", avatar=" + avatar + "]";
    }

    public int getVideoAuth() {
        return videoAuth;
    }
    
    public void setVideoAuth(int videoAuth) {
        this.videoAuth = videoAuth;
    }
    
    public VIPLevel getVipLevel() {
        return vipLevel;
    }
    
    public void setVipLevel(VIPLevel vipLevel) {
        this.vipLevel = vipLevel;
    }
    
    public HashMap<String, Integer> getGroupLevelMap() {
        return groupLevelMap;
    }
    
    public void setGroupLevelMap(HashMap<String, Integer> groupLevelMap) {
        this.groupLevelMap = groupLevelMap;
    }
    
    public int getGroupLevel(String gId) {
        // Falls back to 0 when no map is set or the group id is absent. For example, the map
        // {g1=3} gives 3 for g1 and 0 for g2.
        return (this.groupLevelMap != null && this.groupLevelMap.containsKey(gId)) ? this.groupLevelMap.get(gId) : 0;
    }
    
    public String getHxId() {
        return hxId;
    }
    
    public void setHxId(String hxId) {
        this.hxId = hxId;
    }
}
