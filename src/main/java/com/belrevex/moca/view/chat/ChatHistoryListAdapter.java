package com.belrevex.moca.view.chat;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.cache.BlockNoticeGroupCache;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.emoji.EmojiSpanner;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatHistory;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.TipsUtils;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话界面的adapter
 *
 */
public class ChatHistoryListAdapter extends BaseAdapter {
	protected static final String TAG = "ChatHistoryListAdapter";
	
	private Context context;
	private LayoutInflater inflater = null;
	private List<ChatHistory> items = null;
	/**
	 * Reassigned on every getView call. It only refers to the row being bound during that call.
	 */
	private ViewHolder holder;
	
	private ListView listView;
	protected boolean isCheckBoxShow; // 多选框显示状态
	private OnCheckedAllListener onCheckedAllListener; // 全部选择监听器
	/**
	 * Keyed by list position, not by chat. initSelect fills one false entry per item, and only at
	 * construction.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private ImageManager asyncImageLoader;

	public ChatHistoryListAdapter(Context context, List<ChatHistory> items,
			ListView listView) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;
		this.isCheckBoxShow = false;
		this.asyncImageLoader = ImageManager.getInstance();
		// items must be non-null here, since initSelect reads its size.
		initSelect();
	}

	protected void initSelect() {
		for (int i = 0; i < items.size(); i++) {
			getIsSelected().put(i, false);
		}

	}

	public void setOnCheckedAllListener(OnCheckedAllListener listener) {
		this.onCheckedAllListener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	protected interface OnCheckedAllListener {
		public void onCheckedAllCallBack(boolean isCheckedAll);
	}

	/**
	 * Overwrites every position with the same value, then redraws all rows.
	 */
	protected void checkAll(boolean b) {
		for (int i = 0; i < items.size(); i++) {
			isSelected.put(i, b);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_list_item, null);
			holder = new ViewHolder();
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			holder.authImageView = (ImageView) convertView.findViewById(R.id.videoAuthImage);
			holder.msgCountTextView = (TextView) convertView.findViewById(R.id.msgCountTextView);
			holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickNameTextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.latestMsgTextView = (TextView) convertView.findViewById(R.id.latestMsgTextView);
			holder.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);
			holder.vipImageView = (ImageView) convertView.findViewById(R.id.vipImageView);
			holder.noticeImageView = (ImageView)convertView.findViewById(R.id.notice_imageview);
			holder.deleteCheckBox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 多选框状态设置,用于删除
		if (isCheckBoxShow) {
			holder.deleteCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.deleteCheckBox.setVisibility(View.GONE);
		}
		// The listener is replaced before setChecked. Restoring the saved state on a recycled row
		// then writes to this row's position, not the old one.
		holder.deleteCheckBox.setOnCheckedChangeListener(new MyOnCheckedChangeListener(position));
		// A position with no entry leaves the checkbox as the recycled row had it.
		if (getIsSelected().get(position) != null) {
			holder.deleteCheckBox.setChecked(getIsSelected().get(position));
		}
		final ChatHistory chatHistory = items.get(position);
		
