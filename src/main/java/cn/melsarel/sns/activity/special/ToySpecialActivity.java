/*
 * Shows a toy topic list with prices, loaded through handler into dataList, and opens each toy's
 * shop page when its check text is tapped. The tap first tries an external app by rewriting the
 * shop URL's scheme. If no activity can take that intent, it falls back to the in-app web view
 * with the plain URL.
 */
package cn.melsarel.sns.activity.special;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.ToySpecialData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONArray;

public class ToySpecialActivity extends BaseSpecialActivity {
	private String TAG = "ToySpecialActivity";
	private ToySpecialAdapter adapter;
	private ArrayList<ToySpecialData> dataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTilte("玩具专题");
		initListHeadView(this.specialData);
		dataList = new ArrayList<>();
		adapter = new ToySpecialAdapter(ToySpecialActivity.this,dataList);
		initListView(adapter);
		startLoad(specialData.id, handler);
		// This is set after startLoad and initListView; the order still works because the base
		// adapter reads the listener only at click time.
		adapter.setOnCheckTextClickListener(onCheckTextClickListener);
	}
	
	
	@Override
	protected int getClassNum() {
		return Constant.ClassNameNum.toySpecialDeital;
	}



	BaseSpecialAdapter.OnCheckTextClickListener onCheckTextClickListener = new BaseSpecialAdapter.OnCheckTextClickListener() {
		@Override
		public void checkTextClick(View view) {
			ToySpecialData toyData = (ToySpecialData) view.getTag();
			String taobaoUrl = "";
			// toyTaobaoUrl wins over toyTaobaoCustomersUrl; if both are blank, the URL stays
			// empty.
			if(!StringUtils.isBlank(toyData.toyTaobaoUrl)){
				taobaoUrl = toyData.toyTaobaoUrl;
			}else if(!StringUtils.isBlank(toyData.toyTaobaoCustomersUrl)){
				taobaoUrl = toyData.toyTaobaoCustomersUrl;
			}

			// Only the first http or https is replaced, which turns the web URL into the app's
			// scheme and keeps the rest. Any other string gets the scheme prefix added, so an
			// empty one becomes just the prefix.
			if(taobaoUrl.startsWith("http:")){
				taobaoUrl= taobaoUrl.replaceFirst("http","taobao");
			}else if(taobaoUrl.startsWith("https:")){
				taobaoUrl = taobaoUrl.replaceFirst("https", "taobao");
			}else{
				taobaoUrl = "taobao://"+taobaoUrl.replaceFirst("http", "taobao");
			}
			if(taobaoUrl!=null) {
				Uri content_url = Uri.parse(taobaoUrl);
				Intent intent = new Intent();

				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Intent it = new Intent();
					it.setClass(context, CommonWebViewActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if(!StringUtils.isBlank(toyData.toyTaobaoUrl)){
						it.putExtra("url", toyData.toyTaobaoUrl);
					}else if(!StringUtils.isBlank(toyData.toyTaobaoCustomersUrl)){
						it.putExtra("url", toyData.toyTaobaoCustomersUrl);
					}
					it.putExtra("title", toyData.toyTitle);
					it.putExtra("comeFrom", "productDetail");
					startActivity(it);
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			JSONArray list;
			L.d(TAG, "返回PlaySpecialDetial:" + res);
			switch (msg.what) {
			case MSGID_LOAD_DATA:
				// A missing errcode reads as -11111111, so only 0 passes. An empty list keeps the
				// current rows.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if(errcode==0){
					list = JSONUtils.getJSONArray(res, "list", null);
					if (list != null && list.length() > 0) {
						dataList.clear();
						dataList.addAll(BaseData.getDateList(list,ToySpecialData.class));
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
