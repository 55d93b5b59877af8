/*
 * Runs a three-step baby profile wizard in a pager that cannot be swiped, so pages change only
 * through sure. Each step is a fragment: basic baby info, then an impression tag grid, then a
 * second tag grid that setCharacter switches to interests. sure asks the current page's fragment
 * to submit and moves on only when that returns true; after the last page it opens MainActivityTab
 * and closes this activity. The two tag pages reach back through getBabyId and submitBaby, because
 * their tags need the id that the info page's request returns.
 */
package cn.melsarel.sns.activity.babyinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.tab.MainActivityTab;
import cn.melsarel.sns.activity.tab.MainTabFramentPagerAdapter;
import cn.melsarel.sns.activity.tab.NoScrollViewPager;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.fragment.XFragmentActivity;

import java.util.ArrayList;

public class BabyActivity extends XFragmentActivity {
	private ArrayList<Fragment> fragmentsList;
	public NoScrollViewPager viewPager;
	FragmentBabyInfo fragmentBabyInfo;
	FragmentBabyImpression fragmentBabyImpression;
	FragmentBabyImpression fragmentBabyImpression2;
	Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d("时间调试：MainActivityTab-START");
		setContentView(R.layout.activity_baby);
		initViewPager();
		button = (Button) findViewById(R.id.impression_ok);
		L.d("时间调试：MainActivityTab-END");
		SysApplication.getInstance().showTip("完善");
	}

	// 将Fragment加入viewpager中
	private void initViewPager() {
		viewPager = (NoScrollViewPager) findViewById(R.id.vPager);
		// A limit of three pages on each side keeps all three fragments alive, so no page loses
		// its input when the user moves on.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setIsCanScroll(false);
		fragmentsList = new ArrayList<Fragment>(); // 新建一个fragmentList来存放每个页面的Fragment
		fragmentBabyInfo = new FragmentBabyInfo();
		fragmentBabyImpression = new FragmentBabyImpression();
		fragmentBabyImpression2 = new FragmentBabyImpression();
		// Must run before the pager builds this fragment's view, because the interests title and
		// tip are applied only while that view is created.
		fragmentBabyImpression2.setCharacter();
		fragmentsList.add(fragmentBabyInfo);
		fragmentsList.add(fragmentBabyImpression);
		fragmentsList.add(fragmentBabyImpression2);
		viewPager
				.setAdapter(new MainTabFramentPagerAdapter(
						getSupportFragmentManager(), fragmentsList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public int getBabyId() {
		return fragmentBabyInfo.getBabyId();
	}

	public void submitBaby() {
		fragmentBabyInfo.submit();
	}

	// 给Viewpager添加Listener时需要实现的一个实现类
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0: {

				button.setText("下一步");
				break;
			}
			case 1: {
				button.setText("下一步");
				break;
			}
			case 2: {
				// Only the last page is labelled as finishing, which matches sure leaving the
				// wizard from index 2.
				button.setText("完  成");
				break;
			}

			default:
				break;

			}

		}

	}

	public void sure(View view) {
		// count is the number of child views attached to the pager, not the adapter's page count,
		// and moving forward needs curPos below count minus one.
		int count = viewPager.getChildCount();
		int curPos = viewPager.getCurrentItem();
		boolean isOk = true;
		if(curPos ==0){
			// A page's submit only reports that its input passed local checks and its request was
			// queued; page 0 returns true before the server has assigned a baby id.
			isOk = fragmentBabyInfo.submit();
		}
		if(curPos==1 && isOk){
			isOk = fragmentBabyImpression.submit();
		}
		if(curPos==2 && isOk){
			isOk = fragmentBabyImpression2.submit();
		}
		if (isOk) {
			if(curPos == 2){
				Intent it = new Intent(this, MainActivityTab.class);
				startActivity(it);
				finish();
			}else{
				if(curPos<count -1){
					viewPager.setCurrentItem(curPos+1, true);
				}
			}
		}
		
	}

}
