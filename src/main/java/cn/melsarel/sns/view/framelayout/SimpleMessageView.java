/*
 * Status panel that shows either a spinner or a picture with a message, or hides itself, for the
 * loading, empty, not-logged-in and network-error states. The constructor inflates the layout,
 * looks up the three children and applies the styled attributes. Each show method chooses which
 * children are visible, fills the image and text, and then makes the whole view visible. hidden
 * sets the view to GONE.
 */
package cn.melsarel.sns.view.framelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;

/**
 * 用来展示一些消息，也可以用在loading条上边
 */
public class SimpleMessageView extends FrameLayout{

	public static final String TAG = SimpleMessageView.class.getSimpleName();

	private ProgressBar simple_message_progress;
	private ImageView simple_message_image;
	private TextView simple_message_text;

	public SimpleMessageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.simple_message_view, this);
		simple_message_progress = (ProgressBar) findViewById(R.id.simple_message_progress);
		simple_message_image = (ImageView) findViewById(R.id.simple_message_image);
		simple_message_text = (TextView) findViewById(R.id.simple_message_text);

		// Index 0 of the styleable is read as the image resource, defaulting to logo2, and index 1
		// as the message; the array is recycled in finally even if a setter throws.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleMessageView, 0, 0);
		try {
			setDrawable(typedArray.getResourceId(0, R.drawable.logo2));
			setMessage(typedArray.getString(1));
		} finally {
			typedArray.recycle();
		}
	}

	public void hidden() {
		// GONE means the view takes no layout space while hidden.
		super.setVisibility(View.GONE);
	}

	public void showLoading() {
		L.d("执行到了");
		// Passes null, so the spinner shows without text.
		showLoading(null);
	}

	public void showLoading(String msg) {
		simple_message_progress.setVisibility(View.VISIBLE);
		simple_message_image.setVisibility(View.GONE);
		// When StringUtils.isBlank holds for msg, the text is hidden and only the spinner shows.
		if(StringUtils.isBlank(msg)){
			simple_message_text.setVisibility(View.GONE);
		}else{
			simple_message_text.setVisibility(View.VISIBLE);
			simple_message_text.setText(msg);
		}
		super.setVisibility(View.VISIBLE);
	}
	
	public void showNoData(){
		// The three error states differ only in image and text; each hides the spinner and shows
		// both image and message.
		simple_message_progress.setVisibility(View.GONE);
		simple_message_image.setVisibility(View.VISIBLE);
		simple_message_text.setVisibility(View.VISIBLE);
		simple_message_image.setImageResource(R.drawable.global_loading_error_empty);
		simple_message_text.setText("没找到相关内容");
		super.setVisibility(View.VISIBLE);
	}
	
	public void showNoLogin(){
		simple_message_progress.setVisibility(View.GONE);
		simple_message_image.setVisibility(View.VISIBLE);
		simple_message_text.setVisibility(View.VISIBLE);
		simple_message_image.setImageResource(R.drawable.global_loading_error_nologin);
		simple_message_text.setText("请登录");
		super.setVisibility(View.VISIBLE);
	}
	
	public void showNoNet(){
		simple_message_progress.setVisibility(View.GONE);
		simple_message_image.setVisibility(View.VISIBLE);
		simple_message_text.setVisibility(View.VISIBLE);
		simple_message_image.setImageResource(R.drawable.global_loading_error_net);
		simple_message_text.setText("网络异常，请重试");
		super.setVisibility(View.VISIBLE);
	}
	//---------------其他的方法--------------------------------
	public Drawable getDrawable() {
		// Returns whatever the image view holds now, which the show methods and setDrawable
		// replace.
		return simple_message_image.getDrawable();
	}

	public String getMessage() {
		return simple_message_text.getText().toString();
	}

	public void setDrawable(int resId) {
		simple_message_image.setImageResource(resId);
	}

	public void setDrawable(Drawable drawable) {
		simple_message_image.setImageDrawable(drawable);
	}

	public void setMessage(int resId) {
		// Resolves the string resource and hands it to setMessage(String).
		setMessage(getResources().getString(resId));
	}

	public void setMessage(String message) {
		simple_message_text.setText(message);
	}
}
