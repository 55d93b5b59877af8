/*
 * Renders a list of comments as one block of styled, clickable text, one comment per line.
 * showComments rebuilds the text from a map of comment id to string array, using a plain "name:
 * content" layout for 3-element arrays and a reply layout for 5-element ones. Each line gets a
 * colored name span and a whole-line span whose touches and clicks are forwarded to a
 * TextViewClickListen with the parsed user id, the comment id and referIndex. The ids collected in
 * data decide both the line breaks between comments and the automatic visibility.
 */
package cn.melsarel.sns.view.textview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentTextView extends TextView {
    private String TAG = "CommentTextView";

    // 已添加的评论id
    private List<Integer> data = new ArrayList<Integer>();
    /**
     * Kept for FaceConversionUtil, which turns each comment's text into the SpannableString that
     * gets the spans.
     */
    private Context context;

    public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CommentTextView(Context context) {
        super(context);
        this.context = context;
    }

    public int referIndex = -1; // 回调时传给监听器的位置
    public String split = "  ,  ";// 人的的间隔条


    // 点击监听器 让上层继承他 点击触发到上层 一个listview 一个interface
    public interface TextViewClickListen {
        /**
         * Receives the user id parsed from the array when a name span is clicked.
         */
        void textViewClick(int userId);

        // 点击评论 --- 点击位置的屏幕Y坐标；评论的userId；用户名字；评论id；所在位置
        void commentViewClick(int rawY, int userId, String nickName, int referId,
                              int currentIndex);

        /**
         * Sent from a whole-comment span's onTouch, with the comment's content rather than a name.
         */
        void contextViewClick(int userId, int referId,
                              String content, int currentIndex);
    }

    private TextViewClickListen clickListen;

    // 设置一个监听器 传递过来你的继承类
    public void setTextViewClickListen(TextViewClickListen clickListen) {
        this.clickListen = clickListen;
    }

    // 根据是否有评论 自动隐藏
    public void setVisibility() {
        // Counts only comments that were actually added; entries skipped for a bad array length do
        // not count.
        if (data.size() == 0) { // 无评论
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    private void addUsernameClick(final int commentId,
                                  final String[] str) {
        // Expects str as {nickname, content, user id}. A newline goes before every comment except
        // the first, since data grows as each comment is added.
        if (data.size() > 0) {

            append("\n");
        }
        // Replaces a null nickname in the caller's own array, so the click handlers below see the
        // empty string too.
        if (str[0] == null) {
            str[0] = "";
        }
        final StringBuffer allText = new StringBuffer(str[0]);
        allText.append(": ");

        // The name span length includes the ": " separator. Example: nickname "Amy" and content
        // "hi" give "Amy: hi", so the name span covers 0 to 5 and the content color 5 to 7.
        final int name_length = allText.length();
        allText.append(str[1]);// 拼接

        // The span offsets below index into allText, so they line up only if this returns text
        // with allText's characters at the same positions.
        SpannableString spanString = FaceConversionUtil.getInstace()
                .setFalgsPanBottom(1)
                .getExpressionString(context, allText.toString());
        // 点击的名字事件
        spanString.setSpan(new TouchableSpan() {
            public boolean onTouch(View widget, MotionEvent m) {

                boolean result = false;
                L.d(TAG, "commentTextview 评论用户 长按事件" + str[2]);
                return result;
            }

            public boolean onClick(View widget, MotionEvent m) {

                boolean result = false;
                L.d(TAG, "commentTextview 评论用户 点击事件" + str[2]);
                // The id is parsed only when numeric, so a missing or non-numeric id makes the
                // click do nothing beyond logging.
                if (clickListen != null && str.length >= 3 && StringUtils.isNumber(str[2])) {
                    clickListen.textViewClick(Integer.parseInt(str[2]));
                }
                return result;
            }

            public void updateDrawState(TextPaint ds) {
                ds.setTextSize(ds.getTextSize());
                ds.setColor(getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);
            }
        }, 0, name_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setMovementMethod(new LinkTouchMovementMethod());

        // Recorded so the next comment starts on a new line and setVisibility counts this one.
        data.add(commentId);

        // 评论内容的颜色
        spanString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.sns_comment)),
                name_length, allText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 整条评论的点击事件
        spanString.setSpan(new TouchableSpan() {

            // Unlike the name span's onTouch, this one forwards the content and comment id to
            // contextViewClick; both handlers return false.
            public boolean onTouch(View widget, MotionEvent m) {
                boolean result = false;
                L.d(TAG, "commentTextview 评论内容 长按事件" + str[2]);
                if (clickListen != null && str.length >= 3 && StringUtils.isNumber(str[2])) {
                    clickListen.contextViewClick(Integer.parseInt(str[2]), commentId, str[1], referIndex);
                }
                return result;
            }

            public boolean onClick(View widget, MotionEvent m) {
                boolean result = false;
                L.d(TAG, "commentTextview 评论内容 点击事件" + str[2]);
                if (clickListen != null && str.length >= 3 && StringUtils.isNumber(str[2])) {
                    // Passes the raw screen Y of the event along with the nickname, comment id and
                    // referIndex.
                    clickListen.commentViewClick((int) m.getRawY(), Integer.parseInt(str[2]),
                            str[0], commentId, referIndex);
                }
                return result;
            }

            public void updateDrawState(TextPaint ds) {

            }
        }, 0, allText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(spanString);

    }

    private void addUsernameClickV2(final int commentId,
                                    final String[] str) {
        // Expects str as {commenter name, commenter id, content, replied-to name, replied-to id};
        // str[3] must be non-null because its length is read below.
        if (data.size() > 0) {
            append("\n");
        }

        if (str[0] == null)
            str[0] = "";

        final StringBuffer allText = new StringBuffer(str[0]);

        // Layout is name, the three-character reply marker, replied-to name, ": ", content.
        // Example: "Amy", "Bo", "hi" give length 12: commenter span 0-3, black marker 3-6,
        // replied-to span 6-10 (name plus ": "), content color 10-12.
        int name_length = allText.length();
        allText.append("回复了");
        allText.append(str[3]);
        allText.append(": ");

        // 被评论人的名字长度
        final int replayName_length = (str[3].length() + 2);
        allText.append(str[2]);// 拼接评论内容

        // 设置评论的名字
        SpannableString spanStringComment = FaceConversionUtil.getInstace()
                .setFalgsPanBottom(1)
                .getExpressionString(context, allText.toString());
        // 点击的名字事件 评论者的名字 第一部分总是0
        spanStringComment.setSpan(new TouchableSpan() {

            public boolean onTouch(View widget, MotionEvent m) {

                boolean result = false;
                L.d(TAG, "commentTextview 评论者 长按事件:" + str[0]);
                return result;
            }

            public boolean onClick(View widget, MotionEvent m) {

                boolean result = false;
                L.d(TAG, "commentTextview 评论者  点击事件：" + str[0]);
                // Checks str[1], the commenter id, while the replied-to span below checks str[4].
                if (clickListen != null && str.length >= 5 && StringUtils.isNumber(str[1])) {
                    clickListen.textViewClick(Integer.parseInt(str[1]));
                }
                return result;
            }

            public void updateDrawState(TextPaint ds) {
                ds.setTextSize(ds.getTextSize());
                ds.setColor(getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);
            }

        }, 0, name_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 文字本身
        spanStringComment.setSpan(
                new ForegroundColorSpan(0xff000000),
                name_length,
                name_length + "回复了".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 点击被评论者的事件
        spanStringComment.setSpan(new TouchableSpan() {

            public boolean onTouch(View widget, MotionEvent m) {
                boolean result = false;
                L.d(TAG, "commentTextview 被评论者  长按事件：" + str[4]);
                return result;
            }

            public boolean onClick(View widget, MotionEvent m) {

                boolean result = false;
                L.d(TAG, "commentTextview 被评论者 点击事件" + str[4]);
                if (clickListen != null && str.length >= 5 && StringUtils.isNumber(str[4])) {
                    clickListen.textViewClick(Integer.parseInt(str[4]));
                }
                return result;
            }

            public void updateDrawState(TextPaint ds) {
                ds.setTextSize(ds.getTextSize());
                ds.setColor(getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);
            }

        }, name_length + "回复了".length(), name_length + "回复了".length()
                + replayName_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 确保点击正常
        setMovementMethod(new LinkTouchMovementMethod());

        data.add(commentId);

        // 评论的文本内容
        spanStringComment
                .setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.sns_comment)),
                        name_length + "回复了".length() + replayName_length,
                        allText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers the whole line, overlapping both name spans, and reports the commenter's id and
        // name, not the replied-to user.
        spanStringComment.setSpan(new TouchableSpan() {

            public boolean onTouch(View widget, MotionEvent m) {
                boolean result = false;
                L.d(TAG, "commentTextview 评论内容 长按事件" + str[0]);
                if (clickListen != null && str.length >= 5 && StringUtils.isNumber(str[1])) {
                    clickListen.contextViewClick(Integer.parseInt(str[1]), commentId, str[2], referIndex);
                }
                return result;
            }

            public boolean onClick(View widget, MotionEvent m) {

                boolean result = false;
                L.d(TAG, "commentTextview 评论内容 点击事件" + str[0]);
                if (clickListen != null && str.length >= 5 && StringUtils.isNumber(str[1])) {
                    clickListen.commentViewClick((int) m.getRawY(), Integer.parseInt(str[1]),
                            str[0], commentId, referIndex);
                }
                return result;
            }

            public void updateDrawState(TextPaint ds) {

            }

        }, 0, // 整条评论的点击事件
                allText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        append(spanStringComment);

    }

    /**
     * 绘制新的评论列表内容
     *
     * @param map
     */
    public void showComments(Map<Integer, String[]> map) {
        // Clears both text and ids first, so each call fully replaces the previous list.
        this.setText("");
        data.clear();

        // Lines follow the iteration order of the given map's key set; map and every value must be
        // non-null, since each value's length is read.
        for (int key : map.keySet()) {
            if (map.get(key).length == 5) {
                addUsernameClickV2(key, map.get(key));
            } else if (map.get(key).length == 3) {
                addUsernameClick(key, map.get(key));
            } else {
                // Arrays of any other length are logged and skipped, adding neither text nor an
                // id.
                L.e(TAG, "返回评论数据的数据格式不对");
            }
        }
        // Calls the no-argument overload, hiding the view when no comment was added.
        setVisibility();
    }
}
