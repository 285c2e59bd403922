package com.belrevex.moca.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler whose subclasses handle messages in execHandlerMessage.
 */
public abstract class BaseHandler extends Handler {

	public BaseHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message msg) {
		execHandlerMessage(msg);
	}

	public abstract void execHandlerMessage(Message msg);
}
