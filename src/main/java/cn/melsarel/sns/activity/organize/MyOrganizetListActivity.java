package cn.melsarel.sns.activity.organize;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.organizePublish.OrganizeThemeActivity;
import cn.melsarel.sns.activity.tab.TabFragmentPagerAdapter;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.fragment.XFragmentActivity;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class MyOrganizetListActivity extends XFragmentActivity {

	private final static String TAG = "MyActActivity";

	private static boolean isResetData = false;

	public static ResetDataHandler resetDataHandler = new ResetDataHandler();

	private MyOrganListFragment myOrganListFragment;

	private BaseOrganListFragment baseOrganListFragment;

	private View titleMenuLeftView;
	private View titleMenuRightView;

	private TextView titleMenuLeftTextView;
	private TextView titleMenuRightTextView;

	private ViewPager viewPager;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_organ_list_sed_title_left_linear:
				viewPager.setCurrentItem(0, true);
				break;

			case R.id.my_organ_list_sed_title_right_linear:
				viewPager.setCurrentItem(1, true);
				break;
			}
		}
	};

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int id, float position, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int id) {
		}

		public void onPageSelected(int id) {

			switch (id) {
			case 0:
				titleMenuLeftView.setVisibility(View.VISIBLE);
				titleMenuRightView.setVisibility(View.INVISIBLE);
				titleMenuLeftTextView.setTextColor(getResources().getColor(R.color.main_color));
				titleMenuRightTextView.setTextColor(getResources().getColor(R.color.sns_text));
				break;

			case 1:
				titleMenuLeftView.setVisibility(View.INVISIBLE);
				titleMenuRightView.setVisibility(View.VISIBLE);
				titleMenuLeftTextView.setTextColor(getResources().getColor(R.color.sns_text));
				titleMenuRightTextView.setTextColor(getResources().getColor(R.color.main_color));
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_organ_list);

		ActionInitHeadMenu headMenu = new ActionInitHeadMenu(this, "亲子活动");

		headMenu.setMentuRight("组织活动", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyOrganizetListActivity.this, OrganizeThemeActivity.class));
			}
		}).setMentuLeft(R.drawable.select_title_drawable_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
	}

	private void initView() {
		titleMenuLeftView = findViewById(R.id.my_organ_list_sed_title_left_bottom);
		titleMenuRightView = findViewById(R.id.my_organ_list_sed_title_right_bottom);
		titleMenuLeftTextView = (TextView) findViewById(R.id.my_organ_list_sed_title_left_tv);
		titleMenuRightTextView = (TextView) findViewById(R.id.my_organ_list_sed_title_right_tv);

		findViewById(R.id.my_organ_list_sed_title_left_linear).setOnClickListener(clickListener);
		findViewById(R.id.my_organ_list_sed_title_right_linear).setOnClickListener(clickListener);

		viewPager = (ViewPager) findViewById(R.id.my_organ_list_viewpager);
		viewPager.setOffscreenPageLimit(1);

		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();

		baseOrganListFragment = new BaseOrganListFragment();
		myOrganListFragment = new MyOrganListFragment();

		fragmentsList.add(myOrganListFragment);
		fragmentsList.add(baseOrganListFragment);

		viewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	public void setPagerToNearBy() {
		if (viewPager != null && viewPager.getChildCount() >= 2) {
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onResume() {
		L.onResume(TAG);
		super.onResume();

		if (isResetData && myOrganListFragment.getView() != null) {
			isResetData = false;
			myOrganListFragment.refreshData();
			L.d(TAG, "onResume：新数据刷新");
		}

		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		L.onPause(TAG);
		super.onPause();

		StatService.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (myOrganListFragment != null)
			myOrganListFragment.onActivityResult(requestCode, resultCode, data);

		if (baseOrganListFragment != null)
			baseOrganListFragment.onActivityResult(requestCode, resultCode, data);
	}

	public static class ResetDataHandler extends Handler {

		public ResetDataHandler() {
			super();
		}

		public ResetDataHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isResetData = true;
		}
	}
}
