/*
 * Shows a horizontally paged strip of banners and hides itself when there is nothing to show. Each
 * constructor inflates the layout, wires the close button and submits a BannerThread to the shared
 * executor. That thread fetches the banner list off the UI thread and posts it to mHandler, which
 * calls updateBanner(list) on the thread that created the view. updateBanner(list) fills the
 * ViewPager and its dot row, and drives imageHandler with page-change and delayed messages. The
 * isCloseedBannerV flag, set by the close button, stops later fetches and also stops any result
 * still in flight from being drawn.
 */
package com.belrevex.moca.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.BannerInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.view.nearby.BannerViewPagerAdapter;
import com.belrevex.moca.view.nearby.ImageHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @Desc 头部活动区域
 */
public class BannerView extends LinearLayout {

	Context mContext;
	UserMediator userMediator;
	public ViewPager bannerViewPager;
	/**
	 * Given only a weak reference to this view; it receives the MSG_* messages sent from
	 * updateBanner(list) and from its page listener.
	 */
	public ImageHandler imageHandler = new ImageHandler(new WeakReference<BannerView>(this));
	private LinearLayout bannerPointParent;
	private RelativeLayout bannerLayout;
	/**
	 * Set to true once the user taps close and never reset here, so the banner stays hidden for
	 * the life of this view.
	 */
	boolean isCloseedBannerV;

	private ImageButton close_banner;  //关闭按钮

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BannerView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this view, which
		// initBanner needs because it looks them up with findViewById.
		inflater.inflate(R.layout.banner_view, this);
		
		initBanner();
		// Field initializers, including mHandler, run before the constructor body, so the handler
		// already exists when this task posts its result.
		MainApplication.getExecutor().submit(new BannerThread());
	}
	
	public void updateBanner(){
		// Does nothing once the banner is closed; otherwise starts another background fetch whose
		// result replaces the current pages.
		if(!isCloseedBannerV){
            MainApplication.getExecutor().submit(new BannerThread());
		}
	}

	/** 初始化头部活动的view */
	private void initBanner() {
		bannerViewPager = (ViewPager) findViewById(R.id.banner_viewPager);
		bannerPointParent = (LinearLayout) findViewById(R.id.banner_point);
		bannerLayout = (RelativeLayout) findViewById(R.id.layout_banner);
		close_banner = (ImageButton) findViewById(R.id.close_banner);
		close_banner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickCloseBanner(v);
				// Set after hiding; updateBanner(list) checks it first, so a fetch that finishes
				// later draws nothing.
				isCloseedBannerV = true;
			}
		});
	}

	/***
	 * 获取话题成功后，描绘话题
	 */
	private void updateBanner(ArrayList<BannerInfo> bannerInfos) {
		// A null or empty list hides both the inner layout and this view. A non-empty list shows
		// them again unless the user has closed the banner.
		final ImageView tips[];

		if (isCloseedBannerV) {
			return;
		}
		if (bannerInfos == null || bannerInfos.size() == 0) {
			bannerLayout.setVisibility(View.GONE);
			setVisibility(View.GONE);
			return;
		} else {
			bannerLayout.setVisibility(View.VISIBLE);
		}
		if (null != bannerPointParent) {
			bannerPointParent.removeAllViews();
		}
		BannerViewPagerAdapter bannerAdapter = new BannerViewPagerAdapter(bannerInfos, getContext());
		for (int i = 0; i < bannerInfos.size(); i++) {
			LogUtil.debug("TEST", bannerInfos.get(i).getImageUrl());
		}
		bannerViewPager.setAdapter(bannerAdapter);
		setVisibility(View.VISIBLE);
		// A single banner gets no dots, no page listener and no delayed MSG_UPDATE_IMAGE.
		if (bannerInfos.size() > 1) {
			bannerPointParent.setVisibility(View.VISIBLE);
			// 加点导航
			tips = new ImageView[bannerInfos.size()];
			for (int i = 0; i < bannerInfos.size(); i++) {
				tips[i] = new ImageView(getContext());
				// Only dot 0 starts focused, matching the pager's first page.
				if (i == 0) {
					tips[i].setImageResource(R.drawable.chat_page_focused);
				} else {
					tips[i].setImageResource(R.drawable.chat_page_unfocused);
				}
				LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Margins are in pixels, so each dot has 5 px on each side and 10 px between
				// neighbours.
				pointParams.leftMargin = 5;
				pointParams.rightMargin = 5;
				bannerPointParent.addView(tips[i], pointParams);
			}
			// The listener captures this call's tips array, so it matches only the dots built
			// here; a later call rebuilds both and replaces the listener.
			bannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// For 3 dots and position 1, dots 0 and 2 get the unfocused image and dot 1
					// the focused one.
					for (int i = 0; i < tips.length; i++) {
						if (i == position) {
							tips[i].setImageResource(R.drawable.chat_page_focused);
						} else {
							tips[i].setImageResource(R.drawable.chat_page_unfocused);
						}
					}
					// The selected position goes to the image handler as arg1 of MSG_PAGE_CHANGED.
					imageHandler.sendMessage(imageHandler.obtainMessage(ImageHandler.MSG_PAGE_CHANGED, position, 0));

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					switch (arg0) {
					case ViewPager.SCROLL_STATE_DRAGGING:
						// Dragging sends MSG_KEEP_SILENT at once. Settling back to idle
						// schedules MSG_UPDATE_IMAGE after MSG_DELAY.
						imageHandler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						imageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
						break;
					default:
						break;
					}
				}
			});
			// The first MSG_UPDATE_IMAGE is sent MSG_DELAY after the banner is drawn.
			imageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
		} else {
			// With exactly one banner the dot row is hidden; any old dots were already removed
			// above.
			bannerPointParent.setVisibility(View.GONE);
		}
	}
	/***
	 * 获取话题活动线程
	 */
	private class BannerThread implements Runnable {
		@Override
		public void run() {
			User currentUser = userMediator.getCurrentUser();
			// what defaults to 0, so even when fetchBannerInfos throws, the message goes out as
			// case 0 with obj null, and updateBanner(list) then hides the view.
			Message msg = new Message();
			if (currentUser != null) {
				String uid = currentUser.getUid();
				try {
					msg.obj = userMediator.fetchBannerInfos(uid);
				} catch (MCException e) {
					e.printStackTrace();
				}
				msg.what = 0;
			} else {
				try {
					msg.obj = userMediator.fetchBannerInfos("0");
					msg.what = 0;
				} catch (MCException e) {
					e.printStackTrace();
				}
			}
			// mHandler was created on the thread that built the view, so the list is handled
			// there, not on this executor thread.
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Only hides the view; the flag is set by the click listener in initBanner. A direct call
	 * leaves the flag false, so a later updateBanner() can make the view visible again.
	 */
	public void onClickCloseBanner(View v) {
		bannerLayout.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<BannerInfo> bannerInfos = (ArrayList<BannerInfo>) msg.obj;
				updateBanner(bannerInfos);
				break;
			default:
				break;
			}
		}
	};
}
