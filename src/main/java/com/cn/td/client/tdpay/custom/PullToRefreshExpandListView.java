/*
 * Supplies an ExpandableListView as the refreshable child. It counts as ready for pull-down when
 * the first item is visible and its top is not above the list's top, or when the list has no
 * children yet.
 */
package com.cn.td.client.tdpay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.ListView;

/**
 * 可下拉刷新的ExpandableListView
 */
public class PullToRefreshExpandListView extends PullToRefreshBase<ListView> {

	public PullToRefreshExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ExpandableListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		// getTop() >= 0 rejects a first row that is partly scrolled off the top.
		return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
	}
}
