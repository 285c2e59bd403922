/*
 * Binds a list of sent greetings to rows. Each row shows the recipient's nickname with
 * expressions, a fixed text chosen by the greeting type, the recipient's avatar, an auth badge,
 * the formatted creation time in its own view and a VIP mark. Row views are inflated once and
 * reused through a Holder kept in the view's tag. No click handling is attached here.
 */
package com.belrevex.moca.view.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatSayHiBean;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.List;

public class ChatSayHiToAdapter extends BaseAdapter{
	private ImageManager asyncImageLoader;
	private List<ChatSayHiBean> dataList;
	private Context context;

	public ChatSayHiToAdapter(Context context, List<ChatSayHiBean> dataList,
			ListView listView) {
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
		// A fresh Holder is filled only for a newly inflated row. A recycled row reuses the Holder
		// stored in its tag.
		Holder h = new Holder();
		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.chat_sayhi_to_list_item, null);
			h.avatarImageView = (ImageView) itemView.findViewById(R.id.avatarImageView);
			h.authImageView = (ImageView) itemView.findViewById(R.id.videoAuthedImageView);
			h.nicknameTextView = (TextView) itemView.findViewById(R.id.nickNameTextView);
			h.lastmsgTextView = (TextView) itemView.findViewById(R.id.latestMsgTextView);
			h.chattimeTextView = (TextView) itemView.findViewById(R.id.chattimeTextView);
			h.vipiImageView = (ImageView) itemView.findViewById(R.id.vipImageView);
			itemView.setTag(h);
		} else {
			h = (Holder) itemView.getTag();
		}
		ChatSayHiBean sayHiBean = dataList.get(position);
		// A null entry skips binding, so a recycled row keeps its previous content.
		if (sayHiBean != null) {

			h.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, sayHiBean.getNickname(),
					false));
			
			// Type 1 shows the video-auth invitation text and any other type shows the greeting
			// text. Unlike received rows, the time is not prefixed here but set in
			// chattimeTextView.
			if(sayHiBean.getType() == 1){
				h.lastmsgTextView.setText("你邀请了Ta进行视频认证");
			} else {
				h.lastmsgTextView.setText("你给Ta打了个招呼  Hi~~");
			}
			// The avatar URL is built from to_uid, the recipient, whereas the received-greetings
			// adapter uses uid.
			String avatarURL = ImageUrlUtil.getAvatarUrl(sayHiBean.getTo_uid(), sayHiBean.getAvatar());
			h.avatarImageView.setTag(avatarURL);
			asyncImageLoader.displayImage(avatarURL, h.avatarImageView, R.drawable.avatar_default);
			// Visibility is set both ways because a recycled row may still carry the badge state
			// of the bean it showed before.
			if (sayHiBean.isAuth()) {
				h.authImageView.setVisibility(View.VISIBLE);
			} else {
				h.authImageView.setVisibility(View.GONE);
			}
			h.chattimeTextView.setText(DateUtil.formatTime(sayHiBean.getCreate_time()));
			VIPShowUtils.showVipMark(VIPLevel.valueOf(sayHiBean.getIs_vip()),
					 h.vipiImageView);
		}
		return itemView;
	}
	private class Holder {
		private ImageView avatarImageView;
		private TextView nicknameTextView;
		private TextView lastmsgTextView;
		private TextView chattimeTextView;
		private ImageView vipiImageView;
		private ImageView authImageView;
	}
	

}
