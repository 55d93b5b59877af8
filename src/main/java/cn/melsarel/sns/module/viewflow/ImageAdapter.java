/*
 * Supplies the pages of the banner carousel. Each page shows one BannerData image at a fixed size
 * and updates a shared caption TextView. Tapping a page opens the banner's URL in
 * CommonWebViewActivity. With more than one banner, the count is made effectively endless and
 * positions wrap around the list.
 */
package cn.melsarel.sns.module.viewflow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.vo.BannerData;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 热点轮播图片展示adapter
 * 
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private List<BannerData> banenrList;
	private TextView viewflowText;
	private int w, h;

	public ImageAdapter(Context context, List<BannerData> _banenrList, TextView _viewflowText, int _w, int _h) {

		mContext = context;
		banenrList = _banenrList;
		viewflowText = _viewflowText;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		w = _w;
		h = _h;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the flow scroll without end, and getView wraps positions with a
		// modulo; a single-item or empty list reports its real size, so it does not loop.
		return banenrList.size() > 1 ? Integer.MAX_VALUE : banenrList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pull_banner_viewflow_image, null);
		}

		// With 3 banners, position 7 maps to 7 % 3 = 1, the second banner.
		final BannerData itemData = banenrList.get(position % banenrList.size());

		// 热门
		ImageView iv = (ImageView) convertView.findViewById(R.id.imgView);
		// The caption is one view outside the page, so it shows the title of whichever page was
		// built last, faded in over 1 s.
		if (StringUtils.isNoBlank(itemData.title)) {
			viewflowText.setText(itemData.title);
			AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);
			alp.setDuration(1000);
			viewflowText.setAnimation(alp);
		}
		// Forces the image to the size given to the constructor on every bind, recycled views
		// included.
		ViewGroup.LayoutParams ivLP = iv.getLayoutParams();
		ivLP.width = w;
		ivLP.height = h;

		ImageLoader.getInstance().displayImage(Href.getImg(itemData.pic), iv, UilConfig.optionsForNormalImg);

		// The click handler reads the banner from the tag rather than the captured item, so a
		// recycled view opens the banner it currently shows.
		convertView.setTag(itemData);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BannerData itemData = (BannerData) v.getTag();

				Intent it = new Intent();
				it.setClass(mContext, CommonWebViewActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				it.putExtra("needUser", true);
				it.putExtra("url", itemData.url);
				it.putExtra("title", itemData.title);

				StatService.onEvent(mContext, "10006", "首页banner", 1);
				mContext.startActivity(it);
			}
		});

		return convertView;
	}
}
