/*
 * Builds a bottom-anchored, screen-wide dialog where the user picks whether a game was finished
 * and roughly how long it was played. g snaps the SeekBar's progress to a multiple of ten minutes.
 * The snapped value is used both for the live label and for the value sent to
 * GameDetailActivity2.doEvaluate on submit. The two check boxes act as a yes/no pair.
 */
package cn.melsarel.sns.action;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;

@SuppressWarnings("deprecation")
public class ActionGameRecordLayout {

	GameDetailActivity2 activity;
	private View shared_dialogView;
	private Dialog dialog;
	private Window window;
	private android.view.WindowManager.LayoutParams lp;
	private TextView contentTv;
	private TextView contentTv2;
	ConfirmDialogListener listener;
	CheckBox record_yes;
	CheckBox record_no;
	TextView playTimeTv;
	SeekBar sb;

	public ActionGameRecordLayout(final GameDetailActivity2 ctx) {
		activity = ctx;
		shared_dialogView = ((LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_game_record, null);
		dialog = new Dialog(ctx, R.style.my_dialog);
		dialog.setContentView(shared_dialogView);
		window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		lp = window.getAttributes();
		// Setting lp.width to the screen width from SysApplication makes the dialog span the
		// screen instead of wrapping its content.
		lp.width = SysApplication.getInstance().getScreenWidth();
		window.setAttributes(lp);
		this.contentTv = (TextView) dialog
				.findViewById(R.id.dialog_confirm_content_tv);
		this.contentTv2 = (TextView) dialog
				.findViewById(R.id.dialog_confirm_content2_tv);
		dialog.setCanceledOnTouchOutside(false);

		record_yes = (CheckBox) shared_dialogView.findViewById(R.id.record_yes);
		record_no = (CheckBox) shared_dialogView.findViewById(R.id.record_no);
		// Checking one box clears the other, but unchecking a box leaves both clear. Submit treats
		// that the same as yes, because it only tests record_no.
		record_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (record_yes.isChecked() == true) {
					record_no.setChecked(false);
				}
			}
		});

		record_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (record_no.isChecked() == true) {
					record_yes.setChecked(false);
				}
			}
		});

		((Button) shared_dialogView.findViewById(R.id.dialog_confirm_ok_btn))
				.setText("提交");
		((Button) shared_dialogView.findViewById(R.id.dialog_confirm_ok_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// hide() keeps the dialog object, so show() can redisplay it with the same
						// seek bar and box state.
						dialog.hide();
						// Zero minutes is never submitted. isFinish is false when the 'no' box is checked.
						int taketime = g(sb.getProgress());
						if (taketime > 0) {
							boolean isFinish = !record_no.isChecked();
							activity.doEvaluate(isFinish,taketime);
						}
					}
				});

		shared_dialogView
				.findViewById(R.id.dialog_confirm_cancel_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.hide();
					}
				});
		playTimeTv = (TextView) shared_dialogView
				.findViewById(R.id.record_playtime);
		sb = (SeekBar) shared_dialogView.findViewById(R.id.record_seekbar);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Labels use the snapped value. 0 asks for a time and 100 reads as over 100
				// minutes. Anything else shows its tens value, so progress 37 shows 40 minutes.
				int v = g(progress);
				if (v == 0) {
					playTimeTv.setText("大概玩了几分钟？");
				} else if (v >= 100) {
					playTimeTv.setText("玩了超过100分钟");
				} else
					playTimeTv.setText("大概玩了" + v + "分钟");
			}

		});
	}

	// 将进度四舍五入到最近的10分钟
	public int g(int progress) {
		// With total at 100, the scaling leaves v equal to progress.
		int total = 100;
		int v = (progress * 100) / total;
		// Each band includes its lower bound and excludes its upper one, so boundaries round up: 4
		// gives 0, 5 gives 10, 14 gives 10, 15 gives 20, and 95 or more gives 100.
		if (v < 5) {
			v = 0;
		} else if (v < 15) {
			v = 10;
		} else if (v < 25) {
			v = 20;
		} else if (v < 35) {
			v = 30;
		} else if (v < 45) {
			v = 40;
		} else if (v < 55) {
			v = 50;
		} else if (v < 65) {
			v = 60;
		} else if (v < 75) {
			v = 70;
		} else if (v < 85) {
			v = 80;
		} else if (v < 95) {
			v = 90;
		} else {
			v = 100;
		}
		return v;
	}

	/**
	 * A null string hides the text view instead of clearing it, and setContent does the same for
	 * the second line.
	 */
	public ActionGameRecordLayout setTitle(String s) {
		if (s != null) {
			this.contentTv.setText(s);
			this.contentTv.setVisibility(View.VISIBLE);
		} else {
			this.contentTv.setVisibility(View.GONE);
		}
		return this;
	}

	public ActionGameRecordLayout setContent(String s) {
		if (s != null) {
			this.contentTv2.setText(s);
			this.contentTv2.setVisibility(View.VISIBLE);
		} else {
			this.contentTv2.setVisibility(View.GONE);
		}
		return this;
	}

	public ActionGameRecordLayout setCancelable(boolean b) {
		this.dialog.setCancelable(b);
		return this;
	}

	public Dialog getShareDialog() {
		return dialog;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Unlike the buttons, which only hide the dialog, this dismisses it.
	 */
	public void hide() {
		dialog.dismiss();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public ActionGameRecordLayout setListener(ConfirmDialogListener l) {
		listener = l;
		return this;
	}

	public interface ConfirmDialogListener {
		public void confirmDialogOK();
		public void confirmDialogCancel();
	}
}
