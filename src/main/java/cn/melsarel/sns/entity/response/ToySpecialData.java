/*
 * Plain public-field record of a toy item: pictures, title, description, price, album and two
 * purchase links.
 */
package cn.melsarel.sns.entity.response;

/**
 * 玩具购买链接
 *
 */
public class ToySpecialData {
	public int id;
	public String pics;
	public int toysId;
	public String toyTitle;
	public String toyDesc;
	public double toyPrice;
	public int albumId;
	public String toyTaobaoUrl;
	public String toyTaobaoCustomersUrl;
}
