/*
 * Lists the existing accounts found for a bind request and lets the user pick one to bind.
 * initValue reads a serialized RegisterUserBean from the arguments, and initView fills the phone
 * panel from the first AccountInfo and the other panel from the later ones. Pressing a panel's
 * button copies that panel's uid and key into shared fields and submits a BindAccountRunnable to
 * the app executor. The runnable calls userMediator.bindAccount with the bean's credentials and
 * posts the result to mHandler, which opens MainActivity on success or shows an error toast.
 */
package com.belrevex.moca.view.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.user.AccountInfo;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.umeng.ConversationActivity;

import java.util.ArrayList;

public class BindAccountFragment extends AbstractFragment implements
		OnClickListener {

	/**
	 * Index 0 fills the phone panel and every later index overwrites the other panel, so with
	 * three or more entries only the last one is shown.
	 */
	private ArrayList<AccountInfo> mAccountInfoList;
	private String uidOther;
	/**
	 * Holds the key of whichever panel was pressed last and is set together with uid, so the next
	 * runnable captures a matching pair.
	 */
	private String avail;
	private String availOther;
	private String availPhone;
	private String uidPhone;
	private TextView feedbackTextView;

	private View otherAccountView;

	private TextView otherDynamicTextView;

	private TextView otherFansTextView;

	private TextView otherConcernTextView;

	private TextView otherNicknameTextView;

	private ImageView otherHeaderImageView;

	private Button bindOtherAccountButton;

	private View phoneAccountView;

	private TextView phoneDynamicTextView;

	private TextView phoneFansTextView;

	private TextView phoneConcernTextView;

	private TextView phoneNicknameTextView;

	private ImageView phoneHeaderImageView;

	private Button bindPhoneAccountButton;

	private static final int BIND_ACCOUNT_LOGIN = 1;
	/**
	 * This initializer runs when the fragment is constructed; onCreateView assigns it again, so
	 * the error toast and the feedback intent use the activity current when the view was built.
	 */
	private Context context = loginMainActivity;

	/**
	 * These credentials come from the bean and go unchanged to bindAccount; they stay null when no
	 * arguments were passed.
	 */
	private String from;
	private String authID;
	private String openID;
	private String phone;
	private String password;

	private String uid;
	private RegisterUserBean userBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View bindAccountLayout = inflater.inflate(
				R.layout.bind_account_activity, container, false);
		context = loginMainActivity;
		// initValue must run before initView, because initView reads mAccountInfoList to fill the
		// panels.
		initValue();
		initView(bindAccountLayout);
		return bindAccountLayout;
	}

	private void initValue() {
		Bundle mBundle = this.getArguments();
		if (mBundle != null) {
			// The bean is stored under the key "bundle"; if it is missing, every credential field
			// stays null.
			userBean = (RegisterUserBean) mBundle.getSerializable("bundle");
		}
		if (userBean != null) {
			mAccountInfoList = userBean.getAccountInfoList();
			from = userBean.getFrom();
			authID = userBean.getAuthID();
			openID = userBean.getOpenId();
			phone = userBean.getTelephone();
			password = userBean.getPassword();
		}
	}

	private void initView(View view) {
		findView(view);
		bindOtherAccountButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the chosen panel's key and uid into the shared fields before submitting.
				// The runnable copies those fields when it is created, on the UI thread.
				avail = availOther;
				uid = uidOther;
				bindAccount();
			}
		});

		bindPhoneAccountButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same hand-off as the other panel, using the values taken from list index 0.
				avail = availPhone;
				uid = uidPhone;
				bindAccount();
			}
		});

		// A null or empty list leaves both panels with their layout defaults and all uid and key
		// fields null, so pressing a button submits null values.
		if (mAccountInfoList != null && mAccountInfoList.size() > 0) {
			for (int i = 0; i < mAccountInfoList.size(); i++) {
				AccountInfo accountInfo = mAccountInfoList.get(i);
				if (i == 0) {
					// Appending "" makes a String, so setText shows the value as text; if the
					// getter returns an int, this avoids the resource-id overload of setText.
					phoneDynamicTextView.setText(accountInfo.getDynamic() + "");
					phoneFansTextView.setText(accountInfo.getFans() + "");
					phoneConcernTextView.setText(accountInfo.getFocus() + "");
					phoneNicknameTextView.setText(ExpressionUtil
							.getExpressionString(loginMainActivity,
									accountInfo.getNickname(), false));
					phoneHeaderImageView.setTag(accountInfo.getAvatar());
					ImageManager.getInstance().displayImageAt(
							ImageUrlUtil.getHeadAvatarUrl(accountInfo.getUid(),
									accountInfo.getAvatar()),
							phoneHeaderImageView, R.drawable.avatar_default);
					uidPhone = accountInfo.getUid();
					availPhone = accountInfo.getKey();
				} else {
					otherDynamicTextView.setText(accountInfo.getDynamic() + "");
					otherFansTextView.setText(accountInfo.getFans() + "");
					otherConcernTextView.setText(accountInfo.getFocus() + "");
					otherNicknameTextView.setText(ExpressionUtil
							.getExpressionString(loginMainActivity,
									accountInfo.getNickname(), false));
					otherHeaderImageView.setTag(accountInfo.getAvatar());
					ImageManager.getInstance().displayImageAt(
							ImageUrlUtil.getHeadAvatarUrl(accountInfo.getUid(),
									accountInfo.getAvatar()),
							otherHeaderImageView, R.drawable.avatar_default);
					uidOther = accountInfo.getUid();
					availOther = accountInfo.getKey();
				}

			}
		}
	}

	@Override
	public void onClick(View v) {

		// Only the feedback label routes here, because the two bind buttons have their own
		// anonymous listeners.
		switch (v.getId()) {
		case R.id.feedback_textview:
			onClickFeedBack();
			break;
		}
	}

	private void findView(View view) {
		otherAccountView = view.findViewById(R.id.other_account_view);
		phoneAccountView = view.findViewById(R.id.phone_account_view);
		// Both panels reuse the same child ids, so each lookup is scoped to its panel's root to
		// get that panel's own views.
		otherDynamicTextView = (TextView) otherAccountView
				.findViewById(R.id.dynamic_textview);
		otherFansTextView = (TextView) otherAccountView
				.findViewById(R.id.fans_textview);
		otherConcernTextView = (TextView) otherAccountView
				.findViewById(R.id.concern_textview);
		otherNicknameTextView = (TextView) otherAccountView
				.findViewById(R.id.nickname_textview);
		otherHeaderImageView = (ImageView) otherAccountView
				.findViewById(R.id.image_head);
		bindOtherAccountButton = (Button) otherAccountView
				.findViewById(R.id.bind_account_button);

		phoneDynamicTextView = (TextView) phoneAccountView
				.findViewById(R.id.dynamic_textview);
		phoneFansTextView = (TextView) phoneAccountView
				.findViewById(R.id.fans_textview);
		phoneConcernTextView = (TextView) phoneAccountView
				.findViewById(R.id.concern_textview);
		phoneNicknameTextView = (TextView) phoneAccountView
				.findViewById(R.id.nickname_textview);
		phoneHeaderImageView = (ImageView) phoneAccountView
				.findViewById(R.id.image_head);
		bindPhoneAccountButton = (Button) phoneAccountView
				.findViewById(R.id.bind_account_button);

		feedbackTextView = ((TextView) view.findViewById(R.id.feedback_textview));
		// Html.fromHtml turns the <u> tag into an underline span, so the label looks like a link.
		String underLineString = "<u>遇到问题？</u>";
		Spanned content = Html.fromHtml(underLineString);
		feedbackTextView.setText(content);
		feedbackTextView.setOnClickListener(this);
	}

	private void bindAccount() {
		// Each press creates and submits a new runnable on the shared executor, which keeps the
		// network call off the UI thread; repeated presses submit repeated binds.
		MainApplication.getExecutor().submit(new BindAccountRunnable());
	}

	private class BindAccountRunnable implements Runnable {

		/**
		 * These shadow the outer fields, so run() uses the pair captured at submission even if
		 * another press changes the outer values first.
		 */
		private final String avail = BindAccountFragment.this.avail;
		private final String uid = BindAccountFragment.this.uid;

		@Override
		public void run() {
			// arg1 carries the result: 0 means success, any other value is an error code (the
			// MCException code, or -1 for other failures) shown by the handler.
			Message msg = mHandler.obtainMessage();
			msg.what = BIND_ACCOUNT_LOGIN;
			try {
				// from, authID, openID, phone and password are read from the outer fields when the
				// call runs, not when the runnable is created.
				userMediator.bindAccount(from, authID, openID, avail, phone,
						password, uid);
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getCode();
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = -1;
			}
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * A Handler built without a Looper uses the looper of the thread that creates the fragment, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first, whatever the result.
			ProgressDialogHelper.dismiss();
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case BIND_ACCOUNT_LOGIN:
					// On success it starts MainActivity and finishes the login activity, so Back
					// does not return to this flow.
					loginMainActivity.startActivity(new Intent(
							loginMainActivity, MainActivity.class));
					loginMainActivity.finish();
					break;
				}
			} else {
				// The error code is passed to the toast helper, which picks the message to show.
				ToastUtil.showErrorToast(msg.arg1, context);
			}
		};
	};

	public void onClickFeedBack() {
		startActivity(new Intent(context, ConversationActivity.class));
	}
}
