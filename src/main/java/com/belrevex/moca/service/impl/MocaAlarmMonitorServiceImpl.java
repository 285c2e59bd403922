/*
 * Writes level-tagged lines to a log file under the app data path and reports alarm messages to a
 * server over HTTP. startService looks up the UserMediator on the UI thread, opens the log file
 * and then registers the service; stopService unregisters it and closes the file. logf depends on
 * the file having opened, and sendAlarmInfoBytoServer reads the user id from userMediator.
 */
package com.belrevex.moca.service.impl;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.mobile.core.log.api.Trace;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;
import com.belrevex.mobile.core.microkernel.api.KUtils;
import com.belrevex.moca.IMocaAppContext;
import com.belrevex.moca.core.net.ServerSession;
import com.belrevex.moca.core.net.HttpRequestHelper;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.service.IMocaAlarmMonitorService;
import com.belrevex.moca.util.DataPathUtil;
import com.belrevex.moca.util.LogWriter;
import com.belrevex.moca.util.TelePhoneInfoUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;

public class MocaAlarmMonitorServiceImpl extends AbstractModule<IMocaAppContext> implements
		IMocaAlarmMonitorService {

	private static final Trace log = Trace.register(MocaAlarmMonitorServiceImpl.class);
	private UserMediator userMediator;
	private LogWriter logw = null;

	public MocaAlarmMonitorServiceImpl() {
		super();
	}

	@Override
	public void sendAlarmInfoByEmail() {

	}

	@Override
	public void sendAlarmInfoByEmail(String subject, String msg) {
	}

	/**
	 * Writes "[LEVEL] msg", for example "[WARN] disk full". It does nothing when the file failed
	 * to open or after stopService, and write errors are logged rather than thrown.
	 */
	@Override
	public void logf(Level level, String msg) {
		if (logw != null) {
			try {
				logw.print(String.format("[%s] %s", level.toString(), msg));
			} catch (IOException e) {
				log.warn("Error when writing log", e);
			}
		}
	}

	@Override
	protected void initServiceDependency() {

	}

	@Override
	protected void startService() {
		KUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
			}
		});
		
		// The directory name is appended directly to the base path string, and missing directories
		// are created before moca.log is opened.
		File dir = new File(DataPathUtil.getDataBasePath() + "log");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "moca.log");
		try {
			logw = LogWriter.open(file.getAbsolutePath());
			if (log.isInfoEnabled()) {
				log.info(String.format("Log file [%s] created.", file.getAbsoluteFile()));
			}
		} catch (IOException e) {
			log.warn("Failed to create log file", e);
		}
		
		context.registerService(IMocaAlarmMonitorService.class, this);

	}

	@Override
	protected void stopService() {
		context.unregisterService(IMocaAlarmMonitorService.class, this);
		if (logw != null) {
			try {
				logw.close();
			} catch (IOException e) {
			}
			// Clearing the writer after close turns later logf calls into no-ops.
			logw = null;
		}
	}

	@Override
	public void sendAlarmInfoBytoServer(String subject, String msg) {
		String uid = userMediator.getCurrentUserId();
		String model = TelePhoneInfoUtil.getPhoneType();
		String channel = AppUtils.getFramework().getPublishChannel();
		TelePhoneInfoUtil.getNetwork(AppUtils.getFramework().getAndroidApplication());
		String version = AppUtils.getFramework().getApplicationVersion();

		// names and values pair up by index. type is always "0", and content is the message
		// wrapped in double quotes, so msg abc is sent as "abc" including the quotes. Failures
		// while building or sending the request are logged and not rethrown.
		String[] names = { "uid", "model", "type", "content", "client_version", "channel"};
		String[] values = { uid, model, "0", "\"" + msg + "\"", version, channel};

		try {
			String url = HttpRequestHelper.buildUrl(ServerSession.getAlarmReportUrl(), names, values, true);
			String result = HttpRequestHelper.sendRequest(url);
			if (log.isDebugEnabled()) {
				log.debug(result);
			}
		} catch (Exception e) {
			log.warn("Failed to send alarm info to server", e);
		}
	}

}
