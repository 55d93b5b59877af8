package cn.melsarel.sns.activity.gamedetail2;

import android.graphics.Bitmap;

/**
 * Fast approximate Gaussian blur: three passes of a sliding-window box blur, each pass running
 * along the rows and then along the columns, on all four ARGB channels.
 */
public class FastBlur {

	private static final int PASSES = 3;

	private FastBlur() {
	}

	/**
	 * Blurs with the given radius in pixels. With canReuseInBitmap and a mutable bitmap the
	 * pixels are written back into it; otherwise a blurred copy is returned and the source is
	 * left alone. A radius below 1 blurs nothing.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
			bitmap = sentBitmap.copy(config, true);
		}
		if (radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);

		int[] tmp = new int[Math.max(w, h)];
		for (int pass = 0; pass < PASSES; pass++) {
			for (int y = 0; y < h; y++) {
				blurLine(pix, y * w, 1, w, radius, tmp);
			}
			for (int x = 0; x < w; x++) {
				blurLine(pix, x, w, h, radius, tmp);
			}
		}

		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Box-blurs one row or column in place: len pixels starting at offset, step apart. Each
	 * output pixel is the mean of the 2*radius+1 pixels around it, with the edge pixels
	 * repeated beyond the ends.
	 */
	private static void blurLine(int[] pix, int offset, int step, int len, int radius, int[] tmp) {
		for (int i = 0; i < len; i++) {
			tmp[i] = pix[offset + i * step];
		}
		int window = radius * 2 + 1;
		long sa = 0, sr = 0, sg = 0, sb = 0;
		// Window for position 0: indexes -radius..radius, clamped to the line.
		for (int k = -radius; k <= radius; k++) {
			int c = tmp[clamp(k, len)];
			sa += (c >>> 24);
			sr += (c >> 16) & 0xff;
			sg += (c >> 8) & 0xff;
			sb += c & 0xff;
		}
		for (int i = 0; i < len; i++) {
			pix[offset + i * step] = ((int) (sa / window) << 24) | ((int) (sr / window) << 16)
					| ((int) (sg / window) << 8) | (int) (sb / window);
			// Slide the window one pixel on: drop i-radius, add i+radius+1.
			int out = tmp[clamp(i - radius, len)];
			int in = tmp[clamp(i + radius + 1, len)];
			sa += (in >>> 24) - (out >>> 24);
			sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			sb += (in & 0xff) - (out & 0xff);
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
