/*
 * A list container that, once its list is scrolled to the last row, turns a further upward drag
 * into pulling the parent view up to reveal a text view, and reports a release past a threshold to
 * a listener. The constructor posts a task that captures the parent view, takes the
 * BottomFlipTextView from this view's tag, derives the threshold and maximum pull from its height,
 * and from then on uses that text view's tag as the pull state. The inner list handles touch:
 * moves change the parent's translation through resetLocationAndShape, which flips the text view
 * and swaps its text and background at the threshold, and a release animates back through
 * hideBottom. The posted task must run before any touch reaches the list, as parentView and
 * textView are null until then.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;

import me.tenyears.things.R;
import me.tenyears.things.utils.CompatibilityUtil;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.views.pullView.RefreshableListView;
import me.tenyears.things.views.pullView.SwipeRefreshListView;

public class SchoolHomeSplitPullView extends SwipeRefreshListView {

    private BottomFlipTextView textView;
    private View parentView;
    /**
     * Pull height at which the state becomes ReleaseToNew: 99% of the text height, e.g. 99 px for
     * 100 px.
     */
    private int textCriticalHeight;
    /**
     * Used only for damping: a pull of this size would bring moveRatio to zero.
     */
    private int maxTranslationY;
    private OnNewThingListener onNewThingListener;
    private boolean showAll = true;

    public SchoolHomeSplitPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Deferred with post so the parent is attached and the text view is measured; this view's
        // tag must hold a BottomFlipTextView or the cast fails.
        post(new Runnable() {
            @Override
            public void run() {
                parentView = (View) getParent();
                textView = (BottomFlipTextView) getTag();
                textCriticalHeight = (int) (textView.getHeight() * 0.99f);
                maxTranslationY = textView.getHeight() * 5;
                // From here on the text view's tag holds the InfoType state.
                textView.setTag(InfoType.PullUpToNew);
            }
        });
    }

    @Override
    protected RefreshableListView createListView() {
        // Supplies the inner list that implements the pull gesture.
        return new SchoolHomeListView(getContext());
    }

    public OnNewThingListener getOnNewThingListener() {
        return onNewThingListener;
    }

    public void setOnNewThingListener(OnNewThingListener onNewThingListener) {
        this.onNewThingListener = onNewThingListener;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        // Also sets the enabled state to match.
        setEnabled(showAll);
    }

    public interface OnNewThingListener {
        void onNewThing(float translation);
    }

    private enum InfoType {
        /**
         * PullUpToNew below textCriticalHeight, ReleaseToNew at or above it.
         */
        PullUpToNew, ReleaseToNew
    }

    protected class SchoolHomeListView extends RefreshableListView {

        /**
         * Raw screen coordinates of the previous event, so deltas stay correct while the parent
         * view moves.
         */
        private float lastX, lastY;
        /**
         * True from the first qualifying upward move until up or cancel.
         */
        private boolean pullUpStarted;
        /**
         * Kept so item clicks can be detached during a pull and restored on the next down.
         */
        private AdapterView.OnItemClickListener onItemClickListener;

        public SchoolHomeListView(Context context) {
            super(context, SchoolHomeSplitPullView.this, true);
        }

        @Override
        public void addFooterView(View view, Object data, boolean isSelectable) {
            // Disable to add footer view.
        }

        @Override
        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.onItemClickListener = listener;
            super.setOnItemClickListener(listener);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            boolean consumed = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Restores item clicks that a previous pull detached.
                    super.setOnItemClickListener(onItemClickListener);
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // Deltas since the previous event, not since the down event.
                    float xOffset = ev.getRawX() - lastX;
                    float yOffset = ev.getRawY() - lastY;
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    // Pulling is considered only while the last adapter row is visible, so never
                    // while the list holds no rows.
                    if (getChildCount() > 0 && getLastVisiblePosition() == getAdapter().getCount() - 1) {
                        View lastView = getChildAt(getChildCount() - 1);
                        float translationY = parentView.getTranslationY();
                        // A pull starts once per gesture, when the last row's bottom equals the
                        // list's getBottom(), the finger moves up, and the move is more vertical
                        // than horizontal.
                        if (!pullUpStarted && lastView.getBottom() == getBottom() && yOffset < 0 && Math.abs(yOffset) > Math.abs(xOffset)) {
                            pullUpStarted = true;
                            // Item clicks are detached so releasing the pull does not click the
                            // row under the finger.
                            super.setOnItemClickListener(null);
                            setBackgroundColor(ResourceUtil.getColor(getContext(), R.color.main_green));
                            ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = -1;
                            textView.getParent().requestLayout();
                        }
                        if (pullUpStarted) {
                            // Damping: with text height 100 (max 500) and translation -250,
                            // moveRatio is 0.5, so a 50 px upward move shifts the view 50 x 0.5 /
                            // 2.5 = 10 px.
                            float moveRatio = 1 - Math.abs(translationY) / maxTranslationY;
                            yOffset = yOffset * moveRatio / 2.5F;
                            float newTranslationY = translationY + yOffset;
                            // Marked consumed so the list does not also scroll during the pull.
                            consumed = true;
                            // A downward move past zero is clamped to 0, but is skipped when
                            // already at 0; the view never goes below its resting position.
                            if (newTranslationY > 0 && translationY != 0 || newTranslationY <= 0) {
                                resetLocationAndShape(Math.min(newTranslationY, 0));
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    pullUpStarted = false;
                    // Captured as final for the delayed hide.
                    final float translationY = parentView.getTranslationY();
                    if (translationY != 0) {
                        Object tag = textView.getTag();
                        // The listener receives the positive pull distance. Hiding waits 200 ms.
                        // A cancel, or a release with no listener, only hides.
                        if (tag == InfoType.ReleaseToNew && onNewThingListener != null
                                && ev.getAction() == MotionEvent.ACTION_UP) {
                            onNewThingListener.onNewThing(Math.abs(translationY));
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideBottom(translationY);
                                }
                            }, 200);
                        } else {
                            hideBottom(translationY);
                        }
                    }
                    // Restores the list background and the text margin after 200 ms, matching the
                    // delayed hide; this runs even when nothing was pulled.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundColor(ResourceUtil.getColor(getContext(), R.color.white));
                            ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = 0;
                            textView.getParent().requestLayout();
                        }
                    }, 200);
                    break;
                }
            }
            if (!consumed) {
                consumed = super.dispatchTouchEvent(ev);
            }
            return consumed;
        }

        /**
         * Sets the real translation to 0 at once, then plays a TranslateAnimation from the old
         * offset back to 0 whose interpolator also shrinks the text view each frame.
         */
        private void hideBottom(float translationY) {
            final float displayHeight = textView.getDisplayHeight();
            LinearInterpolator interpolator = new LinearInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Receives the elapsed fraction each frame and flips the text from its full
                    // display height down to 0.
                    textView.flip((int) (displayHeight * (1 - input)));
                    return super.getInterpolation(input);
                }
            };
            TranslateAnimation animation = new TranslateAnimation(0, 0, translationY, 0);
            // One ms per pixel, capped at 200: 80 px gives 80 ms, 300 px gives 200 ms.
            animation.setDuration(Math.min(200, (int) Math.abs(translationY)));
            animation.setInterpolator(interpolator);
            resetLocationAndShape(0);
            parentView.startAnimation(animation);
        }

        /**
         * Applies the translation and, when it is non-zero, flips the text to its absolute size
         * and updates the state; at zero the text and state are left as they are.
         */
        private void resetLocationAndShape(float translationY) {
            parentView.setTranslationY(translationY);
            int textDisplayHeight = (int) Math.abs(translationY);
            if (textDisplayHeight > 0) {
                Object tag = textView.getTag();
                textView.flip(textDisplayHeight);
                ((View) textView.getParent().getParent()).postInvalidate();
                // State, text and background change only when the threshold is crossed against the
                // stored tag, not on every move.
                if (textDisplayHeight < textCriticalHeight && tag == InfoType.ReleaseToNew) {
                    textView.setTag(InfoType.PullUpToNew);
                    textView.setText(ResourceUtil.getString(getContext(), R.string.pull_up_new_thing));
                    textView.setBackgroundColor(ResourceUtil.getColor(getContext(), R.color.pull_up_green));
                } else if (textDisplayHeight >= textCriticalHeight && tag == InfoType.PullUpToNew) {
                    textView.setTag(InfoType.ReleaseToNew);
                    textView.setText(ResourceUtil.getString(getContext(), R.string.release_to_new_thing));
                    CompatibilityUtil.setViewBackgroundDrawable(textView, ResourceUtil.getDrawable(getContext(), R.drawable.finished_thing_bg));
                }
            }
        }
    }
}
