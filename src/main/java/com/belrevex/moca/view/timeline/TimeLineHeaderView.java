package com.belrevex.moca.view.timeline;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.friendRing.TLNoreadMessage;
import com.belrevex.moca.model.friendRing.TLUserInfo;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;

/**
 * Header with a square background, avatar, name and action buttons for a user timeline or a group.
 * Which buttons appear depends on ShowType and, for groups, on role.
 */
public class TimeLineHeaderView extends TimeLineHeaderFView {

	private Context context;

	private ImageView bgImageView;
	private ImageView avatarImageView;
	private TextView nickNameTextView;
	private TextView newMessageTextView;
	private ImageView newMessageAvatarImageView;
	private ImageView authedImageView;

	private LinearLayout uploadLayout;
	private LinearLayout otherOperationLayout;
	private LinearLayout selfOperationLayout;
	private LinearLayout newMessageLayout;

	private ImageButton commentsImageButton;
	private ImageButton favoriteImageButton;
	private ImageButton chatImageButton;
	private ImageButton joinImageButton;
	private TextView chatTextView;
	private TextView joinTextView;

	private ITimelineHeaderOnClick timelineHeaderOnClick;

	private TimeLine.ShowType showType;
	private TLUserInfo userInfo;
	private ImageManager asyncImageLoader;
	private GroupInfo groupInfo;
	private int role;

