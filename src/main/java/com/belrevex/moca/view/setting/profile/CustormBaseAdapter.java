package com.belrevex.moca.view.setting.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a caller-owned list: rows are built by getCustormView with the row's item, so
 * changes to the list show after notifyDataSetChanged. A null list counts as empty.
 */
public abstract class CustormBaseAdapter<T> extends BaseAdapter {

	private List<T> list;

	public CustormBaseAdapter(List<T> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustormView(position, convertView, parent, getItem(position));
	}

	protected abstract View getCustormView(int position, View convertView, ViewGroup parent, T data);
}
