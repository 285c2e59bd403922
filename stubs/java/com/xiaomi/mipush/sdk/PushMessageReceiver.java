// Stand-in for the Xiaomi push SDK: the app's receiver base; onReceive hands a broadcast of action
// RECEIVE_MESSAGE to the command-result, pass-through, notification-arrived or notification-clicked callback.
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
            onCommandResult(context, (MiPushCommandMessage) payload);
        } else if (payload instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) payload;
            if (KIND_ARRIVED.equals(kind)) {
                onNotificationMessageArrived(context, message);
            } else if (KIND_CLICKED.equals(kind)) {
                onNotificationMessageClicked(context, message);
            } else if (KIND_PASS_THROUGH.equals(kind)) {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    /** Command result. */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /** Pass-through message. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** Notification arrived. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** Notification clicked. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
