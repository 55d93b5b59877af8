/*
 * Header bar of up to three tappable channel tabs, each a wrapper layout holding a title TextView
 * and an arrow view. initView links each title to its arrow through the view tag, so the arrow
 * setters and setData reach an arrow by index through getTvChannelByIndex. Taps on a wrapper are
 * turned into an index from 0 to 2 and passed to the registered ChannelOnClickListener.
 * setShowPopNum and setTitle hide unused tabs with GONE.
 */
package cn.melsarel.sns.view.framelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.entity.vo.SearchChannels;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.List;

public class SelectionView extends FrameLayout implements View.OnClickListener {
	Context context;
	private View parentView;
	private ChannelOnClickListener channelOnClickListener;

	private TextView tvChannel0;
	private TextView tvChannel1;
	private TextView tvChannel2;

	public SelectionView(Context context) {
		this(context, null);
	}

	public SelectionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		parentView = View.inflate(context, R.layout.search_selection_view, this);
		initView();
	}

	public void setShowPopNum(int category) {
		// Category 1 leaves only tab 0 and category 2 leaves tabs 0 and 1; any other value changes
		// nothing, and this method never makes a hidden tab visible again.
		if (category == 1) {
			parentView.findViewById(R.id.rl_channel_wrapper_1).setVisibility(View.GONE);
			parentView.findViewById(R.id.rl_channel_wrapper_2).setVisibility(View.GONE);
		} else if (category == 2) {
			parentView.findViewById(R.id.rl_channel_wrapper_2).setVisibility(View.GONE);
		}
	}

	private void initView() {
		parentView.findViewById(R.id.rl_channel_wrapper_0).setOnClickListener(this);
		parentView.findViewById(R.id.rl_channel_wrapper_1).setOnClickListener(this);
		parentView.findViewById(R.id.rl_channel_wrapper_2).setOnClickListener(this);

		tvChannel0 = (TextView) parentView.findViewById(R.id.tv_channel_0);
		tvChannel1 = (TextView) parentView.findViewById(R.id.tv_channel_1);
		tvChannel2 = (TextView) parentView.findViewById(R.id.tv_channel_2);
		// Each title carries its arrow view as its tag, which the arrow methods and setData cast
		// back to View.
		tvChannel0.setTag(parentView.findViewById(R.id.iv_arrow_0));
		tvChannel1.setTag(parentView.findViewById(R.id.iv_arrow_1));
		tvChannel2.setTag(parentView.findViewById(R.id.iv_arrow_2));
	}

	public void setTitle(String title, String tempTitle1, String tempTitle2) {
		tvChannel0.setText(title);
		tvChannel1.setText(tempTitle1);
		// A blank second or third title hides that whole tab instead of showing empty text.
		if (StringUtils.isNoBlank(tempTitle1)) {
			tvChannel1.setText(tempTitle1);
		} else {
			parentView.findViewById(R.id.rl_channel_wrapper_1).setVisibility(View.GONE);
		}
		if (StringUtils.isNoBlank(tempTitle2)) {
			tvChannel2.setText(tempTitle2);
		} else {
			parentView.findViewById(R.id.rl_channel_wrapper_2).setVisibility(View.GONE);
		}
	}

	/**
	 * @param num
	 *            从0開始
	 * @return 对应的频道标题，超出范围时为null
	 */
	private TextView getTvChannelByIndex(int num) {
		// Indexes outside 0 to 2 return null, and every caller here checks for it.
		TextView tvChannel = null;
		switch (num) {
			case 0:
				tvChannel = tvChannel0;
				break;
			case 1:
				tvChannel = tvChannel1;
				break;
			case 2:
				tvChannel = tvChannel2;
				break;
			default:
				break;
		}
		return tvChannel;
	}

	public TextView setTitleByIndex(Integer positions, String title) {
		TextView textView = null;
		// A null index does nothing and returns null; otherwise the result is null for indexes
		// outside 0 to 2 and the text is left unset.
		if (positions == null) {

		} else {
			textView = getTvChannelByIndex(positions);
			if (textView != null)
				textView.setText(title);
		}
		return textView;
	}

	public void setArrowSelByIndex(int positions) {
		TextView textView = getTvChannelByIndex(positions);
		if (textView != null)
			((View) textView.getTag()).setSelected(true);
	}

	public void setArrowUnselByIndex(int positions) {
		TextView textView = getTvChannelByIndex(positions);
		if (textView != null)
			((View) textView.getTag()).setSelected(false);
	}

	public ChannelOnClickListener getOnItemClickListener() {
		return this.channelOnClickListener;
	}

	@Override
	public void onClick(View v) {
		L.d("---------点击-----------");
		// -1 marks an unrecognised view, so no callback fires for it.
		int layoutPo = -1;
		switch (v.getId()) {
			case R.id.rl_channel_wrapper_0:
				layoutPo = 0;
				break;
			case R.id.rl_channel_wrapper_1:
				layoutPo = 1;
				break;
			case R.id.rl_channel_wrapper_2:
				layoutPo = 2;
				break;
			default:
				break;
		}
		if (layoutPo != -1 && channelOnClickListener != null) {
			channelOnClickListener.channelOnClick(layoutPo);
		}
	}

	public void setData(List<SearchChannels> setSearchChannels) {
		// Only the first three entries reach a tab; with five entries, indexes 3 and 4 get null
		// and are skipped. Each filled tab also has its arrow reset to unselected.
		for (int i = 0; i < setSearchChannels.size(); i++) {
			String channelTitle = setSearchChannels.get(i).getName();
			TextView textView = getTvChannelByIndex(i);
			if (textView != null) {
				textView.setText(channelTitle);
				((View) textView.getTag()).setSelected(false);
			}
		}
	}

	public void setOnItemClickListener(ChannelOnClickListener listener) {
		channelOnClickListener = listener;
	}

	/**
	 * Receives the tapped tab index, from 0 to 2.
	 */
	public interface ChannelOnClickListener {

		public void channelOnClick(int layoutPo);
	}
}
