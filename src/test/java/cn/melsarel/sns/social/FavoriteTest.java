/*
 * Seeds five favourites for a new account with direct server calls: a game, a product, a tutorial
 * and two albums. It then opens my favourites and waits for five rows. Each row is tapped by its
 * title, and opened checks which screen it starts and returns the intent so its id extra can be
 * compared. Finally the product row is long-pressed and deleted through the dialog menu. The list
 * and the server's favourite records must both drop it.
 */
package cn.melsarel.sns.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;
import cn.melsarel.sns.activity.gamedetail.GameDetailActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.me.MyFavoriteActivity;
import cn.melsarel.sns.activity.product.ProductDetailActivity;
import cn.melsarel.sns.activity.special.PlaySpecialActivity;
import cn.melsarel.sns.activity.special.ToySpecialActivity;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
	/**
	 * Finds the row by its title, clicks it, takes the started intent, asserts the target screen
	 * class and returns the intent for its extras.
	 */
	private static Intent opened(MyFavoriteActivity a, CommonViewGroup rows, String title, Class<?> screen) {
		SocialSteps.row(rows, title).performClick();
		Intent it = SocialSteps.started(a);
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Job 38: what I collected (a game, a product, a tutorial, two albums) is listed, each opens its page, and one is deleted. */
	@Test
	public void favoritesAreListedOpenedAndDeleted() throws Exception {
		SocialSteps.Account me = SocialSteps.register("圆圆妈妈");
		SocialSteps.call(me, "/m/l/game/like?gameId=1");
		SocialSteps.call(me, "/m/l/product/like?productId=2");
		SocialSteps.call(me, "/m/l/gametutorials/favorite?gameTutorialsId=1");
		SocialSteps.call(me, "/m/l/gametutorials/album/favorite?albumId=1");
		SocialSteps.call(me, "/m/l/toys/album/favorite?albumId=11");
		SocialSteps.loginAs(me);
		MyFavoriteActivity mine = Screens.open(MyFavoriteActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFavoriteActivity.class));
		CommonViewGroup rows = SocialSteps.find(mine.getWindow().getDecorView(), CommonViewGroup.class);
		// One row per seeded favourite.
		Screens.waitFor(() -> rows.getChildCount() == 5);

		assertEquals(1, opened(mine, rows, "拍手歌", GameDetailActivity.class).getIntExtra("gameId", 0));
		assertEquals(2, opened(mine, rows, "儿童手指画颜料", ProductDetailActivity.class).getIntExtra("productId", 0));
		assertEquals(1, opened(mine, rows, "积木高塔", GameDetailActivity2.class).getIntExtra("gameTutorialsId", 0));
		// Album rows pass a SpecialData parcelable under "data" instead of an int id, so the id is
		// read from the parcel.
		assertEquals(1, ((SpecialData) opened(mine, rows, "室内雨天游戏", PlaySpecialActivity.class).getParcelableExtra("data")).id);
		assertEquals(11, ((SpecialData) opened(mine, rows, "搭一搭", ToySpecialActivity.class).getParcelableExtra("data")).id);

		SocialSteps.row(rows, "儿童手指画颜料").performLongClick();
		// The long press shows a menu dialog, taken as the latest dialog Robolectric recorded.
		Dialog menu = ShadowDialog.getLatestDialog();
		SocialSteps.choose((ListView) menu.findViewById(R.id.dialog_listview), "删除该收藏");
		Screens.waitFor(() -> rows.getChildCount() == 4);
		assertFalse(SocialSteps.texts(rows).contains("儿童手指画颜料"));
		// Four of the user's five stored favourites remain.
		assertEquals(4, Screens.server().store().favorites.values().stream().filter(f -> f.optInt("userId") == me.id).count());
		// The removal is also checked by content type, not only by count.
		assertFalse(Screens.server().store().favorites.values().stream().anyMatch(f -> f.optInt("userId") == me.id && f.optInt("contentType") == 2));
	}
}
