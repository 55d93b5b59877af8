package cn.melsarel.sns.diary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.melsarel.sns.R;
import cn.melsarel.sns.Screens;

/** What a diary list (my diary, the friend feed) shows, read from its item views in screen order. */
final class DiaryChecks {
	private DiaryChecks() {
	}

	static List<View> all(Activity a, int id) {
		List<View> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), id, out);
		return out;
	}

	private static void collect(View v, int id, List<View> out) {
		if (v.getId() == id) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	/** The text of each item in view, top to bottom. */
	static List<String> shownContents(Activity a) {
		Screens.layout(a);
		List<String> out = new ArrayList<>();
		for (View v : all(a, R.id.attention_content)) out.add(((TextView) v).getText().toString());
		return out;
	}

	/** The items the list holds, on screen or not (the list lays out only what is in view). */
	static List<cn.melsarel.sns.activity.attention.BaseItemForDairy> items(Activity a) {
		try {
			java.lang.reflect.Field f = cn.melsarel.sns.activity.attention.BaseDiaryActivity.class.getDeclaredField("mAttentionViewGroup");
			f.setAccessible(true);
			return ((cn.melsarel.sns.activity.attention.AttentionViewGroup) f.get(a)).getList();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int itemCount(Activity a) {
		return items(a).size();
	}

	/** The view of item i, as the list shows it. */
	static View item(Activity a, int i) {
		return items(a).get(i).mContainer;
	}

	/** How many photos item i lays out. */
	static int shownPhotos(Activity a, int i) {
		ViewGroup imgs = (ViewGroup) all(a, R.id.attention__imgs_layout).get(i);
		return imgs.getChildCount() == 0 ? 0 : ((ViewGroup) imgs.getChildAt(0)).getChildCount();
	}
}
