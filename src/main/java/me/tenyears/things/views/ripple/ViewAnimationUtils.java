/*
 * Builds a circular reveal behind the SupportAnimator interface, so callers use one API on every
 * Android version. On API 21 and up it wraps the platform reveal. Below that it runs a
 * ValueAnimator from startRadius to endRadius with no update listener, so the view never changes,
 * but duration, interpolator and listener callbacks still behave as they would for a reveal.
 */
package me.tenyears.things.views.ripple;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

public class ViewAnimationUtils {

    /**
     * Native circular reveal on API 21+; below that a plain timer that still fires the callbacks.
     */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        final boolean nativeReveal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // The anonymous SupportAnimator below captures the chosen Animator, and every one of its
        // methods forwards to it.
        final Animator animator = nativeReveal
                ? android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius)
                : ValueAnimator.ofFloat(startRadius, endRadius);
        return new SupportAnimator() {
            @Override
            public void addListener(final AnimatorListener listener) {
                // Adapts each Animator callback to the listener's parameterless one and drops the
                // Animator argument.
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        listener.onAnimationStart();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onAnimationEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        listener.onAnimationCancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        listener.onAnimationRepeat();
                    }
                });
            }

            @Override
            public boolean isRunning() {
                return animator.isRunning();
            }

            @Override
            public void start() {
                animator.start();
            }

            @Override
            public void setDuration(int duration) {
                // The int duration widens to the long that Animator takes.
                animator.setDuration(duration);
            }

            @Override
            public void setInterpolator(Interpolator value) {
                animator.setInterpolator(value);
            }

            @Override
            public boolean isNativeAnimator() {
                // Lets callers tell the platform reveal apart from the timing-only fallback.
                return nativeReveal;
            }

            @Override
            public Object get() {
                // Exposes the wrapped Animator itself so callers can cast it and use it directly.
                return animator;
            }
        };
    }
}
