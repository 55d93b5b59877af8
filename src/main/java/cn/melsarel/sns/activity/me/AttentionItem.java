/*
 * Fills one list item for a diary post from a DiaryData. setPostData must be called first, because
 * setValue, updateLikeStatu, updateotherStatu and initContentImg all read postData. setValue
 * renders the text through the expression converter, along with the author name, time and
 * visibility label. updateotherStatu fetches the button popup and shows the delete option only for
 * the signed-in user's own post. initContentImg turns the pics JSON array into image descriptors
 * and per-index captions before passing both to base-class layout methods.
 */
package cn.melsarel.sns.activity.me;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.attention.ActionShowDairyItemBtnPopu;
import cn.melsarel.sns.activity.attention.BaseItemForDairy;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.DiaryData;
import cn.melsarel.sns.entity.response.ImageUrlData;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 关注列表的item视图，用来准备每个item的视图展示，以及相关操作
 */
public class AttentionItem extends BaseItemForDairy {

	private final String TAG = "AttentionItem";

	public DiaryData postData;

	public AttentionItem(Context ctt) {
		super(ctt);
	}

	public void setPostData(DiaryData pd) {
		this.postData = pd;
		// Copies the post id and an avatar URL built from the author's userId into base-class
		// fields.
		this.id = pd.postId;// 日记id
		this.headImgUrl = Href.getHeadImg(pd.userId);
	}

	@Override
	public void setValue() {
		if (StringUtils.isBlank(postData.content)) {
			contentTV.setVisibility(View.GONE);
		} else {
			contentTV.setVisibility(View.VISIBLE);
			// The converter is created once per item and reused on later setValue calls.
			if (conversionUtil == null) {
				conversionUtil = FaceConversionUtil.getInstace().setFalgsPanBottom(1);
			}

			if (!StringUtils.isBlank(postData.content)) {
				CharSequence complextext = conversionUtil.getExpressionString(context, postData.content);
				contentTV.setText(complextext);
		 	}
		}
		// In debug mode the name line also shows userId and postId joined by hyphens, for example
		// nick-42-1001.
		if (Constant.debug) {
			((TextView) mContainer.findViewById(R.id.attention_name)).setText(postData.userNickname + "-" + postData.userId + "-" + postData.postId);
		} else {
			((TextView) mContainer.findViewById(R.id.attention_name)).setText(postData.userNickname);
		}
		((TextView) mContainer.findViewById(R.id.attention_time_tv)).setText(TimeUtils.getChatTime(postData.submitTime));
		// shareType 0, 1 and 2 map to private, friends-only and public labels. Any other value
		// leaves the label's existing text unchanged.
		switch (postData.shareType) {
		case 0:
			attentionStyleText.setText("[私密]");
			break;
		case 1:
			attentionStyleText.setText("[好友可见]");
			break;
		case 2:
			attentionStyleText.setText("[公开]");
			break;

		}

	}

	@Override
	public void updateLikeStatu() {
		if (postData.hasLike == 1) {
			actionShowDairyItemBtnPopu.setLikedState();
		} else {
			actionShowDairyItemBtnPopu.cancleLikedState();
		}
	}

	@Override
	public void updateotherStatu() {
		// Fetches the popup instance that updateLikeStatu also uses. The cast requires that the
		// item's context is an Activity.
		actionShowDairyItemBtnPopu = ActionShowDairyItemBtnPopu.getIntence((Activity) context);
		// getMy(false) may return null when no user is available, and in that case delete stays
		// hidden.
		if (SysApplication.getInstance().getMy(false) != null && SysApplication.getInstance().getMy(false).userId == postData.userId) {
			actionShowDairyItemBtnPopu.setDeleteView(true);
		} else {
			actionShowDairyItemBtnPopu.setDeleteView(false);
		}
		actionShowDairyItemBtnPopu.setCommentView(true);
		actionShowDairyItemBtnPopu.setShareView(true);
	}

	@Override
	public void initContentImg() {
		headImgIV.setTag(postData.userId);
		if (postData.pics != null && postData.pics.length() > 0) {
			imageLayoutViewGroup.setVisibility(View.VISIBLE);
			List<ImageUrlData> lt = new ArrayList<ImageUrlData>();
			Pics pics;
			ImageUrlData imageData;
			HashMap<Integer, String> map_img_intro = new HashMap<Integer, String>();
			JSONArray picsArray = postData.pics;
			if (picsArray != null && picsArray.length() > 0)
				for (int i = 0; i < picsArray.length(); i++) {
					try {
						pics = (Pics) JSONUtils.fromJsonToJava(picsArray.getJSONObject(i), Pics.class);
						imageData = new ImageUrlData();
						imageData.url = pics.picUrl;

						// A missing dimension falls back to the other side, then to 100. Width 0
						// with height 300 gives 300x300, and both 0 gives 100x100.
						if (pics.width > 0) {
							imageData.width = pics.width;
						} else {
							if (pics.height > 0) {
								imageData.width = pics.height;
							} else {
								imageData.width = 100;
							}
						}
						if (pics.height > 0) {
							imageData.height = pics.height;
						} else {
							if (pics.width > 0) {
								imageData.height = pics.width;
							} else {
								imageData.height = 100;
							}
						}
						// Captions are keyed by the JSON array index i. Null or blank info adds no
						// entry.
						if (pics.info != null) {
							if (!StringUtils.isBlank(pics.info)) {
								map_img_intro.put(i, pics.info);
							}
						}
						lt.add(imageData);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			setContentImageIntroInfo(map_img_intro);
			setContentImageLayout(lt);
		} else {
			// With no pictures, image views left from an earlier post are removed before the group
			// is hidden.
			imageLayoutViewGroup.removeAllViews();
			imageLayoutViewGroup.setVisibility(View.GONE);
		}

	}
}
