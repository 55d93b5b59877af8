/*
 * An auto-complete field that blocks suggestion filtering while a loading flag is set, and
 * otherwise treats empty text as enough to filter, so suggestions can show before anything is
 * typed. When it gains focus while empty, it sets the text to an empty string. It can also keep
 * its drop-down open by ignoring loss of window focus.
 */
package cn.melsarel.sns.view.textview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class SSAutoCompleteTextView extends AutoCompleteTextView
{

	private boolean loading=false;
	private boolean dropDownAlwaysVisible=false;
	public SSAutoCompleteTextView(Context context)
	{
		super(context);
	}

	public SSAutoCompleteTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SSAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean enoughToFilter()
	{
		// Loading is checked first, so it wins even over the empty-text case.
		if(loading)
			return false;
		else if(getText()==null || getText().length()==0)
			return true;
		else
			return super.enoughToFilter();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect)
	{
    if(focused && (getText()==null || getText().length()==0)) 
    	setText("");
    
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused) 
	{
		// Returning early skips the superclass handling, which can dismiss the drop-down when the
		// window loses focus.
		if (dropDownAlwaysVisible && !focused)
			return;
		
		super.onWindowFocusChanged(focused);
	}

	public void setDropDownAlwaysVisiable(boolean flag)
	{
		dropDownAlwaysVisible = flag;
	}
	
	public void setIsLoading(boolean flag)
	{
		loading = flag;
	}
}
