/*
 * Builds one list row per CommentInfo: the avatar (tapping it opens that user's profile),
 * nickname, display time, VIP mark, content text and a thumbnail loaded through the shared
 * ImageManager. Row views are inflated only when the ListView has none to recycle, and their
 * children are cached in a CommentHolder stored in the row's tag. The content is a flower-gift
 * sentence, the comment's text with expressions, or a praise icon when the text is empty. The
 * thumbnail URL is built from the first listed file name and the first non-empty uid among
 * did_uid, toUid and uid.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.friendRing.CommentInfo;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.AvatarView;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.List;

public class CommentsListAdapter extends MCBaseAdapter<CommentInfo>{
	
	private LayoutInflater inflater = null;
	private List<CommentInfo> items = null;
	/**
	 * Shared field rather than a local, so each getView call overwrites it; it refers to the
	 * current row only while that call runs.
	 */
	CommentHolder holder;
	private ListView listView = null;
	private ImageManager asyncImageLoader;

	/**
	 * 上下文语境
	 */
	private Context context;
	
	
	public CommentsListAdapter(Context context, List<CommentInfo> items, ListView listView) {
		super(items);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;
		asyncImageLoader = ImageManager.getInstance();		
	}

	/**
	 * Besides the child views, keeps the content view's padding from inflation so a recycled row
	 * can be reset after the praise-icon case has changed it.
	 */
	class CommentHolder {
		AvatarView avatarView;
		TextView nickNameTextView;
		TextView contentTextView;
		TextView timeTextView;
		ImageView filesImageView;
		ImageView vipImageView;
		int contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dynamic_comments_list_item,null);
			holder = new CommentHolder();
			holder.avatarView = (AvatarView) convertView.findViewById(R.id.avatarView);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			holder.contentPaddingLeft = holder.contentTextView.getPaddingLeft();
			holder.contentPaddingTop = holder.contentTextView.getPaddingTop();
			holder.contentPaddingRight = holder.contentTextView.getPaddingRight();
			holder.contentPaddingBottom = holder.contentTextView.getPaddingBottom();
			holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickNameTextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.filesImageView = (ImageView) convertView.findViewById(R.id.filesImageView);
			holder.vipImageView = (ImageView) convertView.findViewById(R.id.vipImageView);
			convertView.setTag(holder);
		}else{
			holder = (CommentHolder) convertView.getTag();
		}
		final CommentInfo comment = items.get(position);
		if(comment!=null){
			holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(context, comment.getNickname(), false));
			holder.timeTextView.setText(DateUtil.getDisplayTime(comment.getCreateTime(), false));
			holder.avatarView.showView(comment.getUid(), comment.getAvatar(),comment.getAuth() == AUTH.VIDEO_AUTH_STATE_PASSED);
			// A new listener is set on every bind and captures this call's comment, so a recycled
			// row always opens the profile of the comment it currently shows.
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String uid = comment.getUid();							
					Intent intent = new Intent(context, PersonageProfileActivity.class);
					intent.putExtra("o_uid", uid);
					context.startActivity(intent);
				}
			});
			
			VIPShowUtils.showVipMark(comment.getVipLevel(), holder.vipImageView);
			// Restores the inflated padding before any content branch runs; the empty-content
			// branch sets padding (5, 10, 5, 5), and without this reset a recycled row would keep
			// it for later text comments.
			holder.contentTextView.setPadding(holder.contentPaddingLeft, holder.contentPaddingTop, holder.contentPaddingRight, holder.contentPaddingBottom);
			if(comment.isSendFlower()){
				holder.contentTextView.setText(String.format("Ta送给你 %d 朵花", comment.getNum()));
			}else{
				SpannableString expressionString;
				if(StringUtil.isNotEmpty(comment.getContent())){
					// Only the second piece of the content split on ": " is shown. For example,
					// "Tom: hi" shows "hi". Content without ": " is shown whole.
					String[] contentParts = (comment.getContent() != null ) ?  comment.getContent().split(": ") : new String[]{""} ;
					String contentStr = contentParts.length > 1 ? contentParts[1] : contentParts[0];
					expressionString = ExpressionUtil.getExpressionString(context, contentStr, true);
				}else{
					// The four placeholder characters are fully covered by the ImageSpan over the
					// range 0 to 4, so only the praise drawable is drawn.
					expressionString = new SpannableString("imag");
					ImageSpan imageSpan=new ImageSpan(context, R.drawable.timeline_praise);
					expressionString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.contentTextView.setPadding(5, 10, 5, 5);
				}
				holder.contentTextView.setText(expressionString);
			}
			String fileName = comment.getFileName();
			
			
			// Keeps only the first of several comma-separated names, e.g. "a.jpg,b.jpg" gives
			// "a.jpg"; a name without a comma is used as is.
			if(StringUtil.isNotEmpty(comment.getFileName()) && comment.getFileName().indexOf(",") != -1){
				fileName = comment.getFileName().split(",")[0];
			}				
			// The first non-empty uid wins: did_uid, then toUid, then the commenter's own uid.
			String uid = comment.getDid_uid();
			if(StringUtil.isEmpty(uid)){
				uid = comment.getToUid();
			}
			if(StringUtil.isEmpty(uid)){
				uid = comment.getUid();
			}
			String dynamicImageUrl = ImageUrlUtil.getImageUrl(uid, fileName, true);
		
			LogUtil.info("MC", "dynamicImageUrl : " + comment.getContent());
			LogUtil.info("MC", "dynamicImageUrl : " + dynamicImageUrl);
			
			// Tags the image view with the URL of the comment now bound to it, so a recycled view
			// carries its current row's URL.
			holder.filesImageView.setTag(dynamicImageUrl);

			// avatar_default is passed as the fallback drawable for the thumbnail.
			asyncImageLoader.displayImageAt(dynamicImageUrl, holder.filesImageView, R.drawable.avatar_default);  

		}
		return convertView;
	}
	
}
