/*
 * Shows the free-flower reward tasks for the current user: a share task and an optional login
 * task, each with a flower count and a claim button. onCreate first fills the screen from a cached
 * task set, then fetches fresh data on the shared executor. Background work is done by
 * TaskRunnable, which always reports to handler with what set to the task type and arg1 set to 0
 * or an error code. The handler updates the views on the UI thread. Share completion arrives as a
 * TASK_SUCCESS broadcast, which a receiver registered in onCreate and unregistered in onDestroy
 * listens for.
 */
package com.belrevex.moca.view.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.CoreHelper;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ToastHelper;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.FreeFlowerTask;
import com.belrevex.moca.model.LoginFlowerTask;
import com.belrevex.moca.model.ShareFlowerTask;
import com.belrevex.moca.util.ShareUtil;
import com.belrevex.moca.util.imagecache.AsyncImageLoader;
import com.belrevex.moca.view.AbstractActivity;
import com.belrevex.moca.view.webview.WebviewActivity;

public class FreeFlowerActivity extends AbstractActivity {
	private Context context = this;
	/**
	 * These values serve both as TaskRunnable task types and as Message.what codes, so they must
	 * stay distinct.
	 */
	public static final int MSG_LOAD_TASKS = 1;
	public static final int MSG_SHARE_TASK_DONE = 2;
	public static final int MSG_LOGIN_TASK = 3;
	private UserMediator userMediator;
	private FlowerTaskService transactionMediator;
	
