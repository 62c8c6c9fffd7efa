/*
 * Shows the located city and coordinates from the static User fields as text. String.valueOf
 * prints "null" when no city has been stored, and unset coordinates print as 0.0.
 */
package com.cn.td.client.tdpay.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cn.td.client.tdpay.global.User;
import com.td.app.swt.pay.R;

/**
 * 页面名称：我的位置。地图是渲染服务，这里以文字显示定位到的城市与坐标
 */
public class GDMapView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_location);
		((TextView) findViewById(R.id.map)).setText(String.valueOf(User.ulocation) + "\n(" + User.latitude + ", "
				+ User.longtitude + ")");
	}
}
