/*
 * Relation view with extra calls to toggle and stop load-more paging.
 */
package com.belrevex.moca.view.setting.friends;

public interface IFansView extends IRelationView {

    public void setListViewLoadMore(boolean isPullLoadMore);

    public void setListViewStopLoadMore();

}
