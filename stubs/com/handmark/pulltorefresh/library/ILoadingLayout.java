// Stand-in for handmark pull-to-refresh's ILoadingLayout: the pull header's texts and colour.
package com.handmark.pulltorefresh.library;

/**
 * The real interface has more methods.
 */
public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setTextColor(int color);
}
