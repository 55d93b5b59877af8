package cn.melsarel.sns.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns an image Uri from the gallery or a document picker into a file path.
 */
public class UriUtil {

	private UriUtil() {
	}

	/**
	 * Handles file:// Uris, content:// Uris of the media store and the document Uris of the
	 * external-storage, downloads and media providers. Returns null when the Uri is null or has
	 * no file behind it.
	 */
	public static String getImageAbsolutePath(Activity context, Uri imageUri) {
		if (context == null || imageUri == null)
			return null;
		if (DocumentsContract.isDocumentUri(context, imageUri)) {
			String authority = imageUri.getAuthority();
			String docId = DocumentsContract.getDocumentId(imageUri);
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				if (split.length < 2)
					return null;
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri == null)
					return null;
				return getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?",
						new String[] { split[1] });
			}
			return null;
		}
		String scheme = imageUri.getScheme();
		if ("content".equalsIgnoreCase(scheme)) {
			return getDataColumn(context, imageUri, null, null);
		} else if ("file".equalsIgnoreCase(scheme) || scheme == null) {
			return imageUri.getPath();
		}
		return null;
	}

	/**
	 * The _data column (the file path) of the first row the query returns, or null.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = MediaStore.Images.Media.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0)
					return cursor.getString(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
