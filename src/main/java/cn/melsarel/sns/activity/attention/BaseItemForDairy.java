/*
 * Builds and updates one diary entry in a feed: it inflates or reuses the entry view, sizes the
 * content column and image grid, and shows the comment and like lists. Callers bind views with
 * initView, size them with setDimension, then feed images and comment/like data; setDimension must
 * run before any image method because it creates imageLayoutViewGroup. The add/delete methods for
 * likes and comments change the maps, re-render them, re-measure the entry and store its new
 * height in rect. They then ask the parent AttentionViewGroup to lay out again.
 */
package cn.melsarel.sns.activity.attention;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.entity.response.ImageUrlData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.textview.CommentTextView;
import cn.melsarel.sns.view.textview.LikeTextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 关注的Item
 */
public class BaseItemForDairy {
    /**
     * Tag passed to L.d for this class's debug logs.
     */
    private String TAG = "AttentionItem";
    //头像地址
    protected String headImgUrl;
    //内容容器
    public View mContainer;
    public int id;
    protected Context context;
    /**
     * Holds this item so the anonymous menu click listener can pass the item itself, not the
     * listener, to toolbarListener and the instanceof check.
     */
    protected BaseItemForDairy that;
    protected Rect rect;
    /**
     * Starts at -1 and is copied onto commentShowTV each time setCommentsLikesView runs.
     */
    public int referIndex = -1;

    public boolean isLoadPosterViewToViewGroup = false;
    public boolean isLoadBitmapToImageView = false;//是否已加载图片到每个ImageView中

    //--------------------------------------布局-------------------------------------

    //头像
    protected RemoteImageView headImgIV;
    //菜单
    protected ImageView attention_menu_img;
    //内容
    protected TextView contentTV;
    //分享样式
    protected TextView attentionStyleText;

    //other类型
    protected TextView otherTypeTitle;
    protected ImageView otherTypeImg;

    protected LinearLayout otherTypeLinear;

    protected ImageLayoutViewGroup imageLayoutViewGroup;//内容图片布局容器

    //评论
    private LinearLayout commentShowLayout;

    //点赞
    private LikeTextView likeShowTV;
    /**
     * Maps user id to user name; LinkedHashMap keeps likes in insertion order, and re-liking an
     * existing id replaces the name without moving it.
     */
    private LinkedHashMap<Integer, String> likeMap;
    //评论显示
    private CommentTextView commentShowTV;
    /**
     * Keyed by the post or comment id; putting an existing id replaces its array in place.
     */
    private LinkedHashMap<Integer, String[]> commentMap;//String={昵称,内容,id}

    //表情转换
    public FaceConversionUtil conversionUtil;

    //右上角弹窗
    protected ActionShowDairyItemBtnPopu actionShowDairyItemBtnPopu;

    /**
     * Optional; when null the menu click still updates status and shows the popup.
     */
    private ToolbarListener toolbarListener;

    public interface ToolbarListener {
        void showBtnPopup(BaseItemForDairy item);
    }

    /**
     * The context is cast to Activity for the popup, so passing an application or service context
     * throws ClassCastException.
     */
    public BaseItemForDairy(Context context) {

        this.context = context;
        this.that = this;
        this.actionShowDairyItemBtnPopu = ActionShowDairyItemBtnPopu.getIntence((Activity) context);
    }

    public void setAttentionViewGroup(AttentionViewGroup attentionViewGroup) {
        this.attentionViewGroup = attentionViewGroup;
    }


