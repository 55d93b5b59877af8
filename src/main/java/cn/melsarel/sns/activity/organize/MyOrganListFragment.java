package cn.melsarel.sns.activity.organize;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.me.MyMessageActivity;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.db.PushMessage;
import cn.melsarel.sns.receiver.MessageReceiver;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

public class MyOrganListFragment extends BaseOrganListFragment implements MessageReceiver.EventHandler {

	private View inc_msg_tip_wrap;

	@Override
	public String getTabName() {
		return "My_Organize_List";
	}

	@Override
	public void onResume() {
		super.onResume();
		reInitMsgTipData();
		MessageReceiver.ehList.add(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MessageReceiver.ehList.remove(this);
	}

	@Override
	public void onPushMessage(Long addTime, int msgType, String content, String param, int uid) {
		L.d("BaseOrganListFragment", "推送消息到这里了");
		super.getMyHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				reInitMsgTipData();
			}
		}, 1000);
	}

	@Override
	public int OnPushMessageGetIdentifyId() {
		return 0;
	}

	private void reInitMsgTipData() {
		if (SysApplication.getInstance().getMy(false) == null)
			return;
		final int userId = SysApplication.getInstance().getMy(false).userId;
		final EnumType.MessageBigType messageBigType = EnumType.MessageBigType.organ;
		final int[] msgType = messageBigType.value;
		final int showNum = 20;
		final int numMsg = SysApplication.getInstance().getPushMessageDB().getSize(userId, msgType);
		L.d("BaseOrganListFragment", "消息：大小" + numMsg);
		if (numMsg > 0) {
			final PushMessage minItem = SysApplication.getInstance().getPushMessageDB()
					.getItemForMinAddTime(userId, msgType);
			PushMessage maxItem = SysApplication.getInstance().getPushMessageDB()
					.getItemForMaxAddTime(userId, msgType);
			RelativeLayout bannerdLayout = mPullScrollView.getBannerLayout();
			bannerdLayout.setVisibility(View.VISIBLE);
			bannerdLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			inflater.inflate(R.layout.inc_msg_tip, null);
			bannerdLayout.addView(inflater.inflate(R.layout.inc_msg_tip, null),
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
			inc_msg_tip_wrap = bannerdLayout.findViewById(R.id.inc_msg_tip_wrap);
			inc_msg_tip_wrap.setVisibility(View.VISIBLE);

			RemoteImageView msgImg = (RemoteImageView) bannerdLayout.findViewById(R.id.msg_tip_img);
			int friendId = JSONUtils.getInt(maxItem.param, "friendId", 0);
			msgImg.setImage(Href.getHeadImg(friendId), 1, 360, true);
			TextView msgText = (TextView) bannerdLayout.findViewById(R.id.msg_tip_text);
			if (numMsg >= showNum) {
				msgText.setText(showNum + "+条新消息");
			} else {
				msgText.setText(numMsg + "条新消息");
			}
			View.OnClickListener click = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent(getActivity(), MyMessageActivity.class);
					it.putExtra(EnumType.MessageBigType.UUID(), messageBigType);
					it.putExtra("minAddTime", minItem.addTime);
					it.putExtra("numMsg", numMsg);
					startActivityForResult(it, 5002);
					new Thread(new Runnable() {
						@Override
						public void run() {
							SysApplication.getInstance().getPushMessageDB().delete(msgType);
						}
					}).start();
					getMyHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							inc_msg_tip_wrap.setVisibility(View.GONE);
						}
					}, 500);
				}
			};
			inc_msg_tip_wrap.setOnClickListener(click);
		}
	}
}
