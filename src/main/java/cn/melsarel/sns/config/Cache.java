/*
 * Builds local file paths inside the application's cache directory, which is read once and kept in
 * a static field. A remote resource maps to the MD5 of its URL, and an avatar to the MD5 of its
 * avatar URL. A temporary file gets a random UUID name. replaceHeadImg moves a local file onto the
 * current user's avatar path.
 */
package cn.melsarel.sns.config;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.MD5;

import java.io.File;
import java.util.UUID;

/**
 * 缓存和配置文件路径设置
 * 
 */
public class Cache {

	private static String targetDir;
	
	/**
	 * 获取目录
	 * @return
	 */
	private static String getTargetDir(){
		// Resolved lazily on first use and then reused; no lock guards this check.
		if(targetDir == null){
			targetDir = SysApplication.getInstance().fileHelper.getTargetDir();
		}
		return targetDir;
	}
	
	/**
	 * 根据链接获取本地路径
	 * @param url
	 * @return
	 */
	public static String getPathFromUrl(String url){
		// The same URL always yields the same file name, so the path acts as a cache key.
		return getTargetDir() + MD5.MD5Encode(url);
	}
	
	/**
	 * 获取用户头像本地路径
	 * @param userId
	 * @return
	 */
	public static String getHeadImgPath(int userId){
		return getTargetDir() + MD5.MD5Encode(Href.getHeadImg(userId));
	}

	
	/**
	 * 随机生成一个位于缓存目录的路径
	 * @return
	 */
	public static String getLocalPathByRandom(){
		return getTargetDir() +"/"+ UUID.randomUUID().toString();
	}
	
	/**
	 * 以本地文件替换原来的头像
	 * @param localPath
	 */
	public static boolean replaceHeadImg(String localPath){
		boolean ret = false;
		if(localPath != null){
			File src = new File(localPath);
			File dest = new File(getHeadImgPath(SysApplication.getInstance().getMy(false).userId));
			if(src.exists()){
				// Returns false when localPath is null, the source file is missing or renameTo
				// fails; any old avatar is deleted first.
				if(dest.exists()){
					dest.delete();
				}
				ret = src.renameTo(dest);
			}
		}
		return ret;
	}
}
