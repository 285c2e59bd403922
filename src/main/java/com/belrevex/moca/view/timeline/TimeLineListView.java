/*
 * A pull-to-refresh list that shows a timeline of dynamics under a header view, in one of the
 * SELF, RINGS, OTHERS or GROUP show types. startGetTimeLine(showType, ...) stores the query keys
 * and shows the cached timeline at once, then calls startRefresh. onRefresh and onLoadMore each
 * start a GetTimeLineThread, which fetches on a background thread and posts a Message to
 * GetTimeLineHandler. The handler calls UpdateTimeLineResult, which merges the result into the
 * shared timeLine field and passes it to the adapter update method for the current showType. The
 * showType, myUid, uid and groupID fields are set only by startGetTimeLine, and every later fetch
 * reads them.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TLUserInfo;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.friendRing.TimeLine.ShowType;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.PicUploader;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.dynamic.CommentsActivity;
import com.belrevex.moca.view.group.GroupDynamicAdapter;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.setting.profile.ProfileActivity;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.belrevex.moca.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能说明 : 时间轴过滤过得listview
 */
public class TimeLineListView extends ExtendedListView implements ITimelineHeaderOnClick,
		ExtendedListView.IXListViewListener {

	/**
	 * Passed to UpdateTimeLineResult as refreshType and carried in Message.arg1; LOADING_MORE
	 * appends a page, REFRESH replaces the timeline.
	 */
	public static final int REFRESH = 1;

	public static final int LOADING_MORE = 2;

	/**
	 * Together with myUid, passed as the two user keys to every friend-ring timeline and cache
	 * query.
	 */
	private String uid;

	private String myUid;

	private GroupFacade groupMediator;

	private TimeLine timeLine;

	private Context context;

	private FriendRingFacade friendRingMediator;

	private DynamicMediator dynamicMediator;

	private UserMediator userMediator;

	private ChatMediator chatMediator;

	private PicUploader uploader;

	private ShowType showType;

	private String groupID;

	private RecommendMediator recomentMediator;

	/**
	 * The list backing timeLineListAdapter; later refreshes refill it in place so the adapter
	 * keeps the same reference.
	 */
	List<TLDynamic> mTlDynamics;

	private TimeLineListAdapter timeLineListAdapter;

	private TimeLineSelfListAdapter timeLineSelfListAdapter;

	private GroupDynamicAdapter groupDynamicAdapter;

	private LocationMediator mapLocMediator;

	private ITimelineHeaderOnClick timelineHeaderOnClick;

	private ImageManager asyncImageLoader;

	private TimeLineHeaderFView timeLineHeaderView;

	/**
	 * Sent to the header only when a GROUP timeline is refreshed.
	 */
	private int role;

	public void setRole(int role) {
		this.role = role;
	}

	public TimeLineListView(Context context) {
		super(context);
		initTimeLineListView(context);
	}

	public TimeLineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimeLineListView(context);
	}

	/**
	 * The header's callback stays this view, so onHeaderButtonClick sees every click first and
	 * forwards to this listener only the types it doesn't handle.
	 */
	public void setTimelineHeaderOnClick(ITimelineHeaderOnClick timelineHeaderOnClick) {
		this.timelineHeaderOnClick = timelineHeaderOnClick;
		timeLineHeaderView.setCallBack(this, asyncImageLoader);
	}

	public TimeLine getTimeLine() {
		return timeLine;
	}

	/**
	 * @param uploader
	 *            the uploader to set
	 */
	public void setUploader(PicUploader uploader) {
		this.uploader = uploader;
	}

	public void UpdateFavoriteState(int favorite) {
		timeLineHeaderView.UpdateFavoriteState(favorite);
	}

	public void updateBackground(Bitmap bitmap) {
		timeLineHeaderView.updateBackground(bitmap);
	}

	public void updateHeadView(User user) {
		timeLineHeaderView.updateUserInfo(user);
	}

	public void uploadFavorite2Server() {
		timeLineHeaderView.uploadFavorite2Server();
	}

	public int getHeadViewHeight() {
		return timeLineHeaderView.getHeight();
	}

	/**
	 * Mediators are looked up by string key in MediatorManager; the header is created and added
	 * before any adapter is set.
	 */
	private void initTimeLineListView(Context context) {
		this.context = context;
		friendRingMediator = (FriendRingFacade) MediatorManager.getInstance().getMediator("FriendRingMediator");
		recomentMediator = (RecommendMediator) MediatorManager.getInstance().getMediator("RecommentMediator");
		dynamicMediator = (DynamicMediator) MediatorManager.getInstance().getMediator("DynamicMediator");
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
		groupMediator = (GroupFacade) MediatorManager.getInstance().getMediator("GroupMediator");
		mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
		asyncImageLoader = ImageManager.getInstance();

		// Exact class-name match, so only that activity gets the newer header; subclasses of it
		// get TimeLineHeaderView.
		if ("com.belrevex.moca.view.find.FrindRingActivity".equals(context.getClass().getName())) {
			timeLineHeaderView = new TimeLineHeaderViewNew(context);
		} else {
			timeLineHeaderView = new TimeLineHeaderView(context);
		}

		timeLineHeaderView.setCallBack(this, asyncImageLoader);
		setXListViewListener(this);
		addHeaderView(timeLineHeaderView);
		setPullRefreshEnable(true);
		setPullLoadEnable(true);
	}

	/**
	 * Shows cached data first; on a cache miss or cache error the header is restored and the list
	 * adapter cleared, then a refresh starts either way.
	 */
	public void startGetTimeLine(ShowType showType, String myUid, String uid) {
		this.showType = showType;
		this.myUid = myUid;
		this.uid = uid;
		try {
			timeLine = friendRingMediator.getTimeLineFromCache(showType, myUid, uid);
		} catch (MCException e) {
			timeLine = null;
			e.printStackTrace();
		}
		if (timeLine != null) {
			UpdateTimeLineResult(REFRESH, timeLine);
		} else {
			timeLineHeaderView.restore();
			setAdapter(null);
		}
		startRefresh(true);
	}

	/**
	 * Same as the three-argument form, except that a GROUP timeline is cached by myUid alone and
	 * groupID is kept for the group fetch and group profile link.
	 */
	public void startGetTimeLine(ShowType showType, String myUid, String uid, String gid) {
		this.showType = showType;
		this.myUid = myUid;
		this.uid = uid;
		this.groupID = gid;
		try {
			if (showType == ShowType.GROUP) {
				timeLine = groupMediator.getGroupTimeLineFromCache(myUid);
			} else {
				timeLine = friendRingMediator.getTimeLineFromCache(showType, myUid, uid);
			}
		} catch (MCException e) {
			timeLine = null;
			e.printStackTrace();
		}
		if (timeLine != null) {
			UpdateTimeLineResult(REFRESH, timeLine);
		} else {
			timeLineHeaderView.restore();
			setAdapter(null);
		}
		startRefresh(true);
	}

	/**
	 * Only re-notifies the self or friend adapter; the group adapter is not touched.
	 */
	public void setAsynLoadMode() {
		if (showType == ShowType.SELF) {
			if (timeLineSelfListAdapter != null)
				timeLineSelfListAdapter.notifyDataSetChanged();
		} else {
			if (timeLineListAdapter != null) {
				timeLineListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 更新时间轴数据
	 * 
	 * @param refreshType
	 *            1为下拉刷新 2为上拉获取更多
	 * @param timeLine
	 */
	private void UpdateTimeLineResult(int refreshType, TimeLine timeLine) {
		// A null result, e.g. a failed refresh whose cache fallback is also empty, only shows a
		// failure toast and leaves the list as it was.
		if (timeLine != null) {
			switch (refreshType) {
			case REFRESH:
				// Group refresh only replaces the timeline and the group header; it skips the chat
				// user update and the local draft merge below.
				if (showType == ShowType.GROUP) {
					// 更新header
					this.timeLine = timeLine;
					GroupInfo groupInfo = timeLine.getGroupInfo();
					timeLineHeaderView.setGroupInfo(groupInfo, timeLine.getShowType(), role);
					stopRefresh();
					setPullRefreshEnable(true);
					break;
				}
				this.timeLine = timeLine;
				TLUserInfo tlUserInfo = timeLine.getUserInfo();
				// Copies the timeline owner's profile into the chat mediator so chat views match
				// the header.
				chatMediator.updateChatUser(tlUserInfo.getHxId(), tlUserInfo.getUid(), tlUserInfo.getNickName(),
						tlUserInfo.getAvatar(), tlUserInfo.getVideoAuth(), tlUserInfo.getVipLevel().value());
				// 更新header
				timeLineHeaderView.SetUserInfo(tlUserInfo, timeLine.getShowType());
				// 合并本地未发送的动态
				if (showType == ShowType.SELF || showType == ShowType.RINGS) {
					// Unsent local dynamics are put at the head of the fresh list before any
					// adapter sees it.
					updateTimeLineLocal(timeLine);
				}
				stopRefresh();
				setPullRefreshEnable(true);
				break;
			case LOADING_MORE:
				// 更新数据
				if (showType != ShowType.GROUP) {
					if (this.timeLine == null) {
						this.timeLine = timeLine;
					}
					if (this.timeLine.getDynamicList() == null) {
						this.timeLine.setDynamicList(timeLine.getDynamicList());
					} else if (timeLine != null && null != timeLine.getDynamicList()) {
						this.timeLine.getDynamicList().addAll(timeLine.getDynamicList());
					}
					// An empty page ends the load-more animation here and re-enables pulling up.
					if (timeLine == null || timeLine.getDynamicList() == null || timeLine.getDynamicList().size() == 0) {
						stopLoadMore();
						setPullLoadEnable(true);
					}
				}
				break;

			default:
				break;
			}
			if (showType == ShowType.SELF) {
				updateSelfTimeLine(refreshType, timeLine);
			} else if (showType == ShowType.GROUP) {
				updateGroupTimeLine(refreshType, timeLine);
			} else {
				updateTimeLine(refreshType, timeLine);
			}
		} else {
			ToastUtil.showToast(R.string.time_loading_failed, context);
		}
	}

	/**
	 * The first refresh makes the adapter share this.timeLine's list; later refreshes bring a new
	 * TimeLine object, so its entries are copied into mTlDynamics instead of swapping adapters.
	 */
	private void updateTimeLine(int refreshType, TimeLine timeLine) {
		switch (refreshType) {
		case REFRESH:
			if (timeLineListAdapter == null) {
				mTlDynamics = this.timeLine.getDynamicList();
				timeLineListAdapter = new TimeLineListAdapter(context, this, mTlDynamics, asyncImageLoader,
						this.timeLine.getShowType(), false);
				setAdapter(timeLineListAdapter);
			} else {
				mTlDynamics.clear();
				mTlDynamics.addAll(this.timeLine.getDynamicList());
				if (timeLineListAdapter != null) {
					timeLineListAdapter.notifyDataSetChanged();
				}
			}
			break;
		case LOADING_MORE:
			if (timeLineListAdapter != null) {
				// the adapter may already share the time line's list
				if (mTlDynamics != this.timeLine.getDynamicList()) {
					mTlDynamics.clear();
					mTlDynamics.addAll(this.timeLine.getDynamicList());
				}
				timeLineListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each refresh builds a new group adapter over the group dynamic list; load more only
	 * re-notifies the existing one.
	 */
	private void updateGroupTimeLine(int refreshType, TimeLine timeLine) {
		switch (refreshType) {
		case REFRESH:
			groupDynamicAdapter = new GroupDynamicAdapter(context, this.timeLine.getGroupDynamicList(), refreshType, this);
			setAdapter(groupDynamicAdapter);
			break;
		case LOADING_MORE:
			if (groupDynamicAdapter != null) {
				groupDynamicAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On REFRESH the parameter and this.timeLine are the same object, assigned just before in
	 * UpdateTimeLineResult, and a new self adapter is set each time.
	 */
	private void updateSelfTimeLine(int refreshType, TimeLine timeLine) {
		switch (refreshType) {
		case REFRESH:
			if (this.timeLine.getDynamicList() == null) {
				this.timeLine.setDynamicList(new ArrayList<TLDynamic>());
			} else if (this.timeLine.getDynamicList().size() > 0) {
				for (int i = 0; i < this.timeLine.getDynamicList().size(); i++) {
					TLDynamic dynamic = this.timeLine.getDynamicList().get(i);
					if (dynamic != null && dynamic.getSendTime() != null) {
						// Today's entries lose their send time, so of today's entries only the
						// placeholder added below carries one.
						if (DateUtil.isToday(dynamic.getSendTime())) {
							dynamic.setSendTime(null);
						}
					}
				}
			}
			// This placeholder always sits at index 0 of a SELF list, which is why single inserts
			// and update() use index 1 in that mode.
			TLDynamic mTLDynamic = new TLDynamic();
			mTLDynamic.setSendTime(new Date());
			this.timeLine.getDynamicList().add(0, mTLDynamic);
			timeLineSelfListAdapter = new TimeLineSelfListAdapter(context, timeLine.getDynamicList(), asyncImageLoader);
			setAdapter(timeLineSelfListAdapter);
			break;
		case LOADING_MORE:
			if (timeLineSelfListAdapter != null) {
				timeLineSelfListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 获取时间轴
	 * 
	 * @param refreshType
	 *            --1为下拉刷新、2为加载更多
	 */
	public void startGetTimeLine(int refreshType) {
		// The fetch runs off the UI thread; its result reaches the view only through
		// GetTimeLineHandler.
		new GetTimeLineThread(refreshType).start();
	}

	/**
	 * Reads the view's shared fields from the background thread and packs the outcome into one
	 * Message.
	 */
	public class GetTimeLineThread extends Thread {
		private int type;
		private Object[] objs;

		public GetTimeLineThread(int type, Object... objs) {
			this.type = type;
			this.objs = objs;
		}

		@Override
		public void run() {
			// arg1 is the request type, obj the fetched timeline, arg2 = 1 means there was nothing
			// to load more from, and what is 0 on success or the MCException code.
			Message msg = new Message();
			msg.arg1 = type;
			TimeLine tempTimeLine;
			try {
				switch (type) {
				case REFRESH:
					if (showType == ShowType.GROUP) {
						// An empty cursor asks for the group timeline from its start.
						tempTimeLine = groupMediator.getGroupTimeLine(myUid, groupID, "");
						msg.obj = tempTimeLine;
					} else {
						// 下拉刷新
						tempTimeLine = friendRingMediator.getTimeLine(showType, myUid, uid, "", "up", "");
						msg.obj = tempTimeLine;
					}
					break;
				case LOADING_MORE:
					// 上拉获取更多的时间轴
					if (timeLine != null && timeLine.getDynamicList() != null && timeLine.getDynamicList().size() > 0) {
						// The cursor is the id and type of the last shown entry with direction
						// "down"; with 20 entries the last one is at index 19.
						String maxId = timeLine.getDynamicList().get(timeLine.getDynamicList().size() - 1).getId();
						tempTimeLine = friendRingMediator.getTimeLine(showType, myUid, uid, maxId, "down",
								timeLine.getDynamicList().get(timeLine.getDynamicList().size() - 1).getType() + "");
						msg.obj = tempTimeLine;
					} else {
						// With no entries to page from, no request is made; the handler skips the
						// update but still ends the load-more state.
						msg.arg2 = 1;
					}
					break;

				default:
					break;
				}
				msg.what = 0;
			} catch (MCException e) {
				e.printStackTrace();
				// A non-zero what makes the handler show an error toast for this code.
				msg.what = e.getCode();
			}
			GetTimeLineHandler.sendMessage(msg);
		}
	}

	/**
	 * Created with the default constructor, so messages are handled on the looper of the thread
	 * that built the view.
	 */
	Handler GetTimeLineHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {
				TimeLine unreadTimeLine = (TimeLine) msg.obj;
				if (msg.arg1 == REFRESH) {
					// A recommended timeline hides the header, using a negative top padding of its
					// own height to collapse the space it took.
					if (unreadTimeLine != null && unreadTimeLine.getUserInfo() != null
							&& unreadTimeLine.getUserInfo().getIsRecommend() == 1) {
						timeLineHeaderView.setVisibility(View.GONE);
						timeLineHeaderView.setPadding(0, -timeLineHeaderView.getHeight(), 0, 0);
					} else {
						timeLineHeaderView.setVisibility(View.VISIBLE);
						timeLineHeaderView.setPadding(0, 0, 0, 0);
						// Recommendations in the header load only when a location is known;
						// without one the header keeps its current content.
						if (mapLocMediator.getLocation() != null) {
							timeLineHeaderView.updateHeadView(recomentMediator, userMediator.getCurrentUserId(),
									"1", mapLocMediator.getLocation().getLongitude()+"", mapLocMediator.getLocation().getLatitude()+"",0,100);
						}
					}
				}
				// Skips the update when arg2 marked a load-more with nothing to page from.
				if (msg.arg2 == 0) {
					UpdateTimeLineResult(msg.arg1, unreadTimeLine);
				}
			} else {
				ToastUtil.showErrorToast(msg.what, context);
				// A failed refresh falls back to cached data; a failed load more only shows the
				// toast.
				if (msg.arg1 == REFRESH) {
					try {
						if (showType == ShowType.GROUP) {
							timeLine = groupMediator.getGroupTimeLineFromCache(myUid);
						} else {
							timeLine = friendRingMediator.getTimeLineFromCache(showType, myUid, uid);
						}
					} catch (MCException e) {
						timeLine = null;
						e.printStackTrace();
					}
					UpdateTimeLineResult(msg.arg1, timeLine);
				}
			}
			// Runs whatever the outcome, so the progress dialog closes and pulling is re-enabled
			// even after errors.
			ProgressDialogHelper.dismiss();
			if (REFRESH == msg.arg1) {
				stopRefresh();
				setPullRefreshEnable(true);
			} else {
				stopLoadMore();
				setPullLoadEnable(true);
			}
		};
	};

	@Override
	public void onRefresh() {
		// The refresh label shows when the cache was last written, and pulling is disabled until
		// the handler re-enables it, so a second pull can't start during a fetch.
		Date time = friendRingMediator.getFriendRingCacheTime(showType, myUid, uid);
		setRefreshTime(DateUtil.formatTime(time));
		setPullRefreshEnable(false);
		startGetTimeLine(REFRESH);

	}

	@Override
	public void onLoadMore() {
		// Disabled until the handler's message arrives, which re-enables it.
		setPullLoadEnable(false);
		startGetTimeLine(LOADING_MORE);

	}

	@Override
	public void onHeaderButtonClick(ClickType type) {
		if (type == ClickType.AVATAR) {
			// Visitors get a login prompt for the avatar and none of the show-type routes.
			if (userMediator.isVisitor()) {
				MyTipsDialog.showLoginTipsDialog(context);
			} else {
				if (showType == ShowType.RINGS) {
					Intent intent = new Intent(context, PersonageProfileActivity.class);
					intent.putExtra("o_uid", uid);
					context.startActivity(intent);
				} else if (showType == ShowType.SELF) {
					Intent intent = new Intent(context, ProfileActivity.class);
					intent.putExtra("UID", uid);
					context.startActivity(intent);
				} else if (showType == ShowType.OTHERS) { // 查看大圖
					// The full-size avatar opens only once a timeline has loaded; before that the
					// tap does nothing.
					if (timeLine != null) {
						TLUserInfo userInfo = timeLine.getUserInfo();
						Intent intent = new Intent(context, ViewImagesChatActivity.class);
						intent.putExtra("uid", userInfo.getUid());
						String[] images = { userInfo.getAvatar() };
						intent.putExtra("images", images);
						intent.putExtra("showIndex", 0);
						intent.putExtra("did", "");
						intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_AVATAR);
						context.startActivity(intent);
					}
				} else if (showType == ShowType.GROUP) {
					// 跳转到群信息页面
					Intent intent = new Intent(context, GroupProfileActivity.class);
					intent.putExtra("GROUP_UID", groupID);
					context.startActivity(intent);
				}
			}
		} else if (type == ClickType.NEWMESSAGE) {
			Intent intent = new Intent(context, CommentsActivity.class);
			intent.putExtra("comemnt_type", CommentsActivity.CommentsType.NOREAD_COMMENT.name());
			context.startActivity(intent);
		} else if (type == ClickType.BGIMAGE && (showType != ShowType.OTHERS)) {
			if (uploader != null) {
				uploader.startUpload();
			}
		} else if (type == ClickType.CHECKMORE && (showType != ShowType.OTHERS)) {
			LogUtils.logTest("ClickType.CHECKMORE");
		} else if (type == ClickType.FAVORIATE && (showType != ShowType.OTHERS)) {
			LogUtils.logTest("ClickType.FAVORIATE");
		} else if (type == ClickType.PASSBY && (showType != ShowType.OTHERS)) {
			LogUtils.logTest("ClickType.PASSBY");
		} else {
			if (timelineHeaderOnClick != null)
				timelineHeaderOnClick.onHeaderButtonClick(type);
		}
	}

	/**
	 * 把本地缓存的动态合并
	 * 
	 * @param timeLine2
	 */
	public void updateTimeLineLocal(TimeLine timeLine2) {
		// Each draft is inserted at index 0 in turn, so drafts [a, b, c] end up at the top as c,
		// b, a.
		List<TLDynamic> unSendDynamics = dynamicMediator.getDynamics(myUid);
		if (timeLine2.getDynamicList() == null) {
			timeLine2.setDynamicList(new ArrayList<TLDynamic>());
		}
		for (int i = 0; i < unSendDynamics.size(); i++) {
			timeLine2.getDynamicList().add(0, unSendDynamics.get(i));
		}
	}

	/**
	 * Expects a loaded timeline; in SELF mode it inserts after the date placeholder at index 0.
	 */
	public void updateTimeLineLocal(TLDynamic mTLDynamic) {
		if (timeLine.getDynamicList() == null) {
			timeLine.setDynamicList(new ArrayList<TLDynamic>());
		}
		if (showType == ShowType.SELF) {
			timeLine.getDynamicList().add(1, mTLDynamic);
			if (timeLineSelfListAdapter != null) {
				timeLineSelfListAdapter.notifyDataSetChanged();
			}
		} else {
			timeLine.getDynamicList().add(0, mTLDynamic);
			if (timeLineListAdapter != null) {
				timeLineListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Clears the sending flag on the entry at the slot updateTimeLineLocal(TLDynamic) inserts
	 * into, index 1 in SELF mode and 0 otherwise, then refreshes the matching adapter.
	 */
	public void update() {
		if (showType == ShowType.SELF) {
			timeLine.getDynamicList().get(1).setSending(false);
			if (timeLineSelfListAdapter != null) {
				timeLineSelfListAdapter.notifyDataSetChanged();
			}
		} else {
			timeLine.getDynamicList().get(0).setSending(false);
			if (timeLineListAdapter != null) {
				timeLineListAdapter.notifyDataSetChanged();
			}
		}
	}
}
