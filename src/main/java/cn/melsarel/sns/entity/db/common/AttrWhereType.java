/*
 * Holds one "where" type option (name, picture, numeric id), passes it between Android components
 * as a Parcelable, and loads the full option list through three cache levels. doSyncList serves
 * the static in-memory list if it has entries. Otherwise it parses the record stored under key 7
 * in the app's common database, and it starts a network sync when nothing usable was stored or the
 * stored record is no longer valid. getSearchChannel turns a list of these options into
 * SearchChannel filter entries headed by an "all" choice.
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

public class AttrWhereType implements Parcelable {

	public String weekendTypeName;
	public String pic;
	public int id;

	private static final String TAG = "WhereType";
	public final static String MarkType = "WhereType";
	/**
	 * Shared by all callers and guarded by the synchronized doSyncList; null and empty both mean
	 * the list has not been loaded yet.
	 */
	private static List<AttrWhereType> dataList = null;
	public static final Parcelable.Creator<AttrWhereType> CREATOR = new Parcelable.Creator<AttrWhereType>() {

		@Override
		public AttrWhereType createFromParcel(Parcel in) {
			
			// Read order must match writeToParcel exactly: name, picture, then id.
			AttrWhereType msg = new AttrWhereType();
			msg.weekendTypeName = in.readString();
			msg.pic = in.readString();
			msg.id = in.readInt();

			return msg;
		}

		@Override
		public AttrWhereType[] newArray(int size) {
			return new AttrWhereType[size];
		}
	};
	

	public synchronized static void doSyncList(Handler _mHandler,int activityForResultId) {
		if (dataList == null)
			dataList = new ArrayList<AttrWhereType>();
		if (dataList.size() == 0) {
			CommonData cdata = SysApplication.getInstance().getCommonDB()
					.get(SysApplication.getInstance().getMyUserId(), 7);
			if (cdata != null) {
				L.d(TAG, "数据库获取:" + cdata.data);
				dataList = JSONUtils.getListForAnalyzeJson(cdata.data, AttrWhereType.class);
			}
			// Entries can only be present here if they were parsed from cdata, so cdata is
			// non-null when isValidData is called. When the stored copy is valid, the handler
			// message is the only result. When it is stale, the cached list is still delivered
			// first and the sync below runs as well.
			if (dataList != null && dataList.size() > 0) {
				L.d(TAG, "数据库获取");
				if (_mHandler != null){ _mHandler.obtainMessage(activityForResultId, dataList).sendToTarget();}
				if (cdata.isValidData(1))
					return;
				L.d(TAG, "有效期超过，即将从服务器获取");
			}

			L.d(TAG, "http获取");
			SysApplication.getInstance().getCommonDB()
					.sync(_mHandler,activityForResultId, 7, AttrWhereType.class);

		} else {
			L.d(TAG, "内存获取");
			if (_mHandler != null){ _mHandler.obtainMessage(activityForResultId, dataList).sendToTarget();}

		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(weekendTypeName);
		dest.writeString(pic);
		dest.writeInt(id);
	}
	
	
	/**
	 * Returns null for a null list. Otherwise the first entry is a fixed "全部" choice with id "-1",
	 * followed by one entry per option. Only options whose id equals selId are marked selected:
	 * ids 1 and 3 with selId 3 give [-1, 1, 3 selected].
	 */
	public static List<SearchChannel> getSearchChannel(List<AttrWhereType> _ability,int selId){
		if(_ability!=null){
			List<SearchChannel> list = new ArrayList<SearchChannel>();
			SearchChannel tmpSearchChannel = new SearchChannel();
			tmpSearchChannel.setType(MarkType);
			tmpSearchChannel.setId("-1");
			tmpSearchChannel.setName("全部");
			list.add(tmpSearchChannel);
			SearchChannel sc;
			for (AttrWhereType attr : _ability) {
				sc = new SearchChannel();
				if(attr.id==selId)
					sc.setSelect(true);
				sc.setType(MarkType);
				sc.setId(String.valueOf(attr.id));
				sc.setName(attr.weekendTypeName);
				list.add(sc);
			}
			
			return list;
		}
		return null;
	}

}
