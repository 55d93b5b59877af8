/*
 * Title-less web view screen that opens the bundled friend_list.html asset through the base
 * class's loadUrl after super.onCreate runs.
 */
package cn.melsarel.sns.activity.testing;

import android.os.Bundle;
import android.view.Window;

import cn.melsarel.sns.activity.CommonWebViewActivity;

public class TestActivity3 extends CommonWebViewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//1,无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		super.loadUrl("file:///android_asset/www/sns/friend_list.html");
	}
	
	
	 
}
