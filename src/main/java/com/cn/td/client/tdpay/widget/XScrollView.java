/*
 * Makes a ScrollView whose single child holds a pull-down header above a content area, and setView
 * adds views to that content area. onTouchEvent grows the header while the view is scrolled to the
 * top. On release it either starts a refresh through the listener or collapses the header. During
 * a refresh the header stays open and ignores further pulls until stopRefresh resets it.
 */
package com.cn.td.client.tdpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.td.app.swt.pay.R;

/**
 * 可下拉刷新的ScrollView：内容由 setView 放入，顶部拉开超过头部高度后松手开始刷新
 */
public class XScrollView extends ScrollView {
	/**
	 * The header's layout height is the current pull distance, and the measured height of
	 * headerContent is the threshold for a refresh.
	 */
	private final View headerLayout;
	private final LinearLayout contentLayout;
	private final View headerContent;
	private final View arrow;
	private final View progressBar;
	private final TextView hintText;
	private IXScrollViewListener listener;
	private boolean pullRefreshEnable;
	/**
	 * Set on a release past the threshold and cleared by stopRefresh; while it is set, moves
	 * neither grow nor shrink the header.
	 */
	private boolean refreshing;
	private float lastY;

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ScrollView takes only one child, so the inflated layout is that child and content goes
		// into contentLayout.
		View layout = inflate(context, R.layout.vw_xscrollview_layout, null);
		addView(layout);
		headerLayout = layout.findViewById(R.id.header_layout);
		contentLayout = (LinearLayout) layout.findViewById(R.id.content_layout);
		headerContent = layout.findViewById(R.id.header_content);
		arrow = layout.findViewById(R.id.header_arrow);
		progressBar = layout.findViewById(R.id.header_progressbar);
		hintText = (TextView) layout.findViewById(R.id.header_hint_text);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/** 没有上拉加载 */
	public void setPullLoadEnable(boolean enable) {
	}

	public void setView(View view) {
		contentLayout.addView(view);
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		arrow.setVisibility(VISIBLE);
		progressBar.setVisibility(INVISIBLE);
		hintText.setText(R.string.header_hint_refresh_normal);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped, so an upward drag of 30 pixels on a 20-pixel header leaves
		// 0.
		headerLayout.getLayoutParams().height = Math.max(height, 0);
		headerLayout.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = headerLayout.getLayoutParams().height;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float deltaY = event.getRawY() - lastY;
			lastY = event.getRawY();
			// A height above 0 lets an upward drag shrink an open header, and the check that the
			// view is scrolled to the top keeps normal scrolling when the content is not at the
			// top.
			if (pullRefreshEnable && !refreshing && getScrollY() == 0 && (deltaY > 0 || height > 0)) {
				// The drag is divided by 1.8, so a 90-pixel finger move adds 50 pixels of header.
				setHeaderHeight(height + (int) (deltaY / 1.8f));
				// The hint compares the height from before this move.
				hintText.setText(height > headerContent.getHeight() ? R.string.header_hint_refresh_ready
						: R.string.header_hint_refresh_normal);
				return true;
			}
		} else if (height > 0 && !refreshing) {
			if (height > headerContent.getHeight() && listener != null) {
				refreshing = true;
				arrow.setVisibility(INVISIBLE);
				progressBar.setVisibility(VISIBLE);
				hintText.setText(R.string.header_hint_refresh_loading);
				listener.onRefresh();
			} else {
				setHeaderHeight(0);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
