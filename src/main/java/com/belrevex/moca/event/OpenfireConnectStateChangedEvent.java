/*
 * Broadcast event that carries a chat connection state as its event source. getConnectState casts
 * the source back, so the source must be a ChatConnectState.
 */
package com.belrevex.moca.event;

import com.belrevex.mobile.core.event.api.GenericEventObject;
import com.belrevex.mobile.core.event.api.IBroadcastEvent;
import com.belrevex.moca.model.chat.ChatConnectState;

public class OpenfireConnectStateChangedEvent extends GenericEventObject implements IBroadcastEvent{


	public OpenfireConnectStateChangedEvent(ChatConnectState connectState) {
		super();
		setSource(connectState);
	}
	
	public ChatConnectState getConnectState() {
		return (ChatConnectState)getSource();
	}

	@Override
	public void setSource(Object source) {
		super.setSource(source);
	}

}
