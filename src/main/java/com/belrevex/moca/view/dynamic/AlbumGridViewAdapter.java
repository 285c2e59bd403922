/*
 * Presents image paths as a grid of selectable thumbnails for an album picker, optionally preceded
 * by one camera cell. The constructor copies each path into a private list of typed items once, so
 * the grid shows the paths present at construction, while the selected-path list is held by
 * reference and checked on every bind to set each cell's check state. getView recycles rows per
 * view type. Taps on a cell's toggle or check box come back through onClick, which reads the
 * tagged position and forwards it with the path to the registered OnItemClickListener. The context
 * must be an Activity, and tapping the camera cell casts it to AlbumActivity.
 */
package com.belrevex.moca.view.dynamic;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.moca.R;
import com.belrevex.moca.util.imagecache.ImageCacheHelper;

import java.util.ArrayList;

public class AlbumGridViewAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private DisplayMetrics dm;
    private ArrayList<String> dataList;
    private ArrayList<String> selectedDataList;
    public static final int TYPE_CAMERA = 0;
    public static final int TYPE_PICTURE = 1;
    /**
     * Backing rows for the grid; positions handed to the listener index this list, which in the
     * camera variant is one ahead of dataList (the path at dataList index 0 sits at position 1).
     */
    private ArrayList<ListItem> list = new ArrayList<ListItem>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Puts the camera cell at position 0 ahead of one picture cell per path, so getCount returns
     * dataList.size() + 1.
     */
    public AlbumGridViewAdapter(Context context, ArrayList<String>
            dataList, ArrayList<String> selectedDataList) {
        mContext = context;
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
        // Screen metrics are read once here for dipToPx; the cast requires the context to be an
        // Activity.
        dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        list.add(new ListItem(TYPE_CAMERA, null));
        for (int i = 0; i < dataList.size(); i++) {
            list.add(new ListItem(TYPE_PICTURE, dataList.get(i)));
        }
    }

    /**
     * Builds picture cells only, with no camera cell, so each position equals that path's index in
     * dataList.
     */
    public AlbumGridViewAdapter(Context context, ArrayList<String> dataList, ArrayList<String> selectedDataList, int max) {
        mContext = context;
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
        dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        for (int i = 0; i < dataList.size(); i++) {
            list.add(new ListItem(TYPE_PICTURE, dataList.get(i)));
        }
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (TYPE_CAMERA 0,
     * TYPE_PICTURE 1), so a recycled convertView always comes from the same type and its tag holds
     * the matching ViewHolder fields.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CAMERA:
                // Camera rows fill only the two text views of the holder, showing the camera label
                // and hiding the pick label.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_camera, parent, false);
                    holder.cameraTextView = (TextView) convertView.findViewById(R.id.tv_camera);
                    holder.cameraTextView.setVisibility(View.VISIBLE);
                    holder.pickTextView = (TextView) convertView.findViewById(R.id.tv_pick);
                    holder.pickTextView.setVisibility(View.GONE);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                break;
            case TYPE_PICTURE:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.select_imageview, parent, false);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                    holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_pic);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
        }

        // Binding runs for fresh and recycled views alike, so listeners and check state are reset
        // on every call instead of keeping values from the row's previous position.
        switch (type) {
            case TYPE_CAMERA:
                // Asks AlbumActivity to launch the capture intent and stores the path it returns
                // as the current photo path.
                holder.cameraTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ((AlbumActivity) mContext).setmCurrentPhotoPath(((AlbumActivity) mContext).dispatchTakePictureIntent());
                    }
                });
                break;
            case TYPE_PICTURE:
                // Kept when the position is past the end of the list; any path containing
                // "default" gets the add-button drawable instead of a loaded image.
                String path = "camera_default";
                if (list != null && list.size() > position) {
                    path = list.get(position).getPath();
                }
                if (path.contains("default")) {
                    holder.imageView.setImageResource(R.drawable.issue_button_add);
                } else {
                    // Loads the thumbnail through the image cache at 100 by 100, with the
                    // add-button drawable as placeholder.
                    ImageCacheHelper.getInstance(mContext).displayImage(holder.imageView, path,
                            R.drawable.issue_button_add, 100, 100);
                }
                // The tags carry the position so the one shared onClick handler can tell which
                // cell was tapped.
                holder.toggleButton.setTag(position);
                holder.toggleButton.setOnClickListener(this);
                holder.checkBox.setTag(position);
                holder.checkBox.setOnClickListener(this);
                // Both widgets mirror membership in selectedDataList, so a selection changed
                // elsewhere appears after the next bind.
                if (isInSelectedDataList(path)) {
                    holder.checkBox.setChecked(true);
                    holder.toggleButton.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.toggleButton.setChecked(false);
                }

                break;
        }
        return convertView;
    }

    /**
     * Linear scan using equals; a null selected list counts as nothing selected.
     */
    private boolean isInSelectedDataList(String path) {
        if (selectedDataList != null) {
            for (int i = 0; i < selectedDataList.size(); i++) {
                if (selectedDataList.get(i).equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Converts dp to px, rounding to nearest: density 1.5 and 3 dip give 4.5 + 0.5 = 5.0, so 5;
     * density 2.0 and 10 dip give 20.5, so 20.
     */
    public int dipToPx(int dip) {
        return (int) (dip * dm.density + 0.5f);
    }


    /**
     * One grid cell: its view type and image path; the camera cell has a null path.
     */
    class ListItem {
        private int type;
        private String path;

        public ListItem(int type, String path) {
            this.type = type;
            this.path = path;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Stored in each row's tag; camera rows use the first two fields, picture rows the last three.
     */
    private class ViewHolder {
        public TextView cameraTextView;
        public TextView pickTextView;
        public ImageView imageView;
        public ToggleButton toggleButton;
        public CheckBox checkBox;
    }

    /**
     * 主要是为了处理图片选择器上面checkbox和覆盖层的选择器的事件
     */
    @Override
    public void onClick(View view) {
        // Both branches pass the widget's checked state after the click toggled it, and the toggle
        // branch also passes the whole row list; clicks are dropped when no listener is set or the
        // position is past the end.
        if (view.getId() == R.id.toggle_button) {
            ToggleButton tb = (ToggleButton) view;
            int position = (Integer) tb.getTag();
            if (list != null && mOnItemClickListener != null
                    && position < list.size()) {
                mOnItemClickListener.onItemClick(tb, position, list.get(position).getPath(), tb.isChecked(), list);
            }
        } else if (view.getId() == R.id.cb_pic) {
            CheckBox cb = (CheckBox) view;
            int position = (Integer) cb.getTag();
            if (list != null && mOnItemClickListener != null
                    && position < list.size()) {
                mOnItemClickListener.onItemClick(cb, position, list.get(position).getPath(), cb.isChecked());
            }
        }
    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Implementers receive check-box clicks and toggle clicks through two overloads told apart by
     * widget type.
     */
    public interface OnItemClickListener {
        void onItemClick(CheckBox checkBox, int position, String path, boolean isChecked);

        void onItemClick(ToggleButton view, int position, String path, boolean isChecked, ArrayList<ListItem> list);
    }
}
