package cn.melsarel.sns.activity.write;

public enum ItemType {
	BUTTON,//按钮
	IMG,//图片
	AUDIO,//语音
	VIDEO,//视频
	
	/**
	 * DELETE is listed apart from the media types above.
	 */
	DELETE;
}
