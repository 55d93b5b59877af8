/*
 * One image entry: id, thumbnail and full paths, date, selection flag.
 */
package cn.melsarel.sns.activity.photo;

public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected =false;
	public long imageDate;
}
