/*
 * Forwards a photo request to the system camera and passes only its result code back to the
 * caller. The target file path comes from the "output" extra. An application-wide flag makes
 * onCreate launch the camera once and then clears it. When the camera returns with request code
 * 10, the activity sets RESULT_OK or RESULT_CANCELED and finishes.
 */
package cn.melsarel.sns.activity.write;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.util.L;

import java.io.File;

/**
 * 三星专属拍照界面
 * 
 */
public class WriteNoteActivity_SamsungTakePhoto extends BaseActivity {

	
	final String TAG = "WriteNoteActivity_SamsungTakePhoto";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ---无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(SysApplication.getInstance().isTakeingPhotoForSamsung()){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the image straight to this file, so the caller reads the photo
			// from that path rather than from the result Intent; the "output" extra must be a
			// non-null path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getIntent().getStringExtra("output"))));
			this.startActivityForResult(intent, 10);
			L.d(TAG, "1=========>"+getIntent().getStringExtra("output"));
			// Cleared after launch, so a later onCreate while the flag stays false takes the else
			// branch instead of opening a second camera.
			SysApplication.getInstance().setIsTakeingPhotoForSamsung(false);
		}else{
			L.d(TAG, "2=========>");
		}
	}

	//-----屏幕方向判断-----
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			    //横屏
				L.d(TAG, "cpm2:横屏");
			}else{
			    //竖屏
				L.d(TAG, "cpm2:竖屏");
			}
		}
//------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 10:
			L.d(TAG, "3=========>"+resultCode);
			Intent intent = new Intent();
			// An empty Intent is returned either way; any code other than RESULT_OK, including the
			// user backing out, becomes RESULT_CANCELED.
			if(resultCode==RESULT_OK){
				setResult(Activity.RESULT_OK, intent);
			}else{
				setResult(Activity.RESULT_CANCELED, intent);
			}
			this.onDestroy();
			finish();
			L.d(TAG, "4=========>");
			break;
		}
	}

}
