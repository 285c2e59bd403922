/*
 * A header action bar that inflates timeline_header_bar into itself, finds five image buttons and
 * sends every click through one shared listener. That listener maps the clicked view to a
 * ClickType and forwards it to the registered ITimelineHeaderOnClick. The buttonShow flag and the
 * showType field together let the showButtons variants and hideButtons skip repeated calls.
 * Setting the callback hides the optional buttons, so a caller sets the callback and then calls a
 * showButtons variant. The back button is never hidden here.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.model.friendRing.TimeLine;

/**
 * 时间轴头部的操作栏
 * **/
public class TimeLineHeaderBar extends LinearLayout {
	private ImageButton backImageButton;

	private ImageButton commentsImageButton;
	private ImageButton favoriteImageButton;
	private ImageButton chatImageButton;
	private ImageButton joinImageButton;

	/**
	 * Last type passed to a showButtons variant; it is compared with the new type so that a
	 * repeated call with the same type does nothing.
	 */
	private TimeLine.ShowType showType;
	private ITimelineHeaderOnClick timelineHeaderOnClick;
	private Context context;
	/**
	 * Starts true so that the first hideButtons call really hides the buttons; after that it
	 * records whether a showButtons variant has run since the last hide.
	 */
	private boolean buttonShow = true;

	public TimeLineHeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimeLineHeaderView(context);
	}

	public TimeLineHeaderBar(Context context) {
		super(context);
		initTimeLineHeaderView(context);
	}

	/** 设置点击回调接口 **/
	public void setTimelineHeaderOnClick(ITimelineHeaderOnClick headerOnClick) {
		timelineHeaderOnClick = headerOnClick;
		hideButtons();
	}

	/** 显示按键 **/
	public void showButtons(TimeLine.ShowType type) {

		// Only the type is compared, and neither branch hides a button, so changing type while
		// shown adds to the visible set: SELF then OTHERS leaves comments, favorite and chat all
		// visible.
		if (buttonShow == true && showType == type) {
			return;
		}
		buttonShow = true;
		showType = type;
		if (type == TimeLine.ShowType.SELF) {
			commentsImageButton.setVisibility(View.VISIBLE);
		} else if (type == TimeLine.ShowType.OTHERS) {
			favoriteImageButton.setVisibility(View.VISIBLE);
			chatImageButton.setVisibility(View.VISIBLE);
		}

	}

	/** 显示按键（按群组角色） **/
	public void showButtons(TimeLine.ShowType type, int role) {
		// The guard ignores role, so a second call with the same type but a different role returns
		// here without changing anything.
		if (buttonShow == true && showType == type) {
			return;
		}
		buttonShow = true;
		showType = type;
		// With role 3 the join button appears in place of chat; every other role value shows
		// favorite and chat.
		if (role == 3) {
			favoriteImageButton.setVisibility(View.VISIBLE);

			joinImageButton.setVisibility(View.VISIBLE);
		} else {
			favoriteImageButton.setVisibility(View.VISIBLE);
			chatImageButton.setVisibility(View.VISIBLE);
		}

	}

	/** 隐藏按键 **/
	public void hideButtons() {
		if (buttonShow == false)
			return;
		buttonShow = false;
		// The back button is left untouched, so it stays visible and clickable.
		commentsImageButton.setVisibility(View.GONE);
		favoriteImageButton.setVisibility(View.GONE);
		chatImageButton.setVisibility(View.GONE);
		joinImageButton.setVisibility(View.GONE);
	}

	public void UpdateFavoriteState(int state) {
		// State 3 selects icon_bule_each_other_follow and 1 selects icon_bule_cancal_follow; any
		// other value, including 0 or a negative number, falls through to icon_bule_follow.
		if (state == 3) {
			favoriteImageButton
					.setImageResource(R.drawable.icon_bule_each_other_follow);
		} else if (state == 1) {
			favoriteImageButton
					.setImageResource(R.drawable.icon_bule_cancal_follow);
		} else {
			favoriteImageButton.setImageResource(R.drawable.icon_bule_follow);
		}
	}

	private void initTimeLineHeaderView(Context c) {
		context = c;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, and they must
		// exist before initView can find them by id.
		inflater.inflate(R.layout.timeline_header_bar, this);
		initView();
	}

	private void initView() {
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		commentsImageButton = (ImageButton) findViewById(R.id.commentsImageButton);
		favoriteImageButton = (ImageButton) findViewById(R.id.favoriteImageButton);
		chatImageButton = (ImageButton) findViewById(R.id.chatImageButton);
		joinImageButton = (ImageButton) findViewById(R.id.joinImageButton);
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks that arrive before a callback is set are dropped.
				if (timelineHeaderOnClick != null) {
					// NONE is sent only when the view matches none of the five buttons.
					ITimelineHeaderOnClick.ClickType ct = ITimelineHeaderOnClick.ClickType.NONE;
					if (backImageButton.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.BACK;
					} else if (commentsImageButton.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.COMMENTS;
					} else if (favoriteImageButton.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.FAVORIATE;
					} else if (chatImageButton.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.CHAT;
					} else if (joinImageButton.equals(v)) {
						ct = ITimelineHeaderOnClick.ClickType.JOIN;
					}
					timelineHeaderOnClick.onHeaderButtonClick(ct);
				}
			}
		};
		backImageButton.setOnClickListener(clickListener);
		commentsImageButton.setOnClickListener(clickListener);
		favoriteImageButton.setOnClickListener(clickListener);
		chatImageButton.setOnClickListener(clickListener);
		joinImageButton.setOnClickListener(clickListener);

	}
}
