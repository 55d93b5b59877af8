/*
 * Collects the activity description and the captioned explanation pictures, then publishes the
 * activity together with the fields already gathered in organizeMsgData. onCreate only reads the
 * extras; the views are built on the first window focus, after which the title-bar submit button
 * runs isDataFull and then submitDate. submitDate builds the form map and either uploads image
 * files with their captions or posts text only, and the reply comes back to HttpResponceHandler
 * under handler_publish_organize. On success the handler refreshes the list screens, opens the
 * success screen and finishes this one; pressing back while deleted images are pending asks for
 * confirmation first.
 */
package cn.melsarel.sns.activity.organizePublish;

import android.app.AlertDialog;
import android.app.Dialog;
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

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.organize.MyOrganizetListActivity;
import cn.melsarel.sns.activity.organize.OrganizeListActivity;
import cn.melsarel.sns.activity.write.InnerScrollView;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.DiaryData;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.entity.vo.OrganizeMsgData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑内容
 */
public class OrganizeContentActivity extends BaseSelOrganPhotoActivity {

	private String TAG = "OrganizeContentActivity";

	private InnerScrollView editScroll;
	private EditText infoEdit;

	private Dialog exitDialog;
	private View addViewFalse;

	/**
	 * Stays -1 when the extra is absent; it is only passed on to the success screen.
	 */
	private int groupId = -1;
	private OrganizeMsgData organizeMsgData;
	private Map<String, String> dateMap;
	private String activityInfo;
	/**
	 * While false, submitDate sends activityType 0 together with organizeMsgData.activityTime.
	 */
	private boolean isSelectLong = false;//是否长期有效

	/**
	 * Created lazily by getHandler, so the upload and text-only requests share one instance.
	 */
	private HttpResponceHandler httpHandler;

