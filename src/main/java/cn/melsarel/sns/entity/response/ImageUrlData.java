/*
 * Plain data holder for an image URL with caption, size and reference id.
 */
package cn.melsarel.sns.entity.response;

public class ImageUrlData {
	public String url;
	public String text;
	public int width;
	public int height;
	public int referId; 
}
