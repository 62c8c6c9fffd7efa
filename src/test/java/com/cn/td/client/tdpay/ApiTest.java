package com.cn.td.client.tdpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cn.td.client.tdpay.api.TDPayApi;
import com.cn.td.client.tdpay.entity.LoginInfo;
import com.cn.td.client.tdpay.entity.TDPayResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordIsRefused() throws Exception {
		String mobile = Flow.newMobile();
		String registered = Flow.api(h -> TDPayApi.getInstance().userRegister(mobile, "abc123", "654321", "张三", "0",
				Flow.ID_NUMBER, "", h));
		assertEquals("000000", TDPayResponse.parseEntity(registered).getStatus_code());

		LoginInfo login = LoginInfo.parserEntity(Flow.api(h -> TDPayApi.getInstance().login(mobile, "abc123", "", h)));
		assertEquals("000000", login.getStatus_code());
		assertTrue(login.getwKey().matches("[0-9A-F]{16}"));

		LoginInfo refused = LoginInfo.parserEntity(Flow.api(h -> TDPayApi.getInstance().login(mobile, "abc124", "", h)));
		assertEquals("100002", refused.getStatus_code());
		assertEquals("用户名或密码错误", refused.getStatus_msg());
	}
}
