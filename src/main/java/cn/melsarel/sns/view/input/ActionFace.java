/*
 * Coordinates a chat input bar's soft keyboard with an emoji panel of the same height. A
 * ResizeLayout reports each height change, and the listener turns it into a shown or hidden
 * message for InputHandler. The handler learns the keyboard height, saves it under "KeyLayoutH"
 * and rebuilds the paged emoji grid to fit. The face button, touches on the edit text and the hide
 * methods switch between keyboard and panel, and resize the message area so it sits just above
 * whichever is open. isBackHide tells the handler whether a keyboard drop came from this code or
 * from the user.
 */
package cn.melsarel.sns.view.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.activity.write.NoScrollGridView;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.SharedPreferenceUtil;
import cn.melsarel.sns.view.textview.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 软键盘弹出和隐藏的监听及表情输入,防止重复代码
 */

public class ActionFace {
	private String TAG = "ActionFaceForChat";
	private EditText editText;
	private ImageView imgFaceBtn;
	private LinearLayout faceView;
	private LinearLayout linear_curser;
	private ViewPager pager_face;
	private ResizeLayout inputView;
	public LinearLayout bottomLayout;
	public View msgView_out_input;
	/**
	 * Index of the highlighted cursor dot. It is reset to 0 whenever the pages are rebuilt, to
	 * match the first dot that setInitCursor highlights.
	 */
	private int last_pagerNum = -1;
	/**
	 * Number of faces per page, not counting the delete cell. A value of -1 makes the next
	 * setViewPagerAdapter derive it from viewFaceH.
	 */
	public int pageSize = -1;
	private OnEditTextListener inputListener;

	private ArrayList<ImageView> list_img_curser;
	private int count_facePager;// 表情页数
	/**
	 * When isBackHide is true, a keyboard-hidden resize is treated as the user pressing back. Code
	 * that hides the keyboard itself sets it false, so that one resize is only absorbed.
	 * isInitViewPager starts true, so the first keyboard rise always measures its height.
	 */
	private boolean isInitViewPager = true, isBackHide = true;
	/**
	 * These are message codes for InputHandler. NOTING matches no case, so the handler ignores it.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int NOTING = 3;

	InputHandler inputHandler = new InputHandler();
	/**
	 * Posted by setInitCursor, so a rebuilt pager starts closed. The face button cancels it before
	 * showing the panel.
	 */
	private final Runnable hideFaceRunnable = new Runnable() {

		@Override
		public void run() {
			faceView.setVisibility(View.GONE);

		}
	};
	private SharedPreferenceUtil preferenceUtil;
	/** 屏幕宽高 */
	private int screenW, screenH;
	/**
	 * Extra height, such as toolbars, that setMsgViewH subtracts from the message area.
	 */
	private int otherH = 0;
	/**
	 * Keyboard height in pixels, kept in the preference "KeyLayoutH". It is -1 while unknown, and
	 * the face panel is sized to it.
	 */
	public int viewFaceH;
	private Context context;
	/**
	 * Face image size from init. addImgToEdit falls back to 17 times the density value if this is
	 * not positive.
	 */
	private int faceImgH = 0;

	/**
	 * The context must be an Activity, because the back-key and soft-input-mode calls cast it. The
	 * object must be built on a thread with a Looper, since InputHandler's no-argument constructor
	 * binds to that thread.
	 */
	public ActionFace(Context context, ResizeLayout inputView,
			View msgView_out_input) {
		this.context = context;
		this.inputView = inputView;
		this.msgView_out_input = msgView_out_input;
		this.screenW = SysApplication.getInstance().getScreenWidth();
		this.screenH = SysApplication.getInstance().getScreenHeight();
		init();
	}

	private void init() {

		faceImgH = 16 * SysApplication.getInstance().getDensityDpiInt();
		preferenceUtil = SysApplication.getInstance().getSpUtil();
		bottomLayout = (LinearLayout) inputView
				.findViewById(R.id.input_bottom_linear);
		linear_curser = (LinearLayout) inputView
				.findViewById(R.id.input_view_face_course);
		pager_face = (WrapContentHeightViewPager) inputView
				.findViewById(R.id.input_pager_faces);
		faceView = (LinearLayout) inputView.findViewById(R.id.input_view_faces);
		editText = (EditText) inputView.findViewById(R.id.input_edit);
		imgFaceBtn = (ImageView) inputView.findViewById(R.id.input_img_face_btn);
		setListener();
	}

