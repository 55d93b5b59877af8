/*
 * Arranges item views into a fixed number of equal-width columns, always placing the next item
 * under the currently shortest column. Column x positions are computed once in initVariable, and
 * `tops` tracks each column's running height. loadList places a batch of items and lets the
 * ItemViewListener create or refill each view. syncListToView merges a page into dataList and
 * re-places every item with reLayoutWhenChangeHeight. Views are positioned by calling layout()
 * directly, added to the group later via posted runnables, and the group's measured height is the
 * tallest column.
 */
package cn.melsarel.sns.view.viewgroup;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import cn.melsarel.sns.util.L;

import java.util.ArrayList;
import java.util.List;

/*
 * 此类是瀑布流ViewGroup
 */
public class CommonViewGroup extends ViewGroup {
	String TAG = "CommonViewGroup";
	/**
	 * Pixel width of every column, derived in initVariable from visualWidth, column count and
	 * columnSpace.
	 */
	private int columnWidth;
	private int column = 1;
	private int columnSpace = 0;
	private int lineSpace = 0;

	private int visualWidth;
	private int visualHeight = 0;

	/**
	 * Current bottom edge of each column, starting at 0; the shortest entry receives the next
	 * item.
	 */
	private int[] tops;
	/**
	 * Fixed x offset of each column's left edge, filled once by initVariable.
	 */
	private int[] lefts;

	/**
	 * Items in display order; an item's position here equals its itemIndex and its child index.
	 */
	public List dataList = new ArrayList();
	/**
	 * Index of the next item to place; it is both the child index reused in loadList and the base
	 * of the view id from getId.
	 */
	public int itemIndex = 0;
	private Context context;
	private ItemViewListener itemListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            当前上下文环境
	 * @param column
	 *            列数
	 * @param parentWidth
	 *            控件的宽度，用于计算每个item的实际宽度
	 */
	public CommonViewGroup(Context context, int column, int parentWidth,
			int parentHeight) {
		super(context);
		this.context = context;
		this.column = column;
		this.visualWidth = parentWidth;
		this.visualHeight = parentHeight;
		initVariable();
	}

	/**
	 * The single itemSpace value is used for both the horizontal gap between columns and the
	 * vertical gap above each item.
	 */
	public CommonViewGroup(Context context, int column, int parentWidth,
			int parentHeight, int itemSpace) {
		super(context);
		this.context = context;
		this.column = column;
		this.visualWidth = parentWidth;
		this.visualHeight = parentHeight;
		this.columnSpace = itemSpace;
		this.lineSpace = itemSpace;
		L.d(TAG, "itemSpace1:" + itemSpace);
		initVariable();
	}

	public CommonViewGroup(Context context, int column, int parentWidth,
			int parentHeight, int columnSpace, int lineSpace) {
		super(context);
		this.context = context;
		this.column = column;
		this.visualWidth = parentWidth;
		this.visualHeight = parentHeight;
		this.columnSpace = columnSpace;
		this.lineSpace = lineSpace;
		L.d(TAG, "itemSpace1:" + columnSpace);
		initVariable();
	}

	public int getColumnSpace() {
		return columnSpace;
	}

	/**
	 * Resets the layout state and clears dataList, but leaves existing child views attached so
	 * later placement can reuse them by index.
	 */
	public void initVariable() {
		tops = new int[column];
		lefts = new int[column];
		if (visualWidth <= 0) {
			L.e(TAG, "参数出错：visualWidth不能为0");
		}
		// With visualWidth 720, column 2 and columnSpace 10 this gives (720 - 30) / 2 = 345, so
		// lefts become 10 and 365 and the last column ends at 710, leaving a 10px right margin.
		columnWidth = (visualWidth - columnSpace * (column + 1)) / column;

		int i;
		for (i = 0; i < tops.length; i++) {
			tops[i] = 0;
		}

		for (i = 0; i < lefts.length; i++) {
			lefts[i] = columnSpace * (i + 1) + columnWidth * i;
		}

		itemIndex = 0;

		dataList.clear();
	}

	/**
	 * Unlike resetData, this also detaches every child, so the next load builds every view from
	 * scratch.
	 */
	public void reset() {
		removeAllViews();
		initVariable();
	}

	public void resetData() {
		initVariable();
	}

