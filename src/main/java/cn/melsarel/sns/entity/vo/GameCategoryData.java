package cn.melsarel.sns.entity.vo;

/**
 * 游戏类别bean
 * 
 */
public class GameCategoryData {
	/**
	 * Plain holder of one category's id and name.
	 */
	public int categoryId; //'类别id'
	public String categoryName; //'类别名称'
}
