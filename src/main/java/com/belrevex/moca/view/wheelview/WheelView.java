package com.belrevex.moca.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚轮选择: a vertical {@link TosGallery}; the item in the middle is the one picked.
 */
public class WheelView extends TosGallery {

	public WheelView(Context context) {
		super(context);
		setVertical(true);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVertical(true);
	}
}
