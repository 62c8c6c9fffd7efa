package com.cn.td.client.tdpay;

import static org.junit.Assert.fail;

import java.security.Permission;

/** Turns the System.exit with which the app leaves into an exception that a test can catch. */
public final class ExitTrap extends SecurityManager {
	static final class Exit extends SecurityException {
	}

	public interface Step {
		void run() throws Exception;
	}

	@Override
	public void checkPermission(Permission permission) {
	}

	@Override
	public void checkExit(int status) {
		throw new Exit();
	}

	/** Runs the step and fails unless it makes the app exit. */
	public static void expectExit(Step step) throws Exception {
		try {
			trapped(step);
			fail("the app did not exit");
		} catch (RuntimeException e) {
			if (!(e instanceof Exit || e.getCause() instanceof Exit)) {
				throw e;
			}
		}
	}

	/** Runs the step with the app's System.exit turned into an exception. */
	@SuppressWarnings("removal")
	public static void trapped(Step step) throws Exception {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
		try {
			step.run();
		} finally {
			System.setSecurityManager(old);
		}
	}
}
