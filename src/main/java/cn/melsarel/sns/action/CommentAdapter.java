/*
 * Feeds a ListView with a mixed list of top-level comments and replies that share one
 * List<Object>. Each row shows the author's nick, time and head image, along with the message
 * after emoji conversion through FaceConversionUtil. A reply row puts a gray "回复 nick:" prefix in
 * front of its message. Rows are recycled: a new view is inflated only when none is passed in, and
 * its child views are cached in a ViewHolder stored as the view's tag.
 */
package cn.melsarel.sns.action;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.ReplyCommentData;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private List<Object> commentDataList;
    private Context context;

    public CommentAdapter(List<Object> commentDataList, Context context) {
        this.commentDataList = commentDataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Unlike getItem, this does not check for a null list, so the list must be non-null
        // whenever the adapter is attached.
        return commentDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return commentDataList != null ? commentDataList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;

        // A recycled view already carries its ViewHolder tag, so the findViewById lookups happen
        // only once per inflated row.
        if (view == null) {
            mViewHolder = new ViewHolder();
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_game_comment_item, null);

            mViewHolder.nameTv = (TextView) view.findViewById(R.id.dialog_game_comment_item_name);
            mViewHolder.contentTv = (TextView) view.findViewById(R.id.dialog_game_comment_item_content);
            mViewHolder.timeTv = (TextView) view.findViewById(R.id.dialog_game_comment_item_time);
            mViewHolder.headImg = (ImageView) view.findViewById(R.id.dialog_game_comment_item_head);

            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }


            // Any item that is not a CommentData is cast to ReplyCommentData, so the list may hold
            // only these two types or the cast throws.
            if (commentDataList.get(i) instanceof CommentData) {
                CommentData commentData = (CommentData) commentDataList.get(i);

                mViewHolder.contentTv.setText(FaceConversionUtil.getInstace().setFalgsPanBottom(1)
                        .getExpressionString(context, commentData.message));
                mViewHolder.timeTv.setText(TimeUtils.getChatTime(commentData.submitTime));
                mViewHolder.nameTv.setText(commentData.userNick);
                ImageLoader.getInstance().displayImage(Href.getHeadImg(commentData.userId), mViewHolder.headImg,
                        UilConfig.optionsForHeadImg);
            } else {
                ReplyCommentData commentData = (ReplyCommentData) commentDataList.get(i);

                SpannableStringBuilder stringBuilder = new SpannableStringBuilder("回复 ");
                stringBuilder.append(commentData.replyedUserNick);
                stringBuilder.append(":");
                // The span end is nick length plus 3, which covers the three characters of "回复 "
                // and the nick but not the colon. For example, the nick "Amy" gives "回复 Amy:", 7
                // characters long, and indices 0 to 6 are colored while the colon at index 6 is
                // left plain.
                stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray1)), 0,
                        new String(commentData.replyedUserNick).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mViewHolder.contentTv.setText(stringBuilder);

                // setText followed by append places the message after the colored prefix. Because
                // the span is exclusive at both ends, the appended text keeps the default color.
                mViewHolder.contentTv.append(FaceConversionUtil.getInstace().setFalgsPanBottom(1)
                        .getExpressionString(context, commentData.message));
                mViewHolder.timeTv.setText(TimeUtils.getChatTime(commentData.submitTime));
                mViewHolder.nameTv.setText(commentData.userNick);
                ImageLoader.getInstance().displayImage(Href.getHeadImg(commentData.userId), mViewHolder.headImg,
                        UilConfig.optionsForHeadImg);
            }

        return view;
    }

    /**
     * Caches one row's child views so that a recycled row can be filled without looking them up
     * again.
     */
    class ViewHolder {
        public TextView nameTv;
        public TextView contentTv;
        public TextView timeTv;
        public ImageView headImg;
    }
}
