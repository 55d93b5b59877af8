/*
 * Shows a parent's plan screen: a banner with a usage summary, a ranking gauge and five
 * proportional bars, above a paged, pull-to-refresh list of game tutorials. The statistics are
 * fetched once, when the window first gains focus and the bar container has a measured width.
 * HttpHandler parses the reply into artValueData, and setMsgText then drives startMatching and
 * startProgress. The list runs through the SyncPagerData methods: startLoadData chooses cached
 * rows, a network sync or a no-data state, and GetDateHandler receives the sync results. curPage,
 * curPageIsLastPage, isLoaddingMoreData and dateList are shared between those steps, the scroll
 * listeners and the row click handler.
 */
package cn.melsarel.sns.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.friend.ActionPullCommonViewGroup;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.playlist.XScrollView;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.HrefShare;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.ArtValueData;
import cn.melsarel.sns.entity.vo.BannerData;
import cn.melsarel.sns.entity.vo.GameCategoryData;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshScrollView;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyPlanActivity extends BaseActivity implements SyncPagerData{
	private String TAG="BabyPlanActivity";
	private ActionInitHeadMenu headMenu;
	private PullToRefreshScrollView mPullScrollView;
	private ActionPullCommonViewGroup actionPullCommonViewGroup;
	private CommonViewGroup commonViewGroup;
	private GetDateHandler mySynHandler;
	/**
	 * Number of pages already shown. Requests ask for page curPage+1, the value only grows when a
	 * non-empty page arrives in loadSyncResultToView, and a pull-down resets it to 0.
	 */
	private int curPage=0;
	/**
	 * Set by the sync handler when the last page has been reached; once true, startLoadData shows
	 * the end state instead of requesting more, until a pull-down clears it.
	 */
	private boolean curPageIsLastPage=false;
	/**
	 * Guards against repeated bottom-of-scroll loads. It is set when a load starts and cleared 200
	 * ms after a load finishes or fails.
	 */
	private boolean isLoaddingMoreData=false;
	/**
	 * Holds tutorials in the same order as the rows handed to commonViewGroup, so a row position
	 * from the view group indexes it directly.
	 */
	private List<GameTutorialsData> dateList;

	/**
	 * Parsed plan statistics; null until the statistics reply has been handled.
	 */
	private ArtValueData artValueData;
	private TextView msgText;

	/**
	 * True until the first window focus, so the width measurement and the statistics request
	 * happen once.
	 */
	private boolean isFrist=true;
	/**
	 * Built on the first share tap and reused for later taps.
	 */
	private ActionShowShareLayout shareDialog;
	
	
	protected Handler mHandler;
	protected RelativeLayout mMatchingLayout;
	protected TextView mMatchingTv;
	protected LinearLayout mProgress1Layout;
	protected TextView mProgress1Tv;
	protected LinearLayout mProgress2Layout;
	protected TextView mProgress2Tv;
	protected LinearLayout mProgress3Layout;
	protected TextView mProgress3Tv;
	protected LinearLayout mProgress4Layout;
	protected TextView mProgress4Tv;
	protected LinearLayout mProgress5Layout;
	protected TextView mProgress5Tv;
	private AnimationDrawable mMatchingAnimationDrawable;
	/**
	 * Width of the bars' parent, measured after layout. Nonzero bars take a fraction of it and
	 * zero-valued bars take all of it.
	 */
	private int mMaxWidth ;
	/**
	 * Counter shown in mMatchingTv. It is incremented on the timer thread and read inside the
	 * runnable posted to the UI thread.
	 */
	private int mShowMatchingNumber;
	/**
	 * Rank points per gauge frame: startMatching plays rank / 8 extra frames, capped by the image
	 * count.
	 */
	private static final int MATCHING = 8;
	/**
	 * Gauge background frames; startMatching plays a prefix of them whose length grows with the
	 * rank.
	 */
	private static final int[] MATCHING_IMAGES = { //
		R.drawable.perbg_0, R.drawable.perbg_01, R.drawable.perbg_02, R.drawable.perbg_03, //
		R.drawable.perbg_04, R.drawable.perbg_05, R.drawable.perbg_06, R.drawable.perbg_07, //
		R.drawable.perbg_08, R.drawable.perbg_09, R.drawable.perbg_10, R.drawable.perbg_11, //
		R.drawable.perbg_12 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_plan);
		// The left title button closes the screen with the share_dialog_out exit animation.
		headMenu=new ActionInitHeadMenu(BabyPlanActivity.this ,"宝贝计划").setMentuLeft(R.drawable.select_title_drawable_left, new View.OnClickListener(){
			@Override
			public void onClick(View v) {						
				overridePendingTransition(R.anim.share_dialog_out, R.anim.empty);
				finish();
			}			
		});
		mPullScrollView = (PullToRefreshScrollView) findViewById(R.id.pullscrollview);
		mPullScrollView.getScrollView().setVerticalScrollBarEnabled(false);
		int margin=0;
		// Wires the list to the row, refresh and bottom-border listeners defined below, with both
		// margins zero.
		actionPullCommonViewGroup=new ActionPullCommonViewGroup(BabyPlanActivity.this, mPullScrollView, itemViewListener, onRefreshL, onBorderL, margin, margin);
		dateList=new ArrayList<GameTutorialsData>();
		commonViewGroup=actionPullCommonViewGroup.getCommonViewGroup();

		// The list starts loading immediately, while the statistics wait for the first window
		// focus.
		startLoadData();
		
		RelativeLayout bannerLayout=mPullScrollView.getBannerLayout();
		
		// The banner slot is emptied and refilled with the full-width baby_plan_banner layout.
		bannerLayout.setVisibility(View.VISIBLE);
		bannerLayout.setPadding(0, 0, 0, 0);
		bannerLayout.removeAllViews();
		View view=getLayout(R.layout.baby_plan_banner);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
		bannerLayout.addView(view);
		
		// Handler on the main looper, used to delay the gauge start.
		mHandler=new Handler();
		// These lookups run after the banner is attached, so findViewById also reaches any views
		// inflated into it.
		mMatchingLayout=(RelativeLayout) findViewById(R.id.matching_layout);
		mMatchingTv=(TextView) findViewById(R.id.matching_tv);
		mProgress1Layout=(LinearLayout) findViewById(R.id.progress1_layout);
		mProgress1Tv=(TextView) findViewById(R.id.progress1_Tv);
		mProgress2Layout=(LinearLayout) findViewById(R.id.progress2_layout);
		mProgress2Tv=(TextView) findViewById(R.id.progress2_Tv);
		mProgress3Layout=(LinearLayout) findViewById(R.id.progress3_layout);
		mProgress3Tv=(TextView) findViewById(R.id.progress3_Tv);
		mProgress4Layout=(LinearLayout) findViewById(R.id.progress4_layout);
		mProgress4Tv=(TextView) findViewById(R.id.progress4_Tv);
		mProgress5Layout=(LinearLayout) findViewById(R.id.progress5_layout);
		mProgress5Tv=(TextView) findViewById(R.id.progress5_Tv);
		
		headMenu.setMentuRight("分享", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap builds the dialog. isSinaWeiBo is true only when the stored login
				// type is sina, and a null login type leaves it false.
				if(shareDialog==null){
					boolean isSinaWeiBo=false;
					EnumType.RegisterMethod registerMethod= SysApplication.storageManage.getLoginType(BabyPlanActivity.this);
					if(registerMethod!=null){
						switch (registerMethod) {
						case sina:
							isSinaWeiBo=true;
							break; 
						default:
							break;
						}
					}
					shareDialog=new ActionShowShareLayout(BabyPlanActivity.this,isSinaWeiBo);
					shareDialog.setShareData(shareData);	
				}
				shareDialog.show();
				// Records a share event with the statistics service on every tap, including reuses
				// of the dialog.
				StatService.onEvent(BabyPlanActivity.this, "10002", "调用分享--宝宝计划", 1);
			}
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Before layout the parent width is 0. Waiting for focus gives a measured width for the
		// bars, and the loading overlay stays up until HttpHandler dismisses it.
		if(hasFocus && isFrist){
			isFrist=false;
			mMaxWidth = ((View)findViewById(R.id.progress1_layout).getParent()).getWidth();
			getActionShowLoading().show();
			getPlanAttr();
		}
	}
	public void getPlanAttr(){
		// Posts only the access token. The reply goes to HttpHandler with what set to 1, a value
		// the handler does not check.
		Map<String ,String> postDate=new HashMap<String ,String>();
		postDate.put("access_token", Href.getAccessToken()+"");
		SysApplication.httpHelper.getHtmlByThread(Href.getBabyPlanAttr(), postDate, true, "utf-8",getHandler(), 1);					
	}
	private HttpHandler httpHandler ;
	/**
	 * Lazily creates a single handler bound to the looper of the first caller.
	 */
	public HttpHandler	getHandler(){
		if(httpHandler==null){
			httpHandler=new HttpHandler();
		}
		return httpHandler;
	}
	class HttpHandler extends Handler{
		public HttpHandler() {}
		public HttpHandler(Looper looper){ super(looper); }
		@Override
		public void handleMessage(Message msg) {
			// The overlay is dismissed before parsing, so it closes on success and on failure
			// alike.
			getActionShowLoading().dismiss();
			String res = (String)msg.obj;				
			// The default -11111111 marks a reply without a readable errcode. That case gets the
			// generic retry tip, and every other nonzero code shows its ErrcodeInfo text.
			int errcode=JSONUtils.getInt(res, "errcode", -11111111);
			if(errcode==0){
				L.d(TAG,"返回数据："+res);

				// A missing result yields an empty object. If ArtValueData.getData returns null,
				// nothing on the screen changes.
				JSONObject jsonObject=JSONUtils.getJSONObject(res, "result",new JSONObject());
				if(jsonObject!=null){
					L.d(TAG,"jsonObject:"+jsonObject.toString());
					artValueData=ArtValueData.getData(jsonObject);
					if(artValueData!=null)setMsgText();
				}else{
					L.d(TAG,"jsonObject:"+"null");
				}
			}else{
				L.e(TAG, ErrcodeInfo.get(errcode));
				if(errcode!=-11111111)showTip(ErrcodeInfo.get(errcode));
				else{//其他情况
					showTip("操作失败，请重试");
				}
			}
		}
	}
	public void setMsgText(){
		msgText=(TextView) findViewById(R.id.baby_plan_text_msg);
		// The leading non-breaking spaces indent the paragraph. Both counts are drawn large and
		// red, and the activity count is participated plus organized.
		msgText.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您和孩子共玩了<font color='#ff0000'><big>"+artValueData.playGameNum+"</big></font>个游戏，组织或参与了<font color='#ff0000'><big>"+(artValueData.participateActivityNum+artValueData.organizeActivityNum)+"</big></font>个活动，相对应的培养指数如下："));
		
		TextView textView =(TextView) findViewById(R.id.baby_plan_text_percents);
		// The rank is truncated to an int for the label and for the gauge.
		String rank=String.valueOf((int)artValueData.rank);
		SpannableString spannableString =new SpannableString("超过了"+rank+"%的用户");
		// "超过了" fills indices 0 to 2, so the span starts at 3, and the end 4 + length also covers
		// the "%". For example, rank 85 gives "超过了85%的用户" and colours [3, 6), which is "85%".
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#C83737")), 3, 4+rank.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		spannableString.setSpan(new RelativeSizeSpan(1.4f), 3, 4+String.valueOf(artValueData.rank).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableString);
		
		startMatching((int)artValueData.rank);
		startProgress((int)artValueData.iqValue,(int)artValueData.eqValue,(int)artValueData.sportValue,(int)artValueData.socialValue,(int)artValueData.artValue);
	}
	/**
	 * 开始匹配
	 * @param match
	 */
	protected void startMatching(final int match) {
		// Runs 500 ms later on the main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mMatchingAnimationDrawable = new AnimationDrawable();
				// l is the number of frames after the first: match / 8, capped at the image count.
				// The loop's second bound keeps the index in range. For example, match 50 gives l
				// 6, so frames 0 to 6 are played at 100 ms each. Any match of 104 or more plays
				// all 13 frames.
				final int l = (match / MATCHING < MATCHING_IMAGES.length) 
									? (match / MATCHING) : (MATCHING_IMAGES.length);
				for (int i = 0; i <= l && i < MATCHING_IMAGES.length; i++) {
					mMatchingAnimationDrawable.addFrame(BabyPlanActivity.this.getResources().getDrawable(MATCHING_IMAGES[i]),100);
				}
				// One-shot playback stops on the last added frame, so the final picture reflects
				// the rank.
				mMatchingAnimationDrawable.setOneShot(true);
				mMatchingLayout.setBackgroundDrawable(mMatchingAnimationDrawable);
				
				// ii is the timer period in ms, chosen so counting up to match takes about l × 100
				// ms, close to the animation length. For example, match 50 gives ii 12, and 50
				// steps take about 600 ms against 700 ms of frames.
				int ii=0;
				if(match!=0){
					ii= (l*100)/match;
				}
				mShowMatchingNumber = 0;
				// Timer.schedule rejects a non-positive period. With a rank below 8, l and ii are
				// 0, so neither the counter nor the animation runs, and the background stays on
				// the first frame.
				if (ii > 0) {
					final Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							// Runs on the timer thread. Text updates are posted to the UI thread,
							// and the timer cancels itself once the counter equals match.
							if (mShowMatchingNumber < match){
								mShowMatchingNumber++;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mMatchingTv.setText(new StringBuilder(String.valueOf(mShowMatchingNumber)).append("%"));
									}
								});
							}else{
								timer.cancel();
							}
						}
					};
					timer.schedule(timerTask, 0, ii);
					mMatchingAnimationDrawable.start();
				}
			}
		}, 500L);
	}
	
	/**
	 * The five values are, in order, iq, eq, sport, social and art, already truncated to ints by
	 * setMsgText.
	 */
	protected void startProgress(final int value1 ,final int value2 ,final int value3 ,final int value4 ,final int value5) {
		// Bars are sized and animated only when some value is nonzero; each zero value is handled
		// by the blocks after this one.
		if(value1!=0 || value2!=0 || value4!=0 || value3!=0 || value5!=0){
			
			// The largest value sets the scale, so the longest bar gets the full mMaxWidth.
			int maxparent=(value1>value2)?value1:value2;
			maxparent=(maxparent>value3)?maxparent:value3;
			maxparent=(maxparent>value4)?maxparent:value4;
			maxparent=(maxparent>value5)?maxparent:value5;
			// Sum used for the percentage labels; it is the denominator of the integer shares
			// below.
			int totalParent=value1+ value2+ value3+ value4+ value5;
			
			// Width fractions relative to the largest value. For example, values 30, 10, 0, 20 and
			// 40 give a max of 40 and fractions 0.75, 0.25, 0, 0.5 and 1.
			final float iqValue=(float) (value1*1.0/(maxparent*1.0));
			final float eqValue=(float) (value2*1.0/(maxparent*1.0));

			final float sportValue=(float) (value3*1.0/(maxparent*1.0));

			final float socialValue=(float) (value4*1.0/(maxparent*1.0));

			final float artValue=(float) (value5*1.0/(maxparent*1.0));
			
			// Integer shares of the total. With the same example the total is 100 and the labels
			// count to 30, 10, 0, 20 and 40. Truncation can leave the five shares summing below
			// 100.
			final int iq_p=(value1)*100/totalParent;
			final int eq_p= (value2)*100/totalParent;

			final int sport_p=(value3)*100/totalParent;

			final int social_p=(value4)*100/totalParent;

			final int arts_p=(value5)*100/totalParent;



			// Each width is written straight into the layout params before the grow animation
			// starts.
			mProgress1Layout.getLayoutParams().width =(int)(mMaxWidth *iqValue);
			mProgress1Layout.invalidate();

			mProgress2Layout.getLayoutParams().width = (int)(mMaxWidth *eqValue);
			mProgress2Layout.invalidate();

	
			mProgress3Layout.getLayoutParams().width = (int)(mMaxWidth * sportValue);
			mProgress3Layout.invalidate();

	
			mProgress4Layout.getLayoutParams().width = (int)(mMaxWidth * socialValue);
			mProgress4Layout.invalidate();

			mProgress5Layout.getLayoutParams().width = (int)(mMaxWidth * artValue);
			mProgress5Layout.invalidate();

			// Scales X from 0 to full with the pivot at the parent's far edge over 2 s. fillAfter
			// keeps the final frame, and one instance is shared by every animated bar.
			ScaleAnimation animation =new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,Animation.RELATIVE_TO_PARENT, 1f,Animation.RELATIVE_TO_PARENT, 1f);
			animation.setFillAfter(true); animation.setDuration(2000);
			// Per-step period for each label: 2000 / (1 + p) with integer division, so counting to
			// p takes about 2 s. For example, p 30 gives 64 ms, and 30 steps take about 1.9 s.
			// Since p is at most 100, the period is at least 19 ms.
			final int time1=(int) (2000/((1+iq_p))*1.0);
			final int time2=(int) (2000/((1+eq_p))*1.0);
			final int time3=(int) (2000/((1+ sport_p))*1.0);
			final int time4=(int) (2000/((1+social_p))*1.0);
			final int time5=(int) (2000/((1+arts_p))*1.0);
			// Counters restart at zero each time the bars are drawn.
			mmProgress1Value=0;
			mmProgress2Value=0;
			mmProgress3Value=0;
			mmProgress4Value=0;
			mmProgress5Value=0;
			// A timer exists only for a nonzero value. Its task is scheduled only under the same
			// condition below, so a null timer is never reached.
			final Timer timer1=value1!=0?new Timer():null;
			TimerTask timerTask1 = new TimerTask() {
				@Override
				public void run() {
					if (mmProgress1Value < (iq_p)){
						mmProgress1Value++;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgress1Tv.setText(new StringBuilder(String.valueOf(mmProgress1Value)).append("%"));
							}
						});
					}else{
						
						// When a bar is narrower than 22% of the longest, its label is hidden and
						// progress1_Tv2 is shown with the fraction of the maximum × 100 rather
						// than the share of the total. For example, 5 against a max of 40 shows
						// "12%".
						if(iqValue<0.22){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgress1Tv.setVisibility(View.GONE);
									TextView progress1_Tv2=(TextView) findViewById(R.id.progress1_Tv2);
									progress1_Tv2.setVisibility(View.VISIBLE);
									progress1_Tv2.setText(new StringBuilder(String.valueOf((int)(iqValue*100f))).append("%"));
								}
							});

						}
						
						// Cancelling from inside the task stops further ticks once the final
						// branch has run.
						timer1.cancel();
					}
				}
			};

			final Timer timer2=value2!=0?new Timer():null;
			TimerTask timerTask2 = new TimerTask() {
				@Override
				public void run() {
					if (mmProgress2Value < (eq_p)){				
						mmProgress2Value++;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgress2Tv.setText(new StringBuilder(String.valueOf(mmProgress2Value)).append("%"));
							}
						});
					}else{
						// Same pattern as bar 1, except that the timer is cancelled before the
						// narrow-bar check; the label switch is posted to the UI thread either
						// way.
						timer2.cancel();
						if(eqValue<0.22){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgress2Tv.setVisibility(View.GONE);
									TextView progress2_Tv2=(TextView) findViewById(R.id.progress2_Tv2);
									progress2_Tv2.setVisibility(View.VISIBLE);
									progress2_Tv2.setText(new StringBuilder(String.valueOf((int)(eqValue*100f))).append("%"));
								}
							});

						}
					}
				}
			};

			final Timer timer3=value3!=0?new Timer():null;
			TimerTask timerTask3 = new TimerTask() {
				@Override
				public void run() {	
					if (mmProgress3Value < ( sport_p)){
						mmProgress3Value++;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgress3Tv.setText(new StringBuilder(String.valueOf(mmProgress3Value)).append("%"));
							}
						});
					}else{
						timer3.cancel();
						if(sportValue<0.22){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgress3Tv.setVisibility(View.GONE);
									TextView progress3_Tv2=(TextView) findViewById(R.id.progress3_Tv2);
									progress3_Tv2.setVisibility(View.VISIBLE);
									progress3_Tv2.setText(new StringBuilder(String.valueOf((int)(sportValue*100f))).append("%"));
								}
							});

						}
					}
				}
			};

			final Timer timer4=value4!=0?new Timer():null;
			TimerTask timerTask4 = new TimerTask() {
				@Override
				public void run() {	
					if (mmProgress4Value < (social_p)){
						mmProgress4Value++;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgress4Tv.setText(new StringBuilder(String.valueOf(mmProgress4Value)).append("%"));
							}
						});
					}else{
						timer4.cancel();
						if(socialValue<0.22){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgress4Tv.setVisibility(View.GONE);
									TextView progress4_Tv2=(TextView) findViewById(R.id.progress4_Tv2);
									progress4_Tv2.setVisibility(View.VISIBLE);
									progress4_Tv2.setText(new StringBuilder(String.valueOf((int)(socialValue*100f))).append("%"));
								}
							});

						}
					}
				}
			};



			final Timer timer5=value5!=0?new Timer():null;
			TimerTask timerTask5 = new TimerTask() {
				@Override
				public void run() {	
					if (mmProgress5Value < (arts_p)){
						mmProgress5Value++;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgress5Tv.setText(new StringBuilder(String.valueOf(mmProgress5Value)).append("%"));
							}
						});

					}else{
						timer5.cancel();
						if(artValue<0.22){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgress5Tv.setVisibility(View.GONE);
									TextView progress5_Tv2=(TextView) findViewById(R.id.progress5_Tv2);
									progress5_Tv2.setVisibility(View.VISIBLE);
									progress5_Tv2.setText(new StringBuilder(String.valueOf((int)(artValue*100f))).append("%"));
								}
							});

						}
					}
				}
			};
			// Only nonzero bars animate and count; each starts its own timer with its own period.
			if(value1!=0){
				mProgress1Layout.startAnimation(animation);
				timer1.schedule(timerTask1, 0, time1);
			}
			if(value2!=0){
				mProgress2Layout.startAnimation(animation);
				timer2.schedule(timerTask2, 0, time2);
			}
			if(value3!=0){
				mProgress3Layout.startAnimation(animation);
				timer3.schedule(timerTask3, 0, time3);
				
			}
			if(value4!=0){
				mProgress4Layout.startAnimation(animation);
				timer4.schedule(timerTask4, 0, time4);
			}
			if(value5!=0){
				mProgress5Layout.startAnimation(animation);
				timer5.schedule(timerTask5, 0, time5);
			}
		}
		// A zero value draws a full-width grey bar with a centred black "0%", both on its own and
		// when all five are zero.
		if(value1==0){
			mProgress1Layout.getLayoutParams().width =mMaxWidth;
			mProgress1Layout.invalidate();
			mProgress1Layout.setGravity(Gravity.CENTER);
			mProgress1Layout.setBackgroundColor(Color.GRAY);
			mProgress1Tv.setTextColor(Color.BLACK);
			mProgress1Tv.setText("0%");
		}
		if(value2==0){
			mProgress2Layout.getLayoutParams().width =mMaxWidth;
			mProgress2Layout.invalidate();
			mProgress2Layout.setGravity(Gravity.CENTER);
			mProgress2Layout.setBackgroundColor(Color.GRAY);
			mProgress2Tv.setTextColor(Color.BLACK);
			mProgress2Tv.setText("0%");
		}
		if(value3==0){
			mProgress3Layout.getLayoutParams().width =mMaxWidth;
			mProgress3Layout.invalidate();
			mProgress3Layout.setGravity(Gravity.CENTER);
			mProgress3Layout.setBackgroundColor(Color.GRAY);
			mProgress3Tv.setTextColor(Color.BLACK);
			mProgress3Tv.setText("0%");
		}
		if(value4==0){
			mProgress4Layout.getLayoutParams().width =mMaxWidth;
			mProgress4Layout.invalidate();
			mProgress4Layout.setGravity(Gravity.CENTER);
			mProgress4Layout.setBackgroundColor(Color.GRAY);
			mProgress4Tv.setTextColor(Color.BLACK);
			mProgress4Tv.setText("0%");
		}
		if(value5==0){
			mProgress5Layout.getLayoutParams().width =mMaxWidth;
			mProgress5Layout.invalidate();
			mProgress5Layout.setGravity(Gravity.CENTER);
			mProgress5Layout.setBackgroundColor(Color.GRAY);
			mProgress5Tv.setTextColor(Color.BLACK);
			mProgress5Tv.setText("0%");
		}

	
	}
	
	/**
	 * One counter per bar, incremented on that bar's timer thread and read in the runnables posted
	 * to the UI thread.
	 */
	private int mmProgress1Value=0,mmProgress2Value=0,mmProgress3Value=0,mmProgress4Value=0,mmProgress5Value=0;

	/**
	 * Synchronized lazy creation gives one handler instance for every sync request.
	 */
	public synchronized GetDateHandler getMyHandler(){
		if(mySynHandler==null){
			mySynHandler=new GetDateHandler();
		}
		return mySynHandler;
	}
	
	/**
	 * 
	 * 监听选择，并反馈回调刷新数据
	 * 
	 */
	PullToRefreshBase.OnRefreshListener<XScrollView> onRefreshL=new PullToRefreshBase.OnRefreshListener<XScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<XScrollView> refreshView) {
			// A pull-down starts again from page 0, clears the last-page flag and the view group,
			// then reloads.
			curPage=0;
			curPageIsLastPage=false;
			 actionPullCommonViewGroup.resetData();		
			 startLoadData();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<XScrollView> refreshView) {}
	};

	/**
	 * 
	 * 滚动到底部
	 * 
	 */
	XScrollView.OnBorderListener onBorderL=new XScrollView.OnBorderListener() {
		// Loads more at the bottom unless a load is in progress. In the offline branch the flag
		// stays set until a later load finishes or fails, and the footer retry calls
		// getDataFromHttp only when the network is back and getMy(false) is non-null.
		@Override
		public void onBottom() {
			if(!isLoaddingMoreData){
				isLoaddingMoreData=true;
				if(SysApplication.getInstance().isNetworkConnected()){
					L.d(TAG,"加载更多");
					startLoadData();		
				}else{
					mPullScrollView.showFooterLayoutTip("网络异常，请点击重试", new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							L.d(TAG,"网络异常,点击重新获取数据");	
							if(SysApplication.getInstance().isNetworkConnected()){	
								if(SysApplication.getInstance().getMy(false)!=null){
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
		@Override
		public void onTop() {}
	};
	public void loadSyncResultToView(SyncDB.SyncResult syncResult) {
		if(syncResult!=null){
			mPullScrollView.showFooterLayoutTip("加载中", null);
			L.d(TAG, "syncResult.jsonList:"+syncResult.jsonList);
			// Converts the synced JSON array into tutorials for this page.
			List<GameTutorialsData> myList=GameTutorialsData.getGameTutorialsDataList((JSONArray)syncResult.jsonList);
			// The first non-empty page clears the view group and dateList, so rows shown earlier
			// from the local cache are replaced rather than duplicated. An empty first page keeps
			// the cache.
			if(curPage==0 && myList!=null && myList.size()>0){
				L.d(TAG, "第一页，删除waterfallViewGroupd的本地数据,size:"+commonViewGroup.getDataList().size());
				commonViewGroup.resetData();
				if(dateList!=null){dateList.clear();}
			}		
			// The page counter advances only when rows arrive, so an empty reply makes the next
			// request ask for the same page.
			if(myList.size()>0){				
				curPage++;
			}
			if(dateList==null){
				dateList=new ArrayList<GameTutorialsData>();		
			}
			// Appending to dateList and to the view group in the same order keeps row positions
			// aligned with dateList indices.
			dateList.addAll(myList);
			commonViewGroup.loadList(myList);	
			if(syncResult.pageNumber==1){
				// postInvalidate is used for the first page's redraw.
				commonViewGroup.postInvalidate();
			}	
		}
	}
	public class GetDateHandler extends Handler{
		public GetDateHandler() {}
		public GetDateHandler(Looper looper){
			super(looper);	
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// With a payload only a log line is written; without one, BannerData.get() is called.
			case 5901:
				if(msg.obj!=null){
					L.d(TAG,"request_result_syncBanner");
				}else{
					BannerData.get();
				}
				break;
			case 3002:
				L.d(TAG,"http:状态出错");
				// Error path: shows a retry footer, ends the refresh, schedules the flag reset,
				// then falls back to cached rows for the next page.
				mPullScrollView.showFooterLayoutTip("操作失败，状态非正常，请重试", new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						startLoadData();
					}
				});
				mPullScrollView.onPullDownRefreshComplete();
				setIsLoaddingMoreDataFalse();
				getDataFromDB(true);
				break;
			case 3001:
			case 3004:
				L.d(TAG,"http:数据为空");
				mPullScrollView.showFooterLayoutTip("操作失败，数据为空，请重试", new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						startLoadData();
					}
				});
				mPullScrollView.onPullDownRefreshComplete();
				setIsLoaddingMoreDataFalse();
				getDataFromDB(true);
				break;
			// Rows arrived and the sync is not done. The loading flag is left set because
			// finishLoadData is not called here.
			case 3005:
				L.d(TAG,"sync_pager_isMiddle");
				SyncDB.SyncResult syncResult=(SyncDB.SyncResult) msg.obj;
				mPullScrollView.showFooterLayoutTip("正在同步", null);
				loadSyncResultToView(syncResult);
				curPageIsLastPage=false;
				break;
			// The sync finished with this page: its rows are shown, last-page status comes from
			// the row count, and loading is finished.
			case 3006:
				L.d(TAG,"sync_pager_isEnd");
				syncResult=(SyncDB.SyncResult) msg.obj;
				mPullScrollView.showFooterLayoutTip("加载", null);
				loadSyncResultToView(syncResult);
				// fewer than 20 entries means this was the last page
				if(((JSONArray)syncResult.jsonList).length()<20){
					curPageIsLastPage=true;
				}else{
					curPageIsLastPage=false;
				}
				finishLoadData();
				break;
			case 3007:
				L.d(TAG,"sync_pager_isLast");
				// The payload may be null. Either way the page is marked last and loading is
				// finished.
				if(msg.obj!=null)loadSyncResultToView((SyncDB.SyncResult) msg.obj);
				curPageIsLastPage=true;
				finishLoadData();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void startLoadData() {
		L.d(TAG,"startLoadData");
		if(curPageIsLastPage){
			L.d(TAG,"最后一页了");
			showNoDataLayout();
		}else if(!SysApplication.getInstance().isNetworkConnected()){
			SysApplication.getInstance().showTip("网络异常");
			L.d(TAG,"网络异常：判断是否要从本地加载；curPage-->"+curPage);	
			if(curPage==0){
				L.d(TAG,"第一页，加载本地数据");
				getDataFromDB(false);
			}
		}else{
			L.d(TAG,"从网络加载");	
			if(curPage==0){				
				L.d(TAG,"网络加载前，第一页，先加载本地数据");
				getDataFromDB(false);
			}
			getDataFromHttp();
		}
	}
	@Override
	public void showNoDataLayout() {
		mPullScrollView.onPullDownRefreshComplete();
		if(commonViewGroup.getDataList().size()==0){
			if(mPullScrollView != null ){
				mPullScrollView.showNoDataLayout(mPullScrollView.getMeasuredHeight(), "暂无信息","", null);
			}
		}else{
			mPullScrollView.showFooterLayoutTipForLastPage();
		}
	}
	@Override
	public void getDataFromHttp() {
		L.onLoadFromHttp(TAG, "线程开始,curpage:"+curPage);
		mPullScrollView.showFooterLayoutTipForLoadding();
		isLoaddingMoreData=true;	
		// Start and end page are both curPage+1, so each sync covers one page. Results go to
		// GetDateHandler under the "MyGameTutorial" key for the current user.
		SysApplication.getInstance().getGameTutorialsDB().setPostData(null).startSyncByThread("MyGameTutorial",mSysApplication.getMyUserId(), getMyHandler(),curPage+1 ,curPage+1);
	}
	@Override
	public void getDataFromDB(boolean changeVariablesWhenHasData) {
		if(!curPageIsLastPage){
			List<GameTutorialsData> myList=SysApplication.getInstance().getGameTutorialsDB().getListByUserId("MyGameTutorial",(curPage+1),mSysApplication.getMyUserId());		
			L.d(TAG,"加载本地个数(不包含已删除)："+(myList!=null?myList.size():0)+" curPage:"+curPage);
			if(myList != null && myList.size()>0) {
				dateList.addAll(myList);
				commonViewGroup.loadList(myList);	
				mPullScrollView.showFooterLayoutTipForLoadding();
				mPullScrollView.onPullDownRefreshComplete();
			}else if(!SysApplication.getInstance().isNetworkConnected()){
				L.e(TAG,"本地读取不到数据且网络没有连接");
				showNetworkErrorLayout();
			}
		}
	}
	@Override
	public void finishLoadData() {
		mPullScrollView.onPullDownRefreshComplete();
		// Offers a tap-to-load footer while pages remain; after the last page it shows either the
		// empty layout or the end footer.
		if(!curPageIsLastPage){
			mPullScrollView.showFooterLayoutTip("下拉加载更多", new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					startLoadData();
				}
			});
		}else {
			if(commonViewGroup.getDataList().size()==0){
				showNoDataLayout();
			}else{
				mPullScrollView.showFooterLayoutTipForLastPage();
			}
		}
		setIsLoaddingMoreDataFalse();
	}	
	@Override
	public void setIsLoaddingMoreDataFalse() {
		// The 200 ms delay means a bottom event arriving just after a load finishes is still
		// ignored. The handler is bound to the looper of the calling thread.
		new Handler().postDelayed(new Runnable() {	
			@Override
			public void run() {
				isLoaddingMoreData=false;
			}
		}, 200);
	}
	@Override
	public void refreshData() {
	}
	@Override
	public void showErrorTipInBottom(int errorState) {
	}
	@Override
	public void showNoLoginLayout() {
	}
	@Override
	public void showNetworkErrorLayout() {
		L.d(TAG,"showNetworkErrorLayout");
		mPullScrollView.onPullDownRefreshComplete();
		if(commonViewGroup.getDataList().size()==0){
			if(mPullScrollView != null ){
				mPullScrollView.showNetworkErrorLayout(mPullScrollView.getMeasuredHeight(), new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						L.d(TAG,"网络异常界面点击事件，重新获取");
						startLoadData();
					}
				});
			}
		}else{
			mPullScrollView.showFooterLayoutTip("网络异常，请检查", new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					startLoadData();
				}
			});
		}
	}
	CommonViewGroup.ItemViewListener itemViewListener=new CommonViewGroup.ItemViewListener() {
		@Override
		public void itemViewClick(View v, int position) {
			GameTutorialsData gameTutorialsData=null;
			if(dateList!=null && dateList.size()>0){
				// The position indexes dateList, which mirrors the view group's rows. An empty
				// list opens nothing.
				gameTutorialsData=dateList.get(position);
			}
			if(gameTutorialsData!=null){
				Intent intent=new Intent(BabyPlanActivity.this,GameDetailActivity2.class);
				// Opens the detail screen without its entry animation, passing both the tutorial
				// id and the whole object.
				intent.putExtra("isAnim", false);
				intent.putExtra("gameTutorialsId", gameTutorialsData.id);
				intent.putExtra("data", gameTutorialsData);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_activity_in, -1);
			}
		}

		@Override
		public void itemInitWidth(View v, int itemWidth, int dateListSize,int position) {}

		@Override
		public View itemInitViewAndReturn(View convertView, Object dateObject, int itemWidth,int dateListSize, int position) {
			GameTutorialsData gameTutorialsData=(GameTutorialsData) dateObject;
			// New rows are inflated at full screen width; recycled rows keep their existing
			// params.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.baby_plan_organ_list_item,null);
				convertView.setLayoutParams(new LinearLayout.LayoutParams(mSysApplication.getScreenWidth(),LinearLayout.LayoutParams.WRAP_CONTENT)); 
			}

			ImageView imgview= (ImageView) convertView.findViewById(R.id.baby_plan_game_item_img);
			TextView textView_name =(TextView) convertView.findViewById(R.id.baby_plan_game_item_text_name);
			TextView textView_abilite = (TextView) convertView.findViewById(R.id.baby_plan_game_item_text_abilite);
			TextView textView_age = (TextView) convertView.findViewById(R.id.baby_plan_game_item_text_age);
			View line = convertView.findViewById(R.id.baby_plan_game_item_line);
			// The divider is set to 1 px high across the screen width.
			line.setLayoutParams(new LinearLayout.LayoutParams( mSysApplication.getScreenWidth(), 1));
			textView_name.setText(gameTutorialsData.title);	
			textView_age.setText(Constant.getAge2(gameTutorialsData.minAge, gameTutorialsData.maxAge));
			// The ability JSON is parsed into categories whose names follow the prefix, separated
			// by two spaces. Without abilities the line is hidden.
			if(gameTutorialsData.ability!=null && gameTutorialsData.ability.length()>0){
				List<GameCategoryData> categoryData=BaseData.getDateList(gameTutorialsData.ability, GameCategoryData.class);
				textView_abilite.setText("培养的技能：");
				for (int i = 0; i < categoryData.size(); i++) {
					textView_abilite.append(categoryData.get(i).categoryName + "  ");
				}	
			}else{
				textView_abilite.setVisibility(View.GONE);
			}

			// Loads the cover through the 200-size image URL using the shared normal-image
			// options.
			ImageLoader.getInstance().displayImage(Href.getImg200(gameTutorialsData.coverImage), imgview, UilConfig.optionsForNormalImg);
			return convertView;
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported to the statistics service for session tracking.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

