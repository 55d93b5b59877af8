/*
 * Loads images for URLs, checking a file cache in the external storage root before using the
 * network. loadImage takes the fifth "/"-separated part of the URL as the cache name and asks
 * getImageFromLocal for it. On a miss it downloads on a new thread with Apache HttpClient, stores
 * the result through saveImg, and passes it to an ImageCallback through a Handler. saveImg and
 * getImageFromLocal build paths with the same rule, so the two must stay in step.
 */
package com.sina.weibo.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.melsarel.sns.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageUtil {
	/**
	 * Compresses the bitmap to PNG at quality 100 in memory, then writes the bytes to the cache
	 * file. It returns false if the file already exists or any exception occurs, and true
	 * otherwise.
	 */
	public static  boolean saveImg(Bitmap bm,String imgName){
		 
		//得到字节输出流
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		FileOutputStream fos =null;
		try {
		
			// The path rule must match getImageFromLocal. For example, "abc_w200" becomes
			// <storage>/abc_w200.jpg, while "abc" stays <storage>/abc.
			String img_path=(imgName.endsWith("w200"))?Environment.getExternalStorageDirectory().getPath()
					+File.separator+imgName+".jpg":Environment.getExternalStorageDirectory().getPath()+File.separator+imgName;
					L.e("img_save",img_path);	
					File img=new File(img_path);
					// An existing file is never overwritten, so the first saved copy is kept.
					if(img.exists())return false;	 
					File dir = img.getParentFile();	
					 if(!dir.exists()){
						 dir.mkdirs();
						 L.e("img_load_", "\ufffd\u013c\ufffd\ufffd\u0432\ufffd\ufffd\ufffd\ufffd\ufffd");
					 }
					 if(!img.exists()){
						 img.createNewFile();
						 L.e("img_load_", "\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					 }
				fos = new FileOutputStream(img);
				fos.write(baos.toByteArray());
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally{
				// Closing in finally releases the stream even after a failed write. A close error
				// is only printed and does not change the result.
				if(fos!=null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
		
			return true;
	}
	
	
	
	/**
	 * Returns the decoded cached bitmap, or null when no file exists at the derived path.
	 */
	public static Bitmap getImageFromLocal(String val){
		
		
		String path=(val.endsWith("w200"))?Environment.getExternalStorageDirectory().getPath()
				+File.separator+val+".jpg":Environment.getExternalStorageDirectory().getPath()+File.separator+val;
		L.e("img_get",path);	
		File file=new File(path);
		if(file.exists()){	
			L.e("getImg", "exists:"+path);
			return BitmapFactory.decodeFile(path);
		}else
			return null;
	}
	
	
	
	
	public static void loadImage(final String sUrl,final ImageCallback callback){
		final String[] val=sUrl.split("/");
		System.out.println(""+val.length);
		if(val==null||val.length!=5)return;
		// 线程间数据传递
		final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// A null obj is skipped, so the callback never receives null.
				if(msg.obj!=null){
					L.e("img_handle", "!null");
					Bitmap bm=(Bitmap)msg.obj;
					callback.loadImage(bm);
				}
				
			}
		};
		// 子线程
		 Runnable runnable = new Runnable() {
             @Override
            public void run() {
            	 try {		
            		 L.e("loadImg", "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u037c\u01ac\ufffd\ufffd");
            		 HttpParams objHttpParams = new BasicHttpParams();  
                     // Connect timeout is 10 s and read timeout is 50 s.
                     HttpConnectionParams.setConnectionTimeout(objHttpParams, 10000);  
                     HttpConnectionParams.setSoTimeout(objHttpParams, 50000); 
  
                        HttpClient objHttpClient = new DefaultHttpClient(objHttpParams);
                        try {
                        L.e("load_img_url", sUrl);
                        HttpGet objHttpPost = new HttpGet(sUrl);  
  
                        HttpResponse objHttpResponse = objHttpClient.execute(objHttpPost); 
                        // Only a 200 response is decoded; any other status ends silently with no
                        // callback.
                        if(objHttpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                        	L.e("imgutil", "200");
                        	InputStream is= objHttpResponse.getEntity().getContent();
                        	final Bitmap bm;
                        	try {
                        		bm=BitmapFactory.decodeStream(is);
                        	} finally {
                        		is.close();
                        	}
                	        // The bitmap is saved before it is posted, and the save result is
                	        // ignored, so the callback still fires when the file already exists.
                	        saveImg(bm,val[4]);
                            Message msg=handler.obtainMessage();
                            msg.obj=bm;
                            handler.sendMessage(msg);
                        }	
                        } finally {
                        	// Shutdown runs in finally, releasing connections whether the request
                        	// succeeds or fails.
                        	objHttpClient.getConnectionManager().shutdown();
                        }
				} catch (Exception e) {
					e.printStackTrace();
				}
             }
         };
         // The cache is read on the calling thread. A hit is still delivered through the handler,
         // so the callback always arrives asynchronously.
         Bitmap img=getImageFromLocal(val[4]);
 		if(img!=null){//加载 本地图片			
 			 Message msg=handler.obtainMessage();
              msg.obj=img;
              handler.sendMessage(msg);
 		}else
         new Thread(runnable).start();
	}
	
	public static interface ImageCallback {        
        public void loadImage(Bitmap drawable);    
}
}
