/*
 * Edits up to three name/phone contacts as rows in a vertical layout and returns them to the
 * caller together with a phone-visibility flag. Contacts passed in under CONTACT_LIST are shown
 * read-only, and a blank row is added while there is room. Each row gets an increasing view id,
 * which its delete icon uses to find and remove the row. On save, validateText rebuilds
 * contactList from the rows on screen and stops at the first invalid one. saveData returns the
 * list and the flag only when every row passed and at least one row exists.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.group.Contact;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.view.base.AbstractActivity;

import java.util.ArrayList;

/**
 * 自定义联系方式界面
 */
public class GroupActivitiesContactActivity extends AbstractActivity implements CompoundButton.OnCheckedChangeListener {

	private Context context = this;
	private LinearLayout layout;
	private LayoutInflater inflater;
	/**
	 * Counter that gives each row a distinct view id starting at 0; ids are never reused, so
	 * deleting one row does not disturb the lookup of the others.
	 */
	private int nextViewId = 0;
	private User mUser;
	private TextView saveTextView;
	private ArrayList<Contact> contactList = new ArrayList<Contact>();
	public static final String CONTACT_LIST = "CONTACT_LIST";
	public static final String PULBIC_PHONE_PRI = "PULBIC_PHONE_PRI";
	private ToggleButton publicPhoneToggle;
	/**
	 * Holds "1" by default; only onCheckedChanged changes it, and saveData sends it back under
	 * PULBIC_PHONE_PRI.
	 */
	public String PublicPhonePrivilege = REGISTRATION_OPEN;
	public static final int MAX_CONTACT_NUM = 3;
	public static final String REGISTRATION_OPEN = "1";
	public static final String REGISTRATION_CLOSE = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_activities_contact_activity);
		mUser = userMediator.getCurrentUser();
		initView();
	}

	private void initView() {
		initTitle();
		// 获取到列表界面传入的数据进行渲染
		contactList = (ArrayList<Contact>) getIntent().getSerializableExtra(CONTACT_LIST);
		// Passed-in contacts become read-only rows, then one blank row follows if there are fewer
		// than MAX_CONTACT_NUM of them or none at all.
		if (contactList != null && contactList.size() > 0) {
			for (int i = 0; i < contactList.size(); i++) {
				layout.addView(createDynamicView(contactList.get(i)));
			}
		}

		if (contactList == null || contactList.size() < MAX_CONTACT_NUM) {
			layout.addView(createDynamicView(null));
		}

		publicPhoneToggle = (ToggleButton) findViewById(R.id.toggle_group_phone_public);
		publicPhoneToggle.setOnCheckedChangeListener(this);
	}

	private void initTitle() {
		inflater = LayoutInflater.from(this);
		layout = (LinearLayout) findViewById(R.id.contact_ll);
		TextView textView = (TextView) findViewById(R.id.title_bar_centerTextview);
		textView.setText("联系方式");
		saveTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
		saveTextView.setText("保存");
		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
	}

	private View createDynamicView(Contact contact) {
		final int viewId = nextViewId;
		nextViewId++;
		// Inflated with attachToRoot false so the caller decides when the row is added to the
		// layout.
		final View newView = inflater.inflate(R.layout.group_activities_contact_list_item, layout, false);
		newView.setId(viewId);
		final ImageView iv = (ImageView) newView.findViewById(R.id.delete_image);
		iv.setTag(viewId);
		// The delete handler reads the row id from the icon's tag and removes the matching child
		// of layout.
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int excurID = (Integer) iv.getTag();
				View goneView = layout.findViewById(excurID);
				layout.removeView(goneView);
			}
		});

		EditText nameEdit = (EditText) newView.findViewById(R.id.name_edittext);
		EditText phoneEdit = (EditText) newView.findViewById(R.id.phone_edittext);
		// Prefilled rows cannot be edited, but they are still read back by validateText and can
		// still be deleted.
		if (contact != null) {
			nameEdit.setEnabled(false);
			nameEdit.setText(contact.getName());
			phoneEdit.setEnabled(false);
			phoneEdit.setText(contact.getPhone());
		}

		return newView;

	}

	public void onClickBack(View view) {
		this.finish();
	}

	public void onAddContact(View view) {

		// The limit counts every row on screen, prefilled and blank alike.
		if (layout.getChildCount() >= MAX_CONTACT_NUM) {
			ToastUtil.showToast("联系人最多添加" + MAX_CONTACT_NUM + "个", context);
		} else {
			layout.addView(createDynamicView(null));
		}
	}

	boolean isContentValid = true;

	/**
	 * Validation runs first because it also rebuilds contactList from the current rows.
	 */
	public void saveData() {

		validateText();
		if (!isContentValid) {
			return;
		}

		if (contactList == null) {
			return;
		}

		// With no rows left the list is empty, and nothing is returned, so the screen stays open.
		if (contactList.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra(CONTACT_LIST, contactList);
			intent.putExtra(PULBIC_PHONE_PRI, PublicPhonePrivilege);
			this.setResult(Activity.RESULT_OK, intent);
			GroupActivitiesContactActivity.this.finish();
		}

	}

	int count;

	/**
	 * Builds one Contact per row in on-screen order, then removes that contact and stops at the
	 * first row that fails a check.
	 */
	private void validateText() {
		isContentValid = true;
		count = layout.getChildCount();
		if (contactList == null) {
			contactList = new ArrayList<Contact>();
		}

		contactList.clear();

		for (int i = 0; i < count; i++) {

			View v = layout.getChildAt(i);
			String name = ((EditText) v.findViewById(R.id.name_edittext)).getText().toString();
			String phone = ((EditText) v.findViewById(R.id.phone_edittext)).getText().toString();
			Contact contact = new Contact();
			contact.setName(name);
			contact.setPhone(phone);
			contactList.add(contact);
			// For example, if the second of three rows has an empty name, the first contact stays
			// in the list, the second is removed, the third is never read, and isContentValid
			// becomes false.
			if (TextUtils.isEmpty(name) || !InputValidator.isValidLength(name, 1, 10)) {
				ToastUtil.showToast("请输入正确的联系人", context);
				contactList.remove(contact);
				isContentValid = false;
				break;
			}

			if (TextUtils.isEmpty(phone) || !InputValidator.isValidPhone(phone)) {
				ToastUtil.showToast("请输入正确的手机号", context);
				contactList.remove(contact);
				isContentValid = false;
				break;
			}

		}

	}

	/**
	 * Checked maps to REGISTRATION_OPEN ("1") and unchecked to REGISTRATION_CLOSE ("0").
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			PublicPhonePrivilege = REGISTRATION_OPEN;

		} else {
			PublicPhonePrivilege = REGISTRATION_CLOSE;
		}
	}
}
