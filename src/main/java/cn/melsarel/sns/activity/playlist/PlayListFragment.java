/*
 * Shows game tutorial posts in a waterfall layout inside a pull-to-refresh scroll view, filling it
 * first from the local database cache and then from paged network syncs. Paging state (curPage,
 * curPageIsLastPage, isLoaddingMoreData) is shared by the load entry points, and MyHandler
 * receives sync results, fills the layout and advances or ends paging. Tapping a post scales and
 * moves the whole waterfall so the cover fills the screen, opens the detail screen, and plays the
 * reverse animation when it returns. Like taps, head-image taps and login changes send requests or
 * start screens whose answers come back through the handlers.
 */
package cn.melsarel.sns.activity.playlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionLocationGaoDe;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.me.SyncPagerData;
import cn.melsarel.sns.activity.tab.MainActivityTab;
import cn.melsarel.sns.activity.talent.TalentDetailActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.fragment.XFragment;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 
 * 玩贴
 */
public class PlayListFragment extends XFragment implements XScrollView.OnBorderListener, WaterfallViewGroup.ItemClickListener,SyncPagerData{


	// 布局 xml
	private View parentView;
	/**
	 * Kept across view recreations because onCreateView only builds and configures it the first
	 * time.
	 */
	public PullToRefreshScrollView mPullScrollView;
	private XScrollView xScrollView;

	private ImageView img_up_top;

	// 瀑布流布局
	private WaterfallViewGroup waterfallViewGroup;

	final String TAG = "PlayListFragment";
	
	/**
	 * Count of pages already shown; every load asks for page curPage+1, so after a pull-down reset
	 * to 0 the next request is page 1.
	 */
	private int curPage = 0;
	/**
	 * Once true, startLoadData and getDataFromDB stop fetching until a reset sets it back to
	 * false.
	 */
	private boolean curPageIsLastPage = false;
	/**
	 * Guards onBottom so reaching the bottom again while a page is loading does not start a second
	 * load.
	 */
	private boolean isLoaddingMoreData = false;
	private MyHandler myHandler = null;
	private SysApplication mSysApplication = SysApplication.getInstance();



