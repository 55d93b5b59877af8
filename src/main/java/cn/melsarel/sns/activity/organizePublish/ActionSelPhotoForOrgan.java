/*
 * Wraps photo taking and photo picking for a publish screen. A dialog, built lazily, offers two
 * choices. Taking a photo creates an empty file named by a UUID under /sdcard/melsarel, stores its
 * path in shared preferences, and starts the camera with request code 10. Picking starts
 * ImageGridActivity with code 11. The host activity must forward its onActivityResult here, where
 * code 10 decodes the saved file and rotates it by its stored angle.
 */
package cn.melsarel.sns.activity.organizePublish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionSelectPhotoDialog;
import cn.melsarel.sns.activity.photo.ImageGridActivity;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.photo.PhotoUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 
 * 企业发布条目 拍照与选择照片封装类
 */
public class ActionSelPhotoForOrgan {
	
	/**
	 * Must be an Activity, because both launchers cast it to start activities for a result.
	 */
	private Context context;

	private ActionSelectPhotoDialog actionSelectPhotoDialog;
	
	private OnSelPhotoListener onSelPhotoListener;
	
	/**
	 * Set by getPhotoPath; if it is null when the camera returns, onActivityResult falls back to
	 * the path saved in preferences.
	 */
	private String mPhotoPath;
	
	private String TAG = "ActionSelPhotoForOrgan";

	/**
	 *  是否是三星手机, 是否有本地路径的Key
	 */
	public boolean isSamsungPhone = false;
	
	public ActionSelPhotoForOrgan(Context context){
		this.context = context;
	}
	
	public ActionSelectPhotoDialog getSelPhototDialog(){
		// Created only on the first call and reused, so the type listener is attached once.
		if(actionSelectPhotoDialog == null){
			actionSelectPhotoDialog = new ActionSelectPhotoDialog(context);
			actionSelectPhotoDialog.setListener(selectPhotoTypeListener);
		}
		return actionSelectPhotoDialog;
	}
	
	ActionSelectPhotoDialog.SelectPhotoTypeListener selectPhotoTypeListener = new ActionSelectPhotoDialog.SelectPhotoTypeListener() {
		
		@SuppressLint("SdCardPath")
		@Override
		public void takePhoto() {
			actionSelectPhotoDialog.hide();
			// 拍照后照片路径路径
			getPhotoPath();
			// getPhotoPath only logs a failed createNewFile, so this existence check is what stops
			// the camera from getting an unusable file.
			File file = new File(mPhotoPath);
			if (!file.exists()) {
				Toast.makeText(context.getApplicationContext(), "无法创建照片文件", Toast.LENGTH_SHORT).show();
				return;
			}
			// Stored under the same key onActivityResult reads back, so the path survives losing
			// mPhotoPath while the camera runs.
			SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPath", mPhotoPath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			((Activity) context).startActivityForResult(intent, 10);
		}
		
		@Override
		public void selectPhoto() {
			actionSelectPhotoDialog.hide();
			Intent intent = new Intent(context,ImageGridActivity.class);
			// Request code 11 has no case in onActivityResult, so its result falls to the default
			// branch there.
			intent.putExtra("num",0);
			((Activity) context).startActivityForResult(intent,11);
		}
	};
	
	public String getPhotoPath() {
	    // The mkdirs result is ignored; a failure surfaces later as the missing-file toast in
	    // takePhoto.
	    File fileDir = new File("/sdcard" + File.separator + "melsarel" + File.separator);
	    if (!fileDir.exists()) {
	        fileDir.mkdirs();// 创建文件夹
	    }
	    // 用随机UUID给图片命名
	    mPhotoPath = "/sdcard/melsarel/" + UUID.randomUUID().toString();
	    File f = new File(mPhotoPath);
	    
	 // 如果文件不存在，则生成文件
	    if (!f.exists()) {
	        try {
	            f.createNewFile();
	        } catch (IOException e) {
	            L.d(TAG, "create photo file failed: " + e.getMessage());
	        }
	    }
	    return mPhotoPath;
	}
	
	/**
	 * 公司拍照与选择照片接口
	 */
	public interface OnSelPhotoListener{
		/**
		 * 普通相机或摄像头拍照
		 */
		void commomCamear();
		/**
		 * 三星手机拍照
		 */
		void samsungPhCamear();
		/**
		 * 从本地获取相片
		 */
		void selLocationPhotot();
	}
	
	public void setOnSelPhotoListener(OnSelPhotoListener onCompanyListener){
		this.onSelPhotoListener = onCompanyListener;
	}

	
	/**
	  * 	处理从拍照或相册返回的照片信息
	  */
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			switch (requestCode) {
			case 10:
				// 选取照片成功
		        if (Activity.RESULT_OK == resultCode) {
		            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		                Toast.makeText(context.getApplicationContext(), "SD不可用",Toast.LENGTH_SHORT).show();
		                return;
		            }
		            // When the path is null, wait 1000 ms, reload it from preferences, mark
		            // isSamsungPhone, then re-enter with code 10 and null data; if preferences
		            // hold no path, nothing further happens.
		            if (mPhotoPath == null) {
		            	new Handler().postDelayed(new Runnable() { 
		                    @Override 
		                    public void run() { 
		                    	isSamsungPhone = true;
		                    	mPhotoPath = SysApplication.getInstance().getSpUtil().getPrefString("takePhotoPath", null);
		                    	SysApplication.getInstance().isShowSplashScreen = false;
		                    	if (mPhotoPath != null) {
		                    		onActivityResult(10, Activity.RESULT_OK, null);
		                    	}
		                    } 
		                }, 1000);
						 return;
					}
		            
	                if (isSamsungPhone) {
	                	L.d(TAG, "------- 三星手机拍照解决 ---------");
					}
	                // The decode may return null, which the rotation check below guards against.
	                Bitmap mOldBitmap = PhotoUtil.getBitmapByCompressSizeFor200(mPhotoPath);
	                // 读取图片文件旋转的角度
	                int digree = PhotoUtil.getImageDigree(mPhotoPath);
	                // For example, a digree of 90 rotates a 300x200 bitmap into 200x300; an angle
	                // of 0 or a failed decode skips rotation.
	                if (digree != 0 && mOldBitmap != null){
	                    Matrix m = new Matrix();
	                    m.postRotate(digree);
	                    Bitmap mNewBitmap = Bitmap.createBitmap(mOldBitmap, 0, 0, mOldBitmap.getWidth(), mOldBitmap.getHeight(), m, true);
	                }
		        }
				break;
			// Request code 11 and any other code are ignored here.
			default:
				break;
			}
	}
}
