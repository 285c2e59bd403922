/*
 * Each call to pay builds a new WxPayment from the stored context and transaction mediator and
 * passes the order straight to it.
 */
package com.belrevex.moca.pay;

import android.content.Context;

import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.bankcard.GiftItem;

/**
 * 支付管理：购买鲜花的订单交给支付渠道处理。本版本可用的渠道只有微信支付 (WxPayment)。
 */
public class PayManager {

    /**
     * This context is handed to every WxPayment this class builds.
     */
    private Context context;
    private FlowerTaskService transactionMediator;
    private UserMediator userMediator;

    public PayManager(Context context, FlowerTaskService transactionMediator, UserMediator userMediator) {
        this.context = context;
        this.transactionMediator = transactionMediator;
        this.userMediator = userMediator;
    }

    public void pay(GiftItem order) {
        new WxPayment(context, transactionMediator).pay(order);
    }
}
