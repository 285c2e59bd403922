/*
 * Collects up to 300 characters of feedback text and sends it through UserMediator. The send runs
 * on a new background thread, and the result comes back to the UI thread through a Handler. On
 * success the activity shows a confirmation toast and closes. On failure it shows the exception's
 * message and stays open, so the user can retry.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ToastHelper;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.VerifyUtil;
import com.belrevex.moca.view.AbstractActivity;

public class FeedbackActivity extends AbstractActivity {
	private Context context = this;
	private EditText feedbackEditText;
	private TextView tipTextView;
	private UserMediator userMediator;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
		initViews();
	}

	private void initViews() {
		feedbackEditText = (EditText) findViewById(R.id.edittext_feedback);
		tipTextView = (TextView) findViewById(R.id.feedbackTextView);
		
	}
	
	public void onClickBack(View v){
		finish();
	}
	
	public void onClickConfirm(View v){
		final String content = feedbackEditText.getText().toString();
		// VerifyUtil.checkLength decides whether the text fits the 300 limit. If it does not, only
		// the tip toast is shown and nothing is sent.
		if(!VerifyUtil.checkLength(content, 300)){
			ToastHelper.showToastResource(R.string.feedback_max_tip, context);
			return;
		}
		// sendFeedback is a blocking call that can throw MCException, so it runs off the UI
		// thread. Its outcome is posted to handler rather than touching views here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					userMediator.sendFeedback(content);
					handler.sendEmptyMessage(MSG_SUCCESS);
				} catch (MCException e) {
					// The error text travels in Message.obj, and the MSG_ERROR branch turns it
					// back into the toast text.
					handler.sendMessage(handler.obtainMessage(MSG_ERROR, e.getMessage()));
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private static final int MSG_SUCCESS = 0;

	private static final int MSG_ERROR = 1;

	/**
	 * Created on the activity's thread, so handleMessage runs there and may show toasts and call
	 * finish().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				ToastHelper.showToast("感谢您的反馈", context);
				finish();
				break;
				
			case MSG_ERROR:
				ToastHelper.showToast(msg.obj.toString(), context);
				break;

			default:
				break;
			}
		}
	};

}
