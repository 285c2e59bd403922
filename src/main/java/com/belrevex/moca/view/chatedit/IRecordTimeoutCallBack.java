/*
 * Single callback that a voice recording calls when its time limit runs out.
 */
package com.belrevex.moca.view.chatedit;

public interface IRecordTimeoutCallBack {

	public void onTimeout();
}
