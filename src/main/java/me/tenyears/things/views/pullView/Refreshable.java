/*
 * Callbacks a refreshable list uses to report header movement, ask for more items, and read its
 * container's drag limit and refresh view.
 */
package me.tenyears.things.views.pullView;

import android.support.v4.widget.SwipeRefreshLayout;

public interface Refreshable {

    void onHeaderMoved(float headerY);

    void loadMoreIfNeeded(RefreshableListView refreshableListView);

    int getMaxTranslationY();

    SwipeRefreshLayout getRefreshView();
}
