/*
 * Plain holder for one item: its id, index, bounds, container view and payload, plus flags for
 * whether its view was added to a ViewGroup, its image was loaded, and it was recycled.
 */
package cn.melsarel.sns.view.viewgroup;

import android.graphics.Rect;
import android.view.View;

public class BaseItem {
	public int itemId;
	public int itemIndex;
	public Rect rect;
	public View mContainerView;
	/**
	 * 是否已加载到ViewGroup上
	 */
	public boolean isLoadPosterViewToViewGroup = false;
	/**
	 * 是否加载了海报的图片
	 */
	public boolean isLoadBitmapToImageView = false;

	public Object data;
	/**
	 * 标记 是否回收了
	 */
	public boolean isRecycled = false;

}
