/*
 * A single text comment row. initView inflates the layout and finds the body and time views.
 * initLoadData fills the time with the comment's own time string and the body with the text built
 * by CommentTextUtil.
 */
package com.belrevex.moca.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.util.CommentTextUtil;
import com.belrevex.moca.view.common.TextViewWithClickSpan;

public class CommentTxt extends LinearLayout {
	TextView contentTextView; // 评论内容
	TextView time_comment; // 个人界面评论时间
	Context context;

	@SuppressLint("NewApi")
	public CommentTxt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CommentTxt(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CommentTxt(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.timeline_comment_text_new_view, this);
		contentTextView = (TextView) findViewById(R.id.contentTextView);
		time_comment = (TextView) findViewById(R.id.comment_time);
		// This movement method makes clickable spans in the built comment text respond to taps.
		contentTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getLocalInstance());
		this.context = context;
	}

	public void initLoadData(CommentType type, TLComment comment, boolean isComment) {
		// The time is shown exactly as the comment supplies it, with no formatting here.
		time_comment.setText(comment.getCommentTime());
		contentTextView.setText(CommentTextUtil.buildCommentText(comment));
	}

}
