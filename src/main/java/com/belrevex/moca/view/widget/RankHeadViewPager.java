/*
 * Shows a list of RankHeadInfo entries as an auto-rotating pager, 150dp tall, built on the banner
 * layout. updateBanner(list) hides everything for an empty list. Otherwise it installs a fresh
 * RankViewPagerAdapter and jumps to the page index shared through
 * ViewPagerImageHandler.currentItem. For more than one entry it also wires page-change and
 * scroll-state callbacks to the inherited imageHandler, which moves to the next page every
 * MSG_DELAY ms. Manual swipes report their position back to the handler, and dragging pauses
 * rotation until the pager is idle again.
 */
package com.belrevex.moca.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.rank.RankHeadInfo;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.LogUtils;

import java.util.ArrayList;

public class RankHeadViewPager extends ViewPagerAutoSLinearlayout {
	private LinearLayout rankPointParent;
	private RelativeLayout rankLayout;
	private ImageButton close_rank;

	public RankHeadViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public RankHeadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RankHeadViewPager(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * This no-argument overload does nothing; the list overload below does the work.
	 */
	public void updateBanner() {

	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.banner_view, this);
		initBanner();
	}

	private void initBanner() {
		mViewPager = (ViewPager) findViewById(R.id.banner_viewPager);
		rankPointParent = (LinearLayout) findViewById(R.id.banner_point);
		rankLayout = (RelativeLayout) findViewById(R.id.layout_banner);
		// Fixes the pager area at full width and 150dp high. The close button is then hidden, so
		// the banner cannot be dismissed from here.
		rankLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(getContext(), 150.0F)));
		close_rank = (ImageButton) findViewById(R.id.close_banner);
		close_rank.setVisibility(View.GONE);
	}
	
	boolean first = true;
	public void updateBanner(final ArrayList<RankHeadInfo> rankList) {
		// A null or empty list hides both the inner layout and this view and returns before any
		// adapter is created. This also keeps RankViewPagerAdapter from taking a modulus by zero.
		if(rankList == null || rankList.size()==0){
			rankLayout.setVisibility(View.GONE);
			setVisibility(View.GONE);
			return ;
		}
		rankLayout.setVisibility(View.VISIBLE);
		if (rankPointParent != null) {
			rankPointParent.removeAllViews();
		}
		// Each call builds a new adapter, so the page views are created fresh for the new list.
		RankViewPagerAdapter pagerAdapter= new RankViewPagerAdapter(rankList,getContext());
		for (int i = 0; i < rankList.size(); i++) {
			LogUtil.debug( "TEST", rankList.get(i).getRank_first_avatar()+"");
		}
		mViewPager.setAdapter(pagerAdapter);
		// Starts at the shared handler index rather than 0. With the adapter's near-endless count,
		// a start of 100 leaves pages to swipe back to, and 100 % 3 shows entry 1 of a three-entry
		// list.
		mViewPager.setCurrentItem(ViewPagerImageHandler.currentItem, false);
		setVisibility(View.VISIBLE);
		// Only a list with more than one entry gets indicator dots, page callbacks and
		// auto-advance; a single entry stays still.
		if(rankList.size() > 1){
			rankPointParent.setVisibility(View.GONE);
			
			// 初始化图标
			final ImageView[] imageTips = new ImageView[rankList.size()];// 创建一个多少个指示点的图片
			for (int i = 0; i < imageTips.length; i++) {
				imageTips[i] = new ImageView(getContext());// 创建每一个指示点
				// 如果是选中
				if (i == 0) {
					imageTips[i].setImageResource(R.drawable.chat_page_focused);
				} else {
					imageTips[i].setImageResource(R.drawable.chat_page_unfocused);
				}
				// Each dot wraps its image size and has a 5 px margin on each side.
				LayoutParams params = new LayoutParams(new ViewGroup.LayoutParams(-2, -2));
				params.leftMargin = 5;
				params.rightMargin = 5;

				rankPointParent.addView(imageTips[i], params);

			}
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int positon) {
					RankViewPagerAdapter.shuxu++;
					LogUtils.logSingle("onPageSelected---positon---------->"+ positon+"("+RankViewPagerAdapter.shuxu+")");
					for (int j = 0; j < imageTips.length; j++) {
						// Maps the unbounded pager position to a dot: position 101 in a
						// three-entry list focuses dot 2.
						if (j == positon % imageTips.length) {
							imageTips[j].setImageResource(R.drawable.chat_page_focused);
						} else {
							imageTips[j].setImageResource(R.drawable.chat_page_unfocused);
						}
					}
					// Reports the new position so the next auto-advance continues from the page
					// the user landed on, not from the handler's old count.
					imageHandler.sendMessage(imageHandler.obtainMessage(ViewPagerImageHandler.MSG_PAGE_CHANGED, positon, 0));

					first = false;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

					switch (arg0) {
					// When idle, auto-advance resumes after MSG_DELAY.
					case ViewPager.SCROLL_STATE_IDLE:
						// 开始轮滑
						imageHandler.sendEmptyMessageDelayed(ViewPagerImageHandler.MSG_UPDATE_IMAGE, ViewPagerImageHandler.MSG_DELAY);
						break;
					// While dragging, the handler drops any pending advance, pausing it while the
					// page is held.
					case ViewPager.SCROLL_STATE_DRAGGING:
						// 停止
						imageHandler.sendEmptyMessage(ViewPagerImageHandler.MSG_KEEP_SILENT);
						break;

					default:
						break;
					}

				}
			});

			// Queues the first auto-advance MSG_DELAY ms after setup.
			imageHandler.sendEmptyMessageDelayed(ViewPagerImageHandler.MSG_UPDATE_IMAGE, ViewPagerImageHandler.MSG_DELAY);
		}else{
			rankPointParent.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides both the banner layout and this view.
	 */
	public void onClickCloseBanner(View v) {
		rankLayout.setVisibility(View.GONE);
		setVisibility(View.GONE);
		
	}
}
