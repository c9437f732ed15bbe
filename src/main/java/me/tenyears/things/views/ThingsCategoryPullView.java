/*
 * Hosts a swipe-refresh list whose inner list reinstalls its saved item click listener on every
 * touch down and records the last raw touch position on moves. Every event then goes to the base
 * list's dispatch, so scrolling, clicks and refresh behave as in the base list.
 */
package me.tenyears.things.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import me.tenyears.things.views.pullView.RefreshableListView;
import me.tenyears.things.views.pullView.SwipeRefreshListView;

public class ThingsCategoryPullView extends SwipeRefreshListView {

    private boolean showAll = true;

    public ThingsCategoryPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Supplies the inner list that the base container hosts.
     */
    @Override
    protected RefreshableListView createListView() {
        return new SchoolHomeListView(getContext());
    }

    protected class SchoolHomeListView extends RefreshableListView {

        private AdapterView.OnItemClickListener onItemClickListener;
        private float lastX, lastY;

        public SchoolHomeListView(Context context) {
            super(context, ThingsCategoryPullView.this, true);
        }

        @Override
        public void addFooterView(View v, Object data, boolean isSelectable) {
            // footers are not shown in this list
        }

        /**
         * Keeps a copy so that ACTION_DOWN can reinstall it on the base list.
         */
        @Override
        public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
            this.onItemClickListener = l;
            super.setOnItemClickListener(l);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            boolean consumed = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    super.setOnItemClickListener(onItemClickListener);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float dX = event.getRawX() - lastX;
                    float dY = event.getRawY() - lastY;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
            }

            // consumed is still false here for every action, so each event reaches the base
            // dispatch.
            if (!consumed) {
                consumed = super.dispatchTouchEvent(event);
            }

            return consumed;
        }
    }
}
