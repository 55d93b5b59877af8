package cn.melsarel.sns.module.imagefilterz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.photo.PhotoUtil;

/**
 * Crops a picked photo to a fixed shape before it is used (head image, space cover).
 * <p>
 * Extras in: "path" the image file; "heightOFwidth" (float) height / width of the result, 1
 * (square) when absent; "isSetResult" (boolean) whether the caller waits for the result.
 * <p>
 * The image is turned upright (EXIF angle) and can be rotated in 90 degree steps; the display
 * shows the part that will be kept: the largest centred area of the wanted shape. "Determine"
 * saves it as a PNG and, with isSetResult, returns RESULT_OK with the file in the extra "path".
 * "Cancel" returns RESULT_CANCELED.
 */
public class ImageFilterCropActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "ImageFilterCropActivity";
	private static final int MSG_SAVED = 1;

	private String mPath;
	private float heightOFwidth;
	private boolean isSetResult;
	/** the upright image, turned by the rotate buttons */
	private Bitmap mBitmap;
	/** what will be saved */
	private Bitmap cropBitmap;

	private ImageView displayIV;
	private View progressBar;
	private TextView tipTV;
	private boolean isSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagefilter_crop_activity);

		mPath = getIntent().getStringExtra("path");
		heightOFwidth = getIntent().getFloatExtra("heightOFwidth", 1f);
		if (heightOFwidth <= 0) {
			heightOFwidth = 1f;
		}
		isSetResult = getIntent().getBooleanExtra("isSetResult", false);

		displayIV = (ImageView) findViewById(R.id.imagefilter_crop_display);
		progressBar = findViewById(R.id.imagefilter_crop_progressbar);
		tipTV = (TextView) findViewById(R.id.imagefilter_crop_tip);
		findViewById(R.id.imagefilter_crop_cancel).setOnClickListener(this);
		findViewById(R.id.imagefilter_crop_determine).setOnClickListener(this);
		findViewById(R.id.imagefilter_crop_left).setOnClickListener(this);
		findViewById(R.id.imagefilter_crop_right).setOnClickListener(this);
		progressBar.setVisibility(View.GONE);

		mBitmap = loadBitmap(mPath);
		if (mBitmap == null) {
			showTip("没有找到图片");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		tipTV.setText("可旋转图片，确定后保存框内部分");
		showCrop();
	}

	private Bitmap loadBitmap(String path) {
		if (path == null) {
			return null;
		}
		try {
			int digree = PhotoUtil.getImageDigree(path);
			// Decoding is bounded by the screen size.
			Bitmap bm = PhotoUtil.createBitmap(path, mScreenWidth, mScreenHeight);
			if (bm != null && digree != 0) {
				bm = rotate(bm, digree);
			}
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap rotate(Bitmap bm, int degree) {
		Matrix mt = new Matrix();
		mt.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mt, true);
	}

	/**
	 * Cuts the largest centred area with height / width = heightOFwidth and shows it.
	 */
	private void showCrop() {
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		int cropW = w;
		int cropH = Math.round(w * heightOFwidth);
		if (cropH > h) {
			cropH = h;
			cropW = Math.round(h / heightOFwidth);
		}
		cropBitmap = Bitmap.createBitmap(mBitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
		displayIV.setImageBitmap(cropBitmap);
	}

	@Override
	public void onClick(View v) {
		if (isSaving) {
			return;
		}
		switch (v.getId()) {
		case R.id.imagefilter_crop_left:
			mBitmap = rotate(mBitmap, -90);
			showCrop();
			break;
		case R.id.imagefilter_crop_right:
			mBitmap = rotate(mBitmap, 90);
			showCrop();
			break;
		case R.id.imagefilter_crop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.imagefilter_crop_determine:
			save();
			break;
		}
	}

	private void save() {
		isSaving = true;
		progressBar.setVisibility(View.VISIBLE);
		final Bitmap bm = cropBitmap;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = PhotoUtil.saveToLocalPNG(bm);
				L.d(TAG, "裁剪保存：" + path);
				handler.obtainMessage(MSG_SAVED, path).sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SAVED) {
				isSaving = false;
				progressBar.setVisibility(View.GONE);
				String path = (String) msg.obj;
				if (path == null) {
					showTip("图片保存失败");
					return;
				}
				if (isSetResult) {
					Intent intent = new Intent();
					intent.putExtra("path", path);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		}
	};
}
