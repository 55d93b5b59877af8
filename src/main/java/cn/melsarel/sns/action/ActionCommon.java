/*
 * Gives an Activity lazily created helper dialogs, the screen size from the application object, a
 * login launcher and static soft-keyboard helpers. Each dialog getter builds its helper on the
 * first call and returns that same instance afterwards. As a result, showAlert and
 * showAlertAndFinish reconfigure one shared confirm dialog.
 */
package cn.melsarel.sns.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.util.string.StringUtils;

public class ActionCommon {
	Activity context;
	private ActionShowLoadingDialog actionShowLoading;
	private ActionSelectPhotoDialog actionSelectPhoto;
	private ActionShowInputDialog actionShowInput;
	private ActionShowConfirmDialog actionShowConfirm;
	private ActionShowShareLayout actionShowShare;

	public ActionCommon(Activity ctx) {
		this.context = ctx;

	}

	public Activity getActivity() {
		return context;
	}
	/**
	 * Both size getters cast the Application to SysApplication and throw ClassCastException if the
	 * app uses another Application class.
	 */
	public int getScreenWidth(){
		return ((SysApplication) context.getApplication()).getScreenWidth();
	}
	public int getScreenHeight(){
		return ((SysApplication) context.getApplication()).getScreenHeight();
	}
	public ActionShowLoadingDialog getActionShowLoading() {
		if(actionShowLoading == null){
			actionShowLoading = new ActionShowLoadingDialog(this.context);
		}
		return actionShowLoading;
	}

	public ActionSelectPhotoDialog getActionSelectPhoto() {
		if(actionSelectPhoto == null){
			actionSelectPhoto = new ActionSelectPhotoDialog(context);
		}
		return actionSelectPhoto;
	}

	public ActionShowInputDialog getActionShowInput() {
		if(actionShowInput == null){
			actionShowInput = new ActionShowInputDialog(this.context);
		}
		return actionShowInput;
	}

	public ActionShowConfirmDialog getActionShowConfirm() {
		if(actionShowConfirm == null){
			actionShowConfirm = new ActionShowConfirmDialog(this.context);
		}
		return actionShowConfirm;
	}
	
	/**
	 * The showTip extra is added only for a non-blank tip. The result comes back to the activity's
	 * onActivityResult with request code 1020.
	 */
	public void showLoginTip(String tip){
		Intent its = new Intent();
		if(!StringUtils.isBlank(tip)){
			its.putExtra("showTip", tip);
		}
		its.setClass(context, LoginActivity.class);
		context.startActivityForResult(its, 1020);
	}
	
	
	/**
	 * Shows a title, empty content and one button. The dialog cannot be cancelled, so the only way
	 * out is OK, which dismisses it and finishes that.
	 */
	public ActionShowConfirmDialog showAlertAndFinish(String msg ,final Activity that){
		this.getActionShowConfirm().setTitle(msg).setContent("")
		.setSingleBtnText("确定")
		.setListener(new ActionShowConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void confirmDialogOK() {
				getActionShowConfirm().dismiss();
				that.finish();
			}
			
			@Override
			public void confirmDialogCancel() {
				
			}
		}).setCancelable(false).show();
		// Non-null here because getActionShowConfirm created it above.
		return actionShowConfirm;
	}
	
	public ActionShowConfirmDialog showAlert(String title ,String msg,String btnTxt){
		this.getActionShowConfirm().setTitle(title).setContent(msg)
		.setSingleBtnText(btnTxt)
		.setListener(new ActionShowConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void confirmDialogOK() {
				getActionShowConfirm().dismiss();
			}
			
			@Override
			public void confirmDialogCancel() {
				
			}
		}).setCancelable(false).show();
		return actionShowConfirm;
	}

	/**
	 * The Sina flag is read from the stored login type only when the layout is first built, so
	 * later changes to the login type do not reach the cached instance. A null login type counts
	 * as not Sina.
	 */
	public ActionShowShareLayout getActionShowShare(){
		if(actionShowShare == null){
			boolean isSinaWeiBo = false;
			EnumType.RegisterMethod loginType = SysApplication.storageManage.getLoginType(context);
			if (loginType != null) {
				switch (loginType) {
				case sina:
					isSinaWeiBo = true;
					break;
				default:
					break;
				}
			}
			actionShowShare = new ActionShowShareLayout(context,isSinaWeiBo);
		}
		return actionShowShare;
	}
	
	
	
	/**
	 * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so calling
	 * this while the keyboard is open closes it.
	 */
	public static void showInput(Context cons) {
		InputMethodManager imm = (InputMethodManager) cons
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showForceInput(Context cons, View view) {
		InputMethodManager imm = (InputMethodManager) cons
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is requested unless the input method manager reports itself active.
		if (imm != null && imm.isActive()) {
			imm.showSoftInput(view, 0);
		}
	}

	public static void hideInput(Context cons, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) cons
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// The view must be attached to a window, because its token identifies which window's
			// keyboard to hide.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
