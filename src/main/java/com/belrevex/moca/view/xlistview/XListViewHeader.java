/*
 * Header view for a pull-to-refresh list. The caller drives the height of an inner container
 * through setVisiableHeight and moves a three-state machine (normal, ready, refreshing) through
 * setState. Each state change swaps the arrow for the progress image, rotates the arrow and sets
 * the hint text. Entering the refreshing state also starts a CountdownHelper, whose ticks arrive
 * in time() and rewrite the hint text. The header starts at zero height, so nothing shows until
 * the caller grows it.
 */
package com.belrevex.moca.view.xlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.util.CountdownHelper;
import com.belrevex.moca.util.LoadingTextUtils;

/**
 * 列表刷新时的头部视图
 */
public class XListViewHeader extends LinearLayout implements CountdownHelper.TimeListener {

	/** 默认状态 */
	public final static int STATE_NORMAL = 0;

	/** Header进入准备阶段 */
	public final static int STATE_READY = 1;

	/** 刷新中 */
	public final static int STATE_REFRESHING = 2;

	/**
	 * Last state applied by setState; it starts as NORMAL, so a first setState(STATE_NORMAL) call
	 * is a no-op.
	 */
	private int mState = STATE_NORMAL;

	private LinearLayout mContainer;// 头部容器

	/** 下拉提示箭头 */
	private ImageView mArrowImageView;
	/** 提示文本框 */
	private TextView mHintTextView;
	/** 刷新中的进度图 */
	private ImageView mProgressImageView;

	/** 准备状态时的提示 箭头动画 */
	private Animation mRotateUpAnim;
	/**
	 * Reverses the up animation from -180 back to 0. Both animations use fillAfter, so the arrow
	 * keeps its end angle and stays flipped while in READY.
	 */
	private Animation mRotateDownAnim;

	/** 刷新状态时的动画 */
	private AnimationDrawable animDrawable;

	/** 箭头旋转动画时长(毫秒) */
	private final int ROTATE_ANIM_DURATION = 180;

	/** 设置刷新页面是否是多彩色 */
	private boolean isColorfulBg = false;

	/** 刷新计时 */
	private CountdownHelper timer;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Reads the boolean at index 3 of the ExtendedListView styleable into isColorfulBg, recycling
	 * the array before the view is built.
	 */
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtendedListView);
		isColorfulBg = typedArray.getBoolean(3, false);
		typedArray.recycle();
		initView(context);
	}

	/**
	 * 初始化界面
	 */
	private void initView(Context context) {
		// Passes this as the listener, so the timer's ticks reach time().
		timer = new CountdownHelper(this);
		// 初始化Header布局
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		// Inflating with a null root drops the layout's own root params; they are replaced by lp,
		// which is full width and zero height, so the header stays hidden until setVisiableHeight
		// grows it.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_item_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.TOP);

		// 初始化箭头、提示和进度
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressImageView = (ImageView) findViewById(R.id.xlistview_header_progressview);
		// The cast requires the progress image's drawable to be an AnimationDrawable; setState
		// starts and stops it.
		animDrawable = (AnimationDrawable) mProgressImageView.getDrawable();

		// 初始化向上箭头动画
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);

		// 初始化向下箭头动画
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		// Returns early for an unchanged state, so repeated calls during a drag do not restart
		// animations or the timer.
		if (state == mState) {
			return;
		}

		// When refreshing, the hint text view is left as it was, so it stays visible from earlier
		// states.
		if (state == STATE_REFRESHING) { // 显示进度
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressImageView.setVisibility(View.VISIBLE);
		} else { // 显示箭头
			mArrowImageView.setVisibility(View.VISIBLE);
			mHintTextView.setVisibility(View.VISIBLE);
			mProgressImageView.setVisibility(View.INVISIBLE);
		}
		// The timer is stopped on every transition; only the REFRESHING case below restarts it.
		timer.stop();
		switch (state) {
			case STATE_NORMAL:
				// From READY the arrow rotates back down; from REFRESHING it is only cleared. For
				// example, NORMAL to READY to NORMAL plays the up animation, then the down one.
				if (mState == STATE_READY) {
					mArrowImageView.startAnimation(mRotateDownAnim);
					LogUtil.error(getClass(), "开始");
				}
				if (mState == STATE_REFRESHING) {
					mArrowImageView.clearAnimation();
					LogUtil.error(getClass(), "结束");
				}
				mHintTextView.setText(R.string.xlistview_header_hint_normal);
				timer.stop();
				animDrawable.stop();
				break;
			case STATE_READY:
				// Always true here, because an equal state already returned above.
				if (mState != STATE_READY) {
					mArrowImageView.clearAnimation();
					mArrowImageView.startAnimation(mRotateUpAnim);
					mHintTextView.setText(R.string.xlistview_header_hint_ready);
				}
				timer.stop();
				animDrawable.stop();
				break;
			case STATE_REFRESHING:
				// Shows the loading text at once; timer ticks then replace it through time().
				mHintTextView.setText(R.string.xlistview_header_hint_loading);
				animDrawable.start();
				timer.start();
				break;
		}
		// Stored only after the switch, so the cases above can compare against the previous state.
		mState = state;
	}

	/**
	 * 计时回调，更新提示文本
	 */
	@Override
	public void time(int second) {
		LogUtil.error(getClass(), "计时器时间:" + second);
		// Hands the tick value and the hint view to LoadingTextUtils, which writes the text.
		LoadingTextUtils.setLoadingText(second, mHintTextView);
	}

	/**
	 * 设置可视区域的高度
	 */
	public void setVisiableHeight(int height) {
		// Negative heights are clamped, so a drag that computes -15 sets a height of 0.
		if (height < 0) {
			height = 0;
		}
		// The cast holds because mContainer was added with LinearLayout.LayoutParams in initView.
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	/**
	 * 获取可视的高度
	 */
	public int getVisiableHeight() {
		// Returns the height from the last layout pass, not the lp.height just set, so it can lag
		// behind a setVisiableHeight call until the next relayout.
		return mContainer.getHeight();
	}

}
