/*
 * Shows one product's details, starting from either a full ProductData passed in the intent or
 * just a product id. When details are missing it fetches them over HTTP. The shared productItem is
 * read by every view-filling step and replaced when the detail response arrives. Network calls run
 * off the UI thread and post their responses to MyHandler, tagged with a message id that picks the
 * parsing branch. The collect toggle, related-product grid, buy link and retry flow all read
 * productItem and productId.
 */
package cn.melsarel.sns.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.gamedetail.LeftRightImageLayoutViewGroup;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.ImageUrlData;
import cn.melsarel.sns.entity.response.ProductData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.html.HTML;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.loading.GlobalLoadingView;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.textview.LikeTextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class ProductDetailActivity extends BaseActivity implements LikeTextView.TextViewClickListen,GlobalLoadingView.LoadingListener{
	private static final String TAG = "ProductDetailActivity";
	private Activity context;
	// Created during activity construction, so its messages are handled on the main thread. Views
	// can therefore be updated directly in handleMessage.
	private Handler handler =new MyHandler();
	private ProductData productItem;
	private int productId;
	private ActionInitHeadMenu head;
	private GlobalLoadingView loadingView;
	int webViewWidth=0;
	
	private TextView product_detail_title_tv;
	private TextView product_detail_age_tv;
	private TextView product_detail_summy_tv;
	private RemoteImageView product_detail_img_iv;
	private WebView product_detail_content_wv;
	private TextView product_detail_like_tv;
	private TextView product_detail_buy_tv;
	private LinearLayout product_detail_refer_play;
	private LeftRightImageLayoutViewGroup imageLayout;
	// Side length in pixels shared by every compound icon on the like and buy buttons. It falls
	// back to the 15dp dimension when text measuring yields 0.
	private int litterIconW ;
	
	
	private final int MsgId_loadGame = 0;
	private final int MsgId_submitLike = 2;
	private final int MsgId_submitUnCollect = 4;
	private final int MsgId_submitCollect = 5;
	private final int MsgId_loadGameRelation = 6;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context =this;
		
		// Both the serialized "data" item and the "productId" extra are optional. With neither
		// present, the activity alerts and finishes before any layout is built.
		Bundle bl = getIntent().getExtras();
		if( bl != null ){
			productItem = (ProductData) getIntent().getExtras().getSerializable("data");
			productId = getIntent().getIntExtra("productId", 0) ;
		}
		// 没有数据
		if ( (productItem == null) && (productId <=0) ){
			showAlertAndFinish("找不到ID：");
			return;
		}
		// A passed item's own id overrides any productId extra, so all later requests use it.
		if (productItem != null) {
			productId = productItem.id;
		}

		// 构建布局 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView must follow the no-title window feature request just above, because
		// Android rejects feature requests once content is set.
		this.setContentView(R.layout.product_detail);
		head = new ActionInitHeadMenu(this,"成长良品").setMentuRightNone().setMentuLeftDefault();
		if( productItem != null) {
			head.setTitle(productItem.productName);
		}

		initView();
		initData();
	}

	private void initView() {
		product_detail_title_tv = (TextView) findViewById(R.id.product_detail_title_tv);
		product_detail_age_tv = (TextView) findViewById(R.id.product_detail_age_tv);
		product_detail_summy_tv = (TextView) findViewById(R.id.product_detail_summy_tv);
		product_detail_img_iv = (RemoteImageView) findViewById(R.id.product_detail_img_iv);
		product_detail_content_wv = (WebView) findViewById(R.id.product_detail_content_wv);
		product_detail_content_wv.getSettings().setDefaultTextEncodingName(Href.encoding);
		// 设置background
		product_detail_content_wv.setBackgroundColor(0);
		product_detail_content_wv.getBackground().setAlpha(0);
		// 设置横向滚动不现实
		product_detail_content_wv.setHorizontalScrollBarEnabled(false);
		// 设置竖向滚动不现实
        product_detail_content_wv.setVerticalScrollBarEnabled(false);
        
        product_detail_like_tv = (TextView) findViewById(R.id.product_detail_like_tv);
        product_detail_like_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.d(TAG, "收藏点击事件");
				submitCollect();
			}
		});
		
		product_detail_buy_tv = (TextView) findViewById(R.id.product_detail_buy_tv);
		product_detail_buy_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 商品未加载或无购买地址时不处理
				if(productItem==null || productItem.productUrl==null){
					return;
				}
				// Swaps a leading http or https scheme for the app scheme and keeps the rest of
				// the URL. A URL without either prefix gets the app scheme prepended instead.
				String taobaoUrl=null;
				if(productItem.productUrl.startsWith("http:")){
					taobaoUrl=productItem.productUrl.replaceFirst("http", "taobao");
				}else if(productItem.productUrl.startsWith("https:")){
					taobaoUrl=productItem.productUrl.replaceFirst("https", "taobao");
				}else{
					taobaoUrl="taobao://"+productItem.productUrl.replaceFirst("http", "taobao");
				}
				L.d(TAG, "taobaoUrl:"+taobaoUrl);
				if(taobaoUrl!=null){
					Uri content_url = Uri.parse(taobaoUrl);
					Intent intent = new Intent();   
					intent.setAction("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");  
					intent.setData(content_url);
					// If no installed app handles the link, startActivity throws. The original web
					// URL then opens in CommonWebViewActivity, reusing an existing top instance.
					try{
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
						Intent it =new Intent();
						it.setClass(context, CommonWebViewActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//设置为栈内复用
						it.putExtra("url", productItem.productUrl);
						it.putExtra("title",productItem.productName);
						it.putExtra("comeFrom","productDetail");
						startActivity(it);
					}
				}
			}
		});
		//购买无地址时候隐藏购买按钮
		if((productItem !=null) && (productItem.productUrl == null)){
			 // This check runs only once, against the item from the intent. An item loaded later
			 // from the network does not change the button's visibility.
			 product_detail_buy_tv.setVisibility(View.GONE);
		}
		
		
		
		//相关商品布局
		product_detail_refer_play = (LinearLayout) findViewById(R.id.product_detail_refer_play);
		// Example: a 1080-pixel screen gives a grid width of 972 for 3 columns, with a height of
		// 972/3+1 = 325.
		int width =(int) (((SysApplication) getApplication()).getScreenWidth() * 0.9);//默认屏幕（父类view）宽度的90%
		imageLayout =new LeftRightImageLayoutViewGroup(context, 3,width,(width/3+1));// 设置layout 
		imageLayout.setItemListener(new LeftRightImageLayoutViewGroup.LeftRightImageItemClickListener() {
			@Override
			public void itemViewClick(View v) {
				Intent it =new Intent(context, ProductDetailActivity.class);
				// The tag is the ImageUrlData stored for each grid item. Its referId opens another
				// instance of this activity for that product.
				if(v.getTag()!=null){
					it.putExtra("productId",((ImageUrlData)v.getTag()).referId);
					ProductDetailActivity.this.startActivity(it);
				}else{
					showTip("数据为空");
				}
			}
		});
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		product_detail_refer_play.addView(imageLayout,lp);
		
		// 设置商品图片的宽高
		ViewGroup.LayoutParams product_detail_img_ivLP = product_detail_img_iv.getLayoutParams();
		// The product image is a square sized from the screen width minus three times the parent's
		// left margin. Example: 1080 - 3*30 = 990 pixels per side.
		int leftM = ((ViewGroup.MarginLayoutParams)((View)product_detail_img_iv.getParent()).getLayoutParams()).leftMargin;
		int sw =  mScreenWidth - ( (leftM) * 3);
		product_detail_img_ivLP.width = sw;
		product_detail_img_ivLP.height = sw;
	    
		loadingView = (GlobalLoadingView) findViewById(R.id.globalLoading);
		loadingView.setLoadingListener(this);
		// Only the error view is shown here. initData still sends the requests afterwards.
		if(!SysApplication.httpHelper.checkConnection()){
			loadingView.showErrorNet();
		}
		
		
		Paint paint =new Paint();
		paint.setTextSize(product_detail_like_tv.getPaint().getTextSize());//设置本TEXTVIEW的字体大小
		// The icon side equals the width of one CJK character at the like label's text size, so
		// the icons match the text height.
		litterIconW =(int)paint.measureText("测"); //一个汉字的宽度
		Drawable drawable = getResources().getDrawable(R.drawable.icon_cart);
		if(litterIconW ==0){
			litterIconW = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_15dp);
		}
		drawable.setBounds(0, 0, litterIconW , litterIconW );
		product_detail_buy_tv.setCompoundDrawables(drawable, null, null, null);
	}

	private void initData() {
		// A passed item is displayed at once. A detail request is sent only if its HTML body is
		// blank or null. The related-products request is always sent.
		if (productItem != null) {
			setReferPlay();
			if (StringUtils.isBlankIncNull(productItem.productDetail)) {
				loadData();
			}
		} else {
			loadData();
		}
		loadGameRelation();
	}
	
	// Requires a non-null productItem. It is called both from initData and after the detail
	// response replaces the item.
	public void setReferPlay() {
		product_detail_title_tv.setText(productItem.productTitle);
		product_detail_age_tv.setText("适用年龄:"+Constant.getAge(productItem.forAgesMin, productItem.forAgesMax));
		// The leading spaces indent the summary like a paragraph.
		product_detail_summy_tv.setText("        "+productItem.productSummy);
		
		//获取商品图片
		ImageLoader.getInstance().displayImage(Href.getImg(productItem.productStandardImage),
				product_detail_img_iv, UilConfig.optionsForNormalImg);
		
		//获取详细--加载html数据到webView控件
		if (productItem.productDetail != null) {
			// The HTML body is rendered with a fixed base URL, so relative image and link paths
			// resolve against it.
			product_detail_content_wv.loadDataWithBaseURL("http://m.shop.example/",getContentByReplace(productItem.productDetail), "text/html", Href.encoding, null);
		}
		
		
		// hasLike 1 shows the collected icon. Any other value shows the plain like icon.
		if(productItem.hasLike ==1){// 判断是否收藏
			Drawable drawable = getResources().getDrawable(R.drawable.collect);
			if(litterIconW ==0){
				litterIconW = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_15dp);
			}
			drawable.setBounds(0, 0, litterIconW , litterIconW );
			product_detail_like_tv.setCompoundDrawables(drawable, null, null, null);
		}else{
			Drawable drawable = getResources().getDrawable(R.drawable.icon_like);
			if(litterIconW ==0){
				litterIconW = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_15dp);
			}
			drawable.setBounds(0, 0, litterIconW , litterIconW );
			product_detail_like_tv.setCompoundDrawables(drawable, null, null, null);
			}
	}
	
	
	public String getContentByReplace( String content){
		// Computed once and cached: screen width minus two 10dp margins, divided by
		// getDensityDpiInt(). Example: (1080 - 2*30) / 3 = 340.
		if(webViewWidth==0){
			webViewWidth =(SysApplication.getInstance().getScreenWidth() 
					- getResources().getDimensionPixelOffset( R.dimen.margin_or_pad_10dp)*2)
					/SysApplication.getInstance().getDensityDpiInt();
		}
		 // HTML.findImg receives the cached width along with the content. The result is then
		 // wrapped in a page with 14px text at 80% opacity.
		 String c = HTML.findImg(content, webViewWidth);
		 String head = "<html><head><meta name=\"viewport\" ></head><body scoll=no style=\" font-style:normal; font-size:14px; opacity:0.8;filter:\"alpha(opacity=80)\";\">";
		 String end = "</body></html>";
		 c = head+c+end;
		return c;
	}

	
	/**
	 * @description 动态添加图片到布局
	 * @param src
	 */
	public void addContentImageToLayout(String src[]) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.play_detail_imgsLatyout);
		// Measured width is 0 if this runs before the layout pass, so each RemoteImageView gets
		// whatever width exists at call time.
		int width = layout.getMeasuredWidth();
		for (int m = 0; m < src.length; m++) {
			 RemoteImageView riv = new RemoteImageView(this,width);
			layout.addView(riv);
			// Each src entry is treated as a path relative to the same fixed base as the HTML
			// body.
			ImageLoader.getInstance().displayImage("http://m.shop.example/" +src[m],
					riv, UilConfig.optionsForNormalImg);
		}
	}
	
	/**
	 * @description 加载数据
	 */	
	public void loadData() {
		// The response arrives later in MyHandler under MsgId_loadGame.
		SysApplication.httpHelper.getHtmlByThread(Href.getProductDetail(productId),
				null, true,"utf-8", handler, MsgId_loadGame);
	}
	/**
	 * 加载相关产品
	 */
	public void loadGameRelation(){
		// The response is handled under MsgId_loadGameRelation and fills the three-column grid.
		SysApplication.httpHelper.getHtmlByThread(Href.getProductRelation(productId, 2, 3),
				 null, true,"utf-8", handler, MsgId_loadGameRelation);
	}
	
	/**
	 * @description 提交收藏
	 */
	public void submitCollect() {
		//添加个人收藏
		if(super.isLogin()){
			// The toggle direction comes from the cached hasLike. The like view stays unclickable
			// until the response re-enables it, so no second request can be sent while one is
			// pending. hasLike values other than 0 or 1 send nothing.
			if(productItem!=null){
				if(productItem.hasLike ==0){//判断未收藏
					product_detail_like_tv.setClickable(false);
					SysApplication.httpHelper.getHtmlByThread(Href.getProduct(productId),
							 null, true,"utf-8", handler, MsgId_submitCollect);
				}else if(productItem.hasLike ==1){
					product_detail_like_tv.setClickable(false);
					SysApplication.httpHelper.getHtmlByThread(Href.getProductUnLike(productId),
							 null, true,"utf-8", handler, MsgId_submitUnCollect);
				}
			}else{
				L.d(TAG, "productItem null 数据出错");
			}
		}else{
			 getActionCommon().showLoginTip(getResources().getString(R.string.login_show_tip_like));
		}
		
	}
	
	/**
	 * @description 点赞提交
	 */
	public void submitLike() {
		// Unlike the collect requests, this one sends the product id as a request parameter rather
		// than in the URL.
		Map<String, String> mapParms = new HashMap<String, String>();
		mapParms.put("productId", String.valueOf(productId));
		SysApplication.httpHelper.getHtmlByThread(Href.getLikeUrl(),
				mapParms, true, "utf-8",handler, MsgId_submitLike);
	}
	
	/**
	 * @description 自定义handler对象
	 */
	class MyHandler extends Handler {
		public MyHandler() {}
		public MyHandler(Looper L) {super(L);}
		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the raw response body. In every branch, an errcode that is missing or
			// unparsable reads as -11111111 and takes the error path.
			String res =(String) msg.obj;
			switch (msg.what) 
			{
			// 加载商品详情
			case MsgId_loadGame:
				int errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if(errcode ==0){
					JSONObject result = JSONUtils.getJSONObject(res, "result", null);
					// The parsed item replaces any item passed in the intent. setReferPlay then
					// redraws every field, including the like icon.
					productItem =ProductData.get(result);
					if(productItem!=null){//请求后重新回去收藏状态,标识收藏
						if(productItem.hasLike ==1){
							L.d(TAG, "已收藏");
							Drawable drawable = getResources().getDrawable(R.drawable.poster_ico_like);
							if(litterIconW ==0){
								litterIconW = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_15dp);
							}
							drawable.setBounds(0, 0, litterIconW , litterIconW );
							product_detail_like_tv.setCompoundDrawables(drawable, null, null, null);
						}
						setReferPlay();
					}
				}else{
					L.e(TAG,"获取http异常："+ErrcodeInfo.get(errcode));
					showTip(ErrcodeInfo.get(errcode));
				}
				break;
			// On success the cached hasLike flips to 0, so the next click sends a collect request.
			// Clickability is restored on both success and error.
			case MsgId_submitUnCollect://删除收藏
				L.d(TAG, "取消喜欢返回数据："+res);
				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if (errcode == 0) {
					if(productItem!=null){
						productItem.hasLike =0;
					}
					Drawable drawable = getResources().getDrawable(R.drawable.icon_like);
					if(litterIconW ==0){
						litterIconW = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_15dp);
					}
					drawable.setBounds(0, 0, litterIconW , litterIconW );
					product_detail_like_tv.setCompoundDrawables(drawable, null, null, null);
					product_detail_like_tv.setClickable(true);
				}else{
					product_detail_like_tv.setClickable(true);
					ErrcodeInfo.doResult(TAG, errcode);
				}
				break;
			// On success the cached hasLike becomes 1 and the collected icon is shown. Failure
			// leaves the state unchanged and re-enables the button.
			case MsgId_submitCollect:// 添加收藏
				 errcode = JSONUtils.getInt(res, "errcode", -11111111);
				L.d("ProductDetailActivity", "喜欢返回数据：" + res);
				if (errcode == 0) {
					if(productItem!=null){
						productItem.hasLike =1;
					}
					Drawable drawable = getResources().getDrawable(R.drawable.collect);
					if(litterIconW ==0){
						litterIconW = getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_15dp);
					}
					drawable.setBounds(0, 0, litterIconW , litterIconW );
					product_detail_like_tv.setCompoundDrawables(drawable, null, null, null);
					product_detail_like_tv.setClickable(true);
				} else {
					product_detail_like_tv.setClickable(true);
					ErrcodeInfo.doResult(TAG, errcode);
				}
				break;
			case MsgId_loadGameRelation:
				errcode = JSONUtils.getInt(res, "errcode", -11111111);
				if(errcode ==0){
					JSONArray list =JSONUtils.getJSONArray(res, "list", null);
					if(list !=null){
						List<ImageUrlData> imageUrlDatas =new ArrayList<ImageUrlData>();
						// Each list entry becomes an image item with a resolved image URL, a
						// caption and the product id used by the grid's click handler. An entry
						// missing any field is skipped.
						for (int i = 0; i < list.length(); i++) {
							try {
								JSONObject obj = (JSONObject) list.get(i);
								String pic = obj.getString("productStandardImage");
								String text = obj.getString("productName");
								int postId = obj.getInt("id");
								ImageUrlData item = new ImageUrlData();
								item.url=Href.getImg(pic);
								item.width=1;
								item.height=1;
								item.text=text;
								item.referId=postId;
								imageUrlDatas.add(item);
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Layout slots must be allotted before images load into them, so this
						// order matters.
						imageLayout.loadAndAllotLayout(imageUrlDatas);
						imageLayout.loadImageAfterAllotLayout();
					}else{
						L.d(TAG, "JSON数据解析为空");
						showTip("JSON数据解析为空");
					}
				}else{
					String errMsg =ErrcodeInfo.get(errcode);
					// Shows the numeric code when ErrcodeInfo has no text for it.
					showTip((errMsg==null)?errcode+"":errMsg);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.d(TAG, "onKeyDown");
		event.getKeyCode();
		// Only logs. All key handling, including back, is left to the base class.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void textViewClick(int id) {
		// Shows a placeholder tip containing the id and does not navigate.
		showTip("将跳转到个人主页（即将完成），ID:" + id);
	}

	@Override
	public void loadingTryNet() {
		// Shows the loading state first. When offline, the error view replaces it 500 ms later so
		// the loading state is visible briefly.
		loadingView.showLoading();
		if(!SysApplication.httpHelper.checkConnection()){
			 new Handler().postDelayed(new Runnable(){
				 public void run() {
					 loadingView.showErrorNet();//延时显示
				 }
			 }, 500);
		}else{
			// The loading view closes right after the request is sent, without waiting for the
			// response.
			loadData();
			loadingView.close();
		}
	}

	@Override
	public void loadingTryGetData() {
		
	}

	@Override
	public void loadingLogin() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, "返回值：onActivityResult:"+requestCode+","+resultCode);
		// Request code 1020 marks the return from the login screen.
		switch (requestCode) {
		case 1020:// 登陆返回
			// After a successful login the collect request is sent
			// again.
			if (resultCode == RESULT_OK) {
				submitCollect();
			}else{
				// A cancelled or failed login only shows a tip, and no collect request is sent.
				showTip("登录取消");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Forwards lifecycle events to the statistics service. onResume and onPause are paired so
		// page time is recorded.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
