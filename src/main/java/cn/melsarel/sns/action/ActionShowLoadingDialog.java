package cn.melsarel.sns.action;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.melsarel.sns.R;

/**
 * Modal "loading" dialog of a screen: a spinner and a short text over the page. It cannot be
 * cancelled by the user; the code that opened it hides or dismisses it when the work is done.
 */
public class ActionShowLoadingDialog {

	private Dialog dialog;

	public ActionShowLoadingDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_loadding, null);
		dialog = new Dialog(context, R.style.my_dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void hide() {
		if (dialog.isShowing()) {
			dialog.hide();
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public Dialog getDialog() {
		return dialog;
	}
}