	/**
	 * Left empty because children are already positioned by the explicit layout() calls in
	 * loadList and the relayout methods.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * The measured height is the tallest column bottom, so the group grows as items are placed;
	 * with no items the height is 0.
	 */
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
	 * 加载列表数据，直接将list中的所有数据直接add到了dataList中
	 * 
	 * @param list
	 */
	public final void loadList(List list) {
		// Without a listener no item views can be built, so the batch is dropped and dataList is
		// left unchanged.
		if (itemListener == null) {
			L.e(TAG, "未设置ItemViewListener，取消loadList操作");
			return;
		}
		if (list == null || list.size() == 0) {
			return;
		}
		dataList.addAll(list);

		for (int p = 0; p < list.size(); p++) {
			Object obj = list.get(p);

			// Finds the shortest column; on a tie the lowest index wins, so with tops {0, 0} the
			// first item goes to column 0.
			int minTopValue = tops[0];
			int minPos = 0;
			for (int i = 1; i < tops.length; i++) {
				if (minTopValue > tops[i]) {
					minTopValue = tops[i];
					minPos = i;
				}
			}
			// The column's top is advanced by the line gap before the item is placed, so every
			// item, including the first, gets the gap above it.
			tops[minPos] = tops[minPos] + lineSpace;

			View itemView = null;
			boolean isNull = false;
			// When a child already exists at this index, it is handed to the listener to be
			// refilled instead of creating a new view.
			if (getChildCount() > itemIndex) {
				itemView = getChildAt(itemIndex);
			} else {
				isNull = true;
			}

			itemView = itemListener.itemInitViewAndReturn(itemView, obj,
					columnWidth, dataList.size(), itemIndex);
			// Gives the view an id derived from its index so reLayoutWhenChangeHeight can locate
			// it again with findViewById.
			itemView.setId(getId(itemIndex));
			itemListener.itemInitWidth(itemView, columnWidth, dataList.size(),
					itemIndex);

			// A 0 spec means UNSPECIFIED with size 0, so the view reports its natural height for
			// the given content.
			itemView.measure(0, 0);
			int itemHeight = itemView.getMeasuredHeight();

			Rect rect = new Rect();
			rect.left = lefts[minPos];
			rect.top = tops[minPos];

			rect.right = lefts[minPos] + columnWidth;
			L.d(TAG, "Width:" + columnWidth);
			rect.bottom = rect.top + itemHeight;

			tops[minPos] = rect.bottom;

			// New views are laid out now but attached only when the posted runnable runs; reused
			// views are already children, so they only get a new layout pass and fresh click
			// listeners.
			if (isNull) {
				itemView.layout(rect.left, rect.top, rect.right, rect.bottom);
				this.post(new AddPosterViewToViewGroupRunnable(itemView,
						itemIndex, false));
			} else {
				itemView.layout(rect.left, rect.top, rect.right, rect.bottom);
				itemView.requestLayout();
				this.post(new AddPosterViewToViewGroupRunnable(itemView,
						itemIndex, true));
			}
			itemIndex++;
		}
	}

	/**
	 * 同步某一页数据到视图上
	 * 
	 * @param list
	 * @param startIndex
	 * @param endIndex
	 * @param isLastPage
	 */
	public synchronized void syncListToView(List list, int startIndex,
			int endIndex, boolean isLastPage) {
		// Merges the page into dataList, then re-places everything while rebinding only the items
		// from startIndex onward.
		dataList = replceList(dataList, list, startIndex, endIndex, isLastPage);
		reLayoutWhenChangeHeight(startIndex);
	}

	/**
	 * Item 0 gets id 10000, item 5 gets 10005.
	 */
	public int getId(int itemIndex) {
		return itemIndex + 10000;
	}

	public List getDataList() {
		return dataList;
	}

	/**
	 * 重新摆放瀑布流中的各个Item，从start开始的Item重新初始化视图
	 */
	public void reLayoutWhenChangeHeight(int start) {
		// An empty list resets the column state and stops, so the loop below can assume at least
		// one item.
		if (dataList == null || dataList.size() == 0) {
			resetData();
			return;
		}
		
		// Detaches trailing children beyond the new data size, from the last one downward, so
		// child indexes stay valid while removing.
		if (dataList.size()<getChildCount()) {
			for (int i = getChildCount()-1; i >= dataList.size(); i--) {
				View v=getChildAt(i);
				if (v!=null) {
					removeView(v);
				}
			}
		}
		
		int i;
		for (i = 0; i < tops.length; i++) {
			tops[i] = 0;
		}
		itemIndex = 0;
		
		for (int p = 0; p < dataList.size(); p++) {
			boolean isNewView=false;
			Object obj = dataList.get(p);
			
			int minTopValue = tops[0];
			int minPos = 0;

			for (i = 1; i < tops.length; i++) {
				if (minTopValue > tops[i]) {
					minTopValue = tops[i];
					minPos = i;
				}
			}
			tops[minPos] = tops[minPos] + lineSpace;// 每一列高度加上上间距

			// Looks up this index's existing view by its derived id; the result is null when no
			// such view has been attached yet.
			View itemView = findViewById(getId(itemIndex));

			// Items before start keep their current content and are only repositioned; changed
			// items and items without a view are rebound through the listener.
			if (p>=start || itemView==null) {
				// start:发生变化的最小位置
				if (itemView==null) {
					isNewView=true;
					itemView = itemListener.itemInitViewAndReturn(null, obj,
							columnWidth, dataList.size(), itemIndex);
					itemListener
							.itemInitWidth(itemView, columnWidth, dataList.size(), itemIndex);
				}
				else{
					itemListener.itemInitViewAndReturn(itemView, obj, columnWidth,
							dataList.size(), itemIndex);
					itemListener.itemInitWidth(itemView, columnWidth, dataList.size(), itemIndex);
				}
				itemView.setId(getId(itemIndex));
			}
			
			int itemHeight = 0;
			
			if (itemView != null) {
				itemView.measure(0, 0);
				itemHeight = itemView.getMeasuredHeight();
			}

			Rect rect = new Rect();
			rect.left = lefts[minPos];
			rect.top = tops[minPos];
			rect.right = lefts[minPos] + columnWidth;
			rect.bottom = rect.top + itemHeight;
			tops[minPos] = rect.bottom;
			// itemView is non-null here because the branch above creates one whenever the lookup
			// fails.
			itemView.layout(rect.left, rect.top, rect.right, rect.bottom);
			if (p>=start || isNewView) {
				itemView.requestLayout();
				// Only freshly created views need to be attached; existing ones keep their click
				// listeners from the earlier runnable.
				if (isNewView) {
					this.post(new AddPosterViewToViewGroupRunnable(itemView,
							itemIndex, false));
				}
			}
			this.requestLayout();
			itemIndex++;
		}
	}
	
