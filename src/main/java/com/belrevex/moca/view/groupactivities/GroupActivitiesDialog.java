/*
 * Builds a dialog with an optional title, an info line and two tappable rows, "invite" and
 * "complete", each with text, an image and a click listener. The layout is inflated in the
 * constructor, so any show overload can be called right away. Each overload fills the views and
 * calls Dialog.show(). The static helpers wire concrete actions: after an activity is published,
 * to invite friends or open its profile, and after registration, to share or just close.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.StringUtil;

public class GroupActivitiesDialog extends Dialog {

	private Context context;
	private TextView titleTextView;
	private ImageView infoImageView;
	private ImageView invitesImageView;
	private ImageView completeImageView;
	private TextView infoTextView;
	private TextView invitesTextview;
	private TextView completeTextView;
	private LinearLayout inviteLinear;
	private LinearLayout completeLinear;

	/**
	 * Both constructors inflate the layout at once, so the view fields are ready before any show
	 * overload runs.
	 */
	public GroupActivitiesDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public GroupActivitiesDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();

	}

	private void initView() {
		this.setContentView(R.layout.invite_others_dialog);
		titleTextView = (TextView) findViewById(R.id.title_textView);
		completeLinear = (LinearLayout) findViewById(R.id.complete_linear);
		inviteLinear = (LinearLayout) findViewById(R.id.invite_linear);
		infoTextView = (TextView) findViewById(R.id.info_textView);
		invitesTextview = (TextView) findViewById(R.id.invites_textview);
		completeTextView = (TextView) findViewById(R.id.complete_textview);
		infoImageView = (ImageView) findViewById(R.id.info_imageview);
		invitesImageView = (ImageView) findViewById(R.id.invite_imageview);
		completeImageView = (ImageView) findViewById(R.id.complete_imageview);
		// Touches outside the dialog do not cancel it, so it closes only through the rows'
		// listeners or the back key.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * This is the only overload that hides the title or the complete row based on
	 * StringUtil.isEmpty. The hidden views still get text and listeners, and no overload sets them
	 * visible again, so a reused dialog keeps them hidden.
	 */
	public void show(String title, String info, int infoImage, String invites, int invitesImage, String complete, int completeImage,
			View.OnClickListener inviteClickListener, View.OnClickListener completeClickListener) {
		if (StringUtil.isEmpty(title))
			titleTextView.setVisibility(View.GONE);
		if (StringUtil.isEmpty(complete)) {
			completeLinear.setVisibility(View.GONE);
		}
		titleTextView.setText(title);
		infoTextView.setText(info);
		infoImageView.setBackgroundResource(infoImage);
		invitesTextview.setText(invites);
		invitesImageView.setBackgroundResource(invitesImage);
		completeTextView.setText(complete);
		completeImageView.setBackgroundResource(completeImage);
		inviteLinear.setOnClickListener(inviteClickListener);
		completeLinear.setOnClickListener(completeClickListener);
		show();
	}

	/**
	 * Always hides the title, whatever the layout shows.
	 */
	public void show(String info, int infoImage, String invites, int invitesImage, String complete, int completeImage,
			View.OnClickListener inviteClickListener, View.OnClickListener completeClickListener) {
		titleTextView.setVisibility(View.GONE);
		infoTextView.setText(info);
		infoTextView.setText(info);
		invitesTextview.setText(invites);
		infoImageView.setBackgroundResource(infoImage);
		invitesImageView.setBackgroundResource(invitesImage);
		completeTextView.setText(complete);
		completeImageView.setBackgroundResource(completeImage);
		inviteLinear.setOnClickListener(inviteClickListener);
		completeLinear.setOnClickListener(completeClickListener);
		show();
	}

	public void show(String info, String invites, int invitesImage, String complete, int completeImage, View.OnClickListener inviteClickListener,
			View.OnClickListener completeClickListener) {
		titleTextView.setVisibility(View.GONE);
		infoTextView.setText(info);
		infoTextView.setText(info);
		invitesTextview.setText(invites);
		invitesImageView.setBackgroundResource(invitesImage);
		completeTextView.setText(complete);
		completeImageView.setBackgroundResource(completeImage);
		inviteLinear.setOnClickListener(inviteClickListener);
		completeLinear.setOnClickListener(completeClickListener);
		show();
	}

	/**
	 * Sets no images, so the three image views keep whatever the layout gives them.
	 */
	public void show(String info, String invites, String complete, View.OnClickListener inviteClickListener, View.OnClickListener completeClickListener) {
		titleTextView.setVisibility(View.GONE);
		infoTextView.setText(info);
		infoTextView.setText(info);
		invitesTextview.setText(invites);
		completeTextView.setText(complete);
		inviteLinear.setOnClickListener(inviteClickListener);
		completeLinear.setOnClickListener(completeClickListener);
		show();
	}

	/**
	 * Invite opens the friend list for the group and activity ids, and complete opens the activity
	 * profile. Both dismiss the dialog before finishing the host activity.
	 */
	public static GroupActivitiesDialog showInviteDialog(final Activity context, final String groupID, final String actID) {

		final GroupActivitiesDialog dialog = new GroupActivitiesDialog(context, R.style.my_tips_dialog);
		dialog.show("发布成功", "邀请好友", " 完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupActivityFriendActivity.class);
				intent.putExtra("group_or_activity", GroupActivityFriendActivity.TYPE_ACTIVITY);
				intent.putExtra("group_id", groupID);
				intent.putExtra("act_id", actID);
				context.startActivity(intent);
				dialog.dismiss();
				context.finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupActivitiesProfileActivity.class);
				intent.putExtra("act_id", actID);
				context.startActivity(intent);
				dialog.dismiss();
				context.finish();
			}
		});
		return dialog;
	}

	public static GroupActivitiesDialog showShareDialog(final Activity activity, int image) {
		final GroupActivitiesDialog dialog = new GroupActivitiesDialog(activity, R.style.my_tips_dialog);
		// Passing 0 as the complete image makes setBackgroundResource clear that background. The
		// invite listener is empty, so tapping that row does nothing.
		dialog.show("报名成功", "分享给好友", image, "完成", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
