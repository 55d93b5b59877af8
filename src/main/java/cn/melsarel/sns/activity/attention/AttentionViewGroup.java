/*
 * Stacks feed items into the shortest of a fixed set of columns (one here), positioning each child
 * by hand and loading only the ones near the visible part of an enclosing pull-to-refresh scroll
 * view. loadList measures each item, stores its rect, lays out its container and either reuses the
 * child at the same index or defers adding it through a posted runnable. The column bottoms in
 * tops then drive onMeasure, so the scroll view sees the full content height. Scroll callbacks
 * rescan the list once the view has moved far enough, dropping images of items outside an expanded
 * visible rect and loading those inside. Head-image taps open a user page and share the tapped
 * view with a static handler that toggles its visibility.
 */
package cn.melsarel.sns.activity.attention;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttentionViewGroup extends ViewGroup implements XScrollView.OnScrollChangedListener,XScrollView.OnBorderListener {
	private String TAG="AttentionViewGroup";
	private Context context;
	
	private PullToRefreshScrollView scrollView;
	private List<BaseItemForDairy> pvList=new ArrayList<BaseItemForDairy>();
	private int dataIndex=0;

	private final int column = 1;
	private final int columnSpace = 0;
	private int columnWidth;
	/**
	 * Per-column y where the next item starts, which is the bottom of the last item placed there;
	 * the largest entry becomes the measured height.
	 */
	private int[] tops=new int[column];
	/**
	 * X of each column's left edge, set once in initVariable.
	 */
	private int[] lefts=new int[column];
	
	private int visualWidth,
				visualHeight=0;
	/**
	 * Static, so it and curHeadImg are shared by every instance; it is created on the first
	 * accepted head-image tap and cleared on detach.
	 */
	public static HeadimgHandler headimgHandler;
	
	public class HeadimgHandler extends Handler{
		
		public HeadimgHandler(){
			super();
		}
		public HeadimgHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// curHeadImg is null until a head image is tapped and again after detach, so each
			// branch checks it first.
			if(msg.what==Constant.handler_msg_showHeadImg){
				if(curHeadImg!=null){
					curHeadImg.setVisibility(VISIBLE);
				}
			}else if(msg.what==Constant.handler_msg_hidenHeadImg){
				if(curHeadImg!=null){
					curHeadImg.setVisibility(INVISIBLE);
				}
			}
		}
	}

	/**
	 * Scroll offset at the last rescan; onScrollChanged compares against it to skip small moves.
	 */
	private int scrollTopPos=0;
	
	/**
	 * Scroll distance that triggers a rescan, and the base for how far the visible rect is
	 * expanded.
	 */
	private int movingDistanceWhenWillLoad=0;
	boolean isShowDateLayout=false;
	private static View curHeadImg;
	/**
	 * Time of the last accepted head-image tap, used to ignore repeat taps within one second.
	 */
	private long curentClick;

	/**
	 * User whose page is already shown; taps on that user's head image do not navigate.
	 */
	private int curShowUserId;
	private BaseItemForDairy.ToolbarListener toolbarListener;
	
	public AttentionViewGroup(Context context,PullToRefreshScrollView scrollView,int screenWidth,int screenHeight) {
		super(context);
		
		this.context=context;
		this.scrollView=scrollView;
		initView();
		
		initVariable(screenWidth, screenHeight);
	}
	
	private void initView(){
		scrollView.scrollTo(0, 0);
	}
	
	/**
	 * Both sizes must be positive; otherwise only an error is logged. Example: 1080x1920 gives a
	 * load distance of 480, columnWidth (1080+0)/1 = 1080, and lefts[0] = 1*0 + 1080*0 = 0.
	 */
	private void initVariable(int vw,int vh) {
		visualWidth=vw;
		visualHeight=vh;
		if(visualWidth<=0 || visualHeight<=0){
			L.e(TAG, "参数出错：visualWidth，visualHeight，不能为0");
		}
		movingDistanceWhenWillLoad=visualHeight/4;
		columnWidth=(visualWidth+ columnSpace)/ column;
		
		for (int i = 0; i < tops.length; i++){
			tops[i] = 0;
		}
		for (int i = 0; i < lefts.length; i++){
			lefts[i] = (i + 1) * columnSpace + columnWidth * i;
		}
	}
	/**
	 * Left empty because loadList and reLayoutWhenChangeHeight call layout on each container
	 * directly.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Children are placed by hand, so the height is the lowest column bottom in tops rather than a
	 * sum of child measures; the width comes straight from the spec.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		L.d(TAG, "onMeasure,child count:"+getChildCount());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int maxheight = 0;
		for (int i = 0; i < tops.length; i++) {
			if (maxheight < tops[i])
				maxheight = tops[i];
		}
		L.d(TAG, "onMeasure->maxheight:"+maxheight);
		super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxheight);
	}
	
	/**
	 * Appends items after those already in pvList without resetting tops, so reset must run first
	 * to start over. Children whose index matches a new item are rebound instead of re-added, and
	 * any left over at the end are removed.
	 */
	public final void loadList(List<? extends BaseItemForDairy> posterViews) {
		Iterator<? extends BaseItemForDairy> posterIterator = posterViews.iterator();
		boolean isNull=false;
		while (posterIterator.hasNext()) {
			BaseItemForDairy poster = posterIterator.next();
			int minTopValue = tops[0];
			int minPos = 0;
			// Finds the shortest column; with one column the loop never runs and minPos stays 0,
			// while tops {300,120} would pick index 1.
			for (int i = 1; i < tops.length; i++) {
				if (minTopValue > tops[i]) {
					minTopValue = tops[i];
					minPos = i;
				}
			}

			isNull=false;
			// reuse an existing child view when one is available at this position
			if(pvList.size()<getChildCount()){
				// pvList.size() is the index this poster will take, since it is appended below.
				View view=getChildAt(pvList.size());
				if(view!=null){
					poster.initView(view);
					poster.isLoadPosterViewToViewGroup=true;
				}else{
					isNull=true;
					poster.initView(null);
					poster.isLoadPosterViewToViewGroup=false;
				}
			}else{
				isNull=true;
				poster.initView(null);
				poster.isLoadPosterViewToViewGroup=false;
			}
			poster.referIndex=dataIndex++;
			poster.setAttentionViewGroup(this);
			poster.setToolbarListener(toolbarListener);
			poster.setCommentsLikesView();
			// Adds the column gap above the item, which is zero here.
			tops[minPos] = tops[minPos] + columnSpace;
			Rect rect = new Rect();
			rect.left = lefts[minPos];
			rect.top = tops[minPos];
			rect.right = lefts[minPos] + columnWidth;

			poster.setValue();
			poster.setDimension(columnWidth);
			poster.initContentImg();
			// A spec of 0 is UNSPECIFIED, so the container reports its natural height, which sets
			// rect.bottom.
			poster.mContainer.measure(0, 0);
			
			
			rect.bottom = rect.top+poster.mContainer.getMeasuredHeight();
			
			poster.rect = rect;
			tops[minPos] = rect.bottom;
			
			poster.mContainer.layout(rect.left, rect.top, rect.right, rect.bottom);
			pvList.add(poster);
			L.d(TAG, "【准备加载item】对应的rect:" + poster.rect.left + "," + poster.rect.top + "," + poster.rect.right + ","
					+ poster.rect.bottom+",ID:"+poster.id);
			// Cleared so the item's images count as not yet loaded.
			poster.imageLayoutViewGroup.isLoadAllImageToViewGroup=false;
			// The visible rect is expanded by 1.1 times the load distance, e.g. 528 px for 480. A
			// new visible item is added; a rebound child is refreshed whether visible or not; a
			// new item off screen waits for onScrollChanged.
			if (Rect.intersects(getCanLookRect(scrollView.getScrollView().getScrollY(), (int) (movingDistanceWhenWillLoad*1.1)), poster.rect)){
				if(isNull){
					loadItem(poster, true,false);
				}else{
					poster.mContainer.requestLayout();
					loadItem(poster, true, true);
				}
			}else if(!isNull){
				loadItem(poster, true, true);
			}
		}
		// Removes surplus children; removing at the same index shifts the next one into it, so 5
		// children and 3 posters remove index 3 twice.
		if(getChildCount()>pvList.size()){
			int x=getChildCount();
			int index=pvList.size();
			for(int i=pvList.size();i<x;i++){
				if(getChildAt(index)!=null){
					L.d(TAG, "remove:"+i);
					removeViewAt(index);
				}
			}
		}
	}
	/**
	 * An item not yet in the group is marked and posted with the caller's isReset; one already in
	 * it is posted with isReset true, so it is rebound without a second addView. The runnable runs
	 * later from the view's message queue.
	 */
	private void loadItem(BaseItemForDairy poster,boolean isGetFromHttp,boolean isReset){
		L.d(TAG, "loadItem........是否加载到ViewGroup:"+poster.isLoadPosterViewToViewGroup+"，是否已加载图片数据："+poster.isLoadBitmapToImageView+"，ID:"+poster.id);
		if(!poster.isLoadPosterViewToViewGroup){
			L.d(TAG, "准备启动线程【添加PosterView到ViewGroup】,ID:"+poster.id);
			poster.isLoadPosterViewToViewGroup = true;
			post(new AddPosterViewToViewGroupRunnable(poster, isReset));
		}else{
			post(new AddPosterViewToViewGroupRunnable(poster, true));
		}
	}

	// visible part of the scroll view in this group's coordinates, expanded vertically by expandHeight
	private Rect getCanLookRect(int _top,int expandHeight){
		// Subtracts getTop() to turn the scroll offset into this group's coordinates. Example:
		// scrollY 1000, top 200, height 1600, expand 528 gives 272..2928; with scrollY 50 the
		// group starts below the viewport, so bottom is 1600-150 = 1450 and the rect is
		// -528..1978. Before layout the screen size is used.
		int height=scrollView.getHeight();
		Rect rect;
		if(getRight()>0 && height!=0){
			if(_top<getTop()){
				int bottom=height-(getTop()-_top);
				int top=0-expandHeight;
				bottom+=expandHeight;
				rect=new Rect(getLeft(), top, getRight(), bottom);
			}else{
				int top=_top-getTop();
				int bottom=top+height;
				top-=expandHeight;
				bottom+=expandHeight;
				L.d(TAG, "getCanLookRect:"+getLeft()+","+top+","+getRight()+","+bottom+"=>屏幕高度:"+visualHeight);
				rect=new Rect(getLeft(), top, getRight(), bottom);
			}
		}else{
			rect=new Rect(0, 0-expandHeight, visualWidth, visualHeight+expandHeight);
		}
		return rect;
	}
	
	final class AddPosterViewToViewGroupRunnable implements Runnable {
		private BaseItemForDairy pv;
		private boolean isReset;
		public AddPosterViewToViewGroupRunnable(BaseItemForDairy posterView,boolean isReset) {
			pv = posterView;
			this.isReset=isReset;
		}
		@Override
		public final void run() {
			pv.mContainer.setId(pv.id);
			// The tag carries the poster so it can be recovered from the view.
			pv.mContainer.setTag(pv);
			L.d(TAG, "AddPosterViewToViewGroupRunnable=>ID:"+pv.id);
			if (!isReset){
				L.d(TAG, "刷新界面："+pv.id);
				// Index -1 appends, keeping child order equal to pvList order, which loadList
				// relies on when reusing children by index.
				AttentionViewGroup.this.addView(pv.mContainer,-1, AttentionViewGroup.this.generateDefaultLayoutParams());
			}else {
				L.d(TAG, "刷新数据："+pv.id);
			}

			pv.setContentImageData();
			pv.isLoadBitmapToImageView=true;
			pv.headImgIV.setImage(pv.headImgUrl, 1, 5, true);
			pv.headImgIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores taps within 1000 ms of the last accepted one; the first tap passes
					// because curentClick starts at 0.
					if(curentClick==0 || (System.currentTimeMillis()-curentClick)>1000){
						curentClick=System.currentTimeMillis();
						
						// Created on the tapping thread, so it uses that thread's looper.
						if(headimgHandler==null)
							headimgHandler=new HeadimgHandler();
						curHeadImg=v;
						
						int[] local=new int[2];
						curHeadImg.getLocationOnScreen(local);
						L.d(TAG, "headimg left:"+local[0]);
						L.d(TAG, "headimg top:"+local[1]);
						
						Object uid=v.getTag();
						// The tag must hold an integer string, since parseInt throws
						// NumberFormatException otherwise; a null tag or the shown user's id skips
						// navigation.
						if(uid!=null && Integer.parseInt(uid.toString())!=curShowUserId){
							Intent it=new Intent();
							it.putExtra("userId",Integer.parseInt(uid.toString()));
							it.putExtra("headImgLocal",local);
							it.putExtra("headImgSize",curHeadImg.getMeasuredWidth());  
							it.putExtra("come", 6);
							
							it.setClass(context,UserCenterActivity.class);
                            // context must be an Activity for the cast on the next line.
                            context.startActivity(it);
                            ((Activity)context).overridePendingTransition(-1,-1);
						} 
					}
				}
			});

			if (pv.mContainer != null) {
				// The listener is read when this runnable runs, so it must be set before items
				// load for their containers to receive it.
				if(itemClickListener!=null){
					pv.mContainer.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(itemClickListener!=null){
								itemClickListener.postItemClick(pv);
							}
						}
					});
				}
			}
		}
	}

	
	@Override
	public void onBottom() {
	}

	@Override
	public void onTop() {
	}

	private boolean forceRefresh=false;
	/**
	 * Reruns onScrollChanged at the last position with the flag set, bypassing the distance check.
	 */
	public void forceRefresh() {
		if (scrollTopPos >= 0){
			L.d(TAG, "forceRefresh");
			forceRefresh = true;
			onScrollChanged(scrollTopPos);
		}
	}

	@Override
	public void onScrollChanged(int scrollY) {
		// Falls back to the screen height before the scroll view is measured, and to half of that
		// if the load distance is still 0.
		int height = scrollView.getHeight();
		if (height == 0)
			height =visualHeight;
		if (movingDistanceWhenWillLoad == 0)
			movingDistanceWhenWillLoad = height / 2;
		// Example: with distance 480 and last position 1000, scrolling to 1300 does nothing and
		// 1480 triggers a rescan.
		if (Math.abs(scrollY - scrollTopPos) >= movingDistanceWhenWillLoad || forceRefresh) {
			scrollTopPos = scrollY;
			boolean isForce = forceRefresh;
			forceRefresh = false;


			// A wider margin than loadList's 1.1 times, so items load before they come into view
			// and are released only well after they leave.
			Rect rect = getCanLookRect(scrollY, (int) (movingDistanceWhenWillLoad*1.5));
			Iterator<BaseItemForDairy> iterator = pvList.iterator();
			while (iterator.hasNext()) {
				BaseItemForDairy poster = iterator.next();
				boolean overlap = Rect.intersects(rect, poster.rect);

				// Items already in the group keep their views; only their images are dropped when
				// out of range.
				if(poster.isLoadPosterViewToViewGroup && (!overlap)){
					if(poster.imageLayoutViewGroup!=null){
						poster.imageLayoutViewGroup.setImageNull();
					}
					L.d(TAG, "onScrollChanged,图片不在区域，销毁掉；ID:"+poster.id);
				}
				if(poster.isLoadPosterViewToViewGroup && overlap && poster.imageLayoutViewGroup!=null){
					if(isForce){
						poster.imageLayoutViewGroup.isLoadAllImageToViewGroup=false;
					}
					poster.imageLayoutViewGroup.loadImageAfterAllotLayout(poster.id);
					L.d(TAG, "onScrollChanged,图片不在区域,但要加载ID:"+poster.id);
				}
				// Items not yet added are added once they come into range.
				if(!poster.isLoadPosterViewToViewGroup && overlap){
					L.d(TAG, "onScrollChanged,图片在区域，显示图片；ID:"+poster.id);
					if(poster.isLoadPosterViewToViewGroup){
						loadItem(poster, true,true);
					}else{
						loadItem(poster, true,false);
					}
				}
			}
			forceRefresh = false;
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		L.d(TAG, "onDetachedFromWindow,相关参数销毁");
		headimgHandler = null;
		curHeadImg = null;
	}

	/**
	 * Clears the list, column tops and index and scrolls to the top but keeps the child views, so
	 * the next loadList rebinds them by index and removes any extras.
	 */
	public void reset() {
		L.d(TAG, "reset（此部分，未详细调试）;viewgroup的宽和高分别是："+getWidth()+","+getHeight());
		isShowDateLayout = false;
		dataIndex=0;
		scrollView.scrollTo(0, 0);
		pvList.clear();
		initVariable(visualWidth,visualHeight);
		
	}
	

	private ItemClickListener itemClickListener;
	public interface ItemClickListener{
		public void postItemClick(Object ob);
	}
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener=itemClickListener;
	}
	
	public void setCurShowUserId(int userId){
		curShowUserId=userId;
	}
	public void setToolbarListener(BaseItemForDairy.ToolbarListener tl) {
		
		this.toolbarListener=tl;
		
	}
	/**
	 * Restacks every item using its stored rect height rather than a new measure, then requests
	 * layout so onMeasure picks up the new tops.
	 */
	public void reLayoutWhenChangeHeight(){
		for (int i = 0; i < tops.length; i++){
			tops[i] = 0;
		}

		for (int j = 0; j < pvList.size(); j++) {
			BaseItemForDairy poster = pvList.get(j);
			int minTopValue = tops[0];
			int minPos = 0;
			for (int i = 1; i < tops.length; i++) {
				if (minTopValue > tops[i]) {
					minTopValue = tops[i];
					minPos = i;
				}
			}
			tops[minPos] = tops[minPos] + columnSpace;
			
			Rect rect = new Rect();
			rect.left = lefts[minPos];
			rect.top = tops[minPos];
			rect.right = lefts[minPos] + columnWidth;
			rect.bottom = rect.top+(poster.rect.bottom-poster.rect.top);
			
			poster.rect = rect;
			
			poster.mContainer.layout(rect.left, rect.top, rect.right, rect.bottom);
			tops[minPos] = rect.bottom;
		}
		requestLayout();
	}
	/**
	 * Returns the live list rather than a copy, so caller changes affect scrolling and relayout.
	 */
	public List<BaseItemForDairy> getList() {
		return pvList;
	}
	
}
