package com.belrevex.mobile.android.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.belrevex.mobile.core.microkernel.api.AbstractMicroKernel;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A microkernel run inside an Android application.
 * <p>
 * {@link #start()} makes this the framework {@link AppUtils} returns, then runs the kernel start
 * (initModules, then each module's startService) on the framework's own looper thread, so modules
 * may block on I/O and may create Handlers; services therefore appear shortly after start returns.
 * {@link #stop()} runs the kernel stop on that thread after any pending start, then ends it.
 */
public abstract class AndroidFramework<C extends IAndroidAppContext> extends AbstractMicroKernel<C, AbstractModule<C>>
		implements IAndroidFramework {

	/** Manifest meta-data key of the distribution channel. */
	public static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

	private static volatile AndroidFramework<?> runningFramework;

	/** Guards the fields below; the kernel's own monitor is held while modules start. */
	private final Object lock = new Object();
	private HandlerThread kernelThread;
	private Handler kernelHandler;
	private ExecutorService executor;

	protected AndroidFramework() {
	}

	static AndroidFramework<?> getRunningFramework() {
		return runningFramework;
	}

	public abstract String getApplicationName();

	@Override
	public abstract Application getAndroidApplication();

	/**
	 * True when the application is built debuggable.
	 */
	public boolean isInDebugMode() {
		Application app = getAndroidApplication();
		ApplicationInfo info = app == null ? null : app.getApplicationInfo();
		return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@Override
	public String getPublishChannel() {
		Application app = getAndroidApplication();
		if (app != null) {
			try {
				ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
						PackageManager.GET_META_DATA);
				Bundle meta = info.metaData;
				if (meta != null && meta.getString(CHANNEL_META_KEY) != null) {
					return meta.getString(CHANNEL_META_KEY);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// no channel
			}
		}
		return "";
	}

	@Override
	public String getApplicationVersion() {
		Application app = getAndroidApplication();
		if (app != null) {
			try {
				String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
				if (version != null) {
					return version;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// no version
			}
		}
		return "";
	}

	@Override
	public ExecutorService getExecutor() {
		synchronized (lock) {
			if (executor == null) {
				executor = Executors.newCachedThreadPool();
			}
			return executor;
		}
	}

	@Override
	public void start() {
		synchronized (lock) {
			if (kernelThread != null) {
				return;
			}
			runningFramework = this;
			kernelThread = new HandlerThread(getApplicationName() + "-kernel");
			kernelThread.start();
			kernelHandler = new Handler(kernelThread.getLooper());
			kernelHandler.post(new Runnable() {

				@Override
				public void run() {
					AndroidFramework.super.start();
				}
			});
		}
	}

	@Override
	public void stop() {
		synchronized (lock) {
			if (kernelThread == null) {
				return;
			}
			final HandlerThread thread = kernelThread;
			kernelHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						AndroidFramework.super.stop();
					} finally {
						thread.quit();
					}
				}
			});
			kernelThread = null;
			kernelHandler = null;
			if (runningFramework == this) {
				runningFramework = null;
			}
			if (executor != null) {
				executor.shutdown();
				executor = null;
			}
		}
	}
}
