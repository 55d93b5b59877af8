/*
 * Lets the signed-in user edit nickname, signature, sex and avatar, then sends the changes to the
 * server. onCreate fills the views from the in-memory profile through initData; the name dialog
 * and the bottom signature panel only change on-screen text until Save is pressed. An avatar comes
 * from the camera (request 10) or the gallery (11), goes through a crop screen (14), and is
 * compressed and written to tempLocalPath, which sets mAvatarIsAlter. saveAccount posts the
 * profile fields as request 1025 and, if the avatar changed, uploads tempLocalPath as 1026;
 * HttpHandler handles both replies, caches the result and closes the screen. Cropped files are
 * tracked in tempPaths and deleteImgPaths and removed in onDestroy and finish.
 */
package cn.melsarel.sns.activity.settting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionMsgSelectDialog;
import cn.melsarel.sns.action.ActionSelectPhotoDialog;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.config.Cache;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.module.imagefilterz.ImageFilterCropActivity;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.UriUtil;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.input.ActionFace;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.input.MyLengthFilter;
import cn.melsarel.sns.view.input.ResizeLayout;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registered in onCreate as the select-photo dialog's listener; takePhoto and selectPhoto are its
 * two callbacks.
 */
public class SettingMyAccountActivity extends BaseActivity implements ActionSelectPhotoDialog.SelectPhotoTypeListener {
	private String TAG = "SettingMyAccountActivity";
	private Context context;
	private EditText signInputET;
	private ResizeLayout signInputView;
	private ActionFace actionFaceForChat;
	/**
	 * Holds the profile signature loaded in initData and then the last text re-rendered by the
	 * signature watcher; while it is null or empty, the watcher does nothing.
	 */
	private String editMsg;
	/**
	 * Crop results that a newer crop has replaced; deleteImg removes them when the screen
	 * finishes.
	 */
	private ArrayList<String> deleteImgPaths;
	/**
	 * Newest crop result sits at index 0; deleteTempLocalPath deletes every entry.
	 */
	private ArrayList<String> tempPaths;

	private TextView nameTx, setting_way, mSignature;

	private RemoteImageView mAvatar;
	private View mAvatarChange;

	private RadioButton sexMan, sexWoman;

	private String headImgUrl;
	private EditText nameET;

	/**
	 * PNG the compressed avatar is written to, uploaded by saveAccount and passed to
	 * Cache.replaceHeadImg after a successful upload.
	 */
	private String tempLocalPath;
	/**
	 * Set only after a crop decodes into a bitmap; decides whether saveAccount uploads and whether
	 * the 1025 reply may finish the screen.
	 */
	private boolean mAvatarIsAlter = false;

