/*
 * Drives a BannerView's automatic page rotation with delayed messages, holding the banner weakly
 * so every message does nothing once the banner is gone. Each message first cancels the banner
 * handler's pending update, keeping at most one scheduled. MSG_UPDATE_IMAGE advances and
 * reschedules every MSG_DELAY ms. MSG_KEEP_SILENT stops rotation, MSG_BREAK_SILENT restarts it,
 * and MSG_PAGE_CHANGED syncs the position.
 */
package com.belrevex.moca.view.nearby;

import android.os.Handler;
import android.os.Message;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.view.widget.BannerView;

import java.lang.ref.WeakReference;

public class ImageHandler extends Handler {

	public static final int MSG_UPDATE_IMAGE = 1;
	public static final int MSG_KEEP_SILENT = 2;
	public static final int MSG_BREAK_SILENT = 3;
	public static final int MSG_PAGE_CHANGED = 4;
	/**
	 * Static, so shared by every instance; it wraps to 0 instead of overflowing past
	 * Integer.MAX_VALUE.
	 */
	public static int currentItem = 1;
	// 轮播间隔时间 
	public static final long MSG_DELAY = 10000;
	

	// 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等  
	private WeakReference<BannerView> weakReference;  

	public ImageHandler(WeakReference<BannerView> weakReference) {
		this.weakReference = weakReference;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		LogUtil.debug("ImageHandler", "receive message " + msg.what);

		BannerView banner = weakReference.get();

		if (banner == null) {
			return;
		}

		if (banner.imageHandler.hasMessages(MSG_UPDATE_IMAGE)) {
			banner.imageHandler.removeMessages(MSG_UPDATE_IMAGE);
		}
		switch (msg.what) {
		case MSG_UPDATE_IMAGE:

			currentItem = currentItem>=Integer.MAX_VALUE?0:++currentItem;
			banner.bannerViewPager.setCurrentItem(currentItem, true);// 切换当前显示的图片

			LogUtil.debug("MMM", "mHeaderViewNew.bannerViewPager.getCurrentItem() : " + banner.bannerViewPager.getCurrentItem());
			LogUtil.debug("MMM", "currentItem : " + currentItem);
			LogUtil.debug("MMM", "mHeaderViewNew.bannerViewPager.getChildCount() : " + banner.bannerViewPager.getChildCount());

				banner.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);//发送无消息  
			break;
		case MSG_KEEP_SILENT:
			break;
		case MSG_BREAK_SILENT:
			banner.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);//发送无消息  
			break;
		case MSG_PAGE_CHANGED:
			// Adopts the page the user moved to; the pending update was cancelled above and is not
			// reposted here.
			currentItem = msg.arg1;
			break;
		default:
			break;
		}

	}

}
