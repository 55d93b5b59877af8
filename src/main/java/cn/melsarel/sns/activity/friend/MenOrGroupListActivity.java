/*
 * Shows either a list of groups or a list of followed experts, chosen by the "comeFrom" extra, in
 * a pull-to-refresh scroll view whose rows are built by a CommonViewGroup callback. Pages load
 * through the SyncPagerData methods: startLoadData reads the local cache for the first page, then
 * asks the group or talent database to sync the next page on a background thread. GetDateHandler
 * receives the result codes and passes them to loadSyncResultToView, finishLoadData or a cache
 * fallback. curPage, curPageIsLastPage and isLoaddingMoreData are the paging state that these
 * paths share. Tapping a row opens the group screen or the expert detail screen, and a banner
 * above the list counts pending talent-type push messages.
 */
package cn.melsarel.sns.activity.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionGroupHeadImg;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.me.MyMessageActivity;
import cn.melsarel.sns.activity.me.SyncPagerData;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.activity.talent.TalentDetailActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.db.PushMessage;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.GroupData;
import cn.melsarel.sns.entity.vo.TalentData;
import cn.melsarel.sns.receiver.MessageReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

//达人或群组列表的activity
public class MenOrGroupListActivity extends BaseActivity implements SyncPagerData,MessageReceiver.EventHandler{
	private final String TAG = "MenOrGroupListActivity";

	/**
	 * Message shown in the empty-list layout; onCreate sets it from comeFrom, so it stays null for
	 * any other value.
	 */
	private String noDataTip;
	private LinearLayout parentView;
	private ActionPullCommonViewGroup actionPullCommonViewGroup;
	private PullToRefreshScrollView mPullScrollView;
	private View headView;
     //加载数据对应变量
	private int curPage = 0;
	/**
	 * Set when a sync reports the final page or a cache read finds nothing; while it is true,
	 * startLoadData only shows the end or empty state.
	 */
	private boolean curPageIsLastPage = false;
	/**
	 * Keeps onBottom from starting a second load; it is set when a request starts and cleared 200
	 * ms after finishLoadData or an HTTP failure, through setIsLoaddingMoreDataFalse.
	 */
	private boolean isLoaddingMoreData = false;
	/**
	 * Either "GroupList" or "GoodMenList"; it picks the data class, the database, the row content
	 * and the tap target, and is used without a null check, so the intent must carry it.
	 */
	private String comeFrom;
	
	//标题tip
	private View inc_msg_tip_wrap;
	
	/**
	 * Created lazily by getMyHandler and handed to the sync threads, so results are posted back to
	 * the looper of the thread that first called getMyHandler.
	 */
	private GetDateHandler mySynHandler;
	private CommonViewGroup commonViewGroup;
	/**
	 * Items in display order, matching the rows in commonViewGroup; itemViewClick indexes it by
	 * row index, so each loadList call is paired with an addAll of the same list.
	 */
	private List<Object> dataList;
	/**
	 * Row last tapped; for request 1081 onActivityResult uses it to find the row whose member
	 * count to update.
	 */
	private int selectIndex = -1;

	// 群组头像的消息类型
	private final int handler_getGroupHeadImg = 1;
	
