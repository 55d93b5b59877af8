package cn.melsarel.sns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melsarel.sns.util.L;

/**
 * App-internal broadcast of login state changes (action "cn.melsarel.sns.CommonReceiver", int
 * extra "type": 1 logged in, 2 logged out). The screen that registers the receiver gets the type
 * through CommonReceiverHandler.
 */
public class CommonReceiver extends BroadcastReceiver {
	public static final String ACTION = "cn.melsarel.sns.CommonReceiver";
	public static final String EXTRA_TYPE = "type";
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_LOGOUT = 2;

	private CommonReceiverHandler handler;

	public CommonReceiver(CommonReceiverHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		L.d("CommonReceiver", "type:" + type);
		if (handler != null) {
			handler.commonReceiverHandler(type);
		}
	}

	public static void sendBroadcastForLogin(Context context) {
		sendBroadcast(context, TYPE_LOGIN);
	}

	public static void sendBroadcastForLogout(Context context) {
		sendBroadcast(context, TYPE_LOGOUT);
	}

	private static void sendBroadcast(Context context, int type) {
		Intent intent = new Intent(ACTION);
		intent.putExtra(EXTRA_TYPE, type);
		// Only this app's own receivers get it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public interface CommonReceiverHandler {
		void commonReceiverHandler(int type);
	}
}
