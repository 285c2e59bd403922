/*
 * Draws one flower-gift entry of a comment list. initView inflates the layout and finds the child
 * views once. initLoadData first resets the styling, then picks the status text and colours from
 * the gift status and from whether the giver is the signed-in user. It also shows or hides the
 * giver's avatar by CommentType and sets the flower image from the count and colour.
 */
package com.belrevex.moca.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.view.chat.FlowerUtils;
import com.belrevex.moca.view.common.AvatarView;
import com.belrevex.moca.view.common.TextViewWithClickSpan;
import com.belrevex.moca.view.timeline.CommentsExpressionUtil;

public class CommentFlower extends LinearLayout{
	
	ImageView flowerImageView;  // 花的图片
	ImageView  spliteImageView;   // 分割线
	TextView  contentTextView;    //评论内容
	TextView creditsTextView;     //动态界面送的花
	TextView timeTextView;        //时间
	TextView  giftTextView;       //送花，扣花文字信息
	TextView time_comment; //个人界面评论时间
	AvatarView avatar_comment;    //个人界面评论头像
	AvatarView avatar_flower;    //  个人界面送花人头像
	
	View flowerLayout;
	
	Context  context;
	UserMediator mUserMediator;
	
	
	public CommentFlower(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CommentFlower(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CommentFlower(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.timeline_comment_flower_view,this);
		flowerLayout = findViewById(R.id.flowerLayout);
		giftTextView = (TextView) findViewById(R.id.giftTextView);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		flowerImageView = (ImageView) findViewById(R.id.flowerImageView);
		creditsTextView = (TextView) findViewById(R.id.creditsTextView);
		// The local link movement method lets clickable spans in the gift text react to taps.
		giftTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getLocalInstance());
		avatar_flower=(AvatarView) findViewById(R.id.img_flowerAvatar);
		this.context = context;
		mUserMediator=(UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	}
	
	public void initLoadData(CommentType type,TLComment comment){
		giftTextView.setText(CommentsExpressionUtil.getGiftInfoString(context, comment.getNickname(), null,
				comment.getUid(), comment.getNumber(), type));
		// Reset to the plain style first, so white text and the highlight background from an
		// earlier call on this view do not carry over.
		giftTextView.setTextColor(Color.BLACK);
		creditsTextView.setVisibility(View.VISIBLE);
		flowerLayout.setBackgroundResource(R.drawable.transparent_bg);
		// Collected and overdue gifts both hide the credits and show a grey fixed status text in
		// place of a time.
		if (comment.getGiftStatus() == TLComment.GIFT_STATUS_COLLECTED) {
			creditsTextView.setVisibility(View.GONE);
			timeTextView.setTextColor(0xFFafafaf);
			timeTextView.setText("\u5df2\u9886\u53d6");
		} else if (comment.getGiftStatus() == TLComment.GIFT_STATUS_OVERDUE) {
			creditsTextView.setVisibility(View.GONE);
			timeTextView.setTextColor(0xFFafafaf);
			timeTextView.setText("\u5df2\u8fc7\u671f");
		} else {
			// Any other status shows the creation time in orange.
			timeTextView.setTextColor(0xFFFF6A00);
			timeTextView.setText(DateUtil.formatTime((comment.getCreateTime())));
			// A gift from the signed-in user shows no credits and keeps the plain style. Anyone
			// else's gift gets the rebuilt gift text, a credits string and white text on the
			// selectable background.
			if (comment.getUid().equals(mUserMediator.getCurrentUserId())) {  //为自己送的花
				creditsTextView.setVisibility(View.GONE);
			} else {
				creditsTextView.setVisibility(View.VISIBLE);
				giftTextView.setText(CommentsExpressionUtil.getGiftInfoString(context, comment.getNickname(),
						comment.getUid(), comment.getNumber(), type, 1));
				creditsTextView.setText(CommentsExpressionUtil.getCreditsCountString(context, comment.getNumber(), 1));
				flowerLayout.setBackgroundResource(R.drawable.sel_comment_flower_bg);
				timeTextView.setTextColor(context.getResources().getColor(R.color.white));
				creditsTextView.setTextColor(context.getResources().getColor(R.color.white));
				giftTextView.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
		
		// Comment types other than TIMELINE and DYNAMIC leave the avatar's visibility as it was.
		if(type==CommentType.TIMELINE){
			avatar_flower.setVisibility(View.GONE);
		}else if(type==CommentType.DYNAMIC){
			avatar_flower.setVisibility(View.VISIBLE);
			// The third argument is true only when the comment's auth string equals that of
			// VIDEO_AUTH_STATE_PASSED.
			avatar_flower.showView(comment.getUid(),comment.getAvatarURL(),comment.getAuth().toString().equals(AUTH.VIDEO_AUTH_STATE_PASSED.toString())?true:false);
		}
		
		
		int  flowerResource= FlowerUtils.getFlowerResource(comment.getNumber(),comment.getColor());
		flowerImageView.setImageResource(flowerResource);
	}

}
