/*
 * Data layer for followed groups that runs GroupFacade calls on MainApplication's executor and
 * reports results to the given Handler as Messages. what 1 carries a fetched page, 2 a follow
 * result, 3 an unfollow result, and 4 any MCException with its code in obj. Follow and unfollow
 * successes put the row position in arg1 so the receiver can update that row. Cache and
 * refresh-time reads run synchronously on the calling thread.
 */
package com.belrevex.moca.view.setting.friends;

import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.GroupFacade;

import java.util.Date;

public class FavouriteGroupModel implements IFavouriteGroupModel {

    private GroupFacade groupMediator;

    public FavouriteGroupModel(GroupFacade groupMediator) {
        this.groupMediator = groupMediator;

    }

    @Override
    public Date getRelationRefreshtime(String typeTime) {
        return groupMediator.getFavGroupListTime(typeTime);
    }

    @Override
    public FavouriteGroupBean getFavGroupListFromCache(String favGroupID) {
        // Any MCException from the cache is printed and null is returned, so callers must handle a
        // null result.
        FavouriteGroupBean gfb = null;
        try {
            gfb = groupMediator.getCachedFavouriteGroups(favGroupID);
        } catch (MCException e) {
            e.printStackTrace();
        }
        return gfb;

    }

    @Override
    public void getFavGroupListFromService(final String uid, final String focusTime, final Handler mHandler) {

        MainApplication.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Obtaining the message from mHandler targets it there, so sendMessage delivers it
                // on the handler's own thread.
                Message msg = mHandler.obtainMessage();

                try {
                    // The page size is fixed at 20 and passed as a string; focusTime is sent as
                    // given.
                    msg.obj = groupMediator.getFavouriteGroup(uid, focusTime, String.valueOf(20));
                    msg.what = 1;

                } catch (MCException e) {
                    e.printStackTrace();
                    msg.what = 4;
                    msg.obj = e.getCode();
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void addFavGroup(final String uid, final String groupID, final Handler mHandler, final int postion) {

        MainApplication.getExecutor().submit(new Runnable() {

            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                try {
                    // On success, obj holds what focusGroup returns.
                    msg.obj = groupMediator.focusGroup(uid, groupID);
                    msg.arg1 = postion;
                    msg.what = 2;
                } catch (MCException e) {
                    e.printStackTrace();
                    // Error messages leave arg1 unset, so a what 4 result does not carry the row
                    // position.
                    msg.what = 4;
                    msg.obj = e.getCode();
                }
                mHandler.sendMessage(msg);

            }
        });
    }

    @Override
    public void deleteFavGroup(final String uid, final String groupID, final Handler mHandler, final int postion) {
        MainApplication.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                try {
                    // On success, obj holds what cancelFocusGroup returns.
                    msg.obj = groupMediator.cancelFocusGroup(uid, groupID);
                    msg.what = 3;
                    msg.arg1 = postion;

                } catch (MCException e) {
                    e.printStackTrace();
                    msg.what = 4;
                    msg.obj = e.getCode();
                }
                mHandler.sendMessage(msg);
            }
        });
    }

}
