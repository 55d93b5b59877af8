/*
 * Lists the items related to one game, taken from the "gameTutorialsId" extra, and opens a tapped
 * item in its native app or in the in-app web view. loadData makes a single request for page 1,
 * and BannerHandler receives the reply on the main thread. The handler parses it into ProductData
 * rows and sets curPageIsLastPage. After that, loads only show the footer tip until a pull-down
 * resets curPage and the flag. Reaching the bottom starts no request here.
 */
package cn.melsarel.sns.activity.gamedetail2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.ProductData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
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

public class RelatedProductActivity extends BaseActivity implements CommonViewGroup.ItemViewListener {

	private Context context;
	private String TAG = "ProductListActivity";
	int gameTutorialsId;
	private int curPage = 0;
	private boolean curPageIsLastPage = false;

	private ActionPullCommonViewGroup pullCommonViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		Bundle b = getIntent().getExtras();
		// The id is read before the layout is set and goes unchecked into the request URL.
		gameTutorialsId = b.getInt("gameTutorialsId");

		setContentView(R.layout.activity_product);

		ActionInitHeadMenu initHeadMenu = new ActionInitHeadMenu(this, "相关物品");
		initHeadMenu.setMentuLeft(R.drawable.select_title_drawable_left, new View.OnClickListener() {
			public void onClick(View v) {
				overridePendingTransition(R.anim.share_dialog_out, R.anim.empty);
				finish();
			}
		}).setMentuRightNone();

		// Registers this activity as the row builder and click listener along with both listeners;
		// loadData, run from initData below, depends on it.
		pullCommonViewGroup = new ActionPullCommonViewGroup(this, this, onRefreshL, onBorderL);

		findView();
		initData();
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

	public void findView() {

	}

	public void initData() {
		loadData();
	}

	@Override
	public void itemViewClick(View itemView, int index) {
		// The tag is the ProductData stored in itemInitViewAndReturn.
		ProductData toyData = (ProductData) itemView.getTag();
		String taobaoUrl = toyData.productUrl;
		// 先尝试用淘宝客户端打开，失败再用网页打开
		if(taobaoUrl.startsWith("http:")){
			taobaoUrl = taobaoUrl.replaceFirst("http", "taobao");
		}else if(taobaoUrl.startsWith("https:")){
			taobaoUrl = taobaoUrl.replaceFirst("https", "taobao");
		}else{
			taobaoUrl = "taobao://"+taobaoUrl.replaceFirst("http", "taobao");
		}
		if(taobaoUrl!=null){
			Uri content_url = Uri.parse(taobaoUrl);     
		   	Intent intent = new Intent();
		   	intent.setAction("android.intent.action.VIEW");
		   	intent.addCategory("android.intent.category.DEFAULT");
	        intent.setData(content_url);
	        
	        try{
	        	// If no installed app handles the rewritten URI, startActivity throws, and the
	        	// catch opens the original productUrl in CommonWebViewActivity instead.
	        	startActivity(intent);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	
				Intent it = new Intent();
				it.setClass(context, CommonWebViewActivity.class);
				// SINGLE_TOP reuses the web view screen if it is already on top of the stack
				// rather than stacking a second one.
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				it.putExtra("url", toyData.productUrl);
				it.putExtra("title", toyData.productName);
				it.putExtra("comeFrom", "productDetail");
				startActivity(it);
	        }
		}
	}

	@Override
	public View itemInitViewAndReturn(View itemView, Object data, int columnWidth, int dataSize, int itemIndex) {
		View view = getLayout(R.layout.activity_product_item);

		View middleLayout = view.findViewById(R.id.product_middle_layout);
		View lineView = view.findViewById(R.id.my_favorite_item_line);
		TextView titleTv = (TextView) view.findViewById(R.id.product_title);
		TextView contentTv = (TextView) view.findViewById(R.id.product_content);
		TextView view1 = (TextView) view.findViewById(R.id.product_bar_show);
		TextView barLike = (TextView) view.findViewById(R.id.product_bar_like);
		RemoteImageView contentImg = (RemoteImageView) view.findViewById(R.id.product_img);

		ProductData fd = (ProductData) data;

		titleTv.setText(fd.productTitle);
		contentTv.setText(fd.productSummy);
		ImageLoader.getInstance().displayImage(Href.getImg(fd.productStandardImage), contentImg, UilConfig.options_list);

		// Builds the text from an empty string so the number is shown as text instead of being
		// read as a resource id.
		barLike.setText("" + fd.likeNum);

		view.setTag(data);

		ViewGroup.LayoutParams lineViewLP = lineView.getLayoutParams();
		lineViewLP.width = columnWidth;

		ViewGroup.MarginLayoutParams middleLayoutLP = (ViewGroup.MarginLayoutParams) middleLayout.getLayoutParams();

		// For example, with columnWidth 300 and margins of 10 each side, the middle area is 280
		// wide.
		int middleWidth = columnWidth - middleLayoutLP.leftMargin - middleLayoutLP.rightMargin;
		middleLayoutLP.width = middleWidth;

		android.view.ViewGroup.LayoutParams contentImgLP = contentImg.getLayoutParams();
		// The image is square; with the numbers above it is 280 - 10 = 270 on each side.
		contentImgLP.width = middleWidth - middleLayoutLP.rightMargin;
		contentImgLP.height = middleWidth - middleLayoutLP.rightMargin;
		
		return view;
	}

