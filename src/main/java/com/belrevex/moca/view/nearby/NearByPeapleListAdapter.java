/*
 * Binds a list of NearbyPeaple entries to the rows of a ListView, reusing inflated rows through a
 * view holder. getCount, getItem and getItemId read directly from the list given to the
 * constructor, so that list is the adapter's only data. getView inflates a row once, caches its
 * child views in a NearbyPeapleHolder stored as the row's tag, and on every call fills those views
 * from the entry at that position. Avatar loading is handed to the ImageManager instance taken at
 * construction.
 */
package com.belrevex.moca.view.nearby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.nearby.NearbyPeaple;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.List;

public class NearByPeapleListAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    NearbyPeapleHolder holder;
    private LayoutInflater inflater = null;
    private List<NearbyPeaple> items = null;
    private ImageManager asyncImageLoader;
    private Context context;
    private ListView listView;

    public NearByPeapleListAdapter(Context context, List<NearbyPeaple> items,
            ListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listView = listView;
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
        // The row index doubles as the id, so an id follows the position, not the person, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nearby_list_item, null);
            holder = new NearbyPeapleHolder();
            holder.avatarImageView = (ImageView) convertView
                    .findViewById(R.id.avatarImageView);
            holder.nickNameTextView = (TextView) convertView
                    .findViewById(R.id.nickName_tv);
            holder.distanceTextView = (TextView) convertView
                    .findViewById(R.id.distanceTextView);
            holder.ageTextView = (TextView) convertView
                    .findViewById(R.id.ageTextView);
            holder.genderImageView = (ImageView) convertView
                    .findViewById(R.id.genderImageView);
            holder.dynamicTextView = (TextView) convertView
                    .findViewById(R.id.latestMsgTextView);
            holder.videoAuthedImageView = (ImageView) convertView
                    .findViewById(R.id.videoAuthedImageView);
            holder.vipImageView = (ImageView) convertView
                    .findViewById(R.id.vipImageView);
            holder.activeImageView = (ImageView) convertView
                    .findViewById(R.id.img_nearby_active_sign);
            // Storing the holder as the tag lets a recycled row reach its child views without
            // searching the layout again.
            convertView.setTag(holder);
        } else {
            holder = (NearbyPeapleHolder) convertView.getTag();
            // A recycled row still shows the previous person's avatar, so it is reset to the
            // default before the new image is requested.
            holder.avatarImageView.setImageResource(R.drawable.avatar_default);
        }
        NearbyPeaple peaple = items.get(position);
        holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(
                context, peaple.getNickName(), false));
        holder.distanceTextView.setText(peaple.getDistanceStr());
        // Converted to a String because setText(int) would treat the age as a string resource id.
        holder.ageTextView.setText(String.valueOf(peaple.getAge()));
        VIPShowUtils.showVipMark(peaple.getVipLevel(), holder.vipImageView);
        holder.dynamicTextView.setText(ExpressionUtil.getExpressionString(
                context, peaple.getLastDynamic(), false));

        // Any sex value other than SEX_MALE shows the female icon.
        if (peaple.getSex() == Person.SEX_MALE) {
            holder.genderImageView.setImageResource(R.drawable.setting_img_male);
        } else {
            holder.genderImageView
                    .setImageResource(R.drawable.setting_img_female);
        }
        // GONE rather than INVISIBLE, so an unverified entry leaves no gap where the badge would
        // sit.
        if (peaple.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED) {
            holder.videoAuthedImageView.setVisibility(View.VISIBLE);
        } else {
            holder.videoAuthedImageView.setVisibility(View.GONE);
        }
        // The URL is built from both the uid and the avatar value, and the same string tags the
        // view and goes to the loader.
        String avatarURL = ImageUrlUtil.getAvatarUrl(peaple.getUid(), peaple.getAvatar());
        holder.avatarImageView.setTag(avatarURL);// add tag
        asyncImageLoader.displayImage(avatarURL, holder.avatarImageView, R.drawable.avatar_default);
        // An empty activity value shows the distance; any other value shows the active sign in its
        // place and hides the distance.
        if(StringUtil.isEmpty(peaple.getActivity())){
		    holder.activeImageView.setVisibility(View.GONE);
		    holder.distanceTextView.setVisibility(View.VISIBLE);
			holder.distanceTextView.setText(peaple.getDistanceStr());
		}else{
			holder.activeImageView.setVisibility(View.VISIBLE);
			holder.distanceTextView.setVisibility(View.GONE);
		}
        return convertView;
    }

    /**
     * Holds the child views of one inflated row; one instance lives as each row view's tag.
     */
    class NearbyPeapleHolder {
        ImageView avatarImageView;
        TextView  nickNameTextView;
        TextView  distanceTextView;
        TextView  ageTextView;
        ImageView genderImageView;
        TextView  dynamicTextView;
        ImageView videoAuthedImageView;
        ImageView vipImageView;
        ImageView activeImageView;
    }
}
