/*
 * Keeps at most one Dialog on screen for message, text-input and list-selection prompts, all built
 * from the same mydialog_siample layout by making one of its sections visible. showEdit and
 * showList first call close(), which dismisses the current dialog and resets dialogType. showMsg
 * does the same, except when a message dialog is already showing and the screen has not rotated
 * since the last check; then it rewrites the title and message in place. setToolBar wires the
 * yes/no buttons in every mode, defaulting to close(). List modes use the inner ListAdapter, which
 * edits the caller's DialogItem checked flags and reports them to the listener on confirm or on a
 * single tap.
 */
package cn.melsarel.sns.action;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.util.L;

import java.util.ArrayList;
import java.util.List;

public class ActionMyDialog {
	/**
	 * The single managed dialog: replaced on every new show and set to null by close().
	 */
	private Dialog dialog = null;
	private int dialogStyle = 0;
	/**
	 * In the shown code only showMsg sets this, to message. showEdit and showList leave it unknown
	 * after their close() call, so a later showMsg always rebuilds rather than reusing their
	 * dialog.
	 */
	private DialogType dialogType = DialogType.unknown;
	private boolean reCreateWhenRedisplay = false;

	public ActionMyDialog(Context context) {
	}

	/**
	 * 设置点击屏幕Dialog消失
	 */
	public void setCanceledOnTouchOutside(boolean cancel) {
		if (null != dialog) {
			dialog.setCanceledOnTouchOutside(cancel);
		}
	}

	/**
	 * -1 means no orientation has been recorded yet.
	 */
	private int orientation = -1;

	/**
	 * Records the current orientation and returns true only when it differs from the previous
	 * record. The first call just records it and returns false; for example, portrait then
	 * landscape returns true, and a second landscape call returns false.
	 */
	public boolean isRotatedAndSetNew(Context cxt) {
		if (orientation == -1) {
			orientation = cxt.getResources().getConfiguration().orientation;
		} else {
			if (orientation != cxt.getResources().getConfiguration().orientation) {
				orientation = cxt.getResources().getConfiguration().orientation;
				return true;
			}
		}

		return false;
	}

