package cn.melsarel.sns;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		Activity home = Screens.launchApp();
		long imagesLoaded = System.currentTimeMillis() + 2000; // the image loader fetches the covers in the background
		Screens.waitFor(() -> System.currentTimeMillis() > imagesLoaded);
		System.out.println("On screen: " + home.getClass().getName());
		Screens.screenshot(home, "target/start.png");
		System.out.println("Screenshot: target/start.png");
	}
}
