/*
 * UI contract shared by relation list screens. Presenters hand it an adapter, switch
 * pull-to-refresh and load-more on or off, stop the refresh animation, and show counts, refresh
 * time and progress.
 */
package com.belrevex.moca.view.setting.friends;

import android.widget.BaseAdapter;

/**
 * Presenters turn pull-to-refresh off while a refresh request is out and back on when its result
 * arrives. They call setMCProgressDissmiss on every Handler message.
 */
public interface IRelationView {
    
    /**
     * 设置列表
     * 
     * @param baseAdapter
     */
    public void setListView(BaseAdapter baseAdapter);
    
    /**
     * 设置listview刷新位置
     * 
     */
    public void setListViewStartRefresh();
    
    /**
     * 设置listview是否支持下拉刷新
     * 
     * @param isPullRefresh
     */
    public void setListViewPullRefresh(boolean isPullRefresh);
    
    /**
     * 设置listview是否支持上拉加载更多
     * 
     * @param isPullLoadMore
     */
    public void setListViewPullLoadMore(boolean isPullLoadMore);
    
    /**
     * 停止下拉刷新
     */
    public void setListViewStopFresh();
    
    /**
     * 设置显示在title位置的信息
     * 
     * @param title
     */
    public void setCountTextView(String title);
    
    /**
     * 设置列表刷新时间
     * 
     * @param refreshTime
     */
    public void setRefreshTime(String refreshTime);
    /**
     * 显示进度条
     */
    public void setMCProgressShow();
    
    /**
     * 关闭进度条
     */
    public void setMCProgressDissmiss();

}
