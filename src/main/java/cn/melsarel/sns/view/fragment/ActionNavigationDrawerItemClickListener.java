/*
 * Maps clicks on the drawer's menu list, by position, to screens. A user with no logged-in profile
 * is sent to the login screen with request code 1020. Otherwise positions 0 to 4 each open one
 * screen, and any other position does nothing.
 */
package cn.melsarel.sns.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.attention.AttentionActivity;
import cn.melsarel.sns.activity.friend.FriendListActivity;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.me.MyFavoriteActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.organize.MyOrganizetListActivity;

public class ActionNavigationDrawerItemClickListener implements
		AdapterView.OnItemClickListener {
	Activity activity;
	NavigationDrawerFragment navigationDrawerFragment;

	public ActionNavigationDrawerItemClickListener(Activity xActivity,
			NavigationDrawerFragment ndf) {
		this.activity = xActivity;
		this.navigationDrawerFragment = ndf;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (SysApplication.getInstance().getMy(false) == null) {
			Intent its = new Intent();
			its.setClass(activity, LoginActivity.class);
			activity.startActivityForResult(its, 1020);
		} else {
			switch (position) {
			case 0:
				// This intent variable is declared in case 0 and reassigned in later cases,
				// because all cases of a switch share one scope.
				Intent intent = new Intent(activity, UserCenterActivity.class);
				activity.startActivity(intent);
				break;
			case 1:
				intent = new Intent(activity, MyOrganizetListActivity.class);
				activity.startActivity(intent);
				break;
			case 2:
				intent = new Intent(activity, AttentionActivity.class);
				// The attention screen is opened with hasNewMsg false, and the friend list with
				// comeFrom set to ShowFriendList.
				intent.putExtra("hasNewMsg", false);
				activity.startActivity(intent);
				break;
			case 3:
				intent = new Intent(activity, FriendListActivity.class);
				intent.putExtra("comeFrom", "ShowFriendList");
				activity.startActivity(intent);
				break;
			case 4:
				activity.startActivity(new Intent(activity,
						MyFavoriteActivity.class));
				break;
			}
		}
	}

}
