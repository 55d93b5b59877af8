/*
 * Shows the detail screen of an activity the user is linked to, as a four-page ViewPager (info,
 * comments, titbits, impressions) under a header whose right-hand menu depends on whether the user
 * joined or created it. onCreate reads the "comeFrom" extra. Modes 1 and 2 pass a full
 * OrganizeListData parcel plus a picture JSON string, modes 3 to 5 pass only an id, and
 * initViewPager builds every fragment from whichever source was filled. Cancelling or leaving
 * sends an HTTP request whose reply reaches HttpResponceHandler, which updates the local data, the
 * header, the info fragment, the list database and the list screen the user came from. Results
 * from started activities are forwarded to the fragments.
 */
package cn.melsarel.sns.activity.organizeDetial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowPopMenu;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.friend.InviteFriendActivity;
import cn.melsarel.sns.activity.login.ActionLoginBase;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.myOrganDetial.BabyListPressionFragment;
import cn.melsarel.sns.activity.myOrganDetial.OrganCommentFragment;
import cn.melsarel.sns.activity.myOrganDetial.OrganizeInfoFragment;
import cn.melsarel.sns.activity.myOrganDetial.TitbitsFragment;
import cn.melsarel.sns.activity.organize.MyOrganizetListActivity;
import cn.melsarel.sns.activity.organize.OrganizeListActivity;
import cn.melsarel.sns.activity.organizePublish.ModifyOrganizeMsgActivity;
import cn.melsarel.sns.activity.tab.TabFragmentPagerAdapter;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.HrefShare;
import cn.melsarel.sns.entity.vo.OrganizeListData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.fragment.XFragmentActivity;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *  我已经报名了的，也可以切过去评论
 *
 */
public class MyOrganizeDetialActivity extends  XFragmentActivity {
	 /**
	  * Tag for the debug and error log lines written by HttpResponceHandler.
	  */
	 private String TAG="MyOrganizeDetialActivity";
	 private ActionInitHeadMenu headMenu;
	 private ViewPager viewPager;
	 private TabFragmentPagerAdapter pagerAdapter;
	 private ArrayList<Fragment> fragmentsList;
	 /**
	  * Underline views under the tab labels, kept in the same order as fragmentsList so that index
	  * i marks page i.
	  */
	 private ArrayList<View> textsList ;
	 /**
	  * Page whose underline is currently visible; setIndex hides this one before the new page's
	  * underline is shown.
	  */
	 private int lastIndexPager=0;//上次的
	 private int curIndexPager=0;//当前
	 
	 private OrganizeInfoFragment organizeInfoFragment;//活动说明
	 private BabyListPressionFragment babyListPressionFragment;//宝宝印象
	 private TitbitsFragment titbitsFragment;//二手交易
	 private OrganCommentFragment organCommentFragment ;//活动评论
	 
	 
	 /**
	  * Filled only in modes 1 and 2, or later by updateView; it stays null in the id-only modes
	  * until then.
	  */
	 public OrganizeListData organizeListData;
	 
	 private JSONArray activityPics;// 活动图片
	 /**
	  * -1 means no id was passed, which makes initViewPager build the fragments from
	  * organizeListData instead.
	  */
	 private int activityId=-1;//活动ID
	 private ActionShowShareLayout shareDialog;//分享dialog
	 
	 /**
	  * What codes given to getHtmlByThread so that the shared handler can tell the two replies
	  * apart.
	  */
	 private final int handler_cancleOrganize=2;//取消活动
	 private final int handler_exitOrganize=3;//退出活动
	 
