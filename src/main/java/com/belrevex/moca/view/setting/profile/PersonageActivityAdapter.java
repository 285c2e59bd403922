/*
 * Adapts a list of group activities for a profile page. addData replaces the whole list and then
 * notifies the view. getView binds one GroupActivityInfo per row: the group avatar and name, a
 * badge chosen by whether the adapter's uid created the activity, the activity avatar and name,
 * the start date and time, the address, and the creation date and time. Row widgets are found once
 * and kept in a Holder stored in each row's tag.
 */
package com.belrevex.moca.view.setting.profile;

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

import java.util.ArrayList;
import java.util.List;

public class PersonageActivityAdapter extends BaseAdapter {

  /**
   * A single field shared by all calls. After each getView it refers only to the holder of the row
   * bound last.
   */
  private Holder holder;//存储需要操作的控件
  private Context context;
  /**
   * This uid is compared with each activity's creator to choose the badge, so it must not be null.
   */
  private String uid;
  private List<GroupActivityInfo> items = new ArrayList<GroupActivityInfo>();
  private ImageManager imageLoader;

  public PersonageActivityAdapter(Context context, String uid) {
    this.context = context;
    this.uid = uid;
    imageLoader=ImageManager.getInstance();
  }

  public void addData(List<GroupActivityInfo> aList) {
    // Clearing first makes this a replace rather than an append. A null list leaves the adapter
    // empty.
    items.clear();
    if (aList != null) {
      items.addAll(aList);
    }
    notifyDataSetChanged();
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
    // The id is just the position, so it does not follow an item across addData calls.
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    GroupActivityInfo groupProfileInfo = items.get(position);
    if (view == null) {
      holder = new Holder();
      view = LayoutInflater.from(context).inflate(R.layout.personage_other_activity_list_item, null);
      holder.groupHead = (ImageView) view.findViewById(R.id.group_headview);
      holder.groupNick = (TextView) view.findViewById(R.id.group_nickname);
      holder.avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
      holder.alrImageView = (ImageView) view.findViewById(R.id.alr_image);//订
      holder.nickNameTetxView = (TextView) view.findViewById(R.id.nickName_textView);
      holder.dataTextView = (TextView) view.findViewById(R.id.data_text);
      holder.timeTextView = (TextView) view.findViewById(R.id.time_text);
      holder.locationTextView = (TextView) view.findViewById(R.id.location_text);
      holder.activityCreateDate = (TextView) view.findViewById(R.id.activity_create_date);
      holder.activityCreateTime = (TextView) view.findViewById(R.id.activity_create_time);
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
      // Only recycled rows reset the activity avatar here. The group head is reset below for every
      // row.
      holder.avatarImageView.setImageResource(R.drawable.avatar_default);
    }
    holder.groupHead.setImageResource(R.drawable.avatar_default);

    // Without a group avatar URL, the group head stays on the default image set just above.
    if( groupProfileInfo.getGroupAvatar()!=null ){
      imageLoader.displayImage(groupProfileInfo.getGroupAvatar(), holder.groupHead, R.drawable.avatar_default);
    }
    holder.groupNick.setText(groupProfileInfo.getGroupNickName());
    // A row whose creator equals the adapter's uid gets the published-by-me icon. Every other row
    // gets the already-enrolled icon.
    if (uid.equals(groupProfileInfo.getCreateUid())) {
      holder.alrImageView.setImageResource(R.drawable.icon_my_publish_activities);
    } else {
      holder.alrImageView.setImageResource(R.drawable.img_already_enroll);
    }
    imageLoader.displayImage(groupProfileInfo.getAvatar(),holder.avatarImageView,R.drawable.avatar_default);
    holder.nickNameTetxView.setText(groupProfileInfo.getActName());

    // The begin time is a string parsed with Long.valueOf, so a null or non-numeric value throws
    // NumberFormatException and the row is not bound.
    holder.dataTextView.setText(DateUtil.formatDate(Long.valueOf(groupProfileInfo.getBeginTime())));
    holder.timeTextView.setText(DateUtil.formatTime(Long.valueOf(groupProfileInfo.getBeginTime())));
    holder.locationTextView.setText(groupProfileInfo.getAddress());


    String createTime = groupProfileInfo.getCreateTime();
    // The expected form is "A#B", which gives date text "A" and time text "B". Without "#", the
    // two views are cleared.
    if (createTime != null&&createTime.contains("#")) {
      holder.activityCreateDate.setText(createTime.split("#")[0]);
      // The -1 limit keeps trailing empty parts. For "A#", this gives ["A", ""], so the time text
      // is "". Without the limit the result is ["A"], and index 1 would throw.
      holder.activityCreateTime.setText(createTime.split("#", -1)[1]);
      holder.activityCreateDate.setVisibility(View.VISIBLE);
      holder.activityCreateTime.setVisibility(View.VISIBLE);
    } else {
      // Only the text is cleared here. Visibility is not changed.
      holder.activityCreateDate.setText("");
      holder.activityCreateTime.setText("");
    }

    return view;
  }
  //存储经常需要操作的控件，防止多次获得控件浪费时间
  private class Holder {
    private ImageView groupHead;
    private TextView groupNick;
    private ImageView avatarImageView, alrImageView;
    private TextView nickNameTetxView;
    private TextView dataTextView;
    private TextView timeTextView;
    private TextView locationTextView;
    private TextView activityCreateDate;
    private TextView activityCreateTime;
  }
}
