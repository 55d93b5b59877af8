/*
 * Connects a PullToRefreshScrollView, found by the id pullscrollview in an Activity or a parent
 * View, to a CommonViewGroup that it builds as the scroll view's content, and forwards screen
 * calls to those two views. Every constructor stores its spacing and column settings and then
 * calls initView. initView reads those settings to pick a CommonViewGroup constructor and hooks up
 * the item, refresh and border listeners. The other methods reset both views, show the no-data
 * layout, a banner or footer tips, set the refresh label and scroll the content to its bottom.
 */
package cn.melsarel.sns.activity.friend;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.activity.playlist.XScrollView.OnBorderListener;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase.OnRefreshListener;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup.ItemViewListener;

public class ActionPullCommonViewGroup {

    private Context                    context;
    private PullToRefreshScrollView    mPullScrollView;
    private CommonViewGroup            commonViewGroup;
    private XScrollView                mScrollView;

    /**
     * Constructors without spacing arguments leave this at -1, and initView compares against -1 to
     * choose which CommonViewGroup constructor to call.
     */
    private int                        columnSpace  = -1;                                      // -1:使用默认间距
    /**
     * The same -1 rule applies here, but lineSpace is used only when columnSpace is also set,
     * because initView has no branch for line spacing alone.
     */
    private int                        lineSpace    = -1;
    //控制列数
    int column=1;

    /**
     * Only this constructor sets the column count; the others keep the default of 1. All fields
     * are assigned before initView because initView reads them.
     */
    public ActionPullCommonViewGroup(Activity context, int column ,int columnSpace, int lineSpace,
            ItemViewListener itemViewListener, OnRefreshListener onRefreshL,
            OnBorderListener onBorderL) {
        this.context = context;
        this.column=column;
        this.columnSpace = columnSpace;
        this.lineSpace = lineSpace;
        // findViewById returns null when the layout has no view with this id, and initView would
        // then fail on its first call to mPullScrollView.
        mPullScrollView = (PullToRefreshScrollView) context.findViewById(R.id.pullscrollview);
        initView(itemViewListener, onRefreshL, onBorderL);
    }

    public ActionPullCommonViewGroup(Activity context, ItemViewListener itemViewListener,
            OnRefreshListener onRefreshL, OnBorderListener onBorderL) {
        this.context = context;
        mPullScrollView = (PullToRefreshScrollView) context.findViewById(R.id.pullscrollview);
        initView(itemViewListener, onRefreshL, onBorderL);
    }

    /**
     * @param itemViewListener
     * @param onRefreshL
     * @param onBorderL
     * @param columnSpacing 设置间距
     */
    public ActionPullCommonViewGroup(Activity context, ItemViewListener itemViewListener,
            OnRefreshListener onRefreshL, OnBorderListener onBorderL, int columnSpacing) {
        this.context = context;
        mPullScrollView = (PullToRefreshScrollView) context.findViewById(R.id.pullscrollview);
        this.columnSpace = columnSpacing;
        initView(itemViewListener, onRefreshL, onBorderL);
    }

    /**
     * @param itemViewListener
     * @param onRefreshL
     * @param onBorderL
     * @param columnSpacing
     * @param lineSpacing 设置高度间距
     */
    public ActionPullCommonViewGroup(Activity context, ItemViewListener itemViewListener,
            OnRefreshListener onRefreshL, OnBorderListener onBorderL, int columnSpacing,
            int lineSpacing) {
        this.context = context;
        mPullScrollView = (PullToRefreshScrollView) context.findViewById(R.id.pullscrollview);
        this.columnSpace = columnSpacing;
        this.lineSpace = lineSpacing;
        initView(itemViewListener, onRefreshL, onBorderL);
    }

    /**
     * Searches parentView instead of an Activity, so this works with any already inflated layout
     * that contains the scroll view.
     */
    public ActionPullCommonViewGroup(Context context, View parentView,
            ItemViewListener itemViewListener, OnRefreshListener onRefreshL,
            OnBorderListener onBorderL) {
        this.context = context;
        mPullScrollView = (PullToRefreshScrollView) parentView.findViewById(R.id.pullscrollview);
        initView(itemViewListener, onRefreshL, onBorderL);
    }

    /**
     * @param itemViewListener
     * @param onRefreshL
     * @param onBorderL
     * @param columnSpacing 设置间距
     */
    public ActionPullCommonViewGroup(Context context, View parentView,
            ItemViewListener itemViewListener, OnRefreshListener onRefreshL,
            OnBorderListener onBorderL, int columnSpacing) {
        this.context = context;
        mPullScrollView = (PullToRefreshScrollView) parentView.findViewById(R.id.pullscrollview);
        this.columnSpace = columnSpacing;
        initView(itemViewListener, onRefreshL, onBorderL);
    }

    /**
     * @param itemViewListener
     * @param onRefreshL
     * @param onBorderL
     * @param columnSpacing
     * @param lineSpacing 设置高度间距
     */
    public ActionPullCommonViewGroup(Context context, View parentView,
            ItemViewListener itemViewListener, OnRefreshListener onRefreshL,
            OnBorderListener onBorderL, int columnSpacing, int lineSpacing) {
        this.context = context;
        mPullScrollView = (PullToRefreshScrollView) parentView.findViewById(R.id.pullscrollview);
        this.columnSpace = columnSpacing;
        this.lineSpace = lineSpacing;
        initView(itemViewListener, onRefreshL, onBorderL);
    }

