package com.belrevex.moca.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.model.bankcard.BankBranch;
import com.belrevex.moca.model.bankcard.GiftItem;
import com.belrevex.moca.util.Md5Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Wechat payment manager.<br>
 * Fetches the payment credentials, an access token and a prepay id, then sends the pay request to Wechat.
 */
public class WxPayment {
    
    private IWXAPI api;
    private Context context;
    private BankBranch credentials;
    private long timeStamp;
    private String nonceStr;
    private String packageValue;
    private GiftItem order;

    private String logTag = "WXPayManager";

    private Map<String, String> extraParams;

    private FlowerTaskService payService;
    
    Random random = new Random();

    public WxPayment(Context context, FlowerTaskService payService) {
        this.context = context;
        this.payService = payService;
        registerApp();
    }

    public void pay(GiftItem order) {
        boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
        if (!isPaySupported) {
            ToastUtil.showToast("您的微信版本不支持支付功能，请升级版本后在尝试支付", context);
            return;
        }
        this.order = order;

        com.umeng.analytics.MobclickAgent.onEvent(context, "pay_by_weixin");
        new FetchSecretTask().execute();
    }

    public void pay(GiftItem order, Map<String, String> extraParams) {
        this.extraParams = extraParams;
        boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
        if (!isPaySupported) {
            ToastUtil.showToast("您的微信版本不支持支付功能，请升级版本后在尝试支付", context);
            return;
        }
        this.order = order;

        com.umeng.analytics.MobclickAgent.onEvent(context, "pay_by_weixin");
        new FetchSecretTask().execute();
    }

    /** WeChat's API host; in debug mode (the moca.server setting) the app's own server stands in for it. */
    private static String wxApiBase() {
        return MainApplication.isDebugMode() ? ApiEndpoints.defaultBaseUrl + "weixin/" : "https://api.weixin.qq.com/";
    }

