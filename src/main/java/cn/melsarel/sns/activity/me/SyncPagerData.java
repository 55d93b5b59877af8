/*
 * Methods a paged list screen exposes so a loader can fill it from the database or over HTTP and
 * switch it between its data, no-data, not-logged-in and network-error layouts.
 */
package cn.melsarel.sns.activity.me;

public interface SyncPagerData {
	/**
	 * These three distinct codes are the kinds of error passed to showErrorTipInBottom.
	 */
	public static final int ErrorType_RES_NULL = 1;
	public static final int ErrorType_LIST_NULL = 2;
	public static final int ErrorType_CODE_UN0 = 3;
	
	public void getDataFromDB(boolean isClearList);

	public void showNetworkErrorLayout();
	
	public void showNoLoginLayout();
	public void showNoDataLayout();
	public void setIsLoaddingMoreDataFalse();
	public void startLoadData();
	public void getDataFromHttp();
	public void refreshData();
	public void finishLoadData();
	public void showErrorTipInBottom(int type);
	
}
