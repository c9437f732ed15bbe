/*
 * Lets the user drag the whole parent view upward once the list's last row sits flush with the
 * list bottom, which reveals a flip text view and can start a "new thing" action. A runnable
 * posted from the constructor reads the parent, the text view and the height limits, and the touch
 * code in the inner list relies on it having run. While dragging, resetLocationAndShape moves the
 * parent and switches the text between a pull-up state and a release state. On release, hideBottom
 * slides it back; if the release state was reached on ACTION_UP and a listener is set, onNewThing
 * first gets the drag distance.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;

import me.tenyears.things.R;
import me.tenyears.things.utils.CompatibilityUtil;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.views.pullView.RefreshableListView;
import me.tenyears.things.views.pullView.SplitRefreshListView;

public class SchoolHomeSwipePullView extends SplitRefreshListView {

    private int textCriticalHeight;
    private View parentView;
    private BottomFlipTextView textView;
    private int maxTranslationY;
    private OnNewThingListener onNewThingListener;
    private boolean showAll = true;

    public interface OnNewThingListener {
        void onNewThing(float translationY);
    }

    private enum InfoType {
        PullUpToNew, ReleaseToNew
    }

    public SchoolHomeSwipePullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Posting defers these reads until the view is attached, so getParent returns the
        // container and the text view has been measured.
        post(new Runnable() {
            @Override
            public void run() {
                parentView = (View) getParent();
                // init textView
                textView = (BottomFlipTextView) getTag();
                // With a text height of 100 px, the critical height is 99 and maxTranslationY is
                // 500.
                textCriticalHeight = (int) (textView.getHeight() * 0.99f);
                maxTranslationY = textView.getHeight() * 5;
                textView.setTag(InfoType.PullUpToNew);
            }
        });
    }

    @Override
    protected RefreshableListView createListView() {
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

    /**
     * Also enables or disables this view to match the flag.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        setEnabled(showAll);
    }

    /**
     * Tracks raw touch positions and starts a pull-up only on an upward, mostly vertical move at
     * the list bottom; item clicks are switched off for the rest of that gesture.
     */
    protected class SchoolHomeListView extends RefreshableListView {

        private AdapterView.OnItemClickListener onItemClickListener;
        private float lastX, lastY;
        private boolean pullUpStarted;

        public SchoolHomeListView(Context context) {
            super(context, SchoolHomeSwipePullView.this, true);
        }

        @Override
        public void addFooterView(View v, Object data, boolean isSelectable) {
            // footers are not shown in this list
        }

        /**
         * Keeps its own copy so that ACTION_DOWN can reinstall the listener after a pull-up
         * cleared it.
         */
        @Override
        public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
            this.onItemClickListener = l;
            super.setOnItemClickListener(l);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            boolean consumed = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Reinstalling on every down re-enables clicks that the previous gesture's
                    // pull-up cleared.
                    super.setOnItemClickListener(onItemClickListener);
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the previous event, not from the down point, so
                    // each step applies only the latest finger travel.
                    float dX = ev.getRawX() - lastX;
                    float dY = ev.getRawY() - lastY;
                    lastX = ev.getRawX();
                    lastY = ev.getRawY();

                    // Pull-up is only considered while the adapter's last item is visible, so
                    // never while the list holds no rows.
                    if (getChildCount() > 0 && getLastVisiblePosition() == getAdapter().getCount() - 1) {
                        View lastView = getChildAt(getChildCount() - 1);
                        float oldY = parentView.getTranslationY();

                        // The last row's bottom must equal the list's bottom, and the move must go
                        // up (negative dY) and be more vertical than horizontal.
                        if (!pullUpStarted && lastView.getBottom() == getBottom()
                                && dY < 0 && Math.abs(dY) > Math.abs(dX)) {
                            pullUpStarted = true;
                            // Clearing the listener stops the finger lift that ends the drag from
                            // firing an item click.
                            super.setOnItemClickListener(null);
                            setBackgroundColor(ResourceUtil.getColor(getContext(), R.color.main_green));
                            ((MarginLayoutParams) textView.getLayoutParams()).topMargin = -1;
                            textView.getParent().requestLayout();
                        }
                        
                        if (pullUpStarted) {
                            // Damping factor (1 - |oldY| / max) / 2.5: with max 500 and oldY -100
                            // it is 0.32, so a 10 px finger move shifts 3.2 px; at |oldY| = max it
                            // reaches 0.
                            dY *= (1 - Math.abs(oldY) / maxTranslationY) / 2.5f;
                            float y = oldY + dY;
                            // Marked consumed so the list itself does not scroll while the parent
                            // is being pulled.
                            consumed = true;
                            // Downward travel past the start is clamped to 0 once (oldY -2, dY +5
                            // gives 0); later downward moves at 0 are ignored while pullUpStarted
                            // stays set.
                            if ((y > 0 && oldY != 0) || y <= 0) {
                                resetLocationAndShape(Math.min(y, 0));
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pullUpStarted = false;
                    // Final, so the delayed runnable can pass the same offset to hideBottom.
                    final float translationY = parentView.getTranslationY();
                    if (translationY != 0) {
                        Object tag = textView.getTag();
                        // Gets the distance as a positive number. The bounce back waits 200 ms
                        // after it. A cancel, or a release with no listener, only bounces back.
                        if (tag == InfoType.ReleaseToNew && onNewThingListener != null
                                && ev.getAction() == MotionEvent.ACTION_UP) {

                            // load new thing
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
                    
                    // Runs after every UP or CANCEL, pulled or not, and restores the white
                    // background and the zero margin 200 ms later, matching the longest bounce in
                    // hideBottom.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundColor(ResourceUtil.getColor(getContext(), R.color.white));
                            ((MarginLayoutParams) textView.getLayoutParams()).topMargin = 0;
                            textView.getParent().requestLayout();
                        }
                    }, 200);
                    break;
            }

            // Events not taken by the pull-up go through the normal list dispatch.
            if (!consumed) {
                consumed = super.dispatchTouchEvent(ev);
            }

            return consumed;
        }

        /**
         * Sets the parent to 0 first, then plays a translation from the old offset to 0, so it
         * starts where it was and slides back. The interpolator is used as a per-frame hook that
         * shrinks the flip text from its display height to 0 in step with the slide.
         */
        private void hideBottom(final float translationY) {

            final float displayHeight = textView.getDisplayHeight();

            LinearInterpolator interpolator = new LinearInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    textView.flip((int) (displayHeight * (1 - input)));
                    return super.getInterpolation(input);
                }
            };

            TranslateAnimation translate = new TranslateAnimation(0, 0, translationY, 0);
            // Duration is min(200, |offset|) ms: an 80 px drag bounces back in 80 ms, and a 300 px
            // drag in 200 ms.
            translate.setDuration(Math.min(200, (int) Math.abs(translationY)));
            translate.setInterpolator(interpolator);
            resetLocationAndShape(0);
            parentView.startAnimation(translate);
        }

        /**
         * Moves the parent and flips the text to |y| px. The tag checks change text and background
         * only when the critical height is crossed. At zero height the tag is left as it is, and
         * the next drag below the critical height switches it back.
         */
        private void resetLocationAndShape(float y) {
            parentView.setTranslationY(y);

            int height = (int) Math.abs(y);

            if (height > 0) {
                Object tag = textView.getTag();
                textView.flip(height);
                ((View) textView.getParent().getParent()).postInvalidate();

                // With a critical height of 99, dragging to 99 px shows the release text, and
                // falling back to 98 shows the pull-up text again.
                if (height < textCriticalHeight && tag == InfoType.ReleaseToNew) {
                    textView.setTag(InfoType.PullUpToNew);
                    textView.setText(ResourceUtil.getString(getContext(), R.string.pull_up_new_thing));
                    textView.setBackgroundColor(ResourceUtil.getColor(getContext(), R.color.pull_up_green));

                } else if (height >= textCriticalHeight && tag == InfoType.PullUpToNew) {
                    textView.setTag(InfoType.ReleaseToNew);
                    textView.setText(ResourceUtil.getString(getContext(), R.string.release_to_new_thing));
                    CompatibilityUtil.setViewBackgroundDrawable(textView,
                            ResourceUtil.getDrawable(getContext(), R.drawable.finished_thing_bg));
                }
            }
        }
    }
}
