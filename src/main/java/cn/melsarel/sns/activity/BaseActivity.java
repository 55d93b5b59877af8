/*
 * Base activity for the app's screens. On creation it hides the title bar, caches the application
 * object, its storage and the screen size in pixels, and applies the status-bar dark mode.
 * Subclasses reach shared login, profile, network and tip calls through thin wrappers that forward
 * to the application. Dialog, header-menu and share helpers are built lazily by getters that
 * create each one on first call and reuse it afterwards. onDestroy dismisses whichever of the
 * dialog and share helpers were actually created.
 */
package cn.melsarel.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionMsgSelectDialog;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.action.ActionSelectPhotoDialog;
import cn.melsarel.sns.action.ActionShowConfirmDialog;
import cn.melsarel.sns.action.ActionShowInputDialog;
import cn.melsarel.sns.action.ActionShowLoadingDialog;
import cn.melsarel.sns.action.ActionShowLogoMenu;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.login.ActionLoginBase;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.StorageManage;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.view.sysbar.ActionDoSysBar;

public class BaseActivity extends Activity{

	protected Activity context;
	
	protected SysApplication mSysApplication;
	protected StorageManage data;
	
	protected Handler baseHandler = new Handler();
	protected int mScreenWidth;
	protected int mScreenHeight;

	public boolean fitsSystemWindows = true;
	public ActionCommon actionCommon;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.context = this;
		// A window feature must be requested before any content is added, so this runs ahead of a
		// subclass's setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mSysApplication = ((SysApplication) getApplication());
		data = SysApplication.storageManage;
		
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		// The width and height are read once here and never updated afterwards in this class, so
		// they reflect the display as it was when the activity was created.
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		this.mScreenWidth = localDisplayMetrics.widthPixels;
		this.mScreenHeight = localDisplayMetrics.heightPixels;
		
