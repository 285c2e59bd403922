/*
 * Dialog-style screen for reporting a group whose id arrives in the GROUP_REPORT_ID extra. The
 * report runs on the application's shared executor. It loads the latest received contents for the
 * group through ChatMediator and passes them to ReportMediator.reportUser. It then posts success
 * or an error code to mHandler, which dismisses the progress dialog and either finishes or shows
 * an error toast. If the caller sets GROUP_GROUP_FAV, an extra button is shown that ends the
 * screen with result code 111.
 */
package com.belrevex.moca.view.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.ReportMediator;
import com.belrevex.moca.view.base.AbstractActivity;

public class GroupReportDialogActivity extends AbstractActivity {
	private ChatMediator chatMediator;
	private ReportMediator reportMediator;
	private static final int GROUP_REPORT_SUCCESS = 1;
	private static final int GROUP_REPORT_ERROR = 2;
	private Button fav_no_btn;
	/**
	 * 群组id
	 */
	public static final String GROUP_REPORT_ID = "GROUP_REPORT_ID";
	public static final String GROUP_GROUP_FAV = "GROUP_GROUP_FAV";
	private String groupID;

	/**
	 * 用于接收异步线程的消息，更新UI。
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch so that both outcomes close the progress dialog. On
			// error the screen stays open and the report can be tried again.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case GROUP_REPORT_SUCCESS:
				ToastUtil.showToast("举报成功", GroupReportDialogActivity.this);
				GroupReportDialogActivity.this.finish();
				break;
			case GROUP_REPORT_ERROR:
				// arg1 carries the MCException code set in groupReport.
				ToastUtil.showErrorToast(msg.arg1,
						GroupReportDialogActivity.this);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_report_dialog_activity);
		chatMediator = (ChatMediator) mediatorManager
				.getMediator("ChatMediator");
		reportMediator = (ReportMediator) mediatorManager
				.getMediator("ReportMediator");
		// Defaults to false, so the extra button is left as the layout defines it unless the
		// caller asks for it.
		boolean selectFav = getIntent().getBooleanExtra(GROUP_GROUP_FAV,false);
		if (selectFav) { 
			fav_no_btn = (Button) findViewById(R.id.fav_no_btn);
			fav_no_btn.setVisibility(View.VISIBLE);
			fav_no_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(111);
					GroupReportDialogActivity.this.finish();
				}
			});
		}
		// A missing extra leaves groupID null, and that null is passed to both mediators when
		// reporting.
		groupID = getIntent().getStringExtra(GROUP_REPORT_ID);
	}

	/**
	 * 举报群组
	 * 
	 * @param v
	 */
	public void OnGroupReportClick(View v) {
		groupReport(0);
	}

	/**
	 * 取消按钮
	 * 
	 * @param v
	 */
	public void OnClickCancel(View v) {
		this.finish();
	}

	/**
	 * 整个view
	 * 
	 * @param v
	 */
	public void onReportViewClick(View v) {
		this.finish();
	}

	private void groupReport(final int index) {
		ProgressDialogHelper.show(getResources().getString(R.string.common_wait), this);
		MainApplication.getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				// The message is obtained up front so the try and catch paths fill the same
				// object, and a single sendMessage covers both.
				Message msg = mHandler.obtainMessage();
				try {
					String message = chatMediator
							.getLatestReceiverContents(true,groupID);
					// The fetched contents go in as the report's message, alongside the group id,
					// an empty string, 0 and "6".
					reportMediator.reportUser(groupID, "", 0 , message,
							"6");
					msg.what = GROUP_REPORT_SUCCESS;
				} catch (MCException e) {
					e.printStackTrace();
					msg.what = GROUP_REPORT_ERROR;
					msg.arg1 = e.getCode();
				}
				mHandler.sendMessage(msg);
			}
		});
	}
}
