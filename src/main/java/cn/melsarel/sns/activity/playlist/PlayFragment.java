/*
 * Hosts the play screen, with a title bar holding a drawer toggle, a search button and two title
 * tabs above a ViewPager of child list fragments. onCreateView builds the layout only once and
 * keeps it in parentView, so later calls reuse the same view tree. The title tabs and the pager
 * are kept in step both ways: tapping a tab moves the pager, and a page change marks the matching
 * tab selected. Login changes and activity results are passed on to the child list fragments.
 */
package cn.melsarel.sns.activity.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melsarel.sns.R;
import cn.melsarel.sns.activity.search.SearchTipActivity;
import cn.melsarel.sns.activity.tab.MainActivityTab;
import cn.melsarel.sns.activity.tab.TabFragmentPagerAdapter;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.fragment.NavigationDrawerFragment;
import cn.melsarel.sns.view.fragment.XFragment;

import java.util.ArrayList;

public class PlayFragment extends XFragment {

	/**
	 * Root view, inflated once and kept for the fragment's life; getParentView returns it and
	 * setNavigationTopDot reads it, so both need onCreateView to have run first.
	 */
	private View parentView;

	private View titleMenuLeftTx;
	private View titleMenuRightTx;
	private View titleLeftView;

	public ViewPager viewPager;
	private ArrayList<Fragment> fragmentsList;
	private PlayListFragment playListFragment;
	private SpecialPlayListFragment specialPlayFragment;

	// 左侧滚动菜单
	NavigationDrawerFragment navigationDrawerFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		L.onCreateView(TAG, "start(PlayFragment)");
		// A View can have only one parent, so the cached tree is detached from the container it
		// was last added to before the framework adds it again.
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null) {
				parent.removeView(parentView);
			}
		} else if (parentView == null) {
			// Only the first call builds the tree and wires the pager and title; later calls
			// return the same views with their state intact.
			parentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_play, null);
			initViewPager(parentView);
			initTitle();
		}
		L.onCreateView(TAG, "end");
		return parentView;
	}

	private void initTitle() {

		titleMenuLeftTx = parentView.findViewById(R.id.play_sed_title_left_tx);
		titleMenuRightTx = parentView.findViewById(R.id.play_sed_title_right_tx);
		titleLeftView = parentView.findViewById(R.id.play_menuLeft);
		titleLeftView.setOnClickListener(clickListener);
		// The left tab starts selected to match page 0, the pager's initial item.
		titleMenuLeftTx.setSelected(true);
		parentView.findViewById(R.id.play_menuRight).setOnClickListener(clickListener);
		parentView.findViewById(R.id.play_sed_title_left_linear).setOnClickListener(clickListener);
		parentView.findViewById(R.id.play_sed_title_right_linear).setOnClickListener(clickListener);
	}

	/*
	 *init控件事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id; tab taps animate the pager, and the page listener then
			// updates the tab highlight.
			switch (v.getId()) {
			case R.id.play_menuLeft:
				// The drawer comes from setNavigationDrawerFragment; until it is set, the menu
				// button does nothing.
				if (navigationDrawerFragment != null) {
					if (navigationDrawerFragment.isDrawerOpen()) {
						navigationDrawerFragment.closeDrawer();
					} else {
						navigationDrawerFragment.openDrawer();
					}
				}
				break;
			case R.id.play_menuRight:
				Intent it = new Intent(getActivity(), SearchTipActivity.class);
				startActivity(it);
				// Replaces the default activity transition with a fade for the search screen.
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.play_sed_title_left_linear:
				if (viewPager != null) {
					viewPager.setCurrentItem(0, true);
				}
				break;
			case R.id.play_sed_title_right_linear:
				if (viewPager != null) {
					viewPager.setCurrentItem(1, true);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called by the host to share its drawer; the click handler reads the field on each tap, so
	 * this may be called before or after the view is built.
	 */
	public void setNavigationDrawerFragment(NavigationDrawerFragment _navigationDrawerFragment) {
		navigationDrawerFragment = _navigationDrawerFragment;
	}

	private void initViewPager(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.play_viewPager);
		viewPager.setOffscreenPageLimit(0);
		fragmentsList = new ArrayList<Fragment>();
		specialPlayFragment = new SpecialPlayListFragment();

		MainActivityTab activity = (MainActivityTab) getActivity();

		fragmentsList.add(specialPlayFragment);
		// The child fragment manager ties the pages to this fragment's lifecycle instead of the
		// activity's.
		viewPager.setAdapter(new TabFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			Log.e("cccc", "arg0:" + arg0);
			// Page 0 lights the left title and page 1 the right; any other index leaves the
			// highlight unchanged.
			switch (arg0) {
			case 0:
				titleMenuLeftTx.setSelected(true);
				titleMenuRightTx.setSelected(false);
				break;
			case 1:
				titleMenuLeftTx.setSelected(false);
				titleMenuRightTx.setSelected(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded by hand, and only when the list fragment exists.
		if (playListFragment != null) {
			playListFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onWatchForFirst() {
	}

	@Override
	public View getParentView() {
		return this.parentView;
	}

	@Override
	public void selectByUserClick() {
	}

	/**
	 * Sends the login state to the special list on every call and to the plain list when present;
	 * specialPlayFragment is created in onCreateView, so this must be called after it.
	 */
	public void loginHandler(boolean isLogin) {
		// 登录消息
		specialPlayFragment.loginHandler(isLogin);
		if (playListFragment != null) {
			playListFragment.loginHandler(isLogin);
		}
	}

	/**
	 * visibility takes a View constant such as View.VISIBLE or View.GONE.
	 */
	public void setNavigationTopDot(int visibility) {
		parentView.findViewById(R.id.navigation_top_dot).setVisibility(visibility);
	}

}
