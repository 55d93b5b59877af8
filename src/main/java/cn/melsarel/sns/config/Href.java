/*
 * Builds the request addresses the app uses: each static method concatenates rootPath or
 * imgRootPath with a service path and query parameters. Many of them splice in the session token
 * through getAccessTokenSQL. The token lives in the shared static field access_token.
 * getAccessToken and getAccessTokenSQL load it from SysApplication's storageManage whenever it is
 * null, and setAccessToken replaces it, so a new token reaches only URLs built after it is stored.
 * Paging builders fall back to pageSizeDefault, and optional filters are appended only when
 * present or positive. The remaining fields hold local asset pages, and two methods return
 * external WeChat OAuth endpoints.
 */
package cn.melsarel.sns.config;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.MD5;
import cn.melsarel.sns.util.string.StringUtils;

public class Href{

 	/**
 	 * Base for service requests; every path below is appended to it by plain string concatenation,
 	 * so a change here moves every generated request.
 	 */
 	public static final String rootPath = "http://m.kidsplay.example/";
	/**
	 * Base for image addresses built by getHeadImg, getBackgroundImg and the getImg variants; it
	 * currently holds the same value as rootPath, but the two can be changed independently.
	 */
	public static final String imgRootPath = "http://m.kidsplay.example/";
	
	
    /**
     * Page size shared by getAttention, getAttentionV2, the getZone variants, getGameList, both
     * getMessagePrivate overloads and getWeekendList's callers; changing it changes how many items
     * each of those pages asks for.
     */
    public static final int pageSizeDefault = 20;
    
    /**
     * 动态page
     **/
    public static final String attention = "file:///android_asset/www/sns/attention.html"; 	//关注
    public static final String find = "file:///android_asset/www/sns/find.html";			//发现
    
    /**
     * 动态Explore
     **/
    public static final String index = "file:///android_asset/www/mls2/selected.html";			//首页
    
    
    /**
     * Cached session token shared by every builder; null means "not loaded yet", and the getters
     * then read it from storage again.
     */
    public static String access_token = null;
    public static String encoding = "utf-8";

    /**
     * Lazy load: the first call with a null cache asks SysApplication's storageManage; later calls
     * return the cached value. If storage also has no token, the cache stays null and the next
     * call tries again.
     */
    public static String getAccessToken(){
	if (access_token == null){
	    access_token = SysApplication.getInstance().storageManage.getAccessToken();
	}
	return access_token;
    }

    /**
     * Replacing the token affects only URLs built after this call; passing null forces the next
     * getter call to reload from storage.
     */
    public static void setAccessToken(String access_token){
	Href.access_token = access_token;
    }

    /**
     * Returns the token as a ready-made query fragment that starts with "&", or an empty string
     * when no token is stored. Example: token "T" gives "&access_token=T", so getCommentUrl() ends
     * in "comment?&access_token=T".
     */
    public static String getAccessTokenSQL(){
	if (access_token == null){
	    access_token = SysApplication.getInstance().storageManage.getAccessToken();
	}
	return access_token != null ? "&access_token=" + access_token : "";
    }

    /**
     * Fixed platform parameter; like getAccessTokenSQL it begins with "&" so it can be appended
     * after other parameters, as syncUbLocation does.
     */
    public static String getPlatform(){
	return "&appid=1001";
    }

    /**
     * Non-positive ids yield null rather than a URL, so image loaders calling this must handle a
     * null address.
     */
    public static String getHeadImg(int uid){
	return uid <= 0 ? null : imgRootPath + "/m/user/getheadimg?uid=" + uid;
    }

    public static String getBackgroundImg(int uid){
	return uid <= 0 ? null : imgRootPath + "/m/user/getspacebackground?uid=" + uid;
    }

    /**
     * A blank path, as judged by StringUtils.isBlank, yields null. Otherwise the size suffix is
     * appended directly to the stored path, for example "a/b.jpg" becomes imgRootPath +
     * "a/b.jpg_w100".
     */
    public static String getImg100(String subp){
	return StringUtils.isBlank(subp) ? null : imgRootPath + subp + "_w100";
    }

    public static String getImg200(String subp){
	return StringUtils.isBlank(subp) ? null : imgRootPath + subp + "_w200";
    }

    /**
     * Same blank-to-null rule as getImg100, but the path is used unchanged, with no size suffix.
     */
    public static String getImg(String subp){
	return StringUtils.isBlank(subp) ? null : imgRootPath + subp;
    }
    
    /**
     * 登录地址（参数未使用）
     */
    public static String getLogin(String subp){
	return rootPath + "/m/login";
    }
    
    /**
     * 微动分享
     */
    public static String getUpdateShared(){
    	return rootPath + "m/l/post/updateShare";
    }
    

    /**
     * 获取微动关注列表
     */
    public static String getAttention(int curPage){
	// Example: getAttention(2) with token "T" produces rootPath +
	// "/m/l/feed/friend?&access_token=T&pageSize=20&pageNumber=2". Without a token the fragment is
	// empty and the query starts with "&pageSize".
	return rootPath + "/m/l/feed/friend?" + getAccessTokenSQL() + "&pageSize=" + pageSizeDefault + "&pageNumber=" + curPage;
    }
    
