/*
 * Friend relation record for the logged-in user. It is listed in CommonViewGroup through its
 * friend's user id. get(JSONArray) turns each array element into an instance by calling the
 * two-argument get inherited from BaseData.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.view.viewgroup.CommonViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 好友model
 */
public class MyFriendInfo extends BaseData implements CommonViewGroup.IdentifyId {

	public int    _userId; //当前登录用户
	public int    friendUserId; //好友用户ID
	public String friendNickname; //好友昵称
	public String headImgUrl; //好友头像url
	public int    friendType; //关系类型
	public Long   _updatetime; //更新时间
	public long   _dataIndex; //List 实例ID

	public MyFriendInfo(int userId, int friendUserId, String friendNickname, String headImgUrl, int friendType, long updatetime, int dataIndex) {
		super();
		this._userId = userId;
		this.friendUserId = friendUserId;
		this.friendNickname = friendNickname;
		this.headImgUrl = headImgUrl;
		this.friendType = friendType;
		// The primitive updatetime is boxed into the Long field, so instances built with this
		// constructor never hold null there.
		this._updatetime = updatetime;
		// The int dataIndex is widened to the long field.
		this._dataIndex = dataIndex;
	}

	public MyFriendInfo() {
		super();
	}

	/**
	 * Identity is friendUserId, not _userId, so every row for the same friend reports the same id.
	 */
	@Override
	public int getIdentifyId() {

		return this.friendUserId;

	}

	public static List<MyFriendInfo> get(JSONArray json) {

		List<MyFriendInfo> list = new ArrayList<MyFriendInfo>();

		// A null or empty array gives an empty list, never null.
		if (json != null && json.length() > 0) {

			for (int i = 0; i < json.length(); i++) {

				try {

					list.add(get(json.getJSONObject(i), MyFriendInfo.class));

				} catch (JSONException e) {

					// Only the failing element is dropped; the loop goes on with the next index.
					e.printStackTrace();
				}
			}

			return list;
		}

		return list;
	}

}
