/*
 * Holds one ILogger chosen when the Trace is registered and passes each call to it unchanged.
 */
package com.belrevex.mobile.core.log.api;

import com.belrevex.mobile.core.log.spi.ILoggerFactory;

/**
 * A class's logger. {@link #register(Class)} binds it to the logger factory current at that moment.
 */
public final class Trace {

	private final ILoggerFactory.ILogger logger;

	private Trace(ILoggerFactory.ILogger logger) {
		this.logger = logger;
	}

	public static Trace register(Class<?> clazz) {
		// Reads the factory only here, so a factory installed later does not affect this Trace;
		// the logger is named by the fully qualified class name.
		return new Trace(ILoggerFactory.DefaultFactory.getLoggerFactory().getLogger(clazz.getName()));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(String msg) {
		logger.debug(msg);
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void warn(String msg, Throwable t) {
		logger.warn(msg, t);
	}
}
