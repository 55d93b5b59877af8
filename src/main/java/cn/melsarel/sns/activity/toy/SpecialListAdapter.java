/*
 * Lists SpecialData items as screen-width cover images with a title, an age range and a layout
 * chosen by item type. With a null or empty list it falls back to the single placeholder row of
 * BaseListAdapter. The status field tracks whether recycled views were built here: placeholder
 * views carry no ViewHolder tag, so a view is reused only while status is NORMAL.
 */
package cn.melsarel.sns.activity.toy;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.util.string.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SpecialListAdapter extends BaseListAdapter {

	private ArrayList<SpecialData> productDataList;
	/**
	 * 图片宽高
	 */
	private int imgW, imgH;

	public SpecialListAdapter(Context context,
			ArrayList<SpecialData> productDataList) {
		super(context);
		this.productDataList = productDataList;

		imgW = SysApplication.getInstance().getScreenWidth();
		// The height is a fixed fraction of the width, truncated by the cast. For example, a width
		// of 1080 gives 522.58…, which becomes 522 pixels.
		imgH = (int) (0.4838709677419355 * imgW);

		// The status is set here from the list as it is at construction: 0 (No_DATA) when null or
		// empty, 4 (NORMAL) otherwise.
		if (productDataList == null || productDataList.size() == 0) {
			status = 0;
		} else {
			status = 4;
		}
	}

	@Override
	public int getCount() {

		// A null or empty list gives the base count of 1, which is the placeholder row.
		return productDataList != null && productDataList.size() > 0 ? productDataList
				.size() : super.getCount();
	}

	@Override
	public Object getItem(int position) {

		return productDataList != null && productDataList.size() > 0 ? productDataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * 0：顶部的banner 默认状态
	 */
	private final int banner = 0;
	/**
	 * 1：banner状态，点击去banner页面
	 */
	private final int banner_wherego = 1;
	/**
	 * 2：非banner状态
	 */
	private final int no_banner = 2;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (productDataList != null && productDataList.size()>0) {
			ViewHolder viewHolder;
			// A recycled view is trusted only while status is NORMAL. After a placeholder was
			// shown, status is something else, so the row is inflated fresh and status goes back
			// to NORMAL.
			if (convertView != null && status == NORMAL) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				status = NORMAL;
				viewHolder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.activity_toy_list_item,
						null);

				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.toy_list_content_title_text);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.toy_list_content_img);
				viewHolder.imageViewBg = (ImageView) convertView
						.findViewById(R.id.toy_list_content_bg);

				// One params object sets the same width and height on both the cover image and its
				// background image.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						imgW, imgH);
				viewHolder.imageView.setLayoutParams(layoutParams);
				viewHolder.imageViewBg.setLayoutParams(layoutParams);
				viewHolder.bannerLinear = (LinearLayout) convertView
						.findViewById(R.id.toy_list_content_bannner_linear);
				viewHolder.bannerTitleTx = (TextView) convertView
						.findViewById(R.id.toy_list_content_bannner_title_text);

				viewHolder.toy_list_des = (LinearLayout) convertView
						.findViewById(R.id.toy_list_des);
				viewHolder.toy_list_des_age = (TextView) convertView
						.findViewById(R.id.toy_list_des_age);

				convertView.findViewById(R.id.toy_list_content_bg)
						.setLayoutParams(layoutParams);

				convertView.setTag(viewHolder);
			}

			final SpecialData fd = (SpecialData) getItem(position);

			if (fd != null) {
				if (!StringUtils.isBlank(fd.albumName)) {
					viewHolder.titleTv.setText(fd.albumName);
				} else {
					viewHolder.titleTv.setText("");
				}

				// The age text is shown only when at least one bound is positive. Otherwise it is
				// cleared so a recycled row does not keep old text.
				if (fd.minAge > 0 || fd.maxAge > 0) {
					viewHolder.toy_list_des_age.setText(Constant.getAge(
							fd.minAge, fd.maxAge));
				} else {
					viewHolder.toy_list_des_age.setText("");
				}

				// Types 0, 1 and 2 each set the visibility of the banner and description views.
				// Any other type changes nothing, so a recycled row keeps the state left by its
				// last item.
				switch (fd.type) {

				case banner:

					viewHolder.bannerLinear.setVisibility(View.GONE);
					viewHolder.toy_list_des.setVisibility(View.GONE);
					break;

				case banner_wherego:

					viewHolder.bannerLinear.setVisibility(View.VISIBLE);
					viewHolder.toy_list_des.setVisibility(View.GONE);
					if (!StringUtils.isBlank(fd.albumName)) {
						viewHolder.bannerTitleTx.setText(fd.albumName);
					} else {
						viewHolder.bannerTitleTx.setText("");
					}
					viewHolder.imageViewBg.setBackgroundColor(Color
							.parseColor("#0f000000"));
					break;

				case no_banner:

					viewHolder.bannerLinear.setVisibility(View.GONE);
					viewHolder.imageViewBg
							.setBackgroundResource(R.drawable.list_item_bg);
					viewHolder.toy_list_des.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}

				// The cover image is loaded for every item, whatever its type, from the URL that
				// Href.getImg builds from coverImage.
				ImageLoader
						.getInstance()
						.displayImage(Href.getImg(fd.coverImage),
								viewHolder.imageView,
								UilConfig.options_listView);
			}

			return convertView;
		}

		// Without items, the base class builds the placeholder row from its own status.
		return super.getView(position, convertView, parent);
	}

	/**
	 * Holds the views found once at inflation and stored in the row's tag, so reused rows skip
	 * findViewById.
	 */
	class ViewHolder {

		public ImageView imageView;
		public TextView titleTv;
		public ImageView imageViewBg;

		public LinearLayout bannerLinear;
		public TextView bannerTitleTx;

		public LinearLayout toy_list_des;
		public TextView toy_list_des_age;
	}

}
