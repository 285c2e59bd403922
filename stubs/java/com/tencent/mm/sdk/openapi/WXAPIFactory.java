// Stand-in for the WeChat open SDK: there is no WeChat app. sendReq records each request; a share
// (SendMessageToWX) is answered as cancelled (ERR_USER_CANCEL) unless a test called
// setSharedForTest(true) for it, a payment (PayReq) as cancelled (unpaid) unless a test called
// setPaidForTest(true) for it; each such call holds for the next request of its kind only. A paid
// PayReq is first handed to the pay server (setPayServer: WeChat's server settling that prepay
// order). The answer comes the way WeChat gives it: the app's <package>.wxapi.WXEntryActivity /
// WXPayEntryActivity is started, and its handleIntent calls onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

    /** API level the stand-in answers with; 0x22000001 is the first level that supports payment. */
    private static final int SUPPORTED_API = 0x22000001;
    private static final String EXTRA_TYPE = "wx_stand_in_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";
    private static final String EXTRA_PREPAY_ID = "wx_stand_in_prepay_id";

    private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());
    private static volatile boolean paid;
    private static volatile boolean shared;
    private static volatile PayServer payServer;

    /** WeChat's pay server: told of each prepay order the user paid in WeChat. */
    public interface PayServer {
        void paid(PayReq req);
    }
    private static volatile boolean installed = true;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    /** Test hook: the next payment is answered as paid (true) or cancelled (false, the default). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Test hook: the next share is answered as sent (true) or cancelled (false, the default). */
    public static void setSharedForTest(boolean isShared) {
        shared = isShared;
    }

    /** Where paid orders are settled (the backend stand-in's WeChat pay part). */
    public static void setPayServer(PayServer server) {
        payServer = server;
    }

    /** Test hook: whether the stand-in counts as an installed WeChat (default true). */
    public static void setInstalledForTest(boolean isInstalled) {
        installed = isInstalled;
    }

    /** Test hook: every request sent so far, oldest first. */
    public static List<BaseReq> getSentRequests() {
        synchronized (SENT) {
            return new ArrayList<BaseReq>(SENT);
        }
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            appId = id;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public int getWXAppSupportAPI() {
            return installed ? SUPPORTED_API : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed || req == null) {
                return false;
            }
            SENT.add(req);
            String entry;
            int errCode;
            if (req instanceof PayReq) {
                entry = ".wxapi.WXPayEntryActivity";
                boolean ok = paid && payServer != null;
                paid = false;
                if (ok) {
                    payServer.paid((PayReq) req);
                }
                errCode = ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            } else if (req instanceof SendMessageToWX.Req) {
                entry = ".wxapi.WXEntryActivity";
                errCode = shared ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                shared = false;
            } else {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof PayReq) {
                intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_UNKNOWN);
            if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                PayResp payResp = new PayResp();
                payResp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp = payResp;
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