    /**
     * 获取微动关注列表(加入推荐微动)
     */
    public static String getAttentionV2(int curPage){
	// Same parameters as getAttention; only the service path differs, which selects the feed that
	// includes recommended posts.
	return rootPath + "/m/l/feed/v2/friend?" + getAccessTokenSQL() + "&pageSize=" + pageSizeDefault + "&pageNumber=" + curPage;
    }

    /**
     * 获取空间微动
     */
    public static String getZone(int curPage, int friendId){
    	// friendId picks whose space is listed; paging uses pageSizeDefault and the caller's page
    	// number.
    	return rootPath + "/m/post/public_list?" + getAccessTokenSQL() + "&friendId=" + friendId + "&pageSize=" + pageSizeDefault + "&pageNumber=" + curPage;
    }
    
    /**
     * 获取空间微动V2
     */
    public static String getZoneV2(int curPage, int friendId){
    	return rootPath + "/m/post/v2/public_list?" + getAccessTokenSQL() + "&friendId=" + friendId + "&pageSize=" + pageSizeDefault + "&pageNumber=" + curPage;
    }

    /**
     * 获取微动列表
     */
    public static String getZoneV2(int curPage){
	// Overload without friendId that targets the general post list rather than one user's public
	// list.
	return rootPath + "m/l/post/v2/list?" + getAccessTokenSQL() + "&pageSize=" + pageSizeDefault + "&pageNumber=" + curPage;
    }
    
    /**
     * 获取评论时地址
     */
    public static String getCommentUrl(){
	return rootPath + "/m/l/post/comment?" + getAccessTokenSQL();
    }
    
    /**
     * 获取删除评论地址
     * @param commentId
     */
    public static String getCommentDelete(int commentId){
   	 // The comment id travels in the query string, so the request itself needs no body to identify
   	 // the comment.
   	 return rootPath + "/m/l/post/comment/delete?" + getAccessTokenSQL() + "&commentId=" +commentId;
   }

    /**
     * 获取发帖时的地址
     * attachmentType:0,文字;1,截图;2,照片;3,视频;4,链接;5,相册;shareType:0(默认自己),1(指点),2(私信)
     */
    public static String getPostUrl(int attachmentType, int shareType){
    	// The two codes are passed through unchecked; their meanings are listed in the comment
    	// above, and values outside those ranges are sent as given.
    	return rootPath + "/m/l/post/new?" + getAccessTokenSQL() + "&attachmentType=" + attachmentType+ "&shareType=" + shareType;
    }

    /**
     * 获取发帖时的地址
     * attachmentType:0,文字;1,截图;2,照片;3,视频;4,链接;5,相册;shareType:0(默认自己),1(指点),2(私信)
     */
    public static String getPostNewUrl(int attachmentType, int shareType){
    	// Identical parameters to getPostUrl but routed to the v2 creation path.
    	return rootPath + "/m/l/post/v2/new?" + getAccessTokenSQL() + "&attachmentType=" + attachmentType+ "&shareType=" + shareType;
    }
    
    /**
     * 删除微动地址
     */
    public static String DeletePostUrl(){
   	 // Carries only the token; which post to delete must be supplied by the caller in the request
   	 // itself.
   	 return rootPath + "/m/l/post/delete?" + getAccessTokenSQL();
   }

    public static String getLikeUrl(){
	return rootPath + "/m/l/post/like?" + getAccessTokenSQL();
    }

    public static String getCancleLikeUrl(){
	return rootPath + "/m/l/post/cancellike?" + getAccessTokenSQL();
    }

    public static String getFamilyGame(){
	return rootPath + "/m/game/familygame/v2/load?" + getAccessTokenSQL();
    }

    // ---------------------------------------------------------------
     /**
     * 获取游戏列表
     * @param curPage
     * @param pageSize
     * @param orderBy
     */
    public static String getFamilyGameList(int curPage,int pageSize,int orderBy){
	// Unlike most list builders this one adds no token and takes its page size from the caller;
	// the trailing "&" lets a caller append more parameters directly.
	return rootPath + "m/game/familygame/show?" + "pageSize=" + pageSize + "&pageNumber=" + curPage + "&orderBy=" + orderBy + "&";
    }

    public static String getGameDetail(int gameId){
	return rootPath + "/m/game/load?" + getAccessTokenSQL() + "&gameId=" + gameId;
    }

    public static String getGameList(boolean getAllAge, int gameType, int pageNumber){
	// getAllAge true sends queryAll=0 and false sends queryAll=1; orderBy is fixed at 0 and the
	// page size is pageSizeDefault.
	return rootPath + "/m/game/list?" + (getAllAge ? "&queryAll=0&" : "&queryAll=1&") + getAccessTokenSQL() + "&pageSize=" + Href.pageSizeDefault + "&orderBy=0" + "&gameType=" + gameType + "&pageNumber="
		+ pageNumber;
    }

