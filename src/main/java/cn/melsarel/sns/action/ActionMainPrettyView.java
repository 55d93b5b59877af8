package cn.melsarel.sns.action;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.MD5;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start-up picture ("pretty picture") of the main screen.
 * <p>
 * new ActionMainPrettyView(): refreshes the picture in the background. The server names it in
 * Href.getStartImg() ({"errcode":0,"pic":"relative path"}); the image is stored in the file cache
 * under the name SysApplication.getStartImgPath() looks for, and its path is kept in the
 * preference "startImgPath" for the next start.
 * <p>
 * new ActionMainPrettyView(decorView, handler).setPretty(): lays the stored picture over the main
 * screen (R.id.pretty_pic, with the R.id.pretty_pic_tip_up hint) for a few seconds, then fades it
 * out; a tap closes it at once. Without a stored picture both views are hidden straight away.
 */
public class ActionMainPrettyView {
	private static final String TAG = "ActionMainPrettyView";
	/** Host the picture paths are relative to (the same as in SysApplication.getStartImgPath). */
	private static final String IMG_HOST = "http://m.app-host.example/";
	private static final int SHOW_TIME = 3000;

	private View decorView;
	private Handler handler;
	private ImageView prettyPic;
	private View prettyTip;
	private boolean isHidden = false;

	public ActionMainPrettyView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncStartImg();
			}
		}).start();
	}

	public ActionMainPrettyView(View decorView, Handler handler) {
		this.decorView = decorView;
		this.handler = handler;
	}

	public void setPretty() {
		prettyPic = (ImageView) decorView.findViewById(R.id.pretty_pic);
		prettyTip = decorView.findViewById(R.id.pretty_pic_tip_up);
		String path = SysApplication.getInstance().getStartImgPath();
		if (StringUtils.isBlank(path)) {
			prettyPic.setVisibility(View.GONE);
			prettyTip.setVisibility(View.GONE);
			return;
		}
		L.d(TAG, "显示启动图片：" + path);
		prettyPic.setVisibility(View.VISIBLE);
		prettyTip.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(path, prettyPic);
		prettyPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		}, SHOW_TIME);
	}

	private void hide() {
		if (isHidden) {
			return;
		}
		isHidden = true;
		prettyTip.setVisibility(View.GONE);
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(500);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				prettyPic.setVisibility(View.GONE);
			}
		});
		prettyPic.startAnimation(fadeOut);
	}

	/**
	 * Runs on a worker thread: asks for the current picture and downloads it when it is new.
	 */
	private void syncStartImg() {
		String res = SysApplication.httpHelper.getHtml(Href.getStartImg(), null, false, "utf-8");
		int errcode = JSONUtils.getInt(res, "errcode", -11111111);
		if (errcode != 0) {
			return;
		}
		String pic = JSONUtils.getString(res, "pic", null);
		if (StringUtils.isBlank(pic)) {
			// No picture any more: the next start shows none.
			SysApplication.getInstance().getSpUtil().setPrefString("startImgPath", null);
			return;
		}
		String url = IMG_HOST + pic;
		File file = new File(SysApplication.fileHelper.getTargetDir() + MD5.MD5Encode(url));
		if (!file.exists()) {
			Bitmap bitmap = SysApplication.httpHelper.getBitmap(url);
			if (bitmap == null) {
				return;
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		L.d(TAG, "启动图片已更新：" + pic);
		SysApplication.getInstance().getSpUtil().setPrefString("startImgPath", pic);
	}
}
