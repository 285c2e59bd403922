package com.belrevex.moca.view.dynamic;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a caller-owned list; changes to the list show after notifyDataSetChanged. A null
 * list counts as empty. Subclasses build the rows in getView.
 */
public abstract class MCBaseAdapter<T> extends BaseAdapter {

	private List<T> list;

	public MCBaseAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		if (list == null || position < 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