    /**
     * 获取游戏的相关游戏
     * @param gameId
     * @param top
     */
    public static String getGameRelation(int gameId ,int top){
    	// Sent without a token; top is the caller's limit on how many related games are asked for.
    	return rootPath+"/m/game/relation_show?top=" + top+ "&gameId=" + gameId   ;
    	
    }

    public static String getGameCollect(int gameId){
	return rootPath + "/m/l/game/like?" + getAccessTokenSQL() + "&gameId=" + gameId;
    }

    public static String getDeleteCollotion(){
	return rootPath + "/m/l/favorite/delete?" + getAccessTokenSQL();
    }

    public static String getFriendFeed(int gotoPage){
	// Same feed path as getAttention but with the page size written as the literal 20, so it does
	// not follow changes to pageSizeDefault.
	return rootPath + "/m/l/feed/friend?pageSize=20&" + getAccessTokenSQL() + "&pageNumber=" + gotoPage;
    }

    public static String getAlterHeadImg(){
    	return rootPath + "/m/l/user/update_headimg?" + getAccessTokenSQL();
    }

    public static String getAlterBackgroud(){
	return rootPath + "/m/l/user/update_space_background?" + getAccessTokenSQL();
    }

    public static String getAlterProfile(){
	return rootPath + "/m/l/user/update_profile?" + getAccessTokenSQL();
    }

    public static String getProfile(){
	return rootPath + "/m/l/user/detail?" + getAccessTokenSQL();
    }

    // ---------------------------------------------------------------
     /**
     * 获取修改宝贝含头像的地址
     */
    public static String getAlterBabyWithHeadImg(){
	// Baby edit, baby-with-image and creation-with-image paths carry no token, so the caller has
	// to supply authentication with the request.
	return rootPath + "/m/l/baby/modify_with_headimg";
    }

    public static String getAlterBaby(){
    	
	return rootPath + "/m/l/baby/modify";
    }

    public static String getAddBabyWithHeadImg(){
	return rootPath + "/m/l/baby/new_with_headimg";
    }

    public static String getAddBaby(){
	// Unlike the two image variants, plain creation and deletion append the token here.
	return rootPath + "/m/l/baby/new?" + getAccessTokenSQL();
    }

    public static String getDeleteBaby(){
	return rootPath + "/m/l/baby/delete?" + getAccessTokenSQL();
    }

    public static String getFriend(int pageNumber, int pageSize){
	// Page number and page size both come from the caller instead of pageSizeDefault.
	return rootPath + "/m/l/friend/list?" + getAccessTokenSQL() + "&pageNumber=" + pageNumber + "&pageSize=" + pageSize;
    }

    public static String getFriendQuery(){
	return rootPath + "/m/l/friend/query?" + getAccessTokenSQL();
    }

    public static String getFriendNear(){
	// getFriendNear and getNearbyFriend build the same address; either can be used.
	return rootPath + "/m/l/discover/nearby?" + getAccessTokenSQL();
    }

    public static String getFriendInfo(int friendId){
	// Uses the /m/ path rather than /m/l/, but still appends the token when one is stored.
	return rootPath + "/m/friend/friendship?" + getAccessTokenSQL() + "&friendId=" + friendId;
    }

    public static String getNearbyFriend(){
	return rootPath + "/m/l/discover/nearby?" + getAccessTokenSQL();
    }

    // ---------------------------------------------------------------
       /** 登录地址**/
    public static String getLogin(){
	return rootPath + "/m/login";
    }

    public static String getRegister(){
	return rootPath + "/m/register";
    }

    public static String getFavorite(int curPage){
	// Favourites are always paged by 20, independent of pageSizeDefault.
	return rootPath + "/m/l/favorite/list?" + getAccessTokenSQL() + "&pageSize=20&pageNumber=" + curPage;
    }

    public static String getMessage(int curPage, int pageSize){
	return rootPath + "/m/l/message/list?" + getAccessTokenSQL() + "&pageSize=" + pageSize + "&pageNumber=" + curPage;
    }
    /**
     * 根据指定type，获取message列表
     * @param addTime
     * @param pageSize
     * @param noticeTypes
     * @return
     */
    public static String  getMessageByaddTime(Long addTime,int pageSize,int... noticeTypes){
    	
    	// Each notice type becomes its own repeated "noticeTypes[]" parameter. Example: types 3
    	// and 5 give "&noticeTypes[]=3&noticeTypes[]=5". A null or empty array adds nothing.
    	StringBuffer noticeTypesSql=new StringBuffer();
    	for (int i = 0;noticeTypes!=null&&i < noticeTypes.length; i++) {
    		noticeTypesSql.append("&noticeTypes[]="+noticeTypes[i]);
		}
    	// No page number is sent; submitTime anchors the list instead. A null addTime is
    	// concatenated as the text "null", so callers should pass a real time.
    	return rootPath + "/m/l/message/list?" + getAccessTokenSQL() + "&pageSize=" + pageSize  + "&submitTime=" + addTime+ "&"+ noticeTypesSql.toString();
    }
    /**
     * 按页获取私信列表
     * 
     * @param curPage
     * @return
     */
    public static String getMessagePrivate(int curPage, int friendId){
	// msgType=1 restricts the list to private messages with the given friend; paging uses
	// pageSizeDefault.
	return rootPath + "/m/l/message/list?" + getAccessTokenSQL() + "&friendId=" + friendId + "&msgType=1&pageSize=" + pageSizeDefault + "&pageNumber=" + curPage;
    }
    