/**
 * Supplies share content to the dialog. The bitmap and image URL come from shareDialog, which
 * exists by the time the dialog asks because this object is attached right after the dialog is
 * built.
 */
ActionShowShareLayout.ShareData shareData=new ActionShowShareLayout.ShareData() {

	@Override
	public String getShareTitle() {
		return "宝贝计划";
	}

	@Override
	public String getShareContent() {		
		// The text is built from artValueData, which is set only after the plan statistics reply
		// has been parsed. Until then the title is shared instead.
		if(artValueData==null){
			return getShareTitle();
		}
		return "我在“玩出品”里共陪孩子玩了"+artValueData.playGameNum+"个游戏，组织和参与了"+(artValueData.participateActivityNum + artValueData.organizeActivityNum)+"活动,超过了"+artValueData.rank+"%的用户.";
	}

	@Override
	public Bitmap getShareBitmap() {
		return shareDialog.getDefaultBitmap();
	}

	@Override
	public String getShareImgUrl() {
		return shareDialog.getDefaultImgUrl();
	}

	@Override
	public String getShareLinkUrl() {
		// A positive user id gets a personal plan link; otherwise a fixed fallback page is shared.
		int myId=SysApplication.getInstance().getMyUserId();
		if(myId>0){
			return  HrefShare.getShareForPlan( SysApplication.getInstance().getMyUserId());
		}
		return "http://m.share.example/about.htm";
	}

	@Override
	public String getWBShareContent() {
		// The Weibo text is the same as the general share text.
		return getShareContent();
	}
};

}
