/*
 * Shared Universal Image Loader display presets, plus one loading listener. The presets differ in
 * placeholder drawables, disk and memory caching, scaling mode and displayer. All of them decode
 * to RGB_565, which uses 2 bytes per pixel instead of 4 and drops alpha. The listener marks a
 * RemoteImageView once its bitmap has loaded.
 */
package cn.melsarel.sns.config;

import android.graphics.Bitmap;
import android.view.View;

import cn.melsarel.sns.R;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class UilConfig {
	
	/**
	 * Avatar preset. An empty URI and a failed load show different drawables. IN_SAMPLE_INT
	 * shrinks the image by a whole-number factor, and RoundedBitmapDisplayer rounds corners with a
	 * 100-pixel radius.
	 */
	public static DisplayImageOptions optionsForHeadImg = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_people_min1) //地址为空时显示的图片
	.showImageOnFail(R.drawable.icon_people_min2)
	.cacheOnDisc(true) //cache on disk
	.cacheInMemory(true) //cache in memory
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new RoundedBitmapDisplayer(100))
	.build();
	
	/**
	 * This is left as a Builder, so callers can add options and call build(). Builder setters
	 * change this one static instance, so any option a caller sets is carried into every later
	 * build from it. EXACTLY_STRETCHED scales images up as well as down to the view size.
	 */
	public static DisplayImageOptions.Builder builerForHeadImg = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_people_min2) //地址为空时显示的图片
	.showImageOnFail(R.drawable.icon_people_min2)
	.cacheOnDisc(true) //cache on disk
	.cacheInMemory(true) //cache in memory
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new RoundedBitmapDisplayer(100));

	
	/**
	 * Memory caching is off, so each display of these images decodes again from disk cache or
	 * network instead of reusing a bitmap held in memory.
	 */
	public static DisplayImageOptions optionsForNormalImg = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_img_fail2) //地址为空时显示的图片
	.showImageOnFail(R.drawable.icon_img_fail2)
	.cacheOnDisk(true) //cache on disk
	.cacheInMemory(false) //not cache in memory
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	/**
	 * Game-step images fade in over 300 ms. Memory caching is not set here, so it stays at the
	 * builder's default. EXACTLY scales each image down to the target size.
	 */
	public static DisplayImageOptions options_GameStep = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_img_fail2) //地址为空时显示的图片
	.showImageOnFail(R.drawable.icon_img_fail2)
	.cacheOnDisk(true) //cache on disk
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(300))
	.build();
	
	/** ListView Image loading displayer */
	public static DisplayImageOptions options_list = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_img_fail2) //地址为空时显示的图片
	.showImageOnFail(R.drawable.icon_img_fail2)
	.cacheOnDisk(true) //cache on disk
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	/**
	 * Identical to options_list except that decoded bitmaps are also kept in the memory cache.
	 */
	public static DisplayImageOptions options_listView = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_img_fail2) //地址为空时显示的图片
	.showImageOnFail(R.drawable.icon_img_fail2)
	.cacheOnDisk(true) //cache on disk
	.cacheInMemory(true) //cache in memory
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	/**
	 * One listener instance is shared by every caller, so it must hold no per-image state.
	 */
	public static SimpleImageLoadingListener loadingListener=new SimpleImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			FailReason.FailType type=failReason.getType();//IO_ERROR,DECODING_ERROR,NETWORK_DENIED,OUT_OF_MEMORY,UNKNOWN
			switch (type) {
			case IO_ERROR:
				break;

			case DECODING_ERROR:
				break;
			case NETWORK_DENIED:	
				break;
			default:
				break;
			} 
		}
		
		// Only RemoteImageView targets get the flag; other views are ignored. Nothing here clears
		// the flag, so a view reused for another image keeps it true.
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if(view!=null && view instanceof RemoteImageView){
				((RemoteImageView)view).isLoadBitmapToImageView=true;
			}
		}
	};
}
