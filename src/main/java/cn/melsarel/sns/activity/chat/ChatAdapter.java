package cn.melsarel.sns.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.db.ChatItem;
import cn.melsarel.sns.util.time.TimeUtils;
import cn.melsarel.sns.view.input.FaceConversionUtil;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of a private chat, oldest first. A message is mine when its sender (relateionUserId) is
 * the adapter's userId: it is drawn on the right (chat_item_right), the other side's on the left
 * (chat_item_left). A time line is shown above a message that comes more than five minutes after
 * the one before it. Bubbles are at most 60% of the given screen width.
 */
public class ChatAdapter extends BaseAdapter {
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	private static final long TIME_GAP = 5 * 60 * 1000;

	private Context context;
	private List<ChatItem> list;
	private int width;
	private int userId;

	public ChatAdapter(Context context, List<ChatItem> list, int width, int userId) {
		this.context = context;
		this.list = new ArrayList<ChatItem>();
		if (list != null) {
			this.list.addAll(list);
		}
		this.width = width;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).relateionUserId == userId ? TYPE_RIGHT : TYPE_LEFT;
	}

	/**
	 * Time of the oldest message shown, or null when the list is empty (then the newest page is
	 * loaded).
	 */
	public Long getMinMsgSubmitTime() {
		if (list.size() == 0) {
			return null;
		}
		return list.get(0).addTime;
	}

	/**
	 * Adds an older page. The page may come in either order; messages already shown (same id)
	 * are not added twice, and the whole list stays ordered by time.
	 */
	public void setToTopList(List<ChatItem> msgs) {
		if (msgs == null || msgs.size() == 0) {
			return;
		}
		for (ChatItem item : msgs) {
			if (indexOf(item.id) < 0) {
				list.add(item);
			}
		}
		Collections.sort(list, new Comparator<ChatItem>() {
			@Override
			public int compare(ChatItem a, ChatItem b) {
				return a.addTime < b.addTime ? -1 : a.addTime == b.addTime ? 0 : 1;
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * Replaces the message with the same id, or appends a new one at the bottom.
	 */
	public void upDateMsg(ChatItem item) {
		int index = indexOf(item.id);
		if (index >= 0) {
			list.set(index, item);
		} else {
			list.add(item);
		}
		notifyDataSetChanged();
	}

	/** Drops the oldest message. */
	public void removeHeadMsg() {
		if (list.size() > 0) {
			list.remove(0);
			notifyDataSetChanged();
		}
	}

	/** Marks the message with this (local) id as not sent. */
	public void setErrorItem(int id) {
		int index = indexOf(id);
		if (index >= 0) {
			list.get(index).isError = true;
		}
	}

	private int indexOf(int id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatItem item = list.get(position);
		boolean isMy = getItemViewType(position) == TYPE_RIGHT;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					isMy ? R.layout.chat_item_right : R.layout.chat_item_left, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.head = (RemoteImageView) convertView.findViewById(R.id.icon);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.error = convertView.findViewById(R.id.chat_error);
			holder.content.setMaxWidth(width * 6 / 10);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0 || item.addTime - list.get(position - 1).addTime > TIME_GAP) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(TimeUtils.getChatTime(item.addTime));
		} else {
			holder.time.setVisibility(View.GONE);
		}

		holder.head.setDefaultImage(R.drawable.icon_people_min2);
		holder.head.setImage(Href.getHeadImg(item.relateionUserId), 1, true);

		holder.content.setText(FaceConversionUtil.getInstace().getExpressionString(context,
				item.msgContent == null ? "" : item.msgContent));

		if (holder.error != null) {
			holder.error.setVisibility(isMy && item.isError ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView time;
		RemoteImageView head;
		TextView content;
		View error;
	}
}
