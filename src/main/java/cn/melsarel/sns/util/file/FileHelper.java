package cn.melsarel.sns.util.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.util.MD5;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's file cache for downloaded images. A key (usually an image URL) is stored in the
 * target folder under the MD5 hex of the key: the folder and naming of Universal Image Loader's
 * disk cache (SysApplication.initImageLoader), so an image shown once is found here by its URL,
 * and a file written here under a URL is what the loader shows for it.
 */
public class FileHelper {

	private final String targetDir;

	/**
	 * The folder is the loader's own cache folder, Constant.cache_file_name. It is created here.
	 */
	public FileHelper(Context context) {
		File dir = StorageUtils.getOwnCacheDirectory(context, Constant.cache_file_name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		targetDir = dir.getAbsolutePath() + File.separator;
	}

	/**
	 * The cache folder, ending with a separator.
	 */
	public String getTargetDir() {
		return targetDir;
	}

	public String getLocalPath(String url) {
		return targetDir + MD5.MD5Encode(url);
	}

	public boolean isCached(String url) {
		return new File(getLocalPath(url)).isFile();
	}

	/**
	 * The cached image of the key, or null when none is stored or it cannot be decoded.
	 */
	public Bitmap getBitmap(String url) throws IOException {
		File file = new File(getLocalPath(url));
		if (!file.isFile()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Stores the bitmap under the key, replacing any earlier file: PNG when it has an alpha
	 * channel, otherwise JPEG at full quality. Returns the written file.
	 */
	public File putBitmap(String url, Bitmap bitmap) throws IOException {
		File dir = new File(targetDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(getLocalPath(url));
		File part = new File(file.getPath() + ".part"); // written beside, then renamed: a reader never sees half an image
		OutputStream out = new BufferedOutputStream(new FileOutputStream(part));
		try {
			if (bitmap.hasAlpha()) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
		} finally {
			out.close();
		}
		part.renameTo(file);
		return file;
	}

	/**
	 * The modification time of the key's file, or 0 when it is not cached.
	 */
	public Long getFileLastModified(String url) {
		File file = new File(getLocalPath(url));
		return file.isFile() ? file.lastModified() : 0L;
	}

	/**
	 * Deletes every file in the cache folder (sub-folders too); the folder itself stays.
	 */
	public void clearAllFile() {
		deleteChildren(new File(targetDir));
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				deleteChildren(f);
			}
			f.delete();
		}
	}
}
