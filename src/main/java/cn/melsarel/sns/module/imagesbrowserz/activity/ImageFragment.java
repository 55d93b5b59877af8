/*
 * Shows one image of a browser page, first the small image and then the big one, both through
 * Universal Image Loader into the same PhotoView. For the page flagged isFirst, a successful
 * small-image load calls show(). show() takes the thumbnail rectangle from ImgData, and setData()
 * turns it into a start rectangle, a fitted end rectangle and per-frame deltas. A single Runnable
 * then grows the view over about 15 frames, and the final frame starts the big-image load.
 * dismiss() reuses that Runnable in reverse and finishes the hosting activity. The geometry
 * fields, layoutParams, step and isBig are shared by these methods. setData() needs onAttach() and
 * onCreateView() to have run first, because it reads activity, titleView and bottomView.
 */
package cn.melsarel.sns.module.imagesbrowserz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.module.imagesbrowserz.views.imagezoom.PhotoView;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows one image of the browser and animates it between its thumbnail position and full screen.
 */
@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment {


    private static final String TAG = "ImgFrgment";
    /**
     * Set only when the big image finishes loading. It stops onCreateView() from reloading the
     * small image over it and stops setUserVisibleHint() from loading it again.
     */
    private Boolean bigImgHasLoadedFinish = false;

    private PhotoView photoView;
    private TextView textView;
    private String intro_str;
    private View titleView;
    private String bigImgPath;
    private String smallImgPath;
    /**
     * Only the isFirst page animates from its thumbnail; other pages appear at once on a black
     * background.
     */
    private boolean isFirst = false;
    /**
     * Inflated once and reused by later onCreateView() calls.
     */
    private View view = null;
    private Activity activity;
    private View loaddingView;
    private View bottomView;
    /**
     * Display area: screen width by screen height minus the bottom bar and status bar. Both stay
     * -1 until setData() gets past its early return.
     */
    private int showW = -1;
    private int showH = -1;
    /**
     * Stays 0 until setData() copies nonzero dimensions from ImgData; show() and dismiss() test it
     * to decide whether to retry setData().
     */
    private int bitW;
    private int bitH;

    /**
     * Thumbnail rectangle in screen coordinates, read from ImgData.
     */
    private float cropW;
    private float cropH;
    private float cropLeft;
    private float cropTop;

    /**
     * Size of the image fitted into showW by showH with its aspect ratio kept.
     */
    private float fixW;
    private float fixH;

    /**
     * Position of the image fitted into the display area; one of fixLeft and fixTop is 0,
     * depending on whether the image fills the width or the height.
     */
    private float fixLeft;
    private float fixTop;

    /**
     * Per-frame size change, one fifteenth of the gap between the thumbnail and fitted sizes.
     */
    private float stepW;
    private float stepH;

    /**
     * Per-frame margin change between the thumbnail and fitted positions.
     */
    private float stepLeft;
    private float stepTop;

    private LinearLayout.LayoutParams layoutParams;
    /**
     * The animation frames are posted to this handler.
     */
    private Handler handler = new Handler();
    /**
     * True when the thumbnail lies within the title height below the status bar; the title
     * placeholder then resizes along with the image.
     */
    private boolean isTitile = false;
    /**
     * Direction of the shared runnable: true grows, false shrinks. Only dismiss() sets it to
     * false.
     */
    private boolean isBig = true;
    /**
     * Frame counter starting at 1, used by both directions; dismiss() resets it to 1.
     */
    private int step = 1;
    private float stepTitle;
    private int titleH;
    /**
     * Status bar height
     */
    private int statusH;
    private View imgContainer;
    private ImgData data;

    /**
     * Animation step shared by show() and dismiss()
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Each frame sets the rectangle to start + step * delta and reposts itself after 5 ms
            // until the end test passes. For example, cropW 240 and fixW 1080 give stepW 56. With
            // cropLeft 60 and fixLeft 0, stepLeft is -4. At step 15 the width is 1080 and the
            // margin is 0, so the growth ends.
            if (isBig) {
                layoutParams.width = (int) (cropW + (step * stepW));
                layoutParams.height = (int) (cropH + (step * stepH));
                layoutParams.leftMargin = (int) (cropLeft + (step * stepLeft));
                // Margins are relative to the area below the status bar, so statusH is subtracted
                // from the screen-space cropTop, as in show() and setData().
                layoutParams.topMargin = (int) (cropTop - statusH + (step * stepTop));
                boolean isEnd = false;

                // setData() sets fixLeft to 0 when the image fills the width and fixTop to 0
                // otherwise, so this picks the end test for that axis. The width test passes once
                // the margin reaches 0 and the width reaches showW, and that frame is snapped to
                // the whole display area.
                if (fixLeft == 0) {
                    if (layoutParams.leftMargin <= 0 && layoutParams.width >= showW) {
                        isEnd = true;
                    }
                } else {
                    if (fixTop == 0) {
                        if (layoutParams.topMargin <= 0 && layoutParams.height >= showH) {
                            isEnd = true;
                        }
                    }
                }
                if (isTitile) {// shrink the title placeholder while growing
                    // The placeholder loses stepTitle per frame and is clamped at 0 so the height
                    // never goes negative.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (titleH - (step * stepTitle)));
                    if(params.height<0){
                        params.height = 0;
                    }
                    titleView.setLayoutParams(params);
                }

                // The last frame snaps to the exact display area and switches to FIT_CENTER. It
                // shows the bottom bar, loader and black background, then starts loading the big
                // image.
                if (isEnd) {
                    layoutParams.width = showW;
                    layoutParams.height = showH;
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = 0;
                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    bottomView.setVisibility(View.VISIBLE);
                    loaddingView.setVisibility(View.VISIBLE);
                    imgContainer.setBackgroundColor(Color.BLACK);
                    startLoadBigImg();
                    // The intro text is shown only when it is non-blank.
                    if (intro_str != null && !StringUtils.isBlank(intro_str)) {
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    step += 1;
                    photoView.setLayoutParams(layoutParams);
                    handler.postDelayed(runnable, 5);//anim
                }

            } else {
                if (isTitile) {// grow the title placeholder back while shrinking
                    // Grows back by stepTitle per frame, capped at titleH.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (step * stepTitle));
                    if(params.height>titleH){
                        params.height = titleH;
                    }
                    titleView.setLayoutParams(params);
                }
                // Shrinking starts from the fitted rectangle and subtracts the same deltas used to
                // grow, so it reaches the thumbnail rectangle after about 15 frames.
                layoutParams.width = (int) (fixW - (step * stepW));
                layoutParams.height = (int) (fixH - (step * stepH));
                layoutParams.leftMargin = (int) (fixLeft - (step * stepLeft));
                layoutParams.topMargin = (int) (fixTop - (step * stepTop));

                boolean isEnd = false;
                if (fixLeft == 0) {
                    // Mirror of the growth test: the margin has risen back to the thumbnail's and
                    // the size has fallen to its size.
                    if (layoutParams.leftMargin >= cropLeft && layoutParams.width <= cropW) {
                        isEnd = true;
                    }
                } else {
                    if (fixTop == 0) {
                        if (layoutParams.topMargin >= cropTop - statusH && layoutParams.height <= cropH) {
                            isEnd = true;
                        }
                    }
                }


                if (isEnd) {
                    // Snaps to the exact thumbnail rectangle so rounding leaves no gap, then
                    // closes the activity with overridePendingTransition(-1, -1).
                    layoutParams.width = (int) cropW;
                    layoutParams.height = (int) cropH;
                    layoutParams.leftMargin = (int) cropLeft;
                    layoutParams.topMargin = (int) (cropTop - statusH);

                    photoView.setLayoutParams(layoutParams);
                    activity.finish();
                    activity.overridePendingTransition(-1, -1);
                } else {
                    step += 1;
                    photoView.setLayoutParams(layoutParams);
                    handler.postDelayed(runnable, 5);//anim
                }
            }

        }
    };

    public ImageFragment() {
        super();
    }

    /**
     * Leaves data and bottomView null and isFirst false. setData() and dismiss() read both, so
     * those paths need the constructors that take them.
     */
    public ImageFragment(Context context, View loaddingView, String img_big_path, String img_sma_path) {
        this.loaddingView = loaddingView;
        this.bigImgPath = img_big_path;
        this.smallImgPath = img_sma_path;
    }

    public ImageFragment(Context context, View loaddingView, String img_big_path, String img_sma_path,
                         View bottomView, ImgData data, boolean isFirst) {
        this.loaddingView = loaddingView;
        this.bigImgPath = img_big_path;
        this.smallImgPath = img_sma_path;
        this.data = data;
        this.bottomView = bottomView;
        this.isFirst = isFirst;
    }

    public ImageFragment(Context context, View loaddingView, String img_big_path, String img_sma_path, String intro_str,
                         View bottomView, ImgData data, boolean isFirst) {
        this.loaddingView = loaddingView;
        this.bigImgPath = img_big_path;
        this.smallImgPath = img_sma_path;
        this.intro_str = intro_str;
        this.data = data;
        this.bottomView = bottomView;
        this.isFirst = isFirst;
    }

    public ImageFragment(Context context, View loaddingView, String img_big_path, String img_sma_path, String intro_str,
                         boolean isFirst) {
        this.loaddingView = loaddingView;
        this.bigImgPath = img_big_path;
        this.smallImgPath = img_sma_path;
        this.intro_str = intro_str;
        this.isFirst = isFirst;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On later calls the cached view is removed from its old parent before being returned,
        // because a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.module_images_browser_fragment_image, null);
            photoView = (PhotoView) view.findViewById(R.id.fragment_img_img);
            imgContainer = view.findViewById(R.id.fragment_img_img_container);
            titleView = view.findViewById(R.id.fragment_invivisible_title);
            textView = (TextView) view.findViewById(R.id.fragment_text_intro);
            if (!StringUtils.isBlank(intro_str)) {
                textView.setText(intro_str);
            }
            // Non-first pages skip the animation: the image is visible at once, the title
            // placeholder is removed and the intro shows.
            if (!isFirst) {
                photoView.setVisibility(View.VISIBLE);
                imgContainer.setBackgroundColor(Color.BLACK);
                titleView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
            // The small image is skipped once the big one has loaded, so it cannot replace it.
            if (!bigImgHasLoadedFinish)
                startLoadSmallImg();
        } else {
            ViewGroup group = (ViewGroup) view.getParent();
            if (group != null) {
                group.removeView(view);
            }

        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for setData() to read the status bar height and for the shrink animation to finish
        // the activity.
        if (activity != null) {
            this.activity = activity;
        }
    }

    public void showImg() {
        photoView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the animation from the thumbnail position to full screen
     */
    public void show() {

        // If ImgData still has no dimensions, setData() returns early and bitW stays 0. The else
        // branch then jumps straight to the final full-screen state without animating.
        if (bitW == 0) {
            setData();
        }
        if (bitW != 0) {
            // The first frame matches the thumbnail rectangle, with CENTER_CROP so the picture
            // fills the frame while it grows.
            layoutParams = new LinearLayout.LayoutParams((int) cropW, (int) cropH);
            layoutParams.leftMargin = (int) cropLeft;
            layoutParams.topMargin = (int) (cropTop - statusH);
            photoView.setLayoutParams(layoutParams);
            photoView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            handler.post(runnable);
        }else{
            titleView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            loaddingView.setVisibility(View.VISIBLE);
            imgContainer.setBackgroundColor(Color.BLACK);
        }


    }

    /**
     * Computes the start and end geometry and the per-step deltas of the animation
     */
    private void setData() {
        // Requires data to be non-null. With a zero dimension it returns before touching any
        // field, so callers see bitW still 0.
        if (data.bitW == 0 || data.bitH == 0) {
            return;
        }
        bitW = data.bitW;
        bitH = data.bitH;
        cropW = data.cropW;
        cropH = data.cropH;
        cropLeft = data.lef;
        cropTop = data.top;
        statusH = SysApplication.getInstance().getStatusHeight(activity);

        // measure(0, 0) measures with unspecified specs, so the heights are readable before layout
        // has run.
        bottomView.measure(0, 0);
        titleView.measure(0, 0);

        titleH = titleView.getMeasuredHeight();

        // When the thumbnail top lies within titleH below the status bar, the placeholder is kept.
        // cropTop is reduced by titleH so the start margin counts from below the placeholder.
        // Otherwise the placeholder is hidden.
        if (cropTop - statusH < titleH) {
            cropTop -= titleH;
            isTitile = true;
        } else {
            titleView.setVisibility(View.GONE);
        }


        showW = SysApplication.getInstance().getScreenWidth();
        showH = SysApplication.getInstance().getScreenHeight() - bottomView.getMeasuredHeight() - statusH;
        L.d(TAG, "showW:" + showW);
        L.d(TAG, "showH:" + showH);
        // If the display area is relatively taller than the image, the image fills the width.
        // Example with showW 1080 and showH 1700: an 800x600 image gives 1.574 > 0.75, so fixW
        // 1080, fixH 810, fixLeft 0, fixTop 445. A 600x1800 image gives 1.574 < 3, so fixH 1700,
        // fixW about 567, fixLeft about 257, fixTop 0.
        if ((showH * 1.0 / showW) - (bitH * 1.0 / bitW) > 0) {// image fills the width
            fixW = showW;
            fixH = (float) (fixW * (bitH * 1.0 / bitW));
            fixLeft = 0;
            fixTop = (showH - fixH) / 2;
        } else {
            fixH = showH;
            fixW = (float) (fixH * (bitW * 1.0 / bitH));
            fixLeft = (showW - fixW) / 2;
            fixTop = 0;
        }
        // 15 frames at 5 ms apart; the end test in the runnable also depends on one of fixLeft or
        // fixTop being exactly 0.
        layoutParams = new LinearLayout.LayoutParams((int) this.cropW, (int) this.cropH);
        stepW = (this.fixW - this.cropW) / 15;
        stepH = (this.fixH - this.cropH) / 15;
        stepLeft = (this.fixLeft - this.cropLeft) / 15;
        // The top delta runs from the start margin (cropTop - statusH) to fixTop, matching the
        // margin the runnable computes at step 0.
        stepTop = (this.fixTop - (this.cropTop - statusH)) / 15;
        stepTitle = (float) (titleH / 15.0);

    }

    /**
     * Starts the animation from full screen back to the thumbnail position
     */
    public void dismiss() {
        L.d(TAG, "getScale:" + photoView.getScale());
        // Any zoom is dropped first: a nonzero scale triggers zoomTo(1, 0, 0) before the frame
        // starts shrinking.
        if (loaddingView.getVisibility() == View.VISIBLE) {
            loaddingView.setVisibility(View.GONE);
        }
        if (photoView.getScale() != 0) {
            photoView.zoomTo(1, 0, 0);
        }
        if (bitW == 0) {
            setData();
        }
        bottomView.setVisibility(View.GONE);
        imgContainer.setBackgroundColor(Color.TRANSPARENT);
        // Uses layoutParams created by setData() or show(), or new ones when neither made them.
        // The shrink starts on the fitted rect with CENTER_CROP, so the picture fills the
        // shrinking frame.
        if (layoutParams == null) {
            // Created here only when neither setData() nor show() has made layoutParams.
            layoutParams = new LinearLayout.LayoutParams((int) cropW, (int) cropH);
        }
        layoutParams.width = (int) fixW;
        layoutParams.height = (int) fixH;
        layoutParams.leftMargin = (int) fixLeft;
        layoutParams.topMargin = (int) fixTop;
        photoView.setLayoutParams(layoutParams);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Flipping the direction and resetting the counter makes the shared runnable run the
        // shrink branch from frame 1.
        isBig = false;
        step = 1;
        if (intro_str != null && !StringUtils.isBlank(intro_str)) {
            textView.setVisibility(View.GONE);
        }
        handler.post(runnable);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only non-first pages load the big image on becoming visible; the first page starts it at
        // the end of its animation. This can be called before onCreateView(), so with no photoView
        // yet the load is retried after 500 ms.
        if (isVisibleToUser && !isFirst && !bigImgHasLoadedFinish) {
            loaddingView.setVisibility(View.VISIBLE);
            if (photoView == null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLoadBigImg();
                    }
                }, 500);
            } else {
                startLoadBigImg();
            }
        }
    }


    public void startLoadSmallImg() {

        L.d(TAG, "\u6267\u884c\u5c0f\u56fe:" + smallImgPath);
        // Null or blank paths load nothing, so the isFirst page then never reaches show().
        if (!StringUtils.isBlankIncNull(smallImgPath)) {
            ImageLoader.getInstance().displayImage(smallImgPath, photoView, UilConfig.optionsForNormalImg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String url, View vie, final FailReason failReason) {
                    L.d(TAG, "\u52a0\u8f7d\u5c0f\u56fe\u5931\u8d25");
                    // On failure the first page skips the animation: the view is laid out over the
                    // whole display area with FIT_CENTER and the big image is loaded directly.
                    if (isFirst) {
                        setData();
                        photoView.setVisibility(View.VISIBLE);
                        layoutParams = new LinearLayout.LayoutParams(showW, showH);
                        layoutParams.leftMargin = 0;
                        layoutParams.topMargin = 0;
                        photoView.setLayoutParams(layoutParams);
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        bottomView.setVisibility(View.VISIBLE);
                        loaddingView.setVisibility(View.VISIBLE);
                        imgContainer.setBackgroundColor(Color.BLACK);
                        startLoadBigImg();
                    }
                }

                @Override
                public void onLoadingComplete(String url, View vie, Bitmap bitmap) {
                    L.d(TAG, "\u52a0\u8f7d\u5c0f\u56fe\u6210\u529f");
                    if (isFirst) {
                        // Missing ImgData dimensions are taken from the decoded small bitmap so
                        // setData() can compute the fitted rectangle.
                        if (data != null) {
                            if (data.bitH <= 0 || data.bitW <= 0) {
                                data.bitW = bitmap.getWidth();
                                data.bitH = bitmap.getHeight();
                            }
                        }
                        show();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    L.d(TAG, "\u52a0\u8f7d\u5c0f\u56fe\u64cd\u4f5c\u53d6\u6d88");
                    if (isFirst) {
                        // A cancelled small-image load is handled the same way as a failed one.
                        setData();
                        photoView.setVisibility(View.VISIBLE);
                        layoutParams = new LinearLayout.LayoutParams(showW, showH);
                        layoutParams.leftMargin = 0;
                        layoutParams.topMargin = 0;
                        photoView.setLayoutParams(layoutParams);
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        bottomView.setVisibility(View.VISIBLE);
                        loaddingView.setVisibility(View.VISIBLE);
                        imgContainer.setBackgroundColor(Color.BLACK);
                        startLoadBigImg();
                    }
                }
            });
        }
    }

    public void startLoadBigImg() {

        L.d(TAG, "\u6267\u884c\u5927\u56fe:" + bigImgPath);
        if (bigImgPath != null) {
            String url = bigImgPath;
            if (!url.startsWith("http"))
                url = "file:///" + bigImgPath;
            ImageLoader.getInstance().displayImage(url, photoView, UilConfig.optionsForNormalImg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String url, View vie, final FailReason failReason) {
                    // Every outcome hides the loader. Only success sets bigImgHasLoadedFinish, so
                    // after a failure or cancel the next visibility change tries again.
                    loaddingView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String url, View vie, Bitmap bitmap) {
                    loaddingView.setVisibility(View.GONE);
                    bigImgHasLoadedFinish = true;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loaddingView.setVisibility(View.GONE);
                }
            });
        } else {
            // With no path, nothing is loaded; the loader is not hidden here.
            L.e(TAG, "bigImgPath\u4e3a\u7a7a");
        }
    }


}
