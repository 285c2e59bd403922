/*
 * Runs friend-relation calls on FriendMediator away from the calling thread through the
 * application executor, and reports each outcome as a message to the caller's Handler. A following
 * page arrives as code 1, and its failure as code 0 with the error text. Follow and unfollow
 * answer with code 2, the mediator's result and the row position in arg1, or with code 3 and the
 * error text. Clearing answers with code 9 or 16. The cache read and the refresh time are answered
 * synchronously, and some interface methods have empty bodies or return null.
 */
package com.belrevex.moca.view.setting.friends;

import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.model.Person;

import java.util.Date;
import java.util.List;

public class FavouriteModel implements IFavouriteModel {

    private FriendMediator friendMediator;

    public FavouriteModel(FriendMediator friendMediator) {
        this.friendMediator = friendMediator;
    }

    @Override
    public Date getRelationRefreshtime(String uid) {
        // Returned synchronously; presenters format it into the view's refresh-time label.
        return friendMediator.getFollowingListTime(uid);
    }

    @Override
    public List<Person> getRelationListFromCache(String uid) {
        return null;
    }

    /**
     * 获取关注
     */
    @Override
    public void getRelationListFromService(final String uid,
                                           final Handler mHandler, final String focusTime) {
        // The request runs on an executor thread and only the message crosses back, so the
        // handler's thread never blocks on the network.
        MainApplication.getExecutor().submit(new Runnable() {
            public void run() {
                try {
                    // The page size goes out as the string "20", which matches the threshold the
                    // presenters use to decide whether more pages exist.
                    mHandler.sendMessage(mHandler.obtainMessage(
                            1,
                            friendMediator.getFollowingPage(uid, focusTime,
                                    String.valueOf(20))));
                } catch (MCException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(0,e.getMessage()));
                }

            }
        });

    }

    @Override
    public void addRelation(final String mUid, final String uid, final Handler mHandler, final int postion) {
        MainApplication.getExecutor().submit(new Runnable() {
            public void run() {
                // A fresh Message is filled in on either path, so exactly one reply is sent per
                // call.
                Message msg = new Message();
                try {
                    // If follow throws, what and arg1 are never set to the success values, so the
                    // code 3 reply carries no row position.
                    msg.obj = friendMediator.follow(mUid, uid);
                    msg.what = 2;
                    msg.arg1 = postion;
                } catch (MCException e) {
                    e.getStackTrace();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                }
                mHandler.sendMessage(msg);
            }
        });

    }

    @Override
    public void delRelation(final String mUid, final String uid, final Handler mHandler, final int postion) {
        MainApplication.getExecutor().submit(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    msg.obj = friendMediator.unfollow(mUid, uid);
                    msg.what = 2;
                    msg.arg1 = postion;
                } catch (MCException e) {
                    e.getStackTrace();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void getRelationListFromService(String uid, Handler mHandler) {

    }

    @Override
    public FavouriteBean getFavouriteListFromCache(String uid) {
        FavouriteBean favouriteBean = null;
        try {
            // A mediator failure is swallowed and null is returned, which presenters treat the
            // same as an empty cache.
            favouriteBean = friendMediator.getCachedFollowing(uid);
        } catch (MCException e) {
            e.printStackTrace();
        }
        return favouriteBean;
    }

    @Override
    public void getRelationListFromService(String uid, Handler mHandler, String focusTime, int type) {
    }
    

    @Override
    public void clearBlackListUser(final Handler mHandler) {
           MainApplication.getExecutor().submit(new Runnable() {
               public void run() {
                   try {
                       friendMediator.clearRelation("1");
                       // Success sends an empty message with code 9; a failure sends code 16 with
                       // the exception text.
                       mHandler.sendEmptyMessage(9);
                   } catch (MCException e) {
                       Message msg = new Message();
                       msg.what = 16;
                       msg.obj = e.getMessage();
                       mHandler.sendMessage(msg);
                       e.printStackTrace();
                   }
               }
           });
       }

    @Override
    public void getPraisePersonListFromService(String uid, Handler mHandler,
    		String focusTime, String publishId, int type) {
    	
    }

}
