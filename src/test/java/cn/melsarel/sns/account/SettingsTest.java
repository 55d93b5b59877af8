/*
 * Runs each row of the software settings page for a logged-in user in one test. The rows cover
 * sharing through a stub Weibo account, the new-message sound switch and its stored preference,
 * the feedback web page, cache clearing, the guide pages, and logout, which must leave no user.
 * Rows are found and tapped by their label string through AccountSteps.tapRow. Logout comes last
 * because the earlier steps need the user. The stub Weibo property is set inside the test and
 * cleared after it, so it cannot leak into other tests.
 */
package cn.melsarel.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.settting.SettingSoftActivity;
import cn.melsarel.sns.activity.welcome.GuideActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void freshStart() {
		AccountSteps.freshStart();
	}

	@After
	public void signOutOfWeibo() {
		System.clearProperty("stub.weibo.account");
	}

	/**
	 * Each call opens a new SettingSoftActivity. A second one shows whether the switch state was
	 * stored rather than held only in the first view.
	 */
	private static SettingSoftActivity settings() {
		return Screens.open(SettingSoftActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingSoftActivity.class));
	}

	/** Settings: share to Weibo, the sound switch kept, feedback page, cache cleared, the guide again, and log out. */
	@Test
	public void settingsPageDoesEachOfItsJobs() throws Exception {
		AccountSteps.loggedIn("Sisi");
		SettingSoftActivity set = settings();

		// A nanoTime value gives each run a distinct stub Weibo account.
		System.setProperty("stub.weibo.account", String.valueOf(System.nanoTime()));
		AccountSteps.tapRow(set, R.string.lb_set_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.shareBtn1).performClick();
		// The confirming dialog only appears after an asynchronous step, so the test polls for its
		// button before clicking.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_weibo_show_btn_sure2) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_weibo_show_btn_sure2).performClick();
		Screens.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		CompoundButton sound = (CompoundButton) set.findViewById(R.id.pullrefresh_sound_switch);
		assertTrue(sound.isChecked());
		// The switch starts checked, and one tap must write false to the config preference at
		// once.
		sound.performClick();
		assertFalse(SysApplication.getInstance().getSpUtil().getConfigNewMsg());
		assertFalse(((CompoundButton) settings().findViewById(R.id.pullrefresh_sound_switch)).isChecked());

		AccountSteps.tapRow(set, R.string.lb_set_feedback);
		CommonWebViewActivity web = Screens.next(set);
		String page = Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// The loaded URL is passed as the failure message, so a mismatch shows what was loaded.
		assertTrue(page, page.startsWith("http://m.app.example/w/info/help.html"));

		// A one-byte file in the app's target directory stands for cached data. Clearing reports
		// with a toast first and deletes afterwards, so the test polls until the file is gone.
		File cached = new File(SysApplication.fileHelper.getTargetDir(), "cached-image");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(1);
		}
		AccountSteps.tapRow(set, R.string.lb_set_clear);
		assertEquals("正在删除缓存", ShadowToast.getTextOfLatestToast());
		Screens.waitFor(() -> !cached.exists());

		AccountSteps.tapRow(set, R.string.lb_set_about);
		GuideActivity guide = Screens.next(set);
		assertEquals(3, ((android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_viewpage)).getAdapter().getCount());

		// The exit control must finish the page with RESULT_OK and leave user id 0.
		set.findViewById(R.id.setting_soft_exit_account).performClick();
		assertTrue(set.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(set).getResultCode());
		assertEquals(0, SysApplication.getInstance().getMyUserId());
	}
}
