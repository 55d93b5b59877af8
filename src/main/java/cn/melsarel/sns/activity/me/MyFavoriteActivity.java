/*
 * Shows the user's favorites as a paged, pull-to-refresh list, opens a matching detail screen when
 * an entry is tapped, and deletes an entry after a long press and a dialog choice. Loading starts
 * in onCreate and runs again on pull-down, after the page state is reset, or when the list reaches
 * its bottom. Each request posts its response string to bannerHandler, which parses one page,
 * appends its items and moves curPage forward. curPage, curPageIsLastPage and isLoaddingMoreData
 * are shared by the listeners, startLoadData and the handler. A delete uses favoriteId, recorded
 * at long press, from the dialog's callback until the handler removes the entry.
 */
package cn.melsarel.sns.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.gamedetail.GameDetailActivity;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.activity.product.ProductDetailActivity;
import cn.melsarel.sns.activity.special.PlaySpecialActivity;
import cn.melsarel.sns.activity.special.ToySpecialActivity;
import cn.melsarel.sns.activity.write.WriteNoteActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.FavoriteData;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends BaseActivity implements CommonViewGroup.ItemViewListener,SyncPagerData,CommonViewGroup.ItemLongClickListener{
	private Context context;
	private String TAG="MyFavoriteActivity";
	private ActionPullCommonViewGroup pullCommonViewGroup;
	
	
	/**
	 * Only the handler increments it, and only when a non-empty list arrives, so failed or empty
	 * responses leave the next request on the same page.
	 */
	private  int curPage=0;//请求的当前页（判断是否为第一次请求也是用此字段判断）
	/**
	 * Set true only by the handler when pageNumber reaches pageCount; only a pull-down clears it.
	 */
	private  boolean curPageIsLastPage=false;//判断当前页是否为最后一页
	/**
	 * Guards onBottom so repeated border events do not start overlapping page requests.
	 */
	private boolean isLoaddingMoreData=false;//初始值false，当加载更多数据的时候为true,请求完成后为false
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=this;
		setContentView(R.layout.activity_my_favorite);
		
		new ActionInitHeadMenu(this, "我所喜欢").setMentuLeft("", R.drawable.select_title_drawable_left,
		 new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).setMentuRightNone();
		
		// The wrapper gets this activity as item builder and click listener plus the two scroll
		// listeners; long-click handling has to be attached separately on the next line.
		pullCommonViewGroup=new ActionPullCommonViewGroup(this, this, onRefreshL, onBorderL);
		pullCommonViewGroup.getCommonViewGroup().setItemLongClickListener(this);
		findView();
		initData();
	}
	
	public void findView(){
		
	}
	
	public void initData(){
		startLoadData();
	}


	@Override
	public void itemViewClick(View itemView, int index) {
		// The tag is the FavoriteData bound in itemInitViewAndReturn; a null tag means there is
		// nothing to open.
		Object obj=itemView.getTag();
		if(obj!=null){
			FavoriteData fd=(FavoriteData)obj;
			Intent intent=new Intent();
			// contentType picks the destination screen and its extra key; any unlisted type does
			// nothing.
			switch (fd.contentType) {
			case 1://1:游戏 
				intent.putExtra("gameId", fd.contentId);
				intent.setClass(this, GameDetailActivity.class);
				startActivity(intent);
				break;
			case 2://2：玩具 
				intent.putExtra("productId", fd.contentId);
				intent.setClass(this, ProductDetailActivity.class);
				startActivity(intent);
				break;
			case 3://3:游戏攻略
				intent.putExtra("gameTutorialsId", fd.contentId);
				intent.setClass(this, GameDetailActivity2.class);
				mSysApplication.showTipForDebug("游戏教程。。");
				startActivity(intent);
				overridePendingTransition(R.anim.anim_activity_in,-1);
				break;
			case 4:{//4:游戏专辑

				// Album screens get a SpecialData built from the favorite's fields rather than a
				// bare id.
				SpecialData data=new SpecialData();
				data.id=fd.contentId;
				data.coverImage=fd.pic;
				data.albumDesc=fd.content;
				data.albumName=fd.title;
				ImageView iv=(ImageView)itemView.findViewById(R.id.my_favorite_img);
				// Cover size is copied only when a drawable with positive width is displayed;
				// otherwise SpecialData keeps its default width and height.
				if(iv.getDrawable()!=null&&iv.getDrawable().getBounds()!=null&&iv.getDrawable().getBounds().width()>0){
					data.coverImageWidth = iv.getDrawable().getBounds().width();
					data.coverImageHeight = iv.getDrawable().getBounds().height();
				}
				
				intent.setClass(this, PlaySpecialActivity.class);
				intent.putExtra("ComeFrom", Constant.ClassNameNum.myCollection);
				intent.putExtra("data", data);
				startActivity(intent);
				break;
			}
			case 5: {// 5:玩具专辑
				SpecialData data=new SpecialData();
				data.id=fd.contentId;
				data.coverImage=fd.pic;
				data.albumDesc=fd.content;
				data.albumName=fd.title;
				ImageView iv=(ImageView)itemView.findViewById(R.id.my_favorite_img);
				if(iv.getDrawable()!=null&&iv.getDrawable().getBounds()!=null&&iv.getDrawable().getBounds().width()>0){
					data.coverImageWidth = iv.getDrawable().getBounds().width();
					data.coverImageHeight = iv.getDrawable().getBounds().height();
				}
				intent.putExtra("data", data);
				intent.putExtra("ComeFrom", Constant.ClassNameNum.myCollection);
				intent.setClass(this, ToySpecialActivity.class);
				startActivity(intent);
				break;
			}
			
			default:
				break;
			}
		}else {
			showTip("获取不到数据，请返回重试");
			return;
		}
	}


	@Override
	public View itemInitViewAndReturn(View itemView, Object data,
			int columnWidth, int dataSize, int itemIndex) {
		View view;
		// A recycled row is reused, so every field below is rewritten each time, including
		// clearing the content text, to avoid showing another entry's data.
		if(itemView!=null){
			view=itemView;
		}else {
			view= getLayout(R.layout.activity_my_favorite_item);
		}
		TextView titleTv=(TextView)view.findViewById(R.id.my_favorite_title);
		TextView contentTv=(TextView)view.findViewById(R.id.my_favorite_content);
		ImageView imgIV=(ImageView)view.findViewById(R.id.my_favorite_img);
		imgIV.setBackgroundColor(Constant.getColors());
		
		FavoriteData fd=(FavoriteData)data;
		titleTv.setText(fd.title);
		if(fd.content!=null&&!StringUtils.isBlank(fd.content)){
			// HTML tags are stripped first, then the remaining character entities are replaced.
			contentTv.setText(StringUtils.replaceHTMLChare(StringUtils.delHTMLTag(fd.content)));
		}else {
			contentTv.setText("");
		}
		
		ImageLoader.getInstance().displayImage(Href.getImg(fd.pic), imgIV, UilConfig.optionsForNormalImg);
		// Click and long-press handlers read the bound FavoriteData back from this tag.
		view.setTag(data);
		return view;
	}

	@Override
	public void itemInitWidth(View itemView, int columnWidth, int dataSize,
			int itemIndex) {
		View lineView= itemView.findViewById(R.id.my_favorite_item_line);
		View leftView=itemView.findViewById(R.id.my_favorite_left);
		View imgView=itemView.findViewById(R.id.my_favorite_img);
		android.view.ViewGroup.LayoutParams lineViewLP=lineView.getLayoutParams();
		
		lineViewLP.width=columnWidth;
		// The image is a square one fifth of the screen width; a 1080 px screen gives 216 px.
		int width=((SysApplication) getApplication()).getScreenWidth()/5;
		ViewGroup.MarginLayoutParams imgViewLP=(ViewGroup.MarginLayoutParams) imgView.getLayoutParams();
		imgViewLP.width=width;
		imgViewLP.height=width;
		ViewGroup.MarginLayoutParams leftViewLP=(ViewGroup.MarginLayoutParams) leftView.getLayoutParams();
		// The text column takes what remains of the row after the image and all four horizontal
		// margins; with columnWidth 1080, image 216 and margins 20, 20, 10, 10 it gets 804.
		leftViewLP.width=columnWidth-width-imgViewLP.leftMargin-imgViewLP.rightMargin-leftViewLP.rightMargin-leftViewLP.leftMargin;
		
		
	}

	//---------------PullToRefreshScrollListener-------------
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL=new PullToRefreshBase.OnRefreshListener<XScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			// Page state is cleared before reset and reload, so the request asks for page 1 and
			// shows the full-screen loader.
			curPage=0;
			curPageIsLastPage=false;
			pullCommonViewGroup.reset();
			startLoadData();
			
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {
		}
	};
	
	XScrollView.OnBorderListener onBorderL=new XScrollView.OnBorderListener() {
		@Override
		public void onTop() {}
		@Override
		public void onBottom() {
			// The flag is raised before the request, so further bottom events are ignored until it
			// is cleared again.
			if (!isLoaddingMoreData) {
				isLoaddingMoreData=true;
				startLoadData();
			}
		}
	};


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	@Override
	public void startLoadData() {
		L.d(TAG,"curPageIsLastPage:"+curPageIsLastPage);
		// Once the last page is known no request is sent; only the no-more-data footer is shown.
		if (!curPageIsLastPage) {//当前页不为最后一页
			Map<String, String> map=new HashMap<String, String>();
			// Asks for the page after the last one loaded; with curPage 2 it requests page 3, and
			// the reply reaches bannerHandler as MsgId_startLoadData.
			SysApplication.httpHelper.getHtmlByThread(Href.getFavorite(curPage+1), map, true, "utf-8",
					bannerHandler, MsgId_startLoadData);
			// The first page shows a blocking loader; later pages only show a loading footer.
			if (curPage==0) {
				getActionShowLoading().show();
			}else {
				pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLoadding();
			}
		}else {//当前页为最后一页
			showNoMoreDataLayout();
		}
	}
	
	@Override
	public void finishLoadData() {
		setIsLoaddingMoreDataFalse();
		pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
		if (curPageIsLastPage) {
			pullCommonViewGroup.getPullScrollView().showFooterLayoutTip(true);
		}else {
			pullCommonViewGroup.getPullScrollView().showFooterLayoutTip(false);
		}
	}

	@Override
	public void refreshData() {}

	@Override
	public void getDataFromHttp() {}

	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {}


	
	@Override
	public void showErrorTipInBottom(int type) {
		L.d(TAG,"showErrorTipInBottom");
		// An error layout appears only while the network is disconnected; with a connection
		// nothing is shown and the type is not used.
		if (!SysApplication.getInstance().isNetworkConnected()) {
			L.d(TAG,"showErrorTip:网络异常，请检查");
			pullCommonViewGroup.getPullScrollView().showNetworkErrorLayout(pullCommonViewGroup.getPullScrollView().getMeasuredHeight(),null);
		}
	}

	@Override
	public void setIsLoaddingMoreDataFalse() {
		// Clearing is delayed 200 ms, so border events that arrive right after a load are still
		// ignored.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoaddingMoreData=false;
			}
		}, 200);
	}
	
	void showNoMoreDataLayout(){
		pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLastPage();
	}

	@Override
	public void showNoDataLayout() {
		pullCommonViewGroup.showNoDataLayout(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//去写游记
				Intent intent=new Intent();
				intent.setClass(context, WriteNoteActivity.class);
				intent.putExtra(EnumType.WriteMethod.UUID(), EnumType.WriteMethod.diary);
				startActivityForResult(intent, 1019);
			}
		});
	}
	
	@Override
	public void showNoLoginLayout() {
	}

	@Override
	public void showNetworkErrorLayout() {}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog exists only if a long press has happened.
		if(myDialog!=null)
			myDialog.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Created by a field initializer while the activity is constructed on the main thread, so
	 * responses are handled on the UI thread.
	 */
	class BannerHandler extends Handler {
		public BannerHandler() {}
		public BannerHandler(Looper L) {super(L);}

		@Override
		public void handleMessage(Message msg) {
			// The response body, or null when the request failed.
			String res = (String) msg.obj;
			L.d(TAG, "收藏：返回数据：" + res);
			
			switch (msg.what) {
			case MsgId_startLoadData:
				// Every reply ends the pull-down indicator, whatever its outcome.
				pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
				if (res == null) {
					getActionShowLoading().hide();
					showErrorTipInBottom(-21);
					break;
				}
				// A reply without errcode gets the default -11111111 and is treated as a failure.
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if ( errcode== 0) {
					int pageCount= JSONUtils.getInt(res, "pageCount", 0);
					int pageNumber= JSONUtils.getInt(res, "pageNumber", 0);
					// A missing list is an error, unlike an empty list, which means no data.
					JSONArray list = JSONUtils.getJSONArray(res, "list", null);
					
					if(list==null)
					{
						getActionShowLoading().hide();
						showErrorTipInBottom(-22);
						break;
					}
					List<FavoriteData> friends =new ArrayList<FavoriteData>();
					if (list!=null&&list.length()>0) {
						// A JSONException stops parsing, but items parsed before it are still
						// loaded and the page still counts as loaded.
						try {
							for (int i = 0; i < list.length(); i++) {
								final JSONObject obj = (JSONObject) list.get(i);
								FavoriteData f = BaseData.get(obj, FavoriteData.class);
								friends.add(f);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						pullCommonViewGroup.getCommonViewGroup().loadList(friends);
						curPage+=1;
					} else {
						if (curPage>0) {
							showNoMoreDataLayout();//没有更多数据了
						}else {//加载第一页数据时，返回的数据为0，则显示没有数据
							showNoDataLayout();
						}
					}
					// If pageCount is missing it defaults to 0, so any reply marks the last page;
					// e.g. pageNumber 3 with pageCount 3 is also last.
					if (pageNumber>=pageCount) {
						curPageIsLastPage=true;//当前页为最后一页了
						showNoMoreDataLayout();
					}
					// After the increment, curPage is 1 for a loaded first page or 0 for an empty
					// one; only then is the full-screen loader shown and must be hidden.
					if (curPage<=1) {
						getActionShowLoading().hide();
					}
				} else {
					getActionShowLoading().hide();
					showErrorTipInBottom(-23);
					L.e(TAG, ErrcodeInfo.get(errcode));
				}
				break;
			case MsgId_delete:
				getActionShowLoading().hide();
				// errcode was declared in the previous case; it stays in scope across the switch
				// block and is only reassigned here.
				errcode=JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode==0) {
					List<FavoriteData> friends =pullCommonViewGroup.getCommonViewGroup().getDataList();
					// If no entry matches favoriteId, index stays 0 and the relayout starts from
					// the top.
					int index=0;
					for (int i = 0; i < friends.size(); i++) {
						// Entries are matched by the favorite id recorded at long press. The data
						// entry is removed, then layout is redone from that position.
						if (friends.get(i).id==favoriteId) {
							friends.remove(i);
							index=i;
							break;
						}
					}
					L.d(TAG,"index:"+index);
					if(pullCommonViewGroup.getCommonViewGroup()!=null){
						pullCommonViewGroup.getCommonViewGroup().reLayoutWhenChangeHeight(index);
					}
				}else {
					showTip("删除失败，请重试或检查当前网络");
				}
				break;
			}
		}
	};
	/**
	 * Message codes that let bannerHandler tell page loads apart from deletes.
	 */
	final int MsgId_startLoadData = 101,MsgId_delete=102;
	Handler bannerHandler = new BannerHandler();
	
	private ActionMyDialog myDialog;
	@Override
	public void itemLongClick(View itemView) {
		// The dialog and its single delete item are created on the first long press and reused
		// after that.
		if(myDialog==null){
			myDialog=new ActionMyDialog(this);
			list = new ArrayList<ActionMyDialog.DialogItem>();
			list.add(new ActionMyDialog.DialogItem(0, "删除该收藏", -1,false));
		}
		remove_ivew=itemView;
		Object obj=itemView.getTag();
		if(obj!=null){
			FavoriteData fd=(FavoriteData)obj;
			// Shared with listSelectListener and the delete handler; a second long press before
			// the reply overwrites it.
			favoriteId=fd.id;
			myDialog.showList(1, this,null, list, false, listSelectListener);
		}else{
			showTip("获取不到数据，请返回重试");
			return;
		}
		
		
		
		
		
	}
	View remove_ivew;
	private List<ActionMyDialog.DialogItem> list;
	private int favoriteId;
	ActionMyDialog.ListSelectListener listSelectListener = new ActionMyDialog.ListSelectListener() {//列表对话框监听
		@Override
		public void MyDialog_onFinishListSelect(int dialogid,
				List<ActionMyDialog.DialogItem> listItems) {
			// The dialog holds one item, so any selection sends the delete request for the
			// recorded favoriteId.
			getActionShowLoading().show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("favoriteId", favoriteId+"");
			SysApplication.httpHelper.getHtmlByThread(Href.getDeleteCollotion(), map, true, "utf-8", bannerHandler, MsgId_delete);
		}
		};
}
