/*
 * Screen reached from the login screen through the developer password entry. It lists three server
 * choices and, when one is tapped, stores its position as the integer preference server_type and
 * closes. LoginActivity reads that preference in onResume and passes it to Constant.initServer, so
 * the choice applies as soon as the login screen shows again.
 */
package com.cn.td.client.tdpay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.td.app.swt.pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginServerChooseActivity extends BaseActivity{

	private static final String TAG = "LoginServerChooseActivity------>";

	private ListView listview;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TDPayApplication.mApplicationContext.addActivity(LoginServerChooseActivity.this);
		
		setContentView(R.layout.login_server_choose_activity_layout);
		
		initView();
	}

	@Override
	public void initView() {
		listview = (ListView) findViewById(R.id.login_server_choose_listView);
		// List order sets the stored value: production is 0, test is 1 and development is 2.
		ArrayList<Map<String, Object>> contents = new ArrayList<Map<String,Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		Map<String, Object> map2 = new HashMap<String, Object>();
		Map<String, Object> map3 = new HashMap<String, Object>();
		map1.put("CONTENT", "生产服务器");
		map2.put("CONTENT", "测试服务器");
		map3.put("CONTENT", "开发服务器");
		
		contents.add(map1);
		contents.add(map2);
		contents.add(map3);
		
		SimpleAdapter adapter = new SimpleAdapter(this, contents, R.layout.login_server_choose_activity_item, new String[]{"CONTENT"}, new int[]{R.id.login_server_choose_item_text});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter position is stored as it is, so reordering the list above changes
				// what each value means.
				TDPayApplication.mSharedPref.putSharePrefInteger("server_type", position);
				
				// Reads the value back from preferences to confirm what was saved.
				Toast.makeText(LoginServerChooseActivity.this, "server type : " + TDPayApplication.mSharedPref.getSharePrefInteger("server_type"), Toast.LENGTH_SHORT).show();
				
				LoginServerChooseActivity.this.finish();
			}
		});
		
	}

}
