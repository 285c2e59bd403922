/*
 * A Handler that keeps its Context only through a weak reference, so pending messages do not keep
 * that Context alive.
 */
package com.belrevex.moca;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeContextHandler extends Handler {
    WeakReference<Context> contextRef;

    public SafeContextHandler(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // 所属Activity正在关闭时丢弃消息
        if (!(contextRef.get() instanceof Activity && ((Activity) contextRef.get()).isFinishing())) {
            if (null != contextRef) {
                super.handleMessage(msg);
            }
        }
    }
}
