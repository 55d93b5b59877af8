package cn.melsarel.sns.activity.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The main tabs' and the baby tabs' pager adapter: one page per fragment, as TabFragmentPagerAdapter.
 */
public class MainTabFramentPagerAdapter extends TabFragmentPagerAdapter {

	public MainTabFramentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
