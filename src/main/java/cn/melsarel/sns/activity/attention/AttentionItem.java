/*
 * Fills one friend-feed entry of a diary list from a TheFriendDynamicData record and configures
 * the shared action popup for it. setPostData stores the record, its feedId and a head-image URL.
 * setValue fills the text, author, time and visibility label, and initContentImg parses the pics
 * JSON and hands images to the layout. Event types 3 to 6 show a fixed label plus one thumbnail,
 * with comment and share hidden and images not clickable, while other types show the content text
 * and a grid of images.
 */
package cn.melsarel.sns.activity.attention;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.ImageUrlData;
import cn.melsarel.sns.entity.response.Pics;
import cn.melsarel.sns.entity.response.TheFriendDynamicData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttentionItem extends BaseItemForDairy {

	private final String TAG = "AttentionItem";

	public TheFriendDynamicData postData;

	public AttentionItem(Context ctt) {
		super(ctt);
	}

	public void setPostData(TheFriendDynamicData pd) {
		this.postData = pd;
		this.id = pd.feedId;
		// Both branches give friendUserId's head image, because the else branch runs only when
		// userId equals friendUserId.
		if (pd.userId != pd.friendUserId) {
			headImgUrl = Href.getHeadImg(pd.friendUserId);
		} else {
			headImgUrl = Href.getHeadImg(pd.userId);
		}
	}

	@Override
	public void setValue() {
		if (postData == null) {
			L.e(TAG, "数据为空");
			return;
		}

		// 内容
		if (StringUtils.isBlank(postData.content)) {
			contentTV.setVisibility(View.GONE);
		} else {
			contentTV.setVisibility(View.VISIBLE);
			
			// The converter is created the first time non-blank content is bound and is reused by
			// later setValue calls on this item.
			if (conversionUtil == null) {
				conversionUtil = FaceConversionUtil.getInstace().setFalgsPanBottom(0);
			}
			// Types 3 to 6 put a fixed 14sp gray prefix in contentTV and the content itself in
			// otherTypeTitle. Other types show the content in contentTV at 15sp dark, which also
			// resets size and color left over from a previous binding.
			switch (postData.eventType) {
			case 3:
				contentTV.setText("评论了亲子游戏：");
				contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				contentTV.setTextColor(context.getResources().getColor(R.color.gray2));
				otherTypeTitle.setText(conversionUtil.getExpressionString(context, postData.content));
				
				break;
			case 4:
				contentTV.setText("喜欢亲子游戏:");
				contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				contentTV.setTextColor(context.getResources().getColor(R.color.gray2));
				otherTypeTitle.setText(conversionUtil.getExpressionString(context, postData.content));
				break;
			case 5:
				contentTV.setText("喜欢玩具:");
				contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				contentTV.setTextColor(context.getResources().getColor(R.color.gray2));
				otherTypeTitle.setText(conversionUtil.getExpressionString(context, postData.content));
				break;
			case 6:
				contentTV.setText("组织了小伙伴一起玩的活动：");
				contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				contentTV.setTextColor(context.getResources().getColor(R.color.gray2));
				otherTypeTitle.setText(conversionUtil.getExpressionString(context, postData.content));
				break;
			default:
				contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				contentTV.setTextColor(context.getResources().getColor(R.color.la_text_dark));
				contentTV.setText(conversionUtil.getExpressionString(context, postData.content));
			}
		}

		// 发表日记人
		if (Constant.debug) {
			((TextView) mContainer.findViewById(R.id.attention_name))
					.setText(postData.friendNick + "-" + postData.friendUserId
							+ "-" + id);
		} else {
			((TextView) mContainer.findViewById(R.id.attention_name))
					.setText(postData.friendNick);
		}

		// 发表时间
		((TextView) mContainer.findViewById(R.id.attention_time_tv))
				.setText(TimeUtils.getChatTime(postData.addTimeline));

		// 权限开放
		switch (postData.shareType) {
		// Only shareType 0, 1 and 2 get a label. Any other value leaves whatever text the view
		// held before.
		case 0:
			attentionStyleText.setText("[秘密]");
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

		// Only hasLike == 1 counts as liked. Every other value, including 0 or a missing flag,
		// shows the not-liked label.
		if (postData.hasLike == 1) {
			actionShowDairyItemBtnPopu.setLikedState();
		} else {
			actionShowDairyItemBtnPopu.cancleLikedState();
		}

	}

	@Override
	public void updateotherStatu() {
		L.d(TAG, "日记状态-updateotherStatu------------");
		// The popup is shared between items, so every button's visibility is set explicitly here
		// rather than relying on what a previous item left.
		switch (postData.eventType) {
		case 3:
		case 4:
		case 5:
		case 6:
			actionShowDairyItemBtnPopu.setCommentView(false);
			actionShowDairyItemBtnPopu.setShareView(false);
			break;
		default:
			actionShowDairyItemBtnPopu.setCommentView(true);
			actionShowDairyItemBtnPopu.setShareView(true);
			// 默认
			break;
		}

		L.d(TAG,"对比：" + SysApplication.getInstance().getMyUserId() + "," + postData.friendUserId + "," + postData.userId);
		// Delete is shown only when all three hold: eventType is 1, a user is signed in, and that
		// user's id equals friendUserId. getMy is checked before the id comparison.
		if (!(postData.eventType == 1
				&& SysApplication.getInstance().getMy(false) != null && SysApplication
				.getInstance().getMyUserId() == (postData.friendUserId))) {
			actionShowDairyItemBtnPopu.setDeleteView(false);
		} else {
			actionShowDairyItemBtnPopu.setDeleteView(true);
		}

	}

	@Override
	public void initContentImg() {
		headImgIV.setTag(postData.friendUserId);
		if (!StringUtils.isBlank(postData.pics)) {

			List<ImageUrlData> lt = new ArrayList<ImageUrlData>();
			HashMap<Integer, String> map_img_intro = new HashMap<Integer, String>();

			// A malformed pics string leaves picsArray null. Both layouts are then skipped, but
			// the empty list and map are still passed on below.
			JSONArray picsArray = null;
			try {
				picsArray = new JSONArray(postData.pics);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (picsArray != null && picsArray.length() > 0) {

				switch (postData.eventType) {
				case 3:
				case 4:
				case 5:
				case 6:
					otherTypeLinear.setVisibility(View.VISIBLE);
					imageLayoutViewGroup.setVisibility(View.GONE);
					// Only the first picture is used for types 3 to 6. If it fails to parse, the
					// error is logged and the thumbnail keeps whatever image it held.
					try {
						Pics pics = (Pics) JSONUtils.fromJsonToJava(
								picsArray.getJSONObject(0), Pics.class);
						if (pics != null) {
							ImageLoader.getInstance().displayImage(
									Href.getImg(pics.picUrl), otherTypeImg,
									UilConfig.options_listView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				default:
					otherTypeLinear.setVisibility(View.GONE);
					imageLayoutViewGroup.setVisibility(View.VISIBLE);
					setImgs(lt, map_img_intro, picsArray);
					break;
				}

			}
			// For types 3 to 6 this is also reached, with an empty list and map, so the image
			// layout receives an empty list.
			setContentImageIntroInfo(map_img_intro);
			setContentImageLayout(lt);
		} else {
			// removeAllViews clears images left from a previous binding when this item's views are
			// reused.
			imageLayoutViewGroup.removeAllViews();
			imageLayoutViewGroup.setVisibility(View.GONE);
			otherTypeLinear.setVisibility(View.GONE);
		}
	}

	private void setImgs(List<ImageUrlData> lt,
			HashMap<Integer, String> map_img_intro, JSONArray picsArray) {
		// A failing entry is skipped, so keys in map_img_intro follow indexes in the JSON array
		// and can drift from positions in lt. A missing size falls back to the other side, then to
		// 100. For example, width 0 and height 80 give 80x80, and both 0 give 100x100.
		for (int i = 0; i < picsArray.length(); i++) {
			try {
				Pics pics = (Pics) JSONUtils.fromJsonToJava(
						picsArray.getJSONObject(i), Pics.class);
				ImageUrlData imageData = new ImageUrlData();
				imageData.url = pics.picUrl;
				if (pics.width <= 0) {
					if (pics.height > 0) {
						imageData.width = pics.height;
					} else {
						imageData.width = 100;
					}
				} else {
					imageData.width = pics.width;
				}

				if (pics.height <= 0) {
					if (pics.width > 0) {
						imageData.height = pics.width;
					} else {
						imageData.height = 100;
					}
				} else {
					imageData.height = pics.height;
				}

				if (pics.info != null && !StringUtils.isBlank(pics.info)) {
					map_img_intro.put(i, pics.info);
				}

				lt.add(imageData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setContentImageLayout(List<ImageUrlData> imageUrlDatas) {
		// Types 3 to 6 disable taps on the image layout. A null postData leaves the clickable
		// setting as it was, and the list is laid out either way.
		if (postData != null) {
			switch (postData.eventType) {
			case 3:
			case 4:
			case 5:
			case 6:
				imageLayoutViewGroup.setIsOnclickAble(false);
				break;
			default:
				imageLayoutViewGroup.setIsOnclickAble(true);
				break;
			}

		}
		imageLayoutViewGroup.loadAndAllotLayout(imageUrlDatas);
	}

}
