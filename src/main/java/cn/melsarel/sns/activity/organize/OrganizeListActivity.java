package cn.melsarel.sns.activity.organize;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.fragment.XFragmentActivity;

import com.baidu.mobstat.StatService;

public class OrganizeListActivity extends XFragmentActivity {

	private final String TAG = "OrganizeListActivity";

	private static boolean isResetData = false;

	public static ResetDataHandler resetDataHandler = new ResetDataHandler();

	private BaseOrganListFragment baseOrganListFragment;

	private boolean isFirstShow = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base_organ_list);

		baseOrganListFragment = new BaseOrganListFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.base_organ_list_frag, baseOrganListFragment);
		fragmentTransaction.commit();

		new ActionInitHeadMenu(this, "附近的亲子活动").setMentuRight("组织活动", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseOrganListFragment.gotoOrgan();
			}
		}).setMentuLeftDefault();

	}

	@Override
	public void onResume() {
		L.onResume(TAG);
		super.onResume();

		if (isResetData) {
			isResetData = false;
			baseOrganListFragment.refreshData();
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && isFirstShow) {
			isFirstShow = false;
			baseOrganListFragment.refreshData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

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