    private void registerApp() {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Build signed query string from the parameters. <br>
     * Every "name=value&" pair is joined, then "key=" with the credentials' key is appended.
     * The MD5 hex of that string in upper case is the sign. The URL encoded parameters
     * followed by "&sign=" and the sign are returned.
     * 
     * @param parameters List of parameters to be put at query string
     * @return URL encoded query string ending with the sign
     */
    private String buildSignedQuery(List<NameValuePair> parameters) {
        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < parameters.size(); ++i) {
            sb.append(parameters.get(i).getName());
            sb.append('=');
            sb.append(parameters.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(credentials.getPartnerKey());

        String sign = Md5Utils.toMd5Hex(sb.toString().getBytes()).toUpperCase();
        return URLEncodedUtils.format(parameters, "utf-8") + "&sign="
                + sign;
    }

    /**
     * Generate nonce string by random.
     * 
     * @return MD5 hex of a random number below 10000
     */
    private String generateNonce() {
        int randInt = new Random().nextInt(10000);
        return Md5Utils.toMd5Hex(String.valueOf(randInt).getBytes());
    }

    /**
     * Current time in second from system.
     * 
     * @return Current time in seconds
     */
    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Get trace id by UID and system time.<br>
     * Used for later identify.
     * 
     * @return Connected string of UID and system time
     */
    private String buildTraceId() {
        return "uid" + order.getUid() + "time" + currentTimeSeconds();
    }

    /**
     * Generate salt by random.
     * 
     * @return MD5 hex of a random number below 10000
     */
    private String generateSalt() {
        int randInt = new Random().nextInt(10000);
        return Md5Utils.toMd5Hex(String.valueOf(randInt).getBytes());
    }

    /**
     * To generate app signature based on key-paired parameters. <br>
     * Combine parameters as "name=value" pairs joined by "&" to make a
     * whole string. Then use SHA1 algorithm to encode it to a hex
     * string.
     * 
     * @param parameters Kept list of key and value pairs
     * @return Encoded sign string of parameters, it is a hex digits
     */
    private String signParams(List<NameValuePair> parameters) {
        StringBuilder sb = new StringBuilder();

        int i;
        for (i = 0; i < parameters.size() - 1; ++i) {
            sb.append(parameters.get(i).getName());
            sb.append('=');
            sb.append(parameters.get(i).getValue());
            sb.append('&');
        }
        sb.append(parameters.get(i).getName());
        sb.append('=');
        sb.append(parameters.get(i).getValue());

        String actualSign = sha1Hex(sb.toString());
        LogUtil.debug(logTag, "genSign, sha1 = " + actualSign);

        return actualSign;
    }

    /**
     * SHA1 algorithm encode string as a hex string.
     * 
     * @param str The string to be encoded
     * @return Lower case hex digits of the digest, or null for a null or empty string or on failure
     */
    String sha1Hex(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
                             '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(str.getBytes());
            byte[] md = mdTemp.digest();

            /* Two hex chars for each byte:
             * hexDigits[byte >>> 4 & 0xf] gives the first char,
             * hexDigits[byte & 0xf] gives the second char.
             */
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Generate 合作商户订单号
     * 
     * @return 合作商户订单号
     */
    private String generateOutTradeNo() {
        String orderNum = new SimpleDateFormat("MMddHHmmss").format(new Date());
        orderNum += Math.abs(random.nextInt()) + 100000;
        orderNum = orderNum.substring(0, 15);
        LogUtil.debug(logTag, "outTradeNo: " + orderNum);
        return orderNum;
    }

    /**
     * Get JSON format string for the prepay id request.<br>
     * Contains the keys "appid", "traceid", "noncestr", "package", "timestamp",
     * "app_signature" and "sign_method". <br>
     * "package" is the signed query of the order parameters. "app_signature" is the
     * SHA1 sign of "appid", "appkey", "noncestr", "package", "timestamp" and "traceid".
     * 
     * @param totalFee total fee of the order
     * @param amount number of flowers in the description
     * @return JSON string, or null if building failed
     */
    private String buildPayArgs(int totalFee, int amount) {

        JSONObject json = new JSONObject();

        try {
            json.put("appid", "YOUR_WX_APP_ID");

            String traceId = buildTraceId();
            order.setDesc(traceId);
            if (order.getTid() == null) {
                order.setTid(generateOutTradeNo());
            }
            json.put("traceid", traceId);
            nonceStr = generateNonce();
            json.put("noncestr", nonceStr);

            List<NameValuePair> parameters = new LinkedList<NameValuePair>();
            parameters.add(new BasicNameValuePair("bank_type", "WX"));         // 银行通道类型
            parameters.add(new BasicNameValuePair("body", "鲜花" + amount + "朵"));   // 商品描述
            parameters.add(new BasicNameValuePair("fee_type", "1"));           // 标价币种
            parameters.add(new BasicNameValuePair("input_charset", "UTF-8"));  // 字符编码
            if (MainApplication.isTestEnvironment()) {
                parameters.add(new BasicNameValuePair("notify_url", "http://app.pay-test.example:8080/app/pay/notify"));
            } else {
                parameters.add(new BasicNameValuePair("notify_url", "http://api.pay-service.example/app/pay/notify"));  // 通知URL
            }
            parameters.add(new BasicNameValuePair("out_trade_no", order.getTid()));  // 商户订单号
            parameters.add(new BasicNameValuePair("partner", "YOUR_WX_PARTNER_ID"));   // 商户号
            parameters.add(new BasicNameValuePair("spbill_create_ip", "203.0.113.1"));  // 终端IP
            parameters.add(new BasicNameValuePair("total_fee", String.valueOf(totalFee)));    // 商品总金额

            packageValue = buildSignedQuery(parameters);
            json.put("package", packageValue);

            timeStamp = currentTimeSeconds();
            json.put("timestamp", timeStamp);
            
            List<NameValuePair> signingParams = new LinkedList<NameValuePair>();
            signingParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));  // 注册应用号(AppId)
            signingParams.add(new BasicNameValuePair("appkey", credentials.getPaySignKey()));      // 注册应用密钥(AppKey)
            signingParams.add(new BasicNameValuePair("noncestr", nonceStr));
            signingParams.add(new BasicNameValuePair("package", packageValue));        // 支付信息
            signingParams.add(new BasicNameValuePair("timestamp", String.valueOf(timeStamp))); // 时间戳，为当前时间
            signingParams.add(new BasicNameValuePair("traceid", traceId));

            json.put("app_signature", signParams(signingParams));
            json.put("sign_method", "sha1");  // 签名方法
        } catch (Exception e) {
            LogUtil.error(logTag, "genProductArgs fail, ex = " + e.getMessage());
            return null;
        }

        return json.toString();
    }

    private void sendPayRequest(String prepayid) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = prepayid;
        req.nonceStr = nonceStr;
        req.timeStamp = String.valueOf(timeStamp);
        // packageValue is the signed query, so "Sign=" is prepended directly without "prepay_id="
        req.packageValue = "Sign=" + packageValue;

        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("appkey", credentials.getPaySignKey()));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
        req.sign = signParams(signParams);

