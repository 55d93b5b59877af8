/*
 * Animates each row as it appears, sliding it up from animY pixels below its place to its final
 * position. The offset is the density value from SysApplication multiplied by 100; for example, a
 * value of 3 gives 300 pixels.
 */
package cn.melsarel.sns.activity.toy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.melsarel.sns.SysApplication;

import com.nhaarman.listviewanimations.appearance.SingleAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class SwingItemBottomAnimationAdapter extends SingleAnimationAdapter {

	private int animY;

	protected SwingItemBottomAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
		animY = SysApplication.getInstance().getDensityDpiInt() * 100;//屏幕的100dp
	}

	@Override
	protected Animator getAnimator(ViewGroup parent, View view) {
		// translationY runs from animY down to 0, so the row ends at its laid-out position.
		return ObjectAnimator.ofFloat(view,
				"translationY", new float[] { animY, 0 });
	}

}
