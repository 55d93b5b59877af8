package cn.melsarel.sns.entity.vo;

/**
 * Base of the search filter entries: an id and a display name.
 */
public class SearchChannelBaseBean {
	public String id;
	public String name;

	public SearchChannelBaseBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
