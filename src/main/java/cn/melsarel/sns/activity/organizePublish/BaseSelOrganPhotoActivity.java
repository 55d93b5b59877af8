/*
 * Lets a publish or edit screen collect a title image and a list of image-with-caption rows,
 * drawing each image from the camera or the gallery. Subclasses fill pics and optionally
 * modifyOrganize or gameTutorialsData and parentScroll, then call initAddExplainView before
 * initAddExplain, because the second uses the views and ActionAddExplain built by the first. A
 * click records the target view, row index and title flag, then opens the photo dialog.
 * onActivityResult handles request 10 (camera) inline and hands request 11 (gallery) to a thread
 * pool, and both paths compress through PhotoUtil and write into imgPathList, titlePagerImgPath
 * and the views. Every compressed file is kept in deleteImgPathList so deleteImg can remove them
 * later.
 */
package cn.melsarel.sns.activity.organizePublish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionSelectPhotoDialog;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.photo.ImageGridActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.entity.vo.OrganizeListData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseSelOrganPhotoActivity extends BaseActivity {

	private String TAG = "BaseSelOrganPhotoActivity";
	protected ImageView addTitleImg;
	protected LinearLayout explainLinear;
	private TextView addText;
	/**
	 * Created in initAddExplainView and given the same list and map objects held here, so it and
	 * this class work on shared collections.
	 */
	private ActionAddExplain actionAddExplain;
	protected ScrollView parentScroll;
	private ActionSelectPhotoDialog actionSelectPhotoDialog;
	/**
	 * Path of the file handed to the camera; it is also saved under the "takePhotoPath" preference
	 * so it can be read back when this field is null on return.
	 */
	private String mPhotoPath;
	/**
	 * Set to true only by the delayed restore in onActivityResult, and from then on the
	 * SamsungPathList_ methods read and write the "takePhotoPathList" preference.
	 */
	private boolean isSamsungPhone = false;
	
	/**
	 * Clicks on the title image do not change this value.
	 */
	private int addExplainIndex = 0;//当前选的图片index，-2：添加图片
	private ImageView addExplainImg;
	/**
	 * True when the next picked image is for row 0 or is the first append to an empty list; that
	 * image then also becomes the title image, and the flag is cleared.
	 */
	private boolean isFirstImg = false;
	
	protected List<String> imgPathList;//上传的所有图片路径
	protected ArrayList<String> deleteImgPathList;	//需要删除的图片
	protected HashMap<Integer, String> editStrMap;	//配文集合
	protected List<Pics> pics;//所有图片信息-图片路径与说明
	/**
	 * While false, row deletions also edit the server picture JSON; once set, they no longer do.
	 */
	protected boolean isChangeImg = false;//更改了编辑中的图片
	
	/**
	 * Starts at pics.size() and drops by one each time a counted row is deleted, and stays -1 when
	 * pics is null.
	 */
	protected int picNumTemp = -1;	//返回的图片数量
	protected int picNumTempFisrt = -1;	//修改之前的图片数量
	protected String titlePagerImgPath;
	protected OrganizeListData modifyOrganize;
	protected GameTutorialsData gameTutorialsData;
	
	
	/**
	 * Must run after the layout holding these ids is set and before initAddExplain or any image
	 * result, since it creates deleteImgPathList and actionAddExplain.
	 */
	public void initAddExplainView() {
		if(pics!=null){
			picNumTemp = pics.size();
			picNumTempFisrt = picNumTemp;
		}
		
		explainLinear = (LinearLayout) findViewById(R.id.add_explain_list_linear);
		actionAddExplain = new ActionAddExplain(context, explainLinear, true);
		addText = (TextView) findViewById(R.id.add_explain_add_pic_text);
		findViewById(R.id.add_explain_add_pic_linear).setOnClickListener(clickListener);
		findViewById(R.id.add_explain_add_pic_text).setOnClickListener(clickListener);
		addTitleImg = (ImageView) findViewById(R.id.ensure_act_msg_img_addImg);
		addTitleImg.setOnClickListener(clickListener);
		deleteImgPathList = new ArrayList<String>();
	}

	public void initAddExplain() {
		// Builds the lists only once; a later call leaves the current rows as they are.
		if(imgPathList ==null){
			imgPathList = new ArrayList<String>();
			ArrayList<String> mPicUrls = new ArrayList<String>();
			editStrMap = new HashMap<Integer, String>();
			// Captions are keyed by position and blank ones are skipped, so infos "a", "" and "b"
			// give the map {0:"a", 2:"b"}.
			if(pics!=null){
				for(int i=0;i<pics.size();i++){
					imgPathList.add(pics.get(i).picUrl);
					mPicUrls.add(pics.get(i).picUrl);
					if(pics.get(i).info!=null && !StringUtils.isBlank(pics.get(i).info)){
						editStrMap.put(i, pics.get(i).info);
					}
				}
				addText.setText("继续添加图文");
			}
			actionAddExplain.setData(imgPathList, editStrMap, deleteImgPathList);
			if(pics!=null){
				actionAddExplain.addlist(mPicUrls);
			}
			actionAddExplain.setOnItemImgClickListener(onItemImgClickListener);
			actionAddExplain.setOnItemDeleteClickListener(itemDeleteClickListener);
		}
	}
	
	
	/**
	 * Only rows still counted as server pictures (index below picNumTemp) remove their JSON entry.
	 * With picNumTemp 3, deleting row 1 drops JSON item 1 and leaves picNumTemp 2, so a later
	 * delete of row 2 edits nothing.
	 */
	ActionAddExplain.OnItemDeleteClickListener itemDeleteClickListener = new ActionAddExplain.OnItemDeleteClickListener() {
		@Override
		public void itemDeleteClick(View view, int index) {
			if(!isChangeImg){
				if(index <picNumTemp){
					picNumTemp--;
					if(modifyOrganize!=null){//活动
						modifyOrganize.activityPics = JSONUtils.removeJsonArrayItem(modifyOrganize.activityPics, index);
					}else if(gameTutorialsData!=null){//游戏
						JSONArray array2= null;
						try {
							array2 = new JSONArray(gameTutorialsData.pics);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						array2 = JSONUtils.removeJsonArrayItem(array2, index);
						gameTutorialsData.pics = array2.toString();
					}
				}
			}
			// Restores the empty-state prompt once no rows are left.
			if(explainLinear!=null && explainLinear.getChildCount()==0){
				addText.setText("点击添加图文");
			}
		};

	};
	
	
	/**
	 * Replaces the picture of one existing row, so one image is selected and row 0 also refreshes
	 * the title image.
	 */
	ActionAddExplain.OnItemImgClickListener onItemImgClickListener = new ActionAddExplain.OnItemImgClickListener() {
		
		@Override
		public void itemImgClickListener(ImageView imageView, int index) {
			L.d(TAG, "点击index:" + index);
			Constant.sel_photo_num = 1;
			addExplainImg = imageView;
			addExplainIndex = index;
			if(index==0){
				isFirstImg = true;
			}
			selPhotoDialogShow();
		}
	};

	
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			//标题图片
			case R.id.ensure_act_msg_img_addImg:
				addExplainImg = addTitleImg;
				isTitleImg = true;
				Constant.sel_photo_num = 1;
				selPhotoDialogShow();
				break;
			//添加图文
			case R.id.add_explain_add_pic_linear:
			case R.id.add_explain_add_pic_text:
				Constant.sel_photo_num = 15;
				L.d(TAG, "点击添加图文");
				isTitleImg = false;
				addExplainImg = null;
				// -2 makes the result handlers append new rows rather than replace one.
				addExplainIndex = -2;
					selPhotoDialogShow();
				
				// Set after the dialog opens, which still comes before the result arrives, so the
				// first appended image also fills the title.
				if(imgPathList ==null || imgPathList.size()==0){
					isFirstImg = true;
				}
				break;
			default:
				break;
			}
		}
	};

	private boolean isTitleImg = false;
	
	/**
	 * The dialog is built once and reused, and onDestroy dismisses it.
	 */
	public void selPhotoDialogShow() {
		if (actionSelectPhotoDialog == null) {
			actionSelectPhotoDialog = new ActionSelectPhotoDialog(this);
			actionSelectPhotoDialog.setListener(selectPhotoTypeListener);
		}
		actionSelectPhotoDialog.show();
	}

	ActionSelectPhotoDialog.SelectPhotoTypeListener selectPhotoTypeListener = new ActionSelectPhotoDialog.SelectPhotoTypeListener() {

		@Override
		@SuppressLint("SdCardPath")
		public void takePhoto() {
			// Creates the folder and an empty file with a random UUID name, then asks the camera
			// to write into it and return with request code 10.
			Intent intent;
			actionSelectPhotoDialog.hide();
			File dirPath = new File("/sdcard"+File.separator+"melsarel"+File.separator);
			if(!dirPath.exists()){
				dirPath.mkdirs();
			}
			mPhotoPath = "/sdcard/melsarel/"+UUID.randomUUID().toString();
			File file =new File(mPhotoPath);
			 
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
				}
			}
			// Kept in preferences so the path survives the activity being recreated while the
			// camera is open.
			SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPath", mPhotoPath);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 10);
				
		}

		@Override
		public void selectPhoto() {
			actionSelectPhotoDialog.hide();
			Intent intent = new Intent(BaseSelOrganPhotoActivity.this, ImageGridActivity.class);
			intent.putExtra("num", 0);
			startActivityForResult(intent, 11);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Already queued ImgRunnable jobs still run; new ones are refused.
		executorService.shutdown();
		if (actionSelectPhotoDialog != null) {
			actionSelectPhotoDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap mOldBitmap;
		switch (requestCode) {
		// 拍照
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}

				// 拍照后活动被回收时，稍后从偏好设置中恢复照片路径再处理
				if (mPhotoPath == null) {
					// After 1000 ms the path is read back from preferences and the method calls
					// itself with null data, which case 10 never reads; if no path was saved
					// nothing happens.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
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
				
				// Shows the last recorded capture: the text after the final comma, so ",/x/1,/x/2"
				// gives "/x/2", and an empty list gives "".
				if(isSamsungPhone){
					L.d(TAG, "------- 三星手机拍照解决 ---------");
					String lastList =SysApplication.getInstance().getSpUtil().getPrefString("takePhotoPathList", "");
					lastList = lastList.substring(lastList.lastIndexOf(",")+1);
					Bitmap mOldBitmap2 = PhotoUtil.getBitmapByCompressSizeFor200(lastList);
					if(addExplainImg!=null){
						addExplainImg.setImageBitmap(mOldBitmap2);
					}
					isChangeImg = true;
					
					if(isFirstImg && addExplainIndex==-2){
						isFirstImg = false;
						titlePagerImgPath = lastList;
						findViewById(R.id.ensure_act_msg_text_actTitle).setVisibility(View.VISIBLE);
						findViewById(R.id.ensure_act_msg_img_addImg).setVisibility(View.VISIBLE);
						addTitleImg.setImageBitmap(mOldBitmap2);
					}
				}
				
				
				// The thumbnail is turned by the degree from getImageDigree; createBitmap with the
				// matrix returns a new rotated bitmap.
				mOldBitmap = PhotoUtil.getBitmapByCompressSizeFor200(mPhotoPath);
				int digree = PhotoUtil.getImageDigree(mPhotoPath);
				if(digree!=0 && mOldBitmap!=null){
					Matrix m = new Matrix();
					m.postRotate(digree);
					mOldBitmap =  Bitmap.createBitmap(mOldBitmap, 0, 0, mOldBitmap.getWidth(),
							mOldBitmap.getHeight(), m, true);
				}
				
				
				if (mOldBitmap != null) {
					if(addExplainImg!=null){
						addExplainImg.setImageBitmap(mOldBitmap);
					}
					L.d(TAG, "产生图片("+digree+"):" + mPhotoPath);
					// A null newPath means compression failed, and then no list, path or row is
					// changed.
					String newPath = PhotoUtil.compressImage(mPhotoPath,digree);
					L.d(TAG, "生成的图片保存路径newPath:" + newPath);
					if (newPath != null) {
						// Every compressed file is listed for later removal by deleteImg.
						deleteImgPathList.add(newPath);
						SamsungPathList_add(newPath);
						// Exactly one target takes the new file: the title image, the clicked row,
						// or a new row at the end.
						if(isTitleImg){
							isFirstImg = false;
							isTitleImg = false;
							titlePagerImgPath = newPath;
							addTitleImg.setImageBitmap(mOldBitmap);
						}else if(addExplainIndex!=-2){
							// Removing and then inserting at the same index swaps the path and
							// keeps the list length.
							imgPathList.remove(addExplainIndex);
							imgPathList.add(addExplainIndex, newPath);
							// Replacing a row marks the edit as changed when no server pictures
							// were counted (picNumTemp 0 or -1) or when the row is one of the
							// counted ones. With picNumTemp 3, rows 0, 1 and 2 set the flag and
							// row 3 does not.
							if(picNumTemp<=0 || addExplainIndex<picNumTemp){//0与-1：新添加图片
								isChangeImg = true;
							}
						}else{
							imgPathList.add(newPath);
							actionAddExplain.addSimgle(mOldBitmap);
						}
						
						// The first image appended to an empty list also becomes the title image
						// and makes the title views visible.
						if(isFirstImg && addExplainIndex==-2 ){
							isFirstImg = false;
							titlePagerImgPath = newPath;
							findViewById(R.id.ensure_act_msg_text_actTitle).setVisibility(View.VISIBLE);
							findViewById(R.id.ensure_act_msg_img_addImg).setVisibility(View.VISIBLE);
							addTitleImg.setImageBitmap(mOldBitmap);
						}
					}
				} else {
					showTip("获取图片数据（缩略图）:NULL");
				}
			} else {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
			}
			break;

		case 11:
			// 选库
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle b = data.getExtras();
				ArrayList<String> uris = b.getStringArrayList("path");

				// The title views are shown at once on the main thread, while the image itself
				// arrives later from the worker.
				if(isFirstImg && addExplainIndex==-2){
					findViewById(R.id.ensure_act_msg_text_actTitle).setVisibility(View.VISIBLE);
					findViewById(R.id.ensure_act_msg_img_addImg).setVisibility(View.VISIBLE);
				}
				
				executorService.execute(new ImgRunnable(uris));
			} else {
				Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Up to five gallery jobs can run at once; handler2 moves their view updates back to its own
	 * thread.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5); // 创建一个线程池
	/**
	 * For each chosen path, decodes a thumbnail, compresses a rotated copy and routes the new file
	 * by the same flags as the camera path; view changes are sent through handler2 as what 11 with
	 * an array of bitmap and view.
	 */
	class ImgRunnable implements Runnable {
		private ArrayList<String> uris;
		public ImgRunnable(ArrayList<String> uris) {
			this.uris = uris;
		}

		@Override
		public void run() {
			for (int i = 0; i < uris.size(); i++) {
				String path = uris.get(i);
				Bitmap mOldBitmap = PhotoUtil.getBitmapByCompressSizeFor200(path);
				if (mOldBitmap != null) {
					if(addExplainImg != null){
						// For appends addExplainImg is null, so no thumbnail is sent here.
						handler2.obtainMessage(11, new Object[]{mOldBitmap, addExplainImg}).sendToTarget();
					}
				}
				
				int digree = PhotoUtil.getImageDigree(path);
				String newPath = PhotoUtil.compressImage(path,digree);
				
				L.d(TAG, "生成的图片保存路径newPath:" + newPath);
				
				if (newPath != null) {
					deleteImgPathList.add(newPath);
					// Clearing isTitleImg after the first path sends any further paths in the same
					// list to the row branches.
					if(isTitleImg){
						isFirstImg = false;
						isTitleImg = false;
						titlePagerImgPath = newPath;
						handler2.obtainMessage(11, new Object[]{mOldBitmap, addTitleImg}).sendToTarget();
					}else {//添加图片
						if(addExplainIndex!=-2){
							imgPathList.remove(addExplainIndex);
							imgPathList.add(addExplainIndex, newPath);
							if(picNumTemp<=0 || addExplainIndex<picNumTemp){//0与-1：新添加图片
								isChangeImg = true;
							}
						}else{
							// Final copies let the posted task use them; the append runs on
							// handler2's thread, in the order the paths were processed.
							final String addPath = newPath;
							final Bitmap addBitmap = mOldBitmap;
							handler2.post(new Runnable() {
								@Override
								public void run() {
									imgPathList.add(addPath);
									actionAddExplain.addSimgle(addBitmap);
								}
							});
						}
						
						// Unlike the camera path, row 0 also qualifies here, matching the
						// isFirstImg set by a row-0 click.
						if(isFirstImg && (addExplainIndex==-2 || addExplainIndex==0) ){
							isFirstImg = false;
							titlePagerImgPath = newPath;
							handler2.obtainMessage(11, new Object[]{mOldBitmap, addTitleImg}).sendToTarget();
						}
					}
				}
			}
			
			// After appends the scroll view moves to the bottom 100 ms later; parentScroll must
			// have been set by the subclass.
			if(addExplainIndex==-2){
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						parentScroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 100);
			}
			
		}
	}
	
	
	/**
	 * Adds ",url" to the stored list, so "" then "/a" then "/b" gives ",/a,/b".
	 */
	public void SamsungPathList_add(String url){
		if(isSamsungPhone){
			String lastList =SysApplication.getInstance().getSpUtil().getPrefString("takePhotoPathList", "");
			SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPathList", lastList+","+url);
		}
	}
	
	/**
	 * The pattern is a regular expression and every match is removed, so deleting "/a" from
	 * ",/a,/b" leaves ",/b".
	 */
	public void SamsungPathList_delete(String url){
		if(isSamsungPhone){
			String lastList =SysApplication.getInstance().getSpUtil().getPrefString("takePhotoPathList", "");
			lastList = lastList.replaceAll(","+url, "");
			SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPathList", lastList);
		}
	}
	
	public void SamsungPathList_clear(){
		if(isSamsungPhone){
			SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPathList", "");
		}
	}

	/**
	 * Removes each recorded file that exists as a regular file; the list itself is kept.
	 */
	public void deleteImg() {
		File file = null;
		if (deleteImgPathList != null && deleteImgPathList.size() > 0) {
			for (String path : deleteImgPathList) {
				file = new File(path);
				L.d(TAG, "删除文件（上传缓存）：path:" + path);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			}
		}

	}
	
	
	/** 下载头像图片handler */
	protected final int handler_downLoadHeadImg = 2;
	/**
	 * Made by the no-argument constructor during field setup, so it posts to the thread that
	 * builds the activity.
	 */
	private LoadPhotoHandler handler2 = new LoadPhotoHandler();
	class LoadPhotoHandler extends Handler{
		public Bitmap bitmap;
		public ImageView imageView;

		public LoadPhotoHandler(){}
		public LoadPhotoHandler(Bitmap bitmap, ImageView imageView) {
			this.bitmap = bitmap;
			this.imageView = imageView;
		}
		public LoadPhotoHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				Object[] target = (Object[]) msg.obj;
				((ImageView) target[1]).setImageBitmap((Bitmap) target[0]);
				break;

			default:
				break;
			}
		}
	}
	
	/** 设置图片Bitmap */
	class SetImgBitmapHandler extends Handler {

		private String imgPath;
		public SetImgBitmapHandler(Looper looper) {
			super(looper);
		}
		public SetImgBitmapHandler(String imgPath, int position) {
			this.imgPath = imgPath;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The bitmap is first written to imgPath, and that file is both shown as the title
			// thumbnail and listed for deletion.
			Bitmap bt = (Bitmap) msg.obj;
			try {
				if (bt != null) {
					File file = SysApplication.fileHelper.putBitmap(imgPath, bt);
					Bitmap mOldBitmap = PhotoUtil.getBitmapByCompressSizeFor200(file.getAbsolutePath());
					deleteImgPathList.add(file.getAbsolutePath());
					String newPath = null;
					switch (msg.what) {
					case 2:
						// 超过120KB时压缩
						if (file.length() > 122880L) {
							newPath = PhotoUtil.compressImage(file.getAbsolutePath(), 0);
						}
						if (newPath != null) {
							titlePagerImgPath = newPath;
							deleteImgPathList.add(newPath);
						} else {
							titlePagerImgPath = file.getAbsolutePath();
						}
						addTitleImg.setImageBitmap(mOldBitmap);
						break;
					default:
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	
	
}