	 /**
	  * Launch mode; besides choosing the extras to read, 1 and 2 decide which list screen is told
	  * to refresh after a cancel or leave.
	  */
	 private int comeFrom=-1;//从哪里进入
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_my_act_detial);
	  // A missing extra gives -1, which falls to the default branch and fills neither data source.
	  comeFrom=getIntent().getIntExtra("comeFrom", -1);
	     headMenu=new ActionInitHeadMenu(this, "活动详情")
	     .setMentuLeft(R.drawable.select_title_drawable_left, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}); 
	     
	     switch (comeFrom) {
		case 1:
			 // The parcel is stored under the key "date".
			 organizeListData=getIntent().getParcelableExtra("date");
			 try {
			    // If the JSON is malformed, the exception is only printed and activityPics stays
			    // null when it is handed to the info fragment.
			    activityPics=new JSONArray(getIntent().getExtras().getString("activityPics"));
			 } catch (JSONException e) {
				e.printStackTrace();
			 }
			break;
		case 2:
			organizeListData=getIntent().getParcelableExtra("date");
			 try {
			    activityPics=new JSONArray(getIntent().getExtras().getString("activityPics"));
			 } catch (JSONException e) {
				e.printStackTrace();
			 }
			break;
		case 3:
			// Modes 3 to 5 carry only the id, so organizeListData stays null and no right-hand
			// menu is set here.
			activityId=getIntent().getExtras().getInt("activityId",-1);
			break;
		case 4:
			activityId=getIntent().getExtras().getInt("activityId",-1);
			break;
		case 5:
			activityId=getIntent().getExtras().getInt("activityId",-1);
			break;
		default:
			break;
		}
	     
	     // Only the parcel modes can build the header menu now; the id modes depend on a later
	     // updateView call.
	     if (organizeListData!=null) {
	    	 setTitleLeftMenu();
	    }

	  viewPager=(ViewPager) findViewById(R.id.my_organ_detial_viewpager);
	 
	  // viewPager must be assigned before initViewPager sets its adapter and listener.
	  initViewPager();
	 }
	 /**
	  * 根据条件设置右边按钮
	  */
	 public void setTitleLeftMenu(){
		 //判断本人是否已经报名了
		 if (organizeListData.status==Constant.ORGAN_STATUS_NORMAL&&organizeListData.hasJoin==Constant.ORGAN_HASJOIN) {
			 headMenu.setMentuRight("", R.drawable.select_my_organ_detial_menu_set
					 , new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 
							 //如果是自己的活动，有如下选择，否则是只有分享和取消报名
							 if (organizeListData.createUser==SysApplication.getInstance().getMyUserId()) {
								 String []t={"分享活动","编辑活动","取消活动"};
								 new ActionShowPopMenu(MyOrganizeDetialActivity.this)
								 .setListString(t, null)
								 .setListener(new ActionShowPopMenu.PopMenuListener() {
									public void click(int position) {
										if (position==0) { //分享
											setShareEvent();
										 }  else if (position==1) { //编辑
											 Intent intent=new Intent(MyOrganizeDetialActivity.this,ModifyOrganizeMsgActivity.class);
											 intent.putExtra("comeFrom","OrganizeDetialActivity");
											 intent.putExtra("modifyOrganize",organizeListData);
											 intent.putExtra("pics",organizeListData.activityPics.toString());
											 // The edit screen's result comes back with code 1060
											 // and is forwarded to the info and comment fragments
											 // in onActivityResult.
											 startActivityForResult(intent, 1060);
										 } else if (position==2) { //取消活动
											 AlertDialog.Builder builder = new AlertDialog.Builder(MyOrganizeDetialActivity.this)
											 .setTitle("取消活动")
											 .setMessage("您是否要取消该活动")
											 .setNegativeButton("取消",
											 new DialogInterface.OnClickListener() {
												 	public void onClick(DialogInterface dialog, int which) {
												 		dialog.dismiss();
												 	}
											 })
											 .setPositiveButton("确定",
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
														// Builds the cancel request from the access token
														// and the activity id; handler_cancleOrganize routes
														// the reply to the cancel branch of the handler.
														Map<String, String> mapParams = new HashMap<String, String>();
														mapParams.put("access_token",Href.getAccessToken());
														mapParams.put("activityId",organizeListData.activityId+"");
														SysApplication.httpHelper.getHtmlByThread(Href.getCancleOrganize(),mapParams, true, "utf-8", new HttpResponceHandler(), handler_cancleOrganize);
														dialog.dismiss();
													}
												});
											 builder.create().show();
			                            										
										 }
										 
									}
								}).show(headMenu.getMenuRight(), 0, 0);
							 }else {
								 String []t={"分享活动","取消报名"};
								 new ActionShowPopMenu(MyOrganizeDetialActivity.this)
								 .setListString(t, null)
								 .setListener(new ActionShowPopMenu.PopMenuListener() {
									public void click(int position) {
										 if (position==0) {//分享
											 setShareEvent();
										 } else if (position==1) { //退出
											 // Leaving uses the same endpoint as cancelling, but
											 // with handler_exitOrganize, so the handler applies
											 // the member-side updates.
											 exitOrgan();
										 }
									 }
								}).show(headMenu.getMenuRight(), 0, 0);
							}

						}
					}); 
		}else {
			headMenu.setMentuRight("分享",-1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 setShareEvent();
				 }
			});
		}
	 }
	 /**
	  * 取消报名的活动
	  */
	 public void exitOrgan() {
		 // Reads organizeListData.activityId; this is reached only from the menu, which is built
		 // only when that data is present.
		 Map<String, String> mapParams = new HashMap<String, String>();
		 mapParams.put("access_token",
				 Href.getAccessToken());
		 mapParams.put("activityId",organizeListData.activityId+"");
		 SysApplication.httpHelper.getHtmlByThread(Href.getCancleOrganize(),
				 mapParams, true, "utf-8", new HttpResponceHandler(),handler_exitOrganize);
	 }
	 /**
	  * 分享活动
	  */
	 ActionShowShareLayout.shareForOrganListener forOrganListener=new ActionShowShareLayout.shareForOrganListener() {
		
		@Override
		public void setInvite() {
			// Inviting needs a logged-in user. Without one, the login screen opens with request
			// code 1020, and its return reloads the info page.
			if (SysApplication.getInstance().getMy(false) != null) {//已登录
				 //进入邀请的页面
				 if(organizeListData!=null){
					 Intent intent=new Intent(MyOrganizeDetialActivity.this,InviteFriendActivity.class);
					 intent.putExtra("activityId",organizeListData.activityId);
					 startActivity(intent);
				 }
				
			}else{
				Intent its = new Intent();
				its.setClass(MyOrganizeDetialActivity.this,
						LoginActivity.class);
				its.putExtra("showTip", getResources().getString(R.string.login_show_tip_share_organ));
				startActivityForResult(its, 1020);
			}
			
		}
	};
	/**
	 * Supplies the share dialog's texts and images; each getter falls back to a fixed default when
	 * organizeListData is null, so id-only screens share generic content.
	 */
	ActionShowShareLayout.ShareData shareData= new ActionShowShareLayout.ShareData() {
		
		@Override
		public String getWBShareContent() {
			return getShareContent();
		}
		
		@Override
		public String getShareTitle() {
			if (organizeListData!=null&&StringUtils.isNoBlank(organizeListData.activityTitle)) {
				return "邀您一起："+organizeListData.activityTitle;
			}
			return getResources().getString(R.string.app_name);
		}
		
		
		@Override
		public String getShareLinkUrl() {
			if (organizeListData!=null) {
				return HrefShare.getShareForActivity(organizeListData.activityId);
			}
			return "http://kidsplay.example";
		}
		
		@Override
		public String getShareImgUrl() {
			if (organizeListData!=null) {
				// The image URL is the fixed site prefix followed by the activity's themeImg path.
				return "http://m.kidsplay.example/"+organizeListData.themeImg;
			}
			// shareDialog is assigned in setShareEvent before this data object is attached to it.
			return shareDialog.getDefaultImgUrl();
		}
		
		@Override
		public String getShareContent() {
			if (organizeListData!=null&&StringUtils.isNoBlank(organizeListData.activityInfo)) {
				return organizeListData.activityInfo;
			}
			return "陪孩子玩吧，趁我们未老，他们还小！";
		}
		@Override
		public Bitmap getShareBitmap() {
			Bitmap sharebitmap =  null ; 
			//解析bitmap
	    	if (organizeListData!=null
	    			&&StringUtils.isNoBlank(organizeListData.themeImg)
	    			&&SysApplication.fileHelper.isCached(Href.getImg(organizeListData.themeImg))) {
				try {
					sharebitmap = PhotoUtil.getImageThumbnail(SysApplication.fileHelper.getLocalPath(Href.getImg(organizeListData.themeImg)), 100,100);
					if(sharebitmap==null) {
						sharebitmap = shareDialog.getDefaultBitmap();
					}
				} catch (Exception e) {
					sharebitmap = shareDialog.getDefaultBitmap();
					e.printStackTrace();
				}
			}else{
				sharebitmap = shareDialog.getDefaultBitmap();
			}
			return sharebitmap ; 
		}
	};
	private ActionLoginBase.AfterShareSuccessListener afterShareSuccessListener=new ActionLoginBase.AfterShareSuccessListener() {
		
		@Override
		public void setAfterShareSuccess(int method) {
				// After a successful share, reports relation type "2", the share method and the
				// activity id through setShare.
				Map<String, String> map = new HashMap<String, String>();
				map.put("relationType", "2");
				map.put("shareType", method+"");
				// This uses the id of the loaded activity data when present, otherwise the
				// activityId field.
				map.put("relationId", (organizeListData != null ? organizeListData.activityId : activityId) + "");
				setShare(map);
		}
		
		@Override
		public void getShareNum(int shareScores) {
		}
	};
	/**
	 * 分享活动
	 */
	 private void setShareEvent(){
		 // The dialog is created once and reused. Only a sina login type marks it as Weibo, and a
		 // null login type leaves the flag false.
		 if (shareDialog==null) {
			 boolean isSinaWeiBo=false;
			 EnumType.RegisterMethod mothod=SysApplication.storageManage.getLoginType(this);
			 if (mothod!=null) {
				 switch (mothod) {
				 case sina:
					 isSinaWeiBo=true;
					 break;
				 default://不是微博登录
					 isSinaWeiBo=false;
					 break;
				 }
			 }	
			 shareDialog = new ActionShowShareLayout(this, isSinaWeiBo);
				shareDialog.setForOrgan();
				shareDialog.setShareForOrganListener(forOrganListener);
				shareDialog.setAfterShareSuccessListener(afterShareSuccessListener);
				shareDialog.setShareData(shareData);
			 
		 }
		 shareDialog.show();
		 // Records a statistics event each time the dialog is shown, even when the dialog is being
		 // reused.
		 StatService.onEvent(this, "10002", "调用分享--活动详情", 1);
	 }
	 
	 /**
	  * 初始化viewpager
	  */
	 private void initViewPager(){
		 // The underline order must match the fragment order added below: info, comment, titbits,
		 // impressions.
		 textsList =new ArrayList<View>();
		 textsList.add(findViewById(R.id.my_act_detial_menu_info_bottom));
		 textsList.add(findViewById(R.id.my_act_detial_menu_comment_bottom));
		 textsList.add(findViewById(R.id.my_act_detial_menu_titbits_bottom));
		 textsList.add(findViewById(R.id.my_act_detial_menu_impress_bottom));
		 
		 fragmentsList=new ArrayList<Fragment>();
		 // With no id, every fragment is built from the parcel, so organizeListData must be
		 // non-null here.
		 if (activityId==-1) {
			 organizeInfoFragment=new OrganizeInfoFragment(organizeListData,activityPics);
			 babyListPressionFragment=new BabyListPressionFragment(organizeListData.activityId);
			 titbitsFragment=new TitbitsFragment(organizeListData.activityId);
			 organCommentFragment=new OrganCommentFragment(organizeListData.activityId);
		 } else {
			 organizeInfoFragment=new OrganizeInfoFragment(activityId);
			 babyListPressionFragment=new BabyListPressionFragment(activityId);
			 titbitsFragment=new TitbitsFragment(activityId);
			 organCommentFragment=new OrganCommentFragment(activityId);
		}
		 
		 //获取菜单的高度
		 View linearLayoutView=findViewById(R.id.linearLayout1);
		 // Views are not yet laid out during onCreate, so measure(0,0) (an unspecified spec) is
		 // run to obtain a height when none is known yet.
		 if (linearLayoutView.getMeasuredHeight()==0) {
				linearLayoutView.measure(0, 0);
		 }
		 View menuLinearView=findViewById(R.id.my_act_detial_menu_linear);
		 if (menuLinearView.getMeasuredHeight()==0) {
				menuLinearView.measure(0, 0);
		 }
		 // The comment fragment gets the combined height of the header area and the tab menu, the
		 // space taken above its input.
		 organCommentFragment.setOtherViewHForInput(menuLinearView.getMeasuredHeight()+linearLayoutView.getMeasuredHeight());
		 
		 fragmentsList.add(organizeInfoFragment);
		 fragmentsList.add(organCommentFragment);
		 fragmentsList.add(titbitsFragment);
		 fragmentsList.add(babyListPressionFragment);
		 
		 pagerAdapter=new TabFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
		 viewPager.setAdapter(pagerAdapter);
		 viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Hides the previous page's underline, shows the new one, then records the new page as
			// last; the order matters because setIndex reads lastIndexPager.
			public void onPageSelected(int arg0) {
				  curIndexPager=arg0;
				  setIndex();
				  textsList.get(curIndexPager).setVisibility(View.VISIBLE);
				  lastIndexPager=arg0;
			 }
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		 });
		 // Mode 3 with kind "titbits" opens directly on the titbits page without animation;
		 // lastIndexPager is 0 so that the listener hides the info underline.
		 if (activityId!=-1&&comeFrom==3&&getIntent().getExtras().getString("kind")!=null&&getIntent().getExtras().getString("kind").equals("titbits")) {
			lastIndexPager=0;
			viewPager.setCurrentItem(2,false);
		 }
	 }

	 /**
	  *  点击事件
	  */
	 public void setting(View v) {
		 	// Tab clicks switch pages only when the tab differs from the last page, and the page
		 	// listener then moves the underline.
		 	switch (v.getId()) {
		 		case R.id.my_act_detial_menu_info:
		 			if (lastIndexPager!=0) viewPager.setCurrentItem(0,true);
		 			break;
		 		case R.id.my_act_detial_menu_comment:
		 			if (lastIndexPager!=1) viewPager.setCurrentItem(1,true);
		 			break;
		 		case R.id.my_act_detial_menu_titbits:
		 			if (lastIndexPager!=2) viewPager.setCurrentItem(2,true);
		 			break;
		 		case R.id.my_act_detial_menu_impress:
		 			if (lastIndexPager!=3) viewPager.setCurrentItem(3,true);
		 			break;
		 	}
	 }
	 @Override
	protected void onResume() {
		super.onResume();
		 // Statistics resume and pause calls are paired with the activity lifecycle.
		 StatService.onResume(this);
	 }
	 @Override
	 protected void onPause() {
		 super.onPause();
		 StatService.onPause(this);
	 }
	 /**
	  * 隐藏上次的菜单下标
	  */
	 private void setIndex(){
		 // Must run before lastIndexPager is overwritten, otherwise the old underline stays
		 // visible.
		 textsList.get(lastIndexPager).setVisibility(View.INVISIBLE);
	 }
	 
	 
	 /**
	  * 处理取消活动和退出活动的返回结果，更新相应的视图，
	  * 有：活动基本信息fragment，是否已经报名，活动的状态，
	  * 菜单的清除
	  */
	 class HttpResponceHandler extends Handler {

		 public HttpResponceHandler() {}

		 public HttpResponceHandler(Looper looper) { super(looper); }

		 @Override
		 public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		  // msg.obj holds the response text; a missing errcode reads as the sentinel -11111111.
		  String res = (String) msg.obj;
		  switch (msg.what) {
		  	case handler_exitOrganize://退出活动
			    int errcode3 = JSONUtils.getInt(res, "errcode", -11111111);
				L.d(TAG, "退出活动:返回数据：" + res);
				if (errcode3 == 0) {
					 SysApplication.getInstance().showTip("退出成功");
					 
					 // Tells the list screen that launched this one to reload with message 1063,
					 // creating its static handler first if it is null.
					 if (comeFrom==1) {
						if(MyOrganizetListActivity.resetDataHandler == null)
						 	MyOrganizetListActivity.resetDataHandler = new MyOrganizetListActivity.ResetDataHandler();
						MyOrganizetListActivity.resetDataHandler.sendEmptyMessage(1063);
					 } else if (comeFrom==2) {
						 if(OrganizeListActivity.resetDataHandler == null)
							 	OrganizeListActivity.resetDataHandler = new OrganizeListActivity.ResetDataHandler();
						 	OrganizeListActivity.resetDataHandler.sendEmptyMessage(1063);
					 }
					
					 if (organizeInfoFragment!=null) {
						 organizeInfoFragment.regetData();
					 }
					 
					  if (organizeListData!=null) {
						  // hasJoin 0 marks the user as no longer joined.
						  organizeListData.hasJoin=0;//已不再报名该活动
					  }
					  // Removes the right-hand menu, then updates the info fragment and deletes
					  // this activity's row for the current user from My_Organize_List.
					  headMenu.setMentuRightNone();
					  if (organizeInfoFragment!=null) {
						  organizeInfoFragment.updateOrganExit();
					  }
					  //清除数据库数据
					  SysApplication.getInstance().getOrganizeListDb().delete("My_Organize_List", organizeListData.activityId,SysApplication.getInstance().getMyUserId());
				 } else {
					 L.e(TAG, ErrcodeInfo.get(errcode3));
						// The sentinel means the reply had no errcode, which shows a generic retry
						// tip; any other code shows its mapped message.
						if (errcode3 != -11111111) {
							SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode3));
						}else{
							SysApplication.getInstance().showTip("操作失败，请重试");
						}
				 }
				 break;
		  		case handler_cancleOrganize://取消活动
					int errcode2 = JSONUtils.getInt(res, "errcode", -11111111);
					L.d(TAG, "活动取消:返回数据：" + res);
					if (errcode2 == 0) {
						 SysApplication.getInstance().showTip("取消操作成功");
						  // Marks the data with status 2, removes the menu, updates the info
						  // fragment, and then deletes the activity from both local tables.
						  if (organizeListData!=null) organizeListData.status=2;
						  headMenu.setMentuRightNone();
						  if (organizeInfoFragment!=null) {
							  organizeInfoFragment.updateOrganCancle();
						  }
						  //清除发布活动的数据库
						  SysApplication.getInstance().getOrganizeListDb().delete("My_Organize_List", organizeListData.activityId,SysApplication.getInstance().getMyUserId());
						  // Organize_List rows are deleted with user id -1, whereas
						  // My_Organize_List uses the current user's id.
						  SysApplication.getInstance().getOrganizeListDb().delete("Organize_List", organizeListData.activityId,-1);
						  if (comeFrom==1) {
							 if(MyOrganizetListActivity.resetDataHandler == null)
							 	MyOrganizetListActivity.resetDataHandler = new MyOrganizetListActivity.ResetDataHandler();
							 MyOrganizetListActivity.resetDataHandler.sendEmptyMessage(1063);
						  } else if (comeFrom==2) {
							 if(OrganizeListActivity.resetDataHandler == null)
							 	OrganizeListActivity.resetDataHandler = new OrganizeListActivity.ResetDataHandler();
							 OrganizeListActivity.resetDataHandler.sendEmptyMessage(1063);
						  }
					} else {
						L.e(TAG, ErrcodeInfo.get(errcode2));
						if (errcode2 != -11111111) {
							SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode2));
						}else{
							SysApplication.getInstance().showTip("操作失败，请重试");
						}
					}
				    break;
		  }
	 }
	}
	 /**
	  * 修改发布的活动信息
	  * @param data
	  */
	 public void updateView(OrganizeListData data){
		 
		 // Replaces the shown data, refreshes the info fragment's bottom menu and rebuilds the
		 // header menu; activityCosts is truncated to int by the cast.
		 organizeListData=data;
		 if (organizeInfoFragment!=null) {
			 organizeInfoFragment.updateBottomMenuView(data.status,data.hasJoin,(int)data.activityCosts);
		 }
		 setTitleLeftMenu();
		 
	 }
	 
	 /**
	  * 活动说明的视图的更新
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the info and comment fragments; titbits receives only code 1019.
		if (organizeInfoFragment!=null) 	organizeInfoFragment.onActivityResult(requestCode, resultCode, data);
		if (organCommentFragment!=null) 	organCommentFragment.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case  1019://二手交易评论图片
				if (titbitsFragment!=null) titbitsFragment.onActivityResult(requestCode, resultCode, data);
				break;
			case  1020://'登录分享'
				L.d(TAG, "登录成功");
				// On return from login (1020), the info page is reloaded only when the user is now
				// logged in and the screen was built from a parcel.
				if (SysApplication.getInstance().getMy(false) != null && activityId == -1) {
					 if (organizeInfoFragment!=null) organizeInfoFragment.regetData();
				}
				break;
		}
	 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the comment page the back key goes to the fragment first, and if it returns true the
		// activity is not closed.
		if (keyCode == KeyEvent.KEYCODE_BACK && viewPager.getCurrentItem() == 1) {
			if (organCommentFragment != null) {
				if (organCommentFragment.onKeyDown(keyCode, event)) {
					return true;
				}
				
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
