package cn.melsarel.sns.wxapi;

/**
 * Plain public fields for one token response; expires_in counts seconds.
 */
public class ReturnTokenInfo {
	/**接口调用凭证*/
	public String access_token;
	/**access_token接口调用凭证超时时间，单位（秒）*/
	public int expires_in ;
	/**用于刷新access_token的令牌*/
	public String refresh_token;
	/**错误码*/
	public int errcode;
	/**错误说明*/
	public String errmsg;
	/**微信用户openid*/
	public String openid;
	/**scope	微信用户授权类型*/
	public String scope;
	
}
