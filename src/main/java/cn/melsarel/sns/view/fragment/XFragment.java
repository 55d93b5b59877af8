/*
 * Base fragment that delays its first data load until the page is visible to the user and its view
 * is in place, then calls onWatchForFirst once. Both setUserVisibleHint and onResume attempt the
 * load, since either may arrive last. Subclasses supply the load, the view check, and a refresh
 * hook for when a tab is reselected.
 */
package cn.melsarel.sns.view.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.melsarel.sns.util.L;

public abstract class XFragment extends Fragment {

	public String TAG = "XFragment";
	
	
	/**
	 * 当前页面是否对用户可见
	 */
	private boolean _isVisibleToUser = false;
	//为了防止重复加载
	private boolean _isFirstTimeForLoadData = true;
	
	public boolean getIsFirstTimeForLoadData(){
		 return _isFirstTimeForLoadData;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		L.setUserVisibleHint(TAG, "isVisibleToUser:"+isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
		_isVisibleToUser = isVisibleToUser;
		startLoadWhenFirstShowToUserMethod();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		 startLoadWhenFirstShowToUserMethod();
	}
	
	public void startLoadWhenFirstShowToUserMethod(){
		L.d(TAG, "startLoadWhenFirstShowToUserMethod=>"+_isVisibleToUser+"=>"+_isFirstTimeForLoadData);
		// The flag is cleared before onWatchForFirst so a nested attempt cannot load twice. If the
		// hint arrives before the view exists, getParentView is null, and the next onResume
		// retries.
		if ( _isVisibleToUser && _isFirstTimeForLoadData && (getParentView()!=null) ) {
			_isFirstTimeForLoadData = false;
			onWatchForFirst();
		}
	}

	/**
	 * 当窗口第一次放到用户面前时，我们托管给子类来实现页面查询的调用
	 */
	public abstract void onWatchForFirst();
	/**
	 * 判断视图树是否已经绑定到根部了，没有即说明这个页面没有显示
	 * @return
	 */
	public abstract View getParentView();
	/**
	 * 当底部Tab被点击的时候
	 * 此时，我们需要进行刷新页面
	 */
	public abstract void selectByUserClick();
	
	/**
	 * Empty default; subclasses may override it.
	 */
	public void showErrorTipInBottom(){
		
	}
	
	
}
