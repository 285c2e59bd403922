/*
 * Model contract for listening to groups. List loads and add/remove calls report back through a
 * Handler using the four codes declared here. The cache read returns its bean directly.
 */
package com.belrevex.moca.view.setting.friends;

import android.os.Handler;

import java.util.Date;

//群粉丝收听model
public interface IFavouriteGroupModel {
    public static final int pageCapacity = 20;

    /**
     * Codes 1 to 4 share values with IRelationModel's codes, so one Handler switch cannot tell the
     * two models apart.
     */
    static final int GET_FAV_GROUP_SUCCESS = 1;
    static final int ADD_FAV_GROUP_SUCCESS = 2;
    static final int DEL_FAV_GROUP_SUCCESS = 3;
    static final int FAV_GROUP_ERROR = 4;
    //获取我收听的群列表
      public void getFavGroupListFromService(String uid,String userId,Handler handler);
    //获取我收听的群列表 缓存
    public FavouriteGroupBean getFavGroupListFromCache(String uid);
    //收听群
    public void addFavGroup(String userName,String favGroupUid, Handler handler, int position);
    //取消收听群
    public void deleteFavGroup(String userName,String favGroupUid,Handler handler, int position);

    public Date getRelationRefreshtime(String userName);

}
