/*
 * Shows the diary feed of one user, either the signed-in user or another user named in the
 * launching intent, inside the base diary screen's pull-to-refresh waterfall list. onCreate
 * decides whose page it is, and initData builds the title bar and the banner. When the screen is
 * opened from another screen with a head-image position, it plays a head-image animation and
 * starts loading only when the animation ends; otherwise it loads at once. Toolbar and text
 * callbacks from items become like, comment, reply, share and delete requests, each sent through
 * the shared HTTP helper with a MyHandler that picks its action from the request code. Pages are
 * read from the local database in getDataFromDB and fetched by a sync thread in getDataFromHttp,
 * and curPage counts the pages already loaded.
 */
package cn.melsarel.sns.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionGuide;
import cn.melsarel.sns.action.ActionHeadImgAnimDialog;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.action.ActionShowConfirmDialog;
import cn.melsarel.sns.activity.attention.AttentionViewGroup;
import cn.melsarel.sns.activity.attention.BaseDiaryActivity;
import cn.melsarel.sns.activity.attention.BaseItemForDairy;
import cn.melsarel.sns.activity.friend.FriendListActivity;
import cn.melsarel.sns.activity.myOrganDetial.OrganizeInfoFragment;
import cn.melsarel.sns.activity.write.WriteNoteActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.HrefShare;
import cn.melsarel.sns.db.CommentsAndLikeDB;
import cn.melsarel.sns.db.SyncDB;
import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.DiaryData;
import cn.melsarel.sns.entity.response.LikeData;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.module.imagesbrowserz.activity.ImgData;
import cn.melsarel.sns.receiver.MessageReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.SharedPreferenceUtil;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.textview.CommentTextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 1、我的日记
 * 2、好友日记
 */
public class UserCenterActivity extends BaseDiaryActivity implements BaseItemForDairy.ToolbarListener, MessageReceiver.EventHandler {

    private final String TAG = "UserCenterActivity";
    /**
     * Static, so every instance of this activity shares it, and it holds whichever user the most
     * recent onCreate set.
     */
    public static int userId;
    /**
     * Besides -1, initData acts on 4, 5 and 6 to pick which screen's headimgHandler is told to
     * hide and then show its head image around the entry animation. Any other value except -1
     * still plays the animation but notifies no screen.
     */
    private int come;// 来源页面，-1 表示普通进入
    private Activity context;
    /**
     * Fixed in onCreate and never changed afterwards. It decides the title and add button, whether
     * the guide can appear, and whether the page registers for push messages.
     */
    private boolean isMy = true;
    private ActionInitHeadMenu head;//头部
    /**
     * Set by showBtnPopup. The no-argument share, like, comment and delete events at the end of
     * the class act on this item.
     */
    private AttentionItem curAttentionItem;// 当前的日记类

    private View headView;// 头部布局

    /**
     * Only read for another user's page. onResume clears it the first time it is used, so the
     * guide appears at most once for each instance.
     */
    private boolean isShowGuide = false;// 是否显示引导页面
    private ActionGuide actionGuide;

    private String nickName;

    /**
     * Created in showBannerLayout, which initData calls first. onActivityResult, onPushMessage and
     * onResume use it without a null check, so initData must have run before any of them.
     */
    private ActionDoUserCenterBanner doBanner;// 头部数据处理类

    private ActionMyDialog myDialog;
    /**
     * Reused by every long-press menu. contextViewClick clears it and refills it each time.
     */
    private List<ActionMyDialog.DialogItem> dialogItemList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because setTheme only affects views created after the call.
        // With come == -1 the app theme is applied; an animated entry keeps the declared theme.
        come = getIntent().getIntExtra("come", -1);
        if (come == -1) {
            setTheme(R.style.melsarelTheme);
        }
        super.onCreate(savedInstanceState);
        context = this;

        L.onActivityCreated(TAG);

