/*
 * Builds and keeps a vertical list of explanation rows inside a LinearLayout from the caller, each
 * row holding an image, a delete button and a text field. setData hands over a list of image
 * paths, a map of text by row position and a list for compressed copies, and all three are changed
 * in place. Each row's image carries its position in its tag, and the index field holds the
 * position for the next row. addlist rebuilds all rows from remote paths and, once each image has
 * downloaded, swaps that remote path for a local file path. addSimgle appends one row later
 * through layout.post. A delete removes the row, its path and its text, and resetIndex then
 * renumbers the rows that remain.
 */
package cn.melsarel.sns.activity.organizePublish;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.MD5;
import cn.melsarel.sns.util.photo.PhotoUtil;
import cn.melsarel.sns.util.string.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 
 * 添加说明的适配器
 *
 */
public class ActionAddExplain {

	/**
	 * Holds the rows directly, and the delete handlers remove a row by its child position.
	 */
	private LinearLayout layout;
	private LayoutInflater inflater;
	private OnItemImgClickListener itemImgClickListener;
	private OnItemDeleteClickListener itemDeleteClickListener;
	/**
	 * Maps row position to text; no code here adds entries, addlist only reads them and deletes
	 * remove them.
	 */
	private HashMap<Integer, String> editStrMap;
	/**
	 * Position for the next row built: addlist starts it at zero, each new row increments it and
	 * resetIndex sets it to the child count.
	 */
	private int index;
	/**
	 * The same list object the caller passed to setData, so the removals and path swaps made here
	 * are seen by the caller.
	 */
	private List<String> imgPathList;
	/**
	 * Receives the path of each compressed copy made after a download.
	 */
	private ArrayList<String> deleteImgPathList;
	private String TAG = "ActionAddExplain";
	/**
	 * When false every delete button is shown; when true a row's delete button shows only while
	 * its text field has focus.
	 */
	private boolean isTemplate = false;

	public ActionAddExplain(Context context, LinearLayout layout,
			boolean isTemplate) {
		this.isTemplate = isTemplate;
		this.layout = layout;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Needs to run before addlist, which reads editStrMap without checking it for null.
	 */
	public void setData(List<String> imgPath,
			HashMap<Integer, String> editStrMap,
			ArrayList<String> deleteImgPathList) {
		this.editStrMap = editStrMap;
		this.imgPathList = imgPath;
		this.deleteImgPathList = deleteImgPathList;
	}

	/***
	 * 添加列表的数据(用于加载数据)
	 * 
	 * @param imgPathList
	 *            图片路径
	 */
	public void addlist(ArrayList<String> imgPathList) {
		// Clearing first makes the child count zero, so index always starts at 0 here (the -1 is
		// clamped).
		this.layout.removeAllViews();
		index = layout.getChildCount() - 1;
		if (index < 0) {
			index = 0;
		}

		// Within this method the parameter imgPathList hides the field, and only
		// ActionAddExplain.this.imgPathList names the list from setData.
		for (int i = 0; i < imgPathList.size(); i++) {
			View itemView = inflater
					.inflate(R.layout.add_explain_list_item, null);
			final ImageView imageView = (ImageView) itemView
					.findViewById(R.id.add_explain_list_item_img_addImg);
			final ImageView deleteImg = (ImageView) itemView
					.findViewById(R.id.add_explain_list_item_img_delete);
			EditText editText = (EditText) itemView
					.findViewById(R.id.add_explain_list_item_edit);
			// The tag is the row's current position; clicks read it at click time and resetIndex
			// rewrites it after deletions.
			imageView.setTag(index);
			if (!isTemplate) {
				deleteImg.setVisibility(View.VISIBLE);
			} else {
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean isFocused) {
						if (isFocused) {
							deleteImg.setVisibility(View.VISIBLE);
						} else {
							deleteImg.setVisibility(View.GONE);
						}
					}
				});
			}
			deleteImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// At this point index still names the field, because the local declared on the
					// next line is not yet in scope.
					L.d(TAG, "删除说明事件deleteImg:" + index + "    剩余:"
							+ layout.getChildCount());
					// Reads the tag rather than a captured value, since earlier deletions renumber
					// the rows.
					int index = (Integer) imageView.getTag();
					if (layout.getChildCount() > index) {
						layout.removeViewAt(index);
					}
					if (itemDeleteClickListener != null) {
						itemDeleteClickListener.itemDeleteClick(v, index);
					}

					if (ActionAddExplain.this.imgPathList.size() > index) {
						// remove(int) drops the element at that position, not by matching a value.
						ActionAddExplain.this.imgPathList.remove(index);
					}

