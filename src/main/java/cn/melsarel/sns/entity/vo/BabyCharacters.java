/*
 * Holds one baby trait entry for an age range, with an optional linked product shown by picture
 * and name.
 */
package cn.melsarel.sns.entity.vo;

/**
 * 宝宝特征
 *
 */
public class BabyCharacters {
	
	public  String characteristicsName;//宝宝特征名称
	public  int minAge;//最小年龄
	public  int maxAge;//最大年龄
	public  String characteristicsContent;//特征说明
	public  int relationProduct;//查看产品id如果0 则不显示该按钮
	public  String productPic;//初始化产品列表显示的图片地址

	public String productName;//初始化产品名称
	
	/**
	 * The argument order differs from the field order: content comes before name. Swapping them at
	 * a call site still compiles but mixes up the two texts.
	 */
	public BabyCharacters(int minAge, int maxAge,
			String characteristicsContent, String characteristicsName,
			int relationProduct, String productPic, String productName) {
		super();
		this.minAge = minAge;
		this.maxAge = maxAge;
		this.characteristicsContent = characteristicsContent;
		this.characteristicsName = characteristicsName;
		this.relationProduct = relationProduct;
		this.productPic = productPic;
		this.productName = productName;
	}


}
