/*
 * Wraps a PopupWindow for an Activity, dimming the activity window while the popup shows and
 * restoring full opacity when it hides or is dismissed. The popup must be built with
 * initPoupWindowDefalut before calling the show methods that call isShowing on it.
 */
package cn.melsarel.sns.action;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class ActionBasePopup {
	protected Activity context;
	private LayoutInflater inflater;

	public ActionBasePopup(Activity ctx) {
		context = ctx;
		inflater = LayoutInflater.from(context);
	}

	protected View popupView;
	protected PopupWindow popWindow; // 目标弹出窗口

	public void show(View root, int gravityConstant, int x, int y) {
		if (popWindow != null)
			popWindow.showAtLocation(root, gravityConstant, x, y);
	}

	public void initPoupWindowDefalut(int layout) {
		initPoupWindowDefalut(inflater.inflate(layout, null));
	}

	/**
	 * A transparent background, together with outside-touchable and focusable, lets a tap outside
	 * or the back key dismiss the popup. The dismiss listener then restores alpha to 1 so the
	 * activity is not left dimmed.
	 */
	public void initPoupWindowDefalut(View v) {
		popWindow = new PopupWindow();
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setContentView(v);
		popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	public PopupWindow getPopupWindow() {
		return popWindow;
	}

	protected View getView(int resId) {
		return inflater.inflate(resId, null);
	}

	public View getPopupView() {
		return popupView != null ? popupView : null;

	}
	
	/**
	 * Requires popupView to be set. measure(0, 0) passes UNSPECIFIED specs, so a view not yet laid
	 * out reports its natural width instead of 0.
	 */
	public int getPopupViewWith(){
		if(popupView.getMeasuredWidth() == 0){
			popupView.measure(0, 0);
		}
		return popupView.getMeasuredWidth();
	}

	/**
	 * Dims only when the popup is not already showing, so a second call neither re-shows it nor
	 * changes alpha.
	 */
	public void showPopupWindow(View root, int gravityConstant, int x, int y) {
		if (!popWindow.isShowing()) {
			backgroundAlpha(0.5f);
			popWindow.showAtLocation(root, gravityConstant, x, y);
		}
	}
	
	public void showPopupWindowAndAddShadow(View root, int gravityConstant, int x, int y) {
		if (!popWindow.isShowing()) {
			backgroundAlpha(0.5f);
			popWindow.showAtLocation(root, gravityConstant, x, y);
		}
	}
	
	
	
	public void hidePopupWindow() {
		if (popWindow != null && popWindow.isShowing()) {
			backgroundAlpha(1f);
			popWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return popWindow != null ? popWindow.isShowing() : false;
	}

	/**
	 * Sets alpha on the host activity's whole window, so every view in it fades, not only the area
	 * behind the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().setAttributes(lp);
	}

}
