package cn.melsarel.sns.wxapi;

import org.json.JSONArray;

/**
 * 接口返回结果实体类
 */

public class ReturnWXInfo {
   
	/**普通用户的标识*/
	public String openid;
	/**用户昵称*/
	public String nickname;
	/**普通用户性别*/
	public int sex;    
	/**普通用户个人资料填写的省份*/
	public String	province;
	/**普通用户个人资料填写的城市*/
	public  String city;
	/**国家*/
	public  String country;
	/**用户头像地址*/
	public String  headimgurl;
	/**用户特权信息，json 数组*/
	public JSONArray  privilege;
	/**用户统一标识*/
	public String unionid;
	/**错误代码*/
	public int errcode;
	/**错误信息*/
	public String errmsg;
	
}
