/*
 * Binds the sign-up users to ListView rows. The constructor takes the user list and the viewer's
 * role from ApplyUserAcitivityInfo. getView inflates a row once, caches its child views in a
 * holder kept as the view's tag, and on every call sets each field from the current Person, so a
 * recycled row keeps nothing from the person it showed before. Phone numbers appear only for roles
 * 1 and 2, where a long press opens a phone dialog; avatars load asynchronously through
 * ImageManager.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.DistanceFormatter;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.List;

/**
 * 已报名列表listview适配器
 */
public class ApplyListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Holds the reference returned by getApplyUsers, which must not be null because getCount calls
     * size on it directly.
     */
    private List<Person> items = null;

    private Context context;

    /**
     * Read once in the constructor, so every row shows or hides the phone number the same way.
     */
    private int role;

    private ImageManager asyncImageLoader;

    public ApplyListAdapter(Context context, ApplyUserAcitivityInfo applyInfo) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = applyInfo.getApplyUsers();
        role = applyInfo.getRole();

        asyncImageLoader = ImageManager.getInstance();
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the row is not attached here; ListView attaches the
            // returned view itself.
            convertView = inflater.inflate(R.layout.group_activities_apply_list_item, null);
            holder = new ApplyActivitiesHolder();
            holder.infoRelative = (RelativeLayout) convertView.findViewById(R.id.info_relative);
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
            holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickName_tv);
            holder.distanceTextView = (TextView) convertView.findViewById(R.id.distance_tv);
            holder.ageTextView = (TextView) convertView.findViewById(R.id.age_textView);
            holder.genderImageView = (ImageView) convertView.findViewById(R.id.gender_imageView);
            holder.applySourceTv = (TextView) convertView.findViewById(R.id.apply_source_tv);
            holder.phoneTextView = (TextView) convertView.findViewById(R.id.phone_tv);
            holder.videoAuthedImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
            holder.vipImageView = (ImageView) convertView.findViewById(R.id.vip_imageView);

            convertView.setTag(holder);
        } else {
            holder = (ApplyActivitiesHolder) convertView.getTag();
            // A reused row is reset to the default avatar so the previous person's picture does
            // not linger while the new one loads.
            holder.avatarImageView.setImageResource(R.drawable.avatar_default);
        }

        Person person = items.get(position);
        // An invFrom of 0 shows the info block; any other value hides it and shows the source
        // label instead.
        if (person.getInvFrom() == 0) {
            holder.infoRelative.setVisibility(View.VISIBLE);
            holder.applySourceTv.setVisibility(View.GONE);

        } else {
            holder.infoRelative.setVisibility(View.GONE);
            holder.applySourceTv.setVisibility(View.VISIBLE);
        }
        holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(context, person.getNickName(), false));
        holder.distanceTextView.setText(DistanceFormatter.formatDistance(person.getActDistance()));
        holder.ageTextView.setText(String.valueOf(person.getAge()));
        VIPShowUtils.showVipMark(person.getVipLevel(), holder.vipImageView);

        // Only roles 1 and 2 see phone numbers; any other value, including 0, hides the phone
        // view.
        if (role == 1 || role == 2) {
            final String phone = person.getPhone();
            holder.phoneTextView.setText(phone);
            holder.phoneTextView.setVisibility(View.VISIBLE);
            // A new listener is set on every bind so it captures the current row's phone.
            // Returning false leaves the long click unconsumed.
            holder.phoneTextView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    PhoneDialog.showPhoneDialog(context, phone);
                    return false;
                }
            });
        } else {
            holder.phoneTextView.setVisibility(View.GONE);
        }

        // Only SEX_MALE gets the male icon; every other value, including unset, shows the female
        // icon.
        if (person.getSex() == Person.SEX_MALE) {
            holder.genderImageView.setImageResource(R.drawable.setting_img_male);
        } else {
            holder.genderImageView.setImageResource(R.drawable.setting_img_female);
        }
        // The badge shows only for VIDEO_AUTH_STATE_PASSED; the else branch is needed so a reused
        // row does not keep a previous badge.
        if (person.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED) {
            holder.videoAuthedImageView.setVisibility(View.VISIBLE);
        } else {
            holder.videoAuthedImageView.setVisibility(View.GONE);
        }
        String avatarURL = ImageUrlUtil.getHeadAvatarUrl(person.getUid(), person.getAvatar());
        // The tag is rewritten on every bind, so it always holds the URL of the person now shown
        // in this row.
        holder.avatarImageView.setTag(avatarURL);
        asyncImageLoader.displayImageAt(avatarURL, holder.avatarImageView, R.drawable.avatar_default);

        return convertView;
    }

    /**
     * Scratch field shared by all getView calls; each row's own holder is the one stored in its
     * view tag.
     */
    ApplyActivitiesHolder holder;

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ApplyActivitiesHolder {
        RelativeLayout infoRelative;
        ImageView avatarImageView;
        TextView nickNameTextView;
        TextView distanceTextView;
        TextView ageTextView;
        ImageView genderImageView;
        TextView phoneTextView;
        TextView applySourceTv;
        ImageView videoAuthedImageView;
        ImageView vipImageView;
    }

}
