/*
 * Adapts a list of image path strings into grid cells. Each cell's ImageView is cached in a
 * ViewHolder on the recycled view. getView chooses what to show from the path: an add tile, a
 * plain background, or a thumbnail loaded through ImageManager. The constructors read the display
 * metrics that dipToPx uses to convert dip values to pixels.
 */
package com.belrevex.moca.view.account;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.util.ArrayList;

public class RegisterImageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> dataList;
    class ViewHolder {

        ImageView imageView;
    }

    private DisplayMetrics dm;
    private static final String TAG = "RegisterImageAdapter";
    private int type;

    /**
     * The context must be an Activity, because the constructor casts it in order to read the
     * default display's metrics.
     */
    public RegisterImageAdapter(Context context, ArrayList<String> dataList) {
        mContext = context;
        this.dataList = dataList;
        dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

    }

    public RegisterImageAdapter(Context context, ArrayList<String> dataList, int type) {
        mContext = context;
        this.dataList = dataList;
        dm = new DisplayMetrics();
        // This constructor matches the other one except that it also stores type.
        this.type = type;
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
    }

    @Override
    public int getCount() {
        // The count is the list size, so every position the grid asks for normally maps to an
        // entry.
        return dataList.size();
    }

    @Override
    public String getItem(int position) {

        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.register_gridview_item, null);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.register_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = "";
        // A null list, or a position at or past the end, is shown as the camera_default add tile.
        if (dataList != null && position < dataList.size()) {
            path = dataList.get(position);
        } else {
            path = "camera_default";
        }
        LogUtil.info(TAG, "path:" + path + "::position" + position);

        // A recycled cell may still carry the placeholder background from a thumbnail, so the
        // background is cleared before choosing a new look.
        holder.imageView.setBackgroundDrawable(null);


        // camera_default matches anywhere within the path, whereas default must be the whole path.
        if (path.contains("camera_default")) {
            holder.imageView.setImageResource(R.drawable.register_item_add);
        } else if (path.contentEquals("default")) {
            holder.imageView.setImageResource(R.drawable.register_item_bg);
        } else {
            // The placeholder background stays visible until ImageManager fills the view with the
            // thumbnail; the same drawable is passed as its fallback.
            holder.imageView.setBackgroundResource(R.drawable.register_item_bg);
            ImageManager.getInstance().displayImageAt(ImageUrlUtil.getThumbnailName(path), holder.imageView,R.drawable.register_item_bg);
        }
        return convertView;
    }

    public int dipToPx(int dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, with density 1.5,
        // 15 dip gives 22.5 + 0.5 = 23 px.
        return (int) (dip * dm.density + 0.5f);
    }
}
