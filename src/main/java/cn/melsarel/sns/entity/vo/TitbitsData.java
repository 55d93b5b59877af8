/*
 * Plain holder for one activity sidelight post: its note, time, place, weather and attachment
 * details, with the picture list as a JSONArray and the poster's nickname.
 */
package cn.melsarel.sns.entity.vo;

import org.json.JSONArray;

public class TitbitsData {
	
	public int sidelightsId;
	public String note;
	public long submitTime;
	public String address;
	public String weather;
	public int attachmentType;
	public int activityId;
	public int userId;
	public int status;
	//图片的宽高，视频封面图链接
	public int imageWidth;
	public int imageHeight;
	public String defaultImg;
	public JSONArray pics;
	public String ext;
	//用户昵称
	public String userNick;
	
	 public double latitude ; // 地址的经纬度;
	 public double longitude;
	
	public int  _dataIndex;// 数据索引
	public long _updateTime;
}
