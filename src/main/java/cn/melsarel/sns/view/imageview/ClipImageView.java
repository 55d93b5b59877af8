/*
 * Shows a bitmap through an image matrix that the user can drag and pinch-zoom, keeping the image
 * always covering a square frame that matches the one ClipView draws; clip() then renders what
 * lies inside that frame into a new square bitmap. initMatrix fits and centres the image once per
 * new bitmap or changed layout, guarded by mInitialized. onScale and onTouchEvent both change the
 * shared mMatrix, call checkBorder to pull any uncovered edge back over the frame, and then push
 * the result with setImageMatrix. updateFrame recomputes the frame from the current view size
 * before fitting and before clipping.
 */
package cn.melsarel.sns.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪头像用的ImageView：图片可以拖动、双指缩放，始终盖满ClipView画出的正方形取景框，
 * clip()返回取景框内的图片
 */
public class ClipImageView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener {

	/** 最大放大倍数（相对于刚好盖满取景框的比例） */
	private static final float MAX_SCALE = 4.0f;

	/**
	 * Holds the whole image position and zoom; every gesture edits this one instance and then
	 * pushes it with setImageMatrix.
	 */
	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale so no array is allocated per gesture event.
	 */
	private final float[] mMatrixValues = new float[9];
	/**
	 * Frame square in view coordinates, filled only by updateFrame.
	 */
	private final RectF mFrame = new RectF();
	private ScaleGestureDetector mScaleDetector;

	/** 刚好盖满取景框的缩放比例 */
	private float mMinScale = 1.0f;
	/**
	 * Set once the image has been fitted; cleared by a new bitmap or a changed layout so the next
	 * initMatrix fits again.
	 */
	private boolean mInitialized;
	private float mLastX;
	private float mLastY;
	/**
	 * Pointer count of the previous touch event; when it differs the drag anchor is reset, so
	 * adding or lifting a finger does not make the image jump.
	 */
	private int mLastPointerCount;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix instead
		// of its own scaling.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mInitialized = false;
		// If the view has no size yet, initMatrix returns without setting the flag and the fit
		// happens in the next onLayout.
		initMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a real size change forces a refit; otherwise initMatrix returns at once after the
		// first fit, so the user's zoom and position survive ordinary layout passes.
		if (changed) {
			mInitialized = false;
		}
		initMatrix();
	}

	/**
	 * 取景框：左右各留ClipView.BORDERDISTANCE，上下居中的正方形（与ClipView画的一致）
	 */
	private void updateFrame() {
		int width = getWidth();
		int height = getHeight();
		// For a 720 by 1280 view and border distance b, the side is 720 - 2b and top is (1280 -
		// side) / 2, so the square is centred vertically.
		float borderLength = width - ClipView.BORDERDISTANCE * 2;
		float top = (height - borderLength) / 2;
		mFrame.set(ClipView.BORDERDISTANCE, top, ClipView.BORDERDISTANCE + borderLength,
				top + borderLength);
	}

	/**
	 * 图片缩放到刚好盖满取景框，并居中
	 */
	private void initMatrix() {
		Drawable d = getDrawable();
		// Returning here leaves mInitialized false, so a later call retries once a drawable and a
		// size exist.
		if (mInitialized || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Drawables without an intrinsic size report -1, which cannot be scaled to the frame.
		if (dw <= 0 || dh <= 0) {
			return;
		}
		updateFrame();

		// The larger ratio makes both sides cover the frame: a 1200 by 800 image on a 600 frame
		// gives max(0.5, 0.75) = 0.75, so 900 by 600, with the width overflowing.
		mMinScale = Math.max(mFrame.width() / dw, mFrame.height() / dh);
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		// Centring in the view also centres on the frame, since the frame has equal side borders
		// and is vertically centred.
		mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2,
				(getHeight() - dh * mMinScale) / 2);
		setImageMatrix(mMatrix);
		mInitialized = true;
	}

	/**
	 * Only uniform scales and translations are applied to mMatrix, so MSCALE_X alone is the
	 * current zoom.
	 */
	private float getScale() {
		mMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Maps the drawable bounds through mMatrix to get the image rectangle in view coordinates;
	 * with no drawable the rectangle stays empty.
	 */
	private RectF getMatrixRectF() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(rect);
		}
		return rect;
	}

	/**
	 * 移动图片使它不露出取景框
	 */
	private void checkBorder() {
		// The image is never smaller than the frame, so moving one edge onto the frame cannot
		// uncover the opposite one; e.g. rect.left 80 against frame.left 50 gives deltaX -30. The
		// caller must still call setImageMatrix.
		RectF rect = getMatrixRectF();
		float deltaX = 0;
		float deltaY = 0;
		if (rect.left > mFrame.left) {
			deltaX = mFrame.left - rect.left;
		} else if (rect.right < mFrame.right) {
			deltaX = mFrame.right - rect.right;
		}
		if (rect.top > mFrame.top) {
			deltaY = mFrame.top - rect.top;
		} else if (rect.bottom < mFrame.bottom) {
			deltaY = mFrame.bottom - rect.bottom;
		}
		mMatrix.postTranslate(deltaX, deltaY);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float factor = detector.getScaleFactor();
		// Keeps the scale between covering the frame and MAX_SCALE times that.
		if (scale * factor < mMinScale) {
			// At the minimum scale a pinch-in factor of 0.9 becomes 1.0, so the image stays
			// exactly covering the frame.
			factor = mMinScale / scale;
		} else if (scale * factor > mMinScale * MAX_SCALE) {
			factor = mMinScale * MAX_SCALE / scale;
		}
		// Scaling around the finger focus can pull an edge inside the frame, so checkBorder must
		// follow before the matrix is shown.
		mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		checkBorder();
		setImageMatrix(mMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the detector go on delivering onScale for this gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first; the same event then also drives the drag
		// below, so pinch and drag combine.
		mScaleDetector.onTouchEvent(event);

		// The drag follows the centre of all fingers.
		float x = 0;
		float y = 0;
		final int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		// Two fingers at (100, 200) and (300, 400) give a drag point of (200, 300).
		x = x / pointerCount;
		y = y / pointerCount;

		if (pointerCount != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
		}
		mLastPointerCount = pointerCount;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				// During a pinch the finger centre moves too, so the image both scales and follows
				// the fingers.
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBorder();
				setImageMatrix(mMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting to 0 makes the next ACTION_DOWN, with one pointer, count as a change and
			// re-anchor the drag.
			mLastPointerCount = 0;
			break;
		default:
			break;
		}
		// Consuming every event keeps the move events of the gesture coming to this view.
		return true;
	}

	/**
	 * 剪切取景框内的图片；没有图片时返回null
	 */
	public Bitmap clip() {
		Drawable d = getDrawable();
		// Only a BitmapDrawable gives a bitmap to draw from; a width of 0 means the view has not
		// been laid out.
		if (!(d instanceof BitmapDrawable) || getWidth() == 0) {
			return null;
		}
		Bitmap source = ((BitmapDrawable) d).getBitmap();
		if (source == null) {
			return null;
		}
		updateFrame();
		// The frame side is truncated to whole pixels for the output size.
		int size = (int) mFrame.width();
		if (size <= 0) {
			return null;
		}
		// Draws the image with its current matrix, shifted so the frame starts at 0,0.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Copying keeps the translation below from moving the image shown in the view.
		Matrix matrix = new Matrix(mMatrix);
		matrix.postTranslate(-mFrame.left, -mFrame.top);
		canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return bitmap;
	}
}
