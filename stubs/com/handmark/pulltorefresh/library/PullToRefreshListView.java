// Stand-in for handmark pull-to-refresh's PullToRefreshListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = createListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	protected ListView createListView(Context context, AttributeSet attrs) {
		return new InternalListView(context, attrs);
	}

	/**
	 * Plain ListView; the library's also passes empty views to the outer widget.
	 */
	protected class InternalListView extends ListView {
		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
