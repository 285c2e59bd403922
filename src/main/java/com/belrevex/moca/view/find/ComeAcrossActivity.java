/*
 * Shows a pull-to-refresh feed of encounter posts, filtered by gender, area and auth type, and
 * lets the user publish a post of their own. GetGangGingThread fetches a refresh, older or unread
 * page off the main thread and posts it to GetGangGingHandler, which hands it to
 * updateGangGingList; that method drops blacklisted users and either replaces the adapter or adds
 * to mGangGingList. New posts pushed by broadcast wait in mReceiverTemp behind the o_new_msg
 * badge, and tapping the badge merges them at the head after a few short delays. Publishing runs
 * through the checks in onRightClick and then AddGangGingThread, whose result, like
 * OGetGroupInfo's, arrives at addGangGingHandler. initView needs the mediators set in
 * initMediator, and all loading reads mGenderArea, which initValue creates inside initView.
 */
package com.belrevex.moca.view.find;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.cache.BlacklistCache;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.ChangeTracker;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.friendRing.OGroupInfo;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.paodao.GangingBean;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.paodao.NotificationActions;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.GpsUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.PicUploader;
import com.belrevex.moca.util.PicUploader.ImageTpye;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.filter.BaseFilterView.PopuWindowCallBack;
import com.belrevex.moca.view.filter.GangGingFilterView;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.OtherProfileDialog;
import com.belrevex.moca.view.widget.BannerView;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 邂逅
 */
