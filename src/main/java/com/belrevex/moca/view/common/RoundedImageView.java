/*
 * Draws the image through a clip path, an oval or a rounded rectangle, then strokes the same path
 * as a border; with no oval, radius or border it draws like a plain ImageView.
 */
package com.belrevex.moca.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrevex.moca.R;

/**
 * An ImageView drawn inside rounded corners (or an oval), with an optional border. Attributes:
 * riv_corner_radius, riv_border_width, riv_border_color, riv_oval.
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private float mBorderWidth;
	private int mBorderColor = Color.BLACK;
	private boolean mOval;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
		// Without attributes the radius and border are 0 and mOval is false, so onDraw takes the
		// plain path.
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		// Sizes are read as whole pixels; a missing attribute gives 0.
		mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, 0);
		mBorderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
		mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		a.recycle();
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mOval && mCornerRadius <= 0 && mBorderWidth <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The stroke is centred on the path, so the rectangle is pulled in by half the border: a 4
		// px border on a 100 x 100 view gives a rect from 2 to 98, and the stroke covers 0 to 100.
		float inset = mBorderWidth / 2f;
		mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		mClipPath.reset();
		if (mOval) {
			mClipPath.addOval(mRect, Path.Direction.CW);
		} else {
			mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		// Saving and restoring around the clip keeps it off the border drawn next.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			canvas.drawPath(mClipPath, mBorderPaint);
		}
	}
}
