/*
 * Test screen that puts the include_function layout inside an XScrollView with pull-to-refresh on
 * and load-more off, ending each refresh after a fixed delay.
 */
package com.cn.td.client.tdpay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cn.td.client.tdpay.widget.XScrollView;
import com.td.app.swt.pay.R;

public class Test extends Activity{
	XScrollView scroll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scroll_view);
		scroll = (XScrollView) findViewById(R.id.scroll_view);
		scroll.setPullRefreshEnable(true);
		scroll.setPullLoadEnable(false);
		View v = LayoutInflater.from(this).inflate(R.layout.include_function, null);
		// The inflated view becomes the scroll view's content.
		scroll.setView(v);
		scroll.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
			
			@Override
			public void onRefresh() {
				// stopRefresh ends the refresh 2000 ms later; the UI thread stays free meanwhile.
				scroll.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						scroll.stopRefresh();
					}
				}, 2000L);
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	}

}
