/*
 * Styles chat text in place. getExpressionString first replaces bracketed emotion names such as
 * [name] with image spans, then makes mobile-style phone numbers and web addresses clickable.
 * Emotion names resolve through a map that is built on first use from the parallel arrays in
 * FaceMapValues and then kept in a static field. Phone spans open a call-or-copy dialog, and URL
 * spans launch a view intent, both through the Context passed in. Each stage catches and logs its
 * own exceptions, so spans already set are kept and the next stage still runs.
 */
package com.belrevex.moca.view.chatedit.face;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceExpressionUtil {

	/* 所有的emotion的名字 */
	private static Map<String, Integer> faceMap = null;

	/* 把 [xx] 替换成图片 */
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws SecurityException, NoSuchFieldException, NumberFormatException,
			IllegalArgumentException, IllegalAccessException {
		// Matches that begin before start are skipped and stay as text; getExpressionString passes
		// 0, so every token qualifies.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			int imgRes = getImageByName(key);
			// 0 means the name is not in the map, as with "[]" or an unknown word; such a token
			// stays as plain text.
			if (imgRes == 0) {
				continue;
			}

			ImageSpan imageSpan = new ImageSpan(context, imgRes);
			// end is the token's exclusive end; for example, a 6-character token found at 4 covers
			// 4 to 10.
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (end > spannableString.length()) {
				break;
			}
		}
	}

	/* 拨号功能 */
	private static void dealPhoneExpression(final Context context,
			SpannableString spannableString, Matcher matcher)
			throws SecurityException, NoSuchFieldException, NumberFormatException,
			IllegalArgumentException, IllegalAccessException {
		if (matcher == null) {
			return;
		}
		// find(i) resets the matcher and searches from i, and i then moves to the previous end, so
		// matches never overlap; the loop always advances because every phone match is at least 11
		// characters long.
		for (int i = 0; matcher.find(i); i = matcher.end()) {
			final String phoneNumber = matcher.group();
			// Copied into final locals so the click handler keeps this match's range rather than
			// reading the matcher's later state.
			final int start = matcher.start();
			final int end = matcher.end();
			final SpannableString string = spannableString;
			spannableString.setSpan(new ForegroundColorSpan(0xFF0000FF),
					matcher.start(), matcher.end(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#ff9000"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View view) {
					// Marks the tapped number with a yellow background before the dialog opens.
					string.setSpan(new BackgroundColorSpan(0xffffff00), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					AlertDialog dialog = new AlertDialog.Builder(context)
							.setItems(new String[] { "呼叫", "复制" },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												Intent intent = new Intent(
														Intent.ACTION_CALL, Uri
																.parse("tel:"
																		+ phoneNumber));
												context.startActivity(intent);
												break;
											case 1:
												MainApplication.getInstance()
														.copyToClipboard(phoneNumber);
												ToastUtil.showLongToast("复制成功",
														context);
											default:
												break;
											}
											dialog.dismiss();

										}
									}).create();
					dialog.setTitle(phoneNumber + "可能是个电话号码");
					dialog.show();
				}

			}, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/* URL 链接 */
	private static void dealUrlExpression(final Context context,
			SpannableString spannableString, Matcher matcher)
			throws SecurityException, NoSuchFieldException, NumberFormatException,
			IllegalArgumentException, IllegalAccessException {
		if (matcher == null) {
			return;
		}
		// Same non-overlapping walk as for phone numbers; every URL match is non-empty, so i
		// always advances.
		for (int i = 0; matcher.find(i); i = matcher.end()) {

			final String url = matcher.group();
			spannableString.setSpan(new ForegroundColorSpan(0xFF0000FF),
					matcher.start(), matcher.end(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(true);
					ds.setColor(Color.parseColor("#0141c7"));
				}

				@Override
				public void onClick(View widget) {
					StringBuilder urlBuilder = new StringBuilder();
					// 没有协议头的链接（www.开头）补上 http://
					if (!url.matches("(?i)(https?|ftp)://.*")) {
						urlBuilder.append("http://");
						urlBuilder.append(url);
					} else {
						urlBuilder.append(url);
					}
					Uri uri = Uri.parse(urlBuilder.toString());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}

			}, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public static int getImageByName(String key) {
		// Indexes run up to expressionImgs.length, so expressionImgNames must be at least that
		// long; if a name appears twice, the later image wins.
		if (faceMap == null) {

			faceMap = new HashMap<String, Integer>();
			for (int i = 0; i < FaceMapValues.expressionImgs.length; i++) {
				faceMap.put(FaceMapValues.expressionImgNames[i],
						FaceMapValues.expressionImgs[i]);
			}
		}
		Integer imgRes = faceMap.get(key);
		// A missing name returns 0, which dealExpression treats as no image.
		return imgRes == null ? 0 : imgRes;
	}

	public static SpannableString getExpressionString(Context context,
			SpannableString spannableString) {

		/* 处理表情 */
		Pattern pattern = Pattern.compile("\\[\\w*\\]", Pattern.CASE_INSENSITIVE);
		// Failures are logged and swallowed, so phone and URL handling still run.
		try {
			dealExpression(context, spannableString, pattern, 0);
		} catch (Exception e) {

			LogUtil.error("dealExpression", "error");
		}

		/* 处理电话号码 */
		String betwentSymbolNumber = "13[0-9]|15[0-9]|18[0-9]";
		// Matches an optional literal (86) and then 13x, 15x or 18x followed by eight more digits;
		// "15900001111" matches as a whole, and in "(86)13800001111" the prefix is part of the
		// match and so also goes into the tel: URI.
		Pattern phonePattern = Pattern.compile("(\\(86\\))?(" + betwentSymbolNumber
						+ ")\\d{8}", Pattern.CASE_INSENSITIVE);
		Matcher matcher = phonePattern.matcher(spannableString);
		// find(0) only tests whether there is a first hit; dealPhoneExpression restarts its own
		// search from 0, so the position this call leaves does not matter.
		if (matcher.find(0)) {
			try {
				dealPhoneExpression(context, spannableString, matcher);
			} catch (Exception e) {
				LogUtil.error("dealExpression", "deal phone number error");
			}
		}

		// Two alternatives: a scheme (http, https or ftp) with a host and a suffix of two to four
		// letters, or a host starting with www; each may carry a port and a path.
		Pattern urlPattern = Pattern
				.compile(
						"((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)",
						Pattern.CASE_INSENSITIVE);
		Matcher urlMatcher = urlPattern.matcher(spannableString);
		if (urlMatcher.find(0)) {
			try {
				dealUrlExpression(context, spannableString, urlMatcher);

			} catch (Exception e) {
				LogUtil.error("dealExpression", "deal url error");
			}
		}
		// Returns the same instance that was passed in, now carrying the spans.
		return spannableString;
	}
}
