/*
 * Manages a comment input area that switches between the soft keyboard and a paged emoji panel,
 * inside an Activity or a dialog. Size changes reported by the ResizeLayout become handler
 * messages. A shrink is taken as the keyboard opening: its height is saved in preferences and used
 * to size the emoji panel and the message area above it. A growth is taken as the keyboard
 * closing. Emoji pages are grid views in a ViewPager with a blank page at each end and a row of
 * dot cursors, and a tapped face becomes an image span inserted at the cursor. The context must be
 * an Activity, since its window and key handling are used directly.
 */
package cn.melsarel.sns.view.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

@SuppressLint("HandlerLeak")
public class ActionFaceForDialog  {
	private String TAG = "ActionFaceForDialog" ;
    
	private Context context ;
	private LinearLayout linear_curser ;
	public LinearLayout commentFooterLayout ;//评论区底部
	public  LinearLayout comment_scrovllivew_linear ;//所以Item的父View
	private ViewPager pager_face ; 
	
	//底部表情区
	private LinearLayout linear_face;
	/**
	 * Number of real emoji pages, not counting the two blank end pages added to the ViewPager.
	 */
	private int count_facePager ;
	private ArrayList<ImageView> list_img_curser ;
	/**
	 * Index of the selected dot cursor; -1 until pages are built, then set to 0 so setCursor knows
	 * which dot to clear.
	 */
	private int last_pagerNum = -1 ;
	//图片选择
	private ImageView img_face ;
	private EditText editText ;//输入框
	//布局变化动作
	private final static int BIGGER = 1 ;
	private final static int SMALLER = 2 ;
	private final static int NOTING = 3 ;
	//屏幕宽高 
	private int screenW ;
	private int screenH ;
	
	public int viewFaceH = -1 ;//表情区在软键盘划出时的高度
	public int pageSize = -1  ;//每页gridview显示表情个数
	private boolean isInitViewPager = true ;//是否需要重新设置gridview
	private int bottomTabH = 0 ; //底部tab标签的高度
	private int isBackHide = 0 ;//点击表情按钮时加1，键盘收起时与isBackHide2比较
	private int isBackHide2 = 1 ;//与isBackHide相等时说明键盘是代码收起的，此时加1
	/**
	 * Bound to the looper of the constructing thread, so the object must be built on a thread with
	 * a Looper; used for delayed UI runnables.
	 */
	private Handler handler = new Handler() ;	
	private InputHandler inputHandler = new InputHandler(); 
	private OnSoftInputListener inputListener ;

	/**
	 * Extra height in pixels subtracted from the message area in setMsgViewH; set by either
	 * setOtherH overload and clamped to 0 there.
	 */
	private int otherH = 0 ;
	private Dialog dialog ;
	private Window dialogWindow ;
	/**
	 * Edge length in pixels of the square face bitmaps inserted into the text.
	 */
	private int faceImgH = 0 ;
    private SharedPreferenceUtil preferenceUtil ;
    /**
     * Natural height of the message area, measured on the first showCommentEdit and kept; 0 means
     * not yet measured.
     */
    private int height ;
    private ResizeLayout inputView ;
    public boolean isShowFirst = true ;
    
