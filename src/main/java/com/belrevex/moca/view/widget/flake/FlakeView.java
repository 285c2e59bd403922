/*
 * Keeps a list of flakes, each with its own position, speed, spin and pre-scaled bitmap. An
 * endlessly repeating ValueAnimator serves only as a frame clock: its update callback moves every
 * flake by the wall-clock time since the previous frame and redraws. addFlakes fills the list and
 * starts the clock when the view is attached; attaching again restarts the clock if flakes exist,
 * and detaching cancels it.
 */
package com.belrevex.moca.view.widget.flake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.belrevex.moca.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 飘落动画: flakes (R.drawable.flake) fall from the top at their own speed and spin, and start
 * again above the top once they leave at the bottom. The animation runs while the view is
 * attached.
 */
public class FlakeView extends View {

	/**
	 * One generator shared by all instances for sizes, speeds, places and spins.
	 */
	private static final Random RANDOM = new Random();

	private static class Flake {
		float x;
		float y;
		float rotation;
		/** Pixels per second. */
		float speed;
		/** Degrees per second. */
		float rotationSpeed;
		int size;
		Bitmap bitmap;
	}

	private final List<Flake> mFlakes = new ArrayList<Flake>();
	private final Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	/**
	 * The animated value is never read; the infinite repeat only keeps update callbacks coming.
	 */
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0, 1);
	private long mPrevTime;

	public FlakeView(Context context) {
		super(context);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flake);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setDuration(3000);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = System.currentTimeMillis();
				// The first frame after start gives 0 seconds, since start resets mPrevTime, so
				// flakes do not jump by the time spent detached.
				float seconds = mPrevTime == 0 ? 0 : (now - mPrevTime) / 1000f;
				mPrevTime = now;
				step(seconds);
				invalidate();
			}
		});
	}

	/** Adds this many flakes, each starting above the top at a random place. */
	public void addFlakes(int quantity) {
		float density = getResources().getDisplayMetrics().density;
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < quantity; i++) {
			Flake flake = new Flake();
			// Sizes run from 24 to 47 dp; at density 2 that is 48 to 94 px.
			flake.size = (int) ((24 + RANDOM.nextInt(24)) * density);
			flake.x = RANDOM.nextFloat() * Math.max(1, width - flake.size);
			// Starts between one and five sizes above the top, so flakes enter staggered.
			flake.y = -flake.size - RANDOM.nextFloat() * flake.size * 4;
			// Speeds run from 60 to 179 dp per second; start angle is -180..180 degrees, and spin
			// is -45..45 degrees per second.
			flake.speed = (60 + RANDOM.nextInt(120)) * density;
			flake.rotation = RANDOM.nextFloat() * 360 - 180;
			flake.rotationSpeed = RANDOM.nextFloat() * 90 - 45;
			if (mBitmap != null) {
				flake.bitmap = Bitmap.createScaledBitmap(mBitmap, flake.size, flake.size, true);
			}
			mFlakes.add(flake);
		}
		if (isAttachedToWindow() && !mAnimator.isStarted()) {
			start();
		}
	}

	private void step(float seconds) {
		int height = getHeight();
		int width = getWidth();
		for (Flake flake : mFlakes) {
			flake.y += flake.speed * seconds;
			flake.rotation += flake.rotationSpeed * seconds;
			// Wrapping waits until the height is known. A flake past the bottom restarts just
			// above the top at a new x.
			if (height > 0 && flake.y > height) {
				flake.y = -flake.size;
				flake.x = RANDOM.nextFloat() * Math.max(1, width - flake.size);
			}
		}
	}

	private void start() {
		mPrevTime = 0;
		mAnimator.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mFlakes.isEmpty()) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mAnimator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Flake flake : mFlakes) {
			if (flake.bitmap == null) {
				continue;
			}
			// Rotates about the bitmap's centre: first the centre is moved to the origin, then the
			// bitmap is turned, then it is moved to the flake's place.
			mMatrix.setTranslate(-flake.size / 2f, -flake.size / 2f);
			mMatrix.postRotate(flake.rotation);
			mMatrix.postTranslate(flake.x + flake.size / 2f, flake.y + flake.size / 2f);
			canvas.drawBitmap(flake.bitmap, mMatrix, null);
		}
	}
}
