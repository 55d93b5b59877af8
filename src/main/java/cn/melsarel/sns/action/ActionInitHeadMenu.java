/*
 * Drives a header bar that has a left slot, a right slot and a title. initView finds the views by
 * id, either in the activity or in a given root view. Every constructor goes through initView, so
 * the view fields are set before any setter runs. The chained setters change each slot's
 * visibility, text, image and click listener, and each returns this. The activity is kept so it
 * can be finished and used as the context for the right-slot animation.
 */
package cn.melsarel.sns.action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.activity.tab.MainActivityTab;

public class ActionInitHeadMenu {
	private View menuLeft;
	private ImageView menuLeftImg;
	private TextView menuLeftText;
	private View menuRight;
	private ImageView menuRightImg;
	private TextView menuRightText, menuTile;
	private boolean isTitleBold = false;
	private Activity activity;

	public ActionInitHeadMenu(Activity activity) {
		initView(activity, null, null, -1);
	}

	public ActionInitHeadMenu(Activity activity, View rootView) {
		initView(activity, rootView, null, -1);
	}

	public ActionInitHeadMenu(Activity activity, View rootView, String title) {
		initView(activity, rootView, title, -1);
	}

	public ActionInitHeadMenu(Activity activity, String title) {
		initView(activity, null, title, -1);
	}

	public ActionInitHeadMenu(Activity activity, String title, int mentuRightImgSrc) {
		initView(activity, null, title, mentuRightImgSrc);
	}

	/**
	 * isTitleBold has to be assigned before initView, because initView reads it when it binds the
	 * title.
	 */
	public ActionInitHeadMenu(Activity activity, boolean isTitleBold) {
		this.isTitleBold = isTitleBold;
		initView(activity, null, null, -1);
	}

	/**
	 * A right-image id above zero replaces the right image. The -1 that the constructors pass
	 * keeps the layout's image. A null title keeps the layout's text.
	 */
	public void initView(Activity activity, View rootView, String title, int mentuRightImgSrc) {
		this.activity = activity;
		if (rootView == null) {
			menuLeft = activity.findViewById(R.id.menuLeft);
			menuLeftImg = (ImageView) activity.findViewById(R.id.menuLeftImg);
			menuLeftText = (TextView) activity.findViewById(R.id.menuLeftText);
			menuRight = activity.findViewById(R.id.menuRight);
			menuRightImg = (ImageView) activity.findViewById(R.id.menuRightImg);
			menuRightText = (TextView) activity.findViewById(R.id.menuRightText);
			menuTile = (TextView) activity.findViewById(R.id.menuTile);
			if (isTitleBold)
				menuTile.getPaint().setFakeBoldText(true);
		} else {
			menuLeft = rootView.findViewById(R.id.menuLeft);
			menuLeftImg = (ImageView) rootView.findViewById(R.id.menuLeftImg);
			menuLeftText = (TextView) rootView.findViewById(R.id.menuLeftText);
			menuRight = rootView.findViewById(R.id.menuRight);
			menuRightImg = (ImageView) rootView.findViewById(R.id.menuRightImg);
			menuRightText = (TextView) rootView.findViewById(R.id.menuRightText);
			menuTile = (TextView) rootView.findViewById(R.id.menuTile);
			if (isTitleBold)
				menuTile.getPaint().setFakeBoldText(true);
		}
		if (mentuRightImgSrc > 0) {
			menuRightImg.setImageResource(mentuRightImgSrc);
		}
		if (title != null) {
			menuTile.setText(title);
		}
	}

	public ActionInitHeadMenu setTitle(String title) {
		menuTile.setText(title);
		return this;
	}

	public TextView getTitleView() {
		return menuTile;

	}

	/**
	 * INVISIBLE, unlike GONE, keeps both views' space in the layout. The listeners are removed so
	 * that a tap on the hidden area does nothing.
	 */
	public ActionInitHeadMenu setMentuRightNone() {
		menuRight.setVisibility(View.INVISIBLE);
		menuRightImg.setVisibility(View.INVISIBLE);

		menuRight.setOnClickListener(null);
		menuRightImg.setOnClickListener(null);
		return this;
	}

