/*
 * Shows the paged list of fans of one talent, whose id arrives as an int extra named talentId, in
 * a pull-to-refresh grid. The first load starts in onCreate. Later loads come from a pull-down,
 * from reaching the bottom of the scroll view and from a matching broadcast, and each goes through
 * startLoadData, which asks for page curPage+1 of 20 users and gets the reply on httpHandler as
 * what 1010. HttpHandler parses the reply, adds the users to the grid, advances curPage and sets
 * curPageIsLastPage, which blocks further requests until a refresh resets the paging state.
 * Tapping an item opens UserCenterActivity for that user.
 */
package cn.melsarel.sns.activity.talent;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.gamedetail2.ReceiveBroadGameNum;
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
 * 达人粉丝
 */
public class TalentFansActivity extends BaseActivity implements CommonViewGroup.ItemViewListener,ReceiveBroadGameNum.DoBroadcastReceiverGameNum{

	private Activity context;
	private String TAG="TalentFansActivity";
	private ActionPullCommonViewGroup pullCommonViewGroup;

	/**
	 * Count of pages received so far; 0 means nothing has loaded yet, so the next request asks for
	 * page curPage+1.
	 */
	private int curPage=0;
	/**
	 * Set once a reply holds fewer than 20 users or none; while it is true, startLoadData shows
	 * the no-more-data footer instead of sending a request.
	 */
	private boolean curPageIsLastPage=false;

	/**
	 * Raised for 250 ms by setIsLoaddingMoreDataFalse, so further onBottom calls within that
	 * window are ignored.
	 */
	private boolean isLoaddingMoreData=false;
	
	private int talentId;

	
	ReceiveBroadGameNum receiveBroadGameNum;

