/*
 * Binds image entries into grid cells. An entry containing camera_default shows the add-photo
 * button drawable. Any other non-empty entry is turned into a thumbnail URL and loaded through the
 * shared ImageManager with a placeholder.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.setting.profile.CustormBaseAdapter;

import java.util.ArrayList;

public class GroupDynamicImageAdapter extends CustormBaseAdapter<String>{

    private final static String TAG = "GroupDynamicImageAdapter";
	
	private LayoutInflater layoutInflater;
	
	public GroupDynamicImageAdapter(Context mContext,ArrayList<String> list) {
		super(list);
		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	protected View getCustormView(int position, View view, ViewGroup paramViewGroup,
	        String url) {
		ViewHolder holder ;
		if (view == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.group_dynamic_gridview_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.group_dynamic_item_image);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// A null or empty entry skips both branches, so a recycled cell keeps whatever image it
		// showed before.
		if (StringUtil.isNotEmpty(url)) {
			if (url.contains("camera_default")) {
				holder.imageView.setImageResource(R.drawable.issue_button_add);
			}else {
				String thumbnail = ImageUrlUtil.getThumbnailUrl(url);
				holder.imageView.setTag(thumbnail);
				ImageManager.getInstance().displayImageAt(thumbnail, holder.imageView,R.drawable.register_item_bg);
			}
			
		}
		return view;
	}
	
	private static class ViewHolder{
		private ImageView imageView ;
	}

}