public class ComeAcrossActivity extends RunwayAbstractActivity implements
		OnClickListener, PopuWindowCallBack<ChangeTracker>,
		OnRefreshListener<ListView> {

	/* ======================消息常量区====================== */
	public static final String INIT_OLDID = "0";
	public static long KEEP_GANGGING_LIST_ANIMATION_SPEED = 3000;
	/**
	 * Load types, used as Message.what by GetGangGingThread and as the action for showHideNewView;
	 * onClick passes 0, which matches none of them and so takes the hide branch.
	 */
	public static final int REFRESH = 1;
	public static final int LOADING_MORE = 2;
	public static final int LOADING_FIRSTNOREAD = 3;
	static int mfirstVisibleItem;

	/* ======================视图组件区====================== */
	private Context context = this;
	private PullToRefreshListView mGanggingListView;
	private GangGingMNListAdapter mGangGingListAdapter;
	private TextView rightView, o_new_msg;// 头中顶部信息
	private TextView screeningTextView;// 冒泡筛选菜单
	private TextView issueButtonTextView;// 发表按钮
	private GangGingFilterView mFilterPopupView;// 筛选界面的视图
	private PicUploader mPicUploader;// 图片上传
	private long timeStamp;
	private int lastFirstVisibleItem;

	/* ========================参数区======================== */
	private PullToRefreshBase<?> mRefreshedView;
	private List<GangingBean> mGangGingList;// 冒泡数据的Bean
	private GangingBean mCurGangingBean;
	/**
	 * Set true by onRefresh and cleared by updateGangGingList or by a failed REFRESH;
	 * setSpecialEffect starts an automatic refresh only while it is false.
	 */
	private boolean isRefesh = false;
	private BannerView mBannerView = null;// 显示广告的控件
	private ChangeTracker mGenderArea;// 筛选条件
	private long lastClickTime;//点击发表时间
	private GanggingBroadReceiver mGanggingBroadReceiver;
	private boolean isFirstNewLoad;
	/**
	 * Cap used by keepmGangGingListSize and keepTempReceiverListSize, which trim from the tail so
	 * the newest entries at index 0 survive.
	 */
	public int KEEP_GANGGING_LIST_SIZE = 100;

	/* =======================中介区============================ */
	private UserMediator mUserMediator;
	private FriendRingFacade mFriendRingMediator;
	private SettingMediator mSettingMediator;
	private LocationMediator mMapLocMediator;

	/* =========================初始化区============================ */
	@Override
	protected void initMediator() {
		mSettingMediator = (SettingMediator) mediatorManager
				.getMediator("SettingMediator");
		mUserMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		mFriendRingMediator = (FriendRingFacade) mediatorManager
				.getMediator("FriendRingMediator");
		// This mediator comes from the MediatorManager singleton rather than the inherited
		// mediatorManager field.
		mMapLocMediator = (LocationMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");
		mMapLocMediator.getLocation();// 开启获取位置信息
	}
	@Override
	public int getTitleStyle() {
		// Shows the publish text button only when the application flag allows publishing; onResume
		// applies the same flag again to rightView.
		if (MainApplication.canPublishGangging) {// 需要发布
			titleManager.setTitleWithTexts(1, "", "全民偶遇", 1, "发布");
		} else {
			titleManager.setTitleOnly(0, "全民偶遇", 0);
		}
		return 1;
	}

	/**
	 * Reads the saved filter with defaults gender 0, area 1 and auth type 3, and stores each value
	 * as both current and last so the filter popup starts from matching baselines; level 0, 1 and
	 * 2 map to female, male and any in setScreeningText.
	 */
	private void initValue() {// 初始化筛选条件参数
		int gender = mSettingMediator.getInt(PrefKeys.nearbyFilterGender,
				0);
		int num = mSettingMediator.getInt(PrefKeys.ganggingFilterArea,
				1);
		int authType = mSettingMediator.getInt(PrefKeys.ganggingFilterAuthUser,
				3);
		mGenderArea = new ChangeTracker();
		mGenderArea.setLevel(gender);
		mGenderArea.setLastLevel(gender);
		mGenderArea.setCount(num);
		mGenderArea.setLastCount(num);
		mGenderArea.setScore(authType);
		mGenderArea.setLastScore(authType);
	}

	@Override
	protected void initView() {
		mView = (ViewGroup) View.inflate(context,
				R.layout.find_gangging_new_activity, null);
		mGanggingListView = (PullToRefreshListView) findViewById(R.id.ganggingListView);
		mGanggingListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				false, true));
		mGanggingListView.setLoadingDrawable(getResources().getDrawable(
				R.drawable.refresh_arrow));
		o_new_msg = (TextView) findViewById(R.id.o_new_msg);
		o_new_msg.setVisibility(View.GONE);
		o_new_msg.setOnClickListener(this);
		rightView = (TextView) findViewById(R.id.tv_right);
		mGanggingListView.setOnRefreshListener(this);
		mGanggingListView.setMode(Mode.BOTH);
		mBannerView = (BannerView) findViewById(R.id.banner_view);// 显示广告的控件
		mGanggingListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				true, true));
		mGanggingListView.getRefreshableView().setOnScrollListener(
				new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView arg0,
							int arg1) {
						// Idle clears the adapter's second notify flag, and touch scrolling clears
						// the flag that setSpecialEffect sets, so a scroll the user starts cancels
						// the pending update effect.
						switch (arg1) {
						case OnScrollListener.SCROLL_STATE_IDLE:// 滑动停止时
							mGangGingListAdapter
									.setIsNotifyDataChangeSecond(false);
							break;
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 正在滚动
							mGangGingListAdapter
									.setIsNotifyDataChange(false);
							break;
						}

					}

					@Override
					public void onScroll(AbsListView absListView,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
		timeStamp = System.currentTimeMillis();
		lastFirstVisibleItem = 0;

		screeningTextView = (TextView) findViewById(R.id.tv_left);// 左边文本视图
		issueButtonTextView = (TextView) findViewById(R.id.tv_right);// 发布按钮

		mGanggingListView
				.setOnItemClickListener(new OnItemClickListener() {// 列表项点击事件
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// requireLogin returning false means the user may go on; the
								// tapped bean is kept in mCurGangingBean because the group
								// handlers read it later.
								if (!userMediator.requireLogin()) {
									BehaviorStatistics.getInstance(context)
											.addRecord(1, EventNames.clickEncounterCell);
									mCurGangingBean = (GangingBean) parent
											.getItemAtPosition(position);
									if (mCurGangingBean != null) {
										intentToOtherProfileActivity(mCurGangingBean);
									}
								}
							}
						});
		// The uploader gets the user id and the location as they are when the view is built.
		mPicUploader = new PicUploader(this, mUserMediator.getCurrentUserId(),
				ImageTpye.HEADIMAGE, mMapLocMediator.getLocation());

		// initValue must run before the filter view and setScreeningText, since both read
		// mGenderArea.
		initValue();

		mFilterPopupView = new GangGingFilterView(this, mGenderArea, mUserMediator);

		setScreeningText(mGenderArea);
		screeningTextView.setVisibility(View.VISIBLE);
	}

	/* =========================事件处理==========================*/
	public void showHideNewView(final int action) {
		// For REFRESH, a hidden badge slides in from 100 px to the right while fading up, and a
		// badge already showing pulses with scale and rotation to mark another arrival; any other
		// action hides a visible badge and, unless it is LOADING_FIRSTNOREAD, starts the merge of
		// buffered posts.
		if (action == REFRESH) {
			if (!o_new_msg.isShown()) {
				Animator tranFadeInAnim = ObjectAnimator.ofFloat(o_new_msg,
						"translationX", new float[] { 100f, 0f });
				Animator alphaAnim = ObjectAnimator.ofFloat(o_new_msg,
						"alpha", new float[] { 0.5f, 1f });
				AnimatorSet inAnimatorSet = new AnimatorSet();
				inAnimatorSet.playTogether(tranFadeInAnim, alphaAnim);
				inAnimatorSet.setDuration(500);
				inAnimatorSet.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
						o_new_msg.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}
					@Override
					public void onAnimationEnd(Animator arg0) {
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				inAnimatorSet.start();
			} else {
				Animator dingshenScaleXAnim = ObjectAnimator.ofFloat(o_new_msg,
						"scaleX", new float[] { 1f, 1.2f, 1f });
				Animator dingshenScaleYAnim = ObjectAnimator.ofFloat(o_new_msg,
						"scaleY", new float[] { 1f, 1.2f, 1f });
				Animator dingshenRotationAnim = ObjectAnimator.ofFloat(
						o_new_msg, "rotationX", new float[] { 0f, 360f });
				Animator dingshenAlphaAnim = ObjectAnimator.ofFloat(o_new_msg,
						"alpha", new float[] { 0.5f, 1f });
				AnimatorSet dingshenAnimatorSet = new AnimatorSet();
				dingshenAnimatorSet.playTogether(dingshenScaleXAnim,
						dingshenScaleYAnim, dingshenRotationAnim,
						dingshenAlphaAnim);
				dingshenAnimatorSet.setDuration(500);
				dingshenAnimatorSet.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {

					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}
				});
				dingshenAnimatorSet.start();
			}
		} else {
			if (o_new_msg.isShown()) {
				Animator tranFadeOutAnim = ObjectAnimator.ofFloat(o_new_msg,
						"translationX", new float[] { 0f, 200f });
				Animator alphaAnim = ObjectAnimator.ofFloat(o_new_msg, "alpha",
						new float[] { 1f, 0.5f });
				AnimatorSet outAnimatorSet = new AnimatorSet();
				// The alpha fade runs first and the slide follows, each taking 300 ms because the
				// set's duration applies to every child.
				outAnimatorSet.play(tranFadeOutAnim).after(alphaAnim);
				outAnimatorSet.setDuration(300);
				outAnimatorSet.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// End and cancel run the same steps, so the buffer is merged even if the
						// hide animation is interrupted; LOADING_FIRSTNOREAD only hides, because
						// it is the action that follows a merge and must not start another.
						o_new_msg.setVisibility(View.GONE);
						if (action != LOADING_FIRSTNOREAD) {// 刷新处理
							mGanggingListView.setMode(Mode.BOTH);
							mGanggingListView.setOnRefreshing(true);
							mGangGingListAdapter
									.setIsNotifyDataChangeSecond(true);
							// Timing after a tap: 600 ms of hide animation, then 500 ms here, then
							// two more 500 ms waits inside onRefreshFirst, so the buffered posts
							// appear about 2.1 s later.
							addGangGingHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mGangGingListAdapter
											.setIsNotifyDataChangeSecond(false);
									onRefreshFirst(LOADING_FIRSTNOREAD);
								}
							}, 500);
						}
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
						o_new_msg.setVisibility(View.GONE);
						if (action != LOADING_FIRSTNOREAD) {// 刷新处理
							mGanggingListView.setMode(Mode.BOTH);
							mGanggingListView.setOnRefreshing(true);
							mGangGingListAdapter
									.setIsNotifyDataChangeSecond(true);
							addGangGingHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mGangGingListAdapter
											.setIsNotifyDataChangeSecond(false);
									onRefreshFirst(LOADING_FIRSTNOREAD);
								}
							}, 500);
						}
					}
				});
				outAnimatorSet.start();
			}
		}

	}

	private void notifyDataScrollToHead() {
		mGanggingListView.getRefreshableView().smoothScrollToPosition(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.o_new_msg:
			// 0 is none of the load types, so this hides the badge and triggers the merge.
			showHideNewView(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftClick() {
		super.onLeftClick();
		// The publish button and screening label stay hidden while the popup is open;
		// setScreeningText makes both visible again on callback or back press.
		issueButtonTextView.setVisibility(View.GONE);
		mFilterPopupView
				.setCallBack(ComeAcrossActivity.this);
		mFilterPopupView
				.showPopuWindow(rl_title, -rl_title.getHeight());
		if (mGenderArea != null) {
			setScreeningText(mGenderArea);
		}
		screeningTextView.setVisibility(View.GONE);
	}

	@Override
	public void onRightClick() {
		BehaviorStatistics.getInstance(ComeAcrossActivity.this)
				.addRecord(1, EventNames.clickEncounterPublish);
		// Checks run in this order: login, visitor, GPS, a one-second tap guard, the avatar, then
		// the per-user rate limit, and only then the publish thread starts.
		if (!userMediator.requireLogin()) {
			if (mUserMediator.isVisitor()) {
				MyTipsDialog.showLoginTipsDialog(context);
			} else {
				// GPS未开启
				if (!GpsUtil.isGpsEnabled(context)) {
					MyTipsDialog.showGpsTipsDialog(context);
					return;
				}

				long now = System.currentTimeMillis();
				// Taps within 1000 ms of the last accepted tap are ignored; lastClickTime moves
				// only when a tap passes this guard.
				if (now - lastClickTime < 1000)
					return;
				else
					lastClickTime = now;
				// An empty avatar, or one equal to the fixed string literal, opens showTipsDialog
				// so the user can upload an avatar before publishing.
				User user = mUserMediator.getCurrentUser();
				// 没有设置头像
				if (StringUtil.isEmpty(user.getAvatar())
						|| user.getAvatar().equalsIgnoreCase(
								"6b974ec735c3129f")) {
					showTipsDialog();
					return;
				}

				// LTGG holds the time of the user's last successful publish; AddGangGingThread
				// writes it and addGangGingHandler removes it on failure.
				long lastGanggingTime = PreferenceStore
						.getLong(user.getUid(),
								"LTGG", 0);
				long time = System.currentTimeMillis() - lastGanggingTime;
				// The limit is in seconds, and the remaining wait is rounded up to whole minutes;
				// with a limit of 600 s and a post 125,000 ms ago, 475,000 ms remain, which gives
				// 7 full minutes plus 1, so the toast says 8.
				if (time < user.getGanggingLimit() * 1000) {// 时间间隔
					time = user.getGanggingLimit() * 1000 - time;
					time = time % (1000 * 60) == 0 ? time / (1000 * 60)
							: time / (1000 * 60) + 1;
					ToastUtil.showToast(
							String.format("发布太频繁了哦~%d分钟后再来试试吧",
									time), context);
					return;
				} else {
					// 发布
					ProgressDialogHelper.show("请稍后...", context);
					new AddGangGingThread().start();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is fetched here only when the list is missing or empty, so coming back to a filled
		// feed shows no wait dialog.
		screeningTextView.setVisibility(View.VISIBLE);
		// 因为当上次请求到内容之后，又切出该界面再回来时，不应该弹框
		if (mGangGingList == null || mGangGingList != null
				&& mGangGingList.size() == 0) {
			ProgressDialogHelper.show(getString(R.string.common_wait),
					context);// 显示ProgressDialog，获取数据中
			startRefresh();
		}

		if (MainApplication.canPublishGangging) {
			rightView.setText("发布");
			rightView.setVisibility(View.VISIBLE);
		} else {
			rightView.setVisibility(View.GONE);
		}
	}

	private void showTipsDialog() {
		MyTipsDialog dialog = new MyTipsDialog(this,
				R.style.my_tips_dialog);
		dialog.show(getString(R.string.gangging_avatar_tip_dialog_title),
				getString(R.string.gangging_avatar_tip_dialog_message),
				getString(R.string.gangging_avatar_tip_dialog_ok),
				getString(R.string.gangging_avatar_tip_dialog_cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is attached after the picker opens and only stores the new
						// URL on the cached current user; a null URL leaves the avatar as it was.
						mPicUploader.showPickerDialog();
						mPicUploader
								.setListener(new PicUploader.ImageLoadListener() {
									@Override
									public void imageLoaded(String url) {
									}

									@Override
									public void imageLoaded(Bitmap bitmap,
											String url) {
										if (url != null) {
											mUserMediator
													.getCurrentUser()
													.setAvatar(url);
										}
									}
								});
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards picker and camera results so PicUploader can receive the chosen image.
		mPicUploader.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens OtherProfileDialog for the given uid, flagged as coming from the public encounter
	 * feed.
	 */
	private void intentToOtherProfileDialog(String uid) {
		Intent intent = new Intent(this, OtherProfileDialog.class); // 跳转查看这个人的资料页面
		intent.putExtra("FROM_FLAG_KEY", OtherProfileDialog.FROM_GANGGING_PUBLIC);
		intent.putExtra("CONTENT_KEY", uid);
		startActivity(intent);
	}

	/**
	 * 根据筛选的性别设置筛选按钮文字
	 */
	private void setScreeningText(ChangeTracker translate) {
		screeningTextView.setVisibility(View.VISIBLE);
		issueButtonTextView.setVisibility(View.VISIBLE);
		// Level values other than 0, 1 and 2 leave the label text as it was.
		switch (translate.getLevel()) {
		case 0:
			screeningTextView.setText("筛选(女)");
			break;
		case 1:
			screeningTextView.setText("筛选(男)");
			break;
		case 2:
			screeningTextView.setText("筛选");
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshedView = refreshView;
		// Pulling from the top refreshes and pulling from the bottom loads older posts; the view
		// is kept so cleanLoading can end its spinner.
		switch (mRefreshedView.getCurrentMode()) {
		case PULL_FROM_START:
			onRefresh();
			break;
		case PULL_FROM_END:
			onLoadMore();
			break;
		default:
			break;
		}
	}

	/**
	 * After 500 ms this stops the spinner, and if posts are buffered it waits another 500 ms and
	 * merges them only when the adapter reports isAddData; otherwise the buffer is kept for a
	 * later merge.
	 */
	public void onRefreshFirst(int action) {
		addGangGingHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cleanLoading();// 停止加载动画
				if (mReceiverTemp != null && mReceiverTemp.size() > 0) {
					addGangGingHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mGangGingListAdapter != null
									&& mGangGingListAdapter.isAddData()) {
								// The buffer is already newest first, because addGanggingBean
								// inserts at 0, so prepending it as a block keeps the feed in
								// order.
								mGangGingList.addAll(0, mReceiverTemp);
								keepmGangGingListSize();
								// The adapter is told the buffer size before the buffer is
								// cleared; clearing first would report zero new rows.
								mGangGingListAdapter
										.handlerNotifyData(mReceiverTemp.size());
								mReceiverTemp.clear();
								mGanggingListView.setMode(Mode.BOTH);
								showHideNewView(LOADING_FIRSTNOREAD);
							}
						}
					}, 500);
				}
			}
		}, 500);
	}

	/**
	 * Called for a pull from the top, by startRefresh and by initGanggingList; it also reloads the
	 * banner.
	 */
	public void onRefresh() {
		isRefesh = true;
		mBannerView.updateBanner();// 更新广告数据
		startGetGangGingList(ComeAcrossActivity.REFRESH);// 获取第一页的数据
	}

	/**
	 * Runs only when a pushed post has set lastGangingId, which GetGangGingThread then uses as
	 * maxId.
	 */
	public void onLoadMoreNORead() {
		if (StringUtil.isNotEmpty(MainApplication.lastGangingId))
			startGetGangGingList(ComeAcrossActivity.LOADING_FIRSTNOREAD);// 加载第一页的但是没有被读取的数据
	}

	public void onLoadMore() {
		startGetGangGingList(ComeAcrossActivity.LOADING_MORE);// 加载下一页的数据
	}

	@Override
	public void filterCallback(ChangeTracker obj) {

		// The popup's tracker replaces the current one; on a change the list shows its refresh
		// spinner, and after 1 s the spinner stops and both pull directions come back, while the
		// label is updated in every case.
		this.mGenderArea = obj;
		if (mGenderArea.hasChanged()) {
			mGanggingListView.setMode(Mode.PULL_FROM_START);
			mGanggingListView.setOnRefreshing(true);// 设置自动刷新
			addGangGingHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					cleanLoading();// 停止加载动画
					mGanggingListView.setMode(Mode.BOTH);
				}
			}, 1000);
		}
		setScreeningText(mGenderArea);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting on the down event, not the up, handles each back press once; while the popup is
		// open it is closed and the event consumed, and otherwise onKeyDown exits the app.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {// 返回键
			if (mFilterPopupView.isPopuWindowShowing()) {
				mFilterPopupView.dismissPopuWindow();
				setScreeningText(mGenderArea);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void startGetGangGingList(int type) {
		new GetGangGingThread(type).start();
	}

	/**
	 * Completes the spinner of the last pulled view, if one exists, and dismisses any wait dialog.
	 */
	protected void cleanLoading() {
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();// 设置为刷新完成
		}
		ProgressDialogHelper.dismiss();// 结束等待对话框
	}

	private void intentToOtherProfileActivity(GangingBean bean) {// 跳转到个人资料或群组信息页面
		// With openUserProfile set, the profile screen opens by class name with the poster's uid;
		// otherwise the group info is fetched on the shared executor and the result goes to
		// addGangGingHandler as what -1000 or 1000.
		if (MainApplication.openUserProfile) {
			Intent intent = new Intent();
			intent.setClassName("com.belrevex.moca",
					"com.belrevex.moca.view.setting.profile.PersonageProfileActivity");
			intent.putExtra("o_uid", bean.getUid());
			startActivity(intent);
		} else {
			ProgressDialogHelper.show(getString(R.string.loading),
					ComeAcrossActivity.this);// 发送请求中，给用户个提示;
			MainApplication
					.getExecutor()
					.submit(new OGetGroupInfo(bean.getGroup_id(), userMediator.getCurrentUserId()));

		}
	}

	/**
	 * Cached posts are shown at once when present; with no cache, or a cache read that failed, a
	 * loading dialog covers the gap, and a network refresh follows in every case.
	 */
	private void initGanggingList() { // 加载默认的冒泡列表
		List<GangingBean> mGangGingListTemp = null;
		try {
			mGangGingListTemp = mFriendRingMediator
					.getGangGingListFromCache(mUserMediator.getCurrentUserId(),
							INIT_OLDID, mGenderArea.getLevel());
		} catch (MCException e) {
			e.printStackTrace();
		}
		if (mGangGingListTemp != null && mGangGingListTemp.size() != 0) {
			updateGangGingList(REFRESH, mGangGingListTemp);
		} else {
			ProgressDialogHelper.show(getString(R.string.loading), this);// 发送请求中，给用户个提示
		}
		onRefresh();// 请求最新数据
	}

	/**
	 * When scrolled away from the top, it scrolls back and flags the adapter; when already at the
	 * top and no refresh is running, it shows the spinner and refreshes after 1 s.
	 */
	public void setSpecialEffect() {// 刷新列表特效
		if (mGanggingListView != null) {
			if (mGanggingListView.getRefreshableView().getFirstVisiblePosition() != 0) {// 不在第一条数据
				notifyDataScrollToHead();
				mGangGingListAdapter.setIsNotifyDataChange(true);
			} else {
				if (!isRefesh && mGanggingListView != null) {
					mGanggingListView.setMode(Mode.PULL_FROM_START);
					mGanggingListView.setOnRefreshing(true);
					addGangGingHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							cleanLoading();// 停止加载动画
							startRefresh();
							mGanggingListView
									.setMode(Mode.BOTH);
						}
					}, 1000);
				}
			}
		}
	}

	/**
	 * type picks the paging ids: REFRESH sends both empty for the newest page, LOADING_MORE sends
	 * the last loaded item's id as minId for older posts, and LOADING_FIRSTNOREAD sends
	 * lastGangingId as maxId. An unknown location is sent as 0,0. arg1 carries 0 on success or the
	 * MCException code.
	 */
	public class GetGangGingThread extends Thread {
		private int type;

		public GetGangGingThread(int type) {
			this.type = type;
		}

		public void run() {
			String myid = mUserMediator.getCurrentUserId();
			Message message = new Message();
			message.what = type;
			List<GangingBean> list = null;
			String maxId = "";
			String minId = "";
			try {
				LocationInfo locationInfo = mMapLocMediator.getLocation();
				double latitude = 0;
				double longitude = 0;
				if (locationInfo != null) {
					longitude = locationInfo.getLongitude();
					latitude = locationInfo.getLatitude();
				}
				switch (type) {
				case REFRESH:
					list = mFriendRingMediator.getGangGingList(myid, maxId, // 查询的都是MaxId最新的条目
							minId, mGenderArea.getLevel(), latitude,
							longitude, mGenderArea.getScore());
					message.obj = list;
					break;
				case LOADING_MORE:
					minId = "";
					if (mGangGingList != null && mGangGingList.size() > 0) {
						minId = mGangGingList.get(mGangGingList.size() - 1)
								.getId();
					}
					list = mFriendRingMediator.getGangGingList(myid, maxId,
							minId, mGenderArea.getLevel(), latitude,
							longitude, mGenderArea.getScore());
					message.obj = list;
					break;
				case LOADING_FIRSTNOREAD:
					maxId = MainApplication.lastGangingId;
					list = mFriendRingMediator.getGangGingList(myid, maxId,
							minId, mGenderArea.getLevel(), latitude,
							longitude, mGenderArea.getScore());
					message.obj = list;
				default:
					break;
				}
				message.arg1 = 0;
			} catch (MCException e) {
				message.arg1 = e.getCode();
				e.printStackTrace();
			}
			GetGangGingHandler.sendMessage(message);
		}
	}

	/**
	 * A nonzero arg1 shows the error toast, and for REFRESH resets isRefesh so setSpecialEffect
	 * can trigger again; on success the list is applied. The spinner and dialog are cleared either
	 * way.
	 */
	Handler GetGangGingHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();// 结束显示等待对话框
			int type = msg.arg1;
			if (type != 0) {// 有异常错误
				ToastUtil.showErrorToast(msg.arg1, context);
				if (msg.what == REFRESH) {
					isRefesh = false;
				}
			} else
				updateGangGingList(msg.what, (List<GangingBean>) msg.obj);
			int state = msg.what;
			cleanLoading();
		}
	};
	/**
	 * Besides running the delayed UI steps, this handler tells three results apart by what: 1000
	 * means no group info came back, -1000 carries an OGroupInfo, and anything else (0 from
	 * obtainMessage) is a publish result whose arg1 is 0 or an error code.
	 */
	Handler addGangGingHandler = new Handler() {// 发布完状态后修改UI
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			if (msg.what == 1000) {
				ToastUtil.showToast(
						"被群组移除，加入群组失败",
						context);
			} else if (msg.what == -1000) {
				OGroupInfo info = (OGroupInfo) msg.obj;
				// A check value of 1 opens the group chat directly; any other value opens the
				// group profile for the tapped post's group.
				if (info.getCheck() == 1) {
					onEntryGroupChatting(info);
				} else {
					Intent intent = new Intent(context,
							GroupProfileActivity.class);
					intent.putExtra("GROUP_UID",
							mCurGangingBean.getGroup_id());
					startActivity(intent);
				}
			} else {
				if (msg.arg1 == 0) {
					// The new post is shown only when the filter level equals the user's sex or is
					// 2 (any); with the filter at 0 and a user of sex 1 it is not added, but the
					// success toast still shows.
					if (mGenderArea.getLevel() == userMediator.getCurrentUser()
							.getSex() || mGenderArea.getLevel() == 2) {
						GangingBean bean = (GangingBean) msg.obj;
						if (bean != null) {
							mGangGingList.add(0, bean);
							mGangGingListAdapter.notifyMineDataChange(500);
							mGangGingListAdapter.setIsAddGDataFirst(true);
						}
					}
					ToastUtil.showToast("发布成功", context);
				} else {
					// Clearing LTGG on failure stops the rate limit from blocking a retry after a
					// post that never went through.
					PreferenceStore.remove(
							mUserMediator.getCurrentUserId(),
							"LTGG");// 如果发布失败，上次的时间就清除
					ToastUtil.showErrorToast(msg.arg1, context);
				}
				ProgressDialogHelper.dismiss();
			}
		}
	};

	/**
	 * Works out a city from the location, falls back to the user's region, pushes the location to
	 * the server, then publishes and records the publish time.
	 */
	public class AddGangGingThread extends Thread {
		@Override
		public void run() {
			Message msg = addGangGingHandler.obtainMessage();// 发布成功还失败
			try {
				LocationInfo locInfo = mMapLocMediator.getLocation();
				String city = "";
				double lat = 0;
				double lint_ = 0;
				if (locInfo != null) {
					if (!StringUtil.isEmpty(locInfo.getCity()))
						city = locInfo.getCity();
					lat = locInfo.getLatitude();
					lint_ = locInfo.getLongitude();
				}
				// The region is used as the city only when no city is known and the region is not
				// the literal "中国".
				if (StringUtil.isEmpty(city)
						&& !mUserMediator.getCurrentUser().getRegion()
								.equals("中国"))
					city = mUserMediator.getCurrentUser().getRegion();
				if (city == null)
					city = "";
				if (locInfo != null) {// 更新用户的地理位置
					// The address sent to the server joins province and city with no separator,
					// skipping whichever is null.
					StringBuffer address = new StringBuffer();
					if (locInfo.getProvince() != null)
						address.append(locInfo.getProvince());
					if (locInfo.getCity() != null) {
						address.append(locInfo.getCity());
					}
					userMediator.updateLocation(locInfo.getLatitude(),
							locInfo.getLongitude(), address.toString(),
							locInfo.getCityCode());
				}
				GangingBean ganggingBean = mFriendRingMediator.addGangGing(
						mUserMediator.getCurrentUserId(), city, 0, lat, lint_);
				// The timestamp is written only after addGangGing returns without an exception, so
				// failed posts never start the rate limit.
				PreferenceStore.putLong(mUserMediator.getCurrentUserId(),
						"LTGG", System.currentTimeMillis());
				msg.arg1 = 0;
				msg.obj = ganggingBean;
			} catch (MCException e) {
				msg.arg1 = e.getCode();
				e.printStackTrace();
			}
			addGangGingHandler.sendMessage(msg);
		}
	}

	/**
	 * Submitted to the executor as a Runnable, so run executes on a pool thread, not as a separate
	 * started thread; errors are posted back as a dialog dismiss plus an error toast.
	 */
	public class OGetGroupInfo extends Thread {// 拿取群组信息的线程

		private String uid;
		private String group_id;

		public OGetGroupInfo(String group_id, String uid) {
			this.group_id = group_id;
			this.uid = uid;
		}

		@Override
		public void run() {
			try {
				OGroupInfo info = mFriendRingMediator.getOGroupInfo(group_id,
						uid);
				if (info != null) {
					Message msg = addGangGingHandler.obtainMessage();
					msg.what = -1000;
					msg.obj = info;
					addGangGingHandler.sendMessage(msg);
				} else {
					addGangGingHandler.sendEmptyMessage(1000);
				}
			} catch (MCException e) {
				e.printStackTrace();
				final int code = e.getCode();
				addGangGingHandler.post(new Runnable() {
					@Override
					public void run() {
						ProgressDialogHelper.dismiss();
						ToastUtil.showErrorToast(code, context);
					}
				});
			}
		}
	}

	/* ========================更新视图========================= */
	private void updateGangGingList(int loadType, List<GangingBean> gangGingList) {
		// Blacklisted uids are removed from the passed list itself, before it is stored or merged.
		isRefesh = false;
		if (gangGingList != null) {
			String[] blacklist = BlacklistCache.getBlacklist(
					userMediator.getCurrentUserId(), false);// 过滤到黑名单的用户的消息
			if (blacklist != null && blacklist.length > 0) {
				List<String> blackListUidList = Arrays.asList(blacklist);
				Iterator<GangingBean> it = gangGingList.iterator();
				while (it.hasNext()) {
					GangingBean gangingBean = it.next();
					if (blackListUidList.contains(gangingBean.getUid())) {
						it.remove();
					}
				}
			}

			switch (loadType) {
			case REFRESH:
				// The fetched list becomes mGangGingList and is handed to the new adapter, so
				// later add and addAll calls change the list the adapter shows.
				mGangGingList = gangGingList;
				mGangGingListAdapter = new GangGingMNListAdapter(context,
						mGangGingList, mGanggingListView.getRefreshableView(),
						mGenderArea.getLevel(), new GangGingMNListAdapter.CloseHide() {

							@Override
							public void closeHideView() {

							}
						});
				mGangGingListAdapter.lockNotify(1001);
				mGanggingListView.setAdapter(mGangGingListAdapter);
				break;
			// Older posts are appended at the tail; if no REFRESH has stored a list yet, the page
			// is dropped.
			case LOADING_MORE:
				if (mGangGingList != null) {
					mGangGingList.addAll(gangGingList);
					mGangGingListAdapter.notifyMineDataChange(100);
				}
				break;
			// Unread posts go to the head, the list is trimmed to the cap, and the badge is hidden
			// without starting another merge.
			case LOADING_FIRSTNOREAD:
				if (mGangGingList != null) {
					mGangGingList.addAll(0, gangGingList);
					keepmGangGingListSize();
					if (gangGingList != null) {
						mGangGingListAdapter.addReceiverData(gangGingList
								.size());
					}
					mGangGingListAdapter.handlerNotifyData(gangGingList.size());
					showHideNewView(LOADING_FIRSTNOREAD);
				}
				break;
			default:
				break;
			}
		}
	}

	protected void startRefresh() {// 开始刷新
		onRefresh();
	}

	@Override
	protected void initData() {
		// The cached or network list loads first, and only then is the broadcast receiver
		// registered.
		isFirstNewLoad = true;
		initGanggingList();
		registerBroadCast();// 注册广播
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first, non-repeated back press exits the whole application rather than only closing
		// this screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			MainApplication application = (MainApplication) getApplication();
			MainApplication.exitApp();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	class GanggingBroadReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// "com.belrevex.moca.GANGGING" forces a full refresh with a wait dialog. A new-item
			// broadcast records its id and holds the item only while an adapter exists.
			if (intent.getAction().equals("com.belrevex.moca.GANGGING")) {
				ProgressDialogHelper.show(getString(R.string.common_wait),
						context);// 显示ProgressDialog
				startRefresh();
			} else if (intent.getAction().equals(NotificationActions.newGangingDataAction)) { // 对方发出新的偶遇，本人接收
				GangingBean gangingBean = (GangingBean) intent
						.getParcelableExtra("data");
				// The id is recorded even when no adapter exists yet, so onLoadMoreNORead can
				// still fetch from that post later.
				MainApplication.lastGangingId = gangingBean.getId();
				if (mGangGingListAdapter != null) {
					addGanggingBean(gangingBean);
				}
			}
		}
	}

	/**
	 * Holds pushed posts, newest first and capped at KEEP_GANGGING_LIST_SIZE, until onRefreshFirst
	 * merges them into the feed.
	 */
	List<GangingBean> mReceiverTemp = new ArrayList<GangingBean>();
	int pendingCount = 0;

	/**
	 * Buffers the post, tells the adapter about one pending row, and shows or pulses the badge.
	 */
	private void addGanggingBean(final GangingBean gangingBean) {

		mReceiverTemp.add(0, gangingBean);
		mGanggingListView.setMode(Mode.BOTH);
		keepTempReceiverListSize();
		mGangGingListAdapter.addReceiverData(1);
		showHideNewView(REFRESH);// 把通知都了之后显示小红点
		LogUtils.logSingle(gangingBean.toString());

	}

	/**
	 * With 101 buffered posts, one pass removes index 100, the oldest, and leaves 100.
	 */
	private void keepTempReceiverListSize() {
		if (mReceiverTemp.size() > KEEP_GANGGING_LIST_SIZE) {
			while (mReceiverTemp.size() > KEEP_GANGGING_LIST_SIZE) {
				mReceiverTemp.remove(mReceiverTemp.size() - 1);
			}
		} else {
			return;
		}
	}

	/**
	 * Called after every prepend, so adding posts at the head drops the oldest from the tail.
	 */
	private void keepmGangGingListSize() {
		if (mGangGingList.size() > KEEP_GANGGING_LIST_SIZE) {
			while (mGangGingList.size() > KEEP_GANGGING_LIST_SIZE) {
				mGangGingList.remove(mGangGingList.size() - 1);
			}
		} else {
			return;
		}
	}

	/**
	 * Registers the receiver only once; the filter lists only the refresh action.
	 */
	private void registerBroadCast() {
		if (mGanggingBroadReceiver == null) {
			mGanggingBroadReceiver = new GanggingBroadReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.belrevex.moca.GANGGING");
			registerReceiver(mGanggingBroadReceiver, filter);
		}
	}

	/**
	 * The adapter and banner references are dropped and the receiver registered in
	 * registerBroadCast is unregistered.
	 */
	@Override
	protected void onDestroy() {
		mBannerView = null;
		mGangGingListAdapter = null;
		super.onDestroy();
		unregisterReceiver(mGanggingBroadReceiver);
	}

	/**
	 * Returns without opening anything when the info or its chat id is missing; the group name
	 * comes from mCurGangingBean, so this relies on the post tapped last.
	 */
	public void onEntryGroupChatting(OGroupInfo ogroupInfo) {
		Intent intent = new Intent(context, ChattingActivity.class);

		if (ogroupInfo == null || StringUtil.isEmpty(ogroupInfo.getHxID()))
			return;
		else
			intent.putExtra("KEY_CHATUSER", new ChatUserBean(
					ogroupInfo.getHxID(),ogroupInfo.getGroup_id(),
					mCurGangingBean.getGroup_name(),
					ogroupInfo.getGroup_avatar(), 0, VIPLevel.NOTVIP, true, ogroupInfo.getRole()));
		startActivity(intent);
	}
}
