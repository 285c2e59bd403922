package com.belrevex.moca.view.setting.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a square frame over it; dragging moves the frame
 * inside the picture. The frame is kept in picture pixels, so the crop does not depend on the
 * view's size: it starts as the largest centred square.
 */
public class CropImageView extends View {
	private Bitmap bitmap;
	/** Frame in picture pixels. */
	private float cropLeft, cropTop, cropSize;
	private float lastX, lastY;
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint();

	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		shadePaint.setColor(0x99000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			cropSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
			cropLeft = (bitmap.getWidth() - cropSize) / 2f;
			cropTop = (bitmap.getHeight() - cropSize) / 2f;
		}
		invalidate();
	}

	/** The part of the picture inside the frame, or null when there is no picture. */
	public Bitmap getCroppedBitmap() {
		if (bitmap == null || cropSize < 1) {
			return null;
		}
		int left = Math.round(cropLeft);
		int top = Math.round(cropTop);
		int size = (int) Math.min(cropSize, Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
		return Bitmap.createBitmap(bitmap, left, top, size, size);
	}

	/** Moves the frame by (dx, dy) picture pixels, keeping it inside the picture. */
	public void moveCrop(float dx, float dy) {
		if (bitmap == null) {
			return;
		}
		cropLeft = Math.max(0, Math.min(bitmap.getWidth() - cropSize, cropLeft + dx));
		cropTop = Math.max(0, Math.min(bitmap.getHeight() - cropSize, cropTop + dy));
		invalidate();
	}

	private float scale() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return 1f;
		}
		return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		float s = scale();
		float offX = (getWidth() - bitmap.getWidth() * s) / 2f;
		float offY = (getHeight() - bitmap.getHeight() * s) / 2f;
		RectF dst = new RectF(offX, offY, offX + bitmap.getWidth() * s, offY + bitmap.getHeight() * s);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, null);
		RectF frame = new RectF(offX + cropLeft * s, offY + cropTop * s,
				offX + (cropLeft + cropSize) * s, offY + (cropTop + cropSize) * s);
		canvas.drawRect(dst.left, dst.top, dst.right, frame.top, shadePaint);
		canvas.drawRect(dst.left, frame.bottom, dst.right, dst.bottom, shadePaint);
		canvas.drawRect(dst.left, frame.top, frame.left, frame.bottom, shadePaint);
		canvas.drawRect(frame.right, frame.top, dst.right, frame.bottom, shadePaint);
		canvas.drawRect(frame, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float s = scale();
			moveCrop((event.getX() - lastX) / s, (event.getY() - lastY) / s);
			lastX = event.getX();
			lastY = event.getY();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