		// 状态栏处理
		new ActionDoSysBar().setMiuiStatusBarDarkMode(this);
	}
	

	@Override
	public void setContentView(int paramInt) {
		// The layout is inflated and routed through the View overload so that layout-id calls also
		// get the system-window rule below.
		setContentView(LayoutInflater.from(this).inflate(paramInt, null));
	}
	@Override
	@SuppressLint("NewApi")
	public void setContentView(View paramView) {
		// The root view reserves space for system bars only when the status-bar helper's flag
		// equals 1 and fitsSystemWindows is still true. A subclass opts out by setting the field
		// to false before calling setContentView.
		if (ActionDoSysBar.isMiui6AboveSys == 1&&this.fitsSystemWindows)
			paramView.setFitsSystemWindows(true);
		super.setContentView(paramView);
	}
	
	/**
	 * This is the same lazy pattern as the dialog getters: one ActionCommon per activity, created
	 * on first request.
	 */
	protected ActionCommon getActionCommon(){
		if(actionCommon==null){
			actionCommon=new ActionCommon(this);
		}
		return actionCommon;
	}
	protected boolean isLogin(){
		// The user counts as logged in whenever the application returns a non-null access token.
		return ((SysApplication)getApplication()).getAccessToken(false)!=null;
	}
	
	protected UserProfile getMy(){
		return ((SysApplication)getApplication()).getMy(false);
	}
	protected void  logout(){
		((SysApplication)getApplication()).logout();
	}
	
	protected boolean isNetworkConnected(){
		return ((SysApplication)getApplication()).isNetworkConnected();
	}
	
	public View getLayout(int res) {
		return LayoutInflater.from(this).inflate(res, null);
	}
	

	public void showTip(String str) {
		SysApplication.getInstance().showTip(str);
	}
	protected void showTipForDebug(String str) {
		SysApplication.getInstance().showTipForDebug(str);
	}
	
	/**
	 * 显示 logo 菜单
	 */
	private void showActionLogo() {
		new ActionShowLogoMenu(this);
	}

	/**
	 * This field stays null until getActionShowLoading is first called, and onDestroy dismisses it
	 * only if it was created.
	 */
	private ActionShowLoadingDialog actionShowLoading;

	protected ActionShowLoadingDialog getActionShowLoading() {
		if (actionShowLoading == null) {
			actionShowLoading = new ActionShowLoadingDialog(this);
		}
		return actionShowLoading;
	}

	private ActionSelectPhotoDialog actionSelectPhoto;

	protected ActionSelectPhotoDialog getActionSelectPhoto() {
		if (actionSelectPhoto == null) {
			actionSelectPhoto = new ActionSelectPhotoDialog(this);
		}
		return actionSelectPhoto;
	}

	private ActionShowInputDialog actionShowInput;
	protected ActionShowInputDialog getActionShowInput() {
		if (actionShowInput == null) {
			actionShowInput = new ActionShowInputDialog(this);
		}
		return actionShowInput;
	}

	
	private ActionShowConfirmDialog actionShowConfirm;
	protected ActionShowConfirmDialog getActionShowConfirm() {
		if (actionShowConfirm == null) {
			actionShowConfirm = new ActionShowConfirmDialog(this);
		}
		return actionShowConfirm;
	}
	
	private ActionMyDialog actionMyDialog;
	protected ActionMyDialog getActionMyDialog() {
		if (actionMyDialog == null) {
			actionMyDialog = new ActionMyDialog(this);
		}
		return actionMyDialog;
	}
	
	
	/**
	 * No getter creates this helper here. Subclasses assign it themselves, and onDestroy calls
	 * disMissDialog on it only when it is non-null.
	 */
	protected ActionMsgSelectDialog actionMsgSelectDialog;

	// 警示并关闭页面
	protected ActionShowConfirmDialog showAlertAndFinish(String s) {
		// This reuses the shared confirm dialog, so its title, button and listener replace any
		// earlier configuration. Because the dialog is not cancelable, only the single button
		// closes it, and pressing it dismisses the dialog and finishes the activity.
		getActionShowConfirm().setTitle(s).setSingleBtnText("确定")
		.setListener(new ActionShowConfirmDialog.ConfirmDialogListener() {
					@Override
					public void confirmDialogOK() {
						getActionShowConfirm().dismiss();
						finish();
					}

					@Override
					public void confirmDialogCancel() {
					}
				}).setCancelable(false).show();
		// The field is non-null here because getActionShowConfirm above has just created or reused
		// it.
		return actionShowConfirm;
	}
	

	private ActionInitHeadMenu actionHeadMenu;
	protected ActionInitHeadMenu getActionHeadMenu() {
		if (actionHeadMenu == null) {
			actionHeadMenu = new ActionInitHeadMenu(this);
		}
		return actionHeadMenu;
	}
	

	/**
	 * The field is protected so subclasses can assign it, and both getActionShowShare overloads
	 * return this one instance.
	 */
	protected ActionShowShareLayout actionShowShare;

	/**
	 * 获取分享对象
	 */
	protected ActionShowShareLayout getActionShowShare() {
		if (actionShowShare == null) {
			boolean isSinaWeiBo = false;
			// The Weibo flag is true only for a Sina login type; a null or any other login type
			// leaves it false.
			EnumType.RegisterMethod type = SysApplication.storageManage.getLoginType(this);
			if (type != null) {
				switch (type) {
				case sina:
					isSinaWeiBo = true;
					break;
				default:
					isSinaWeiBo = false;
					break;
				}
			}
			actionShowShare = new ActionShowShareLayout(this, isSinaWeiBo);
		}
		return actionShowShare;
	}

	/**
	 * 获取分享对象,通过自定义分享内容分享
	 * 
	 * @param listener 分享成功后的回调，可为空
	 * @param shareData 自定义分享内容，可为空
	 */
	protected ActionShowShareLayout getActionShowShare(
			ActionLoginBase.AfterShareSuccessListener listener,
			ActionShowShareLayout.ShareData shareData) {
		// The listener and share data are applied only when the instance is first created. If
		// either overload already built it, these arguments are ignored and the existing instance
		// is returned unchanged.
		if (actionShowShare == null) {
			boolean isSinaWeiBo = false;
			EnumType.RegisterMethod type = SysApplication.storageManage
					.getLoginType(this);
			if (type != null) {
				switch (type) {
				case sina:
					isSinaWeiBo = true;
					break;

				default:
					isSinaWeiBo = false;
					break;
				}
			}
			actionShowShare = new ActionShowShareLayout(this, isSinaWeiBo);
			if (listener != null) {
				actionShowShare.setAfterShareSuccessListener(listener);
			}
			
			if (shareData != null) {
				actionShowShare.setShareData(shareData);
			}
		}
		return actionShowShare;
	}
	

	@Override
	protected void onDestroy() {
		// Only the loading, input, photo, confirm, share and message-select helpers are dismissed
		// here. The header menu and ActionMyDialog are left as they are.
		super.onDestroy();
		
		if(actionShowLoading != null){
			actionShowLoading.dismiss();
		}
		
		if(actionShowInput != null){
			actionShowInput.dismiss();
		}
		
		if(actionSelectPhoto != null){
			actionSelectPhoto.dismiss();
		}
		
		if(actionShowConfirm != null){
			actionShowConfirm.dismiss();
		}
		
		if(actionShowShare != null){
			actionShowShare.dismiss();
		}
		
		if(actionMsgSelectDialog != null){
			actionMsgSelectDialog.disMissDialog();
		}
	}


}