        api.sendReq(req);
    }

    private static enum ResultCode {
        ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
    };

    private static class AccessTokenResult {
        private final static String TAG = "GetAccessTokenResult";

        public ResultCode resultCode;
        public String accessToken;
        public int expiresIn;

        public int errCode;
        public String errMsg;

        AccessTokenResult() {
            resultCode = ResultCode.ERR_OTHER;
        }

        public void parseJson(String content) {
            if (content == null || content.length() <= 0) {
                LogUtil.error(TAG, "parseFrom fail, content is null");
                resultCode = ResultCode.ERR_JSON;
                return;
            }

            try {
                JSONObject json = new JSONObject(content);
                if (json.has("access_token")) { // success case
                    accessToken = json.getString("access_token");
                    expiresIn = json.getInt("expires_in");
                    resultCode = ResultCode.ERR_OK;
                } else {
                    errCode = json.getInt("errcode");
                    errMsg = json.getString("errmsg");
                    resultCode = ResultCode.ERR_JSON;
                }
            } catch (Exception e) {
                resultCode = ResultCode.ERR_JSON;
            }
        }
    }

    private static class PrepayIdResult {
        private final static String TAG = "GetPrepayIdResult";

        public ResultCode resultCode;
        public String prepayId;

        public int errCode;
        public String errMsg;

        PrepayIdResult() {
            resultCode = ResultCode.ERR_OTHER;
        }

        public void parseJson(String content) {
            if (content == null || content.length() <= 0) {
                LogUtil.error(TAG, "parseFrom fail, content is null");
                resultCode = ResultCode.ERR_JSON;
                return;
            }
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("prepayid")) { // success case
                    prepayId = json.getString("prepayid");
                    resultCode = ResultCode.ERR_OK;
                } else {
                    resultCode = ResultCode.ERR_JSON;
                }
                errCode = json.getInt("errcode");
                errMsg = json.getString("errmsg");
            } catch (Exception e) {
                resultCode = ResultCode.ERR_JSON;
            }
        }
    }

    /**
     * Asyn task class to post payment info to the app server.<br>
     * Start with doInBackground() method, invoked by executing procedure. 
     */
    private class PostPrepayIdTask extends AsyncTask<Void, String, Boolean> {
        
        private final String taskName = "PostPrepayid";

        public PostPrepayIdTask() {
        }
        
        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.show(context.getString(R.string.common_wait), context);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (extraParams != null) {
                    payService.addOrder(order.getTid(), order.getDesc(), order.getPrice(), order.getStock(),
                            order.getUid(), order.getNum(), order.getLevel(), order.getWeight(),
                            order.getName(), extraParams);
                } else {
                    payService.addOrder(order.getTid(), order.getDesc(), order.getPrice(), order.getStock(),
                            order.getUid(), order.getNum(), order.getLevel(), order.getWeight(),
                            order.getName());
                }
                return true;
            } catch (MCException e) {
                e.printStackTrace();
                publishProgress(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            ToastUtil.showToast(values[0], context);
        }

        @Override
        protected void onPostExecute(Boolean isSucced) {
            super.onPostExecute(isSucced);
            if (isSucced) {
                sendPayRequest(order.getName());
            }
            ProgressDialogHelper.dismiss();
        }
    };
    
    private class FetchSecretTask extends AsyncTask<Void, Void, BankBranch> {
        private final String taskName = "GETWXSecretTask";

        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.show(context.getString(R.string.common_wait), context);
        }

        @Override
        protected BankBranch doInBackground(Void... params) {
            BankBranch secretData = null;
            try {
                secretData = payService.fetchPaySecret();
            } catch (MCException e) {
                e.printStackTrace();
            }
            return secretData;
        }

        @Override
        protected void onPostExecute(BankBranch secretData) {
            ProgressDialogHelper.dismiss();
            if (secretData == null) {
                return;
            }
            credentials = secretData;
            new AccessTokenTask().execute();
        }

    }

    private class AccessTokenTask extends AsyncTask<Void, Integer, AccessTokenResult> {
        private final String taskName = "GetAccessTokenTask";
        
        public AccessTokenTask() {
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.show(context.getString(R.string.common_wait), context);
        }

        @Override
        protected AccessTokenResult doInBackground(Void... params) {
            AccessTokenResult result = new AccessTokenResult();
            String url = String.format(wxApiBase() + "cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s", 
                    "YOUR_WX_APP_ID", credentials.getAppSecret());

            LogUtil.debug(taskName, "get access token");

            byte[] datas = HttpHelper.httpGet(url);
            if (datas == null || datas.length == 0) {
                result.resultCode = ResultCode.ERR_HTTP;
            } else {
                String contentStr = new String(datas);
                result.parseJson(contentStr);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AccessTokenResult result) {
            ProgressDialogHelper.dismiss();
            if (result.resultCode == ResultCode.ERR_OK) {
                LogUtil.debug(taskName, "get_access_token_succ");
                LogUtil.debug(taskName, "onPostExecute, accessToken received");
                new PrepayIdTask(result.accessToken).execute();
            } else {
                LogUtil.debug(taskName, "get_access_token_fail");
            }
        }
    }

    /**
     * Asyn task class to process http connection's post method to get platform's prepay id.<br>
     * Start with doInBackground() method, invoked by executing procedure. 
     */
    private class PrepayIdTask extends AsyncTask<Void, Integer, PrepayIdResult> {
        private final String taskName = "GetPrepayIdTask";
        private String accessToken;

        public PrepayIdTask(String accessToken) {
            super();
            this.accessToken = accessToken;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.show(context.getString(R.string.common_wait), context);
        }

        @Override
        protected PrepayIdResult doInBackground(Void... params) {
            String url = String.format(wxApiBase() + "pay/genprepay?access_token=%s", accessToken);
            String entity = buildPayArgs((int)order.getWeight(), order.getNum());

            LogUtil.debug(taskName, "doInBackground, url = https://api.weixin.qq.com/pay/genprepay");
            LogUtil.debug(taskName, "doInBackground, entity = " + entity);

            PrepayIdResult result = new PrepayIdResult();

            byte[] datas = HttpHelper.httpPost(url, entity);
            if (datas == null || datas.length == 0) {
                result.resultCode = ResultCode.ERR_HTTP;
            } else {
                String content = new String(datas);
                LogUtil.debug(taskName, "doInBackground, content = " + content);
                result.parseJson(content);
            }
            return result;
        }

        @Override
        protected void onPostExecute(PrepayIdResult result) {
            ProgressDialogHelper.dismiss();
            if (result.resultCode == ResultCode.ERR_OK) {
                LogUtil.debug(taskName, "onPostExecute, content = suc");
                order.setName(result.prepayId);
                new PostPrepayIdTask().execute();
            } else {
                LogUtil.debug(taskName, "onPostExecute, content = " + result.errMsg);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
