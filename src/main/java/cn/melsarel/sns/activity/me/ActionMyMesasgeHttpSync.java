/*
 * Fetches one page of messages over HTTP and stores each message in the local message database.
 * startPreLoad starts a threaded request, and the response string reaches the inner handler tagged
 * 1052. The handler parses it and calls saveOrUpdate for each item. It records in
 * preLoad_meetUpdate when a save reports false.
 */
package cn.melsarel.sns.activity.me;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.chat.MessageDB;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.MessageData;
import cn.melsarel.sns.util.http.HttpHelper;
import cn.melsarel.sns.util.json.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionMyMesasgeHttpSync {
	private Activity context;
	HttpHelper httpHelper;
	MessageDB messageDB;
	boolean hasNewDataFromPushMesage = false;
	/**
	 * Set to true by the handler whenever saveOrUpdate returns false for any item on a page.
	 */
	boolean preLoad_meetUpdate = false;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this object, and responses are handled on that thread.
	 */
	Handler httpDoHandler = new HttpDoHandler();

	public ActionMyMesasgeHttpSync(Activity c, MessageDB dc) {
		this.context = c;
		SysApplication sysapp = (SysApplication) context.getApplication();
		httpHelper = SysApplication.httpHelper;
		this.messageDB = dc;
	}

	public void startPreLoad(int curPage) {
		// The code 1052 must match the case in HttpDoHandler.handleMessage. The first argument to
		// Href.getMessage is fixed at 1 and only the page varies.
		SysApplication.httpHelper.getHtmlByThread(Href.getMessage(1, curPage), null, true, "utf-8", httpDoHandler, 1052);
	}

	class HttpDoHandler extends Handler {
		// construction method
		public HttpDoHandler() {

		}

		// construction method
		public HttpDoHandler(Looper L) {
			super(L);
		}

		// overwrite handleMessage method,deal with backstage messages
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			switch (msg.what) {
			case 1052:
				// A response without errcode yields the sentinel -11111111, which counts as a
				// failure, so nothing is saved.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					JSONArray list = JSONUtils.getJSONArray(res, "list", null);
					if (list != null && list.length() > 0) {
						try {
							// A JSONException on any element ends the loop, so later items on this
							// page are not saved.
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = (JSONObject) list.get(i);
								MessageData f = BaseData.get(obj, MessageData.class);
								// 利用update返回的行来判断是否不同，若不同，则preLoad_meetUpdate为true
								if (!messageDB.saveOrUpdate(f.id, f)) {
									preLoad_meetUpdate = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	}

}