	public TimeLineHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimeLineHeaderView(context);
	}

	public TimeLineHeaderView(Context context) {
		super(context);
		initTimeLineHeaderView(context);
	}

	/**
	 * asyncImageLoader must be set before SetUserInfo, setGroupInfo, reFreshNoReadMsg or
	 * updateUserInfo load any image.
	 */
	@Override
	public void setCallBack(ITimelineHeaderOnClick timelineHeaderOnClick,ImageManager asyncImageLoader) {
		this.timelineHeaderOnClick = timelineHeaderOnClick;
		this.asyncImageLoader =asyncImageLoader;
	}

	@Override
	public void showPicWall(TimeLineHeaderViewNew.PICSH show) {
		
	}

	@Override
	public void UpdateFavoriteState(int state) {
		// Same mapping as TimeLineHeaderBar: 3 each-other-follow, 1 cancel-follow, otherwise
		// follow.
		if (state == 3) {
			favoriteImageButton
					.setImageResource(R.drawable.icon_bule_each_other_follow);
		} else if (state == 1) {
			favoriteImageButton
					.setImageResource(R.drawable.icon_bule_cancal_follow);
		} else {
			favoriteImageButton.setImageResource(R.drawable.icon_bule_follow);
		}
	}

	@Override
	public void restore() {
		// Clearing userInfo makes updateUserInfo do nothing until SetUserInfo runs again. The
		// background image and upload prompt stay as they are.
		userInfo = null;
		nickNameTextView.setText("");
		authedImageView.setVisibility(View.GONE);
		newMessageLayout.setVisibility(View.GONE);
		avatarImageView.setImageResource(R.drawable.avatar_default);
		selfOperationLayout.setVisibility(View.GONE);
		otherOperationLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void SetUserInfo(TLUserInfo u, TimeLine.ShowType st) {
		userInfo = u;
		showType = st;
		// The unread banner is hidden first; initUserInfo may show it again through
		// reFreshNoReadMsg.
		newMessageLayout.setVisibility(View.GONE);
		if (showType == TimeLine.ShowType.SELF) {
			otherOperationLayout.setVisibility(View.GONE);
			selfOperationLayout.setVisibility(View.VISIBLE);
		} else if (showType == TimeLine.ShowType.OTHERS) {
			// A mutual follow overrides the plain fav value by mapping to state 3. For OTHERS, u
			// must be non-null, because it is read here before initUserInfo's null check.
			if (userInfo.getEachotherFav() == 1) {
				UpdateFavoriteState(3);
				} else
					UpdateFavoriteState(userInfo.getFav());
			otherOperationLayout.setVisibility(View.VISIBLE);
			selfOperationLayout.setVisibility(View.GONE);
		} else {
			otherOperationLayout.setVisibility(View.GONE);
			selfOperationLayout.setVisibility(View.GONE);
		}
		initUserInfo();
	}

	@Override
	public void setGroupInfo(GroupInfo targetGroupInfo, TimeLine.ShowType show, int r) {
		groupInfo = targetGroupInfo;
		showType = show;
		role = r;
		if (showType == TimeLine.ShowType.GROUP) {
			// Role 3 swaps chat for join, together with their labels; any other role shows chat.
			if (role == 3) {
				joinImageButton.setVisibility(View.VISIBLE);
				joinTextView.setVisibility(View.VISIBLE);
				chatImageButton.setVisibility(View.GONE);
				chatTextView.setVisibility(View.GONE);

			} else {
				joinImageButton.setVisibility(View.GONE);
				joinTextView.setVisibility(View.GONE);
				chatImageButton.setVisibility(View.VISIBLE);
				chatTextView.setVisibility(View.VISIBLE);

			}
			// For GROUP, targetGroupInfo must be non-null. Other show types skip this, and
			// initGroupInfo accepts null.
			UpdateFavoriteState(targetGroupInfo.getFavStatus());
			otherOperationLayout.setVisibility(View.VISIBLE);
			selfOperationLayout.setVisibility(View.GONE);
		} else {
			otherOperationLayout.setVisibility(View.GONE);
			selfOperationLayout.setVisibility(View.GONE);
		}
		initGroupInfo();
	}

	/**
	 * 初始化
	 * **/
	private void initTimeLineHeaderView(Context c) {
		context = c;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.timeline_header_view, this);
		initView();

	}

	private void initGroupInfo() {
		if (groupInfo != null) {
			nickNameTextView.setText(ExpressionUtil.getExpressionString(
					context, groupInfo.getNickname(), false));
			asyncImageLoader.displayImageAt(groupInfo.getAvatar(),
					avatarImageView, R.drawable.avatar_default);

			// With no group background, every role except 3 is offered the upload prompt.
			if (StringUtil.isNotEmpty(groupInfo.getBg_path())) {

				asyncImageLoader.displayIfVisible(groupInfo.getBg_path(),
						bgImageView, R.drawable.other_profile_bg);
				uploadLayout.setVisibility(View.GONE);
			} else {
				if (role != 3) {
					uploadLayout.setVisibility(View.VISIBLE);

				} else {
					uploadLayout.setVisibility(View.GONE);
				}
			}

			newMessageLayout.setVisibility(View.GONE);
		}
	}

	private void initUserInfo() {
		if (userInfo != null) {
			nickNameTextView.setText(ExpressionUtil.getExpressionString(
					context, userInfo.getNickName(), false));
			if (userInfo.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED) {
				authedImageView.setVisibility(View.VISIBLE);
			} else {
				authedImageView.setVisibility(View.GONE);
			}
			// Runs after showType is stored, since the banner only appears for RINGS.
			reFreshNoReadMsg(userInfo, showType);
			asyncImageLoader.displayImageAt(
					ImageUrlUtil.getAvatarUrl(userInfo.getUid(), userInfo.getAvatar(),
							ImageUrlUtil.AvatarSize.H_AVATAR), avatarImageView,
					R.drawable.avatar_default);

			if (StringUtil.isNotEmpty(userInfo.getBackground_img())) {

				asyncImageLoader.displayIfVisible(ImageUrlUtil
						.getAvatarJpgUrl(userInfo.getUid(),
								userInfo.getBackground_img()), bgImageView,
						R.drawable.other_profile_bg);
				uploadLayout.setVisibility(View.GONE);
			} else {
				// Without a background, only SELF, RINGS and GROUP views offer the upload prompt;
				// OTHERS never does.
				if (showType == TimeLine.ShowType.SELF || showType == TimeLine.ShowType.RINGS
						|| showType == TimeLine.ShowType.GROUP) {
					uploadLayout.setVisibility(View.VISIBLE);
				} else
					uploadLayout.setVisibility(View.GONE);
			}
		}
		// 背景图按屏幕宽度显示为正方形
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// context must be an Activity, or the cast throws ClassCastException. This runs even when
		// userInfo is null. A 1080 px wide screen gives a 1080×1080 background.
		int width = dm.widthPixels;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				width);
		if (bgImageView != null) {
			bgImageView.setLayoutParams(lp);
		}

		lp.setMargins(0, 0, 0, DensityUtil.dipToPx(context, 10.0F));
	}

	public void reFreshNoReadMsg(TLUserInfo info, TimeLine.ShowType show) {
		// Hidden unless the CIRCLE_MESSAGE_NOREAD preference is true. The else branch only ever
		// shows the banner, so SetUserInfo hides it beforehand.
		if (info == null||PreferenceStore.getBoolean("CIRCLE_MESSAGE_NOREAD",false)==false) {
			newMessageLayout.setVisibility(View.GONE);
		} else {
			TLNoreadMessage message = info.getNoreadMessage();
			if (show == TimeLine.ShowType.RINGS && message != null
					&& message.getNum() > 0) {

				// For example, num 5 gives "5条新消息".
				newMessageTextView.setText(info.getNoreadMessage().getNum()
						+ "条新消息");
				newMessageLayout.setVisibility(View.VISIBLE);
				asyncImageLoader.displayImageAt(ImageUrlUtil.getHeadAvatarUrl(info.getNoreadMessage().getUid(),info.getNoreadMessage().getAvatar()),
						newMessageAvatarImageView, R.drawable.avatar_default);
			}
		}
	}

	@Override
	public void updateBackground(Bitmap bitmap) {
		// Shows a locally supplied bitmap directly and removes the upload prompt, since a
		// background now exists.
		bgImageView.setImageBitmap(bitmap);
		uploadLayout.setVisibility(View.GONE);
	}

	@Override
	public void updateUserInfo(User u) {
		// Ignored until SetUserInfo has set a user, and for a null update.
		if (userInfo == null || u == null)
			return;

		// Avatar and name change only when u is the shown user, compared without regard to case.
		// u.getUid() must not be null.
		if (u.getUid().equalsIgnoreCase(userInfo.getUid())) {
			asyncImageLoader.displayImageAt(
					ImageUrlUtil.getAvatarUrl(u.getUid(), u.getAvatar(),
							ImageUrlUtil.AvatarSize.H_AVATAR), avatarImageView,
					R.drawable.avatar_default);
			nickNameTextView.setText(ExpressionUtil.getExpressionString(
					context, u.getNickName(), false));
		}

		if (StringUtil.isNotEmpty(userInfo.getBackground_img())) {

			asyncImageLoader.displayIfVisible(ImageUrlUtil
					.getAvatarJpgUrl(u.getUid(),
							u.getBackground_img()), bgImageView,
					R.drawable.other_profile_bg);
			uploadLayout.setVisibility(View.GONE);
		} else {
			// Unlike initUserInfo, this list leaves out GROUP, so a group view hides the upload
			// prompt here.
			if (showType == TimeLine.ShowType.SELF || showType == TimeLine.ShowType.RINGS) {
				uploadLayout.setVisibility(View.VISIBLE);
			} else
				uploadLayout.setVisibility(View.GONE);
		}
	}

	private void initView() {
		uploadLayout = (LinearLayout) findViewById(R.id.uploadLayout);
		bgImageView = (ImageView) findViewById(R.id.bgImageView);
		// Placeholder background until a real image loads.
		bgImageView.setImageResource(R.drawable.other_profile_bg);
		avatarImageView = (ImageView) findViewById(R.id.avatorImageView);
		authedImageView = (ImageView) findViewById(R.id.authedImageView);
		nickNameTextView = (TextView) findViewById(R.id.nickNameTextView);

		otherOperationLayout = (LinearLayout) findViewById(R.id.otherOperationLayout);
		selfOperationLayout = (LinearLayout) findViewById(R.id.selfOperationLayout);
		newMessageTextView = (TextView) findViewById(R.id.newMessageTextView);
		commentsImageButton = (ImageButton) findViewById(R.id.commentsImageButton);
		favoriteImageButton = (ImageButton) findViewById(R.id.favoriteImageButton);
		chatImageButton = (ImageButton) findViewById(R.id.chatImageButton);
		chatTextView = (TextView) findViewById(R.id.chatTextview);
		joinImageButton = (ImageButton) findViewById(R.id.joinImageButton);
		joinTextView = (TextView) findViewById(R.id.joinTextview);
		newMessageLayout = (LinearLayout) findViewById(R.id.newMessageLayout);
		newMessageAvatarImageView = (ImageView) findViewById(R.id.newMessageAvatarImageView);

		// The background and avatar are clickable too. chatTextView and joinTextView get no
		// listener, so only the icons report CHAT and JOIN.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timelineHeaderOnClick != null) {
					ITimelineHeaderOnClick.ClickType ct = ITimelineHeaderOnClick.ClickType.NONE;
					if (commentsImageButton.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.COMMENTS;
					} else if (favoriteImageButton.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.FAVORIATE;
					} else if (chatImageButton.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.CHAT;
					} else if (bgImageView.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.BGIMAGE;
					} else if (avatarImageView.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.AVATAR;
					} else if (newMessageLayout.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.NEWMESSAGE;

					} else if (joinImageButton.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.JOIN;
					}
					timelineHeaderOnClick.onHeaderButtonClick(ct);
				}
			}
		};
		bgImageView.setOnClickListener(clickListener);
		avatarImageView.setOnClickListener(clickListener);
		commentsImageButton.setOnClickListener(clickListener);
		favoriteImageButton.setOnClickListener(clickListener);
		chatImageButton.setOnClickListener(clickListener);
		newMessageLayout.setOnClickListener(clickListener);
		joinImageButton.setOnClickListener(clickListener);
	}

	@Override
	public void updateHeadView(RecommendMediator headMediator, String headView,
			String avatar, String nickName, String signature, int gender,
			int age) {
		
	}

	@Override
	public void uploadFavorite2Server() {
		
	}
}
