/*
 * Lets the user trade integral points for a phone top-up of a fixed yuan amount. onClick validates
 * the phone number, picks the amount from the tapped row, checks the balance against the
 * points-per-yuan rate, shows a progress dialog and submits an ExchangePhoneBillTask to the shared
 * thread pool. The task calls rechargePhone off the main thread, passes the returned value to
 * updateIntegral and posts MSG_SUCCESS or MSG_ERROR to mHanlder. The handler closes the dialog and
 * reports the outcome. MainApplication.tenPointsPerYuan decides both the tip text in initView and
 * the rate used in the balance check.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.ClickFilter;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;

/**
 * 兑换话费界面
 * 
 * 
 */

public class ExchangePhoneBillActivity extends RunwayAbstractActivity implements View.OnClickListener {

    /**
     * Posted by ExchangePhoneBillTask after rechargePhone and updateIntegral both return.
     */
    private static final int MSG_SUCCESS = 1;

    /**
     * Posted when the task catches an MCException; arg1 carries the exception's code.
     */
    private static final int MSG_ERROR = -1;

    private Context context = this;

    private EditText phoneView;

    private TextView integralView;

    private RelativeLayout exchange100View;
    
    private RelativeLayout exchange10View;

    private UserMediator userMediator;

    private FlowerTaskService transactionMediator;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * handleMessage can touch views while the pool thread only posts messages.
     */
    private Handler mHanlder = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Runs for every message, so the dialog shown in onClick closes on success and on
            // failure alike.
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
                case MSG_SUCCESS:
                    ToastUtil.showToast("兑换成功", context);
                    // Read after the task's updateIntegral call, so the label shows the balance
                    // after the exchange.
                    integralView.setText("当前积分" + userMediator.getCurrentUser().getIntegral());
                    break;

                case MSG_ERROR:
                    // Code -17 gets its own tips dialog; every other code goes through the generic
                    // error toast.
                    if (msg.arg1 == -17) {
                        MyTipsDialog.showVideoExchangeTipsDialog(context);
                    } else {
                        ToastUtil.showErrorToast(msg.arg1, context);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getTitleStyle() {
        titleManager.setTitle(2, "积分兑换话费", 0);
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
        // Both mediators are looked up by name; the FlowerTaskService instance is registered under
        // the name TransactionMediator.
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        transactionMediator = (FlowerTaskService) mediatorManager.getMediator("TransactionMediator");
    }

    @Override
    protected void initView() {
        mView = (ViewGroup) View.inflate(this, R.layout.exchange_phonebill_layout, null);
        integralView = (TextView) findViewById(R.id.text_integral);
        phoneView = (EditText) findViewById(R.id.edittext_tel);
        exchange100View = (RelativeLayout) findViewById(R.id.exchange_100);
        exchange10View = (RelativeLayout) findViewById(R.id.exchange_10);
        exchange100View.setOnClickListener(this);
        exchange10View.setOnClickListener(this);
        TextView tipTextView =  (TextView)findViewById(R.id.exchangeTipTextView);
		// With ten points per yuan the 10-yuan row is shown; otherwise it is hidden and only the
		// 100-yuan row takes clicks.
		if (MainApplication.tenPointsPerYuan) {
			tipTextView.setText("10积分等于1元");
			exchange10View.setVisibility(View.VISIBLE);
		} else {
			tipTextView.setText("1积分等于1元");
			exchange10View.setVisibility(View.GONE);
		}
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume from the cached current user, so the balance is current
        // whenever the screen comes back to the front.
        integralView.setText("当前积分: " + userMediator.getCurrentUser().getIntegral());
    }

    /**
     * Carries the phone number and yuan amount captured at click time, so later edits to the field
     * do not affect a recharge already submitted.
     */
    private class ExchangePhoneBillTask implements Runnable {

        private String phone;

        private int phoneBill;

        public ExchangePhoneBillTask(String phone, int phoneBill) {
            this.phone = phone;
            this.phoneBill = phoneBill;
        }

        @Override
        public void run() {
            try {
                // The returned amount is handed to updateIntegral before the success message, so
                // the handler reads the updated balance.
                long consumedCoin = transactionMediator.rechargePhone(userMediator.getCurrentUser().getUid(),
                        phoneBill, phone);
                userMediator.updateIntegral(consumedCoin);
                mHanlder.sendEmptyMessage(MSG_SUCCESS);
            } catch (MCException e) {
                e.printStackTrace();
                mHanlder.sendMessage(mHanlder.obtainMessage(MSG_ERROR, e.getCode(), 0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickFilter reports as too fast return before any validation or submission.
        if (ClickFilter.isFastClick()) {
            return;
        }
        String phone = phoneView.getText().toString();
        if (InputValidator.isValidPhone(context, phone)) {
            // Stays 10 when the clicked view's id matches no case.
            int phoneBill = 10;
            switch (v.getId()) {
                case R.id.exchange_100:
                    phoneBill = 100;
                    break;
                case R.id.exchange_50:
                    phoneBill = 50;
                    break;
                case R.id.exchange_10:
                    phoneBill = 10;
                    break;
                default:
                    break;
            }
            // Points needed per yuan. Example: with 10 points per yuan, a balance of 959 and the
            // 100-yuan row, the check computes 959 / 10 = 95, which is below 100, so a toast
            // appears and nothing is submitted.
            int rate = 1;
            if (MainApplication.tenPointsPerYuan) {
				rate = 10;
			}
            // The int cast applies to getIntegral() before the division, and integer division
            // truncates, so 959 at rate 10 yields 95.
            if ((int) userMediator.getCurrentUser().getIntegral() / rate < phoneBill) {
                ToastUtil.showToast("积分不够", context);
                return;
            }
            // Shown before the task is submitted; mHanlder dismisses it when the task reports
            // back.
            ProgressDialogHelper.show(getString(R.string.common_wait), context);
            MainApplication.getThreadPool().submit(new ExchangePhoneBillTask(phone, phoneBill));
        }
    }

}
