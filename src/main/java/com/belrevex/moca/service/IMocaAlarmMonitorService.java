package com.belrevex.moca.service;

import org.apache.log4j.Level;

/**
 * The service is used to report the alarm information to the server.
 * <p>
 * 汇报异常信息给服务器
 */
public interface IMocaAlarmMonitorService {
	/**
	 * The method is used to record the exception information to the email.
	 * <p>
	 * 记录异常到邮件中
	 */
	void sendAlarmInfoByEmail();

	/**
	 * The method is used to record the exception information to the email.
	 * <p>
	 * 记录异常到邮件中
	 */
	void sendAlarmInfoByEmail(String subject, String msg);

	/**
	 * The method is used to send the exception information to the server.
	 * <p>
	 * 记录异常信息到服务器
	 */
	void sendAlarmInfoBytoServer(String subject, String msg);

	/**
	 * The method is used to record the exception information to the log file.
	 * <p>
	 * 写到日志文件里
	 */
	void logf(Level level, String msg);
}
