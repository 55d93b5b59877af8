/*
 * Wraps a bottom-anchored confirmation dialog at screen width that has a title line, a content
 * line, and OK and cancel buttons that report to a ConfirmDialogListener. The setters return this
 * so calls can be chained, for example setTitle, setContent, setListener and then show. Neither
 * button closes the dialog, so the listener must call dismiss or hide itself. setSingleBtnText
 * turns the bar into one OK button by hiding the cancel button and the divider.
 */
package cn.melsarel.sns.action;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;

public class ActionShowConfirmDialog {
	private Dialog dialog;
	private View shared_dialogView;
	private Window window;
	private WindowManager.LayoutParams lp;
	private View dialog_confirm_line; //显示分割线
	private TextView contentTv;			//显示的内容
	private TextView contentTv2;			//显示的内容
	private Button okButton;		//确定按钮
	private Button cancelButton;//取消按钮

	ConfirmDialogListener listener;

	/**
	 * All views are looked up once here, and the setters use them without further lookups, so the
	 * layout must supply every id referenced.
	 */
	public ActionShowConfirmDialog(Context ctt) {
		shared_dialogView=((LayoutInflater)ctt.getSystemService("layout_inflater")).inflate(R.layout.dialog_show_confirm,null);
		dialog=new Dialog(ctt,R.style.my_dialog);
		dialog.setContentView(shared_dialogView);
		window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		lp=window.getAttributes();
		lp.width=SysApplication.getInstance().getScreenWidth();
		window.setAttributes(lp);
		contentTv=(TextView)dialog.findViewById(R.id.dialog_confirm_content_tv);
		contentTv2=(TextView)dialog.findViewById(R.id.dialog_confirm_content2_tv);
		okButton=(Button)dialog.findViewById(R.id.dialog_confirm_ok_btn);
		cancelButton=(Button)dialog.findViewById(R.id.dialog_confirm_cancel_btn);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.confirmDialogCancel();
				}
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.confirmDialogOK();
				}
			}
		});
		dialog_confirm_line=dialog.findViewById(R.id.dialog_confirm_line);
		dialog.setCanceledOnTouchOutside(false);
	}
	 /**
	 * 设置 对话框标题
     *
     * @param text 标题
	 */
	public ActionShowConfirmDialog setTitle(String text){
			if(contentTv!=null){
				contentTv.setText(text);
				contentTv.setVisibility(View.VISIBLE);
			}else{
				contentTv.setVisibility(View.GONE);
			}
		return this;
	}
    /**
    * 设置 对话框的内容
	 *
    * @param strRec 内容的字符串资源
    */
	public ActionShowConfirmDialog setContent(int strRec){
		// Only positive values are treated as string resources; 0 or a negative value collapses
		// the content line instead of showing it.
		if(strRec>0){
			contentTv2.setText(strRec);
			contentTv2.setVisibility(View.VISIBLE);
		}else{
			contentTv2.setVisibility(View.GONE);
		}
		
		return this;
	}
	/**
	 * 设置 对话框的内容
	 *
	 * @param str 内容
	 */
	public ActionShowConfirmDialog setContent(String str){
		// A null string hides the content line; any other string is shown and makes the line
		// visible again.
		if(str!=null){
			contentTv2.setText(str);
			contentTv2.setVisibility(View.VISIBLE);
		}else{
			contentTv2.setVisibility(View.GONE);
		}

		return this;
	}
	/**
	 * 设置 两个按钮显示的文安
	 *
	 * @param ok R.id.dialog_confirm_ok_btn控件 显示的文本
	 * @param cancel R.id.dialog_confirm_cancel_btn控件 显示的文本
	 */
	public ActionShowConfirmDialog setBtnText(String ok,String cancel){
			// Each argument is optional: null leaves that button's text and visibility untouched,
			// so setBtnText(null, "No") changes only the cancel button.
			if(ok!=null){
				okButton.setText(ok);
				okButton.setVisibility(View.VISIBLE);
			}
			if(cancel!=null){
				cancelButton.setText(cancel);
				cancelButton.setVisibility(View.VISIBLE);
			}
		return this;
	}
	/**
	 * 仅设置一个 okbtn 按钮的提示内容
	 *
	 * @param ok 显示的文本
	 */
	public ActionShowConfirmDialog setSingleBtnText(String ok){
			// The divider and the cancel button are hidden together so that OK stands alone. A
			// null ok keeps the current OK text.
			dialog_confirm_line.setVisibility(View.GONE);
			if(ok!=null){
				okButton.setText(ok);
			}
			if(cancelButton!=null){
				cancelButton.setVisibility(View.GONE);
			}
		return this;
	}

	/**
	 * 设置对话框里面的按钮的状态，目前不做任何处理
	 *
	 * @param okBtn 确定按钮的状态
	 * @param cancelBtn 取消按钮的状态
	 */
	public ActionShowConfirmDialog setBtnLight(int okBtn ,int cancelBtn ){

		return this;
	}
	/**
     * 设置对话框 是否可取消
     *
     * @param b  true 可取消 false 不可消
     */
	public ActionShowConfirmDialog setCancelable(boolean b){
		// With false, the back key no longer cancels the dialog. Outside touches are already
		// disabled in the constructor.
		dialog.setCancelable(b);
		return this;
	}
	public Dialog getShareDialog() {
		return dialog;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Unlike hide in the photo dialog, this dismisses, so the window is removed rather than only
	 * made invisible.
	 */
	public void hide() {
		dialog.dismiss();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	public ActionShowConfirmDialog setListener(ConfirmDialogListener l){
		listener=l;
		return this;
	}
	public interface ConfirmDialogListener{
		/**
		 * 取消
		 */
		public void confirmDialogCancel();
		/**
		 * 确定
		 */
		public void confirmDialogOK();
	}
}