        userId = getIntent().getIntExtra("userId", -1);
        nickName = getIntent().getStringExtra("nickName");
        // The page belongs to someone else when no one is signed in, or when a positive userId
        // differs from the signed-in user. Otherwise, including a missing userId (-1), userId and
        // nickName are replaced by the signed-in user's. Example: signed in as 7 with extra 12
        // gives isMy false and userId 12; signed in as 7 with no extra gives isMy true and userId
        // 7.
        if (((SysApplication) getApplicationContext()).getMy(false) == null
                || (userId > 0 && userId != ((SysApplication) getApplicationContext()).getMy(false).userId)) {
            isMy = false;
        } else {
            isMy = true;
            userId = ((SysApplication) getApplicationContext()).getMy(false).userId;
            nickName = ((SysApplication) getApplicationContext()).getMy(false).nickName;
        }
        // initData runs first so that head and doBanner exist. The waterfall group then gets this
        // activity as its toolbar listener and the user id whose diaries it shows.
        initData();
        setWaterfallViewGroup();    //设置瀑布流布局
    }

    public void initData() {
        head = this.getActionHeadMenu();
        if (isMy) {
            // Opens the editor with request code 1019. onActivityResult reloads the feed from page
            // 1 when that request returns RESULT_OK.
            head.setTitle("亲子日记").setMentuRight("", R.drawable.select_add, new View.OnClickListener() {// 写日记
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WriteNoteActivity.class);
                    intent.putExtra(EnumType.WriteMethod.UUID(), EnumType.WriteMethod.diary);
                    context.startActivityForResult(intent, 1019);
                }
            });
        } else {
            head.setTitle("好友日记");
            // Read from preferences only for someone else's page. onResume turns the preference
            // off when it shows the guide.
            isShowGuide = mSysApplication.getSpUtil().isShowGuideFriend();// 是否显示引导页
        }

        headView = findViewById(R.id.linearLayout1);
        // The banner, and with it doBanner, is built before either branch below asks doBanner to
        // load the head image.
        showBannerLayout();

        L.d(TAG, "come:" + come);

        // Any caller passing come must also pass headImgLocal, with at least two entries, and
        // headImgSize. local holds the tapped head image's screen position.
        if (come != -1) {
            int[] local = getIntent().getExtras().getIntArray("headImgLocal");
            int headImgW = getIntent().getExtras().getInt("headImgSize");

            ImgData data = new ImgData();
            data.imgPath = Href.getHeadImg(userId);
            data.cropW = headImgW;
            data.targetW = this.getResources().getDimensionPixelOffset(R.dimen.userCenter_big_head_img_h);
            data.lef = local[0];
            // Converts a screen y to a content y by removing the status bar. Example: a head at y
            // 300 with a 50 px status bar starts at top 250.
            data.top = local[1] - mSysApplication.getStatusHeight(this);
            data.targetLeft = mSysApplication.getDensityDpiInt() * 10;

            // measure(0, 0) measures with UNSPECIFIED specs, so the title view reports a height
            // before the first layout pass. Its getHeight would still be 0 here.
            headView.measure(0, 0);
            // Puts the animated head's bottom edge on the bottom of the banner picture. Example:
            // title 96 + banner picture 400 - head size 160 = targetTop 336.
            data.targetTop = headView.getMeasuredHeight()
                    + this.getResources().getDimensionPixelOffset(R.dimen.userCenter_big_img_h) - data.targetW;
            ActionHeadImgAnimDialog actionHeadImgAnimDialog = new ActionHeadImgAnimDialog(this, (ImageView) this.findViewById(R.id.userCenter_head_img));
            actionHeadImgAnimDialog.setRootView(findViewById(R.id.userCenter_content_container));
            // In this branch the head image and the feed are loaded only when the animation ends.
            // The source screen hides its own head image at the start and shows it again at the
            // end, so only the moving copy is visible.
            actionHeadImgAnimDialog.setOnAnimListener(new ActionHeadImgAnimDialog.OnAnimListener() {
                @Override
                public void setOnAnimStart() {
                    switch (come) {
                        case 4:
                            FriendListActivity.headimgHandler.sendEmptyMessageDelayed(Constant.handler_msg_hidenHeadImg, 5);
                            break;
                        case 5:
                            OrganizeInfoFragment.headimgHandler.sendEmptyMessageDelayed(Constant.handler_msg_hidenHeadImg, 5);
                            break;
                        case 6:
                            AttentionViewGroup.headimgHandler.sendEmptyMessage(Constant.handler_msg_hidenHeadImg);
                            break;
                    }
                }

                @Override
                public void setOnAnimEnd() {
                    if (doBanner != null) {
                        doBanner.loadHeadImg();
                    }
                    startLoadData();
                    switch (come) {
                        case 4:
                            FriendListActivity.headimgHandler.sendEmptyMessage(Constant.handler_msg_showHeadImg);
                            break;
                        case 5:
                            OrganizeInfoFragment.headimgHandler.sendEmptyMessage(Constant.handler_msg_showHeadImg);
                            break;
                        case 6:
                            AttentionViewGroup.headimgHandler.sendEmptyMessage(Constant.handler_msg_showHeadImg);
                            break;
                    }

                }
            });
            actionHeadImgAnimDialog.setData(data);

        } else {
            if (doBanner != null) {
                doBanner.loadHeadImg();
            }
            // The animated branch hands this container to the dialog as its root view; here it is
            // simply shown before loading starts.
            findViewById(R.id.userCenter_content_container).setVisibility(View.VISIBLE);
            startLoadData();
        }

    }

    /**
     * removeAllViews comes before adding the inflated user-info header, so a second call replaces
     * the header instead of stacking another copy. doBanner reads head, isMy, userId and nickName
     * as they are at this moment, so onCreate must have set them first.
     */
    private void showBannerLayout() {
        RelativeLayout bannerLayout = mPullScrollView.getBannerLayout();
        bannerLayout.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.margin_or_pad_10dp));
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.removeAllViews();
        bannerLayout.addView(getLayout(R.layout.inc_userinfo_head));
        doBanner = new ActionDoUserCenterBanner(this, bannerLayout, head, isMy, userId, nickName);
    }

    private void setWaterfallViewGroup() {
        mAttentionViewGroup.setToolbarListener(this);
        // Tells the list which user's diaries it is showing; this is the same userId resolved in
        // onCreate.
        mAttentionViewGroup.setCurShowUserId(userId);
    }

    // ----------------------------------------------------------------------------------------

    // 分享按钮事件
    public void shareEvent(BaseItemForDairy that) {
        //1、取出分享的内容信息
        DiaryData data = ((AttentionItem) that).postData;
        // These cur* fields feed the share window; getShareLinkUrl builds its link from curPostId.
        curContent = data.content;// 分享内容
        curPostId = data.postId;// 日记的ID
        curShareType = data.shareType;
        L.d(TAG, "type:" + data.attachmentType);

        String srcs = data.attachment;
        // attachment is a comma-separated list, and its first entry becomes the picture. Example:
        // "a.jpg,b.jpg" gives "a.jpg". null, the text "null" and blank strings count as no
        // attachment.
        if (srcs != null && !"null".equals(srcs) && !srcs.trim().equals("")) {
            curContentImgUrl = srcs.split(",")[0];
        } else {
            curContentImgUrl = null;
        }
        // Only when no attachment was found, the first pics entry that parses into a Pics object
        // supplies the picture. Entries that fail to parse are skipped.
        if (curContentImgUrl == null && data != null && data.pics != null) {
            JSONArray jsonArray = data.pics;
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject json = null;
                    Pics pics = null;
                    try {
                        json = jsonArray.getJSONObject(j);
                        pics = (Pics) JSONUtils.fromJsonToJava(json, Pics.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (pics != null) {
                        curContentImgUrl = pics.picUrl;
                        break;
                    }

                }
            }

        }


        // 显示分享窗口
        if (actionShowShare == null) {
            // The share window is built only on the first share. Later shares reuse it with the
            // cur* fields just set.
            this.getActionShowShare(afterShareSuccessListener, this);
        }
        actionShowShare.show();
        // Records a share event in the statistics service with event id 10002 and a count of 1.
        StatService.onEvent(this, "10002", "调用分享--亲子日记", 1);

    }

    /**
     * This holds the handler of the request sent last, and MyHandler clears it after every reply.
     * likeEvent builds a new one when it is null or bound to another diary.
     */
    private MyHandler httpDoHandler = null;

    // 点赞按钮事件
    public void likeEvent(BaseItemForDairy that) {
        //1、判断是否登录
        if (this.getMy() != null) {
            // The handler is reused for the same item and replaced for another one. The field is
            // nulled after every reply, so in practice a new handler is made for most taps.
            if (httpDoHandler == null || httpDoHandler.that != that) {
                httpDoHandler = new MyHandler((AttentionItem) that);
            }
            Map<String, String> mapParms = new HashMap<String, String>();
            mapParms.put("postId", String.valueOf(that.id));
            // hasLike changes only when MyHandler receives errcode 0, so this choice follows the
            // last state the server confirmed. 2003 removes the like and 2001 adds it.
            if (((AttentionItem) that).postData.hasLike == 1) {
                SysApplication.httpHelper.getHtmlByThread(Href.getCancleLikeUrl(), mapParms, true, "utf-8", httpDoHandler, 2003);// 取消点赞
            } else {
                SysApplication.httpHelper.getHtmlByThread(Href.getLikeUrl(), mapParms, true, "utf-8", httpDoHandler, 2001);// 点赞
            }
        } else {
            this.getActionCommon().showLoginTip(this.getResources().getString(R.string.login_show_tip_zan));
        }
    }

    // 评论按钮事件
    public void commentEvent(final BaseItemForDairy that) {
        // Shows the input layer and rebinds the send button to this item. Any reply listener set
        // by commentViewClick is replaced, so the next send posts a plain comment on this diary.
        L.d(TAG, "发送1：=>ID:" + that.id);
        if (resizeLayout != null) {
            resizeLayout.setVisibility(View.VISIBLE);
        }
        commentDialogET.setHint("说点什么吧！");
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = commentDialogET.getText().toString();
                L.d(TAG, "发送2：" + text + "=>ID:" + that.id);
                // Blank text is rejected before the login check. A signed-out user gets the face
                // panel hidden and a login tip, and no request is sent.
                if (!StringUtils.isBlank(text)) {
                    if (getMy() != null) {
                        //1、隐藏表情
                        actionFace.HideCommentEdit();
                        L.d(TAG, "隐藏所有的。。");
                        // The input layer is hidden 100 ms after HideCommentEdit rather than at
                        // once.
                        baseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resizeLayout.setVisibility(View.GONE);
                            }
                        }, 100);

                        //2、请求。
                        httpDoHandler = new MyHandler((AttentionItem) that, text);
                        Map<String, String> mapParms = new HashMap<String, String>();
                        mapParms.put("postId", String.valueOf(that.id));
                        mapParms.put("msg", text);
                        SysApplication.httpHelper.getHtmlByThread(Href.getCommentUrl(), mapParms, true, "utf-8", httpDoHandler, 2002);
                    } else {
                        actionFace.hideFaceView();
                        getActionCommon().showLoginTip(getResources().getString(R.string.login_show_tip_comment));
                    }
                } else {
                    mSysApplication.showTip("请不要输入空字符串");
                }
            }
        });

        // With the keyboard height stored under KeyLayoutH, this scrolls so that the item's bottom
        // plus banner and footer heights meets the top of the keyboard. Example: (1500 + 400 +
        // 100) - (1920 - 50 - 700 - 100) = 2000 - 1070 = 930. Without a stored height, it scrolls
        // to 100 px above the item's bottom.
        if (this.commentFooterLayout.getMeasuredHeight() != 0) {
            int inputH = new SharedPreferenceUtil(this).getPrefInt("KeyLayoutH", -1);
            if (inputH != -1) {
                mScrollView.scrollTo(0, that.mContainer.getBottom() + doBanner.bannerLayout.getHeight() + commentFooterLayout.getMeasuredHeight()
                        - (mSysApplication.getScreenHeight() - mSysApplication.getStatusHeight(this) - inputH - headView.getHeight()));
            } else {
                mScrollView.scrollTo(0, that.mContainer.getBottom() - 100);
            }
        } else {
            // The footer has not been measured yet. It is measured now, and the same scroll math
            // runs 100 ms later, once the footer reports a height.
            commentFooterLayout.measure(0, 0);
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int inputH = new SharedPreferenceUtil(context).getPrefInt("KeyLayoutH", -1);
                    if (inputH != -1) {
                        mScrollView.scrollTo(
                                0,
                                that.mContainer.getBottom() + doBanner.bannerLayout.getHeight() + commentFooterLayout.getMeasuredHeight()
                                        - (mSysApplication.getScreenHeight() - mSysApplication.getStatusHeight(context) - inputH - headView.getHeight()));
                    } else {
                        mScrollView.scrollTo(0, that.mContainer.getBottom() - 100);
                    }
                }
            }, 100);
        }

        // MyHandler uses this id to drop the cached draft after the comment is sent.
        commentId = that.id;

        // commentMapCash keeps unsent drafts; here the key is the diary id. A draft is restored
        // with its expression codes turned back into images, and the cursor is moved to the end of
        // it.
        if (commentMapCash.containsKey(that.id)) {
            commentDialogET.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(0)
                    .getExpressionString(this, commentMapCash.get(that.id)));
            CharSequence text = commentDialogET.getText();
            commentDialogET.setSelection(text.length());
        } else {
            commentDialogET.setText("");
        }
        ActionCommon.showInput(this);
        commentDialogET.requestFocus();
    }

    /**
     * Built from UI callbacks with the constructors that take no looper, so it runs on the main
     * thread and may touch views. msg.obj is the response text and msg.what is the request code
     * that was sent.
     */
    class MyHandler extends Handler {
        AttentionItem that;
        String sendMsg;

        public MyHandler(AttentionItem t) {
            that = t;
        }

        public MyHandler(AttentionItem t, String msg) {
            that = t;
            sendMsg = msg;
        }

        /**
         * Leaves that and sendMsg unset.
         */
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            // -11111111 stands in for a missing errcode and is handled like any other non-zero
            // code, which shows an error tip.
            int errcode = JSONUtils.getInt(res, "errcode", -11111111);

            switch (msg.what) {
                case 2001:// 点赞
                    L.d(TAG, "点赞【返回值】：" + "==>" + msg.obj + "=>" + that.id);
                    if (errcode == 0) {
                        // The popup's like button and the item's like list are updated only after
                        // the server accepts the request.
                        actionShowDairyItemBtnPopu.setLikedState();
                        that.postData.hasLike = 1;
                        that.addLike(mSysApplication.getMy(false).userId, mSysApplication.getMy(false).nickName);
                    } else {
                        mSysApplication.showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
                case 2002:// 添加评论
                    L.d(TAG, "评论【返回值】：" + "==>" + msg.obj + "=>" + that.id);
                    if (errcode == 0) {
                        // The new comment's id comes from the response and falls back to -99. It
                        // becomes the key under which the item stores the comment.
                        int commentPostId = JSONUtils.getInt(res, "id", -99);
                        that.addComment(commentPostId, sendMsg);
                        commentDialogET.setText("");
                        if (commentMapCash.containsKey(commentId)) {
                            commentMapCash.remove(commentId);
                        }
                    } else {
                        mSysApplication.showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
                case 2003:// 取消点赞
                    L.d(TAG, "取消点赞【返回值】：" + "==>" + msg.obj + "=>" + that.id);
                    if (errcode == 0) {
                        actionShowDairyItemBtnPopu.cancleLikedState();
                        that.postData.hasLike = 0;
                        that.delLike(mSysApplication.getMy(false).userId);
                    } else {
                        mSysApplication.showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
                case 2004:// 添加评论回复
                    L.d(TAG, "回复别人评论【返回值】：" + "==>" + msg.obj);
                    if (errcode == 0) {
                        int id = JSONUtils.getInt(res, "id", -11111111);
                        // Field order is: my nickname, my user id, reply text, replied-to name and
                        // replied-to user id. The last three come from the fields that
                        // commentViewClick set.
                        String arr[] = {
                                mSysApplication.getMy(false).nickName,
                                String.valueOf(mSysApplication.getMyUserId()),
                                reply_msg, reply_name, String.valueOf(reply_id)};
                        that.addCommentReply(id, arr);
                        commentDialogET.setText("");
                        if (commentMapCash.containsKey(commentId)) {
                            commentMapCash.remove(commentId);
                        }
                    } else {
                        L.e(TAG, "获取http异常：" + ErrcodeInfo.get(errcode));
                        mSysApplication.showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
                case 2005:// 删除日记
                    L.d(TAG, "删除日记【返回值】：" + "==>" + msg.obj + "=>" + that.id);
                    if (errcode == 0) {
                        ((SysApplication) context.getApplication()).showTip("删除成功");
                        // Finds the deleted diary by postId and removes only the first match, both
                        // from the list and from the view group. The layout is then recomputed so
                        // the remaining items close the gap.
                        List<BaseItemForDairy> waterFallList = mAttentionViewGroup.getList();
                        AttentionItem remove_view = null;
                        AttentionItem i = null;
                        for (int j = 0; j < waterFallList.size(); j++) {
                            i = (AttentionItem) waterFallList.get(j);
                            if (i.postData.postId == that.postData.postId) {
                                remove_view = i;
                                waterFallList.remove(i);
                                break;
                            }
                        }
                        if (remove_view != null && remove_view.mContainer != null) {
                            mAttentionViewGroup.removeView(remove_view.mContainer);
                            mAttentionViewGroup.reLayoutWhenChangeHeight();
                        }

                    } else {
                        mSysApplication.showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
            }
            // Cleared after every reply, whether it succeeded or failed and whatever its code.
            httpDoHandler = null;
        }
    }

    /**
     * Handles delete-comment replies with code 7004. arg1 carries the comment id and arg2 carries
     * the referIndex of the diary item that holds it.
     */
    public class CommentAndLikeHandler extends Handler {
        public CommentAndLikeHandler() {
        }

        public CommentAndLikeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            L.d(TAG, "删除评论返回值：" + res);

            switch (msg.what) {
                case 7004: // 删除评论
                    int errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        int commentId = msg.arg1;
                        int referIndex = msg.arg2;
                        // The index is checked against the list size, but the item is found by its
                        // referIndex field. There is no break, so the last matching item is used.
                        if (referIndex >= 0 && mAttentionViewGroup.getList().size() > referIndex) {
                            List<BaseItemForDairy> items = mAttentionViewGroup.getList();
                            AttentionItem item = null;
                            for (BaseItemForDairy temp_item : items) {
                                if (temp_item.referIndex == referIndex) {
                                    item = (AttentionItem) temp_item;
                                }
                            }
                            if (item != null) {
                                item.deleteComment(commentId);
                            }
                        }
                    } else {
                        // A failure shows a tip only when the device is offline; otherwise the
                        // error is only logged.
                        if (!mSysApplication.isNetworkConnected()) {
                            mSysApplication.showTip("网络异常，请检查");
                        } else {
                            L.e(TAG, ErrcodeInfo.get(errcode));
                        }
                    }
                    break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1021 returning RESULT_OK closes this page and shows the logged-out tip.
        if (requestCode == 1021 && resultCode == Activity.RESULT_OK) {
            this.finish();
            showTip("您已经退出登录");
        }

        // A new diary was written. The page counters and the list are reset, and getDataFromHttp
        // then asks for page curPage + 1 = 1.
        if (requestCode == 1019 && resultCode == RESULT_OK) {
            L.e(TAG, "添加日记：RESULT_OK");
            curPage = 0;
            curPageIsLastPage = false;
            mAttentionViewGroup.reset();
            getDataFromHttp();
        }

        // Every result, including the two handled above, is also passed to the banner and to the
        // share window's weibo handler.
        doBanner.onActivityResult(requestCode, resultCode, data);
        if (actionShowShare != null && actionShowShare.weibo != null)
            actionShowShare.weibo.onActivityResult(requestCode, resultCode, data);
    }

    // ----------------------------------------------------------------------------------------

    @Override
    public void onPushMessage(Long addTime, int msgType, String content, String param, int uid) {
        L.d(TAG, "推送消息到这里了");
        // The banner's message count is refreshed one second after the push arrives, on the
        // main-thread handler.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doBanner.reInitMsgTipData();
            }
        }, 1000);
    }

    @Override
    public int OnPushMessageGetIdentifyId() {
        return 0;
    }

    @Override
    public void onPause() {
        L.d(TAG, "onPause");
        super.onPause();
        StatService.onPause(this);
        // Paired with the add in onResume under the same isMy test, which never changes after
        // onCreate. Only the signed-in user's page receives pushes, and only while it is in the
        // foreground.
        if (isMy) {
            MessageReceiver.ehList.remove(this);
        }
    }

    @Override
    public void onResume() {
        L.d(TAG, "onResume");
        super.onResume();
        StatService.onResume(this);
        if (isMy) {
            doBanner.reInitMsgTipData();// 重新初始化消息提示数
            MessageReceiver.ehList.add(this);
        }

        // The flag and the stored preference are cleared before the guide is shown, so it will not
        // appear again even if showing it throws.
        if (!isMy && isShowGuide) {
            isShowGuide = false;
            mSysApplication.getSpUtil().setGuideFriendFalse();
            actionGuide = new ActionGuide(this);
            // The 1200 ms delay lets layout give the title view a height. The popup is placed at
            // the title height plus the status bar height, which is the top of the visible frame.
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        View view = findViewById(R.id.linearLayout1);
                        int h = view.getHeight();
                        Rect frame = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        int statusBarHeight = frame.top;
                        actionGuide.showUserCenterGuidePopup(getWindow().getDecorView(), h + statusBarHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1200);
        }
    }

    @Override
    public String getShareLinkUrl() {
        // Until a diary has been chosen for sharing, curPostId <= 0 and the fixed site address is
        // returned; after that, the diary's own share address is returned.
        return curPostId <= 0 ? "http://m.diaryshare.example/" : HrefShare.getShareUrl(curPostId);
    }

    // 删除日记
    public void deleteEvent(final BaseItemForDairy item) {
        // The confirm dialog is dismissed in both paths. Only OK sends request 2005, whose reply
        // removes the item in MyHandler.
        getActionShowConfirm().setTitle("删除").setContent("确定要删除日记？")
                .setBtnText("删除", "取消")
                .setListener(new ActionShowConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void confirmDialogOK() {
                        L.d(TAG, "日记删除事件触发:" + item.id);
                        if (item != null) {
                            httpDoHandler = new MyHandler((AttentionItem) item);
                            Map<String, String> mapParms = new HashMap<String, String>();
                            mapParms.put("postId", String.valueOf(item.id));
                            SysApplication.httpHelper.getHtmlByThread(Href.DeletePostUrl(), mapParms, true,
                                    "utf-8", httpDoHandler,
                                    2005);
                        }
                        getActionShowConfirm().dismiss();
                    }

                    @Override
                    public void confirmDialogCancel() {
                        getActionShowConfirm().dismiss();
                    }
                }).show();
    }

    // ------------------------------------ 重写父类方法 --------------------------------------------

    /**
     * 从http请求数据
     */
    @Override
    public void getDataFromHttp() {
        // Asks for page curPage + 1 as both the first and the last page. The footer loading tip is
        // shown only when items are already on screen.
        L.onLoadFromHttp(TAG, "线程开始,curpage:" + curPage);
        if (mAttentionViewGroup.getChildCount() != 0) {
            mPullScrollView.showFooterLayoutTipForLoadding();
        }

        isLoaddingMoreData = true;
        SysApplication.getInstance().getDiaryDB().startSyncByThread("Diary_My", userId, getMyHandler(), curPage + 1, curPage + 1);
    }

    @Override
    public void loadSyncResultToView(SyncDB.SyncResult syncResult) {
        // A null result changes nothing, not even the footer tip.
        if (syncResult == null) return;
        L.d(TAG, "日记返回:" + syncResult.jsonList.toString());
        mPullScrollView.showFooterLayoutTip("加载中", null);
        //1、转换数据
        JSONArray jaonArray = (JSONArray) syncResult.jsonList;

        // comment_map and like_map are read from jaonArray at the same index i, so myList must
        // stay aligned entry by entry with the raw array. A parse failure passes a null map to the
        // item.
        List<DiaryData> myList = DiaryData.getAttention(jaonArray);
        List<AttentionItem> list = new ArrayList<AttentionItem>();
        for (int i = 0; i < myList.size(); i++) {
            // Entries whose status is not 0 are left out of the list but still count toward
            // myList.size().
            if (myList.get(i).status != 0) { //服务器上已删除的日记
                L.d(TAG, "在服务器上，已删除此条：" + myList.get(i).postId);
            } else {
                AttentionItem item = new AttentionItem(this);
                item.setPostData(myList.get(i));
                LinkedHashMap<Integer, String[]> comment_map = null;
                try {
                    comment_map = getCommentMap(jaonArray.getJSONObject(i));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                LinkedHashMap<Integer, String> like_map = null;
                try {
                    like_map = getLikeMap(jaonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setCommentsLikesValue(comment_map, like_map);
                item.setTextViewClickListen(textViewClickListen);
                list.add(item);
            }
        }
        // curPage advances whenever the page had entries, even if every entry was marked deleted.
        // An empty page leaves curPage unchanged, so the next load asks for the same page again.
        if (myList.size() > 0) {
            curPage++;
        }

        // A non-empty first page clears the list first, so a refresh replaces what is shown
        // instead of adding to it. An empty first page leaves the current items in place.
        if (syncResult.pageNumber == 1 && myList != null && myList.size() > 0) {
            L.d(TAG, "第一页，删除waterfallViewGroupd的本地数据,size:" + mAttentionViewGroup.getList().size());
            mAttentionViewGroup.reset();
        }

        //2、加载到列表中展示
        mAttentionViewGroup.loadList(list);
        if (syncResult.pageNumber == 1) {
            mAttentionViewGroup.postInvalidate();
        }
    }

    @Override
    public void getDataFromDB(boolean changeVariablesWhenHasData) {
        if(!curPageIsLastPage){
            //1、从本地数据库中获取
            List<DiaryData> myList = SysApplication.getInstance().getDiaryDB().getList("Diary_My", curPage + 1, false, userId);

            CommentsAndLikeDB commentsAndLikeDB = null;
            L.d(TAG, "加载本地个数(不包含已删除)：" + (myList != null ? myList.size() : 0));
            //2、处理数据在view上展示
            if (myList != null && myList.size() > 0) {
                List<AttentionItem> list = new ArrayList<AttentionItem>();
                for (int i = 0; i < myList.size(); i++) {
                    if (myList.get(i).status != 0) { //服务器上已删除的日记
                        L.d(TAG, "在服务器上，已删除此条：" + myList.get(i).postId);
                    } else {
                        AttentionItem item = new AttentionItem(this);
                        item.setPostData(myList.get(i));

                        //获取评论、点赞
                        if (commentsAndLikeDB == null) commentsAndLikeDB = SysApplication.getInstance().geCommentsAndLikeDB();
                        // Both maps are keyed by id in database order: comments by comment id,
                        // likes by user id mapped to a nickname.
                        LinkedHashMap<Integer, String[]> comment_map = new LinkedHashMap<>();
                        LinkedHashMap<Integer, String> like_map = new LinkedHashMap<>();
                        List<CommentData> commentList = commentsAndLikeDB.getCommentDataList(item.postData.postId);
                        if (commentList != null && commentList.size() > 0){
                            for(CommentData commentData : commentList){
                                comment_map.put(commentData.id, commentData.getArray());
                            }
                        }
                        List<LikeData> liketList = commentsAndLikeDB.getLikeDataList(item.postData.postId);
                        if (liketList != null && liketList.size() > 0){
                            for(LikeData likeData : liketList){
                                like_map.put(likeData.userId,likeData.nickname);
                            }
                        }
                        item.setCommentsLikesValue(comment_map, like_map);
                        item.setTextViewClickListen(textViewClickListen);
                        list.add(item);
                    }
                }
                mAttentionViewGroup.loadList(list);
                mPullScrollView.showFooterLayoutTipForLoadding();
            } else if (!SysApplication.getInstance().isNetworkConnected()) {// 本地读取不到网络没连接
                L.e(TAG, "本地读取不到数据且网络没有连接");
                showNetworkErrorLayout();
            }
        }

        // The top loading view is hidden once the first page has produced at least one item.
        if (curPage <= 1 && mAttentionViewGroup.getList() != null && mAttentionViewGroup.getList().size() > 0) {
            mPullScrollView.hiddeTopViewLoadding();
        }
    }

    // -------------------------------------------------------------------------------

    CommentTextView.TextViewClickListen textViewClickListen = new CommentTextView.TextViewClickListen() {
        /**
         * 点赞，点击了某人
         */
        @Override
        public void textViewClick(int userId) {
            // Only logs the clicked user id.
            L.d(TAG, "11111111111111=>" + userId);
        }

        @Override
        public void contextViewClick(int user_id, int comment_id, String content, int referIndex) {
            // Builds the long-press menu. Copy appears when there is text, and delete appears only
            // when the comment's author is the signed-in user and comment_id >= 0. The menu is
            // shown even when neither item qualifies.
            if (myDialog == null) {
                myDialog = new ActionMyDialog(context);
            }

            if (dialogItemList == null) {
                dialogItemList = new ArrayList<>();
            } else {
                dialogItemList.clear();
            }

            //复制按钮
            if (content != null) {
                dialogItemList.add(new ActionMyDialog.DialogItem(-1, "复制", -1, false, content));
            }

            //删除按钮
            if (user_id > 0 && comment_id >= 0 && mSysApplication.getMy(false) != null &&
                    mSysApplication.getMy(false).userId == user_id) {
                // The delete item carries the comment id and the item's referIndex, which a 7004
                // reply later reports back as arg1 and arg2.
                dialogItemList.add(new ActionMyDialog.DialogItem(comment_id, "删除", -1, false, referIndex));
            }

            myDialog.showList(1, context, null, dialogItemList, false, listSelectListener);
        }

        /**
         * 点击了评论按钮
         */
        @Override
        public void commentViewClick(int clickY, final int user_id, String userName, final int commentId, final int referIndex) {
            // Replying to one's own comment is refused with a tip. Otherwise reply_name, reply_id
            // and commentId are stored for the 2004 reply to use.
            if (user_id != mSysApplication.getMyUserId()) {
                if (resizeLayout != null) {
                    resizeLayout.setVisibility(View.VISIBLE);
                }
                reply_name = userName;
                reply_id = user_id;
                UserCenterActivity.this.commentId = commentId;
                // 回复评论按钮事件
                commentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reply_msg = commentDialogET.getText().toString();
                        if (!StringUtils.isBlank(reply_msg)) {
                            actionFace.HideCommentEdit();
                            L.d(TAG, "隐藏所有的。。");
                            baseHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resizeLayout.setVisibility(View.GONE);
                                }
                            }, 100);
                            // The item is looked up by referIndex when send is pressed, not when
                            // the reply was started.
                            BaseItemForDairy realyItem = null;
                            for (BaseItemForDairy temp_item : mAttentionViewGroup.getList()) {
                                if (temp_item.referIndex == referIndex) {
                                    realyItem = temp_item;
                                    break;
                                }
                            }
                            L.d(TAG, "发送2：" + reply_msg + "=>ID:" + realyItem.id);
                            httpDoHandler = new MyHandler((AttentionItem) realyItem, reply_msg);
                            Map<String, String> mapParms = new HashMap<String, String>();
                            mapParms.put("postId", String.valueOf(realyItem.id));
                            mapParms.put("msg", reply_msg);
                            // commentId is read from the field at send time, so it is the one
                            // stored by the most recent comment or reply action.
                            mapParms.put("commentId", String.valueOf(UserCenterActivity.this.commentId));
                            SysApplication.httpHelper.getHtmlByThread(Href.getCommentV2(), mapParms, true, "utf-8",
                                    httpDoHandler, 2004);
                        } else {
                            mSysApplication.showTip("请不要输入空字符串");
                        }
                    }
                });

                // Scrolls so the tapped row sits just under the title bar. Example: 600 + 900 -
                // 100 - 50 - 50 = 1300.
                mScrollView.scrollTo(0, mScrollView.getScrollY() + clickY - headView.getHeight() - 50 - mSysApplication.getStatusHeight(UserCenterActivity.this));
                // The same draft cache is used here, keyed by the comment id instead of the diary
                // id.
                if (commentMapCash.containsKey(commentId)) {
                    commentDialogET.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(0)
                            .getExpressionString(UserCenterActivity.this, commentMapCash.get(commentId)));
                    CharSequence text = commentDialogET.getText();
                    commentDialogET.setSelection(text.length());
                } else {
                    commentDialogET.setText("");
                }
                commentDialogET.setHint("回复 " + userName);
                ActionCommon.showInput(UserCenterActivity.this);
                commentDialogET.requestFocus();
            } else {
                mSysApplication.showTip("您老就别自言自语了");
            }
        }
    };

    // ------------------------------------------------------------------------

    @Override
    public void showBtnPopup(BaseItemForDairy data) {
        // Stored only; the popup's buttons later call the no-argument events below, which read it.
        curAttentionItem = (AttentionItem) data;
    }

    @Override
    public void shareEvent() {
        // Each no-argument event first hides the popup with its animation and then acts on the
        // stored item.
        actionShowDairyItemBtnPopu.hidePopupWindowAnim();
        shareEvent(curAttentionItem);
    }

    @Override
    public void likeEvent() {
        actionShowDairyItemBtnPopu.hidePopupWindowAnim();
        likeEvent(curAttentionItem);
    }

    @Override
    public void commentEvent() {
        actionShowDairyItemBtnPopu.hidePopupWindowAnim();
        commentEvent(curAttentionItem);
    }

    @Override
    public void deleteEvent() {
        actionShowDairyItemBtnPopu.hidePopupWindowAnim();
        deleteEvent(curAttentionItem);
    }
}
