/*
 * One selectable search channel: it adds a selected flag, a type key and a last-level flag, true
 * by default, to the base bean.
 */
package cn.melsarel.sns.entity.vo;

public class SearchChannel extends SearchChannelBaseBean {
	public boolean isLastLevel = true;
	public boolean isLastLevel() {
		return isLastLevel;
	}

	public void setLastLevel(boolean isLastLevel) {
		this.isLastLevel = isLastLevel;
	}

	public final static String MarkAllId = "-1";
	public final static String MarkBackId = "-2";
	private boolean select;
	private String type;

	public SearchChannel() {
	}

	public SearchChannel(String name) {
		this.name = name;
	}

	/**
	 * The first argument is stored in type, not in name, so name stays unset here.
	 */
	public SearchChannel(String name, boolean select) {
		this.type = name;
		this.select = select;
	}

	public String getType() {
		return type;
	}

	public boolean isSelect() {
		return select;
	}

	public void setType(String key) {
		this.type = key;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public String toString() {
		// The type value is printed under the label key.
		return "SearchChannel{key='" + type + "', select=" + select + "}";
	}
}