		//显示昵称
		holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(context, chatHistory.getNickName(), false));//要表现表情
		//显示时间
		holder.timeTextView.setText(DateUtil.formatTime(chatHistory.getLatestTime(), false));
		// Drafts are stored per user uid under "craft_" plus the chat user id. A non-empty draft
		// is shown instead of the latest message.
		String draftMsg = PreferenceStore.getString(chatHistory.getUid(), "craft_" + chatHistory.getChatUserId(), "");
		//显示最新的聊天消息内容
		if(draftMsg != null && draftMsg.length() > 0) {
			String draftString = "<font color='red'>[草稿]</font>" + ExpressionUtil.getExpressionString(context, draftMsg, true);
			holder.latestMsgTextView.setText(Html.fromHtml(draftString));
		} else if (null != chatHistory.getLatestMessage()){
			if(null != chatHistory.getAnnType()){
				// Type 1 together with the "is_message_to_noti" marker shows the red
				// new-application label. Every other announcement falls through to the JSON
				// handling.
				if(chatHistory.getNewAnnouncement().getType() == 1 && chatHistory.getIsMessageNoti().equals("is_message_to_noti")){
					String newAnnouncementString = "<font color='red'>" + "[有新申请]" + "</font>" + ExpressionUtil.getExpressionString(context, chatHistory.getLatestMessage(), true);//要表现表情
					holder.latestMsgTextView.setText(Html.fromHtml(newAnnouncementString));
				} else {
					try{
						// A message that parses as JSON has to_nickname, to_uid and type removed,
						// and the rest is shown as JSON text. For example,
						// {"text":"hi","to_uid":"5"} shows {"text":"hi"}. Plain text fails to
						// parse and is shown unchanged.
						JSONObject tempJsonObj = new JSONObject(chatHistory.getLatestMessage());
						tempJsonObj.remove("to_nickname");
						tempJsonObj.remove("to_uid");
						tempJsonObj.remove("type");
						
						holder.latestMsgTextView.setText(EmojiSpanner.addEmojiSpans(context, new SpannableString(tempJsonObj.toString())));
					}catch(JSONException exception){
						exception.printStackTrace();
						holder.latestMsgTextView.setText(EmojiSpanner.addEmojiSpans(context, new SpannableString(chatHistory.getLatestMessage())));
					}	
				}
			} else {
				try{
					JSONObject tempJsonObj = new JSONObject(chatHistory.getLatestMessage());
					tempJsonObj.remove("to_nickname");
					tempJsonObj.remove("to_uid");
					tempJsonObj.remove("type");
					
					holder.latestMsgTextView.setText(EmojiSpanner.addEmojiSpans(context, new SpannableString(tempJsonObj.toString())));
				}catch(JSONException e){
					e.printStackTrace();
					holder.latestMsgTextView.setText(EmojiSpanner.addEmojiSpans(context, new SpannableString(chatHistory.getLatestMessage())));//要表现表情
				}
			}
		}
		
		//显示认证图标
		if (chatHistory.getAuthState() == 1) {
			holder.authImageView.setVisibility(View.VISIBLE);
		} else {
			holder.authImageView.setVisibility(View.GONE);
		}
		
		//VIP标识
		VIPShowUtils.showVipMark(VIPLevel.valueOf(chatHistory.getVipLevel()), holder.vipImageView);
		
		// 显示未读数量
		TipsUtils.showFlowerCountView(chatHistory.getUnreadMsgCount(),holder.msgCountTextView);
		
		//显示回复积分提醒
		if(chatHistory.getFlower_type().value() == 0 && chatHistory.getCreditsUnclaimed() > 0){
			holder.infoTextView.setText("回复+" + chatHistory.getCreditsUnclaimed() + "积分（积分可提现）");
		} else {
			holder.infoTextView.setText("");
		}
		if(chatHistory.getCreditsUnclaimed() <= 0 ) {
			holder.infoTextView.setText("");
		}
		
		// Any top state other than null or "no_top" gives the row the pinned background.
		if (items.get(position).getMessage_top_state()!=null && !(items.get(position).getMessage_top_state().equals("no_top"))) {
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.Message_top_state));
		} else {
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.buy_item));
		}

		// The notice icon is reset to hidden before the branches below, because recycled rows keep
		// their old visibility. Only the receive box and muted groups turn it on.
		User user = ((UserMediator)MediatorManager.getInstance().getMediator("UserMediator")).getCurrentUser();
		//每条消息都加一个小喇叭，然后根据情况隐藏。
		holder.noticeImageView.setVisibility(View.GONE);
		// 如果是“发件箱”
		if (chatHistory.getChatUserId() != null && chatHistory.getChatUserId().equalsIgnoreCase("sendBox")) {
			
			// Box ids are matched ignoring case. These rows get a fixed icon, and
			// setClickable(false) stops taps from reaching any listener left by a recycled row.
			holder.avatarImageView.setTag("sendBox");
			holder.avatarImageView.setImageResource(R.drawable.message_send_icon);
			holder.avatarImageView.setClickable(false);
		} 
		// 如果是“收件箱”
		else if (chatHistory.getChatUserId() != null && chatHistory.getChatUserId().equalsIgnoreCase("receiveBox")) {
			
			holder.avatarImageView.setTag("receiveBox");
			holder.avatarImageView.setImageResource(R.drawable.message_receive_icon);
			holder.avatarImageView.setClickable(false);
			
			//开启了新消息提醒则隐藏小喇叭，否则显示
			if(user.getNotice() == 1){
				holder.noticeImageView.setVisibility(View.GONE);
			}else{
				holder.noticeImageView.setVisibility(View.VISIBLE);
			}
		}
		// 如果是“系统消息”
		else if (chatHistory.getChatUserId() != null && chatHistory.getChatUserId().equalsIgnoreCase("systemBox")) {
			
		} 
		// 如果是“活动消息”
		else if (chatHistory.getChatUserId() != null && chatHistory.getChatUserId().equalsIgnoreCase("groupActivityBox")) {
			
			holder.avatarImageView.setTag("groupActivityBox");
			holder.avatarImageView.setImageResource(R.drawable.group_activity);
			holder.avatarImageView.setClickable(false);
			// Activity rows replace the nickname. They show the recommended activity name only
			// when it is non-null; otherwise the text set above remains.
			holder.nickNameTextView.setText("活动消息");
			
			if(null != chatHistory.getAct_recommend().getAct_name()){
				holder.latestMsgTextView.setText(EmojiSpanner.addEmojiSpans(context, new SpannableString(chatHistory.getAct_recommend().getAct_name())));	
			}
			
			user.getSystemNotice();
			holder.noticeImageView.setVisibility(View.GONE);
		} 
		else {
			// Ordinary chats open the group or personal profile from the avatar.
			holder.avatarImageView.setOnClickListener(new onAvatarClick(chatHistory.getChatUserId(),chatHistory.isGroup()));
			//如果是群消息
			if (chatHistory.isGroup()) {
				// 群头像
				String rightImage = ImageUrlUtil.getThumbnailUrl(chatHistory.getAvatar());
				holder.avatarImageView.setTag(rightImage);
				asyncImageLoader.displayImageAt(rightImage, holder.avatarImageView,R.drawable.avatar_default);
				
				//判断是否开启新消息提醒（开启隐藏小喇叭，否则显示小喇叭）
				boolean group_message_is_grant = user.getMessage() == 1;
				
				//判断是否屏蔽了该群
				String[] groupBlockNoticeUidArray = BlockNoticeGroupCache.getBlocks(user.getUid(), false);
				if(groupBlockNoticeUidArray != null){
					for(String groupBlockNoticeUid : groupBlockNoticeUidArray){
						if(groupBlockNoticeUid.equalsIgnoreCase(chatHistory.getHxId())){
							group_message_is_grant = false;
						}
					}
				}
				
				if(group_message_is_grant){//是否要开启新消息提醒
					holder.noticeImageView.setVisibility(View.GONE);
				} else {
					holder.noticeImageView.setVisibility(View.VISIBLE);
				}
			}
			else {
				// 用户头像
				String rightImage = ImageUrlUtil.getHeadAvatarUrl(chatHistory.getChatUserId(), chatHistory.getAvatar());
				holder.avatarImageView.setTag(rightImage);
				asyncImageLoader.displayImageAt(rightImage, holder.avatarImageView,R.drawable.avatar_default);
				holder.noticeImageView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		
		int position;
		
		public MyOnCheckedChangeListener(int position){
			this.position = position;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// position is the one captured when the row was bound. After each change all entries
			// are recounted, and all-checked is reported only when every position is true.
			isSelected.put(position, isChecked);
			boolean isCheckedAll = false;
			int count = 0;
			for (int i = 0; i < items.size(); i++) {
				if (isSelected.get(i)) {
					count++;
				}
			}
			if (count == items.size()) {
				isCheckedAll = true;
			}
			if (onCheckedAllListener != null) {
				onCheckedAllListener.onCheckedAllCallBack(isCheckedAll);
			}
			// Redraws every row so the checkboxes match the map.
			ChatHistoryListAdapter.this.notifyDataSetChanged();
		}
	}
	
	public class ViewHolder {
		LinearLayout itemLayout;
		CheckBox deleteCheckBox;
		ImageView avatarImageView;
		ImageView authImageView;
		ImageView noticeImageView;
		TextView msgCountTextView;
		TextView nickNameTextView;
		TextView timeTextView;
		TextView latestMsgTextView;
		ImageView vipImageView;
		TextView infoTextView;
	}
	
	/**
	 * Groups open GroupProfileActivity with GROUP_UID. Users open PersonageProfileActivity with
	 * o_uid.
	 */
	private class onAvatarClick implements View.OnClickListener {
		String uid;
		boolean isGroup;
		public onAvatarClick(String uid,boolean isGroup){
			this.uid = uid;
			this.isGroup = isGroup;
		}
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if(isGroup){
				intent = new Intent(context,GroupProfileActivity.class);
				intent.putExtra("GROUP_UID", uid);
			}else{
				intent = new Intent(context,PersonageProfileActivity.class);
				intent .putExtra("o_uid", uid);
			}
			context.startActivity(intent);
			
		}
		
	}
	
	/**
	 * Returns the live map, so changes made through it affect the adapter directly.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * The new map is used as-is. Positions missing from it leave their checkboxes untouched in
	 * getView.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}
	
	public interface onRightItemClickListener {
		public void onRightItemClick(View v, int position);
	}
}
