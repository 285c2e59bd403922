/*
 * Static helpers that turn a counter or flag into a badge view. Each method returns early when its
 * target view is null, hides the view when the count is zero or below, and otherwise sets the text
 * and a background chosen by size range. No state is kept between calls, and every call sets
 * visibility afresh.
 */
package com.belrevex.moca.view.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;

/**
 * 显示消息数工具类
 * 
 * 
 */
public class TipsUtils {

	/**
	 * 
	 * 
	 * @param msgCount
	 *            消息数量
	 * @param msgCountView
	 *            消息数量显示控件
	 */
	public static void showTipsCountView(int msgCount, TextView msgCountView) {
		// A null view is ignored, so callers may pass a view that is absent from their layout.
		if (msgCountView == null) {
			return;
		}

		if (msgCount > 0) {
			String reMsgCount = "";
			int resId = 0;

			// 1 to 9 shows the digit on message_count_bg1, 10 to 999 shows the number on
			// flower_count_bg2, and above 999 shows "999+" on flower_count_bg3; for example, 1500
			// shows "999+".
			if (msgCount > 0 && msgCount <= 9) {
				reMsgCount = String.valueOf(msgCount);
				resId = R.drawable.message_count_bg1;
			} else if (msgCount > 9 && msgCount <= 999) {
				reMsgCount = String.valueOf(msgCount);
				resId = R.drawable.flower_count_bg2;
			} else if (msgCount > 999) {
				reMsgCount = "999+";
				resId = R.drawable.flower_count_bg3;
			}
			msgCountView.setText(reMsgCount);
			msgCountView.setBackgroundResource(resId);
			msgCountView.setVisibility(View.VISIBLE);

		} else {
			msgCountView.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示小红花总数
	 * 
	 * 
	 */
	public static void showFlowerCountView(int flowerCount, TextView flowerCountView) {
		if (flowerCountView == null) {
			return;
		}
		if (flowerCount > 0) {
			String msg = "";
			// Default background for 100 and up, since only the two lower ranges replace it; for
			// example, 250 shows "250" on flower_count_bg3, and 1200 shows "999+".
			int resId = R.drawable.flower_count_bg3;

			if (flowerCount > 0 && flowerCount <= 9) {
				msg = String.valueOf(flowerCount);
				resId = R.drawable.flower_count_bg1;
			} else if (flowerCount > 9 && flowerCount <= 99) {
				msg = String.valueOf(flowerCount);
				resId = R.drawable.flower_count_bg2;
			} else if (flowerCount > 99 && flowerCount <= 999) {
				msg = String.valueOf(flowerCount);
			} else if (flowerCount > 999) {
				msg = "999+";
			}

			flowerCountView.setText(msg);
			flowerCountView.setBackgroundResource(resId);
			flowerCountView.setVisibility(View.VISIBLE);
		} else {
			flowerCountView.setVisibility(View.GONE);
		}



	}

	/**
	 * 
	 * 
	 * @param totalRingNewsCount
	 *            消息数量
	 * @param msgCountView
	 *            消息数量显示控件
	 * @param isShowIconView
	 *            没有消息时是否显示图标
	 * @param iconView
	 *            图标控件
	 */
	public static void showTipsCountView(int totalRingNewsCount, TextView msgCountView,
            boolean isHidMsgCountView, boolean isShowIconView, boolean isShowMsgCountView,
			ImageView iconView) {

		// Only msgCountView is null-checked; iconView is touched only when the count is zero or
		// below, so it must be non-null in that case.
		if (msgCountView == null) {
			return;
		}

		if (totalRingNewsCount > 0) {
			String msg = "";
			// message_count_bg2 stays for every count above 9, and only 1 to 9 switch to bg1;
			// above 99 the text becomes "...", so 120 shows "..." while 45 shows "45".
			int resId = R.drawable.message_count_bg2;

			if (totalRingNewsCount > 0 && totalRingNewsCount <= 9) {
				msg = String.valueOf(totalRingNewsCount);
				resId = R.drawable.message_count_bg1;
			} else if (totalRingNewsCount > 9 && totalRingNewsCount <= 99) {
				msg = String.valueOf(totalRingNewsCount);
			} else if (totalRingNewsCount > 99) {
				msg = "...";
			}

			msgCountView.setText(msg);
			msgCountView.setBackgroundResource(resId);
			msgCountView.setVisibility(View.VISIBLE);
		} else {
			// With no news the count is hidden and the icon's visibility follows isShowIconView; a
			// positive count leaves the icon as it was.
			if (!isShowIconView) {
				iconView.setVisibility(View.GONE);
			} else {
				iconView.setVisibility(View.VISIBLE);
			}
			msgCountView.setVisibility(View.GONE);
			if (!isShowIconView) {
				iconView.setVisibility(View.GONE);
			} else {
				iconView.setVisibility(View.VISIBLE);
			}
			msgCountView.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示消息小红点
	 * 
	 * 
	 * @param isShowMessagePoint
	 *            是否显示小红点
	 * @param timePointImageView
	 *            消息小红点控件
	 */
	public static void showTipView(boolean isShowMessagePoint, ImageView timePointImageView) {
		if (timePointImageView == null) {
			return;
		}
		if (isShowMessagePoint) {
			timePointImageView.setVisibility(View.VISIBLE);
		} else {
			timePointImageView.setVisibility(View.GONE);
		}

	}
}
