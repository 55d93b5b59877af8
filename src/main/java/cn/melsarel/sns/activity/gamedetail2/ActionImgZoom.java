/*
 * Shows a tapped thumbnail full screen in a dialog, growing it out of the thumbnail's on-screen
 * rectangle and shrinking it back on close. The constructor or setData records the thumbnail's
 * size and position plus the real image size. show() computes the fitted target rectangle and
 * per-step increments, then posts the shared runnable, which moves the PhotoView's layout params
 * one step every 20 ms. The isBig flag picks growing or shrinking, and step counts frames for
 * both. A save button writes the image into the system gallery and asks the media scanner to index
 * it.
 */
package cn.melsarel.sns.activity.gamedetail2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.module.imagesbrowserz.views.imagezoom.PhotoView;
import cn.melsarel.sns.module.imagesbrowserz.views.imagezoom.PhotoViewAttacher;
import cn.melsarel.sns.util.L;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

/**
 * @Description:动态详情图片放大
 */
public class ActionImgZoom{
	
	private String TAG="ActionImgZoom";
	
	private Context context;

	private Dialog dialog;	
	private Window window;
	
	private WindowManager.LayoutParams lp;
	
	private LinearLayout dialogView;
	
	private PhotoView imageView;
	
	private LinearLayout.LayoutParams layoutParams;
	
	//被点击的控件在屏幕中的位置及宽高
	private float cropTop,cropLeft,cropW,cropH;
	
	//修正宽高及坐标
	private float fixW,fixH,fixTop,fixLeft;
	
	
	//放大步长
	private float stepW,stepH,stepLeft,stepTop;
	
	//状态栏高度
	private int statusH;
	
	/**
	 * Size of the area the image grows into; stays -1 until show() computes it from the screen
	 * size.
	 */
	private int showW=-1,showH=-1;

	//图片真实宽高
	private int bitW,bitH;
	
	private String imgPath;
	/**
	 * Hidden while the zoomed copy is on screen and made visible again when the shrink ends.
	 */
	private ImageView corpImg;
	
	/**
	 * Assigned only in show(), so setData needs show to have run first; dismiss acts only while
	 * the dialog is showing, which implies show ran.
	 */
	private  LinearLayout bottomMenu;
	
	
	
