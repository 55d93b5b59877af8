/*
 * Adds pinch zoom, double-tap zoom steps, dragging and a tap callback to an ImageView by drawing
 * it through a matrix. The drawn matrix is mBaseMatrix, which fits the drawable into the view
 * according to mScaleType, followed by mSuppMatrix, which holds the user's zoom and pan; getScale
 * reads mSuppMatrix alone, so 1 means the base fit. onTouch feeds every event to a gesture
 * detector, a scale detector and handleDrag, and after each change checkMatrixBounds shifts
 * mSuppMatrix so the image is centred or fills the view. It also tells the parent when it may
 * intercept touches, so a pager scrolls only when the image is not zoomed or is at an edge. Layout
 * changes and new drawables rebuild the base matrix.
 */
package cn.melsarel.sns.module.imagesbrowserz.views.imagezoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给ImageView加上缩放、拖动、双击放大和单击回调的手势处理
 */
public class PhotoViewAttacher implements View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * These scales are relative to the base fit: with the defaults a double tap goes 1 -> 1.75 ->
	 * 3 -> 1.
	 */
	public static final float DEFAULT_MAX_SCALE = 3.0f;
	public static final float DEFAULT_MID_SCALE = 1.75f;
	public static final float DEFAULT_MIN_SCALE = 1.0f;
	/** 缩放动画时长 */
	private static final long ZOOM_DURATION = 200;

	/**
	 * 单击图片（或图片外的区域）时回调，x、y是触摸点在View中的坐标
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private ImageView mImageView;
	private ViewTreeObserver mViewTreeObserver;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	/**
	 * Fit of the drawable into the view, rebuilt only on a bounds change, a new drawable or a new
	 * scale type.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Scratch matrix reused by getDrawMatrix for the product base then supp, so drawing allocates
	 * nothing.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * User zoom and pan only, in view coordinates; it is cleared whenever the base matrix is
	 * rebuilt.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Shared buffer for getValues so getScale allocates nothing.
	 */
	private final float[] mMatrixValues = new float[9];

	private float mMinScale = DEFAULT_MIN_SCALE;
	private float mMidScale = DEFAULT_MID_SCALE;
	private float mMaxScale = DEFAULT_MAX_SCALE;

	/**
	 * View bounds seen at the last rebuild, compared in onGlobalLayout to skip layouts that did
	 * not move or resize the view.
	 */
	private int mIvTop, mIvRight, mIvBottom, mIvLeft;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private OnViewTapListener mViewTapListener;

	/**
	 * Drag state: average pointer position of the previous event, its pointer count, and whether
	 * the movement has passed the drag threshold.
	 */
	private float mLastTouchX;
	private float mLastTouchY;
	private int mLastPointerCount;
	private boolean mIsDragging;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);

		mViewTreeObserver = imageView.getViewTreeObserver();
		mViewTreeObserver.addOnGlobalLayoutListener(this);

		// A PhotoView already draws with MATRIX, and its setScaleType override would route this
		// call to the attacher; any other ImageView must be switched here or the image matrix is
		// not used for drawing.
		if (!(imageView instanceof PhotoView)) {
			imageView.setScaleType(ScaleType.MATRIX);
		}

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scaleFactor = detector.getScaleFactor();
						// A non-finite factor would corrupt mSuppMatrix for good, so such an event
						// is skipped.
						if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
							return false;
						}
						float scale = getScale();
						// Pinching stops at the maximum; zooming out may go a little under the
						// minimum and springs back on release.
						if ((scale < mMaxScale || scaleFactor < 1f)
								&& (scale > mMinScale * 0.75f || scaleFactor > 1f)) {
							// Scaling about the focus keeps the point between the fingers in
							// place. The limit test uses the scale before the step, so one step
							// can overshoot: with the defaults, at 2.9 a factor of 1.1 is still
							// applied and gives 3.19, after which growth is refused until the
							// fingers close again.
							mSuppMatrix.postScale(scaleFactor, scaleFactor,
									detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});

		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (null != mViewTapListener) {
							// x and y are view coordinates, so a tap on empty space around the
							// image is reported too.
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent ev) {
						// Double tap steps min -> mid -> max -> min.
						float scale = getScale();
						float x = ev.getX();
						float y = ev.getY();
						// A scale left under the minimum counts as below mid, so the next double
						// tap goes to 1.75.
						if (scale < mMidScale) {
							zoomTo(mMidScale, x, y);
						} else if (scale < mMaxScale) {
							zoomTo(mMaxScale, x, y);
						} else {
							zoomTo(mMinScale, x, y);
						}
						return true;
					}
				});
	}

	/**
	 * 释放，View从窗口移除时调用
	 */
	public void cleanup() {
		// Removing from a dead observer throws IllegalStateException, hence isAlive; clearing the
		// field makes a second cleanup do nothing.
		if (null != mViewTreeObserver && mViewTreeObserver.isAlive()) {
			mViewTreeObserver.removeGlobalOnLayoutListener(this);
		}
		mViewTreeObserver = null;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public ScaleType getScaleType() {
		return mScaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		// MATRIX is how the view itself draws; it is not a layout choice here.
		if (null != scaleType && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
			mScaleType = scaleType;
			update();
		}
	}

	/**
	 * 当前的缩放比例
	 */
	public float getScale() {
		// Only the X scale is read; every postScale in this class uses equal X and Y factors, so
		// it stands for both.
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 以(focalX, focalY)为中心，动画缩放到scale
	 */
	public void zoomTo(float scale, float focalX, float focalY) {
		// Targets outside the min to max range are dropped; the animation starts from the current
		// scale and runs on the UI thread through post.
		if (scale < mMinScale || scale > mMaxScale) {
			return;
		}
		mImageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
	}

	/**
	 * 图片换了以后重新计算
	 */
	public void update() {
		if (null == mImageView) {
			return;
		}
		// With no drawable, updateBaseMatrix keeps the old base matrix, and resetMatrix still
		// clears the user zoom.
		updateBaseMatrix(mImageView.getDrawable());
		resetMatrix();
	}

	@Override
	public void onGlobalLayout() {
		final int top = mImageView.getTop();
		final int right = mImageView.getRight();
		final int bottom = mImageView.getBottom();
		final int left = mImageView.getLeft();

		// Only a change of the view's bounds needs a new base matrix.
		if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight) {
			updateBaseMatrix(mImageView.getDrawable());
			mIvTop = top;
			mIvRight = right;
			mIvBottom = bottom;
			mIvLeft = left;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable the event is not consumed, so it can go to other handlers.
		if (null == mImageView.getDrawable()) {
			return false;
		}

		ViewParent parent = v.getParent();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// While zoomed in the pager may not take the touch away.
			if (null != parent) {
				// On down the parent is blocked only while zoomed in; at the minimum scale it may
				// take the gesture, and handleDrag can change this later in the same gesture.
				parent.requestDisallowInterceptTouchEvent(getScale() > mMinScale);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A pinch that ended under the minimum springs back, zooming about the centre of the
			// displayed image; getDisplayRect corrects the bounds before returning it.
			if (getScale() < mMinScale) {
				RectF rect = getDisplayRect();
				if (null != rect) {
					v.post(new AnimatedZoomRunnable(getScale(), mMinScale, rect.centerX(), rect.centerY()));
				}
			}
			break;
		default:
			break;
		}

		// Every event goes to all three handlers, and true is returned even when none reacted, so
		// the view keeps receiving the rest of the gesture.
		mGestureDetector.onTouchEvent(ev);
		mScaleDetector.onTouchEvent(ev);
		handleDrag(ev, parent);
		return true;
	}

	private void handleDrag(MotionEvent ev, ViewParent parent) {
		// Panning follows the average of all pointers: fingers at x 100 and 300 give 200.
		float x = 0, y = 0;
		final int pointerCount = ev.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += ev.getX(i);
			y += ev.getY(i);
		}
		x /= pointerCount;
		y /= pointerCount;

		// When a finger is added or lifted the average jumps (200 to 100 in the example above), so
		// the anchor is reset instead of panning by the jump.
		if (pointerCount != mLastPointerCount) {
			mLastTouchX = x;
			mLastTouchY = y;
			mIsDragging = false;
		}
		mLastPointerCount = pointerCount;

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			if (!mIsDragging) {
				// The distance is measured from the previous event's point, since the anchor is
				// updated after every move: dx 6 and dy 6 give about 8.49 pixels, which starts a
				// drag.
				mIsDragging = Math.sqrt((dx * dx) + (dy * dy)) >= 8;
			}
			// While a pinch is in progress the scale detector's focus moves the image, so panning
			// is skipped.
			if (mIsDragging && !mScaleDetector.isInProgress()) {
				mSuppMatrix.postTranslate(dx, dy);
				checkAndDisplayMatrix();

				// At the image's left or right edge the parent (a pager) may scroll.
				RectF rect = getDisplayRect();
				if (null != parent && null != rect && pointerCount == 1) {
					int viewWidth = mImageView.getWidth();
					// The parent may intercept when the image is no wider than the view, or when
					// the drag pulls away from an edge already shown: with a view 1080 wide and
					// the image from 0 to 2000, dx 5 (dragging right) counts as at the edge and
					// the pager can turn the page.
					boolean atEdge = rect.width() <= viewWidth
							|| (rect.left >= 0 && dx > 0)
							|| (rect.right <= viewWidth && dx < 0);
					parent.requestDisallowInterceptTouchEvent(!atEdge);
				}
			}
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared so the next gesture starts with a fresh anchor.
			mLastPointerCount = 0;
			mIsDragging = false;
			break;
		default:
			break;
		}
	}

	private RectF getDisplayRect() {
		// Bounds are corrected first, so the rect is already inside the limits; it is the shared
		// mDisplayRect and is overwritten by the next call.
		checkMatrixBounds();
		return getDisplayRect(getDrawMatrix());
	}

	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = mImageView.getDrawable();
		if (null != d) {
			// Mapping the intrinsic size through the matrix gives where the image sits in view
			// coordinates.
			mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(mDisplayRect);
			return mDisplayRect;
		}
		return null;
	}

	private Matrix getDrawMatrix() {
		// Base first, then supp: the user's zoom and pan act on the already fitted image, so a
		// base scale of 0.5 and a supp scale of 2 draw the drawable at its intrinsic size.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private void resetMatrix() {
		mSuppMatrix.reset();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * 图片小于View时居中，大于View时不留空白
	 */
	private void checkMatrixBounds() {
		// Only mSuppMatrix is changed; callers apply it with setImageMatrix afterwards.
		final RectF rect = getDisplayRect(getDrawMatrix());
		if (null == rect) {
			return;
		}

		final float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;

		final int viewHeight = mImageView.getHeight();
		// Example for a view 1000 high: an image 600 high with top 100 gets deltaY 200 - 100 = 100
		// and is centred; an image 1500 high with top 50 gets deltaY -50 so no gap shows above it.
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		final int viewWidth = mImageView.getWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}

		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 按缩放类型计算图片的基础矩阵
	 */
	private void updateBaseMatrix(Drawable d) {
		if (null == d) {
			return;
		}

		final float viewWidth = mImageView.getWidth();
		final float viewHeight = mImageView.getHeight();
		final int drawableWidth = d.getIntrinsicWidth();
		final int drawableHeight = d.getIntrinsicHeight();

		mBaseMatrix.reset();
		// The view has no size before its first layout; the base stays identity and onGlobalLayout
		// rebuilds once the bounds change.
		if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
			resetMatrix();
			return;
		}

		final float widthScale = viewWidth / drawableWidth;
		final float heightScale = viewHeight / drawableHeight;

		if (mScaleType == ScaleType.CENTER) {
			// CENTER does not scale; the image is centred at its intrinsic size.
			mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2F,
					(viewHeight - drawableHeight) / 2F);
		} else if (mScaleType == ScaleType.CENTER_CROP) {
			// For a view 1080 by 1920 and a drawable 540 by 540, widthScale is 2 and heightScale
			// about 3.56: CENTER_CROP uses 3.56 and fills the view, CENTER_INSIDE uses min(1, 2) =
			// 1 and never enlarges, and FIT_CENTER gives 2.
			float scale = Math.max(widthScale, heightScale);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
					(viewHeight - drawableHeight * scale) / 2F);
		} else if (mScaleType == ScaleType.CENTER_INSIDE) {
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
					(viewHeight - drawableHeight * scale) / 2F);
		} else {
			RectF mTempSrc = new RectF(0, 0, drawableWidth, drawableHeight);
			RectF mTempDst = new RectF(0, 0, viewWidth, viewHeight);
			switch (mScaleType) {
			case FIT_START:
				mBaseMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.START);
				break;
			case FIT_END:
				mBaseMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.END);
				break;
			case FIT_XY:
				mBaseMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.FILL);
				break;
			default:
				// FIT_CENTER, the default, lands here; MATRIX never reaches this point because
				// setScaleType refuses it.
				mBaseMatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.CENTER);
				break;
			}
		}

		resetMatrix();
	}

	/**
	 * 缩放动画
	 */
	private class AnimatedZoomRunnable implements Runnable {
		private final float mFocalX, mFocalY;
		private final long mStartTime;
		private final float mZoomStart, mZoomEnd;
		private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

		public AnimatedZoomRunnable(final float currentZoom, final float targetZoom,
				final float focalX, final float focalY) {
			mFocalX = focalX;
			mFocalY = focalY;
			mStartTime = SystemClock.uptimeMillis();
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
		}

		@Override
		public void run() {
			// t is the elapsed share of the 200 ms, capped at 1, then eased: after 100 ms it is
			// 0.5 and the accelerate-decelerate curve keeps it at 0.5.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			t = mInterpolator.getInterpolation(t);
			float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
			// postScale multiplies, so the step is relative: at a current scale of 1.2 and a
			// wanted 1.5 the factor is 1.25; checkMatrixBounds only translates, so getScale stays
			// in step.
			float deltaScale = scale / getScale();

			mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
			checkAndDisplayMatrix();

			// The runnable reposts itself until t reaches 1; the last frame lands exactly on
			// mZoomEnd.
			if (t < 1f) {
				Compat.postOnAnimation(mImageView, this);
			}
		}
	}
}
