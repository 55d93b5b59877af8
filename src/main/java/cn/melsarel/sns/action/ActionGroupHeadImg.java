package cn.melsarel.sns.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.L;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds a group avatar from the head images of its members: on a worker thread the images are
 * downloaded and drawn side by side on one square (1 image full size, 2 to 4 in a 2 x 2 grid, 5
 * or more in a 3 x 3 grid, at most 9). The result is cached under "groupHeadImg" + groupId and
 * posted to the handler as msg.obj with the given what.
 */
public class ActionGroupHeadImg {
	private final String TAG = "ActionGroupHeadImg";
	private static final int SIZE = 180;
	private static final int GAP = 4;
	private static final int MAX_NUM = 9;

	private ArrayList<String> imgPaths;
	private int groupId;
	private Handler handler;
	private int what;

	public ActionGroupHeadImg(ArrayList<String> imgPaths, int groupId, Handler handler, int what) {
		this.imgPaths = imgPaths;
		this.groupId = groupId;
		this.handler = handler;
		this.what = what;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = createHeadImg();
				if (bitmap != null) {
					try {
						SysApplication.fileHelper.putBitmap("groupHeadImg" + ActionGroupHeadImg.this.groupId, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Message msg = ActionGroupHeadImg.this.handler.obtainMessage(ActionGroupHeadImg.this.what, bitmap);
				ActionGroupHeadImg.this.handler.sendMessage(msg);
			}
		}).start();
	}

	private Bitmap createHeadImg() {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < imgPaths.size() && bitmaps.size() < MAX_NUM; i++) {
			Bitmap b = SysApplication.httpHelper.getBitmap(imgPaths.get(i));
			if (b != null) {
				bitmaps.add(b);
			} else {
				L.d(TAG, "头像下载失败：" + imgPaths.get(i));
			}
		}
		if (bitmaps.size() == 0) {
			return null;
		}
		int column = bitmaps.size() == 1 ? 1 : bitmaps.size() <= 4 ? 2 : 3;
		int row = (bitmaps.size() + column - 1) / column;
		int cell = (SIZE - GAP * (column + 1)) / column;

		Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.parseColor("#dddddd"));
		// The rows are centred vertically, so two images sit in the middle of the square.
		int top = (SIZE - row * cell - (row - 1) * GAP) / 2;
		for (int i = 0; i < bitmaps.size(); i++) {
			int r = i / column;
			int c = i % column;
			// A shorter last row is centred as well.
			int inRow = Math.min(column, bitmaps.size() - r * column);
			int left = (SIZE - inRow * cell - (inRow - 1) * GAP) / 2;
			int x = left + c * (cell + GAP);
			int y = top + r * (cell + GAP);
			Bitmap b = bitmaps.get(i);
			canvas.drawBitmap(b, null, new Rect(x, y, x + cell, y + cell), null);
		}
		return result;
	}
}
