/*
 * Receives MiPush SDK callbacks. Command results are logged, and a successful registration stores
 * the registration id and may trigger UserMediator.syncDeviceInfo. Clicked notifications are
 * wrapped in a Bundle and handed to a MiPushCallback. Arrival and pass-through events are passed
 * to the base class, with arrivals also logged.
 */
package com.belrevex.moca.push;

import android.content.Context;
import android.os.Bundle;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.callback.LifecycleCallback;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

    private String tag = "MiPushReceiver";

    private LifecycleCallback callback = new MiPushCallback();

    /**
     * 处理客户端发出的命令的结果（包括注册，设置别名，订阅topic等）
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        LogUtil.verbose(tag, "onCommandResult is called. " + commandMessage.toString());
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        // These are the first two command arguments, or null when the list is shorter; for
        // register, the first argument is the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            // A result code of 0 means success for every command checked here.
            if (commandMessage.getResultCode() == 0L) {
                String regId = arguments.get(0);
                LogUtil.debug(tag, "MESSAGE_PUSH_REGID : " + regId);
                // The id is stored under the preference key "jpushRegId" before activation runs.
                PreferenceStore.putString("jpushRegId", regId);
                activateUser(regId);
                log = "注册成功";
            } else {
                log = "注册失败";
            }
        } else if ("set-alias".equals(command)) {
            log = commandMessage.getResultCode() == 0L ? "设置别名成功" : "设置别名失败";
        } else if ("unset-alias".equals(command)) {
            log = commandMessage.getResultCode() == 0L ? "注销别名成功" : "注销别名失败";
        } else if ("subscribe-topic".equals(command)) {
            log = commandMessage.getResultCode() == 0L ? "Subscribe topic 成功" : "Subscribe topic 失败";
        } else if ("unsubscibe-topic".equals(command)) {
            log = commandMessage.getResultCode() == 0L ? "unSubscribe topic 成功" : "unSubscribe topic 失败";
        } else if ("accept-time".equals(command)) {
            log = commandMessage.getResultCode() == 0L ? "Set accept time success" : "Set accept time failed";
        } else {
            // Commands not listed above fall back to logging the SDK's reason text.
            log = commandMessage.getReason();
        }
        LogUtil.verbose(tag, "onCommandResult is called. log--->" + log);
    }

    /**
     * Syncs device info only while the "active" preference is false, and this method does not set
     * that flag itself. A thrown MCException is printed and dropped.
     */
    private void activateUser(String regId) {
        UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        try {
            boolean active = PreferenceStore.getBoolean("active", false);
            if(!active){
                userMediator.syncDeviceInfo();
            }
        } catch (MCException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    /**
     * 处理状态栏消息（通知消息、提示消息）到达
     * @param context 引用
     * @param message 小米推送给你的消息实体
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtil.debug(tag, "onNotificationMessageArrived : " + message.toString());
        super.onNotificationMessageArrived(context, message);
    }

    /**
     * 当消息界面被点击
     * @param context 引用
     * @param message 小米推送给你的消息实体
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtil.debug(tag, "onNotificationMessageClicked : " + message.toString());
        LogUtil.debug(tag,"thread : " + Thread.currentThread());
        LogUtil.debug(tag,"message : content:" + message.getContent());
        // A passThrough of 0 takes the onRestore path, where MiPushCallback does the navigation.
        // Any other value sends the title and description to showNotification and then calls
        // onCreate.
        boolean _isFrontApp = (message.getPassThrough() == 0);
        Bundle bundle = new Bundle();
        // The raw content string is what MiPushCallback parses as JSON.
        bundle.putString("message", message.getContent());
        if (_isFrontApp) {
            callback.onRestore(context, bundle);
        } else {
            showNotification(context, message.getTitle(), message.getDescription());
            callback.onCreate(context, bundle);
        }
    }

    private void showNotification(Context context, String title, String ticker) {
    }
}
