/*
 * Vertical container with a LoadingLayout header above a child view that a subclass creates. The
 * header starts at height 0 and is revealed by changing its layout height. Moves are intercepted
 * only when the finger goes down, the child is at its top and no refresh is running. Half the
 * finger travel then becomes header height, and releasing past the header's content height starts
 * a refresh that calls the listener. Callers end a refresh with onPullDownRefreshComplete, which
 * resets and collapses the header.
 */
package com.cn.td.client.tdpay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：头部为 LoadingLayout，下面是可刷新的视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private final LoadingLayout header;
	private final T refreshableView;
	private OnRefreshListener<T> refreshListener;
	/**
	 * Y of the last ACTION_DOWN seen in onInterceptTouchEvent; onTouchEvent measures the pull from
	 * this point.
	 */
	private float lastY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// This runs inside the base constructor, before the subclass's own field initialisers, so
		// the override cannot rely on its fields.
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the child fill whatever height the header leaves.
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已滚动到顶部 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 只有下拉刷新，没有上拉加载 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
	}

	/** 只有下拉刷新，没有滚动到底部加载 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
	}

	public void setLastUpdatedLabel(CharSequence label) {
		header.setLastUpdatedLabel(label);
	}

	/** 延迟delayMillis后开始刷新并通知监听者 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// postDelayed runs startRefreshing on the UI thread after delayMillis, which changes the
		// header and calls the listener as a real pull does.
		postDelayed(new Runnable() {
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		header.setState(ILoadingLayout.State.RESET);
		setHeaderHeight(0);
	}

	private void startRefreshing() {
		header.setState(ILoadingLayout.State.REFRESHING);
		setHeaderHeight(header.getContentSize());
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		// Moving above the down point gives a negative pull, which is clamped to height 0.
		header.getLayoutParams().height = Math.max(height, 0);
		header.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
			return false;
		}
		// Intercepts only downward moves while the child is at its top and no refresh runs; a DOWN
		// event is never taken, so the child still gets its taps.
		return event.getAction() == MotionEvent.ACTION_MOVE && event.getY() > lastY && isReadyForPullDown()
				&& header.getState() != ILoadingLayout.State.REFRESHING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Half the finger travel: a 120-pixel drag gives a 60-pixel header.
		int pulled = (int) ((event.getY() - lastY) / 2);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// With a 60-pixel content height, a pull of 60 gives scale 1.0 and switches the state
			// to release-to-refresh; a pull of 30 gives 0.5 and keeps pull-to-refresh.
			float scale = pulled / (float) header.getContentSize();
			setHeaderHeight(pulled);
			header.onPull(scale);
			header.setState(scale >= 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release in the release-to-refresh state refreshes; a shorter pull resets and
			// collapses the header without notifying the listener.
			if (header.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startRefreshing();
			} else {
				onPullDownRefreshComplete();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
