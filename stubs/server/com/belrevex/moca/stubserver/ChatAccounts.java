// Stand-in for the app's HTTP API server, which cannot be had (replacement backend): its link to the chat server.
package com.belrevex.moca.stubserver;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Part of the replacement backend (stands in for the app's server): creates the chat account of
 * each user the backend creates (hx_id, hx_password) on the local XMPP server (prosody, see
 * stubs/prosody) by in-band registration, so the app's chat login with them succeeds. The server
 * is the one the chat SDK stand-in uses: system properties "moca.chat.host" (127.0.0.1),
 * "moca.chat.port" (5333) and "moca.chat.domain" (localhost). A failed registration is reported
 * on stderr; the backend's answer does not depend on it.
 */
public final class ChatAccounts implements BackendServer.ChatAccountListener {

    @Override
    public void accountCreated(String hxId, String hxPassword) {
        ConnectionConfiguration config = new ConnectionConfiguration(
                System.getProperty("moca.chat.host", "127.0.0.1"),
                Integer.parseInt(System.getProperty("moca.chat.port", "5333")),
                System.getProperty("moca.chat.domain", "localhost"));
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        config.setReconnectionAllowed(false);
        XMPPTCPConnection conn = new XMPPTCPConnection(config);
        try {
            conn.connect();
            AccountManager.getInstance(conn).createAccount(hxId.toLowerCase(java.util.Locale.ROOT), hxPassword);
        } catch (Exception e) {
            System.err.println("chat account " + hxId + " not created: " + e);
        } finally {
            try {
                conn.disconnect();
            } catch (Exception ignored) {
                // already gone
            }
        }
    }
}
