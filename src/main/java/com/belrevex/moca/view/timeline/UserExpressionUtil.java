package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示表情
 * @see SpannableString
 * @see Spannable
 * @see ImageSpan
 */
public class UserExpressionUtil {
	
	/**
	 * 
	 * @param context 上下文  
	 * @param spannableString 内容
	 * @param patten 正则
	 * @param start 开始位置
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static void dealExpression(Context context, SpannableString spannableString, 
			Pattern patten, int start) throws SecurityException, 
			NoSuchFieldException, NumberFormatException, IllegalArgumentException, 
			IllegalAccessException {
		
		// Each call places at most one span. After placing it, the method recurses from the end of
		// that match and then stops, so the recursion handles the rest of the string.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			
			// Matches that start before start were already handled by an outer call.
			if (matcher.start() < start) {
				continue;
			}
			
			// The first and last characters of a match are taken to be delimiters, and the text
			// between them is used as a drawable field name. A name with no such field throws
			// here, which ends the scan; spans already placed are kept.
			Field field = R.drawable.class.getDeclaredField(
					key.substring(1, key.length() - 1));
			int resId = Integer.parseInt(field.get(null).toString());
			if (resId != 0) {
				ImageSpan span = new ImageSpan(context, resId);
				// The span covers the whole match, which is the inner name plus the two
				// delimiters. For "[smile]" at index 4, the inner name has length 5, so the span
				// covers 4 to 11.
				spannableString.setSpan(span, matcher.start(), matcher.start() + 
						key.substring(1, key.length() - 1).length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				int end = matcher.start() + key.substring(1, key.length() - 1).length() + 2;
				if (end < spannableString.length()) {
					//如果整个字符串还未验证完，则继续。。。  
					dealExpression(context, spannableString, patten, end);
				}
				break;
			}
		}
	}
	
	/**
	 * @param context 上下文  
	 * @param str 原始字符串
	 * @param regex 表达式字符串
	 * @return spannableString 对象
	 */
	public static SpannableString getExpressionString(Context context, String str, String regex) {
		SpannableString spannableString = new SpannableString(str);
		Pattern sinaPatten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		try {
			// Any failure during the scan is logged, and the string is returned with whatever
			// spans were set before the failure.
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			LogUtil.error("dealExpression", e.getMessage());
		}
		return spannableString;

	}
}
