/*
 * Web view screen without a title bar; the feature is requested before super.onCreate, as Android
 * requires before content is set.
 */
package cn.melsarel.sns.activity.testing;

import android.os.Bundle;
import android.view.Window;

import cn.melsarel.sns.activity.CommonWebViewActivity;

public class TestA extends CommonWebViewActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
	}
}
