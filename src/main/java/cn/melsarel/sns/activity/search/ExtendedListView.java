/*
 * Lays out every item of a ListAdapter as a child of a vertical LinearLayout, with optional
 * divider views between items, instead of a scrolling list. Setting an adapter registers a
 * DataObserver. Both the first set and any later data change run recycleChildViews and then
 * addItemViews, which rebuild all children. Removed item views go into recycledViews and are
 * passed back to the adapter as convertView, while dividers are thrown away and created again.
 * Each item view holds its adapter item under a keyed tag, and the shared click listener reads
 * that tag to call OnItemClickListener with an AttrWhereType.
 */
package cn.melsarel.sns.activity.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import cn.melsarel.sns.R;
import cn.melsarel.sns.entity.db.common.AttrWhereType;
import cn.melsarel.sns.util.L;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("NewApi")
public class ExtendedListView extends LinearLayout {

	/**
	 * Shared by all item views; a click is dropped when the view has no item tag or no listener is
	 * set.
	 */
	private View.OnClickListener itemViewClick;
	private ListAdapter adapter;
	private DataObserver dataObserver;
	private int dividerHeight;
	private Drawable divider;
	private OnItemClickListener itemClickListener;
	private Queue<View> recycledViews;

	public ExtendedListView(Context context) {
		super(context);
		this.dividerHeight = 0;
		this.recycledViews = new LinkedList<View>();
		this.itemViewClick = new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// The item sits under a keyed tag, so it does not collide with the plain
				// setTag(Object) holder an adapter may store on the same view.
				AttrWhereType item = (AttrWhereType) view
						.getTag(R.dimen.picture_album_view_margin_bottom);
				if (item != null && itemClickListener != null)
					itemClickListener
							.onItemClick(ExtendedListView.this, view, item);
			}
		};
		setOrientation(LinearLayout.VERTICAL);
	}

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.dividerHeight = 0;
		this.recycledViews = new LinkedList<View>();
		this.itemViewClick = new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				AttrWhereType item = (AttrWhereType) view
						.getTag(R.dimen.picture_album_view_margin_bottom);
				if (item != null && itemClickListener != null)
					itemClickListener
							.onItemClick(ExtendedListView.this, view, item);
			}
		};
		setOrientation(LinearLayout.VERTICAL);
		initAttributes(attrs, 0);
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.dividerHeight = 0;
		this.recycledViews = new LinkedList<View>();
		this.itemViewClick = new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				AttrWhereType item = (AttrWhereType) view
						.getTag(R.dimen.picture_album_view_margin_bottom);
				if (item != null && itemClickListener != null)
					itemClickListener
							.onItemClick(ExtendedListView.this, view, item);
			}
		};
		setOrientation(LinearLayout.VERTICAL);
		initAttributes(attrs, defStyle);
	}

	private void initAttributes(AttributeSet attrs, int defStyle) {
	}

	private void recycleChildViews() {
		View localView;
		L.d("----->a()");
		// Walks from the last child down, so each removal leaves the indices still to visit
		// unchanged.
		for (int i = -1 + getChildCount(); i >= 0; i--) {
			localView = getChildAt(i);
			removeView(localView);
			// A child whose plain tag is the string DIVIDER is dropped; every other child,
			// including one with a null tag, is queued for reuse.
			if ((!String.class.isInstance(localView.getTag()))
					|| (!"DIVIDER".equals(localView.getTag().toString())))
				recycledViews.offer(localView);
		}
	}

	@SuppressWarnings("deprecation")
	private void addItemViews() {
		View itemView, dividerView;
		int i = 0;
		L.d("----->添加View");
		// poll returns null once the queue is empty, and the adapter then inflates a new view. The
		// adapter must return a non-null view, since setTag is called on the result.
		while (i < adapter.getCount()) {
			itemView = adapter
					.getView(i, recycledViews.poll(), ExtendedListView.this);
			itemView.setTag(R.dimen.picture_album_view_margin_bottom,
					adapter.getItem(i));
			itemView.setOnClickListener(itemViewClick);
			addView(itemView);
			// Dividers go only between items: three items give two dividers and five children.
			if ((dividerHeight > 0) && (i < adapter.getCount() - 1)) {
				L.d("----->添加View-分隔线");
				dividerView = new View(getContext());
				// setBackground exists from API 16 on; older releases use the deprecated
				// setBackgroundDrawable instead.
				if (Build.VERSION.SDK_INT < 16)
					dividerView.setBackgroundDrawable(divider);
				else
					dividerView.setBackground(divider);
				dividerView.setTag("DIVIDER");
				// Width -1 is MATCH_PARENT, so the divider spans the layout at dividerHeight
				// pixels.
				addView(dividerView, -1, dividerHeight);
			}
			i++;
		}
	}

	public static boolean isDivider(View view) {
		// Compares by reference. It matches the tags set in addItemViews because equal string
		// literals share one interned instance, but it does not match an equal string built at
		// runtime.
		return view.getTag() == "DIVIDER";
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		// The old observer is detached first, so the previous adapter no longer triggers rebuilds.
		if (this.adapter != null && dataObserver != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
			dataObserver = null;
		}
		// A null adapter only detaches the observer; the old adapter reference and the current
		// children stay in place.
		if (adapter != null) {
			this.adapter = adapter;
			dataObserver = new DataObserver();
			this.adapter.registerDataSetObserver(dataObserver);
			recycleChildViews();
			addItemViews();
		}
	}

	public void setDividerHeight(int dividerHeight) {
		// addItemViews reads this value, so a new height shows up on the next rebuild.
		this.dividerHeight = dividerHeight;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		if (this.itemClickListener != itemClickListener) {
			this.itemClickListener = itemClickListener;
		}
	}

	final class DataObserver extends DataSetObserver {
		@Override
		public final void onChanged() {
			// Both callbacks rebuild all children from the adapter's current contents.
			recycleChildViews();
			addItemViews();
		}

		@Override
		public final void onInvalidated() {
			recycleChildViews();
			addItemViews();
		}
	}

	public interface OnItemClickListener {
		public abstract void onItemClick(ViewGroup parent, View view,
				AttrWhereType item);
	}
}
