package com.belrevex.moca.view.umeng;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.view.base.AbstractActivity;
import com.umeng.fb.a.f;
import com.umeng.fb.a_2;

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
	private a_2 agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_contact);
		agent = new a_2(this);
		contactEdit = (EditText) findViewById(R.id.umeng_fb_contact_info);
		f userInfo = agent.d();
		if (userInfo != null && userInfo.e() != null) {
			String contact = userInfo.e().get(KEY_CONTACT);
			if (contact != null) {
				contactEdit.setText(contact);
			}
		}
	}

	public void onClickSave(View v) {
		f userInfo = agent.d();
		if (userInfo == null) {
			userInfo = new f();
		}
		Map<String, String> contact = userInfo.e();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		contact.put(KEY_CONTACT, contactEdit.getText().toString().trim());
		userInfo.a(contact);
		agent.a(userInfo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				agent.k();
			}
		}).start();
		ToastUtil.showToast("联系方式已保存", this);
		finish();
	}

	public void onClickBack(View v) {
		finish();
	}
}
