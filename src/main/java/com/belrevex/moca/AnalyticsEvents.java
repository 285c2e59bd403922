/*
 * Event-name strings for page analytics, each value being the snake_case form of its field name.
 * They come in groups: start, success, failure and cancel for two sharing targets, then start,
 * success and failure for a purchase. A last group has one name for each payment channel.
 */
package com.belrevex.moca;

/**
 * 页面事件统计所用的常量
 */
public abstract interface AnalyticsEvents {
    //分享到微信朋友圈：开始，成功，失败，取消 
    public static final String shareWxTimelineStart = "share_wx_timeline_start";
    public static final String shareWxTimelineSuccess = "share_wx_timeline_success";
    public static final String shareWxTimelineFailure = "share_wx_timeline_failure";
    public static final String shareWxTimelineCancel = "share_wx_timeline_cancel";

    //分享到微信会话 ：开始，成功，失败，取消
    public static final String shareWxSessionStart = "share_wx_session_start";
    public static final String shareWxSessionSuccess = "share_wx_session_success";
    public static final String shareWxSessionFailure = "share_wx_session_failure";
    public static final String shareWxSessionCancel = "share_wx_session_cancel";

    //开始购买，购买成功，购买失败
    public static final String buyStart = "buy_start";
    public static final String buySuccess = "buy_success";
    public static final String buyFailure = "buy_failure";

    //用支付宝支付，用微信支付，用移动MM支付
    public static final String payByAlipay = "pay_by_alipay";
    public static final String payByWeixin = "pay_by_weixin";
    public static final String payByMmbilling = "pay_by_mmbilling";
}
