/*
 * Inflates the loading panel layout into this frame when constructed; it adds no behaviour of its
 * own.
 */
package com.cn.td.client.tdpay.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.td.app.swt.pay.R;

/**
 * 加载中面板
 */
public class CommonLoadingComponent extends FrameLayout {

	public CommonLoadingComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.common_loding_component, this);
	}
}
