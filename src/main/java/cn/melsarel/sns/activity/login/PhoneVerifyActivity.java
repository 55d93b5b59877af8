/*
 * Collects the SMS verification code sent to a phone number, for registration (kind 8000) or
 * password recovery (kind 8001). A countdown runs on MyHandler through delayed handler_timer
 * messages, one per second. When it reaches zero, the time text becomes clickable to request a new
 * code over HTTP, and that reply returns to the same handler as handler_get_verify. An SMS
 * receiver registered in onResume fills in the six-digit code from a message that starts with a
 * fixed prefix. The time field holds the countdown and also marks the screen as gone: onDestroy
 * sets it to -1 so that late messages are ignored.
 */
package cn.melsarel.sns.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowConfirmDialog;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机验证
 */
public class PhoneVerifyActivity extends BaseActivity{
	
	private final String TAG="PhoneVerifyActivity";
	
	/**
	 * Message codes shared by the HTTP helper replies and the handler's own delayed ticks;
	 * handleMessage switches on them.
	 */
	private final int handler_code_verify=1;//提交验证
	private final int handler_timer=2;//倒计时
	private final int handler_get_verify =3;//获取验证码
	
	/**
	 * Chooses the header title, the captchaType and what the finish button does.
	 */
	private int kind;
	private EditText identifying_code_edit;
	private TextView phone_text;
	private TextView time_text;
	
	private String code_str;//接收验证码
	private String num_str;//电话号码

	MySmsBroadReciver broadReciver;//接收短信的广播
	private ActionCommon actionCommon;
	/**
	 * 0 for registration, 1 for recovery; sent with every resend request.
	 */
	private int captchaType;
	
