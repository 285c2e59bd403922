/*
 * Setters and the configure…Appender calls only record values; configure() reads them all at once,
 * so a file name set after configureFileAppender but before configure() still applies. It resets
 * log4j, sets the root level, then turns each recorded Setting, in the order added, into a new
 * appender attached to the root or to a named logger.
 */
package com.belrevex.mobile.android.log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * Collects log4j settings and applies them in {@link #configure()}. The logger name "/" means the
 * root logger. An appender set on another logger also sets that logger's level.
 */
public class Log4jConfigurator {

	public static final String ROOT_LOGGER = "/";

	private static final String FILE_PATTERN = "%d %-5p [%t] %c - %m%n";
	private static final String CONSOLE_PATTERN = "%-5p [%t] %c - %m%n";
	private static final String LOGCAT_PATTERN = "%m";
	private static final String MAX_FILE_SIZE = "512KB";
	private static final int MAX_BACKUPS = 2;

	private enum Target {
		FILE, CONSOLE, LOGCAT
	}

	private static final class Setting {
		final Target target;
		final String logger;
		final Level level;

		Setting(Target target, String logger, Level level) {
			this.target = target;
			this.logger = logger;
			this.level = level;
		}
	}

	/**
	 * Each entry yields its own appender, even when an identical entry was added before.
	 */
	private final List<Setting> settings = new ArrayList<Setting>();
	private String fileName;
	/**
	 * Null leaves the root level as resetConfiguration left it.
	 */
	private Level rootLevel = Level.DEBUG;

	public Log4jConfigurator() {
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setRootLevel(Level level) {
		this.rootLevel = level;
	}

	public void configureFileAppender(String logger, Level level) {
		settings.add(new Setting(Target.FILE, logger, level));
	}

	public void configureConsoleAppender(String logger, Level level) {
		settings.add(new Setting(Target.CONSOLE, logger, level));
	}

	public void configureLogCatAppender(String logger, Level level) {
		settings.add(new Setting(Target.LOGCAT, logger, level));
	}

	/**
	 * Replaces the current log4j configuration with the collected settings.
	 */
	public void configure() {
		// Removes the appenders of every logger, so a second configure() call does not keep those
		// of the first.
		LogManager.resetConfiguration();
		Logger root = Logger.getRootLogger();
		if (rootLevel != null) {
			root.setLevel(rootLevel);
		}
		for (Setting setting : settings) {
			Appender appender = createAppender(setting);
			if (appender == null) {
				continue;
			}
			// A null logger name also means the root; there the Setting's level becomes only the
			// appender threshold, and rootLevel alone sets the root's level.
			if (setting.logger == null || ROOT_LOGGER.equals(setting.logger)) {
				root.addAppender(appender);
			} else {
				Logger logger = Logger.getLogger(setting.logger);
				// A null level leaves the logger's level unset, so it inherits from its parents.
				if (setting.level != null) {
					logger.setLevel(setting.level);
				}
				logger.addAppender(appender);
			}
		}
	}

	private Appender createAppender(Setting setting) {
		AppenderSkeleton appender;
		switch (setting.target) {
		case FILE:
			if (fileName == null) {
				LogLog.warn("No log file name set, file appender skipped");
				return null;
			}
			try {
				// Appends to an existing file and rolls at 512KB, keeping two backups: at most
				// three files of about 512KB each.
				RollingFileAppender file = new RollingFileAppender(new PatternLayout(FILE_PATTERN), fileName, true);
				file.setMaxFileSize(MAX_FILE_SIZE);
				file.setMaxBackupIndex(MAX_BACKUPS);
				appender = file;
			} catch (IOException e) {
				// A file that cannot be opened only skips this appender; the other settings are
				// still applied.
				LogLog.warn("Cannot open log file " + fileName, e);
				return null;
			}
			break;
		case CONSOLE:
			appender = new ConsoleAppender(new PatternLayout(CONSOLE_PATTERN));
			break;
		// Covers LOGCAT: "%m" keeps the text bare, since the level and tag go to Log.println
		// separately.
		default:
			appender = new LogCatAppender();
			appender.setLayout(new PatternLayout(LOGCAT_PATTERN));
			break;
		}
		// For example "CONSOLE:com.app" or, with a null logger, "FILE:null".
		appender.setName(setting.target.name() + ":" + setting.logger);
		// A null level sets no threshold, so the appender takes every event its logger passes on.
		appender.setThreshold(setting.level);
		return appender;
	}
}