	/**
	 * Callbacks the CommonViewGroup uses to build each row and to report taps.
	 */
	CommonViewGroup.ItemViewListener itemViewListener = new CommonViewGroup.ItemViewListener() {
		
		@Override
		public void itemViewClick(View itemView, int index) {
			// Taps are ignored while no items are held, for example after an empty first page.
			if(dataList != null && dataList.size() > 0){
				selectIndex = index;
				if(comeFrom.equals("GroupList")){
					// 跳到群组页面
					GroupData data = (GroupData)dataList.get(index);
					Intent intent = new Intent(MenOrGroupListActivity.this, GroupActivity.class);
					intent.putExtra("groupId", data.groupId);
					intent.putExtra("createUser", data.createUser);
					intent.putExtra("title", data.groupName);
					// Request code 1081 is matched in onActivityResult, which refreshes this row's
					// member count and head image.
					startActivityForResult(intent, 1081);
				}else if(comeFrom.equals("GoodMenList")){
					// 跳到达人资料详情
					// 防止快速连续点
					if(curentClick == 0 || (System.currentTimeMillis() - curentClick) > 1000){
						curentClick = System.currentTimeMillis();
						if(headimgHandler == null){
							// headimgHandler is a public static field, so code outside this
							// activity can reach it to toggle curHeadImg; it is created on first
							// use and cleared in onDestroy.
							headimgHandler = new HeadimgHandler();
						}
						
						TalentData data = (TalentData)dataList.get(index);
						
						// 传头像所在位置和高度
						View img = itemView.findViewById(R.id.banner_img);
						
						// Kept so that HeadimgHandler messages act on the avatar of the tapped
						// row.
						curHeadImg = img;
						int[] local = new int[2];
						//获取在屏幕上的绝对坐标  
						img.getLocationOnScreen(local);
						L.d(TAG, "headimg left:" + local[0]);
						L.d(TAG, "headimg top:" + local[1]);
						
						Intent intent = new Intent(MenOrGroupListActivity.this, TalentDetailActivity.class);
						intent.putExtra("talentId", data.talentId);
						intent.putExtra("headImgPath", data.talentHeadImg);
						intent.putExtra("headImgLocal", local);
						intent.putExtra("headImgSize", img.getMeasuredHeight());
						intent.putExtra("come", 2);
						startActivity(intent);
						// Called right after startActivity, which the platform requires for the
						// override to apply to this launch.
						overridePendingTransition(-1, -1);
					}
				}
				
			}
		}
		
		@Override
		public View itemInitViewAndReturn(View itemView, Object data,
				int columnWidth, int dataSize, int itemIndex) {
			// Only a null itemView gets a new row built from data; a view passed in is returned as
			// it is.
			if(itemView == null){
				LinearLayout rootLayout = new LinearLayout(MenOrGroupListActivity.this);
				rootLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout layout = new LinearLayout(MenOrGroupListActivity.this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				int padLinear = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_10dp);
				layout.setPadding(padLinear, padLinear, padLinear, padLinear);
				RemoteImageView headImg = new RemoteImageView(MenOrGroupListActivity.this, mSysApplication.getDensityDpiInt() * 50);
				headImg.setId(R.id.banner_img);
				// The avatar is 40 density units square with a 17-unit right margin; at a factor
				// of 3 that is 120 px square with a 51 px gap.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSysApplication.getDensityDpiInt() * 40, mSysApplication.getDensityDpiInt() * 40);
				int marginsImg = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_5dp);
				int marginsImgRight = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_10dp);
				params.setMargins(marginsImg, marginsImg, mSysApplication.getDensityDpiInt() * 17, marginsImg);
				layout.addView(headImg, params);
				
				TextView nameText = new TextView(MenOrGroupListActivity.this);
				// Fixed id, so onActivityResult can find this TextView again with findViewById
				// when the member count changes.
				nameText.setId(19198080);
				nameText.setTextColor(Color.BLACK);
				// The name width is the screen width minus 65 density units; for example, a 1080
				// px screen at factor 3 gives 1080 - 195 = 885 px.
				params = new LinearLayout.LayoutParams(mSysApplication.getScreenWidth() - mSysApplication.getDensityDpiInt() * 65, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				params.gravity = Gravity.CENTER_VERTICAL;
				nameText.setTextSize(16);
				layout.addView(nameText, params);
				
				if(comeFrom.equals("GoodMenList")){
					TalentData talentData = (TalentData)data;
					// Expert avatars are loaded from a fixed host joined with the relative
					// talentHeadImg path, through Universal Image Loader with the shared
					// head-image options.
					ImageLoader.getInstance().displayImage("http://m.app.example/" + talentData.talentHeadImg, headImg,
							UilConfig.builerForHeadImg.build());
					nameText.setText(talentData.nickName);
				}else if(comeFrom.equals("GroupList")){
					GroupData groupData = (GroupData)data;
					// In debug builds the group id appears between the name and the member count,
					// for example "Team  42 ( 5 )" instead of "Team ( 5 )".
					if(Constant.debug){
						nameText.setText(StringUtils.deleteLastComma(groupData.groupName) + "  " + groupData.groupId + " ( " + groupData.memberNum + " )");
					}else{
						nameText.setText(StringUtils.deleteLastComma(groupData.groupName) + " ( " + groupData.memberNum + " )");
					}
					
					try {
						// A cached composite image stored under "groupHeadImg" plus the group id
						// is used when present; otherwise one is composed from member avatars.
						Bitmap bitmap = SysApplication.fileHelper.getBitmap("groupHeadImg" + groupData.groupId);
						if(bitmap != null){
							headImg.setImageBitmap(bitmap);
						}else{
							L.d(TAG, "阶建临时群组头像：" + groupData.groupId);
							String membersId = mSysApplication.getGroupDB().getMembersId(groupData.groupId, mSysApplication.getMyUserId());
							ArrayList<String> imgPaths = new ArrayList<String>();
							// Member ids are stored as a comma-separated string; each id becomes
							// an avatar URL and ids that are not integers are skipped, so "3,x,7"
							// yields two paths.
							if(membersId != null && !StringUtils.isBlank(membersId)){
								L.d(TAG, "阶建临时群组头像：" + membersId);
								String[] members = membersId.split(",");
								// 根据members ，加载头像到群头像中
								for (int i = 0; i < members.length; i++) {
									try {
										String img = Href.getHeadImg(Integer.parseInt(members[i]));
										imgPaths.add(img);
									} catch (NumberFormatException e) {
										e.printStackTrace();
										continue;
									}
								} // end for
							}else{
								// When no members are stored, the creator alone is written as the
								// member list and used as the only avatar.
								mSysApplication.getGroupDB().setMembersId(groupData.groupId, groupData.createUser + "", mSysApplication.getMyUserId());
								String img = Href.getHeadImg(groupData.createUser);
								L.d(TAG, groupData.groupId +":阶建临时群组头像img：" + img);
								imgPaths.add(img);
							}
							
							// Also covers a member string whose ids all failed to parse, so at
							// least the creator's avatar is passed on.
							if(imgPaths.size() == 0){
								// 当本地成员头像为空时，伪造创建者头像让它显示
								mSysApplication.getGroupDB().setMembersId(groupData.groupId, groupData.createUser + "", mSysApplication.getMyUserId());
								String img = Href.getHeadImg(groupData.createUser);
								L.d(TAG, groupData.groupId +":阶建临时群组头像img：" + img);
								imgPaths.add(img);
							}
							
							// 创建头像
							new ActionGroupHeadImg(imgPaths, groupData.groupId, new GetBitmapHandler(headImg), 1);
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				rootLayout.addView(layout);
				
				TextView lineText = new TextView(MenOrGroupListActivity.this);
				lineText.setBackgroundResource(R.color.gray5);
				// A 1 px gray divider the width of the screen, under each row.
				params = new LinearLayout.LayoutParams(mSysApplication.getScreenWidth(), 1);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				rootLayout.addView(lineText, params);
				
				itemView = rootLayout;
			}
			
			return itemView;
		}

		@Override
		public void itemInitWidth(View itemView, int columnWidth, int dataSize,
				int itemIndex) {}
	};
	
	/**
	 * Static so the public static headimgHandler can reach the image; it is cleared in onDestroy
	 * so the view is no longer referenced after the screen closes.
	 */
	private static View curHeadImg;
	public static HeadimgHandler headimgHandler;
	/**
	 * Time in ms of the last accepted expert tap; it is 0 until the first one.
	 */
	private long curentClick;
	
	// pull
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL = new PullToRefreshBase.OnRefreshListener<XScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			// 下拉刷新相应函数
			curPage = 0;
			curPageIsLastPage = false;
			startLoadData();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {}
	};
	
	XScrollView.OnBorderListener onBorderL = new XScrollView.OnBorderListener() {
		@Override
		public void onTop() {}
		
		// Loads the next page when the scroll view reaches its bottom, unless a load is already in
		// flight.
		@Override
		public void onBottom() {
			if(!isLoaddingMoreData){
				isLoaddingMoreData = true;
				if(SysApplication.getInstance().isNetworkConnected()){
					L.d(TAG, "加载更多");
					startLoadData();
				}else{
					// When offline, a tappable footer retries the HTTP request directly, but only
					// when a user is logged in.
					mPullScrollView.showFooterLayoutTip("网络异常，请点击重试", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							L.d(TAG, "网络异常,点击重新获取数据");
							if(SysApplication.getInstance().isNetworkConnected()){
								if(SysApplication.getInstance().getMy(false) != null){
									getDataFromHttp();
								}
							}else{
								SysApplication.getInstance().showTip("网络异常");
							}
						}
					});
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is built in code: a vertical root holds the inflated title bar above the
		// pull-to-refresh view, which takes the rest of the height.
		parentView = new LinearLayout(this);
		parentView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams rootViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		parentView.setLayoutParams(rootViewParams);

		//标题部分
		headView = getLayoutInflater().inflate(R.layout.inc_head_title, null);
		LinearLayout.LayoutParams headViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parentView.addView(headView, headViewParams);
		
		mPullScrollView = new PullToRefreshScrollView(this);
		
		LinearLayout.LayoutParams mPullScrollViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mPullScrollView.setId(R.id.pullscrollview);
		parentView.addView(mPullScrollView,mPullScrollViewParams);
		
		setContentView(parentView);
		
		mPullScrollView.getScrollView().setVerticalScrollBarEnabled(false);
		
		// ActionPullCommonViewGroup receives the row, refresh and bottom listeners; its
		// CommonViewGroup holds the rows and its own data list, which showNoDataLayout and
		// onActivityResult read.
		actionPullCommonViewGroup = new ActionPullCommonViewGroup(this
				, parentView, itemViewListener, onRefreshL, onBorderL, 0);
		dataList = new ArrayList<Object>();
		commonViewGroup = actionPullCommonViewGroup.getCommonViewGroup();
		
		// Precondition: the intent carries a "comeFrom" extra; without an extras bundle this line
		// throws.
		comeFrom = getIntent().getExtras().getString("comeFrom");
		L.d(TAG, "comeFrom:" + comeFrom);
		
		if(comeFrom.equals("GroupList")){
			ActionInitHeadMenu actionInitHeadMenu = new ActionInitHeadMenu(this, "群组");
			actionInitHeadMenu.setMentuLeft("",R.drawable.select_title_drawable_left,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// The add button opens the friend picker in group-creation mode; request code 1080
			// brings back the new group id.
			actionInitHeadMenu.setMentuRight(R.drawable.select_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 创建群组
					Intent intent = new Intent(MenOrGroupListActivity.this, FriendListActivity.class);
					intent.putExtra("comeFrom", "addFriendToGroup");
					startActivityForResult(intent, 1080);
				}
			});
			
			noDataTip = "您还没创建群组";
		}else if(comeFrom.equals("GoodMenList")){
			ActionInitHeadMenu actionInitHeadMenu = new ActionInitHeadMenu(this, "达人");
			actionInitHeadMenu.setMentuLeft("",R.drawable.select_title_drawable_left,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			noDataTip = "您还没关注达人";
		}
		
		// 加载列表
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Posted 100 ms later through a Handler on the main looper, so the first load
				// starts after onCreate has set the content view.
				startLoadData();
			}
		}, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1080 and 1081 come from the add button and from a group row; any other code, such
		// as 5002 from the message banner, falls through.
		switch (requestCode) {
		case 1080:
			// 创建群组
			if(RESULT_OK == resultCode){
				// Only a returned group id other than -1 triggers a full reload from page one,
				// which first clears the rows with reset.
				int groupId = data.getExtras().getInt("groupId", -1);
				if(groupId != -1){
					// 刷新列表
    				curPage = 0;
    				curPageIsLastPage = false;
    				actionPullCommonViewGroup.reset();
    				startLoadData();
				}
			}
			break;
		case 1081:
			// 群人员变化
			if(RESULT_OK == resultCode){
				int groupNum = data.getExtras().getInt("groupNum", -1);
				// selectIndex was set when the row was tapped; the row view and its GroupData are
				// looked up by that index in the CommonViewGroup.
				View view = commonViewGroup.getChildAt(selectIndex);
				TextView textView = (TextView) view.findViewById(19198080);
				textView.setText(((GroupData)commonViewGroup.getDataList().get(selectIndex)).groupName + " ( " + groupNum + " )");
				
				if(Constant.debug){
					textView.setText(((GroupData)commonViewGroup.getDataList().get(selectIndex)).groupName + "  " + ((GroupData)commonViewGroup.getDataList().get(selectIndex)).groupId + " ( " + groupNum + " )");
				}else{
					textView.setText(((GroupData)commonViewGroup.getDataList().get(selectIndex)).groupName + " ( " + groupNum + " )");
				}
				
				int groupId = ((GroupData)commonViewGroup.getDataList().get(selectIndex)).groupId;
                L.d(TAG, "创建群组头像groupId：" + groupId);
                // The composite head image is rebuilt because membership may have changed.
                createHeadImg(view, groupId);
			}
			break;
		}
	}
	