    /**
     * 获取私信列表，可按提交时间和类型过滤
     * @param friendId
     * @return
     */
    public static String getMessagePrivate(int friendId, Long submitTime,  Integer type){
    	// Optional filters are collected first and appended after the fixed parameters, so omitted
    	// values leave no empty parameter behind.
    	StringBuffer sb = new StringBuffer();
    	// Null, zero and negative times are all treated as "no time filter".
    	if (submitTime != null && submitTime > 0) {
    		sb.append("&submitTime=" + submitTime);
    	}
    	// Likewise, only a positive type is sent.
    	if (type != null && type > 0) {
    		sb.append("&type=" + type);
    	}
    	// This overload always requests page 1 and relies on submitTime to move through older
    	// messages.
    	return rootPath + "/m/l/message/list?" + getAccessTokenSQL() + "&friendId=" + friendId + "&msgType=1&pageSize=" + pageSizeDefault + "&pageNumber=" + 1 + sb.toString();
        }


    public static String getMessageDelete(int msgId){
	return rootPath + "/m/l/message/delete?" + getAccessTokenSQL() + "&msgId=" + msgId;
    }

    // ---------------------------------------------------------

    public static String getFriendApply(int friendId){
	// The friend-relationship builders differ only in path; each sends the token and the target
	// friendId.
	return rootPath + "/m/l/friend/apply?" + getAccessTokenSQL() + "&friendId=" + friendId;
    }

    public static String getFriendAccept(int friendId){
	return rootPath + "/m/l/friend/accept_apply?" + getAccessTokenSQL() + "&friendId=" + friendId;
    }

    public static String getFriendDelete(int friendId){
	return rootPath + "/m/l/friend/delete?" + getAccessTokenSQL() + "&friendId=" + friendId;
    }

    public static String getFriendPrivateApply(int friendId){
	return rootPath + "/m/l/friend/private_apply?" + getAccessTokenSQL() + "&friendId=" + friendId;
    }

    public static String getFriendPrivateAccept(int friendId){
	return rootPath + "/m/l/friend/accept_private_apply?" + getAccessTokenSQL() + "&friendId=" + friendId;
    }

    // ---------------------------------------------------------

    public static String getMessageChat(int toUserId){
	// The recipient id is in the query string; the message content is left for the request body
	// built by the caller.
	return rootPath + "/m/l/message/send?" + getAccessTokenSQL() + "&toUserId=" + toUserId;
    }

    // ---------------------------------------------------------

    /**
     * 获取商品列表地址，（注：页码从0开始）
     * @return
     */
    public static String getProduct(int curPage, int orderBy, Integer productCategoryId, Boolean queryAll, Boolean hasContent,Integer forAgesMin,Integer forAgesMax){
	// orderBy is always sent and starts the filter fragment; each later filter is added only when
	// given.
	StringBuffer sb = new StringBuffer("&orderBy=" + orderBy);
	// Null and non-positive category ids both mean "all categories".
	if (productCategoryId != null && productCategoryId > 0)
	    sb.append("&productCategoryId=" + productCategoryId);
	// Boolean filters are sent as 1 or 0; null leaves the filter out entirely, which is different
	// from sending 0.
	if (queryAll != null)
	    sb.append("&queryAll=" + (queryAll == true ? 1 : 0));
	if (hasContent != null)
	    sb.append("&hasContent=" + (hasContent == true ? 1 : 0));
	// Age bounds accept 0 as a real value, and only null or negative bounds are omitted.
	if (forAgesMin != null && forAgesMin >= 0)
		sb.append("&forAgesMin=" + forAgesMin);
	if (forAgesMax != null && forAgesMax >= 0)
		sb.append("&forAgesMax=" + forAgesMax);

	// Callers count pages from 0 but the server expects pages from 1, hence curPage + 1. Example:
	// curPage 0 requests pageNumber=1. Products use a fixed page size of 12.
	return rootPath + "/m/product/list?" + getAccessTokenSQL() + "&pageSize=" + 12 + "&pageNumber=" + (curPage + 1)+sb.toString();
    }

    
    /**
     * 获取商品关联列表
     * @return
     */
    public static String getRelatedProduct(int gameTutorialsId,int orderBy){
	// Related products always fetch the first page of 20; no caller parameter can change either
	// value.
	int pageNumber = 1;
	int pageSize = 20;
	return rootPath + "/m/gametutorials/relation_product?" + getAccessTokenSQL() + "&gameTutorialsId=" + gameTutorialsId + "&orderBy=" + orderBy + "&pageSize=" + pageSize
		+ "&pageNumber=" + pageNumber;
    }
   /**
     * 根据商品ID获取商品
     * @param productId
     * @return
     */
    public static String getProductDetail(int productId){
	return rootPath + "/m/product/load?" + getAccessTokenSQL() + "&productId=" + productId;
    }
    /**
     * 获取商品相关商品
     * @param productId 当前商品ID ,orderBy表示推荐顺序
     * @return
     */
    public static String getProductRelation(int productId,int orderBy,int pageSize){
	 // Always page 1; pageSize and orderBy come from the caller.
	 return rootPath + "/m/product/list?" + getAccessTokenSQL() + "&productId=" + productId + "&pageNumber=" + 1 + "&pageSize=" +pageSize+ "&orderBy=" +orderBy ;
    }
    /**
     * 商品推荐
     * @param productId
     * @return
     */
    public static String getProduct(int productId){
	// Despite sharing its name with the list builder, this one-argument overload returns the like
	// address for one product.
	return rootPath + "/m/l/product/like?" + getAccessTokenSQL() + "&productId=" + productId;
    }
    /**
     * 取消商品推荐
     * @param productId
     */
    public static String getProductUnLike(int productId){
    	return rootPath + "/m/l/product/unlike?" + getAccessTokenSQL() + "&productId=" + productId;
    }

