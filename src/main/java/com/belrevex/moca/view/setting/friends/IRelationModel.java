/*
 * Shared contract for relation-list models. Cached reads return at once; service loads and
 * add/remove calls post their results to the given Handler with the message codes declared here.
 */
package com.belrevex.moca.view.setting.friends;

import android.os.Handler;

import com.belrevex.moca.model.Person;

import java.util.Date;
import java.util.List;

public interface IRelationModel {
    public static final int pageCapacity = 20;
    /**
     * The codes are distinct within this interface, covering 0 to 9 and 16. Presenters that add
     * their own codes to the same Handler, such as FriendsPrenster's 10 and 11, use values outside
     * this set.
     */
    public static final int MSG_GETLIST_ERROR = 0;
    public static final int MSG_GETLIST_SUCCESS = 1;
    public static final int MSG_OPRATION_SUCCESS = 2;
    public static final int MSG_OPRATION_ERROR = 3;
    public static final int MSG_LOADMORE_SUCCESS = 4;
    public static final int MSG_LOADMORE_ERROR = 5;
    public static final int GETDATA_REFRESH_WAY = 6;
    public static final int GETDATA_LOADMORE_WAY = 7;
    public static final int MSG_SHARE_SUCCESS = 8;
    public static final int CLERA_BLACKF_RIEND = 9;    //清除
    public static final int CLERA_BLACKF_ERRO = 16;    //清除

    public List<Person> getRelationListFromCache(String userName);

    public Date getRelationRefreshtime(String userName);

    public void getRelationListFromService(String userName, Handler handler, String laction, int pageNo);

    /**
     * The unpaged load, used by FriendsPrenster for the whole friend list.
     */
    public void getRelationListFromService(String userName, Handler handler);

    public void getPraisePersonListFromService(String srcUid, Handler handler, String dataId, String path, int sortFlag);

    /**
     * position names the caller's row; FriendsPrenster reads it back from the success message's
     * arg1.
     */
    public void addRelation(String userName, String otherUserId, Handler handler, int position);

    public void delRelation(String userName, String otherUserId, Handler handler, int position);
    
    public void clearBlackListUser(Handler handler);

}
