package cn.melsarel.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric against the replacement server, from the launcher
 * entry of the manifest through the splash to the screen it hands over to.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Screens.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Screens.open(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		Screens.pass(3000);
		Activity home = Screens.next(splash);
		Screens.layout(home);
		View guide = home.findViewById(R.id.guide_viewpage);
		if (guide != null) { // a first start shows the guide: swipe through its pages and past the last
			for (int i = 0; i < 3; i++)
				Screens.swipe(guide, 400, 80);
		}
		Screens.pass(4000);
		Screens.waitFor(() -> true);
		System.out.println("On screen: " + home.getClass().getName());
		Screens.screenshot(home, "target/start.png");
		System.out.println("Screenshot: target/start.png");
	}
}
