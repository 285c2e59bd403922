/*
 * Drives the fan list screen. It reads the fan count from the launching Intent, then shows cached
 * fans or asks FansModel for the first page. It applies each Message that FansModel posts to
 * mHandler to the IFansView and a FansAdapter. Refresh uses type 6 and replaces dataList; load
 * more uses type 7 with the last row's fansTime as cursor and appends. The presenter is also the
 * FavOpration for the adapter's buttons, so follow results come back to the same handler as code
 * 2.
 */
package com.belrevex.moca.view.setting.friends;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FansPresenter extends AbstractPresenter implements FavButtonClickListener.FavOpration {

	private FansModel fansModel;
	private FansAdapter adapter;
	private Context mContext;
	private IFansView fansView;
	private List<Person> dataList;
	
	FansPresenter(Activity activity){
		// The activity must implement IFansView; otherwise this cast throws ClassCastException.
		fansView = (IFansView)activity;
		mContext = activity;
		String fansCount = activity.getIntent().getStringExtra("fansCount");
		fansView.setCountTextView(fansCount+"位粉丝");
		fansModel = new FansModel(friendMediator);
		fansView.setListViewPullRefresh(true);
		fansView.setListViewPullLoadMore(true);
	}
	
	public void initData() {
		dataList = fansModel
				.getRelationListFromCache(userMediator.getUid());
		if(dataList == null){
			fansView.setMCProgressShow();
			getData(null, 6);
		}else{
			fansView.setListViewStartRefresh();
		}
	}

	public void onRefresh() {
		// Shows the stored fan-list time from before this request, not the time of the reply.
		fansView.setRefreshTime(DateUtil.formatDate(fansModel
				.getRelationRefreshtime(userMediator.getUid())));
		getData(null, 6); 
		fansView.setListViewPullRefresh(false);
	}
	
	public void loadMore() {
		// The cursor is the fansTime of the last row; with no rows it is null, which is the same
		// request a refresh sends.
		getData(dataList!=null&&!dataList.isEmpty()?dataList.get(dataList.size()-1).getFansTime():null,
				7);
		fansView.setListViewPullLoadMore(false);
	}

	private void getData(String fansTime,int type) { 
		fansModel.getRelationListFromService(userMediator.getUid(),
				mHandler,fansTime,type);
	}

	@Override
	public void addFriendList(final String addUId,final int position) {
		fansModel.addRelation(userMediator.getUid(), addUId, mHandler,position);
	}


	@Override
	public void deleteFriendList(final String delId,final int position) {
		fansModel.delRelation(userMediator.getUid(), delId, mHandler,position);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed on every message, so the progress dialog shown by initData closes whatever
			// the reply is.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case 2:
				FavBean favBean=(FavBean)msg.obj;
				// arg1 is the row index passed in through addRelation or delRelation, so the new
				// flags land on the row that was tapped.
				int position=msg.arg1;
				Person person=dataList.get(position);
				person.setFav(favBean.getFav());
				if(favBean.getFav()==1){
					ToastUtil.showToast("关注成功", mContext);
				}else{
					ToastUtil.showToast("已取消关注", mContext);
				}
				person.setEachotherFav(favBean.getEach_fav());
				dataList.set(position, person);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				// A refresh replaces the list and builds a new adapter rather than updating the
				// old one.
				dataList = (List<Person>)msg.obj;
				adapter = new FansAdapter(mContext, dataList, FansPresenter.this);
				fansView.setListView(adapter);
				fansView.setListViewStopFresh();
				fansView.setListViewPullRefresh(true);
				break;
			case 4:
				List<Person> adddataList = (List<Person>)msg.obj;
				if (dataList == null && adddataList != null) {
					dataList = new ArrayList<Person>();
				}
				if (dataList != null && adddataList!=null && adddataList.size()>0) {
					// Example: dataList [A,B] plus page [B,C] gives [A,B,B,C]; the set keeps the
					// first row for each uid, leaving [A,B,C], so a row repeated across a page
					// boundary shows once.
					dataList.addAll(adddataList);
					Set<String> idSet = new HashSet<String>();
					List<Person> list = new ArrayList<Person>();;
					for(Person discover : dataList) {
					    if(idSet.add(discover.getUid())) {
					           list.add(discover);
					        }
					}
					dataList.clear();
					dataList.addAll(list);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// A page shorter than the 20 rows FansModel asks for means there are no more
				// pages. For example, 12 rows turns pull-up loading off, while 20 leaves it on.
				if (adddataList.size() < 20) {
					fansView.setListViewLoadMore(false);
				}else{
					fansView.setListViewLoadMore(true);
				}
				fansView.setListViewStopLoadMore();
				break;
			case 0:
				fansView.setListViewStopFresh();
				fansView.setListViewPullRefresh(true);
				ToastUtil.showToast((String)msg.obj, mContext);
				break;
			// No break here: after resetting the load-more state it falls into case 3 to show the
			// error text.
			case 5:
				fansView.setListViewStopLoadMore();
				fansView.setListViewPullLoadMore(true);
			case 3:
				ToastUtil.showToast((String)msg.obj, mContext);
				break;
			default:
				break;

			}
		};
	};
	
}
