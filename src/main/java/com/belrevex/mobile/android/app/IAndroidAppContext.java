package com.belrevex.mobile.android.app;

import com.belrevex.mobile.core.microkernel.api.IKernelContext;

/**
 * The kernel context of an Android framework.
 */
public interface IAndroidAppContext extends IKernelContext {

	/**
	 * Runs the task later on the main thread.
	 */
	void invokeLater(Runnable runnable);

	IAndroidFramework getApplication();
}
