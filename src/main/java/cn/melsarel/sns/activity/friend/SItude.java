package cn.melsarel.sns.activity.friend;

// 经纬度
public class SItude {
	/**
	 * Both fields start at 0.0 and are not range-checked here.
	 */
	public double longitude; // 经度
	public double latitude; // 纬度
}
