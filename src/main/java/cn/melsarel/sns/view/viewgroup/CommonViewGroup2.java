/*
 * Lays item views out in a waterfall of equal-width columns inside a pull-to-refresh scroll view
 * and loads item images lazily as the user scrolls. loadList places each BaseItem in the shortest
 * column and stores its rectangle on the item. The item is then attached or refreshed through a
 * posted runnable, which also requests its image. onScrollChanged compares each stored rectangle
 * with the visible area, widened by a margin, and reloads items that overlap and have no live
 * image. Changing the column count requires a later initVariable call before loading, because that
 * call fills in the column positions.
 */
package cn.melsarel.sns.view.viewgroup;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonViewGroup2 extends ViewGroup  implements XScrollView.OnScrollChangedListener{
	private PullToRefreshScrollView scrollView;
	private String TAG = "WaterfallViewGroup";

	private List<BaseItem> dataList = new ArrayList<BaseItem>();
	//列数
	private int column = 1;
	//列间
	private int columnSpace = SysApplication.getInstance().getDensityDpiInt()*10;
	//行间
	private int lineSpace = SysApplication.getInstance().getDensityDpiInt()*10;
	/**
	 * Sized for the default single column; setColumn replaces both arrays.
	 */
	private int[] tops = new int[column];
	private int[] lefts = new int[column];
	/**
	 * Scroll offset at the last visibility check; scroll changes are compared against it.
	 */
	int scrollTopPos = 0;
	int visualHeight = 0;
	int visualWidth;
	/**
	 * Scroll distance that triggers a visibility pass, a quarter of the visual height; if it is 0,
	 * onScrollChanged sets it to half the scroll view height.
	 */
	int movingDistanceWhenWillLoad = 0;

	public int itemIndex = 0;
	
	private int columnWidth;

	public ItemViewListener itemListener;
	public OnScrollChangedListener waterfallScrollChanged;

	public CommonViewGroup2(Context context,
			PullToRefreshScrollView scrollView) {
		super(context);
		this.scrollView = scrollView;
		initView();
	}

	/**
	 * With column still 1 here, a caller that later calls setColumn must call initVariable again,
	 * or lefts stays all zero.
	 */
	public CommonViewGroup2(Context context,
			PullToRefreshScrollView scrollView, int vw, int vh) {
		super(context);
		this.scrollView = scrollView;
		initView();
		initVariable(vw, vh);
	}

	/**
	 * The new arrays start zeroed, so columnWidth and lefts are stale until initVariable runs.
	 */
	public void setColumn(int column) {
		this.column = column;
		tops = new int[column];
		lefts = new int[column];
	}

	public void setColumnSpace(int columnSpace) {
		this.columnSpace = columnSpace;
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	private void initView() {
		scrollView.scrollTo(0, 0);
	}

	public void initVariable(int vw, int vh) {
		Log.e("cccc",lineSpace+"  "+columnSpace);
		visualWidth = vw;
		visualHeight = vh;
		if (visualWidth <= 0 || visualHeight <= 0) {
			L.d(TAG, "参数出错：visualWidth，visualHeight，不能为0");
		}
		movingDistanceWhenWillLoad = visualHeight / 4;

		int i;

		itemIndex = 0;
		// With visualWidth 720, column 2 and columnSpace 20 the width is (720 - 60) / 2 = 330, and
		// lefts become 20 and 370.
		columnWidth = (visualWidth - columnSpace * (column + 1)) / column;

		for (i = 0; i < tops.length; i++) {
			tops[i] = 0;
		}

		for (i = 0; i < lefts.length; i++) {
			lefts[i] = columnSpace * (i + 1) + columnWidth * i;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		L.d(TAG, "onLayout,child count:" + this.getChildCount());
	}

	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		L.d(TAG, "onMeasure,child count:" + this.getChildCount());
		super.onMeasure(widthSpec, heightSpec);
		int maxheight = 0;
		for (int i = 0; i < tops.length; i++) {
			if (maxheight < tops[i]) {
				maxheight = tops[i];
			}
		}
		L.d(TAG, "onMeasure->maxheight:" + maxheight);
		super.setMeasuredDimension(MeasureSpec.getSize(widthSpec), maxheight);

	}

	/**
	 * Continues numbering from itemIndex, so a second batch appends below the first; existing
	 * children at matching indexes are reused rather than re-added.
	 */
	public void loadList(List<BaseItem> itemList) {
		if (itemList == null || itemList.size() == 0) {
			return;
		}
		dataList.addAll(itemList);
		int i;
		for (i = 0; i < itemList.size(); i++) {

			BaseItem item = itemList.get(i);
			item.itemIndex = itemIndex;
			Log.e("cccc", "cc:"+itemIndex);
			boolean isNull = false;
			View itemView = null;
			// A child already at this index is marked as attached, so loadItem only refreshes it
			// instead of adding it again.
			if (getChildCount() > itemIndex) {
				itemView = getChildAt(itemIndex);
				item.isLoadPosterViewToViewGroup = true;
				 
			} else {
				isNull = true;
				item.isLoadPosterViewToViewGroup = false;
			}
			int minTopValue = tops[0];
			int minPos = 0;
			for (int p = 1; p < tops.length; p++) {
				if (minTopValue > tops[p]) {
					minTopValue = tops[p];
					minPos = p;
				}
			}
			
			itemView = itemListener.itemInitViewAndReturn(itemView, item.data,
					columnWidth, dataList.size(), item.itemIndex);
			
			item.mContainerView = itemView;
			
			tops[minPos] = tops[minPos] + lineSpace;// 每一列高度加上上间距

			Rect rect = new Rect();
			rect.left = lefts[minPos];
			rect.top = tops[minPos];

			rect.right = lefts[minPos] + columnWidth;
			itemView.measure(0, 0);
			rect.bottom = rect.top + itemView.getMeasuredHeight();
			// Stored rectangle in this group's coordinates; onScrollChanged tests it against the
			// visible area.
			item.rect = rect;
			tops[minPos] = rect.bottom;

			itemView.layout(rect.left, rect.top, rect.right, rect.bottom);
			 
			L.d(TAG, "【准备加载item】对应的rect:"+rect.left+","
					+ rect.top+","+rect.right+","+rect.bottom);
			if (isNull) {
				loadItem(item, false);
			} else {
				itemView.requestLayout();
				loadItem(item, true);
			}

			itemIndex++;
		}
		
		// 移除多余的子View
		if (this.getChildCount() > dataList.size()) {
			// Detaches trailing children beyond the data size, working from the end so the lower
			// indexes stay valid.
			for (int j = this.getChildCount() - 1; j >= dataList.size(); j--) {
				this.removeViewAt(j);
				L.d("cccc", "remove:"+j);
			}
		}
	}

	/**
	 * Marks the item as attached before posting so a second call cannot queue a duplicate add;
	 * already-attached items are posted with isReset true.
	 */
	private void loadItem(BaseItem item, boolean isReset) {
		L.d(TAG, "loadItem........是否加载到ViewGroup:" 
				+ item.isLoadPosterViewToViewGroup + "，是否已加载图片数据：" 
				+ item.isLoadBitmapToImageView);
		if (!item.isLoadPosterViewToViewGroup) {
			L.d("cccc", "准备启动线程【添加PosterView到ViewGroup】,ID:"
					+ item.itemIndex);
			item.isLoadPosterViewToViewGroup = true;
			post(new AddPosterViewToViewGroupRunnable(item, isReset));
		} else {
			post(new AddPosterViewToViewGroupRunnable(item, true));
		}
	}

	class AddPosterViewToViewGroupRunnable implements Runnable {
		private BaseItem item;
		private boolean isReset;

		public AddPosterViewToViewGroupRunnable(BaseItem item, boolean isReset) {
			this.item = item;
			this.isReset = isReset;
		}

		@Override
		public final void run() {
			if (!isReset) {
				L.d("cccc", "刷新界面：" + item.itemIndex);
				// addViewInLayout with true attaches the view without requesting a new layout,
				// keeping the position set by the earlier layout() call.
				CommonViewGroup2.this.addViewInLayout(item.mContainerView, -1,
						generateDefaultLayoutParams(), true);
			} else {
				L.d("cccc", "刷新数据：");
			}
			L.d("cccc",
					"成功添加PosterView到ViewGroup,ID:" + item.itemId + "=>"
							+ item.mContainerView.getTop() + "==>"
							+ item.mContainerView.getBottom());
			item.mContainerView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemListener != null) {
						itemListener.itemViewClick(item.mContainerView,
								item.itemIndex);
					}
				}
			});
			/* 如果没有加载过图片数据时，加载图片数据 */
			if (!item.isLoadBitmapToImageView) {
				// The image is requested only while isLoadBitmapToImageView is false.
				itemListener.itemInitImg(item.mContainerView, item,
						item.itemIndex);
			}
		}
	}

	/**
	 * Returns the visible band in this group's coordinates, padded by expandHeight above and
	 * below. Example: getTop 200, scroll 500, scroll view height 1000, expand 150 gives top
	 * 300-150=150 and bottom 1300+150=1450.
	 */
	private Rect getCanLookRect(int _top, int expandHeight) {
		Rect realLookRect;
		int childHeightAll = scrollView.getHeight();
		// Before layout, the band falls back to the constructor's visual size.
		if (getRight() <= 0 || childHeightAll == 0) {
			realLookRect = new Rect(0, 0 - expandHeight, visualWidth,
					visualHeight + expandHeight);
		} else if (_top < getTop()) {
			// When the scroll offset is above this group's top, only part of the screen shows the
			// group; with getTop 200, scroll 50, height 1000 and expand 150 the bottom is
			// 1000-150+150=1000.
			realLookRect = new Rect(getLeft(), 0 - expandHeight, getRight(),
					childHeightAll - (getTop() - _top) + expandHeight);
		} else {
			int top = _top - getTop();
			int bottom = top + childHeightAll;
			top -= expandHeight;
			bottom += expandHeight;
			L.d(TAG, "getCanLookRect:" + getLeft() + ","
					+ top + "," + getRight() + ","
					+ bottom + "=>屏幕高度:"
					+ visualHeight);
			realLookRect = new Rect(getLeft(), top, getRight(), bottom);
		}
		return realLookRect;
	}

	private boolean forceRefresh = false;

	/**
	 * Sets a flag so the next pass ignores the distance threshold, then reruns the check at the
	 * last recorded offset.
	 */
	public void forceRefresh() {
		if (this.scrollTopPos >= 0) {
			forceRefresh = true;
			onScrollChanged(scrollTopPos);
		}
	}

	public void setOnScrollChangedListener(OnScrollChangedListener sc) {
		waterfallScrollChanged = sc;
	}

	@Override
	public void onScrollChanged(int i) {
		if (waterfallScrollChanged != null) {
			waterfallScrollChanged.onScrollChanged(i);
		}
		 int height=scrollView.getHeight();
		 // A 0 height means the scroll view is not laid out yet, so the constructor's visual
		 // height is used instead.
		 height=height==0?visualHeight:height;
		 if (movingDistanceWhenWillLoad==0) {
			 movingDistanceWhenWillLoad=height/2;
		 }

		if (Math.abs(i - scrollTopPos) >= movingDistanceWhenWillLoad
				|| forceRefresh) {

			scrollTopPos = i;
			forceRefresh = false;
			// Widens the band by 1.5 times the trigger distance so items just off screen are
			// loaded before they scroll into view.
			Rect canLookRect = getCanLookRect(i, (int) (movingDistanceWhenWillLoad * 1.5));
			Iterator<BaseItem> iterator = dataList.iterator();
			L.d(TAG, "数据长度"+dataList.size());
			while (iterator.hasNext()) {
				BaseItem item = iterator.next();

				boolean overlap = Rect.intersects(canLookRect, item.rect);
				Log.e("cccc", "overlap:"+overlap+" "+item.itemIndex);
				if (item.isLoadBitmapToImageView) {
					if (!overlap) {
						L.d(TAG, "onScrollChanged,图片不在区域，销毁掉；ID:"
								+ item.itemId);
					}
				}
				// 在可见区域内且图片未加载或已回收时加载
				if (!(item.isLoadBitmapToImageView && !item.isRecycled)
						&& overlap) {
					// The flag is set when the item was first placed, so already-attached items
					// are only refreshed here.
					if (item.isLoadPosterViewToViewGroup) {
						loadItem(item, true);
					} else {
						loadItem(item, false);
					}
					L.d(TAG, "onScrollChanged,图片在区域，显示图片；ID:"
							+ item.itemId+"  "+item.isLoadPosterViewToViewGroup);
				}
			}
		}
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged(int i);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a real width change between two laid-out sizes triggers a rebuild, so the first
		// size assignment (oldw 0) is ignored.
		if (w > 0 && oldw > 0 && w != oldw) {
			L.d(TAG, "屏幕宽度大小改变,一般不会用到的（此部分，未详细调试），width:" + w + ",oldWidth:"
					+ oldw);
			// Copies the items before clearing, then recomputes the columns for the new width and
			// places the items again; the existing children are reused by index.
			List<BaseItem> loadedItems = new ArrayList<BaseItem>(dataList);
			dataList.clear();
			initVariable(w, h);
			loadList(loadedItems);
		}
	}

	/**
	 * Child views are kept; the next loadList reuses them by index and detaches any surplus.
	 */
	public void resetData() {
		L.d(
				TAG,
				"reset（此部分，未详细调试）;viewgroup的宽和高分别是：" + this.getWidth() + ","
						+ this.getHeight());
		scrollView.scrollTo(0, 0);
		dataList.clear();
		initVariable(visualWidth, visualHeight);
	}

	/**
	 * Returns the live list, so callers see later loads and clears.
	 */
	public List<? extends BaseItem> getDataList() {
		return dataList;
	}

	public void setItemViewListener(ItemViewListener itemListener) {
		this.itemListener = itemListener;
	}

	public interface ItemViewListener {

		public void itemInitImg(View view, Object data, int index);

		public View itemInitViewAndReturn(View view, Object data, int width,
				int listSize, int index);

		public void itemViewClick(View view, int listViewIndex);
	}
}
