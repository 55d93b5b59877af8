/*
 * Wraps a bottom-anchored input dialog with an edit box, a send button and an emoji panel driven
 * by ActionFaceForDialog. The constructor inflates the layout, sizes the window to the screen
 * width and wires the listeners. Callers then use show() or show(btnName, text, hint, maxLength),
 * which open the soft keyboard through runnables posted on a lazily created Handler. When the
 * dialog is opened with prefilled text, editMsg is set, and later edits are re-rendered as
 * expression text by FaceConversionUtil. hide() and dismiss() close the window and also hide the
 * keyboard.
 */
package cn.melsarel.sns.action;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.input.ActionFaceForDialog;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.input.MyLengthFilter;
import cn.melsarel.sns.view.input.ResizeLayout;

public class ActionShowInputDialog {
	private Dialog dialog;
	private Context context;
	private WindowManager.LayoutParams lp;
	private EditText dialog_edittext;// 编辑框
	private Button dialog_sned_button;// 发送按钮
	private LinearLayout linear_face;// 表示图布局
	private View dialogView;
	private Window window;
	private Handler delayHandler;
	/**
	 * Stays null until show(...) receives non-blank text; the text watcher converts expressions
	 * only while it is non-empty.
	 */
	private String editMsg;// 编辑框的信息需要处理成表情信息显示，一进入就显示表情的

	private ActionFaceForDialog actionFace;
	/**
	 * Guards the one-time panel sizing in show(); once cleared, later shows keep the height
	 * computed the first time.
	 */
	private boolean isFirstShow = true;

	public ActionShowInputDialog(Context ctt) {
		this.context = ctt;
		LayoutInflater inflater = (LayoutInflater) ctt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.dialog_input, null);
		dialog = new Dialog(ctt, R.style.intput_dialog);
		dialog.setContentView(dialogView);
		window = dialog.getWindow();
		/**设置窗口显示在底部*/
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		lp = window.getAttributes();
		// Full screen width, so the dialog spans the whole bottom edge.
		lp.width = SysApplication.getInstance().getScreenWidth();
		window.setAttributes(lp);

		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the input row stays above
		// the keyboard.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setCanceledOnTouchOutside(true);
		linear_face = (LinearLayout) dialog.findViewById(R.id.input_view_faces);
		dialog_edittext = (EditText) dialog.findViewById(R.id.input_edit);
		dialog_sned_button = (Button) dialog.findViewById(R.id.input_send_btn);
		dialog_edittext.setMaxLines(2);

		// The face helper's HideCommentEdit() result decides whether the listeners below dismiss
		// the dialog.
		actionFace = new ActionFaceForDialog(context, (ResizeLayout) dialogView.findViewById(R.id.commentWrapLayout), dialog);
		setListener();
	}

	private void setListener() {
		// A tap on this area dismisses the dialog only when HideCommentEdit() returns true.
		dialog.findViewById(R.id.comment_scrovllivew_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionFace.HideCommentEdit()) {
					dialog.dismiss();
				}
			}
		});
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// On back, the dialog is dismissed when HideCommentEdit() returns false;
					// returning false leaves the event unconsumed for default handling.
					if (!actionFace.HideCommentEdit()) {
						dialog.dismiss();
					}
				}
				return false;
			}
		};
		dialog.setOnKeyListener(keyListener);
		dialog_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// editMsg is assigned before setText, which fires this watcher again; the nested
				// call does no work when the text read back equals editMsg.
				if (editMsg != null && !editMsg.equals("")) {
					String newMsg = dialog_edittext.getText().toString();
					if (!newMsg.equals(editMsg)) {
						// setText moves the cursor, so its position is saved here and restored
						// afterwards.
						int currser = dialog_edittext.getSelectionStart();
						editMsg = newMsg;
						dialog_edittext.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(1).getExpressionString(context, newMsg));
						dialog_edittext.setSelection(currser);
					}
				}
			}
		});
	}

	public void setLinearFaceGone() {
		if (linear_face.getVisibility() == View.VISIBLE) {
			linear_face.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the keyboard on the next message loop pass, then after 100 ms sizes the face panel
	 * from the edit box position. For example, a 1920 px screen with the edit box at window y 1200
	 * gives viewFaceH = 1920 - 1200 + 50 = 770.
	 */
	public void show() {
		dialog.show();
		// 打开软键盘
		getDelayHandler().post(new Runnable() {
			@Override
			public void run() {
				ActionCommon.showInput(context);
			}
		});
		getDelayHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFirstShow) {
					int[] location = new int[2];
					int[] location2 = new int[2];
					dialog_edittext.getLocationInWindow(location);
					dialog_edittext.getLocationOnScreen(location2);
					actionFace.viewFaceH = SysApplication.getInstance().getScreenHeight() - location[1] + 50;
					actionFace.setViewPagerAdapter();
					isFirstShow = false;
				}
			}
		}, 100);
	}

	private Handler getDelayHandler() {
		// Created on the first call's thread, which needs a Looper for the no-argument Handler
		// constructor.
		if (delayHandler == null) {
			delayHandler = new Handler();
		}
		return delayHandler;
	}

	/**
	 * A null btnName or hintText keeps the current value, blank text leaves the box as it is, and
	 * maxLength <= 0 keeps the current filters. Unlike show(), this overload does not size the
	 * face panel. It returns this for chaining.
	 */
	public ActionShowInputDialog show(String btnName, String text, String hintText, int maxLength) {
		if (btnName != null) {
			dialog_sned_button.setText(btnName);
		}
		if (hintText != null) {
			dialog_edittext.setHint(hintText);
		}
		if (!StringUtils.isBlankIncNull(text)) {
			dialog_edittext.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(1).getExpressionString(context, text));
			// 设置编辑框之后，调整光标
			CharSequence msg = dialog_edittext.getText();
			// Puts the cursor at the end of the converted text.
			dialog_edittext.setSelection(msg.length());
			editMsg = text;
		}
		if (maxLength > 0) {
			// Replaces any filters already on the edit box.
			dialog_edittext.setFilters(new InputFilter[] { new MyLengthFilter(maxLength) });
		}

		dialog.show();

		// The keyboard is forced 200 ms later, after the dialog has had time to lay out.
		getDelayHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ActionCommon.showForceInput(context, dialog_edittext);
			}
		}, 200);

		return this;
	}

	public void setTelephone() {
		if (dialog_edittext != null) {
			// Takes effect for later input; call it before the dialog is shown.
			dialog_edittext.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	public void hide() {
		// Dialog.hide() only hides the window, so the same dialog can be shown again.
		dialog.hide();
		ActionCommon.hideInput(context, dialog_edittext);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		ActionCommon.hideInput(context, dialog_edittext);
	}

	public Dialog getShareDialog() {
		return dialog;
	}

	public EditText getEditText() {
		return dialog_edittext;
	}

	public Button getSendButton() {
		return dialog_sned_button;
	}
}
