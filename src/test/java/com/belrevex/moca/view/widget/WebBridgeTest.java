/*
 * Starts the web screen on the test backend's /task.html and drives the page by hand through
 * Robolectric's ShadowWebView. It fires onPageFinished on the screen's WebViewClient and checks
 * that the bridge script was evaluated. It then calls the registered JavaScript interface as page
 * script would, with a PopView message that carries a callback id. Last, it checks that the screen
 * is finishing and unpacks the last evaluated script to read the response sent to that callback.
 */
package com.belrevex.moca.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belrevex.moca.R;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.webview.WVJBWebViewClient;
import com.belrevex.moca.view.webview.WebviewActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page bridge of the web screen (WebviewActivity): each loaded page gets the bridge script,
 * and a page's call to a named handler reaches the screen's handler, whose answer goes back to
 * the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static String base;

    @BeforeClass
    public static void servers() throws Exception {
        // Loopback address plus the port the test backend reports; every url in the test is built
        // on it.
        base = "http://127.0.0.1:" + AppRun.backend().port();
    }

    @Test
    public void pageCallToPopViewClosesTheScreenAndAnswersTheCallback() throws Exception {
        String url = base + "/task.html";
        WebviewActivity screen = AppRun.start(WebviewActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "任务"));
        WebView page = (WebView) screen.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(page);
        // The screen loads exactly the url passed in the "url" extra.
        assertEquals(url, shadow.getLastLoadedUrl());

        // The shadow WebView does not call its client back on a load, so the page-finished step
        // that installs the bridge is triggered here.
        shadow.getWebViewClient().onPageFinished(page, url);
        assertTrue("the bridge is installed on the page",
                shadow.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge="));

        // Fetched by the name under which the screen registered its interface; the direct call
        // below takes the page's place.
        Object bridge = shadow.getJavascriptInterface("_WebViewJavascriptBridge");
        ((WVJBWebViewClient.JsBridge) bridge)._handleMessageFromJs(
                "{\"handlerName\":\"PopView\",\"data\":null,\"callbackId\":\"cb_7_1\"}");
        AppRun.idle(100);

        assertTrue(screen.isFinishing());
        String answer = shadow.getLastEvaluatedJavascript();
        // The answer is read as a call whose argument is a quoted JSON string; the text between
        // the first '(' and the last ')' is that quoted string.
        String json = answer.substring(answer.indexOf('(') + 1, answer.lastIndexOf(')'));
        // Wrapping the quoted string as the value of "s" lets JSONObject unquote and unescape it:
        // argument "{\"a\":1}" yields the string {"a":1}, which is then parsed as the response.
        JSONObject response = new JSONObject((String) new JSONObject("{\"s\":" + json + "}").get("s"));
        // The response echoes the callbackId the page sent and carries true as its data.
        assertEquals("cb_7_1", response.getString("responseId"));
        assertEquals(true, response.get("responseData"));
    }
}
