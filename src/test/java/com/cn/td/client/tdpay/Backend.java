package com.cn.td.client.tdpay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import com.cn.td.client.tdpay.global.Constant;

import stub.server.Bank;
import stub.server.PayServer;

/** Starts the back-end stand-in once, on a free port that the app's tdpay.server setting points at. */
public final class Backend {
	private static Bank bank;

	public static synchronized Bank start() throws IOException {
		if (bank == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty("tdpay.server", "http://localhost:" + socket.getLocalPort() + "/");
			}
			bank = PayServer.start();
			Constant.initServer(1); // the first test's app started before the setting was made
		}
		return bank;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}
}
