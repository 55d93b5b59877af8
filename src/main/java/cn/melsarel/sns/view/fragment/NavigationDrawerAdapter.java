/*
 * List adapter for five drawer rows, built from parallel arrays of title strings and icons indexed
 * by position. Rows reuse recycled views through a ViewHolder kept in the view's tag. A map set
 * through setShowPos marks which positions show a dot indicator: a non-null value for a position
 * key makes the dot visible.
 */
package cn.melsarel.sns.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;

import java.util.Map;

public class NavigationDrawerAdapter extends BaseAdapter {

	/**
	 * getCount uses this array's length, so iconResIds must be at least as long or getView throws.
	 */
	public int[] titleResIds = { R.string.my_menu_diary,
			R.string.my_menu_activity, R.string.my_menu_attention,
			R.string.my_menu_friend, R.string.my_menu_favorite };

	public int[] iconResIds = { R.drawable.icon_me_1, R.drawable.icon_me_3,
			R.drawable.icon_me_4, R.drawable.icon_me_6, R.drawable.icon_me_7 };

	private Context context;

	public NavigationDrawerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return titleResIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers must work from the position or id instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Raw map looked up with an autoboxed Integer position. Keys of another type, such as Long,
	 * never match.
	 */
	Map showPos;

	public void setShowPos(Map _showPos) {
		showPos = _showPos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the root layout params declared in
			// item_left_menu.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_left_menu, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.img_left_item_flag);
			holder.title = (TextView) convertView
					.findViewById(R.id.txt_drawer_menu_item);
			holder.dot = convertView
					.findViewById(R.id.navigation_item_dot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(titleResIds[position]);
		holder.icon.setImageResource(iconResIds[position]);

		// With no map set, the dot keeps whatever visibility it had when inflated or last bound.
		if (showPos != null) {
			if (showPos.get(position) != null) {
				holder.dot.setVisibility(View.VISIBLE);
			} else {
				holder.dot.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		View dot;
	}

}
