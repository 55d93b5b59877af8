/*
 * Shows a paged, pull-to-refresh list of posts for one activity id, each with author head image,
 * nick, time, note and an image grid, and lets joined members add posts and authors delete their
 * own. startLoadData picks between the local titbits table and a background sync. The sync reports
 * back through GetDateHandler, which feeds each page to loadSyncResultToView and sets the
 * last-page flag. curPage, curPageIsLastPage and isLoaddingMoreData are shared by the refresh,
 * bottom-scroll, retry and handler paths, and each pull-down or successful add resets them before
 * reloading. Deletions go out over HTTP and come back on DelHandler, which removes the matching
 * row.
 */
package cn.melsarel.sns.activity.myOrganDetial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionShowConfirmDialog;
import cn.melsarel.sns.activity.attention.ImageLayoutViewGroup;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.me.SyncPagerData;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.activity.write.WriteNoteActivity;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.DiaryData;
import cn.melsarel.sns.entity.response.ImageUrlData;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.entity.vo.TitbitsData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.fragment.XFragment;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class TitbitsFragment extends XFragment implements SyncPagerData {
	private final String TAG = "TitbitsFragment";
	private PullToRefreshScrollView mPullScrollView;
	private SysApplication mSysApplication = SysApplication.getInstance();
	private RelativeLayout parentView;
	private ActionShowConfirmDialog actionShowConfirm;
	private ActionPullCommonViewGroup actionPullCommonViewGroup;
	/**
	 * Counts pages already applied from sync results, so each request asks for page curPage + 1;
	 * pull-down and a successful add set it back to 0.
	 */
	private int curPage = 0;// 当前处于的页数下标
	/**
	 * Set by GetDateHandler on the end and last sync codes; while true, startLoadData only shows
	 * the no-data or last-page state and fetches nothing.
	 */
	private boolean curPageIsLastPage = false;
	/**
	 * Gate for onBottom so one scroll to the bottom starts one load; it is cleared 200 ms after a
	 * load ends or fails.
	 */
	private boolean isLoaddingMoreData = false;
	private CommonViewGroup commonViewGroup;
	/**
	 * Collects every row taken from sync results; cleared together with the view when a non-empty
	 * first page arrives.
	 */
	private List<TitbitsData> dateList;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.getDefault());
	private SimpleDateFormat mDateFormat2 = new SimpleDateFormat("MM月dd号 HH:mm",
			Locale.getDefault());

	/**
	 * Sent with delete requests and set on the titbits table before each sync, so every page and
	 * deletion is scoped to this one activity.
	 */
	private int activityId;

	/**
	 * Used when the system recreates the fragment; activityId is then 0 until onCreateView reads
	 * it back from the saved state.
	 */
	public TitbitsFragment() {
		super();
	}

	public TitbitsFragment(int activityId) {
		super();
		this.activityId = activityId;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("activityId", activityId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.onCreateView(TAG, "start");
		// Restores the id written in onSaveInstanceState, falling back to the current value when
		// the key is absent.
		if (savedInstanceState != null) {
			activityId = savedInstanceState.getInt("activityId", activityId);
		}
		// The view tree is built once and reused; it is detached from its old parent first because
		// a view can have only one parent and adding it again would throw.
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null)
				parent.removeView(parentView);
		} else {
			parentView = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			parentView.setLayoutParams(rootViewParams);
			parentView.setBackgroundColor(getResources().getColor(R.color.blue));

			mPullScrollView = new PullToRefreshScrollView(getActivity());
			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mPullScrollView.setId(R.id.pullscrollview);
			parentView.addView(mPullScrollView, scrollParams);
			mPullScrollView.getScrollView().setVerticalScrollBarEnabled(false);

			// The helper wires row building, pull-down refresh and bottom-of-scroll callbacks to
			// the scroll view, and owns the CommonViewGroup that holds the rows and their data.
			actionPullCommonViewGroup = new ActionPullCommonViewGroup(
					getActivity(), parentView, itemViewListener, onRefreshL,
					onBorderL, 0, 0);

			dateList = new ArrayList<TitbitsData>();

			commonViewGroup = actionPullCommonViewGroup.getCommonViewGroup();

			// 添加按钮
			ImageView imageView = new ImageView(getActivity());
			imageView.setId(R.id.btn_addnote);
			imageView.setBackgroundResource(R.drawable.addnote);
			imageView.setOnClickListener(clickListener);
			// Button size and margin scale with this multiplier; with a value of 2 the button is
			// 110 by 110 px and sits 20 px above the bottom.
			int len = SysApplication.getInstance().getDensityDpiInt();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					55 * len, 55 * len);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.bottomMargin = 10 * len;
			parentView.addView(imageView, layoutParams);
		}
		L.onCreateView(TAG, "end");
		return parentView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_addnote:// 添加
				// 增加登陆判断
				if (SysApplication.getInstance().getMy(false) == null) {
					Intent its = new Intent();
					its.setClass(getActivity(), LoginActivity.class);
					its.putExtra("showTip", getResources().getString(
							R.string.login_show_tip_add_tibitis));
					startActivityForResult(its, 1020);
				} else {
					// Only a member with hasJoin == 1 may write; null organizeListData falls to
					// the tip branch as well.
					if (((MyOrganizeDetialActivity) getActivity()).organizeListData != null
							&& ((MyOrganizeDetialActivity) getActivity()).organizeListData.hasJoin == 1) {
						Intent intent = new Intent(getActivity(),
								WriteNoteActivity.class);
						// The write screen gets the titbits mode and the activity id; request code
						// 1019 with RESULT_OK reloads the first page.
						intent.putExtra(EnumType.WriteMethod.UUID(), EnumType.WriteMethod.titbits);
						intent.putExtra("activityId",((MyOrganizeDetialActivity) getActivity()).organizeListData.activityId);
						L.e(TAG,"添加花絮的activityId："+((MyOrganizeDetialActivity) getActivity()).organizeListData.activityId);
						startActivityForResult(intent,
								1019);
					}
					else{
						SysApplication.getInstance().showTip("亲，只有参加此活动的人才可以添加花絮哦！");
					}
					
				}
				break;

			default:
				break;
			}
		}
	};

	CommonViewGroup.ItemViewListener itemViewListener = new CommonViewGroup.ItemViewListener() {

		@Override
		public View itemInitViewAndReturn(View itemView, Object data,
				final int columnWidth, int dataSize, final int itemIndex) {
			
			// A recycled row view is reused, so every field below is set on each call to overwrite
			// the previous row's values.
			if(itemView ==null){
				itemView = getActivity().getLayoutInflater().inflate(R.layout.titbits_item, null);
			}
			final TitbitsData data2 = (TitbitsData) data;
			final int titbitsId = ((TitbitsData) data).sidelightsId;
			final int index = itemIndex;
			// The delete button shows only for a logged-in user who wrote this post; it is hidden
			// otherwise so a recycled row does not keep another row's button.
			if (SysApplication.getInstance().getMy(false) != null
					&& data2.userId == SysApplication.getInstance()
							.getMyUserId()) {
				itemView.findViewById(R.id.tibits_item_delete_button)
						.setVisibility(View.VISIBLE);
				itemView.findViewById(R.id.tibits_item_delete_button)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// One shared dialog is reconfigured on each click, so its listener
								// always holds the id of the row last tapped.
								getActionShowConfirm()
										.setTitle("确定删除亲子日记吗？")
										.setContent(null)
										.setBtnText("确定", "取消")
										.setListener(
												new ActionShowConfirmDialog.ConfirmDialogListener() {

													@Override
													public void confirmDialogOK() {
														L.d(TAG,"花絮删除事件触发:"+ titbitsId);
														Map<String, String> dataMap = new HashMap<String, String>();
														if (SysApplication
																.getInstance()
																.getMy(false) != null) {//发送自己的access_token
															dataMap.put(
																	"access_token",
																	SysApplication.storageManage
																			.getAccessToken());
														}

														dataMap.put("activityId",activityId + "");
														dataMap.put("sidelightsId",
																titbitsId + "");
														// The request runs on another thread; the dialog
														// closes at once and the outcome arrives later on
														// DelHandler.
														SysApplication.httpHelper
																.getHtmlByThread(
																		Href.getDeleteitbits(),
																		dataMap,
																		true,
																		"utf-8",
																		getDelHandler(),
																		1, titbitsId);

														getActionShowConfirm()
																.dismiss();
													}

													@Override
													public void confirmDialogCancel() {
														getActionShowConfirm()
																.dismiss();
													}
												}).show();

							}
						});
			} else {
				itemView.findViewById(R.id.tibits_item_delete_button)
						.setVisibility(View.GONE);
			}

			// 花絮 数据处理
			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.titbits_item_img_haed);
			TextView nameText = (TextView) itemView
					.findViewById(R.id.titbits_item_text_name);
			TextView timeText = (TextView) itemView
					.findViewById(R.id.titbits_item_text_time);
			TextView msgText = (TextView) itemView
					.findViewById(R.id.titbits_item_text_msg);
		
			// Head and content areas start at full screen width; the content width is narrowed
			// below only when there are pictures.
			LinearLayout.LayoutParams wholeLayoutParams = new LinearLayout.LayoutParams(
					mSysApplication.getScreenWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			View headWrap = itemView.findViewById(R.id.titbits_item_head_wrap);
			headWrap.setLayoutParams(wholeLayoutParams);// 设置头的宽度
			
			// The image area is the screen width minus a 55-unit left column; with a width of 1080
			// and a multiplier of 3 that gives leftPx 165 and rightPx 915.
			int leftPx = 55 * mSysApplication.getDensityDpiInt();
			int rightPx = mSysApplication.getScreenWidth() - leftPx;
			
			
			if (data2.note != null && !StringUtils.isBlank(data2.note)){//数据为空或者空字符串
				msgText.setText(data2.note);//此方法参数必须是charsequence
				msgText.setVisibility(View.VISIBLE);
			}else{
				msgText.setVisibility(View.GONE);//数据为空或者为空行，设置为不显示
			}
			nameText.setText(data2.userNick);
			// submitTime is read as milliseconds since the epoch and shown in the month-day-time
			// pattern of mDateFormat2.
			timeText.setText(mDateFormat2.format(new Date(data2.submitTime)));
			ImageLoader.getInstance().displayImage(
					Href.getHeadImg(data2.userId), imageView,
					UilConfig.optionsForHeadImg);
			
			
			LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.titbits_imgs_layout);
			contentLayout.setLayoutParams(wholeLayoutParams);
			//先清除原来ImageGroupView for cache
			for (int i = 1; i < contentLayout.getChildCount(); i++) {
				contentLayout.removeViewAt(i);//把第0个未去掉,不然每次加载这个View都会增加一次
			}
			
			// The image grid is added only when pics has entries; otherwise the row shows text
			// only.
			if(data2.pics!=null && data2.pics.length()>0){
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(rightPx, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentLayout.setLayoutParams(contentParams);//重新设置contentLayout的宽度，这个网格布局的宽度是右边的布局绑定的
				
				// The grid's layout width subtracts 65 units; with 1080 and 3 that is 885 px,
				// while the grid itself is built for rightPx.
				int iw = mSysApplication.getScreenWidth()-mSysApplication.getDensityDpiInt()*65;
				
				ImageLayoutViewGroup imageLayoutViewGroup = new ImageLayoutViewGroup(getActivity(), rightPx, rightPx, getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_10dp));
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(iw, ViewGroup.LayoutParams.WRAP_CONTENT);
				contentLayout.addView(imageLayoutViewGroup,lp);
				
				// One ImageUrlData is added per picture in order; only non-blank captions go into
				// the map, keyed by the picture's index.
				ArrayList<ImageUrlData> srcs = new ArrayList<ImageUrlData>();
				HashMap<Integer, String> map_img_intro = new HashMap<Integer, String>();
				ArrayList<Pics> picsList = DiaryData.getPics(data2.pics);
				L.d(TAG, "picsList:"+picsList.size());
				for(int i=0;i<picsList.size();i++){
					Pics pics = picsList.get(i);
					ImageUrlData imageUrlData = new ImageUrlData();
					imageUrlData.url = pics.picUrl;
					if(pics.info != null){
						imageUrlData.text = pics.info;
						if(pics.info!=null&&!StringUtils.isBlank(pics.info)){
							map_img_intro.put(i, pics.info);
						}
					}
					imageUrlData.width = pics.width;
					imageUrlData.height = pics.height;
					srcs.add(imageUrlData);
				}
				// Captions and layout must be set before images load, because loading runs on the
				// layout already allotted.
				imageLayoutViewGroup.setImgIntroInfo(map_img_intro);
				imageLayoutViewGroup.loadAndAllotLayout(srcs);
				imageLayoutViewGroup.loadImageAfterAllotLayout(1);
				
			}
			
		
			return itemView;
		}

		@Override
		public void itemViewClick(View itemView, int index) {

		}

		@Override
		public void itemInitWidth(View itemView, int columnWidth, int dataSize,
				int itemIndex) {

		}

	};

	/**
	 * Pull-down starts over from the first page and clears the shown rows before loading.
	 */
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL = new PullToRefreshBase.OnRefreshListener<XScrollView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<XScrollView> refreshView) {
			curPage = 0;
			curPageIsLastPage = false;
			actionPullCommonViewGroup.resetData();
			startLoadData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<XScrollView> refreshView) {
		}
	};

	XScrollView.OnBorderListener onBorderL = new XScrollView.OnBorderListener() {
		@Override
		public void onTop() {
		}

		@Override
		public void onBottom() {
			// The flag is set before either branch, so repeated bottom events do nothing until a
			// load finishes or fails.
			if (!isLoaddingMoreData) {
				isLoaddingMoreData = true;
				if (SysApplication.getInstance().isNetworkConnected()) {
					L.d(TAG, "加载更多");
					startLoadData();
				} else {
					mPullScrollView.showFooterLayoutTip(
							"网络异常，请点击重试", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									L.d(TAG, "网络异常,点击重新获取数据");
									if (SysApplication.getInstance()
											.isNetworkConnected()) {
										// A footer retry syncs directly for a logged-in user, and
										// otherwise goes through startLoadData.
										// The loading flag set above stays true until some load
										// finishes.
										if (SysApplication.getInstance()
												.getMy(false) != null) {
											getDataFromHttp();
										} else {
											startLoadData();
										}
									} else {
										SysApplication.getInstance().showTip(
												"网络异常");
									}
								}
							});
				}
			}
		}
	};

	/****************************************** 跳转一些监听 *******************************************/

	public ActionShowConfirmDialog getActionShowConfirm() {
		// Created lazily and shared by all rows.
		if (actionShowConfirm == null) {
			actionShowConfirm = new ActionShowConfirmDialog(getActivity());
		}
		return actionShowConfirm;
	}

	DelHandler delHandler;

	/**
	 * Created lazily; later delete requests reuse the same handler.
	 */
	public DelHandler getDelHandler() {
		if (delHandler == null) {
			delHandler = new DelHandler();
		}
		return delHandler;
	}

	//http请求处理Handler
	class DelHandler extends Handler {
		/**
		 * A Handler built without a Looper binds to the creating thread's Looper; it is first made
		 * from a click on the UI thread, so handleMessage can touch views.
		 */
		public DelHandler() {
		}

		public DelHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String res = (String) msg.obj;
			L.d(TAG,"删除花絮：==>"+ res);
			// A reply without errcode gets -11111111 and takes the error branch.
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);
			if (errcode == 0) {
				SysApplication.getInstance().showTip("删除成功！");
				// msg.arg1 is the sidelightsId of the deleted row. It is passed as the last
				// argument of getHtmlByThread and looked up in the current list. The data entry
				// is removed before the view, and the relayout then starts from that same position.
				int pos = -1;
				for (int i = 0; i < commonViewGroup.getDataList().size(); i++) {
					if (((TitbitsData) commonViewGroup.getDataList().get(i)).sidelightsId == msg.arg1) {
						pos = i;
						break;
					}
				}
				// If the id is no longer in the list, as after a pull-down reset, nothing is
				// removed.
				if (pos >= 0) {
					commonViewGroup.getDataList().remove(pos);
					commonViewGroup.removeViewAt(pos);
					commonViewGroup.reLayoutWhenChangeHeight(pos);
				}
			} else {
				// The tip text comes from ErrcodeInfo for the returned code.
				L.e(TAG,"获取http异常：" + ErrcodeInfo.get(errcode));
				SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode));
			}
		}
	}

	/****************************************** 数据加载相关 *******************************************/

	GetDateHandler mySynHandler;

	/**
	 * Synchronized so that concurrent first calls share one handler instance for all sync
	 * callbacks.
	 */
	public synchronized GetDateHandler getMyHandler() {
		if (mySynHandler == null) {
			mySynHandler = new GetDateHandler();
		}
		return mySynHandler;
	}

	public void loadSyncResultToView(SyncDB.SyncResult syncResult) {

		// Results can arrive after the fragment is detached; they are dropped then, since views
		// and getActivity() cannot be used.
		if (isAdded() && (getActivity() != null)) {
			if (syncResult != null) {
				mPullScrollView.showFooterLayoutTip("加载中",
						null);
				L.d(TAG, "syncResult.jsonList:" + syncResult.jsonList);
				
				// Rows are parsed from the page's JSON array into TitbitsData items.
				List<TitbitsData> myList = BaseData.getDateList((JSONArray) syncResult.jsonList,TitbitsData.class);

				// An empty first page leaves cached rows in place; only a non-empty one replaces
				// them, avoiding duplicates of rows read earlier from the local table.
				if (curPage == 0 && myList != null && myList.size() > 0) {// 如果是第一页数据，先要把本地已经加载的数据清空
					L.d(TAG,
							"第一页，删除waterfallViewGroupd的本地数据,size:"
									+ commonViewGroup.getDataList().size());
					commonViewGroup.resetData();
					if (dateList != null) {
						dateList.clear();
					}
				}
				// With curPage 0 and 20 rows this becomes 1, so the next sync asks for page 2; an
				// empty page keeps the same page number for a retry.
				if (myList.size() > 0) {
					curPage++;// 只有在获取到了解析完成的数据后,才变更页数,才能进行下一页的加载
				}
				if (dateList == null) {
					dateList = new ArrayList<TitbitsData>();
				}
				dateList.addAll(myList);
				commonViewGroup.loadList(myList);
				// Only the first page forces a redraw from here.
				if (syncResult.pageNumber == 1) {
					commonViewGroup.postInvalidate();
				}
			}
		} else {
			L.e(TAG, "出问题了，getActivity()是否为空："
					+ (getActivity() == null) + ",在此拦截起来，防止APP闪退");
		}
	}

	@Override
	public void onWatchForFirst() {
		// Loads only on the first showing while the list is empty; a later showing keeps the rows
		// already there.
		if (isAdded()) {// 首次显示界面才显示
			if (commonViewGroup != null
					&& commonViewGroup.getDataList().size() == 0) {
				curPage = 0;
				curPageIsLastPage = false;
				startLoadData();
			} else {
				L.d(TAG, "commonViewGroup == null:");
			}
		}
	}

	@Override
	public View getParentView() {
		return parentView;
	}

	@Override
	public void selectByUserClick() {

	}

	@Override
	public void startLoadData() {
		L.d(TAG, "startLoadData");
		// Does nothing when the fragment is not attached.
		if (isAdded()) {

			if (curPageIsLastPage) {// 已经是最后一页了
				L.d(TAG, "最后一页了");
				showNoDataLayout();
			} else if (!SysApplication.getInstance().isNetworkConnected()) {
				SysApplication.getInstance().showTip("网络异常");
				L.d(TAG,"网络异常：判断是否要从本地加载：curPage-->" + curPage);
				if (curPage == 0) {
					L.d(TAG, "第一页，加载本地数据");
					getDataFromDB(false);
				}
			} else {
				L.d(TAG, "从网络加载");
				// Local rows for page 1 are shown at once, then the sync result replaces them
				// through the first-page clear in loadSyncResultToView.
				if (curPage == 0) {
					L.d(TAG, "网络加载前，第一页，先加载本地数据");
					getDataFromDB(false);
				}
				getDataFromHttp();
			}
		}
	}

	@Override
	public void getDataFromHttp() {

		L.onLoadFromHttp(TAG, "线程开始,curpage:" + curPage);
		// Both page bounds are curPage + 1, so each call syncs exactly one page; with curPage 2 it
		// asks for page 3 only.
		mPullScrollView.showFooterLayoutTipForLoadding();
		isLoaddingMoreData = true;
		//开始同步
		SysApplication.getInstance().getTitbitsDB().setActivityId(activityId).startSyncByThread("Titbits",  -1,
				getMyHandler(), curPage + 1/* numPage */, curPage + 1/* maxPage */);

	}

	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		// Reads page curPage + 1 from the local table; when that is empty and the network is down,
		// the network error layout is shown.
		if (!curPageIsLastPage) {
			List<TitbitsData> myList = SysApplication.getInstance().getTitbitsDB().getList("Titbits", curPage + 1/* numPage */, -1/* cursor */);

			L.d(TAG,
					"加载本地个数(不包含已删除)："
							+ (myList != null ? myList.size() : 0) + " curPage:"
							+ curPage);

			// Local rows are appended to the view without changing curPage.
			if (myList != null && myList.size() > 0) {// 加载下一页
				commonViewGroup.loadList(myList);
				// 到本地返回加载数据，应该显示 下拉加载字样
				mPullScrollView.showFooterLayoutTipForLoadding();
				mPullScrollView.onPullDownRefreshComplete();
			} else if (!SysApplication.getInstance().isNetworkConnected()) {// 加载本地数据也没有数据，而且网络没有链接
				L.e(TAG, "本地读取不到数据且网络没有连接");
				showNetworkErrorLayout();
			}
		}

	}

	@Override
	public void finishLoadData() {
		// Ends the pull-down state, then shows a retry footer, the last-page footer, or the full
		// no-data layout when no rows exist.
		mPullScrollView.onPullDownRefreshComplete();
		if (!curPageIsLastPage) {
			mPullScrollView.showFooterLayoutTip("下拉加载更多",
					new View.OnClickListener() {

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

	/**
	 * 即使请求非常短的时间数据回来了，但也至少缓缀200ms再置false
	 * */
	@Override
	public void setIsLoaddingMoreDataFalse() {
		// Handler() binds to the calling thread's Looper; bottom events within these 200 ms are
		// ignored.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isLoaddingMoreData = false;
			}
		}, 200);
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void showErrorTipInBottom(int type) {
	}

	@Override
	public void showNoDataLayout() {
		// An empty list gets a full-height placeholder sized to the scroll view; otherwise only
		// the footer changes.
		mPullScrollView.onPullDownRefreshComplete();
		if (commonViewGroup.getDataList().size() == 0) {
			// 第一个界面,全屏提示
			if (mPullScrollView != null) {
				mPullScrollView.showNoDataLayout(
						mPullScrollView.getMeasuredHeight(),
						"暂无信息","",
						null);
			}
		} else {
			mPullScrollView.showFooterLayoutTipForLastPage();
		}
	}

	@Override
	public void showNoLoginLayout() {
		L.d(TAG, "startLoadData");
		// Takes the same decisions as startLoadData: no-data at the last page, local rows when
		// offline, and local then network otherwise.
		if (isAdded()) {

			if (curPageIsLastPage) {// 已经是最后一页了
				L.d(TAG, "最后一页了");
				showNoDataLayout();
			} else if (!SysApplication.getInstance().isNetworkConnected()) {
				SysApplication.getInstance().showTip("网络异常");
				L.d(TAG,"网络异常：判断是否要从本地加载：curPage-->" + curPage);
				if (curPage == 0) {
					L.d(TAG, "第一页，加载本地数据");
					getDataFromDB(false);
				}
			} else {
				L.d(TAG, "从网络加载");
				if (curPage == 0) {
					L.d(TAG, "网络加载前，第一页，先加载本地数据");
					getDataFromDB(false);
				}
				getDataFromHttp();
			}
		}
	}

	@Override
	public void showNetworkErrorLayout() {
		L.d(TAG, "showNetworkErrorLayout");
		mPullScrollView.onPullDownRefreshComplete();
		// An empty list gets a full-height error layout, otherwise a footer; both retry through
		// startLoadData.
		if (commonViewGroup.getDataList().size() == 0) {
			if (mPullScrollView != null) {
				mPullScrollView.showNetworkErrorLayout(
						mPullScrollView.getMeasuredHeight(),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								L.d(TAG, "网络异常界面点击事件，重新获取");
								startLoadData();
							}
						});
			}
		} else {
			mPullScrollView.showFooterLayoutTip("网络异常，请检查",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startLoadData();
						}
					});
		}
	}

	/*************************************** 处理添加跟踪 *************************************/

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only 1019 is handled: after a post is written, page state is reset and the first page
		// reloads.
		switch (requestCode) {
		/* activityResult返回的处理 */

		case 1019:
			if (resultCode == Activity.RESULT_OK) {// 返回操作成功
			// 重新获取第一页
				curPage = 0;
				curPageIsLastPage = false;
				actionPullCommonViewGroup.resetData();
				startLoadData();
			}
			break;
		default:
			break;
		}
	}

	/****************************************** Http加载 处理方法 *******************************************/

	public class GetDateHandler extends Handler {
		public GetDateHandler() {
			super();
		}

		public GetDateHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {

			// The codes come from the titbits sync: 3001 and 3004 are empty replies, 3002 a bad
			// state, 3005 a middle page, 3006 the end of the requested range and 3007 the last
			// page.
			switch (msg.what) {
			// On empty or bad-state replies, the footer offers a retry and, past the first page,
			// rows are read from the local table instead.
			case 3001:
			case 3004:
				L.d(TAG, "http:数据为空");
				mPullScrollView.showFooterLayoutTip("操作失败，数据为空，请重试",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startLoadData();
							}
						});
				mPullScrollView.onPullDownRefreshComplete();
				setIsLoaddingMoreDataFalse();
				// Past the first page, rows for page curPage + 1 are read from the local table in
				// place of the failed sync.
				if (curPage > 0) {
					getDataFromDB(true);
				}
				break;
			case 3002:
				L.d(TAG, "http:状态出错");
				mPullScrollView.showFooterLayoutTip("操作失败，状态非正常，请重试",
						new View.OnClickListener() {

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
				L.d(TAG, "sync_pager_isMiddle");
				// A middle page is applied without finishLoadData, so the loading flag stays set
				// until an end, last or error code arrives.
				SyncDB.SyncResult syncResult = (SyncDB.SyncResult) msg.obj;
				mPullScrollView.showFooterLayoutTip("正在同步", null);
				loadSyncResultToView(syncResult);
				curPageIsLastPage = false;
				break;
			case 3006:
				L.d(TAG, "sync_pager_isEnd");
				SyncDB.SyncResult syncResult0 = (SyncDB.SyncResult) msg.obj;
				mPullScrollView.showFooterLayoutTip("加载", null);
				loadSyncResultToView(syncResult0);
				// A page shorter than 20 rows marks the end; 12 rows sets the flag, exactly 20
				// keeps loading possible.
				if(((JSONArray) syncResult0.jsonList).length()<20){
					curPageIsLastPage = true;// 设置没有更多数据标志
				}else{
					curPageIsLastPage = false;
				}
				finishLoadData();
				break;
			case 3007:
				L.d(TAG, "sync_pager_isLast");
				// The last-page message may carry no result, in which case only the flag and
				// footer change.
				if (msg.obj != null) {
					SyncDB.SyncResult syncResult1 = (SyncDB.SyncResult) msg.obj;
					loadSyncResultToView(syncResult1);
				}
				curPageIsLastPage = true;// 设置没有更多数据标志
				finishLoadData();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported to StatService under the name "tibits" as the fragment
		// resumes and pauses.
		StatService.onPageStart(getActivity(), "tibits");
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "tibits");
	}
}