    /**
     * 获取验证码地址
     */
    public static String getIdentifyingCode(){
	// These two captcha builders write the appid parameter inline with "?" instead of calling
	// getPlatform, because it is the first parameter in the query.
	return rootPath + "/m/captcha/send" + "?appid=1001";
    }

    public static String IdentifyingCode(){
    	return rootPath + "/m/captcha/verify?appid=1001";
        }
    
    public static String getGameShareUrl(int postId){
		// Math.random() is in [0,1), so the value is in [100,999] and always has three digits.
		int random= (int) (Math.random()*900)+100;//[100,1000)
		// Hashes the text "kidsplay" plus postId plus the random number, then keeps characters 16
		// to 31 of the result. Example: postId 78 and random 345 hash "kidsplay78345".
		String code =MD5.MD5Encode("kidsplay" + postId + random).substring(16, 32);
		// The last path segment is the three-digit random, then postId, then the hash slice; for
		// the example above it starts "34578". The fixed width of the random part is what keeps
		// the number boundary recoverable.
		String path = "http://m.kidsplay.example/w/game/info/" +random+postId+code;
		L.e("cccc", "postId:"+postId);
		return path;

	}
    
    /**
     * 获取儿童成长特点
     * @param age
     */
    public static String getBabyGrowthCharacters(int... age){
    	// Each age becomes a repeated "&age=" parameter; with ages 1 and 2 the tail is
    	// "&&age=1&age=2" because an extra "&" is placed before the fragment. No ages gives a
    	// trailing "&".
    	String s="";
    	for (int i = 0;age!=null&&i < age.length; i++) {
    		s+="&age="+age[i];
		}
    	
    	return rootPath+"/m/baby/growth_characters?"+getAccessTokenSQL()+"&"+s;
    	
    }

    public static String getBanner(int position){
	// Banner lookups send no token; position or top is the only parameter.
	return rootPath + "/m/banner/load?position=" + position;
    }
    public static String getBanner_V2(int top){
	return rootPath + "/m/banner/v2/index?top=" + top;
    }
    
    /**
     * 微信登录
     * @return
     */
    public static String getWXloginToken(){
    	// These two return external WeChat OAuth endpoints ending in "?", so the caller appends
    	// the OAuth parameters itself.
    	return "https://api.weixin.qq.com/sns/oauth2/access_token?";
    }
    public static String getWXloginInfo(){
    	return "https://api.weixin.qq.com/sns/userinfo?";
    }
    
    
    /**
     * 微动评论带图
     */
    public static String getCommentV2(){
    	// Calls getAccessToken directly and writes its own "access_token=" key, so a missing token
    	// is concatenated as the text "null" rather than omitted as in getAccessTokenSQL.
    	return rootPath + "m/l/post/v2/comment?access_token=" + getAccessToken();
    }
    
    /**
     * 首页
     * 玩家活动
     */
    public static String getPlayList(){
    	// The activity builders from here on return bare paths; filters, ids and any token are
    	// supplied by the caller with the request.
    	return rootPath + "m/play_actitvites/list";
    }
    
    /**
     * 我的活动
     */
    public static String getMyOrganizeList(){
    	return rootPath + "m/l/play_actitvites/mylist";
    }
    
    /**
     * 附近组织活动
     */
    public static String getNearbyOrganizeList(){
    	return rootPath + "m/play_actitvites/public_list";
    }
    
    /**
     * 组织活动详情
     */
    public static String getOrganizeDetial(){
    	return rootPath + "m/play_actitvites/load";
    }
    /**
     * 取消组织活动
     */
    public static String getCancleOrganize(){
    	return rootPath + "m/l/play_actitvites/cancel";
    }
    
