package cn.melsarel.sns.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.special.PlaySpecialActivity;
import cn.melsarel.sns.activity.testing.MyDialogActivity;
import cn.melsarel.sns.activity.testing.TestA;
import cn.melsarel.sns.activity.testing.TestActivity2;
import cn.melsarel.sns.activity.testing.TestActivity3;
import cn.melsarel.sns.activity.testing.TestActivity_menu_addnote;
import cn.melsarel.sns.activity.testing.TestingActivity;

@RunWith(RobolectricTestRunner.class)
public class TestingScreensTest {

	/** Each testing screen opens with its main view; the web ones show their bundled page. */
	@Test
	public void eachTestingScreenOpens() throws Exception {
		TestingActivity hub = open(TestingActivity.class, null);
		hub.findViewById(R.id.setting_my_head_wrap).performClick();
		// Clicking the hub's head row must start PlaySpecialActivity.
		assertEquals(PlaySpecialActivity.class.getName(), Shadows.shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		// Only TestA is given a url extra, and it must load that exact page. The other web screens
		// load their own fixed asset.
		showsPage(open(TestA.class, "file:///android_asset/www/index.html"), "www/index.html");
		showsPage(open(TestActivity3.class, null), "www/sns/friend_list.html");
		showsPage(open(TestActivity_menu_addnote.class, null), "www/sns/write_note.html");

		TestActivity2 t2 = open(TestActivity2.class, null);
		showsPage(t2, "www/sns/note.html");
		((android.view.ViewGroup) t2.findViewById(R.id.composer_buttons_wrapper)).getChildAt(2).performClick();
		Intent web = Shadows.shadowOf(t2).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertAsset(web.getStringExtra("url"));
		t2.findViewById(R.id.debug_btn_left).performClick();
		// The left debug button shows a dialog, recognised by the debugBtn8 view inside it.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.debugBtn8));

		MyDialogActivity dialogs = open(MyDialogActivity.class, null);
		dialogs.findViewById(R.id.example_dialog1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private static <T extends Activity> T open(Class<T> cls, String url) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Every screen gets its simple class name as the "title" extra, and gets "url" only when
		// one is given.
		it.putExtra("title", cls.getSimpleName());
		if (url != null)
			it.putExtra("url", url);
		return Screens.open(cls, it);
	}

	private static void showsPage(Activity a, String asset) throws Exception {
		WebView page = (WebView) a.findViewById(R.id.webView);
		// The WebView's last loaded URL must equal the asset URL exactly, before the file itself
		// is checked.
		assertEquals("file:///android_asset/" + asset, Shadows.shadowOf(page).getLastLoadedUrl());
		assertAsset("file:///android_asset/" + asset);
	}

	private static void assertAsset(String url) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<body>"));
		}
	}
}
