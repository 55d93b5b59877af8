package cn.melsarel.sns;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText gives a toast without a view; on the app's target (SDK 19) it holds the
 * platform's LinearLayout with the text, which GameDetailActivity2's like toast adds its icon to.
 * robolectric.properties gives it to the start and to every test.
 */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout layout = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText(text);
		layout.addView(tv);
		toast.setView(layout);
		return toast;
	}
}
