/*
 * Plain data holder for a friend's profile: identity, nickname, signature, location, friendship
 * type and counters, with a constructor that sets every field.
 */
package cn.melsarel.sns.entity.response;

public class FriendInfo {

	/**
	 * 客户端使用标记
	 */
	public int _userId = -1;
	/**
	 * Int fields start at -1, so a value never filled in reads as -1 rather than a valid-looking
	 * 0.
	 */
	public int userId = -1;
	public String nickName;
	public String sign;
	public int sex = -1;
	public int friendship = -1;
	public int friendType = -1;
	public String country;
	public String city;
	public String province;
	public int safflowerNum = -1;
	public int experience = -1;
	/**
	 * Boxed Long, so it can be null when no update time was set.
	 */
	public Long _updateTime;

	public FriendInfo() {

	}

	public FriendInfo(int _userId, int userId, String nickName, String sign,
			int sex, int friendship, int friendType, String country,
			String city, String province, int safflowerNum, int experience,
			Long _updateTime) {
		super();
		this._userId = _userId;
		this.userId = userId;
		this.nickName = nickName;
		this.sign = sign;
		this.sex = sex;
		this.friendship = friendship;
		this.friendType = friendType;
		this.country = country;
		this.city = city;
		this.province = province;
		this.safflowerNum = safflowerNum;
		this.experience = experience;
		this._updateTime = _updateTime;
	}

}
