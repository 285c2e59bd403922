/*
 * Lazily creates one long-lived helper per string id and caches it: chat, AMap location, network
 * state monitoring, a timed key-value cache, and push management. Each helper is built with the
 * stored context. Results are typed as Object, so callers cast them according to the id.
 */
package com.belrevex.moca.mediator;

import android.content.Context;
import android.util.Log;

import com.belrevex.moca.cache.TimedKeyValueStore;
import com.belrevex.moca.chatSmack.HXChat;
import com.belrevex.moca.location.AmapLocationService;
import com.belrevex.moca.netstate.NetStateMonitor;
import com.belrevex.moca.push.MiPushManager;

import java.util.HashMap;
import java.util.Map;

public class ServiceMediator {

	public static final String IM_CHATTING = "IMChating";
	public static final String LOCATION_REQUEST = "LocationRequest";
	public static final String NET_CONNECTION_STATE = "NetConnectionState";
	public static final String TEMP_CACHE = "TempCache";
	public static final String PUSH_MANAGER = "PushManager";
	public String tag = "MediatorManager";
	Map<String, Object> services = new HashMap<String, Object>();
	private Context context;

	public ServiceMediator(Context context) {
		this.context = context;
	}

	public Object getService(String identifier) {
		Object result = services.get(identifier);
		// An unknown id produces null, which is stored but not treated as a hit. Each later
		// request retries createService and logs the error again.
		if (result == null) {
			result = createService(identifier);
			services.put(identifier, result);
		}

		return result;
	}

	private Object createService(String identifier) {
		Object result = null;
		// A null identifier throws NullPointerException on this equals call.
		if (identifier.equals(IM_CHATTING))
			result = new HXChat(context);
		else if (identifier.equals(LOCATION_REQUEST))
			result = new AmapLocationService(context);
		else if (identifier.equals(NET_CONNECTION_STATE))
			result = new NetStateMonitor(context);
		else if (identifier.equals(TEMP_CACHE))
			result = new TimedKeyValueStore(context);
		else if (identifier.equals(PUSH_MANAGER))
			result = new MiPushManager(context);
		else
			Log.e(tag, "cann't initMediator" + identifier);
		return result;
	}

}
