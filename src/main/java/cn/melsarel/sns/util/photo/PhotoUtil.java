package cn.melsarel.sns.util.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Image-file helpers: the app's photo folder, EXIF rotation, bounded decoding, compression and
 * saving. New files go into the photo folder ("melsarel" on the external storage, where the
 * camera screens also write their shots).
 */
public class PhotoUtil {

	/**
	 * Bound of the long side of a compressed upload copy.
	 */
	private static final int COMPRESS_MAX_SIDE = 1280;
	private static final int COMPRESS_QUALITY = 80;

	private PhotoUtil() {
	}

	private static String getPhotoDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "melsarel" + File.separator;
	}

	/**
	 * Creates the photo folder if it does not exist.
	 */
	public static void createDir() {
		File dir = new File(getPhotoDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * The clockwise rotation (0, 90, 180 or 270) that the file's EXIF orientation asks for;
	 * 0 when there is none or it cannot be read.
	 */
	public static int getImageDigree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A copy fit for upload: at most 1280 pixels on the long side, turned by degree, saved as
	 * JPEG into the photo folder. Returns the new file's path, or null when the source cannot
	 * be decoded or saved.
	 */
	public static String compressImage(String path, int degree) {
		return compressImage(path, degree, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
	}

	/**
	 * Like compressImage(path, degree) but bounded by maxWidth x maxHeight (a bound of 0 or
	 * less means no bound on that side).
	 */
	public static String compressImage(String path, int degree, int maxWidth, int maxHeight) {
		Bitmap bitmap = createBitmap(path, maxWidth, maxHeight);
		if (bitmap == null) {
			return null;
		}
		bitmap = rotate(bitmap, degree);
		createDir();
		String newPath = getPhotoDir() + "compress_" + UUID.randomUUID().toString() + ".jpg";
		try {
			save(newPath, bitmap, Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return newPath;
	}

	/**
	 * Decodes the file so that it fits in width x height (keeping its proportions; it is never
	 * enlarged). A bound of 0 or less means no bound on that side. Returns null when the file
	 * cannot be decoded.
	 */
	public static Bitmap createBitmap(String path, int width, int height) {
		int maxW = width > 0 ? width : Integer.MAX_VALUE;
		int maxH = height > 0 ? height : Integer.MAX_VALUE;
		Bitmap bitmap = decodeSampled(path, maxW, maxH);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
		if (scale < 1f) {
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * A preview decode of at most 200 x 200 pixels; null when the file cannot be decoded.
	 */
	public static Bitmap getBitmapByCompressSizeFor200(String path) {
		return createBitmap(path, 200, 200);
	}

	/**
	 * A thumbnail of exactly width x height, centre-cropped from the file; null when the file
	 * cannot be decoded.
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, width, height);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Decodes the file at the largest power-of-two sampling whose image still covers maxW x maxH;
	 * null when there is no file or it cannot be decoded.
	 */
	private static Bitmap decodeSampled(String path, int maxW, int maxH) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Writes the bitmap to path as JPEG (quality 100), creating missing folders. Errors are
	 * only logged.
	 */
	public static void saveToLocal(String path, Bitmap bitmap) {
		try {
			save(path, bitmap, Bitmap.CompressFormat.JPEG, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap to path as PNG, creating missing folders. Errors are only logged.
	 */
	public static void saveToLocalPng(String path, Bitmap bitmap) {
		try {
			save(path, bitmap, Bitmap.CompressFormat.PNG, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as a new PNG file in the photo folder and returns its path, or null
	 * when it cannot be written.
	 */
	public static String saveToLocalPNG(Bitmap bitmap) {
		createDir();
		String path = getPhotoDir() + UUID.randomUUID().toString() + ".png";
		try {
			save(path, bitmap, Bitmap.CompressFormat.PNG, 100);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}

	private static Bitmap rotate(Bitmap bitmap, int degree) {
		if (degree % 360 == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	private static void save(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			if (!bitmap.compress(format, quality, out)) {
				throw new IOException("Bitmap.compress failed for " + path);
			}
		} finally {
			out.close();
		}
	}
}
