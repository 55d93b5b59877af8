/*
 * Shows a full-width share sheet at the bottom of the screen and sends the chosen content to
 * Weibo, WeChat, QQ or Qzone through the login helper classes. The constructor builds the dialog
 * and wires every button to one shared click listener, which works out the target from the clicked
 * view id. Each helper is created lazily, either by setAfterShareSuccessListener or on first
 * click, and is then reused. The content comes from a ShareData set through setShareData, or from
 * a built-in default created on the first click. setForOrgan turns the first button into an invite
 * action that calls a callback instead of sharing.
 */
package cn.melsarel.sns.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.login.ActionLoginBase;
import cn.melsarel.sns.activity.login.ActionLoginQQ;
import cn.melsarel.sns.activity.login.ActionLoginWB;
import cn.melsarel.sns.activity.login.ActionLoginWX;

public class ActionShowShareLayout {
	private Dialog				dialog;
	private View				sharedDialogView;
	private Window				window;
	/**
	 * Created on demand and reused, so the first creator decides which isSinaWeiBo value it
	 * carries.
	 */
	public ActionLoginWB		weibo;
	private ActionLoginQQ qq;
	private Activity			context;
	private WindowManager.LayoutParams		layoutParams;
	/**
	 * Read only when isForOrgan is true and shareBtn1 is clicked; if it is null, that click just
	 * closes the dialog.
	 */
	private shareForOrganListener forOrganListener;
	/**
	 * Stays null until setShareData is called or the first click fills in the default content.
	 */
	private ShareData shareData;
	private boolean isForOrgan = false;

	public interface shareForOrganListener{//用于 分享给商家（机构）的回调接口
		public void setInvite();
	}
	/**
	 * Supplies the content again on every click, so an implementation can return values that
	 * change over time. A null getWBShareContent makes Weibo fall back to getShareContent.
	 */
	public interface ShareData{
		public String getShareTitle();
		public String getShareContent();
		public Bitmap getShareBitmap();
		public String getShareLinkUrl();//所有点击后调转到浏览器的url
		public String getWBShareContent();//微博用
		public String getShareImgUrl();//qq分享用的imgUrl
	}
	private ActionLoginWX weixin;
	private boolean isSinaWeiBo;

	/**
	 * Builds the dialog at once but creates no share helper; isSinaWeiBo is only passed on to each
	 * ActionLoginWB that gets created later.
	 */
	public ActionShowShareLayout(final Activity context, boolean isSinaWeiBo) {
		this.context = context;
		this.isSinaWeiBo = isSinaWeiBo;
		sharedDialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_shared, null);

		dialog = new Dialog(context, R.style.my_dialog);
		dialog.setContentView(sharedDialogView);

		window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

		layoutParams = window.getAttributes();

		// Setting the width to the screen width from SysApplication, together with bottom gravity,
		// makes the sheet span the bottom edge.
		layoutParams.width = SysApplication.getInstance().getScreenWidth();
		window.setAttributes(layoutParams);
		
		View dialog_shared_btn_cancle = sharedDialogView.findViewById(R.id.dialog_shared_btn_cancle);
		dialog_shared_btn_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setCanceledOnTouchOutside(true);