	/**
	 * 构造方法
	 * @param context 
	 * @param img 被点击的图片
	 * @param imgPath 显示大图地址
	 * @param imgW 大图宽度
	 * @param imgH 大图高度
	 * @param top 被点击的图片在屏幕中的上边距
	 * @param left 被点击的图片在屏幕中的左边距
	 */
	public ActionImgZoom(Context context,ImageView img,String imgPath,int imgW,int imgH,int top,int left){
		
		//设置布局展现到dialog上
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = (LinearLayout)inflater.inflate(R.layout.action_img_zoom_dialog, null);
		
		dialog = new Dialog(context, R.style.intput_dialog);//创建Dialog并设置样式主题
	    dialog.setContentView(dialogView);//把自定义的layout设置进dialog
	    
	    window = dialog.getWindow();
	    // Bottom gravity plus full screen width lets the dialog cover the screen, so screen
	    // coordinates map to margins by subtracting only the status bar height.
	    window.setGravity(Gravity.BOTTOM);
	    window.setWindowAnimations(R.style.zoomstyle);  //添加动画
	    
	    lp =window.getAttributes();//获取对话框当前的参数值
	    lp.width = SysApplication.getInstance().getScreenWidth();//设置宽度
	    
	    window.setAttributes(lp);
	    
	    
		imageView = (PhotoView)dialogView.findViewById(R.id.img_zoom_dialog_img);
		//加载图片
		ImageLoader.getInstance().displayImage(
				"file://"+SysApplication.fileHelper.getLocalPath(Href.getImg(imgPath)),
					imageView,
						UilConfig.optionsForNormalImg);

		//被点击的图片在屏幕中的位置及宽高
		cropW = img.getWidth();
		cropH = img.getHeight();

		cropTop=top;
		cropLeft=left; 
		
		bitH=imgH;
		bitW=imgW;
		
		
		this.imgPath = imgPath;
		this.context = context;
		// Subtracted from screen y coordinates to turn them into top margins inside the dialog.
		statusH = SysApplication.getInstance().getStatusHeight(context);
		
		corpImg = img;
		
		L.d(TAG,"statusH:"+statusH);
		L.d(TAG,"cropW:"+cropW);
		L.d(TAG,"cropH:"+cropH);
		L.d(TAG,"cropTop:"+cropTop);
		L.d(TAG,"cropLeft:"+cropLeft);
		L.d(TAG,"bitH:"+imgH);
		L.d(TAG,"bitW:"+imgW);
		
	    // Returning true for every key means the dialog never handles keys itself; back acts only
	    // on ACTION_UP, so one press starts one animated shrink instead of an instant close.
	    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
	            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
	            	L.d(TAG,"KEYCODE_BACK");
	               dismiss();
	            }
				return true;
			}
		});
	    
	    //第一层按钮事件绑定
	    dialogView.findViewById(R.id.image_browser_back).setOnClickListener(clickListener);
	    dialogView.findViewById(R.id.image_browser_save).setOnClickListener(clickListener);
	    
	    // Tapping the zoomed image closes it with the shrink animation.
	    imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				L.d(TAG, "onViewTap:"+x+" "+y);
				dismiss();
			}
		});
	    
	}

	
	/**
	 * 设置展示数据
	 * @param img 被点击的图片
	 * @param imgPath 显示大图地址
	 * @param imgW 大图宽度
	 * @param imgH 大图高度
	 * @param top 被点击的图片在屏幕中的上边距
	 * @param left 被点击的图片在屏幕中的左边距
	 */
	
	public void setData(ImageView img,String imgPath,int imgW,int imgH,int top,int left){
		//加载图片
		ImageLoader.getInstance().displayImage(
				"file://"+SysApplication.fileHelper.getLocalPath(Href.getImg(imgPath)),
					imageView,
						UilConfig.optionsForNormalImg);

		//被点击的图片在屏幕中的位置及宽高
		cropW = img.getWidth();
		cropH = img.getHeight();

		cropTop=top;
		cropLeft=left; 
		
		bitH=imgH;
		bitW=imgW;
		
		corpImg = img;
		
		L.d(TAG,"cropW:"+cropW);
		L.d(TAG,"cropH:"+cropH);
		L.d(TAG,"cropTop:"+cropTop);
		L.d(TAG,"cropLeft:"+cropLeft);
		L.d(TAG,"bitH:"+imgH);
		L.d(TAG,"bitW:"+imgW);
		
		// Restores the pre-animation look: menu hidden and background clear until the next grow
		// finishes.
		bottomMenu.setVisibility(View.INVISIBLE);
		dialogView.setBackgroundColor(Color.TRANSPARENT);
	}

	
	/**
	 * 显示图片放大的dialog
	 */
	public void show(){
		
		// step starts at 0 so the first frame draws exactly the thumbnail's rectangle.
		if(dialog!=null&&!dialog.isShowing()){
			step=0;
			
			dialog.show();
			
			bottomMenu = (LinearLayout)dialogView.findViewById(R.id.img_zoom_dialog_bottom);
			
			
			//开始放大处理
			
			//最终宽度
			showW = SysApplication.getInstance().getScreenWidth();
			//最终高度
			showH = SysApplication.getInstance().getScreenHeight()
						-SysApplication.getInstance().getDensityDpiInt()*55-statusH;
			
			LinearLayout layout = (LinearLayout)dialogView.findViewById(R.id.img_zoom_dialog_img_contianer);
			LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
			// Fixing the container to showH makes the fitted rectangle and the final snap use the
			// same area.
			containerParams.height=showH;
			
			//判断是放大宽度还是高度
			
			L.d(TAG,"showW:"+showW);
			L.d(TAG,"showH:"+showH);
			
			// Compares area and image aspect ratios; bitW and bitH must be positive. Example:
			// showW=1080, showH=1600, image 800x600 gives 1.48-0.75>0, so the width fills:
			// fixW=1080, fixH=810, fixLeft=0, fixTop=395+statusH. Equal ratios take the height
			// branch.
			if(showH*1.0/showW-bitH*1.0/bitW>0){
				//放大宽度
				fixW = showW;
				fixH = (float)(((bitH*1.0)/bitW)*fixW);
				fixLeft = 0;
				// statusH is added because fixTop, like cropTop, is a screen coordinate.
				fixTop = (float)((showH-fixH)/2.0)+statusH;
				
			}else{
				//放大高度
				fixH = showH;
				fixW = (float)(((bitW*1.0)/bitH)*fixH);
				fixLeft = (float)((showW-fixW)/2.0);
				// run() detects height-filled mode by this exact equality, and width-filled mode
				// by fixLeft being exactly 0.
				fixTop = statusH;
			}
			
			
			L.d(TAG,"fixW:"+fixW);
			L.d(TAG,"fixH:"+fixH);
			L.d(TAG,"fixLeft:"+fixLeft);
			L.d(TAG,"fixTop:"+fixTop);
			
			
			//开始视图
			layoutParams = new LinearLayout.LayoutParams((int)cropW,(int)cropH);
			
			layoutParams.leftMargin = (int) cropLeft;   //位置  
			// Starts the image over the thumbnail, converting its screen top into a dialog margin.
			layoutParams.topMargin =  (int) (cropTop-statusH);   //位置  

			imageView.setLayoutParams(layoutParams);
			
			//扩大步骤预算
			stepW = (float)((fixW-cropW)/8.0);
			// Each animation covers the distance in eighths. Example: cropLeft=100, fixLeft=0
			// gives stepLeft=-12.5, so leftMargin reaches 0 at step 8 and -12 at step 9, which
			// ends the grow.
			stepH = (float)((fixH-cropH)/8.0);
			stepLeft = (float)((fixLeft-cropLeft)/8.0);
			stepTop = (float)((fixTop-cropTop)/8.0);
			
			// CENTER_CROP lets the picture fill the changing box without letterboxing during the
			// animation.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			handler.post(runnable);//开始初始化动画
			
		 }
	}

	
	public void dismiss(){
		if(dialog!=null&&dialog.isShowing()){
			L.d(TAG, "getScale:"+imageView.getScale());
			// Resets pinch zoom so the shrink starts from the unzoomed fitted image.
			if(imageView.getScale()!=0){
				imageView.zoomTo(1.0f,0.0f, 0.0f);
			}
			bottomMenu.setVisibility(View.INVISIBLE);
			dialogView.setBackgroundColor(Color.TRANSPARENT);
			
			
			//销毁视图开始视图
			layoutParams.width = (int) fixW;
			layoutParams.height = (int) fixH;
			
			layoutParams.leftMargin = (int) fixLeft;   //位置  
			layoutParams.topMargin =  (int) (fixTop-statusH);   //位置  
			
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			isBig = false;
			// Starting at 1 skips a frame that would equal the rectangle just set.
			step = 1;
			
			handler.post(runnable);//开始缩小动画
		}
	}
	
	
	/**
	 * Created with the instance, so frames run on the looper of the thread that built this object.
	 */
	private Handler handler = new Handler();
	/**
	 * True at first; dismiss sets it false, switching the runnable to shrinking.
	 */
	private boolean isBig=true;
	private int step =1;
	/**
	 * Draws one frame per call from step and the step increments, then either reposts itself after
	 * 20 ms or finishes the animation.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if(isBig){
			
				if(step==1){
					// In a grow started by show(), step 1 is the second frame, so the thumbnail
					// hides only after the copy covers it.
					corpImg.setVisibility(View.INVISIBLE);
				}
				layoutParams.width = (int) (cropW+step*stepW);
				layoutParams.height = (int) (cropH+step*stepH);
				layoutParams.leftMargin = (int) (cropLeft+step*stepLeft);   //位置  
				layoutParams.topMargin =  (int) (cropTop-statusH+step*stepTop);   //位置  

				boolean isEnd = false;
				// The grow stops once the fitted axis overshoots its zero margin (leftMargin<0
				// when width-filled, topMargin<0 when height-filled) or passes the eighth step,
				// then snaps to the full display area with FIT_CENTER.
				if(fixLeft==0){
					if(layoutParams.leftMargin<0||step>8){
						isEnd=true;
					}
				}else{
					if(fixTop==statusH){
						if(layoutParams.topMargin<0||step>8){
							isEnd=true;
						}
					}
				}
				if(isEnd){
					//边界处理
					layoutParams.width = showW;
					layoutParams.height = showH;
					layoutParams.leftMargin = 0;   //位置  
					layoutParams.topMargin = 0; //位置  
					
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					bottomMenu.setVisibility(View.VISIBLE);
					dialogView.setBackgroundColor(Color.BLACK);
					
				}else{
					step++;
					imageView.setLayoutParams(layoutParams);
					// step grows by one per frame, so a grow of steps 0 to 9 takes about 180 ms of
					// delays.
					handler.postDelayed(runnable, 20);
				}
			}else{
				// Mirrors the grow from the fitted rectangle; since the steps are signed,
				// subtracting them walks every value back toward the thumbnail's.
				layoutParams.width = (int) (fixW-step*stepW);
				layoutParams.height = (int) (fixH-step*stepH);
				layoutParams.leftMargin = (int) (fixLeft-step*stepLeft);   //位置  
				layoutParams.topMargin =  (int) (fixTop-statusH-step*stepTop);   //位置  

				boolean isEnd = false;
				// The shrink stops once the margin passes the thumbnail's margin on the same axis
				// (or past the eighth step).
				// The views are restored before the dialog closes, so the thumbnail reappears.
				if(fixLeft==0){
					if(layoutParams.leftMargin>cropLeft||step>8){
						isEnd=true;
					}
				}else{
					if(fixTop==statusH){
						if(layoutParams.topMargin>cropTop-statusH||step>8){
							isEnd=true;
						}
					}
				}
				if(isEnd){
					//边界处理
					layoutParams.width = (int) cropW;
					layoutParams.height = (int) cropH;
					layoutParams.leftMargin = (int) cropLeft;   //位置  
					layoutParams.topMargin =  (int) (cropTop-statusH); //位置
					
					imageView.setLayoutParams(layoutParams);
					corpImg.setVisibility(View.VISIBLE);
					
					// The dialog closes only here, after the last shrink frame.
					dialog.dismiss();
					
				}else{
					step++;
					imageView.setLayoutParams(layoutParams);
					handler.postDelayed(runnable, 20);
				}
			}
		}
	};
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.img_zoom_dialog_img:
					dismiss();
					break;
				case R.id.image_browser_back:
					dismiss();
					break;
				case R.id.image_browser_save:
					
					//获取图片
					L.d(TAG, "path:"+imgPath);
					Bitmap bm = null;
					try {
						// An IOException leaves bm null, which shows the failure tip below.
						bm = SysApplication.fileHelper.getBitmap(Href.getImg(imgPath));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// 将图片保存到系统相册
					if(bm!=null){
						// Title and description strings go to the gallery entry; insertImage
						// returns the new entry's URI string, or null when the insert fails.
						String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, "示例应用", "和孩子一起成长");
						if(url!=null){
							L.d(url+"=>"+Uri.parse(url).getPath());
							updateGallery(url);
							SysApplication.getInstance().showTip("已保存到相册中");
						}else{
							SysApplication.getInstance().showTip("操作失败");
						}
					}else{
						SysApplication.getInstance().showTip("操作失败");
					}
					
					break;
			}
		}
	};
	
	
	private void updateGallery(String filename)//filename为保存到相册后返回的地址
	{

	    // Null MIME types let the scanner infer the type from the file; the completion callback
	    // only logs the path and URI.
	    MediaScannerConnection.scanFile(context,
	            new String[] { filename }, null,
	            new MediaScannerConnection.OnScanCompletedListener() {
	                @Override
	                public void onScanCompleted(String path, Uri uri) {
	                    L.i("ExternalStorage", "Scanned " + path + ":");
	                    L.i("ExternalStorage", "-> uri=" + uri);
	                }
	            });

	}
}
