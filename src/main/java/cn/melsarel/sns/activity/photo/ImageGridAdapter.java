/*
 * Backs the image grid and tracks which images are picked. It keeps the caller's list by
 * reference, so the activity can swap its contents and reattach the adapter. selectTotal starts
 * from the count passed in and moves by one on each toggle, capped by Constant.sel_photo_num.
 * map_paths gathers the picked paths, and TextCallback is told the new count after each change.
 * Thumbnails come from BitmapCache, and a tag check keeps late bitmaps off recycled cells.
 */
package cn.melsarel.sns.activity.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.util.L;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    /**
     * Told the new count after each toggle; may stay null, so every call is guarded.
     */
    private TextCallback textcallback = null;
    final String TAG = getClass().getSimpleName();
    private Activity act;
    private List<ImageItem> dataList;
    /**
     * Paths of chosen images in the order they were picked; the activity reads this list directly
     * when it returns its result.
     */
    public ArrayList<String> map_paths = new ArrayList<String>();
    private BitmapCache cache;
    /**
     * Running selection count, starting at the count passed in and checked against
     * Constant.sel_photo_num before any new pick.
     */
    private int selectTotal = 0;
    /*图片载入完成后的回调函数，会在载入完毕后执行此callback函数*/
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    L.e(TAG, "callback, bmp not match");
                }
            } else {
                L.e(TAG, "callback, bmp null");
            }
        }
    };

    public interface TextCallback {
        public void onListen(int count);
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    public ImageGridAdapter(Activity act, List<ImageItem> list,int selectTotal) {
        this.act = act;
        // Keeps the caller's list itself, not a copy, so the activity's changes show up once it
        // reattaches the adapter.
        dataList = list;
        this.selectTotal = selectTotal;
        cache = new BitmapCache();
    }

    public int getCount() {
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }
        return count;
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Layout parameters are built only when a new cell is inflated; recycled cells keep
        // theirs.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_grid, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            int padding = 3;
            // Three square cells per row: a 1080 px wide screen gives (1080 - 32) / 3 = 349 px,
            // and the check badge is a quarter of that, 87 px.
            int width = (int) ((SysApplication.getInstance().getScreenWidth() - 32)/3.0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            layoutParams.setMargins(padding, padding, padding, padding);
            holder.iv.setLayoutParams(layoutParams);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int)(width/4.0), (int)(width/4.0));
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams2.setMargins(5, 5, 8, 5);
            holder.selected.setLayoutParams(layoutParams2);
            holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            // The text overlay reuses the image's parameters so its highlight background covers
            // exactly the thumbnail.
            holder.text.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ImageItem item = dataList.get(position);
        holder.iv.setTag(item.imagePath);
        cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath,
                callback, act);

        // Badge and highlight are reset from the item's flag on every bind, since a recycled cell
        // may still show another item's state.
        if (item.isSelected) {
            holder.selected.setVisibility(View.VISIBLE);
            holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
        } else {
            holder.selected.setVisibility(View.GONE);
            holder.text.setBackgroundColor(0x00000000);
        }

        final Holder holder1 = holder;
        holder.iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String path = item.imagePath;
                if (!item.isSelected) {//点击后item未被选中,只要未选中就需要判断判断是否超出范围;
                    //点击后进行判断是否超出最大范围
                    if (selectTotal >= Constant.sel_photo_num) {
                        SysApplication.getInstance().showTip("您最多可以选择"+Constant.sel_photo_num+"张图片");
                        return;
                    }
                    holder1.selected.setVisibility(View.VISIBLE);
                    holder1.text.setBackgroundResource(R.drawable.bgd_relatly_line);
                    selectTotal++;
                    if (textcallback != null)
                        textcallback.onListen(selectTotal);
                    map_paths.add(path);
                } else if (item.isSelected) {
                    holder1.selected.setVisibility(View.GONE);
                    holder1.text.setBackgroundColor(0x00000000);
                    selectTotal--;
                    if (textcallback != null)
                        textcallback.onListen(selectTotal);
                    // remove(Object) drops only the first equal path string.
                    map_paths.remove(path);
                }
                // Flipped last, after either branch, so the flag matches the badge just drawn.
                dataList.get(position).isSelected = !dataList.get(position).isSelected;
            }
        });

        return convertView;
    }

    class Holder {
        private ImageView iv;
        private ImageView selected;
        private TextView text;
    }

}
