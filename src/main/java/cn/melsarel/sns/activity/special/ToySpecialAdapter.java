/*
 * Fills the shared row view with a ToySpecialData entry, including its price and a vertical stack
 * of images. Row views are recycled, so getView reuses the ImageViews already in the container by
 * index, adds new ones when the toy has more pictures, and then removes any extras. The container
 * therefore ends with exactly one image per picture.
 */
package cn.melsarel.sns.activity.special;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.entity.response.ToySpecialData;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ToySpecialAdapter extends BaseSpecialAdapter {
	private ArrayList<ToySpecialData> toyDatas;
	private Context context;
	public ToySpecialAdapter(Context context,ArrayList<ToySpecialData> toyDatas) {
		super(context,true);
		this.context = context;
		this.toyDatas = toyDatas;
		// Only the width and top margin of these params are copied into each new image; the height
		// is set per picture.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,200);// imgH
		layoutParams.topMargin = SysApplication.getInstance().getDensityDpiInt()*5;
	}
	@Override
	public Object getItem(int position) {
		return toyDatas!=null?toyDatas.get(position):super.getItem(position);
	}
	@Override
	public int getCount() {
		return toyDatas!=null?toyDatas.size():super.getCount();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView,parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		ToySpecialData data = toyDatas.get(position);
		holder.checkText.setTag(data);
		holder.titleText.setText(data.toyTitle);
		holder.indexText.setText(String.valueOf(position + 1));
		holder.contentText.setText(data.toyDesc);
		
		List<Pics> pics = Pics.getPicList(data.pics);
		// Each picture's height keeps its aspect ratio at width imgW, or is 200 times the density
		// value when either size is missing.
		int size =  pics.size();
		for (int i = 0; i < size; i++) {
			ImageView imageView;
			// Reuse the child at this index, changing only its height and image.
			if(holder.imgContainer.getChildAt(i)!=null){
				imageView = (ImageView) holder.imgContainer.getChildAt(i);
				if(pics.get(i).width>0&&pics.get(i).height>0){
					imgH =  (int) (imgW * 1.0 / pics.get(i).width * pics.get(i).height); 
				}else{
					imgH = SysApplication.getInstance().getDensityDpiInt() * 200; 
				}
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				layoutParams.height = imgH;
				imageView.setLayoutParams(layoutParams);
				ImageLoader.getInstance().displayImage(Href.getImg(pics.get(i).picUrl),imageView, UilConfig.options_listView);
			}else{
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if(pics.get(i).width>0&&pics.get(i).height>0){
					imgH =  (int) (imgW * 1.0 / pics.get(i).width * pics.get(i).height); 
				}else{
					imgH = SysApplication.getInstance().getDensityDpiInt() * 200; 
				}
				// each image gets its own params so heights are not shared
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(layoutParams.width, imgH);
				imageParams.topMargin = layoutParams.topMargin;
				holder.imgContainer.addView(imageView,imageParams);
				ImageLoader.getInstance().displayImage(Href.getImg(pics.get(i).picUrl),imageView, UilConfig.options_listView);
			}
		}
		// Extras are removed at the same index del repeatedly, since each removal shifts the later
		// ones down. For example, 5 children and 2 pictures remove index 2 three times.
		if (holder.imgContainer.getChildCount() > pics.size()) {
			int del = pics.size();
			int size2 = holder.imgContainer.getChildCount()-del;
			for (int i = 0; i < size2; i++) {
				holder.imgContainer.removeViewAt(del);
			}
		}
		// priceText is present because this adapter passes true for showing prices.
		holder.priceText.setText( "￥"+data.toyPrice+"元");
		return view;
	}
}
