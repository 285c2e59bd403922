/*
 * Fetches fan lists and lists of users who praised a post. Each network call runs as a task on the
 * shared MainApplication executor and reports back by posting a Message to the caller's Handler.
 * msg.what tells success from failure: 1 or 0 for type 6, 4 or 5 for any other type, and 9 or 16
 * for the blacklist clear. Follow and unfollow calls are passed straight to an internal
 * FavouriteModel, so their replies come back in that model's format.
 */
package com.belrevex.moca.view.setting.friends;

import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.friendRing.TLPraiseUser;
import com.belrevex.moca.model.nearby.PraiseUserList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FansModel implements IRelationModel {

	private FriendMediator friendMediator;
	private FriendRingFacade mFriendRingMediator;
	private FavouriteModel favouriteModel;
	/**
	 * Static, so it holds the load-more flag of whichever praise-list reply finished last, across
	 * all instances.
	 */
	public static boolean isloadMore=false;

	public FansModel(FriendMediator friendMediator) {
		this.friendMediator = friendMediator;
		favouriteModel = new FavouriteModel(friendMediator);
	}

	/**
	 * Variant for the praise list: it keeps the FriendRingFacade that
	 * getPraisePersonListFromService calls and hands friendMediator only to the inner
	 * FavouriteModel.
	 */
	public FansModel(FriendRingFacade mFriendRingMediator,FriendMediator friendMediator) {
		this.mFriendRingMediator = mFriendRingMediator;
		favouriteModel = new FavouriteModel(friendMediator);
	}

	@Override
	public Date getRelationRefreshtime(String uId) {
		return friendMediator.getFansListTime(uId);
	}

	@Override
	public List<Person> getRelationListFromCache(String uId) {
		// Stays null when the cache read throws, and FansPresenter.initData takes null as "no
		// cache" and loads from the network instead.
		List<Person> dataList = null;
		try {
			dataList = friendMediator.getCachedFansPage(uId, 20, null);
		} catch (MCException e) {
			e.printStackTrace();
		}
		return dataList;
	}

	@Override
	public void getRelationListFromService(final String uId, final Handler mHandler) {

	}

	@Override
	public void addRelation(final String uId, final String addUid, final Handler mHandler, int typePosition) {
		favouriteModel.addRelation(uId,addUid,mHandler,typePosition);
	}

	@Override
	public void delRelation(final String uid, final String delUid, final Handler mHandler, int typePosition) {
		favouriteModel.delRelation(uid,delUid,mHandler,typePosition);
	}

	@Override
	public void getRelationListFromService(final String uId, final Handler mHandler,
			final String fansTime,final int type) {
		MainApplication.getExecutor().submit(new Runnable() {
			public void run() {
				// The Message comes from mHandler so it is delivered to that handler's thread,
				// while the fetch itself runs on an executor thread.
				Message msg = mHandler.obtainMessage();
				try {
					List<Person> datas = friendMediator.getFansPage(uId, 20, fansTime);
					// Type 6 is the refresh request and maps to 1/0; every other type, such as 7
					// for load more, maps to 4/5 so the receiver appends instead of replacing.
					if (type == 6) {
						msg.what = 1;
					} else {
						msg.what = 4;
					}
					msg.obj = datas;
				} catch (MCException e) {
					e.printStackTrace();
					if (type == 6) {
						msg.what = 0;
					} else {
						msg.what = 5;
					}
					// On failure obj holds the exception text instead of a list, so a receiver
					// must pick its cast by msg.what.
					msg.obj = e.getMessage();
				}

				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void getPraisePersonListFromService(final String dDid,final Handler mHandler,final String type,final String lastId,final int typeload) {
		MainApplication.getExecutor().submit(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					PraiseUserList praiseUserList=mFriendRingMediator.getPraiseUser(dDid,type,lastId);
					List<Person> personList=new ArrayList<Person>();
					ArrayList<TLPraiseUser> tLFly=praiseUserList.getList();
				
					// Read before the list is checked, so the flag is updated even when the page
					// is empty.
					isloadMore=praiseUserList.getIsLoad();
					
					// A null or empty list leaves personList empty, and that empty list is still
					// posted as a success.
					if (tLFly != null && tLFly.size() > 0) {
						personList=new ArrayList<Person>();
						// Each TLPraiseUser is copied field by field into a Person; create_time
						// goes into fansTime, the field FansPresenter reads as its paging cursor.
						for (int i = 0; i < tLFly.size(); i++) {
							TLPraiseUser praiseuser=tLFly.get(i);
							Person personlist = new Person();
							personlist.setId(praiseuser.getId());
							personlist.setUid(praiseuser.getUid());
							personlist.setAvatar(praiseuser.getAvatar());
							personlist.setNickName(praiseuser.getNickName());
							personlist.setBirthDay(praiseuser.getBirthday());
							personlist.setSex(praiseuser.getSex());
							personlist.setVipLevel(VIPLevel.valueOf(praiseuser.getLevel()));
							personlist.setVideoAuth(praiseuser.getIs_auth());
	                        personlist.setFav(Integer.valueOf(praiseuser.getFav()));
	                        personlist.setEachotherFav(Integer.valueOf(praiseuser.getEach_fav()));
	                        personlist.setLastDynamic(praiseuser.getLast_dynamic());
	                        personlist.setDataType(personlist.getDataType());
	                        personlist.setFansTime(praiseuser.getCreate_time());
							personList.add(personlist);
						}
					}
	
					if (typeload == 6) {
						msg.what = 1;
					} else {
						msg.what = 4;
					}
					msg.obj = personList;
				} catch (MCException e) {
					e.printStackTrace();
					if (typeload == 6) {
						msg.what = 0;
					} else {
						msg.what = 5;
					}
					msg.obj = e.getMessage();
				}

				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void clearBlackListUser(final Handler mHandler) {
		MainApplication.getExecutor().submit(new Runnable() {
			public void run() {
				try {
					// Runs on the executor; 9 is posted on success and 16 with the exception text
					// on failure, the two codes FavouriteActivity's handler turns into a dialog or
					// a toast.
					friendMediator.clearRelation("0");
					mHandler.sendEmptyMessage(9);
				} catch (MCException e) {
					Message message = new Message();
					message.what = 16;
					message.obj = e.getMessage();
					mHandler.sendMessage(message);
					e.printStackTrace();
				}
			}
		});
	}
}
