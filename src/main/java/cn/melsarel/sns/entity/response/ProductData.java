/*
 * Sale product record, Serializable so instances can be passed whole. get maps a JSON object onto
 * its public fields through JSONUtils; any exception is logged and null is returned instead.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.json.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 特卖产品model
 */
public class ProductData extends BaseData implements Serializable {

	public int    id; //产品ID
	public String productName; //产品名称
	public String productTitle; //产品标题
	public String productSummy; //产品精彩点
	public String productDetail; //产品详细
	public String productUrl; //产品展示链接
	public String productStandardImage; //产品图片
	public int    likeNum; //产品点赞数
	public int    commentNum; //产品评论数
	public int    suggestNum; //产品建议数
	public String tag; //产品标签
	public int    forAgesMin; //适合年龄 min
	public int    forAgesMax; //适合年龄 max
	public int    hasLike; //是否点赞

	public static ProductData get(JSONObject json) {
		ProductData obj = null;
		try {
			// fromJsonToJava returns Object, so the cast to ProductData relies on the class
			// argument given here.
			obj = (ProductData) JSONUtils.fromJsonToJava(json, ProductData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

}
