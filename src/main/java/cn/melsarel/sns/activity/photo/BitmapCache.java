package cn.melsarel.sns.activity.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.melsarel.sns.util.L;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads grid thumbnails off the UI thread and keeps them in a soft-reference cache keyed by the
 * image path. The thumbnail file is used when there is one; otherwise the image itself is decoded
 * at a reduced size. The result is handed to the ImageCallback on the UI thread with the image
 * path as params[0], so the callback can check that the view still shows that image.
 */
public class BitmapCache {
	final String TAG = "BitmapCache";
	/** longest side of a decoded thumbnail */
	private static final int THUMB_SIZE = 256;

	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private static ExecutorService executor = Executors.newFixedThreadPool(2);

	public BitmapCache() {
	}

	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback, final Activity act) {
		if (thumbPath == null && sourcePath == null) {
			L.e(TAG, "no paths pass in");
			return;
		}
		final String path = sourcePath != null ? sourcePath : thumbPath;
		Bitmap cached = null;
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(path);
			if (ref != null) {
				cached = ref.get();
			}
		}
		if (cached != null) {
			callback.imageLoad(iv, cached, sourcePath);
			return;
		}
		iv.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				if (thumbPath != null) {
					bmp = BitmapFactory.decodeFile(thumbPath);
				}
				if (bmp == null && sourcePath != null) {
					bmp = decodeScaled(sourcePath);
				}
				if (bmp != null) {
					synchronized (imageCache) {
						imageCache.put(path, new SoftReference<Bitmap>(bmp));
					}
				}
				final Bitmap result = bmp;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(iv, result, sourcePath);
					}
				});
			}
		});
	}

	private Bitmap decodeScaled(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}
}
