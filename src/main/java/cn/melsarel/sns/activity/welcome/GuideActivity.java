package cn.melsarel.sns.activity.welcome;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.view.viewpager.ViewPagerForGuide;

import java.util.ArrayList;

/**
 * The guide pages again, opened from the settings ("about"): the same three pages and dots as
 * the first-start guide. Swiping past the last page closes the screen.
 */
public class GuideActivity extends Activity {

	private int[] images = { R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3 };
	private ViewPagerForGuide viewPager;
	private ImageView[] indicators;
	private View rootView;
	private int bgColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		bgColor = Color.parseColor("#fdfaf1");
		rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		rootView.setBackgroundColor(bgColor);

		viewPager = (ViewPagerForGuide) findViewById(R.id.guide_viewpage);
		LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.guide_indicator);

		ArrayList<View> views = new ArrayList<View>();
		indicators = new ImageView[images.length];
		int marginLeft = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_5dp);
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(images[i]);
			views.add(imageView);

			indicators[i] = new ImageView(this);
			indicators[i].setBackgroundResource(i == 0 ? R.drawable.guide_indicators_now
					: R.drawable.guide_indicators_default);
			indicatorLayout.addView(indicators[i]);
			((LinearLayout.LayoutParams) indicators[i].getLayoutParams()).leftMargin = marginLeft;
		}

		viewPager.setAdapter(new BasePagerAdapter(views));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					rootView.setBackgroundColor(bgColor);
				} else if (position == images.length - 1) {
					rootView.setBackgroundDrawable(null);
				}
				viewPager.setCurrentIndex(position);
				for (int i = 0; i < indicators.length; i++) {
					indicators[i].setBackgroundResource(i == position ? R.drawable.guide_indicators_now
							: R.drawable.guide_indicators_default);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setReachEdgeListener(new ViewPagerForGuide.ReachEdgeListener() {
			@Override
			public boolean enableRightEdgeListener() {
				return true;
			}

			@Override
			public boolean enableLeftEdgeListener() {
				return false;
			}

			@Override
			public void reachEdge(boolean isRightEdgeOrLeftEdge) {
				if (isRightEdgeOrLeftEdge) {
					finish();
				}
			}
		});
	}
}
