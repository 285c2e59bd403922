// Stand-in for the EaseMob chat SDK: the chat manager, handing on to Smack 4.0.7 over XMPP to the
// local prosody (stubs/prosody; address from EMChat's system properties).
//  - login: XMPP login of <user id>@<domain> with the given password, resource "mobile" (a second
//    login of the same user takes over and the first gets onDisconnected(-1014)).
//  - sendMessage: a chat is a <message type="chat"> to <receipt>@<domain>; a group chat is a
//    <message type="chat"> to the server's relay account (system property "moca.chat.relay", set
//    by the backend stand-in), which sends it on to each other member of the group. The
//    <body> is the first text body; the extension <envelope xmlns="urn:x-chat-standin:message:0">
//    holds the JSON of the message: {"id","type":"TXT","chatType":"Chat"|"GroupChat","to","time",
//    "bodies":[{"type":"txt","msg"}],"attrs":{name: string|boolean|int}}. With requireAck the
//    callback waits for the server to have taken the message (a ping round trip after it, and no
//    error bounced for it), else it reports success once written.
//  - receiving: every chat/normal message with a body or an envelope becomes an EMMessage
//    (from = sender's user id, to = own id; an envelope with chatType GroupChat and a "to" makes
//    it a group message of that group, from the envelope's "from", as the relay sends group
//    messages on). It is stored in the conversation of the sender (or
//    group) of the logged-in user, then an ordered broadcast getNewMessageBroadcastAction()
//    with extras "msgid", "from" and "type" is posted to the main thread, each once the one
//    before has reached all its receivers; until
//    EMChat.setAppInited() the broadcasts are held back and then sent in order.
//  - groups: the chat server keeps no rooms; who is in a group is the backend's record, and a
//    member who is offline gets the group's messages at his next login like any other.
//  - conversations live in memory, per logged-in user, for the life of the process.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Logger;

public class EMChatManager {

	public static final String ENVELOPE_ELEMENT = "envelope";
	public static final String ENVELOPE_NAMESPACE = "urn:x-chat-standin:message:0";

	private static final String RESOURCE = "mobile";
	private static final String PROP_RELAY = "moca.chat.relay";

	/** Error codes given to EMCallBack.onError and EMConnectionListener.onDisconnected. */
	private static final int ERROR_SEND_FAILED = -2;
	private static final int ERROR_UNABLE_CONNECT = -1001;
	private static final int ERROR_NOT_CONNECTED = -1002;
	private static final int ERROR_INVALID_PASSWORD = -1005;
	private static final int ERROR_CONFLICT = -1014;
	private static final int ERROR_USER_REMOVED = -1023;

	private static final Logger LOG = Logger.getLogger("com.easemob.chat");

	private static final EMChatManager instance = new EMChatManager();

	static {
		ProviderManager.addExtensionProvider(ENVELOPE_ELEMENT, ENVELOPE_NAMESPACE, new EnvelopeProvider());
	}