	public void close() {
		dialogType = DialogType.unknown;
		// dismiss can throw when the owning activity's window is already gone; the exception is
		// swallowed, and the field is cleared either way so the next show starts fresh.
		if (null != dialog) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				System.out.println("出错：可能旋转导致Dialog出错！解决方法，请在对应Activity的onDestroy加入：close();");
			}
			dialog = null;
		}
	}

	public interface EditTextListener {
		void MyDialog_onFinishEditText(int dialogId, String inputText);
	}

	public interface ListSelectListener {
		void MyDialog_onFinishListSelect(int dialogId, List<DialogItem> list);
	}

	/**
	 * One list row: id is shown in a hidden-or-visible id text, drawLeft is a drawable resource id
	 * drawn left of the text when above 0, checked holds selection state, and obj carries caller
	 * data untouched.
	 */
	public static class DialogItem {
		public int id;
		public String text;
		public int drawLeft = -1;
		public boolean checked = false;
		public Object obj;

		public DialogItem(int id, String text) {
			this.id = id;
			this.text = text;
			this.drawLeft = -1;
		}

		public DialogItem(int id, String text, int drawLeft) {
			this.id = id;
			this.text = text;
			this.drawLeft = drawLeft;
		}

		public DialogItem(int id, String text, int drawLeft, boolean checked) {
			this.id = id;
			this.text = text;
			this.drawLeft = drawLeft;
			this.checked = checked;
		}

		public DialogItem(int id, String text, int drawLeft, boolean checked, Object obj) {
			this.id = id;
			this.text = text;
			this.drawLeft = drawLeft;
			this.checked = checked;
			this.obj = obj;
		}
	}

	public synchronized Dialog showMsg(Context cxt, boolean setCanceledOnTouchOutside, String title, String msg,
			boolean isShowButton, OnClickListener yes, OnClickListener no) {
		return showMsg(cxt, setCanceledOnTouchOutside, title, msg, isShowButton, yes, no, true);
	}

	public synchronized Dialog showMsg(Context cxt, String title, String msg, OnClickListener yes,
			OnClickListener no) {
		return showMsg(cxt, false, title, msg, true, yes, no, true);
	}

	public synchronized Dialog showMsgForAlert(Context cxt, String title, String msg) {
		// Alert variants pass showNoBtn false, so only the yes button stays visible; a null yes
		// listener falls back to close() in setToolBar.
		return showMsg(cxt, false, title, msg, true, (OnClickListener) null, (OnClickListener) null, false);
	}

	public synchronized Dialog showMsgForAlert(Context cxt, String title, String msg, OnClickListener yes) {
		return showMsg(cxt, false, title, msg, true, yes, (OnClickListener) null, false);
	}

	public synchronized Dialog showMsg(Context cxt, boolean setCanceledOnTouchOutside, String title, String msg,
			boolean isShowButton, OnClickListener yes, OnClickListener no, boolean showNoBtn) {
		// The rotation check runs on every call, so the stored orientation stays current even when
		// the existing dialog is reused.
		boolean isRotated = isRotatedAndSetNew(cxt);
		// Reuse needs all of these: a showing dialog, no rotation since the last check, and a
		// dialog that was built as a message dialog.
		if (null != dialog && dialog.isShowing() && false == isRotated && dialogType == DialogType.message) {
			if (null != dialog && null != title) {
				// In the reuse path a null title or message leaves the previous text in place, and
				// the canceled-on-touch and button arguments are ignored.
				TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
				tv.setText(title);
			}
			if (null != dialog && null != msg) {
				TextView msgTV = (TextView) dialog.findViewById(R.id.dialog_msg);
				msgTV.setText(msg);
			}
		} else {
			close();
			dialog = new Dialog(cxt, R.style.mydialog_simple);
			dialogType = DialogType.message;
			setCanceledOnTouchOutside(setCanceledOnTouchOutside); // 真正触发的地方只有，第一次弹出和旋转时弹出

			RelativeLayout popView = (RelativeLayout) LayoutInflater.from(cxt).inflate(R.layout.mydialog_siample, null);
			LinearLayout msgLayout = (LinearLayout) popView.findViewById(R.id.dialog_layout_msg);
			msgLayout.setVisibility(View.VISIBLE);
			TextView titleTV = (TextView) popView.findViewById(R.id.dialog_title);
			TextView msgTV = (TextView) popView.findViewById(R.id.dialog_msg);
			if (null != title) {
				titleTV.setText(title);
			}
			if (null != msg) {
				msgTV.setText(msg);
			}

			// 底部按钮初始化
			setToolBar(isShowButton, popView, yes, no);
			// setToolBar has just made the no button visible, so this hide must come after it.
			if (showNoBtn == false) {
				popView.findViewById(R.id.dialog_no).setVisibility(View.GONE);
			}

			dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog.show();
		}

		return dialog;
	}

	public synchronized void showEdit(Context cxt, String title, String content,
			EditTextListener editTextListener) {
		showEdit(-1, cxt, title, content, editTextListener);
	}

	public void showEdit(final int dialogid, Context cxt, String title, String content,
			final EditTextListener editTextListener) {
		// Closing first also resets dialogType, so a later showMsg never mistakes this input
		// dialog for a message dialog.
		close();
		dialog = new Dialog(cxt, R.style.mydialog_simple);
		final RelativeLayout popView = (RelativeLayout) LayoutInflater.from(cxt).inflate(R.layout.mydialog_siample,
				null);

		setTtile(title, popView);
		LinearLayout msgLayout = (LinearLayout) popView.findViewById(R.id.dialog_layout_edit);
		msgLayout.setVisibility(View.VISIBLE);
		EditText et = (EditText) msgLayout.findViewById(R.id.dialog_editText);
		if (null != content) {
			et.setText(content);
		}
		// Places the cursor after any prefilled text; skipped for empty text.
		if (et.length() > 0) {
			et.setSelection(et.length());
		}
		// Reads the text when yes is clicked, hands it to the listener with the caller's dialogid
		// (-1 from the short overload), then closes.
		OnClickListener myyes = new OnClickListener() {
			public void onClick(View v) {
				EditText et = (EditText) popView.findViewById(R.id.dialog_editText);
				String text = et.getText().toString();
				if (null != editTextListener) {
					editTextListener.MyDialog_onFinishEditText(dialogid, text);
				}
				close();
			}
		};
		// The null no listener becomes close() inside setToolBar, so cancelling never calls the
		// listener.
		setToolBar(true, popView, myyes, null);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	public void showList(Context cxt, String title, final List<DialogItem> dialogList, boolean isShowButton,
			final ListSelectListener listSelectListener) {
		showList(-1, cxt, title, dialogList, isShowButton, listSelectListener);
	}

	public synchronized void showList(final int dialogid, Context cxt, String title,
			final List<DialogItem> dialogList, boolean isShowButton, final ListSelectListener listSelectListener) {
		showList(null, dialogid, cxt, title, dialogList, isShowButton, listSelectListener);
	}

	/**
	 * 右边带多个选择框的button
	 */
	public void showListForCheckBox(Context cxt, String title, List<DialogItem> dialogList, boolean isShowButton,
			final ListSelectListener listSelectListener) {
		showListForCheckBox(-1, cxt, title, dialogList, isShowButton, listSelectListener);
	}

	/**
	 * 右边带多个选择框的button
	 * 
	 * @param dialogid
	 *            返回的id号
	 * @param title
	 *            标题
	 * @param dialogList
	 *            列表
	 * @param isShowButton
	 *            是否显示yes和no按钮
	 * @param listSelectListener
	 *            选择事件监听，返回选择好的列表
	 */
	public synchronized void showListForCheckBox(final int dialogid, Context cxt, String title,
			final List<DialogItem> dialogList, boolean isShowButton, final ListSelectListener listSelectListener) {
		showList(RightButtonType.checkbox, dialogid, cxt, title, dialogList, isShowButton, listSelectListener);
	}

	/**
	 * 右边带单选框的button
	 * 
	 * @param title
	 *            标题
	 * @param dialogList
	 *            列表
	 * @param isShowButton
	 *            是否显示yes和no按钮
	 * @param listSelectListener
	 *            选择事件监听，返回选择好的列表
	 */
	public void showListForRadio(Context cxt, String title, List<DialogItem> dialogList, boolean isShowButton,
			final ListSelectListener listSelectListener) {
		showListForRadio(-1, cxt, title, dialogList, isShowButton, listSelectListener);
	}

	/**
	 * 右边带单选框的button，必须有选择一项
	 * 
	 * @param dialogid
	 *            返回的id号
	 * @param title
	 *            标题
	 * @param dialogList
	 *            列表
	 * @param isShowButton
	 *            是否显示yes和no按钮
	 * @param listSelectListener
	 *            选择事件监听，返回选择好的列表
	 */
	public synchronized void showListForRadio(final int dialogid, Context cxt, String title,
			final List<DialogItem> dialogList, boolean isShowButton, final ListSelectListener listSelectListener) {
		showList(RightButtonType.radio_must, dialogid, cxt, title, dialogList, isShowButton, listSelectListener);
	}

	/**
	 * 右边带单选框的button，不必须有选择一项
	 * 
	 * @param title
	 *            标题
	 * @param dialogList
	 *            列表
	 * @param isShowButton
	 *            是否显示yes和no按钮
	 * @param listSelectListener
	 *            选择事件监听，返回选择好的列表
	 */
	public void showListForRadio_NotMust(Context cxt, String title, List<DialogItem> dialogList, boolean isShowButton,
			final ListSelectListener listSelectListener) {
		showListForRadio_NotMust(-1, cxt, title, dialogList, isShowButton, listSelectListener);
	}

	/**
	 * 右边带单选框的button，不必须有选择一项
	 * 
	 * @param dialogid
	 *            返回的id号
	 * @param title
	 *            标题
	 * @param dialogList
	 *            列表
	 * @param isShowButton
	 *            是否显示yes和no按钮
	 * @param listSelectListener
	 *            选择事件监听，返回选择好的列表
	 */
	public synchronized void showListForRadio_NotMust(final int dialogid, Context cxt, String title,
			final List<DialogItem> dialogList, boolean isShowButton, final ListSelectListener listSelectListener) {
		showList(RightButtonType.radio_not_must, dialogid, cxt, title, dialogList, isShowButton, listSelectListener);
	}

	/**
	 * A null type, which the untyped showList passes, hides the row box; any non-null value shows
	 * it, and only the two radio values swap in the radio drawable.
	 */
	public enum RightButtonType {
		checkbox, radio_must, radio_not_must, empty // 右边按钮
	}

	/**
	 * Holds the caller's list itself rather than a copy, so check changes made here are visible in
	 * the caller's DialogItem objects.
	 */
	private class ListAdapter extends BaseAdapter {
		List<DialogItem> list;
		private Context cxt;
		RightButtonType rightButtonType;

		public ListAdapter(Context _cxt) {
			cxt = _cxt;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every field below is set on each call;
				// setCompoundDrawables with null clears an icon left over from an earlier row.
				convertView = LayoutInflater.from(cxt).inflate(R.layout.mydialog_siample_listview_item, null);
			}
			TextView tv_id = (TextView) convertView.findViewById(R.id.mydialog_list_id);
			TextView tv_text = (TextView) convertView.findViewById(R.id.mydialog_list_text);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.mydialog_list_chekbox);

			tv_id.setText(String.valueOf(list.get(position).id));
			tv_text.setText(list.get(position).text);
			// 文字前面的图片
			Resources res = cxt.getResources();
			Drawable img_left = null;
			// Only positive ids load an icon; the default -1 leaves the text without one.
			if (list.get(position).drawLeft > 0) {
				img_left = res.getDrawable(list.get(position).drawLeft);
				img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
			}
			tv_text.setCompoundDrawables(img_left, null, null, null);

			if (null != rightButtonType) {
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(list.get(position).checked);
				// 代表单选框
				if (RightButtonType.radio_must == rightButtonType || RightButtonType.radio_not_must == rightButtonType) {
					cb.setButtonDrawable(R.drawable.mydialog_radio_default);
				}
			} else {
				cb.setVisibility(View.GONE);
			}
			return convertView;
		}

		public List<DialogItem> getList() {
			return list;
		}

		public void setList(List<DialogItem> list) {
			this.list = list;
		}

		/**
		 * In both radio modes every item is unchecked first, so at most one stays checked;
		 * checkbox mode changes only the tapped item. list.set writes back the same object.
		 */
		public void setCheck(int pos, boolean isChecked) {
			DialogItem item = list.get(pos);
			if (RightButtonType.radio_must == rightButtonType || RightButtonType.radio_not_must == rightButtonType) {
				for (DialogItem i : list) {
					i.checked = false;
				}
			}
			item.checked = isChecked;
			list.set(pos, item);
		}

		public void setRightButtonType(RightButtonType t) {
			rightButtonType = t;
		}

		public RightButtonType getRightButtonType() {
			return rightButtonType;
		}
	}

	public synchronized void showList(final RightButtonType rightButtonType, final int dialogid, Context cxt,
			String title, final List<DialogItem> dialogList, final boolean isShowButton,
			final ListSelectListener listSelectListener) {
		close();
		dialog = new Dialog(cxt, R.style.mydialog_simple);
		final RelativeLayout popView = (RelativeLayout) LayoutInflater.from(cxt).inflate(R.layout.mydialog_siample,
				null);

		setTtile(title, popView);
		LinearLayout layout = (LinearLayout) popView.findViewById(R.id.dialog_layout_listView);
		layout.setVisibility(View.VISIBLE);

		ListView listView = (ListView) popView.findViewById(R.id.dialog_listview);
		final ListAdapter tadapter = new ListAdapter(cxt);
		tadapter.setList(dialogList);
		tadapter.setRightButtonType(rightButtonType);
		listView.setAdapter(tadapter);

		// Sums measured row heights so the list is sized to show every row at once. Example: 3
		// rows of 48px, divider 1px, no padding gives 144 + 1×2 = 146.
		int heightWithBottomMargins = 0;
		ViewGroup.LayoutParams params_layout = layout.getLayoutParams();
		ViewGroup.LayoutParams params_listview = listView.getLayoutParams();
		for (int i = 0; i < tadapter.getCount(); i++) {
			View listItem = tadapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural size.
			listItem.measure(0, 0);
			heightWithBottomMargins += listItem.getMeasuredHeight();
		}
		// With an empty list the divider term becomes -1 times the divider height.
		heightWithBottomMargins = heightWithBottomMargins + (listView.getDividerHeight() * (tadapter.getCount() - 1))
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		params_listview.height = heightWithBottomMargins;
		listView.setLayoutParams(params_listview);
		// The casts require the list's layout params to support margins; the container height adds
		// its own padding plus the list's top and bottom margins.
		heightWithBottomMargins = heightWithBottomMargins + layout.getPaddingTop() + layout.getPaddingBottom()
				+ ((ViewGroup.MarginLayoutParams) params_listview).topMargin
				+ ((ViewGroup.MarginLayoutParams) params_listview).bottomMargin;
		// This mutates the params object the view holds, so the new height applies at the next
		// layout without a setLayoutParams call.
		params_layout.height = heightWithBottomMargins;

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.mydialog_list_chekbox);
				// In radio_must mode tapping the already-checked row does nothing, so one row
				// stays selected; other modes toggle. Example: a checked row tapped in checkbox
				// mode becomes unchecked.
				if (RightButtonType.radio_must != rightButtonType || !cb.isChecked()) {
					tadapter.setCheck(arg2, !cb.isChecked());
				}
				tadapter.notifyDataSetChanged();

				// Without buttons a tap ends the dialog at once and reports only the tapped item,
				// whatever its checked state is now.
				if (false == isShowButton) {
					DialogItem _item = tadapter.getList().get(arg2);
					List<DialogItem> _list = new ArrayList<DialogItem>();
					_list.add(_item);
					if (null != listSelectListener) {
						listSelectListener.MyDialog_onFinishListSelect(dialogid, _list);
					}
					close();
				}
			}
		});

		// Collects checked items in list order; the result may be empty, and the listener is
		// called anyway.
		OnClickListener myyes = new OnClickListener() {
			public void onClick(View v) {
				List<DialogItem> _list = new ArrayList<DialogItem>();
				for (DialogItem sel : tadapter.getList()) {
					if (sel.checked)
						_list.add(sel);
				}
				if (null != listSelectListener) {
					listSelectListener.MyDialog_onFinishListSelect(dialogid, _list);
				}
				close();
			}
		};
		setToolBar(isShowButton, popView, myyes, null);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	/**
	 * A null title hides the whole title bar instead of leaving an empty one.
	 */
	private void setTtile(String title, final RelativeLayout popView) {
		if (null != title) {
			TextView tv = (TextView) popView.findViewById(R.id.dialog_title);
			tv.setText(title);
		} else {
			LinearLayout _layout = (LinearLayout) popView.findViewById(R.id.dialog_layout_title);
			_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only changes the title of a dialog that already exists; with no dialog, or a null title, it
	 * does nothing.
	 */
	public void setTtile(String title) {
		if (null != dialog && null != title) {
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
			tv.setText(title);
		}
	}

	private enum DialogType {
		unknown, message, inputbox, radio, check, list
	}

	/**
	 * Null listeners fall back to one that calls close(). With isShowButton false both buttons are
	 * hidden and the listeners are ignored.
	 */
	private void setToolBar(boolean isShowButton, RelativeLayout view, OnClickListener yes, OnClickListener no) {
		Button yesBtn = ((Button) view.findViewById(R.id.dialog_yes));
		Button noBtn = ((Button) view.findViewById(R.id.dialog_no));
		if (true == isShowButton) {
			yesBtn.setVisibility(View.VISIBLE);
			noBtn.setVisibility(View.VISIBLE);
			OnClickListener defaultListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			};
			if (no == null) {
				no = defaultListener;
			}
			if (yes == null) {
				yes = defaultListener;
			}
			yesBtn.setOnClickListener(yes);
			noBtn.setOnClickListener(no);
		} else {
			yesBtn.setVisibility(View.GONE);
			noBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a three-item list with item 0 prechecked, closes it 300 ms later and calls itself
	 * again 200 ms after that, so the cycle repeats without end. The Handlers post to the calling
	 * thread's Looper.
	 */
	public void test(final Context cxt, final ListSelectListener listSelectListener) {
		List<DialogItem> list = new ArrayList<DialogItem>();
		list.add(new DialogItem(0, "测试", -1, true));
		list.add(new DialogItem(1, "从相册选择"));
		list.add(new DialogItem(2, "清除照片"));
		showList(cxt, null, list, true, listSelectListener);

		Handler h = new Handler();
		// 300毫秒后执行Runnable中的run方法
		h.postDelayed(new Runnable() {
			public void run() {
				close();
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						test(cxt, listSelectListener);
					}
				}, 200);
			}
		}, 300);
		L.d("MyDialog性能测试", "--------MyDialog性能测试----------");
	}
}
