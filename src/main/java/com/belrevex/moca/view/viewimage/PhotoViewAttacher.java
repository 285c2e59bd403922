/*
 * Drives an ImageView's image matrix from touch. A base matrix fits the drawable centred in the
 * view, a supplementary matrix holds the user's zoom and pan, and their product is what the view
 * draws. Pinch and double-tap scale the supplementary matrix about a focus point, and drags
 * translate it. After every change, checkMatrixBounds shifts it back so the image stays centred or
 * keeps covering the view. A new drawable or a resize resets both matrices through update, and
 * touch handling also decides when a parent such as a pager may take the drag.
 */
package com.belrevex.moca.view.viewimage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom (1x to 3x of the fitted size), double-tap zoom (1x, 1.75x, 3x in
 * turn, about the tapped point), panning of a zoomed image within its edges, and single-tap
 * reports. The image is first fitted and centred in the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	/**
	 * Scales are relative to the fitted size held in the base matrix, so 1 means the whole image
	 * fits the view.
	 */
	static final float MIN_SCALE = 1.0f;
	static final float MID_SCALE = 1.75f;
	static final float MAX_SCALE = 3.0f;

	public interface OnViewTapListener {
		/** A single tap anywhere on the view, at view coordinates x and y. */
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						float scale = getScale();
						// Zooming in stops once the scale reaches 3, and zooming out once it falls
						// to 0.5; a factor in the other direction is still applied. A pinch below
						// 1 is snapped back to 1 in onTouch when the gesture ends.
						if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE / 2 || factor > 1f)) {
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report scrolls and taps for
				// this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// A zoomed image keeps the drag until it reaches its edge; then the pager may take it.
				ViewParent parent = mImageView.getParent();
				if (parent != null) {
					RectF rect = getDisplayRect();
					// A negative distanceX means the finger moves right. The image counts as at
					// its edge when its left side reached the view's left while moving right, or
					// its right side reached the view's right while moving left. The 0.5px slack
					// absorbs float rounding after the bounds check.
					boolean atEdge = rect == null || rect.left >= -0.5f && distanceX < 0
							|| rect.right <= mImageView.getWidth() + 0.5f && distanceX > 0;
					parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE && !atEdge);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Cycles by the current scale: below 1.75 goes to 1.75, below 3 goes to 3, and
				// anything else returns to 1. The 0.01 margin lets a value like 1.745 count as
				// 1.75, so a tap there gives 3 instead of repeating 1.75.
				float target = scale < MID_SCALE - 0.01f ? MID_SCALE : scale < MAX_SCALE - 0.01f ? MAX_SCALE : MIN_SCALE;
				setScale(target, e.getX(), e.getY());
				return true;
			}
		});
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** The zoom over the fitted size: 1 when fitted. */
	float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Length of the matrix's first column, which equals MSCALE_X for plain scaling and stays
		// the zoom if the matrix carries skew.
		return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
				+ mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
	}

	void setScale(float scale, float focalX, float focalY) {
		// Turns an absolute target into a relative factor; for example, going from 1.75 to 3
		// scales the matrix by about 1.714 about the focal point.
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focalX, focalY);
		checkAndDisplayMatrix();
	}

	/** Refits the image, as after a new drawable or a new view size. */
	void update() {
		updateBaseMatrix(mImageView.getDrawable());
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change of size refits, so a move at the same size keeps the user's zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = v.getParent();
			if (parent != null) {
				// The parent is barred from intercepting at the start of every gesture. onScroll
				// later releases it when the image is fitted or at an edge.
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		// Both detectors see every event; onScroll checks the scale detector so that a pinch isn't
		// also applied as a drag.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A gesture that ended below the fitted size snaps back to 1, about the image's centre.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
			RectF rect = getDisplayRect();
			setScale(MIN_SCALE, rect == null ? 0 : rect.centerX(), rect == null ? 0 : rect.centerY());
		}
		return true;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// Maps the drawable's own bounds through the combined matrix to get where the image lies
		// in view coordinates. The shared RectF is overwritten on each call.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/** Keeps the image centred when smaller than the view and over the view's edges when larger. */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		final float height = rect.height(), width = rect.width();
		final int viewHeight = mImageView.getHeight();
		final int viewWidth = mImageView.getWidth();
		float deltaX = 0, deltaY = 0;
		// For example, a 600px-tall image in an 800px view gets its top moved to 100. A 1200px
		// image whose top sits at 50 moves up by 50, so no gap shows.
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	private void updateBaseMatrix(Drawable d) {
		// Both matrices reset, so any zoom and pan is lost on a refit.
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		if (d == null) {
			mImageView.setImageMatrix(getDrawMatrix());
			return;
		}
		final float viewWidth = mImageView.getWidth();
		final float viewHeight = mImageView.getHeight();
		final int drawableWidth = d.getIntrinsicWidth();
		final int drawableHeight = d.getIntrinsicHeight();
		// Before layout the view sizes are 0 and the base matrix stays identity. onLayoutChange
		// refits once the view has a size.
		if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
			RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}
}