	public ActionInitHeadMenu setMentuLeftNone() {
		menuLeft.setVisibility(View.INVISIBLE);
		menuLeftImg.setVisibility(View.INVISIBLE);
		return this;
	}

	/**
	 * Only the image and the text get the finishing listener, not the menuLeft container. The
	 * container's visibility is left as it was.
	 */
	public ActionInitHeadMenu setMentuLeftDefault() {
		menuLeftImg.setVisibility(View.VISIBLE);
		menuLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					activity.finish();
				}
			}
		});
		menuLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					activity.finish();
				}
			}
		});
		return this;
	}

	/**
	 * The listener goes on both the image and its container, so a tap on either one fires it.
	 */
	public ActionInitHeadMenu setMentuLeft(int bgSource, View.OnClickListener click) {
		menuLeft.setVisibility(View.VISIBLE);
		menuLeftImg.setVisibility(View.VISIBLE);
		menuLeftImg.setImageResource(bgSource);
		menuLeftImg.setOnClickListener(click);
		menuLeft.setOnClickListener(click);
		return this;
	}

	/**
	 * The text is shown only for a non-null name. The container is made visible and wired only for
	 * a non-null click; otherwise it keeps its previous state and listener.
	 */
	public ActionInitHeadMenu setMentuLeft(String name, int bgSource, View.OnClickListener click) {
		menuLeftImg.setVisibility(View.VISIBLE);
		if (name != null) {
			menuLeftText.setVisibility(View.VISIBLE);
			menuLeftText.setText(name);
		}
		menuLeftImg.setImageResource(bgSource);
		if (click != null) {
			menuLeft.setVisibility(View.VISIBLE);
			menuLeft.setOnClickListener(click);
		}
		return this;
	}

	public ActionInitHeadMenu setMentuLeft(String name, View.OnClickListener click) {
		menuLeft.setVisibility(View.VISIBLE);
		menuLeftText.setVisibility(View.VISIBLE);
		// GONE collapses the image, so only the text takes space.
		menuLeftImg.setVisibility(View.GONE);
		menuLeftText.setText(name);
		menuLeft.setOnClickListener(click);
		return this;
	}

	public ActionInitHeadMenu setMentuRight(int bgSource, View.OnClickListener click) {
		menuRight.setVisibility(View.VISIBLE);
		menuRightImg.setVisibility(View.VISIBLE);
		// This overload sets the drawable as the background, while the other overloads set the
		// image content. An image set earlier therefore stays drawn on top of it.
		menuRightImg.setBackgroundResource(bgSource);
		menuRight.setOnClickListener(click);

		return this;
	}

	public ActionInitHeadMenu setMentuRight(String name, int bgSource, View.OnClickListener click) {
		menuRight.setVisibility(View.VISIBLE);
		menuRightText.setVisibility(View.VISIBLE);
		// A bgSource of zero or less hides the image. For example, 0 gives a text-only button.
		if (bgSource > 0) {
			menuRightImg.setVisibility(View.VISIBLE);
			menuRightImg.setImageResource(bgSource);
		} else {
			menuRightImg.setVisibility(View.GONE);
		}
		menuRightText.setText(name);
		menuRight.setOnClickListener(click);
		return this;
	}

	public ActionInitHeadMenu setMentuRight(String name, View.OnClickListener click) {
		menuRight.setVisibility(View.VISIBLE);
		menuRightText.setVisibility(View.VISIBLE);
		menuRightImg.setVisibility(View.GONE);
		menuRightText.setText(name);
		menuRight.setOnClickListener(click);
		return this;
	}

	public void startAnimationMenuRight() {
		Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.global_refresh);
		menuRightImg.startAnimation(operatingAnim);
	}

	public View getMenuRight() {
		return menuRight;
	}

	public TextView getMenuRightText() {
		return menuRightText;
	}

	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	};
	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivityTab in the task to the front
	 * instead of starting a new one. After that, the current activity finishes.
	 */
	View.OnClickListener right = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(activity, MainActivityTab.class);
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(it);
			activity.finish();
		}
	};
}
