/*
 * Owns one Smack XMPP TCP connection. getConnection opens it on demand, getConnection(String)
 * reopens it when the host changes or the link is down, and closeConnection tears it down. A
 * listener keeps the done flag, true once connected and false after a close, and on either kind of
 * close discards the connection and opens a new one. reConnection starts a daemon thread that
 * waits with growing delays and calls connect again while done is false and the link is down. The
 * thread posts countdown and failure messages to a Handler, which forwards them to the listener.
 */
package com.belrevex.moca.service.impl;

import android.os.Handler;
import android.os.Message;

import com.belrevex.mobile.core.log.api.Trace;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;
import com.belrevex.mobile.core.util.StringUtils;
import com.belrevex.moca.IMocaAppContext;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.constants.MocaConstants;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.Logger;
import com.belrevex.moca.service.IXMPPConnectManagementService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * XMPP connection management.
 * <p>
 * XMPPConnection管理
 */
public class XMPPConnectManagementServiceImpl extends AbstractModule<IMocaAppContext> implements
		IXMPPConnectManagementService {

	private static final Trace log = Trace.register(XMPPConnectManagementServiceImpl.class);

	private static String TAG = XMPPConnectManagementServiceImpl.class.getSimpleName();
	private XMPPConnection con = null;
	private ConnectionConfiguration connConfig = null;
	/**
	 * True after the listener sees a connection made and false after a close; while true, the
	 * reconnection loop stops.
	 */
	private AtomicBoolean done = new AtomicBoolean(false);
	private XMPPConnectionListener listener = new XMPPConnectionListener();
	private String xmppHost = "im.chat-service.example";

	static {
		// Class.forName initializes these Smack classes, so their static setup runs before any
		// connection is built.
		try {
			Class.forName("org.jivesoftware.smackx.ping.PingManager");
		} catch (Exception e) {
			log.warn("Failed to load class[org.jivesoftware.smackx.ping.PingManager]", e);
		}
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so two callers seeing a null con cannot both run openConnection; a failed open
	 * still leaves con set to an unconnected object.
	 */
	@Override
	public synchronized XMPPConnection getConnection() {
		if (con == null) {
			openConnection();
		}
		return con;
	}

	@Override
	public void closeConnection() {
		if (con != null) {
			try {

				// The listener is removed before disconnect so a close event raised during it does
				// not reach the listener, whose close handlers would open a fresh connection.
				if (listener != null)
					con.removeConnectionListener(listener);
				con.disconnect();
			} catch (SmackException.NotConnectedException e) {
				Logger.error(TAG, "Fail to disconnect");
				e.printStackTrace();
			}
			con = null;
		}
	}

	@Override
	public String getXMPPHost() {
		return xmppHost;
	}

	@Override
	public boolean isConnected() {
		return con != null && con.isConnected();
	}

	@Override
	protected void initServiceDependency() {

	}

	@Override
	protected void startService() {
		Logger.debug(TAG, "startService");
		try {
			// A failed open is only logged and the service is registered anyway, so isConnected
			// may report false at first.
			getConnection();
		} catch (Exception e) {
			log.warn("Failed to open connection", e);
		}
		context.registerService(IXMPPConnectManagementService.class, this);
	}

	@Override
	protected void stopService() {
		context.unregisterService(IXMPPConnectManagementService.class, this);
		closeConnection();
	}

	/**
	 * Open the connection to the Openfire Server
	 */
	public void openConnection() {
		Logger.debug(TAG, "openConnection,");
		try {

			PingManager.setDefaultPingInterval(7500);
			// In the test environment the host is replaced on every open, including after
			// getConnection(String) has set another host.
			if (MainApplication.isTestEnvironment()) {
				xmppHost = MocaConstants.TEST_XMPP_HOST;
			}
			connConfig = new ConnectionConfiguration(xmppHost, 5222);
			connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			connConfig.setDebuggerEnabled(true);
			connConfig.setReconnectionAllowed(true);
			connConfig.setSendPresence(true);

			// con is assigned before connect, so if connect fails, con stays non-null but
			// unconnected and the exception is only logged.
			con = new XMPPTCPConnection(connConfig);

			con.addConnectionListener(listener);
			con.connect();
		} catch (XMPPException e) {
			log.warn(String.format("Failed to connect the openfire server[%s]", xmppHost), e);
		} catch (Exception e) {
			log.warn(String.format("Failed to connect the openfire server[%s]", xmppHost), e);
		}
	}

	private boolean isReconnectionAllowed() {
		if (con == null) {
			Logger.debug(TAG, "isReconnectionAllowed : con=NULL");
			return false;
		}
		Logger.debug(TAG, "isReconnectionAllowed : done--->" + String.valueOf(done.get()));

		Logger.debug(TAG, "isReconnectionAllowed : isConnected--->" + String.valueOf(con.isConnected()));
		// Reconnection continues only while a connection object exists, done is false and the link
		// is down.
		return !done.get() && !con.isConnected();
	}

	private ReconnectionThread reconnectionThread;

	// Holds the current number of reconnection attempts
	private int attempts;

	// Number of seconds until the next reconnection attempt.
	private int remainingSeconds;

	protected void reconnect() {
		// These counters are reset even when a thread is already running, so that thread restarts
		// its backoff: its current countdown ends and its next delay is 2 seconds again.
		this.attempts = 1;
		this.remainingSeconds = 0;
		synchronized (XMPPConnectManagementServiceImpl.this) {
			if (reconnectionThread == null || !reconnectionThread.isAlive()) {
				reconnectionThread = new ReconnectionThread();
				reconnectionThread.setName("Smack Reconnection Manager");
				reconnectionThread.setDaemon(true);
				reconnectionThread.start();
			}
		}
	}

	/**
	 * handleMessage runs on the looper of the thread that created this Handler, so listener calls
	 * happen there rather than on the reconnection thread.
	 */
	private Handler reconnectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Sent once per second of countdown. It reports the seconds left and, if the
			// connection has come up in the meantime, success.
			if (msg.what == MSG_RECON_SUC) {
				listener.reconnectingIn(remainingSeconds);
				Logger.debug(TAG, "reconnectingIn : ReconnectionThread --->" + remainingSeconds);
				if (isConnected()) {
					listener.reconnectionSuccessful();
				}
			} else if (msg.what == MSG_RECON_FAIL) {
				listener.reconnectionFailed(new MCException("InterruptedException"));
			}
		}

	};

	private static final int MSG_RECON_SUC = 1;
	private static final int MSG_RECON_FAIL = 0;

	private class ReconnectionThread extends Thread {

		/**
		 * Increments attempts and returns the wait in seconds, which grows in steps. Attempt 2
		 * waits 2 s, attempt 4 waits 8 s, attempt 8 waits 24 s, attempt 14 waits 84 s and attempt
		 * 21 waits 420 s.
		 */
		private int timeDelay() {
			attempts++;
			if (attempts > 20) {
				return attempts * 20;
			} else if (attempts > 13) {
				return attempts * 6;
			} else if (attempts > 7) {
				return attempts * 3;
			} else if (attempts > 3) {
				return attempts * 2;
			} else {
				return attempts;
			}
		}

		public void run() {
			// Loops as long as reconnection is allowed
			while (isReconnectionAllowed()) {

				// Find how much time we should wait until the next reconnection
				remainingSeconds = timeDelay();
				// Count down once per second and notify the handler about
				// how much time remains.
				while (isReconnectionAllowed() && remainingSeconds > 0) {
					try {
						Thread.sleep(1000);
						remainingSeconds--;

						reconnectHandler.sendEmptyMessage(MSG_RECON_SUC);
					} catch (InterruptedException e) {
						e.printStackTrace();
						reconnectHandler.sendEmptyMessage(MSG_RECON_FAIL);
					}
				}
				// Reads con once into a local, so the check and the connect call use the same
				// object even if a listener callback replaces con meanwhile.
				XMPPConnection current = con;
				if (current != null && isReconnectionAllowed()) {
					try {
						current.connect();
					} catch (Exception e) {
						log.warn("Reconnection attempt failed", e);
						reconnectHandler.sendEmptyMessage(MSG_RECON_FAIL);
					}
				}
			}
		}
	}

	/**
	 * ConnectionListener to handle connection related events.
	 */
	private class XMPPConnectionListener extends AbstractConnectionListener {

		@Override
		public void connectionClosed() {
			super.connectionClosed();
			Logger.debug(TAG, "connectionClosed");
			log.info("Connection Closed");
			// On a clean close, clears done, drops the current connection and opens a new one
			// synchronously in this callback.
			done.getAndSet(false);
			closeConnection();
			getConnection();
		}

		@Override
		public void connected(XMPPConnection connection) {
			super.connected(connection);
			Logger.debug(TAG, "connected : id ---> " + connection.getConnectionID());
			Logger.debug(TAG, "connected : counter" + connection.getConnectionCounter());
			// Setting done ends any reconnection loop at its next check.
			done.getAndSet(true);
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			log.warn("Error on connection closed", e);
			Logger.debug(TAG, "connectionClosedOnError : " + e.getMessage());
			done.getAndSet(false);
			closeConnection();
			getConnection();
		}

		@Override
		public void reconnectingIn(int seconds) {
			Logger.debug(TAG, "reconnectingIn : " + seconds);
			if (log.isDebugEnabled()) {
				log.debug("in reconnecting ...");
			}
		}

		@Override
		public void reconnectionFailed(Exception e) {
			Logger.debug(TAG, "reconnectionFailed : " + e.getMessage());
			log.warn("Reconnection failture!!!", e);
		}

		@Override
		public void reconnectionSuccessful() {
			Logger.debug(TAG, "reconnectionSuccessful");
			if (log.isDebugEnabled()) {
				log.debug("Reconnection Successful");
			}
		}
	}

	@Override
	public XMPPConnection getConnection(String host) {
		XMPPConnection connection = null;
		// && binds tighter than ||, so this reopens when a non-blank host differs from the current
		// one, when there is no connection, or when it is not connected. Example: the same host
		// with a live link returns con unchanged. A blank host with a dropped link keeps the old
		// host and reopens.
		if (!StringUtils.isBlank(host) && !host.equals(this.xmppHost)
				|| this.con == null
				|| !this.con.isConnected()) {
			this.closeConnection();
			if (!StringUtils.isBlank(host)) {
				this.xmppHost = host;
			}
			getConnection();
			connection = this.con;
		} else {
			connection = this.con;
		}
		return connection;
	}

	@Override
	public void reConnection(boolean init) {
		if (log.isDebugEnabled()) {
			log.debug("Reconnect openfire...");
		}
		if (this.con != null) {
			// init clears done so a loop can start even after an earlier successful connect;
			// otherwise done stays true and the thread exits at once. Nothing happens when con is
			// null.
			if (init) {
				this.done.getAndSet(false);
			}
			this.reconnect();
		}
	}

}
