/*
 * Holds the data and views for one cell of a play list. setDiaryData copies a GameTutorialsData
 * record into fields, init inflates or reuses the cell layout and looks up its views, setImgSize
 * sizes them, and setValue fills them in. setValue reads both data and the views, so setDiaryData
 * and init must run before it. Taps on the head image and the like area go to listeners set by the
 * owner, which receive this item. Public counters and flags such as tryDownCount, tryDownTime and
 * isLoadBitmapToImageView let a caller track download attempts and whether the cover has been
 * shown.
 */
package cn.melsarel.sns.activity.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.imageview.MyImageView;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PlayItem {

	final String TAG = "PlayItem";

	/**
	 * Self reference, so the anonymous click listeners in init can hand this item to the
	 * callbacks.
	 */
	private PlayItem item;

	/**
	 * 游记唯一ID
	 */
	public int id;
	public RemoteImageView headImg;
	public LinearLayout likeLinearLayout;
	public ImageView poster_img_like;
	public LinearLayout poster_linear_click_entry;
	public MyImageView imageView;

	public GameTutorialsData data;
	public int talentId;
	public String url;
	public Rect rect;

	/**
	 * 宽
	 */
	public int imgW;
	/**
	 * 高
	 */
	public int imgH;

	/**
	 * Cover size as given by the data, used as the aspect ratio in setImgSize; imgW and imgH hold
	 * the displayed size instead.
	 */
	public int imgWidth;
	public int imgHeight;

	SpannableString spannableString;
	/**
	 * 照片描述
	 */
	public String content;

	/**
	 * 用户名称
	 */
	public String name;
	/**
	 * 上传者ID
	 */
	public int postUserId;

	/**
	 * Root view of the cell; setValue sets its id to the record id and its tag to indexForList.
	 */
	public View mContainer;

	private TextView contentTextView;
	public TextView likeTextView;
	/**
	 * 照片上下框
	 */
	private ImageView images_border_radius;
	/**
	 * 上面content 和 下面喜欢图标和次数的父容器
	 */
	private LinearLayout footerLinearLayout;
	Context activity;
	/**
	 * 用于在list中确定position
	 */
	public int indexForList;
	/**
	 * 图片是否加载到ViewGroup了
	 */
	public boolean isLoadPosterViewToViewGroup = false;
	/**
	 * 图片是否加载到ImageView上了
	 */
	public boolean isLoadBitmapToImageView = false;
	/**
	 * 尝试下载计数
	 */
	public int tryDownCount = 0;
	/**
	 * 尝试下载时间
	 */
	public Long tryDownTime = 0l;
	/**
	 * 尝试下载时间区间，用以和tryDownTime做减法
	 */
	public final int tryDownTimeRange = 3 * 1000;

	/**
	 * The context is used to inflate the layout and to build the expression text of the title.
	 */
	public PlayItem(Context activity) {
		this.activity = activity;
		item = this;
	}

	/**
	 * Three or more attempts count as exceeded; the caller increments tryDownCount.
	 */
	public boolean isExceedTryDownCount() {
		return tryDownCount >= 3;
	}

	/**
	 * True once more than 3000 ms have passed since tryDownTime; while tryDownTime is still 0 it
	 * is true at once, e.g. now = 10000 gives 10000 - 0 > 3000.
	 */
	public boolean isExceedDownTimeRange() {
		return System.currentTimeMillis() - tryDownTime > tryDownTimeRange;
	}

	public String getImgFileName() {
		if (url == null)
			return null;
		// Keeps the leading slash: a url ending in /img/a.jpg yields /a.jpg; a null url gives
		// null.
		return url.substring(url.lastIndexOf('/'), url.length());
	};

	/**
	 * A non-null v is a recycled cell and is reused as is; otherwise the play_item layout is
	 * inflated with no parent. The listeners read the callback fields at tap time, so the
	 * callbacks can be set before or after init.
	 */
	protected void init(View v) {
		if (v == null) {
			mContainer = LayoutInflater.from(activity).inflate(R.layout.play_item, null); // 加载页面布局
		} else {
			mContainer = v;
		}
		imageView = (MyImageView) mContainer.findViewById(R.id.img);

		likeLinearLayout = (LinearLayout) mContainer.findViewById(R.id.poster_linear_like);
		poster_linear_click_entry = (LinearLayout) mContainer.findViewById(R.id.poster_linear_click_entry);
		poster_img_like = (ImageView) mContainer.findViewById(R.id.poster_img_like);
		images_border_radius = (ImageView) mContainer.findViewById(R.id.images_border_radius);
		headImg = (RemoteImageView) mContainer.findViewById(R.id.playlist_item_img_head);
		headImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		contentTextView = (TextView) mContainer.findViewById(R.id.content);
		likeTextView = (TextView) mContainer.findViewById(R.id.like);
		footerLinearLayout = (LinearLayout) mContainer.findViewById(R.id.footerLaytout);
		imageView.setVisibility(View.VISIBLE);
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemHeadImgClickListener != null) {
					onItemHeadImgClickListener.itemHeadImgClick(item);
				}
			}
		});
		likeLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.likeItemClick(item);
				}
			}
		});
	}

	/**
	 * Scales the image height to the new width while keeping the cover's aspect ratio: a 400x600
	 * cover at width 200 gives 600*200/400 = 300, with integer division truncating. The border
	 * view gets the passed height instead. This relies on the cover size set by setDiaryData. When
	 * either size is not positive, only the text and footer widths change.
	 */
	public void setImgSize(int imgWidth, int imgHeight) {
		if (imgWidth > 0 && imgHeight > 0) {
			ViewGroup.MarginLayoutParams imageViewP = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
			imageViewP.width = imgWidth;
			imageViewP.height = (this.imgHeight * imgWidth) / this.imgWidth;
			this.imgH = imgHeight;
			this.imgW = imgWidth;
			ViewGroup.MarginLayoutParams images_border_radiusP = (ViewGroup.MarginLayoutParams) images_border_radius
					.getLayoutParams();
			images_border_radiusP.width = imgWidth;
			images_border_radiusP.height = imgHeight;
		}

		ViewGroup.MarginLayoutParams contentTestViewP = (ViewGroup.MarginLayoutParams) contentTextView.getLayoutParams();
		contentTestViewP.width = imgWidth;

		ViewGroup.MarginLayoutParams footerLinearLayoutP = (ViewGroup.MarginLayoutParams) footerLinearLayout
				.getLayoutParams();
		footerLinearLayoutP.width = imgWidth;
	}

	public void setValue() {
		// Shows the expression-converted title when content is not blank; otherwise the text view
		// is hidden.
		if (!StringUtils.isBlank(content))
			contentTextView.setText(spannableString);
		else
			contentTextView.setVisibility(View.GONE);
		TextView name = (TextView) mContainer.findViewById(R.id.name);
		name.setText(this.name);
		likeTextView.setText(String.valueOf(data.favoriteNum));
		// The head image falls back to the default people icon for an empty uri and on failure.
		ImageLoader.getInstance().displayImage(Href.getImg(data.talentHeadImage), headImg,
				UilConfig.builerForHeadImg.showImageForEmptyUri(R.drawable.icon_people_min1)
						.showImageOnFail(R.drawable.icon_people_min1).build(), UilConfig.loadingListener);
		headImg.setTag(data.talentId);

		// 已收藏
		if (data.hasLike == 1) {
			poster_img_like.setImageResource(R.drawable.collect);
		}
		mContainer.setId(data.id);
		mContainer.setTag(indexForList);
	}

	public void setContent(String content) {
		contentTextView.setText(content);
	}

	/**
	 * Null input is ignored. The title goes through FaceConversionUtil so expression codes become
	 * images, and content keeps that spannable's plain text. In debug mode, the record's
	 * _dataIndex is appended to the name after a hyphen.
	 */
	public void setDiaryData(GameTutorialsData data) {
		if (data != null) {
			L.d(TAG, "达人ID:" + data.talentId + "=>" + Href.getImg(data.talentHeadImage));
			this.id = data.id;
			this.talentId = data.talentId;
			this.url = Href.getImg(data.coverImage);
			if (data.title != null) {
				spannableString = FaceConversionUtil.getInstace().setFalgsPanBottom(1)
						.getExpressionString(activity, data.title);
				content = spannableString.toString();
			} else
				this.content = data.title;

			if (Constant.debug)
				this.name = data.talentNickName + "-" + data._dataIndex;
			else
				this.name = data.talentNickName;
			// These feed the aspect ratio used by setImgSize.
			this.imgHeight = data.converImageHeight;
			this.imgWidth = data.coverImageWidth;
			this.data = data;
		}
	}

	LikeItemClickListener clickListener;

	public interface LikeItemClickListener {
		void likeItemClick(PlayItem item);
	}

	public void setLikeClick(LikeItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Records only whether the cover bitmap reached the view; every failure type ends by clearing
	 * the flag in the same way.
	 */
	public SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			switch (failReason.getType()) {
			case IO_ERROR:
				break;
			case DECODING_ERROR:
				break;
			case NETWORK_DENIED:
				break;
			case OUT_OF_MEMORY:
				break;
			case UNKNOWN:
				break;
			}
			isLoadBitmapToImageView = false;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			isLoadBitmapToImageView = true;
		}
	};

	public interface OnItemHeadImgClickListener {
		void itemHeadImgClick(PlayItem item);
	}

	OnItemHeadImgClickListener onItemHeadImgClickListener;

	public void setOnItemHeadImgClickListener(OnItemHeadImgClickListener onItemHeadImgClickListener) {
		this.onItemHeadImgClickListener = onItemHeadImgClickListener;
	}

}
