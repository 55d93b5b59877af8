/*
 * Animates a head image from a source position into a target square. setData sizes and centres the
 * ImageView on the target and starts loading the image. When loading completes, fails or is
 * cancelled, the listener runs setAnim. setAnim slides the image to the target centre, overshoots
 * the scale by 15%, settles at the target width and then hides the image. If setRootView was
 * called, the root view slides in as the animation set starts, and OnAnimListener is told of the
 * start and the end.
 */
package cn.melsarel.sns.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.module.imagesbrowserz.activity.ImgData;
import cn.melsarel.sns.util.L;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ActionHeadImgAnimDialog {
	private String TAG = "ActionHeadImgAnimDialog";
	private ImageView img;
	private View rootView;
	private ImgData data;

	public void setRootView(View rootView) {
		this.rootView = rootView;
		// The offsets are absolute pixels: the root view starts one screen width to the right and
		// slides into place over 500 ms.
		rootViewDefalutTraneAnim = new TranslateAnimation(SysApplication
				.getInstance().getScreenWidth(), 0, 0, 0);
		rootViewDefalutTraneAnim.setDuration(500);
	}
	private TranslateAnimation rootViewDefalutTraneAnim;

	public ActionHeadImgAnimDialog(Context context, ImageView imgBg) {
		this.img = imgBg;
	}

	public void setData(ImgData data) {
		this.data = data;

		RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(data.cropW,
				data.cropW);
		// dif centres the cropW square inside the targetW square. For example, targetW 100 and
		// cropW 60 give a dif of 20, which places the image 20 px in from targetLeft and
		// targetTop.
		final int dif = (data.targetW - data.cropW) / 2;
		paramsImg.leftMargin = data.targetLeft + dif;
		paramsImg.topMargin = data.targetTop + dif;
		img.setLayoutParams(paramsImg);
		// Paths that don't start with http: go through Href.getImg first. Both branches round the
		// corners with a radius of cropW pixels.
		if (!data.imgPath.startsWith("http:")) {
			ImageLoader.getInstance().displayImage(Href.getImg(data.imgPath),
					img,
					UilConfig.builerForHeadImg.displayer(
							new RoundedBitmapDisplayer(data.cropW)).build(),
					imageLoadingListener);
		} else {
			ImageLoader.getInstance().displayImage(data.imgPath, img,
					UilConfig.builerForHeadImg.displayer(
							new RoundedBitmapDisplayer(data.cropW)).build(),
					imageLoadingListener);
		}

	}

	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			setAnim();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			setAnim();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			setAnim();
		}
	};

	private void setAnim() {
		int imgProLeft = data.lef;
		int imgProTop = data.top;

		L.d(TAG, "c:" + imgProLeft);
		L.d(TAG, "c:" + imgProTop);

		// 缩放比例计算
		int w = data.targetW;
		// With w at 100 and cropW at 60, scale is about 1.92, scale2 about 1.67, and scale3 is
		// 1/1.15, about 0.87. The set multiplies the two scales, so the image grows to 1.92
		// between 400 and 600 ms, then ends at 1.92 × 0.87 = 1.67 (targetW/cropW) at 800 ms.
		float scale = 1.15f * w / data.cropW;
		float scale2 = 1f * w / data.cropW;
		float scale3 = 1f * scale2 / scale;

		L.d(TAG, "w:" + w);
		L.d(TAG, "data.cropW:" + data.cropW);
		L.d(TAG, "scale:" + scale);

		// 简单的3个动画组合在一起
		ScaleAnimation anim3 = new ScaleAnimation(1, scale, 1, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim3.setDuration(200);
		anim3.setStartOffset(400);

		ScaleAnimation anim4 = new ScaleAnimation(1, scale3, 1, scale3,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim4.setDuration(200);
		anim4.setStartOffset(600);

		// The laid-out centre already sits on the target centre, so starting at -offset puts the
		// image centre at lef + cropW/2. For example, targetLeft 0, targetW 100, lef 200 and cropW
		// 60 give offsetX = 50 − 230 = −180, a start shift of +180 px.
		float offsetX = (data.targetW / 2 + data.targetLeft) - (imgProLeft + data.cropW / 2.0f);
		float offsetY = (data.targetW / 2 + data.targetTop) - (imgProTop + data.cropW / 2.0f);

		TranslateAnimation trans = new TranslateAnimation(-offsetX, 0, -offsetY, 0);

		L.d(TAG, "scale:" + data.targetLeft);

		trans.setDuration(400);

		// Passing false lets each child keep its own interpolator. Fill-after holds the final
		// scale until onAnimationEnd hides the image.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(trans);
		animationSet.addAnimation(anim3);
		animationSet.addAnimation(anim4);
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (rootView != null) {
					rootView.setVisibility(View.VISIBLE);
					rootView.startAnimation(rootViewDefalutTraneAnim);
				}
				if (animListener != null)
					animListener.setOnAnimStart();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				L.d(TAG, "end");
				if (animListener != null)
					animListener.setOnAnimEnd();
				img.setVisibility(View.GONE);
			}
		});
		img.startAnimation(animationSet);
	}

	private OnAnimListener animListener;

	public void setOnAnimListener(OnAnimListener onAnimListener) {
		this.animListener = onAnimListener;
	}

	public interface OnAnimListener {
		void setOnAnimStart();

		void setOnAnimEnd();
	}
}
