/*
 * Drives a detail screen for an album: a list whose header shows the album cover, name, age range
 * and description, a title bar that fades in as the header scrolls away, and a bottom bar for
 * liking, sharing and commenting. Subclasses choose the play or toy variant by overriding
 * getClassNum, and each switch here uses it to pick URLs, the local table name, the comment source
 * and share values. The album arrives as a Parcelable extra and is replaced by its stored row when
 * one exists. It is reloaded from the server when the screen is opened from the collection list.
 * Network replies come back to the handler as JSON strings, and the handler updates specialData,
 * the like icon and the local database together so the three stay in step. The activity also
 * supplies the share panel with its title, text, image and link.
 */
package cn.melsarel.sns.activity.special;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommonCommentDialog;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.login.ActionLoginBase;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.HrefShare;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.db.SpecialListDB;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;
import cn.melsarel.sns.view.sysbar.ActionDoSysBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("CutPasteId")
public abstract class BaseSpecialActivity extends BaseActivity implements ActionShowShareLayout.ShareData {
    private String TAG="BaseSpecialActivity";
    private PullToRefreshListView reftreshlistView;
    /**
     * The album being shown, shared by the header, like button, comment dialog and share getters;
     * a detail reply replaces it whole rather than field by field.
     */
    protected SpecialData specialData;
    private TextView titleTx;
    private ListView listView;
    /**
     * Inflated once by setHeadView and then reused, so later header refreshes rewrite the same
     * views that are already in the list.
     */
    protected View headView;
    /**
     * Back button in the title bar; backImgWrap2 below is the one inside the header. Only one of
     * the two is visible at a time, as chosen by setTilieBackImg.
     */
    private LinearLayout backImgWrap1;
    private View backImgWrap2;
    private SpecialListDB db;
    private boolean actionDoSysBarHasRunning = false;
    private LinearLayout likeClikeView;
    private ImageView likeImg;
    private ScaleAnimation bigAnimation;
    private ScaleAnimation smallAnimation;
    /**
     * Message ids given to the HTTP helper and returned as msg.what. Id 1 goes to the caller's
     * handler through startLoad, while 2, 3 and 4 are handled by the handler below.
     */
    protected static final int MSGID_LOAD_DATA = 1;
    protected static final int MSGID_COLLECTION = 2;
    protected static final int MSGID_UN_COLLECTION = 3;
    protected static final int MSGID_LOAD_DETIAL = 4;
    /**
     * Stays -1 until isComeFromCollect reads the ComeFrom extra.
     */
    private int comeFrom=-1;//从哪来，是否是收藏跳转过来的
    private ActionCommonCommentDialog actionCommonCommentDialog;//评论
    /**
     * Receives HTTP replies as JSON text in msg.obj on the main thread, because it is created
     * during activity construction. The errcode defaults to -11111111 when the field cannot be
     * read, which keeps that case apart from real server codes.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            int errcode = JSONUtils.getInt(res, "errcode", -11111111);

            if (errcode == 0) {
                switch (msg.what) {
               
                    case MSGID_COLLECTION:
                        L.d(TAG, "MSGID_COLLECTION:" + res);
                        // After a successful like, the flag is set and the grow animation starts.
                        // The icon is marked selected only when that animation ends, and the
                        // stored row gets like state 1.
                        if (specialData != null) {
                            specialData.hasLike=1;
                        }
                        likeImg.startAnimation(bigAnimation);
                        getDB().updateLikeState(getTabName(), specialData.id, 1,-1);
                        break;
                    case MSGID_UN_COLLECTION:
                        L.d(TAG, "MSGID_UN_COLLECTION:" + res);
                        if (specialData != null) {
                            specialData.hasLike=0;
                        }
                        // Unliking skips the animation and deselects the icon at once.
                        likeImg.setSelected(false);
                        getDB().updateLikeState(getTabName(), specialData.id, 0,-1);
                        break;
                    case MSGID_LOAD_DETIAL:
                        L.d(TAG, "MSGID_LOAD_DETIAL:" + res);
                        // The detail payload sits under result. The parsed album replaces
                        // specialData, the header is redrawn in place, and the like icon follows
                        // its hasLike.
                        JSONObject jsonObject = JSONUtils.getJSONObject(res, "result", new JSONObject());
                        if (jsonObject != null) {
                            try {
                                SpecialData data=SpecialData.get(jsonObject, SpecialData.class);
                                if (data!=null) {
                                    specialData=data;
                                    setHeadView(data);
                                    likeImg.setSelected(data.hasLike==1);
                                }
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                           
                         
                        } else {
                            L.e(TAG, "异常 解析json:" + res);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                L.e(TAG, "error:" + res + ",意思是：" + ErrcodeInfo.get(errcode));
                if (errcode != -11111111) {
                    // Two codes are treated as like-state corrections and written to the local
                    // table. 12004 forces the album to not liked, and 13002 forces it to liked
                    // with the same animation as a successful like.
                    switch (errcode) {
                        case 12004:
                            if (specialData != null) {
                                specialData.hasLike=0;

                                likeImg.setSelected(false);
                                getDB().updateLikeState(getTabName(), specialData.id, 0,-1);
                            }
                            break;
                        case 13002:
                            if (specialData != null) {
                                specialData.hasLike=1;
                                likeImg.setSelected(true);
                                likeImg.startAnimation(bigAnimation);
                                getDB().updateLikeState(getTabName(), specialData.id, 1,-1);
                                
                            }
                            break;
                        default:

                            // Any other server code shows its ErrcodeInfo text through
                            // showTipForDebug.
                            SysApplication.getInstance().showTipForDebug(ErrcodeInfo.get(errcode));
                            break;
                    }
                } else {
                    // A reply with no readable errcode, such as an empty or non-JSON body, gets a
                    // generic retry tip.
                    SysApplication.getInstance().showTipForDebug("请重试");
                }
            }
        };
    };
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        fitsSystemWindows=false;
        specialData=(SpecialData) getIntent().getParcelableExtra("data");
       
        setContentView(R.layout.act_base_special);
        reftreshlistView = (PullToRefreshListView) findViewById(R.id.base_special_pull_listview);
        // Only an album with a positive id is looked up. A stored row, when found, replaces the
        // copy passed in, so locally saved state such as hasLike wins over the extra.
        if (specialData!=null&&specialData.id>0) {
            SpecialData temp=getDB().laodById(getTabName(), specialData.id);
            if (temp!=null) {
                specialData=temp;
            }
        }
        
        // initListView needs reftreshlistView from the lines above. setBottomMenu runs after the
        // database merge so that the like icon starts from the stored hasLike.
        initListView();
        setBottomMenu();
        isComeFromCollect();
    }
    /**
     * 是否是从收藏跳转过来的
     */
    protected void isComeFromCollect(){
        comeFrom=getIntent().getExtras().getInt("ComeFrom", -1);
        if (comeFrom==Constant.ClassNameNum.myCollection) {
            startLoadDetial(specialData.id, handler);//开始刷新头部
        }
    }
    /**
     * Wires up the fading title bar. Call it after onCreate, because it relies on reftreshlistView
     * and listView already being set.
     */
    protected void initTilte(String titleStr) {
        titleTx = (TextView) findViewById(R.id.base_special_title_tx);
        titleTx.getBackground().mutate(); // the fade below is this title's own, not every title bar's of the same colour
        backImgWrap1 = (LinearLayout)findViewById(R.id.base_special_back_wrap);
        titleTx.setText(titleStr);
        backImgWrap1.setOnClickListener(backClickListener);
        // The alpha is recomputed only while the first visible row is position 0, which is the
        // header. Once the header scrolls off, the last value stays.
        reftreshlistView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listView.getFirstVisiblePosition() == 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    int scrollY = getScrollY();
                    setTitleAlpha(scrollY);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    int scrollY = getScrollY();
                    setTitleAlpha(scrollY);
                }
            }
        });
        // When isMiui6AboveSys is not 1, the title's top padding is set equal to its bottom
        // padding and the back button's top margin is cleared. Otherwise the layout values are
        // kept.
        if (ActionDoSysBar.isMiui6AboveSys != 1) {
            titleTx.setPadding(titleTx.getPaddingLeft(), titleTx.getPaddingBottom(), titleTx.getPaddingRight(), titleTx.getPaddingBottom());
            RelativeLayout.LayoutParams bwlp = (RelativeLayout.LayoutParams) backImgWrap1.getLayoutParams();
            bwlp.setMargins(bwlp.leftMargin, 0, bwlp.rightMargin, bwlp.bottomMargin);
            backImgWrap1.setLayoutParams(bwlp);
        }
    }

    /**
     * At offset 0 the header's own back button shows and the title bar's is hidden; any other
     * value does the reverse. backImgWrap2 is null until setHeadView has run, hence the null
     * checks.
     */
    private void setTilieBackImg(int alpha) {
        if (alpha == 0) {
            if (backImgWrap2 != null) {
                backImgWrap2.setVisibility(View.VISIBLE);
            }
            backImgWrap1.setVisibility(View.GONE);
        } else {
            backImgWrap1.setVisibility(View.VISIBLE);
            if (backImgWrap2 != null)
                backImgWrap2.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void setTitleAlpha(int alpha) {
        setTilieBackImg(alpha);
        ColorStateList color = titleTx.getTextColors();
        if (alpha > 255 || alpha < 0) {
            titleTx.getBackground().setAlpha(255);
            color = color.withAlpha(255);
            backImgWrap1.setAlpha(255);
        } else {
            titleTx.getBackground().setAlpha(getScrollY());
            color = color.withAlpha(alpha);
            findViewById(R.id.base_special_back_img).setAlpha(alpha / 255f);
        }

        titleTx.setTextColor(color);
    }

    /**
     * Measures how far the first visible row has moved up: a child whose top is -120 gives 120.
     * This matches the header's scroll only while that row is the header, which is why callers
     * check for position 0. An empty list gives 0.
     */
    public int getScrollY() {
        int scrollY = 0;
        View child = listView.getChildAt(0);
        if (child != null) {
            int top = child.getTop();
            scrollY = -top;
        }
        return scrollY;
    }

    /**
     * Builds the header and adds it to the list. On platform versions before 4.4, ListView accepts
     * headers only before setAdapter, so call this before initListView(adapter).
     */
    protected void initListHeadView(SpecialData data) {
        headView=setHeadView(data);
        listView.addHeaderView(headView);
        
    }
    private void initListView() {

        listView = reftreshlistView.getRefreshableView();
        // 设置listView被选项的颜色
        listView.setSelector(new ColorDrawable(0));
        listView.setDividerHeight(0);
        // Pull-to-refresh, pull loading and scroll loading are all turned off, so the widget acts
        // as a plain list holding the header and the subclass rows.
        reftreshlistView.setScrollLoadEnabled(false);
        reftreshlistView.setPullLoadEnabled(false);
        reftreshlistView.setPullRefreshEnabled(false);
        reftreshlistView.setHasMoreData(true);
    }

    protected void initListView(BaseSpecialAdapter adapter) {

        listView.setAdapter(adapter);
    }

    protected void setListFootView(View footView) {
        reftreshlistView.getRefreshableView().addFooterView(footView);
    }

    /**
     * Requests the album's item list by album id. The reply goes to the handler passed in, not to
     * this class's, and is tagged MSGID_LOAD_DATA. The URL comes from getHrefForSpecialDetailList,
     * which returns null for an unknown class number.
     */
    protected void startLoad(int id, Handler handler) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("albumId", id+"");
        SysApplication.httpHelper.getHtmlByThread(getHrefForSpecialDetailList(), map, true, "utf-8", handler, MSGID_LOAD_DATA);
    }

    /**
     * Fetches the album header data, with replies tagged MSGID_LOAD_DETIAL. The URL stays empty
     * when getClassNum matches neither variant.
     */
    protected void startLoadDetial(int id, Handler handler) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("albumId", id+"");
        String url="";
        switch (getClassNum()) {
        case Constant.ClassNameNum.playSpeicalDetial:
              url=Href.getPlaySpecialDetial();
            break;
        case Constant.ClassNameNum.toySpecialDeital:
            url=Href.getToySpecialDetial();
            break;
        default:
            break;
        }
        SysApplication.httpHelper.getHtmlByThread(url, map, true, "utf-8", handler, MSGID_LOAD_DETIAL);
    }
    /**
     * The base value -1 matches no variant. Subclasses return playSpeicalDetial or
     * toySpecialDeital, and that value selects every URL, table and share value in this class.
     */
    protected int getClassNum() {
        return -1;
    }
    protected String getHrefForSpecialDetailList() {
        String url=null;
        switch (getClassNum()) {
        case Constant.ClassNameNum.playSpeicalDetial:
            url=Href.getPlaySpecialDetialList();
            break;
        case Constant.ClassNameNum.toySpecialDeital:
            url=Href.getToySpecialDetialList();
            break;
        default:
            break;
        }
        return url;
    }
    /**
     * Gives the local table name for the variant. getDB uses it to choose the database, and every
     * like-state read and write uses it too. Returns null for an unknown class number.
     */
    public String getTabName(){
        String tabName=null;
        switch (getClassNum()) {
        case Constant.ClassNameNum.playSpeicalDetial:
            tabName="PlaySpecialList";
            break;
        case Constant.ClassNameNum.toySpecialDeital:
            tabName="ToySpecialList";
            break;
        default:
            break;
        }
        return tabName;
    }
    /**
     * Fills the header from data, inflating it only on the first call so a detail reload updates
     * the header already in the list. The cover is scaled to screen width with its aspect ratio
     * kept: a 600 by 400 cover on a 1080-pixel screen becomes 400*1080/600 = 720 pixels high,
     * using integer division.
     */
    protected View setHeadView(SpecialData data) {      
        if (headView==null) {
            headView=getLayoutInflater().inflate(R.layout.base_special_list_head, null);
        }
        ImageView imageView = (ImageView) headView.findViewById(R.id.base_special_list_head_img);
        int imgW=mSysApplication.getScreenWidth();
        int imgH=data.coverImageHeight*imgW/data.coverImageWidth;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgW, imgH);
        imageView.setLayoutParams(layoutParams);
        ImageLoader.getInstance().displayImage(Href.getImg(data.coverImage), imageView,UilConfig.optionsForNormalImg);
        TextView titleText = (TextView) headView.findViewById(R.id.base_special_list_head_title_text);
        titleText.setText(data.albumName);
        TextView ageText = (TextView) headView.findViewById(R.id.base_special_list_head_age_text);
        String age=Constant.getAge2(data.minAge, data.maxAge);
        ageText.setText(age);
        TextView contentText = (TextView) headView.findViewById(R.id.base_special_list_head_content_text);
        contentText.setText(data.albumDesc);
        
        // The header's back button is looked up here, so setTilieBackImg can only toggle it after
        // this has run once.
        backImgWrap2=headView.findViewById(R.id.base_special_list_head_back_wrap);
        backImgWrap2.setOnClickListener(backClickListener);
        
        // Same margin adjustment as the title bar's back button in initTilte.
        if (ActionDoSysBar.isMiui6AboveSys!=1) {
            RelativeLayout.LayoutParams bwlp = (RelativeLayout.LayoutParams) backImgWrap2.getLayoutParams();
            bwlp.setMargins(bwlp.leftMargin, 0, bwlp.rightMargin, bwlp.bottomMargin);
            backImgWrap2.setLayoutParams(bwlp);
        }
        return headView;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionCommonCommentDialog!=null) {
            actionCommonCommentDialog.dismiss();
        }
        
    }
    @Override
    protected void onPause() {
      super.onPause();
      if (actionCommonCommentDialog!=null) {
        actionCommonCommentDialog.onPause();
    }
    }
    @Override
    protected void onResume() {
      super.onResume();
      if (actionCommonCommentDialog!=null) {
        actionCommonCommentDialog.onResume();
    }
    }
    /**
     * Builds the like animations and wires the three bottom buttons. The icon starts selected only
     * when hasLike is 1.
     */
    protected void setBottomMenu() {
        // The grow step scales from 1 to 1.6 about the centre over 300 ms, then the shrink step
        // scales from 1.3 to 1 over 200 ms. The like button's listener is removed when the grow
        // starts and restored when the shrink ends, so taps during those 500 ms send no further
        // request.
        bigAnimation=new ScaleAnimation(1, 1.6f, 1, 1.6f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        bigAnimation.setDuration(300);
        bigAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        bigAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
                likeClikeView.setOnClickListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon only becomes selected here, after the grow step.
                likeImg.setSelected(true);
                likeImg.startAnimation(smallAnimation);
            }});
        smallAnimation=new ScaleAnimation(1.3f, 1f, 1.3f, 1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        smallAnimation.setDuration(200);
        smallAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                likeClikeView.setOnClickListener(clickListener);
            }});
        likeClikeView= (LinearLayout) findViewById(R.id.base_spectial_bottom_menu_first_wrap);
        likeClikeView.setOnClickListener(clickListener);
        findViewById(R.id.base_spectial_bottom_menu_sed_wrap).setOnClickListener(clickListener);
        findViewById(R.id.base_spectial_bottom_menu_third_wrap).setOnClickListener(clickListener);
        likeImg=(ImageView) findViewById(R.id.base_spectial_bottom_menu_first_img);
        if (specialData!=null) {
            if (specialData.hasLike==1) {
                likeImg.setSelected(true);
            }else{
                likeImg.setSelected(false);
            }
        }
    } 
    /**
     * Handles the three bottom buttons, telling them apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.base_spectial_bottom_menu_first_wrap://喜欢
                // Liking needs a signed-in user. Without one, the login screen opens with a
                // like-specific tip and nothing is sent.
                if (mSysApplication.getMy(false)==null) {
                    gotoLogin(getResources().getString(R.string.login_show_tip_like));
                    return ;
                }
               
                if(specialData!=null){
                    Map<String,String> map=new HashMap<String, String>();
                    map.put("albumId", specialData.id+"");
                    map.put("access_token", Href.getAccessToken());
                    String url=null;
                    // hasLike 0 sends the collect request; any other value sends the uncollect
                    // request. The icon does not change on tap, only when the handler gets the
                    // reply.
                    if (specialData.hasLike==0) {
                        switch (getClassNum()) {
                        case Constant.ClassNameNum.playSpeicalDetial:
                            url=Href.getPlaySpecialDetiaColletion();
                            break;
                        case Constant.ClassNameNum.toySpecialDeital:
                            url=Href.getToySpecialDetialCollcetion();
                            break;
                        default:
                            break;
                        }
                        SysApplication.httpHelper.getHtmlByThread(url, map, true, "utf-8", handler, MSGID_COLLECTION);
                    }else{
                        switch (getClassNum()) {
                        case Constant.ClassNameNum.playSpeicalDetial:
                            url=Href.getPlaySpecialDetiaUnColletion();
                            break;
                        case Constant.ClassNameNum.toySpecialDeital:
                            url=Href.getToySpecialDetialUnCollcetion();
                            break;
                        default:
                            break;
                        }
                        SysApplication.httpHelper.getHtmlByThread(url, map, true, "utf-8", handler, MSGID_UN_COLLECTION);
                    }
                }
                break;
            case R.id.base_spectial_bottom_menu_sed_wrap://分享
                // The share panel is built once and given this activity as its data source.
                if (actionShowShare==null) {
                    getActionShowShare(afterShareSuccessListener,BaseSpecialActivity.this);
                    actionShowShare.setShareData(BaseSpecialActivity.this);
                }
                actionShowShare.show();
                break;
            case R.id.base_spectial_bottom_menu_third_wrap://评论
                // The comment dialog is built once per activity, bound to the current album id and
                // to the play or toy comment source.
                if (actionCommonCommentDialog==null) {
                    switch (getClassNum()) {
                    case Constant.ClassNameNum.playSpeicalDetial:
                        actionCommonCommentDialog=new ActionCommonCommentDialog(BaseSpecialActivity.this,specialData.id,Constant.CommentComeFrom.playSpecial);   
                        break;
                    case Constant.ClassNameNum.toySpecialDeital:
                        actionCommonCommentDialog=new ActionCommonCommentDialog(BaseSpecialActivity.this,specialData.id,Constant.CommentComeFrom.toySpecial);   
                        break;
                    default:
                        break;
                    }
                    
                }
                actionCommonCommentDialog.show();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * After a successful share, reports it through setShare with relationType 4 for play albums or
     * 5 for toy albums, and shareType set to the share method number.
     */
    private ActionLoginBase.AfterShareSuccessListener afterShareSuccessListener = new ActionLoginBase.AfterShareSuccessListener() {

        @Override
        public void setAfterShareSuccess(int method) {
           Map<String, String> map=new HashMap<String, String>();
           switch (getClassNum()) {
           case Constant.ClassNameNum.playSpeicalDetial:
               map.put("relationType","4");
                 break;
            case Constant.ClassNameNum.toySpecialDeital:
                map.put("relationType","5");
                 break;
           default:
               break;
           }
          
           map.put("shareType",method+"");
           setShare(map);      
        }

        @Override
        public void getShareNum(int num) {
         
            
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO授权回调
        // 重要：发起SSO登录的Activity必须重写onActivityResult
        if (actionShowShare!=null) {
            // The share panel, and with it its weibo helper, exists only after the share button
            // has been tapped, hence both null checks.
            if (actionShowShare.weibo!=null) {
                actionShowShare.weibo.onActivityResult(requestCode, resultCode, data); 
            }
        }
        
    }

    

    View.OnClickListener backClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            finish();
        }
    };
    
    /**
     * A blank tip is left out of the Intent, so LoginActivity receives showTip only when there is
     * real text.
     */
    public void gotoLogin(String loginTip) {
        Intent intent = new Intent(BaseSpecialActivity.this,LoginActivity.class);
        if (!StringUtils.isBlank(loginTip)) {
            intent.putExtra("showTip", loginTip);
            
        }
        startActivity(intent);
    }
    @Override
    public String getShareTitle() {
        if (specialData!=null&&StringUtils.isNoBlank(specialData.albumName)) {
            return "推荐:"+specialData.albumName;
        }
        return getResources().getString(R.string.app_name);
    }
    @Override
    public String getShareContent() {
        if (specialData!=null&&StringUtils.isNoBlank(specialData.albumDesc)) {
            return specialData.albumDesc;
        }
        return "来吧，一起加入童乐坊！告诉您什么是宝宝的最爱,怎么和孩子一起玩、一起成长！";
    }
    @Override
    public String getWBShareContent() {
        return getShareContent();
    }
    @Override
    public Bitmap getShareBitmap() {
        if (data!=null&&StringUtils.isNoBlank(specialData.coverImage)&&SysApplication.fileHelper.isCached(Href.getImg(specialData.coverImage))) {
            try {
                Bitmap bitmap =PhotoUtil.getImageThumbnail(SysApplication.fileHelper.getLocalPath(Href.getImg(specialData.coverImage)), 100, 100);
                if (bitmap!=null) {
                    return bitmap;
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
    
        } 
        return actionShowShare.getDefaultBitmap();
    }
    @Override
    public String getShareImgUrl() {
        if (data!=null &&!StringUtils.isBlankIncNull(specialData.coverImage)) {
            return Href.getImg(specialData.coverImage);
        }
        return actionShowShare.getDefaultImgUrl();
    } 
    /**
     * Returns the application's toy list database when the tab name is ToySpecialList, and its
     * play list database otherwise.
     */
    public SpecialListDB getDB(){
        if (db==null) {
            if (getTabName().equals("ToySpecialList")) {
                return SysApplication.getInstance().getSpecialListDBForToy();
            }else{
                return SysApplication.getInstance().getSpecialListDBForPlay();
            }
           
        }
        return db;
    } 
    @Override
    public String getShareLinkUrl() {
        String url="http://m.toyapp.example/";
        switch (getClassNum()) {
        case Constant.ClassNameNum.playSpeicalDetial:
           url= HrefShare.getShareForSpecialGame(specialData.id);
            break;
         case Constant.ClassNameNum.toySpecialDeital:
           url= HrefShare.getShareForSpecialToy(specialData.id);
            break;
        default:
            break;
        }
        return url;
    }

}
