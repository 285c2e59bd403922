/*
 * Sends the app's share content to QQ, Qzone and WeChat, and opens the in-app screens for sharing
 * a group activity. The WeChat API is registered in the constructor. The QQ and Qzone clients and
 * their parameter bundles are built on the first shareToQQ or shareToQzone call and reused after
 * that. Each WeChat method builds a webpage message with a thumbnail, title and description, tags
 * it with a transaction id from createTransaction, writes a number into WXEntryActivity's static
 * SHARE_TYPE, and sends it. The context must be an Activity for the QQ and Qzone shares, which
 * cast it.
 */
package com.belrevex.moca.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.group.GroupActiveShare;
import com.belrevex.moca.model.group.GroupActivityProfileInfo;
import com.belrevex.moca.view.groupactivities.GroupActivityFriendActivity;
import com.belrevex.moca.view.groupactivities.ShareGroupActiveToRingActivity;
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

public class ShareHelper {
	
	/**
	 * Default content, used whenever no group-activity share or caller text is supplied.
	 */
	public static final String SHARE_URL = "http://app.example/download/index.html";
	public static final String SHARE_IMAGE_URL = "http://203.0.113.10/images/6b974ec735c3129f.jpg";
	public static final String SHARE_TITLE = "摩擦-随时随地 想聊就聊";
	public static final String SHARE_SUMMARY = "摩擦-随时随地 想聊就聊";
	public static final int SHARE_ICON_ID = R.drawable.share_icon;
	
	/**
	 * Used for SDK setup, toasts, bitmap decoding and starting activities; the QQ and Qzone paths
	 * cast it to Activity.
	 */
	private Context context;
	private Bundle qqShareParams;
	private Bundle qzoneShareParams;
	private QQShare qqShare;
	private QQAuth qqAuth;
	private Tencent tencent;
	private IWXAPI wxApi;
	
	/**
	 * Optional; only the isActiveShare paths read it, and they fall back to the defaults while it
	 * is null.
	 */
	private GroupActiveShare activeShare;
	
	public ShareHelper(Context context) {
		this.context = context;
		
		initWxApi();
	}
	
	public void setActiveShare(GroupActiveShare activeShare) {
		this.activeShare = activeShare;
	}
	
