/*
 * A pull-to-refresh container around an XScrollView that stacks four vertical sections inside it:
 * a hidden banner, the caller's content, a hidden system tip panel and a visible footer tip. The
 * show methods switch these sections: a system tip (network error, not logged in, no data) hides
 * the footer, and each footer method hides the system tip. The pull checks compare the scroll
 * offset with the content height. It also lazily creates a centered "no data" view in the top view
 * and a loading dialog, and shows or hides each on demand. setView must run before any method that
 * touches the sections, since they are created there.
 */
package cn.melsarel.sns.view.pullrefresh;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionShowLoadingDialog;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.util.string.StringUtils;

/**
 * 上拉刷新Scrollview
 * 
 */
public class PullToRefreshScrollView extends
		PullToRefreshBase<XScrollView> {

	/**
	 * The vertical column holding banner, content, system tip and footer; it becomes the scroll
	 * view's single child in setView.
	 */
	private LinearLayout wrapView2;
	/**
	 * Assigned only in createRefreshableView; setView adds the column to it.
	 */
	XScrollView wrapView1;
	Context context;

	public XScrollView getScrollView() {
		return wrapView1;
	}

	public PullToRefreshScrollView(Context context) {
		this(context, null);
		this.context=context;
		
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context=context;
	
	}

	/**
	 * Only this constructor stores context before setView or the banner methods need it; the other
	 * two chain here.
	 */
	public PullToRefreshScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		
	}

	@Override
	protected XScrollView createRefreshableView(Context context,
			AttributeSet attrs) {
		wrapView1 = new XScrollView(context);
		return wrapView1;
	}

	private RelativeLayout contentBannerView;

	private View contentMainView;
	private View sysTipLayout;
	private View pullFooterTipLayout;
	private TextView pullFooterTipLayoutTv;

	/**
	 * 填充要上拉刷新的内容
	 * 
	 * @param _contentMainView
	 */
	public void setView(View _contentMainView) {

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so every section spans the full width and
		// takes its own height.
		ViewGroup.LayoutParams layoutParamsForWidthMatch = new ViewGroup.LayoutParams(-1, -2);

		wrapView2 = new LinearLayout(context);
		wrapView2.setOrientation(LinearLayout.VERTICAL);

		// banner-layout-tip
		contentBannerView = (RelativeLayout) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pull_banner, null);
		contentBannerView.setVisibility(View.GONE);
		wrapView2.addView(contentBannerView, layoutParamsForWidthMatch);
		// content
		contentMainView = _contentMainView;
		// A null content view is skipped, so the column then holds only banner, system tip and
		// footer.
		if (contentMainView != null)
			wrapView2.addView(contentMainView, layoutParamsForWidthMatch);

		// sys tip
		sysTipLayout = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pull_tip_layout, null);
		sysTipLayout.setVisibility(View.GONE);
		wrapView2.addView(sysTipLayout, layoutParamsForWidthMatch);

		pullFooterTipLayout = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pull_footer_tip, null);
		pullFooterTipLayoutTv = (TextView) pullFooterTipLayout
				.findViewById(R.id.text);
		// The footer starts visible, unlike the banner and system tip.
		pullFooterTipLayout.setVisibility(View.VISIBLE);
		wrapView2.addView(pullFooterTipLayout, layoutParamsForWidthMatch);

		wrapView1.addView(wrapView2, layoutParamsForWidthMatch);
	}

	/**
	 * Works only after setView, because the footer's params are LinearLayout.LayoutParams once it
	 * has been added to the column.
	 */
	public void setpadBottom(int bottom) {
		 LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams)pullFooterTipLayout.getLayoutParams();
		 layoutParams.bottomMargin=bottom;
		 pullFooterTipLayout.requestLayout();
	}

	/**
	 * Resets the footer to its "loading" text rather than hiding it.
	 */
	public void reset() {
		showFooterLayoutTip(false);
	}

	public View getSysTipLayout() {
		return sysTipLayout;
	}

	public View getLoadingTipLayout() {
		return pullFooterTipLayout;
	}

	// 网络错误，显示
	public View showNetworkErrorLayout(int height,
			android.view.View.OnClickListener listener) {
		// Width matches the parent and the height is then replaced by the caller's value. For
		// example, height 600 gives a 600-pixel tall panel.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		params.height = height;
		sysTipLayout.setLayoutParams(params);
		sysTipLayout.setVisibility(View.VISIBLE);
		View netLayout = sysTipLayout.findViewById(R.id.pull_tip_net);
		netLayout.setVisibility(View.VISIBLE);
		// Only the second text of the network panel takes the click listener.
		sysTipLayout.findViewById(R.id.pull_tip_net_tv2).setOnClickListener(
				listener);
		sysTipLayout.findViewById(R.id.pull_tip_login).setVisibility(View.GONE);
		sysTipLayout.findViewById(R.id.pull_tip_nodata).setVisibility(View.GONE);
		pullFooterTipLayout.setVisibility(View.GONE);
		return sysTipLayout;
	}

	// 没有登录，显示
	public View showNoLoginLayout(int height,
			android.view.View.OnClickListener listener) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		params.height = height;
		sysTipLayout.setLayoutParams(params);
		sysTipLayout.setVisibility(View.VISIBLE);
		View netLayout = sysTipLayout.findViewById(R.id.pull_tip_login);
		netLayout.setVisibility(View.VISIBLE);
		sysTipLayout.findViewById(R.id.pull_tip_login_tv2).setOnClickListener(
				listener);
		sysTipLayout.findViewById(R.id.pull_tip_net).setVisibility(View.GONE);
		sysTipLayout.findViewById(R.id.pull_tip_nodata).setVisibility(View.GONE);
		pullFooterTipLayout.setVisibility(View.GONE);
		return sysTipLayout;
	}

	// 为没有数据，显示
	public View showNoDataLayout(int height, String desText,
			String btnText,
			android.view.View.OnClickListener listener) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		params.height = height;
		sysTipLayout.setLayoutParams(params);
		sysTipLayout.setVisibility(View.VISIBLE);
		View netLayout = sysTipLayout.findViewById(R.id.pull_tip_nodata);
		TextView tv1 = (TextView) sysTipLayout
				.findViewById(R.id.pull_tip_nodata_tv1);
		TextView tv2 = (TextView) sysTipLayout
				.findViewById(R.id.pull_tip_nodata_tv2);
		// A null desText keeps the text the label already has.
		if (desText != null)
			tv1.setText(desText);
		// A blank or null btnText leaves the button's visibility unchanged, so a button shown by
		// an earlier call stays visible.
		if (!StringUtils.isBlankIncNull(btnText)) {
			tv2.setText(btnText);
			tv2.setVisibility(View.VISIBLE);
		}
		netLayout.setVisibility(View.VISIBLE);
		// The listener is attached even when no button text was given.
		sysTipLayout.findViewById(R.id.pull_tip_nodata_tv2).setOnClickListener(
				listener);

		sysTipLayout.findViewById(R.id.pull_tip_net).setVisibility(View.GONE);
		sysTipLayout.findViewById(R.id.pull_tip_login).setVisibility(View.GONE);
		pullFooterTipLayout.setVisibility(View.GONE);
		return sysTipLayout;
	}

	/**
	 * 
	 * @param isLastPage 是否最后一页
	 */
	public View showFooterLayoutTip(boolean isLastPage) {
		// true shows the "last page" text and false the "loading" text; both hide the system tip.
		return isLastPage ? showFooterLayoutTipForLastPage()
				: showFooterLayoutTipForLoadding();
	}

	/**
	 * Shows a custom footer message; a null click removes any earlier listener, so a stale handler
	 * cannot fire.
	 */
	public View showFooterLayoutTip(String msg,OnClickListener click) {
		getSysTipLayout().setVisibility(View.GONE);
		pullFooterTipLayout.setVisibility(View.VISIBLE);
		pullFooterTipLayoutTv.setText(msg);
		if (click != null) {
			pullFooterTipLayoutTv.setOnClickListener(click);
		} else {
			pullFooterTipLayoutTv.setOnClickListener(null);
		}
		return pullFooterTipLayout;
	}

	public View showFooterLayoutTipForLoadding() {
		getSysTipLayout().setVisibility(View.GONE);
		pullFooterTipLayout.setVisibility(View.VISIBLE);
		pullFooterTipLayoutTv.setText("加载中...");
		pullFooterTipLayoutTv.setOnClickListener(null);
		return pullFooterTipLayout;
	}

	public View showFooterLayoutTipForLastPage() {
		getSysTipLayout().setVisibility(View.GONE);
		pullFooterTipLayout.setVisibility(View.VISIBLE);
		pullFooterTipLayoutTv.setText("最后一页了");
		pullFooterTipLayoutTv.setOnClickListener(null);
		return pullFooterTipLayout;
	}

	public void showFooterLayoutTipForHiden() {
		pullFooterTipLayout.setVisibility(View.GONE);
	}

	public RelativeLayout getBannerLayout() {
		return contentBannerView;
	}

	/**
	 * Empties the banner, shows it and clears its padding so the caller can add its own views.
	 */
	public RelativeLayout getBannerLayoutForEmpty() {

		contentBannerView.removeAllViews();
		contentBannerView.setVisibility(View.VISIBLE);
		contentBannerView.setPadding(0, 0, 0, 0);
		return contentBannerView;
	}

	public View showBannerLayoutForTipMsg(int msgImg, String msgText) {
		contentBannerView.setVisibility(View.VISIBLE);
		contentBannerView.removeAllViews();
		View view = LayoutInflater.from(context).inflate(
				R.layout.inc_msg_tip2, null);
		view.setBackgroundResource(R.drawable.shape_character_back);
		TextView msgTV = (TextView) view.findViewById(R.id.msg_tip_text);
		msgTV.setText(msgText);
		contentBannerView.addView(view);
		// Pads left, top and right by the 10dp dimension and leaves the bottom at 0.
		int pad = getResources().getDimensionPixelOffset(
				R.dimen.margin_or_pad_10dp);
		contentBannerView.setPadding(pad, pad, pad, 0);
		return view;
	}
	/**
	 * Replaces the banner with one row per msgText entry inside a single framed column, keeping
	 * the current left, top and right padding.
	 */
	public View showBannerLayoutForTipMsgs(int[] msgImg, String[] msgText,Object[] obj,OnClickListener click) {
		contentBannerView.setVisibility(View.VISIBLE);
		contentBannerView.removeAllViews();
		contentBannerView.setPadding(contentBannerView.getPaddingLeft(), contentBannerView.getPaddingTop(), contentBannerView.getPaddingRight(), 0);
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundResource(R.drawable.shape_character_back);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < msgText.length; i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.inc_msg_tip2, null);
			TextView msgTV = (TextView) view.findViewById(R.id.msg_tip_text);
			// Tags a row only when obj has an entry at that index. For example, three messages
			// with two objects leave the third row untagged.
			if(obj!=null&&obj.length>i)view.setTag(obj[i]);
			msgTV.setText(msgText[i]);
			// All rows share one listener, which can tell them apart by their tags.
			view.setOnClickListener(click);
			layout.addView(view);
		}
		contentBannerView.addView(layout);
		return layout;
	}

	public void hideBannerLayoutForTipMsg() {
		if (contentBannerView.getVisibility() == View.VISIBLE) {
			contentBannerView.setVisibility(View.GONE);
		}
	}

	public LinearLayout wrapView3() {
		return wrapView2;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// A scroll offset of 0 means the top is showing, so a pull down can start.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			// Compares with this container's height. For example, a 2000-pixel child in an
			// 800-pixel container is at the bottom once scrollY reaches 1200.
			return mRefreshableView.getScrollY() >= (scrollViewChild
					.getHeight() - getHeight());
		}
		// With no child there is nothing to scroll, so a pull up never starts.
		return false;
	}

	private View topViewNodata;
	private Dialog loadingDialog;

	/**
	 * Inflates the view once and adds it, wrapping its content, to the top view with
	 * CENTER_IN_PARENT set (-1 is RelativeLayout.TRUE).
	 */
	private void loadTopViewNodata() {
		if (topViewNodata == null) {
			topViewNodata = LayoutInflater.from(context).inflate(
					R.layout.pull_topview_nodata, null);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					-2, -2);
			lp1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			getTopView().addView(topViewNodata, lp1);
		}
	}

	public void showTopViewNodata() {
		loadTopViewNodata();
		topViewNodata.setVisibility(View.VISIBLE);
	}

	public void hiddeTopViewNodata() {
		// Hiding also inflates the view if it does not exist yet.
		loadTopViewNodata();
		topViewNodata.setVisibility(View.GONE);
	}

	private void loadTopViewLoadding() {
		// The dialog is created once from ActionShowLoadingDialog and reused.
		if (loadingDialog == null) {
			loadingDialog = new ActionShowLoadingDialog(context).getDialog();
		}
	}

	public void showTopViewLoadding() {
		loadTopViewLoadding();
		// Skips show when the dialog is already showing, so repeated calls do not show it again.
		if (loadingDialog != null && !loadingDialog.isShowing())
			loadingDialog.show();
	}

	public void hiddeTopViewLoadding() {
		// Before the first show the dialog is null and this does nothing.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
}
