// Stand-in for the Xiaomi push SDK: no push cloud. Registration gives a local id kept in the app's
// preferences, aliases are kept there too, and each command's result is broadcast to the app's
// PushMessageReceiver as the SDK would. No message arrives unless a run broadcasts one itself.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class MiPushClient {

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ALIASES = "aliases";

    private MiPushClient() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            // A random UUID without dashes, made on the device and reused from preferences, where
            // the SDK's regId comes from its push service.
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).commit();
        }
        Logger.log("registerPush appId=" + appId + " regId=" + regId);
        sendCommandResult(context, "register", Arrays.asList(regId));
    }

    public static void setAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
        aliases.add(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).commit();
        Logger.log("setAlias " + alias);
        sendCommandResult(context, "set-alias", Arrays.asList(alias));
    }

    public static void unsetAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
        aliases.remove(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).commit();
        Logger.log("unsetAlias " + alias);
        sendCommandResult(context, "unset-alias", Arrays.asList(alias));
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(new TreeSet<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>())));
    }

    private static void sendCommandResult(Context context, String command, List<String> arguments) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_COMMAND);
        // Always result code 0 with no reason, where the SDK reports its push server's answer,
        // failures included.
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, new MiPushCommandMessage(command, arguments, 0L, null));
        context.sendBroadcast(intent);
    }
}
