/*
 * Wires a pull-to-refresh list taken from a layout. It sets item-click and refresh callbacks, a
 * bottom padding of the tab-menu height, a transparent selector, no dividers and scroll loading. A
 * go-to-top image appears once the list has scrolled past its first rows, and a vertical
 * LinearLayout is added as a list header whose content callers replace. The constructors differ in
 * where views are looked up (the Activity's decor view or a given parent) and in whether the
 * header is added. Callers then show or hide a lazily built loading dialog and set the bottom
 * message.
 */
package cn.melsarel.sns.activity.toy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionShowLoadingDialog;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 处理下拉刷新时listView界面动作
 * 
 */
public class ActionCommontListPullToRfresh {

	/**
	 * The list is looked up by the same id in every constructor, so the layout searched must
	 * contain commont_pull_reftesh_listView or the next calls throw NullPointerException.
	 */
	private PullToRefreshListView pullToRefreshListView;// 下拉刷新组件listView

	private Context context;
	private View parentView;

	private LinearLayout listHeadView;// listView的头部view

	private ImageView img_up_top;// 返回顶部

	/**
	 * The dialog is built on the first showLoaddingView call and reused after that.
	 */
	private Dialog loadingDialog;

	public ActionCommontListPullToRfresh(Activity context,
			PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener,
			AdapterView.OnItemClickListener clickListener) {
		super();
		this.pullToRefreshListView = (PullToRefreshListView) context
				.findViewById(R.id.commont_pull_reftesh_listView);
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(
				clickListener);
		// The bottom padding equals the main_tab_menu_h dimension in pixels, so the last rows can
		// scroll above that much space at the bottom of the list.
		pullToRefreshListView
				.getRefreshableView()
				.setPadding(
						0,
						0,
						0,
						context.getResources().getDimensionPixelOffset(
								R.dimen.main_tab_menu_h));
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		// 无父布局时在Activity的窗口中查找返回顶部按钮
		this.parentView = context.getWindow().getDecorView();
		this.context = context;

		// Both init methods read parentView and context, so the two fields must be assigned before
		// these calls.
		initView();
		initLiseHeadView();
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param parentView
	 * @param onRefreshListener
	 * @param clickListener
	 */
	public ActionCommontListPullToRfresh(Context context, View parentView,
			PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener,
			AdapterView.OnItemClickListener clickListener) {
		super();
		this.pullToRefreshListView = (PullToRefreshListView) parentView
				.findViewById(R.id.commont_pull_reftesh_listView);
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(
				clickListener);
		pullToRefreshListView
				.getRefreshableView()
				.setPadding(
						0,
						0,
						0,
						context.getResources().getDimensionPixelOffset(
								R.dimen.main_tab_menu_h));
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		this.parentView = parentView;
		this.context = context;

		initView();
		initLiseHeadView();
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param parentView
	 * @param onRefreshListener
	 * @param clickListener
	 * @param isHeadView
	 *            是否添加列表头部view
	 */
	public ActionCommontListPullToRfresh(Context context, View parentView,
			PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener,
			AdapterView.OnItemClickListener clickListener, boolean isHeadView) {
		super();
		this.pullToRefreshListView = (PullToRefreshListView) parentView
				.findViewById(R.id.commont_pull_reftesh_listView);
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(
				clickListener);
		pullToRefreshListView
				.getRefreshableView()
				.setPadding(
						0,
						0,
						0,
						context.getResources().getDimensionPixelOffset(
								R.dimen.main_tab_menu_h));
		pullToRefreshListView.setOnRefreshListener(onRefreshListener);
		this.parentView = parentView;
		this.context = context;

		initView();

		// When isHeadView is false, listHeadView stays null until getListHeadView creates it.
		// Calling any setListHeadView before then throws NullPointerException.
		if (isHeadView) {
			initLiseHeadView();
		}
	}

	/**
	 * 初始化界面，Selector，返回顶部
	 */
	private void initView() {
		pullToRefreshListView.getRefreshableView().setSelector(
				new ColorDrawable(Color.TRANSPARENT));
		pullToRefreshListView.getRefreshableView().setDividerHeight(0);
		// Scroll loading starts enabled and the list starts as having more data, so the first
		// scroll to the bottom can ask for another page.
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setHasMoreData(true);

		// The go-to-top image must exist under parentView. Without it the next line throws
		// NullPointerException.
		img_up_top = (ImageView) parentView
				.findViewById(R.id.commont_list_img_goTop);
		img_up_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pullToRefreshListView.getRefreshableView()
						.smoothScrollToPosition(0);
			}
		});

