/*
 * Foreground-visible download service that fetches a package from the URL passed in the
 * "Key_Down_Url" extra, shows progress in a custom notification, and opens the installer when the
 * download reaches 100%. On WiFi the download starts at once; on other networks a system-level
 * dialog asks first. The notification's stop and pause buttons send broadcasts to this service's
 * own receiver, which updates isRun, and that flag is checked by the download loop. count and
 * percentage2 live on the service rather than on each task, so a restarted UpdateTask resumes from
 * the bytes already written instead of starting over.
 */
package cn.melsarel.sns.activity.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.RemoteViews;

import cn.melsarel.sns.R;
import cn.melsarel.sns.util.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {


	private static final String TAG = "UpdateService";
	/**
	 * Read by the download loop on every chunk; the receiver sets it from each broadcast's "isRun"
	 * extra, so a pause or stop ends the current read loop.
	 */
	private boolean isRun = true;
	private boolean isPause = false;
	private NotificationManager manager;
	private PendingIntent pending_stop;
	private PendingIntent pending_pause;
	private Intent intent_stop;
	private Intent intent_pause;
	private Notification notification;
	private RemoteViews update_view;
	private String down_url;
	private MyBroadcastReceiver receiver;
	private String message;
	/**
	 * Bytes written so far. It survives across UpdateTask runs, which is what lets a restart skip
	 * that many bytes and append to the file.
	 */
	private int count = 0;
	/**
	 * Next whole percent to publish, from 0 to 100. Reaching 100 is what triggers the finished
	 * notification and the installer.
	 */
	private int percentage2 = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		L.d(TAG, "onStart");
		// Guarded so repeated starts do not register a second receiver for the same action.
		if (receiver == null) {
			receiver = new MyBroadcastReceiver();
			IntentFilter filter = new IntentFilter("cn.com.example.melsarel.notion.recitver");
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		L.d(TAG, "onDestroy");
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.d(TAG, "onStartCommand");
		if (intent != null && intent.getExtras() !=null) {
			this.down_url = intent.getStringExtra("Key_Down_Url");
			// Only WiFi starts the download directly; mobile data or no connection goes through
			// the confirmation dialog.
			if (whatNet()) {
				new UpdateTask().execute(down_url);
			} else {
				createDialog();
			}
		}else{
			L.e(TAG, "onStartCommand-获取URL出错");
		}
		return super.onStartCommand(intent, flags, startId);
	}


	private void PasueNotification(){
		//如果暂停，则重新开始下载
		if(isPause){
			intent_pause.putExtra("message", "restart");
			intent_pause.putExtra("isRun", true);
			update_view.setTextViewText(R.id.notify_softupdate_btn_pause, "开始");
		}else{
			//如果没暂停，则暂停下载
			intent_pause.putExtra("message", "pause");
			intent_pause.putExtra("isRun", false);
			update_view.setTextViewText(R.id.notify_softupdate_btn_pause, "暂停");
		}
		// Request code 2 together with FLAG_UPDATE_CURRENT replaces the extras of the existing
		// pause PendingIntent, so the same button alternates between pause and restart. The stop
		// button uses code 1 and stays separate.
		pending_pause = PendingIntent.getBroadcast(getApplicationContext(), 2, intent_pause, PendingIntent.FLAG_UPDATE_CURRENT);
		update_view.setOnClickPendingIntent(R.id.notify_softupdate_btn_pause, pending_pause);
		update_view.setProgressBar(R.id.notify_softupdate_progressbar, 100, percentage2, false);
		notification.contentView = update_view;
		manager.notify(R.layout.service_notification_update, notification);		
	}
	
	private void LastNotification(){
		//下载完成时取消通知并启动安装
		if(percentage2 == 100){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"melsarel.apk")),"application/vnd.android.package-archive");
			// NEW_TASK is required when starting an activity from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			manager.cancel(R.layout.service_notification_update);
			stopSelf();
			getApplicationContext().startActivity(intent);
		}
	}

	void createNotification() {
		manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.tickerText = "玩出品升级中";
		update_view = new RemoteViews(getPackageName(),R.layout.service_notification_update);
		update_view.setTextViewText(R.id.notify_softupdate_percent, "0%");
		// Both buttons broadcast to the same action that onStart registered the receiver for; only
		// the "message" and "isRun" extras tell them apart.
		intent_stop = new Intent("cn.com.example.melsarel.notion.recitver");
		intent_stop.putExtra("message", "stop");
		intent_stop.putExtra("isRun", false);
		intent_pause = new Intent("cn.com.example.melsarel.notion.recitver");
		intent_pause.putExtra("message", "pause");
		intent_pause.putExtra("isRun", false);
		pending_stop = PendingIntent.getBroadcast(getApplicationContext(), 1, intent_stop, 0);
		pending_pause = PendingIntent.getBroadcast(getApplicationContext(), 2, intent_pause, PendingIntent.FLAG_UPDATE_CURRENT);
		update_view.setOnClickPendingIntent(R.id.notify_softupdate_btn_stop, pending_stop);
		update_view.setOnClickPendingIntent(R.id.notify_softupdate_btn_pause, pending_pause);
		update_view.setProgressBar(R.id.notify_softupdate_progressbar, 100, 0, false);

		notification.contentView = update_view;
		manager.notify(R.layout.service_notification_update, notification);
	}
	
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"melsarel.apk")),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public boolean whatNet() {
		// 获得连接管理服务
		ConnectivityManager manager = (ConnectivityManager) this
				  .getSystemService(CONNECTIVITY_SERVICE);
		// 返回当前网络连接状态,如果状态丢失,会返回null;
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null NetworkInfo means no active connection, so it is treated the same as mobile data.
		if (info != null) {
		  // 判断网络类型是否是WIFI
		  if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			  return true;
		  } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			  return false;
		  }   
		} 
		
		return false;
	}
	
	//非WIFI状态下所弹出的对话框
	public void createDialog(){
		// The builder uses the application context, so the window type below is set to a system
		// alert, letting it appear without an activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext())
		.setTitle("网络提示")
		.setMessage("当前网络为非WIFI状态，您是否继续下载")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing to download on a non-WiFi network starts the same task used on WiFi.
				new UpdateTask().execute(down_url);
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		//以系统级窗口显示对话框
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			L.d(TAG, "我收到通知了。。。。");
			if(intent != null){
	            // Every broadcast overwrites isRun before the message is checked: pause clears it,
	            // which stops the running loop, and restart sets it again before the new task
	            // begins.
	            isRun = intent.getExtras().getBoolean("isRun");
	            message = intent.getExtras().getString("message");
	            L.d(TAG, "message:" + message);
	            if(message != null){
	            	//如果接收到停止下载的通知则停止下载
		            if(message.equals("stop")){
		            	manager.cancel(R.layout.service_notification_update);
		            	stopSelf();
		            	
		            //如果接收到暂停下载的通知则暂停下载
		            }else if(message.equals("pause")){
		            	isPause = true;
		            	PasueNotification();
		            //如果接收到重新开始下载的通知，则重新开始下载
		            }else if(message.equals("restart")){
		            	isPause = false;
		            	// The new task resumes from count. onPreExecute skips creating the
		            	// notification when progress is above 0, so the existing one is reused.
		            	new UpdateTask().execute(down_url);
		            	PasueNotification();
		            }	            	
	            }
			}
		}
	}
	

	class UpdateTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a download that has not published any progress builds a fresh notification;
			// resumed tasks keep the current one.
			if(percentage2 == 0){
				createNotification();
			}

		}

		@Override
		protected Boolean doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			HttpResponse response;
			InputStream is = null;
			RandomAccessFile file = null;
			try {
				response = client.execute(get);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					L.e(TAG, "连接成功");

					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					L.e(TAG, "length:" + length);
					is = entity.getContent();

					String path = Environment.getExternalStorageDirectory()+ File.separator + "melsarel.apk";

					// A fresh download deletes any old file so that leftover bytes cannot survive
					// past the new end. Resumed runs keep the partial file.
					if (count == 0) {
						File file2 = new File(path);
						if (file2.exists()) {
							file2.delete();
						}
					}

					file = new RandomAccessFile(path, "rw");

					if (is != null) {
						// 跳过已下载的部分，从断点继续
						long skip = count;
						// Discards the first count bytes of the new response so that the stream
						// lines up with the file position set by seek.
						while (skip > 0) {
							long k = is.skip(skip);
							skip -= k;
						}

						file.seek(count);

						byte[] buf = new byte[1024];

						int ch = -1;
						while (isRun) {
							ch = is.read(buf);
							if (ch != -1) {
								file.write(buf, 0, ch);
								count += ch;

								// Example: length 2000 and the first 1024-byte chunk give f =
								// 51.2; the value 0 is published and percentage2 becomes 1. The
								// counter advances at most one step per chunk.
								double f = count / (length * 1.0) * 100;
								if (f > percentage2) {
									this.onProgressUpdate(percentage2);
									percentage2++;
								}
								// Stops once the expected length has been written; a server that
								// omits the length gives -1, so the loop instead ends when the
								// stream ends.
								if (count == length) {
									break;
								}
							} else {
								break;
							}
						}
					}

					if (file != null) {
						file.close();
					}
				} else {
					L.e(TAG, "连接失败");
					// Any non-200 status ends the service without writing to the file.
					stopSelf();
				}
			} catch (Exception e) {
				e.printStackTrace();
				stopSelf();
			} finally {
				try {
					if (file != null) {
						file.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Shutting down the connection manager releases the HTTP connection on every path,
				// including after a pause.
				client.getConnectionManager().shutdown();
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			update_view.setProgressBar(R.id.notify_softupdate_progressbar, 100,
					values[0], false);
			update_view.setTextViewText(R.id.notify_softupdate_percent, values[0]+"%");
			notification.contentView = update_view;
			manager.notify(R.layout.service_notification_update, notification);

		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A paused or stopped task ends with percentage2 below 100, so nothing here runs and
			// the partial file is kept for a restart.
			if (percentage2 == 100) {
				update_view.setProgressBar(R.id.notify_softupdate_progressbar, 100,
						100, false);
				update_view.setTextViewText(R.id.notify_softupdate_percent, "100%");
				update_view.setTextViewText(R.id.notify_softupdate_title, "玩出品已下载完成");

				notification.contentView = update_view;
				manager.notify(R.layout.service_notification_update, notification);
				L.d(TAG, "我执行完了:" + count);
				LastNotification();
			}
		}
	}
}
