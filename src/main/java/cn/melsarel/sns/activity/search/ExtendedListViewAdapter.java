/*
 * Supplies rows for the search condition list. Each item in the given list must be an
 * AttrWhereType and is shown as its weekendTypeName plus its pic image, loaded through
 * Href.getImg. Rows keep a ViewHolder as the view's plain tag, so a recycled convertView skips
 * inflating and looking up its two views again. selectPosition is only stored and returned;
 * getView never reads it.
 */
package cn.melsarel.sns.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.db.common.AttrWhereType;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class ExtendedListViewAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list itself is kept, so later changes to it show up in getCount and getView.
	 */
	private List<Object> items;
	private int selectPosition;

	public ExtendedListViewAdapter(List<Object> items, Context paramContext) {
		// Stays -1 until setSelectPosition is called.
		selectPosition = -1;
		this.items = items;
		this.inflater = LayoutInflater.from(paramContext);
		context = paramContext;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int paramInt) {
		// Every row reports id 0.
		return 0L;
	}

	public final int getSelectPosition() {
		return this.selectPosition;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder localViewHolder;
		if (convertView == null) {
			localViewHolder = new ViewHolder();
			// Inflated against parent with attachToRoot false, so the parent's layout params apply
			// while the caller still does the adding.
			convertView = inflater.inflate(
					R.layout.inc_searchwhere_tip_content_item, parent, false);
			localViewHolder.titleView = (TextView) convertView
					.findViewById(R.id.text_condition);
			localViewHolder.imageView = ((ImageView) convertView
					.findViewById(R.id.image_condition));
			convertView.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) convertView.getTag();
		}
		Object data = items.get(position);
		// The cast throws ClassCastException for any other item type.
		AttrWhereType where = (AttrWhereType) data;

		localViewHolder.bindView(convertView, where.weekendTypeName, where.pic);
		return convertView;
	}

	public final void setSelectPosition(int paramInt) {
		this.selectPosition = paramInt;

	}
	final class ViewHolder {
		TextView titleView;
		ImageView imageView;

		private ViewHolder() {
		}

		final void bindView(View view, String adName, String url) {
			// Reads the holder back from the view tag; for views built here, that is the same
			// holder bindView is called on.
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.titleView.setText(adName);
			ImageLoader.getInstance().displayImage(Href.getImg(url),
					holder.imageView, UilConfig.optionsForNormalImg, null);
		}
	}
}
