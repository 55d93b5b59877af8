/*
 * Turns text containing bracketed tokens such as "[xx]" into a SpannableString in which each token
 * found in the application's face list is drawn as a scaled image. getExpressionString builds the
 * pattern and hands off to dealExpression. dealExpression matches the tokens, maps a list position
 * to a drawable named expression_N, and recurses after each replacement to continue past it. A
 * single shared instance from getInstace carries the vertical alignment set through
 * setFalgsPanBottom into every span it creates.
 */
package cn.melsarel.sns.view.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.util.string.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConversionUtil {

	/**
	 * 单例
	 */
	private static FaceConversionUtil mFaceConversionUtil;

	/**
	 * 表情缓存 KEY=SoftReference
	 */
	public HashMap<String, SoftReference<Bitmap>> mFaceCache=new HashMap<String, SoftReference<Bitmap>>();
	
	
	/**
	 * 表情图片的垂直对齐方式，传给ImageSpan.
	 * 取值为ImageSpan.ALIGN_BOTTOM；ImageSpan.ALIGN_BASELINE
	 */
	private int flagsSpan = ImageSpan.ALIGN_BASELINE;

	/**
	 * 获取一个单例对象
	 * 
	 * @return
	 */
	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	private FaceConversionUtil() {
	}

	/**
	 * Reloaded from the application for each non-empty matched token, just before the lookup.
	 */
	ArrayList<String> mFaceList;


	/**
	 * 设置画出的表情图片的垂直对齐方式.
	 * 取值为ImageSpan.ALIGN_BOTTOM；ImageSpan.ALIGN_BASELINE
	 */
	public FaceConversionUtil setFalgsPanBottom(int flagsSpan) {
		this.flagsSpan = flagsSpan;
		// Returns the shared instance so the alignment can be set and a conversion run in one
		// chain.
		return mFaceConversionUtil;
	}

	public SpannableString getExpressionString(Context context,String str) {
		SpannableString spannableString =null;
		// Null or blank input gives an empty span string and skips matching.
		if(StringUtils.isBlank(str)){
			spannableString = new SpannableString("");
		} else {
			spannableString = new SpannableString(str);
			// Matches "[", then one or more characters other than "]", then "]"; for example,
			// "a[ok]b" yields "[ok]" spanning 1 to 5.
			String regex = "\\[[^\\]]+\\]";
			Pattern facePattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			try {
				dealExpression(context, spannableString, facePattern, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return spannableString;
	}

	/**
	 * 从start处起查找表情文字，替换为对应的表情图片
	 * 
	 * @param context
	 * @param spannableString
	 * @param patten
	 * @param start
	 * @throws Exception
	 */
	private void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		// Each face is drawn as a square whose side is 17 times the integer from getDensityDpiInt;
		// for example, 3 gives 51 pixels.
		int faceSize=SysApplication.getInstance().getDensityDpiInt()*17;
		while (matcher.find()) {
			String key = matcher.group();
			// A nested call starts a fresh matcher at the beginning of the text, so matches before
			// start, which the caller already handled, are skipped.
			if (matcher.start() < start) {
				continue;
			}
			if(!TextUtils.isEmpty(key)){
				mFaceList=SysApplication.getInstance().getmFaceList();
				//是否在表情列表中
				int index=-1;
				for(int i=0;i<mFaceList.size();i++){
					if(key.equals(mFaceList.get(i).trim())){
						index=i;
						break;
					}
				}
				// Tokens missing from the list leave the text as it is, and the loop tries the
				// next match.
				if(index!=-1){
					// Drawables are numbered from 1, so the entry at list position 4 becomes
					// expression_5.
					index+= 1;
					Bitmap bitmap=null;
					String faceName = "expression_"+index;
					if (mFaceCache.containsKey(index)) {
						SoftReference<Bitmap> softRef = mFaceCache.get(key);
					    bitmap = softRef.get();
						if(null==bitmap){
							int resId = context.getResources().getIdentifier(faceName, "drawable", context.getPackageName());
							bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
						}
					}else{
						int resId = context.getResources().getIdentifier(faceName, "drawable", context.getPackageName());
						bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
					}
					bitmap = Bitmap.createScaledBitmap(bitmap, faceSize, faceSize, true);
					ImageSpan imageSpan = null;
					imageSpan = new ImageSpan(context, bitmap,flagsSpan);
					// The span covers exactly the token; for example, a match at 1 of length 4
					// spans 1 to 5.
					int end = matcher.start() + key.length();
					spannableString.setSpan(imageSpan, matcher.start(), end,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					// Once one face is set, the rest of the text is handled by a nested call
					// starting at its end and this loop stops, so the call depth grows with the
					// number of faces in the string. No nested call is made when the face ends the
					// text.
					if (end < spannableString.length()) {
						dealExpression(context, spannableString, patten, end);
					}
					break;
				}
			}
		}
	}
}
