/*
 * Checks the update flow from the settings page. Each test rewrites the version entry in the
 * server's catalogue, taps the update row and reads the dialog that comes back. For a newer
 * version code, the service intent the app asks for is captured and run by hand on a simulated
 * Wi-Fi connection. The test then checks the installer intent and compares the downloaded APK with
 * the server's bytes. For the same or an older code, the note says the app is up to date and no
 * service starts. The original catalogue entry is saved before each test and put back after it.
 */
package cn.melsarel.sns.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.settting.SettingSoftActivity;
import cn.melsarel.sns.activity.update.UpdateService;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Object served;

	@Before
	public void freshStart() {
		AccountSteps.freshStart();
		Store s = Screens.server().store();
		// Locks the store because the server thread reads the catalogue too.
		synchronized (s) {
			served = s.catalogue.opt("version");
		}
	}

	@After
	public void restoreServedVersion() throws Exception {
		Store s = Screens.server().store();
		synchronized (s) {
			s.catalogue.put("version", served);
		}
	}

	/** The server's ver.json names this version. */
	private static void serve(int code, String name) throws Exception {
		Store s = Screens.server().store();
		synchronized (s) {
			// The entry is an array holding one object, and verCode is written as a string.
			s.catalogue.put("version", new JSONArray().put(new JSONObject().put("verCode", String.valueOf(code)).put("verName", name)));
		}
	}

	/** Settings → check for updates, and the dialog the answer brings. */
	private static Dialog check() {
		Application app = RuntimeEnvironment.getApplication();
		SettingSoftActivity set = Screens.open(SettingSoftActivity.class, new Intent(app, SettingSoftActivity.class));
		// Remembers the current dialog so the wait below detects the new one rather than returning
		// an older dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		AccountSteps.tapRow(set, R.string.lb_set_update);
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString();
	}

	/** A newer version on the server: offered, downloaded by the update service with its notification, and handed to the package installer. */
	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 1901 is above code 1900, which the next test treats as the same version as the one
		// installed.
		serve(1901, "1.9.1");
		Dialog offer = check();
		assertTrue(text(offer), text(offer).contains("发现新版本：1.9.1"));
		offer.findViewById(R.id.dialog_yes).performClick();
		// Robolectric records the service start without running it, so the test takes the intent
		// to run it itself.
		Intent start = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi one before the service runs.
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Runs the service's lifecycle by hand: onCreate, then a start command with flags 0 and
		// start id 1.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		Screens.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		Intent install = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "melsarel.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		Store s = Screens.server().store();
		// The file the installer is pointed at must match the server's APK byte for byte.
		assertArrayEquals((byte[]) s.file("/res/apk/app.apk", "")[1], Files.readAllBytes(apk.toPath()));
		assertEquals("发现新版本", settingsVersionText());
	}

	/** What the settings page says about the version, opened afresh. */
	private static String settingsVersionText() {
		SettingSoftActivity set = Screens.open(SettingSoftActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingSoftActivity.class));
		return ((TextView) set.findViewById(R.id.setting_soft_tv)).getText().toString();
	}

	/** Only a higher version code is an update: the same or an older one brings the "up to date" note and no download. */
	@Test
	public void sameOrOlderVersionOffersNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 1900 is the same version and 1899 an older one. The name stays fixed, so only the code
		// decides.
		for (int code : new int[] { 1900, 1899 }) {
			serve(code, "1.8.9");
			Dialog note = check();
			assertTrue(text(note), text(note).contains("已是最新版"));
			// A null next service means the dialog started no download.
			assertNull(Shadows.shadowOf(app).getNextStartedService());
			assertEquals("已是最新版本:1.9.0", settingsVersionText());
		}
	}
}
