/*
 * Lays out a list of strings as coloured single-line tag labels that wrap into rows. initData
 * builds and measures one TextView per string, then places it at a cursor that moves right and
 * wraps when less than 10 px of viewW remains. Each label is positioned with layout() at once and
 * added to the group through post(). onMeasure reports the bottom of the last label as the height,
 * and onLayout does nothing. viewW must be set by setData or the four-argument constructor first;
 * with viewW at 0, every label wraps onto its own row.
 */
package cn.melsarel.sns.view.viewgroup;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsarel.sns.config.Constant;

import java.util.ArrayList;
import java.util.Random;

public class BabyImpressForMsgViewGroup extends ViewGroup {
	private Context context;
	/**
	 * position
	 */
	private int currentX, currentY, viewW, lineSpace,
			// group w h
			itemSpace, maxViewH;

	/**
	 * Padding in pixels, applied only to labels created after it is set, so setTextViewPadding
	 * must come before initData.
	 */
	private int textPaddingTop = 10;
	private int textPaddingLeft = 30;
	private int textPaddingRigth = 30;
	private int textPaddingBottom = 10;
	
	private int textSize;

	public BabyImpressForMsgViewGroup(Context context) {
		super(context);
		this.context = context;
	}

	public BabyImpressForMsgViewGroup(Context context, int itemSpace,
			int lineSpace, int viewW) {
		super(context);
		this.context = context;
		this.itemSpace = itemSpace;
		this.lineSpace = lineSpace;
		this.viewW = viewW;

	}

	public BabyImpressForMsgViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BabyImpressForMsgViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setData(int itemSpace, int lineSpace, int viewW) {
		this.itemSpace = itemSpace;
		this.lineSpace = lineSpace;
		this.viewW = viewW;
	}

	/**
	 * currentX and currentY persist across calls, so a second call continues after earlier labels.
	 * For example, with viewW 300, itemSpace 10 and 120-px labels: the first spans 0–120, the
	 * second 130–250, and for the third 300-(260+120) = -80 < 10, so it wraps to x 0.
	 */
	public void initData(ArrayList<String> tabMsgList) {

		for (int i = 0; i < tabMsgList.size(); i++) {
			final TextView textView = new TextView(context);
			textView.setText(tabMsgList.get(i));
			// A textSize of 0 (never set) falls back to 15 sp.
			if (textSize > 0) {
				textView.setTextSize(textSize);
			} else {
				textView.setTextSize(15);
			}
			textView.setTextColor(0xffffffff);
			textView.setPadding(textPaddingLeft, textPaddingTop,
					textPaddingRigth, textPaddingBottom);
			// Picks from only the first four entries of Constant.colos, so that array needs at
			// least four.
			textView.setBackgroundColor(Constant.colos[new Random()
					.nextInt(4)]);
			textView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setSingleLine();
			// A measure spec of 0 is UNSPECIFIED mode, which gives the label its natural
			// single-line size.
			textView.measure(0, 0);
			int textW = textView.getMeasuredWidth();
			int textH = textView.getMeasuredHeight();
			if(viewW - (currentX+ textW) < 10)
			{
				currentY +=textH;
				currentY +=lineSpace;
				currentX =0;
			}
			Rect rect = new Rect();
			rect.left = currentX;
			rect.top = currentY;
			rect.right = currentX + textW;
			rect.bottom = currentY + textH;
			// Rows only move down, so the last label's bottom is the content height that onMeasure
			// reports.
			maxViewH = rect.bottom;
			currentX += textW;
			currentX += itemSpace;
			textView.setTag(false);
			// Position is fixed here because onLayout is empty.
			textView.layout(rect.left, rect.top, rect.right, rect.bottom);

			// The view is added later on the message queue, so getChildCount does not include it
			// until then.
			post(new Runnable() {
				@Override
				public void run() {
					addView(textView, -1,
							generateDefaultLayoutParams());
				}

			});

		}
	}
	
	public void addData(ArrayList<String> tabMsgList)
	{
		// Records the current child count, then appends; the new labels continue from the existing
		// cursor rather than starting a new block.
		count = getChildCount();
		initData(tabMsgList);
	}
	private int count=0;
	public void setTextViewPadding(int Left, int Top, int Rigth, int Bottom)
	{
		this.textPaddingTop = Top;
		this.textPaddingLeft = Left;
		this.textPaddingRigth = Rigth;
		this.textPaddingBottom = Bottom;
	}
	
	public void setTextSize(int size)
	{
		this.textSize =size;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获取传过来整个viewgroup的宽高
		int tw = MeasureSpec.getSize(widthMeasureSpec);
		int th = MeasureSpec.getSize(heightMeasureSpec);
		// 设置viewg的宽高
		setMeasuredDimension(tw, th);

		// 调用TextView的行为 单个测量,这里必须要设置child测量
		for (int i = 0; i < getChildCount(); i++) {

			View childView = getChildAt(i);
			childView.measure(widthMeasureSpec, heightMeasureSpec);
		}

		// This overrides the earlier setMeasuredDimension: width comes from the spec and height
		// from maxViewH, ignoring the height spec.
		super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				maxViewH);
	}

	/**
	 * Left empty on purpose: child positions come only from the layout() calls in initData.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}
}
