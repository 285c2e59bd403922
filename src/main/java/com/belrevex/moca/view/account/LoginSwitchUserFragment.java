/*
 * Runs the captcha step of phone login: it shows the user's number masked, asks the server to text
 * a captcha, and logs in with the captcha the user enters. Both network calls run as runnables on
 * the application's executor, and each posts its outcome to mHandler, which updates the UI on the
 * handler's thread. A resend countdown on the refresh button is driven by TimeCount. Its remaining
 * time and a timestamp are saved to PreferenceStore in onStop and read back in onResume, so the
 * countdown continues across a stop instead of restarting.
 */
package com.belrevex.moca.view.account;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.ClickFilter;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class LoginSwitchUserFragment extends AbstractFragment implements
        View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        MobclickAgent.onEvent(loginMainActivity, "register_telphone_validate");
        return inflater.inflate(R.layout.login_switch_user_fragment, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BehaviorStatistics.getInstance(getActivity()).addRecord(
                1,
                EventNames.appearLoginCaptcha);
        // initView also reads the arguments and sends the first captcha request, so it has to run
        // after the layout has been inflated.
        initView(view);
    }

    public static final String TAG = "RegisterTelephoneActivity";
    private static final String TELEPHONE_USER = "TELEPHONE_USER";
    private static final String PASSWORD_USER = "PASSWORD_USER";

    private TextView telephoneTextView;
    private Button timeButton;
    private EditText captchaEditText;
    /**
     * Incremented on each accepted resend tap and passed with every captcha request, so the first
     * request sends 0, the next sends 1, and so on.
     */
    private int resendCount = 0;

    private static final int VALIDATE_CAPTCHA_SUCCESS = 1;
    private static final int VALIDATE_CAPTCHA_FAILURE = -1;
    private static final int SEND_CAPTCHA_SUCCESS = 2;
    private static final int SEND_CAPTCHA_ERROR = 3;
    private static final int MSG_LOGIN_SUCCESS = 4;
    private static final int MSG_LOGIN_ERROR = 5;
    RegisterUserBean registerUserBean;
    String captcha;
    private String telephone;
    private String password;
    private ColorStateList csl;
    /**
     * True only when the bean's from value is "qq" or "weibo". It selects the third-party login
     * call and skips the password check.
     */
    private boolean isThird;

    /**
     * This no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Worker runnables send their results here so that toasts and activity changes happen on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message dismisses the progress dialog first, whether it reports success or
            // failure.
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
            case VALIDATE_CAPTCHA_FAILURE:
                ToastUtil.showErrorToast(msg.arg1, loginMainActivity);
                break;
            case SEND_CAPTCHA_SUCCESS:
                ToastUtil.showToast((String) msg.obj, loginMainActivity);
                break;
            case SEND_CAPTCHA_ERROR:
                // SendCaptcha stores the exception code as a boxed Integer in obj, while the login
                // paths carry their code in arg1.
                ToastUtil.showErrorToast(((Integer) msg.obj)
                        .intValue(), loginMainActivity);
                break;
            case MSG_LOGIN_SUCCESS:
                ToastUtil.showToast(getResources().getString(R.string.login_success), loginMainActivity);
                // On success the app opens MainActivity and finishes the hosting activity, so the
                // login flow is removed from the back stack.
                loginMainActivity.startActivity(new Intent(loginMainActivity,
                        MainActivity.class));
                loginMainActivity.finish();
                break;
            case MSG_LOGIN_ERROR:
                ToastUtil.showErrorToast(msg.arg1, loginMainActivity);
                break;
            }
        }
    };

    private void initView(View view) {
        captchaEditText = (EditText) view.findViewById(R.id.ver_code);
        timeButton = (Button) view.findViewById(R.id.register_tel_refresh);
        telephoneTextView = (TextView) view.findViewById(R.id.telphone_txt);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_bar_centerTextview);
        titleTextView.setText("验证手机");

        view.findViewById(R.id.send_register_telephone)
                .setOnClickListener(this);
        timeButton.setOnClickListener(this);

        // telephoneTextView is assigned above, because initData writes the masked number into it.
        initData();
        csl = loginMainActivity.getResources().getColorStateList(
                R.color.send_captcha_button_color);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            registerUserBean = (RegisterUserBean) bundle
                    .getSerializable("bundle");
            if (registerUserBean != null) {
                // A missing or empty from value counts as a normal phone login, which then
                // requires a password.
                isThird = StringUtil.isNotEmpty(registerUserBean.getFrom())
                        && ("qq".equals(registerUserBean.getFrom()) || "weibo"
                                .equals(registerUserBean.getFrom()));
                telephone = registerUserBean.getTelephone();
                if (!isThird) {
                    password = registerUserBean.getPassword();
                    if (StringUtil.isEmpty(telephone)
                            || StringUtil.isEmpty(password)) {
                        // For a normal login that lacks a telephone or password, the method
                        // returns here, so nothing is shown and no captcha is sent.
                        return;
                    }

                }
                // show the number masked, keep the real one for the requests
                String maskedTelephone = new StringBuilder(telephone.substring(0, 3))
                        .append("******")
                        .append(telephone.subSequence(9, 11)).toString();
                // The masking keeps characters 0–2 and 9–10 and replaces the six in between with
                // stars, so the number must have at least 11 characters. An 11-digit number
                // becomes its first three digits, six stars and its last two digits.
                telephoneTextView.setText(maskedTelephone);
                sendCaptcha();
            }
        }
    }

    TimeCount timeCount;

    @Override
    public void onResume() {
        // COUNT_TIME is the remaining countdown in seconds and defaults to 60, which means a full
        // countdown. CURRENT_TIME defaults to now, which gives an elapsed time of zero.
        long timeNum = PreferenceStore.getLong("COUNT_TIME",
                60L);
        long currentTime = PreferenceStore.getLong("CURRENT_TIME",
                System.currentTimeMillis());
        long temp = System.currentTimeMillis() - currentTime;
        // Suppose the user stopped with 40 seconds left and returned 15 seconds later. The
        // countdown then restarts at 40×1000−15000 = 25000 ms.
        if (timeNum < 60L) {
            timeCount = new TimeCount(timeNum
                    * 1000L
                    - temp, 1000L,
                    timeButton);
        } else {
            timeCount = new TimeCount(
                    60000L,
                    1000L, timeButton);
        }
        timeCount.start();
        super.onResume();
    }

    @Override
    public void onStop() {
        // The values saved here are the pair that onResume reads back to resume the countdown.
        PreferenceStore.putLong("CURRENT_TIME", System.currentTimeMillis());
        if (timeCount != null) {
            PreferenceStore.putLong("COUNT_TIME", timeCount.getTimeNum());
            // Cancelling keeps the old timer from ticking on the button while the fragment is
            // stopped.
            timeCount.cancel();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.register_tel_refresh: // refresh captcha
            if (!ClickFilter.isFastClick()) {
                // The count is raised before sendCaptcha so that the request carries the new
                // value.
                resendCount++;
                hideInputMethod(this);
                // Each resend restarts a full 60-second countdown, replacing the current timer.
                timeCount = new TimeCount(60000, 1000, timeButton);
                timeCount.start();
                sendCaptcha();
            }
            break;
        case R.id.send_register_telephone:
            if (!ClickFilter.isFastClick()) {
                sendValidate();
            }
            break;
        }
    }

    /**
     * the method is used to submit the captcha
     */
    private void sendValidate() {
        hideInputMethod(this);
        // The captcha is stored in a field because SendLoginRunnable reads it later on the
        // executor thread.
        captcha = captchaEditText.getText().toString().trim();
        if (StringUtil.isEmpty(captcha)) {
            ToastUtil.showToast("验证码为空", loginMainActivity);
        } else {
            ProgressDialogHelper.show("提交中...", loginMainActivity);
            MainApplication.getExecutorService().submit(new SendLoginRunnable());
        }
    }



    /**
     * this runnable is used to log in with the captcha
     *
     */
    private class SendLoginRunnable implements Runnable {

        @Override
        public void run() {
            try {
                if (isThird) {
                    if (registerUserBean != null) {
                        // The same openId value is passed as both the second and third arguments.
                        userMediator.thirdPartyLoginWithCaptcha(
                                        registerUserBean.getFrom(),
                                        registerUserBean.getOpenId(),
                                        registerUserBean.getOpenId(),
                                        captcha, telephone);
                    }
                } else {
                    userMediator.loginWithCaptcha(telephone, password, captcha);
                }
                // The message is sent only if the login call returns without an MCException. Any
                // MCException becomes MSG_LOGIN_ERROR, carrying the exception code in arg1.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_SUCCESS, 0, 0));
            } catch (MCException e) {
                e.printStackTrace();
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_ERROR, e.getCode(), 0));
            }
        }
    }

    /**
     * the method is used to send captcha
     */
    private void sendCaptcha() {
        // Nothing is submitted when no telephone has been loaded from the arguments.
        if (telephone != null)
            MainApplication.getExecutorService().submit(new SendCaptcha());
    }

    /**
     * this runnable is used to send captcha
     *
     */
    private class SendCaptcha implements Runnable {

        @Override
        public void run() {
            // A single message is built and filled on either path, so the handler always receives
            // exactly one result per request: a success text or an error code.
            Message msg = new Message();
            try {
                userMediator.requestCaptcha(telephone, resendCount,
                        "3");
                msg.what = SEND_CAPTCHA_SUCCESS;
                msg.obj = "验证码发送成功";
            } catch (MCException e) {
                e.printStackTrace();
                msg.what = SEND_CAPTCHA_ERROR;
                msg.obj = e.getCode();
            }
            mHandler.sendMessage(msg);
        }
    }
}
