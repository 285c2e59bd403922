// Stand-in for NineOldAndroids (obfuscated com.nineoldandroids.a): l is the object animator; it hands every call on to android.animation.ObjectAnimator.
package com.nineoldandroids.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.view.animation.Interpolator;

public final class l extends a_2 {

    private final ObjectAnimator animator;

    private l(ObjectAnimator animator) {
        this.animator = animator;
    }

    /** ofFloat(target, property, values). */
    public static l a(Object target, String propertyName, float... values) {
        return new l(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /** setDuration. */
    public l a_(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** setStartDelay. */
    public void a(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    /** setRepeatCount (-1 repeats forever). */
    public void a(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    /** setRepeatMode (1 restart, 2 reverse). */
    public void b(int repeatMode) {
        animator.setRepeatMode(repeatMode);
    }

    /** setInterpolator. */
    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** setEvaluator. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(final p evaluator) {
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return evaluator.a(fraction, startValue, endValue);
            }
        });
    }

    /** addListener. */
    public void a(final a_3 listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(l.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(l.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(l.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(l.this);
            }
        });
    }

    /** start. */
    public void a() {
        animator.start();
    }

    /** cancel. */
    public void b() {
        animator.cancel();
    }

    /** end. */
    public void c() {
        animator.end();
    }

    @Override
    public String toString() {
        return "l{" + animator + "}";
    }
}
