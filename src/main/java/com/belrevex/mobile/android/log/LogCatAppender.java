/*
 * append() builds one string from the event and its stack trace, and passes it to Log.println with
 * a priority and a tag worked out by the two static helpers from the log4j level and logger name.
 */
package com.belrevex.mobile.android.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * A log4j appender that writes to android.util.Log. The tag is the logger's last name segment.
 */
public class LogCatAppender extends AppenderSkeleton {

	/** Longest tag older Android releases accept. */
	private static final int MAX_TAG_LENGTH = 23;

	@Override
	protected void append(LoggingEvent event) {
		// With no layout set, the message is used as rendered.
		String message = layout != null ? layout.format(event) : event.getRenderedMessage();
		ThrowableInformation info = event.getThrowableInformation();
		if (info != null && info.getThrowable() != null) {
			StringWriter trace = new StringWriter();
			info.getThrowable().printStackTrace(new PrintWriter(trace));
			// The stack trace joins the message, since Log.println takes only a string.
			message = message + '\n' + trace;
		}
		Log.println(priority(event.getLevel()), tag(event.getLoggerName()), message == null ? "null" : message);
	}

	static int priority(Level level) {
		int value = level.toInt();
		// Checked from the most severe down, so a level between two standard ones takes the lower
		// one, and anything below DEBUG becomes VERBOSE.
		if (value >= Level.FATAL_INT) {
			return Log.ASSERT;
		} else if (value >= Level.ERROR_INT) {
			return Log.ERROR;
		} else if (value >= Level.WARN_INT) {
			return Log.WARN;
		} else if (value >= Level.INFO_INT) {
			return Log.INFO;
		} else if (value >= Level.DEBUG_INT) {
			return Log.DEBUG;
		}
		return Log.VERBOSE;
	}

	static String tag(String loggerName) {
		// "com.app.Sync" gives "Sync", and a name without a dot stays whole; a name ending in '.'
		// leaves an empty tag, which becomes "log4j".
		String tag = loggerName == null ? "" : loggerName.substring(loggerName.lastIndexOf('.') + 1);
		if (tag.length() == 0) {
			tag = "log4j";
		}
		return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}

	@Override
	public void close() {
		// Only marks the appender closed; there is nothing to release.
		closed = true;
	}
}
