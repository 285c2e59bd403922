/*
 * Binds a list of received greetings to list rows. Each row shows the sender's nickname with
 * expressions rendered, a message line that starts with the formatted creation time and whose text
 * depends on the greeting type, the avatar loaded through ImageManager, a VIP mark and an auth
 * badge. Row views are inflated once and reused through a Holder kept in the view's tag. Tapping
 * the row's chat button opens ChattingActivity for the sender, and tapping the avatar opens the
 * sender's profile. The list is kept by reference, so changes made by its owner appear after
 * notifyDataSetChanged.
 */
package com.belrevex.moca.view.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatSayHiBean;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.List;

public class ChatSayHiFromAdapter extends BaseAdapter {
	/**
	 * Singleton image loader, fetched once in the constructor and used for every row's avatar.
	 */
	private ImageManager asyncImageLoader;
	private List<ChatSayHiBean> dataList;
	private Context context;

	public ChatSayHiFromAdapter(Context context, List<ChatSayHiBean> dataList, ListView listView) {
		super();
		this.dataList = dataList;
		this.context = context;
		asyncImageLoader = ImageManager.getInstance();
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		// A fresh Holder is filled only when a new row is inflated. For a recycled row it is
		// replaced by the one stored in the tag, so each row looks up its views only once.
		Holder h = new Holder();
		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.chat_sayhi_from_list_item, null);
			h.avatarImageView = (ImageView) itemView.findViewById(R.id.avatarImageView);
			h.authImageView = (ImageView) itemView.findViewById(R.id.videoAuthedImageView);
			h.nicknameTextView = (TextView) itemView.findViewById(R.id.nickNameTextView);
			h.lastmsgTextView = (TextView) itemView.findViewById(R.id.latestMsgTextView);
			h.chatiImageButton = (ImageButton) itemView.findViewById(R.id.chatImageButton);
			h.vipImageView = (ImageView) itemView.findViewById(R.id.vipImageView);
			itemView.setTag(h);
		} else {
			h = (Holder) itemView.getTag();
		}
		// Final so the click listeners below capture this position's bean. A null entry skips all
		// binding, so a recycled row keeps whatever it showed before.
		final ChatSayHiBean sayHiBean = dataList.get(position);
		if (sayHiBean != null) {

			h.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, sayHiBean.getNickname(),
					false));
			
			// Type 1 gets the video-auth invitation text and any other type gets the greeting
			// text. Both are prefixed with the formatted create_time.
			if(sayHiBean.getType() == 1){
				h.lastmsgTextView.setText(DateUtil.formatTime(sayHiBean.getCreate_time()) + " 邀请了你进行视频认证");
			} else {
				h.lastmsgTextView.setText(DateUtil.formatTime(sayHiBean.getCreate_time()) + " 给你打了个招呼  Hi~~");
			}
			String avatarURL = ImageUrlUtil.getAvatarUrl(sayHiBean.getUid(), sayHiBean.getAvatar());
			h.avatarImageView.setTag(avatarURL);
			asyncImageLoader.displayImage(avatarURL, h.avatarImageView, R.drawable.avatar_default);
			VIPShowUtils.showVipMark(VIPLevel.valueOf(sayHiBean.getIs_vip()), h.vipImageView);
			// Both branches set the visibility, because a recycled row may still show the badge
			// from the bean it displayed before.
			if (sayHiBean.isAuth()) {
				h.authImageView.setVisibility(View.VISIBLE);
			} else {
				h.authImageView.setVisibility(View.GONE);
			}
			// Listeners are replaced on every bind, so a recycled row's button and avatar act on
			// the bean now shown, not on the one the row was first built for.
			h.chatiImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startChattingActivity(sayHiBean);
				}
			});
			h.avatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startOtherProfileActivity(sayHiBean);
				}
			});

		}
		return itemView;
	}

	/**
	 * Builds a ChatUserBean from the sender's hxId, uid, nickname, avatar, is_auth and VIP level,
	 * with a trailing false. It passes the bean to ChattingActivity under "KEY_CHATUSER", the same
	 * way the list activity does.
	 */
	private void startChattingActivity(ChatSayHiBean sayHiBean) {
		Intent i = new Intent(context, ChattingActivity.class);
		ChatUserBean chattingUser;

		chattingUser = new ChatUserBean(sayHiBean.getHxId(), sayHiBean.getUid(), sayHiBean.getNickname(),
				sayHiBean.getAvatar(), sayHiBean.getIs_auth(), VIPLevel.valueOf(sayHiBean
						.getIs_vip()), false);

		i.putExtra("KEY_CHATUSER", chattingUser);
		context.startActivity(i);
	}

	/**
	 * The profile screen receives only the sender's uid, under "o_uid".
	 */
	private void startOtherProfileActivity(ChatSayHiBean sayHiBean) {
		Intent i = new Intent(context, PersonageProfileActivity.class);
		i.putExtra("o_uid", sayHiBean.getUid());
		context.startActivity(i);
	}

	private class Holder {
		private ImageView avatarImageView;
		private TextView nicknameTextView;
		private TextView lastmsgTextView;
		ImageView vipImageView;
		private ImageButton chatiImageButton;
		private ImageView authImageView;
	}

}
