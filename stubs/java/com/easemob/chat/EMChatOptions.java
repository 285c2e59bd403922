// Stand-in for the EaseMob chat SDK: chat options, read by EMChatManager when it logs in.
// useRoster decides whether Smack loads the roster at login; requireAck makes sendMessage wait
// for the server to take the message before it reports success. The notification options only
// matter for a notification UI, which the stand-in does not show.
package com.easemob.chat;

public class EMChatOptions {

	private boolean acceptInvitationAlways = true;
	private boolean useRoster = true;
	private boolean notifyBySoundAndVibrate = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;
	private boolean requireAck = true;
	private boolean requireDeliveryAck = false;
	private boolean showNotificationInBackgroud = true;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		useRoster = value;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public void setRequireAck(boolean value) {
		requireAck = value;
	}

	public void setRequireDeliveryAck(boolean value) {
		requireDeliveryAck = value;
	}

	public void setShowNotificationInBackgroud(boolean value) {
		showNotificationInBackgroud = value;
	}

	boolean useRoster() {
		return useRoster;
	}

	boolean requireAck() {
		return requireAck;
	}
}
