/*
 * Base activity that removes the window title bar and applies status-bar dark mode through
 * ActionDoSysBar when it is created.
 */
package cn.melsarel.sns.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.melsarel.sns.view.sysbar.ActionDoSysBar;

public class XFragmentActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		
		 //给窗口配合主题颜色
	    ActionDoSysBar at = new ActionDoSysBar();
	    at.setMiuiStatusBarDarkMode(this);
		
	}
	
}
