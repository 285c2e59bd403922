package com.belrevex.moca.view.umeng;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.view.base.AbstractActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user leave a contact (phone, QQ or mail) with the feedback. It is kept under "plain"
 * in the feedback user info's contact map, next to the uid and nickname ConversationActivity puts
 * there, and the user info is uploaded again.
 */
public class ContactActivity extends AbstractActivity {
	private static final String KEY_CONTACT = "plain";
	private EditText contactEdit;
	private FeedbackAgent agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_contact);
		agent = new FeedbackAgent(this);
		contactEdit = (EditText) findViewById(R.id.umeng_fb_contact_info);
		UserInfo userInfo = agent.getUserInfo();
		if (userInfo != null && userInfo.getContact() != null) {
			String contact = userInfo.getContact().get(KEY_CONTACT);
			if (contact != null) {
				contactEdit.setText(contact);
			}
		}
	}

	public void onClickSave(View v) {
		UserInfo userInfo = agent.getUserInfo();
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		Map<String, String> contact = userInfo.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		contact.put(KEY_CONTACT, contactEdit.getText().toString().trim());
		userInfo.setContact(contact);
		agent.setUserInfo(userInfo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				agent.updateUserInfo();
			}
		}).start();
		ToastUtil.showToast("联系方式已保存", this);
		finish();
	}

	public void onClickBack(View v) {
		finish();
	}
}
