/*
 * Shows a game tutorial as a row of pages (an intro page, one page per step picture and a closing
 * page) and switches between two modes held in status. In pager mode each page is the view width
 * less four gaps, pages sit one scroll step apart, and horizontal drags or flings become Scroller
 * animations ending on a page boundary, which computeScroll applies frame by frame. In grid mode
 * every child is animated into a scaled thumbnail in a three-column grid, each thumbnail's hit
 * rectangle is kept in the child's tag, vertical drags scroll the grid, and a tap animates back to
 * pager mode on that page. load sizes and places every child by hand, so it relies on a prior
 * layout having fixed the page width and height. Step images are loaded and emptied around the
 * current page as it changes, and reaching the last pages sends a one-time request for related
 * games whose reply fills the closing page.
 */
package cn.melsarel.sns.activity.gamedetail2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.gamedetail.LeftRightImageLayoutViewGroup;
import cn.melsarel.sns.activity.organize.OrganizeListActivity;
import cn.melsarel.sns.activity.talent.TalentDetailActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.entity.vo.GameCategoryData;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.measure.MeasureUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * ScrollLayout 可以看成容器 里面包含若干个View(子View) 且为各个子View开辟一个屏幕空间进行展示.
 * 通过左右滑动屏幕切换各个子view进行显示.
 */
