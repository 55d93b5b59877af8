/*
 * Holds app-wide settings, storage keys, type codes and share text as static fields, plus static
 * helpers that turn raw values into display strings. The helpers share no state except getColors,
 * which walks the private colors array with a static index that persists across calls. getAge1 and
 * getAge2 wrap getAge, which joins the two parts returned by getAgeForArr. The one-argument
 * getDistance and getShareIdByRealId forward to their two-argument forms with fixed defaults.
 * getShareIdByRealId and getRealIdByShareId form a pair: the second strips the two leading and
 * three trailing characters the first adds around the id.
 */
package cn.melsarel.sns.config;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.MD5;
import cn.melsarel.sns.util.string.StringUtils;

public class Constant {
    /**
     * When true, getDebug returns ids as text; it is a mutable static, so setting it affects every
     * later call.
     */
    public static boolean debug=false;
    public static boolean isSf=false;
    public static final String APPID = "YOUR_QQ_APP_ID";
    public static final String APP_NAME = "玩出品";


    public static final int DbCache_Attr_Minute = 1;
    public static int sel_photo_num = 15;
    public static final String cache_file_name = "melsarel";
    public static final String user_num_save = "userNum";
    public static final String COMEFROM = "ComeFrom";
    public static final String guideWriteNote = "isGuideWriteNote";
    public static final String groupHeadImg = "groupHeadImg";

    public static final int ORGAN_NO_JOIN = 0;
    public static final int ORGAN_HASJOIN = 1;

    public static final int ORGAN_STATUS_NORMAL = 1;
    public static final int ORGAN_STATUS_CANCLE = 2;
    public static final int ORGAN_STATUS_OVER = 3;

    public static final boolean isShowTabMenu = false;


    /**
     * Public colour list kept apart from the private colors array that getColors cycles through.
     */
    public static int[] colos = {-156159, -4194044, -13790208, -13081981};

    /**
     * Palette for getColors; its nine entries are handed out in order and then repeated.
     */
    private static int[] colors = {-4063295, -984833, -1119809, -1122075,
            -7681, -2031617, -3355393, -3294570, -1136200};

    public static int DEFALUT_PAGER_DATA_NUM=20;

    /**
     * Compared against numeric error codes; both are non-final statics, so they can be reassigned
     * at run time.
     */
    public static int ERROR_CODE_HAD_LIKE = 12002;
    public static int ERROR_CODE_HAD_UNLIKE = 12004;


    public final static class LikeContentType {
        public final static int gemeLike = 1;
        public final static int toyLike = 2;
        public final static int gameTutorials = 3;
        public final static int playSpecial = 4;
        public final static int toySpecial = 5;

    }

    /**
     * Codes run consecutively from shareFromPost 0 to shareFromToySpecial 5, each defined as the
     * previous plus one, so inserting a constant shifts every later value.
     */
    public final static class ShareFromAcitivty {
        public final static int shareFromPost = 0;
        public final static int shareFromGame = shareFromPost + 1;
        public final static int shareFromOrganize = shareFromGame + 1;
        public final static int shareFromToy = shareFromOrganize + 1;
        public final static int shareFromPlaySpecial = shareFromToy + 1;
        public final static int shareFromToySpecial = shareFromPlaySpecial + 1;
    }

    /**
     * 友圈动态事件类型(0为普通动态)
     */
    public final static class FiendDynamicEventType {

        public final static int common = 0;

        /**
         * Each code is the previous plus one, giving 0 through 6 down to publishOrgan.
         */
        public final static int userCenter = common + 1;

        public final static int friendDynamic = userCenter + 1;

        public final static int commentGame = friendDynamic + 1;

        public final static int collectGame = commentGame + 1;

        public final static int collectProduct = collectGame + 1;

        public final static int publishOrgan = collectProduct + 1;

    }

    /**
     * Values are the literal names passed on, and some differ in spelling or case from the
     * constant name (Group, OrganizeList), so refer to them by constant rather than by the string.
     */
    public static final class TableName {
        public static final String Game = "game";
        public static final String CommonData = "CommonData";
        public static final String PushMessage = "pushMessage";
        public static final String Group = "GropuList";
        public static final String FriendInfo = "friendInfo";
        public static final String MyFriendInfo = "MyFriendInfo";
        public static final String OrganizeList = "Organize_List";//活动列表-当月的
        public static final String MyOrganizeList = "My_Organize_List";//活动列表-已报名
        public static final String BabyInfo = "BabyInfo";//宝贝信息

