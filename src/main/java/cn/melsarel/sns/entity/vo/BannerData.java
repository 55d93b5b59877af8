/*
 * Holds banner data and loads it three ways. get reads the banner held by getSpUtil; sync and
 * syncV2 fetch from the server on a new thread and report through a Handler; getList parses a
 * cached CommonData payload. sync caches the one banner it fetches, while syncV2 caches nothing
 * and only posts the list. Both fetchers use message code 5901 for success and failure alike, so
 * the receiver tells them apart by whether obj is set.
 */
package cn.melsarel.sns.entity.vo;

import android.os.Handler;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerData implements Serializable{
    public String title;
    public String pic;
    public int imageWidth;
    public int imageHeight;
    public String url;
    public int urlType;
    public Long updateTime;
    
    public BannerData(final String title, final String pic, final int imageWidth, final int imageHeight, final String url, final Long updateTime) {
        this.title = title;
        this.pic = pic;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.url = url;
        this.updateTime = updateTime;
    }

    public BannerData() {
    }

    public static BannerData get(){
    	return SysApplication.getInstance().getSpUtil().getBanner();
    }
    
    /**
     * The request runs off the calling thread, so the Handler is how results reach the caller.
     * With a null handler the banner is still fetched and cached, but nothing is posted.
     */
    public static void sync(final Handler handler){
    	new Thread(new Runnable() {
			public void run() {
				String result = SysApplication.getInstance().httpHelper.getHtml(Href.getBanner(0), null, true, "utf-8");
				// A response without errcode maps to the sentinel -11111111, which fails the zero
				// check and goes to the error branch.
				int errorCode = JSONUtils.getInt(result, "errcode", -11111111);
				if(errorCode == 0){
					JSONObject data = JSONUtils.getJSONObject(result, "result", null);
					try {
						if(data == null || StringUtils.isBlankIncNull(data.getString("pic"))){
							if(handler != null){
								handler.sendEmptyMessage(5901);
							}
							return;
						}
						BannerData b = new BannerData();
						b.title = data.getString("title");
						b.pic = data.getString("pic");
						b.imageWidth = data.getInt("imageWidth");
						b.imageHeight = data.getInt("imageHeight");
						b.url = data.getString("url");
						b.updateTime = System.currentTimeMillis();
						// The handler is posted before saveBanner runs, so a call to get() while
						// handling the message can still return the previous cached banner.
						if(handler != null){
							handler.obtainMessage(5901, b).sendToTarget();
						}
						SysApplication.getInstance().getSpUtil().saveBanner(b.title, b.pic, b.imageWidth, b.imageHeight, b.url, b.updateTime);
					} catch (JSONException e) {
						if(handler != null){
							handler.sendEmptyMessage(5901);
						}
						e.printStackTrace();
						return;
					}
				}else{
					if(handler != null){
						handler.sendEmptyMessage(5901);
					}
					L.e("BannerData", ErrcodeInfo.get(errorCode));
				}
			}
		}).start();
    }
    
    public static void syncV2(final Handler handler){
    	new Thread(new Runnable() {
			public void run() {
				// Unlike sync, each entry here also carries urlType, and the result is neither
				// cached nor returned. One entry with a missing key throws JSONException and
				// discards the whole list.
				String result = SysApplication.getInstance().httpHelper.getHtml(Href.getBanner_V2(3), null, true, "utf-8");
				int errorCode = JSONUtils.getInt(result, "errcode", -11111111);
				if(errorCode == 0){
					JSONArray list = JSONUtils.getJSONArray(result, "list", null);
					try {
						List<BannerData> listBD = new ArrayList<BannerData>();
						if(list != null && list.length() > 0){
							for(int i=0;i<list.length();i++)
							{
								JSONObject jsonObj = (JSONObject)list.get(i);
								BannerData b = new BannerData();
								b.title = jsonObj.getString("title");
								b.pic = jsonObj.getString("pic");
								b.url = jsonObj.getString("url");
								b.imageWidth = jsonObj.getInt("imageWidth");
								b.imageHeight = jsonObj.getInt("imageHeight");
								b.urlType = jsonObj.getInt("urlType");
								b.updateTime = System.currentTimeMillis();
								listBD.add(b);
							}
						}
						if(handler != null){
							// An empty or missing list is sent as an empty message, the same form
							// used for a failure.
							if(listBD.size()>0){
								handler.obtainMessage(5901, listBD).sendToTarget();
							}else{
								handler.sendEmptyMessage(5901);
							}
						}
						listBD.size();
					} catch (JSONException e) {
						if(handler != null){
							handler.sendEmptyMessage(5901);
						}
						e.printStackTrace();
					}
				}else{
					if(handler != null){
						handler.sendEmptyMessage(5901);
					}
					L.e("BannerData", ErrcodeInfo.get(errorCode));
				}
			}
		}).start();
    }
    
    /**
     * Parses item.data with no network call. Returns null only for a null item, and an empty list
     * when data holds no list.
     */
    public static List<BannerData> getList(CommonData item){
    	if(item == null){
    		return null;
    	}
    	List<BannerData> listBD = new ArrayList<BannerData>();
    	JSONArray list = JSONUtils.getJSONArray(item.data, "list", null);
		JSONObject data;
		for(int i=0;list != null && i<list.length();i++)
		{
			// Only title, pic, url and urlType are read here, so imageWidth and imageHeight stay
			// 0. An entry missing a key is skipped while the rest are kept.
			try {
				BannerData b = new BannerData();
				data = (JSONObject) list.get(i);
				b.title = data.getString("title");
				b.pic = data.getString("pic");
				b.url = data.getString("url");
				b.urlType = data.getInt("urlType");
				b.updateTime = System.currentTimeMillis();
				listBD.add(b);
			} catch (JSONException e) {
				e.printStackTrace();
				if(Constant.debug){
					L.d("banenrList_syncBanner:","banenrList_syncBanner2:" + e.getMessage());
				}
			}
		}
		if(Constant.debug){
			L.d("banenrList_syncBanner:","banenrList_syncBanner3:" + listBD.size());
		}
    	return listBD;
    }
}
