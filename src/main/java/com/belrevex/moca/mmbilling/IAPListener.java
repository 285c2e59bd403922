/*
 * Purchase-SDK callback that turns init and billing results into messages for an IAPHandler and
 * reports billing outcomes to analytics. Init posts INIT_FINISH with a readable reason text.
 * Billing posts BILLING_FINISH with a Boolean success flag and records buy_success or buy_failure.
 * Query results are printed rather than posted. Billing and query both end by calling
 * CoreHelper.onPurchaseFinished, and the remaining callbacks do nothing.
 */
package com.belrevex.moca.mmbilling;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.belrevex.moca.core.CoreHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {

	private final String TAG = "IAPListener";
	private Context context;
	private IAPHandler iapHandler = null;

	public IAPListener(Context context, IAPHandler iapHandler) {
		this.context = context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		// The handler gets a String here, unlike BILLING_FINISH, which carries a Boolean.
		msg.obj = "初始化结果：" + Purchase.getReason(code);
		msg.sendToTarget();
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		String printed;
		boolean flag = false;
		Message msg = iapHandler.obtainMessage(IAPHandler.BILLING_FINISH);
		// Codes 102 and 104 both count as success; any other code is a failure, and its text comes
		// from Purchase.getReason.
		if (code == 102 || code == 104) {
			if (arg1 != null) {
				// Each map entry is appended only when present and non-blank, so a LeftDay of "30"
				// adds ",剩余时间 ： 30".
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0)
					result = result + ",剩余时间 ： " + leftday;

				String OrderID = (String) arg1.get("OrderId");
				if (OrderID != null && OrderID.trim().length() != 0)
					result = result + ",OrderID ： " + OrderID;

				String Paycode = (String) arg1.get("Paycode");
				if (Paycode != null && Paycode.trim().length() != 0)
					result = result + ",Paycode:" + Paycode;

				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0)
					result += ",tradeID:" + tradeID;
			}
			printed = "订购结果：订购成功";
			flag = true;
			MobclickAgent.onEvent(context, "buy_success");

		} else {
			// 订购失败
			printed = "订购结果：" + Purchase.getReason(code);
			flag = false;
			MobclickAgent.onEvent(context, "buy_failure");
		}
		// Autoboxed Boolean, true for success codes and false otherwise, so the handler must read
		// obj as a Boolean.
		msg.obj = flag;
		msg.sendToTarget();
		// Runs after the message is queued, on both success and failure.
		CoreHelper.onPurchaseFinished();
		System.out.println(printed);
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		Message msg = iapHandler.obtainMessage(IAPHandler.QUERY_FINISH);
		String result = "查询成功,该商品已购买";
		// Only code 101 is treated as already bought, adding any non-blank LeftDay, OrderId and
		// Paycode; other codes print the SDK's reason text.
		if (code == 101){
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0)
				result = result + ",剩余时间 ： " + leftday;

			String OrderID = (String) arg1.get("OrderId");
			if (OrderID != null && OrderID.trim().length() != 0)
				result = result + ",OrderID ： " + OrderID;

			String Paycode = (String) arg1.get("Paycode");
			if (Paycode != null && Paycode.trim().length() != 0)
				result = result + ",Paycode:" + Paycode;
		}else{
			result = "查询结果：" + Purchase.getReason(code);
		}
		System.out.println(result);
		CoreHelper.onPurchaseFinished();
	}

	@Override
	public void onUnsubscribeFinish(int code) {
	}
}
