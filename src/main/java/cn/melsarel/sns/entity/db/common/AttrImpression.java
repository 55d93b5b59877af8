/*
 * Keeps two tag lists of the same type and loads each into its own static cache.
 * doSyncListImpression uses common DB record type 8 and doSyncListCharacter uses type 9. Each
 * method looks first in memory, then in the stored record, then calls CommonDB.sync, and delivers
 * its list to a Handler. Each tag also has a selection flag that is not carried through a Parcel.
 */
package cn.melsarel.sns.entity.db.common;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.entity.vo.CommonData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class AttrImpression implements Parcelable{

	public static final String MarkType="impression";
	private static final String TAG = MarkType;
	
	/**
	 * Not written to the Parcel, so a copy made by CREATOR always starts unselected.
	 */
	private boolean select = false;
	
	public void setSelect(boolean _select){
		this.select = _select;
	}
	
	public boolean isSelect(){
		return select;
	}
	
	/**
	 * Used only by doSyncListImpression; an empty list means it has not been loaded yet.
	 */
	private static List<AttrImpression> dataList =null;
	public synchronized static void doSyncListImpression(Handler handler,int activityForResultId){
		if(dataList==null){
			dataList = new ArrayList<AttrImpression>();
		}
		if(dataList.size()==0){
			int dbDataType = 8;
			// Record type 8 selects which stored list is read here.
			CommonData cdata =  SysApplication.getInstance().getCommonDB().get(SysApplication.getInstance().getMyUserId() ,dbDataType);
			if(cdata!=null){
				L.d(TAG, cdata.data);
				dataList = JSONUtils.getListForAnalyzeJson(cdata.data, AttrImpression.class);
			}
			
			if(dataList!=null && dataList.size()>0){
				L.d(TAG, "数据库获取");

				if(handler!=null){
					// A stored copy is delivered before its validity is checked, so the handler
					// may get the list twice.
					handler.obtainMessage(activityForResultId, dataList).sendToTarget();
				}

				// cdata is non-null here, because the list only becomes non-empty by being parsed
				// from it.
				if(cdata.isValidData(1)){
					return;
				}else{
					L.d(TAG, "有效期超过，即将从服务器获取");
				}
			}
			L.d(TAG, "http获取");
			SysApplication.getInstance().getCommonDB().sync(handler, activityForResultId, dbDataType, AttrImpression.class);
		}else{
			L.d(TAG, "内存获取");
			if(handler!=null){
				handler.obtainMessage(activityForResultId, dataList).sendToTarget();
			}
		}
	}
	
	

	/**
	 * Kept apart from dataList, so loading one list never fills or clears the other.
	 */
	private static List<AttrImpression> dataList2 =null;
	public synchronized static void doSyncListCharacter(Handler handler,int activityForResultId){
		if(dataList2==null){
			dataList2 = new ArrayList<AttrImpression>();
		}
		if(dataList2.size()==0){
			int dbDataType = 9;
			// Record type 9 selects the other stored list, which is parsed into the same class.
			CommonData cdata =  SysApplication.getInstance().getCommonDB().get(SysApplication.getInstance().getMyUserId() ,dbDataType);
			if(cdata!=null){
				L.d(TAG, cdata.data);
				dataList2 = JSONUtils.getListForAnalyzeJson(cdata.data, AttrImpression.class);
			}
			
			if(dataList2!=null && dataList2.size()>0){
				L.d(TAG, "数据库获取");

				if(handler!=null){
					handler.obtainMessage(activityForResultId, dataList2).sendToTarget();
				}

				// cdata is non-null here for the same reason as in doSyncListImpression.
				if(cdata.isValidData(1)){
					return;
				}else{
					L.d(TAG, "有效期超过，即将从服务器获取");
				}
			}
			L.d(TAG, "http获取");
			// The type-9 sync is reached when nothing is stored or the stored copy failed
			// isValidData(1).
			SysApplication.getInstance().getCommonDB().sync(handler, activityForResultId, dbDataType, AttrImpression.class);
		}else{
			L.d(TAG, "内存获取");
			if(handler!=null){
				handler.obtainMessage(activityForResultId, dataList2).sendToTarget();
			}
		}
	}
	
	public String tagName;

	public int id;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tagName);
		dest.writeInt(id);
	}
	
	/**
	 * Reads tagName, then id, the same order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<AttrImpression> CREATOR = new Creator<AttrImpression>() {

		@Override
		public AttrImpression createFromParcel(Parcel in) {
			AttrImpression msg = new AttrImpression();
			msg.tagName = in.readString();
			msg.id = in.readInt();
			return msg;
		}

		@Override
		public AttrImpression[] newArray(int size) {
			return new AttrImpression[size];	
		}

	};
}
