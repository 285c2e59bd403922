/*
 * Supplies row views for the nearby group list from a list of NearbyGroup items. Each row shows
 * avatar, name with expressions, member count, a byte-limited introduction, and either an activity
 * marker or the distance. Rows are recycled through a ViewHolder stored in the view tag, and a tap
 * opens the group's profile screen.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.nearby.NearbyGroup;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * The three-argument constructor replaces this list with the caller's own, so later changes
	 * the caller makes to that list show up after notifyDataSetChanged.
	 */
	private List<NearbyGroup> items = new ArrayList<NearbyGroup>();
	private Context context;
	private PullToRefreshListView listView;
	/**
	 * Loads avatars in the background into the row image views.
	 */
	private ImageManager asyncImageLoader;

	public GroupListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		asyncImageLoader = ImageManager.getInstance();
	}

	public GroupListAdapter(Context context, List<NearbyGroup> items, PullToRefreshListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;
		asyncImageLoader = ImageManager.getInstance();
	}
	
	/**
	 * Clears the held list in place, which also empties the caller's list when that list was
	 * passed to the constructor.
	 */
	public void setData(List<NearbyGroup> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The row position serves as the id; items carry no stable id here.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.error(getClass(), convertView == null ? "空" : "非空");
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is given; its child views are found
		// once and kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_list_item,
					null);
			holder = new ViewHolder();
			holder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.img_nearby_group_avatar);
			holder.groupNameTextView = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			holder.memberCountTextView = (TextView) convertView
					.findViewById(R.id.tv_group_member_count);
			holder.postTextView = (TextView) convertView
					.findViewById(R.id.tv_group_post);
			holder.distanceTextView = (TextView) convertView
					.findViewById(R.id.tv_group_distance);
			holder.activeImageView = (ImageView) convertView
					.findViewById(R.id.img_group_active_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous group's avatar, so it is reset to the
			// default before the new image loads.
			holder.avatarImageView.setImageResource(R.drawable.avatar_default);
		}
		final NearbyGroup item = items.get(position);
		String thumbUrl = ImageUrlUtil.getThumbnailUrl(item.getAvatar());
		// The image view is tagged with the URL it should display before the loader is asked for
		// that image.
		holder.avatarImageView.setTag(thumbUrl);
		asyncImageLoader
				.displayImageAt(thumbUrl,
						holder.avatarImageView, R.drawable.avatar_default);
		holder.groupNameTextView.setText(ExpressionUtil.getExpressionString(
				context, item.getNick(), false));
		holder.memberCountTextView.setText(item.getNum() + "/"
				+ item.getMax_num());
		String introduce = item.getIntroduce();
		// Length is counted in bytes of the default charset, not characters; text of thirty 3-byte
		// characters is 90 bytes, so it is cut to 56 bytes plus "...".
		if (introduce.getBytes().length > 56) {
			introduce = StringUtil.truncateToBytes(introduce, 56) + "...";
		}
		holder.postTextView.setText(ExpressionUtil.getExpressionString(
				context, introduce, false));
		// A group with an activity shows the activity marker in place of the distance; both
		// visibilities are set each time because the row may be recycled.
		if (NearbyGroup.haveActivity(item.getActivity())) {
			holder.activeImageView.setVisibility(View.VISIBLE);
			holder.distanceTextView.setVisibility(View.GONE);
		} else {
			holder.activeImageView.setVisibility(View.GONE);
			holder.distanceTextView.setVisibility(View.VISIBLE);
			holder.distanceTextView.setText(item.getDistance());
		}
		// A new listener is set on each bind so the tap opens the profile of the group now in this
		// row, passing its id as GROUP_UID.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupProfileActivity.class);
				intent.putExtra("GROUP_UID", item.getGroup_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		ImageView avatarImageView;
		TextView groupNameTextView;
		TextView memberCountTextView;
		TextView postTextView;
		TextView distanceTextView;
		ImageView activeImageView;
	}
}
