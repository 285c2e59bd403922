/*
 * Connects the app to the Xiaomi MiPush client. begin registers with the service from the main
 * process and routes the SDK's log output to Logcat. beginWith, finishWith and finish bind and
 * release user aliases on the device.
 */
package com.belrevex.moca.push;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.belrevex.moca.model.callback.ResultCallback;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushManager implements ResultCallback {

    public static final String APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MI_PUSH_APP_KEY";
    public static final String LOG_TAG = "com.belrevex.moca";

    private Context context;

    public MiPushManager(Context context) {
        this.context = context;
    }

    /**
     * Looks for a running process that has this pid and is named exactly the package name, so
     * secondary processes such as a ":remote" service answer false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void begin() {
        // Registration happens only in the main process, but the logger below is installed in
        // every process that calls begin.
        if (isMainProcess()) {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }
        // setTag is ignored; every SDK line goes to Logcat at debug level under LOG_TAG.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(LOG_TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(LOG_TAG, content);
            }
        };
        Logger.setLogger(context, newLogger);
    }

    @Override
    public void beginWith(String alias) {
        MiPushClient.setAlias(context, alias, null);
    }

    @Override
    public void finishWith(String alias) {
        MiPushClient.unsetAlias(context, alias, null);
    }

    /**
     * Reads every alias the SDK currently holds and unsets each one, leaving the device bound to
     * none; a null or empty list does nothing.
     */
    @Override
    public void finish() {
        List<String> alias = MiPushClient.getAllAlias(context);
        if(alias != null && alias.size() > 0){
            for(String name : alias){
                MiPushClient.unsetAlias(context, name, null);
            }
        }
    }
}
