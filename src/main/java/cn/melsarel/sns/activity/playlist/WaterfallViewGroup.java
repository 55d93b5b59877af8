/*
 * Arranges PlayItem cards in a two-column waterfall inside a pull-to-refresh scroll view. Each new
 * card goes under the column that is currently shortest, and the bottom of each column is tracked
 * in tops. loadList measures and positions every card by hand and records it in pvList. It
 * attaches views and requests images only for cards whose rect lies near the visible window.
 * onScrollChanged later frees images that leave a wider window and loads those that enter it, and
 * onMeasure reports the tallest column as this group's height. After reset, loadList reuses
 * existing child views by index instead of inflating new ones.
 */
package cn.melsarel.sns.activity.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class WaterfallViewGroup extends ViewGroup implements
		XScrollView.OnScrollChangedListener,
		XScrollView.OnBorderListener {
	String				TAG				= "WaterfallViewGroup";
	/**
	 * Placed cards in load order; each item's indexForList equals its position here, and its rect
	 * was fixed when it was placed.
	 */
	public List<PlayItem>		pvList			= new ArrayList<PlayItem>();									// 存储PosterView的属性信息
	private int					columnWidth;																	// 列宽
	private final int			column			= 2;															// 列数
	private int					columnSpace		= -1;															// 列间距
	private Context				context;
	/**
	 * Current bottom y of each column in this group's coordinates; the smallest entry picks the
	 * next card's column and the largest becomes the measured height.
	 */
	private int[]				tops			= new int[2]; 													// 每一列的高
	private int[]				lefts			= new int[2];													// 每一列的left
	private PullToRefreshScrollView	scrollView;
	/**
	 * Scroll offset at the last reload pass in onScrollChanged; forceRefresh replays this offset.
	 */
	int scrollTopPos = 0;
	int							visualWidth;
	int							visualHeight	= 0;
	/**
	 * A quarter of the visible height; it serves both as the scroll distance that triggers a
	 * reload and as the base margin for the extended visible window.
	 */
	int							movingDistanceWhenWillLoad = 0;
	boolean						isShowDateLayout = false;
	View						dateLayout;
	PlayItem.LikeItemClickListener		clickListener;
	PlayItem.OnItemHeadImgClickListener	onItemHeadImgClickListener; // 头像点击事件		
	ItemClickListener			itemClickListener;

	public WaterfallViewGroup(final Context context,
			PullToRefreshScrollView scrollView, int width, int height) {
		super(context);
		this.context = context;
		this.scrollView = scrollView;
		initView();
		initVariable(width, height);
	}

	private void initView() {
		scrollView.scrollTo(0, 0);
	}

	private void initVariable(int width, int height) {
		visualWidth = width;
		visualHeight = height;
		if (visualWidth <= 0 || visualHeight <= 0) {
			L.d(TAG, "参数出错：visualWidth，visualHeight，不能为0");
		}
		movingDistanceWhenWillLoad = visualHeight / 4; // 移动距离，用于计算加载视图和判断滚动位置
		// Two columns share the width left after three gaps; e.g. width 720 and space 16 give (720
		// - 48) / 2 = 336.
		columnWidth = (visualWidth - (getColumnSpace() * (column + 1))) / column; // 列宽
		int i;
		for (i = 0; i < tops.length; i++) { // 初始化top
			tops[i] = 0;
		}
		for (i = 0; i < lefts.length; i++) { // 初始化leftMargin
			// With space 16 and width 336, column 0 starts at x 16 and column 1 at 16*2 + 336 =
			// 368.
			lefts[i] = getColumnSpace() * (i + 1) + columnWidth * i;
		}
	}

	/**
	 * 测试页面效果
	 */
	private void testAddView() {
		List<PlayItem> posterViews = new ArrayList<PlayItem>();
		PlayItem pv = new PlayItem(context);
		for (int i = 0; i < 120; i++) {
			pv = new PlayItem(context);
			if (i % 3 == 0) {
				pv.id = i;
				pv.imgWidth = 200;
				pv.imgHeight = 266;
				pv.setContent("宝宝们一起玩耍了" + pv.id);
				pv.url = "http://images.example/imgtest/1e166323c2b18309d58fac99ce82bf78.jpg";
			}
			if (i % 3 == 1) {
				pv.id = i;
				pv.imgWidth = 200;
				pv.imgHeight = 355;
				pv.setContent("宝宝们一起玩耍了" + pv.id);
				pv.url = "http://images.example/imgtest/1f08f4d7c251030bfc571174b91f53f5.jpg";
			}
			if (i % 3 == 2) {
				pv.id = i;
				pv.imgWidth = 200;
				pv.imgHeight = 133;
				pv.setContent("宝宝们一起玩耍了" + pv.id);
				pv.url = "http://images.example/imgtest/1e9947fff3a2f6b5d7c5d20abdd648a3.jpg";
			}
			posterViews.add(pv);
		}
		loadList(posterViews);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		L.d(TAG, "onLayout,child count:" + getChildCount());
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 子视图已自行测量和布局，此处按最高列设置该ViewGroup的宽高(setMeasuredDimension为必调方法)
		L.d(TAG, "onMeasure,child count:" + getChildCount());
		// The super call is overridden by the setMeasuredDimension below, so the height always
		// comes from tops and not from the children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 添加测量
		int maxheight = 0;
		for (int i = 0; i < tops.length; i++) {
			if (maxheight < tops[i]) {
				maxheight = tops[i];
			}
		}
		L.d(TAG, "onMeasure->maxheight:" + maxheight);
		super.setMeasuredDimension(
				MeasureSpec.getSize(widthMeasureSpec), maxheight); // 设置视图宽高
	}

	/**
	 * Pins an inflated date header into column 0 at columnWidth wide and raises tops[0] to the
	 * header's measured height, so cards later placed in that column start below it.
	 */
	public void addDateLayout() {
		L.d(TAG, "添加时间头部");
		// 添加LinearLayout布局
		dateLayout = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.play_item_first, null);
		ImageView imageView = ((ImageView) dateLayout
				.findViewById(R.id.play_date_img1));
		ViewGroup.MarginLayoutParams imageViewP = (ViewGroup.MarginLayoutParams) imageView
				.getLayoutParams();
		imageViewP.width = columnWidth;
		// 测量view宽高
		dateLayout.measure(0, 0);
		// 测量位置
		Rect rect = new Rect();
		rect.left = lefts[0];
		rect.top = tops[0];
		rect.right = lefts[0] + columnWidth;
		rect.bottom = dateLayout.getMeasuredHeight();
		// 更新布局位置
		dateLayout.layout(rect.left, rect.top, rect.right, rect.bottom);
		// 更新列高度
		tops[0] = rect.bottom;
		// 设置其他属性，然后手动一次性添加到内存中
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1 for display.
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		L.d(TAG, "添加时间头部:" + rect.left + "," + rect.top + "," + rect.right
				+ "," + rect.bottom + ",date:" + date);
		((TextView) dateLayout.findViewById(R.id.play_first_date))
				.setText(String.valueOf(date));
		((TextView) dateLayout.findViewById(R.id.play_first_month))
				.setText(month + "月");
		// addViewInLayout attaches without requesting a new layout pass; the position was already
		// fixed by layout() above.
		addViewInLayout(dateLayout, -1, generateDefaultLayoutParams(), true);
	}

	/**
	 * 添加PosterView,根据要求测量其大小(宽高)和位置
	 * 加载PosterView到ViewGroup和加载图片到其imageView中是分开处理的
	 * @param posterViews
	 */
	public final void loadList(List<PlayItem> posterViews) {
		// A null list does nothing; items with a blank url are skipped and never enter pvList or
		// take a column slot.
		if (posterViews != null) {
			Iterator<PlayItem> posterIterator = posterViews.iterator();
			int minTopValue;
			int minPos;
			int i;
			while (posterIterator.hasNext()) {
				PlayItem pv = posterIterator.next();
				if (!StringUtils.isBlank(pv.url)) {
					// 初始化pv
					boolean isNull = false;
					// The child at index pvList.size() is reused when it exists and is neither the
					// date header nor a container already owned by an item; otherwise the item
					// gets a fresh container that still has to be attached.
					if (pvList.size() < getChildCount()) {
						View view = getChildAt(pvList.size()); 
						if (isReusableChild(view)) {
							pv.init(view); // 【pv初始化】
							pv.isLoadPosterViewToViewGroup = true;// 是否已加载到viewGroup中
						} else {
							isNull = true;
							pv.init(null); // 【pv初始化】
							pv.isLoadPosterViewToViewGroup = false;// 是否已加载到viewGroup中
						}
					} else {
						isNull = true;
						pv.init(null); // 【pv初始化】
						pv.isLoadPosterViewToViewGroup = false;// 是否已加载到viewGroup中
					}
	
					// 设置Listener设置点赞点击事件
					pv.setLikeClick(clickListener);
					// 设置头像点击事件
					pv.setOnItemHeadImgClickListener(onItemHeadImgClickListener);
					minTopValue = tops[0]; // 最短列的top
					minPos = 0; // 最短列的位置
					// Strict comparison sends ties to the lower index; tops {500, 500} picks
					// column 0.
					for (i = 1; i < tops.length; i++) {
						if (minTopValue > tops[i]) {
							minTopValue = tops[i];
							minPos = i;
						}
					}
					// 更新布局位置信息
					if (pv.imgWidth > 0) {
						// Keeps the aspect ratio at column width with integer division; 200x266 at
						// width 336 gives 336*266/200 = 446.
						pv.imgHeight = columnWidth * pv.imgHeight / pv.imgWidth;
						pv.imgWidth = columnWidth;
						pv.setImgSize(pv.imgWidth, pv.imgHeight);
					} else {
						pv.setImgSize(columnWidth, 0);
					}
	
					// rect去到正确的位置
					tops[minPos] = tops[minPos] + getColumnSpace();
					// 测量ViewPoster的rect
					Rect rect = new Rect();
					rect.left = lefts[minPos];
					rect.top = tops[minPos];
					rect.right = lefts[minPos] + pv.imgWidth;
	
					// 添加到viewGroup中之前，需要在此处手动更新所有viewitem的值，并且需要重新测量
					pv.setValue(); // 【更新ui中的值】
					// Measured only after setValue filled the texts, so the content counts toward
					// the card's height and the column's new bottom.
					pv.mContainer.measure(0, 0);
					rect.bottom = rect.top + pv.mContainer.getMeasuredHeight();
	
					// 存储最新的位置参数
					pv.rect = rect;
					tops[minPos] = rect.bottom;
					
					//这个时候就可以更新viewGroup和item的layout了
					pv.mContainer.layout(rect.left, rect.top, rect.right, rect.bottom);
	
					// 添加到子视图中
					pv.indexForList = pvList.size(); // 在列表中的位置
					pvList.add(pv);
	
					L.d(TAG, "【准备加载item】对应的rect:" + pv.rect.left + ","
							+ pv.rect.top + "," + pv.rect.right + ","
							+ pv.rect.bottom + ",ID:" + pv.id);
					
					// 可见范围上下拓展1.2倍，在范围内的才加载视图到界面中
					if (Rect.intersects(getCanLookRect(scrollView.getScrollView().getScrollY(), (int) (movingDistanceWhenWillLoad * 1.2)),
							pv.rect)) {
						// A fresh container must be added to the group; a reused child is already
						// attached, so it is only refreshed.
						if (isNull){
							loadItem(pv, true, false); // 准备【添加PosterView到ViewGroup】
						}else{
							loadItem(pv, true, true); // 准备【添加PosterView到ViewGroup】
							pv.mContainer.requestLayout();
						}
					}
				}
			}
			
			// 移除多余的子视图
			if (getChildCount() > pvList.size()){
				int x = getChildCount();
				int index = pvList.size();
				for (i = pvList.size(); i < x; i++){
					if (getChildAt(index) != null){
						L.d(TAG, "remove:" + i);
						removeViewAt(index);
						
					}else{
						L.d(TAG, "remove null:" + i);
					}
				}
			}
			
		}
	}

	/**
	 * 
	 * @param _top
	 *            滚动位置
	 * @param distance
	 *            可见区域上下拓展的距离
	 * @return
	 */
	private Rect getCanLookRect(int _top, int distance) {
		// Turns a scroll offset into a band in this group's coordinates, widened by distance above
		// and below.
		Rect rect = null;
		int height = scrollView.getHeight();

		if (getRight() > 0 && height != 0) {
			// When the scroll position is still above this group's top, the band starts at 0 and
			// loses the part of the screen above the group; e.g. top 100, scroll 40, height 1000,
			// distance 384 give -384 to 1000 - 60 + 384 = 1324.
			if (_top < getTop()) {
				int bottomB = height - (getTop() - _top); // 滑动到顶部：bottom
				int topB = 0 - distance;
				bottomB = bottomB + distance;
				rect = new Rect(getLeft(),
						topB, getRight(), bottomB);
			} else {
				int topB = _top - getTop();
				int bottomB = topB + height;
				topB = topB - distance;
				bottomB = bottomB + distance;
				L.d(TAG, "getCanLookRect:" + getLeft() + ","
						+ topB + "," + getRight() + "," + bottomB
						+ "=>屏幕高度:" + visualHeight);
				rect = new Rect(getLeft(), topB,
						getRight(), bottomB
				);
			}
		} else {
			// 特殊情况
			rect = new Rect(0, 0 - distance, visualWidth, visualHeight
					+ distance);
		}
		return rect;
	}

	/**
	 * 在主线程中把PosterView添加到ViewGroup，并加载图片
	 */
	final class AddPosterViewToViewGroupRunnable implements Runnable {
		private PlayItem	pv;
		private boolean isReset;

		public AddPosterViewToViewGroupRunnable(PlayItem posterView, boolean isReset) {
			this.pv = posterView;
			this.isReset = isReset;
		}

		@Override
		public final void run() {
			if (!isReset){
			    L.d(TAG, "刷新界面：" + pv.content);
				addViewInLayout(pv.mContainer, -1, generateDefaultLayoutParams(),
						true);
			}else{
				L.d(TAG, "刷新数据：" + pv.content);
			}
			L.d(TAG, "成功添加PosterView到ViewGroup,ID:" + pv.id + "=>" + pv.mContainer.getTop() +"==>" + pv.mContainer.getBottom());

			pv.poster_linear_click_entry.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null){
						itemClickListener.postItemClick(pv.id, pv.postUserId, pv);
					}
				}
			});
			if (pv.url != null && !pv.isLoadBitmapToImageView) {
				pv.imageView.setBackgroundColor(Constant.getColors());
				ImageLoader.getInstance().displayImage(pv.url, pv.imageView,
						UilConfig.options_list, pv.loadingListener);
			}
		}
	};

	/**
	 * 非延时加载策略，直接加载图片到imageView中
	 * 
	 */
	class FindBitmapAndLoad implements Runnable {
		PlayItem	poster;

		public FindBitmapAndLoad(PlayItem item) {
			poster = item;
		}

		@Override
		public void run() {
			poster.imageView.setBackgroundColor(Constant.getColors());
			ImageLoader.getInstance().displayImage(poster.url,
					poster.imageView, UilConfig.options_list, poster.loadingListener);
		}
	}

	private void loadItem(PlayItem pv, boolean forceAtMainThread, boolean isReset) {
		L.d(TAG, "loadItem........是否加载到ViewGroup:"
				+ pv.isLoadPosterViewToViewGroup + "，是否已加载图片数据："
				+ pv.isLoadBitmapToImageView + "，ID:" + pv.id);
		// The flag is set before posting, so a second call made before the runnable runs posts a
		// refresh and not another add.
		if (!pv.isLoadPosterViewToViewGroup) {
			L.d(TAG, "准备启动线程【添加PosterView到ViewGroup】,ID:" + pv.id);
			pv.isLoadPosterViewToViewGroup = true;
			post(new AddPosterViewToViewGroupRunnable(pv, isReset));
		} else {
			post(new AddPosterViewToViewGroupRunnable(pv, true));
		}

		// Requests the image when there is a url and the bitmap is either absent or recycled.
		if (pv.url != null && pv.isLoadPosterViewToViewGroup
				&& (!pv.isLoadBitmapToImageView || pv.imageView.isRecycled)) {
			post(new FindBitmapAndLoad(pv)); // 投递到主线程【加载图片到imageView】
		}
	}

	public void setPlayItemLikeClick(PlayItem.LikeItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnItemHeadImgClickListener(
			PlayItem.OnItemHeadImgClickListener onItemHeadImgClickListener) {
		this.onItemHeadImgClickListener = onItemHeadImgClickListener;
	}

	/**
	 * 强制加载当前范围（注意使用过度频繁，比较耗内存）
	 */
	private boolean forceRefresh = false;
	/**
	 * Sets the flag so the next pass skips the distance threshold once; the pass reuses the last
	 * recorded scroll offset.
	 */
	public void forceRefresh(){
		if (scrollTopPos >= 0) {
			forceRefresh = true;
			onScrollChanged(scrollTopPos);
		}
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		waterfallScrollChanged = listener;
	}
	
	
	public OnScrollChangedListener waterfallScrollChanged; 
	public interface OnScrollChangedListener {
		public void onScrollChanged(int top);
	}
	
	@Override
	public void onScrollChanged(int top) {
		if (waterfallScrollChanged != null){
			waterfallScrollChanged.onScrollChanged(top);
		}
		
		// A scroll view that has not been laid out reports 0, so the height given at construction
		// is used instead.
		int height = scrollView.getHeight();
		if (height == 0){
	    	height = visualHeight;
	    }
		if (movingDistanceWhenWillLoad == 0)
		    movingDistanceWhenWillLoad = height / 2;
	    // 一定距离触发此效果，防止虽然调用了ScrollView的方法，但是View不发生位移
	    if (Math.abs(top - scrollTopPos) >= movingDistanceWhenWillLoad || forceRefresh) {
			scrollTopPos = top;
			forceRefresh = false;
			
			// A 1.5 margin, wider than loadList's 1.2, so an item loaded there is freed only once
			// it drifts past the wider band.
			Rect rect = getCanLookRect(top, (int)(movingDistanceWhenWillLoad*1.5));

			boolean isShowIn;
			Iterator<PlayItem> iterator = pvList.iterator();
			L.d(TAG, "数据长度" + pvList.size());
			while (iterator.hasNext()) {
				PlayItem pv = iterator.next();
				isShowIn = Rect.intersects(rect, pv.rect);

				// 不在区域内的图片释放掉
				if (pv.isLoadBitmapToImageView && !isShowIn){
					pv.isLoadBitmapToImageView = false;
					pv.imageView.setImageBitmap(null);
					
					L.d(TAG, "onScrollChanged,图片不在区域，销毁掉；ID:" + pv.id);
				}

				// Items that still hold a live bitmap need no further work.
				if (pv.isLoadBitmapToImageView && !pv.imageView.isRecycled) {
					continue;
				}
				if (isShowIn) {
					// Already attached items are only refreshed; the others still have to be
					// added.
					if (pv.isLoadPosterViewToViewGroup) {
						loadItem(pv, true, true);
					} else {
						loadItem(pv, true, false);
					}
					L.d(TAG, "onScrollChanged,图片在区域，显示图片；ID:" + pv.id + "  "+ pv.isLoadPosterViewToViewGroup);
				}
			}
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		L.d(TAG, "onDetachedFromWindow,相关参数销毁");
	}

	@Override
	public void onBottom() {
	}

	@Override
	public void onTop() {
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 当第一次测量w和h的值时候，用于记录其长度和宽度，不参与额外计算
		if (w > 0 && oldw > 0 && w != oldw) {
			L.d(TAG, "屏幕宽度大小改变,一般不会用到的（此部分，未详细调试），width:" + w
					+ ",oldWidth:" + oldw);
			int[] placedTops = tops.clone();
			initVariable(w, visualHeight);
			tops = placedTops;
		}
	}

	/**
	 * Clears the item list but keeps the child views, so the next loadList reuses them by index.
	 */
	public void reset() {
		L.d(TAG,
				"reset（此部分，未详细调试）;viewgroup的宽和高分别是："
						+ this.getWidth() + "," + this.getHeight());
		isShowDateLayout = false;
		scrollView.scrollTo(0, 0);
		pvList.clear();
		initVariable(visualWidth, visualHeight);
	}

	public List<PlayItem> getList() {
		return pvList;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public interface ItemClickListener {
		public void postItemClick(int id,int postUserId, PlayItem item);
	}

	/**
	 * Rejects null, the date header (recognised by its date text view), and any container that
	 * already belongs to a placed item.
	 */
	private boolean isReusableChild(View view) {
		if (view == null || view.findViewById(R.id.play_first_date) != null) {
			return false;
		}
		for (PlayItem item : pvList) {
			if (item.mContainer == view) {
				return false;
			}
		}
		return true;
	}

	public int getColumnSpace() {
		if (columnSpace < 0){
			// Computed once from the density value times 8, then cached; -1 marks it as not yet
			// computed.
			columnSpace = SysApplication.getInstance().getDensityDpiInt() * 8;
		}
		return columnSpace;
	}

	/**
	 * Writes a bitmap to the file store under its url; a failed write is logged with the item id
	 * and otherwise ignored.
	 */
	class SaveBitmapToFile implements Runnable {
		String	url;
		Bitmap	bt;
		int		id;

		public SaveBitmapToFile(String f, Bitmap b, int id) {
			url = f;
			bt = b;
			this.id = id;
		}

		@Override
		public void run() {
			if (bt != null && url != null) {
				try {
					SysApplication.fileHelper.putBitmap(url, bt);
				} catch (IOException e) {
					L.d(TAG, "写入图片文件失败，ID:" + id);
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Returns null for any index outside pvList instead of throwing.
	 */
	public PlayItem getItemData(int index) {
		if (index < pvList.size() && index >= 0) {
			return pvList.get(index);
		} else
			return null;
	}

}