        public static final String Diary_Play = "Diary_Play";//开始玩
        public static final String Diary_My = "Diary_My";//我的
        public static final String Diary_Comments = "Diary_Comments";//评论
        public static final String Diary_Attention = "Diary_Attention";//关注
        public static final String Diary_Like = "Diary_Like";//喜欢的

        public static final String GameTutorial = "GameTutorial";//游戏教程(全部)
        public static final String MyGameTutorial = "MyGameTutorial";//我的游戏教程/收藏的游戏教程
        public static final String TheFriendDynamic = "TheFriendDynamic";//朋友动态
        public static final String PlaySpecialList = "PlaySpecialList";//开始玩专题列表
        public static final String ToySpecialList = "ToySpecialList";//玩具专题列表
        public static final String Talent = "Talent";//才艺
        public static final String Titbits="Titbits";
    }

    /**
     * Consecutive codes from commont 0 to zone 5.
     */
    public final static class ShareType {

        public final static int commont = 0;
        public final static int weiBo = commont + 1;
        public final static int weiXin = weiBo + 1;
        public final static int weiXinFriend = weiXin + 1;
        public final static int QQ = weiXinFriend + 1;
        public final static int zone = QQ + 1;

    }

    /**
     * Starts at 3 rather than 0, so the codes run 3 to 8.
     */
    public final static class CommentComeFrom {
        public final static int commentToy = 3;
        public final static int Gametutiruals = commentToy + 1;
        public final static int friendPost = Gametutiruals + 1;
        public final static int organize = friendPost + 1;
        public final static int playSpecial = organize + 1;
        public final static int toySpecial = playSpecial + 1;
    }

    /**
     * Network failures use -11 and JSON handling failures -21 to -24, keeping both groups negative
     * and apart.
     */
    public final static class ExceptionCode {
        public final static int NET_Exception = -11;

        public final static int JSON_NULL = -21;
        public final static int JSON_LIST_NULL = -22;
        public final static int JSON_CODE_UN0 = -23;
        public final static int JSON_Exception = -24;

    }

    public final static class ActivityNum {
        public final static int MyOrganizetListActivity = 1;
        public final static int OrganizeListFramgment = 2;
        public final static int MyMessageActivity = 3;
        public final static int publishSuccess = 4;
        public final static int webview = 5;
    }

    /**
     * Most values are distinct numbers from 1 to 16 plus 61, but attention and MyFragment share 6,
     * so a comparison against 6 matches both.
     */
    public final static class ClassNameNum {
        public final static int playListFragment = 1;
        public final static int menOrGroupListActivity = 2;

        public final static int gamedetail = 3;
        public final static int friendList = 4;
        public final static int particpatorList = 5;

        public final static int attention = 6;
        public final static int MyFragment = 6;
        public final static int EnsureOrganizeMsg = 7;
        public final static int PlayTogether = 8;
        public final static int guide = 9;
        public final static int organizeListFragment = 10;
        public final static int toyListFragment = 11;
        public final static int myFragment = 12;
        public final static int organizeTheme = 13;
        public final static int playSpeicalDetial = 14;
        public final static int toySpecialDeital = 15;
        public final static int myCollection = 16;
        public final static int NavigationDrawerFragment = 61;
    }

    public static class ThirdPlatform {
    }

    public final static int clickTime = 1000;
    public final static int MAX_AGE = 16;
    public final static int SyncMaxPage = 50;
    public final static int SyncTimeUnit = 60;
    public final static int SyncPageSize = 20;
    public final static int head_img_update = 5;

    public final static String LOGIN_SHOW_TIP = "showTip";

    public static final String SHARE_DEFAULT_TITLE = "推荐亲子应用:“玩出品”";

    public static final String SHARE_SOFT_TITLE = "邀请好友加入玩出品";


    public static final String SHARE_DEFAULT_CONTENT = "陪孩子玩吧，趁我们未老，他们还小！";
    public static final String SHARE_DEFAULT_CONTENT_PLAY = "来吧，一起加入玩出品！告诉您什么是宝宝的最爱,怎么和孩子一起玩、一起成长！";

    public static final String SHARE_DEFAULT_WB_CONTENT = "孩子呱呱坠地来到人世，作为父母的我们曾几何时为自己创造的生命百感交集。 作为这个可爱生命的领路人，怎么忍心把他们丢给冰冷的玩具以为就尽到了义务。陪孩子玩吧，乘我们未老，他们还小！ 带孩子奔跑，让他们的童年没有烦恼！宝宝爱，爱宝宝！";

    public static final String SHARE_DEFAULT_URL = "http://m.share.example/";

    public static final String SHARE_DEFAULT_URL_ABOUT = "http://m.share.example/about.htm";

