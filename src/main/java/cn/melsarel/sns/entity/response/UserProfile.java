/*
 * Holds a user's profile as public fields mapped from JSON by JSONUtils. Its helpers parse the
 * baby list, which is kept as a raw string, and copy the profile into a FriendInfo.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友资料信息
 *
 */
public class UserProfile extends BaseData{
	public int userId; //'用户id'
	public String nickName; //'用户昵称'
	public String headImage; //'用户头像'
	public String birthDay; //'用户生日'
	public String mobile; //'用户手机号码'
	public String email;  //'邮箱'
	public String babylist; //'宝宝信息列表,数据类型：为JSONArray
	public int experience; //'经验值'
	public int growthLevel;//'成长级别'
	public int safflowerNum;//'用户获取的小红花数量'
	public String socialTitle;//'社交头衔'
	public int noteNum;//'用户日记数量'
	public int photoNum; //'用户照片数量'
	public int sex;//'性别'
	public Integer isFriend;//用户判断当前用户和被查询用户的关系
	public String signInfo;//宝宝说明
	public Double distance;//距离
	public int concernCount;//搜索结果的共同关注数

	/**
	 * Returns null when the reflective mapping throws; the error is only printed.
	 */
	public static UserProfile get(JSONObject jsonObject) {
		UserProfile date = null;
    	try {
			date = (UserProfile) JSONUtils.fromJsonToJava(jsonObject, UserProfile.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return date;
	}

	public List<BabyInfo> getBabyInfo() {
		ArrayList list = null;
		// Returns null, not an empty list, when babylist is blank or null. Otherwise the raw array
		// text is wrapped in a one-key object so JSONUtils can read it back as a JSONArray.
		if (!StringUtils.isBlankIncNull(babylist)) {
			JSONArray babylists = JSONUtils.getJSONArray("{babylist:" + babylist + "}", "babylist", null);
			list = BabyInfo.getDateList(babylists, BabyInfo.class);
		}
		return list;
	}

	public FriendInfo getFriendInfo() {
		 FriendInfo f = new FriendInfo();
		 f._userId = userId;
		 // _updateTime is stamped with the time of the copy, not with any time taken from the
		 // profile.
		 f._updateTime = System.currentTimeMillis();
		 f.userId = userId;
		 f.nickName = nickName;
		 f.experience = experience;
		 f.safflowerNum = safflowerNum;
		 f.sex = sex;
		 f.sign = signInfo;
		 return f;
	}
}
