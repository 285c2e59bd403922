/*
 * Feeds a comment ListView with three kinds of rows chosen from each TLComment's number:
 * flower-gift rows, text or reply rows, and divider rows. getView inflates each layout once per
 * recycled view and caches its children in a holder. Every field is rebound on each call because
 * rows move between positions. Flower rows change text, colors and background by gift status and
 * by whether the current user sent the gift. Text rows pass the reply text through the expression
 * converter. In DYNAMIC mode both kinds show a tappable avatar that opens a profile or timeline
 * screen.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chat.FlowerUtils;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.AvatarView;
import com.belrevex.moca.view.common.TextViewWithClickSpan;
import com.belrevex.moca.view.dynamic.DynamicTimelineActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	/**
	 * These values are also used as view-type ids, so they must stay within 0 to
	 * getViewTypeCount() minus 1.
	 */
	private final static int SPLIT_LINE = 0;
	private final static int FLOWER_GIFT = 1;
	private final static int TEXT_COMMNET = 2;
	private Context context;
	private LayoutInflater inflater = null;
	private List<TLComment> items = null;
	private ImageManager asyncImageLoader;
	private String curUserId;
	private CommentType type;
	private ListView listView;

	/**
	 * Keeps the caller's list by reference, so the caller changes that list and then calls
	 * notifyDataSetChanged to refresh the rows.
	 */
	public CommentListAdapter(Context ctx, ListView list,
			List<TLComment> comments, String curUserId,
			ImageManager asyncImageLoader, CommentType type) {
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		items = comments;
		System.out.println("___list:" + comments);
		System.out.println("___curUserId:" + curUserId);
		this.curUserId = curUserId;
		this.asyncImageLoader = asyncImageLoader;
		this.type = type;
		this.listView = list;
	}

	/**
	 * Same as the first constructor, except that listView stays null.
	 */
	public CommentListAdapter(Context ctx, List<TLComment> comments,
			String curUserId, ImageManager asyncImageLoader, CommentType type) {
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		items = comments;
		this.curUserId = curUserId;
		this.asyncImageLoader = asyncImageLoader;
		this.type = type;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * The sign of number selects the kind: 5 gives FLOWER_GIFT, -1 gives SPLIT_LINE and 0 gives
	 * TEXT_COMMNET.
	 */
	@Override
	public int getItemViewType(int position) {
		TLComment comment = items.get(position);
		return comment.getNumber() > 0
                ? FLOWER_GIFT
                : comment.getNumber() < 0 ? SPLIT_LINE : TEXT_COMMNET;
	}

	/**
	 * Must equal the number of distinct values getItemViewType can return, or the ListView may
	 * hand getView a recycled row of the wrong kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ChatHolder viewHolder;
		// A recycled convertView has the same view type as this position, so its tag holds the
		// holder fields for the matching layout.
		if (convertView == null) {
			viewHolder = new ChatHolder();

			if (getItemViewType(position) == FLOWER_GIFT) {
				convertView = inflater.inflate(
						R.layout.timeline_comment_flower_view, null);

				viewHolder.flowerLayout = convertView
						.findViewById(R.id.flowerLayout);
				viewHolder.giftTextView = (TextView) convertView
						.findViewById(R.id.giftTextView);
				viewHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.timeTextView);
				viewHolder.flowerImageView = (ImageView) convertView
						.findViewById(R.id.flowerImageView);
				viewHolder.creditsTextView = (TextView) convertView
								.findViewById(R.id.creditsTextView);
				viewHolder.giftTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getLocalInstance());
				
				viewHolder.avatar_flower = (AvatarView) convertView.findViewById(R.id.img_flowerAvatar);
				// Always opens the profile screen, even for the current user's own gift, unlike
				// the avatar on text rows.
				viewHolder.avatar_flower.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String uid = items.get(position).getUid();
						Intent intent = new Intent(context,
								PersonageProfileActivity.class);
						intent.putExtra("o_uid", uid);
						context.startActivity(intent);
					}
				});
				
			} else if (getItemViewType(position) == TEXT_COMMNET) {
				convertView = inflater.inflate(
						R.layout.timeline_comment_text_view, null);

				viewHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.contentTextView);
				viewHolder.avatar_comment = (AvatarView) convertView.findViewById(R.id.img_commentAvatar);
				viewHolder.time_comment = (TextView) convertView.findViewById(R.id.comment_time);
				viewHolder.avatar_comment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		                Intent intent = new Intent();
		                String uid = items.get(position).getUid();
		                // A case-insensitive match with the current user's id opens that user's
		                // own timeline, keyed by UID; any other user opens the profile screen,
		                // keyed by o_uid.
		                if (uid.equalsIgnoreCase(curUserId)) {
		                    intent.setClass(context, DynamicTimelineActivity.class);
		                    intent.putExtra("UID", uid);
		                    context.startActivity(intent);
		                } else {
		                    intent.setClass(context, PersonageProfileActivity.class);
		                    intent.putExtra("o_uid", uid);
		                    context.startActivity(intent);
		                }
		            }
				});
				viewHolder.contentTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getLocalInstance());
			} else if (getItemViewType(position) == SPLIT_LINE) {
				// Divider rows keep only the image reference, and nothing is bound to them further
				// down.
				convertView = inflater.inflate(
						R.layout.timeline_comment_splitor_view, null);
				viewHolder.spliteImageView = (ImageView) convertView
						.findViewById(R.id.spliteImageView);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChatHolder) convertView.getTag();
		}

		final TLComment comment = items.get(position);
		if (getItemViewType(position) == FLOWER_GIFT) {

			
			// Defaults are set first (black text, credits shown, transparent background) so a
			// recycled row does not keep the look of a previous gift.
			viewHolder.giftTextView.setText(CommentsExpressionUtil.getGiftInfoString(context, comment.getNickname(),
					null, comment.getUid(), comment.getNumber(), type));
			viewHolder.giftTextView.setTextColor(Color.BLACK);
			
			viewHolder.creditsTextView.setVisibility(View.VISIBLE);
			viewHolder.flowerLayout.setBackgroundResource(R.drawable.transparent_bg);
			// Collected and overdue gifts hide the credits and show a grey status label in place
			// of the time.
			if (comment.getGiftStatus() == TLComment.GIFT_STATUS_COLLECTED) {
				viewHolder.creditsTextView.setVisibility(View.GONE);
				viewHolder.timeTextView.setTextColor(0xffafafaf);
				viewHolder.timeTextView.setText("已领取");
			} else if (comment.getGiftStatus() == TLComment.GIFT_STATUS_OVERDUE) {
				viewHolder.creditsTextView.setVisibility(View.GONE);
				viewHolder.timeTextView.setTextColor(0xffafafaf);
				viewHolder.timeTextView.setText("已过期");
			} else {
				viewHolder.timeTextView.setTextColor(0xffff6a00);
				viewHolder.timeTextView.setText(DateUtil.getTimeString(comment.getCreateTime()));
				// A gift from the current user shows only the time. A gift from anyone else gets
				// the alternate gift string, a credits line, the selectable background and white
				// text.
				if (comment.getUid().equals(curUserId)) {
					viewHolder.creditsTextView.setVisibility(View.GONE);
				} else {
					viewHolder.creditsTextView.setVisibility(View.VISIBLE);
					viewHolder.giftTextView.setText(CommentsExpressionUtil.getGiftInfoString(context, comment.getNickname(), comment.getUid(), 
							comment.getNumber(), type, 1));
					viewHolder.creditsTextView.setText(CommentsExpressionUtil.getCreditsCountString(context, comment.getNumber(), 1));

					viewHolder.flowerLayout.setBackgroundResource(R.drawable.sel_comment_flower_bg);
					viewHolder.timeTextView.setTextColor(convertView.getResources().getColor(R.color.white));
					viewHolder.creditsTextView.setTextColor(convertView.getResources().getColor(R.color.white));
					viewHolder.giftTextView.setTextColor(convertView.getResources().getColor(R.color.white));
				}
			}

			// Avatar visibility is set only for TIMELINE and DYNAMIC; for any other type it keeps
			// what the layout or an earlier bind left.
			if (type == CommentType.TIMELINE) {
				viewHolder.avatar_flower.setVisibility(View.GONE);
			} else if (type == CommentType.DYNAMIC) {
				viewHolder.avatar_flower.setVisibility(View.VISIBLE);
				// The verified flag comes from comparing auth values by their string form, so
				// getAuth must be non-null in DYNAMIC mode.
				viewHolder.avatar_flower.showView(items.get(position).getUid(), items.get(position).getAvatarURL(), items.get(position).getAuth().toString().equals(AUTH.VIDEO_AUTH_STATE_PASSED.toString()));
			}
			// The flower image depends on both the gift number and the gift's color.
			int flowerResource = FlowerUtils.getFlowerResource(comment.getNumber(), comment.getColor());
			viewHolder.flowerImageView.setImageResource(flowerResource);
		} else if (getItemViewType(position) == TEXT_COMMNET) {

			if (type == CommentType.TIMELINE) {
				viewHolder.avatar_comment.setVisibility(View.GONE);
			} else if (type == CommentType.DYNAMIC) {
				viewHolder.avatar_comment.setVisibility(View.VISIBLE);
				viewHolder.avatar_comment.showView(items.get(position).getUid(), items.get(position).getAvatarURL(), items.get(position).getAuth().toString().equals(AUTH.VIDEO_AUTH_STATE_PASSED.toString()));
			}
			viewHolder.time_comment.setText(DateUtil.getTimeString(comment.getCreateTime()));
			// CommentsExpressionUtil first builds the reply-formatted text, and ExpressionUtil
			// then converts that text, so both steps apply to every text row.
			viewHolder.contentTextView.setText(ExpressionUtil.getExpressionString(context, 
					CommentsExpressionUtil.getTextReplyString(context, comment, type), true));
		}

		return convertView;
	}

	/**
	 * One holder class serves all three layouts; only the fields that belong to the inflated
	 * layout are filled.
	 */
	static class ChatHolder {
		AvatarView avatar_flower;
		AvatarView avatar_comment;
		TextView  time_comment;
		TextView contentTextView;
		TextView timeTextView;

		ImageView flowerImageView;
		View flowerLayout;
		TextView giftTextView;
		TextView creditsTextView;

		ImageView spliteImageView;
	}

}