	@Override
	public void itemInitWidth(View itemView, int columnWidth, int dataSize, int itemIndex) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A pull-down clears the paging state and the list, so loadData sends its request again.
	 */
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL = new PullToRefreshBase.OnRefreshListener<XScrollView>() {
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			curPage = 0;
			curPageIsLastPage = false;
			pullCommonViewGroup.reset();

			loadData();
		}

		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {
		}
	};

	boolean isLoadMoreDataNow = false;
	/**
	 * The bottom event does nothing, so this screen never pages.
	 */
	XScrollView.OnBorderListener onBorderL = new XScrollView.OnBorderListener() {
		public void onTop() {
		}

		public void onBottom() {
		}
	};

	final int MsgId_loadFavorite = 101;
	/**
	 * Always asks for page 1 of the related items, with an empty parameter map, and the reply goes
	 * to bannerHandler as MsgId_loadFavorite.
	 */
	public void loadData() {
		L.d(TAG, "curPageIsLastPage:" + curPageIsLastPage);
		if (!curPageIsLastPage) {

			Map<String, String> map = new HashMap<String, String>();
			SysApplication.httpHelper.getHtmlByThread(Href.getRelatedProduct(gameTutorialsId, 1), map, true, "utf-8",
					bannerHandler, MsgId_loadFavorite);

			// The loading indicator is shown only while curPage is 0, which is before any rows
			// have loaded.
			if (curPage == 0) {
				getActionShowLoading().show();
			}
		} else {
			showNoMoreDataLayout();
		}
	}

	void showNoDataLayout() {
		pullCommonViewGroup.showNoDataLayout(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}, "暂无道具", "");
	}

	void showNoMoreDataLayout() {
		pullCommonViewGroup.getPullScrollView().showFooterLayoutTip(true);
	}

	/**
	 * Created during activity construction with no Looper, so replies are handled on the main
	 * thread.
	 */
	Handler bannerHandler = new BannerHandler();

	class BannerHandler extends Handler {
		public BannerHandler() {
		}

		public BannerHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			// 此处可以更新UI
			getActionShowLoading().dismiss();
			String res = (String) msg.obj;

			System.out.println("update" + Thread.currentThread().getId());
			System.out.println("update" + Thread.currentThread().getName());
			int errcode;
			switch (msg.what) {
			case MsgId_loadFavorite:
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoadMoreDataNow = false;
					}
				}, 100);
				pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
				getActionShowLoading().hide();

				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				// A non-zero errcode shows the error text as a tip and leaves the paging flags
				// unchanged, so a later pull-down can retry.
				if (errcode == 0) {
					JSONArray list = JSONUtils.getJSONArray(res, "list", null);
					List<ProductData> friends = new ArrayList<ProductData>();
					// If parsing throws partway through, the rows read before the error are still
					// loaded.
					if (list != null && list.length() > 0) {
						try {
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = (JSONObject) list.get(i);
								ProductData f = ProductData.get(obj, ProductData.class);
								friends.add(f);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						pullCommonViewGroup.getCommonViewGroup().loadList(friends);

						curPage++;
						// Any non-empty reply ends loading, whatever its size, because the request
						// always asks for page 1.
						curPageIsLastPage = true;
						pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForHiden();
					} else {
						curPageIsLastPage = true;
						// An empty reply shows the footer tip if rows were already loaded, and
						// otherwise the "暂无道具" placeholder.
						if (curPage > 0) {
							showNoMoreDataLayout();
						} else {
							showNoDataLayout();
						}
					}
				} else {
					L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
					RelatedProductActivity.this.showTip(ErrcodeInfo.get(errcode));
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
