/*
 * Uses the special play-list fragment for the toy tab. On the first view creation it shows the
 * header bar with the title "玩什么" and hides its right menu. It opens ToySpecialActivity with the
 * SpecialData of a tapped row.
 */
package cn.melsarel.sns.activity.toy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.playlist.SpecialPlayListFragment;
import cn.melsarel.sns.activity.special.ToySpecialActivity;
import cn.melsarel.sns.entity.response.SpecialData;
import cn.melsarel.sns.util.L;

public class ToyListFragment extends SpecialPlayListFragment {

	private String TAG = "ToyFragment";

	public ToyListFragment() {
		super();
		L.constructor(TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.onCreate(TAG);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		boolean isFirst = false;
		L.onCreateView(TAG, "start(ToyListFragment)");
		// A null parentView before the super call marks the first creation. The parent fills
		// parentView and keeps it, so the header setup below runs only once.
		if (parentView == null)
			isFirst = true;
		super.onCreateView(inflater, container, savedInstanceState);

		if (isFirst) {

			parentView.findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
			ActionInitHeadMenu actionInitHeadMenu = new ActionInitHeadMenu(
					getActivity(), parentView, "玩什么");
			actionInitHeadMenu.setMentuRightNone();
		}

		L.onCreateView(TAG, "end(ToyListFragment)");
		return parentView;
	}

	@Override
	protected String getTabName() {
		// The parent fragment receives this name for the toy list tab.
		return "ToySpecialList";
	}

	@Override
	protected void setItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 格式为：专题数据
		if (((Adapter) parent.getAdapter()).getItem(position) != null) {
			Intent it = new Intent(getActivity(), ToySpecialActivity.class);
			it.putExtra("data", (SpecialData) ((Adapter) parent.getAdapter())
					.getItem(position));
			startActivity(it);
		}
	}
}
