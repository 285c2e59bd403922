package com.belrevex.moca.view.setting.friends;

import android.widget.BaseAdapter;

/**
 * What RelationPresenter drives on RelationActivity: the list and its footer, the count header,
 * the letter bar with its big letter, and the loading indicator.
 */
public interface RelationView {

	void setTitleText(String title);

	void setCountText(String text);

	void setAdapter(BaseAdapter adapter);

	void setIndexLetters(String[] indexLetters, IndexLinearLayout.IndexSelectListener listener);

	void setIndexText(String text);

	void showIndexText();

	void hideIndexText();

	void setSelectionFromTop(int position, int offsetY);

	int getHeaderViewsCount();

	void setLoadMoreText(String text);

	void setLoadMoreEnabled(boolean enabled);

	void onRefreshComplete();

	void showLoading();

	void hideLoading();
}