					// The int is boxed to an Integer key, so the map lookup and removal are by
					// key.
					if (editStrMap.containsKey(index)) {
						editStrMap.remove(index);
					}
					resetIndex();
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemImgClickListener != null) {
						final int index = (Integer) imageView.getTag();
						itemImgClickListener.itemImgClickListener(imageView,
								index);
					}
				}
			});
			// i and index both start at 0 and rise together in this loop, so either one names the
			// current row.
			if (editStrMap.containsKey(i)) {
				editText.setText(editStrMap.get(index));
			}
			// This checks the parameter list, whose size also limits i, so get(index) stays in
			// range.
			if (imgPathList != null && imgPathList.size() >= index) {
				String path = imgPathList.get(index);
				// No image is requested for a path with this prefix.
				if (!path.startsWith("cccc")) {
					// Copy of this row's position for the load callback, since index keeps
					// changing as more rows are built.
					final int postion = index;
					// The stored path is appended to a fixed remote base, and the progress text
					// beside the image follows the load from start to finish.
					ImageLoader.getInstance().displayImage(
							"http://m.photos.example/" + path, imageView,
							UilConfig.options_list, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									((View) view.getParent())
											.findViewById(
													R.id.add_explain_list_item_text_progress)
											.setVisibility(View.VISIBLE);
									((ImageView) view).setImageBitmap(null);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									((View) view.getParent())
											.findViewById(
													R.id.add_explain_list_item_text_progress)
											.setVisibility(View.GONE);
									((ImageView) view).setImageBitmap(null);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									((View) view.getParent())
											.findViewById(
													R.id.add_explain_list_item_text_progress)
											.setVisibility(View.GONE);
									((ImageView) view)
											.setImageBitmap(loadedImage);
									// Finds the downloaded copy by appending the MD5 of the image
									// URI to the helper's target directory; if no file is there,
									// the path list is left as it was.
									String imgPath = SysApplication.fileHelper
											.getTargetDir()
											+ MD5.MD5Encode(imageUri);
									File file = new File(imgPath);
									if (file.exists()) {
										String newPath = null;
										// The limit is 120 * 1024 = 122880 bytes, so for smaller
										// files newPath stays null and the plain local path is
										// used.
										if (file.length() > 120 * 1024) {// 图片大于120k
																	// 进行压缩
											newPath = PhotoUtil
													.compressImage(
															file.getAbsolutePath(),
															0);
										}
										// A compressed copy is also recorded in deleteImgPathList.
										// Either way, if the position is still in the list, the
										// remote path at this row's position is replaced with a
										// local one.
										if (newPath != null
												&& ActionAddExplain.this.imgPathList != null
												&& ActionAddExplain.this.imgPathList.size() > postion) {// 判断是否进行压缩了
											deleteImgPathList.add(newPath);
											ActionAddExplain.this.imgPathList.remove(postion); // 删除网络路径
											ActionAddExplain.this.imgPathList.add(postion, newPath); // 添加新的本地路径
											L.d(TAG,
													"新成上传文件：" + newPath);
										} else if (ActionAddExplain.this.imgPathList != null
												&& ActionAddExplain.this.imgPathList.size() > postion) {// 如果没有进行压缩 则使用本地路径
											ActionAddExplain.this.imgPathList.remove(postion); // 删除网络路径
											ActionAddExplain.this.imgPathList.add(postion,
													file.getAbsolutePath());
											L.d(TAG,
													"要上传的文件："
															+ file.getAbsolutePath());
										}
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									((View) view.getParent())
											.findViewById(
													R.id.add_explain_list_item_text_progress)
											.setVisibility(View.GONE);
									((ImageView) view).setImageBitmap(null);
								}
							}, new ImageLoadingProgressListener() {

								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									TextView textView = (TextView) ((View) view
											.getParent())
											.findViewById(R.id.add_explain_list_item_text_progress);
									// The 100.0 factor makes the division floating-point, so 30 of
									// 120 gives 25%.
									textView.setText(((int) (current * 100.0 / total))
											+ "%");
								}
							});
				}
			}
			// Incremented before the next row is built, so each row gets its own tag.
			index++;
			this.layout.addView(itemView);
		}
	}

	/***
	 * 添加一项到结尾(添加照片)
	 * 
	 * @param bitmap 图片
	 */
	public void addSimgle(Bitmap bitmap) {
		View itemView = inflater
				.inflate(R.layout.add_explain_list_item, null);
		final ImageView imageView = (ImageView) itemView
				.findViewById(R.id.add_explain_list_item_img_addImg);
		final ImageView deleteImg = (ImageView) itemView
				.findViewById(R.id.add_explain_list_item_img_delete);
		EditText editText = (EditText) itemView
				.findViewById(R.id.add_explain_list_item_edit);
		// The row takes the current index, which is the position it will hold once the posted
		// runnable appends it.
		imageView.setTag(index);
		if (!isTemplate) {
			deleteImg.setVisibility(View.VISIBLE);
		} else {
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View arg0, boolean isFocused) {
					if (isFocused) {
						deleteImg.setVisibility(View.VISIBLE);
					} else {
						deleteImg.setVisibility(View.GONE);
					}
				}
			});
		}
		deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) imageView.getTag();
				L.d(TAG, "删除说明事件deleteImg:" + index + "    剩余:"
						+ layout.getChildCount());
				if (layout.getChildCount() > index) {
					layout.removeViewAt(index);
				}
				if (imgPathList.size() > index) {
					imgPathList.remove(index);
				}

				if (editStrMap.containsKey(index)) {
					editStrMap.remove(index);
				}
				// Unlike the String overload, the path list and text map are updated before the
				// listener runs, so it sees them without this row.
				if (itemDeleteClickListener != null) {
					itemDeleteClickListener.itemDeleteClick(v, index);
				}
				resetIndex();
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemImgClickListener != null) {
					final int index = (Integer) imageView.getTag();
					itemImgClickListener.itemImgClickListener(imageView, index);
				}
			}
		});
		// Attaching waits on the layout's message queue while index is bumped at once, so quick
		// repeated calls still get consecutive tags.
		layout.post(new AddViewRunnable(itemView, bitmap, imageView));
		index++;
	}

	/***
	 * 添加一项到结尾(添加照片)
	 * 
	 * @param path 图片路径
	 */
	public void addSimgle(String path) {
		View itemView = this.inflater.inflate(
				R.layout.add_explain_list_item, null);

		final ImageView imageView = (ImageView) itemView
				.findViewById(R.id.add_explain_list_item_img_addImg);

		final ImageView deleteImg = (ImageView) itemView
				.findViewById(R.id.add_explain_list_item_img_delete);
		EditText editText = (EditText) itemView
				.findViewById(R.id.add_explain_list_item_edit);
		imageView.setTag(index);
		if (!isTemplate) {
			deleteImg.setVisibility(View.VISIBLE);
		} else {
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View arg0, boolean isFocused) {
					if (isFocused) {
						deleteImg.setVisibility(View.VISIBLE);
					} else {
						deleteImg.setVisibility(View.GONE);
					}
				}
			});
		}
		deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) imageView.getTag();
				L.d(TAG, "删除说明事件deleteImg:" + index + "    剩余:"
						+ layout.getChildCount());
				if (layout.getChildCount() > index) {
					layout.removeViewAt(index);
				}
				if (itemDeleteClickListener != null) {
					// Here the listener runs before the path and text entries are removed, so it
					// still sees this row's data.
					itemDeleteClickListener.itemDeleteClick(v, index);
				}

				if (imgPathList.size() > index) {
					imgPathList.remove(index);
				}

				if (editStrMap.containsKey(index)) {
					editStrMap.remove(index);
				}
				resetIndex();
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemImgClickListener != null) {
					final int index = (Integer) imageView.getTag();
					itemImgClickListener.itemImgClickListener(imageView, index);
				}
			}
		});
		layout.post(new AddViewRunnable(itemView, null, imageView, path));
		index++;
	}

	/***
	 * 幫set索引
	 */
	private void resetIndex() {
		// Renumbers the tags 0 to n-1 in child order, so later delete and image clicks report each
		// row's current position.
		for (int i = 0; i < layout.getChildCount(); i++) {
			ImageView imageView = (ImageView) layout.getChildAt(i)
					.findViewById(R.id.add_explain_list_item_img_addImg);
			imageView.setTag(i);
		}
		// Moving focus to the layout takes it away from any text field; in template mode that
		// field's focus listener then hides its delete button.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.requestFocus();
		// The next appended row takes the position just past the last child.
		index = layout.getChildCount();
	}

	/***
	 * 图片点击事件
	 * 
	 * @param lisntener 图片点击事件
	 */
	public void setOnItemImgClickListener(OnItemImgClickListener lisntener) {
		this.itemImgClickListener = lisntener;
	}

	/***
	 * 删除点击事件
	 * 
	 * @param lisntener 删除点击事件
	 */
	public void setOnItemDeleteClickListener(OnItemDeleteClickListener lisntener) {
		this.itemDeleteClickListener = lisntener;
	}

	/**
	 * Appends a prepared row and fills its image: a bitmap is used if present, or else a non-blank
	 * path is loaded as given, without the remote base that addlist adds.
	 */
	class AddViewRunnable implements Runnable {
		Bitmap bitmap;
		View view;
		ImageView imageView;
		String imgPath;

		public AddViewRunnable(View v, Bitmap b, ImageView i) {
			this.view = v;
			this.bitmap = b;
			this.imageView = i;
		}

		public AddViewRunnable(View v, Bitmap b, ImageView i, String path) {
			this.view = v;
			this.bitmap = b;
			this.imageView = i;
			this.imgPath = path;
		}

		@Override
		public void run() {
			layout.addView(view);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				if (imgPath != null && !StringUtils.isBlank(imgPath)) {
					ImageLoader.getInstance().displayImage(imgPath, imageView,
							UilConfig.options_list);
				}
			}
		}

	}

	/**
	 * Receives the tapped image and the row's current position.
	 */
	public interface OnItemImgClickListener {
		public void itemImgClickListener(ImageView imageView, int index);
	}

	/**
	 * Receives the tapped delete button and the position the row had when it was removed.
	 */
	public interface OnItemDeleteClickListener {
		public void itemDeleteClick(View v, int index);
	}
}