	private TextView shareTitleTextView;
	private TextView shareContentTextView;
	private ImageView shareImageView;
	private LinearLayout loginTaskLayout;
	private TextView shareFlowerNumTextView;
	private TextView loginFlowerNumTextView;
	private Button shareTaskButton;
	private Button loginTaskButton;
	/**
	 * Guards against submitting the login reward twice. It is set on the worker thread and cleared
	 * either by the handler after success or by the catch block after failure.
	 */
	private boolean isLoginTaskRunning;
	private ShareUtil shareUtil;
	private ShareFlowerTask currentShareTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_flower_activity);
		initMediators();
		initViews();
		// Views must exist before this call, because showTask writes to them. The cached data
		// fills the screen at once, and the MSG_LOAD_TASKS result later redraws it with fresh
		// data.
		loadTaskData();
		MainApplication.getExecutor().submit(new TaskRunnable(MSG_LOAD_TASKS));
		registerSuccessReceiver();
	}

	private void loadTaskData() {
		shareUtil = new ShareUtil(context);
		try {
			// If reading the cache fails, the exception is only logged, and both buttons stay
			// disabled as initViews left them.
			FreeFlowerTask tasks = transactionMediator.getCachedFreeFlowerTask(userMediator.getUid());
			showTask(tasks);
		} catch (MCException e) {
			e.printStackTrace();
		}
	}
	
	private void showTask(FreeFlowerTask tasks) {
		// A null task set leaves every view unchanged.
		if(tasks != null){
			ShareFlowerTask shareTask = tasks.getShareTask();
			if(shareTask != null){
				AsyncImageLoader.getInstance().setmageView(shareTask.getImageUrl(), shareImageView, -1);
				shareTitleTextView.setText(shareTask.getTitle());
				shareContentTextView.setText(shareTask.getContent());
				shareFlowerNumTextView.setText("x"+shareTask.getFlowerCount());
				// Status 0 means the reward can still be claimed. Any other value switches the
				// button to the received state.
				if(shareTask.getStatus() == 0){
					setShareTaskEnabled(true);
				} else {
					setShareTaskEnabled(false);
				}
				// Kept for the click handlers. It stays null, making those clicks no-ops, until a
				// share task has been shown.
				this.currentShareTask = shareTask;
			}
			
			LoginFlowerTask loginTask = tasks.getLoginTask();
			if(loginTask != null){
				// The login row is shown only when the server includes a login task, and it is
				// hidden otherwise.
				loginFlowerNumTextView.setText("x"+tasks.getLoginTask().getFlowerCount());
				loginTaskLayout.setVisibility(View.VISIBLE);
				if(loginTask.getStatus() == 0){
					setLoginTaskEnabled(true);
				} else {
					setLoginTaskEnabled(false);
				}
			} else {
				loginTaskLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Enabling only toggles the button. Disabling also swaps in the received text and grey colour,
	 * which a later enable does not undo.
	 */
	private void setShareTaskEnabled(boolean enabled){
		shareTaskButton.setEnabled(enabled);
		if(!enabled){
			shareTaskButton.setText(R.string.task_integral_received);
			shareTaskButton.setTextColor(getResources().getColor(R.color.text_grey_normal));
		}
	}
	
	private void setLoginTaskEnabled(boolean enabled){
		loginTaskButton.setEnabled(enabled);
		if(!enabled){
			loginTaskButton.setText(R.string.task_integral_received);
			loginTaskButton.setTextColor(getResources().getColor(R.color.text_grey_normal));
		}
	}
	
	private void initViews() {
		shareTitleTextView = (TextView) findViewById(R.id.share_title_textview);
		shareContentTextView = (TextView) findViewById(R.id.share_content_textview);
		shareImageView = (ImageView) findViewById(R.id.share_imageview);
		loginTaskLayout = (LinearLayout) findViewById(R.id.login_task_layout);
		shareFlowerNumTextView = (TextView) findViewById(R.id.share_task_flower_num);
		loginFlowerNumTextView = (TextView) findViewById(R.id.login_task_flower_num);
		shareTaskButton = (Button) findViewById(R.id.share_task_button);
		loginTaskButton = (Button) findViewById(R.id.login_task_button);
		// Both buttons start disabled and are enabled only when showTask sees a task with status
		// 0.
		shareTaskButton.setEnabled(false);
		loginTaskButton.setEnabled(false);
	}

	private void initMediators() {
		// The FlowerTaskService instance is registered under the TransactionMediator key.
		transactionMediator = (FlowerTaskService)mediatorManager.getMediator("TransactionMediator");
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
	}
	
	public void onClickBack(View v){
		finish();
	}
	
	/**
	 * The task URL serves as both the page to open and the link to share, and the title doubles as
	 * the share text.
	 */
	public void onClickShareWebview(View v){
		if(currentShareTask != null){
			Intent intent = new Intent(context, WebviewActivity.class);
			intent.putExtra("url", currentShareTask.getUrl());
			intent.putExtra("title", currentShareTask.getTitle());
			intent.putExtra("shareUrl", currentShareTask.getUrl());
			intent.putExtra("shareText", currentShareTask.getTitle());
			intent.putExtra("FROM", WebviewActivity.FROM_TASK);
			startActivity(intent);
		}
	}
	public void onClickShareTask(View v){
		if(currentShareTask != null){
			// The result of this share is not handled here. The share button is disabled only when
			// TaskSuccessReceiver gets the TASK_SUCCESS broadcast.
			shareUtil.shareToWeixinForFlower(currentShareTask.getUrl(), currentShareTask.getTitle());
		}
	}
	
	public void onClickLoginTask(View v){
		// The dialog is dismissed by handler, which dismisses it for every message it receives.
		CoreHelper.showProgressDialog(getResources().getString(R.string.common_wait), context);
		MainApplication.getExecutor().submit(new TaskRunnable(MSG_LOGIN_TASK));
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// This also runs for the initial MSG_LOAD_TASKS result, where no dialog was shown.
			CoreHelper.dismissProgressDialog();
			// An arg1 of 0 means success. Any other value is an MCException error code that goes
			// to the error toast, for every task type.
			if(msg.arg1 == 0){
				switch (msg.what) {
				case MSG_LOAD_TASKS:
					FreeFlowerTask tasks = (FreeFlowerTask) msg.obj;
					showTask(tasks);
					break;
					
				case MSG_SHARE_TASK_DONE:
					setShareTaskEnabled(false);
					Intent shareIntent = new Intent(context, TaskSuccessActivity.class);
					startActivity(shareIntent);
					break;
					
				// Clearing the flag here means a new login claim is possible only after this
				// success, or after a failure, has reached the UI thread.
				case MSG_LOGIN_TASK:
					isLoginTaskRunning = false;
					userMediator.markLoginTaskDone();
					setLoginTaskEnabled(false);
					Intent loginIntent = new Intent(context, TaskSuccessActivity.class);
					startActivity(loginIntent);
					break;

				default:
					break;
				}
			} else {
				ToastHelper.showErrorToast(msg.arg1, context);
			}
		};
	};
	
	class TaskRunnable implements Runnable {
		private int taskType;
		public TaskRunnable(int taskType) {
			this.taskType = taskType;
		}
		@Override
		public void run() {
			Message message = new Message();
			message.what = taskType;
			try {
				switch (taskType) {
				case MSG_LOAD_TASKS:
					FreeFlowerTask tasks = transactionMediator.fetchFreeFlowerTask(userMediator.getUid());
					message.obj = tasks;
					break;
					
				case MSG_LOGIN_TASK:
					// A second claim while one is in flight returns without posting any message.
					if(isLoginTaskRunning) return;
					isLoginTaskRunning = true;
					transactionMediator.receiveTaskReward(userMediator.getUid(), 2);
					break;

				default:
					break;
				}
				// This is reached for every task type that did not throw, including unknown types,
				// so the handler treats them as successes.
				message.arg1 = 0;
			} catch (MCException e) {
				if(taskType == MSG_LOGIN_TASK){
					// allow the login task to be retried after a failure
					isLoginTaskRunning = false;
				}
				message.arg1 = e.getErrorCode();
				e.printStackTrace();
			}
			// Posted back to handler so that the views are only touched on the UI thread.
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterSuccessReceiver();
	}

	/**
	 * Created and registered in onCreate, and released in onDestroy. Both steps must stay paired,
	 * or unregisterReceiver is called with an unregistered receiver.
	 */
	private TaskSuccessReceiver successReceiver;
	
	private void registerSuccessReceiver() {
		successReceiver = new TaskSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belrevex.moca.TASK_SUCCESS");
		registerReceiver(successReceiver, filter);
	}

	private void unregisterSuccessReceiver() {
		unregisterReceiver(successReceiver);
	}
	
	private class TaskSuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits this action, so the check repeats it. After the match, it
			// disables the share button and opens the success screen, the same steps as the
			// MSG_SHARE_TASK_DONE branch.
			if(intent.getAction().equals("com.belrevex.moca.TASK_SUCCESS")){
				setShareTaskEnabled(false);
				Intent shareIntent = new Intent(context, TaskSuccessActivity.class);
				startActivity(shareIntent);
			}
		}
	}
}
