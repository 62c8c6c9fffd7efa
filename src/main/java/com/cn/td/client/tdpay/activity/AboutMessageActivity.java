/*
 * Shows the "My messages" page. It registers itself in the application's activity list and binds
 * the list view to an adapter over a new empty list, so no rows appear.
 */
package com.cn.td.client.tdpay.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.cn.td.client.tdpay.adapter.AboutMessageAdapter;
import com.cn.td.client.tdpay.entity.MessageBean;
import com.td.app.swt.pay.R;

import java.util.ArrayList;

/**
 * 页面名称：我的消息。服务器没有消息接口，列表为空
 */
public class AboutMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity.onDestroy removes this entry again, so the add and the remove stay paired.
		TDPayApplication.mApplicationContext.addActivity(this);
		setContentView(R.layout.about_message);
		((ListView) findViewById(R.id.lv_about_message)).setAdapter(new AboutMessageAdapter(this,
				new ArrayList<MessageBean>()));
	}
}
