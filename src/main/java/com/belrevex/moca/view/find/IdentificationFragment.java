/*
 * Shows a pull-to-refresh list of video identification entries and opens an entry's detail screen
 * when it is tapped. On the first onViewCreated it reads the gender filter preference, fills the
 * list from findMediator.listIdentifications, then asks the list view to start a refresh. Refresh
 * and load-more requests run listNearbyIdentifications on a GetVideoListThread, which posts a
 * Message back to WeakRefHandler. WeakRefHandler turns that message into an updateVideoList call
 * or an error toast, then re-enables pulling. The fields videoId, page, gender and
 * mIdentificationList are shared between the UI thread and those worker threads.
 */
package com.belrevex.moca.view.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.mediator.IdentificationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.model.find.IdentificationVideo;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.widget.pinterest.XListView;
import com.belrevex.moca.view.widget.pinterest.internal.PLA_AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频认证列表
 */

public class IdentificationFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

	private String TAG = IdentificationFragment.class.getSimpleName();
	private View view = null;

	private XListView ptrsGridView;
	/**
	 * Cursor value meaning "start from the first page". A refresh resets videoId to it, while load
	 * more replaces videoId with the id of the last loaded entry.
	 */
	public static final String INIT_OLDID = "0";
	private WeakRefHandler GetVideoListHandler;
	/**
	 * Request kinds. Each one also becomes the Message.what posted back by GetVideoListThread, so
	 * WeakRefHandler knows which list-view state to stop.
	 */
	public static final int REFRESH  = 1;
	public static final int LOADING_MORE  = 2;
	/**
	 * Set after the first onViewCreated, so the mediator lookup, list setup and first load run
	 * once per fragment instance even if the view is recreated.
	 */
	private boolean isFirst;
	private Activity context;
	/**
	 * Shared instance handed out by getInstance. IdentificationFragmentActivity creates its own
	 * instance instead.
	 */
	private static IdentificationFragment idef = null;
	private IdentificationMediator findMediator;
	private IdentificationAdapter iAdapter;
	/**
	 * Passed into every listNearbyIdentifications call. onLoadMore reads its value to decide
	 * whether to request another page.
	 */
	private ValueHolder page;
	/**
	 * Filter preference as stored (0, 1 or 2, default 2). Mediator calls receive gender+1, so a
	 * stored 0 is sent as 1 and the default 2 is sent as 3.
	 */
	private int gender;
	
	private SettingMediator settingMediator;
	/**
	 * True while a refresh is pending. setSpecialEffect checks it so it does not start a second
	 * refresh.
	 */
	private boolean isRefesh = false;
	private List<IdentificationVideo> mIdentificationList = new ArrayList<IdentificationVideo>();
	/**
	 * Paging cursor sent to the mediator. It is written both on the UI thread and inside
	 * GetVideoListThread.
	 */
	private String videoId = INIT_OLDID;
	
	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned again if the fragment's view is recreated.
		if(view == null)
			view = inflater.inflate(R.layout.find_identification_fragment, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		if(!isFirst) {
			// Created on the UI thread, so messages posted by the worker threads are handled
			// there.
			GetVideoListHandler = new WeakRefHandler(this);
			if(view != null) {
				initMediator();
				initView(view);
				initSexCheckText();
			}
			isFirst = true;
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onRefresh() {
		isRefesh = true;
		videoId = INIT_OLDID;
		// Asks the mediator for the time tied to the first-page query and shows it as the last
		// refresh time.
		Date date = findMediator.getIdentificationListTime(videoId,gender+1);

		ptrsGridView.setRefreshTime(DateUtil.formatTime(date));
		// Pull refresh stays disabled until WeakRefHandler handles the REFRESH message, so a
		// second refresh thread cannot start meanwhile.
		ptrsGridView.setPullRefreshEnable(false);
		startIdentificationList(REFRESH);
	}

	@Override
	public void onLoadMore() {
		// With no entries loaded there is nothing to page after, because the load-more cursor
		// comes from the last entry.
		if(mIdentificationList == null || mIdentificationList.size() == 0) {
			return;
		}
		//如果page==0,则没有更多
		int newpage = page != null ? page.getValue() : 1;
		if(newpage == 0) {
			ptrsGridView.stopLoadMore();
			ptrsGridView.setPullLoadEnable(true);
		} else {
			// Pull load stays disabled until WeakRefHandler handles the LOADING_MORE message.
			ptrsGridView.setPullLoadEnable(false);
			startIdentificationList(LOADING_MORE);
		}
	}

	private void initView(View v) {
		page = new ValueHolder();
		ptrsGridView = (XListView) v.findViewById(R.id.ptrstgv);
		ptrsGridView.setXListViewListener(this);
		ptrsGridView.setPullRefreshEnable(true);
		ptrsGridView.setPullLoadEnable(true);
		ptrsGridView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail screen for the tapped entry. It is identified as an auth-type
				// dynamic by the entry's user id and video id.
				IdentificationVideo ide = (IdentificationVideo) parent.getItemAtPosition(position);
				if (ide != null) {
					Intent dynamicIntent = new Intent(context, DynamicDetailActivity.class);
					dynamicIntent.putExtra("userId", ide.getUid());
					dynamicIntent.putExtra("dynamicId", ide.getVideo_id());
					dynamicIntent.putExtra("type", TLDynamic.dynamic_auth);
					context.startActivity(dynamicIntent);
				}
			}
		
		});
		
	}
	
	private void startIdentificationList(int flag) {
		// Each request starts a new thread, and its result comes back through GetVideoListHandler.
		GetVideoListThread videoListThead = new GetVideoListThread(flag);
		videoListThead.start();
	}

	private void initMediator(){
		settingMediator = (SettingMediator) MediatorManager.getInstance().getMediator("SettingMediator");
		findMediator = (IdentificationMediator) MediatorManager.getInstance().getMediator("FindMediator");
	}
	
	//初始化视频列表
	private void initVideoList() {
		LogUtil.info(TAG,"初始化视频数据");
		try {
			// Runs on the UI thread. On MCException the trace is printed and mIdentificationList
			// keeps its previous value.
			mIdentificationList = findMediator.listIdentifications(videoId,gender+1);
		} catch (MCException e) {
			e.printStackTrace();
		}
		// With nothing to show, a loading dialog covers the wait. WeakRefHandler dismisses it when
		// a result arrives.
		if (mIdentificationList == null || mIdentificationList.size() == 0) {
			ProgressDialogHelper.show(context.getString(R.string.loading), context);
		} else {
			updateVideoList(REFRESH, mIdentificationList);
		}
		// Runs whether or not any data was found.
		ptrsGridView.startRefresh(true);
	}
	
	/**
	 * Called on the UI thread by initVideoList and WeakRefHandler. REFRESH replaces the list and
	 * installs a new adapter. LOADING_MORE appends the page to mIdentificationList and hands the
	 * whole list to addList, which clears and refills the adapter's copy. For example, 20 loaded
	 * entries plus 20 new ones give an adapter of 40.
	 */
	private void updateVideoList(int flag, List<IdentificationVideo> list) {
		
		isRefesh = false;
		switch (flag) {
			case REFRESH: {
				mIdentificationList = list;
				iAdapter = new IdentificationAdapter(context);
				ptrsGridView.setAdapter(iAdapter);
				iAdapter.addList(mIdentificationList);
				ptrsGridView.stopRefresh();
				break;
			}
			case LOADING_MORE: {
				// onDestroyView clears the adapter, so a load-more result may need to create and
				// install a new one.
				if(iAdapter == null) {
					iAdapter = new IdentificationAdapter(context);
					ptrsGridView.setAdapter(iAdapter);
				}
				mIdentificationList.addAll(list);
				iAdapter.addList(mIdentificationList);
				ptrsGridView.stopLoadMore();
				break;
			}
			default:
				break;
		}
		// An empty or missing page re-enables pull refresh.
		if(list == null || list.size() < 1)
			ptrsGridView.setPullRefreshEnable(true);
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static IdentificationFragment getInstance(){
		if(idef == null)
			idef = new IdentificationFragment();
		return idef;
	}
	
	/**
	 * If the list is scrolled, only jumps back to the top. When it is already at the top, starts a
	 * refresh unless one is pending.
	 */
	public void setSpecialEffect() {
		if(ptrsGridView != null ){
			if(ptrsGridView.getFirstVisiblePosition() != 0){
				ptrsGridView.setSelection(0);
			}else{
				if(!isRefesh){
					ptrsGridView.startRefresh(true);
				}
			}
		}
	}
	
	
	//初始化性别筛选标志
	private void initSexCheckText(){
		// Defaults to 2 when the preference is unset. initVideoList uses the new value immediately
		// after.
		gender = settingMediator.getInt(PrefKeys.nearbyFilterGender,2);
		initVideoList();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Reloads only when the stored filter differs from the value last read. The view check
		// skips any resume that happens before onCreateView has run.
		if(view != null && gender != settingMediator.getInt(PrefKeys.nearbyFilterGender,2)) {
			isRefesh = true;
			initSexCheckText();
		}
	}
	@Override
	public void onDestroyView() {
		// With the adapter dropped, a later LOADING_MORE result creates and installs a new one.
		iAdapter = null;
		super.onDestroyView();
	}
	
	/**
	 * Keeps its own copy of the entries. addList replaces that copy rather than appending to it.
	 */
	class IdentificationAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context = null;
		private ImageManager asyncImageLoader;
		private ViewHolder viewHolder = null;
		/** 视频列表 */
		private List<IdentificationVideo> videoList = new ArrayList<IdentificationVideo>();
		private XListView ptrsGridView;

		public IdentificationAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			asyncImageLoader = ImageManager.getInstance();
		}

		public void addList(List<IdentificationVideo> list) {
			videoList.clear();
			if(list != null)
				videoList.addAll(list);
			this.notifyDataSetChanged();
		}

		public void clear() {
			if(videoList != null)
				videoList.clear();
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return videoList != null ? videoList.size() : 0;
		}

		public Object getItem(int position) {
			return videoList.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the row's tag, then binds the
		 * avatar, nickname, comment count and content.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final IdentificationVideo video = videoList.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.find_identification_item, null);
				viewHolder.videoImg = (ImageView) convertView.findViewById(R.id.video_image);
				viewHolder.videoName = (TextView) convertView.findViewById(R.id.video_name);
				viewHolder.commentIcon = (ImageView) convertView.findViewById(R.id.comment_icon);
				viewHolder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
				viewHolder.videoInfo = (TextView)convertView.findViewById(R.id.video_info);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
				
			String url = ImageUrlUtil.getAvatarUrl(video.getUid(),video.getAvatar());
			// Tags the image view with its URL, then asks ImageManager to display it, passing the
			// default avatar drawable.
			viewHolder.videoImg.setTag(url);
			asyncImageLoader.displayIfVisible(url,viewHolder.videoImg,R.drawable.avatar_default);
			// The comment icon and count are hidden when the count is empty or "0".
			if(StringUtil.isEmpty(video.getCommentNum()) || "0".equals(video.getCommentNum())) {
				viewHolder.commentIcon.setVisibility(View.GONE);
				viewHolder.commentNum.setVisibility(View.GONE);
			} else {
				viewHolder.commentNum.setText(video.getCommentNum());
				viewHolder.commentIcon.setVisibility(View.VISIBLE);
				viewHolder.commentNum.setVisibility(View.VISIBLE);
			}
			viewHolder.videoName.setText(video.getNickName());
			// The content line is hidden when the content is null or empty.
			if(video.getContent() == null || "".equals(video.getContent())) {
				viewHolder.videoInfo.setVisibility(View.GONE);
			} else {
				viewHolder.videoInfo.setText(video.getContent());
				viewHolder.videoInfo.setVisibility(View.VISIBLE);
			}
			return convertView;

		}

		class ViewHolder {
			public ImageView videoImg;
			public TextView videoName;
			public ImageView commentIcon;
			public TextView commentNum;
			public TextView videoInfo;
		}

	}
	
	/** 获取视频列表线程 */
	public class GetVideoListThread extends Thread {
		/**
		 * REFRESH or LOADING_MORE. Any other value posts a message that carries no list.
		 */
		private int type;

		public GetVideoListThread(int type) {
			this.type = type;
		}

		/**
		 * Runs the mediator query off the UI thread and always sends a message. arg1 is 0 on
		 * success or the MCException code on failure.
		 */
		public void run() {
			Message msg = new Message();
			msg.what = type;
			try {
				List<IdentificationVideo> videos;
				switch (type) {
				case REFRESH:
					// A refresh restarts from the first-page cursor.
					videoId = "0";
					videos = findMediator.listNearbyIdentifications(page,videoId,gender+1);
					msg.obj = videos;
					break;
				case LOADING_MORE:
					if(mIdentificationList != null && mIdentificationList.size()> 0) {
						// Load more asks for the entries after the last loaded entry's video id.
						videoId =  mIdentificationList.get(mIdentificationList.size()-1).getVideo_id();
					}
					videos = findMediator.listNearbyIdentifications(page,videoId,gender+1);
					msg.obj = videos;
					break;
				default:
					break;
				}
				msg.arg1 = 0;
			} catch (MCException e) {
				msg.arg1 = e.getCode();
				e.printStackTrace();
			}
			GetVideoListHandler.sendMessage(msg);
		}
	}

	//handler类
	public static class WeakRefHandler extends Handler {
		
		/**
		 * A weak reference, so a pending message does not keep the fragment reachable. Messages
		 * that arrive after the fragment is collected are dropped.
		 */
		WeakReference<Fragment> mWeakContext;
		
		public WeakRefHandler(Fragment fragment) {
			mWeakContext = new WeakReference<Fragment>(fragment);
		}

		public void handleMessage(Message msg) {
			if(this.mWeakContext != null){
				IdentificationFragment identy = (IdentificationFragment)this.mWeakContext.get();
				if(identy != null){
					// arg1 of 0 means success. Any other value shows a toast for that error code.
					if (0 == msg.arg1) {
						identy.updateVideoList(msg.what, (List<IdentificationVideo>) msg.obj);
					}else{
						ToastUtil.showErrorToast(msg.arg1,identy.context);
					}
					// Stops whichever list-view animation matches the request and re-enables its
					// pull gesture, whether or not the request failed.
					if(REFRESH == msg.what) {
						identy.isRefesh = false;
						identy.ptrsGridView.stopRefresh();
						identy.ptrsGridView.setPullRefreshEnable(true);
					}else {
						identy.ptrsGridView.stopLoadMore();
						identy.ptrsGridView.setPullLoadEnable(true);
					}
					// Closes the loading dialog that initVideoList may have shown.
					ProgressDialogHelper.dismiss();
					super.handleMessage(msg);
				}
			}
		}
	}
}
