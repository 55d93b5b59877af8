/*
 * Loads the ability categories and delivers them to a Handler. It looks first in a static
 * in-memory list, then in the common DB record of type 6, and falls back to CommonDB.sync when
 * neither has data or the stored copy has expired. Results arrive as a message whose what is
 * activityForResultId and whose obj is the list. The class can be sent through a Parcel, and
 * getSearchChannel turns a list into search filter entries headed by an "all" entry with id -1.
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

public class AttrAbility implements Parcelable{
	public static final String MarkType="Ability";
	private static final String TAG = MarkType;
	
	/**
	 * Static and shared by all callers; an empty list means nothing has been loaded yet.
	 */
	private static List<AttrAbility> dataList =null;
	/**
	 * Synchronized so concurrent callers cannot initialise or replace the shared list at the same
	 * time.
	 */
	public synchronized static void doSyncList(Handler handler,int activityForResultId){
		if(dataList==null){
			dataList = new ArrayList<AttrAbility>();
		}
		if(dataList.size()==0){
			CommonData cdata =  SysApplication.getInstance().getCommonDB().get(SysApplication.getInstance().getMyUserId() , 6);
			if(cdata!=null){
				L.d(TAG, cdata.data);
				// The parsed result replaces the shared list and is checked for null just below. A
				// null result makes the next call start over with a new empty list.
				dataList = JSONUtils.getListForAnalyzeJson(cdata.data, AttrAbility.class);
			}
			
			if(dataList!=null && dataList.size()>0){
				L.d(TAG, "数据库获取");

				if(handler!=null){
					// Stored rows are sent even when they may be out of date, so a handler can get
					// the list once here and again after a sync.
					handler.obtainMessage(activityForResultId, dataList).sendToTarget();
				}

				// cdata cannot be null here, because the list only becomes non-empty by being
				// parsed from it. A valid copy ends the call with no server request.
				if(cdata.isValidData(1)){
					return;
				}else{
					L.d(TAG, "有效期超过，即将从服务器获取");
				}
			}
			L.d(TAG, "http获取");

			// Reached when nothing is stored locally or the stored copy failed isValidData(1).
			SysApplication.getInstance().getCommonDB().sync(handler, activityForResultId, 6, AttrAbility.class);
		}else{
			L.d(TAG, "内存获取");
			if(handler!=null){
				handler.obtainMessage(activityForResultId, dataList).sendToTarget();
			}
		}
		
	}
	
	public int categoryId;
	public String categoryName;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(categoryId);
		 dest.writeString(categoryName);
	}
	
	/**
	 * Fields are read back in the order writeToParcel writes them, an int then a string; changing
	 * one side breaks the other.
	 */
	public static final Parcelable.Creator<AttrAbility> CREATOR = new Creator<AttrAbility>() {

		@Override
		public AttrAbility createFromParcel(Parcel in) {
			AttrAbility msg = new AttrAbility();
			msg.categoryId = in.readInt();
			msg.categoryName = in.readString();
			return msg;
		}

		@Override
		public AttrAbility[] newArray(int size) {
			return new AttrAbility[size];	
		}

	};
	
	/**
	 * Null input gives null, and an empty list gives only the "全部" entry. A category {3, "X"}
	 * becomes an entry with id "3" and name "X".
	 */
	public static List<SearchChannel> getSearchChannel(List<AttrAbility> _ability){
		if(_ability!=null){
			List<SearchChannel> list = new ArrayList<SearchChannel>(); 
			SearchChannel firstItem =  new SearchChannel();
			firstItem.setType(MarkType);
			firstItem.setId("-1");
			firstItem.setName("全部");
			list.add(firstItem);
			
			for(AttrAbility a :_ability){
				SearchChannel sc = new SearchChannel();
				sc.setType(MarkType);
				sc.setId(String.valueOf(a.categoryId));
				sc.setName(a.categoryName);
				list.add(sc);
			}
			return list;
		}
		return null;
	}
	
}
