/*
 * An abstract animator API that lets callers start an animation, set its timing and listen to it
 * without knowing how it is run; isNativeAnimator and get expose the underlying object.
 */
package me.tenyears.things.views.ripple;

import android.view.animation.Interpolator;

public abstract class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }


    public abstract void addListener(AnimatorListener listener);

    public abstract boolean isRunning();

    public abstract void start();

    public abstract void setDuration(int duration);

    public abstract void setInterpolator(Interpolator value);

    public abstract boolean isNativeAnimator();

    public abstract Object get();


}
