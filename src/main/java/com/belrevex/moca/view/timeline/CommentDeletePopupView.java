/*
 * Shows a full-width popup at the bottom of the screen with delete and cancel buttons, plus a
 * reply button when one is enabled. A show call stores the callback and position. One shared
 * listener reports the tapped button as an OperationType COMMENT_ code with that position, then
 * dismisses the window. The constructor used decides whether reply is offered for the life of the
 * instance.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belrevex.moca.R;

public class CommentDeletePopupView {
	private Context context;
	private PopupWindow popupWindow;
	private View mView;
	private View blankView;
	private Button deleteButton;
	private Button cancelButton;
	private Button replyButton;
	private boolean reply = false;
	private ICommentDeleteOnClick commentDeleteOnClick;
	private int position;

	public CommentDeletePopupView(Context context) {
		reply = false;
		initCommentDeletePopupView(context);
	}

	/**
	 * Turns on the reply button; the position that gets reported comes from the most recent
	 * showAsDropDown call.
	 */
	public CommentDeletePopupView(Context context, int position) {
		reply = true;
		initCommentDeletePopupView(context);
	}

	/**
	 * Pins the window to the bottom of the anchor's window with Gravity.BOTTOM instead of placing
	 * it below the anchor view.
	 */
	public void showAsDropDown(View view, int position,
			ICommentDeleteOnClick commentDeleteOnClick) {
		this.commentDeleteOnClick = commentDeleteOnClick;
		this.position = position;
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Each setSoftInputMode call replaces the mode, so ADJUST_RESIZE is the mode in effect
		// when the window shows.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(view, Gravity.BOTTOM , 0,0) ;
	};

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void initCommentDeletePopupView(Context context) {
		this.context = context;
		mView = LayoutInflater.from(context).inflate(
				R.layout.timeline_comment_delete_pop_view, null);
		// MATCH_PARENT width makes the panel span the full width of the screen.
		popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initView();
	}

	public interface ICommentDeleteOnClick {
		public void onCommentDeleteButtonClick(int buttonType, int position);
	}

	/**
	 * Must run after reply has been assigned, because reply decides the reply button's visibility
	 * and whether it gets a listener.
	 */
	private void initView() {
		blankView = mView.findViewById(R.id.blankView);
		deleteButton = (Button) mView.findViewById(R.id.deleteButton);
		cancelButton = (Button) mView.findViewById(R.id.cancelButton);
		replyButton = (Button) mView.findViewById(R.id.replyButton);

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The default COMMENT_CANCEL covers both the cancel button and the blank area, so
				// tapping outside the buttons counts as cancel.
				int buttonType = OperationType.COMMENT_CANCEL;
				if (view == deleteButton) {
					buttonType = OperationType.COMMENT_DELETE;
				} else if (view == replyButton) {
					buttonType = OperationType.COMMENT_REPLY;
				}
				if (commentDeleteOnClick != null) {
					commentDeleteOnClick
							.onCommentDeleteButtonClick(buttonType, position);
				}
				dismiss();
			}
		};
		deleteButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
		blankView.setOnClickListener(onClickListener);
		// Without reply, the button is gone and gets no listener, so COMMENT_REPLY is never
		// reported.
		if (reply) {
			replyButton.setVisibility(View.VISIBLE);
			replyButton.setOnClickListener(onClickListener);
		} else {
			replyButton.setVisibility(View.GONE);
		}
	}
}
