/*
 * Models one game entry in a list, with its type, age range, description, image size, and like and
 * comment counts. It also formats the submit time and the tag string for display.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.time.TimeUtils;

public class GameListData {
	public int id;
	public String title;
	public String tag;
	public int gameType;
	public int categoryType;
	public String picIcon;
	public String pic;
	public int minAge;
	public int maxAge;
	public String content;
	public String preConditions;
	public String comeFrom;
	public int imageWidth;
	public int imageHeight;
	public int hasLike;
	public int likeNum;
	public int commentCount;
	public long submitTime;
	public long _updateTime;
	public long _dataIndex;
	
	
	
	
	/**
	 * Parameter order differs from field order in places: pic comes before picIcon, maxAge before
	 * minAge, and _dataIndex before _updateTime. Callers must follow this order.
	 */
	public GameListData(int id, String title, String tag, int gameType,
			int categoryType, String pic, String picIcon, int maxAge,
			int minAge, String content, String preConditions, String comeFrom,
			int imageWidth, int imageHeight, int hasLike, int likeNum,
			int commentCount, long submitTime, 
			long _dataIndex,long _updateTime) {
		super();
		this.id = id;
		this.title = title;
		this.tag = tag;
		this.gameType = gameType;
		this.categoryType = categoryType;
		this.pic = pic;
		this.picIcon = picIcon;
		this.maxAge = maxAge;
		this.minAge = minAge;
		this.content = content;
		this.preConditions = preConditions;
		this.comeFrom = comeFrom;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.hasLike = hasLike;
		this.likeNum = likeNum;
		this.commentCount = commentCount;
		this.submitTime = submitTime;
		this._dataIndex = _dataIndex;
		this._updateTime = _updateTime;
	}
	
	
	public GameListData() {
		super();
	}


	public String getSubmitTime(){
		String ret = "";
		// Non-positive timestamps give an empty string.
		if(submitTime<=0) return ret;
		ret = TimeUtils.getTime(submitTime, TimeUtils.DATE_FORMAT_DATE2);
		return ret;
	}


	/**
	 * Strips at most one leading and one trailing comma and stores the result back in tag. For
	 * example, ",a,b," becomes "a,b" and ",," becomes "". A null tag is returned unchanged.
	 */
	public String getTag() {
		if (this.tag == null)
			return this.tag;
		if (this.tag.startsWith(","))
			this.tag = this.tag.substring(1);
		if (this.tag.endsWith(","))
			this.tag = this.tag.substring(0, this.tag.length() - 1);
		return this.tag;
	}
	
	
	
	
}
