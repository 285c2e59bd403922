/*
 * Android application entry point that sets up logging and then starts the app's framework.
 * onCreate installs a Log4j logger factory and builds the MocaFramework. It then reads an optional
 * properties asset and creates the log file under the data base path. Appenders and levels are
 * chosen by whether the framework reports debug mode, and only then is the framework started.
 * onTerminate stops the framework and drops it.
 */
package com.belrevex.moca;

import android.app.Application;

import com.belrevex.mobile.android.log.Log4jConfigurator;
import com.belrevex.mobile.core.log.spi.ILoggerFactory;
import com.belrevex.mobile.core.log.spi.Log4jLoggerFactory;
import com.belrevex.moca.util.DataPathUtil;
import com.belrevex.moca.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Level;

public class MocaApplication extends Application {

	private MocaFramework framework;
	private Log4jConfigurator logConfigurator;

	public MocaApplication() {
		logConfigurator = new Log4jConfigurator();
	}

	@Override
	public void onCreate() {
		// Installed before the framework is built; MocaFramework registers its static Trace when
		// that class first loads on the next line.
		ILoggerFactory.DefaultFactory.setLoggerFactory(new Log4jLoggerFactory());
		framework = new MocaFramework(this);
		super.onCreate();
		// Must follow framework creation because configureLogging asks isInDebugMode; configure()
		// then applies the settings, and start runs last.
		configureLogging();
		logConfigurator.configure();
		framework.start();
	}

	private void configureLogging() {
		InputStream resource = null;
		Properties pro = null;
		// If open fails, pro stays null and no per-logger levels are applied; if load fails, pro
		// keeps whatever entries were read.
		try {
			resource = getApplicationContext().getAssets().open("config/debug.properties");
			pro = new Properties();
			pro.load(resource);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (resource != null) {
				try {
					resource.close();
				} catch (IOException e) {
					// ignore;
				}
			}
		}
		// The parts are joined with no separator added, so a base path "X/" gives
		// "X/log/moca.log".
		String logDir = new StringBuilder(String.valueOf(DataPathUtil.getDataBasePath())).append("log/").toString();
		File logFile = new File(new StringBuilder(logDir).append("moca.log")
				.toString());
		// A failure to create the file is ignored, and its path is still handed to the
		// configurator.
		if (!logFile.exists()) {
			logFile.getParentFile().mkdirs();
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				// ignore;
			}
		}
		logConfigurator.setFileName(logFile.getAbsolutePath());
		if (framework.isInDebugMode()) {
			logConfigurator.setRootLevel(Level.DEBUG);
			logConfigurator.configureFileAppender("/", Level.DEBUG); // write all log to log/moca.log
			logConfigurator.configureConsoleAppender("/", Level.DEBUG);
			if (pro != null) {
				// each key is a level name, each value a comma-separated list of loggers
				Enumeration<Object> keyEnumeration = pro.keys();
				// Level.toLevel falls back to DEBUG for a name it does not know, so a key such as
				// "foo" still sets its loggers to DEBUG.
				while (keyEnumeration != null && keyEnumeration.hasMoreElements()) {
					String level = (String) keyEnumeration.nextElement();
					String logPath = pro.getProperty(level);
					Level levelObj = Level.toLevel(level);
					if (levelObj != null) {
						configureLogLevels(logPath, levelObj);
					}
				}
			}
		} else {
			logConfigurator.setRootLevel(Level.INFO);
			logConfigurator.configureFileAppender("/", Level.WARN); // write warnings and errors to log/moca.log
			logConfigurator.configureLogCatAppender("/", Level.WARN);
		}
	}
	
	/**
	 * Splits the value on commas, so "a.b,c.d" gives two loggers, each given a LogCat appender at
	 * the level; entries are not trimmed.
	 */
	private void configureLogLevels(String loggers, Level level) {
		if (StringUtils.isNotBlank(loggers)) {
			String[] logArray = loggers.split(",");
			if (logArray != null && logArray.length > 0) {
				for (String log : logArray) {
					logConfigurator.configureLogCatAppender(log, level);
				}
			}
		} 
	}

	@Override
	public void onTerminate() {
		// The null check and reset mean a second call does not stop the framework again.
		if (framework != null) {
			framework.stop();
			framework = null;
		}
		super.onTerminate();
	}

	public MocaFramework getFramework() {
		return framework;
	}

}
