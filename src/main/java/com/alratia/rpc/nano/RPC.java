package com.alratia.rpc.nano;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A client connection of the RPC channel over TCP.
 *
 * Wire format, both directions: frames of a 4-byte big-endian length followed by that many bytes
 * of UTF-8 JSON.
 * <pre>
 *   {"t":"hello","id":N}                                     each side's id, sent on connect
 *   {"t":"req","rid":N,"m":METHOD,"h":[[k,v],...],"p":B64}   request, payload optional (base64)
 *   {"t":"res","rid":N,"s":STATUS,"h":[[k,v],...],"p":B64}   response to request rid
 * </pre>
 * Usage: build() resolves the address; loop() connects when not connected (onConnected, then
 * onEstablished once the server's hello arrives) and then delivers events on the calling thread
 * until breakLoop(), close() or the connection ends (onDisconnected, then loop returns). A failed
 * connect or a malformed frame calls onError and throws a RuntimeException out of loop(). The int
 * passed to onRequest/onResponse is the payload length in bytes; a non-empty payload follows in
 * one onPayload call with finished set. request() may be called from any thread.
 */
public final class RPC {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int MAX_FRAME = 16 * 1024 * 1024;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final Object WAKE = new Object();

    /** Builds an RPC from "host:port" and a listener. */
    public static final class Builder {
        private String address;
        private RPCEventListener listener;

        private Builder() {
        }

        public Builder connect(String hostAndPort) {
            this.address = hostAndPort;
            return this;
        }

        public Builder listener(RPCEventListener listener) {
            this.listener = listener;
            return this;
        }

        /** Resolves the host; an empty or malformed address is reported as an unknown host. */
        public RPC build() throws UnknownHostException {
            if (listener == null) {
                throw new IllegalStateException("RPC listener not set");
            }
            String a = address == null ? "" : address.trim();
            int colon = a.lastIndexOf(':');
            if (colon <= 0 || colon == a.length() - 1) {
                throw new UnknownHostException("RPC address must be host:port, got \"" + a + "\"");
            }
            int port;
            try {
                port = Integer.parseInt(a.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new UnknownHostException("bad RPC port in \"" + a + "\"");
            }
            if (port <= 0 || port > 65535) {
                throw new UnknownHostException("bad RPC port in \"" + a + "\"");
            }
            InetAddress host = InetAddress.getByName(a.substring(0, colon));
            return new RPC(new InetSocketAddress(host, port), listener);
        }
    }

    /** One TCP connection and the thread reading it. */
    private final class Connection implements Runnable {
        final Socket socket;
        final DataOutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readInt();
                    if (len < 0 || len > MAX_FRAME) {
                        events.offer(new Inbound(this, null, new IOException("bad RPC frame length " + len)));
                        return;
                    }
                    byte[] b = new byte[len];
                    in.readFully(b);
                    try {
                        events.offer(new Inbound(this, new JSONObject(new String(b, UTF8)), null));
                    } catch (JSONException e) {
                        events.offer(new Inbound(this, null, e));
                        return;
                    }
                }
            } catch (EOFException e) {
                events.offer(new Inbound(this, null, null));
            } catch (IOException e) {
                events.offer(new Inbound(this, null, null));
            }
        }

        synchronized void send(JSONObject frame) throws IOException {
            byte[] b = frame.toString().getBytes(UTF8);
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }

        void shut() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A frame (or the end of a connection: frame null, with error when it was malformed). */
    private static final class Inbound {
        final Connection from;
        final JSONObject frame;
        final Exception error;

        Inbound(Connection from, JSONObject frame, Exception error) {
            this.from = from;
            this.frame = frame;
            this.error = error;
        }
    }

    private final InetSocketAddress address;
    private final RPCEventListener listener;
    private final long localId;
    private volatile long remoteId;
    private final AtomicLong nextRequestId = new AtomicLong(1);
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private volatile Connection connection;
    private volatile boolean breakRequested;
    private volatile boolean closed;

    private RPC(InetSocketAddress address, RPCEventListener listener) {
        this.address = address;
        this.listener = listener;
        this.localId = new SecureRandom().nextLong() & Long.MAX_VALUE;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** This side's id, sent in the hello. */
    public long getLocalId() {
        return localId;
    }

    /** The server's id from its hello; 0 until established. */
    public long getRemoteId() {
        return remoteId;
    }

    /**
     * Runs the event loop on the calling thread: connects first when not connected, then
     * delivers events until breakLoop(), close() or the end of the connection.
     */
    public void loop() {
        if (closed) {
            throw new IllegalStateException("RPC closed");
        }
        breakRequested = false;
        if (connection == null) {
            open();
        }
        while (!breakRequested && !closed) {
            Object ev;
            try {
                ev = events.poll(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (ev == null || ev == WAKE) {
                continue;
            }
            Inbound in = (Inbound) ev;
            if (in.from != connection) {
                continue; // left over from an earlier connection
            }
            if (in.frame == null) {
                drop();
                if (in.error != null) {
                    listener.onError(this, in.error);
                    throw new RuntimeException("RPC protocol error from " + address, in.error);
                }
                if (!closed) {
                    listener.onDisconnected(this);
                }
                return;
            }
            dispatch(in.frame);
        }
    }

    /** Makes loop() return soon; callable from any thread, including a listener callback. */
    public void breakLoop() {
        breakRequested = true;
        events.offer(WAKE);
    }

    /** Ends the connection without an onDisconnected call; the RPC cannot loop again. */
    public void close() {
        closed = true;
        drop();
        events.offer(WAKE);
    }

    /** Sends a request without payload; returns its request id. */
    public long request(int method, KeyValuePair[] headers) {
        return request(method, headers, null);
    }

    /** Sends a request; returns its request id, which the response carries. */
    public long request(int method, KeyValuePair[] headers, byte[] payload) {
        Connection c = connection;
        if (c == null) {
            throw new IllegalStateException("RPC not connected");
        }
        long rid = nextRequestId.getAndIncrement();
        try {
            JSONObject f = new JSONObject();
            f.put("t", "req");
            f.put("rid", rid);
            f.put("m", method);
            f.put("h", toJson(headers));
            if (payload != null && payload.length > 0) {
                f.put("p", Base64.getEncoder().encodeToString(payload));
            }
            c.send(f);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            // the reader sees the broken socket and reports the disconnect from the loop
            c.shut();
        }
        return rid;
    }

    // ---- internals ----

    private void open() {
        Socket s = new Socket();
        Connection c;
        try {
            s.connect(address, CONNECT_TIMEOUT_MS);
            s.setTcpNoDelay(true);
            c = new Connection(s);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            listener.onError(this, e);
            throw new RuntimeException("RPC connect to " + address + " failed", e);
        }
        remoteId = 0;
        connection = c;
        Thread reader = new Thread(c, "rpc-reader-" + address.getPort());
        reader.setDaemon(true);
        reader.start();
        listener.onConnected(this);
        try {
            JSONObject hello = new JSONObject();
            hello.put("t", "hello");
            hello.put("id", localId);
            c.send(hello);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            c.shut();
        }
    }

    private void drop() {
        Connection c = connection;
        connection = null;
        if (c != null) {
            c.shut();
        }
    }

    private void dispatch(JSONObject f) {
        String type = f.optString("t");
        if ("hello".equals(type)) {
            remoteId = f.optLong("id");
            listener.onEstablished(this);
            return;
        }
        long rid = f.optLong("rid");
        KeyValuePair[] headers = fromJson(f.optJSONArray("h"));
        byte[] payload = f.has("p") ? Base64.getDecoder().decode(f.optString("p")) : new byte[0];
        if ("req".equals(type)) {
            listener.onRequest(this, rid, f.optInt("m"), headers, payload.length);
        } else if ("res".equals(type)) {
            listener.onResponse(this, rid, f.optInt("s"), headers, payload.length);
        } else {
            return;
        }
        if (payload.length > 0) {
            listener.onPayload(this, rid, new ByteArrayInputStream(payload), true);
        }
    }

    private static JSONArray toJson(KeyValuePair[] headers) throws JSONException {
        JSONArray a = new JSONArray();
        if (headers != null) {
            for (KeyValuePair p : headers) {
                JSONArray kv = new JSONArray();
                kv.put(p.getKey());
                kv.put(p.getValue() == null ? JSONObject.NULL : p.getValue());
                a.put(kv);
            }
        }
        return a;
    }

    private static KeyValuePair[] fromJson(JSONArray a) {
        if (a == null) {
            return new KeyValuePair[0];
        }
        KeyValuePair[] out = new KeyValuePair[a.length()];
        for (int i = 0; i < a.length(); i++) {
            JSONArray kv = a.optJSONArray(i);
            String k = kv == null ? null : kv.optString(0, null);
            String v = kv == null || kv.isNull(1) ? null : kv.optString(1, null);
            out[i] = new KeyValuePair(k, v);
        }
        return out;
    }
}
