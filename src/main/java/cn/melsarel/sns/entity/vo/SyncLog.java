/*
 * Records when a data sync happened and which pages it covered, and decides from that time whether
 * a new sync is due.
 */
package cn.melsarel.sns.entity.vo;

import cn.melsarel.sns.SysApplication;

public class SyncLog {
	public int startPage;
	public int endPage;
	public Long syncTime;
	public int syncTimeLast;
	public int syncNum;		
	public SyncLog(Long syncTime,int syncNum,int startPage,int endPage){
		super();
		this.syncTime = syncTime;
		this.syncNum=syncNum;
		this.startPage=startPage;
		this.endPage=endPage;
	}
	
	public SyncLog(int syncNum,int startPage,int endPage){
		super();
		this.syncTime = System.currentTimeMillis();
		this.syncNum=syncNum;
		this.startPage=startPage;
		this.endPage=endPage;
	}
	public SyncLog(int syncNum){
		super();
		this.syncTime = System.currentTimeMillis();
		this.syncNum=syncNum;
		this.startPage=startPage;
		this.endPage=endPage;
	}
	/**
	 * A sync is due only while the network is connected; then a null or negative syncTime forces
	 * one, otherwise the elapsed whole minutes must exceed the argument, e.g. 61 seconds ago with
	 * 1 gives 1 minute, so no sync.
	 */
	public boolean isNeedSync(int syncTimeLast) {
		boolean needSync = false;		
		if(SysApplication.getInstance().isNetworkConnected()){
			if(syncTime == null || syncTime < 0){
				needSync = true;
				return needSync;
			}
			long currentTime = System.currentTimeMillis();
			long passSeconds = (currentTime  - syncTime) / 1000;
			long passMinutes = passSeconds / 60;
			if(passMinutes > syncTimeLast){
				needSync = true;
			}
		}
		return needSync;
	}
	
}
