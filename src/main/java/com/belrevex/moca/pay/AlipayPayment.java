/*
 * Pays for a flower order through Alipay on an AsyncTask. pay wraps the order and page parameters
 * in an AlipayTask, which shows a wait dialog, records the order with the FlowerTaskService,
 * builds the order string with orderInfo and blocks in Alipay's PayTask. Toasts go through
 * publishProgress, and onPostExecute closes the dialog and reports to the listener on the main
 * thread. The context must be an Activity, because PayTask is built from it.
 */
package com.belrevex.moca.pay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.bankcard.GiftItem;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付。The order is registered with the app's server (unpaid), then paid in Alipay; when
 * Alipay answers 9000 (paid) the user's flowers are fetched again. The listener gets the outcome.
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
        // Null parameters become an empty map so orderInfo can iterate them; each call starts its
        // own task.
        new AlipayTask(order, extraParams == null ? new HashMap<String, String>() : extraParams).execute();
    }

    /**
     * Alipay's order string: the page's parameters, then the order's number, subject and price in
     * yuan, each as key="value" joined by "&".
     */
    private static String orderInfo(GiftItem order, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Parameters come first, in the map's own iteration order, before the fixed fields.
            sb.append(e.getKey()).append("=\"").append(e.getValue()).append("\"&");
        }
        sb.append("out_trade_no=\"").append(order.getTid()).append("\"&");
        sb.append("subject=\"鲜花").append(order.getNum()).append("朵\"&");
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        sb.append("total_fee=\"").append(String.format(java.util.Locale.US, "%.2f", order.getWeight() / 100)).append("\"");
        return sb.toString();
    }

    private class AlipayTask extends AsyncTask<Void, String, Boolean> {
        private final GiftItem order;
        private final Map<String, String> params;

        AlipayTask(GiftItem order, Map<String, String> params) {
            this.order = order;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.show(context.getString(R.string.common_wait), context);
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            try {
                // Only a missing desc gets a trace id: uid "42" with currentTimeMillis 1234567000
                // gives "uid42time1234567".
                if (order.getDesc() == null) {
                    // the trace id, as WxPayment makes it
                    order.setDesc("uid" + order.getUid() + "time" + System.currentTimeMillis() / 1000);
                }
                String info = orderInfo(order, params);
                // The order is recorded before Alipay opens. If this throws MCException, Alipay
                // never runs, the exception's message is toasted and the task returns false.
                transactionMediator.addOrder(order.getTid(), order.getDesc(), order.getPrice(),
                        order.getStock(), order.getUid(), order.getNum(), order.getLevel(), order.getWeight(),
                        order.getName() == null ? "" : order.getName(), params);
                String result = new PayTask((Activity) context).pay(info, true);
                // An answer containing resultStatus={9000} counts as paid. Any other status, no
                // match or a null answer counts as not paid and toasts 取消支付.
                Matcher m = Pattern.compile("resultStatus=\\{(\\d+)\\}").matcher(result == null ? "" : result);
                boolean paid = m.find() && "9000".equals(m.group(1));
                LogUtil.debug(logTag, "alipay result: " + result);
                if (paid) {
                    userMediator.refreshUserInfo();
                }
                publishProgress(paid ? "支付成功" : "取消支付");
                return paid;
            } catch (MCException e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            ToastUtil.showToast(values[0], context);
        }

        @Override
        protected void onPostExecute(Boolean paid) {
            ProgressDialogHelper.dismiss();
            // After an MCException paid is false, so the listener also hears of failures.
            if (listener != null) {
                listener.paySuccuss(paid);
            }
        }
    }
}
