// Stand-in for the app's HTTP API server, which cannot be had (replacement backend): its own account on the chat server.
package com.belrevex.moca.stubserver;

import com.belrevex.moca.stubserver.Store.Group;
import com.belrevex.moca.stubserver.Store.User;
import com.easemob.chat.EMChatManager;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Part of the replacement backend (stands in for the app's server): the server's own account on
 * the chat server (prosody, see ChatAccounts), "sys_" + the store's tag, made and logged in at the
 * start. Its id is put in the system property "moca.chat.relay", where the chat SDK stand-in sends
 * group messages.
 *  - Group chat: a message whose envelope (urn:x-chat-standin:message:0, see the SDK stand-in's
 *    EMChatManager) says chatType GroupChat and "to" a group's chat id is sent on to every other
 *    member of that group, one by one, with "from" = the sender's chat id added to the envelope;
 *    the chat server keeps it for members who are offline. A sender who is not a member is
 *    ignored.
 *  - Server messages: send(user, body) sends a chat message whose "body" attribute is the JSON
 *    the app reads (ChatMediator.onMessageReceive).
 */
final class ChatRelay {

    static final String PROP_RELAY = "moca.chat.relay";

    private final Store store;
    private final String domain = System.getProperty("moca.chat.domain", "localhost");
    private volatile XMPPTCPConnection conn;

    ChatRelay(Store store) {
        this.store = store;
    }

    /** Makes the account and logs in; a failure is reported on stderr (no chat server, no relay). */
    void start() {
        String id = store.systemHxId();
        EMChatManager.getInstance(); // the chat SDK stand-in's class registers the envelope's provider
        ConnectionConfiguration config = new ConnectionConfiguration(
                System.getProperty("moca.chat.host", "127.0.0.1"),
                Integer.parseInt(System.getProperty("moca.chat.port", "5333")), domain);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setRosterLoadedAtLogin(false);
        XMPPTCPConnection c = new XMPPTCPConnection(config);
        c.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                relay((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        try {
            c.connect();
            String password;
            synchronized (store) {
                password = store.token(8);
            }
            AccountManager.getInstance(c).createAccount(id, password);
            c.login(id, password, "server");
            conn = c;
            System.setProperty(PROP_RELAY, id);
        } catch (Exception e) {
            System.err.println("chat relay " + id + " not started: " + e);
        }
    }

    /** Sends a server message to the user: body is the JSON the app reads from the "body" attribute. */
    void send(User to, JSONObject body) {
        try {
            JSONObject env = new JSONObject();
            env.put("id", UUID.randomUUID().toString().replace("-", ""));
            env.put("type", "TXT");
            env.put("chatType", "Chat");
            env.put("to", to.hxId);
            env.put("time", System.currentTimeMillis());
            env.put("bodies", new JSONArray().put(new JSONObject().put("type", "txt")
                    .put("msg", body.optString("content"))));
            env.put("attrs", new JSONObject().put("body", body.toString()));
            post(to.hxId, env, body.optString("content"));
        } catch (Exception e) {
            System.err.println("server message to " + to.uid + " not sent: " + e);
        }
    }

    private void relay(Message m) {
        PacketExtension ext = m.getExtension(EMChatManager.ENVELOPE_ELEMENT, EMChatManager.ENVELOPE_NAMESPACE);
        if (m.getType() == Message.Type.error || !(ext instanceof EMChatManager.Envelope)) {
            return;
        }
        try {
            JSONObject env = new JSONObject(((EMChatManager.Envelope) ext).json);
            String sender = StringUtils.parseName(m.getFrom());
            if (!"GroupChat".equals(env.optString("chatType"))) {
                return;
            }
            List<String> to = new ArrayList<String>();
            synchronized (store) {
                Group g = store.groupByHxId(env.optString("to"));
                User from = store.userByHxId(sender);
                if (g == null || g.dismissed || from == null || !g.members.containsKey(from.uid)) {
                    System.err.println("group message of " + sender + " to " + env.optString("to") + " dropped");
                    return;
                }
                for (String uid : g.members.keySet()) {
                    User u = store.user(uid);
                    if (u != null && !uid.equals(from.uid)) {
                        to.add(u.hxId);
                    }
                }
            }
            env.put("from", sender);
            for (String hx : to) {
                post(hx, env, m.getBody());
            }
        } catch (Exception e) {
            System.err.println("group message not relayed: " + e);
        }
    }

    private void post(String hxId, JSONObject env, String text) throws Exception {
        XMPPTCPConnection c = conn;
        if (c == null) {
            throw new IllegalStateException("the chat relay is not logged in");
        }
        Message out = new Message(StringUtils.escapeNode(hxId.toLowerCase(java.util.Locale.ROOT)) + "@" + domain,
                Message.Type.chat);
        out.setPacketID(env.optString("id"));
        out.setBody(text != null ? text : "");
        out.addExtension(new EMChatManager.Envelope(env.toString()));
        c.sendPacket(out);
    }

    void stop() {
        XMPPTCPConnection c = conn;
        conn = null;
        if (c != null) {
            try {
                c.disconnect();
            } catch (Exception ignored) {
                // already gone
            }
        }
    }
}
