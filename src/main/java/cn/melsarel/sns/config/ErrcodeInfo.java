/*
 * Turns a numeric server error code into a user-facing message and shows that message as a tip.
 * get checks network connectivity before it looks at the code, so a dropped connection hides the
 * server's real error. doResult builds on get: it shows a tip and writes an error log entry. It
 * has its own wording for the offline case.
 */
package cn.melsarel.sns.config;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.L;

public class ErrcodeInfo {
	/**
	 * Any code not listed falls to the default branch and keeps its number in the text. For
	 * example, errcode 99999 returns "操作失败(99999)". An empty string is only the starting value,
	 * because every path assigns msg.
	 */
	public static String get(int errcode){
		String msg="";
		// The connectivity check runs before the switch. While offline, every code returns the
		// network message, even 0 for success.
		if(!SysApplication.getInstance().isNetworkConnected()){//网络未连接
			msg="网络中断，请稍后再试";
		}
		else{
			switch (errcode){
				case 10001 : msg = "缺少access_token参数";  break;
				case 10002 : msg = "缺少appid参数";  break;
				case 10003 : msg = "access_token参数不合法";  break;
				case 10004 : msg = "未登录状态";      break;
				case 10005 : msg = "未传递UID";       break;
				case 10006 : msg = "文件大小不合法";            break;
				case 10007 : msg = "不合法的图片文件大小";        break;
				case 10008 : msg = "文件保存失败";              break;
				case 10009 : msg = "生日格式不合法";            break;
				case 10010 : msg = "性别格式不合法";            break;
				case 10011 : msg = "上传文件失败";              break;
				case 10012 : msg = "非文件上传请求";            break;
				case 10013 : msg = "时间格式不合法";            break;
				case 11001 : msg = "请求参数不完整";  break;
				case 11002 :  msg = "邮箱已经被注册了";  break;
				case 11003 :  msg = "用户帐号已经存在";  break;
				case 11004 :  msg = "用户帐号不存在";  break;
				case 11005 :  msg = "用户帐号密码出错";  break;
				case 11006 :  msg = "不合法的宝宝ID";  break;
				case 11007 :  msg = "请求参数不合法";  break;
				case 11008 :  msg = "已经是好友关系了";  break;
				case 11009 :  msg = "非好友关系，不能设置为家庭成员";  break;
				case 11010 :  msg = "已是家庭成员关系";  break;
				case 11011 :  msg = "缺少位置参数";  break;
				case 11013 :  msg = "邮箱格式不合法";  break;
				case 11014 :  msg = "用户账号被禁用";  break;
				case 11015 :  msg = "手机格式非法";  break;
				case 11016 :  msg = "手机号码已注册";  break;
				case 11017 :  msg = "验证码出错";  break;				
				case 12001 :  msg = "不合法的日记ID";  break;				
				case 12002 :  msg = "日记已经被赞过了";  break;				
				case 12003 :  msg = "非法访问非公开的日记";  break;				
				case 12004 :  msg = "帖子未被赞过";  break;				
				case 12005 :  msg = "图片说明上传格式有问题";  break;				
				case 13001 :  msg = "非法的收藏ID";  break;				
				case 13002 :  msg = "已喜欢";  break;				
				case 14001 :  msg = "未能找对对应的banner图";  break;				
				case 15001 :  msg = "非法的消息ID";  break;				
				case 15002 :  msg = "消息不存在";  break;
				
				case 15003 : msg = "消息目标用户为空"; break;
				case 15004 : msg = "消息内容为空"; break;
				case 15005 : msg = "消息内容太长"; break;
				case 16001 : msg = "评论内容来源参数非法";      break;				
				case 16002 : msg = "评论id非法";      break;
				case 17001 : msg = "缺少校验码";      break;
				case 17002 : msg = "检验码不合法"; break;
				case 18001 : msg = "发送短信校验码间隔太短"; break;				
				case 19001 : msg = "缺少达人用户ID"; break;				
				case 19002 : msg = "达人用户ID非法"; break;				
				case 19003 : msg = "非法游戏教程ID"; break;				
				case 19004 : msg = "非法的游戏教程分类格式"; break;				
				case 19005 : msg = "非法的培养能力格式"; break;				
				case 19006 : msg = "图片说明上传格式有问题"; break;				
				case 19007 : msg = "最大年龄非法 （小于最小年龄）"; break;				
				case 19008 : msg = "缺少游戏教程ID"; break;				
				case 20001 : msg = "已经关注过了"; break;				
				case 20002 : msg = "还未关注"; break;				
				case 21001 : msg = "非法用户分组ID"; break;				
				case 21002 : msg = "宝宝印象已存在"; break;				
				case 21003 : msg = "用户宝宝印象不存在"; break;				
				case 22001 : msg = "用户还未赞过"; break;				
				case 22002 : msg = "用户还未赞过"; break;				
				case 23001 : msg = "活动地址不完整"; break;				
				case 23002 : msg = "缺少活动时间"; break;				
				case 23003 : msg = "活动ID非法"; break;				
				case 23004 : msg = "缺少活动ID"; break;				
				case 23005 : msg = "活动已被删除"; break;				
				case 23006 : msg = "缺少填写活动参与者信息"; break;				
				case 23007 : msg = "已经参与活动"; break;				
				case 23008 : msg = "非法的截止时间"; break;				
				case 23009 : msg = "年龄限制非法"; break;				
				case 23010 : msg = "非法的活动讨论ID"; break;
				case 24001 : msg = "非法的活动花絮ID"; break;				
				case 25001 : msg = "缺少专辑ID"; break;				
					
				// Success has a message too, so a caller that shows get's result without checking
				// for 0 will display the success text.
				case 0: msg = "请求成功";    break;  
				case -1 : msg = "系统繁忙";       break;  
				// Besides returning a generic fetch-failure message, this case is the only one
				// that writes an error log entry from inside get.
				case -11111111 :
					L.e("获取JSON为空");
					msg = "获取数据失败";  break;				
				default: msg = "操作失败("+String.valueOf(errcode)+")"; break;
			}
		}
		return msg;
	}
	
	
	/**
	 * 处理Callback 返回来的errcode
	 * @param TAG 调用的TAG，Log中
	 * @param errcode 服务器返回来的
	 */
	public static void doResult(String TAG,int errcode){
		// When offline, this tip uses different wording from get's offline message, and nothing is
		// logged.
		if(!SysApplication.getInstance().isNetworkConnected()){
			SysApplication.getInstance().showTip("网络异常，请检查");
		}
		else{
			// get runs twice, and each call checks connectivity again. The tip and the log line
			// come from separate lookups.
			SysApplication.getInstance().showTip(get(errcode));
			L.e(TAG,get(errcode));
		}
	}
	
}
