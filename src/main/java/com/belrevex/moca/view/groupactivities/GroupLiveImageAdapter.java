/*
 * Shows one time group's live pictures as square thumbnails in a grid, each a quarter of the
 * screen wide. A tap looks up the picture's id in the full groupActiveLive list, then opens
 * ViewImagesChatActivity at that index and waits for a result. The activity id, user id and
 * permission flag go along with it.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.model.groupactivity.ActivityLivePic;
import com.belrevex.moca.model.groupactivity.GroupActiveLive;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;

import java.util.List;

public class GroupLiveImageAdapter extends BaseAdapter {
    private Context mContext;
    private boolean hasPurview;
    private List<ActivityLivePic> livePics;
    private LayoutInflater inflater;
    /**
     * One holder per adapter instance. It is reassigned before each use.
     */
    VisitorHolder holder;
    private GroupActiveLive groupActiveLive;
    private String actId;
    private String uId;
    /**
     * Index of the tapped picture in groupActiveLive's list; it is -1 until a match is found and
     * keeps its last value when a tapped id is not found.
     */
    private int index = -1;

    public GroupLiveImageAdapter(Context mContext,
            List<ActivityLivePic> livePics, GroupActiveLive groupActiveLive,
            String actId, String uId, boolean hasPurview) {
        this.livePics = livePics;
        this.mContext = mContext;
        this.groupActiveLive = groupActiveLive;
        this.actId = actId;
        this.uId = uId;
        this.hasPurview = hasPurview;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return livePics.size();
    }

    @Override
    public Object getItem(int position) {
        return livePics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new VisitorHolder();
            convertView = inflater.inflate(R.layout.group_live_pic_item, null);
            holder.photoPic = (ImageView) convertView
                    .findViewById(R.id.photo_pic);
            // The cast needs the image's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.photoPic
                    .getLayoutParams();
            // Sized only when the row is inflated, and recycled rows keep that size. Example: a
            // 1080 px wide screen gives 270 x 270 thumbnails.
            params.width = DensityUtil.getScreenWidth(mContext) / 4;
            params.height = params.width;
            holder.photoPic.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (VisitorHolder) convertView.getTag();
        }

        ActivityLivePic livePic = livePics.get(position);
        String picId = livePic.getPic_id();
        // The picture id is stored on the view, so the click handler reads it from v instead of
        // capturing position.
        holder.photoPic.setTag(picId);
        ImageManager.getInstance().displayImageAt(livePic.getFile_url(),
                holder.photoPic, R.drawable.avatar_default);
        // A new listener on each bind replaces the one left from the view's previous picture.
        holder.photoPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches the whole activity list rather than this row's livePics, since the
                // viewer pages through every picture; there is no break, so with repeated ids the
                // last match wins.
                int size = groupActiveLive.getList().size();
                for (int i = 0; i < size; i++) {
                    if (groupActiveLive.getList().get(i).getPic_id()
                            .equals(v.getTag())) {
                        index = i;
                    }
                }
                // mContext must be an Activity, since the result is requested with REQUEST_DELETE.
                Intent intent = new Intent(mContext,
                        ViewImagesChatActivity.class);
                // The extras tell the viewer the source, the full picture set, the start index,
                // the activity, the user and the permission flag.
                intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_ACTIVE_ALIVE);
                intent.putExtra("alives", groupActiveLive);
                intent.putExtra("showIndex", index);
                intent.putExtra("act_id", actId);
                intent.putExtra("uid", uId);
                intent.putExtra("has_purview", hasPurview);
                ((Activity) mContext).startActivityForResult(intent, GroupActivitiesProfileActivity.REQUEST_DELETE);
            }
        });
        return convertView;
    }

    class VisitorHolder {
        ImageView photoPic;
    }
}
