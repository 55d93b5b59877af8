/*
 * Builds a dialog that sits at the bottom of the screen at full screen width, from an inflated
 * layout holding a title, two buttons and an optional message view inserted after the title. The
 * constructor inflates and configures everything once. The setters each return this, so callers
 * chain them and then call showDialog; hideDialog and disMissDialog act on the same held Dialog.
 */
package cn.melsarel.sns.action;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;

public class ActionMsgSelectDialog {

	private Dialog dialog;
	private View dialogView;
	private Window window;
	private Button leftBtn;
	private Button rightBtn;
	private TextView titleText;
	private WindowManager.LayoutParams lp;

	public ActionMsgSelectDialog(Context ctt) {
		LayoutInflater li = (LayoutInflater) ctt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = li.inflate(R.layout.dialog_select_msg, null);
		dialog = new Dialog(ctt, R.style.my_dialog);
		dialog.setContentView(dialogView);
		window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		lp = window.getAttributes();
		// The width comes from the app-wide screen width, so the dialog spans the screen; the
		// modified attributes only apply once they are passed back through setAttributes.
		lp.width = SysApplication.getInstance().getScreenWidth();
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		leftBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_cancel_btn);
		rightBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_ok_btn);
		titleText = (TextView) dialogView.findViewById(R.id.dialog_select_msg_title_text);
	}

	/**
	 * 往对话框中添加布局
	 * 
	 * @param msgView
	 *            自动在dialog的title后面添加
	 */
	public ActionMsgSelectDialog setMsgView(View msgView) {
		if (msgView != null) {
			// The cast requires the root of dialog_select_msg to be a LinearLayout; any other root
			// type throws ClassCastException here.
			LinearLayout layout = (LinearLayout) dialogView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A View may have only one parent, and addView throws IllegalStateException for an
			// attached view, so it is detached from its old parent first.
			if (msgView.getParent() != null) {
				((ViewGroup) msgView.getParent()).removeView(msgView);
			}
			// Index 1 places the view right after the first child, the title; each call inserts at
			// 1, so the latest view appears above views added earlier.
			layout.addView(msgView, 1, layoutParams);
		}
		return this;
	}

	/**
	 * 往对话框中添加布局
	 * 
	 * @param msgView
	 *            自动在dialog的title后面添加
	 */
	public ActionMsgSelectDialog setMsgView(View msgView, LinearLayout.LayoutParams layoutParams) {
		if (msgView != null) {
			LinearLayout layout = (LinearLayout) dialogView;
			// A null params argument falls back to the same match-parent width and wrap-content
			// height that the one-argument overload uses.
			if (layoutParams == null) {
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			if (msgView.getParent() != null) {
				((ViewGroup) msgView.getParent()).removeView(msgView);
			}
			layout.addView(msgView, 1, layoutParams);
		}
		return this;
	}

	public ActionMsgSelectDialog setTitle(String title) {
		titleText.setText(title);
		return this;
	}

	public ActionMsgSelectDialog setLeftBtnClick(View.OnClickListener clickListener) {
		leftBtn.setOnClickListener(clickListener);
		return this;
	}

	public ActionMsgSelectDialog setLeftBtnClick(String msg, View.OnClickListener clickListener) {
		leftBtn.setText(msg);
		leftBtn.setOnClickListener(clickListener);
		return this;
	}

	/**
	 * 左边按钮点击时关闭对话框
	 */
	public ActionMsgSelectDialog setLeftBtnClickDefault() {
		// The default action only dismisses, and only while the dialog is showing, so a click
		// arriving after dismissal does nothing.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	public ActionMsgSelectDialog setRightBtnClick(View.OnClickListener clickListener) {
		rightBtn.setOnClickListener(clickListener);
		return this;
	}

	public ActionMsgSelectDialog setRightBtnClick(String msg, View.OnClickListener clickListener) {
		rightBtn.setOnClickListener(clickListener);
		rightBtn.setText(msg);
		return this;
	}

	public ActionMsgSelectDialog setRightBtnGone() {
		rightBtn.setVisibility(View.GONE);
		return this;
	}

	public ActionMsgSelectDialog setLeftBtnGone() {
		leftBtn.setVisibility(View.GONE);
		return this;
	}

	public ActionMsgSelectDialog setBtnGone() {
		// Hides the whole button container rather than the two buttons, so the button row takes no
		// space at all.
		dialogView.findViewById(R.id.dialog_btn_wrap).setVisibility(View.GONE);
		return this;
	}

	public Dialog getActionMsgSelectDialog() {
		if (null != dialog) {
			return dialog;
		} else {
			return null;
		}
	}

	public void showDialog() {
		if (null != dialog) {
			dialog.show();
		}
	}

	public void disMissDialog() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	/**
	 * hide keeps the dialog's window and only makes it invisible, whereas disMissDialog removes
	 * the window.
	 */
	public void hideDialog() {
		if (null != dialog) {
			if (dialog.isShowing()) {
				dialog.hide();
			}
		}
	}
}
