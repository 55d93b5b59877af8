/*
 * Shows a loading popup centred over the activity's decor view. alterMsg changes its message text.
 */
package cn.melsarel.sns.action;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.melsarel.sns.R;

public class ActionLoadding extends ActionBasePopup {

	TextView tv;

	public ActionLoadding(Activity context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_pop_loading, null);
		tv = (TextView) view.findViewById(R.id.dialog_pop_loadding_msg);
		initPoupWindowDefalut(view);
		// These are set after initPoupWindowDefalut, so they override whatever it chose.
		popWindow.setOutsideTouchable(false);
		popWindow.setFocusable(false);
	}

	public void alterMsg(String text) {
		tv.setText(text);
	}

	public void show() {
		showPopupWindowAndAddShadow(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

}
