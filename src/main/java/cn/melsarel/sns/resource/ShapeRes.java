package cn.melsarel.sns.resource;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawables built in code.
 */
public class ShapeRes {

	private ShapeRes() {
	}

	/**
	 * Rounded badge behind a search-ranking number: the top three ranks stand out in red,
	 * orange and yellow, every other rank is grey.
	 */
	public static Drawable getSearchRankIcon(int rank) {
		int color;
		switch (rank) {
		case 1:
			color = Color.parseColor("#f25a4b");
			break;
		case 2:
			color = Color.parseColor("#ff8c35");
			break;
		case 3:
			color = Color.parseColor("#ffba29");
			break;
		default:
			color = Color.parseColor("#b4b4b4");
			break;
		}
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(4);
		drawable.setColor(color);
		return drawable;
	}
}
