package cn.melsarel.sns.view.input;

import android.view.View;

import cn.melsarel.sns.activity.welcome.BasePagerAdapter;

import java.util.ArrayList;

/**
 * The face panel's pager adapter: one page view per emoji page, as BasePagerAdapter.
 */
public class ViewPagerFaceAdapter extends BasePagerAdapter {

	public ViewPagerFaceAdapter(ArrayList<View> views) {
		super(views);
	}
}
