/*
 * Binds a list of participant records to rows that show an avatar and a name. When the logged-in
 * user's id equals the creator id, every other participant's row also shows phone text, a phone
 * icon, a chat icon and a separator. The creator check runs once in the constructor and is stored
 * in isShowAll, which getView reads to choose between the two row forms. Taps on the avatar, the
 * phone text and the chat icon are passed, with the row's record, to the single listener given to
 * setOnItemClick. Rows are recycled through a Holder kept in each view's tag.
 */
package cn.melsarel.sns.activity.organizeDetial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.vo.ParticipatorsData;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ParticipatorListAdapter extends BaseAdapter {

	/**
	 * Read when a click happens, not when the row is bound, so a listener set after rows are shown
	 * still gets later clicks; while it is null, taps do nothing.
	 */
	private onItemClickListener clickListener;
	public interface onItemClickListener {

		void onItemImgClick(ParticipatorsData item, View view);

		void onItemPhoneClick(ParticipatorsData item);

		void onItemChatClick(ParticipatorsData item);
	}

	private Context context;
	private List<ParticipatorsData> participatorslist;
	/**
	 * Compared with each record's userId to find the creator's row; -1 is only the field default
	 * and the constructor always overwrites it.
	 */
	private int createrUserId = -1;
	/**
	 * Decided once in the constructor and never changed, so a login change needs a new adapter to
	 * take effect.
	 */
	private boolean isShowAll = false;
	public ParticipatorListAdapter(Context c,
			List<ParticipatorsData> participatorsList, int createrUserId) {
		this.participatorslist = participatorsList;
		this.createrUserId = createrUserId;
		this.context = c;
		// A null result from getMy(false) skips the id comparison, so isShowAll stays false.
		if (SysApplication.getInstance().getMy(false) != null) {
			if (SysApplication.getInstance().getMyUserId() == createrUserId) {
				this.isShowAll = true;
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is ever requested for it.
		return participatorslist != null ? participatorslist.size() : 0;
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
		Holder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.participator_list_item,
							null);
			holder = new Holder();
			holder.imageView = (RemoteImageView) convertView.findViewById(R.id.participator_list_item_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.participator_list_item_text_name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.participator_list_item_text_phone);
			holder.phoneImg = (ImageView) convertView.findViewById(R.id.participator_list_item_img_phone);
			holder.chatImg = (ImageView) convertView.findViewById(R.id.participator_list_item_img_chat);
			holder.view = convertView.findViewById(R.id.participator_list_item_view_separate);
			// These controls are made visible when a row is inflated and again when it is bound,
			// only for the creator's view. The creator's own row hides them again below.
			if (this.isShowAll) {
				holder.phoneText.setVisibility(View.VISIBLE);
				holder.phoneImg.setVisibility(View.VISIBLE);
				holder.chatImg.setVisibility(View.VISIBLE);
				holder.view.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Each bind attaches new listeners that capture this position's record, replacing those
		// left from the view's earlier use.
		final ParticipatorsData participatorsData = this.participatorslist.get(position);
		holder.imageView.setTag(this.participatorslist.get(position));
		final View view = holder.imageView;
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(ParticipatorListAdapter.this.clickListener != null){
					ParticipatorListAdapter.this.clickListener.onItemImgClick(participatorsData, view);
				}
			}
		});
		if (this.isShowAll) {
			// In creator mode the creator's own row shows only the name, and every other row gets
			// the contact controls and their handlers.
			if (this.participatorslist.get(position).userId == this.createrUserId) {
				holder.nameText.setText(this.participatorslist.get(position).name);
				holder.chatImg.setVisibility(View.GONE);
				holder.phoneText.setVisibility(View.GONE);
				holder.phoneImg.setVisibility(View.GONE);
				holder.view.setVisibility(View.GONE);
			} else {
				holder.nameText.setText(this.participatorslist.get(position).name);
				holder.phoneText.setVisibility(View.VISIBLE);
				holder.phoneImg.setVisibility(View.VISIBLE);
				holder.chatImg.setVisibility(View.VISIBLE);
				holder.view.setVisibility(View.VISIBLE);
				// Concatenating with an empty string turns phone into text before it is set.
				holder.phoneText.setText(this.participatorslist.get(position).phone + "");
				holder.phoneText.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ParticipatorListAdapter.this.clickListener != null){
							ParticipatorListAdapter.this.clickListener.onItemPhoneClick(participatorsData);
						}
					}
				});
				holder.chatImg.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ParticipatorListAdapter.this.clickListener != null){
							ParticipatorListAdapter.this.clickListener.onItemChatClick(participatorsData);
						}
					}
				});
			}
		} else {
			// Outside creator mode the organizer's row is marked by adding that suffix to the
			// name.
			if (this.participatorslist.get(position).userId == this.createrUserId) {
				holder.nameText.setText(this.participatorslist.get(position).name + "(组织者)");
			} else {
				holder.nameText.setText(this.participatorslist.get(position).name);
			}
		}
		// comeFrom 0 shows the avatar and loads the user's head image, 1 hides it but keeps its
		// space, and any other value leaves the visibility the recycled view already had.
		if (this.participatorslist.get(position).comeFrom == 0) {
			holder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					Href.getHeadImg(this.participatorslist.get(position).userId), holder.imageView,
					UilConfig.optionsForHeadImg);
		} else if (this.participatorslist.get(position).comeFrom == 1) {
			holder.imageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public void setOnItemClick(onItemClickListener listener){
		this.clickListener = listener;
	}

	/**
	 * Holds a row's child views so a recycled row skips the findViewById lookups; view is the
	 * separator line.
	 */
	class Holder {
		public TextView nameText;
		public TextView phoneText;
		public ImageView phoneImg;
		public RemoteImageView imageView;
		public ImageView chatImg;
		public View view;
	}
}
