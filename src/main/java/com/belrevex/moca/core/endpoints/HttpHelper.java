/*
 * Sends the app's HTTP requests and turns the replies into byte arrays, strings or bitmaps. On the
 * signed form path, postArrays or postForm leads into postFormRaw. That method adds device, user
 * and location fields, hashes the name-value list with buildSign, derives an skey from the hash's
 * first and last characters through buildSkey, and posts through HttpExecutor. postForm then
 * passes the body to parseResponse, which returns the data field or throws MCException. Shared
 * state lives in PreferenceStore (userId, sessionId, userToken, location) and in SecurityUtil's
 * server time, which parseResponse can reset. httpGet and httpPost return null on failure, while
 * downloadBytes throws MCException for a bad URL or an I/O error.
 */
package com.belrevex.moca.core.endpoints;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.ErrorMessages;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.cache.CheckCodeMap;
import com.belrevex.moca.util.DeviceUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.Md5Utils;
import com.belrevex.moca.util.NetworkUtil;
import com.belrevex.moca.util.SecurityUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求工具类
 *
 */
public class HttpHelper {

    private static final String TAG = "HTTP";

    /**
     * Returns the body only for status 200. An empty or null URL, any other status, or any
     * exception gives null. Each call builds its own client and shuts its connection manager down
     * in finally, so connections are never reused across calls.
     */
    public static byte[] httpGet(String url) {
        byte[] buff = null;

        if (url == null || url.length() == 0) {
            LogUtil.error(TAG, "httpGet, url is null");
            return buff;
        }

        HttpClient client = createClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response = null;
        try {
            response = client.execute(get);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                LogUtil.error(TAG, "httpGet fail, status code = " + response.getStatusLine().getStatusCode());
                return buff;
            }
            buff = EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            LogUtil.error(TAG, "httpGet exception, e = " + e.getMessage());
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return buff;
    }

    /**
     * Posts jsonStr as the raw body with JSON Accept and Content-type headers, under the same
     * null-on-failure rule as httpGet. Any exception thrown while building the entity or sending
     * it is caught, and null is returned.
     */
    public static byte[] httpPost(String url, String jsonStr) {
        byte[] buff = null;

        if (url == null || url.length() == 0) {
            LogUtil.error(TAG, "httpPost, url is null");
            return buff;
        }

        HttpClient client = createClient();
        HttpPost post = new HttpPost(url);
        HttpResponse response = null;
        try {
            post.setEntity(new StringEntity(jsonStr));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            response = client.execute(post);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                LogUtil.error(TAG, "httpGet fail, status code = " + response.getStatusLine().getStatusCode());
                return buff;
            }
            buff = EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            LogUtil.error(TAG, "httpPost exception, e = " + e.getMessage());
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return buff;
    }

    /**
     * Builds a client with HTTP/1.1, a UTF-8 content charset, 10000 ms pool, connect and read
     * timeouts, and schemes for http on port 80 and https on port 443. The https scheme uses the
     * default SSL factory with browser-compatible host name checks. If any step throws, a plain
     * DefaultHttpClient with library defaults is returned instead, so callers always get a
     * non-null client.
     */
    static HttpClient createClient() {
        DefaultHttpClient ret = null;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpProtocolParams.setUseExpectContinue(params, true);

            // 设置连接超时和 Socket 超时
            ConnManagerParams.setTimeout(params, 10000);
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);

            // 设置 HttpClient 支持 HTTP 和 HTTPS 两种模式
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", sf, 443));

