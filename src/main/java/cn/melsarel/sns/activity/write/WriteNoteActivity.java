/*
 * Lets a user write a post with text and pictures, each picture having an optional caption, and
 * upload it. onCreate reads the WriteMethod extra and uses it to set the title, hint and sharing
 * options, and whether pictures are required. On first window focus, initAddExplain builds the
 * picture rows through ActionAddExplain, which shares mPhotoPathList, introMap and
 * deleteImgPathList with this activity. Pictures arrive from the camera (request 10) or a gallery
 * grid (request 11), are compressed and rotated, and their copies are listed; returning from the
 * picture browser (request 9000) brings back edited captions. submitComment collects the captions
 * in picture order and uploads everything through httpHelper; MyHandler reads the reply and, on
 * success, sets the result, deletes the copies and finishes.
 */
package cn.melsarel.sns.activity.write;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionGuide;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.action.ActionSelectPhotoDialog;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.organizePublish.ActionAddExplain;
import cn.melsarel.sns.activity.photo.ImageGridActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.module.imagesbrowserz.activity.ImagesBrowserLocalActivity;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives the camera or gallery choice from ActionSelectPhotoDialog through takePhoto and
 * selectPhoto.
 */
public class WriteNoteActivity extends BaseActivity implements
		ActionSelectPhotoDialog.SelectPhotoTypeListener {

	private final String TAG = "WriteNoteActivity";

	/**
	 * Stays null when the intent has no WriteMethod extra; then none of the four branches in
	 * onCreate runs, so no title or right-hand menu is set.
	 */
	private EnumType.WriteMethod writeMethod;
	private ActionInitHeadMenu head;// 标题

	private Dialog addImageDialog;
	private EditText writeContentET;
	private RadioGroup writeRadioGroup;// 分享框

	private InnerScrollView innerScrollView;// 嵌套滚动

	private LinearLayout addImgLayout;// 添加图文的容器
	private ActionAddExplain actionAddExplain;// 添加图文的实例
	private TextView addText;// 图文text提示语
	/**
	 * Paths of compressed copies to upload, in display order; index i matches child i of
	 * addImgLayout and key i in introMap. The same list object is handed to ActionAddExplain.
	 */
	public List<String> mPhotoPathList = new ArrayList<String>();// 上传图片路径
	/**
	 * Caption per picture index; only non-blank captions get a key, so a missing key means an
	 * empty caption.
	 */
	private HashMap<Integer, String> introMap;
	/**
	 * Compressed copies made by this screen, removed by deleteImg after a successful upload or
	 * when the user confirms leaving.
	 */
	private ArrayList<String> deleteImgPathList;// 用于主动取消提交上个记录时，删除缓存图片
	/**
	 * Set by takePhoto before the camera starts and also saved in preferences, so onActivityResult
	 * can recover it when this field is null on return.
	 */
	private String mPhotoPath;// 拍照图片保存地址

	/**
	 * True for game and original; submitComment applies the same emptiness check either way, only
	 * the tip text differs.
	 */
	private boolean isNeedImg = false;// 当书写的类型为达盆游戏、或者我要原创时，起作用
	private int gameId = 0;
	private boolean isFristShow = true;// 第一次显示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.onCreate(TAG);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_note);

		// Shared limit read by the add-picture click handler, set on every create of this screen.
		Constant.sel_photo_num = 15;// 写日记最多15

		// 如果加载出错，可能是找不到组件
		ScrollView scrollView = (ScrollView) this
				.findViewById(R.id.write_note_srcoll_out);
		writeContentET = (EditText) findViewById(R.id.write_contentET);
		writeRadioGroup = (RadioGroup) findViewById(R.id.write_radiogroup);
		innerScrollView = (InnerScrollView) findViewById(R.id.write_note_srcoll_inner);
		// Gives the inner scroll view a reference to the outer one that contains it.
		innerScrollView.parentScrollView = scrollView;

		// 获取INtent过来的书写类型
		Serializable serializable = getIntent().getSerializableExtra(
				EnumType.WriteMethod.UUID());
		if (serializable != null) {
			writeMethod = (EnumType.WriteMethod) serializable;
		}

		head = new ActionInitHeadMenu(WriteNoteActivity.this)
				.setMentuRightNone().setMentuLeft(
						R.drawable.select_title_drawable_left,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
		// 根据传递过来的书写类型，来显示界面
		if (EnumType.WriteMethod.diary.equals(writeMethod)) {// 日记
			head.setTitle("记录玩美时光").setMentuRight("发表", clickListener);

			writeContentET
					.setHint("记录孩子的成长趣事，或分享您陪孩子玩的精彩攻略吧!");
			isNeedImg = false;
		} else if (EnumType.WriteMethod.game.equals(writeMethod)) {// 达盆游戏
			head.setTitle("分享孩子的玩成作品").setMentuRight("发表",
					clickListener);
			writeContentET
					.setHint("Show下孩子的玩成作品和温馨过程吧！");
			writeRadioGroup.setVisibility(View.GONE);
			isNeedImg = true;
			// 0 when the extra is absent; submitComment only sends gameId when it is above 0.
			gameId = getIntent().getIntExtra("gameId", 0);

			SysApplication.getInstance().showTipForDebug("游戏ID:" + gameId);
			// 设置游戏状态为公开
			((RadioButton) findViewById(R.id.write_radiogroup_public))
					.setChecked(true);
		} else if (EnumType.WriteMethod.original.equals(writeMethod)) {// 我要原创
			head.setTitle("我要原创").setMentuRight("发表",
					clickListener);
			writeContentET
					.setHint("如您有更好的亲子互动方法，那就分享给更多人吧，顺便记录宝宝每一精彩时刻！");
			writeRadioGroup.setVisibility(View.GONE);
			isNeedImg = true;
		} else if (EnumType.WriteMethod.titbits.equals(writeMethod)) {// 活动花絮
			head.setTitle("添加花絮").setMentuRight("添加",
					clickListener);
			// -1 when absent; submitComment then logs an error and uploads nothing.
			activityId = getIntent().getIntExtra("activityId", -1);
			writeContentET
					.setHint("为美好的记忆增添光彩吧！");
			writeRadioGroup.setVisibility(View.GONE);
			isNeedImg = false;
		}

		// 创建options框
		if (addImageDialog == null) {
			ActionSelectPhotoDialog dialog = new ActionSelectPhotoDialog(
					WriteNoteActivity.this);
			addImageDialog = dialog.getShareDialog();

			dialog.setListener(this);
		}

		boolean isFromByClick = getIntent().getBooleanExtra("isFromByClick",
				false);
		if (isFromByClick) {

			SamsungPathList_clear();// 用于三星拍照处理的路径集合
		}
	}

	// -----------------------------加载绘制界面,计算view的布局--------------------
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs only on the first focus, after layout, so views can be measured; initAddExplain
		// also runs here, so the picture fields stay null until then.
		if (hasFocus && isFristShow) {// 首次进来才启动引导
			isFristShow = false;

			initAddExplain();

			if (ActionGuide.isGuideWriteNote()) {
				View layoutView = findViewById(R.id.linearLayout1);
				// measure(0, 0) uses unspecified specs, giving the layout's natural height, which
				// the guide popup takes along with the status bar height.
				layoutView.measure(0, 0);

				ActionGuide guide = new ActionGuide(this);
				guide.showWriteNoteGuidePopu(getWindow().getDecorView(),
						mSysApplication.getStatusHeight(this),
						layoutView.getMeasuredHeight());
			}

		}

	}

	// 横竖屏监听
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation changes are only logged; the screen keeps its state.
		L.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			L.d(TAG, "cpm:横屏");
		} else {
			L.d(TAG, "cpm:竖屏");
		}
	}

	// 初始化图文加载
	public void initAddExplain() {
		// 添加图文
		addImgLayout = (LinearLayout) findViewById(R.id.write_add_layout);
		// ActionAddExplain draws one row per picture into addImgLayout; setData below hands it the
		// same list and map objects this activity updates.
		actionAddExplain = new ActionAddExplain(context, addImgLayout, false);
		deleteImgPathList = new ArrayList<String>();
		addText = (TextView) findViewById(R.id.add_explain_add_pic_text);
		findViewById(R.id.add_explain_add_pic_linear)
				.setOnClickListener(clickListener);
		findViewById(R.id.add_explain_add_pic_text).setOnClickListener(
				clickListener);
		findViewById(R.id.add_explain_add_pic_img).setOnClickListener(
				clickListener);

		introMap = new HashMap<Integer, String>();

		actionAddExplain.setData(mPhotoPathList, introMap, deleteImgPathList);
		actionAddExplain.setOnItemImgClickListener(onItemImgClickListener);
		actionAddExplain.setOnItemDeleteClickListener(itemDeleteClickListener);

	}

	// 点击浏览带着比例和返回数据刷新
	ActionAddExplain.OnItemImgClickListener onItemImgClickListener = new ActionAddExplain.OnItemImgClickListener() {
		@Override
		public void itemImgClickListener(ImageView imageView, int index) {
			L.d(TAG, "点击index:" + index);

			// Copies the captions typed so far into introMap so the browser shows current text.
			getImgIntroMsg();// 先执行获取一次值

			L.d(TAG, "放大:" + imageView.getWidth() + "=>"
					+ imageView.getHeight());
			Intent intent = new Intent(WriteNoteActivity.this,
					ImagesBrowserLocalActivity.class);
			// The cast holds because mPhotoPathList is created as an ArrayList.
			intent.putStringArrayListExtra("img_big",
					(ArrayList<String>) mPhotoPathList);
			intent.putExtra("index", index);
			if (introMap == null) {
				introMap = new HashMap<Integer, String>();
			}
			// 9000 is both the kind extra and the request code handled in onActivityResult.
			intent.putExtra("kind", 9000);
			intent.putExtra("introMap", introMap);
			startActivityForResult(intent, 9000);

		}
	};
	// 删除刷新数据
	ActionAddExplain.OnItemDeleteClickListener itemDeleteClickListener = new ActionAddExplain.OnItemDeleteClickListener() {
		@Override
		public void itemDeleteClick(View view, int index) {
			// 如果添加数据为空，则把提示文字复原!
			if (mPhotoPathList != null && mPhotoPathList.size() == 0) {
				addText.setText("点击添加图文");
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_explain_add_pic_text:
			case R.id.add_explain_add_pic_linear:
			case R.id.add_explain_add_pic_img:
				// Opens the source chooser only while below the limit; at the limit a tip shows
				// the maximum instead.
				if (mPhotoPathList.size() < Constant.sel_photo_num) {
					addImageDialog.show();
				} else {
					SysApplication.getInstance().showTip(
							"您最多可以选择" + Constant.sel_photo_num + "张图片");
				}
				break;
			// All three ids of the header's right item lead to the same submit.
			case R.id.menuRight:
			case R.id.menuRightText:
			case R.id.menuRightImg:
				submitComment();
				break;
			default:
				break;
			}
		}
	};

	// 得到图片介绍
	private void getImgIntroMsg() {
		// Rebuilt from scratch so cleared captions drop out. Row i of addImgLayout gives key i;
		// each row is expected to contain add_explain_list_item_edit. Example: rows "a", "", "b"
		// give {0:"a", 2:"b"}.
		introMap.clear();

		// 增加EditView的文字
		int imgEditTextSize = addImgLayout.getChildCount();
		for (int i = 0; i < imgEditTextSize; i++) {
			View v = addImgLayout.getChildAt(i);
			if (v != null) {
				EditText edit = (EditText) (v
						.findViewById(R.id.add_explain_list_item_edit));
				if (edit.getText().toString() != null
						&& !StringUtils.isBlank(edit.getText().toString())) {
					introMap.put(i, edit.getText().toString());
				}
			}
		}
	}

	/**
	 * 自己启动的拍照
	 */
	@Override
	public void takePhoto() {
		// hide, not dismiss, so the same dialog can be shown again from the add button.
		addImageDialog.hide();

		// Each photo gets a random UUID name in a fixed folder; the empty file is created before
		// the camera starts so EXTRA_OUTPUT points at an existing file.
		File filePath = new File("/sdcard/melsarel/");
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		mPhotoPath = "/sdcard/melsarel/" + UUID.randomUUID().toString();// 图片保存地址
		File file = new File(mPhotoPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}

		// Saved so the path survives if mPhotoPath is null when the camera returns.
		SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPath", mPhotoPath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 10);
	}

	@Override
	public void selectPhoto() {
		addImageDialog.hide();
		Intent i = new Intent(WriteNoteActivity.this, ImageGridActivity.class);
		// Passes the number of pictures already chosen as num; results return under request 11.
		i.putExtra("num", mPhotoPathList.size());
		startActivityForResult(i, 11);
	}

	// -------------------------------拍照，添加相册的内容处理------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.onActivityResult(TAG);
		super.onActivityResult(requestCode, resultCode, data);
		// 10 is the camera, 11 the gallery grid, 9000 the picture browser.
		switch (requestCode) {
		case 10:// 照片
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// With no path, this waits one second, reads the saved path, sets
					// isSamsungPhone and calls this method again with null data; that second call
					// takes the else branch. If nothing was saved, the photo is dropped.
					if (mPhotoPath == null) {
						// 路径丢失时，延时后从偏好设置恢复拍照路径（三星手机拍照处理）
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								isSamsungPhone = true;

								mPhotoPath = SysApplication.getInstance().getSpUtil()
										.getPrefString("takePhotoPath", null);
								if (mPhotoPath != null) {
									onActivityResult(10, RESULT_OK, null);
								}

							}
						}, 1000);
						return;
					} else {
						if (isSamsungPhone) {
							L.d(TAG, "------- 三星手机拍照解决 ---------");
							String pathList = SysApplication.getInstance().getSpUtil()
									.getPrefString("takePhotoPathList", "");
							// The list joins the photos taken since a recovery, each after a comma.
							// Each one that is still on disk and not yet shown is shown and sent again.
							for (String path : pathList.split(",")) {
								// Example: a stored ",/a.jpg,/b.jpg" splits into "", "/a.jpg",
								// "/b.jpg"; the empty first piece comes from the leading comma
								// SamsungPathList_add writes and fails the length check.
								if (path.length() > 0 && !mPhotoPathList.contains(path)
										&& new File(path).exists()) {
									actionAddExplain.addSimgle("file://" + path);
									mPhotoPathList.add(path);
								}
							}
						}
					}

					// The preview is rotated by the same angle later passed to compressImage, so
					// preview and upload match; at 90 degrees width and height swap.
					Bitmap mOldBitmap = mSysApplication
							.getPhoneAlbum(mPhotoPath);
					int degree = PhotoUtil.getImageDigree(mPhotoPath);
					if (degree != 0 && mOldBitmap != null) {
						Matrix m = new Matrix();
						m.postRotate(degree);
						mOldBitmap = Bitmap.createBitmap(mOldBitmap, 0, 0,
								mOldBitmap.getWidth(), mOldBitmap.getHeight(),
								m, true);
					}
					if (mOldBitmap != null) {
						actionAddExplain.addSimgle(mOldBitmap);
						addText.setText("继续添加图文");
						L.d(TAG, "产生图片(" + degree + "):" + mPhotoPath);
						// Only the compressed copy is listed for upload, recorded for path
						// recovery and queued for deletion; the camera file itself is not.
						String newPath = PhotoUtil.compressImage(mPhotoPath,
								degree);
						if (newPath != null) {
							mPhotoPathList.add(newPath);
							SamsungPathList_add(newPath);// 存入三星
							deleteImgPathList.add(newPath);
						}

						L.d(TAG, "产生图片(新图)(" + degree + "):" + newPath);

					} else {
						showTip("获取图片数据（缩略图）:NULL");
					}

				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
			}
			break;
		case 11:// PICTURE
			// Null data counts as a cancel before resultCode is looked at.
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				break;
			}
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// The field is replaced on each pick; the queued task keeps its own reference
					// to this list.
					uris = data.getExtras().getStringArrayList("path");

					// Compression and rotation run on one background thread. Each pick is one task
					// that handles its paths in order, and picks run one after another.
					executorService.execute(new ImgRunnable(uris));
					// Counts the rows present now, before the queued task has added any.
					if (addImgLayout.getChildCount() > 0) {
						addText.setText("继续添加图文");
					}
				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 9000:// 浏览图片返回刷新
			// The browser returns the full caption map; retainAll drops keys it no longer has and
			// putAll takes its values. Example: {0:"a", 1:"b"} with back {1:"c"} becomes {1:"c"}.
			HashMap<Integer, String> backMap = (HashMap<Integer, String>) data
					.getSerializableExtra("introMap");
			introMap.keySet().retainAll(backMap.keySet());
			introMap.putAll(backMap);

			// INTRO
			if (introMap != null) {
				// 测试添加的数据
				Iterator<Map.Entry<Integer, String>> it = introMap.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, String> entry = it.next();
					L.d(TAG, "添加的文字说明:" + entry.getKey() + ":"
							+ entry.getValue());
				}
				// Each row's field is cleared, then filled from the entry whose key equals its
				// index; rows with no key stay empty.
				int imgEditTextSize = addImgLayout.getChildCount();
				for (int i = 0; i < imgEditTextSize; i++) {
					View v = addImgLayout.getChildAt(i);
					if (v != null) {
						((EditText) v.findViewById(R.id.add_explain_list_item_edit)).setText("");

						it = introMap.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<Integer, String> entry = it.next();
							if (entry.getKey() == i) {
								EditText edit = (EditText) (addImgLayout
										.getChildAt(i)
										.findViewById(R.id.add_explain_list_item_edit));
								edit.setText(entry.getValue());
							}

						}
					}
				}
			}

			break;
		default:
			break;
		}
	}

	// ---------------三星手机----------------
	public boolean isSamsungPhone = false;// 是否三星手机

	// 多线程处理那图片，压缩、旋转等操作
	List<String> uris = null;
	/**
	 * A single worker thread, so picks run in the order they were queued.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * Handles one gallery pick: for each path it reads the rotation, writes a compressed copy,
	 * records the copy in deleteImgPathList and mPhotoPathList, and adds a preview row.
	 */
	class ImgRunnable implements Runnable {

		private List<String> uris;

		public ImgRunnable(List<String> uris) {
			this.uris = uris;
		}

		@Override
		public void run() {
			// A path whose compression returns null is skipped entirely, with no list entry and no
			// row.
			for (int i = 0; i < uris.size(); i++) {
				String path = uris.get(i);
				int degree = PhotoUtil.getImageDigree(path);
				String newPath = PhotoUtil.compressImage(path, degree);
				L.d(TAG, "生成的图片保存路径newPath:" + newPath);
				if (newPath != null) {
					deleteImgPathList.add(newPath);// 缓存一份
					mPhotoPathList.add(newPath);
					// 显示填充图片
					if (degree != 0) {
						Matrix m = new Matrix();
						m.postRotate(degree);
						Bitmap mOldBitmap = PhotoUtil
								.getBitmapByCompressSizeFor200(path);
						mOldBitmap = Bitmap.createBitmap(mOldBitmap, 0, 0,
								mOldBitmap.getWidth(), mOldBitmap.getHeight(),
								m, true);
						actionAddExplain.addSimgle(mOldBitmap);
					} else {
						actionAddExplain.addSimgle("file:///" + path);
					}
				}
			}
		}
	}

	// -----------------------提交评论-------------------------------
	/**
	 * 提交评论
	 */
	public void submitComment() {
		String msg = writeContentET.getText().toString();
		if (isNeedImg) {// 达盆游戏、我要原创
			// Both branches reject only when the text is blank and there are no pictures, so
			// either one alone is enough.
			if (msg.trim().length() == 0
					&& (mPhotoPathList == null || mPhotoPathList.size() == 0)) {
				showTip("文字和图片是必填选项");
				return;
			}
		} else {
			if (msg.trim().length() == 0
					&& (mPhotoPathList == null || mPhotoPathList.size() == 0)) {
				showTip("请输入文字或添加图片");
				return;
			}
		}

		// 增加EditView的文字
		JSONArray jsonArray = new JSONArray();
		// 1 when pictures are attached, else 0; sent as a parameter for titbits and through the
		// URL for posts.
		int attachmentType = 0;
		if (mPhotoPathList != null && mPhotoPathList.size() > 0) {
			attachmentType = 1;
			getImgIntroMsg();
			// Builds exactly one caption per picture, so element i belongs to picture i; when no
			// key matches i, an empty string pads to length i + 1. Example: 3 pictures and {1:"x"}
			// give ["", "x", ""].
			for (int i = 0; i < mPhotoPathList.size(); i++) {
				if (introMap != null) {
					Iterator<Map.Entry<Integer, String>> it = introMap.entrySet()
							.iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, String> entry = it.next();
						if (entry.getKey() == i) {
							jsonArray.put(entry.getValue());
							break;
						}
					}
				}
				if (jsonArray.length() != i + 1) {
					jsonArray.put("");
				}
			}
			L.d(TAG, "文字说明封装jsonArray:" + jsonArray.toString());
		}

		// 地址
		String url = "";
		if (EnumType.WriteMethod.titbits.equals(writeMethod)) {
			if (activityId != -1) {
				// 参数
				Map<String, String> m = new HashMap<String, String>();
				m.put("note", msg);
				m.put("access_token", Href.getAccessToken());
				m.put("activityId", "" + activityId);
				m.put("attachmentType", "" + attachmentType);
				m.put("picInfos", "" + jsonArray.toString());

				// The handler and message id are passed so the reply can be matched in MyHandler.
				SysApplication.httpHelper.getHtmlAndUploadByThread(
						Href.getAddTitbits(), m, mPhotoPathList
								.toArray(new String[mPhotoPathList.size()]),
						true, "utf-8", handler, MsgId_submitTitBits);
				getActionShowLoading().show();
			} else {
				L.e(TAG, "activityId异常:" + activityId);
			}

		} else {
			// Friend gives 1, secret gives 0, and public or no selection gives 2; the value goes
			// into the URL, not the form map.
			int isOpen = 2;
			int radioCheckId = writeRadioGroup.getCheckedRadioButtonId();
			if (radioCheckId == R.id.write_radiogroup_friend) {// 朋友
				isOpen = 1;
			} else if (radioCheckId == R.id.write_radiogroup_secret) {// 私密
				isOpen = 0;
			} else {
				isOpen = 2;// 公开
			}

			Map<String, String> m = new HashMap<String, String>();
			m.put("content", msg);
			m.put("picInfos", jsonArray.toString());
			// Only game posts carry a positive gameId, so other kinds omit the field.
			if (gameId > 0) {
				m.put("gameId", String.valueOf(gameId));
			}
			url = Href.getPostNewUrl(attachmentType, isOpen);
			SysApplication.httpHelper.getHtmlAndUploadByThread(url, m,
					mPhotoPathList
							.toArray(new String[mPhotoPathList.size()]), true,
					"utf-8", handler, MsgId_submitPost);
			getActionShowLoading().show();
		}
	}

	// 点击提交的消息ID
	private final int MsgId_submitPost = 0;
	/**
	 * The two distinct ids let MyHandler's switch tell a post reply from a titbits reply.
	 */
	private final int MsgId_submitTitBits = 1;

	/**
	 * Set only in the titbits branch of onCreate; otherwise it stays 0 and is never read.
	 */
	private int activityId;

	/**
	 * The no-argument constructor binds to the looper of the thread that creates it.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		// 子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {
			// The loading view is hidden for every reply, success or failure.
			getActionShowLoading().hide();

			String result = (String) msg.obj;
			// A null reply body is treated as a failed request.
			if (result == null) {
				showTip("操作失败，请重试！");
				return;
			}
			// 此处可以更新UI
			switch (msg.what) {
			case MsgId_submitPost:// 发表帖子回调
				L.d(TAG, "发表帖子：==>" + msg.obj);
				// -11111111 is the fallback when errcode is missing, so a reply without it counts
				// as an error.
				int errcode = JSONUtils.getInt(result, "errcode", -11111111);
				if (errcode == 0) {

					// 获取JSon
					JSONArray imgUrlArray = JSONUtils.getJSONArray(result,
							"imageList", null);
					int id = JSONUtils.getInt(result, "id", -11111111);
					String imgUrl = null;
					// Only the first image URL is kept; the loop still reads the rest and prints
					// any that fail.
					if (imgUrlArray != null && imgUrlArray.length() > 0) {
						for (int i = 0; i < imgUrlArray.length(); i++) {
							try {
								String s = imgUrlArray.getString(i);
								if (imgUrl == null)
									imgUrl = s;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					showTip("提交成功，并保存到您的亲子日记中！");
					Intent intent = new Intent();
					// Extras are added only when present, so a caller must allow for missing
					// imgUrl or id.
					if (imgUrl != null) {
						intent.putExtra("imgUrl", imgUrl);
					}
					if (id > 0) {
						intent.putExtra("id", id);
					}
					setResult(RESULT_OK, intent);

					// Copies are deleted only after the server reports success, so a failed upload
					// can be retried with them.
					deleteImg();
					finish();
				} else {
					L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
					showTip(ErrcodeInfo.get(errcode));
				}
				break;
			case MsgId_submitTitBits:
				L.d(TAG, "添加花絮：==>" + msg.obj);
				int errcode2 = JSONUtils.getInt(result, "errcode", -11111111);
				if (errcode2 == 0) {
					showTip("添加成功！");
					setResult(RESULT_OK);
					deleteImg();
					finish();
				} else {
					L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode2));
					showTip(ErrcodeInfo.get(errcode2));
				}
				break;
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new MyHandler();

	/**
	 * 取消提交
	 * 
	 * @param v
	 */
	public void submitCancle(View v) {
		finish();
	}

	/**
	 * Also reached from the back-confirm and success paths; dismisses the chooser and loading view
	 * before closing.
	 */
	@Override
	public void finish() {
		addImageDialog.dismiss();

		// 隐藏loading
		getActionShowLoading().dismiss();
		super.finish();
	}

	private Dialog exit_dialog;
	private ActionMyDialog actionMyDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercepts back only when there is a picture or non-blank text; | evaluates both sides
		// but gives the same result as ||. Returning without calling super keeps the activity open
		// while the dialog decides.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (((mPhotoPathList != null && mPhotoPathList.size() > 0)) | !StringUtils
						.isBlank(writeContentET.getText().toString()))) {
			// dialog
			if (actionMyDialog == null) {
				actionMyDialog = new ActionMyDialog(WriteNoteActivity.this);
			}
			// Built on the first back press and shown again on later ones.
			if (exit_dialog == null) {
				exit_dialog = actionMyDialog.showMsg(
						WriteNoteActivity.this,
						"离开",
						"您是否确认放弃此次的编辑",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming discards the compressed copies before closing.
								deleteImg();
								finish();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								exit_dialog.dismiss();
							}
						});
			} else {
				exit_dialog.show();
			}

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Deletes every listed copy, skipping paths that are gone or not regular files;
	 * deleteImgPathList is created in initAddExplain.
	 */
	public void deleteImg() {
		if (deleteImgPathList.size() > 0) {
			// 删除上传多的文件
			for (String path : deleteImgPathList) {
				File file = new File(path);
				L.d(TAG, "删除文件（上传缓存）：path:" + path);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Releases every dialog this screen may have opened, whichever path led here.
		if (addImageDialog != null) {
			addImageDialog.dismiss();
		}
		// 隐藏loading
		getActionShowLoading().dismiss();
		if (actionMyDialog != null) {
			actionMyDialog.close();
		}
		if (exit_dialog != null) {
			exit_dialog.dismiss();
		}

		super.onDestroy();
	}

	// 用于三星拍照处理的路径集合
	public void SamsungPathList_add(String path) {
		if (isSamsungPhone) {
			String pathList = SysApplication.getInstance().getSpUtil().getPrefString(
					"takePhotoPathList", "");
			SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPathList",
					pathList + "," + path);
		}
	}

	// 用于三星拍照处理的路径集合
	public void SamsungPathList_delete(String path) {
		if (isSamsungPhone) {
			String pathList = SysApplication.getInstance().getSpUtil().getPrefString(
					"takePhotoPathList", "");
			// replaceAll treats ",path" as a regular expression; removing ",/a" from ",/a,/b"
			// leaves ",/b".
			pathList = pathList.replaceAll("," + path, "");
			SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPathList",
					pathList);
		}
	}

	// 用于三星拍照处理的路径集合
	public void SamsungPathList_clear() {
		// Resets the stored list only while isSamsungPhone is true.
		if (isSamsungPhone) {
			SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPathList", "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Statistics session tracking, paired with the StatService.onPause call below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
