package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.LoginInfo;
import com.cn.td.client.tdpay.entity.TDPayResponse;
import com.cn.td.client.tdpay.http.AsyncHttpResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	private String[] reply = new String[1];

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	private AsyncHttpResponseHandler handler() {
		reply[0] = null;
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				reply[0] = content;
			}
		};
	}

	private String awaitReply() throws Exception {
		Backend.await(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordIsRefused() throws Exception {
		String mobile = "13800000001";
		TDPayApi.getInstance().userRegister(mobile, "abc123", "654321", "张三", "0", "11010119900307803X", "", handler());
		assertEquals("000000", TDPayResponse.parseEntity(awaitReply()).getStatus_code());

		TDPayApi.getInstance().login(mobile, "abc123", "", handler());
		LoginInfo login = LoginInfo.parserEntity(awaitReply());
		assertEquals("000000", login.getStatus_code());
		assertTrue(login.getwKey().matches("[0-9A-F]{16}"));

		TDPayApi.getInstance().login(mobile, "abc124", "", handler());
		LoginInfo refused = LoginInfo.parserEntity(awaitReply());
		assertNotEquals("000000", refused.getStatus_code());
		assertEquals("用户名或密码错误", refused.getStatus_msg());
	}
}