		dialog.findViewById(R.id.shareBtn1).setOnClickListener(clickListener);
		dialog.findViewById(R.id.shareBtn2).setOnClickListener(clickListener);
		dialog.findViewById(R.id.shareBtn3).setOnClickListener(clickListener);
		dialog.findViewById(R.id.shareBtn4).setOnClickListener(clickListener);
		dialog.findViewById(R.id.shareBtn5).setOnClickListener(clickListener);
		dialog.findViewById(R.id.shareBtn6).setOnClickListener(clickListener);
	}
	/**
	 * Changes the first item's icon and label and hides buttons 4 to 6. The flag it sets is never
	 * cleared, so the instance stays in invite mode.
	 */
	public void setForOrgan() {
		isForOrgan = true;
		dialog.findViewById(R.id.shareImg1).setBackgroundResource(R.drawable.logo); 
		TextView sharetext = (TextView) dialog.findViewById(R.id.sharetext1);
		sharetext.setText("邀请好友");
		dialog.findViewById(R.id.shareBtn4).setVisibility(View.GONE);
		dialog.findViewById(R.id.shareBtn5).setVisibility(View.GONE);
		dialog.findViewById(R.id.shareBtn6).setVisibility(View.GONE);
	}

	public void setShareForOrganListener(shareForOrganListener forOrganListener){
		this.forOrganListener = forOrganListener;
	}
	
	/**
	 * Creates any missing helper first, so the listener sits on the same instances that the click
	 * handler later finds non-null and reuses. A later call replaces the listener on all three.
	 */
	public void setAfterShareSuccessListener(ActionLoginBase.AfterShareSuccessListener lis) {
		if (weibo == null) {
			weibo = new ActionLoginWB(context,isSinaWeiBo);
		}
		weibo.setAfterShareSuccessListener(lis);

		if (qq == null) {
			qq = new ActionLoginQQ(context,true);
		}
		qq.setAfterShareSuccessListener(lis);

		if (weixin == null) {
			weixin = new ActionLoginWX(context);
		}
		weixin.setAfterShareSuccessListener(lis);
	}

	public Dialog getShareDialog() {
		return dialog;
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns this so it can be chained right after the constructor.
	 */
	public ActionShowShareLayout setShareData(ShareData shareData) {
		this.shareData = shareData;
		return this;
	}

	/**
	 * Stores the anonymous default in the shareData field, so it is built once and a later
	 * setShareData replaces it.
	 */
	private ShareData getDefaultShareData(){
		if(shareData == null){
			shareData = new ShareData() {
				@Override
				public String getShareTitle() {
					return getDefaultTitle();
				}

				@Override
				public String getShareContent() {
					return "陪孩子玩吧，趁我们未老，他们还小！";
				}

				@Override
				public Bitmap getShareBitmap() {
					return getDefaultBitmap();
				}

				@Override
				public String getShareImgUrl() {
					return getDefaultImgUrl();
				}

				@Override
				public String getShareLinkUrl() {
					return getDefaultShareUrl();
				}

				@Override
				public String getWBShareContent() {
					return "孩子呱呱坠地来到人世，作为父母的我们曾几何时为自己创造的生命百感交集。" +
							" 作为这个可爱生命的领路人，怎么忍心把他们丢给冰冷的玩具以为就尽到了义务。陪孩子玩吧，" +
							"乘我们未老，他们还小！ 带孩子奔跑，让他们的童年没有烦恼！宝宝爱，爱宝宝！";
				}
			};
		}

		return shareData;
	}

	/**
	 * Decodes the logo resource again on each call, so every share gets a new Bitmap.
	 */
	public Bitmap getDefaultBitmap(){
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo);
	}

	public String getDefaultImgUrl(){
		return "http://m.share-app.example/res/images/icon120.png";
	}

	public String getDefaultShareUrl(){
		return "http://m.share-app.example/about.htm";
	}

	public String getDefaultTitle(){
		return "推荐亲子应用:“亲子时光”";
	}
	
	/**
	 * Every case makes sure a helper exists, shares if data is present, and closes the dialog with
	 * cancel.
	 */
	OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			// After this, shareData is non-null, so the null checks in the cases below always
			// pass.
			if(shareData == null){
				shareData = getDefaultShareData();
			}
			switch (v.getId()) {
				case R.id.shareBtn1: {
				if(!isForOrgan){
					if (weibo == null) {
						weibo = new ActionLoginWB(context,isSinaWeiBo);
					}

					if(shareData != null ){
						// Weibo gets the longer text when the ShareData provides one; otherwise it
						// gets the same content as the other targets.
						if(shareData.getWBShareContent() != null){
							weibo.gotoShareWeibo(shareData.getWBShareContent(), shareData.getShareBitmap(),shareData.getShareLinkUrl());
						}else {
							weibo.gotoShareWeibo(shareData.getShareContent(), shareData.getShareBitmap(),shareData.getShareLinkUrl());
						}
					}
				}else{//for organ
					if(forOrganListener != null){
						forOrganListener.setInvite();
					}
				}
					// Runs in both invite mode and share mode.
					dialog.cancel();
				}
					break;
				case R.id.shareBtn2: {
					if (weixin == null) {
						weixin = new ActionLoginWX(context);
					}

					if(shareData != null){
						// Buttons 2 and 3 make the same call and differ only in the leading
						// boolean passed to shareToWeixin.
						weixin.shareToWeixin(true,shareData.getShareTitle(),shareData.getShareContent(),shareData.getShareBitmap(),shareData.getShareLinkUrl());
					}
					dialog.cancel();
				}
					break;
				case R.id.shareBtn3: {
					if (weixin == null) {
						weixin = new ActionLoginWX(context);
					}

					if(shareData != null){
						weixin.shareToWeixin(false,shareData.getShareTitle(),shareData.getShareContent(),shareData.getShareBitmap(),shareData.getShareLinkUrl());
					}
					dialog.cancel();
				}
					break;
				case R.id.shareBtn4: {
					if (qq == null) {
						// Buttons 4 and 5 share one qq field but build it with different
						// constructors, so whichever button is clicked first decides which
						// instance both use.
						qq = new ActionLoginQQ(context,true);
					}
					if(shareData != null){
						qq.gotoShareQQFriend(shareData.getShareTitle(),shareData.getShareContent(),shareData.getShareImgUrl(),shareData.getShareLinkUrl());
					}
					dialog.cancel();
				}
					break;
				case R.id.shareBtn5: {
					if (qq == null) {
						qq = new ActionLoginQQ(context);
					}
					if(shareData != null){
						qq.shareToQzone(shareData.getShareTitle(),shareData.getShareContent(),shareData.getShareImgUrl(),shareData.getShareLinkUrl());
					}
				}
					break;
			}
		}
	};
}
