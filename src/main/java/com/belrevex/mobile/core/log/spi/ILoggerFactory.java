package com.belrevex.mobile.core.log.spi;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the loggers behind {@link com.belrevex.mobile.core.log.api.Trace}. A Trace is bound to the
 * factory that is current when it is registered, so an application installs its factory through
 * {@link DefaultFactory#setLoggerFactory(ILoggerFactory)} before any class registers a Trace.
 */
public interface ILoggerFactory {

	ILogger getLogger(String name);

	/**
	 * The logging operations a Trace hands on to.
	 */
	interface ILogger {

		boolean isDebugEnabled();

		void debug(String msg);

		boolean isInfoEnabled();

		void info(String msg);

		void warn(String msg, Throwable t);
	}

	/**
	 * Holds the current factory. Until one is set, loggers go to java.util.logging.
	 */
	final class DefaultFactory {

		private static final ILoggerFactory JDK_FACTORY = new JdkLoggerFactory();

		private static volatile ILoggerFactory factory = JDK_FACTORY;

		private DefaultFactory() {
		}

		/**
		 * Installs the factory used by later registrations; null restores the java.util.logging one.
		 */
		public static void setLoggerFactory(ILoggerFactory loggerFactory) {
			factory = loggerFactory != null ? loggerFactory : JDK_FACTORY;
		}

		public static ILoggerFactory getLoggerFactory() {
			return factory;
		}

		private static final class JdkLoggerFactory implements ILoggerFactory {

			@Override
			public ILogger getLogger(String name) {
				final Logger logger = Logger.getLogger(name);
				return new ILogger() {

					@Override
					public boolean isDebugEnabled() {
						return logger.isLoggable(Level.FINE);
					}

					@Override
					public void debug(String msg) {
						logger.fine(msg);
					}

					@Override
					public boolean isInfoEnabled() {
						return logger.isLoggable(Level.INFO);
					}

					@Override
					public void info(String msg) {
						logger.info(msg);
					}

					@Override
					public void warn(String msg, Throwable t) {
						logger.log(Level.WARNING, msg, t);
					}
				};
			}
		}
	}
}
