/*
 * An ImageView that hands its touch handling and image matrix to a PhotoViewAttacher built in its
 * constructor. The view itself always draws with ScaleType.MATRIX, while the scale type a caller
 * asks for is kept by the attacher and turned into a base matrix. Each setImage call asks the
 * attacher to recompute that base matrix and drop any zoom, and detaching from the window
 * unregisters the attacher's layout listener.
 */
package cn.melsarel.sns.module.imagesbrowserz.views.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可以双指缩放、双击放大、拖动的ImageView，手势由PhotoViewAttacher处理
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	/**
	 * Holds a scale type requested before mAttacher exists: the ImageView super constructor can
	 * call setScaleType while mAttacher is still null, so the value waits here until the attacher
	 * is built.
	 */
	private ScaleType mPendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// super is called directly because this class's own setScaleType forwards to the attacher
		// instead of changing how the view draws.
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);

		// A scale type set by the super constructor (XML) is applied now.
		if (null != mPendingScaleType) {
			setScaleType(mPendingScaleType);
			mPendingScaleType = null;
		}
	}

	/**
	 * 当前的缩放比例（1为刚好显示完整）
	 */
	public float getScale() {
		return mAttacher.getScale();
	}

	/**
	 * 以(focalX, focalY)为中心缩放到scale
	 */
	public void zoomTo(float scale, float focalX, float focalY) {
		mAttacher.zoomTo(scale, focalX, focalY);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public ScaleType getScaleType() {
		// The super constructor can reach this before mAttacher is assigned, so the ImageView's
		// own value is returned then.
		if (null == mAttacher) {
			return super.getScaleType();
		}
		return mAttacher.getScaleType();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (null != mAttacher) {
			mAttacher.setScaleType(scaleType);
		} else {
			mPendingScaleType = scaleType;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor can set a drawable from XML before the attacher exists, hence
		// the null check; update() fits the new drawable and resets zoom to the base fit.
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// mAttacher is always set by the constructor, so no null check is needed here.
		mAttacher.cleanup();
		super.onDetachedFromWindow();
	}
}
