/*
 * Relation view plus the calls used to jump the list to an index letter and show the touched
 * letter in an overlay.
 */
package com.belrevex.moca.view.setting.friends;

public interface IFriendsView extends IRelationView {

	public void setTitleTextView(String title);
	
	/**
	 * FriendsPrenster adds this header count to a letter's row position before selecting it.
	 */
	public int getListViewHeaderCount();
	
	public void setListViewSelectionFromTop(int position, int y);

	public void setLinearLayoutIndex(String[] indexs, IndexLinearLayout.IndexSelectListener indexSelectListener);
	
	public void setIndexTextViewVisible();
	
	public void setIndexTextViewGone();
	
	public void setIndexTextView(String textView);


	
}
