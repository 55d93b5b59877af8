/*
 * Holds a game tutorial's summary and detail fields, mapped from JSON by JSONUtils and passed
 * between Android components as a Parcelable. The two list builders differ only in where each
 * element keeps the object: under a "gameTutorials" key or at the top level. Both drop entries
 * that fail to map. getCategory turns the category array into a short comma-joined label.
 */
package cn.melsarel.sns.entity.vo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏导购的数据
 * 
 */
public class GameTutorialsData implements Parcelable{
	public int id; //'游戏导购id'
	public String title;//游戏导购标题
	public String summarize;//游戏摘要
	public int minAge;
	public int maxAge;
	public String coverImage;
	public int coverImageWidth;//图片宽度(向上取整)
	public int converImageHeight;//图片高度(向上取整)
	public int favoriteNum; //收藏数
	public int talentId;//达人id
	public String talentNickName;//达人昵称
	public String talentHeadImage;
	public int gameTutorialType;//导购所属内容类型 0:游戏，1:消息，2:求游戏
	public int commentNum;//评论数
	public int shareNum;//分享数
	public int hasLike;//"用户是否已赞过,值为0表示没有赞过,值为1表示已经赞过
	public int visitNum;//浏览数
	public int _dataIndex;
	public long _updateTime;
	
	//游戏导购详情字段
	public long submitTime;     //提交时间
	public String pics;         //图片地址
	public int hasProps;        //是否存在物品
	public int relationPostNum; //关联的帖子数量
	public String province;
	public String city;
	public double latitude;
	public double longitude;
    public JSONArray ability;
    public JSONArray category;

	
	/**
	 * Logging date.pics throws when the mapper returns null. The catch prints it and null is
	 * returned, the same as for a mapping failure.
	 */
	public static GameTutorialsData getGameTutorialsData(JSONObject jsonObject) {
		GameTutorialsData date = null;
    	try {
			date = (GameTutorialsData) JSONUtils.fromJsonToJava(jsonObject, GameTutorialsData.class);
			L.d("", "1-->" + date.pics);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return date;
	}

	/**
	 * Joins categoryName values with commas and stops after index 4, so it gives at most five
	 * names: [{categoryName:"A"},{categoryName:"B"}] gives "A,B". An entry without the key is
	 * skipped but still counts toward the limit. Null or empty input gives an empty string.
	 */
	public static String getCategory(JSONArray category) {
		if(category == null || category.length() == 0){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<category.length();i++){
			try {
				String categoryName = category.getJSONObject(i).getString("categoryName");
				if(categoryName != null){
					sb.append(categoryName + ",");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(i>3){
				break;
			}
		}
		String res = sb.toString();
		// Only the single trailing comma left by the last append is removed.
		if(res.endsWith(",")){
			res = res.substring(0, res.length() -1);
		}
		return res;
	}

	public static List<GameTutorialsData> getGameTutorialsDataList(JSONArray json) {
		List<GameTutorialsData> list = new ArrayList<GameTutorialsData>();
		if(json != null && json.length() > 0){
			for(int i=0;i<json.length();i++){
				GameTutorialsData data;
				try {
					// Each element must wrap the tutorial under "gameTutorials". An element
					// without that key throws and is skipped.
					data = getGameTutorialsData(json.getJSONObject(i).getJSONObject("gameTutorials"));
					if(data != null){
						list.add(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	public static List<GameTutorialsData> getGameTutorialsDataList2(JSONArray json) {
		List<GameTutorialsData> list = new ArrayList<GameTutorialsData>();
		if(json != null && json.length() > 0){
			for(int i=0;i<json.length();i++){
				GameTutorialsData data;
				try {
					// Here the elements are the tutorial objects themselves, with no wrapper key.
					data = getGameTutorialsData(json.getJSONObject(i));
					if(data != null){
						list.add(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. A field added to one side must
	 * be added at the same position on the other, or every later value is read into the wrong
	 * field.
	 */
	public static final Parcelable.Creator<GameTutorialsData> CREATOR = new Parcelable.Creator<GameTutorialsData>() {
		public GameTutorialsData createFromParcel(Parcel in) {
			GameTutorialsData msg = new GameTutorialsData();
			msg.id = in.readInt();
			msg.title = in.readString();
			msg.summarize = in.readString();
			msg.minAge = in.readInt();
			msg.maxAge = in.readInt();
			msg.coverImage = in.readString();
			msg.coverImageWidth = in.readInt();
			msg.converImageHeight = in.readInt();
			msg.favoriteNum = in.readInt();
			msg.talentId = in.readInt();
			msg.talentNickName = in.readString();
			msg.talentHeadImage = in.readString();
			msg.gameTutorialType = in.readInt();
			msg.commentNum = in.readInt();
			msg.shareNum = in.readInt();
			msg.hasLike = in.readInt();
			msg.visitNum = in.readInt();
			msg._dataIndex = in.readInt();
			msg._updateTime = in.readLong();
			
			
			msg.submitTime = in.readLong();//提交时间
			msg.pics = in.readString();//图片地址
			msg.hasProps = in.readInt();//是否存在物品
			msg.relationPostNum = in.readInt();//关联的帖子数量
			msg.province = in.readString();
			msg.city = in.readString();
			msg.latitude = in.readDouble();
			msg.longitude = in.readDouble();
			return msg;
		}
		public GameTutorialsData[] newArray(int size) {
			return new GameTutorialsData[size];
		}
	};
	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * ability and category are not part of the parcel, so a copy rebuilt through CREATOR has them
	 * null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(summarize);
		dest.writeInt(minAge);
		dest.writeInt(maxAge);
		dest.writeString(coverImage);
		dest.writeInt(coverImageWidth);
		dest.writeInt(converImageHeight);
		dest.writeInt(favoriteNum);
		dest.writeInt(talentId);
		dest.writeString(talentNickName);
		dest.writeString(talentHeadImage);
		dest.writeInt(gameTutorialType);
		dest.writeInt(commentNum);
		dest.writeInt(shareNum);
		dest.writeInt(hasLike);
		dest.writeInt(visitNum);
		dest.writeInt(_dataIndex);
		dest.writeLong(_updateTime);
		
		dest.writeLong(submitTime);//提交时间
		dest.writeString(pics);//图片地址
		dest.writeInt(hasProps);//是否存在物品
		dest.writeInt(relationPostNum);//关联的帖子数量
		dest.writeString(province);
		dest.writeString(city);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
}
