/*
 * Application subclass that acts as the process-wide hub for session state, shared helpers and
 * cached device data. onCreate installs the static HTTP, file and storage helpers, restores the
 * signed-in session from StorageManage and configures the image loader. The session lives in the
 * static profile `my` and the accessToken field: getMy and getAccessToken reload each other from
 * storage so that the two are loaded together, and login, logout and logout2 keep storage,
 * preferences and push registration in step with them. Each database accessor lazily builds a
 * single instance under the instance lock. It also caches screen metrics, album thumbnails, face
 * names and a location that counts as fresh for 30 minutes, and it limits network-error toasts to
 * one per minute.
 */
package cn.melsarel.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;
import android.widget.Toast;

import cn.melsarel.sns.action.ActionLocationGaoDe;
import cn.melsarel.sns.activity.chat.MessageDB;
import cn.melsarel.sns.activity.login.ActionLoginWX;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.StorageManage;
import cn.melsarel.sns.db.ChatDB;
import cn.melsarel.sns.db.CommentsAndLikeDB;
import cn.melsarel.sns.db.CommonDB;
import cn.melsarel.sns.db.DBHelper;
import cn.melsarel.sns.db.DiaryDB;
import cn.melsarel.sns.db.FriendInfoDB;
import cn.melsarel.sns.db.GameDB;
import cn.melsarel.sns.db.GameTutorialsDB;
import cn.melsarel.sns.db.GroupDB;
import cn.melsarel.sns.db.MyFriendInfoDB;
import cn.melsarel.sns.db.OrganizeListDb;
import cn.melsarel.sns.db.PushMessageDB;
import cn.melsarel.sns.db.SpecialListDB;
import cn.melsarel.sns.db.TalentDB;
import cn.melsarel.sns.db.TheFriendDynamicDB;
import cn.melsarel.sns.db.TitbitsDB;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.util.MelsarelMD5;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.MD5;
import cn.melsarel.sns.util.SharedPreferenceUtil;
import cn.melsarel.sns.util.file.FileHelper;
import cn.melsarel.sns.util.http.HttpHelper;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.tauth.Tencent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysApplication extends Application {
    public final String TAG = "SysApplication";
    private SharedPreferenceUtil mSpUtil;
    /**
     * Assigned in onCreate and returned by getInstance, so it stays null until the framework has
     * created the application.
     */
    private static SysApplication mApplication;
    private NotificationManager mNotificationManager;
    private MessageDB mMsgDB;
    private DiaryDB diaryDbB;
    private TheFriendDynamicDB friendDynamicDB;
    private SpecialListDB specialListDB1;
    private SpecialListDB specialListDB2;
    private ChatDB chatDB;
    private PushMessageDB pushMessageDB;
    private FriendInfoDB friendInfoDB;
    private DBHelper dbHelper;
    private CommentsAndLikeDB commentsAndLikeDB;
    private MyFriendInfoDB myFriendInfoDB;
    private CommonDB commonDB;
    private GameDB gameDB;
    private OrganizeListDb organizeListDb;
    private TitbitsDB titbitsDB;
    private TalentDB talentDB;
    private GroupDB groupDB;
    private GameTutorialsDB gameTutorialsDB;
    /**
     * Pixel size of the default display; both stay 0 until getScreenWidth or getScreenHeight first
     * queries the WindowManager.
     */
    private int screenWidth, screenHeight;

    private String accessToken, startImgPath;
    private ArrayList<String> mFaceLists;
    public Context context = this;
    /**
     * The helpers are static so code without a SysApplication reference can reach them; onCreate
     * builds each one only while it is still null, so an existing instance is kept.
     */
    public static HttpHelper httpHelper;
    public static FileHelper fileHelper;
    public static StorageManage storageManage;
    public static boolean isShowSplashScreen = true;
    public boolean isRegisterXGMessage = false;

    /**
     * Signed-in profile. Every assignment from storage or login first checks for a positive
     * userId, so a non-null value always carries a real id.
     */
    private static UserProfile my;

    public static synchronized SysApplication getInstance() {
        return mApplication;
    }

    /**
     * mApplication is assigned before the helpers and getSpUtil run, so anything reached from here
     * that calls getInstance already gets this object.
     */
    public void onCreate() {
        super.onCreate();
        L.d("时间调试：SysApplication-START");
        mApplication = this;
        if (httpHelper == null) {
            httpHelper = new HttpHelper(this);
        }
        if (fileHelper == null) {
            fileHelper = new FileHelper(this);
        }
        if (storageManage == null) {
            storageManage = new StorageManage(this);
        }
        getSpUtil();
        accessToken = storageManage.getAccessToken();
        // The token and profile are restored as a pair: a stored token with a missing profile or a
        // userId of 0 clears both in memory, so the app starts signed out rather than half signed
        // in.
        if (null != accessToken) {
            UserProfile _my = storageManage.getUserProfile();
            if (_my != null && _my.userId > 0) {
                my = _my;
            } else {
                my = null;
                accessToken = null;
                L.d(TAG, "accessToken和my值不统一（一有一无）");
            }
        } else {
            L.e(TAG, "未登录accessToken:" + accessToken);
        }
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PhotoUtil.createDir();

        // 初始化图片加载器
        initImageLoader(getApplicationContext());

        L.d("时间调试：SysApplication-END");
    }

    public void onLowMemory() {
        super.onLowMemory();
        // Only the image loader's memory cache is dropped; its disk cache and mPhoneAlbumCache are
        // left as they are.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Warms the screen-size cache and the DiaryDB instance; getDiaryDB also resets its isClear
     * flag to true.
     */
    public void startInitData() {
        getScreenWidth();
        getDiaryDB();
    }

    /**
     * Returns the cached URI if one is set. Otherwise it builds the disk path from the target dir
     * plus the MD5 of the fixed host prefix joined with the stored "startImgPath" value, and
     * caches the URI only when that file exists. A stored value whose file is missing returns the
     * still-unset field, and a missing preference returns null.
     */
    public String getStartImgPath() {
        if (StringUtils.isNoBlank(startImgPath)) {
            return startImgPath;
        } else {
            String path = getSpUtil().getPrefString("startImgPath", null);
            if (!StringUtils.isBlank(path)) {
                path = fileHelper.getTargetDir() + MD5.MD5Encode("http://m.app-host.example/" + path);
                File file = new File(path);
                if (file.exists()) {
                    startImgPath = "file:///" + path;
                }
                return startImgPath;
            }
            return null;
        }
    }

    /**
     * -1 marks the value as not yet computed. Integer division by 160 truncates: 480 dpi gives 3,
     * 240 dpi gives 1 and 120 dpi gives 0, and a result of 0 is cached like any other value.
     */
    private int densityDpiInt = -1;
    /**
     * 0 means not measured yet; getStatusHeight keeps retrying until it gets a positive value.
     */
    private int statusHeight = 0;

    public int getDensityDpiInt() {
        if (densityDpiInt == -1) {
            densityDpiInt = getResources().getDisplayMetrics().densityDpi / 160;
        }

        return densityDpiInt;
    }

    public NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    public List<Map<String, String>> mAlbumList = new ArrayList<Map<String, String>>();

    // 记录是否在拍照状态（三星机型用）
    private boolean isTakeingPhotoForSamsung = false;

    public boolean isTakeingPhotoForSamsung() {
        return isTakeingPhotoForSamsung;
    }

    public void setIsTakeingPhotoForSamsung(boolean takeing) {
        isTakeingPhotoForSamsung = takeing;
    }

    public HashMap<String, SoftReference<Bitmap>> mPhoneAlbumCache = new HashMap<String, SoftReference<Bitmap>>();// Album缓存的内存地址

    /**
     * Returns the cached bitmap for the path while its SoftReference has not been cleared.
     * Otherwise it decodes the file again at a fixed 1/20 scale.
     */
    public Bitmap getPhoneAlbum(String path) {
        Bitmap bitmap = null;
        // 从缓存中获得该路径对应的对象
        if (mPhoneAlbumCache.containsKey(path)) {
            SoftReference<Bitmap> reference = mPhoneAlbumCache.get(path);
            // 检查该对象有没有被回收掉
            bitmap = reference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This pass only fills opts with the image bounds. The sample size below does not depend
        // on them, so a 4000x3000 photo comes out at about 200x150.
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = 20;// 宽和高均为原来的1/20
        opts.inJustDecodeBounds = false;

        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError err) {
            // After an OutOfMemoryError the bitmap stays null, and a null is still cached. get()
            // then returns null on the next call, so the decode is simply tried again.
            err.printStackTrace();
        }

        mPhoneAlbumCache.put(path, new SoftReference<Bitmap>(bitmap));
        return bitmap;
    }

    /**
     * Reloads from storage when nothing is loaded or when forced, and clears my if the stored
     * profile is missing or has a userId of 0. Once a profile is found and no token is in memory,
     * it pulls the token through getAccessToken(true). That call only comes back here while my is
     * null, which it no longer is, so the mutual calls stop after one step. Both methods lock the
     * same instance, and the lock is reentrant.
     */
    public synchronized UserProfile getMy(boolean forceFromStorage) {
        if (my == null || forceFromStorage) {
            UserProfile _my = storageManage.getUserProfile();
            if (_my != null && _my.userId > 0) {
                my = _my;
            } else {
                my = null;
            }

            if (my != null) {
                if (accessToken == null) {// 自动从存储中取回accessToken
                    getAccessToken(true);
                }
            }
        }

        return my;
    }

    /**
     * Returns 0 when no one is signed in.
     */
    public int getMyUserId() {
        my = getMy(false);
        return my != null ? my.userId : 0;
    }

    /**
     * Storage is read only when the in-memory token is null and a reload is forced; a non-null
     * token is returned as it is, even when forced. A token found in storage while my is null
     * pulls the profile back in through getMy(true).
     */
    public synchronized String getAccessToken(boolean forceFromStorage) {
        if (accessToken == null && forceFromStorage) {
            accessToken = storageManage.getAccessToken();
            if (null != accessToken) {
                if (my == null) {// 自动更新my
                    getMy(true);
                }
            }
            return accessToken;
        }

        return accessToken;
    }

    /**
     * Full sign-out. It clears the in-memory session and Href's token first, then ends any
     * third-party session, clears the diary and comment/like tables and resets preferences. A
     * small set of keys is kept, and the push registration is dropped.
     */
    public void logout() {
        accessToken = null;
        my = null;
        Href.setAccessToken(accessToken);
        SharedPreferenceUtil sharedPreferenceUtil = SysApplication.getInstance().getSpUtil();
        // LoginType is read here, before storageManage.clearPreference runs further down; -1 means
        // no type was stored.
        int type = sharedPreferenceUtil.getPrefInt("LoginType", -1);
        L.e(TAG, "type:" + type);
        // sys logins skip this block. qq logins log out of the Tencent SDK session, sina logins
        // are only logged, and weixin logins clear the stored data through ActionLoginWX.
        if (type != EnumType.RegisterMethod.sys.value) {
            if (type == EnumType.RegisterMethod.qq.value) {
                L.e(TAG, "解除QQ授权");
                Tencent.createInstance("YOUR_QQ_APP_ID", context).logout(SysApplication.this);
            } else if (type == EnumType.RegisterMethod.sina.value) {
                L.e(TAG, "解除新浪微博授权");
            } else if (type == EnumType.RegisterMethod.weixin.value) {
                L.e(TAG, "解除微信授权（清楚unionId(新版为uninoId)）");
                ActionLoginWX.clearLoginInfo();
            }
        }
        L.d(TAG, "退出操作：清除数据库");
        // Only the Diary_Attention and Diary_My tables are cleared; every other DB handed out by
        // this class keeps its rows.
        getDiaryDB().clear("Diary_Attention");
        getDiaryDB().clear("Diary_My");
        geCommentsAndLikeDB().delete();

        // isGuideWriteNote defaults to true when unset. The value and startImgPath are read before
        // clearPreference and written back after it, so they survive sign-out.
        boolean isGuideWtiteNote = getSpUtil().getPrefBoolean("isGuideWriteNote", true);
        String path = getSpUtil().getPrefString("startImgPath", null);
        if (path != null) {// 保留启动图片的URL
            storageManage.clearPreference();
            getSpUtil().setPrefString("startImgPath", path);
        } else {
            storageManage.clearPreference();
        }
        // 写回引导标记
        getSpUtil().setPrefBoolean("isGuideWriteNote", isGuideWtiteNote);
        // The APK version is written again after the clear.
        getSpUtil().setApkVersion(context);

        // Unregistering runs asynchronously; both callbacks only log, so a failure does not undo
        // the local sign-out.
        XGPushManager.unregisterPush(SysApplication.this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                L.d(TAG, "信鸽注销成功：" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                L.d(TAG, "信鸽注销失败：" + errCode);
            }
        });
    }

    /**
     * Lighter sign-out: the same in-memory reset and third-party handling as logout. It does not
     * clear any tables, keeps no preference keys across clearPreference and does not unregister
     * push.
     */
    public void logout2() {
        accessToken = null;
        my = null;
        Href.setAccessToken(accessToken);
        int type = getSpUtil().getPrefInt("LoginType", -1);
        L.e(TAG, "type:" + type);
        if (type != EnumType.RegisterMethod.sys.value) {
            if (type == EnumType.RegisterMethod.qq.value) {
                L.e(TAG, "解除QQ授权");
                Tencent.createInstance("YOUR_QQ_APP_ID", context).logout(SysApplication.this);
            } else if (type == EnumType.RegisterMethod.sina.value) {
                L.e(TAG, "解除新浪微博授权");
            } else if (type == EnumType.RegisterMethod.weixin.value) {
                L.e(TAG, "解除微信授权（清楚unionId(新版为uninoId)）");
                ActionLoginWX.clearLoginInfo();
            }
        }

        storageManage.clearPreference();
    }

    /**
     * Takes effect only when the profile and token are non-null and userId is positive; otherwise
     * nothing is stored and the case is only logged. Memory is set before storage, so getMy and
     * getAccessToken see the new session right away.
     */
    public void login(UserProfile userProfile, String accessToken, EnumType.RegisterMethod loginWay) {
        if (userProfile != null && accessToken != null && userProfile.userId > 0) {
            my = userProfile;
            this.accessToken = accessToken;
            storageManage.saveAccessToken(accessToken);
            storageManage.saveUserProfile(userProfile);
            storageManage.saveLoginType(loginWay);

            // The userId string is the push account; registration completes asynchronously and
            // both results are only logged.
            XGPushManager.registerPush(SysApplication.this, String.valueOf(userProfile.userId), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    L.d("信鸽注册成功，设备token为：" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    L.d("信鸽注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
            Context context = getApplicationContext();
            // The push service is started explicitly from the application context after
            // registration has been requested.
            Intent service = new Intent(context, XGPushService.class);
            context.startService(service);

        } else {
            L.d("登录后，存储失败，变量为空！可能是userProfile or accessToken or userProfile.userId=>"
                    + (userProfile != null ? String.valueOf(userProfile.userId) : "null"));
        }
    }

    /**
     * 显示提示对话框
     */
    public void showTipDialog(Context context, String text) {
        // The dialog is built on the context passed in, not on the application field of the same
        // name; its single button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(text);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and this reports false.
        return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
    }

    /**
     * Lazily builds the single SharedPreferenceUtil; synchronized so parallel first calls still
     * share one instance.
     */
    public synchronized SharedPreferenceUtil getSpUtil() {
        if (null == this.mSpUtil) {
            mSpUtil = new SharedPreferenceUtil(this);
        }
        return this.mSpUtil;
    }

    /**
     * 获取屏幕宽度（首次调用时同时初始化宽和高）
     */
    public int getScreenWidth() {
        // If either dimension is still unset, both are queried again, so a call to either getter
        // fills both fields.
        if (screenWidth <= 0 || screenHeight <= 0) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenWidth <= 0 || screenHeight <= 0) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        return screenHeight;
    }

    public synchronized DBHelper getDBHelper() {
        if (dbHelper == null) {
            // Every DB component built by this class that takes a context gets this application;
            // this helper opens the database file named here.
            dbHelper = new DBHelper(this, "melsarel.db");
        }
        return dbHelper;
    }

    /**
     * Lazy single instance; logout also uses it to delete the comment and like data.
     */
    public synchronized CommentsAndLikeDB geCommentsAndLikeDB() {
        if (commentsAndLikeDB == null) {
            commentsAndLikeDB = new CommentsAndLikeDB(this);
        }
        return commentsAndLikeDB;
    }

    public synchronized MessageDB getMessageDB() {
        if (this.mMsgDB == null) {
            this.mMsgDB = new MessageDB(this);
        }
        return this.mMsgDB;
    }

    public synchronized DiaryDB getDiaryDB() {
        if (this.diaryDbB == null) {
            this.diaryDbB = new DiaryDB(this);
        }
        // The flag is reset to true on every call, not just on creation, so each caller gets the
        // instance with isClear set.
        diaryDbB.isClear = true;
        return this.diaryDbB;
    }

    public synchronized TheFriendDynamicDB getTheFriendDynamicDB() {
        if (this.friendDynamicDB == null) {
            this.friendDynamicDB = new TheFriendDynamicDB(this);
        }
        return this.friendDynamicDB;
    }

    /**
     * The play and toy lists are two separate SpecialListDB objects built the same way, so each
     * keeps its own state.
     */
    public synchronized SpecialListDB getSpecialListDBForPlay() {
        if (this.specialListDB1 == null) {
            this.specialListDB1 = new SpecialListDB(this);
        }
        return this.specialListDB1;
    }

    public synchronized SpecialListDB getSpecialListDBForToy() {
        if (this.specialListDB2 == null) {
            this.specialListDB2 = new SpecialListDB(this);
        }
        return this.specialListDB2;
    }

    /**
     * Any Throwable thrown while building ChatDB, including Errors, is printed and turned into a
     * plain Exception with no message or cause. chatDB stays null, so the next call tries again.
     */
    public synchronized ChatDB getChatDB() throws Exception {
        if (this.chatDB == null) {
            try {
                this.chatDB = new ChatDB(this);
            } catch (Throwable ex) {
                ex.printStackTrace();
                throw new Exception();
            }
        }
        return this.chatDB;
    }

    public synchronized PushMessageDB getPushMessageDB() {
        if (this.pushMessageDB == null) {
            // Unlike the other DB classes, PushMessageDB is built without a context.
            this.pushMessageDB = new PushMessageDB();
        }
        return this.pushMessageDB;
    }

    public synchronized FriendInfoDB getFriendInfoDB() {
        if (this.friendInfoDB == null) {
            this.friendInfoDB = new FriendInfoDB(this);
        }
        return this.friendInfoDB;
    }

    public synchronized MyFriendInfoDB getMyFriendInfoDB() {
        if (this.myFriendInfoDB == null) {
            this.myFriendInfoDB = new MyFriendInfoDB(this);
        }
        return this.myFriendInfoDB;
    }




    public synchronized CommonDB getCommonDB() {
        if (commonDB == null) {
            commonDB = new CommonDB(this);
        }
        return commonDB;
    }

    public synchronized GameDB getGameDB() {
        if (this.gameDB == null) {
            this.gameDB = new GameDB(this);
        }
        return this.gameDB;
    }

    public synchronized OrganizeListDb getOrganizeListDb() {
        if (this.organizeListDb == null) {
            this.organizeListDb = new OrganizeListDb(this);
        }
        return this.organizeListDb;
    }

    public synchronized TitbitsDB getTitbitsDB() {
        if (this.titbitsDB == null) {
            this.titbitsDB = new TitbitsDB(this);
        }
        return this.titbitsDB;
    }

    public synchronized TalentDB getTalentDB() {
        if (this.talentDB == null) {
            this.talentDB = new TalentDB(this);
        }
        return this.talentDB;
    }

    public synchronized GroupDB getGroupDB() {
        if (this.groupDB == null) {
            this.groupDB = new GroupDB(this);
        }
        return this.groupDB;
    }

    public synchronized GameTutorialsDB getGameTutorialsDB() {
        if (this.gameTutorialsDB == null) {
            this.gameTutorialsDB = new GameTutorialsDB(this);
        }
        return this.gameTutorialsDB;
    }

    /**
     * The asset is loaded again whenever the list is null or empty, so an empty or failed read is
     * retried on the next call. Each UTF-8 line of mFaceName.txt becomes one entry. If an
     * IOException occurs, the lines read so far are kept. The cached list object itself is
     * returned, so any change a caller makes shows up in later calls.
     */
    public ArrayList<String> getmFaceList() {
        if (mFaceLists == null || mFaceLists.size() == 0) {
            mFaceLists = new ArrayList<String>();
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(getResources().getAssets().open("mFaceName.txt"), "UTF-8"));
                if (bufferedReader != null) {
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        mFaceLists.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mFaceLists;
    }

    /**
     * @param context
     * @return 状态栏的高度
     */
    public int getStatusHeight(Context context) {
        // The context must be an Activity, since it is cast to reach its window. The top of the
        // visible display frame is used first. When that reports 0, the id of the platform's
        // internal status_bar_height dimen is looked up by reflection and converted to pixels. If
        // the lookup fails the value stays 0 and is measured again on the next call.
        if (statusHeight <= 0) {
            Rect frame = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusHeight = frame.top;
            if (statusHeight == 0) {
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object o = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(o).toString());
                    statusHeight = context.getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return statusHeight;
    }


    /**
     * Must run before ImageLoader is used; onCreate calls it. Each decoded image in memory is
     * capped at 1.5 times the screen size, so a 1080x1920 screen gives 1620x2880. Three threads
     * run at priority MIN_PRIORITY + 2 (3). The queue is LIFO, so the newest requests load first.
     * Disk files go to the app's own "melsarel" cache directory, with no reserve directory, and
     * are named by MelsarelMD5.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions((int) (getScreenWidth() * 1.5), (int) (getScreenHeight() * 1.5)) // 内存缓存中每张图片的最大长宽
                .threadPoolSize(3).threadPriority(Thread.MIN_PRIORITY + 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new MelsarelMD5()) // 将保存的时候的URI名称用MD5加密
                .diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(getApplicationContext(), "melsarel"), null, new MelsarelMD5())) // 自定义缓存路径
                .tasksProcessingOrder(QueueProcessingType.LIFO).memoryCache(new WeakMemoryCache()).writeDebugLogs() // Remove  for release app
                .build();
        ImageLoader.getInstance().init(config);
    }

    // ----------------------------统一网络错误提示规则-----------------------------------
    private long NetworkErrTipTime;// 网络错误提示的时间控制
    /**
     * 60 * 1000 = 60000 ms between network-error toasts.
     */
    private final int NetworkErrTipRang = 60 * 1000;
    /**
     * 60秒内，只可能执行一次
     *
     * @return
     */
    private boolean isAllowNetworkErrTip() {
        // A tip is allowed the first time (stamp 0) or once 60000 ms have passed, and each allowed
        // tip resets the stamp. Example: a tip at T, a refused call at T+30s, an allowed one at
        // T+60s that sets the stamp to T+60s.
        Long nowTime = System.currentTimeMillis();
        L.d(TAG, "=>s:" + (nowTime - NetworkErrTipTime));
        if (NetworkErrTipTime == 0 || (nowTime - NetworkErrTipTime) >= NetworkErrTipRang) {//时间间隔控制
            NetworkErrTipTime = nowTime;
            return true;
        } else {
            return false;
        }
    }

    public void showTipForNetworkErr() {
        if (getInstance().isAllowNetworkErrTip()) {
            showTip("连接失败，请检查您的网络");
        }
    }

    /**
     * The error text is always logged. When offline, the throttled network tip is shown whatever
     * the code; when online, the code's text appears only in debug builds. The single code
     * -11111111 gets fixed text instead of an ErrcodeInfo lookup.
     */
    public void showTipByErrcode(String tag, int errcode) {
        L.e(tag, ErrcodeInfo.get(errcode));
        if (!getInstance().isNetworkConnected()) {
            getInstance().showTipForNetworkErr();// 客户端判断的网络连接断开提示信息
        } else {
            if (errcode != -11111111) {
                getInstance().showTipForDebug(ErrcodeInfo.get(errcode));
            } else {
                getInstance().showTipForDebug("未知错误(JSONUtils.defaultInt)");
            }
        }
    }

    public void showTip(String text) {
        // Shown on the application context, so no Activity is needed.
        Toast.makeText(this, text, 500).show();
    }

    public void showTip(int resId) {
        Toast.makeText(this, resId, 500).show();
    }

    /**
     * Time in ms of the last accepted location; 0 means none.
     */
    public long locationTime = 0;
    /**
     * Minutes; the checks below multiply it by 60 * 1000, giving 1,800,000 ms.
     */
    private final int LocationVaildTime = 30;// 30分钟有效

    /**
     * 仅在调试模式下Toast提示信息
     *
     * @param text
     */
    public void showTipForDebug(String text) {
        if (Constant.debug) {
            Toast.makeText(this, text, 1000).show();
        }
    }

    /**
     * Only positive values count as a location; 0 on either axis means none is known.
     */
    public double longitude = 0, latitude = 0;

    /**
     * 设置本地存储的经纬度值
     */
    public void setLocation(double _longitude, double _latitude, String city, String province, String address) {
        L.d("setLocation存储:" + _latitude + "-" + _longitude);
        // The fix is ignored unless both coordinates are positive, and in that case the city,
        // province and address are not stored either. Memory and preferences are updated together,
        // with the current time as the fix time.
        if (_longitude > 0 && _latitude > 0) {
            longitude = _longitude;
            latitude = _latitude;
            locationTime = System.currentTimeMillis();
            getInstance().getSpUtil().setPrefString("longitude", String.valueOf(longitude));
            getInstance().getSpUtil().setPrefString("latitude", String.valueOf(latitude));
            getInstance().getSpUtil().setPreLong("locationTime", locationTime);
            getInstance().getSpUtil().setPrefString("city", city);
            getInstance().getSpUtil().setPrefString("province", province);
            getInstance().getSpUtil().setPrefString("address", address);
            showTipForDebug("写入定位信息（缓存）:" + latitude + "-" + longitude);
        }
    }

    /**
     * 从SharedPreference取经纬度值
     */
    public void refreshLocationByLocal() {
        L.d("refreshLocation刷新经纬度:" + longitude + "," + latitude + "=>" + locationTime);
        // Preferences are read only when memory holds no location. The stored fix time is restored
        // with the coordinates, so freshness checks keep measuring from the original fix.
        if (longitude <= 0 || latitude <= 0) {
            double _latitude = getInstance().getSpUtil().getPrefDouble("latitude", 0);
            double _longitude = getInstance().getSpUtil().getPrefDouble("longitude", 0);
            long _locationTime = getInstance().getSpUtil().getPrefLong("locationTime", 0);
            L.d("refreshLocation从配置文件获取：" + _latitude + "," + _longitude);
            if (_latitude > 0 && _longitude > 0) {
                latitude = _latitude;
                longitude = _longitude;
                locationTime = _locationTime;
                showTipForDebug("refreshLocation缓存获取定位信息:" + latitude + "-" + longitude);
            } else {
                showTipForDebug("refreshLocation缓存获取定位信息:为空");
            }
        }
    }

    /**
     * 重新获取经纬度信息
     */
    public void refreshLocationByServer() {
        // A new fix is requested when no location is known or the last one is older than 30
        // minutes; a fix 31 minutes old (1,860,000 ms) triggers it.
        if (!(longitude > 0 && latitude > 0) || System.currentTimeMillis() - locationTime > LocationVaildTime * 60 * 1000) {
            new ActionLocationGaoDe(this).start(false);
        }
    }

    /**
     * @param isVaildTime true-需要在有效时间内，false-不需要
     * @return
     */
    public boolean locationIsVaild(boolean isVaildTime) {
        // With isVaildTime true, the location must also be no more than 30 minutes old. Because
        // the check is a strict greater-than, a fix exactly 1,800,000 ms old still counts as
        // valid.
        if (isVaildTime) {//需要有效时间
            boolean ll = (longitude > 0 && latitude > 0);
            if (!ll) {
                return false;
            } else {//还需要在有效时间单位min内
                return System.currentTimeMillis() - locationTime > LocationVaildTime * 60 * 1000 ? false : true;
            }
        } else {
            return (longitude > 0 && latitude > 0) ? true : false;
        }
    }
}
