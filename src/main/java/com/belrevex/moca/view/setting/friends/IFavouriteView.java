/*
 * Relation view adding a title, a load-more stop and a list position to keep after paging.
 */
package com.belrevex.moca.view.setting.friends;

public interface IFavouriteView extends IRelationView {

    public void setTitleTextView(String title);

    public void stopLoadMore();
    
  	//设置listview翻页加载位置
  	public void setSelectPostion(int selectPostion);

}
