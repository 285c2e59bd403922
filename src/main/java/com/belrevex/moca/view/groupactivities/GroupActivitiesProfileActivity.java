/*
 * Shows one group activity's profile screen with three tabs (introduction, live photos and
 * comments) under a pull-to-zoom header, and a footer whose buttons change with the tab. Server
 * calls run as Runnables on the application executor and post a Message to mHandler, with what
 * naming the call and arg1 set to 0 on success or to the MCException code. The handler stores
 * results in fields and refreshes views on the main thread. The activity id and starting tab come
 * from the launching Intent, and groupInfo, groupActivityInfo and the footer state are filled only
 * after the profile fetch started in onCreate returns. Live photos page through picId as a cursor,
 * and results from child screens add pictures, add published photos or trigger a reload.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.model.group.Contact;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupActivityProfileInfo;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.groupactivity.ActiveLiveViewModel;
import com.belrevex.moca.model.groupactivity.ActivityLivePic;
import com.belrevex.moca.model.groupactivity.GroupActiveLive;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.util.BitmapEffectUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.view.base.AbstractFragmentActivity;
import com.belrevex.moca.view.chatedit.ChatEditViewer;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;
import com.belrevex.moca.view.chatedit.ITextEditCallBack;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.group.GroupProfileMemberAdapter;
import com.belrevex.moca.view.manager.ActivityDetailLiveManager;
import com.belrevex.moca.view.manager.PhotoCameraHManager;
import com.belrevex.moca.view.setting.ShareActivity;
import com.belrevex.moca.view.widget.ListViewForScrollView;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomScrollView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GroupActivitiesProfileActivity extends AbstractFragmentActivity implements OnLongClickListener, OnCheckedChangeListener , ITextEditCallBack {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Message what codes; each worker Runnable sets one, and handleMessage switches on it only
	 * when arg1 is 0.
	 */
	private static final int MSG_GET_GROUP_ACTIVITY_INFO = 1;
	private static final int MSG_GROUP_FAV_INFO = 2;
	private static final int MSG_GROUP_CALCEL_INFO = 3;
	private static final int MSG_GET_GROUP_LIVE_INFO = 4;
	/**
	 * Paging cursor sent by GetGroupSceneRunnable: null asks for the first page, otherwise it
	 * holds the id of the last picture already received.
	 */
	private String picId = null;
	/**
	 * Intent extra keys: the activity id, and the tab to open first as one of the TYPE_ values; a
	 * missing SHOW_TYPE defaults to 0, the introduction tab.
	 */
	public static final String KEY_ACTID = "act_id";
	public  static final String SHOW_TYPE = "show_type";
	
	/**
	 * Extra keys for ShareActivity: ACTIVE_SHARE is put with its own name as value, and
	 * ACTIVE_SHARE_CONTENT carries the loaded profile.
	 */
	public static final String ACTIVE_SHARE = "active_share";
	public static final String ACTIVE_SHARE_CONTENT = "active_share_content";
	
	/**
	 * Request code for PublishPhotoDialogActivity; its RESULT_OK reply carries the new picture URL
	 * under alive_url.
	 */
	public static final int REQUEST_ALIVE = 100;
	
	/**
	 * Request code whose RESULT_OK reply reloads the live pictures with the current picId.
	 */
	public static final int REQUEST_DELETE = 200;
	
	
	/**
	 * Tab values stored in type; they match the radio buttons checked in initView and the cases in
	 * onCheckedChanged and the pull-up listener.
	 */
	public static final int TYPE_INTRODUCE = 0;
	
	public static final int TYPE_ALIVE = 1;
	
	public static final int TYPE_COMMENT = 2;

	private String actID;

	private TextView joinTextView;
	
	private Context context=this;
	
	private RadioButton radioButtonIntro;
	private RadioButton radioButtonLive;
	private RadioButton radioButtonComm;
	private RadioGroup radioGroupActivityDetail;

	private View introduceCotentView;
	private View liveCotentView;
	private View commentCotentView;
	private View noAliveView;
	
	private TextView shareTextView;
	
	private TextView startTextView;
	
	
	private LinearLayout footView;
	private TextView sendLiveTextView;
	
	/**
	 * Pictures published from this screen, kept across REQUEST_ALIVE results so that the top entry
	 * of the live list shows all of them.
	 */
	ArrayList<ActivityLivePic> firstList = new ArrayList<ActivityLivePic>();
	
	ActivityLivePic firstPic = new ActivityLivePic();
	
	/**
	 * Set just before a pull-up fetch so setLivePicView appends the page instead of replacing it;
	 * setLivePicView clears it again.
	 */
	private boolean isLoadMore = false;

	private GroupActivitiesProfileActivityCommentView activeCommentView;

	/*********************************************************************
	 * 
	 * 群聊天：包含下面的输入栏
	 * 
	 **********************************************************************/
	private ChatEditViewer commentView;

	private TextView focusTextView, focusCancelTextView;

	/**
	 * Filled from the MSG_GET_GROUP_ACTIVITY_INFO result and null until then; the click handlers
	 * that read them assume the profile has arrived.
	 */
	private GroupActivityProfileInfo groupActivityProfileInfo;
	private GroupActivityInfo groupActivityInfo;
	private GroupInfo groupInfo;
	private ArrayList<Contact> contactList;

	// 头像和头像背景
	private ImageView photoImageview;
	private ImageView avaImageView;
	private TextView nicknameTextView;
	private TextView dateTextView;
	private TextView timeTextView;
	private TextView outTimeTextView;
	private TextView costTextView;
	private TextView addressTextView;
	private FullHeightGridView memberGridView;
	private TextView introTextView;
	private TextView contactTextView;
	private TextView contactTextView1;
	private TextView contactTextView2;
	private TextView joinedNumTextView;
	private ArrayList<Person> applyUsers;
	private TextView groupNameTextView;
	/**
	 * isFocused mirrors the group attention state and flips on each successful focus or cancel
	 * call; isShowFocus is true only while the introduction tab is checked.
	 */
	private boolean isFocused;
	private boolean isShowFocus;
	private boolean isJoined;
	/**
	 * Activity start time read in setGroupBackgroundView; setJoinView and onJoinGroupActivitties
	 * test it with isGroupTimeOut.
	 */
	private long actTime;
	
	private RelativeLayout loadingRelativeLayout;
	private ImageView loadingImageView;
	private GroupFacade groupMediator;
	private UserMediator userMediator;
	/**
	 * Null until the first live page arrives with groupInfo loaded; setLivePicView checks for null
	 * to decide whether a result can be appended.
	 */
	GroupLiveAdapter adapter;
	private ActivityDetailLiveManager mDetailLiveManager;
	private PhotoCameraHManager mPhotoCameraHManager;
	/**
	 * currentGroupActiveLive is the first-page object, and its list is replaced by the accumulated
	 * list when pages are appended; list holds every picture received so far, in order.
	 */
	GroupActiveLive currentGroupActiveLive = new GroupActiveLive();
	List<ActivityLivePic> list = new ArrayList<ActivityLivePic>();
	private ListViewForScrollView aliveListView;
	/**
	 * Current tab; seeded from SHOW_TYPE and kept in step by onCheckedChanged.
	 */
	private int type = TYPE_INTRODUCE;
	/**
	 * Runs on the main thread. Every message first dismisses the progress dialog, even for calls
	 * that never showed one; a nonzero arg1 only shows an error toast and leaves all state
	 * unchanged.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case MSG_GET_GROUP_ACTIVITY_INFO:
					// The three parts of the profile are copied into fields before initData, which
					// reads them. initView then runs again and re-checks the tab radio button for
					// type; on the alive tab with no adapter yet, picId is reset and the first
					// page is requested.
					groupActivityProfileInfo = (GroupActivityProfileInfo) msg.obj;
					groupActivityInfo = groupActivityProfileInfo.getGroupActInfo();
					groupInfo = groupActivityProfileInfo.getGroupInfo();
					applyUsers = groupActivityProfileInfo.getApplyUsers();
					initData();
					initView();
					if (type == TYPE_ALIVE && adapter == null) {
						picId = null;
						getAliveData();
					}
					// The loading overlay is hidden only on success; after a failed load it stays
					// visible.
					loadingRelativeLayout.setVisibility(View.GONE);
					break;
				case MSG_GROUP_FAV_INFO:
					ToastUtil.showToast("感兴趣",context);
					// Both focus results flip isFocused instead of setting it, relying on
					// SendFocusGroupRunnable having chosen the call from the old value: false
					// sends focusGroup, and success then turns it true.
					isFocused = isFocused ? false : true;
					
					setFocusView();
					
					break;
				case MSG_GROUP_CALCEL_INFO:
					ToastUtil.showToast("不感兴趣",context);
					
					isFocused = isFocused ? false : true;
					
					setFocusView();
					
					break;
				case MSG_GET_GROUP_LIVE_INFO:
					// Stored for setLivePicView and for the pull-up listener, which reads its
					// isNext flag and last picture id.
					groupActiveLive = (GroupActiveLive) msg.obj;
					setLivePicView();
					
					break;
				}
			} else {
				ToastUtil.showErrorToast(msg.arg1, context);
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_activities_profile_activity);
		// init finds loadingImageView, so the animation can start only after it; the profile fetch
		// then runs off the main thread and reports through mHandler.
		init();
		((AnimationDrawable) loadingImageView.getDrawable()).start();
		MainApplication.getExecutorService().submit(new GetGroupActivityInfoRunnable());
		loadingRelativeLayout.setVisibility(View.VISIBLE);
		
		

	}

	private void init() {
		// Without an Intent, actID stays null and type keeps TYPE_INTRODUCE.
		Intent intent = getIntent();
		if (intent != null) {
			actID = intent.getStringExtra(KEY_ACTID);
			type = intent.getIntExtra(SHOW_TYPE, 0);
		}
		// Order matters: the runnables use the mediators, and loadScrollView must set scrollView
		// before initView looks up views under its root.
		initMediator();
		mDetailLiveManager = new ActivityDetailLiveManager(this);
		loadScrollView();
		initView();
	}

	private void initData() {
		// Reads groupInfo and groupActivityInfo, so it runs only after the profile arrives; join
		// buttons are updated only on the introduction tab because the other tabs hide them.
		isFocused = groupInfo.isAtten();
		isJoined = groupActivityInfo.isApply();
		setGroupBackgroundView();
		setGroupInfoView();
		setContactView();
		if (type == TYPE_INTRODUCE) {
			setJoinView();
		}
		setFocusView();

	}

	private void initMediator() {
		// Both mediators are looked up by name from the inherited mediatorManager.
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
	}

	private void initView() {
		// Runs from init and again after each profile load, so every lookup must be repeatable;
		// content views sit under the scroll view's pull root, while the loading views are found
		// on the activity.
		loadingRelativeLayout = (RelativeLayout) findViewById(R.id.other_profile_loading_rela);
		loadingImageView = (ImageView) findViewById(R.id.other_profile_loading_img);
		
		photoImageview = (ImageView) scrollView.getPullRootView().findViewById(R.id.bg_imageview);
		avaImageView = (ImageView) scrollView.getPullRootView().findViewById(R.id.img_active_ava);
		nicknameTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.nickname_textview);
		groupNameTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.tv_active_group_name);
		dateTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.date_textview);
		timeTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.time_textview);
		outTimeTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.time_out_textview);
		radioGroupActivityDetail = (RadioGroup) scrollView.getPullRootView().findViewById(R.id.radio_group_activity_detail);
		radioGroupActivityDetail.setOnCheckedChangeListener(this);
		radioButtonIntro = (RadioButton) scrollView.getPullRootView().findViewById(R.id.rbt_activity_intro);
		radioButtonLive = (RadioButton) scrollView.getPullRootView().findViewById(R.id.rbt_activity_alive);
		radioButtonComm = (RadioButton) scrollView.getPullRootView().findViewById(R.id.rbt_activity_comment);
		introduceCotentView = scrollView.getPullRootView().findViewById(R.id.view_introduce);
		liveCotentView = scrollView.getPullRootView().findViewById(R.id.view_live);
		noAliveView = scrollView.getPullRootView().findViewById(R.id.lay_alive_no_data);
		aliveListView = (ListViewForScrollView) scrollView.getPullRootView().findViewById(R.id.listview_live);
		commentCotentView = scrollView.getPullRootView().findViewById(R.id.view_comment);
		initFootView();
		initIntroduceView();
		
		
		// Checking a radio button reports to onCheckedChanged when the checked button changes, and
		// that sets the content and footer visibility; initFootView must run first because
		// onCheckedChanged uses the footer views.
		switch (type) {
		case TYPE_INTRODUCE:
			radioButtonIntro.setChecked(true);
			break;
		case TYPE_ALIVE:
			radioButtonLive.setChecked(true);
			break;
		case TYPE_COMMENT:
			radioButtonComm.setChecked(true);
			break;
		default:
			break;
		}
		// isShowFocus follows the checked button rather than type, so an unknown type leaves the
		// button that is already checked deciding it.
		if(radioButtonIntro.isChecked()){
			isShowFocus = true;
		}else{
			isShowFocus = false;
		}
		
	}

	// ******************************* 下拉头 ***************************************************
	PullToRefreshZoomScrollView scrollView;

	/**
	 * 载入头部下拉列表
	 */
	private void loadScrollView() {
		scrollView = (PullToRefreshZoomScrollView) findViewById(R.id.scroll_active_content);

		// 加载头部
		View headView = LayoutInflater.from(this).inflate(R.layout.group_active_detail_head_view, null, false);

		// 加载zoom
		View zoomView = LayoutInflater.from(this).inflate(R.layout.group_active_detail_zoom_view, null, false);

		// 加载scrollview内容显示
		View contentView = LayoutInflater.from(this).inflate(R.layout.group_active_detail_content_view, null, false);

		scrollView.setHeaderView(headView);// 设置头部
		scrollView.setZoomView(zoomView);// 设置中间放大的
		scrollView.setScrollContentView(contentView);// 设置scroll内容显示
		scrollView.setZoomEnabled(true);// 启用放大
		scrollView.setZoomMode(PullToRefreshZoomBase.ZoomMode.PULL_FROM_END);// 从底下开始拽放大
		// 获取分辨率宽度
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int screenHeight = localDisplayMetrics.heightPixels;
		int screenWidth = localDisplayMetrics.widthPixels;

		// The header is the full screen width and 70% of it high: a 1080-pixel-wide screen gives
		// 1080 / 10 * 7 = 756 pixels.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth / 10.0F * 7));
		scrollView.setHeaderLayoutParams(localObject);

		// 监听事件
		scrollView.setOnPullZoomAndRefreshListener(new PullToRefreshZoomBase.OnPullZoomAndRefreshListener() {

			public void onPullZooming(int paramAnonymousInt) {

			}

			public void onPullZoomEnd() {

			}

			// On any tab, picId moves to the last received picture when the last page reported
			// more. Only the alive tab then fetches with it, with isLoadMore set so the result is
			// appended, and the comment tab asks its comment view for more instead.
			public void onPullUpRefreshEnd() {
				if(ValueHolder.isNonZero(groupActiveLive.getIsNext())){
					picId = groupActiveLive.getList().get(groupActiveLive.getList().size() - 1).getPic_id();
				}
				switch (type) {
				case TYPE_INTRODUCE:
					break;
				case TYPE_ALIVE:
					if(ValueHolder.isNonZero(groupActiveLive.getIsNext())){
						isLoadMore = true;
						getAliveData();
					}
					break;
				case TYPE_COMMENT:
					if(activeCommentView != null){
						activeCommentView.addComment();
					}
					break;
				default:
					break;
				}
			
				
				
			}
		});
	}

	
	
	

	private void initFootView() {
		// Footer views are found on the activity, not under the scroll root; commentView is the
		// input bar, shown only on the comment tab.
		joinTextView = (TextView) findViewById(R.id.tv_group_active_detail_introduce_join);
		startTextView = (TextView) findViewById(R.id.tv_group_active_detail_introduce_start);
		focusTextView = (TextView) findViewById(R.id.tv_group_active_detail_introduce_fouce);
		focusCancelTextView = (TextView) findViewById(R.id.tv_group_active_detail_introduce_fouce_cancel);
		shareTextView = (TextView) findViewById(R.id.tv_group_active_detail_share);
		sendLiveTextView = (TextView) findViewById(R.id.tv_group_active_detail_send_live);

		commentView = (ChatEditViewer) findViewById(R.id.chatEditViewer_active_detail_comment);
		commentView.setGroup(true);
	}

	private void initIntroduceView() {
		// Introduction tab views under the scroll root, filled by setGroupInfoView and
		// setContactView.
		costTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.group_activities_cost_txt);
		addressTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.group_activities_address_txt);
		introTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.group_activities_introduce_txt);
		contactTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.group_activities_contact_txt);
		contactTextView1 = (TextView) scrollView.getPullRootView().findViewById(R.id.group_activities_contact_txt1);
		contactTextView2 = (TextView) scrollView.getPullRootView().findViewById(R.id.group_activities_contact_txt2);
		joinedNumTextView = (TextView) scrollView.getPullRootView().findViewById(R.id.activities_join_num_txt);
		memberGridView = (FullHeightGridView) scrollView.getPullRootView().findViewById(R.id.other_profile_visitor_grid);
	}
	
	

	
	
	

	private void setGroupInfoView() {
		// An empty cost means free for that side. For example costmale "50" with costFemale empty
		// gives "男50女  免费", and both empty give one free label; the text goes through
		// Html.fromHtml, so any markup in the values is rendered.
		String costmale = groupActivityInfo.getCostmale();
		String costFemale = groupActivityInfo.getCostFemale();
		
		String tmp;
		if(StringUtil.isEmpty(costmale) && StringUtil.isEmpty(costFemale)){
			tmp =  " 免费 ";
		}else if(!StringUtil.isEmpty(costmale)){
			if(!StringUtil.isEmpty(costFemale)){
				tmp = "男" + costmale + "女" + costFemale;
			}else{
				tmp = "男" + costmale + "女" + "  免费";
			}
		}else{
			tmp = "男 " + " 免费"+ "女" + costFemale;
		}
		
		costTextView.setText(Html.fromHtml(tmp));
			
		addressTextView.setText(groupActivityInfo.getAddress());

		introTextView.setText(groupActivityInfo.getActDesc());
		setContactView();
		// The member grid gets an adapter only when there are applicants; otherwise it is left
		// untouched.
		joinedNumTextView.setText(new StringBuilder(groupActivityInfo.getApplyNum() + "").toString());

		if (applyUsers != null && applyUsers.size() > 0) {
			memberGridView.setAdapter(new GroupProfileMemberAdapter(context, applyUsers, memberGridView, false));
		}

	}
	private List<ActiveLiveViewModel> activeLiveViewModels = new ArrayList<ActiveLiveViewModel>();
	private GroupActiveLive groupActiveLive = new GroupActiveLive();
	
	/**
	 * Handles each MSG_GET_GROUP_LIVE_INFO result held in groupActiveLive. groupLiveByTime builds
	 * the view models the list shows, and an MCException from it is only printed, leaving the list
	 * as it was.
	 */
	private void setLivePicView() {

		try {
			// The first page, or a reload, replaces the shared list and builds a new adapter; it
			// needs groupInfo to read the role. Without an adapter the result is dropped and the
			// first page is fetched again when the profile loads. Every other result is treated as
			// an appended page.
			if (!isLoadMore && groupInfo != null) {
				currentGroupActiveLive = groupActiveLive;
				list = groupActiveLive.getList();
				activeLiveViewModels = groupMediator.groupLiveByTime(currentGroupActiveLive);
				// The adapter also gets the current user id as a string and whether the group role
				// grants live-picture rights through isAliveHasPurview.
				adapter = new GroupLiveAdapter(context, activeLiveViewModels, currentGroupActiveLive, actID, userMediator.getCurrentUserId() + "",GroupInfo.isAliveHasPurview(groupInfo.getRole()));
				// A null or empty result shows the no-data view, but the adapter is still kept, so
				// later pages take the append path.
				if (activeLiveViewModels != null&&activeLiveViewModels.size()>0) {
					aliveListView.setVisibility(View.VISIBLE);
					noAliveView.setVisibility(View.GONE);
					aliveListView.setAdapter(adapter);
				} else {
					
					aliveListView.setVisibility(View.GONE);
					noAliveView.setVisibility(View.VISIBLE);

				}
			} else if (adapter == null) {
				this.isLoadMore = false;
			} else {
				// The new page is added to the running list and written back into the first-page
				// object, and all view models are rebuilt from the whole list.
				// activeLiveViewModels is cleared and refilled in place, keeping the object handed
				// to the adapter; pages of 20 and 15 pictures give models built from all 35.
				list.addAll(groupActiveLive.getList());
				currentGroupActiveLive.setList(list);
				activeLiveViewModels.clear();
				activeLiveViewModels.addAll(groupMediator.groupLiveByTime(currentGroupActiveLive));
				adapter.notifyDataSetChanged();
				this.isLoadMore = false;
			}
		} catch (MCException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Click handler; checkMainThread is called with this method's name. It forwards to the live
	 * manager, then creates the camera helper on first use, and onActivityResult uses that helper
	 * for the camera and local-photo results.
	 */
	public void publicLiveActivity(View v) {
		LogUtil.checkMainThread(getClass(), "publicLiveActivity(View v)");
		LogUtils.logTest("---->publicLiveActivity");
		mDetailLiveManager.publicLiveActivity(v);
		if (null == mPhotoCameraHManager) {
			mPhotoCameraHManager = new PhotoCameraHManager(this);
		}
		mPhotoCameraHManager.onUploadAvatar(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK replies are acted on; cancelled and other result codes are ignored.
		if (resultCode != RESULT_CANCELED) {
			switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {

				// REQUEST_CAMERA and REQUEST_LOCAL come from PhotoCameraHManager and 33 from
				// the live publish flow. They are handled only when the result is RESULT_OK.
				case PhotoCameraHManager.REQUEST_CAMERA:
					mPhotoCameraHManager.handleCameraPhoto();
					break;
				case PhotoCameraHManager.REQUEST_LOCAL:
					mPhotoCameraHManager.handleLocalPhoto(data);
					break;

				// 添加图片
				case 33: {

					String picPath = data.getStringExtra("path");
					mDetailLiveManager.addPublicPicData(picPath);
					break;
				}
				case REQUEST_ALIVE:
					
					String url = data.getStringExtra("alive_url");
					// Each result gets a new firstPic carrying its URL, which is appended to
					// firstList.
					firstPic = new ActivityLivePic();
					firstPic.setFile_url(url);
					
					firstList.add(firstPic);
					
					// The model list is rebuilt as one "刚刚" entry holding every picture in
					// firstList, followed by the groups from currentGroupActiveLive; after two
					// publishes the top entry shows both pictures.
					ActiveLiveViewModel viewModel = new ActiveLiveViewModel();
					viewModel.setTime("刚刚");
					
					viewModel.setPicList(firstList);
					activeLiveViewModels.clear();
					activeLiveViewModels.add(0, viewModel);
					try {
						activeLiveViewModels.addAll(groupMediator.groupLiveByTime(currentGroupActiveLive));
					} catch (MCException e) {
						e.printStackTrace();
					}
					
					
					// With no adapter yet the models are only held in the list, and the first page
					// load later replaces that list.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				case REQUEST_DELETE:
					// Reloads with the current picId; with isLoadMore false, the result replaces
					// the shown list.
					getAliveData();
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	
	
	/**
	 * 设置背景
	 */
	private void setGroupBackgroundView() {
		// The expired label is only ever made visible here, never hidden again.
		actTime = groupActivityInfo.getBeginTime();
		// 设置是否显示过期
		if (GroupActivityProfileInfo.isGroupTimeOut(actTime)) {
			outTimeTextView.setVisibility(View.VISIBLE);
		}
		nicknameTextView.setText(groupActivityInfo.getActName());
		// groupNameTextView
		groupNameTextView.setText(groupInfo.getNickname());
		// dateTextView
		dateTextView.setText(DateUtil.formatDate(actTime) + DateUtil.formatWeekday(actTime));
		// timeTextView
		timeTextView.setText(DateUtil.formatTime(actTime));
		// 图片
		ImageManager.getInstance().displayImage(groupActivityInfo.getAvatar(), avaImageView);

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(groupActivityInfo.getAvatar(), photoImageview, options, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
				if (bitmap != null) {
					photoImageview.setImageBitmap(BitmapEffectUtil.applyBlur(bitmap, photoImageview));
				}
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued results so that no handler case touches views after the activity is
		// destroyed.
		if (null != mHandler) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	public void onPickRoute(View v) {
		// Passes the activity's coordinates and address, so the profile must already be loaded.
		Intent intent = new Intent(context, PickRouteActivity.class);
		intent.putExtra("KEY_LAT", groupActivityInfo.getLat());
		intent.putExtra("KEY_LNG", groupActivityInfo.getLng());
		intent.putExtra("KEY_ADDRESS",groupActivityInfo.getAddress());
		startActivity(intent);
	}

	/**
	 * Fetches one page of live pictures for actID after picId; picId is read when the task runs,
	 * so the value at that moment decides the page.
	 */
	private class GetGroupSceneRunnable implements Runnable {
		public void run() {
			Message message = mHandler.obtainMessage();
			message.what = MSG_GET_GROUP_LIVE_INFO;
			try {
				message.obj = groupMediator.getGroupActiveLive(userMediator.getCurrentUserId(), actID, picId);
				message.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				// what is set before the try, so a failed call still reports which request it was,
				// though the handler only shows a toast for it.
				message.arg1 = e.getCode();
			}
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * The share button is always shown here. On the introduction tab exactly one focus button is
	 * visible, chosen by isFocused; other tabs hide both and set their clickability to isFocused.
	 */
	private void setFocusView(){
		
		shareTextView.setVisibility(View.VISIBLE);
		if(isShowFocus){
			if(isFocused){
				focusTextView.setVisibility(View.VISIBLE);
				focusCancelTextView.setVisibility(View.GONE);
			}else{
				focusTextView.setVisibility(View.GONE);
				focusCancelTextView.setVisibility(View.VISIBLE);
			}
		}else{
			focusTextView.setVisibility(View.GONE);
			focusCancelTextView.setVisibility(View.GONE);
			focusTextView.setClickable(isFocused);
			focusCancelTextView.setClickable(isFocused);
		}
		
		
	}
	/**
	 * An expired activity shows the start view instead of join; otherwise join is shown, and once
	 * the user has applied its text changes and it is no longer clickable.
	 */
	private void setJoinView() {
		shareTextView.setVisibility(View.VISIBLE);
		
		if (GroupActivityProfileInfo.isGroupTimeOut(actTime)) {
			startTextView.setVisibility(View.VISIBLE);
			joinTextView.setVisibility(View.GONE);
		} else {
			startTextView.setVisibility(View.GONE);
			joinTextView.setVisibility(View.VISIBLE);
			if (isJoined) {
				joinTextView.setText("已报名");
				joinTextView.setClickable(false);
			} else {
				joinTextView.setText("报名");
				joinTextView.setClickable(true);
			}
		}
	}

	private void setContactView() {
		// Up to three contacts are shown as name and phone. One fills only the first line, two add
		// the second and three add the third; four or more match neither size test, so only the
		// first line is filled. Lines are made visible here but never hidden, and long-press
		// listeners go on all three lines.
		contactList = groupActivityInfo.getContactList();
		if (contactList != null && contactList.size() > 0) {
			contactTextView.setText(contactList.get(0).getName() + "  " + contactList.get(0).getPhone());

			if (contactList.size() == 2) {
				contactTextView1.setVisibility(View.VISIBLE);
				contactTextView1.setText(contactList.get(1).getName() + "  " + contactList.get(1).getPhone());
			} else if (contactList.size() == 3) {
				contactTextView1.setVisibility(View.VISIBLE);
				contactTextView1.setText(contactList.get(1).getName() + "  " + contactList.get(1).getPhone());
				contactTextView2.setVisibility(View.VISIBLE);
				contactTextView2.setText(contactList.get(2).getName() + "  " + contactList.get(2).getPhone());
			}

			contactTextView.setOnLongClickListener(this);
			contactTextView1.setOnLongClickListener(this);
			contactTextView2.setOnLongClickListener(this);
		}
	}

	public void onClickBack(View v) {
		finish();
	}

	public void onClickToGroup(View v) {
		Intent intent = new Intent(context, GroupProfileActivity.class);
		// Opens the group profile for the loaded group id.
		intent.putExtra("GROUP_UID", groupInfo.getGroupID());
		startActivity(intent);
	}

	public void onClickShare(View v) {
		Intent intent = new Intent(context, ShareActivity.class);
		// ShareActivity gets a marker extra, the activity id and the whole profile object.
		intent.putExtra(ACTIVE_SHARE, ACTIVE_SHARE);
		intent.putExtra(KEY_ACTID, groupActivityInfo.getActID());
		intent.putExtra(ACTIVE_SHARE_CONTENT, groupActivityProfileInfo);
		startActivity(intent);
	}

	// 报名活动
	public void onJoinGroupActivitties(View v) {
		// The time is checked again at tap time: if the activity expired after the footer was
		// drawn, the footer switches to the start view instead of opening sign-up.
		if (!GroupActivityProfileInfo.isGroupTimeOut(actTime)) {
			startActivity(new Intent(context, JoinGroupActivitiesActivity.class).putExtra(KEY_ACTID, actID));
		} else {
			startTextView.setVisibility(View.VISIBLE);
			joinTextView.setVisibility(View.GONE);
		}
	}

	public void onFavGroup(View v) {
		// Shows a wait dialog, which handleMessage dismisses when the focus call reports back.
		ProgressDialogHelper.show(getString(R.string.common_wait), context);
		MainApplication.getExecutorService().submit(new SendFocusGroupRunnable());
	}

	public void onSendLive(View v) {
		Intent mIntent = new Intent(this, PublishPhotoDialogActivity.class);
		mIntent.putExtra(KEY_ACTID, actID);
		// The reply comes back as REQUEST_ALIVE in onActivityResult.
		this.startActivityForResult(mIntent, REQUEST_ALIVE);
	}
	
	/**
	 * Loads the full profile for the current user and actID; started once from onCreate.
	 */
	private class GetGroupActivityInfoRunnable implements Runnable {
		public void run() {
			Message message = mHandler.obtainMessage();
			message.what = MSG_GET_GROUP_ACTIVITY_INFO;
			try {
				message.obj = groupMediator.getGroupActivityProfile(userMediator.getCurrentUserId(), actID);
				message.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				message.arg1 = e.getCode();
			}
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Chooses cancel or focus from the value isFocused has when the task runs; the handler flips
	 * it only on success.
	 */
	private class SendFocusGroupRunnable implements Runnable {
		public void run() {
			Message message = mHandler.obtainMessage();
			try {
				if (isFocused) {
					message.what = MSG_GROUP_CALCEL_INFO;
					groupMediator.cancelFocusGroup(userMediator.getCurrentUserId(), groupInfo.getGroupID());
				} else {
					message.what = MSG_GROUP_FAV_INFO;
					groupMediator.focusGroup(userMediator.getCurrentUserId(), groupInfo.getGroupID());
				}
				message.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				message.arg1 = e.getCode();
			}
			mHandler.sendMessage(message);
		}
	}

	
	
	
	/**
	 * Every live fetch goes through here, and callers set picId and isLoadMore before calling.
	 */
	private void getAliveData() {
		MainApplication.getExecutorService().submit(new GetGroupSceneRunnable());

	}
	
	/*
	 * 按钮切换监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Any tab change closes the input panels first. The alive tab resets picId and fetches its
		// first page each time it is selected, and the comment tab builds a new comment view on
		// each selection.
		commentView.hideAllInput();
		switch (checkedId) {
		case R.id.rbt_activity_intro:
			type = TYPE_INTRODUCE;
			isShowFocus = true;
			introduceCotentView.setVisibility(View.VISIBLE);
			liveCotentView.setVisibility(View.GONE);
			commentCotentView.setVisibility(View.GONE);
			sendLiveTextView.setVisibility(View.GONE);
			commentView.setVisibility(View.GONE);
			shareTextView.setVisibility(View.VISIBLE);
			setJoinView();
			setFocusView();
			break;
		case R.id.rbt_activity_alive:
			picId = null;
			type = TYPE_ALIVE;
			getAliveData();

			isShowFocus = false;
			introduceCotentView.setVisibility(View.GONE);
			liveCotentView.setVisibility(View.VISIBLE);
			commentCotentView.setVisibility(View.GONE);
			joinTextView.setVisibility(View.GONE);
			startTextView.setVisibility(View.GONE);
			focusTextView.setVisibility(View.GONE);
			focusCancelTextView.setVisibility(View.GONE);

			sendLiveTextView.setVisibility(View.VISIBLE);
			shareTextView.setVisibility(View.VISIBLE);
			commentView.setVisibility(View.GONE);
			break;
		case R.id.rbt_activity_comment:
			type = TYPE_COMMENT;
			isShowFocus = false;
			if (introduceCotentView != null) {
				introduceCotentView.setVisibility(View.GONE);
			}

			liveCotentView.setVisibility(View.GONE);
			commentCotentView.setVisibility(View.VISIBLE);
			activeCommentView = new GroupActivitiesProfileActivityCommentView(context, userMediator, userMediator.getCurrentUserId(), actID,
					ImageManager.getInstance());

			joinTextView.setVisibility(View.GONE);
			startTextView.setVisibility(View.GONE);
			focusTextView.setVisibility(View.GONE);
			focusCancelTextView.setVisibility(View.GONE);
			shareTextView.setVisibility(View.GONE);
			sendLiveTextView.setVisibility(View.GONE);
			commentView.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Tapping the content closes the input panels.
	 */
	public void onClickContent(View v) {
		commentView.hideAllInput();

	}

	/**
	 * ITextEditCallBack hooks: text and flower sends are only logged, and height changes and media
	 * messages do nothing.
	 */
	@Override
	public void onEditViewHeightChanged() {

	}

	@Override
	public void sendMsg(String text) {
		LogUtils.logTest("-------->" + text);
	}

	@Override
	public void sendFlowers(FlowerSendViewDimBg.FlowerType flowerType, int number) {
		LogUtils.logTest("-------->" + number);
	}

	@Override
	public void sendMediaMessage(MessageType msgType, String url, String duration) {

	}

	public void onEntryGroupProfile(View v) {
		Intent intent = new Intent(context, GroupProfileActivity.class);
		intent.putExtra("GROUP_UID", groupInfo.getGroupID());
		startActivity(intent);
	}

	// 报名列表
	public void onEnterApplyListActivity(View v) {
		// The apply list gets the group id, the activity id and the activity location.
		Intent intent = new Intent(context, ApplyActivitiesListActivity.class);
		intent.putExtra("group_id", groupInfo.getGroupID());
		intent.putExtra("act_id", groupActivityInfo.getActID());
		intent.putExtra("lat", groupActivityInfo.getLat());
		intent.putExtra("lng", groupActivityInfo.getLng());
		startActivity(intent);
	}

	@Override
	public boolean onLongClick(View v2) {
		
		// Each view id maps to its contact index; returning false reports the long press as not
		// consumed.
		switch (v2.getId()) {
		case R.id.group_activities_contact_txt:
			PhoneDialog.showPhoneDialog(context, contactList.get(0).getPhone());
			break;
		case R.id.group_activities_contact_txt1:
			PhoneDialog.showPhoneDialog(context, contactList.get(1).getPhone());
			break;
		case R.id.group_activities_contact_txt2:
			PhoneDialog.showPhoneDialog(context, contactList.get(2).getPhone());
			break;
		default:
			break;
		}
		return false;
	}

}
