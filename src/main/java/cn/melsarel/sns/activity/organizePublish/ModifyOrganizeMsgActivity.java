/*
 * Lets the user edit an existing organized activity: onCreate loads the parcelled activity and its
 * picture JSON from the intent, and the views are bound on first window focus. The submit button
 * in the header runs isDataFull and then submitDate. submitDate fills dateMap with the form
 * fields, builds the explanation texts and the template picture JSON, and uploads the remaining
 * image files plus the cover in one request. HttpResponceHandler reads the reply, returns whether
 * pictures changed and tells both activity lists to refresh. Because modifyOrganize is read in
 * onCreate and used by initView, its extras must be present before the window gains focus.
 */
package cn.melsarel.sns.activity.organizePublish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionOrganComMsg;
import cn.melsarel.sns.action.ActionOrganMoreMsg;
import cn.melsarel.sns.activity.organize.MyOrganizetListActivity;
import cn.melsarel.sns.activity.organize.OrganizeListActivity;
import cn.melsarel.sns.activity.write.InnerScrollView;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.DiaryData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动编辑，完善时间、地点、活动公示、限制，
 */
public class ModifyOrganizeMsgActivity extends BaseSelOrganPhotoActivity {

	private final String TAG = "EnsureActivityMsgActivity";

	private InnerScrollView editScroll;// 可滑动的editText

	private EditText infoEdit;// 信息编辑框

	private TextView titleText;// 标题

