/*
 * Changes the user's password from three fields. onRightClick, tied to the 确定 title button set in
 * getTitleStyle, checks the inputs in a fixed order and toasts the first failure. Only when every
 * check passes does it show a progress dialog and start a thread that calls changePassword. The
 * thread posts MSG_MODIFY_SUCCESS or MSG_MODIFY_ERROR to mHandler, which closes the dialog and
 * either finishes the activity or toasts the exception message.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;

/**
 * 修改密码Activity
 * 
 */

public class PasswordModifyActivity extends RunwayAbstractActivity {

    private static final int MSG_MODIFY_SUCCESS = 0;

    private static final int MSG_MODIFY_ERROR = 1;

    private Context context = this;

    private UserMediator userMediator;

    private EditText oldPasswordView, newPasswordView, confirmPasswordView;

    /**
     * Bound to the Looper of the thread constructing the activity, so the worker thread reaches
     * the UI only through these messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs for every message, closing the dialog shown just before the thread starts.
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
                case MSG_MODIFY_SUCCESS:
                    ToastUtil.showToast(R.string.setting_password_modify_success, context);
                    // On success the screen closes, returning the user to the screen that opened
                    // it.
                    finish();
                    break;
                case MSG_MODIFY_ERROR:
                    // obj holds MCException.getMessage() from the worker thread.
                    ToastUtil.showToast((String) msg.obj, context);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getTitleStyle() {

        titleManager.setTitles(2, "", "修改密码", 1, "确定");
        return 1;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }
    @Override
    protected void onClickEvent(View v) {
    }
    @Override
    protected void initMediator() {
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
    }

    @Override
    protected void initView() {
        mView = (ViewGroup) View.inflate(this, R.layout.password_modify_activity, null);

        oldPasswordView = (EditText) findViewById(R.id.edittext_old);
        newPasswordView = (EditText) findViewById(R.id.edittext_new);
        confirmPasswordView = (EditText) findViewById(R.id.edittext_confirm);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // Declared final so the worker Runnable can capture them; confirmPassword is only compared
        // here and not captured.
        final String oldPassword = oldPasswordView.getText().toString();
        final String newPassword = newPasswordView.getText().toString();
        String confirmPassword = confirmPasswordView.getText().toString();

        // Order decides which single toast appears per tap: each field's emptiness first, then old
        // equal to new, then new differing from confirm, then length. Example: old and new both
        // abc123 stop at the same-password check before length is looked at.
        if (StringUtil.isEmpty(oldPassword)) {
            ToastUtil.showToast(R.string.old_password_not_null, context);
        } else if (StringUtil.isEmpty(newPassword)) {
            ToastUtil.showToast(R.string.new_password_not_null, context);
        } else if (StringUtil.isEmpty(confirmPassword)) {
            ToastUtil.showToast(R.string.confirm_password_not_null, context);
        } else if (oldPassword.equals(newPassword)) {
            ToastUtil.showToast(R.string.password_modify_tip_same, context);
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtil.showToast(R.string.password_modify_tip, context);
        } else if(!InputValidator.isLengthInRange(newPassword, 6, 18)) {
            ToastUtil.showToast("密码长度须为6-18位", this);  
        } else {
            // changePassword runs on this thread rather than the main thread; results go back only
            // through mHandler.
            Thread passwordModifyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        userMediator.changePassword(oldPassword, newPassword);
                        mHandler.sendEmptyMessage(MSG_MODIFY_SUCCESS);
                    } catch (MCException e) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_MODIFY_ERROR, e.getMessage()));
                        e.printStackTrace();
                    }
                }
            });
            // Shown before start so the dialog is already up when the handler dismisses it.
            ProgressDialogHelper.show(this.getString(R.string.common_wait), context);
            passwordModifyThread.start();
        }
    }

}