	/**
	 * Repositions every item using its view's current measured height without rebinding any data;
	 * a view must exist for each index in dataList.
	 */
	public void reLayoutWhenChangeHeight() {
		int i;
		for (i = 0; i < tops.length; i++) {
			tops[i] = 0;
		}
		View itemView;
		for (int j = 0; j < dataList.size(); j++) {
			itemView = findViewById(getId(j));

			int minTopValue = tops[0];
			int minPos = 0;

			for (i = 1; i < tops.length; i++) {
				if (minTopValue > tops[i]) {
					minTopValue = tops[i];
					minPos = i;
				}
			}

			itemView.measure(0, 0);
			tops[minPos] = tops[minPos] + lineSpace;// 每一列高度加上上间距

			Rect rect = new Rect();
			rect.left = lefts[minPos];
			rect.top = tops[minPos];
			rect.right = lefts[minPos] + columnWidth;
			rect.bottom = rect.top + itemView.getMeasuredHeight();
			itemView.layout(rect.left, rect.top, rect.right, rect.bottom);
			tops[minPos] = rect.bottom;
		}
		this.requestLayout();
	}

	public void setItemViewListener(ItemViewListener itemListener) {
		this.itemListener = itemListener;
	}

	ItemLongClickListener longClickListener;

	public void setItemLongClickListener(
			ItemLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	/*
	 * 将原列表 和 当前获取回来的列表合并
	 */
	public List replceList(List allList, List replaceList, int startIndex,
			int endIndex, boolean isLastPage) {
		List result;
		// Worked cases with startIndex 10 and endIndex 20: size 10 appends the page; size 15 keeps
		// the first 10 items and then the page; size 30 keeps items 0–9, then the page, then items
		// 20–29 unless isLastPage.
		if (allList == null || allList.size() == 0) {
			result = replaceList;
		} else {
			int size = allList.size();
			if (size <= startIndex) {
				L.d(TAG, "1");
				allList.addAll(replaceList);
				result = allList;
			} else if (size > startIndex && size <= endIndex) {
				L.d(TAG, "2");
				List lt = allList.subList(0, startIndex);
				lt.addAll(replaceList);
				result = lt;
			} else if (size > endIndex) {
				L.d(TAG, "3");
				List lt1 = allList.subList(0, startIndex);
				List lt2 = allList.subList(endIndex, size);
				result = new ArrayList();
				result.addAll(lt1);
				result.addAll(replaceList);
				if (!isLastPage) {
					result.addAll(lt2);
				}
			} else {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Runs on the view's message queue after layout, attaching a new view when required and wiring
	 * its click and long-click callbacks to the captured index.
	 */
	final class AddPosterViewToViewGroupRunnable implements Runnable {
		private View itemView;
		private int index;
		private boolean isReset;

		public AddPosterViewToViewGroupRunnable(View v, int index,
				boolean isReset) {
			this.itemView = v;
			this.index = index;
			this.isReset = isReset;
		}

		@Override
		public void run() {
			// isReset marks a view that is already a child, so it must not be added a second time.
			if (!isReset) {
				CommonViewGroup.this
						.addView(itemView, -1, generateDefaultLayoutParams());
			}
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemListener != null) {
						itemListener.itemViewClick(itemView, index);
					}
				}
			});
			itemView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (longClickListener != null) {
						longClickListener.itemLongClick(itemView);
					}
					// The long press is always consumed, even when no long-click listener is set.
					return true;
				}
			});
		}
	}

	/**
	 * Callback used to build or refill an item view; the view argument is null when no reusable
	 * view exists, and the returned view is the one placed.
	 */
	public interface ItemViewListener {
		public View itemInitViewAndReturn(View view, Object data, int width,
				int listSize, int index);

		public void itemViewClick(View view, int listViewIndex);

		public void itemInitWidth(View view, int width, int listSize, int index);
	}

	public interface ItemLongClickListener {
		public void itemLongClick(View view);
	}

	public interface IdentifyId {
		public int getIdentifyId();
	}
}
