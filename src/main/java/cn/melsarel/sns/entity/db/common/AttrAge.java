/*
 * Loads the age ranges through the same three steps as the other attribute lists: the static
 * in-memory list, then common DB record type 5, then a server sync when neither has data or the
 * stored copy has expired. It hands the list to a Handler as a message whose what is
 * activityForResultId. It can be sent through a Parcel, and getSearchChannel builds search filter
 * entries from the ranges.
 */
package cn.melsarel.sns.entity.db.common;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.entity.vo.CommonData;
import cn.melsarel.sns.entity.vo.SearchChannel;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class AttrAge implements Parcelable{
	
	public static final String MarkType="Age";
	private static final String TAG = MarkType;
	
	/**
	 * Static and shared by every caller of doSyncList; an empty list means it has not been loaded
	 * yet.
	 */
	private static List<AttrAge> dataList =null;
	public synchronized static void doSyncList(Handler handler,int activityForResultId){
		if(dataList==null){
			dataList = new ArrayList<AttrAge>();
		}
		if(dataList.size()==0){
			
			CommonData cdata =  SysApplication.getInstance().getCommonDB().get(SysApplication.getInstance().getMyUserId() , 5);
			if(cdata!=null){
				L.d(TAG, cdata.data);
				// The list may come back null or empty; the check below then falls through to the
				// server sync.
				dataList = JSONUtils.getListForAnalyzeJson(cdata.data, AttrAge.class);
			}
			
			if(dataList!=null && dataList.size()>0){
				L.d(TAG, "数据库获取");
				
				if(handler!=null){
					// Sent before the validity check, so an expired copy still reaches the handler
					// ahead of any refreshed data.
					handler.obtainMessage(activityForResultId, dataList).sendToTarget();
				}

				// cdata is non-null here, since the list can only be non-empty after it was parsed
				// from cdata.
				if(cdata.isValidData(1)){
					return;
				}else{
					L.d(TAG, "有效期超过，即将从服务器获取");
				}
			}
			
			L.d(TAG, "http获取");
			
			
			// Reached when nothing is stored locally or the stored copy has expired.
			SysApplication.getInstance().getCommonDB().sync(handler, activityForResultId, 5, AttrAge.class);
		}else{
			L.d(TAG, "内存获取");
			if(handler!=null){
				handler.obtainMessage(activityForResultId, dataList).sendToTarget();
			}
		}
	}
	
	
	public String ageName;
	public int minAge;
	public int maxAge;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ageName);
		dest.writeInt(minAge);
		dest.writeInt(maxAge);
	}
	
	/**
	 * Reads back the string, then minAge, then maxAge, matching the order writeToParcel uses.
	 */
	public static final Parcelable.Creator<AttrAge> CREATOR = new Creator<AttrAge>() {

		@Override
		public AttrAge createFromParcel(Parcel in) {
			AttrAge msg = new AttrAge();
			msg.ageName = in.readString();
			msg.minAge = in.readInt();
			msg.maxAge = in.readInt();
			return msg;
		}

		@Override
		public AttrAge[] newArray(int size) {
			return new AttrAge[size];	
		}

	};
	
	/**
	 * Null input gives null. Each range becomes an id joined with a dash, e.g. minAge 18 and
	 * maxAge 25 give "18-25", after a leading "全部" entry with id "-1".
	 */
	public static List<SearchChannel> getSearchChannel(List<AttrAge> _ages){
		if(_ages!=null){
			List<SearchChannel> list = new ArrayList<SearchChannel>(); 
			SearchChannel firstItem =  new SearchChannel();
			firstItem.setType(MarkType);
			firstItem.setId("-1");
			firstItem.setName("全部");
			list.add(firstItem);
			
			for(AttrAge a :_ages){
				SearchChannel sc = new SearchChannel();
				sc.setType(MarkType);
				sc.setId(a.minAge+"-"+a.maxAge);
				sc.setName(a.ageName);
				list.add(sc);
			}
			return list;
		}
		return null;
	}
}
