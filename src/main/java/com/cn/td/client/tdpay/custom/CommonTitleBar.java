/*
 * Inflates the title bar layout and keeps its title and right-hand text views. Pages use them to
 * set the title, set the right-hand text and icon, and make the bar or the right-hand view
 * visible.
 */
package com.cn.td.client.tdpay.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.td.app.swt.pay.R;

/**
 * 通用标题栏：返回、标题、右侧按钮
 */
public class CommonTitleBar extends LinearLayout {
	private final TextView tvName;
	private final TextView tvMore;

	public CommonTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.common_title_layout, this);
		tvName = (TextView) findViewById(R.id.common_title_name);
		tvMore = (TextView) findViewById(R.id.common_title_more);
	}

	public void showTitleBar() {
		setVisibility(VISIBLE);
	}

	public void setActName(String name) {
		tvName.setText(name);
	}

	public void setTvMoreName(String name) {
		tvMore.setText(name);
	}

	public void setTvMoreDrawable(Drawable drawable) {
		// Puts the drawable to the right of the text at its intrinsic size and clears the other
		// three compound drawables.
		tvMore.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	/**
	 * Exposes the right-hand view itself, for example so a page can set its click listener.
	 */
	public TextView getTv_more() {
		return tvMore;
	}

	public void showTvMore() {
		tvMore.setVisibility(VISIBLE);
	}
}
