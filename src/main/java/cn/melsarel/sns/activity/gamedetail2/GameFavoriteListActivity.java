/*
 * Shows a paged list of the users who liked one game, read from the "gameTutorialsId" extra.
 * startLoadData asks for 20 users per page, and HttpHandler receives each reply on the main
 * thread. The handler parses the reply, adds a banner with the total, appends the rows and updates
 * curPage and curPageIsLastPage. A pull-down resets those two fields and reloads from the first
 * page. Reaching the bottom loads the next page, guarded by isLoaddingMoreData and
 * isLoadMoreDataNow. Each row is built in itemInitViewAndReturn, and tapping it opens that user's
 * UserCenterActivity.
 */
package cn.melsarel.sns.activity.gamedetail2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.UserSimpleProfile;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 喜欢用户
 */
public class GameFavoriteListActivity extends BaseActivity implements CommonViewGroup.ItemViewListener {

	private Context context;
	private String TAG = GameFavoriteListActivity.class.getSimpleName();
	/**
	 * Game id sent to the list request; it must be above 0 or onCreate stops before any load.
	 */
	int gameTutorialsId;
	/**
	 * Like count from the latest successful reply, shown in the banner.
	 */
	int total;
	/**
	 * Number of pages loaded so far; the next request asks for page curPage + 1.
	 */
	private int curPage = 0;
	/**
	 * Set once a reply holds fewer than 20 users or none; after that, startLoadData only shows the
	 * footer tip.
	 */
	private boolean curPageIsLastPage = false;
	/**
	 * True for 250 ms after each accepted bottom event, so repeated onBottom calls in that window
	 * are ignored.
	 */
	private boolean isLoaddingMoreData = false;

