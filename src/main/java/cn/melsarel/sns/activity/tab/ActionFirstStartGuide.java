/*
 * Builds a three-page first-run guide inside a host LinearLayout and dismisses it when the user
 * swipes past the last page. The constructor stores the host and calls intiView, which inflates
 * the guide layout, fills the pager with one ImageView per welcome drawable and adds a matching
 * row of dot indicators. The page-change listener keeps the host background and the highlighted
 * dot in step with the current page. The edge listener hides and empties the host at the right
 * edge and records in preferences that the guide has been shown, together with the app version.
 */
package cn.melsarel.sns.activity.tab;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.welcome.BasePagerAdapter;
import cn.melsarel.sns.view.viewpager.ViewPagerForGuide;

import java.util.ArrayList;

public class ActionFirstStartGuide {
    Activity context;
    private int bgColor;
    private ViewPagerForGuide viewPager;
    private LinearLayout indicatorLayout;
    private ArrayList<View> views;
    private PagerAdapter pagerAdapter;
    private int[] images;
    private ImageView[] indicators = null;
    LinearLayout wrapView;
    View guideView;

    /**
     * The passed view is cast to LinearLayout, so any other view type fails here with a
     * ClassCastException; the whole guide is built before the constructor returns.
     */
    public ActionFirstStartGuide(Activity context, View linearLayout) {
        this.context = context;
        this.wrapView = (LinearLayout) linearLayout;
        this.bgColor = Color.parseColor("#fdfaf1");
        intiView();
    }

    public void intiView() {
        // Inflated with a null parent and then added to the host, so the guide's root layout
        // attributes are not applied against the host.
        guideView = LayoutInflater.from(context).inflate(R.layout.activity_guide, null);
        this.wrapView.addView(guideView);
        this.wrapView.setBackgroundColor(bgColor);

        // The array length fixes the page count and the indicator count, and its last index is the
        // page at which the background is cleared.
        images = new int[]{R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3};
        //加载ViewPager
        viewPager = (ViewPagerForGuide) guideView.findViewById(R.id.guide_viewpage);
        //加载底部圆点
        indicatorLayout = (LinearLayout) guideView.findViewById(R.id.guide_indicator);
        //显示的图片
        views = new ArrayList<View>();

        indicators = new ImageView[images.length];
        ImageView imageView ;
        for (int i = 0; i < images.length; i++) {
            imageView=new ImageView(context);
            imageView.setBackgroundResource(images[i]);
            views.add(imageView);
            //循环加入底部圆点
            indicators[i] = new ImageView(context);
            indicators[i].setBackgroundResource(R.drawable.guide_indicators_default);
            // Only the first dot starts highlighted, matching the pager's initial page 0.
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.guide_indicators_now);
            }
            int marginDpLeft = context.getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_5dp);
            LinearLayout.LayoutParams margingParams;
            // The margin is set after addView because the LinearLayout.LayoutParams only exist
            // once the indicator is attached; before that getLayoutParams would return null.
            indicatorLayout.addView(indicators[i]);
            //重新设置相邻两个底点间隔
            margingParams = (LinearLayout.LayoutParams) indicators[i] .getLayoutParams();
            margingParams.leftMargin = marginDpLeft;
        }

        pagerAdapter = new BasePagerAdapter(views);
        //设置adapter
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        viewPager.setReachEdgeListener(reachEdgeListener);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Only the first and last pages change the background: page 0 restores the cream
            // colour and the last page removes it. Middle pages keep whichever background was set
            // last.
            if (arg0 == 0) {
                wrapView.setBackgroundColor(bgColor);
            } else if (arg0 == images.length - 1) {
                wrapView.setBackgroundDrawable(null);
            }

            // The pager is told the new index, which it can use for its edge checks.
            viewPager.setCurrentIndex(arg0);
            // Every dot except the selected one is reset to the default drawable; with 3 pages and
            // page 1 selected, dot 1 shows "now" and dots 0 and 2 show default.
            for (int i = 0; i < indicators.length; i++) {
                indicators[arg0].setBackgroundResource(R.drawable.guide_indicators_now);
                if (arg0 != i) {
                    indicators[i].setBackgroundResource(R.drawable.guide_indicators_default);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };



    /**
     * Only right-edge detection is enabled, so reachEdge is expected to run for the right edge,
     * that is, a swipe past the last page.
     */
    ViewPagerForGuide.ReachEdgeListener reachEdgeListener = new ViewPagerForGuide.ReachEdgeListener() {
        @Override
        public boolean enableRightEdgeListener() {
            return true;
        }

        @Override
        public boolean enableLeftEdgeListener() {
            return false;
        }

        @Override
        public void reachEdge(boolean isRightEdgeOrLeftEdge) {
            if(isRightEdgeOrLeftEdge){
                wrapView.setVisibility(View.GONE);
                wrapView.removeAllViews();
                // The flag and the stored app version are written only here, so the guide is
                // marked as seen only after the user swipes past the last page.
                SysApplication.getInstance().getSpUtil().setPrefBoolean("isGuideWriteNote", true);
                SysApplication.getInstance().getSpUtil().setApkVersion(context);
            }
        }
    };

}
