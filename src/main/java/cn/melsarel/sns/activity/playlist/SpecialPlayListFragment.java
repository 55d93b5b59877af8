/*
 * Shows a paged, pull-to-refresh list of special entries, filling it first from a local cache and
 * then from a background sync whose outcome comes back as messages to MyHandler. startLoadData
 * picks between cache and network, getDataFromHttp asks the DB to sync the next two pages, and
 * handleMessage sends each result code to loadSyncResultToView, getDataFromDB or finishLoadData.
 * curPage, curPageIsLastPage and specialDatas are shared by all these paths, and every refresh
 * path resets the first two to 0 and false before reloading. onWatchForFirst must run after
 * onCreateView, because initData needs pullToRefreshListView.
 */
package cn.melsarel.sns.activity.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.me.SyncPagerData;
import cn.melsarel.sns.activity.special.PlaySpecialActivity;
import cn.melsarel.sns.activity.toy.ActionCommontListPullToRfresh;
import cn.melsarel.sns.activity.toy.BaseListAdapter;
import cn.melsarel.sns.activity.toy.SpecialListAdapter;
import cn.melsarel.sns.db.SpecialListDB;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.fragment.XFragment;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpecialPlayListFragment extends XFragment implements SyncPagerData{
	private String TAG="SpecialPlay";
	/** 父view,切换tab时，由于显示view总会被删除，所以需存到这里，不可为正常的局部变量*/
	protected View parentView;
	private ActionCommontListPullToRfresh actionCommontListPullToRfresh;
	private PullToRefreshListView pullToRefreshListView;
	private int curPage = 0; // 当前加载到的page页，控制向服务器请求的页数
	private boolean curPageIsLastPage = false;//控制查找时，已经没有数据了
	private ArrayList<SpecialData> specialDatas = new ArrayList<SpecialData>();
	private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
	private SpecialListAdapter specialListAdapter;
	private SpecialListDB db;

	public SpecialPlayListFragment(){
		L.constructor(TAG);
	}


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.onCreate(TAG);
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		     L.onCreateView(TAG,"start(SpecialPlayFragment)");
             
		     // A view can have only one parent, so the kept view is detached from its old
		     // container before it is returned again; otherwise adding it to the new container
		     // would throw.
		     if (parentView != null) {
		    	 ViewGroup parent = (ViewGroup) parentView.getParent();
		            if (parent != null) {
		                parent.removeView(parentView);
		            }
		        } else if (parentView == null) {
				// Inflated once with no root; later calls reuse this view and the helper built
				// from it.
				parentView=LayoutInflater.from(getActivity()).inflate(R.layout.act_common_list_data_view, null);
				parentView.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
				
				actionCommontListPullToRfresh = new ActionCommontListPullToRfresh(getActivity(), parentView,onRefreshListener,clickListener);
				pullToRefreshListView = actionCommontListPullToRfresh.getRefreshListView();
			}
             L.onCreateView(TAG,"end(SpecialPlayFragment)");
	        return parentView;
	}
	
	MyHandler myHandler;

	private void initData() {
		// The adapter wraps the same specialDatas list that the load paths mutate, so adding rows
		// and then notifying is enough to show them.
		specialListAdapter = new SpecialListAdapter(getActivity(), specialDatas);
		specialListAdapter.setOnNoNetViewBtnClickListener(btnClickListener);
		
		swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(specialListAdapter); //特别篇晃动入场动画
		// The animation adapter is not set on the list here; it is attached lazily the first time
		// rows arrive, in getDataFromDB or loadSyncResultToView.
		swingBottomInAnimationAdapter.setAbsListView(pullToRefreshListView.getRefreshableView());

		swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(300);


		startLoadData();
	}
	
	BaseListAdapter.OnNoNetViewBtnClickListener btnClickListener=new BaseListAdapter.OnNoNetViewBtnClickListener() {

		@Override
		public void noNetViewBtnClick() {
			// Same reset as a pull-down, so a retry after a no-network view reloads from the first
			// page.
			curPage=0;
			curPageIsLastPage = false;
			pullToRefreshListView.setHasMoreData(true);
			startLoadData();
		}
	};
	 
	/**
	 * pullToRefreshListView滑动到底部，或者滑动到顶部 下拉刷新时，执行此方法
	 */
	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener=new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			//刷新。当前页跳转到第1页，然后加载第1页、第2页数据
			curPage=0;
			curPageIsLastPage = false;
			pullToRefreshListView.setHasMoreData(true);
			startLoadData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			//执行下一页
			if(!curPageIsLastPage){
				pullToRefreshListView.setOnBottomMsg("加载中");
				startLoadData();				
			}
		}
		
	};
	
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setItemClick(parent, view, position, id);
		}
	};
	
	 protected void setItemClick(AdapterView<?> parent, View view, int position,long id) {
			// An id other than 0 opens the play screen; otherwise type 1 opens the weekly screen
			// and type 0 opens a web page with albumDesc as its url. Any other type with id 0 does
			// nothing.
			if (((Adapter)parent.getAdapter()).getItem(position) != null) {
				SpecialData data =  (SpecialData) ((Adapter)parent.getAdapter()).getItem(position);
				 if(data.id != 0) {
					 Intent it = new Intent(getActivity(), PlaySpecialActivity.class);
						it.putExtra("data", (SpecialData) ((Adapter)parent.getAdapter()).getItem(position));
						getActivity().startActivity(it);
				 }else if(data.type ==  1){ //你知道都该去哪儿玩
					getActivity().startActivity(new Intent(getActivity(), WeekWhereGoActivity.class));	 
				 }else if(data.type ==  0){ //网页  
					Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
					intent.putExtra("url", data.albumDesc);
					intent.putExtra("title", data.albumName==null ? "最好玩的地方在.." : data.albumName);
					getActivity().startActivity(intent);
				 }
			}
		}

	@Override
	public void showNoDataLayout() {
		actionCommontListPullToRfresh.showNoDataLayout();
	}
	
	/** 显示「最后一页」 */
	private void showNoMoreDataLayout(){
		actionCommontListPullToRfresh.showBottomMsg("最后一页", null);
	}
	
	/**
	 * 界面第一次显示成功时回调，里面进行初始加载
	 */
	@Override
	public void onWatchForFirst() {
		initData();
	}
	
	@Override
	public View getParentView() {
		return parentView;
	}

	@Override
	public void selectByUserClick() {
		
	}

	@Override
	public void showNoLoginLayout() {
		
	}
	@Override
	public void startLoadData() {
		// Nothing loads once the last page is reached or the fragment is detached. When online,
		// the cache is read only for the very first load (page 0, empty list) and does not touch
		// paging state. When offline, the cache read advances the paging state instead.
		if(!curPageIsLastPage && isAdded()){
			if(SysApplication.getInstance().isNetworkConnected()){
				if (curPage == 0 && specialDatas.size() == 0) { //只有第一页且列表为空时，才加载本地数据
					getDataFromDB(false);
					L.d(TAG,"第一页，加载本地数据");
					
				} 
				getDataFromHttp();
			}else{
				getDataFromDB(true);
			}
		}
	}
	
	public SpecialListDB getDB() {
		if(db == null){
			// Subclasses whose getTabName returns "ToySpecialList" read the toy cache; every other
			// name uses the play cache.
			if(getTabName().equals("ToySpecialList")){
				return SysApplication.getInstance().getSpecialListDBForToy();	
			}else{
				return SysApplication.getInstance().getSpecialListDBForPlay();
			}
		}
		return db;
	}

	@Override
	public void getDataFromHttp() {
		L.d("getDataFromHttp");
		// Requests two pages ahead of the current one, for example curPage 0 syncs pages 1 and 2,
		// and results arrive later on the handler.
		getDB().startSyncByThread(getTabName(),SysApplication.getInstance().getMyUserId(),getMyHandler(), curPage + 1, curPage + 2);
	}
	
	protected String getTabName(){
		return "PlaySpecialList";
	}
	
	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {

		if(!curPageIsLastPage){
			// 加载一页本地数据
			List<SpecialData> myList = getDB().getDataList(getTabName());
			// Example offline: the list is empty and the cache holds 5 rows, so curPage goes to 1
			// and the rows are shown. On the next call the list is not empty, so myList is nulled,
			// curPageIsLastPage becomes true and loading stops.
			if (specialDatas.size() > 0) {
				// The cache returns the whole list, so once rows are shown it has nothing further to add.
				myList = null;
			}
			if (changeVariablesWhenHasData) {
				if (myList == null || myList.size() == 0) {
					// 没有本地数据，说明已经是最后一页了					
					curPageIsLastPage = true;
				} else {
					curPage++;
					curPageIsLastPage=false;
				}
			}
			L.d(TAG, "加载本地个数：" + (myList != null ? myList.size() : 0));
						
			if (myList != null && myList.size() > 0) {
				if (pullToRefreshListView.getRefreshableView().getAdapter() == null) {
					pullToRefreshListView.getRefreshableView()
							.setAdapter(swingBottomInAnimationAdapter);
				}
				specialDatas.addAll(myList);
				specialListAdapter.notifyDataSetInvalidated();				
			}
		}
		// Either turns off further loading or just ends the pull-up animation so the user can pull
		// again.
		if (curPageIsLastPage) {
			finishLoadData();
		} else {
			pullToRefreshListView.onPullUpRefreshComplete();
		}
	}
	
	/**
	 * Created lazily; the no-argument Handler constructor binds to the Looper of the thread that
	 * first calls this method.
	 */
	public synchronized MyHandler getMyHandler() {
		if (myHandler == null) {
			myHandler = new MyHandler();
		}

		return myHandler;
	}

	public class MyHandler extends Handler{

		public MyHandler(){
			
		}
		
		public MyHandler(Looper looper){ 
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// curPage 0 means this result belongs to a first load or pull-down, so that animation
			// is ended too.
			if(curPage==0){				
				pullToRefreshListView.onPullDownRefreshComplete();
			}

			pullToRefreshListView.onPullUpRefreshComplete();

			switch (msg.what) {
			
			// 服务器返回的数据为空
			case 3001:
			case 3004:
				L.d(TAG,"http:数据为空");
				// When page 0 already shows rows, such as cache rows added by startLoadData, the
				// cache is skipped so they are not appended twice.
				if(specialDatas.size() > 0 && curPage == 0){
					// 第一页已有数据时，不再加载本地数据
				}else{
					getDataFromDB(true);
				}
				break;	
			// http 请求出错时，只显示本地数据
			case 3002:
				L.d(TAG,"http:状态出错");
				// Both refresh animations are ended here before falling back to the cache.
				pullToRefreshListView.onPullDownRefreshComplete();
				setIsLoaddingMoreDataFalse();
				if(specialDatas.size() > 0 && curPage == 0){
					// 第一页已有数据时，不再加载本地数据
				}else{
					getDataFromDB(true);
				}
				break;			
			/** 同步加载，判断是否在中间 */
			case 3005:
				L.d(TAG,"sync_pager_isMiddle");
				// For this code msg.obj is always cast, so the sender is expected to attach a
				// SyncResult; loadSyncResultToView ignores a null one.
				SyncDB.SyncResult syncResult = (SyncDB.SyncResult) msg.obj;		
				loadSyncResultToView(syncResult);				
				curPageIsLastPage = false;
				break;
			/** 同步加载，判断已经没有更多数据可加载，此时已经是最后一页了 */
			case 3007:
				L.d(TAG,"sync_pager_isLast");
				if(msg.obj!=null){
					syncResult = (SyncDB.SyncResult) msg.obj;		
					loadSyncResultToView(syncResult);
				}
				// Marks the end so that startLoadData and onPullUpToRefresh make no further
				// requests.
				curPageIsLastPage = true;
				finishLoadData(); // 最后一页数据不再执行网络请求，直接在这里停止加载时动画
				break;
			/** 同步加载，判断已经是末端，后续可能还会有更多数据 */
			case 3006:
				L.d(TAG,"sync_pager_isEnd");
				syncResult = (SyncDB.SyncResult) msg.obj;		
				loadSyncResultToView(syncResult);
				curPageIsLastPage = false;
				break;				
			}
		}

	}
	
	

	@Override
	public void finishLoadData() {
		// Tells the list view that no more pages exist, which stops its load-more behaviour until
		// a refresh sets it back to true.
		pullToRefreshListView.setHasMoreData(false);
	}

	@Override
	public void setIsLoaddingMoreDataFalse() {
		
	}
	
	/** 每一页数据加载成功后，再加载到Adapter中去 */
	public void loadSyncResultToView(SyncDB.SyncResult syncResult) {
		// Results can arrive after the fragment is detached, and touching getActivity then would
		// crash; such results are dropped.
		if(!isAdded() || getActivity() == null){
			L.e(TAG,"出问题了，getActivity()是否为空："+(getActivity()==null)+",在此拦截起来，防止APP闪退");
			return;
		}		
		if (syncResult != null) {
			List<SpecialData> list = SpecialData.getPlaySpecialList((JSONArray) syncResult.jsonList);
			// Each non-empty page advances curPage by one, for example a 10-row page 1 takes
			// curPage from 0 to 1.
			if(list.size()>0){
				this.curPage++;
			}

			// 清除第一页的的本地数据
			if (syncResult.pageNumber == 1 && list != null) {
				if (list.size() > 0) {
					L.d(TAG, "第一页，删除waterfallViewGroupd的本地数据,size:" + specialDatas.size());
					specialDatas.clear();
				}
				if(list.size() == 0 && specialDatas.size() > 0){
					L.d(TAG,"第一页，查找数据返回为 0 ，删除之后前的缓存数据");
					specialDatas.clear();
				}
			}
			
			// Attaches the animation adapter on the first rows, the same lazy step as in
			// getDataFromDB.
			if (pullToRefreshListView.getRefreshableView().getAdapter() == null) {
				pullToRefreshListView.getRefreshableView().setAdapter(swingBottomInAnimationAdapter);
			}
			specialDatas.addAll(list);
			specialListAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void showErrorTipInBottom(int type) {
		
	}

	@Override
	public void refreshData() {
		
	}

	public void loginHandler(boolean hasLogged) {
		L.d(TAG, "loginHandler"+getTabName()+",判断条件是否大于0=》"+specialDatas.size());
		// Reloads from page 0 only when rows are already shown; an empty list is left for the
		// first-load path.
		if (specialDatas.size() > 0) {
			curPage = 0;
			curPageIsLastPage = false;
			
			pullToRefreshListView.setHasMoreData(true);
			startLoadData();
		}
	}

	@Override
	public void showNetworkErrorLayout() {
		
	}
}