	//发布活动的消息标识
	private final int handler_publish_organize = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_organ_content);

		Bundle bundle = getIntent().getExtras();
		// gameTutorialsData is set only when this extra is present; initView then prefills the
		// pictures, cover image and summary from it.
		if (bundle.getParcelable("data") != null) {
			gameTutorialsData = bundle.getParcelable("data");
		}
		groupId = bundle.getInt("groupId", -1);
		organizeMsgData = bundle.getParcelable("organizeMsgData");
	}

	//首次获得焦点时才初始化界面
	private boolean isFristShow = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once: isFristShow is cleared before building, so later focus changes do nothing.
		if (hasFocus && isFristShow) {
			isFristShow = false;
			initView();
			initAddExplainView();
			initAddExplain();
		}
	}

	private void initView() {
		new ActionInitHeadMenu(this, "活动介绍").setMentuLeftDefault().setMentuRight("提交",
				R.drawable.select_title_drawable_right, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isDataFull()) {
							submitDate();
						}
					}
				});

		infoEdit = (EditText) findViewById(R.id.ensure_act_msg_edit_msg);
		addViewFalse = findViewById(R.id.add_explain_add_pic_linear_false);

		parentScroll = ((ScrollView) findViewById(R.id.act_content_scroll));
		editScroll = (InnerScrollView) findViewById(R.id.ensure_act_msg_contianer_edit_scroll);
		// Hands the outer ScrollView to the inner edit scroll view.
		editScroll.parentScrollView = parentScroll;

		if (gameTutorialsData != null) {
			try {
				// If the stored JSON fails to parse, pics keeps its previous value and the error
				// is only printed.
				pics = DiaryData.getPics(new JSONArray(gameTutorialsData.pics));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//设置标题页
			SysApplication.httpHelper.getBitmapByThread("http://m.app.example/" + gameTutorialsData.coverImage,
					new SetImgBitmapHandler(gameTutorialsData.coverImage, -1), 2);
			if (StringUtils.isNoBlank(gameTutorialsData.summarize)) {
				infoEdit.setText(gameTutorialsData.summarize);
			}
		}
		// With existing pictures the picture area is shown at once; otherwise it stays hidden
		// until the placeholder view is tapped.
		if (pics != null && pics.size() > 0) {

			initFirstView();

		} else {
			addViewFalse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initFirstView();
				}
			});
		}
	}

	public void setting(View v) {
		infoEdit.requestFocus();
	}

	private void initFirstView() {
		// Swaps the placeholder for the picture-editing views; calling it again only sets the same
		// visibilities.
		addViewFalse.setVisibility(View.GONE);
		findViewById(R.id.add_explain_add_pic_linear).setVisibility(View.VISIBLE);
		findViewById(R.id.ensure_act_msg_img_content_text).setVisibility(View.VISIBLE);
		findViewById(R.id.ensure_act_msg_img_addImg).setVisibility(View.VISIBLE);
		findViewById(R.id.ensure_act_msg_text_actTitle).setVisibility(View.VISIBLE);
	}

	//提交数据
	private void submitDate() {
		// A fresh map on each submit, so keys from an earlier attempt are not carried over.
		dateMap = new HashMap<String, String>();
		dateMap.put("activityTitle", organizeMsgData.activityTitle);
		dateMap.put("activityAddress", organizeMsgData.activityAddrss);
		dateMap.put("access_token", Href.getAccessToken());
		dateMap.put("activityInfo", activityInfo);
		if (isSelectLong) {
			dateMap.put("activityType", "1");//1长期有效,0限时
			if (dateMap.containsKey("activityTime")) {
				dateMap.remove("activityTime");
			}
		} else {
			dateMap.put("activityType", "0");//1长期有效,0限时
			dateMap.put("activityTime", organizeMsgData.activityTime);
		}
		dateMap.put("latitude", organizeMsgData.latitude + "");
		dateMap.put("longitude", organizeMsgData.longitude + "");
		dateMap.put("publicType", organizeMsgData.isPublic + "");

		// Limits and costs are sent only when positive; an age is sent when it is zero or more, so
		// a negative age omits its key.
		if (organizeMsgData.numLimit > 0) {
			dateMap.put("joinLimitNum", organizeMsgData.numLimit + "");
		}
		if (organizeMsgData.price > 0) {
			dateMap.put("activityCosts", organizeMsgData.price + "");
		}
		if (!StringUtils.isBlank(organizeMsgData.time)) {
			dateMap.put("deadline", organizeMsgData.time);
		}
		if (organizeMsgData.minAge >= 0) {
			dateMap.put("minAge", organizeMsgData.minAge + "");
		}
		if (organizeMsgData.maxAge >= 0) {
			dateMap.put("maxAge", organizeMsgData.maxAge + "");
		}
		int i;
		JSONArray jsonArray;
		if (imgPathList != null && imgPathList.size() > 0) {
			jsonArray = new JSONArray();
			View view;
			EditText infoEditText;
			String s;
			// Captions are stored in editStrMap by child index; a blank caption is skipped and
			// writes nothing for its index.
			for (i = 0; i < explainLinear.getChildCount(); i++) {
				view = explainLinear.getChildAt(i);
				if (view != null) {
					infoEditText = ((EditText) view.findViewById(R.id.add_explain_list_item_edit));
					s = infoEditText.getText().toString();
					if (s == null || StringUtils.isBlank(s)) {
						continue;
					}
					editStrMap.put(i, infoEditText.getText().toString());
				}
			}
			dateMap.put("coverPic", "coverPic");
			JSONArray jsonArray_template = null;

			int picNom = 0;
			// With unchanged images, each template picture object gets the caption at the same
			// index, or "" if none, and the result goes out as templateImageInfo.
			if (!isChangeImg) {//未更换图片时不需要重新传图片，只上传文字信息
				jsonArray_template = new JSONArray();
				if (gameTutorialsData != null) {
					L.d(TAG, "不用传图片，编辑图片");
					try {
						jsonArray_template = new JSONArray(gameTutorialsData.pics);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				JSONObject jsonObject;
				if (jsonArray_template != null) {
					for (i = 0; i < jsonArray_template.length(); i++) {
						try {
							jsonObject = jsonArray_template.getJSONObject(i);
							if (editStrMap.containsKey(i)) {
								jsonObject.put("info", editStrMap.get(i));
							} else {
								jsonObject.put("info", "");
							}
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				dateMap.put("templateImageInfo", jsonArray.toString());
				// When the images are unchanged, the first picNumTemp paths are template images
				// and are not uploaded again. No template (picNumTemp -1) or fewer paths than
				// picNumTemp leaves picNom at 0.
				if (picNumTemp > 0 && imgPathList.size() >= picNumTemp) {
					picNom = picNumTemp;
				}
			}

			//获取文字编辑框的信息，并组装成json
			if (imgPathList != null && imgPathList.size() > 0) {
				jsonArray = new JSONArray();
				// Builds one caption per uploaded path, padding gaps with "". Example: picNom 2,
				// five paths, captions at 2 and 4: i=2 adds the caption (length 1 equals 2+1-2);
				// i=3 finds none, so length 1 is not 2 and "" is added; i=4 adds the caption,
				// giving ["c2","","c4"].
				for (i = picNom; i < imgPathList.size(); i++) {
					for (Map.Entry<Integer, String> en : editStrMap.entrySet()) {
						if (en.getKey() == i) {
							jsonArray.put(en.getValue());
							break;
						}
					}
					if (jsonArray.length() != i + 1 - picNom) {//长度不等于下标，说明没有文字，填充空字符
						jsonArray.put("");
					}
				}
				L.d(TAG, "文字说明封装jsonArray:" + jsonArray.toString());
				dateMap.put("picInfos", jsonArray.toString());
			}

			List<String> tempList = new ArrayList<String>();
			// The first picNom paths are left out of the upload; the cover image path is appended
			// last, after the picture files.
			if (picNom != 0) {
				for (i = picNom; i < imgPathList.size(); i++) {
					tempList.add(imgPathList.get(i));
				}
			} else {
				tempList.addAll(imgPathList);
			}

			tempList.add(titlePagerImgPath);
			String[] uploadFiles = tempList.toArray(new String[tempList.size()]);
			L.d(TAG, "要上传的图片文件大小：uploadFiles:" + uploadFiles.length);
			for (i = 0; i < uploadFiles.length; i++) {
				L.d(TAG, "要上传的图片文件名：uploadFiles1:" + uploadFiles[i]);
			}
			// The loading indicator is shown only on the upload branch; the handler dismisses it
			// on every reply.
			getActionShowLoading().show();
			SysApplication.httpHelper.getHtmlAndUploadByThread(Href.getPublish(), dateMap, uploadFiles, true, "utf-8",
					getHandler(), handler_publish_organize);

		} else {//没有图片
			// Without pictures the same map goes to a separate endpoint with no files.
			SysApplication.httpHelper.getHtmlByThread(Href.getPublishWithoutNoPic(), dateMap, true, "utf-8", getHandler(),
					handler_publish_organize);
		}
	}

	/**
	 * Also stores the description in activityInfo, which submitDate and the success screen read.
	 * Only the last explanation row is checked: if it has text while the last image path starts
	 * with "cccc", submission is blocked.
	 */
	private boolean isDataFull() {
		boolean isOk = true;
		activityInfo = infoEdit.getText().toString();
		if (activityInfo == null || StringUtils.isBlank(activityInfo)) {
			showTip("亲，请输入活动内容！");
			isOk = false;
		} else {
			View view = explainLinear.getChildAt((explainLinear.getChildCount() - 1));
			EditText infoEditText;
			String s;
			if (view != null) {
				infoEditText = ((EditText) view.findViewById(R.id.add_explain_list_item_edit));
				s = infoEditText.getText().toString();
				if (s != null && !StringUtils.isBlank(s)) {
					if (imgPathList.get(imgPathList.size() - 1).startsWith("cccc")) {
						showTip("亲，请完善您的说明图片！");
						isOk = false;
					}
				}
			}
		}
		return isOk;
	}

	private HttpResponceHandler getHandler() {
		if (httpHandler == null) {
			httpHandler = new HttpResponceHandler();
		}
		return httpHandler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The confirmation applies only while deleteImgPathList has entries; the dialog is built
		// once and reused.
		if (keyCode == KeyEvent.KEYCODE_BACK && deleteImgPathList != null && deleteImgPathList.size() > 0) {
			if (exitDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("退出")
						.setMessage("亲，您确认要退出此次的活动编辑？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								//清除 删除列表的图片
								deleteImg();
								dialog.dismiss();
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				exitDialog = builder.create();
			}
			exitDialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Receives the request results on the thread that created it; msg.what selects the request
	 * type.
	 */
	class HttpResponceHandler extends Handler {

		public HttpResponceHandler() {
			super();
		}

		public HttpResponceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply body is expected as a String in msg.obj.
			String res = (String) msg.obj;
			getActionShowLoading().dismiss();
			int errcode;
			switch (msg.what) {
				case handler_publish_organize:
					// -11111111 is the fallback when errcode cannot be read, which leads to the
					// generic retry tip below.
					errcode = JSONUtils.getInt(res, "errcode", -11111111);
					L.d(TAG, "发布活动：返回数据：" + res);
					if (errcode == 0) {
						SysApplication.getInstance().showTip("提交成功");
						int id = JSONUtils.getInt(res, "id", -11111111);
						//通知列表刷新数据
						OrganizeListActivity.resetDataHandler.sendEmptyMessage(1);
						if (MyOrganizetListActivity.resetDataHandler != null) {
							MyOrganizetListActivity.resetDataHandler.sendEmptyMessage(1);
						}
						Intent intent = new Intent(OrganizeContentActivity.this, PublishSucessActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("title", organizeMsgData.activityTitle);
						intent.putExtra("content", activityInfo);
						intent.putExtra("groupId", groupId);
						intent.putExtra("comeFrom", 4);
						if (!StringUtils.isBlank(titlePagerImgPath)) {
							// The cover path is removed from the pending-delete list and passed to
							// the success screen instead.
							deleteImgPathList.remove(titlePagerImgPath);
							intent.putExtra("img", titlePagerImgPath);
						}
						startActivity(intent);
						finish();
						// Also finishes PlayTogetherActivity when its static reference is set.
						if (PlayTogetherActivity.playTogetherActivity != null) {
							PlayTogetherActivity.playTogetherActivity.finish();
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
		}

	}
}
