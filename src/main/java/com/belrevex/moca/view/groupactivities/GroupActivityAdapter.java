/*
 * Supplies list rows for group activities: activity name, begin date and time, address, creator
 * avatar, group avatar and name, and a creation date and time. Rows are recycled through a Holder
 * stored as the view tag. Each row gets a badge, which is the "my publish" icon when the given uid
 * created the activity and the "already enrolled" icon otherwise. Images load through the shared
 * ImageManager, with the default avatar as the placeholder.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.common.RoundedImageView;

import java.util.List;

public class GroupActivityAdapter extends BaseAdapter {
	private Context context;
	private String uid;
	/**
	 * The list is kept by reference, so the caller must call notifyDataSetChanged after changing
	 * it.
	 */
	private List<GroupActivityInfo> items;
	private ImageManager imageLoader;

	/**
	 * This holder belongs to this adapter instance. It is reassigned on each getView call,
	 * so it is only valid within the current call.
	 */
	private Holder holder;

	public GroupActivityAdapter(Context context, String uid,
			List<GroupActivityInfo> items) {
		this.context = context;
		this.items = items;
		this.uid = uid;
		imageLoader = ImageManager.getInstance();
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}
	/**
	 * Caches the row's view lookups so recycled rows skip findViewById.
	 */
	static class Holder{
		private ImageView avatarImageView;
		private ImageView alrImageView;
		private TextView nickNameTetxView;
		private TextView dataTextView;
		private TextView timeTextView;
		private TextView locationTextView;
		private TextView activityCreateTime;
		private TextView activityCreateDate;
		private RoundedImageView imageView_Group_avatar;
		private TextView textView_Group_NickName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paent) {
		GroupActivityInfo info = items.get(position);

		
		// Inflating with a null parent means the root layout parameters from the XML are not
		// applied.
		if (convertView == null) {
			
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personage_other_activity_list_item, null);

			holder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.avatarImageView);
			holder.alrImageView = (ImageView) convertView
					.findViewById(R.id.alr_image);
			holder.nickNameTetxView = (TextView) convertView
					.findViewById(R.id.nickName_textView);
			holder.dataTextView = (TextView) convertView
					.findViewById(R.id.data_text);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.locationTextView = (TextView) convertView
					.findViewById(R.id.location_text);
			holder.activityCreateDate = (TextView) convertView
					.findViewById(R.id.activity_create_date);
			holder.activityCreateTime = (TextView) convertView
					.findViewById(R.id.activity_create_time);
			holder.imageView_Group_avatar = (RoundedImageView) convertView
					.findViewById(R.id.group_headview);
			holder.textView_Group_NickName = (TextView) convertView
					.findViewById(R.id.group_nickname);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView
					.getTag();
			// A recycled row first gets the default avatar, so the previous row's image is not
			// shown while the new one loads.
			holder.avatarImageView.setImageResource(R.drawable.avatar_default);
		}

		// uid must not be null, because equals is called on it.
		if (uid.equals(info.getCreateUid())) {
			holder.alrImageView
					.setImageResource(R.drawable.icon_my_publish_activities);
		} else {

			holder.alrImageView
					.setImageResource(R.drawable.img_already_enroll);
		}

		imageLoader.displayImageAt(info.getAvatar(), holder.avatarImageView,
				R.drawable.avatar_default);
		holder.nickNameTetxView.setText(info.getActName());

		// getBeginTime must hold a number string, because Long.valueOf throws
		// NumberFormatException on anything else.
		holder.dataTextView.setText(DateUtil.formatDate(Long.valueOf(info.getBeginTime())));

		holder.timeTextView.setText(DateUtil.formatTime(Long.valueOf(info.getBeginTime())));

		holder.locationTextView.setText(info.getAddress());

		imageLoader.displayImageAt(info.getGroupAvatar(),
				holder.imageView_Group_avatar, R.drawable.avatar_default);

		holder.textView_Group_NickName.setText(info.getGroupNickName());
		String activityCreateTime = info.getCreateTime();
		// create time is stored as "date#time"
		if (activityCreateTime != null && activityCreateTime.contains("#")) {
			// These views are null-checked because the inflated layout may not contain them.
			if (holder.activityCreateDate != null) {
				holder.activityCreateDate.setText(activityCreateTime.split("#")[0]);
			}
			if (holder.activityCreateTime != null) {
				// The -1 limit keeps trailing empty parts. For "d#", split("#") gives only "d",
				// while split("#", -1) gives "d" and "", so index 1 exists.
				holder.activityCreateTime.setText(activityCreateTime.split("#", -1)[1]);
			}
			if (holder.activityCreateDate != null) {
				holder.activityCreateDate.setVisibility(View.VISIBLE);
			}
			if (holder.activityCreateTime != null) {
				holder.activityCreateTime.setVisibility(View.VISIBLE);
			}
		}
		// When the create time is null or has no "#", the date and time views are left unchanged.
		return convertView;
	}
	
	

}