	/**
	 * Leaves the face panel for the keyboard: hides the panel and puts both windows back in resize
	 * mode, so the window again resizes around the keyboard.
	 */
	Runnable hideFaceRunnable = new Runnable() {
		@Override
		public void run() {
			linear_face.setVisibility(View.GONE) ;
			if(dialogWindow != null)
				dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
			((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
		}
	};
	
	/**
	 * Used when a bottom tab bar sits under the input area; tabH is subtracted from the keyboard
	 * height when sizing the face panel.
	 */
	public ActionFaceForDialog(Context context,ResizeLayout inputView,int tabH){
		this.context = context ;
		this.inputView = inputView ;
		this.bottomTabH = tabH ;
		init();
	}
	
	/**
	 * Keeps the dialog as well as its window, so a back press detected from the keyboard closing
	 * is also dispatched to the dialog.
	 */
	public ActionFaceForDialog(Context context,ResizeLayout inputView,Dialog dialog){
		this.context = context ;
		this.inputView = inputView ;
		this.dialogWindow = dialog.getWindow() ;
		this.dialog = dialog ;
		init();
	}
	
	/**
	 * Only the window is kept: soft input modes are set on it, but no back key goes to a dialog.
	 */
	public ActionFaceForDialog(Context context,ResizeLayout inputView,Window dialogWindow){
		this.context = context ;
		this.inputView = inputView ;
		this.dialogWindow = dialogWindow ;
		init();
	}
	
	/**
	 * Looks up the child views of inputView by id and wires listeners; if an id is absent from the
	 * inflated layout, the later calls on that view fail with null.
	 */
	private void init(){
		preferenceUtil = new SharedPreferenceUtil(context) ;
		faceImgH = SysApplication.getInstance().getDensityDpiInt() * 16 ;
		screenW = SysApplication.getInstance().getScreenWidth();
		screenH = SysApplication.getInstance().getScreenHeight() ;
		commentFooterLayout = (LinearLayout)inputView.findViewById(R.id.input_bottom_linear);
		linear_curser = (LinearLayout)inputView.findViewById(R.id.input_view_face_course);
		comment_scrovllivew_linear = (LinearLayout)inputView.findViewById(R.id.comment_scrovllivew_linear) ;
		pager_face = (WrapContentHeightViewPager)inputView.findViewById(R.id.input_pager_faces);
		linear_face = (LinearLayout)inputView.findViewById(R.id.input_view_faces);
		editText = (EditText)inputView.findViewById(R.id.input_edit);
		img_face = (ImageView)inputView.findViewById(R.id.input_img_face_btn);
		inputView.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = NOTING;
                // oldh is 0 on the first layout pass, which is not treated as a keyboard change.
                if (oldh == 0) {
                } else if (h < oldh) {
                	change = SMALLER;
                } else if (h > oldh) {
                	change = BIGGER;
                }
                Message msg = new Message();
                msg.what = change;
                // A shrink is carried as a positive number: from 1800 to 1000 gives 800, which
                // SMALLER uses as the keyboard height.
                msg.arg1 = oldh - h ;
                inputHandler.sendMessage(msg) ;
			}
		});
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue to the EditText and its click listener.
				if(inputListener != null)
					inputListener.onSoftInputUpListener(); 
				return false;
			}
		});
		//表情显示按钮点击时
		img_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(linear_face.getVisibility() == View.VISIBLE){//表情已显示时，弹出键盘并隐藏表情
					ActionCommon.showInput(context);//显示输入框
					// The panel stays visible for 200 ms after the keyboard is requested and is
					// then hidden by hideFaceRunnable.
					handler.postDelayed(hideFaceRunnable,200) ;
				}else{
					L.d(TAG, "显示表情，隐藏键键盘") ;
					// Pan mode is set on both windows before the keyboard is hidden and the panel
					// shown.
					if(dialogWindow != null)
						dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) ;
					((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) ;
					linear_face.setVisibility(View.VISIBLE) ;
					ActionCommon.hideInput(context, editText);//隐藏输入框
					// Marks this keyboard hide as caused by code: with the counters reset to 0 and
					// 1, this makes them equal, and the next BIGGER message then skips the
					// back-key path.
					isBackHide ++ ;
					if(inputListener != null)
					   inputListener.onSoftInputUpListener(); 
				}
			}
		});
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(linear_face.getVisibility() == View.VISIBLE){//表情显示时延迟隐藏
					handler.postDelayed(hideFaceRunnable,200) ;
				}
				ActionCommon.showForceInput(context, editText) ;
				editText.requestFocus() ;
			}
		});
		
		// A keyboard height saved by an earlier SMALLER message lets the panel and the pages be
		// sized now, without waiting for the keyboard to open.
		viewFaceH = preferenceUtil.getPrefInt("KeyLayoutH",-1) ;
		if(viewFaceH != -1){//先前已有值，显示表情时直接设置表情布局大小
			L.d(TAG, "先有值了,viewFaceH:"+viewFaceH) ;
			ViewGroup.LayoutParams layoutParams = linear_face.getLayoutParams() ;
			if(bottomTabH > 0)
				layoutParams.height = viewFaceH - bottomTabH ;
			else
				layoutParams.height = viewFaceH ;
			setViewPagerAdapter() ;//设置显示表情的布局
		}
		
	}

	/**
	 * Builds the emoji pages from the application's face list. pageSize is recomputed only when
	 * negative, as rows times 7 columns minus one cell, and grid position pageSize is handled as
	 * delete. viewFaceH must hold a real height before this runs.
	 */
	public void setViewPagerAdapter(){
		ArrayList<View> arrayList_gridView = null ;
		NoScrollGridView gridView = null ;
		if(pageSize < 0){
			L.d(TAG, "bottomTabH:"+bottomTabH) ;
			if(bottomTabH > 0)
				this.pageSize = Constant.getFacePagerRow(viewFaceH - bottomTabH)*7 - 1;
	    	else
	    		this.pageSize = Constant.getFacePagerRow(viewFaceH)*7 - 1;
			L.d(TAG, "pageSize:"+pageSize) ;
		}
		
		arrayList_gridView = new ArrayList<View>() ;
		FaceAdapter adapter = null ;
		ArrayList<String> array_list_face = null ;
		ArrayList<String> array_list_str_face ;
		array_list_str_face = SysApplication.getInstance().getmFaceList() ;
		// Integer division rounded up; 100 faces at 20 per page give 5 pages.
		count_facePager = (array_list_str_face.size() + pageSize - 1) / pageSize;
		ArrayList<ArrayList<String>> array_list_face1 = new ArrayList<ArrayList<String>>() ;
		for(int k = 0 ; k < count_facePager;k++){
			array_list_face = new ArrayList<String>() ;
			// Names are 1-based across pages: with pageSize 20, page k=1 holds expression_21 to
			// expression_40.
			for(int i=1;i<=pageSize;i++){
				array_list_face.add("expression_"+(pageSize * k + i));
			}
			array_list_face1.add(array_list_face) ;
		}
		// Blank views at both ends pad the pager, giving count_facePager + 2 items in all.
		if(count_facePager > 0){
			last_pagerNum = 0 ;
			View nullView = new View(context) ;
			nullView.setBackgroundColor(context.getResources().getColor(R.color.sns_bg)) ;
			arrayList_gridView.add(nullView) ;
			
			for(int i=0;i<count_facePager;i++){
				// Captured per page so the click handler can turn a grid position back into a face
				// number.
				final int index_pager = i ;
				gridView = new NoScrollGridView(context);
				adapter = new FaceAdapter(context, array_list_face1.get(i));
				gridView.setNumColumns(7);
				gridView.setBackgroundColor(context.getResources().getColor(R.color.sns_bg));
				gridView.setPadding(5, 5, 5, 4);
				gridView.setSelector(R.drawable.face_grid_selector) ;
				gridView.setGravity(Gravity.CENTER);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if(position == pageSize){//删除
							deleteEdit() ;
						}else{
							// Recovers the global face number: page 1, position 0, pageSize 20
							// gives 21, matching the name built above.
							addImgToEdit(index_pager*pageSize + position +1);
						}
					}
				});
				gridView.setAdapter(adapter);
				arrayList_gridView.add(gridView) ;
			}
			View nullView1 = new View(context) ;
			nullView1.setBackgroundColor(context.getResources().getColor(R.color.sns_bg)) ;
			arrayList_gridView.add(nullView1) ;
			pager_face.setAdapter(new ViewPagerFaceAdapter(arrayList_gridView));
			// Item 0 is the leading blank, so item 1 is the first real page.
			pager_face.setCurrentItem(1);
			pager_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int arg0) {
	    			// Landing on a blank end page bounces back to the nearest real page; real
	    			// pages 1 to count_facePager map to dots 0 to count_facePager - 1.
	    			if(arg0 == 0)
	    				pager_face.setCurrentItem(1) ;
	    			else if(arg0 == count_facePager+1)
	    				pager_face.setCurrentItem(count_facePager);
	    			else
	    				setCursor(arg0 - 1);
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
			setInitCursor();
		}
	}
	
	/**
	 * 点击评论按钮
	 */
	public void showCommentEdit(){
		// Resets the keyboard-hide counters so the next keyboard close runs the back-key path
		// unless the face button is tapped first.
		isBackHide = 0 ;
		isBackHide2 = 1 ;
		inputView.setVisibility(View.VISIBLE) ;
		//更改主信息区大小
		
		if(isShowFirst){
			// On the first show only, after 100 ms, the message area is pinned to its natural
			// height, measured with unspecified constraints.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int width = SysApplication.getInstance().getScreenWidth() ;
					if(height == 0){
						comment_scrovllivew_linear.measure(0, 0);
						height = comment_scrovllivew_linear.getMeasuredHeight();
					}
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width, height) ;
					comment_scrovllivew_linear.setLayoutParams(layoutParams2) ;
				}
			}, 100) ;
			isShowFirst = false ;
		}
		
		if(dialogWindow != null)
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
		((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
	}
	
	/**
	 * 点击评论按钮
	 */
	public void showCommentEdit2(){
		isBackHide = 0 ;
		isBackHide2 = 1 ;
		inputView.setVisibility(View.VISIBLE) ;
		//更改主信息区大小
		
		if(isShowFirst){
			// Unlike showCommentEdit, the pinned height is what remains after the stored keyboard
			// height, the footer and the status bar: 1920 - 800 - 120 - 60 gives 940.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int width = SysApplication.getInstance().getScreenWidth() ;
					int height = SysApplication.getInstance().getScreenHeight() - viewFaceH
							- commentFooterLayout.getHeight() - SysApplication.getInstance().getStatusHeight(context);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width, height) ;
					comment_scrovllivew_linear.setLayoutParams(layoutParams2) ;
				}
			}, 100) ;
			isShowFirst = false ;
		}
		
		ActionCommon.showInput(context);
		editText.requestFocus() ;
	}
	
	/**
	 * Opens the keyboard in resize mode without changing the message area size.
	 */
	public void showSoft(){
		isBackHide = 0 ;
		isBackHide2 = 1 ;
		inputView.setVisibility(View.VISIBLE) ;
		if(dialogWindow != null)
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
		((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
		ActionCommon.showInput(context);
		editText.requestFocus() ;
	}
	
	/**
	 * 隐藏评论输入框
	 * @return 判断是否在后退时有表情正在显示
	 */
	public boolean HideCommentEdit(){
		// Always restores the fill-remaining message area and resize mode, whether or not the face
		// panel was open.
		isBackHide = 0 ;
		isBackHide2 = 1 ;
		boolean is_shown = false ;
		ActionCommon.hideInput(context, editText) ;
		//更改主信息区大小
		setMsgViewH(0) ;
		if(dialogWindow != null)
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
		((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
		
		if(linear_face.getVisibility() == View.VISIBLE){
			linear_face.setVisibility(View.GONE) ;
		    is_shown = true ;
		}
		return is_shown ;
	}

	public void showInput(){
		ActionCommon.showForceInput(context, editText) ;
	}
	
	
	/**
	 * 如果在显示表情状态下，点返回，将其隐藏
	 * @return 判断是否在后退时有表情正在显示
	 */
	public boolean hideFaceView(){
		// Hides the keyboard in every case, but restores the message area and resize mode only
		// when the face panel was visible.
		boolean is_shown = false ;
		isBackHide = 0 ;
		isBackHide2 = 1 ;
		ActionCommon.hideInput(context, editText) ;
		if(linear_face.getVisibility() == View.VISIBLE){
			linear_face.setVisibility(View.GONE) ;
			//更改主信息区大小
			setMsgViewH(0) ;
			if(dialogWindow != null)
				dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
			((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
		    is_shown = true ;
		}
		return is_shown ;
	}
	
	/**
	 * Turns resize messages into keyboard up and down handling, on the looper of the constructing
	 * thread when built with no arguments.
	 */
	class InputHandler extends Handler{
		public InputHandler() {
		}
		public InputHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIGGER:
				L.d(TAG, "软键盘隐藏") ;
				if(inputListener != null)
					inputListener.onSoftInputDownListener();
				// Equal counters mean the face button hid the keyboard, so only isBackHide2
				// advances: 1 and 1 become 1 and 2, and a later close by the user (1 against 2)
				// falls through to the back-key path.
				if(isBackHide == isBackHide2){
					isBackHide2++ ;
					L.d(TAG, "代码设置") ;
					break ;
				}
				isBackHide = 0 ;
				isBackHide2 = 1 ;
				// Otherwise the user closed the keyboard: the panel is hidden and a back key-down
				// is sent to the Activity and, when one is kept, to the dialog.
				linear_face.setVisibility(View.GONE) ;
				//代码模拟点后退键
				((Activity)context).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) ;
				if(dialog != null){
					L.d("cccc", "dialog") ;
					dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK)) ;
				}
				if(dialogWindow != null)
					dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
				//更改主信息区大小
				setMsgViewH(0) ;
				((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) ;
				L.d(TAG, "后退键") ;
				break;
			case SMALLER:
				L.d(TAG, "软键盘弹起:" + msg.arg1) ;
				// The first keyboard opening is always measured, since no height is known yet.
				if(viewFaceH == -1){//软键盘高度未知，第一次获取
					isInitViewPager = true ;
					L.d(TAG, "viewFaceH：" + viewFaceH) ;
				}
        		if(isInitViewPager){
        			viewFaceH = msg.arg1 ; //软键盘高度
        			//更改主信息区大小
        			setMsgViewH(viewFaceH) ;
        			// A height equal to the saved one keeps the existing pages; this path breaks
        			// before the listener is notified.
        			if(viewFaceH == preferenceUtil.getPrefInt("KeyLayoutH",-1)){
        				L.d(TAG, "值相等，不用重新设置:"+viewFaceH) ;
        				isInitViewPager = false ;
        				L.d(TAG, "软键盘弹起") ;
        				break ;
        			}
        			L.d(TAG, "重新设置:"+viewFaceH) ;
					preferenceUtil.setPrefInt("KeyLayoutH",viewFaceH);
        			// Reset so that setViewPagerAdapter recomputes the rows for the new height.
        			pageSize = -1 ;
        			ViewGroup.LayoutParams layoutParams = linear_face.getLayoutParams() ;
        			if(bottomTabH > 0)
        				layoutParams.height = viewFaceH - bottomTabH ;
        			else
        				layoutParams.height = viewFaceH ;
        			setViewPagerAdapter() ;
					isInitViewPager = false ;
        		}
        		if(inputListener != null)
				     inputListener.onSoftInputUpListener(); 
				break;
			case NOTING:
				L.d(TAG, "NOTING................") ;
				break;
			default:
				break;
			}
		}
	}
	
	//将光标重新赋值
	private void setCursor(int arg0){
		// Ignores negative and unchanged indexes; selects the new dot and clears the previous one,
		// which last_pagerNum must point at.
		if(arg0 >= 0 && arg0 != last_pagerNum){
			list_img_curser.get(arg0).setBackgroundResource(R.drawable.face_pager_cursor_chessed) ;
			ImageView imageView2 = list_img_curser.get(last_pagerNum) ;
			last_pagerNum = arg0 ;
			imageView2.setBackgroundResource(R.drawable.face_pager_cursor_unchessed);
		}
	}
	
	//初始化光标位置
	private void setInitCursor(){
		// Rebuilds one 20x20 dot per page with the first selected, matching last_pagerNum 0.
		list_img_curser = new ArrayList<ImageView>() ;
		linear_curser.removeAllViews() ;
		for(int i=0;i<count_facePager;i++){
			ImageView imageView = new ImageView(context) ;
			if(i == 0)
			   imageView.setBackgroundResource(R.drawable.face_pager_cursor_chessed) ;
			else
			   imageView.setBackgroundResource(R.drawable.face_pager_cursor_unchessed) ;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT)) ;
			layoutParams.leftMargin = 10 ;
			layoutParams.rightMargin = 10 ;
			layoutParams.width = 20 ;
			layoutParams.height = 20 ;
			list_img_curser.add(imageView) ;
			linear_curser.addView(imageView, layoutParams);
		}
		// Each rebuild hides the face panel 20 ms later, including the rebuilds from init and from
		// a new keyboard height.
		inputHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				linear_face.setVisibility(View.GONE);
			}
		}, 20) ;
	}
	
	
	//删除操作
	public void deleteEdit(){
		// Deletes before the cursor. If the text up to the cursor ends with ']' and holds a '[',
		// everything from the last '[' is removed, so 'hi[ab]' with the cursor at 6 loses '[ab]';
		// otherwise one character goes. A cursor at 0 or -1 deletes nothing.
		int sel_start = 0 ;
		int pos = editText.getSelectionStart() ;
		String est = editText.getText().toString();
		sel_start = pos ;
		if(sel_start > 0){
			String newStr = est.substring(0,sel_start);
			int fist_qustion = newStr.lastIndexOf("[") ;
			if(newStr.endsWith("]") && fist_qustion >= 0){
				editText.getText().delete(fist_qustion,sel_start) ;	
			}else{
				editText.getText().delete(sel_start-1, sel_start);
			}
		}	
	}
	
	
	public void addImgToEdit(int index){//加入表情
		// The drawable is found by its name, expression_ plus the 1-based index, while the
		// inserted text is the face list entry at index - 1.
		int resID = context.getResources().getIdentifier("expression_" + index, "drawable", context.getPackageName()); 
		Bitmap bitmap =  BitmapFactory.decodeResource(context.getResources(),resID);
		if(bitmap != null){
			// Falls back to a size of 17 per density unit if the value from init was not positive.
			if(faceImgH <= 0){
				faceImgH = SysApplication.getInstance().getDensityDpiInt() * 17 ;
			 }
			bitmap = Bitmap.createScaledBitmap(bitmap, faceImgH, faceImgH, true);
			ImageSpan imageSpan = new ImageSpan(context, bitmap,ImageSpan.ALIGN_BASELINE);  
			int currser = editText.getSelectionStart(); 
			Editable editable = editText.getEditableText(); 
			int length = editText.length();
			String mFaceName = SysApplication.getInstance().getmFaceList().get(index-1);  
			SpannableString spannableString = new SpannableString(mFaceName) ;
			// The span covers the whole face name, so the name stays in the text while the bitmap
			// is drawn in its place.
			spannableString.setSpan(imageSpan, 0, mFaceName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editable.insert(currser, spannableString) ; 
			editText.setText(editable) ;  
			// A cursor at or past the old end moves to the new end; otherwise it goes after the
			// inserted name, so length 5, cursor 2 and a 3-character name give length 8 and cursor
			// 5.
			if(currser >= length){  //如果为末尾
				editText.setSelection(editText.getText().length()) ;
			}else if(length != editText.getText().length()){ //不为末尾并且原文本长度和注入表情文本长度不相等
				editText.setSelection(currser + mFaceName.length());
			}else{
				editText.setSelection(currser); 
			}
		}else
			L.e(TAG, "face Bitmap null") ;
	}
	
	public void setOnSoftInputListener(OnSoftInputListener l){
		this.inputListener = l ;
	}
	
	public void setOtherH(int otherH) {
		this.otherH = otherH;
	}
	
	/**
	 * 累计viewList中各View测量后的高度
	 * @param viewList
	 */
	public void setOtherH(List<View> viewList) {
		// A null list leaves otherH as it was, and an empty list sets it to 0; each view is
		// measured without constraints.
		if(viewList != null){
			otherH = 0 ;
			for(View view : viewList){
				view.measure(0, 0);
				otherH += view.getMeasuredHeight() ;
			}
		}
	}
	
	/**
	 * keyH 0 gives height 0 with weight 1, so the message area fills what is left in its
	 * LinearLayout. Otherwise it gets a fixed height: screen 1920, keyboard 800, footer 120,
	 * status 60 and otherH 0 give 940.
	 */
	private void setMsgViewH(int keyH){
		if(otherH < 0)
			otherH = 0 ;
		if(keyH == 0){
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(screenW, 0) ;
			layoutParams2.weight = 1 ;
			comment_scrovllivew_linear.setLayoutParams(layoutParams2) ;	
		}else{
			// The footer is measured without constraints only when it has no measured height yet.
			if(commentFooterLayout.getMeasuredHeight() == 0){
				commentFooterLayout.measure(0, 0) ;
			}
			int height = screenH - keyH -
					commentFooterLayout.getMeasuredHeight() - SysApplication.getInstance().getStatusHeight(context) - otherH;
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(screenW, height) ;
			comment_scrovllivew_linear.setLayoutParams(layoutParams2) ;	
			L.d(TAG, "height:"+height) ;
		}
	}
	
	
	/**
	 * Up fires on a touch of the edit box, a tap of the face button that opens the panel, and each
	 * SMALLER message that reaches the end of its case; down fires on every BIGGER message.
	 */
	public interface OnSoftInputListener {
		public void onSoftInputUpListener() ; 
		public void onSoftInputDownListener() ; 
	}
}
