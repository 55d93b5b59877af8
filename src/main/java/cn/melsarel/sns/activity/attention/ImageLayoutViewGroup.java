/*
 * Lays out a list of remote images inside a custom ViewGroup, loads their bitmaps on demand and
 * opens an image browser when one is tapped. loadAndAllotLayout picks a column count, puts each
 * image into the currently shortest column, reuses existing children or queues new ones, and
 * removes leftover children; onMeasure then reports the tallest column as the height.
 * loadImageAfterAllotLayout later loads each child's tagged URL through Universal Image Loader,
 * records bitmap and screen geometry into imgList, and attaches a throttled click that starts
 * ImagesBrowserActivity. setImageNull calls setEmpty on loaded children, and
 * isLoadAllImageToViewGroup keeps load and clear calls alternating.
 */
package cn.melsarel.sns.activity.attention;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.ImageUrlData;
import cn.melsarel.sns.module.imagesbrowserz.activity.ImagesBrowserActivity;
import cn.melsarel.sns.module.imagesbrowserz.activity.ImgData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLayoutViewGroup extends ViewGroup {

    private String		TAG			= "Melsarel-ImageLayoutViewGroup";
    private List<ImageUrlData>	srcs;
    private int 	columnSpace=5;//每列之间的间距,px
    private int   size=0;//取得传入的图片数量
    /**
     * Set by both constructors to four fifths of wid, so a wid of 1000 gives 800 px for all
     * columns and gaps together.
     */
    private int  visualWidth;//ImageLayoutViewGroup的宽度
    /**
     * Filled in source order by loadAndAllotLayout with the 200 or 100 thumbnail URLs and sent to
     * the browser as img_small; list_img_big holds the full-size URLs.
     */
    private ArrayList<String> list_img_sma=new ArrayList<String>();
    private ArrayList<String> list_img_big=new ArrayList<String>();
    private HashMap<Integer, String> map_img_intro=new HashMap<Integer, String>();
    /**
     * Indexed by child position; filled only as bitmaps finish loading, with empty ImgData entries
     * padding any gaps.
     */
    private ArrayList<ImgData> imgList=new ArrayList<ImgData>();
    /**
     * Set inside the delayed load pass and cleared by setImageNull, so a second load is skipped
     * until the group has been cleared.
     */
    public boolean isLoadAllImageToViewGroup=false;
    private Context context;
    /**
     * Read only by later calls, where it chooses the single-image tag URL and whether a loaded
     * image gets a click listener.
     */
    private boolean isClickable=true;
    public ImageLayoutViewGroup(Context context,int wid,int hi) {
        super(context);
        this.context=context;
        /*
         * ImageLayoutViewGroup的宽度
         */
        visualWidth=wid*4/5;
    }
    
    /**
     * 
     * @param context
     * @param wid  宽
     * @param hi  高
     * @param columnSpace  列间距(px)
     */
    public ImageLayoutViewGroup(Context context,int wid,int hi,int columnSpace) {
        // The hi argument is not read by either constructor; only wid feeds visualWidth.
        super(context);
        this.context=context;
        this.columnSpace=columnSpace;
        /*
         * ImageLayoutViewGroup的宽度
         */
        visualWidth=wid*4/5;
    }
    
    /**
     * map_img_intro is not cleared here; it is replaced only through setImgIntroInfo.
     */
    private void resetData(){
        list_img_sma.clear();
        list_img_big.clear();
        imgList.clear();
    }
    
    private int columnWidth;//每列宽度
    private int[] tops;// 每列高度
    private int[] lefts;//每列的左距离
    
    private void initVariable(int column) {// 初始化各种变量
        // Only logs; layout still goes on, and a width of zero or less gives zero or negative
        // column widths.
        if (visualWidth <= 0 ) {
            L.e(TAG, "参数出错：visualWidth，visualHeight，不能为0");
        }
        tops = new int[column];
        lefts = new int[column];
        // Example: visualWidth 800, columnSpace 5, three columns gives (800 - 10) / 3 = 263 by
        // integer division.
        columnWidth = (visualWidth - columnSpace * (column - 1)) / column;//去除边距的每列宽度

        for (int i = 0; i < tops.length; i++) {
            tops[i] = 0;
        }
        for (int i = 0; i < lefts.length; i++) {
            // Each column starts after its own leading gap; with the numbers above, lefts are 5,
            // 273 and 541.
            lefts[i] = (1+i)*columnSpace+columnWidth*i;//左边距加每列宽度*i 
        }
    }
    /**
     * Left empty because loadAndAllotLayout already calls layout() on each child with its final
     * rectangle.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        L.d(TAG, "onMeasure,child count:"+getChildCount());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is the bottom of the tallest column, or 0 before any data has been laid out,
        // when tops is still null.
        int maxheight=0;
        if(tops==null){
            L.d(TAG, "tops为空，没有图片数据吗？");
        }else{
            for (int i = 0; i < tops.length; i++) {
                if(maxheight<tops[i]){
                    maxheight=tops[i];
                }
            }
        }
        L.d(TAG, "onMeasure->maxheight:"+maxheight);
        // The width is taken from the spec size whatever its mode.
        super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxheight);
    }
    
    /**
     * The pass runs 100 ms after the call, giving children queued by loadAndAllotLayout time to be
     * added by their posted runnables.
     */
    public final void loadImageAfterAllotLayout(final int id) {//展示图片
        if(!isLoadAllImageToViewGroup){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoadAllImageToViewGroup=true;
                    for (int index = 0; index < getChildCount(); index++) {
                        final int ind = index;
                        final RemoteImageView rv=(RemoteImageView) getChildAt(index);
                        //验证是否需要重新载入图片
                        if(!rv.isLoadBitmapToImageView||rv.isRecycled){
                            // The tag holds the URL chosen for this child in loadAndAllotLayout.
                            ImageLoader.getInstance().displayImage((String)rv.getTag(), rv,UilConfig.options_listView,new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
                                    if(isClickable){
                                        // Records the view's size and screen position for the
                                        // browser. Entries are stored at the child's position.
                                        view.measure(0, 0);
                                        ImgData imgData=new ImgData();
                                        imgData.cropW=view.getWidth();
                                        imgData.cropH=view.getHeight();
                                        imgData.bitH=loadedImage.getHeight();
                                        imgData.bitW=loadedImage.getWidth();
                                        int[] location=new int[2];
                                        view.getLocationOnScreen(location);
                                        imgData.lef=location[0];
                                        imgData.top=location[1];
                                        // Callbacks can finish in any order, so the list is padded
                                        // first; if child 2 finishes first, three empty entries
                                        // are added and index 2 is then replaced.
                                        while(imgList.size()<=ind){
                                            imgList.add(new ImgData());
                                        }
                                        imgList.set(ind, imgData);
                                        view.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Clicks less than 800 ms after the last accepted
                                                // one are ignored; lastClikTime starts at 0, so the
                                                // first click is always accepted.
                                                if(lastClikTime==0||System.currentTimeMillis()-lastClikTime>800){
                                                    lastClikTime=System.currentTimeMillis();
                                                    if(srcs!=null){
                                                        int[] location=new int[2];
                                                        // Screen positions are read again at click time
                                                        // because the views may have moved since their
                                                        // bitmaps loaded.
                                                        for (int i1 = 0; i1 < getChildCount(); i1++) {
                                                            View view=getChildAt(i1);
                                                            view.getLocationOnScreen(location);
                                                            // Children whose load has not completed may have no
                                                            // entry yet, so their positions are skipped.
                                                            if(i1<imgList.size()){
                                                                imgList.get(i1).lef=location[0];
                                                                imgList.get(i1).top=location[1];
                                                            }
                                                        }
                                                        Intent intent = new Intent();
                                                        intent.setClass(context, ImagesBrowserActivity.class);
                                                        intent.putExtra("img_small", list_img_sma);
                                                        intent.putExtra("img_big", list_img_big);
                                                        intent.putExtra("map_img_intro", map_img_intro);
                                                        // Tells the browser which image was tapped, using
                                                        // the child position captured when the load pass
                                                        // ran.
                                                        intent.putExtra("index", ind);
                                                        intent.putParcelableArrayListExtra("imgList", imgList);
                                                        context.startActivity(intent);
                                                        ((Activity)context).overridePendingTransition(-1, -1);
                                                    }else{
                                                        L.e(TAG, "图片集中没有图片地址,还能被点击到?");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    ((RemoteImageView)view).isLoadBitmapToImageView=true;
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }//if
                    }//for
                }
            }, 100);
        }
        
    }
    public final void setImageNull() {//停止载入图片
        // Does nothing unless a load pass has been scheduled; the flag is cleared at once, and the
        // children are emptied in a later posted runnable.
        if(isLoadAllImageToViewGroup){
        isLoadAllImageToViewGroup=false;
        post(new Runnable() {

            @Override
            public void run() {
                for (int index = 0; index < getChildCount(); index++) {
                    RemoteImageView rv=(RemoteImageView) getChildAt(index);
                    // Children without a loaded bitmap are left as they are.
                    if(rv.isLoadBitmapToImageView){
                        rv.setEmpty();
                        L.d(TAG, "清空内容图片:"+(String)rv.getTag());
                    }
                }
            }
        });
        }
    }
    
    /**
     * Takes effect only for later layout and load calls, not for listeners already attached.
     */
    public void setIsOnclickAble(boolean isClickable){
        this.isClickable=isClickable;
    }
    /**
     * Appends a newly created child with addViewInLayout, which skips a layout request; runnables
     * are posted in image order, so new children follow the reused ones in the same order.
     */
    final class AddPosterViewToViewGroupRunnable implements Runnable {
        RemoteImageView pv;
        int index;
        public AddPosterViewToViewGroupRunnable(RemoteImageView posterView,int index) {
            this.pv = posterView;
            this.index =index;
        }

        @Override
        public final void run() {
            addViewInLayout(pv, -1, ImageLayoutViewGroup.this.generateDefaultLayoutParams(), true);
        }
    }
    
    /**
     * Column count: 1 image gives 1 column, 2 to 4 images give 2 columns, and 5 or more give 3, so
     * 5 images fill rows of 3 and 2.
     */
    public final void loadAndAllotLayout(final List<ImageUrlData> srcs) {// 装载图片并按顺序排列
        if (srcs == null) {
            return;
        }
        this.srcs = srcs;
        
        resetData();
        for (ImageUrlData s : srcs) {
            list_img_big.add(Href.getImg(s.url));
        }
        
        if(srcs.size()==1){
            initVariable(1);
        }else if(srcs.size()==2||srcs.size()==4||srcs.size()==3){
            initVariable(2);
        }else{
            initVariable(3);
        }
        
        size=srcs.size();
        // Each image goes into the column with the smallest top, the lowest index winning ties, so
        // equal square cells fill rows from left to right.
        for (int f = 0; f < srcs.size(); f++) {
            ImageUrlData src = srcs.get(f);
            int minTopValue=tops[0];
            int minPos=0;
            for (int i = 1; i < tops.length; i++) {
                if(minTopValue>tops[i]){
                    minTopValue=tops[i];
                    minPos=i;
                }
            }

            // A gap is added above every image, including the first one in each column.
            tops[minPos]+=columnSpace;//最短列追加间距
            Rect rect = new Rect();
            RemoteImageView remoteIV;
            if(getChildAt(f)!=null){
                remoteIV=(RemoteImageView) getChildAt(f);
                remoteIV.isLoadBitmapToImageView=false;
            }else{
                remoteIV = new RemoteImageView(context);
            }
            
            
            remoteIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            /********************如果只有一张图则按原比例缩小显示*****************************/
            if(size==1){
                // A single landscape image fills the column width with its height scaled; 800x400
                // with columnWidth 800 gives 800x400. Portrait or square images take columnWidth
                // as height and scale the width, which divides by src.height, so that value must
                // not be zero.
                if(src.width>src.height){
                    rect.left = lefts[minPos];
                    rect.top = tops[minPos];
                    rect.right = lefts[minPos]+ columnWidth;
                    int height=src.height*columnWidth/src.width;
                    rect.bottom = rect.top+ height;
                }else{
                    rect.left = lefts[minPos];
                    rect.top = tops[minPos];
                    rect.bottom = rect.top+ columnWidth;
                    int width=src.width*columnWidth/src.height;
                    rect.right = lefts[minPos]+ width;
                }
                // A clickable single image shows the 200 thumbnail, because the browser provides
                // the full image; otherwise the full image URL is loaded straight into the view.
                if(isClickable){
                    remoteIV.setTag(Href.getImg200(src.url));
                }else{
                    remoteIV.setTag(Href.getImg(src.url));
                }
                list_img_sma.add(Href.getImg200(src.url));
                
            }else{
                // With several images every cell is a columnWidth square showing the 100
                // thumbnail.
                rect.left = lefts[minPos];
                rect.top = tops[minPos];
                rect.right = lefts[minPos] + columnWidth;
                rect.bottom = rect.top + columnWidth;
                remoteIV.setTag(Href.getImg100(src.url));
                list_img_sma.add(Href.getImg100(src.url));
            }
            // The next image in this column starts where this one ends.
            tops[minPos] = rect.bottom;// 同列中，下一个图片的top
            
            // The child is positioned directly here, which is why onLayout does nothing.
            remoteIV.measure(0, 0);
            remoteIV.layout(rect.left, rect.top, rect.right, rect.bottom);
            remoteIV.setBackgroundColor(Constant.getColors());

            // New views are added later through post; a reused child already holds its slot and
            // only asks for a new layout.
            if(getChildAt(f)==null){// 新建的图片视图延后加入本容器
                post(new AddPosterViewToViewGroupRunnable(remoteIV, f));
            }else{
                getChildAt(f).requestLayout();
            }

        }//for
        // Extra children from a longer earlier list are removed one at a time at the same index,
        // because each removal shifts later children down; 5 children and 3 images remove index 3
        // twice.
        if(getChildCount()>srcs.size()){
            int x=getChildCount();
            int index=srcs.size();
            
            for (int i = srcs.size(); i < x; i++) {
                if(getChildAt(index)!=null)
                {
                    L.d(TAG, "remove:"+i);
                    removeViewAt(index);
                }
            }
        }
    }
    
    /**
     * Keeps a reference to the caller's map, which is sent to the browser as map_img_intro on each
     * click.
     */
    public void setImgIntroInfo(HashMap<Integer, String> map_img_intro) {
        if(this.map_img_intro.size()>0){
            this.map_img_intro = new HashMap<Integer, String>();
        }
        this.map_img_intro = map_img_intro;
    }
    
    /**
     * Time of the last accepted click, shared by every child's listener.
     */
    private long lastClikTime;
    public interface ItemClickListener{
        public void postItemClick(int index);
    }
}
