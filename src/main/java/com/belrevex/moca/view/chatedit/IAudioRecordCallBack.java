/*
 * Callbacks for recording audio: start with a timeout listener, stop, too-short and cancel with
 * seconds.
 */
package com.belrevex.moca.view.chatedit;

public interface IAudioRecordCallBack {
	
	public void startRecord(IRecordTimeoutCallBack callback);
	
	public void stopRecord();
	
	public void timeShort();
	
	public void cancelRecord(int seconds);
}
