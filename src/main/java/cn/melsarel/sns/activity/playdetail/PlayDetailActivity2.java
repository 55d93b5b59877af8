/*
 * Shows a read-only detail view of a game-related diary passed in the launching intent. onCreate
 * reads postId, postUserId and a parcelable GameRelationDiary, builds the layout and header, then
 * loadData fills the avatar, name and text and, after a 100 ms delay, the pictures parsed from the
 * diary's JSON pics string. The comment, input, reference and toolbar sections of the layout are
 * hidden, so only author, text and pictures show. Tapping the avatar opens the author's user
 * center. The comment-input listeners restore drafts from commentMapCash under key -1.
 */
package cn.melsarel.sns.activity.playdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.action.ActionShowShareLayout;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.activity.me.UserCenterActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.DiaryData;
import cn.melsarel.sns.entity.response.GameRelationDiary;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.input.ActionFaceForDialog;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayDetailActivity2 extends BaseActivity {
	private static final String TAG = "PlayDetailActivity2";

	private EditText editText; // 评论
	private ActionFaceForDialog actionFace;
	/**
	 * Only used by the like result in onActivityResult, which sets hasLike to 1 when it is
	 * non-null.
	 */
	private DiaryData post;

	private TextView play_detail_nameTV;
	private TextView play_detail_contentTV;// 内容

	private RemoteImageView play_detail_headIV;

	/**
	 * Keyed by user id; after a like request returns, onActivityResult looks for the local user
	 * among its keys.
	 */
	private LinkedHashMap<Integer, String> likeMap;
	/**
	 * Draft comment text keyed by comment id; both input listeners look up key -1 after resetting
	 * cId.
	 */
	private HashMap<Integer, String> commentMapCash;
	private int postId = -1; // 当前的postId
	private int postUserId = -1;// 帖子的发布人ID
	/**
	 * Both input listeners reset this to -1 before looking up a saved draft.
	 */
	private int cId = -1;

	private ActionShowShareLayout shareDialog;

	private Context context;
	GameRelationDiary gameRelationDiary;

	private SysApplication mSysAppLication = SysApplication.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// With a bundle but no key, getInt gives 0; with no bundle, both ids keep -1. Either way
		// the postId check below fires.
		Bundle bl = getIntent().getExtras();
		if (bl != null) {
			this.postId = getIntent().getExtras().getInt("postId");
			this.postUserId = getIntent().getExtras().getInt("postUserId");
			gameRelationDiary = getIntent().getExtras().getParcelable(
					"gameRelationDiary");
		}

		// Only shows a tip; the screen is still built and loaded.
		if (this.postId <= 0) {
			showTip("postId找不到！");
		}

		// requestWindowFeature must come before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.play_detail);

		// initView has to run before loadData, which writes into the views found here.
		initView();
		new ActionInitHeadMenu(this, "玩成作品")
				.setMentuLeft("", R.drawable.select_title_drawable_left,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PlayDetailActivity2.this.overridePendingTransition(
										R.anim.share_dialog_out, R.anim.empty);
								PlayDetailActivity2.this.finish();
							}
						}).setMentuRightNone();
		loadData();
		findViewById(R.id.play_detail_commentLayout).setVisibility(View.GONE);
		findViewById(R.id.showInputBtn2).setVisibility(View.GONE);
		findViewById(R.id.play_detail_refer_layout).setVisibility(View.GONE);
		findViewById(R.id.play_detail_toolbtn).setVisibility(View.GONE);
		findViewById(R.id.commentWrapLayout).setVisibility(View.GONE);
	}

	private void initView() {
		play_detail_nameTV = (TextView) this
				.findViewById(R.id.play_detail_nameTV);
		play_detail_contentTV = (TextView) this
				.findViewById(R.id.play_detail_contentTV);

		play_detail_headIV = (RemoteImageView) this
				.findViewById(R.id.play_detail_headIV);

		play_detail_headIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to the post's author when no valid id came in the extras; stays -1 if
				// gameRelationDiary is also null.
				if (postUserId <= 0)
					postUserId = gameRelationDiary == null ? -1 : gameRelationDiary.userId;

				Intent it = new Intent();
				it.putExtra("userId", postUserId);
				it.setClass(context, UserCenterActivity.class);
				context.startActivity(it);
			}
		});
	}

	/**
	 * 点击显示发布评论的输入框，未登录时提示登录
	 */
	View.OnClickListener showInputListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null getMy(false) counts as logged out, so the login tip is shown instead of the
			// input.
			if (mSysAppLication.getMy(false) == null) {// 需要登录
				getActionCommon().showLoginTip(
						getResources()
								.getString(R.string.login_show_tip_comment));
			} else {
				actionFace.showCommentEdit2();
				cId = -1;
				editText.setHint("");
				// A saved draft goes through FaceConversionUtil so its emoticon codes render as
				// images, and the cursor is moved to the end.
				if (commentMapCash.containsKey(cId)) {
					editText.setText(FaceConversionUtil.getInstace()
							.setFalgsPanBottom(0)
							.getExpressionString(
									PlayDetailActivity2.this,
									commentMapCash.get(cId)));
					CharSequence text = editText.getText();
					editText.setSelection(text.length());
				} else {
					editText.setText("");
				}
			}
		}
	};

	/**
	 * 底部 长按
	 */
	View.OnLongClickListener showInputListenerLong = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Same as the tap listener, but does nothing when logged out and does not move the
			// cursor; returning true consumes the long press so no click follows.
			if (mSysAppLication.getMy(false) != null) {
				actionFace.showCommentEdit2();
				cId = -1;
				editText.setHint("");
				if (commentMapCash.containsKey(cId)) {
					editText.setText(FaceConversionUtil.getInstace()
							.setFalgsPanBottom(0)
							.getExpressionString(
									PlayDetailActivity2.this,
									commentMapCash.get(cId)));
				} else {
					editText.setText("");
				}
			}
			return true;
		}
	};

	/**
	 * Fills the image container only while it is empty, so repeated calls never add duplicates.
	 * Each picture gets a RemoteImageView at the container's measured width; a picture with a
	 * caption is wrapped in a RelativeLayout with the caption bar pinned to its bottom. The width
	 * comes from getMeasuredWidth, which is 0 before the first layout pass, and a 0 would give
	 * pictures of known size a height of 0.
	 */
	public void addContentImageToLayout(JSONArray array) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.play_detail_imgsLatyout);
		if (layout.getChildCount() == 0) {
			layout.removeAllViews();
			if (array == null || array.length() <= 0)
				return;
			ArrayList<Pics> picsList = DiaryData.getPics(array);
			int width = layout.getMeasuredWidth();

			if (picsList == null || picsList.size() <= 0)
				return;

			for (int m = 0; m < picsList.size(); m++) {
				Pics pics = picsList.get(m);
				RemoteImageView riv = new RemoteImageView(this, width);

				RelativeLayout layout2 = null;

				if (pics.info != null && !StringUtils.isBlank(pics.info)) {
					layout2 = new RelativeLayout(this);
					layout2.addView(riv);
					TextView textView = new TextView(this);
					textView.setText(pics.info);
					textView.setTextColor(Color.WHITE);
					textView.setPadding(30, 5, 30, 5);
					textView.setBackgroundColor(getResources().getColor(
							R.color.introtextColor));
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							width,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layout2.addView(textView, layoutParams);
					layout.addView(layout2);
				} else {
					layout.addView(riv);
				}

				// Keeps the picture's aspect ratio at the container width: 1080 wide with an
				// 800×600 picture gives 1080*600/800 = 810. Multiplying before dividing keeps
				// integer precision.
				if (pics.width > 0 && pics.height > 0) {
					ViewGroup.LayoutParams lp = riv.getLayoutParams();
					lp.width = width;
					lp.height = width * pics.height / pics.width;
					// A cached 200-size version from fileHelper is shown when present, before
					// setImage is given the full image URL; a read error is only printed.
					String url = (pics.picUrl == null) ? null : Href
							.getImg200(pics.picUrl);
					try {
						Bitmap bm = SysApplication.fileHelper
								.getBitmap(url);
						if (bm != null)
							riv.setImageBitmap(bm);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				riv.setBackgroundColor(Constant.getColors());
				riv.setImage(Href.getImg(pics.picUrl));
				// Each picture after the first gets a 24 px top margin on the view sitting
				// directly in the container: the wrapper when captioned, otherwise the image.
				if (m > 0) {
					ViewGroup.MarginLayoutParams mlp;
					if (layout2 == null) {
						mlp = (ViewGroup.MarginLayoutParams) riv.getLayoutParams();
					} else {
						mlp = (ViewGroup.MarginLayoutParams) layout2.getLayoutParams();
					}
					mlp.topMargin = 24;
				}
			}
		}
	}
	/**
	 * Same once-only guard, but fed with plain URLs. Only the first image is sized in advance from
	 * the diary's picWidth and picHeight; every image is resized by loadingListener when its
	 * bitmap arrives. The container width is saved in ImageWidth for that listener.
	 */
	public void addContentImageToLayout(String[] src) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.play_detail_imgsLatyout);
		if (layout.getChildCount() == 0) {
			layout.removeAllViews();

			ImageWidth = layout.getMeasuredWidth();
			for (int m = 0; m < src.length; m++) {
				RemoteImageView riv = new RemoteImageView(this, ImageWidth);
				layout.addView(riv);

				if (m == 0) {
					if (gameRelationDiary != null) {
						if (gameRelationDiary.picWidth > 0) {
							ViewGroup.LayoutParams lp = riv.getLayoutParams();
							lp.width = ImageWidth;
							lp.height = ImageWidth * gameRelationDiary.picHeight
									/ gameRelationDiary.picWidth;
						}
					}
				}
				riv.setBackgroundColor(Constant.getColors());
				// Blank URLs get an empty colored view with no load.
				if (StringUtils.isNoBlank(src[m])) {
					ImageLoader.getInstance()
							.displayImage(Href.getImg(src[m]), riv,
									UilConfig.optionsForNormalImg,loadingListener);
				}

				if (m > 0) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) riv
							.getLayoutParams();
					mlp.topMargin = 12;
				}
			}
		}
	}
	public SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imgUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Resizes the view to the bitmap's ratio at ImageWidth: a 400×300 bitmap with
			// ImageWidth 1080 gives height 810. The view is cast to RemoteImageView, so this
			// listener fits only views from addContentImageToLayout(String[]).
			if (loadedImage != null) {

				RemoteImageView rv = (RemoteImageView) view;
				rv.isLoadBitmapToImageView = true;
				ViewGroup.LayoutParams rvLP = rv.getLayoutParams();
				rvLP.width = ImageWidth;
				rvLP.height = ImageWidth * loadedImage.getHeight()
						/ loadedImage.getWidth();
			}
		}
	};
	int	scrollLength=0;	
	/**
	 * Set by the String[] overload and read by loadingListener, so it has to be set before any
	 * load completes.
	 */
	int ImageWidth;

	/**
	 * Reads gameRelationDiary with no null check, so the extras must carry it. The Handler is
	 * created on the main thread, so the delayed picture work also runs there, 100 ms later, once
	 * the container has likely been measured; a malformed pics string is only printed and no
	 * pictures are added.
	 */
	public void loadData() {
		ImageLoader.getInstance().displayImage(
				Href.getHeadImg(gameRelationDiary.userId),
				play_detail_headIV, UilConfig.optionsForHeadImg);
			
		play_detail_nameTV.setText(gameRelationDiary.nickName);

		if (!StringUtils.isBlank(gameRelationDiary.text)) {
			play_detail_contentTV.setText(FaceConversionUtil.getInstace()
					.setFalgsPanBottom(1)
					.getExpressionString(context, gameRelationDiary.text));
		} else {
			// A blank text hides the content view instead of leaving an empty line.
			play_detail_contentTV.setVisibility(View.GONE);
		}
		if (StringUtils.isNoBlank(gameRelationDiary.pics)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						JSONArray json = new JSONArray(
								gameRelationDiary.pics);
						addContentImageToLayout(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 100);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1020:// 喜欢返回
			// When the local user is in likeMap, the post is marked
			// liked and the method returns before the share forwarding below.
			if (resultCode == RESULT_OK) {
				if (likeMap != null) {

					// getMy(false) is dereferenced directly, so this branch expects a logged-in
					// user.
					int userId = mSysAppLication.getMy(false).userId;// 本地用户
					for (Map.Entry<Integer, String> entry : likeMap.entrySet()) {
						if (userId == entry.getKey()) {
							if (post != null) {
								post.hasLike = 1;
							}
							return;
						}
					}
				}
			}
			break;
		}

		// Every other result, and a like result that does not find the local user, is forwarded to
		// the share dialog's weibo object when both exist.
		if (shareDialog != null && shareDialog.weibo != null) {
			shareDialog.weibo.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the stats SDK can time the visit to this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
