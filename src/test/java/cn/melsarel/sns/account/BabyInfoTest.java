/*
 * Drives the baby pages against the replacement server and checks the server's store after each
 * save. One test adds a baby with a head photo, renames it and deletes it from account info. The
 * other test checks that a missing name or birthday stops the save. Screens opens and runs the
 * activities, and AccountSteps fills their dialogs and hands each finished page's result back to
 * its caller by hand. baby reads the store directly to see what reached the server.
 */
package cn.melsarel.sns.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.babyinfo.BabyInfoActivity;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.module.imagefilterz.ImageFilterCropActivity;
import server.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the start runs the app
public class BabyInfoTest {
	@Before
	public void freshStart() {
		AccountSteps.freshStart();
	}

	/** The row of the list that shows this text, clicked. */
	private static void clickRow(SetBabyActivity info, String text) {
		Screens.waitFor(() -> AccountSteps.find(info.getWindow().getDecorView(), text) != null);
		View v = AccountSteps.find(info.getWindow().getDecorView(), text);
		// Climbs from the label to the first ancestor with a click listener, since the row, not
		// its text, handles the click.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	private static JSONObject baby(int user, String name) {
		Store s = Screens.server().store();
		// Iterates holding the store's monitor, so the loop does not overlap other code that
		// synchronizes on the store.
		synchronized (s) {
			for (JSONObject b : s.babies.values())
				if (b.optInt("userId") == user && name.equals(b.optString("babyNickname")))
					return b;
		}
		// Null means no baby of that user has that nickname; the delete check and the empty-input
		// check rely on it.
		return null;
	}

	/** Account info → "+" adds a baby with a head photo; its row opens it to rename, then to delete; the list follows each time. */
	@Test
	public void addEditAndDeleteBaby() throws Exception {
		int me = AccountSteps.loggedIn("Bobo");
		SetBabyActivity info = AccountSteps.accountInfo();
		Screens.waitFor(() -> AccountSteps.find(info.getWindow().getDecorView(), "BoboJr") != null);

		info.findViewById(R.id.setting_baby_img_add_baby).performClick();
		BabyInfoActivity add = Screens.next(info);
		add.findViewById(R.id.babyinfo_wrap_headimg).performClick();
		// The photo option of the head-image dialog starts a picker; answer then replies to it
		// with a file URI as the gallery would.
		ShadowDialog.getLatestDialog().findViewById(R.id.selectPhoto).performClick();
		AccountSteps.answer(add, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AccountSteps.photo(240, 320))));
		// The picked photo leads to the crop page; its confirm button finishes it, and relay
		// passes its result back to add.
		ImageFilterCropActivity crop = Screens.next(add);
		crop.findViewById(R.id.imagefilter_crop_determine).performClick();
		Screens.waitFor(crop::isFinishing);
		AccountSteps.relay(add, crop);
		AccountSteps.babyName(add, "Guoguo");
		// Month counts from 0, so 7 is August, and the store then holds 2019-8-20 with no zero
		// padding.
		AccountSteps.babyBirthday(add, 2019, 7, 20);
		add.findViewById(R.id.babyinfo_sex_woman).performClick();
		add.findViewById(R.id.dialog_confirm_ok_btn).performClick();
		Screens.waitFor(add::isFinishing);
		JSONObject added = baby(me, "Guoguo");
		assertEquals("2019-8-20", added.getString("babyBirthday"));
		// The woman button is stored as babySex 2.
		assertEquals(2, added.getInt("babySex"));
		assertTrue(added.getString("headImageUrl").length() > 0);
		// Returns the add page's result to info, so its list can show the new baby before the row
		// is clicked.
		AccountSteps.relay(info, add);

		clickRow(info, "Guoguo");
		BabyInfoActivity edit = Screens.next(info);
		AccountSteps.babyName(edit, "Guoguo Li");
		edit.findViewById(R.id.dialog_confirm_ok_btn).performClick();
		Screens.waitFor(edit::isFinishing);
		// The same id after the rename shows that the edit changed the existing baby instead of
		// adding one.
		assertEquals(added.getInt("id"), baby(me, "Guoguo Li").getInt("id"));
		AccountSteps.relay(info, edit);

		clickRow(info, "Guoguo Li");
		BabyInfoActivity delete = Screens.next(info);
		// On this page the cancel button starts the delete and asks in a dialog; that dialog's OK
		// carries the delete out.
		delete.findViewById(R.id.dialog_confirm_cancel_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_ok_btn).performClick();
		Screens.waitFor(delete::isFinishing);
		assertNull(baby(me, "Guoguo Li"));
		AccountSteps.relay(info, delete);
		// Info's list loses the row only after the relayed result, so the looper is run until the
		// label is gone.
		Screens.waitFor(() -> AccountSteps.find(info.getWindow().getDecorView(), "Guoguo Li") == null);
	}

	/** A baby without a name, or without a birthday, is not sent: the app says what is missing. */
	@Test
	public void emptyNameOrBirthdayShowsMessage() throws Exception {
		int me = AccountSteps.loggedIn("Dada");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BabyInfoActivity.class).putExtra("from", "register");
		BabyInfoActivity add = Screens.open(BabyInfoActivity.class, it);
		// Birthday set but no name: the save is refused with the name message.
		AccountSteps.babyBirthday(add, 2020, 1, 2);
		add.findViewById(R.id.dialog_confirm_ok_btn).performClick();
		assertEquals(add.getString(R.string.baby_input_error_name), ShadowToast.getTextOfLatestToast());
		// A fresh page, so the first page's birthday does not carry over; this time only the name
		// is given.
		BabyInfoActivity again = Screens.open(BabyInfoActivity.class, it);
		AccountSteps.babyName(again, "Nini");
		again.findViewById(R.id.dialog_confirm_ok_btn).performClick();
		assertEquals(again.getString(R.string.baby_input_error_birthday), ShadowToast.getTextOfLatestToast());
		// Runs any delayed work before checking that neither page closed.
		Screens.pass(100);
		assertFalse(add.isFinishing() || again.isFinishing());
		// And nothing reached the server.
		assertNull(baby(me, "Nini"));
	}
}