	public PlayListFragment() {
		L.constructor(TAG);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		L.onAttach(TAG,"activity:"+(getActivity()==null));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.onCreate(TAG);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		L.onCreateView(TAG, "start");
		// The cached view may still be attached to the container of an earlier view creation, and
		// Android refuses to add a view that already has a parent, so it is detached first.
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null) {
				parent.removeView(parentView);
			}
		} else if (parentView == null) {
			// First creation: pull-down refresh on, pull-up loading off, loading on scroll on,
			// then the cached rows are shown without advancing the paging state.
			parentView = LayoutInflater.from(getActivity()).inflate(R.layout.playlist, null);
			mPullScrollView=(PullToRefreshScrollView)parentView.findViewById(R.id.playlist_pullscrollview);
			mPullScrollView.setBackgroundResource(R.color.sns_bg);
			mPullScrollView.setPullRefreshEnabled(true);
			mPullScrollView.setPullLoadEnabled(false);
			mPullScrollView.setScrollLoadEnabled(true);
			initView();
			getDataFromDB(false);
		}
		L.onCreateView(TAG, "end");
		return parentView;
	}

	

	private void initView() {
		// 瀑布
		waterfallViewGroup =createWaterfallViewGroup();
		mPullScrollView.setView(waterfallViewGroup);
		xScrollView = mPullScrollView.getScrollView();
		xScrollView.setOnScrollChangedListener(waterfallViewGroup);
		xScrollView.setOnBorderListener(this);
		xScrollView.setVerticalScrollBarEnabled(false);
		
		// Pull-down refresh resets all paging state so the next load asks for page 1, which
		// loadSyncResultToView then uses to replace the current items.
		mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<XScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<XScrollView> refreshView) {
				curPage=0;
				isLoaddingMoreData = false;
				curPageIsLastPage = false;
				startLoadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<XScrollView> refreshView) {

			}

		});

		img_up_top = (ImageView) parentView.findViewById(R.id.playlist_btn_uptop);
		img_up_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xScrollView.smoothScrollTo(0, 0);
			}
		});

	}

	private void showLoadMorLayout(){
		// Re-shows the footer once a retry has started from the network error layout.
		mPullScrollView.showFooterLayoutTip(false);
	}

	private WaterfallViewGroup createWaterfallViewGroup() {
		int width = mSysApplication.getScreenWidth();
		int height = mSysApplication.getScreenHeight();
		WaterfallViewGroup waterfallViewGroup=new WaterfallViewGroup(getActivity(), mPullScrollView, width, height);
		waterfallViewGroup.setItemClickListener(this);
		waterfallViewGroup.setPlayItemLikeClick(clickListener);
		waterfallViewGroup.setOnItemHeadImgClickListener(onItemHeadImgClickListener);
		// Threshold for the back-to-top button is one screen minus the status bar; with a 1920 px
		// screen and a 60 px status bar the button appears once scrollY passes 1860.
		upTopBtnIsGone = mSysApplication.getScreenHeight() - mSysApplication.getStatusHeight(getActivity());
		waterfallViewGroup.setOnScrollChangedListener(onScrollChangedListener);
		return waterfallViewGroup;
	}
	


	@Override
	public void onBottom() {
		// Sets the flag before loading so repeated bottom events are ignored until
		// setIsLoaddingMoreDataFalse clears it.
		if(isLoaddingMoreData==false){
			isLoaddingMoreData=true;
			L.d(TAG, "加载更多");
			startLoadData();
		}
	}

	@Override
	public void onTop() {
	}

	private int upTopBtnIsGone;
	private boolean isToUpVisible = false;
	WaterfallViewGroup.OnScrollChangedListener  onScrollChangedListener = new WaterfallViewGroup.OnScrollChangedListener() {
		@Override
		public void onScrollChanged(int scrollY) {
			// Visibility is only changed when it differs, so each scroll event does not reset it.
			if (scrollY > upTopBtnIsGone) {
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
	 * Tapped item and the geometry of its open animation, kept so the return animation in
	 * onActivityResult can replay it in reverse.
	 */
	private PlayItem item;
	private long lastClickTime;

	private int showW, showH;//遮罩大小；statusH:状态栏高度,
	
	private float scaleX,scaleY;//放大缩小比例
	private int bitH,bitW;//bitmap的宽高
	private int waterH;
	private float cropW,cropH;//裁剪后的宽、高
	private int cropTop;
	private float cropLeft;
	/**
	 * Screen position of the tapped cover image, filled by getLocationOnScreen and reused for both
	 * translations.
	 */
	private int[] local = new int[2];
	private int statusH;
	private int animTime = 450;
	private float scaleCenterX,scaleCenterY;//缩放的中点-占view的比例
	
	@Override
	public void postItemClick(int postid, int postUserId,PlayItem playitem) {
		boolean isAnim = false;
		// Ignores invalid ids and taps within 800 ms of the last animated open.
		if(postid>0 && (lastClickTime == 0 || System.currentTimeMillis() - lastClickTime > 800)){
			item = playitem;
			// The zoom animation only runs when the cover bitmap is already in the image view;
			// otherwise the detail screen opens with the normal transition.
			if(playitem.isLoadBitmapToImageView){
				isAnim = true;
				lastClickTime = System.currentTimeMillis();
				// statusH is 0 until the first animated tap, so the visible area (screen minus
				// status bar) is computed only once.
				if(statusH == 0){
					statusH = SysApplication.getInstance().getStatusHeight(getActivity());
					cropTop = 0;
					cropLeft = 0;
					showW = SysApplication.getInstance().getScreenWidth();
					showH = SysApplication.getInstance().getScreenHeight() - cropTop - statusH;
				}
				cropLeft = 0;
				bitH = playitem.data.converImageHeight;
				bitW = playitem.data.coverImageWidth;
				cropH = 0;cropW = 0;
				// Compares aspect ratios to fit the cover to the visible area. Example: visible
				// 1080x1800 and cover 1000x1000 give 1.67 > 1, so the cover fills the height
				// (cropH = cropW = 1800) and cropLeft = -(1800-1080)/2 = -360 centres it
				// horizontally; a taller cover instead fills the width with cropLeft 0.
				if((showH*1.0/showW-bitH*1.0/bitW)>0){
					cropH = showH;
					cropW = (float)(1.0*bitW/bitH*cropH);
					cropLeft = -(cropW - showW)/2;
				}else{
					cropW = showW;
					cropH = (float)(1.0*bitH/bitW*cropW);
					cropLeft = 0;
				}
				// Scale from the item's shown image size to the cropped cover size; cropW 1800
				// over an image 500 px wide gives scaleX 3.6.
				scaleX = cropW/playitem.imgW;//放大缩小比例
				scaleY = cropH/playitem.imgH;//放大缩小比例
				
				L.d(TAG, "bitH:"+bitH);
				L.d(TAG, "bitW:"+bitW);
				L.d(TAG, "showW:"+showW);
				L.d(TAG, "showH:"+showH);
				L.d(TAG, "scaleX:"+scaleX);
				L.d(TAG, "scaleY:"+scaleY);
				L.d(TAG, "cropW:"+cropW);
				L.d(TAG, "cropH:"+cropH);
				L.d(TAG, "croplEFT:"+cropLeft);
				L.d(TAG, "cropTop:"+cropTop);
				L.d(TAG, "statusH:"+statusH);
				
				playitem.imageView.getLocationOnScreen(local);
				L.d(TAG, "localLeft:"+local[0]);
				L.d(TAG, "localTop:"+local[1]);
				L.d(TAG, "itemTop:"+playitem.rect.top);
				waterH = waterfallViewGroup.getMeasuredHeight();
				L.d(TAG, "waterH:"+waterH);
				// The pivot is the item's top-left corner as a fraction of the waterfall's size,
				// so that corner stays fixed while the whole waterfall grows around it.
				scaleCenterX = (playitem.rect.left)*1.0f/showW;
				scaleCenterY = (playitem.rect.top)*1.0f/waterH;
				ScaleAnimation animation = new ScaleAnimation(1.0f,scaleX,1.0f,scaleY,
						Animation.RELATIVE_TO_SELF,scaleCenterX,Animation.RELATIVE_TO_SELF,scaleCenterY);
				animation.setDuration(animTime);
				L.d(TAG, "scaleCenterX%:"+scaleCenterX);
				L.d(TAG, "scaleCenterY%:"+scaleCenterY);

				// Moves the item's screen corner to the crop origin just under the status bar; the
				// distance is divided by the scale because the scale in the same set also acts on
				// it.
				TranslateAnimation animation2 = new TranslateAnimation(0,-(local[0]-cropLeft)*(1.0f/scaleX),0,-(local[1]-cropTop-statusH)*(1.0f/scaleY));
				L.d(TAG, "translateX:"+(local[0]-cropLeft));
				L.d(TAG, "translateY:"+(local[1]-cropTop-statusH));
				animation2.setDuration(animTime);

				AnimationSet animationSet = new AnimationSet(false);
				animationSet.addAnimation(animation2);
				animationSet.addAnimation(animation);
				// Fill-after keeps the waterfall enlarged behind the detail screen until the
				// reverse animation runs.
				animationSet.setFillAfter(true);
				waterfallViewGroup.startAnimation(animationSet);
				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// Bottom bars and the back-to-top button are hidden during the zoom;
						// isToUpVisible records whether the button was showing so the return
						// animation can restore it.
						if (bottomView != null) {bottomView.setVisibility(View.INVISIBLE);}
						if (bottomLineView != null) {bottomLineView.setVisibility(View.INVISIBLE);}
						if(img_up_top!=null && img_up_top.getVisibility()==View.VISIBLE){
							img_up_top.setVisibility(View.INVISIBLE);
							isToUpVisible = true;
						}else{
							isToUpVisible = false;
						}
						final int curWaterH = waterfallViewGroup.getMeasuredHeight();
						// If the waterfall height changed after the pivot was computed, the zoom
						// would target the wrong spot, so it is cancelled, the end broadcast is
						// still sent after 300 ms, and waterH and the pivots are recomputed for
						// the return animation.
						if(curWaterH != waterH){//瀑布流高度已变化，中断动画
							waterfallViewGroup.clearAnimation();
							getMyHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("EnterAnim", "end");
									intent.setAction("cn.melsarel.sns.ReceiveBroadGameNum");
									getActivity().sendBroadcast(intent);
								}
							},300);
							waterH = waterfallViewGroup.getMeasuredHeight();
							L.d(TAG, "开始时数据差错，中断动画--waterH:"+waterH);
							scaleCenterX = (playitem.rect.left)*1.0f/showW;
							scaleCenterY = (playitem.rect.top)*1.0f/waterH;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Broadcast with EnterAnim set to end, the same one the cancelled case
						// sends, so receivers learn the enter animation is over.
						Intent intent = new Intent();
						intent.putExtra("EnterAnim", "end");
						intent.setAction("cn.melsarel.sns.ReceiveBroadGameNum");
						getActivity().sendBroadcast(intent);
					}
				});
			}
			Intent it = new Intent();
			it.putExtra("isAnim", isAnim);
			it.putExtra("gameTutorialsId", postid);
			it.putExtra("data", playitem.data);
			it.setClass(getActivity(), GameDetailActivity2.class);
			// Request code 1090 makes onActivityResult play the reverse zoom when the detail
			// screen closes.
			getActivity().startActivityForResult(it,1090);
			if(isAnim){
				getActivity().overridePendingTransition(-1,-1);
			}else{
				getActivity().overridePendingTransition(R.anim.anim_activity_in, -1);
			}
		}
	}

	private View bottomLineView;
	private View bottomView;
	/**
	 * Optional views outside this fragment that are hidden while a post is zoomed open; null
	 * values are skipped.
	 */
	public void setBottomView(View bottomView,View bottomLineView){
		this.bottomView = bottomView;
		this.bottomLineView = bottomLineView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1020:
				// Only reloads from page 1 when a logged-in user now exists.
				if(mSysApplication.getMy(false)!=null){
					curPage = 0;
					isLoaddingMoreData = false;
					curPageIsLastPage = false;
					mPullScrollView.showTopViewLoadding();
					startLoadData();
				}
				break;
			case 1090://从详情页返回，播放还原动画
				// scaleX stays positive only after an animated open that has not been reversed; it
				// is set to -1 at the end, so a later return without a new zoom skips this.
				if(scaleX>0){
					// Items may have been added while the detail screen was open, so the vertical
					// pivot is recomputed against the current height.
					if(waterfallViewGroup.getMeasuredHeight() != waterH){
						waterH = waterfallViewGroup.getMeasuredHeight();
						L.d(TAG,"返回时数据更新：waterH:"+waterH);
						scaleCenterY = (item.rect.top)*1.0f/waterH;
					}
					waterfallViewGroup.clearAnimation();
					ScaleAnimation animation = new ScaleAnimation(scaleX,1.0f,scaleY,1.0f,
								Animation.RELATIVE_TO_SELF,scaleCenterX,Animation.RELATIVE_TO_SELF,scaleCenterY);
					animation.setDuration(animTime);

					TranslateAnimation animation2 = new TranslateAnimation(-(local[0]-cropLeft),0,-(local[1]-cropTop-statusH),0);
					animation2.setDuration(animTime);

					AnimationSet animationSet = new AnimationSet(false);
					animationSet.addAnimation(animation);
					animationSet.addAnimation(animation2);
					animationSet.setFillAfter(true);
					waterfallViewGroup.startAnimation(animationSet);
					animationSet.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
						@Override
						public void onAnimationEnd(Animation animation) {
							if (bottomView != null) {bottomView.setVisibility(View.VISIBLE);}
							if (bottomLineView != null) {bottomLineView.setVisibility(View.VISIBLE);}
							if(isToUpVisible && img_up_top!=null){
								img_up_top.setVisibility(View.VISIBLE);
							}
						}
					});//end
					scaleX = -1;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		L.onResume(TAG);
		super.onResume();
	}

	@Override
	public void onPause() {
		L.onPause(TAG);
		super.onPause();
	}


	/**
	 * Rewires the views and starts the first load 200 ms later on the handler.
	 */
	public void initData() {
		initView();
		getMyHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startLoadData();
			}
		}, 200);

	}

	@Override
	public void onWatchForFirst() {
		L.onWatchForFirst(TAG,(isAdded() + ""));
		startLoadData();
	}

	@Override
	public View getParentView() {

		return parentView;
	}

	/**
	 * 开始加载
	 */
	@Override
	public void startLoadData() {
		L.d(TAG,"------- startLoadData ------- isAdded:"+isAdded()+",isVisible:"+isVisible()+",isDetached:"+isDetached());
		// Nothing loads after the last page or while the fragment is not attached to an activity.
		if(curPageIsLastPage==false && isAdded() ){
			if(SysApplication.getInstance().isNetworkConnected()){
				// On a first load with an empty layout, cached rows are shown at once while the
				// network request runs.
				if(curPage==0 && waterfallViewGroup.getList().size()==0){
					getDataFromDB(false);
					L.d(TAG, "第一页，加载本地数据");
				}
				
				mPullScrollView.showFooterLayoutTipForLoadding();
				
				getDataFromHttp();
			}else{
				
				mPullScrollView.showFooterLayoutTip("加载中", null);

				// Offline, paging advances through the cache instead: a non-empty cached page
				// increments curPage and an empty one marks the last page.
				getDataFromDB(true);
				mPullScrollView.hiddeTopViewLoadding();
			}
		}
	}

	@Override
	public void refreshData() {
		
	}
	
	/**
	 * 从网络获取数据
	 */
	@Override
	public void getDataFromHttp() {
		L.onLoadFromHttp(TAG,"curPage:" + (curPage+1));
		// Set here as well as in onBottom so loads started by refresh or retry also block
		// bottom-triggered loads.
		isLoaddingMoreData = true;
		setDataForHttp();
	}
	
	private ActionLocationGaoDe actionLocationGaoDe;
	private double latitude; 
	private double longitude;

	// 定位完成后转换为WGS84坐标，保存并请求数据
	ActionLocationGaoDe.GetLocalListener getLocalListener2 = new ActionLocationGaoDe.GetLocalListener() {
		@Override
		public void getLocalAfter(AMapLocation location, double lat, double lng, int dataType) {
			// The location object is used when present; otherwise the plain coordinates are used
			// only if both are positive. Either way the converted values are stored in preferences
			// and the page request is sent.
			if (location != null) {
				LatLng latLng = ActionLocationGaoDe.gcj02ToWgs84(location.getLatitude(), location.getLongitude());
				longitude = latLng.longitude;
				latitude = latLng.latitude;
				SysApplication.getInstance().getSpUtil().setPrefString("latitude", latLng.latitude+"");
				SysApplication.getInstance().getSpUtil().setPrefString("longitude", latLng.longitude+"");
				setDataForHttp();
				MainActivityTab.currentTime = System.currentTimeMillis();
			} else if (lat > 0 && lng > 0) {
				LatLng latLng = ActionLocationGaoDe.gcj02ToWgs84(lat, lng);
				longitude = latLng.longitude;
				latitude = latLng.latitude;
				SysApplication.getInstance().getSpUtil().setPrefString("latitude", latLng.latitude+"");
				SysApplication.getInstance().getSpUtil().setPrefString("longitude", latLng.longitude+"");
				setDataForHttp();
				MainActivityTab.currentTime = System.currentTimeMillis();
			}
		}
	};

	private void setDataForHttp() {
		Map<String, String> postMap = new HashMap<String,String>();
		// Coordinates at or below zero, including the default 0 before any location fix, are left
		// out of the request.
		if(latitude > 0) postMap.put("latitude", latitude+"");
		if(longitude > 0) postMap.put("longitude", longitude+"");
		
		// Requests page curPage+1, with the page after it as the next argument; MyHandler is
		// passed so the sync outcome can come back as the messages it handles.
		SysApplication.getInstance().getGameTutorialsDB().setPostData(postMap).startSyncByThread("GameTutorial",-1,getMyHandler(),curPage+1,(curPage+1)+1);
	}

	@Override
	public void setIsLoaddingMoreDataFalse() {
		// The flag clears 500 ms later, so a bottom event fired while the new items are being laid
		// out does not start another load at once.
		getMyHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isLoaddingMoreData = false;
			}
		}, 500);
	}

	@Override
	public void showNoLoginLayout() {
		
	}

	@Override
	public void showNetworkErrorLayout() {
		// The tip layout takes the scroll view's current height so it fills the visible area.
		View networkErrorLayout = mPullScrollView.getSysTipLayout();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.height = mPullScrollView.getHeight();
        networkErrorLayout.setLayoutParams(params);
        networkErrorLayout.setVisibility(View.VISIBLE);
        
	    View img = networkErrorLayout.findViewById(R.id.pull_tip_net_img);
	    img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadData();
				showLoadMorLayout();
			}
		});
	    
	}
	@Override
	public void showNoDataLayout() {
	}

	@Override
	public void showErrorTipInBottom(int type) {
		// Types 1 and 2 share the load-failed text, 3 shows a data error, and other types change
		// nothing.
		switch (type) {
		case 1:
		case 2:
			mPullScrollView.showFooterLayoutTip("加载失败，点击重试", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startLoadData();	
				}
			});
			break;
		case 3:
			mPullScrollView.showFooterLayoutTip("数据异常，点击重试", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startLoadData();	
				}
			});
			break;

		default:
			break;
		}
		
	}

	public class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper l) {
			super(l);
		}


		@Override
		public void handleMessage(Message msg) {
			// Every message, including like responses, first ends the top loading indicator.
			mPullScrollView.hiddeTopViewLoadding();
			switch (msg.what) {
				case 1://点赞
					// Making the like button clickable again releases the lock that likeItemClick
					// checks, so another like can be sent.
					current_item.likeLinearLayout.setClickable(true);
					String respString = (String) msg.obj;
					L.d(TAG, "点赞【返回值】：==>" + respString);
					// A missing or unparseable errcode gives -11111111, which falls into the error
					// branch.
					int errcode = JSONUtils.getInt(respString, "errcode", -11111111);//12002、13002 也视为成功
					if(errcode == 0 || errcode == Constant.ERROR_CODE_HAD_LIKE ||errcode == 13002){

						int likeNum = current_item.data.favoriteNum;
						// Only a plain success (0) carries a new count in result; the other
						// accepted codes keep the stored count.
						if(errcode == 0){
							likeNum = JSONUtils.getInt(respString, "result", 0);
						}
						current_item.likeTextView.setText(String.valueOf(likeNum));
						current_item.poster_img_like.setImageResource(R.drawable.collect);
						// When the digit count changes, e.g. 99 to 100, the text and container are
						// measured again and the container is laid out at its stored rect with its
						// current bottom so the wider number fits.
						if(String.valueOf(current_item.data.favoriteNum).length() != String.valueOf(likeNum).length()){//收藏数据的位数长度不一时
							current_item.likeTextView.measure(0, 0);
							L.d(TAG, "数据位数长度不一时");
							current_item.mContainer.measure(0, 0);
							final Rect rect = current_item.rect;
							current_item.mContainer.layout(rect.left, rect.top, rect.right, current_item.mContainer.getBottom());
						}
						current_item.data.favoriteNum = likeNum;
						current_item.data.hasLike = 1;

						// Keeps the cached row in step so a reload from the database shows the
						// same count and state.
						SysApplication.getInstance().getGameTutorialsDB().updateFavNum(current_item.data.id,likeNum,true);

					}else{
						if(SysApplication.getInstance().isNetworkConnected()){
							SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode));
							L.e(TAG, ErrcodeInfo.get(errcode));
						}else{
							SysApplication.getInstance().showTip("网络异常，请检查");
						}
					}
					break;
				case 2://取消点赞
					current_item.likeLinearLayout.setClickable(true);
					String respString2 = (String) msg.obj;
					L.d(TAG, "取消点赞【返回值】：==>" + respString2);
					int errcode2 = JSONUtils.getInt(respString2, "errcode", -11111111);
					// Unlike mirrors the like case with its own accepted code, the empty-heart
					// icon and hasLike 0.
					if(errcode2 == 0 || errcode2 == Constant.ERROR_CODE_HAD_UNLIKE){
						int favoriteNum2 = current_item.data.favoriteNum;
						if(errcode2 == 0){
							favoriteNum2 = JSONUtils.getInt(respString2, "result", 0);
						}
						current_item.likeTextView.setText(String.valueOf(favoriteNum2));
						current_item.poster_img_like.setImageResource(R.drawable.icon_like);
						if(String.valueOf(current_item.data.favoriteNum).length() != String.valueOf(favoriteNum2).length()){//收藏数据的位数长度不一时
							current_item.likeTextView.measure(0, 0);
							L.d(TAG, "数据位数长度不一时");
							current_item.mContainer.measure(0, 0);
							final Rect rect = current_item.rect;
							current_item.mContainer.layout(rect.left, rect.top, rect.right, current_item.mContainer.getBottom());
						}
						current_item.data.favoriteNum = favoriteNum2;
						current_item.data.hasLike = 0;

						SysApplication.getInstance().getGameTutorialsDB().updateFavNum(current_item.data.id,favoriteNum2,false);

					}else{
						if(SysApplication.getInstance().isNetworkConnected()){
							SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode2));
							L.e(TAG, ErrcodeInfo.get(errcode2));
						}else{
							SysApplication.getInstance().showTip("网络异常，请检查");
						}
					}
					break;
				case 3001://数据为空
				case 3004:
					L.d(TAG, "http:"+"数据为空");
					mPullScrollView.showFooterLayoutTip("操作失败，数据为空，请重试",null);
					mPullScrollView.onPullDownRefreshComplete();
					setIsLoaddingMoreDataFalse();
					// Falls back to the cache, advancing paging, when nothing is shown yet or a
					// later page failed; a failed first-page refresh with items on screen keeps
					// them.
					if(waterfallViewGroup.getList()==null || waterfallViewGroup.getList().size()==0 || curPage!=0){
						getDataFromDB(true);
					}
					break;
				case 3002://状态出错
					L.d(TAG, "http:"+"状态出错");
					mPullScrollView.showFooterLayoutTip("操作失败，状态非正常，请重试",null);
					mPullScrollView.onPullDownRefreshComplete();
					setIsLoaddingMoreDataFalse();
					if(waterfallViewGroup.getList()==null || waterfallViewGroup.getList().size()==0 || curPage!=0){
						getDataFromDB(true);
					}
					break;
				case 3005://sync_pager_isMiddle
					L.d(TAG,"sync_pager_isMiddle");
					// A middle page: items are appended and more pages may follow.
					SyncDB.SyncResult r = (SyncDB.SyncResult) msg.obj;
					mPullScrollView.showFooterLayoutTip("正在同步",null);
					loadSyncResultToView(r);
					curPageIsLastPage = false;
					break;
				case 3007://sync_pager_isLast
					L.d(TAG,"sync_pager_isLast");
					// The last page may arrive with or without rows; with none, only the last-page
					// footer is shown.
					if(msg.obj!=null){
						SyncDB.SyncResult r2 = (SyncDB.SyncResult) msg.obj;

						loadSyncResultToView(r2);
					}else{
						mPullScrollView.showFooterLayoutTipForLastPage();
					}
					curPageIsLastPage = true;
					finishLoadData();
					break;
				case 3006://sync_pager_isEnd
					L.d(TAG,"sync_pager_isEnd");
					SyncDB.SyncResult r3 = (SyncDB.SyncResult) msg.obj;
					mPullScrollView.showFooterLayoutTip("加载", null);
					
					loadSyncResultToView(r3);
					
					curPageIsLastPage = false;
					finishLoadData();
					break;
				default:
					break;
			}
		}

	}
	
	public synchronized MyHandler getMyHandler() {

		// Created lazily with the no-argument Handler constructor, so it is bound to the looper of
		// the thread that first calls this; synchronized so concurrent first calls get the same
		// instance.
		if (myHandler == null) {
			myHandler = new MyHandler();

		}
		return myHandler;
	}
	
	
	/**
	 * 从本地数据库获取缓存数据
	 */
	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		L.onLoadFromDB(TAG,"curPage:" + (curPage+1));
		// The flag chooses whether this read advances paging (cache used as the data source) or
		// only previews cached rows. Example: curPage 0 reads page 1; with rows and the flag set,
		// curPage becomes 1.
		if(curPageIsLastPage==false){
			List<GameTutorialsData> myList = SysApplication.getInstance().getGameTutorialsDB().getList("GameTutorial",curPage+1, -1, -1, -1,-1,-1,-1);
			if (changeVariablesWhenHasData) {
				if(myList != null && myList.size() != 0){
					curPage++;
					curPageIsLastPage = false;
				}else{
					curPageIsLastPage=true;
				}				
			}
						
			L.d(TAG, "加载本地个数："+(myList==null?0:myList.size()));
			if(myList != null && myList.size() > 0){
				List<PlayItem> list = 	new ArrayList<PlayItem>();
				for(int i=0;i<myList.size();i++){
					PlayItem pv = new PlayItem(getActivity());
					pv.setDiaryData(myList.get(i));
					list.add(pv);
				}
			
				waterfallViewGroup.loadList(list);
			}
		}
		// Runs even when nothing was read, so the refresh indicator and footer are always brought
		// up to date.
		finishLoadData();
	}

	@Override
	public void finishLoadData() {
		mPullScrollView.onPullDownRefreshComplete();
		if(curPageIsLastPage == false){
			mPullScrollView.showFooterLayoutTip("下拉加载更多", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadData();
				}
			});
		}else{
			mPullScrollView.showFooterLayoutTipForLastPage();
		}
		setIsLoaddingMoreDataFalse();
	}

	public void loadSyncResultToView(SyncDB.SyncResult syncResult){
		// Results can arrive after the fragment has left its activity; PlayItem needs the
		// activity, so such results are dropped.
		if(isAdded() && getActivity()!=null){
		if(syncResult!=null ){			
			mPullScrollView.showFooterLayoutTip("加载中",null);
			
			List<GameTutorialsData> myList = GameTutorialsData.getGameTutorialsDataList((JSONArray) syncResult.jsonList);
			
			List<PlayItem> list = 	new ArrayList<PlayItem>();
			for(int i=0; i<myList.size(); i++){
				PlayItem pv = new PlayItem(getActivity());
				pv.setDiaryData(myList.get(i));
				list.add(pv);
			}
			// curPage only advances for a non-empty page, so an empty result asks for the same
			// page again next time.
			if(list.size()>0){
				curPage++;
			}
			
			// Page 1 replaces what is shown, which may be cached rows from getDataFromDB: the
			// layout is reset when the new page has items, or when it is empty but old items
			// remain.
			if(syncResult.pageNumber == 1 && myList != null){
				
				if(myList.size() > 0){
					L.d(TAG,"第一页，删除waterfallViewGroupd的本地数据,size:"+waterfallViewGroup.getList().size());
					//删除本地数据
					waterfallViewGroup.reset();
				}
				
				if(myList.size()==0 && waterfallViewGroup.getList().size() > 0 ){
					L.d(TAG,"第一页，查找数据返回为 0 ，删除之后前的缓存数据");
					//删除本地数据
					waterfallViewGroup.reset();
				}
			}
			waterfallViewGroup.loadList(list);
			// Redraw after a first-page replace so the reset layout is drawn again.
			if(syncResult.pageNumber == 1){
				waterfallViewGroup.postInvalidate();
			}
		}
		}else{
			L.e(TAG,"出问题了，getActivity()是否为空："+(getActivity()==null)+",在此拦截起来，防止APP闪退");
		}
	}
	
	

	@Override
	public void selectByUserClick() {
		L.d(TAG, "selectByUserClick");
		if(isAdded() && waterfallViewGroup!=null){
			waterfallViewGroup.forceRefresh();
		}
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		L.onDestroyView(TAG);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		L.onDestroy(TAG);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		L.onDetach(TAG,"isAdded:"+isAdded()+",isDetached:"+isDetached());
	}

	private long curentClick;
	private View curHeadImg;
	public static HeadimgHandler headimgHandler ;
	PlayItem.OnItemHeadImgClickListener onItemHeadImgClickListener = new PlayItem.OnItemHeadImgClickListener() {
		@Override
		public void itemHeadImgClick(PlayItem item) {
			L.d(TAG,"item："+item.talentId);
			// Ignores head-image taps within one second of the previous one.
			if(curentClick==0 || System.currentTimeMillis() - curentClick>1000){
				curentClick = System.currentTimeMillis();
				// The handler is static and is created again when it belongs to another instance
				// of this fragment; its messages show or hide the last tapped head image.
				if(headimgHandler==null || headimgHandler.owner()!=PlayListFragment.this){
					headimgHandler = new HeadimgHandler();
				}
				// Remembered so HeadimgHandler can hide or show this image while the talent screen
				// is open.
				curHeadImg = item.headImg;
				int[] local = new int[2];
				item.headImg.getLocationOnScreen(local);
				L.e(TAG,"headimg left:"+local[0]);
				L.e(TAG,"headimg top:"+local[1]);
				Intent i = new Intent(getActivity(), TalentDetailActivity.class);
				i.putExtra("talentId", item.talentId);
				// Screen position and measured width of the head image are passed to the talent
				// screen; the path is added only when known.
				i.putExtra("headImgLocal", local);
				String headImgPath = item.data.talentHeadImage;
				if(headImgPath!=null){
					i.putExtra("headImgPath", headImgPath);
				}
				i.putExtra("headImgSize", item.headImg.getMeasuredWidth());
				i.putExtra("come", 1);
				startActivity(i);
				// Turns off the default activity transition.
				getActivity().overridePendingTransition(0,0);
			}
		}
	};

	/**
	 * 填写点赞的逻辑
	 */
	/*start 点赞*/
	private final int MsgId_submitLike = 1;
	private final int MsgId_cancleLike = 2;
	private PlayItem current_item;
	private PlayItem.LikeItemClickListener clickListener = new PlayItem.LikeItemClickListener() {
		@Override
		public void likeItemClick(PlayItem item) {
			// A like needs a logged-in user; otherwise only a tip is shown.
			if (SysApplication.getInstance().getMy(false) == null) {//用户没有登录时提示登录
				L.d(TAG, "没有登录：我点赞了:" + item.id);
				SysApplication.getInstance().showTip("亲，登录后才可以进行收藏操作哦！");
			} else {
				L.d(TAG, "登录：我点赞:" + item.id);
				if (current_item != null && !current_item.likeLinearLayout.isClickable()) {
					// The previous like request has not been answered yet.
					return;
				}
				current_item = item;
				submitLike(item);
			}
		}
	};

	public void submitLike(PlayItem item) {
		// The button stays unclickable until MyHandler handles the reply, which is the lock
		// checked in likeItemClick.
		item.likeLinearLayout.setClickable(false);
		current_item.likeLinearLayout.bringToFront();
		Map<String, String> mapParms = new HashMap<String, String>();
		mapParms.put("access_token", Href.getAccessToken());
		mapParms.put("gameTutorialsId", item.id+"" );
		// hasLike 1 sends an unfavorite request answered as message 2; hasLike 0 sends a favorite
		// request answered as message 1; other values send nothing.
		if(item.data.hasLike ==1){//已收藏，则点击取消点赞
			SysApplication.httpHelper.getHtmlByThread(Href.getUnfavoriteGame(), mapParms, true, "utf-8",getMyHandler(), MsgId_cancleLike);
		}else if (item.data.hasLike ==0){//未收藏，则点击进行点赞
			SysApplication.httpHelper.getHtmlByThread(Href.getFavoriteGame(), mapParms, true, "utf-8",getMyHandler(), MsgId_submitLike);
		}
	}

	/**
	 * 修改收藏视图上的数值
	 * @param gameId
	 * @param likeNum
	 * @param isFav
	 */
	public void setFavNum(int gameId,int likeNum,int isFav){
		// Item containers use the game id as their view id, so the id finds the post's view;
		// invalid input or no matching view leaves everything unchanged.
		if (waterfallViewGroup == null || gameId <= 0 || likeNum < 0) return;
		View likeparentView = waterfallViewGroup.findViewById(gameId);
		if (likeparentView == null) return;

		L.d(TAG,"==>"+likeparentView.getTag()+"==>111");//它是item的tag，
		TextView favourite = (TextView)likeparentView.findViewById(R.id.like);
		favourite.setText(String.valueOf(likeNum));

		// isFav 1 or 0 also sets the heart icon; other values update only the count.
		if(isFav ==1) {
			ImageView likeView = (ImageView) likeparentView.findViewById(R.id.poster_img_like);
			likeView.setImageResource(R.drawable.collect);
		}
		else if(isFav ==0){
			ImageView likeView = (ImageView) likeparentView.findViewById(R.id.poster_img_like);
			likeView.setImageResource(R.drawable.icon_like);
		}

		// The view's Integer tag is the key for the item's data; the container id is checked again
		// before hasLike is changed.
		PlayItem item = waterfallViewGroup.getItemData((Integer)likeparentView.getTag());
		if(item != null && item.mContainer.getId() == gameId){
			if(isFav ==1) {
				item.data.hasLike = 1;
			}
			else if(isFav ==0)
				item.data.hasLike = 0;

		}
	}


	/*end 点赞*/


	/**
	 * 用户登录后刷新数据
	 */
	public void loginHandler(boolean isLogin){
		L.d(TAG,"loginHandler,判断条件是否大于0=》"+waterfallViewGroup.getList().size());
		// Reloads from page 1 only when items are already shown, so like states can match the
		// login.
		if(waterfallViewGroup.getList().size()>0){
			curPage=0;
			isLoaddingMoreData=false;
			curPageIsLastPage=false;
			startLoadData();
		}
	}

	public class HeadimgHandler extends Handler{
		public HeadimgHandler(){}
		public HeadimgHandler(Looper looper){ super(looper); }
		/**
		 * Lets the click listener tell whether the static handler was created by this fragment
		 * instance.
		 */
		private PlayListFragment owner(){
			return PlayListFragment.this;
		}
		@Override
		public void handleMessage(Message msg) {
			// Shows or hides the head image last tapped in this fragment; nothing happens before
			// any tap.
			if(msg.what == Constant.handler_msg_showHeadImg){
				if(curHeadImg!=null){
					curHeadImg.setVisibility(View.VISIBLE);
				}
			}else if(msg.what == Constant.handler_msg_hidenHeadImg){
				if(curHeadImg!=null){
					curHeadImg.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	
}
