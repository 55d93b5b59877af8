/*
 * Lays out image views in fixed-width columns, placing each new image at the top of the currently
 * shortest column. Positions come from calling layout() on each child directly; onLayout does
 * nothing, and onMeasure reports the tallest column's bottom as the height. loadAndAllotLayout
 * computes the rectangles and posts the views for adding. loadImageAfterAllotLayout then starts
 * the downloads, so it is meant to be called after it. reset clears the views and column heights
 * for a fresh batch.
 */
package cn.melsarel.sns.activity.gamedetail;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.ImageUrlData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 左右分布的图片控件容器
 * 
 */
public class LeftRightImageLayoutViewGroup extends ViewGroup {

	private int column;
	/**
	 * Current bottom edge of each column, in pixels; the next image in a column is placed below
	 * it.
	 */
	private int tops[];
	private int lefts[];
	private int columnWidth;

	private final int columnSpace = 10; // 列之间的间隔
	int visualWidth;
	private Context context;
	/**
	 * Total images placed since the last reset, across all loadAndAllotLayout calls.
	 */
	int size = 0;

	String TAG = "Melsarel-ImageLayoutViewGroup";

	public LeftRightImageLayoutViewGroup(Context context, final int column, int screenWidth, int screenHeight) {
		super(context);
		this.context = context;
		this.visualWidth = screenWidth;
		initVariable(column);
	}

	private void initVariable(final int column) {
		if (visualWidth <= 0) {
			L.e(TAG, "参数出错：visualWidth，visualHeight，不能为0");
		}

		this.column = column;
		tops = new int[column];
		lefts = new int[column];
		// With visualWidth 720 and 3 columns: (720 - 4 * 10) / 3 = 226, and the lefts loop gives
		// 10, 246 and 482.
		columnWidth = (visualWidth - (column + 1) * columnSpace) / column;

		for (int i = 0; i < tops.length; i++) { // 初始化每列的高度
			tops[i] = 0;
		}

		for (int i = 0; i < lefts.length; i++) {
			lefts[i] = columnSpace + (columnWidth * i) + (columnSpace * i);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		L.d(TAG, "onMeasure,child count:" + getChildCount());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int maxheight = 0;
		if (tops == null) {
			L.d(TAG, "tops为空，没有图片数据吧？");
		} else {
			for (int i = 0; i < tops.length; i++) {
				if (maxheight < tops[i]) {
					maxheight = tops[i];
				}
			}
		}

		L.d(TAG, "onMeasure->maxheight:" + maxheight);

		// Children are placed at fixed offsets, so the height is the lowest column bottom,
		// including the last image's bottom edge.
		super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxheight);
	}

	/**
	 * 此方法放在final的LeftRightImageLayoutViewGroup引用的后面。
	 */
	public final void loadImageAfterAllotLayout() {
		// The 10 ms delay lets the add runnables posted by loadAndAllotLayout run first, so
		// getChildCount sees the new views.
		postDelayed(new Runnable() {
			public void run() {
				for (int i = 0; i < getChildCount(); i++) {

					// Each child's tag must be the ImageUrlData set during layout, or this cast
					// fails.
					String url = ((ImageUrlData) getChildAt(i).getTag()).url;
					
					if (url != null && url.contains(",")){ // 多个地址时取第一个
						url = url.split(",")[0];
					}

					RemoteImageView iv = ((RemoteImageView) getChildAt(i));
					iv.setBackgroundColor(Constant.getColors());

					ImageLoader.getInstance().displayImage(url, iv, UilConfig.optionsForNormalImg);
				}
			}
		}, 10);
	}

	public int getSize() {
		return size;
	}

	public List<ImageUrlData> getList() {
		// Returns only the batch from the latest loadAndAllotLayout call, since each call replaces
		// srcs.
		return srcs;
	}

	public void reset() {
		size = 0; // 子控件的个数
		initVariable(column);
		removeAllViews();
	}

	List<ImageUrlData> srcs;

	/**
	 * 加载后，生成图片布局
	 * 
	 * @param srcs
	 */
	public final void loadAndAllotLayout(final List<ImageUrlData> srcs) {
		if (srcs != null) {
			size += srcs.size();// 增加控件

			// 保存传过来的数据
			this.srcs = srcs;

			for (final ImageUrlData src : srcs) {

				// Picks the shortest column. Ties go to the lowest index, so columns fill left to
				// right.
				int minTopValue = tops[0];
				int minPos = 0;
				for (int i = 1; i < tops.length; i++) { // 找到高度最低的一列
					if (minTopValue > tops[i]) {
						minTopValue = tops[i];
						minPos = i;
					}
				}
				// The gap is added before the image, so every image has 10 px of space above it.
				tops[minPos] = tops[minPos] + columnSpace;

				Rect rect = new Rect();
				final RemoteImageView remoteIV = new RemoteImageView(context);
				remoteIV.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Only a lone image keeps its aspect ratio. A landscape 800 x 600 in a 226 px
				// column becomes 226 x 169; a portrait 300 x 600 becomes 113 x 226. Any later
				// image is a 226 px square.
				if (size == 1) {

					if (src.width > src.height) {
						rect.left = lefts[minPos];
						rect.top = tops[minPos];
						rect.right = lefts[minPos] + columnWidth;
						int height = src.height * columnWidth / src.width;
						rect.bottom = rect.top + height;
					} else {
						rect.left = lefts[minPos];
						rect.top = tops[minPos];
						rect.bottom = rect.top + columnWidth;
						int width = src.width * columnWidth / src.height;
						rect.right = lefts[minPos] + width;
					}
					remoteIV.setTag(src);
				} else {

					rect.left = lefts[minPos];
					rect.top = tops[minPos];
					rect.right = lefts[minPos] + columnWidth;
					rect.bottom = rect.top + columnWidth;
					remoteIV.setTag(src);
				}

				tops[minPos] = rect.bottom;// 更新最新的高度范围

				// The view gets its bounds here because onLayout will not position it.
				remoteIV.layout(rect.left, rect.top, rect.right, rect.bottom);// 更新layout
				remoteIV.setBackgroundResource(R.drawable.picbg);
				// The view is added later on the UI thread, already holding its bounds.
				post(new AddPosterViewToViewGroupRunnable(remoteIV));
			}
		}
	}

	LeftRightImageItemClickListener itemListener;

	public void setItemListener(LeftRightImageItemClickListener itemListener) {
		this.itemListener = itemListener;
	}

	final class AddPosterViewToViewGroupRunnable implements Runnable {
		RemoteImageView itemView;

		public AddPosterViewToViewGroupRunnable(RemoteImageView posterView) {
			this.itemView = posterView;
		}

		@Override
		public final void run() {
			addViewInLayout(itemView, -1, generateDefaultLayoutParams(), true); // 不会调用requestLayout
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemListener != null) {
						itemListener.itemViewClick(itemView);
					}

				}
			});
		}
	}

	public interface LeftRightImageItemClickListener {
		void itemViewClick(View v);
	}

}
