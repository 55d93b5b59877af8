/*
 * Shows one baby growth-stage entry passed in as JSON: a banner with a picture and summary above a
 * list of characteristic cards, each linking to a related product. onCreate reads the entry and
 * its position from the Intent, then builds the pull-to-refresh list container and a handler.
 * initData parses the JSON into BabyCharacters objects, fills the banner and hands the list to the
 * CommonViewGroup, whose ItemViewListener callback itemInitViewAndReturn builds each card. Pulling
 * down asks the common database to sync the stages; MyHandler takes the reply, picks the entry at
 * the same position, stores it in jsonData and runs initData again. jsonData and index are the
 * state these steps share.
 */
package cn.melsarel.sns.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.vo.BabyCharacters;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝成长特性
 *
 */
public class ProductForBabyCharacters extends BaseActivity implements
		CommonViewGroup.ItemViewListener, CommonViewGroup.ItemLongClickListener {

	/**
	 * Log tag used by the activity and by MyHandler.
	 */
	static final String TAG = "ProductForBabyCharacters";

	private MyHandler myHandler;
	/**
	 * Position of the shown entry within the full stage list; MyHandler uses it to pick the
	 * matching entry from a refreshed reply. onCreate overwrites the initial value.
	 */
	private int index = -1;//选中哪个

	/**
	 * JSON text of a single stage entry with pic, summary and list keys; MyHandler replaces it
	 * after a successful refresh, before initData reads it again.
	 */
	private String jsonData;//json数据
	private ActionPullCommonViewGroup pullCommonViewGroup;
	

	private RemoteImageView product_baby_banner_img;
	private TextView product_baby_banner_text;
 
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		// Bundle.getInt returns 0 when the key is absent, so a missing extra selects the first
		// entry.
		index = getIntent().getExtras().getInt("index");
		jsonData = getIntent().getStringExtra("jsonList");
		// Without the JSON extra there is nothing to show, so the activity closes right after the
		// required super.onCreate call.
		if(jsonData == null){
			super.onCreate(savedInstanceState);
			finish();
		}else{
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to run before setContentView, because the framework rejects
			// feature requests once content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			setContentView(R.layout.product_for_baby_characters);

			// Passing this makes the activity the item view builder. onRefreshL is a field
			// initializer, so it is already set here, and initData needs this object to exist
			// before it runs.
			pullCommonViewGroup = new ActionPullCommonViewGroup(this, this, onRefreshL, null);
			pullCommonViewGroup.getPullScrollView().showFooterLayoutTipForLastPage().setVisibility(View.GONE);
			pullCommonViewGroup.getCommonViewGroup().setItemLongClickListener(this);
			// Created before initData and before any pull can start, because the refresh listener
			// passes it to the sync call.
			myHandler = new MyHandler();

			initView();
			initData();
		}
	}

	/**头部菜单**/
	private void initView() {
		new ActionInitHeadMenu(this, "宝宝成长特性").setMentuLeft("", R.drawable.select_title_drawable_left,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						}).setMentuRightNone();
	}
	

	/**
	 * 初始化数据
	 */
	private void initData() {
 		// Missing numeric keys default to 0 and missing string keys to null, so a card is built
 		// even from a partial item. A JSONException from get(j) ends the parse and skips both the
 		// banner and the list update.
 		try {
			String pic = JSONUtils.getString(jsonData, "pic", null);
			String summary = JSONUtils.getString(jsonData, "summary", null);
			JSONArray babyCharacterList = JSONUtils.getJSONArray(jsonData, "list", null);
			
			List<BabyCharacters> bcList = new ArrayList<BabyCharacters>();
			for (int j = 0; j < babyCharacterList.length(); j++) { 
				JSONObject obj = (JSONObject) babyCharacterList.get(j);
				int minAge = JSONUtils.getInt(obj, "minAge", 0);
				int maxAge = JSONUtils.getInt(obj, "maxAge", 0); 
				String characteristicsContent = JSONUtils.getString(obj, "characteristicsContent", null);
				String characteristicsName = JSONUtils.getString(obj, "characteristicsName", null);
				int relationProduct = JSONUtils.getInt(obj, "relationProduct", 0);
				String productPic = JSONUtils.getString(obj, "productPic", null);
				String productName = JSONUtils.getString(obj, "productName", null); 
				
				BabyCharacters bc = new BabyCharacters(minAge, maxAge, characteristicsContent,characteristicsName, relationProduct, productPic,productName);
				bcList.add(bc);
			}
			
			//增加头部banner
			showBannerLayout(pic,summary);
			pullCommonViewGroup.getCommonViewGroup().reset();
			pullCommonViewGroup.getCommonViewGroup().loadList(bcList);
 
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs whether or not parsing succeeded, so the pull indicator also stops on bad JSON.
		pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();

	}
	
	/**
	 * Only a pull down does anything: it starts a sync for the current user and passes myHandler,
	 * whose handleMessage takes the reply.
	 */
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL = new PullToRefreshBase.OnRefreshListener<XScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			SysApplication.getInstance().getCommonDB().syncBabyGrowthCharacters(SysApplication.getInstance().getMy(false).userId, myHandler);

		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {
		}
	};
	



	/****************下面是详细布局**********************************/
	private String formatDateTime(long time) {
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	/**
	 * Fills the banner slot of the pull scroll view with the head layout and stretches the image
	 * and text to screen width. With a picture name the image is loaded from its URL; otherwise
	 * the bundled background is shown and the view height is set to keep its aspect ratio.
	 */
	void showBannerLayout(String pic, String summary) {
		RelativeLayout bannerLayout = pullCommonViewGroup.getPullScrollView().getBannerLayoutForEmpty();
		bannerLayout.addView(getLayout(R.layout.product_for_baby_characters_head));

		product_baby_banner_img = (RemoteImageView) bannerLayout.findViewById(R.id.product_baby_banner_img);
		product_baby_banner_text = (TextView) bannerLayout.findViewById(R.id.product_baby_banner_text);
		
		ViewGroup.LayoutParams bannerImg = bannerLayout.findViewById(R.id.product_baby_banner_img).getLayoutParams();
		ViewGroup.LayoutParams bannerText = bannerLayout.findViewById(R.id.product_baby_banner_text).getLayoutParams();
		int width = SysApplication.getInstance().getScreenWidth();
		bannerImg.width = width;
		bannerText.width = width;

		if (!StringUtils.isBlankIncNull(pic)) {
			ImageLoader.getInstance().displayImage(Href.getImg(pic), product_baby_banner_img, UilConfig.optionsForNormalImg);
		}else{
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.baby_characters_bg);
			int h = bitmap.getHeight();
			int w = bitmap.getWidth();
			// Scales the bundled bitmap's height to the banner width and adds 1 before the int
			// cast truncates; e.g. a 1080 px banner and a 720x360 bitmap give 1080*360/720 + 1 =
			// 541.
			bannerImg.height = (int) (1.0*bannerImg.width*h/w + 1.0);
			product_baby_banner_img.setImageBitmap(bitmap); 
		}
		// Leading spaces indent the first line of the paragraph; a null summary shows only the
		// indent.
		product_baby_banner_text.setText("        "+(summary == null ? "" : summary));
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void itemLongClick(View itemView) {
	}

	@Override
	public void itemViewClick(View itemView, int index) {
	}

	/**
	 * Builds a fresh card for each item without reusing itemView: title, indented content, product
	 * image and product name, all sized to the screen width minus the wrapper's side margins.
	 */
	@Override
	public View itemInitViewAndReturn(View itemView ,Object data , int columnWidth, int dataSize, int itemIndex) {
		
		View view = getLayout(R.layout.product_for_baby_characters_item);
		
		LinearLayout wrap = (LinearLayout)view.findViewById(R.id.product_baby_wrap);
		View line = view.findViewById(R.id.product_baby_item_line); 
		TextView product_baby_item_title =(TextView)view.findViewById(R.id.product_baby_item_title);
		TextView product_baby_item_summy = (TextView)view.findViewById(R.id.product_baby_item_summy);
		RemoteImageView product_baby_item_img =(RemoteImageView)view.findViewById(R.id.product_baby_item_img);
		TextView product_baby_item_img_title = (TextView)view.findViewById(R.id.product_baby_item_img_title);
		 
		BabyCharacters v = (BabyCharacters)data;
		
		
		product_baby_item_img.setBackgroundColor(Constant.getColors());
		product_baby_item_title.setText(v.characteristicsName);
		product_baby_item_summy.setText("        "+v.characteristicsContent);
		ImageLoader.getInstance().displayImage(Href.getImg(v.productPic), product_baby_item_img, UilConfig.optionsForNormalImg);
		product_baby_item_img_title.setText(v.productName);
		
		view.setTag(data);
		// The image carries the related product id as an Integer tag, which the click handler
		// unboxes and sends to ProductDetailActivity as productId.
		product_baby_item_img.setTag(v.relationProduct);
		product_baby_item_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer)v.getTag();

				Intent it = new Intent(context, ProductDetailActivity.class);
				it.putExtra("productId", id);    
				startActivity(it);
			}
		});
		
		
		// 调整宽度 
		int width = SysApplication.getInstance().getScreenWidth();

		ViewGroup.MarginLayoutParams wrapP = (ViewGroup.MarginLayoutParams) wrap.getLayoutParams();
		wrapP.width = width;
		
 		// Usable width inside the wrapper; e.g. a 1080 px screen with 30 px margins on each side
 		// gives 1020.
 		int wrapWidth = width - wrapP.leftMargin - wrapP.rightMargin ;
 		
 
		
 		ViewGroup.LayoutParams lineP = line.getLayoutParams();
 		ViewGroup.LayoutParams titleP = product_baby_item_title.getLayoutParams();
 		ViewGroup.LayoutParams summyP = product_baby_item_summy.getLayoutParams();
 		ViewGroup.LayoutParams imgP = product_baby_item_img.getLayoutParams();
 		ViewGroup.LayoutParams imgTitleP = product_baby_item_img_title.getLayoutParams();
 		
		wrapP.width = wrapWidth;
  		lineP.width = wrapWidth;
 		summyP.width = wrapWidth;
 		titleP.width = wrapWidth;

 		// Setting both width and height to wrapWidth makes the product image square, 1020 x 1020
 		// in the example above, and setWillWidth passes the same size to the RemoteImageView.
 		imgP.width = wrapWidth;
 		imgP.height = wrapWidth;
		imgTitleP.width = wrapWidth;
		product_baby_item_img.setWillWidth(wrapWidth);
		
		L.d(TAG, "itemInitViewAndReturn:"+width+"=>"+wrapWidth);

 		return view;
	}

	@Override
	public void itemInitWidth(View itemView, int columnWidth, int dataSize, int itemIndex) {
 
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Baidu StatService page tracking expects onResume and onPause in pairs, so each call sits
		// next to the matching lifecycle call.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**************************UI处理操作**************************/

	class MyHandler extends Handler {
		/**
		 * The no-argument constructor binds to the looper of the creating thread; onCreate runs on
		 * the main thread, so handleMessage may update views.
		 */
		public MyHandler() {
			super();
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message is treated as carrying a String response, which may be null.
			String res = (String) msg.obj;
			L.d(TAG,"成长特性返回数据:"+res);
			switch (msg.what) {
			// Reply to the growth-stage sync; other message codes are ignored.
			case 5022://查询宝宝成长特性

				if (res!=null) {
					// A reply without a list array still stops the indicator but keeps the current
					// content.
					JSONArray list = JSONUtils.getJSONArray(res, "list", null);
					if(list != null){
						try {
							// Only reloads when index falls inside the returned list.
							if(list.length()>=index+1){
								jsonData = list.getJSONObject(index).toString();
								initData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// With a non-null response, the indicator is stopped here, so the error path
					// below is skipped.
					pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
					break;
				}
				// Reached only for a null response; the shown content stays as it was.
				L.e(TAG, "数据出错");

				pullCommonViewGroup.getPullScrollView().onPullDownRefreshComplete();
				break;
			}
		}
	}
}
