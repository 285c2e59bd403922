/*
 * Shows a comment conversation as rows of three kinds, chosen from the first TLComment in each
 * inner list: a positive number gives a flower-gift row, a negative number a separator line, and
 * zero a text reply. Only element 0 of each group is read. When oppsitType is zero or more, rows
 * are shown in reverse, with view position p reading group count-1-p. Groups are supplied by the
 * constructor, prepended by addListComment or appended by setListAdapter. Click listeners are
 * attached once at inflation and find their data through the holder's location, which is updated
 * on every bind.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chat.FlowerUtils;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.AvatarView;
import com.belrevex.moca.view.common.TextViewWithClickSpan;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.timeline.CommentsExpressionUtil;

import java.util.ArrayList;
import java.util.List;

public class ConverseCommentListAdapter extends BaseAdapter{
	
	//列表类型
	private static final int SPLIT_LINE = 0;
	private static final int FLOWER_GIFT = 1;
	private static final int TEXT_COMMNET = 2;
	/**
	 * Any negative oppsitType, such as this value, keeps the natural order; zero or above reverses
	 * it.
	 */
	public static final int OPPOSIT_TYPE = -1;
	
	private LayoutInflater inflater = null;
	/**
	 * Each inner list must hold at least one comment, since every lookup calls get(0).
	 */
	private List<List<TLComment>> items = null;
	
	/** 大于等于0时倒序显示列表*/
	private int oppsitType = 0;
	
	private Context context;
	private ListView listView;
	
	private String curUserId;
	private ImageManager asyncImageLoader;
	
	private CommentType type;
	
	/**
	 * Starts with an empty list of groups; rows appear only after groups are added.
	 */
	public ConverseCommentListAdapter(Context context, ListView listView,String curUserId,ImageManager asyncImageLoader,CommentType type,int oppsitType) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.curUserId = curUserId;
		this.asyncImageLoader = asyncImageLoader;
		this.type = type;
		this.listView = listView;
		this.oppsitType = oppsitType;
		this.items = new ArrayList<List<TLComment>>();
	}
	
	
	/**
	 * Stores the caller's list itself, so later adds also change that list. oppsitType is left at
	 * its default 0, so this adapter always shows rows reversed.
	 */
	public ConverseCommentListAdapter(Context context, ListView listView,List<List<TLComment>> list,String curUserId,ImageManager asyncImageLoader,CommentType type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = list;
		LogUtil.debug(getClass(),"___list:" + list);
		LogUtil.debug(getClass(),"___curUserId:" + curUserId);
		this.curUserId = curUserId;
		this.asyncImageLoader = asyncImageLoader;
		this.type = type;
		this.listView = listView;
	}

	/**
	 * Inserts the group at index 0 but does not call notifyDataSetChanged; the caller must refresh
	 * the list.
	 */
	public void addListComment(List<TLComment> list) {		
		this.items.add(0, list);
	}
	
	/**
	 * After prepending, marks as collected every group whose first comment's uid equals uid, the
	 * new group included, then refreshes. A null uid on any first comment would throw here.
	 */
	public void addListComment(List<TLComment> list,String uid) {		
		this.items.add(0, list);
		int length = items.size();
		for (int i = 0; i < length; i++) {
			if(items.get(i).get(0).getUid().equals(uid)){
				items.get(i).get(0).setGiftStatus(TLComment.GIFT_STATUS_COLLECTED);
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends each group in order at the end; a null list is ignored and a null items list is
	 * created first.
	 */
	public void setListAdapter(List<List<TLComment>> list) {
		if (list != null) {
			if(items == null){
				items = new ArrayList<List<TLComment>>();
			}
			for (int i = 0; i < list.size(); i++) {
				items.add(items.size(), list.get(i));
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the same index mapping as getView, e.g. with 5 groups and reversed order, position 0
	 * reads group 4. Number 3 gives FLOWER_GIFT, -1 gives SPLIT_LINE, 0 gives TEXT_COMMNET.
	 */
	@Override
	public int getItemViewType(int position){
		TLComment comment = null;
		if(oppsitType >= 0){
			comment = items.get(getMaxPosition() - position).get(0);
		}else{
			comment = items.get(position).get(0);
		}
		return comment.getNumber() > 0 ? FLOWER_GIFT : 
			(comment.getNumber() < 0 ? SPLIT_LINE : TEXT_COMMNET);
	}
	
	@Override
	public int getViewTypeCount(){
		// Must match the three type constants so the ListView only hands back a convertView
		// inflated for the same type.
		return 3;
	}
	
	private int getMaxPosition(){
		return getCount() - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 数据下标，倒序显示时从末尾取
		int location = position;
		if(oppsitType >= 0){
			location = getMaxPosition() - position;
		}
		ChatHolder holder = null;
		// Which holder fields are filled depends on the row type; a recycled convertView always
		// comes from the same type, so the fields read below were set for it.
		if (convertView == null) {
			holder = new ChatHolder();
			if(getItemViewType(position) == FLOWER_GIFT){
				//flower view
				convertView = inflater.inflate(R.layout.comment_detail_flower_view,null);
				holder.flowerLayout = convertView.findViewById(R.id.flowerLayout);
				holder.giftTextView = (TextView) convertView.findViewById(R.id.giftTextView);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
				holder.flowerImageView = (ImageView) convertView.findViewById(R.id.flowerImageView);
				holder.creditsTextView = (TextView) convertView.findViewById(R.id.creditsTextView);
				holder.giftTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getLocalInstance());
				
				holder.avatar_flower = (AvatarView) convertView.findViewById(R.id.img_flowerAvatar);
				// The listener reads rowHolder.location when tapped, not at creation, so a
				// recycled row opens the profile of the group it now shows.
				final ChatHolder rowHolder = holder;
				holder.avatar_flower.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final String uid = items.get(rowHolder.location).get(0).getUid();
						
						Intent intent = new Intent(context, PersonageProfileActivity.class);
						intent.putExtra("o_uid", uid);
						context.startActivity(intent);
					}
				});
				
			}else if(getItemViewType(position) == TEXT_COMMNET){
				//xxxx回复你:xxx这个回复
				convertView = inflater.inflate(R.layout.comment_detail_text_view, null);
				holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
				holder.avatar_comment = (AvatarView) convertView.findViewById(R.id.img_commentAvatar);
				holder.time_comment = (TextView) convertView.findViewById(R.id.comment_time);
				final ChatHolder rowHolder = holder;
				holder.avatar_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						String uid = items.get(rowHolder.location).get(0).getUid();
						// The uids are compared ignoring case; the current user goes to their own
						// timeline under "UID", anyone else to a profile under "o_uid".
						if(uid.equalsIgnoreCase(curUserId)){
							intent.setClass(context, DynamicTimelineActivity.class);
							intent.putExtra("UID", uid);
							context.startActivity(intent);
						}else{
							intent.setClass(context, PersonageProfileActivity.class);
							intent.putExtra("o_uid", uid);
							context.startActivity(intent);
						}
						
						
						
					}
				});
				holder.contentTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getLocalInstance());
			}else if(getItemViewType(position) == SPLIT_LINE){
				//分割线---------
				convertView = inflater.inflate(R.layout.comment_detail_splitor_view,null);
				holder.spliteImageView = (ImageView) convertView.findViewById(R.id.spliteImageView);
			}
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}
		
		TLComment comment = items.get(location).get(0); 
		// Updated on every bind so the click listeners created at inflation resolve the group this
		// row now shows.
		holder.location = location;
		if(getItemViewType(position) == FLOWER_GIFT){
			holder.giftTextView.setText(CommentsExpressionUtil.getGiftInfoString(context,comment.getNickname(),comment.getToNickName(), comment.getUid(), comment.getNumber(),type));
			holder.giftTextView.setTextColor(Color.BLACK);
			
			// Resets visibility, background and gift text colour first, because a recycled row may
			// still carry the white-on-highlight look set for gifts to the current user.
			holder.creditsTextView.setVisibility(View.VISIBLE);
			holder.flowerLayout.setBackgroundResource(R.drawable.transparent_bg);
			
			if(comment.getGiftStatus() == TLComment.GIFT_STATUS_COLLECTED){
				holder.creditsTextView.setVisibility(View.GONE);
				holder.timeTextView.setTextColor(0xFFAFAFAF);
				holder.timeTextView.setText("已领取");
			}else if(comment.getGiftStatus() == TLComment.GIFT_STATUS_OVERDUE){
				holder.creditsTextView.setVisibility(View.GONE);
				holder.timeTextView.setTextColor(0xFFAFAFAF);
				holder.timeTextView.setText("已过期");
			}else{
				
				holder.timeTextView.setTextColor(0xFFFF6A00);
				holder.timeTextView.setText(DateUtil.formatTime(DateUtil.parseTime(comment.getCreate_time())));
				// Only a gift still pending and addressed to the current user gets the credits
				// line, the highlighted background and white text; pending gifts to others hide
				// the credits.
				if(!comment.getToUid().equals(curUserId)){
					holder.creditsTextView.setVisibility(View.GONE);
				}else{
					holder.creditsTextView.setVisibility(View.VISIBLE);
					holder.giftTextView.setText(CommentsExpressionUtil.getGiftInfoString(context,comment.getNickname(),comment.getUid(), comment.getNumber(), type,1));
					holder.creditsTextView.setText(CommentsExpressionUtil.getCreditsCountString(context, comment.getNumber(),1));
					holder.flowerLayout.setBackgroundResource(R.drawable.sel_comment_flower_bg);
					holder.timeTextView.setTextColor(convertView.getResources().getColor(R.color.white));
					holder.creditsTextView.setTextColor(convertView.getResources().getColor(R.color.white));
					holder.giftTextView.setTextColor(convertView.getResources().getColor(R.color.white));
				}
			}
			
			// TIMELINE hides the avatar and DYNAMIC shows it; any other type leaves the visibility
			// the recycled row already had.
			if(type == CommentType.TIMELINE){
				holder.avatar_flower.setVisibility(View.GONE);			
			}else if(type == CommentType.DYNAMIC){
				holder.avatar_flower.setVisibility(View.VISIBLE);			
				holder.avatar_flower.showView(items.get(location).get(0).getUid(), items.get(location).get(0).getAvatar(),false);
			}
			// The flower drawable depends on both the gift count and the comment's colour.
			int flowerResId = FlowerUtils.getFlowerResource(comment.getNumber(), comment.getColor());
			holder.flowerImageView.setImageResource(flowerResId);	
		}else if(getItemViewType(position) == TEXT_COMMNET){
			if(type == CommentType.TIMELINE){
				holder.avatar_comment.setVisibility(View.GONE);		
			}else if(type == CommentType.DYNAMIC){
				holder.avatar_comment.setVisibility(View.VISIBLE);	
				holder.avatar_comment.showView(items.get(location).get(0).getUid(), items.get(location).get(0).getAvatar(),false);
			}			
			holder.time_comment.setText(DateUtil.formatTime(DateUtil.parseTime(comment.getCreate_time())));
			// The reply text is always built as CommentType.DYNAMIC, whatever the adapter's type
			// field holds; the result is then passed through expression conversion.
			SpannableString content = CommentsExpressionUtil.getTextReplyString(context, comment,CommentType.DYNAMIC,0);
			holder.contentTextView.setText(ExpressionUtil.getExpressionString(context, content, true));
		}
		return convertView;
	}
	
	/**
	 * Holds the views of whichever row type was inflated plus location, the data index of the
	 * group last bound to the row.
	 */
	static class ChatHolder {
		TextView contentTextView;
		TextView giftTextView;
		TextView timeTextView;
		ImageView flowerImageView;
		TextView creditsTextView;
		ImageView spliteImageView;
		View flowerLayout;
		
		AvatarView avatar_flower;
		AvatarView avatar_comment;
		TextView time_comment;
		int location;
	}
}
