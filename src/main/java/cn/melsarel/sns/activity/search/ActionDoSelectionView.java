/*
 * Links the SelectionView tab strip to one shared PopupFrameLayout. setPopData stores each tab's
 * option list and column count under slot 0, 1 or 2. A tab click either hides the popup when it is
 * already open on that tab, or marks the new tab, creates and shows a popup if none exists, and
 * loads that tab's stored list into it. Picking an option is passed to DoSelectListener, and
 * dismissing the popup drops the reference so the next click builds a new one. selChannelIndex is
 * the state all the callbacks share.
 */
package cn.melsarel.sns.activity.search;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionAreaDoQuery;
import cn.melsarel.sns.entity.vo.SearchChannel;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.framelayout.PopupFrameLayout;
import cn.melsarel.sns.view.framelayout.SelectionView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择菜单集合 处理类 
 *
 */
public class ActionDoSelectionView  {

	private SelectionView selectionView;
	private RelativeLayout popupWrapView;
	private PopupFrameLayout popupFrameLayout;
 	private DoSelectListener doSelectListener;
 	/**
 	 * setPopData always puts a list and its numOfLine together, so any list found in dataMap has
 	 * its count in numMap for the unboxing in channelOnClick.
 	 */
 	Map<Integer,List<SearchChannel>> dataMap;
 	Map<Integer,Integer> numMap;
 	Activity activity;
 	 
 	ActionAreaDoQuery actionAreaDo;
 	
 
 	public ActionDoSelectionView(Activity activity,DoSelectListener doSelectListener) {
 		this.activity = activity;
 		selectionView = (SelectionView)activity.findViewById(R.id.search_selection_view);
		selectionView.setOnItemClickListener(channelOnClick);

 		popupWrapView = (RelativeLayout)activity.findViewById(R.id.rl_content) ;
 		this.doSelectListener = doSelectListener;
 		dataMap = new HashMap<Integer, List<SearchChannel>>();
 		numMap = new HashMap<Integer, Integer>();

	} 
	
 	public SelectionView getSelectionView() {
		return selectionView;
	}
 	
 	public void setVisibility(int visibility){
 		selectionView.setVisibility(visibility);
 	}
 	
 	/**
 	 * 设置弹窗信息
 	 */
 	public void setPopData(int pos , int numOfLine , List<SearchChannel> list){
 		// A null list is ignored. An open popup showing this tab is refreshed at once; otherwise the data is used
 		// on the next tab click.
 		if(list!=null){
 			dataMap.put(pos, list);
 			numMap.put(pos, numOfLine);
 			if(popupFrameLayout!=null && popupFrameLayout.isShow
 					&& pos == ((selChannelIndex==0 || selChannelIndex==1) ? selChannelIndex : 2)){
 				popupFrameLayout.setList(numOfLine, list);
 			}
 		}
 	}

	/**
	 * 初始化数据
	 */
	public void initData(){
		// Created on the first call and reused on later calls.
		if(actionAreaDo == null){
			actionAreaDo = new ActionAreaDoQuery(activity);
		}
 
	}
	

	
	/**
	 * Tab 0 counts as selected before any click.
	 */
	private int selChannelIndex = 0;
 	/**
 	 * 选择按钮点击事件 
 	 */
    SelectionView.ChannelOnClickListener channelOnClick = new SelectionView.ChannelOnClickListener() {

		@Override
		public void channelOnClick(int paramInt) {
			L.d("点击-主界面");
			// Clicking the tab whose popup is open only hides it; selChannelIndex stays unchanged.
			if(paramInt == selChannelIndex && popupFrameLayout !=null && popupFrameLayout.isShow){
				L.d("隐藏菜单");
				popupFrameLayout.hideMenu();
				return ;
			}else {
				// The old tab's arrow is cleared before selChannelIndex moves, so only one arrow
				// shows as selected.
				selectionView.setArrowUnselByIndex(selChannelIndex);
				selChannelIndex = paramInt;
				
				// showMenu runs only when a new popup is created; an open popup switched to
				// another tab just gets new content.
				if(popupFrameLayout ==null){
					popupFrameLayout = new PopupFrameLayout(activity, popupWrapView);
					popupFrameLayout.setOnItemSelectListener(itemClick);
					popupFrameLayout.setOnDismissListener(dismissInterface);
					
					popupFrameLayout.showMenu();//显示菜单栏
				}
                
				if(paramInt==0){
					List<SearchChannel> l = dataMap.get(0);
					if(l!=null){
						popupFrameLayout.setList(numMap.get(0), l);
					}
				}else if(paramInt ==1){
					List<SearchChannel> l = dataMap.get(1);
					if(l!=null){
						popupFrameLayout.setList(numMap.get(1), l);
					}
				}else{
					List<SearchChannel> l = dataMap.get(2);
					if(l!=null){ 
						popupFrameLayout.setList(numMap.get(2), l);
					}
				}
				selectionView.setArrowSelByIndex(selChannelIndex);
			} 
		}
	};

	PopupFrameLayout.ItemClickInterface itemClick = new PopupFrameLayout.ItemClickInterface() {//弹框点击事件
		@Override
		public void itemClick(SearchChannel channel) {
			L.d("选中了："+channel.getName());
			// Only a final-level option whose id is not "-2" renames the tab and closes the popup,
			// but the listener hears about every click, along with the current tab index.
			if(channel.isLastLevel && !"-2".equals(channel.getId()) ){
				selectionView.setTitleByIndex(selChannelIndex, channel.getName());
				popupFrameLayout.hideMenu();
			}
			if (doSelectListener!=null) {
				doSelectListener.doSelect(selChannelIndex, channel); 
			}
		}
	};
	
	PopupFrameLayout.PopupDismissInterface dismissInterface = new PopupFrameLayout.PopupDismissInterface() {
		
		@Override
		public void popupDismiss() {
			// Cleared so the next tab click creates and shows a new popup.
			popupFrameLayout = null;
			selectionView.setArrowUnselByIndex(selChannelIndex);//选中样式恢复 
		}
	};
 
 
	/**
	 * 选中接口    
	 *
	 */
	public static interface DoSelectListener {
		/**
		 * flag is selChannelIndex, the tab index at the time of the pick.
		 */
		public void doSelect(int flag,SearchChannel channel);
	}
	
}
