// Stand-in for the app's RPC push service (runway and rank topics), which cannot be had.
package com.belrevex.moca.stubserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replacement for the app's RPC push service (runway banner and rank boards), which cannot be
 * had: the server side of the wire protocol of com.alratia.rpc.nano.RPC.
 *
 * Wire format (both directions): frames of a 4-byte big-endian length and that many bytes of
 * UTF-8 JSON.
 *   {"t":"hello","id":N}                                      handshake, each side sends its id
 *   {"t":"req","rid":N,"m":METHOD,"h":[[k,v],...],"p":B64}    request ("p" optional, base64)
 *   {"t":"res","rid":N,"s":STATUS,"h":[[k,v],...],"p":B64}    response to request rid
 *
 * Topics follow paodao/RPCServer: method 2 with headers s=TOPIC or s=TOPIC@VERSION (VERSION in
 * hex, the newest the client holds) subscribes; method 8 with s=ganging as well. Topic data
 * is pushed as a request (method 1) whose headers are TOPIC@HEXVERSION -> JSON text, "cc" first
 * so city names are known before the runway entries. Method 2 with k=..._behavior_statistics and
 * a payload stores uploaded behaviour records. Every client request gets a response (200, or 400
 * for an unknown method).
 */
public final class RpcPushServer {

    /** One stored topic value. */
    private static final class Topic {
        final long version;
        final String value;

        Topic(long version, String value) {
            this.version = version;
            this.value = value;
        }
    }

    private final class Client implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        final long id = nextClientId.getAndIncrement();
        volatile long remoteId;
        final Set<String> topics = new LinkedHashSet<String>();