    /**
     * 修改组织活动状态
     */
    public static String getModifyOrganize(){
    	return rootPath + "m/l/play_actitvites/modify";
    }
    
    /**
     * 参加组织活动
     */
    public static String getTakeIn(){
    	return rootPath + "m/l/play_actitvites/participator";
    }
    
    /**
     * 组织活动
     */
    public static String getPublish(){
    	// getPublish and getPublishWithoutNoPic differ only in path, which selects whether the
    	// activity comes with an image.
    	return  rootPath + "m/l/play_actitvites/new";
    }
    /**
       * 组织活动 无配图
     * */
    public static String getPublishWithoutNoPic(){
    	return  rootPath + "m/l/play_actitvites/simple_new";
    }
    

    /**
     * 一键发起活动
     */
    public static String getQuickPublish(){
    	return  rootPath + "m/l/play_actitvites/quick";
    }
    
    /**
     *活动模板列表
     */
    public static String getTemplateSimple(){
    	return  rootPath + "m/play_actitvites/template/simple";
    }
    /**
     *活动模板详情
     */
    public static String getTemplateDetial(){
    	return  rootPath + "m/play_actitvites/template/detail";
    }
    
    /**
     * 获取宝贝印象
     * @return
     */
    public static String getImpressionAll(int pageSize,int pageNumber,int type){
    	// Sent without a token; type, page size and page number are passed through unchecked.
    	return rootPath + "m/baby/impression/all?" + "pageSize=" + pageSize + "&pageNumber=" + pageNumber + "&type=" + type;
    }

    
    /**
     * 给宝贝添加印象
     */
    public static String getAddImpress(int babyId,int... arg){
    	// Each tag id is appended as a repeated "tagId[]" parameter right after babyId. Example:
    	// babyId 4 and tags 7 and 9 give "&babyId=4&tagId[]=7&tagId[]=9".
    	StringBuffer s=new StringBuffer();
    	for (int i = 0;arg!=null&&i < arg.length; i++) {
    		s.append("&tagId[]="+arg[i]);
		}
    	
    	return rootPath + "m/l/baby/impression/pin?" + getAccessTokenSQL()+ "&babyId="+babyId +s;
    	
    }
    
    /**
     * 获取宝贝列表
     */
    public static String getBabyList(){
    	return rootPath + "m/l/baby/list_with_impression";
    }
    
    /**
     * 参加活动时，获取宝贝列表
     * 
     */
    public static String getTakeInBabyList(){
    	return rootPath + "m/play_actitvites/baby/list";
    }
    
    /**
     * 获取宝贝发展属性
     */
    public static String getBabyPlanAttr(){
    	return rootPath + "m/l/user/game/attr";
    }
    
    /**
     * 获取达人详情
     * @return
     */
    public static String getTalentDetail(int talentId){
    	// The trailing "&" lets callers append more parameters straight onto the returned string;
    	// the same pattern is used by getTalentFans and several game builders below.
    	return rootPath+"m/talent/load?"+getAccessTokenSQL()+"&talentId="+talentId+"&";
 
    }
    /**
     * 获取达人列表
     * @return
     */
    public static String getTalentList(){
    	return rootPath+"m/l/talent/follow_list";
    }
    /**
     * 获取某个达人对应的粉丝
     * @return
     */
    public static String getTalentFans(int talentId,int pageSize ,int pageNumber){
    	return rootPath+"/m/talent/fans?"+getAccessTokenSQL()+"&talentId="+talentId+"&pageSize="+pageSize+"&pageNumber="+pageNumber+"&";
    }
    
    /**
     * 获取用户分组列表
     * @return
     */
    public static String getGroupList(){
    	// getGroupList and getGroupMem return the same path, so both reach the same group list
    	// service.
    	return rootPath+"m/l/user/group/list";
    }
    
    /**
     * 获取特定用户组成员
     * @return
     */
    public static String getGroupDetial(){
    	return rootPath+"m/l/user/group/members/list";
    }
    
    /**
     * 新增用户组
     * @return
     */
    public static String getAddGroup(){
    	return rootPath+"m/l/user/group/new";
    }
    
    /**
     * 删除用户组
     * @return
     */
    public static String getDeleteGroup(){
    	return rootPath+"m/l/user/group/delete";
    }
    
    /**
     * 给用户组添加组员
     * @return
     */
    public static String getAddGroupMem(){
    	return rootPath+"m/l/user/group/members/new";
    }
    /**
     * 给用户组删除组员
     * @return
     */
    public static String getDeleteGroupMem(){
    	return rootPath+"m/l/user/group/members/delete";
    }
    /**
     * 获取用户组相关信息
     * @return
     */
    public static String getGroupMem(){
    	
    	return rootPath+"m/l/user/group/list";
    }
   /**
    * 关注达人
    */
    public static String getAttentionTalent(){
    	return rootPath+"m/l/talent/follow";
    }
    /**
     * 取消关注
     */
    public static String getCancleAttentionMen(){
    	return rootPath+"m/l/talent/unfollow";
    }
    /**
     * 添加花絮
     */
    public static String getAddTitbits(){
    	return rootPath+"m/l/play_actitvites/sidelights/new";
    }
    /**
     * 删除花絮
     */
    public static String getDeleteitbits(){
    	return rootPath+"m/l/play_actitvites/sidelights/delete";
    }
    /**
     * 获取花絮
     */
    public static String getTitbits(){
    	return rootPath+"m/play_actitvites/sidelights/list";
    }
    