    //-----------------------------------onclick---------------------------------------
    protected void initView(View view) {
        L.d("上下午context2:" + this.context);

        // A null view means a fresh inflation; a non-null one is a recycled entry view whose
        // children are looked up again.
        if (view == null) {
            mContainer = LayoutInflater.from(this.context).inflate(R.layout.attention_item, null);
        } else {
            mContainer = view;
        }
        attention_menu_img = (ImageView) mContainer.findViewById(R.id.attention_menu_img);
        headImgIV = (RemoteImageView) mContainer.findViewById(R.id.attention_head_img);
        headImgIV.setDefaultImage(R.drawable.icon_people_min2);
        contentTV = (TextView) mContainer.findViewById(R.id.attention_content);
        attentionStyleText = (TextView) mContainer.findViewById(R.id.attention_style_text);

        otherTypeTitle = (TextView) mContainer.findViewById(R.id.attention_other_img_tx_title);
        otherTypeImg = (ImageView) mContainer.findViewById(R.id.attention_other_img_img);
        otherTypeLinear = (LinearLayout) mContainer.findViewById(R.id.attention_other_img_layouts);

        //评论、点赞
        commentShowLayout = (LinearLayout) mContainer.findViewById(R.id.attention_comment_layout);
        commentShowTV = (CommentTextView) mContainer.findViewById(R.id.attention_comment_show_tv);
        likeShowTV = (LikeTextView) mContainer.findViewById(R.id.attention_like_show_tv);
        // The listener field may still be null here; setTextViewClickListen also pushes a later
        // value onto commentShowTV, so either call order works.
        commentShowTV.setTextViewClickListen(textViewClickListen);

        attention_menu_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, so it sees this item before the like and other
                // status are refreshed and the popup opens.
                if (toolbarListener != null) toolbarListener.showBtnPopup(that);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                updateLikeStatu();
                if (that instanceof cn.melsarel.sns.activity.me.AttentionItem) {
                    L.d(TAG, "日记状态-setDeleteEvent");
                    ((cn.melsarel.sns.activity.me.AttentionItem) that).updateotherStatu();
                } else {
                    updateotherStatu();
                    L.d(TAG, "日记状态-updateotherStatu");
                }
                // The popup's x is shifted left by its own width so its right edge meets the
                // icon's left edge: icon at x=600 with a 200-wide popup opens at x=400, y equal to
                // the icon's top.
                actionShowDairyItemBtnPopu.showPopupWindow(v, 0, (location[0] - actionShowDairyItemBtnPopu.getPopupViewWith()), location[1]);
            }
        });
    }


    /**
     * 更新点赞
     */
    public void updateLikeStatu() {
    }

    /**
     * 更新其他状态
     */
    public void updateotherStatu() {


    }

    //-----------------------初始化-------------------------------------
    public void setValue() {
    }
    public void initContentImg() {

    }

    /**
     * 根据条目宽度设置内容布局及图片容器的宽度
     *
     * @param itemWidth
     */
    protected void setDimension(int itemWidth) {

        LinearLayout contentLayout = (LinearLayout) mContainer.findViewById(R.id.rightContent);
        ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams headImgParams = (ViewGroup.MarginLayoutParams) headImgIV.getLayoutParams();
        // Content width is the item width minus the avatar's width and both margins, e.g. 720 - 96
        // - 12 - 12 = 600.
        contentLayoutParams.width = itemWidth - headImgParams.width - headImgParams.leftMargin - headImgParams.rightMargin;
        //父布局
        LinearLayout imageLayouts = (LinearLayout) mContainer.findViewById(R.id.attention__imgs_layout);
        // A recycled entry already holds the image group as its first child, so it is reused
        // instead of adding a second one; a new one is given the content width for both of its
        // size arguments.
        if (imageLayouts.getChildCount() == 0) {
            imageLayoutViewGroup = new ImageLayoutViewGroup(context, contentLayoutParams.width, contentLayoutParams.width);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageLayouts.addView(imageLayoutViewGroup, layoutParams);
        } else {
            imageLayoutViewGroup = (ImageLayoutViewGroup) imageLayouts.getChildAt(0);
        }

    }

    /**
     * @param imageUrlDatas
     */
    protected void setContentImageLayout(List<ImageUrlData> imageUrlDatas) {
        // Throws NullPointerException if setDimension has not run yet, since imageLayoutViewGroup
        // is only assigned there.
        imageLayoutViewGroup.loadAndAllotLayout(imageUrlDatas);

    }
    protected void setContentImageIntroInfo(HashMap<Integer, String> map_img_intro) {
        imageLayoutViewGroup.setImgIntroInfo(map_img_intro);
    }

    protected void setContentImageData() {
        L.d(TAG, "加载内容图片1");
        // Passes this item's id to the image group when loading the pictures.
        imageLayoutViewGroup.loadImageAfterAllotLayout(this.id);
    }


    //-------------------------- 评论、点赞布局---------------------------------------
    public void setCommentsLikesValue(LinkedHashMap<Integer, String[]> comments, LinkedHashMap<Integer, String> likes) {
        this.commentMap = comments;
        this.likeMap = likes;
    }

    /**
     * 显示评论、点赞
     */
    public void setCommentsLikesView() {

        // Only fills the views when data exists; the final visibility of every part is settled by
        // setCommentLikeVisibility below.
        if (commentMap != null && commentMap.size() > 0) {
            commentShowLayout.setVisibility(View.VISIBLE);
            commentShowTV.showComments(commentMap);
        }

        if (commentShowTV != null) {
            commentShowTV.referIndex = this.referIndex;
        }

        if (likeMap != null && likeMap.size() > 0) {
            likeShowTV.showLikes(likeMap);
        }

        //显示评论、点赞
        setCommentLikeVisibility();
    }

    /**
     * 评论和点赞是否显示出来
     */
    public void setCommentLikeVisibility() {

        if (commentMap != null && commentMap.size() > 0 &&
                likeMap != null && likeMap.size() > 0) {
            // The divider appears only when both comments and likes exist; INVISIBLE rather than
            // GONE keeps its space in the layout.
            mContainer.findViewById(R.id.attention_comment_line).setVisibility(View.VISIBLE);
        } else {
            mContainer.findViewById(R.id.attention_comment_line).setVisibility(View.INVISIBLE);
        }

        /**
         * 最外层
         */
        if ((commentMap != null && commentMap.size() > 0) ||
                (likeMap != null && likeMap.size() > 0)) {
            // The outer block is shown if either list has entries and hidden (GONE) only when both
            // are null or empty; the two checks cover every case.
            commentShowLayout.setVisibility(View.VISIBLE);
        }
        if ((commentMap == null || commentMap.size() == 0) &&
                (likeMap == null || likeMap.size() == 0)) {
            commentShowLayout.setVisibility(View.GONE);
        }

        /**
         * 评论、点赞
         */
        if (commentMap != null && commentMap.size() > 0) {
            commentShowTV.setVisibility(View.VISIBLE);
        } else {
            commentShowTV.setVisibility(View.GONE);
        }
        if (likeMap != null && likeMap.size() > 0) {
            likeShowTV.setVisibility(View.VISIBLE);
        } else {
            likeShowTV.setVisibility(View.GONE);
        }

    }


    public void addLike(Integer userId, String username) {

        // A like can arrive before any like data was set, so the map is created on demand.
        if (likeMap == null) likeMap = new LinkedHashMap<Integer, String>();
        likeMap.put(userId, username);
        likeShowTV.showLikes(likeMap);
        L.d(TAG, "addLike1:" + mContainer.getMeasuredHeight() + "=>" + likeShowTV.getText());
        mContainer.requestLayout();
        setCommentLikeVisibility();//重新设置布局
        // Measuring with UNSPECIFIED yields the entry's natural height after the like line
        // changed, which is then stored as rect.bottom; rect must already be set by the time this
        // runs.
        mContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); //需要测量一下
        rect.bottom = rect.top + mContainer.getMeasuredHeight();
        L.d(TAG, "addLike2:" + mContainer.getMeasuredHeight() + "=>" + likeShowTV.getText() + "=>" + likeShowTV.getVisibility());
        if (attentionViewGroup != null) {
            // The parent is told the height changed so it can reposition the entries that follow.
            attentionViewGroup.reLayoutWhenChangeHeight();
        }

    }


    public void delLike(Integer userId) {

        // Unlike addLike, this assumes likeMap was already set; removing an id that is not present
        // leaves the map unchanged but still re-renders and re-measures.
        likeMap.remove(userId);
        likeShowTV.showLikes(likeMap);
        L.d(TAG, "delLike:" + mContainer.getMeasuredHeight() + "=>" + likeShowTV.getText());
        mContainer.requestLayout();
        setCommentLikeVisibility();//重新设置布局
        mContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); //需要测量一下

        rect.bottom = rect.top + mContainer.getMeasuredHeight();
        L.d(TAG, "addLike2:" + mContainer.getMeasuredHeight() + "=>" + likeShowTV.getText() + "=>" + likeShowTV.getVisibility());
        if (attentionViewGroup != null) {
            attentionViewGroup.reLayoutWhenChangeHeight();
        }
    }

    public void addComment(int post_id, String commentText) {
        // Null or empty comment text is ignored, so nothing is re-measured.
        if (commentText == null || "".equals(commentText)) return;
        L.d(TAG, commentText + "===>" + post_id);
        if (commentMap == null) commentMap = new LinkedHashMap<Integer, String[]>();
        // The entry is built from the current user as {nickname, text, user id}, matching the
        // order commentMap expects.
        String[] orgArray = new String[]{((SysApplication) context.getApplicationContext()).getMy(false).nickName, commentText,
                String.valueOf(((SysApplication) context.getApplicationContext()).getMy(false).userId)};
        commentMap.put(post_id, orgArray);
        commentShowTV.showComments(commentMap);
        setCommentLikeVisibility();//重新设置布局
        // Passing 0 for both specs is the same as UNSPECIFIED with size 0, so this measures the
        // natural height just as addLike does.
        mContainer.measure(0, 0); //需要测量一下
        rect.bottom = rect.top + mContainer.getMeasuredHeight();
        if (attentionViewGroup != null) {
            attentionViewGroup.reLayoutWhenChangeHeight();
        }
    }

    public void addCommentReply(int commentId, String[] arr) {
        if (commentMap == null) commentMap = new LinkedHashMap<Integer, String[]>();
        // The caller supplies the whole {nickname, content, id} array; an existing commentId is
        // overwritten in its original position.
        commentMap.put(commentId, arr);
        commentShowTV.showComments(commentMap);
        setCommentLikeVisibility();//重新设置布局
        mContainer.measure(0, 0); //需要测量一下
        rect.bottom = rect.top + mContainer.getMeasuredHeight();
        if (attentionViewGroup != null) {
            attentionViewGroup.reLayoutWhenChangeHeight();
        }
    }

    public void setToolbarListener(ToolbarListener tl) {
        this.toolbarListener = tl;
    }

    public void deleteComment(int commentId) {
        // With no comment map there is nothing to remove, so the view is neither re-rendered nor
        // re-measured.
        if (commentMap != null) {
            //刷新
            commentMap.remove(commentId);
            commentShowTV.showComments(commentMap);
            setCommentLikeVisibility();//重新设置布局
            mContainer.measure(0, 0); //需要测量一下
            rect.bottom = rect.top + mContainer.getMeasuredHeight();
            if (attentionViewGroup != null) {
                attentionViewGroup.reLayoutWhenChangeHeight();
            }
        }
    }


    /**------------------------------------------点击处理事件--------------------------------------------*/
    private AttentionViewGroup attentionViewGroup;

    private CommentTextView.TextViewClickListen textViewClickListen;

    /**
     * Stores the listener for initView and, if the views are already bound, applies it at once.
     */
    public void setTextViewClickListen(CommentTextView.TextViewClickListen textViewClickListen) {
        this.textViewClickListen = textViewClickListen;
        if (commentShowTV != null) {
            commentShowTV.setTextViewClickListen(textViewClickListen);
        }
    }
}
