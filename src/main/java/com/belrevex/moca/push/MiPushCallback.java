/*
 * Turns a clicked push notification into app navigation. onRestore reads the JSON in the bundle's
 * "message" string, maps its numeric "type" to a PushType, and copies that type's fields into an
 * extras Bundle through buildExtras. Visitor users are sent to the login screen. A foreground app
 * gets the extras as a permission-guarded broadcast, and a background app is relaunched on
 * MainActivity with the extras.
 */
package com.belrevex.moca.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belrevex.moca.core.AppState;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.callback.LifecycleCallback;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.account.LoginMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushCallback implements LifecycleCallback {

    private static final String tag = "MiPushCallBack";

    @Override
    public void onCreate(Context context, Bundle bundle) {
    }

    @Override
    public void onRestore(Context context, Bundle bundle) {
        String msg = bundle.getString("message");
        PushType pushType = PushType.NORMAL;
        Bundle args = new Bundle();
        try {
            // If the message is not valid JSON, pushType stays NORMAL and args stays an empty
            // Bundle, so the later intents carry no FROM key. A missing "type" reads as 0 and so
            // also maps to NORMAL.
            JSONObject extJson = new JSONObject(msg);
            pushType = PushType.valueOf(extJson.optInt("type"));
            args = buildExtras(pushType, extJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        // For visitors the static MainActivity flag is set before the login screen is launched;
        // the push extras are not forwarded on this path.
        if (userMediator.isVisitor()) {
            MainActivity.SPerformClick = MainActivity.PERFORMCLICK.ClickComeAcross;
            Intent intent = new Intent(context, LoginMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (AppState.isForeground(context)) { //应用处于前台
                Intent intent = new Intent(UserMediator.receivePushAction);
                intent.putExtras(args);
                // Both broadcasts require receivePushPermission, so only receivers holding it get
                // the extras and the tab-tips update.
                context.sendBroadcast(intent, UserMediator.receivePushPermission);

                //处理消息通知事件
                context.sendBroadcast(new Intent(UserMediator.updateTabTipsAction), UserMediator.receivePushPermission);
                LogUtil.debug("MMM","push sendBroadcast");
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(args);
                // Adding CLEAR_TASK to NEW_TASK makes MainActivity the root of a fresh task, with
                // any old back stack removed.
                if (Build.VERSION.SDK_INT > 11) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * FROM always holds the numeric type code, e.g. a "type" of 4 gives FROM=4 plus "did" and
     * "uid". Missing keys become empty strings through optString, and types other than MESSAGE,
     * DYNAMIC and BANNER carry FROM alone.
     */
    private Bundle buildExtras(PushType type, JSONObject jo) {
        Bundle ext = new Bundle();
        ext.putInt("FROM", type.value());
        switch (type) {
            case MESSAGE:
                ext.putString("from_uid", jo.optString("from_uid"));
                ext.putString("from_nickname", jo.optString("from_nickname"));
                break;
            case DYNAMIC:
                ext.putString("did", jo.optString("did"));
                ext.putString("uid", jo.optString("uid"));
                break;
            case BANNER:
                ext.putString("url", jo.optString("url"));
                ext.putString("title", jo.optString("title"));
                break;
            default:
        }
        return ext;
    }

    @Override
    public void onAttach(Context context) {

    }
}
