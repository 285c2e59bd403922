/*
 * Turns chat text into a SpannableString with emoji spans from EmojiSpanner, and optionally
 * face-image spans from FaceExpressionUtil. The String overloads wrap the text and delegate to the
 * SpannableString overloads. Empty input returns an empty SpannableString without any span work.
 */
package com.belrevex.moca.view.chatedit;

import android.content.Context;
import android.text.SpannableString;

import com.belrevex.moca.emoji.EmojiSpanner;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.chatedit.face.FaceExpressionUtil;

public class ExpressionUtil 
{
	/**
	 * Shared static emoji size in pixels. Each call to the String getExpressionString overwrites
	 * it with 15dp converted for the given context.
	 */
	private static int widthHeight = 10;
	public static SpannableString getExpressionString( Context context , String sContent , boolean isSupportImg )
	{  
		// Emoji are drawn square, with width and height both this value.
		widthHeight = DensityUtil.dp2px(context, 15.0F);
		if(StringUtil.isEmpty(sContent)){
			return  new SpannableString("");
		}
		SpannableString spannableString = new SpannableString(sContent) ;
		spannableString = getExpressionStringWH(context, spannableString, isSupportImg,widthHeight, widthHeight) ;
		return spannableString;  
	}
	
	/**
	 * Unlike the String overload, this uses addEmojiSpans with no size and does not check for
	 * empty text.
	 */
	public static SpannableString getExpressionString( Context context , SpannableString spannableString , boolean isSupportImg )
	{  
		spannableString = EmojiSpanner.addEmojiSpans(context , spannableString) ;
		if ( isSupportImg ) 
		{
			spannableString = FaceExpressionUtil.getExpressionString(context , spannableString) ;
		}
		return spannableString;
	}
	
	/**
	 * @param width px 宽度
	 * @param height px 高度
	 */
	public static SpannableString getExpressionStringWH( Context context , String sContent , boolean isSupportImg ,int width, int height)
	{  
		if(StringUtil.isEmpty(sContent)){
			return  new SpannableString("");
		}
		SpannableString spannableString = new SpannableString(sContent) ;
		spannableString = getExpressionStringWH(context, spannableString, isSupportImg, width, height) ;
		return spannableString;  
	}

	
	/**
	 * @param width px 宽度
	 * @param height px 高度
	 */
	public static SpannableString getExpressionStringWH( Context context , SpannableString spannableString , boolean isSupportImg, int width, int height )
	{  
		spannableString = EmojiSpanner.addEmojiSpansSized(context , spannableString, width, height) ;
		if ( isSupportImg ) 
		{
			spannableString = FaceExpressionUtil.getExpressionString(context , spannableString) ;
		}
		return spannableString;
	}
}
