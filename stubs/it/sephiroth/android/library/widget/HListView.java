// Stand-in for sephiroth's HListView: shows header views, the adapter's views and footer views in one horizontal row.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AbsHListView {
	private final List<View> headers = new ArrayList<View>(), footers = new ArrayList<View>(), items = new ArrayList<View>();
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		headers.add(v);
		fill();
	}

	public void addFooterView(View v) {
		footers.add(v);
		fill();
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		fill();
	}

	/**
	 * Rebuilds the whole row on every change, handing position i its last view as convertView; the
	 * library binds only the positions on screen.
	 */
	private void fill() {
		row.removeAllViews();
		for (View v : headers) row.addView(v);
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View v = adapter.getView(i, i < items.size() ? items.get(i) : null, row);
			if (i < items.size()) items.set(i, v);
			else items.add(v);
			row.addView(v);
		}
		for (View v : footers) row.addView(v);
	}
}
