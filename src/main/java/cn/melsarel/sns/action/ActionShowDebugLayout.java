/*
 * Provides a developer debug dialog whose buttons run maintenance and diagnostic actions through
 * one shared click listener. The constructor inflates the layout, anchors it at the bottom at
 * screen width and registers clickListener on the debug buttons, and the listener's switch picks
 * the action by view id. Actions reach the application object, system services or broadcasts
 * through the stored context. They log out, clear cached files, show profile details, time
 * database inserts on a worker thread, list process memory, broadcast simulated push messages and
 * show the subscriber id. Unlike the other dialogs here, a touch outside closes it.
 */
package cn.melsarel.sns.action;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.chat.MessageDB;
import cn.melsarel.sns.entity.response.MessageData;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.util.L;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 对话框弹出详细内容
 * 
 */
public class ActionShowDebugLayout {
	private Dialog dialog;
	private View shared_dialogView;
	private Window window;
	private WindowManager.LayoutParams lp;
	TextView dialog_share_title;//对话框内容
	Context context;
	public ActionShowDebugLayout(Context ctt) {
		// The context is kept because every debug action later reaches the application, system
		// services or broadcasts through it.
		context=ctt;
		shared_dialogView=((LayoutInflater)ctt.getSystemService("layout_inflater")).inflate(R.layout.dialog_debug,null);
		dialog=new Dialog(ctt,R.style.my_dialog);
		dialog.setContentView(shared_dialogView);
		window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		lp=window.getAttributes();
		lp.width=SysApplication.getInstance().getScreenWidth();
		window.setAttributes(lp);
		dialog_share_title=(TextView)dialog.findViewById(R.id.dialog_share_title);
		Button button=(Button)shared_dialogView.findViewById(R.id.dialog_shared_btn_cancle);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.debugBtn1).setOnClickListener(clickListener);//退出登陆
		dialog.findViewById(R.id.debugBtn2).setOnClickListener(clickListener);//清除所有缓存文件和IL的缓存文件
		dialog.findViewById(R.id.debugBtn3).setOnClickListener(clickListener);
		dialog.findViewById(R.id.debugBtn4).setOnClickListener(clickListener);//查看用户信息
		dialog.findViewById(R.id.debugBtn5).setOnClickListener(clickListener);//测试数据库插入的效率
		dialog.findViewById(R.id.debugBtn6).setOnClickListener(clickListener);//查看进程内存使用情况
        dialog.findViewById(R.id.debugBtn7).setOnClickListener(clickListener);
        dialog.findViewById(R.id.debugBtn8).setOnClickListener(clickListener);//模拟发送一个push
        dialog.findViewById(R.id.debugBtn9).setOnClickListener(clickListener);//模拟发送一个push
        dialog.findViewById(R.id.debugBtn10).setOnClickListener(clickListener);//查看IMSI
	}
	/**
	 * As a field initializer this is assigned before the constructor body runs, so the
	 * setOnClickListener calls there receive a non-null listener.
	 */
	View.OnClickListener clickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.debugBtn1:
				((SysApplication)context.getApplicationContext()).logout();
				((SysApplication)context.getApplicationContext()).showTip("操作完成");
				break;
			case R.id.debugBtn2:
				// The file clearing is posted to the current thread's looper, so it runs after
				// this click returns and the tip appears first. The image disc cache, by contrast,
				// is cleared right away.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						SysApplication ctt=(((SysApplication)context.getApplicationContext()));
						ctt.fileHelper.clearAllFile();
					}
				});
				((SysApplication)context.getApplicationContext()).showTip("正在删除文件，请稍后");
				ImageLoader.getInstance().clearDiscCache();
				break;
			case R.id.debugBtn4:
				// Joins the stored profile fields, login type and access token as CRLF-separated
				// "key:value" lines and shows them in one tip dialog.
				SysApplication ss=(SysApplication)context.getApplicationContext();
				UserProfile user=ss.storageManage.getUserProfile();
				StringBuffer sb=new StringBuffer("");
                sb.append("ID:"+user.userId+"\r\n");
                sb.append("nickName:"+user.nickName+"\r\n");
                sb.append("sex:"+user.sex+"\r\n");
                sb.append("growthLevel:"+user.growthLevel+"\r\n");
                sb.append("experience:"+user.experience+"\r\n");
                sb.append("signInfo:"+user.signInfo+"\r\n");
                sb.append("email:"+user.email+"\r\n");
				sb.append("登录方式:"+SysApplication.storageManage.getLoginType(context)+"\r\n");
				sb.append("操作密钥:"+SysApplication.storageManage.getAccessToken()+"\r\n");
				((SysApplication)context.getApplicationContext()).showTipDialog(context, sb.toString());
				break;
			case R.id.debugBtn5:
				// The work runs on its own thread because it writes 1000 rows: 500 through
				// saveByReflex, then 500 through save, with each batch timed separately.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						L.d("debug.db.创建DB：开始");
						MessageDB msgdb=((SysApplication)context.getApplicationContext()).getMessageDB();
						L.d("debug.db.创建DB：结束");
						int count=500;
						long s=System.currentTimeMillis();
						int i=0;
						for (i= 0; i < count; i++) {
							MessageData md=new MessageData();
							// Ids are drawn from 0 to 9999, so repeated ids can occur within and
							// across the two batches.
							md.id=(int) (Math.random()*10000);
							md.msgContent=Math.random()+"到事发地司法四谛法是点发送到发送到发送到发法师打发但事发时对发发呆是点发送到发到";
							md.addTime=1343241431;
							md.relationUserNick=""+Math.random();
							md.msgType=1;
							msgdb.saveByReflex(md);
						}
						long e=System.currentTimeMillis();
						// The average is in whole milliseconds: 1499 ms over 500 rows logs 2, and
						// per-row times under 1 ms log 0.
						L.d("debug.db.保存数据的平均耗时（反射插入）："+(e-s)/count);
						
						// s is reset so the second average measures only the save batch.
						s=System.currentTimeMillis();
						for (i= 0; i < count; i++) {
							MessageData md=new MessageData();
							md.id=(int) (Math.random()*10000);
							md.msgContent=Math.random()+"到事发地司法四谛法是点发送到发送到发送到发法师打发但事发时对发发呆是点发送到发到";
							md.addTime=1343241431;
							md.relationUserNick=""+Math.random();
							md.msgType=1;
							msgdb.save(md);
						}
						e=System.currentTimeMillis();
						L.d("debug.db.保存数据的平均耗时（手写插入）："+(e-s)/count);
						
					}
				}).start();;
				break;
			case R.id.debugBtn6:
				((SysApplication)context.getApplicationContext()).showTipDialog(context,getRunningAppProcessInfo());
				break;
			case R.id.debugBtn8:
				// Both push buttons send the same debug action with a "msg" string whose
				// msgContent is a random number from 0 to 9999, so repeated taps give
				// distinguishable messages. They differ only in id, type and nick.
				Intent intent1 = new Intent();
				intent1.setAction("cn.melsarel.sns.pushservice.debug");
				intent1.putExtra("msg", "{\"errcode\":0,\"errmsg\":\"\",result:{id:\"2\",type:\"2\",msgType:\"0\",noticeType:\"0\",userId:\"1\",relateionUserId:\"2\",relationUserNick:\"船长\",msgContent:\""+(int) (Math.random()*10000)+"\"}	}");
				context.sendBroadcast(intent1);
				break;
			case R.id.debugBtn9:
				Intent intent2 = new Intent();
				intent2.setAction("cn.melsarel.sns.pushservice.debug");
				intent2.putExtra("msg", "{\"errcode\":0,\"errmsg\":\"\",result:{id:\"3\",type:\"3\",msgType:\"0\",noticeType:\"0\",userId:\"1\",relateionUserId:\"2\",relationUserNick:\"西拉\",msgContent:\""+(int) (Math.random()*10000)+"\"}	}");
				context.sendBroadcast(intent2);
				break;
			case R.id.debugBtn10:
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				SysApplication.getInstance().showTip("imsi:"+tm.getSubscriberId());
				break;
			default:break;
			}
		}
	};
	/**
	 * Builds one entry per running process whose name contains any of five fixed substrings, with
	 * that process's Dalvik private dirty memory.
	 */
	private String getRunningAppProcessInfo() {
		StringBuffer sb=new StringBuffer("");
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcessesList = mActivityManager.getRunningAppProcesses(); 
		for (RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) { 
		int pid = runningAppProcessInfo.pid; 
		int uid = runningAppProcessInfo.uid; 
		String processName = runningAppProcessInfo.processName; 
		if(processName.contains("melsarel")||processName.contains("meilishuo")||processName.contains("mogujie")||processName.contains("myzaker")||processName.contains("tencent")){
			// getProcessMemoryInfo takes an array of pids, so each matching process is queried
			// alone with a one-element array and read at index 0.
			int[] pids = new int[1]; 
			pids[0] = pid;
			int memorySize = mActivityManager.getProcessMemoryInfo(pids)[0].dalvikPrivateDirty; 
			// dalvikPrivateDirty is in kilobytes, so dividing by 1024 gives megabytes: 20480
			// becomes "20.00MB". With the "#.00" pattern a value under 1 loses its leading zero,
			// so 512 gives ".50MB".
			sb.append("processName="+processName+"\r\n"+"memorySize="+new DecimalFormat("#.00").format(memorySize*1.0/1024)+"MB"+"\r\n\r\n");
		}
		}
		// Returns an empty string when no running process matches.
		return sb.toString();
		}
	public Dialog getShareDialog() {
		return dialog;
	}
	/**
	 * 设置 对话框的标题
	 * @param text 标题
	 */
	public ActionShowDebugLayout setTitle(String text){
		dialog_share_title.setText(text);
		return this;
	}
	public void show() {
		dialog.show();
	}

	public void hide() {
		// hide leaves the dialog attached so show can redisplay it; dismiss removes it.
		dialog.hide();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
