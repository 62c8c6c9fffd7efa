/*
 * Starts the program here, where Robolectric is the app's host: the back-end stand-in, then the app's
 * launcher InitActivity against it, which opens the screen it routes to. The stand-in and the app's main
 * looper keep running until the process is stopped. Run: mvn -q test -Dtest=AppLauncher (see README).
 */
package stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cn.td.client.tdpay.activity.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		PayServer.start();
		System.out.println("back-end stand-in at " + System.getProperty("tdpay.server", "http://localhost:8089/"));
		Intent next = shadowOf(Robolectric.buildActivity(InitActivity.class).setup().get()).getNextStartedActivity();
		Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
		System.out.println("InitActivity opened " + next.getComponent().getShortClassName() + "; stop with Ctrl-C");
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
