/*
 * Supplies the friend list to a presenter. The service fetch runs on the application executor and
 * posts code 1 with the mediator's friend bean, or code 0 with the error text, to the given
 * Handler. Follow and unfollow go to an internal FavouriteModel over the same FriendMediator, so
 * their replies use its codes 2 and 3.
 */
package com.belrevex.moca.view.setting.friends;

import android.os.Handler;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.model.Person;

import java.util.Date;
import java.util.List;

public class FriendModel implements IFriendModel{
	
	private FriendMediator friendMediator;
	private FavouriteModel favouriteModel;
	
	public FriendModel(FriendMediator friendMediator){
		this.friendMediator = friendMediator;
		// Sharing the mediator keeps follow and unfollow on the same backend state as the friend
		// list.
		this.favouriteModel = new FavouriteModel(friendMediator);
	}
	
	@Override
	public Date getRelationRefreshtime(String uid) {
		return friendMediator.getFriendListTime(uid);
	}

	@Override
	public List<Person> getRelationListFromCache(String uid) {
		return null;
	}

	@Override
	public void getRelationListFromService(final String uid, final Handler mHandler) {
		MainApplication.getExecutor().submit(new Runnable() {
			public void run() {
				try {
					// The whole friend bean comes back in one reply, with no paging cursor.
					mHandler.sendMessage(mHandler.obtainMessage(1, friendMediator.getFriendBean(uid)));
				} catch (MCException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(0,e.getMessage()));
				}
				
			}
		});
		
	}

	@Override
	public void addRelation(String mUid, String uid, Handler mHandler, int postion) {
		favouriteModel.addRelation(mUid, uid, mHandler, postion);
	}

	@Override
	public void delRelation(String mUid, String uid, Handler mHandler, int postion) {
		favouriteModel.delRelation(mUid, uid, mHandler, postion);
	}

	@Override
	public FriendsBean getFriendListWithGroupFromCache(String uid) {
		FriendsBean friendBean = null;
		try {
			// A mediator failure is swallowed and null is returned, so callers must treat null as
			// no cached friends.
			friendBean = friendMediator.getCachedFriendBean(uid);
		} catch (MCException e) {
			e.printStackTrace();
		}
		return friendBean;
	}

	@Override
	public void getRelationListFromService(String uid, Handler mHandler, String focusTime, int type) {
		
	}

	@Override
	public void clearBlackListUser(Handler mHandler) {
		
	}

	@Override
	public void getPraisePersonListFromService(String uid, Handler mHandler,
			String focusTime, String publishId, int type) {
		
	}

}
