/*
 * Shows one family-play diary post with its author, time, text with emoticons, images, likes and
 * comments, and lets a logged-in user like or unlike it, comment, reply to a comment, copy or
 * delete their own comment, and share it. Every server call goes through
 * SysApplication.httpHelper.getHtmlByThread with the activity's handler and a numeric what code,
 * and MyHandler.handleMessage turns each reply into changes to post, likeMap, CommentMap and the
 * views. The shared fields cId and isReply decide whether the send button posts a top-level
 * comment or a reply, and commentMapCash keeps one unsent draft per cId. onCreate must build the
 * views, maps and draft cache before it calls loadData, because the handler's results write into
 * all of them.
 */
package cn.melsarel.sns.activity.playdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.action.ActionMyDialog.DialogItem;
import cn.melsarel.sns.action.ActionMyDialog.ListSelectListener;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.gamedetail.GameDetailActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.HrefShare;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.DiaryData;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.entity.response.ReplyCommentData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.input.ActionFace;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.input.ResizeLayout;
import cn.melsarel.sns.view.loading.GlobalLoadingView;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.textview.CommentTextView;
import cn.melsarel.sns.view.textview.LikeTextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also serves as the click listener for the likes and comments text views, the retry
 * listener for the global loading view, and the data source that ActionShowShareLayout asks for
 * share text, image and links.
 */
public class PlayDetailActivity extends BaseActivity implements LikeTextView.TextViewClickListen, CommentTextView.TextViewClickListen, GlobalLoadingView.LoadingListener, ActionShowShareLayout.ShareData {
    private View headView;
    private static final String TAG = "PlayDetailActivity";
    /**
     * Read from the "postId" intent extra; any value of 0 or below is treated as missing, and -1
     * stays when no extras arrive.
     */
    private int postId = -1;
    /**
     * Cached copy of the post from the local diary store; it is used only for the first render in
     * loadData and for image sizes in the String[] overload of addContentImageToLayout.
     */
    DiaryData item;
    /**
     * Author id from the intent; the head image click falls back to post.userId when this is 0 or
     * below.
     */
    private int postUserId = -1;
    private TextView play_detail_nameTV, play_detail_timeTV, play_detail_contentTV;
    private RemoteImageView play_detail_headIV;
    private View sendBtn;

    /**
     * -1 marks a top-level comment on the post; otherwise it holds the id of the comment being
     * replied to. It is also the key for drafts in commentMapCash, so the top-level draft is
     * stored under -1.
     */
    private int cId = -1;/*评论id*/
    /**
     * Set from the post's gameId only when it is positive; the related-game row opens
     * GameDetailActivity only while this is above 0.
     */
    private int gameId = -1;/*关联游戏*/

    /**
     * Chooses the send path in sendMsgListener: true sends a reply through subReplyComment, false
     * a comment through submitComment.
     */
    private boolean isReply = false;

    private EditText editText;
    private View showInputBtn1, showInputBtn2;
    private ResizeLayout commentWrapLayout;
    private ActionFace actionFace;
    private LikeTextView likeTV;
    private CommentTextView commentTV;
    private TextView itemLike, itemShare;

    /**
     * Filled when the input panel is hidden by a click on the emoticon area or by the back key and
     * the text is not blank; read back when the panel is reopened for the same cId, and cleared
     * for that cId after a successful send.
     */
    private HashMap<Integer, String> commentMapCash;/*评论内容的缓存 cid-评论内容*/

    private ActionShowShareLayout shareDialog;

    private LinearLayout play_detail_commentLayout;
    private View lineEmptyView;
    private View commentLine;

    /**
     * Parsed from the network response in case 1011 and null until then; the like toggle and all
     * share methods check it before use.
     */
    private DiaryData post;
    private Context context;
    /**
     * Maps user id to nickname for the likes line. Insertion order is what LikeTextView receives,
     * and putting an existing key keeps its first position.
     */
    private LinkedHashMap<Integer, String> likeMap;
    /**
     * Maps comment id to a string array. Top-level entries built here hold nickname, message, user
     * id; replies added after sending hold nickname, user id, message, replied-to name, replied-to
     * user id; server replies come from CommentData.getArrayV2.
     */
    private LinkedHashMap<Integer, String[]> CommentMap;
    private ScrollView play_detail_scrollView;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * activity, the main thread, so handleMessage may update views directly.
     */
    private Handler handler = new MyHandler();
    private SysApplication mSysAppLication = SysApplication.getInstance();