	Handler httpHandler=new HttpHandler();  //新建一个handler处理器，等待url处理返回结果
	/**
	 * Pull-down clears the paging state and the grid, then reloads from page 1; pull-up does
	 * nothing because further pages load through onBottom.
	 */
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL=new PullToRefreshBase.OnRefreshListener<XScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			pullCommonViewGroup.getPullScrollView().hiddeTopViewNodata();
			curPage=0;
			curPageIsLastPage=false;
			pullCommonViewGroup.reset();
			startLoadData();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {
		}
	};
	
	
	/**
	 * True from the moment a request is sent until 100 ms after its reply is handled, so reaching
	 * the bottom meanwhile does not send a second request.
	 */
	boolean isLoadMoreDataNow=false;
	XScrollView.OnBorderListener onBorderL=new XScrollView.OnBorderListener(){
		@Override
		public void onTop() {
		}
		@Override
		public void onBottom() {
			// Both flags must be clear, and the 250 ms flag is raised before any request, so a
			// burst of bottom events sends one request.
			if(!isLoaddingMoreData&&!isLoadMoreDataNow){
				setIsLoaddingMoreDataFalse();
				if(SysApplication.getInstance().isNetworkConnected()){
					startLoadData();
				}else{
					SysApplication.getInstance().showTipForNetworkErr();
				}
			}
		}
		
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		
		new ActionInitHeadMenu(this,"达人粉丝 ").
			setMentuLeft("", R.drawable.select_title_drawable_left, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TalentFansActivity.this.overridePendingTransition(R.anim.share_dialog_out,R.anim.empty);
					finish();
				}
			})
			.setMentuRightNone();




		pullCommonViewGroup=new ActionPullCommonViewGroup(this, this, onRefreshL, onBorderL);
		context=this;
		
		// getExtras() must not be null here; a missing key gives Bundle's default of 0, which the
		// check below rejects.
		talentId=this.getIntent().getExtras().getInt("talentId");
		
		// Debug builds fall back to a fixed id; otherwise a tip is shown and the activity
		// finishes.
		if(talentId<=0){
			if(Constant.debug){
				talentId=124;
			}else{
				SysApplication.getInstance().showTip("获取不到达人ID");
				finish();
			}
		}
		
		
		startLoadData();
	}

	
	

	@Override
	public void itemViewClick(View itemView, int position) {
		// The tag is the UserSimpleProfile stored by itemInitViewAndReturn, so the cast holds only
		// for views built there.
		final UserSimpleProfile user=(UserSimpleProfile) itemView.getTag();
		Intent intent=new Intent();
		intent.setClass(context, UserCenterActivity.class);
		intent.putExtra("userId",user.userId);
		intent.putExtra("nickName",user.nickName);
		startActivity(intent);
	}

	@Override
	public View itemInitViewAndReturn(View itemView, Object data, int itemViewWidth,
			int colunmCount, int itemIndex) {
		final UserSimpleProfile user=(UserSimpleProfile)data;
		// Sizes derive from itemViewWidth. For example, 700 px with 10 px side margins gives a 680
		// px middle block and a 100 px square avatar (700/7).
		View view=this.getLayout(R.layout.activity_game_favorite_item); 
		
		View middle=view.findViewById(R.id.game_favorite_layout);
		View line=view.findViewById(R.id.my_favorite_item_line);
		
		TextView name=(TextView) view.findViewById(R.id.game_favorite_name);
		name.setText(user.nickName);
		
		RemoteImageView head=(RemoteImageView) view.findViewById(R.id.game_favorite_head);
		ImageLoader.getInstance().displayImage(Href.getImg(user.headImage), head, UilConfig.optionsForHeadImg);
		
		
		view.setTag(data);
		
		ViewGroup.LayoutParams lineParams=line.getLayoutParams();
		lineParams.width=itemViewWidth;
		
		
		ViewGroup.MarginLayoutParams middleParams=(ViewGroup.MarginLayoutParams) middle.getLayoutParams();
		middleParams.width=itemViewWidth-middleParams.leftMargin-middleParams.rightMargin;
		
		ViewGroup.MarginLayoutParams headParams=(ViewGroup.MarginLayoutParams) head.getLayoutParams();
		headParams.width=itemViewWidth/7;
		headParams.height=itemViewWidth/7;
		
		
		ViewGroup.MarginLayoutParams nameParams=(ViewGroup.MarginLayoutParams) name.getLayoutParams();
		// The name gets whatever width of the middle block remains after the avatar and its margins.
		nameParams.width=middleParams.width-headParams.width-headParams.leftMargin-headParams.rightMargin;
		
		
		return view;
	}


	@Override
	public void itemInitWidth(View itemView, int itemViewWidth,
			int colunmCount, int itemIndex) {
	}




	/**
	 * Page 0 shows the top loading view and hides the footer; later pages show the footer's
	 * loading tip instead.
	 */
	public void startLoadData() {
		L.d(TAG, "curPageIsLastPage:"+curPageIsLastPage);
		
		if(!curPageIsLastPage){
			isLoadMoreDataNow=true;
			// The page size of 20 must match the datas.size()<20 last-page test in HttpHandler.
			SysApplication.getInstance().httpHelper.getHtmlByThread(
					Href.getTalentFans(talentId,20,curPage+1),  
					null, true,"utf-8", httpHandler, 1010);
				
			
			if(curPage==0){
				pullCommonViewGroup.getPullScrollView().showTopViewLoadding();
				pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForHiden();
			}else{
				pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLoadding();
			}
		}else{
			showNoMoreDataLayout();
		}
	}

	
	
	void showNoDataLayout(){
		pullCommonViewGroup.getPullScrollView().showTopViewNodata();
	}
	void showNoMoreDataLayout(){
		pullCommonViewGroup.getPullScrollView().showFooterLayoutTip(true);
	}
	
	
	
	
	/**
	 * Sets isLoaddingMoreData to true and posts a reset to false 250 ms later on the handler's
	 * thread.
	 */
	public void setIsLoaddingMoreDataFalse(){
		isLoaddingMoreData=true;
		httpHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoaddingMoreData=false;
			}
		},250);
	}
	


	
	
	
	
	/**
	 * The no-argument constructor used for httpHandler binds to the looper of the thread that
	 * builds the activity, the main thread, so the view calls in handleMessage run there.
	 */
	class HttpHandler extends Handler{
		public HttpHandler() { }
		public HttpHandler(Looper L) { super(L); }
		
		@Override
		public void handleMessage(Message msg) {
			// The top loading view is hidden for every reply, before the request code is checked.
			pullCommonViewGroup.getPullScrollView().hiddeTopViewLoadding();

			String res=(String)msg.obj;
			switch (msg.what) {
			case 1010://达人粉丝列表
				// isLoadMoreDataNow clears 100 ms after the reply, so onBottom stays blocked for
				// that time as well.
				httpHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMoreDataNow=false;
					}
				},100);
				pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
				// The third argument is the fallback; any non-zero code, the fallback included,
				// takes the error branch.
				int errcode=JSONUtils.getInt(res, "errcode",-11111111);
				if(errcode==0){
					JSONArray list=JSONUtils.getJSONArray(res, "list",null);
					
					List<UserSimpleProfile> datas=new ArrayList<UserSimpleProfile>();
					if(list!=null&&list.length()>0){
						
						// A JSONException ends the loop, but the users parsed before it are still
						// loaded and counted.
						try {
							for(int i=0;i<list.length();i++){
								JSONObject obj=(JSONObject) list.get(i);
								final UserSimpleProfile user=UserSimpleProfile.get(obj, UserSimpleProfile.class);
								datas.add(user);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
						pullCommonViewGroup.getCommonViewGroup().loadList(datas);
						
						
						curPage++;
						// For example, 45 fans arrive as pages of 20, 20 and 5, and after the
						// third reply curPage is 3 and curPageIsLastPage is true. If the last page
						// holds exactly 20, one more request is needed, and it returns an empty
						// list.
						if(datas.size()<20){
							curPageIsLastPage=true;
							pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLastPage();
						}else{
							curPageIsLastPage=false;
						}
						
					}else{
						// An empty or missing list ends paging: on the first page it shows the
						// no-data view, otherwise the no-more-data footer.
						curPageIsLastPage=true;
						if(curPage>0){
							showNoMoreDataLayout();
						}else{
							showNoDataLayout();
							pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForHiden();
						}
					}
				}else{
					// curPage and curPageIsLastPage are left unchanged, so the next trigger
					// requests the same page again.
					L.e(TAG, "获取http异常："+ErrcodeInfo.get(errcode));
					SysApplication.getInstance().showTipForDebug(ErrcodeInfo.get(errcode));
					pullCommonViewGroup.getPullScrollView().showFooterLayoutTip("网络异常",new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									
								}
							});
				}
				break;
			}
		}
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Registered once per instance even though onResume repeats; onDestroy unregisters it.
		if (receiveBroadGameNum == null) {
			receiveBroadGameNum = new ReceiveBroadGameNum(this);
			registerReceiver(receiveBroadGameNum, new IntentFilter("cn.melsarel.sns.ReceiveBroadGameNum"));
		}

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, for example when finish() ran before the first onResume.
		try {
			unregisterReceiver(receiveBroadGameNum);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void doBroadcastReceiverGameNum(int gameId, int talentId, int fanNum, int favNum,
			int cmtNum, int relationPostNum, int hasLike) {
		// Any matching broadcast reloads the list from page 1, the same way a pull-down does; the
		// game and count arguments are not used.
		pullCommonViewGroup.getPullScrollView().hiddeTopViewNodata();
		curPage=0;
		curPageIsLastPage=false;
		pullCommonViewGroup.reset();
		startLoadData();
		
		
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}


	@Override
	public void doBroadcastReceiverEnterAnim (boolean flag){
		
	}
	
}
