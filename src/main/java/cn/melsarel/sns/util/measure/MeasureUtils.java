/*
 * Static helpers that run a one-off measure pass on views to read sizes outside normal layout, and
 * that add up margins, widths and padding. Text heights are measured against a fixed exact width
 * with unbounded height. Plain view sizes use unbounded specs in both directions. Each measuring
 * call overwrites the view's measured size, so a result reflects the view's content at the moment
 * of the call.
 */
package cn.melsarel.sns.util.measure;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MeasureUtils {

	/**
	 * 获取一个视图浮动返回的高度
	 * @param tv
	 * @param width_int 固定的宽度
	 * @return
	 */
	public static int getTextViewHeight(TextView tv,final int width_int){
	    // An EXACTLY width forces the text to wrap at width_int, so the measured height grows with
	    // the number of wrapped lines.
	    int width = View.MeasureSpec.makeMeasureSpec(width_int, View.MeasureSpec.EXACTLY);    
	    int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    tv.measure(width, height);
	    return tv.getMeasuredHeight();
	}
	
	public static int getTextViewHeight(int all,TextView ... tvs){
		int curH = 0;
		for (TextView tv : tvs) {
			curH+=getTextViewHeight(tv,all);
			// The cast throws ClassCastException if the params are not MarginLayoutParams, while
			// null params only skip the margins. For example, views measuring 40 and 60 with 5 top
			// and 5 bottom margins each give 40+10+60+10=120.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
	    	if(mlp!=null){
	    		curH=curH+mlp.topMargin+mlp.bottomMargin;
	    	}
		}
		return curH;
	}
	
	/**
	 * 
	 * @param all 一个父视图的宽度
	 * @param childLP 多个子视图LayoutParams
	 * @return 
	 */
	public static int getChildViewWidthAndLeftRightMargin(int all,ViewGroup.MarginLayoutParams ... childLP){
		int curAll = all;
		for (ViewGroup.MarginLayoutParams ly : childLP) {
			// ly.width is the raw layout value. For example, all=720 with one child of width 100
			// and margins 10 and 10 leaves 600.
			curAll=curAll-ly.width-ly.leftMargin-ly.rightMargin;
		}
		return curAll;
	}
	
	public static int getViewWidth(View view){
		// Unbounded specs report the view's preferred size rather than what a parent would allow
		// it.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		return view.getMeasuredWidth();
	}
	
	public static int getViewHeight(View view){
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		return view.getMeasuredHeight();
	}
	
	/**
	 * 计算这个视图的LayoutParams和padding的左右总宽度
	 * @param view
	 * @return
	 */
	public static int getMarginLRAndPaddingLR(View view){
		int w = 0;
		// The params here must be non-null MarginLayoutParams; the margins are added to both
		// horizontal paddings.
		ViewGroup.MarginLayoutParams game_detail_refer_play_MLP = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		w = game_detail_refer_play_MLP.leftMargin + game_detail_refer_play_MLP.rightMargin + view.getPaddingLeft()
				+ view.getPaddingRight();
		return w;
	}
	
}
