/*
 * Renders a list of group notices as rows and lets the user accept or decline the notices that
 * still wait for a decision. getView chooses each row's text and buttons from the notice type and
 * status. It fills the person header from one of the notice's users and sets the date header and
 * divider from the neighbouring notices. A tap on agree or refuse shows a progress dialog and
 * submits one of three Runnables to the application executor. Each one calls the group mediator,
 * rewrites the matching notice's status in the shared dataList, and posts to mHandler, which
 * either redraws the list or shows the error text.
 */
package com.belrevex.moca.view.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.group.GroupApplyStatus;
import com.belrevex.moca.model.group.GroupCreateStatus;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupNotice;
import com.belrevex.moca.model.group.GroupNoticeType;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.Date;
import java.util.List;

/**
 * 对于系统消息的adapter
 */
public class NoticeMessageListAdapter extends BaseAdapter {
	/**
	 * Values for Message.what, handled by mHandler; the four non-success codes share one branch
	 * that shows msg.obj as a toast, and SUCCESS triggers a redraw.
	 */
	public static final int AGREE_ENTER = 1;

	public static final int REFUSE_ENTER = 2;

	public static final int AGREE = 3;

	public static final int REFUSE = 4;

	public static final int SUCCESS = 5;

	/**
	 * Points at the holder of the row that getView is binding; both showDescGroupNameClcikable
	 * overloads write through this field, so they only target the right row while getView is
	 * running.
	 */
	private Holder holder;

	/**
	 * Decision code handed to the Runnables: 1 means agree, 0 means refuse. Each click listener
	 * sets it just before the Runnable constructor copies it into its own field.
	 */
	private int type;

	/**
	 * The caller's list, stored by reference; the Runnables change notice statuses in it from
	 * executor threads, and getView reads it, including neighbours at position - 1 and position +
	 * 1.
	 */
	private List<GroupNotice> dataList;

	private ImageManager asyncImageLoader;

	private GroupFacade groupMediator;

	private UserMediator userMediator;

	private Context context;

