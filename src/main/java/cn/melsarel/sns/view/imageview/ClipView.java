/*
 * Draws a translucent dark mask over the whole view and leaves a centred circle clear, marking the
 * area to crop. The circle's diameter is the view width minus BORDERDISTANCE on each side. onDraw
 * fills the band above the circle, then the two side pieces that wrap each half of the circle,
 * then the band below.
 */
package cn.melsarel.sns.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 截图用的裁剪View
 */
public class ClipView extends View
{
    /** 用于画边框以外的背景 */
    private Paint mPaint;
    /** 横向边框距离 */
    public static final int BORDERDISTANCE = 50;
    /** 用于画圆右侧的背景 */
    private Path path = new Path();
    /** 用于画圆左侧的背景 */
    private Path path2 = new Path();
    /** 画布用的矩形 */
    private Rect rect = new Rect();
    /** 画布用的矩形 */
    private RectF rectF = new RectF();

    public ClipView(Context context)
    {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mPaint = new Paint();

        // 设置可以获焦
        this.setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();

        mPaint.setAntiAlias(true);

        // Example: a width of 720 gives borderlength 620 and r 310, so the circle spans x 50 to
        // 670.
        int borderlength = width - BORDERDISTANCE * 2;
        int r = borderlength / 2;

        // 画取景框外的四边形背景
        mPaint.setColor(Color.parseColor("#9f000000"));

        // 画圆以上之上背景
        int topViewH = (height - borderlength) / 2;
        // The circle is centred vertically, for example height 1280 with borderlength 620 gives
        // topViewH 330. If the view is shorter than it is wide, topViewH goes negative and the
        // circle runs off the top.
        mPaint.setStyle(Paint.Style.FILL);

        rect.set(0, 0, width, topViewH);
        canvas.drawRect(rect, mPaint);
        canvas.save();

        // 画左半部分
        path2.reset();
        path2.moveTo(0, topViewH);
        path2.lineTo(width / 2, topViewH);
        rectF.set(width / 2 - r, topViewH, width / 2 + r, topViewH
            + borderlength);
        // The arc starts at the top of the circle and sweeps 180 degrees counterclockwise down its
        // left side. The lines then run to the bottom-left and top-left corners, so the filled
        // shape is the left strip minus the half disc.
        path2.addArc(rectF, 270, -180);
        path2.lineTo(0, topViewH + borderlength);
        path2.lineTo(0, topViewH);
        path2.close();
        canvas.drawPath(path2, mPaint);
        canvas.restore();// 重置

        // 画右半部分
        canvas.save();
        path.reset();
        path.moveTo(width, topViewH);
        path.lineTo(width / 2, topViewH);
        rectF.set(width / 2 - r, topViewH, width / 2 + r, topViewH
            + borderlength);
        // This mirrors the left half with a clockwise sweep, which covers the circle's right side
        // against the right edge.
        path.addArc(rectF, 270, 180);
        path.lineTo(width, topViewH + borderlength);
        path.lineTo(width, topViewH);
        path.close();
        canvas.drawPath(path, mPaint);
        canvas.restore();// 重置

        // 画圆以下之上背景
        rect.set(0, topViewH + borderlength, width, height);
        // The bottom band starts where the circle ends, so the four pieces together cover
        // everything except the circle.
        canvas.drawRect(rect, mPaint);

    }
}
