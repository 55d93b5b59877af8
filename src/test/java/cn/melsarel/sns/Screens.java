package cn.melsarel.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** What the start and the tests share: the replacement server behind the JVM's proxy settings, and driving screens. */
public final class Screens {
	private static BackendServer server;

	private Screens() {
	}

	/**
	 * Starts the replacement backend once per Robolectric sandbox and points the app's HTTP traffic at it.
	 * The proxy settings are the JVM's, shared by all sandboxes, so every call sets them again.
	 */
	public static synchronized BackendServer server() {
		if (server == null) {
			// The native graphics runtime sets up its JNI classes on the first thread that needs them; two image
			// loaders doing so at once abort the JVM ("Class not found: java/nio/FloatBuffer"). A device does it
			// at process start, so do it here, on the main thread, before any screen opens.
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
			server = BackendServer.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/**
	 * Launches the manifest's launcher activity as the home screen would, lets the splash hand over,
	 * and on a first start swipes through the guide and past its last page. Returns the activity then on screen.
	 */
	public static Activity launchApp() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		pass(3000);
		Activity home = next(splash);
		layout(home);
		View guide = home.findViewById(R.id.guide_viewpage);
		if (guide != null) {
			for (int i = 0; i < 3; i++)
				swipe(guide, 400, 80);
		}
		pass(4000);
		waitFor(() -> true);
		layout(home);
		return home;
	}

	/** Creates, starts and resumes an activity for the intent, as the system would. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity that {@code from} last started, with the intent it used. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent it = Shadows.shadowOf(from).getNextStartedActivity();
		if (it == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		return open((Class<T>) Class.forName(it.getComponent().getClassName()), it);
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds: background requests post back to it. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets {@code ms} of the main looper's clock pass, running what falls due. */
	public static void pass(long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** A finger drag across the view from x0 to x1 at mid-height, in small steps. */
	public static void swipe(View v, float x0, float x1) {
		long t = android.os.SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x1, y, 0));
		pass(500);
	}

	/** Lays the activity's window out at 480x800, as a phone screen would. */
	public static View layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return root;
	}

	/** Lays the activity's window out at 480x800 and writes it as a PNG. */
	public static void screenshot(Activity a, String path) throws Exception {
		View root = layout(a);
		Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream o = new FileOutputStream(path)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
