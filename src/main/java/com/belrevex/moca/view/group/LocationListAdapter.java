package com.belrevex.moca.view.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belrevex.moca.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of places found around a map point (title and address), one of them checked. The screens
 * read the checked row from states, whose keys are the row positions as strings.
 */
public class LocationListAdapter extends BaseAdapter {

	/** Row position (as a string) to whether that row is checked; selectItem keeps one true. */
	public HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	private final LayoutInflater inflater;
	private final List<PoiItem> poiItems;

	public LocationListAdapter(Context context, List<PoiItem> poiItems) {
		this.inflater = LayoutInflater.from(context);
		this.poiItems = poiItems;
	}

	/** Checks the row at position and unchecks every other row. */
	public void selectItem(int position) {
		states.clear();
		states.put(String.valueOf(position), true);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return poiItems == null ? 0 : poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		if (poiItems == null || position < 0 || position >= poiItems.size()) {
			return null;
		}
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.location_item_title);
			holder.address = (TextView) convertView.findViewById(R.id.location_item_address);
			holder.check = convertView.findViewById(R.id.location_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PoiItem item = poiItems.get(position);
		holder.title.setText(item.getTitle());
		holder.address.setText(item.getSnippet());
		Boolean checked = states.get(String.valueOf(position));
		holder.check.setVisibility(checked != null && checked ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView address;
		View check;
	}
}
