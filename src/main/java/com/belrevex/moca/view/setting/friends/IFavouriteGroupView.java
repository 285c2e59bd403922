/*
 * Relation view that also takes a title and can stop a load-more in progress.
 */
package com.belrevex.moca.view.setting.friends;

public interface IFavouriteGroupView extends IRelationView {

    public void setTitleTextView(String title);

    public void stopLoadMore();


}
