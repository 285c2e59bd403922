/*
 * Binds a list of TLDynamic timeline entries to rows of one inflated layout, choosing by entry
 * type whether the ordinary post, recommended-activity or activity-share sections are shown, and
 * wiring taps to profile, media, activity-profile and comment screens. getView stores the row it
 * is binding in the shared holder and dynamic fields, which setActImageView,
 * imageGridViewSetImage, setPriaseViewAdapter and executeCommentData read, so those helpers only
 * work during a getView call. Praise, flower, comment and delete requests pass through popups to
 * startAddonOperationThread, whose background thread calls a mediator and posts a Message to
 * AddonOperationHandler, which updates the entry at addonPosition on the handler's thread and
 * refreshes the list. DeleteThread and favGroupAct report to DeleteHandler the same way.
 * addonPosition is written before a thread starts because both the thread and the handler read it.
 */
package com.belrevex.moca.view.timeline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.friendRing.CommentReplayList;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TLPraise;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.group.GroupActiveShare;
import com.belrevex.moca.model.groupactivity.ActivityLivePic;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.CommentTextUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ListViewUtils;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.NetworkUtil;
import com.belrevex.moca.util.ShareHelper;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.ShareFlowerActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;
import com.belrevex.moca.view.chatedit.ICommentsEditCallBack;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.dynamic.DynamicIssueService;
import com.belrevex.moca.view.dynamic.PraiseListActivity;
import com.belrevex.moca.view.find.CusDialogView;
import com.belrevex.moca.view.find.CusPopUpWindow;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.groupactivities.GroupActivitiesProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.video.PlayVideoManager;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.belrevex.moca.view.viewimage.ViewImagesLocalActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;
import com.belrevex.moca.view.widget.CommentsDidalog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示时间线动态目的Adapter
 * 
 */