        Client(Socket socket) throws IOException {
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
                        throw new IOException("bad frame length " + len);
                    }
                    byte[] b = new byte[len];
                    in.readFully(b);
                    handle(this, (Map<?, ?>) Json.parse(new String(b, StandardCharsets.UTF_8)));
                }
            } catch (EOFException e) {
                // client went away
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            } finally {
                clients.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        synchronized void send(Map<String, Object> frame) throws IOException {
            byte[] b = Json.write(frame).getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }
    }

    static final int MAX_FRAME = 16 * 1024 * 1024;

    private final ServerSocket serverSocket;
    private final long serverId = 0x5eed0000L + (System.nanoTime() & 0xffff);
    private final AtomicLong nextClientId = new AtomicLong(1);
    private final AtomicLong nextRequestId = new AtomicLong(1);
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private final Map<String, Topic> topicData = new LinkedHashMap<String, Topic>();
    private final List<String> behaviourUploads = new ArrayList<String>();
    private volatile boolean running = true;

    private RpcPushServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "rpc-push-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static RpcPushServer start(int port) {
        try {
            return new RpcPushServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start RPC push server on port " + port, e);
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** "127.0.0.1:PORT", the value for rpc_domain_name. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    /**
     * Stores a new version of a topic ("cfg", "cc", "t.0", "w.110100", "l.0", "ganging", ...) and
     * pushes it to every connected client subscribed to it. Returns how many clients got it.
     */
    public int push(String topic, String jsonValue) {
        Topic t;
        synchronized (topicData) {
            Topic old = topicData.get(topic);
            t = new Topic(old == null ? 1 : old.version + 1, jsonValue);
            topicData.put(topic, t);
        }
        int n = 0;
        for (Client c : clients) {
            boolean wanted;
            synchronized (c.topics) {
                wanted = c.topics.contains(topic);
            }
            if (wanted && sendTopics(c, java.util.Collections.singletonList(topic))) {
                n++;
            }
        }
        return n;
    }

    /** The newest version stored for a topic, 0 when none. */
    public long version(String topic) {
        synchronized (topicData) {
            Topic t = topicData.get(topic);
            return t == null ? 0 : t.version;
        }
    }

    /** Number of clients connected now. */
    public int clientCount() {
        return clients.size();
    }

    /** Topics some connected client subscribed to. */
    public Set<String> subscribedTopics() {
        Set<String> all = new LinkedHashSet<String>();
        for (Client c : clients) {
            synchronized (c.topics) {
                all.addAll(c.topics);
            }
        }
        return all;
    }

    /** Waits until some connected client has subscribed to the topic; false on timeout. */
    public boolean awaitSubscription(String topic, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (subscribedTopics().contains(topic)) {
                return true;
            }
            Thread.sleep(20);
        }
        return subscribedTopics().contains(topic);
    }

    /** Behaviour-statistics payloads uploaded so far (each a JSON array text). */
    public List<String> behaviourUploads() {
        synchronized (behaviourUploads) {
            return new ArrayList<String>(behaviourUploads);
        }
    }

    // ---- connection handling ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                Client c = new Client(s);
                clients.add(c);
                Thread t = new Thread(c, "rpc-push-client-" + c.id);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(Client c, Map<?, ?> frame) throws IOException {
        String type = String.valueOf(frame.get("t"));
        if ("hello".equals(type)) {
            c.remoteId = number(frame.get("id"));
            c.send(Json.obj("t", "hello", "id", serverId));
            return;
        }
        if (!"req".equals(type)) {
            return; // responses from the client need nothing
        }
        long rid = number(frame.get("rid"));
        int method = (int) number(frame.get("m"));
        List<String[]> headers = headers(frame.get("h"));
        Object p = frame.get("p");
        byte[] payload = p == null ? new byte[0] : Base64.getDecoder().decode(p.toString());

        if (method == 2 && hasKey(headers, "k")) {
            synchronized (behaviourUploads) {
                behaviourUploads.add(new String(payload, StandardCharsets.UTF_8));
            }
            c.send(response(rid, 200, Json.arr(Json.arr("n", String.valueOf(payload.length)))));
            return;
        }
        if (method == 2 || method == 8) {
            // subscribe; send what the client lacks (its version is in hex, as pushed)
            List<String> due = new ArrayList<String>();
            List<Object> accepted = new ArrayList<Object>();
            for (String[] h : headers) {
                if (!"s".equals(h[0]) || h[1] == null || h[1].isEmpty()) {
                    continue;
                }
                String name = h[1];
                long have = -1;
                int at = name.indexOf('@');
                if (at >= 0) {
                    try {
                        have = Long.parseLong(name.substring(at + 1), 16);
                    } catch (NumberFormatException e) {
                        have = -1;
                    }
                    name = name.substring(0, at);
                }
                synchronized (c.topics) {
                    c.topics.add(name);
                }
                accepted.add(Json.arr("s", name));
                Topic t;
                synchronized (topicData) {
                    t = topicData.get(name);
                }
                if (t != null && (have < 0 || t.version > have)) {
                    due.add(name);
                }
            }
            c.send(response(rid, 200, accepted));
            if (!due.isEmpty()) {
                sendTopics(c, due);
            }
            return;
        }
        c.send(response(rid, 400, new ArrayList<Object>()));
    }

    /** One pushed request carrying the topics' current values, "cc" first. */
    private boolean sendTopics(Client c, List<String> names) {
        List<String> ordered = new ArrayList<String>();
        if (names.contains("cc")) {
            ordered.add("cc");
        }
        for (String n : names) {
            if (!n.equals("cc")) {
                ordered.add(n);
            }
        }
        List<Object> h = new ArrayList<Object>();
        synchronized (topicData) {
            for (String n : ordered) {
                Topic t = topicData.get(n);
                if (t != null) {
                    h.add(Json.arr(n + "@" + Long.toHexString(t.version), t.value));
                }
            }
        }
        if (h.isEmpty()) {
            return false;
        }
        try {
            c.send(Json.obj("t", "req", "rid", nextRequestId.getAndIncrement(), "m", 1, "h", h));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Map<String, Object> response(long rid, int status, List<Object> headers) {
        return Json.obj("t", "res", "rid", rid, "s", status, "h", headers);
    }

    private static boolean hasKey(List<String[]> headers, String key) {
        for (String[] h : headers) {
            if (key.equals(h[0])) {
                return true;
            }
        }
        return false;
    }

    private static List<String[]> headers(Object h) {
        List<String[]> out = new ArrayList<String[]>();
        if (h instanceof List) {
            for (Object o : (List<?>) h) {
                if (o instanceof List && ((List<?>) o).size() >= 2) {
                    List<?> kv = (List<?>) o;
                    out.add(new String[] { String.valueOf(kv.get(0)),
                            kv.get(1) == null ? null : String.valueOf(kv.get(1)) });
                }
            }
        }
        return out;
    }

    private static long number(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Starts on args[0] (default 0) and prints the port. */
    public static void main(String[] args) throws Exception {
        RpcPushServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("rpc push 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
