/*
 * Shows remote images in a swipeable full-screen pager with a "current/total" counter, one
 * ImageFragment per page. init reads parallel large and small URL lists, optional captions keyed
 * by page index and per-image ImgData geometry from the intent, then builds every fragment up
 * front and hands them to the adapter. 200 ms after start, and on each page change, the backWhite
 * view is sized and placed to the current image's ImgData rectangle. Save copies the current large
 * image into the media store. Back, by button or key, asks the current fragment to dismiss, at
 * most once per 800 ms.
 */
package cn.melsarel.sns.module.imagesbrowserz.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.module.imagesbrowserz.views.viewpager.HackyViewPager;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.fragment.XFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ViewPager框架
 */
public class ImagesBrowserActivity extends XFragmentActivity implements ViewPager.OnPageChangeListener {
    private Context            context;
    private String             TAG          = "ViewPagerFragActivity";
    /**
     * Page count, taken from list_img_big; the counter text and the fragment loop in init both use
     * it.
     */
    private int                all_num;

    /**
     * The two lists are read in parallel: init calls get(i) on both for every page, so
     * list_img_sma needs at least as many entries as list_img_big.
     */
    private ArrayList<String>  list_img_big;
    private ArrayList<String>  list_img_sma;
    /**
     * Captions keyed by zero-based page index; a page without a non-blank entry gets the
     * caption-less ImageFragment.
     */
    private HashMap<Integer, String> map_img_intro;
    private ArrayList<ImageFragment> fragmentsList;

    /**
     * Start page from the intent; the delayed task in init also reads it to size backWhite for the
     * first page shown.
     */
    private int                index        = 0;

    private HackyViewPager     pager;
    private TextView           text_pagerNum;
    /**
     * Per-page geometry; onPageSelected only uses an entry when the list is longer than the
     * selected index.
     */
    private ArrayList<ImgData> imgDataList;
    
