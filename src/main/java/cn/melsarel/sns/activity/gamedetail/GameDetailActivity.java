/*
 * Shows one game's detail page: title, age and tag line, header image, an HTML body in a WebView,
 * and a row of related posts, plus collect, share and write-note actions. The game id comes from
 * the launching intent. loadData shows any copy from the local game store at once, then fetches
 * the detail over the network and, one second later, builds the related-post row and requests its
 * contents. Every network reply comes back through MyHandler, keyed by msg.what. Replies update
 * gameItem, the views and the store. gameItem, title and subTtitle then feed the share text, image
 * and link that the share dialog pulls through the ShareData methods.
 */
package cn.melsarel.sns.activity.gamedetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.playdetail.PlayDetailActivity;
import cn.melsarel.sns.activity.write.WriteNoteActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.GameListData;
import cn.melsarel.sns.entity.response.ImageUrlData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.html.HTML;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.screen.ScreenUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.loading.GlobalLoadingView;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.textview.LikeTextView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailActivity extends BaseActivity implements LikeTextView.TextViewClickListen,GlobalLoadingView.LoadingListener,ActionShowShareLayout.ShareData{
	private static final String TAG = "GameDetailActivity";
	/**
	 * Holds this activity so that anonymous listeners can use it as an Intent context.
	 */
	private Activity context;
	/**
	 * Stays 0 when the intent has no extras or no "gameId" key, and any value at or below 0 counts
	 * as missing.
	 */
	private int gameId = 0;
	private Handler handler = new MyHandler();
	private View lineEmptyView;
	//底部互动按钮
	private TextView itemShare,itemCollect; 
	private ActionShowShareLayout shareDialog;
	private GlobalLoadingView loadingView;
	/**
	 * Game being shown. It is first filled from the local store, then replaced by the network
	 * reply, and it stays null until one of them succeeds.
	 */
	private GameListData gameItem;
	private TextView game_detail_title_tv,game_detail_time_tv,game_detail_content_tv;
	private RemoteImageView game_detail_img;
	private WebView game_detail_content_wv;
	private LinearLayout game_detail_refer_play;
	private LinearLayout game_detail_scrollView_innerWrap;
	private Button button;
	/**
	 * Built only in setReferPlay, which runs one second after loadData. The relation reply and the
	 * write-note result both use it after that point.
	 */
	LeftRightImageLayoutViewGroup imageLayout;
	private String title,content;
	View.OnClickListener sendMsgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	int webViewWidth = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		//获取游戏ID
		Bundle bl=getIntent().getExtras();
		if(null!=bl){
			// Bundle.getInt returns 0 when the key is absent, so a missing id ends up in the check
			// below.
			gameId = getIntent().getExtras().getInt("gameId");
		}
		
		// Setup still continues with an invalid id. loadData then skips the store lookup and
		// requests the detail with the invalid id.
		if(gameId <=0) {
			showTip("gameId找不到！");
		}
			//设置无标题
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.game_detail);
			//获取元素
			initView();
			//获取底部菜单项目
			itemShare = (TextView)findViewById(R.id.itemShare);
			itemShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareDialog.show();
					StatService.onEvent(GameDetailActivity.this, "10002", "调用分享--GameDetailActivity", 1);
				}
			});
			
			itemCollect = (TextView)findViewById(R.id.itemCollect);
			itemCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					L.d(TAG, "收藏点击事件");
					submitCollect();
				}
			});
			
			button = (Button) findViewById(R.id.game_detail_play_btn);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-null getMy(false) is the logged-in test here. Request code 5001 is the
					// one onActivityResult uses to insert the new note into the related row.
					if(SysApplication.getInstance().getMy(false) != null){
						Intent intent = new Intent();
						intent.putExtra(EnumType.WriteMethod.UUID(),EnumType.WriteMethod.game);
						intent.putExtra("gameId", gameId);
						intent.setClass(context, WriteNoteActivity.class);
						startActivityForResult(intent, 5001);
					}else{
						getActionCommon().showLoginTip(getResources().getString(R.string.login_show_tip_share_game));
					}
				}
			});
			ActionInitHeadMenu headMenu = new ActionInitHeadMenu(this,"游戏内容");
			headMenu.setMentuRightNone();
			
			//初始化组建
			boolean isSinaWeiBo = false;
			// The share dialog is told whether the stored login type is sina. A null login type
			// leaves the flag false.
			EnumType.RegisterMethod registerType = SysApplication.storageManage.getLoginType(this);
			if(registerType != null){
				switch (registerType) {
					case sina:
						isSinaWeiBo = true;
						break;
					default:
						isSinaWeiBo = false;
						break;
				}
			}
			shareDialog = new ActionShowShareLayout(this,isSinaWeiBo)
					.setShareData(this);
			//加载数据
			loadData();
	}
	
	private void initView(){
		game_detail_scrollView_innerWrap = (LinearLayout) findViewById(R.id.game_detail_scrollView_innerWrap);
		game_detail_title_tv = (TextView) findViewById(R.id.game_detail_title_tv);
		game_detail_time_tv = (TextView) findViewById(R.id.game_detail_time_tv);
		game_detail_content_tv = (TextView) findViewById(R.id.game_detail_content_tv);
		game_detail_img = (RemoteImageView) findViewById(R.id.game_detail_img);
		
		// The WebView uses the play_detail id from the shared layout. JavaScript and plugins are
		// enabled so that embedded game content can run.
		game_detail_content_wv = (WebView) findViewById(R.id.play_detail_content_wv);
        game_detail_content_wv.getSettings().setJavaScriptEnabled(true);
        game_detail_content_wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        game_detail_content_wv.getSettings().setDefaultTextEncodingName(Href.encoding);
        game_detail_content_wv.getSettings().setBuiltInZoomControls(false);
        game_detail_content_wv.setHorizontalScrollBarEnabled(false);
        game_detail_content_wv.setVerticalScrollBarEnabled(false);
		
		game_detail_refer_play = (LinearLayout) findViewById(R.id.game_detail_refer_play);
	}
	//添加相关玩法图片布局
	public void setReferPlay() {
		ViewGroup.LayoutParams lp = game_detail_refer_play.getLayoutParams();
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
		// Usable width is the screen width minus the row container's left and right margins. For
		// example, 720 - 20 - 20 = 680, so the layout gets 3, 680 and an item height of 680/3 + 1
		// = 227.
		int with = SysApplication.getInstance().getScreenWidth() - mp.leftMargin - mp.rightMargin ;
		imageLayout = new LeftRightImageLayoutViewGroup(context,3,with,(with/3 + 1));
		imageLayout.setItemListener(new LeftRightImageLayoutViewGroup.LeftRightImageItemClickListener() {
			
			@Override
			public void itemViewClick(View v) {
				Intent it = new Intent(context, PlayDetailActivity.class);
				// Each item view's tag is the ImageUrlData it shows. Its referId is the post id
				// that opens PlayDetailActivity.
				if(v.getTag() != null){
					it.putExtra("postId",((ImageUrlData)v.getTag()).referId);
					startActivity(it);
				}else{
					showTip("数据为空");
				}
			}
		});
		ViewGroup.LayoutParams inner_lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		game_detail_refer_play.addView(imageLayout,inner_lp);
	}
	public void setEditTextListener(){

	}
	//调整页面下空白高度
	public void setLineEmptyViewHeight(int height){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
		params.height = height;
		lineEmptyView.setLayoutParams(params);
	}
	public void showCommentEditView(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 200);
	}
	public void setCommentLayoutSate(){
 	}
	//将内容包装为网页
	public String getContentByReplace(String content){
		// The target width is measured once and cached. If the WebView has not been laid out yet,
		// the text view's width stands in. Left padding is subtracted twice to cover both sides,
		// and the result is converted to dp for HTML.findImg.
		if(webViewWidth == 0){
			int webWidth = game_detail_content_wv.getMeasuredWidth();
			if(webWidth == 0){
				webWidth = game_detail_content_tv.getMeasuredWidth();
			}
			webViewWidth = (int) ScreenUtils.pxToDp(GameDetailActivity.this, webWidth - game_detail_content_wv.getPaddingLeft()*2);
		}
		String c = HTML.findImg(content, webViewWidth);
		// The viewport meta fixes the scale at 1.0 and disables user zoom, to match the zoom
		// controls turned off in initView.
		String head = "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">"
				+ "</head>"
				+ "<body scoll=no bgcolor=\"#fafafa\"  leftmargin=0 topmargin=0 > ";
		String end = "</body></html>";
		return head + c + end;
	}
	
	/*
	 * 在布局中添加图片
	 */
	public void addContentImageToLayout(String [] src){
		LinearLayout layout  = (LinearLayout)findViewById(R.id.play_detail_imgsLatyout);
		int width = layout.getMeasuredWidth();
		//获取图片源
		for(int m = 0; m < src.length; m ++){
			RemoteImageView riv = new RemoteImageView(GameDetailActivity.this,width);
			layout.addView(riv);
			riv.setDefaultImage(R.drawable.global_loading_error_img);
			riv.setImage("http://m.site.example/" + src[m], false);
		}
	}
	
	/**
	 * 加载总数据
	 */
	public void loadData(){
		// A cached copy lets the page render at once, before the network reply arrives.
		if(gameId>0){		
			//从数据库取出来
			gameItem = SysApplication.getInstance().getGameDB().get(gameId);
			if(gameItem != null){
				//加载
				loadGameItemToView();
			}
		}
		//加载游戏详情和互动组建
		if(SysApplication.getInstance().isNetworkConnected()){
			SysApplication.httpHelper.getHtmlByThread(Href.getGameDetail(gameId), null,true,"utf-8",handler, MsgId_loadGame);
			// This Handler is bound to the calling thread's looper. setReferPlay must run before
			// loadGameRelation, because the relation reply fills and measures imageLayout.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setReferPlay();
					loadGameRelation();
				}
			}, 1000);
		}
	}
	/**
	 * These are final int fields with constant initializers, so Java can use them as case labels
	 * in MyHandler.
	 */
	final int MsgId_loadGame = 0;
	final int MsgId_submitComment = 1;
	final int MsgId_submitLike = 2;
	final int MsgId_submitShare = 3;
	final int MsgId_loadGameRelation = 6;
	/**
	 * 加载游戏相关内容
	 */
	public void loadGameRelation(){
		Map<String, String> mapParms = new HashMap<String, String>();
		// Asks for up to 3 related items. The reply arrives as MsgId_loadGameRelation.
		SysApplication.httpHelper.getHtmlByThread(Href.getGameRelation(gameId,3), mapParms, true, "utf-8", handler, MsgId_loadGameRelation);	
	}
	public void submitComment(){
		
	}
	/**
	 * 提交收藏
	 */
	public void submitCollect(){
		// hasLike == 1 marks the game as already collected, so a repeat tap only shows a tip.
		if(gameItem != null && gameItem.hasLike == 1){
			showTip("已收藏");
			L.d(TAG, "已收藏了，请不要在点击");
		}else if(super.isLogin()){
			L.d(TAG, "gameId:"+gameId);
			// The button is disabled while the request is in flight so that repeat taps send
			// nothing. Every branch of the 10129 reply turns it back on.
			itemCollect.setClickable(false);
			SysApplication.httpHelper.getHtmlByThread(Href.getGameCollect(gameId), null,true,"utf-8",handler, 10129);
		}else{
			getActionCommon().showLoginTip(getResources().getString(R.string.login_show_tip_like));
		}
	}
	/**
	 * 提交点赞
	 */
	public void submitLike(){
		Map<String,String> mapParms = new HashMap<String, String>();
		mapParms.put("gameId",String.valueOf(gameId));
		SysApplication.httpHelper.getHtmlByThread(Href.getLikeUrl(), mapParms, true, "utf-8", handler, MsgId_submitLike);
	}
	class MyHandler extends Handler {
		public MyHandler() {}
		public MyHandler(Looper L) {
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			// Every reply carries its raw response text in obj. -11111111 is the fallback passed
			// to JSONUtils.getInt, and branches use it to tell an unparsable reply from a real
			// error code.
			String res = (String)msg.obj;
			switch (msg.what) {
				case MsgId_loadGame:
					L.d(TAG, "游戏内容【返回值】：==>" + msg.obj);
					int errcode = JSONUtils.getInt(res, "errcode", -11111111);
					if(errcode == 0){
						JSONObject dataObj = JSONUtils.getJSONObject(res, "result", null);
						// The store copy is replaced with the fresh result, keyed by the game's
						// own id. loadGameItemToView returns without changes if parsing gave null.
						gameItem = BaseData.get(dataObj,GameListData.class);
						loadGameItemToView();
						//新增数据库
						if(gameItem != null){
							SysApplication.getInstance().getGameDB().update(gameItem.id,gameItem);
						}
					}else{
						L.e(TAG, ErrcodeInfo.get(errcode));
						// The error is always logged, but the user sees a tip only when a real
						// errcode was parsed.
						if(errcode != -11111111)
							showTip(ErrcodeInfo.get(errcode));
					}
					break;
				case MsgId_submitComment:
				break;
				case MsgId_submitLike:
					break;
				//分享
				case MsgId_submitShare:
					if (res != null) {
						L.d("GameDetailActivity", "分享【返回值】：==>" + msg.obj);
					}
					errcode = JSONUtils.getInt(res, "errcode",-11111111);
					String msgTip = ErrcodeInfo.get(errcode);
					showTip(msgTip != null ? msgTip : errcode + "");
					break;
				//点击收藏
				case 10129:
					errcode = JSONUtils.getInt(res, "errcode",-11111111);
					if (res != null) {
						L.e("GameDetailActivity", "收藏【返回值】：==>" + res);
					}
					if(errcode == 0){
						if(gameItem != null)gameItem.hasLike = 1;
						itemCollect.setClickable(true);
					}else{
						// All three paths turn the button back on. Only codes other than -1 and
						// the fallback go to ErrcodeInfo.doResult.
						if(errcode == -1 || errcode == -11111111){
							itemCollect.setClickable(true);
						}else{
							itemCollect.setClickable(true);
							ErrcodeInfo.doResult(TAG, errcode);
						}
						
					}
					break;
				case MsgId_loadGameRelation:
					errcode = JSONUtils.getInt(res, "errcode", -11111111);
					if(errcode == 0){
						JSONArray array = JSONUtils.getJSONArray(res, "list", null);
						if(array != null){
							List<ImageUrlData> list = new ArrayList<ImageUrlData>();
							// Each entry needs pic, text and postId. An entry missing any of them
							// throws JSONException and is skipped, while the rest are kept.
							for(int i = 0; i < array.length(); i++){
								try {
									JSONObject obj = (JSONObject) array.get(i);
									String pic = obj.getString("pic");
									String text = obj.getString("text");
									int postId = obj.getInt("postId");
									ImageUrlData item = new ImageUrlData();
									item.url = Href.getImg100(pic);
									item.width = 1;
									item.height = 1;
									item.text = text;
									item.referId = postId;
									list.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The row is shown only if at least one entry parsed. Images load only
							// after loadAndAllotLayout has assigned their slots.
							if(list.size() > 0){
								imageLayout.loadAndAllotLayout(list);
								imageLayout.loadImageAfterAllotLayout();
								game_detail_refer_play.setVisibility(View.VISIBLE);
							}
						}else{
							L.d(TAG,"JSON数据解析为空");
						}
					}else{
						L.e("GameDetailActivity", ErrcodeInfo.get(errcode));
					}
					// The outer wrapper is hidden or shown on every relation reply, error or
					// success, based on how many items the layout holds.
					if(imageLayout.getSize() <= 0){
						findViewById(R.id.game_detail_refer_play_wrap).setVisibility(View.GONE);
					}else{
						findViewById(R.id.game_detail_refer_play_wrap).setVisibility(View.VISIBLE);
					}
			}
		}
	}
	void loadGameItemToView(){
		if(gameItem != null){
			
			game_detail_title_tv.setText(gameItem.title);
			title = gameItem.title;
			
			// The age line appears only for a valid range, with minAge at least 0 and maxAge
			// strictly greater. Otherwise the line is hidden, and subTtitle keeps any earlier
			// value.
			if(gameItem.minAge >= 0 && gameItem.maxAge > gameItem.minAge)
			{
				subTtitle = getAge(gameItem.minAge, gameItem.maxAge)+"    "+getTag(gameItem.tag);
				game_detail_time_tv.setText(subTtitle);
			}
			else
			{
				game_detail_time_tv.setVisibility(View.GONE);
			}
			
			// content is overwritten only when the game has a body, so a null body keeps the
			// previous text.
			if(gameItem.content != null)
				content = gameItem.content;
			
			if(!StringUtils.isBlankIncNull(gameItem.pic))
			{
				ViewGroup.LayoutParams mll = game_detail_scrollView_innerWrap.getLayoutParams();
				ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mll;
				game_detail_img.setVisibility(View.VISIBLE);
				game_detail_img.setBackgroundColor(Constant.getColors());
				// The header image width is the screen width minus the scroll wrapper's horizontal
				// margins.
				game_detail_img.setWillWidth(SysApplication.getInstance().getScreenWidth() - mp.rightMargin - mp.leftMargin);
				game_detail_img.setImage(Href.getImg(gameItem.pic), 1, false);
			}
			if(!StringUtils.isBlankIncNull(content))
			{
				content = getContentByReplace(gameItem.content);
				// Strips a trailing line break right before a paragraph close, so paragraphs do
				// not end with an extra blank line.
				content = content.replaceAll("<br/>\r\n</p>", "</p>");
				game_detail_content_wv.loadDataWithBaseURL("http://m.site.example/",
						content, "text/html", Href.encoding, null);
			}
		}
	}
	@Override
	public void onResume(){
		L.onResume(TAG);
		super.onResume();
		StatService.onResume(this);
		if(game_detail_content_wv != null)
			game_detail_content_wv.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if(game_detail_content_wv != null)
			game_detail_content_wv.onPause();
	};	
	/**
	 * 监听返回动作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.d(TAG, "onKeyDown");
		boolean result = false;
		// The back press is consumed here: the WebView is emptied, the activity finishes, and true
		// stops default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				//清空webview缓冲
				game_detail_content_wv.loadData("", "text/html; charset=UTF-8", null);
				result = true;
				finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void textViewClick(int id) {
		showTip("将跳转到个人主页（即将完成），ID:"+id);
	}

	@Override
	public void loadingTryNet() {
		loadingView.showLoading();
		//判断网络
		if(!SysApplication.httpHelper.checkConnection()) {
			Handler hand = new Handler();
			hand.postDelayed(new Runnable(){
				@Override
				public void run() {
					loadingView.showErrorNet();
				}}, 500);
		}else{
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
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, "返回值：onActivityResult:" + requestCode + "," + resultCode);
		switch (requestCode) {
			// This case has no break, so after login the write-note branch below also runs. That
			// branch acts only when resultCode is RESULT_OK.
			case 1020:
				if (resultCode == Activity.RESULT_OK)
				{
					submitCollect();
				} else
				{
					showTip("登录取消");
				}
				//继续执行写笔记返回的处理
			//写笔记返回监听句柄判断
			case 5001:
				L.d(TAG, "================request_result_writeNote=====================");
				if(resultCode == RESULT_OK){
					String imgUrl = data.getStringExtra("imgUrl");
					int id = data.getIntExtra("id", 0);
					L.d(TAG, "imgUrl:"+imgUrl);
					// Only the first of a comma-separated list of image paths is used. For
					// example, "a.jpg,b.jpg" becomes "a.jpg".
					if(imgUrl != null && imgUrl.contains(",")){
						String [] imgUrlS = imgUrl.split(",");
						imgUrl = imgUrlS[0];
					}
					if(imageLayout != null && imgUrl != null){
						//如果有图片
						ImageUrlData i = new ImageUrlData();
						i.url = Href.getImg100(imgUrl);
						i.width = 1;
						i.height = 1;
						i.referId = id;
						List<ImageUrlData> list = imageLayout.getList();
						if(list == null){
							list = new ArrayList<ImageUrlData>();
						}
						// The new note goes first and the list is cut to three. For example,
						// [a,b,c] becomes [n,a,b,c] and then [n,a,b].
						list.add(0, i);
						//页面最多显示三个照片只有
						if(list.size() > 3){
							list = list.subList(0,3);
						}
						imageLayout.reset();
						imageLayout.loadAndAllotLayout(list);
						imageLayout.loadImageAfterAllotLayout();
						game_detail_refer_play.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
		// Every result is passed to the share dialog's weibo handler, whatever its request code.
		if(shareDialog != null){
			if(shareDialog.weibo != null){
				shareDialog.weibo.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	@Override
	public String getShareTitle() {
		// A blank or whitespace-only title falls back to the default share title.
		return title != null && !title.trim().equals("") ? title : "分享一篇亲子游戏教程";
	}
	@Override
	public String getWBShareContent() {
		return getShareContent();
	}
	@Override
	public String getShareContent() {
		// subTtitle holds the age and tag line from loadGameItemToView. It stays null when no
		// valid age range was ever shown.
		return !StringUtils.isBlankIncNull(subTtitle) ? subTtitle : "来吧，一起加入童乐坊！告诉您什么是宝宝的最爱,怎么和孩子一起玩、一起成长！";
	}
	@Override
	public Bitmap getShareBitmap() {
		// The game's icon is used only if it is already in the file cache. A failed read or a null
		// bitmap falls back to the dialog's default image.
		if(gameItem != null && gameItem.picIcon != null && SysApplication.fileHelper.isCached(Href.getImg(gameItem.picIcon)))
		{
			try {
				Bitmap bitmap = SysApplication.fileHelper.getBitmap(Href.getImg(gameItem.picIcon));
				if(bitmap != null)return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return shareDialog.getDefaultBitmap();
	}
	@Override
	public String getShareImgUrl() {
		if(gameItem != null && !StringUtils.isBlankIncNull(gameItem.picIcon)){
			return Href.getImg(gameItem.picIcon);
		}else{
			return shareDialog.getDefaultImgUrl();
		}
	}
	@Override
	public String getShareLinkUrl() {
		// Before any game data loads, the share link is a fixed default address.
		return gameItem != null ? Href.getGameShareUrl(gameItem.id) : "http://m.share.example/";
	}
	String subTtitle;
	/**
	 * 适用年龄 
	 */
	public String getAge(int minMonth,int maxMonth){
		// Ages are stored in months. Both ends are shown in years only when both divide by 12: 24
		// and 48 give "2-4岁", while 18 and 36 give "18-36月".
		if(minMonth%12 == 0 && maxMonth%12 == 0){
			return "适用年龄: "+(minMonth/12)+"-"+(maxMonth/12)+"岁";
		}else{
			return "适用年龄: "+minMonth+"-"+maxMonth+"月";
		}
	
	}
	/**
	 * 多个标签
	 */
	public String getTag(String tagStr){
		String tag = "";
		if(StringUtils.isBlankIncNull(tagStr)){
			tag = "" ;
		}else{
			// Full-width commas become " , " and one leading and one trailing comma are removed.
			// For example, "，益智，动手，" becomes "益智 , 动手", with the "作用: " prefix added.
			tagStr=tagStr.trim().replaceAll("，", " , ").trim();
			if(tagStr.startsWith(",")) tagStr=tagStr.substring(1, tagStr.length()).trim();
			if(tagStr.endsWith(",")) tagStr=tagStr.substring(0, tagStr.length()-1).trim();
			tag = "作用: "+tagStr;
		}
		return tag;
	}
}
