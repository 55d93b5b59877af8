/*
 * Shows one talent's detail screen: a banner with the talent's profile sits above a
 * pull-to-refresh, paged list of that talent's game tutorials. On open, a head image is animated
 * from its spot in the screen that launched this one to the banner. Only when that animation ends
 * is the banner filled and the first load started. Loading goes through startLoadData. It shows
 * cached DB rows for the first page, then asks the GameTutorials sync for page curPage + 1, whose
 * progress comes back as GetDateHandler messages. curPage, curPageIsLastPage and
 * isLoaddingMoreData are shared by the handler, the pull and scroll listeners and the load methods
 * to keep pages in order.
 */
package cn.melsarel.sns.activity.talent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionHeadImgAnimDialog;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.friend.MenOrGroupListActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.gamedetail2.ReceiveBroadGameNum;
import cn.melsarel.sns.activity.gamedetail2.StepScrollViewGroup;
import cn.melsarel.sns.activity.me.SyncPagerData;
import cn.melsarel.sns.activity.playlist.PlayListFragment;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.GameCategoryData;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.entity.vo.TalentData;
import cn.melsarel.sns.module.imagesbrowserz.activity.ImgData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements SyncPagerData, so the load, finish and error-layout methods below are the callbacks
 * the paging flow is built around.
 */
public class TalentDetailActivity extends BaseActivity implements SyncPagerData {
	private String TAG = TalentDetailActivity.class.getSimpleName();

	private LinearLayout rootLinear;

	private int talentId;
	private TalentData talentData;

	private ActionTalentBanner talentBanner;

	private PullToRefreshScrollView mPullScrollView;

	private ActionPullCommonViewGroup actionPullCommonViewGroup;

	private CommonViewGroup commonViewGroup;

	/**
	 * Number of pages already taken from the sync. The next request is always for page curPage +
	 * 1, and 0 means nothing has loaded yet, which switches on the first-page behaviour (cache
	 * first, top loading view, replacing cached rows).
	 */
	private int curPage = 0;
	private boolean curPageIsLastPage = false;
	/**
	 * Blocks onBottom from starting a second load while one runs; it is cleared 200 ms after a
	 * load ends.
	 */
	private boolean isLoaddingMoreData = false;

	private SysApplication mSysApplication = SysApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null here; a missing "talentId" reads as 0, which lets the id
		// from the parcelable below take over.
		talentId = getIntent().getExtras().getInt("talentId");

		talentData = (TalentData) getIntent().getExtras().getParcelable("data");

		// Start point of the head-image animation: index 0 is the left and index 1 the top of the
		// image in the launching screen, and headImgSize is its width in pixels.
		int[] local = getIntent().getExtras().getIntArray("headImgLocal");
		int headImgW = getIntent().getExtras().getInt("headImgSize");

		String headImgPath;
		if (getIntent().getExtras().getString("headImgPath") != null) {
			headImgPath = getIntent().getExtras().getString("headImgPath");
		} else {
			headImgPath = "drawable://" + R.drawable.icon_people_min2;
		}

		// An explicit positive talentId wins; otherwise the id is read from the passed TalentData.
		if (talentData != null && talentId <= 0) {
			talentId = talentData.talentId;
		}
		// Builds rootLinear without attaching it to the window; setHeadAnim then wraps it and sets
		// the real content view, so this call must come first.
		setContentView();

