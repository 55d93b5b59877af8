/*
 * Fetches bitmaps by URL with a file cache in front. loadImage first tries the file that
 * Cache.getPathFromUrl maps the URL to. Only on a miss does it download on a new thread and save
 * to that same path through saveImg. Either way the bitmap reaches ImageCallback through a
 * Handler, so the callback runs later on the thread that called loadImage, never inline.
 */
package cn.melsarel.sns.module.imagesbrowserz.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.melsarel.sns.config.Cache;
import cn.melsarel.sns.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoadUtil {
    //设置一个回掉接口
    //让调用者在接口里面对下载的图片进行处理
    public interface ImageCallback {
        public void loadImage(Bitmap b);
    }

    public static Bitmap getLocalImageByUrl(String url) {
        return getLocaImageByPath(Cache.getPathFromUrl(url));
    }

    /**
     * Returns null when no file exists at the path; BitmapFactory.decodeFile also gives null for a
     * file it cannot decode.
     */
    public static Bitmap getLocaImageByPath(String path) {

        L.d("img_get", path);
        File file = new File(path);
        Bitmap b = null;
        if (file.exists()) {
            L.d("getImg", "exists:" + path);
            b = BitmapFactory.decodeFile(path);
        }
        return b;
    }

    public static void loadImage(final String url, final ImageCallback callback) {

        if(url==null){
            return ;
        }

        // The no-argument Handler binds to the calling thread's Looper, so loadImage must be
        // called from a thread that has one, normally the UI thread.
        final Handler handler = new Handler() {//处理接口回调的图片
            @Override
            public void handleMessage(Message msg) {
                // Messages without a bitmap are dropped, so the callback is never handed null.
                if (msg.obj != null) {
                    Bitmap b = (Bitmap) msg.obj;
                    callback.loadImage(b);
                }
            }
        };
        Runnable runnable = new Runnable() {    //非UI线程的子线程，下载图片
            @Override
            public void run() {
                HttpClient client = null;
                try {        //下载图片，处理异常
                    L.d("loadImg", "开始下载图片？");
                    HttpParams httpParameters = new BasicHttpParams();
                    // Waits up to 10 s to connect and 50 s between reads before the request throws
                    // into the catch below.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 50000);
                    client = new DefaultHttpClient(httpParameters);
                    L.d("load_img_url", url);
                    HttpGet httpget = new HttpGet(url);
                    HttpResponse response = client.execute(httpget);
                    // Any other status ends the task with no callback.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        L.d("imgutil", "200");
                        HttpEntity entity = response.getEntity();//获取到image的实体
                        InputStream inputStream = entity.getContent();//生成输入流
                        Bitmap b = BitmapFactory.decodeStream(inputStream);//生成bitmap对象
                        inputStream.close();
                        // Saved before posting so a later loadImage for the same URL finds the
                        // cached file.
                        saveImg(b, url);
                        //生成信息回传
                        Message msg = handler.obtainMessage();
                        msg.obj = b;//图片传入
                        handler.sendMessage(msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) {
                        // Releases the connection whether the download succeeded, threw or got a
                        // non-200 reply.
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        };
        // On a cache hit the bitmap still goes through the handler, so the callback is
        // asynchronous in both branches.
        Bitmap b = getLocalImageByUrl(url);
        if (b != null) {
            Message msg = handler.obtainMessage();
            msg.obj = b;//图片传入
            handler.sendMessage(msg);
        } else {
            new Thread(runnable).start();
        }
    }

    /**
     * Returns true only when a new file was written. An existing file at the URL's path is left
     * untouched and the result is false, as it also is on any exception.
     */
    public static boolean saveImg(Bitmap bm, String url) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        FileOutputStream fos = null;

        boolean rs = false;
        try {
            String image_path = Cache.getPathFromUrl(url);

            L.d("img_save", image_path);
            File file = new File(image_path);
            // Creates the parent directories first so that createNewFile does not fail on a
            // missing folder.
            if (!file.exists()) {
                File file_parent = file.getParentFile();
                if (!file_parent.exists()) {
                    file_parent.mkdirs();
                    L.d("img_load_", "文件夹不存在");
                }
                if (!file.exists()) {
                    file.createNewFile();
                    L.d("img_load_", "文件不存在");
                }
                fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                rs = true;
            } else {
                rs = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rs = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rs;
    }
}
