package cn.melsarel.sns.activity.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.activity.tab.ActionFirstStartGuide;
import cn.melsarel.sns.view.viewpager.ViewPagerForGuide;

/**
 * The guide pages again, opened from the settings ("about"): the first-start guide on a screen of
 * its own. Swiping past the last page closes the screen.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout wrap = new LinearLayout(this);
		setContentView(wrap);
		new ActionFirstStartGuide(this, wrap);
		((ViewPagerForGuide) wrap.findViewById(R.id.guide_viewpage))
				.setReachEdgeListener(new ViewPagerForGuide.ReachEdgeListener() {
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
