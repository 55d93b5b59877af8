package cn.melsarel.sns.activity.friend;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;

/**
 * Friend and family ("private friend") requests: apply, accept, ignore, mark as already handled,
 * delete. Each call sends its request on a worker thread; the reply is checked here (a tip on
 * failure) and then handed on, with the same what/arg1/arg2, to the handler given by the caller.
 * <p>
 * what: 1034 apply / apply family / delete (arg1 = friend's userId); 1032 friend request
 * accepted, 1042 family request accepted (arg1 = userId, arg2 = itemViewId); 1033 request ignored
 * (arg1 = msgId, arg2 = itemViewId); 1035 / 1036 request already handled, friend / family (arg1 =
 * msgId, arg2 = itemViewId). Ignoring or marking a request as handled deletes the request message.
 */
public class ActionFriendDo {
	private final String TAG = "ActionFriendDo";

	public static final int MSG_APPLY = 1034;
	public static final int MSG_ACCEPT = 1032;
	public static final int MSG_ACCEPT_PRIVATE = 1042;
	public static final int MSG_REFUSE = 1033;
	public static final int MSG_HAD = 1035;
	public static final int MSG_HAD_PRIVATE = 1036;

	private Activity activity;
	private Handler handler;

	public ActionFriendDo(Activity activity) {
		this(activity, null);
	}

	public ActionFriendDo(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** 申请加为好友 */
	public void applyFriend(int friendId) {
		doHttp(Href.getFriendApply(friendId), MSG_APPLY, friendId, 0, "好友申请已发送");
	}

	/** 申请加为家庭成员 */
	public void applyPrivateFriend(int friendId) {
		doHttp(Href.getFriendPrivateApply(friendId), MSG_APPLY, friendId, 0, "家庭成员申请已发送");
	}

	/** 同意好友申请 */
	public void acceptFriend(int friendId, int itemViewId) {
		doHttp(Href.getFriendAccept(friendId), MSG_ACCEPT, friendId, itemViewId, null);
	}

	/** 同意家庭成员申请 */
	public void acceptPrivateFriend(int friendId, int itemViewId) {
		doHttp(Href.getFriendPrivateAccept(friendId), MSG_ACCEPT_PRIVATE, friendId, itemViewId, null);
	}

	/** 忽略好友申请 */
	public void refuseFriend(int msgId, int itemViewId) {
		doHttp(Href.getMessageDelete(msgId), MSG_REFUSE, msgId, itemViewId, null);
	}

	/** 忽略家庭成员申请 */
	public void refusePrivateFriend(int msgId, int itemViewId) {
		doHttp(Href.getMessageDelete(msgId), MSG_REFUSE, msgId, itemViewId, null);
	}

	/** 已经是好友：申请标记为已处理 */
	public void hadFriend(int msgId, int itemViewId) {
		doHttp(Href.getMessageDelete(msgId), MSG_HAD, msgId, itemViewId, null);
	}

	/** 已经是家庭成员：申请标记为已处理 */
	public void hadPrivateFriend(int msgId, int itemViewId) {
		doHttp(Href.getMessageDelete(msgId), MSG_HAD_PRIVATE, msgId, itemViewId, null);
	}

	/** 解除好友关系 */
	public void deleteFriend(int friendId) {
		doHttp(Href.getFriendDelete(friendId), MSG_APPLY, friendId, 0, "已解除好友关系");
	}

	private void doHttp(String url, int what, int arg1, int arg2, String okTip) {
		L.d(TAG, "请求：" + url);
		SysApplication.httpHelper.getHtmlByThread(url, null, true, "utf-8", new ResultHandler(okTip), what, arg1,
				arg2);
	}

	/**
	 * Built on the calling (UI) thread, so tips and the caller's handler run there.
	 */
	class ResultHandler extends Handler {
		private String okTip;

		public ResultHandler(String okTip) {
			super(Looper.myLooper());
			this.okTip = okTip;
		}

		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);
			L.d(TAG, "返回(" + msg.what + ")：" + res);
			if (errcode == 0) {
				if (okTip != null) {
					SysApplication.getInstance().showTip(okTip);
				}
			} else if (errcode == -11111111) {
				SysApplication.getInstance().showTip("操作失败，请稍后再试");
			} else {
				SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode));
			}
			if (handler != null) {
				Message m = Message.obtain(handler, msg.what, msg.arg1, msg.arg2, res);
				handler.sendMessage(m);
			}
		}
	}
}