	/**
	 * Recomposes a group's head image from the stored member ids. Unlike the row builder, it acts
	 * only when two or more ids are stored and at least one parses, so with one member or none it
	 * leaves the current image in place.
	 */
	private void createHeadImg(View view, int groupId){
		String membersId = mSysApplication.getGroupDB().
                    getMembersId(groupId, mSysApplication.getMyUserId());
		ArrayList<String> imgPaths = new ArrayList<String>();
		if(membersId != null && !StringUtils.isBlank(membersId)){
            String[] members = membersId.split(",");
            if(members.length > 1){
                // 根据members ，加载头像到群头像中
			    for (int i = 0; i < members.length; i++) {
				    try {
					    String img = Href.getHeadImg(Integer.parseInt(members[i]));
					    imgPaths.add(img);
				    } catch (NumberFormatException e) {
					    e.printStackTrace();
					    continue;
				    }
			    } // end for
            }
		}
		
        if(imgPaths.size() > 0){
            ImageView imageView = (ImageView) view.findViewById(R.id.banner_img);
		    // 创建头像
		    new ActionGroupHeadImg(imgPaths, groupId, new GetBitmapHandler(imageView), 1);
        }
	}
	
	/**
	 * Applies a composed bitmap to one image view. The Looper constructor leaves imageView null,
	 * so an instance built that way ignores every message.
	 */
	public class GetBitmapHandler extends Handler{
    	private ImageView imageView;
    	
