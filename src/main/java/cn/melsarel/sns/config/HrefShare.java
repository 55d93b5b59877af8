/*
 * Builds public share links on a fixed root host, plus a WeChat OAuth authorize URL. Each link
 * converts real numeric IDs with Constant.getShareIdByRealId before putting them in the path. Most
 * links also insert the current user's share ID as a path segment when someone is logged in.
 */
package cn.melsarel.sns.config;

import cn.melsarel.sns.SysApplication;

import java.net.URLEncoder;

public class HrefShare {
	
	/**
	 * The root has no trailing slash, so every builder begins its path with "/".
	 */
	private final static String rootSharePath="http://m.share-host.example";
	
	public static String getWxOauthUrl(String url){
		// The redirect URL is percent-encoded, so its own "?", "&" and "=" become part of the
		// redirect_uri value instead of splitting the outer query.
		return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WX_APP_ID&redirect_uri="+URLEncoder.encode(url)+"&response_type=code&scope=snsapi_base&state=wcpwx#wechat_redirect";
	}
	
	
	private static String getShareUserId() {
		int myUserId = SysApplication.getInstance().getMyUserId();
		// With user ID 0 or less, the segment is empty. A game link then reads root +
		// "/play/detail/" + gameShareId + ".htm". A logged-in user adds userShareId + "/" before
		// the game part.
		return  myUserId > 0? Constant.getShareIdByRealId(myUserId) + "/":"";
	}
	/**
	 * 游戏分享链接
	 * @param gameId
	 */
	public static String getShareForGame(int gameId){
		return rootSharePath+"/play/detail/"+getShareUserId()+Constant.getShareIdByRealId(gameId)+".htm";
	}
	/**
	 * 专家游戏分享链接
	 * @param gameId
	 */
	public static String getShareForSpecialGame(int gameId){
		return rootSharePath+"/play/"+getShareUserId()+Constant.getShareIdByRealId(gameId)+".htm";
	}
	/**
	 * 专家玩具分享链接
	 * @param toyId
	 */
	public static String getShareForSpecialToy(int toyId){
		return rootSharePath+"/toy/"+getShareUserId()+Constant.getShareIdByRealId(toyId)+".htm";
	}
	/**
	 * 活动
	 * @param activityId
	 */
	public static String getShareForActivity(int activityId){
		return rootSharePath+"/activity/detail/"+getShareUserId()+Constant.getShareIdByRealId(activityId)+".htm";
	}
	/**
	 * 日记帖子链接
	 * @param currentId
	 */
	public static String getShareUrl(int currentId){
		return rootSharePath+"/diary/detail/"+getShareUserId()+Constant.getShareIdByRealId(currentId)+".htm";
	}
	/**
	 * 宝宝主页
	 * @param babyId
	 */
	public static String getShareForPlan(int babyId){
		// Unlike the other builders, the baby plan link never includes the current user's segment.
		return rootSharePath+"/baby/"+Constant.getShareIdByRealId(babyId)+"/plan.htm";
	}
	
	
}