	private void initWxApi() {
		// Created eagerly, so every WeChat share method can call isWXAppInstalled without a null
		// check.
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	private void initQqShareParams() {
		// Runs from shareToQQ only while qqShare is null; once qqShare is set, later calls skip
		// it.
		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
		qqShare = new QQShare(context, qqAuth.getQQToken());
		
		qqShareParams = new Bundle();
		qqShareParams.putString(QQShare.SHARE_TO_QQ_TITLE, SHARE_TITLE);
		qqShareParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, SHARE_URL);
		qqShareParams.putString(QQShare.SHARE_TO_QQ_SUMMARY,  SHARE_SUMMARY);
		qqShareParams.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, SHARE_IMAGE_URL);
		qqShareParams.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "MOCA");
		qqShareParams.putInt( QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		qqShareParams.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
	}
	
	private void initQzoneShareParams() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		qzoneShareParams = new Bundle();
		qzoneShareParams.putString("title", SHARE_TITLE);
		qzoneShareParams.putString("targetUrl", SHARE_URL);
		qzoneShareParams.putString("summary", SHARE_SUMMARY);
		qzoneShareParams.putString("appName", "MOCA");
		qzoneShareParams.putInt("req_type", 1);
		ArrayList<String> imageUrls = new ArrayList<String>();
            // Qzone takes a list of image URLs; the loop adds the single default image once.
            for(int i = 0 ; i < 1 ; i++) {
                imageUrls.add(SHARE_IMAGE_URL);
            }
            qzoneShareParams.putStringArrayList("imageUrl", imageUrls);
	}

	public void shareToQzone() {
        // tencent doubles as the flag that the Qzone bundle has been built.
        if (tencent == null) {
            initQzoneShareParams();
        }
        // The SDK call runs on a new thread for each share, and the listener only logs the
        // outcome.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                tencent.shareToQzone((Activity)context, qzoneShareParams, new IUiListener() {
                    String tag = "IUiListener";
                    @Override
                    public void onCancel() {
                        LogUtil.info(tag,"onCancel: ");
                    }
                    @Override
                    public void onComplete(Object o) {
                        LogUtil.info(tag,"onComplete: " + o.toString());
                    }
                    @Override
                    public void onError(UiError e) {
                        LogUtil.error(tag,"onError: " + e.errorMessage);
                    }
                });
            }
        }).start();
    }
	
	public void shareToQQ() {
        if (qqShare == null) {
            initQqShareParams();
        }
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Uses the listener class below, which logs the same way as the inline listener in
                // shareToQzone.
                qqShare.shareToQQ((Activity)context, qqShareParams, new QqZoneIUiListener());
            }
        }).start();
    }
	
	/**
	 * Logging-only callback; nothing is reported back to the caller.
	 */
	private class QqZoneIUiListener implements IUiListener {
        String tag = "IUiListener";
        @Override
        public void onCancel() {
            LogUtil.info(tag,"onCancel: ");
        }
        @Override
        public void onComplete(Object o) {
            LogUtil.info(tag,"onComplete: " + o.toString());
        }
        @Override
        public void onError(UiError e) {
            LogUtil.error(tag,"onError: " + e.errorMessage);
        }
     }
	
	public void shareToWxTimeline(boolean isActiveShare) {
		
		// The analytics event fires before the install check, so attempts without WeChat installed
		// are counted too.
		MobclickAgent.onEvent(context, "share_wx_timeline_start");
		
		if (!wxApi.isWXAppInstalled()) {
			ToastUtil.showToast("您没有安装微信", context);
			return;
		}
		
		String title;
		String description;
		String url;
		Bitmap bmpThumb = null;
		
		// A group-activity share needs both the flag and a set activeShare; if either is missing,
		// the app defaults are used. For the 40x40 thumbnail the activity's cached bitmap is
		// preferred, otherwise its icon is scaled.
		if (isActiveShare && activeShare!=null) {
			title = activeShare.getTitle();
			description = "";
			url = activeShare.getUrl();

			if (activeShare.getmIconBitmap() != null) {
				// No recycle option is passed, so activeShare's icon bitmap stays usable.
				bmpThumb = ThumbnailUtils.extractThumbnail(activeShare.getmIconBitmap(), 40, 40);
			} else {
				bmpThumb = BitmapUtil.getScaledBitmap(activeShare.getIcon(),40, 40);
			}
		} else {
			title = SHARE_TITLE;
			description = SHARE_SUMMARY;
			url = SHARE_URL;
			bmpThumb = BitmapUtil.decodeResource(context, SHARE_ICON_ID);
		}
		
		// WXEntryActivity holds this in a shared static field; the WeChat methods here write 1 to
		// 5 in turn, so the last share sent decides the stored value.
		WXEntryActivity.SHARE_TYPE = 1;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		msg.thumbData = BitmapUtil.toByteArray(bmpThumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransaction("webpage");
		req.message = msg;
		// Timeline scene; shareToWxFriend sends to WXSceneSession instead.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
		return;
	}
	
	/**
	 * Works like shareToWxTimeline with four differences: no analytics event, the thumbnail is
	 * always scaled from activeShare's icon even when a bitmap is cached, SHARE_TYPE is 2, and the
	 * scene is a chat session.
	 */
	public void shareToWxFriend(boolean isActiveShare) {
		if (!wxApi.isWXAppInstalled()) {
			ToastUtil.showToast("您没有安装微信", context);
			return;
		}
		
		String title; 
		String description; 
		String url;
		Bitmap bmpThumb = null;
		
		if(isActiveShare && activeShare!=null){
			title = activeShare.getTitle();
			description = "";
			url = activeShare.getUrl();
			bmpThumb = BitmapUtil.getScaledBitmap(activeShare.getIcon(), 40, 40);
	    }else{
	    	title = SHARE_TITLE;
			description = SHARE_SUMMARY;
			url = SHARE_URL;
			bmpThumb = BitmapUtil.decodeResource(context, SHARE_ICON_ID);
		}
		
		WXEntryActivity.SHARE_TYPE = 2;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		msg.thumbData = BitmapUtil.toByteArray(bmpThumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
		return;
	}
	
	/**
	 * An empty url or title, as judged by StringUtil.isEmpty, is replaced by the defaults; a given
	 * title also serves as the description.
	 */
	public void shareWebpage(String url, String title) {
		if(!wxApi.isWXAppInstalled()){
			ToastUtil.showToast("您没有安装微信", context);
			return;
		}
		
		WXEntryActivity.SHARE_TYPE = 3;

		WXWebpageObject webpage = new WXWebpageObject();
		if (StringUtil.isNotEmpty(url)) {
			webpage.webpageUrl = url;
		} else {
			webpage.webpageUrl = SHARE_URL;
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (StringUtil.isNotEmpty(title)) {
			msg.title = title;
			msg.description = title;
		} else {
			msg.title = SHARE_TITLE;
			msg.description = SHARE_SUMMARY;
		}
		msg.thumbData = BitmapUtil.toByteArray(BitmapUtil.decodeResource(context,SHARE_ICON_ID),true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * Unlike shareWebpage, url and title go into the message exactly as passed, with no fallback.
	 */
	public void shareWebpageDirect(final String url, final String title) {
		if(!wxApi.isWXAppInstalled()){
			ToastUtil.showToast("您没有安装微信", context);
			return;
		}
		
		WXEntryActivity.SHARE_TYPE = 4;

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = title;
		msg.thumbData = BitmapUtil.toByteArray(BitmapUtil.decodeResource(context,SHARE_ICON_ID),true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * Example: type "webpage" at 1234 ms gives "webpage1234", and a null type gives just "1234".
	 * Two calls in the same millisecond produce the same id.
	 */
	private String createTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}
	
	/**
	 * imgBytes, when present, is decoded and used as the thumbnail; null falls back to the app
	 * icon. newsId is stored in WXEntryActivity's static NEWS_ID before the request is sent.
	 */
	public void shareNews(String url, String title, byte[] imgBytes, String newsId) {
		if(!wxApi.isWXAppInstalled()){
			ToastUtil.showToast("您没有安装微信", context);
			return;
		}
		
		WXEntryActivity.SHARE_TYPE = 5;
		WXEntryActivity.NEWS_ID = newsId;

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = title;
		if (imgBytes == null) {
			msg.thumbData = BitmapUtil.toByteArray(BitmapUtil.decodeResource(context, SHARE_ICON_ID),true);
		} else {
			// 将传入的图片数据解码后转为缩略图数据
			Bitmap thumbBitmap = BitmapUtil.decodeBytes(imgBytes);
			msg.thumbData = BitmapUtil.toByteArray(thumbBitmap,true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * actId travels as the act_id extra, and the group_or_activity extra selects
	 * GroupActivityFriendActivity's share-to-friend mode.
	 */
	public void openGroupActivityFriends(String actId) {
		Intent intent = new Intent(context, GroupActivityFriendActivity.class);
		intent.putExtra("group_or_activity", GroupActivityFriendActivity.TYPE_SHARE_ACTIVE_TO_FRIEND);
		intent.putExtra("act_id", actId);
		context.startActivity(intent);
	}
	
	/**
	 * activityInfo is passed as an extra, so its type must be one that putExtra accepts, such as
	 * Parcelable or Serializable.
	 */
	public void openShareToRing(GroupActivityProfileInfo activityInfo) {
		Intent intent = new Intent(context, ShareGroupActiveToRingActivity.class);
		intent.putExtra("active_share_content", activityInfo);
		context.startActivity(intent);
	}
	
}