	/**
	 * Looks up the group and user mediators by name in the MediatorManager registry and casts
	 * them; the Runnables and the NETER branch depend on both.
	 */
	public NoticeMessageListAdapter(Context context,
			List<GroupNotice> dataList, ListView listView) {
		this.dataList = dataList;
		this.context = context;
		asyncImageLoader = ImageManager.getInstance();
		groupMediator = (GroupFacade) MediatorManager.getInstance()
				.getMediator("GroupMediator");
		userMediator = (UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator");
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
		// Uses the position as the id, so ids are not stable across inserts or removals in
		// dataList.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The fresh Holder is only kept when a new view is inflated; for a recycled view it is
		// replaced by the one stored in the view's tag.
		holder = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.system_message_list_item_approve, null);

			holder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.avatarImageView);
			holder.nicknameTextView = (TextView) convertView
					.findViewById(R.id.nickName_textView);
			holder.desTextView = (TextView) convertView
					.findViewById(R.id.des_text);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.content_text);
			holder.agreeButton = (Button) convertView
					.findViewById(R.id.agree_button);
			holder.refuseButton = (Button) convertView
					.findViewById(R.id.refuse_button);
			holder.groupNameTextView = (TextView) convertView
					.findViewById(R.id.group_text);
			holder.authImageView = (ImageView) convertView
					.findViewById(R.id.videoAuthedImageView);
			holder.buttonLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_bar);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.dateTextView = (TextView) convertView
					.findViewById(R.id.data_text_view);
			holder.genderImageView = (ImageView) convertView
					.findViewById(R.id.genderImageView);
			holder.ageTextView = (TextView) convertView
					.findViewById(R.id.age_text_view);
			holder.vipImageView = (ImageView) convertView
					.findViewById(R.id.vipImageView);
			holder.dividerView = (LinearLayout) convertView
					.findViewById(R.id.foot_view);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		// Puts every widget back to a default state, because a recycled view still shows the
		// previous notice; the switch below only turns things on for the current notice.
		holder.avatarImageView.setImageResource(R.drawable.avatar_default);
		holder.authImageView.setVisibility(View.GONE);
		holder.vipImageView.setVisibility(View.GONE);
		holder.desTextView.setVisibility(View.GONE);
		holder.groupNameTextView.setVisibility(View.GONE);
		holder.agreeButton.setText("同意");
		holder.refuseButton.setText("拒绝");
		holder.agreeButton.setTextColor(context.getResources().getColor(
				R.color.agree_text));
		// recycled views may carry a disabled button or listeners of another notice
		holder.agreeButton.setEnabled(true);
		holder.agreeButton.setOnClickListener(null);
		holder.refuseButton.setOnClickListener(null);
		holder.buttonLayout.setVisibility(View.GONE);
		holder.dividerView.setVisibility(View.GONE);

		final GroupNotice notice = dataList.get(position);
		final GroupInfo group = notice.getGroup();
		final Person user = notice.getUser();
		final User toUser = notice.getToUser();
		// Person shown in the row header; it stays null for types the switch does not handle, and
		// then the header block below is skipped.
		Person mTempPerson = null;
		final Person actUser = notice.getActUser();
		switch (notice.getType()) {
		case APPLY:
			mTempPerson = user;
			holder.buttonLayout.setVisibility(View.VISIBLE);
			// Pending application: both buttons are live and send the applicant's uid, the group
			// id and the notice id to ApplyAgreeRoRefuseRun.
			if (notice.getStatus() == GroupApplyStatus.APPLY_DISPOSE) {
				holder.refuseButton.setVisibility(View.VISIBLE);
				holder.agreeButton.setVisibility(View.VISIBLE);
				showDescGroupNameClcikable("申请加入群组: ", group);
				holder.agreeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 同意申请
						ProgressDialogHelper.show("请稍后", context);
						type = 1;
						MainApplication
								.getExecutor()
								.submit(
										new ApplyAgreeRoRefuseRun(type, user
												.getUid(), group.getGroupID(),
												notice.getId()));
					}
				});
				holder.refuseButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 拒绝
						type = 0;
						ProgressDialogHelper.show("请稍后", context);
						MainApplication
								.getExecutor()
								.submit(
										new ApplyAgreeRoRefuseRun(type, user
												.getUid(), group.getGroupID(),
												notice.getId()));
					}
				});

			} else if (notice.getStatus() == GroupApplyStatus.APPLY_AGREE) {
				holder.refuseButton.setVisibility(View.GONE);
				holder.agreeButton.setText("已同意");
				holder.agreeButton.setVisibility(View.VISIBLE);
				holder.agreeButton.setTextColor(context.getResources()
						.getColor(R.color.grey));
				showDescGroupNameClcikable("申请加入群组: ", group);
				holder.agreeButton.setEnabled(false);

			} else if (notice.getStatus() == GroupApplyStatus.APPLY_REJECT) {
				holder.refuseButton.setVisibility(View.GONE);
				holder.agreeButton.setText("已拒绝");
				holder.agreeButton.setVisibility(View.VISIBLE);
				holder.agreeButton.setTextColor(context.getResources()
						.getColor(R.color.grey));
				showDescGroupNameClcikable("申请加入群组: ", group);
				holder.agreeButton.setEnabled(false);
			}
			// The reason line is shown for every APPLY status and may wrap, unlike its single-line
			// default in other rows.
			holder.desTextView.setVisibility(View.VISIBLE);
			holder.desTextView.setText("理由: " + notice.getContent());
			holder.desTextView.setEllipsize(null);
			holder.desTextView.setSingleLine(false);
			break;
		case QUIT:
			mTempPerson = user;
			showDescGroupNameClcikable("已退出群组  ", group);
			break;
		case KICKEDOUT:
			mTempPerson = user;
			showDescGroupNameClcikable("已被移出群组 ", group);
			if (user.getUid().equalsIgnoreCase(
					userMediator.getCurrentUserId())) {

			}
			break;
		case SET_MANAGER:
			mTempPerson = toUser;
			// The two-part overload places the group name between a prefix and a suffix, and only
			// the name becomes clickable.
			showDescGroupNameClcikable("已被设置为群组 ", " 管理员", group);
			// When the group's role is GROUP_MASTER, the row shows the acting user instead of the
			// user the change was applied to.
			if (group.getRole() == Person.GROUP_MASTER) {
				mTempPerson = user;
			}
			break;
		case REMOVE_MANAGER:
			mTempPerson = toUser;
			showDescGroupNameClcikable("已被取消群组 ", " 管理员权限", group);
			if (group.getRole() == Person.GROUP_MASTER) {
				mTempPerson = user;
			}
			break;
		case INVITE:
			mTempPerson = user;
			holder.buttonLayout.setVisibility(View.VISIBLE);
			if (notice.getStatus() == GroupApplyStatus.APPLY_DISPOSE) {
				showDescGroupNameClcikable("邀请你加入群组 ", group);
				// For a dissolved or blocked group, the agree button becomes a grey status label
				// and refuse is hidden; no click listener is attached, so a tap does nothing.
				if (group.getStatus() == GroupCreateStatus.DISSOLVE) {
					holder.agreeButton.setVisibility(View.VISIBLE);
					holder.refuseButton.setVisibility(View.GONE);
					holder.agreeButton.setTextColor(context.getResources()
							.getColor(R.color.grey));
					holder.agreeButton.setText("该群组已解散");
				} else if (group.getStatus() == GroupCreateStatus.BLOCK) {
					holder.agreeButton.setVisibility(View.VISIBLE);
					holder.refuseButton.setVisibility(View.GONE);
					holder.agreeButton.setTextColor(context.getResources()
							.getColor(R.color.grey));
					holder.agreeButton.setText("该群组已被封");
				} else {
					holder.refuseButton.setVisibility(View.VISIBLE);
					holder.agreeButton.setVisibility(View.VISIBLE);
					showDescGroupNameClcikable("邀请你加入群组 ", group);
					holder.desTextView.setText(notice.getContent());
					holder.agreeButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ProgressDialogHelper.show("请稍后", context);
									type = 1;
									MainApplication.getExecutor().submit(
											new InviteAgreeRoRefuseRun(type,
													user.getUid(), group
															.getGroupID(),
													notice.getId()));
								}
							});
					holder.refuseButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 拒绝
									ProgressDialogHelper.show("请稍后", context);
									type = 0;
									MainApplication.getExecutor().submit(
											new InviteAgreeRoRefuseRun(type,
													user.getUid(), group
															.getGroupID(),
													notice.getId()));
								}
							});
				}
			} else if (notice.getStatus() == GroupApplyStatus.APPLY_AGREE) {
				holder.refuseButton.setVisibility(View.GONE);
				holder.agreeButton.setVisibility(View.VISIBLE);
				holder.agreeButton.setText("已同意");
				holder.agreeButton.setTextColor(context.getResources()
						.getColor(R.color.grey));
				showDescGroupNameClcikable("邀请你加入群组 ", group);
				holder.agreeButton.setEnabled(false);

			} else if (notice.getStatus() == GroupApplyStatus.APPLY_REJECT) {
				holder.refuseButton.setVisibility(View.GONE);
				holder.agreeButton.setVisibility(View.VISIBLE);
				holder.agreeButton.setText("已拒绝");
				holder.agreeButton.setTextColor(context.getResources()
						.getColor(R.color.grey));
				showDescGroupNameClcikable("邀请你加入群组 ", group);
				holder.agreeButton.setEnabled(false);
			}
			break;
		case FULL:
			mTempPerson = user;
			showDescGroupNameClcikable("群组成员已满 ", group);
			break;
		case GROUP_STATUS:
			mTempPerson = toUser;
			holder.desTextView.setVisibility(View.GONE);
			// This branch reads the status from toUser, not from the group; for DISSOLVE, BLOCK
			// and REJECT the text is set directly, so no clickable span is added.
			if (toUser.getCurrentGroupStatus() == GroupCreateStatus.AUDIT) {
				showDescGroupNameClcikable("创建的群组： ", " 正在审核中，"
						+ " 预计需要 1 个工作日，请耐心等候", group);
			} else if (toUser.getCurrentGroupStatus() == GroupCreateStatus.AGREE) {
				showDescGroupNameClcikable("创建的群组： ", " 已通过审核啦", group);

			} else if (toUser.getCurrentGroupStatus() == GroupCreateStatus.DISSOLVE) {
				holder.contentTextView.setText("已解散群组 "
						+ group.getNickname());
			} else if (toUser.getCurrentGroupStatus() == GroupCreateStatus.BLOCK) {
				holder.contentTextView.setText("群组已经被封 "
						+ group.getNickname());
			} else if (toUser.getCurrentGroupStatus() == GroupCreateStatus.REJECT) {
				holder.contentTextView.setText("您创建的群组审核未通过，可重新进行创建。");
			} else if (toUser.getCurrentGroupStatus() == GroupCreateStatus.OPEN) {
				showDescGroupNameClcikable("群组已经被解封 ", group);
			}
			break;
		case INVITE_APPLY:
			mTempPerson = user;
			holder.buttonLayout.setVisibility(View.VISIBLE);
			if (notice.getStatus() == GroupApplyStatus.APPLY_DISPOSE) {
				// The inviter's nickname comes from actUser and is passed through ExpressionUtil
				// before it joins the suffix text.
				showDescGroupNameClcikable("受邀申请加入群组 ", " 邀请人："
						+ ExpressionUtil.getExpressionString(context,
								actUser.getNickName(), false), group);
				if (group.getStatus() == GroupCreateStatus.DISSOLVE) {
					holder.agreeButton.setVisibility(View.VISIBLE);
					holder.refuseButton.setVisibility(View.GONE);
					holder.agreeButton.setTextColor(context.getResources()
							.getColor(R.color.grey));
					holder.agreeButton.setText("该群组已解散");
				} else if (group.getStatus() == GroupCreateStatus.BLOCK) {
					holder.agreeButton.setVisibility(View.VISIBLE);
					holder.refuseButton.setVisibility(View.GONE);
					holder.agreeButton.setTextColor(context.getResources()
							.getColor(R.color.grey));
					holder.agreeButton.setText("该群组已被封");
				} else {
					// The agree button is not made visible here; it relies on an earlier step
					// leaving it visible.
					holder.refuseButton.setVisibility(View.VISIBLE);
					showDescGroupNameClcikable("受邀申请加入群组 ", " 邀请人："
							+ ExpressionUtil.getExpressionString(context,
									actUser.getNickName(), false), group);
					holder.desTextView.setText(notice.getContent());
					holder.agreeButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 同意
									ProgressDialogHelper.show("请稍后", context);
									type = 1;
									MainApplication.getExecutor().submit(
											new InviteApplyAgreeRoRefuseRun(type,
													user.getUid(), group
															.getGroupID(),
													notice.getId()));
								}
							});
					holder.refuseButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 拒绝
									ProgressDialogHelper.show("请稍后", context);
									type = 0;
									MainApplication.getExecutor().submit(
											new InviteApplyAgreeRoRefuseRun(type,
													user.getUid(), group
															.getGroupID(),
													notice.getId()));
								}
							});
				}
			} else if (notice.getStatus() == GroupApplyStatus.APPLY_AGREE) {
				holder.refuseButton.setVisibility(View.GONE);
				holder.agreeButton.setVisibility(View.VISIBLE);
				holder.agreeButton.setText("已同意");
				holder.agreeButton.setTextColor(context.getResources()
						.getColor(R.color.grey));
				holder.agreeButton.setEnabled(false);
				// An accepted invite-application reads as a finished join rather than a pending
				// request.
				showDescGroupNameClcikable("已加入群组 ", group);
			} else if (notice.getStatus() == GroupApplyStatus.APPLY_REJECT) {
				holder.refuseButton.setVisibility(View.GONE);
				holder.agreeButton.setVisibility(View.VISIBLE);
				holder.agreeButton.setText("已拒绝");
				holder.agreeButton.setTextColor(context.getResources()
						.getColor(R.color.grey));
				holder.agreeButton.setEnabled(false);
				showDescGroupNameClcikable("受邀申请加入群组 ", " 邀请人："
						+ ExpressionUtil.getExpressionString(context,
								actUser.getNickName(), false), group);
			}
			break;
		case NETER:
			mTempPerson = user;
			// NETER rows never show buttons; the rejected text depends on whether the notice's
			// user is the current user, compared without regard to case.
			if (notice.getStatus() == GroupApplyStatus.APPLY_AGREE) {
				showDescGroupNameClcikable("已加入群组 ", group);
			} else if (notice.getStatus() == GroupApplyStatus.APPLY_REJECT) {
				if (user.getUid().equalsIgnoreCase(
						userMediator.getCurrentUserId())) {
					showDescGroupNameClcikable("申请加入群组 ", " 被拒绝了，再去逛逛其他群组吧",
							group);
				} else {
					showDescGroupNameClcikable("申请加入群组 ", " 被拒绝", group);
				}
			}

			break;
		default:
			break;
		}
		
		// Fills the header from the chosen person: nickname with expressions, age, video-auth and
		// VIP badges, avatar, and gender icon.
		if(mTempPerson != null){
			holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(
					context, mTempPerson.getNickName(), false));
			holder.ageTextView.setText(String.valueOf(mTempPerson.getAge()));
			holder.authImageView
					.setVisibility(mTempPerson.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED ? View.VISIBLE
							: View.GONE);
			holder.vipImageView
					.setVisibility(mTempPerson.getVipLevel() == VIPLevel.VIP ? View.VISIBLE
							: View.GONE);

			String url = ImageUrlUtil.getHeadAvatarUrl(mTempPerson.getUid(),
					mTempPerson.getAvatar());
			// The tag records which URL this ImageView was last asked to show.
			holder.avatarImageView.setTag(url);
			asyncImageLoader.displayImageAt(url, holder.avatarImageView,
					R.drawable.avatar_default);
			// SEX_FEMALE shows the female icon; any other value shows the male icon.
			holder.genderImageView
					.setImageResource(mTempPerson.getSex() == Person.SEX_FEMALE ? R.drawable.setting_img_female
							: R.drawable.setting_img_male);
			final String uid = mTempPerson.getUid();
			// A tap on the avatar opens the person's profile, passing the uid under the "o_uid"
			// extra.
			holder.avatarImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PersonageProfileActivity.class);
					intent.putExtra("o_uid", uid);
					context.startActivity(intent);
				}
			});
		}

		holder.timeTextView.setText(DateUtil.formatTime((notice.getCreateTime()
				.getTime())));
		Date createTime = notice.getCreateTime();
		// The date header appears only at a day boundary. If rows 3 and 4 fall on the same day,
		// row 4 hides its date and row 3 decides for itself against row 2. Row 0 always shows its
		// date.
		Date lastTime = position - 1 >= 0 ? dataList.get(position - 1)
				.getCreateTime() : null;
		if (lastTime != null && DateUtil.isSameDay(createTime, lastTime)) {
			holder.dateTextView.setVisibility(View.GONE);
		} else {
			holder.dateTextView.setVisibility(View.VISIBLE);
			holder.dateTextView.setText(DateUtil.formatDate(createTime.getTime()));
		}
		GroupNotice nextNotice = position + 1 < dataList.size() ? dataList
				.get(position + 1) : null;
		GroupNotice lastNotice = position - 1 >= 0 ? dataList.get(position - 1) : null;
		// Actionable types override the date rule: on the same day as the previous row, the date
		// view stays visible with empty text instead of being hidden.
		if (notice.getType() == GroupNoticeType.APPLY
				|| notice.getType() == GroupNoticeType.INVITE
				|| notice.getType() == GroupNoticeType.INVITE_APPLY) {

			if (lastNotice != null
					&& DateUtil.isSameDay(createTime, lastNotice.getCreateTime())) {
				holder.dateTextView.setText("");
				holder.dateTextView.setVisibility(View.VISIBLE);
			}

			// The divider is hidden between two actionable rows, shown before a same-day row of
			// another type, and hidden otherwise. Non-actionable rows keep the GONE set during the
			// reset.
			if (nextNotice != null
					&& (nextNotice.getType() == GroupNoticeType.APPLY
							|| nextNotice.getType() == GroupNoticeType.INVITE || nextNotice
							.getType() == GroupNoticeType.INVITE_APPLY)) {
				holder.dividerView.setVisibility(View.GONE);
			} else if (nextNotice != null
					&& DateUtil.isSameDay(createTime, nextNotice.getCreateTime())) {
				holder.dividerView.setVisibility(View.VISIBLE);
			} else {
				holder.dividerView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Dissolved or blocked groups get plain text. Otherwise the group name becomes a clickable
	 * span, and LinkMovementMethod is installed so the TextView passes touches to it.
	 */
	private void showDescGroupNameClcikable(String des,
			GroupInfo group) {
		if (group.getStatus() == GroupCreateStatus.DISSOLVE
				|| group.getStatus() == GroupCreateStatus.BLOCK) {// 群组已解散或是群组已被封
			holder.contentTextView.setText(des + group.getNickname());
		} else {
			holder.contentTextView.setText(this.getClickableSpan(des
					+ group.getNickname(), group));
			holder.contentTextView.setMovementMethod(LinkMovementMethod
					.getInstance());
		}
	}

	private void showDescGroupNameClcikable(String des1,
			String des2, GroupInfo group) {
		if (group.getStatus() == GroupCreateStatus.DISSOLVE
				|| group.getStatus() == GroupCreateStatus.BLOCK) {// 群组已解散或是群组已被封
			holder.contentTextView.setText(des1 + group.getNickname() + des2);
		} else {
			holder.contentTextView.setText(this.getClickableSpan(des1
					+ group.getNickname() + des2, group));
			holder.contentTextView.setMovementMethod(LinkMovementMethod
					.getInstance());
		}
	}

	/**
	 * Marks the first place where the group's nickname appears in des. With des "Join group:
	 * Cats", indexOf gives 12 and the end is 16, so only "Cats" is clickable. If the prefix itself
	 * contains the nickname, that earlier match is the one marked.
	 */
	private SpannableString getClickableSpan(String des,
			GroupInfo group) {
		SpannableString spannbleString = new SpannableString(des);
		int index = des.indexOf(group.getNickname());
		int index2 = index + group.getNickname().length();
		spannbleString.setSpan(new Clickable(group.getGroupID()), index, index2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannbleString;
	}

	/**
	 * Span for a group name: updateDrawState draws it in plain black with no underline, and
	 * onClick opens the group profile with the id under "GROUP_UID".
	 */
	class Clickable extends ClickableSpan {

		private String groupID = "";

		public Clickable(String groupID) {
			this.groupID = groupID;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLACK);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(context, GroupProfileActivity.class);
			intent.putExtra("GROUP_UID", groupID);
			context.startActivity(intent);
		}
	}

	/**
	 * Caches the row's child views once per inflated view, so recycled rows skip findViewById.
	 */
	public class Holder {

		private ImageView avatarImageView;

		private ImageView genderImageView;

		private TextView ageTextView;

		private ImageView vipImageView;

		private TextView nicknameTextView;

		private TextView desTextView;

		private TextView contentTextView;

		private TextView groupNameTextView;

		private Button agreeButton;

		private Button refuseButton;

		private ImageView authImageView;

		private LinearLayout buttonLayout;

		private TextView dateTextView;

		private TextView timeTextView;

		private LinearLayout dividerView;
	}

	/**
	 * Created with the Looper of the thread that builds the adapter; the executor Runnables post
	 * here so that toasts, dialog dismissal and notifyDataSetChanged run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFUSE:
			case AGREE:
			case AGREE_ENTER:
			case REFUSE_ENTER:
				ToastUtil.showToast((String) msg.obj, context);
				ProgressDialogHelper.dismiss();
				break;
			// notifyDataSetChanged makes getView run again, and it now sees the status the
			// Runnable just wrote, so the buttons change to the final greyed label.
			case SUCCESS:
				notifyDataSetChanged();
				ProgressDialogHelper.dismiss();
				break;
			}
		}
	};

	/**
	 * Answers a group invite for the current user, then marks the notice agreed or rejected. A
	 * mediator MCException is reported as AGREE with its message.
	 */
	public class InviteAgreeRoRefuseRun implements Runnable {
		private String groupID;

		private String userID;

		private int type;

		private String noticeID;

		public InviteAgreeRoRefuseRun(int type, String userID, String groupID,
				String noticeID) {
			this.type = type;
			this.userID = userID;
			this.groupID = groupID;
			this.noticeID = noticeID;
		}

		@Override
		public void run() {
			try {
				// Arguments are the current user, the group, the notice's user, the choice and the
				// notice id. The order differs from decideGroupApplication below.
				groupMediator.replyGroupInvite(userMediator.getCurrentUser()
						.getUid(), groupID, userID, type, noticeID);
				// Matches by notice id and writes the status only for type 1 or 0; any other type
				// leaves the notice unchanged but still posts SUCCESS.
				for (GroupNotice notice : dataList) {
					if (notice.getId().equals(noticeID)) {
						if (type == 1) {
							notice.setStatus(GroupApplyStatus.APPLY_AGREE);
						} else if (type == 0) {
							notice.setStatus(GroupApplyStatus.APPLY_REJECT);
						}
					}
				}
				mHandler.sendMessage(mHandler.obtainMessage(SUCCESS));
			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(AGREE, e
						.getMessage()));
			}
		}

	}

	/**
	 * Decides a join application: the applicant, the group and the current user as the deciding
	 * member go to decideGroupApplication. A failure is reported as AGREE_ENTER.
	 */
	public class ApplyAgreeRoRefuseRun implements Runnable {
		private String groupID;

		private String userID;

		private int type;

		private String noticeID;

		public ApplyAgreeRoRefuseRun(int type, String userID, String groupID,
				String noticeID) {
			this.type = type;
			this.userID = userID;
			this.groupID = groupID;
			this.noticeID = noticeID;
		}

		@Override
		public void run() {
			try {
				groupMediator.decideGroupApplication(userID, groupID, userMediator
						.getCurrentUser().getUid(), type, noticeID);
				// Same status update as in the other Runnables; it runs on the executor thread
				// while the UI thread may be reading dataList in getView.
				for (GroupNotice notice : dataList) {
					if (notice.getId().equals(noticeID)) {
						if (type == 1) {
							notice.setStatus(GroupApplyStatus.APPLY_AGREE);
						} else if (type == 0) {
							notice.setStatus(GroupApplyStatus.APPLY_REJECT);
						}
					}
				}
				mHandler.sendMessage(mHandler.obtainMessage(SUCCESS));
			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(AGREE_ENTER, e
						.getMessage()));
			}
		}
	}

	/**
	 * Makes the same mediator call as ApplyAgreeRoRefuseRun; the only difference is that a failure
	 * is reported as AGREE instead of AGREE_ENTER.
	 */
	public class InviteApplyAgreeRoRefuseRun implements Runnable {
		private String groupID;

		private String userID;

		private int type;

		private String noticeID;

		public InviteApplyAgreeRoRefuseRun(int type, String userID,
				String groupID, String noticeID) {
			this.type = type;
			this.userID = userID;
			this.groupID = groupID;
			this.noticeID = noticeID;
		}

		@Override
		public void run() {
			try {
				// The argument order is the applicant's uid, the group id, the current user's uid,
				// the decision and the notice id.
				groupMediator.decideGroupApplication(userID, groupID, userMediator
						.getCurrentUser().getUid(), type, noticeID);
				for (GroupNotice notice : dataList) {
					if (notice.getId().equals(noticeID)) {
						if (type == 1) {
							notice.setStatus(GroupApplyStatus.APPLY_AGREE);
						} else if (type == 0) {
							notice.setStatus(GroupApplyStatus.APPLY_REJECT);
						}
					}
				}
				// SUCCESS is posted only after the local status change, so the redraw shows the
				// decision without a reload.
				mHandler.sendMessage(mHandler.obtainMessage(SUCCESS));
			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(AGREE, e
						.getMessage()));
			}
		}

	}

}
