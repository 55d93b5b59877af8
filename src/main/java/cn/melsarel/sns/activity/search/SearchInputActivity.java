/*
 * Search screen that lists game tutorials matching a typed keyword and the filters picked in a
 * selection bar, loading results 20 per page over HTTP. onCreate wires the views and listeners,
 * then initData reads the launch extras, starts loading the filter option lists and, when a
 * keyword or weekend type arrived, runs the first search. Every async reply comes back as a
 * Message to the single lazily created MyHandler, keyed by what: 1010 for result pages and 5025 to
 * 5028 for filter option lists. The search button, the IME action, filter selection and pull-down
 * all reset curPage to 0 before calling getDataFromHttp, while pull-up keeps it so the next page
 * is fetched.
 */
package cn.melsarel.sns.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionAreaDoQuery;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.toy.ActionCommontListPullToRfresh;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.db.common.AttrAbility;
import cn.melsarel.sns.entity.db.common.AttrAge;
import cn.melsarel.sns.entity.db.common.AttrArea;
import cn.melsarel.sns.entity.db.common.AttrWhereType;
import cn.melsarel.sns.entity.db.common.SearchKeyword;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.entity.vo.SearchChannel;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.framelayout.SimpleMessageView;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SearchInputActivity extends BaseActivity implements ActionDoSelectionView.DoSelectListener {
	private final String TAG = "SearchInputActivity";
	/** 顶部搜索栏 */
	View backBtn;
	TextView searchTv;
	TextView searchBtn;
	View cancelTvBtn;
	public ActionDoSelectionView actionDoSelectionView;

	private ActionCommontListPullToRfresh actionCommontListPullToRfresh;
	private PullToRefreshListView pullToRefreshListView;
	private SimpleMessageView simpleMsgV;

	/**
	 * Backing list shared by reference with SearchResultAdapter; it is cleared or appended to only
	 * inside the handler, which then calls notifyDataSetChanged so the list redraws.
	 */
	private ArrayList<GameTutorialsData> dataList = new ArrayList<GameTutorialsData>();
	SearchResultAdapter imgAdapter;
	ActionAreaDoQuery actionAreaDo;

	//条件
	SearchChannel age;
	SearchChannel ability;
	SearchChannel area;
	SearchChannel whereType;
	private double longitude;
	private double latitude;
	
	
	/** 当前页,从0开始 */
	private int curPage = 0;
	/** 是否是内容的最后一页 */
	private boolean curPageIsLastPage = false;
	private boolean isLoaddingMoreData = false;
	
	/** 活动总数 */
	private int activitiesCount = -1;
	
	/**
	 * Maps a filter type name (Age, Ability, Area, WhereType) to its column index in the selection
	 * bar; the indexes differ by entry mode, so the handler looks columns up here instead of using
	 * fixed positions.
	 */
	private Map attrPosMap;
	
	/// 搜索
	String keywordStr;

	/**
	 * Weekend type passed in the launch intent; it labels the type column and is sent as
	 * weekendType while no type has been picked in the bar.
	 */
	AttrWhereType whereTypeTmp;
	SearchKeyword keyword;
	/** true:周末去哪儿进入 */
	private boolean isFromWhere = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_input);
		initView();
		initListener();
		initData();
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	public void initView(){
		searchBtn = (TextView) findViewById(R.id.search_btn);
		searchTv = (TextView) findViewById(R.id.search_tv);
		cancelTvBtn = findViewById(R.id.cancel_btn);
		backBtn = findViewById(R.id.back_btn);
		
		doRightBtnSearchState();

		actionCommontListPullToRfresh = new ActionCommontListPullToRfresh(this, this.getWindow().getDecorView(), onRefreshListener, onItemClickListener);
		pullToRefreshListView = actionCommontListPullToRfresh.getRefreshListView();
		simpleMsgV = (SimpleMessageView) this.findViewById(R.id.simple_message_view);
		
		actionDoSelectionView = new ActionDoSelectionView(this, this);
	}
	public void initListener(){
		searchTv.addTextChangedListener(new EditChangedListener());
		searchTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					getActionCommon();
					ActionCommon.hideInput(context, searchTv);
				}
			}
		});
		searchTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME send action or a hardware Enter key starts the search; returning
				// true consumes the event so the editor does not handle it further.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
		cancelTvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text, refreshing the button state, refocusing and opening the
				// keyboard lets the user type a new keyword at once; current results stay until
				// the next search.
				searchTv.setText("");
				doRightBtnSearchState();
				searchTv.requestFocus();
				getActionCommon();
				ActionCommon.showInput(context);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActionCommon();
				ActionCommon.hideInput(context, searchTv);
				finish();
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}
	public void initData() {
		imgAdapter = new SearchResultAdapter(this, dataList);
		actionCommontListPullToRfresh.getListView().setAdapter(imgAdapter);
		actionCommontListPullToRfresh.getListView().setPadding(0, 0, 0, 0);
		
		Intent it = this.getIntent();
		// Both extras are read independently, so with a keyword present a whereType extra still
		// acts as the weekendType fallback in the request.
		if(it!=null && it.getExtras()!=null && it.getExtras().getParcelable("keyword") != null){
			keyword = it.getExtras().getParcelable("keyword");//搜索关键字
			keywordStr = keyword.keyWordName;
		}
		if(it!=null && it.getExtras()!=null && it.getExtras().getParcelable("whereType") != null){
			this.whereTypeTmp = it.getExtras().getParcelable("whereType");
		}
		
		// 是否从周末去哪儿进入
		if (it!=null && it.getExtras()!=null) {
			isFromWhere = it.getExtras().getBoolean("isFromWhere", false);
		}
		{// 筛选栏的头部信息
			attrPosMap = new HashMap();
			// Default mode shows two columns, age and ability; weekend mode shows area, type and
			// age and also loads the area list from the local database. Each load replies with its
			// own what code, which the handler routes to the column found in attrPosMap.
			if (!isFromWhere) {
				AttrAge.doSyncList(getMyHandler(), 5025);
				AttrAbility.doSyncList(getMyHandler(), 5026);
				attrPosMap.put("Age", 0);
				attrPosMap.put("Ability", 1);
				
				actionDoSelectionView.getSelectionView().setTitle("年龄", "能力", null);
				
			} else {//周末去哪儿
				if (actionAreaDo == null) {
					actionAreaDo = new ActionAreaDoQuery(this);
				}
				actionAreaDo.doDbList(null, getMyHandler(), 5028);
				AttrWhereType.doSyncList(getMyHandler(), 5027);
				AttrAge.doSyncList(getMyHandler(), 5025);
				
				attrPosMap.put("Area", 0);
				attrPosMap.put("WhereType", 1);
				attrPosMap.put("Age", 2);
				actionDoSelectionView.getSelectionView().setTitle("地区", "类型", "年龄");
				
				searchTv.setHint(R.string.search_tip_where);
			}
			
		}
		
		// With a keyword or a weekend type the first page loads at once; otherwise the screen
		// waits with focus in the search box.
		if(keyword != null){
			searchTv.setText(keyword.displayName);
			getDataFromHttp();
		}else if(whereTypeTmp != null){
			
			actionDoSelectionView.getSelectionView().setTitleByIndex((Integer)attrPosMap.get("WhereType"), whereTypeTmp.weekendTypeName);
			getDataFromHttp();
		}else{
			searchTv.requestFocus();
		}
	}
	/**
	 * Builds the query for page curPage+1, so curPage 0 asks for pageNumber 1, with a fixed page
	 * size of 20 and sends it on a background thread; the reply arrives at the handler as what
	 * 1010. Without a network it only ends any running pull animation and shows a tip.
	 */
	public void getDataFromHttp(){
		L.d(TAG, "getDataFromHttp,curPageIsLastPage:"+curPageIsLastPage);
		if (SysApplication.getInstance().isNetworkConnected()) {
			// The full-screen loading view is shown only for a first page; later pages rely on the
			// list footer.
			if (curPage == 0) {
				simpleMsgV.showLoading();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("pageSize", String.valueOf(20));
			map.put("pageNumber", String.valueOf(curPage+1));
			if(StringUtils.isNoBlank(keywordStr)){
				map.put("gameKeyword", keywordStr);
			}
			// The age id holds a range such as "3-6", split into minAge 3 and maxAge 6; a part
			// that is not numeric is left out, and an id of -1 sends no age limit.
			if(age!=null && !"-1".equals(age.getId())){
				String[] ageRange = age.getId().split("-");
				if(ageRange.length>=1 && StringUtils.isNumber(ageRange[0])){
					map.put("minAge", ageRange[0]);
				}
				if(ageRange.length>=2 && StringUtils.isNumber(ageRange[1])){
					map.put("maxAge", ageRange[1]);
				}
			}
			if(ability!=null && !"-1".equals(ability.getId())){
				if(StringUtils.isNumber(ability.getId())){
					map.put("abilityType", ability.getId());
				}
			}
			// Area ids -1 and -2 send no city; otherwise the area name is sent with the character
			// 市 removed, so a name ending in 市 is sent as the bare city name.
			if(area!=null && !"-1".equals(area.getId()) && !"-2".equals(area.getId())){
				map.put("city", area.getName().replace("市", ""));
			}
			
			// A type picked in the bar takes priority; only when none is picked, or its id is -1,
			// does the launch weekend type fill in.
			if(whereType!=null && !"-1".equals(whereType.getId())){
				map.put("weekendType", whereType.getId());
			}else{//推荐来的
				if(whereTypeTmp!=null){
					map.put("weekendType", String.valueOf(whereTypeTmp.id));
				}
			}

			String url = "";
			if (isFromWhere) {
				url = Href.getWeekendList();
			} else {
				url = Href.getGameTutorials();
			}
			// 两种入口都请求游戏教程列表
			url = Href.getGameTutorials();
			SysApplication.getInstance();
			SysApplication.httpHelper.getHtmlByThread(url, map,
					true, "utf-8", getMyHandler(),
					1010);
		} else {
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			SysApplication.getInstance().showTip("请检查网络是否正常");
		}
	}
	
	/** 搜索 */
	public void search(){
		// Blank input is ignored; otherwise the keyword replaces the previous one and paging
		// restarts at page 0, with the list told more data may follow so pull-up works again after
		// an earlier last page.
		String _keyword = searchTv.getText().toString();
		if(!StringUtils.isBlank(_keyword)){
			getActionCommon();
			ActionCommon.hideInput(context, searchTv);
			keywordStr = _keyword;
			curPage = 0;
			curPageIsLastPage = false; 
			actionCommontListPullToRfresh.getRefreshListView().setHasMoreData(true);
			getDataFromHttp();
		}
	}
	public void doRightBtnSearchState() {
		L.d("doRightBtnSearchState");
		// Blank text disables the search button and hides the clear button while keeping its
		// space, since INVISIBLE still takes part in layout.
		if(StringUtils.isBlank(searchTv.getText().toString())){
			searchBtn.setEnabled(false);
			cancelTvBtn.setVisibility(View.INVISIBLE);
		}else{
			searchBtn.setEnabled(true);
			cancelTvBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Receives every async reply on the looper it was built with; a non-null obj is routed by
	 * what, while a null obj for any code is treated as a failure that ends the pull animation
	 * only for 1010 and shows a server or network tip.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			if(msg.obj !=null){
				switch (msg.what) {
				case 1010:
					simpleMsgV.hidden();
					String res = (String) msg.obj;
					// curPage still holds the page that was requested, so 0 means this reply
					// answers a refresh and the pull-down animation is the one to end.
					if (curPage == 0) {
						pullToRefreshListView.onPullDownRefreshComplete();
						actionCommontListPullToRfresh.hiddeLoaddingView(context);
					}else{
						pullToRefreshListView
						.onPullUpRefreshComplete();
					}
					
					// A missing errcode reads as a non-zero default, so the list is processed only
					// when the server reports 0.
					int errcode = JSONUtils.getInt(res, "errcode", -11111111);
					activitiesCount = JSONUtils.getInt(res, "activitiesCount", 0);
					if(errcode==0){
						JSONArray jsonList = JSONUtils.getJSONArray(res, "list", null);
						if(jsonList!=null && jsonList.length()>0){
							List<GameTutorialsData> list = GameTutorialsData.getGameTutorialsDataList(jsonList);
							// A first page replaces the list and a later one appends; curPage then
							// advances, e.g. after pages of 20 and 20 it is 2 and the next request
							// asks for pageNumber 3.
							if(curPage == 0){
								dataList.clear();
							}
							dataList.addAll(list);
							imgAdapter.notifyDataSetChanged();
							actionDoSelectionView.setVisibility(View.VISIBLE);
							if(list.size()>0){
								curPage++;
							}
							L.d(TAG, "weekWhereGoAdapter加载");
						}
						
						// An empty first page shows the no-data view and hides the footer. A null
						// list or fewer than 20 items marks the last page: with 45 results the
						// third reply has 5 items, so curPageIsLastPage becomes true and pull-up
						// stops requesting.
						if (curPage == 0 && jsonList != null && jsonList.length() == 0) {
							curPageIsLastPage = true;
							simpleMsgV.showNoData();
							dataList.clear();
							imgAdapter.notifyDataSetChanged();
							//数据为空,底部加载栏不显示
							pullToRefreshListView.getFooterLoadingLayout().setVisibility(View.GONE);
						} else if (jsonList == null || jsonList.length() < 20) {	
							curPageIsLastPage = true;
							pullToRefreshListView.showFooterForNoMoreDataWhenHasScrollY();
							pullToRefreshListView.setHasMoreData(false);
						}
					}
					break;
				case 5025:// 年龄数据
					if(msg.obj !=null){
						// Each option list goes to the column attrPosMap assigns to its type, so
						// the same code serves both layouts.
						actionDoSelectionView.setPopData((Integer)attrPosMap.get("Age"),3, AttrAge.getSearchChannel((List<AttrAge>)msg.obj));
					}
					break;
				case 5026:// 默认能力数据
					if(msg.obj !=null){
						actionDoSelectionView.setPopData((Integer)attrPosMap.get("Ability"),3, AttrAbility.getSearchChannel((List<AttrAbility>)msg.obj));
					}
					break;
				case 5027:// 获取本地周末去哪儿类型
					if(msg.obj !=null){
						actionDoSelectionView.setPopData((Integer)attrPosMap.get("WhereType"),3, AttrWhereType.getSearchChannel((List<AttrWhereType>)msg.obj, (whereTypeTmp==null ? -1 : whereTypeTmp.id)));
					}
					break;
				case 5028://获取城市区域2级数据
					L.d(TAG, "城市区域，数据是否为空:"+(msg.obj == null));
					if(msg.obj !=null){
						actionDoSelectionView.setPopData((Integer)attrPosMap.get("Area"),4, AttrArea.getSearchChannel((List<AttrArea>)msg.obj, msg.arg1));
					}
					break;
				default:
					break;
				}
			}else{//请求数据出错或数据为空
				simpleMsgV.hidden();
				if (msg.what == 1010) {
					if (curPage == 0) {
						pullToRefreshListView.onPullDownRefreshComplete();
					} else {
						pullToRefreshListView.onPullUpRefreshComplete();
					}
				}
				if(SysApplication.getInstance().isNetworkConnected()){
					SysApplication.getInstance().showTip("连接服务器失败");
				}else{
					SysApplication.getInstance().showTip( "请检查网络是否正常"); 
				}
			}
		}
	}

	/**
	 * Created lazily by getMyHandler; the first call comes from initData during onCreate, so the
	 * handler binds to the main thread's looper and all replies run on the UI thread.
	 */
	private MyHandler myHandler;

	// 创建Handler
	public synchronized MyHandler getMyHandler() {
		if (myHandler == null) {
			myHandler = new MyHandler();
		}
		return myHandler;
	}
	
	/**
	 * 筛选项被选中后回调此方法
	 * 
	 * @param selChannelIndex
	 *            筛选栏的序号
	 * @param value
	 *            选中的筛选项
	 */
	@Override
	public void doSelect(int selChannelIndex, SearchChannel value) {
		// Area choices below the leaf level only navigate: a non-last level reloads the area list
		// for that parent id, and the last-level -2 entry reloads the top level with a null
		// parent, both replying as 5028. Every other choice stores the filter by its type,
		// restarts at page 0 and searches.
		if ("Area".equals(value.getType()) && value.isLastLevel && "-2".equals(value.id)) {//返回按钮
			L.d(TAG, "返回按钮");
			actionAreaDo.doDbList(null, getMyHandler(), 5028);
		}else if ("Area".equals(value.getType()) && !value.isLastLevel) {//进入城市了,二级
			
			L.d(TAG, "进入城市（二级）");
			actionAreaDo.doDbList(value.getId(), getMyHandler(), 5028);
		}else{//筛选
			curPage = 0;
			curPageIsLastPage = false; 
			actionCommontListPullToRfresh.getRefreshListView().setHasMoreData(true);
			if ("Ability".equals(value.getType())) {
				ability = value;
			} else if ("Age".equals(value.getType())) {
				age = value;
			} else if ("Area".equals(value.getType())) {
				area = value;
			} else if ("WhereType".equals(value.getType())) {
				whereType = value;
			}
			getDataFromHttp();
		}
	}
	
	/** 下拉刷新或加载更多行为 */
	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			L.d(TAG, "onPullDownToRefresh,curPageIsLastPage:"
					+ curPageIsLastPage);
			// Pull-down always restarts from the first page, so the list is replaced when the
			// reply arrives.
			curPage = 0;
			curPageIsLastPage = false;
			actionCommontListPullToRfresh.getRefreshListView().setHasMoreData(true);
			getDataFromHttp();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			L.d(TAG, "onPullUpToRefresh,curPageIsLastPage:"
					+ curPageIsLastPage);
			// Pull-up requests the next page only until a reply has marked the last page.
			if (!curPageIsLastPage) {
				pullToRefreshListView.setOnBottomMsg("加载中");
				getDataFromHttp();
			}
		}
	};

	/** 是否已经创建 */
	boolean actionLoaddingHasCreatedOnWindowFocusChanged = false;

	
	/** 搜索框内容改变 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Re-evaluates the search and clear buttons on each edit so they follow whether the
			// box is blank.
			doRightBtnSearchState();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opening a tutorial passes both its id and the whole item to GameDetailActivity2.
			if (((Adapter) parent.getAdapter()).getItem(position) != null) {
				GameTutorialsData data = (GameTutorialsData) ((Adapter) parent
						.getAdapter()).getItem(position);
				Intent it = new Intent();
				
				it.putExtra("isAnim", false);
				it.putExtra("gameTutorialsId", data.id);
				it.putExtra("data", data);
				
				it.setClass(SearchInputActivity.this, GameDetailActivity2.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_activity_in, -1);
			}

		}
	};
}
