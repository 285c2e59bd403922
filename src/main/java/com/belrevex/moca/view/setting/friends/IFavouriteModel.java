/*
 * Relation model with a typed cache read and a list load that also takes another user's id.
 */
package com.belrevex.moca.view.setting.friends;

import android.os.Handler;

public interface IFavouriteModel extends IRelationModel {

    public FavouriteBean getFavouriteListFromCache(String uid);

    public void getRelationListFromService(String userName, Handler handler, String otherUserId);

    @Override
    public void clearBlackListUser(Handler handler);

}
