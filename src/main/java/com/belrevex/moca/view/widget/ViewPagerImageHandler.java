/*
 * Drives the automatic page rotation of a ViewPagerAutoSLinearlayout through delayed messages. The
 * page index is a static field shared by every handler and read by RankHeadViewPager when it sets
 * up a pager. MSG_UPDATE_IMAGE advances one page and queues the next advance MSG_DELAY ms later.
 * MSG_PAGE_CHANGED syncs the index with a page the user chose, MSG_BREAK_SILENT restarts rotation,
 * and MSG_KEEP_SILENT pauses it simply by not rescheduling.
 */
package com.belrevex.moca.view.widget;

import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.core.LogUtil;

import java.lang.ref.WeakReference;

public class ViewPagerImageHandler extends Handler {
	/**
	 * 请求更新显示的View。
	 */
	public static final int MSG_UPDATE_IMAGE = 1;
	/**
	 * 请求暂停轮播。
	 */
	public static final int MSG_KEEP_SILENT = 2;
	/**
	 * 请求恢复轮播。
	 */
	public static final int MSG_BREAK_SILENT = 3;

	public static final int MSG_PAGE_CHANGED = 4;

	// 轮播间隔时间
	public static final long MSG_DELAY = 10000;

	private WeakReference<ViewPagerAutoSLinearlayout> weakReference;
	/**
	 * Starts at 100 so the first pager shown does not sit at position 0; shared by all instances.
	 */
	public static int currentItem = 100;

	public ViewPagerImageHandler(WeakReference<ViewPagerAutoSLinearlayout> wk) {
		weakReference = wk;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		LogUtil.debug("ImageHandler", "receive message " + msg.what);
		ViewPagerAutoSLinearlayout headerViewNew = weakReference.get();
		if (headerViewNew == null) {
			// 视图已经回收，无需再处理UI了
			return;
		}

		// 检查消息队列并移除未发的消息
		if (headerViewNew.imageHandler.hasMessages(MSG_UPDATE_IMAGE)) {
			// Every message, of any type, first cancels a queued advance, so at most one stays
			// pending and a pause or page change stops the running timer. RankHeadViewPager's idle
			// scroll state then queues the next one.
			headerViewNew.imageHandler.removeMessages(MSG_UPDATE_IMAGE);
		}
		switch (msg.what) {
		case MSG_UPDATE_IMAGE:
			// 刷新图片
			if (currentItem >= Integer.MAX_VALUE) {
				// Wraps before overflow: at Integer.MAX_VALUE it becomes -1, and the increment
				// below makes it 0.
				currentItem = -1;
			}
			currentItem++;
			headerViewNew.mViewPager.setCurrentItem(currentItem);
			LogUtil.debug("MMM", "mHeaderViewNew.bannerViewPager.getCurrentItem() : " + headerViewNew.mViewPager.getCurrentItem());
			LogUtil.debug("MMM", "currentItem : " + currentItem);
			LogUtil.debug("MMM", "mHeaderViewNew.bannerViewPager.getChildCount() : " + headerViewNew.mViewPager.getChildCount());
			// 准备下次播放

			headerViewNew.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
			break;
		case MSG_KEEP_SILENT:
			// 只要不发送消息就暂停了
			break;
		case MSG_BREAK_SILENT:
			headerViewNew.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
			break;
		// arg1 carries the pager position sent from onPageSelected.
		case MSG_PAGE_CHANGED:
			// 记录当前的页号，避免播放的时候顺序错乱
			currentItem = msg.arg1;
			break;
		default:
			break;
		}
	}
}
