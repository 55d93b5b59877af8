/*
 * Shows a grid of tag check boxes loaded from the server, for either impressions of a baby or,
 * once setCharacter has set dataType to 1, its interests, and posts the chosen tag ids.
 * onWatchForFirst starts the load, whose result reaches MyHandler under what 5029 and is copied
 * into list; the adapter draws list, and both click paths toggle an item's selection. submit needs
 * the baby id held by the host; if there is none yet, it asks the host to resubmit baby info and
 * reports failure, so the pager stays on this page. The host must be BabyActivity, since several
 * methods cast getActivity() to it.
 */
package cn.melsarel.sns.activity.babyinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.db.common.AttrImpression;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.fragment.XFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentBabyImpression extends XFragment implements
		AdapterView.OnItemClickListener {

	/** 当前界面显示在Activity中View */
	private View parentView;
	ActionInitHeadMenu actionInitHeadMenu;
	GridView gridView;
	private Adapter adapter;
	Handler handler = new MyHandler();
	TextView tipView;
	View sureBtn;
	/**
	 * 0 means impressions and 1 means interests; the value picks both the title and tip built in
	 * onCreateView and the list that onWatchForFirst requests.
	 */
	int dataType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.onCreateView(TAG, "start(PlayFragment)");
		if (parentView != null) {
			// 复用已创建的View，先从旧的父布局中移除
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null) {
				parent.removeView(parentView);
			}
		} else if (parentView == null) {
			parentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.activity_baby_impression, null);
			actionInitHeadMenu = new ActionInitHeadMenu(getActivity(),
					parentView, "宝宝印象").setMentuRightNone().setMentuLeftNone();
			gridView = (GridView) parentView
					.findViewById(R.id.activity_baby_character_gv);
			tipView = (TextView) parentView
					.findViewById(R.id.activity_baby_impression_tip);
			sureBtn = parentView.findViewById(R.id.impression_ok);
			adapter = new Adapter();
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			// The switch is applied only when the view is first built, so setCharacter has to be
			// called before then.
			if (dataType == 1) {
				initCharacter();
			}
		}
		L.onCreateView(TAG, "end");
		return parentView;
	}

	public void setCharacter() {
		dataType = 1;
	}

	private void initCharacter() {
		actionInitHeadMenu.setTitle("兴趣爱好");
		dataType = 1;
		tipView.setText(R.string.baby_tip_character);

	}

	@Override
	public View getParentView() {
		return parentView;
	}

	@Override
	public void onWatchForFirst() {
		L.d("onWatchForFirst");
		// Both requests report back under what 5029, so one handler case fills the list for either
		// type.
		if (dataType == 0) {
			L.d("印象");
			AttrImpression.doSyncListImpression(handler,
					5029);
		} else {
			L.d("性格");
			AttrImpression.doSyncListCharacter(handler,
					5029);
		}
	}

	@Override
	public void selectByUserClick() {

	}

	public void doBabyId() {

		// A negative id means the info page's reply has not yet supplied an id, so the baby is
		// submitted again; otherwise nothing happens.
		int babyId = ((BabyActivity) getActivity()).getBabyId();
		if (babyId < 0) {
			((BabyActivity) getActivity()).submitBaby();
		}

	}

	public boolean submit() {

		// With no tags loaded there is nothing to send, and the step counts as done so the wizard
		// is not blocked.
		if (list == null || list.size() == 0) {
			return true;
		}
		final int babyId = ((BabyActivity) getActivity()).getBabyId();

		List<AttrImpression> tlist = new ArrayList<AttrImpression>();
		for (AttrImpression im : list) {
			if (im.isSelect()) {
				tlist.add(im);
			}
		}
		
		if (tlist.size()<=0) {
			if (dataType == 0) {
				SysApplication.getInstance().showTip("请选择您对孩子的印象吧");
			}else{
				SysApplication.getInstance().showTip("请选择您对孩子的兴趣爱好吧");
			}
			
			return false;
		}

		// The selection is kept but false is returned, so sure stays on this page; a later press,
		// after the info reply has set the id, posts the tags.
		if (babyId < 0) {
			doBabyId();
			return false;
		}
		int[] tagId = new int[tlist.size()];
		for (int i = 0; i < tlist.size(); i++) {

			tagId[i] = tlist.get(i).id;

		}
		// The post runs asynchronously and true is returned without waiting; the reply, handled
		// under what 122, is only logged.
		SysApplication.httpHelper.getHtmlByThread(Href.getAddImpress(babyId, tagId),
				null, true, "utf-8", handler, 122);
		return true;

	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5029:
				if (msg.obj != null) {
					setList((List<AttrImpression>) msg.obj);
				}
				break;
			case 122:
				if (msg.obj != null) {
					// A reply without errcode reads as -11111111 and is logged as a failure like
					// any other nonzero code.
					int errcode = JSONUtils.getInt((String) msg.obj,
							"errcode", -11111111);
					if (errcode == 0) {
						L.d(TAG, "印象提交成功");
					} else {
						L.d(TAG, "印象提交失败");
					}
				}
				break;

			}
		}
	}

	/**
	 * Holds this fragment's own copies of the loaded tags; selection state lives here and survives
	 * adapter redraws.
	 */
	private List<AttrImpression> list = new ArrayList<AttrImpression>();

	public void setList(List<AttrImpression> l) {
		// Appends rather than replaces, and copies only tagName and id, so the source items'
		// selection state is not carried over.
		for (int i = 0; i < l.size(); i++) {
			AttrImpression s = l.get(i);
			AttrImpression newo = new AttrImpression();
			newo.tagName = s.tagName;
			newo.id = s.id;
			list.add(newo);
		}
		adapter.notifyDataSetChanged();
	}

	class ViewHoler {
		CheckBox title;
		/**
		 * Position currently bound to this recycled view, refreshed on every getView so the click
		 * listener toggles the right item.
		 */
		int index;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AttrImpression item = list.get(position);
		item.setSelect(!item.isSelect());
		adapter.notifyDataSetChanged();
	}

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			L.d("------adapter-getView(notifyDataSetChanged不是更新所有，只是更新当前界面的顯示的VIEW)------");
			ViewHoler holer;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.activity_baby_impression_item, null);
				holer = new ViewHoler();
				holer.title = (CheckBox) convertView;
				holer.title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the index from the tag instead of capturing position, because the
						// listener is attached once and the view is reused for other rows.
						final ViewHoler holer = (ViewHoler) v.getTag();
						final AttrImpression item = list.get(holer.index);
						item.setSelect(!item.isSelect());
						adapter.notifyDataSetChanged();
						// Every tap also checks for a baby id, so the info page is resubmitted
						// early if its id has not yet arrived.
						doBabyId();
					}
				});
				convertView.setTag(holer);
			} else {
				holer = (ViewHoler) convertView.getTag();
			}
			AttrImpression item = list.get(position);
			holer.index = position;
			// The position is appended to the label, so the tag at index 3 shows as its name
			// followed by "-3".
			holer.title.setText(item.tagName+"-"+position);
			holer.title.setChecked(item.isSelect());
			holer.title.setFocusable(false);
			// Selected tags get white text and the others black_text, matching the checked state
			// set above.
			if (item.isSelect()) {
				holer.title.setTextColor(getResources().getColor(R.color.white));
			}else {
				holer.title.setTextColor(getResources().getColor(R.color.black_text));
			}
			return convertView;
		}

	}

}
