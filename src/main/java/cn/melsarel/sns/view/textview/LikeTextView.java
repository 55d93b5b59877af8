/*
 * Shows the users who liked an item as a single run of text: a leading icon, then each name as a
 * clickable span, with split between names. showLikes rebuilds the run from a map of user id to
 * display name, and each name click passes its id to the TextViewClickListen. The ids added so far
 * are kept in data, which decides whether the next name gets the icon or the separator.
 */
package cn.melsarel.sns.view.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.melsarel.sns.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LikeTextView extends TextView {
    // 已添加的点赞用户id
    List<Integer> data = new ArrayList<Integer>();
    /**
     * Placed between consecutive names and colored like them through addString.
     */
    public String split = "  ,  ";// 人的的间隔条

    public LikeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeTextView(Context context) {
        super(context);
    }

    // 点击监听器 让上层继承他 点击触发到上层 一个listview 一个interface
    public interface TextViewClickListen {
        void textViewClick(int id);
    }

    TextViewClickListen clickListen;

    // 设置一个监听器 传递过来你的继承类
    public void setTextViewClickListen(TextViewClickListen clickListen) {
        this.clickListen = clickListen;
    }

    // 根据是否有点赞 自动隐藏
    public void setVisibility() {
        if (data.size() == 0) { // 无点赞
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void addUsernameClick(String str, final int id) {
        // The first name gets the icon and two spaces in front of it; every later one gets split
        // instead.
        if (data.size() > 0) {
            // 与前一个名字之间加分隔
            addString(split);
        } else {
            addImg(R.drawable.good_fouce);
            addString("  ");
        }

        // 点赞
        if (str == null) {
            // A null name becomes two spaces, so the clickable span still covers a nonzero length
            // of text.
            str = "  ";
        }

        SpannableString spanString = new SpannableString(str);
        // 点击的数据
        spanString.setSpan(new ClickableSpan() {

            public void onClick(View widget) {
                if (clickListen != null && clickListen != null) {
                    clickListen.textViewClick(id);
                }

            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.main_color));
                ds.setUnderlineText(false);

            }
        }, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.append(spanString);

        // LinkMovementMethod is what delivers taps to ClickableSpan.onClick, so without it the
        // names would not respond.
        this.setMovementMethod(LinkMovementMethod.getInstance());

        // Added last so the next call sees this name and adds the separator.
        data.add(id);

    }


    public void addImg(int i) {// 通过图片获取一个img，添加img
        // The single space is a placeholder character that the ImageSpan draws over, sized to the
        // drawable's intrinsic bounds and aligned to the text baseline.
        SpannableString spanString = new SpannableString(" ");
        Drawable d = getResources().getDrawable(i);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d,
                ImageSpan.ALIGN_BASELINE);
        spanString.setSpan(span, 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.append(spanString);
    }

    public void addImg(Bitmap bmp) {// 通过Bitmap获取一个img，添加img
        SpannableString spanString = new SpannableString(" ");
        // Same placeholder approach, with a drawable built from the given bitmap.
        Drawable d = new BitmapDrawable(bmp);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d,
                ImageSpan.ALIGN_BASELINE);
        spanString.setSpan(span, 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.append(spanString);
    }

    /**
     * 添加一段主题色的文字
     */
    public void addString(String str) {
        SpannableString spanString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
        spanString.setSpan(span, 0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.append(spanString);

    }

    /**
     * 绘制新的点赞列表内容
     *
     * @param map
     */
    public void showLikes(Map<Integer, String> map) {
        this.setText("");
        data.clear();
        // A null or empty map hides the view; otherwise the view is shown after all names are
        // appended.
        if (map == null || map.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        }

        // Names follow the iteration order of the map's key set.
        for (int key : map.keySet()) {
            addUsernameClick(map.get(key), key);
        }
        this.setVisibility(VISIBLE);
    }

}
