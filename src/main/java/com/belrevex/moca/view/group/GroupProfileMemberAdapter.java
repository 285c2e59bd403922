/*
 * Adapts a list of Person objects to a grid of at most four member tiles. Each tile shows an
 * avatar loaded through ImageManager and a badge that is visible only when the member's video
 * authentication has passed. When the grid reports that it is measuring, getView inflates a fresh
 * tile with no data bound, so the grid can size itself without loading images. Otherwise getView
 * reuses convertView through a holder stored in its tag and binds the member data.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.common.FullHeightGridView;

import java.util.ArrayList;

public class GroupProfileMemberAdapter extends BaseAdapter{

	/**
	 * The list reference is kept as given. getCount reads its size on every call, capped at four.
	 */
	private ArrayList<Person> groupMemberList;
	private Context mContext;
	private FullHeightGridView fullHeightGridView;
	private LayoutInflater inflater;
	private boolean isShowGroupIcon = true;
	/**
	 * Drawable ids that getMemberIcon picks for member type codes 0, 1 and 2.
	 */
	private static final int GROUP_MEMBER_TYPE_MEMBER = R.drawable.icon_group_member;
	private static final int GROUP_MEMBER_TYPE_MANAGER= R.drawable.icon_group_controller;
	private static final int GROUP_MEMBER_TYPE_CREATOR = R.drawable.icon_group_creator;
	
	public GroupProfileMemberAdapter(Context context,
			ArrayList<Person> groupMemberList,
			FullHeightGridView fullHeightGridView, boolean isShowGroupIcon) {
		this.groupMemberList = groupMemberList;
		this.mContext = context;
		this.fullHeightGridView = fullHeightGridView;
		inflater = LayoutInflater.from(this.mContext);
		this.isShowGroupIcon = isShowGroupIcon;
	}

	@Override
	public int getCount() {
		// With seven members the grid asks for min(7, 4) = 4 tiles; with two members it asks for
		// two.
		return Math.min(groupMemberList.size(), 4);
	}

	@Override
	public Object getItem(int position) {
		return groupMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 只显示前四个成员
		if(position <4){
			// 测量时只创建视图，不加载数据
			if(fullHeightGridView.isOnMeasure){
				holder = new VisitorHolder();
				convertView = inflater.inflate(R.layout.group_member_grid_item,
						null);
				holder.groupMemberImageView = (ImageView) convertView
						.findViewById(R.id.img_user_avatar);
				holder.isAuthImageView = (ImageView) convertView
						.findViewById(R.id.img_is_video);
				convertView.setTag(holder);
			}else{
				// A tile's layout is inflated only when there is no view to reuse. The holder
				// keeps its two ImageViews so findViewById is not repeated on reuse.
				if (convertView == null) {
					holder = new VisitorHolder();
					convertView = inflater.inflate(R.layout.group_member_grid_item,
							null);
					holder.groupMemberImageView = (ImageView) convertView
							.findViewById(R.id.img_user_avatar);
					holder.isAuthImageView = (ImageView) convertView
							.findViewById(R.id.img_is_video);
					convertView.setTag(holder);
				} else {
					holder = (VisitorHolder) convertView.getTag();
				}
				Person member = groupMemberList.get(position);
				String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(
						member.getUid(), member.getAvatar());
				holder.groupMemberImageView.setTag(avatarUrl);
				ImageManager.getInstance().displayImageAt(avatarUrl,
						holder.groupMemberImageView, R.drawable.avatar_default);
				// The badge visibility is set on every bind, in both branches, so a recycled tile
				// never keeps the previous member's badge.
				AUTH auth = AUTH.valueOf(member.getVideoAuth());
				if(auth == AUTH.VIDEO_AUTH_STATE_PASSED){
					holder.isAuthImageView.setVisibility(View.VISIBLE);
				}else{
					holder.isAuthImageView.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * One holder per adapter instance. getView always reassigns it before use.
	 */
	VisitorHolder holder;
	class VisitorHolder {
		ImageView groupMemberImageView;
		ImageView isAuthImageView;
	}
	
	/**
	 * Maps 0 to the member icon, 1 to the manager icon and 2 to the creator icon; any other type
	 * falls back to the member icon.
	 */
	private int getMemberIcon(int type){
		int icon = R.drawable.icon_group_member;
		switch (type) {
		case 0:
			icon = GROUP_MEMBER_TYPE_MEMBER;
			return icon;
		case 1:
			icon = GROUP_MEMBER_TYPE_MANAGER;
			return icon;
		case 2:
			icon = GROUP_MEMBER_TYPE_CREATOR;
			return icon;
		}
		return icon;
	}

}
