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

	/** The text of each item the list has laid out, in list order. */
	static List<String> shownContents(Activity a) {
		Screens.layout(a);
		List<String> out = new ArrayList<>();
		for (cn.melsarel.sns.activity.attention.BaseItemForDairy item : items(a))
			if (item.mContainer != null && item.mContainer.getParent() != null)
				out.add(((TextView) item.mContainer.findViewById(R.id.attention_content)).getText().toString());
		return out;
	}

	/** The text of view id in item i. */
	static String text(Activity a, int i, int id) {
		return ((TextView) item(a, i).findViewById(id)).getText().toString();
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
		if (items(a).size() <= i || item(a, i) == null) return 0;
		ViewGroup imgs = (ViewGroup) item(a, i).findViewById(R.id.attention__imgs_layout);
		return imgs.getChildCount() == 0 ? 0 : ((ViewGroup) imgs.getChildAt(0)).getChildCount();
	}
}
