/*
 * Abstract text style for spans that react to touch: subclasses handle clicks and raw touches on
 * the host view and restyle the paint, as an appearance-only span.
 */
package cn.melsarel.sns.view.textview;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.View;

public abstract class TouchableSpan extends CharacterStyle implements
		UpdateAppearance
{
	public abstract boolean onClick(View widget, MotionEvent event);

	public abstract boolean onTouch(View widget, MotionEvent event);

	@Override
	public abstract void updateDrawState(TextPaint ds);

}
