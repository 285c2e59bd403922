/*
 * Builds and sends share requests for a webpage link, to WeChat chats or the timeline through
 * IWXAPI and to QQ or Qzone through the Tencent SDK. The WeChat API is created and registered in
 * the constructor. The QQ and Qzone objects and their parameter Bundles are built lazily on the
 * first call to shareToQQ or shareToQzone and reused afterwards. Every WeChat method checks that
 * WeChat is installed and stores a type code from 1 to 5 in the static WXEntryActivity.SHARE_TYPE.
 * It then sends a webpage message whose thumbnail comes from SHARE_CONTENT_IMAGE.
 */
package com.belrevex.moca.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belrevex.moca.R;
import com.belrevex.moca.core.Logger;
import com.belrevex.moca.core.ToastHelper;
import com.belrevex.moca.wxapi.WXEntryActivity;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShareUtil {
	
	/*网页标题*/
	public static final String SHARE_CONTENT_TITLE = "摩擦-随时随地 想聊就聊";
	/*网页内容*/
	public static final String SHARE_CONTENT_SUMMARY = "摩擦-随时随地 想聊就聊";
	/*网页地址*/
	public static final String SHARE_CONTENT_URL = "http://share.example/download/index.html";
	/*分享图片*/
	public static final int SHARE_CONTENT_IMAGE = R.drawable.share_icon;
	/**分享图片的绝对地址*/
	public static final String SHARE_CONTENT_URL_PIC = "http://203.0.113.10/images/6b974ec735c3129f.jpg";
	
	/**
	 * Used for every SDK call and cast to Activity when starting QQ and Qzone shares, so an
	 * instance that calls shareToQQ or shareToQzone must be built with an Activity.
	 */
	private Context context;
	/**
	 * Created and registered in the constructor, so the WeChat methods use it without a null
	 * check.
	 */
	private IWXAPI wxApi;
	
	/**
	 * Stays null until the first shareToQQ; that null check is what triggers initQQShare, which
	 * also fills mQQAuth and qqParams.
	 */
	private QQShare mQQShare;
	private QQAuth mQQAuth;
	/** qq 自己的参数*/
	private Bundle qqParams;
	
	
	/**qq空间分享用的对象 */
	private Tencent mTencent;
	/** qq空间 自己的参数*/
	private Bundle qzoneParams;
	
	
	public ShareUtil(Context context){
		this.context    = context;
		initWeixin();
	}
	private void initWeixin(){
		wxApi  = WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID", false);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}
	private void initQQShare(){
		
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
		// The QQShare is built from this QQAuth's token, so the auth object must be created first.
		mQQShare= new QQShare(context, mQQAuth.getQQToken());
		// Filled once and reused by every later shareToQQ on this instance, so all QQ shares carry
		// the same fixed title, link, summary and image.
		qqParams= new Bundle();
		qqParams.putString("title", SHARE_CONTENT_TITLE);//分享的标题
		qqParams.putString("targetUrl",SHARE_CONTENT_URL);//分享的跳转网址
		qqParams.putString("summary", SHARE_CONTENT_SUMMARY);//分享的内容
		qqParams.putString("imageUrl", SHARE_CONTENT_URL_PIC);//分享连接的图片
        qqParams.putString("appName","MOCA");//分享
        //分享的类型为图文
        qqParams.putInt("req_type", 1);
        qqParams.putInt("cflag", 2);
	}
	
	
	
	private void initQzoneShare(){
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		
	 	qzoneParams= new Bundle();
		qzoneParams.putString("title", SHARE_CONTENT_TITLE);
		qzoneParams.putString("targetUrl",SHARE_CONTENT_URL);
		qzoneParams.putString("summary", SHARE_CONTENT_SUMMARY);
		qzoneParams.putString("appName","MOCA");
		qzoneParams.putInt("req_type", 1);
		// Qzone takes the image as a list of URLs, so the single picture URL is wrapped in a
		// one-element ArrayList instead of being put as a plain string as in the QQ Bundle.
		ArrayList<String> array = new ArrayList<String>();
		array.add(SHARE_CONTENT_URL_PIC);
		qzoneParams.putStringArrayList("imageUrl",array);
 	}
	
 		
	public void shareToQzone(){
		if (mTencent == null) {
			initQzoneShare();
		}
		
		// Each call starts a new thread for the SDK request; the listener callbacks only log
		// cancel, completion or the error message and report nothing back to the caller.
		new Thread(new Runnable() {
 			@Override
			public void run() {
 				mTencent.shareToQzone((Activity) context, qzoneParams, new IUiListener() {

					@Override
					public void onCancel() {
						String TAG = "IUiListener";
						Logger.i(TAG, "onCancel: ");
					}

					@Override
					public void onComplete(Object response) {
						String TAG = "IUiListener";
						Logger.i(TAG, "onComplete: " + response.toString());
					}

					@Override
					public void onError(UiError error) {
						String TAG = "IUiListener";
						Logger.e(TAG, "onError: " + error.errorMessage);
 					}
 				});
			}
        }).start();
 		
	}
	
	public void shareToQQ(){
		if (mQQShare == null) {
			initQQShare();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ((Activity) context, qqParams,new IUiListener() {
					
					@Override
					public void onCancel() {
						String TAG = "IUiListener";
		                Logger.i(TAG, "onCancel: ");
					}
					
					@Override
					public void onComplete(Object response) {
						String TAG = "IUiListener";
		                Logger.i(TAG, "onComplete: " + response.toString());
					}
					
					@Override
					public void onError(UiError error) {
						String TAG = "IUiListener";
		                Logger.e(TAG, "onError: " + error.errorMessage);
					}
				});
			}
        }).start();
	}
	
	/***
	 * 分享到微信朋友圈
	 */
	public void shareToWeixinTimeline() {
		// The analytics event is recorded before the install check, so attempts are counted even
		// when WeChat is missing; no other WeChat method here sends such an event.
		MobclickAgent.onEvent(context, "share_wx_timeline_start");
		if (!wxApi.isWXAppInstalled()) {
			ToastHelper.show("您没有安装微信",context);
			return;
		}
		// SHARE_TYPE is static and shared by all instances; each send overwrites it, here with 1
		// for the default timeline share.
		WXEntryActivity.SHARE_TYPE=1;
		WXWebpageObject webpage   = new WXWebpageObject();
		webpage.webpageUrl 		  = SHARE_CONTENT_URL;
		WXMediaMessage	   msg    = new WXMediaMessage(webpage);
		msg.title		  		  = SHARE_CONTENT_TITLE;
		msg.description    		  = SHARE_CONTENT_SUMMARY;
        Bitmap bmp = BitmapUtil.readBitmap(context, SHARE_CONTENT_IMAGE);
        msg.thumbData     = BitmapUtil.bmpToByteArray(bmp, true);  // 设置缩略图
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = buildTransaction("webpage");
		request.message     = msg;
		// The timeline scene is used here, whereas shareToWeixin uses WXSceneSession to send to a
		// chat.
		request.scene       = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(request);
	}
	/***
	 * 分享到微信朋友
	 */
	public void shareToWeixin() {
		if (!wxApi.isWXAppInstalled()) {
			ToastHelper.show("您没有安装微信",context);
			return;
		}
		// Code 2 marks the chat share; apart from the scene, the message is built the same way as
		// in shareToWeixinTimeline.
		WXEntryActivity.SHARE_TYPE=2;
		WXWebpageObject   webpage = new WXWebpageObject();
		webpage.webpageUrl 		  = SHARE_CONTENT_URL;
		WXMediaMessage	   msg    = new WXMediaMessage(webpage);
		msg.title		  		  = SHARE_CONTENT_TITLE;
		msg.description   		  = SHARE_CONTENT_SUMMARY;
        Bitmap bmp 				  = BitmapUtil.readBitmap(context, SHARE_CONTENT_IMAGE);
        msg.thumbData 			  = BitmapUtil.bmpToByteArray(bmp, true);  		// 设置缩略图
        SendMessageToWX.Req request= new SendMessageToWX.Req();
        request.transaction 	  = buildTransaction("webpage");
		request.message 		  = msg;
		request.scene   		  = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(request);
	}
	
	/***
	 * 抽奖活动分享到微信朋友圈
	 */
	public void shareToWeixinByLuckDraw(String url, String title) {
		if (!wxApi.isWXAppInstalled()) {
			ToastHelper.show("您没有安装微信",context);
			return;
		}
		WXEntryActivity.SHARE_TYPE=3;
		WXWebpageObject   webpage = new WXWebpageObject();
		// Blank follows StringUtils.isBlank, so null, whitespace or the text "null" fall back to
		// SHARE_CONTENT_URL; for example, url "null" shares the default page.
		if (StringUtils.isNotBlank(url)) {
			webpage.webpageUrl = url;
		} else {
			webpage.webpageUrl = SHARE_CONTENT_URL;
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// A given title fills both title and description; without one, both default constants are
		// used.
		if (StringUtils.isNotBlank(title)) {
			msg.title		  = title;
			msg.description   = title;
		} else {
			msg.title		  = SHARE_CONTENT_TITLE;
			msg.description   = SHARE_CONTENT_SUMMARY;
		}
        Bitmap bmp 				  = BitmapUtil.readBitmap(context, SHARE_CONTENT_IMAGE);
        msg.thumbData 			  = BitmapUtil.bmpToByteArray(bmp, true);  		// 设置缩略图
        SendMessageToWX.Req request= new SendMessageToWX.Req();
        request.transaction 	  = buildTransaction("webpage");
		request.message 		  = msg;
		request.scene   		  = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(request);
	}
	
	/***
	 * H5页面分享到微信朋友圈
	 */
	public void shareToWeixinByHtml5(String url, String title) {
		if (!wxApi.isWXAppInstalled()) {
			ToastHelper.show("您没有安装微信",context);
			return;
		}
		WXEntryActivity.SHARE_TYPE=4;
		WXWebpageObject   webpage = new WXWebpageObject();
		// No fallback here: url and title are sent as given, and the title also serves as the
		// description.
		webpage.webpageUrl 		  = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title		  			  = title;
		msg.description   			  = title;
        Bitmap bmp 		  = BitmapUtil.readBitmap(context, SHARE_CONTENT_IMAGE);
        msg.thumbData 	  = BitmapUtil.bmpToByteArray(bmp, true);  		// 设置缩略图
        SendMessageToWX.Req request= new SendMessageToWX.Req();
        request.transaction 	  = buildTransaction("webpage");
		request.message 		  = msg;
		request.scene   		  = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(request);
	}
	/**
	 * Appends System.currentTimeMillis() to type, so "webpage" at 1234 ms gives "webpage1234"; a
	 * null type gives the digits alone, and two calls in the same millisecond give the same id.
	 */
	private String buildTransaction(final String type){
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * 分享到微信 给送花的人
	 */
	public void shareToWeixinForFlower(String url, String title) {
		if (!wxApi.isWXAppInstalled()) {
			ToastHelper.show("您没有安装微信",context);
			return;
		}
		// Code 5; otherwise this builds the same timeline message as shareToWeixinByHtml5, with
		// url and title used unchecked.
		WXEntryActivity.SHARE_TYPE=5;
		WXWebpageObject   webpage = new WXWebpageObject();
		webpage.webpageUrl 		  = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title		  			  = title;
		msg.description   			  = title;
        Bitmap bmp 		  = BitmapUtil.readBitmap(context, SHARE_CONTENT_IMAGE);
        msg.thumbData 	  = BitmapUtil.bmpToByteArray(bmp, true);  		// 设置缩略图
        SendMessageToWX.Req request= new SendMessageToWX.Req();
        request.transaction 	  = buildTransaction("webpage");
		request.message 		  = msg;
		request.scene   		  = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(request);
	}
}
