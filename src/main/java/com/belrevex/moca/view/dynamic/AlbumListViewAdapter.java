/*
 * Lists photo albums, one row per album name, showing the album's last image as cover, its name
 * and its image count. The names are copied into the adapter's own list at construction, while the
 * name-to-paths map is kept by reference and read on every bind. Tapping a row passes the album
 * name and its path list to AlbumActivity.listItemSelect, so the context must be that activity.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumListViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mapKeys = new ArrayList<String>();
    private HashMap<String, ArrayList<String>> albumDataList;
    /**
     * Scratch count, reset and refilled by each getView call.
     */
    int perSize = 0;

    public AlbumListViewAdapter(Context context, ArrayList<String> mapKeys, HashMap<String, ArrayList<String>> albumDataList) {
        mContext = context;
        this.mapKeys.clear();
        this.mapKeys.addAll(mapKeys);
        this.albumDataList = albumDataList;
    }


    @Override
    public int getCount() {
        return mapKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return mapKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumHolder holder = null;
        if (convertView == null) {
            holder = new AlbumHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.albumlist_item, null);
            holder.img_lastImage = (ImageView) convertView.findViewById(R.id.img_albumImage);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (AlbumHolder) convertView.getTag();
        }
        // Stays as the placeholder marker when the position is out of range or the album has no
        // path list, which leads to the add-button drawable below.
        String path = "camera_default";
        if (mapKeys != null && mapKeys.size() > position) {
            ArrayList<String> imageList = albumDataList.get(mapKeys.get(position));
            if (imageList != null) {
                // The last entry of the album's list is used as the cover image.
                path = imageList.get(imageList.size() - 1);
            }
            holder.tv_name.setText(mapKeys.get(position).toString());
            perSize = 0;
            if (albumDataList.get(mapKeys.get(position)) != null) {
                perSize = albumDataList.get(mapKeys.get(position)).size();
            }
            holder.tv_count.setText(String.valueOf(perSize));
        }
        if (path.contains("default")) {
            holder.img_lastImage.setImageResource(R.drawable.issue_button_add);
        } else {
            if ( path.startsWith( File.separator ) ) {
                path = "file://" + path;
            }
            ImageManager.getInstance().displayIfVisible(path, holder.img_lastImage, R.drawable.issue_button_add);

        }

        // The listener is replaced on every bind, so a recycled row opens the album at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((AlbumActivity) mContext).listItemSelect(mapKeys.get(position),
                        albumDataList.get(mapKeys.get(position)));
            }

        });
        return convertView;
    }

    class AlbumHolder {
        private ImageView img_lastImage;
        private TextView tv_name;
        private TextView tv_count;

    }
}
