/*
 * Turns the "my" settings layout into a test screen in which tapping a row opens another screen
 * with fixed extras. The rows lead to the play-special screen, the login screen and the
 * registration screen. Baidu statistics are reported on each resume and pause. A lazily created
 * handler only logs whether a message carries a string.
 */
package cn.melsarel.sns.activity.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.melsarel.sns.R;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.login.RegisterActivity;
import cn.melsarel.sns.activity.special.PlaySpecialActivity;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.util.L;

import com.baidu.mobstat.StatService;

/**
 * @Description: 测试界面
 */
public class TestingActivity extends Activity {
	private final String TAG = "TestingActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my);

		findViewById(R.id.setting_my_head_wrap).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(TestingActivity.this,
								PlaySpecialActivity.class);
						SpecialData s = new SpecialData();
						// The play-special screen gets a SpecialData with only its id set, and
						// every other field keeps its default value.
						s.id = 11;
						it.putExtra("data", s);
						startActivity(it);
					}
				});

		findViewById(R.id.setting_my_diary_wrap).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(TestingActivity.this,
								LoginActivity.class);
						// The login screen gets the same fixed user id, nickname and local asset
						// page that the registration rows pass.
						it.putExtra("userId", 41);
						it.putExtra("nickName", "test");
						it.putExtra("url", "file:///android_asset/www/index.html");
						startActivity(it);
					}
				});

		/**
		 * 测试宝宝成长日记第一次使用注册界面
		 */
		findViewById(R.id.setting_baby_plan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent it = new Intent(TestingActivity.this,
								RegisterActivity.class);

						it.putExtra("userId", 41);
						it.putExtra("nickName", "test");
						it.putExtra("url", "file:///android_asset/www/index.html");
						startActivity(it);

					}
				});

		// A View holds a single click listener, so this call replaces the one set just above on
		// the same view; both build the same intent.
		findViewById(R.id.setting_baby_plan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent it = new Intent(TestingActivity.this,
								RegisterActivity.class);

						it.putExtra("userId", 41);
						it.putExtra("nickName", "test");
						it.putExtra("url", "file:///android_asset/www/index.html");
						startActivity(it);

					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume is paired with the onPause call below, so the statistics service sees when
		// this page starts and stops being visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	MyHandler myHandler;

	/**
	 * The handler is created on the first call. The no-argument Handler constructor binds to the
	 * Looper of the calling thread, so the thread of that first call decides where messages run.
	 */
	public synchronized MyHandler getMyHandler() {
		if (myHandler == null) {
			myHandler = new MyHandler();
		}

		return myHandler;
	}

	public class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		public MyHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only a default branch exists, so every what value is handled alike. A non-null obj
			// that is not a String makes the cast throw ClassCastException.
			switch (msg.what) {

			default:
				if (msg.obj != null) {
					String res = (String) msg.obj;
					L.d(TAG, TAG + ",res是否为空：" + (res == null));
				}
				break;
			}
		}

	};

}