	private final EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	/** user id -> (conversation name -> conversation) */
	private final Map<String, Hashtable<String, EMConversation>> conversationsByUser = new HashMap<String, Hashtable<String, EMConversation>>();
	private final List<EMMessage> heldBack = new ArrayList<EMMessage>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "EMChatManager");
			thread.setDaemon(true);
			return thread;
		}
	});

	private volatile Context context;
	private volatile boolean debugMode;
	private boolean appInited;
	private volatile XMPPTCPConnection connection;
	private volatile String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public String getNewMessageBroadcastAction() {
		Context ctx = context;
		return "easemob.newmsg." + (ctx != null ? ctx.getPackageName() : "app");
	}

	/** Logs in on a worker thread; the callback is called there. */
	public void login(final String username, final String password, final EMCallBack callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				doLogin(username, password, callback);
			}
		});
	}

	/** Closes the connection; the user's conversations stay for their next login. */
	public void logout(final EMCallBack callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				closeConnection();
				synchronized (EMChatManager.this) {
					currentUser = null;
					appInited = false;
					heldBack.clear();
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/** Sends on the worker thread; the callback is called there. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				doSend(message, callback);
			}
		});
	}

	/** The logged-in user's conversation with a user or group, made if there is none. */
	public EMConversation getConversation(String username) {
		String key = key(username);
		Hashtable<String, EMConversation> table = tableFor(currentUser);
		synchronized (table) {
			EMConversation conversation = table.get(key);
			if (conversation == null) {
				conversation = new EMConversation(key);
				table.put(key, conversation);
			}
			return conversation;
		}
	}

	/** The logged-in user's conversations (the live table; lock it to walk it). */
	public Hashtable<String, EMConversation> getAllConversations() {
		return tableFor(currentUser);
	}

	public boolean deleteAllConversation() {
		Hashtable<String, EMConversation> table = tableFor(currentUser);
		synchronized (table) {
			table.clear();
		}
		return true;
	}

	/** A message of the logged-in user's conversations by id, or null. */
	public EMMessage getMessage(String msgId) {
		if (msgId == null) {
			return null;
		}
		Hashtable<String, EMConversation> table = tableFor(currentUser);
		synchronized (table) {
			for (EMConversation conversation : table.values()) {
				EMMessage message = conversation.getMessage(msgId);
				if (message != null) {
					return message;
				}
			}
		}
		return null;
	}

	/** Conversations are kept in memory, so this only makes sure the user's table exists. */
	public void loadAllConversations() {
		tableFor(currentUser);
	}

	String getCurrentUser() {
		return currentUser;
	}

	void setContext(Context context) {
		this.context = context;
	}

	void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	void setAppInited() {
		List<EMMessage> pending;
		synchronized (this) {
			appInited = true;
			pending = new ArrayList<EMMessage>(heldBack);
			heldBack.clear();
		}
		for (EMMessage message : pending) {
			broadcast(message);
		}
	}

	// ---- worker side ----

	private void doLogin(String username, String password, EMCallBack callback) {
		closeConnection();
		final String user = key(username);
		synchronized (this) {
			currentUser = null;
			appInited = false;
			heldBack.clear();
		}
		ConnectionConfiguration config = new ConnectionConfiguration(EMChat.host(), EMChat.port(), EMChat.domain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setRosterLoadedAtLogin(options.useRoster());
		config.setSendPresence(true);
		config.setReconnectionAllowed(true);
		final XMPPTCPConnection conn = new XMPPTCPConnection(config);
		conn.addPacketListener(new Receiver(user), new PacketTypeFilter(Message.class));
		conn.addConnectionListener(new Watcher(conn));
		try {
			conn.connect();
		} catch (Exception e) {
			log("connect to " + EMChat.host() + ":" + EMChat.port() + " failed: " + e);
			fail(callback, ERROR_UNABLE_CONNECT, "unable to connect to the chat server: " + e.getMessage());
			return;
		}
		try {
			conn.login(user, password, RESOURCE);
		} catch (SASLErrorException e) {
			disconnectQuietly(conn);
			fail(callback, ERROR_INVALID_PASSWORD, "invalid user name or password");
			return;
		} catch (Exception e) {
			disconnectQuietly(conn);
			fail(callback, ERROR_UNABLE_CONNECT, "login failed: " + e);
			return;
		}
		synchronized (this) {
			connection = conn;
			currentUser = user;
		}
		tableFor(user);
		log("logged in as " + conn.getUser());
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void doSend(EMMessage message, EMCallBack callback) {
		XMPPTCPConnection conn = connection;
		String user = currentUser;
		if (conn == null || user == null || !conn.isAuthenticated()) {
			fail(callback, ERROR_NOT_CONNECTED, "not connected to the chat server");
			return;
		}
		if (message.getTo() == null || message.getTo().length() == 0) {
			fail(callback, ERROR_SEND_FAILED, "message has no receipt");
			return;
		}
		try {
			Message packet;
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				String relay = System.getProperty(PROP_RELAY);
				if (relay == null) {
					fail(callback, ERROR_SEND_FAILED, "no group relay on the chat server");
					return;
				}
				packet = new Message(jid(relay, EMChat.domain()), Message.Type.chat);
			} else {
				packet = new Message(jid(message.getTo(), EMChat.domain()), Message.Type.chat);
			}
			packet.setPacketID(message.getMsgId());
			packet.setBody(message.firstText());
			packet.addExtension(new Envelope(message.toJson().toString()));
			if (!options.requireAck()) {
				conn.sendPacket(packet);
			} else {
				PacketCollector bounced = conn.createPacketCollector(new AndFilter(
						new PacketIDFilter(packet.getPacketID()), new PacketTypeFilter(Message.class)));
				try {
					conn.sendPacket(packet);
					// The server handles a stream in order: once the ping is answered, any error
					// about the message has come back already.
					if (!PingManager.getInstanceFor(conn).pingMyServer(false)) {
						fail(callback, ERROR_SEND_FAILED, "the chat server did not answer");
						return;
					}
					Packet reply;
					while ((reply = bounced.pollResult()) != null) {
						if (((Message) reply).getType() == Message.Type.error) {
							fail(callback, ERROR_SEND_FAILED, "message refused: " + reply.getError());
							return;
						}
					}
				} finally {
					bounced.cancel();
				}
			}
		} catch (Exception e) {
			fail(callback, ERROR_SEND_FAILED, "send failed: " + e);
			return;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void closeConnection() {
		XMPPTCPConnection conn;
		synchronized (this) {
			conn = connection;
			connection = null;
		}
		if (conn != null) {
			disconnectQuietly(conn);
		}
	}

	private static void disconnectQuietly(XMPPTCPConnection conn) {
		try {
			if (conn.isConnected()) {
				conn.disconnect();
			}
		} catch (Exception e) {
			// already gone
		}
	}

	private static void fail(EMCallBack callback, int code, String text) {
		LOG.info(text);
		if (callback != null) {
			callback.onError(code, text);
		}
	}

	// ---- receiving ----

	private void received(String user, EMMessage message) {
		String name = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		Hashtable<String, EMConversation> table = tableFor(user);
		synchronized (table) {
			EMConversation conversation = table.get(key(name));
			if (conversation == null) {
				conversation = new EMConversation(key(name));
				table.put(key(name), conversation);
			}
			conversation.addMessage(message);
		}
		synchronized (this) {
			if (currentUser != null && !user.equals(currentUser)) {
				return; // late packet of an earlier login: stored for that user only
			}
			if (!appInited || currentUser == null) {
				heldBack.add(message);
				return;
			}
		}
		broadcast(message);
	}

	private void broadcast(EMMessage message) {
		Context ctx = context;
		if (ctx == null) {
			log("no context (EMChat.init not called): message " + message.getMsgId() + " kept, not broadcast");
			return;
		}
		final Context target = ctx;
		final Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("type", message.getType().ordinal());
		// sent from the main thread, one at a time (the next once the last receiver has had the
		// one before), in the order the messages came
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				outgoing.add(intent);
				if (outgoing.size() == 1) {
					sendNext(target);
				}
			}
		});
	}

	/** Broadcasts waiting on the main thread; the head is the one being delivered. */
	private final java.util.ArrayDeque<Intent> outgoing = new java.util.ArrayDeque<Intent>();

	private void sendNext(final Context target) {
		Intent intent = outgoing.peek();
		if (intent == null) {
			return;
		}
		target.sendOrderedBroadcast(intent, null, new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent done) {
				outgoing.poll();
				sendNext(target);
			}
		}, new Handler(Looper.getMainLooper()), 0, null, null);
	}

	/** Turns incoming XMPP messages of one login into EMMessages. */
	private class Receiver implements PacketListener {
		private final String user;

		Receiver(String user) {
			this.user = user;
		}

		@Override
		public void processPacket(Packet packet) {
			Message m = (Message) packet;
			if (m.getType() == Message.Type.error || m.getType() == Message.Type.groupchat || m.getFrom() == null) {
				return;
			}
			PacketExtension ext = m.getExtension(ENVELOPE_ELEMENT, ENVELOPE_NAMESPACE);
			String envelope = ext instanceof Envelope ? ((Envelope) ext).json : null;
			if (envelope == null && m.getBody() == null) {
				return;
			}
			String from = StringUtils.parseName(m.getFrom());
			if (from.length() == 0) {
				from = StringUtils.parseServer(m.getFrom());
			}
			JSONObject json = null;
			if (envelope != null) {
				try {
					json = new JSONObject(envelope);
				} catch (Exception e) {
					log("bad envelope from " + m.getFrom() + ": " + e);
				}
			}
			long time = System.currentTimeMillis();
			PacketExtension delay = m.getExtension("delay", "urn:xmpp:delay");
			if (delay instanceof DelayInformation && ((DelayInformation) delay).getStamp() != null) {
				time = ((DelayInformation) delay).getStamp().getTime();
			}
			EMMessage message = EMMessage.received(m.getPacketID(), json, m.getBody(), from, user,
					EMMessage.ChatType.Chat, time);
			log("received " + message.getMsgId() + " from " + from + " (" + message.getChatType() + ")");
			received(user, message);
		}
	}

	/** Reports the state of one connection to the EMConnectionListeners. */
	private class Watcher implements ConnectionListener {
		private final XMPPTCPConnection conn;

		Watcher(XMPPTCPConnection conn) {
			this.conn = conn;
		}

		@Override
		public void connected(XMPPConnection c) {
		}

		@Override
		public void authenticated(XMPPConnection c) {
			for (EMConnectionListener listener : connectionListeners) {
				listener.onConnected();
			}
		}

		@Override
		public void connectionClosed() {
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			if (conn != connection) {
				return;
			}
			int code = ERROR_UNABLE_CONNECT;
			if (e instanceof XMPPException.StreamErrorException) {
				String condition = ((XMPPException.StreamErrorException) e).getStreamError().getCode();
				if ("conflict".equals(condition)) {
					code = ERROR_CONFLICT;
				} else if ("not-authorized".equals(condition)) {
					code = ERROR_USER_REMOVED;
				}
			}
			if (code != ERROR_UNABLE_CONNECT) {
				// no reconnection: the session is over
				worker.execute(new Runnable() {
					@Override
					public void run() {
						if (conn == connection) {
							closeConnection();
						}
					}
				});
			}
			log("connection lost (" + code + "): " + e);
			for (EMConnectionListener listener : connectionListeners) {
				listener.onDisconnected(code);
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	}

	// ---- helpers ----

	private synchronized Hashtable<String, EMConversation> tableFor(String user) {
		String owner = user != null ? user : "";
		Hashtable<String, EMConversation> table = conversationsByUser.get(owner);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversationsByUser.put(owner, table);
		}
		return table;
	}

	private static String key(String name) {
		return name == null ? "" : name.toLowerCase(Locale.ROOT);
	}

	private static String jid(String name, String domain) {
		return name.indexOf('@') >= 0 ? name : StringUtils.escapeNode(key(name)) + "@" + domain;
	}

	private void log(String text) {
		if (debugMode) {
			LOG.info(text);
		} else {
			LOG.fine(text);
		}
	}

	/**
	 * The <envelope/> extension carrying a message's JSON (also what the backend stand-in's own chat
	 * account reads and writes); EMChatManager's class registers its provider.
	 */
	public static class Envelope implements PacketExtension {
		public final String json;

		public Envelope(String json) {
			this.json = json;
		}

		@Override
		public String getElementName() {
			return ENVELOPE_ELEMENT;
		}

		@Override
		public String getNamespace() {
			return ENVELOPE_NAMESPACE;
		}

		@Override
		public CharSequence toXML() {
			return "<" + ENVELOPE_ELEMENT + " xmlns=\"" + ENVELOPE_NAMESPACE + "\">"
					+ StringUtils.escapeForXML(json) + "</" + ENVELOPE_ELEMENT + ">";
		}
	}

	static class EnvelopeProvider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			return new Envelope(parser.nextText());
		}
	}
}
