/*
 * Wraps the NetStateManager service. It forwards listener registration and the isConnected query,
 * and registers itself as a listener at construction so that connection changes are logged. GPS
 * change callbacks are received and ignored.
 */
package com.belrevex.moca.mediator;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.chat.IMChating;
import com.belrevex.moca.model.network.NetStateManager;
import com.belrevex.moca.netstate.NetStateListener;

/**
 * 网络状态监测中介者
 * 
 * 
 */
public class NetStateMediator implements NetStateListener {

    private static final String tag = "NetStateMediator";

    private NetStateManager netState;

    public NetStateMediator(NetStateManager netState, IMChating imChating) {
        this.netState = netState;
        // Registers this object with the manager as soon as it is built, so its callbacks run for
        // every later state change.
        this.netState.addNetStateListener(this);
    }

    /**
     * 增加网络监听
     * 
     * @param listener
     */
    public void addListener(NetStateListener listener) {
        netState.addNetStateListener(listener);
    }

    public void removeListener(NetStateListener listener) {
        netState.removeNetStateListener(listener);
    }

    /**
     * 判断网络是否可用
     * 
     * @return
     */
    public boolean isConnected() {
        return netState.isConnected();
    }

    @Override
    public void onGpsChanged(boolean status) {
    }

    @Override
    public void onConectionChanged(boolean enable) {
        LogUtil.debug(tag, "onConectionChanged : " + enable);
        LogUtil.debug(tag, "onConectionChanged : imChating.reConnection force" + false);
    }
}