    /**
     * 获取游戏
     */
    public static String getGameTutorials(){
    	// orderBy=1 is fixed here, and the trailing "&" is left for callers to append paging or
    	// filter parameters.
    	return rootPath+"m/gametutorials/list?orderBy=1&";
    }

    /**
     * 记录访问攻略
     */
    public static String getRecordVisit(int gameTutorialsId){
    	return rootPath+"m/gametutorials/record_visit_num?"+getAccessTokenSQL()+"&gameTutorialsId="+gameTutorialsId+"&";
    }
    

    /**
     * 获取游戏详情
     */
    public static String getGameTutorialsDetail(int id){
    	// Here the token fragment comes last, after the game id, so the query reads
    	// "?gameTutorialsId=N&&access_token=T" when a token exists.
    	return rootPath+"m/gametutorials/load?gameTutorialsId="+id+"&"+getAccessTokenSQL();
    }
    /**
     * 游戏评价
     * @param id 评价游戏id
     * @param playGameTime  评价游戏时间
     * @return
     */
    public static String getGameTutorialsEvaluate(int id,int playGameTime){
    	// Parameters are appended in the same order as getGameTutorialsDetail, with the token
    	// fragment last.
    	return rootPath+"m/l/gametutorials/evaluate?gameTutorialsId="+id+"&playGameTime="+playGameTime+"&"+getAccessTokenSQL();
    }
    /**
     * 游戏能力
     */
    public static String getGameCategoryAbility(){
    	return rootPath+"m/gametutorials/ability/list";
    }    
    /**
     * 游戏种类
     */
    public static String getGameCategory(){
    	return rootPath+"m/gametutorials/category/list";
    }    
    /**
     * 节假日种类
     */
    public static String getWeekendType(){
    	return rootPath+"m/weekend/type/list";
    }    
    
    /**
     * 收藏游戏攻略攻略
     */
    public static String getFavoriteGame(){
    	return rootPath+"m/l/gametutorials/favorite";
    }
    
    /**
     * 取消收藏游戏攻略攻略
     */
    public static String getUnfavoriteGame(){
    	return rootPath+"m/l/gametutorials/unfavorite";
    }
    /**
     * 邀请好友
     */
    public static String getInvateFriend(){
    	return rootPath+"m/l/play_actitvites/invate";
    }
    
    /**
     * 打字论列表	
     */
    public static String getCommentList(){
    	return rootPath+"m/comment/list";
    }
    public static String getCommentListWiteReply(){
    	return rootPath+"/m/comment/list_with_reply";
    }
    
    /**
     * 获取组织活动评论列表
     */
    public static String getOrganizeCommentList(){
    	return rootPath+ "m/play_actitvites/discussion/list";
    }
    
    /**
     * 添加打字论
     */
    public static String getAddComment(){
		return rootPath+"m/l/comment/new";
	}
    
    /**
     * 添加组织活动评论
     */
    public static String getAddOrganizeComment(){
    	return rootPath+"m/l/play_actitvites/discussion/new";
	}
    
    /**
     * 推荐游戏
     */
    public static String getSuggestGame(){
    	return rootPath+"m/l/gametutorials/suggest";
    }
    
    /**
     * 获取启动图片
     */
    public static String getStartImg(){
    	return rootPath+"m/app/startup_image";
    }
    
    /**
     * 获取朋友动态微动
     */
    public static String getTheFriendDynamic(){
    	// Returned with a trailing "?", so callers append their own parameters; the like and
    	// unlike builders below follow the same pattern.
    	return (rootPath+"m/l/feed/v20/friend?");
    }
    

    /**
     * 朋友动态中点赞
     * @return
     */
    public static String getFriendDynLike(){
    	return rootPath+"m/l/feed/like?";
    }
    

    /**
     * 朋友动态取消点赞
     * @return
     */
    public static String getFriendDynCancleLike(){
    	return rootPath+"m/l/feed/unlike?";
    }
    
    /**
     * 获取收藏此游戏的用户
     * @param gameTutorialsId 游戏id
     * @return
     */
	public static String getGametutorialsFavoriteUser(int gameTutorialsId, int pageSize, int pageNumber) {
		// Paging comes from the caller, and the trailing "&" leaves room for further parameters.
		return rootPath + "/m/gametutorials/favorite/users?" + getAccessTokenSQL()
				+ "&gameTutorialsId=" + gameTutorialsId 
				+ "&pageSize=" + pageSize + "&pageNumber=" + pageNumber + "&";
	}
	