public class TimeLineListAdapter extends BaseAdapter implements FlowerSendViewDimBg.IFlowerSendCallback,
		ICommentsEditCallBack, AddonPopupView.IAddOnsOnClick, CommentDeletePopupView.ICommentDeleteOnClick {
	private int scrollStateIdle;
	/**
	 * Holds the caller's list by reference, so removals made here on deletion also change the list
	 * the caller passed in.
	 */
	private List<TLDynamic> items = null;
	/**
	 * Set to true when getView inflates a new row and to false when it reuses a recycled one.
	 */
	boolean isRecycle;
	private CusPopUpWindow cusPopUpWindow;

	private Context context;
	private ListView listView;
	private ImageManager asyncImageLoader;
	private TimeLine.ShowType showType;
	// video relative
	public PlayVideoManager manager;
	public boolean isInit;
	public int refreshCount;
	/**
	 * The holder of the row getView bound most recently; listeners that read this field at click
	 * time see that row, not necessarily the row that was tapped.
	 */
	DynamicHolder holder;
	/**
	 * Codes returned by getItemViewMineType; all three share the same inflated layout and differ
	 * only in which sections getView makes visible.
	 */
	private static final int TYPE_ITEM = 0; // 普通Item
	private static final int DYNAMIC_ACTIVITY = 1; // 商家动态的Item
	private static final int DYNAMIC_SHARE = 2; // 活动分享的Item
	/**
	 * When true, every successful add-on operation also re-measures the ListView height through
	 * refreshHeight.
	 */
	private boolean personage = false;

	// 商家动态 活动
	private RecommendMediator recommentMediator;
	// 朋友圈
	private FriendRingFacade friendRingMediator;
	// 动态
	private DynamicMediator dynamicMediator;
	// 用户
	private UserMediator userMediator;
	// 设置
	private SettingMediator settingMediator;

	/**
	 * Keeps the passed references and looks each mediator up by its registered name; each cast
	 * throws ClassCastException if the object registered under that name has another type.
	 */
	public TimeLineListAdapter(Context context, ListView listView, List<TLDynamic> items,
			ImageManager asyncImageLoader, TimeLine.ShowType showType, boolean personage) {
		this.context = context;
		this.listView = listView;
		this.items = items;
		this.asyncImageLoader = asyncImageLoader;
		this.showType = showType;
		this.personage = personage;
		recommentMediator = (RecommendMediator) MediatorManager.getInstance().getMediator("RecommentMediator");
		friendRingMediator = (FriendRingFacade) MediatorManager.getInstance().getMediator("FriendRingMediator");
		dynamicMediator = (DynamicMediator) MediatorManager.getInstance().getMediator("DynamicMediator");
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance().getMediator("SettingMediator");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TLDynamic getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids of later entries shift down by one whenever an
		// entry is removed.
		return position;
	}

	/**
	 * Checks dynamic_share first, then dynamic_activity, and maps every other type (auth, hot,
	 * image, video, scene) to TYPE_ITEM. It does not override BaseAdapter's getItemViewType, so
	 * the ListView treats every row as one view type and may hand any recycled row to any entry,
	 * which is why getView resets each section's visibility on every call.
	 */
	public int getItemViewMineType(int position) {
		TLDynamic mItem = getItem(position);
		if (mItem.getType() == TLDynamic.dynamic_share) {
			return DYNAMIC_SHARE;
		} else {
			return mItem.getType() == TLDynamic.dynamic_activity ? DYNAMIC_ACTIVITY : TYPE_ITEM;
		}
	}

	/**
	 * Shows a two-entry list; choosing index 0 puts the text on the clipboard through
	 * android.text.ClipboardManager, and any other choice just closes the dialog.
	 */
	private void showClipDialog(final String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(new String[] { "复制", "取消" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					ClipboardManager clipboardManager = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(text);
					break;
				default:
					break;
				}
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewMineType(position);
		holder = null;

		long startNanos = System.nanoTime();
		// The entry is kept in a field rather than a local so the helper methods called below can
		// read it without a parameter.
		dynamic = items.get(position);

		LogUtil.error(getClass(), convertView == null ? "空" : "非空");
		if (convertView == null) {
			holder = new DynamicHolder();
			isRecycle = true;
			// With no parent given, the root element's layout_ attributes from the XML are not
			// applied to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.timeline_ring_list_item, null);

			holder.mHotRView = (ImageView) convertView.findViewById(R.id.hot_image);

			// Nine praise avatar slots, matching the cap of nine avatars that setPriaseViewAdapter
			// applies.
			holder.praiseAvatar[0] = (ImageView) convertView.findViewById(R.id.avatarImageView_praise_one);
			holder.praiseAvatar[1] = (ImageView) convertView.findViewById(R.id.avatarImageView_praise_two);
			holder.praiseAvatar[2] = (ImageView) convertView.findViewById(R.id.avatarImageView_praise_three);
			holder.praiseAvatar[3] = (ImageView) convertView.findViewById(R.id.avatarImageView_praise_four);
			holder.praiseAvatar[4] = (ImageView) convertView.findViewById(R.id.avatarImageView_praise_five);
			holder.praiseAvatar[5] = (ImageView) convertView.findViewById(R.id.avatarImageView_praise_six);
			holder.praiseAvatar[6] = (ImageView) convertView.findViewById(R.id.avatarImageView_praise_seven);
			holder.praiseAvatar[7] = (ImageView) convertView.findViewById(R.id.avatarImageView_praise_eight);
			holder.praiseAvatar[8] = (ImageView) convertView.findViewById(R.id.avatarImageView_praise_nine);
			holder.morePraise = (TextView) convertView.findViewById(R.id.morePraise);
			holder.divide_line = convertView.findViewById(R.id.divide_line);
			holder.authText = (TextView) convertView.findViewById(R.id.authText);
			holder.circle_act_tlayout = (LinearLayout) convertView.findViewById(R.id.circle_act_tlayout);
			// 活动分享
			holder.activityshareDynamic = (LinearLayout) convertView.findViewById(R.id.dynamicShare);
			holder.common_all_view = (LinearLayout) convertView.findViewById(R.id.common_all_view);
			holder.commentButton_act = (ImageButton) convertView.findViewById(R.id.commentButton_act);
			holder.head_margin_view = convertView.findViewById(R.id.head_margin_view);
			holder.circle_title_nicklayout = (RelativeLayout) convertView.findViewById(R.id.circle_title_nicklayout);

			holder.share_act_title = (TextView) convertView.findViewById(R.id.share_act_title);
			// 头像
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			// 昵称
			holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickNameTextView);
			holder.vipImageView = (ImageView) convertView.findViewById(R.id.vipImageView);
			// 文本内容
			holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			// 视频内容
			holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.videoLayout);
			holder.videoImageView = (ImageView) convertView.findViewById(R.id.videoImageView);
			// 图片内容
			holder.imageGridView = (LinearLayout) convertView.findViewById(R.id.imageGridView);
			// The nine grid cells are looked up inside imageGridView; imageGridViewSetImage shows
			// as many of them as there are file names.
			holder.gridView[0] = (ImageView) (holder.imageGridView.findViewById(R.id.timeline_gViewone));
			holder.gridView[1] = (ImageView) (holder.imageGridView.findViewById(R.id.timeline_gViewtwo));
			holder.gridView[2] = (ImageView) (holder.imageGridView.findViewById(R.id.timeline_gViewthree));
			holder.gridView[3] = (ImageView) (holder.imageGridView.findViewById(R.id.timeline_gViewfour));
			holder.gridView[4] = (ImageView) (holder.imageGridView.findViewById(R.id.timeline_gViewfive));
			holder.gridView[5] = (ImageView) (holder.imageGridView.findViewById(R.id.timeline_gViewsix));
			holder.gridView[6] = (ImageView) (holder.imageGridView.findViewById(R.id.timeline_gViewseven));
			holder.gridView[7] = (ImageView) (holder.imageGridView.findViewById(R.id.timeline_gVieweight));
			holder.gridView[8] = (ImageView) (holder.imageGridView.findViewById(R.id.timeline_gViewnine));

			// 地点
			holder.locationTextView = (TextView) convertView.findViewById(R.id.locationTextView);
			// 时间
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.deleteTextView = (TextView) convertView.findViewById(R.id.delete_textview);
			// 认证图标
			holder.authedImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
			// 重发视频
			holder.resendButton = (Button) convertView.findViewById(R.id.button_resend);
			// 删除视频
			holder.deleteButton = (Button) convertView.findViewById(R.id.button_del);
			// button Layout
			holder.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.layout_button);
			// 图片内容单张
			holder.singleImageview = (ImageView) convertView.findViewById(R.id.singleImageView);
			// 时间和地点
			holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.timeLayout);
			holder.fromActivityLive = (TextView) convertView.findViewById(R.id.fromActivityLive);

			// 推荐活动
			holder.actvityDetail = (LinearLayout) convertView.findViewById(R.id.actvityDetail);
			holder.circleActRecommend = (TextView) convertView.findViewById(R.id.circle_act_recommend);
			holder.circleActNickname = (TextView) convertView.findViewById(R.id.circle_act_nickname);
			holder.avatarCircleActRd = (ImageView) convertView.findViewById(R.id.avatarImageView_circle_act_recommend);
			holder.nickNameCircleActRd = (TextView) convertView.findViewById(R.id.nickName_textView_circle_act_recommend);
			holder.dateCircleActRd = (TextView) convertView.findViewById(R.id.data_text_circle_act_recommend);
			holder.timeCircleActRd = (TextView) convertView.findViewById(R.id.time_text_circle_act_recommend);
			holder.locationCircleActRd = (TextView) convertView.findViewById(R.id.location_text_circle_act_recommend);

			// Six live-picture slots, matching the six-iteration loop in setActImageView.
			holder.recommendActLivePic[0] = (ImageView) convertView.findViewById(R.id.recommend_act_live_pic_one);
			holder.recommendActLivePic[1] = (ImageView) convertView.findViewById(R.id.recommend_act_live_pic_two);
			holder.recommendActLivePic[2] = (ImageView) convertView.findViewById(R.id.recommend_act_live_pic_three);
			holder.recommendActLivePic[3] = (ImageView) convertView.findViewById(R.id.recommend_act_live_pic_four);
			holder.recommendActLivePic[4] = (ImageView) convertView.findViewById(R.id.recommend_act_live_pic_five);
			holder.recommendActLivePic[5] = (ImageView) convertView.findViewById(R.id.recommend_act_live_pic_six);
			holder.checkActLivePicTv = (TextView) convertView.findViewById(R.id.check_act_live_pic_tv);
			holder.circleActUpdateTime = (TextView) convertView.findViewById(R.id.circle_act_recommend_update_time);

			holder.dsshareUser = (TextView) convertView.findViewById(R.id.dsshareUser);
			holder.dShareIcon = (ImageView) convertView.findViewById(R.id.dShareIcon);
			holder.dsActivityName = (TextView) convertView.findViewById(R.id.dsActivityName);
			holder.dsActivityContent = (TextView) convertView.findViewById(R.id.dsActivityContent);
			// 评论按钮
			holder.commentButton = (ImageButton) convertView.findViewById(R.id.commentButton);
			// add several Layout
			holder.addOnLayout = (LinearLayout) convertView.findViewById(R.id.addOnLayout);
			holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
			holder.spliteImageView = (ImageView) convertView.findViewById(R.id.spliteImageView);
			holder.moreCommentLayout = (RelativeLayout) convertView.findViewById(R.id.timeline_more_layout);
			holder.timeline_more_txt = (TextView) convertView.findViewById(R.id.timeline_more_txt);

			// Five comment rows; executeCommentData shows at most this many comments.
			holder.commentlayout[0] = (RelativeLayout) convertView.findViewById(R.id.comment_Layoutone);
			holder.commentlayout[1] = (RelativeLayout) convertView.findViewById(R.id.comment_Layouttwo);
			holder.commentlayout[2] = (RelativeLayout) convertView.findViewById(R.id.comment_Layoutthree);
			holder.commentlayout[3] = (RelativeLayout) convertView.findViewById(R.id.comment_Layoutfour);
			holder.commentlayout[4] = (RelativeLayout) convertView.findViewById(R.id.comment_Layoutfive);

			// Each comment row repeats the ids contentTextView and comment_time, so they are
			// looked up inside that row to avoid getting the post's own contentTextView.
			holder.commentTxt[0] = (TextView) holder.commentlayout[0].findViewById(R.id.contentTextView);
			holder.commentTime[0] = (TextView) holder.commentlayout[0].findViewById(R.id.comment_time);

			holder.commentTxt[1] = (TextView) holder.commentlayout[1].findViewById(R.id.contentTextView);
			holder.commentTime[1] = (TextView) holder.commentlayout[1].findViewById(R.id.comment_time);

			holder.commentTxt[2] = (TextView) holder.commentlayout[2].findViewById(R.id.contentTextView);
			holder.commentTime[2] = (TextView) holder.commentlayout[2].findViewById(R.id.comment_time);

			holder.commentTxt[3] = (TextView) holder.commentlayout[3].findViewById(R.id.contentTextView);
			holder.commentTime[3] = (TextView) holder.commentlayout[3].findViewById(R.id.comment_time);

			holder.commentTxt[4] = (TextView) holder.commentlayout[4].findViewById(R.id.contentTextView);
			holder.commentTime[4] = (TextView) holder.commentlayout[4].findViewById(R.id.comment_time);

			// The holder is stored on the row so a recycled convertView gives back its looked-up
			// views without new findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (DynamicHolder) convertView.getTag();
			isRecycle = false;
		}

		if (position == 0) {
			// INVISIBLE keeps the divider's space on the first row while hiding the line; later
			// rows show it.
			holder.divide_line.setVisibility(View.INVISIBLE);
		} else {
			holder.divide_line.setVisibility(View.VISIBLE);
		}

		// Share entries hide the author header and post text; other types turn them back on
		// because a reused row may come from a share entry.
		if (viewType == DYNAMIC_SHARE) {
			holder.circle_title_nicklayout.setVisibility(View.GONE);
			holder.contentTextView.setVisibility(View.GONE);
		} else {
			holder.circle_title_nicklayout.setVisibility(View.VISIBLE);
			holder.contentTextView.setVisibility(View.VISIBLE);
		}

		// Ordinary and share entries use the common section and hide the activity section; share
		// entries also hide the single image, grid and video parts that the shared content
		// replaces.
		if (viewType == TYPE_ITEM || viewType == DYNAMIC_SHARE) {
			holder.circle_act_tlayout.setVisibility(View.GONE);
			holder.common_all_view.setVisibility(View.VISIBLE);
			if (viewType == DYNAMIC_SHARE) {
				holder.activityshareDynamic.setVisibility(View.VISIBLE);
				holder.singleImageview.setVisibility(View.GONE);
				holder.imageGridView.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.circle_title_nicklayout.setVisibility(View.GONE);
			} else {
				holder.activityshareDynamic.setVisibility(View.GONE);
			}
			holder.head_margin_view.setVisibility(View.GONE);
		} else {
			// Activity entries use the activity section instead; a reStatus of 1 also shows the
			// top margin view, and any other value hides it.
			if (viewType == DYNAMIC_ACTIVITY) {
				holder.circle_act_tlayout.setVisibility(View.VISIBLE);
				holder.common_all_view.setVisibility(View.GONE);
				if (dynamic.getReStatus() == 1) {
					holder.head_margin_view.setVisibility(View.VISIBLE);
				} else {
					holder.head_margin_view.setVisibility(View.GONE);
				}
			}
		}

		// Recommended-activity content: detail tap, recommend-cancel link when reStatus is 1,
		// organiser info, live pictures and the more-pictures link.
		if (viewType == DYNAMIC_ACTIVITY) {
			holder.actvityDetail.setOnClickListener(new OnMyClickListener(TimeLineClickType.ACTIVITYDETAIL, position));
			if (dynamic.getReStatus() == 1) { // 推荐状态
				holder.circleActRecommend.setVisibility(View.VISIBLE);
				// 设置取消推荐点击事件
				holder.circleActRecommend.setOnClickListener(new OnMyClickListener(TimeLineClickType.RECOMMEND,
						position));
			} else { // 取消推荐状态
				holder.circleActRecommend.setVisibility(View.GONE);
			}
			holder.circleActNickname.setText(dynamic.getCircleActNickname());
			asyncImageLoader.displayAvatar(getImageUrl(dynamic.getAvatarCircleActRd()), holder.avatarCircleActRd);
			holder.nickNameCircleActRd.setText(ExpressionUtil.getExpressionString(MainApplication.appContext,
					dynamic.getNickNameCircleActRd(), false));
			holder.dateCircleActRd.setText(dynamic.getDateCircleActRd());
			holder.timeCircleActRd.setText(dynamic.getTimeCircleActRd());
			holder.locationCircleActRd.setText(dynamic.getLocationCircleActRd());
			setActImageView(position);
			holder.checkActLivePicTv.setOnClickListener(new OnMyClickListener(TimeLineClickType.CHECKMORELIVEPIC,
					position));
			holder.circleActUpdateTime.setText(dynamic.getCircleActRdUpTime());
		} else if (viewType == DYNAMIC_SHARE) {
			holder.dsshareUser.setText(ExpressionUtil.getExpressionString(MainApplication.appContext,
					dynamic.getNickname(), false));
			holder.activityshareDynamic.setOnClickListener(new OnMyClickListener(TimeLineClickType.ACTIVITYSHARE,
					position));
			// The share icon comes from the first file name, so a share entry needs a non-empty
			// file list or this line throws.
			asyncImageLoader.displayAvatar(getImageUrl(dynamic.getFileNames()[0]), holder.dShareIcon);
			String sContent = dynamic.getContent();
			holder.share_act_title.setText(ExpressionUtil.getExpressionString(MainApplication.appContext, sContent,
					false));
			holder.dsActivityName.setText(ExpressionUtil.getExpressionString(MainApplication.appContext,
					dynamic.getDsActivityName(), false));
			holder.dsActivityContent.setText(ExpressionUtil.getExpressionString(MainApplication.appContext,
					dynamic.getDsActivityContent(), false));
		} else {
			// Auth and hot entries get a one-line caption that differs between the two types;
			// every other type hides it.
			if ((dynamic.getType() == TLDynamic.dynamic_auth) || (dynamic.getType() == TLDynamic.DYNAMIC_HOT)) {
				holder.authText.setVisibility(View.VISIBLE);
				if (dynamic.getType() == TLDynamic.dynamic_auth) {
					holder.authText.setText("通过了视频认证");
				} else {
					holder.authText.setText("获得了一个排名");
				}
			} else {
				holder.authText.setVisibility(View.GONE);
			}

			// An empty content hides the text view; it was made visible above for all non-share
			// types, so a reused row does not keep stale visibility.
			if (StringUtil.isNotEmpty(dynamic.getContent())) {
				holder.contentTextView.setText(ExpressionUtil.getExpressionString(MainApplication.appContext,
						dynamic.getContent(), false));
			} else {
				holder.contentTextView.setVisibility(View.GONE);
			}

			// 文本内容长按复制
			final String contentStr = dynamic.getContent();
			// The captured contentStr is the value at binding time, so a later rebind with another
			// entry installs a new listener with that entry's text.
			holder.contentTextView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showClipDialog(contentStr);
					return false;
				}

			});

			if ((dynamic.getType() == TLDynamic.IMAGE_TYPE) || (dynamic.getType() == TLDynamic.dynamic_scene)) { // 图片
				// 活动现场
				holder.videoLayout.setVisibility(View.GONE);
				// Exactly one file uses the single ImageView; any other count, including zero,
				// goes to the grid, where zero leaves all nine cells hidden.
				if (dynamic.getFileNames().length == 1) {// 一张图片
					holder.singleImageview.setVisibility(View.VISIBLE);
					holder.imageGridView.setVisibility(View.GONE);
					// The single image is sized to width from index 0 and height from index 1 of
					// the size array, but only when index 0 parses to a number above zero;
					// otherwise the current layout params stay as they are.
					if ((dynamic.getImageSizes() != null) && StringUtil.isNotEmpty(dynamic.getImageSizes()[0])
							&& (Integer.parseInt(dynamic.getImageSizes()[0]) > 0)) {
						ViewGroup.LayoutParams params = holder.singleImageview.getLayoutParams();
						params.width = Integer.parseInt(dynamic.getImageSizes()[0]);
						params.height = Integer.parseInt(dynamic.getImageSizes()[1]);
						holder.singleImageview.setLayoutParams(params);
					}
					// The placeholder is set first so a recycled row does not keep showing the
					// previous entry's picture while the new one loads.
					holder.singleImageview.setImageResource(R.drawable.avatar_bg);
					if (dynamic.isLocal()) {
						String url = dynamic.getFileNames()[0];
						if (dynamic.getFileNames()[0].startsWith(File.separator)) {
							url = "file://" + dynamic.getFileNames()[0];
						}
						asyncImageLoader.displayAvatar(url, holder.singleImageview);
					} else {
						asyncImageLoader.displayAvatar(getImageUrl(dynamic.getFileNames()[0]), holder.singleImageview);
					}
					// 绑定点击事件
					holder.singleImageview.setOnClickListener(new OnMyClickListener(TimeLineClickType.IMAGESINGLE,
							position));
				} else {
					holder.singleImageview.setVisibility(View.GONE);
					holder.imageGridView.setVisibility(View.VISIBLE);
					imageGridViewSetImage(position);
				}
			} else {
				// Video and auth entries show the video thumbnail, and tapping it goes to the
				// VIDEO branch of OnMyClickListener.
				if ((dynamic.getType() == TLDynamic.VIDEO_TYPE) || (dynamic.getType() == TLDynamic.dynamic_auth)) { // 显示视频imageview
					holder.singleImageview.setVisibility(View.GONE);
					holder.imageGridView.setVisibility(View.GONE);
					holder.videoLayout.setVisibility(View.VISIBLE);
					holder.videoImageView.setOnClickListener(new OnMyClickListener(TimeLineClickType.VIDEO, position));

					// An unsent local video gets a thumbnail built from the file itself on this
					// thread while the row is bound.
					if (dynamic.isLocal()) {
						// 本地缩略图
						holder.videoImageView.setImageDrawable(new BitmapDrawable(BitmapUtil.createThumbnail(
								dynamic.getFileNames()[0], 100, 100, dynamic.getThumbTime())));
					} else {
						// dynamic_auth（视频认证）远程地址需要直接显示
						if (dynamic.getType() == TLDynamic.dynamic_auth) {
							// dynamic_auth remote items show the avatar as the video thumbnail.
							asyncImageLoader.displayAvatar(dynamic.getAvatar(), holder.videoImageView);
						} else {
							// Remote video thumbnails use the same reduced-size image name as
							// other remote pictures.
							asyncImageLoader.displayAvatar(getImageUrl(dynamic.getFileNames()[0]),
									holder.videoImageView);
						}
					}
				} else if (dynamic.getType() == TLDynamic.DYNAMIC_HOT) {
					holder.singleImageview.setVisibility(View.GONE);
					holder.imageGridView.setVisibility(View.GONE);
					holder.videoLayout.setVisibility(View.GONE);
					holder.mHotRView.setVisibility(View.VISIBLE);
					asyncImageLoader.displayAvatar(dynamic.getFile_name_small(), holder.mHotRView);
					holder.mHotRView.setOnClickListener(new OnMyClickListener(TimeLineClickType.MHOTVIEW, position));
				} else {
					holder.singleImageview.setVisibility(View.GONE);
					holder.imageGridView.setVisibility(View.GONE);
					holder.videoLayout.setVisibility(View.GONE);
				}
			}

			holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(MainApplication.appContext,
					dynamic.getNickname(), false));
			if (dynamic.getIsAuth() == 1) {
				holder.authedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.authedImageView.setVisibility(View.GONE);
			}
			// The VIP mark is driven by the entry's vip_level converted through VIPLevel.valueOf.
			VIPShowUtils.showVipMark(VIPLevel.valueOf(dynamic.getVip_level()), holder.vipImageView);

			if (dynamic.getIsAuth() == 1) {
				holder.authedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.authedImageView.setVisibility(View.GONE);
			}
		}

		// Set for every view type, since a recycled row may have shown the hot image for an
		// earlier entry.
		if (dynamic.getType() == TLDynamic.DYNAMIC_HOT) {
			holder.mHotRView.setVisibility(View.VISIBLE);
		} else {
			holder.mHotRView.setVisibility(View.GONE);
		}

		// 日期，地点和时间 活动最新动态没有日期
		if (dynamic.getType() != TLDynamic.dynamic_activity) {
			// A blank location hides its view; a non-blank one is trimmed before display.
			if (StringUtil.isEmpty(dynamic.getLocation())) {
				holder.locationTextView.setVisibility(View.GONE);
			} else {
				holder.locationTextView.setVisibility(View.VISIBLE);
				holder.locationTextView.setText(StringUtil.trimOrEmpty(dynamic.getLocation()));
			}
			// With a null input time the time view is not written, so it keeps whatever text the
			// row already had.
			if (dynamic.getInputTime() != null) {
				holder.timeTextView.setText(DateUtil.formatTime(dynamic.getInputTime()));
			}
		}

		// 头像
		asyncImageLoader.displayImage(dynamic.getAvatar(), holder.avatarImageView);
		holder.avatarImageView.setOnClickListener(new OnMyClickListener(TimeLineClickType.AVATAR, position));

		// 如果是自身的动态，显示删除按钮
		holder.buttonLayout.setVisibility(View.GONE);
		// Only the current user's own entries get the delete link, which asks for confirmation and
		// then deletes through DeleteThread.
		if (dynamic.isSelfDynamic(userMediator.getCurrentUserId())) {
			holder.deleteTextView.setVisibility(View.VISIBLE);
			holder.deleteTextView.setOnClickListener(new OnFailedItemClickListener(TimeLineClickType.DELETE, position));
		} else {
			holder.deleteTextView.setVisibility(View.GONE);
		}

		goneCommentView();

		// 点赞和评论的显示
		List<TLComment> commentList = dynamic.getCommentsList();
		List<TLPraise> praiseList = dynamic.getPraiseList();
		int commentSize = commentList.size();
		int izeParize = praiseList.size();

		holder.moreCommentLayout.setVisibility(View.GONE);
		// When comment_num is above five the "view all N comments" link is shown, because at most
		// five comment rows are filled.
		if (praiseList != null && izeParize > 0 && commentList != null && commentSize > 0) {
			holder.addOnLayout.setVisibility(View.VISIBLE);
			holder.praiseLayout.setVisibility(View.VISIBLE);
			holder.spliteImageView.setVisibility(View.VISIBLE);
			// set Adapter
			setPriaseViewAdapter(context, dynamic.getPraiseList(), asyncImageLoader, dynamic, dynamic.getPraise_num());
			if (dynamic.getComment_num() > 5 && commentList.size() > 0) {
				executeCommentData(position, commentList);
				holder.moreCommentLayout.setVisibility(View.VISIBLE);
				if (holder.timeline_more_txt != null) {
					holder.timeline_more_txt.setText("查看全部" + dynamic.getComment_num() + "条评论");
				}
			} else {
				executeCommentData(position, commentList);
				holder.moreCommentLayout.setVisibility(View.GONE);
			}
		} else if (praiseList != null && izeParize > 0) { // 赞不为空，评论列表为空
			holder.addOnLayout.setVisibility(View.VISIBLE);
			holder.praiseLayout.setVisibility(View.VISIBLE);
			holder.spliteImageView.setVisibility(View.GONE);
			setPriaseViewAdapter(context, praiseList, asyncImageLoader, dynamic, dynamic.getPraise_num());
			executeCommentData(position, commentList);
		} else if (commentList != null && commentSize > 0) {// 赞为空，评论列表不为空
			holder.addOnLayout.setVisibility(View.VISIBLE);
			holder.praiseLayout.setVisibility(View.GONE);
			holder.spliteImageView.setVisibility(View.GONE);
			if (dynamic.getComment_num() > 5 && commentList.size() > 0) {
				executeCommentData(position, commentList);
				holder.moreCommentLayout.setVisibility(View.VISIBLE);
				if (holder.timeline_more_txt != null) {
					holder.timeline_more_txt.setText("查看全部" + dynamic.getComment_num() + "条评论>>");
				}
			} else {
				executeCommentData(position, commentList);
				holder.moreCommentLayout.setVisibility(View.GONE);
			}
		} else {
			// Neither praises nor comments: the whole add-on area is hidden, so its children need
			// no reset.
			holder.addOnLayout.setVisibility(View.GONE);
		}

		// The listener keeps the entry object itself, not its position, so it still opens the same
		// entry after the list shifts.
		holder.moreCommentLayout.setOnClickListener(new CheckMoreListener(dynamic));
		holder.commentButton.setOnClickListener(new OnMyClickListener(TimeLineClickType.ADDONS, position));
		holder.commentButton_act.setOnClickListener(new OnMyClickListener(TimeLineClickType.ADDONS, position));
		// dynamic_scene runs after the image binding above, so its picture URL and ACTIVITYSCENE
		// listener replace the IMAGESINGLE ones.
		if ((dynamic.getType() == TLDynamic.dynamic_scene) && (holder.fromActivityLive != null)) {
			holder.fromActivityLive.setVisibility(View.VISIBLE);
			// Html.fromHtml renders the activity name in the given colour inside the caption.
			String act = "来自<font color='#246183'>" + dynamic.getActName() + "</font>活动现场";
			holder.fromActivityLive.setText(Html.fromHtml(act));
			asyncImageLoader.displayAvatar(getImageUrl(dynamic.getFileNames()[0]), holder.singleImageview);
			holder.singleImageview.setOnClickListener(new OnMyClickListener(TimeLineClickType.ACTIVITYSCENE, position));
			holder.fromActivityLive.setOnClickListener(new OnMyClickListener(TimeLineClickType.ACTIVITYSCENE, position));
		} else if (holder.fromActivityLive != null) {
			holder.fromActivityLive.setVisibility(View.GONE);
		}
		// 上传中和上传失败的按钮处理
		if (dynamic.isLocal() && !dynamic.isPublicComplete()) {
			holder.buttonLayout.setVisibility(View.VISIBLE);
			holder.commentButton.setVisibility(View.GONE);
			holder.deleteTextView.setVisibility(View.GONE);
			// While sending, delete is hidden but keeps its space and resend becomes a
			// non-clickable status label; OnFailedItemClickListener also checks this label text
			// before resending.
			if (dynamic.isSending()) {
				holder.deleteButton.setVisibility(View.INVISIBLE);
				holder.resendButton.setText("发送中");
				holder.resendButton.setClickable(false);
			} else {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.resendButton.setText("重新发送");
				holder.resendButton.setClickable(true);
				// 绑定点击事件
				holder.resendButton.setOnClickListener(new OnFailedItemClickListener(TimeLineClickType.RESEND, position));
				holder.deleteButton.setOnClickListener(new OnFailedItemClickListener(TimeLineClickType.DELETE_LOCAL,
						position));
			}
		} else {
			holder.commentButton.setVisibility(View.VISIBLE);
		}
		long endNanos = System.nanoTime();
		long used = (endNanos - startNanos) / 1000;

		return convertView;
	}

	/**
	 * 获取中等图片地址
	 * 
	 * @param url
	 * @return
	 */
	private String getImageUrl(String url) {
		// Replaces every ".jpg" in the URL, for example "p/a.jpg" becomes "p/a_150.jpg"; a URL
		// without ".jpg" is returned unchanged.
		return url.replace(".jpg", "_150.jpg");
	}

	// 赞的View

	/**
	 * 设置点赞列表的信息
	 * 
	 * @param context
	 * @param ary
	 * @param asyncImageLoader2
	 * @param dynamic
	 */
	private void setPriaseViewAdapter(final Context context, List<TLPraise> ary, ImageManager asyncImageLoader2,
			final TLDynamic dynamic, final int praise_num) {
		// nPraise is how many avatars to show: above nine praises the total is shown in morePraise
		// and avatars are capped at nine, for example 12 praises gives nine avatars plus "12";
		// otherwise it is the size of the list passed in.
		int nPraise = 0;
		if (praise_num > 9) {
			holder.morePraise.setVisibility(View.VISIBLE);
			holder.morePraise.setText(praise_num + "");
			// Opens the full praise list for this entry, passing the id, type and total as string
			// extras, unless navigateToLogin sends the user to log in first.
			holder.morePraise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (userMediator != null) {
						if (!userMediator.navigateToLogin(context)) {
							Intent i = new Intent(context, PraiseListActivity.class);
							i.putExtra("P_DYNAMICDID", dynamic.getDid());
							i.putExtra("P_DYNAMICTYPE", dynamic.getType() + "");
							i.putExtra("IS_PRAISE_NUM", praise_num + "");
							context.startActivity(i);
						}
					}
				}
			});
			nPraise = 9;
		} else {
			holder.morePraise.setVisibility(View.GONE);
			nPraise = ary.size();
		}

		// Slots at or beyond nPraise are hidden, for example nPraise 3 shows slots 0 to 2 and
		// hides slots 3 to 8.
		for (int i = 0; i < 9; i++) {
			if (i > nPraise - 1) {
				holder.praiseAvatar[i].setVisibility(View.GONE);
			} else {
				final TLPraise mTlPraise = ary.get(i);
				holder.praiseAvatar[i].setVisibility(View.VISIBLE);
				String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(mTlPraise.getUid(), mTlPraise.getAvatar());
				// The URL is stored as the view's tag before loading, tying the ImageView to the
				// avatar it should show.
				holder.praiseAvatar[i].setTag(avatarUrl);

				asyncImageLoader2.displayImageAt(avatarUrl, holder.praiseAvatar[i], R.drawable.avatar_default);
				// Each visible avatar opens the profile of the user who gave that praise.
				holder.praiseAvatar[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (userMediator != null) {
							if (!userMediator.navigateToLogin(context)) {
								Intent i = new Intent(context, PersonageProfileActivity.class);
								i.putExtra("o_uid", mTlPraise.getUid());
								context.startActivity(i);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 设置推荐活动的现场图片
	 * 
	 * @param position
	 */
	private void setActImageView(int position) {
		// Shows one live picture per list entry up to six and hides the remaining slots; a null
		// list hides all six.
		List<ActivityLivePic> actPicS = dynamic.getActPicS();
		for (int i = 0; i < 6; i++) {
			if (actPicS != null && i < actPicS.size()) {
				holder.recommendActLivePic[i].setImageResource(R.drawable.avatar_bg);
				asyncImageLoader.displayAvatar(getImageUrl(actPicS.get(i).getFile_url()), holder.recommendActLivePic[i]);
				holder.recommendActLivePic[i].setVisibility(View.VISIBLE);
				holder.recommendActLivePic[i].setOnClickListener(new OnMyClickListener(
						TimeLineClickType.ACTIVITYDETAILPIC, position));
			} else {
				holder.recommendActLivePic[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置九宫格图片
	 * 
	 * @param position
	 */
	private void imageGridViewSetImage(int position) {
		// Fills up to nine cells; each cell's listener gets its index as sonPosition, which the
		// IMAGEGRID branch passes as the viewer's starting index.
		String[] fileNames = dynamic.getFileNames();
		for (int i = 0; i < 9; i++) {
			if (fileNames != null && i < fileNames.length) {
				holder.gridView[i].setVisibility(View.VISIBLE);
				holder.gridView[i].setImageResource(R.drawable.avatar_bg);
				holder.gridView[i].setOnClickListener(new OnMyClickListener(TimeLineClickType.IMAGEGRID, position, i));
				if (items.get(position).isLocal()) {
					String url = fileNames[i];
					if (fileNames[i].startsWith(File.separator)) {
						url = "file://" + fileNames[i];
					}
					asyncImageLoader.displayAvatar(url, holder.gridView[i]);
				} else {
					asyncImageLoader.displayAvatar(getImageUrl(fileNames[i]), holder.gridView[i]);
				}
			} else {
				holder.gridView[i].setVisibility(View.GONE);
			}
		}
	}

	public void goneCommentView() {

	}

	/**
	 * The entry getView is binding, set at the start of each getView call and read by the helper
	 * methods; OnMyItemClickListener also reads it when opening a scene entry.
	 */
	private TLDynamic dynamic;

	/**
	 * 动态评论列表信息的实现
	 * 
	 * @param position
	 * @param ary
	 */
	private void executeCommentData(final int position, List<TLComment> ary) {
		// Fills the first five comments and hides the rest, for example three comments show rows 0
		// to 2 and hide rows 3 and 4. Each row's tag holds its index, which the click listener
		// reads back to choose the comment.
		for (int i = 0; i < 5; i++) {
			if (i < ary.size()) {
				final TLComment mTlComment = ary.get(i);
				holder.commentlayout[i].setVisibility(View.VISIBLE);
				holder.commentTime[i].setText(mTlComment.getCommentTime());
				holder.commentTxt[i].setText(CommentTextUtil.buildCommentText(mTlComment));
				holder.commentlayout[i].setTag(i);
				holder.commentlayout[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickCommentView(holder.commentlayout[Integer.valueOf(v.getTag().toString())], position,
								Integer.valueOf(v.getTag().toString()));
					}
				});

			} else {
				holder.commentlayout[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 视频播放方法
	 * 
	 * @param did
	 * @param fileName
	 */
	public void onVideoPlay(String did, String fileName) {
		// Builds a PlayVideoManager for the current user with the given id and file name, keeps it
		// in the public manager field, and starts the check-and-play step; the finish callback
		// does nothing.
		manager = new PlayVideoManager(context, userMediator, recommentMediator, userMediator.getCurrentUser().getUid(),
				did, fileName, 2);
		manager.setmCallback(new PlayVideoManager.ICallback() {

			@Override
			public void finishActivity() {

			}
		});
		manager.CheckPlay();
	}

	/**
	 * 操作型线程添加动态数据
	 */
	public class AddonOperationThread extends Thread {
		private Object[] objs;
		private int addOnType;

		public AddonOperationThread(int addOnType, Object... objs) {
			this.objs = objs;
			this.addOnType = addOnType;
		}

		@Override
		public void run() {
			// what carries the OperationType code (praise, flower, comment, delete dynamic, delete
			// comment), so the handler can branch the same way.
			Message handlerMsg = new Message();
			handlerMsg.what = addOnType;
			try {
				// addonPosition is read when the thread runs, so callers set it before starting
				// the thread.
				TLDynamic dynamicTmp = items.get(addonPosition);
				switch (addOnType) {
				// 点赞
				case OperationType.ADDON_PRAISE:
					friendRingMediator.addPraise(userMediator.getCurrentUser().getUid(), dynamicTmp.getId(),
							dynamicTmp.getUid(), dynamicTmp.getType() + "");
					break;
				// 送花
				case OperationType.ADDON_FLOWER:
					CommentReplayList sendFlowerMsg = friendRingMediator.sendFlower(
							userMediator.getCurrentUser().getUid(), dynamicTmp.getId(), (String) objs[1],
							(String) objs[2], (Integer) objs[0], userMediator.getCurrentUser().getNickName(),
							dynamicTmp);
					// A flower result carries the new comment list in obj and the single-send
					// integral in arg2, and the user's integral and money totals are updated from
					// it.
					handlerMsg.obj = sendFlowerMsg.getCommentList();
					handlerMsg.arg2 = sendFlowerMsg.getIntegralSingle();
					userMediator.updateIntegralAndRmb(sendFlowerMsg.getIntegralSum(), sendFlowerMsg.getFlowerRmb());
					dynamicTmp.setComment_num(-1);
					break;
				// 评论 单独评论
				case OperationType.ADDON_COMMENT:
					CommentReplayList sendCommentMsg = friendRingMediator.addNewComment(userMediator.getCurrentUser()
							.getUid(), dynamicTmp.getId(), String.valueOf(dynamicTmp.getType()), (String) objs[0],
							(String) objs[1], (String) objs[2], userMediator.getCurrentUser().getNickName());
					// A non-empty reply id means a reply, so the target name is the one parsed in
					// sendCommments; a plain comment is addressed to the entry's author.
					// ExecuteCommentData later copies this name onto the new comment.
					if (StringUtil.isNotEmpty((String) objs[1])) {
						toNickName = ToReplyName;
					} else {
						toNickName = dynamicTmp.getNickname();
					}
					// handlerMsg.arg2鲜花叠加 handlerMsg.obj是list
					handlerMsg.obj = sendCommentMsg.getCommentList();
					handlerMsg.arg2 = sendCommentMsg.getIntegralSingle();
					// Ids of comments whose flowers were collected; ExecuteCommentData marks those
					// comments and clears their ids from this list.
					mFlowerAry = sendCommentMsg.getmFlowerAry();
					// A positive integral gain from the comment is added to the user's stored
					// integral.
					if (handlerMsg.arg2 > 0) {
						long integral = userMediator.getCurrentUser().getIntegral();
						userMediator.updateIntegral(integral + handlerMsg.arg2);
					}
					dynamicTmp.setComment_num(-1);
					break;
				// 删除动态
				case OperationType.ADDON_DELETE:
					dynamicMediator.deleteDynamic(dynamicTmp.getId(), String.valueOf(dynamicTmp.getType()));
					break;
				// 删除评论
				case OperationType.COMMENT_DELETE:
					// The comment is chosen by its index in the entry's current list, and the same
					// index travels back in arg2 so the handler removes that position.
					friendRingMediator.deleteDynamicComment(userMediator.getCurrentUserId(), dynamicTmp.getCommentsList()
							.get((Integer) objs[0]).getId(), dynamicTmp.getId(), dynamicTmp.getType() + "");
					handlerMsg.arg2 = (Integer) objs[0];
					dynamicTmp.setComment_num(-2);
					break;
				default:
					break;
				}
				// arg1 of 0 marks success; an MCException stores its code in arg1 instead.
				handlerMsg.arg1 = 0;
			} catch (MCException e) {
				handlerMsg.arg1 = e.getCode();
				e.printStackTrace();
			}
			// The Handler was created with no Looper argument, so the message is handled on the
			// thread that built this adapter.
			AddonOperationHandler.sendMessage(handlerMsg);
		}
	}

	/**
	 * Runs a confirmed entry deletion in the background; what carries the click type's ordinal,
	 * and the mediator delete runs only when that ordinal is DELETE, with the entry's position
	 * returned in arg2.
	 */
	public class DeleteThread extends Thread {
		private int type;
		private int position;

		public DeleteThread(int type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void run() {
			Message handlerMsg = new Message();
			handlerMsg.what = type;
			try {
				TLDynamic dynamic = items.get(position);
				if (type == TimeLineClickType.DELETE.ordinal()) {
					dynamicMediator.deleteDynamic(dynamic.getId(), String.valueOf(dynamic.getType()));
					handlerMsg.arg2 = position;
				}
				handlerMsg.arg1 = 0;
			} catch (MCException e) {
				handlerMsg.arg1 = e.getCode();
				e.printStackTrace();
			}
			DeleteHandler.sendMessage(handlerMsg);
		}
	}

	/**
	 * Receives two kinds of message: what 10000 from favGroupAct, where arg1 is the operation type
	 * (0 or 1), and DeleteThread results, where what is an ordinal and arg1 is 0 or an error code.
	 */
	Handler DeleteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed first, for both success and error messages.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case 10000:
				// For the favGroupAct message, type 0 removes the row at arg2 and type 1 leaves
				// the list as it is.
				if (msg.arg1 == 1) {

				} else if (msg.arg1 == 0) {
					items.remove(msg.arg2);
					notifyDataSetChanged();
				}
				break;

			default:
				// For DeleteThread, success removes the entry at the position carried in arg2; a
				// non-zero arg1 is shown as an error toast.
				if (msg.arg1 == 0) {
					if (msg.what == TimeLineClickType.DELETE.ordinal()) {
						items.remove(msg.arg2);
						notifyDataSetChanged();
					}
				} else {
					ToastUtil.showErrorToast(msg.arg1, context);
				}
				break;
			}
		}

	};

	/**
	 * Index of the entry an add-on action targets; it stays -1 until onClickCommentView,
	 * onButtonClick or OnMyItemClickListener writes it, and AddonOperationThread and
	 * AddonOperationHandler both read it with items.get.
	 */
	private int addonPosition = -1;

	private class CheckMoreListener implements View.OnClickListener {

		TLDynamic dynamics;

		CheckMoreListener(TLDynamic dynamics) {
			this.dynamics = dynamics;
		}

		@Override
		public void onClick(View v) {
			// dynamic_activity, dynamic_scene and dynamic_share open the activity profile with
			// show_type 2; the rest open the dynamic detail.
			if ((dynamics.getType() != TLDynamic.dynamic_activity) && (dynamics.getType() != TLDynamic.dynamic_scene) && (dynamics.getType() != TLDynamic.dynamic_share)) {
				Intent i = new Intent(context, DynamicDetailActivity.class);
				i.putExtra("type", dynamics.getType());
				i.putExtra("userId", dynamics.getUid());
				i.putExtra("dynamic", dynamics);
				i.putExtra("dynamicId", dynamics.getDid());
				context.startActivity(i);
			} else {
				onIntentToActProfile(dynamics, 2);
			}
		}

	}

	/**
	 * Shows a progress dialog, closing it right away for type 1, then calls favHideGroupActivity
	 * on the app executor; only a true result posts message 10000 to DeleteHandler with the type
	 * and position.
	 */
	private void favGroupAct(final TLDynamic dynamic, final int position, final int type) {
		ProgressDialogHelper.show("", context);
		if (type == 1) {
			ProgressDialogHelper.dismiss();
		}
		MainApplication.getExecutor().submit(new Runnable() {

			@Override
			public void run() {
				if (friendRingMediator.favHideGroupActivity(userMediator.getCurrentUserId(), dynamic.getId(), type)) {
					Message msg = DeleteHandler.obtainMessage();
					msg.what = 10000;
					msg.arg1 = type;
					msg.arg2 = position;
					DeleteHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Uses the entry's act id, falling back to its own id when that is empty; callers pass
	 * show_type 0 from detail and share taps, 1 from picture and scene taps, and 2 from the
	 * more-comments link.
	 */
	private void onIntentToActProfile(TLDynamic dynamic, int show_type) {
		String activityId = dynamic.getActId();
		if (StringUtil.isEmpty(activityId)) {
			activityId = dynamic.getId();
		}
		Intent i = new Intent(context, GroupActivitiesProfileActivity.class);
		i.putExtra("act_id", activityId);
		i.putExtra("show_type", show_type);
		context.startActivity(i);
	}

	/**
	 * Name of the comment author being replied to, parsed in sendCommments and read by
	 * AddonOperationThread when the reply is sent.
	 */
	String ToReplyName;

	/**
	 * Records addonPosition and the tapped row, then picks by ownership: the user's own comment
	 * opens the delete popup when its number is 0 and does nothing otherwise; another user's
	 * comment on the user's own entry opens the popup built with argument 0; any other comment
	 * goes straight to a reply.
	 */
	private void onClickCommentView(View commentView, int position, final int sonPosition) {
		if (userMediator != null) {
			if (!userMediator.navigateToLogin(context)) {
				addonPosition = position;
				this.commentView = commentView;
				TLDynamic tmp = items.get(position);
				TLComment comment = tmp.getCommentsList().get(sonPosition);
				// 如果是自己评论, 可删除
				if (userMediator.getCurrentUser().getUid().equalsIgnoreCase(comment.getUid())) {
					if (comment.getNumber() == 0) {
						CommentDeletePopupView commentDelteView = new CommentDeletePopupView(context);
						commentDelteView.showAsDropDown(commentView, sonPosition, this);
					}
				} else if (userMediator.getCurrentUser().getUid().equalsIgnoreCase(tmp.getUid())) {
					// 自己动态 非评论者
					CommentDeletePopupView commentDelteView = new CommentDeletePopupView(context, 0);
					commentDelteView.showAsDropDown(commentView, sonPosition, this);
				} else {
					replyOtherU(sonPosition);
				}
			}
		}
	}

	// 实现新接口，添加按钮点击的本地实现
	@Override
	public void onButtonClick(int buttonId, int newPosition) {
		if (userMediator != null) {
			if (!userMediator.navigateToLogin(context)) {
				addonPosition = newPosition;
				switch (buttonId) {
				case OperationType.ADDON_PRAISE:
				case OperationType.ADDON_DELETE:
					// Praise and delete need no extra data. buttonId is passed only to
					// fill objs.
					startAddonOperationThread(buttonId, buttonId);
					break;
				case OperationType.ADDON_FLOWER:
					// Flower count picks the flow: below 1 shows a tips dialog, 1 to 10 sends one
					// flower directly, 11 or more opens the picker. For example, with 5 flowers a
					// single flower is sent without the picker. The tips case breaks before
					// scrolling.
					int myFlowerNum = (int) userMediator.getCurrentUser().getFlowerCount();
					if (myFlowerNum < 1) {
						MyTipsDialog.showFlowertipsDialog(context);
						break;
					} else if (myFlowerNum < 11) {
						startAddonOperationThread(OperationType.ADDON_FLOWER, 1, items.get(addonPosition).getUid(), "");
					} else {
						FlowerSendPopupView flowerView = new FlowerSendPopupView(context, this,
								FlowerSendViewDimBg.FlowerType.NORMAL_FLOWER);
						flowerView.setGoneLuckyFlower();
						// The picker anchors to holder.addOnLayout, the add-on area of the row
						// bound most recently.
						flowerView.showAsDropDown(holder.addOnLayout);
					}
					// 滑动到底部
					ScrolltoSelected();
					break;
				case OperationType.ADDON_COMMENT:
					// 新属性框的显示
					final CommentsDidalog mCommentDidalog = new CommentsDidalog(context);
					// contentID and content hold the target uid and text of the last comment sent,
					// so reopening the dialog for the same author prefills that text.
					if (contentID.equals(items.get(addonPosition).getUid())) {
						mCommentDidalog.setEditTextView(content);
					}
					mCommentDidalog.showAsDropDown(holder.addOnLayout, "", items.get(addonPosition).getUid(), "",
							(int) userMediator.getCurrentUser().getFlowerCount(), this);
					// If the dialog is not yet showing it is shown here and its window stretched
					// to full width, sized to its content, with zero padding and no dimming.
					if (!mCommentDidalog.isShowing()) {
						mCommentDidalog.show();
						Window window = mCommentDidalog.getWindow();
						window.getDecorView().setPadding(0, 0, 0, 0);
						WindowManager.LayoutParams layoutParams = window.getAttributes();
						layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						layoutParams.dimAmount = 0.0f;
						window.setAttributes(layoutParams);
					}
					mCommentDidalog.setCloseDialogListener(new CommentsDidalog.CloseDialogListener() {

						@Override
						public void closeDialog() {
							mCommentDidalog.dismiss();

						}
					});
					// 滑动到底部
					ScrolltoSelected();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onCommentDeleteButtonClick(int buttonId, int position) {
		if (userMediator != null) {
			if (!userMediator.navigateToLogin(context)) {
				switch (buttonId) {
				case OperationType.COMMENT_DELETE:
					startAddonOperationThread(OperationType.COMMENT_DELETE, position);
					break;
				case OperationType.COMMENT_REPLY:
					replyOtherU(position);
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Needs commentView and addonPosition from onClickCommentView; it prefills the editor with a
	 * reply prefix naming the comment's author and saves that comment's colour in
	 * replayCommentType.
	 */
	private void replyOtherU(int sonPostion) {
		if (commentView != null) {
			List<TLComment> dynamic = items.get(addonPosition).getCommentsList();
			TLComment mTlComment = dynamic.get(sonPostion);
			CommentsEditPopupView commentsView = new CommentsEditPopupView(context);
			if (contentID.equals(mTlComment.getUid())) {
				commentsView.setEditTextView(content);
			}
			commentsView.showAsDropDown(commentView, "回复" + mTlComment.getNickname() + ": ",
					mTlComment.getUid(), mTlComment.getId(),
					(int) userMediator.getCurrentUser().getFlowerCount(), this);
			replayCommentType = mTlComment.getColor();
			// 滑动到底部
			ScrolltoSelected();
		}
	}

	@Override
	public void sendFlowers(FlowerSendViewDimBg.FlowerType mode, int num) {
		if (userMediator != null) {
			if (!userMediator.navigateToLogin(context)) {
				startAddonOperationThread(OperationType.ADDON_FLOWER, num, items.get(addonPosition).getUid(), "");
			}
		}
	}

	@Override
	public void sendFlowers(int singlePrice, String receiverId, String content) {
		if (userMediator != null) {
			if (!userMediator.navigateToLogin(context)) {
				startAddonOperationThread(OperationType.ADDON_FLOWER, singlePrice, receiverId, content);
			}
		}
	}

	// 评论回调（评论是否是单独的，通过sonPostion检测）
	@Override
	public void sendCommments(String flowerSend, String uid, String sonPostion) {
		if (userMediator != null) {
			if (!userMediator.navigateToLogin(context)) {
				if (TextUtils.isEmpty(sonPostion)) {
					flowerSend = userMediator.getCurrentUser().getNickName() + ": " + flowerSend;// 回复：我，纯打字：非条目
				} else {
					if (StringUtil.isNotEmpty(flowerSend) && flowerSend.contains(":")) {
						ToReplyName = flowerSend.split(":")[0].substring(2);
					}
					flowerSend = userMediator.getCurrentUser().getNickName() + flowerSend;// 回复：我，回复：某某某；（评论ID列表：非条目）
				}
				// content keeps the part between the first and second ": ", for example "hi" from
				// "Bob: hi", and contentID the target uid; both are used to prefill the next
				// editor for the same target.
				content = flowerSend.split(": ")[1];
				contentID = uid;
				startAddonOperationThread(OperationType.ADDON_COMMENT, uid, sonPostion, flowerSend);
				commentId = sonPostion;
			}
		}
	}

	private String commentId;
	/**
	 * contentID and content start empty so the equals checks in onButtonClick and replyOtherU have
	 * a value to compare with before any comment is sent.
	 */
	private String contentID = "";
	private String content = "";
	/**
	 * Colour value of the comment being replied to, taken in replyOtherU.
	 */
	public int replayCommentType;
	/**
	 * Reply target name set by AddonOperationThread and copied onto the new comment by
	 * ExecuteCommentData.
	 */
	String toNickName;

	public ArrayList mFlowerAry;

	/**
	 * Row the comment popups anchor to; replyOtherU does nothing while it is null.
	 */
	public View commentView;

	/**
	 * The progress dialog opened here is closed by AddonOperationHandler once the thread posts its
	 * result message.
	 */
	private void startAddonOperationThread(int type, Object... objs) {
		ProgressDialogHelper.show("", context);
		AddonOperationThread thread = new AddonOperationThread(type, objs);
		thread.start();
	}

	/**
	 * Used in personage mode to re-measure the ListView height from its content after the data
	 * changed.
	 */
	private void refreshHeight() {
		ListViewUtils.setListHeightWithWidth(context, listView);
	}

	/**
	 * 对评论列表做数据处理 也就是把网络获取的集合做相应的合并
	 * 
	 * @param dynamic
	 * @param ary
	 */
	private void ExecuteCommentData(TLDynamic dynamic, List<TLComment> ary) {
		List<TLComment> list = null;
		if (ary != null) { // 添加评论成功
			list = dynamic.getCommentsList();
			TLComment m_TlComment = ary.get(0);
			m_TlComment.setToNickName(toNickName);
			list.add(m_TlComment);
			// 清除空评论，并标记已收取鲜花的评论
			for (int i = 0; i < list.size(); i++) {
				TLComment mTlComment = list.get(i);
				// Stepping i back after a removal keeps the loop from skipping the element that
				// moved into slot i.
				if ((mTlComment.getContent() == null) && (list.get(i).getId() == null)) {
					list.remove(i);
					i--;
				} else if (mFlowerAry != null && mFlowerAry.contains(mTlComment.getId())) {
					mFlowerAry.remove(mTlComment.getId());
					mTlComment.setGiftStatus(TLComment.GIFT_STATUS_COLLECTED);

				}
			}

			// For example, five existing comments plus the new one make six, so index 0 is removed
			// and the newest five remain.
			if (list.size() > 5) {
				while (list.size() > 5) {
					list.remove(0);
				}
			}
			dynamic.setCommentsList(list);
		}
	}

	/**
	 * After 200 ms, scrolls so the bottom of the target row sits 350 dp above the screen bottom.
	 * For example, with a 1920 px screen and 350 dp equal to 1050 px, toLastH is 870; a row
	 * measuring 600 px is then placed with its top 270 px from the list top.
	 */
	private void ScrolltoSelected() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 判断定位到的Item适当在Listview什么位置,然后指定位置为底部

				int isSelectedLocation = (addonPosition + listView.getHeaderViewsCount());

				// 获得指定的Item的高度
				int toCurHeight = DensityUtil.dpToPx(context, 350.0f);
				int toLastH = DensityUtil.getScreenHeight(context) - toCurHeight;

				// Calling getView with no convertView inflates a fresh row for measuring and also
				// replaces the shared holder and dynamic fields.
				View toLast = getView(isSelectedLocation - listView.getHeaderViewsCount(), null, listView);
				// A measure spec of 0 means UNSPECIFIED with size 0, so the row reports its
				// natural height.
				toLast.measure(0, 0);

				int toLastMH = toLast.getMeasuredHeight();
				listView.setSelectionFromTop(isSelectedLocation, toLastH - toLastMH);

			}
		}, 200);

	}

	/**
	 * On success, applies the result to the entry at addonPosition, then refreshes the list and,
	 * in personage mode, its height; any non-zero arg1 shows an error toast. The progress dialog
	 * is closed in both cases.
	 */
	Handler AddonOperationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				TLDynamic dynamic = items.get(addonPosition);
				switch (msg.what) {
				case OperationType.ADDON_PRAISE:
					// Praise toggles locally: an entry the user already praised loses that praise,
					// otherwise the user's id and avatar are added.
					if (dynamic.getPraisedby(userMediator.getCurrentUser().getUid())) {
						dynamic.removePraised(userMediator.getCurrentUser().getUid());
					} else {
						dynamic.addPraised(userMediator.getCurrentUser().getUid(), userMediator.getCurrentUser()
								.getAvatar());
					}
					break;

				case OperationType.ADDON_FLOWER:
					// A flower result replaces the entry's comment list with the returned list
					// instead of merging a single comment as the comment case does.
					dynamic.setCommentsList((List<TLComment>) msg.obj);

					final String updateFlower = "com.belrevex.moca.USERINFO_UPDATE_PERSONAL_FLOWER";
					// The broadcast is sent through context cast to Activity, so the adapter must
					// be built with an Activity context or this cast throws ClassCastException.
					Intent intent = new Intent(updateFlower);
					((Activity) context).sendBroadcast(intent);
					// A positive integral opens ShareFlowerActivity with that amount; otherwise
					// the comment tips dialog is shown unless the setting has been turned off.
					if (msg.arg2 > 0) {
						Intent shareInent = new Intent(context, ShareFlowerActivity.class);
						shareInent.putExtra("integral", msg.arg2);
						context.startActivity(shareInent);
					} else {
						// 提示框是否现实判断?
						if (settingMediator.getBoolean(PrefKeys.sendCommentsTips, true)) {
							final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
							dialog.show("", "评论只有彼此可见", "不再提示", "知道了", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									settingMediator.updateSetting(PrefKeys.sendCommentsTips, String.valueOf(false));
									dialog.dismiss();

								}
							});
						}
					}
					break;
				case OperationType.ADDON_COMMENT:
					// 执行评论
					List<TLComment> ary = (List<TLComment>) msg.obj;
					// A comment result is merged into the entry's list through ExecuteCommentData,
					// which keeps at most five comments.
					ExecuteCommentData(dynamic, ary);
					if (msg.arg2 > 0) {
						Intent shareIntent = new Intent(context, ShareFlowerActivity.class);
						shareIntent.putExtra("integral", msg.arg2);
						context.startActivity(shareIntent);
					} else {
						// 提示框是否现实判断?
						if (settingMediator.getBoolean(PrefKeys.sendCommentsTips, true)) {
							final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
							dialog.show("", "评论只有彼此可见", "不再提示", "知道了", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									settingMediator.updateSetting(PrefKeys.sendCommentsTips, String.valueOf(false));
									dialog.dismiss();

								}
							});
						}
					}
					break;
				case OperationType.COMMENT_DELETE:
					// arg2 is the comment index, so this removes by position.
					dynamic.getCommentsList().remove(msg.arg2);
					break;
				case OperationType.ADDON_DELETE:
					// The entry is removed by index, so rows after it move up one position.
					items.remove(addonPosition);
					break;
				default:
					break;

				}

				notifyDataSetChanged();
				if (personage) {
					refreshHeight();
				}

			} else {
				switch (msg.what) {
				case OperationType.ADDON_PRAISE:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				case OperationType.ADDON_DELETE:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				case OperationType.COMMENT_DELETE:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				case OperationType.ADDON_COMMENT:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				case OperationType.ADDON_FLOWER:
					ToastUtil.showErrorToast(msg.arg1, context);
					break;
				default:
					break;

				}
			}
			ProgressDialogHelper.dismiss();
		}

	};

	/**
	 * 
	 * 当item中button被点击的OnClickListener
	 * 
	 */
	private class OnMyClickListener implements View.OnClickListener {
		private TimeLineClickType type;
		private int position;
		private int sonPosition;

		public OnMyClickListener(TimeLineClickType type, int position) {
			this.type = type;
			this.position = position;
		}

		public OnMyClickListener(TimeLineClickType type, int position, int son) {
			this.type = type;
			this.position = position;
			sonPosition = son;
		}

		@Override
		public void onClick(View v) {
			if (userMediator != null) {
				if (!userMediator.navigateToLogin(context)) {
					final TLDynamic dynamic = items.get(position);
					// Visitors get the login tips dialog; other users get the add-on popup, built
					// with their flower count and whether they already praised the entry, with the
					// flower option hidden and flag 1 on their own entries and flag 0 otherwise.
					if (type == TimeLineClickType.ADDONS) {
						// 添加评论点赞送花
						if (userMediator.isVisitor()) {
							MyTipsDialog.showLoginTipsDialog(context);
						} else {
							AddonPopupView addView = new AddonPopupView(context,
									(int) userMediator.getCurrentUser().getFlowerCount());
							if (dynamic.isSelfDynamic(userMediator.getCurrentUser().getUid())) {
								addView.goneFlowerSelfView();
								addView.showCommentsView(v, position, dynamic.getPraisedby(userMediator
										.getCurrentUser().getUid()), 1, TimeLineListAdapter.this);
							} else {
								addView.showCommentsView(v, position, dynamic.getPraisedby(userMediator
										.getCurrentUser().getUid()), 0, TimeLineListAdapter.this);
							}
						}
					} else if ((type == TimeLineClickType.NICKNAME) || (type == TimeLineClickType.AVATAR)) {
						// 用户名和头像
						String ouid = dynamic.getUid();
						Intent i = new Intent(context, PersonageProfileActivity.class);
						i.putExtra("o_uid", ouid);
						context.startActivity(i);
					} else if (type == TimeLineClickType.VIDEO) {
						// 视频按钮
						if (userMediator.isVisitor()) {
							MyTipsDialog.showLoginTipsDialog(context);
						} else {
							if (!NetworkUtil.isNetworkAvailable(context)) {
								ToastUtil.showToast(R.string.net_work_no_available, context);
							} else {
								if (dynamic.getType() == TLDynamic.dynamic_auth) {
									// dynamic_auth videos sit next to their thumbnail with the same
									// name ending in .mp4.
									onVideoPlay(dynamic.getDid(), dynamic.getFileNames()[0].replace(".jpg", ".mp4"));
								} else {
									Intent intent = new Intent(context, VideoPlayActivity.class);
									intent.putExtra(VideoPlayActivity.USERID, dynamic.getUid());
									intent.putExtra(VideoPlayActivity.DID, dynamic.getId());
									if (dynamic.getFileNames() != null) {
										intent.putExtra(VideoPlayActivity.VIDEO, dynamic.getFileNames()[0]
												.split(".jpg")[0].toString().split("/")[6]);
									}
									intent.putExtra(VideoPlayActivity.VIDEO_URl,
											dynamic.getFileNames()[0].replace(".jpg", ".mp4"));
									context.startActivity(intent);
								}
							}
						}
					} else if (type == TimeLineClickType.IMAGESINGLE) {
						// 单张图片
						if (userMediator.isVisitor()) {
							MyTipsDialog.showLoginTipsDialog(context);
						} else {
							if (dynamic.isLocal()) {
								Intent i = new Intent(context, ViewImagesLocalActivity.class);
								i.putExtra("images", dynamic.getFileNames());
								i.putExtra("showIndex", 0);
								context.startActivity(i);
							} else {
								Intent ii = new Intent(context, ViewImagesChatActivity.class);
								ii.putExtra("uid", dynamic.getUid());
								ii.putExtra("did", dynamic.getId());
								ii.putExtra("images", dynamic.getFileNames());
								ii.putExtra("showIndex", 0);
								ii.putExtra("fromFlag", ViewImagesChatActivity.FROM_DYNAMIC);
								context.startActivity(ii);
							}
						}
					} else if (type == TimeLineClickType.RECOMMEND) {
						// 取消推荐按钮
						LogUtils.logTest(" TimeLineClickType.RECOMMEND");
						CusDialogView.showDialog(context, v, new CusDialogView.DialogListener() {

							@Override
							public void addDialogListener(CusDialogView dialog) {
								View detailView = dialog.getView();
								detailView.findViewById(R.id.fav_tv).setOnClickListener(
										new OnMyClickListener(TimeLineClickType.FAVACTIVITY, position));
								detailView.findViewById(R.id.fav_no_tv).setOnClickListener(
										new OnMyClickListener(TimeLineClickType.FAVNOACTIVITY, position));

							}
						});
					} else if (type == TimeLineClickType.CHECKMORELIVEPIC) {
						// 专辑点击
						LogUtils.logTest(" TimeLineClickType.CHECKMORELIVEPIC");
						onIntentToActProfile(dynamic, 1);
					} else if (type == TimeLineClickType.FAVACTIVITY) {
						// 取消专辑
						favGroupAct(dynamic, position, 1);
						CusDialogView.cusDialogDismiss();
						LogUtils.logTest(" TimeLineClickType.FAVACTIVITY");
					} else if (type == TimeLineClickType.FAVNOACTIVITY) {
						// 取消隐藏发现
						favGroupAct(dynamic, position, 0);
						LogUtils.logTest(" TimeLineClickType.FAVNOACTIVITY");
						CusDialogView.cusDialogDismiss();
					} else if (type == TimeLineClickType.ACTIVITYDETAIL) {
						LogUtils.logTest(" TimeLineClickType.ACTIVITYDETAIL");
						onIntentToActProfile(dynamic, 0);
					} else if (type == TimeLineClickType.ACTIVITYDETAILPIC) {
						onIntentToActProfile(dynamic, 1);
					} else if (type == TimeLineClickType.ACTIVITYSHARE) {
						onIntentToActProfile(dynamic, 0);
					} else if (type == TimeLineClickType.ACTIVITYSCENE) {
						onIntentToActProfile(dynamic, 1);
					} else if (type == TimeLineClickType.MHOTVIEW) {
						LogUtils.logTest(" TimeLineClickType.MHOTVIEW");
						CusDialogView.showCommonDialog(context, R.layout.circle_dy_hot_dary,
								new CusDialogView.DialogListener() {

							public ImageView mImageView;

							@Override
							public void addDialogListener(CusDialogView dialog) {
								dialog.setPos(Gravity.CENTER);
								View mView = dialog.getView();
								mImageView = (ImageView) mView.findViewById(R.id.charm_bg_iv);
								asyncImageLoader.displayAvatar(dynamic.getFile_name_big(), mImageView);

								mView.findViewById(R.id.close_hot_ary).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										CusDialogView.cusDialogDismiss();
									}
								});

								mView.findViewById(R.id.hot_share).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Builds a share item from the small image URL, a bitmap
										// taken from the displayed image's drawing cache while
										// caching is enabled, and a title naming the author, then
										// sends it through ShareHelper's timeline share.
										ShareHelper mShareHelper = new ShareHelper(context);
										GroupActiveShare mAct = new GroupActiveShare();
										mAct.setIcon(dynamic.getFile_name_small());
										mImageView.setDrawingCacheEnabled(true);
										mAct.setmIconBitmap(Bitmap.createBitmap(mImageView.getDrawingCache()));
										mImageView.setDrawingCacheEnabled(false);
										mAct.setTitle(dynamic.getNickname() + "-分享了一个排名");
										mAct.setUrl("http://download.example/app/index.html");
										mShareHelper.setActiveShare(mAct);
										mShareHelper.shareToWxTimeline(true);

									}
								});

							}

						});
					} else if (type == TimeLineClickType.IMAGEGRID) {
						// 校验是否是游客,游客显示未登录Dialog，点击注册/登陆按钮进入注册页
						// 动态图片九宫格
						if (userMediator.isVisitor()) {
							MyTipsDialog.showLoginTipsDialog(context);
						} else {
							if (dynamic.getType() == TLDynamic.dynamic_scene) { // 活动现场
								onIntentToActProfile(dynamic, 1);
							} else {
								if (dynamic.isLocal()) {
									Intent i = new Intent(context, ViewImagesLocalActivity.class);
									i.putExtra("images", dynamic.getFileNames());
									i.putExtra("showIndex", 0);
									context.startActivity(i);
								} else {
									Intent ii = new Intent(context, ViewImagesChatActivity.class);
									ii.putExtra("uid", items.get(position).getUid());
									ii.putExtra("did", items.get(position).getId());
									ii.putExtra("images", items.get(position).getFileNames());
									ii.putExtra("showIndex", sonPosition);
									ii.putExtra("fromFlag", ViewImagesChatActivity.FROM_DYNAMIC);
									context.startActivity(ii);
								}
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Handles taps on items of an AdapterView for one entry: it records dynamicIndex in
	 * addonPosition, then opens the image viewer at the tapped index, passes the tap to
	 * onClickCommentView, or opens the profile of the praise at that index, depending on the type.
	 */
	private class OnMyItemClickListener implements AdapterView.OnItemClickListener {
		private TimeLineClickType type;
		private int dynamicIndex;
		private boolean isLocal;

		public OnMyItemClickListener(TimeLineClickType type, int dynamicIndex, boolean isLocal) {
			this.type = type;
			this.dynamicIndex = dynamicIndex;
			this.isLocal = isLocal;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (userMediator != null) {
				if (!userMediator.navigateToLogin(context)) {
					addonPosition = dynamicIndex;
					if (type == TimeLineClickType.IMAGEGRID) {
						// 校验是否是游客,游客显示未登录Dialog，点击注册/登陆按钮进入注册页
						if (items.get(dynamicIndex).getType() == TLDynamic.dynamic_scene) { // 活动现场
							onIntentToActProfile(dynamic, 1);
						} else {
							if (userMediator.isVisitor()) {
								MyTipsDialog.showLoginTipsDialog(context);
							} else {
								if (isLocal) {
									Intent i = new Intent(context, ViewImagesLocalActivity.class);
									i.putExtra("images", items.get(dynamicIndex).getFileNames());
									i.putExtra("showIndex", position);
									context.startActivity(i);
								} else {
									Intent ii = new Intent(context, ViewImagesChatActivity.class);
									ii.putExtra("uid", items.get(dynamicIndex).getUid());
									ii.putExtra("did", items.get(dynamicIndex).getId());
									ii.putExtra("images", items.get(dynamicIndex).getFileNames());
									ii.putExtra("showIndex", position);
									ii.putExtra("fromFlag", ViewImagesChatActivity.FROM_DYNAMIC);
									context.startActivity(ii);
								}
							}
						}
					} else if (type == TimeLineClickType.COMMENTLIST) {
						onClickCommentView(view, dynamicIndex, position);
					} else if (type == TimeLineClickType.PRAISELIST) {
						Intent i = new Intent(context, PersonageProfileActivity.class);
						i.putExtra("o_uid", items.get(dynamicIndex).getPraiseList().get(position).getUid());
						context.startActivity(i);
					}
				}
			}
		}

	}

	/**
	 * Handles taps on the delete link and on the resend and delete buttons of unpublished local
	 * entries.
	 */
	private class OnFailedItemClickListener implements View.OnClickListener {
		private TimeLineClickType type;
		private int position;

		public OnFailedItemClickListener(TimeLineClickType type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (userMediator != null) {
				if (!userMediator.navigateToLogin(context)) {
					TLDynamic dynamic = items.get(position);
					if (type == TimeLineClickType.RESEND) {
						// The label check matches the text getView sets while sending. Before
						// starting the service, the entry is marked as sending and the list
						// refreshed so the row shows its sending state; the service receives the
						// entry as a Serializable extra with type 1.
						if (!((Button) v).getText().equals("发送中")) {
							if (userMediator.isVisitor()) {
								MyTipsDialog.showLoginTipsDialog(context);
							} else {
								Intent i = new Intent(context, DynamicIssueService.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("dynamic", dynamic);
								i.putExtras(bundle);
								i.putExtra("type", 1);
								dynamic.setSending(true);
								notifyDataSetChanged();
								context.startService(i);
							}
						}
					} else if (type == TimeLineClickType.DELETE_LOCAL) {
						// Removes the stored local copy by id, then removes the entry from the
						// list by object rather than by position.
						dynamicMediator.deleteLocalDynamic(dynamic.getId());
						items.remove(dynamic);
						notifyDataSetChanged();
					} else if (type == TimeLineClickType.DELETE) {
						// dynamic_auth gets a stronger warning; both branches then delete on a
						// background thread through DeleteThread.
						if (dynamic.getType() == TLDynamic.dynamic_auth) {
							// 删除后你将失去认证身份，你确定要删除吗？
							CusDialogView.showMessageSureDialogView(context, "删除后你将失去认证身份，你确定要删除吗？",
									new CusDialogView.DialogListener() {

										@Override
										public void addDialogListener(CusDialogView dialog) {
											ProgressDialogHelper.show("", context);
											// type is DELETE here, so its ordinal makes
											// DeleteThread run the mediator delete.
											new DeleteThread(type.ordinal(), position).start();
											CusDialogView.cusDialogDismiss();

										}
									});
						} else {
							CusDialogView.showMessageSureDialogView(context, "确定要删除吗？",
									new CusDialogView.DialogListener() {

								@Override
								public void addDialogListener(CusDialogView dialog) {
									dialog.dismiss();
									ProgressDialogHelper.show("", context);
									new DeleteThread(type.ordinal(), position).start();

								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById. The grid and praise arrays hold
	 * nine views and the live-picture array six; getView fills indices 0 to 4 of the comment
	 * arrays.
	 */
	static class DynamicHolder {

		View head_margin_view;
		LinearLayout activityshareDynamic;
		LinearLayout common_all_view;
		TextView share_act_title;
		TextView dsshareUser;
		ImageView dShareIcon;
		TextView dsActivityName;
		TextView dsActivityContent;
		RelativeLayout circle_title_nicklayout;
		View divide_line;
		ImageView avatarImageView;
		TextView authText;
		TextView nickNameTextView;
		ImageView vipImageView;
		TextView deleteTextView;
		TextView contentTextView;
		RelativeLayout videoLayout;
		ImageView videoImageView;
		LinearLayout imageGridView;
		ImageView[] gridView = new ImageView[9];
		TextView dateTextView;
		TextView locationTextView;
		TextView timeTextView;
		TextView circleActRecommend;
		TextView circleActNickname;

		TextView dateCircleActRd;
		TextView timeCircleActRd;
		TextView locationCircleActRd;
		TextView circleActUpdateTime;
		LinearLayout circle_act_tlayout;

		ImageButton commentButton_act;
		ImageView avatarCircleActRd;
		TextView nickNameCircleActRd;
		ImageView[] recommendActLivePic = new ImageView[6];
		TextView checkActLivePicTv;

		Button resendButton;
		Button deleteButton;
		RelativeLayout buttonLayout;
		ImageView authedImageView;
		ImageView singleImageview;
		RelativeLayout timeLayout;
		LinearLayout actvityDetail;
		TextView fromActivityLive;
		ImageButton commentButton;
		ImageButton circleActCommentButton;
		LinearLayout addOnLayout;
		LinearLayout praiseLayout;
		ImageView[] praiseAvatar = new ImageView[9];
		RelativeLayout[] commentlayout = new RelativeLayout[6];
		TextView[] commentTxt = new TextView[6];
		TextView[] commentTime = new TextView[6];
		ImageView spliteImageView;
		TextView morePraise;

		RelativeLayout moreCommentLayout;
		TextView timeline_more_txt;
		ImageView mHotRView;
	}

	/**
	 * Tags the source of a tap for the click listeners. DeleteThread sends ordinals as message
	 * codes to DeleteHandler, which also receives the code 10000 from favGroupAct, far above any
	 * ordinal here.
	 */
	public enum TimeLineClickType {
		NICKNAME, AVATAR, ADDONS, IMAGEGRID, PRAISELIST, COMMENTLIST, DELETE_LOCAL, DELETE, VIDEO, RESEND,

		IMAGESINGLE,// 单张图片
		RECOMMEND, // 取消专辑推荐
		CHECKMORELIVEPIC, // 查看更多现场图片
		FAVACTIVITY, // 取消专辑
		FAVNOACTIVITY, // 取消隐藏发现
		ACTIVITYDETAIL, // 活动详情
		ACTIVITYDETAILPIC, // 专辑详情的照片
		ACTIVITYDETAILCOMMENT, // 活动详情的评论按钮
		ACTIVITYSHARE, // 活动分享条目的点击
		ACTIVITYSCENE, // 现场直播的图片，
		MHOTVIEW, // 热门点击

	}

}
