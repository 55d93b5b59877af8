package cn.melsarel.sns.view.remote_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.config.UrlCheck;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.MD5;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class RemoteImageView extends ImageView {
    /**
     * Together with mFailure, tracks the last URL that reached the network step and how many times
     * in a row it has been requested.
     */
    private String m_url;
    private int mFailure;

    // 无有效地址时显示的默认图片
    private Integer defaultImage;
    final String TAG = "RemoteImageView";

    // 同一地址最多允许重试下载的次数
    private int MAX_FAILURES = 1;

    // 文件大小
    int fileSize;

    /**
     * Reads true only when a cached file was shown and no network refresh follows; cleared at the
     * start of each load and by setEmpty.
     */
    public boolean isLoadBitmapToImageView;

    // 正在通过http请求获取外部图片中
    public boolean isRunnningFromHttp = false;

    // 1分钟为单位
    int updateOnBeyondTime = -1;

    /**
     * Selects the head-image display options instead of the normal ones on both the cached-file
     * and network paths, and stays set until another overload changes it.
     */
    private boolean isRoundImg = false;

    /**
     * 回调函数的监听器
     */
    public interface FinishLoadBitmap {
        /**
         * 完成载入位图bitmap
         */
        void finishLoadBitmap();
    }

    /**
     * Called right after a cached file's display is requested, not from the loader's completion
     * callback, and never on the network path.
     */
    public FinishLoadBitmap finishLoadBitmap;

    /**
     * Written by onDraw: true when the last draw threw, false when it succeeded.
     */
    public boolean isRecycled = false;

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RemoteImageView(Context context) {
        super(context);

    }

    // 回收当前显示的位图
    public void setEmpty() {
        // Recycles the bitmap of the current BitmapDrawable but leaves that drawable attached to
        // the view; other drawable types are left alone, and a later draw of the recycled bitmap
        // is caught in onDraw.
        isLoadBitmapToImageView = false;
        Drawable backDraw = this.getDrawable();
        if (backDraw != null && (backDraw instanceof BitmapDrawable)) {
            BitmapDrawable backBmpDraw = (BitmapDrawable) backDraw;
            Bitmap backBmp = backBmpDraw.getBitmap();
            if (backBmp != null && !backBmp.isRecycled()) {
                backBmp.recycle();
            }
        }
    }

    /**
     * 如果想要按图片比例显示 就设置这个宽度
     *
     */
    int willWidth = 0;

    public RemoteImageView(Context context, int w) {
        super(context);
        // A positive width makes a successful cached load resize the view to this width with a
        // proportional height; zero or less disables resizing.
        this.willWidth = w;
    }

    public void setWillWidth(int willWidth) {
        this.willWidth = willWidth;
    }

    public void setDefaultImage(Integer defaultImage) {
        this.defaultImage = defaultImage;
    }

    /**
     * 设置url和文件大小，若本地存在无此位图则开启线程下载，完成后设置给imageview
     *
     * @param url
     * @param fileSize
     */
    public void setImage2(String url, int fileSize, int MAX_FAILURES) {
        // MAX_FAILURES is per instance, so every overload that sets it changes the limit for
        // this RemoteImageView only.
        this.MAX_FAILURES = MAX_FAILURES;
        this.fileSize = fileSize;
        setImage(url);
    }

    /**
     * 设置url，若本地存在无此位图则开启线程下载，完成后设置给imageview
     *
     * @param url
     */
    public void setImage(String url, int MAX_FAILURES) {
        // With a null url this overload leaves the stored limit unchanged and loads nothing, not
        // even the default image.
        if (url != null) {
            this.MAX_FAILURES = MAX_FAILURES;
            setImage(url);
        }
    }

    /**
     * 设置url，若本地存在无此位图则开启线程下载，完成后设置给imageview
     *
     * @param url
     */
    public void setImage(String url, int MAX_FAILURES, boolean isRoundImg) {
        // Unlike the null-checked overloads, the limit and style are stored even when url is null.
        this.MAX_FAILURES = MAX_FAILURES;
        setImage(url, isRoundImg);
    }

    public void setImage(String url, boolean isRoundImg) {
        this.isRoundImg = isRoundImg;
        setImage(url);
    }

    public void setImage(final String url, int MAX_FAILURES,
                         int updateOnBeyondTime) {
        if (url != null) {
            this.MAX_FAILURES = MAX_FAILURES;
            this.updateOnBeyondTime = updateOnBeyondTime;
            setImage(url);
        }
    }

    public void setImage(final String url, int MAX_FAILURES, int updateOnBeyondTime, boolean isRoundImg) {
        if (url != null) {
            this.isRoundImg = isRoundImg;
            this.MAX_FAILURES = MAX_FAILURES;
            this.updateOnBeyondTime = updateOnBeyondTime;
            setImage(url);
        }
    }

    Long test_now;

    /**
     * 设置url，若本地存在无此位图则开启线程下载，完成后设置给imageview
     *
     * @param url
     */
    public void setImage(final String url) {
        // A null url shows the default image, if one is set, and returns before any state changes.
        if (url == null) {
            if (defaultImage != null)
                setImageResource(defaultImage);
            return;
        }
        // While this flag is true every call returns at once and the current image is kept.
        if (isRunnningFromHttp) {
            L.d(TAG, "停止获取图片");
            return;
        }
        test_now = System.currentTimeMillis();
        // Cleared up front so the flag ends true only if this call finishes on a fresh cached
        // file.
        isLoadBitmapToImageView = false;
        // A blank or whitespace-only url also shows the default image, if set, and loads nothing.
        if (url == null || url.trim().equals("")) {
            if (defaultImage != null) {
                setImageResource(defaultImage);
            }

            return;
        }

        // 如果文件存在 就读取文件并显示
        SysApplication app = SysApplication.getInstance();
        // A last-modified time above zero is treated as the cached file existing; anything else
        // goes straight to the network step.
        Long lastModified = app.fileHelper.getFileLastModified(url);
        if (lastModified > 0) { // 如果存在文件
            // 文件读取
            DisplayImageOptions uilOption;
            if (isRoundImg){
                uilOption = UilConfig.optionsForHeadImg;
            }else {
                uilOption = UilConfig.optionsForNormalImg;
            }

            // The cached file is named by the MD5 of the url under the cache directory, so a given
            // url always maps to the same file.
            ImageLoader.getInstance().displayImage(
                    "file:///" + SysApplication.fileHelper.getTargetDir()
                            + MD5.MD5Encode(url), this, uilOption, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // Only cached-file loads reach setWillWidth; images fetched by url at
                            // the end of this method are displayed without resizing.
                            setWillWidth(loadedImage);// 设置大小
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

            if (finishLoadBitmap != null) {
                // 完成载入位图bitmap
                finishLoadBitmap.finishLoadBitmap();
            }

            // Expiry is given in minutes and compared in seconds. Example: updateOnBeyondTime 30
            // gives 1800 s; a file modified 2000 s ago is stale and falls through to a network
            // fetch after the cached copy was already shown, while one modified 600 s ago returns
            // here.
            if (updateOnBeyondTime > 0) {// 判断是否过期
                long now = System.currentTimeMillis();
                long tmp = (now - lastModified) / 1000;// 单位秒
                if (tmp > updateOnBeyondTime * 60) { // 过期

                } else { // 没过期
                    isLoadBitmapToImageView = true;
                    return;
                }
            } else { // 不允许更新
                // Zero or negative expiry means a cached file is never refreshed.
                isLoadBitmapToImageView = true;
                return;
            }
        }

        // 文件不存在或已过期 开始获取网络图片

        if (m_url != null && m_url.equals(url)) {
            // Each repeat call for the same url counts one failure. Example with MAX_FAILURES 1:
            // the first call sets mFailure to 0 and loads, the second raises it to 1 and still
            // loads, the third raises it to 2 and returns; a different url resets the count.
            mFailure++;
            if (mFailure > MAX_FAILURES) {
                return;
            }
        } else {
            m_url = url;
            mFailure = 0;
        }

        // An invalid url shows the default image, but m_url and mFailure have already been updated
        // above.
        if (!UrlCheck.checkValidUrl(url)) {// 不是一个有效的地址
            if (defaultImage != null)
                setImageResource(defaultImage);
            return;
        }

        DisplayImageOptions uilOption;
        if (isRoundImg){
            uilOption = UilConfig.optionsForHeadImg;
        }else {
            uilOption = UilConfig.optionsForNormalImg;
        }
        // 获取到有效的地址
        ImageLoader.getInstance().displayImage(url, this, uilOption);
    }

    /**
     * 加载完成后执行
     *
     * @param bmp
     */
    private void setWillWidth(Bitmap bmp) {
        // Resizing needs both a positive target width and a bitmap.
        if (willWidth <= 0 || bmp == null) {
            return;
        }
        // Example: a 400x300 bitmap with willWidth 200 gives height 300/400f*200 = 150, truncated
        // to an int.
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        // 宽度固定为willWidth 高度按图片原比例缩放
        int show_height = (int) (bmpHeight / (float) bmpWidth * willWidth);

        float show_wwidth = willWidth;
        int show_wheihgt = show_height;

        // Any LayoutParams type from the parent is accepted; only width and height are set.
        ViewGroup.LayoutParams imageViewP =
                getLayoutParams();
        // When the view has no layout params, nothing is resized and the case is only logged.
        if (imageViewP != null) {
            imageViewP.width = (int) show_wwidth;
            imageViewP.height = show_wheihgt;
        } else {
            L.d(TAG, "imageViewP为空");
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception from drawing, such as one from a bitmap recycled by setEmpty, is caught
        // here rather than propagated, and is recorded in isRecycled.
        try {
            super.onDraw(canvas);
            isRecycled = false;
        } catch (Exception e) {
            isRecycled = true;
            L.e(TAG, "trying to use a recycled bitmap");
        }
    }

    /**
     * 设置完成载入时候的回调函数
     *
     * @param finishLoadBitmap
     */
    public void setFinishLoadBitmap(FinishLoadBitmap finishLoadBitmap) {
        this.finishLoadBitmap = finishLoadBitmap;
    }

}
