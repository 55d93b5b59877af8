/*
 * Shows a play-type topic. On creation it builds the header from specialData, binds a
 * PlaySpecialAdapter to dataList, and starts loading the topic's entries through handler. The
 * handler refreshes dataList when the response has entries, then requests related topics with
 * getRelation. That response also arrives at handler and, when it has entries, is turned into a
 * list footer by initFootView. Tapping a row's check text opens the game detail screen for that
 * row's entry.
 */
package cn.melsarel.sns.activity.special;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.organize.OrganizeListActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.PlaySpecialData;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PlaySpecialActivity extends BaseSpecialActivity {
	private String TAG = "PlaySpecialActivity";
	private PlaySpecialAdapter adapter;
	private ArrayList<PlaySpecialData> dataList;
	/**
	 * Message id for the related-topics response, which handler tells apart from MSGID_LOAD_DATA.
	 */
	private final int MSGID_LOAD_RELATION = 12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTilte("玩法专题");
		initListHeadView(this.specialData);
		dataList = new ArrayList<PlaySpecialData>();
		// The adapter keeps this same list object, so the handler refills it in place rather than
		// replacing it.
		adapter = new PlaySpecialAdapter( PlaySpecialActivity.this,dataList);
		adapter.setOnCheckTextClickListener(checkTextClickListener);
		initListView(adapter);
		startLoad(specialData.id, handler);
	}
	
	@Override
	protected int getClassNum() {
		return Constant.ClassNameNum.playSpeicalDetial;
	}

	private void initFootView(ArrayList<SpecialData> relationList){
		LinearLayout footView = (LinearLayout) getLayoutInflater().inflate(R.layout.base_special_list_foot, null);
		int size = relationList.size();
		// Margins and padding below are this value times a fixed factor.
		int de = mSysApplication.getDensityDpiInt();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = de*10;
		layoutParams.leftMargin = de*15;
		layoutParams.rightMargin = de*15;
		LinearLayout.LayoutParams layoutParamsForLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
		layoutParamsForLine.topMargin = de*5;
		layoutParamsForLine.leftMargin = de*15;
		layoutParamsForLine.rightMargin = de*15;
		for (int i = 0; i < size; i++) {
			TextView textView = new TextView(this);
			textView.setTextSize(16);
			textView.setTextColor(getResources().getColor(R.color.gray1));
			textView.setPadding(0, de*8, 0, de*8);
			// Entries go after the layout's first two children, alternating text and divider: i=0
			// puts the text at 2 and its line at 3, and i=1 at 4 and 5. The inflated layout
			// therefore needs at least two children, or addView throws for an out-of-range index.
			footView.addView(textView,i*2+2,layoutParams);
			textView.setText(relationList.get(i).albumName);
			View line = new View(this);
			line.setBackgroundColor(getResources().getColor(R.color.gray5));
			footView.addView(line,i*2+3,layoutParamsForLine);
		}
		// The nearby entry in the footer opens the organizer list.
		footView.findViewById(R.id.base_special_list_foot_nearby_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PlaySpecialActivity.this, OrganizeListActivity.class));
			}
		});
		setListFootView(footView);
	}
	
	private void getRelation(){
		Map<String, String> map = new HashMap<String, String>();
		// The topic id is sent as the albumId parameter.
		map.put("albumId", specialData.id + "");
		SysApplication.httpHelper.getHtmlByThread(Href.getPlaySpecialDetiaRelation(),map,true,"utf-8", handler,MSGID_LOAD_RELATION);
	}
	public BaseSpecialAdapter.OnCheckTextClickListener checkTextClickListener = new BaseSpecialAdapter.OnCheckTextClickListener() {
		@Override
		public void checkTextClick(View view) {
			// The tag is the PlaySpecialData that PlaySpecialAdapter set on this row's check text.
			PlaySpecialData specialData = (PlaySpecialData) view.getTag();
			Intent it = new Intent();
			it.putExtra("gameTutorialsId", specialData.gameTutorialsId);
			it.putExtra("isAnim", false);
			it.setClass(PlaySpecialActivity.this, GameDetailActivity2.class);
			startActivity(it);
			overridePendingTransition(R.anim.anim_activity_in, 0);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			JSONArray list;
			// -11111111 is the default for a missing errcode, so only an explicit 0 counts as
			// success.
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);
			switch (msg.what) {
			case MSGID_LOAD_RELATION:
				L.d(TAG, "返回PlaySpecialRelation:" + res);
				if(errcode==0){
					list = JSONUtils.getJSONArray(res, "list", null);
					if (list != null && list.length() > 0) {
						// The footer is built only when the response holds a non-empty list;
						// otherwise no footer is set.
						initFootView(SpecialData.getPlaySpecialList(list));
					}
				}
				break;
			case MSGID_LOAD_DATA:
				L.d(TAG, "返回PlaySpecialDetial:" + res);
				// The relation request is sent on every detail response, before its errcode is
				// checked and whatever that code is.
				getRelation();
				if(errcode==0){
					list = JSONUtils.getJSONArray(res, "list", null);
					// An empty or missing list leaves the earlier rows on screen.
					if (list != null && list.length() > 0) {
						dataList.clear();
						dataList.addAll(BaseData.getDateList(list,PlaySpecialData.class));
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
