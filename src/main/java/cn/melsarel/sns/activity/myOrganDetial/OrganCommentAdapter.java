/*
 * Binds organization comments to list rows, showing the commenter's name, the comment text with
 * expressions converted, a formatted chat time and a head image loaded by user id. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package cn.melsarel.sns.activity.myOrganDetial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.response.OrganizeCommentData;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrganCommentAdapter extends BaseAdapter {

	private ArrayList<OrganizeCommentData> commentDataList;

	private Context context;

	public OrganCommentAdapter(Context context,
			ArrayList<OrganizeCommentData> commentDataList) {
		this.context = context;
		// The caller's list is kept by reference, so changes made to it show up on the next
		// refresh.
		this.commentDataList = commentDataList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a position.
		return commentDataList != null ? commentDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// A row is inflated and its four views are looked up only when there is no view to
			// recycle; a recycled view gets its holder back from the tag.
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_game_comment_item, null);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.dialog_game_comment_item_name);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.dialog_game_comment_item_content);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.dialog_game_comment_item_time);

			holder.headImg = (ImageView) convertView
					.findViewById(R.id.dialog_game_comment_item_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrganizeCommentData commentData = commentDataList.get(position);
		// The text goes through FaceConversionUtil, which turns expression codes in the content
		// into the spannable shown, with setFalgsPanBottom(1) applied first.
		holder.contentTv.setText(FaceConversionUtil.getInstace()
				.setFalgsPanBottom(1)
				.getExpressionString(context, commentData.content));
		holder.timeTv.setText(TimeUtils.getChatTime(commentData.submitTime));

		holder.nameTv.setText(commentData.nickName);
		// The head image URL comes from the user id rather than the comment, and ImageLoader loads
		// it into the holder's view with the shared head-image options.
		ImageLoader.getInstance().displayImage(
				Href.getHeadImg(commentData.userId), holder.headImg,
				UilConfig.optionsForHeadImg);

		return convertView;
	}

	class ViewHolder {
		public TextView nameTv, contentTv, timeTv;
		public ImageView headImg;
	}
}