	/**
	 * 设置软件盘高度动态监听、表情
	 */
	private void setListener() {

		inputView.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = NOTING;
				int inputH = -1;
				// The stored keyboard height is reread on every resize, so a value saved by the
				// handler is seen on the next change.
				if (preferenceUtil != null) // 先有xml
					viewFaceH = preferenceUtil.getPrefInt("KeyLayoutH",
							-1);
				if (inputH != -1)
				{
					if (oldh != 0)// 非第一次
					{
						int caseH = oldh - h;
						if (caseH == viewFaceH) {
							change = SMALLER;// 弹出
							L.d(TAG, "SMALLER...");
						} else if (h - oldh == viewFaceH) {
							change = BIGGER;// 隐藏
							L.d(TAG, "BIGGER...");
						}

					}
				} else
				{
					// Direction alone decides here. A shorter layout means the keyboard came up,
					// and a taller one means it went down. The first layout pass, with oldh 0,
					// stays NOTING.
					if (oldh != 0) {
						if (h < oldh) {
							change = SMALLER;// 弹出
						} else if (h > oldh) {
							change = BIGGER;// 隐藏
						}

					}
				}
				Message msg = new Message();
				msg.what = change;
				// Example: oldh 1800 and h 1000 give a keyboard height of 800. When the keyboard
				// goes down the value is negative, but only SMALLER reads it.
				msg.arg1 = oldh - h;// 获取键盘高度
				inputHandler.sendMessage(msg);
			}
		});
		imgFaceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// FaceView切换
				if (faceView.getVisibility() == View.VISIBLE) {
					L.d(TAG, "按键点击：隐藏表情，显示键键盘");
					// The keyboard comes back at once, so a later drop is again treated as the
					// user's.
					isBackHide = true;
					ActionCommon.showInput(context);
					faceView.setVisibility(View.GONE);
				} else {
					// No height is known yet in memory. The saved height is tried first, and
					// without one a fixed page of 34 faces is used, because pageSize being 0 or
					// more skips the height-based formula.
					if (viewFaceH == -1) // 第一次直接点击
					{
						L.d(TAG, "第一次直接点击");
						viewFaceH = preferenceUtil.getPrefInt(
								"KeyLayoutH", -1);
						if (viewFaceH != -1) {
							ViewGroup.LayoutParams layoutParams = faceView
									.getLayoutParams();
							layoutParams.height = viewFaceH;
							setViewPagerAdapter();
						} else {
							pageSize = 34;
							L.d(TAG, "pageSize:" + pageSize);
							setViewPagerAdapter();
						}
						L.d(TAG, "按键点击：键盘显示表情2，隐藏键键盘2");
					} else {
						L.d(TAG, "按键点击：键盘显示表情，隐藏键键盘");
						setMsgViewH(viewFaceH);
						// The keyboard is about to be hidden by code, so the next BIGGER message
						// only resets this flag instead of sending back.
						isBackHide = false;
					}
					ActionCommon.hideInput(context, editText);
					faceView.measure(0, 0);
					// setViewPagerAdapter may just have posted hideFaceRunnable. Without removing
					// it, the panel shown on the next line would close again about 20 ms later.
					inputHandler.removeCallbacks(hideFaceRunnable);
					faceView.setVisibility(View.VISIBLE);
					if (inputListener != null) {
						inputListener.onEditUp();
					}
				}
			}
		});

		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (faceView.getVisibility() == View.VISIBLE) {
					faceView.setVisibility(View.GONE);
				} else {
					if (viewFaceH != -1) {
						setMsgViewH(viewFaceH);
					}
				}
				isBackHide = true;
				ActionCommon.showForceInput(context, editText);
				editText.requestFocus();
				// Returning false lets the EditText still handle the touch, for example to place
				// the cursor.
				return false;
			}
		});

		// If a keyboard height was saved earlier, the panel is sized and filled before the
		// keyboard ever appears.
		viewFaceH = preferenceUtil.getPrefInt("KeyLayoutH", -1);
		if (viewFaceH != -1) {
			L.d(TAG, "先有值了,viewFaceH:" + viewFaceH);
			ViewGroup.LayoutParams layoutParams = this.faceView.getLayoutParams();
			layoutParams.height = viewFaceH;
			this.faceView.setLayoutParams(layoutParams);
			this.setViewPagerAdapter();
		}
	}

	private void setMsgViewH(int viewFaceH) {
		// A negative extra height is clamped so it cannot enlarge the message area.
		if (otherH < 0) {
			otherH = 0;
		}
		if (viewFaceH == 0) { // 没有表情/键盘
			// Height 0 with weight 1 lets the message view take all the space left when nothing is
			// open below it.
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					screenW, 0);
			layoutParams2.weight = 1;
			msgView_out_input.setLayoutParams(layoutParams2);
		} else {
			if (bottomLayout.getMeasuredHeight() == 0) {
				bottomLayout.measure(0, 0);
			}
			// 使聊天内容上移一个键盘
			int height = screenH - viewFaceH
					- bottomLayout.getMeasuredHeight()
					- SysApplication.getInstance().getStatusHeight(context)
					- otherH;
			// The message area gets what remains above the panel, for example 1920 − 800 − 150 bar
			// − 72 status − 0 gives 898.
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					screenW, height);
			msgView_out_input.setLayoutParams(layoutParams2);
		}
	}

	public void setViewPagerAdapter() {
		if (pageSize < 0) {
			// The last cell of each page is the delete key. For example, 3 rows of 7 cells give 20
			// faces per page.
			pageSize = Constant.getFacePagerRow(viewFaceH)
					* 7 - 1;
			L.d(TAG, "pageSize:" + pageSize);
		}
		ArrayList<View> arrayList = new ArrayList<View>();
		ArrayList<String> array_list_str_face = SysApplication.getInstance()
				.getmFaceList();
		// This is a ceiling division: 100 faces at 20 per page give 5 pages, and 101 give 6.
		count_facePager = (array_list_str_face.size() + pageSize - 1) / pageSize;
		ArrayList<ArrayList<String>> array_list_face = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < count_facePager; i++) {
			ArrayList<String> list1 = new ArrayList<String>();
			for (int j = 1; j <= pageSize; j++) {
				// Names are 1-based and run on across pages, so page 1 at 20 per page holds
				// expression_21 to expression_40.
				list1.add("expression_" + (pageSize * i + j));
			}
			array_list_face.add(list1);
		}
		if (count_facePager > 0) {
			last_pagerNum = 0;
			// 左边填充一个空项
			View nullView1 = new View(context);
			// Blank views at both ends let the user swipe past the edge. onPageSelected snaps
			// back, so real pages are positions 1 to count_facePager.
			arrayList.add(nullView1);
			for (int i = 0; i < count_facePager; i++) {
				// 动态生成GridView，使用ViewPager装载
				final int index_pager = i;
				NoScrollGridView gridChild = new NoScrollGridView(context);
				FaceAdapter faceAdapter = new FaceAdapter(context,
						array_list_face.get(i));
				
				gridChild.setNumColumns(7);
				gridChild.setPadding(5, 5, 5, 5);
				gridChild.setSelector(R.drawable.face_grid_selector);
				gridChild.setGravity(Gravity.CENTER);
				gridChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position pageSize, one past the last face cell, acts as the delete key.
						if (position == pageSize) {
							// 删除表情
							deleteEdit();
						} else {
							// Example: second page (index 1), 20 per page, position 3 gives face
							// 24.
							addImgToEdit(index_pager * pageSize + position + 1);
						}
					}
				});
				gridChild.setAdapter(faceAdapter);
				arrayList.add(gridChild);
				
			}
			// 右边填充一个空项
			View nullView2 = new View(context);
			arrayList.add(nullView2);
			
			pager_face.setAdapter(new ViewPagerFaceAdapter(arrayList));
			// The pager starts on the first real page, skipping the blank view at position 0.
			pager_face.setCurrentItem(1);

			pager_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// Landing on either blank page bounces to the nearest real page. Otherwise the
					// dot index is the page position minus the leading blank.
					if (arg0 == 0)// 到达了最开始的空页
					{
						pager_face.setCurrentItem(1);
					} else if (arg0 == count_facePager + 1)// 滑到了最末页
					{
						pager_face.setCurrentItem(count_facePager);
					} else
					{
						setCursor(arg0 - 1);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// Only reached when there is at least one page, so list_img_curser exists before any
			// page change calls setCursor.
			setInitCursor();
		}
	}

	public void showCommentEdit() {
			ActionCommon.showInput(context);
			editText.requestFocus();
	}

	/**
	 * Hides the keyboard and face panel and lets the message area fill the screen again. It
	 * returns true only if the panel was open, for example so a back press can be consumed.
	 */
	public boolean HideCommentEdit() { // 如果已经有表情了，返回true
		ActionCommon.hideInput(context, editText);
		setMsgViewH(0);
		if (faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	public boolean hideFaceView() { // 如果已经有表情了，返回true
		// The keyboard is hidden by code here, so the resize it causes must not be turned into a
		// back press.
		isBackHide = false;
		ActionCommon.hideInput(context, editText);
		setMsgViewH(0);
		if (faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
			// 隐藏表情时，恢复为adjustResize
			((Activity) context).getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			return true;
		}
		return false;
	}

	public void setOtherH(int h) {
		otherH = h;
	}

	/**
	 * Measures each view unconstrained and adds up the heights. A null list leaves the previous
	 * value unchanged.
	 */
	public void setOtherH(List<View> viewList) {
		if (viewList != null) {
			otherH = 0;
			for (View view : viewList) {
				view.measure(0, 0);
				otherH += view.getMeasuredHeight();
			}
		}
	}

	/** 游标 设置页码对应的的表情光标 */
	private void setCursor(int arg0) {
		if (arg0 < 0) {
			return;
		}
		// Highlights the new dot and clears the one at last_pagerNum. A repeat of the same page
		// does nothing.
		if (arg0 != last_pagerNum) {
			list_img_curser.get(arg0).setBackgroundResource(
					R.drawable.face_pager_cursor_chessed);
			ImageView img_chessed = list_img_curser.get(last_pagerNum);
			last_pagerNum = arg0;
			img_chessed
					.setBackgroundResource(R.drawable.face_pager_cursor_unchessed);
		}
	}

	// 设置 游标
	private void setInitCursor() {
		list_img_curser = new ArrayList<ImageView>();
		linear_curser.removeAllViews();
		for (int i = 0; i < count_facePager; i++) {
			ImageView imageView = new ImageView(context);
			if (i == 0) {
				imageView
						.setBackgroundResource(R.drawable.face_pager_cursor_chessed);
			} else {
				imageView
						.setBackgroundResource(R.drawable.face_pager_cursor_unchessed);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 20;
			layoutParams.height = 20;
			list_img_curser.add(imageView);
			linear_curser.addView(imageView, layoutParams);

		}
		// The panel is hidden again after 20 ms on the handler's thread, so rebuilding the pager
		// leaves it closed unless the face button opens it.
		inputHandler.postDelayed(hideFaceRunnable, 20);
	}

	// 删除表情
	public void deleteEdit() {
		int index = editText.getSelectionStart();
		String originContent = editText.getText().toString();
		// At the start of the text nothing is deleted. A bracketed token ending at the cursor is
		// removed whole, for example "hi[abc]" with the cursor at 7 deletes positions 2 to 7 and
		// leaves "hi". Otherwise one character is removed.
		if (index > 0) {
			String cutBack = originContent.substring(0, index);
			if (cutBack.endsWith("]")) {
				int deletPosition = cutBack.lastIndexOf("[");
				if (deletPosition >= 0) {
					editText.getText().delete(deletPosition, index);
				} else {
					editText.getText().delete(index - 1, index);
				}
			} else {
				editText.getText().delete(index - 1, index);
			}
		}
	}

	public void addImgToEdit(int index_bitmap) {
		// getIdentifier returns 0 when no drawable has that name, and decodeResource then gives
		// null, which leads to the log at the end.
		int resStringID = context.getResources().getIdentifier(
				"expression_" + (index_bitmap), "drawable",
				context.getPackageName());
		Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(), resStringID);
		if (bitmap != null) {
			if (faceImgH <= 0) {
				faceImgH = 17 * SysApplication.getInstance()
						.getDensityDpiInt();
			}
			// Faces are scaled to a fixed square so they line up with the text on its baseline.
			bitmap = Bitmap.createScaledBitmap(bitmap, faceImgH, faceImgH, true);
			ImageSpan imageSpan = new ImageSpan(context, bitmap,
					ImageSpan.ALIGN_BASELINE);

			int currser = editText.getSelectionStart();
			Editable editable = editText.getEditableText();
			int lastLength = editable.length();
			// Faces are numbered from 1, so face N's text is list entry N−1. The image span covers
			// exactly that text.
			String mFaceName = SysApplication.getInstance().getmFaceList().get(index_bitmap-1);
			SpannableString spannableString = new SpannableString(
					mFaceName);
			spannableString.setSpan(imageSpan, 0, mFaceName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			
			editable.insert(currser, spannableString);
			 // Setting the text again goes through the length filter. This is why the length is
			 // compared afterwards.
			 editText.setText(editable);
			 
		
			int curLength = editText.length();
			CharSequence text = editText.getText();

			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				// 需要限制长度
				InputFilter[] filters = editText.getFilters();
				int maxLength = -1;
				for (int i = 0; i < filters.length; i++) {
					if (filters[i] instanceof MyLengthFilter) {
						maxLength = ((MyLengthFilter) filters[i]).getMaxLength();
					}
				}
				// Without a length limit, the cursor simply goes after the inserted face.
				if (maxLength == -1) {
					Selection.setSelection(spanText,
							mFaceName.length() + currser);
					return;
				}
				if (mFaceName.length() + currser <= text.length())
				{
					if (maxLength > 0 && text.length() >= maxLength) {
						// If the length did not change, the filter dropped the insertion, so the
						// cursor stays where it was.
						if (lastLength != curLength)
						{
							Selection.setSelection(spanText,
									mFaceName.length() + currser);
						} else {
							Selection.setSelection(spanText, currser);
						}
					} else {
						Selection.setSelection(spanText,
								mFaceName.length() + currser);
					}
				}
			}
		} else {
			L.e(TAG, "face Bitmap null");
		}
	}

	/**
	 * Runs on the thread that created ActionFace. It turns resize messages into back presses,
	 * learns the keyboard height and notifies the listener.
	 */
	class InputHandler extends Handler {
		public InputHandler() {
		}

		public InputHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIGGER:
				L.d(TAG, "布局监听：软键盘隐藏");
				// A false value means this code hid the keyboard: the flag is re-armed and no back
				// press is sent.
				if (!isBackHide)// 代码设置
				{
					isBackHide = true;
					L.d(TAG, "代码设置");
				} else // 软件盘隐藏(限于软件盘弹出)
				{
					((Activity) context).onKeyDown(KeyEvent.KEYCODE_BACK,
							new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_BACK));
					L.d(TAG, "后退键");
				}
				if (inputListener != null) {
					inputListener.onEditDown();
				}
				break;
			case SMALLER:
				L.d(TAG, "布局监听：软键盘弹起");
				if (viewFaceH == -1) {
					isInitViewPager = true;
					L.d(TAG, "viewFaceH：" + viewFaceH);
				}
				// The measured rise becomes the keyboard height. Only a value different from the
				// saved one is stored and triggers rebuilding the pages at the new size.
				if (isInitViewPager) {
					viewFaceH = msg.arg1;
					int sharedPV = preferenceUtil.getPrefInt(
							"KeyLayoutH", -1);
					if (viewFaceH != sharedPV) {
						L.d(TAG, "重新设置");
						preferenceUtil.setPrefInt("KeyLayoutH",
								viewFaceH);
						pageSize = -1;
						ViewGroup.LayoutParams layoutParams = faceView
								.getLayoutParams();
						layoutParams.height = viewFaceH;
						setViewPagerAdapter();
						isInitViewPager = false;
					} else {
						L.d(TAG, "值相等，不用重新设置");
						isInitViewPager = false;
						L.d(TAG, "软键盘弹起");
						// An unchanged height leaves through here, skipping onEditUp.
						break;
					}
				}
				if (inputListener != null) {
					inputListener.onEditUp();
				}
				break;
			}
		}
	}

	/**
	 * onEditUp follows the keyboard rising or the face panel opening, and onEditDown follows the
	 * keyboard dropping.
	 */
	public interface OnEditTextListener {

		public void onEditUp();

		public void onEditDown();
	}

	/**
	 * Only one listener is kept, so each call replaces the previous one.
	 */
	public void setOnEditTextListener(OnEditTextListener listener) {
		this.inputListener = listener;
	}
}