	private String activityTitle;//活动标题
	private String activityInfo;//活动简介
	/**
	 * Kept between submits, so each optional key is either written or removed on every submit to
	 * keep a value from an earlier tap from being sent again.
	 */
	private Map<String, String> dateMap;// 请求键值对
	// 是否是长期活动
	private boolean isSelectLong = false;
	private ActionOrganComMsg actionOrganComMsg;
	private ActionOrganMoreMsg actionOrganMoreMsg;
	private HttpResponceHandler httpHandler;
	/**
	 * Message what codes; handler_modefi_ogranize is the only one handled in HttpResponceHandler.
	 */
	private final int handler_downLoadHeadImg = 2;
	private final int handler_modefi_ogranize = 4;
	/**
	 * Guards the one-time view setup in onWindowFocusChanged, since focus can be regained many
	 * times, for example after a dialog closes.
	 */
	private boolean isFristShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ensure_activity_msg);
		// 标题
		activityTitle = this.getIntent().getExtras()
				.getString("activityTitle");
		try {
			modifyOrganize = this.getIntent().getParcelableExtra(
					"modifyOrganize");
			// The title from the parcelled activity replaces the one just read from the extras.
			activityTitle = modifyOrganize.activityTitle;
			// An activity edited here keeps its type: 1 long-term, 0 dated.
			isSelectLong = modifyOrganize.activityType == 1;
			// The pics extra replaces activityPics; if it is not a JSON array, the exception is
			// only printed and pics is left unset.
			modifyOrganize.activityPics = new JSONArray(this.getIntent().getExtras()
					.getString("pics"));
			pics = DiaryData.getPics(modifyOrganize.activityPics);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		initTitle();
	}

	/**
	 * 开始显示渲染才 绑定view
	 * 
	 * @param hasFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views are only looked up once the window first has focus, so isDataFull and submitDate
		// rely on this having run before the submit button is tapped.
		if (hasFocus && isFristShow) {
			isFristShow = false;
			initView();
			initAddExplainView();
			initAddExplain();
		}
	}

	private void initView() {

		titleText = (TextView) findViewById(R.id.ensure_act_msg_title_text);
		infoEdit = (EditText) findViewById(R.id.ensure_act_msg_edit_msg);
		// 嵌套的
		parentScroll = (ScrollView) findViewById(R.id.ensure_act_root_scroll);
		editScroll = (InnerScrollView) findViewById(R.id.ensure_act_msg_contianer_edit_scroll);
		editScroll.parentScrollView = parentScroll;
		infoEdit.setText(modifyOrganize.activityInfo);

		// 显示标题和封面
		titleText.setText(modifyOrganize.activityTitle);
		// The cover is fetched off the UI thread and delivered to a SetImgBitmapHandler under the
		// handler_downLoadHeadImg code.
		SysApplication.httpHelper.getBitmapByThread(
				"http://app.example/" + modifyOrganize.themeImg,
				new SetImgBitmapHandler(modifyOrganize.themeImg,
						-1), handler_downLoadHeadImg);
		findViewById(R.id.ensure_act_msg_text_actTitle).setVisibility(
				View.VISIBLE);
		findViewById(R.id.ensure_act_msg_img_addImg).setVisibility(
				View.VISIBLE);
		findViewById(R.id.ensure_act_msg_img_content_text).setVisibility(
				View.VISIBLE);

		View v = this.getWindow().getDecorView();
		// Both helpers search the same decor view; MoreMsg is given ComMsg's time field and
		// calendar, so actionOrganComMsg must be built first, and initData then fills both from
		// modifyOrganize.
		actionOrganComMsg = new ActionOrganComMsg(context, v);

		actionOrganMoreMsg = new ActionOrganMoreMsg(this, v);
		actionOrganMoreMsg.setTimeLimitData(actionOrganComMsg.timeText,
				actionOrganComMsg.calendar);
		actionOrganComMsg.initData(modifyOrganize);
		actionOrganMoreMsg.initData(modifyOrganize);
	}

	/**
	 * 页面标题
	 */
	private void initTitle() {
		new ActionInitHeadMenu(this, "编辑活动").setMentuRight("提交",
				R.drawable.select_title_drawable_right, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (isDataFull()) {
							submitDate();// 提交
						}
					}
				}).setMentuLeftDefault();
	}

	/**
	 * @return 所有字段是否填写完整
	 */
	protected boolean isDataFull() {
		// Checks in order: common fields, the info text (stored in activityInfo for submitDate),
		// the cover path, a non-empty image list, then the last explanation item. The first
		// failure shows a tip and stops later checks.
		boolean isPass = true;
		if (actionOrganComMsg.isDataFull()) {
			activityInfo = infoEdit.getText().toString();
			if (activityInfo == null || StringUtils.isBlank(activityInfo)) {
				isPass = false;
				showTip("亲，请输入活动内容！");
			} else {
				if (titlePagerImgPath == null
						|| StringUtils.isBlank(titlePagerImgPath)) {
					isPass = false;
					showTip("亲，请加入封面！");
				} else if (imgPathList == null || imgPathList.size() == 0) {
					isPass = false;
					showTip("亲，请加入活动说明！");
				} else {
					// Only the last explanation row is checked: if its text is filled in but the
					// last image path starts with "cccc", submission is refused.
					if (explainLinear.getChildCount() > 0) {
						// 检查最后一个说明项
						View v = explainLinear.getChildAt(explainLinear
								.getChildCount() - 1);
						if (v != null) {
							EditText tempEdit = (EditText) v
									.findViewById(R.id.add_explain_list_item_edit);
							if (tempEdit.getText().toString() != null
									&& !StringUtils.isBlank(tempEdit.getText()
											.toString())) {
								// 已填写文字时，检查最后一张图片
								if (imgPathList.get(imgPathList.size() - 1)
										.startsWith("cccc")) {
									showTip("亲，请完善您的说明图片！");
									return false;
								}
							}
						}
					}
				}
			}
		} else {
			isPass = false;
		}
		return isPass;
	}

	/**
	 * 提交
	 */
	private void submitDate() {

		if (dateMap == null) {
			dateMap = new HashMap<String, String>();
		}

		// 用户登录信息
		dateMap.put("access_token", Href.getAccessToken());
		dateMap.put("activityTitle", activityTitle);
		dateMap.put("activityInfo", activityInfo);
		// A long-term activity drops any activityTime left from an earlier submit; a dated one
		// gets ":00" appended for seconds, so a time text like "18:30" is sent as "18:30:00".
		if (isSelectLong) {// 如果是长期活动
			dateMap.put("activityType", "1");
			if (dateMap.containsKey("activityTime")) {// 删除开始时间
				dateMap.remove("activityTime");
			}
		} else {
			dateMap.put("activityType", "0");
			// 短期活动需要加上秒，长期不要
			dateMap.put("activityTime",
					(actionOrganComMsg.timeText.getText().toString() + ":00"));
		}
		dateMap.put("activityAddress", actionOrganComMsg.address);
		dateMap.put("latitude", actionOrganComMsg.latitude + "");
		dateMap.put("longitude", actionOrganComMsg.longitude + "");
		dateMap.put("publicType", actionOrganComMsg.isPublic ? 1 + "" : 0 + "");

		// 更多信息
		if (actionOrganMoreMsg.getNumLimit() > 0) {
			dateMap.put("joinLimitNum", actionOrganMoreMsg.getNumLimit() + "");
		} else {
			dateMap.remove("joinLimitNum");
		}
		if (actionOrganMoreMsg.getPriceLimit() > 0) {
			dateMap.put("activityCosts",
					actionOrganMoreMsg.getPriceLimit() + "");
		} else {
			dateMap.remove("activityCosts");
		}
		if (!StringUtils.isBlank(actionOrganMoreMsg.getTimeLimit())) {
			dateMap.put("deadline", actionOrganMoreMsg.getTimeLimit());
		} else {
			dateMap.remove("deadline");
		}
		// 年龄限制
		if (actionOrganMoreMsg.getMinAge() >= 0) {
			dateMap.put("minAge", actionOrganMoreMsg.getMinAge() + "");
		}
		if (actionOrganMoreMsg.getMaxAge() >= 0) {
			dateMap.put("maxAge", actionOrganMoreMsg.getMaxAge() + "");

		}

		// 创建一个JSON数组,用于返回上传能用的文字说明
		JSONArray jsonArray = new JSONArray();
		// Non-blank explanation texts are stored by row index; blank rows are left out and later
		// become empty strings.
		for (int i = 0; i < explainLinear.getChildCount(); i++) {
			View v = explainLinear.getChildAt(i);
			if (v != null) {
				EditText tempEdit = (EditText) v
						.findViewById(R.id.add_explain_list_item_edit);
				if (tempEdit.getText().toString() != null
						&& !StringUtils.isBlank(tempEdit.getText().toString())) {
					editStrMap.put(i, tempEdit.getText().toString());
				}
			}
		}
		// 封面标记
		dateMap.put("coverPic", "coverPic");
		// 旧图数，说明文字和上传文件从此下标开始
		int tempPicNum = 0;
		// 活动说明图片，模板图片，不用上传直接修改json string
		if (!isChangeImg) {
			JSONArray activityPics1 = null;
			JSONArray acPicInfo = new JSONArray();
			if (modifyOrganize != null) {
				L.d(TAG, "不用传图片，编辑图片");
				activityPics1 = modifyOrganize.activityPics;
			}
			if (activityPics1 != null) {
				for (int i = 0; i < activityPics1.length(); i++) {
					try {
						JSONObject jsonObject = activityPics1.getJSONObject(i);
						if (editStrMap.containsKey((Integer) i)) {
							jsonObject.put("info", editStrMap.get(i));
						} else {
							jsonObject.put("info", "");
						}
						acPicInfo.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			dateMap.put("templateImageInfo", acPicInfo.toString());
			if (imgPathList.size() >= picNumTemp) {
				tempPicNum = picNumTemp;
			}
		}
		// 文字说明
		if (imgPathList != null && imgPathList.size() > 0) {
			// Example: tempPicNum 2, four image paths, texts {0:"a", 3:"d"}. For i=2 nothing is
			// added, the length 0 is not 1, so "" is put. For i=3 "d" is put, making the length 2.
			// The picInfos result is ["","d"].
			for (int i = tempPicNum; i < imgPathList.size(); i++) {
				for (Map.Entry<Integer, String> entry : editStrMap.entrySet()) {
					if (entry.getKey() == i) {
						jsonArray.put(entry.getValue());
						break;
					}
				}
				// The array should hold one value per index from tempPicNum to i, so a shorter
				// length means this index had no text.
				if (jsonArray.length() != i + 1 - tempPicNum) {
					// 如果前面没编辑就添加字符串
					jsonArray.put("");
				}
			}
			L.d(TAG, "文字说明封装jsonArray:" + jsonArray.toString());
			// 上传用的文字说明
			dateMap.put("picInfos", jsonArray.toString());
		}

		List<String> lastImgPathList = new ArrayList<String>();
		// Continuing the example above, the files sent are the third and fourth paths, then the
		// cover path, which is always added last.
		if (tempPicNum != 0) {
			// 只上传旧图之后的图片
			for (int i = tempPicNum; i < imgPathList.size(); i++) {
				lastImgPathList.add(imgPathList.get(i));
			}

		} else {
			// 上传全部图片
			lastImgPathList.addAll(imgPathList);
		}
		lastImgPathList.add(titlePagerImgPath);
		// 上传所有文件
		String uploadFiles[] = lastImgPathList.toArray(new String[lastImgPathList.size()]);
		L.d("EnsureActivityMsgActivity", "要上传的图片文件大小：uploadFiles:" + uploadFiles.length);
		for (int i = 0; i < uploadFiles.length; i++) {
			L.d("EnsureActivityMsgActivity", "要上传的图片文件名：uploadFiles1:" + uploadFiles[i]);
		}
		getActionShowLoading().show();
		// The request, keyed by activityId, is sent only when a parcelled activity was loaded; the
		// loading view shown above is dismissed in handleMessage.
		if (modifyOrganize != null) {
			dateMap.put("activityId", modifyOrganize.activityId + "");
			SysApplication.httpHelper.getHtmlAndUploadByThread(
					Href.getModifyOrganize(), dateMap, uploadFiles, true,
					"utf-8", getHandler(), handler_modefi_ogranize);
		}
	}

	/**
	 * Created on first use with the no-argument constructor, so it binds to the looper of the
	 * calling thread, here the UI thread from the submit click.
	 */
	private HttpResponceHandler getHandler() {
		if (httpHandler == null) {
			httpHandler = new HttpResponceHandler();
		}
		return httpHandler;
	}

	class HttpResponceHandler extends Handler {
		public HttpResponceHandler() {
		}

		public HttpResponceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String res = (String) msg.obj;
			// Dismissed for any message, before the what code is checked.
			getActionShowLoading().dismiss();
			switch (msg.what) {
			case handler_modefi_ogranize:
				// The same value given as getInt's fallback is treated below as a reply with no
				// usable code, which gives a generic retry tip.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				L.d(TAG, "编辑活动：返回数据：" + res);
				if (errcode == 0) {
					SysApplication.getInstance().showTip(
							"编辑" + "成功");
					Intent intent = new Intent();
					// 当前修改了图片
					if (imgPathList.size() > picNumTemp  || picNumTempFisrt > picNumTemp) {
						intent.putExtra("isChangeImg", true);
					}else {
						intent.putExtra("isChangeImg", isChangeImg);
					}
					// 刷新列表
					OrganizeListActivity.resetDataHandler
							.sendEmptyMessage(1063);
					MyOrganizetListActivity.resetDataHandler
							.sendEmptyMessage(1063);
					L.d(TAG, "是否修改了图片isChangeImg:" + isChangeImg);
					setResult(RESULT_OK, intent);
					finish();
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
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1062:
			// Only a successful 1062 result is forwarded, and only once actionOrganComMsg exists
			// after the views are bound.
			if (resultCode == RESULT_OK) {
				if (actionOrganComMsg != null) {
					actionOrganComMsg.onActivityResult(requestCode, resultCode,
							data);
				}
			}
			break;
		}
	}

	private AlertDialog exitDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPass = true;
		// Back is always consumed here: a confirmation dialog, built once and reused, either calls
		// deleteImg and finishes or just closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitDialog == null) {
				AlertDialog.Builder exitChosenDialog = new AlertDialog.Builder(this)
						.setTitle("退出")
						.setMessage("亲，您确认要退出此次的活动编辑？")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										deleteImg();
										dialogInterface.dismiss();
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
									}
								});
				exitDialog = exitChosenDialog.create();
			}
			exitDialog.show();
		} else {
			isPass = super.onKeyDown(keyCode, event);
		}
		return isPass;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 页面访问统计
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
