/*
 * Declares what a pull-to-refresh loading layout exposes: its content height, a State to read and
 * set, and a callback taking the pull fraction.
 */
package cn.melsarel.sns.view.pullrefresh;

public interface ILoadingLayout {
	/**
	 * 获取内容头标高度
	 */
	public int getContentSize();

	/**
	 * 获取当前状态
	 */
	public State getState();

	/**
	 * 下拉的百分比（通过下拉的百分比来更改“松开刷新”和“下拉刷新”两个状态）
	 */
	public void onPull(float scaleOfLayout);

	/**
	 * 设置状态
	 */
	public void setState(State state);

	
	public enum State {
		
		NONE,
		RESET, 
		PULL_TO_REFRESH,
		RELEASE_TO_REFRESH, 
		REFRESHING, 
		
		@Deprecated
        LOADING,
        
		NO_MORE_DATA,
		NO_DATA
		
		;
	}
	
}
