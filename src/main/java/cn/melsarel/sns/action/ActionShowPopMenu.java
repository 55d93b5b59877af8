/*
 * Builds a focusable popup list anchored at the top right of the screen. The constructor inflates
 * the layout and creates the wrap-content popup. setListString stores titles, icons and optional
 * red-dot flags and fits the list width to the longest title. show() attaches either the adapter
 * given to setTitleAdapter or the built-in TitlePopupwindowAdapter, then places the popup just
 * below the anchor view. Clicks on the built-in list go to the PopMenuListener, and then the popup
 * closes.
 */
package cn.melsarel.sns.action;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.L;

public class ActionShowPopMenu {
	private static final String TAG = ActionShowPopMenu.class.getName();

	private Context context;

	private PopupWindow mTitlePopupWindow;
	private View mTitleView;
	private BaseAdapter mTitleAdapter;
	private ListView mTitleListView;
	private TitlePopupwindowAdapter popupwindowAdapter;

	private int width;
	private String[] titles;
	private int[] titleIcons;
	private int[] isHadRed;

	PopMenuListener popMenuListener;

	public ActionShowPopMenu(Context context){
		this.context = context;
		// width is still its default 0 here, so it starts at half the screen width until
		// setPopuWidthBytext replaces it.
		if(width <= 0){
			width = SysApplication.getInstance().getScreenWidth() / 2;
		}
		mTitleView = LayoutInflater.from(context).inflate(R.layout.title_popupwindow, null);
		// 宽高设为-2，刚刚好包着里面的内容
		mTitlePopupWindow = new PopupWindow(mTitleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets the popup close on outside touches and on back on older
		// platform versions.
		mTitlePopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mTitleListView = (ListView) mTitleView.findViewById(R.id.title_pop_list);
	}

	//需要传递文字的个数，不然就需要在TitlePopupwindowAdapter中计算textview的宽度了
	private ActionShowPopMenu setPopuWidthBytext(int textNum){
		// Fills one item layout with textNum copies of a full-width character and measures it
		// unconstrained. For a longest title of 4 characters, width becomes the item's measured
		// width with 4 such characters, including icon and padding, and that width is set on the
		// list.
		View itemView = LayoutInflater.from(context).inflate(R.layout.title_popupwindow_item, null);
		TextView textView = (TextView)itemView.findViewById(R.id.title_pop_text);
		StringBuilder builder = new StringBuilder();
		for(int i=0; i<textNum; i++){
			builder.append("测");
		}
		textView.setText(builder.toString());

		itemView.measure(0, 0);
		width = itemView.getMeasuredWidth();
		L.d(TAG + ":" + width);

		ViewGroup.LayoutParams wrapLL = mTitleListView.getLayoutParams();
		wrapLL.width = width;
		mTitleListView.setLayoutParams(wrapLL);

		return this;
	}

	public ActionShowPopMenu setListString(String[] titles, int[] icons) {
		this.titles = titles;
		this.titleIcons = icons;

		// max is the length of the longest title; titles and each entry must be non-null.
		int max = 0;
		for (String t : this.titles) {
			if (t.length() > max) {
				max = t.length();
			}
		}
		setPopuWidthBytext(max);
		return this;
	}

	public ActionShowPopMenu setListString(String[] titles, int[] icons, int[] isHadRed) {
		this.titles = titles;
		this.titleIcons = icons;
		this.isHadRed = isHadRed;

		int max = 0;
		for (String t : this.titles) {
			if (t.length() > max) {
				max = t.length();
			}
		}
		setPopuWidthBytext(max);
		return this;
	}

	public void show(View v, int x, int y) {
		// A caller-supplied adapter takes priority; no item click listener is set in that case, so
		// the caller handles clicks.
		if (mTitleAdapter != null){
			mTitleListView.setAdapter(mTitleAdapter);
		}else {
			if(popupwindowAdapter == null){
				popupwindowAdapter = new TitlePopupwindowAdapter();
			}
			mTitleListView.setAdapter(popupwindowAdapter);
			mTitleListView.setDividerHeight(1);
			// Registered again on each show, replacing the previous listener.
			mTitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With no listener set, a click does nothing and the popup stays open.
					if(popMenuListener!=null){
						popMenuListener.click(position);
						dismiss();
					}
				}
			});
		}
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// Right-top gravity with y = anchor top in the window plus its measured height puts the
		// popup directly under the anchor at the right edge.
		mTitlePopupWindow.showAtLocation(v, Gravity.RIGHT|Gravity.TOP, 0, location[1]+v.getMeasuredHeight());
		//最终的位置取决于Gravity & xoff & yoff
		mTitlePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}
	public void setTitleAdapter(BaseAdapter adapter){
		this.mTitleAdapter = adapter;
	}

	/**
	 * Rereads the outer titles and icons on each getView, so a later setListString changes rows on
	 * the next render; icons and isHadRed must be at least as long as titles.
	 */
	protected class TitlePopupwindowAdapter extends BaseAdapter {
		private String[] items = titles;
		private int[] icons = titleIcons;

		@Override
		public int getCount() {
			return titles != null ? titles.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			items = titles;
			icons = titleIcons;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.title_popupwindow_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.title_pop_layout);
				// The icon and tip views are looked up only if their arrays exist at inflation,
				// and recycled rows reuse that lookup.
				if (this.icons != null) {
					viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.title_pop_icon);
				}
				if (isHadRed != null) {
					viewHolder.mMsgTip = (ImageView) convertView.findViewById(R.id.title_pop_icon_msg_tip);
				}
				viewHolder.mText = (TextView) convertView.findViewById(R.id.title_pop_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (this.icons != null) {
				// An icon value of -1 clears the image.
				if (this.icons[position] != -1) {
					viewHolder.mIcon.setImageResource(this.icons[position]);
				} else {
					viewHolder.mIcon.setImageDrawable(null);
				}
			}

			if (isHadRed != null) {
				// A flag of 0 shows the red dot; any other value hides it.
				if (isHadRed[position] == 0) {
					viewHolder.mMsgTip.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mMsgTip.setVisibility(View.GONE);
				}
			}
			viewHolder.mText.setText(items[position]);
			return convertView;
		}

		class ViewHolder {
			LinearLayout mLayout;
			ImageView mIcon;
			TextView mText;
			ImageView mMsgTip;
		}
	}

	public void dismiss() {
		if (mTitlePopupWindow != null && mTitlePopupWindow.isShowing()) {
			mTitlePopupWindow.dismiss();
		}
	}
	public ActionShowPopMenu setListener(PopMenuListener p){
		this.popMenuListener = p;
		return this;
	}
	public static interface PopMenuListener{
		public void click(int position);
	}
}
