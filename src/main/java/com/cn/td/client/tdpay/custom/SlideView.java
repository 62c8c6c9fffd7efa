/*
 * List row whose content sits beside a holder button that starts out of view. A swipe left of more
 * than half the holder's width scrolls the row to show the holder; anything shorter springs back
 * through shrink. Horizontal moves of more than a quarter of the holder width are taken from child
 * views. The listener gets SLIDE_STATUS_ON when the holder is shown, and SLIDE_STATUS_OFF only
 * when shrink actually moves the row.
 */
package com.cn.td.client.tdpay.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.td.app.swt.pay.R;

/**
 * 左滑露出右侧按钮（holder）的列表行，行内容放在 view_content 中
 */
public class SlideView extends LinearLayout {
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_ON = 2;

	private final LinearLayout viewContent;
	private final View holder;
	private OnSlideListener onSlideListener;
	/**
	 * X of the last ACTION_DOWN, recorded in onInterceptTouchEvent and compared on release.
	 */
	private float downX;

	public SlideView(Context context) {
		super(context);
		inflate(context, R.layout.slide_view_merge, this);
		viewContent = (LinearLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		viewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/** 收起按钮 */
	public void shrink() {
		// A row that is already closed is left alone and its listener is not called.
		if (getScrollX() != 0) {
			scrollTo(0, 0);
			if (onSlideListener != null) {
				onSlideListener.onSlide(this, SLIDE_STATUS_OFF);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		// With a 160-pixel holder, moves of more than 40 pixels in either direction take the
		// gesture from the children.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > holder.getWidth() / 4;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Only a leftward distance counts: 100 pixels left with a 160-pixel holder passes the
			// threshold of 80 and shows the holder.
			if (downX - event.getX() > holder.getWidth() / 2) {
				scrollTo(holder.getWidth(), 0);
				if (onSlideListener != null) {
					onSlideListener.onSlide(this, SLIDE_STATUS_ON);
				}
			} else {
				shrink();
			}
		}
		return true;
	}

	public interface OnSlideListener {
		/** status 为 SLIDE_STATUS_ON 时按钮已露出 */
		void onSlide(View view, int status);
	}
}
