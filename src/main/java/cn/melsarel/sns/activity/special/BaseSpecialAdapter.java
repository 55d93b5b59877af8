/*
 * Supplies the shared row view for special-topic lists. It inflates one item layout, caches the
 * child views in a ViewHolder stored as the view's tag, and passes clicks on the check text to a
 * listener set by the owning screen. On its own it reports no rows. Subclasses supply the count
 * and items, call getView here first, and then fill the holder read back from the tag. imgW is
 * fixed at construction, while imgH and layoutParams are left for subclasses to set.
 */
package cn.melsarel.sns.activity.special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;

public class BaseSpecialAdapter extends BaseAdapter {
	private Context context;
	private boolean isShowPrice;
	protected int imgW;
	protected int imgH;
	
	
	protected class ViewHolder {
		public TextView priceText;
		public TextView titleText;
		public TextView indexText;
		public TextView contentText;
		public LinearLayout imgContainer;
		public ImageView img;
		public TextView checkText;

	}
	protected LinearLayout.LayoutParams layoutParams;
	public BaseSpecialAdapter(Context context,boolean isShowPrice) {
		super();
		this.context = context;
		this.isShowPrice = isShowPrice;
		// Image width is the screen width minus the side padding on both sides, e.g. 1080 - 2*30 =
		// 1020 pixels.
		imgW = SysApplication.getInstance().getScreenWidth()-context.getResources().getDimensionPixelOffset(R.dimen.special_detial_list_item_pad_L_R)*2;
		
	}

	@Override
	public int getCount() {
		return 0;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.base_special_list_item, null);
			// When prices are hidden, priceText stays null, so subclasses built with false must
			// not touch it.
			if(isShowPrice){
				holder.priceText = (TextView) convertView.findViewById(R.id.base_special_list_item_price_text);
				holder.priceText.setVisibility(View.VISIBLE);
			}
			holder.titleText = (TextView) convertView.findViewById(R.id.base_special_list_item_title_text);
			holder.indexText = (TextView) convertView.findViewById(R.id.base_special_list_item_title_index_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.base_special_list_item_content_text);
			holder.checkText = (TextView) convertView.findViewById(R.id.base_special_list_item_check_text);
			holder.img = (ImageView) convertView.findViewById(R.id.base_special_list_item_img);
			holder.imgContainer = (LinearLayout) convertView.findViewById(R.id.base_special_list_item_img_container);
			// The click goes through clickListener, which reads checkTextClickListener only at
			// click time, so a listener set after rows exist still receives clicks.
			holder.checkText.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}
	private OnCheckTextClickListener checkTextClickListener;
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks that arrive before setOnCheckTextClickListener is called are dropped.
			if(checkTextClickListener!=null) {
				checkTextClickListener.checkTextClick(v);
			}
		}
	};
	public void setOnCheckTextClickListener(OnCheckTextClickListener checkTextClickListener) {
		this.checkTextClickListener =checkTextClickListener;
	}
	public interface OnCheckTextClickListener{
		void checkTextClick(View view);
	}
}
