/*
 * Kernel-based framework for the app. It reports a fixed application name and exposes the Android
 * Application that owns it. It lazily builds a single kernel context, which the base class reaches
 * through getContext. initModules registers five modules: preferences, alarm monitor, chat user
 * info, XMPP connection and profile. The inner context runs invokeLater work on the UI thread with
 * no delay and returns this framework as its application.
 */
package com.belrevex.moca;

import android.app.Application;

import com.belrevex.mobile.android.app.AndroidFramework;
import com.belrevex.mobile.android.app.IAndroidAppContext;
import com.belrevex.mobile.android.app.IAndroidFramework;
import com.belrevex.mobile.android.preference.PreferenceManagerModule;
import com.belrevex.mobile.core.log.api.Trace;
import com.belrevex.mobile.core.microkernel.api.AbstractMicroKernel;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;
import com.belrevex.mobile.core.microkernel.api.IKernelContext;
import com.belrevex.moca.service.impl.ChatUserInfoManagermentServiceImpl;
import com.belrevex.moca.service.impl.MocaAlarmMonitorServiceImpl;
import com.belrevex.moca.service.impl.XMPPConnectManagementServiceImpl;
import com.belrevex.moca.service.profile.ProfileManagementServiceImpl;

public class MocaFramework extends AndroidFramework {

	private final static Trace log = Trace.register(MocaFramework.class);
	IAndroidAppContext appContext;
	private final MocaApplication application;
	private AppContext kernelContext;

	public MocaFramework(MocaApplication application) {
		super();
		this.application = application;
	}

	@Override
	public String getApplicationName() {
		return "moca";
	}

	/**
	 * Get the application context, creating it on first use.
	 */
	protected IMocaAppContext getAppContext() {
		if (kernelContext == null) {
			kernelContext = new AppContext();
		}
		return kernelContext;
	}

	/**
	 * The base class gets its context through this override, so it shares the one AppContext that
	 * getAppContext creates and reuses.
	 */
	@Override
	protected IKernelContext getContext() {
		return getAppContext();
	}

	/**
	 * Inner, not static, so it can reach MocaFramework.this and runOnUIThread; the private
	 * constructor leaves getAppContext as its only creator in this file.
	 */
	private class AppContext extends AbstractMicroKernel<IMocaAppContext, AbstractModule<IMocaAppContext>>.AbstractContext implements
			IMocaAppContext {

		private AppContext() {
		}

		@Override
		public void invokeLater(Runnable runnable) {
			// A zero delay queues the runnable on the UI thread without waiting.
			runOnUIThread(runnable, 0, null);
		}

		@Override
		public IAndroidFramework getApplication() {
			return MocaFramework.this;
		}

	}

	@Override
	public Application getAndroidApplication() {
		return application;
	}

	@Override
	protected void initModules() {
		if (log.isDebugEnabled()) {
			log.debug("init modules ...");
		}
		registerModule(new PreferenceManagerModule<IMocaAppContext>());
		registerModule(new MocaAlarmMonitorServiceImpl());
		registerModule(new ChatUserInfoManagermentServiceImpl());
		registerModule(new XMPPConnectManagementServiceImpl());
		registerModule(new ProfileManagementServiceImpl());
	}

}
