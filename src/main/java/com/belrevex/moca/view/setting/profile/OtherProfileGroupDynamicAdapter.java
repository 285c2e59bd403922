/*
 * Binds rows for a list of group activities, showing each entry's name and avatar. It follows the
 * same recycle-and-bind steps as the group list adapter, with no role badge.
 */
package com.belrevex.moca.view.setting.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.util.List;

/**
 * 他人群组活动列表适配器
 *
 */
public class OtherProfileGroupDynamicAdapter extends CustormBaseAdapter<GroupActivityInfo> {
	private LayoutInflater layoutInflater;
	
	public OtherProfileGroupDynamicAdapter(Context context, List<GroupActivityInfo> list){
		super(list);
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	protected View getCustormView(int position, View convertView,
			ViewGroup parent, GroupActivityInfo data) {
		ViewHolder viewHolder = null;
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.other_profile_group_dynamic_item_view, null);
			viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.other_profile_group_dynamic_avatar);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.other_profile_group_dynamic_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Null data leaves the row as inflated or as last bound.
		if(null == data) return convertView;
		viewHolder.titleTextView.setText(data.getActName());
		// The avatar value is both the image view's tag and the address loaded by ImageManager,
		// with avatar_default as the placeholder.
		viewHolder.avatarImageView.setTag(data.getAvatar());
		ImageManager.getInstance().displayImageAt(data.getAvatar(), viewHolder.avatarImageView, R.drawable.avatar_default);
		return convertView;
	}

	private static class ViewHolder{
		private TextView titleTextView;
		private ImageView avatarImageView;
	}
}
