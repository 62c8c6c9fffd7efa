package com.cn.td.client.tdpay.custom;

/**
 * Define the behavior of LoadingLayout
 */
public interface ILoadingLayout {

	/**
	 * When Scroll, call this method to change Layout's state. For example,
	 * LoadingLayout maybe has three states: Normal, ReleaseToRefresh,
	 * Refreshing. When it's Normal, the pull-to-refresh view is
	 * started to scroll to refresh state, we should make LoadingLayout to show
	 * ReleaseToRefresh state, when the LoadingLayout' arrow has turned up, and
	 * need to pull up to released to trigger refresh method.
	 * 
	 * @param state
	 *            The State Value.
	 */
	void setState(State state);

	/**
	 * @return Current LoadingLayout's State.
	 */
	State getState();

	/**
	 * When the pull-to-refresh view is scrolling, it will pass a value
	 * indicates, we can use this value to calculate a scale value, then change
	 * LoadingLayout's UI. Please note, this method may be called outside of
	 * UI-Thread.
	 * 
	 * @param scaleOfLayout
	 *            0.0 ~ 1.0, where 0.0 means scroller stand at where when state
	 *            is NORMAL, while 1.0 means scroller stand at released location
	 *            that will to to refresh.
	 */
	void onPull(float scaleOfLayout);

    /**
	 * 用来定义刷新的状态
	 */
	public enum State {
		/**
		 * LOADING is deprecated but still declared. Removing or moving it would shift the ordinal
		 * of NO_MORE_DATA.
		 */
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
        LOADING, NO_MORE_DATA
	}

	/**
	 * Unlike onPull, this declares no range, unit or thread rule.
	 */
	int getContentSize();
}
