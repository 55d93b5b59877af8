/*
 * Full-screen overlay that inflates a channel grid, slides its content panel down from above the
 * top edge when shown, and slides it back up before detaching itself from the host container.
 * showMenu inserts the view into wrapView and starts the entry animation after a short delay.
 * hideMenu runs the reverse animation and, when it ends, removes the view and fires the dismiss
 * callback. The list field is shared by the grid adapter and the item-click handler. The isShow
 * flag decides whether a tap on the wrapper or the pull-up icon triggers hideMenu.
 */
package cn.melsarel.sns.view.framelayout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.entity.vo.SearchChannel;
import cn.melsarel.sns.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 弹出层容器，从顶部滑出显示频道条目网格，点击条目后回调选中的频道
 * </pre>
 */
@SuppressLint("NewApi")
public class PopupFrameLayout extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Inner panel whose translationY is animated in both directions; its measured height is the
	 * slide distance.
	 */
	private View selfView; // 菜单自己
	private ImageView pullUpIv;
	/**
	 * Starts empty and is replaced by reference in setList; the adapter and onItemClick both read
	 * this field.
	 */
	private List<SearchChannel> list = new ArrayList<SearchChannel>();
	private GridView gridView;
	private Adapter adapter;
	private ItemClickInterface itemClick;
	private PopupDismissInterface dismissListener;
	/**
	 * Set to true only when the delayed show animation starts, and back to false as soon as
	 * hideMenu begins, so it stays false during the 50 ms gap after addView.
	 */
	public boolean isShow = false;
	/**
	 * Slide duration in milliseconds for both directions, changed by setList(int, List).
	 */
	public int animDuration = 300;
	/**
	 * Host that the overlay adds itself to in showMenu and removes itself from when the hide
	 * animation ends.
	 */
	private ViewGroup wrapView;

	public PopupFrameLayout(Context context, ViewGroup wrapView) {
		super(context);
		// Fills the host so the wrapper area around the panel can receive taps.
		FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(layoutParams);
		this.wrapView = wrapView;
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with this as root attaches the layout directly, so the later findViewById
		// calls on this view find its children.
		View contentView = View.inflate(context, R.layout.search_popup_view, this);
		selfView = contentView.findViewById(R.id.ll_content);

		gridView = (GridView) findViewById(R.id.gv_items);
		adapter = new Adapter();
		this.gridView.setAdapter(adapter);
		this.gridView.setOnItemClickListener(this);

		pullUpIv = (ImageView) findViewById(R.id.iv_pull_up_item);
		pullUpIv.setOnClickListener(this);

		// Taps on the wrapper around the grid route to onClick, which hides the menu.
		findViewById(R.id.search_channel_wrapper).setOnClickListener(this);
	}

	/** 显示菜单 */
	public void showMenu() {
		L.d("showMenu:展示");
		// A zero spec is UNSPECIFIED mode, so the layout measures at its wanted size and gives the
		// panel height used as the start offset.
		this.measure(0, 0);// 先测量以取得菜单高度
		// addView()开始显示
		this.wrapView.addView(this, 3);
		this.setVisibility(View.INVISIBLE);

		// The 50 ms delay lets the attach and layout pass settle before the slide begins; for a
		// 480 px panel, translationY animates from -480 to 0 over animDuration.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				float[] floats = { -selfView.getMeasuredHeight(), 0 };
				L.d("showMenu:初始化" + floats[0]);
				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(floats);
				valueAnimator.setTarget(selfView);
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						selfView.setTranslationY((Float) valueAnimator.getAnimatedValue());
					}
				});
				valueAnimator.setDuration(animDuration).start();
				setVisibility(View.VISIBLE);
				isShow = true;
				L.d("showMenu:高度1：" + selfView.getMeasuredHeight());
			}
		}, 50);
	}

	public void setList(int spanCount, List<SearchChannel> list) {
		gridView.setNumColumns(spanCount);
		// More than 20 items gets a slower slide: 25 channels give 400 ms, exactly 20 give 300 ms.
		if (list.size() > 20) {
			animDuration = 400;
		} else {
			animDuration = 300;
		}
		setList(list);
	}

	public void setList(List<SearchChannel> list) {
		this.list = list;
		adapter.notifyDataSetChanged();
	}

	/** 隐藏菜单 支持动画 */
	public void hideMenu() {
		// Reverse of showMenu, moving from 0 to minus the panel height.
		float[] floats = { 0, -selfView.getMeasuredHeight() };
		L.d("==>" + floats[1]);
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(floats);
		valueAnimator.setTarget(selfView);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				selfView.setTranslationY((Float) valueAnimator.getAnimatedValue());
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Removal happens only here, so the view stays attached and drawn until the
				// slide-out finishes.
				wrapView.removeView(PopupFrameLayout.this);
				if (dismissListener != null) {
					dismissListener.popupDismiss();
				}
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationStart(Animator arg0) {

			}
		});
		valueAnimator.setDuration(animDuration).start();
		// Cleared at once rather than at animation end, so a second tap during the slide-out does
		// not start another hideMenu.
		isShow = false;
	}

	public PopupDismissInterface getOnDismissListener() {
		return dismissListener;
	}

	public ItemClickInterface getOnItemSelectListener() {
		return itemClick;
	}

	@Override
	public void onClick(View v) {
		L.d("===>点击");
		switch (v.getId()) {
			case R.id.iv_pull_up_item:

			default:
				break;
		}
		// Every click routed here, from the pull-up icon or the wrapper, hides the menu if it is
		// showing.
		if (isShow) {
			hideMenu();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		L.d("paramInt" + position + ",paramLong:" + id);
		// Selection is exclusive: only the clicked entry can end up selected, and only if it is a
		// last-level channel; every other entry is cleared.
		for (int i = 0; i < list.size(); i++) {
			SearchChannel searchChannel = list.get(i);
			if (i == position && searchChannel.isLastLevel) {
				searchChannel.setSelect(true);
			} else {
				searchChannel.setSelect(false);
			}
		}
		adapter.notifyDataSetChanged();
		if (itemClick != null) {
			// The listener receives the clicked channel whether or not it became selected.
			itemClick.itemClick(list.get(position));
		}
	}

	public void setOnDismissListener(PopupDismissInterface dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void setOnItemSelectListener(ItemClickInterface itemClick) {
		this.itemClick = itemClick;
	}

	/** 菜单消失监听器 */
	public static interface PopupDismissInterface {
		/** 菜单消失 */
		public void popupDismiss();
	}

	public interface ItemClickInterface {
		/** 菜单条目被点击 */
		public void itemClick(SearchChannel paramMenuItem);
	}

	/**
	 * Reads the outer list field on each call, so a list replaced by setList shows after the
	 * notifyDataSetChanged that follows it.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which is the id value onItemClick receives.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Recycled views are reused as they are; the casts below take the root of the
				// inflated item layout to be a TextView.
				view = View.inflate(getContext(), R.layout.search_popup_item, null);
			}
			SearchChannel channel = list.get(position);

			// Both branches set background, colour and text, so a recycled view never keeps
			// another item's selection look.
			if (channel.isSelect()) {
				view.setBackgroundResource(R.drawable.search_channel_item_select_bg);
				((TextView) view).setTextColor(getContext().getResources().getColor(R.color.search_popup_title_sel_text));
				((TextView) view).setText(channel.getName());
			} else {
				view.setBackgroundResource(R.drawable.search_channel_item_normal_bg);
				((TextView) view).setTextColor(getContext().getResources().getColor(R.color.search_channel_title_text));
				((TextView) view).setText(channel.getName());
			}
			return view;
		}
	}
}
