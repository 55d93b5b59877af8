/*
 * Keeps login state in the app's shared preferences through SysApplication's SpUtil: the access
 * token, the login type and a UserProfile. The profile is stored field by field through
 * reflection, under keys of the form "UserProfile-<fieldName>". Values are saved as strings with
 * toString and parsed back by field type. Because of that, the save and load methods must agree on
 * the key format and on which types round-trip.
 */
package cn.melsarel.sns.config;

import android.content.Context;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.util.L;

import java.lang.reflect.Field;
import java.util.Date;

public class StorageManage {

	final String TAG = "StorageManage";
	Context context;
	public StorageManage(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * 保存access_token
	 */
	public void saveAccessToken(String accessToken) {
		SysApplication.getInstance().getSpUtil().setPrefString("Melsarel_access_token", accessToken);
	}
	/**
	 * 获取access_token
	 */
	public String getAccessToken() {
		return SysApplication.getInstance().getSpUtil().getPrefString("Melsarel_access_token", null);
	}	
	
	public void clearPreference(){
		SysApplication.getInstance().getSpUtil().clearPreference();
	}
	
	
	/**
	 * Each declared field is written as its toString text. Null values are skipped, and so are int
	 * fields equal to 0, so an older value stored under that key stays in place. For example,
	 * saving age 0 over an earlier age 3 leaves "3" stored.
	 */
	public void saveUserProfile(UserProfile user){
		Field[] f = UserProfile.class.getDeclaredFields();
		String className=UserProfile.class.getSimpleName();
		for (Field field : f) {
			field.setAccessible(true);
			String fieldName=field.getName();
			Object fieldValue=null;
			try {
				fieldValue = field.get(user);
				// int 字段为 0 时不保存
				if(fieldValue!=null && !(field.getType().equals(int.class) &&Integer.valueOf(fieldValue.toString())==0))
					SysApplication.getInstance().getSpUtil().setPrefString(className+"-"+fieldName, fieldValue.toString());
				
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// The log line runs for every field, including ones that were skipped or failed to
			// read.
			L.d("保存用户信息",fieldName+"=>"+fieldValue);
		}
	}
	
	
	/**
	 * UserProfile needs an accessible no-argument constructor. Keys that are missing leave the
	 * field at its default. Fields of types other than long, String, double, int or Date are not
	 * restored. Any exception, including a NumberFormatException from a bad stored string, makes
	 * the method return null instead of a partial profile.
	 */
	public UserProfile getUserProfile(){
		try {
			Field[] f = UserProfile.class.getDeclaredFields();
			String className=UserProfile.class.getSimpleName();
			UserProfile user = UserProfile.class.newInstance();
			for (Field field : f) {
				field.setAccessible(true);
				String fieldName=field.getName();
				String fieldValue= SysApplication.getInstance().getSpUtil().getPrefString(className+"-"+fieldName, null);
				if(fieldValue==null) continue;
				if(field.getType().equals(Long.class) || field.getType().equals(long.class)){
					field.set(user, Long.parseLong(fieldValue.toString()));
				}
				else if(field.getType().equals(String.class)){
					field.set(user, fieldValue);
				}
				else if(field.getType().equals(Double.class) || field.getType().equals(double.class)){
					field.set(user, Double.parseDouble(fieldValue.toString()));
				}
				else if(field.getType().equals(Integer.class) || field.getType().equals(int.class)){
					field.set(user, Integer.parseInt(fieldValue.toString()));
				}
				else if(field.getType().equals(Date.class)){
					// Dates are read back from their stored toString text through the legacy
					// Date.parse. If that text can't be parsed, an IllegalArgumentException is
					// thrown and the whole load returns null.
					field.set(user, new Date(Date.parse(fieldValue.toString())));
				}
			}
			return user;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	
	
	/**
	 * A null type writes nothing, so the previously saved login type survives.
	 */
	public void saveLoginType(EnumType.RegisterMethod loginType){
		if(loginType!=null)
			SysApplication.getInstance().getSpUtil().setPrefInt("LoginType", loginType.value);
	}

	public EnumType.RegisterMethod getLoginType(Context context){
		// The default of -1 marks "never saved". Any negative value maps to null; other values go
		// through RegisterMethod.get.
		int type = SysApplication.getInstance().getSpUtil().getPrefInt("LoginType", -1);
		return type<0?null:EnumType.RegisterMethod.get(type);
	}
	
}
