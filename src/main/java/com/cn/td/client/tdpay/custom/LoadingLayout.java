/*
 * Header for pull-to-refresh. PullToRefreshBase drives it through setState and onPull and sizes it
 * with getContentSize. The state decides whether the arrow or the progress bar is visible and
 * which hint string shows. onPull turns the arrow once the pull reaches the full content height.
 */
package com.cn.td.client.tdpay.custom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.td.app.swt.pay.R;

/**
 * 下拉刷新的头部：箭头、提示文字、进度与最后更新时间
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private final View content;
	private final View arrow;
	private final View progressBar;
	private final TextView hintText;
	private final TextView timeText;
	/**
	 * Starts as NONE until the container first sets a state; PullToRefreshBase reads it back to
	 * decide on refresh and interception.
	 */
	private State state = State.NONE;

	public LoadingLayout(Context context) {
		super(context);
		inflate(context, R.layout.pull_to_refresh_header, this);
		content = findViewById(R.id.pull_to_refresh_header_content);
		arrow = findViewById(R.id.pull_to_refresh_header_arrow);
		progressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
		hintText = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		timeText = (TextView) findViewById(R.id.pull_to_refresh_header_time);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		timeText.setText(label);
	}

	@Override
	public void setState(State state) {
		this.state = state;
		boolean refreshing = state == State.REFRESHING;
		arrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		// REFRESHING shows the loading hint and RELEASE_TO_REFRESH the ready hint; any other
		// state, such as RESET or PULL_TO_REFRESH, shows the normal hint.
		hintText.setText(refreshing ? R.string.pull_to_refresh_header_hint_loading
				: state == State.RELEASE_TO_REFRESH ? R.string.pull_to_refresh_header_hint_ready
						: R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void onPull(float scaleOfLayout) {
		// A scale of 1 or more means the header is pulled at least its full content height, so the
		// arrow is rotated 180 degrees; below that it returns to 0.
		arrow.setRotation(scaleOfLayout >= 1 ? 180 : 0);
	}

	@Override
	public int getContentSize() {
		// The container starts the header at height 0, so before it is shown its height is 0. It
		// is then measured with unspecified specs to get its natural height.
		if (content.getHeight() == 0) {
			content.measure(0, 0);
			return content.getMeasuredHeight();
		}
		return content.getHeight();
	}
}
