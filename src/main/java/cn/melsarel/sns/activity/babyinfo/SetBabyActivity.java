/*
 * Shows the signed-in user's account screen: a head image brought in by an animated transition,
 * the nickname, and a grid of baby cards fetched from the server. The launching intent's extras
 * "headImgLocal", "headImgSize" and "come" drive the transition; when it ends, the real head image
 * loads and getBabyAll requests the list. HttpHandler parses the reply into babyInfoList and gives
 * it to commonViewGroup, which calls itemViewListener to build each card. The add button and each
 * card open BabyInfoActivity with request code 120, and a RESULT_OK return clears the grid and
 * fetches again.
 */
package cn.melsarel.sns.activity.babyinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionHeadImgAnimDialog;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowPopMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.login.ActionLoginWB;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.me.MyFragment;
import cn.melsarel.sns.activity.settting.SettingMyAccountActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.BabyInfo;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.ImpressionDate;
import cn.melsarel.sns.module.imagesbrowserz.activity.ImgData;
import cn.melsarel.sns.receiver.CommonReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.viewgroup.BabyImpressionViewGroup;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 类描述：宝宝信息
 */
public class SetBabyActivity extends BaseActivity {
	private String TAG = "SetBabyActivity"; 
	private int densityDpi;
	private LinearLayout rootLinear;
	private ActionInitHeadMenu head;
	private RemoteImageView headImg;
	private TextView nameText;
	private CommonViewGroup commonViewGroup;
	/**
	 * Request parameters reused across list requests; only the access token is written, and it is
	 * refreshed on each call.
	 */
	private Map<String, String> dateMap;
	private HttpHandler httpHandler;
	/**
	 * Set by HttpHandler and read by the card click listener, which indexes it by grid position,
	 * so card order must match list order.
	 */
	private List<BabyInfo> babyInfoList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_my_baby);
		densityDpi = mSysApplication.getDensityDpiInt();
		// Sizes in this class are mostly dp counts multiplied by densityDpi; here 10*densityDpi is
		// the last value passed to the grid.
		commonViewGroup = new CommonViewGroup(this, 1, mSysApplication.getScreenWidth(), mSysApplication.getScreenHeight(), 10*densityDpi);
		rootLinear = (LinearLayout)findViewById(R.id.setting_baby_root);
		LinearLayout.LayoutParams babyImpreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 30 bottom margin is raw pixels, not scaled by densityDpi like most other sizes here.
		babyImpreParams.setMargins(0, 0, 0, 30);
		rootLinear.addView(commonViewGroup, babyImpreParams);
		commonViewGroup.setItemViewListener(itemViewListener);
		findViewById(R.id.setting_baby_img_add_baby).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent its = new Intent();
				its.setClass(SetBabyActivity.this, BabyInfoActivity.class);
				// Code 120 is shared with the card click, so adding and editing a baby both end in
				// the same refresh in onActivityResult.
				startActivityForResult(its, 120);
			}
		});
		init();
	}
	private void getBabyAll() {
		if(dateMap == null){
			dateMap = new HashMap<String, String>();
		}
		dateMap.put("access_token", Href.getAccessToken());
		// handleMessage never checks msg.what, so the trailing 1 plays no part in how the reply is
		// handled.
		SysApplication.httpHelper.getHtmlByThread(Href.getBabyList(), dateMap, true, "utf-8", getHandler(), 1);
	
	}
	/**
	 * Created lazily once; the no-argument Handler constructor binds to the calling thread's
	 * Looper, so the first call must come from a thread that has one, such as the UI thread.
	 */
	public HttpHandler getHandler() {
		if (httpHandler == null) {
			httpHandler = new HttpHandler();
		}
		return httpHandler;
	}
	private void init(){
		// 标题
		head = new ActionInitHeadMenu(this, "账号信息").setMentuLeft("", R.drawable.select_title_drawable_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetBabyActivity.this.finish();
			}
		}).setMentuRight(R.drawable.select_my_organ_detial_menu_set, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String t[] = new String[]{"切换用户","账户退出"};
				new ActionShowPopMenu(context).setListString(t, new int[]{R.drawable.icon_rightbtn_relogin,R.drawable.icon_rightbtn_logout}).setListener(new ActionShowPopMenu.PopMenuListener() {
					@Override
					public void click(int position) {
						// Both entries revoke the Sina authorization and log out of the app before
						// finishing; only "switch user" then opens LoginActivity.
						if(position == 0){// 切换用户
							logoutSina();// 新浪解除授权
							((SysApplication) context.getApplicationContext()).logout();
							finish();
							Intent its = new Intent();
							its.setClass(context, LoginActivity.class);
							startActivityForResult(its, 1020);
						}else if(position == 1){// 账号退出
							logoutSina();
							((SysApplication) context.getApplicationContext()).logout();
							finish();
						}
						// Sent for whichever position is clicked, after either branch has run.
						CommonReceiver.sendBroadcastForLogout(context);
					}
				}).show(head.getMenuRight(), 0, 2);
			}
		});
		
		headImg = (RemoteImageView)findViewById(R.id.setting_baby_img_head);
		final ImageView img = (ImageView)findViewById(R.id.setting_head_img_copy);
		View.OnClickListener headClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SetBabyActivity.this, SettingMyAccountActivity.class), 1070);
			}
		};
		headImg.setOnClickListener(headClickListener);
		nameText  = (TextView)findViewById(R.id.setting_baby_text_name);
		nameText.setText(mSysApplication.getMy(false).nickName);
		nameText.setOnClickListener(headClickListener);
		
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		int[] local = getIntent().getExtras().getIntArray("headImgLocal");
		int headImgW = getIntent().getExtras().getInt("headImgSize");
		int screenW = mSysApplication.getScreenWidth();
		int de = mSysApplication.getDensityDpiInt();
		View titleView = findViewById(R.id.linearLayout1);
		// Measuring with 0 specs (UNSPECIFIED) gives the title bar's natural height before layout,
		// used for targetTop below.
		titleView.measure(0, 0);
		ImgData data = new ImgData();
		data.imgPath = Href.getHeadImg(mSysApplication.getMyUserId());
		ImageLoader.getInstance().displayImage(data.imgPath, img, UilConfig.builerForHeadImg.displayer(new RoundedBitmapDisplayer(headImgW))
				.build());
		
		
		
		data.cropW = headImgW;
		// The target is 78 dp wide and centered horizontally, one pixel left of center: with
		// screenW 1080 and de 3, targetW is 234 and targetLeft is (1080-234)/2-1 = 422.
		data.targetW = 78*mSysApplication.getDensityDpiInt();
		data.lef = local[0];
		// The passed y is reduced by the status bar height so start and target share the same
		// vertical origin.
		data.top = local[1]-mSysApplication.getStatusHeight(SetBabyActivity.this);
		data.targetLeft = (screenW-data.targetW)/2-1;
		data.targetTop = titleView.getMeasuredHeight()+50*de;
		ActionHeadImgAnimDialog actionHeadImgAnimDialog = new ActionHeadImgAnimDialog(this, img);
		actionHeadImgAnimDialog.setRootView(findViewById(R.id.setting_baby_content_container));
		// Value 6 makes MyFragment hide its own head image while the copy animates and show it
		// again when the animation ends.
		final int come = getIntent().getExtras().getInt("come");
		actionHeadImgAnimDialog.setOnAnimListener(new ActionHeadImgAnimDialog.OnAnimListener() {
			@Override
			public void setOnAnimStart() {
				findViewById(R.id.setting_baby_img_head_bg).setVisibility(View.INVISIBLE);
				switch (come) {
				case 6:
					MyFragment.headimgHandler.sendEmptyMessage(Constant.handler_msg_hidenHeadImg);
					break;
				}
			}
			@Override
			public void setOnAnimEnd() {
				// The background is hidden at animation start and fades in over 800 ms once the
				// copy reaches its place.
				findViewById(R.id.setting_baby_img_head_bg).setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(800);
				findViewById(R.id.setting_baby_img_head_bg).startAnimation(alphaAnimation);
				// Loads the real head image with 80 dp rounding; every outcome except start clears
				// any animation left on the copy image.
				ImageLoader.getInstance().displayImage(Href.getHeadImg(mSysApplication.getMyUserId()), headImg, UilConfig.builerForHeadImg.displayer(new RoundedBitmapDisplayer(mSysApplication.getDensityDpiInt()*80)).build(),new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if(img != null){
							img.clearAnimation();
						}
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(img != null){
							img.clearAnimation();
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if(img != null){
							img.clearAnimation();
						}
					}
				});
				// The first list request waits for the animation end, so the list stays empty
				// until this callback fires.
				getBabyAll();
				switch (come) {
				case 6:
					MyFragment.headimgHandler.sendEmptyMessage(Constant.handler_msg_showHeadImg);
					break;
				}
			}
		});
		actionHeadImgAnimDialog.setData(data);
	}
	private void logoutSina() {
		ActionLoginWB actionLoginWB = new ActionLoginWB(SetBabyActivity.this, false);
		L.e(TAG, "解除新浪授权");
		actionLoginWB.startLogout();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 120:
			if(resultCode == RESULT_OK){
				// The grid is cleared before the new request; if the reply list is empty, the grid
				// stays empty.
				commonViewGroup.reset();
				getBabyAll();
			}
			break;
		case 1070:
			if(resultCode == RESULT_OK){
				// 加载用户头像
				UilConfig.builerForHeadImg.displayer(new RoundedBitmapDisplayer(mSysApplication.getDensityDpiInt()*80));
				ImageLoader.getInstance().displayImage(Href.getHeadImg(mSysApplication.getMyUserId()), headImg, UilConfig.builerForHeadImg.build());
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// StatService page tracking is started here and stopped in onPause.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	CommonViewGroup.ItemViewListener itemViewListener = new CommonViewGroup.ItemViewListener() {
		@Override
		public void itemViewClick(View itemView, int index) {
			// index is used as given, so it must fall within babyInfoList; an empty or missing
			// list shows a retry tip instead.
			if(babyInfoList!= null && babyInfoList.size() >0){
				Intent its = new Intent();
				its.putExtra("data", (Parcelable) babyInfoList.get(index));
				its.setClass(context, BabyInfoActivity.class);
				startActivityForResult(its, 120);
			}else{
				showTip("获取不到数据，请返回重试");
			}
		}
		@Override
		public View itemInitViewAndReturn(View itemView, Object data, int columnWidth, int dataSize, int itemIndex) {
			BabyInfo obj = (BabyInfo)data;
			LinearLayout layout = new LinearLayout(SetBabyActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout msgContainerLayout = new LinearLayout(SetBabyActivity.this);
			msgContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			// Converts 45 dp to pixels from display metrics, unlike the densityDpi products used
			// for the other sizes.
			int mWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
			final RemoteImageView imgView = new RemoteImageView(context, mWidth);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The default icon shows until, or instead of, the loaded avatar.
			imgView.setImageResource(R.drawable.icon_people_min2);
			ImageLoader.getInstance().displayImage("http://m.app.example/" + obj.headImageUrl, imgView, UilConfig.builerForHeadImg.build());
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(mWidth, mWidth);
			imgParams.gravity = Gravity.CENTER_VERTICAL;
			imgParams.setMargins(15*densityDpi, 10*densityDpi, 5*densityDpi, 10*densityDpi);
			msgContainerLayout.addView(imgView,imgParams);
			
			LinearLayout msgLayout = new LinearLayout(SetBabyActivity.this);
			msgLayout.setOrientation(LinearLayout.VERTICAL);
			
			TextView nameText = new TextView(SetBabyActivity.this);
			nameText.setText(obj.babyNickname);
			nameText.setTextColor(Color.BLACK);
			nameText.setTextSize(16);
			// The name width leaves room for the avatar and its margins; with a 1080 screen and
			// densityDpi 3 it is 1080-345 = 735 pixels.
			LinearLayout.LayoutParams nameTextParams = new LinearLayout.LayoutParams(mSysApplication.getScreenWidth() -  115*densityDpi, LinearLayout.LayoutParams.WRAP_CONTENT);
			msgLayout.addView(nameText,nameTextParams);
			
			TextView ageAndSexText = new TextView(SetBabyActivity.this);
			ageAndSexText.setTextColor(Color.parseColor("#a6a6a6"));
			ageAndSexText.setText(obj.babyBirthday+"  "+obj.getBabySex());
			LinearLayout.LayoutParams ageAndSexTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			ageAndSexTextParams.setMargins(0, 2*densityDpi, 0, 0);
			msgLayout.addView(ageAndSexText,ageAndSexTextParams);
			LinearLayout.LayoutParams msgLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			msgLinearParams.setMargins(6*densityDpi, 0, 0, 0);
			msgLinearParams.gravity = Gravity.CENTER_VERTICAL;
			msgContainerLayout.addView(msgLayout,msgLinearParams);

			// Card width is the screen width minus 20 * densityDpi, matching the impression block
			// width below.
			LinearLayout.LayoutParams msgContainerParams = new LinearLayout.LayoutParams(mSysApplication.getScreenWidth()-densityDpi*20, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(msgContainerLayout, msgContainerParams);
			layout.setBackgroundResource(R.drawable.shap_radius_3dp);
			
			// Impressions are a JSON array; a null or empty one produces a card with no tag block.
			if(obj.babyImpressions != null && obj.babyImpressions.length() >0){
				BabyImpressionViewGroup babyImpressionViewGroup = new BabyImpressionViewGroup(SetBabyActivity.this, 20 * densityDpi, getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_10dp), mSysApplication.getScreenWidth() - densityDpi * 20);
				babyImpressionViewGroup.setPad(10 * densityDpi, 10 * densityDpi);
				ArrayList<String> msgList = new ArrayList<String>();
				List<ImpressionDate> list = BaseData.getDateList(obj.babyImpressions, ImpressionDate.class);
				for (ImpressionDate data2 : list) {
					// Each tag reads as name and count, e.g. tagName "x" with num 3 gives "x(3)".
					msgList.add(data2.tagName+"("+data2.num+")");
				}
				babyImpressionViewGroup.initData(msgList);
				// Measuring here gives the height used to fix the tag block's layout height on the
				// next lines.
				babyImpressionViewGroup.measure(0, 0);;
				babyImpressionViewGroup.setBackgroundResource(R.drawable.shape_set_baby_item_impress_back);
				LinearLayout.LayoutParams ImpressionParams = new LinearLayout.LayoutParams(mSysApplication.getScreenWidth()-densityDpi*20, babyImpressionViewGroup.getMeasuredHeight());
				layout.addView(babyImpressionViewGroup,ImpressionParams);
				return layout;
			}
			return layout;
		}
		
		@Override
		public void itemInitWidth(View itemView, int columnWidth, int dataSize, int itemIndex) {
		}
	};
	
	/**
	 * Receives the raw response string for the baby-list request in msg.obj and runs on the Looper
	 * it was created on.
	 */
	class HttpHandler extends Handler {

		public HttpHandler() {
		}

		public HttpHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String res = (String) msg.obj;
			// -11111111 is the default used when errcode cannot be read, and it gets a generic
			// failure tip instead of a looked-up message.
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);
			if (errcode == 0) {
				L.d(TAG, "返回数据：" + res);
				// A missing "list" becomes an empty array, which leaves babyInfoList empty and the
				// grid unchanged.
				JSONArray array = JSONUtils.getJSONArray(res, "list", new JSONArray());
				babyInfoList = BabyInfo.getListWithImpress(array);
				if(babyInfoList != null && babyInfoList.size()>0){
					// Existing cards are removed before the new list is loaded, so a refresh does
					// not duplicate them.
					commonViewGroup.removeAllViews();
					commonViewGroup.loadList(babyInfoList);
				}
			} else {
				L.e(TAG, ErrcodeInfo.get(errcode));
				if (errcode != -11111111) {
					showTip(ErrcodeInfo.get(errcode));
				} else {
					showTip("操作失败，请重试");
				}
			}
		}

	}
}
