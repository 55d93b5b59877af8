/*
 * Checks a remote version list and, when the server's version code is higher than the installed
 * one, offers to download the new package. The two-argument constructor starts a worker thread
 * that fetches and parses the version JSON and then messages handler3, which compares the two
 * version codes on the thread that built the object, saves the result in shared preferences and
 * shows a dialog. The actual download is handed to UpdateService through an intent extra.
 * downFile, down and update form a separate path that downloads into a fixed external-storage file
 * and opens the package installer.
 */
package cn.melsarel.sns.activity.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActionUpdateApp {
	private static final String TAG = "Update";
	private Context context;
	public ProgressDialog pBar;
	private ActionMyDialog myDialog;

	/**
	 * Bound to the constructing thread's Looper; down uses it to move from the download thread
	 * back to that thread before touching the progress dialog.
	 */
	private Handler handler = new Handler();

	/**
	 * Written by getServerVerCode on the worker thread and read by handler3 once the message
	 * arrives; stays 0 when the server list is empty, and is set to -1 when the fields fail to
	 * parse.
	 */
	private int newVerCode = 0;
	private String newVerName = "";
	/**
	 * When true, the check starts without the 5 s delay and an "already latest" alert is shown
	 * when no newer version exists.
	 */
	private boolean isShow;

	/**
	 * Example: server verCode 12 with installed code 11 stores "not latest" and offers the update;
	 * an equal or lower code stores "latest". Created at field init, so the object must be
	 * constructed on a thread that has a Looper.
	 */
	Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			int vercode = VersionMng.getVerCode(context);
			L.e(TAG, "newVerCode:" + newVerCode);
			L.e(TAG, "vercode:" + vercode);
			if (newVerCode > vercode) {
				SysApplication.getInstance().getSpUtil().setIsLastVersion(false);
				doNewVersionUpdate();
			} else {
				SysApplication.getInstance().getSpUtil().setIsLastVersion(true);
				if (isShow) {
					notNewVersionShow();
				}
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Only background checks wait 5 seconds before contacting the server.
			if (!isShow) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// On failure no message is sent, so no dialog appears and the stored latest-version
			// flag is left unchanged.
			if (getServerVerCode()) {
				handler3.sendEmptyMessage(1);
			} else {
				L.e(TAG, "version check failed");
			}
		};
	};

	public ActionUpdateApp(Context context) {
		// 获得当前上下文
		this.context = context;
		// 升级处理
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				L.e(TAG, "开启更新服务");
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("Key_Down_Url", "http://m.app-host.example/res/apk/app_newest_test.apk");
				context.startService(intent);	
			}
		});
	}

	public ActionUpdateApp(Context context, boolean isShow) {
		// 获得当前上下文
		this.context = context;
		this.isShow = isShow;
		// The network request must run off the constructing thread; the result comes back through
		// handler3.
		new Thread(runnable).start();
	}


	/**
	 * Returns true only when the request and JSON parsing succeed. Only the first array element is
	 * read, and verCode is sent as a string that is parsed to an int.
	 */
	private boolean getServerVerCode() {
		boolean success = false;
		System.out.println("==================>" + "开始");
		try {
			String verjson = NetworkTool
					.getContent("http://m.app-host.example/res/apk/ver.json");
			JSONArray array = new JSONArray(verjson);
			// An empty array still counts as success while newVerCode keeps its previous value, 0
			// on a fresh instance, so handler3 does not treat it as a newer version.
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
				} catch (Exception e) {
					newVerCode = -1;
					newVerName = "";
					return success;
				}
			}
			success = true;
		} catch (Exception e) {
			System.out.println("==================>" + e);
		}

		return success;
	}

	private void notNewVersionShow() {
		String verName = VersionMng.getVerName(context);

		// The dialog is created only once per instance; later calls on the same object show
		// nothing.
		if (myDialog == null) {
			myDialog = new ActionMyDialog(context);
			myDialog.showMsgForAlert(context, "软件更新", "当前版本:" + verName
					+ "，已是最新版，无需更新！");
		}

	}

	private void doNewVersionUpdate() {
		String verName = VersionMng.getVerName(context);
		if (myDialog == null) {
			myDialog = new ActionMyDialog(context);
			myDialog.showMsg(context, false, "发现新版本", "当前版本" + verName
					+ "，发现新版本：" + newVerName + "，是否更新？", true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.close();
							L.e(TAG, "开启更新服务");
							Intent intent = new Intent(context,UpdateService.class);
							intent.putExtra("Key_Down_Url", "http://m.app-host.example/res/apk/app.apk");
							context.startService(intent);
						}

					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.close();

						}

					}, true);

		}
	}

	// 下载新的安装包
	void downFile(final String url) {
		// pBar is not assigned anywhere in this class, so a caller must set it before calling
		// this.
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					try {
						if (is != null) {

							File file = new File(
									Environment.getExternalStorageDirectory(),
									"melsarel.apk");
							fileOutputStream = new FileOutputStream(file);

							byte[] buf = new byte[1024];
							int ch = -1;
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
							}
						}
						fileOutputStream.flush();
					} finally {
						try {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						} finally {
							if (is != null) {
								is.close();
							}
						}
					}

					// Called only after both streams are closed, so the installer reads a complete
					// file.
					down();

				} catch (ClientProtocolException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}.start();
	}

	void down() {
		handler.post(new Runnable() {
			public void run() {
				// Runs on handler's thread, where the progress dialog can be dismissed.
				pBar.cancel();
				update();
			}
		});
	}

	void update() {
		// Must point at the same file name that downFile writes.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "melsarel.apk")),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
