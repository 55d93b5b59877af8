/*
 * Groups a list of SearchChannel entries under one key, and is itself a SearchChannelBaseBean like
 * the entries.
 */
package cn.melsarel.sns.entity.vo;

import java.util.List;

public class SearchChannels extends SearchChannelBaseBean{
	private String key;  
    private List<SearchChannel> channels;
    
    public SearchChannels(){}
    
    public SearchChannels(String key,List<SearchChannel> channels){
    	this.key = key;
    	this.channels = channels;
    }
    
    public List<SearchChannel> getChannels() {
		return channels;
	}
    
    public String getKey() {
		return key;
	}
    
    /**
     * Stores the caller's list itself, so later changes to it show here.
     */
    public void setChannels(List<SearchChannel> channels) {
		this.channels = channels;
	}
    
    public void setKey(String key) {
		this.key = key;
	}
}
