package com.belrevex.moca.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text row shown in a {@link WheelView}.
 */
public class WheelTextView extends TextView {

	public WheelTextView(Context context) {
		super(context);
	}

	public WheelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
