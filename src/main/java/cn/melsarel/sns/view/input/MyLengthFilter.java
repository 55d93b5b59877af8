/*
 * Caps text length at a maximum like the platform LengthFilter, showing a tip when no room is left
 * and trying to keep a short bracketed face token whole instead of cutting it.
 */
package cn.melsarel.sns.view.input;

import android.text.InputFilter;
import android.text.Spanned;

import cn.melsarel.sns.SysApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyLengthFilter extends InputFilter.LengthFilter {
	private int mMax;

	public MyLengthFilter(int max) {
		super(max);
		mMax = max;
	}

	public int getMaxLength() {
		return mMax;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// source为新输入的内容，dest为原输入框内容，[dstart, dend)为被替换的区域

		int keep = mMax - (dest.length() - (dend - dstart));
		if (keep <= 0) {
			SysApplication.getInstance().showTip("已经是极限了~");
			return "";
		} else if (keep >= end - start) {
			return null; // keep original
		} else {
			boolean isFace = false;
			if (isFace(source, start, end, dest, dstart, dend)) {
				isFace = true;
			}
			//表情不截断，整体保留
			if (isFace) {
				// In this branch the input is longer than the room, so keep becomes end - start
				// and the slice runs to that index; with start 0, a 3-char face typed into 2 chars
				// of room comes back whole.
				if (keep - (end - start) < 0) {
					keep = keep + (end - start) - keep;
				} else {
					keep = keep + start;
				}
			} else {
				// Plain text is cut to fit; for example, with keep 2, "abcd" from 0 gives "ab".
				keep = keep + start;
			}
			if (keep == mMax) {
				if (isFace && keep - (end - start) < 0) {
					keep = keep + (end - start) - keep;
				}
			}
			return source.subSequence(start, keep);
		}
	}

	/**
	 * 判断输入是否为表情
	 */
	private boolean isFace(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (source != null) {
			String strSource = String.valueOf(source);
			// Only inputs that start with "[" and are at most 5 chars long are tested, so longer
			// input is cut as plain text.
			if (strSource.startsWith("[") && strSource.length()<=5) {
				String regex = "\\[[^\\]]+\\]";
				Pattern facePattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

				Matcher matcher = facePattern.matcher(source);
				if (matcher.find()) {
					return true;
				}
			}
		}
		return false;
	}
}