		pullToRefreshListView.setOnScrollListener(onScrollListener);
	}

	/**
	 * listView的滑动监听
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// firstVisibleItem counts the header row too. For example, the button shows once
			// position 3 is the top row and hides again at 2 or lower. The visibility checks skip
			// repeated setVisibility calls on every scroll frame.
			if (firstVisibleItem > 2) {
				if (img_up_top.getVisibility() == View.GONE) {
					img_up_top.setVisibility(View.VISIBLE);
				}
			} else {
				if (img_up_top.getVisibility() == View.VISIBLE) {
					img_up_top.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * 获取listView
	 * 
	 */
	public PullToRefreshListView getRefreshListView() {
		// Both branches return the field itself, so the result is null only if the lookup in the
		// constructor found nothing.
		return pullToRefreshListView != null ? pullToRefreshListView : null;
	}

	/**
	 * 获取listView
	 * 
	 */
	public ListView getListView() {
		return pullToRefreshListView != null ? pullToRefreshListView
				.getRefreshableView() : null;
	}

	/**
	 * 设置竖直方向屏幕加载样式
	 * 
	 * @param context
	 */
	private void loadTopViewLoadding(Context context) {
		// The dialog is built with the context of the first call only. Later calls with another
		// context reuse that same dialog.
		if (loadingDialog == null) {
			loadingDialog = new ActionShowLoadingDialog(context).getDialog();
		}
	}

	/**
	 * 显示加载loadding界面
	 * 
	 * @param context
	 */
	public void showLoaddingView(Context context) {
		loadTopViewLoadding(context);
		// The dialog is shown only when not already showing, so repeated calls do not stack shows.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 隐藏loadding界面
	 * 
	 * @param context
	 */
	public void hiddeLoaddingView(Context context) {
		// This does nothing before the first showLoaddingView call, because the dialog is still
		// null then.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 显示空白界面
	 */
	public void showNoDataLayout() {
		pullToRefreshListView.setHideBottomMsg();
	}

	/**
	 * 显示底部加载样式
	 */
	public void showBottomLoading() {
		// The bottom message is a fixed "加载中" text with no click listener.
		pullToRefreshListView.setOnBottomMsg("加载中");
	}

	/**
	 * 底部显示提示
	 * 
	 * @param str
	 *            显示文法
	 */
	public void showBottomMsg(String str, View.OnClickListener clickListener) {
		pullToRefreshListView.setOnBottomMsg(str, clickListener);
	}

	/**
	 * 初始化listView head view
	 */
	private void initLiseHeadView() {
		// The null check keeps a single header. Repeated calls from the constructor and
		// getListHeadView never add a second one.
		if (listHeadView == null) {
			listHeadView = new LinearLayout(context);
			listHeadView.setOrientation(LinearLayout.VERTICAL);
			if (getListView() != null) {
				getListView().addHeaderView(listHeadView);
			}
		}
	}

	/**
	 * 获取head view
	 * 
	 * @return
	 */
	public View getListHeadView() {
		if (listHeadView != null) {
			return listHeadView;
		} else {
			initLiseHeadView();
			return listHeadView;
		}
	}

	/**
	 * 设置头部
	 * 
	 * @param headView
	 */
	public void setListHeadView(View headView, View.OnClickListener clickListener) {
		// The old header content is removed first, so the header holds only the new view. A null
		// clickListener leaves the view's own listener in place.
		listHeadView.removeAllViews();
		if (clickListener != null) {
			headView.setOnClickListener(clickListener);
		}
		// The header view fills the list width and takes its own height.
		listHeadView.addView(headView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置头部
	 * 
	 * @param headView
	 * @param layoutParams
	 */
	public void setListHeadView(View headView, View.OnClickListener clickListener,
			LinearLayout.LayoutParams layoutParams) {
		listHeadView.removeAllViews();
		if (clickListener != null) {
			headView.setOnClickListener(clickListener);
		}
		listHeadView.addView(headView, layoutParams);
	}

	/**
	 * 设置头部
	 * 
	 * @param headView
	 */
	public void setListHeadView(ArrayList<View> headView,
			View.OnClickListener clickListener) {
		listHeadView.removeAllViews();
		// Views are stacked top to bottom in list order, and all of them get the same listener.
		for (int i = 0; i < headView.size(); i++) {
			if (clickListener != null) {
				headView.get(i).setOnClickListener(clickListener);
			}
			listHeadView.addView(headView.get(i), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

}
