package com.belrevex.mobile.android.app;

import android.app.Application;

import java.util.concurrent.ExecutorService;

public interface IAndroidFramework {

	/**
	 * The distribution channel from the manifest meta-data, or "" when none is set.
	 */
	String getPublishChannel();

	/**
	 * The application's version name, or "" when it cannot be read.
	 */
	String getApplicationVersion();

	Application getAndroidApplication();

	/**
	 * A shared pool for background work.
	 */
	ExecutorService getExecutor();
}
