/*
 * Lets a user whose phone number is already known log in with a password. `initValue` reads a
 * `RegisterUserBean` from the arguments and takes its phone number and avatar URL, and `initView`
 * uses them to prefill the form. A click on the login button checks the password, shows a progress
 * dialog and hands `SendLoginRunnable` to the shared executor. That runnable calls `loginByPhone`
 * on the worker thread and posts the result to `mHandler`. The handler then either opens
 * `MainActivity` and finishes the host activity, or shows an error toast. The two underlined texts
 * open the feedback conversation or switch the host to the reset-password fragment.
 */
package com.belrevex.moca.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.umeng.ConversationActivity;

/**
 * 绑定手机用户请输入密码登录
 */
public class BindPhoneLoginFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * The only `what` value used. The outcome travels in `arg1`: 0 means success, anything else is
     * the `MCException` code.
     */
    private static final int MSG_LOGIN = 1;
    private ImageView avatarImageView;
    private TextView feedbackTextView;
    private TextView findPasswordTextView;
    private Button loginButton;
    private EditText phoneEditText;
    private EditText passwordEditText;

    /**
     * Taken from the argument key "bundle". It stays null when no arguments or no bean were
     * passed, which leaves `phone` and `avatarUrl` null.
     */
    private RegisterUserBean userBean;

    /**
     * Typed phone text, read on each login click. It is used only when `phone` is empty.
     */
    private String inputPhone;
    private String phone;
    /**
     * Written on the UI thread just before the runnable is submitted, then read by the worker
     * thread.
     */
    private String password;
    private String avatarUrl;

    /**
     * Receives the worker's result message on the looper of the thread that creates the fragment,
     * so UI calls here run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed before the outcome is checked, so the dialog opened in `onClickPhoneLogin`
            // closes on both success and failure.
            ProgressDialogHelper.dismiss();
            if (msg.arg1 == 0) {
                switch (msg.what) {
                    case MSG_LOGIN:
                        loginMainActivity.startActivity(new Intent(loginMainActivity, MainActivity.class));
                        loginMainActivity.finish();
                        break;
                    default:
                        break;
                }
            } else {
                // Non-zero `arg1` is the `MCException` code, and the toast text is chosen from it.
                ToastUtil.showErrorToast(msg.arg1, loginMainActivity);
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bind_phone_login_activity, container, false);
        BehaviorStatistics.getInstance(getActivity()).addRecord(1,
                EventNames.appearLoginBinding);
        // Must run before `initView`, because `initView` reads `phone` and `avatarUrl`.
        initValue();
        initView(view);
        return view;
    }

    private void initValue() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            userBean = (RegisterUserBean) bundle.getSerializable("bundle");
        }
        if (userBean != null) {
            phone = userBean.getLoginInfo().getPhone();
            // The avatar URL is built from the login info's uid together with its avatar field.
            avatarUrl = ImageUrlUtil.getHeadAvatarUrl(userBean.getLoginInfo().getUid(), userBean.getLoginInfo()
                    .getAvatar());
        }
    }

    private void initView(View view) {
        avatarImageView = (ImageView) view.findViewById(R.id.image_head);
        feedbackTextView = (TextView) view.findViewById(R.id.feedback_textview);
        findPasswordTextView = (TextView) view.findViewById(R.id.find_password_textview);
        loginButton = (Button) view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        phoneEditText = (EditText) view.findViewById(R.id.edittext_telephone);
        // A known phone is shown read-only. The login request sends the phone field from the
        // arguments, or the text typed into this box when no phone was passed.
        if (!StringUtil.isEmpty(phone)) {
            phoneEditText.setClickable(false);
            phoneEditText.setEnabled(false);
            phoneEditText.setText(phone);

        }
        passwordEditText = (EditText) view.findViewById(R.id.edittext_password);

        feedbackTextView.setText(Html.fromHtml("<u>遇到问题？</u>"));
        feedbackTextView.setOnClickListener(this);

        findPasswordTextView.setText(Html.fromHtml("<u>找回密码？</u>"));
        findPasswordTextView.setOnClickListener(this);

        avatarImageView.setTag(avatarUrl);
        ImageManager.getInstance().displayImageAt(avatarUrl, avatarImageView, R.drawable.avatar_default);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                onClickPhoneLogin();
                break;
            case R.id.feedback_textview:
                onClickFeedBack();
                break;
            // 找回密码
            case R.id.find_password_textview:
                onClickPasswordReset();
                break;
        }
    }

    public void onClickPhoneLogin() {
        inputPhone = phoneEditText.getText().toString();
        password = passwordEditText.getText().toString();
        // Only the password is validated here. An empty phone box is still sent to the server.
        if (InputValidator.isEmpty(password)) {
            ToastUtil.showToast(R.string.verify_empty, loginMainActivity);
            return;
        }

        // For example, a 5-character password is rejected with this toast, and no request is made.
        if (!InputValidator.isLengthInRange(password, 6, 18)) {
            ToastUtil.showToast("密码长度须为6-18位", getActivity());
            return;
        }

        // Shown before the task is submitted. The handler closes it when the result arrives.
        ProgressDialogHelper.show(getString(R.string.common_wait), loginMainActivity);
        // Runs the network login off the UI thread. The result comes back only through `mHandler`.
        MainApplication.getExecutorService().submit(new SendLoginRunnable());
    }

    /*
     * 反馈 /
     */
    public void onClickFeedBack() {
        Intent intent = new Intent(loginMainActivity, ConversationActivity.class);
        loginMainActivity.startActivity(intent);
    }

    /*
     * 找回密码 /
     */
    public void onClickPasswordReset() {
        // Asks the host activity to show the fragment registered as "reset_password_fragment",
        // with `true` passed as its flag.
        loginMainActivity.createFragment("reset_password_fragment", true);
    }

    /*
     * 登录验证手机号密码/
     */
    private class SendLoginRunnable implements Runnable {

        @Override
        public void run() {
            // The message is obtained from `mHandler`, so `sendMessage` delivers it to that
            // handler.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_LOGIN;
            try {
                // A phone from the arguments takes precedence over typed text. With an empty or
                // null `phone`, whatever is in the box is sent.
                userMediator.loginByPhone(StringUtil.isEmpty(phone) ? inputPhone : phone, password, null);
                msg.arg1 = 0;
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getCode();
            }
            // Sent on both the success and failure paths, so the progress dialog is always
            // dismissed.
            mHandler.sendMessage(msg);
        }
    }
}
