/*
 * Holds one search keyword (the keyword and its display text), is Parcelable, and loads the
 * keyword list the same way AttrWhereType does but under common-database key 4. It tries memory
 * first, then the stored record, then a network sync when nothing was stored or the stored copy
 * has expired.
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

public class SearchKeyword implements Parcelable {

	public String keyWordName;
	public String displayName;

	private static final String TAG = "SearchKeyword";
	/**
	 * Static cache shared by every caller; doSyncList is synchronized so concurrent calls work on
	 * one list.
	 */
	private static List<SearchKeyword> dataList = null;
	public static final Parcelable.Creator<SearchKeyword> CREATOR = new Parcelable.Creator<SearchKeyword>() {

		@Override
		public SearchKeyword createFromParcel(Parcel in) {
			// Fields are read in the same order writeToParcel writes them.
			SearchKeyword msg = new SearchKeyword();
			msg.keyWordName = in.readString();
			msg.displayName = in.readString();

			return msg;
		}

		@Override
		public SearchKeyword[] newArray(int size) {
			return new SearchKeyword[size];
		}
	};

	public synchronized static void doSyncList(Handler _mHandler, int activityForResultId) {
		if (dataList == null)
			dataList = new ArrayList<SearchKeyword>();
		if (dataList.size() == 0) {
			CommonData cdata = SysApplication.getInstance().getCommonDB()
					.get(SysApplication.getInstance().getMyUserId(), 4);
			if (cdata != null) {
				L.d(TAG, "数据库获取:" + cdata.data);
				dataList = JSONUtils.getListForAnalyzeJson(cdata.data, SearchKeyword.class);
			}
			if (dataList != null && dataList.size() > 0) {
				L.d(TAG, "数据库获取");
				if (_mHandler != null) {
					_mHandler.obtainMessage(activityForResultId, dataList)
							.sendToTarget();
				}
				// Only reached with a non-empty list parsed from cdata, so cdata is not null here;
				// a stale copy is still sent to the handler before syncing.
				if (cdata.isValidData(1))
					return;
				L.d(TAG, "有效期超过，即将从服务器获取");
			}

			L.d(TAG, "http获取");
			SysApplication.getInstance().getCommonDB()
					.sync(_mHandler, activityForResultId, 4, SearchKeyword.class);

		} else {
			L.d(TAG, "内存获取");
			if (_mHandler != null) {
				_mHandler.obtainMessage(activityForResultId, dataList)
						.sendToTarget();
			}

		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(keyWordName);
		dest.writeString(displayName);
	}

}
