/*
 * Supplies a grid of face images, one per drawable name in the given list, followed by a single
 * delete icon in the last cell. Each cell is a bare ImageView whose holder is stored as its tag,
 * so a recycled cell only has its image swapped.
 */
package cn.melsarel.sns.view.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;

import java.util.List;

public class FaceAdapter extends BaseAdapter {
	// 传递过来的表情数据
	private List<String> imgId_name;
	private Context context;
	private int size=0;
	
	public FaceAdapter(Context context, List<String> imgid) {
		this.imgId_name = imgid;
		this.context=context;
		// The count is taken once here, so getCount reflects the list as it was at construction.
		size=imgId_name.size();
	}

	@Override
	public int getCount() {
		// 表情数加上末尾的删除按钮
		return size+1;
	}

	@Override
	public Object getItem(int position) {
		// The delete cell at index size has no name, so it yields null.
		return position < imgId_name.size() ? imgId_name.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
		{
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.iv_face=new ImageView(context);
			int screenW=SysApplication.getInstance().getScreenWidth();
			//将主屏幕的宽平分给7个按钮
			int faceW=screenW/7;
			if(position==imgId_name.size()){
				//绘制表情删除图标
				viewHolder.iv_face.setLayoutParams(new AbsListView.LayoutParams(faceW, faceW-1));
				viewHolder.iv_face.setScaleType(ImageView.ScaleType.CENTER);
				viewHolder.iv_face.setImageResource(R.drawable.face_del_icon);
			}else{
					viewHolder.iv_face.setScaleType(ImageView.ScaleType.CENTER);
					viewHolder.iv_face.setLayoutParams(new AbsListView.LayoutParams(faceW, faceW-1));
					
					// Names are resolved to drawable ids at runtime, and the bitmap is decoded
					// again on every bind, for new and recycled cells alike.
					int imageId=context.getResources().getIdentifier(imgId_name.get(position), "drawable", context.getPackageName());
					Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
					viewHolder.iv_face.setImageBitmap(mBitmap);
			}
			convertView=viewHolder.iv_face;
			convertView.setTag(viewHolder);
		} else {
			// A recycled cell keeps the size and scale type set when it was created; only the
			// image depends on the position.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if(position==imgId_name.size()){
				holder.iv_face.setImageResource(R.drawable.face_del_icon);
			}else{
				int imageId=context.getResources().getIdentifier(imgId_name.get(position), "drawable", context.getPackageName());
				holder.iv_face.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), imageId));
			}
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_face;
	}
	
}