    public static final String SHARE_DEFAULT_IMG_URL = "http://m.share.example/res/app/images/app120.png";


    public final static int faceImgH = 17;
    public final static int input_padBottom = 50;
    public final static int page_default_size = 20;
    /**
     * Seven faces per row; getFacePagerRow divides the screen width by this to get each cell's
     * width.
     */
    public final static int face_pager_line_num = 7;
    public static final int face_pager_num = 34;


    public static int handler_msg_showHeadImg = 1001;
    public static int handler_msg_hidenHeadImg = 1002;

    public final static int verify_sms_min_time = 120;
    public final static String GUIDE_NO_LOGIN_FOR_TOY = "不同的孩子需要不同的玩法";
    public final static String GUIDE_NO_LOGIN_FOR_PLAY = "不同的孩子需要不同的玩法";

    public final static int GUIDE_SHOW_TIME = 12000;

    /**
     * Key strings for stored fields, grouped by the prefixes QQ_, WB_ and WX_, with the location
     * keys left unprefixed.
     */
    public final static class PreferenceField {

        public final static String QQ_expires_in = "QQ_expires_in";
        public final static String QQ_nickname = "QQ_nickname";
        public final static String QQ_access_token = "QQ_access_token";
        public final static String QQ_openid = "QQ_openid";
        public final static String QQ_figureurl_qq_1 = "QQ_figureurl_qq_1";
        public final static String QQ_figureurl_qq_2 = "QQ_figureurl_qq_2";
        public final static String QQ_gender = "QQ_gender";


        public final static String WB_expires_in = "WB_expires_in";
        public final static String WB_access_token = "WB_access_token";
        public final static String WB_refresh_token = "WB_refresh_token";
        public final static String WB_screen_name = "WB_screen_name";
        public final static String WB_profile_image_url = "WB_profile_image_url";
        public final static String WB_location = "WB_location";
        public final static String WB_gender = "WB_gender";
        public final static String WB_uid = "WB_uid";


        public final static String WX_access_token = "WX_access_token";
        public final static String WX_expires_in = "WX_expires_in";
        public final static String WX_refresh_token = "WX_refresh_token";
        public final static String WX_openid = "WX_openid";
        public final static String WX_scope = "WX_scope";
        public final static String WX_nickname = "WX_nickname";
        public final static String WX_sex = "WX_sex";
        public final static String WX_privilege = "WX_privilege";
        public final static String WX_headimgurl = "WX_headimgurl";
        public final static String WX_city = "WX_city";
        public final static String WX_country = "WX_country";
        public final static String WX_unionid = "WX_unionid";
        public final static String WX_province = "WX_province";
        public final static String WX_openid_info = "WX_openid_info";

        public final static String Melsarel_access_token="Melsarel_access_token";

        public final static String Location_lon = "longitude";
        public final static String Location_lat = "latitude";
        public final static String Location_province = "province";
        public final static String Location_city = "city";
        public final static String Location_address = "address";
        public final static String Location_time = "locationTime";

    }

    //广播机制－－微信登录/分享
    public static String BroadReceiverActionWXLogin="cn.melsarel.sns.xwLoginBroadReceiver";
    public static String BroadReceiverActionWXShare="cn.melsarel.sns.xwShareBroadReceiver";


    /**
     * Position of the next colour to hand out; shared by every caller of getColors.
     */
    private static int colors_index=0;
    /**
     * Wraps the index before reading, so after the ninth colour the next call returns the first
     * again.
     */
    public static int getColors(){
        if(colors_index>=colors.length){
            colors_index=0;
        }
        return colors[colors_index++];
    }
    /**
     * Matching is exact after trimming, so "M" or "Boy" fall through to "0".
     */
    public static final String getSex(String sex){
        //1男，2女，其余为0
        if(sex==null){
            return "0";
        }
        sex=sex.trim();
        return "男".equals(sex)?"1":
                "女".equals(sex)?"2":
                        "m".equals(sex)?"1":
                                "f".equals(sex)?"2":
                                        "boy".equals(sex)?"1":
                                                "girl".equals(sex)?"2":"0";
    }

    /**
     * Covers the numeric codes that getSex produces; any value other than 1 or 2 yields an empty
     * string.
     */
    public static final String getSexString(int sex){
        return sex==1?"男":sex==2?"女":"";
    }

