/*
 * Adapts log4j to the ILoggerFactory and ILogger interfaces. getLogger asks log4j for the logger
 * of the given name and wraps it in a private adapter that forwards each level check and message
 * unchanged.
 */
package com.belrevex.mobile.core.log.spi;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Loggers backed by log4j, named after the registering class.
 */
public class Log4jLoggerFactory implements ILoggerFactory {

	@Override
	public ILogger getLogger(String name) {
		// A new wrapper is made on each call, but log4j hands back the same Logger for the same
		// name.
		return new Log4jLogger(Logger.getLogger(name));
	}

	private static final class Log4jLogger implements ILogger {

		private final Logger logger;

		Log4jLogger(Logger logger) {
			this.logger = logger;
		}

		@Override
		public boolean isDebugEnabled() {
			return logger.isDebugEnabled();
		}

		@Override
		public void debug(String msg) {
			logger.debug(msg);
		}

		@Override
		public boolean isInfoEnabled() {
			return logger.isInfoEnabled();
		}

		@Override
		public void info(String msg) {
			logger.info(msg);
		}

		@Override
		public void warn(String msg, Throwable t) {
			logger.log(Level.WARN, msg, t);
		}
	}
}
