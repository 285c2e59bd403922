/*
 * Shows the user's send box of say-hi messages in a list and reloads it each time the activity
 * resumes. A task on the application executor asks the chat mediator for the list. It posts either
 * the result or a failure to a main-thread handler. The handler dismisses the wait dialog shown in
 * initView and refills the data list behind the adapter. Tapping a row opens the recipient's
 * profile, and a long press offers one delete action that removes the message through the mediator
 * and from the list.
 */
package com.belrevex.moca.view.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.chat.ChatSayHiBean;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发信箱列表
 * 
 */
public class ChatSayHiToListActivity extends RunwayAbstractActivity {

	/**
	 * These are the codes mHandler switches on; the success message carries the fetched list in
	 * Message.obj.
	 */
	private static final int MSG_GETDATA_SUCCESS = 1;
	private static final int MSG_GETDATA_FAILURE = 2;
	private Context context = this;

	private ChatMediator chatMediator;
	private ListView listView;
	private TextView titleTextView;
	/**
	 * This list instance is shared with the adapter. In the code shown it is changed only from the
	 * handler and the dialog callback, and each change is followed by notifyDataSetChanged.
	 */
	private List<ChatSayHiBean> data = new ArrayList<ChatSayHiBean>();
	private ChatSayHiToAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts a fresh fetch, and its outcome comes back through mHandler.
		MainApplication.getExecutor().execute(new GetSendBoxListTask());
	}

	@Override
	protected void initData() {

	}

	private void initValues() {
		// The mediator is looked up by its registered name; initView calls this before wiring the
		// listeners that use it.
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator(
				"ChatMediator");
	}

	@Override
	protected void initView() {
		initValues();
		mView = (ViewGroup) View
				.inflate(this, R.layout.chat_sayhi_to_activity, null);
		listView = (ListView) findViewById(R.id.chatsayhi_listview);
		// The adapter is built over the same data list, so edits to data appear after
		// notifyDataSetChanged.
		adapter = new ChatSayHiToAdapter(context, data, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is captured as final so the dialog callback deletes exactly the
				// long-pressed item even if the list changes before the user picks Delete.
				final ChatSayHiBean sayhiBean = (ChatSayHiBean) parent
						.getItemAtPosition(position);
				new AlertDialog.Builder(context)
						.setItems(
								new String[] { "删除" },
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The stored message is deleted by id first, then the row
										// is dropped locally without refetching.
										chatMediator
												.deleteChatMsgById(sayhiBean
														.getMsgId());
										data.remove(sayhiBean);
										adapter.notifyDataSetChanged();
									}
								}).create().show();
				// Returning true consumes the long press, so the item click that opens the profile
				// does not also fire.
				return true;
			}
		});

		// The wait dialog stays up until mHandler receives one of the two result messages.
		ProgressDialogHelper.show(getResources()
				.getString(R.string.common_wait), context);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes data directly because the adapter is built over the same list.
			ChatSayHiBean request = data.get(position);
			startOtherProfileActivity(request);
		}
	};

	private class GetSendBoxListTask implements Runnable {

		@Override
		public void run() {
			try {
				// This runs off the main thread. Any exception is reported as MSG_GETDATA_FAILURE
				// instead of escaping into the executor thread.
				List<ChatSayHiBean> list = chatMediator
						.getSendBoxList(MessageType.SENDBOX_MESSAGE.value());
				mHandler.sendMessage(mHandler.obtainMessage(MSG_GETDATA_SUCCESS,
						list));
			} catch (Exception e) {
				mHandler.sendEmptyMessage(MSG_GETDATA_FAILURE);
			}
		}
	};

	/**
	 * 设置监听器
	 */
	@Override
	protected void setListener() {
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 去对方的资料
	 * 
	 * @param request
	 */
	private void startOtherProfileActivity(ChatSayHiBean request) {
		Intent intent = new Intent(context, PersonageProfileActivity.class);
		// The profile screen gets the recipient's id under the key o_uid, so it opens the person
		// the message was sent to.
		intent.putExtra("o_uid", request.getTo_uid());
		context.startActivity(intent);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every message, success or failure.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case MSG_GETDATA_SUCCESS:
				@SuppressWarnings("unchecked")
				List<ChatSayHiBean> list = (List<ChatSayHiBean>) msg.obj;
				updateListView(list);
				break;
			case MSG_GETDATA_FAILURE:
				ToastUtil.showToast("加载失败", context);
				break;
			default:
				break;
			}
		}
	};

	private void updateListView(List<ChatSayHiBean> list) {
		// A null or empty result leaves the previous rows in place. For example, if one load
		// returned three items and the next returns none, the three stay visible.
		if (list != null && list.size() > 0) {
			data.clear();
			for (ChatSayHiBean chatSayHiBean : list) {
				data.add(chatSayHiBean);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置标题栏样式
	 * 
	 * @return
	 */
	@Override
	public int getTitleStyle() {
		// The title text is set as a side effect; the numeric arguments and the return value are
		// read by the base title handling.
		titleManager.setTitle(2, "发信箱", 0);
		return 1;
	}

	@Override
	public void onLeftClick() {
		super.onLeftClick();
		// The screen closes after the base class has handled the title bar's left button.
		finish();
	}

	@Override
	protected void initMediator() {

	}
}
