/*
 * Binds a list of GroupActivityInfo to rows of personage_activity_list_item and reuses row views
 * through a Holder kept as the view tag. Each row shows the activity's avatar, name, begin date
 * and time, address and creation stamp. It also shows one of two badges, chosen by whether the
 * current uid matches the activity's creator.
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

import java.util.List;

public class GroupActivityMineAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes the caller makes to its list appear after
     * notifyDataSetChanged.
     */
    private List<GroupActivityInfo> items;
    /**
     * One holder per adapter instance. getView reassigns it before each use.
     */
    private Holder holder;
    private ImageManager imageLoader;
    /**
     * Compared with each activity's creator to pick the badge; it must not be null, since equals
     * is called on it.
     */
    private String uid;

    public GroupActivityMineAdapter(Context context, String uid,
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupActivityInfo info = items.get(position);

        // A new row inflates the layout and looks up all its views once; a recycled row gets them
        // back from its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.personage_activity_list_item, null);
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
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // Resets a recycled row's avatar so the previous item's picture is not shown while the
            // new one loads.
            holder.avatarImageView.setImageResource(R.drawable.avatar_default);
        }

        // An activity created by uid gets one badge, and every other activity gets the other.
        if (uid.equals(info.getCreateUid())) {
        	holder.alrImageView.setImageResource(R.drawable.icon_my_publish_activities);
        } else {
        	holder.alrImageView.setImageResource(R.drawable.img_already_enroll);
        }
        imageLoader.displayImageAt(info.getAvatar(), holder.avatarImageView,
                R.drawable.avatar_default);
        holder.nickNameTetxView.setText(info.getActName());
        // getBeginTime must be a decimal string of a long; Long.valueOf throws
        // NumberFormatException for null or non-numeric text.
        holder.dataTextView.setText(DateUtil.formatDate(Long.valueOf(info.getBeginTime())));
        holder.timeTextView.setText(DateUtil.formatTime(Long.valueOf(info.getBeginTime())));
        holder.locationTextView.setText(info.getAddress());
        String createTime = info.getCreateTime();
        // createTime holds date and time joined by '#'. "A#B" shows "A" in the date view and "B"
        // in the time view. Without '#', both views are cleared.
        if (createTime != null && createTime.contains("#")) {
            // The null checks let this code run with a layout that lacks these two views.
            if (null != holder.activityCreateDate) {
                // Index 0 always exists after a split; "#12:00" gives "" here.
                holder.activityCreateDate
                        .setText(createTime.split("#")[0]);
            }
            if (null != holder.activityCreateTime) {
                // Limit -1 keeps trailing empty parts: "A#" splits to ["A", ""], so index 1 is "".
                // Without the limit the array would hold one element and index 1 would throw.
                holder.activityCreateTime
                        .setText(createTime.split("#", -1)[1]);
            }
            if (null != holder.activityCreateDate) {
                holder.activityCreateDate.setVisibility(View.VISIBLE);
            }
            if (null != holder.activityCreateTime) {
            	holder.activityCreateTime.setVisibility(View.VISIBLE);
            }
        } else {
            // Only the text is cleared in this branch; visibility stays as the recycled row left
            // it.
            if (null != holder.activityCreateDate) {
                holder.activityCreateDate.setText("");
            }
            if (null != holder.activityCreateTime) {
                holder.activityCreateTime.setText("");
            }
        }

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class Holder {
        private ImageView avatarImageView;
        private ImageView alrImageView;
        private TextView nickNameTetxView;
        private TextView dataTextView;
        private TextView timeTextView;
        private TextView locationTextView;
        private TextView activityCreateDate;
        private TextView activityCreateTime;
    }
}
