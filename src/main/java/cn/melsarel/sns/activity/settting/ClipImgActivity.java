/*
 * Lets the user crop the picture whose file path arrives in the "path" extra. init loads the image
 * with the screen size as bounds, rotates it by the angle PhotoUtil.getImageDigree reports, shows
 * it in clipImageView and 40 ms later lays a full-size ClipView over it. The right header button
 * crops on a background thread, scales the result to a square, saves it as PNG and finishes with
 * RESULT_OK and the new path. The left button and the back key share one confirmation dialog that
 * ends with RESULT_CANCELED. A missing or unreadable image also ends with RESULT_CANCELED.
 */
package cn.melsarel.sns.activity.settting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.view.imageview.ClipImageView;
import cn.melsarel.sns.view.imageview.ClipView;

/**
 * 类描述：图片裁剪
 * 
 */
public class ClipImgActivity extends BaseActivity {

	/**
	 * Holds the incoming path; the local mPath inside the crop thread shadows it and holds the
	 * saved output path.
	 */
	private String mPath;
	private Bitmap mBitmap;
	private ClipImageView clipImageView;
	private String TAG = "ClipImgActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_img);

		clipImageView = (ClipImageView) findViewById(R.id.clip_img_clipImageView);

		new ActionInitHeadMenu(this, "图片裁剪")
				.setMentuLeft("", R.drawable.select_title_drawable_left,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								backDialog();
							}
						})
				.setMentuRight("确定",
						R.drawable.select_title_drawable_right,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 确定
								new Thread(new Runnable() {

									// Cropping, scaling and saving run off the UI thread, and the
									// time each step takes is logged.
									@Override
									public void run() {
										long start = System.currentTimeMillis();
										// A null crop is only logged: the activity stays open and
										// no result is set.
										Bitmap cropBmp = clipImageView.clip();

										L.d(TAG, "裁剪图片：" + (System.currentTimeMillis() - start));

										if (cropBmp != null) {
											start = System.currentTimeMillis();
											// Output side is getDensityDpiInt() * 120 in both
											// directions, so a value of 3 gives a 360 by 360
											// bitmap, scaled with filtering.
											cropBmp = Bitmap
													.createScaledBitmap(
															cropBmp,
															SysApplication
																	.getInstance()
																	.getDensityDpiInt() * 120,
															SysApplication
																	.getInstance()
																	.getDensityDpiInt() * 120,
															true);
											
											L.d(TAG, "第一次压缩：" + (System.currentTimeMillis() - start));
											start = System.currentTimeMillis();
											String mPath = PhotoUtil.saveToLocalPNG(cropBmp);

											L.d(TAG, "保存：" + (System.currentTimeMillis() - start));
											Intent intent = new Intent();
											// The caller gets the saved file under the same "path"
											// key used for the input.
											intent.putExtra("path", mPath);
											setResult(RESULT_OK, intent);
											finish();
										} else {
											L.d(TAG, "图片裁剪失败！");
										}
									}
								}).start();
							}
						});

		init();
	}

	private void init() {
		mPath = getIntent().getStringExtra("path");
		try {
			// The orientation is read before decoding; any exception while loading falls to the
			// catch, which handles it like a missing bitmap.
			int digree = PhotoUtil.getImageDigree(mPath);
			// mScreenWidth and mScreenHeight are passed as the size bounds for decoding.
			mBitmap = PhotoUtil.createBitmap(mPath, mScreenWidth, mScreenHeight);
			if (mBitmap == null) {
				showTip("没有找到图片");
				setResult(RESULT_CANCELED);
				finish();
			} else {
				// Rotating by 90 or 270 degrees swaps the dimensions, so an 800 by 600 bitmap
				// becomes 600 by 800; a 0 angle keeps the decoded bitmap.
				if(digree != 0) {
					L.d(TAG, "digree:" + digree);
			        Matrix mt = new Matrix();
			        //旋转图片 动作
			        mt.postRotate(digree);
			        //创建新图片
			        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
			        		mBitmap.getWidth(), mBitmap.getHeight(), mt, true);
				}else {
					L.d(TAG, "digree:" + digree);
				}
				clipImageView.setImageBitmap(mBitmap);

				// add clipview
				new Handler().postDelayed(new Runnable() {

					// The ClipView is added 40 ms after the image is set rather than at once,
					// layered over it at full width and height inside the container.
					@Override
					public void run() {
						ClipView cv = new ClipView(ClipImgActivity.this);
						RelativeLayout rl = (RelativeLayout) ClipImgActivity.this
								.findViewById(R.id.container);
						rl.addView(cv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT));
					}
				}, 40);
			}
		} catch (Exception e) {
			showTip("没有找到图片");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Built on the first back request and reused afterwards.
	 */
	private Dialog exitDialog;

	private void backDialog() {
		if (exitDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.app_name)); // 设置标题
			builder.setIcon(android.R.drawable.ic_dialog_alert); // 设置图标，图片id即可
			builder.setMessage("你确定要取消编辑吗?"); // 设置内容
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming finishes with RESULT_CANCELED; the negative button only
							// closes the dialog and stays on this screen.
							setResult(RESULT_CANCELED);
							finish();
						}
					}); // 设置确定按钮
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}); // 设置取消按钮
			exitDialog = builder.create(); // 生产AlertDialog对象
		}
		exitDialog.show();
	}

	@Override
	public void onBackPressed() {
		// The back key asks for confirmation instead of finishing directly.
		backDialog();
	}
}