	/**
	 * 自定义一个Handler
	 */
	Handler handler = new MyHandler();	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verify);
		init();
	}

	private void init() {
		//两分钟的倒计时
		handler.sendEmptyMessageDelayed(handler_timer, 1000);
		ActionInitHeadMenu headMenu;
		Bundle intent_bundle = getIntent().getExtras();
		// The extras are read without a null check; a kind other than 8000 or 8001 builds no
		// header and leaves captchaType at 0.
		kind = intent_bundle.getInt("kind");
		switch (kind) {
		case 8000:
			headMenu = new ActionInitHeadMenu(this,"用户注册");
			headMenu.setMentuRightNone();
			captchaType = 0;
			break;
		case 8001:
			headMenu = new ActionInitHeadMenu(this,"找回密码");
			headMenu.setMentuRightNone();
			captchaType = 1;
			break;
		}

		num_str = intent_bundle.getString("phone_num");
		
		identifying_code_edit = (EditText)findViewById(R.id.phone_verify_edit);
		phone_text = (TextView)findViewById(R.id.phone_verify_text_num);
		time_text = (TextView)findViewById(R.id.phone_verify_text_time);
		
		if (num_str!=null && !StringUtils.isBlank(num_str)) {
			phone_text.setText(getPhone(num_str));
		}
	}

	public void setting(View v){
		switch (v.getId()) {
		case R.id.phone_verify_text_time: {//是否重试
			// Retry is disabled until the reply arrives; the handler re-enables it on error or
			// restarts the countdown on success.
			time_text.setClickable(false);
			Map<String, String> mapParms;
			mapParms = new HashMap<String, String>();
			mapParms.put("mobile", num_str);
			mapParms.put("captchaType", captchaType+"");
			// The request runs on a worker thread and its response string comes back as msg.obj
			// with what equal to handler_get_verify.
			SysApplication.httpHelper.getHtmlByThread(Href.getIdentifyingCode(), mapParms, true, "utf-8", handler, handler_get_verify);
			getActionShowLoading().show();
			break;
		}
		case R.id.phone_verify_btn://完成
			code_str = identifying_code_edit.getText().toString();
			if (code_str!=null && !StringUtils.isBlank(code_str)) {//验证码不为空
				// Exactly six characters are required, the same length getCode extracts from the
				// SMS.
				if (code_str.length()!=6) {//格式错误
					SysApplication.getInstance().showTip("验证码格式错误");
				}else {
					switch (kind) {
					// Registration hands the code back to the caller through the "code" extra with
					// RESULT_OK.
					case 8000:
						Intent data = new Intent();
						data.putExtra("code", code_str);
						setResult(RESULT_OK, data);
						finish();
						break;
					case 8001:
						Map<String, String> mapParms;
						mapParms = new HashMap<String, String>();//mobile  catcha captchaType
						mapParms.put("mobile", num_str);
						mapParms.put("captcha", code_str);
						mapParms.put("captchaType" , captchaType+"");
						break;
					}
				}
			}else {
				SysApplication.getInstance().showTip("验证码不能为空");
			}
			break;
		}
	}
	/**
	 * 自定义一个Handler
	 */
	class MyHandler extends Handler{

		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only onDestroy makes time negative, so replies or ticks that arrive after that touch
			// no views.
			if (time < 0) {//界面已销毁
				return;
			}
			String res = (String)msg.obj;
			switch (msg.what) {
			case handler_code_verify://验证验证码
				getActionShowLoading().hide();
				// -11111111 is the fallback when the reply has no readable errcode, which tells a
				// malformed reply apart from a server error code.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode==0) {//数据请求成功
					L.d(TAG, "较验码返回数据："+res);
				}else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					if (errcode != -11111111) {//打印出错和判断回转数据格式是否一致
						showTip(ErrcodeInfo.get(errcode));
					} else {
						showTip("操作失败，请重试");
					}
				}
				break;
			case handler_get_verify:
				getActionShowLoading().hide();
				int errcode1 = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode1==0) {//数据请求成功
					L.d(TAG, "获取验证码返回数据："+res);
					// A successful resend restarts the countdown from 120 seconds.
					time = 120;
					handler.sendEmptyMessageDelayed(handler_timer, 1000);
				}else {
					time_text.setClickable(true);
					L.e(TAG, ErrcodeInfo.get(errcode1));
					if (errcode1 != -11111111) {//打印出错和判断回转数据格式是否一致
						showTip(ErrcodeInfo.get(errcode1));
					} else {
						showTip("操作失败，请重试");
					}
				}
				break;
			case handler_timer://等待计时
				// From 120 it takes 120 ticks to show 0; the tick after that takes this else
				// branch, shows the retry prompt and makes the text clickable.
				if (time > 0) {
					time--;
					handler.sendEmptyMessageDelayed(handler_timer, 1000);
					time_text.setText("接收短信大概需要"+time+"秒");
				}else {
					time_text.setText("如果您还没有接收到短信，请点击重试");
					time_text.setClickable(true);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Seconds left in the countdown; -1 marks the screen as destroyed.
	 */
	private int time = 120;//倒计时
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);//统计页面访问量
		// Registered once per instance and unregistered in onDestroy; that unregister swallows the
		// IllegalArgumentException thrown when the receiver was never registered.
		if ( broadReciver == null) {
			broadReciver = new MySmsBroadReciver(); 
			IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");  
			registerReceiver(broadReciver, intentFilter);  
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{unregisterReceiver(broadReciver);}catch(IllegalArgumentException e){}
		// Setting -1 stops any message that still runs, and removeCallbacksAndMessages(null) drops
		// every pending tick and reply.
		time = -1;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Back asks for confirmation first: confirm finishes the screen and cancel only closes the
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		if (actionCommon==null) {
			actionCommon = new ActionCommon(this);
		}
		actionCommon.getActionShowConfirm().setTitle("您确定要退出此界面么？").setBtnText("退出", "返回").setListener(new ActionShowConfirmDialog.ConfirmDialogListener() {
			@Override
			public void confirmDialogOK() {
				PhoneVerifyActivity.this.finish();//退出
			}
			@Override
			public void confirmDialogCancel() {
				actionCommon.getActionShowConfirm().dismiss();//dialog消失
			}
		}).show();
	}
	
	/**
	 * Formats only an 11-character number, e.g. "12345678901" becomes "+86 123 4567 8901";
	 * anything else returns null.
	 */
	public String getPhone(String str_isPhone){
		StringBuffer phone = new StringBuffer();
		phone.append("+86 ");
		if (str_isPhone != null && !StringUtils.isBlank(str_isPhone) && str_isPhone.length()==11) {
			phone.append(str_isPhone.substring(0,3));
			phone.append(" ");
			phone.append(str_isPhone.substring(3,7));
			phone.append(" ");
			phone.append(str_isPhone.substring(7,11));
			str_isPhone = phone.toString();
		}else {
			str_isPhone = null;
		}
		return str_isPhone;
	}

	class MySmsBroadReciver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// All PDU bodies are joined in order, so a message delivered in several parts is
			// searched as one text.
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				StringBuffer SMSAddress = new StringBuffer();//短信发件人电话号码  
                StringBuffer SMSContent = new StringBuffer();//内容  
                //接收由Intent传来的数据  
                Bundle bundle = intent.getExtras();  
                if (bundle != null) {  
                    //接收短信  
                    Object[] pdusObjects = (Object[]) bundle.get("pdus");  
                    SmsMessage[] messages = new SmsMessage[pdusObjects.length];  
                    //构建短信对象array，并依据收到的对象长度来创建array的大小    
                    for (int i = 0; i < pdusObjects.length; i++) {  
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObjects[i]);  
                    }  
                    //分析短信具体参数  
                    for (SmsMessage smsMessage : messages) {  
                        SMSAddress.append(smsMessage.getDisplayOriginatingAddress());  
                        SMSContent.append(smsMessage.getDisplayMessageBody());  
                    }  
                }  
                String str_isPhone = SMSContent.toString();
                // Only messages with the fixed prefix are used; the extracted code replaces the
                // field text and the cursor moves to its end.
                if (str_isPhone!=null && str_isPhone.startsWith("[宝宝爱]")) {
                	identifying_code_edit.clearComposingText();
                	identifying_code_edit.setText(getCode(str_isPhone));
                	identifying_code_edit.setSelection(identifying_code_edit.getText().toString().length());
				}
			}
		}
		
	}
	
    /**
     * Returns the first run of six digits, e.g. "code 1234567" gives "123456", or an empty code
     * when no such run exists.
     */
    public String getCode(String str_sms){  
        String regex = "[0-9]{6}";  
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str_sms);
        String code = "";  
        if(m.find()){  
        	code = m.group();  
        }  
        return code;  
    }  
}
