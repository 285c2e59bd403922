/*
 * Listener for new-notice counts with a refresh flag, and for love messages tagged by IsPriorLove.
 */
package com.belrevex.moca.model.chat;

import com.belrevex.moca.model.friendRing.NewNotice;

public interface NewNoticeCallback {
	public void onNewNoticeCountCallback(final NewNotice newNotice, boolean isRefresh);

	public void notiLove(@ChatMsg.IsPriorLove int priorLove, ChatMsg message);

}
