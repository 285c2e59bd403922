/*
 * Adapts MCBaseAdapter so subclasses build each row from its item: getView looks the item up by
 * position and hands it to getCustormView together with the recycled view and parent.
 */
package com.belrevex.moca.view.setting.profile;

import android.view.View;
import android.view.ViewGroup;

import com.belrevex.moca.view.dynamic.MCBaseAdapter;

import java.util.List;

/**
 * MCBaseAdapter whose rows are built by getCustormView with the row's item.
 */
public abstract class CustormBaseAdapter<T> extends MCBaseAdapter<T> {

	public CustormBaseAdapter(List<T> list) {
		super(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustormView(position, convertView, parent, getItem(position));
	}

	protected abstract View getCustormView(int position, View convertView, ViewGroup parent, T data);
}
