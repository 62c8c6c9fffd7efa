/*
 * Builds the server root URL from a host plus a path for the chosen environment.
 */
package com.cn.td.client.tdpay.global;

/**
 * 服务器地址。主机取自系统属性 tdpay.server（默认本机8089端口），三个服务器是它下面的三个路径。
 */
public class Constant {
	/** 0 生产，1 测试，2 开发 */
	private static final String[] PATHS = { "RMobPay/", "RMobPayTest/", "RMobPayDev/" };

	/** 应用启动时按保存的服务器选择设置 */
	public static String ROOT_URL;

	/**
	 * type must be 0, 1 or 2, and any other value throws ArrayIndexOutOfBoundsException.
	 * initServer(1) with no property set appends RMobPayTest/ to the default host.
	 */
	public static void initServer(int type) {
		ROOT_URL = System.getProperty("tdpay.server", "http://localhost:8089/") + PATHS[type];
	}
}