        setHeadAnim(local,headImgW,headImgPath,null);


	}

	private void setContentView() {
		rootLinear = new LinearLayout(this);
		rootLinear.setOrientation(LinearLayout.VERTICAL);
		rootLinear.setBackgroundColor(android.R.color.transparent);

		mPullScrollView = new PullToRefreshScrollView(this);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mPullScrollView.setId(R.id.pullscrollview);

		rootLinear.addView(mPullScrollView, scrollParams);

		// The wrapper wires the item, refresh and border listeners to the list, and
		// commonViewGroup is the list that holds the loaded rows.
		actionPullCommonViewGroup = new ActionPullCommonViewGroup(this, rootLinear, itemViewListener, onRefreshL, onBorderL, 0, 0);
		commonViewGroup = actionPullCommonViewGroup.getCommonViewGroup();

		// The scroll view's banner slot is cleared of its default children and padding and filled
		// with the talent banner instead.
		RelativeLayout bannerLayout = mPullScrollView.getBannerLayout();
		bannerLayout.setVisibility(View.VISIBLE);

		bannerLayout.setPadding(0, 0, 0, 0);
		bannerLayout.removeAllViews();

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
		// Bottom margin is 10 times getDensityDpiInt(); for example, a value of 3 gives 30 px.
		layoutParams.bottomMargin = SysApplication.getInstance().getDensityDpiInt() * 10;
		bannerLayout.setLayoutParams(layoutParams);

		// Created before setHeadAnim because the animation listener reads
		// talentBanner.getHeadImg().
		talentBanner = new ActionTalentBanner(this, talentId, talentData);
		bannerLayout.addView(talentBanner.getBannerLayout());
	}

    private void setHeadAnim(int[] local,int headImgW,String headImgPath,View titleView){

        RelativeLayout layout = new RelativeLayout(this);
        ImageView img = new ImageView(this);
        img.setTag("talentDetailHeadImgAnim");

        if(headImgPath == null)
            headImgPath = "drawable:// + R.drawable.icon_people_min2";
        ImageLoader.getInstance().displayImage(Href.getImg(headImgPath), img, UilConfig.builerForHeadImg.displayer(new RoundedBitmapDisplayer(headImgW)).build());
        // Overlay: rootLinear fills the frame and the flying head image is stacked on top of it at
        // its natural size.
        layout.addView(rootLinear,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(img,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);

        int densityDpi = mSysApplication.getDensityDpiInt();

        ImgData data = new ImgData();
        data.imgPath = headImgPath;
        data.cropW = headImgW;
        // The head lands 60 density units wide and centred; with a 1080 px screen and a 180 px
        // target, targetLeft = (1080 - 180) / 2 = 450.
        data.targetW = mSysApplication.getDensityDpiInt()*60;
        data.lef = local[0];
        // Subtracts the status-bar height so the start top is measured from below the status bar.
        data.top = (local[1]-mSysApplication.getStatusHeight(this));

        data.targetLeft = (int) ((SysApplication.getInstance().getScreenWidth() - data.targetW) / 2f);
        data.targetTop = densityDpi * 2+ getResources().getDimensionPixelOffset(R.dimen.talent_banner_head_ing_marTop);
        // The page stays hidden while the head image flies; the dialog is given rootLinear as its
        // root view.
        rootLinear.setVisibility(View.INVISIBLE);
        ActionHeadImgAnimDialog actionHeadImgAnimDialog = new ActionHeadImgAnimDialog(this, img);
        actionHeadImgAnimDialog.setRootView(rootLinear);
        // Identifies the launching screen: 1 PlayListFragment, 2 MenOrGroupListActivity, 3
        // StepScrollViewGroup; any other value sends no hide or show messages.
        final int come = getIntent().getExtras().getInt("come");
        actionHeadImgAnimDialog.setOnAnimListener(new ActionHeadImgAnimDialog.OnAnimListener() {

            @Override
            public void setOnAnimStart() {
                ((View)talentBanner.getHeadImg().getParent()).setVisibility(View.INVISIBLE);
                switch (come){//通知来源页面隐藏其头像
                    case 1:
                        PlayListFragment.headimgHandler.sendEmptyMessage(Constant.handler_msg_hidenHeadImg);
                        break;
                    case 2:
                        MenOrGroupListActivity.headimgHandler.sendEmptyMessageDelayed(Constant.handler_msg_hidenHeadImg, 5);
                        break;
                    case 3:
                        StepScrollViewGroup.headimgHandler.sendEmptyMessage(Constant.handler_msg_hidenHeadImg);
                        break;
                }
            }

            @Override
            public void setOnAnimEnd() {
                ((View)talentBanner.getHeadImg().getParent()).setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(800);
                findViewById(R.id.talent_detial_banner_head_img_bg).startAnimation(alphaAnimation);
				// The banner content and the first data load start only here, after the animation
				// ends.
				talentBanner.loadTalentDataToView();

                startLoadData();
                switch (come){//显示从列表点过来的headImg
                    case 1:
                        PlayListFragment.headimgHandler.sendEmptyMessage(Constant.handler_msg_showHeadImg);
                        break;
                    case 2:
                        MenOrGroupListActivity.headimgHandler.sendEmptyMessage(Constant.handler_msg_showHeadImg);
                        break;
                    case 3:
                        StepScrollViewGroup.headimgHandler.sendEmptyMessage(Constant.handler_msg_showHeadImg);
                        break;
                }
            }

        });
        actionHeadImgAnimDialog.setData(data);
    }

	private GetDateHandler mySynHandler;

	/**
	 * Created lazily and only once. The no-argument Handler binds to the looper of the first
	 * caller, which is the UI thread through getDataFromHttp, so messages are handled on the main
	 * thread.
	 */
	public synchronized GetDateHandler getMyHandler() {
		if (mySynHandler == null)
			mySynHandler = new GetDateHandler();
		return mySynHandler;
	}

	class GetDateHandler extends Handler {
		public GetDateHandler() {
			super();
		}

		public GetDateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the sync status codes; codes not listed are ignored.
			switch (msg.what) {
				// 3001 and 3004 mean empty data, and 3002 means a bad status. In every case a
				// retry footer is shown, and past the first page, whose cache is already shown,
				// the DB is used as a fallback.
				case 3001:
				case 3004:
					L.d(TAG, "http:数据为空");
					mPullScrollView.showFooterLayoutTip("操作失败，数据为空，请重试", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoadData();
						}
					});
					mPullScrollView.onPullDownRefreshComplete();
					setIsLoaddingMoreDataFalse();

					if (curPage > 0) {
						getDataFromDB(true);
					}

					break;
				case 3002:
					L.d(TAG, "http:状态出错");
					mPullScrollView.showFooterLayoutTip("操作失败，状态非正常，请重试", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoadData();
						}
					});
					mPullScrollView.onPullDownRefreshComplete();
					setIsLoaddingMoreDataFalse();

					if (curPage > 0) {
						getDataFromDB(true);
					}
					break;

				case 3005:

					// 3005: a page that is not the last in the current sync; its rows are shown
					// and more pages are expected.
					L.d(TAG, "sync_pager_isMiddle");
					SyncDB.SyncResult syncResult = (SyncDB.SyncResult) msg.obj;

					mPullScrollView.showFooterLayoutTip("正在同步", null);
					loadSyncResultToView(syncResult);

					curPageIsLastPage = false;
					break;
				case 3006:
					L.d(TAG, "sync_pager_isEnd");
					SyncDB.SyncResult syncResult2 = (SyncDB.SyncResult) msg.obj;
					mPullScrollView.showFooterLayoutTip("加载", null);
					loadSyncResultToView(syncResult2);
					// 3006 ends a sync. A page with fewer than 20 rows is taken as the last one:
					// for example, 12 rows set curPageIsLastPage, while 20 rows leave paging open.
					if (((JSONArray) syncResult2.jsonList).length() < 20) {
						curPageIsLastPage = true;
					} else {
						curPageIsLastPage = false;
					}
					finishLoadData();
					break;

				case 3007:
					L.d(TAG, "sync_pager_isLast");
					// 3007 may arrive without rows but still marks the last page.
					if (msg.obj != null) {
						loadSyncResultToView((SyncDB.SyncResult) msg.obj);
					}
					curPageIsLastPage = true;

					finishLoadData();
					break;
			}
		}
	}

	/**
	 * Appends one synced page to the list. On the first page with rows it clears both the view and
	 * dateList, so cached DB rows shown earlier are replaced rather than doubled. curPage advances
	 * only when the page had rows. dateList mirrors the view's rows for click lookups.
	 */
	public void loadSyncResultToView(SyncDB.SyncResult syncResult) {
		if (syncResult != null) {
			mPullScrollView.showFooterLayoutTip("加载中", null);

			L.d(TAG, "syncResult.jsonList:" + syncResult.jsonList);
			List<GameTutorialsData> myList = GameTutorialsData.getGameTutorialsDataList((JSONArray) syncResult.jsonList);
			if (curPage == 0 && myList != null && myList.size() > 0) {
				L.d(TAG, "第一页，删除waterfallViewGroupd的本地数据,size:" + commonViewGroup.getDataList().size());
				commonViewGroup.resetData();
				if (dateList != null) {
					dateList.clear();
				}
			}
			if (myList.size() > 0) {
				curPage++;
			}
			if (dateList == null) {
				dateList = new ArrayList<GameTutorialsData>();
			}
			dateList.addAll(myList);

			commonViewGroup.loadList(myList);

			// Forces a redraw only for page 1, where the list has just been reset.
			if (syncResult.pageNumber == 1) {
				commonViewGroup.postInvalidate();
			}
		}
	}
	private List<GameTutorialsData> dateList;

	@Override
	public void startLoadData() {
		L.d(TAG, "startLoadData");
		// Past the last page no request is made; only the no-data or last-page footer is shown.
		if (curPageIsLastPage) {
			L.d(TAG, "最后一页了");
			showNoDataLayout();

		} else {

			// The top loading view appears only for a first load into an empty list.
			if (curPage == 0 && actionPullCommonViewGroup.getCommonViewGroup().getDataList().size() <= 0) {
				actionPullCommonViewGroup.getPullScrollView().showTopViewLoadding();
			}

			// Offline, only the first page can come from the DB; later pages show just the network
			// tip.
			if (!mSysApplication.isNetworkConnected()) {// 本地加载
				mSysApplication.showTipForNetworkErr();

				L.d(TAG, "网络异常：判断是否要从本地加载：curPage-->" + curPage);
				if (curPage == 0) {// 加载本地首屏
					L.d(TAG, "第一页，加载本地数据");
					getDataFromDB(false);

				}

			} else {// 加载网络和本地缓存
				L.d(TAG, "从网络加载");
				// Online, page one shows cached rows at once, and the HTTP result later replaces
				// them in loadSyncResultToView.
				if (curPage == 0) {
					L.d(TAG, "网络加载前，第一页，先加载本地数据");
					getDataFromDB(false);
				} else {
					actionPullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLoadding();
				}
				getDataFromHttp();
			}
		}
	}

	@Override
	public void getDataFromHttp() {

		L.onLoadFromHttp(TAG, "线程开始,curpage:" + curPage);
		mPullScrollView.showFooterLayoutTipForLoadding();
		isLoaddingMoreData = true;

		Map<String, String> postData = new HashMap<String, String>();
		postData.put("talentId", talentId + "");
		// The talentId is sent as post data and the sync reports its progress to getMyHandler();
		// the request is for page curPage + 1.
		mSysApplication.getGameTutorialsDB().setPostData(postData).startSyncByThread("GameTutorial", -1, getMyHandler(), curPage + 1, curPage + 1);

	}

	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		// Reads page curPage + 1 for this talent from the local table without changing curPage. An
		// empty result while online does nothing, leaving the HTTP result to decide.
		if (!curPageIsLastPage) {
			List<GameTutorialsData> myList = mSysApplication.getGameTutorialsDB().getListByTalentId("GameTutorial", curPage + 1, talentId);

			int lastPageItemNum = 0;
			if (myList != null) {
				lastPageItemNum = myList.size();
			}

			L.d(TAG, "加载本地个数(不包含已删除)：" + lastPageItemNum + " curPage:" + curPage);
			if (myList != null && myList.size() > 0) {

				commonViewGroup.loadList(myList);
				mPullScrollView.onPullDownRefreshComplete();

				// The top loading view belongs to the first screen only, so it is hidden only
				// while curPage is 0 or 1.
				if (curPage <= 1) {
					actionPullCommonViewGroup.getPullScrollView().hiddeTopViewLoadding();
				}

			} else {
				if (!mSysApplication.isNetworkConnected()) {
					L.e(TAG, "本地读取不到数据且网络没有连接");
					showNetworkErrorLayout();
				}
			}
		}
	}

	@Override
	public void finishLoadData() {
		mPullScrollView.onPullDownRefreshComplete();

		// Called when a sync ends. It hides the first-page loading view and then shows a
		// tap-to-load-more footer, the last-page footer, or the empty layout when there are no
		// rows at all.
		if (curPage == 0 || curPage == 1) {
			actionPullCommonViewGroup.getPullScrollView().hiddeTopViewLoadding();
		}

		if (!curPageIsLastPage) {

			mPullScrollView.showFooterLayoutTip("下拉加载更多", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadData();
				}
			});
		} else {
			if (commonViewGroup.getDataList().size() == 0) {
				showNoDataLayout();
			} else {
				mPullScrollView.showFooterLayoutTipForLastPage();
			}
		}
		setIsLoaddingMoreDataFalse();

	}

	@Override
	public void setIsLoaddingMoreDataFalse() {
		// The flag is cleared 200 ms later rather than at once, so onBottom calls in that window
		// are still ignored. The Handler binds to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoaddingMoreData = false;
			}
		}, 200);
	}

	/**
	 * 最顶部：下拉刷新
	 */
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL = new PullToRefreshBase.OnRefreshListener<XScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			// Pull-down restarts paging from page one and clears the last-page mark before
			// reloading.
			curPage = 0;
			curPageIsLastPage = false;

			actionPullCommonViewGroup.resetData();
			startLoadData();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {

		}
	};

	/**
	 * 最底部：加载更多
	 */
	XScrollView.OnBorderListener onBorderL = new XScrollView.OnBorderListener() {

		@Override
		public void onTop() {

		}

		@Override
		public void onBottom() {
			// Sets the flag before loading so repeated bottom events start only one load.
			if (!isLoaddingMoreData) {
				isLoaddingMoreData = true;

				if (mSysApplication.isNetworkConnected()) {
					L.d(TAG, "加载更多");

					startLoadData();
				} else {
					mPullScrollView.showFooterLayoutTip("网络异常，请点击重试", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							L.d(TAG, "网络异常,点击重新获取数据");
							if (mSysApplication.isNetworkConnected()) {
								// The retry tap calls getDataFromHttp directly, skipping
								// startLoadData's cache and last-page checks, and only when
								// getMy(false) is non-null.
								if (mSysApplication.getMy(false) != null) {
									getDataFromHttp();
								}
							} else {
								mSysApplication.showTipForNetworkErr();
							}

						}
					});
					setIsLoaddingMoreDataFalse();
				}
			}

		}
	};

	@Override
	public void refreshData() {
	}

	CommonViewGroup.ItemViewListener itemViewListener = new CommonViewGroup.ItemViewListener() {

		@Override
		public View itemInitViewAndReturn(View view, Object data, int width, int dateSize, int pos) {
			GameTutorialsData gameTutorialsData = (GameTutorialsData) data;

			// Views are inflated only when none is passed for reuse, and each is sized to the full
			// screen width.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.activity_talent_list_item, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(mSysApplication.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The row's data is kept on the view as a fallback for itemViewClick.
			view.setTag(data);

			ImageView imageView = (ImageView) view.findViewById(R.id.good_men_game_item_img);
			TextView nameText = (TextView) view.findViewById(R.id.good_men_game_item_text_name);
			TextView abiliteText = (TextView) view.findViewById(R.id.good_men_game_item_text_abilite);
			TextView ageText = (TextView) view.findViewById(R.id.good_men_game_item_text_age);

			nameText.setText(gameTutorialsData.title);
			ageText.setText(Constant.getAge2(gameTutorialsData.minAge, gameTutorialsData.maxAge));

			// ability holds a JSON list of categories, and each category name is appended followed
			// by two spaces.
			if(gameTutorialsData.ability != null && gameTutorialsData.ability.length()>0){
				List<GameCategoryData> categoryDatas = BaseData.getDateList(gameTutorialsData.ability,GameCategoryData.class);

				abiliteText.setText("培养的技能：");
				for(int i=0;i<categoryDatas.size();i++){
					abiliteText.append(categoryDatas.get(i).categoryName+"  ");
				}
			}else{
				abiliteText.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(Href.getImg(gameTutorialsData.coverImage), imageView, UilConfig.optionsForNormalImg);

			return view;
		}

		@Override
		public void itemInitWidth(View view, int width, int dateSize, int pos) {

		}

		@Override
		public void itemViewClick(View itemView, int position) {
			GameTutorialsData d = null;
			// The click looks up dateList by position first and falls back to the view's tag when
			// the position is outside the list.
			if (dateList != null && position < dateList.size()) {
				d = dateList.get(position);
			}
			if (d == null) {
				d = (GameTutorialsData) itemView.getTag();
			}
			if (d != null) {
				Intent it = new Intent();
				// Opens the tutorial detail with its id, its talent id and the full parcelable,
				// with the in-animation turned off.
				it.putExtra("postId", d.id);
				it.putExtra("postUserId", d.talentId);
				it.putExtra("isAnim", false);
				it.putExtra("data", d);
				it.setClass(TalentDetailActivity.this, GameDetailActivity2.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_activity_in, 0);
			}
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Result code 1020 shows a prompt to log in; other request codes are ignored.
			case 1020:
				mSysApplication.showTip("登陆后操作");
				break;

			default:
				break;
		}
	}

	ReceiveBroadGameNum receiveBroadGameNum;



	@Override
	public void showNetworkErrorLayout() {
		L.d(TAG,"showNetworkErrorLayout");
		mPullScrollView.onPullDownRefreshComplete();

		// An empty list gets a full-height error page with a retry; a list that already has rows
		// keeps them and shows a retry footer instead.
		if (commonViewGroup.getDataList().size() == 0) {
			if (mPullScrollView != null) {
				mPullScrollView.showNetworkErrorLayout(mPullScrollView.getMeasuredHeight(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						L.d(TAG,"网络异常界面点击事件，重新获取");
						startLoadData();

					}
				});
			}
		} else {
			mPullScrollView.showFooterLayoutTip("网络异常，请检查", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadData();
				}
			});
		}

	}

	public void showNoDataLayout() {
		mPullScrollView.onPullDownRefreshComplete();

		// The same split as the error layout: an empty list shows the "no info" page, otherwise
		// the last-page footer is shown.
		if (commonViewGroup.getDataList().size() == 0) {
			if (mPullScrollView != null) {
				mPullScrollView.showNoDataLayout(mPullScrollView.getMeasuredHeight(), "暂无信息", "", null);
			}
		} else {
			mPullScrollView.showFooterLayoutTipForLastPage();
		}

	}

	@Override
	public void showNoLoginLayout() {

	}

	@Override
	public void showErrorTipInBottom(int Status) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu StatService page tracking; each onResume is paired with the onPause below.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void finish() {
		super.finish();
		// Plays anim_activity_out as the exit animation when the screen closes.
		overridePendingTransition(-1, R.anim.anim_activity_out);
	}


}
