/*
 * Follows a profile edit from end to end. A logged-in user goes from account info to
 * SettingMyAccountActivity and changes nickname, signature, sex and head photo through its dialogs
 * and the crop screen. The test then checks the server's Store field by field and decodes the
 * uploaded head image. A newly opened home screen must show the new nickname in its drawer.
 * AccountSteps.freshStart runs before each test.
 */
package cn.melsarel.sns.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.activity.settting.SettingMyAccountActivity;
import cn.melsarel.sns.activity.tab.MainActivityTab;
import cn.melsarel.sns.module.imagefilterz.ImageFilterCropActivity;
import server.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the start runs the app
public class MyAccountTest {
	@Before
	public void freshStart() {
		AccountSteps.freshStart();
	}

	/** Account info → my profile: new nickname, signature, sex and a cropped gallery photo are saved on the server; the drawer shows the new name. */
	@Test
	public void profileEditsReachServerAndDrawer() throws Exception {
		// loggedIn returns the user's id, which is used to find both the server record and the
		// head image.
		int me = AccountSteps.loggedIn("Kiki");
		SetBabyActivity info = AccountSteps.accountInfo();
		info.findViewById(R.id.setting_baby_img_head).performClick();
		SettingMyAccountActivity edit = Screens.next(info);

		edit.findViewById(R.id.setting_account_name_text).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The nickname dialog's text field is found by searching the dialog's whole view tree.
		AccountSteps.editIn(d.getWindow().getDecorView()).setText("Kiki Mom");
		d.findViewById(R.id.dialog_confirm_ok_btn).performClick();
		edit.findViewById(R.id.setting_account_sign_tv).performClick();
		((EditText) edit.findViewById(R.id.input_edit)).setText("we play outside");
		edit.findViewById(R.id.input_send_btn).performClick();
		// Choosing the woman button is stored on the server as sex 2.
		edit.findViewById(R.id.babyinfo_sex_woman).performClick();

		edit.findViewById(R.id.setting_account_head_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectPhoto).performClick();
		// No gallery exists, so the pick is answered by hand with a file URI to a 300 by 200
		// photo. The app then opens its crop screen.
		AccountSteps.answer(edit, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AccountSteps.photo(300, 200))));
		ImageFilterCropActivity crop = Screens.next(edit);
		crop.findViewById(R.id.imagefilter_crop_determine).performClick();
		Screens.waitFor(crop::isFinishing);
		// relay hands the crop screen's finished result back to the edit screen, as the system
		// would.
		AccountSteps.relay(edit, crop);

		// The right menu button saves. The edit screen finishes only after saving, so its
		// finishing marks the server as updated.
		edit.findViewById(R.id.menuRight).performClick();
		Screens.waitFor(edit::isFinishing);
		Store s = Screens.server().store();
		JSONObject u = s.users.get(me);
		assertEquals("Kiki Mom", u.getString("nickName"));
		assertEquals("we play outside", u.getString("signInfo"));
		assertEquals(2, u.getInt("sex"));
		// The second element of the array from s.file holds the stored bytes.
		byte[] head = (byte[]) s.file("/m/user/getheadimg", "uid=" + me)[1];
		android.graphics.Bitmap img = android.graphics.BitmapFactory.decodeByteArray(head, 0, head.length);
		// The crop makes the image square even though the source was 300 by 200.
		assertEquals(img.getWidth(), img.getHeight());
		int c = img.getPixel(img.getWidth() / 2, img.getHeight() / 2); // the photo's colour, give or take the scaling
		// A tolerance of 3 per channel absorbs rounding from scaling and encoding.
		assertEquals(200, android.graphics.Color.red(c), 3);
		assertEquals(120, android.graphics.Color.green(c), 3);
		assertEquals(40, android.graphics.Color.blue(c), 3);

		// A new MainActivityTab loads the profile afresh instead of reusing a screen opened before
		// the edit.
		MainActivityTab home = Screens.open(MainActivityTab.class, new Intent(RuntimeEnvironment.getApplication(), MainActivityTab.class));
		assertEquals("Kiki Mom", ((TextView) home.findViewById(R.id.navigation_name)).getText().toString());
	}
}
