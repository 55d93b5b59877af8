/*
 * Holds a user's ranking, play and activity counts and score values, built from JSON by JSONUtils
 * reflection mapping.
 */
package cn.melsarel.sns.entity.vo;

import cn.melsarel.sns.util.json.JSONUtils;

import org.json.JSONObject;

public class ArtValueData {
	public double rank;	//'排名'
	public float playGameTime;	//'玩游戏总时长'
	public int playGameNum;	//'玩游戏总次数'
	public int participateActivityNum;	//'参加活动次数'
	public int organizeActivityNum;	//'组织活动次数'
	public double artValue;	//'智艺分'
	public double socialValue;	//'社交分'
	public double iqValue;	//'IQ分'
	public double eqValue;	//'EQ分'
	public double sportValue;	//'体能分'
	public static ArtValueData getData(JSONObject jsonObject) {
		ArtValueData date = null;
		// A null object returns null without calling the mapper. A mapping failure also yields
		// null after the trace is printed.
		if(jsonObject==null){
			return null;
		}
        try {
        	date = (ArtValueData) JSONUtils.fromJsonToJava(jsonObject, ArtValueData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
	
	
}
