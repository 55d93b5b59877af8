package cn.melsarel.sns.entity.vo;

/**
 * Plain holder; memberIds packs the members as semicolon-separated triples.
 */
public class GroupData {
	public int groupId;  //'群组Id''
	public String groupName; 	//'群组名称''
	public int memberNum;		//'群组成员数''
	public int createUser;		//群组创建用户''
	public String memberIds;		// '群组成员信息 大于三个显示...、格式:   userId,userNickName,userImage;userId,userNickName,userImage; '',
	public int _dataIndex;
	public long _updateTime;
}
