/*
 * Builds the SpannableStrings for comment, gift and credits rows on timeline and dynamic-feed
 * items. getText rewrites a TLComment's content into a layout of nickname, optional reply marker
 * and toNickname, then body, chosen by CommentType. It then adds NickNameClickableSpan ranges,
 * computed from the nickname lengths, that open PersonageProfileActivity. The gift and credits
 * builders fill in fixed templates and colour the recipient and count with ForegroundColorSpans.
 * Each span offset is worked out from the same constants and separators used to build the text, so
 * changing any of them moves where the spans land.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

public class CommentsExpressionUtil {
	private static final String TAG = "CommentsExpressionUtil";
	
	/**
	 * Marker placed between the replier and the replied-to nickname; its length of 2 is part of
	 * every toNickname span offset in getText.
	 */
	private static String REPLAY_SYMBOL = "回复";
	/**颜色*/
	private static int COUNT_COLOR = 0xffff6a00;
	/**
	 * Also the link colour that NickNameClickableSpan draws for type 0 spans.
	 */
	private static int USER_COLOR = 0xff246183;
	/**送礼花*/
	private static String GIVE_GIFT = "送给";
	private static String COUNT_GIFT = "朵花";
	/**
	 * getCreditsCountString starts its colour span on the last character of this prefix, so the
	 * prefix must keep ending with the plus sign.
	 */
	private static String INFO_CREDITS = "48小时内点击回复本条评论  +";
	private static String UNIT_CREDITS = "积分 ";
	private static String CASH_CREDITS = "(积分可提现)";

	/**
	 * 加回复标志
	 * @param context
	 * @param tlComment
	 * @param commenttype
	 * @param position
	 * @return
	 */
	public static SpannableString getTextReplyString(Context context,TLComment tlComment,CommentType commenttype,int position){
		// The position form forwards its argument as pro; the shorter overload passes -1, which is
		// the only pro value that lets a DYNAMIC reply get the VIP icon.
		return getText(context,tlComment,commenttype,position);
	}
	public static SpannableString getTextReplyString(Context context,TLComment tlComment,CommentType commenttype){
		return getText(context,tlComment,commenttype,-1);
	}
	
	/**
	 * Two routes. Without toNickName, the stored content already holds any reply prefix and is
	 * only re-laid-out for DYNAMIC. With toNickName, the prefix before the first ": " is thrown
	 * away and rebuilt from the nicknames, and the span offsets follow the rebuilt layout.
	 */
	private static SpannableString getText(Context context,TLComment tlComment,CommentType commenttype,int pro){
		SpannableString props=null;
		String text="";
		boolean flag=true;
		/**是否是回复这条评论的评论, 有toNickName证明是回复这些评论的评论*/
		if(tlComment.getToNickName()==null||TextUtils.isEmpty(tlComment.getToNickName())){
			text=tlComment.getContent();

			//这样文本格式已固定，特殊处理
			if(commenttype == CommentType.DYNAMIC)
			{
				String content = tlComment.getContent();
				// For DYNAMIC, "Ann: hi" becomes "Ann \nhi": nickname, a space, a newline, then
				// the body.
				int index = content.indexOf(": ");
				if(index > -1)
				{
					content = content.substring(index + 2);
					String tmpAdd = tlComment.getNickname() + " " + "\n";
					text = tmpAdd + content;
				}
			}
			props=new SpannableString(text);
			NickNameClickableSpan nickNameClickableSpan=new NickNameClickableSpan(context, tlComment.getUid());
			// For content such as "Ann回复Bo: hi", Ann (0–3) is linked to uid, and the text from
			// index 5 up to the first colon is linked to toUid; without a colon only the first
			// name is linked.
			if(text.startsWith(tlComment.getNickname()+REPLAY_SYMBOL)){
				props.setSpan(nickNameClickableSpan, 0, tlComment.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				int toNickStart=tlComment.getNickname().length()+REPLAY_SYMBOL.length();
				int toNickEnd=text.indexOf(":", toNickStart);
				if(toNickEnd > -1)
					props.setSpan(new NickNameClickableSpan(context, tlComment.getToUid()), toNickStart, toNickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(tlComment.getContent().startsWith(tlComment.getNickname())){
				// This tests the original content because text may have been rewritten for
				// DYNAMIC; the span runs one character past the nickname so it takes in the
				// separator that follows.
				props.setSpan(nickNameClickableSpan, 0, tlComment.getNickname().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}/*回复了别人的评论*/else{
			text=tlComment.getContent();
			String substring=null;
			// Without ": " the whole content is the body and flag stays true, so the reply layout
			// is used; with it, flag is true only when the prefix contains the marker.
			int index=text.indexOf(": ");
			if(index > -1){
				substring=text.substring(0, index);
				flag=substring.indexOf(REPLAY_SYMBOL)>-1?true:false;
				text=text.substring(index+2);
			}
			
			if(flag){
				if(commenttype == CommentType.TIMELINE){
					// TIMELINE reply example: "Ann回复Bo: hi".
					text=tlComment.getNickname()+REPLAY_SYMBOL+tlComment.getToNickName()+": "+text;
				}else if(commenttype == CommentType.DYNAMIC){
					String tmpAdd = tlComment.getNickname() + " " + "\n";
					// DYNAMIC reply example: "Ann \n回复Bo: hi", where the newline starts the marker
					// on its own line.
					text=tmpAdd + REPLAY_SYMBOL+tlComment.getToNickName() + ": " + text;
				}else{
					text=null;
				}
			}else{
				if(commenttype == CommentType.TIMELINE){
					text=tlComment.getNickname()+": "+text;
				}else if(commenttype == CommentType.DYNAMIC){
					String tmpAdd = tlComment.getNickname() + " " + "\n";
					text = tmpAdd + text;
				}else{
					text=null;
				}
			}
			props=new SpannableString(text);
			props.setSpan(new NickNameClickableSpan(context, tlComment.getUid()), 0, tlComment.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			/**判断是否为VIP,动态的才加VIP的标志 */
			if(commenttype == CommentType.DYNAMIC && -1 == pro ){
				// Compares the string forms of the two levels.
				if(VIPLevel.VIP.toString().equals(tlComment.getVipLevel().toString())){
					Drawable vipIcon = context.getResources().getDrawable(R.drawable.vip_icon);
					vipIcon.setBounds(0, 5, vipIcon.getIntrinsicWidth(), vipIcon.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(vipIcon, ImageSpan.ALIGN_BASELINE);
					// The icon replaces the single character right after the nickname, which in
					// the DYNAMIC layout is the space before the newline, so the other offsets do
					// not change.
					props.setSpan(span, tlComment.getNickname().length(), tlComment.getNickname().length() + 1,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			
			/** substring包含回复字段
			 * 时间轨的回复跟动态处理方式不一样,
			 * 所以分别处理了时间轨和动态
			 */
			if(flag==true){
				/** 用户的昵称长度 */
				int start=tlComment.getNickname().length();
				// With nickname "Ann" and toNickName "Bo": DYNAMIC gives start = 3 + 2 + 2 = 7
				// (skipping the space and newline) and end = 9; TIMELINE gives start = 5 and end =
				// 7.
				if(commenttype == CommentType.DYNAMIC)
					start=tlComment.getNickname().length()+REPLAY_SYMBOL.length()+2;    //加下一个换行和一个空格
				else
					start=tlComment.getNickname().length()+REPLAY_SYMBOL.length();
				int end=tlComment.getToNickName().length()+start;
				props.setSpan(new NickNameClickableSpan(context, tlComment.getToUid()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
		}
		return props;
		
	}
	
	public static SpannableString getGiftInfoString(Context context,String nickname,String toNickname,String uid,int giftCount,CommentType type){
		StringBuilder sb = new StringBuilder();
		try {
			sb = new StringBuilder(nickname);
		} catch (Exception e) {
			LogUtil.error(TAG, "用户昵称 == null，抛出异常");
		}
		
		// The offsets below assume exactly one separator character, and both TIMELINE and DYNAMIC
		// append one.
		if (type == CommentType.TIMELINE) {
			sb.append(":");
		}else if(type == CommentType.DYNAMIC){
			sb.append("\n");
		}
		sb.append(" ");
		sb.append(GIVE_GIFT);
		sb.append(" ");
		if(StringUtil.isNotEmpty(toNickname)){
			sb.append(toNickname);
		}
		sb.append(" ").append(giftCount).append(COUNT_GIFT);
		SpannableString spannableString= new SpannableString(sb.toString());
		// Links the nickname together with its separator, e.g. "Ann:" at 0–4.
		spannableString.setSpan(new NickNameClickableSpan(context, uid), 0, nickname.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int user_length = 0;
		if(StringUtil.isNotEmpty(toNickname)){
			// For "Ann: 送给 Bo 3朵花" the recipient starts at 3 + 2 + 3 = 8; the 3 counts the
			// separator and the two spaces around the gift word.
			int start=nickname.length()+GIVE_GIFT.length() + 3;
			spannableString.setSpan(new ForegroundColorSpan(USER_COLOR), start, (start+String.valueOf(toNickname).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
			user_length = toNickname.length();
		}
		
		// The 4 adds the space after the recipient: with "Bo" the count starts at 11; with no
		// recipient ("Ann: 送给  3朵花") it starts at 9.
		int start=nickname.length()+GIVE_GIFT.length() + user_length +4;
		spannableString.setSpan(new ForegroundColorSpan(COUNT_COLOR), start, (start+String.valueOf(giftCount).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
		return spannableString;
		
	}
	
	/**
	 * Compact form with no spaces and no recipient, e.g. "Ann:送给3朵花"; its name span uses type 1,
	 * so the link is drawn white. pro is not read.
	 */
	public static SpannableString getGiftInfoString(Context context,String nickname,String uid,int giftCount,CommentType type,int pro){
		
		StringBuilder sb = new StringBuilder(nickname);
		if (type == CommentType.TIMELINE) {
			sb.append(":");
		}else if(type == CommentType.DYNAMIC){
			sb.append("\n");
		}
		sb.append(GIVE_GIFT).append(giftCount).append(COUNT_GIFT);
		SpannableString spannableString= new SpannableString(sb.toString());
		spannableString.setSpan(new NickNameClickableSpan(context, uid,1), 0, nickname.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
		
	}
	
	/**
	 * 积分信息提示
	 */
	public static SpannableString getCreditsCountString(Context context,int creditsCount){
		String text = INFO_CREDITS + creditsCount + UNIT_CREDITS + CASH_CREDITS;
		SpannableString props=new SpannableString(text);

		// With creditsCount 25, the span runs from the plus sign to start + 3, colouring "+25".
		int start=INFO_CREDITS.length() - 1;
		int end=String.valueOf(creditsCount).length()+start + 1;
		props.setSpan(new ForegroundColorSpan(COUNT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
		
		// Second span colours the closing CASH_CREDITS text at the end of the string.
		start = props.length() - CASH_CREDITS.length();
		end = CASH_CREDITS.length()+start; 
		props.setSpan(new ForegroundColorSpan(COUNT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
		
		return props;
		
	}
	/**
	 * Same text as the two-argument form but with no spans; other is not read.
	 */
	public static SpannableString getCreditsCountString(Context context,int creditsCount, int other){
		String text = INFO_CREDITS + creditsCount + UNIT_CREDITS + CASH_CREDITS;
		return new SpannableString(text);
		
	}
	
	/**
	 * Link span for one user id: a tap opens that user's profile, and the type picks the link
	 * colour.
	 */
	static class NickNameClickableSpan extends ClickableSpan{

		private Context context;
		private String uid;
		private int type;
		
		public NickNameClickableSpan(Context context,String uid){
			this.context=context;
			this.uid=uid;
		}
		
		public NickNameClickableSpan(Context context,String uid, int type){
			this.context=context;
			this.uid=uid;
			this.type = type; 
		}
		
		@Override
		public void onClick(View widget) {
			// Starts the profile screen from the stored Context, passing the uid under "o_uid".
			Intent intent=new Intent(context, PersonageProfileActivity.class);
			intent.putExtra("o_uid", uid);
			context.startActivity(intent);
			
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// type stays 0 when the two-argument constructor is used, giving USER_COLOR; any other
			// value gives white.
			if(type == 0)
				ds.linkColor = USER_COLOR;
			else
				ds.linkColor = Color.WHITE;
			super.updateDrawState(ds);
			// Runs after super because ClickableSpan's default drawing turns underlining on.
			ds.setUnderlineText(false);
		}
		
	}
	
	public static final int OUTMODED_MODEL = -1;
	public static final int NEW_MODEL = 0;
}
