// Stand-in for the Alipay SDK: there is no Alipay app. pay answers resultStatus 6001 (the user
// cancelled: unpaid) unless a test called setPaidForTest(true) for that payment (it holds for the
// next payment only); a paid order (its out_trade_no) is first handed to the pay server
// (setPayServer: Alipay's server settling it), and the answer is 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    /** Alipay's server: told of each order the user paid in Alipay. */
    public interface PayServer {
        void paid(String outTradeNo);
    }

    private static volatile boolean paid;
    private static volatile PayServer payServer;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next payment is answered as paid (true) or cancelled (false, the default). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Where paid orders are settled (the backend stand-in's Alipay part). */
    public static void setPayServer(PayServer server) {
        payServer = server;
    }

    /** Pays the order the order string describes; answers "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        boolean ok = paid && payServer != null && m.find();
        paid = false;
        if (!ok) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        payServer.paid(m.group(1));
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
