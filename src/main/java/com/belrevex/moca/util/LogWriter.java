package com.belrevex.moca.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to a log file.
 */
public class LogWriter {
	private final Writer writer;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

	private LogWriter(Writer writer) {
		this.writer = writer;
	}

	/**
	 * Opens path for appending.
	 */
	public static LogWriter open(String path) throws IOException {
		return new LogWriter(new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8"));
	}

	/**
	 * Writes one line, "time message", and flushes it.
	 */
	public synchronized void print(String msg) throws IOException {
		writer.write(format.format(new Date()) + " " + msg + "\n");
		writer.flush();
	}

	public synchronized void close() throws IOException {
		writer.close();
	}
}