	private ActionPullCommonViewGroup pullCommonViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);

		ActionInitHeadMenu initHeadMenu = new ActionInitHeadMenu(this, "喜欢用户");
		initHeadMenu.setMentuLeft("", R.drawable.select_title_drawable_left, new View.OnClickListener() {
			public void onClick(View v) {
				overridePendingTransition(R.anim.share_dialog_out, R.anim.empty);
				finish();
			}
		}).setMentuRightNone();

		// Registers this activity as the row builder and click listener, plus the refresh and
		// border listeners; it must exist before startLoadData, which uses it.
		pullCommonViewGroup = new ActionPullCommonViewGroup(this, this, onRefreshL, onBorderL);

		context = this;
		Bundle b = getIntent().getExtras();
		gameTutorialsId = b.getInt("gameTutorialsId");
		// A missing or non-positive id gets a fixed id in debug builds; otherwise the activity
		// shows a tip, finishes and returns without loading.
		if (gameTutorialsId <= 0) {
			if (Constant.debug) {
				gameTutorialsId = 124;
			} else {
				SysApplication.getInstance().showTip("获取不到游戏ID");
				finish();
				return;
			}
		}

		// 开始加载数据
		startLoadData();
	}

	TextView banner_textview_alone_tv;
	/**
	 * Inflates a new banner layout and hands it to the list container, then keeps its text view so
	 * the handler can set the count.
	 */
	public void showBanner() {
		View banner = getLayout(R.layout.activity_game_favorite_item_banner);
		pullCommonViewGroup.showBanner(banner);
		
		banner_textview_alone_tv = (TextView) banner.findViewById(R.id.banner_textview_alone_tv);
	}

	/**
	 * Created with no Looper argument during activity construction, so it binds to the main thread
	 * and its handleMessage may touch views.
	 */
	Handler httpHandler = new HttpHandler();
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL = new PullToRefreshBase.OnRefreshListener<XScrollView>() {
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			// Going back to page 0 and clearing the last-page flag makes the next reply count as
			// the first page: loading shows at the top, and an empty result shows the no-data
			// view.
			curPage = 0;
			curPageIsLastPage = false;
			pullCommonViewGroup.reset();

			startLoadData();
		}

		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {
		}
	};

	boolean isLoadMoreDataNow = false;
	XScrollView.OnBorderListener onBorderL = new XScrollView.OnBorderListener() {
		public void onTop() {
		}

		// Loads more only when neither guard is set; setIsLoaddingMoreDataFalse then blocks
		// further calls for 250 ms, and startLoadData sets isLoadMoreDataNow until the reply
		// arrives.
		public void onBottom() {
			if (!isLoaddingMoreData && !isLoadMoreDataNow) {
				setIsLoaddingMoreDataFalse();
				if (SysApplication.getInstance().isNetworkConnected()) {
					startLoadData();
				} else {
					SysApplication.getInstance().showTipForNetworkErr();
				}
			}
		}
	};

	class HttpHandler extends Handler {
		public HttpHandler() {
		}

		public HttpHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			// 此处可以更新UI
			pullCommonViewGroup.getPullScrollView().hiddeTopViewLoadding();
			String res = (String) msg.obj;

			System.out.println("update" + Thread.currentThread().getId());
			System.out.println("update" + Thread.currentThread().getName());
			int errcode;
			switch (msg.what) {
			case 1010:
				// isLoadMoreDataNow is cleared 100 ms after the reply, not at once, so a bottom
				// event fired while new rows lay out does not start another request.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMoreDataNow = false;
					}
				}, 100);
				pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();

				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				// Any errcode other than 0 goes to the logging branch below and leaves the paging
				// state as it was.
				if (errcode == 0) {
					JSONArray list = JSONUtils.getJSONArray(res, "list", null);
					
					total = JSONUtils.getInt(res, "total", -11111111);
					// With a positive total, a banner is added on every successful page and shows,
					// for example, that 37 people like the game.
					if (total > 0) {
						showBanner();
						banner_textview_alone_tv.setText(Html.fromHtml("有<font color='#ff0000'><big>"+total+"</big></font>人喜欢此游戏"));
					}
					
					List<UserSimpleProfile> datas = new ArrayList<UserSimpleProfile>();
					// If a JSONException stops the loop early, the rows parsed so far are still
					// loaded and count toward the size test below.
					if (list != null && list.length() > 0) {
						try {
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = (JSONObject) list.get(i);
								UserSimpleProfile f = UserSimpleProfile.get(obj, UserSimpleProfile.class);
								datas.add(f);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						pullCommonViewGroup.getCommonViewGroup().loadList(datas);

						curPage++;
						// A full page of 20 may have more after it; for example, 20 rows move
						// curPage to 1 and allow another request, while 13 rows mark the end.
						curPageIsLastPage = datas.size() < 20;
						pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForHiden();
					} else {
						// An empty page ends paging; the footer tip is shown if rows were already
						// loaded, otherwise the empty top view.
						curPageIsLastPage = true;
						if (curPage > 0) {
							showNoMoreDataLayout();
						} else {
							showNoDataLayout();
						}
					}
				} else {
					L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
					SysApplication.getInstance().showTipForDebug(ErrcodeInfo.get(errcode));
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void itemViewClick(View itemView, int index) {
		UserSimpleProfile d = (UserSimpleProfile) itemView.getTag();

		Intent its = new Intent();
		its.setClass(context, UserCenterActivity.class);
		its.putExtra("userId", d.userId);
		its.putExtra("nickName", d.nickName);
		startActivityForResult(its, 5002);
	}

	@Override
	public View itemInitViewAndReturn(View itemView, Object data, int columnWidth, int dataSize, int itemIndex) {
		UserSimpleProfile fd = (UserSimpleProfile) data;

		// A fresh layout is inflated for every row, and all sizes are derived from columnWidth.
		View view = getLayout(R.layout.activity_game_favorite_item);
		View middleLayout = view.findViewById(R.id.game_favorite_layout);
		View lineView = view.findViewById(R.id.my_favorite_item_line);
		TextView nameTv = (TextView) view.findViewById(R.id.game_favorite_name);
		nameTv.setText(fd.nickName);
		RemoteImageView contentImg = (RemoteImageView) view.findViewById(R.id.game_favorite_head);

		ImageLoader.getInstance().displayImage(Href.getImg(fd.headImage), contentImg, UilConfig.optionsForHeadImg);

		view.setTag(data);

		ViewGroup.LayoutParams lineViewLP = lineView.getLayoutParams();
		lineViewLP.width = columnWidth;

		ViewGroup.MarginLayoutParams middleLayoutLP = (ViewGroup.MarginLayoutParams) middleLayout.getLayoutParams();
		// For example, with columnWidth 700 and margins of 20 each side, the middle area is 660
		// wide and the avatar is 700/7 = 100 square.
		int middleWidth = columnWidth - middleLayoutLP.leftMargin - middleLayoutLP.rightMargin;
		middleLayoutLP.width = middleWidth;

		ViewGroup.MarginLayoutParams contentImgLP = (ViewGroup.MarginLayoutParams) contentImg.getLayoutParams();
		contentImgLP.width = columnWidth/7;
		contentImgLP.height = columnWidth/7;

		ViewGroup.MarginLayoutParams nameTvLP = (ViewGroup.MarginLayoutParams) nameTv.getLayoutParams();
		// The name gets the width left after the avatar and its margins; with the numbers above
		// and no avatar margins, it is 660 - 100 = 560.
		nameTvLP.width = middleLayoutLP.width - contentImgLP.width - contentImgLP.leftMargin - contentImgLP.rightMargin;

		return view;
	}

	/**
	 * All sizing happens in itemInitViewAndReturn; this callback leaves the view unchanged.
	 */
	@Override
	public void itemInitWidth(View itemView, int columnWidth, int dataSize, int itemIndex) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests 20 users on page curPage + 1, with the reply sent to httpHandler as message 1010;
	 * once the last page is reached, it only shows the footer tip.
	 */
	public void startLoadData() {
		L.d(TAG, "curPageIsLastPage:" + curPageIsLastPage);
		if (!curPageIsLastPage) {
			isLoadMoreDataNow = true;
			SysApplication.getInstance().httpHelper.getHtmlByThread(Href.getGametutorialsFavoriteUser(gameTutorialsId,20,curPage+1), null, true, "utf-8",
					httpHandler, 1010);

			// The top loading view appears only for the first page; HttpHandler hides it when the
			// reply arrives.
			if (curPage == 0) {
				pullCommonViewGroup.getPullScrollView().showTopViewLoadding();
			}
		} else {
			showNoMoreDataLayout();
		}
	}

	void showNoDataLayout() {
		pullCommonViewGroup.getPullScrollView().showTopViewNodata();
	}

	void showNoMoreDataLayout() {
		pullCommonViewGroup.getPullScrollView().showFooterLayoutTip(true);
	}

	/**
	 * Sets isLoaddingMoreData to true now and back to false 250 ms later on the main thread;
	 * onBottom calls it as a short throttle.
	 */
	public void setIsLoaddingMoreDataFalse() {
		isLoaddingMoreData = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoaddingMoreData = false;
			}
		}, 250);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
