package com.belrevex.moca.view.widget.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.model.recommend.RecommentModel;

/**
 * One card of a {@link CardStackView}: the recommended user's photo, nick, greeting and time
 * (R.layout.swipe_item), with a like and a dislike stamp that show as the card is dragged.
 */
public class CardItemView extends FrameLayout {

	private RecommentModel mItem;
	private View mLikeStamp;
	private View mDislikeStamp;

	public CardItemView(Context context) {
		super(context);
		init(context);
	}

	public CardItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.swipe_item, this, true);
		mLikeStamp = findViewById(R.id.iv_like_stamp);
		mDislikeStamp = findViewById(R.id.iv_dislike_stamp);
		onCancelled(this);
	}

	/** Keeps the user this card shows. */
	public void bind(RecommentModel item) {
		mItem = item;
		onCancelled(this);
	}

	public RecommentModel getRecommentModelItem() {
		return mItem;
	}

	/** Dragged towards the left shows the dislike stamp, towards the right the like stamp. */
	public void onUpdateProgress(boolean fromLeft, float scrollProgressPercent, View view) {
		float alpha = Math.max(0f, Math.min(1f, scrollProgressPercent));
		setStamp(mLikeStamp, fromLeft ? 0f : alpha);
		setStamp(mDislikeStamp, fromLeft ? alpha : 0f);
	}

	/** choice true is like. */
	public void onChoiceMade(boolean choice, View view) {
		setStamp(mLikeStamp, choice ? 1f : 0f);
		setStamp(mDislikeStamp, choice ? 0f : 1f);
	}

	public void onCancelled(View view) {
		setStamp(mLikeStamp, 0f);
		setStamp(mDislikeStamp, 0f);
	}

	private static void setStamp(View stamp, float alpha) {
		if (stamp != null) {
			stamp.setAlpha(alpha);
			stamp.setVisibility(alpha > 0f ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
