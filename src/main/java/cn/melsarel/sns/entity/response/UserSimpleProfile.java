/*
 * Holds a user's id, nickname and avatar, mapped from JSON by JSONUtils. get returns null if that
 * mapping throws.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.json.JSONUtils;

import org.json.JSONObject;

/**
 * 好友摘要信息
 *
 */
public class UserSimpleProfile extends BaseData{
	public int userId; //'用户id'
	public String nickName; //'用户昵称'
	public String headImage; //'用户头像'
	public static UserSimpleProfile get(JSONObject jsonObject) {
		UserSimpleProfile date = null;
    	try {
			date = (UserSimpleProfile) JSONUtils.fromJsonToJava(jsonObject, UserSimpleProfile.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return date;
	}
}
