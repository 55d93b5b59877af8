/*
 * Fills the shared row view with a PlaySpecialData entry: the title, the one-based position, the
 * summary, and a cover image sized to the row width. It reads the activity's list directly, so
 * changes show after notifyDataSetChanged.
 */
package cn.melsarel.sns.activity.special;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.PlaySpecialData;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PlaySpecialAdapter extends BaseSpecialAdapter {
	private ArrayList<PlaySpecialData> playSpecialData;
	public PlaySpecialAdapter(Context context,ArrayList<PlaySpecialData> playSpecialData) {
		super(context,false);// 不显示价格
		this.playSpecialData = playSpecialData;
	}
	@Override
	public Object getItem(int position) {
		return playSpecialData!=null?playSpecialData.get(position):super.getItem(position);
	}
	@Override
	public int getCount() {
		// A null list falls back to the base count of 0.
		return playSpecialData!=null?playSpecialData.size():super.getCount();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView,parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		PlaySpecialData data = playSpecialData.get(position);
		holder.checkText.setTag(data);
		holder.titleText.setText(data.title);
		holder.indexText.setText(String.valueOf(position + 1));
		holder.contentText.setText(data.summarize);

		if (data.coverImageWidth > 0 && data.coverImageHeight > 0) {
			// Height keeps the cover's aspect ratio at width imgW. For example, imgW 1000 with a
			// 500x250 cover gives 1000/500*250 = 500. Without both sizes, it falls back to 200
			// times the density value.
			imgH = (int) (imgW * 1.0 / data.coverImageWidth * data.coverImageHeight);
		} else {
			imgH = SysApplication.getInstance().getDensityDpiInt() * 200;
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.img.getLayoutParams();
		layoutParams.height = imgH;
		holder.img.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(Href.getImg(data.coverImage), holder.img, UilConfig.options_listView);
		return view;
	}
}
