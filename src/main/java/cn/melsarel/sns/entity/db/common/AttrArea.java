/*
 * Holds one area with its name, code, pinyi string and level, and is Serializable rather than
 * Parcelable. getSearchChannel turns a list of areas into search filter entries, choosing the
 * leading entry by the level being shown and the drill-down flag by each area's own level.
 */
package cn.melsarel.sns.entity.db.common;

import cn.melsarel.sns.entity.vo.SearchChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttrArea implements Serializable{
	
	public static final String MarkType="Area";
	
	
	public String name;
	public String code;// 地区id
	public String pinyi;
	/**
	 * Matches one of the LEVEL_ constants below, from 0 for country to 3 for district; the
	 * three-argument constructor leaves it 0.
	 */
	public int level;
	public AttrArea(String name, String code, String pinyi) {
		super();
		this.name = name;
		this.code = code;
		this.pinyi = pinyi;
	}
	public AttrArea(String name, String code, String pinyi, int level) {
		super();
		this.name = name;
		this.code = code;
		this.pinyi = pinyi;
		this.level = level;
	}
	public AttrArea() {
		super();
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyi() {
		return pinyi;
	}

	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	
	/**
	 * Only the province and city values change what getSearchChannel produces.
	 */
	public static final int LEVEL_country=0;
	public static final int LEVEL_province=1;
	public static final int LEVEL_city=2;
	public static final int LEVEL_district=3; 
	
	public static List<SearchChannel> getSearchChannel(List<AttrArea> _area,int level){
		// Unlike the other attribute lists, an empty input also returns null here, not a list
		// holding only the leading entry.
		if(_area!=null&&_area.size()>0){
			List<SearchChannel> list = new ArrayList<SearchChannel>(); 
			SearchChannel firstItem =  new SearchChannel();
			firstItem.setType(MarkType);
			// For levels other than province or city, the leading entry keeps this null id and
			// gets no name.
			firstItem.setId(null);
			if(level==AttrArea.LEVEL_province){//省
				firstItem.setLastLevel(true);
				firstItem.setName("全部");
				firstItem.setId("-1");
			}else if(level==AttrArea.LEVEL_city){//市
				firstItem.setLastLevel(true);
				firstItem.setName("返回");
				firstItem.setId("-2");
			}
			list.add(firstItem);
			
			for(AttrArea a :_area){
				SearchChannel sc = new SearchChannel();
				sc.setType(MarkType);
				// The entry id is the area code, not the name.
				sc.setId(a.getCode());
				sc.setName(a.name);
				// City entries are marked last level and province entries are not; other levels
				// keep the SearchChannel default.
				if(a.level==AttrArea.LEVEL_city){//市
					sc.setLastLevel(true);
				}else if(a.level==AttrArea.LEVEL_province){//省
					sc.setLastLevel(false);
				}
				list.add(sc);
			}
			return list;
		}
		return null;
	}
	
}
