// Stand-in for com.tencent.android.tpush.service.XGPushService of Tencent's XG push SDK: the push
// service the app starts; it does nothing and cannot be bound.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
