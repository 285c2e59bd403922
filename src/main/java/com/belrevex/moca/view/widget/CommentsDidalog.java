/*
 * A bottom-anchored dialog holding a ChatEditViewer for writing a comment, a reply or a flower
 * gift. The caller constructs it, passes the reply target through showAsDropDown, sets a
 * CloseDialogListener and then shows it. Showing runs onCreate, which inflates the layout and
 * configures the editor from the stored values. The editor calls back into sendMsg or sendFlowers,
 * which forward to the ICommentsEditCallBack and then ask the listener to close the dialog.
 */
package com.belrevex.moca.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.view.chatedit.ChatEditViewer;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;
import com.belrevex.moca.view.chatedit.ICommentsEditCallBack;
import com.belrevex.moca.view.chatedit.ITextEditCallBack;
import com.belrevex.moca.view.common.MyTipsDialog;

/**
 * 动态回复或评论弹出框
 */
public class CommentsDidalog extends Dialog implements FlowerSendViewDimBg.IFlowerSendCallback, ITextEditCallBack {

	private ImageView iView;
	private Context context;
	private View parent;
	private String replyInfo;
	private String toUId;
	private ChatEditViewer chatEditViewer;
	private int flowerCount;
	FlowerSendViewDimBg.IFlowerSendCallback flowerSendCallback;
	ICommentsEditCallBack commentsEditCallBackack;
	private String commentId;
	
	public interface CloseDialogListener {
		public void closeDialog();

	}
	
	private CloseDialogListener closeDialogListener = null;

	public CommentsDidalog(Context context) {
		super(context);
		try {
			this.context = context;
			this.getContext().setTheme(R.style.Dialog_Translucent_NoTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Only stores the values and shows nothing. It must be called before show() runs onCreate, or
	 * initView will not see them.
	 */
	public void showAsDropDown(View parent, String replyInfo, String toUId,String commentId, int flowerCount,ICommentsEditCallBack commentsEditCallBackack) {
		this.parent = parent;
		this.replyInfo = replyInfo;
		this.toUId = toUId;
		this.commentId=commentId;
		this.flowerCount = flowerCount;
		this.commentsEditCallBackack = commentsEditCallBackack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 填充对话框的布局
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
		// 初始化一个WindowManager.LayoutParams
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		// A fresh LayoutParams replaces the window's attributes, and only its gravity is set,
		// which pins the dialog to the bottom.
		params.gravity = Gravity.BOTTOM;

		int editViewHeight = (int) context.getResources().getDimension(R.dimen.dimens_xh_350dp);
		getWindow().setAttributes(params);

		// 设置布局
		setContentView(view, new RelativeLayout.LayoutParams(-1, editViewHeight));
		initView();

	}

	private void initView() {
		iView = (ImageView) findViewById(R.id.image_view);
		chatEditViewer = (ChatEditViewer) findViewById(R.id.chatEditViewer);
		chatEditViewer.setNeedMoreButton(false);
		chatEditViewer.setTextEditCallBack(this);
		chatEditViewer.setParentView(parent);
		// The default hint is used only when there is no reply text and the editor is empty;
		// otherwise replyInfo is shown, even if it is empty.
		if (TextUtils.isEmpty(replyInfo) && !hasContent()) {
			chatEditViewer.setTextHint("评论");
		} else {
			chatEditViewer.setTextHint(replyInfo);
		}
		chatEditViewer.updateFlowerCount(flowerCount);
		chatEditViewer.ShowInput();
		setOnClickListener();
	}

	private void setOnClickListener() {
		
		iView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentsDidalog.this.dismiss();

			}
		});
		
		chatEditViewer.setCloseListener(new ChatEditViewer.CloseListener() {
			@Override
			public void close() {
				dismiss();
			}
		});


	}
	
	public void serFlowerSendCallback(FlowerSendViewDimBg.IFlowerSendCallback flowerSendCallback) {
		this.flowerSendCallback = flowerSendCallback;
	}
	
	/**
	 * Before onCreate, chatEditViewer is still null and the value is dropped.
	 */
	public void setEditTextView(String value) {
		if(null!=chatEditViewer){
			chatEditViewer.getEditText().setText(value);
		}
	}
	
	private boolean hasContent() {
		String content = chatEditViewer.getEditText().getText().toString();
		return null == content || content.equals("") ? false : true;
	}

	@Override
	public void sendMsg(String msg) {
		if(commentsEditCallBackack!=null){
			// With a target uid the reply prefix is prepended, so replyInfo "Reply:" and msg "hi"
			// give "Reply:hi". Without a target uid the text becomes ": hi".
			if(toUId!=null&&!TextUtils.isEmpty(toUId)){
				commentsEditCallBackack.sendCommments(replyInfo+msg,toUId,commentId);
			}else{
				commentsEditCallBackack.sendCommments(": "+msg,toUId,commentId);
			}
			
		}
		// closeDialog is called whether or not a comments callback is set, so
		// setCloseDialogListener must be called before the user can send.
		closeDialogListener.closeDialog();
	}

	@Override
	public void sendFlowers(FlowerSendViewDimBg.FlowerType type, int flowerCount) {
		if(commentsEditCallBackack!=null){
			// With a flower count below one in the editor, a tip dialog is shown and the method
			// returns without sending or closing.
			if(chatEditViewer.flowerCount<1){
				MyTipsDialog.showFlowertipsDialog(context);
				return;
			}
			commentsEditCallBackack.sendFlowers(flowerCount,toUId,commentId);
		}
		closeDialogListener.closeDialog();
	}

	@Override
	public void sendMediaMessage(MessageType type, String txt, String fileSize) {

	}
	
	@Override
	public void onEditViewHeightChanged() {

	}


	public CloseDialogListener getCloseDialogListener() {
		return closeDialogListener;
	}

	public void setCloseDialogListener(CloseDialogListener closeDialogListener) {
		this.closeDialogListener = closeDialogListener;
	}



}
