/*
 * Lets the user create, edit or delete one baby's profile: nickname, birthday, sex and head image.
 * onCreate reads an optional BabyInfo extra to choose add or edit mode, and initView wires the row
 * click handlers. A photo that is taken or picked goes through a crop screen and is saved as a
 * 300x300 PNG at tempLocalPath. submitMsg validates the form and posts it, with that PNG when the
 * file exists, to one of four endpoints. MyHandler receives the reply, finishes with RESULT_OK on
 * success and resyncs the cached profile in either case, while the temporary image files listed in
 * tempPaths are deleted on destroy.
 */
package cn.melsarel.sns.activity.babyinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionMsgSelectDialog;
import cn.melsarel.sns.action.ActionSelectPhotoDialog;
import cn.melsarel.sns.action.ActionShowConfirmDialog;
import cn.melsarel.sns.action.ActionShowPopMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.settting.ClipImgActivity;
import cn.melsarel.sns.config.Cache;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BabyInfo;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.module.imagefilterz.ImageFilterCropActivity;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.UriUtil;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.belvotra.widget.date.DatePickDialog;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * @描述 宝宝基本信息
 */
public class BabyInfoActivity extends BaseActivity implements ActionShowConfirmDialog.ConfirmDialogListener,
		ActionSelectPhotoDialog.SelectPhotoTypeListener {
	/**
	 * Same object as this; anonymous listeners use it where this would refer to the listener
	 * itself.
	 */
	private Context context;

	private final String TAG = "BabyInfoActivity";

	/** 名字 */
	private TextView nameTV;

	/** 头像 */
	private RemoteImageView headIV;

	/**
	 * Every temporary image path that deleteTempLocalPath removes: tempLocalPath first, then each
	 * path returned by the crop screen.
	 */
	private ArrayList<String> tempPaths;
	/** 缓存的临时图片（包括拍照的） */
	private String tempLocalPath;

	private TextView birthdayTV;

	private RadioButton sexMan;
	private RadioButton sexWoman;

	private Button babyinfo_cancel_btn;
	private Button babyinfo_ok_btn;

	private View wrap_headimg, wrap_name, wrap_birthday, dialog_confirm_line;

	/** 宝宝信息(如果有值，为修改宝宝信息) */
	private BabyInfo baby;
	/**
	 * True only when the launching intent's "from" extra equals "register"; it makes the back key
	 * show a tip instead of leaving, and changes the cancel tip.
	 */
	private boolean isRegister;

	/**
	 * Read again from the intent in initView; the value "register" hides the head image row and
	 * drops the head image requirement.
	 */
	private Object from;

	private TextView register_tip_tv;

	/**
	 * Add mode when no BabyInfo extra is given, edit mode otherwise; the mode picks the endpoints
	 * in submitMsg and whether a missing head image blocks submission.
	 */
	private final int state_add = 0;
	private final int state_edit = 1;
	private int state = state_add;

	/** 拍照的路径 */
	private String mPhotoPath;

	/** 设置为空是为创建宝宝，非空为修改宝宝信息 */
	private Integer babyId;

	/**
	 * Birthday being edited; starts as the current time, is set from the parsed birthday text
	 * before the date dialog opens in edit mode, and its year is what submitMsg range-checks.
	 */
	private Calendar c = null;

	/**
	 * Created on the first submit and reused, so later submits check against the year taken at
	 * that first submit.
	 */
	private Calendar calendar_now;

	/**
	 * Scaled crop result, shown in headIV and, after a successful save, written over the cached
	 * copy of the old head image.
	 */
	private Bitmap headImgBitmap;

	/**
	 * Server-relative head image path of the edited baby; stays null in add mode, so no cache file
	 * is replaced there.
	 */
	private String headImgUrl;

	public BabyInfoActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_babyinfo_add);

		// 获取宝宝信息（为null则为新建）
		baby = getIntent().getParcelableExtra("data");
		// 初始化其他项
		Bundle bundle = getIntent().getExtras();
		// When extras exist but "from" is missing or different, isRegister keeps its default
		// false.
		if (bundle != null) {
			String kind = bundle.getString("from");
			if (kind != null) {
				if (kind.equals("register"))
					isRegister = true;
			}
		} else {
			isRegister = false;
		}

		// Must run before the code below: it assigns the buttons and views used there, and it
		// reads baby, which is already set above.
		initView();

		getActionShowConfirm().setListener(this);
		getActionSelectPhoto().setListener(this);

		if (baby == null) {
			// 新建
			if (isRegister)
				super.getActionHeadMenu().setTitle("创建宝宝信息").setMentuRightNone();
			else
				super.getActionHeadMenu().setTitle("添加宝宝").setMentuLeft(null, R.drawable.select_title_drawable_left, new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setMentuRightNone();
			state = state_add;

			// Add mode shows only the confirm button; the cancel button and its divider line are
			// hidden.
			babyinfo_cancel_btn.setVisibility(View.GONE);
			dialog_confirm_line.setVisibility(View.INVISIBLE);
			babyinfo_ok_btn.setText("添加");
			babyinfo_ok_btn.setBackgroundResource(R.drawable.selector_button);

		} else {
			// 编辑宝宝信息
			super.getActionHeadMenu().setTitle("修改宝宝信息").setMentuLeft(R.drawable.select_title_drawable_left, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteTempLocalPath();
					finish();
				}
			});
			state = state_edit;

			// A non-null babyId makes submitMsg send babyId and lets confirmDialogOK send the
			// delete request.
			babyId = baby.id;

			if (!StringUtils.isBlank(baby.headImageUrl)) {
				// The stored head image path is relative, so it is joined to the image host
				// prefix; MyHandler uses the same prefix to find the cache file to replace.
				headIV.setImage("http://img.example/" + baby.headImageUrl, 1, 5, true);

				headImgUrl = baby.headImageUrl;
			}
			nameTV.setText(baby.babyNickname);
			// Sex 1 checks the man button and 2 the woman button; any other value leaves both
			// buttons as the layout set them.
			if (baby.babySex == 1)
				sexMan.setChecked(true);
			if (baby.babySex == 2)
				sexWoman.setChecked(true);
			babyinfo_cancel_btn.setText("删除");

			babyinfo_cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 发送删除之前提示
					getActionShowConfirm().show();
				}
			});

			babyinfo_ok_btn.setText("保存");

			UserProfile user = SysApplication.getInstance().getCommonDB().getUserProfile2();
			if (user != null) {
				List<BabyInfo> bList = user.getBabyInfo();
				// The extra delete entry in the header menu is offered only when the cached
				// profile lists more than one baby.
				if (bList != null && bList.size() > 1) {

					// 添加更多
					super.getActionHeadMenu().setMentuRight(R.drawable.select_my_organ_detial_menu_set, new OnClickListener() {

						@Override
						public void onClick(View v) {
							String titles[] = { "删除宝宝信息" };
							int iconIds[] = { R.drawable.icon_rightbtn_del };
							new ActionShowPopMenu(context).setListString(titles, iconIds).setListener(new ActionShowPopMenu.PopMenuListener() {
								@Override
								public void click(int position) {
									// Position 0 is the menu's only entry, the delete item.
									if (position == 0)
										getActionShowConfirm().show();
								}
							}).show(getActionHeadMenu().getMenuRight(), 0, 2);
						}
					});
				}
			}
		}

		// 随机产生一个文件路径用于临时保存图片
		tempLocalPath = Cache.getLocalPathByRandom();
		// The random path is listed first, so the scaled PNG later written there is removed
		// together with the crop results.
		tempPaths = new ArrayList<String>();
		tempPaths.add(tempLocalPath);
	}

	private void initView() {
		headIV = (RemoteImageView) findViewById(R.id.babyinfo_head_img);

		nameTV = (TextView) findViewById(R.id.babyinfo_name);

		birthdayTV = (TextView) findViewById(R.id.babyinfo_birthday);

		register_tip_tv = (TextView) findViewById(R.id.register_tip_tv);

		// In edit mode the stored birthday text is shown; the birthday click handler later parses
		// it back as yyyy-MM-dd.
		if (baby != null) {
			birthdayTV.setText(baby.babyBirthday);
		}

		sexMan = (RadioButton) findViewById(R.id.babyinfo_sex_man);
		sexWoman = (RadioButton) findViewById(R.id.babyinfo_sex_woman);

		// 更改头像
		wrap_headimg = findViewById(R.id.babyinfo_wrap_headimg);
		wrap_headimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActionSelectPhoto().setTitle("更改宝宝头像");
				getActionSelectPhoto().show();
			}
		});

		// 名字
		wrap_name = findViewById(R.id.babyinfo_wrap_name);
		wrap_name.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Editor and dialog are built once and reused; the text is cleared on each
				// opening, and a blank entry leaves the current name unchanged.
				if (nameEdit == null) {
					nameEdit = new EditText(BabyInfoActivity.this);
					nameEdit.setBackgroundResource(R.drawable.shape_dialog_msg_select_edite_back);
					nameEdit.setTextColor(getResources().getColor(R.color.black_alpha_70));
					nameEdit.setHintTextColor(getResources().getColor(R.color.gray1));
					nameEdit.setHint("请完善");
				}
				nameEdit.setText("");

				if (actionMsgSelectDialog == null) {
					actionMsgSelectDialog = new ActionMsgSelectDialog(BabyInfoActivity.this);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					int px = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_5dp);

					params.setMargins(px * 5, px * 2, px * 5, px * 1);
					actionMsgSelectDialog.setLeftBtnClickDefault().setTitle("设置名字")
							.setMsgView(nameEdit, params)
							.setRightBtnClick(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String msg = nameEdit.getText().toString();
									if (!StringUtils.isBlank(msg))
										nameTV.setText(msg);
									actionMsgSelectDialog.hideDialog();
								}
							});
				}
				actionMsgSelectDialog.showDialog();

				// Requests the soft keyboard 100 ms after showDialog is called.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ActionCommon.showInput(context);
					}
				}, 100);
			}
		});

		// 生日
		c = Calendar.getInstance();
		wrap_birthday = findViewById(R.id.babyinfo_wrap_birthday);
		wrap_birthday.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only in edit mode is the displayed text parsed back into c; a parse failure,
				// such as blank text, leaves c at its previous value.
				if (baby != null) {
					String babyBirthday = birthdayTV.getText().toString();
					// 格式化显示
					SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					try {
						Date date = sd.parse(babyBirthday);
						c.setTime(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Built on first use with c and reused afterwards; it is shown at the bottom of
				// the window with the mystyle animation.
				if (datePickDialog == null) {
					datePickDialog = new DatePickDialog(BabyInfoActivity.this, new DatePickDialog.IgetDate() {
						@Override
						public void getDate(int year, int month, int day) {

							// Month arrives zero-based: month 0, day 5 of year Y is stored in c as
							// January and shown as "Y-1-5", with no zero padding.
							c.set(Calendar.YEAR, year);
							c.set(Calendar.MONTH, month);
							c.set(Calendar.DAY_OF_MONTH, day);

							birthdayTV.setText(new StringBuilder().append(year).append("-").append((month + 1)).append("-").append(day));

						}
					}, "生日", "确定", "取消", c);
					Window window = datePickDialog.getWindow();
					window.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
					window.setWindowAnimations(R.style.mystyle);

				}
				datePickDialog.show();
			}

		});

		babyinfo_cancel_btn = (Button) findViewById(R.id.dialog_confirm_cancel_btn);
		babyinfo_ok_btn = (Button) findViewById(R.id.dialog_confirm_ok_btn);
		dialog_confirm_line = findViewById(R.id.dialog_confirm_line);

		babyinfo_ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMsg(v);
			}
		});

		from = getIntent().getStringExtra("from");
		if (from != null && from.equals("register")) {
			//隐藏头像布局
			wrap_headimg.setVisibility(View.GONE);
			findViewById(R.id.babyinfo_line1).setVisibility(View.GONE);
			
			// Clearing this lets submitMsg add a baby without a head image during registration.
			isNeedUploadHead = false;
		}
	}

	private EditText nameEdit;
	private DatePickDialog datePickDialog;

	/**
	 * Validates the form and sends it. A head image is attached only when the scaled PNG at
	 * tempLocalPath exists; in add mode its absence stops submission unless isNeedUploadHead is
	 * false. The birthday year in c must lie from 18 years before to one year after the current
	 * year, so with current year Y, years Y-18 through Y+1 pass. Name and birthday text must be
	 * non-blank. The endpoint is chosen by mode and by whether an image is attached, and the reply
	 * reaches handler as MsgId_alterBaby.
	 */
	public void submitMsg(View v) {
		//新选的头像路径
		String[] path = null;

		Map<String, String> params = new HashMap<String, String>();

		if (babyId != null) {
			params.put("babyId", String.valueOf(babyId));
		}

		File tempfile = null;
		if (tempLocalPath != null) {
			tempfile = new File(tempLocalPath);
			if (tempfile.exists()) {
				L.d(TAG, "宝宝头像:tempLocalPath：" + tempLocalPath);
				path = new String[] { tempLocalPath };
			} else if (state == state_add && isNeedUploadHead == true) {
				//添加宝宝必须要头像
				showTip("给宝宝上传一张照片吧");

				return;
			}

		} else if (state == state_add && isNeedUploadHead == true) {
			//添加宝宝必须要头像
			showTip("给宝宝上传一张照片吧");

			return;
		}

		params.put("nickName", nameTV.getText().toString());
		if (calendar_now == null) {
			calendar_now = Calendar.getInstance();
		}
		int thisYear = calendar_now.get(Calendar.YEAR);
		boolean isBirthdayOK = false;
		if (c.get(Calendar.YEAR) > thisYear + 1) {
			SysApplication.getInstance().showTip(R.string.baby_input_error_birthday_unborn);
		} else if (c.get(Calendar.YEAR) < thisYear - 18) {
			SysApplication.getInstance().showTip(R.string.baby_input_error_birthday_beyond);
		} else {
			isBirthdayOK = true;
			// 信息完整
			params.put("birthday", birthdayTV.getText().toString());
		}

		if (isBirthdayOK == true) {
			// Anything other than the man button being checked is sent as sex 2, including neither
			// button checked.
			if (sexMan.isChecked()) {
				params.put("sex", String.valueOf(1));
			} else {
				params.put("sex", String.valueOf(2));
			}

			if (StringUtils.isBlank(nameTV.getText().toString())) {
				SysApplication.getInstance().showTip(R.string.baby_input_error_name);
			} else if (StringUtils.isBlank(birthdayTV.getText().toString())) {
				SysApplication.getInstance().showTip(R.string.baby_input_error_birthday);
			} else {
				String url = null;
				if (state == state_edit) {
					//修改宝宝信息接口
					if (path != null && path.length > 0) {
						//修改宝宝基本信息（带头像）
						url = Href.getAlterBabyWithHeadImg();
					} else {
						//修改宝宝基本信息（不带头像）
						url = Href.getAlterBaby();
					}
				} else {
					//state_add
					//添加宝宝信息接口
					if (path != null && path.length > 0) {
						//添加宝宝基本信息（带头像）
						url = Href.getAddBabyWithHeadImg();
					} else {
						//添加宝宝基本信息（不带头像）
						url = Href.getAddBaby();
					}
				}

				// The loading indicator is hidden in MyHandler when the reply arrives.
				getActionShowLoading().show();
				params.put("access_token", Href.getAccessToken());
				SysApplication.httpHelper.getHtmlAndUploadByThread(url, params, path, true, "utf-8", handler, MsgId_alterBaby);
			}
		}

	}

	/**
	 * Message codes that route replies in MyHandler; the save and delete requests share the one
	 * handler.
	 */
	final int MsgId_alterBaby = 111, MsgId_deleteBaby = 112;
	Handler handler = new MyHandler();
	/**
	 * Cleared only in the register flow, in initView.
	 */
	boolean isNeedUploadHead = true;

	/**
	 * Both replies arrive as JSON text in msg.obj; errcode 0 means success, and a missing errcode
	 * reads as -11111111, which takes the failure branch and is shown through ErrcodeInfo.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;

			System.out.println("update" + Thread.currentThread().getId());
			System.out.println("update" + Thread.currentThread().getName());

			L.d(TAG, "返回数据：" + res);

			switch (msg.what) {
				case MsgId_alterBaby:
					//全部上传成功后，返回错误码

					getActionShowLoading().hide();

					int errcode = JSONUtils.getInt(res, "errcode", -11111111);
					if (errcode == 0) {
						//保存图片到Cache目录
						if (headImgUrl != null && headImgBitmap != null) {
							// Replaces the file that Cache maps to the old head image URL with the
							// new bitmap; only happens when editing a baby that had a head image
							// and a new one was cropped.
							String localPath = Cache.getPathFromUrl("http://img.example/" + headImgUrl);
							File f = new File(localPath);
							if (f.exists()) {
								f.delete();

								L.d(TAG, "宝宝头像存在");
							} else {
								L.d(TAG, "宝宝头像不存在：" + headImgUrl);
							}
							PhotoUtil.saveToLocalPng(localPath, headImgBitmap);
						}

						finishOk();

						showTip("保存成功");
					} else {
						L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
						showTip(ErrcodeInfo.get(errcode));
					}

					// Runs whether or not the save succeeded, resyncing cached growth data and the
					// user profile.
					setBabyGrowthCharacters();

					break;

				case MsgId_deleteBaby:
					getActionShowLoading().hide();

					int errcode2 = JSONUtils.getInt(res, "errcode", -11111111);
					if (errcode2 == 0) {
						finishOk();

						showTip("删除成功");
					} else {
						L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode2));
						showTip(ErrcodeInfo.get(errcode2));
					}

					setBabyGrowthCharacters();

					break;

				default:
			}
		}
	}//Handler

	/**
	 * During registration shows where the info can be completed later, then closes either way.
	 */
	public void cancle(View v) {
		if (isRegister)
			SysApplication.getInstance().showTip("您可以到我的宝宝界面完善信息");
		finish();
	}

	/**
	 * Sends the delete request only when editing an existing baby; the reply arrives as
	 * MsgId_deleteBaby.
	 */
	@Override
	public void confirmDialogOK() {
		//删除该宝宝
		if (babyId != null) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("babyId", String.valueOf(babyId));

			SysApplication.httpHelper.getHtmlByThread(Href.getDeleteBaby(), maps, true, "utf-8", handler, MsgId_deleteBaby);
		}
	}

	@Override
	public void confirmDialogCancel() {
		getActionShowConfirm().hide();
	}

	/**
	 * Creates an empty file with a random UUID name under the photo folder and passes its file URI
	 * to the camera as the output, with request code 10.
	 */
	@Override
	public void takePhoto() {
		super.getActionSelectPhoto().hide();

		// 用来调用照相的Ation 
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 创建存放照片的文件夹
		File fileDir = new File("/sdcard/photoTest/");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		//指定调用相机拍照后的照片存储的路径
		mPhotoPath = "/sdcard/photoTest/" + UUID.randomUUID().toString();

		File file = new File(mPhotoPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}

		// Saved in preferences so onActivityResult can recover the path when mPhotoPath is null on
		// return.
		SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPath", mPhotoPath);

		Uri mCameraUri = Uri.fromFile(file);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
		// 调用相机拍照  
		startActivityForResult(intent, 10);

	}

	/**
	 * Opens the gallery picker for images; the result returns with request code 11.
	 */
	@Override
	public void selectPhoto() {
		super.getActionSelectPhoto().hide();

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 10 camera and 11 gallery both forward to a crop screen under 14, whose
		// result intent carries the cropped file path.
		Intent intent = new Intent();

		Uri uri = null;

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		//拍照返回，页面可能已被重建，路径从偏好设置中恢复
		case 10:
			if (resultCode == RESULT_OK) {

				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
					{
						// If mPhotoPath was lost, it is restored from preferences and the method
						// re-enters itself; on that second pass mPhotoPath is non-null, so the
						// recursion stops after one level.
						if (mPhotoPath == null) {
							SysApplication.getInstance().isShowSplashScreen = false;
							mPhotoPath = SysApplication.getInstance().getSpUtil().getPrefString("takePhotoPath", null);
							if (mPhotoPath != null) {
								onActivityResult(requestCode, resultCode, data);

								break;
							}

						}

						if (mPhotoPath != null) {
							intent.setClass(context, ClipImgActivity.class);
							intent.putExtra("isSetResult", true);
							intent.putExtra("path", mPhotoPath);
							startActivityForResult(intent, 14);
						} else {
							L.d(TAG, "拍照后，地址mPhotoPath获取失败，i请核对");
						}

					}
				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
			}

			break;

		//从相册选择图片
		case 11:
			// A null result intent counts as a cancel before resultCode is checked.
			if (data == null) {
				SysApplication.getInstance().showTip("取消上传");
				return;
			}

			if (resultCode == RESULT_OK) {

				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
					{
						uri = data.getData();

						// UriUtil resolves the picked content URI to a file path; a null path
						// stops here with a tip.
						mPhotoPath = UriUtil.getImageAbsolutePath(this, uri);
						if (mPhotoPath == null) {
							SysApplication.getInstance().showTip("获取图片路径为空");
							return;
						} else {
							String[] proj = { MediaStore.Images.Media.DATA };

							intent.setClass(this, ImageFilterCropActivity.class);
							intent.putExtra("isSetResult", true);
							intent.putExtra("path", mPhotoPath);
							startActivityForResult(intent, 14);
						}

					}
				} else {
					SysApplication.getInstance().showTip("SD不可用");
					return;
				}
			} else {
				SysApplication.getInstance().showTip("照片获取失败");
			}

			break;

		//裁剪后的图片
		case 14:
			if (data != null) {
				mPhotoPath = data.getStringExtra("path");

				String s = mPhotoPath;
				// Added before the null check, so a null entry can be listed; deleteTempLocalPath
				// skips null entries.
				tempPaths.add(s);

				if (mPhotoPath != null) {
					headImgBitmap = null;

					// Decoded at 300 by 300 and saved as PNG at tempLocalPath; the existence of
					// that file is what makes submitMsg attach a head image.
					headImgBitmap = PhotoUtil.createBitmap(mPhotoPath, 300, 300);

					if (headImgBitmap != null) {
						//保存到本地
						PhotoUtil.saveToLocalPng(tempLocalPath, headImgBitmap);
					}
				} else {
					L.d(TAG, "裁剪有问题！返回path未null");
					break;
				}

				if (headImgBitmap != null) {
					headIV.setImageBitmap(headImgBitmap);
				} else {
					L.d(TAG, "path转化bitmap有问题");
				}
			} else {
				//用户没有设置图片信息
				L.d(TAG, "用户取消操作 或 裁剪功能有问题");
			}
			break;

		}
	}

	/** 设置宝宝成长特性 */
	public void setBabyGrowthCharacters() {

		try {
			// Any exception from either sync is printed and swallowed.
			SysApplication.getInstance().getCommonDB().syncBabyGrowthCharacters(SysApplication.getInstance().getMy(false).userId, null);
			SysApplication.getInstance().getCommonDB().syncUserProfile(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports RESULT_OK with an empty intent to the launching activity and closes.
	 */
	public void finishOk() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//注册按了返回键，提示下
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isRegister) {
			SysApplication.getInstance().showTip("请您完善您的宝宝信息");
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/** 删除临时图片 */
	public void deleteTempLocalPath() {
		L.d(TAG, "删除图片缓存数据 ..");

		// Each non-blank path whose file still exists is deleted; missing files are only logged,
		// so calling this again after the header back button is harmless.
		for (String temp : tempPaths) {
			if (temp != null && !StringUtils.isBlank(temp)) {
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
		// Runs on every destroy, so temporary images go away even when the page is left without
		// saving.
		super.onDestroy();

		//清理缓存图片
		deleteTempLocalPath();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so Baidu Mobile Stats can record time spent on
		// this page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
