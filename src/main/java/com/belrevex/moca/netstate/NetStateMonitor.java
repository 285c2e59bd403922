/*
 * Keeps a cached connection flag and passes network and GPS changes on to registered listeners.
 * The constructor seeds the flag from NetworkUtil, then registers a NetConnectionReceiver with
 * this object as its callback. Later broadcasts reach onNetworkChanged or onGpsStateChanged, which
 * notify listeners in the order they were added. isConnected returns the cached flag without
 * querying the system.
 */
package com.belrevex.moca.netstate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.belrevex.moca.model.network.NetStateManager;
import com.belrevex.moca.util.NetworkUtil;

import java.util.LinkedList;
import java.util.List;

public class NetStateMonitor  implements NetStateManager, NetConnectionReceiver.ReceiverCallback {
	
	private Context context;
	private List<NetStateListener> listeners;
	/**
	 * Changed only by the constructor and onNetworkChanged.
	 */
	private boolean connected;
	
	
	public NetStateMonitor(Context context) {
		super();
		this.context = context;
		// Seeded before the receiver is registered, so isConnected has a value before any
		// broadcast arrives.
		connected = NetworkUtil.isNetworkConnected(context);
		listeners = new LinkedList<NetStateListener>();
		registerReceiver();
	}



	@Override
	public void addNetStateListener(NetStateListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeNetStateListener(NetStateListener listener) {
		listeners.remove(listener);
	}

	
	@Override
	public boolean isConnected() {
		return connected;
	}
	
	


	/**
	 * Lets the API 9 constant below pass lint, since it is guarded by the SDK check.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 低版本没有 PROVIDERS_CHANGED 广播，改用 "gps" action
		if(Build.VERSION.SDK_INT >= 9){
			filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		}else{
			filter.addAction("gps");
		}
		// The receiver calls back into the two methods below for every matching broadcast.
		context.registerReceiver(new NetConnectionReceiver(this), filter);
	}



	@Override
	public void onNetworkChanged(boolean connected, NetworkInfo netInfo) {
		// Set before listeners run, so a listener calling isConnected sees the new value.
		this.connected = connected;
		for(NetStateListener listener : listeners ){
			listener.onConectionChanged(connected);
		}		
	}



	@Override
	public void onGpsStateChanged(boolean open) {
		// GPS state is not cached here, only forwarded.
		for(NetStateListener listener : listeners ){
			listener.onGpsChanged(open);
		}	
		
	}

}