    /**
     * 初始化
     *
     * @param itemViewListener
     * @param onRefreshL
     * @param onBorderL
     */
    public void initView(ItemViewListener itemViewListener, OnRefreshListener onRefreshL,
            OnBorderListener onBorderL) {
        // 设置上下拉加载
        mPullScrollView.setPullRefreshEnabled(true);
        mPullScrollView.setPullLoadEnabled(false);
        mPullScrollView.setScrollLoadEnabled(true);
            // The branch depends on which spacings are set. With both set it uses the six-argument
            // form, with only columnSpace the five-argument form, and otherwise default spacing.
            // For example, columnSpace -1 with lineSpace 8 falls to the last branch, and the 8 is
            // not used.
            if(lineSpace!= -1&&columnSpace!= -1){
                commonViewGroup = new CommonViewGroup(context, column, SysApplication
                        .getInstance().getScreenWidth(), SysApplication.getInstance()
                        .getScreenHeight(), columnSpace, lineSpace);
        }else if(columnSpace !=-1){
            commonViewGroup = new CommonViewGroup(context, column, SysApplication
                    .getInstance().getScreenWidth(), SysApplication.getInstance()
                    .getScreenHeight(), columnSpace);
        }else{
            commonViewGroup = new CommonViewGroup(context,column, SysApplication
                    .getInstance().getScreenWidth(), SysApplication.getInstance()
                    .getScreenHeight());
        }

        // The new CommonViewGroup becomes the scrollable content. The inner XScrollView is kept in
        // mScrollView for the border listener and for scrollToBottom.
        mPullScrollView.setView(commonViewGroup);
        mPullScrollView.setBackgroundResource(R.color.sns_bg);
        commonViewGroup.setItemViewListener(itemViewListener);
        mScrollView = mPullScrollView.getScrollView();
        mScrollView.setOnBorderListener(onBorderL);

        mPullScrollView.setOnRefreshListener(onRefreshL);
    }

    /**
     * Both reset methods also reset the scroll view. They differ only in calling reset or
     * resetData on the CommonViewGroup.
     */
    public void reset() {
        commonViewGroup.reset();
        mPullScrollView.reset();
    }

    public void resetData() {
        commonViewGroup.resetData();
        mPullScrollView.reset();
    }

    /**
     * 显示无数据的布局
     *
     * @param click
     */
    public void showNoDataLayout(View.OnClickListener click) {
        // Passes the scroll view's measured height, which is 0 if this runs before the first
        // measure pass. No description or button text is given.
        mPullScrollView.showNoDataLayout(mPullScrollView.getMeasuredHeight(), null, null, click);
    }

    /**
     * 显示无数据的布局
     *
     * @param click
     * @param desText
     * @param btnText
     */
    public void showNoDataLayout(View.OnClickListener click, String desText, String btnText) {
        mPullScrollView.showNoDataLayout(mPullScrollView.getMeasuredHeight(), desText, btnText,
                click);
    }

    public PullToRefreshScrollView getPullScrollView() {
        return mPullScrollView;
    }

    /**
     * Replaces whatever the banner area holds with v at full width and its own height, clears the
     * area's padding and makes it visible.
     */
    public void showBanner(View v) {
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(layoutParams);
        RelativeLayout bannerLayout = this.mPullScrollView.getBannerLayout();
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.removeAllViews();
        bannerLayout.setPadding(0, 0, 0, 0);
        bannerLayout.addView(v);
    }

    public CommonViewGroup getCommonViewGroup() {
        return commonViewGroup;
    }

    // ---------------------------------pull to refresh view 相关-------------------------------------------------------
    public void onPullDownRefreshComplete() {
        mPullScrollView.onPullDownRefreshComplete();
    }

    /**
     * 设置更新时间
     */
    public void updatedLable() {
        mPullScrollView.setLastUpdatedLabel(TimeUtils
                .getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE2));
    }

    public void showLastPage_InBottomTip() {
        mPullScrollView.showFooterLayoutTipForLastPage();
    }

    public void showLoading_InBottomTip() {
        mPullScrollView.showFooterLayoutTipForLoadding();
    }

    public void showLoading_Hiden() {
        mPullScrollView.showFooterLayoutTipForHiden();
    }

    // ---------------------------------pull to refresh view 相关-------------------------------------------------------

    public void scrollToBottom() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread. The 50 ms delay means the heights are read later,
        // not at the moment of the call.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The offset is the content height minus the visible height, clamped at 0. For
                // example, 1800 px of content in a 1200 px view scrolls to 600, while 900 px of
                // content stays at 0.
                int offset = commonViewGroup.getMeasuredHeight() - mScrollView.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                mScrollView.scrollTo(0, offset);
            }
        }, 50);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

	/**
	 * Only stores the value. commonViewGroup was already built in the constructor, so the new
	 * count takes effect only if initView runs again.
	 */
	public void setColumn(int column){
		this.column = column;
	}
}