    /*显示评论输入框*/
    View.OnClickListener showInputListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mSysAppLication.getMy(false) == null) {
                getActionCommon().showLoginTip(getResources().getString(R.string.login_show_tip_comment));
            } else {
                commentWrapLayout.setVisibility(View.VISIBLE);
                cId = -1;
                isReply = false;
                editText.setHint("");
                if (commentMapCash.containsKey(cId)) {
                    // The draft goes through the same expression conversion as the post text, so
                    // stored emoticon codes show as images again.
                    editText.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(0).getExpressionString(PlayDetailActivity.this, commentMapCash.get(cId)));
                    Editable etext = editText.getText();
                    int position = etext.length();
                    editText.setSelection(position);//将光标移至文字末尾
                } else {
                    editText.setText("");
                }
                ActionCommon.showInput(PlayDetailActivity.this);
            }
        }
    };
    /**
     * Same as the click handler, except that it does nothing when logged out and leaves the cursor
     * where setText puts it. Returning true consumes the long press, so the normal click does not
     * also fire.
     */
    View.OnLongClickListener showInputListenerLong = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mSysAppLication.getMy(false) != null) {
                isReply = false;
                commentWrapLayout.setVisibility(View.VISIBLE);
                ActionCommon.showInput(PlayDetailActivity.this);
                cId = -1;
                editText.setHint("");
                if (commentMapCash.containsKey(cId)) {
                    editText.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(0).getExpressionString(PlayDetailActivity.this, commentMapCash.get(cId)));
                } else {
                    editText.setText("");
                }
            }
            return true;
        }
    };

    /**
     * The panel is hidden straight after the call, even when the text was blank; submitComment
     * then sends nothing silently, while subReplyComment shows a tip.
     */
    View.OnClickListener sendMsgListener = new View.OnClickListener() {
        public void onClick(View v) {
            L.d(TAG, "====>sendMsgListener" + sendMsgListener);
            if (isReply) {
                subReplyComment();
            } else {
                submitComment();
            }
            actionFace.HideCommentEdit();
        }
    };

    /**
     * These values match the what codes that the request methods pass and that handleMessage
     * switches on.
     */
    final int MsgId_submitComment = 1;
    final int MsgId_submitLike = 2;
    final int MsgId_submitShare = 3;
    final int MsgId_cancleLike = 4;
    final int MsgId_comment_reply = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Bundle bl = getIntent().getExtras();
        if (bl != null) {
            postId = getIntent().getExtras().getInt("postId");
            postUserId = getIntent().getExtras().getInt("postUserId");
        }
        if (postId <= 0) {
            showTip("postId找不到！");
        }

        // Android accepts window features only before content is set, so this call must stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.play_detail);
        // initView creates loadingView, which loadData uses when there is neither cached data nor
        // a connection.
        initView();
        play_detail_scrollView = (ScrollView) findViewById(R.id.play_detail_scrollView);
        lineEmptyView = findViewById(R.id.play_detail_null);

        editText = (EditText) findViewById(R.id.input_edit);
        sendBtn = findViewById(R.id.input_send_btn);
        sendBtn.setOnClickListener(sendMsgListener);
        showInputBtn1 = findViewById(R.id.showInputBtn1);
        showInputBtn2 = findViewById(R.id.showInputBtn2);
        showInputBtn1.setOnClickListener(showInputListener);
        showInputBtn2.setOnClickListener(showInputListener);
        showInputBtn2.setOnLongClickListener(showInputListenerLong);

        //评论分享
        commentWrapLayout = (ResizeLayout) findViewById(R.id.commentWrapLayout);
        // The input panel starts hidden and is shown only by the comment buttons or a comment
        // click.
        commentWrapLayout.setVisibility(View.GONE);
        View view = findViewById(R.id.comment_scrovllivew_linear);
        actionFace = new ActionFace(context, commentWrapLayout, view);
        //设置表情键盘的点击事件
        OnClickListener hideCommentPanelListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                /*如果lineEmptyViewH被修改过，修改回来*/
                if (lineEmptyViewH != -1) {
                    lineEmptyViewH = -1;
                    DisplayMetrics metric = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                    int densityDpi = metric.densityDpi;
                    // 30 * densityDpi / 160 converts 30 dp to pixels; at 480 dpi this gives 90 px.
                    setLineEmptyViewHeight((int) (30 * (densityDpi / 160d)));
                }
                /*将当前字符串保存在内存*/
                String str_edit = editText.getText().toString();
                if (str_edit != null && !StringUtils.isBlank(str_edit)) {
                    // Blank text is not stored, so an earlier draft for the same cId survives a
                    // close with an empty box.
                    commentMapCash.put(cId, str_edit);
                }
                /*******************/
                actionFace.HideCommentEdit();
                L.d(TAG, "隐藏所有的。。");
                handler.postDelayed(new Runnable() {
                    public void run() {
                        commentWrapLayout.setVisibility(View.GONE);
                    }
                }, 100);
            }
        };
        view.setOnClickListener(hideCommentPanelListener);

        commentTV = (CommentTextView) findViewById(R.id.commentTV);
        commentTV.setTextViewClickListen(this);
        // The maps are created here, before loadData, because both the cached render path and
        // handler case 1011 clear and fill them.
        likeMap = new LinkedHashMap<Integer, String>();
        CommentMap = new LinkedHashMap<Integer, String[]>();

        likeTV = (LikeTextView) findViewById(R.id.likeTV);
        likeTV.setTextViewClickListen(this);

        itemLike = (TextView) findViewById(R.id.itemLike);
        // The like button is disabled until the reply to the like or unlike request arrives; cases
        // 2 and 4 enable it again whatever the outcome. The choice between liking and unliking
        // follows post.hasLike, so nothing happens before the network load has set post.
        itemLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSysAppLication.getMy(false) == null) {
                    getActionCommon().showLoginTip(getResources().getString(R.string.login_show_tip_zan));
                } else {
                    if (post != null) {
                        itemLike.setClickable(false);
                        if (post.hasLike == 1) {
                            cancleLike();
                        } else {
                            submitLike();
                        }
                    }

                }
            }
        });
        itemShare = (TextView) findViewById(R.id.itemShare);
        itemShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d(TAG, "==>");
                // The share dialog then calls back into the ShareData methods of this activity for
                // its content, image and links.
                shareDialog.show();
                StatService.onEvent(PlayDetailActivity.this, "10002", "调用分享--亲子游戏(日记)", 1);
            }
        });
        //设置头菜单
        ActionInitHeadMenu headMenu = new ActionInitHeadMenu(this, "亲子日记");
        // The right menu button is hidden and the left one closes the activity.
        headMenu.setMentuRightNone().setMentuLeft(R.drawable.select_title_drawable_left, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The stored login type decides a flag for the share layout: true only for a Sina login,
        // false for QQ, any other type or no stored type.
        boolean isSinaWeiBo = false;
        EnumType.RegisterMethod method = SysApplication.storageManage.getLoginType(this);
        if (method != null) {
            switch (method) {
                case sina:
                    isSinaWeiBo = true;
                    break;
                case qq:
                    isSinaWeiBo = false;
                    break;
                default:
                    isSinaWeiBo = false;
            }
        }
        headView = findViewById(R.id.linearLayout1);

        // Drafts are created here; the listeners above only touch this map when clicked, after
        // onCreate has finished.
        commentMapCash = new HashMap<Integer, String>();
        // The activity hands itself in as the ShareData provider.
        shareDialog = new ActionShowShareLayout(this, isSinaWeiBo).setShareData(this);
        loadData();
    }

    /**
     * Binds the post header views, the head image and related-game clicks, the comment area and
     * the loading view.
     */
    private void initView() {
        play_detail_nameTV = (TextView) findViewById(R.id.play_detail_nameTV);
        play_detail_timeTV = (TextView) findViewById(R.id.play_detail_timeTV);
        play_detail_contentTV = (TextView) findViewById(R.id.play_detail_contentTV);
        play_detail_headIV = (RemoteImageView) findViewById(R.id.play_detail_headIV);
        play_detail_headIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When no author id came with the intent, the loaded post supplies it; before the
                // load, the user center is opened with -1.
                if (postUserId <= 0) {
                    postUserId = post == null ? -1 : post.userId;
                }
                Intent it = new Intent();
                it.putExtra("userId", postUserId);
                it.setClass(context, UserCenterActivity.class);
                context.startActivity(it);
            }
        });
        commentLine = findViewById(R.id.commentLine);
        play_detail_commentLayout = (LinearLayout) findViewById(R.id.play_detail_commentLayout);
        // The related-game row does nothing until gameId has been set from a post with a positive
        // game id.
        findViewById(R.id.play_detail_refer).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gameId > 0) {
                    Intent it = new Intent();
                    it.putExtra("gameId", gameId);
                    it.setClass(context, GameDetailActivity.class);
                    startActivity(it);
                }
            }
        });
        loadingView = (GlobalLoadingView) findViewById(R.id.globalLoading);
        loadingView.setLoadingListener(this);
    }

    /**
     * -1 means the blank view under the comments has its default height; any other value is the
     * height that commentViewClick set so a tapped comment can be scrolled up. Hiding the panel
     * and the back key put it back to 30 dp.
     */
    private int lineEmptyViewH = -1;

    /**
     * 动态设置空白区域的大小
     */
    public void setLineEmptyViewHeight(int h) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.height = h;
        lineEmptyView.setLayoutParams(params);
        L.e("cccc", "h:" + h);
    }

    /*显示键盘时的滚动条操作*/
    public void showCommentEditView() {
        handler.postDelayed(new Runnable() {
            public void run() {
                int[] location = new int[2];
                showInputBtn2.getLocationOnScreen(location);
                int[] location2 = new int[2];
                play_detail_scrollView.scrollTo(0, play_detail_scrollView.getScrollY() + (location[1] - location2[1]));
            }
        }, 1000);
    }

    /**
     * 设置喜欢为已点击状态
     */
    public void setLikedState() {
        Drawable drawable = getResources().getDrawable(R.drawable.good_fouce);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        itemLike.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置喜欢为未点击状态
     */
    public void cancleLikedState() {
        Drawable drawable = getResources().getDrawable(R.drawable.good);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        itemLike.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 根据赞和评论的数据来设置下方区域是否显示
     */
    public void setCommentLayoutSate() {
        if (likeMap.size() == 0 || CommentMap.size() == 0) {
            commentLine.setVisibility(View.GONE);
        } else {
            commentLine.setVisibility(View.VISIBLE);
        }
        if (likeMap.size() == 0 && CommentMap.size() == 0) {
            play_detail_commentLayout.setVisibility(View.GONE);
        } else {
            play_detail_commentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the post images from a JSON picture array, each scaled to the layout's width. The
     * getChildCount check makes a second call, from the cached render and then from the network
     * reply, leave the first set of images in place.
     */
    public void addContentImageToLayout(final JSONArray array) {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.play_detail_imgsLatyout);

        if (layout.getChildCount() == 0) {
            layout.removeAllViews();
            if (array == null || array.length() <= 0) {
                return;
            }
            ArrayList<Pics> picsList = DiaryData.getPics(array);
            // getMeasuredWidth is 0 until the layout has been measured; the cached path in
            // loadData reaches this method through a 200 ms delayed post.
            int width = layout.getMeasuredWidth();
            if (picsList == null || picsList.size() <= 0) {
                return;
            }
            Pics pics = null;
            for (int m = 0; m < picsList.size(); m++) {
                pics = picsList.get(m);
                RemoteImageView riv = new RemoteImageView(this, width);
                RelativeLayout layout2 = null;
                // A picture with a non-blank caption is wrapped in a RelativeLayout, with the
                // caption in white on introtextColor along the bottom edge of the image.
                if (pics.info != null && !StringUtils.isBlank(pics.info)) {
                    layout2 = new RelativeLayout(this);
                    layout2.addView(riv);
                    TextView textView = new TextView(this);
                    textView.setText(pics.info);
                    textView.setTextColor(Color.WHITE);
                    textView.setPadding(30, 5, 30, 5);
                    textView.setBackgroundColor(getResources().getColor(R.color.introtextColor));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layout2.addView(textView, layoutParams);
                    layout.addView(layout2);
                } else {
                    layout.addView(riv);
                }

                if (pics.width > 0 && pics.height > 0) {
                    ViewGroup.LayoutParams lp = riv.getLayoutParams();
                    lp.width = width;
                    // The height keeps the picture's aspect ratio, and the product is taken before
                    // the division so integer math keeps precision: width 720 and a 800x600
                    // picture give 720 * 600 / 800 = 540.
                    lp.height = width * pics.height / pics.width;
                    String url = pics.picUrl == null ? null : Href.getImg200(pics.picUrl);
                    try {
                        // A locally stored smaller image from Href.getImg200 is shown at once when
                        // fileHelper has it, before setImage loads the full image.
                        Bitmap bm = SysApplication.fileHelper.getBitmap(url);
                        if (bm != null) {
                            riv.setImageBitmap(bm);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                riv.setBackgroundColor(Constant.getColors());
                riv.setImage(Href.getImg(pics.picUrl));
                // Every image after the first gets a 24 px top margin; with a caption the margin
                // goes on the wrapper, because the wrapper is the direct child of the layout.
                if (m > 0) {
                    ViewGroup.MarginLayoutParams mlp = null;
                    if (layout2 == null) {
                        mlp = (MarginLayoutParams) riv.getLayoutParams();
                    } else {
                        mlp = (MarginLayoutParams) layout2.getLayoutParams();
                    }

                    mlp.topMargin = 24;
                }
            }
        }
    }

    /**
     * 日记内容图片的加载
     *
     * @param src 图片url数组
     */
    public void addContentImageToLayout(String[] src) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.play_detail_imgsLatyout);
        if (layout.getChildCount() == 0) {
            layout.removeAllViews();
            int width = layout.getMeasuredWidth();
            for (int m = 0; m < src.length; m++) {
                RemoteImageView riv = new RemoteImageView(this, width);
                layout.addView(riv);
                if (m == 0 && item != null && item.imageWidth > 0) {
                    ViewGroup.LayoutParams lp = riv.getLayoutParams();
                    lp.width = width;
                    lp.height = width * item.imageHeight / item.imageWidth;
                    String url = item.attachment == null ? null : Href.getImg200(item.attachment.split(",")[0]);
                    try {
                        Bitmap bm = SysApplication.fileHelper.getBitmap(url);
                        if (bm != null) {
                            riv.setImageBitmap(bm);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                riv.setBackgroundColor(Constant.getColors());
                riv.setImage(Href.getImg(src[m]));
                if (m > 0) {
                    ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) riv.getLayoutParams();
                    mlp.topMargin = 12;
                }
            }
        }
    }

    /********************************** 以下的代码是 添加评论，赞等 *****************************************/
    public void loadData() {
        item = mSysAppLication.getDiaryDB().get("Diary_Play", postId);
        if (item == null) {
            L.d(TAG, "从网络获取");
            Map<String, String> mapParms = new HashMap<String, String>();
            mapParms.put("postId", String.valueOf(postId));
            SysApplication.httpHelper.getHtmlByThread(Href.getFamilyGame(), mapParms, true, "utf-8", handler, 1011);
        } else {
            L.d(TAG, "从本地获取");
            play_detail_headIV.setImage(Href.getHeadImg(item.userId), 1);
            play_detail_nameTV.setText(item.userNickname);
            play_detail_timeTV.setText(TimeUtils.getChatTime(item.submitTime));
            if (!StringUtils.isBlank(item.content)) {
                play_detail_contentTV.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(1).getExpressionString(context, item.content));
            } else {
                play_detail_contentTV.setVisibility(View.GONE);
            }
            // The check is on attachment, but the images are built from item.pics through the JSON
            // overload.
            if (item.attachment != null) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        addContentImageToLayout(PlayDetailActivity.this.item.pics);
                    }
                }, 200);
            }
            if (item.hasLike == 1) {
                setLikedState();
            }
            if (item.gameId > 0) {
                gameId = item.gameId;
            } else {
                findViewById(R.id.play_detail_refer_layout).setVisibility(View.GONE);
            }
            // Likes and comments are not cached; the maps are emptied here and filled only by the
            // 1011 reply.
            likeMap.clear();
            CommentMap.clear();
            Map<String, String> mapParms = new HashMap<String, String>();
            mapParms.put("postId", String.valueOf(postId));
            SysApplication.httpHelper.getHtmlByThread(Href.getFamilyGame(), mapParms, true, "utf-8", handler, 1011);
        }
        // The error screen appears only when there is neither a cached post nor a connection; with
        // a cached post the page stays as drawn.
        if (item == null && !SysApplication.httpHelper.checkConnection()) {
            loadingView.showErrorNet();
        }
    }

    /**
     * 发送评论
     */
    public void submitComment() {
        // The text is kept in comment_msg because case 1 adds it to the comment list, while the
        // box itself is cleared only after success.
        String msg = editText.getText().toString();
        comment_msg = msg;
        if (!StringUtils.isBlank(msg)) {
            Map<String, String> mapParms = new HashMap<String, String>();
            mapParms.put("postId", String.valueOf(postId));
            mapParms.put("msg", msg);
            SysApplication.httpHelper.getHtmlByThread(Href.getCommentUrl(), mapParms, true, "utf-8", handler, 1);
        }
    }

    /**
     * 提交 赞
     */
    public void submitLike() {
        Map<String, String> mapParms = new HashMap<String, String>();
        mapParms.put("postId", String.valueOf(postId));
        SysApplication.httpHelper.getHtmlByThread(Href.getLikeUrl(), mapParms, true, "utf-8", handler, 2);
    }

    /**
     * 取消 赞
     */
    public void cancleLike() {
        Map<String, String> mapParms = new HashMap<String, String>();
        mapParms.put("postId", String.valueOf(postId));
        SysApplication.httpHelper.getHtmlByThread(Href.getCancleLikeUrl(), mapParms, true, "utf-8", handler, 4);
    }

    /**
     * Handler that receives every server reply of this activity; the what code says which request
     * it belongs to.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        // 子类必须重写此方法,接受数据
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the response body as a String; for case 7004, msg.arg1 is read as
            // the id of the deleted comment.
            String res = (String) msg.obj;
            System.out.println("update" + Thread.currentThread().getId());
            System.out.println("update" + Thread.currentThread().getName());
            // The fallback passed to JSONUtils.getInt differs from 0, so each success branch needs
            // an explicit errcode of 0 in the reply.
            int errcode = -11111111;
            JSONObject result = null;
            JSONArray likeUsers = null;
            JSONArray comments = null;
            switch (msg.what) {
                // Comment sent. Success needs errcode 0 and a positive "id"; the local postId here
                // is the new comment's id and hides the field of the same name.
                case 1:
                    L.d(TAG, "评论【返回值】：==>" + msg.obj);
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        int postId = JSONUtils.getInt(res, "id", -99);
                        if (postId > 0) {
                            // The text shown is the copy saved when the comment was sent.
                            String msg_comment = comment_msg;
                            // The new entry uses the current user's nickname and id around the
                            // saved text, matching the layout of top-level comments built in case
                            // 1011.
                            String[] arr = {((SysApplication) context.getApplicationContext()).getMy(false).nickName, msg_comment, String.valueOf(((SysApplication) context.getApplicationContext()).getMy(false).userId)};
                            CommentMap.put(postId, arr);
                            commentTV.showComments(CommentMap);
                            editText.setText("");
                            //清理缓存的数据
                            if (commentMapCash.containsKey(cId)) {
                                commentMapCash.remove(cId);
                            }
                            setCommentLayoutSate();
                            actionFace.HideCommentEdit();
                            L.d(TAG, "隐藏所有的。。");
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    commentWrapLayout.setVisibility(View.GONE);
                                }
                            }, 100);
                        } else {
                            L.e(TAG, "获取ID有问题");
                        }
                    } else {
                        L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
                        showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
                case 2:
                    // Enabled again before the result is checked, so a failed request does not
                    // leave the button stuck.
                    itemLike.setClickable(true);
                    L.d(TAG, "点赞【返回值】：==>" + msg.obj);
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        post.hasLike = 1;
                        // The current user's id becomes a key in likeMap; if it is already there,
                        // LinkedHashMap keeps its old position and only the name is replaced.
                        likeMap.put(((SysApplication) context.getApplicationContext()).getMy(false).userId, ((SysApplication) context.getApplicationContext()).getMy(false).nickName);
                        likeTV.showLikes(likeMap);
                        setLikedState();
                        setCommentLayoutSate();
                    } else if (!mSysAppLication.isNetworkConnected()) {
                        showTip("网络异常，请检查");
                    } else {
                        showTip(ErrcodeInfo.get(errcode));
                        L.e(TAG, ErrcodeInfo.get(errcode));
                    }
                    break;
                // Share result: a success tip for errcode 0, otherwise the error text.
                case 3:
                    L.d(TAG, "分享【返回值】：==>" + msg.obj);
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        showTip("分享成功");
                    } else {
                        L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
                        showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
                case 4:
                    itemLike.setClickable(true);
                    L.d(TAG, "取消点赞【返回值】：==>" + msg.obj);
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        post.hasLike = 0;
                        // Removes the entry keyed by the current user's id; if that user was not
                        // listed, the map is unchanged and the views are still refreshed.
                        likeMap.remove(((SysApplication) context.getApplicationContext()).getMy(false).userId);
                        likeTV.showLikes(likeMap);
                        cancleLikedState();
                        setCommentLayoutSate();
                    } else if (!mSysAppLication.isNetworkConnected()) {
                        showTip("网络异常，请检查");
                    } else {
                        showTip(ErrcodeInfo.get(errcode));
                        L.e(TAG, ErrcodeInfo.get(errcode));
                    }
                    break;
                // Reply sent. The stored array puts the user id before the message and adds the
                // replied-to name and user id, a different layout from top-level comments.
                case 5:
                    L.d(TAG, "回复别人评论【返回值】：==>" + msg.obj);
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        // When the reply has no "id", the fallback value becomes the key, so a
                        // second such reply replaces the first in CommentMap.
                        int id = JSONUtils.getInt(res, "id", -11111111);
                        showTip("回复成功");
                        String[] commentArr = new String[]{mSysAppLication.getMy(false).nickName, String.valueOf(mSysAppLication.getMyUserId()), reply_msg, reply_name, String.valueOf(reply_id)};
                        CommentMap.put(id, commentArr);
                        commentTV.showComments(CommentMap);
                        editText.setText("");
                        if (commentMapCash.containsKey(cId)) {
                            commentMapCash.remove(cId);
                        }
                        setCommentLayoutSate();
                        actionFace.HideCommentEdit();
                        L.d(TAG, "隐藏所有的。。");
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                commentWrapLayout.setVisibility(View.GONE);
                            }
                        }, 100);
                    } else {
                        L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
                        showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
                // Comment deleted; the entry is removed under the id taken from arg1, which the
                // delete request in listSelectListener is given as the selected comment's id.
                case 7004:
                    L.d(TAG, "删除评论【返回值】：==>" + msg.obj);
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        if (CommentMap != null && CommentMap.size() > 0) {
                            CommentMap.remove(msg.arg1);
                            commentTV.showComments(CommentMap);
                        }
                    } else {
                        L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
                        showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
                // Full post load. A null body stops processing at once; errcode 0 draws the post,
                // and 12001 shows a tip that the author deleted the diary and closes the page.
                case 1011:
                    L.d(TAG, "精彩详细界面数据【返回值】：==>" + msg.obj);
                    if (res == null) {
                        L.e(TAG, "msg.obj为空");
                        break;
                    }
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        result = JSONUtils.getJSONObject(res, "result", null);
                        try {
                            // Every view is drawn again from the server data, which overwrites
                            // whatever loadData drew from the cache.
                            JSONObject jsonobj = result.getJSONObject("post");
                            post = DiaryData.get(jsonobj);
                            L.d(TAG, "type:" + post.attachmentType);
                            ImageLoader.getInstance().displayImage(Href.getHeadImg(post.userId), play_detail_headIV, UilConfig.optionsForHeadImg);
                            play_detail_nameTV.setText(post.userNickname);
                            play_detail_timeTV.setText(TimeUtils.getChatTime(post.submitTime));
                            if (!StringUtils.isBlank(post.content)) {
                                play_detail_contentTV.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(1).getExpressionString(context, post.content));
                            } else {
                                play_detail_contentTV.setVisibility(View.GONE);
                            }
                            if (post.attachment != null) {
                                addContentImageToLayout(post.pics);
                            }
                            // Both like states are set explicitly, so a cached liked state that
                            // the server no longer reports is undone.
                            if (post.hasLike == 1) {
                                setLikedState();
                            } else {
                                cancleLikedState();
                            }
                            if (post.gameId > 0) {
                                gameId = post.gameId;
                            } else {
                                findViewById(R.id.play_detail_refer_layout).setVisibility(View.GONE);
                            }
                            likeMap.clear();
                            CommentMap.clear();
                            likeUsers = null;
                            try {
                                likeUsers = result.getJSONArray("likeUser");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (likeUsers != null) {
                                // Likes are read from last to first, so likeMap order is the
                                // reverse of the server array: [A, B, C] gives C, B, A.
                                for (int i = likeUsers.length() - 1; i > -1; i--) {
                                    JSONObject l = likeUsers.getJSONObject(i);
                                    likeMap.put(l.getInt("userId"), l.getString("nickname"));
                                }
                                likeTV.showLikes(likeMap);
                            }
                            comments = null;
                            try {
                                comments = result.getJSONArray("comment");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (comments != null) {
                                // Comments are also read backwards, and each comment's replies are
                                // added right after it in server order: comments [c1 with r1 and
                                // r2, c2] give c2, c1, r1, r2.
                                for (int i = comments.length() - 1; i >= 0; i--) {
                                    JSONObject c = comments.getJSONObject(i);
                                    String[] arr = new String[]{c.getString("userNick"), c.getString("message"), String.valueOf(c.getInt("userId"))};
                                    CommentMap.put(c.getInt("id"), arr);
                                    try {
                                        // org.json's getJSONArray throws JSONException when
                                        // "replyList" is absent, and the catch here keeps that
                                        // from ending the loop over the other comments.
                                        if (c.getJSONArray("replyList") != null) {
                                            JSONArray array = c.getJSONArray("replyList");
                                            ArrayList<ReplyCommentData> arrayList = CommentData.getReplyCommentList(array);
                                            for (int j = 0; j < arrayList.size(); j++) {
                                                ReplyCommentData commentData = arrayList.get(j);
                                                String[] arr5 = CommentData.getArrayV2(commentData);
                                                CommentMap.put(commentData.id, arr5);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                commentTV.showComments(CommentMap);
                            }
                            setCommentLayoutSate();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (errcode == 12001) {
                            showTip("对不起，日记已被作者删除");
                            finish();
                        } else {
                            L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
                            showTip(ErrcodeInfo.get(errcode));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        L.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            L.d(TAG, "KEYCODE_BACK");
            /*将当前字符串保存在内存*/
            String str_edit = editText.getText().toString();
            if (str_edit != null && !StringUtils.isBlank(str_edit)) {
                commentMapCash.put(cId, str_edit);
            }
            /*如果lineEmptyViewH被修改了，修改回来*/
            if (lineEmptyViewH != -1) {
                lineEmptyViewH = -1;
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int densityDpi = metric.densityDpi;
                setLineEmptyViewHeight((int) (30 * (densityDpi / 160d)));
            }
            /**************/
            if (commentWrapLayout.getVisibility() == View.VISIBLE) {
                actionFace.HideCommentEdit();
                commentWrapLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void textViewClick(int id) {
        Intent it = new Intent();
        it.putExtra("userId", id);
        it.setClass(context, UserCenterActivity.class);
        context.startActivity(it);
    }

    /**
     * Reply target and texts: commentViewClick sets the name and id, subReplyComment sets the
     * message, and case 5 reads all three to build the new entry.
     */
    private int reply_id;
    private String reply_name;
    private String reply_msg;
    private String comment_msg;
    /**
     * Scroll target for the tapped comment, kept in a field so the delayed runnable in
     * commentViewClick can read it.
     */
    int scrollLength = 0;

    @Override
    public void commentViewClick(int clickY, int userId, String userName, int cId, int referIndex) {
        if (mSysAppLication.getMy(false) == null) {
            getActionCommon().showLoginTip(getResources().getString(R.string.login_show_tip_comment));
        } else {
            if (userId != mSysAppLication.getMyUserId()) {
                reply_name = userName;
                reply_id = userId;
                isReply = true;
                commentWrapLayout.setVisibility(View.VISIBLE);
                this.cId = cId;
                if (commentMapCash.containsKey(cId)) {
                    editText.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(0).getExpressionString(this, commentMapCash.get(cId)));
                    Editable etext = editText.getText();
                    int position = etext.length();
                    editText.setSelection(position);//将光标移至文字末尾
                } else {
                    editText.setText("");
                }
                /**
                 * 设置滚动条
                 */
                scrollLength = play_detail_scrollView.getScrollY() + clickY - headView.getHeight() - 50 - mSysAppLication.getStatusHeight(this);
                int scrollviewH = play_detail_scrollView.getHeight();
                // If the content below the target is shorter than the scroll view, the blank view
                // is grown by the difference: content 1500 and viewport 800 leave 1500 - 970 =
                // 530, so the blank becomes 800 - 530 = 270 px.
                if (play_detail_scrollView.getChildAt(0).getMeasuredHeight() - scrollLength < scrollviewH) {
                    /**
                     * 若开始设置滚动条时判断，发现上方留白不足以将用户点击处送到顶端，则把动态设置留白的高度
                     */
                    lineEmptyViewH = scrollviewH - (play_detail_scrollView.getChildAt(0).getMeasuredHeight() - scrollLength);
                    setLineEmptyViewHeight(lineEmptyViewH);
                }
                // When the blank view has a set height, the scroll waits 200 ms after the resize;
                // otherwise it happens at once.
                if (lineEmptyViewH != -1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            play_detail_scrollView.scrollTo(0, scrollLength);
                        }
                    }, 200);
                } else {
                    play_detail_scrollView.scrollTo(0, scrollLength);
                }
                editText.requestFocus();
                editText.setHint("回复 " + userName);
                ActionCommon.showInput(this);
            } else {
                mSysAppLication.showTip("您老就别自言自语了");
            }
        }
    }

    /**
     * Sends the box text as a reply to comment cId with what code 5; blank text sends nothing and
     * shows a tip.
     */
    public void subReplyComment() {
        reply_msg = editText.getText().toString();
        if (reply_msg != null && !StringUtils.isBlank(reply_msg)) {
            Map<String, String> mapParms = new HashMap<String, String>();
            mapParms.put("postId", String.valueOf(postId));
            mapParms.put("msg", reply_msg);
            mapParms.put("commentId", String.valueOf(cId));
            SysApplication.httpHelper.getHtmlByThread(Href.getCommentV2(), mapParms, true, "utf-8", handler, 5);
        } else {
            mSysAppLication.showTip("亲，不能只输入空格哦");
        }
    }

    /************************* 以上的代码是 添加评论，赞等 **********************************************/
    private GlobalLoadingView loadingView;

    @Override
    public void loadingTryNet() {
        loadingView.showLoading();
        if (!SysApplication.httpHelper.checkConnection()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadingView.showErrorNet();
                }
            }, 500);
        } else {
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
    public String getWBShareContent() {
        return getShareContent();
    }

    @Override
    public String getShareContent() {
        String content2 = "";
        if (post == null) {
            L.e(TAG, "post == null");
            content2 = "来吧，一起加入玩出品！告诉您什么是宝宝的最爱,怎么和孩子一起玩、一起成长！";
        } else {
            if (post.content == null || post.content.trim().equals("")) {
                L.e(TAG, "用户没有内容。。。");
                content2 = "来吧，一起加入玩出品！告诉您什么是宝宝的最爱,怎么和孩子一起玩、一起成长！";
            } else {
                if (post.content.length() > 100) {
                    content2 = post.content.substring(0, 100);
                } else {
                    content2 = post.content;
                }
            }
        }
        return content2;
    }

    @Override
    public Bitmap getShareBitmap() {
        Bitmap bitmap = null;
        if (post == null) {
            bitmap = null;
        } else {
            String[] src = null;
            if (post.attachment != null) {
                src = post.attachment.split(",");
            } else {
                if (post.pics != null && post.pics.length() > 0) {
                    Pics pics = null;
                    try {
                        pics = Pics.getPics(new JSONObject(post.pics.get(0).toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (pics != null) {
                        src = new String[]{pics.picUrl};
                    }
                }
            }

            if (src != null && src.length > 0) {
                try {
                    bitmap = SysApplication.fileHelper.getBitmap(Href.getImg100(src[0]));
                    if (bitmap == null) {
                        bitmap = SysApplication.fileHelper.getBitmap(Href.getImg200(src[0]));
                    }
                    if (bitmap == null) {
                        bitmap = SysApplication.fileHelper.getBitmap(Href.getImg(src[0]));
                    }
                    if (bitmap == null) {
                        bitmap = shareDialog.getDefaultBitmap();
                    }
                    return bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap = shareDialog.getDefaultBitmap();
        }
        return bitmap;
    }

    @Override
    public String getShareTitle() {
        return "分享一篇亲子日记";
    }

    @Override
    public String getShareImgUrl() {
        String imgUrl = null;
        if (post == null) {
            L.d(TAG, "post =null :" + shareDialog.getDefaultImgUrl());
            return shareDialog.getDefaultImgUrl();
        } else if (post.attachment == null) {
            if (post.pics != null && post.pics.length() > 0) {
                Pics pics = null;
                try {
                    pics = Pics.getPics(new JSONObject(post.pics.get(0).toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (pics != null && !StringUtils.isBlank(pics.picUrl)) {
                    return "http://m.diary.example/" + pics.picUrl;
                }
            }
            L.d(TAG, "post.attachment =null :" + shareDialog.getDefaultImgUrl());
            return shareDialog.getDefaultImgUrl();
        } else {
            String[] src = post.attachment.split(",");
            if (src != null && src.length > 0) {
                imgUrl = src[0].substring(1, src[0].length());
                L.d(TAG, "src :http://m.diary.example/" + imgUrl + "_w100");
                return "http://m.diary.example/" + imgUrl + "_w100";
            }
        }
        return imgUrl;
    }

    @Override
    public String getShareLinkUrl() {
        String linkUrl = "";
        if (postId <= 0) {
            return "";
        } else {
            int shareType = 1;
            if (post != null && post.shareType != 0) {
                shareType = post.shareType;
            }
            L.d(TAG, "shareType:" + shareType);
            linkUrl = HrefShare.getShareUrl(postId);
        }
        return linkUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1020:
                if (resultCode == RESULT_OK && likeMap != null) {//已赞过的话，显示为已赞状态
                    int userId = mSysAppLication.getMy(false).userId;
                    for (Entry<Integer, String> entry : likeMap.entrySet()) {
                        if (userId == entry.getKey()) {
                            if (post != null) {
                                post.hasLike = 1;
                            }
                            setLikedState();
                            return;
                        }
                    }
                }
                break;
        }
        if (shareDialog != null && shareDialog.weibo != null) {
            shareDialog.weibo.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The dialog and its item list are created once and reused for every long press on a comment.
     */
    private List<DialogItem> list;
    private ActionMyDialog myDialog;

    @Override
    public void contextViewClick(int userId, int commentId, String commentText, int referIndex) {
        if (myDialog == null) {
            myDialog = new ActionMyDialog(this);
        }
        if (list == null) {
            list = new ArrayList<DialogItem>();
        } else {
            list.clear();
        }
        if (commentText != null) {
            list.add(new DialogItem(-1, "复制", -1, false, commentText));
        }
        if (userId > 0 && commentId >= 0) {
            if (mSysAppLication.getMy(false) != null && mSysAppLication.getMy(false).userId == userId) {
                list.add(new DialogItem(commentId, "删除", -1, false));
            }
        }
        myDialog.showList(1, this, null, list, false, listSelectListener);
    }

    /**
     * For each checked item, a positive id sends a delete request with what code 7004 and the id
     * as extra argument, and id -1 copies the payload text to the clipboard.
     */
    ListSelectListener listSelectListener = new ListSelectListener() {
        @Override
        public void MyDialog_onFinishListSelect(int dialogid, List<DialogItem> listItems) {
            for (DialogItem sel : listItems) {
                if (sel.checked && sel.id > 0) {
                    SysApplication.httpHelper.getHtmlByThread(Href.getCommentDelete(sel.id), null, true, "utf-8", handler, 7004, sel.id);
                }
                if (sel.checked && sel.id == -1) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(String.valueOf(sel.obj));
                }
            }
        }
    };

    @Override
    public void onResume() {
        // Statistics resume and pause calls are paired with the activity lifecycle.
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
