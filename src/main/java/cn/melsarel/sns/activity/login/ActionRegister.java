package cn.melsarel.sns.activity.login;

import android.app.Activity;
import android.content.Intent;

import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.util.L;

/**
 * First login with a third-party account (weixin, qq, sina) that the server does not know yet
 * (errcode 11004): the account is registered through RegisterActivity in its third-party mode,
 * which asks only for the baby's details; the profile fields come from the preferences the login
 * classes saved ("WX_", "QQ_", "WB_" keys). The login page is closed, since RegisterActivity
 * itself logs in and goes on to the main screen.
 */
public class ActionRegister {
	private final String TAG = "ActionRegister";

	private ActionLoginBase actionLogin;
	private Activity context;

	public ActionRegister(ActionLoginBase actionLogin) {
		this.actionLogin = actionLogin;
	}

	public ActionRegister setContext(Activity context) {
		this.context = context;
		return this;
	}

	public void startRegisterForThirdPlatformAccount(EnumType.RegisterMethod type) {
		L.d(TAG, "第三方账号未注册，进入注册：" + type);
		if (actionLogin.actionShowLoading != null) {
			actionLogin.actionShowLoading.dismiss();
		}
		Intent it = new Intent(context, RegisterActivity.class);
		it.putExtra(EnumType.RegisterMethod.UUID(), type);
		context.startActivity(it);
		context.finish();
	}
}
