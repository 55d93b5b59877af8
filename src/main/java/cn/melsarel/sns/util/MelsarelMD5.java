package cn.melsarel.sns.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Disk-cache file names for Universal Image Loader: the MD5 hex of the image URI.
 */
public class MelsarelMD5 implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return MD5.MD5Encode(imageUri);
	}
}
