/*
 * Holds a typed, per-user data string with a count and the time it was stored, so it can serve as
 * a timestamped cache entry.
 */
package cn.melsarel.sns.entity.vo;

public class CommonData {
	public int id;
	public int type;
	public int userId;
	public String data;
	public int sum;
	public Long updateTime;
	
	public CommonData(final int id, final int type, final int userId, final String data, final int sum, final long updateTime) {
		this.id = id;
		this.type = type;
		this.userId = userId;
		this.data = data;
		this.sum = sum;
		this.updateTime = updateTime;
	}

	public CommonData(final int type, final int userId, final String data) {
		this.type = type;
		this.userId = userId;
		this.data = data;
		this.updateTime = System.currentTimeMillis();
	}

	public CommonData(final int type, final int userId, final String data, final int sum) {
		this.type = type;
		this.userId = userId;
		this.data = data;
		this.sum = sum;
		this.updateTime = System.currentTimeMillis();
	}

	public CommonData() {
	}

	/**
	 * time is in minutes, and the comparison is strict after integer division. Stored 9 min 59 s
	 * ago gives 9, which is valid for time 10; stored exactly 10 min ago gives 10, which is not
	 * valid. updateTime must be set, because the no-argument constructor leaves it null and
	 * unboxing it throws.
	 */
	public boolean isValidData(final int time) {
		//已经更新，可以取出数据
		return (System.currentTimeMillis() - updateTime)/1000/60 < time;
	}
	
}
