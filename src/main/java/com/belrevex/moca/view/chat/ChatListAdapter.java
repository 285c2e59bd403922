/*
 * Binds a list of chat messages to list rows, choosing a send or receive layout by message
 * direction and then filling one content section (text, flower, audio, image, video, location,
 * group activity, ranking card or system notice) while hiding the others. getView sets avatars and
 * badges, the time label, send status and rank/VIP marks, then dispatches on message type to an
 * init method and attaches the click and long-click listeners defined as inner classes. Those
 * listeners open other activities, show copy/delete/speaker menus, delete messages, resend through
 * IResendCallBack and play audio. Playback state lives in playingAudioName and rank data in
 * rankInfos, and every change to either calls notifyDataSetChanged so the rows redraw. The context
 * must be a ChattingActivity, because getView and the avatar click cast it to one.
 */
package com.belrevex.moca.view.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.AudioMsg;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.ChatMsg.FromOrTo;
import com.belrevex.moca.model.chat.ChatMsg.MessageState;
import com.belrevex.moca.model.chat.ChatMsg.ReplyState;
import com.belrevex.moca.model.chat.ChatUser;
import com.belrevex.moca.model.chat.FlowerMsg;
import com.belrevex.moca.model.chat.GroupActivityMsg;
import com.belrevex.moca.model.chat.GroupFlowerMsg;
import com.belrevex.moca.model.chat.GroupTopSellingMsg;
import com.belrevex.moca.model.chat.ImageMsg;
import com.belrevex.moca.model.chat.LocationMsg;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.model.chat.RankType;
import com.belrevex.moca.model.chat.VideoMsg;
import com.belrevex.moca.model.group.GroupRole;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.NetworkUtil;
import com.belrevex.moca.util.PathCache;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.audio.AudioPlayer;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.util.task.WeakTargetTask;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg.FlowerType;
import com.belrevex.moca.view.common.EventRoundedImageView;
import com.belrevex.moca.view.common.RoundRectImageView;
import com.belrevex.moca.view.common.TextViewWithClickSpan;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.group.LocationMapActivity;
import com.belrevex.moca.view.rank.RankActivity;
import com.belrevex.moca.view.rank.RankShowUtils;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.belrevex.moca.view.viewimage.ViewImagesLocalActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListAdapter extends BaseAdapter {
	/**
	 * Click-type tag for OnMyClickListener: opens a profile, or in group chats the member popup.
	 */
	private static final int AVATAR_CLICK = 2;
	/**
	 * Gap in milliseconds (2 × 60 × 1000 = 120000) up to which a row hides its time label;
	 * messages 90 s apart (90000) share one label, 3 minutes apart (180000) show a new one.
	 */
	private static final int TIME_SPAN = 1000 * 60 * 2;

	/**
	 * Send type passed to IResendCallBack.reSendMsg when the user taps the failed-send icon.
	 */
	public static final int RESEND_MSG_BUTTON = 20;

	/**
	 * Static hand-off slot set to the tapped image message just before ViewImagesChatActivity is
	 * started; being static it is shared by every adapter instance, and nothing in this adapter
	 * clears it.
	 */
	public static ChatMsg chatMsgTransportImage;

	private final String TAG = "ChatListAdapter";
	private LayoutInflater inflater = null;
	private List<ChatMsg> dataList = null;
	private Context context;
	private UserMediator userMediator;
	private ChatMediator chatMediator;
	/**
	 * Avatar URLs and auth state used only by one-to-one rows; the chat user's pair is replaced by
	 * UpdateChatuserAvatar, and an auth state of 1 shows the verified badge on received rows.
	 */
	private String selfAvatarUrl;
	private String chatUserAvatarUrl;
	private int chatUserAuthState;

	private String currentCityCode;
	/**
	 * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1
	 * because the list recycles rows per type.
	 */
	private static final int SEND_MSG = 0;
	private static final int COME_MSG = 1;

	/**
	 * Rank data for senders, merged by updataRankInfo and read by showRankView; null until the
	 * first non-null map arrives.
	 */
	private HashMap<String, Object> rankInfos;

	/**
	 * Name of the clip now playing, or null. OnMessageClick sets and clears it, and initAudioMsg
	 * compares each row's clip name with it to choose the animated icon.
	 */
	public String playingAudioName;
	/**
	 * Callbacks supplied by the host screen; either may be null, and every call site checks before
	 * using it.
	 */
	private IResendCallBack iResendCallBack;
	private IAudioSwitchCallBack iaAudioSwitchCallBack;
	private static final int STATE_CLICK = 1;

	/**
	 * Opaque color for the reply-reward hint appended to flower time labels.
	 */
	private static int INFO_COLOR = 0xFFFF6A00;
	private ImageLoader imageLoader;
	/**
	 * Created on the first getView with the list as parent and then reused for all rows; it backs
	 * the avatar popup in group chats.
	 */
	private GroupChatPopupWindow<ChattingActivity> groupChatPopupWindow;

	/**
	 * Long-press menu labels; the listener classes below act on positions, so text menus copy at
	 * index 0 and delete at index 1, while image, video and location menus delete at index 0.
	 */
	private String[] normal_items = new String[] { "复制", "删除" };
	private String[] image_items = new String[] { "删除" };

	/**
	 * Rewrites label 0 on each call because the speaker state can change after the array was
	 * built; the label offers the mode opposite to the current one, and AudioMsgItemClickListener
	 * toggles on index 0.
	 */
	private String[] getAudioMenuItems() {
		audio_items[0] = AudioPlayer.isSpeakerOn() ? "使用听筒模式" : "使用扬声器模式";
		return audio_items;
	}

	/**
	 * Shared and mutated array: index 0 is refreshed by getAudioMenuItems, index 1 deletes.
	 */
	private String[] audio_items = new String[] { AudioPlayer.isSpeakerOn() ? "使用听筒模式" : "使用扬声器模式" ,"删除"};

	/**
	 * Host hook that performs the resend; the adapter passes the message and RESEND_MSG_BUTTON.
	 */
	public static interface IResendCallBack extends Serializable {
		public void reSendMsg(ChatMsg chatMsg, int sendType);
	}
	
	/**
	 * Called after the speaker or earpiece mode is toggled from the menu, and after playback
	 * completes and the saved mode is restored.
	 */
	public static interface IAudioSwitchCallBack extends Serializable{
		public void audioSwitch();
	}

	/**
	 * Builds an adapter with an empty list; context, inflater and mediators stay null.
	 */
	public ChatListAdapter() {
		dataList = new ArrayList<ChatMsg>();
	}

	/**
	 * Keeps the given list by reference, so changes the caller makes to it show after
	 * notifyDataSetChanged; the two mediators are looked up by name from MediatorManager once
	 * here.
	 */
	public ChatListAdapter(Context context, List<ChatMsg> dataLi, String selfAvatarUrl, String chatUserAvatarUrl, int chatUserAuthState,
			IResendCallBack iResendCallBack, IAudioSwitchCallBack iaAudioSwitchCallBack) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.dataList = dataLi;
		this.selfAvatarUrl = selfAvatarUrl;
		this.chatUserAvatarUrl = chatUserAvatarUrl;
		this.chatUserAuthState = chatUserAuthState;

		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
		rankInfos = null;

		this.iResendCallBack = iResendCallBack;
		this.iaAudioSwitchCallBack = iaAudioSwitchCallBack;

		imageLoader = ImageLoader.getInstance();

		// Read once at construction, with "1" as the default when no preference is stored.
		currentCityCode = PreferenceStore.getString("location_citycode", "1");
	}

	/**
	 * The first call adopts the given map itself; later calls copy entries in with putAll, so a
	 * repeated key takes the newer value. A null map on the first call leaves rankInfos null, and
	 * later nulls are ignored. Every call refreshes the list.
	 */
	public void updataRankInfo(HashMap<String, Object> mhashMap) {
		if (rankInfos == null) {
			rankInfos = mhashMap;
		} else {
			if (mhashMap != null) {
				rankInfos.putAll(mhashMap);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * 获取当前聊天朋友的排名对象.
	 * 
	 * @param uid
	 */
	public void getCurChatUserRankData(final String uid, final int sex) {
		// Runs the ItemCache lookup on the application executor and hands the result to
		// DateUtil.runDelayed, whose callback merges it through updataRankInfo only when the map
		// is non-empty. showRankView flags the message, so each message triggers at most one
		// lookup.
		MainApplication.getExecutor().submit(new Runnable() {

			@Override
			public void run() {
				final HashMap<String, Object> myRankInfo = ItemCache.getInstance(context).queryItemMap(uid, sex);
				DateUtil.runDelayed(new DateUtil.DelayCallback() {

					@Override
					public void HandlerDelayExecute() {
						if (myRankInfo != null && myRankInfo.size() > 0) {
							updataRankInfo(myRankInfo);
						}
					}
				}, -1);
			}
		});
	}

	/**
	 * Only one-to-one received rows read these two fields, so group rows are unaffected by the
	 * change.
	 */
	public void UpdateChatuserAvatar(String avatar, int authState) {
		this.chatUserAvatarUrl = avatar;
		this.chatUserAuthState = authState;
		notifyDataSetChanged();
	}

	/**
	 * Does nothing until the first getView has created the popup.
	 */
	public void removePopupwinodw() {
		if (groupChatPopupWindow != null)
			groupChatPopupWindow.removePopupWindow();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are list positions, so they change when messages are inserted or removed above a
		// row.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// FROM_MSG rows get the receive layout; every other direction value, including TO_MSG,
		// uses the send layout.
		ChatMsg chatMsg = dataList.get(position);
		return chatMsg.getFromOrTo() == FromOrTo.FROM_MSG ? COME_MSG : SEND_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType can return.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup lv) {
		// Precondition: context is a ChattingActivity, otherwise the cast throws
		// ClassCastException. The popup is bound to the first parent passed in.
		if (groupChatPopupWindow == null) {
			groupChatPopupWindow = new GroupChatPopupWindow<ChattingActivity>((ChattingActivity) context, lv);
			groupChatPopupWindow.setClickListener((ChattingActivity) context);
		}
		LogUtil.error(getClass(), convertView == null ? "创建item-------------" : "重用item-----------");
		ChatHolder chatHolder;
		// View-holder pattern: a new row inflates the layout for its type and caches its children
		// in a ChatHolder tag; a recycled row reuses that holder, so every bind below must reset
		// any view another message may have changed.
		if (convertView == null) {
			chatHolder = new ChatHolder();
			if (getItemViewType(position) == SEND_MSG) {
				convertView = inflater.inflate(R.layout.chat_send_list_item, null);
			} else {
				convertView = inflater.inflate(R.layout.chat_receive_list_item, null);
				// The group-activity card views exist only in the receive layout; in send rows
				// these holder fields stay null, which is why the init methods check
				// groupInviteNotify for null.
				chatHolder.groupInviteNotify = (LinearLayout) convertView.findViewById(R.id.group_invite_notify);

				chatHolder.groupaAvatarImageView = (RoundRectImageView) convertView.findViewById(R.id.groupa_avatarImageView);

				chatHolder.groupaAlrImage = (ImageView) convertView.findViewById(R.id.groupa_alr_image);
				chatHolder.groupaName = (TextView) convertView.findViewById(R.id.groupa_name);
				chatHolder.groupaDate = (TextView) convertView.findViewById(R.id.groupa_date);
				chatHolder.groupaTime = (TextView) convertView.findViewById(R.id.groupa_time);
				chatHolder.alreadyEnd = (TextView) convertView.findViewById(R.id.already_end);
				chatHolder.groupaAddress = (TextView) convertView.findViewById(R.id.groupa_address);

			}
			// findViewById returns null when the inflated layout has no view with that id, which
			// is why fields such as linearLayout_top_selling and linearLayout_group_item are
			// null-checked before use.
			chatHolder.win_info = (TextView) convertView.findViewById(R.id.win_info);
			chatHolder.groupNicknameTextView = (TextView) convertView.findViewById(R.id.nickname_textview);
			chatHolder.systemGroupTextView = (TextView) convertView.findViewById(R.id.group_textview);
			
			chatHolder.notice_linear = (LinearLayout) convertView.findViewById(R.id.notice_linear);
			chatHolder.notice_tv_rank = (TextView) convertView.findViewById(R.id.notice_tv_rank);
			chatHolder.notice_vipImageView = (ImageView) convertView.findViewById(R.id.notice_vipImageView);

			
			chatHolder.messageLayout = convertView.findViewById(R.id.message_layout);
			chatHolder.chatTimeTextView = (TextView) convertView.findViewById(R.id.tv_chat_time);
			chatHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_avatar);
			chatHolder.authImageView = (ImageView) convertView.findViewById(R.id.img_authed);
			chatHolder.vipImageView = (ImageView) convertView.findViewById(R.id.vipImageView);
			chatHolder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			chatHolder.avatarLayout = (RelativeLayout) convertView.findViewById(R.id.avatarLayout);
			chatHolder.groupAvatarLayout = (RelativeLayout) convertView.findViewById(R.id.groupAvatarLayout);
			chatHolder.groupAvatarImageView = (ImageView) convertView.findViewById(R.id.group_avatar_imageview);
			chatHolder.groupJobImageView = (ImageView) convertView.findViewById(R.id.group_job_imageview);

			chatHolder.sendFailedImageView = (ImageView) convertView.findViewById(R.id.img_message_sendfailed);
			chatHolder.sendingProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_message);
			chatHolder.inviteJoinGroupLayout = convertView.findViewById(R.id.invite_join_group);
			chatHolder.inviteTitle = (TextView) convertView.findViewById(R.id.invite_title);
			chatHolder.groupImg = (ImageView) convertView.findViewById(R.id.group_img);
			chatHolder.inviteMessage = (TextView) convertView.findViewById(R.id.invite_message);

			chatHolder.normalMessageLayout = convertView.findViewById(R.id.linearmessage);
			chatHolder.messageTextView = (TextView) convertView.findViewById(R.id.tv_message);
			chatHolder.imageLayout = convertView.findViewById(R.id.relativeimage);
			chatHolder.imageImageView = (ImageView) convertView.findViewById(R.id.img_image);
			chatHolder.imageProgressLayout = (RelativeLayout) convertView.findViewById(R.id.relative_img_pro);

			chatHolder.laocationLayout = convertView.findViewById(R.id.location_layout);
			chatHolder.locationImageView = (ImageView) convertView.findViewById(R.id.location_image);
			chatHolder.locationTextView = (TextView) convertView.findViewById(R.id.location_name);
			chatHolder.locationProgressLayout = (RelativeLayout) convertView.findViewById(R.id.relative_location_pro);

			chatHolder.flowerLayout = convertView.findViewById(R.id.linearflower);
			chatHolder.textView_sendFlowerToName = (TextView) convertView.findViewById(R.id.textView_sendFlowerToName);
			chatHolder.flowerImageView = (ImageView) convertView.findViewById(R.id.img_flower);
			chatHolder.videoLayout = convertView.findViewById(R.id.relativeVideo);
			chatHolder.videoProgressLayout = (RelativeLayout) convertView.findViewById(R.id.relative_video_pb);
			chatHolder.videoImageView = (ImageView) convertView.findViewById(R.id.img_video_icon);
			chatHolder.videoDurationTextView = (TextView) convertView.findViewById(R.id.tv_video_duration);
			chatHolder.audioLayout = convertView.findViewById(R.id.linearAudio);
			chatHolder.audioBgRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.audioLayout);
			chatHolder.audioPlayImageView = (ImageView) convertView.findViewById(R.id.img_audio_play);
			chatHolder.audioDurationTextView = (TextView) convertView.findViewById(R.id.tv_audio_duration);
			chatHolder.audioNoticeImageView = (ImageView) convertView.findViewById(R.id.img_audio_notice);

			chatHolder.linearLayout_group_item = (LinearLayout) convertView.findViewById(R.id.group_act_item);
			chatHolder.textView_group_action = (TextView) convertView.findViewById(R.id.textView_group_action);
			chatHolder.avatarView_group_acatar = (RoundRectImageView) convertView.findViewById(R.id.avatarView_group_acatar);
			chatHolder.textView_group_comment = (TextView) convertView.findViewById(R.id.textView_group_comment);

			chatHolder.linearLayout_top_selling = (LinearLayout) convertView.findViewById(R.id.linearLayout_top_selling);
			chatHolder.roundedImageView_top_selling_user_avatar = (EventRoundedImageView<ChattingActivity>) convertView
					.findViewById(R.id.roundedImageView_top_selling_user_avatar);
			chatHolder.textView_top_selling_nickname = (TextView) convertView.findViewById(R.id.textView_top_selling_nickname);
			chatHolder.textView_top_selling_text = (TextView) convertView.findViewById(R.id.textView_top_selling_text);
			chatHolder.button_top_selling_button = (Button) convertView.findViewById(R.id.button_top_selling_button);
			chatHolder.textView_top_selling_rank = (TextView) convertView.findViewById(R.id.textView_top_selling_rank);

			convertView.setTag(chatHolder);
		} else {
			chatHolder = (ChatHolder) convertView.getTag();
		}

		// Header section: chooses the group or one-to-one avatar block with its badges; sent rows
		// use the current user's data, received rows the ChatUser looked up by sender id.
		ChatMsg msg = dataList.get(position);
		if (getItemViewType(position) == SEND_MSG) {
			User selfUser = userMediator.getCurrentUser();
			if (msg.isGroup()) {
				chatHolder.groupNicknameTextView.setVisibility(View.GONE);
				chatHolder.groupAvatarLayout.setVisibility(View.VISIBLE);
				chatHolder.avatarLayout.setVisibility(View.GONE);
				// A sent group row passes only the message, so objs has one entry; the group role
				// is then read from the message when the avatar is tapped.
				chatHolder.groupAvatarImageView.setOnClickListener(new OnMyClickListener(AVATAR_CLICK, msg));
				ImageManager.getInstance().displayImageAt(selfAvatarUrl, chatHolder.groupAvatarImageView, R.drawable.avatar_default);
				// Only managers and masters get a badge, and getImageByGroupLevel maps them to
				// manager and master images.
				if (selfUser.getGroupLevel(msg.getGroupId()) == GroupRole.MASTER.value() || selfUser.getGroupLevel(msg.getGroupId()) == GroupRole.MANAGER.value()) {
					chatHolder.groupJobImageView.setVisibility(View.VISIBLE);
					chatHolder.groupJobImageView.setImageResource(getImageByGroupLevel(selfUser.getGroupLevel(msg.getGroupId())));
				} else {
					chatHolder.groupJobImageView.setVisibility(View.GONE);
				}
			} else {
				chatHolder.groupNicknameTextView.setVisibility(View.GONE);
				chatHolder.groupAvatarLayout.setVisibility(View.GONE);
				chatHolder.avatarLayout.setVisibility(View.VISIBLE);
				chatHolder.avatarImageView.setOnClickListener(new OnMyClickListener(AVATAR_CLICK, msg, userMediator.getCurrentUserId()));
				ImageManager.getInstance().displayImageAt(selfAvatarUrl, chatHolder.avatarImageView, R.drawable.avatar_default);
				// Sent one-to-one rows take the badge from the current user's video-auth state,
				// whereas received rows use chatUserAuthState.
				if (userMediator.getCurrentUser().getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED) {
					chatHolder.authImageView.setVisibility(View.VISIBLE);
				} else {
					chatHolder.authImageView.setVisibility(View.GONE);
				}
			}
		} else {
			// When the ChatUser is unknown the row falls back to the default avatar, with no
			// nickname, no badges and no avatar click.
			ChatUser chatUser = chatMediator.getChatUserInfo(msg.getChatUserId());
			if (chatUser != null) {
				LogUtil.debug(TAG, "getview chatUser: " + chatUser.toString());
				if (msg.isGroup()) {
					chatHolder.groupNicknameTextView.setVisibility(View.VISIBLE);
					chatHolder.groupNicknameTextView.setText(ExpressionUtil.getExpressionString(context, chatUser.getNickName(), false));
					chatHolder.groupAvatarLayout.setVisibility(View.VISIBLE);
					chatHolder.avatarLayout.setVisibility(View.GONE);
					// objs becomes {msg, chatUser}; OnMyClickListener hands this array to the
					// popup window.
					chatHolder.groupAvatarImageView.setOnClickListener(new OnMyClickListener(AVATAR_CLICK, msg, chatUser));
					final String avatarUrl = ImageUrlUtil.getAvatarUrl(msg.getChatUserId(), chatUser.getAvatar());
					ImageManager.getInstance().displayImageAt(avatarUrl, chatHolder.groupAvatarImageView, R.drawable.avatar_default);
					if (chatUser.getGroupLevel(msg.getGroupId()) == GroupRole.MASTER.value() || chatUser.getGroupLevel(msg.getGroupId()) == GroupRole.MANAGER.value()) {
						chatHolder.groupJobImageView.setVisibility(View.VISIBLE);
						chatHolder.groupJobImageView.setImageResource(getImageByGroupLevel(chatUser.getGroupLevel(msg.getGroupId())));
					} else {
						chatHolder.groupJobImageView.setVisibility(View.GONE);
					}
				} else {
					chatHolder.groupNicknameTextView.setVisibility(View.VISIBLE);
					chatHolder.groupNicknameTextView.setText(ExpressionUtil.getExpressionString(context, chatUser.getNickName(), false));
					chatHolder.groupAvatarLayout.setVisibility(View.GONE);
					chatHolder.avatarLayout.setVisibility(View.VISIBLE);
					chatHolder.avatarImageView.setOnClickListener(new OnMyClickListener(AVATAR_CLICK, msg, msg.getChatUserId()));
					ImageManager.getInstance().displayImageAt(chatUserAvatarUrl, chatHolder.avatarImageView, R.drawable.avatar_default);
					if (chatUserAuthState == 1) {
						chatHolder.authImageView.setVisibility(View.VISIBLE);
					} else {
						chatHolder.authImageView.setVisibility(View.GONE);
					}
				}
			} else {
				chatHolder.groupNicknameTextView.setVisibility(View.GONE);
				chatHolder.groupJobImageView.setVisibility(View.GONE);
				chatHolder.authImageView.setVisibility(View.GONE);
				chatHolder.groupAvatarImageView.setOnClickListener(null);
				chatHolder.avatarImageView.setOnClickListener(null);
				chatHolder.groupAvatarImageView.setImageResource(R.drawable.avatar_default);
				chatHolder.avatarImageView.setImageResource(R.drawable.avatar_default);
			}
		}
		// The time shows for the first row or when the gap to the previous row exceeds TIME_SPAN.
		// Example: previous 10:00:00, this 10:01:30 gives 90000 ms, so the label is hidden; a
		// negative gap from out-of-order times is hidden too.
		if (position != 0 && getTimeSpan(position) <= TIME_SPAN) {
			chatHolder.chatTimeTextView.setVisibility(View.GONE);
		} else {
			chatHolder.chatTimeTextView.setText(DateUtil.formatChatTime(msg.getChatTime(), true));
			chatHolder.chatTimeTextView.setVisibility(View.VISIBLE);
		}

		// Generic send status, set before the type-specific init methods; the image, video and
		// location init methods then hide sendingProgressBar for sent rows and use their own
		// progress overlays instead.
		if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
			chatHolder.sendFailedImageView.setVisibility(View.GONE);
			chatHolder.sendingProgressBar.setVisibility(View.GONE);
		} else if (msg.getFromOrTo() == FromOrTo.TO_MSG) {
			// A failed message shows the spinner while the network is reported available; only
			// when it is unavailable does the failed icon appear, and tapping it resends the
			// message at this position.
			if (msg.getMsgState() == MessageState.FAILED) {
				if (NetworkUtil.isNetworkAvailable(context)) {
					chatHolder.sendingProgressBar.setVisibility(View.VISIBLE);
					chatHolder.sendFailedImageView.setVisibility(View.GONE);
				} else {
					chatHolder.sendingProgressBar.setVisibility(View.GONE);
					chatHolder.sendFailedImageView.setVisibility(View.VISIBLE);
					chatHolder.sendFailedImageView.setOnClickListener(new OnMyClickListener(STATE_CLICK, position));
				}
			} else if (msg.getMsgState() == MessageState.SENDING) {
				chatHolder.sendingProgressBar.setVisibility(View.VISIBLE);
				chatHolder.sendFailedImageView.setVisibility(View.GONE);
			} else {
				chatHolder.sendingProgressBar.setVisibility(View.GONE);
				chatHolder.sendFailedImageView.setVisibility(View.GONE);
			}
		}

		/** 显示排名信息.*/
		if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
			// Tapping the rank text opens RankActivity with no extras; rank and VIP marks are
			// bound only for received rows.
			chatHolder.tv_rank.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, RankActivity.class);
					context.startActivity(intent);
				}
			});
			showRankView(msg, chatHolder.tv_rank, chatHolder.vipImageView);
		}

		/** 系统消息初始化.*/
		chatHolder.systemGroupTextView.setVisibility(View.GONE);
		// These resets run before the switch because a recycled row may still carry a system
		// notice, win text or hidden bubble from another message; initSystemMsg and initFlowerMsg
		// turn the ones they need back on.
		chatHolder.notice_linear.setVisibility(View.GONE);
		chatHolder.messageLayout.setVisibility(View.VISIBLE);
		chatHolder.win_info.setVisibility(View.GONE);
		// Each case calls one init method that shows its own section and hides the rest; click and
		// long-click listeners are attached after binding, on the section that init made visible.
		switch (msg.getMsgType()) {
		case FLOWER_MESSAGE:
			initFlowerMsg(chatHolder, msg, position);
			break;
		case AUDIO_MESSAGE:
			initAudioMsg(chatHolder, (AudioMsg) msg, position);
			chatHolder.audioLayout.setOnLongClickListener(new OnMessageLongClick(msg));
			chatHolder.audioLayout.setOnClickListener(new OnMessageClick(msg));
			break;
		case IMAGE_MESSAGE:
			initImageMsg(chatHolder, (ImageMsg) msg, position);
			chatHolder.imageLayout.setOnLongClickListener(new OnMessageLongClick(msg));
			chatHolder.imageLayout.setOnClickListener(new OnMessageClick(msg));
			break;
		case LOCATION_MESSAGE:
			initLocationMsg(chatHolder, (LocationMsg) msg, position);
			chatHolder.laocationLayout.setOnLongClickListener(new OnMessageLongClick(msg));
			chatHolder.laocationLayout.setOnClickListener(new OnMessageClick(msg));
			break;
		case VIDEO_MESSAGE:
			initVideoMsg(chatHolder, (VideoMsg) msg, position);
			chatHolder.videoLayout.setOnLongClickListener(new OnMessageLongClick(msg));
			chatHolder.videoLayout.setOnClickListener(new OnMessageClick(msg));
			break;
		case GROUP_ACT_MESSAGE:
			initGroupActMsg(chatHolder, msg, position);
			break;
		case GROUP_FLOWER_MESSAGE:
			initFlowerMsg(chatHolder, msg, position);
			break;
		case GROUP_ACTIVITY_MESSAGE:
			initGroupAMsg(chatHolder, (GroupActivityMsg) msg, position);
			if (chatHolder.groupInviteNotify != null) {
				chatHolder.groupInviteNotify.setOnLongClickListener(new OnMessageLongClick(msg));
				chatHolder.groupInviteNotify.setOnClickListener(new OnMessageClick(msg));
			}
			break;
		case GROUP_TOP_SELLING_MESSAGE:
			// Binds only when the object really is a GroupTopSellingMsg; the group avatar block is
			// hidden for these rows either way.
			if(msg instanceof GroupTopSellingMsg){
				initGroupTopSellingMessage(chatHolder, (GroupTopSellingMsg)msg, position);
			}
			chatHolder.groupAvatarLayout.setVisibility(View.GONE);
			break;
		case GROUP_SYSTEM_MESSAGE:
			// initSystemMsg hides messageLayout; the fall-through to initNormalMsg fills the text
			// views but does not make messageLayout visible again.
			initSystemMsg(chatHolder, msg, position);
			// falls through to also bind the normal message views
		default:
			initNormalMsg(chatHolder, msg, position);
			chatHolder.normalMessageLayout.setOnLongClickListener(new OnMessageLongClick(msg));
			break;
		}
		final View finalConvert = convertView;

		// Tapping anywhere on a row hides the soft keyboard for the row's window.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(finalConvert.getWindowToken(), 0);
			}
		});
		return convertView;
	}

	/**
	 * Starts a rank lookup, at most once per message, when no rank map exists yet, when the sender
	 * id is null, or when RankShowUtils reports it could not show this sender. The lookup's result
	 * calls notifyDataSetChanged, so the row redraws and tries RankShowUtils again without a
	 * second lookup. The VIP mark is refreshed on every call.
	 */
	private void showRankView(ChatMsg msg, TextView tv_rank, ImageView vipImageView) {
		if (rankInfos == null || msg.getChatUserId() == null) {
			if (!msg.isGetRankDatad()) {
				getCurChatUserRankData(msg.getChatUserId(), msg.getSex());
				msg.setGetRankDatad(true);
			}
		} else {
			boolean rankrequestResult = RankShowUtils.showRankView(rankInfos, msg.getChatUserId(), tv_rank);
			if (!msg.isGetRankDatad() && !rankrequestResult) {
				getCurChatUserRankData(msg.getChatUserId(), msg.getSex());
				msg.setGetRankDatad(true);
			}
		}
		LogUtils.logSingle(msg.getChatUserId() + "+++++++++++++++++" + msg.getSex());
		VIPShowUtils.showVipMark(VIPLevel.valueOf(msg.getChatUserVipLevel()), vipImageView);
	}
	
	/**
	 * Renders a ranking-change card: the owner's avatar and nickname, a sentence naming the rank
	 * list, direction and amount, the current rank on a list-specific background, and a button and
	 * card tap that both open RankActivity.
	 */
	public void initGroupTopSellingMessage(ChatHolder holder, GroupTopSellingMsg msg, int position) {
		if (holder.linearLayout_top_selling != null) {
			holder.linearLayout_top_selling.setVisibility(View.VISIBLE);
		}
		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.GONE);
		}
		recycleBitmap(holder.locationImageView);
		recycleBitmap(holder.videoImageView);
		recycleBitmap(holder.flowerImageView);

		holder.imageLayout.setVisibility(View.GONE);
		holder.normalMessageLayout.setVisibility(View.GONE);
		holder.flowerLayout.setVisibility(View.GONE);
		if (holder.linearLayout_group_item != null) {
			holder.linearLayout_group_item.setVisibility(View.GONE);
		}
		holder.audioLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.laocationLayout.setVisibility(View.GONE);

		String url = null;

		String avatar = msg.getOwner().getUid();
		url = ImageUrlUtil.getAvatarUrl(avatar, msg.getOwner().getAvatar());
		ImageManager.getInstance().displayImageAt(url, holder.roundedImageView_top_selling_user_avatar, R.drawable.avatar_default);
		// Tapping the avatar opens the owner's profile through EventRoundedImageView, which again
		// requires context to be a ChattingActivity.
		holder.roundedImageView_top_selling_user_avatar.setPushPersonageActivity((ChattingActivity) context, msg.getOwner().getUid());
		holder.textView_top_selling_nickname.setText(msg.getOwner().getNickname());
		// A change of 0 or less reads as a drop, and the amount is shown as an absolute value; a
		// change of -3 gives the drop text with 3.
		String say = msg.getRank().getChange() > 0 ? "上升了" : "下降了";
		String rankType = null;
		RankType type = msg.getRank().getType();
		int rankBackground = 0;
		String city_code = null;
		String type_str = null;
		// Each rank type sets the label, background, type code "w" or "c" and the area passed to
		// RankActivity; world lists use area "0", local lists the message's city code. Any other
		// type leaves these null and the background 0.
		switch (type) {
		case RANK_WEALTH_WORLD:
			rankType = "全球财富榜";
			rankBackground = R.drawable.nation_background_treasure;
			type_str = "w";
			city_code = "0";
			break;
		case RANK_CHARM_WORLD:
			rankType = "全球魅力榜";
			rankBackground = R.drawable.nation_background_charm;
			type_str = "c";
			city_code = "0";
			break;
		case RANK_WEALTH_LOCAL:
			rankType = "本地财富榜";
			rankBackground = R.drawable.local_background_treasure;
			city_code = msg.getRank().getCity_code() + "";
			type_str = "w";
			break;
		case RANK_CHARM_LOCAL:
			rankType = "本地魅力榜";
			rankBackground = R.drawable.local_background_charm;
			city_code = msg.getRank().getCity_code() + "";
			type_str = "c";
			break;
		default:
			break;
		}
		int num = Math.abs(msg.getRank().getChange());
		int rank = msg.getRank().getRank();

		SlideManager.getCityName(msg.getRank().getCity_code() + "");
		holder.textView_top_selling_rank.setBackgroundResource(rankBackground);
		// City code 0 prefixes the rank with the world label; any other code is turned into a city
		// name by SlideManager.
		if (msg.getRank().getCity_code() == 0) {
			holder.textView_top_selling_rank.setText("全球" + rank);
		} else {
			holder.textView_top_selling_rank.setText(SlideManager.getCityName(msg.getRank().getCity_code() + "") + rank);
		}
		
		holder.textView_top_selling_text.setText(rankType + say + num + "名");
		holder.button_top_selling_button.setText(context.getResources().getString(R.string.top_selling));
		
		// Copied into finals so both listeners open the same list with the same extras.
		final String finalAreaType = city_code;
		final String finalType = type_str;
		holder.button_top_selling_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickStartRankActivity(v, finalAreaType, finalType);
			}
		});
		holder.linearLayout_top_selling.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickStartRankActivity(v, finalAreaType, finalType);
			}
		});
	}
	
	/**
	 * Starts RankActivity with the area and type codes as the string extras "area" and "type".
	 */
	private void onClickStartRankActivity(View v, String areaType, String type) {
		Intent intent = new Intent();
		intent.setClass(context, RankActivity.class);
		intent.putExtra("area", areaType);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * Shows the invite-to-group block and hides the other content sections.
	 */
	private void initInvitationMsg(ChatHolder holder, GroupActivityMsg msg, int position) {
		holder.videoLayout.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.audioLayout.setVisibility(View.GONE);
		holder.normalMessageLayout.setVisibility(View.GONE);
		holder.flowerLayout.setVisibility(View.GONE);
		holder.laocationLayout.setVisibility(View.GONE);
		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.VISIBLE);
		}
		holder.inviteJoinGroupLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Group activity invitation: the invite text goes into the normal bubble, and the activity
	 * card shows the image, title, date, time and address. These card views come from the receive
	 * layout only.
	 */
	private void initGroupAMsg(ChatHolder holder, GroupActivityMsg msg, int position) {
		if (holder.linearLayout_top_selling != null) {
			holder.linearLayout_top_selling.setVisibility(View.GONE);
		}
		holder.videoLayout.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.audioLayout.setVisibility(View.GONE);
		holder.normalMessageLayout.setVisibility(View.VISIBLE);
		holder.flowerLayout.setVisibility(View.GONE);
		if (holder.linearLayout_group_item != null) {
			holder.linearLayout_group_item.setVisibility(View.GONE);
		}
		holder.laocationLayout.setVisibility(View.GONE);
		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.VISIBLE);
		}

		holder.messageTextView.setText(ExpressionUtil.getExpressionString(context, msg.getGroupAInviteContent(), true));

		ImageManager.getInstance().displayImageAt(msg.getGroupActivityImgUrl(), holder.groupaAvatarImageView, R.drawable.avatar_default);
		holder.groupaAlrImage.setVisibility(View.GONE);

		holder.groupaName.setText(msg.getGroupActivityTitle());
		holder.groupaDate.setText(msg.getGroupActivityDate());
		holder.groupaTime.setText(msg.getGroupActivityTime());
		holder.groupaAddress.setText(msg.getGroupActivityAddress());
	}

	/**
	 * System notice: hides the bubble container and every content section, shows the notice text
	 * with expressions rendered, and puts rank and VIP marks into the notice's own views.
	 */
	private void initSystemMsg(ChatHolder holder, ChatMsg msg, int position) {
		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.GONE);
		}
		if (holder.linearLayout_top_selling != null) {
			holder.linearLayout_top_selling.setVisibility(View.GONE);
		}
		holder.messageLayout.setVisibility(View.GONE);
		holder.normalMessageLayout.setVisibility(View.GONE);
		holder.flowerLayout.setVisibility(View.GONE);
		holder.audioLayout.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.laocationLayout.setVisibility(View.GONE);
		holder.systemGroupTextView.setVisibility(View.VISIBLE);
		holder.notice_linear.setVisibility(View.VISIBLE);
		holder.systemGroupTextView.setText(ExpressionUtil.getExpressionString(context, msg.getContent(), true));
		showRankView(msg, holder.notice_tv_rank, holder.notice_vipImageView);
	}

	/**
	 * Maps group level 1 to the manager image and 2 to the master image; any other level gets the
	 * member image.
	 */
	private int getImageByGroupLevel(int level) {
		int imageResource = R.drawable.group_member;
		switch (level) {
		case 1:
			imageResource = R.drawable.group_manager;
			break;
		case 2:
			imageResource = R.drawable.group_master;
			break;
		default:
			imageResource = R.drawable.group_member;
			break;
		}
		return imageResource;
	}

	/**
	 * Video row: hides the other sections, then shows either an expiry notice or the thumbnail
	 * with duration and send state.
	 */
	private void initVideoMsg(ChatHolder holder, VideoMsg msg, int position) {
		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.GONE);
		}
		if (holder.linearLayout_top_selling != null) {
			holder.linearLayout_top_selling.setVisibility(View.GONE);
		}
		recycleBitmap(holder.imageImageView);
		recycleBitmap(holder.flowerImageView);
		recycleBitmap(holder.locationImageView);
		holder.videoLayout.setVisibility(View.VISIBLE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.audioLayout.setVisibility(View.GONE);
		if (holder.linearLayout_group_item != null) {
			holder.linearLayout_group_item.setVisibility(View.GONE);
		}
		holder.normalMessageLayout.setVisibility(View.GONE);
		holder.flowerLayout.setVisibility(View.GONE);
		holder.laocationLayout.setVisibility(View.GONE);
		holder.videoDurationTextView.setText(msg.getDuration());
		// An expired video reuses the normal text bubble with red text; its click listener is
		// cleared so a tap does nothing, and the method returns before any thumbnail is loaded.
		if (DateUtil.isExpired(msg.getChatTime())) {
			holder.videoLayout.setVisibility(View.GONE);
			holder.normalMessageLayout.setVisibility(View.VISIBLE);
			SpannableString expiredText = new SpannableString("该视频已过期");
			expiredText.setSpan(new ForegroundColorSpan(Color.RED), 0, expiredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.messageTextView.setText(expiredText);
			holder.normalMessageLayout.setOnClickListener(null);
			return;
		} else {

			// Received rows hide the send-state views; sent rows hide the shared spinner and show
			// the video overlay only while SENDING, or, for FAILED, the failed icon, which resends
			// on tap.
			if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
				holder.sendFailedImageView.setVisibility(View.GONE);
				holder.videoProgressLayout.setVisibility(View.GONE);
			} else if (msg.getFromOrTo() == FromOrTo.TO_MSG) {
				holder.sendingProgressBar.setVisibility(View.GONE);
				if (msg.getMsgState() == MessageState.FAILED) {
					holder.sendFailedImageView.setVisibility(View.VISIBLE);
					holder.sendFailedImageView.setOnClickListener(new OnMyClickListener(STATE_CLICK, position));
					holder.videoProgressLayout.setVisibility(View.GONE);
				} else {
					if (msg.getMsgState() == MessageState.SENDING) {
						holder.videoProgressLayout.setVisibility(View.VISIBLE);
					} else {
						holder.videoProgressLayout.setVisibility(View.GONE);
					}
					holder.sendFailedImageView.setVisibility(View.GONE);
				}
			}

			// Without a local path the thumbnail is loaded from the URL; with one, the memory
			// cache is tried under the URL key and, on a miss, a frame is taken from the local
			// file at time 0 and cached under that URL for later rows.
			if (msg.getName() != null) {
				String path = PathCache.getPath(msg.getName());
				String url = ImageUrlUtil.getImageUrl(msg.getName(), true);
				if (path == null) {
					ImageManager.getInstance().displayImage(url, holder.videoImageView);
				} else {
					Bitmap bitmap = ImageManager.getInstance().getBitmap(url);
					if (bitmap == null) {
						LogUtil.debug(TAG, "initVideo : imageMemoryCache.getBitmapFromCache = null");
						bitmap = BitmapUtil.getVideoThumbnail(path, 0L);
						ImageManager.getInstance().putBitmap(url, bitmap);
					}
					holder.videoImageView.setImageBitmap(bitmap);
				}
			}
			holder.videoDurationTextView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Audio row: playing or static icon, unread dot, and a bubble width scaled by the clip's
	 * duration.
	 */
	private void initAudioMsg(ChatHolder holder, AudioMsg msg, int position) {
		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.GONE);
		}
		if (holder.linearLayout_top_selling != null) {
			holder.linearLayout_top_selling.setVisibility(View.GONE);
		}
		recycleBitmap(holder.imageImageView);
		recycleBitmap(holder.flowerImageView);
		recycleBitmap(holder.locationImageView);
		recycleBitmap(holder.videoImageView);
		holder.audioLayout.setVisibility(View.VISIBLE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		if (holder.linearLayout_group_item != null) {
			holder.linearLayout_group_item.setVisibility(View.GONE);
		}
		holder.normalMessageLayout.setVisibility(View.GONE);
		holder.flowerLayout.setVisibility(View.GONE);
		holder.laocationLayout.setVisibility(View.GONE);
		// The row whose clip name equals playingAudioName gets the animated drawable and starts
		// it; that drawable must be an AnimationDrawable or the cast fails. Other rows get the
		// static icon. Received rows show the unread dot until the reply state is READ.
		if (playingAudioName != null && playingAudioName.equals(msg.getName())) {
			if (getItemViewType(position) == SEND_MSG)
				holder.audioPlayImageView.setImageResource(R.drawable.chat_audio_send);
			else {
				holder.audioPlayImageView.setImageResource(R.drawable.chat_audio_receiver);
				if (msg.getReplyState() == ReplyState.READ) {
					holder.audioNoticeImageView.setVisibility(View.GONE);
				} else {
					holder.audioNoticeImageView.setVisibility(View.VISIBLE);
				}

			}
			((AnimationDrawable) holder.audioPlayImageView.getDrawable()).start();
		} else {
			if (getItemViewType(position) == SEND_MSG)
				holder.audioPlayImageView.setImageResource(R.drawable.chat_audio_send3);
			else {
				holder.audioPlayImageView.setImageResource(R.drawable.chat_audio_receive3);
				if (msg.getReplyState() == ReplyState.READ) {
					holder.audioNoticeImageView.setVisibility(View.GONE);
				} else {
					holder.audioNoticeImageView.setVisibility(View.VISIBLE);
				}
			}
		}

		// 设置音频的长度
		ViewGroup.LayoutParams params = holder.audioBgRelativeLayout.getLayoutParams();
		// Width is an 80 dp base plus an equal share of the remaining 120 dp per second, spread
		// over 60 s. The division is done on ints before it becomes a Float; if dip2px gives 400
		// and 160 px, perSecond is 240 / 60 = 4 and a 15 s clip is 160 + 60 = 220 px. Clips over
		// 60 s grow past 400 px, a null duration keeps the base width, and a non-numeric one makes
		// Integer.parseInt throw NumberFormatException.
		int totalDis = DensityUtil.dip2px(context, 200.0F);
		int releaseTipsDis = DensityUtil.dip2px(context, 80.0F);
		if (msg.getDuration() != null) {
			int duration = Integer.parseInt(msg.getDuration());
			Float perSecond = Float.valueOf((totalDis - releaseTipsDis) / 60);
			params.width = releaseTipsDis + (int) (perSecond * duration);
		} else {
			params.width = releaseTipsDis;
		}

		holder.audioBgRelativeLayout.setLayoutParams(params);

		// Shows the duration string followed by two single quotes as the seconds mark.
		holder.audioDurationTextView.setText(msg.getDuration() + "''");

	}

	/**
	 * Image row: placeholder, section visibility, send state, then the image and bubble size.
	 */
	private void initImageMsg(ChatHolder holder, ImageMsg msg, int position) {
		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.GONE);
		}
		if (holder.linearLayout_top_selling != null) {
			holder.linearLayout_top_selling.setVisibility(View.GONE);
		}
		recycleBitmap(holder.locationImageView);
		recycleBitmap(holder.videoImageView);
		recycleBitmap(holder.flowerImageView);
		// 重置，以便加载 这个 view 的时候不会出现问题。
		holder.imageImageView.setImageResource(R.drawable.default_image_bg);
		holder.imageLayout.setVisibility(View.VISIBLE);
		holder.normalMessageLayout.setVisibility(View.GONE);
		holder.flowerLayout.setVisibility(View.GONE);
		if (holder.linearLayout_group_item != null) {
			holder.linearLayout_group_item.setVisibility(View.GONE);
		}
		holder.audioLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.laocationLayout.setVisibility(View.GONE);
		// Same send-state rule as video rows, with imageProgressLayout as the overlay.
		if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
			holder.imageProgressLayout.setVisibility(View.GONE);
			holder.sendFailedImageView.setVisibility(View.GONE);
		} else if (msg.getFromOrTo() == FromOrTo.TO_MSG) {
			holder.sendingProgressBar.setVisibility(View.GONE);
			if (msg.getMsgState() == MessageState.FAILED) {
				holder.sendFailedImageView.setVisibility(View.VISIBLE);
				holder.sendFailedImageView.setOnClickListener(new OnMyClickListener(STATE_CLICK, position));
				holder.imageProgressLayout.setVisibility(View.GONE);
			} else {
				if (msg.getMsgState() == MessageState.SENDING) {
					holder.imageProgressLayout.setVisibility(View.VISIBLE);
				} else {
					holder.imageProgressLayout.setVisibility(View.GONE);
				}
				holder.sendFailedImageView.setVisibility(View.GONE);
			}
		}

		// If the content is not valid JSON the exception is only printed and the name stays null,
		// so nothing is loaded or resized; if the JSON lacks "name", optString returns an empty
		// string, which is then used as the name.
		if (msg.getName() == null) {
			// Fall back to the name stored in the JSON content
			try {
				msg.setName(new JSONObject(msg.getContent()).optString("name"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Loads through ImageLoader by URL even when a local path exists; the path is only logged.
		// The bubble is sized from the message's size string when present, otherwise fixed at 120
		// × 150 dp.
		if (msg.getName() != null) {
			String path = PathCache.getPath(msg.getName());
			LogUtil.debug(TAG, "initImage : chatMsg.getName() = " + msg.getName());
			LogUtil.debug(TAG, "initImage : imagePath = " + path);
			String url = null;
			url = ImageUrlUtil.getImageUrl(msg.getName(), true);
			ImageLoader.getInstance().displayImage(url, holder.imageImageView);
			String size = msg.getSize();
			if (StringUtil.isNotEmpty(size)) {
				holder.imageLayout.setLayoutParams(BitmapUtil.getImageLayoutParams(context, holder.imageLayout.getLayoutParams(), size));
			} else {
				LayoutParams la = holder.imageLayout.getLayoutParams();
				la.width = DensityUtil.dip2px(context, 120.0F);
				la.height = DensityUtil.dip2px(context, 150.0F);
				holder.imageLayout.setLayoutParams(la);
			}
		}

	}

	/**
	 * Location row: map snapshot and place name, with the same send-state rule using
	 * locationProgressLayout as the overlay.
	 */
	private void initLocationMsg(ChatHolder holder, LocationMsg msg, int position) {
		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.GONE);
		}
		if (holder.linearLayout_top_selling != null) {
			holder.linearLayout_top_selling.setVisibility(View.GONE);
		}
		recycleBitmap(holder.imageImageView);
		recycleBitmap(holder.flowerImageView);
		recycleBitmap(holder.videoImageView);
		holder.laocationLayout.setVisibility(View.VISIBLE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.normalMessageLayout.setVisibility(View.GONE);
		holder.flowerLayout.setVisibility(View.GONE);
		holder.audioLayout.setVisibility(View.GONE);
		if (holder.linearLayout_group_item != null) {
			holder.linearLayout_group_item.setVisibility(View.GONE);
		}
		holder.videoLayout.setVisibility(View.GONE);
		if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
			holder.locationProgressLayout.setVisibility(View.GONE);
			holder.sendFailedImageView.setVisibility(View.GONE);
		} else if (msg.getFromOrTo() == FromOrTo.TO_MSG) {
			holder.sendingProgressBar.setVisibility(View.GONE);
			if (msg.getMsgState() == MessageState.FAILED) {
				holder.sendFailedImageView.setVisibility(View.VISIBLE);
				holder.sendFailedImageView.setOnClickListener(new OnMyClickListener(STATE_CLICK, position));
				holder.locationProgressLayout.setVisibility(View.GONE);
			} else {
				if (msg.getMsgState() == MessageState.SENDING) {
					holder.locationProgressLayout.setVisibility(View.VISIBLE);
				} else {
					holder.locationProgressLayout.setVisibility(View.GONE);
				}
				holder.sendFailedImageView.setVisibility(View.GONE);
			}
		}

		// A placeholder background sits behind the snapshot, and an empty or missing place name
		// clears the text the recycled row held.
		holder.locationImageView.setBackgroundResource(R.drawable.default_image_bg);
		if (StringUtil.isNotEmpty(msg.getLocationName())) {
			holder.locationTextView.setText(msg.getLocationName());
		} else {
			holder.locationTextView.setText("");
		}

		// Same local-path and memory-cache rule as video thumbnails, except that a local file is
		// decoded scaled with the arguments 120 and 160. The bubble is fixed at 211 × 121 dp, but
		// only when a name exists.
		if (msg.getName() != null) {
			String path = PathCache.getPath(msg.getName());
			String url = ImageUrlUtil.getImageUrl(msg.getName(), false);
			if (path == null) {
				ImageManager.getInstance().displayImage(url, holder.locationImageView);
			} else {
				Bitmap bitmap = ImageManager.getInstance().getBitmap(url);
				if (bitmap == null) {
					LogUtil.debug(TAG, "initLocal : imageMemoryCache.getBitmapFromCache = null");
					bitmap = BitmapUtil.decodeScaled(path, 120.0F, 160.0F);
					ImageManager.getInstance().putBitmap(url, bitmap);
				}
				holder.locationImageView.setImageBitmap(bitmap);
			}
			LayoutParams la = holder.laocationLayout.getLayoutParams();
			la.width = DensityUtil.dip2px(context, 211.0F);
			la.height = DensityUtil.dip2px(context, 121.0F);
			holder.laocationLayout.setLayoutParams(la);
		}
	}

	private void recycleBitmap(ImageView iv) {
		if (iv == null) {
			LogUtil.error(getClass(), "ImageView null no recycle bitmap");
			return;
		}
	}

	/**
	 * Group activity-feed row: the group avatar, the message content as a comment, and a tap that
	 * opens the group profile. It binds only when the layout has linearLayout_group_item;
	 * otherwise no section is changed.
	 */
	private void initGroupActMsg(ChatHolder holder, ChatMsg msg, int position) {
		if (holder.linearLayout_group_item != null) {
			holder.flowerLayout.setVisibility(View.GONE);
			if (holder.linearLayout_top_selling != null) {
				holder.linearLayout_top_selling.setVisibility(View.GONE);
			}
			recycleBitmap(holder.imageImageView);
			recycleBitmap(holder.flowerImageView);
			recycleBitmap(holder.videoImageView);
			recycleBitmap(holder.locationImageView);
			holder.audioLayout.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.GONE);
			holder.laocationLayout.setVisibility(View.GONE);
			holder.normalMessageLayout.setVisibility(View.GONE);
			if (holder.groupInviteNotify != null) {
				holder.groupInviteNotify.setVisibility(View.GONE);
			}
			holder.linearLayout_group_item.setVisibility(View.VISIBLE);
			holder.textView_group_comment.setText(msg.getContent());
			String avatarUrl = ImageUrlUtil.getGroupAvatarUrl(msg.getGroupAvatar());
			ImageManager.getInstance().displayImageAt(avatarUrl, holder.avatarView_group_acatar, R.drawable.avatar_default);
			holder.linearLayout_group_item.setOnClickListener(new OnMessageClick(msg));
		}
	}

	/**
	 * Plain text: content with expressions rendered, plus a link movement method so clickable
	 * spans in the text respond to taps.
	 */
	private void initNormalMsg(ChatHolder holder, ChatMsg msg, int position) {
		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.GONE);
		}
		if (holder.linearLayout_top_selling != null) {
			holder.linearLayout_top_selling.setVisibility(View.GONE);
		}
		recycleBitmap(holder.imageImageView);
		recycleBitmap(holder.flowerImageView);
		recycleBitmap(holder.locationImageView);
		recycleBitmap(holder.videoImageView);
		holder.normalMessageLayout.setVisibility(View.VISIBLE);
		holder.flowerLayout.setVisibility(View.GONE);
		if (holder.linearLayout_group_item != null) {
			holder.linearLayout_group_item.setVisibility(View.GONE);
		}
		holder.audioLayout.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		holder.laocationLayout.setVisibility(View.GONE);
		holder.messageTextView.setText(ExpressionUtil.getExpressionString(context, msg.getContent(), true));

		holder.messageTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getLocalInstance());
	}

	/**
	 * Flower row: chooses the bubble background from message type, direction, group role,
	 * recipient and flower type, then builds the time label with reward or status text, the win
	 * text, the recipient name and the flower image.
	 */
	private void initFlowerMsg(ChatHolder holder, ChatMsg msg, int position) {

		if (holder.groupInviteNotify != null) {
			holder.groupInviteNotify.setVisibility(View.GONE);
		}
		if (holder.linearLayout_top_selling != null) {
			holder.linearLayout_top_selling.setVisibility(View.GONE);
		}
		recycleBitmap(holder.imageImageView);
		recycleBitmap(holder.videoImageView);
		recycleBitmap(holder.locationImageView);
		holder.flowerLayout.setVisibility(View.VISIBLE);
		holder.normalMessageLayout.setVisibility(View.GONE);
		holder.audioLayout.setVisibility(View.GONE);
		holder.imageLayout.setVisibility(View.GONE);
		holder.laocationLayout.setVisibility(View.GONE);
		holder.videoLayout.setVisibility(View.GONE);
		if (holder.linearLayout_group_item != null) {
			holder.linearLayout_group_item.setVisibility(View.GONE);
		}
		chatMediator.getChatUserInfo(msg.getChatUserId());
		// Group flower messages: in a group, an incoming flower seen by a non-master gets the
		// plain receive bubble, and one seen by the master gets the flower bubble unless it was
		// sent to someone else; outside a group, incoming ones get the plain bubble for
		// non-masters and the flower bubble for masters. Outgoing flowers pick the lucky or normal
		// send bubble by flower type.
		if (msg.getMsgType() == MessageType.GROUP_FLOWER_MESSAGE) {
			User CurrentUser = userMediator.getCurrentUser();
			if (msg.isGroup()) {
				GroupFlowerMsg Groupmsg = (GroupFlowerMsg) msg;
				if (CurrentUser.getGroupLevel(msg.getGroupId()) != GroupRole.MASTER.value() && msg.getFromOrTo() == FromOrTo.FROM_MSG) {
					holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_bg);
				} else if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {

					if (msg.getTo_uid() == null) {
						holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_flower_bg);
					} else if (msg.getTo_uid() != null && !msg.getTo_uid().equals(userMediator.getCurrentUser().getUid())) {
						holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_bg);
					} else {
						holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_flower_bg);
					}

				} else {
					if (Groupmsg.getFlowerType() != null && Groupmsg.getFlowerType().value() == FlowerType.LUCKY_FLOWER.value()) {
						holder.flowerLayout.setBackgroundResource(R.drawable.sel_send_lucky_flower_bg);
					} else {
						holder.flowerLayout.setBackgroundResource(R.drawable.sel_send_flower_bg);
					}
				}
			} else {
				FlowerMsg Fmsg = (FlowerMsg) msg;
				if (CurrentUser.getGroupLevel(msg.getGroupId()) != GroupRole.MASTER.value() && msg.getFromOrTo() == FromOrTo.FROM_MSG) {
					holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_bg);
				} else if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
					holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_flower_bg);
				} else {
					if (Fmsg.getFlowerType() != null && Fmsg.getFlowerType().value() == FlowerType.LUCKY_FLOWER.value()) {
						holder.flowerLayout.setBackgroundResource(R.drawable.sel_send_lucky_flower_bg);
					} else {
						holder.flowerLayout.setBackgroundResource(R.drawable.sel_send_flower_bg);
					}
				}
			}
		}

		// Precondition: both flower message types reaching this point must be FlowerMsg instances,
		// or this cast throws ClassCastException.
		FlowerMsg tmsg = (FlowerMsg) msg;
		// A lucky flower has its reply state cleared to null on the message object itself, so the
		// label logic below skips the reward, collected and overdue texts and falls through to the
		// plain time-gap rule.
		if (tmsg.getFlowerType() == FlowerType.LUCKY_FLOWER) {
			tmsg.setFlowerType(FlowerType.LUCKY_FLOWER);
			tmsg.setReplyState(null);
		}
		// Incoming type 1 in a group: lucky receive bubble when addressed to nobody or to the
		// current user, plain bubble when addressed to someone else, except that a non-master also
		// gets the plain bubble when it is addressed to nobody. Incoming type 1 outside a group
		// gets the lucky receive bubble, other incoming types the flower receive bubble, and
		// outgoing rows pick by flower type.
		if (tmsg.getFromOrTo() == FromOrTo.FROM_MSG) {
			if (tmsg.getType() == 1) {
				if (tmsg.isGroup()) {
					if (userMediator.getCurrentUser().getGroupLevel(msg.getGroupId()) == GroupRole.MASTER.value()) {
						if (msg.getTo_uid() == null) {
							holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_lucky_flower_bg);
						} else if (msg.getTo_uid() != null && !msg.getTo_uid().equals(userMediator.getCurrentUser().getUid())) {
							holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_bg);
						} else {
							holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_lucky_flower_bg);
						}
					} else {
						if (msg.getTo_uid() == null) {
							holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_bg);
						} else if (msg.getTo_uid() != null && !msg.getTo_uid().equals(userMediator.getCurrentUser().getUid())) {
							holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_bg);
						} else {

							holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_lucky_flower_bg);
						}
					}
				} else {
					holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_lucky_flower_bg);
				}
			} else {
				holder.flowerLayout.setBackgroundResource(R.drawable.sel_receive_flower_bg);
			}

		} else {
			if (tmsg.getFlowerType() != null && tmsg.getFlowerType().value() == FlowerType.LUCKY_FLOWER.value()) {
				holder.flowerLayout.setBackgroundResource(R.drawable.sel_send_lucky_flower_bg);
			} else {
				holder.flowerLayout.setBackgroundResource(R.drawable.sel_send_flower_bg);
			}
		}

		// A second FlowerMsg built from the content supplies the count and color used for the
		// texts and the image.
		FlowerMsg contentMsg = new FlowerMsg(msg.getContent());
		holder.flowerImageView.setVisibility(View.VISIBLE);
		// Flower rows start with the time shown, overriding the time-gap decision made in getView;
		// only the last reply-state branch below applies that rule again.
		holder.chatTimeTextView.setVisibility(View.VISIBLE);
		String oldTextContent = DateUtil.formatChatTime(msg.getChatTime(), true);
		holder.chatTimeTextView.setText(oldTextContent);
		// An incoming unreplied flower appends a reply-reward hint coloured with INFO_COLOR, with
		// the span starting where the time ends; a 5-character time and an 11-character hint for
		// count 10 colour positions 5 to 16.
		if (msg.getReplyState() == ReplyState.NOREPLY) {
			if (msg.getFromOrTo() == FromOrTo.FROM_MSG) {
				String appendArg = String.format("回复本条信息+%1$d积分", contentMsg.getCount());
				SpannableString value = new SpannableString(oldTextContent + appendArg);
				int start = oldTextContent.length();
				value.setSpan(new ForegroundColorSpan(INFO_COLOR), start, start + appendArg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.chatTimeTextView.setText(value);
			}
		} else {
			// Collected: the receiving side appends the collected-points text while the sender
			// sees only the time. Overdue appends the expired text to the time.
			if (msg.getReplyState() == ReplyState.COLLECTED) {
				if (msg.getFromOrTo() != FromOrTo.TO_MSG) {
					String appendArg = String.format(" 已领取%1$d积分", contentMsg.getCount());
					holder.chatTimeTextView.setText(oldTextContent + appendArg);
				} else {
					holder.chatTimeTextView.setText(oldTextContent);
				}
			} else if (msg.getReplyState() == ReplyState.OVERDUE) {
				holder.chatTimeTextView.setText(oldTextContent + "已过期");
			} else {
				if (position != 0 && getTimeSpan(position) <= TIME_SPAN) {
					holder.chatTimeTextView.setVisibility(View.GONE);
				} else {
					holder.chatTimeTextView.setText(oldTextContent);
				}
			}
		}

		// Overrides: incoming group flowers seen by the group master, and incoming one-to-one
		// flowers whose flower type value is 1, force the label visible with the collected-points
		// text.
		if (msg.getMsgType() == MessageType.GROUP_FLOWER_MESSAGE) {
			User CurrentUser = userMediator.getCurrentUser();
			if (CurrentUser.getGroupLevel(msg.getGroupId()) == GroupRole.MASTER.value() && msg.getFromOrTo() == FromOrTo.FROM_MSG) {
				holder.chatTimeTextView.setVisibility(View.VISIBLE);
				holder.chatTimeTextView.setText(oldTextContent + " " + "----已领取" + contentMsg.getCount() + "积分");
			}
		}

		if (msg.getMsgType() == MessageType.FLOWER_MESSAGE) {
			if (msg.getFromOrTo() == FromOrTo.FROM_MSG && ((FlowerMsg) msg).getFlowerType() != null && ((FlowerMsg) msg).getFlowerType().value() == 1) {
				holder.chatTimeTextView.setVisibility(View.VISIBLE);
				holder.chatTimeTextView.setText(oldTextContent + " " + "----已领取" + contentMsg.getCount() + "积分");
			}
		}
		// 是否获胜
		if (msg.getWin_info() != null && msg.getWin_info().length() > 1) {
			holder.win_info.setVisibility(View.VISIBLE);
			holder.win_info.setText(msg.getWin_info());
		}
		// The recipient line appears only in groups, and only with a non-empty target nickname.
		if (!msg.isGroup()) {
			holder.textView_sendFlowerToName.setVisibility(View.GONE);
		} else {
			if (msg.getTo_nickname() == null || msg.getTo_nickname().length() <= 0) {
				holder.textView_sendFlowerToName.setVisibility(View.GONE);
			} else {
				holder.textView_sendFlowerToName.setVisibility(View.VISIBLE);
				String content = String.format("送给 @%s", msg.getTo_nickname());
				holder.textView_sendFlowerToName.setText(content);
			}
		}
		// FlowerUtils picks the flower image from the count and color.
		int flowerImageResId = FlowerUtils.getFlowerResource(contentMsg.getCount(), contentMsg.getColor());
		holder.flowerImageView.setImageResource(flowerImageResId);
	}

	/**
	 * Milliseconds between this message and the previous one; it returns 0 for position 0 or an
	 * index outside the list, which is why callers also check position != 0.
	 */
	private long getTimeSpan(int position) {
		if (position > 0 && position < dataList.size()) {
			ChatMsg curMsg = dataList.get(position);
			ChatMsg preMsg = dataList.get(position - 1);
			return curMsg.getChatTime().getTime() - preMsg.getChatTime().getTime();
		}
		return 0L;
	}

	/**
	 * Child views of one row, looked up once when the row is inflated. Fields missing from the
	 * inflated layout stay null, such as the group-activity card views in send rows.
	 */
	static class ChatHolder {

		private TextView groupNicknameTextView;
		private TextView systemGroupTextView;
		private LinearLayout notice_linear;
		private TextView notice_tv_rank;
		private ImageView notice_vipImageView;
		
		
		private TextView chatTimeTextView;
		private ImageView sendFailedImageView;
		private ProgressBar sendingProgressBar;
		private ImageView avatarImageView;
		private ImageView authImageView;
		private ImageView vipImageView;
		private TextView tv_rank; // 排名文字
		private ImageView audioPlayImageView;
		private RelativeLayout audioBgRelativeLayout;

		private View inviteJoinGroupLayout;// 邀请入群通知
		private TextView inviteTitle;
		private ImageView groupImg;
		private TextView inviteMessage;
		private View messageLayout;
		private View normalMessageLayout;
		private TextView messageTextView;
		private View imageLayout;

		private RoundRectImageView groupaAvatarImageView;
		private ImageView groupaAlrImage; // 已输赢图标
		private TextView groupaName;// 组织名称
		private TextView groupaDate;// 日期
		private TextView groupaTime;// 时间
		private TextView alreadyEnd;// 已截止
		private TextView groupaAddress;// 地址

		private RelativeLayout imageProgressLayout;
		private RelativeLayout locationProgressLayout;
		private ImageView imageImageView;
		private View flowerLayout;
		private TextView textView_sendFlowerToName;
		private ImageView flowerImageView;
		private View videoLayout;
		private RelativeLayout videoProgressLayout;
		private ImageView videoImageView;
		private TextView videoDurationTextView;
		private View laocationLayout;
		private ImageView locationImageView;
		private TextView locationTextView;
		private View audioLayout;
		private TextView audioDurationTextView;
		private ImageView audioNoticeImageView;
		private TextView win_info; // 是否中奖信息
		private RelativeLayout avatarLayout;
		private RelativeLayout groupAvatarLayout;
		private ImageView groupAvatarImageView;
		private LinearLayout groupInviteNotify;
		private ImageView groupJobImageView;
		private LinearLayout linearLayout_group_item;
		private TextView textView_group_action;
		private RoundRectImageView avatarView_group_acatar;
		private TextView textView_group_comment;

		private LinearLayout linearLayout_top_selling;
		private EventRoundedImageView<ChattingActivity> roundedImageView_top_selling_user_avatar;
		private TextView textView_top_selling_nickname;
		private TextView textView_top_selling_text;
		private Button button_top_selling_button;
		private TextView textView_top_selling_rank;
	}

	 /**
	  * Background loader for an image bubble whose args are the URL, local path and holder, in
	  * that order. It checks the memory cache by URL, decodes the local file scaled with 10 and 10
	  * on a miss and caches the result, then on completion sets the bitmap and resizes the bubble
	  * from the bitmap's size, only while the target context is non-null and the bitmap exists.
	  */
	 static class ImageAsyncTask extends WeakTargetTask<Object, Void, Bitmap, Context> {
		private String strUrl;
		private String strImagePath;
		private ChatHolder holder;
		public ImageAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected Bitmap doInBackground(Context target, Object... args) {
			strUrl = (String) args[0];
			strImagePath = (String) args[1];
			holder = (ChatHolder) args[2];
			Bitmap bitmap = ImageManager.getInstance().getBitmap(strUrl);
			if (bitmap == null) {
				LogUtil.debug(getClass(), "initImage : imageMemoryCache.getBitmapFromCache = null");
				bitmap = BitmapUtil.decodeScaled(strImagePath, 10.0F, 10.0F);
				ImageManager.getInstance().putBitmap(strUrl, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Context targetContext, Bitmap bitmap) {
			super.onPostExecute(targetContext, bitmap);
			if (targetContext != null) {
				if (bitmap != null) {
					holder.imageImageView.setImageBitmap(bitmap);
					String size = BitmapUtil.getSizeString(bitmap);
					holder.imageLayout.setLayoutParams(BitmapUtil.getImageLayoutParams(targetContext, holder.imageLayout.getLayoutParams(), size));
				}
			}
		}

	}

	/**
	 * Menu for image, video and location messages: index 0 deletes; the dialog closes afterwards.
	 */
	private class ImageMsgItemClickListener implements DialogInterface.OnClickListener {

		private ChatMsg chatMsg;

		public ImageMsgItemClickListener(ChatMsg chatMsg) {
			super();
			this.chatMsg = chatMsg;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				deleteMsg(chatMsg);
				break;
			}

			dialog.dismiss();
		}

	}

	/**
	 * Text menu: index 0 copies the content to the clipboard through MainApplication, index 1
	 * deletes; the dialog closes after either choice.
	 */
	private class NormalMsgItemClickListener implements DialogInterface.OnClickListener {

		private ChatMsg chatMsg;

		public NormalMsgItemClickListener(ChatMsg chatMsg) {
			super();
			this.chatMsg = chatMsg;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case 0:
				MainApplication.getInstance().copyToClipboard(chatMsg.getContent());
				ToastUtil.showLongToast("复制成功", context);
				break;
			case 1:
				deleteMsg(chatMsg);
				break;
			}

			dialog.dismiss();
		}

	}

	/**
	 * Deletes from storage through ChatMediator first, then from the adapter's list; the refresh
	 * and toast happen only if the list held the message, matched with equals.
	 */
	private void deleteMsg(ChatMsg chatMsg) {
		chatMediator.deleteChatMsg(chatMsg);
		if (dataList != null) {
			if (dataList.remove(chatMsg)) {
				notifyDataSetChanged();
				ToastUtil.showLongToast("消息已删除", context);
			}
		}
	}

	/**
	 * Picks the menu by message type and returns true to consume the long press, so the row's
	 * click listener does not also fire.
	 */
	private class OnMessageLongClick implements View.OnLongClickListener {

		private ChatMsg chatMsg;

		public OnMessageLongClick(ChatMsg chatMsg) {
			super();
			this.chatMsg = chatMsg;
		}

		@Override
		public boolean onLongClick(View v) {
			switch (chatMsg.getMsgType()) {
			case IMAGE_MESSAGE:
			case VIDEO_MESSAGE:
			case LOCATION_MESSAGE:
				new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom)).setItems(image_items, new ImageMsgItemClickListener(chatMsg)).create().show();
				break;
			case AUDIO_MESSAGE:
				new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom)).setItems(getAudioMenuItems(), new AudioMsgItemClickListener(chatMsg)).create().show();
				break;
			default:
				new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom)).setItems(normal_items, new NormalMsgItemClickListener(chatMsg)).create().show();
				break;
			}
			return true;
		}

	}

	/**
	 * Audio menu: index 0 toggles between speaker and earpiece; when setSpeakerOn reports success
	 * the new state is saved per user under "speakerOn", otherwise a failure toast shows, and the
	 * switch callback runs either way. Index 1 deletes the message and stops playback.
	 */
	private class AudioMsgItemClickListener implements DialogInterface.OnClickListener {

		private ChatMsg chatMsg;

		public AudioMsgItemClickListener(ChatMsg chatMsg) {
			super();
			this.chatMsg = chatMsg;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: // audio play model switch
				if (AudioPlayer.setSpeakerOn(!AudioPlayer.isSpeakerOn())) {
					PreferenceStore.putBoolean(userMediator.getCurrentUserId(), "speakerOn", Boolean.valueOf(AudioPlayer.isSpeakerOn()));
					ToastUtil.showToast(AudioPlayer.isSpeakerOn() ? "已切换至扬声器模式" : "已切换至听筒模式", context);
				} else {
					ToastUtil.showToast("切换失败", context);
				}				
				if(iaAudioSwitchCallBack != null){
					iaAudioSwitchCallBack.audioSwitch();
				}
				break;
			case 1://delete
				deleteMsg(chatMsg);
				AudioPlayer.stop();
			}
			dialog.dismiss();
		}

	}

	/**
	 * Tap handling per message type; types not listed here do nothing.
	 */
	private class OnMessageClick implements View.OnClickListener {

		private ChatMsg chatMsg;

		public OnMessageClick(ChatMsg chatMsg) {
			super();
			this.chatMsg = chatMsg;
		}

		@Override
		public void onClick(View v) {
			switch (chatMsg.getMsgType()) {

			// A local copy opens the local viewer with that path; otherwise the message is parked
			// in chatMsgTransportImage and the chat viewer gets the image name and the uid of the
			// sender, which is the user's own id for sent messages and the chat partner's for
			// received ones.
			case IMAGE_MESSAGE:
				if (chatMsg instanceof ImageMsg) {
					String imageName = ((ImageMsg) chatMsg).getName();
					if (imageName != null) {
						String userId = chatMsg.getFromOrTo() == FromOrTo.TO_MSG ? chatMsg.getUserId() : chatMsg.getChatUserId();
						String path = PathCache.getPath(imageName);
						if (path != null) {
							Intent intent = new Intent(context, ViewImagesLocalActivity.class);
							intent.putExtra("images", new String[] { path });
							intent.putExtra("from", 1);
							intent.putExtra("showIndex", 0);
							context.startActivity(intent);
						} else {
							ImageUrlUtil.getImageUrl(imageName, false);
							ChatListAdapter.chatMsgTransportImage = chatMsg;
							Intent intent = new Intent(context, ViewImagesChatActivity.class);
							intent.putExtra("images", new String[] { imageName });
							intent.putExtra("showIndex", 0);
							intent.putExtra("uid", userId);
							intent.putExtra("did", "");
							intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_CHAT);
							context.startActivity(intent);
						}
					}
				}
				break;
			case AUDIO_MESSAGE:
				if (chatMsg instanceof AudioMsg) {
					String strUrl = ((AudioMsg) chatMsg).getName();
					// Tapping the playing clip stops it and redraws when stop reports success; if
					// stop fails, the else branch runs and the clip starts again. Any other tap
					// marks the message READ, saves it, plays the local file or else the remote
					// file URL, and sets playingAudioName so that row animates.
					if (playingAudioName != null && playingAudioName.equalsIgnoreCase(strUrl) && AudioPlayer.stop()) {
						playingAudioName = null;
						// 这里的刷新是停止播放
						notifyDataSetChanged();
					} else {
						chatMsg.setReplyState(ReplyState.READ);
						chatMediator.addChatMsg(chatMsg);// 修改数据库当前播放的消息为已读
						LogUtil.debug(TAG, chatMsg.toString());
						String url = PathCache.getPath(strUrl);
						if (url == null) {
							url = ImageUrlUtil.getFileUrl(strUrl);
						}
						LogUtil.debug(TAG, url);
						// On completion the saved speaker preference (default true) is restored,
						// the host is notified, and the animation ends by nulling playingAudioName
						// and redrawing.
						AudioPlayer.play(url, new AudioPlayer.CompletionListener() {
							public void onCompletion() {
								boolean speakerOn = PreferenceStore.getBoolean(userMediator.getCurrentUserId(), "speakerOn", true);
								AudioPlayer.setSpeakerOn(speakerOn);
								if(iaAudioSwitchCallBack != null){
									iaAudioSwitchCallBack.audioSwitch();
								}
								playingAudioName = null;
								notifyDataSetChanged();
							}
						});

						playingAudioName = strUrl;// 设置当前播放的字段,同时用来标示是否是同一个字段，再次点击停止播放
						notifyDataSetChanged();
					}

				}
				break;

			// The player gets the video name and the sender's uid, chosen the same way as for
			// images.
			case VIDEO_MESSAGE:
				if (chatMsg instanceof VideoMsg) {
					Intent intent = new Intent(context, VideoPlayActivity.class);
					intent.putExtra(VideoPlayActivity.FROM, VideoPlayActivity.FROM_CHAT);
					intent.putExtra(VideoPlayActivity.VIDEO, ((VideoMsg) chatMsg).getName());
					intent.putExtra(VideoPlayActivity.DID, "");
					if (chatMsg.getFromOrTo() == FromOrTo.TO_MSG) {
						intent.putExtra(VideoPlayActivity.USERID, chatMsg.getUserId());
					} else {
						intent.putExtra(VideoPlayActivity.USERID, chatMsg.getChatUserId());
					}
					context.startActivity(intent);
				}
				break;
			case LOCATION_MESSAGE:
				// 查看地址
				if (chatMsg instanceof LocationMsg) {
					// Opens the map only when a snapshot name exists, passing latitude, longitude
					// and place name.
					if (((LocationMsg) chatMsg).getName() != null) {
						Intent intent = new Intent(context, LocationMapActivity.class);
						intent.putExtra("latitude", ((LocationMsg) chatMsg).getLatitude());
						intent.putExtra("longitude", ((LocationMsg) chatMsg).getLongitude());
						intent.putExtra("locationName", ((LocationMsg) chatMsg).getLocationName());
						context.startActivity(intent);
					}
				}
				break;
			// Opens the group profile; content containing the group-invitation phrase also passes
			// the inviter's id as INVITE_USER.
			case GROUP_ACT_MESSAGE:
				Intent intent = new Intent(context, GroupProfileActivity.class);
				intent.putExtra("GROUP_UID", chatMsg.getGroupId());
				if (chatMsg.getContent() != null && chatMsg.getContent().contains("邀请你加入群组")) {
					intent.putExtra("INVITE_USER", chatMsg.getChatUserId());
				}
				context.startActivity(intent);
				break;
			}

		}
	}

	/**
	 * Shared click listener: objs carries the data bound in getView, and how it is read depends on
	 * clickType.
	 */
	private class OnMyClickListener implements View.OnClickListener {

		private int clickType;
		private Object[] objs;

		public OnMyClickListener(int clickType, Object... objs) {
			super();
			this.clickType = clickType;
			this.objs = objs;
		}

		@Override
		public void onClick(View v) {
			switch (clickType) {
			// objs[0] is the row position captured at bind time; whatever message sits at that
			// index in the current list is resent.
			case STATE_CLICK:
				ChatMsg chatMsg = dataList.get(((Integer) objs[0]).intValue());
				if (iResendCallBack != null) {
					iResendCallBack.reSendMsg(chatMsg, RESEND_MSG_BUTTON);
				}
				break;
			case AVATAR_CLICK:
				// Group avatars: hides the keyboard using the activity's focused view, then opens
				// the profile for the user's own messages. For others it compares the current
				// user's group level with the sender's: a level not above the sender's, with a
				// role other than VISITOR, shows the popup in mode 100; a higher level that is not
				// VISITOR shows mode 300.
				if (((ChatMsg) objs[0]).isGroup()) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((ChattingActivity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					final ChatUser itemUser = chatMediator.getChatUserInfo(((ChatMsg) objs[0]).getChatUserId());
					if (((ChatMsg) objs[0]).getFromOrTo() == FromOrTo.TO_MSG) {// 是自己
						Intent intent = new Intent(context, PersonageProfileActivity.class);
						intent.putExtra("o_uid", ((ChatMsg) objs[0]).getUserId());
						context.startActivity(intent);
					} else if (userMediator.getCurrentUser().getGroupLevel(((ChatMsg) objs[0]).getGroupId()) <= itemUser.getGroupLevel(((ChatMsg) objs[0]).getGroupId())) {
						if (userMediator.getCurrentUser().getRole() != GroupRole.VISITOR.value())
							groupChatPopupWindow.showPopupWindow(v, 100, objs);
					} else if (userMediator.getCurrentUser().getGroupLevel(((ChatMsg) objs[0]).getGroupId()) > itemUser.getGroupLevel(((ChatMsg) objs[0]).getGroupId())
							&& userMediator.getCurrentUser().getGroupLevel(((ChatMsg) objs[0]).getGroupId()) != GroupRole.VISITOR.value()) {
						groupChatPopupWindow.showPopupWindow(v, 300, objs);
					}

				} else {
					// One-to-one avatars: objs[1] holds the user id string bound in getView.
					Intent intent = new Intent(context, PersonageProfileActivity.class);
					intent.putExtra("o_uid", (String) objs[1]);
					context.startActivity(intent);
				}

				break;
			default:
				break;
			}
		}
	}
}
