/*
 * Drives the profile banner at the top of a user-centre screen: it fills in the name, signature,
 * experience and images for one user, and rebuilds the header title and right-hand menu from that
 * user's relationship to the logged-in viewer. Profile data is taken first from the logged-in user
 * object or the local friend table, then refreshed from the server through BannerHandler, which
 * applies each response on the thread that built it and caches the result. When the banner belongs
 * to the viewer, tapping the cover or the avatar starts a camera or gallery pick, then a crop,
 * then a resize, a local cache overwrite and an upload; the host Activity has to pass its results
 * into onActivityResult for that chain to advance. The state the steps share is
 * bannerAlterImgType, bannerPhotoPath and bannerTempImgPath, and the first two are also written to
 * preferences so the camera step can recover them.
 */
package cn.melsarel.sns.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionSelectPhotoDialog;
import cn.melsarel.sns.action.ActionShowPopMenu;
import cn.melsarel.sns.activity.chat.ChatActivity;
import cn.melsarel.sns.activity.friend.ActionFriendDo;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.config.Cache;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.db.PushMessage;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.response.FriendInfo;
import cn.melsarel.sns.entity.response.UserProfile;
import cn.melsarel.sns.module.imagefilterz.ImageFilterCropActivity;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.UriUtil;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Built once per banner view; the constructor finds the views, sizes them, starts the image loads
 * and requests the profile, so the layout passed in must already hold every id looked up here.
 */
public class ActionDoUserCenterBanner {
    /**
     * Root of the banner; every findViewById in this class searches inside it, not inside the
     * whole Activity, except setAminHeadHiden.
     */
    public View bannerLayout;
    private TextView bannerNameTV;
    /**
     * Header bar whose title and right-hand menu startShowFriendInfo replaces each time fresh user
     * data is shown.
     */
    private ActionInitHeadMenu head;
    private RemoteImageView bannerHeadRV;
    private RemoteImageView bannerBackgroundRV;
    private String bannerHeadImgUrl;
    /**
     * Besides being loaded, this URL is mapped to its local cache file, which is overwritten after
     * a new cover is cropped so later loads show the new picture.
     */
    private String banenrBackgroundUrl;
    public final String TAG = "ActionDoUserCenterBanner";
    private TextView bannerSignatureTV;
    /**
     * Built on the first tap of the header menu and reused after that; setting it to null forces
     * the next tap to build a menu that matches the current relationship.
     */
    private ActionShowPopMenu popMenu;
    /**
     * Last FriendInfo read from the local table for the viewed user; server responses are shown
     * through a local variable and do not update this field.
     */
    private FriendInfo friendInfo;
    private TextView user_center_experience;
    private View user_center_experience_wrap;
    /**
     * Cover crop ratio of height to width: 0.5 makes the crop screen keep a 2:1 frame and makes
     * the final cover 640 by 320.
     */
    private float bannerHeightOFwidth = 0.5f;

    /**
     * Local file that receives the resized image before upload; it is deleted once the upload
     * response arrives, whatever the errcode.
     */
    private String bannerTempImgPath;
    /**
     * Which banner image the current pick, crop and upload flow changes; the listener stores it on
     * tap, and the camera branch of onActivityResult can reload it from preferences.
     */
    private BannerAlterImgType bannerAlterImgType;
    /**
     * Carries the image through the flow: first the camera target file, or the path resolved from
     * a gallery Uri, then the path the crop screen returns.
     */
    private String bannerPhotoPath;// 图片本地地址

    /* 要修改的图片类型 */
    public enum BannerAlterImgType {
        /**
         * The int values are what gets written to the preference "BannerAlterImgType"; the read in
         * onActivityResult falls back to 0, which matches neither, so a missing preference leaves
         * the field unchanged.
         */
        HeadImg(1), CoverImg(2);
        public int value;

        BannerAlterImgType(int v) {
            value = v;
        }
    }

    private int userId;
    private String nickName;
    /**
     * True when the banner shows the viewer's own profile; it turns on the tap-to-change listeners
     * and makes loadProfile read from the logged-in user object instead of the friend table.
     */
    private boolean isMy;
    /**
     * Set only by a MsgId_loadProfile response in BannerHandler, so getUserProfile returns null
     * until one has arrived.
     */
    private UserProfile userProfile;
    private ActionCommon action;
    private Activity activity;
    private ActionFriendDo actionFriendDo;

    public ActionDoUserCenterBanner(Activity activity,
                                    View bannerLayout,
                                    ActionInitHeadMenu head,
                                    boolean isMy,
                                    int userId,
                                    String nickName) {
        this.activity = activity;
        action = new ActionCommon(this.activity);
        // bannerHandler is a field initializer, and Java runs those before the constructor body,
        // so the handler already exists when it is passed here; ActionFriendDo can then report
        // back through the same handler.
        actionFriendDo = new ActionFriendDo(activity, bannerHandler);
        this.bannerLayout = bannerLayout;
        this.head = head;
        this.userId = userId;
        this.nickName = nickName;
        this.isMy = isMy;
        // findView has to run first: measureHeight, initData and loadProfile all use the views it
        // assigns and would throw a NullPointerException on null fields.
        findView();
        measureHeight();
        initData();
        loadProfile();
    }

