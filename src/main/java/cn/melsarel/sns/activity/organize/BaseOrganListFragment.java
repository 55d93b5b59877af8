/*
 * Shows a paged list of organized activities inside a pull-to-refresh scroll view, and opens a
 * detail screen when an item is tapped. The view tree is built once in onCreateView and reused
 * after that. A load starts in refreshData, onWatchForFirst or a retry tap. Each of these calls
 * startLocationAndDoHttp, whose location callback stores the coordinates and calls
 * getDataFromHttp; that method hands the tab name, GetDateHandler and the next page number to the
 * organize-list DB object. GetDateHandler then appends pages through loadSyncResultToView and
 * closes the load with finishLoadData, or falls back to getDataFromDB on an error code. curPage,
 * curPageIsLastPage, isLoaddingMoreData and the stored coordinates are shared by all of these
 * paths.
 */
package cn.melsarel.sns.activity.organize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionLocationGaoDe;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.me.SyncPagerData;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.activity.organizePublish.OrganizeThemeActivity;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.activity.playlist.XScrollView.OnBorderListener;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.OrganizeListData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.fragment.XFragment;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase.OnRefreshListener;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BaseOrganListFragment extends XFragment implements SyncPagerData
{
	protected final String TAG="BaseOrganListFragment";
	private SysApplication mSysApplication;

	//页面控件
	protected LinearLayout parentView;
	protected PullToRefreshScrollView mPullScrollView;
	protected CommonViewGroup commonViewGroup;
	/**
	 * Holds the items that came back in sync results. It is cleared only when the first page
	 * returns at least one item, and itemViewClick prefers it whenever it is non-empty.
	 */
	protected List<OrganizeListData> dateList;//网络数据，包括之前获得数据
	protected List<OrganizeListData> dbDataList;//此次获得的数据库缓存数据

	//控制参数
	protected ActionPullCommonViewGroup actionPullCommonViewGroup;
	/**
	 * Counts the sync results that returned at least one item. The next request always asks for
	 * page curPage+1, and refreshData and onWatchForFirst reset it to 0.
	 */
	protected int curPage=0;
	/**
	 * Set when a sync page has fewer than 20 items or the handler gets code 3007. While it is
	 * true, getDataFromDB reads nothing.
	 */
	protected boolean curPageIsLastPage=false;
	/**
	 * Guards onBottom against starting overlapping loads. It is cleared 200 ms after
	 * setIsLoaddingMoreDataFalse runs, or at once by refreshData.
	 */
	protected boolean isLoaddingMoreData=false;
	/**
	 * Changed only in onCreateView when getTabName returns "My_Organize_List", and read only as
	 * the filter in getDataFromDB.
	 */
	private int userId=-1;//默认-1，我的活动列表之间获取自己活动
	protected int mScreenWidth;
	protected int itemW;
	/**
	 * Created lazily by getMyHandler and used both for sync messages and for delayed runnables.
	 */
	private GetDateHandler mySynHandler;
	private Context context;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreateView builds its views with this context, so it needs onAttach to have run first.
		context=activity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		L.onCreateView(TAG, "start");
		// A View can have only one parent, so a reused root is detached from its old container
		// before being returned again. List data and paging state survive the view being
		// recreated.
		if (parentView!=null) {
			ViewGroup parent=(ViewGroup) parentView.getParent();
			if(parent!=null){
				parent.removeView(parentView);
			}
		}else{
			parentView=new LinearLayout(context);
			parentView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams rootViewParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			parentView.setLayoutParams(rootViewParams);
			parentView.setBackgroundColor(getResources().getColor(R.color.sns_bg));

			mPullScrollView=new PullToRefreshScrollView(context);
			LinearLayout.LayoutParams pullScrollParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPullScrollView.setId(R.id.pullscrollview);
			parentView.addView(mPullScrollView,pullScrollParams);
			mPullScrollView.getScrollView().setVerticalScrollBarEnabled(false);

			// Dividing by 1 makes each item as wide as the screen, which gives a single column.
			itemW=SysApplication.getInstance().getScreenWidth()/1;
			actionPullCommonViewGroup=new ActionPullCommonViewGroup(context, parentView, itemViewListener, onRefreshL, onBorderL, 0,0);
			dateList=new ArrayList<OrganizeListData>();
			commonViewGroup=actionPullCommonViewGroup.getCommonViewGroup();
			mSysApplication=SysApplication.getInstance();
			mScreenWidth=mSysApplication.getScreenWidth();

			// This class returns "Organize_List", so userId stays -1 unless an override returns
			// "My_Organize_List".
			String tabName=getTabName();
			if (tabName.equals("My_Organize_List")) {
				userId=SysApplication.getInstance().getMyUserId();
			}

		}
		return parentView;
	}

	/**
	 * A signed-in user (getMy(false) not null) goes to the theme screen with request 1063, and
	 * anyone else goes to login with 1020. Only 1020 leads to a refresh in onActivityResult.
	 */
	protected void gotoOrgan(){
		if (mSysApplication.getMy(false)!=null) {
			Intent intent = new Intent(getActivity(), OrganizeThemeActivity.class);
			startActivityForResult(intent, 1063);
		}else {
			Intent its = new Intent();
			its.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(its, 1020);
		}

	}

	/**
	 * 定义ItemView监听接口
	 */
	CommonViewGroup.ItemViewListener itemViewListener=new CommonViewGroup.ItemViewListener() {
		@Override
		public void itemViewClick(View view, int position) {
			OrganizeListData data=null;
			// The network list is used whenever it has items. The cache list is used only when the
			// network list is empty and the position is inside its range.
			if(dateList!=null && dateList.size()>0){ 
				data=dateList.get(position);
				L.d(TAG, "网络数据");
			}else if(dbDataList!=null && position<dbDataList.size()){ 
				data=dbDataList.get(position);
				L.d(TAG, "本地数据库缓存数据");
			}

			if(data!=null){
				Intent intent = new Intent(getActivity(),MyOrganizeDetialActivity.class);
				// The whole item goes in as "date". activityPics travels separately as a string,
				// with an empty string when it is null.
				intent.putExtra("date", data);
				if(data.activityPics==null) {
					intent.putExtra("activityPics", "");
				}else {
					intent.putExtra("activityPics", data.activityPics.toString());
				}
				intent.putExtra("comeFrom",2);//单独设置来源
				startActivity(intent);
			}
		}

		@Override
		public void itemInitWidth(View view, int width, int dataSize, int position) {
		}

		@Override
		public View itemInitViewAndReturn(View view, Object date, int width,
				int dataSize, int position) {
			// A recycled view is reused without inflating again. Its layout params are replaced
			// further down in any case.
			if(view==null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.activity_organ_list_item, null);
				view.setLayoutParams(new LayoutParams(mScreenWidth,LayoutParams.WRAP_CONTENT));
			}

			ImageView img=(ImageView) view.findViewById(R.id.activity_list_item_img);
			TextView name=(TextView) view.findViewById(R.id.activity_list_item_name);
			TextView time=(TextView) view.findViewById(R.id.activity_list_item_time);
			TextView distance=(TextView) view.findViewById(R.id.activity_list_item_distance);
			TextView numPart=(TextView) view.findViewById(R.id.activity_list_item_num_part);
			TextView city=(TextView) view.findViewById(R.id.activity_list_item_city);
			View line = view.findViewById(R.id.activity_list_item_distance_dividing);

			LinearLayout layoutMsg=(LinearLayout) view.findViewById(R.id.activity_list_item_msg);
			LinearLayout.LayoutParams msgParams=new LinearLayout.LayoutParams(itemW, LayoutParams.WRAP_CONTENT);
			layoutMsg.setLayoutParams(msgParams);

			View imgParent=view.findViewById(R.id.activity_list_item_img_container);
			imgParent.setLayoutParams(msgParams);

			LayoutParams pl=new LayoutParams(itemW, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(pl);
			OrganizeListData data = (OrganizeListData) date;
			if (Constant.debug)
				name.setText(data.activityTitle+"  "+data.activityId);
			else
				name.setText(data.activityTitle);
			if(data.joinNum>=0)
				numPart.setText(data.joinNum+"");
			else
				numPart.setText("0");
			// Distance is shown only when both our coordinates and the item's are positive.
			// Otherwise the label and its divider are hidden, which also clears stale state on a
			// recycled view.
			if (latitude>0 && longitude>0 && data.latitude>0 && data.longitude>0) {
				LatLng cur=new LatLng(latitude,longitude);
				LatLng itemLocal=new LatLng(data.latitude,data.longitude);
				double d=ActionLocationGaoDe.getDistance(cur, itemLocal);
				line.setVisibility(View.VISIBLE);
				distance.setVisibility(View.VISIBLE);
				// The labels treat d as kilometres. Below 1 it is bucketed, so 0.15 shows 200米.
				// From 1 up it is truncated and then 1 is added: 2.3 and 2.0 both show 3km.
				if (d<1) {
					if (d<0.1) {
						distance.setText("100m");
					}else if (d<0.2) {
						distance.setText("200米");
					}else if (d<0.5) {
						distance.setText("500米");
					}else {
						distance.setText((1)+"km");
					}
				}else {
					distance.setText((1+((int)d))+"km");
				}
			}else {
				distance.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}

			view.measure(0,0);

			// Type 0 shows the formatted activity time and type 1 the long-term label. Any other
			// type leaves the time text unchanged.
			switch (data.activityType) {
				case 0:
					time.setText(TimeUtils.getTimeForMMddHHmm(data.activityTime));
					break;
				case 1:
					time.setText("长期活动");
					break;
				default:
					break;
			}
			ImageView tip=null;
			// Ended or cancelled activities show the end badge, and normal ones the user has
			// joined show the sign-up badge. Every other case hides the badge, so a reused view
			// does not keep an old one.
			if(data.status==Constant.ORGAN_STATUS_OVER || data.status==Constant.ORGAN_STATUS_CANCLE ){
				tip=(ImageView) view.findViewById(R.id.activity_list_item_isEnd_img);
				tip.setVisibility(View.VISIBLE);
				tip.setBackgroundResource(R.drawable.end);
			}else {
				if (data.status==Constant.ORGAN_STATUS_NORMAL && data.hasJoin==Constant.ORGAN_HASJOIN) {
					tip=(ImageView) view.findViewById(R.id.activity_list_item_isEnd_img);
					tip.setVisibility(View.VISIBLE);
					tip.setBackgroundResource(R.drawable.baoming);
				}else {
					tip=(ImageView) view.findViewById(R.id.activity_list_item_isEnd_img);
					tip.setVisibility(View.GONE);
				}
			}
			// The city is taken from the text before the first "市", minus anything up to a "省".
			// For example "A省B市C区" gives add[0]="A省B", then "B", so the label is "B市". An address
			// with no "市" followed by more text leaves the label unchanged.
			if(!StringUtils.isBlank(data.activityAddress)){
				String[] add=data.activityAddress.split("市");
				if (add!=null && add.length>1) {
					String[] add2=add[0].split("省");
					if (add2!=null && add2.length>1) {
						city.setText(add2[1]+"市");
					}else {
						city.setText(add[0]+"市");
					}
				}
			}

			if(!StringUtils.isBlank(data.themeImg)){
				L.d(TAG, "goto:s:"+Href.getImg(data.themeImg));
				ImageLoader.getInstance().displayImage(Href.getImg(data.themeImg), img, UilConfig.optionsForNormalImg);
			}

			return view;
		}
	};

	/**
	 * 顶部刷新监听
	 */
	OnRefreshListener<XScrollView> onRefreshL=new OnRefreshListener<XScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			// A pull-down restarts from page 0. Pull-up does nothing here, because paging comes
			// from onBottom.
			refreshData();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {
		}
	};


	OnBorderListener onBorderL=new OnBorderListener() {
		@Override
		public void onTop() {
		}
		@Override
		public void onBottom() {//底部额外加载
			// Reaching the bottom loads the next page only when no load is running. Offline, it
			// shows a footer tip whose tap retries only when the network is back and the user is
			// signed in.
			if (!isLoaddingMoreData) {
				isLoaddingMoreData=true;
				if (SysApplication.getInstance().isNetworkConnected()) {
					L.d(TAG, "加载更多");
					getDataFromHttp();
				}else {
					mPullScrollView.showFooterLayoutTip("网络异常，请点击重试", new OnClickListener() {

						@Override
						public void onClick(View v) {
							L.d(TAG, "网络异常,点击重新获取数据");

							if (SysApplication.getInstance().isNetworkConnected()) {
								if(SysApplication.getInstance().getMy(false)!=null)	
									getDataFromHttp();
							}else {
								SysApplication.getInstance().showTip("网络异常");
							}
						}
					});
				}
			}
		}
	};



	/**
	 * Both stay 0 until the location callback sets them. getDataFromHttp refuses to send a request
	 * while either one is not positive.
	 */
	private double latitude,longitude;//我的座标


	/**
	 * The no-argument Handler constructor binds to the looper of whichever thread first calls this
	 * method.
	 */
	public synchronized GetDateHandler getMyHandler(){
		if (mySynHandler==null) {
			mySynHandler=new GetDateHandler();
		}
		return mySynHandler;
	}

	public class GetDateHandler extends Handler{

		public GetDateHandler() {
			super();
		}

		public GetDateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// Codes 3005, 3006 and 3007 carry sync results. 3001, 3004 and 3002 are failures that
			// end the loading state and fall back to the local cache.
			switch (msg.what) {
				case 3005:
					L.d(TAG, "sync_pager_isMiddle");
					SyncDB.SyncResult syncResultMiddle = (SyncDB.SyncResult) msg.obj;
					mPullScrollView.showFooterLayoutTip("正在同步", null);
					loadSyncResultToView(syncResultMiddle);
					// A middle page is shown without calling finishLoadData, so the load is still
					// running and isLoaddingMoreData stays set.
					curPageIsLastPage=false;
					break;
				case 3006:
					L.d(TAG, "sync_pager_isEnd");
					SyncDB.SyncResult syncResultEnd = (SyncDB.SyncResult) msg.obj;
					mPullScrollView.showFooterLayoutTip("加载", null);
					loadSyncResultToView(syncResultEnd);
					// A page of fewer than 20 items ends paging: 15 items marks the last page,
					// while 20 leaves more to fetch.
					if (((JSONArray)syncResultEnd.jsonList).length()<20) {//如果获得的数据小于一页，表示是最后一页数据
						curPageIsLastPage=true;
					}else {
						curPageIsLastPage=false;
					}
					finishLoadData();
					break;
				case 3007:
					L.d(TAG, "sync_pager_isLast");
					// This message may carry no result. In that case it only marks the last page
					// and finishes the load.
					if (msg.obj!=null) {
						SyncDB.SyncResult syncResultEnd2 = (SyncDB.SyncResult) msg.obj;
						loadSyncResultToView(syncResultEnd2);
					}
					curPageIsLastPage=true;
					finishLoadData();
					break;
				case 3001:
				case 3004:
					L.d(TAG, "http:数据为空");
					mPullScrollView.showFooterLayoutTip("操作失败，数据为空，请重试",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									startLocationAndDoHttp();
								}
							});
					mPullScrollView.hiddeTopViewLoadding();
					mPullScrollView.onPullDownRefreshComplete();
					setIsLoaddingMoreDataFalse();

					// Reads cached page curPage+1 so the list is not left empty after a failed
					// request.
					getDataFromDB(true);
					break;
				case 3002:
					L.d(TAG, "http:状态出错");
					mPullScrollView.showFooterLayoutTip("操作失败，状态非正常，请重试",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									startLocationAndDoHttp();
								}
							});
					mPullScrollView.hiddeTopViewLoadding();
					mPullScrollView.onPullDownRefreshComplete();
					setIsLoaddingMoreDataFalse();

					getDataFromDB(true);
					break;
				default: 
					break;
			}
		}
	}

	/**
	 * Parses jsonList into items and appends them to both dateList and the view group. When
	 * curPage is 0 and the page is non-empty, the group and dateList are reset first, which
	 * replaces any cached items already shown. Example: with curPage 0 and 20 items returned, the
	 * view is reset, curPage becomes 1 and the next request asks for page 2.
	 */
	public void loadSyncResultToView(SyncDB.SyncResult syncResult){
		if (syncResult!=null) {
			mPullScrollView.hiddeTopViewLoadding();
			mPullScrollView.showFooterLayoutTip("加载中", null);
			L.d(TAG, "syncResult.jsonList:"+syncResult.jsonList);
			List<OrganizeListData> myList=BaseData.getDateList((JSONArray)syncResult.jsonList,OrganizeListData.class);

			if (curPage==0) {
				if(myList!=null && myList.size()>0){
					L.d(TAG, "第一页，删除waterfallViewGroupd的本地数据,size:"+commonViewGroup.getDataList().size());
					commonViewGroup.resetData();
					if (dateList!=null)
						dateList.clear();
				}
			}

			if(myList.size()>0)
				curPage++;
			if (dateList==null) {
				dateList=new ArrayList<OrganizeListData>();
			}
			dateList.addAll(myList);
			commonViewGroup.loadList(myList);
			// Only a result whose pageNumber is 1 triggers a redraw of the list.
			if (syncResult.pageNumber==1) {//第一页时重绘列表
				commonViewGroup.postInvalidate();
			}
		}
	}

	@Override
	public void onPause() {
		L.onPause(TAG);
		super.onPause();
		// Location updates stop while the fragment is paused, and the next load starts them again
		// through startLocationAndDoHttp.
		if (actionLocationGaoDe!=null) {
			actionLocationGaoDe.stopLocation();
		}
	}

	@Override
	public void startLoadData() {

	}

	@Override
	public void showNoDataLayout() {
		// While on the first page, the pull-down and top loading indicators are ended. An empty
		// list then gets the no-data layout, and its button depends on the tab: the own-list tab
		// switches the host pager, and the other tab opens the theme screen.
		if (mPullScrollView!=null) {

			if (curPage<=1) {//第一页没有获取到数据
				mPullScrollView.onPullDownRefreshComplete();
				mPullScrollView.hiddeTopViewLoadding();
			}
			if (commonViewGroup.getDataList().size()==0) {
				if (mPullScrollView.getMeasuredHeight()==0) {
					mPullScrollView.measure(0, 0);
				}
				// The measured height is read when the runnable runs 10 ms later, not when it is
				// posted.
				getMyHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getTabName().equals("My_Organize_List")) {
							mPullScrollView.showNoDataLayout(mPullScrollView.getMeasuredHeight(), getResources().getString(R.string.error_nodata),"去参加活动吧", new OnClickListener() {
								@Override
								public void onClick(View v) {
									((MyOrganizetListActivity)getActivity()).setPagerToNearBy();
								}
							});
						}else
							mPullScrollView.showNoDataLayout(mPullScrollView.getMeasuredHeight(), getResources().getString(R.string.error_nodata),"去组织活动吧", new OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(getActivity(),OrganizeThemeActivity.class));
								}
							});
					}
				}, 10);
			}
		}else {
			mPullScrollView.showFooterLayoutTipForLastPage();
		}
	}

	public void startLocationAndDoHttp(){
		L.d(TAG, "startLocation");
		// The location helper is created and given its listener only once, then restarted on each
		// call.
		if (actionLocationGaoDe==null) {
			actionLocationGaoDe=new ActionLocationGaoDe(context);
			actionLocationGaoDe.setGetLocalListener(getLocalListener2);
		}
		actionLocationGaoDe.start();
	}
	ActionLocationGaoDe.GetLocalListener getLocalListener2=new ActionLocationGaoDe.GetLocalListener() {

		@Override
		public void getLocalAfter(AMapLocation location,double lat,double Lon,int dataType) {
			L.d(TAG, "location:"+location+",lat:"+lat+",lon:"+Lon);
			if (location!=null) {
				LatLng wgs=ActionLocationGaoDe.gcj02ToWgs84(location.getLatitude(), location.getLongitude());
				latitude=wgs.latitude;
				longitude=wgs.longitude;
			}else if(lat>0 && Lon>0){
				LatLng wgs=ActionLocationGaoDe.gcj02ToWgs84(lat, Lon);
				latitude=wgs.latitude;
				longitude=wgs.longitude;
			}
			getDataFromHttp();
		}

	};

	protected ActionLocationGaoDe actionLocationGaoDe;

	@Override
	public void getDataFromHttp() {
		L.onLoadFromHttp(TAG,"线程开始"+",curpage:"+curPage);

		if (!SysApplication.getInstance().isNetworkConnected()) {
			showNetworkErrorLayout();
		}else {
			// The loading footer appears only for the first page, because later pages are
			// requested from the bottom border or the footer.
			if (curPage==0) {
				mPullScrollView.showFooterLayoutTipForLoadding();
			}

			// Without a positive position, no request is sent. A tip is shown and the refresh and
			// loading state are ended.
			if(latitude<=0 || longitude<=0){
				SysApplication.getInstance().showTip("获取不到你的位置");
				mPullScrollView.onPullDownRefreshComplete();
				mPullScrollView.hiddeTopViewLoadding();
				setIsLoaddingMoreDataFalse();
				return;
			}


			//HttpDB
			SysApplication.getInstance().getOrganizeListDb()
			.setSaveLocal(false)
			.setPostData(latitude, longitude)
			.startSyncByThread(getTabName(),-1, getMyHandler(), curPage+1,curPage+1);
		}
	}

	/**
	 * The same key selects the request, the cached rows and the no-data behaviour.
	 */
	public String getTabName(){
		return "Organize_List";
	}

	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		// Cache lookups stop once the last page is known. When the cache is empty for page
		// curPage+1 and there is no network, the error layout is shown instead.
		if (!curPageIsLastPage) {
			List<OrganizeListData> myList=SysApplication.getInstance().getOrganizeListDb()
					.getList(getTabName(),curPage+1,userId);
			L.d(TAG, "加载本地个数："+(myList!=null?myList.size():0)+" curPage:"+curPage);
			if(myList!=null && myList.size()>0){//如果本地有数据
				dbDataList=myList;
				commonViewGroup.loadList(myList);
				mPullScrollView.onPullDownRefreshComplete();
			}else 
				if(!SysApplication.getInstance().isNetworkConnected()){
					L.e(TAG, "本地读取不到数据且网络没有连接");
					showNetworkErrorLayout();
				}
		}
	}

	@Override
	public void finishLoadData() {
		// The top loading view is hidden only while curPage is 0 or 1. When more pages remain, the
		// footer offers a tap to load the next one. Otherwise an empty list gets the no-data
		// layout and a filled list gets the last-page footer.
		mPullScrollView.onPullDownRefreshComplete();
		if (curPage==0 || curPage==1) {
			actionPullCommonViewGroup.getPullScrollView().hiddeTopViewLoadding();
		}
		if (!curPageIsLastPage) {//当不是最后一页是，加载下一页
			mPullScrollView.showFooterLayoutTip("下拉加载更多", new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDataFromHttp();
				}
			});
		}else {//如果是最后一页，那么显示没有数据
			if (commonViewGroup.getDataList().size()==0) {
				showNoDataLayout();
			}else {

				mPullScrollView.showFooterLayoutTipForLastPage();
			}
		}
		setIsLoaddingMoreDataFalse();
	}

	@Override
	public void setIsLoaddingMoreDataFalse() {
		// The flag clears 200 ms later, so any onBottom call inside that window is ignored.
		getMyHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoaddingMoreData=false;						
			}
		}, 200);
	}

	@Override
	public void refreshData() {
		// Paging and the view group are reset here, but dateList is not. It is cleared later, in
		// loadSyncResultToView, once the first page comes back with items.
		curPage=0;
		curPageIsLastPage=false;
		isLoaddingMoreData=false;
		commonViewGroup.resetData();
		startLocationAndDoHttp();
		L.d(TAG, "onResume：新数据刷新");
	}

	@Override
	public void showErrorTipInBottom(int errorTipType) {
	}

	@Override
	public void showNoLoginLayout() {
	}

	@Override
	public void showNetworkErrorLayout() {
		L.d(TAG, "showNetworkErrorLayout");
		// An empty list gets the full network-error layout after 50 ms, sized to the measured
		// height. Otherwise a footer tip is shown. Both retry through location and then HTTP.
		if (curPage<=1) {
			mPullScrollView.onPullDownRefreshComplete();
			actionPullCommonViewGroup.getPullScrollView().hiddeTopViewLoadding();
		}
		if (commonViewGroup.getDataList().size()==0) {
			if (mPullScrollView!=null) {
				if (mPullScrollView.getMeasuredHeight()==0) {
					mPullScrollView.measure(0, 0);
				}

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullScrollView.showNetworkErrorLayout(mPullScrollView.getMeasuredHeight(), new OnClickListener() {

							@Override
							public void onClick(View v) {
								L.d(TAG, "网络异常界面点击事件，重新获取");
								startLocationAndDoHttp();
							}
						});
					}
				}, 50);
			}
		}else {
			mPullScrollView.showFooterLayoutTip("网络异常，请检查",new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLocationAndDoHttp();
				}
			});
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d(TAG, "onActivityResult=>requestCode:"+requestCode+"=>resultCode:"+resultCode);
		// Only a return from login (1020) reloads the list, and the 1063 result from the theme
		// screen is ignored.
		switch (requestCode) {
			case 1020:
				refreshData();
				break;
		} 
		
	}

	@Override
	public void onWatchForFirst() {
		// Loads only when the fragment is attached, its views exist and nothing is shown yet, so
		// coming back to a filled list does not fetch again.
		if(isAdded() && commonViewGroup!=null && commonViewGroup.getDataList().size()==0){
			curPage=0;
			curPageIsLastPage=false;
			startLocationAndDoHttp();
		}
	}

	@Override
	public View getParentView() {
		return parentView;
	}

	@Override
	public void selectByUserClick() {

	}
}
