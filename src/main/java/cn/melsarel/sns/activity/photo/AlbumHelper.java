/*
 * Builds the albums in two MediaStore passes. The first makes a map from image id to thumbnail
 * file. The second reads all images sorted by date added, newest first, groups the rows by bucket
 * id and attaches each image's thumbnail from the map. The LinkedHashMap keeps buckets in
 * first-seen order, which under this sort is the order of each bucket's newest image.
 */
package cn.melsarel.sns.activity.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.melsarel.sns.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's images from MediaStore and groups them into albums (buckets). Each image
 * gets its thumbnail path when MediaStore has one. Albums keep the order of their newest image;
 * images are newest first.
 */
public class AlbumHelper {
	final String TAG = "AlbumHelper";
	/**
	 * Each call queries it afresh, so nothing is cached between calls.
	 */
	private ContentResolver cr;

	public AlbumHelper(Context context) {
		this.cr = context.getContentResolver();
	}

	/**
	 * image id -> thumbnail path
	 */
	private HashMap<String, String> getThumbnails() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		// A null cursor yields an empty map, and images then get null thumbnail paths.
		if (cur == null) {
			return thumbnails;
		}
		try {
			int imageIdColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			while (cur.moveToNext()) {
				// The int id is turned into a string to match ids read with getString later, e.g.
				// 42 becomes "42"; if two thumbnails share an image id, the last row wins.
				thumbnails.put(String.valueOf(cur.getInt(imageIdColumn)), cur.getString(dataColumn));
			}
		} finally {
			cur.close();
		}
		return thumbnails;
	}

	public List<ImageBucket> getImagesBucketList() {
		HashMap<String, String> thumbnails = getThumbnails();
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cur != null) {
			try {
				int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
				int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
				int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
				while (cur.moveToNext()) {
					String path = cur.getString(dataColumn);
					// Rows without a file path are skipped and create no bucket.
					if (path == null) {
						continue;
					}
					String id = cur.getString(idColumn);
					String bucketId = cur.getString(bucketIdColumn);
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						// The name comes from the first, and so newest, row seen for the bucket.
						bucket.bucketName = cur.getString(bucketNameColumn);
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = path;
					item.thumbnailPath = thumbnails.get(id);
					item.imageDate = cur.getLong(dateColumn);
					bucket.imageList.add(item);
				}
			} finally {
				cur.close();
			}
		}
		L.d(TAG, "相册数量：" + buckets.size());
		// A copy of the values in insertion order; empty when the query finds nothing or returns a
		// null cursor.
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