    /**
     * Treats min and max as months and returns {number text, unit}. A max of 192 or more gives
     * min/12 plus "岁以上", e.g. 36 and 200 give {"3","岁以上"}. Whole years at both ends, a min above
     * 12 or a span of at least 24 switches to years, with min rounded down and max rounded up: 18
     * and 30 give {"1-3","岁"}. Otherwise months are kept: 6 and 18 give {"6-18","月"}.
     */
    public static String[] getAgeForArr(int min,int max){
        String age[]=new String[2];
        if(max>=192){
            age[0]=String.valueOf(min/12);
            age[1]="岁以上";
        }else if((min%12==0&&max%12==0)||min>12||(max-min)>=24){
            age[0]=new StringBuilder()
                    .append((int)Math.floor(min/12))
                    .append("-")
                    .append((int)Math.ceil(max/12.0)).toString();
            age[1]="岁" ;
        }else{
            age[0]=new StringBuilder()
                    .append(min)
                    .append("-")
                    .append(max).toString();
            age[1]="月" ;
        }
        return age;
    }

    /**
     * Concatenates the two parts, e.g. 36 and 72 give "3-6岁".
     */
    public static String getAge(int min,int max){
        String ages[]=getAgeForArr(min,max);
        return new StringBuilder().append(ages[0]).append(ages[1]).toString();
    }
    public static String getAge1(int min,int max){
        return "适合"+getAge(min, max);
    }


    public static String getAge2(int min,int max){
        return "适用年龄："+getAge(min, max);
    }

    /**
     * Each face cell is screen width / 7 wide, and a row is taken to be that tall after 35 is
     * subtracted from the pager height. With a 1080-wide screen and height 500: 1080/7 = 154, and
     * (500-35)/154 = 3 rows. Never returns less than 1.
     */
    public static int getFacePagerRow(int facePagerH) {
        int screenW = SysApplication.getInstance().getScreenWidth();
        int faceW = screenW / face_pager_line_num;
        int line = (facePagerH - 35) / faceW;
        if (line <= 0) {
            line = 1;
        }
        return line;
    }

    /**
     * Returns the id as text only when debug is set and an empty string otherwise, so callers can
     * append it unconditionally.
     */
    public static String getDebug(int id){
        if(debug){
         return String.valueOf(id);
        }
        return "";
    }


    /**
     * Uses an edge of 2000 km, so any distance beyond that returns null.
     */
    public static String getDistance(double distance){
        return getDistance(distance,2000);
    }

    /**
     * distance is in kilometres. Up to 1 km it falls into the 100 m, 200 m, 500 m or 1 km bucket.
     * Above that the kilometres are rounded up, so 2.7 gives "3公里以内".
     */
    public static String getDistance(double distance,int edgeDistance){
        String distanceStr;
        if(distance<=1){
            if (distance < 0.1) {
                distanceStr = "100米以内";
            } else if (distance < 0.2) {
                distanceStr = "200米以内";
            } else if (distance < 0.5) {
                distanceStr = "500米以内";
            }else {
                distanceStr = "1公里以内";
            }
        }else{
            // Only a positive edge applies a limit; 0 or a negative edge never yields null. A
            // distance of exactly 1 stays in the 1 km branch above.
            if (distance > edgeDistance&& edgeDistance > 0) {//超出边界值
                distanceStr=null;
            } else {
                distanceStr = new StringBuilder().append((int) Math.ceil(distance)).append("公里以内").toString();
            }
        }
        return distanceStr;
    }
    /**
     * Defaults the trailing type character to 'a'.
     */
    public static String getShareIdByRealId(int id){
        return getShareIdByRealId('a', id);
    }
    /**
     * Layout is the first two MD5 characters of id+"melsarel", the decimal id, the last two MD5
     * characters, then pwdtype. So the result is always five characters longer than the id, e.g.
     * id 123 gives eight characters.
     */
    public static String getShareIdByRealId(char pwdtype,int id){
        String chekcode= MD5.MD5Encode(new StringBuilder().append(id).append("melsarel").toString());
        return new StringBuilder()
                .append(chekcode.subSequence(0, 2)).append(id).append(chekcode.subSequence(chekcode.length()-2,chekcode.length()))
                .append(pwdtype).toString();
    }

    /**
     * Reverses getShareIdByRealId by cutting two characters from the front and three from the end,
     * e.g. "xx123yya" gives "123". A string shorter than five characters, or one whose middle part
     * StringUtils.isNumber rejects, gives 0.
     */
    public static int getRealIdByShareId(String ShareId){
        int id=0;
        if(ShareId.length()>=5){
            String realid=ShareId.substring(2,ShareId.length()-3);
            if(StringUtils.isNumber(realid)){
                id=Integer.valueOf(realid);
            }
        }
        return id;
    }
}
