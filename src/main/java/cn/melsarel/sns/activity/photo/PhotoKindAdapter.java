/*
 * Backs the bucket list in the activity's dialog. Each row shows the bucket's first image as a
 * cover, its name with its image count, and a check mark when its position equals select_index.
 * The activity sets select_index on a tap and calls notifyDataSetChanged to move the mark.
 */
package cn.melsarel.sns.activity.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.util.L;

import java.util.List;

public class PhotoKindAdapter extends BaseAdapter {
    private static final String TAG = "PhotoKindAdapter";
    private List<ImageBucket> dataList_all;
    private LayoutInflater inflater;
    private BitmapCache cache;
    /**
     * Row that shows the check mark; public so the activity can move it before refreshing.
     */
    public int select_index = 0;
    private Activity act;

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

    public PhotoKindAdapter(Activity act, List<ImageBucket> list, int index) {
        this.dataList_all = list;
        this.inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.act = act;
        cache = new BitmapCache();
        select_index = index;
    }

    public int getCount() {
        return dataList_all.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_kind_item, null);
            holder = new ViewHolder();
            holder.img_photo = (ImageView) convertView.findViewById(R.id.photo_kind_item_img);
            holder.img_isSelect = (ImageView) convertView.findViewById(R.id.photo_kind_item_isselect);
            holder.text_name = (TextView) convertView.findViewById(R.id.photo_kind_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //处理图片
        holder.img_photo.setTag(dataList_all.get(position).getImageList().get(0).imagePath);
        cache.displayBmp(holder.img_photo, dataList_all.get(position).getImageList().get(0).thumbnailPath, dataList_all.get(position).getImageList().get(0).imagePath, callback, act);
        //处理勾选效果
        if (select_index == position) {
            holder.img_isSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps each row's layout the same whether or not it is
            // checked.
            holder.img_isSelect.setVisibility(View.INVISIBLE);
        }
        //处理名字
        holder.text_name.setText(dataList_all.get(position).getBucketName() + "(" + dataList_all.get(position).getImageList().size() + "张)");
        return convertView;
    }


    class ViewHolder {
        private ImageView img_photo;
        private ImageView img_isSelect;
        private TextView text_name;
    }
}
