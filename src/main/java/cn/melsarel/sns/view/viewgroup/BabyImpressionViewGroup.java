/*
 * A wrapping group of clickable text labels with a random size (15–18 sp) and a random colour.
 * Each addItem measures its label, places it at a cursor that wraps at viewW, sizes every label to
 * one shared row height, maxTextH, and adds it through post(). Clicks report the label's sequence
 * index to the registered listener. setPad, setData and reset position the cursor and limits, so
 * they must be called before adding items. onMeasure reports the last label's bottom plus
 * lineSpace as the height, and onLayout leaves children where addItem placed them.
 */
package cn.melsarel.sns.view.viewgroup;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.util.L;

import java.util.ArrayList;
import java.util.Random;

public class BabyImpressionViewGroup extends ViewGroup {
	private Context context;
	/**
	 * 我们点  所枚举的条目
	 */
	private int index;
	/**
	 * position
	 */
	private int currentX, currentY, viewW, lineSpace, padLeft,
			// group w h
			itemSpace, maxViewH,
			maxTextH;

	private String TAG = "BabyImpressionViewGroup";
	/**
	 * Ensures the reference row height is measured only on the first initData call.
	 */
	private boolean isFirst = true;

	public BabyImpressionViewGroup(Context context) {
		super(context);
		this.context = context;
	}

	public BabyImpressionViewGroup(Context context, int itemSpace,
			int lineSpace, int viewW) {
		super(context);
		this.context = context;
		this.itemSpace = itemSpace;
		this.lineSpace = lineSpace;
		this.viewW = viewW;

	}

	public BabyImpressionViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BabyImpressionViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Sets the cursor start directly; padLeft is also the x that wrapped rows return to.
	 */
	public void setPad(int padTop, int padLeft) {
		currentY = padTop;
		this.padLeft = padLeft;// 加上间距
		currentX = this.padLeft;
	}

	public void setData(int itemSpace, int lineSpace, int viewW) {
		this.itemSpace = itemSpace;
		this.lineSpace = lineSpace;
		this.viewW = viewW;
	}

	public void initData(ArrayList<String> tabMsgList) {
		L.d(TAG, "size:" + tabMsgList.size());
		L.d(TAG, "viewW:" + viewW);
		L.d(TAG, "itemSpace:" + itemSpace + "  lineSpace:" + lineSpace);
		// Measures a sample at 18 sp, the largest size addItem picks, so rows normally share this
		// height from the start.
		if (isFirst) {
			// 先确定最大的h 最大字号 测试
			TextView textView = new TextView(context);
			textView.setTextSize(18);
			textView.setText("测试");
			textView.measure(0, 0);
			maxTextH = textView.getMeasuredHeight();
			L.d(TAG, "maxTextH:" + maxTextH);
			isFirst = false;
		}
		for (int i = 0; i < tabMsgList.size(); i++) {
			addItem(tabMsgList.get(i));
		}

	}

	public void addItem(String msg) {
		// Copied into a final local so the click listener keeps this label's index after index
		// advances.
		final int itmeIndex = index;
		final TextView textView = new TextView(context);
		textView.setTag("itemTag:" + itmeIndex);
		textView.setText(msg);
		// nextInt(4) returns 0–3, so sizes run from 15 to 18 sp.
		int textSize = new Random().nextInt(4) + 15;
		L.d(TAG, "textSize:" + textSize);
		textView.setTextSize(textSize);
		textView.setTextColor(Constant.colos[new Random()
				.nextInt(4)]);
		textView.setPadding(0, 0, 30, 0);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setSingleLine();
		textView.measure(0, 0);
		int textW = textView.getMeasuredWidth();
		int textH = textView.getMeasuredHeight();
		// If a label is taller, the shared height grows; labels already placed keep their old
		// height.
		if (textH > maxTextH) {
			maxTextH = textH;
		}
		// Wrap example: with viewW 400, padLeft 20, currentX 350 and textW 60, 400-410 = -10 < 10,
		// so the cursor moves to x 20 and down by maxTextH plus lineSpace.
		if (viewW - (currentX + textW) < 10) {
			currentY += maxTextH;
			currentY += lineSpace;
			currentX = padLeft;
		}
		Rect rect = new Rect();
		rect.left = currentX;
		rect.top = currentY;
		rect.right = currentX + textW;
		rect.bottom = currentY + maxTextH;// 所有的item的高度为最大的h
		maxViewH = rect.bottom;
		currentX += textW;
		currentX += itemSpace;
		textView.layout(rect.left, rect.top, rect.right, rect.bottom);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabViewItemClickListener != null)
					tabViewItemClickListener.tabViewItemClick(v, itmeIndex);
			}
		});
		// Adding is deferred to the message queue; the label is already laid out above.
		post(new Runnable() {

			@Override
			public void run() {
				addView(textView, -1, generateDefaultLayoutParams());
			}

		});
		index++;
	}

	private TabViewItemClickListener tabViewItemClickListener;

	public void setTabViewItemClickListener(
			TabViewItemClickListener tabViewItemClickListener) {
		this.tabViewItemClickListener = tabViewItemClickListener;
	}

	public interface TabViewItemClickListener {
		void tabViewItemClick(View view, int position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Adds lineSpace below the last row as bottom spacing.
		super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				maxViewH + lineSpace);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	/**
	 * Rewinds the cursor to x 0 and y lineSpace, not to setPad's values; existing children,
	 * maxViewH and maxTextH are left as they are.
	 */
	public void reset() {
		index = 0;
		currentY = lineSpace;
		currentX = 0;
	}

}