            // 使用线程安全的连接管理来创建 HttpClient
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
            // The thread-safe manager would let one client serve concurrent requests, but httpGet
            // and httpPost each shut their client down after a single use.
            ret = new DefaultHttpClient(conMgr, params);
        } catch (Exception e) {
            ret = new DefaultHttpClient();
        }

        return ret;
    }

    /**
     * Encodes for form use with UTF-8, so a space becomes '+'. If encoding throws, the input comes
     * back unchanged, and that includes null.
     */
    public static String urlEncode(String url) {
        try {
            url = URLEncoder.encode(url, HTTP.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Empty input, as judged by StringUtil.isEmpty, gives an empty string. Otherwise percent
     * escapes are decoded as UTF-8 and '+' becomes a space. A malformed escape makes URLDecoder
     * throw IllegalArgumentException, which is caught, so the undecoded string is returned.
     */
    public static String urlDecode(String str) {
        if (StringUtil.isEmpty(str)) {
            return "";
        } else {
            try {
                str = URLDecoder.decode(str, HTTP.UTF_8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return str;
    }

    /**
     * Gathers the udid, app version, build fields, OS version, screen ratio, network type and
     * operator into one JSON object string. A JSONException stops filling at the failing put, so
     * the result then holds only the fields added before it.
     */
    public static String getDeviceInfo() {
        JSONObject params = new JSONObject();
        try {
            params.put("udid", DeviceUtil.getUdid(MainApplication.getInstance()));
            params.put("clientVersion", DeviceUtil.getVersionName(MainApplication.getInstance()));

            params.put("device", Build.DEVICE);
            params.put("model", Build.MODEL);
            params.put("product", Build.PRODUCT);
            params.put("phoneVersion", DeviceUtil.getOsVersion());

            params.put("ratio", DeviceUtil.getScreenRatio(MainApplication.getInstance()));
            params.put("network", DeviceUtil.getNetworkType(MainApplication.getInstance()));
            params.put("op", DeviceUtil.getOperator(MainApplication.getInstance()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Sends a signed form that carries only the common fields postFormRaw adds, and returns the
     * parsed data part.
     */
    public static String postRequest(String url, boolean isUserFirst) throws MCException {
        Map<String, String> params = new HashMap<String, String>();
        return postForm(url, params, isUserFirst);
    }

    /**
     * Fetches an image the same way: an empty map goes to postForBitmap, which always signs with
     * the user-first skey.
     */
    public static Bitmap downloadBitmap(String url) throws MCException {
        Map<String, String> params = new HashMap<String, String>();
        return postForBitmap(url, params);
    }

    public static String postArrays(String url, String[] keys, String[] values, boolean isUserFirst) throws MCException {
        return postForm(url, toParams(keys, values), isUserFirst);
    }

    /**
     * Pairs keys and values by index. A null value, or the text "null" in any letter case, becomes
     * an empty string, and this rewrite also lands in the caller's values array. If either array
     * is null the result is an empty map. Different lengths throw RuntimeException, and a repeated
     * key keeps its last value. Example: keys {"a","b"} with values {null,"NULL"} gives a= and b=,
     * and leaves values as {"",""}.
     */
    private static Map<String, String> toParams(String[] keys, String[] values) {
        Map<String, String> params = new HashMap<String, String>();
        if (keys != null && values != null) {
            if (keys.length != values.length) {
                throw new RuntimeException("keys and values must have same size.");
            }
            params = new HashMap<String, String>();
            for (int i = 0; i < keys.length; i++) {
                if (values[i] == null) {
                    values[i] = "";
                } else if (values[i] != null && values[i].equalsIgnoreCase("null")) {
                    values[i] = "";
                }
                params.put(keys[i], values[i]);
            }
        }
        return params;
    }

    /**
     * params must be non-null and mutable, because postFormRaw writes the common fields into it.
     * An unmodifiable map would throw UnsupportedOperationException at the first put.
     */
    public static String postForm(String url, Map<String, String> params, boolean isUserFirst) throws MCException {
        return parseResponse(postFormRaw(url, params, isUserFirst));
    }

    /**
     * postArrays without parseResponse: returns the whole response envelope.
     */
    public static String request(String url, String[] keys, String[] values, boolean isUserFirst) throws MCException {
        // A non-1 result is only logged inside postFormRaw. This call therefore throws no
        // MCException for server error codes and does none of parseResponse's clock or session
        // handling.
        return postFormRaw(url, toParams(keys, values), isUserFirst);
    }

    /**
     * Checks connectivity, adds the common fields, signs, posts, and returns the raw body of a 200
     * reply. A non-200 status or a send error becomes MCException. The common fields are written
     * with put, so they overwrite any caller values with the same names, such as lat or channel.
     */
    private static String postFormRaw(String url, Map<String, String> params, boolean isUserFirst) throws MCException {
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            LogUtil.info(TAG, "network error");
            // This throws before any field is added. It uses the same code that the IOException
            // path below uses.
            throw new MCException(6);
        }

        //附加参数
        params.put("platform_name", "android");
        params.put("version_api", String.valueOf(ApiEndpoints.getApiVersion()));
        params.put("version", DeviceUtil.getVersionName(MainApplication.getInstance()));
        params.put("os", "android");
        params.put("os_version", DeviceUtil.getOsVersion());
        params.put("mac", DeviceUtil.getMacAddress(MainApplication.getInstance()));
        // imei, platform_id and device_id all carry the same getImei value.
        params.put("imei", DeviceUtil.getImei(MainApplication.getInstance()));
        params.put("platform_id", DeviceUtil.getImei(MainApplication.getInstance()));
        params.put("imsi", DeviceUtil.getImsi(MainApplication.getInstance()));
        params.put("channel", MainApplication.getChannel() );
        params.put("device_id", DeviceUtil.getImei(MainApplication.getInstance()));

        // 用户登陆
        String userId = PreferenceStore.getString("userId", null);
        // login_uid is sent only when a non-empty userId is stored. buildSkey reads the same key.
        if (StringUtil.isNotEmpty(userId)) {
            params.put("login_uid", userId);
        }

        LocationInfo locationInfo = null;
        // Location counts as present when the stored latitude is not the literal "0". Longitude is
        // then read with a "0" default, so a stored latitude with no longitude sends a longitude
        // of zero. A non-numeric stored value makes Double.valueOf throw NumberFormatException,
        // and nothing here catches it. The city is read but never sent.
        if (!PreferenceStore.getString("latitude", "0").equals("0")) {
            locationInfo = new LocationInfo();

            locationInfo.setLatitude(Double.valueOf(PreferenceStore.getString("latitude", "0")));
            locationInfo.setLongitude(Double.valueOf(PreferenceStore.getString("longitude", "0")));
            locationInfo.setCity(PreferenceStore.getString("location_city", "0"));
            locationInfo.setCityCode(PreferenceStore.getString("location_citycode", "0"));
        }

        // With no location, lat and lng are "0" and city_code is "1".
        if (locationInfo != null) {
            params.put("lat", locationInfo.getLatitude() + "");
            params.put("lng", locationInfo.getLongitude() + "");
            params.put("city_code", locationInfo.getCityCode() + "");
        } else {
            // 没有定位信息时使用默认值
            params.put("lat", "0");
            params.put("lng", "0");
            params.put("city_code", "1");
        }
        LogUtil.info(TAG, "post: url=" + url + " params= " + params);

        long start = System.currentTimeMillis();

        String response = null;
        HttpPost post = new HttpPost(url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Null values become empty strings in the signed list. The list follows HashMap iteration
        // order, and buildSign hashes in list order, so the key depends on that order as well as
        // on the contents.
        if (params != null) {
            for (String key : params.keySet()) {
                list.add(new BasicNameValuePair(key, params.get(key) == null ? "" : params.get(key)));
            }
        }
        // sb rebuilds the same pairs as a query string only for LogUtils.logHttp. It is not
        // URL-encoded and would show a null value as "null".
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> entry : params.entrySet()) {
            sb.append("&" + entry.getKey() + "=" + entry.getValue());
        }
        // time is in seconds and comes from SecurityUtil's server time, which parseResponse resets
        // after a -100010 reply.
        String time = SecurityUtil.getServerTimeSeconds() + "";
        // sign is computed before time, key and skey are appended to the list, so those three are
        // not part of the hash. The skey takes its offsets from sign's first and last characters,
        // so sign must not be empty.
        String sign = buildSign(list, time);
        String skey = buildSkey(sign.charAt(0), sign.charAt(sign.length() - 1), isUserFirst);
        list.add(new BasicNameValuePair("time", time));
        list.add(new BasicNameValuePair("key", sign));
        list.add(new BasicNameValuePair("skey", skey));
        sb.append("&time=" + time).append("&key=" + sign).append("&skey=" + skey);

        LogUtil.info(TAG, "post: url=" + url + " params= " + list);
        LogUtils.logHttp(url + "?" + sb.toString().substring(1));
        try {
            // The whole list, signature fields included, is form-encoded as UTF-8 and sent through
            // HttpExecutor.
            post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
            // 是否执行成功
            HttpResponse httpResponse = HttpExecutor.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                response = EntityUtils.toString(httpResponse.getEntity());
                LogUtil.info(TAG, "time:" + (System.currentTimeMillis() - start));
                LogUtil.info(TAG, "response:" + response);
                LogUtils.logHttp(response);
                // A body whose result is not 1 is only logged here, and parseResponse decides what
                // to do with it. A body that is not valid JSON is still returned.
                if (StringUtil.isNotEmpty(response)) {
                    try {
                        JSONObject resJson = new JSONObject(response);
                        if (resJson.optInt("result") != 1) {
                            LogUtil.error(TAG, "respone error:" + response);
                            LogUtil.error(TAG, "respone error: url : " + url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any non-200 status throws MCException(8) without reading the body.
                throw new MCException(8);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new MCException(9);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new MCException(10);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MCException(6);
        } finally {
            // abort runs in finally, so the request is released whether the body was read or an
            // exception was thrown.
            if (post != null) {
                post.abort();
            }
        }
        return response;
    }

    /**
     * 构造skey
     *
     * @param firstChar 签名首字符,用于查找截取的起始位置
     * @param lastChar  签名末字符,用于查找截取的长度
     * @param isUserId  选择拼接sessionId和userId的方式
     * @return 截取后的skey
     */
    private static String buildSkey(char firstChar, char lastChar, boolean isUserId) {
        // Builds two strings from sessionId, userId and fixed salts, with different salts in each
        // branch, and joins their MD5 digests. In the user-first branch skey1 is session_salt_uid
        // and skey2 is salt_session. Otherwise skey1 is uid_salt_session and skey2 is
        // session_salt. An empty session or uid is dropped together with its underscore. The
        // return value is a slice of the joined digests: CheckCodeMap's code for "_" plus
        // firstChar gives the start, and its code for lastChar gives the length.
        StringBuffer skey1 = null;
        StringBuffer skey2 = null;

        if (isUserId == true) {
            skey1 = new StringBuffer();
            String session = PreferenceStore.getString("sessionId", null);
            if (StringUtil.isNotEmpty(session) == true) {
                skey1.append(session).append("_");
            }
            skey1.append("YOUR_SKEY_SALT_1");
            String uid = PreferenceStore.getString("userId", null);
            if (StringUtil.isNotEmpty(uid) == true) {
                skey1.append("_").append(uid);
            }


            skey2 = new StringBuffer();
            skey2.append("YOUR_SKEY_SALT_2");
            if (StringUtil.isNotEmpty(session) == true) {
                skey2.append("_").append(session);
            }

        } else {
            skey1 = new StringBuffer();
            String uid = PreferenceStore.getString("userId", null);
            if (StringUtil.isNotEmpty(uid) == true) {
                skey1.append(uid).append("_");
            }
            skey1.append("YOUR_SKEY_SALT_3");
            String session = PreferenceStore.getString("sessionId", null);
            if (StringUtil.isNotEmpty(session) == true) {
                skey1.append("_").append(session);
            }

            skey2 = new StringBuffer();
            if (StringUtil.isNotEmpty(session) == true) {
                skey2.append(session).append("_");
            }
            skey2.append("YOUR_SKEY_SALT_4");
        }

        // If Md5Utils.md5 returns the usual 32 hex characters, oSkey is 64 long. start plus len
        // must then stay within 64, or substring throws StringIndexOutOfBoundsException.
        String oSkey = Md5Utils.md5(skey1.toString());
        oSkey += Md5Utils.md5(skey2.toString());
        LogUtil.debug(TAG, "skey : " + oSkey);

        int start = CheckCodeMap.getCode("_"+firstChar);
        int len = CheckCodeMap.getCode(String.valueOf(lastChar));
        LogUtil.debug(TAG, "result : start : " + start + "/len : " + len);
        String subSkey = "";
        // A length code of 0 gives an empty skey and skips the substring. Example: start 5 and len
        // 8 take characters 5 through 12 of the joined digests.
        if (len != 0) {
            subSkey = oSkey.substring(start, start + len);
        }
        LogUtil.debug(TAG, "subSkey : " + subSkey);

        // In debug mode the inputs and the result are written to a timestamped file under the skey
        // folder of StoragePaths' root, and only while external storage is mounted. Any write
        // error is logged and ignored, so the returned skey is unaffected.
        if (MainApplication.isDebugMode() == true) {
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("skey1 : " + skey1.toString()).append("\n");
            strBuffer.append("skey2 : " + skey2.toString()).append("\n");
            strBuffer.append("skeyMd5 : " + subSkey).append("\n");
            strBuffer.append("charStart : " + start + "/charLen : " + len).append("\n");
            strBuffer.append("start : " + start + "/len : " + len).append("\n");
            strBuffer.append("subSkey : " + subSkey);

            try {
                long time = System.currentTimeMillis();
                String timeString = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                String fileString = "skey-" + timeString + "-" + time + ".log";
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String filePath = StoragePaths.getRootDir() + "skey/";
                    File dir = new File(filePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream stream = new FileOutputStream(filePath + fileString);
                    stream.write(strBuffer.toString().getBytes());
                    stream.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "an error occured while writing file...", e);
            }
        }

        return subSkey;
    }


    /**
     * Signs and posts like postFormRaw, but with no location fields, an extra device field, and
     * always the user-first skey. It decodes a 200 body into a Bitmap. A non-200 status, an empty
     * or undecodable body, or an IOException gives null. Only a missing network throws.
     */
    public static Bitmap postForBitmap(String url, Map<String, String> params) throws MCException {
        Bitmap ret = null;

        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            LogUtil.info(TAG, "network error");
            throw new MCException(6);
        }

        //附加参数
        params.put("platform_name", "android");
        params.put("version_api", String.valueOf(ApiEndpoints.getApiVersion()));
        params.put("version", DeviceUtil.getVersionName(MainApplication.getInstance()));
        params.put("os", "android");
        params.put("os_version", DeviceUtil.getOsVersion());
        params.put("mac", DeviceUtil.getMacAddress(MainApplication.getInstance()));
        params.put("imei", DeviceUtil.getImei(MainApplication.getInstance()));
        params.put("platform_id", DeviceUtil.getImei(MainApplication.getInstance()));
        params.put("imsi", DeviceUtil.getImsi(MainApplication.getInstance()));
        params.put("channel", MainApplication.getChannel());
        params.put("device_id", DeviceUtil.getImei(MainApplication.getInstance()));
        // device also carries the IMEI here, unlike getDeviceInfo, where device is Build.DEVICE.
        params.put("device", DeviceUtil.getImei(MainApplication.getInstance()));

        // 用户登陆
        String userId = PreferenceStore.getString("userId", null);
        if (StringUtil.isNotEmpty(userId)) {
            params.put("login_uid", userId);
        }


        // 构建请求
        HttpPost post = new HttpPost(url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (params != null) {
            for (String key : params.keySet()) {
                list.add(new BasicNameValuePair(key, params.get(key) == null ? "" : params.get(key)));
            }
        }
        // Signing follows the same order as in postFormRaw: the key covers only the form fields,
        // before time, key and skey are appended.
        String time = SecurityUtil.getServerTimeSeconds() + "";
        String sign = buildSign(list, time);
        String skey = buildSkey(sign.charAt(0), sign.charAt(sign.length() - 1), true);
        list.add(new BasicNameValuePair("time", time));
        list.add(new BasicNameValuePair("key", sign));
        list.add(new BasicNameValuePair("skey", skey));

        LogUtil.info(TAG, "post: url=" + url + " params= " + list);
        try {
            post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
            // 是否执行成功
            HttpResponse response = HttpExecutor.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                // Buffering reads the whole body into memory so the content length is known. A
                // length of 0 or less skips decoding, and null is returned.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                if (bufHttpEntity != null && bufHttpEntity.getContentLength() > 0) {
                    InputStream is = null;
                    try {
                        is = bufHttpEntity.getContent();
                        if (is != null) {
                            ret = BitmapFactory.decodeStream(is);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        // consumeContent releases the original entity even when decoding fails. An
                        // IOException from close or consume reaches the outer catch, which returns
                        // null.
                        entity.consumeContent();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return ret;
    }

    /**
     * 构造请求签名
     */
    public static String buildSign(List<NameValuePair> list, String time) {

        // Joins each name=value in list order with no separator between pairs, then appends time=,
        // an underscore with a fixed salt, and an underscore with the stored userToken when one
        // exists. The result is the MD5 of that text. Example: pairs a=1 and b=2 with time 100 and
        // no token hash the text a=1b=2time=100_ followed by the salt. A null value appends
        // "null", and a null or empty list hashes only the time part onward.
        StringBuffer buffer = new StringBuffer();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                NameValuePair param = list.get(i);
                String key = param.getName();
                String value = param.getValue();
                buffer.append(key + "=").append(value);
            }
        }
        buffer.append("time=" + time);
        buffer.append("_").append("YOUR_SIGN_SALT");
        String token = PreferenceStore.getString("userToken", null);
        if (StringUtil.isNotEmpty(token)) {
            buffer.append("_").append(token);
        }
        return Md5Utils.md5(buffer.toString());
    }

    /**
     * 解析从服务器返回的jason串
     *
     * @param result
     * @return String 数据部分
     * @throws MCException
     */
    public static String parseResponse(String result) throws MCException {
        // Null or empty input throws MCException(3). For result 1 the data field is returned as a
        // string, or null when data is missing or JSON null. Any other code is logged and then
        // handled by the branches below.
        if (result == null || "".equals(result)) {
            throw new MCException(3);
        }
        String data = null;
        try {
            JSONObject resJson = new JSONObject(result);
            int resCode = resJson.optInt("result");
            if (resCode == 1) {
                // 获取信息内容
                if (!resJson.isNull("data")) {
                    data = resJson.getString("data");
                }
            } else {
                LogUtil.error(TAG, "respone error:" + result);
                if (!resJson.isNull("data")) {
                    LogUtil.error(TAG, "respone error:" + resJson.getString("data"));
                }
                // -100010, -100020 and -100021 return null without throwing. -100010 resets the
                // server clock from data.systime, but only when that value is positive.
                if (resCode == -100010) {
                    // 同步服务器时间
                    JSONObject checkJson = resJson.optJSONObject("data");
                    if (checkJson != null) {
                        long systime = checkJson.optLong("systime");
                        if (systime > 0) {
                            SecurityUtil.setServerTime(systime);
                        }
                    }
                } else if (resCode == -100020) {
                    String uid = PreferenceStore.getString("userId", null);
                    if (StringUtil.isNotEmpty(uid)) {
                        // 修改sessionId
                        String resp = urlDecode(postArrays(ApiEndpoints.getModifySessionIdUrl(), new String[]{"uid"}, new String[]{uid}, false));
                        try {
                            JSONObject json = new JSONObject(resp);
                            PreferenceStore.putString("sessionId", json.optString("sessid"));
                            String checkCode = json.optString("checkcode");
                            // buildSkey's offset table is reloaded here. A reply that is not a
                            // JSON object leaves sessionId and checkCode as they were.
                            CheckCodeMap.loadCodes();
                            PreferenceStore.putString("checkCode", checkCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (resCode == -100021) {
                    MainApplication.getInstance().handleServerFailed();
                } else if (resJson.isNull("result")) {
                    // 服务器返回的结果中没有result字段
                    throw new MCException(3);
                } else {
                    // 错误码 另追加服务器的错误信息显示
                    if (!resJson.isNull("msg")) {
                        // Example: {"result":5,"msg":"x"} stores x for code 5 and throws
                        // MCException(5). With no result field, optInt gives 0, and the isNull
                        // branch above throws MCException(3).
                        ErrorMessages.putMessage(resCode, resJson.optString("msg"));
                    }
                    // A result that is present but not an integer, such as "abc", gives 0 from
                    // optInt and passes the isNull test. getInt then throws JSONException, which
                    // becomes MCException(4).
                    throw new MCException(resJson.getInt("result"));
                }
            }
        } catch (JSONException e) {
            // Any JSONException, such as input that is not a JSON object, becomes MCException(4).
            throw new MCException(4);
        }
        return data;
    }

    /**
     * 下载内容
     *
     * @param url
     * @return
     * @throws MCException
     */
    public static byte[] downloadBytes(String url) throws MCException {
        // Fetches url with a plain HttpURLConnection GET and 6000 ms connect and read timeouts,
        // with no signing. getInputStream throws IOException for error statuses, which becomes
        // MCException(11), and a malformed URL gives MCException(13). A non-200 status that still
        // opens a stream, such as 204, returns null.
        HttpURLConnection httpconn = null;
        InputStream isInput = null;
        byte[] result = null;
        try {
            httpconn = (HttpURLConnection) (new URL(url).openConnection());
            httpconn.setDoInput(true);
            httpconn.setRequestMethod("GET");
            httpconn.setConnectTimeout(6000);
            httpconn.setReadTimeout(6000);
            isInput = httpconn.getInputStream();
            if (httpconn.getResponseCode() == 200) {
                result = HttpHelper.readFully(isInput);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new MCException(13);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MCException(11);
        } finally {
            // The stream and the connection are both released in finally on every path.
            if (isInput != null) {
                try {
                    isInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                isInput = null;
            }
            if (httpconn != null) {
                httpconn.disconnect();
            }
        }
        return result;
    }

    /**
     * Copies the stream into memory 1024 bytes at a time until end of stream. The caller keeps
     * ownership and must close the stream itself.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Does the same copy as readFully, but an IOException partway through is swallowed and the
     * bytes read so far are returned. The input stream is closed here, so callers must not reuse
     * it.
     */
    public static byte[] readStream(InputStream inputStream) {

        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] data = outSteam.toByteArray();

        // If inputStream.close throws, outSteam.close is skipped, which makes no difference for a
        // ByteArrayOutputStream.
        try {
            inputStream.close();
            outSteam.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

}
