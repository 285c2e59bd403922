/*
 * Hosts a ChatEditViewer in a popup at the bottom of the screen, used to write a comment or reply
 * or to send flowers. showAsDropDown stores the reply prefix, target user and comment id, and
 * registers this object as the editor's text callback. It then sets the hint and opens the
 * keyboard. When the editor reports a message or flowers, the stored values go to the
 * ICommentsEditCallBack given to the latest show call.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.view.chatedit.ChatEditViewer;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;
import com.belrevex.moca.view.chatedit.ICommentsEditCallBack;
import com.belrevex.moca.view.chatedit.ITextEditCallBack;
import com.belrevex.moca.view.common.MyTipsDialog;

public class CommentsEditPopupView implements FlowerSendViewDimBg.IFlowerSendCallback, ITextEditCallBack{
    private Context context;
    private PopupWindow popupWindow;
    private ChatEditViewer chatEditViewer;
    private String replyInfo;
    ICommentsEditCallBack commentsEditCallBackack;
    private String commentId;
    private String toUId;

    FlowerSendViewDimBg.IFlowerSendCallback flowerSendCallback;
    public void serFlowerSendCallback(FlowerSendViewDimBg.IFlowerSendCallback callback){
    	flowerSendCallback = callback;
    }

    public CommentsEditPopupView(Context context) {
        initCommentsEditPopupView(context);
    }

    /**
     * The hint is "评论" only when there is no reply info and the editor is empty; otherwise
     * replyInfo is used as the hint.
     */
    public void showAsDropDown(View view, String replyInfo, String toUId, String commentId, int flowerCount, ICommentsEditCallBack commentsEditCallBackack) {
        this.replyInfo = replyInfo;
        this.toUId = toUId;
        this.commentId = commentId;
        this.commentsEditCallBackack = commentsEditCallBackack;
        chatEditViewer.setTextEditCallBack(this);
        chatEditViewer.setParentView(view);
        if (TextUtils.isEmpty(replyInfo) && !hasContent()) {
            chatEditViewer.setTextHint("评论");
        } 
        else {
            chatEditViewer.setTextHint(replyInfo);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The second setSoftInputMode call replaces the first, so ADJUST_RESIZE is the mode in
        // effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The flower count is refreshed on every show, and sendFlowers later reads it back from
        // the editor.
        chatEditViewer.updateFlowerCount(flowerCount);
        chatEditViewer.ShowInput();
    }

    ;

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setEditTextView(String text) {
        chatEditViewer.getEditText().setText(text);
    }

    private boolean hasContent() {
        String content = chatEditViewer.getEditText().getText().toString();
        return content != null && !content.equals("");
    }

    private void initCommentsEditPopupView(Context ctx) {
        this.context = ctx;
        chatEditViewer = new ChatEditViewer(ctx);
        // The fourth argument makes the window focusable from the start, so the edit text can take
        // keyboard input.
        popupWindow = new PopupWindow(chatEditViewer,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

   
	/**
	 * A non-empty toUId marks a reply: with replyInfo "R" and message "hi" the text sent is "Rhi".
	 * Without a toUId the text gets the prefix ": ", giving ": hi". The window is dismissed in
	 * both cases.
	 */
	@Override
	public void sendMsg(String msgContent) {
		if(commentsEditCallBackack!=null){
			 if(toUId != null && !TextUtils.isEmpty(toUId))
	            //回复
				commentsEditCallBackack.sendCommments(replyInfo + msgContent, toUId, commentId);
			 else
			    //评论
				commentsEditCallBackack.sendCommments(": "+msgContent, toUId,commentId);
		}
		 dismiss();
	}

	@Override
	public void sendMediaMessage(MessageType media, String filePath,
			String msg) {
	}

	@Override
	public void onEditViewHeightChanged() {
	}


	/**
	 * With a flower count below 1, a tips dialog is shown instead of sending. Unlike sendMsg, this
	 * method leaves the window open.
	 */
	@Override
	public void sendFlowers(FlowerSendViewDimBg.FlowerType type, int num) {
		if(commentsEditCallBackack!=null){
            if (chatEditViewer.flowerCount < 1) {
                MyTipsDialog.showFlowertipsDialog(context);
            } else {
			    commentsEditCallBackack.sendFlowers(num, toUId,commentId);
            }
        }
	}
}