    	public GetBitmapHandler(ImageView imageView){
    		this.imageView = imageView;
    	}
    	
    	public GetBitmapHandler(Looper looper){
    		super(looper);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case 1:
				//handler_getGroupHeadImg
				if(imageView != null){
					Bitmap bitmap = (Bitmap)msg.obj;
					if(bitmap != null){
						imageView.setImageBitmap(bitmap);
					}
				}
				break;
			}
    	}
    }
		
	/**
	 * Synchronized so that two callers cannot create two handlers; the first caller's thread
	 * supplies the handler's looper.
	 */
	public synchronized GetDateHandler getMyHandler() {
		if (mySynHandler == null) {
			mySynHandler = new GetDateHandler();
		}
		return mySynHandler;
	}

	/**
	 * Parses a synced page into TalentData or GroupData according to comeFrom, appends it to the
	 * rows and to dataList, and advances curPage when the page is non-empty. On page zero a
	 * non-empty result first clears both, which drops the cached rows shown by
	 * getDataFromDB(false), so they are replaced rather than duplicated.
	 */
	public void loadSyncResultToView(SyncDB.SyncResult syncResult) {
		if (syncResult != null){
			mPullScrollView.showFooterLayoutTip("加载中", null);
    		
			L.d(TAG, "syncResult.jsonList:" + syncResult.jsonList);
			
			List myList = null;
			if(comeFrom.equals("GoodMenList")){
				myList = BaseData.getDateList((JSONArray)syncResult.jsonList, TalentData.class);
			}else if(comeFrom.equals("GroupList")){
				myList = BaseData.getDateList((JSONArray)syncResult.jsonList, GroupData.class);
			}
			
    		if(curPage == 0){
    			if (myList != null && myList.size() > 0) {
    				L.d(TAG, "第一页，删除waterfallViewGroupd的本地数据,size:" + commonViewGroup.getDataList().size());
    				commonViewGroup.reset();
    				if(dataList != null){
    					dataList.clear();
    				}
				}else if(myList.size() == 0){
					commonViewGroup.resetData();
					showNoDataLayout();
				}
    		}
			
			//假如有数据，页码加一
			if (myList.size() > 0) {
				curPage++;
			}
			
			if(dataList == null){
    			dataList = new ArrayList<Object>();
    		}
    		
			dataList.addAll(myList);
			
			// 这里排列listData
			commonViewGroup.loadList(myList);
			
			// postInvalidate queues a redraw of the group when the result is for page 1.
			if(syncResult.pageNumber == 1){
				commonViewGroup.postInvalidate();
			}
		}
	}
	
	@Override
	public void startLoadData() {
		L.d(TAG, "startLoadData");
		if (curPageIsLastPage) {
			L.d(TAG, "最后一页了");
			showNoDataLayout();
		} else {
			// 如果网络有问题,则从本地读取
			if(!SysApplication.getInstance().isNetworkConnected()){
				SysApplication.getInstance().showTip("网络异常");
				
				L.d(TAG, "网络异常：判断是否要从本地加载，curPage-->" + curPage);
				if(curPage == 0){
					L.d(TAG, "第一页，加载本地数据");
					getDataFromDB(true);
				}
			}else{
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
	public void showNoDataLayout() {
		// Stops the pull spinner, then shows the full empty layout if no rows are held and
		// otherwise hides the footer.
		mPullScrollView.onPullDownRefreshComplete();
    	//如果是加载到第一页没数据
    	if(commonViewGroup.getDataList().size() == 0){
    		if(mPullScrollView != null){
	    		mPullScrollView.showNoDataLayout(mPullScrollView.getMeasuredHeight(), noDataTip, "", null);
	    	}
    	}else{
    		mPullScrollView.showFooterLayoutTipForHiden();
    	}
	}

	@Override
	public void getDataFromHttp() {
		L.onLoadFromHttp(TAG, "线程开始,curpage:" + curPage);
		
		mPullScrollView.showFooterLayoutTipForLoadding();
		isLoaddingMoreData = true;
		
		if(comeFrom.equals("GroupList")){
			SysApplication.getInstance().getGroupDB().startSyncByThread(
					"GropuList"
					, mSysApplication.getMyUserId()
					, getMyHandler()
					, curPage + 1
					, curPage + 1);
		}else if(comeFrom.equals("GoodMenList")){
			SysApplication.getInstance().getTalentDB().startSyncByThread(
					"Talent"
					, mSysApplication.getMyUserId()
					, getMyHandler()
					, curPage + 1
					, curPage + 1);
		}
	}
	
	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		if (curPageIsLastPage == false) {
			List myList = null;
			if(comeFrom.equals("GroupList")){
				myList = SysApplication.getInstance().getGroupDB()
						.getList("GropuList", curPage + 1, mSysApplication.getMyUserId());
			}else if(comeFrom.equals("GoodMenList")){
				myList =  SysApplication.getInstance().getTalentDB()
						.getList("Talent", curPage + 1, mSysApplication.getMyUserId());
			}
			
			if (changeVariablesWhenHasData) {
				if (myList != null && myList.size() != 0) {
					curPage++;
					curPageIsLastPage = false;
				} else {
					curPageIsLastPage = true;
				}
			}
			L.d(TAG, "加载本地个数(不包含已删除)：" + (myList != null ? myList.size() : 0) + " curPage:" + curPage);
			if (myList != null && myList.size() > 0) {
				commonViewGroup.loadList(myList);
				dataList.addAll(myList);
				mPullScrollView.showFooterLayoutTipForLoadding();
			} else {
				// 假如本地没有读取到数据，而且网络没有连接
				if (!SysApplication.getInstance().isNetworkConnected()) {
					L.e(TAG, "本地读取不到数据且网络没有连接");
					showNetworkErrorLayout();
				}
			}

		}
		// With changeVariablesWhenHasData this runs even when the last page is already marked, so
		// the refresh spinner and the loading flag are reset. A cache read ahead of an HTTP request
		// leaves them to that request.
		if (changeVariablesWhenHasData) {
			finishLoadData();
		}
	}

	@Override
	public void finishLoadData() {
		//停止刷新
		mPullScrollView.onPullDownRefreshComplete();
		
		if(!curPageIsLastPage){
			mPullScrollView.showFooterLayoutTip("下拉加载更多", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startLoadData();
				}
			});
		}else{
			showNoDataLayout();
		}
		
		setIsLoaddingMoreDataFalse();
	}
	
	@Override
	public void setIsLoaddingMoreDataFalse() {
		//延时0.2秒
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isLoaddingMoreData = false;
			}
		}, 200);
	}

	@Override
	public void refreshData() {}
	
	@Override
	public void showErrorTipInBottom(int type) {}

	@Override
	public void showNoLoginLayout() {
	}

	@Override
	public void showNetworkErrorLayout() {
		L.d(TAG, "showNetworkErrorLayout");
		//如果是加载到第一页没数据
        mPullScrollView.onPullDownRefreshComplete();
    	if(commonViewGroup.getDataList().size() == 0){
    		if(mPullScrollView != null){
	    		mPullScrollView.showNetworkErrorLayout(mPullScrollView.getMeasuredHeight(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							L.d(TAG, "网络异常界面点击事件，重新获取");
							startLoadData();
						}
					});
	    	}
    	}else{
    		mPullScrollView.showFooterLayoutTip("网络异常，请检查",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startLoadData();
						}
					});
			
    	}
	}
    
	/**
	 * Receives sync results on the looper of the thread that created it, and drives the paging
	 * state and footer from the result code.
	 */
	public class GetDateHandler extends Handler {
		public GetDateHandler() {
			super();
		}

		public GetDateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Intermediate page: rows are added and more pages are expected; finishLoadData is not
			// called here, so the footer keeps its sync text and isLoaddingMoreData stays set.
			case 3005: {
				L.d(TAG, "sync_pager_isMiddle");
				SyncDB.SyncResult syncResult = (SyncDB.SyncResult) msg.obj; 
				mPullScrollView.showFooterLayoutTip("正在同步", null);
				loadSyncResultToView(syncResult);
				curPageIsLastPage = false;
			}
				break;
			// Final page: any attached result is shown, then paging is marked finished.
			case 3007:
				L.d(TAG, "sync_pager_isLast");
				if (msg.obj != null) {
					loadSyncResultToView((SyncDB.SyncResult) msg.obj);
				}
				curPageIsLastPage = true;
				finishLoadData();
			
				break;
			// A page counts as last when it holds fewer than 20 items, so 13 items ends paging
			// while exactly 20 allows another request; unlike the final-page case, msg.obj is read
			// without a null check.
			case 3006:
				L.d(TAG, "sync_pager_isEnd");
				SyncDB.SyncResult syncResult = (SyncDB.SyncResult) msg.obj; 
				mPullScrollView.showFooterLayoutTip("加载", null);
				loadSyncResultToView(syncResult);
				
				// 判断是否是最后一页
				if(((JSONArray)syncResult.jsonList).length() < 20){
					curPageIsLastPage = true;
				}else{
					curPageIsLastPage = false;
				}
				finishLoadData();
				break;
			// Empty or failed HTTP result: a retry footer is shown and loading is reopened.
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
				// 如果本地还是加载不出来,则显示找不到数据
				if (commonViewGroup.getDataList() == null
						|| commonViewGroup.getDataList().size() <= 0
						|| (commonViewGroup.getDataList() != null && commonViewGroup.getDataList().size() > 0
						//防止第一页失败，从本地加载时，本地无数据的处理
						&& curPage != 0)) {
					getDataFromDB(true);
				}
				break;
			// The same fallback as the empty case, for an error status.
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
				
				// 如果本地还是加载不出来,则显示找不到数据
				if (commonViewGroup.getDataList() == null
						|| commonViewGroup.getDataList().size() <= 0
						|| (commonViewGroup.getDataList() != null && commonViewGroup.getDataList().size() > 0
						//防止第一页失败，从本地加载时，本地无数据的处理
						&& curPage != 0)) {
					getDataFromDB(true);
				}
				break;
			}
		}
	}

	@Override
	public void onPushMessage(Long addTime, int msgType, String content,
			String param, int uid) {
		// 有消息发送的时候一起来进行提示
		L.d(TAG, "推送消息到这里了");
		// Refreshes the message banner one second after a push, posted through the list handler.
		getMyHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 重新加载消息提示
				reInitMsgTipData();
			}
		}, 1000);
	}

	@Override
	public int OnPushMessageGetIdentifyId() {
		return 0;
	}
	@Override
	public void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
		
		reInitMsgTipData();
		
    	StatService.onResume(this);
    	// Registered only while resumed, so pushes that arrive while the screen is paused do not
    	// touch its views; onPause removes it.
    	MessageReceiver.ehList.add(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MessageReceiver.ehList.remove(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static fields are cleared so they do not outlive this activity.
		curHeadImg = null;
		headimgHandler = null;
	}
	
	/**
	 * When a user is logged in and has pending talent-type push messages, shows a banner above the
	 * list with the avatar from the newest message and a count capped at 20+.
	 */
	private void reInitMsgTipData() {
		if(SysApplication.getInstance().getMy(false) != null){
			int userId = SysApplication.getInstance().getMy(false).userId;
			
			final EnumType.MessageBigType messageBigType = EnumType.MessageBigType.talent;
			final int[] msgType = messageBigType.value;
			
			final int showNum = 20;
			
			final int numMsg = SysApplication.getInstance().getPushMessageDB().getSize(userId, msgType);
			L.d(TAG, "消息：大小" + numMsg);
			
			if(numMsg > 0){
				
				final PushMessage minItem = SysApplication.getInstance().getPushMessageDB().getItemForMinAddTime(userId, msgType);
				PushMessage maxItem = SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(userId, msgType);
				
				final RelativeLayout bannerLayout = mPullScrollView.getBannerLayout();
				bannerLayout.setVisibility(View.VISIBLE);
				bannerLayout.removeAllViews();
				bannerLayout.addView(getLayout(R.layout.inc_msg_tip), new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				
				inc_msg_tip_wrap = bannerLayout.findViewById(R.id.inc_msg_tip_wrap);
				inc_msg_tip_wrap.setVisibility(View.VISIBLE);
				
				RemoteImageView msgImg = ((RemoteImageView) bannerLayout.findViewById(R.id.msg_tip_img));
				// friendId is read from the newest message's JSON param and defaults to 0 when
				// absent.
				int friendId = JSONUtils.getInt(maxItem.param, "friendId", 0);
				msgImg.setImage(Href.getHeadImg(friendId), 1, 360, true);
				TextView msgText = ((TextView) bannerLayout.findViewById(R.id.msg_tip_text));
				// For example, 7 messages show "7条新消息", while 20 or more show "20+条新消息".
				if(numMsg >= showNum){
					msgText.setText(showNum + "+条新消息");
				}else{
					msgText.setText(numMsg + "条新消息");
				}
				
				//监听单击事件
				View.OnClickListener click = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the message list for this type, with the oldest message's time and
						// the count as extras.
						Intent it = new Intent(context, MyMessageActivity.class);
						it.putExtra(EnumType.MessageBigType.UUID(), messageBigType);
						it.putExtra("minAddTime", minItem.addTime);
						it.putExtra("numMsg", numMsg);
						startActivityForResult(it, 5002);
						
						// 后台删除该类消息
						new Thread(new Runnable() {
							@Override
							public void run() {
								SysApplication.getInstance().getPushMessageDB().delete(msgType);
							}
						}).start();
						
						// The banner is hidden half a second after the click.
						getMyHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								inc_msg_tip_wrap.setVisibility(View.GONE);
							}
						}, 500);
					}
				};
				
				inc_msg_tip_wrap.setOnClickListener(click);
			}
		}
	}
	
	/**
	 * Shows or hides the avatar of the last tapped expert row for the show and hide message codes
	 * in Constant; it does nothing once curHeadImg has been cleared.
	 */
	public class HeadimgHandler extends Handler{
		public HeadimgHandler(){
			super();
		}
		
		public HeadimgHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == Constant.handler_msg_showHeadImg){
				if(null != curHeadImg){
					curHeadImg.setVisibility(View.VISIBLE);
				}
			}else if(msg.what == Constant.handler_msg_hidenHeadImg && null != curHeadImg){
				curHeadImg.setVisibility(View.INVISIBLE);
			}
		}
	}
	
}
