/*
 * Throttles requests to URLs that keep failing: callers report failures through putFailUrl and ask
 * checkValidUrl before requesting. Failure records live in a shared static Hashtable keyed by URL
 * and are held through soft references, so the garbage collector may drop them when memory is low.
 * A dropped record lets the URL through again.
 */
package cn.melsarel.sns.config;

import cn.melsarel.sns.util.L;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Map;

public class UrlCheck {
	private static final String TAG="HttpRequestCheck";
	private static final int tryConnectInRangeTime=2;
	private static Map<String, SoftReference<RequestObj>> recordFailUrl= new Hashtable<String,SoftReference<RequestObj>>();	
	private static ReferenceQueue<RequestObj> refQueue=new ReferenceQueue<RequestObj> ();
	private final static Long checkRangeTime=30*1000L;	
	
	/**
	 * 
	 * @param url
	 * @return true可以访问;false 显示轻稍后访问
	 */
	public static boolean checkValidUrl(String url){
		if(url==null){
			return false;
		}
		SoftReference<RequestObj> rf=recordFailUrl.get(url);
		if(rf!=null&&rf.get()!=null){
			Long lastTime=rf.get().sysTime;
			int times=rf.get().times;			
			// Rejects while the latest failure is under 30 s old and at least two repeats were
			// counted. The first report stores times 0, so three reports in a row (0, 1, 2), each
			// within 30 s of the previous one, block the URL.
			if(System.currentTimeMillis()-lastTime<checkRangeTime&&times>=tryConnectInRangeTime){
				L.d(TAG, "请求校验（拒绝）："+url);
				return false;
			}
			if(System.currentTimeMillis()-lastTime>checkRangeTime){
				//清除记录
				recordFailUrl.remove(url);
			}
			L.d(TAG, "请求校验（通过）："+url);
			return true;
		}
		L.d(TAG, "请求校验（通过）："+url);
		return true;
	}
	public static void putFailUrl(String url){
		if(url!=null){
			RequestObj obj=new RequestObj(url,System.currentTimeMillis());
            SoftReference<RequestObj> rf=recordFailUrl.get(url);			
			if(rf!=null&&rf.get()!=null){
				obj.times=rf.get().times+1;			
			}
			recordFailUrl.put(url, new SoftReference<RequestObj>(obj, refQueue));	
			SoftReference<RequestObj> pollref = (SoftReference<RequestObj>) refQueue.poll();
			if(pollref != null)
			{					
				L.d(TAG, "请求校验，软引用被回收");
				recordFailUrl.values().remove(pollref);
			}			
		}	
	}
	public static class  RequestObj{
		public String url;
		public Long sysTime;
		public int times=0;
		public RequestObj(String url,Long sysTime){
			this.url=url;
			this.sysTime=sysTime;
		}
		
	}
}
