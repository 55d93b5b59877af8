/*
 * Shows the signed-in user's babies as a list and opens the baby editor to add or change one. On
 * create it asks the common database to sync the user profile. The reply comes back through the
 * handler, or the cached copy is used instead, and the result is parsed into BabyInfo rows that
 * CommonViewGroup draws through this activity's item callbacks. Clicking a row, or the add button,
 * opens BabyInfoActivity with request code 120, and a RESULT_OK return reloads the profile.
 */
package cn.melsarel.sns.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.babyinfo.BabyInfoActivity;
import cn.melsarel.sns.entity.response.BabyInfo;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.entity.vo.CommonData;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;

import java.util.List;

import org.json.JSONObject;

public class SettingMyBabyActivity extends BaseActivity implements
		CommonViewGroup.ItemViewListener {
	final int MsgId_loadProfile = 104;

	private Context context;
	private LinearLayout viewgroupWrap;
	private CommonViewGroup commonViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The context is set before super.onCreate, so the click listeners and item inflation
		// created later can use it.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_baby);
		findViewById();
		setListener();
		init();
		super.getActionHeadMenu().setMentuRight(R.drawable.icon_menu_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent its = new Intent();

				its.setClass(context, BabyInfoActivity.class);
				// Adding and editing both use request code 120, so onActivityResult reloads the
				// list after either one succeeds.
				startActivityForResult(its, 120);
			}
		});
		getActionHeadMenu().setTitle("我的宝宝");
	}

	private void findViewById() {

		viewgroupWrap = (LinearLayout) findViewById(R.id.user_info_viewgroup_wrap);
		// The group is built in code and added to the wrapper from the layout; this activity is
		// its item listener, so it is asked for every row view.
		commonViewGroup = new CommonViewGroup(this, 1,mScreenWidth,mScreenHeight);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		viewgroupWrap.addView(commonViewGroup, lp);

		commonViewGroup.setItemViewListener(this);

	}

	private void setListener() {

	}

	private void init() {
		loadProfile();

	}

	public void loadProfile() {
		// The loading indicator stays up until MyHandler receives message 5023, which hides it.
		getActionShowLoading().show();
		SysApplication.getInstance().getCommonDB()
				.syncUserProfile(handler);
	}

	/**
	 * 解析数据并于view绑定
	 */
	public void getDataFromDB() {
		CommonData commonData = SysApplication.getInstance().getCommonDB()
				.getUserProfile();
		if (commonData != null) {
			resolveJsonToView(commonData.data);
		}
	}

	/**
	 * The profile JSON is read from the "userProfile" key. If res is null or that key is missing,
	 * the view is left unchanged. A non-empty baby list shows the wrapper and reloads the group
	 * after a reset; an empty or null list hides the wrapper and shows a tip asking the user to
	 * add baby info.
	 */
	public void resolveJsonToView(String res) {
		if (res != null) {
			JSONObject profileJSON = JSONUtils.getJSONObject(res, "userProfile",
					null);
			if (profileJSON != null) {
				UserProfile userProfile = UserProfile.get(profileJSON);

				List<BabyInfo> list = userProfile.getBabyInfo();
				if (list != null && list.size() > 0) {
					viewgroupWrap.setVisibility(View.VISIBLE);
					commonViewGroup.reset();
					commonViewGroup.loadList(list);

				} else {
					viewgroupWrap.setVisibility(View.GONE);
					showTip("亲，请添加您的宝宝信息！");
				}
			}
		}

	}

	/**
	 * It is created with the no-argument constructor as a field, so it binds to the looper of the
	 * thread that builds the activity, and the view updates run there.
	 */
	class MyHandler extends Handler {
		/* 默认的构造函数 */
		public MyHandler() {
		}

		/* 这是另外一种构造函数 */
		public MyHandler(Looper L) {
			super(L);
		}

		/* 子类必须重写此函数，接收数据 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 5023 is handled; any other message is ignored and leaves the loading
			// indicator showing.
			case 5023:
				getActionShowLoading().hide();
				if (msg.obj != null) {
					resolveJsonToView(msg.obj.toString());
				} else {
					getDataFromDB();
				}
				break;
			default:
				break;
			}
		}
	}

	Handler handler = new MyHandler();

	@Override
	public void itemViewClick(View itemView, int index) {
		// The tag is the BabyInfo set in itemInitViewAndReturn; a row built with null data has no
		// tag, so only the tip is shown.
		if (itemView.getTag() != null) {
			Intent its = new Intent();
			its.putExtra("data", (BabyInfo) itemView.getTag());
			its.setClass(context, BabyInfoActivity.class);
			startActivityForResult(its, 120);
		} else {
			showTip("获取不到数据，请返回重试");
		}

	}

	@Override
	public View itemInitViewAndReturn(View itemView, Object data,
			int columnWidth, int dataSize, int itemIndex) {
		// The recycled itemView that is passed in is ignored and a new row is inflated on every
		// call.
		itemView = LayoutInflater.from(context).inflate(
				R.layout.activity_userinfo_item, null);
		RemoteImageView headIV = (RemoteImageView) itemView
				.findViewById(R.id.userinfo_item_head_iv);
		TextView nameTV = (TextView) itemView
				.findViewById(R.id.userinfo_item_name);
		TextView sexTV = (TextView) itemView
				.findViewById(R.id.userinfo_item_sex);
		TextView birthdayTV = (TextView) itemView
				.findViewById(R.id.userinfo_item_birthday);

		if (data != null) {
			BabyInfo d = (BabyInfo) data;
			headIV.setImage("http://m.photos.example/" + d.headImageUrl, 1, true);
			nameTV.setText(d.babyNickname);
			sexTV.setText(d.getBabySex());
			birthdayTV.setText(d.babyBirthday);
			itemView.setTag(data);
		} 
		// The divider is shown on every row but the last; for example, with dataSize 3, rows 0 and
		// 1 get it and row 2 does not.
		if(itemIndex<dataSize-1){
			itemView.findViewById(R.id.melsarel_line).setVisibility(View.VISIBLE);
		}
		return itemView;
	}

	@Override
	public void itemInitWidth(View itemView, int columnWidth, int dataSize,
			int itemIndex) {
		LinearLayout userinfo_wrap = (LinearLayout) itemView
				.findViewById(R.id.userinfo_wrap);
		ViewGroup.LayoutParams lp = userinfo_wrap.getLayoutParams();
		// The wrap is resized only when it already has layout params; otherwise its width is left
		// as inflated.
		if (lp != null) {
			lp.width = columnWidth;
		}
	}

	public enum AlterImgType {
		HeadImg, CoverImg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Intent its = new Intent();
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes fall through without a reload.
		switch (requestCode) {
		case 120:
			if (resultCode == RESULT_OK) {
				loadProfile();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page-statistics calls are paired with the activity's resume and pause.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
