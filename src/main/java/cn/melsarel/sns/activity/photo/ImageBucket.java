package cn.melsarel.sns.activity.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * One album (media bucket) of the device: its name and its images, filled by AlbumHelper.
 */
public class ImageBucket {
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();

	public String getBucketName() {
		return bucketName;
	}

	public List<ImageItem> getImageList() {
		return imageList;
	}
}
