/*
 * Binds rows for a list of groups; each row shows the group's avatar, its getReplaceNickname text
 * and a badge for the viewer's role. getCustormView receives the position's GroupInfo as data and
 * recycles rows through a ViewHolder kept in the view's tag.
 */
package com.belrevex.moca.view.setting.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.util.List;

/**
 * 他人被加入的群组列表适配器
 *
 */
public class OtherProfileGroupAdapter extends CustormBaseAdapter<GroupInfo> {
	private ViewHolder viewHolder;
	private LayoutInflater layoutInflater;
	
	public OtherProfileGroupAdapter(Context context, List<GroupInfo> list){
		super(list);
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	protected View getCustormView(int position, View convertView,
			ViewGroup parent, GroupInfo data) {
		ViewHolder viewHolder = null;
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.other_profile_group_item_view, null);
			viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.other_profile_group_avatar);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.other_profile_group_name);
			viewHolder.levelImageView = (ImageView) convertView.findViewById(R.id.other_profile_group_level);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null item returns the row without binding, so a recycled row keeps the previous item's
		// content.
		if(null == data) return convertView;
		// GROUP_MASTER maps to the group_master badge, GROUP_MANAGER to group_manager, and any
		// other role to group_member.
		viewHolder.levelImageView.setImageResource(data.getRole()==Person.GROUP_MASTER?R.drawable.group_master:data.getRole()==Person.GROUP_MANAGER?R.drawable.group_manager:R.drawable.group_member);
		viewHolder.titleTextView.setText(data.getReplaceNickname());
		// The avatar value serves as both the tag and the address passed to ImageManager, with
		// avatar_default as the placeholder.
		viewHolder.avatarImageView.setTag(data.getAvatar());
		ImageManager.getInstance().displayImageAt(data.getAvatar(), viewHolder.avatarImageView, R.drawable.avatar_default);
		return convertView;
	}

	private static class ViewHolder{
		private ImageView levelImageView;
		private TextView titleTextView;
		private ImageView avatarImageView;
	}
}
