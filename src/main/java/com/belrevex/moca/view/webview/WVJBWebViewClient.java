/*
 * Bridges page JavaScript and Java handlers over a JavascriptInterface. Page calls reach JsBridge
 * on a WebView background thread and are posted to the main thread. There handleMessageFromJs
 * picks a handler by name and gives it a response callback. That callback sends its answer back
 * through sendResponse, which evaluates script on the main thread. Handlers registered in Java
 * live in this object and outlast page loads, while the page-side script is injected again after
 * each finished load.
 */
package com.belrevex.moca.view.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A bridge between the page's JavaScript and Java handlers. On each page it installs
 * window.WebViewJavascriptBridge with send(data, cb), callHandler(name, data, cb) and
 * registerHandler(name, fn). A call from the page arrives as a JSON message
 * {handlerName?, data, callbackId?} through the "_WebViewJavascriptBridge" interface and goes, on
 * the main thread, to the handler registered under handlerName (or to the default handler); the
 * handler's answer goes back as {responseId, responseData} to the page's callback.
 */
public class WVJBWebViewClient extends WebViewClient {

	private static final String TAG = "WVJBWebViewClient";
	/**
	 * The JavaScript global under which JsBridge is exposed; BRIDGE_JS calls it by this name, so
	 * the two must match.
	 */
	static final String INTERFACE_NAME = "_WebViewJavascriptBridge";

	/** The page side, installed on every page. */
	private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
			+ "var handlers={},callbacks={},uid=1;"
			+ "function post(msg,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;msg.callbackId=id;}"
			+ INTERFACE_NAME + "._handleMessageFromJs(JSON.stringify(msg));}"
			+ "window.WebViewJavascriptBridge={"
			+ "send:function(data,cb){post({data:data},cb);},"
			+ "callHandler:function(name,data,cb){post({handlerName:name,data:data},cb);},"
			+ "registerHandler:function(name,fn){handlers[name]=fn;},"
			+ "_handleMessageFromJava:function(json){var msg=JSON.parse(json);"
			+ "if(msg.responseId){var cb=callbacks[msg.responseId];delete callbacks[msg.responseId];if(cb){cb(msg.responseData);}return;}"
			+ "var fn=msg.handlerName?handlers[msg.handlerName]:null;if(fn){fn(msg.data,function(r){});}}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback jsCallback);
	}

	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	protected final WebView webView;
	private final WVJBHandler messageHandler;
	private final Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();
	/**
	 * Used to reach the main thread, where the WebView is driven and where handlers run.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean logging;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
		this.webView = webView;
		this.messageHandler = messageHandler;
		// JavaScript must be on for the bridge. The interface object is only visible to pages
		// loaded after it is added.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(), INTERFACE_NAME);
	}

	public void enableLogging() {
		logging = true;
	}

	/**
	 * Null names or handlers are ignored, and a repeated name replaces the earlier handler.
	 */
	public void registerHandler(String handlerName, WVJBHandler handler) {
		if (handlerName != null && handler != null) {
			messageHandlers.put(handlerName, handler);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Injected after every load because each new page starts without the bridge object.
		view.evaluateJavascript(BRIDGE_JS, null);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

	private void log(String action, String message) {
		if (logging) {
			Log.i(TAG, action + ": " + message);
		}
	}

	/** Handles one message from the page; runs on the main thread. */
	void handleMessageFromJs(String json) {
		log("RCVD", json);
		final JSONObject message;
		try {
			message = new JSONObject(json);
		} catch (JSONException e) {
			log("ERROR", "not a message: " + json);
			return;
		}
		// A message without handlerName goes to the constructor's default handler. A named one
		// needs a registered handler; an unknown name is logged and dropped, with no fallback to
		// the default.
		String handlerName = message.optString("handlerName", null);
		WVJBHandler handler = handlerName == null ? messageHandler : messageHandlers.get(handlerName);
		if (handler == null) {
			log("ERROR", "no handler for message: " + json);
			return;
		}
		Object data = message.opt("data");
		// JSON null becomes Java null. Other data stays as org.json values: JSONObject, JSONArray,
		// String, Number or Boolean.
		if (data == JSONObject.NULL) {
			data = null;
		}
		final String callbackId = message.optString("callbackId", null);
		WVJBResponseCallback responseCallback = new WVJBResponseCallback() {
			@Override
			public void callback(Object responseData) {
				// Without a callbackId the page asked for no answer, so the handler's response is
				// discarded.
				if (callbackId != null) {
					sendResponse(callbackId, responseData);
				}
			}
		};
		handler.request(data, responseCallback);
	}

	private void sendResponse(String responseId, Object responseData) {
		JSONObject response = new JSONObject();
		try {
			response.put("responseId", responseId);
			// A null answer is sent as JSON null, because put with a null value would remove the
			// key instead.
			response.put("responseData", responseData == null ? JSONObject.NULL : responseData);
		} catch (JSONException e) {
			log("ERROR", e.getMessage());
			return;
		}
		final String json = response.toString();
		log("SEND", json);
		// quote turns the JSON text into a JavaScript string literal, which the page then parses
		// back.
		final String script = "WebViewJavascriptBridge._handleMessageFromJava(" + JSONObject.quote(json) + ");";
		// Handlers may answer from any thread, so evaluation is moved to the main thread when
		// called elsewhere.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			webView.evaluateJavascript(script, null);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.evaluateJavascript(script, null);
				}
			});
		}
	}

	/** What the page calls. */
	public class JsBridge {
		@JavascriptInterface
		public void _handleMessageFromJs(final String json) {
			// Called on a WebView background thread, so the message is handed to the main thread
			// before any handler sees it.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handleMessageFromJs(json);
				}
			});
		}
	}
}
