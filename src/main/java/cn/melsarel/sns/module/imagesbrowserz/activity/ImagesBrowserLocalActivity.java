/*
 * Shows local image files in a swipeable pager with a "current/total" counter, one ImageFragment
 * per path from the intent. A kind of 9000 turns it into a caption editor: an edit field shows the
 * current page's caption, the captions are kept in a map keyed by page index as pages change, and
 * some toolbar views are swapped for a text back view. Leaving by button or key writes the current
 * caption, returns the map as "introMap" with result code 9000, and finishes with the img_out exit
 * animation.
 */
package cn.melsarel.sns.module.imagesbrowserz.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.module.imagesbrowserz.util.ImageLoadUtil;
import cn.melsarel.sns.module.imagesbrowserz.views.viewpager.HackyViewPager;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.fragment.XFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager本地图片
 */
public class ImagesBrowserLocalActivity extends XFragmentActivity implements ViewPager.OnPageChangeListener {
    private Context             context;
    private ArrayList<Fragment> fragmentsList;
    private String              TAG = "ImagesBrowserLocalActivity";
    /**
     * kind is -1 without extras and 0 when the key is missing; only 9000 turns on caption editing.
     */
    private int                 index=0,kind = -1;
    /**
     * Page whose caption editText currently holds; onPageSelected stores the text under this index
     * before it moves on.
     */
    private int                 last_index;
    private int                 all_num;
    private ArrayList<String>   list_img_big;
    private View                loaddingView;
    private HackyViewPager      pager;
    /**
     * Captions by zero-based page index, edited in place and returned to the caller on exit.
     */
    private HashMap<Integer,String> strMap;
    private TextView            text_pagerNum;
    private EditText            editText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are built again from the intent below. Pages that the framework restored
        // would lack the views and paths that ImageFragment's constructors hand them.
        super.onCreate(null);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.module_images_browser_activity);
        this.loaddingView = findViewById(R.id.module_images_browser_loadding);
        init();
    }

    /**
     * Reads the extras, sets up caption mode if kind asks for it, then builds one fragment per
     * path and the adapter.
     */
    private void init() {
        pager = (HackyViewPager) findViewById(R.id.zoom_pager);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            kind = bundle.getInt("kind");
            list_img_big = bundle.getStringArrayList("img_big");
            index = bundle.getInt("index");
            last_index = index;
            // Unchecked cast to HashMap<Integer, String>. A missing extra leaves strMap null,
            // which turns off all caption storing and loading.
            strMap = (HashMap<Integer, String>) bundle.getSerializable("introMap");
        }

        if (list_img_big == null ) {
            L.e("获取数据为空");
        }
        // The bottom view is shown in every kind.
        findViewById(R.id.module_images_bottomView).setVisibility(View.VISIBLE);
        text_pagerNum = (TextView) findViewById(R.id.image_browser_pagernum);
        if(kind == 9000){
            editText = (EditText) findViewById(R.id.image_browser_edit);
            editText.setVisibility(View.VISIBLE);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                // Shows a tip on each change while the text is longer than 30 characters, so from
                // 31 on; the text itself is not shortened.
                @Override
                public void afterTextChanged(Editable s) {
                    String string = editText.getText().toString();
                    if(!StringUtils.isBlank(string)){
                        if(string.length()>30){
                            SysApplication.getInstance().showTip("您最多可以输入31个字");
                        }
                    }
                }
            });
            if(strMap!=null){
                // The Integer key is unboxed to compare with index; only the start page's caption
                // is loaded, and the field stays empty without one.
                for (Map.Entry<Integer, String> entry : strMap.entrySet()) {  
                 if(entry.getKey()==index){
                     editText.setText(entry.getValue());
                     break;
                 }
               }
            }
            // In caption mode the save, share, blank and back views are hidden and the text back
            // view is shown instead.
            findViewById(R.id.image_browser_save).setVisibility(View.GONE);
            findViewById(R.id.image_browser_shared).setVisibility(View.GONE);
            findViewById(R.id.image_browser_blank).setVisibility(View.GONE);
            findViewById(R.id.image_browser_back).setVisibility(View.GONE);
            findViewById(R.id.image_browser_text_back).setVisibility(View.VISIBLE);
        }
        fragmentsList = new ArrayList<Fragment>();
        all_num = list_img_big.size();
        text_pagerNum.setText((index + 1) + "/" + all_num);
        for (int i = 0; i < all_num; i++) {
                // The four-argument constructor, passing null as the last argument.
                Fragment fragment = new ImageFragment(context, loaddingView, list_img_big.get(i), null);
                fragmentsList.add(fragment);
        }
        MyFragPagerAdapter adapter = new MyFragPagerAdapter(getSupportFragmentManager(), fragmentsList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(index);
        // ViewPager raises values below 1 to 1 with a warning, so the neighbours of the current
        // page are still kept.
        pager.setOffscreenPageLimit(0);
        // The listener is set after setCurrentItem, so the first page does not pass through
        // onPageSelected; its caption was loaded directly above.
        pager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Example: text typed on page 0 and a swipe to page 2 stores it as strMap[0], shows strMap[2]
     * or an empty field, and sets last_index to 2.
     */
    @Override
    public void onPageSelected(int sel) {
        L.d(TAG, "==>" + sel);
        text_pagerNum.setText((sel + 1) + "/" + all_num);
        
        // Order matters: store the old page's text under last_index, then load sel's text, then
        // move last_index. Blank text removes the earlier caption for that page from the map.
        if(kind == 9000){
            String str_edit = editText.getText().toString();
            if (!StringUtils.isBlank(str_edit)&&strMap!=null) {
                L.d(TAG, "last_index:" + str_edit);
                strMap.put(last_index, str_edit);
            } else if (strMap!=null) {
                strMap.remove(last_index);
            }
            if(strMap!=null){
                if(strMap.get(sel)!=null){
                    editText.setText(strMap.get(sel));
                }else{
                    editText.setText("");
                }
            }
            last_index = sel;
            // Moving focus onto the counter takes it off the caption field after each page change.
            text_pagerNum.setFocusable(true);
            text_pagerNum.setFocusableInTouchMode(true);
            text_pagerNum.requestFocus();
            text_pagerNum.requestFocusFromTouch();
        }
    }

    /**
     * Click handler dispatching on the clicked view's id; back stores the caption and returns the
     * result.
     */
    public void setting(View v) {
        switch (v.getId()) {
        case R.id.image_browser_back:
            setFinishAnim();
            break;
        case R.id.image_browser_save:
            // Decodes the current page's file from its path through ImageLoadUtil.
            Bitmap bm = ImageLoadUtil.getLocaImageByPath(list_img_big.get(pager.getCurrentItem()));
            String url = MediaStore.Images.Media.insertImage(getContentResolver(), bm, getResources().getString(R.string.app_name), "和孩子一起成长");
            if (url == null) {
                ((SysApplication) getApplication()).showTip("操作失败");
                break;
            }
            L.d(url + "=>" + Uri.parse(url).getPath());
            // Requests a media scan by broadcasting the content URI that insertImage returned.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
            ((SysApplication) getApplication()).showTip("已保存到相册中");
            break;
        default:
            break;
        }
    }

    /**
     * Same adapter as in ImagesBrowserActivity: prebuilt fragments returned by position, every
     * item treated as unchanged.
     */
    class MyFragPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragmentsList;

        public MyFragPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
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
     * Stores the caption under pager.getCurrentItem rather than last_index, removing it when
     * blank. Then it returns strMap as "introMap" with result code 9000 in every kind; with no map
     * the extra is null.
     */
    private void setFinishAnim(){
        if(kind == 9000){
            String str_edit = editText.getText().toString();
            if (!StringUtils.isBlank(str_edit) && strMap != null) {
                int dex = pager.getCurrentItem();
                L.d(TAG, "last_index:" + str_edit);
                strMap.put(dex, str_edit);
            } else if (strMap != null) {
                strMap.remove(pager.getCurrentItem());
            }
        }
        Intent intent = new Intent();
        intent.putExtra("introMap", strMap);
        setResult(9000,intent);
        finish();
        // Called straight after finish, so the exit runs the img_out animation.
        overridePendingTransition(-1, R.anim.img_out);
    }
    
    /**
     * Back calls setFinishAnim, which finishes the activity, and the event is still passed on to
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setFinishAnim();
        }
        return super.onKeyDown(keyCode, event);
    }
}
