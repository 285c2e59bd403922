/*
 * Wraps one CommentTxt and decides whether to fill it from the sign of the comment's number.
 * getItemViewType maps a positive number to 1, a negative one to 0 and zero to 2, the same values
 * as FLOWER_GIFT, SPLIT_LINE and TEXT_COMMNET.
 */
package com.belrevex.moca.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.friendRing.TLComment;

public class CommentView extends LinearLayout {
	private static final int SPLIT_LINE = 0;
	private static final int FLOWER_GIFT = 1;
	private static final int TEXT_COMMNET = 2;
	CommentFlower mCommentFlower;
	CommentTxt mCommentTxt;
	Context context;

	public CommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CommentView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.comment_view, this);
		mCommentTxt = (CommentTxt) findViewById(R.id.comment_txtLayout);
		this.context = context;
	}
	
	public void initLoadData(CommentType type, TLComment comment, boolean islast) {
		// Types 1 and 2 both show the text row and differ only in the isComment flag passed on;
		// for example, number 5 passes true and 0 passes false. Type 0, such as number -1, leaves
		// the row untouched.
		if (getItemViewType(comment) == 1) {
			mCommentTxt.setVisibility(View.VISIBLE);
			mCommentTxt.initLoadData(type, comment, true);
		} else if (getItemViewType(comment) == 2) {
			mCommentTxt.setVisibility(View.VISIBLE);
			mCommentTxt.initLoadData(type, comment, false);
		}
	}
	

	public int getItemViewType(TLComment comment) {
		int position = -1;
		if (comment.getNumber() > 0) {
			position = 1;
		} else if (comment.getNumber() < 0) {
			position = 0;
		} else {
			position = 2;
		}
		return position;
	}
}