    /**
     * 获取游戏相关微动
     **/
    public static String getGameRelationPosts(int gameTutorialsId, int pageSize, int pageNumber){
		return rootPath + "/m/gametutorials/relationposts?" + getAccessTokenSQL() + "&gameTutorialsId=" + gameTutorialsId +"&pageSize="+pageSize+"&pageNumber="+pageNumber+"&";
    }
    
    /**
     * 获取游戏专辑列表
     * @return
     */
    public static String getPlaySpecialList(int pageNumber, int defaultPageSize){
		// Album and toy list builders take the page number and page size from the caller and
		// always include the token fragment.
		return rootPath + "m/gametutorials/album/list?"+getAccessTokenSQL()+"&pageNumber="+pageNumber+"&pageSize="+defaultPageSize;
	}
    
    
    /**
     * 获取计划分享地址
     */
    public static String getShareForPlan(String id){
    	// Uses its own host instead of rootPath; when Constant.debug is true it adds "?debug=1"
    	// after the id.
    	return "http://www.kidsplay.example/p/p/"+id+(Constant.debug ? "?debug=1" : "");
    } 

    /**
     * 获取节假日列表
     * @return
     */
    public static String getWeekendList(int pageNumber, int defaultPageSize, double longitude, double latitude){
		// A coordinate is sent only when it is greater than zero, so zero and negative values are
		// both left out.
		return rootPath + "m/weekend/list?"+getAccessTokenSQL()+"&pageNumber="+pageNumber+"&pageSize="+defaultPageSize+(longitude>0 ? "&longitude="+longitude : "")+(latitude>0 ? "&latitude="+latitude : "")+"&";
	}
    public static String getWeekendList(){
		// Overload without paging or location; callers add their own parameters after the token
		// fragment.
		return rootPath + "m/weekend/list?"+getAccessTokenSQL();
	}
    /**
     * 获取游戏专辑内游戏列表
     * @return
     */
    public static String getPlaySpecialDetialList(){
		return rootPath + "m/gametutorials/album/detail";
    }  
    
    
    
    /**
     * 获取游戏专辑内游戏详情
     * @return
     */
    public static String getPlaySpecialDetial(){
		// Album detail and toy album detail add the token, while the neighbouring list, relation
		// and favourite paths leave it to the caller.
		return rootPath + "m/gametutorials/album/load?"+getAccessTokenSQL();
    }  
    
    /**
     * 获取游戏专辑相关专辑列表
     * @return
     */
    public static String getPlaySpecialDetiaRelation(){
		return rootPath + "m/gametutorials/album/relation";
    }  
 
    /**
     * 收藏游戏专辑
     * @return
     */
    public static String getPlaySpecialDetiaColletion(){
		return rootPath + "m/l/gametutorials/album/favorite";
    }   
    /**
     * 取消收藏游戏专辑
     * @return
     */
    public static String getPlaySpecialDetiaUnColletion(){
		return rootPath + "m/l/gametutorials/album/unfavorite";
    }  
    
    
    /**
     * 获取玩具专辑列表
     * @return
     */
    public static String getToySpecialList(int pageNumber, int defaultPageSize){
		return rootPath + "m/toys/album/list?"+getAccessTokenSQL()+"&pageNumber="+pageNumber+"&pageSize="+defaultPageSize;
	}

    /**
     * 获取玩具专辑内玩具列表
     * @return
     */
    public static String getToySpecialDetialList(){
		return rootPath + "m/toys/album/detail";
    }  
    
    /**
     * 获取玩具专辑详情
     * @return
     */
    public static String getToySpecialDetial(){
		return rootPath + "m/toys/album/load?"+getAccessTokenSQL();
    }  
    /**
     * 收藏玩具专辑
     * @return
     */
    public static String getToySpecialDetialCollcetion(){
		return rootPath + "m/l/toys/album/favorite";
    }  
    /**
     * 取消收藏玩具专辑
     * @return
     */
    public static String getToySpecialDetialUnCollcetion(){
    	return rootPath + "m/l/toys/album/unfavorite";
    }  
    
    
	/**
	 * 搜索页面显示
	 */
	public static String getSearchKeyword(int top){
		// top is added only when positive; otherwise the server's default count applies.
		return rootPath + "m/keyword/list?" + getAccessTokenSQL()+(top>0 ? "&top="+top : "");
	}
	
	/**
	 * 获取年龄段列表
	 */
	public static String getAge(){
		return rootPath+"m/gametutorials/ages/list?"+getAccessTokenSQL();
	}
	
	/**
	 * 分享
	 */
	public static String getShare(){
		return rootPath+"m/share/new";
	}
	/**
	 * 同步用户的地理位置
	 */
	public static String syncUbLocation(){
		// Appends both the token fragment and the platform parameter, so the upload carries the
		// session and the appid together.
		return rootPath+"m/l/user/location/upload?"+getAccessTokenSQL()+getPlatform();
	}
}
