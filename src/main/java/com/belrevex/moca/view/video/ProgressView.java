package com.belrevex.moca.view.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording progress bar: a bar from the left edge, setWidth pixels wide.
 */
public class ProgressView extends View {

	private final Paint paint = new Paint();
	private int progressWidth = 0;

	public ProgressView(Context context) {
		super(context);
		paint.setColor(Color.rgb(0x2e, 0xc4, 0xb6));
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x2e, 0xc4, 0xb6));
	}

	/** Width of the bar in pixels; shown on the next draw. */
	public void setWidth(int width) {
		this.progressWidth = Math.max(0, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, Math.min(progressWidth, getWidth()), getHeight(), paint);
	}
}