    /**
     * Picks a fresh temp path, starts the cover load and sets placeholders and the name before any
     * profile data has arrived.
     */
    public void initData() {
        // 附件加载
        bannerTempImgPath = Cache.getLocalPathByRandom();
        bannerHeadImgUrl = Href.getHeadImg(userId);
        banenrBackgroundUrl = Href.getBackgroundImg(userId);
        // The cover comes from a URL built from the user id alone; a failed or cancelled load
        // falls back to the bundled default background, and a successful one keeps the loaded
        // bitmap.
        ImageLoader.getInstance().displayImage(banenrBackgroundUrl, bannerBackgroundRV,
                UilConfig.options_list, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        //准备加载
                    }
                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        //加载失败
                        bannerBackgroundRV.setImageResource(R.drawable.user_center_default_bg);
                    }
                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        //加载完成

                    }
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        //加载取消
                        bannerBackgroundRV.setImageResource(R.drawable.user_center_default_bg);
                    }
                });
        bannerHeadRV.setDefaultImage(R.drawable.icon_people_min2);
        // A null nickname becomes empty so the concatenation below does not show the text "null".
        if (nickName == null) {
            nickName = "";
        }
        // Constant.getDebug(userId) is appended to the name; startShowFriendInfo later replaces
        // the whole text with the stored nickname when that is not blank.
        bannerNameTV.setText(nickName + Constant.getDebug(userId));
    }

    /**
     * For the viewer's own banner the avatar loads with no listener; for anyone else each end of
     * the load (failure, completion or cancellation) calls setAminHeadHiden to stop the avatar
     * animation.
     */
    public void loadHeadImg() {
        if (isMy) {
            ImageLoader.getInstance().displayImage(bannerHeadImgUrl, bannerHeadRV, UilConfig.optionsForHeadImg);
        } else {
            // 加载结束后停止头像动画
            ImageLoader.getInstance().displayImage(bannerHeadImgUrl, bannerHeadRV,
                    UilConfig.optionsForHeadImg, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }
                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            setAminHeadHiden();
                        }
                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            setAminHeadHiden();
                        }
                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                            setAminHeadHiden();
                        }
                    });
        }
    }

    /**
     * Only has an effect inside UserCenterActivity, and it looks the view up in the whole
     * Activity, not in bannerLayout; a missing view is logged instead of throwing.
     */
    public void setAminHeadHiden() {
        if (activity instanceof UserCenterActivity) {
            View view = activity.findViewById(R.id.userCenter_head_img);
            if (view != null) {
                view.clearAnimation();
            } else {
                L.e(TAG, "clear animation null");
            }
        }
    }

    /**
     * Looks up the banner views and wires the change-image taps; the cover listener is always set
     * but does nothing unless isMy, while the avatar listener is attached only when isMy.
     */
    public void findView() {
        // 背景图片
        bannerBackgroundRV = (RemoteImageView) bannerLayout.findViewById(R.id.user_center_background);
        bannerBackgroundRV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isMy) {
                    bannerAlterImgType = BannerAlterImgType.CoverImg;
                    // The type is kept in the field and in preferences; if the Activity is rebuilt
                    // while the camera is open, the field is lost and the camera branch of
                    // onActivityResult reads it back from here.
                    SysApplication.getInstance().getSpUtil().setPrefInt("BannerAlterImgType", BannerAlterImgType.CoverImg.value);

                    // The same photo dialog serves both taps; only the title and listener differ,
                    // and bannerAlterImgType, set just above, is what tells the later steps which
                    // image to change.
                    action.getActionSelectPhoto().setTitle("更改封面");
                    action.getActionSelectPhoto().setListener(selectPhotoTypeListener);
                    action.getActionSelectPhoto().show();
                }
            }
        });
        // 用户头像
        bannerHeadRV = (RemoteImageView) bannerLayout.findViewById(R.id.user_center_head);
        if (isMy) {
            bannerHeadRV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    bannerAlterImgType = BannerAlterImgType.HeadImg;
                    SysApplication.getInstance().getSpUtil().setPrefInt("BannerAlterImgType", BannerAlterImgType.HeadImg.value);

                    action.getActionSelectPhoto().setTitle("更改头像");
                    action.getActionSelectPhoto().setListener(selectPhotoTypeListener);
                    action.getActionSelectPhoto().show();
                }
            });
        }
        // 经验
        user_center_experience = (TextView) bannerLayout.findViewById(R.id.user_center_experience);
        user_center_experience_wrap = bannerLayout.findViewById(R.id.user_center_experience_wrap);
        // Hidden by default and made visible only when startShowFriendInfo sees experience greater
        // than 0; a MsgId_loadProfile response sets the text but does not show the wrap.
        user_center_experience_wrap.setVisibility(View.GONE);
        // 个签
        bannerSignatureTV = (TextView) bannerLayout.findViewById(R.id.user_center_signature_tv);
        if (!isMy) {
            // On other users' banners the signature's compound drawables are cleared, so it shows
            // no edit icon.
            bannerSignatureTV.setCompoundDrawables(null, null, null, null);
        }
        // 名字
        bannerNameTV = (TextView) bannerLayout.findViewById(R.id.user_center_name);
    }

    View inc_msg_tip_wrap;
    /**
     * Shows a tip for unread pushed messages of the diary type for the logged-in user, and does
     * nothing when no one is logged in or the count is 0.
     */
    void reInitMsgTipData() {

        if (SysApplication.getInstance().getMy(false) != null) {
            // 需要填写用户的ID
            final int userId = SysApplication.getInstance().getMy(false).userId;
            final int[] msgType = EnumType.MessageBigType.diary.value;
            final EnumType.MessageBigType messageBigType = EnumType.MessageBigType.diary;
            final int showNum = 20;

            // The count comes from the push message table filtered by the viewer's id and the
            // diary type values.
            final int numMsg = SysApplication.getInstance().getPushMessageDB().getSize(userId, messageBigType.value);
            L.d(TAG, "消息：大小" + numMsg);
            if (numMsg > 0) {
                // The oldest item's addTime is handed to the message screen, and the newest item's
                // sender supplies the tip avatar.
                final PushMessage minItem = SysApplication.getInstance().getPushMessageDB().getItemForMinAddTime(userId, msgType);
                final PushMessage maxItem = SysApplication.getInstance().getPushMessageDB().getItemForMaxAddTime(userId, msgType);
                inc_msg_tip_wrap = bannerLayout.findViewById(R.id.inc_msg_tip_wrap);
                inc_msg_tip_wrap.setVisibility(View.VISIBLE);
                RemoteImageView msgImg = (RemoteImageView) bannerLayout.findViewById(R.id.msg_tip_img);
                // friendId falls back to 0 when the newest message's param has no such key, and
                // the avatar URL is still built from it.
                int friendId = JSONUtils.getInt(maxItem.param, "friendId", 0);
                msgImg.setImage(Href.getHeadImg(friendId), 1, true);
                TextView msgText = (TextView) bannerLayout.findViewById(R.id.msg_tip_text);
                // The count shown is capped at showNum: 35 messages give "20+", 7 give "7".
                if (numMsg >= showNum) {
                    msgText.setText(showNum + "+条新消息");
                } else {
                    msgText.setText(numMsg + "条新消息");
                }
                View.OnClickListener click = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Extras carry the message type, the oldest addTime and the count,
                        // captured when the tip was built, not when it is clicked.
                        Intent it = new Intent(activity, MyMessageActivity.class);
                        it.putExtra(EnumType.MessageBigType.UUID(), messageBigType);
                        it.putExtra("minAddTime", minItem.addTime);
                        it.putExtra("numMsg", numMsg);

                        activity.startActivity(it);
                        // The database delete runs on a new thread so the click does not block the
                        // UI thread; nothing waits for it to finish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SysApplication.getInstance().getPushMessageDB().delete(msgType);
                            }
                        }).start();
                        // A Handler made inside onClick is tied to the main looper, so the tip is
                        // hidden on the UI thread 500 ms after the message screen is started.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inc_msg_tip_wrap.setVisibility(View.GONE);
                            }
                        }, 500);

                    }
                };
                inc_msg_tip_wrap.setOnClickListener(click);
            }

        }

    }

    /**
     * Sizes the cover and banner containers in code from the screen width and two dimensions; this
     * runs in the constructor, before the first layout pass, so the changed LayoutParams apply
     * without requestLayout.
     */
    public void measureHeight() {
        int coverWidth = action.getScreenWidth();
        // The cover stops half an avatar above the banner's bottom edge: with a 300 px banner and
        // a 100 px avatar, coverHeight is 300 - 100 / 2 = 250 px.
        int coverHeight = activity.getResources().getDimensionPixelOffset(R.dimen.userCenter_big_img_h)
                - activity.getResources().getDimensionPixelOffset(R.dimen.userCenter_big_head_img_h) / 2;

        ViewGroup.LayoutParams coverLP = bannerBackgroundRV.getLayoutParams();
        coverLP.width = coverWidth;
        coverLP.height = coverHeight;

        ViewGroup.LayoutParams coverLP2 = bannerLayout.findViewById(R.id.user_center_background_wrap).getLayoutParams();
        coverLP2.width = coverWidth;
        coverLP2.height = coverHeight;

        View tempView = bannerLayout.findViewById(R.id.user_center_head_wrap);
        tempView.measure(0, 0);

        // The outer banner keeps the full dimension height (300 px in the example), so the lower
        // half of the avatar hangs below the cover.
        ViewGroup.LayoutParams headLP = bannerLayout.findViewById(R.id.user_center_banner).getLayoutParams();

        headLP.width = coverWidth;
        headLP.height = activity.getResources().getDimensionPixelOffset(R.dimen.userCenter_big_img_h);
    }

    /**
     * true：直接不运行下面的activityResult();详情设为true即可
     */
    protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when this class handled the result, so the caller can skip its own
        // handling; a request code with no case here leaves it false.
        boolean r = false;
        Intent intent = new Intent();
        Uri uri;
        String[] proj;
        // Request code for the crop screen; it must differ from 10 and 11, which the photo
        // listener uses for the camera and the gallery.
        final int avtivityRequestCodePhotoSet = 14;
        switch (requestCode) {
            // Camera result, using the code that takePhoto passes to startActivityForResult.
            case 10:

                /** 开启照相 */
                if (resultCode == Activity.RESULT_OK) {
                    // 情况SD卡可用
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // An unmounted external storage ends the flow with a toast, because the
                        // camera target file is on the SD card.
                        Toast.makeText(activity, "SD不可用", Toast.LENGTH_SHORT).show();
                        r = true;
                        break;
                    }
                    // 如果没有获取到照片路径，则从SP获取.此种情况为，程序在拍摄时被回收时使用。
                    if (bannerPhotoPath == null) {
                        // 当通过照相拍摄出现，回收情况时使用。
                        SysApplication.isShowSplashScreen = false;
                        // A null path means this object was rebuilt while the camera app was open,
                        // so the path that takePhoto stored in preferences is used instead; the
                        // splash flag is also cleared.
                        bannerPhotoPath = SysApplication.getInstance().getSpUtil().getPrefString("takePhotoPath", null);

                        // BannerAlertImgType
                        int bannerAlterImgTypeValue = SysApplication.getInstance().getSpUtil().getPrefInt("BannerAlterImgType", 0);
                        // Restores which image is being changed from the same preference the tap
                        // listeners wrote; a 0 from a missing key leaves the field as it was.
                        if (bannerAlterImgTypeValue == BannerAlterImgType.HeadImg.value) {
                            bannerAlterImgType = BannerAlterImgType.HeadImg;
                        }
                        if (bannerAlterImgTypeValue == BannerAlterImgType.CoverImg.value) {
                            bannerAlterImgType = BannerAlterImgType.CoverImg;
                        }

                        // With no path in preferences either, the result is dropped and r stays
                        // false. Otherwise the method calls itself with the same arguments;
                        // bannerPhotoPath is now set, so the inner call skips this block and goes
                        // on to the crop step.
                        if (bannerPhotoPath == null) {
                            // SP中也没有路径，不处理
                            break;
                        } else {
                            // 通过递归来找到正确的路径。
                            onActivityResult(requestCode, resultCode, data);
                            r = true;
                            break;
                        }
                    }

                    // The crop screen gets the raw photo path; it returns its output to this class
                    // under request code 14.
                    if (bannerPhotoPath != null) {
                        intent.setClass(activity, ImageFilterCropActivity.class);
                        if (bannerAlterImgType == BannerAlterImgType.CoverImg) {
                            // Only covers pass a ratio; avatars send none, so the crop screen uses
                            // whatever it does when the extra is absent.
                            intent.putExtra("heightOFwidth", bannerHeightOFwidth);
                        }
                        // isSetResult asks the crop screen to hand its output back as a result
                        // instead of handling it itself.
                        intent.putExtra("isSetResult", true);
                        intent.putExtra("path", bannerPhotoPath);
                        activity.startActivityForResult(intent, avtivityRequestCodePhotoSet);
                    } else {
                        L.d(TAG, "拍照后，地址mPhotoPath获取失败，i请核对");
                    }
                } else {
                    Toast.makeText(activity, "取消上传", Toast.LENGTH_SHORT).show();
                }
                r = true;
                break;

            // Gallery result. data is checked first, so a back press without a choice always shows
            // the cancel toast, whatever the resultCode.
            case 11:
                /** 进入相册 */

                if (data == null) {
                    // 相册为空，取消上传
                    Toast.makeText(activity, "取消上传", Toast.LENGTH_SHORT).show();
                    r = true;
                    break;
                }

                if (resultCode == Activity.RESULT_OK) {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(activity, "SD不可用", Toast.LENGTH_SHORT).show();
                        r = true;
                        break;
                    }
                    // The picked content Uri is resolved to a file path, because the crop screen
                    // is given a path extra and not a Uri.
                    uri = data.getData();
                    bannerPhotoPath = UriUtil.getImageAbsolutePath(activity, uri);
                    if (bannerPhotoPath == null) {
                        SysApplication.getInstance().showTip("获取图片路径为空");
                    } else {
                        proj = new String[]{
                                MediaStore.Images.Media.DATA
                        };
                        intent.setClass(activity, ImageFilterCropActivity.class);
                        if (bannerAlterImgType == BannerAlterImgType.CoverImg) {
                            intent.putExtra("heightOFwidth", bannerHeightOFwidth);
                        }
                        intent.putExtra("isSetResult", true);
                        intent.putExtra("path", bannerPhotoPath);
                        activity.startActivityForResult(intent, avtivityRequestCodePhotoSet);
                    }
                } else {
                    Toast.makeText(activity, "照片获取失败", Toast.LENGTH_SHORT).show();
                }
                r = true;
                break;

            // Crop result; the cropped file path arrives in the "path" extra and replaces
            // bannerPhotoPath.
            case avtivityRequestCodePhotoSet:
                /** 获取裁剪后的图片 */
                if (data != null) {
                    bannerPhotoPath = data.getStringExtra("path");
                    if (bannerPhotoPath != null) {
                        Bitmap bm = null;
                        //  保存到本地
                        if (bannerAlterImgType == BannerAlterImgType.CoverImg) {
                            // Covers are decoded at 640 by (int) (640 * 0.5) = 320 pixels, avatars
                            // at 300 by 300.
                            bm = PhotoUtil.createBitmap(bannerPhotoPath, 640, (int) (640 * bannerHeightOFwidth));
                        } else {
                            bm = PhotoUtil.createBitmap(bannerPhotoPath, 300, 300);
                        }
                        if (bm != null) {
                            // The resized bitmap is written to the temp file, and that file, not
                            // the crop output, is what gets uploaded.
                            PhotoUtil.saveToLocal(bannerTempImgPath, bm);
                        }

                        if (bm != null) {
                            if (bannerAlterImgType == BannerAlterImgType.CoverImg) {
                                // The new cover is shown at once, before the upload finishes, and
                                // stays on screen even if the server later rejects it.
                                bannerBackgroundRV.setImageBitmap(bm);
                                // 缓存处理
                                if (banenrBackgroundUrl != null) {
                                    // The cached file for the cover URL is deleted and rewritten
                                    // with the new bitmap, so a later load of the same URL from
                                    // cache shows the new picture and not the old one.
                                    String localPath = Cache.getPathFromUrl(banenrBackgroundUrl);
                                    File f = new File(localPath);
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                    PhotoUtil.saveToLocal(localPath, bm);
                                }
                                // 这里传谁上去就改谁
                                String[] uploadFiles = new String[]{bannerTempImgPath};
                                // The loading dialog stays up until BannerHandler receives
                                // MsgId_alterBackground, whose handling dismisses it.
                                action.getActionShowLoading().show();
                                // Uploads on a worker thread and posts the response to
                                // bannerHandler under MsgId_alterBackground.
                                SysApplication.httpHelper.getHtmlAndUploadByThread(Href.getAlterBackgroud(), null, uploadFiles, true, "utf-8", bannerHandler, MsgId_alterBackground);
                            } else {
                                // 头像设置
                                bannerHeadRV.setImageBitmap(bm);
                                // 缓存处理
                                if (bannerHeadImgUrl != null) {
                                    // Same cache swap for the avatar, so the avatar URL loads the
                                    // new picture from cache.
                                    String localPath = Cache.getPathFromUrl(bannerHeadImgUrl);
                                    File f = new File(localPath);
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                    PhotoUtil.saveToLocal(localPath, bm);
                                }

                                // 这里传谁上去就改谁
                                String[] uploadFiles = new String[]{bannerTempImgPath};
                                action.getActionShowLoading().show();
                                // The avatar takes the same path as the cover but goes to a
                                // different endpoint and returns under MsgId_alterHeadImg.
                                SysApplication.httpHelper.getHtmlAndUploadByThread(Href.getAlterHeadImg(), null, uploadFiles, true, "utf-8", bannerHandler, MsgId_alterHeadImg);
                            }

                        } else {
                            L.d(TAG, "path转化bitmap有问题");
                        }
                    } else {
                        L.d(TAG, "裁剪有问题！返回path未null");
                    }

                } else {
                    L.d(TAG, "用户取消操作 或 裁剪功能有问题");
                }
                // The crop result counts as handled even when the flow stopped early, so the
                // caller never processes code 14 itself.
                r = true;
                break;
            case 120:
                if (resultCode == Activity.RESULT_OK) {
                    // On success the banner is filled again through loadProfile.
                    loadProfile();
                }


            // Result of the login screen opened from the logged-out header menu. After login the
            // friend info is fetched again so the header can switch to the right menu.
            case 1020:
                if (resultCode == Activity.RESULT_OK) {
                    L.d(TAG, "用户登录成功后!");
                    SysApplication.httpHelper.getHtmlByThread(Href.getFriendInfo(userId), null, true, "utf-8", bannerHandler, 1121222);
                    // Dropping the cached menu makes the next tap build it from the new
                    // relationship, not the logged-out "please log in" list.
                    popMenu = null;
                }

                break;
        }
        return r;
    }

    /**
     * Removes the upload temp file; a missing file is ignored.
     */
    public void deleteTempLocalPath() {
        File f = new File(bannerTempImgPath);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * These are final ints with constant initializers, so Java treats them as constant expressions
     * and they can be case labels in handleMessage.
     */
    final int MsgId_alterHeadImg = 101;
    final int MsgId_alterBackground = 102;
    final int MsgId_loadProfile = 104;

    // 拿去Handler对象
    Handler bannerHandler = new BannerHandler();

    /**
     * Created through the no-argument constructor by a field initializer, so it runs on the looper
     * of the thread that builds this object; every HTTP response below is handled on that thread.
     */
    class BannerHandler extends Handler {
        public BannerHandler() {
            super();
        }

        public BannerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Every message is assumed to carry the response body as a String in obj. Both the loading
         * and input dialogs are dismissed first, for every message type, before the switch.
         */
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            System.out.println("update" + Thread.currentThread().getId());
            System.out.println("update" + Thread.currentThread().getName());
            action.getActionShowLoading().dismiss();
            action.getActionShowInput().dismiss();

            switch (msg.what) {
                case MsgId_alterHeadImg:
                    // Any errcode other than 0 takes the error branch, including the fallback
                    // value used when the key is missing; the message shown comes from
                    // ErrcodeInfo.
                    int errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    // The temp file is deleted after either outcome, so each new upload needs a
                    // new image to be chosen.
                    if (errcode == 0) {
                        // 成功
                        SysApplication.getInstance().showTip("操作成功");
                    } else {
                        // 错误
                        SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode));
                    }
                    // 删除临时图片
                    deleteTempLocalPath();
                    break;
                case MsgId_alterBackground:
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        // 成功
                        SysApplication.getInstance().showTip("更新成功");
                    } else {
                        // 错误
                        SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode));
                    }
                    // 删除临时图片
                    deleteTempLocalPath();
                    break;
                // Response to a profile request; the parsed profile is kept for getUserProfile,
                // and blank fields leave the current texts unchanged.
                case MsgId_loadProfile:
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        JSONObject profileJSON = JSONUtils.getJSONObject(res, "userProfile", null);
                        if (profileJSON != null) {
                            // Experience here only sets the text; unlike startShowFriendInfo it
                            // does not make the experience wrap visible.
                            userProfile = UserProfile.get(profileJSON);
                            // 用户名
                            if (!StringUtils.isBlank(userProfile.nickName)) {
                                bannerNameTV.setText(userProfile.nickName);
                            }
                            // 修改个性签名
                            if (!StringUtils.isBlank(userProfile.signInfo)) {
                                /**添加emotion*/
                                bannerSignatureTV.setText(FaceConversionUtil.getInstace()
                                        .setFalgsPanBottom(0)
                                        .getExpressionString(activity, userProfile.signInfo));
                            }
                            //用户等级
                            if (userProfile.experience > 0) {
                                user_center_experience.setText(String.valueOf(userProfile.experience));
                            }
                        }
                    } else {
                        SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode));
                    }
                    break;
                case 112111:
                    L.d(TAG, "再次刷新头部的用户信息");
                    // Shows the friend record stored locally for the viewer and this user, read
                    // again from the friend table.
                    friendInfo = SysApplication.getInstance().getFriendInfoDB().get(SysApplication.getInstance().getMy(false).userId, userId);
                    startShowFriendInfo(friendInfo);
                case 1034:
                    // Fetches the friend info again from the server, and the reply comes back as
                    // message 1121222; the cached menu is dropped so the next tap builds one for
                    // the new relationship.
                    SysApplication.httpHelper.getHtmlByThread(Href.getFriendInfo(userId), null, true, "utf-8", bannerHandler, 1121222);
                    popMenu = null;
                    break;
                // Server friend info: it is shown at once and then saved locally, which is what
                // loadProfile reads next time.
                case 1121222:
                    errcode = JSONUtils.getInt(res, "errcode", -11111111);
                    if (errcode == 0) {
                        JSONObject json = JSONUtils.getJSONObject(res, "result", null);

                        if (json != null) {
                            final FriendInfo friendInfo = BaseData.get(json, FriendInfo.class);
                            if (SysApplication.getInstance().getMy(false) != null) {
                                // _userId is set to the logged-in viewer's id, so the saved row
                                // has the same owner key that loadProfile uses in its lookup; with
                                // no one logged in it keeps the value parsed from the response.
                                friendInfo._userId = SysApplication.getInstance().getMy(false).userId;
                            }
                            L.d(TAG, "成功从服务端上获取数据。friendInfo:" + friendInfo);
                            startShowFriendInfo(friendInfo);
                            if (friendInfo != null) {
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Saved on a new thread; the row is keyed by viewer id and
                                        // viewed user id, so each viewer keeps a separate copy of
                                        // the same user.
                                        SysApplication.getInstance().getFriendInfoDB().updateOrSave(friendInfo._userId, friendInfo.userId, friendInfo);
                                    }
                                }).start();

                            }

                        } else {
                            L.e(TAG, "json为空");
                        }

                    } else {
                        L.e(TAG, ErrcodeInfo.get(errcode));
                    }
                    break;
            }
        }

    }

    // 选择照片方式：拍照或相册
    ActionSelectPhotoDialog.SelectPhotoTypeListener selectPhotoTypeListener = new ActionSelectPhotoDialog.SelectPhotoTypeListener() {
        // takePhoto gives the camera a fixed file to write into; selectPhoto lets the user pick
        // from the gallery. Each hides the dialog first, and each result comes back to
        // onActivityResult under its own request code.
        @Override
        public void takePhoto() {
            action.getActionSelectPhoto().hide();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The directory is created on demand, so the target file below can be made in it.
            File f = new File("/sdcard/melsarel/");
            if (!f.exists()) {
                f.mkdirs();
            }

            File file;
            // 上传图片的名称
            bannerPhotoPath = "/sdcard/melsarel/" + UUID.randomUUID().toString();
            // A random UUID name means a new photo never overwrites an earlier one in the folder.
            file = new File(bannerPhotoPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {

                }
            }
            // The path is saved before the camera starts, because the Activity may be destroyed
            // while the camera app is open and the field would then be lost.
            SysApplication.getInstance().getSpUtil().setPrefString("takePhotoPath", bannerPhotoPath);
            // With EXTRA_OUTPUT the camera writes the full image to this file, and the result
            // Intent is not needed to find the photo.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            action.getActivity().startActivityForResult(intent, 10);
        }

        @Override
        public void selectPhoto() {
            action.getActionSelectPhoto().hide();
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            action.getActivity().startActivityForResult(intent, 11);

        }
    };

    /**
     * For the viewer's own banner the logged-in user object is the source, so getMy(false) must
     * not be null when isMy is true. For other users, the cached record is shown first and then
     * refreshed from the server if needed.
     */
    public void loadProfile() {

        if (isMy) {

            startShowFriendInfo(SysApplication.getInstance().getMy(false).getFriendInfo());
            L.d(TAG, "isMy");
        } else {
            if (SysApplication.getInstance().getMy(false) == null) {
                // With no one logged in, rows are looked up with -1 as the viewer id.
                friendInfo = SysApplication.getInstance().getFriendInfoDB().get(-1, userId);
                L.d(TAG, "未登陆下，friendInfo：" + friendInfo);
            } else {
                friendInfo = SysApplication.getInstance().getFriendInfoDB().get(SysApplication.getInstance().getMy(false).userId, userId);
                if (friendInfo != null) {
                    L.d(TAG, "已登陆下，friendInfo：" + friendInfo._userId + ",nickName:" + friendInfo.nickName + ",friendship:" + friendInfo.friendship);
                }
            }

            // The cached record, or null, is shown at once so the banner is not empty while the
            // network request runs.
            startShowFriendInfo(friendInfo);

            // The server is asked only when there is no cached row or it is over 60 s old: updated
            // 45 s ago uses the cache, 90 s ago triggers a fetch.
            if (friendInfo == null || System.currentTimeMillis() - friendInfo._updateTime > 60 * 1000) {
                L.d(TAG, "从服务端上获取数据：" + Href.getFriendInfo(userId));
                SysApplication.httpHelper.getHtmlByThread(Href.getFriendInfo(userId), null, true, "utf-8", bannerHandler, 1121222);
            } else {
                L.d(TAG, "获取用户信息：使用缓存");
            }
        }
    }

    /**
     * A null record changes nothing. Otherwise it fills the texts and picks the header title and
     * menu from login state, friendship and friendType. The menus capture this friendInfo
     * parameter, not the field.
     */
    private void startShowFriendInfo(final FriendInfo friendInfo) {
        if (friendInfo != null) {
            // 用户名
            if (!StringUtils.isBlank(friendInfo.nickName)) {

                // A blank nickname keeps the text already shown, such as the name set in initData.
                bannerNameTV.setText(friendInfo.nickName);
            }
            //个性签名
            if (!StringUtils.isBlank(friendInfo.sign) && !("null".equals(friendInfo.sign))) {
                /**添加emotion*/
                bannerSignatureTV.setText(FaceConversionUtil.getInstace()
                        .setFalgsPanBottom(0)
                        .getExpressionString(activity, friendInfo.sign));
            }

            /** 经验值 */
            if (friendInfo.experience > 0) {
                // The experience row shows only for a positive value; zero or a negative value
                // leaves it hidden from findView.
                user_center_experience.setText(String.valueOf(friendInfo.experience));
                user_center_experience_wrap.setVisibility(View.VISIBLE);

            }
            // Logged-out viewers get one menu entry that opens the login screen with request code
            // 1020, which onActivityResult uses to refresh after login.
            if (SysApplication.getInstance().getMy(false) == null) {
                L.d(TAG, "未登录下，更新head");
                head.setTitle("个人空间")
                        .setMentuRight(R.drawable.select_my_organ_detial_menu_set,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // The menu is built on the first tap and reused after
                                        // that, even if a later call to this method gives a
                                        // different relationship, until popMenu is set back to
                                        // null.
                                        if (popMenu == null) {
                                            String[] t1 = new String[]{
                                                    "请登录"
                                            };
                                            int[] i = new int[]{
                                                    R.drawable.icon_rightbtn_people
                                            };
                                            popMenu = new ActionShowPopMenu(activity);
                                            popMenu.setListString(t1, i).setListener(new ActionShowPopMenu.PopMenuListener() {
                                                public void click(int position) {
                                                    switch (position) {
                                                        case 0:
                                                            Intent its = new Intent();
                                                            its.setClass(activity, LoginActivity.class);
                                                            activity.startActivityForResult(its, 1020);
                                                            break;
                                                    }
                                                }
                                            });
                                        }
                                        popMenu.show(head.getMenuRight(), 0, -1);
                                    }
                                });
            } else {
                // friendship 2 with friendType 0 gets three actions; each branch ends with return,
                // so at most one header setup runs.
                if (friendInfo.friendship == 2 && friendInfo.friendType == 0) {
                    L.d(TAG, "已登录下1");
                    head.setTitle("好友的亲子日记")
                            .setMentuRight(R.drawable.select_my_organ_detial_menu_set,
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if (popMenu == null) {
                                                String[] t1 = new String[]{
                                                        "发私信给TA",
                                                        "设为家庭成员",
                                                        "取消好友关系"
                                                };
                                                int[] i = new int[]{
                                                        R.drawable.icon_rightbtn_chat,
                                                        R.drawable.icon_rightbtn_family,
                                                        R.drawable.icon_rightbtn_friend_delete
                                                };
                                                final int friendship = friendInfo.friendship;
                                                popMenu = new ActionShowPopMenu(activity);
                                                popMenu.setListString(t1, i).setListener(new ActionShowPopMenu.PopMenuListener() {
                                                    public void click(int position) {
                                                        switch (position) {
                                                            // Menu positions match the order of the t1 array: 0
                                                            // opens chat with this user's id and nickname, 1
                                                            // calls applyPrivateFriend, 2 calls deleteFriend.
                                                            case 0:
                                                                Intent it;
                                                                it = new Intent(activity, ChatActivity.class);
                                                                it.putExtra("relateionUserId", userId);
                                                                if (friendInfo != null) {
                                                                    it.putExtra("relationUserNick", friendInfo.nickName);
                                                                }
                                                                activity.startActivity(it);
                                                                break;
                                                            case 1:
                                                                actionFriendDo.applyPrivateFriend(friendInfo.userId);
                                                                break;
                                                            case 2:
                                                                actionFriendDo.deleteFriend(friendInfo.userId);
                                                                break;
                                                        }
                                                        L.d("position:" + position);
                                                    }
                                                });
                                            }
                                            popMenu.show(head.getMenuRight(), 0, -1);
                                        }
                                    });
                    return;
                }
                // friendship 2 with friendType 1 gets only chat and remove friend, so here
                // position 1 means delete.
                if (friendInfo.friendship == 2 && friendInfo.friendType == 1) {
                    L.d(TAG, "已登录下2");
                    head.setTitle("家庭的亲子日记")
                            .setMentuRight(R.drawable.select_my_organ_detial_menu_set,
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if (popMenu == null) {
                                                String[] t1 = new String[]{
                                                        "发私信给TA",
                                                        "取消好友关系"
                                                };
                                                popMenu = new ActionShowPopMenu(activity);
                                                popMenu.setListString(t1,
                                                        new int[]{
                                                                R.drawable.icon_rightbtn_chat,
                                                                R.drawable.icon_rightbtn_friend_delete
                                                        }).setListener(new ActionShowPopMenu.PopMenuListener() {
                                                    public void click(int position) {
                                                        Intent it;
                                                        switch (position) {
                                                            case 0:
                                                                it = new Intent(activity, ChatActivity.class);
                                                                it.putExtra("relateionUserId", userId);
                                                                if (friendInfo != null) {
                                                                    it.putExtra("relationUserNick", friendInfo.nickName);
                                                                }
                                                                activity.startActivity(it);
                                                                break;
                                                            case 1:
                                                                actionFriendDo.deleteFriend(friendInfo.userId);
                                                                break;
                                                        }
                                                        L.d("position:" + position);
                                                    }
                                                });
                                            }
                                            popMenu.show(head.getMenuRight(), 0, -1);
                                        }
                                    });
                    return;
                }

                // Any other non-negative friendship gets chat and a friend request; a negative
                // value leaves the header as it was.
                if (friendInfo.friendship >= 0) {
                    L.d(TAG, "已登录下3");
                    head.setTitle("个人空间")
                            .setMentuRight(R.drawable.select_my_organ_detial_menu_set,
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if (popMenu == null) {
                                                String[] t = new String[]{
                                                        "发私信给TA",
                                                        "申请加好友"
                                                };
                                                popMenu = new ActionShowPopMenu(activity);
                                                popMenu.setListString(t, new int[]{
                                                        R.drawable.icon_rightbtn_chat,
                                                        R.drawable.icon_rightbtn_friend
                                                }).setListener(new ActionShowPopMenu.PopMenuListener() {
                                                    public void click(int position) {
                                                        Intent it;
                                                        switch (position) {
                                                            case 0:
                                                                it = new Intent(activity, ChatActivity.class);
                                                                it.putExtra("relateionUserId", userId);
                                                                if (friendInfo != null) {
                                                                    it.putExtra("relationUserNick", friendInfo.nickName);
                                                                }
                                                                activity.startActivity(it);
                                                                break;
                                                            case 1:
                                                                actionFriendDo.applyFriend(friendInfo.userId);
                                                                break;
                                                        }
                                                        L.d("position:" + position);
                                                    }
                                                });
                                            }
                                            popMenu.show(head.getMenuRight(), 0, -1);
                                        }
                                    });
                }
            }
        }
    }

    /**
     * Null until a MsgId_loadProfile response with a userProfile object has been handled.
     */
    public UserProfile getUserProfile() {
        return userProfile;
    }
}
