package cn.melsarel.sns.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.util.L;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The left drawer of the main screen: my head image and name, the menu (NavigationDrawerAdapter:
 * diary, activities, friend feed, friends, favorites), "my messages" and "settings".
 * <p>
 * Clicks are handled by ActionNavigationDrawerClickListener (header, messages, settings) and
 * ActionNavigationDrawerItemClickListener (menu rows); a logged-out user is sent to login.
 * <p>
 * Dots show unread pushes stored in PushMessageDB for the current user: diary row (diary
 * messages), activities row (organ), friend feed row (diaryFriend), friends row (friend and
 * talent), messages entry (system messages). The settings dot shows when a newer app version is
 * known. reInitMsgTipData() refreshes header and dots and tells whether any dot is shown.
 */
public class NavigationDrawerFragment extends Fragment {
	private static final String TAG = "NavigationDrawerFragment";

	/** menu row -> message types whose pushes put a dot on it */
	private static final int[][] ROW_MSG_TYPES = { EnumType.MessageBigType.diary.value,
			EnumType.MessageBigType.organ.value, EnumType.MessageBigType.diaryFriend.value,
			EnumType.MessageBigType.friendAndTalent.value };

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	private View parentView;
	private ImageView headIV;
	private TextView nameTV;
	private ListView menuListView;
	private View msgDot;
	private View settingDot;
	private NavigationDrawerAdapter adapter;
	private ActionNavigationDrawerClickListener clickListener;
	private ActionNavigationDrawerItemClickListener itemClickListener;
	private Handler handler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof NavigationDrawerCallbacks) {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.onCreateView(TAG, "onCreateView");
		parentView = inflater.inflate(R.layout.fragment_navigation, container, false);

		headIV = (ImageView) parentView.findViewById(R.id.navigation_haed);
		nameTV = (TextView) parentView.findViewById(R.id.navigation_name);
		msgDot = parentView.findViewById(R.id.navigation_bottom_msg_dot);
		settingDot = parentView.findViewById(R.id.navigation_bottom_setting_dot);
		menuListView = (ListView) parentView.findViewById(R.id.listview);

		clickListener = new ActionNavigationDrawerClickListener(getActivity(), this);
		clickListener.setCurHeadImg(headIV);
		headIV.setOnClickListener(clickListener);
		nameTV.setOnClickListener(clickListener);
		parentView.findViewById(R.id.navigation_msg_wrap).setOnClickListener(clickListener);
		parentView.findViewById(R.id.navigation_setting_wrap).setOnClickListener(clickListener);

		adapter = new NavigationDrawerAdapter(getActivity());
		menuListView.setAdapter(adapter);
		itemClickListener = new ActionNavigationDrawerItemClickListener(getActivity(), this);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClickListener.onItemClick(parent, view, position, id);
				if (mCallbacks != null) {
					mCallbacks.onNavigationDrawerItemSelected(position);
				}
			}
		});

		reInitMsgTipData();
		return parentView;
	}

	/**
	 * @param fragmentId the id of this fragment in the activity's layout
	 * @param drawerLayout the activity's DrawerLayout
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				reInitMsgTipData();
			}
		});
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}
	}

	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	/**
	 * Refreshes the header and the message dots.
	 *
	 * @return true when any dot is shown
	 */
	public boolean reInitMsgTipData() {
		if (parentView == null) {
			return false;
		}
		UserProfile my = SysApplication.getInstance().getMy(false);
		boolean hasMsg = false;
		Map<Integer, Boolean> showPos = new HashMap<Integer, Boolean>();
		if (my == null) {
			headIV.setImageResource(R.drawable.icon_people_min2);
			nameTV.setText("未登录，点击登录");
			msgDot.setVisibility(View.INVISIBLE);
		} else {
			ImageLoader.getInstance().displayImage(Href.getHeadImg(my.userId), headIV,
					UilConfig.builerForHeadImg.build());
			nameTV.setText(my.nickName);

			for (int i = 0; i < ROW_MSG_TYPES.length; i++) {
				if (SysApplication.getInstance().getPushMessageDB().getSize(my.userId, ROW_MSG_TYPES[i]) > 0) {
					showPos.put(i, true);
					hasMsg = true;
				}
			}
			if (SysApplication.getInstance().getPushMessageDB().getSize(my.userId,
					EnumType.MessageBigType.sysmsg.value) > 0) {
				msgDot.setVisibility(View.VISIBLE);
				hasMsg = true;
			} else {
				msgDot.setVisibility(View.INVISIBLE);
			}
		}
		adapter.setShowPos(showPos);
		adapter.notifyDataSetChanged();

		if (!SysApplication.getInstance().getSpUtil().getIsLastVersion(true)) {
			settingDot.setVisibility(View.VISIBLE);
			hasMsg = true;
		} else {
			settingDot.setVisibility(View.INVISIBLE);
		}
		return hasMsg;
	}

	/**
	 * Called by the main screen for each push; the dots are read again a second later, once the
	 * receiver has stored it.
	 */
	public void onPushMessage(Long addTime, int msgType, String content, String param, int uid) {
		if (isAdded()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					reInitMsgTipData();
				}
			}, 1000);
		}
	}

	/**
	 * Back from login (1020) or the settings (1021, where one can log out): header and dots are
	 * refreshed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1020 || requestCode == 1021) {
			reInitMsgTipData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		reInitMsgTipData();
	}

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}
}