	/**
	 * Camera output, gallery file, or crop result, depending on the step; the camera path is also
	 * stored under "takePhotoPath" so request 10 can recover it.
	 */
	private String mPhotoPath; // 图片保存地址

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_account);
		tempPaths = new ArrayList<String>();
		deleteImgPaths = new ArrayList<String>();

		ActionInitHeadMenu actionInitHeadMenu = new ActionInitHeadMenu(this, "我的资料");
		actionInitHeadMenu.setMentuLeftDefault().setMentuRight("保存 ", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAccount();
			}
		});
		context = this;
		// Must run before initData and initSignInputView, which both use the view fields it
		// assigns.
		findViewById();

		// The target file must be known before any crop result arrives, since request 14 writes to
		// it.
		tempLocalPath = Cache.getLocalPathByRandom();
		getActionSelectPhoto().setListener(this);
		// initData sets the signature text before initSignInputView attaches the watcher, so that
		// first setText is not re-rendered a second time.
		initData();
		initSignInputView();
	}

	private void initSignInputView() {
		View view = this.findViewById(R.id.comment_scrovllivew_linear);
		actionFaceForChat = new ActionFace(this, signInputView, view);
		// Caps the signature field with MyLengthFilter and a limit argument of 30.
		InputFilter[] filters = { new MyLengthFilter(30) };
		signInputET.setFilters(filters);
		view.setOnClickListener(clickListener);
		nameTx.setOnClickListener(clickListener);
		mSignature.setOnClickListener(clickListener);
		Button signInputViewBtn = (Button) this.findViewById(R.id.input_send_btn);
		signInputViewBtn.setText("确定");
		signInputViewBtn.setOnClickListener(clickListener);

		signInputET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Conversion to expression spans runs only when the loaded profile had a
				// signature; with an empty one, typed text stays plain here.
				if (editMsg != null && !editMsg.equals("")) {
					String newMsg = signInputET.getText().toString();
					// setText below fires this watcher again; on that pass newMsg equals editMsg,
					// so the recursion stops after one round.
					if (!newMsg.equals(editMsg)) {
						// Cursor position is read before setText, which moves it, and restored
						// afterwards.
						int currser = signInputET.getSelectionStart();
						editMsg = newMsg;
						signInputET.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(1).getExpressionString(context, newMsg));
						signInputET.setSelection(currser);
					}
				}
			}
		});
	}

	/**
	 * One listener for the panel background, the name text, the signature text and the panel's
	 * confirm button, dispatched by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_scrovllivew_linear: {
				actionFaceForChat.HideCommentEdit();
				// A posted Runnable runs on the main thread without reaching handleMessage, so
				// httpHandler serves here only as a delay timer.
				httpHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						signInputView.setVisibility(View.GONE);
					}
				}, 100);
				break;
			}
			case R.id.setting_account_name_text: {

				// The name field is created once and reused; it is cleared on every open so an
				// earlier entry does not reappear.
				if (nameET == null) {
					nameET = new EditText(SettingMyAccountActivity.this);
					nameET.setBackgroundResource(R.drawable.shape_dialog_msg_select_edite_back);
					nameET.setTextColor(getResources().getColor(R.color.black_alpha_70));
					nameET.setHintTextColor(getResources().getColor(R.color.gray1));
					nameET.setHint("请完善");
				}

				nameET.setText("");
				// The dialog is built once; its confirm button copies non-blank text into nameTx
				// only, and nothing is sent before Save.
				if (actionMsgSelectDialog == null) {
					actionMsgSelectDialog = new ActionMsgSelectDialog(SettingMyAccountActivity.this);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int margins = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_5dp);
					layoutParams.setMargins(margins * 5, margins * 2, margins * 5, margins);

					actionMsgSelectDialog.setLeftBtnClickDefault().setTitle("设置名字").setMsgView(nameET, layoutParams).setRightBtnClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							String msg = nameET.getText().toString();
							if (!StringUtils.isBlank(msg)) {
								nameTx.setText(msg);
							}
							actionMsgSelectDialog.hideDialog();
						}
					});
				}
				actionMsgSelectDialog.showDialog();
				// The keyboard is requested 100 ms after showDialog, once the dialog has been
				// shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ActionCommon.showInput(context);
					}
				}, 100);

				break;

			}
			// 修改签名
			case R.id.setting_account_sign_tv: {
				signInputView.setVisibility(View.VISIBLE);
				signInputET.requestFocus();
				ActionCommon.showInput(SettingMyAccountActivity.this);
				break;
			}
			// 签名确认
			case R.id.input_send_btn:
				// Blank input keeps the panel open with a tip; non-blank text is rendered with
				// expressions into mSignature, which saveAccount reads.
				String text = signInputET.getText().toString();
				if (!StringUtils.isBlank(text)) {
					mSignature.setText(FaceConversionUtil.getInstace().getExpressionString(context, text));
					actionFaceForChat.hideFaceView();
					httpHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							signInputView.setVisibility(View.GONE);
						}
					}, 100);

				} else {
					mSysApplication.showTip("请不要输入空字符串");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created during field initialisation on the activity's main thread, so the 1025 and 1026
	 * replies are handled on the UI thread.
	 */
	Handler httpHandler = new HttpHandler();

	class HttpHandler extends Handler {
		public HttpHandler() {
		}

		public HttpHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			// The worker delivers the response body as a String in msg.obj.
			final String res = (String) msg.obj;
			getActionShowLoading().dismiss();
			getActionShowInput().dismiss();
			switch (msg.what) {
			case 1025: {
				L.d(TAG, "更新用户：" + res);
				// -11111111 is the default passed in case no errcode can be read; any non-zero
				// value is treated as failure.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					// 更新数据进入本地缓存
					UserProfile user = new UserProfile();
					user.nickName = nameTx.getText().toString();
					user.signInfo = mSignature.getText().toString();
					if (sexMan.isChecked()) {
						user.sex = 1;
					} else {
						user.sex = 2;
					}
					SysApplication.storageManage.saveUserProfile(user);
					SysApplication.getInstance().getMy(true); // 重新获取，更新内存中的用户对象
					// When an avatar upload is also pending, closing waits for the 1026 reply;
					// e.g. changing only the name finishes here, while changing name and avatar
					// keeps the screen open until 1026.
					if (!mAvatarIsAlter || tempLocalPath == null) {
						getActionShowLoading().hide();
						finish();
					}
				} else {
					L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
					showTip(ErrcodeInfo.get(errcode));
				}
				break;
			}
			case 1026: {
				L.d(TAG, "更新头像返回数据：" + res);
				getActionShowLoading().dismiss();
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					// 图片放入缓存
					Cache.replaceHeadImg(tempLocalPath);
					// 删除临时地址的图片
					deleteTempLocalPath();
					getActionShowLoading().hide();
					setResult(RESULT_OK);
					finish();
				} else {
					// The failure tip depends on connectivity: a network tip when offline,
					// otherwise a generic failure.
					if (!SysApplication.getInstance().isNetworkConnected()) {
						showTip("网络异常，请检查");
					} else {
						showTip("对不起，操作失败");
					}
					L.e(TAG, ErrcodeInfo.get(errcode));
				}
				break;
			}
			default:
				break;
			}
		}

	}

	/**
	 * Binds the avatar image and its change button to open the select-photo dialog with a title.
	 */
	private void findViewById() {

		mAvatar = (RemoteImageView) findViewById(R.id.setting_account_head_img);
		mAvatarChange = findViewById(R.id.setting_account_head_img_takephoto);
		View.OnClickListener alterHead = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActionSelectPhoto().setTitle("更改头像");
				getActionSelectPhoto().show();
			}
		};
		mAvatar.setOnClickListener(alterHead);
		mAvatarChange.setOnClickListener(alterHead);

		nameTx = (TextView) findViewById(R.id.setting_account_name_text);
		setting_way = (TextView) findViewById(R.id.setting_account_way_tv);
		mSignature = (TextView) findViewById(R.id.setting_account_sign_tv);

		// 签名输入

		signInputView = (ResizeLayout) this.findViewById(R.id.commentWrapLayout);
		signInputET = (EditText) findViewById(R.id.input_edit);

		sexMan = (RadioButton) findViewById(R.id.babyinfo_sex_man);
		sexWoman = (RadioButton) findViewById(R.id.babyinfo_sex_woman);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open signature panel instead of leaving the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && signInputView.getVisibility() == View.VISIBLE) {
			actionFaceForChat.HideCommentEdit();
			signInputView.setVisibility(View.GONE);
			return true;
		}
		// finish退出
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With no cached profile nothing is filled in; a sex other than 1 or 2 leaves both buttons
	 * unchecked, and an unmatched or missing LoginType (default -1) shows an empty label.
	 */
	private void initData() {
		if (SysApplication.getInstance().getMy(false) != null) {
			headImgUrl = Href.getHeadImg(SysApplication.getInstance().getMy(false).userId);
			mAvatar.setImage(headImgUrl, 1, 5, true);
			nameTx.setText(SysApplication.getInstance().getMy(false).nickName);

			editMsg = SysApplication.getInstance().getMy(false).signInfo;
			if (!StringUtils.isBlank(editMsg)) {
				SpannableString spannableString = FaceConversionUtil.getInstace().setFalgsPanBottom(1).getExpressionString(this, editMsg);
				signInputET.setText(spannableString);
				mSignature.setText(spannableString);
			}

			int sex = SysApplication.getInstance().getMy(false).sex;
			if (sex == 1) {
				sexMan.setChecked(true);
			} else if (sex == 2) {
				sexWoman.setChecked(true);
			}

			int loginType = SysApplication.getInstance().getSpUtil().getPrefInt("LoginType", -1);
			if (loginType == EnumType.RegisterMethod.sys.value) {
				setting_way.setText("星禾账号");
			} else if (loginType == EnumType.RegisterMethod.qq.value) {
				setting_way.setText("QQ账户");
			} else if (loginType == EnumType.RegisterMethod.sina.value) {
				setting_way.setText("新浪微博");
			} else if (loginType == EnumType.RegisterMethod.weixin.value) {
				setting_way.setText("微信账户");
			} else {
				setting_way.setText("");
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reused to launch the crop screen from requests 10 and 11.
		Intent intent = new Intent();
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 拍照获取
		case 10:

			if (resultCode == RESULT_OK) {
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				// 获取保存的地址mPhotoPath
				if (mPhotoPath == null) {
					SysApplication.getInstance();
					SysApplication.isShowSplashScreen = false;
					mPhotoPath = SysApplication.getInstance().getSpUtil().getPrefString("takePhotoPath", null);

					if (mPhotoPath != null) {
						onActivityResult(requestCode, resultCode, data);
						return;
					}
				}

				if (mPhotoPath != null) {
					// Camera photos go to ClipImgActivity and gallery picks to
					// ImageFilterCropActivity; both reply under request 14 with a "path" extra.
					intent.setClass(context, ClipImgActivity.class);
					intent.putExtra("path", mPhotoPath);
					startActivityForResult(intent, 14);
				} else {
					L.d(TAG, "拍照后，地址mPhotoPath获取失败，i请核对");
				}
			} else {
				// 取消上传
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
			}
			break;
		case 11:
			// A null Intent counts as a cancel whatever the result code.
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == RESULT_OK) {

				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}

				Uri uri = data.getData();

				// Converts the picked content Uri to a file path; if none can be found, a tip is
				// shown and no crop starts.
				mPhotoPath = UriUtil.getImageAbsolutePath(this, uri);

				if (mPhotoPath == null) {
					SysApplication.getInstance().showTip("获取图片路径为空");
					return;
				}

				String[] proj = { MediaStore.Images.Media.DATA };
				intent.setClass(SettingMyAccountActivity.this, ImageFilterCropActivity.class);
				intent.putExtra("isSetResult", true);
				intent.putExtra("path", mPhotoPath);
				startActivityForResult(intent, 14);

			} else {
				Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();

			}
			break;
		// Only the presence of data is checked here, not resultCode.
		case 14:
			// 裁剪的结果
			if (data != null) {
				mPhotoPath = data.getStringExtra("path");

				/*
				 * ---------------------临时文件本地图片处理-----start--------
				 */
				String path = mPhotoPath;
				// E.g. first crop A gives tempPaths [A]; a second crop B moves A into
				// deleteImgPaths and leaves tempPaths [B].
				if (tempPaths.size() != 0 && tempPaths.get(0) != null) {
					deleteImgPaths.add(tempPaths.get(0));
					tempPaths.clear();
				}
				tempPaths.add(0, path);
				/*
				 * ---------------------临时文件本地图片处理--------end-----
				 */

				if (mPhotoPath != null) {
					// Bounds scale with density: if getDensityDpiInt returns 3, the image is
					// compressed within 360 by 360.
					int tempDimension = mSysApplication.getDensityDpiInt() * 120;
					String temp = PhotoUtil.compressImage(mPhotoPath, 0, tempDimension, tempDimension);
					Bitmap bm = BitmapFactory.decodeFile(temp);

					// Preview shows the crop file, while the upload uses the PNG written to
					// tempLocalPath.
					if (bm != null) {
						long current = System.currentTimeMillis();
						PhotoUtil.saveToLocalPng(tempLocalPath, bm);
						L.d(TAG, "tempLocalPath：保存到本地：" + (System.currentTimeMillis() - current));
						ImageLoader.getInstance().displayImage("file:///" + mPhotoPath, mAvatar, UilConfig.optionsForHeadImg);
						mAvatarIsAlter = true;
					}

				} else {
					L.d(TAG, "裁剪有问题！返回path未null");
				}
			} else {
				L.d(TAG, "用户取消操作 或 裁剪功能有问题");
			}
			break;
		default:
		}
	}

	/**
	 * A blank nickname blocks saving, so nickName is always sent; sex is sent as 1 for man and 2
	 * otherwise.
	 */
	private void saveAccount() {
		if (StringUtils.isBlank(nameTx.getText().toString())) {
			showTip("请输入昵称");
		} else {
			String name = nameTx.getText().toString();
			String sign = mSignature.getText().toString();
			Log.e("cccc", "sign:" + sign);
			getActionShowLoading().show();

			Map<String, String> map = new HashMap<String, String>();
			map.put("sign", sign);
			if (sexMan.isChecked()) {
				map.put("sex", String.valueOf(1));
			} else {
				map.put("sex", String.valueOf(2));
			}
			if (!StringUtils.isBlank(name)) {
				map.put("nickName", name);
			}
			getActionShowLoading().show();
			// The profile request and the avatar upload run independently, so their replies may
			// arrive in either order.
			SysApplication.httpHelper.getHtmlByThread(Href.getAlterProfile(), map, true, "utf-8", httpHandler, 1025);
			
			if (mAvatarIsAlter && tempLocalPath != null) {
				String[] uploadFiles = { tempLocalPath };
				SysApplication.httpHelper.getHtmlAndUploadByThread(Href.getAlterHeadImg(), null,uploadFiles, true,"utf-8", httpHandler,1026);
			}

		}
	}

	/**
	 * Deletes each file in tempPaths, skipping null or blank entries; called after a successful
	 * avatar upload and in onDestroy.
	 */
	public void deleteTempLocalPath() {
		for (String temp : tempPaths) {
			if (!(temp == null || StringUtils.isBlank(temp))) {
				File f = new File(temp);
				if (f.exists()) {
					f.delete();
					L.d(TAG, "删除临时文件成功");
				} else {
					L.d(TAG, "文件不存在：" + f.getAbsolutePath());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		deleteTempLocalPath();
	}

	@Override
	public void takePhoto() {
		super.getActionSelectPhoto().hide();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = new File("/sdcard/melsarel/");
		if (!f.exists()) {
			f.mkdirs();
		}
		mPhotoPath = "/sdcard/melsarel/" + UUID.randomUUID().toString();// 随机生成文件名
		f = new File(mPhotoPath);

		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPath", mPhotoPath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(intent, 10);
	}

	@Override
	public void finish() {
		deleteImg();
		super.finish();
	}

	@Override
	public void selectPhoto() {
		super.getActionSelectPhoto().hide();
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 11);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Only regular files are deleted; a path to a directory or a missing file is skipped.
	 */
	private void deleteImg() {
		if (deleteImgPaths.size() > 0) {
			for (String path : deleteImgPaths) {
				File file = new File(path);
				L.d(TAG, "删除文件（上传缓存）：path:" + path);
				if (file.exists()) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		}
	}
}
