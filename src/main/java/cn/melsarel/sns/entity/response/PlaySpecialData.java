package cn.melsarel.sns.entity.response;

/**
 * 玩成专辑model
 */
public class PlaySpecialData {

	/**
	 * No constructor or parser here, so fields stay zero or null until assigned.
	 */
	public int    albumId; //专辑id
	public int    maxAge; //适合年龄 大
	public String title; //专辑标题
	public String summarize; //专辑介绍
	public String coverImage; //封面图
	public int    coverImageWidth; //封面图宽
	public int    coverImageHeight; //封面图高
	public int    id; //游戏id
	public int    gameTutorialsId; //游戏指导ID

}