public class StepScrollViewGroup extends ViewGroup implements
		RemoteImageView.FinishLoadBitmap {
	/**log的TAG*/
	private static final String TAG = "ScrollLayout";
	/**初始屏幕*/
	private int mDefaultScreen = 0;
	/**速度临界值(用户判定用户是否发生了滑屏动作)*/
	private static final int SNAP_VELOCITY = 600;
	/**当前时候的屏幕index*/
	private int mCurScreen;
	/**辅助滑动到某个View*/
	private Scroller mScroller;
	/**速度追踪器*/
	private VelocityTracker mVelocityTracker;
	/**上次触屏位置x*/
	private float mLastMotionX;
	/**上次触屏位置y*/
	private float mLastMotionY;
	/**
	 * Values of status: horizontal paging versus the thumbnail grid. onMeasure, computeScroll,
	 * onInterceptTouchEvent and onTouchEvent each branch on it.
	 */
	public static final int STATUS_VIEWPAGER = 1;
	public static final int STATUS_GRIDVIEW = 2;
	public int status = STATUS_VIEWPAGER;

	/**
	 * Page width, set once by setContentViewWidth as the view width minus four gaps; it is zero
	 * until the first layout, and every page size and scroll step derives from it.
	 */
	private int contentViewWidth;
	private int contentViewGap;
	private int contentViewHeight;
	/**
	 * Height kept free at the bottom, given to load; pages end that far above the view's bottom,
	 * and grid thumbnail height leaves it out.
	 */
	private int bootomHeight;
	/**
	 * True while a mode-switch animation runs, set and cleared by animationListener; onTouchEvent
	 * ignores input and both gotoGridView and gotoViewPager return early while it is set.
	 */
	public boolean stateChanging = false;
	/**
	 * True for the length of a vertical grid snap, cleared by a delayed runnable; while set, a
	 * lift without movement ends the drag instead of selecting a thumbnail.
	 */
	public boolean scrollingForYWhenGRIDVIEW = false;
	/**
	 * Number of page snaps still running: snapToXScreen adds one and a runnable posted for the
	 * snap's duration takes it off; gotoGridView does nothing while it is above zero.
	 */
	public int scrolling = 0;
	/**
	 * Cached bottom of the grid content in px; -1 or 0 means not yet computed, see
	 * getLastViewBottomOnGridView.
	 */
	public int lastViewBottomOnGridView = -1;
	/**
	 * Set during a grid gesture once a single move step exceeds the touch slop; a lift with it
	 * still false is handled as a tap.
	 */
	boolean isTouchMove = false;
	
	/**
	 * 切换页面时的回调
	 */
	private OnViewChangeListener mOnViewChangeListener;
	/**
	 * Platform distance in px a finger must travel before a move counts as a drag.
	 */
	private int mTouchSlop;

	LeftRightImageLayoutViewGroup imageLayout;

	public StepScrollViewGroup(Context context) {
		super(context);
		init(context);
	}

	public StepScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StepScrollViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all constructors: starts on screen 0 and reads the touch slop used to tell drags
	 * from taps.
	 */
	private void init(Context context) {
		mCurScreen = mDefaultScreen;
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.context=context;
	}

	public void setActivity(GameDetailActivity2 activity) {
		this.activity = activity;
	}

	/**
	 * The body runs only the first time a positive width arrives. Example: width 1080 and a 30 px
	 * gap give pages 960 wide and a step of 990; page k placed at 2*gap + k*990 then shows with 60
	 * px margins on both sides. Later calls keep the first values even if the view changes size.
	 */
	public void setContentViewWidth(int viewWidth,int viewHeight) {
		if (contentViewWidth <= 0 && viewWidth > 0) {//只执行一次
			contentViewGap = context.getResources()
					.getDimensionPixelOffset(R.dimen.margin_or_pad_10dp);
			contentViewWidth = viewWidth - contentViewGap * 4;
			contentViewHeight = viewHeight;
		} 
	}

	/**
	 * Only records the size; children are never positioned here. load places every page with
	 * layout() and gotoViewPager re-places them, so a layout pass leaves their bounds as they are.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		L.d(TAG, "onLayout:" + getWidth());
		
		L.d(TAG, "步骤高度3：===" + bootomHeight);
		setContentViewWidth(getWidth(),getHeight());
		if(!isDiagrams){
		}
	}
	/**
	 * In pager mode each child is measured with this group's own specs; in grid mode children are
	 * not measured again, so their sizes stay while animations shrink how they are drawn.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if(status == STATUS_VIEWPAGER){
			L.e("b", "onMeasure");
			L.e("b", "屏幕，宽-高：" + width + "," + height);
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
			}	
		}else{
			L.e("a", "onLayout-缩略图");
			super.setMeasuredDimension(width, height);
		}
	}
	/*
	 * 根据手指移动和当前位置确定是否可移动
	 */
	private boolean IsCanMove(int deltaX) {
		// Lets a drag overscroll each end by a quarter of a step and no further. With a step of
		// 990 the quarter is 247: at scrollX -247 a move toward the start (deltaX < 0) is refused,
		// and with 5 children a move toward the end is refused from scrollX 4*990+247 = 4207.
		// Moves back toward the pages pass.
		if (
				(getScrollX() + getScrollWidth() / 4 <=0 && deltaX < 0 )//已越过最左边，不能再向左
				||
				(getScrollX() >= 
					(getChildCount() - 1) * getScrollWidth()
						+ getScrollWidth() /4 
						&& deltaX > 0 
				)//已越过最右边，不能再向右
			)
			return false;
		return true;
	}

	/**
	 * 根据拖动情况，滚动到合适的的View
	 */
	public void snapToDestination() {
		L.d(TAG, "snapToDestination");
		// Rounds to the nearest page by adding half a step before dividing: scrollX 1500 with step
		// 990 gives (1500+495)/990 = 2, scrollX 1400 gives 1, and a left overscroll of -247 gives
		// 248/990 = 0 through Java's truncating division.
		final int screenWidth = getScrollWidth();
		/*
		 * getScrollX()在View中代表View的左边到屏幕左边的距离 screenWidth/2代表能滚动到本屏幕一半的效果
		 */
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		// A right overscroll past the last page rounds one page too far, so the result is clamped
		// to the last child.
		if(destScreen > getChildCount() - 1){
			destScreen = getChildCount() - 1;
		}
		/*
		 * 滚动到相应的屏幕
		 */
		snapToXScreen(destScreen);
	}

	/**
	 * One page step, page width plus one gap; zero until the first layout has set the page width.
	 */
	public int getScrollWidth() {
		return contentViewWidth+contentViewGap;
	}
	

	/**
	 * 滚动到indexX位置处的View
	 * 
	 * @param whichScreen
	 *            要滚动到的View的index
	 */
	public void snapToXScreen(int whichScreen) {
		/*
		 * 当前不在目标位置时才滚动
		 */
		if (getScrollX() != getScrollWidth() * whichScreen) {
			// Distance in px to the target; the duration uses one ms per px, so one step of 990
			// takes 990 ms and a jump of two steps 1980 ms.
			int delta = getScrollWidth() * whichScreen - getScrollX();
			final int scrollTime = Math.abs(delta) * 1;
			// Counted before the scroll starts so gotoGridView refuses to switch while the page is
			// still moving.
			scrolling++;
			mScroller.startScroll(getScrollX(), getScrollY(), delta, 0, scrollTime);
			
			// mCurScreen changes as the animation starts, so the listener and image switching
			// below already see the target page.
			mCurScreen = whichScreen;
			L.d(TAG, "snapToXScreen,mCurScreen："+mCurScreen+"=>delta:"
					+ delta+ "=>ScrollWidth:" + getScrollWidth()
					+ "=>ScrollX:" + getScrollX());
			
			/*
			 * 重绘，会走到computeScroll()方法，会进行判断是否滚动完成
			 */
			invalidate();
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
			
			// Loads full images for the target and its neighbouring step pages and empties the
			// others, see switchPicForSnapStep.
			switchPicForSnapStep(whichScreen);
				
			
			// The Handler binds to the calling thread's looper; the runnable fires after the
			// scroll's duration and removes this snap from the count.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					L.d(TAG, "scrolling:" + scrolling);
					scrolling--;
				}
			}, scrollTime);
			
			// Only moves onto the first two pages drive the activity's mask; sc, the last drag
			// fraction from changeBgByMove, goes along with the target and duration.
			if(whichScreen == 0 || whichScreen == 1){
				activity.setMask2AlphaToAim(whichScreen,scrollTime,sc);
			}
		}
		// Near the end, the related games are requested even when no scroll was needed.
		// showReferPlay sends its request only once per load.
		if (whichScreen >= getChildCount() - 2) {
			// With 5 children this fires when the target is screen 3 or 4.
			showReferPlay();
		}
	}
	/**
	 * Drag progress from page 0 toward page 1, clamped to 0..1; written by changeBgByMove and
	 * passed on by snapToXScreen.
	 */
	private float sc ;
	public void changeBgByMove() {
		// Only while the current page is 0 or 1: scrollX 495 with a step of 990 gives 0.5,
		// anything past page 1 stays at 1 and a left overscroll at 0, and the activity's mask
		// alpha follows the value.
		if(mCurScreen == 0 ||mCurScreen == 1){
			int delta = getScrollX() - getScrollWidth() * (0);
			sc = (float) (1.0*getScrollX() / getScrollWidth() );
			if(sc > 1f)sc = 1f;
			if(sc < 0f)sc = 0;
			
			activity.setMask2Alpha(sc);
			
			
			L.d(TAG, "changeBgByMove:"
					+ delta + "=>" + getScrollWidth()
					+ "=>" + getScrollX() + "=>" + getScrollX());
		}
	}
	/**
	 * Ends a grid drag with one of three scroller moves: back from past the grid bottom, a row
	 * alignment after a fast fling, or back to the top. The x arguments have no effect because
	 * computeScroll in grid mode only applies the scroller's y. A release under 100 px/s inside
	 * the grid leaves the position unchanged.
	 */
	public void snapToTopOrBottomScreen(int velocityY) {
		L.d(TAG, "snapToBottomScreen->ScrollX:" + getScrollX()
				+ "->ScrollY:" + getScrollY());

		// x offset of the current page, used only as scroller arguments.
		final int curXScreenPos = (contentViewWidth+contentViewGap) * mCurScreen;
		
		int delta = 0;
		final int lastBottom = getLastViewBottomOnGridView();//表格的底
		
		int time = 0;
		// Past the bottom of a grid taller than the view. Example: height 1000, scrollY 700 and
		// grid bottom 1600 give delta -(1700-1600)-1 = -101, ending at scrollY 599, one px before
		// the bottoms line up, over 101 ms.
		if (getScrollY() > 0 
				&& lastBottom > getHeight()
				&& getHeight()
						+ getScrollY() >= lastBottom) {
			//已滚过网格底部，回弹到底
			delta = -(getHeight() + getScrollY() - lastBottom) - 1;
			
			L.d(TAG, "snapToBottomScreen->lastBottom:"
					+ lastBottom + "->ScrollY:" + getScrollY()
					+ "->height:" + getHeight());
			time = Math.abs(delta) ;
			mScroller.startScroll(curXScreenPos, getScrollY(),
					curXScreenPos, delta, time);
			scrollingForYWhenGRIDVIEW = true;
		}else if( getScrollY()>=0 && (getScrollY() <=0 || lastBottom>=getHeight()) ){
			// 滑动够快时对齐到当前行（向上滑时对齐到下一行）
			if(Math.abs(velocityY) >=100){
				// Finds the thumbnail whose rectangle straddles the scroll offset strictly between
				// its top and bottom; an offset exactly on a row edge or in a gap matches none,
				// and then nothing moves. A negative velocity, a finger moving up, swaps in the
				// rectangle three children on, the same column one row down.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					Rect rect = (Rect) child.getTag();
					int h = getScrollY();
					L.d(TAG, 	i+"rect-bottom:" + rect.top + "==>" + rect.bottom+"==>" + getScrollY()+"==>" + getHeight());
					if(rect.top < h 
							&&
							h < rect.bottom
							){
						L.d(TAG, 	i+"rect-bottom:找到了#" );
						if(velocityY<0
								&&
								i+3<=getChildCount()){
							rect = (Rect) getChildAt(i+3).getTag();
						}
						// Scrolls so the row's top lands just inside the inner gap. Example:
						// scrollY 500, rect.top 390 and a gap of 36 give delta -(500-390+36-1) =
						// -145, ending at 355; the animation gets a third of |delta| ms, 48 ms
						// here.
						delta = -(int) (getScrollY() - rect.top + grid_view_gap_middle - 1);
						
						L.d(TAG, 
								"snapToBottomScreen->lastBottom:"
										+ lastBottom + "->ScrollY:" + getScrollY()
										+ "->height:" + getHeight());
						time = Math.abs(delta);
						mScroller.startScroll(curXScreenPos, getScrollY(),
								curXScreenPos, delta, time/3);
						scrollingForYWhenGRIDVIEW = true;
						break;
					}
				}	
			}

		}else{
			// 回到顶部
			delta = -getScrollY();
			
			L.d(TAG, 
					"snapToBottomScreen->lastBottom:"
							+ lastBottom + "->ScrollY:" + getScrollY()
							+ "->height:" + getHeight());
			// Reached when pulled above the top, or scrolled down a grid shorter than the view:
			// scrollY returns to 0 over |scrollY| ms.
			time = Math.abs(delta) * 1;
			mScroller.startScroll(curXScreenPos, getScrollY(),
					curXScreenPos, delta, time);
			scrollingForYWhenGRIDVIEW = true;
		}
		
		// The flag is cleared after the full |delta| ms; in the fling case that is three times the
		// length of the snap itself, so taps stay blocked a little longer.
		if(scrollingForYWhenGRIDVIEW){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollingForYWhenGRIDVIEW = false;
				}
			}, time);
		}
		invalidate();
	}

	/**
	 * Advances the running Scroller one frame and schedules the next. Pager mode applies both
	 * axes; grid mode keeps the current x and takes only y, so vertical snaps never shift the
	 * columns.
	 */
	@Override
	public void computeScroll() {
		if(status == STATUS_VIEWPAGER){
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postInvalidate();
			}	
		}else if(status == STATUS_GRIDVIEW){
			if (mScroller.computeScrollOffset()) {
				L.d(TAG,"computeScroll:"+mScroller.computeScrollOffset()+"->x:"+mScroller.getCurrX()+"->y:"+mScroller.getCurrY());
				scrollTo( getScrollX(), mScroller.getCurrY());
				postInvalidate();
			}	
		}
		
	}

	/**
	 * 网格状态下拦截全部触摸事件；翻页状态下横向移动超过阈值时拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		L.d(TAG,"------------父View的onInterceptTouchEvent方法执行了-----------");
		// Children get events until a horizontal move passes the slop, so taps reach step image
		// click listeners. mLastMotionX keeps the down position, so the first move onTouchEvent
		// handles scrolls by everything travelled since the down, slop included.
		if(status==STATUS_GRIDVIEW){
			return true;
		}else if(status==STATUS_VIEWPAGER){	
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				L.d(TAG,"onInterceptTouchEvent=>down");
				mLastMotionX = ev.getX();
				if (mVelocityTracker == null) {
					// A tracker is created only if none exists, so its first sample is this down
					// event; onTouchEvent's ACTION_UP recycles it.
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(ev);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				final float xDiff = Math.abs(mLastMotionX - x);
				if (xDiff > mTouchSlop) {
					L.d(TAG,"onInterceptTouchEvent=>move");
					return true;
				}
				break;
			}	
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * onInterceptTouchEvent return false才会被执行
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true for every event so the gesture stays with this group; while stateChanging
		// is set, events are consumed without any effect.
		L.d(TAG,"--------------onTouchEvent--------------");
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		
		L.d(TAG,"status:"+status+",stateChanging:"+stateChanging+"");
		if(status==STATUS_VIEWPAGER && !stateChanging){
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				L.i(TAG, "onTouchEvent  ACTION_DOWN");
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				}
				mScroller.isFinished();
				mLastMotionX = x;
				break;

			case MotionEvent.ACTION_MOVE:
				// deltaX is positive when the finger moves left, which scrolls toward later pages.
				// When IsCanMove refuses, mLastMotionX is left as is, so later deltas are measured
				// from the last accepted point.
				int deltaX = (int) (mLastMotionX - x);
				if (IsCanMove(deltaX)) {
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(event);
					}
					mLastMotionX = x;// 每次最后一个坐标
					scrollBy(deltaX, 0);
					
					// Keeps the mask in step with the drag on the first two pages.
					changeBgByMove();
				}
				break;

			case MotionEvent.ACTION_UP:

				int velocityX = 0;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
					// Velocity in px per second; positive means the finger moved right.
					mVelocityTracker.computeCurrentVelocity(1000);
					velocityX = (int) mVelocityTracker.getXVelocity();
				}
				// A fling faster than 600 px/s moves exactly one page in its direction within the
				// first and last page; e.g. -800 px/s on page 2 goes to page 3. Slower releases go
				// to the nearest page.
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
					// Fling enough to move left
					L.e(TAG, "snap left");
					snapToXScreen(mCurScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY
						&& mCurScreen < getChildCount() - 1) {
					// Fling enough to move right
					L.e(TAG, "snap right");
					snapToXScreen(mCurScreen + 1);
				} else {
					L.e(TAG, "snapToDestination");
					snapToDestination();
				}

				// Released on every lift so the next down obtains a new tracker.
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				break;
			}
			
		}else if(status==STATUS_GRIDVIEW && !stateChanging){
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				L.i(TAG, "onTouchEvent  ACTION_DOWN");
				
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				}
				mScroller.isFinished();
				mLastMotionX = x;
				mLastMotionY = y;
				
				isTouchMove = false;
				break;
			case MotionEvent.ACTION_MOVE:
				L.i(TAG, "onTouchEvent  ACTION_MOVE");
				// Positive when the finger moves up, which scrolls the grid down.
				int deltaY = (int) (mLastMotionY - y);
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(event);
					}
					// Rubber band: above the top or past the grid bottom a drag moves half as far,
					// e.g. a 40 px move scrolls 20.
					if(getScrollY()<0 ||
							(getScrollY()>0 
							&& getLastViewBottomOnGridView()>getHeight()
							&& getHeight()
							+ getScrollY() >= getLastViewBottomOnGridView())//已滚过网格底部
							){
						deltaY =deltaY/2;
					}
					mLastMotionX = x;// 每次最后一个坐标
					mLastMotionY = y;
					scrollBy( 0,deltaY);
					L.i(TAG, "deltaY:"+deltaY);
					// Checked per move event after halving, so many small steps under the slop
					// still leave the gesture a tap.
					if(Math.abs(deltaY)>mTouchSlop){
						isTouchMove = true;
					}
				break;
			case MotionEvent.ACTION_UP:
				L.i(TAG, "onTouchEvent  ACTION_UP");
				int velocityY = 0;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
					mVelocityTracker.computeCurrentVelocity(1000);
					velocityY = (int) mVelocityTracker.getYVelocity();
				}
				
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				
				L.d(TAG, "isTouchMove:"+isTouchMove);
				// The hit test reads the tag rectangles from gotoGridView: x is compared as given
				// because their x values are relative to the visible area, while y gets scrollY
				// added. The first matching child opens in pager mode.
				if(!isTouchMove && !scrollingForYWhenGRIDVIEW ){
					//查找被点击的格子
					for (int i = 0; i < getChildCount(); i++) {
						
						View child = getChildAt(i);
						Rect rect = (Rect) child.getTag();
						if( rect .contains((int)x,(int) (getScrollY() + y))){
							L.d(TAG	,"点击第几个呢： "	+ i);
							gotoViewPager(i);
							break;
						}
					}
				}else{
					snapToTopOrBottomScreen(velocityY);
				}
				break;
			}
		}
		
		
		return true;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		this.mOnViewChangeListener = listener;
	}

	/**
	 * Refused while a mode animation or a page snap runs. Tells the listener -1, remembers scrollY
	 * for gotoViewPager, then animates each visible child with a fill-after scale and translate.
	 * Only the drawing moves; layout bounds stay on the pages, which is why each hit rectangle is
	 * stored as the child's tag.
	 */
	public void gotoGridView() {
		L.d(TAG,"切换到grid状态");
		if(stateChanging || scrolling>0){
			return;
		}
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(-1);
		}
		distanceForScrollYWhenGridView = getScrollY();
		
		status = STATUS_GRIDVIEW;
		isDiagrams = true;
		final int count = getChildCount();
		
		L.d("count", count+"");
		
		int curScreenPos = (contentViewWidth+contentViewGap) * mCurScreen;
		
		// 网格间距
		double grid_view_width = contentViewWidth * 0.3125f;
		double grid_view_height = ((contentViewHeight - bootomHeight - contentViewGap*2)  * 0.3125f);
		// Thumbnails are 0.3125 of a page. With view width 1080 and page 960 they are 300 wide,
		// and the 180 px left over splits into 36 between columns and 54 at each side:
		// 54+300+36+300+36+300+54 = 1080.
		double grid_view_gap_all = getWidth() - grid_view_width * 3;
		grid_view_gap_wrap = grid_view_gap_all / 5 *1.5;
		grid_view_gap_middle = grid_view_gap_all / 5;
		for (int i = 0; i < count; i++) {
			final View childView = this.getChildAt(i);
			// 第几块
			int childWidth = childView.getMeasuredWidth();
			// Child i goes to column i % 3 and row i / 3; child 4 goes to column 1, row 1.
			leftIndex = i % 3;
			topIndex = i / 3;
			if (childView.getVisibility() == View.GONE)
				continue;
			AnimationSet s = new AnimationSet(true);
			// 缩放
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.3125f, 1,
					0.3125f, 0, 0);
			
			
			// The scale pivots on the child's top-left corner, so the translate only has to move
			// that corner onto the grid cell.
			scaleAnimation.setInterpolator(interpolator);
			
			s.addAnimation(scaleAnimation);
			
			// 移动的距离
			int moveLeft = (int) ((curScreenPos + (grid_view_gap_middle + grid_view_width)
					* leftIndex - childView.getLeft()) + grid_view_gap_wrap);
			// The x target adds curScreenPos because the content is scrolled that far. On screen 2
			// (1980) child 4, whose left is 60+4*990 = 4020, moves by 1980+336-4020+54 = -1650 and
			// shows at visible x 390.
			int moveTop = (int) ((
							 (grid_view_gap_middle + grid_view_height) * topIndex
							 - childView.getTop()) + grid_view_gap_wrap);
			// 移动动画
			TranslateAnimation translateAnimation = new TranslateAnimation(0,
					moveLeft, 0, moveTop);
			L.d(TAG, "gotoGridView=>moveLeft:" + moveLeft + ",moveTop:"
					+ moveTop);
			translateAnimation.setInterpolator(interpolator);
			s.addAnimation(translateAnimation);
			// 动画执行属性
			s.setDuration(300);
			// Keeps the thumbnail state drawn after the 300 ms animation, since the layout bounds
			// are not changed.
			s.setFillAfter(true);
			// The shared listener sets stateChanging when the animation starts and clears it when
			// it ends.
			s.setAnimationListener(animationListener);
			childView.startAnimation(s);

			int left = (int) ( grid_view_gap_wrap +  (grid_view_gap_middle + grid_view_width)  * leftIndex) ;
			int top = (int) ( grid_view_gap_wrap +  (grid_view_gap_middle + grid_view_height)  * topIndex);
			// Hit rectangle with x relative to the visible area and y in content coordinates;
			// getLastViewBottomOnGridView and the fling alignment read it as well.
			Rect rect = new Rect(left , top ,
					(int) (left+ grid_view_width),
					(int) (top+ grid_view_height));
			L.d(TAG, "分布："+(int)(top+ grid_view_height));
			childView.setTag(rect);
			
			//数字显示
			if(i>0 && i<count-1){
				TextView numTV = (TextView) childView.findViewById(R.id.game_detail_item_step_num);
				numTV.setVisibility(View.VISIBLE);
				Animation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
				alphaAnimation.setDuration(300);
				numTV.setAnimation(alphaAnimation);
				alphaAnimation.startNow();
			}
		}
		// Swaps step images for their 100-size variants and shows the intro cover.
		switchPicForGridView();
	}

	/**
	 * Column and row scratch values, overwritten per child here and by the two animation helpers
	 * below.
	 */
	private int leftIndex = 0;
	private int topIndex = 0;

	/**
	 * Reverse of gotoGridView for child sel: jumps the scroll to page sel, animates every child
	 * from its thumbnail cell back to full size, then lays each one out again at the current
	 * scrollY plus two gaps. This way the pages show at the top of the visible area without
	 * scrolling y back.
	 */
	public void gotoViewPager(int sel) {
		L.e(TAG, "切换到ViewPager状态==>"+"getScrollY:"+getScrollY());
		
		if(stateChanging ){
			return;
		}
		
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(sel);
		}
		
		// Becomes the vertical distance scrolled inside the grid; subtracting it from moveTop
		// starts each animation where the thumbnail is currently drawn.
		distanceForScrollYWhenGridView  = getScrollY()-distanceForScrollYWhenGridView;

		final int count = getChildCount();
		mCurScreen=sel;
		status = STATUS_VIEWPAGER;
		L.e(TAG, "debug2=>+contentViewWidth:"+contentViewWidth);
		int selMoveX = (contentViewWidth+contentViewGap)*sel;
		// Moves straight to page sel without a scroller animation.
		scrollTo(selMoveX, getScrollY());
		
		L.d(TAG, "onLayout-缩略图");

		L.e(TAG, count+"");
		
		int curScreenPos = (contentViewWidth+contentViewGap) * mCurScreen;
		
		// 网格间距
		double grid_view_width = contentViewWidth * 0.3125f;
		double grid_view_height = ((contentViewHeight - bootomHeight - contentViewGap*2)  * 0.3125f);
		double grid_view_gap_all = getWidth() - grid_view_width * 3;
		grid_view_gap_wrap = grid_view_gap_all / 5 *1.5;
		grid_view_gap_middle = grid_view_gap_all / 5;
		for (int i = 0; i < count; i++) {
			final View childView = this.getChildAt(i);
			// 第几块
			int childWidth = childView.getMeasuredWidth();
			leftIndex = i % 3;
			topIndex = i / 3;
			if (childView.getVisibility() == View.GONE)
				continue;
			AnimationSet s = new AnimationSet(true);
			// 缩放
			ScaleAnimation scaleAnimation = new ScaleAnimation(
					0.3125f,
					1, 
					0.3125f,
					1, 
					0, 0);
			
			scaleAnimation.setInterpolator(interpolator);
			
			s.addAnimation(scaleAnimation);
			
			// 移动的距离
			int moveLeft = (int) ((curScreenPos + (grid_view_gap_middle + grid_view_width)
					* leftIndex - childView.getLeft()) + grid_view_gap_wrap);
			int moveTop = (int) ((
							 (grid_view_gap_middle + grid_view_height) * topIndex
							 - childView.getTop()) + grid_view_gap_wrap) - distanceForScrollYWhenGridView;
			L.d(TAG, "moveTop:"+moveTop);
			// 移动动画
			TranslateAnimation translateAnimation = new TranslateAnimation(
					moveLeft, 
					0,
					moveTop,
					0);
			L.e(TAG, "gotoViewPager=>moveLeft:" + moveLeft + ",moveTop:"
					+ moveTop);
			
			translateAnimation.setInterpolator(interpolator);
			s.addAnimation(translateAnimation);
			// 动画执行属性
			s.setDuration(300);
			// Fill-before makes the first frame show the thumbnail state; without fill-after the
			// child is drawn at its real bounds once the 300 ms end.
			s.setFillAfter(false);
			s.setFillBefore(true);
			s.setAnimationListener(animationListener);
			childView.startAnimation(s);

			int left = childView.getLeft();
			// Re-places the page vertically at the current scroll offset; x is unchanged, so the
			// page stays in its slot in the row.
			childView.layout(left, getScrollY()+contentViewGap*2, childView.getWidth()+left, getScrollY()+contentViewGap*2+childView.getHeight());
			
			//数字隐藏
			if(i>0 && i<count-1){
				L.d(TAG, "动画");
				TextView numTV = (TextView) childView.findViewById(R.id.game_detail_item_step_num);
				Animation alphaAnimation = new AlphaAnimation(1.0f,0f);
				numTV.setVisibility(View.GONE);
				alphaAnimation.setDuration(250);
				alphaAnimation.setFillAfter(true);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						
						
					}
				});
				numTV.setAnimation(alphaAnimation);
				alphaAnimation.startNow();
			}
		}
		// Leaving the grid hides the intro cover, requests related games if the last page was
		// chosen and loads full images around sel.
		isDiagrams = false;
		showFirstViewBg(false);
		if(mCurScreen == getChildCount() - 1){
			showReferPlay();
		}
		switchPicForJumpStep(sel);
		
		if(sel==0){
			activity.setMask2AlphaWhenFirstView();
		}
	}
	/**
	 * One interpolator shared by all mode animations and by HandleAmin2.
	 */
	private AccelerateInterpolator interpolator = new AccelerateInterpolator();
	Animation.AnimationListener animationListener= new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			stateChanging = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			stateChanging = false;
			invalidate();
		}
	};

	/**
	 * True while in grid mode: set by gotoGridView, cleared by gotoViewPager.
	 */
	private boolean isDiagrams = false;
	/**
	 * Has to be set through setActivity before load and before any snap to page 0 or 1, since
	 * those call into it.
	 */
	private GameDetailActivity2 activity;
	private ActionImgZoom actionImgZoom;

	//展示游戏数据
	private double grid_view_gap_wrap = 0;
	/**
	 * Outer and inner grid gaps in px, recomputed on each mode switch and read by
	 * snapToTopOrBottomScreen and getLastViewBottomOnGridView.
	 */
	private double grid_view_gap_middle = 0;
	/**
	 * Static, so it holds the avatar view of the most recently loaded instance, and HeadimgHandler
	 * acts on that one.
	 */
	private static RemoteImageView headIV ;
	public static HeadimgHandler headimgHandler;
	private Context context;
	/**
	 * Cover image path saved by load and shown by showFirstViewBg in grid mode.
	 */
	public String coverImage;
	/**
	 * False only before the first load; later loads clear the old pages first.
	 */
	private boolean isLoaded = false;
	/**
	 * Builds one page per part of data, each sized to the page width and to the view height minus
	 * bottomHeight and two gaps, placed by hand at x = 2*gap + k*step, and added with
	 * addViewInLayout so no layout pass is requested. Reads getHeight() and the page width, so it
	 * needs a layout first.
	 */
	public void  load(final GameTutorialsData data,final int bottomHeight){
		if(!isLoaded){
			isLoaded = true;
		}else{
			// A repeat load drops the old pages, the cached grid bottom and the related-games flag
			// so they are built again.
			removeAllViews();
			lastViewBottomOnGridView = -1;
			isLoadedReferFromHttp = false;
		}
		this.bootomHeight = bottomHeight;
		L.e(TAG, "1=>"+getChildCount()+"=>"+bottomHeight+"=>"+getHeight());
		
		SysApplication.getInstance().showTipForDebug("ID:"+data.id);
		
		int childLeft = 0;
		ViewGroup.MarginLayoutParams contentViewP ;
		/*************加载第一张************/
		LinearLayout firstView = (LinearLayout) LayoutInflater
				.from(getContext()).inflate(R.layout.game_detail_item_first,
						null);
		
		RelativeLayout innerView = (RelativeLayout) firstView
				.findViewById(R.id.game_detail_item_first_inner);
		//设置层的大小
		contentViewP = (ViewGroup.MarginLayoutParams) innerView.getLayoutParams();
		// Example: view height 1600, bottom bar 120 and gap 30 give 1600-120-60 = 1420.
		contentViewP.height = getHeight() - bottomHeight -   contentViewGap *2;
		contentViewP.width = contentViewWidth;
		
		if (data != null) {
			headIV = (RemoteImageView) firstView.findViewById(R.id.game_detail_item_first_head);
 			// Copied to a final local so the click listener below can use it.
 			final int talentId = data.talentId;
			imageLoader.displayImage(Href.getImg(data.talentHeadImage),
					 headIV,UilConfig.optionsForHeadImg );
			 //跳转人才
			headIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						// Ignores taps within 1000 ms of the last accepted one; curentClick starts
						// at 0, so the first tap passes.
						if(curentClick==0 || System.currentTimeMillis() - curentClick>1000 ){
						curentClick=System.currentTimeMillis();
						if(headimgHandler ==null){
							headimgHandler = new HeadimgHandler();
						}
						// Passes the avatar's screen position and measured height, the talent id,
						// any talent data the activity holds and the image path.
						int[] local = new int[2];
						headIV.getLocationOnScreen(local);
						
						L.d(TAG, "local:"+local[0]);
						L.d(TAG, "local:"+local[1]);
						L.d(TAG, "local:"+headIV.getMeasuredHeight());
						Intent intent = new Intent(context,TalentDetailActivity.class);
						intent.putExtra("headImgLocal", local);
						intent.putExtra("headImgSize", headIV.getMeasuredHeight());
						intent.putExtra("come", 3);
						intent.putExtra("talentId", talentId);
						String imgPath = data.talentHeadImage;
						if(activity.talentData!=null){
							intent.putExtra("data",activity.talentData);
						}
						if(imgPath!=null){
							intent.putExtra("headImgPath",imgPath);
						}
						context.startActivity(intent);
						activity.overridePendingTransition(-1, -1);
						
					}
				}
				
			});
			
			TextView titleTv = (TextView) firstView
					.findViewById(R.id.game_detail_item_first_title);
			titleTv.getLayoutParams().width = contentViewWidth;
			titleTv.setText(data.title);
			((TextView) firstView.findViewById(R.id.game_detail_item_first_age))
					.setText(Constant.getAge1(data.minAge, data.maxAge));
			if(data.category != null){
				((TextView) firstView.findViewById(R.id.game_detail_item_first_capacity))
				.setText(GameTutorialsData.getCategory(data.category));
			}else{
				((TextView) firstView.findViewById(R.id.game_detail_item_first_capacity))
				.setVisibility(View.GONE);
			}
			((TextView) firstView
					.findViewById(R.id.game_detail_item_first_intro))
					.setText("        " + data.summarize);

			this.coverImage = data.coverImage;

			// The share counter and six play, share and comment buttons belong to the activity's
			// layout, not this group; all six route through numItemClickListener.
			TextView shareTX = (TextView) activity.findViewById(R.id.game_detail_first_num_share_text);
			game_detail_item_first_share=shareTX;
			
			shareTX.setText(data.shareNum+"次");
			
			activity.findViewById(R.id.game_detail_first_play_img).setOnClickListener(numItemClickListener);
			activity.findViewById(R.id.game_detail_first_share_img).setOnClickListener(numItemClickListener);
			activity.findViewById(R.id.game_detail_first_comment_img).setOnClickListener(numItemClickListener);
			activity.findViewById(R.id.game_detail_bottom_menu_play).setOnClickListener(numItemClickListener);
			activity.findViewById(R.id.game_detail_bottom_menu_share).setOnClickListener(numItemClickListener);
			activity.findViewById(R.id.game_detail_bottom_menu_comment).setOnClickListener(numItemClickListener);
			
		}
		// measure(0, 0) passes UNSPECIFIED specs so the page takes its content size; it is then
		// placed from two gaps below the top to bottomHeight above the bottom.
		firstView.measure(0, 0);
		firstView.layout(contentViewGap*2+childLeft, contentViewGap*2,
				contentViewGap*2+childLeft + contentViewWidth,
				getHeight()-bottomHeight
				);
		// The true flag adds the child without requesting layout, so the bounds set above are
		// kept.
		addViewInLayout(firstView, -1,
				this.generateDefaultLayoutParams(), true);
		childLeft += contentViewWidth + contentViewGap;
		
		/*************加载步骤************/
		L.d(TAG, "picsSSS1:"+data);
		L.d(TAG, "picsSSS2:"+data.pics);
		if( data != null && data.pics != null){
			List<Pics> pics = Pics.getPicList(data.pics);
			for (int i=0;i<pics.size();i++) {
				Pics pic = pics.get(i);
				LinearLayout stepView = (LinearLayout) LayoutInflater
						.from(getContext()).inflate(
								R.layout.game_detail_item_step, null);
				LinearLayout stepViewInner = (LinearLayout) stepView
						.findViewById(R.id.game_detail_item_step_inner);
				//设置层的大小
				ViewGroup.MarginLayoutParams contentViewP1 = (ViewGroup.MarginLayoutParams) stepViewInner.getLayoutParams();
				contentViewP1.height = getHeight() - bottomHeight -   contentViewGap *2;
				contentViewP1.width = contentViewWidth;
				
				TextView numTV = (TextView) stepView.findViewById(R.id.game_detail_item_step_num);
				// Step numbers count from 1 and stay INVISIBLE until gotoGridView shows them.
				numTV.setText(""+(i+1));
				numTV.setVisibility(View.INVISIBLE);
				
				TextView tv = (TextView) stepView
						.findViewById(R.id.game_detail_item_step_tv);
				tv.setText(pic.info);
				RemoteImageView iv = (RemoteImageView) stepView
						.findViewById(R.id.game_detail_item_step_img);
				// Each step image calls back finishLoadBitmap when a bitmap is done.
				iv.setFinishLoadBitmap(this);
				
				iv.setBackgroundColor (Constant.getColors());
				//设置层的大小
				ViewGroup.MarginLayoutParams imageViewP = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
				imageViewP.width = contentViewWidth;
				
				// The Pics object stored here is what the image switchers and the zoom click read
				// back.
				iv.setTag(pic);
				
				// Only the first step's image loads now; the others load as their pages are
				// reached.
				if(i == 0){
					ImageLoader.getInstance().displayImage(Href.getImg(pic.picUrl),
							iv,UilConfig. options_GameStep, loadingListenerViewPager_Snap);
				}
				
				int contentTvHeight = MeasureUtils.getTextViewHeight(tv, contentViewWidth);
				
				// The image gets the page height left after the caption at full page width, e.g.
				// 1420 - 180 = 1240 for a 180 px caption.
				imageViewP.height = getHeight() - bottomHeight - contentViewGap*2 - contentTvHeight;
				
				View progressBar = stepView.findViewById(R.id.game_detail_item_progress);
				ViewGroup.MarginLayoutParams progressBarMLP = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
				// Progress bar is 80 percent of the page width, e.g. 768 for a 960 page.
				progressBarMLP.width =  contentViewP1.width * 8/10;
				stepView.measure(0, 0);
				stepView.layout(contentViewGap*2+childLeft, contentViewGap*2, contentViewGap*2+childLeft + contentViewWidth, 
						getHeight()-bottomHeight);
				
				addViewInLayout(
						stepView,
						-1,
						this.generateDefaultLayoutParams(),
						true);
				childLeft += contentViewWidth + contentViewGap;
				
			}
		}
		
		
		/*************加载最后一张************/
		LinearLayout lastView = (LinearLayout) LayoutInflater
				.from(getContext()).inflate(R.layout.game_detail_item_last,
						null);
		LinearLayout lastViewInner = (LinearLayout) lastView
				.findViewById(R.id.game_detail_item_last_inner);
		// The first three children of this wrapper are the related-game image slots that MyHandler
		// fills.
		game_detail_refer_play_wrap = (LinearLayout) lastView.findViewById(R.id.game_detail_refer_play_wrap);
		game_detail_refer_play1 = (RemoteImageView) game_detail_refer_play_wrap.getChildAt(0);
		game_detail_refer_play2 = (RemoteImageView) game_detail_refer_play_wrap.getChildAt(1);
		game_detail_refer_play3 = (RemoteImageView) game_detail_refer_play_wrap.getChildAt(2);
		//设置层的大小
		contentViewP = (ViewGroup.MarginLayoutParams) lastViewInner.getLayoutParams();
		contentViewP.height = getHeight() - bottomHeight -   contentViewGap *2;
		contentViewP.width = contentViewWidth;
		
		lastView.findViewById(R.id.game_detail_last_round_nearby_act_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrganizeListActivity.class);
				context.startActivity(intent);
			}
		});
		
		game_detail_item_last_comment = (TextView) lastView
				.findViewById(R.id.game_detail_item_last_comment);
		
		// A zero comment count is hidden; setCmtNum shows it again.
		if(data.commentNum>0){
			game_detail_item_last_comment.setText(String.valueOf(data.commentNum)+"次");
		}else{
			game_detail_item_last_comment.setVisibility(View.INVISIBLE);
		}
		game_detail_item_last_share = (TextView) lastView
				.findViewById(R.id.game_detail_item_last_share_num);
		
		L.d(TAG, "shareNum:"+data.shareNum);
		game_detail_item_last_share.setText(String.valueOf(data.shareNum)+"次");
		
		// hasLike 0 shows the like icon unselected; any other value selects it.
		if(data.hasLike==0){
			((ImageView)lastView
					.findViewById(R.id.game_detail_item_last_like_img)).setSelected(false);
		}else{
			((ImageView)lastView
					.findViewById(R.id.game_detail_item_last_like_img)).setSelected(true);
		}
		
		
		game_detail_item_last_share.setText(String.valueOf(data.shareNum)+"次");
		game_detail_item_lase_likeNum_tx = (TextView) lastView.findViewById(R.id.game_detail_item_last_like_tx);
		game_detail_item_lase_likeNum_tx.setText(data.favoriteNum+"次");
		
		lastView.measure(0, 0);
		lastView.layout(contentViewGap*2+childLeft, contentViewGap*2,
				contentViewGap*2+childLeft + contentViewWidth,
				getHeight()-bottomHeight
				);
		addViewInLayout(lastView, -1,
				this.generateDefaultLayoutParams(), true);
		childLeft += contentViewWidth + contentViewGap;
		
		// Reports page 0 once the new pages are in place.
		if(mOnViewChangeListener!=null){
			mOnViewChangeListener.OnViewChange(0);	
		}
		
		 try {
			// Only the first category is kept for showReferPlay; if parsing throws, the stack
			// trace is printed and category keeps its previous value.
			JSONArray json = data.category;
			if(json != null && json.length()>0){
				category = BaseData.get(json.getJSONObject(0), GameCategoryData.class);  
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Counter views kept for setFanNum, setShareNum and setCmtNum; null until load has run.
	 */
	private TextView game_detail_item_lase_likeNum_tx;
	private TextView game_detail_item_first_share;
	private TextView game_detail_item_last_comment;
	private TextView game_detail_item_last_share;

	/**
	 * 获得最网格布局的底部
	 * @return
	 */
	public int getLastViewBottomOnGridView() {
		// Once the value is positive it is not computed again until load rebuilds the pages.
		if (lastViewBottomOnGridView >0 ) {
			// 已计算过，直接使用
		}else if(getChildCount()==0){
			// No children gives 0, which does not count as cached, so the next call checks again.
			lastViewBottomOnGridView =0;
		}else if(lastViewBottomOnGridView<=0){
			// Last child's grid rectangle plus the outer gap. With thumbnails 440 high, 36 between
			// rows and 54 outside, 7 children end on row 2 at 54+2*476+440 = 1446, giving 1500.
			// Needs the tags written by gotoGridView.
			Rect lastRect = (Rect) getChildAt(getChildCount()-1).getTag();
			
			lastViewBottomOnGridView  =(int) ( lastRect.bottom + grid_view_gap_wrap);
		}
		return lastViewBottomOnGridView ;
	}
	
	/**
	 * Holds scrollY at grid entry; gotoViewPager turns it into the distance scrolled since.
	 */
	private int distanceForScrollYWhenGridView = 0;
	
	///ImageLoader
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Routes the activity's play, share and comment buttons, intro and bottom-menu versions alike,
	 * to the matching activity methods.
	 */
	OnClickListener numItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.game_detail_first_play_img:
			case R.id.game_detail_bottom_menu_play:
				L.d(TAG,"game_detail_first_play_img");
				activity.go_organize(v);
				break;

			case R.id.game_detail_first_share_img:
			case R.id.game_detail_bottom_menu_share:
				L.d(TAG,"game_detail_first_share_img");
				activity.go_share(v);
				break;
				
			case R.id.game_detail_first_comment_img:
			case R.id.game_detail_bottom_menu_comment:
				L.d(TAG,"game_detail_first_comment_img");
				activity.go_comment(v);
				break;
			}
		}
	};

	/**
	 * Shows the intro cover and requests the 100-size variant of every step image, children 1 to
	 * count-2, with the grid and progress listeners.
	 */
	private void switchPicForGridView() {
		final int count = getChildCount();
		showFirstViewBg(true);
		/*展示照片*/
		for (int i = 1; i < count-1; i++) {
			final RemoteImageView iv = (RemoteImageView) this.getChildAt(i).findViewById(R.id.game_detail_item_step_img);
			Pics pic = (Pics) iv.getTag();
			
			imageLoader.displayImage(Href.getImg100(pic.picUrl), iv, UilConfig.options_GameStep,
					loadingListenerViewPager_GridView,imageLoadingProgressListener);
			
		}
		invalidate();
	}

	/**
	 * position is a child index, and only step pages 1 to count-2 are checked: that page loads at
	 * once, its neighbours after 200 ms, and every other step image is emptied after 200 ms. With
	 * 7 children and position 3, child 3 loads now, 2 and 4 later, and 1 and 5 are emptied.
	 */
	private void switchPicForJumpStep(int position) {
		final int count = getChildCount();
		for (int i = 1; i < count-1; i++) {
			final RemoteImageView iv = (RemoteImageView) this.getChildAt(i).findViewById(R.id.game_detail_item_step_img);
			if(i==position){
	 			if(iv.getTag() != null ){
			 		Pics pic = (Pics) iv.getTag();
			 		imageLoader.displayImage(Href.getImg(pic.picUrl), iv, UilConfig.options_GameStep,
							UilConfig.loadingListener);
				 }
			}else if(i==position-1 || i==position+1) {
				if(iv.getTag() != null ){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
					 		Pics pic = (Pics) iv.getTag();
					 		imageLoader.displayImage(Href.getImg(pic.picUrl), iv, UilConfig.options_GameStep,
									UilConfig.loadingListener);	
						}
					}, 200);
				}
			}else{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							iv.setEmpty();
						}
					}, 200);
			}
		}
	}
	/**
	 * Same window as switchPicForJumpStep with 100 ms delays, but images already marked loaded by
	 * loadingListenerViewPager_Snap are not requested again, and only loaded ones are emptied.
	 */
	private void switchPicForSnapStep(int position) {
		L.d(TAG, "switchPicForSnapStep");
		final int count = getChildCount();
		for (int i = 1; i < count-1; i++) {
			final RemoteImageView iv = (RemoteImageView) this.getChildAt(i).findViewById(R.id.game_detail_item_step_img);
			if(i==position){
	 			if(iv.getTag() != null && iv.isLoadBitmapToImageView==false){
			 		Pics pic = (Pics) iv.getTag();
			 		imageLoader.displayImage(Href.getImg(pic.picUrl), iv, UilConfig.options_GameStep,
			 				loadingListenerViewPager_Snap,imageLoadingProgressListener);
				 }
			}else if(i==position-1 || i==position+1) {
				if(iv.getTag() != null && iv.isLoadBitmapToImageView==false){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
					 		Pics pic = (Pics) iv.getTag();
					 		imageLoader.displayImage(Href.getImg(pic.picUrl), iv, UilConfig.options_GameStep,
					 				loadingListenerViewPager_Snap,imageLoadingProgressListener);
						}
					}, 100);
				}
			}else{
				if(iv.isLoadBitmapToImageView){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							iv.setEmpty();
						}
					}, 100);	
				}
			}
		}
	}
	
	/**
	 * Drives RemoteImageView.setImage directly. -1 empties each step image and loads its 100-size
	 * version; any other position uses the same now, neighbour and empty window as the other
	 * switchers with 200 ms delays, and only when there are at least three children.
	 */
	public void switchPic_delete(int position) {
		L.d(TAG, "switchPic:"+position);
		final int count = getChildCount();
		
		if(position==-1){
			/*展示照片*/
			showFirstViewBg(true);
			for (int i = 1; i < count-1; i++) {
				final RemoteImageView iv = (RemoteImageView) this.getChildAt(i).findViewById(R.id.game_detail_item_step_img);
				iv.setEmpty();
				iv.setFinishLoadBitmap(this);
				Pics pic = (Pics) iv.getTag();
				iv.setImage(Href.getImg100(pic.picUrl));
			}
			invalidate();
			return;
			
		}
		
		
		if(count>=3){
			for (int i = 1; i < count-1; i++) {
				final RemoteImageView iv = (RemoteImageView) this.getChildAt(i).findViewById(R.id.game_detail_item_step_img);
				if(i==position){					//当前展示				
		 			if(iv.getTag() != null && iv.isLoadBitmapToImageView==false){
				 		Pics pic = (Pics) iv.getTag();
				 		iv.setImage(Href.getImg(pic.picUrl));
					 }
				}else if(i==position-1 || i==position+1) {			//左右两边准备着的
					if(iv.getTag() != null && iv.isLoadBitmapToImageView==false){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
						 		Pics pic = (Pics) iv.getTag();
						 		iv.setImage(Href.getImg(pic.picUrl));
							}
						}, 200);		
					}
				}else{
					L.d(TAG, "1iv:"+iv.getLeft());
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							
							iv.setEmpty();
							
						}
					}, 200);
				}
				
			}
		}
	}
	
	//每次加载图片完毕时执行
	@Override
	public void finishLoadBitmap() {
		// Redraws the group whenever a step image reports a finished bitmap.
		invalidate();
	}
	/**
	 * Shows the intro cover wrapper with a 300 ms fade-in after loading coverImage, or makes it
	 * INVISIBLE with a 300 ms fade-out. A blank coverImage still makes the wrapper visible, but
	 * nothing is loaded or faded.
	 */
	public void showFirstViewBg(boolean isShow){
		if(isShow){
			View bgWrap = this.getChildAt(0).findViewById(R.id.game_detail_item_first_bg_wrap);
			bgWrap.setVisibility(View.VISIBLE);
			RemoteImageView bgiv = (RemoteImageView) this.getChildAt(0).findViewById(R.id.game_detail_item_first_bg); 
			if(!StringUtils.isBlank(coverImage)){
				imageLoader.displayImage(Href.getImg(coverImage),
						bgiv, UilConfig.options_GameStep
						, UilConfig.loadingListener
								);
				
				Animation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
				alphaAnimation.setDuration(300);
				alphaAnimation.setFillAfter(true);
				bgWrap.setAnimation(alphaAnimation);
				alphaAnimation.startNow();
			}
			
			
		}else{
			View bgWrap = this.getChildAt(0).findViewById(R.id.game_detail_item_first_bg_wrap);
			
			bgWrap.setVisibility(View.INVISIBLE);
			Animation alphaAnimation = new AlphaAnimation(1.0f,0f);
			alphaAnimation.setDuration(300);
			alphaAnimation.setFillAfter(false);
			bgWrap.setAnimation(alphaAnimation);
			alphaAnimation.startNow();
		}
	}
	
	/**
	 * Writes a random number into the intro title and redraws.
	 */
	public void T(int sel) {
		TextView title = (TextView) this.getChildAt(0)
				.findViewById(R.id.game_detail_item_first_title);
		title.setText(""+Math.random());
		invalidate();
		L.d(TAG, "最后一个");
	}
	
	
	/**
	 * Redraws the group when an image finishes; start and failure do nothing.
	 */
	public SimpleImageLoadingListener loadingListenerGridView = new SimpleImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			StepScrollViewGroup.this.invalidate();
		}
	}	;
	
	/**
	 * On completion it marks the image loaded, which switchPicForSnapStep checks, hides the
	 * progress bar found under the image's grandparent and installs a click that opens
	 * ActionImgZoom. On failure it only hides the bar.
	 */
	public SimpleImageLoadingListener loadingListenerViewPager_Snap = new SimpleImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
			if(view!=null && view.getParent()!=null ){
				
				ProgressBar progressBar = (ProgressBar) 
						( (View) (view.getParent().getParent() )).findViewById(R.id.game_detail_item_progress);
				if(progressBar != null){
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		}
		@Override
		public void onLoadingComplete(String imageUri, final View view,final   Bitmap loadedImage) {
			if(view!=null && view.getParent()!=null ){
				((RemoteImageView)view) .isLoadBitmapToImageView = true;
				
				ProgressBar progressBar = (ProgressBar) 
						( (View) (view.getParent().getParent() )).findViewById(R.id.game_detail_item_progress);
				if(progressBar != null){
					progressBar.setVisibility(View.INVISIBLE);
				}
				
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Zooms only when the image lies fully inside the screen width, so a
						// neighbouring page showing at the edge does not open.
						Rect r = new Rect();
						view.getGlobalVisibleRect(r);
						//完全在屏幕在才执行
						if(r.left >0 && r.right < SysApplication.getInstance().getScreenWidth()){
							
							if(v.getTag() !=null ){
								String src = ((Pics)v.getTag()).picUrl;
								
								// Bitmap size from this load, passed to the zoom together with the
								// image's screen position.
								int bitW = loadedImage.getWidth();
								int bitH = loadedImage.getHeight();
								int[] local = new int[2];
								view.getLocationOnScreen(local);
								actionImgZoom = new ActionImgZoom(activity, (ImageView) view, src
										, bitW, bitH, local[1], local[0]);
								actionImgZoom.show();
							}
							
							
						}
					}
				});
			}
		}
	}	;
	/**
	 * Hides the progress bar under the image's grandparent whether the load succeeded or failed.
	 */
	public SimpleImageLoadingListener loadingListenerViewPager_GridView = new SimpleImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			ProgressBar progressBar = (ProgressBar) 
					( (View) (view.getParent().getParent() )).findViewById(R.id.game_detail_item_progress);	
			if(progressBar != null){
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ProgressBar progressBar = (ProgressBar) 
					( (View) (view.getParent().getParent() )).findViewById(R.id.game_detail_item_progress);	
			if(progressBar != null){
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}	;
	
	ImageLoadingProgressListener imageLoadingProgressListener = new ImageLoadingProgressListener() {
		@Override
		public void onProgressUpdate(String imageUri, View view, int current,
				int total) {
			
			ProgressBar progressBar = (ProgressBar) 
					( (View) (view.getParent().getParent() )).findViewById(R.id.game_detail_item_progress);
			// Percent of bytes read: 512 of 2048 gives 25. The bar stays visible until current
			// reaches total.
			progressBar.setProgress((int) (current * 100.00 / total));
			if(current<total){
				progressBar.setVisibility(View.VISIBLE);
			}else{
				progressBar.setVisibility(View.INVISIBLE);
			}
			
			L.d(TAG, "total:"+current+"/"+total+"==>");
			
			// In grid mode the group is redrawn on each update.
			if(status==STATUS_GRIDVIEW){
				StepScrollViewGroup.this.invalidate();
			}
		}
	};

	/**
	 * Message handler that animates child index from a third of its size back to full size over
	 * 5000 ms, starting from a column offset of childWidth per column and a row offset of
	 * childWidth*2.2 per row. It overwrites the shared leftIndex and topIndex.
	 */
	class HandleAmin extends Handler {
		int index;
		int curScreenPos;
		int childWidth;

		public HandleAmin(Looper looper) {
			super(looper);
		}

		public HandleAmin(int index, int curScreenPos, int childWidth) {
			this.index = index;
			this.curScreenPos = curScreenPos;
			this.childWidth = childWidth;
		}

		@Override
		public void handleMessage(Message msg) {
			View childView = getChildAt(index);
			leftIndex = index % 3;
			topIndex = index / 3;
			childView.getMeasuredWidth();
			AnimationSet s = new AnimationSet(true);
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.33f, 1, 0.33f,
					1, 0, 0);
			s.addAnimation(scaleAnimation);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					curScreenPos + childWidth * leftIndex - childView.getLeft(),
					0,
					(int) (childWidth * topIndex * 2.2) - childView.getTop(),
					0);
			L.d(TAG, "TranslateAnimation==>" + childView.getLeft() + "=>"
					+ (curScreenPos + childWidth * leftIndex) + "=>"
					+ (childView.getLeft() - (curScreenPos + childWidth * leftIndex)));
			s.addAnimation(translateAnimation);
			s.setDuration(5000);
			s.setFillAfter(true);
			childView.startAnimation(s);
		}
	}

	/**
	 * Runnable form of the same animation, using the shared interpolator and 500 ms.
	 */
	class HandleAmin2 implements Runnable {
		int index;
		int curScreenPos;
		int childWidth;

		public HandleAmin2(Looper looper) {
		}

		public HandleAmin2(int index, int curScreenPos, int childWidth) {
			this.index = index;
			this.curScreenPos = curScreenPos;
			this.childWidth = childWidth;
		}

		@Override
		public void run() {
			View childView = getChildAt(index);
			leftIndex = index % 3;
			topIndex = index / 3;
			childView.getMeasuredWidth();
			AnimationSet s = new AnimationSet(true);
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.33f, 1, 0.33f,
					1, 0, 0);
			scaleAnimation.setInterpolator(interpolator);
			s.addAnimation(scaleAnimation);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					curScreenPos + childWidth * leftIndex - childView.getLeft(),
					0,
					(int) (childWidth * topIndex * 2.2) - childView.getTop(),
					0);
			translateAnimation.setInterpolator(interpolator);
			L.d(TAG, "TranslateAnimation==>" + childView.getLeft() + "=>"
					+ (curScreenPos + childWidth * leftIndex) + "=>"
					+ (childView.getLeft() - (curScreenPos + childWidth * leftIndex)));
			s.addAnimation(translateAnimation);
			s.setDuration(500);
			s.setFillAfter(true);
			childView.startAnimation(s);
		}
	}

	/**
	 * Shows or hides the static avatar view for the two message codes from Constant and ignores
	 * other codes; without a Looper argument it binds to the creating thread's looper.
	 */
	public class HeadimgHandler extends Handler{
		public HeadimgHandler() {
		}

		public HeadimgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==Constant.handler_msg_showHeadImg){
				if(headIV !=null){
					headIV.setVisibility(View.VISIBLE);
				}
			}else if(msg.what==Constant.handler_msg_hidenHeadImg){
				if(headIV !=null){
					headIV.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * First category of the loaded game, or null; it filters the related-games request.
	 */
	GameCategoryData category;
	
	public void showReferPlay() {
		// The related-games request is sent at most once per load. A failed reply does not
		// retry it.
		if (!isLoadedReferFromHttp) {
			isLoadedReferFromHttp = true;
			/**
			 * 加载同类游戏列表
			 */
			Map<String, String> postDate = new HashMap<String, String>();
			// Asks for the first page of three games, filtered by category id when one was parsed;
			// the reply reaches handler with code 9101.
			postDate.put("pageSize", "3");
			postDate.put("pageNumber", "1");
			if(category!=null){
				postDate.put("categoryType" ,category.categoryId+"" );
			}
			SysApplication.httpHelper.getHtmlByThread(
					Href.getGameTutorials(),
					postDate, true, "utf-8", handler,
					9101);
		}
	}
	/**
	 * Set when the request goes out and reset only by load.
	 */
	private boolean isLoadedReferFromHttp = false;
	private LinearLayout game_detail_refer_play_wrap;
	private RemoteImageView game_detail_refer_play1;
	private RemoteImageView game_detail_refer_play2;
	private RemoteImageView game_detail_refer_play3;
	
	/**
	 * Time in ms of the last accepted avatar tap; 0 before any.
	 */
	private long curentClick;
	/**
	 * Created with the looper of the thread that constructs this view, so replies are handled on
	 * that thread.
	 */
	private Handler handler = new MyHandler();
	
	/**
	 * Measures the intro page with unspecified specs and lays it out at its current bounds.
	 * onLayout here never positions children, so changed text would not be laid out otherwise.
	 */
	private void refreshFirstView(){
		View firstView = getChildAt(0);
		firstView.measure(0, 0);
		firstView.layout(firstView.getLeft(), firstView.getTop()
				, firstView.getRight(), firstView.getBottom());
	}
	/**
	 * Same as refreshFirstView for the closing page.
	 */
	private void refreshLastView(){
		View lastView = getChildAt(getChildCount()-1);
		lastView.measure(0, 0);
		lastView.layout(lastView.getLeft(), lastView.getTop()
				, lastView.getRight(), lastView.getBottom());
	}
	
	public void setFanNum(int num){
		if(game_detail_item_lase_likeNum_tx != null){
			
			game_detail_item_lase_likeNum_tx.setText(num+"次");
			refreshLastView();
		}
	}
	/**
	 * Updates both share counters, guarded on the intro one only, which load sets when data is
	 * present; only the intro page is laid out again.
	 */
	public void setShareNum(int num){
		if(game_detail_item_first_share != null){
			game_detail_item_first_share.setText(num+"次");
			game_detail_item_last_share.setText(num+"次");
			refreshFirstView();
		}
	}
	
	/**
	 * Makes the comment count visible even where load hid it for zero.
	 */
	public void setCmtNum(int num){
		if(game_detail_item_last_comment != null){
			game_detail_item_last_comment.setVisibility(View.VISIBLE);
			game_detail_item_last_comment.setText(String.valueOf(num)+"次");
			refreshLastView();
		}
	}
	
	/**
	 * Handles the related-games reply. A null body or a non-zero errcode (a missing one reads as
	 * -11111111) leaves the closing page as it is. Otherwise up to three entries fill the slots in
	 * order, each tagged with its data and loaded at the 200 size, and the wrapper is shown; with
	 * two entries the third slot keeps what it held.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			final String res = (String) msg.obj;
			switch (msg.what) {
			case 9101:
				L.d("ScrollLayout", "game_detail_refer_play1【返回值】：==>"+msg.obj);
				
				if(res == null){
					L.e(TAG, "msg.obj为空");
					return;
				}
				int errcode = JSONUtils.getInt(res,
						"errcode", -11111111);

				if (errcode == 0) {
					JSONArray list = 
							JSONUtils.getJSONArray(res, "list", null);
					

					if (list != null && list.length() > 0) {
						List<GameTutorialsData> listD = GameTutorialsData.getGameTutorialsDataList(list);
						if(listD!=null && game_detail_refer_play1!=null){
							
							if(listD.size() >0){
								game_detail_refer_play1.setTag(listD.get(0));
								ImageLoader.getInstance()
										.displayImage(Href.getImg200(listD.get(0).coverImage),
												game_detail_refer_play1, UilConfig.options_GameStep, UilConfig.loadingListener);
								
							}
							
							if(listD.size() >1){
								game_detail_refer_play2.setTag(listD.get(1));
								ImageLoader.getInstance()
										.displayImage(Href.getImg200(listD.get(1).coverImage),
												game_detail_refer_play2, UilConfig.options_GameStep, UilConfig.loadingListener);
							}
							if(listD.size() >2){
								game_detail_refer_play3.setTag(listD.get(2));
								ImageLoader.getInstance()
										.displayImage(Href.getImg200(listD.get(2).coverImage),
												game_detail_refer_play3, UilConfig.options_GameStep, UilConfig.loadingListener);
							}
							
							game_detail_refer_play_wrap.setVisibility(View.VISIBLE);
						}
					}
					
				}
				break;
			}
	}
	}
	
}
