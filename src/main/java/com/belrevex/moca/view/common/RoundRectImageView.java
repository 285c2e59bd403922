/*
 * Draws an ImageView's bitmap clipped to a rounded rectangle, optionally framed by one or two
 * stroked rounded borders. Attributes read in the constructors give the radius, border thickness
 * and two border colours. onDraw picks the image rectangle from which colours differ from the
 * white default, strokes the borders, then has getCroppedRoundRectBitmap scale and mask the bitmap
 * into that rectangle. onDraw never calls the superclass, so only this custom drawing appears, and
 * a drawable that is not a BitmapDrawable draws nothing.
 */
package com.belrevex.moca.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrevex.moca.R;

public class RoundRectImageView extends ImageView {

	private Context mContext;

	// 圆角半径
	private int rectRoundPx = 0;
	// 边框大小
	private int mBorderThickness = 0;
	// 默认颜色
	private int defaultColor = 0xFFFFFFFF;
	// 边框颜色
	private int mBorderOutsideColor = 0;
	private int mBorderInsideColor = 0;
	// 默认宽度
	private int defaultWidth = 0;
	// 默认高度
	private int defaultHeight = 0;

	/**
	 * Without attributes both border colours stay 0, which differs from the white default, so
	 * onDraw takes the two-border branch. With thickness 0, both rects equal the full bounds and
	 * the strokes are transparent.
	 */
	public RoundRectImageView(Context context) {
		super(context);
		mContext = context;
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setCustomAttributes(attrs);
	}

	public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setCustomAttributes(attrs);
	}

	/**
	 * Index 0 is the radius, 1 the thickness, 2 the inside colour and 3 the outside colour.
	 * Colours default to opaque white, which onDraw treats as no border, so an explicitly white
	 * border is not drawn either.
	 */
	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = mContext
				.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		rectRoundPx = a.getDimensionPixelSize(0, 0);
		mBorderThickness = a.getDimensionPixelSize(1, 0);
		mBorderOutsideColor = a.getColor(3, defaultColor);
		mBorderInsideColor = a.getColor(2, defaultColor);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (null == drawable) {
			return;
		}
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}

		this.measure(0, 0);
		if (drawable.getClass() == NinePatchDrawable.class) {
			return;
		}
		Bitmap b = null;
		if (drawable instanceof BitmapDrawable) {
			b = ((BitmapDrawable) drawable).getBitmap();
		}
		if (null == b) {
			return;
		}

		// A mutable ARGB_8888 copy is made on every draw, and if the copy returns null nothing is
		// drawn.
		Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null) {
			return;
		}
		// Size is refreshed whenever it differs from the current view size, so later layout
		// changes are followed.
		if (defaultWidth != getWidth()) {
			defaultWidth = getWidth();
		}
		if (defaultHeight != getHeight()) {
			defaultHeight = getHeight();
		}

		Rect rect = null;
		if (mBorderInsideColor != defaultColor
				&& mBorderOutsideColor != defaultColor) {// 定义画两个边框，分别为外圆边框和内圆边框
			// The outer stroke sits on a rect inset by t and the inner stroke on one inset by 2t,
			// and the image fills the inner rect. Example: a 100x100 view with t = 4 gives outer
			// (4,4,96,96), inner (8,8,92,92) and an 84x84 image, with each stroke centred on its
			// rect edge.
			rect = new Rect(mBorderThickness, mBorderThickness, defaultWidth
					- mBorderThickness, defaultHeight - mBorderThickness);

			drawRoundRectBorder(canvas, rect, mBorderOutsideColor);
			rect = new Rect(mBorderThickness * 2, mBorderThickness * 2,
					defaultWidth - mBorderThickness * 2, defaultHeight
							- mBorderThickness * 2);
			drawRoundRectBorder(canvas, rect, mBorderInsideColor);
		} else if (mBorderInsideColor != defaultColor
				&& mBorderOutsideColor == defaultColor) {// 定义画一个边框
			// With one border, the image is drawn over the same rect as the stroke, covering the
			// stroke's inner half.
			rect = new Rect(mBorderThickness, mBorderThickness, defaultWidth
					- mBorderThickness, defaultHeight - mBorderThickness);

			drawRoundRectBorder(canvas, rect, mBorderInsideColor);
		} else if (mBorderInsideColor == defaultColor
				&& mBorderOutsideColor != defaultColor) {// 定义画一个边框
			rect = new Rect(mBorderThickness, mBorderThickness, defaultWidth
					- mBorderThickness, defaultHeight - mBorderThickness);
			drawRoundRectBorder(canvas, rect, mBorderOutsideColor);
		} else {
			rect = new Rect(0, 0, defaultWidth, defaultHeight);
		}

		// rect needs a positive width and height. If the insets use up the view, Bitmap creation
		// in the next method throws IllegalArgumentException.
		Bitmap roundBitmap = getCroppedRoundRectBitmap(bitmap, rect.width(),
				rect.height());
		if (roundBitmap != null) {
			canvas.drawBitmap(roundBitmap, null, rect, null);
		}
	}

	/**
	 * Scales the source to w by h when the sizes differ, then draws an opaque rounded rect into a
	 * transparent bitmap. SRC_IN keeps source pixels only inside that mask, leaving the corners
	 * transparent, so only the mask's alpha matters and not its grey colour.
	 */
	public Bitmap getCroppedRoundRectBitmap(Bitmap bitmap, int w, int h) {
		Bitmap scaledSrcBmp;

		if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
			scaledSrcBmp = Bitmap.createScaledBitmap(bitmap, w, h, true);
		} else {
			scaledSrcBmp = bitmap;
		}

		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, rectRoundPx, rectRoundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaledSrcBmp, null, rect, paint);

		return output;
	}

	/**
	 * 绘制圆角矩形边框
	 * 
	 * @param canvas
	 * @param rect
	 * @param borderColor
	 */
	private void drawRoundRectBorder(Canvas canvas, Rect rect, int borderColor) {
		// The stroke width equals the border thickness, and the corner radius matches the image
		// mask.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mBorderThickness);
		RectF rectF = new RectF(rect);
		canvas.drawRoundRect(rectF, rectRoundPx, rectRoundPx, paint);
	}

}
