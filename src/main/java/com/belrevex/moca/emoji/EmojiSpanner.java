/*
 * Turns colon-wrapped emoji names such as :smile: into image spans on a SpannableString, using
 * resource ids from EmojiResources. It can also count such names in plain text. Both add methods
 * compile the pattern case-insensitively and start the recursive applyEmojiSpans at offset 0. Each
 * level of that recursion spans the first usable match and then recurses from that match's end.
 */
package com.belrevex.moca.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.belrevex.moca.core.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiSpanner {

	/**
	 * Matches a colon, zero or more letters, digits or underscores, and a second colon, so "::"
	 * also matches.
	 */
	static private String EMOJI_PATTERN = "\\:[\\w\\_]*\\:";

	static public void applyEmojiSpans(Context context, SpannableString text, Pattern pattern ,int start , int width, int height) throws SecurityException,
			NoSuchFieldException, NumberFormatException,
			IllegalArgumentException, IllegalAccessException {

		Matcher matcher = pattern.matcher(text);

		while (matcher.find()) {
			String emojiName = matcher.group();
			ImageSpan span = null;

			// Each recursive call builds a new matcher that scans from the start of the text, so
			// matches before start are skipped here; a text with n emojis is therefore scanned
			// about n times.
			if(matcher.start()<start)
				continue;
			
			int emotionRes = EmojiResources.getResourceId(emojiName);
			// A name with no resource id gets no span, and the loop moves on to the next match.
			if (emotionRes == 0)
				continue;
			
			// If both sizes are 0, the drawable keeps its own size. Otherwise it is scaled to
			// width by height and aligned to the baseline.
			if(width == 0 && height ==0)
				span = new ImageSpan(context, emotionRes);
			else{
				Drawable d = context.getResources().getDrawable(emotionRes);
				d.setBounds(0, 0, width, height);
				span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			}
			
			int end = matcher.start() + emojiName.length();
			
			text.setSpan(span, matcher.start(), end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The recursion handles everything after this emoji, and the break then ends this
			// level, so each level places one span.
			if(end < text.length() )
				applyEmojiSpans(context, text, pattern, end, width, height);
			
			break;
		}
	}
	
	
	static public SpannableString addEmojiSpansSized(Context con,
			SpannableString text, int width, int height) {
		Pattern emoticons = Pattern.compile(EMOJI_PATTERN,	Pattern.CASE_INSENSITIVE);
		try {
			applyEmojiSpans(con, text, emoticons, 0, width, height);
		} catch (Exception e) {
			// Any exception is logged and swallowed; the text is returned with whatever spans were
			// set before the failure.
			LogUtil.error("dealExpression", "error");
		}

		return text;
	}

	static public SpannableString addEmojiSpans(Context con, SpannableString text) {
		Pattern emoticons = Pattern.compile(EMOJI_PATTERN,	Pattern.CASE_INSENSITIVE);
		try {
			applyEmojiSpans(con, text, emoticons, 0, 0, 0);
		} catch (Exception e) {
			LogUtil.error("dealExpression", "error");
		}

		return text;
	}
	
	
	/**
	 * Counts every match, including names that have no image; the context is not used.
	 */
	public static int countEmojis(Context con, String text){
		int count = 0;
		SpannableString spannableString = new SpannableString(text);
		Pattern emoticons = Pattern.compile(EMOJI_PATTERN,	Pattern.CASE_INSENSITIVE);
		
		Matcher matcher = emoticons.matcher(spannableString);
		
		while (matcher.find()) {
			count ++;
		}
		
		return count;
		
	}
	
	/**
	 * Adds up the characters of all matches, colons included; for example, "hi :a: :bb:" gives 3 +
	 * 4 = 7.
	 */
	public static int emojiTextLength(Context con, String text){
		int l = 0;
		SpannableString spannableString = new SpannableString(text);
		Pattern emoticons = Pattern.compile(EMOJI_PATTERN,	Pattern.CASE_INSENSITIVE);
		
		Matcher matcher = emoticons.matcher(spannableString);
		
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			int count = end - start;
			
			l += count;
		}
		
		return l;
	}

}
