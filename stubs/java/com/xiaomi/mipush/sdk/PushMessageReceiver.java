// Stand-in for the Xiaomi push SDK: the app's receiver base; onReceive hands a broadcast of action
// RECEIVE_MESSAGE to a (command result / pass-through), b (notification arrived) or c (notification clicked).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** Action of the broadcasts the stand-in client sends to the app's receiver. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** Extra: one of KIND_*. */
    public static final String EXTRA_KIND = "mipush_kind";
    /** Extra: the MiPushCommandMessage or MiPushMessage. */
    public static final String EXTRA_PAYLOAD = "mipush_payload";
    public static final String KIND_COMMAND = "command";
    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (KIND_COMMAND.equals(kind) && payload instanceof MiPushCommandMessage) {
            a(context, (MiPushCommandMessage) payload);
        } else if (payload instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) payload;
            if (KIND_ARRIVED.equals(kind)) {
                b(context, message);
            } else if (KIND_CLICKED.equals(kind)) {
                c(context, message);
            } else if (KIND_PASS_THROUGH.equals(kind)) {
                a(context, message);
            }
        }
    }

    /** Command result. */
    public void a(Context context, MiPushCommandMessage message) {
    }

    /** Pass-through message. */
    public void a(Context context, MiPushMessage message) {
    }

    /** Notification arrived. */
    public void b(Context context, MiPushMessage message) {
    }

    /** Notification clicked. */
    public void c(Context context, MiPushMessage message) {
    }
}
