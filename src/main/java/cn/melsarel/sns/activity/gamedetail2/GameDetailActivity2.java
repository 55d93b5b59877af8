/*
 * Shows one game tutorial as a horizontally paged set of step screens, with play, share, comment,
 * like, organize and buy actions around them. onCreate builds the views and then loadData finds
 * the tutorial id, reads the local store and falls back to an HTTP load whose reply arrives on
 * HttpHandler. loadDataToView then fills StepScrollViewGroup and the header, either on first
 * window focus or, when started with the isAnim extra, from the enter-animation callback. Page
 * changes come back through OnViewChange, which moves the three action buttons between the cover
 * page and a bottom bar. Every network reply is dispatched by message code in HttpHandler, and
 * like and comment counts are shared with other screens through one broadcast action that this
 * activity both sends and receives.
 */
package cn.melsarel.sns.activity.gamedetail2;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommonCommentDialog;
import cn.melsarel.sns.action.ActionGameRecordLayout;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.CommonWebViewActivity;
import cn.melsarel.sns.activity.login.ActionLoginBase;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.organizePublish.PlayTogetherActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.HrefShare;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.ProductData;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.entity.vo.TalentData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the page-change listener for the scroll layout, as the content provider for the share
 * dialog, and as the callback target of the game-count broadcast receiver.
 */
public class GameDetailActivity2 extends BaseActivity implements OnViewChangeListener,ActionShowShareLayout.ShareData,ReceiveBroadGameNum.DoBroadcastReceiverGameNum{
	private final String TAG="GameDetailActivity2";
	/**
	 * Paged container whose children are the cover page, one page per step and a last page, so the
	 * step count is the child count minus 2.
	 */
	private StepScrollViewGroup mScrollLayout;
	/**
	 * Index of the page last accepted by setcurrentPoint; it lets repeated notifications for the
	 * same page be ignored and tells the title click handler whether the cover is showing.
	 */
	private int	currentItem;
	/**
	 * Cached child count of mScrollLayout; it is refreshed after load and on every page change,
	 * and it stays at the layout's initial child count until data is loaded.
	 */
	private int count;
	/**
	 * Copied from the intent extra in loadData; when true, finish passes -1 for both transition
	 * resources instead of leaving the default transition.
	 */
	private boolean isAnim=false;
	/**
	 * Wrapper whose measured height is handed to mScrollLayout.load to size the step pages.
	 */
	private View game_step;
	/**
	 * The three button lists are index-aligned: position 0, 1 and 2 are play, share and comment in
	 * both firstBtnsView and bottomBtnView.
	 */
	private ArrayList<View> firstBtnsView=new ArrayList<View>();
	/**
	 * Holds six views: the three action labels at 0 to 2, then the three count labels at 3 to 5,
	 * so loops bounded by 3 touch only the action labels.
	 */
	private ArrayList<View> firstMsgForBtnView=new ArrayList<View>();
	private ArrayList<View> bottomBtnView=new ArrayList<View>();
	/**
	 * Makes onWindowFocusChanged load the views at most once, however often focus comes back.
	 */
	private boolean isFrist=true;
	private ActionInitHeadMenu headMenu;
	/**
	 * Page shown before the current change; OnViewChange compares it with the new position to pick
	 * a transition, and it starts at 0, the cover.
	 */
	private int lastPosition=0;
	/**
	 * Resolved in loadData; zero or below means no tutorial is known, and like, visit and buy
	 * requests depend on it.
	 */
	private int gameTutorialsId;
	public GameTutorialsData data;
	public TalentData talentData;
	private ActionShowShareLayout shareDialog;
	/**
	 * Which mask crossfadeMasks last faded in, so a call that repeats the current state does
	 * nothing.
	 */
	boolean showMask2=false;
	View maskView2;
	private TextView game_detail_item_see_num;
	private TextView game_detail_item_comment_tv;
	private ImageView game_detail_item_lase_likeNum_img;
	private ActionCommonCommentDialog actionGameCommentLayout;
	
	/**
	 * Created and registered lazily in onResume and unregistered in onDestroy.
	 */
	ReceiveBroadGameNum receiveBroadGameNum;
	
	private Button debugbtn;
	private Button debugbtn2;
	
