package cn.melsarel.sns.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.NotificationActivity;
import cn.melsarel.sns.entity.db.PushMessage;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the XG push messages.
 * <p>
 * Broadcast: action {@link #ACTION_PUSH_MESSAGE} ("com.tencent.android.tpush.action.PUSH_MESSAGE")
 * with the String extras
 * <ul>
 * <li>"title": notification title (optional, the app name when absent)</li>
 * <li>"content": the message text</li>
 * <li>"custom_content": the push's custom content, JSON text:
 * {"msgType": int, "param": object (or its JSON text), "addTime": long ms (optional, now when
 * absent)}. msgType and param are the ones NotificationActivity and the EventHandlers read, e.g.
 * type 4 (private message) {"friendId": .., "nick": .., "content": ..}.</li>
 * </ul>
 * Only a logged-in user gets pushes. A private message (type 4) from the friend whose chat is open
 * (an EventHandler whose OnPushMessageGetIdentifyId() is that friendId) only goes to the
 * handlers. Every other push is stored in PushMessageDB for the current user, counted in mNewNum,
 * handed to every registered EventHandler and shown as a notification that opens
 * NotificationActivity (extras "msgType", "addTime", "param").
 */
public class MessageReceiver extends BroadcastReceiver {
	private static final String TAG = "MessageReceiver";

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	private static final String CHANNEL_ID = "push";
	private static final int NOTIFICATION_ID = 0;

	/** Screens that want pushes while they are shown; they add and remove themselves. */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();
	/** Pushes shown since the user last opened one. */
	public static int mNewNum = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			return;
		}
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		L.d(TAG, "收到推送：" + content + " => " + customContent);

		JSONObject custom = null;
		try {
			custom = new JSONObject(customContent);
		} catch (Exception e) {
			L.e(TAG, "推送自定义内容有误：" + customContent);
			return;
		}
		int msgType = JSONUtils.getInt(custom, "msgType", -1);
		if (msgType < 0) {
			L.e(TAG, "推送没有msgType");
			return;
		}
		// param is kept as JSON text, whether it came as an object or as a string.
		String param = null;
		Object paramValue = custom.opt("param");
		if (paramValue != null && paramValue != JSONObject.NULL) {
			param = paramValue.toString();
		}
		long addTime = custom.optLong("addTime", 0);
		if (addTime <= 0) {
			addTime = System.currentTimeMillis();
		}

		SysApplication app = SysApplication.getInstance();
		if (app.getMy(false) == null) {
			L.d(TAG, "未登录，忽略推送");
			return;
		}
		int uid = app.getMyUserId();

		// A private message for the chat that is open goes to that screen only.
		if (msgType == 4 && param != null) {
			int friendId = 0;
			try {
				friendId = JSONUtils.getInt(new JSONObject(param), "friendId", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (friendId > 0) {
				for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
					if (handler.OnPushMessageGetIdentifyId() == friendId) {
						dispatch(addTime, msgType, content, param, uid);
						return;
					}
				}
			}
		}

		app.getPushMessageDB().save(new PushMessage(addTime, msgType, content, param, uid));
		mNewNum++;
		dispatch(addTime, msgType, content, param, uid);
		showNotification(context, title, content, addTime, msgType, param);
	}

	private void dispatch(long addTime, int msgType, String content, String param, int uid) {
		// A copy, since handlers may remove themselves while being called.
		for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
			handler.onPushMessage(addTime, msgType, content, param, uid);
		}
	}

	private void showNotification(Context context, String title, String content, long addTime, int msgType,
			String param) {
		NotificationManager manager = SysApplication.getInstance().getNotificationManager();
		if (StringUtils.isBlank(title)) {
			title = context.getString(R.string.app_name);
		}
		String text = mNewNum > 1 ? "您有" + mNewNum + "条新消息" : content;

		Intent it = new Intent(context, NotificationActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("msgType", msgType);
		it.putExtra("addTime", addTime);
		it.putExtra("param", param);
		PendingIntent pi = PendingIntent.getActivity(context, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The sound follows the "new message" setting.
		boolean sound = SysApplication.getInstance().getSpUtil().getConfigNewMsg();
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = sound ? CHANNEL_ID : CHANNEL_ID + "_silent";
			NotificationChannel channel = new NotificationChannel(channelId, "消息推送",
					sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			if (sound) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
		}
		builder.setSmallIcon(R.drawable.logo).setContentTitle(title).setContentText(text)
				.setTicker(content).setWhen(addTime).setAutoCancel(true).setContentIntent(pi);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public interface EventHandler {
		/** addTime ms, msgType, text, param (JSON text), uid = the current user */
		void onPushMessage(Long addTime, int msgType, String content, String param, int uid);

		/** The friend id of an open chat, 0 for other screens. */
		int OnPushMessageGetIdentifyId();
	}
}
