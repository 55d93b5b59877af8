/*
 * Arranges tag strings as single-line TextViews that flow left to right and wrap into rows,
 * placing each tag itself as it is created. initData moves a shared cursor (currentX, currentY)
 * across calls and lays out each child at once. It queues each addView with post, so onLayout has
 * nothing to do and onMeasure reports the bottom of the last tag as the height. setData or the
 * spacing constructor should run before initData, because they set the item and row spacing, the
 * available width and the first row's top.
 */
package cn.melsarel.sns.view.viewgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsarel.sns.R;

import java.util.ArrayList;

public class ThemeTabViewGroup extends ViewGroup {

	private Context context;
	private int maxViewH;
	private int currentX,currentY;
	private int itemSpace;
	private int textSize;
	private int viewW;
	private int textPaddingTop = 15, textPaddingLeft = 30, textPaddingRigth = 30, textPaddingBottom = 15;
	private int lineSpace;
	private TabViewItemClickListener tabViewItemClickListener;
	/**
	 * Offset added to each tag's position within a batch to form the index passed to the click
	 * listener; addData moves it to placedCount.
	 */
	private int count = 0; //初始化item的下标，防止addData时出现问题
	/**
	 * Number of tags created by initData so far, including those whose addView is still queued.
	 */
	private int placedCount = 0;

	public ThemeTabViewGroup(Context context) {
		super(context);
		this.context = context;
	}
	
	public ThemeTabViewGroup(Context context,int itemSpace,int lineSpace,int viewW) {
		super(context);
		this.context = context;
		this.itemSpace = itemSpace;
		this.lineSpace = lineSpace;
		currentY = lineSpace;
		this.viewW = viewW;
	}

	public ThemeTabViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ThemeTabViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	
	
	public void setData(int itemSpace,int lineSpace,int viewW) {
		this.itemSpace = itemSpace;
		this.lineSpace = lineSpace;
		currentY = lineSpace;
		this.viewW = viewW;
	}
	
	
	/**
	 * 将每个标签转变成View，并更新布局控件中的数据
	 * @param tabMsgList 标签信息ArrayList
	 */
	public void initData(ArrayList<String> tabMsgList) {

		for (int i = 0; i < tabMsgList.size(); i++) {
			final int index = i + count;
			final TextView textView = new TextView(context);
			textView.setText(tabMsgList.get(i));
			if (textSize > 0) {
				textView.setTextSize(textSize);
			} else textView.setTextSize(15);
			textView.setTextColor(Color.parseColor("#99000000"));
			textView.setPadding(textPaddingLeft, textPaddingTop, textPaddingRigth, textPaddingBottom);
			textView.setBackgroundResource(R.drawable.theme_item_tab_back);
			textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textView.setSingleLine();
			// A zero spec is UNSPECIFIED, so the tag takes its natural width and height before it
			// is placed.
			textView.measure(0, 0); 

			final int textW = textView.getMeasuredWidth();
			int textH = textView.getMeasuredHeight();
			currentX = currentX + itemSpace;
			// 横向空间不足时换行
			if (viewW - (currentX + textW) < 10) {
				// The wrap test keeps a 10 px margin: with viewW 500, currentX 420 after spacing
				// and textW 100, 500 - 520 < 10, so the tag starts a new row at itemSpace. The new
				// row's top moves down by this tag's own height plus lineSpace.
				currentY += textH;
				currentY += lineSpace;
				currentX = itemSpace;
			}
			Rect rect = new Rect();
			rect.left = currentX;
			rect.top = currentY;
			rect.right = rect.left + textW;

			rect.bottom = rect.top + textH;

			currentX = currentX + textW;
			
			// Overwritten for every tag, so after the loop it holds the bottom of the last placed
			// tag, which onMeasure uses as this view's height.
			maxViewH = rect.bottom;
			
			textView.setTag(false);
			textView.layout(rect.left, rect.top, rect.right, rect.bottom);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// index is fixed per tag, so after three tags the first tag of a later addData
					// batch reports 3.
					if (tabViewItemClickListener != null) {
						tabViewItemClickListener.tabViewItemClick(v,index);
					}
				}
			});

			// The child is added later from the message queue; the bounds set above stay in place
			// because onLayout never repositions children. placedCount counts the tag now, before
			// the add runs.
			post(new Runnable() {
				
				@Override
				public void run() {
					addView(textView, -1, generateDefaultLayoutParams());
				}
			});
			placedCount++;
			

		}
	}

	/**
	 * 在原有基础上继续添加标签
	 * @param tabMsgList 标签信息ArrayList
	 */
	public void addData(ArrayList<String> tabMsgList) {
		// Continues the numbering, and reuses the cursor left by earlier batches, so new tags
		// follow the existing ones.
		count = placedCount;
		initData(tabMsgList);
	}
	
	
	/**
	 * 设置标签内边距
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setTextViewPadding(int left,int top,int right,int bottom) {
		textPaddingTop = top;
		textPaddingLeft = left;
		textPaddingRigth = right;
		textPaddingBottom = bottom;
	}
	
	/**
	 * 设置字体大小
	 * @param textSize 字体大小
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	
	
	
	/**
	 *设置标签监听器 
	 * @param tabViewItemClickListener 传入TabViewItemClickListener
	 */
	public void setTabViewItemClickListener(TabViewItemClickListener tabViewItemClickListener) {
		this.tabViewItemClickListener = tabViewItemClickListener;
	}

	// 子View在initData中已自行布局
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	public interface TabViewItemClickListener {
		public void tabViewItemClick(View view ,int index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			// Children are measured with the parent's specs, but their positions from initData are
			// left unchanged.
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the width from the spec but replaces the height with maxViewH, so an empty group
		// measures 0 high.
		super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxViewH);
	}

}
