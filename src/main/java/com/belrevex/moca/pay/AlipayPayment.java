package com.belrevex.moca.pay;

import android.content.Context;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.bankcard.GiftItem;

import java.util.Map;

/**
 * 支付宝支付。This build carries no Alipay SDK, so no payment can be made through this channel:
 * pay tells the user and answers the listener with false (unpaid). No order is registered.
 */
public class AlipayPayment {

    private static final String logTag = "AlipayPayment";

    private Context context;
    private FlowerTaskService transactionMediator;
    private UserMediator userMediator;
    private PaySuccessListener listener;

    public interface PaySuccessListener {
        void paySuccuss(boolean success);
    }

    public AlipayPayment(Context context, FlowerTaskService transactionMediator, UserMediator userMediator,
            PaySuccessListener listener) {
        this.context = context;
        this.transactionMediator = transactionMediator;
        this.userMediator = userMediator;
        this.listener = listener;
    }

    public void pay(GiftItem order, Map<String, String> extraParams) {
        LogUtil.error(logTag, "alipay is not available in this build");
        ToastUtil.showToast("暂不支持支付宝支付，请使用微信支付", context);
        if (listener != null) {
            listener.paySuccuss(false);
        }
    }
}
