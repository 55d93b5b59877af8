/*
 * Lets the user pick images from the device's image buckets and hands back the chosen paths.
 * onCreate reads the "num" extra and calls getDate, which loads the buckets, fills dataList and
 * wires the done button. initView runs only when at least one bucket loaded; it builds the grid
 * over dataList. The bucket dialog changes the grid by refilling that same list, which the adapter
 * shares. On exit the done button returns the adapter's map_paths under "path" with RESULT_OK.
 */
package cn.melsarel.sns.activity.photo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.config.Constant;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends BaseActivity {

    public static final String TAG = "ImageGridActivity";
    private ActionInitHeadMenu headMenu;

    private AlbumHelper helper;
    private GridView gridView;
    private ImageGridAdapter adapter;
    private Button bt;
    /**
     * Number of images already chosen before this screen opened, read from the "num" extra; it
     * seeds the adapter's running count and the button label.
     */
    private int num;
    /**
     * Images of the bucket now shown; the grid adapter holds this same list, so clearing and
     * refilling it changes what the grid shows.
     */
    private List<ImageItem> dataList = new ArrayList<ImageItem>();
    private List<ImageBucket> dataList_all;
    private TextView photo_image_grid_text;
    private PhotoKindAdapter kindAdapter;
    private Dialog dialog;

    private LinearLayout bottom;
    private WindowManager.LayoutParams lp;
    private Window window;
    /**
     * Index into dataList_all of the bucket shown first; stays 0 unless a bucket named "Camera" is
     * found.
     */
    private int default_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        //初始化头部菜单栏
        if (headMenu == null) {
            headMenu = new ActionInitHeadMenu(ImageGridActivity.this, "图片选择").setMentuRightNone();
        }
        // getExtras() must not be null here, so the caller has to start this activity with a "num"
        // extra.
        num = getIntent().getExtras().getInt("num");
        // getDate has to run before initView, which relies on bt and on dataList_all being loaded.
        getDate();

        if (dataList_all != null && dataList_all.size() > 0) {
            initView();
        } else {
            showTip("读取数据出错，请重试");
        }


    }

    /*数据初始化，并获取*/
    private void getDate() {
        helper = new AlbumHelper(this);
        dataList_all = helper.getImagesBucketList();

        // The first bucket is the default; any bucket named "Camera" replaces it, and if several
        // match, the last one wins. Example: buckets [Screenshots, Camera, Download] give
        // default_index 1 and the Camera images.
        if (dataList_all != null && dataList_all.size() > 0) {
            dataList.addAll(dataList_all.get(0).getImageList());
            for (int i = 0; i < dataList_all.size(); i++) {
                ImageBucket tmp = dataList_all.get(i);
                if (tmp.getBucketName() != null && tmp.getBucketName().equals("Camera")) {
                    dataList.clear();
                    default_index = i;
                    dataList.addAll(tmp.getImageList());
                }
            }
        }

        bt = (Button) findViewById(R.id.photo_image_grid_btn);
        // The button is wired even when loading failed; with no adapter it just finishes, so the
        // caller gets Android's default cancelled result.
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (adapter != null) {
                    Intent data = new Intent();
                    // Holds paths picked in every bucket visited, since one adapter instance is
                    // kept for the whole session.
                    data.putExtra("path", adapter.map_paths);
                    setResult(RESULT_OK, data);
                }
                    //就在当前界面结束活动
                    finish();
            }
        });
    }

    /*显示数据，并处理相应事件*/
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);


        /*去除被点击后出现的黄色框*/
        ColorDrawable cd = new ColorDrawable(0x000000);
        // 0x000000 has alpha zero, so the selector drawn on a pressed cell is fully transparent.
        gridView.setSelector(cd);

        adapter = new ImageGridAdapter(ImageGridActivity.this, dataList, num);
        gridView.setAdapter(adapter);
        // Shows picked count over the limit, e.g. with num 2 and a limit of 9 the label reads
        // 完成(2/9); the callback below keeps it current.
        bt.setText("完成(" + num + "/" + Constant.sel_photo_num + ")");
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                bt.setText("完成(" + count + "/" + Constant.sel_photo_num + ")");
            }
        });

        photo_image_grid_text = (TextView) findViewById(R.id.photo_image_grid_text);
        photo_image_grid_text.setText(dataList_all.get(default_index).getBucketName());
        findViewById(R.id.photo_image_grid_type_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog();
            }
        });

    }

    public void createDialog() {
        // The dialog and its list are built only on the first call and then reused; later calls
        // just show it again.
        if (dialog == null) {
            ListView listView = new ListView(ImageGridActivity.this);
            listView.setDivider(new ColorDrawable(Color.parseColor("#e0e0e0")));//设置分割线的颜色
            listView.setDividerHeight(1);//设置分割线的高度
            kindAdapter = new PhotoKindAdapter(ImageGridActivity.this, dataList_all, default_index);
            listView.setAdapter(kindAdapter);

            dialog = new Dialog(ImageGridActivity.this, R.style.my_dialog2);
            dialog.setContentView(listView);

            window = dialog.getWindow();
            lp = window.getAttributes();
            //定义在界面下方
            window.setGravity(Gravity.BOTTOM);
            //窗口动画
            window.setWindowAnimations(R.style.mystyle);
            int[] location = new int[2];
            bottom = (LinearLayout) findViewById(R.id.photo_image_grid_bottom);
            bottom.getLocationOnScreen(location);
            lp.x = 0;
            // Shifts the dialog's vertical position by the height of the bottom bar.
            lp.y = bottom.getHeight(); //根据底部标签栏的高度设置该菜单的纵向偏移
            lp.width = SysApplication.getInstance().getScreenWidth();
            // Three quarters of the screen height, e.g. 1920 px gives 1440 px.
            lp.height = (int) ((SysApplication.getInstance().getScreenHeight() / 4.0) * 3.0);
            window.setAttributes(lp);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // Moves the check mark to the tapped bucket, refills the shared dataList and
                    // reattaches the adapter so the grid redraws from the new list; the selection
                    // count and paths carry over.
                    kindAdapter.select_index = arg2;
                    kindAdapter.notifyDataSetChanged();
                    photo_image_grid_text.setText(dataList_all.get(arg2).getBucketName());
                    dataList.clear();
                    dataList.addAll(dataList_all.get(arg2).getImageList());
                    gridView.setAdapter(adapter);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }


}
