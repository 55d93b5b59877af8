/*
 * Builds a bottom-anchored dialog at screen width that offers two photo sources and forwards each
 * choice to a SelectPhotoTypeListener. The constructor inflates the layout, sizes the window and
 * wires every button, so callers only set a listener and a title and then call show. The cancel
 * button closes the dialog itself. The two choice buttons only notify the listener, so closing the
 * dialog after a choice is left to the listener or the caller.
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
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;

public class ActionSelectPhotoDialog {
	private Dialog dialog;
	private View shared_dialogView;
	private Window window;
	private WindowManager.LayoutParams lp;
	private TextView dialog_select_photo_title;//对话框的标题
	SelectPhotoTypeListener listener;
	public ActionSelectPhotoDialog(Context ctt) {
		shared_dialogView=((LayoutInflater)ctt.getSystemService("layout_inflater")).inflate(R.layout.dialog_select_photo_type,null);
		dialog=new Dialog(ctt,R.style.my_dialog);
		dialog.setContentView(shared_dialogView);
		window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		lp=window.getAttributes();
		// The width comes from the application's recorded screen width, so the sheet spans the
		// screen horizontally.
		lp.width=SysApplication.getInstance().getScreenWidth();
		window.setAttributes(lp);
		dialog_select_photo_title=(TextView)dialog.findViewById(R.id.dialog_select_photo_title);
		shared_dialogView.findViewById(R.id.dialog_shared_btn_cancle)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		shared_dialogView.findViewById(R.id.takePhoto).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A click that comes before setListener, or after a null listener is set, is
				// ignored instead of failing.
				if(listener!=null){
					listener.takePhoto();
				}

			}
		});
		shared_dialogView.findViewById(R.id.selectPhoto).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(listener!=null){
					listener.selectPhoto();;
				}
				
			}
		});
		// Touches outside the dialog don't close it, so the user must pick a source or press
		// cancel.
		dialog.setCanceledOnTouchOutside(false);
	}
	 /**
	 * 设置 对话框的标题
	 * @param text 标题
	 */
	public void setTitle(String text){
			if(dialog_select_photo_title!=null){
				dialog_select_photo_title.setText(text);
			}
	}

	public Dialog getShareDialog() {
		return dialog;
	}

	public void show() {
		if(dialog!=null){
			dialog.show();
		}
	}

	/**
	 * hide keeps the dialog attached, so show can bring it back; dismiss releases it.
	 */
	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.hide();
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	public void setListener(SelectPhotoTypeListener l){
		listener=l;
	}
	public interface SelectPhotoTypeListener{
		/**
		 * 选择拍照
		 */
		public void takePhoto();
		/**
		 * 选择从图库挑选
		 */
		public void selectPhoto();
	}
}