    private View loaddingView;
    private View backWhite,titleInvisilble;
    /**
     * Time in ms of the last accepted back request; 0 means none has been taken yet.
     */
    private long lastClickTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are built again from the intent below. Pages that the framework restored
        // would lack the views and paths that ImageFragment's constructors hand them.
        super.onCreate(null);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.module_images_browser_activity);
        this.loaddingView = findViewById(R.id.module_images_browser_loadding);
        this.backWhite = findViewById(R.id.module_images_white);
        this.titleInvisilble = findViewById(R.id.module_invivisible_title);
        
        init();
    }

    /**
     * Reads the extras, falls back to sample URLs when either list is missing, then builds all
     * pages and the adapter. Each fragment receives the same loaddingView and bottomView
     * instances.
     */
    private void init() {
        pager = (HackyViewPager) findViewById(R.id.zoom_pager);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            list_img_sma = bundle.getStringArrayList("img_small");
            list_img_big = bundle.getStringArrayList("img_big");
            // Unchecked cast: the extra must be a HashMap<Integer, String>, or this line throws
            // ClassCastException.
            map_img_intro = (HashMap<Integer, String>) bundle.getSerializable("map_img_intro");
            imgDataList = bundle.getParcelableArrayList("imgList");
            // getInt returns 0 when "index" is absent.
            index = bundle.getInt("index");
        }

        if (list_img_sma == null || list_img_big == null) {
            L.e("获取数据为空");
            intiTestData();
        }

        text_pagerNum = (TextView) findViewById(R.id.image_browser_pagernum);
        View bottomView = findViewById(R.id.module_images_bottomView);
        fragmentsList = new ArrayList<ImageFragment>();

        all_num = list_img_big.size();

        // The counter is one-based: start index 2 of 5 pages shows "3/5".
        text_pagerNum.setText((index + 1) + "/" + all_num);
        String intro;
        for (int i = 0; i < all_num; i++) {
            boolean isFirst = false;
            // intro is assigned inside the condition, so the caption constructor is used only when
            // the map is non-empty and holds non-blank text for i. imgDataList.get(i) is read for
            // every page, so imgDataList needs an entry per page.
            if(map_img_intro!=null&&map_img_intro.size()>0&&!StringUtils.isBlank(intro = map_img_intro.get(i))){
                // Only the start page is flagged isFirst; both branches set it the same way.
                if (i == index) {
                    isFirst = true;
                }
                ImageFragment fragment = new  ImageFragment(context,loaddingView,list_img_big.get(i), list_img_sma.get(i), intro,bottomView,imgDataList.get(i),isFirst);
                fragmentsList.add(fragment);
            }else{
                if (i == index) {
                    isFirst = true;
                }
                ImageFragment fragment = new  ImageFragment(context,loaddingView,list_img_big.get(i), list_img_sma.get(i), bottomView,imgDataList.get(i),isFirst);
                fragmentsList.add(fragment);
            }
        }
        MyFragPagerAdapter adapter = new MyFragPagerAdapter(getSupportFragmentManager(), fragmentsList);
        pager.setAdapter(adapter);
        // The listener is attached after setCurrentItem, so this first selection does not reach
        // onPageSelected; the delayed task below sizes backWhite for the start page instead.
        pager.setCurrentItem(index);
        pager.setOnPageChangeListener(this);
        
        // Handler() binds to the current thread's looper, so run executes on the UI thread 200 ms
        // after init.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // At the start index this sizes backWhite; at every other position it calls
                // showImg on the start page's fragment, so with n pages showImg runs n-1 times,
                // and not at all for a single page.
                for (int i = 0; i < fragmentsList.size(); i++) {
                    if(i==index){
                        if(imgDataList.size()>index){
                            RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams)backWhite.getLayoutParams();
                            layoutParams.width = imgDataList.get(index).cropW;
                            layoutParams.leftMargin = imgDataList.get(index).lef ;
                            // measure(0, 0) passes UNSPECIFIED specs, which yields the title
                            // view's natural height.
                            titleInvisilble.measure(0, 0);
                            int titleH = titleInvisilble.getMeasuredHeight();
                            // differ is how far the image top lies below the title bar, once the
                            // status bar height is taken off.
                            int differ = imgDataList.get(index).top-SysApplication.getInstance().getStatusHeight(getApplicationContext())-titleH;
                            // Example: top 100, status bar 50, title 80 gives differ -30; height
                            // becomes cropH - 30 and topMargin 100 - 50 + 30 = 80. The view then
                            // starts at the title's bottom edge while its bottom edge stays where
                            // the image's is.
                            if(differ<0){
                                layoutParams.height = imgDataList.get(index).cropH +differ;
                                layoutParams.topMargin = imgDataList.get(index).top-SysApplication.getInstance().getStatusHeight(getApplicationContext()) - differ;
                            }else{
                                // With top 200 differ is 70, and the image rectangle is used as
                                // is: topMargin 150, height cropH.
                                layoutParams.height = imgDataList.get(index).cropH;
                                layoutParams.topMargin = imgDataList.get(index).top-SysApplication.getInstance().getStatusHeight(getApplicationContext());
                            }
                        }
                    }else{
                        fragmentsList.get(index).showImg();
                    }
                }
            }
        }, 200);
    }

    /**
     * Fallback data: five large/small pairs, opening on the third (index 2). imgDataList and the
     * captions are left as they were.
     */
    void intiTestData() {
        this.list_img_sma = new ArrayList<String>();
        this.list_img_big = new ArrayList<String>();
        list_img_sma.add("http://test.example/posts/10_MTM5NzczNDk0OTM3OQ.jpg_w200");
        list_img_big.add("http://test.example/posts/10_MTM5NzczNDk0OTM3OQ.jpg");
        list_img_sma.add("http://test.example/posts/10_MTM5NzczNDk1MjcwOQ.jpg_w200");
        list_img_big.add("http://test.example/posts/10_MTM5NzczNDk1MjcwOQ.jpg");
        list_img_sma.add("http://test.example/posts/10_MTM5NzczNDk0NzI4Mg.jpg_w200");
        list_img_big.add("http://test.example/posts/10_MTM5NzczNDk0NzI4Mg.jpg");
        list_img_sma.add("http://test.example/posts/10_MTM5NzczNDk0MTU2Mw.jpg_w200");
        list_img_big.add("http://test.example/posts/10_MTM5NzczNDk0MTU2Mw.jpg");
        list_img_sma.add("http://test.example/posts/10_MTM5NzczNDk0MjM0Ng.jpg_w200");
        list_img_big.add("http://test.example/posts/10_MTM5NzczNDk0MjM0Ng.jpg");
        index = 2;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Updates the one-based counter and repeats the delayed task's sizing for the newly selected
     * page; pages beyond imgDataList's length leave backWhite where it was.
     */
    @Override
    public void onPageSelected(int sel) {
        L.d(TAG, "==>" + sel);
        text_pagerNum.setText((sel + 1) + "/" + all_num);
        if(imgDataList.size()>sel){
            RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams)backWhite.getLayoutParams();
            layoutParams.width = imgDataList.get(sel).cropW;
            layoutParams.leftMargin = imgDataList.get(sel).lef ;
            titleInvisilble.measure(0, 0);
            int titleH = titleInvisilble.getMeasuredHeight();
            int differ = imgDataList.get(sel).top-SysApplication.getInstance().getStatusHeight(getApplicationContext())-titleH;
            if(differ<0){
                layoutParams.height = imgDataList.get(sel).cropH +differ;
                layoutParams.topMargin = imgDataList.get(sel).top-SysApplication.getInstance().getStatusHeight(getApplicationContext()) - differ;
            }else{
                layoutParams.height = imgDataList.get(sel).cropH;
                layoutParams.topMargin = imgDataList.get(sel).top-SysApplication.getInstance().getStatusHeight(getApplicationContext());
            }
        }
    }

    /**
     * Click handler dispatching on the clicked view's id; back goes through the same 800 ms
     * throttle as the back key.
     */
    public void setting(View v) {
        switch (v.getId()) {
            case R.id.image_browser_back:
                setFinishAnim();
                break;
            case R.id.image_browser_save:
                Bitmap bm = null;
                try {
                    // Bitmap for the current page's large URL, fetched through
                    // SysApplication.fileHelper.
                    bm = SysApplication.fileHelper.getBitmap(list_img_big.get(pager.getCurrentItem()));
                } catch (IOException e) {
                    e.printStackTrace();
                    ((SysApplication) getApplication()).showTip("操作失败");
                }
                // A null bitmap from a failed load ends here with no tip shown; the caught
                // IOException shows a failure tip above.
                if (bm != null) {
                    // insertImage stores the bitmap with the app name as title and a fixed
                    // description, and returns the new item's content URI string, or null on
                    // failure.
                    String url = MediaStore.Images.Media.insertImage(getContentResolver(), bm, getResources().getString(R.string.app_name), "和孩子一起成长");
                    if (url != null) {
                        L.d(url + "=>" + Uri.parse(url).getPath());
                        // The content URI string, not a file path, is what gets handed to the
                        // media scanner.
                        updateGallery(url);
                        ((SysApplication) getApplication()).showTip("已保存到相册中");
                    }else{
                        ((SysApplication) getApplication()).showTip("操作失败");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests a media scan of the given name; the completion callback only logs the path and the
     * resulting URI.
     */
    private void updateGallery(String filename) {
        MediaScannerConnection.scanFile(this, new String[] { filename }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        L.i("ExternalStorage", "Scanned " + path + ":");
                        L.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Serves the prebuilt fragment list: getItem returns the existing instance at the position
     * rather than creating one. getItemPosition keeps the base behaviour, which treats every item
     * as unchanged.
     */
    class MyFragPagerAdapter extends FragmentPagerAdapter {
        ArrayList<ImageFragment> fragmentsList;

        public MyFragPagerAdapter(FragmentManager fm, ArrayList<ImageFragment> fragmentsList) {
            super(fm);
            this.fragmentsList = fragmentsList;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            L.d("MyFragPagerAdapter", "MyFragPagerAdapter=>" + position);
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
    
    /**
     * Accepts a request when none has been taken yet or the last one was over 800 ms ago: a press
     * at 1000 ms is taken, one at 1500 ignored, one at 1900 taken. This method only calls dismiss
     * on the current fragment and does not finish the activity.
     */
    private void setFinishAnim(){
        if (lastClickTime == 0
                || (System.currentTimeMillis() - lastClickTime) > 800) {
            lastClickTime = System.currentTimeMillis();
            int current = pager.getCurrentItem();
            fragmentsList.get(current).dismiss();
        }
    }
    
    /**
     * Back runs the throttled dismiss. super.onKeyDown is never called and every key returns
     * false, so the activity's default key handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setFinishAnim();
        }
        return false;
    }

}
