/*
 * Shows one group's members in an AddFriendViewGroup, with a button that opens
 * OrganizeThemeActivity for the group. The group id, title and creator come from intent extras. On
 * the first window focus the member list is fetched in pages of 30, and each page is appended both
 * to the view group and to groupMenDataList, which must stay aligned with the member items.
 * Picking friends under request code 1081 appends members the same way. A confirmed delete removes
 * an item from both. On back, the member count and whether the group avatar must be regenerated
 * are returned to the caller.
 */
package cn.melsarel.sns.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.organizePublish.OrganizeThemeActivity;
import cn.melsarel.sns.activity.write.ItemType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.GroupMenData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GroupActivity extends BaseActivity {

	private String TAG = "GroupActivity";
	// 布局
	private ScrollView scrollview;
	private LinearLayout parentView;
	private Button button;
	private AddFriendViewGroup addFriendViewGroup;

	private String title = "";
	/**
	 * -1 is the value the launch button treats as an invalid group id, logging instead of opening
	 * OrganizeThemeActivity.
	 */
	private int groupId = -1,
			createUser = -1;
	/**
	 * Kept in the same order as the member items in addFriendViewGroup, so a view index maps to
	 * list position index - 1 in both the delete request and the delete response.
	 */
	private ArrayList<GroupMenData> groupMenDataList; // 存放组内成员的数据

	/** 获取组的详情信息 */
	private final int handler_getGroupDetial = 1;
	/** 删除组内成员 */
	private final int handler_deleteMenFromGroup = 2;


	/**
	 * One shared instance serves every member-page request, including follow-up pages; each delete
	 * request gets its own instance instead.
	 */
	private HttpHandler httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		scrollview = new ScrollView(this);
		scrollview.setBackgroundColor(getResources().getColor(R.color.sns_bg));

		// scrollview -> parentView -> headView + addFriendViewGroup + button
		parentView = new LinearLayout(this);
		parentView.setOrientation(LinearLayout.VERTICAL);
		
		View headView = getLayout(R.layout.inc_head_title);
		parentView.addView(headView);

		addFriendViewGroup = new AddFriendViewGroup(context);
		LinearLayout.LayoutParams addViewParams = new LinearLayout.LayoutParams(mSysApplication.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
		parentView.addView(addFriendViewGroup, addViewParams);

		button = new Button(this);
		button.setText("发起活动");
		button.setTextColor(android.graphics.Color.WHITE);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		int margin10dp = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_10dp);
		button.setPadding(0, margin10dp, 0, margin10dp);
		button.setBackgroundResource(R.drawable.login_btn_submit);

		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParams.setMargins(margin10dp, margin10dp, margin10dp, margin10dp);
		parentView.addView(button, btnParams);

		scrollview.addView(parentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(scrollview);

		Bundle bundle = getIntent().getExtras();
		// getExtras() is read without a null check, so the launching intent must carry groupId,
		// title and createUser.
		groupId = bundle.getInt("groupId");
		title = StringUtils.deleteLastComma(bundle.getString("title"));
		createUser = bundle.getInt("createUser");
		
		ActionInitHeadMenu init = new ActionInitHeadMenu(this, title);
		init.setMentuLeftDefault();
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			if(groupId !=-1){
				Intent intent = new Intent(GroupActivity.this,OrganizeThemeActivity.class);
				intent.putExtra("groupId", groupId);//这个是群id
                startActivity(intent);
			}else{
				L.d(TAG, "groupId 异常");
			}
				
			}
		});

		groupMenDataList = new ArrayList<GroupMenData>();

		addFriendViewGroup.initData(mSysApplication.getScreenWidth(), mSysApplication.getScreenWidth(), mSysApplication.getDensityDpiInt() * 10,
				mSysApplication.getDensityDpiInt() * 20, 4);
		addFriendViewGroup.setItemClickListener(itemClickListener);
	}

	private boolean isFristShow = true;
	/**
	 * Number of the last page requested; the handler increments it before each follow-up request.
	 */
	private int groupPageNumber = 1;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Focus can be gained many times, but the member fetch must run only once, or the
			// pages would be appended to the view group and list again.
			if (isFristShow) {
				isFristShow = false;
				// The view group is told the viewer is not the creator before addButton runs.
				if (createUser != mSysApplication.getMyUserId()) {
					addFriendViewGroup.setIsYouCreated(false);
				}
				//添加按钮
				addFriendViewGroup.addButton();
				//获取组内成员
				Map<String, String> mapParms = new HashMap<String, String>();
				mapParms.put("access_token", Href.getAccessToken());
				mapParms.put("groupId", groupId + "");
				mapParms.put("pageSize", "30");
				mapParms.put("pageNumber", groupPageNumber + "");
				// Page 1 of size 30 is requested here; each full page that comes back requests the next one.
				SysApplication.httpHelper.getHtmlByThread(Href.getGroupDetial(), mapParms, true, "utf-8", getHttpHandler(), handler_getGroupDetial);
		                
			}
		}
	}

	/**
	 * Created on first use from the UI thread, so the no-argument Handler constructor binds it to
	 * the main looper and page responses can touch the views.
	 */
	private HttpHandler getHttpHandler() {
		if (httpHandler == null) {
			httpHandler = new HttpHandler();
		}
		return httpHandler;
	}

	private AddFriendViewGroup.ItemClickListener itemClickListener = new AddFriendViewGroup.ItemClickListener() {
		@Override
		public void postItemClick(View view, int position) {
			// The item view's tag says whether the add button or a delete control was tapped;
			// other tags are ignored.
			ItemType tag = (ItemType) view.getTag();
			if (tag == ItemType.BUTTON) {
				// 进入好友列表
				Intent intent = new Intent(GroupActivity.this, FriendListActivity.class);
				intent.putExtra("comeFrom", "addFriendToGroup");
				intent.putExtra("groupId", groupId);
				if (groupMenDataList != null) {
					// Passing the current members lets the friend list know who is already in the
					// group.
					intent.putExtra("groupMenDataList", groupMenDataList);
				}
				// 1081 is matched in onActivityResult, which appends the members returned by the
				// friend list.
				startActivityForResult(intent, 1081);
			} else if (tag == ItemType.DELETE) {
				// The delete control sits two levels below the member item, so its grandparent is
				// the view the group indexes. For example, index 3 selects
				// groupMenDataList.get(2).
				int del_index = addFriendViewGroup.getIndex((View) view.getParent().getParent());
				L.d(TAG, "del_index:" + del_index);
				// 向服务器提交要删除的人
				Map<String, String> mapParms = new HashMap<String, String>();
				mapParms.put("access_token", Href.getAccessToken());
				mapParms.put("groupId", groupId + "");
				mapParms.put("memberUserId[]", groupMenDataList.get(del_index - 1).userId + "");
				// A fresh handler holds the tapped delete view, so the response can locate and
				// remove that same item.
				SysApplication.httpHelper.getHtmlByThread(Href.getDeleteGroupMem(), mapParms, true, "utf-8", new HttpHandler(view), handler_deleteMenFromGroup);
			}
		}
	};

	/**
	 * Handles responses for both request kinds, switching on msg.what; msg.obj is expected to be
	 * the response body as a String.
	 */
	class HttpHandler extends Handler {
		private View view;

		public HttpHandler(Looper looper) {
			super(looper);
		}

		public HttpHandler(View v) {
			this.view = v;
		}

		public HttpHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String res = (String) msg.obj;

			L.d(TAG, "返回数据res：" + res);
			// 解析返回码
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);

			switch (msg.what) {
			case handler_getGroupDetial: {
				if (errcode == 0) {
					JSONArray array = JSONUtils.getJSONArray(res, "list", new JSONArray());
					if (array != null && array.length() > 0) {
						List<GroupMenData> infos = BaseData.getDateList(array, GroupMenData.class);
						addFriendViewGroup.loadList(infos);
						groupMenDataList.addAll(infos);
						// Sixty-five members take three requests: 30, 30, then 5, which stops the
						// chain. Exactly 60 members cause a third request whose empty list fails
						// the length check, so nothing is added.
						if (array.length() >= 30) {
							Map<String, String> mapParms = new HashMap<String, String>();
							mapParms.put("access_token", Href.getAccessToken());
							mapParms.put("groupId", groupId + "");
							mapParms.put("pageSize", "30");
							mapParms.put("pageNumber", ++groupPageNumber + "");
							SysApplication.httpHelper.getHtmlByThread(Href.getGroupDetial(), mapParms, true, "utf-8", getHttpHandler(), handler_getGroupDetial);
						}
					}
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					if (errcode != -11111111) {
						showTip(ErrcodeInfo.get(errcode));
					} else {
						showTip("操作失败，请重试");
					}
				}
				break;
			}
			case handler_deleteMenFromGroup: {
				if (errcode == 0) {
					synchronized (GroupActivity.this) {
						// The index is taken again from delete() at response time rather than
						// reused from the request, so the list entry removed matches the item's
						// current position.
						int del_index = addFriendViewGroup.delete((View) view.getParent().getParent());
						// Keeps the removal in range when the item has no matching list entry.
						if (groupMenDataList.size() > del_index - 1) {
							groupMenDataList.remove(del_index - 1);
						}
						L.d(TAG, "剩余groupMenDataList:" + groupMenDataList.size());
					}
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					if (errcode != -11111111) {
						showTip(ErrcodeInfo.get(errcode));
					} else {
						showTip("操作失败，请重试");
					}
				}
			}
				break;
			} // end switch
		}

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("groupNum", groupMenDataList.size());
		// isCreateHeadImg also rewrites the stored member-id string whenever it returns true, so
		// it runs once here, after all pages and edits are applied.
		intent.putExtra("isCreateHeadImg", isCreateHeadImg());
		L.d(TAG, "组内成员数:" + groupMenDataList.size());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 群组头像是否应该再生成
	 * 以下情况需重设MemId并返回true：
	 *   a. 尚无MemId记录
	 *   b. MemId少于5人且成员增加
	 *   c. MemId前5人中有人不在组内
	 */
	private boolean isCreateHeadImg(){
		// The stored string is kept per group and per current user, as comma-separated user ids.
		String membersIdStr = mSysApplication.getGroupDB().getMembersId(groupId, mSysApplication.getMyUserId());
		if(membersIdStr == null || StringUtils.isBlank(membersIdStr)){
			setMembersId();
			return true;
		}
		
		L.d(TAG, "群组头像数据：membersIdStr:" + membersIdStr);
		String [] membersId = membersIdStr.split(",");
		L.d(TAG, "群组头像数据：membersId:" + membersId.length);
		
		// Stored "3,7,9" with 5 current members: 3 < 5 and 5 > 3, so the else branch regenerates.
		// Stored "3,7,9" with 3 members: the first branch checks each id for membership.
		if(membersId.length >= 5 || groupMenDataList.size() <= membersId.length){
				
				// 若c成立，则重设MemId
				for(int i = 0; i < membersId.length && i < 5; i ++){
					
					boolean isEquals = false;
					for(int j = 0; j < groupMenDataList.size(); j ++){
						if(membersId[i].equals(""+ groupMenDataList.get(j).userId)){ // 若存在此用户ID则满足相等，否则不成立
							isEquals = true;
						}
					}
					
					if(! isEquals){
						setMembersId();
						return true; // c成立
					}
				}
				return false;
				
		}else { // b成立，则重设MemId
			L.d(TAG, "数量增加");
			setMembersId();
			return true;
		}
	}

	
	/**
	 * Joins every current member's userId with commas in list order and saves the result for this
	 * group and user, replacing the earlier string.
	 */
	private void setMembersId(){
		// 设置头像队列
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < groupMenDataList.size(); i++) {
			builder.append(groupMenDataList.get(i).userId);
			if (i < groupMenDataList.size() - 1) {
				builder.append(",");
			}
		}
		if (builder.toString() != null) {
			mSysApplication.getGroupDB().setMembersId(groupId, builder.toString(), mSysApplication.getMyUserId());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// 添加成员回调
		case 1081:
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				List<GroupMenData> datas = (List<GroupMenData>) data.getSerializableExtra("addGroupMens");
				if (datas.size() > 0) {
					addFriendViewGroup.loadList(datas);
					// Appended to both the view group and the list, as fetched pages are, so view
					// indexes and list positions stay aligned.
					groupMenDataList.addAll(datas);
				}
			}
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the statistics library can time this page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
