/*
 * Receives attach, create and restore events, each with a Context; create and restore also get a
 * state Bundle.
 */
package com.belrevex.moca.model.callback;

import android.content.Context;
import android.os.Bundle;

public interface LifecycleCallback {
	public void onAttach(Context context);
	
	public void onCreate(Context context,Bundle state);

	public void onRestore(Context context,Bundle state);
}
