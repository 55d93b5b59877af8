/*
 * Registration screen that runs in one of two modes, chosen by the RegisterMethod extra in the
 * starting intent. The sys and phone types show an account form (nickname, email or phone,
 * password); any other type shows a baby-information form for third-party sign-ups. setting
 * validates the visible form, and doRegisterHttp either sends the registration directly or starts
 * the phone flow: confirm dialog, captcha request, PhoneVerifyActivity, then doPhoneRegisterHttp.
 * Network results come back to MyHandler under codes 1011 (registration) and 8000 (captcha). On
 * success, MyHandler stores the token, profile and login type and opens BabyActivity.
 */
package cn.melsarel.sns.activity.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.action.ActionShowConfirmDialog;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.babyinfo.BabyActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity {
	final String TAG = "RegisterActivity";

	/**
	 * Starts as the intent's type, but setting switches it to phone or back to _type depending on
	 * what the user typed; it decides the regWay value sent to the server.
	 */
	private EnumType.RegisterMethod type;// 注册方式
	/**
	 * Raw intent value kept so setting can restore the original type when input turns out not to
	 * be a phone number.
	 */
	private Object _type;
	private EditText register_username_et;// 昵称
	private EditText register_email_et;// 邮箱
	private EditText register_pwd_et;// 密码
	private View showPwdBtn;// 显示和隐藏密码
	private EditText register_baby_username_et;// 宝宝昵称
	private TextView register_baby_birthday_tv;// 宝宝生日
	private RadioButton register_radio_men;// 选中男
	private TextView register_tip_tv;// 提示语
	private Button register_ok_btn;// 确定按钮

	private boolean showPwdFlg = false;// 是否显示密码
	/**
	 * Only c gets a value here; calendar_now stays null until setting first validates a birthday.
	 * c holds the chosen birthday and seeds the date picker.
	 */
	private Calendar calendar_now, c = Calendar.getInstance();// 当前日期、所选生日

	/**
	 * Reads the birthday text back into c when the picker is reopened.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findView();
		// Must run after findView, because it sets the text and visibility of the views found
		// there.
		doRegisterMethodType();
		setListener();
		intiData();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		register_username_et = (EditText) findViewById(R.id.register_username_et);
		register_email_et = (EditText) findViewById(R.id.register_email_et);
		register_pwd_et = (EditText) findViewById(R.id.register_pwd_et);
		showPwdBtn = findViewById(R.id.register_pwd_showbtn);
		register_baby_username_et = (EditText) findViewById(R.id.register_baby_username_et);
		register_baby_birthday_tv = (TextView) findViewById(R.id.register_baby_birthday_tv);
		register_radio_men = (RadioButton) findViewById(R.id.register_baby_sex_men);
		register_tip_tv = (TextView) findViewById(R.id.register_tip_tv);
		register_ok_btn = (Button) findViewById(R.id.register_ok_btn);
	}

	/**
	 * 注册方式类型
	 */
	private void doRegisterMethodType() {
		// A missing extra is only logged and leaves type null, so no layout changes are made and
		// the layout's default visibility stays.
		_type = getIntent().getSerializableExtra(EnumType.RegisterMethod.UUID());
		if (_type == null) {
			L.e(TAG, "未设置EnumType.RegisterMethod");
		} else {
			// 注册方式类型
			type = (EnumType.RegisterMethod) _type;

			// Account mode: hides every baby field and divider and gives a back arrow that simply
			// closes the screen.
			if (EnumType.RegisterMethod.sys.equals(type) == true
					|| EnumType.RegisterMethod.phone.equals(type) == true) {
				// 设置标题栏
				new ActionInitHeadMenu(RegisterActivity.this, "用户注册")
						.setMentuRightNone().setMentuLeft(
								R.drawable.select_title_drawable_left,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
				register_tip_tv.setText("");
				findViewById(R.id.register_username_wrap).setVisibility(
						View.VISIBLE);
				findViewById(R.id.register_pwd_wrap).setVisibility(
						View.VISIBLE);
				register_ok_btn.setText("注册");

				findViewById(R.id.register_baby_name_wrap).setVisibility(
						View.GONE);
				findViewById(R.id.register_baby_birthday_wrap).setVisibility(
						View.GONE);
				findViewById(R.id.register_baby_sex_wrap).setVisibility(
						View.GONE);
				findViewById(R.id.register_line3).setVisibility(View.GONE);
				findViewById(R.id.register_line4).setVisibility(View.GONE);
				findViewById(R.id.register_line5).setVisibility(View.GONE);
			} else {
				// Baby-info mode has no header buttons, so leaving the screen goes through
				// onKeyDown and its confirm dialog.
				new ActionInitHeadMenu(RegisterActivity.this, "宝宝资料填写")
						.setMentuRightNone().setMentuLeftNone();
				register_tip_tv
						.setText("        还差一步哦！填写您的宝宝信息，方便系统为你筛选最适合您的亲子游戏！注册成功后，可在设置选项中修改或添加更多信息。");

				findViewById(R.id.register_username_wrap).setVisibility(
						View.GONE);
				findViewById(R.id.register_email_wrap).setVisibility(View.GONE);
				findViewById(R.id.register_pwd_wrap).setVisibility(View.GONE);
				findViewById(R.id.register_line1).setVisibility(View.GONE);
				findViewById(R.id.register_line2).setVisibility(View.GONE);
				findViewById(R.id.register_line3).setVisibility(View.GONE);

				register_ok_btn.setText("进入首页");
				if (EnumType.RegisterMethod.qq.equals(type) == true) {
					// QQ注册方式
				} else if (EnumType.RegisterMethod.sina.equals(type) == true) {
					// 微博注册方式
				} else if (EnumType.RegisterMethod.weixin.equals(type) == true) {
					// 微信注册
				}
			}
		}
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		/*
		 * 生日选择
		 */
		register_baby_birthday_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the text already holds a date, it is parsed into c so the picker opens on it.
				// On a parse failure the stack trace is printed and c keeps its previous value.
				String babyBirthday = register_baby_birthday_tv.getText()
						.toString();
				if (babyBirthday != null
						&& StringUtils.isBlank(babyBirthday) == false) {
					// 有值需要解析
					// 把日期字符串转为日期对象
					try {
						Date date = dateFormat.parse(babyBirthday);
						c.setTime(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// context comes from BaseActivity. The picker's initial year, month and day are
				// read from c.
				new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							// 绑定监听器
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								// month is zero-based as in Calendar, so it is stored as is and
								// shown plus one, without zero padding; for example, month index 0
								// and day 5 show as year-1-5.
								c.set(Calendar.YEAR, year);
								c.set(Calendar.MONTH, month);
								c.set(Calendar.DATE, dayOfMonth);
								// 设置当前时间
								register_baby_birthday_tv.setText(year + "-"
										+ (month + 1) + "-" + dayOfMonth);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DATE)).show();
			}
		});

		/*
		 * 显示或者隐藏密码
		 */
		findViewById(R.id.register_pwd_showbtn_wrap).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// showPwdFlg records the current state: true means the password is
						// visible, so this click hides it again.
						if (showPwdFlg == true) {
							// 需要隐藏密码
							register_pwd_et
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							showPwdBtn
									.setBackgroundResource(R.drawable.icon_password_eye_off);
						} else {
							// 需要显示密码
							register_pwd_et
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							showPwdBtn
									.setBackgroundResource(R.drawable.icon_password_eye_on);
						}
						// 转换状态
						showPwdFlg = !showPwdFlg;
						// 移动光标到最后
						register_pwd_et.setSelection(register_pwd_et.getText()
								.length());
					}
				});

		/*
		 * 昵称输入框不允许输入特殊字符.特殊字符有： : ? ; 换行符及空白字符
		 */
		register_username_et.addTextChangedListener(new TextWatcher() {
			int selectionEnd = 0;
			private int cou = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Calls setText with the filtered text, which fires this watcher again. The second
				// pass finds nothing to strip, so the recursion stops after one extra call.
				cou = before + count;

				String editable = register_username_et.getText().toString();
				String str = stringFilter(editable);// 过滤字符串

				if (!editable.equals(str)) {
					register_username_et.setText(str);
					// 设置新的光标所在位置
					register_username_et.setSelection(register_username_et.length());
				}
				cou = register_username_et.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	private void intiData() {
	}

	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 */
	public void setting(View v) {
		// Each check stops at its first failure with break and a tip, so doRegisterHttp is reached
		// only when every check for the current mode passes.
		switch (v.getId()) {
		case R.id.register_ok_btn:
			if (EnumType.RegisterMethod.sys.equals(type) == true
					|| EnumType.RegisterMethod.phone.equals(type) == true) {
				if (StringUtils.isBlank(register_username_et.getText()
						.toString())) {
					showTip("昵称不能为空，昵称可方便好友查找");
					break;
				}
				// Trimmed input is also kept in str_email. The same field accepts either an email
				// address or a mobile number.
				str_email = register_email_et.getText().toString().trim();
				if (StringUtils.isBlank(str_email)) {
					showTip("邮箱\\手机不能为空，邮箱\\手机是找回密码的依据");
					break;
				} else {
					// A number that matches isPhone switches the flow to phone registration. Any
					// other input restores the intent's type, so an earlier phone choice does not
					// stick after the user types an email instead.
					if (isPhone(str_email) == true) {
						isPhone = true;
						// 手机号注册
						type = EnumType.RegisterMethod.phone;
					} else {
						// 邮箱注册
						type = (EnumType.RegisterMethod) _type;
						isPhone = false;
					}
					// Phone-format input skips the email check; other input must match isEmail.
					if (isPhone == false && isEmail(str_email) == false) {
						showTip("请您输入正确的邮箱或手机号码");
						break;
					}
				}
				// The blank check runs before the length check. The length is counted after
				// trimming, so "  abc12 " trims to 5 characters and is rejected as too short.
				if (StringUtils
						.isBlank(register_pwd_et.getText().toString()) == false) {
					if (register_pwd_et.getText().toString().trim().length() < 6) {
						showTip("密码长度太短，请换一个");
						break;
					}
				} else {
					showTip("密码不能为空");
					break;
				}
			} else {
				if (StringUtils.isBlank(register_baby_username_et.getText()
						.toString())) {
					showTip("宝宝昵称不能为空");
					break;
				}

				if (StringUtils
						.isBlank(register_baby_birthday_tv.getText().toString())) {
					showTip("请选择宝宝生日，方便系统筛选适合您的亲子游戏");
					break;
				} else {
					// Created lazily on the first check and then reused while the activity lives.
					if (calendar_now == null) {
						calendar_now = Calendar.getInstance();
					}
					// 限制年龄到18岁
					final int year_limit = calendar_now.get(Calendar.YEAR);
					// Only years are compared. If the current year is Y, birth years from Y-18 up
					// to Y pass, Y+1 is rejected as in the future and Y-19 as too old.
					if (c.get(Calendar.YEAR) > year_limit) {
						// 超前了
						showTip("对不起，亲，您设置生日超前了~");
						break;
					} else {
						if (c.get(Calendar.YEAR) < year_limit - 18) {
							// 超过18岁
							showTip("对不起，亲，您宝宝已经长大了~");
							break;
						}
					}
				}
			}
			doRegisterHttp();
			break;
		}
	}

	/*
	 * 发送注册请求
	 */
	public void doRegisterHttp() {
		// isPhone is only set in the account branch of setting, so email registration and every
		// third-party type take this direct path.
		if (isPhone == false) {
			// 获取手机设备信息号
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			Map<String, String> map = new HashMap<String, String>();
			map.put("regWay", type.value + "");
			// The subscriber id is preferred and getDeviceId is the fallback; either one is sent
			// under the "imei" key.
			if (StringUtils.isBlankIncNull(tm.getSubscriberId()) == false) {
				map.put("imei", tm.getSubscriberId());
			} else {
				map.put("imei", tm.getDeviceId());
			}
			map.put("babyNickName", register_baby_username_et.getText()
					.toString().trim());
			map.put("babyBirthDay", register_baby_birthday_tv.getText()
					.toString().trim());
			// The sex radio maps to "1" when checked and "2" otherwise.
			if (register_radio_men.isChecked() == true) {
				map.put("babySex", "1");
			} else {
				map.put("babySex", "2");
			}

			if (EnumType.RegisterMethod.sys.equals(type) == true) {
				map.put("nickName", register_username_et.getText().toString());
				map.put("passwd", register_pwd_et.getText().toString().trim());
				map.put("email", register_email_et.getText().toString().trim());
			} else if (EnumType.RegisterMethod.sina.equals(type) == true) {
				map.put("nickName", SysApplication.getInstance().getSpUtil()
						.getPrefString("WB_screen_name", ""));
				map.put("sex",
						Constant.getSex(SysApplication.getInstance()
								.getSpUtil().getPrefString("WB_gender", "0")));
				map.put("headimgurl", SysApplication.getInstance().getSpUtil()
						.getPrefString("WB_profile_image_url", ""));
				map.put("thirdPlatformAccount", SysApplication.getInstance()
						.getSpUtil().getPrefString("WB_uid", null));
			} else if (EnumType.RegisterMethod.qq.equals(type) == true) {
				map.put("nickName", SysApplication.getInstance().getSpUtil()
						.getPrefString("QQ_nickname", ""));
				map.put("sex",
						Constant.getSex(SysApplication.getInstance()
								.getSpUtil().getPrefString("QQ_gender", "0")));
				map.put("headimgurl", SysApplication.getInstance().getSpUtil()
						.getPrefString("QQ_figureurl_qq_1", ""));
				map.put("thirdPlatformAccount", SysApplication.getInstance()
						.getSpUtil().getPrefString("QQ_openid", null));
			} else if (EnumType.RegisterMethod.weixin.equals(type) == true) {
				map.put("nickName", SysApplication.getInstance().getSpUtil()
						.getPrefString("WX_nickname", null));
				map.put("thirdPlatformAccount", SysApplication.getInstance()
						.getSpUtil().getPrefString("WX_unionid", null));
				// 微信信息
				map.put("headimgurl", SysApplication.getInstance().getSpUtil()
						.getPrefString("WX_headimgurl", ""));
				map.put("wxOpenId", SysApplication.getInstance().getSpUtil()
						.getPrefString("WX_openid", ""));
				// For weixin, sex is stored as an int and sent as its decimal string, with 0 as
				// the default.
				map.put("sex", SysApplication.getInstance().getSpUtil()
						.getPrefInt("WX_sex", 0)
						+ "");
			}
			getActionShowLoading().show();
			// The request runs on another thread. Its response arrives at handler with what 1011,
			// where the loading indicator is hidden again.
			SysApplication.httpHelper.getHtmlByThread(Href.getRegister(), map, true,
					"utf-8", handler, 1011);
		} else {
			// 手机号注册
			num_str = register_email_et.getText().toString().trim();
			actionMyDialog = new ActionMyDialog(this);
			// The input already matched isPhone, which accepts only 11-character strings, so
			// getPhone formats it rather than returning null.
			phone_dialog = actionMyDialog.showMsg(// 手机确认框
					this, "确认手机号码", "我们将发送验证码短信到时这个号码: "
							+ getPhone(num_str), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Map<String, String> mapParms = new HashMap<String, String>();
							// The number is read from the field again at confirm time. The captcha
							// response comes back to handler with what 8000.
							mapParms.put("mobile", register_email_et.getText()
									.toString().trim());
							mapParms.put("captchaType", "0");
							SysApplication.httpHelper.getHtmlByThread(
									Href.getIdentifyingCode(), mapParms, true,
									"utf-8", handler, 8000);
							getActionShowLoading().show();
							phone_dialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							phone_dialog.dismiss();
						}
					});
			phone_dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 8000 is the request code MyHandler uses when it starts PhoneVerifyActivity. Only
		// RESULT_OK continues, reading the verification code from the "code" extra.
		case 8000:// 获取短信上来的绑定手机号码请求码
			if (resultCode == RESULT_OK) {
				code = data.getExtras().getString("code");
				L.d(TAG, "已返回验证码");
				// 进行注册接口操作
				doPhoneRegisterHttp();
			}
			break;
		}
	}

	/**
	 * 请求用户注册接口
	 */
	public void doPhoneRegisterHttp() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		Map<String, String> map = new HashMap<String, String>();
		// type was set to phone by setting before this flow started. The phone number is sent as
		// thirdPlatformAccount together with the captcha, and no email or birthday is sent.
		map.put("regWay", type.value + "");
		if (StringUtils.isBlankIncNull(tm.getSubscriberId()) == false) {
			map.put("imei", tm.getSubscriberId());
		} else {
			map.put("imei", tm.getDeviceId());
		}
		map.put("babyNickName", register_baby_username_et.getText().toString()
				.trim());
		map.put("nickName", register_username_et.getText().toString());
		map.put("passwd", register_pwd_et.getText().toString().trim());
		map.put("captcha", code);
		map.put("thirdPlatformAccount", register_email_et.getText().toString()
				.trim());
		getActionShowLoading().show();
		SysApplication.httpHelper.getHtmlByThread(Href.getRegister(), map, true, "utf-8",
				handler, 1011);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the Baidu statistics can time how long this screen is
		// shown.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both dialogs are closed here so that no dialog window outlives the activity.
		if (actionMyDialog != null) {
			actionMyDialog.close();
		}
		if (phone_dialog != null) {
			phone_dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// sys registrations go straight to LoginActivity. Every other type first asks for
			// confirmation, and true is returned so that back does nothing else while the dialog
			// is open.
			if (EnumType.RegisterMethod.sys.equals(type) == true) {
				Intent it = new Intent(context, LoginActivity.class);
				context.startActivity(it);
				finish();
			} else {
				getActionShowConfirm()
						.setListener(new ActionShowConfirmDialog.ConfirmDialogListener() {
							@Override
							public void confirmDialogOK() {
								Intent it = new Intent(context,
										LoginActivity.class);
								context.startActivity(it);
								finish();
							}

							@Override
							public void confirmDialogCancel() {
								getActionShowConfirm().hide();
							}
						})
						.setTitle("只差一步就完成注册了，确定返回吗？")
						.setBtnText("是的,稍后再注册", "按错了,继续注册")
						.setBtnLight(0, 1).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 去主页
	 */
	private void gotoMain() {
		/**
		 * 是从注册操作过去的
		 */
		Intent it = new Intent(context, BabyActivity.class);
		// The "from" extra tells BabyActivity it was opened after registration. The finish call
		// that follows removes this screen from the back stack.
		it.putExtra("from", "register");
		context.startActivity(it);
		context.finish();
	}

	/**
	 * 判断邮箱格式是否正确
	 * 
	 * @param email
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

		Pattern p = Pattern.compile(str);

		Matcher m = p.matcher(email);

		return m.matches();
	}

	/**
	 * 方法用途: 检查手机号码格式<br>
	 * 
	 * @param str_isPhone
	 *            手机号
	 */
	public boolean isPhone(String str_isPhone) {
		// Needs exactly 11 characters: a prefix starting 13, 15 or 18 with a third character
		// allowed by its class, then eight digits. Spaces or a leading + fail the match.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(str_isPhone);
		return m.matches();
	}

	/**
	 * 方法用途: 手机号码格式化<br>
	 * 
	 * @param str_isPhone
	 *            手机号
	 */
	public String getPhone(String str_isPhone) {
		// Splits an 11-character number into 3-4-4 groups after "+86 ", so 13912345678 becomes
		// "+86 139 1234 5678". Any other length returns null.
		StringBuffer buffer = new StringBuffer("+86 ");
		String s = null;
		if (str_isPhone != null && StringUtils.isBlank(str_isPhone) != true
				&& str_isPhone.length() == 11) {
			buffer.append(str_isPhone.substring(0, 3));
			buffer.append(" ");
			buffer.append(str_isPhone.substring(3, 7));
			buffer.append(" ");
			buffer.append(str_isPhone.substring(7, 11));
			s = buffer.toString();
		}
		return s;
	}

	/**
	 * handler below uses the no-argument constructor. It is created while the activity is
	 * constructed on the main thread, so it runs there and may touch views.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// obj carries the response body as a string.
			String res = (String) msg.obj;
			int errcode = 0;
			switch (msg.what) {
			case 1011:
				getActionShowLoading().hide();
				// -11111111 is the default when no errcode can be read. It leads to a generic
				// retry message rather than an ErrcodeInfo text.
				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					// 注册成功
					L.d(TAG, "注册成功");
					// 解析数据
					String accessToken = JSONUtils.getString(res,
							"accessToken", null);
					// Success needs both accessToken and userProfile. If either is missing, the
					// case is only logged and the user stays on this screen with the loading
					// indicator hidden.
					if (accessToken != null) {
						data.saveAccessToken(accessToken);
						JSONObject userObject = JSONUtils.getJSONObject(res,
								"userProfile", null);
						if (userObject != null) {
							UserProfile userProfile = UserProfile
									.get(userObject, UserProfile.class);
							data.saveUserProfile(userProfile);
							// Stores the possibly switched type, so phone sign-ups are saved as
							// phone rather than the intent's original type.
							data.saveLoginType(type);
							// gotoMain finishes the activity, but the login follow-up below still
							// runs with this activity as its context.
							gotoMain();
							// 登录成功执行的操作
							new ActionLoginBase().setContext(
									RegisterActivity.this).loginSucessDoSomething();
						} else {
							L.d(TAG, "userObject == null(返回数据类)");
						}
					} else {
						L.d(TAG, "accessToken == null");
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
			case 8000:
				getActionShowLoading().hide();
				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					// 验证码返回成功
					L.d(TAG, "验证码返回数据：" + res);
					// 打开短信验证页面
					Intent intent = new Intent(RegisterActivity.this,
							PhoneVerifyActivity.class);
					// kind 8000 and the request code 8000 tie the verification result back to
					// onActivityResult.
					intent.putExtra("phone_num", num_str);
					intent.putExtra("kind", 8000);
					RegisterActivity.this.startActivityForResult(intent, 8000);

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

	/* 处理网络请求结果的Handler */
	Handler handler = new MyHandler();
	/**
	 * Shared state between the steps of the phone flow: num_str is set before the confirm dialog,
	 * and code is set by onActivityResult for doPhoneRegisterHttp.
	 */
	private String num_str;
	private Dialog phone_dialog;
	private ActionMyDialog actionMyDialog;
	private String code;
	private String str_email;
	/**
	 * Decided in setting and read by doRegisterHttp. It stays false for third-party types, which
	 * never run that check.
	 */
	private boolean isPhone = false;

	/**
	 * 输入框不允许输入特殊字符.特殊字符有： : ? ; 换行符及空白字符
	 * 
	 * @param str
	 * @throws PatternSyntaxException
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// \s already covers the newline and tab, so the class strips ':', '?', ';' and all
		// whitespace; for example, "a b:c?" becomes "abc".
		String regEx = "[:?;\n\t\\s]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("");
	}
}