	/**
	 * After a successful share, records it on the server with relationType 0, the platform index
	 * as shareType and the tutorial id as relationId; getShareNum pushes the returned share count
	 * into the scroll layout.
	 */
	private ActionLoginBase.AfterShareSuccessListener afterShareSuccessListener = new ActionLoginBase.AfterShareSuccessListener(){
		@Override
		public void setAfterShareSuccess(int which){
			Map<String,String> map=new HashMap<String, String>();
			map.put("relationType","0");
			map.put("shareType",""+which);
			map.put("relationId",""+gameTutorialsId);
			setShare(map);
		}
		@Override
		public void getShareNum(int num) {
			// mScrollLayout is only assigned in initView, hence the guard.
			if(mScrollLayout!=null){
				mScrollLayout.setShareNum(num);
			}
		}
	};
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * activity, so replies and delayed runnables run on that thread and may touch views.
	 */
	private HttpHandler httpHandler=new HttpHandler();
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.game_detail2);
        // initView must run first: it assigns the view fields that loadData's delayed and HTTP
        // callbacks later use.
        initView();
        loadData();
    }  
	
	@Override
	public void finish() {
		super.finish();
		// Hides the pages at once so they are not seen during the exit transition.
		if(mScrollLayout!=null)mScrollLayout.setVisibility(View.INVISIBLE);
		if(isAnim==true)overridePendingTransition(-1,-1);
		
	}
	
	private void initView(){
		headMenu=new ActionInitHeadMenu(this,false).setTitle("").setMentuLeftDefault();
		Drawable drawable = getResources().getDrawable(R.drawable.page2);
		
		// Icon edge is 12 and padding 3 times getDensityDpiInt(); a value of 2 gives a 24 by 24
		// pixel icon with 6 pixels of padding.
		int w=mSysApplication.getDensityDpiInt()*12;
		int h=mSysApplication.getDensityDpiInt()*12;
		int p=mSysApplication.getDensityDpiInt()*3;
		headMenu.getTitleView().setGravity(Gravity.CENTER_VERTICAL);
		// setCompoundDrawables uses the drawable's current bounds as they are, so the bounds must
		// be set before the call or the icon would not be drawn at the wanted size.
		drawable.setBounds(0, 0, w, h);
		headMenu.getTitleView().setCompoundDrawables(drawable,null,null,null);

		headMenu.getTitleView().setCompoundDrawablePadding(p);
		// Kept hidden until loadDataToView writes the step count into it.
		headMenu.getTitleView().setVisibility(View.INVISIBLE);
		
		mScrollLayout = (StepScrollViewGroup)findViewById(R.id.game_detail_stepScroll);
		mScrollLayout.setActivity(this);
		
		// The order of these add calls fixes the index pairing that the animation loops in
		// OnViewChange rely on.
		firstBtnsView.add(findViewById(R.id.game_detail_first_play_img));
		firstBtnsView.add(findViewById(R.id.game_detail_first_share_img));
		firstBtnsView.add(findViewById(R.id.game_detail_first_comment_img));
		firstMsgForBtnView.add(findViewById(R.id.game_detail_first_play_text));
		firstMsgForBtnView.add(findViewById(R.id.game_detail_first_share_text));
		firstMsgForBtnView.add(findViewById(R.id.game_detail_first_comment_text));
		firstMsgForBtnView.add(findViewById(R.id.game_detail_first_num_play_text));
		firstMsgForBtnView.add(findViewById(R.id.game_detail_first_num_share_text));
		firstMsgForBtnView.add(findViewById(R.id.game_detail_first_num_comment_text));

		bottomBtnView.add(findViewById(R.id.game_detail_bottom_menu_play));
		bottomBtnView.add(findViewById(R.id.game_detail_bottom_menu_share));
		bottomBtnView.add(findViewById(R.id.game_detail_bottom_menu_comment));
		
		// Without the isAnim extra everything is shown at once; with it these views are left as
		// laid out until doBroadcastReceiverEnterAnim reveals them. The intent must carry extras
		// here.
		if(!getIntent().getExtras().getBoolean("isAnim")){
			findViewById(R.id.game_detail_bg_bg).setVisibility(View.VISIBLE);
			findViewById(R.id.game_detail_bg).setVisibility(View.VISIBLE);
			mScrollLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.game_detail_mask1).setVisibility(View.VISIBLE);
			// The bound is firstBtnsView.size(), three, so only the action labels are shown here
			// and the count labels keep their layout visibility.
			for(int i=0;i<firstBtnsView.size();i++){
				firstBtnsView.get(i).setVisibility(View.VISIBLE);
				firstMsgForBtnView.get(i).setVisibility(View.VISIBLE);
			}
		}
		
		debugbtn=(Button) findViewById(R.id.debugbtn);
		debugbtn2=(Button) findViewById(R.id.debugbtn2);
		
		game_step=findViewById(R.id.game_detail_step_wrap);
		game_step.setTag(0);
		// No layout pass has run during onCreate, so the measured height logged here is normally
		// 0.
		L.d(TAG, "步骤高度2："+game_step.getMeasuredHeight());

		
		// Only the children present in the layout so far; loadDataToView recounts after
		// mScrollLayout.load adds the step pages.
		count   = mScrollLayout.getChildCount(); 
		currentItem = 0;
		
		mScrollLayout.SetOnViewChangeListener(this);
		
		// Tapping the step counter opens the grid overview: cover buttons are hidden when the
		// cover is showing, bottom buttons are always hidden, and the first-buttons container is
		// shown before gotoGridView.
		headMenu.getTitleView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ignore clicks while the scroll layout is in status 2
				if(mScrollLayout!=null && mScrollLayout.status==StepScrollViewGroup.STATUS_GRIDVIEW)return;
				if(currentItem==0){
					for(int i=0;i<3;i++){
						firstBtnsView.get(i).setVisibility(View.INVISIBLE);
					}
					int s=firstMsgForBtnView.size();
					for(int i=0;i<s;i++){
						firstMsgForBtnView.get(i).setVisibility(View.INVISIBLE);
					}
				}
				
				for(int i=0;i<3;i++){
					bottomBtnView.get(i).setVisibility(View.INVISIBLE);
				}
				findViewById(R.id.game_detail_item_first_btns_container).setVisibility(View.VISIBLE);
				mScrollLayout.gotoGridView();
			}
		});
		
		// Writes fixed counts into the scroll layout and the comment label; the label field is
		// assigned later in this method but before any click can happen.
		debugbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mScrollLayout.setFanNum(1110);
				mScrollLayout.setCmtNum(23423);
				game_detail_item_comment_tv.setText("22222222");
			}
		});
		
		debugbtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps straight to the page at index 3.
				mScrollLayout.gotoViewPager(3);
			}
		});
		
		game_detail_item_see_num=(TextView) this.findViewById(R.id.game_detail_see_num);
		// Same view as index 5 of firstMsgForBtnView, the comment count label.
		game_detail_item_comment_tv=(TextView) findViewById(R.id.game_detail_first_num_comment_text);
		
		// The dialog pulls its title, text, image and link back from the getShare methods below,
		// because this activity is passed as the data provider.
		shareDialog=getActionShowShare(afterShareSuccessListener, this);
    }
	
	/**
	 * Resolves the id first from the gameTutorialsId extra, then from a parcelled tutorial; loads
	 * the tutorial from the local store, or over HTTP with the reply handled as 190002, and
	 * schedules a visit record two seconds later.
	 */
	public void loadData(){
		Bundle bl=getIntent().getExtras();
		
		if(bl!=null){
			gameTutorialsId=bl.getInt("gameTutorialsId");
			isAnim=bl.getBoolean("isAnim");
			// getInt returns 0 when the key is missing, which sends the lookup on to the parcelled
			// data.
			if(gameTutorialsId<=0){
				data = (GameTutorialsData) bl.getParcelable("data");
				if(data!=null){
					gameTutorialsId=data.id;
				}
			}
		}
		// With no id the activity closes and no visit is recorded, because the delayed post sits
		// in the else branch.
		if(gameTutorialsId<=0){
			SysApplication.getInstance().showTip("教程ID为空，请重试");
			finish();
		}else{
			// A store hit replaces any parcelled copy; on a miss the loading indicator stays up
			// until the 190002 case hides it.
			data=SysApplication.getInstance().getGameTutorialsDB().loadGameTutorialByDB(gameTutorialsId);
			if(data==null){
				getActionShowLoading().show();
				SysApplication.getInstance().getGameTutorialsDB().loadGameTutorialByHttp(gameTutorialsId, httpHandler);
			}
		
		// Posted on httpHandler so the visit call runs on the handler's thread after two seconds;
		// doRecordVisit checks the id again.
		httpHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				doRecordVisit();
			}
		},2000);
	}

	}
	
	/**
	 * Does nothing while data is null; it is reached from first focus, from the end of the enter
	 * animation and from the 190002 reply, so each step it takes must tolerate running again.
	 */
	public void loadDataToView(){
		if(data!=null){
			ImageView riv=(ImageView) findViewById(R.id.game_detail_bg);
			// Loads the cover into the background view, then replaces it with a blurred copy once
			// the bitmap arrives.
			ImageLoader.getInstance().displayImage(Href.getImg(data.coverImage), riv, UilConfig.optionsForNormalImg, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					blur(loadedImage,findViewById(R.id.game_detial_first_msg_container));
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
			// Any positive hasProps adds the buy action; go_buyToy then tells one product
			// (hasProps 1) from several.
			if(data.hasProps>0){
				headMenu.setMentuRight("淘宝购买", -1, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						go_buyToy(v);
					}
				});
				headMenu.getMenuRightText().setTextColor(getResources().getColor(R.color.main_color));
			}
			// The shown visit count is at least 1, and the raised value is written back into data.
			if(data.visitNum<=0){
				data.visitNum=1;
			}
			game_detail_item_see_num.setText(data.visitNum+"浏览");
			L.e(TAG,data.visitNum+"浏览");
			game_detail_item_comment_tv.setText(data.commentNum+"次");
			L.d(TAG, "步骤高度2："+game_step.getMeasuredHeight());
			// By the time this runs the layout has been measured, so the height passed on is real.
			mScrollLayout.load(data,game_step.getMeasuredHeight());
			count=mScrollLayout.getChildCount();

			headMenu.getTitleView().setVisibility(View.VISIBLE);
			// Shows the number of steps: with 7 children, the cover, five steps and the last page,
			// it shows 5.
			headMenu.getTitleView().setText(""+(count-2));
			// If the talent is not cached yet, the 1030 case later sets talentData from its
			// TalentData reply and updates the fan count.
			if(talentData==null && data!=null){
				talentData=SysApplication.getInstance().getTalentDB().loadByDbAndHttp(data.talentId, httpHandler);
			}
			if(talentData!=null){
				mScrollLayout.setFanNum(talentData.fansNum);
			}
		}
	}
	/**
	 * Shrinks the bitmap to half size by drawing it through a scaled canvas, blurs it with radius
	 * 6, and puts the result into the background image view; a 720 by 480 cover becomes a blurred
	 * 360 by 240 bitmap that the view stretches back out.
	 */
	private void blur(Bitmap bkg, View view) {
	    long startMs = System.currentTimeMillis();
	    float radius = 6;
	    float scaleFactor = 2;
	    L.d(TAG, "blur W:"+view.getMeasuredWidth());
	    L.d(TAG, "blur H:"+view.getMeasuredHeight());
	    int h=view.getMeasuredHeight();
	    L.d(TAG, "blur H:"+h);
	    View bottom=findViewById(R.id.game_detail_step_wrap_wrap);
	    int totalH=h+bottom.getMeasuredHeight();
	    L.d(TAG, "totalH:"+totalH);
	    View titleView=findViewById(R.id.linearLayout1);
	    int titleViewH=titleView.getMeasuredHeight();
	    L.d(TAG, "titleViewH:"+titleViewH);
	    float scaleY=totalH*1f/(SysApplication.getInstance().getScreenHeight()-60-titleViewH);
	    L.d(TAG, "scaleY:"+scaleY);
	    Bitmap bitmapNew=Bitmap.createBitmap(bkg, 0, 0, bkg.getWidth(), bkg.getHeight());
	    Bitmap overlay = Bitmap.createBitmap((int) (bitmapNew.getWidth()/scaleFactor), (int) (bitmapNew.getHeight() /scaleFactor), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(overlay);
	    // Scaling the canvas by 1/2 lets the full-size bitmap drawn at the origin fill the
	    // half-size overlay exactly; FILTER_BITMAP_FLAG smooths the reduction.
	    canvas.scale(1 / scaleFactor, 1 / scaleFactor);
	    Paint paint = new Paint();
	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    canvas.drawBitmap(bitmapNew, 0, 0, paint);
	    overlay = FastBlur.doBlur(overlay, (int)radius, true);
	    ImageView imageView=(ImageView) findViewById(R.id.game_detail_bg);
	    imageView.setImageDrawable(new BitmapDrawable(getResources(),overlay));
	    long cost = System.currentTimeMillis() - startMs;
	    L.d(TAG, cost+"ms");
	  }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(isFrist){
				isFrist=false;
				if(!getIntent().getExtras().getBoolean("isAnim")){
					loadDataToView();
					
				}
			}
		}
	}
    /**
     * Cuts the bitmap into a row by column grid in row-major order; integer division drops
     * leftover pixels, so a 103 by 90 bitmap split into 3 rows and 4 columns gives twelve 25 by 30
     * tiles and loses the rightmost 3 pixel columns.
     */
    private ArrayList<Bitmap> splitImage(Bitmap rawBitmap, int row, int column) {  
        ArrayList<Bitmap> partImagesArrayList = new ArrayList<Bitmap>(row * column);                     
        int rawBitmapWidth = rawBitmap.getWidth();//原图宽度  
        int rawBitmapHeight = rawBitmap.getHeight();//原图高度  
        System.out.println("rawBitmapWidth=" + rawBitmapWidth + ",rawBitmapHeight=" + rawBitmapHeight);  
        int perPartWidth = rawBitmapWidth / column;//每一块宽度  
        int perPartHeight = rawBitmapHeight / row;//每一块高度  
        System.out.println("perPartWidth=" + perPartWidth + ",perPartHeight=" + perPartHeight);  
        for (int i = 0; i < row; i++) {  
            for (int j = 0; j < column; j++) {  
                int x = j * perPartWidth;  
                int y = i * perPartHeight;  
                System.out.println("i=" + i + ",j=" + j + ",x=" + x + ",y=" + y);  
                Bitmap perBitmap = Bitmap.createBitmap(rawBitmap, x, y, perPartWidth, perPartHeight);                    
               
                partImagesArrayList.add(perBitmap);  
            }  
        }  
        System.out.println("size=" + partImagesArrayList.size());  
        return partImagesArrayList;         
    }  
    
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);

		L.e(TAG, "position:"+position);
		// After a 250 ms delay this hides the first-buttons container and restores the cover
		// buttons on page 0, or the bottom buttons on any page but the last.
		if(lastPosition==-1 ){
			if(httpHandler==null){
				httpHandler=new HttpHandler();
			}
			final int index=position;
			httpHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					findViewById(R.id.game_detail_item_first_btns_container).setVisibility(View.INVISIBLE);
					if(index==0){
						for(int i=0;i<3;i++){
							firstBtnsView.get(i).setVisibility(View.VISIBLE);
						}
						for(int i=0;i<firstMsgForBtnView.size();i++){
							firstMsgForBtnView.get(i).setVisibility(View.VISIBLE);
						}
					}else if(index!=mScrollLayout.getChildCount()-1){
						for(int i=0;i<3;i++){
							bottomBtnView.get(i).setVisibility(View.VISIBLE);
						}
					}
				}
			}, 250);
		}
		
		// Cover to page 1: each bottom button starts at its cover twin's size and screen spot and
		// animates home in 200 ms. A 60 pixel cover button over a 30 pixel bottom one scales from
		// 2 to 1, and cover at (100,800) against bottom at (40,1200) translates from (60,-400) to
		// 0.
		if(position==1  && lastPosition==0){
			for(int i=0;i<firstMsgForBtnView.size();i++){
				firstMsgForBtnView.get(i).setVisibility(View.INVISIBLE);
			}
			for(int i=0;i<3;i++){
			final View view=firstBtnsView.get(i);
			final View view2=bottomBtnView.get(i);
			float scal=view.getMeasuredHeight()*1f/view2.getMeasuredHeight();
			ScaleAnimation animation=new ScaleAnimation(scal, 1, scal, 1);
			int  local[] =new int[2];
			int  local2[] =new int[2];
			view.getLocationOnScreen(local);
			view2.getLocationOnScreen(local2);

			TranslateAnimation animation2=new TranslateAnimation(local[0]-local2[0], 0, local[1]-local2[1], 0);
			animation.setDuration(200);
			animation2.setDuration(200);
			AnimationSet animationSet=new AnimationSet(false);
			animationSet.addAnimation(animation);
			animationSet.addAnimation(animation2);
			
			
			// The cover button is hidden at once, so only the moving bottom button is seen during
			// the flight.
			view.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.VISIBLE);

			view2.startAnimation(animationSet);
			}
		}
		else if(position==0 && lastPosition==1){
			for(int i=0;i<3;i++){

			final View view=firstBtnsView.get(i);
			final View view2=bottomBtnView.get(i);
			float scal=view.getMeasuredHeight()*1f/view2.getMeasuredHeight();
			ScaleAnimation animation=new ScaleAnimation( 1,scal, 1, scal);
			int  local[] =new int[2];
			int  local2[] =new int[2];
			view.getLocationOnScreen(local);
			view2.getLocationOnScreen(local2);

			TranslateAnimation animation2=new TranslateAnimation(0, local[0]-local2[0], 0, local[1]-local2[1]);
			animation.setDuration(200);
			animation2.setDuration(200);
			AnimationSet animationSet=new AnimationSet(false);
			animationSet.addAnimation(animation);
			animationSet.addAnimation(animation2);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
					view2.setVisibility(View.INVISIBLE);
					for(int i=0;i<firstMsgForBtnView.size();i++){
						firstMsgForBtnView.get(i).setVisibility(View.VISIBLE);
					}
				}
			});
			view2.startAnimation(animationSet);
			}

		}
		else if(count!=0 && count-1==position){
			for(int i=0;i<3;i++){
				bottomBtnView.get(i).setVisibility(View.INVISIBLE);
			}
			if(lastPosition!=count-1){
				View view=findViewById(R.id.game_detail_last_play_together_img);
				ScaleAnimation animation=new ScaleAnimation( 0, 1, 0,1,Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(500);
				RotateAnimation animation3=new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
				animation3.setDuration(500);
				AnimationSet animationSet=new AnimationSet(false);
				animationSet.addAnimation(animation);
				animationSet.addAnimation(animation3);
				view.startAnimation(animationSet);
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						findViewById(R.id.game_detail_last_play_together_text).setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						findViewById(R.id.game_detail_last_play_together_text).setVisibility(View.VISIBLE);
					}
				});
			}
		}
		else if(lastPosition==count-1){
			for(int i=0;i<3;i++){
				bottomBtnView.get(i).setVisibility(View.VISIBLE);
			}
		}
		
		
		// Stored last so every branch above compares against the page shown before this change.
		lastPosition=position;
	}
	
	/**
	 * Recounts the pages, ignores positions outside 0 to count-1 and repeats of the current page,
	 * then writes the counter: the cover and last page show the total, middle pages show
	 * position/total, so with 7 pages position 3 shows 3/5.
	 */
	private void setcurrentPoint(int position){  
		count=mScrollLayout.getChildCount();
		if((position==-1||position==0) && game_step.getTag()!=null){  
			Integer tag=(Integer) game_step.getTag();
		}  
		if(position < 0 || position > count-1 || currentItem == position){  
			return;  
		}  
	
				currentItem = position;  
		if(position==0 || position+1==count){  	
			headMenu.getTitleView().setText(""+(count-2));
		}else{
			headMenu.getTitleView().setText(position+"/"+(count-2));
		}
	}  
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setMask2Alpha(float f){
		if(maskView2==null){
			maskView2=findViewById(R.id.game_detail_mask2);
		}
		if (Build.VERSION.SDK_INT >= 11)  
		{  
			maskView2.setAlpha(f);  
			game_detail_item_see_num.setAlpha(1-f);
		}else{
			maskView2.getBackground().setAlpha((int)(f*255.0));
			game_detail_item_see_num.getBackground().setAlpha((int)((1-f)*255.0));
		}
	}  
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setMask2AlphaWhenFirstView(){
		if(maskView2==null){
			maskView2=findViewById(R.id.game_detail_mask2);
		}
		Animation alphaAnimation=new AlphaAnimation(1.0f, 0.0f);
		if (Build.VERSION.SDK_INT >= 11)  
		{  
			maskView2.setAlpha(0.0f);
		}else{
			maskView2.getBackground().setAlpha(0);
		}
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(false);
		maskView2.setAnimation(alphaAnimation);
		alphaAnimation.startNow();
		
		alphaAnimation=new AlphaAnimation(0.0f, 1.0f);
		if (Build.VERSION.SDK_INT >= 11)  
		{  
			game_detail_item_see_num.setAlpha(1.0f);
		}else{
			game_detail_item_see_num.getBackground().setAlpha(255);
		}
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(false);
		game_detail_item_see_num.setAnimation(alphaAnimation);
		alphaAnimation.startNow();
		
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setMask2AlphaToAim(int whichScreen,int f,float sc){
		if(maskView2==null){
			maskView2=findViewById(R.id.game_detail_mask2);
		}
		Animation alphaAnimation=null;
		if(whichScreen==0){
			alphaAnimation=new AlphaAnimation(sc, 0.0f);
			if (Build.VERSION.SDK_INT >= 11)  
			{  
				maskView2.setAlpha(0f);
			}else{
				maskView2.getBackground().setAlpha(0);
			}
		}else{
			alphaAnimation=new AlphaAnimation(sc, 1.0f);
			if (Build.VERSION.SDK_INT >= 11)  
			{  
				maskView2.setAlpha(1f);
			}else{
				maskView2.getBackground().setAlpha(255);
			}
		}
		alphaAnimation.setDuration((int)(f*1.5));
		alphaAnimation.setFillAfter(false);
		maskView2.setAnimation(alphaAnimation);
		alphaAnimation.startNow();
		
		if(whichScreen==0){
			alphaAnimation=new AlphaAnimation(sc, 1.0f);
			if (Build.VERSION.SDK_INT >= 11)  
			{  
				game_detail_item_see_num.setAlpha(1);  
			}else{
				game_detail_item_see_num.getBackground().setAlpha(255);
			}
		}else{
			alphaAnimation=new AlphaAnimation(sc, 0.0f);
			if (Build.VERSION.SDK_INT >= 11)  
			{  
				game_detail_item_see_num.setAlpha(0); 
			}else{
				game_detail_item_see_num.getBackground().setAlpha(0);
			}
		}


		alphaAnimation.setDuration((int)(f*1.5));
		alphaAnimation.setFillAfter(false);
		game_detail_item_see_num.setAnimation(alphaAnimation);
		alphaAnimation.startNow();
	}
	/**
	 * Crossfades between mask1 and mask2 only when the requested state differs from showMask2;
	 * fill-after keeps the end alpha because neither mask's visibility is changed afterwards.
	 */
	public void crossfadeMasks( boolean isShow ){
		View mask1=findViewById(R.id.game_detail_mask1);
		View mask2=findViewById(R.id.game_detail_mask2);
		// mask2 must be visible before its fade-in can be seen.
		mask2.setVisibility(View.VISIBLE);
		if(isShow && !showMask2){
			showMask2=true;
			Animation alphaAnimation=new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(200);
			alphaAnimation.setFillAfter(true);
			mask1.setAnimation(alphaAnimation);
			alphaAnimation.startNow();
			alphaAnimation=new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(200);
			alphaAnimation.setFillAfter(true);
			mask2.setAnimation(alphaAnimation);
			alphaAnimation.startNow();
		}
		if(!isShow && showMask2){
			showMask2=false;
			// Hiding mask2 takes 300 ms, while mask1 returns in 200 ms.
			Animation alphaAnimation=new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(200);
			alphaAnimation.setFillAfter(true);
			mask1.setAnimation(alphaAnimation);
			alphaAnimation.startNow();
			alphaAnimation=new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(300);
			alphaAnimation.setFillAfter(true);
			mask2.setAnimation(alphaAnimation);
			alphaAnimation.startNow();
		}
	}


	/**
	 * Opens the record dialog only for a logged-in user; otherwise isLogined starts the login
	 * screen with the record tip.
	 */
	public void go_play(View v) {
		L.d(TAG, "go_play");
		StatService.onEvent(context, "10003", "游戏教程评估", 1);
		if(this.isLogined(this.getResources().getString(R.string.login_show_tip_record))==true) new ActionGameRecordLayout(this).show();
	}
	/**
	 * Requires data to be loaded, since the dialog is built with data.id; it is created once and
	 * reused, and onResume, onPause and onDestroy forward lifecycle calls to it.
	 */
	public void go_comment(View v) {
		L.d(TAG, "go_comment");
		StatService.onEvent(context, "10005", "游戏教程评论", 1);
		Rect rect = new Rect();
		Window win=getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		if(actionGameCommentLayout==null){
			actionGameCommentLayout=new ActionCommonCommentDialog(this, data.id, Constant.CommentComeFrom.Gametutiruals);
		}
		actionGameCommentLayout.show();
	}
	
	public void go_share(View v) {
		shareDialog.show();
		StatService.onEvent(context, "10002", "调用分享--GameDetailActivity2", 1);
		L.d(TAG, "go_share");
	}
	
	public void go_like(View v) {
		L.d(TAG, "go_like");
		StatService.onEvent(context, "10004", "教程喜欢", 1);
		setLike();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the share dialog's weibo object so its share flow can finish
		// after returning from another activity.
		super.onActivityResult(requestCode, resultCode, data);
		if(shareDialog!=null && shareDialog.weibo!=null){
			shareDialog.weibo.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	/**
	 * Passes the title, the whole tutorial parcel and come 3 to the organize screen, and only for
	 * a logged-in user.
	 */
	public void go_organize(View v){
		L.d(TAG, "go_organize");
		if(this.isLogined(this.getResources().getString(R.string.login_show_tip_ogranize))==true){
			Intent it = new Intent(this,PlayTogetherActivity.class);
			it.putExtra("title", data.title);
			it.putExtra("data", data);
			it.putExtra("come", 3);
			startActivity(it);
			overridePendingTransition(R.anim.share_dialog_in,-1);
		}
	}
	
	@Override
	public String getShareTitle() {
		return data!=null && StringUtils.isNoBlank(data.title) ? "推荐:"+data.title : getResources().getString(R.string.app_name);
	}
	@Override
	public String getShareContent() {
		return StringUtils.isNoBlank(data.summarize) ? data.summarize : "来吧，一起加入趣玩乐园！告诉您什么是宝宝的最爱,怎么和孩子一起玩、一起成长！";
	}
	@Override
	public Bitmap getShareBitmap() {
		Bitmap defaultBt=null;
		if(data!=null && StringUtils.isNoBlank(data.coverImage) && SysApplication.fileHelper.isCached(Href.getImg(data.coverImage))){
			try {
				defaultBt= PhotoUtil.getImageThumbnail(SysApplication.fileHelper.getLocalPath(Href.getImg(data.coverImage)), 100, 100);
				if(defaultBt!=null){
					return defaultBt;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		defaultBt=shareDialog.getDefaultBitmap();
		return defaultBt;
	}
	
	@Override
	public String getShareImgUrl() {
		// Falls back to the dialog's default image URL when there is no data or the cover is blank
		// or null.
		return data!=null && ! StringUtils.isBlankIncNull(data.coverImage) ?   Href.getImg(data.coverImage) : shareDialog.getDefaultImgUrl();
	}

	@Override
	public String getShareLinkUrl() {
		return data!=null ? 
				HrefShare.getShareForGame(data.id) : "http://m.playpark.example/";
	}

	@Override
	public String getWBShareContent() {
		return getShareContent();
	}
	/**
	 * Returns true when a profile exists; otherwise it starts the login screen for result code
	 * 1020, with the tip when one is given, and returns false, and nothing here resumes the action
	 * after login.
	 */
	public boolean isLogined(String logingTip){
		UserProfile my=((SysApplication)this.getApplication()).getMy(false);
		if(my!=null){
			return true;
		}else if(my==null){
			Intent its = new Intent();
			its.setClass(this, LoginActivity.class);
			if(!StringUtils.isBlank(logingTip))its.putExtra("showTip", logingTip);
			startActivityForResult(its, 1020);
		}
		return false;
	}
	
	/**
	 * Several products open the related-product list; exactly one is fetched here and its reply,
	 * code 1012, opens it directly; zero does nothing.
	 */
	public void go_buyToy(View v){
		if(data!=null && data.hasProps > 1){
			Intent it = new Intent(this,RelatedProductActivity.class);
			it.putExtra("gameTutorialsId", data.id);
			startActivity(it);
		}else if(data!=null && data.hasProps == 1){
			getActionShowLoading().show();
			SysApplication.httpHelper.getHtmlByThread(Href.getRelatedProduct(gameTutorialsId,1), null, true, "utf-8",httpHandler,1012);
		}
	}
	
	/**
	 * Handles every reply tied to this screen by message code: 1012 related product, 1030 talent
	 * data, 190002 tutorial load, 190004 like, 190005 unlike, 190008 evaluation and 190009 visit
	 * record.
	 */
	class HttpHandler extends Handler {
		public HttpHandler() {
		}

		public HttpHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1012:
				getActionShowLoading().hide();
				String res=(String) msg.obj;
				// -11111111 is the default when the reply has no readable errcode, and the like
				// cases treat it as an unknown error.
				int errcode=JSONUtils.getInt(res,"errcode",-11111111);
				if(errcode==0){//获取成功
					JSONArray jsonArray =  JSONUtils.getJSONArray(res,"list",null);
					try {
						// Only the first product is used; an empty list throws JSONException from
						// get(0), which is caught and nothing opens.
						JSONObject obj=(JSONObject) jsonArray.get(0);
						ProductData f=ProductData.get(obj, ProductData.class);
						go_toyWeb(f);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1030:
				if(msg.obj!=null){
					talentData=(TalentData) msg.obj;
					mScrollLayout.setFanNum(talentData.fansNum);
				}
				break;
			case 190002:
				getActionShowLoading().hide();
				if(msg.obj!=null){
					// A null payload and a failed cast both end in the same failure tip, and only
					// a real GameTutorialsData fills the views.
					data=(GameTutorialsData) msg.obj;
					if(data!=null){
						loadDataToView();
					}else{
						SysApplication.getInstance().showTip("获取失败，请稍微再试");
					}
				}else{
					SysApplication.getInstance().showTip("获取失败，请稍微再试");
				}
				break;
			case 190004:
				String result=(String) msg.obj;
				int errcode1=JSONUtils.getInt(result, "errcode", -11111111);
				// errcode 0 returns the new favorite count in result, which is stored, broadcast
				// and shown as liked; 13002 only marks the view liked; any other code shows a
				// debug tip.
				if(errcode1 != 0 && errcode1 != 13002){
					L.e("GameDetailActivity2", ErrcodeInfo.get(errcode1));
					if(errcode1 != -11111111){
						SysApplication.getInstance().showTipForDebug(ErrcodeInfo.get(errcode1));
					}else{
						SysApplication.getInstance().showTipForDebug("喜欢游戏-未知错误");
					}
				}else if(errcode1 == 0){//喜欢成功
					int favNum=JSONUtils.getInt(result, "result", 0);
					data.hasLike=1;
					// This field is looked up in setLike before the request is sent, so it is set
					// when the reply arrives.
					game_detail_item_lase_likeNum_img.setSelected(true);
					sendBroadcast(favNum, 1);
					SysApplication.getInstance().getGameTutorialsDB().updateFavNum(gameTutorialsId, favNum, true);
				}else if(errcode1 == 13002){
					data.hasLike=1;
					game_detail_item_lase_likeNum_img.setSelected(true);
				}
				break;
			case 190005:
				String result1=(String) msg.obj;
				int errcode2=JSONUtils.getInt(result1,"errcode",-11111111);
				// Mirrors the like case: 0 stores and broadcasts the new count,
				// ERROR_CODE_HAD_UNLIKE only marks the view unliked, ERROR_CODE_HAD_LIKE and 13002
				// are ignored, and anything else shows a debug tip.
				if(errcode2 != 0 && errcode2 != Constant.ERROR_CODE_HAD_UNLIKE ){
					if( errcode2 != Constant.ERROR_CODE_HAD_LIKE && errcode2 != 13002){
						L.e("GameDetailActivity2", ErrcodeInfo.get(errcode2));
						if(errcode2 != -11111111){
							SysApplication.getInstance().showTipForDebug(ErrcodeInfo.get(errcode2));
						}else{
							SysApplication.getInstance().showTipForDebug("喜欢游戏-未知错误");
						}
					}
				}else if(errcode2 == 0){//取消喜欢成功
					data.hasLike=0;
					int favNum=JSONUtils.getInt(result1, "result", 0);
					game_detail_item_lase_likeNum_img.setSelected(false);
					sendBroadcast(favNum, 0);
					SysApplication.getInstance().getGameTutorialsDB().updateFavNum(gameTutorialsId, favNum, false);
				}else if(errcode2 == Constant.ERROR_CODE_HAD_UNLIKE){
					data.hasLike=0;
					game_detail_item_lase_likeNum_img.setSelected(false);
				}
				break;
			case 190008:
				String result_evaluate=(String) msg.obj;
				int errcode_evaluate=JSONUtils.getInt(result_evaluate,"errcode",-11111111);
				// Reply to doEvaluate; success shows a user tip and failure only a debug tip.
				if(errcode_evaluate==0){//提交成功
					SysApplication.getInstance().showTip("提交完成！可以到【宝贝计划】查看培养指数");
				}else{
					SysApplication.getInstance().showTipForDebug("评估提交【失败】");
				}
				break;
			case 190009:
				String result_evaluate_record_ok=(String) msg.obj;
				int errcode_evaluate_record_ok=JSONUtils.getInt(result_evaluate_record_ok,"errcode",-11111111);
				// Reply to doRecordVisit; only a debug tip is shown, since the local visit count
				// was already raised.
				if(errcode_evaluate_record_ok==0){//提交成功
					SysApplication.getInstance().showTipForDebug("流量量+1【http已确认】"+"ID:"+gameTutorialsId);
				}else{
					SysApplication.getInstance().showTipForDebug("流量量+1【失败】");
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Sends the visit record to the server and raises the local count at the same time, without
	 * waiting for the 190009 reply.
	 */
	public void doRecordVisit(){
		if(gameTutorialsId>0 && httpHandler!=null){
			SysApplication.httpHelper.getHtmlByThread(Href.getRecordVisit(gameTutorialsId), null, true, "utf-8",httpHandler,190009);
			SysApplication.getInstance().getGameTutorialsDB().addVisitNum(gameTutorialsId);
		}
	}
	/**
	 * Submits the time taken for this tutorial; the reply is handled as 190008.
	 */
	public void doEvaluate(boolean isFinish,int taketime){
		SysApplication.httpHelper.getHtmlByThread(Href.getGameTutorialsEvaluate(gameTutorialsId,taketime), null, true, "utf-8",httpHandler,190008);
	}
	public void go_toyWeb(ProductData toyData){

		String taobaoUrl=toyData.productUrl;
		if (taobaoUrl.startsWith("http:")) {
			taobaoUrl = taobaoUrl.replaceFirst("http", "taobao");
		}else if(taobaoUrl.startsWith("https:")){
			taobaoUrl = taobaoUrl.replaceFirst("https", "taobao");
		}else{
			taobaoUrl="taobao://"+taobaoUrl.replaceFirst("http", "taobao");
		}

		if(taobaoUrl!=null){
			Uri content_url = Uri.parse(taobaoUrl); 
			Intent intent=new Intent();  
			intent.setAction("android.intent.action.VIEW");  
			intent.addCategory("android.intent.category.DEFAULT");  
			intent.setData(content_url); 
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();

				Intent it =new Intent();
				it.setClass(context, CommonWebViewActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				it.putExtra("url", toyData.productUrl);
				it.putExtra("title", toyData.productName);
				it.putExtra("comeFrom", "productDetail");
				startActivity(it);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if (receiveBroadGameNum==null) {
			receiveBroadGameNum=new ReceiveBroadGameNum(this);
			registerReceiver(receiveBroadGameNum, new IntentFilter( "cn.melsarel.sns.ReceiveBroadGameNum"));
		}
		if (actionGameCommentLayout!=null)actionGameCommentLayout.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if (actionGameCommentLayout!=null)actionGameCommentLayout.onPause();
	}
	@Override  
	public void onDestroy() {  
	    super.onDestroy();  
	    if (actionGameCommentLayout!=null)actionGameCommentLayout.dismiss();
	    try {
	    	 unregisterReceiver(receiveBroadGameNum);
		} catch (IllegalArgumentException e) {
		}
	}


	@Override
	public void doBroadcastReceiverGameNum(int gameId, int talentId, int fanNum, int favNum, int cmtNum, int relationPostNum, int hasLike) {
		if (gameTutorialsId==gameId) {
			if (favNum>=0) {
				mScrollLayout.setFanNum(favNum);
			}
			if (cmtNum>=0) {
				mScrollLayout.setCmtNum(cmtNum);
				game_detail_item_comment_tv.setText(String.valueOf(String.valueOf(cmtNum))+"次");
				SysApplication.getInstance().getGameTutorialsDB().updateCmtNum(gameTutorialsId,cmtNum);
			}
			
		}
	}
	
	/**
	 * Uses the same action as the filter registered in onResume, so this activity's own receiver
	 * also gets the update.
	 */
	public void sendBroadcast(int favNum,int hasLike){
		Intent intent = new Intent();
		intent.putExtra("gameId", gameTutorialsId);
		intent.putExtra("favNum", favNum);
		intent.putExtra("hasLike", hasLike);
		intent.setAction("cn.melsarel.sns.ReceiveBroadGameNum");
		sendBroadcast(intent);
	}

	@Override
	public void doBroadcastReceiverEnterAnim(boolean isEnd) {
		if (isEnd) {
			loadDataToView();
			findViewById(R.id.game_detail_bg).setVisibility(View.VISIBLE);
			findViewById(R.id.game_detail_item_first_btns_container).setVisibility(View.VISIBLE);
			mScrollLayout.setVisibility(View.VISIBLE);
			TranslateAnimation	mVisibleAction	= new TranslateAnimation(SysApplication.getInstance().getScreenWidth(), 0.0f, 0.0f, 0.0f);
			mVisibleAction.setDuration(400);
			mVisibleAction.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Marks the scroll layout as changing state for the length of the slide, and
					// the flag is cleared in onAnimationEnd.
					mScrollLayout.stateChanging=true;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.game_detail_item_first_btns_container).setVisibility(View.INVISIBLE);
					for(int i=0;i<3;i++){
						firstBtnsView.get(i).setVisibility(View.VISIBLE);
					}
					for(int i=0;i<firstMsgForBtnView.size();i++){
						firstMsgForBtnView.get(i).setVisibility(View.VISIBLE);
					}
					mScrollLayout.stateChanging=false;
				}
			});
			mScrollLayout.startAnimation(mVisibleAction);
			AlphaAnimation alphaAnimation=new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(400);
			View view=findViewById(R.id.game_detail_bg);
			View view2=findViewById(R.id.game_detail_mask1);
			view.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			// One AlphaAnimation instance drives both views, so they fade in together.
			view.startAnimation(alphaAnimation);
			view2.startAnimation(alphaAnimation);
		}
		
	}

	 /**
	  *喜欢教程 
	  */
   public void setLike(){
   	// Needs a logged-in user, a known id and loaded data; the request is chosen by hasLike, and
   	// the liked state changes only when the 190004 or 190005 reply arrives.
   	if (SysApplication.getInstance().getMyUserId()<=0) {
			getActionCommon().showLoginTip(getResources().getString(R.string.login_show_tip_like));
			return;
		}
   	if(gameTutorialsId<=0){
				SysApplication.getInstance().showTip("获取ID失败，请重试");
			return ;
   	}
   	if (data==null) {
			SysApplication.getInstance().showTipForDebug("data为空");
			return ;
		}
   	Map<String,String> mapParms=new HashMap<String,String>();
   	mapParms.put("access_token",Href.getAccessToken());
   	mapParms.put("gameTutorialsId",""+gameTutorialsId);
		
   	int favoriteNum=data.favoriteNum;

   	// Looked up lazily because the like and unlike reply cases call setSelected on it.
   	if (game_detail_item_lase_likeNum_img==null) {
			game_detail_item_lase_likeNum_img=(ImageView) findViewById(R.id.game_detail_item_last_like_img);
		}
   	// Only an unliked tutorial gets the custom toast; unliking sends the request without one.
   	if (data!=null && data.hasLike==0) {
			favoriteNum+=1;
			SysApplication.httpHelper.getHtmlByThread(Href.getFavoriteGame(), mapParms, true, "utf-8",httpHandler,190004);
			Toast toast=Toast.makeText(getApplicationContext(), " You liked it ! ", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 1);
			// The icon is inserted at index 0 of the toast's view, so it sits above the text in a
			// vertical layout.
			LinearLayout layout=(LinearLayout) toast.getView();
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView imageView=new ImageView(getApplicationContext());
			imageView.setBackgroundResource(R.drawable.game_detial_share_like_sel);
			layout.addView(imageView, 0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			toast.show();
		}else if (data!=null && data.hasLike==1) {
			favoriteNum-=1;
			SysApplication.httpHelper.getHtmlByThread(Href.getUnfavoriteGame(), mapParms, true, "utf-8",httpHandler,190005);
		}
   }
}
