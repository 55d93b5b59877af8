/*
 * Acts as a trampoline for taps on push notifications. It reads msgType, addTime and a JSON param
 * string from the launching intent, starts the screen that matches the type, removes the stored
 * push record and closes itself. When no user is signed in (getMy(false) returns null), it
 * unregisters from push and opens the main tab screen instead. Types 7, 8 and 10 fall back to the
 * message list when their JSON id is missing or not positive.
 */
package cn.melsarel.sns.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.babyinfo.SetBabyActivity;
import cn.melsarel.sns.activity.chat.ChatActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.me.MyMessageActivity;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.playdetail.PlayDetailActivity;
import cn.melsarel.sns.activity.tab.MainActivityTab;
import cn.melsarel.sns.receiver.MessageReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;

import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This check runs before any extra is read, so a tap while signed out never reaches a
		// detail screen and never deletes the stored push record.
		if(((SysApplication) getApplication())
				.getMy(false) == null) {
			XGPushManager.unregisterPush(this);
			Intent it = new Intent(this, MainActivityTab.class);
			startActivity(it);
			finish();
			return;
		}
		
		int type = getIntent().getIntExtra("msgType", 0);
		long addTime = getIntent().getLongExtra("addTime", 0);
		String param = getIntent().getStringExtra("param");
		
		// The count of new messages is reset before the empty-data check, so every tap on a
		// notification clears it, even one whose data is rejected.
		MessageReceiver.mNewNum = 0;
		
		// A missing msgType defaults to 0 and a missing param to null. Either case closes the
		// activity without opening anything.
		if (type == 0 || param == null) {
			L.e("数据为空");
			finish();
			return;
		}
		// If parsing fails, json stays null. Only the branches for types 7, 8 and 10 test it for
		// null before reading from it.
		JSONObject json=null;
		try {
			json = new JSONObject(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		if (type == 0) {
			//系统消息
			Intent it = new Intent(this, MyMessageActivity.class);
			startActivity(it);
		} else if (type == 1) {
			Intent it = new Intent(this, PlayDetailActivity.class);
			it.putExtra("postId", JSONUtils.getInt(json, "postId", 0));
			startActivity(it);
		} else if (type == 2) {
			Intent it = new Intent(this, PlayDetailActivity.class);
			it.putExtra("postId", JSONUtils.getInt(json, "postId", 0));
			startActivity(it);
		} else if (type == 3) {
			Intent it = new Intent(this, PlayDetailActivity.class);
			it.putExtra("postId", JSONUtils.getInt(json, "postId", 0));
			startActivity(it);
		} else if (type == 4) {
			Intent it = new Intent(this, ChatActivity.class);
			it.putExtra("relationUserNick", JSONUtils.getString(json, "nick", ""));
			it.putExtra("relateionUserId", JSONUtils.getInt(json, "friendId", 0));
			startActivity(it);
		} else if (type == 5) {
			Intent it = new Intent(this, MyMessageActivity.class);
			startActivity(it);
		} else if (type == 6) {
			Intent it = new Intent(this, MyMessageActivity.class);
			startActivity(it);
		} else if (type == 7) {
			// The value stays -1 when json is null or has no int relationId. Any id of 0 or below
			// opens the message list instead of the organize detail.
			int relationId = -1;
			if (json != null) {
				try {
					relationId = json.getInt("relationId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Intent it = new Intent();
			if(relationId > 0) {
				it.setClass(this, MyOrganizeDetialActivity.class);
				it.putExtra("comeFrom", 3);
				it.putExtra("activityId", relationId);
				it.putExtra("kind", "organ");
				startActivity(it);
			} else {
				it.setClass(this, MyMessageActivity.class);
				startActivity(it);
			}
		} else if (type == 8) {
			// This uses the same fallback as type 7, but reads the activityId key and passes kind
			// "titbits" instead of "organ".
			int activityId = -1;
			if (json != null) {
				try {
					activityId = json.getInt("activityId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Intent it = new Intent();
			if(activityId > 0) {
				it.setClass(this, MyOrganizeDetialActivity.class);
				it.putExtra("activityId", activityId);
				it.putExtra("comeFrom", 3);
				it.putExtra("kind", "titbits");
				startActivity(it);
			} else {
				it.setClass(this, MyMessageActivity.class);
				startActivity(it);
			}
		} else if (type == 9) {
			//修改宝宝信息
			Intent it = new Intent(this, SetBabyActivity.class);
			it.putExtra("headImgLocal", new int[2]);
			startActivity(it);
		} else if (type == 10) {
			
			// Only a positive relationId opens the game detail, passed as gameTutorialsId.
			// Otherwise the message list opens.
			int relationId = -1;
			if (json != null) {
				try {
					relationId = json.getInt("relationId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Intent it = new Intent();
			if(relationId > 0) {
				it.setClass(this, GameDetailActivity2.class);
				it.putExtra("gameTutorialsId", relationId);
				startActivity(it);
			} else {
				it.setClass(this, MyMessageActivity.class);
				startActivity(it);
			}
			
		}
		// Stored push records are deleted by their addTime. A value of 0, meaning the extra was
		// absent, skips the delete.
		if(addTime > 0) {
			SysApplication.getInstance().getPushMessageDB().delete(addTime);
		}
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent. Routing happens only in
		// onCreate, so a reused instance only logs here.
		setIntent(intent);
		int type = intent.getIntExtra("type", 0);
		L.d("type:2:" + type);
	}
}
